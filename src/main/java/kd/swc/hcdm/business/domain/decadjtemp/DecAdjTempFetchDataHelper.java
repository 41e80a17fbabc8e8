/*
 * Fills the person-attribute maps of decision-adjustment shell entities with values taken from
 * business bills and related records, driven by the enabled fetch configurations in
 * hcdm_adjfetchcfg. The single-bill and batch entry points first turn the shell entity into a
 * fetch type and load the configurations whose fetchdatatype list contains that type.
 * buildFieldMapping then turns contrast-property IDs into, for each target field, a list of source
 * entities and source fields. buildDataSourceMap gathers one record per source entity: the passed
 * bill for the main entity, and a filtered query for every other source.
 * fillPersonAttrsByFetchConfig ranks the collected values by a combined priority and writes the
 * winners into the attribute maps. commonParam is shared state: it carries the strategy, the
 * overwrite and skip flags, the user-filled fields and a fallback bill date, and in the batch path
 * it also receives the per-standard-table contrast fields before filling starts.
 */
package kd.swc.hcdm.business.domain.decadjtemp;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.sdk.swc.hcdm.common.enums.StdScmMatchTypeEnum;
import kd.swc.hcdm.business.application.helper.CommonHcdmBizHelper;
import kd.swc.hcdm.business.domain.applybill.helper.FetchDataConfigHelper;
import kd.swc.hcdm.business.domain.salarystandard.match.StdMatchHelper;
import kd.swc.hcdm.common.applybill.enums.FetchDataCondValueTypeEnum;
import kd.swc.hcdm.common.applybill.enums.FetchDataPersonBillParamsEnum;
import kd.swc.hcdm.common.applybill.enums.FetchDataTypeEnum;
import kd.swc.hcdm.common.entity.decadjtemp.DataValueAbsPriorityEntity;
import kd.swc.hcdm.common.entity.decadjtemp.DataValuePriorityEntity;
import kd.swc.hcdm.common.entity.decadjtemp.FetchDataFieldCfgParam;
import kd.swc.hcdm.common.entity.decadjtemp.FetchDataFieldEntity;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * Holds no instance state; the lookup tables below are filled in static initializers and are only
 * read by the methods.
 */
public class DecAdjTempFetchDataHelper {

    /**
     * Used only for warn-level messages when a query or field read throws; those paths return null
     * instead of propagating the exception.
     */
    private static final Log logger = LogFactory.getLog(DecAdjTempFetchDataHelper.class);

    /**
     * 实体到取数类型的映射
     */
    private static final Map<String, String> ENTITY_TO_FETCH_TYPE = new HashMap<>(4);

    static {
        // Only these three shell entities are supported; any other suitEntity yields a null fetch
        // type, and both entry points then return without touching the attributes.
        ENTITY_TO_FETCH_TYPE.put("hcdm_decadjtemp_onbrd", FetchDataTypeEnum.ONBOARD_FETCHDATA_TYPE.getCode());
        ENTITY_TO_FETCH_TYPE.put("hcdm_decadjtemp_reg", FetchDataTypeEnum.REGULAR_FETCHDATA_TYPE.getCode());
        ENTITY_TO_FETCH_TYPE.put("hcdm_decadjtemp_transfer", FetchDataTypeEnum.TRANSFER_FETCHDATA_TYPE.getCode());
    }

    /**
     * 入职套壳实体参数类型->字段映射
     */
    private static final Map<String, String> ONBRD_PARAM_FIELD_MAP;

    /**
     * 异动-转正 套壳实体参数类型->字段映射
     */
    private static final Map<String, String> REGULAR_PARAM_FIELD_MAP;

    /**
     * 异动-调动 套壳实体参数类型->字段映射
     */
    private static final Map<String, String> TRANSFER_PARAM_FIELD_MAP;

    /**
     * 套壳实体 -> 参数类型 -> 字段名 映射
     */
    private static final Map<String, Map<String, String>> ENTITY_PARAM_FIELD_MAP;

    static {
        ONBRD_PARAM_FIELD_MAP = new HashMap<>(4);
        // The value "id" is special: getPersonParamValueFromParent returns the bill's own primary
        // key for it rather than reading a referenced field.
        ONBRD_PARAM_FIELD_MAP.put(FetchDataPersonBillParamsEnum.PARAM_ONBOARD.getCode(), "id");
        ONBRD_PARAM_FIELD_MAP.put(FetchDataPersonBillParamsEnum.PARAM_CANDIDATE.getCode(), "candidate");
        // getBillParamValueFromParent reads the field mapped to a code with getDate, so a
        // bill-parameter condition can only be resolved from the bill through codes listed in
        // these tables.
        ONBRD_PARAM_FIELD_MAP.put(FetchDataPersonBillParamsEnum.PARAM_BSED.getCode(), "b_effectivedate");

        REGULAR_PARAM_FIELD_MAP = new HashMap<>(4);
        REGULAR_PARAM_FIELD_MAP.put(FetchDataPersonBillParamsEnum.PARAM_REGULAR.getCode(), "id");
        // Regular and transfer bills share the PARAM_ASSIGN, PARAM_EMPPEROSN and PARAM_BSED codes
        // and their fields; they differ only in which code maps to the bill id.
        REGULAR_PARAM_FIELD_MAP.put(FetchDataPersonBillParamsEnum.PARAM_ASSIGN.getCode(), "bb_a_tid");
        REGULAR_PARAM_FIELD_MAP.put(FetchDataPersonBillParamsEnum.PARAM_EMPPEROSN.getCode(), "bb_em_tid");
        REGULAR_PARAM_FIELD_MAP.put(FetchDataPersonBillParamsEnum.PARAM_BSED.getCode(), "b_effectivedate");

        TRANSFER_PARAM_FIELD_MAP = new HashMap<>(4);
        TRANSFER_PARAM_FIELD_MAP.put(FetchDataPersonBillParamsEnum.PARAM_TRANSFER.getCode(), "id");
        TRANSFER_PARAM_FIELD_MAP.put(FetchDataPersonBillParamsEnum.PARAM_ASSIGN.getCode(), "bb_a_tid");
        TRANSFER_PARAM_FIELD_MAP.put(FetchDataPersonBillParamsEnum.PARAM_EMPPEROSN.getCode(), "bb_em_tid");
        TRANSFER_PARAM_FIELD_MAP.put(FetchDataPersonBillParamsEnum.PARAM_BSED.getCode(), "b_effectivedate");

        // Keyed by the same shell entity strings as ENTITY_TO_FETCH_TYPE. For a shell entity
        // missing here, person parameters fall back to the condition's filter field and bill
        // parameters resolve to null.
        ENTITY_PARAM_FIELD_MAP = new HashMap<>(4);
        ENTITY_PARAM_FIELD_MAP.put("hcdm_decadjtemp_onbrd", ONBRD_PARAM_FIELD_MAP);
        // 异动-转正 转正业务单参数映射
        ENTITY_PARAM_FIELD_MAP.put("hcdm_decadjtemp_reg", REGULAR_PARAM_FIELD_MAP);
        // 异动-调动 调动申请参数映射
        ENTITY_PARAM_FIELD_MAP.put("hcdm_decadjtemp_transfer", TRANSFER_PARAM_FIELD_MAP);
    }

