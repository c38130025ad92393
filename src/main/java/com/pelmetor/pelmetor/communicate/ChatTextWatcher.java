/*
 * Reacts after every edit of the message field by measuring its length: any content, even a single
 * space, shows the send frame and hides the type-choice frame, and an empty field does the
 * reverse, so exactly one of the two is visible. The other two callbacks do nothing.
 */
package com.pelmetor.pelmetor.communicate;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Shows the send button while there is text, the photo button otherwise.
 */
class ChatTextWatcher implements TextWatcher {
    private final ChatMsgViewFragment mFragment;

    ChatTextWatcher(ChatMsgViewFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean hasText = s.length() > 0;
        // Each button sits in a frame with its label, so the frame is shown or hidden.
        ((View) mFragment.mSendMsgBtn.getParent()).setVisibility(hasText ? View.VISIBLE : View.GONE);
        ((View) mFragment.mTypeChoiceBtn.getParent()).setVisibility(hasText ? View.GONE : View.VISIBLE);
    }
}
