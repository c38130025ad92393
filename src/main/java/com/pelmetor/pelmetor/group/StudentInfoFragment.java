/*
 * Shows another student's profile for the user id in the launching intent: avatar, name with id,
 * grade, city, follow relation, credit, spent gold and question counts. onCreateView first draws
 * the cached contact-list row and hides the communicate button, then requests fresh data under tag
 * 57. A successful reply replaces mContactProfile, redraws, reveals the button and records the
 * user in the RecvUserDBHelper table. Follow and unfollow replies (50, 49) change only the model's
 * relation type. Queued messages for these tags are removed when the view is destroyed.
 */
package com.pelmetor.pelmetor.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.trinea.android.common.util.JSONUtils;
import cn.trinea.android.common.util.ToastUtils;

import com.pelmetor.base.ImageLoader;
import com.pelmetor.base.WApplication;
import com.pelmetor.base.PelmeTorApi;
import com.pelmetor.base.view.BaseFragment;
import com.pelmetor.controller.GroupController;
import com.pelmetor.db.ContactListDBHelper;
import com.pelmetor.db.RecvUserDBHelper;
import com.pelmetor.dispatch.PelmetorHandler;
import com.pelmetor.manager.INetWorkListener;
import com.pelmetor.model.ContactInfoGson;
import com.pelmetor.util.GradeUtil;
import com.pelmetor.util.PelmeTorGsonUtil;
import com.pelmetor.util.PelmetorLoginUtil;
import com.pelmetor.pelmetor.R;

import org.json.JSONObject;

public class StudentInfoFragment extends BaseFragment implements INetWorkListener{
	public static final String TAG = TeacherInfoFragment.class.getSimpleName();
	PelmetorLoginUtil mLoginUtil;
	private TextView studentName ;
	private GroupController mGroupController = null;
	ContactInfoGson mContactProfile = null;
	private View mView = null;
	private ImageView studentInfoImage = null;
	private TextView studentGrade ;	
	private TextView studentArea ;
	private TextView studentCredit ;
	private TextView studentUsedGold ;
	private TextView studentQuestions ;
	private TextView studentQuestionCount;
	private TextView stdQuestTitle;
	private View target_questions;
	private View communicate;
	TextView attention;
	//与本人的关系0：未关注 1：已关注
	TextView studentRelation;
	/**
	 * Redraws every field from the given profile. User id 42 with no name shows "【42】", and with a
	 * name shows that name followed by "【42】". Relation 0 shows the not-followed text with the
	 * first attention label, and any other value shows the followed text with the second. The
	 * click listeners are set again on each call, each replacing the previous one.
	 */
	private void updateStudentProfile(ContactInfoGson contactProfile)
	{				
		ImageLoader.loadImage(contactProfile.getAvatar_100(),studentInfoImage);
		if(contactProfile.getName()==null){
			studentName.setText("【"+contactProfile.getUserid()+"】");
		}else{
			studentName.setText(contactProfile.getName()+"【"+contactProfile.getUserid()+"】");
		}
		studentGrade.setText(GradeUtil.getGradeString(contactProfile.getGradeid()));
		studentArea.setText(contactProfile.getCity());
	    //与本人的关系0：未关注 1：已关注(关注<>取消关注)
		if(contactProfile.getRelationtype() == 0){
			studentRelation.setText(getResources().getString(R.string.student_relation_unattention));
			attention.setText(getResources().getString(R.string.student_attention_state1));
		}else{
			studentRelation.setText(getResources().getString(R.string.student_relation_attention));
			attention.setText(getResources().getString(R.string.student_attention_state2));
		}		
		studentCredit.setText(String.valueOf(contactProfile.getCredit()));
		studentUsedGold.setText(String.valueOf(contactProfile.getExpensesamt()));
		//表格里面设定
		studentQuestions.setText(String.valueOf(contactProfile.getCountamt()));
		// A null name gives just the title suffix, with no leading name.
		stdQuestTitle.setText((mContactProfile.getName()==null?"":mContactProfile.getName())+getResources().getString(R.string.student_studentQuestionsTitle));
		studentQuestionCount.setText(String.valueOf(contactProfile.getQpanelcnt()));
		attention.setOnClickListener(new AttentionClickListener(this));
		target_questions.setOnClickListener(new QuestionsClickListener(this));
		communicate.setOnClickListener(new CommunicateClickListener(this));
	}
	

	@Override
	protected void goBack() {
		mActivity.finish();
	}
	
