/*
 * Values shared by the calls of one request, kept per thread under a key: a caller puts an
 * object, later calls on the same thread get it back until it is removed.
 */
package kd.swc.hcdm.common.utils;

import java.util.HashMap;
import java.util.Map;

public final class GlobalParam {

    private static final ThreadLocal<Map<String, Object>> VALUES = ThreadLocal.withInitial(HashMap::new);

    private GlobalParam() {
    }

    public static Object get(String key) {
        return VALUES.get().get(key);
    }

    public static void set(String key, Object value) {
        VALUES.get().put(key, value);
    }

    /**
     * Removes the key; the thread's map itself is dropped once it is empty.
     */
    public static void remove(String key) {
        Map<String, Object> values = VALUES.get();
        values.remove(key);
        if (values.isEmpty()) {
            VALUES.remove();
        }
    }
}
