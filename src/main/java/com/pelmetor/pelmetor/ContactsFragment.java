/*
 * Shows the user's own row above a list of saved contacts read from the local database. Each
 * resume asks the controller for the contact list. When the reply with tag 81 and code 0 arrives,
 * the stored list is replaced and refresh redraws both the user row and the list rows. Tapping a
 * row opens the teacher or the student profile, by role.
 */
package com.pelmetor.pelmetor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmetor.base.ImageLoader;
import com.pelmetor.db.ContactListDBHelper;
import com.pelmetor.db.UserInfoDBHelper;
import com.pelmetor.manager.IntentManager;
import com.pelmetor.model.ContactInfoGson;
import com.pelmetor.pelmetor.communicate.ListTabFragment;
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
public class ContactsFragment extends ListTabFragment<ContactInfoGson> {
    /**
     * Container for the user's summary row; refresh empties and refills it every time.
     */
    private FrameLayout mUserRow;

    public ContactsFragment() {
        // Passes the layout, list, empty-view and row-layout ids to ListTabFragment, which builds
        // the list from them.
        super(R.layout.fragment_contacts, R.id.contacts_list, R.id.contacts_empty, R.layout.contacts_list_item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Looked up after the base view is built; refresh needs this set before it runs.
        mUserRow = (FrameLayout) view.findViewById(R.id.contacts_user_row);
        return view;
    }

    @Override
    protected void onRowClick(ContactInfoGson contact) {
        Bundle b = new Bundle();
        b.putInt("userid", contact.getUserid());
        b.putInt("roleid", contact.getRoleid());
        // Role 2 opens the teacher profile; any other role, including 0, opens the student
        // profile.
        if (contact.getRoleid() == 2) {
            IntentManager.goToTeacherInfoView(mActivity, b);
        } else {
            IntentManager.goToStudentInfoView(mActivity, b);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is requested on every resume, so returning to the tab renews it.
        mController.getContactList();
    }

    @Override
    protected void refresh() {
        List<ContactInfoGson> contacts = new ContactListDBHelper(mActivity).queryContactList();
        ContactInfoGson me = new UserInfoDBHelper(mActivity).queryWithCurrentUser();
        mUserRow.removeAllViews();
        // The count shown is the number of saved contacts, e.g. 12 stored rows show 12.
        mUserRow.addView(new ContactInfoRowView(mActivity, me, contacts.size()));
        setRows(contacts);
    }

    @Override
    public void onAfter(String json, int tag) {
        // Replies for other tags are ignored, as is any code other than 0; a missing code is read
        // as -1.
        if (tag != 81 || JSONUtils.getInt(json, "code", -1) != 0) {
            return;
        }
        JSONArray data = JSONUtils.getJSONArray(json, "data", null);
        ContactInfoGson[] contacts = data == null ? null
                : PelmeTorGsonUtil.getModelFromGson(data.toString(), ContactInfoGson[].class);
        if (contacts != null) {
            // The table is cleared only once a parsed array exists, so a bad or missing data field
            // keeps the old contacts, while an empty array does clear them.
            new ContactListDBHelper(mActivity).clearnContact();
            new ContactListDBHelper(mActivity).insertContact(new ArrayList<ContactInfoGson>(Arrays.asList(contacts)));
            refresh();
        }
    }

    @Override
    protected void bindRow(View row, ContactInfoGson contact) {
        ImageView avatar = (ImageView) row.findViewById(R.id.contacts_item_avatar);
        avatar.setImageResource(R.drawable.ic_chat_avatar_default);
        // The default avatar is set first so that a reused row does not show the previous
        // contact's picture while the new one loads.
        ImageLoader.ajaxImage(contact.getAvatar_100(), avatar, null);
        // A missing name shows as just the id, e.g. a null name with id 7 gives 【7】.
        String name = contact.getName() == null ? "" : contact.getName();
        ((TextView) row.findViewById(R.id.contacts_item_name)).setText(name + "【" + contact.getUserid() + "】");
        ((TextView) row.findViewById(R.id.contacts_item_role)).setText(
                contact.getRoleid() == 2 ? R.string.chat_role_teacher : R.string.chat_role_student);
    }
}