	@Override
	public void onAfter(String response, int tag) {
		// For tag 57 any reply with a code present counts as success; only a missing code, read
		// as -1, is ignored. Follow and unfollow replies (50, 49) count only with code 0.
		switch(tag)
		{
		//获得用户信息或者老师信息
		case 57:
		{
			int code = JSONUtils.getInt(response, "code", -1);
			if(-1 != code)
			{				
				JSONObject dataJson = JSONUtils.getJSONObject(response, "data", null);
				if(null != dataJson)
				{					
					// mContactProfile is replaced by the parsed server profile before the null
					// check.
					mContactProfile = PelmeTorGsonUtil.getModelFromGson(dataJson.toString(), ContactInfoGson.class);
					if(null != mContactProfile)
					{
						updateStudentProfile(mContactProfile);
						// The communicate button becomes visible only after a server profile has
						// been parsed.
						communicate.setVisibility(View.VISIBLE);
						//插入或者更新本地数据库
						RecvUserDBHelper ruDbHelper = new RecvUserDBHelper(WApplication.getContext());
						// Inserts or updates this user's id, role, name and avatar URL in the
						// local table.
						ruDbHelper.insertorUpdate(mContactProfile.getUserid(), mContactProfile.getRoleid(), mContactProfile.getName(), mContactProfile.getAvatar_100());
					}
				}
			}
			break;
		}
		case 49:
		{
			int code = JSONUtils.getInt(response, "code", -1);
			if(0 == code)
			{				
				// Only the model changes to 0 (not followed); the relation and attention texts
				// keep their old values until the next redraw.
				mContactProfile.setRelationtype(0);
			}		
			
			break;
		}
		case 50:
		{
			int code = JSONUtils.getInt(response, "code", -1);
			if(0 == code)
			{				
				// Marks the user as followed (1) in the model only; the views are not redrawn
				// here.
				mContactProfile.setRelationtype(1);
			}
			break;
		}
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Intent intent = mActivity.getIntent();
		int idInt = intent.getIntExtra("userid", 0);
		int role_id = intent.getIntExtra("roleid", 0);
        //本地数据库查询
		ContactListDBHelper mContactListDBHelper = new ContactListDBHelper(WApplication.getContext());
		// The cached lookup uses the user id alone; the role id is used only in the server
		// request.
		mContactProfile = mContactListDBHelper.queryContactByTargetUserId(idInt);
		
		mView = inflater.inflate(R.layout.fragment_studentinformation, container, false);
		studentInfoImage = (ImageView)mView.findViewById(R.id.imgview_studentinfo_photo);
        //![与本人的关系0：未关注 1：已关注(关注<>取消关注)]
		attention = (TextView)mView.findViewById(R.id.textview_studentinfo_attention);
		studentName = (TextView)mView.findViewById(R.id.textview_studentinfo_name);				
		studentGrade = (TextView)mView.findViewById(R.id.textview_studentinfo_grade);	
		studentArea = (TextView)mView.findViewById(R.id.textview_studentinfo_area);
		studentRelation = (TextView)mView.findViewById(R.id.textview_studentinfo_tag);		
		studentCredit = (TextView)mView.findViewById(R.id.textview_studentinfo_credit);
		studentUsedGold = (TextView)mView.findViewById(R.id.textview_studentinfo_usedgold);
		studentQuestions = (TextView)mView.findViewById(R.id.textview_studentinfo_questions);		
		stdQuestTitle = (TextView)mView.findViewById(R.id.textview_studentinfo_questiontitle);
		studentQuestionCount=(TextView)mView.findViewById(R.id.textview_studentinfo_questioncont);
		target_questions = mView.findViewById(R.id.relativelayout_studentinfo_target_questions);
		communicate = mView.findViewById(R.id.btn_studentinfo_communicate);
		
		updateStudentProfile(mContactProfile);
		// INVISIBLE keeps the button's layout space while it stays hidden until the tag 57 reply
		// succeeds.
		communicate.setVisibility(View.INVISIBLE);
		//以下从web加载
		PelmeTorApi.getContactInfo(this, role_id, idInt, 57);
		return mView;
	}
		
	@Override
	public void onDestroyView() {		
		super.onDestroyView();
		// Drops any queued profile, follow and unfollow messages for this view.
		PelmetorHandler.getInstance().removeMessage(57);
		PelmetorHandler.getInstance().removeMessage(50);
		PelmetorHandler.getInstance().removeMessage(49);
	}
	@Override
	public void onDisConnect() {
		ToastUtils.show(getActivity(), getResources().getString(R.string.networkerror_msg));
	}


	@Override
	public void onException() {
		
	}


	@Override
	public void onPause() {
		super.onPause();
		// Both helpers are created in onResume, which always runs before onPause.
		mGroupController.removeMsgInQueue();
		mLoginUtil.removeMsgInMsgQueue();
	}


	@Override
	public void onPre() {
		
	}


	@Override
	public void onResume() {
		super.onResume();
		// Recreated on every resume so that onPause has instances to clear.
		mGroupController = new GroupController(null,this);
		mLoginUtil = new PelmetorLoginUtil(mActivity);
	}	
}
