/*
 * Runs a one-to-one chat screen. It loads the newest stored messages for one partner id from the
 * local database, loads older pages on pull-to-refresh, and sends text, voice and image messages.
 * Each outgoing message is appended to mChatInfoList, stored locally and sent through PelmeTorApi.
 * Server replies come back in onAfter keyed by method id: 25 carries an incoming message, 32 a
 * user profile and 33 a send result. The field chatInfo holds the latest outgoing message, chat
 * holds an incoming message until its sender's profile is known, and isQueryAll decides whether a
 * profile reply updates one message or the whole list.
 */
package com.pelmetor.pelmetor.communicate;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.trinea.android.common.util.JSONUtils;
import cn.trinea.android.common.util.StringUtils;
import cn.trinea.android.common.util.ToastUtils;

import com.umeng.analytics.MobclickAgent;
import com.pelmetor.adapter.ChatListAdapter;
import com.pelmetor.base.WApplication;
import com.pelmetor.base.PelmeTorApi;
import com.pelmetor.base.view.BaseFragment;
import com.pelmetor.base.view.XListView;
import com.pelmetor.base.view.XListView.IXListViewListener;
import com.pelmetor.controller.ChatMsgController;
import com.pelmetor.db.MsgListDBHelper;
import com.pelmetor.db.RecvUserDBHelper;
import com.pelmetor.db.UserInfoDBHelper;
import com.pelmetor.dispatch.PelmetorHandler;
import com.pelmetor.manager.INetWorkListener;
import com.pelmetor.manager.IntentManager;
import com.pelmetor.model.AccountModel;
import com.pelmetor.model.ChatInfo;
import com.pelmetor.model.RecvUser;
import com.pelmetor.model.UserGson;
import com.pelmetor.reveiver.HeadsetPlugReceiver;
import com.pelmetor.util.PelmeTorFileUtil;
import com.pelmetor.util.PelmeTorGsonUtil;
import com.pelmetor.util.PelmeTorImageUtil;
import com.pelmetor.util.PelmeTorMediaUtil;
import com.pelmetor.util.PelmeTorSpUtil;
import com.pelmetor.util.PelmeTorUiUtil;
import com.pelmetor.util.PelmetorLoginUtil;
import com.pelmetor.pelmetor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 聊天消息
 */
