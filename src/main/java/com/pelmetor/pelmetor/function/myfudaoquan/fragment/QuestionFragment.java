/*
 * Shows the question tab of coupons in a ListView, with a rules header and a show-expired footer.
 * onCreateView runs initView, which takes the coupons from the fragment arguments under "list" and
 * gives them to a FudaoquanCommonAdapter with type 1. It then runs initListener, which sends
 * clicks on both text views to onClick, and finally getData. onClick either starts
 * ExpireFudaoquanActivity or hands a title and url to IntentManager to show the rules in
 * WebViewActivity.
 */
package com.pelmetor.pelmetor.function.myfudaoquan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetor.pelmetor.R;
import com.pelmetor.pelmetor.base.BaseFragment;
import com.pelmetor.pelmetor.common.WebViewActivity;
import com.pelmetor.pelmetor.function.myfudaoquan.ExpireFudaoquanActivity;
import com.pelmetor.pelmetor.function.myfudaoquan.adapter.FudaoquanCommonAdapter;
import com.pelmetor.manager.IntentManager;
import com.pelmetor.pelmetor.model.FudaoquanModel;

import java.util.List;

public class QuestionFragment extends BaseFragment implements View.OnClickListener{
	private TextView tv_rule;
	private TextView tv_show_expire_quan;
	private ListView question_listview;
	private List<FudaoquanModel> list;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fudaoquan_question_tab, null);
		initView(view);
		// initListener depends on initView having found tv_rule and tv_show_expire_quan, so this
		// order cannot be swapped.
		initListener();
		getData();
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void initView(View view) {
		question_listview = (ListView)view.findViewById(R.id.question_listview);
		//获取数据集合
		list=(List<FudaoquanModel>) getArguments().getSerializable("list");
		View  headerview=View.inflate(getActivity(), R.layout.my_fudaoquan_headview, null);
		View footerView=View.inflate(getActivity(), R.layout.my_fudaoquan_footerview, null);
		tv_rule=(TextView)headerview.findViewById(R.id.tv_rule);
		tv_show_expire_quan=(TextView)footerView.findViewById(R.id.tv_show_expire_quan);
		FudaoquanCommonAdapter  mAdapter=new FudaoquanCommonAdapter(getActivity(), list);
		// Type 1 is the only value that selects problem_coupon_bg and the question labels for
		// every row, whatever each model's own type.
		mAdapter.setType(1);
		// Adding header and footer before setAdapter suits older platform versions; the wrapped
		// adapter then receives data positions, so index 0 is the first coupon, not the header.
		question_listview.addHeaderView(headerview);
		question_listview.addFooterView(footerView);
		question_listview.setAdapter(mAdapter);
	}
	
	@Override
	public void initListener() {
		super.initListener();
		tv_rule.setOnClickListener(this);
		tv_show_expire_quan.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_show_expire_quan:		//显示过期优惠券
			Intent intent = new Intent(getActivity(), ExpireFudaoquanActivity.class) ;
			startActivity(intent) ;
			break;
		case R.id.tv_rule:		// the rules page, as on the homework tab
			Bundle bd = new Bundle() ;
			bd.putString("title", "辅导券");
			bd.putString("url", "http://www.tutorapp.example/aboutp.html") ;
			IntentManager.goToWebViewActivity(getActivity(), WebViewActivity.class, bd) ;
			break;
		default:
			break;
		}
	}
	/**
	 * 获取难题对应的集合
	 */
	private void getData(){
		// Called after initView, so this only rebinds the field; the adapter still holds the list
		// from the arguments, and questionList from the intent never reaches the rows.
		list = (List<FudaoquanModel>) getActivity().getIntent().getSerializableExtra("questionList") ;
	}
}
