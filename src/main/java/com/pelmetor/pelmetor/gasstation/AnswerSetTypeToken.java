/*
 * Subclassing TypeToken keeps the generic set type available to Gson at runtime, and the
 * constructor ignores its fragment argument.
 */
package com.pelmetor.pelmetor.gasstation;

import com.google.gson.reflect.TypeToken;
import com.pelmetor.model.AnswerListItemGson;

import java.util.LinkedHashSet;

/**
 * The Gson type of OneQuestionMoreAnswersListFragment's list reply rows.
 */
class AnswerSetTypeToken extends TypeToken<LinkedHashSet<AnswerListItemGson>> {

    AnswerSetTypeToken(OneQuestionMoreAnswersListFragment fragment) {
    }
}
