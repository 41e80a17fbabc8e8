/*
 * Indexes an entity's property collection so callers can find which entry a field belongs to, and
 * which first-level entry holds each second-level sub-entry. getCountryRefInfo builds both lookups
 * in one scan of the top-level properties and wraps them together with the original collection.
 * The accessors expose the structures themselves, not copies.
 */
package kd.swc.hcdm.business.domain.country;

import com.google.common.collect.HashBasedTable;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.orm.util.CollectionUtils;

public class CountryRefInfo {
    /**
     * 实体的属性集合
     */
    private DataEntityPropertyCollection properties;

    /**
     * 分录下字段的key和字段所属分录的key的映射，
     * 例如 地址分录下的字段，这里存 字段key -- 地址分录key 映射
     */
    private Map<String, String> fieldAndEntityNameMap;

    /**
     * 一级分录下的二级分录的映射<br>
     * 存储 二级分录key -- 一级分录key -- 二级分录key 映射<br>
     * 只检测一级分录及其下的二级分录<br>
     */
    private HashBasedTable<String, String, String> fieldAndSubEntityNameTable;

    /**
     * Leaves all three fields null.
     */
    public CountryRefInfo(){}

    public CountryRefInfo(DataEntityPropertyCollection properties, Map<String, String> fieldAndEntityNameMap,
                          HashBasedTable<String, String, String> fieldAndSubEntityNameTable) {
        this.properties = properties;
        this.fieldAndEntityNameMap = fieldAndEntityNameMap;
        this.fieldAndSubEntityNameTable = fieldAndSubEntityNameTable;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public void setProperties(DataEntityPropertyCollection properties) {
        this.properties = properties;
    }

    public Map<String, String> getFieldAndEntityNameMap() {
        return fieldAndEntityNameMap;
    }

    public void setFieldAndEntityNameMap(Map<String, String> fieldAndEntityNameMap) {
        this.fieldAndEntityNameMap = fieldAndEntityNameMap;
    }

    public HashBasedTable<String, String, String> getFieldAndSubEntityNameTable() {
        return fieldAndSubEntityNameTable;
    }

    public void setFieldAndSubEntityNameTable(HashBasedTable<String, String, String> fieldAndSubEntityNameTable) {
        this.fieldAndSubEntityNameTable = fieldAndSubEntityNameTable;
    }

    /**
     * Returns null for a null or empty collection. Only EntryProp properties are examined, so
     * plain top-level fields get no mapping.
     */
    public static CountryRefInfo getCountryRefInfo(DataEntityPropertyCollection properties){
        if (CollectionUtils.isEmpty(properties)){
            return null;
        }
        Map<String, String> fieldAndEntityNameMap = new LinkedHashMap<>(16);
        HashBasedTable<String, String, String> fieldAndSubEntityNameTable = HashBasedTable.create(16, 16);
        for(IDataEntityProperty property : properties){
            if (property instanceof EntryProp){
                DataEntityPropertyCollection entityProps = ((EntryProp) property).getDynamicCollectionItemPropertyType().getProperties();
                if (entityProps != null){
                    // 分录下的所有字段
                    entityProps.forEach( entityProp -> {
                        String s = fieldAndEntityNameMap.put(entityProp.getName(), property.getName());
                    });

                    for (IDataEntityProperty entityProp:entityProps){
                        // 分录下的二级分录
                        if (entityProp instanceof SubEntryProp){
                            DataEntityPropertyCollection subEntityProps = ((EntryProp) entityProp).getDynamicCollectionItemPropertyType().getProperties();
                            // Example: entry entryA containing sub-entry subB stores row subB,
                            // column entryA, value subB, so the row for subB yields its parent
                            // entryA. Null names, or a sub-entry without a property collection,
                            // are skipped.
                            if (property.getName() != null && entityProp.getName() != null && subEntityProps != null){
                                fieldAndSubEntityNameTable.put(entityProp.getName(), property.getName(), entityProp.getName());
                            }
                        }
                    }
                }
            }
        }
        return new CountryRefInfo(properties,
                fieldAndEntityNameMap,
                fieldAndSubEntityNameTable);
    }
}
