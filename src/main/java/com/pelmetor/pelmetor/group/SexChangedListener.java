/*
 * Turns a segment change into a contact-info update for the signed-in user's role and id, and
 * passes the fragment into the API call.
 */
package com.pelmetor.pelmetor.group;

import com.pelmetor.base.PelmeTorApi;
import com.pelmetor.base.view.SegmentedControl;
import com.pelmetor.util.PelmeTorSpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves the sex picked on the student centre (segment 0 male = 1, 1 female = 2); reply 52.
 */
class SexChangedListener implements SegmentedControl.OnSegmentChangedListener {
    private final StudentCenterFragment mFragment;

    SexChangedListener(StudentCenterFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onSegmentChanged(int index) {
        JSONObject updateDic = new JSONObject();
        JSONObject body = new JSONObject();
        try {
            // For segment 1 the body becomes {"update_dic":{"sex":2}}.
            updateDic.put("sex", index + 1);
            body.put("update_dic", updateDic);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Role and user id are read from the shared preferences at click time, so the account
        // signed in at that moment is the one updated.
        PelmeTorApi.updateContactInfo(mFragment, PelmeTorSpUtil.getInstance().getUserRoleId(),
                PelmeTorSpUtil.getInstance().getUserId(), body, 52);
    }
}
