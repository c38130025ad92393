/*
 * Has no methods of its own; the constructor hands the model, the listener and a fixed name to
 * BaseController.
 */
package com.pelmetor.controller;

import com.pelmetor.base.BaseController;
import com.pelmetor.base.Model;
import com.pelmetor.manager.INetWorkListener;

/**
 * The sign-in screen's controller: keeps AuthFragment registered for the login reply.
 */
public class LoginController extends BaseController {

    public LoginController(Model model, INetWorkListener listener) {
        super(model, listener, "LoginController");
    }
}
