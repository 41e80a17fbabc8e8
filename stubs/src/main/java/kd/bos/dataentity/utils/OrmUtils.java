/* Stand-in for the host platform: copies a data entity through CloneUtils. */
package kd.bos.dataentity.utils;

import kd.bos.dataentity.entity.CloneUtils;
import kd.bos.dataentity.entity.DynamicObject;

public class OrmUtils {
    private OrmUtils() {
    }

    public static Object clone(DynamicObject source, boolean onlyStoredProperties, boolean clearPrimaryKeys) {
        return new CloneUtils(onlyStoredProperties, clearPrimaryKeys).clone(source);
    }
}
