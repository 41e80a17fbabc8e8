/*
 * Shared routines for the person entries of the pay-adjustment apply bill. They query standard-scm
 * records and group their entry items, write computed results back onto entry rows, build match
 * keys, check the bill's must-input header fields, size batches and read limits from system
 * parameters. The add-person path starts at getAddAdjFileReturnData. It resolves each file's
 * current scm version id, groups files by version and salary structure, then loads the scm entries
 * and emits one AddFileReturnData per matching item. setEntryValueByMap bulk-loads every
 * referenced base-data id before touching any row, then sets each field through an optional result
 * function. All members are static and no mutable state is kept between calls.
 */
package kd.swc.hcdm.business.domain.applybill.helper;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.param.CustomParam;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.sdk.swc.hcdm.common.enums.AdjAttributionTypeEnum;
import kd.swc.hcdm.business.domain.salarystandardscm.SalaryStandardScmHelper;
import kd.swc.hcdm.business.domain.stdscm.StdScmEntryMatchHelper;
import kd.swc.hcdm.common.applybill.constants.ApplyBillConstants;
import kd.swc.hcdm.common.entity.adjapprbill.AddFileReturnData;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCShowFormServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections4.MapUtils;

/**
 * 薪酬调整-定调薪人员-共用方法工具类
 */
public class ApplyBillPersonHelper {
    private static final Log LOGGER = LogFactory.getLog(ApplyBillPersonHelper.class);

    /**
     * Batch size returned by calBatchSize for the 2–3 item tier.
     */
    static final int BATCH_SIZE = 500;
    public static final String COEFFICIENT_TABLE_ID = "_coefficientTableId";
    /**
     * Resource project name passed to ResManager.loadKDString for every localized message built in
     * this class.
     */
    public static final String SWC_HCDM_BUSINESS="swc-hcdm-business";
    /**
     * Property of the salary-adjustment reason base data that getAttributionType reads.
     */
    public static final String KEY_ATTRIBUTION_TYPE = "attributiontype";

    /**
     * 批量查询stdScm的entry分录，并根据stdScm的主键进行分组
     *
     * @param stdScmIds 标准定岗id集合
     * @param appScope  应用范围
     * @return 地图对象（主键，薪酬结构id）-> 标准项目id
     */
    public static Map<String, Set<Long>> queryScmItemMap(List<Long> stdScmIds, String appScope) {
        // Either empty input short-circuits with an immutable empty map, so callers must not add
        // to the result.
        if (CollectionUtils.isEmpty(stdScmIds)
                || SWCStringUtils.isEmpty(appScope)) {
            return Collections.emptyMap();
        }
        // Selecting entryentity paths makes the query return one flat record per entry row rather
        // than one per header, which is what lets the grouping below see each entry's item.
        String selProp = "id,entryentity.salstructurent.id,entryentity.standarditem.id,entryentity.salarystandard.id,entryentity.salarystandard.sourcevid,entryentity.matchstrategyid.id,entryentity.excesscontrol,entryentity.appscope,entryentity.matchtype";

        DynamicObject[] dynamicObjects = StdScmEntryMatchHelper.queryStdScmByIdAndAppScope(stdScmIds, appScope, selProp);

        // The group key is the header id and the entry's salary structure id joined by "#", e.g.
        // "100#7". Entries sharing both values collapse their standard item ids into one set, so a
        // repeated item appears once.
        return Arrays.stream(dynamicObjects).collect(Collectors.groupingBy(item ->
                String.join("#", item.getString("id"), item.getString("entryentity.salstructurent.id")),
                Collectors.mapping(item -> item.getLong("entryentity.standarditem.id"), Collectors.toSet())));
    }


    /**
     * Maps each requested id to its datastatus string. Ids that the query does not return are
     * simply absent from the map.
     */
    public static Map<Long, String> queryStdScmStatus(List<Long> stdScmIds) {
        if (CollectionUtils.isEmpty(stdScmIds)) {
            return Collections.emptyMap();
        }
        SWCDataServiceHelper stdScmHelper = new SWCDataServiceHelper("hcdm_stdscm");
        QFilter filter = new QFilter("id", "in", stdScmIds);
        DynamicObjectCollection stdScmVColl = stdScmHelper.queryOriginalCollection("id,datastatus",
                new QFilter[]{filter});
        if (stdScmVColl == null || stdScmVColl.size() == 0) {
            return Collections.emptyMap();
        }
        // Collectors.toMap throws IllegalStateException if the same id appears twice in the query
        // result.
        return stdScmVColl.stream()
                .collect(Collectors.toMap(item -> item.getLong("id"), item -> item.getString("datastatus")));
    }