    /**
     * Private constructor, because the class is used only through its static methods.
     */
    private DecAdjTempFetchDataHelper() {
    }

    /**
     * 根据套壳实体类型获取对应的取数类型编码
     *
     * @param suitEntity 套壳实体标识(如hcdm_decadjtemp_onbrd)
     * @return 取数类型编码，未匹配时返回null
     */
    private static String getFetchDataType(String suitEntity) {
        return ENTITY_TO_FETCH_TYPE.get(suitEntity);
    }

    /**
     * 构建人员属性字段与取数配置源实体字段的映射关系
     *
     * <p>遍历对比项字段，在所有取数配置的分录中寻找匹配的personprop ID，
     * 建立"目标字段 -> 取数配置 -> 来源实体字段列表"的映射。</p>
     *
     * <p>优先级机制：</p>
     * <ul>
     *   <li>高优先级(1)：来源实体为hom_onbrdinfo/hdm_regbasebill/hdm_transferapply</li>
     *   <li>低优先级(0)：其他来源实体</li>
     * </ul>
     *
     * @param fetchCfgDyns       批量查询到的取数配置动态对象数组
     * @param contrastIdToFieldMap 对比项ID到字段标识的映射
     * @return 目标字段名到取数配置的映射
     */
    private static Map<String, FetchDataFieldCfgParam> buildFieldMapping(DynamicObject[] fetchCfgDyns, Map<Long, String> contrastIdToFieldMap) {
        // Every target field gets an entry through computeIfAbsent even when no configuration
        // references its contrast ID, so the result is empty only when contrastIdToFieldMap is
        // empty. Fields with no matching entry later resolve to null.
        Map<String, FetchDataFieldCfgParam> targetFieldParamMap = new HashMap<>(contrastIdToFieldMap.size());
        // 高优先级实体列表：在取数和赋值时值不为空的情况下，优先取该表的值
        Map<String, Integer> highPriorityEntityList = ImmutableMap.<String, Integer>builder()
                .put("hom_onbrdinfo", 1)
                .put("hdm_regbasebill", 1)
                .put("hdm_transferapply", 1)
                .build();
        // Two contrast IDs that map to the same target field share one parameter object, so their
        // source entries accumulate together.
        for (Map.Entry<Long, String> mapEntry : contrastIdToFieldMap.entrySet()) {
            Long personPropId = mapEntry.getKey();
            String targetField = mapEntry.getValue();
            FetchDataFieldCfgParam param = targetFieldParamMap.computeIfAbsent(targetField, k -> new FetchDataFieldCfgParam());
            for (DynamicObject fetchObj : fetchCfgDyns) {
                String sourceEntity = fetchObj.getString("fetchsource.number");
                // Priority is set per source entity: 1 for the three listed bill entities and 0
                // for every other source.
                int priority = MapUtils.getInteger(highPriorityEntityList, sourceEntity, 0);
                DynamicObjectCollection fieldEntryDyns = fetchObj.getDynamicObjectCollection("fetchfieldentry");
                for (DynamicObject entryObj : fieldEntryDyns) {
                    // Each matching field entry creates its own FetchDataFieldEntity holding one
                    // source field, so a configuration with two entries for the same person
                    // property adds two entities to the parameter.
                    if (personPropId.longValue() == entryObj.getLong("personprop.id")) {
                        FetchDataFieldEntity entity = new FetchDataFieldEntity(sourceEntity, priority);
                        // The entity is added to the parameter before its source field is filled
                        // in; where it lands among the other entities is decided by
                        // addFieldEntityOrderByPriority.
                        param.addFieldEntityOrderByPriority(entity);
                        // Trimmed because the path is used both for DynamicObject reads and in the
                        // select list built by querySubTableByFilterEntry.
                        String sourceField = entryObj.getString("field").trim();
                        entity.addSourceEntityFields(sourceField);
                    }

                }
            }
        }
        return targetFieldParamMap;
    }

