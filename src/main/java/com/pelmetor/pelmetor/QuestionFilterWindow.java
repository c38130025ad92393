/*
 * Full-screen popup that lets the user pick one grade and one subject, then reruns the answer list
 * query on the given fragment. Each of the twelve text views carries an integer tag; clicking one
 * highlights it within its row and stores that tag as the row's single chosen value. Once both
 * rows hold a value, onClick pushes them to the fragment, resets it to page 1, refreshes, queries
 * and dismisses the window.
 */
package com.pelmetor.pelmetor;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetor.util.PelmeTorScreenUtils;
import com.pelmetor.util.PelmeTorSpUtil;
import com.pelmetor.pelmetor.gasstation.OneQuestionMoreAnswersListFragment;

import java.util.ArrayList;
import java.util.List;

public class QuestionFilterWindow extends PopupWindow implements View.OnClickListener {

	private Activity mActivity;

	private OneQuestionMoreAnswersListFragment mFragment;

	private RelativeLayout mRootContainer;

	private FrameLayout mFilterContainer;

	private ImageView mCloseDialog;

	private TextView mMiddle1;

	private TextView mMiddle2;

	private TextView mMiddle3;

	private TextView mHigh1;

	private TextView mHigh2;

	private TextView mHigh3;

	private TextView mSubjectAll;

	private TextView mMath;

	private TextView mPhy;

	private TextView mChem;

	private TextView mBio;

	private TextView mEng;

	/**
	 * Row membership by view id; setGrade and setSubject walk these to clear every other view in
	 * the same row.
	 */
	private SparseArray<TextView> gradeViewMap = new SparseArray<TextView>();

	private SparseArray<TextView> subjectViewMap = new SparseArray<TextView>();

	/**
	 * Each holds zero or one value; a query fires only when both hold one.
	 */
	private List<Integer> gradeIds = new ArrayList<Integer>();
	
	private List<Integer> subjectIds = new ArrayList<Integer>();

	/**
	 * Builds, animates and shows the window at once, centered; view serves only as the anchor for
	 * showAtLocation.
	 */
	public QuestionFilterWindow(Activity context, View view, OneQuestionMoreAnswersListFragment fragment) {
		this.mActivity = context;
		this.mFragment = fragment;
		View rootView = View.inflate(mActivity, R.layout.popupwindow_filter, null);
		Animation rootAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.push_bottom_in);
		rootView.startAnimation(rootAnimation);

