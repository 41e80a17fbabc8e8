/* Stand-in for the host platform: null-safe text checks. */
package kd.bos.dataentity.utils;

public class StringUtils {
    private StringUtils() {
    }

    public static boolean equals(String left, String right) {
        return org.apache.commons.lang3.StringUtils.equals(left, right);
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static boolean isBlank(String text) {
        return org.apache.commons.lang3.StringUtils.isBlank(text);
    }

    public static boolean isNotBlank(String text) {
        return !isBlank(text);
    }

    public static String join(Object[] items) {
        return org.apache.commons.lang3.StringUtils.join(items);
    }
}
