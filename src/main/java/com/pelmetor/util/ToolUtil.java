package com.pelmetor.util;

/**
 * Values shared by the settings screen and the cache cleaner.
 */
public class ToolUtil {
    /** The "clean" extra of the clean-cache broadcast that asks for the cache to be cleared. */
    public static final String NEED_CLEAN = "need_clean";
}
