/*
 * Lets a user compose a paid question: pick a subject, set a coin price in steps of 0.1, attach a
 * photo and submit. Subject and price are kept in PelmeTorSpUtil preferences, so they survive
 * leaving for the camera and coming back; onResume restores the highlight, the saved price and the
 * photo path passed in the activity intent. Submitting goes through PelmeTorApi with this fragment
 * as the INetWorkListener: onPre shows a progress dialog and schedules delayed message 245 at 15
 * seconds, and every outcome callback closes the dialog and cancels that message.
 */
package com.pelmetor.pelmetor.gasstation;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.trinea.android.common.util.JSONUtils;
import cn.trinea.android.common.util.StringUtils;
import cn.trinea.android.common.util.ToastUtils;

import com.umeng.analytics.MobclickAgent;
import com.pelmetor.base.PelmeTorApi;
import com.pelmetor.base.view.CameraPopupWindow;
import com.pelmetor.base.view.CustomFragment;
import com.pelmetor.controller.QuestionAddController;
import com.pelmetor.dispatch.PelmetorHandler;
import com.pelmetor.manager.INetWorkListener;
import com.pelmetor.manager.IntentManager;
import com.pelmetor.util.PelmeTorFileUtil;
import com.pelmetor.util.PelmeTorSpUtil;
import com.pelmetor.util.PelmetorLoginUtil;
import com.pelmetor.pelmetor.AskDelQuestionImgDialog;
import com.pelmetor.pelmetor.R;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class PayAnswerAskViewFragment extends CustomFragment implements
		View.OnClickListener, INetWorkListener {

	public static final String TAG = PayAnswerAskViewFragment.class
			.getSimpleName();
	private TextView mSubjectChoiceText;
	private TextView mSubjectEnglish;
	private TextView mSubjectPhysical;
	private TextView mSubjectbiology;
	private TextView mSubjectchemistry;
	private TextView mSubjectMath;

	private ImageView mPriceBtnMinus;
	private ImageView mPriceBtnPlus;

	private TextView mPriceText;

	/**
	 * Maps each subject view's tag string, which is the value saved as the subject, back to its
	 * view so onResume can re-highlight a saved subject.
	 */
	private Map<String, TextView> subjectMap = new HashMap<String, TextView>();
	/**
	 * The five subject views keyed by view id; setSubject walks it to reset each unselected one.
	 */
	private SparseArray<TextView> subjectMapWithRole = new SparseArray<TextView>();
	ImageView mTakePhotoBtn;

	ImageView mDelIc;

	private PelmetorLoginUtil mLoginUtil;
	private QuestionAddController mQuestionAddController;
	/**
	 * Grade numbers 1 to 6 mapped to their display labels for the current-grade line.
	 */
	private SparseArray<String> gradeMap = new SparseArray<String>();
	/**
	 * Image path from the intent extra; both submit and the photo button check that this file
	 * exists.
	 */
	String mPath;
	/**
	 * True from onPre until a result, an error or view teardown closes the progress dialog.
	 */
	boolean isShow = false;

	// / 主线程里前台的handler对象
	private Handler mHandler = new AskTimeoutHandler(this);

	/** methods override start **/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle(getString(R.string.publish_question));

		mActionBar.setCustomView(R.layout.enterprice_view);

		mActionBar.getCustomView().setOnClickListener(this);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.pay_question_ask, container, false);

		mSubjectChoiceText = (TextView) view
				.findViewById(R.id.subject_choice_text);
		mSubjectEnglish = (TextView) view.findViewById(R.id.subject_english);
		mSubjectPhysical = (TextView) view.findViewById(R.id.subject_physical);
		mSubjectbiology = (TextView) view.findViewById(R.id.subject_biology);
		mSubjectchemistry = (TextView) view
				.findViewById(R.id.subject_chemistry);
		mSubjectMath = (TextView) view.findViewById(R.id.subject_math);
		mTakePhotoBtn = (ImageView) view.findViewById(R.id.takephoto_btn);
		mPriceBtnMinus = (ImageView) view.findViewById(R.id.question_gold_minus);
		mPriceBtnPlus = (ImageView) view.findViewById(R.id.question_gold_plus);
		mPriceText = (TextView) view.findViewById(R.id.pay_question_gold_text);
		mDelIc = (ImageView) view.findViewById(R.id.question_del_img_ic);

		mSubjectEnglish.setOnClickListener(this);
		mSubjectPhysical.setOnClickListener(this);
		mSubjectbiology.setOnClickListener(this);
		mSubjectchemistry.setOnClickListener(this);
		mSubjectMath.setOnClickListener(this);
		mTakePhotoBtn.setOnClickListener(this);
		mPriceBtnMinus.setOnClickListener(this);
		mPriceBtnPlus.setOnClickListener(this);
		mDelIc.setOnClickListener(this);

		// With no image path the price starts at the grade default; with a path, onResume sets the
		// price from the saved value instead.
		Intent intent = mActivity.getIntent();
		if (intent != null) {
			mPath = intent.getStringExtra("quesiton_img_path");
			if (StringUtils.isEmpty(mPath)) {
				getGoldByGrade();
			}
		}

		// The maps are filled here, before onResume calls setSubject, which iterates
		// subjectMapWithRole.
		initMap();
		initGradeMap();
		initSubjectMap();
		// getGrades is parsed as an int and looked up in gradeMap; a grade outside 1 to 6 gives a
		// null label.
		mSubjectChoiceText.setText(getString(R.string.your_current_grade_is,
				gradeMap.get(Integer.parseInt(PelmeTorSpUtil.getInstance()
						.getGrades()))));
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.enterprice_submit:
			// 已登录时检查科目和图片后提交问题，否则先登录
			mLoginUtil = new PelmetorLoginUtil(mActivity);
			if (mLoginUtil.isLogin()) {
				mQuestionAddController = new QuestionAddController(null, this);
				if (StringUtils.isEmpty(PelmeTorSpUtil.getInstance().getSubject())) {
					ToastUtils.show(mActivity, getString(R.string.enterprice_subject_missing));
				} else if (!PelmeTorFileUtil.isFileExist(mPath)) {
					ToastUtils.show(mActivity, getString(R.string.enterprice_photo_missing));
				} else {
					PelmeTorApi.submitQuestion(this, mPath);
				}
			} else {
				mLoginUtil.Login();
			}
			break;
		case R.id.question_del_img_ic:
			// 删除掉现在的图片，重新选要新的图片
			new AskDelQuestionImgDialog(mActivity, R.style.dialog, new AskPhotoReset(
					this)).show();
			break;

		case R.id.takephoto_btn:
			// With no photo yet, the shown price is saved first so setGoldVal can restore it in
			// onResume after the camera flow; with a photo, tapping opens the full picture.
			if (!PelmeTorFileUtil.isFileExist(mPath)) {
				PelmeTorSpUtil.getInstance().setGold(
						Float.parseFloat(mPriceText.getText().toString()));
				new CameraPopupWindow(mActivity, v, 0);
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("img_path", mPath);
				IntentManager.goToQuestionDetailPicView(mActivity, bundle);
			}
			break;
		case R.id.question_gold_minus:
			float current = Float.parseFloat(mPriceText.getText().toString());
			// 0.1金币约束.
			if (current > 0.5) {
				// The 0.0005 margin keeps float error from rounding a tenth down; "#.0" omits a
				// zero integer part, so 0.9005 formats as ".9" and is turned into "0.9" below.
				String result = new DecimalFormat("#.0")
						.format((float) ((float) (current - 0.1) + 0.0005));
				if (result.startsWith(".")) {
					result = "0" + result;
				}
				mPriceText.setText(result);
				PelmeTorSpUtil.getInstance().setGold(
						Float.parseFloat(mPriceText.getText().toString()));
			}

			break;
		case R.id.question_gold_plus:
			current = Float.parseFloat(mPriceText.getText().toString());
			// 0.1金币约束.
			float newVal = (float) ((float) (current + 0.1) + 0.0005);

			String result = new DecimalFormat("#.0").format(newVal);
			if (result.startsWith(".")) {
				result = "0" + result;
			}
			mPriceText.setText(result);
			PelmeTorSpUtil.getInstance().setGold(
					Float.parseFloat(mPriceText.getText().toString()));
			break;

		default:
			setSubject((TextView) v);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onEventEnd in onPause to time this screen.
		MobclickAgent.onEventBegin(mActivity, "PayAnswerAsk");

		// Created here so onDestroyView has a controller whose queued messages it can clear.
		mQuestionAddController = new QuestionAddController(null, this);
		String subject = PelmeTorSpUtil.getInstance().getSubject();
		if (!StringUtils.isEmpty(subject)) {
			// The saved value is a view tag; a tag that matches none of the five subjects is
			// ignored.
			TextView textView = subjectMap.get(subject);
			if (textView != null) {
				setSubject(textView);
			}
		}

		Intent intent = mActivity.getIntent();
		if (intent != null) {
			// The path is re-read on each resume, so a photo passed in the intent is decoded into
			// the photo button and the delete icon is shown.
			mPath = intent.getStringExtra("quesiton_img_path");
			if (!StringUtils.isEmpty(mPath)) {
				setGoldVal();
				Bitmap bm = BitmapFactory.decodeFile(mPath);
				mDelIc.setVisibility(View.VISIBLE);
				mTakePhotoBtn.setImageBitmap(bm);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mLoginUtil != null) {
			// Drops login messages still queued, so they are not handled while paused.
			mLoginUtil.removeMsgInMsgQueue();
		}

		MobclickAgent.onEventEnd(mActivity, "PayAnswerAsk");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		closeDialog();
		isShow = false;
		// Cancels the 245 message scheduled in onPre so it cannot fire after the view is gone.
		mHandler.removeMessages(245);
		mQuestionAddController.removeMsgInQueue();
		PelmetorHandler.getInstance().removeMessage(23);
	}

	@Override
	public void onException() {
		closeDialog();
		isShow = false;
		mHandler.removeMessages(245);
		ToastUtils.show(mActivity, "提交超时");
	}

	@Override
	public void onAfter(String result, int id) {
		// A missing code reads as -1 and so counts as failure.
		int code = JSONUtils.getInt(result, "code", -1);
		String msg = JSONUtils.getString(result, "errmsg", "");
		switch (id) {
		case 23:
			Log.i(TAG, result);
			if (code == 0) {
				// 保存科目信息为空
				PelmeTorSpUtil.getInstance().setSubject("");
				// Success clears the saved subject so the next question starts without one, then
				// closes the screen.
				mActivity.finish();
			} else {
				// isAdded guards the toast when the response arrives after the fragment is
				// detached.
				if (isAdded()) {
					ToastUtils.show(mActivity, msg);
				}
			}
			break;
		}
		// This cleanup runs for every id, not only 23.
		closeDialog();
		isShow = false;
		mHandler.removeMessages(245);

	}

	@Override
	public void onDisConnect() {
		closeDialog();
		isShow = false;
		mHandler.removeMessages(245);
		ToastUtils.show(mActivity, "提交超时");
	}

	@Override
	public void onPre() {
		showDialog("正在发布问题,请稍后");
		// Each outcome callback removes 245; if none arrives within 15000 ms, the message reaches
		// AskTimeoutHandler.
		mHandler.sendEmptyMessageDelayed(245, 15000L);
		isShow = true;
	}

	/** other methods start **/

	/**
	 * 根据年级设置金币值
	 */
	private void getGoldByGrade() {
		// Grade ids 1 and 2 give 1.0, 3 gives 1.2, 4 and 5 give 1.5, 6 gives 1.8; any other id
		// leaves the current text, which is still saved below.
		int grade = PelmeTorSpUtil.getInstance().getGradeId();
		switch (grade) {
		case 1:
			mPriceText.setText("1.0");
			break;
		case 2:
			mPriceText.setText("1.0");
			break;
		case 3:
			mPriceText.setText("1.2");
			break;
		case 4:
			mPriceText.setText("1.5");
			break;
		case 5:
			mPriceText.setText("1.5");
			break;

		case 6:
			mPriceText.setText("1.8");
			break;

		default:
			break;
		}
		// Persists the shown price so it survives leaving for the camera.
		PelmeTorSpUtil.getInstance().setGold(
				Float.parseFloat(mPriceText.getText().toString()));

	}

	private void initGradeMap() {
		gradeMap.put(1, getString(R.string.grade1));
		gradeMap.put(2, getString(R.string.grade2));
		gradeMap.put(3, getString(R.string.grade3));
		gradeMap.put(4, getString(R.string.grade4));
		gradeMap.put(5, getString(R.string.grade5));
		gradeMap.put(6, getString(R.string.grade6));

	}

	private void initMap() {
		subjectMapWithRole.put(mSubjectEnglish.getId(), mSubjectEnglish);
		subjectMapWithRole.put(mSubjectPhysical.getId(), mSubjectPhysical);
		subjectMapWithRole.put(mSubjectbiology.getId(), mSubjectbiology);
		subjectMapWithRole.put(mSubjectchemistry.getId(), mSubjectchemistry);
		subjectMapWithRole.put(mSubjectMath.getId(), mSubjectMath);
	}

	private void initSubjectMap() {
		subjectMap.put(mSubjectEnglish.getTag().toString(), mSubjectEnglish);
		subjectMap.put(mSubjectPhysical.getTag().toString(), mSubjectPhysical);
		subjectMap.put(mSubjectbiology.getTag().toString(), mSubjectbiology);
		subjectMap
				.put(mSubjectchemistry.getTag().toString(), mSubjectchemistry);
		subjectMap.put(mSubjectMath.getTag().toString(), mSubjectMath);
	}

	/**
	 * 设置金币值
	 */
	private void setGoldVal() {
		float gold = PelmeTorSpUtil.getInstance().getGold();
		// A saved price under the 0.5 floor falls back to the grade default; otherwise Float's
		// toString is shown, e.g. 1.2f as "1.2".
		if (gold >= 0.5) {
			mPriceText.setText(gold + "");
		} else {
			getGoldByGrade();
		}

	}

	/**
	 * 设置科目.
	 * 
	 * @param textView
	 */
	private void setSubject(TextView textView) {

		// Each other subject view returns to the normal look, so only the chosen one stays
		// highlighted.
		for (int i = 0; i < subjectMapWithRole.size(); i++) {
			TextView view = subjectMapWithRole.get(subjectMapWithRole.keyAt(i));
			if (textView.getId() != view.getId()) {
				view.setBackgroundResource(R.drawable.button_round_backgroud_xml);
				view.setTextColor(getResources()
						.getColor(R.color.common_text_color));
			}
		}
		textView.setBackgroundResource(R.drawable.btn_bg_focus_xml);
		textView.setTextColor(getResources().getColor(android.R.color.white));
		// The tag is saved as the subject; onResume maps it back through subjectMap, and submit
		// requires it to be non-empty.
		PelmeTorSpUtil.getInstance().setSubject(textView.getTag().toString());

	}

	@Override
	protected void goBack() {
		// Back only finishes the activity, leaving the saved subject and price in place.
		mActivity.finish();
	}

	/** other methods end **/

}
