/*
 * Serves as a hub screen whose three tiles open the answer list, the paid-answer screen or the
 * personal question pad, with tile labels chosen by the stored user role id. onAttach keeps the
 * host activity, and later steps use it for strings, navigation and analytics. onCreateView binds
 * the views, hides the three count tags, sets the labels and asks the server for the question
 * count. onAfter shows that count only for role 1. onResume creates a GasStationController and
 * starts an analytics event; onPause clears queued messages and ends that event.
 */
package com.pelmetor.pelmetor.gasstation;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.trinea.android.common.util.JSONUtils;

import com.umeng.analytics.MobclickAgent;
import com.pelmetor.base.WApplication;
import com.pelmetor.base.PelmeTorApi;
import com.pelmetor.controller.GasStationController;
import com.pelmetor.manager.INetWorkListener;
import com.pelmetor.manager.IntentManager;
import com.pelmetor.util.PelmeTorSpUtil;
import com.pelmetor.util.PelmetorLoginUtil;
import com.pelmetor.pelmetor.R;

import org.json.JSONObject;

public class GasStationFragment extends Fragment implements OnClickListener,
		INetWorkListener {

	private static final String TAG = GasStationFragment.class.getSimpleName();
	/**
	 * Set in onAttach, which the fragment lifecycle runs before onCreateView, so setTagByRole and
	 * onClick can read it there.
	 */
	private Activity mActivity;

	private RelativeLayout mPayAnswerContainer;
	private RelativeLayout mAnswerListContainer;
	private RelativeLayout mMyQPadContainer;

	private GasStationController mGasStationController;

	private TextView mOneQuesMoreAnsTag; // 老师的一题多答，学生的答案列表
	private TextView mPayAnswerTag; // 老师的有偿答疑，学生的有偿提问
	/**
	 * The three extra tags start INVISIBLE and are made visible together only for role 1 after a
	 * successful count response; tag3 holds the number itself.
	 */
	private TextView mPayAnswerTag2;
	private TextView mPayAnswerTag3;
	private TextView mPayAnswerTag4;

	private TextView mQpadTag;
	/**
	 * Stays null until the qpad tile is first clicked, and each click replaces it, which is why
	 * onPause checks it before use.
	 */
	private PelmetorLoginUtil mLoginUtil;

	@Override
	public void onAfter(String content, int whats) {
		// JSONUtils falls back to -1 when the field is missing or the content cannot be parsed, so
		// such a response never counts as success.
		int code = JSONUtils.getInt(content, "code", -1);
		String errmsg = JSONUtils.getString(content, "errmsg", "");
		switch (whats) {
		// Response to PelmeTorApi.getQACount, which onCreateView starts.
		case 71:
			if (code == 0) {
				JSONObject jsonObj = JSONUtils.getJSONObject(content, "data",
						null);
				Integer qacount;
				try {
					// Any parse failure here, including a missing data object or a non-numeric
					// qacount, only skips the count.
					qacount = Integer
							.valueOf(jsonObj.getString("qacount"));

					// 只有角色1可以看到未解答的个数
					if (PelmeTorSpUtil.getInstance().getUserRoleId() == 1) { 
						mPayAnswerTag2.setVisibility(View.VISIBLE);
						mPayAnswerTag3.setVisibility(View.VISIBLE);
						mPayAnswerTag4.setVisibility(View.VISIBLE);
						// The Integer is concatenated to a string, so a qacount of "5" shows as
						// the text "5".
						mPayAnswerTag3.setText(qacount + "");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gas_answer_list:
			IntentManager.goToAnswersListActivity(mActivity);
			break;

		case R.id.gas_pay_for_answer:

			// 为了从有偿提问返回后进入答案列表时，能刷新答案列表
			WApplication.isChange = true;
			// Roles other than 1 and 2 set the refresh flag but open nothing.
			if (2 == PelmeTorSpUtil.getInstance()
					.getUserRoleId()) {
				IntentManager.goToPayAnswerActivity(mActivity, false);
			} else if (1 == PelmeTorSpUtil.getInstance()
					.getUserRoleId()) {
				IntentManager.goToPayAnswerAskView(mActivity, false);
			}
			break;

		case R.id.gas_my_qpad:
			mLoginUtil = new PelmetorLoginUtil(mActivity);
			// Only role 2 has to be logged in first; every other role opens the pad directly.
			if (PelmeTorSpUtil.getInstance().getUserRoleId() == 2
					&& !mLoginUtil.isLogin()) {
				mLoginUtil.Login();
			} else {
				IntentManager.goToMyQpadActivity(mActivity);
			}
			break;

		default:
			break;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_layout_gas, container,
				false);
		mPayAnswerContainer = (RelativeLayout) v
				.findViewById(R.id.gas_pay_for_answer);
		mAnswerListContainer = (RelativeLayout) v
				.findViewById(R.id.gas_answer_list);
		mMyQPadContainer = (RelativeLayout)v.findViewById(R.id.gas_my_qpad);

		mOneQuesMoreAnsTag = (TextView) v.findViewById(R.id.answer_list_tag);
		mPayAnswerTag = (TextView) v.findViewById(R.id.pay_for_answer_tag);
		mPayAnswerTag2 = (TextView) v.findViewById(R.id.pay_for_answer_tag2);
		mPayAnswerTag3 = (TextView) v.findViewById(R.id.pay_for_answer_tag3);
		mPayAnswerTag4 = (TextView) v.findViewById(R.id.pay_for_answer_tag4);
		// INVISIBLE rather than GONE keeps the tags' space reserved, so the tile does not shift
		// when the count appears.
		mPayAnswerTag2.setVisibility(View.INVISIBLE);
		mPayAnswerTag3.setVisibility(View.INVISIBLE);
		mPayAnswerTag4.setVisibility(View.INVISIBLE);
		
		mQpadTag = (TextView)v.findViewById(R.id.gas_qpad_tag);

		// Must follow the findViewById calls above, since it writes to the tag views.
		setTagByRole();

		mAnswerListContainer.setOnClickListener(this);
		mPayAnswerContainer.setOnClickListener(this);
		mMyQPadContainer.setOnClickListener(this);
		
		// Sent only after every view is bound, because the response handler writes to
		// mPayAnswerTag2 to mPayAnswerTag4.
		PelmeTorApi.getQACount(this);
		return v;
	}

	/**
	 * Picks one of two label sets from the stored role id; any other role keeps the texts from the
	 * layout.
	 */
	private void setTagByRole() {
		int roleid = PelmeTorSpUtil.getInstance().getUserRoleId();
		Log.i(TAG, "roleid: " + roleid);
		if (roleid == 1) {
			mOneQuesMoreAnsTag
					.setText(mActivity.getText(R.string.answer_list_tag));
			mPayAnswerTag
					.setText(mActivity.getText(R.string.pay_for_ask_tag));
			mQpadTag.setText(mActivity.getText(R.string.q_pad_tag));
		} else if (roleid == 2) {
			mOneQuesMoreAnsTag
					.setText(mActivity.getText(R.string.answer_list_tag2));
			mPayAnswerTag
					.setText(mActivity.getText(R.string.pay_for_answer_tag));
			mQpadTag.setText(mActivity.getText(R.string.q_pad_tag2));
		}

	}

	@Override
	public void onDisConnect() {

	}

	@Override
	public void onException() {

	}

	@Override
	public void onPause() {
		super.onPause();
		if(mLoginUtil!=null){
			mLoginUtil.removeMsgInMsgQueue();
		}
		// The controller comes from onResume, which the lifecycle always runs before onPause.
		mGasStationController.removeMsgInQueue();
		MobclickAgent.onEventEnd(mActivity, "gasstation");
	}

	@Override
	public void onPre() {

	}

	@Override
	public void onResume() {
		super.onResume();
		// A new controller is built on every resume and receives this fragment as its network
		// listener.
		mGasStationController = new GasStationController(null, this);
		MobclickAgent.onEventBegin(mActivity, "gasstation");
	}

}
