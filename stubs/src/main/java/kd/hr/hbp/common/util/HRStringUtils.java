/* Stand-in for the HR platform: null-safe text checks. */
package kd.hr.hbp.common.util;

import org.apache.commons.lang3.StringUtils;

/**
 * Null-safe text checks; whitespace-only text counts as empty.
 */
public class HRStringUtils {
    private HRStringUtils() {
    }

    public static boolean equals(String left, String right) {
        return StringUtils.equals(left, right);
    }

    public static boolean isEmpty(String text) {
        return StringUtils.isBlank(text);
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }
}
