/*
 * Validates batch API payloads and turns them into platform DynamicObjects, runs a platform
 * operation on them, and builds per-row results. A typical flow: checkParam ensures a non-empty
 * "data" list of row maps, each with a distinct _uniquecode. checkData, or the single check
 * methods, then removes failing rows from that list in place and returns messages keyed by code,
 * caching the base data it finds in baseDataDyMap. covert2DynamicObject or changeDynamicObject
 * builds objects and maps their ids back to codes; batchExecuteOp returns errors by primary key,
 * and buildResultList merges messages into per-row results. The checks must run before conversion,
 * because they shrink the shared list and fill the cache that the first converter reads.
 */
package kd.swc.hcdm.business.application.helper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.RefEntityType;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithEntityEntryDistinctable;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.guava.ImmutableSetUtil;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections.MapUtils;

/**
 * API共通帮助类
 */
public class InterfaceCommonHelper {
    private static final Log LOGGER = LogFactory.getLog(InterfaceCommonHelper.class);

    /**
     * System field names that getMustInputAndBaseData skips when deciding which properties need a
     * required-value or base-data check; the converters do not read it and take their own ignore
     * list as a parameter.
     */
    public static final List<String> IGNORESYSLIST = Arrays.asList("id", "number", "multilanguagetext", "disabler",
        "createtime", "modifier", "modifiertime", "modifytime", "vid", "sourcevid", "firstbsed", "changedescription",
        "hisversion");
    // 每次批量处理数
    public static final int DEFAULT_BATCH_SIZE = 1000;
    // 用来匹配数据做唯一标识
    public static final String API_UNIQUE_CODE = "_uniquecode";

    /**
     * Immutable set of request-level keys, including the "data" key from which checkParam reads
     * the row list.
     */
    public static final Set<String> FIEXD_OPERATION_PARAM_SET =
        ImmutableSetUtil.of("data", "ishasright", "skipCheckDataPermission", "skipCheckSpecialDataPermission");

    /**
     * API参数校验
     *
     * @param param API的Map类型参数
     * @return ApiResult
     */
    public static ApiResult checkParam(Map<String, Object> param) {
        return checkParam(param, Boolean.TRUE);
    }

    /**
     * API参数校验
     *
     * @param param API的Map类型参数
     * @param isRequireBatchOut 是否要求分批
     * @return ApiResult
     */
    public static ApiResult checkParam(Map<String, Object> param, Boolean isRequireBatchOut) {
        // Rejects a null or empty request before "data" is read, so the cast below never runs on a
        // missing map.
        if (param == null || param.isEmpty()) {
            LOGGER.debug("[InterfaceCommonHelper] param is null");
            return ApiResult.fail("param is null");
        }

        // Unchecked cast: "data" must hold a list of row maps; any other type fails with
        // ClassCastException rather than an ApiResult.
        List<Map<String, Object>> dataList = (List<Map<String, Object>>)param.get("data");
        if (dataList == null || dataList.isEmpty()) {
            LOGGER.debug("[InterfaceCommonHelper] data is null");
            return ApiResult.fail("data is null");
        }
        int size = dataList.size();
        // The limit only applies when batching is required; for example 1001 rows fail through the
        // single-argument overload, which passes TRUE, while a caller passing FALSE accepts any
        // size.
        if (isRequireBatchOut && size > DEFAULT_BATCH_SIZE) {
            LOGGER.debug("[InterfaceCommonHelper] data size is large than {}", size);
            return ApiResult.fail("data size is large than 1000");
        }

        // Rows are copied in the same order into a new list, so the success payload is a separate
        // list holding the same map instances as the request.
        List<Map<String, Object>> dataListCopy = new ArrayList<>(size);
        Set<String> unicodeSet = new HashSet<>(size);
        // Stops at the first bad row: a missing or empty _uniquecode, or one equal to an earlier
        // row's, fails the whole batch, because later steps key errors and result rows by this
        // code.
        for (Map<String, Object> data : dataList) {
            String unicode = MapUtils.getString(data, API_UNIQUE_CODE);
            if (SWCStringUtils.isEmpty(unicode)) {
                return ApiResult.fail("_uniquecode is empty");
            }
            if (unicodeSet.contains(unicode)) {
                return ApiResult.fail("_uniquecode is repeat");
            }
            unicodeSet.add(unicode);
            dataListCopy.add(data);
        }
        return ApiResult.success(dataListCopy);
    }