public class ChatMsgViewFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener,
		IXListViewListener, INetWorkListener {
	private static final String TAG = ChatMsgViewFragment.class.getSimpleName();

	/**
	 * 聊天用户id
	 */
	public static final String USER_ID = "userid";
	/**
	 * 聊天用户名称
	 */
	public static final String USER_NAME = "username";

	/** 底部输出框组件 **/
	private ImageView mTextVoiceChoice;
	private EditText mMsgSendText;
	private Button mSendVoiceMsgBtn;
	/**
	 * Holds the latest outgoing message, set by refreshUI or resend; the id-33 reply and sendFail
	 * act only on this object.
	 */
	ImageButton mTypeChoiceBtn;
	ImageView mSendMsgBtn;
	private ChatMsgController mController;
	private PelmetorLoginUtil mLognUtil;
	/** 底部图片选择框容器 **/
	private LinearLayout mChatPhotoContainer;
	/** 调用摄像头选择图片功能 **/
	private ImageView mChatCameraBtn;
	/** 调用相册界面选择图片功能 **/
	private ImageView mChatAlbumBtn;
	/** 底部输出框容器 **/
	private RelativeLayout mMsgSendContainer;

	XListView mChatList;
	/** 维护聊天消息的集合 **/
	List<ChatInfo> mChatInfoList = new ArrayList<ChatInfo>();
	ChatListAdapter mAdapter;

	/** 对方用户名称 **/
	private String name;
	/** 对方用户id **/
	int userid;

	/** 是否显示图片发送菜单 **/
	private boolean isShowPhotoMenu = false;
	/** 是否语音发送 **/
	private boolean mIsVoiceMsg = false;
	/**用于判断消息是否发送成功**/
	private boolean mIsSendSuccess = false;

	/** 输入法管理 **/
	private InputMethodManager mImm;
	/**
	 * 经API回调方法
	 */
	private Handler mHandler = new ChatHandler(this);
	/**
	 * Holds the latest outgoing message, set by refreshUI or resend; the id-33 reply and sendFail
	 * act only on this object.
	 */
	private ChatInfo chatInfo;// 用于重新发送消息用
	/**
	 * Set from an id-25 reply and cleared by setChatData once the sender's profile has been
	 * attached and the message stored.
	 */
	private ChatInfo chat;// 用户进行聊天中的数据展示
	private VoiceRecordCallback mCallback;
	/**
	 * A fresh UUID for each press of the talk button; sendAudioMsg rebuilds the .amr path in the
	 * voice folder from it.
	 */
	String audioName;
	/**
	 * Set once the finger drifts more than 300 px vertically from start_y, and handed to the media
	 * util's cancel flag.
	 */
	boolean isCancel;
	/** 按下录音键时的纵坐标 **/
	private float start_y;
	/**
	 * 耳机插拔监听接收器
	 */
	private HeadsetPlugReceiver headsetPlugReceiver;
	/**
	 * 输入框文字监听器
	 */
	private TextWatcher mWatcher = new ChatTextWatcher(this);

	/** 判断是否查询本地所有消息 */
	boolean isQueryAll = false;
	/** 刷新聊天界面定位点 */
	int position;

	/**
	 * Back navigation uses the same exit path as leave().
	 */
	@Override
	protected void goBack() {
		leave();
	}

	/**
	 * Clears both input-mode flags and the app-wide in-chat flag, which onResume sets, then opens
	 * the main view with "pos" set to 1.
	 */
	public void leave() {
		mIsVoiceMsg = false;
		isShowPhotoMenu = false;
		WApplication.isInChatMsgView = false;
		Bundle b = new Bundle();
		b.putInt("pos", 1);
		IntentManager.goToMainView(mActivity, b);
	}

	@Override
	public void onClick(View v) {
		// The role id is read on every click; for the photo-menu and send buttons, role 2 logs one
		// analytics event and any other role logs the other.
		int roleid = PelmeTorSpUtil.getInstance().getUserRoleId();
		switch (v.getId()) {
		case R.id.btn_choice_msg_text:
			// Switching between voice and text mode always closes the photo menu and hides the
			// keyboard.
			mIsVoiceMsg = !mIsVoiceMsg;
			if (mIsVoiceMsg) {
				showSendVoiceMsgView();
			} else {
				showSendMsgTextView();
			}
			hidePhotoContainer(true);
			break;
		case R.id.msgsend_text:
			// Tapping the text box only closes the photo menu and leaves the keyboard up so typing
			// can go on.
			hidePhotoContainer(false);
			break;
		case R.id.btn_choice_photo:
			if (roleid == 2) {
				MobclickAgent.onEvent(mActivity, "TecherChat");
			} else {
				MobclickAgent.onEvent(mActivity, "StudentChat");
			}
			// Toggles the photo menu; the keyboard is hidden whether the menu opens or closes.
			isShowPhotoMenu = !isShowPhotoMenu;
			if (isShowPhotoMenu) {
				mChatPhotoContainer.setVisibility(View.VISIBLE);
			} else {
				mChatPhotoContainer.setVisibility(View.GONE);
			}
			mImm.hideSoftInputFromWindow(mMsgSendText.getWindowToken(), 0);
			break;
		case R.id.btn_send_msg:
			sendTextMsg();
			if (roleid == 2) {
				MobclickAgent.onEvent(mActivity, "TecherChat");
			} else {
				MobclickAgent.onEvent(mActivity, "StudentChat");
			}
			break;
		case R.id.chat_camera:
			// 调用系统自带摄像头拍照
			IntentManager.startImageCapture(mActivity, ChatMsgActivity.REQUEST_CAMERA);
			break;
		case R.id.chat_album:
			// The album screen receives tag 2 together with the partner id and name.
			Bundle b = new Bundle();
			b.putInt("tag", 2);
			b.putInt(USER_ID, userid);
			b.putString(USER_NAME, name);
			IntentManager.goToAlbumView(mActivity, b);
			break;
		default:
			break;
		}
	}

	/**
	 * 隐藏图片选择布局
	 * 
	 * @param hideKeyboard
	 *            是否隐藏键盘
	 */
	final void hidePhotoContainer(boolean hideKeyboard) {
		mChatPhotoContainer.setVisibility(View.GONE);
		isShowPhotoMenu = false;
		if (hideKeyboard) {
			mImm.hideSoftInputFromWindow(mMsgSendText.getWindowToken(), 0);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The headset receiver is registered here on the application context, and onDestroyView
		// unregisters it.
		mImm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// 注册耳机插拔监听广播
		registerHeadsetPlugReceiver();
	}

	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Binds the input widgets, resolves the partner id and then loads the stored history,
		// which needs that id.
		View view = inflater.inflate(R.layout.fragment_chat, container, false);

		mChatList = (XListView) view.findViewById(R.id.lstv_msg_list);

		// 底部操作布局
		mTypeChoiceBtn = (ImageButton) view.findViewById(R.id.btn_choice_photo);
		mSendMsgBtn = (ImageView) view.findViewById(R.id.btn_send_msg);
		mMsgSendText = (EditText) view.findViewById(R.id.msgsend_text);
		mTextVoiceChoice = (ImageView) view.findViewById(R.id.btn_choice_msg_text);
		mSendVoiceMsgBtn = (Button) view.findViewById(R.id.btn_send_voice_msg);
		mChatPhotoContainer = (LinearLayout) view.findViewById(R.id.photo_container);
		mChatCameraBtn = (ImageView) view.findViewById(R.id.chat_camera);
		mChatAlbumBtn = (ImageView) view.findViewById(R.id.chat_album);
		mMsgSendContainer = (RelativeLayout) view.findViewById(R.id.msg_send_container);
		// Intent 传值
		name = mActivity.getIntent().getStringExtra(USER_NAME);

		// The title starts as the name from the intent; an id-32 profile reply later replaces it
		// with the profile name.
		mActionBar.setTitle(name);

		// 聊天列表设置
		mAdapter = new ChatListAdapter(mActivity, this);
		mChatList.setAdapter(mAdapter);
		// Only pull-down is enabled, and it loads older pages; onLoadMore is empty.
		mChatList.setPullLoadEnable(false);
		mChatList.setPullRefreshEnable(true);
		mChatList.setXListViewListener(this);
		mChatList.setOnTouchListener(new ChatListTouchListener(this));
		mMsgSendText.addTextChangedListener(mWatcher);
		mMsgSendText.setOnClickListener(this);
		// 点击切换输入模式
		mTextVoiceChoice.setOnClickListener(this);

		mSendVoiceMsgBtn.setOnTouchListener(this);
		mSendMsgBtn.setOnClickListener(this);
		mTypeChoiceBtn.setOnClickListener(this);
		mChatCameraBtn.setOnClickListener(this);
		mChatAlbumBtn.setOnClickListener(this);

		mCallback = new VoiceRecordCallback(this);

		// The flags are fields, so they keep their values when the view is rebuilt; text mode is
		// shown only when voice mode is off.
		if (!mIsVoiceMsg) {
			showSendMsgTextView();
		}
		if (isShowPhotoMenu) {
			mChatPhotoContainer.setVisibility(View.GONE);
		}

		Intent intent = mActivity.getIntent();
		if (intent != null) {
			// A missing extra yields 0, so the id falls back to WApplication.currentUserId. A
			// screen opened without an id therefore shows the last partner.
			userid = intent.getIntExtra(USER_ID, 0);
			if (userid != 0) {
				// 记录此时聊天的用户id
				WApplication.currentUserId = userid;
			} else {
				userid = WApplication.currentUserId;
			}
		}
		// For partner ids 10000 and 10001 the whole send bar is hidden, so only the list can be
		// read.
		if (userid == 10001 || userid == 10000) {
			mMsgSendContainer.setVisibility(View.GONE);

		} else {
			mMsgSendContainer.setVisibility(View.VISIBLE);
		}
		showChatInfoList();

		return view;
	}

	/**
	 * Attaches the profile to every received row (type 1). Outgoing rows (type 0) keep their own
	 * sender. The adapter is then refreshed and the list scrolled to the end.
	 */
	final void setChatInfoList(RecvUser recvUser) {
		for (int i = 0; i < mChatInfoList.size(); i++) {
			if (mChatInfoList.get(i).getType() == 1) {
				setUserData(mChatInfoList.get(i), recvUser);
			}
		}
		mAdapter.setData(mChatInfoList);
		scrollChatListToBottom();
	}

	private void setChatData(RecvUser recvUser) {
		// Does nothing when no incoming message is pending.
		if (chat != null) {
			chat = setUserData(chat, recvUser);
			// 将其存入本地数据库中
			MsgListDBHelper dbHelper = new MsgListDBHelper(mActivity);
			dbHelper.insertMsg(chat);

			mChatInfoList.add(chat);
			mAdapter.setData(mChatInfoList);
			scrollChatListToBottom();
			// Shown once: a later id-32 reply does not add it again.
			chat = null;
		}
	}

	/**
	 * Builds a new UserGson from the profile's avatar, name and id, sets it as the message's
	 * sender and returns the same ChatInfo object.
	 */
	private ChatInfo setUserData(ChatInfo infoUser, RecvUser recvUser) {
		UserGson user = new UserGson();
		user.setAvatar_100(recvUser.getAvatar_100());
		user.setName(recvUser.getName());
		user.setUserid(recvUser.getUserid());
		infoUser.setUser(user);
		return infoUser;
	}

	/**
	 * 从本地数据库中查询与userid的聊天消息，启动这个fragment的时候开始查询这个
	 */
	private void showChatInfoList() {
		// 从本地数据库中查询与userid的聊天消息
		MsgListDBHelper dbHelper = new MsgListDBHelper(mActivity);
		// The newest 20 rows, put oldest first. The list is handed to mHandler with what 1.
		mChatInfoList = dbHelper.queryAllByUserid(userid, 0);
		Collections.reverse(mChatInfoList);
		Message msg = mHandler.obtainMessage();
		msg.obj = mChatInfoList;
		msg.what = 1;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 移除队列中的消息
		if (mController != null) {
			// Drops controller messages that are still queued so they are not delivered after the
			// view is gone.
			mController.removeMsgInQueue();
		}
		// 解除聊天屏幕耳机插拔事件监听广播
		try {
			getActivity().getApplication().unregisterReceiver(headsetPlugReceiver);
		} catch (IllegalArgumentException iae) {
			// Only the not-registered error is ignored, so a second unregister does not crash; any
			// other IllegalArgumentException is rethrown.
			if (iae.getMessage().contains("Receiver not registered")) {
				// do nothing!
			} else {
				throw iae;
			}
		}
		// Drops pending PelmetorHandler messages for the request ids handled in onAfter, so no
		// reply reaches this fragment after its view is gone.
		PelmetorHandler.getInstance().removeMessage(25);
		PelmetorHandler.getInstance().removeMessage(32);
		PelmetorHandler.getInstance().removeMessage(33);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onEventBegin(mActivity, "OpenChat");
		// leave() clears this flag again.
		WApplication.isInChatMsgView = true;
		// The controller is created once and kept; resend also creates it if needed.
		if (mController == null) {
			mController = new ChatMsgController(null, this);
		}

	}

	@Override
	public void onLoadMore() {

	}

	public void onLoadFinish() {
		// Ends the pull-refresh indicator; onRefresh calls this on every path, even when no older
		// rows exist.
		mChatList.stopRefresh();
	}

	/**
	 * 下拉刷新加载更早的聊天记录
	 */
	@Override
	public void onRefresh() {
		MsgListDBHelper dbHelper = new MsgListDBHelper(mActivity);
		// The rows shown so far are the offset of the next older page.
		List<ChatInfo> currentList = dbHelper.queryAllByUserid(userid, mChatInfoList.size());
		// Example: 20 rows are shown, so the query starts at offset 20. If it returns 15, position
		// becomes 15, and those rows are reversed and put in front, giving 35 rows oldest-first.
		position = currentList.size();
		if (position > 0) {
			Log.i(TAG, "currentList---" + currentList.size());
			Collections.reverse(currentList);
			mChatInfoList.addAll(0, currentList);
			if (mChatInfoList != null && mChatInfoList.size() > 0) {
				RecvUserDBHelper recvUserDB = new RecvUserDBHelper(mActivity);
				// Cached profiles are applied at once. When none is cached, isQueryAll routes the
				// id-32 reply to setChatInfoList, which updates the whole list.
				RecvUser recvUser = recvUserDB.queryByUserId(userid, true);
				if (recvUser != null) {
					for (int i = 0; i < mChatInfoList.size(); i++) {
						if (mChatInfoList.get(i).getType() == 1) {
							setUserData(mChatInfoList.get(i), recvUser);
						}
					}
				} else {
					isQueryAll = true;
					PelmeTorApi.getUserInfoByUserid(userid);
				}
			}
			// 每次刷新，滚轮定位
			mChatList.setTranscriptMode(XListView.TRANSCRIPT_MODE_DISABLED);
			mAdapter.setData(mChatInfoList);
			mChatList.post(new RefreshScrollRunnable(this));
		}
		onLoadFinish();
	}

	@Override
	public void onPre() {

	}

	private void sendTextMsg() {
		String msgContent = mMsgSendText.getText().toString();
		// Text that is only whitespace is rejected with a toast; any other text is sent untrimmed.
		// It is shown locally first, then sent, then the box is cleared.
		if (StringUtils.isEmpty(msgContent.trim())) {
			ToastUtils.show(mActivity, getString(R.string.msg_send_empty_text));
		} else {
			// 刷新聊天信息
			refreshUI(0, null, msgContent, 1);
			// 发送消息，文字消息audiotime为0
			PelmeTorApi.sendMsg(1, userid, msgContent, 0, 33);
			mMsgSendText.setText("");
		}
	}

	final void sendAudioMsg(float recordTime) {
		// The path must match the one the recorder wrote for audioName. If base64 encoding yields
		// an empty string, nothing is shown or sent.
		String audioPath = PelmeTorFileUtil.getVoiceFile().getAbsolutePath() + File.separator + audioName + ".amr";
		// 将文件转化为base64的字符串
		String content = PelmeTorFileUtil.encodeFileByBase64(audioPath);
		if (!StringUtils.isEmpty(content)) {
			// The recording length is rounded to whole seconds, for example 3.4 gives 3 and 3.5
			// gives 4.
			int audiotime = Math.round(recordTime);
			// 刷新聊天信息 base64加密的数据
			refreshUI(audiotime, audioPath, content, 2);
			// 将音频文件转化为base64字符串传输过去，音频的长度
			PelmeTorApi.sendMsg(2, userid, content, audiotime, 33);
		}
	}

	/**
	 * 刷新聊天界面
	 * 
	 * @param audioTime
	 *            语音时长
	 * @param path
	 *            本地文件路径
	 * @param content
	 *            消息内容
	 * @param contentType
	 *            消息类型
	 */
	private void refreshUI(int audioTime, String path, String content, int contentType) {
		UserInfoDBHelper userDB = new UserInfoDBHelper(mActivity);
		// The first row of query(1) is the sender. When there is none, a login starts and the
		// message is not added to the list or the database.
		List<AccountModel> loginList = userDB.query(1);
		if (loginList.size() > 0) {
			AccountModel user = loginList.get(0);
			// 构造本地发送的消息
			chatInfo = getChatInfo(user, content, 0, userid, contentType);
			// Reset so that sendFail can mark this new message if no id-33 success arrives.
			mIsSendSuccess = false;
			if (!StringUtils.isEmpty(path)) {
				// The file is written back from base64 only if it is missing; voice and image
				// files normally already exist at this path.
				if (!PelmeTorFileUtil.isFileExist(path)) {
					PelmeTorFileUtil.decodeFileByBase64(content, path);
				}
				chatInfo.setPath(path);
				// Image and text messages pass 0, so their audiotime is left unset.
				if (audioTime > 0) {
					chatInfo.setAudiotime(audioTime);
				}
			}
			// 将chatInfo放入设配器中
			Log.i(TAG, mChatInfoList.toString());
			mChatInfoList.add(chatInfo);
			mAdapter.setData(mChatInfoList);
			mChatList.setSelection(mChatList.getLastVisiblePosition());
			// 将消息放入的本地数据库中
			MsgListDBHelper dbHelper = new MsgListDBHelper(mActivity);
			dbHelper.insertMsg(chatInfo);
			// 7秒后发送检查发送状态的消息
			Message message = Message.obtain();
			// Message 555 goes to ChatHandler after 7000 ms.
			message.what = 555;
			mHandler.sendMessageDelayed(message, 7000);
		} else {
			mLognUtil = new PelmetorLoginUtil(mActivity);
			mLognUtil.Login();
		}

	}

	/**
	 * 实例化聊天消息
	 * 
	 * @param user
	 *            当前用户
	 * @param msgContent
	 *            消息内容
	 * @param chatType
	 * @param recvUserId
	 * @param contentType
	 *            消息类型
	 * @return {@link ChatInfo}
	 */
	private ChatInfo getChatInfo(AccountModel user, String msgContent, int chatType, int recvUserId, int contentType) {
		// Messages built here use chatType 0, while received ones get type 1 in onAfter. fromuser
		// holds the partner id, and the timestamp is the local clock.
		ChatInfo info = new ChatInfo();
		UserGson sender = new UserGson();
		sender.setAvatar_100(user.getAvatar_100());
		sender.setName(user.getName());
		info.setUser(sender);

		info.setMsgcontent(msgContent);
		info.setLocalTimestamp(System.currentTimeMillis());
		info.setFromuser(recvUserId);
		info.setType(chatType);
		info.setContenttype(contentType);
		return info;

	}

	/**
	 * 滚动到最后一行
	 */
	private void scrollChatListToBottom() {
		// Posted to the list's queue so it runs after the current setData pass.
		mChatList.post(new ScrollToBottomRunnable(this));
	}

	/**
	 * 注册耳机插拔事件监听广播
	 */
	private void registerHeadsetPlugReceiver() {
		headsetPlugReceiver = new HeadsetPlugReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// Listens for the platform's headset plug broadcast on the application context.
		intentFilter.addAction("android.intent.action.HEADSET_PLUG");
		this.getActivity().getApplication().registerReceiver(headsetPlugReceiver, intentFilter);
	}

	public void resend(ChatInfo chatInfo) {
		// Making the message current lets the id-33 reply and sendFail act on it. An empty content
		// is rebuilt from the local file when that file still exists.
		this.chatInfo = chatInfo;
		if (StringUtils.isEmpty(chatInfo.getMsgcontent())) {
			if (!StringUtils.isEmpty(chatInfo.getPath()) && PelmeTorFileUtil.isFileExist(chatInfo.getPath())) {
				chatInfo.setMsgcontent(PelmeTorFileUtil.encodeFileByBase64(chatInfo.getPath()));
			}
		}
		if (mController == null) {
			mController = new ChatMsgController(null, this);
		}
		PelmeTorApi.sendMsg(chatInfo.getContenttype(), userid, chatInfo.getMsgcontent(), chatInfo.getAudiotime(), 33);
	}

	/** 调用相册成功回调事件 */
	public void sendImageMsg(String path) {
		// The compressed copy is encoded, not the original file, and is shown before it is sent as
		// type 3.
		String imgPath = compressImage(path);
		String content = PelmeTorFileUtil.encodeFileByBase64(imgPath);

		refreshUI(0, imgPath, content, 3);
		// 将图片文件转化为base64字符串传输过去
		PelmeTorApi.sendMsg(3, userid, content, 0, 33);
	}

	/**
	 * 压缩图片并保存，返回保存后的路径
	 * 
	 * @param path
	 *            相册中图片的路径
	 */
	private String compressImage(String path) {
		// The image is resized with the limit 600, its orientation is corrected using the original
		// path, and it is saved under a random UUID name with no extension.
		Bitmap b = PelmeTorImageUtil.getAutoOrientation(
				PelmeTorImageUtil.getResizedImage(path, null, null, 600, false, 0).getmBitmap(), path, null);
		String imgPath = PelmeTorFileUtil.getImgMsgFile().getAbsolutePath() + File.separator + UUID.randomUUID().toString();
		PelmeTorImageUtil.saveFile(imgPath, b);
		return imgPath;
	}

	/** 展示语音输入框 */
	private void showSendVoiceMsgView() {

		// In voice mode the toggle shows the text icon, which leads back to typing.
		mTextVoiceChoice.setImageResource(R.drawable.ic_chat_type_text_selector);
		mSendVoiceMsgBtn.setVisibility(View.VISIBLE);
		mMsgSendText.setVisibility(View.GONE);
		// 隐藏键盘
		mImm.hideSoftInputFromWindow(mMsgSendText.getWindowToken(), 0);
	}

	/** 展示文本框输入框 */
	private void showSendMsgTextView() {
		// In text mode the toggle shows the voice icon.
		mTextVoiceChoice.setImageResource(R.drawable.ic_chat_type_voice_selector);
		mSendVoiceMsgBtn.setVisibility(View.GONE);
		mMsgSendText.setVisibility(View.VISIBLE);
	}

	@Override
	public void onException() {
		// Both network failure callbacks go to sendFail.
		sendFail();
	}

	@Override
	public void onDisConnect() {
		sendFail();
	}

	/**
	 * Marks only the most recent outgoing message (chatInfo) as failed, and does nothing once its
	 * send has succeeded. The row is updated both in the list and in the local database.
	 */
	final void sendFail() {
		if (!mIsSendSuccess) {
			if (chatInfo != null) {
				chatInfo.setSendFail(true);
				mAdapter.setData(mChatInfoList);
				MsgListDBHelper dbHelper = new MsgListDBHelper(mActivity);
				dbHelper.update(chatInfo);
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onAfter(String response, int methodId) {
		// Missing fields default to -1 and ""; the id-25 branch does not check code.
		int code = JSONUtils.getInt(response, "code", -1);
		String errmsg = JSONUtils.getString(response, "errmsg", "");
		if (methodId == 25) {
			isQueryAll = false;
			chat = PelmeTorGsonUtil.getModelFromGson(response, ChatInfo.class);
			chat.setType(1);
			// Voice content is decoded to a new random .amr file, images to a random .png file,
			// and type 4 reads its action data.
			if (chat.getContenttype() == 2) {
				String msgVoicePath = PelmeTorFileUtil.getVoiceFile().getAbsolutePath() + File.separator + UUID.randomUUID().toString() + ".amr";
				// 将base64encode文件转换成amr文件
				if (!PelmeTorFileUtil.isFileExist(msgVoicePath)) {
					PelmeTorFileUtil.decodeFileByBase64(chat.getMsgcontent(), msgVoicePath);
				}
				chat.setPath(msgVoicePath);
			} else if (chat.getContenttype() == 3) {
				String msgImgPath = PelmeTorFileUtil.getImgMsgFile().getAbsolutePath() + File.separator + UUID.randomUUID().toString() + ".png";
				if (!PelmeTorFileUtil.isFileExist(msgImgPath)) {
					PelmeTorFileUtil.decodeFileByBase64(chat.getMsgcontent(), msgImgPath);
				}
				chat.setPath(msgImgPath);
			} else if (chat.getContenttype() == 4) {
				JSONObject data = JSONUtils.getJSONObject(response, "data", null);
				if (data != null) {
					// Action 1 stores question_id, 2 stores the target userid and roleid, and 3
					// stores a jump url; any other value keeps only the action.
					int action = JSONUtils.getInt(data, "action", 0);
					chat.setAction(action);
					switch (action) {
					case 1:
						int questionId = JSONUtils.getInt(data, "question_id", 0);
						chat.setQuestion_id(questionId);
						break;
					case 2:
						int targetUserId = JSONUtils.getInt(data, "userid", 0);
						chat.setTarget_user_id(targetUserId);
						int roleid = JSONUtils.getInt(data, "roleid", 0);
						chat.setTarget_role_id(roleid);
						break;
					case 3:
						String url = JSONUtils.getString(data, "url", "");
						chat.setJumpUrl(url);
						break;
					default:
						break;
					}
				}
			}
			// The sender's profile is looked up in the local cache by the message's fromuser id.
			int fromUserId = chat.getFromuser();
			RecvUserDBHelper db = new RecvUserDBHelper(mActivity);
			RecvUser recvUser = db.queryByUserId(fromUserId, true);
			// If the sender's profile is not cached, the message is stored and listed now, and shown
			// with the rest of the list when the id-32 reply brings the profile.
			if (recvUser == null) {
				isQueryAll = true;
				new MsgListDBHelper(mActivity).insertMsg(chat);
				mChatInfoList.add(chat);
				PelmeTorApi.getUserInfoByUserid(fromUserId);
			} else {
				setChatData(recvUser);
			}
		} else if (methodId == 32) {
			// Only code 0 is used: the profile is cached so later lookups hit, and the title is
			// replaced. Any other code shows errmsg.
			if (code == 0) {
				JSONObject data = JSONUtils.getJSONObject(response, "data", null);
				RecvUser recvUser = PelmeTorGsonUtil.getModelFromGson(data.toString(), RecvUser.class);
				RecvUserDBHelper db = new RecvUserDBHelper(mActivity);
				db.insertorUpdate(recvUser.getUserid(), recvUser.getRoleid(), recvUser.getName(), recvUser.getAvatar_100());
				mActionBar.setTitle(recvUser.getName());
				// isQueryAll is set when the profile for the history, a pull-to-refresh page or a
				// received message was missing. The reply is then applied to the whole list, else
				// only to a message still held in chat.
				if (isQueryAll) {
					setChatInfoList(recvUser);
				} else {
					setChatData(recvUser);
				}
			} else {
				ToastUtils.show(mActivity, errmsg);
			}
		} else if (methodId == 33) {
			if (code == 0) {
				// Once this flag is set, later sendFail calls do nothing until refreshUI clears
				// it. A non-zero code leaves the message unchanged.
				mIsSendSuccess = true;
				if (chatInfo != null) {
					chatInfo.setSendFail(false);
					mAdapter.setData(mChatInfoList);
					MsgListDBHelper dbHelper = new MsgListDBHelper(mActivity);
					dbHelper.update(chatInfo);
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the analytics event that onResume began; a pending login's queued messages are also
		// removed.
		MobclickAgent.onEventEnd(mActivity, "OpenChat");
		if(null!=mLognUtil){
			mLognUtil.removeMsgInMsgQueue();	
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Press starts recording, release or cancel stops it, and a vertical drag can cancel it.
		// Returning false lets the button's normal touch handling run as well.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			mSendVoiceMsgBtn.setBackgroundResource(R.drawable.pic_btn_hold_talk_pressed);
			mSendVoiceMsgBtn.setText(getString(R.string.msg_rlease_text));
			/* 记录起始坐标 */
			start_y = event.getY();
			// A new name for each press keeps earlier clips from being overwritten.
			audioName = UUID.randomUUID().toString();
			/* 开始录音 */
			PelmeTorMediaUtil.getInstance(true).record(audioName, mCallback, mActivity);

			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			
			mSendVoiceMsgBtn.setBackgroundResource(R.drawable.pic_btn_hold_talk);
			mSendVoiceMsgBtn.setText(getString(R.string.msg_start_text));
			/* 记录结束坐标 */
			float end_y = 0;
			/* 停止录音 */

			PelmeTorMediaUtil.getInstance(true).stopRecord(end_y, mCallback);

			break;
		case MotionEvent.ACTION_MOVE:
			/* 记录当前坐标 */
			float current_y = event.getY();
			/*
			 * 取纵向偏移的绝对值进行比较，判断是否取消发送
			 */
			if (Math.abs(current_y - start_y) > 300.0F) {
				isCancel = true;
				mSendVoiceMsgBtn.setText(getString(R.string.msg_release_cancel_text));
				PelmeTorMediaUtil.getInstance(true).setIsCancel(isCancel);
				PelmeTorUiUtil.getInstance().showCancelSendDialog();
			}

			break;
		default:
			break;
		}
		return false;
	}
}