    /**
     *
     * @param resultMap         结果的map, 结果map中key必须等于entrydata中key
     * @param entryData         分录
     * @param fields            要获取结果的值的字段集合
     * @param resultCalFunction 处理结果的函数, 如果传入为null,newValue会直接设置到分录中
     */
    public static void setEntryValueByMap(Map<String, Map<String, Object>> resultMap,
                                          Map<String, DynamicObject> entryData,
                                          Set<String> fields,
                                          Function<Map<String, Object>, Object> resultCalFunction) {
        // Nothing is written when either map is empty. Rows whose key is missing from resultMap
        // are also left untouched later, because they get an empty map.
        if (CollectionUtils.isEmpty(entryData) || CollectionUtils.isEmpty(resultMap)) {
            return;
        }
        // The property set of the first row is used for every row, so all rows in entryData must
        // share one entity type.
        Optional<DynamicObject> firstOp = entryData.values().stream().findFirst();
        if (!firstOp.isPresent()) {
            return;
        }
        DynamicObject first = firstOp.get();
        DataEntityPropertyCollection properties = first.getDataEntityType().getProperties();
        Map<String, List<Object>> fieldIdMap = new HashMap<>(16);
        Map<String, DynamicObjectType> fieldPropTypeMap = new HashMap<>(16);
        // A null or empty fields set means every field present in resultMap is processed.
        boolean isFieldEmpty = CollectionUtils.isEmpty(fields);
        // First pass: collect every non-empty id referenced by a base-data or multi-base-data
        // value, grouped by base entity number. This lets each entity be loaded in one call
        // instead of once per row.
        for (Map<String, Object> value : resultMap.values()) {
            value.forEach((field, dataValue) -> {
                if (!isFieldEmpty && !fields.contains(field)) {
                    return;
                }
                IDataEntityProperty property = properties.get(field);
                if (property instanceof BasedataProp && dataValue != null) {
                    String baseEntityId = ((BasedataProp) property).getBaseEntityId();
                    fieldPropTypeMap.computeIfAbsent(baseEntityId, (item) -> (DynamicObjectType) ((BasedataProp) property).getComplexType());
                    // A Long 0 or a blank String counts as no reference and is not loaded. Such a
                    // row therefore receives a null DynamicObject in the second pass.
                    if (dataValue instanceof Long && !((Long) dataValue).equals(0L)) {
                        List<Object> objects = fieldIdMap.computeIfAbsent(baseEntityId, (item) -> new ArrayList<>(10));
                        objects.add(dataValue);
                    } else if (dataValue instanceof String && !SWCStringUtils.isEmpty((String) dataValue)) {
                        List<Object> objects = fieldIdMap.computeIfAbsent(baseEntityId, (item) -> new ArrayList<>(10));
                        objects.add(dataValue);
                    }
                }
                if (property instanceof MulBasedataProp && dataValue != null) {
                    String baseEntityId = ((MulBasedataProp) property).getBaseEntityId();
                    fieldPropTypeMap.computeIfAbsent(baseEntityId, (item) -> (DynamicObjectType) ((MulBasedataProp) property).getComplexType());
                    // Only a non-empty List value has its ids preloaded. A DynamicObjectCollection
                    // value is passed through unchanged in the second pass.
                    if (dataValue instanceof List && !CollectionUtils.isEmpty((List<?>) dataValue)) {
                        List<Object> objects = fieldIdMap.computeIfAbsent(baseEntityId, (item) -> new ArrayList<>(10));
                        objects.addAll((List<?>) dataValue);
                    }
                }
            });
        }
        Map<String, Map<Object, DynamicObject>> cacheMap = new HashMap<>(16);
        fieldIdMap.forEach((entityNumber, ids) -> {
            // Entities whose load returns nothing are left out of cacheMap. Later lookups for them
            // fall back to an empty map and yield null.
            Map<Object, DynamicObject> cache = BusinessDataReader.loadFromCache(ids.toArray(), fieldPropTypeMap.get(entityNumber));
            if (CollectionUtils.isEmpty(cache)) {
                return;
            }
            cacheMap.put(entityNumber, cache);
        });
        // Without a custom function, the value written is the newValue entry of the map built by
        // genCalMap, i.e. the resolved value itself.
        Function<Map<String, Object>, Object> resultCal = Optional.<Function<Map<String, Object>, Object>>ofNullable(resultCalFunction).orElse((dataMap) -> MapUtils.getObject(dataMap, "newValue"));
        // Second pass: for each row, apply its own result map field by field, using the records
        // loaded above.
        entryData.forEach((key, row) -> {
            Map<String, Object> dataMap = resultMap.getOrDefault(key, Collections.emptyMap());
            dataMap.forEach((field, value) -> {
                IDataEntityProperty property = properties.get(field);
                // Fields not defined on the entity type are ignored, even when they are listed in
                // fields.
                if (property == null) {
                    return;
                }
                if (!isFieldEmpty && !fields.contains(field)) {
                    return;
                }
                Object oldValue = row.get(field);
                if (property instanceof BasedataProp) {
                    String baseEntityId = ((BasedataProp) property).getBaseEntityId();
                    // The raw id from the result map is swapped for the loaded record. For
                    // example, value 1001L becomes the cached record with id 1001, or null if it
                    // was not loaded.
                    DynamicObject newValue = cacheMap.getOrDefault(baseEntityId, Collections.emptyMap()).get(value);
                    row.set(field, resultCal.apply(genCalMap(key, field, oldValue, newValue, row)));
                    return;
                }
                if (property instanceof MulBasedataProp) {
                    // A value that is already a collection is handed to the result function as it
                    // is, without any lookup.
                    if (value instanceof DynamicObjectCollection) {
                        row.set(field, resultCal.apply(genCalMap(key, field, oldValue, value, row)));
                        return;
                    }
                    if (value instanceof List) {
                        String baseEntityId = ((MulBasedataProp) property).getBaseEntityId();
                        Map<Object, DynamicObject> entityDataMap = cacheMap.getOrDefault(baseEntityId, Collections.emptyMap());
                        // The row's existing collection is cleared and refilled in place, with one
                        // new entry per id in input order and fbasedataid set to the loaded
                        // record. An id missing from the cache gives an entry whose fbasedataid is
                        // null.
                        DynamicObjectCollection dynamicObjectCollection = row.getDynamicObjectCollection(field);
                        dynamicObjectCollection.clear();
                        for (Object temp : (List<?>) value) {
                            DynamicObject instance = dynamicObjectCollection.addNew();
                            instance.set("fbasedataid", entityDataMap.get(temp));
                        }
                        row.set(field, resultCal.apply(genCalMap(key, field, oldValue, dynamicObjectCollection, row)));
                        return;
                    }

                }
                // For multi-language text, when the current-locale text already equals the new
                // value, the field is not set and the result function is not called.
                if (property instanceof MuliLangTextProp) {
                    if (oldValue instanceof OrmLocaleValue) {
                        String localeValue = ((OrmLocaleValue) oldValue).getLocaleValue();
                        if (SWCStringUtils.isNotEmpty(localeValue) && localeValue.equals(value)) {
                            return;
                        }
                    }
                }
                // Plain fields, and multi-base-data values that are neither collection nor List,
                // are written with the value exactly as given.
                row.set(field, resultCal.apply(genCalMap(key, field, oldValue, value, row)));
            });
        });

    }

