/*
 * Read-only fields with getters and no setters, so the values come only from whatever fills the
 * fields directly.
 */
package com.pelmetor.model;

/**
 * One paid question as the server sends it (the "data" of the change and grab replies).
 */
public class QuestionModelGson {

    /**
     * The only identity AnswerListItemGson compares and hashes on.
     */
    private int question_id;
    private int gradeid;
    private int subject;
    /**
     * A double, so a price can have a fractional part.
     */
    private double price;
    private String img;
    private String text;

    public int getQuestion_id() {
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
}
