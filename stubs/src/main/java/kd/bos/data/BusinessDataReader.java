/* Stand-in for the host platform: the stored rows with given primary keys, by primary key. */
package kd.bos.data;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.Values;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BusinessDataReader {
    private BusinessDataReader() {
    }

    public static Map<Object, DynamicObject> loadFromCache(Object[] pkArray, DynamicObjectType type) {
        Map<Object, DynamicObject> rows = new LinkedHashMap<>();
        for (DynamicObject row : BusinessDataServiceHelper.load(pkArray, type)) {
            rows.put(Values.key(row.getPkValue()), row);
        }
        return rows;
    }
}
