/*
 * Binds coupon models to ListView rows with the same row layout and holder pattern as
 * ExpireFudaoquanAdapter. Here the adapter-wide type field, not each model, picks the background,
 * label and usage line for every row. Callers set it through setType before rows are drawn, and
 * each model supplies only its date and count.
 */
package com.pelmetor.pelmetor.function.myfudaoquan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmetor.pelmetor.R;
import com.pelmetor.pelmetor.model.FudaoquanModel;

import java.util.List;

public class FudaoquanCommonAdapter extends BaseAdapter {

	private Context context;
	private List<FudaoquanModel> list;
	/**
	 * Defaults to 0, which falls into the non-1 branch, so an adapter never given setType shows
	 * every row with homework_coupon_bg.
	 */
	private int type = 0 ;
	
	public FudaoquanCommonAdapter(Context context, List<FudaoquanModel> list) {
		super();
		this.context = context;
		this.list = list;
	}
	/**
	 * 问题Tab  type=1  作业Tab type=2，除1以外均按作业券显示
	 */
	public void setType(int type) {
		this.type = type;
	}
	
	@Override
	public int getCount() {
		return list.size() ;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null ;
		// A null convertView means nothing to recycle, so a row is inflated and its views cached
		// on the tag for later reuse.
		if(convertView == null){
			holder = new ViewHolder() ;
			convertView = View.inflate(context, R.layout.fudaoquan_common_listview_item, null) ;
			holder.layout_quan_container = (LinearLayout)convertView.findViewById(R.id.layout_quan_container) ;
			holder.tv_type = (TextView)convertView.findViewById(R.id.tv_type) ;
			holder.tv_data_str = (TextView)convertView.findViewById(R.id.tv_data_str) ;
			holder.tv_des = (TextView)convertView.findViewById(R.id.tv_des) ;
			holder.tv_count = (TextView)convertView.findViewById(R.id.tv_count) ;
			convertView.setTag(holder) ;
		} else {
			holder = (ViewHolder) convertView.getTag() ;
		}
		FudaoquanModel model = (FudaoquanModel) getItem(position) ;
		// The branch depends only on the adapter's type, so a list with mixed model types still
		// shows one style; setType(1) gives every row problem_coupon_bg.
		if(type == 1){
			holder.layout_quan_container.setBackgroundResource(R.drawable.problem_coupon_bg);
			holder.tv_type.setText("难题券") ;
			holder.tv_data_str.setText(model.getExpireDate()) ;
			holder.tv_des.setText("限发布难题使用") ;
			// The empty-string concatenation keeps setText from treating the int count as a
			// resource id.
			holder.tv_count.setText(model.getCount()+"") ;
		} else {
			holder.layout_quan_container.setBackgroundResource(R.drawable.homework_coupon_bg);
			holder.tv_type.setText("作业券") ;
			holder.tv_data_str.setText(model.getExpireDate()) ;
			holder.tv_des.setText("限发布作业使用") ;
			holder.tv_count.setText(model.getCount()+"") ;
		} 
		
		return convertView;
	}
	
	final class ViewHolder{
		private LinearLayout layout_quan_container;
		private TextView tv_type ;
		private TextView tv_data_str ;    
		private TextView tv_des ;
		private TextView tv_count ;
	}
}
