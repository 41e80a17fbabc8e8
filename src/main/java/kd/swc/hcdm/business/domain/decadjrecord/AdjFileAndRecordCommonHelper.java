/*
 * Shared static helpers for salary adjustment records and files. They build a key from business
 * fields, and turn a failed object into an error-level validation entry. They also convert raw
 * loaded values into the form a property stores, and copy per-record errors from a sub-operation's
 * result into the current one. handleOperationResult relies on buildErrMessage to attach the
 * merged messages to each record's primary key.
 */
package kd.swc.hcdm.business.domain.decadjrecord;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.swc.hsbp.common.util.SWCArrayUtils;
import kd.swc.hsbp.common.util.SWCObjectUtils;

/**
 * 调薪，定调薪记录，调薪档案 - 公共方法
 */
public class AdjFileAndRecordCommonHelper {

    /**
     * 获取唯一性键值
     * @param object
     * @param bizKeys
     * @return
     */
    public static String getBizKey(DynamicObject object, String... bizKeys ) {
        // A null or empty object, or no key names, gives an empty string rather than a partial
        // key.
        if(SWCObjectUtils.isEmpty(object) || SWCArrayUtils.isEmpty(bizKeys)){
            return "";
        }
        // Field values are joined with underscores in the order of bizKeys, e.g. keys a and b with
        // values 1001 and X give 1001_X.
        return Arrays.stream(bizKeys).map(bizKey -> object.getString(bizKey)).collect(Collectors.joining("_"));
    }

    public static ValidationErrorInfo buildErrMessage(final DynamicObject obj, final String errorMsg) {
        ValidationErrorInfo validationErrorInfo = new ValidationErrorInfo();
        validationErrorInfo.setMessage(errorMsg);
        // The primary key is what handleOperationResult and the result consumer use to tie the
        // message to its row.
        validationErrorInfo.setPkValue(obj.getPkValue());
        validationErrorInfo.setErrorLevel(ErrorLevel.Error.toString());
        return validationErrorInfo;
    }

    /**
     * 数据装载时，值转换
     * @param record
     * @param property
     * @param value
     * @return
     */
    public static Object convertValue(DynamicObject record, IDataEntityProperty property, Object value){
        Object storeValue = value;
        // A multi-basedata value arrives as a collection of primary keys. Each key is wrapped in a
        // new item of the property's collection item type with fbasedataid.id set, inside a
        // collection owned by record.
        if (property instanceof MulBasedataProp && value instanceof Collection) {
            Object[] pks= ((Collection) value).toArray();
            DynamicObjectType dynamicObjectType = ((MulBasedataProp) property).getDynamicCollectionItemPropertyType();
            MulBasedataDynamicObjectCollection mulBaseData= new MulBasedataDynamicObjectCollection(dynamicObjectType, record);
            for(Object pk : pks) {
                DynamicObject dynamicObject= new DynamicObject(dynamicObjectType);
                dynamicObject.set("fbasedataid.id", pk);
                mulBaseData.add(dynamicObject);
            }
            storeValue = mulBaseData;
        } else if (property instanceof DateTimeProp && value instanceof Timestamp) {
            storeValue = Date.from(((Timestamp) value).toInstant());
        }
        // Any other property and value combination, null included, is returned unchanged.
        return storeValue;
    }

    public static void handleOperationResult(OperationResult operationResult, List<DynamicObject> objects, OperationResult currentOpResult){
        // Nothing is copied when the sub-operation succeeded.
        if (operationResult.isSuccess()) {
            return;
        }
        // Objects are indexed by id; Collectors.toMap throws IllegalStateException if two objects
        // share an id.
        Map<Long, DynamicObject> objMap = objects.stream().collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy));
        // All error and validation infos are grouped by primary key, cast to Long, so each record
        // gets one list of messages.
        Map<Long, List<String>> errorInfoMap = operationResult.getAllErrorOrValidateInfo()
                .stream().collect(Collectors.groupingBy(info -> (Long) info.getPkValue(),
                        Collectors.mapping(info -> info.getMessage(), Collectors.toList())));
        for (Map.Entry<Long, List<String>> entry : errorInfoMap.entrySet()) {
            DynamicObject record = objMap.get(entry.getKey());
            // Errors whose key is not among objects are dropped.
            if (SWCObjectUtils.isEmpty(record)) {
                continue;
            }
            // All messages for one record are joined with the system line separator, so two
            // messages become two lines in a single error entry.
            currentOpResult.addErrorInfo(buildErrMessage(record, String.join(System.lineSeparator(), entry.getValue())));
        }
    }
}
