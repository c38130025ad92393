package com.pelmetor.model;

/**
 * One question of a question list (reply 16): equal by question id, so pages that overlap add no
 * row twice.
 */
public class AnswerListItemGson {

    private long question_id;
    private int gradeid;
    private int subject;
    private double price;
    private String img;
    private String text;
    private int state;
    private int answer_count;
    private long created;

    public long getQuestion_id() {
        return question_id;
    }

    public int getGradeid() {
        return gradeid;
    }

    public int getSubject() {
        return subject;
    }

    public double getPrice() {
        return price;
    }

    public String getImg() {
        return img;
    }

    public String getText() {
        return text;
    }

    public int getState() {
        return state;
    }

    public int getAnswer_count() {
        return answer_count;
    }

    /** Seconds since 1970. */
    public long getCreated() {
        return created;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AnswerListItemGson && ((AnswerListItemGson) o).question_id == question_id;
    }

    @Override
    public int hashCode() {
        return (int) (question_id ^ (question_id >>> 32));
    }
}
