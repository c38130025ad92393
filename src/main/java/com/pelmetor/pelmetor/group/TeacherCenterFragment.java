/*
 * Shows and edits a teacher profile chosen by the "userid" and "roleid" intent extras: name,
 * credit, gold, follower count, sex, subjects, avatar and background. onCreateView loads a cached
 * profile and binds the views, using the user info store for the logged-in user and the contact
 * list store otherwise. onResume redraws the text and requests fresh figures, whose reply returns
 * to onAfter as tag 55. Sex changes and new images are sent as profile updates answered with tag
 * 54. Replies patch mContactProfile, which is written back to the user info store after any tag-54
 * success, and after tag 55 only for the user's own profile.
 */
package com.pelmetor.pelmetor.group;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.trinea.android.common.util.JSONUtils;
import cn.trinea.android.common.util.StringUtils;
import cn.trinea.android.common.util.ToastUtils;

import com.google.gson.Gson;
import com.pelmetor.base.GlobalVariable;
import com.pelmetor.base.ImageLoader;
import com.pelmetor.base.WApplication;
import com.pelmetor.base.PelmeTorApi;
import com.pelmetor.base.view.BaseFragment;
import com.pelmetor.base.view.SegmentedControl;
import com.pelmetor.base.view.SegmentedControl.OnSegmentChangedListener;
import com.pelmetor.controller.GroupController;
import com.pelmetor.db.ContactListDBHelper;
import com.pelmetor.db.UserInfoDBHelper;
import com.pelmetor.dispatch.PelmetorHandler;
import com.pelmetor.manager.INetWorkListener;
import com.pelmetor.manager.IntentManager;
import com.pelmetor.model.ContactInfoGson;
import com.pelmetor.model.ContactSubject;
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

public class TeacherCenterFragment  extends BaseFragment  implements INetWorkListener {
	public static final String TAG = TeacherCenterFragment.class.getSimpleName();
	private GroupController mGroupController = null;
	/**
	 * Cached profile loaded in onCreateView and patched in place by both reply tags. It is never
	 * assigned when the userid extra is 0.
	 */
	ContactInfoGson mContactProfile = null;
	private View mView = null;
	SegmentedControl sexSegmentedControl = null;
	ImageView contactImage = null;
	ImageView  techerbackgroundImage = null;
	/**
	 * Filled from intent extras in onCreateView. A value of 0 stands for a missing extra and makes
	 * postImageToServer return early.
	 */
	int target_user_id = 0;
	int target_role_id = 0;
	private TextView teacherName = null;
	private TextView teachCredeid;
	private TextView teachGold;
	PelmetorLoginUtil mLoginUtil;
	
	/**
	 * Target widths passed to initBitmapForPhoto: 120 for the avatar and 480 for the background.
	 */
	private int  SCALE_LOGO_IMG_SIZE = 120;
	private int  SCALE_BG_IMG_SIZE = 480;
	private TextView teacherAttentions;
	
