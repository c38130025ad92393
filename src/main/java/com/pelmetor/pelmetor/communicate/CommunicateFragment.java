/*
 * Rows come from the local message-list database through refresh, which ListTabFragment calls on
 * every resume. bindRow fills each row with the user's cached name and avatar, a summary and a
 * time. Users missing from that cache are fetched through the controller and stored when their
 * profile reply arrives, and then the rows are redrawn. Deleting, opening a chat and new-message
 * replies all end in another refresh or redraw.
 */
package com.pelmetor.pelmetor.communicate;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmetor.base.ImageLoader;
import com.pelmetor.db.MsgListDBHelper;
import com.pelmetor.db.RecvUserDBHelper;
import com.pelmetor.model.ChatInfo;
import com.pelmetor.model.RecvUser;
import com.pelmetor.pelmetor.DeleteMsgListItemWindow;
import com.pelmetor.pelmetor.R;
import com.pelmetor.util.PelmeTorGsonUtil;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import cn.trinea.android.common.util.JSONUtils;

/**
 * The conversations: the latest message with each user, newest first. A row opens the chat, a long
 * press offers to delete the conversation. New messages (25) refresh the list while it shows.
 */
public class CommunicateFragment extends ListTabFragment<ChatInfo> {

    public CommunicateFragment() {
        super(R.layout.fragment_communicate, R.id.communicate_list, R.id.communicate_empty, R.layout.communicate_list_item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                int userId = row(position).getFromuser();
                new DeleteMsgListItemWindow(mActivity, mList, CommunicateFragment.this, nameOf(userId), userId);
                // Returning true consumes the long press, so the row's normal click does not also
                // open the chat.
                return true;
            }
        });
        return view;
    }

    @Override
    protected void onRowClick(ChatInfo info) {
        Intent intent = new Intent(mActivity, ChatMsgActivity.class);
        intent.putExtra(ChatMsgViewFragment.USER_ID, info.getFromuser());
        // nameOf never returns null, falling back to the bracketed user id, so the chat screen
        // always gets a title.
        intent.putExtra(ChatMsgViewFragment.USER_NAME, nameOf(info.getFromuser()));
        startActivity(intent);
    }

    /** Removes the conversation with this user and shows the list again. */
    public void deleteAndRefresh(int userid) {
        // The rows leave the database first, so the refresh that follows no longer reads them.
        new MsgListDBHelper(mActivity).deleteMsg(userid);
        refresh();
    }

    @Override
    protected void refresh() {
        List<ChatInfo> list = new MsgListDBHelper(mActivity).queryMessageList();
        setRows(list);
        // Users whose profile is not cached yet are asked for; reply 32 refreshes their rows.
        for (ChatInfo info : list) {
            // This is checked on every refresh, so a user whose profile request failed is asked
            // for again on the next resume or new message.
            if (user(info.getFromuser()) == null) {
                mController.getUserInfo(info.getFromuser());
            }
        }
    }

    @Override
    public void onAfter(String json, int tag) {
        if (tag == 25) {
            refresh();
        } else if (tag == 32 && JSONUtils.getInt(json, "code", -1) == 0) {
            JSONObject data = JSONUtils.getJSONObject(json, "data", null);
            RecvUser user = data == null ? null : PelmeTorGsonUtil.getModelFromGson(data.toString(), RecvUser.class);
            if (user != null) {
                new RecvUserDBHelper(mActivity).insertorUpdate(user.getUserid(), user.getRoleid(), user.getName(),
                        user.getAvatar_100());
                // This redraws the visible rows without reloading the list, so bindRow reads the
                // newly stored name and avatar.
                mList.invalidateViews();
            }
        }
    }

    private RecvUser user(int userId) {
        return new RecvUserDBHelper(mActivity).queryByUserId(userId, true);
    }

    private String nameOf(int userId) {
        RecvUser user = user(userId);
        // For example, user 57 with no cached profile, or with a null name, is shown as 【57】.
        return user != null && user.getName() != null ? user.getName() : "【" + userId + "】";
    }

    @Override
    protected void bindRow(View row, ChatInfo info) {
        RecvUser user = user(info.getFromuser());
        ImageView avatar = (ImageView) row.findViewById(R.id.communicate_item_avatar);
        // Rows are recycled, so the default picture is set first; otherwise a reused row would
        // keep another user's avatar even when this user has no cached profile.
        avatar.setImageResource(R.drawable.ic_chat_avatar_default);
        if (user != null) {
            ImageLoader.ajaxImage(user.getAvatar_100(), avatar, null);
        }
        ((TextView) row.findViewById(R.id.communicate_item_name)).setText(nameOf(info.getFromuser()));
        ((TextView) row.findViewById(R.id.communicate_item_content)).setText(summary(info));
        // Type 0 rows carry a local time already in milliseconds; other rows carry server seconds,
        // so 1.5 becomes 1500 milliseconds before it is formatted.
        long time = info.getType() == 0 ? info.getLocalTimestamp() : (long) (info.getTimestamp() * 1000);
        ((TextView) row.findViewById(R.id.communicate_item_time))
                .setText(new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(time)));
    }

    private String summary(ChatInfo info) {
        // Content type 2 shows the voice label and 3 the image label; any other type shows the
        // message text itself.
        switch (info.getContenttype()) {
        case 2:
            return getString(R.string.chat_summary_voice);
        case 3:
            return getString(R.string.chat_summary_image);
        default:
            return info.getMsgcontent();
        }
    }
}
