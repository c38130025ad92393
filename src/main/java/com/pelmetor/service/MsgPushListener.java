/*
 * Handles pushes tagged 25. The message is read into a ChatInfo and skipped when the sender's chat
 * is open. Voice and image messages get a local file, and content type 4 gets its link fields. The
 * message is then stored with MsgListDBHelper and shown as a notification when the settings allow
 * it. Each sender keeps one notification, which each newer message replaces, and tapping it opens
 * that chat.
 */
package com.pelmetor.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Vibrator;

import com.pelmetor.controller.ChatMsgController;
import com.pelmetor.db.MsgListDBHelper;
import com.pelmetor.db.RecvUserDBHelper;
import com.pelmetor.manager.INetWorkListener;
import com.pelmetor.model.ChatInfo;
import com.pelmetor.model.RecvUser;
import com.pelmetor.pelmetor.R;
import com.pelmetor.pelmetor.communicate.ChatMsgActivity;
import com.pelmetor.pelmetor.communicate.ChatMsgViewFragment;
import com.pelmetor.util.PelmeTorFileUtil;
import com.pelmetor.util.PelmeTorGsonUtil;
import com.pelmetor.util.PelmeTorSpUtil;

import org.json.JSONObject;

import java.io.File;
import java.util.UUID;

import cn.trinea.android.common.util.JSONUtils;

/**
 * Lives as long as the app (registered through a ChatMsgController by WService): a pushed message
 * (25) that no open chat shows is stored for the conversation list and, as the settings say, shown
 * as a notification that vibrates.
 */
public class MsgPushListener implements INetWorkListener {
    private static final String CHANNEL = "chat";
    private final Context mContext;

    public MsgPushListener(Context context) {
        // The application context, so this long-lived listener keeps no activity alive.
        mContext = context.getApplicationContext();
    }

    @Override
    public void onAfter(String json, int tag) {
        // Every other tag that reaches this listener is ignored.
        if (tag != 25) {
            return;
        }
        ChatInfo chat = PelmeTorGsonUtil.getModelFromGson(json, ChatInfo.class);
        // The result is null when the JSON does not fit ChatInfo; a message from the user whose
        // chat is open is neither stored nor notified here.
        if (chat == null || ChatMsgController.isChatOpenWith(chat.getFromuser())) {
            return;
        }
        chat.setType(1);
        if (chat.getContenttype() == 2 || chat.getContenttype() == 3) {
            // Content types 2 and 3 carry base64 data. It is written to a new file named by a
            // random UUID, .amr in the voice folder or .png in the image folder, and that path is
            // stored on the message.
            File dir = chat.getContenttype() == 2 ? PelmeTorFileUtil.getVoiceFile() : PelmeTorFileUtil.getImgMsgFile();
            String path = new File(dir, UUID.randomUUID() + (chat.getContenttype() == 2 ? ".amr" : ".png")).getAbsolutePath();
            PelmeTorFileUtil.decodeFileByBase64(chat.getMsgcontent(), path);
            chat.setPath(path);
        } else if (chat.getContenttype() == 4) {
            // Type 4 reads its extra fields from the top-level data object; missing numbers become
            // 0 and a missing url becomes null.
            JSONObject data = JSONUtils.getJSONObject(json, "data", null);
            if (data != null) {
                chat.setAction(JSONUtils.getInt(data, "action", 0));
                chat.setQuestion_id(JSONUtils.getInt(data, "question_id", 0));
                chat.setTarget_user_id(JSONUtils.getInt(data, "userid", 0));
                chat.setTarget_role_id(JSONUtils.getInt(data, "roleid", 0));
                chat.setJumpUrl(JSONUtils.getString(data, "url", null));
            }
        }
        // Stored before any notification, so the message is kept even with notifications turned
        // off.
        new MsgListDBHelper(mContext).insertMsg(chat);
        if (PelmeTorSpUtil.getInstance().getMsgNotifyFlag()) {
            notify(chat);
        }
    }

    private void notify(ChatInfo chat) {
        // A known sender's name becomes the title; otherwise the generic title is used.
        RecvUser user = new RecvUserDBHelper(mContext).queryByUserId(chat.getFromuser(), true);
        String title = user != null && user.getName() != null ? user.getName() : mContext.getString(R.string.chat_new_msg_title);
        String text;
        // Voice and image messages show a fixed summary instead of their base64 content.
        if (chat.getContenttype() == 2) {
            text = mContext.getString(R.string.chat_summary_voice);
        } else if (chat.getContenttype() == 3) {
            text = mContext.getString(R.string.chat_summary_image);
        } else {
            text = chat.getMsgcontent();
        }
        Intent intent = new Intent(mContext, ChatMsgActivity.class);
        intent.putExtra(ChatMsgViewFragment.USER_ID, chat.getFromuser());
        intent.putExtra(ChatMsgViewFragment.USER_NAME, user != null ? user.getName() : null);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Using the sender id as request code gives each sender its own pending intent;
        // FLAG_UPDATE_CURRENT refreshes its extras with the latest name.
        PendingIntent open = PendingIntent.getActivity(mContext, chat.getFromuser(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists keeps it, so this can run for every message.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, mContext.getString(R.string.chat_notify_channel),
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(mContext, CHANNEL);
        } else {
            builder = new Notification.Builder(mContext);
        }
        builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(title).setContentText(text)
                .setContentIntent(open).setAutoCancel(true);
        // Using the sender id as the notification id makes a newer message from the same sender
        // replace the older notification.
        nm.notify(chat.getFromuser(), builder.build());
        // Vibrates for 300 ms when the vibrate setting is on, separately from the notification
        // itself.
        if (PelmeTorSpUtil.getInstance().getMsgNotifyVibrate()) {
            ((Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);
        }
    }

    @Override
    public void onPre() {
    }

    @Override
    public void onException() {
    }

    @Override
    public void onDisConnect() {
    }
}
