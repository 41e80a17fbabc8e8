/* Stand-in for the payroll platform: the select list of all properties of an entity, from its metadata. */
package kd.swc.hsbp.business.servicehelper;

import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;

public class SWCEntityServiceHelper {
    private SWCEntityServiceHelper() {
    }

    /** The names of the entity's properties (fields, entries and multi-reference fields), joined by commas. */
    public static String getSelectProperties(String entityName) {
        return EntityMetadataCache.getDataEntityType(entityName).getProperties().stream()
                .map(IDataEntityProperty::getName).collect(Collectors.joining(","));
    }
}
