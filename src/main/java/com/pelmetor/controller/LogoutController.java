/*
 * Unlike the other controllers, logout does not go through send: it passes the session and this
 * controller's listener straight to PelmeTorApi.logout.
 */
package com.pelmetor.controller;

import com.pelmetor.base.BaseController;
import com.pelmetor.base.Model;
import com.pelmetor.base.PelmeTorApi;
import com.pelmetor.manager.INetWorkListener;

/**
 * Signs the user out; reply 51.
 */
public class LogoutController extends BaseController {

    public LogoutController(Model model, INetWorkListener netWorkListener) {
        super(model, netWorkListener, LogoutController.class.getSimpleName());
    }

    public void logout(String session) {
        PelmeTorApi.logout(mListener, session);
    }
}
