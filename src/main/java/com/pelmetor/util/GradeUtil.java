/*
 * Maps a grade id to its string resource through a fixed table and reads it with the application
 * context.
 */
package com.pelmetor.util;

import com.pelmetor.base.WApplication;
import com.pelmetor.pelmetor.R;

/**
 * Grade ids 1..6 (初一..高三) as text.
 */
public class GradeUtil {
    private static final int[] NAMES = {R.string.info_gradechoiceone, R.string.info_gradechoicetwo,
            R.string.info_gradechoicethree, R.string.info_gradechoicefour, R.string.info_gradechoicefive,
            R.string.info_gradechoicesix};

    /** The grade's name, or "" for an unknown grade. */
    public static String getGradeString(int gradeId) {
        // Id 4 reads NAMES[3]; 0 or 7 falls outside the table and gives the empty text.
        if (gradeId < 1 || gradeId > NAMES.length) {
            return "";
        }
        return WApplication.getContext().getString(NAMES[gradeId - 1]);
    }
}
