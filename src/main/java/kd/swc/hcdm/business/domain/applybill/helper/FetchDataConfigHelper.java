/*
 * Turns fetch-data configuration into query parts. It flattens entity metadata into three maps
 * keyed by dotted field path: condition-type code, display name, and referenced base entity. It
 * turns configured filter rows into QFilter objects, with values coerced to the field's type, and
 * turns sort rows into order strings. It also resolves dotted paths across base-data references
 * and reads dates with a business error on failure. assembleFilterList is the main entry: it calls
 * assembleSingleFilter, which calls convertValueByFieldType, and it fills collections the caller
 * owns. Only the immutable operator map is shared static state.
 */
package kd.swc.hcdm.business.domain.applybill.helper;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableMap;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.AdminDivisionProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IconProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.PictureProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.swc.hcdm.common.applybill.enums.FetchDataCondFieldTypeEnum;
import kd.swc.hcdm.common.applybill.enums.FetchDataCondValueTypeEnum;
import kd.swc.hcdm.common.applybill.enums.FetchDataPersonBillParamsEnum;
import kd.swc.hcdm.common.applybill.enums.FetchDataTypeEnum;
import kd.swc.hsbp.common.enums.ConditionFieldTypeEnum;
import kd.swc.hsbp.common.enums.RuleOperatorEnum;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.lang3.ObjectUtils;

/** 
 * @description: 取数配置项帮助类
 */
public class FetchDataConfigHelper {

    private static final Log logger = LogFactory.getLog(FetchDataConfigHelper.class);
    /**
     * Maps an operator code to the comparison string handed to QFilter. Two groups share it: the
     * plain codes "0" to "4", and the RuleOperatorEnum values.
     */
    private static final Map<String, String> conditionMatchMap ;
    static {
        // Guava's builder rejects duplicate keys in build(). If any RuleOperatorEnum value equals
        // one of "0" to "4", class initialization fails, so both groups must stay distinct.
        conditionMatchMap = ImmutableMap.<String, String>builder()
                .put("0", "=")
                .put("1", ">")
                .put("2", ">=")
                .put("3", "<")
                .put("4", "<=")

                .put(RuleOperatorEnum.EQUAL.getValue(), "=")
                .put(RuleOperatorEnum.NOT_EQUAL.getValue(), "!=")
                .put(RuleOperatorEnum.GREATER_THAN.getValue(), ">")
                .put(RuleOperatorEnum.GREATER_OR_EQUAL.getValue(), ">=")
                .put(RuleOperatorEnum.LESS_THAN.getValue(), "<")
                .put(RuleOperatorEnum.LESS_OR_EQUAL.getValue(), "<=")
                .put(RuleOperatorEnum.IN.getValue(), "in")
                .put(RuleOperatorEnum.NOT_IN.getValue(), "not in")
                .put(RuleOperatorEnum.IS_NULL.getValue(), "is null")
                .put(RuleOperatorEnum.IS_NOT_NULL.getValue(), "is not null")
                .build();
    }

