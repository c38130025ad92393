/*
 * Adds list-only fields to a question and bases identity on the question id alone.
 */
package com.pelmetor.model;

/**
 * One question of a question list (reply 16): equal by question id, so pages that overlap add no
 * row twice.
 */
public class AnswerListItemGson extends QuestionModelGson {

    private int state;
    private int answer_count;
    private long created;

    public int getState() {
        return state;
    }

    public int getAnswer_count() {
        return answer_count;
    }

    /** Seconds since 1970. */
    public long getCreated() {
        // Multiply by 1000 for Java's millisecond dates: 1 becomes 1000.
        return created;
    }

    @Override
    public boolean equals(Object o) {
        // state, answer_count and created are ignored, so two copies of one question with
        // different counts are equal; a plain QuestionModelGson is never equal to one.
        return o instanceof AnswerListItemGson && ((AnswerListItemGson) o).getQuestion_id() == getQuestion_id();
    }

    @Override
    public int hashCode() {
        // Matches equals, which compares only question ids.
        return getQuestion_id();
    }
}