    /**
     * 根据元数据id获取该元数据必须填写的基础资料字段和基础资料字段
     *
     * @param entityName 元数据id
     * @param mapList mapList
     * @param ignoreMustInputFields 自定义不需要校验其非空性的必录字段
     * @param baseDataDyMap 基础资料实体对象缓存
     */
    public static Map<String, String> checkData(String entityName, List<Map<String, Object>> mapList,
        List<String> ignoreBusList, List<String> ignoreMustInputFields,
        Map<String, Map<Long, DynamicObject>> baseDataDyMap) {
        // Collects messages from both checks, keyed by _uniquecode; a row reported by the
        // required-field check is already removed from mapList, so the base-data check never looks
        // at it and each row gets at most one message.
        Map<String, String> resultMap = new HashMap<>(16);

        Map<String, String> mustInputField = new HashMap<>(16);
        Map<String, String> baseDataField = new HashMap<>(16);
        Map<String, String> baseDataEntityName = new HashMap<>(16);
        Map<String, String> baseDataSelectFields = new HashMap<>(16);

        // Fills the four maps from the entity's metadata, all keyed by property name: required
        // fields and base-data fields with their display names, plus the base-data target entity
        // ids and select strings.
        getMustInputAndBaseData(entityName, mustInputField, baseDataField, baseDataEntityName, baseDataSelectFields,
            ignoreBusList, ignoreMustInputFields);
        // 校验字段是否为空
        resultMap.putAll(checkFieldMustInput(mapList, mustInputField, API_UNIQUE_CODE));
        // 校验基础资料字段
        resultMap.putAll(
            checkBaseDataField(entityName, mapList, baseDataField, baseDataEntityName, baseDataSelectFields,
                API_UNIQUE_CODE, baseDataDyMap));
        return resultMap;
    }

    /**
     * Map集合对象转化为DynamicObject对象
     *
     * @param entityName 元数据id
     * @param mapList mapList
     * @param list 动态对象集合（引用传递）
     * @param baseDataDyMap 基础资料实体对象缓存
     * @return _uniquecode与DynamicObjectId映射关系
     */
    public static Map<Long, String> covert2DynamicObject(String entityName, List<Map<String, Object>> mapList,
        List<DynamicObject> list, Map<String, Map<Long, DynamicObject>> baseDataDyMap, List<String> ignoreSysList) {
        // The returned map goes from generated id to _uniquecode, so errors that batchExecuteOp
        // reports by primary key can be translated back to the caller's codes.
        Map<Long, String> map = new HashMap<>(16);
        if (mapList == null) {
            return map;
        }
        SWCDataServiceHelper helper = new SWCDataServiceHelper(entityName);
        // 预先生成ID
        long[] ids = DB.genLongIds("", mapList.size());
        for (int i = 0; i < mapList.size(); i++) {
            Map<String, Object> data = mapList.get(i);
            DynamicObject dynamicObject = helper.generateEmptyDynamicObject();
            long id = ids[i];
            dynamicObject.set("id", id);

            DataEntityPropertyCollection properties = dynamicObject.getDataEntityType().getProperties();

            // 给动态类型赋值
            setDynamicObjectValue(entityName, data, dynamicObject, properties, baseDataDyMap, ignoreSysList);
            // The code is read again from the row, so a row without _uniquecode maps its id to
            // null.
            map.put(id, MapUtils.getString(data, API_UNIQUE_CODE));
            // list is the caller's output: objects are appended in row order, and anything already
            // in it is kept.
            list.add(dynamicObject);
        }
        return map;
    }

    /**
     * Map集合对象转化为DynamicObject对象
     *
     * @param entityName 元数据id
     * @param mapList mapList
     * @param list 动态对象集合（引用传递）
     * @return _uniquecode与DynamicObjectId映射关系
     */
    public static Map<Long, String> covert2DynamicObject(String entityName, List<Map<String, Object>> mapList,
        List<DynamicObject> list, List<String> ignoreSysList) {
        // Same steps as the overload above, but fields are copied by the setDynamicObjectValue
        // overload that has no base-data cache, builds id-only base-data objects and rebuilds
        // entry rows.
        Map<Long, String> map = new HashMap<>(16);
        if (mapList == null) {
            return map;
        }
        SWCDataServiceHelper helper = new SWCDataServiceHelper(entityName);
        // 预先生成ID
        long[] ids = DB.genLongIds("", mapList.size());
        for (int i = 0; i < mapList.size(); i++) {
            Map<String, Object> data = mapList.get(i);
            DynamicObject dynamicObject = helper.generateEmptyDynamicObject();
            long id = ids[i];
            dynamicObject.set("id", id);

            DataEntityPropertyCollection properties = dynamicObject.getDataEntityType().getProperties();

            // 给动态类型赋值
            setDynamicObjectValue(entityName, data, dynamicObject, properties, ignoreSysList);
            map.put(id, MapUtils.getString(data, API_UNIQUE_CODE));
            list.add(dynamicObject);
        }
        return map;
    }

