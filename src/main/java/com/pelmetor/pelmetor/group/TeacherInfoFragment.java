/*
 * Shows a teacher's profile screen for the userid and roleid passed in the host activity's intent.
 * onCreateView first fills the screen from the locally stored contact, if there is one, and then
 * requests the profile from the server with tag 65. When the reply arrives, onAfter parses it into
 * mContactProfile, redraws through updateTeacherProfile, reveals the message view and saves the
 * user to the received-user table. The action button asks to add the teacher as a contact, and the
 * replies for tags 49 and 50 change the relation type and redraw. Helper objects are built in
 * onResume and their queued messages are dropped in onPause.
 */
package com.pelmetor.pelmetor.group;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.pelmetor.model.ChatSessionGson;
import com.pelmetor.model.ContactInfoGson;
import com.pelmetor.util.MessageGsonFactory;
import com.pelmetor.util.PelmeTorGsonUtil;
import com.pelmetor.util.PelmetorLoginUtil;
import com.pelmetor.pelmetor.R;
import com.pelmetor.pelmetor.communicate.ChatMsgActivity;

import org.json.JSONObject;

/**
 * 老师资料
 */
public class TeacherInfoFragment extends BaseFragment implements INetWorkListener {

    // 日志标志
    public static final String TAG                     = TeacherInfoFragment.class.getSimpleName();

    /**
     * Inflated layout that updateTeacherProfile searches for every view, so it must be set in
     * onCreateView before any update runs.
     */
    View                       mView;
    private GroupController    mGroupController;
    PelmetorLoginUtil           mLoginUtil;
    /**
     * Shared by the cached load, the server reply and the click handlers; the handlers read this
     * field rather than their parameter, so they act on whichever profile was stored last.
     */
    ContactInfoGson            mContactProfile;

    private ImageView          techorInfoImage            = null;
    private ImageView          techorInfoBackgroundImage   = null;
    /**
     * Message view, hidden until a server profile has been parsed successfully.
     */
    private View               communicate = null;

    @Override
    protected void goBack() {
        mActivity.finish();
    }

    /**
     * Tag 65 is the profile request sent from onCreateView. Tags 49 and 50 update the relation
     * type when their code is 0, and onDestroyView clears all three.
     */
    public void onAfter(final String response, int tag) {

        Log.e("教师信息回包",response);
        switch (tag) {
        case 65:
            // A missing code defaults to -1 and is skipped, but any other code is accepted here,
            // including non-zero ones such as 1.
            if (-1 != JSONUtils.getInt(response, "code", -1)) {
                JSONObject data = JSONUtils.getJSONObject(response, "data", null);
                if (null != data) {
                    String jsonStr = data.toString();
                    // If parsing yields null, the cached profile stays on screen and the message
                    // view stays hidden.
                    mContactProfile = PelmeTorGsonUtil.getModelFromGson(jsonStr, ContactInfoGson.class);
                    if (mContactProfile != null) {
                        updateTeacherProfile(mContactProfile);
                        communicate.setVisibility(View.VISIBLE);
                        // Stores userid, roleid, name and the avatar_100 image for this user in
                        // the received-user table.
                        RecvUserDBHelper rudb = new RecvUserDBHelper(WApplication.getContext());
                        rudb.insertorUpdate(mContactProfile.getUserid(), mContactProfile.getRoleid(), mContactProfile.getName(),
                                mContactProfile.getAvatar_100());
                    }
                }
            }
            break;
        case 49:
            // Only an explicit code of 0 counts; a missing code falls back to -1 and leaves the
            // profile unchanged.
            if (0 == JSONUtils.getInt(response, "code", -1)) {
                mContactProfile.setRelationtype(0);
                updateTeacherProfile(mContactProfile);
            }
            break;
        case 50:
            if (0 == JSONUtils.getInt(response, "code", -1)) {
                mContactProfile.setRelationtype(1);
                updateTeacherProfile(mContactProfile);
            }
            break;
        }

    }

    public void onDisConnect() {
        // Shows the disconnect string as a toast.
        ToastUtils.show(getActivity(), getResources().getString(R.string.fragment_campus_disconnect));
    }

