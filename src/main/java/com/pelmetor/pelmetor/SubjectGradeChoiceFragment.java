/*
 * Lets a user tick subjects in two grade groups, then saves the picks as JSON and either sends
 * them to the server or continues to the main screen. Each subject row toggles a check icon whose
 * visibility is the selection state; the tap adds or removes the row's tag in subjects and records
 * its grade group in grades. The confirm view in the custom action bar groups the selected tags by
 * grade group into a JSON array and stores it through PelmeTorSpUtil. It then branches on whether
 * both a role id and a user id are stored. Tag 54 links the update request to the handler cleanup
 * in onPause.
 */
package com.pelmetor.pelmetor;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.trinea.android.common.util.ToastUtils;

import com.pelmetor.base.PelmeTorApi;
import com.pelmetor.base.view.CustomFragment;
import com.pelmetor.controller.GradeSubjectController;
import com.pelmetor.dispatch.PelmetorHandler;
import com.pelmetor.manager.INetWorkListener;
import com.pelmetor.manager.IntentManager;
import com.pelmetor.util.PelmeTorSpUtil;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubjectGradeChoiceFragment extends CustomFragment implements
		View.OnClickListener, INetWorkListener {
	private static final String TAG = SubjectGradeChoiceFragment.class
			.getSimpleName();
	private ImageView mMiddleEnglishIcon;
	private ImageView mMiddleMathIcon;
	private ImageView mMiddlePhysicalIcon;
	private ImageView mMiddleChemIcon;
	private ImageView mHighEnglishIcon;
	private ImageView mHighMathIcon;
	private ImageView mHighPhysicalIcon;

	private ImageView mHighChemIcon;
	private ImageView mHighBioIcon;
	private RelativeLayout mMiddleEnglishContainer;
	private RelativeLayout mMiddleMathContainer;
	private RelativeLayout mMiddlePhysicalContainer;
	private RelativeLayout mMiddleChemContainer;
	private RelativeLayout mHighEnglishContainer;
	private RelativeLayout mHighMathContainer;
	private RelativeLayout mHighPhysicalContainer;
	private RelativeLayout mHighChemContainer;
	private RelativeLayout mHighBiologyContainer;
	

	private GradeSubjectController mController;


	/**
	 * Selected row tags such as "1,2", grade group first and subject second; being a set, repeated
	 * adds have no effect.
	 */
	private Set<String> subjects = new HashSet<String>();
	/**
	 * Grade groups touched so far: 1 for the middle rows and 2 for the high rows. Entries are not
	 * removed on deselect, so a group can stay here with no subject left.
	 */
	private Set<Integer> grades = new HashSet<Integer>();

	/**
	 * Icon visibility is the selection state: GONE means unselected, so one tap adds the tag and
	 * shows the icon, and a second tap removes the tag and hides the icon.
	 */
	private void toggle(String name, ImageView showView) {
		if (showView.getVisibility() == View.GONE) {
			subjects.add(name);
			showView.setVisibility(View.VISIBLE);
		} else {
			subjects.remove(name);
			showView.setVisibility(View.GONE);
		}
	}

	/**
	 * With both ids stored, the user goes to the teacher centre with those ids in the bundle;
	 * otherwise the user goes back to role choice. The activity finishes in both cases.
	 */
	@Override
	protected void goBack() {
		if (PelmeTorSpUtil.getInstance().getUserRoleId() != 0
				&& PelmeTorSpUtil.getInstance().getUserId() != 0) {
			Bundle b = new Bundle();
			b.putInt("userid", PelmeTorSpUtil.getInstance().getUserId());
			b.putInt("roleid", PelmeTorSpUtil.getInstance().getUserRoleId());
			IntentManager.goToTeacherCenterView(mActivity, b);
		} else {
			IntentManager.goToRoleChoiceView(mActivity);
		}
		mActivity.finish();
	}

	@Override
	public void onAfter(String content, int tag) {

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mActivity = activity;

	}

	@Override
	public void onClick(View v) {

		// Only RelativeLayout clicks get a non-null selectedLayout. Every subject case
		// dereferences it, so those rows must stay RelativeLayouts with string tags.
		RelativeLayout selectedLayout = null;
		if (v instanceof RelativeLayout) {
			selectedLayout = (RelativeLayout) v;
		}
		switch (v.getId()) {
		case R.id.rl_middle_subject_english:
			toggle(selectedLayout.getTag().toString(), mMiddleEnglishIcon);
			grades.add(1);
			break;
		case R.id.rl_middle_subject_math:
			toggle(selectedLayout.getTag().toString(), mMiddleMathIcon);
			grades.add(1);
			break;
		case R.id.rl_middle_subject_physical:
			toggle(selectedLayout.getTag().toString(), mMiddlePhysicalIcon);
			grades.add(1);
			break;
		case R.id.rl_middle_subject_chem:
			toggle(selectedLayout.getTag().toString(), mMiddleChemIcon);
			grades.add(1);
			break;
		case R.id.rl_high_subject_english:
			toggle(selectedLayout.getTag().toString(), mHighEnglishIcon);
			grades.add(2);
			break;
		case R.id.rl_high_subject_math:
			toggle(selectedLayout.getTag().toString(), mHighMathIcon);
			grades.add(2);
			break;
		case R.id.rl_high_subject_physical:
			toggle(selectedLayout.getTag().toString(), mHighPhysicalIcon);
			grades.add(2);
			break;
		case R.id.rl_high_subject_chem:
			toggle(selectedLayout.getTag().toString(), mHighChemIcon);
			grades.add(2);
			break;
		case R.id.rl_high_subject_biology:
			toggle(selectedLayout.getTag().toString(), mHighBioIcon);
			grades.add(2);
			break;
		case R.id.actionbar_enter:
			// An empty selection shows a toast, only while the fragment is attached, and saves
			// nothing.
			if (grades == null || grades.size() <= 0 || subjects == null
					|| subjects.size() <= 0) {
				if(isAdded()){
					ToastUtils.show(mActivity, getString(R.string.no_grade_and_no_subject));
				}
				break;
			}
			// Example: subjects {"1,2","1,3","2,5"} with grades {1,2} give
			// [{"gradegroup":1,"subject":"2,3"},{"gradegroup":2,"subject":"5"}]. Set iteration
			// order decides the order of the groups and of the subjects within each string.
			JSONArray jsonArray = new JSONArray();
			try {
				for (Integer grade : grades) {
					JSONObject json = new JSONObject();
					json.put("gradegroup", grade);
					StringBuilder subject = new StringBuilder();
					// each tag is "gradegroup,subject"
					for (String s : subjects) {
						if (Integer.valueOf(Integer.parseInt(s.split(",")[0])) == grade) {
							subject.append(s.split(",")[1]).append(",");
						}
					}
					// A grade group whose subjects were all deselected leaves this builder empty
					// and gets no entry; otherwise the trailing comma is dropped.
					if(subject.length() > 0){
						String subjectStr = subject.deleteCharAt(subject.length() - 1)
								.toString();
						Log.i(TAG, "年级: " + subjectStr);
						json.put("subject", subjectStr);
						jsonArray.put(json);
					}
				}
			} catch (JSONException e) {

			}
			Log.i(TAG, jsonArray.toString());
			// Stored first, so the update request below reads the same string back through
			// getGoodSubject.
			PelmeTorSpUtil.getInstance().setGoodSubject(jsonArray.toString());
			// A stored role id and user id together mean an existing account, so the update is
			// sent with tag 54 and the screen leaves through goBack. Otherwise the main screen
			// opens and this activity finishes.
			if (PelmeTorSpUtil.getInstance().getUserRoleId() != 0
					&& PelmeTorSpUtil.getInstance().getUserId() != 0) {
				PelmeTorApi.updateSubjects(this, PelmeTorSpUtil.getInstance()
						.getGoodSubject(), 54);
				goBack();
			} else {
				IntentManager.goToMainView(mActivity);
				mActivity.finish();
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActionBar.setTitle(R.string.subject_select_title);
		mActionBar.setCustomView(R.layout.title_action_bar);
		// Routes taps on the custom action-bar view into onClick alongside the subject rows.
		mActionBar.getCustomView().setOnClickListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.subjectgradeselect_fragment,
				container, false);
		mMiddleEnglishContainer = (RelativeLayout) v
				.findViewById(R.id.rl_middle_subject_english);
		mMiddleMathContainer = (RelativeLayout) v
				.findViewById(R.id.rl_middle_subject_math);
		mMiddlePhysicalContainer = (RelativeLayout) v
				.findViewById(R.id.rl_middle_subject_physical);
		mMiddleChemContainer = (RelativeLayout) v
				.findViewById(R.id.rl_middle_subject_chem);
		mHighEnglishContainer = (RelativeLayout) v
				.findViewById(R.id.rl_high_subject_english);
		mHighMathContainer = (RelativeLayout) v
				.findViewById(R.id.rl_high_subject_math);
		mHighPhysicalContainer = (RelativeLayout) v
				.findViewById(R.id.rl_high_subject_physical);
		mHighChemContainer = (RelativeLayout) v
				.findViewById(R.id.rl_high_subject_chem);
		mHighBiologyContainer = (RelativeLayout) v
				.findViewById(R.id.rl_high_subject_biology);

		mMiddleEnglishIcon = (ImageView) v
				.findViewById(R.id.iv_middle_subject_english);
		mMiddleMathIcon = (ImageView) v
				.findViewById(R.id.iv_middle_subject_math);
		mMiddlePhysicalIcon = (ImageView) v
				.findViewById(R.id.iv_middle_subject_physical);
		mMiddleChemIcon = (ImageView) v
				.findViewById(R.id.iv_middle_subject_chem);
		mHighEnglishIcon = (ImageView) v
				.findViewById(R.id.iv_high_subject_english);
		mHighMathIcon = (ImageView) v.findViewById(R.id.iv_high_subject_math);
		mHighPhysicalIcon = (ImageView) v
				.findViewById(R.id.iv_high_subject_physical);
		mHighChemIcon = (ImageView) v.findViewById(R.id.iv_high_subject_chem);
		mHighBioIcon = (ImageView) v
				.findViewById(R.id.iv_high_subject_biology);

		// All nine subject containers share this listener; toggle reads each icon's starting
		// visibility from the layout as its initial selection state.
		mMiddleEnglishContainer.setOnClickListener(this);
		mMiddleMathContainer.setOnClickListener(this);
		mMiddlePhysicalContainer.setOnClickListener(this);
		mMiddleChemContainer.setOnClickListener(this);

		mHighEnglishContainer.setOnClickListener(this);
		mHighMathContainer.setOnClickListener(this);
		mHighChemContainer.setOnClickListener(this);
		mHighBiologyContainer.setOnClickListener(this);
		mHighPhysicalContainer.setOnClickListener(this);
		return v;
	}

	@Override
	public void onDisConnect() {
		// Called through INetWorkListener when no connection is available; the other network
		// callbacks here do nothing.
		ToastUtils.show(getActivity(), getResources().getString(R.string.res_wu));
		
	}

	@Override
	public void onException() {

	}

	@Override
	public void onPause() {
		super.onPause();
		// Clears messages tagged 54 from the shared handler, the same tag passed to
		// updateSubjects.
		PelmetorHandler.getInstance().removeMessage(54);
	}

	@Override
	public void onPre() {
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
