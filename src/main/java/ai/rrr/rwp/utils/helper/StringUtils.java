package ai.rrr.rwp.utils.helper;

/**
 * String helpers.
 */
public class StringUtils {

    /**
     * The string itself, or "" for null.
     */
    public static String checkNull(String str) {
        return str == null ? "" : str;
    }
}