    /**
     * Packs the context handed to the result function under fixed keys: field, key, oldValue,
     * newValue and the row itself, so a custom function can decide from any of them.
     */
    private static Map<String, Object> genCalMap(String key, String field, Object oldValue, Object newValue, DynamicObject row) {
        Map<String, Object> result = new HashMap<>(16);
        result.put("field", field);
        result.put("key", key);
        result.put("oldValue", oldValue);
        result.put("newValue", newValue);
        result.put("row", row);
        return result;
    }


    /**
     * 根据调薪档案id, 薪酬项目, 序号生成key
     *
     * @param temMap 待解析的map对象
     * @return 被解析出的key
     */
    public static String genMatchKey(Map<String, Object> temMap) {
        // A missing or zero adjfile yields null so callers can skip such rows. A missing
        // standarditem or seq defaults to 0, e.g. {adjfile:5, seq:2} gives "5#0#2".
        Long adjFileId = MapUtils.getLong(temMap, "adjfile");
        if (adjFileId == null || adjFileId.equals(0L)) {
            return null;
        }
        Long itemID = MapUtils.getLong(temMap, "standarditem", 0L);
        Integer seq = MapUtils.getInteger(temMap, "seq", 0);
        return String.join("#", String.valueOf(adjFileId), String.valueOf(itemID), String.valueOf(seq));
    }