    /**
     * Runs with the cached profile, the server one and after each relation change. Image
     * views are kept in fields, text views are looked up each time, and click listeners are
     * replaced on every call.
     */
    private void updateTeacherProfile(final ContactInfoGson contactProfile) {
        /** 加载背景图片 */
        if (null == techorInfoBackgroundImage) {
            // Looked up once and kept in the field, so later redraws reuse the same view.
            techorInfoBackgroundImage = (ImageView) mView.findViewById(R.id.teacher_info_background_image);
        }
        ImageLoader.displayImage(contactProfile.getGroupphoto(), techorInfoBackgroundImage, null, null);

        /** 加载头像资料 */
        if (null == techorInfoImage) {
            techorInfoImage = (ImageView) mView.findViewById(R.id.teacher_info_image);
        }
        ImageLoader.displayImage(contactProfile.getAvatar_100(), techorInfoImage, null, null);

        TextView teacherInfoName = (TextView) mView.findViewById(R.id.teacher_info_name);
        if (contactProfile.getName() == null) {
            // For userid 123 with no name this shows "【123】"; with name N it shows "N【123】".
            teacherInfoName.setText("【" + contactProfile.getUserid() + "】");

        } else {
            teacherInfoName.setText(contactProfile.getName() + "【" + contactProfile.getUserid() + "】");
        }

        /** 加载 学校资料 */
        TextView teacherInfoSchool = (TextView) mView.findViewById(R.id.teacher_info_school);
        teacherInfoSchool.setText(contactProfile.getSchools());

        /** 加载 教授学科资料 */
        TextView teacherInfoGrade = (TextView) mView.findViewById(R.id.teacher_info_grade);
        teacherInfoGrade.setText(contactProfile.getMajor());

        /** 加载 位置资料 */
        TextView teacherInfoLocation = (TextView) mView.findViewById(R.id.teacher_info_location);
        if (null != contactProfile.getProvince()) {
            // Province P with no city gives "P " (trailing space); with no province only the city
            // is shown, which may be null.
            teacherInfoLocation.setText(contactProfile.getProvince() + " " + (null != contactProfile.getCity() ? contactProfile.getCity() : ""));
        } else {
            teacherInfoLocation.setText(contactProfile.getCity());
        }

        TextView teacherInfoButton = (TextView) mView.findViewById(R.id.teacher_info_button);
        teacherInfoButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Only relation type 0 sends an add-contact request; for any other type a click on
                // this button does nothing.
                if (mContactProfile.getRelationtype() == 0) {
                     // 如果不是联系人 , 则加为联系人
                    PelmeTorApi.addContact(TeacherInfoFragment.this, mContactProfile.getUserid(), mContactProfile.getRoleid());
                }
            }

        });
        
        /** 加载 是否为联系人资料 */
        TextView teacherInfoBelongsTo = (TextView) mView.findViewById(R.id.teacher_info_belongs_to);
        // Relation type 1 means a contact (0 not yet, as tags 49 and 50 set it).
        if (contactProfile.getRelationtype() != 0) {
            teacherInfoBelongsTo.setText(getResources().getString(R.string.contact_user));
            teacherInfoButton.setText(getResources().getString(R.string.send_message));
        } else {
            teacherInfoBelongsTo.setText(getResources().getString(R.string.additional_contact));
            teacherInfoButton.setText(getResources().getString(R.string.send_request));
        }

        /** 加载 信用质量资料 */
        TextView teacherCreditQuality = (TextView) mView.findViewById(R.id.teacher_credit_quality);
        // String.valueOf is needed because TextView.setText(int) would treat the number as a
        // string resource id.
        teacherCreditQuality.setText(String.valueOf(contactProfile.getCredit()));

        /** 加载 关注数目资料 */
        TextView teacherSubcribed = (TextView) mView.findViewById(R.id.teacher_subscribed);
        // Same conversion as the credit value, for the follow count.
        teacherSubcribed.setText(String.valueOf(contactProfile.getFollowcnt()));

        /** 加载 初中科目资料 */
        if (null != contactProfile.getSubject()) {
            // Each subject line is written only when present; otherwise the view keeps its earlier
            // text.
            if (null != contactProfile.getSubject().getMidLowSubs()) {
                TextView teacherMidLowSubs = (TextView) mView.findViewById(R.id.teacher_mid_low_subs);
                teacherMidLowSubs.setText(contactProfile.getSubject().getMidLowSubs());
            }
            /** 加载 高中科目资料 */
            if (null != contactProfile.getSubject().getMidHighSubs()) {
                TextView teacherMidHighSubs = (TextView) mView.findViewById(R.id.teacher_mid_high_subs);
                teacherMidHighSubs.setText(contactProfile.getSubject().getMidHighSubs());
            }
        }

        /** 查看老师客观题批阅 */
        TextView question = (TextView) mView.findViewById(R.id.teacher_profile_question);
        // Reads the name from the field rather than the parameter; with a null name only the
        // homework string is shown.
        question.setText((null != mContactProfile.getName() ? mContactProfile.getName() : "") + getResources().getString(R.string.other_option_homework));
        TextView btnQuestion = (TextView) mView.findViewById(R.id.teacher_profile_btn_question);
        // Converted with String.valueOf for the same reason as the credit value.
        btnQuestion.setText(String.valueOf(contactProfile.getQpanelcnt()));
        View lly = mView.findViewById(R.id.ll_question);
        lly.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            }
        });
        
        /** 发消息给老师 */
        communicate.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
            		ChatSessionGson session = new ChatSessionGson();
			 		// The chat session is built from the intent extras, each defaulting to 0, not
			 		// from the loaded profile.
			 		int roleId = mActivity.getIntent().getIntExtra("roleid", 0);
			 		int userId = mActivity.getIntent().getIntExtra("userid", 0);
			 		session.setSessionid(MessageGsonFactory.getSessionID("0",roleId, userId));
			 		session.setMsgtype("1");
                    Bundle bundle = new Bundle();
                    // The chat screen receives this fragment's TAG as activityTag and the session
                    // as a Serializable under "value".
                    bundle.putString("activityTag", TAG);
                    bundle.putSerializable("value", session);
            		Intent intent = new Intent(mActivity,ChatMsgActivity.class);
            		intent.putExtras(bundle);
            		startActivity(intent);
                    // Finishing the host activity removes this screen, so going back from the chat
                    // does not return here.
                    mActivity.finish();
            }
        });
    }

    public void onPre() {
    }

    public void onException() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intent intent = mActivity.getIntent();
        int userId = intent.getIntExtra("userid", 0);
        int roleId = intent.getIntExtra("roleid", 0);
        ContactListDBHelper contactListDBHelper = new ContactListDBHelper(WApplication.getContext());
        // Null when the teacher is not a stored contact; the screen then stays empty until the tag
        // 65 reply arrives.
        mContactProfile = contactListDBHelper.queryContactByTargetUserId(userId);
        mView = inflater.inflate(R.layout.fragment_teacher_info, container, false);
        communicate = mView.findViewById(R.id.message_instance);
        // INVISIBLE keeps the view's layout space, so revealing it later does not shift the
        // screen.
        communicate.setVisibility(View.INVISIBLE);
        if(mContactProfile != null){
          updateTeacherProfile(mContactProfile);
        }
        // The profile is requested on every onCreateView, even when a cached contact was shown.
        PelmeTorApi.getContactInfo(this, roleId, userId, 65);

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on every resume; onPause uses both objects, so it relies on onResume having run
        // first.
        mGroupController = new GroupController(null, this);
        mLoginUtil = new PelmetorLoginUtil(mActivity);
    }

    @Override
    public void onPause() {
        super.onPause();
        mGroupController.removeMsgInQueue();
        mLoginUtil.removeMsgInMsgQueue();
    }

    public void onDestroyView() {
        super.onDestroyView();
        PelmetorHandler.getInstance().removeMessage(65);
        PelmetorHandler.getInstance().removeMessage(50);
        PelmetorHandler.getInstance().removeMessage(49);
    }

}
