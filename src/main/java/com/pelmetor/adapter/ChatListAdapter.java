/*
 * Draws a chat conversation. Each row is bound according to whether it was sent (type 0) or
 * received, and by content type. A time line is inserted when the gap since the previous row is
 * large enough. The avatar comes from the message's user, or from the signed-in account for sent
 * rows. Voice rows play their file when tapped, image rows decode their local file, and notice or
 * guide text opens its target through open(). A failed sent row shows a mark that hands the
 * message back to the fragment to resend.
 */
package com.pelmetor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmetor.base.ImageLoader;
import com.pelmetor.db.UserInfoDBHelper;
import com.pelmetor.manager.IntentManager;
import com.pelmetor.model.AccountModel;
import com.pelmetor.model.ChatInfo;
import com.pelmetor.pelmetor.R;
import com.pelmetor.pelmetor.common.WebViewActivity;
import com.pelmetor.pelmetor.communicate.ChatMsgViewFragment;
import com.pelmetor.pelmetor.gasstation.OneQuestionMoreAnswersDetailActivity;
import com.pelmetor.util.PelmeTorMediaUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The chat's rows: received ones on the left, sent ones on the right. Text, voice (tap to play),
 * image; notices (4) and guide messages (5) open their question, user or page; a failed sent
 * message shows a mark that resends it.
 */
public class ChatListAdapter extends BaseAdapter {
    /** A time line is shown when this much time (ms) passed since the row before. */
    private static final long TIME_GAP = 5 * 60 * 1000;

    private final Activity mActivity;
    private final ChatMsgViewFragment mFragment;
    private final LayoutInflater mInflater;
    private List<ChatInfo> mList = new ArrayList<ChatInfo>();
    private String mMyAvatar;

    public ChatListAdapter(Context context, ChatMsgViewFragment fragment) {
        // The context is cast to Activity because open() starts activities from it; passing a
        // non-Activity context would throw here.
        mActivity = (Activity) context;
        mFragment = fragment;
        mInflater = LayoutInflater.from(context);
        // The first account with type 1 supplies this user's own avatar; if there is none,
        // mMyAvatar stays null and ajaxImage loads nothing.
        List<AccountModel> accounts = new UserInfoDBHelper(context).query(1);
        if (!accounts.isEmpty()) {
            mMyAvatar = accounts.get(0).getAvatar_100();
        }
    }

