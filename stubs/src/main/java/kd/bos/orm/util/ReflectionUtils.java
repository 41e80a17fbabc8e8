/* Stand-in for the host platform: makes a field reachable by reflection. */
package kd.bos.orm.util;

import java.lang.reflect.Field;

public class ReflectionUtils {
    private ReflectionUtils() {
    }

    public static void makeAccessible(Field field) {
        field.setAccessible(true);
    }
}