    /**
     * 更新Map集合对象转化为DynamicObject对象 Id保持一致
     *
     * @param entityName 元数据id
     * @param data data
     * @param dynamicObject DynamicObject
     * @param baseDataDyMap 基础资料实体对象缓存
     * @return _uniquecode与DynamicObjectId映射关系
     */
    public static Map<Long, String> changeDynamicObject(String entityName, Map<String, Object> data,
        DynamicObject dynamicObject, Map<String, Map<Long, DynamicObject>> baseDataDyMap, List<String> ignoreSysList) {
        Map<Long, String> map = new HashMap<>(16);
        // Applies the row onto an existing object and keeps its id, so an update maps the stored
        // primary key, not a new one, to the row's _uniquecode; the map always has exactly one
        // entry.
        DataEntityPropertyCollection properties = dynamicObject.getDataEntityType().getProperties();
        // 给动态类型赋值
        setDynamicObjectValue(entityName, data, dynamicObject, properties, baseDataDyMap, ignoreSysList);
        map.put(dynamicObject.getLong("id"), MapUtils.getString(data, API_UNIQUE_CODE));
        return map;
    }

    /**
     * 调用标准API执行操作 批量提交
     *
     * @param opName 操作名称
     * @param dynamicObjects 数据
     * @param operateOption 操作选项参数
     * @return 返回错误数据对应的id和提示信息
     */
    public static Map<Long, List<String>> batchExecuteOp(String opName, DynamicObject[] dynamicObjects,
        OperateOption operateOption) {
        Map<Long, List<String>> resultList = new HashMap<>(16);
        // An empty array returns no errors without invoking the operation.
        if (dynamicObjects.length == 0) {
            return resultList;
        }
        OperationServiceImpl opImpl = new OperationServiceImpl();
        // Runs the named operation in-process on the whole array in one call, so all objects share
        // one operation result.
        OperationResult operationResult = opImpl.localInvokeOperation(opName, dynamicObjects, operateOption);
        List<IOperateInfo> allErrorOrValidateInfos = operationResult.getAllErrorOrValidateInfo();
        for (IOperateInfo operateInfo : allErrorOrValidateInfos) {
            String message = operateInfo.getMessage();
            Long pkId = (Long)operateInfo.getPkValue();
            // Messages are grouped by primary key and one object can collect several; for example
            // two messages for id 5 give 5 -> [m1, m2], with getOrDefault plus put creating the
            // list on the first message.
            List<String> list = resultList.getOrDefault(pkId, new ArrayList<>(10));
            list.add(message);
            resultList.put(pkId, list);
        }
        return resultList;
    }

    /**
     * 构造返回Map结果集
     *
     * @param dataList dataList
     * @param errorMap errorMap
     * @return List<Map<String, Object>>
     */
    public static <T> List<Map<String, Object>> buildResultList(List<Map<String, Object>> dataList,
        Map<T, String> errorMap, String uuidKey) {
        // Produces one result per input row, in input order, each carrying the row's uuidKey value
        // and a success flag.
        List<Map<String, Object>> resultList = new ArrayList<>(10);
        for (Map<String, Object> data : dataList) {
            Map<String, Object> result = new HashMap<>(16);
            T unicode = (T)data.get(uuidKey);
            result.put(uuidKey, unicode);

            result.put("success", Boolean.TRUE);
            // errorMap must be keyed with the same type and values as the rows' uuidKey field; a
            // row with no message stays success=true, and a row with a message gets success=false
            // plus the message.
            String message = errorMap.get(unicode);
            if (message != null) {
                result.put("success", Boolean.FALSE);
                result.put("message", message);
            }
            resultList.add(result);
        }
        return resultList;
    }