	/**
	 * Corrects orientation using the source path, then writes the result to a new UUID-named file
	 * in the contact image directory and returns that path. Each call therefore creates a separate
	 * file.
	 */
	private String compressImage(FitBitmap mFitBitmap,String sdcardTempFile){
		Bitmap cameraBitmap = PelmeTorImageUtil.getAutoOrientation(mFitBitmap.getmBitmap(), sdcardTempFile, null);
        final String filePath = PelmeTorFileUtil.getContactImgFile().getAbsolutePath() +
                File.separator + UUID.randomUUID().toString();
        PelmeTorImageUtil.saveFile(filePath,
                cameraBitmap);
        return filePath;
	}
	  private void installListeners(){
	     techerbackgroundImage.setOnClickListener(new OnClickListener() {
	        
            @Override
            public void onClick(View v) {
                // Request code 1006 matches the background branch in
                // TeacherCenterActivity.onActivityResult. The 1005 used below matches its avatar
                // branch.
                IntentManager.goToBackgroundPhotoView(TeacherCenterFragment.this,  1006);
            }
	         
	     });	
	     contactImage.setOnClickListener(new OnClickListener() {
	        
            @Override
            public void onClick(View v) {
                IntentManager.goToContactPhotoView(TeacherCenterFragment.this, 1005);
            }
	         
	     });
	     //我的购买
	        mView.findViewById(R.id.mypurchase).setOnClickListener(new OnClickListener() {
	            
	            @Override
	            public void onClick(View v) {
	                IntentManager.jumpMyPurchase(getActivity(), null);
	            }
	        });
	        //老师详情
	        ((TextView) mView.findViewById(R.id.bn_teach_subject_info)).setOnClickListener(new OnClickListener() {
	            
	            @Override
	            public void onClick(View v) {
	                // Passes the ids of the profile shown here, which need not be the logged-in
	                // user.
	                IntentManager.goToTeacherInfoView(getActivity(), target_user_id, target_role_id);
	            }
	        });
	        //老师评价
	        ((TextView) mView.findViewById(R.id.bn_teach_comments)).setOnClickListener(new OnClickListener() {
	            
	            @Override
	            public void onClick(View v) {
	            	IntentManager.goToMyCommentsView(getActivity(), target_user_id, target_role_id);
	            }
	        });
	        //我的订单
	        mView.findViewById(R.id.my_order_view).setOnClickListener(new OnClickListener() {
	            
	            @Override
	            public void onClick(View v) {
	            	IntentManager.goToMyOrderView(getActivity());
	            }
	        });
	  }
	  /**
	   * Builds a body like {"update_dic":{"avatar_100":"<base64>"},"img_ex":"avatar_100.png"} and
	   * sends it under the logged-in user's ids with reply tag 54. If encoding yields null,
	   * nothing is sent and the title is left unchanged.
	   */
	  final void  updateCurrentUserImage(FitBitmap mFitBitmap,String key,String filepath){
	        String savedPath = compressImage(mFitBitmap, filepath);
	        String base64Str = PelmeTorFileUtil.encodeFileByBase64(savedPath);
	        if (base64Str != null) {
	            JSONObject  jsonObject = new JSONObject();
	            JSONObject  updateobj = new JSONObject();
	            try {
	                updateobj.put(key, base64Str);
	                jsonObject.put("update_dic", updateobj);
	                jsonObject.put("img_ex",key + ".png");
            } catch (JSONException e) {
                e.printStackTrace();
            }
	            mActionBar.setTitle(getResources().getString(R.string.sending_data));
	            PelmeTorApi.updateContactInfo(this, PelmeTorSpUtil.getInstance().getUserRoleId(),
	                    PelmeTorSpUtil.getInstance().getUserId(),jsonObject, 54);
	        }
	    }
	   /**
	    * With updateImg false, the onResume path, only the text fields, sex control and subjects
	    * are refreshed and the images are left as they are.
	    */
	   private void  updateTeacherProfile(ContactInfoGson contactProfile,boolean updateImg){
	        if(updateImg){
	            ImageLoader.ajaxImage(contactProfile.getGroupphoto(), techerbackgroundImage, null,700);
	            ImageLoader.ajaxImage(contactProfile.getAvatar_100(), contactImage, null);
	        }
	        teacherName.setText(contactProfile.getName());
	        teachCredeid.setText(String.valueOf(contactProfile.getCredit()));  
	        // Adding 0.0005 before the one-decimal format pushes exact halves upward. Gold 0.25
	        // becomes 0.2505 and formats as ".3", whereas 0.25 alone would give ".2" under
	        // DecimalFormat's half-even rounding. Gold 12.34 gives "12.3".
	        double realgold = contactProfile.getGold()+0.0005;
	        DecimalFormat decimalFormat=new DecimalFormat("#.0");//保留一位小数
	        String gold = decimalFormat.format(realgold);
	        // The "#.0" pattern drops a zero integer part, so values under 1 start with a dot and
	        // get "0" prepended. For example, 0 formats as ".0" and becomes "0.0".
	        if(gold!=null && gold.startsWith(".")){
	            gold = "0"+gold;
	        }
	        teachGold.setText(gold);
	        sexSegmentedControl.setStyle(2);
	        sexSegmentedControl.newButton(getResources().getString(R.string.sex_male), 0);
	        sexSegmentedControl.newButton(getResources().getString(R.string.sex_female), 1);
	        // Stored sex 1 selects index 0 (male) and 2 selects index 1 (female). Values of 0 or
	        // less are used as the index directly, so 0 also selects male.
	        if(contactProfile.getSex() >0){
	            sexSegmentedControl.setSelectedIndex(contactProfile.getSex()-1);
	        }else{
	            sexSegmentedControl.setSelectedIndex(contactProfile.getSex());
	        }
	        sexSegmentedControl.setOnSegmentChangedListener(new OnSegmentChangedListener() {

	            @Override
	            public void onSegmentChangeding(int arg0) {
	                // The update is sent only when getFileTempPath returns a non-empty path,
	                // though the path itself is not used. The index is sent back as index+1, the
	                // inverse of the mapping above.
	                String imgPath = PelmeTorFileUtil.getFileTempPath();
	                if(!StringUtils.isEmpty(imgPath)){

	                    JSONObject  jsonObject = new JSONObject();
	                    try {
	                        jsonObject.put("sex", arg0+1);
	                    } catch (JSONException e) {
	                        e.printStackTrace();
	                    }
	                    PelmeTorApi.updateContactInfo(TeacherCenterFragment.this, PelmeTorSpUtil.getInstance().getUserRoleId(),
	                            PelmeTorSpUtil.getInstance().getUserId(),jsonObject, 54);

	                }
	            }

	        });
	        updateTeacherSubjects(contactProfile);
	        teacherAttentions.setText(String.valueOf(contactProfile.getFollowcnt()));
	    }
	    /**
	     * Each subject text is set only when present, so a null field keeps whatever the view
	     * already shows.
	     */
	    private void updateTeacherSubjects(ContactInfoGson contactProfile) {
	        if(contactProfile.getSubject()!=null){
	            if(contactProfile.getSubject().getMidLowSubs()!=null){
	                TextView textView = ((TextView) mView.findViewById(R.id.bn_teaching_middle_and_primarySchool));
	                textView.setText(contactProfile.getSubject().getMidLowSubs());
	            }
	            if(contactProfile.getSubject().getMidHighSubs()!=null){
	                TextView textView2 = ((TextView) mView.findViewById(R.id.bn_teaching_highSchool));
	                textView2.setText(contactProfile.getSubject().getMidHighSubs());
	            }
	            
	        }
        }
	@Override
	protected void goBack() {
		mActivity.finish();
	}

