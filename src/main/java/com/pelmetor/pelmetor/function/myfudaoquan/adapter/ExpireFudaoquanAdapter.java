/*
 * Binds a list of coupon models to ListView rows and reuses row views through a ViewHolder stored
 * as each row's tag. Each row's type label and usage line follow the model's own type: 1 versus
 * any other value. The row background follows goTag, which callers set through setGoTag before the
 * list draws. The expiry date and count are copied straight from the model.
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

public class ExpireFudaoquanAdapter extends BaseAdapter {

	private Context context;
	private List<FudaoquanModel> list;
	/**
	 * Empty by default, which matches neither tag checked in getView, so every row gets
	 * unclick_coupon_bg until a caller sets one of the two known tags.
	 */
	private String goTag = "";

	public ExpireFudaoquanAdapter(Context context,List<FudaoquanModel> list) {
		super();
		this.context = context;
		this.list = list;
	}
	public String getGoTag() {
		return goTag;
	}
	public void setGoTag(String goTag) {
		this.goTag = goTag;
	}
	@Override
	public int getCount() {
		// The list must be non-null, or this throws; its size is read on each call.
		return list.size();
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
		// With no row to recycle, inflate one and cache its child views in a holder on the tag, so
		// recycled rows later skip findViewById.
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
		// Type 1 gets the first label; any other value, including 0, falls to the second.
		if(model.getType() == 1){
			holder.tv_type.setText("难题券") ;
		} else {
			holder.tv_type.setText("作业券") ;
		}
		// 背景由 goTag 决定，与券的类型无关
		if("choice_tag_question".equals(goTag)){
			holder.layout_quan_container.setBackgroundResource(R.drawable.problem_coupon_bg);
		}else if("choice_tag_homework".equals(goTag)){
			holder.layout_quan_container.setBackgroundResource(R.drawable.homework_coupon_bg);
		}else{
			holder.layout_quan_container.setBackgroundResource(R.drawable.unclick_coupon_bg);
		}
		if(model.getType() == 1){
			holder.tv_des.setText("限发布难题使用") ;
		} else {
			holder.tv_des.setText("限发布作业使用") ;
		}
		holder.tv_data_str.setText(model.getExpireDate()) ;
		// Appending an empty string turns the count into text, because an int passed to setText is
		// read as a string resource id instead.
		holder.tv_count.setText(model.getCount()+"") ;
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
