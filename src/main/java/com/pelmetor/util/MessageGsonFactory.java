/*
 * Builds a session id from its parts and reads the user id back from its last segment.
 */
package com.pelmetor.util;

/**
 * Chat session ids: "<kind>_<roleid>_<userid>" for a chat with that user.
 */
public class MessageGsonFactory {

    public static String getSessionID(String kind, int roleId, int userId) {
        return kind + "_" + roleId + "_" + userId;
    }

    /** The peer's user id in a session id, or 0 when it holds none. */
    public static int getUserID(String sessionId) {
        if (sessionId == null) {
            return 0;
        }
        try {
            // For "p_2_1005" this parses 1005; with no underscore the whole id is tried, and
            // non-digits give 0.
            return Integer.parseInt(sessionId.substring(sessionId.lastIndexOf('_') + 1));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
