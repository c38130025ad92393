/*
 * Edits one text value, a name, school or major chosen by the EDIT_TEXT_TYPE extra, starting from
 * the "value" extra. onCreateView sets the title for the type and stores it; onSaveMenuClicked
 * wraps the text in an update_dic object under that field's key, sends it with a tag chosen per
 * type, and closes the screen without waiting, since onAfter does nothing.
 */
package com.pelmetor.pelmetor.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pelmetor.base.PelmeTorApi;
import com.pelmetor.base.view.BaseFragment;
import com.pelmetor.manager.INetWorkListener;
import com.pelmetor.util.PelmeTorSpUtil;
import com.pelmetor.pelmetor.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleEditTextFragment extends BaseFragment implements INetWorkListener
{
	private View mView = null;
	public final static String EDIT_TEXT_TYPE = "edit_text_type";
	public final static int SINGLE_EDIT_TEXT_TYPE_NAME = 0;
	public final static int SINGLE_EDIT_TEXT_TYPE_SCHOOL = 1;
	public final static int SINGLE_EDIT_TEXT_TYPE_MAJOR = 2;
	/**
	 * Set in onCreateView from the intent, and stays -1 when the extra is missing.
	 */
	private int mEditTextType = -1;
	
	private EditText edit_text = null;
	
	@Override
	protected void goBack() {
		mActivity.finish();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.single_edit_text_layout, container, false);
		
		Intent intent = mActivity.getIntent();
		
		String value = intent.getStringExtra("value");
		if (edit_text == null) {
			edit_text = (EditText)mView.findViewById(R.id.single_edit_text);
		}
		
		// A null value clears the field; the cursor is then placed after the last character, so
		// typing appends.
		edit_text.setText(value);
		edit_text.setCursorVisible(true);
		edit_text.setSelection(edit_text.getText().length());
		edit_text.setFocusable(true);
		
		// Unknown or missing types leave the title unchanged but are still stored, and saving then
		// sends nothing and only closes.
		int edit_text_type = intent.getIntExtra(EDIT_TEXT_TYPE, -1);
		switch (edit_text_type) {
		case SINGLE_EDIT_TEXT_TYPE_NAME:
			mActionBar.setTitle("更改昵称");
			break;
			
		case SINGLE_EDIT_TEXT_TYPE_SCHOOL:
			mActionBar.setTitle("更改学校");
			break;
			
		case SINGLE_EDIT_TEXT_TYPE_MAJOR:
			mActionBar.setTitle("更改专业");
			break;

		default:
			break;
		}
		mEditTextType = edit_text_type;
		return mView;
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
	}

	/**
	 * Sends the text as typed, including an empty string, under the key "name", "schools" or
	 * "major"; for example, a school edit sends {"update_dic":{"schools":value}} with tag 66.
	 */
	public boolean onSaveMenuClicked() {
		String value = edit_text.getText().toString();
		switch (mEditTextType) {
		case SINGLE_EDIT_TEXT_TYPE_NAME:
			JSONObject request_jsonObject_name = new JSONObject();
			JSONObject update_dic_name = new JSONObject();
			try {
				update_dic_name.put("name", value);
				request_jsonObject_name.put("update_dic", update_dic_name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Name updates use tag 54 for role 2 and tag 52 for role 1; any other role sends
			// nothing.
			if (PelmeTorSpUtil.getInstance().getUserRoleId() == 2) {
				PelmeTorApi.updateContactInfo(this, PelmeTorSpUtil.getInstance().getUserRoleId(), PelmeTorSpUtil.getInstance().getUserId(), request_jsonObject_name, 54);
			}else if (PelmeTorSpUtil.getInstance().getUserRoleId() == 1) {
				PelmeTorApi.updateContactInfo(this, PelmeTorSpUtil.getInstance().getUserRoleId(), PelmeTorSpUtil.getInstance().getUserId(), request_jsonObject_name, 52);
			}
			
			break;
			
		case SINGLE_EDIT_TEXT_TYPE_SCHOOL:
			JSONObject request_jsonObject_school = new JSONObject();
			JSONObject update_dic_school = new JSONObject();
			try {
				update_dic_school.put("schools", value);
				request_jsonObject_school.put("update_dic", update_dic_school);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// School and major use tag 66, the tag BaseInfoFragment handles in onAfter and cancels
			// in onDestroy.
			PelmeTorApi.updateContactInfo(this, PelmeTorSpUtil.getInstance().getUserRoleId(), PelmeTorSpUtil.getInstance().getUserId(), request_jsonObject_school, 66);
			break;
			
		case SINGLE_EDIT_TEXT_TYPE_MAJOR:
			JSONObject request_jsonObject_major = new JSONObject();
			JSONObject update_dic_major = new JSONObject();
			try {
				update_dic_major.put("major", value);
				request_jsonObject_major.put("update_dic", update_dic_major);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			PelmeTorApi.updateContactInfo(this, PelmeTorSpUtil.getInstance().getUserRoleId(), PelmeTorSpUtil.getInstance().getUserId(), request_jsonObject_major, 66);
			break;
		}
		// Closes right after sending and returns true in every case; the reply goes to this
		// fragment's empty onAfter.
		goBack();
		return true;
	}

	@Override
	public void onAfter(String data, int tag) {
	}

	@Override
	public void onException() {
	}

	@Override
	public void onDisConnect() {
	}
}