    /**
     * 单条数据的取数核心方法，从数据源中按优先级提取字段值填充到人员属性
     *
     * <p>根据取数策略，对每个人员属性字段从多个数据源按优先级取值：</p>
     * <ul>
     *   <li>策略1：取优先级最高的非空值</li>
     *   <li>策略2：只取优先级最高的值</li>
     * </ul>
     *
     * <p>position/job/baselocation字段另按策略2取值：<br>
     * position或job有值时，两者都使用该结果；baselocation始终使用该结果。</p>
     *
     * @param personAttrs         人员属性Map(字段名 -> 字段值)，函数内部会被修改
     * @param dataSourceMap       数据源Map(实体标识 -> DynamicObject)
     * @param targetFieldParamMap 字段映射配置Map(目标字段名 -> 取数配置列表)
     * @param commonParam         公共参数
     */
    public static void fillPersonAttrsByFetchConfig(Map<String, Object> personAttrs, Map<String, DynamicObject> dataSourceMap, Map<String, FetchDataFieldCfgParam> targetFieldParamMap, Map<String, Object> commonParam) {

        // Returns before anything is cleared, so when there is no mapping or no data source,
        // isCoverExistValue has no effect.
        if (targetFieldParamMap == null || targetFieldParamMap.isEmpty() || dataSourceMap == null || dataSourceMap.isEmpty()) {
            return;
        }
        // Any strategy other than "1" or "2" makes every general field resolve to null.
        String strategy = MapUtils.getString(commonParam, "_strategy", "1");
        // 按取数策略取人员属性值
        Map<String, Object> personProp = getPersonAttrsWithStrategy(dataSourceMap, targetFieldParamMap, strategy);
        // 岗位、职位、工作地只取最高优先级数据源的值
        Map<String, FetchDataFieldCfgParam> tempParamMap = new HashMap<>(2);
        // These three keys are looked up even if they are not contrast fields; a missing key gives
        // a null parameter, which getPersonAttrsWithStrategy turns into a null value.
        tempParamMap.put("position", targetFieldParamMap.get("position"));
        tempParamMap.put("job", targetFieldParamMap.get("job"));
        tempParamMap.put("baselocation", targetFieldParamMap.get("baselocation"));
        // Resolving again with strategy 2 means these fields take the top-ranked value even when
        // it is null, instead of falling back to a lower-ranked non-null value.
        Map<String, Object> specialProp = getPersonAttrsWithStrategy(dataSourceMap, tempParamMap, "2");
        // 岗位或职位有值时，两者都使用最高优先级的值
        if (specialProp.get("position") != null || specialProp.get("job") != null) {
            personProp.put("position", specialProp.get("position"));
            personProp.put("job", specialProp.get("job"));
        }
        // After this line baselocation is always a key of personProp, so with isCoverExistValue it
        // is cleared even when no source supplies it.
        personProp.put("baselocation", specialProp.get("baselocation"));

        // 判断取到的值是否允许覆盖已有值
        Boolean isCoverExistValue = MapUtils.getBoolean(commonParam, "isCoverExistValue", false);
        // 是否跳过按标准表匹配时的对比项字段
        Boolean isSkipStdTableMatchPropField = MapUtils.getBoolean(commonParam, "isSkipStdTableMatchPropField", false);
        // Unchecked casts: when present, these entries must be a Map<Long, Set<String>> and a
        // Set<String>. batchFetchAndFillPersonAttrs stores the first; the single-bill path uses
        // whatever the caller put there. commonParam itself must not be null, because it is read
        // directly here.
        Map<Long, Set<String>> stdTableMatchPropFieldMap = (Map<Long, Set<String>>) commonParam.get("stdTableMatchPropField");
        // 获取用户填充过的字段
        Set<String> userFilledFields = (Set<String>) commonParam.get("userFilledFields");
        // Read once per attribute map; the skip check below uses it only after
        // isStdTableContrastMatch has confirmed that it is non-zero.
        long stdTableId = MapUtils.getLongValue(personAttrs, "salarystdv", 0);
        for (Map.Entry<String, Object> propEntry : personProp.entrySet()) {
            String targetField = propEntry.getKey();
            Object value = propEntry.getValue();
            // 用户手工填充时，不覆盖人员属性
            if (userFilledFields != null && userFilledFields.contains(targetField)){
                continue;
            }
            // 按对比项匹配标准表时，跳过该标准表的对比项字段
            if (isSkipStdTableMatchPropField && isStdTableContrastMatch(personAttrs) && stdTableMatchPropFieldMap != null && stdTableMatchPropFieldMap.get(stdTableId) != null && stdTableMatchPropFieldMap.get(stdTableId).contains(targetField)){
                continue;
            }

            // Clear first, then write. A non-null value is written whether or not overwriting is
            // enabled; a null value clears the field only when isCoverExistValue is true and
            // otherwise leaves the existing value.
            setFieldNull(targetField, isCoverExistValue, personAttrs);
            if (value != null) {
                personAttrs.put(targetField, value);
            }
        }
    }

    /**
     * Resolves every key of targetFieldParamMap, so the result always has the same keys, with null
     * for fields that have no parameter, no source entries or no usable value.
     */
    private static Map<String, Object> getPersonAttrsWithStrategy(Map<String, DynamicObject> dataSourceMap, Map<String, FetchDataFieldCfgParam> targetFieldParamMap, String strategy) {
        Map<String, Object> personProp = new HashMap<>(40);
        for (Map.Entry<String, FetchDataFieldCfgParam> tableEntry : targetFieldParamMap.entrySet()) {
            String targetField = tableEntry.getKey();
            FetchDataFieldCfgParam param = tableEntry.getValue();
            if (param == null) {
                personProp.put(targetField, null);
                continue;
            }
            List<FetchDataFieldEntity> fieldEntityList = param.getFieldEntityList();
            if (fieldEntityList == null || fieldEntityList.isEmpty()) {
                personProp.put(targetField, null);
                continue;
            }
            // 收集该字段从所有数据源收集到的取值, 并转换成带绝对优先级的实体列表
            List<DataValueAbsPriorityEntity> absPriorityValueList = getValueList(dataSourceMap, fieldEntityList);
            Object valueByPriority = null;
            // 策略1：取优先级最高的非空值
            if ("1".equals(strategy)) {
                valueByPriority = getValueByPrioritySkipNull(absPriorityValueList);
            } else if ("2".equals(strategy)) {
                // 策略2：只取优先级最高的值
                valueByPriority = getValueByPriorityOnlyHigh(absPriorityValueList);
            }
            personProp.put(targetField, valueByPriority);
        }
        return personProp;
    }


