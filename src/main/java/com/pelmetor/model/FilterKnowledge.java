/*
 * A leaf of the catalog tree: an id and a display name, read-only.
 */
package com.pelmetor.model;

/**
 * A knowledge point of the catalog.
 */
public class FilterKnowledge {

    private int knowledgeId;
    private String name;

    public int getKnowledgeId() {
        return knowledgeId;
    }

    public String getName() {
        return name;
    }
}
