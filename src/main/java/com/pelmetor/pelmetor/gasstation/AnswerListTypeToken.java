/*
 * The subclass keeps the LinkedHashSet element type available to Gson at runtime; the fragment
 * argument is not stored.
 */
package com.pelmetor.pelmetor.gasstation;

import com.google.gson.reflect.TypeToken;
import com.pelmetor.model.AnswerListItemGson;

import java.util.LinkedHashSet;

/**
 * The Gson type of MyQPadFragment's list reply rows.
 */
class AnswerListTypeToken extends TypeToken<LinkedHashSet<AnswerListItemGson>> {

    AnswerListTypeToken(MyQPadFragment fragment) {
    }
}