    /**
     * 收集各数据源字段取值，绝对优先级 = 实体优先级 * 1000 + 字段优先级，按升序排列
     */
    private static List<DataValueAbsPriorityEntity> getValueList(Map<String, DynamicObject> dataSourceMap, List<FetchDataFieldEntity> fieldEntityList) {
        List<DataValuePriorityEntity> valueList = new ArrayList<>(3);
        // Field entities whose source entity has no record in dataSourceMap are skipped, so their
        // fields take no part in the ranking.
        for (FetchDataFieldEntity entity : fieldEntityList) {
            String sourceEntity = entity.getSourceEntity();
            int sourceEntityPriority = entity.getSourceEntityPriority();
            DynamicObject sourceData = dataSourceMap.get(sourceEntity);
            if (sourceData == null) {
                continue;
            }
            List<String> sourceFields = entity.getSourceEntityFields();
            for (int index = 0; index < sourceFields.size(); index++) {
                String sourceField = sourceFields.get(index);
                Object value = getFieldValue(sourceData, sourceField, sourceEntity);
                // Field priority counts down from the list size, so earlier source fields rank
                // higher: fields [a, b, c] get 3, 2 and 1.
                valueList.add(new DataValuePriorityEntity(value, sourceEntityPriority, sourceFields.size() - index));
            }
        }

        List<DataValueAbsPriorityEntity> absVals = new ArrayList<>(valueList.size());
        for (DataValuePriorityEntity value : valueList) {
            // Example: an entity of priority 1 with fields [a, b] gives 1002 and 1001, and an
            // entity of priority 0 with field [c] gives 1. Any high-priority field therefore
            // outranks any low-priority one as long as a field list stays under 1000 entries.
            int absPriority = value.getEntityPriority() * 1000 + value.getFieldPriority();
            absVals.add(new DataValueAbsPriorityEntity(value.getValue(), absPriority));
        }
        // List.sort is stable, so equal priorities keep their collection order; the later one wins
        // in both selectors, which read the list from lowest to highest.
        absVals.sort(Comparator.comparingInt(DataValueAbsPriorityEntity::getAbsPriority));
        return absVals;
    }


    private static void setFieldNull(String targetField, boolean isCoverExistValue, Map<String, Object> personAttrs) {
        if (isCoverExistValue) {
            // Only clears the field; the caller writes the new value afterwards when it is
            // non-null.
            personAttrs.put(targetField, null);
        }
    }

    /**
     * Returns null for an empty list, and also when every collected value is null.
     */
    private static Object getValueByPrioritySkipNull(List<DataValueAbsPriorityEntity> absVals) {
        if (absVals.isEmpty()) {
            return null;
        }
        Object val = null;
        // The result is the last valid value in ascending order, that is, the highest-ranked
        // valid one (see isValidValue); an invalid value never replaces a value once one is held.
        // Example: [x@1, y@1001, null@1002] gives y.
        for (DataValueAbsPriorityEntity absVal : absVals) {
            // 按优先级升序遍历，优先级更高的非空值覆盖之前的值
            if (val == null) {
                val = absVal.getValue();
            } else if (isValidValue(absVal.getValue())) {
                val = absVal.getValue();
            }
        }
        return val;
    }

    private static Object getValueByPriorityOnlyHigh(List<DataValueAbsPriorityEntity> absVals) {
        if (absVals.isEmpty()) {
            return null;
        }
        Object val = null;
        // Equivalent to taking the last element, so [x@1, y@1001, null@1002] gives null here,
        // while the skip-null strategy gives y.
        for (DataValueAbsPriorityEntity absVal : absVals) {
            // 按优先级升序排列，最后一个即优先级最高的值
            val = absVal.getValue();
        }
        return val;
    }

    /**
     * 人员属性是否指定了标准表且匹配方式为对比项匹配
     */
    private static boolean isStdTableContrastMatch(Map<String, Object> personAttrs) {
        // Both conditions must hold: a standard table ID other than 0, and a matchtype equal to
        // CONTRAST_PROP_MATCH's code. A missing matchtype reads as an empty string and fails.
        return MapUtils.getLongValue(personAttrs, "salarystdv", 0L) != 0L
                && StdScmMatchTypeEnum.CONTRAST_PROP_MATCH.getCode()
                .equals(MapUtils.getString(personAttrs, "matchtype", ""));
    }