    /**
     * DynamicObject赋值
     */
    private static void setDynamicObjectValue(String entityName, Map<String, Object> data,
        DynamicObject dynamicObject, DataEntityPropertyCollection properties,
        Map<String, Map<Long, DynamicObject>> baseDataDyMap, List<String> ignoreSysList) {
        // Only properties that appear as keys in the row and are not in ignoreSysList are touched,
        // so absent keys leave the object's current values unchanged.
        for (IDataEntityProperty property : properties) {
            String name = property.getName();
            if (ignoreSysList.contains(name) || !data.containsKey(name)) {
                continue;
            }
            if (property instanceof BasedataProp) {
                // 单据基础资料字段
                Map<Long, DynamicObject> dataMap = baseDataDyMap.getOrDefault(name, new HashMap<>(16));
                // Integer ids are widened to Long so they match the cache's Long keys; ids of
                // other types, such as String, match neither branch and the field is left as it
                // was.
                if (data.get(name) instanceof Long || data.get(name) instanceof Integer) {
                    Long id = Long.valueOf(data.get(name).toString());
                    // The fallback argument is built on every call, before the lookup; for id 0 it
                    // is null, and 0 is never cached, so a row value of 0 clears the field.
                    DynamicObject baseData = dataMap.getOrDefault(id,
                        getDynamicObjectById(((BasedataProp)property).getBaseEntityId(), id));
                    dynamicObject.set(name, baseData);
                }
                if (data.get(name) instanceof DynamicObject) {
                    dynamicObject.set(name, data.get(name));
                }
            } else if (property instanceof MulBasedataProp) {
                // 单据多基础资料字段
                dynamicObject.set(name, getMulBaseDataDyColl(entityName, (List<Long>)data.get(name), name,
                    ((MulBasedataProp)property).getBaseEntityId()));
            } else if (property instanceof EntryProp) {
                String entryName = property.getName();
                List<Map<String, Object>> ents = (List<Map<String, Object>>)data.getOrDefault(entryName, new ArrayList<>());
                DataEntityPropertyCollection entryProperties =
                    ((EntryProp)property)._collectionItemPropertyType.getProperties();
                SWCDataServiceHelper helper = new SWCDataServiceHelper(entityName);
                DynamicObjectCollection dynamicObjects = helper.generateEmptyEntryCollection(dynamicObject, entryName);
                for (Map<String, Object> ent : ents) {
                    DynamicObject entryObject = helper.generateEmptyEntryDynamicObject(entryName);
                    setDynamicObjectValue(entityName, ent, entryObject, entryProperties, baseDataDyMap, ignoreSysList);
                    dynamicObjects.add(entryObject);
                }
                dynamicObject.set(entryName, dynamicObjects);
            } else if (!(property instanceof LongProp)) {
                // 这里不给LongProp赋值,只给一些基础类型赋值
                if (data.get(name) != null) {
                    // A null row value leaves the current field value in place, and LongProp
                    // fields are never copied here; other values are set as given, with no type
                    // conversion.
                    dynamicObject.set(name, data.get(name));
                }
            }
        }
    }

