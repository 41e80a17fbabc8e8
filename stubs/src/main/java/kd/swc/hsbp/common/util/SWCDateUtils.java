/* Stand-in for the payroll platform: null-safe equality of two dates by their time. */
package kd.swc.hsbp.common.util;

import java.util.Date;

public class SWCDateUtils {
    private SWCDateUtils() {
    }

    public static boolean isEqual(Date left, Date right) {
        if (left == null || right == null) {
            return left == right;
        }
        return left.getTime() == right.getTime();
    }
}
