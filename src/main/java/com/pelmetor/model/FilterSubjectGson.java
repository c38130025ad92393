/*
 * A middle node of the catalog tree: one subject and its chapters, read-only.
 */
package com.pelmetor.model;

import java.util.List;

/**
 * A subject of the catalog with its chapters.
 */
public class FilterSubjectGson {

    private int subjectId;
    private String subjectName;
    /**
     * Null when absent, like the other lists of this tree.
     */
    private List<FilterChapterGson> chapters;

    public int getSubjectId() {
        return subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public List<FilterChapterGson> getChapters() {
        return chapters;
    }
}
