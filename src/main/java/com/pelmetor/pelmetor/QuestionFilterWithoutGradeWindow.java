/*
 * Shows a full-screen popup of subject choices. Once one subject is tapped, it hands that subject
 * and the stored grade to the owning list fragment and reruns its query. The constructor inflates
 * and animates the layout, wires every subject view and the close icon to this listener, and shows
 * the popup centred over the given parent. initMap then records each subject view by its id, so
 * setSubject can highlight the tapped view and clear the rest. onClick turns the single chosen id
 * into a query and closes the window.
 */
package com.pelmetor.pelmetor;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelmetor.util.PelmeTorSpUtil;
import com.pelmetor.pelmetor.gasstation.OneQuestionMoreAnswersListFragment;

import java.util.ArrayList;
import java.util.List;

public class QuestionFilterWithoutGradeWindow extends PopupWindow implements
		View.OnClickListener {

	private FrameLayout mFilterContainer;
	private ImageView mCloseDialog;
	private TextView mSubjectAll;
	private TextView mMath;
	private TextView mPhy;
	private TextView mChem;
	private TextView mBio;
	private TextView mEng;
	private OneQuestionMoreAnswersListFragment mFragment;

	/**
	 * Subject views keyed by their view id; setSubject walks the whole map to reset the background
	 * of every view except the tapped one.
	 */
	private SparseArray<TextView> subjectViewMap = new SparseArray<TextView>();
	/**
	 * Holds at most one parsed subject id, and onClick treats a size of exactly one as a finished
	 * choice.
	 */
	private List<Integer> subjectIds = new ArrayList<Integer>();

	public QuestionFilterWithoutGradeWindow(Activity activity, View parent,
			OneQuestionMoreAnswersListFragment fragment) {
		mFragment = fragment;
		View contentView = View.inflate(activity, R.layout.dialog_score, null);
		contentView.startAnimation(AnimationUtils.loadAnimation(activity,
				R.anim.fade_in));
		mFilterContainer = (FrameLayout) contentView
				.findViewById(R.id.viewpagertab);

		mFilterContainer.startAnimation(AnimationUtils.loadAnimation(activity,
				R.anim.push_bottom_in));
		mCloseDialog = (ImageView) contentView.findViewById(R.id.iv_back);
		mCloseDialog.setOnClickListener(this);
		mSubjectAll = (TextView) contentView.findViewById(R.id.scoresubjectall);
		mMath = (TextView) contentView.findViewById(R.id.math);
		mPhy = (TextView) contentView.findViewById(R.id.phy);
		mChem = (TextView) contentView.findViewById(R.id.chem);
		mBio = (TextView) contentView.findViewById(R.id.bio);
		mEng = (TextView) contentView.findViewById(R.id.eng);
		mSubjectAll.setOnClickListener(this);
		mMath.setOnClickListener(this);
		mPhy.setOnClickListener(this);
		mChem.setOnClickListener(this);
		mBio.setOnClickListener(this);
		mEng.setOnClickListener(this);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.FILL_PARENT);
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setContentView(contentView);
		this.setOutsideTouchable(false);
		this.showAtLocation(parent, Gravity.CENTER, 0, 0);
		this.update();

		initMap();
	}

	private void initMap() {
		subjectViewMap.put(R.id.scoresubjectall, mSubjectAll);
		subjectViewMap.put(R.id.math, mMath);
		subjectViewMap.put(R.id.phy, mPhy);
		subjectViewMap.put(R.id.chem, mChem);
		subjectViewMap.put(R.id.bio, mBio);
		subjectViewMap.put(R.id.eng, mEng);
	}

	private void setSubject(TextView tv) {
		for (int i = 0; i < subjectViewMap.size(); i++) {
			Integer key = subjectViewMap.keyAt(i);
			TextView textView = subjectViewMap.get(key);
			if (textView != tv) {
				textView.setBackgroundColor(Color.WHITE);
			}
		}
		tv.setBackgroundResource(R.drawable.rounded_button_filter);
		subjectIds.clear();
		// The tapped view's tag must be an integer string such as "3", or parseInt throws.
		// Clearing the list first keeps it at exactly one entry however many taps came before.
		subjectIds.add(Integer.parseInt(tv.getTag().toString()));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			dismiss();
			break;
		case R.id.scoresubjectall:
		case R.id.math:
		case R.id.phy:
		case R.id.chem:
		case R.id.bio:
		case R.id.eng:
			setSubject((TextView) view);
			break;
		}
		// A close tap with no subject chosen leaves the list empty and skips this block. A subject
		// tap fills it, so the fragment gets the stored grade and that subject, is refreshed and
		// queried, and the popup closes.
		if (subjectIds.size() == 1) {
			mFragment.setIsQuery(true);
			mFragment.setGrade(PelmeTorSpUtil.getInstance().getGrades());
			mFragment.setSubject(subjectIds.get(0));
			mFragment.scrollToRefresh();
			mFragment.queryQuestionListByCondition();
			dismiss();
		}
	}
}
