/* Stand-in for the host platform's print string helpers: null-safe comparison. */
package kd.bos.print.core.ctrl.common.util;

import java.util.Objects;

public class StringUtil {
    private StringUtil() {
    }

    public static boolean equals(String a, String b) {
        return Objects.equals(a, b);
    }
}