    /**
     * Builds the same adjfile#standarditem#seq shape from an entry row, so keys from both
     * overloads can be compared. Unlike the map overload it has no zero check and never returns
     * null.
     */
    public static String genMatchKey(DynamicObject entry) {
        String adjFileId = entry.getString("adjfile.id");
        String itemID = entry.getString("standarditem.id");
        String index = entry.getString("seq");
        return String.join("#", adjFileId, itemID, index);
    }

    /**
     * hcdm-薪酬调整申请单校验编辑态必录项
     *
     */
    public static boolean validateAdjApprBillMustInput(IFormView billView, FormOperate source) {
        // Returns true after showing a message when at least one required header field is empty. A
        // false result means the caller may go on with the operation.
        IDataModel billModel = billView.getModel();
        List<LocaleString> checkRequiredList = checkRequired(billModel);
        if (!CollectionUtils.isEmpty(checkRequiredList)) {
            // A single missing field is shown as a tip. Several fields are listed in an
            // operation-result form, with one message per field.
            if (checkRequiredList.size() == 1) {
                LocaleString localeString = checkRequiredList.get(0);
                billView.showTipNotification(ResManager.loadKDString("请先填写基本信息中的“{0}”。", "ApplyBillPersonHelper_0", SWC_HCDM_BUSINESS, localeString.getLocaleValue()));
            } else {
                List<String> errorMsgList = new ArrayList<>(checkRequiredList.size());
                for (LocaleString checkRequired : checkRequiredList) {
                    errorMsgList.add(ResManager.loadKDString("请先填写基本信息中的“{0}”。", "ApplyBillPersonHelper_0", SWC_HCDM_BUSINESS, checkRequired.getLocaleValue()));
                }
                LocaleString operateName = source.getOperateName();
                // For add_adjfile the operation name is replaced by a fixed localized name and the
                // title leaves out the bill number. Other operations put billno into the title.
                if ("add_adjfile".equals(source.getOperateKey())) {
                    operateName = new LocaleString(ResManager.loadKDString("添加定调薪人员", "ApplyBillPersonHelper_3", SWC_HCDM_BUSINESS));
                }
                String title = null;
                if ("add_adjfile".equals(source.getOperateKey())) {
                    title = ResManager.loadKDString("{0}失败", "ApplyBillPersonHelper_1",SWC_HCDM_BUSINESS, operateName.getLocaleValue());
                }else{
                    String billNo = billView.getModel().getDataEntity().getString("billno");
                    title = ResManager.loadKDString("“{0}”{1}失败", "ApplyBillPersonHelper_2", SWC_HCDM_BUSINESS, billNo, operateName.getLocaleValue());
                }
                FormShowParameter parameters = SWCShowFormServiceHelper.getOperationResultParameter(operateName.getLocaleValue(), title, errorMsgList);
                billView.showForm(parameters);
            }
            return true;
        }
        return false;
    }

    /**
     * Returns the display names of must-input fields that are empty, in the order
     * collectMustInputFieldList gives. Three fields follow special rules.
     */
    public static List<LocaleString> checkRequired(IDataModel billModel) {
        String attributionType = getAttributionType(billModel);
        Map<String, IDataEntityProperty> propertyMap = billModel.getDataEntityType().getFields();
        List<String> mustInputFieldList = collectMustInputFieldList(propertyMap);
        List<LocaleString> checkRequiredList = new ArrayList<>(10);
        for (String mustInputField : mustInputFieldList) {
            // The property is always found, because the field names come from this same map.
            IDataEntityProperty property = propertyMap.get(mustInputField);
            LocaleString displayName = property.getDisplayName();
            String mustInputValue = billModel.getDataEntity().getString(mustInputField);
            if("billname".equals(mustInputField)){
                if (SWCStringUtils.isEmpty(mustInputValue)) {
                    checkRequiredList.add(displayName);
                }
                continue;
            }
            // caltype counts as missing only when the attribution type equals the ADJATTRTYPE
            // code. For any other type an empty value is accepted.
            if("caltype".equals(mustInputField)){
                if (AdjAttributionTypeEnum.ADJATTRTYPE.getCode().equals(attributionType) && SWCStringUtils.isEmpty(mustInputValue)) {
                    checkRequiredList.add(displayName);
                }
                continue;
            }
            //标准薪酬项目基础资料过滤分录里的数据状态与可用状态，不能直接getString()获取
            if ("stditem".equalsIgnoreCase(mustInputField)){
                if(CollectionUtils.isEmpty(billModel.getDataEntity().getDynamicObjectCollection(mustInputField))){
                    checkRequiredList.add(displayName);
                }
                continue;
            }
            // Every other must-input field is missing when its string value is empty.
            if (SWCStringUtils.isEmpty(mustInputValue)) {
                checkRequiredList.add(displayName);
            }
        }
        return checkRequiredList;
    }

