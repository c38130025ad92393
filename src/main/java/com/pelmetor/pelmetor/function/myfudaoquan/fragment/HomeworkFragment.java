/*
 * Shows one tab of coupons in a ListView, with a rules header and a show-expired footer.
 * onCreateView first runs initView, which reads the coupons from the fragment arguments under
 * "list" and builds a FudaoquanCommonAdapter with type 2. It then runs initListener, which routes
 * both header and footer text to onClick, and last getData. A click opens ExpireFudaoquanActivity
 * or, through IntentManager, a web page of the rules.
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

public class HomeworkFragment extends BaseFragment implements View.OnClickListener{

	private ListView homework_listview;
	private TextView tv_show_expire_quan;    
	private TextView tv_rule;    
	private List<FudaoquanModel> list;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fudaoquan_homework_tab, null);
		// initView must come before initListener, since the listeners attach to tv_rule and
		// tv_show_expire_quan, which initView finds.
		initView(view);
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
		homework_listview = (ListView)view.findViewById(R.id.homework_listview);
		//获取数据集合
		list=(List<FudaoquanModel>) getArguments().getSerializable("list");
		View headerview=View.inflate(getActivity(), R.layout.my_fudaoquan_headview, null);
		View footerView=View.inflate(getActivity(), R.layout.my_fudaoquan_footerview, null);
		tv_rule=(TextView)headerview.findViewById(R.id.tv_rule);
		tv_show_expire_quan=(TextView)footerView.findViewById(R.id.tv_show_expire_quan);
		FudaoquanCommonAdapter mAdapter=new FudaoquanCommonAdapter(getActivity(), list);
		// Type 2 takes the adapter's non-1 branch, so every row shows the homework background and
		// labels.
		mAdapter.setType(2);
		// Header and footer are added before setAdapter, which older platform versions require;
		// the ListView then wraps the adapter, so positions reaching getView exclude the header.
		homework_listview.addHeaderView(headerview);
		homework_listview.addFooterView(footerView);
		homework_listview.setAdapter(mAdapter);
	}
	
	@Override
	public void initListener() {
		super.initListener();
		tv_show_expire_quan.setOnClickListener(this);
		tv_rule.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_show_expire_quan:			//显示过期优惠券
			Intent intent = new Intent(getActivity(), ExpireFudaoquanActivity.class) ;
			startActivity(intent) ;
			break;
		case R.id.tv_rule:
			Bundle bd = new Bundle() ;
			bd.putString("title", "辅导券");
			bd.putString("url", "http://www.tutorapp.example/aboutp.html") ;
			// The title and url travel in the bundle to IntentManager, which starts
			// WebViewActivity.
			IntentManager.goToWebViewActivity(getActivity(), WebViewActivity.class, bd) ;
			break;
		default:
			break;
		}
	}
	/**
	 * 获取作业对应的辅导券
	 */
	private void getData(){
		// Runs after initView, so this only replaces the field; the adapter keeps the list it got
		// from the arguments, and homeworkList from the intent does not reach the rows.
		list = (List<FudaoquanModel>) getActivity().getIntent().getSerializableExtra("homeworkList");
	}
}
