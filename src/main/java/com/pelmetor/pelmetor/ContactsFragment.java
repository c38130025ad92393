package com.pelmetor.pelmetor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetor.base.ImageLoader;
import com.pelmetor.base.view.BaseFragment;
import com.pelmetor.controller.ChatMsgController;
import com.pelmetor.db.ContactListDBHelper;
import com.pelmetor.db.UserInfoDBHelper;
import com.pelmetor.manager.INetWorkListener;
import com.pelmetor.manager.IntentManager;
import com.pelmetor.model.ContactInfoGson;
import com.pelmetor.util.PelmeTorGsonUtil;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.trinea.android.common.util.JSONUtils;

/**
 * The contacts tab: the user's summary with the number of contacts, then the contacts kept in
 * ContactListDBHelper, renewed from the server's list (81). A contact opens their profile.
 */
public class ContactsFragment extends BaseFragment implements INetWorkListener {
    private FrameLayout mUserRow;
    private final ContactAdapter mAdapter = new ContactAdapter();
    private ChatMsgController mController;

    @Override
    protected void goBack() {
        mActivity.finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts, container, false);
        mUserRow = (FrameLayout) view.findViewById(R.id.contacts_user_row);
        ListView list = (ListView) view.findViewById(R.id.contacts_list);
        list.setEmptyView(view.findViewById(R.id.contacts_empty));
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ContactInfoGson contact = mAdapter.getItem(position);
                Bundle b = new Bundle();
                b.putInt("userid", contact.getUserid());
                b.putInt("roleid", contact.getRoleid());
                if (contact.getRoleid() == 2) {
                    IntentManager.goToTeacherInfoView(mActivity, b);
                } else {
                    IntentManager.goToStudentInfoView(mActivity, b);
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        show();
        mController = new ChatMsgController(null, this);
        mController.getContactList();
    }

    @Override
    public void onPause() {
        super.onPause();
        mController.removeMsgInQueue();
    }

    private void show() {
        List<ContactInfoGson> contacts = new ContactListDBHelper(mActivity).queryContactList();
        ContactInfoGson me = new UserInfoDBHelper(mActivity).queryWithCurrentUser();
        mUserRow.removeAllViews();
        mUserRow.addView(new ContactInfoRowView(mActivity, me, contacts.size()));
        mAdapter.setData(contacts);
    }

    @Override
    public void onAfter(String json, int tag) {
        if (tag != 81 || JSONUtils.getInt(json, "code", -1) != 0) {
            return;
        }
        JSONArray data = JSONUtils.getJSONArray(json, "data", null);
        ContactInfoGson[] contacts = data == null ? null
                : PelmeTorGsonUtil.getModelFromGson(data.toString(), ContactInfoGson[].class);
        if (contacts != null) {
            new ContactListDBHelper(mActivity).clearnContact();
            new ContactListDBHelper(mActivity).insertContact(new ArrayList<ContactInfoGson>(Arrays.asList(contacts)));
            show();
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

    private class ContactAdapter extends BaseAdapter {
        private List<ContactInfoGson> mData = new ArrayList<ContactInfoGson>();

        void setData(List<ContactInfoGson> data) {
            mData = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public ContactInfoGson getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.contacts_list_item, parent, false);
            }
            ContactInfoGson contact = getItem(position);
            ImageView avatar = (ImageView) convertView.findViewById(R.id.contacts_item_avatar);
            avatar.setImageResource(R.drawable.ic_chat_avatar_default);
            ImageLoader.ajaxImage(contact.getAvatar_100(), avatar, null);
            String name = contact.getName() == null ? "" : contact.getName();
            ((TextView) convertView.findViewById(R.id.contacts_item_name)).setText(name + "【" + contact.getUserid() + "】");
            ((TextView) convertView.findViewById(R.id.contacts_item_role)).setText(
                    contact.getRoleid() == 2 ? R.string.chat_role_teacher : R.string.chat_role_student);
            return convertView;
        }
    }
}