    public static String getAttributionType(IDataModel billModel) {
        return getAttributionType(billModel.getDataEntity());
    }

    /**
     * The parameter is the bill entity itself; the salary-adjustment reason is read from its
     * salaryadjrsn field.
     */
    public static String getAttributionType(DynamicObject billModel) {
        DynamicObject salaryAdjRsn = billModel.getDynamicObject("salaryadjrsn");
        String attributionType = null;
        if (salaryAdjRsn == null) {
            //没有选择调薪原因时认为是降薪
            attributionType = AdjAttributionTypeEnum.DECATTRTYPE.getCode();
        } else {
            // When a reason is set, its attribution type is returned as stored, which may itself
            // be null.
            attributionType = salaryAdjRsn.getString(KEY_ATTRIBUTION_TYPE);
        }
        return attributionType;
    }

    /**
     * Output order follows the map's iteration order, so the order of messages in
     * validateAdjApprBillMustInput does too.
     */
    public static List<String> collectMustInputFieldList(Map<String, IDataEntityProperty> propertyMap) {
        List<String> mustInputFieldList = new ArrayList<>(10);
        for (Map.Entry<String, IDataEntityProperty> entry : propertyMap.entrySet()) {
            IDataEntityProperty iDataEntityProperty = entry.getValue();
            // Only FieldProp, BasedataProp and MulBasedataProp instances are inspected. Properties
            // of any other kind are never collected as required.
            if (iDataEntityProperty instanceof FieldProp) {
                FieldProp fieldProp = (FieldProp) iDataEntityProperty;
                if (fieldProp.isMustInput()) {
                    mustInputFieldList.add(fieldProp.getName());
                }
            } else if (iDataEntityProperty instanceof BasedataProp) {
                BasedataProp basedataProp = (BasedataProp) iDataEntityProperty;
                if (basedataProp.isMustInput()) {
                    mustInputFieldList.add(basedataProp.getName());
                }
            } else if (iDataEntityProperty instanceof MulBasedataProp) {
                MulBasedataProp mulBasedataProp = (MulBasedataProp) iDataEntityProperty;
                if (mulBasedataProp.isMustInput()) {
                    mustInputFieldList.add(mulBasedataProp.getName());
                }
            }
        }
        return mustInputFieldList;
    }


    /**
     * Larger item counts get smaller batches. For example, 15 items fall in the <=20 tier and get
     * 100, 40 items get 20, and anything over 100 gets 1. Zero or negative counts take the first
     * tier, 1000.
     */
    public static int calBatchSize(int itemCount) {
        if (itemCount <= 1) {
            return 1000;
        }
        if (itemCount <= 3) {
            return BATCH_SIZE;
        }
        if (itemCount <= 10) {
            return 200;
        }
        if (itemCount <= 20) {
            return 100;
        }
        if (itemCount <= 30) {
            return 50;
        }
        if (itemCount <= 50) {
            return 20;
        }
        if (itemCount <= 100) {
            return 10;
        }
        return 1;
    }

