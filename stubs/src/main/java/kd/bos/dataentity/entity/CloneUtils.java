/*
 * Stand-in for the host platform: copies data entities (see DynamicObject.copy()). The stand-in's rows
 * hold stored properties only, so the first flag changes nothing; the second clears the primary keys of
 * the copy and of its entry rows, so that saving the copy adds new rows.
 */
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;

public class CloneUtils {
    private final boolean clearPrimaryKeys;

    public CloneUtils(boolean onlyStoredProperties, boolean clearPrimaryKeys) {
        this.clearPrimaryKeys = clearPrimaryKeys;
    }

    public Object clone(DynamicObject source) {
        DynamicObject copy = source.copy();
        if (clearPrimaryKeys) {
            clearKeys(copy);
        }
        copy.getDataEntityState().setFromDatabase(false);
        return copy;
    }

    private static void clearKeys(DynamicObject row) {
        row.set(row.getDataEntityType().getPrimaryKeyName(), null);
        for (IDataEntityProperty property : row.getDataEntityType().getProperties()) {
            if (property instanceof DynamicCollectionProperty) {
                for (DynamicObject child : row.getDynamicObjectCollection(property.getName())) {
                    clearKeys(child);
                }
            }
        }
    }
}
