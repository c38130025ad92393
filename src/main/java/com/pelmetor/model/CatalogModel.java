/*
 * Keeps each filter level's entries and chosen position in two parallel structures indexed by
 * level 0 to 3. Grades are built in once; subjects, chapters and knowledge points are replaced by
 * a clean call followed by push calls, and cleaning a level also forgets its chosen position.
 */
package com.pelmetor.model;

import com.pelmetor.base.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * The four levels of the question filter: 0 grade (its six grades held here, position p is grade
 * id p+1), 1 subject, 2 chapter, 3 knowledge point; each level remembers its chosen position.
 */
public class CatalogModel extends Model {

    /** One entry of a level. */
    public static class Node {
        public final int id;
        public final String name;

        Node(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private static final String[] GRADES = {"初一", "初二", "初三", "高一", "高二", "高三"};

    private final List<List<Node>> mGroups = new ArrayList<List<Node>>();
    /**
     * One chosen position per level, -1 meaning none; nothing is chosen at the start.
     */
    private final int[] mSelected = {-1, -1, -1, -1};

    public CatalogModel() {
        for (int i = 0; i < 4; i++) {
            mGroups.add(new ArrayList<Node>());
        }
        for (int i = 0; i < GRADES.length; i++) {
            // The order of GRADES fixes the ids, so reordering the array renumbers the grades.
            mGroups.get(0).add(new Node(i + 1, GRADES[i]));
        }
    }

    public int getGroupCount() {
        return mGroups.size();
    }

    public List<Node> getGroup(int level) {
        return mGroups.get(level);
    }

    /** The chosen position of a level, -1 when none. */
    public int getSelectedPos(int level) {
        return mSelected[level];
    }

    public void updateGroupStateWithPos(int level, int position) {
        // Not range-checked; deeper levels keep their entries and chosen position until their
        // clean method runs.
        mSelected[level] = position;
    }

    public int getDetailObjectIdWithPos(int level, int position) {
        // Throws IndexOutOfBoundsException for -1 or for a position past the level's size, so a
        // level's selected position of -1 must not be passed here.
        return mGroups.get(level).get(position).id;
    }

    public int getSubjectsCount() {
        return mGroups.get(1).size();
    }

    public void cleanSubjects() {
        clean(1);
    }

    public void pushSubject(int id, String name) {
        mGroups.get(1).add(new Node(id, name));
    }

    public int getChapterCount() {
        return mGroups.get(2).size();
    }

    public void cleanChapters() {
        clean(2);
    }

    public void pushChapter(int id, String name) {
        mGroups.get(2).add(new Node(id, name));
    }

    public int getKnowledgeNodesCount() {
        return mGroups.get(3).size();
    }

    public void cleanKnowledgeNodes() {
        clean(3);
    }

    public void pushKnowledgeNode(int id, String name) {
        mGroups.get(3).add(new Node(id, name));
    }

    private void clean(int level) {
        mGroups.get(level).clear();
        // Reset so that no position points into entries that are gone; level 0 is never cleaned by
        // these methods, so the grades stay.
        mSelected[level] = -1;
    }
}
