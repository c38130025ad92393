/*
 * Shows the three dream-university slots and saves the student's choice. onCreate starts the
 * university list download if it has not been done yet. Each slot opens SearchSchoolActivity for
 * its own slot number, and onResume reads the slot values back from the settings so a pick appears
 * on return. confirm joins the non-empty names and marks the choice as made. For a signed-in user
 * it also writes the names to the local account row and sends updateContactInfo. It then moves to
 * the main screen without waiting for the reply.
 */
package com.pelmetor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmetor.base.PelmeTorApi;
import com.pelmetor.base.view.BaseFragment;
import com.pelmetor.db.UserInfoDBHelper;
import com.pelmetor.manager.INetWorkListener;
import com.pelmetor.manager.IntentManager;
import com.pelmetor.util.PelmeTorSpUtil;
import com.pelmetor.util.ThreadPoolUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The student's three dream universities. Each slot opens the university search for that slot;
 * confirming keeps the choice and goes on to the main screen.
 */
public class ChoicGreamFragment extends BaseFragment implements View.OnClickListener, INetWorkListener {

	/**
	 * Holds the three slot views; it is filled in onCreateView, so onResume and onClick depend on
	 * the view having been created.
	 */
	private TextView[] slots = new TextView[3];

	@Override
	protected void goBack() {
		// Back closes the whole hosting activity rather than popping a fragment.
		mActivity.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle(R.string.choic_gream_title);
		// The search reads the local list, so it is fetched before the first search.
		if (!PelmeTorSpUtil.getInstance().isDownUnivList()) {
			// The download runs on the pool thread; a search that starts before it finishes finds
			// the local list empty or partial.
			ThreadPoolUtil.execute(new UnivListDownloadTask(mActivity));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_choic_gream, container, false);
		slots[0] = (TextView) rootView.findViewById(R.id.gream_school_1);
		slots[1] = (TextView) rootView.findViewById(R.id.gream_school_2);
		slots[2] = (TextView) rootView.findViewById(R.id.gream_school_3);
		for (TextView slot : slots) {
			slot.setOnClickListener(this);
		}
		rootView.findViewById(R.id.btn_gream_confirm).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Shows what SearchSchoolFragment saved for each slot.
		slots[0].setText(PelmeTorSpUtil.getInstance().getGreamSchool1());
		slots[1].setText(PelmeTorSpUtil.getInstance().getGreamSchool2());
		slots[2].setText(PelmeTorSpUtil.getInstance().getGreamSchool3());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_gream_confirm) {
			confirm();
			return;
		}
		// A tapped slot at index i sends "choic" i + 1, so the search screen sees slots 1 to 3,
		// never 0.
		for (int i = 0; i < slots.length; i++) {
			if (v == slots[i]) {
				Intent intent = new Intent(mActivity, SearchSchoolActivity.class);
				intent.putExtra("choic", i + 1);
				intent.putExtra("isSearch", true);
				startActivity(intent);
			}
		}
	}

	/** Keeps the chosen names (comma-separated) with infostate 1, locally and, when signed in, on the server. */
	private void confirm() {
		// The names are read again from the settings instead of the slot views, so the saved
		// values decide what is kept.
		PelmeTorSpUtil sp = PelmeTorSpUtil.getInstance();
		StringBuilder schools = new StringBuilder();
		for (String name : new String[] { sp.getGreamSchool1(), sp.getGreamSchool2(), sp.getGreamSchool3() }) {
			// Empty slots are skipped, so names "A", "", "C" join to "A,C", never "A,,C"; with all
			// three empty the string is "".
			if (!TextUtils.isEmpty(name)) {
				schools.append(schools.length() > 0 ? "," : "").append(name);
			}
		}
		// The local flag is set before the sign-in check, so the choice counts as made even for a
		// user who is not signed in.
		sp.setIsChoicGream(true);
		// A role id or user id of 0 is treated as not signed in, so only the local flag is kept.
		if (sp.getUserRoleId() != 0 && sp.getUserId() != 0) {
			UserInfoDBHelper db = new UserInfoDBHelper(mActivity);
			// The joined names go to the local account row first, so they are kept even if the
			// server update fails.
			db.update(1, sp.getUserId(), schools.toString());
			db.cleanUp();
			JSONObject body = new JSONObject();
			JSONObject updateDic = new JSONObject();
			try {
				updateDic.put("infostate", 1);
				updateDic.put("dreamuniv", schools.toString());
				body.put("update_dic", updateDic);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Tag 52 links the reply to this call; the empty callbacks below ignore it.
			PelmeTorApi.updateContactInfo(this, sp.getUserRoleId(), sp.getUserId(), body, 52);
		}
		IntentManager.goToMainView(mActivity);
	}

	// The update's reply is not waited for, as in the grade choice.
	@Override
	public void onPre() {
	}

	@Override
	public void onAfter(String json, int tag) {
	}

	@Override
	public void onDisConnect() {
	}

	@Override
	public void onException() {
	}
}