    /**
     * 获取添加定调薪人员返回信息
     *
     * @param fileObjMap 调薪档案map
     * @param tempEffectiveDate 生效日期
     * @return List<AddFileReturnData>
     */
    public static List<AddFileReturnData> getAddAdjFileReturnData(Map<Object, DynamicObject> fileObjMap,
                                                                      Date tempEffectiveDate) {
        // adjFileIdBoId starts empty, is filled by getStdScmDataGroupByAdjFile and is then read by
        // getStdScmEntryDataByAdjFileData, so these calls must run in this order.
        Map<Long,Long> adjFileIdBoId = new HashMap<>(fileObjMap.size());
        Map<Long, Long> fileScmIdMap = new HashMap<>(fileObjMap.size());
        // The keys of fileObjMap are not read; each file is identified by its own id field and
        // linked to its stdscm.id.
        for(Map.Entry<Object,DynamicObject> entry:fileObjMap.entrySet()){
            DynamicObject fileDy = entry.getValue();
            fileScmIdMap.put(fileDy.getLong("id"),fileDy.getLong("stdscm.id"));
        }
        // Files whose scm record fails the current, enabled and audited filter come back mapped to
        // 0.
        Map<Long, Long> adjFileIdStdScmVid = getAdjFileStdScmVidByBsed(fileScmIdMap, tempEffectiveDate);
        Map<Long, Map<Long, Set<Long>>> adjFileMap = getStdScmDataGroupByAdjFile(fileObjMap,
                adjFileIdBoId, adjFileIdStdScmVid);
        return getStdScmEntryDataByAdjFileData(adjFileMap,adjFileIdBoId);
    }

    /**
     * 查询当前版本、可用且已审核的标准定岗，获取档案对应的标准定岗版本ID，未找到时为0
     *
     * @param fileScmIdMap      定调薪人员map，结构key：档案id value：标准定岗id
     * @param tempEffectiveDate 定调薪生效日期
     * @return 档案id -> 标准定岗版本ID
     */
    public static Map<Long, Long> getAdjFileStdScmVidByBsed(Map<Long, Long> fileScmIdMap, Date tempEffectiveDate) {
        Map<Long, Long> fileScmVidMap = new HashMap<>(16);
        // A null input yields an empty map. The result is a new HashMap, so callers may add to it.
        if (fileScmIdMap == null) {
            return fileScmVidMap;
        }
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_stdscm");
        // Only records that are the current version, enabled, in status C and with datastatus 1 or
        // 0 are considered.
        QFilter qFilter = new QFilter("iscurrentversion", "=", "1");
        qFilter.and(new QFilter("enable", "=", "1"));
        qFilter.and(new QFilter("status", "=", "C"));
        qFilter.and(new QFilter("datastatus", "in", new String[]{"1", "0"}));
        qFilter.and(new QFilter("id", "in", fileScmIdMap.values()));
        DynamicObjectCollection stdScmDys = helper.queryOriginalCollection("id,sourcevid", qFilter.toArray());
        Map<Long,Long> stdScmBoIdIdMap = new HashMap<>(16);
        for (DynamicObject stdScmDy : stdScmDys) {
            // Maps each matching record's id to its sourcevid, the version id handed back to
            // callers.
            stdScmBoIdIdMap.put(stdScmDy.getLong("id"), stdScmDy.getLong("sourcevid"));
        }
        for (Map.Entry<Long, Long> entry : fileScmIdMap.entrySet()) {
            Long fileId = entry.getKey();
            Long stdScmBoIdOrId = entry.getValue();
            // A file whose scm id did not pass the filter gets 0. For example, file 11 with
            // filtered-out scm 300 yields 11 -> 0, so it is later grouped under version key 0.
            Long stdScmvId =  stdScmBoIdIdMap.getOrDefault(stdScmBoIdOrId,0L);
            fileScmVidMap.put(fileId, stdScmvId);
        }

        return fileScmVidMap;
    }