    /**
     * Keys of the input are entity names. Entry types get "key." as a path prefix and other entity
     * types get none. All entities write into the same three maps, so a field path repeated across
     * entities keeps the last value written. Example: entry "entryentity" with field "amount"
     * yields the key "entryentity.amount".
     */
    public static Map<String, Map<String, String>> getPropertyClassMap(Map<String, EntityType> propertieCollection) {
        // The result always holds "codeMap" (path to type code), "nameMap" (path to display name)
        // and "sourceMap" (base-data "path.id" to base entity id).
        Map<String, Map<String, String>> dataMap = new HashMap<>(2);
        Map<String, String> propertyClassMap = dataMap.computeIfAbsent("codeMap", codeMap -> new HashMap<>(16));
        Map<String, String> propertyNameMap = dataMap.computeIfAbsent("nameMap", nameMap -> new HashMap<>(16));
        Map<String, String> sourceMap = dataMap.computeIfAbsent("sourceMap", nameMap -> new HashMap<>(16));
        for (Map.Entry<String, EntityType> entry : propertieCollection.entrySet()) {
            String key = entry.getKey();
            EntityType entityType = entry.getValue();
            Map<String, IDataEntityProperty> fields = entityType.getFields();
            String prix ="";
            if (entityType instanceof EntryType){
                //如果是单据分录，处理成前缀为分录名 ：例如：entryentity.
                prix = key + ".";
            }
            // This is re-put on every loop pass with the same value, so the repetition is
            // harmless. The name map also receives the type code here, not a display name.
            propertyClassMap.put("id", ConditionFieldTypeEnum.TYPE_ID.getCode());
            propertyNameMap.put("id", ConditionFieldTypeEnum.TYPE_ID.getCode());
            // Copies the field values into a list because the recursive worker takes a List.
            List<IDataEntityProperty> propertyList = fields.values().stream().collect(Collectors.toList());
            doGetPropertyClassMap(propertyClassMap, propertyNameMap, prix, propertyList, "",sourceMap);
        }
        return dataMap;
    }


    /**
     * Walks properties recursively. prix builds the key path and namePrix builds the display path,
     * each ending in a dot when non-empty. Leaf types get a type code. Base-data references are
     * recorded as ID type and then expanded into the referenced type's properties. Example: field
     * "org" shown as "Org", with child "name" shown as "Name", gives keys "org" and "org.name",
     * and the display "Org.Name". Property types not matched by any branch add nothing.
     */
    public static void doGetPropertyClassMap(Map<String, String> propertyClassMap, Map<String, String> propertyNameMap,
                                       String prix, List<IDataEntityProperty> properties, String namePrix, Map<String, String> sourceMap) {
        for (IDataEntityProperty property : properties) {
            //多选的暂先不处理
            if (property instanceof MulComboProp){
                // Checked before every other branch, so a multi-select combo is never recorded
                // under any type.
                continue;
            }
            // Picture, icon and admin-division fields are all queried as plain text.
            if (property instanceof TextProp || property instanceof PictureProp || property instanceof IconProp || property instanceof AdminDivisionProp) {
                propertyClassMap.put(prix + property.getName(), ConditionFieldTypeEnum.TYPE_TEXT.getCode());
                propertyNameMap.put(prix + property.getName(), namePrix + property.getDisplayName());
            } else if (property instanceof ComboProp || property instanceof BooleanProp) {
                // Booleans share the enum type with combos, so their filters are compared as enum
                // values.
                propertyClassMap.put(prix + property.getName(), ConditionFieldTypeEnum.TYPE_ENUM.getCode());
                propertyNameMap.put(prix + property.getName(), namePrix + property.getDisplayName());
            } else if (property instanceof DateTimeProp) {
                propertyClassMap.put(prix + property.getName(), ConditionFieldTypeEnum.TYPE_DATE.getCode());
                propertyNameMap.put(prix + property.getName(), namePrix + property.getDisplayName());

            } else if (property instanceof BigIntProp) {
                // Long
                propertyClassMap.put(prix + property.getName(), "Long");
                propertyNameMap.put(prix + property.getName(), namePrix + property.getDisplayName());
            } else if (property instanceof DecimalProp) {
                //boid字段归属为ID类型
                if (SWCStringUtils.equals("boid", property.getName())) {
                    // A decimal named "boid" is typed as an ID, not a number. Its filter values
                    // therefore go through the ID conversion path.
                    propertyClassMap.put(prix + property.getName(), ConditionFieldTypeEnum.TYPE_ID.getCode());
                    propertyNameMap.put(prix + property.getName(), namePrix + property.getDisplayName());
                } else {
                    propertyClassMap.put(prix + property.getName(), ConditionFieldTypeEnum.TYPE_NUM.getCode());
                    propertyNameMap.put(prix + property.getName(), namePrix + property.getDisplayName());
                }
            } else if (property instanceof BasedataProp) {//基础资料字段
                // The children come from the referenced base-data type, so recursion follows the
                // reference, one level per nested base-data field.
                DataEntityPropertyCollection childProperties = ((BasedataProp) property).getDynamicComplexPropertyType().getProperties();
                //子信息
                List<IDataEntityProperty> childPropertieList = childProperties.stream().collect(Collectors.toList());

                String baseEntityId = ((BasedataProp) property).getBaseEntityId();
                propertyClassMap.put(prix + property.getName(), ConditionFieldTypeEnum.TYPE_ID.getCode());
                // The reference field itself is named "id" in the name map, not given its display
                // name.
                propertyNameMap.put(prix + property.getName(), "id");
                // The key carries the ".id" suffix, so the id sub-path can be traced to the base
                // entity it points to.
                sourceMap.put(prix + property.getName() + ".id", baseEntityId);
                // Both prefixes are extended with this field, so nested keys read as
                // "prix.field.child".
                doGetPropertyClassMap(propertyClassMap, propertyNameMap, prix + property.getName() + ".", childPropertieList, namePrix + property.getDisplayName() + ".",sourceMap);
            } else if (property instanceof MulBasedataProp) {//多选基础资料字段
                // Same handling as single base data, except the children come from getComplexType.
                DataEntityPropertyCollection childProperties = ((MulBasedataProp) property).getComplexType().getProperties();

                //子信息
                List<IDataEntityProperty> childPropertieList = childProperties.stream().collect(Collectors.toList());
                String baseEntityId = ((MulBasedataProp) property).getBaseEntityId();
                propertyClassMap.put(prix + property.getName(), ConditionFieldTypeEnum.TYPE_ID.getCode());
                propertyNameMap.put(prix + property.getName(), "id");
                sourceMap.put(prix + property.getName() + ".id", baseEntityId);
                doGetPropertyClassMap(propertyClassMap, propertyNameMap, prix + property.getName() + ".", childPropertieList, namePrix + property.getDisplayName() + ".",sourceMap);
            }//其他类型暂先不处理
        }
    }

