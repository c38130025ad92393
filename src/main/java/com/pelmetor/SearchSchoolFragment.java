/*
 * Chooses a university for one of three stored slots. The launching intent's "choic" extra picks
 * the slot and "isSearch" turns on the search list. The input is filled with the slot's saved
 * name; in search mode each text change queries PelmetorDBHelper by name and rebuilds the list
 * adapter. Tapping a result writes that university's name and id into the slot through
 * PelmeTorSpUtil and closes the screen. A slot number outside 1 to 3 reads and writes nothing.
 */
package com.pelmetor;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetor.base.view.BaseFragment;
import com.pelmetor.model.UnivGson;
import com.pelmetor.util.PelmeTorSpUtil;

import java.util.List;

public class SearchSchoolFragment extends BaseFragment implements AdapterView.OnItemClickListener{

	TextView search_school_text;			//搜索无结果时显示
	ListView search_school_listview;		//搜索结果列表
	
	private EditText search_school_edittext;	//搜索输入框
	private boolean isSearch;			//是普通选择还是搜索选择
	private int choic;					//选择哪一个重点大学1,2,3
	private String greamSchool="";				//重点大学名称
	private int schoolId;			//重点大学Id
	SearchSchoolAdapter searchAdapter;
	@Override
	protected void goBack() {
		mActivity.finish();
	}
	/**
	 * Result of the latest query; onItemClick indexes into it, so it must match the adapter
	 * currently shown.
	 */
	List<UnivGson> list;
	private TextWatcher mWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Empty input hides the list and the no-result text. Any other text queries the local
			// database by name again on every keystroke.
			if(s.length()==0){
				mActionBar.setTitle("选择大学");
				search_school_listview.setVisibility(View.INVISIBLE);
				search_school_text.setVisibility(View.INVISIBLE);
			}else{
				mActionBar.setTitle("搜索大学");
				search_school_listview.setVisibility(View.VISIBLE);
				String text = s.toString();
				list = PelmetorDBHelper.getInstance().getUserUnivByName(text);
				// A new adapter over the new list keeps list positions and the list field in step.
				searchAdapter= new SearchSchoolAdapter(SearchSchoolFragment.this, list);
				search_school_listview.setAdapter(searchAdapter);	
				// The no-result text appears only when the query returns nothing.
				search_school_text.setVisibility(list.isEmpty() ? View.VISIBLE : View.INVISIBLE);
				
			}
			
		}	
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i=mActivity.getIntent();	//获取当前启动的Intent.实际是Fragment getActivity().getIntent()
		// With no extra, choic is 0, which selects no slot.
		choic=i.getIntExtra("choic",0);	//获取传递参数
		isSearch=i.getBooleanExtra("isSearch", false);
		if(isSearch){
			mActionBar.setTitle("搜索大学");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_addschool_choic, null);
		search_school_edittext=(EditText)rootView.findViewById(R.id.search_school_et);
		// Runs after the input is found because it sets its text, and before the watcher is
		// attached so that prefilling does not start a query.
		getGreamSchool();
		if(isSearch){
			search_school_edittext.addTextChangedListener(mWatcher);
			//初始化
			search_school_text=(TextView)rootView.findViewById(R.id.search_school_tv);
			search_school_listview=(ListView)rootView.findViewById(R.id.search_school_lv);
			//设置不显示
			search_school_text.setVisibility(View.INVISIBLE);
			search_school_listview.setVisibility(View.INVISIBLE);
			searchAdapter=new SearchSchoolAdapter(this, list);
			search_school_listview.setAdapter(searchAdapter);
			search_school_listview.setOnItemClickListener(this);
		}
		return rootView;
	}
	//拿到从本地获取的重点大学信息
	private void getGreamSchool(){		
		// For choic 0 or above 3, greamSchool stays empty and the input is cleared.
		switch (choic) {
		case 1:
			greamSchool=PelmeTorSpUtil.getInstance().getGreamSchool1();
			break;
		case 2:
			greamSchool=PelmeTorSpUtil.getInstance().getGreamSchool2();
			break;
		case 3:
			greamSchool=PelmeTorSpUtil.getInstance().getGreamSchool3();
			break;
		default:
			break;
		}
		search_school_edittext.setText(greamSchool);
		
	}
	//保存重点大学信息到本地
	private void saveGreamSchool(){
		// Name and id go to the same slot together; other choic values save nothing.
		switch (choic) {
		case 1:
			PelmeTorSpUtil.getInstance().setGreamSchool1(greamSchool);
			PelmeTorSpUtil.getInstance().setGreamSchoolID1(schoolId);
			break;
		case 2:
			PelmeTorSpUtil.getInstance().setGreamSchool2(greamSchool);
			PelmeTorSpUtil.getInstance().setGreamSchoolID2(schoolId);
			break;
		case 3:
			PelmeTorSpUtil.getInstance().setGreamSchool3(greamSchool);
			PelmeTorSpUtil.getInstance().setGreamSchoolID3(schoolId);
			break;
		default:
			break;
		}

		
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position refers to the list from the most recent query.
		greamSchool=list.get(position).getName();
		schoolId=list.get(position).getId();
		saveGreamSchool();
		// Closes the screen right after saving, so the chosen value is read from PelmeTorSpUtil
		// afterwards.
		goBack();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
}
