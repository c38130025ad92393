/*
 * Stand-in for the StringUtils of the trinea Android common library, which no registry serves:
 * only the members this app calls.
 */
package cn.trinea.android.common.util;

public class StringUtils {

    /** True for null or "". */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
