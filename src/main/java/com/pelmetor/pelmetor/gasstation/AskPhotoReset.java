/*
 * Undoes the ask screen's photo in order: the file is deleted and the path cleared, the launching
 * intent loses its photo extra, the delete icon hides and the button shows the camera image again.
 */
package com.pelmetor.pelmetor.gasstation;

import android.view.View;

import com.pelmetor.pelmetor.R;
import com.pelmetor.util.PelmeTorFileUtil;

/**
 * Deletes the question photo of the ask screen, so a new one can be taken.
 */
class AskPhotoReset implements PayAnswerPhotoViewFragment.ResetView {

    private final PayAnswerAskViewFragment mFragment;

    AskPhotoReset(PayAnswerAskViewFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void reset() {
        PelmeTorFileUtil.deleteFile(mFragment.mPath);
        mFragment.mPath = null;
        // Else onResume would show the deleted photo again.
        mFragment.getActivity().getIntent().removeExtra(PayAnswerQuestionPhotoViewFragment.QUESTION_IMG_PATH);
        mFragment.mDelIc.setVisibility(View.GONE);
        mFragment.mTakePhotoBtn.setImageResource(R.drawable.ic_take_photo);
    }
}
