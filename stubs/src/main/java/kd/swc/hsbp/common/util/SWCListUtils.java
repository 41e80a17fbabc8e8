/* Stand-in for the payroll platform: null-safe emptiness of collections and joining them to text. */
package kd.swc.hsbp.common.util;

import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

public class SWCListUtils {
    private SWCListUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static String join(Collection<?> collection, String separator) {
        return collection == null ? null : StringUtils.join(collection, separator);
    }
}
