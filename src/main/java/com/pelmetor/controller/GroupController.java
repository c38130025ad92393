/*
 * Adds one request, removeContact, to what BaseController already gives the profile screens.
 */
package com.pelmetor.controller;

import com.pelmetor.base.BaseController;
import com.pelmetor.base.Model;
import com.pelmetor.manager.INetWorkListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests of the profile screens; while it lives, its listener also gets the replies of
 * requests sent without one (the teacher base info, 73).
 */
public class GroupController extends BaseController {

    public GroupController(Model model, INetWorkListener netWorkListener) {
        super(model, netWorkListener, GroupController.class.getSimpleName());
    }

    /** Stops following the user; reply 49. */
    public void removeContact(int userId, int roleId) {
        // Both the target user id and role id go in the body; a JSONException is rethrown
        // unchecked.
        JSONObject params = new JSONObject();
        try {
            params.put("target_user_id", userId);
            params.put("target_role_id", roleId);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        send(49, "removeContact", params);
    }
}