    /**
     * DynamicObject赋值 适用于更新且一个编码存在1对多
     */
    private static void setDynamicObjectValue(String entityName, Map<String, Object> data,
        DynamicObject dynamicObject, DataEntityPropertyCollection properties, List<String> ignoreSysList) {
        // Unlike the overload above, this one writes null values, copies LongProp fields and gives
        // each entry row its own new entry object.
        for (IDataEntityProperty property : properties) {
            String propertyName = property.getName();
            // 不处理忽略字段
            if (ignoreSysList.contains(propertyName) || !data.containsKey(propertyName)) {
                continue;
            }
            // 获取data中该属性的值
            Object value = data.get(propertyName);
            if (property instanceof BasedataProp) {
                // 单据基础资料字段
                if (value instanceof Long || value instanceof Integer || value == null) {
                    // A Long, Integer or null value becomes an empty object of the base entity
                    // holding only that id, with no database read; for null, the object's id is
                    // set to null.
                    String baseEntityId = ((BasedataProp)property).getBaseEntityId();
                    HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper(baseEntityId);
                    DynamicObject baseEntityDynamicObject = baseServiceHelper.generateEmptyDynamicObject();
                    baseEntityDynamicObject.set("id", value);
                    dynamicObject.set(propertyName, baseEntityDynamicObject);
                } else if (value instanceof DynamicObject) {
                    dynamicObject.set(propertyName, value);
                }
            } else if (property instanceof MulBasedataProp) {
                // 单据多基础资料字段
                if (value instanceof List) {
                    // Elements are treated as Long ids; each becomes an element of the field's
                    // typed collection whose "fbasedataid" holds an id-only base object, or null
                    // for id 0 or null.
                    List<Long> mulBaseDataEditIds = (List<Long>)value;
                    String baseEntityId = ((MulBasedataProp)property).getBaseEntityId();
                    // New elements are appended to the object's current collection, so elements
                    // already in it are kept.
                    DynamicObjectCollection dyColl = dynamicObject.getDynamicObjectCollection(propertyName);
                    DynamicObjectType dynamicObjectType = dyColl.getDynamicObjectType();
                    for (Long mulBaseDataEditId : mulBaseDataEditIds) {
                        DynamicObject mulBasedataDy = new DynamicObject(dynamicObjectType);
                        DynamicObject baseDataDy = getDynamicObjectById(baseEntityId, mulBaseDataEditId);
                        mulBasedataDy.set("fbasedataid", baseDataDy);
                        dyColl.add(mulBasedataDy);
                    }
                    dynamicObject.set(propertyName, dyColl);
                }
            } else if (property instanceof EntryProp) {
                // 单据分录
                String entryName = property.getName();
                List<Map<String, Object>> ents =
                    (List<Map<String, Object>>)data.getOrDefault(entryName, new ArrayList<>());
                DataEntityPropertyCollection entryProperties =
                    ((EntryProp)property)._collectionItemPropertyType.getProperties();
                // 通过工具类生成DynamicObject分录集合
                SWCDataServiceHelper helper = new SWCDataServiceHelper(entityName);
                // The collection set on the object after the loop holds only entry rows built from
                // the payload, so an update's entries come wholly from the request.
                DynamicObjectCollection dynamicObjects = helper.generateEmptyEntryCollection(dynamicObject, entryName);
                for (Map<String, Object> ent : ents) {
                    // 通过工具类生成分录
                    DynamicObject entryObject = helper.generateEmptyEntryDynamicObject(entryName);
                    // Recursion fills each entry object from its row map using the entry's own
                    // properties, so nested entries are handled the same way.
                    setDynamicObjectValue(entityName, ent, entryObject, entryProperties, ignoreSysList);
                    dynamicObjects.add(entryObject);
                }
                dynamicObject.set(entryName, dynamicObjects);
            } else {
                // 这里给一些基础类型赋值,不处理系统类型
                dynamicObject.set(propertyName, value);
            }
        }
    }

    private static void getMustInputAndBaseData(String entityName, Map<String, String> mustInputField,
        Map<String, String> baseDataField, Map<String, String> baseDataEntityName,
        Map<String, String> baseDataSelectFields, List<String> ignoreBusList, List<String> ignoreMustInputFields) {
        // Properties are read from a freshly generated empty object of the entity, so the result
        // reflects metadata rather than stored data; the four maps are output parameters filled in
        // place.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
        DynamicObject data = serviceHelper.generateEmptyDynamicObject();
        DataEntityPropertyCollection properties = data.getDynamicObjectType().getProperties();
        for (IDataEntityProperty property : properties) {
            if (IGNORESYSLIST.contains(property.getName())) {
                continue;
            }
            // 如果该变量为真，这不校验单据中基础资料字段
            boolean ignoreBus = ignoreBusList.contains(property.getName());
            // 如果该变量为真，这不校验其非空性
            boolean ignoreMustInput = ignoreMustInputFields.contains(property.getName());
            // A property counts as required only if it is marked must-input and not listed in
            // ignoreMustInputFields; the value stored is the localized display name used in error
            // messages.
            if (property instanceof FieldProp && !ignoreMustInput && ((FieldProp)property).isMustInput()) {
                mustInputField.put(property.getName(), property.getDisplayName().getLocaleValue());
            }
            if (property instanceof BasedataProp) {
                if (!ignoreMustInput && ((BasedataProp)property).isMustInput()) {
                    mustInputField.put(property.getName(), property.getDisplayName().getLocaleValue());
                }
                // ignoreBusList only turns off the existence check; a listed base-data field can
                // still be required.
                if (!ignoreBus) {
                    baseDataField.put(property.getName(), property.getDisplayName().getLocaleValue());
                    baseDataEntityName.put(property.getName(), ((BasedataProp)property).getBaseEntityId());
                    // Select fields are recorded only for single base-data fields; multi base-data
                    // fields get none, so their lookup selects just id.
                    baseDataSelectFields.put(property.getName(), getBdSelectedAtrrStr(property));
                }
            }
            if (property instanceof MulBasedataProp) {
                if (!ignoreMustInput && ((MulBasedataProp)property).isMustInput()) {
                    mustInputField.put(property.getName(), property.getDisplayName().getLocaleValue());
                }
                if (!ignoreBus) {
                    baseDataField.put(property.getName(), property.getDisplayName().getLocaleValue());
                    baseDataEntityName.put(property.getName(), ((MulBasedataProp)property).getBaseEntityId());
                }
            }
        }
    }

