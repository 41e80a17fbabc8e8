/* Stand-in for the payroll platform: a null-safe emptiness check of arrays. */
package kd.swc.hsbp.common.util;

public class SWCArrayUtils {
    private SWCArrayUtils() {
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
