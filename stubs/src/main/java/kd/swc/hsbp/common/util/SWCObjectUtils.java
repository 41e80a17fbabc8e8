/* Stand-in for the payroll platform: null-safe emptiness and equality of values. */
package kd.swc.hsbp.common.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;

public class SWCObjectUtils {
    private SWCObjectUtils() {
    }

    /** Whether the value is null, an empty text, an empty collection, map or array. */
    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        return value.getClass().isArray() && Array.getLength(value) == 0;
    }

    public static boolean equals(Object left, Object right) {
        return Objects.equals(left, right);
    }
}
