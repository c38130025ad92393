/*
 * The root of the catalog tree: subjects, each holding chapters, each holding knowledge points.
 */
package com.pelmetor.model;

import java.util.List;

/**
 * One school stage of the catalog (reply 69): its subjects.
 */
public class FilterInfoGson {

    /**
     * Null when the source had no subjects.
     */
    private List<FilterSubjectGson> subject;

    public List<FilterSubjectGson> getSubject() {
        return subject;
    }
}
