/* Stand-in for the host platform: saves rows to the store as they are and gives their primary keys. */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;

public class SaveServiceHelper {
    private SaveServiceHelper() {
    }

    public static Object[] save(DynamicObject[] dataEntities) {
        Object[] pks = new Object[dataEntities.length];
        for (int i = 0; i < dataEntities.length; i++) {
            pks[i] = DataStore.save(dataEntities[i]);
        }
        return pks;
    }
}