    /**
     * 单条业务数据执行取数的入口方法
     *
     * <p>取数流程：</p>
     * <ol>
     *   <li>根据套壳实体类型获取取数类型</li>
     *   <li>查询符合当前取数类型的取数配置</li>
     *   <li>按取数配置从不同数据源提取字段值填充人员属性</li>
     * </ol>
     *
     * @param suitEntity         套壳实体标识(如hcdm_decadjtemp_onbrd)
     * @param mainEntity         业务实体标识
     * @param parentData         业务单DynamicObject数据
     * @param personAttrs        人员属性Map
     * @param commonParam        公共参数
     */
    public static void fetchAndFillPersonAttrs(String suitEntity, String mainEntity,
                                               DynamicObject parentData,
                                               Map<String, Object> personAttrs,
                                               Map<String, Object> commonParam) {

        // 根据套壳实体类型获取取数类型
        String fetchDataType = getFetchDataType(suitEntity);
        if (fetchDataType == null) {
            return;
        }
        // 获取对比项ID到字段标识的映射
        Map<Long, String> contrastIdToFieldMap = CommonHcdmBizHelper.getContrastPropByEntity(suitEntity);
        // Without contrast properties there are no target fields, so there is nothing to fill.
        if (contrastIdToFieldMap == null || contrastIdToFieldMap.isEmpty()) {
            return;
        }
        // 查询符合当前取数类型和配置的取数配置
        QFilter adjFilter = new QFilter("enable", "=", "1");
        // The pattern wraps the code in commas, so it matches only a whole element of a
        // comma-separated fetchdatatype that starts and ends with a comma. For example, ",A,B,"
        // matches code B, but "A,B" does not.
        adjFilter.and("fetchdatatype", "like", "%," + fetchDataType + ",%");
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_adjfetchcfg");
        // The loaded configurations must carry fetchsource, fetchfieldentry, filterentry and
        // fetchsortentry, since buildFieldMapping and querySubTableByFilterEntry read all of them.
        DynamicObject[] fetchCfgDyns = helper.loadDynamicObjectArray(new QFilter[]{adjFilter});
        if (fetchCfgDyns == null || fetchCfgDyns.length == 0) {
            return;
        }
        // 构建目标字段与各取数配置的映射关系：目标字段→取数配置列表
        Map<String, FetchDataFieldCfgParam> targetFieldParamMap = buildFieldMapping(fetchCfgDyns, contrastIdToFieldMap);
        if (targetFieldParamMap.isEmpty()) {
            return;
        }
        // 构建数据源Map(实体标识→DynamicObject)
        Map<String, DynamicObject> dataSourceMap = buildDataSourceMap(fetchCfgDyns, mainEntity, parentData, suitEntity, commonParam);
        // 执行取数，填充人员属性
        fillPersonAttrsByFetchConfig(personAttrs, dataSourceMap, targetFieldParamMap, commonParam);
    }

    /**
     * 批量执行取数
     *
     * <p>取数配置只查询一次，逐条遍历业务数据时复用取数配置和字段映射。</p>
     *
     * @param suitEntity             套壳实体标识
     * @param mainEntity             业务实体标识
     * @param parentDataMap          业务单DynamicObject映射表
     * @param bussinessIdToAttrsList 业务ID到人员属性Map列表的映射
     * @param commonParam            公共参数
     */
    public static void batchFetchAndFillPersonAttrs(String suitEntity, String mainEntity,
                                                    Map<Long, DynamicObject> parentDataMap,
                                                    Map<Long, List<Map<String, Object>>> bussinessIdToAttrsList,
                                                    Map<String, Object> commonParam) {

        // Nothing is filled unless there is at least one bill and one attribute list.
        if (parentDataMap == null || parentDataMap.isEmpty() || bussinessIdToAttrsList == null || bussinessIdToAttrsList.isEmpty()) {
            return;
        }
        // 1. 根据套壳实体类型获取取数类型
        String fetchDataType = getFetchDataType(suitEntity);
        if (fetchDataType == null) {
            return;
        }

        // 获取对比项ID到字段标识的映射
        Map<Long, String> contrastIdToFieldMap = CommonHcdmBizHelper.getContrastPropByEntity(suitEntity);
        if (contrastIdToFieldMap == null || contrastIdToFieldMap.isEmpty()) {
            return;
        }
        // 1.1根据人员属性中的标准表获取对应的对比项ID集合
        Map<Long, List<Long>> stdIdAndContrastIdsMap = getStdTableContrastPropIds(bussinessIdToAttrsList);
        // 1.2标准表对应对比项字段对应的key存到公共参数中
        Map<Long, Set<String>> stdPropFieldMap = getStdTableMatchPropField(stdIdAndContrastIdsMap, contrastIdToFieldMap);
        // 设置标准表对应的对比项字段，用于判断字段是否跳过。
        commonParam.put("stdTableMatchPropField", stdPropFieldMap);

        // 2. 批量查询符合当前取数类型和配置的取数配置
        QFilter adjFilter = new QFilter("enable", "=", "1");
        // Same query as the single-bill path, but run once for the whole batch. commonParam has
        // already been modified above, and the standard-table field sets stay in the caller's map
        // after this method returns.
        adjFilter.and("fetchdatatype", "like", "%," + fetchDataType + ",%");
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_adjfetchcfg");
        DynamicObject[] fetchCfgDyns = helper.loadDynamicObjectArray(new QFilter[]{adjFilter});
        if (fetchCfgDyns == null || fetchCfgDyns.length == 0) {
            return;
        }

        // 3. 批量构建字段映射：目标字段→取数配置列表
        Map<String, FetchDataFieldCfgParam> targetFieldParamMap = buildFieldMapping(fetchCfgDyns, contrastIdToFieldMap);
        if (targetFieldParamMap.isEmpty()) {
            return;
        }
        // 遍历所有业务数据，复用取数配置
        for (Map.Entry<Long, List<Map<String, Object>>> entry : bussinessIdToAttrsList.entrySet()) {
            Long bussinessId = entry.getKey();
            List<Map<String, Object>> attrsList = entry.getValue();
            if (attrsList == null || attrsList.isEmpty()) {
                continue;
            }
            // A bill ID missing from parentDataMap gives null parentData. The main-entity source
            // is then left out and person parameters cannot be resolved, so dataSourceMap ends up
            // empty and that bill's attribute maps are neither filled nor cleared.
            DynamicObject parentData = parentDataMap.get(bussinessId);
            // 构建当前业务单的数据源Map
            Map<String, DynamicObject> dataSourceMap = buildDataSourceMap(fetchCfgDyns, mainEntity, parentData, suitEntity, commonParam);
            // 执行单个业务数据的取数逻辑（复用已构建的fetchCfgDyns和targetFieldParamMap）
            for (Map<String, Object> personAttrs : attrsList) {
                // All attribute maps of one bill share the same data sources, so source records
                // are queried once per bill rather than once per person.
                fillPersonAttrsByFetchConfig(personAttrs, dataSourceMap, targetFieldParamMap, commonParam);
            }
        }
    }

