/*
 * Shows and edits a student profile for the user and role ids in the launching intent. A cached
 * copy is read from the signed-in user's table or the contact list, drawn into the views, and
 * refreshed from the server on every resume under tag 53. Image paths in the intent are handed to
 * ImagePostRunnable, and updateCurrentUserImage sends a compressed base64 image as a profile
 * update under tag 52. onAfter merges both replies into mContactProfile and the views and writes
 * the signed-in user's copy back to the user table. onPause uses helpers that onResume creates.
 */
package com.pelmetor.pelmetor.group;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.trinea.android.common.util.JSONUtils;
import cn.trinea.android.common.util.StringUtils;
import cn.trinea.android.common.util.ToastUtils;

import com.pelmetor.base.GlobalVariable;
import com.pelmetor.base.ImageLoader;
import com.pelmetor.base.WApplication;
import com.pelmetor.base.PelmeTorApi;
import com.pelmetor.base.view.BaseFragment;
import com.pelmetor.base.view.SegmentedControl;
import com.pelmetor.controller.GroupController;
import com.pelmetor.db.ContactListDBHelper;
import com.pelmetor.db.UserInfoDBHelper;
import com.pelmetor.dispatch.PelmetorHandler;
import com.pelmetor.manager.INetWorkListener;
import com.pelmetor.model.ContactInfoGson;
import com.pelmetor.model.FitBitmap;
import com.pelmetor.util.PelmeTorFileUtil;
import com.pelmetor.util.PelmeTorImageUtil;
import com.pelmetor.util.PelmeTorSpUtil;
import com.pelmetor.util.PelmetorLoginUtil;
import com.pelmetor.pelmetor.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class StudentCenterFragment extends BaseFragment implements INetWorkListener{
	public static final String TAG = StudentCenterFragment.class.getSimpleName();
	/**
	 * Size handed to ImagePostRunnable for avatar images; background images use SCALE_BG_IMG_SIZE
	 * instead.
	 */
	public static int SCALE_LOGO_IMG_SIZE = 120;
	/**
	 * When true, onCreateView does not post the intent's image paths even if some are present.
	 */
	public  boolean camera_flag;
	PelmetorLoginUtil mLoginUtil;
	private TextView studentCredit;
	private TextView studentGold;
	private GroupController mGroupController = null;
	ContactInfoGson mContactProfile = null;
	private View mView = null;
	ImageView studentImg = null;
	ImageView studentbackgroundImage = null;
	SegmentedControl sexSegmentedControl = null;
	/**
	 * Filled from the intent in onCreateView, where 0 means the extra was absent; either id being
	 * 0 stops the view from being built.
	 */
	int target_user_id=0;
	int target_role_id = 0;
	private TextView studentName = null;
	/**
	 * Rotates the bitmap through getAutoOrientation using imgName, saves it in the contact image
	 * directory under a fresh UUID file name so each call writes a new file, and returns that path
	 * for base64 encoding.
	 */
	private String compressImage(FitBitmap mFitBitmap,final String imgName)
	{
		final Bitmap mSrcBitmap = mFitBitmap.getmBitmap();
		Bitmap mDestBitmap = PelmeTorImageUtil.getAutoOrientation(mSrcBitmap, imgName, null);		
		String filePath = PelmeTorFileUtil.getContactImgFile().getAbsolutePath() + File.separator + UUID.randomUUID().toString();
		PelmeTorImageUtil.saveFile(filePath,mDestBitmap);
		return filePath;
	}
	/**
	 * Must run after onCreateView has looked up the views, since it dereferences
	 * studentbackgroundImage, studentImg and mView; each listener is given this fragment.
	 */
	private void installListeners()
	{
		studentbackgroundImage.setOnClickListener(new BackgroundClickListener(this));
		studentImg.setOnClickListener(new AvatarClickListener(this));
		
		mView.findViewById(R.id.linearlayout_studentcenter_userinfotitle).setOnClickListener(new FirstClickListener(this));
		mView.findViewById(R.id.linearlayout_studentcenter_schoolingyeartitle).setOnClickListener(new SecondClickListener(this));
		mView.findViewById(R.id.linearlayout_studentcenter_reservationtitle).setOnClickListener(new ThirdClickListener(this));
	}	
	//上传当前帐号背景图
	private int SCALE_BG_IMG_SIZE = 480;
	/**
	 * Sends the image as the signed-in account's own update, not the target's. The body is
	 * {"update_dic": {tag: base64}, "img_ex": tag + ".png"}, so tag "avatar_100" gives img_ex
	 * "avatar_100.png". If encoding returns null, nothing is sent and the title stays as it was.
	 * The updating title shown here is replaced in the tag 52 reply.
	 */
	final void updateCurrentUserImage(FitBitmap mFitBitmap,final String tag,final String imgName)
	{
		final String filePath = compressImage(mFitBitmap,imgName);
		final String imgStr = PelmeTorFileUtil.encodeFileByBase64(filePath);
		if(imgStr != null)
		{
			JSONObject jbosUpdateDic = new JSONObject();
			JSONObject jbosInputPar = new JSONObject();
			try {
				jbosUpdateDic.put(tag, imgStr);
				jbosInputPar.put("update_dic",jbosUpdateDic);
				jbosInputPar.put("img_ex",tag+".png");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mActionBar.setTitle(getResources().getString(R.string.mycenter_updateUserinfo));
			PelmeTorApi.updateContactInfo(this, PelmeTorSpUtil.getInstance().getUserRoleId(), PelmeTorSpUtil.getInstance().getUserId(), jbosInputPar, 52);
		}
	}
	//![修改年级字符]
	private void updateStudentGrade(int grade)
	{
		TextView grade_Tv =(TextView)mView.findViewById(R.id.textview_studentcenter_grade);
		String gradeStudent="unknow";
		// Grade ids 1 to 6 map to their choice strings; any other id, such as 0, leaves the text
		// "unknow".
		switch(grade){
		case 1:
			gradeStudent = getString(R.string.info_gradechoiceone);
			break;
		case 2:	
			gradeStudent = getString(R.string.info_gradechoicetwo);
			break;
		case 3:
			gradeStudent = getString(R.string.info_gradechoicethree);
			break;
		case 4:
			gradeStudent = getString(R.string.info_gradechoicefour);
			break;
		case 5:
			gradeStudent = getString(R.string.info_gradechoicefive);
			break;
		case 6:
			gradeStudent = getString(R.string.info_gradechoicesix);
			break;
			}
		grade_Tv.setText(gradeStudent);
	}
	/**
	 * Does nothing until onCreateView has inflated the view. fromDb true, passed only from
	 * onCreateView when the intent has no image paths, also loads the avatar and background from
	 * the profile's URLs; onResume passes false, so only text, sex and grade are redrawn.
	 */
	private void updateStudentProfile(ContactInfoGson contactProfile, boolean fromDb)
	{
		if(mView!=null)
		{
			//ajax下载
			if(fromDb)
			{
				ImageLoader.ajaxImage(contactProfile.getAvatar_100(), studentImg, null);
				ImageLoader.ajaxImage(contactProfile.getGroupphoto(), studentbackgroundImage,null,700);
			}

			studentName.setText(contactProfile.getName());
			//要根据数据库中的性别参数来确定	
			sexSegmentedControl.setStyle(2);
			sexSegmentedControl.newButton(getResources().getString(R.string.taskcreatesex_male_choice), 0);
			sexSegmentedControl.newButton(getResources().getString(R.string.taskcreatesex_female_choice), 1);
			// Stored sex 1 selects index 0 and 2 selects index 1, while 0 is used as the index
			// directly, so it also selects the first button.
			if(mContactProfile.getSex()>0)
				sexSegmentedControl.setSelectedIndex(mContactProfile.getSex()-1);
			else
				sexSegmentedControl.setSelectedIndex(mContactProfile.getSex());
			sexSegmentedControl.setOnSegmentChangedListener(new SexChangedListener(this));
			
			//![设置学习币和credit]
			studentCredit.setText(String.valueOf(contactProfile.getCredit()));
			double goldTemp; 
			// DecimalFormat rounds half-even, so the 0.0005 nudge pushes ties upward: 0.25 alone
			// would give ".2", but 0.2505 gives ".3". A value of 12.34 becomes 12.3405 and shows
			// "12.3".
			goldTemp = contactProfile.getGold()+0.0005d;
			DecimalFormat df = new DecimalFormat("#.0");
			String goldStr = df.format(goldTemp);
			// The pattern "#.0" drops a zero integer part, so values below 1 come out as ".3" and
			// are shown as "0.3".
			if(goldStr.startsWith("."))
			{
				goldStr = "0"+goldStr;
			}
			studentGold.setText(goldStr);
			//![修改年级字符]
			updateStudentGrade(contactProfile.getGradeid());		
		}
	}
	
	@Override
	protected void goBack() {
		// Back navigation closes the whole host activity, not just this fragment.
		mActivity.finish();
	}
	
	@Override
	public void onAfter(String response, int tag) {
		// Both replies count as success only when code is 0; otherwise errmsg is toasted. Each
		// field is read in its own try, so a missing field skips only itself. The profile is
		// written back to the user DB after the fields are applied (by tag 53 only for the
		// signed-in account). Without a view (an id missing from the intent) nothing is updated.
		if(mView==null)
			return;
		switch(tag)
		{
		case 52:
		{
			int code = JSONUtils.getInt(response, "code", -1);
			String errmsg=JSONUtils.getString(response, "errmsg", "");
			if(0 == code)
			{				
				JSONObject dataJson = JSONUtils.getJSONObject(response, "data", null);
				if(null != dataJson)
				{
					String strName=null;
					try {
						strName = dataJson.getString("name");
						if(mContactProfile != null) {
							mContactProfile.setName(strName);
						}
						studentName.setText(strName);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						int sexInt = dataJson.getInt("sex");
						// Sex is stored only in the model here; the segmented control keeps its
						// current selection until the next updateStudentProfile.
						mContactProfile.setSex(sexInt);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						int gradeInt = dataJson.getInt("gradeid");
						mContactProfile.setGradeid(gradeInt);
						// The grade text is redrawn from the stored value, so gradeid 3 shows the
						// third grade choice string.
						updateStudentGrade(mContactProfile.getGradeid());
					  } catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						// Image URLs update only the model and, later, the user table; the image
						// views are not reloaded in this case.
						String strPhotoGroup = dataJson.getString("groupphoto");
						if(strPhotoGroup != null)
							mContactProfile.setGroupphoto(strPhotoGroup);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						String strAvatar = dataJson.getString("avatar_100");
						if(strAvatar != null)
							mContactProfile.setAvatar_100(strAvatar);		
					} catch (JSONException e) {
						e.printStackTrace();
					}
					//更新界面上的title字符串
					mActionBar.setTitle(getString(R.string.person_center_title));	
					//进行修改后的提示
					ToastUtils.show(mActivity, getResources().getString(R.string.mycenter_succeed_updateUserinfo));
					//进行数据同步
					UserInfoDBHelper uiDbHelper = new UserInfoDBHelper(WApplication.getContext());
					// Saves the whole merged profile as the current user's row, because
					// updateCurrentUserImage only ever updates the signed-in account.
					uiDbHelper.updateCurrentUserInfo(mContactProfile);
				}
			}
			else
			{
				// errmsg defaults to an empty string when the reply has none.
				ToastUtils.show(mActivity, errmsg);			
			}
			break;
		}
		case 53:
		{
			int code = JSONUtils.getInt(response, "code", -1);
			String errmsg=JSONUtils.getString(response, "errmsg", "");
			if(0 == code)
			{				
				JSONObject dataJson = JSONUtils.getJSONObject(response, "data", null);
				if(null != dataJson)
				{
					String strName=null;
					try {
						strName = dataJson.getString("name");
						if(mContactProfile != null) {
							mContactProfile.setName(strName);
						}
						studentName.setText(strName);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						double dbGold = dataJson.getDouble("gold");
						if(mContactProfile != null) {
							mContactProfile.setGold(dbGold);
						}
						// Shown as the plain double text, so 12.5 displays "12.5", without the
						// one-decimal rounding used in updateStudentProfile.
						studentGold.setText(String.valueOf(dbGold));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						double dbCredit = dataJson.getDouble("credit");
						if(mContactProfile != null) {
							mContactProfile.setCredit(dbCredit);
						}
						studentCredit.setText(String.valueOf(dbCredit));
					} catch (JSONException e) {
						e.printStackTrace();
					}		
					try {
						int gradeInt = dataJson.getInt("gradeid");
						// A missing gradeid leaves the stored grade and its text unchanged.
						mContactProfile.setGradeid(gradeInt);
						updateStudentGrade(mContactProfile.getGradeid());
					} catch (JSONException e) {
						e.printStackTrace();
					}					
					//进行数据同步 (only the signed-in account's own profile is kept there)
					if(target_user_id==PelmeTorSpUtil.getInstance().getUserId() && target_role_id==PelmeTorSpUtil.getInstance().getUserRoleId())
					{
						UserInfoDBHelper uiDbHelper = new UserInfoDBHelper(WApplication.getContext());
						uiDbHelper.updateCurrentUserInfo(mContactProfile);
					}
				}
			}
			else
			{
				ToastUtils.show(getActivity(),errmsg);
			}
			break;
		}
		default:
			// Unknown tags are only logged; no view or model changes.
			Log.e(TAG, "Unknow StudentCenterFragment tag "+tag);
			break;
		}
	}
	
	

	@Override
	public void onException() {
		
	}

	@Override
	public void onPre() {
		
	}	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		mActionBar.setTitle("个人资料");
		Intent intent = mActivity.getIntent();		
		target_user_id = intent.getIntExtra("userid", 0);
		target_role_id = intent.getIntExtra("roleid", 0);
		// Both ids are required. If either is missing, no profile is loaded, and mView, which is
		// still null, is returned, so onAfter and updateStudentProfile skip all work.
		if(target_user_id!=0&&target_role_id!=0)
		{
			// The signed-in account is read from the user table; any other user comes from the
			// contact list, where the lookup uses the user id alone.
			if(target_user_id==PelmeTorSpUtil.getInstance().getUserId() && target_role_id==PelmeTorSpUtil.getInstance().getUserRoleId())
			{
				UserInfoDBHelper uiDbHelper = new UserInfoDBHelper(WApplication.getContext());
				mContactProfile = uiDbHelper.queryWithCurrentUser();
			}
			else
			{
				ContactListDBHelper mContactListDBHelper = new ContactListDBHelper(WApplication.getContext());
				mContactProfile = mContactListDBHelper.queryContactByTargetUserId(target_user_id);
			}
		}
		else
		{
			return mView;
		}
		mView = inflater.inflate(R.layout.fragment_studentcenter, container, false);
		//从xml加载各控件对象
		studentbackgroundImage=(ImageView)mView.findViewById(R.id.image_studentcenter_background);
		studentImg = (ImageView)mView.findViewById(R.id.imgview_studentcenter_photo);
		studentName = (TextView)mView.findViewById(R.id.textview_studentcenter_name);
		sexSegmentedControl =(SegmentedControl)mView.findViewById(R.id.segmentview_studentcenter_sex);
		studentCredit = (TextView)mView.findViewById(R.id.textview_studentcenter_credit);
		studentGold = (TextView)mView.findViewById(R.id.textview_studentcenter_gold);
		installListeners();		
		if(target_user_id!=0&&target_role_id!=0)
		{
				String filePathImageLogo = intent.getStringExtra("userlogo");
				String filePathImageBG = intent.getStringExtra("bgimg");
				// With no image paths, images come from the cached profile URLs. Otherwise each
				// non-null path is posted and the cached images are not loaded here.
				if(StringUtils.isEmpty(filePathImageLogo)&&StringUtils.isEmpty(filePathImageBG))
				{
					updateStudentProfile(mContactProfile,true);				
				}
				else if (!camera_flag)
				{
					if(null != filePathImageLogo)
					{	//![传图片]
						postImageToServer("avatar_100",filePathImageLogo);
					}
					if(null!= filePathImageBG)
					{//[传图片]
						postImageToServer("groupphoto",filePathImageBG);
					}				
				}
		}
		return mView;
	}
	@Override	
	public void onDestroy() {
		super.onDestroy();
		// Clears the global reference so it does not outlive this fragment.
		GlobalVariable.centerActivity = null;
	}
	@Override
	public void onDestroyView() {		
		super.onDestroyView();
		// Removes any queued tag 52 message once the view is torn down.
		PelmetorHandler.getInstance().removeMessage(52);
	}
	@Override
	public void onDisConnect() {
		ToastUtils.show(getActivity(), getResources().getString(R.string.networkerror_msg));
	}
		
	@Override
	public void onPause() {
		super.onPause();
		// These helpers exist only after onResume, which always runs before onPause.
		mGroupController.removeMsgInQueue();
		mLoginUtil.removeMsgInMsgQueue();
		// Tag 53 can be dropped on pause because each onResume requests it again.
		PelmetorHandler.getInstance().removeMessage(53);	
	}
	@Override
	public void onResume() {
		super.onResume();
		// Recreated on every resume and then cleared in onPause.
		mGroupController = new GroupController(null,this);
		mLoginUtil = new PelmetorLoginUtil(mActivity);
		
		// fromDb false: only text, sex and grade are redrawn, because the images were loaded once
		// in onCreateView.
		updateStudentProfile(mContactProfile,false);	
		// Fetches the target user; the reply is tag 53.
		PelmeTorApi.getContactInfo(this, target_role_id, target_user_id, 53);
	}

	/**
	 * Runs only when both target ids are set. "groupphoto" picks the background view with size
	 * 480, and "avatar_100" picks the avatar with size 120; any other tag leaves imgView null, so
	 * nothing is posted. The runnable is queued on the view and runs later on the UI thread, after
	 * onCreateView returns.
	 */
	public void postImageToServer(String tag,String filePath){
		Log.i(TAG,filePath);
		if(target_user_id!=0&&target_role_id!=0)
		{
			ImageView imgView =null;
			int sizeImg = SCALE_BG_IMG_SIZE;
			if(tag=="groupphoto")
			{
				imgView = studentbackgroundImage;
			}
			else if(tag=="avatar_100")
			{	
				imgView = studentImg;
				sizeImg = SCALE_LOGO_IMG_SIZE;
			}
			if(filePath!=null&&imgView!=null&&tag != null)
			{
				imgView.post(new ImagePostRunnable(this,filePath, sizeImg, imgView,tag));			
			}		
		}		
	}
}