    public static <T> Map<T, String> checkFieldMustInput(List<Map<String, Object>> mapList,
        Map<String, String> mustInputField, String uuidKey) {
        // Removes failing rows from mapList in place and returns one message per removed row,
        // keyed by its uuidKey value, so later steps only see complete rows.
        Map<T, String> resultMap = new HashMap<>(16);
        mapList.removeIf(data -> {
            List<String> notValueField = new ArrayList<>(10);
            mustInputField.forEach((key, value) -> {
                Object dataValue = data.get(key);
                // A Long 0 counts as missing, as does any absent value or one whose string form is
                // empty; other numbers, such as Integer 0, are judged by their string form and
                // pass.
                if (dataValue instanceof Long) {
                    if (0L == (Long)dataValue) {
                        notValueField.add(value);
                    }
                } else {
                    if (SWCStringUtils.isEmpty(MapUtils.getString(data, key))) {
                        notValueField.add(value);
                    }
                }
            });
            if (notValueField.isEmpty()) {
                return false;
            }
            // Joins the missing display names in curly quotes; for fields A and B the text is “A”
            // 、“B”, which is inserted into the localized required-field message.
            StringJoiner joiner = new StringJoiner("” 、“", "“", "”");
            notValueField.forEach(joiner::add);
            // Rows sharing a uuidKey value would overwrite each other's message; checkParam
            // rejects duplicate _uniquecode values beforehand.
            resultMap.put((T)data.get(uuidKey),
                String.format(Locale.ROOT,
                    ResManager.loadKDString("请填写%s。", "InterfaceCommonHelper_0", "swc-hcdm-business", new Object[0]),
                    joiner.toString()));
            return true;
        });
        return resultMap;
    }

    public static <T> Map<T, String> checkBaseDataField(String currentEntityName, List<Map<String, Object>> mapList,
        Map<String, String> baseDataField, Map<String, String> baseDataEntityName,
        Map<String, String> baseDataSelectFields, String uuidKey,
        Map<String, Map<Long, DynamicObject>> baseDataDyMap) {
        // 1. 校验基础资料是否存在
        Map<String, Set<Long>> baseDataMap = new HashMap<>(16);
        // The first pass gathers, per base-data field, every distinct non-zero id used by any row;
        // list values add all their elements, and scalar values are read as long, so absent or
        // unparsable values become 0 and are skipped.
        mapList.forEach(data -> {
            baseDataField.forEach((key, value) -> {
                Set<Long> baseDataIds = baseDataMap.getOrDefault(key, new HashSet<>(16));
                if (data.get(key) instanceof List) {
                    baseDataIds.addAll((List<Long>)data.get(key));
                } else {
                    long id = MapUtils.getLongValue(data, key);
                    if (0 != id) {
                        baseDataIds.add(id);
                    }
                }
                baseDataMap.put(key, baseDataIds);
            });
        });
        // One query per field; after the found ids are removed, each set holds only the missing
        // ids. For example, ids {1,2,3} with {1,3} found leave {2}. The found objects are cached
        // in baseDataDyMap for the converter.
        baseDataMap.forEach((key, value) -> {
            Map<Long, DynamicObject> dataMap =
                queryBaseDataMap(currentEntityName, key, baseDataEntityName.get(key), baseDataSelectFields.get(key),
                    value);
            value.removeAll(dataMap.keySet());
            baseDataDyMap.put(key, dataMap);
        });
        Map<T, String> resultMap = new HashMap<>(16);
        // The second pass removes each row that uses a missing id and records one message naming
        // every failing field.
        mapList.removeIf(data -> {
            List<String> notValueField = new ArrayList<>(10);
            baseDataMap.forEach((key, value) -> {
                if (data.get(key) instanceof List) {
                    // Works on a copy so retainAll leaves the row untouched; what remains are the
                    // missing ids. For example, input [1,2] with {2} missing reports the field's
                    // display name followed by “2”.
                    List<Long> inputList = new ArrayList<>((List<Long>)data.get(key));
                    inputList.retainAll(value);
                    if (!inputList.isEmpty()) {
                        StringJoiner joiner = new StringJoiner("” 、“", "“", "”");
                        inputList.forEach(id -> joiner.add(String.valueOf(id)));
                        notValueField.add(baseDataField.get(key) + joiner.toString());
                    }
                } else if (value.contains(MapUtils.getLong(data, key))) {
                    notValueField.add(baseDataField.get(key) + "“" + data.get(key) + "”");
                }
            });
            if (notValueField.isEmpty()) {
                return false;
            }
            // Field messages are joined with commas into the localized not-found message, keyed by
            // the row's uuidKey value.
            resultMap.put((T)data.get(uuidKey),
                String.format(Locale.ROOT, ResManager.loadKDString("%s不存在或不可用。", "InterfaceCommonHelper_1",
                    "swc-hcdm-business", new Object[0]), String.join(",", notValueField)));
            return true;
        });
        return resultMap;
    }