    /**
     * 构建标准表ID到对比项字段的映射关系
     * <p>
     * 遍历每个标准表的对比项ID，通过 contrastIdToFieldMap 转换为字段key，
     * 返回 标准表ID -> 该标准表下所有对比项字段集合。
     *
     * @param stdIdAndContrastIdsMap 标准表ID与对应对比项ID列表的映射
     * @param contrastIdToFieldMap   对比项ID与字段key的映射
     * @return 标准表ID对应的对比项字段集合
     */
    private static Map<Long, Set<String>> getStdTableMatchPropField(Map<Long, List<Long>> stdIdAndContrastIdsMap, Map<Long, String> contrastIdToFieldMap) {
        Map<Long, Set<String>> stdPropFieldMap = new HashMap<>(16);
        for (Map.Entry<Long, List<Long>> stdPropMapEntry : stdIdAndContrastIdsMap.entrySet()) {
            Long key = stdPropMapEntry.getKey();
            List<Long> contrastIds = stdPropMapEntry.getValue();
            // Standard tables without contrast IDs get no entry, so no field is skipped for them.
            if (contrastIds == null || contrastIds.isEmpty()){
                continue;
            }
            Set<String> fieldKeys = stdPropFieldMap.computeIfAbsent(key, val -> new HashSet<>(16));
            for (Long contrastId : contrastIds) {
                String fieldKey = contrastIdToFieldMap.get(contrastId);
                // Contrast IDs that are not contrast properties of this shell entity are dropped;
                // a table whose IDs are all unknown keeps an empty set.
                if (fieldKey != null){
                    fieldKeys.add(fieldKey);
                }
            }
        }
        return stdPropFieldMap;
    }

    /**
     * 根据人员属性中的标准表ID，查询标准表对应的对比项ID集合
     * <p>
     * 筛选出指定了标准表且匹配方式为对比项匹配（CONTRAST_PROP_MATCH）的人员属性，
     * 去重收集标准表ID（salarystdv字段）后交给 StdMatchHelper 查询。
     *
     * @param bussinessIdToAttrsList 业务ID到人员属性列表的映射
     * @return 标准表ID对应的对比项ID列表
     */
    private static Map<Long, List<Long>> getStdTableContrastPropIds(Map<Long, List<Map<String, Object>>> bussinessIdToAttrsList) {
        Set<Long> stdTableIds = new HashSet<>(16);
        for (Map.Entry<Long, List<Map<String, Object>>> entry : bussinessIdToAttrsList.entrySet()) {
            List<Map<String, Object>> attrsList = entry.getValue();
            if (attrsList == null || attrsList.isEmpty()){
                continue;
            }
            for (Map<String, Object> attrMap : attrsList) {
                // Only attribute maps with a non-zero salarystdv and contrast-property matching
                // contribute, and the set removes duplicate table IDs across bills.
                if (isStdTableContrastMatch(attrMap)){
                    stdTableIds.add(MapUtils.getLongValue(attrMap, "salarystdv", 0));
                }
            }
        }
        // When no attribute map qualifies, an empty list is passed on.
        return StdMatchHelper.getContrastPropIds(new ArrayList<>(stdTableIds));
    }

    /**
     * 构建业务数据源Map
     * <p>
     * 构建逻辑：
     * 1. 遍历所有取数配置，取来源实体标识（fetchsource.number）
     * 2. 根据来源实体类型构建对应的数据源：
     * - 业务实体：直接使用传入的 externalData
     * - 其他实体：通过过滤条件查询数据库
     * 3. 如果 externalData 为 null 或查询不到数据，该数据源不加入 dataSourceMap
     * 4. 依赖缺失数据源的字段在 getValueList 中会被跳过
     *
     * @param fetchCfgDyns 取数配置动态对象数组
     * @param mainEntity 业务实体标识
     * @param externalData 业务单据DynamicObject
     * @param suitEntity 套壳实体标识
     * @param commonParam 公共通用字段
     * @return 数据源Map，key=实体标识，value=DynamicObject；实体无数据时不包含在Map中
     */
    public static Map<String, DynamicObject> buildDataSourceMap(DynamicObject[] fetchCfgDyns, String mainEntity, DynamicObject externalData,
                                                                 String suitEntity, Map<String, Object> commonParam) {
        // Entries are created only for sources that yield a record, and for each source entity the
        // first configuration that yields a record wins.
        if (fetchCfgDyns == null || fetchCfgDyns.length == 0) {
            return new HashMap<>(0);
        }
        Map<String, DynamicObject> dataSourceMap = new HashMap<>(fetchCfgDyns.length);
        for (DynamicObject fetchObj : fetchCfgDyns) {
            String sourceEntity = fetchObj.getString("fetchsource.number");
            // 已处理过的来源实体跳过
            if (dataSourceMap.containsKey(sourceEntity)) {
                continue;
            }
            // The main entity is never queried: the given bill is used as its record, and when the
            // bill is null that source is left out.
            if (sourceEntity.equals(mainEntity)) {
                // 业务实体：直接使用外部传入的DynamicObject
                if (externalData != null) {
                    dataSourceMap.put(sourceEntity, externalData);
                }
            } else {
                // 查询出子表数据
                DynamicObject dbData = querySubTableByFilterEntry(fetchObj, sourceEntity,
                        externalData, suitEntity, commonParam);
                if (dbData != null) {
                    dataSourceMap.put(sourceEntity, dbData);
                }
            }
        }
        return dataSourceMap;
    }

