/*
 * Holds the displayed question rows and tells its observers, with WHAT_LIST, each time the whole
 * list is replaced.
 */
package com.pelmetor.model;

import com.pelmetor.base.Model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The rows of a question list; observers of what 1000 are told when they change.
 */
public class AnswerListModel extends Model {

    public static final int WHAT_LIST = 1000;

    private List<AnswerListItemGson> mItems = new ArrayList<AnswerListItemGson>();

    /** Copies the screen's set, which it goes on changing. */
    public void setAnswerListItemGsons(Collection<AnswerListItemGson> items) {
        // A new list each time, so later changes to the caller's collection do not show here; the
        // order follows the collection's iteration order.
        mItems = new ArrayList<AnswerListItemGson>(items);
        notifyObservers(WHAT_LIST);
    }

    public List<AnswerListItemGson> getAnswerListItemGsons() {
        // Returns the held list itself; changes made to it notify no one.
        return mItems;
    }
}
