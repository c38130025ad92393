/*
 * Shows and edits a user's school, major, province and city, and education level. onCreateView
 * fills the fields from the launching intent's extras and wires taps to SingleEditTextActivity or
 * ProvinceActivity, while the segmented control saves the level directly. onResume creates a
 * GroupController and requests the base info again, and onAfter handles replies tagged 73 or 66
 * the same way: it refreshes the fields, selects the level and writes the values to the local user
 * database. onDestroy drops the controller's queued messages and any pending message with tag 66.
 */
package com.pelmetor.pelmetor.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.trinea.android.common.util.JSONUtils;
import cn.trinea.android.common.util.ToastUtils;

import com.pelmetor.base.WApplication;
import com.pelmetor.base.PelmeTorApi;
import com.pelmetor.base.view.BaseFragment;
import com.pelmetor.base.view.SegmentedControl;
import com.pelmetor.controller.GroupController;
import com.pelmetor.db.UserInfoDBHelper;
import com.pelmetor.dispatch.PelmetorHandler;
import com.pelmetor.manager.INetWorkListener;
import com.pelmetor.util.PelmeTorSpUtil;
import com.pelmetor.pelmetor.R;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseInfoFragment extends BaseFragment implements INetWorkListener
{
	public final static String TAG = BaseInfoFragment.class.getSimpleName();
	private View mView = null;
	/**
	 * Created in setupGradeSegmentedControl; onAfter selects on it, so replies must arrive after
	 * onCreateView has run.
	 */
	SegmentedControl gradeSegmentedControl = null;
	
	private TextView school = null;//学校
	private TextView major = null;//专业
	private TextView provinceAndCity = null;//省份、城市
	/**
	 * Assigned only in onResume and used in onDestroy, so onDestroy depends on onResume having run
	 * at least once.
	 */
	private GroupController mGroupController;
	
	/**
	 * Builds three buttons at indices 0 to 2 and maps the stored level, which is 1-based, onto
	 * them: level 2 selects index 1, while levels 1 and 0 (0 is the default when the extra is
	 * missing) both select index 0.
	 */
	private void setupGradeSegmentedControl(View view, int index) {
		gradeSegmentedControl = (SegmentedControl)view.findViewById(R.id.grade_segmentedcontrol);
		gradeSegmentedControl.setStyle(2);
		gradeSegmentedControl.newButton(getResources().getString(R.string.grade_undergrade), 0);
		gradeSegmentedControl.newButton(getResources().getString(R.string.grade_master), 1);
		gradeSegmentedControl.newButton(getResources().getString(R.string.grade_doctor), 2);
		if (index > 0) {
			gradeSegmentedControl.setSelectedIndex(index - 1);
		}else {
			gradeSegmentedControl.setSelectedIndex(index);
		}
		
		// Fires on every selection change with no confirm step, so each tap sends a separate
		// server update.
		gradeSegmentedControl.setOnSegmentChangedListener(new SegmentedControl.OnSegmentChangedListener() {
			@Override
			public void onSegmentChanged(int segmentIndex) {
				// Saves the education level (1 本科, 2 硕士, 3 博士); reply 66.
				JSONObject body = new JSONObject();
				try {
					// The plus one mirrors the minus one used when selecting: choosing index 2
					// saves edulevel 3, which onAfter turns back into index 2.
					body.put("update_dic", new JSONObject().put("edulevel", segmentIndex + 1));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Passes this fragment and tag 66; onAfter's case 66 handles that reply.
				PelmeTorApi.updateContactInfo(BaseInfoFragment.this, PelmeTorSpUtil.getInstance().getUserRoleId(), PelmeTorSpUtil.getInstance().getUserId(), body, 66);
			}
		});
	}
	
	/**
	 * Skips the update when either argument is null, leaving the previous text; a literal "null"
	 * string passes the check and is shown as is.
	 */
	private void updateBaseInfo(TextView textView, String value) {
		if (textView != null && value != null) {
			textView.setText(value);
		}
	}

	@Override
	protected void goBack() {
		mActivity.finish();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.activity_base_info, container, false);
		
		Intent intent = mActivity.getIntent();
		
		if (school == null) {
			school = (TextView)mView.findViewById(R.id.school);
		}
		// A missing extra gives null, which setText shows as empty text.
		String schoolName = intent.getStringExtra("school");
		school.setText(schoolName);
		mView.findViewById(R.id.school_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The editor sends its own update with tag 66 and returns no result here; the
				// fields refresh when onResume fetches again on return.
				Intent intent = new Intent(mActivity, SingleEditTextActivity.class);
				intent.putExtra(SingleEditTextFragment.EDIT_TEXT_TYPE, SingleEditTextFragment.SINGLE_EDIT_TEXT_TYPE_SCHOOL);
				// Both a missing value and the literal string "null" open the editor empty.
				intent.putExtra("value", (schoolName != null && !schoolName.equals("null")) ? schoolName : "");
				mActivity.startActivity(intent);
			}
		});
		
		if (major == null) {
			major = (TextView)mView.findViewById(R.id.major);
		}
		String majorName = intent.getStringExtra("major");
		major.setText(majorName);
		mView.findViewById(R.id.major_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same flow as the school editor, with the major type and value.
				Intent intent = new Intent(mActivity, SingleEditTextActivity.class);
				intent.putExtra(SingleEditTextFragment.EDIT_TEXT_TYPE, SingleEditTextFragment.SINGLE_EDIT_TEXT_TYPE_MAJOR);
				intent.putExtra("value", (majorName != null && !majorName.equals("null")) ? majorName : "");
				mActivity.startActivity(intent);
			}
		});
		
		if (provinceAndCity == null) {
			provinceAndCity = (TextView)mView.findViewById(R.id.province_and_city);
		}
		String city = intent.getStringExtra("city");
		provinceAndCity.setText(city);
		provinceAndCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent = null;
				intent = new Intent (mActivity, ProvinceActivity.class);
				// The shown text has the form "province city", as onAfter builds it, so everything
				// after the first space is taken as the city: "A B" gives "B"; with no space
				// indexOf returns -1 and the whole string is kept. Missing or "null" values fall
				// back to a fixed default city.
				if (city != null && !city.equals("null")) {
					int index = city.indexOf(' ');
					String city_temp = city.substring(index + 1);
					intent.putExtra("City", city_temp);
				}else {
					intent.putExtra("City", "北京");
				}
				startActivity(intent);	
			}
		});
		
		// A missing extra defaults to 0, which selects the first segment.
		setupGradeSegmentedControl(mView, intent.getIntExtra("edulevel", 0));
		mActionBar.setTitle(getResources().getString(R.string.base_info));
		return mView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Drops queued controller messages and any pending message with tag 66, the tag this
		// screen's updates use.
		mGroupController.removeMsgInQueue();
		PelmetorHandler.getInstance().removeMessage(66);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onPre() {
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new controller on every resume replaces the previous one; onDestroy clears only the
		// latest.
		mGroupController = new GroupController(null, this);
		
		// Runs on every resume, so edits made in the screens started from here are refetched on
		// return.
		PelmeTorApi.getTeacherBaseInfoByUserid(PelmeTorSpUtil.getInstance().getUserId());
	}

	@Override
	public void onAfter(String data, int tag) {
		// Missing fields default to an empty message and code -1, so a reply without a code counts
		// as failure and toasts an empty message.
		String errMsg = JSONUtils.getString(data, "errmsg", "");
		int errCode = JSONUtils.getInt(data, "code", -1);
		
		switch (tag) {
		// Tags 73 and 66 are handled identically, except that 66 first shows a success toast.
		case 73:
			if (errCode == 0) {
				
				JSONObject baseInfoJsonObject = JSONUtils.getJSONObject(data, "data", null);
				if (baseInfoJsonObject != null) {
					String schoolData = null;
					String majorData = null;
					String provinceData = null;
					String cityData = null;
					
					try {
						// getString and getInt throw if a key is missing, which skips every
						// remaining step, including the database write.
						schoolData = baseInfoJsonObject.getString("schools");
						majorData = baseInfoJsonObject.getString("major");
						provinceData = baseInfoJsonObject.getString("province");
						cityData = baseInfoJsonObject.getString("city");
						int gradeIndex = baseInfoJsonObject.getInt("edulevel");
						
						updateBaseInfo(school, schoolData);
						updateBaseInfo(major, majorData);
						// Builds the "province city" form that the city click handler later splits
						// at the first space.
						updateBaseInfo(provinceAndCity, provinceData + " " + cityData);
						// Maps the 1-based level back to a segment: edulevel 3 selects index 2,
						// and 0 or below selects index 0.
						gradeSegmentedControl.setSelectedIndex(gradeIndex > 0 ? gradeIndex - 1 : 0);
						
						UserInfoDBHelper userInfoDBHelper = new UserInfoDBHelper(WApplication.getContext());
						// Stores the raw level, not the segment index.
						userInfoDBHelper.updateCurrentUserBaseInfo(PelmeTorSpUtil.getInstance().getUserId(), schoolData, majorData, provinceData, cityData, gradeIndex);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}else {
				ToastUtils.show(getActivity(), errMsg);
			}
			break;
			
		case 66:
			if (errCode == 0) {
				ToastUtils.show(getActivity(), getResources().getString(R.string.update_data_succeeded));
				
				JSONObject baseInfoJsonObject = JSONUtils.getJSONObject(data, "data", null);
				if (baseInfoJsonObject != null) {
					String schoolData = null;
					String majorData = null;
					String provinceData = null;
					String cityData = null;
					
					try {
						schoolData = baseInfoJsonObject.getString("schools");
						majorData = baseInfoJsonObject.getString("major");
						provinceData = baseInfoJsonObject.getString("province");
						cityData = baseInfoJsonObject.getString("city");
						int gradeIndex = baseInfoJsonObject.getInt("edulevel");
						
						updateBaseInfo(school, schoolData);
						updateBaseInfo(major, majorData);
						updateBaseInfo(provinceAndCity, provinceData + " " + cityData);
						gradeSegmentedControl.setSelectedIndex(gradeIndex > 0 ? gradeIndex - 1 : 0);
						
						UserInfoDBHelper userInfoDBHelper = new UserInfoDBHelper(WApplication.getContext());
						userInfoDBHelper.updateCurrentUserBaseInfo(PelmeTorSpUtil.getInstance().getUserId(), schoolData, majorData, provinceData, cityData, gradeIndex);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}else {
				ToastUtils.show(getActivity(), errMsg);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onException() {
	}

	@Override
	public void onDisConnect() {
	}
}
