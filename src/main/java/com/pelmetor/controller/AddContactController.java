package com.pelmetor.controller;

import com.pelmetor.base.BaseController;
import com.pelmetor.base.Model;
import com.pelmetor.manager.INetWorkListener;

/**
 * Passes its simple class name to BaseController as its tag.
 */
public class AddContactController extends BaseController {

    public AddContactController(Model model, INetWorkListener netWorkListener) {
        super(model, netWorkListener, AddContactController.class.getSimpleName());
    }
}
