/* Stand-in for the payroll platform: null-safe text checks. */
package kd.swc.hsbp.common.util;

import org.apache.commons.lang3.StringUtils;

/**
 * Delegates to Commons Lang StringUtils; isEmpty uses isBlank, so text of only whitespace counts
 * as empty.
 */
public class SWCStringUtils {
    private SWCStringUtils() {
    }

    public static boolean equals(String left, String right) {
        return StringUtils.equals(left, right);
    }

    public static boolean equalsIgnoreCase(String left, String right) {
        return StringUtils.equalsIgnoreCase(left, right);
    }

    public static boolean isEmpty(String text) {
        return StringUtils.isBlank(text);
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static String[] split(String text, String separator) {
        return StringUtils.split(text, separator);
    }

    public static boolean startsWithIgnoreCase(String text, String prefix) {
        return StringUtils.startsWithIgnoreCase(text, prefix);
    }
}