    public void setData(List<ChatInfo> list) {
        // The list is copied, so changes the caller makes later only show after the next setData.
        mList = new ArrayList<ChatInfo>(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public ChatInfo getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep the send and receive layouts in separate recycling pools. Without
        // this, a received row's view could be reused for a sent message with the wrong layout and
        // holder.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getType() == 0 ? 1 : 0;
    }

    private static long timeOf(ChatInfo info) {
        // Sent messages carry a local time in milliseconds; received ones carry a server timestamp
        // in seconds, which is multiplied by 1000, so 12.5 becomes 12500 ms.
        return info.getType() == 0 ? info.getLocalTimestamp() : (long) (info.getTimestamp() * 1000);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ChatInfo info = getItem(position);
        boolean sent = info.getType() == 0;
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(sent ? R.layout.chat_item_send : R.layout.chat_item_recv, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        long time = timeOf(info);
        // The first row always gets a time line; any other row gets one only when it is more than
        // TIME_GAP after the row before it. A gap of 300000 ms exactly shows no line.
        boolean showTime = position == 0 || time - timeOf(getItem(position - 1)) > TIME_GAP;
        // A time of 0 or less is treated as unset and hides the line even when the gap test
        // passes.
        holder.time.setVisibility(showTime && time > 0 ? View.VISIBLE : View.GONE);
        holder.time.setText(new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(time)));

        // The default avatar is set first so a reused row never shows another sender's picture
        // while loading, or when there is no URL.
        holder.avatar.setImageResource(R.drawable.ic_chat_avatar_default);
        String avatar = info.getUser() != null ? info.getUser().getAvatar_100() : null;
        ImageLoader.ajaxImage(sent && avatar == null ? mMyAvatar : avatar, holder.avatar, null);

        // All three content views are hidden before the switch, because a reused row may still
        // show the previous message's type.
        holder.text.setVisibility(View.GONE);
        holder.voice.setVisibility(View.GONE);
        holder.image.setVisibility(View.GONE);
        switch (info.getContenttype()) {
        case 2:
            holder.voice.setVisibility(View.VISIBLE);
            holder.voiceTime.setText(info.getAudiotime() + "\"");
            holder.voice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PelmeTorMediaUtil.getInstance(false).play(info.getPath());
                }
            });
            break;
        case 3:
            holder.image.setVisibility(View.VISIBLE);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // A sample size of 4 decodes a quarter of the width and height, 1/16 of the pixels,
            // which keeps chat images small in memory.
            opts.inSampleSize = 4;
            holder.image.setImageBitmap(info.getPath() == null ? null : BitmapFactory.decodeFile(info.getPath(), opts));
            break;
        default:
            holder.text.setVisibility(View.VISIBLE);
            holder.text.setText(info.getMsgcontent());
            boolean opens = info.getContenttype() == 4 || info.getContenttype() == 5;
            holder.text.setOnClickListener(opens ? new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    open(info);
                }
            } : null);
            // Passing null to setOnClickListener does not clear clickability, so this resets it
            // for a reused row that previously opened something.
            holder.text.setClickable(opens);
            break;
        }

        holder.fail.setVisibility(sent && info.isSendFail() ? View.VISIBLE : View.GONE);
        // The listener is set on every row, but the mark is visible only on failed sent rows, so
        // only those rows can trigger a resend.
        holder.fail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFragment.resend(info);
            }
        });
        return convertView;
    }

    /** Opens what a notice or guide message points to: a question, a user or a page. */
    private void open(ChatInfo info) {
        // Guide messages (5) always open their URL, whatever their action; for notices, action 3
        // opens a page, 1 opens a question, 2 opens a user, and any other action does nothing.
        if (info.getContenttype() == 5 || info.getAction() == 3) {
            Bundle b = new Bundle();
            b.putString("url", info.getJumpUrl());
            IntentManager.goToWebViewActivity(mActivity, WebViewActivity.class, b);
        } else if (info.getAction() == 1) {
            Intent intent = new Intent(mActivity, OneQuestionMoreAnswersDetailActivity.class);
            intent.putExtra("question_id", (long) info.getQuestion_id());
            // Position 0 opens the question detail on the question page rather than on an answer.
            intent.putExtra("position", 0);
            mActivity.startActivity(intent);
        } else if (info.getAction() == 2) {
            Bundle b = new Bundle();
            b.putInt("userid", info.getTarget_user_id());
            b.putInt("roleid", info.getTarget_role_id());
            // Role 2 opens the teacher profile; any other role opens the student profile.
            if (info.getTarget_role_id() == 2) {
                IntentManager.goToTeacherInfoView(mActivity, b);
            } else {
                IntentManager.goToStudentInfoView(mActivity, b);
            }
        }
    }

    private static class ViewHolder {
        final TextView time;
        final ImageView avatar;
        final TextView text;
        final View voice;
        final TextView voiceTime;
        final ImageView image;
        final View fail;

        ViewHolder(View v) {
            time = (TextView) v.findViewById(R.id.chat_item_time);
            avatar = (ImageView) v.findViewById(R.id.chat_item_avatar);
            text = (TextView) v.findViewById(R.id.chat_item_text);
            voice = v.findViewById(R.id.chat_item_voice);
            voiceTime = (TextView) v.findViewById(R.id.chat_item_voice_time);
            image = (ImageView) v.findViewById(R.id.chat_item_image);
            fail = v.findViewById(R.id.chat_item_fail);
        }
    }
}