    /**
     * 根据过滤条件查询取数源实体数据
     * <p>
     * 查询策略：
     * 1. 从取数配置中提取所有过滤条件（filterfield, condition, comparevalue, valuetype）
     * 2. 根据valuetype取过滤值（个人参数、固定值、单据参数）
     * 3. 必须包含有效的个人参数过滤条件，没有则返回null
     * 4. 单据参数取不到日期时返回null
     *
     * @param fetchObj 取数配置动态对象
     * @param sourceEntity 实体标识
     * @param parentData 业务单据数据
     * @param suitEntity 套壳实体标识
     * @param commonParam 公共通用字段
     * @return 查询到的第一条实体数据，查询不到返回null
     */
    private static DynamicObject querySubTableByFilterEntry(DynamicObject fetchObj, String sourceEntity,
                                                     DynamicObject parentData, String suitEntity,
                                                     Map<String, Object> commonParam) {
        // A configuration without filter rows yields nothing, so every source other than the main
        // entity needs filters.
        DynamicObjectCollection filterEntryDyns = fetchObj.getDynamicObjectCollection("filterentry");
        if (filterEntryDyns == null || filterEntryDyns.isEmpty()) {
            return null;
        }
        List<QFilter> filterList = new ArrayList<>(filterEntryDyns.size());
        Set<String> selFields = new HashSet<>(8);
        // Tracks whether at least one condition ties the query to the person on the bill. Without
        // such a condition, only fixed and bill conditions would constrain the query, and
        // results[0] could be any matching row.
        boolean hasPersonParam = false;
        // 构建filter过滤条件
        for (DynamicObject filterObj : filterEntryDyns) {
            String fieldId = filterObj.getString("filterfield");
            String fieldType = filterObj.getString("filterdatatype");
            String condition = filterObj.getString("condition");
            String valueType = filterObj.getString("valuetype");
            // Value types other than person, fixed and bill are ignored and add neither a filter
            // nor a select field.
            String compareValue = filterObj.getString("comparevalue");
            if (FetchDataCondValueTypeEnum.TYPE_PERSON.getCode().equals(valueType)) {
                // 个人参数：从业务单据中提取实际值
                Long paramValue = getPersonParamValueFromParent(parentData, compareValue,
                        suitEntity, fieldId);
                // Zero is treated like a missing ID, so the condition is dropped rather than
                // matching records with ID 0, and the loop continues with the remaining rows.
                if (paramValue != null && paramValue != 0L) {
                    filterList.add(new QFilter(fieldId, "=", paramValue));
                    selFields.add(fieldId);
                    hasPersonParam = true;
                }
            } else if (FetchDataCondValueTypeEnum.TYPE_FIXED.getCode().equals(valueType)) {
                // The condition and the stored compare value are turned into a filter by
                // assembleSingleFilter; a null result drops the condition, but the field is still
                // selected.
                QFilter qFilter = FetchDataConfigHelper.assembleSingleFilter(condition, fieldId, compareValue, fieldType);
                if (qFilter != null) {
                    filterList.add(qFilter);
                }
                selFields.add(fieldId);
            } else if (FetchDataCondValueTypeEnum.TYPE_BILL.getCode().equals(valueType)) {
                Date billDate = getBillParamValueFromParent(parentData, compareValue,
                        suitEntity, fieldId);
                // The bill's own date is used first; commonParam's billParam, which must be a Date
                // when present, is only the fallback.
                if (billDate == null) {
                    billDate = (Date) commonParam.get("billParam");
                }
                if (billDate == null) {
                    // A date condition that cannot be resolved aborts the whole query instead of
                    // being dropped, so the source gets no record rather than one not filtered by
                    // date.
                    return null;
                }
                QFilter qFilter = FetchDataConfigHelper.assembleSingleFilter(condition, fieldId, billDate, fieldType);
                if (qFilter != null) {
                    filterList.add(qFilter);
                }
                selFields.add(fieldId);
            }
        }
        if (filterList.isEmpty() || !hasPersonParam) {
            return null;
        }
        // 添加取数字段
        DynamicObjectCollection fieldEntryDyns = fetchObj.getDynamicObjectCollection("fetchfieldentry");
        // The select list is the union of the filter fields and every configured fetch field, with
        // duplicates removed by the set.
        for (DynamicObject entryObj : fieldEntryDyns) {
            String sourceField = entryObj.getString("field").trim();
            selFields.add(sourceField);
        }
        // 排序字段
        DynamicObjectCollection sortEntryDyns = fetchObj.getDynamicObjectCollection("fetchsortentry");
        Set<String> sortSet = FetchDataConfigHelper.getSortFieldSet(sortEntryDyns);
        // With no sort entries, the empty string is passed as the sort argument.
        String sortField = "";
        if (CollectionUtils.isNotEmpty(sortSet)) {
            sortField = Joiner.on(",").join(sortSet);
        }
        try {
            String selectFields = String.join(",", selFields);
            SWCDataServiceHelper helper = new SWCDataServiceHelper(sourceEntity);
            DynamicObject[] results = helper.load(selectFields, filterList.toArray(new QFilter[0]), sortField);
            if (results == null || results.length == 0) {
                return null;
            }
            // Only the first row is used, so the sort entries decide which record wins when
            // several match.
            return results[0];
        } catch (Exception e) {
            // Failures are logged and treated as no record, so one failing source does not stop
            // the other sources or the fill.
            logger.warn("querySubTableByFilterEntry: 查询实体[{}]异常: {}", sourceEntity, e.getMessage());
            return null;
        }
    }