    // 校验生效日期与失效日期
    public static <T> Map<T, String> checkBsedAndBsledValue(List<Map<String, Object>> mapList, String uuidKey) {
        // bsed must already be a Date, and a row without one is not compared; an absent or null
        // bsled defaults to the maximum end date.
        Map<T, String> resultMap = new HashMap<>(16);
        mapList.removeIf(data -> {
            Date bsed = (Date)data.get("bsed");
            Date bsled = (Date)data.get("bsled");
            if (bsled == null) {
                bsled = SWCDateTimeUtils.getMaxBsled();
            }
            // Only a start strictly after the end fails, so equal dates pass; failing rows are
            // removed from mapList and reported by uuidKey.
            if (bsed != null && bsed.after(bsled)) {
                resultMap.put((T)data.get(uuidKey), ResManager.loadKDString("生效日期必须早于失效日期。",
                    "InterfaceCommonHelper_2", "swc-hcdm-business", new Object[0]));
                return true;
            }
            return false;
        });
        return resultMap;
    }

    public static <T> Map<T, String> checkStartAndEndValue(List<Map<String, Object>> mapList, String uuidKey) {
        Map<T, String> resultMap = new HashMap<>(16);
        mapList.removeIf(data -> {
            // A missing or unparsable startdate removes the row at once with a format message,
            // before the end date is looked at.
            Date bsed = parseToDate(data.get("startdate"));
            if (bsed == null) {
                resultMap.put((T)data.get(uuidKey), ResManager.loadKDString(
                    "生效日期格式不正确，请传入Date类型或yyyy-MM-dd格式字符串。", "InterfaceCommonHelper_4", "swc-hcdm-business", new Object[0]));
                return true;
            }
            // Writing the parsed Date back means later steps and the converters see Date values
            // instead of strings.
            data.put("startdate", bsed); // 更新为标准Date
            Object endDateVal = data.get("enddate");
            Date bsled;
            // A null or absent enddate is allowed; it is compared as the maximum end date and is
            // not written back.
            if (endDateVal != null) {
                bsled = parseToDate(endDateVal);
                if (bsled == null) {
                    resultMap.put((T)data.get(uuidKey), ResManager.loadKDString(
                        "失效日期格式不正确，请传入Date类型或yyyy-MM-dd格式字符串。", "InterfaceCommonHelper_5",
                        "swc-hcdm-business", new Object[0]));
                    return true;
                }
                data.put("enddate", bsled); // 更新为标准Date
            } else {
                bsled = SWCDateTimeUtils.getMaxBsled();
            }
            // Same strict comparison as checkBsedAndBsledValue: equal start and end dates pass.
            if (bsed.after(bsled)) {
                resultMap.put((T)data.get(uuidKey),
                    ResManager.loadKDString("生效日期必须早于失效日期。", "InterfaceCommonHelper_3", "swc-hcdm-business", new Object[0]));
                return true;
            }
            return false;
        });
        return resultMap;
    }

