/*
 * An immutable marker compared by value: position, text and audio path must all match for two
 * markers to be equal.
 */
package com.pelmetor.model;

/**
 * A numbered marker on an answer photo, in pixels of the photo drawn at the container's width: a
 * text note, or a voice note when audioPath is set.
 */
public class Point {

    private final float x;
    private final float y;
    private final String text;
    private final String audioPath;

    public Point(float x, float y, String text, String audioPath) {
        this.x = x;
        this.y = y;
        this.text = text;
        this.audioPath = audioPath;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public String getText() {
        return text;
    }

    public String getAudioPath() {
        return audioPath;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Point)) {
            return false;
        }
        Point p = (Point) o;
        // Floats are compared exactly, so a marker moved by any fraction of a pixel is a different
        // point.
        return x == p.x && y == p.y && same(text, p.text) && same(audioPath, p.audioPath);
    }

    private static boolean same(String a, String b) {
        // Two nulls match; null and a string do not.
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Mixes the float bits of x and y with the string hashes, multiplying by 31 between fields
        // in the order x, y, text, audioPath.
        int h = Float.floatToIntBits(x) * 31 + Float.floatToIntBits(y);
        h = h * 31 + (text == null ? 0 : text.hashCode());
        return h * 31 + (audioPath == null ? 0 : audioPath.hashCode());
    }
}
