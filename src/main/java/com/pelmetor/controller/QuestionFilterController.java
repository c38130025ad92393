/*
 * Adds no requests or state of its own; the constructor only passes the model, the listener and a
 * fixed name string to BaseController.
 */
package com.pelmetor.controller;

import com.pelmetor.base.BaseController;
import com.pelmetor.base.Model;
import com.pelmetor.manager.INetWorkListener;

/**
 * Keeps its screen's listener registered for replies while the screen is shown.
 */
public class QuestionFilterController extends BaseController {

    public QuestionFilterController(Model model, INetWorkListener listener) {
        super(model, listener, "QuestionFilterController");
    }
}
