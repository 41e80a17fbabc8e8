/*
 * Copies values into dynamic objects and data models, first checking that the target property
 * exists. fillDynmicObjectByMap and fillDynmicObjectByDynObj walk the target's own properties and
 * pass each non-null source value to setValue, which chooses how to store it by property kind. For
 * entry properties, setValue calls the fill methods again for every row, so nested entries are
 * filled recursively. buildDynamicObject supplies an empty object of a named entity that carries
 * only an id, for references given as a bare id.
 */
package kd.swc.hcdm.business.application.helper;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * @Description 界面或者某个模型调用 setValue 或者 getValue方法
 */
public class DynamicObjectValueHelper {

    /**
     * 属性存在时设置动态实体模型中的值
     * @param model 动态对象模型
     * @param key 属性名称
     * @param value 值
     * @param rowIndex  行号
     */
    public static void modelSetValueIfExist(IDataModel model, String key, Object value, int rowIndex) {
        // A missing key makes the call a no-op instead of an error. For example, setting a field
        // the model does not define leaves the model unchanged.
        IDataEntityProperty property = model.getProperty(key);
        if (property != null) {
            model.setValue(key, value, rowIndex);
        }
    }

    public static <T> T modelGetValueIfExist(IDataModel billModel, String key, int rowIndex, String mainProp) {
        // Existence is tested on mainProp, but the value read is key at rowIndex. When mainProp is
        // absent the result is null.
        IDataEntityProperty property = billModel.getProperty(mainProp);
        if (property != null) {
            return (T) billModel.getValue(key, rowIndex);
        }
        return null;
    }

    public static <T> T dyObjGetValueIfExist(DynamicObject dynamicObject, String key, String mainProp) {
        // A null mainProp falls back to key, so the existence check and the read then use the same
        // name.
        mainProp = mainProp == null ? key : mainProp;
        if (dynamicObject.containsProperty(mainProp)) {
            return (T) dynamicObject.get(key);
        }
        return null;
    }

    /**
     * 通过map填充动态实体的值
     *
     * @param targetDyn  动态实体
     * @param sourceData 赋值的对象
     */
    public static void fillDynmicObjectByMap(DynamicObject targetDyn, Map<String, Object> sourceData) {

        DataEntityPropertyCollection targetPros = targetDyn.getDataEntityType().getProperties();
        // Only the target's properties are visited, so map keys that match no property are
        // ignored.
        for (IDataEntityProperty property : targetPros) {
            String fieldName = property.getName();
            // Names ending in _id are never written from the source. For example, a property named
            // org_id is skipped while org is copied.
            if (fieldName.endsWith("_id")) {
                continue;
            }
            Object fieldValue = sourceData.get(fieldName);
            // A null source value leaves the target's current value in place instead of clearing
            // it.
            if (fieldValue != null) {
                setValue(targetDyn, property, fieldName, fieldValue);
            }
        }
    }



    /**
     * 通过动态实体填充动态实体的值
     *
     * @param targetDyn 动态实体
     * @param sourceDyn 数据来源
     */
    public static void fillDynmicObjectByDynObj(DynamicObject targetDyn, DynamicObject sourceDyn) {

        DataEntityPropertyCollection targetPros = targetDyn.getDataEntityType().getProperties();
        DataEntityPropertyCollection sourceDataPros = sourceDyn.getDataEntityType().getProperties();
        for (IDataEntityProperty property : targetPros) {
            String fieldName = property.getName();
            if (fieldName.endsWith("_id")) {
                continue;
            }
            // Target properties that the source type lacks are left untouched, so the source is
            // never asked for a property it does not have.
            if (sourceDataPros.containsKey(fieldName)) {
                Object fieldValue = sourceDyn.get(fieldName);
                if (fieldValue != null) {
                    setValue(targetDyn, property, fieldName, fieldValue);
                }
            }

        }
    }

    public static void setValue(DynamicObject targetDyn, IDataEntityProperty property, String fieldName, Object fieldValue) {
        if (property instanceof BasedataProp) {
            if (fieldValue instanceof DynamicObject) {
                targetDyn.set(fieldName, fieldValue);
            } else {
                // A value that is not a DynamicObject must be a Long id. Any other type, such as a
                // String, fails here with ClassCastException.
                Long id = (Long) fieldValue;
                targetDyn.set(fieldName, buildDynamicObject(((BasedataProp) property).getBaseEntityId(), id));
            }
        } else if (property instanceof EntryProp) {
            DynamicObjectCollection entry = targetDyn.getDynamicObjectCollection(fieldName);
            // Existing rows are always removed first, so the entry ends up holding only rows built
            // from fieldValue, or none if that list is empty.
            entry.clear();
            if (fieldValue instanceof DynamicObjectCollection) {
                DynamicObjectCollection vals = (DynamicObjectCollection) fieldValue;
                for (DynamicObject val : vals) {
                    // Each row is a new object of the entry's row type, filled by matching
                    // property names, so source rows of a different type are copied field by
                    // field.
                    DynamicObject entity = new DynamicObject(entry.getDynamicObjectType());
                    fillDynmicObjectByDynObj(entity, val);
                    entry.add(entity);
                }
            } else {
                // A value that is not a collection is cast to a list of row maps, and each map
                // fills one new row.
                List<Map<String, Object>> entryEntity = (List<Map<String, Object>>) fieldValue;
                if (!CollectionUtils.isEmpty(entryEntity)) {
                    for (Map<String, Object> map : entryEntity) {
                        DynamicObject entity = new DynamicObject(entry.getDynamicObjectType());
                        fillDynmicObjectByMap(entity, map);
                        entry.add(entity);
                    }
                }
            }
        } else {
            targetDyn.set(fieldName, fieldValue);
        }
    }

    // 构造基础资料DynamicObject
    public static DynamicObject buildDynamicObject(String entityName, Object id) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper(entityName);
        // Only id is set on the empty object, so no other field of the referenced record is
        // loaded.
        DynamicObject dynamicObject = helper.generateEmptyDynamicObject();
        dynamicObject.set("id", id);
        return dynamicObject;
    }
}
