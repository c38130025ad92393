/*
 * Adds nothing to BaseController; the constructor passes on the model, the listener and a fixed
 * name string.
 */
package com.pelmetor.controller;

import com.pelmetor.base.BaseController;
import com.pelmetor.base.Model;
import com.pelmetor.manager.INetWorkListener;

/**
 * The subject choice's controller.
 */
public class GradeSubjectController extends BaseController {

    public GradeSubjectController(Model model, INetWorkListener listener) {
        super(model, listener, "GradeSubjectController");
    }
}
