/*
 * Holds the current question and notifies its observers each time one is set.
 */
package com.pelmetor.model;

import com.pelmetor.base.Model;

/**
 * The paid question shown on the grab screen; its observers are told with what 1000 when it
 * changes.
 */
public class QuestionModel extends Model {

    public static final int QUESTION_CHANGED = 1000;

    private QuestionModelGson mQuestionModelGson;

    public QuestionModelGson getQuestionModelGson() {
        return mQuestionModelGson;
    }

    public void setQuestionModelGson(QuestionModelGson questionModelGson) {
        // Notifies even when the same question or null is set; the getter returns null before the
        // first set.
        mQuestionModelGson = questionModelGson;
        notifyObservers(QUESTION_CHANGED);
    }
}
