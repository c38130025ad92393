/*
 * Controller for the add-contact screen that forwards user lookups to PelmeTorApi with the
 * listener inherited from BaseController, and registers its simple class name with BaseController.
 */
package com.pelmetor.controller;

import com.pelmetor.base.BaseController;
import com.pelmetor.base.Model;
import com.pelmetor.base.PelmeTorApi;
import com.pelmetor.manager.INetWorkListener;

public class AddContactController extends BaseController {

    public AddContactController(Model model, INetWorkListener netWorkListener) {
        super(model, netWorkListener, AddContactController.class.getSimpleName());
    }

    /** Finds a user by id or phone number; reply 80. */
    public void getInfoWithUserId(String idOrPhone) {
        PelmeTorApi.findUser(mListener, idOrPhone);
    }
}