    /** 
     * @Description: 组装单个过滤条件
     * @Param: [condition, fieldId, value, fieldType]
     * @return: QFilter
     */ 
    public static QFilter assembleSingleFilter(String condition, String fieldId, Object value, String fieldType) {
        // 只允许设置的值
        List<String> normalOpList = Arrays.asList(RuleOperatorEnum.EQUAL.getValue(),RuleOperatorEnum.NOT_EQUAL.getValue(), RuleOperatorEnum.GREATER_THAN.getValue(),
                RuleOperatorEnum.GREATER_OR_EQUAL.getValue(), RuleOperatorEnum.LESS_THAN.getValue(), RuleOperatorEnum.LESS_OR_EQUAL.getValue(),
                RuleOperatorEnum.IN.getValue(), RuleOperatorEnum.NOT_IN.getValue(), RuleOperatorEnum.IS_NULL.getValue(),
                RuleOperatorEnum.IS_NOT_NULL.getValue());
        //只组装断言符的过滤条件
        QFilter filter = null;
        // Listed operators go through conditionMatchMap. A condition matching no branch leaves
        // filter null, and that null is returned.
        if (normalOpList.contains(condition)) {
            // The value is converted for the listed operators that compare one; is-null and
            // is-not-null compare none, and the like-patterns below use the raw string.
            if (!SWCStringUtils.equals(condition, RuleOperatorEnum.IS_NULL.getValue())
                    && !SWCStringUtils.equals(condition, RuleOperatorEnum.IS_NOT_NULL.getValue())) {
                value = convertValueByFieldType(value, fieldType);
            }
            filter = new QFilter(fieldId, conditionMatchMap.get(condition), value);
            //为空的话需要特殊处理，否则查询不出来
            if (SWCStringUtils.equals(condition, RuleOperatorEnum.IS_NULL.getValue())) {
                if (SWCStringUtils.equals(ConditionFieldTypeEnum.TYPE_ID.getCode(),fieldType)|| SWCStringUtils.equals(ConditionFieldTypeEnum.TYPE_NUM.getCode(),fieldType)) {
                    // For ID and number fields, is-null also matches 0, so zero-valued rows count
                    // as empty.
                    filter.or(fieldId, "=", 0);
                } else if (SWCStringUtils.equals(ConditionFieldTypeEnum.TYPE_TEXT.getCode(),fieldType)|| SWCStringUtils.equals(ConditionFieldTypeEnum.TYPE_ENUM.getCode(),fieldType)) {
                    // For text and enum fields, is-null also matches a single space.
                    filter.or(fieldId, "=", " ");
                }
            }
        } else if (SWCStringUtils.equals(RuleOperatorEnum.CONTAINS.getValue(), condition)) {
            //包含
            filter = new QFilter(fieldId, "like", "%" + value + "%");
        } else if (SWCStringUtils.equals(RuleOperatorEnum.NOT_CONTAINS.getValue(), condition)) {
            //不包含
            filter = new QFilter(fieldId, "not like", "%" + value + "%");
        } else if (SWCStringUtils.equals(RuleOperatorEnum.STARTS_WITH.getValue(), condition)) {
            //开始于
            filter = new QFilter(fieldId, "like", value + "%");
        } else if (SWCStringUtils.equals(RuleOperatorEnum.ENDS_WITH.getValue(), condition)) {
            //结束于
            filter = new QFilter(fieldId, "like", "%" + value);
        }
        // The result may be null, and assembleFilterList adds it to the list as is.
        return filter;
    }

