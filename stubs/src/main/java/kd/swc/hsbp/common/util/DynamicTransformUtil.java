/*
 * Stand-in for the payroll platform: a data entity as a plain map. A field gives name -> value; a
 * referenced data entity gives name_id -> its id and name_<field> for each of its plain fields; a
 * multi-select reference gives name -> list of ids; an entry gives name -> list of row maps.
 */
package kd.swc.hsbp.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.host.Values;

public class DynamicTransformUtil {
    private DynamicTransformUtil() {
    }

    /** The entity as a map without the ignored fields; with needKeys given, only those keys are kept. */
    public static Map<String, Object> dynamicObjectToMap(DynamicObject data, Collection<String> ignoreKeys,
            Collection<String> needKeys) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (IDataEntityProperty property : data.getDataEntityType().getProperties()) {
            String name = property.getName();
            if (ignoreKeys != null && ignoreKeys.contains(name)) {
                continue;
            }
            Object value = data.get(name);
            if (property instanceof MulBasedataProp) {
                List<Object> ids = new ArrayList<>();
                for (DynamicObject item : (DynamicObjectCollection) value) {
                    ids.add(Values.plain(item.get("fbasedataid")));
                }
                map.put(name, ids);
            } else if (property instanceof DynamicCollectionProperty) {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    rows.add(dynamicObjectToMap(row, ignoreKeys, null));
                }
                map.put(name, rows);
            } else if (property instanceof DynamicComplexProperty) {
                DynamicObject ref = (DynamicObject) value;
                map.put(name + "_id", ref == null ? 0L : ref.getPkValue());
                if (ref != null) {
                    for (IDataEntityProperty refProperty : ref.getDataEntityType().getProperties()) {
                        if (!(refProperty instanceof DynamicCollectionProperty)) {
                            map.put(name + "_" + refProperty.getName(), Values.plain(ref.get(refProperty.getName())));
                        }
                    }
                }
            } else {
                map.put(name, Values.plain(value));
            }
        }
        if (needKeys != null) {
            map.keySet().retainAll(needKeys);
        }
        return map;
    }
}