	@Override
	public void onAfter(String taskResult, int tag) {
		// Without a "userid" extra there is no view and no profile to update.
		if (mView == null) {
			return;
		}
		switch (tag) {

		case 54:
			int code = JSONUtils.getInt(taskResult, "code", -1);
			String errmsg = JSONUtils.getString(taskResult, "errmsg", "");
			if (code == 0) {
				// Each field of data sits in its own try block, so a missing key skips only that
				// field and the rest still patch mContactProfile.
				JSONObject data = JSONUtils.getJSONObject(taskResult, "data", null);

				if (data != null) {
					String name = "";
					try {
						name = data.getString("name");
						if (mContactProfile != null) {
		                    mContactProfile.setName(name); 
		                }
						teacherName.setText(name);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					try {
						int sex = data.getInt("sex");
						mContactProfile.setSex(sex); 
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						String groupphoto = data.getString("groupphoto");
						if (groupphoto != null) {
			                    mContactProfile.setGroupphoto(groupphoto);
			                }
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						String avatar_100 = data.getString("avatar_100");
						if (avatar_100 != null) {
		                    mContactProfile.setAvatar_100(avatar_100);
		                }
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					JSONObject subjectjsonobject = JSONUtils.getJSONObject(data, "subject", null);
	                if(subjectjsonobject!=null){
	                    Gson gson = new Gson();
	                    ContactSubject mContactSubject = gson.fromJson(subjectjsonobject.toString(),
	                            ContactSubject.class);
	                    //存入ContactProfile
	                    mContactProfile.setSubject(mContactSubject);
	                    updateTeacherSubjects(mContactProfile) ; 
	                }
					// The title goes back to the personal data text, replacing the sending title
					// set in updateCurrentUserImage. The patched profile is then saved as the
					// current user's info.
					mActionBar.setTitle(getString(R.string.contact_publish_personal_data));
					ToastUtils.show(getActivity(), getResources().getString(R.string.sending_data_success) );
					UserInfoDBHelper mUserInfoDBHelper = new UserInfoDBHelper(
							WApplication.getContext());
					mUserInfoDBHelper.updateCurrentUserInfo(mContactProfile);
				}
			} else {
			    ToastUtils.show(getActivity(), errmsg );
			}
			break;
		case 55:
            int codegetinfo = JSONUtils.getInt(taskResult, "code", -1);
            String errmsggetinfo = JSONUtils.getString(taskResult, "errmsg", "");
            if (codegetinfo == 0) {
                JSONObject data = JSONUtils.getJSONObject(taskResult, "data", null);

                if (data != null) {

                    // Gold, credit and follower count are read independently, and a missing key
                    // leaves that view unchanged. Gold here is shown with String.valueOf, not the
                    // one-decimal format used in updateTeacherProfile.
                    double gold = 0;
                    try {
                        gold = data.getDouble("gold");

                        if (mContactProfile != null) {
                            mContactProfile.setGold(gold);
                        }
                        teachGold.setText(String.valueOf(gold));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    double credit = 0;
                    try {
                        credit = data.getDouble("credit");
                        if (mContactProfile != null) {
                            mContactProfile.setCredit(credit);
                        }
                        teachCredeid.setText(String.valueOf(credit));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    } 
                    int followcnt = 0;
                    try {
                        followcnt = data.getInt("followcnt");
                        if (mContactProfile != null) {
                            mContactProfile.setFollowcnt(followcnt);
                        }
                        teacherAttentions.setText(String.valueOf(followcnt));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    // Only the logged-in user's own profile is saved to the user info store.
                    if (target_user_id == PelmeTorSpUtil.getInstance().getUserId()
                            && target_role_id == PelmeTorSpUtil.getInstance().getUserRoleId()) {
                        UserInfoDBHelper mUserInfoDBHelper = new UserInfoDBHelper(
                                WApplication.getContext());
                        mUserInfoDBHelper.updateCurrentUserInfo(mContactProfile);
                    }
                }
            } else {
                ToastUtils.show(getActivity(), errmsggetinfo );
            }
            break;
		default:
			Log.e(TAG, "Unknow TeacherCenterFragment tag " + tag);
			break;
		}
	
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stored here because onCreateView reads its intent through mActivity.
		this.mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Intent intent = mActivity.getIntent();
		 mActionBar.setTitle("个人资料");
		target_user_id = intent.getIntExtra("userid", 0);
		target_role_id = intent.getIntExtra("roleid", 0);

		if (target_user_id == 0) {
			// Returns before inflating, so mView and all the view fields below stay unbound.
			return mView;
		}

		// The logged-in user's own profile comes from the user info store. Any other target is
		// looked up by user id alone in the contact list store.
		if (target_user_id == PelmeTorSpUtil.getInstance().getUserId()
                && target_role_id == PelmeTorSpUtil.getInstance().getUserRoleId()) {
             UserInfoDBHelper helper = new UserInfoDBHelper(WApplication.getContext());
             mContactProfile = helper.queryWithCurrentUser();
        }else{
            ContactListDBHelper mContactListDBHelper = new ContactListDBHelper(
                    WApplication.getContext());
            mContactProfile = mContactListDBHelper
                    .queryContactByTargetUserId(target_user_id);
        }
		mView = inflater.inflate(R.layout.teacher_center, container, false);
		techerbackgroundImage = (ImageView) mView
				.findViewById(R.id.techerbackground_img);
		contactImage = (ImageView) mView
				.findViewById(R.id.contact_info_img);
		teacherName = (TextView) mView
				.findViewById(R.id.tv_t_name);
		teachCredeid = (TextView) mView
				.findViewById(R.id.teachCredeid);
		teachGold = (TextView) mView.findViewById(R.id.teachGold);
		sexSegmentedControl = (SegmentedControl) mView
				.findViewById(R.id.sex_sgc);
		teacherAttentions = (TextView) mView
                .findViewById(R.id.teacherAttention);
		installListeners();
				
		// Images passed as "userlogo" or "bgimg" extras are uploaded instead of drawing the
		// profile images. Without either extra, the cached profile is drawn with its images. The
		// upload is skipped once TeacherCenterActivity has set t_camera_flag.
		if (target_user_id != 0 && target_role_id != 0 ) {
		    String avatar = intent.getStringExtra("userlogo");
            String groupphoto = intent.getStringExtra("bgimg");
            if(StringUtils.isEmpty(avatar)&&StringUtils.isEmpty(groupphoto)){
                updateTeacherProfile(mContactProfile,true);
            }else{
                if(!t_camera_flag){
                    if(avatar!=null){
                        postImageToServer("avatar_100",avatar);
                    }
                    if(groupphoto!=null){
                        postImageToServer("groupphoto",groupphoto);
                    }
                }
            }
		}
		return mView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the global reference that SystemSettingFragment's logout path finishes.
		GlobalVariable.centerActivity = null;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pending tag-54 replies are dropped when the view goes away. Tag 55 is dropped earlier,
		// in onPause.
		PelmetorHandler.getInstance().removeMessage(54);
	}

	@Override
	public void onDisConnect() {
		ToastUtils.show(getActivity(), getResources().getString(R.string.notify_network_error));
	}

	@Override
	public void onException() {
		
	}

	@Override
	public void onPause() {
		super.onPause();
		// Both helpers are recreated on every onResume, so their queued messages are cleared here
		// before the instances are replaced.
		mGroupController.removeMsgInQueue();
		mLoginUtil.removeMsgInMsgQueue();
		PelmetorHandler.getInstance().removeMessage(55);
	}

	@Override
	public void onPre() {

	}

	@Override
	public void onResume() {
		super.onResume();
		mGroupController = new GroupController(null, this);
		mLoginUtil = new PelmetorLoginUtil(mActivity);
		// Redraws text only. Images are drawn in onCreateView or by the upload path.
		if(mContactProfile!=null){
		    updateTeacherProfile(mContactProfile,false);
		}
		// Requested with the target ids. The result is tag 55.
		PelmeTorApi.getContactInfo(this, target_role_id,
                target_user_id ,55);
	}


	/**
	 * Set true by TeacherCenterActivity after an OK result for request 1005 or 1006. Once set,
	 * postImageToServer stops reloading the other image and onCreateView stops uploading intent
	 * images.
	 */
	public boolean t_camera_flag;
	
	 /**
	  * key chooses the field: "groupphoto" targets the background at width 480, "avatar_100" the
	  * avatar at width 120. Any other value leaves mDestView null, so nothing is sent. It does
	  * nothing when either target id is 0.
	  */
	 public void postImageToServer(final String key, final String bitmappath) {
	        if ( target_user_id == 0
	                || target_role_id == 0) {
	            return;
	        }
	        ImageView mDestView = null ;
	        int targetWidthSize = SCALE_BG_IMG_SIZE;
	        
	        if(key == "groupphoto"){
	            if(!t_camera_flag){
            		// While the background is being replaced, the avatar is reloaded from its
            		// stored URL. The avatar branch below does the reverse.
            		ImageLoader.ajaxImage(mContactProfile.getAvatar_100(), contactImage, null);
            	}
	            mDestView = techerbackgroundImage;

	        }else if(key == "avatar_100"){
	            mDestView = contactImage;
	            targetWidthSize = SCALE_LOGO_IMG_SIZE;
	            if(!t_camera_flag){
                    ImageLoader.ajaxImage(mContactProfile.getGroupphoto(), techerbackgroundImage, null,700);
	            }
	        }
	        if (bitmappath != null && mDestView != null && key != null) {
	            final ImageView destView = mDestView;
	            final int targetSize = targetWidthSize;
	            // Decoding and upload are posted to the destination view's queue, so they run
	            // later on the UI thread with the captured key, path and width.
	            mDestView.post(new Runnable() {
	                @Override
	                public void run() {
	                    FitBitmap mFitBitmap = PelmeTorImageUtil.initBitmapForPhoto(bitmappath, destView,
	                            targetSize);
	                    updateCurrentUserImage(mFitBitmap, key, bitmappath);
	                }
	            });
	        }
	    }
}