    /**
     * Strings are coerced by field type; anything else is returned untouched, except Dates on date
     * fields. Date strings are parsed with "yyyy-MM-dd" and Dates are cut to midnight. Number
     * strings become BigDecimal, and a non-numeric string throws NumberFormatException. Enum and
     * text strings containing ";" become a Set. ID and long strings become a Long or a Set of
     * Longs.
     */
    private static Object convertValueByFieldType(Object value, String fieldType) {
        if (FetchDataCondFieldTypeEnum.TYPE_DATE.getCode().equals(fieldType)) {
            if (value instanceof String) {
                try {
                    value = SWCDateTimeUtils.parseDate((String) value, "yyyy-MM-dd");
                } catch (ParseException ex) {
                    logger.error("assembleSingleFilter SWCDateTimeUtils.parseDate error:", ex);
                    // The parse error is logged with its cause, then rethrown as a business
                    // exception.
                    throw new KDBizException(new ErrorCode("", "assembleSingleFilter SWCDateTimeUtils.parseDate error"));
                }
            } else if (value instanceof Date) {
                value = SWCDateTimeUtils.getDateWithoutTime((Date) value);
            }
            // Date fields return here, so a value that is neither String nor Date passes through
            // unchanged.
            return value;
        } else if (FetchDataCondFieldTypeEnum.TYPE_NUM.getCode().equals(fieldType)) {
            if (value instanceof String) {
                return new BigDecimal((String) value);
            }
        } else if (FetchDataCondFieldTypeEnum.TYPE_ENUM.getCode().equals(fieldType) || FetchDataCondFieldTypeEnum.TYPE_TEXT.getCode().equals(fieldType)) {
            if (value instanceof String) {
                //处理多选下拉框
                String tempValue = (String) value;
                if (tempValue.contains(";")) {
                    // Example: "a;b;a" gives {"a","b"}. Trailing empty pieces are dropped by
                    // split, but an inner ";;" yields an empty string.
                    return Arrays.stream(tempValue.split("[;]")).collect(Collectors.toSet());
                }
            }

        } else if (FetchDataCondFieldTypeEnum.TYPE_ID.getCode().equals(fieldType) || FetchDataCondFieldTypeEnum.TYPE_LONG.getCode().equals(fieldType)) {
            if (value instanceof String) {
                String tempValue = (String) value;
                if (tempValue.contains(";")) {
                    String[] values = tempValue.split("[;]");
                    Set<Long> valSet = new HashSet<>(values.length);
                    for (String tem : values) {
                        // Pieces are trimmed, so "1; 2;3" gives {1,2,3}. An empty piece such as in
                        // "1;;2" throws NumberFormatException.
                        valSet.add(Long.valueOf(tem.trim()));
                    }
                    return valSet;
                } else {
                    // A single value is not trimmed, so " 5" throws NumberFormatException.
                    return Long.valueOf(tempValue);
                }

            }
        }
        return value;
    }