    /**
     * 从业务单据中取个人参数类型对应的值
     *
     * @param parentData 业务单据数据
     * @param paramTypeCode 参数类型编码(comparevalue值)
     * @param suitEntity 套壳实体标识
     * @param filterField 参数类型无字段映射时使用的过滤字段
     * @return 对应字段的Long值，提取失败返回null
     */
    private static Long getPersonParamValueFromParent(DynamicObject parentData, String paramTypeCode,
                                               String suitEntity, String filterField) {
        if (parentData == null || paramTypeCode == null) {
            return null;
        }
        try {
            // Lookup order: first the field mapped for the shell entity and code, otherwise the
            // condition's own filter field read from the bill.
            Map<String, String> paramFieldMap = ENTITY_PARAM_FIELD_MAP.get(suitEntity);
            String fieldName = paramFieldMap != null ? paramFieldMap.get(paramTypeCode) : null;
            if (fieldName != null) {
                // For codes mapped to "id", the bill's own primary key is the value.
                if ("id".equals(fieldName)) {
                    return parentData.getLong("id");
                }
                // Other mapped fields are read from the bill and passed through
                // tryGetIdFromDynamicObject.
                return CommonHcdmBizHelper.tryGetIdFromDynamicObject(parentData, fieldName);
            }
            // An unmapped code expects the bill to have a field named like the source's filter
            // field.
            return CommonHcdmBizHelper.tryGetIdFromDynamicObject(parentData, filterField);
        } catch (Exception e) {
            logger.warn("getPersonParamValueFromParent: 获取参数类型[{}]值异常: {}", paramTypeCode, e.getMessage());
            return null;
        }
    }

    /**
     * 从业务单据中取单据参数类型对应的日期值
     *
     * @param parentData 业务单据数据
     * @param paramTypeCode 参数类型编码(comparevalue值)
     * @param suitEntity 套壳实体标识
     * @return 对应字段的日期值，无字段映射或提取失败返回null
     */
    private static Date getBillParamValueFromParent(DynamicObject parentData, String paramTypeCode,
                                              String suitEntity, String filterField) {
        if (parentData == null || paramTypeCode == null) {
            return null;
        }
        try {
            Map<String, String> paramFieldMap = ENTITY_PARAM_FIELD_MAP.get(suitEntity);
            String fieldName = paramFieldMap != null ? paramFieldMap.get(paramTypeCode) : null;
            // Unlike person parameters, there is no fallback to the filter field: an unmapped code
            // returns null, and the caller then tries commonParam's billParam.
            if (fieldName == null) {
                return null;
            }
            return parentData.getDate(fieldName);
        } catch (Exception e) {
            logger.warn("getBillParamValueFromParent: 获取参数类型[{}]值异常: {}", paramTypeCode, e.getMessage());
            return null;
        }
    }

    /**
     * 检查值是否有效
     * 有效条件：非null，且Long类型不等于0，且List类型不为空
     *
     * @param value 待检查的值
     * @return true=值有效，false=值无效
     */
    private static boolean isValidValue(Object value) {
        if (value == null) {
            return false;
        }
        if (value instanceof Long && (Long) value == 0L) {
            return false;
        }
        if (value instanceof List && ((List<?>) value).isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * 从数据源中获取指定字段的值
     * 处理逻辑：
     * 1. "xxx.id"格式字段：多选基础资料返回ID列表，其他直接取值
     * 2. 对象类型字段：提取其 ID 属性
     * 3. 集合类型字段：如果集合不为空，收集所有元素的 ID 值为列表
     * 4. 布尔类型字段：返回 null
     * 5. 其他字段：直接返回字段值
     * 6. 字段值为 null 或提取失败时返回 null
     *
     * @param data         数据源动态对象
     * @param field        字段标识(支持"xxx.id"格式)
     * @param sourceEntity 来源实体标识
     * @return 字段值或ID值，提取失败返回null
     */
    private static Object getFieldValue(DynamicObject data, String field, String sourceEntity) {
        try {
            String queryField = field;
            // xxx.id 格式字段按字段类型取值
            if(queryField.contains(".id")){
                String checkField = queryField.substring(0, queryField.indexOf(".id"));
                Object property = FetchDataConfigHelper.checkFieldType(sourceEntity, checkField);
                // Multi-select base data returns a list of IDs instead of the raw path value.
                if (property instanceof MulBasedataProp){
                    return getMulBasedataIds(data, checkField);
                }else if(property instanceof BasedataProp){
                    // 基础资料
                    Object val = data.get(queryField);
                    return val;
                }else {
                    // 普通字段
                    return  data.get(queryField);
                }

            }
            Object value = data.get(queryField);

            if (value == null) {
                return null;
            }
            // 对象：复杂对象根据对象取id；DynamicObjectCollection：多选基础资料，根据对象取id列表
            if (value instanceof DynamicObject){
                return ((DynamicObject) value).get("id");
            } else if (value instanceof DynamicObjectCollection && !((DynamicObjectCollection)value).isEmpty()) {
                return getMulBasedataIds(data, queryField);
            }else if (!(value instanceof Boolean)){
                return value;
            }

            return null;
        } catch (Exception e) {
            logger.warn("getFieldValue: 获取字段[{}]值异常: {}", field, e.getMessage());
            return null;
        }
    }


    /**
     * 获取多选基础资料的ID列表
     */
    private static List<Object> getMulBasedataIds(DynamicObject data, String field) {
        // Reads fbasedataid_id from each row of the collection; returns null for a missing or
        // empty collection, so it counts as no value in the selectors.
        DynamicObjectCollection coll = data.getDynamicObjectCollection(field);
        if (coll != null && !coll.isEmpty()) {
            List<Object> ids = new ArrayList<>(coll.size());
            for (DynamicObject obj : coll) {
                // 基础资料存的也是id
                ids.add(obj.get("fbasedataid_id"));
            }
            return ids;
        }
        return null;
    }
}