    /**
     * 封装调薪档案按标准定岗Vid分组的数据
     *
     * @param fileObj          调薪档案数据 item:调薪档案数据
     * @param adjFileIdBoId    收集档案id -> 档案boid
     * @param adjFileIdStdScmVid 档案id标准定岗vid
     * @return adjFileMap 档案按标准定岗vid分组的数据 <档案ID,<标准定岗vid,<薪酬结构id>>>
     */
    private static Map<Long, Map<Long, Set<Long>>> getStdScmDataGroupByAdjFile(Map<Object, DynamicObject> fileObj,
                                                                               Map<Long,Long> adjFileIdBoId,
                                                                               Map<Long, Long> adjFileIdStdScmVid) {
        //档案ID->标准定岗版本ID->薪酬结构ID集合
        Map<Long, Map<Long, Set<Long>>> adjFileMap = new HashMap<>(16);

        // Builds the map file id -> version id -> salary structure ids. It also fills the caller's
        // adjFileIdBoId as a side effect.
        for (Map.Entry<Object, DynamicObject> fileObjEntry : fileObj.entrySet()) {
            DynamicObject fileObjEntryValue = fileObjEntry.getValue();
            //档案ID
            Long adjFileId =fileObjEntryValue.getLong("id");
            //标准定岗版本ID
            Long stdScmVId = adjFileIdStdScmVid.get(adjFileId);
            //薪酬结构ID
            Long salayStrucId =fileObjEntryValue.getLong("salarystructure.id");
            Map<Long, Set<Long>> idStcIdMap = adjFileMap.computeIfAbsent(adjFileId, o1 -> new HashMap<>(16));
            // The set is created even when nothing is added to it, so every file still gets an
            // entry under its version id.
            Set<Long> salayStrucIdSet = idStcIdMap.computeIfAbsent(stdScmVId, o1 -> Sets.newHashSet());
            //标准定岗分录上,薪酬结构id为0情况使用，这种情况选择的标准定岗的所有符合条件的薪酬项目都带出
            if (salayStrucId != 0) {
                salayStrucIdSet.add(salayStrucId);
            }
            // Records the file's boid so the result records can carry it as AdjFileId.
            adjFileIdBoId.put(adjFileId, fileObjEntryValue.getLong("boid"));
        }
        return adjFileMap;
    }

    /**
     * 对比标准定岗的薪酬结构和档案上的薪酬结构，如果有相同的薪酬结构，找出相同的薪酬项目
     * @param adjFileMap 档案按标准定岗vid分组的数据 <档案ID,<标准定岗vid,<薪酬结构id>>>
     * @param adjFileIdBoId 档案id -> 档案boid
     * @return List<AddFileReturnData>
     */
    public static List<AddFileReturnData> getStdScmEntryDataByAdjFileData(Map<Long, Map<Long, Set<Long>>> adjFileMap,
                                                                           Map<Long,Long> adjFileIdBoId) {
        // Merges the per-file maps into version id -> union of structure ids, so each version's
        // entries are queried once for all files.
        Map<Long, Set<Long>> newStcToStrucMap = new HashMap<>(16);
        adjFileMap.values().stream().forEach(item -> item.keySet().stream().forEach(key -> {
            Set<Long> salayStrucIdSet = newStcToStrucMap.computeIfAbsent(key, o1 -> Sets.newHashSet());
            salayStrucIdSet.addAll(item.get(key));
            newStcToStrucMap.put(key, salayStrucIdSet);
        }));
        //标准定岗对应的标准定岗分录
        Map<Long, List<DynamicObject>> stdScmMap = SalaryStandardScmHelper.queryStdScmByIds(newStcToStrucMap);
        List<AddFileReturnData> addFileReturnDataList = new ArrayList<>(10);
        AddFileReturnData addFileReturnData = null;
        Iterator<Map.Entry<Long, Map<Long, Set<Long>>>> adjFileIterator = adjFileMap.entrySet().iterator();
        while (adjFileIterator.hasNext()){
            Map.Entry<Long, Map<Long, Set<Long>>> adjFileIteratorEntry = adjFileIterator.next();
            // The key is the file id, stored as AdjFileVId; adjFileIdBoId turns it into the boid
            // that is stored as AdjFileId.
            Long adjFileVId = adjFileIteratorEntry.getKey();
            Map<Long, Set<Long>> adjFileIteratorEntryValue = adjFileIteratorEntry.getValue();
            for(Map.Entry<Long, Set<Long>> entry:adjFileIteratorEntryValue.entrySet()){
                Long stdScmId = entry.getKey();
                Set<Long> salStructureIdSet = adjFileIteratorEntryValue.get(stdScmId);
                List<DynamicObject> stdScmDyObjList = stdScmMap.get(stdScmId);
                // When no entries come back for a version, which includes version 0, one record is
                // still emitted for the file. It carries the version id and a structure id (or
                // null) but no item data.
                if(CollectionUtils.isEmpty(stdScmDyObjList)){
                    addFileReturnData = new AddFileReturnData();
                    addFileReturnData.setAdjFileId(adjFileIdBoId.get(adjFileVId));
                    addFileReturnData.setAdjFileVId(adjFileVId);
                    addFileReturnData.setStdScmVersionId(stdScmId);
                    if(org.apache.commons.collections.CollectionUtils.isEmpty(salStructureIdSet)){
                        addFileReturnData.setSalayStructureId(null);
                    }else{
                        // The set is a HashSet, so findFirst returns an arbitrary element when the
                        // set holds more than one id.
                        addFileReturnData.setSalayStructureId(salStructureIdSet.stream().findFirst().get());
                    }
                    addFileReturnDataList.add(addFileReturnData);
                    continue;
                }
                for(DynamicObject stdScmEntry:stdScmDyObjList){
                    String appScope = stdScmEntry.getString("appscope");
                    // Only entries whose comma-wrapped appscope list contains the apply-bill scope
                    // code are used. The surrounding commas stop a code that merely contains it as
                    // a substring from matching.
                    if (!SWCStringUtils.isEmpty(appScope)
                            && appScope.contains("," + ApplyBillConstants.APP_SCOPE_APPLY_BILL + ",")) {
                        addFileReturnData = new AddFileReturnData();
                        addFileReturnData.setAdjFileId(adjFileIdBoId.get(adjFileVId));
                        addFileReturnData.setAdjFileVId(adjFileVId);
                        addFileReturnData.setStdScmVersionId(stdScmId);
                        addFileReturnData.setMatchStrategy(stdScmEntry.getString("matchstrategyid"));
                        long salStructureEntId = stdScmEntry.getLong("salstructurent.id");
                        addFileReturnData.setSalayStructureId(salStructureEntId);
                        addFileReturnData.setStandardItemId(stdScmEntry.getLong("standarditem.id"));
                        addFileReturnData.setStandardItemEnable(stdScmEntry.getString("standarditem.enable"));
                        addFileReturnData.setStandardItemStatus(stdScmEntry.getString("standarditem.status"));
                        // Excess control is copied only when present, so a null value leaves the
                        // record's own default.
                        if (stdScmEntry.getString("excesscontrol") != null) {
                            addFileReturnData.setExcessControl(stdScmEntry.getString("excesscontrol"));
                        }
                        // A record is built for every in-scope entry but kept only when the
                        // entry's structure id is among the file's structure ids. For example,
                        // file structures {7} keep entries with salstructurent 7 and drop those
                        // with 8.
                        if(salStructureIdSet.contains(salStructureEntId)){
                            addFileReturnDataList.add(addFileReturnData);
                        }
                    }
                }
            }
        }
        return addFileReturnDataList;
    }

