/* Stand-in for the host platform: a null-safe emptiness check of values, texts, collections, maps and arrays. */
package kd.bos.dataentity.utils;

public class ObjectUtils {
    private ObjectUtils() {
    }

    public static boolean isEmpty(Object value) {
        return org.apache.commons.lang3.ObjectUtils.isEmpty(value);
    }
}
