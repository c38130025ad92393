/*
 * Grade-selection screen: the user taps one of six grade views, then presses the next button to
 * save the choice and move on. Tapping a grade view highlights it, resets the others and stores
 * its numeric tag in grade. On next, the grade is written to preferences, the chosen subjects are
 * reset, and the grade is sent to the server when the user has both a role id and a user id.
 * Navigation then goes back when the screen was opened with the isFromCenter flag, and otherwise
 * to the main view or the subject-choice screen. Of the network callbacks, only onDisConnect does
 * anything.
 */
package com.pelmetor.pelmetor;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.pelmetor.base.PelmeTorApi;
import com.pelmetor.base.view.CustomFragment;
import com.pelmetor.manager.INetWorkListener;
import com.pelmetor.manager.IntentManager;
import com.pelmetor.util.PelmeTorSpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 年级选择
 */
public class GradeChoiceFragment extends CustomFragment implements OnClickListener,INetWorkListener{
	private static final String TAG = GradeChoiceFragment.class.getSimpleName();
	private TextView mTextMiddle1;
	private TextView mTextMiddle2;
	private TextView mTextMiddle3;
	private TextView mTextHigh1;
	private TextView mTextHigh2;
	private TextView mTextHigh3;
	/**
	 * A value of 0 means nothing has been picked yet; otherwise it holds the tag value of the last
	 * grade view tapped.
	 */
	private int grade;
	/**
	 * Read from the launching intent's "isFromCenter" extra in onCreate, with false as the
	 * default.
	 */
	private boolean isFromCenter=false;
	/**
	 * Maps each grade view's id to the view, so selectGrade can restyle every view except the one
	 * tapped.
	 */
	private SparseArray<TextView> textViewArray;
	
	/**
	 * Must run after the six fields are assigned in onCreateView, because it reads each view's id.
	 */
	private SparseArray<TextView> initMap(){
		SparseArray<TextView> textViewMap = new SparseArray<TextView>();
		textViewMap.put(mTextMiddle1.getId(), mTextMiddle1);
		textViewMap.put(mTextMiddle2.getId(), mTextMiddle2);
		textViewMap.put(mTextMiddle3.getId(), mTextMiddle3);
		textViewMap.put(mTextHigh1.getId(), mTextHigh1);
		textViewMap.put(mTextHigh2.getId(), mTextHigh2);
		textViewMap.put(mTextHigh3.getId(), mTextHigh3);
		return textViewMap;
	}
	
	private void selectGrade(TextView textView){
		// Each grade view's tag must hold integer text. A missing or non-numeric tag makes this
		// line throw, and in that case grade is left unchanged.
		int gradeid = Integer.parseInt(textView.getTag().toString());
		int viewId = textView.getId();
		int len=textViewArray.size();
		// Every view other than the tapped one is reset to light text on white, so only one grade
		// looks selected at a time, even after several taps.
		for(int i=0;i<len;i++){
			if(viewId!=textViewArray.keyAt(i)){
				textViewArray.get(textViewArray.keyAt(i)).setTextColor(mActivity.getResources().getColor(R.color.text_light_color));
				textViewArray.get(textViewArray.keyAt(i)).setBackgroundColor(mActivity.getResources().getColor(android.R.color.white));
			}
		}
		textView.setTextColor(mActivity.getResources().getColor(android.R.color.white));
		textView.setBackgroundColor(mActivity.getResources().getColor(R.color.custom_green));
		grade=gradeid;
	}
	
	@Override
	protected void goBack(){
	    mActivity.finish();
	}
	
    @Override
    public void onAfter(String result, int whichApi) {
        
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mActivity is set here; onCreate and selectGrade rely on this, because attach happens
        // before both.
        mActivity=activity;
    }
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btn_next){
        	// With no grade chosen, only a toast is shown and nothing is saved or sent.
        	if (grade==0) {
        		ToastUtils.show(mActivity,R.string.str_select_grade_string);
			}else {
			    PelmeTorSpUtil.getInstance().setGrades(String.valueOf(grade));
				PelmeTorSpUtil.getInstance().setGradeId(grade);
				// The chosen subjects are reset to an empty JSON array, "[]".
				PelmeTorSpUtil.getInstance().setGoodSubject(new JSONArray().toString());
				// The server update is sent only when both the role id and the user id are
				// non-zero; in every other case the grade is saved locally only.
				if (PelmeTorSpUtil.getInstance().getUserRoleId()!=0&&PelmeTorSpUtil.getInstance().getUserId()!=0) {
					JSONObject objectData = new JSONObject();
					JSONObject updateDic = new JSONObject();
					try {
						// The request body has the shape {"update_dic":{"gradeid":grade}}. If a
						// put fails, the exception is printed and the request is still sent.
						updateDic.put("gradeid", grade);
						objectData.put("update_dic", updateDic);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					PelmeTorApi.updateContactInfo(this, PelmeTorSpUtil.getInstance().getUserRoleId(), PelmeTorSpUtil.getInstance().getUserId(), objectData, 52);
				}
				// Navigation happens right away and does not wait for the server reply, which
				// onAfter ignores.
				if(isFromCenter){
				    goBack();
				}else if(PelmeTorSpUtil.getInstance().isChoicGream()){
					IntentManager.goToMainView(mActivity);
				}else{
					IntentManager.goToChoicGream(mActivity);
				}
			}
        }else if(v instanceof TextView){
        	selectGrade((TextView)v);
        }
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mActionBar.setTitle(getString(R.string.str_choose_grade));
        mActionBar.setCustomView(R.layout.action_bar_custom_normal);
        // Clicks on the whole custom action bar view are sent to onClick.
        mActionBar.getCustomView().setOnClickListener(this);
        
        isFromCenter=mActivity.getIntent().getBooleanExtra("isFromCenter", false);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_choice_grade, container, false);
        mTextMiddle1=(TextView) view.findViewById(R.id.id_text_middle_1);
        mTextMiddle2=(TextView) view.findViewById(R.id.id_text_middle_2);
        mTextMiddle3=(TextView) view.findViewById(R.id.id_text_middle_3);
        mTextHigh1=(TextView) view.findViewById(R.id.id_text_high_1);
        mTextHigh2=(TextView) view.findViewById(R.id.id_text_high_2);
        mTextHigh3=(TextView) view.findViewById(R.id.id_text_high_3);
        // Built only after all six views have been found.
        textViewArray=initMap();
        mTextMiddle1.setOnClickListener(this);
        mTextMiddle2.setOnClickListener(this);
        mTextMiddle3.setOnClickListener(this);
        mTextHigh1.setOnClickListener(this);
        mTextHigh2.setOnClickListener(this);
        mTextHigh3.setOnClickListener(this);
        return view;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    
    @Override
    public void onDisConnect() {
        // Uses getActivity() here rather than the mActivity field.
        ToastUtils.show(getActivity(), getResources().getString(R.string.toast_disconnect));
    }
    @Override
    public void onException() {
        
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onPre() {
        
    }
    @Override
    public void onResume() {
        super.onResume();
    }
}
