/*
 * A read-only node of the catalog tree, one level below a subject and above its knowledge points.
 */
package com.pelmetor.model;

import java.util.List;

/**
 * A chapter of the catalog with its knowledge points.
 */
public class FilterChapterGson {

    private int chapterId;
    private String chapterName;
    /**
     * Null when the source had no points, since the field has no initializer.
     */
    private List<FilterKnowledge> points;

    public int getChapterId() {
        return chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public List<FilterKnowledge> getPoints() {
        return points;
    }
}
