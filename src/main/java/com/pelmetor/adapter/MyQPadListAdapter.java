/*
 * Uses the question bank rows unchanged but opens the detail with isQpad true.
 */
package com.pelmetor.adapter;

import android.content.Context;

/**
 * Rows of the Q-pad; a row opens the detail as the pad owner's question.
 */
public class MyQPadListAdapter extends AnswerListAdapter {

    public MyQPadListAdapter(Context context) {
        super(context);
    }

    @Override
    protected boolean isQpad() {
        return true;
    }
}