    /**
     * Accepts a Date as is, or a string in year-month-day form; any other type, or a string that
     * fails to parse, yields null, which the callers report as a format error.
     */
    private static Date parseToDate(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Date) {
            return (Date)value;
        }
        if (value instanceof String) {
            try {
                return SWCDateTimeUtils.parseDate((String)value, "yyyy-MM-dd");
            } catch (ParseException e) {
                LOGGER.error("[InterfaceCommonHelper] parseToDate failed, value: {}", value, e);
                return null;
            }
        }
        return null;
    }

    /**
     * 根据元数据查询基础资料的id和已选择属性
     * 
     * @param currentEntityName 元数据
     * @param key 基础资料字段名称
     * @param entityName 基础资料元数据
     * @param selectFields 已选择属性
     * @param ids ids
     * @return 返回基础资料元数据的DynamicObject对象
     */
    private static Map<Long, DynamicObject> queryBaseDataMap(String currentEntityName, String key, String entityName,
        String selectFields, Set<Long> ids) {
        // An empty or null id set skips the query, so fields no row uses cost no database call.
        if (CollectionUtils.isEmpty(ids)) {
            return new HashMap<>(10);
        }
        SWCDataServiceHelper helper = new SWCDataServiceHelper(entityName);
        QFilter filter = new QFilter("id", "in", ids);
        // id is always selected, ahead of any extra fields, because the results are keyed by
        // data.getLong("id").
        if (SWCStringUtils.isNotEmpty(selectFields)) {
            selectFields = "id," + selectFields;
        } else {
            selectFields = "id";
        }
        // Ids the query does not return are absent from the map, and checkBaseDataField reports
        // those as missing.
        DynamicObject[] query = helper.query(selectFields, new QFilter[] {filter});
        Map<Long, DynamicObject> map = new HashMap<>(16);
        for (DynamicObject data : query) {
            map.put(data.getLong("id"), data);
        }
        return map;
    }

    /**
     * 将多基础资料id值转为DynamicObjectCollection对象
     * 
     * @param entityName entityName
     * @param fieldValueIds fieldValueIds
     * @param fieldName fieldName
     * @param mulBasedataEntity mulBasedataEntity
     * @return DynamicObjectCollection
     */
    private static DynamicObjectCollection getMulBaseDataDyColl(String entityName, List<Long> fieldValueIds,
        String fieldName, String mulBasedataEntity) {
        // An empty object of the owning entity is generated only to obtain an empty collection of
        // the field's element type; a null or empty id list returns that empty collection.
        SWCDataServiceHelper helper = new SWCDataServiceHelper(entityName);
        // 多基础资料动态对象集合
        DynamicObject dyObj = helper.generateEmptyDynamicObject();
        DynamicObjectCollection dyColl = dyObj.getDynamicObjectCollection(fieldName);
        if (CollectionUtils.isEmpty(fieldValueIds)) {
            return dyColl;
        }
        DynamicObjectType dynamicObjectType = dyColl.getDynamicObjectType();
        for (Long fieldValueId : fieldValueIds) {
            DynamicObject mulBasedataDy = new DynamicObject(dynamicObjectType);
            DynamicObject baseDataDy = getDynamicObjectById(mulBasedataEntity, fieldValueId);
            // Each element's "fbasedataid" holds an id-only object from getDynamicObjectById, so
            // no base-data row is read here.
            mulBasedataDy.set("fbasedataid", baseDataDy);
            dyColl.add(mulBasedataDy);
        }
        return dyColl;
    }

    /**
     * 根据元数据Id获取DynamicObject对象
     * 
     * @param entityName entityName
     * @param id id
     * @return DynamicObject
     */
    private static DynamicObject getDynamicObjectById(String entityName, Long id) {
        // Builds an object of the metadata type carrying only the given primary key; a null or 0
        // id gives null instead.
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entityName);
        return (id == null || 0 == id) ? null : new DynamicObject(type, id);
    }

    private static String getBdSelectedAtrrStr(IDataEntityProperty prop) {
        // Flex fields are excluded, so they get an empty select string and their lookup selects
        // just id.
        if (prop instanceof BasedataProp && !(prop instanceof FlexProp)) {
            BasedataProp bdpro = (BasedataProp)prop;
            DynamicObjectType dynamicComplexPropertyType = bdpro.getDynamicComplexPropertyType();
            RefEntityType ref = (RefEntityType)dynamicComplexPropertyType;
            String extendName = ref.getExtendName();
            // Strips the base entity id and the square brackets from the reference type's extend
            // name; queryBaseDataMap uses the remaining text as extra select fields.
            String replace = extendName.replace(bdpro.getBaseEntityId(), "").replace("[", "").replace("]", "");
            return replace;

        }
        if (prop instanceof MulBasedataProp) {
            MulBasedataProp mulProp = (MulBasedataProp)prop;
        }
        return "";
    }

    public static DynamicObjectCollection queryDynamicObjects(String entity, List<String> selectProperties,
        QFilter qFilter, String orderBy, int start, int limit) {

        // The properties are joined with commas into one select string, and qFilter is passed as
        // the only filter.
        String selectProp = String.join(",", selectProperties);
        DynamicObjectCollection coll = null;
        // The DataSet is closed when the block ends, so it must be converted into a plain
        // collection inside the block; start and limit page the rows, and the entry-distinct
        // option is passed to the query.
        try (DataSet dataSet = ORM.create().queryDataSet("queryDynamicObjects." + entity, entity, selectProp,
            new QFilter[] {qFilter}, orderBy, start, limit, WithEntityEntryDistinctable.get())) {
            coll = ORM.create().toPlainDynamicObjectCollection(dataSet);
        }

        return coll;
    }

}
