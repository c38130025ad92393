/*
 * Two display strings compared by value, so equal subject lists can be matched without comparing
 * references.
 */
package com.pelmetor.model;

/**
 * A teacher's subjects as display text, per school level ("subject" of a profile).
 */
public class ContactSubject {
    /** Middle-school subjects, e.g. "数学,物理". */
    private String midLowSubs;
    /** High-school subjects. */
    private String midHighSubs;

    public String getMidLowSubs() {
        return midLowSubs;
    }

    public String getMidHighSubs() {
        return midHighSubs;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ContactSubject)) {
            return false;
        }
        ContactSubject other = (ContactSubject) o;
        return same(midLowSubs, other.midLowSubs) && same(midHighSubs, other.midHighSubs);
    }

    private static boolean same(String a, String b) {
        // Two nulls match; null and a string do not.
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Consistent with equals. Example: with midLowSubs null and midHighSubs "x", the hash is
        // just "x".hashCode(); with both null it is 0.
        return 31 * (midLowSubs == null ? 0 : midLowSubs.hashCode()) + (midHighSubs == null ? 0 : midHighSubs.hashCode());
    }

    @Override
    public String toString() {
        return "ContactSubject{midLowSubs=" + midLowSubs + ", midHighSubs=" + midHighSubs + "}";
    }
}