    /**
     * Reads the limit from the cached custom system parameters. MapUtils.getInteger parses the
     * stored string and falls back to 5000 when the key is absent or unparsable.
     */
    public static int getMaxFileNum() {
        String systemParamKey = "SWC_HCDM_APPLYBILLENT_MAX_ADJ_FILE_NUM";
        CustomParam customParam = new CustomParam();
        customParam.getSearchKeySet().add(systemParamKey);
        Map<String, String> systemParam = SystemParamServiceHelper.loadCustomParameterFromCache(customParam);
        return MapUtils.getInteger(systemParam, systemParamKey, 5000);
    }

    /**
     * Same lookup pattern as getMaxFileNum for the row limit, with a default of 20000.
     */
    public static int getMaxRowNum() {
        String systemParamKey = "SWC_HCDM_APPLYBILLENT_MAX_ROW_NUM";
        CustomParam customParam = new CustomParam();
        customParam.getSearchKeySet().add(systemParamKey);
        Map<String, String> systemParam = SystemParamServiceHelper.loadCustomParameterFromCache(customParam);
        return MapUtils.getInteger(systemParam, systemParamKey, 20000);
    }

    /**
     * Same lookup pattern for the add-person count above which the add runs asynchronously, with a
     * default of 1000.
     */
    public static int getAsyncAddAdjFileNum() {
        String systemParamKey = "SWC_HCDM_APPLYBILLENT_ASYNC_ADD_ADJ_FILE_NUM";
        CustomParam customParam = new CustomParam();
        customParam.getSearchKeySet().add(systemParamKey);
        Map<String, String> systemParam = SystemParamServiceHelper.loadCustomParameterFromCache(customParam);
        return MapUtils.getInteger(systemParam, systemParamKey,1000);
    }
}
