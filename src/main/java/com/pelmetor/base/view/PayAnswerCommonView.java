/*
 * Lays out one paid question from the pay_answer_common_view layout. showData fills it from a
 * QuestionModelGson and remembers the image URL. A tap on the photo uses that URL to open the
 * full-screen picture screen, so the tap does nothing until showData has set a URL. stopAudio only
 * stops playback through PelmeTorMediaUtil and leaves the views alone.
 */
package com.pelmetor.base.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmetor.base.ImageLoader;
import com.pelmetor.manager.IntentManager;
import com.pelmetor.model.QuestionModelGson;
import com.pelmetor.pelmetor.R;
import com.pelmetor.pelmetor.gasstation.PayAnswerQustionDetailFragment;
import com.pelmetor.util.PelmeTorMediaUtil;

/**
 * Shows one paid question: its photo (a tap opens it full screen), subject, grade, price and text.
 */
public class PayAnswerCommonView extends LinearLayout implements View.OnClickListener {

    private final ImageView mPhoto;
    private final TextView mSubject;
    private final TextView mGrade;
    private final TextView mPrice;
    private final TextView mText;
    private String mImgUrl;

    public PayAnswerCommonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflated into this layout itself (attach is true), so the findViewById calls below find
        // the children directly.
        LayoutInflater.from(context).inflate(R.layout.pay_answer_common_view, this, true);
        mPhoto = (ImageView) findViewById(R.id.common_question_img);
        mSubject = (TextView) findViewById(R.id.common_question_subject);
        mGrade = (TextView) findViewById(R.id.common_question_grade);
        mPrice = (TextView) findViewById(R.id.common_question_price);
        mText = (TextView) findViewById(R.id.common_question_text);
        mPhoto.setOnClickListener(this);
    }

    public void showData(QuestionModelGson question) {
        if (question == null) {
            return;
        }
        // Subject and grade are indexes into these arrays; an index out of range, such as 7 with
        // six names, shows an empty label instead of throwing.
        String[] subjects = getResources().getStringArray(R.array.pay_subject_names);
        String[] grades = getResources().getStringArray(R.array.pay_grade_names);
        int subject = question.getSubject();
        int grade = question.getGradeid();
        mSubject.setText(subject >= 0 && subject < subjects.length ? subjects[subject] : "");
        mGrade.setText(grade >= 0 && grade < grades.length ? grades[grade] : "");
        // The price is filled into the pay_question_price format string.
        mPrice.setText(getContext().getString(R.string.pay_question_price, question.getPrice()));
        mText.setText(question.getText());
        // Hidden when the text is null or empty, so a question with only a photo leaves no blank
        // row.
        mText.setVisibility(question.getText() == null || question.getText().length() == 0 ? GONE : VISIBLE);
        mImgUrl = question.getImg();
        // The loading drawable is set first, so a reused view does not show the previous
        // question's photo while the new one loads.
        mPhoto.setImageResource(R.drawable.pay_question_img_loading);
        ImageLoader.loadImage(mImgUrl, mPhoto);
    }

    /** Stops the voice note being played. */
    public void stopAudio() {
        PelmeTorMediaUtil.getInstance(false).stopPlay();
    }

    @Override
    public void onClick(View v) {
        // Only an activity context can start the detail screen, and there must be a URL to show.
        if (mImgUrl != null && getContext() instanceof Activity) {
            Bundle bundle = new Bundle();
            bundle.putString(PayAnswerQustionDetailFragment.IMG_URL, mImgUrl);
            IntentManager.goToQuestionDetailPicView((Activity) getContext(), bundle);
        }
    }
}
