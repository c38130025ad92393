package com.pelmetor.pelmetor.communicate;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetor.base.ImageLoader;
import com.pelmetor.base.view.BaseFragment;
import com.pelmetor.controller.ChatMsgController;
import com.pelmetor.db.MsgListDBHelper;
import com.pelmetor.db.RecvUserDBHelper;
import com.pelmetor.manager.INetWorkListener;
import com.pelmetor.model.ChatInfo;
import com.pelmetor.model.RecvUser;
import com.pelmetor.pelmetor.DeleteMsgListItemWindow;
import com.pelmetor.pelmetor.R;
import com.pelmetor.util.PelmeTorGsonUtil;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import cn.trinea.android.common.util.JSONUtils;

/**
 * The conversations: the latest message with each user, newest first. A row opens the chat, a long
 * press offers to delete the conversation. New messages (25) refresh the list while it shows.
 */
public class CommunicateFragment extends BaseFragment implements INetWorkListener {
    private ListView mList;
    private final ConversationAdapter mAdapter = new ConversationAdapter();
    private ChatMsgController mController;

    @Override
    protected void goBack() {
        mActivity.finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_communicate, container, false);
        mList = (ListView) view.findViewById(R.id.communicate_list);
        mList.setEmptyView(view.findViewById(R.id.communicate_empty));
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ChatInfo info = mAdapter.getItem(position);
                Intent intent = new Intent(mActivity, ChatMsgActivity.class);
                intent.putExtra(ChatMsgViewFragment.USER_ID, info.getFromuser());
                intent.putExtra(ChatMsgViewFragment.USER_NAME, mAdapter.nameOf(info.getFromuser()));
                startActivity(intent);
            }
        });
        mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                int userId = mAdapter.getItem(position).getFromuser();
                new DeleteMsgListItemWindow(mActivity, mList, CommunicateFragment.this, mAdapter.nameOf(userId), userId);
                return true;
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mController = new ChatMsgController(null, this);
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        mController.removeMsgInQueue();
    }

    /** Removes the conversation with this user and shows the list again. */
    public void deleteAndRefresh(int userid) {
        new MsgListDBHelper(mActivity).deleteMsg(userid);
        refresh();
    }

    private void refresh() {
        List<ChatInfo> list = new MsgListDBHelper(mActivity).queryMessageList();
        mAdapter.setData(list);
        // Users whose profile is not cached yet are asked for; reply 32 refreshes their rows.
        for (ChatInfo info : list) {
            if (mAdapter.user(info.getFromuser()) == null) {
                mController.getUserInfo(info.getFromuser());
            }
        }
    }

    @Override
    public void onPre() {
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
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onException() {
    }

    @Override
    public void onDisConnect() {
    }

    private class ConversationAdapter extends BaseAdapter {
        private List<ChatInfo> mData = new ArrayList<ChatInfo>();

        void setData(List<ChatInfo> data) {
            mData = data;
            notifyDataSetChanged();
        }

        RecvUser user(int userId) {
            return new RecvUserDBHelper(mActivity).queryByUserId(userId, true);
        }

        String nameOf(int userId) {
            RecvUser user = user(userId);
            return user != null && user.getName() != null ? user.getName() : "【" + userId + "】";
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public ChatInfo getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.communicate_list_item, parent, false);
            }
            ChatInfo info = getItem(position);
            RecvUser user = user(info.getFromuser());
            ImageView avatar = (ImageView) convertView.findViewById(R.id.communicate_item_avatar);
            avatar.setImageResource(R.drawable.ic_chat_avatar_default);
            if (user != null) {
                ImageLoader.ajaxImage(user.getAvatar_100(), avatar, null);
            }
            ((TextView) convertView.findViewById(R.id.communicate_item_name)).setText(nameOf(info.getFromuser()));
            ((TextView) convertView.findViewById(R.id.communicate_item_content)).setText(summary(info));
            long time = info.getType() == 0 ? info.getLocalTimestamp() : (long) (info.getTimestamp() * 1000);
            ((TextView) convertView.findViewById(R.id.communicate_item_time))
                    .setText(new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(time)));
            return convertView;
        }

        private String summary(ChatInfo info) {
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
}