    /**
     * Resolves a dotted path one segment at a time, splitting at the first dot. Example:
     * "org.name" looks up "org" on metaTag, then "name" on org's base entity. The result is the
     * property, null if the last segment is missing, or ObjectUtils.NULL if an inner segment is
     * not a single base-data field. A missing inner segment also returns ObjectUtils.NULL.
     */
    public static Object checkFieldType(String metaTag, String fields) {
        MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(metaTag);
        int index = fields.indexOf('.');
        if (index < 0) {
            return mainEntityType.getAllFields().get(fields);
        } else {
            Object property = mainEntityType.getAllFields().get(fields.substring(0, index));
            if (property instanceof BasedataProp) {
                return checkFieldType(((BasedataProp) property).getBaseEntityId(), fields.substring(index + 1));
            } else {
                return ObjectUtils.NULL;
            }
        }

    }


    /**
     * @Description 组装取数配置的过滤条件及查询字段
     */
    public static void assembleFilterList(DynamicObject obj,  Set<String> selFields, List<QFilter> filterList, Map<String, Object> filterMap, Set<Long> adjFileVidList, Set<Long> employeeIdSet, Set<Long> assignIdSet, Set<Long> onBoardIdSet, Set<Long> candIdSet) {
        // Type codes are matched with contains, so a code anywhere in this string counts. It must
        // be non-null when any row uses the person value type.
        String fetchdatatype = obj.getString("fetchdatatype");
        DynamicObjectCollection filterEntryDyns = obj.getDynamicObjectCollection("filterentry");
        // Each row is handled by its value type: person, bill or fixed. Rows with any other value
        // type add nothing.
        for (DynamicObject filterObj : filterEntryDyns) {
            String fieldId = filterObj.getString("filterfield");
            String fieldType = filterObj.getString("filterdatatype");
            String condition = filterObj.getString("condition");
            String valueType = filterObj.getString("valuetype");
            String comparevalue = filterObj.getString("comparevalue");
            //参数为人员类型时，需要修改人员类型值为实际调薪单参数中人员的id
            if (FetchDataCondValueTypeEnum.TYPE_PERSON.getCode().equals(valueType)) {
                // For the adjustment fetch types, comparevalue picks which caller-supplied id set
                // becomes the "in" list.
                if (fetchdatatype.contains(FetchDataTypeEnum.DECADJ_FETCHDATA_TYPE.getCode()) || fetchdatatype.contains(FetchDataTypeEnum.PAY_DEC_ADJ_DATA_TYPE.getCode())|| fetchdatatype.contains(FetchDataTypeEnum.HIS_DEC_ADJ_DATA_TYPE.getCode())) {
                    //调整档案
                    if (FetchDataPersonBillParamsEnum.PARAM_ADJFILE.getCode().equals(comparevalue)) {
                        QFilter fileFilter = new  QFilter(fieldId, "in",adjFileVidList);
                        filterList.add(fileFilter);
                        selFields.add(fieldId);
                        // Only one "personParam" entry is kept, so a later matching row replaces
                        // an earlier one.
                        filterMap.put("personParam", filterObj);
                    }
                    //委任人员
                    if (FetchDataPersonBillParamsEnum.PARAM_ASSIGN.getCode().equals(comparevalue)) {
                        QFilter fileFilter = new  QFilter(fieldId, "in",assignIdSet);
                        filterList.add(fileFilter);
                        selFields.add(fieldId);
                        filterMap.put("personParam", filterObj);
                    }
                    //雇员
                    if (FetchDataPersonBillParamsEnum.PARAM_EMPPEROSN.getCode().equals(comparevalue)) {
                        QFilter fileFilter = new  QFilter(fieldId, "in",employeeIdSet);
                        filterList.add(fileFilter);
                        selFields.add(fieldId);
                        filterMap.put("personParam", filterObj);
                    }
                }
                // Not exclusive with the block above: if fetchdatatype holds both kinds of code,
                // both blocks run.
                if (fetchdatatype.contains(FetchDataTypeEnum.CANDIDATE_FETCHDATA_TYPE.getCode())) {
                    //入职档案
                    if (FetchDataPersonBillParamsEnum.PARAM_ONBOARD.getCode().equals(comparevalue)) {
                        QFilter fileFilter = new  QFilter(fieldId, "in",onBoardIdSet);
                        filterList.add(fileFilter);
                        selFields.add(fieldId);
                        filterMap.put("personParam", filterObj);
                    }
                    //入职候选人
                    if (FetchDataPersonBillParamsEnum.PARAM_CANDIDATE.getCode().equals(comparevalue)) {
                        QFilter fileFilter = new  QFilter(fieldId, "in",candIdSet);
                        filterList.add(fileFilter);
                        selFields.add(fieldId);
                        filterMap.put("personParam", filterObj);
                    }
                }
            } else if (FetchDataCondValueTypeEnum.TYPE_BILL.getCode().equals(valueType)) {
                // Bill-parameter rows add an always-true placeholder filter. The rows themselves
                // are queued under "billParam", and the field is selected so the caller can match
                // its value afterwards.
                filterList.add(new QFilter("1", "=", 1));
                selFields.add(fieldId);
                // The list is created on the first bill row and then shared by the rows after it.
                List<DynamicObject> billParamList =(List<DynamicObject>) filterMap.computeIfAbsent("billParam", val -> new ArrayList<>(10));
                billParamList.add(filterObj);
            } else if (FetchDataCondValueTypeEnum.TYPE_FIXED.getCode().equals(valueType)) {
                // Fixed values become a real filter, which may be null for an unhandled operator.
                QFilter qFilter = assembleSingleFilter(condition, fieldId, comparevalue, fieldType);
                filterList.add(qFilter);
                selFields.add(fieldId);
                logger.debug("FetchDataConfigHelper.assembleSingleFilter qFilter is:{}", JSONObject.toJSON(qFilter));
            }
        }

    }

