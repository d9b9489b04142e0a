/* Stand-in for AndroidUtilCode 1.x (com.blankj.utilcode.util.StringUtils): only the members that the app calls. */
package com.blankj.utilcode.util;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
