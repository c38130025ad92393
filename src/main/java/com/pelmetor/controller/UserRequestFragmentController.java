/*
 * Controller with no behavior of its own: it only passes the model, the network listener and its
 * simple class name to BaseController.
 */
package com.pelmetor.controller;

import com.pelmetor.base.BaseController;
import com.pelmetor.base.Model;
import com.pelmetor.manager.INetWorkListener;

public class UserRequestFragmentController extends BaseController {

    public UserRequestFragmentController(Model model, INetWorkListener netWorkListener) {
        super(model, netWorkListener, UserRequestFragmentController.class.getSimpleName());
    }
}
