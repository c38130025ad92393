/*
 * Lets the user pick student or teacher. Each tap stores a role id through PelmeTorSpUtil, then
 * opens the matching next screen: grade choice for students and grade-and-subject choice for
 * teachers. Back finishes the activity.
 */
package com.pelmetor.pelmetor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelmetor.base.view.BaseFragment;
import com.pelmetor.manager.IntentManager;
import com.pelmetor.util.PelmeTorSpUtil;

public class RoleChoiceFragment extends BaseFragment implements View.OnClickListener{

	@Override
	protected void goBack() {
		mActivity.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    mActionBar.setTitle(mActivity.getString(R.string.role_select_title));
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.rolechoice_fragment, container,false);
		ImageView student = (ImageView)v.findViewById(R.id.btn_student_role);
		ImageView teacher = (ImageView)v.findViewById(R.id.btn_teacher_role);
		student.setOnClickListener(this);
		teacher.setOnClickListener(this);
		
		return v;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_student_role:
			
			// Role id 1 marks a student and 2 a teacher. SubjectGradeChoiceFragment checks for a
			// nonzero role id together with a nonzero user id before going to the teacher centre
			// instead of role choice.
			PelmeTorSpUtil.getInstance().setUserRoleId(1);
			IntentManager.goToGradeChoice(mActivity, true);
			
			break;
		case R.id.btn_teacher_role:
			PelmeTorSpUtil.getInstance().setUserRoleId(2);
			IntentManager.goToGradeSubjectChoice(mActivity, true);
			break;
		}
		
	}
	
	
}
