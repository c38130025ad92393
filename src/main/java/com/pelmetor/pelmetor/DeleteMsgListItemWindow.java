/*
 * Full-screen popup that asks the user to confirm deleting one message-list entry, identified by
 * name and user id. The constructor inflates the content, starts its enter animations, shows the
 * name, wires the close icon and the delete button to onClick, and displays the window at once, so
 * creating the object is enough to show it. Delete asks the fragment to remove the entry by user
 * id and then closes the window; close only dismisses.
 */
package com.pelmetor.pelmetor;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelmetor.pelmetor.communicate.CommunicateFragment;

public class DeleteMsgListItemWindow extends PopupWindow implements OnClickListener {

	private TextView mDelBtn;
	private ImageView mIcDel;
	private TextView mDelName;
	private FrameLayout mTopContainer;
	private Activity mActivity;
	private CommunicateFragment mFragment;
	/**
	 * Shown in text_del_name so the user sees which entry will be removed.
	 */
	private String mName;
	/**
	 * Passed to CommunicateFragment.deleteAndRefresh when the user confirms.
	 */
	private int mUserid;
	
	public DeleteMsgListItemWindow(Activity activity, View parentView, CommunicateFragment fragment, String name, int userid) {
		mActivity = activity;
		mFragment = fragment;
		mName = name;
		mUserid = userid;
		View contentView = View.inflate(activity, R.layout.popup_window_fragment_communicate_del_msg, null);
		//对PopupView设置动画
		Animation animationIn = AnimationUtils.loadAnimation(activity, R.anim.anim_top_down_continue);
		// Both animations start before the window is shown, so they play as it appears.
		contentView.startAnimation(animationIn);
		mTopContainer = (FrameLayout) contentView.findViewById(R.id.container_top_pupup_view);
		//对pup中的FrameLayout设置动画，与其动画一同显示
		Animation animationSink = AnimationUtils.loadAnimation(activity, R.anim.anim_sink);
		mTopContainer.startAnimation(animationSink);
		mDelName = (TextView) contentView.findViewById(R.id.text_del_name);
		mDelName.setText(mName);
		mIcDel = (ImageView) contentView.findViewById(R.id.image_close);
		mIcDel.setOnClickListener(this);
		mDelBtn = (TextView) contentView.findViewById(R.id.btn_delete_contact);
		mDelBtn.setOnClickListener(this);
		// The window fills the parent in both directions, so the content covers the screen rather
		// than sitting in a small box.
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		setBackgroundDrawable(new BitmapDrawable());
		//设置被显示的View
		setContentView(contentView);
		//外部点击无效
		setOutsideTouchable(false);
		// The popup is shown from inside the constructor; parentView only provides the window to
		// attach to.
		showAtLocation(parentView, Gravity.CENTER, 0, 0);
		update();
	}

	@Override
	public void onClick(View v) {
		// The close icon and the delete button share this listener, so the view id decides the
		// action.
		if (v.getId() == R.id.image_close) {
			dismiss();
		} else if (v.getId() == R.id.btn_delete_contact) {
			// The delete request is made before dismissing, while mFragment is still used.
			mFragment.deleteAndRefresh(mUserid);
			dismiss();
		}
	}

}