		mFilterContainer = (FrameLayout) rootView.findViewById(R.id.filter_container);
		Animation filterAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.filter_in);
		mFilterContainer.startAnimation(filterAnimation);
		mRootContainer = (RelativeLayout) rootView.findViewById(R.id.d_rootcontainer);
		mCloseDialog = (ImageView) rootView.findViewById(R.id.d_close_dialog);
		mCloseDialog.setOnClickListener(this);

		mMiddle1 = (TextView) rootView.findViewById(R.id.d_grade_middle1);
		mMiddle2 = (TextView) rootView.findViewById(R.id.d_grade_middle2);
		mMiddle3 = (TextView) rootView.findViewById(R.id.d_grade_middle3);
		mHigh1 = (TextView) rootView.findViewById(R.id.d_grade_high1);
		mHigh2 = (TextView) rootView.findViewById(R.id.d_grade_high2);
		mHigh3 = (TextView) rootView.findViewById(R.id.d_grade_high3);

		mSubjectAll = (TextView) rootView.findViewById(R.id.d_subject_all);
		mMath = (TextView) rootView.findViewById(R.id.d_subject_math);
		mPhy = (TextView) rootView.findViewById(R.id.d_subject_phy);
		mChem = (TextView) rootView.findViewById(R.id.d_subject_chem);
		mBio = (TextView) rootView.findViewById(R.id.d_subject_biology);
		mEng = (TextView) rootView.findViewById(R.id.d_subject_english);

		mMiddle1.setOnClickListener(this);
		mMiddle2.setOnClickListener(this);
		mMiddle3.setOnClickListener(this);
		mHigh1.setOnClickListener(this);
		mHigh2.setOnClickListener(this);
		mHigh3.setOnClickListener(this);
		mSubjectAll.setOnClickListener(this);
		mMath.setOnClickListener(this);
		mPhy.setOnClickListener(this);
		mChem.setOnClickListener(this);
		mBio.setOnClickListener(this);
		mEng.setOnClickListener(this);
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mFilterContainer.getLayoutParams();
		// The filter panel takes half the screen height while the popup itself fills the screen.
		params.height = PelmeTorScreenUtils.getScreenHeight() / 2;
		mFilterContainer.setLayoutParams(params);

		this.setWidth(RelativeLayout.LayoutParams.FILL_PARENT);
		this.setHeight(RelativeLayout.LayoutParams.FILL_PARENT);
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setContentView(rootView);
		this.setOutsideTouchable(false);

		this.showAtLocation(view, Gravity.CENTER, 0, 0);
		this.update();
		
		// Filled after showing; clicks are delivered later on the same thread, so the maps are
		// ready before setGrade or setSubject runs.
		initMap();
	}

	private void initMap() {
		gradeViewMap.put(R.id.d_grade_middle1, mMiddle1);
		gradeViewMap.put(R.id.d_grade_middle2, mMiddle2);
		gradeViewMap.put(R.id.d_grade_middle3, mMiddle3);
		gradeViewMap.put(R.id.d_grade_high1, mHigh1);
		gradeViewMap.put(R.id.d_grade_high2, mHigh2);
		gradeViewMap.put(R.id.d_grade_high3, mHigh3);
		
		subjectViewMap.put(R.id.d_subject_all, mSubjectAll);
		subjectViewMap.put(R.id.d_subject_math, mMath);
		subjectViewMap.put(R.id.d_subject_phy, mPhy);
		subjectViewMap.put(R.id.d_subject_chem, mChem);
		subjectViewMap.put(R.id.d_subject_biology, mBio);
		subjectViewMap.put(R.id.d_subject_english, mEng);
	}
	
	/**
	 * Resets every other grade view to a white background, marks view with the rounded shape, and
	 * replaces the chosen grade with view's tag, which must parse as an int.
	 */
	private void setGrade(TextView view) {
		for (int i = 0; i < gradeViewMap.size(); i++) {
			Integer key = gradeViewMap.keyAt(i);
			TextView textView = gradeViewMap.get(key);
			if (textView != view) {
				textView.setBackgroundColor(Color.WHITE);
			}
		}
		view.setBackgroundResource(R.drawable.roundrect_shape);
		
		gradeIds.clear();
		gradeIds.add(Integer.parseInt(view.getTag().toString()));
	}
	
	/**
	 * Same as setGrade, for the subject row.
	 */
	private void setSubject(TextView view) {
		for (int i = 0; i < subjectViewMap.size(); i++) {
			Integer key = subjectViewMap.keyAt(i);
			TextView textView = subjectViewMap.get(key);
			if (textView != view) {
				textView.setBackgroundColor(Color.WHITE);
			}
		}
		view.setBackgroundResource(R.drawable.roundrect_shape);
		subjectIds.clear();
		subjectIds.add(Integer.parseInt(view.getTag().toString()));
	}

	@Override
	public void onClick(View v) {
		// Each grade or subject click updates its row; the close icon dismisses without a query.
		switch (v.getId()) {
		case R.id.d_grade_middle1:
			setGrade((TextView) v);
			break;
		case R.id.d_grade_middle2:
			setGrade((TextView) v);
			break;
		case R.id.d_grade_middle3:
			setGrade((TextView) v);
			break;
		case R.id.d_grade_high1:
			setGrade((TextView) v);
			break;
		case R.id.d_grade_high2:
			setGrade((TextView) v);
			break;
		case R.id.d_grade_high3:
			setGrade((TextView) v);
			break;
		case R.id.d_subject_all:
			setSubject((TextView) v);
			break;
		case R.id.d_subject_math:
			setSubject((TextView) v);
			break;
		case R.id.d_subject_phy:
			setSubject((TextView) v);
			break;
		case R.id.d_subject_chem:
			setSubject((TextView) v);
			break;
		case R.id.d_subject_biology:
			setSubject((TextView) v);
			break;
		case R.id.d_subject_english:
			setSubject((TextView) v);
			break;
		case R.id.d_close_dialog:
			this.dismiss();
			break;
		default:
			break;
		}
		// Runs after every click, so whichever row is filled second triggers the query. Example:
		// choosing a grade leaves subjectIds empty and nothing happens; a later subject click then
		// sends both and closes the window.
		if(subjectIds.size()==1&&gradeIds.size()==1){
			mFragment.setIsQuery(true);
			mFragment.setIsRefresh(true);
			// The grade goes to the fragment as a string, the subject as an int.
			mFragment.setGrade(String.valueOf(gradeIds.get(0)));
			mFragment.setSubject(subjectIds.get(0));
			mFragment.setTagetRoleid(PelmeTorSpUtil.getInstance().getUserRoleId());
			mFragment.setTargetUserid(PelmeTorSpUtil.getInstance().getUserId());
			// The query starts again from the first page because the filter changed.
			mFragment.setPageIndex(1);
			mFragment.scrollToRefresh();// 刷新
			mFragment.queryQuestionListByCondition();// 查询
			this.dismiss();
		}
	}

}