    /**
     * Sort type "0" gives ascending, "1" gives descending, and any other value is skipped. A null
     * sorttype throws NullPointerException. Example: rows (age,"1") and (name,"0") give "age desc"
     * and "name asc". Being a HashSet, the result keeps no row order and merges duplicate entries.
     */
    public static Set<String> getSortFieldSet(DynamicObjectCollection sortEntryDyns) {

        Set<String> sortSet = new HashSet<>();
        sortEntryDyns.stream().forEach((DynamicObject sortObj) -> {
            String sortfield = sortObj.getString("sortfield");
            String sorttype = sortObj.getString("sorttype");
            if (sorttype.equals("0")) {
                sortSet.add(sortfield + " asc");
            }
            if (sorttype.equals("1")) {
                sortSet.add(sortfield + " desc");
            }
        });
        return sortSet;
    }

    /**
     * A null object or an empty field id returns null without reading.
     */
    public static Date getDateValue(DynamicObject object, String fieldId) {
        try {
            if (object == null || SWCStringUtils.isEmpty(fieldId)){
                return null;
            }
            // Any failure in the read, such as an unknown field, becomes a business exception
            // naming the field and the request trace id.
            return object.getDate(fieldId);
        }catch (Exception ex){
            logger.error("getDateValue error.", ex.getMessage());
            throw new KDBizException(ResManager.loadKDString("人员取数出现错误，请检查定调薪人员取数配置的字段{0}，traceId:{1}","DecAdjPersonPropSpiServiceImpl_0",
                    "swc-hcdm-business", fieldId, RequestContext.get().getTraceId()));
        }
    }
}
