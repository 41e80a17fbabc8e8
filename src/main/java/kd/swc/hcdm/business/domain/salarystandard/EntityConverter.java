/*
 * Turns a salary-standard DynamicObject, meaning its header fields and entry collections, into the
 * SalaryStandardEntryData domain object, and supplies the row-level converters that do this one
 * part at a time. fetchEntityFromModelWithEntryName is the hub. It builds the base entity first,
 * then converts only the requested entries that the object's type declares, and feeds each result
 * into a builder method on the instance. Salary items, grades, ranks and standard data can be
 * filtered by F7 data-permission id sets. All converters are static apart from one rank converter,
 * and they share a single SalaryStdDomainService for parsing standard data and grade/rank sequence
 * maps.
 */
package kd.swc.hcdm.business.domain.salarystandard;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.common.perm.HasPermIdResult;
import kd.sdk.swc.hcdm.common.dto.stdtab.AppliedRangeEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.ContrastDataEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.ContrastPropConfigApplyEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.ContrastPropConfigEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.ContrastPropEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.ContrastRowDataEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.CurrencyEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.DisplayParamEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.DisplayParamPropEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.GradeRankValue;
import kd.sdk.swc.hcdm.common.dto.stdtab.IntervalPropEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStdDataEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStdItemEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.StdCalculationMethodEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.ViewControlParam;
import kd.sdk.swc.hcdm.common.enums.CalculationMethodEnum;
import kd.sdk.swc.hcdm.common.enums.SalaryItemLabelEnum;
import kd.sdk.swc.hcdm.common.enums.SalaryRankLabelEnum;
import kd.sdk.swc.hcdm.common.enums.SalaryStandardTypeEnum;
import kd.sdk.swc.hcdm.common.enums.StdItemUseRankRangeEnum;
import kd.sdk.swc.hcdm.common.enums.VarPredictItemType;
import kd.swc.hcdm.business.domain.salarystandard.helper.GradeRankHelper;
import kd.swc.hcdm.business.domain.salarystandard.helper.SalaryStandardPageInteractionHelper;
import kd.swc.hcdm.business.domain.salarystandard.helper.SalaryStdItemHelper;
import kd.swc.hcdm.business.domain.stdapplication.domain.stdtab.service.SalaryStdDomainService;
import kd.swc.hcdm.common.constants.HCDMConstants;
import kd.swc.hcdm.common.entity.salarystandard.GradeRankValueOutbound;
import kd.swc.hcdm.common.enums.SalaryStandardMonetaryUnitEnum;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;

/**
 * @Description 领域实体转换器，用于Entry与Entity之间进行相互转换
 *
 */
public class EntityConverter implements HCDMConstants {
    private static final String CALC_METHOD_RADIOGROUP_ID = "MMecgYfzcA";
    private static final String CALC_METHOD_FLEX_AP = "flexpanelap1";
    private static final Log Logger = LogFactory.getLog(EntityConverter.class);

    /**
     * One domain service instance, obtained from DomainFactory when the class loads, is shared by
     * every static converter. It parses the grade/rank sequence map and the serialized standard
     * data.
     */
    private static SalaryStdDomainService service = (SalaryStdDomainService) DomainFactory
            .getInstance(SalaryStdDomainService.class);

    /**
     * Returns a fresh object on every call. The class holds no instance state, so this only gives
     * callers access to the instance-level rank converter.
     */
    public static EntityConverter getInstance() {
        return new EntityConverter();
    }

    /**
     * Converts with display settings included and logs the elapsed milliseconds, measured with
     * TimeServiceHelper.now() before and after the conversion.
     */
    public static SalaryStandardEntryData fetchEntityFromModel(DynamicObject salaryStdObj) {
        long beginTime = TimeServiceHelper.now().getTime();

        SalaryStandardEntryData standardEntryData = fetchEntityFromModel(salaryStdObj, true);
        Logger.info("EntityConverter fetchEntityFromModel costtime {}", TimeServiceHelper.now().getTime() - beginTime);
        return standardEntryData;
    }

    /**
     * 薪资标准领域模型 DynamicObject to Entity
     */
    public static SalaryStandardEntryData fetchEntityFromModel(DynamicObject salaryStdObj,
            boolean includeDbIgnoredFields) {
        // When includeDbIgnoredFields is false the last slot is an empty string, so the lookup for
        // "displayset" fails and display settings are never converted.
        String[] entryNames = new String[] {"salarystditem", "gradeentry", "rankentry", "salarystddata_a",
                "intervalps", "appliedrange", "contrastps", "contrastsumdata",
                includeDbIgnoredFields ? "displayset" : ""};
        return fetchEntityFromModelWithEntryName(salaryStdObj, entryNames);
    }

    /**
     * Converts without permission filtering. Each entry named in entryNames is converted only if
     * the object's type also declares a property with that name.
     */
    public static SalaryStandardEntryData fetchEntityFromModelWithEntryName(DynamicObject salaryStdObj,
            String... entryNames) {
        return fetchEntityFromModelWithEntryName(salaryStdObj, false, entryNames);
    }

    /**
     * The base entity must be built first, because its id and type are passed to every entry
     * converter. The contrast row data must follow the contrast props, because it reads them back
     * from the instance. Entries that are not named, or that the type lacks, are left as the
     * instance's defaults.
     */
    public static SalaryStandardEntryData fetchEntityFromModelWithEntryName(DynamicObject salaryStdObj,
            boolean isWithPerm, String... entryNames) {

        SalaryStandardEntryData instance = SalaryStandardEntryData.instance();

        SalaryStandardBaseEntity standardBaseEntity = dynamicObjToSalaryStdEntity(salaryStdObj);

        instance.buildBase(standardBaseEntity);

        DataEntityPropertyCollection properties = salaryStdObj.getDataEntityType().getProperties();

        // F7有数据权限的Ids
        HasPermIdResult stdItemF7PermIds = new HasPermIdResult() {};
        HasPermIdResult stdGradeF7PermIds = new HasPermIdResult() {};
        HasPermIdResult stdRankF7PermIds = new HasPermIdResult() {};

        // Only when isWithPerm is true are the permission id sets fetched. When it is false, each
        // branch below picks the overload without a permission argument, which passes null and
        // keeps every row.
        if (isWithPerm) {
            stdItemF7PermIds = SalaryStdItemHelper.getStdItemF7PermIds();
            stdGradeF7PermIds = GradeRankHelper.getStdGradeF7PermIds("0VO5EV13=I9W");
            stdRankF7PermIds = GradeRankHelper.getStdRankF7PermIds("0VO5EV13=I9W");
        }

        // 薪酬项目
        if (ArrayUtils.indexOf(entryNames, "salarystditem") >= 0 && properties.get("salarystditem") != null) {
            // With permission, items whose salary item id is outside the permitted set are
            // dropped. Without it, every row of the collection is converted.
            instance.buildItem(isWithPerm
                    ? dynamicObjToSalaryStdItemEntity(salaryStdObj.getDynamicObjectCollection("salarystditem"),
                            standardBaseEntity.getId(), stdItemF7PermIds)
                    : dynamicObjToSalaryStdItemEntity(salaryStdObj.getDynamicObjectCollection("salarystditem"),
                            standardBaseEntity.getId()));
        }
        // 薪等
        if (ArrayUtils.indexOf(entryNames, "gradeentry") >= 0 && properties.get("gradeentry") != null) {
            instance.buildGrade(isWithPerm
                    ? dynamicObjToSalaryGradeEntity(salaryStdObj.getDynamicObjectCollection("gradeentry"),
                            standardBaseEntity.getId(), stdGradeF7PermIds)
                    : dynamicObjToSalaryGradeEntity(salaryStdObj.getDynamicObjectCollection("gradeentry"),
                            standardBaseEntity.getId()));
        }
        // 薪档
        if (ArrayUtils.indexOf(entryNames, "rankentry") >= 0 && properties.get("rankentry") != null) {
            // Rank conversion here never restricts to standard ranks (onlyStandard is false). The
            // standard type is passed through to the rank converter.
            instance.buildRank(isWithPerm
                    ? dynamicObjToSalaryRankEntity(salaryStdObj.getDynamicObjectCollection("rankentry"),
                            standardBaseEntity.getId(), standardBaseEntity.getType(), false, stdRankF7PermIds)
                    : dynamicObjToSalaryRankEntity(salaryStdObj.getDynamicObjectCollection("rankentry"),
                            standardBaseEntity.getId(), standardBaseEntity.getType()));
        }
        // 标准数据 （ 栏位+等级+档位 ）
        if (ArrayUtils.indexOf(entryNames, "salarystddata_a") >= 0 && properties.get("salarystddata_a") != null) {
            // The stored sequence map goes from string keys to id-to-sequence maps. Reversing it
            // gives sequence-to-id maps, and that reversed form is what the standard-data parser
            // receives.
            String gradeRankSeqMapStr = salaryStdObj.getString("graderankseqmap");
            // Map<String, Map<Long, Integer>>
            Map<String, Map<Long, Integer>> gradeRankSeqMap = service.parseGradeRankSeqMap(gradeRankSeqMapStr);
            // Map<String, Map<Integer, Long>>
            Map<String, Map<Integer, Long>> stringMapMap = service.reverseGradeRankSeqMap(gradeRankSeqMap);

            // The same entry is kept twice, once as raw stddata strings keyed by item id and once
            // parsed into data entities. Both use the same item permission filter, so the two stay
            // consistent.
            instance.buildStdDataStrs(isWithPerm
                    ? dynamicObjToSalaryStdDataStr(salaryStdObj.getDynamicObjectCollection("salarystddata_a"),
                            stdItemF7PermIds)
                    : dynamicObjToSalaryStdDataStr(salaryStdObj.getDynamicObjectCollection("salarystddata_a")));

            // The grade and rank permission sets are handed to the service parser. Only the item
            // filter is applied in this class.
            instance.buildStdData(isWithPerm
                    ? dynamicObjToSalaryStdDataEntity(salaryStdObj.getDynamicObjectCollection("salarystddata_a"),
                            standardBaseEntity.getId(), stringMapMap, stdItemF7PermIds, stdGradeF7PermIds,
                            stdRankF7PermIds)
                    : dynamicObjToSalaryStdDataEntity(salaryStdObj.getDynamicObjectCollection("salarystddata_a"),
                            standardBaseEntity.getId(), stringMapMap));
        }
        // 区间调整栏位
        if (ArrayUtils.indexOf(entryNames, "intervalps") >= 0 && properties.get("intervalps") != null) {
            instance.buildIntervalProp(dynamicObjToIntervalPropEntity(
                    salaryStdObj.getDynamicObjectCollection("intervalps"), standardBaseEntity.getId()));
        }

        // 应用范围
        if (ArrayUtils.indexOf(entryNames, "appliedrange") >= 0 && properties.get("appliedrange") != null) {
            instance.buildAppliedRange(dynamicObjToAppliedRangeEntity(
                    salaryStdObj.getDynamicObjectCollection("appliedrange"), standardBaseEntity.getId()));
        }

        // 展示设置
        if (ArrayUtils.indexOf(entryNames, "displayset") >= 0 && properties.get("displayset") != null) {
            List<DisplayParamPropEntity> displayParamPropEntities =
                    dynamicObjToDisplayParamPropEntity(salaryStdObj.getDynamicObjectCollection("displayset"));
            instance.buildDisplayParamProp(displayParamPropEntities);
            // A displayset with no rows gives null here, and the helper's default display
            // parameters for this standard are used instead.
            DisplayParamEntity displayParam = dynamicObjToDisplayParam(displayParamPropEntities);
            instance.buildDisplayParamNew(displayParam == null
                    ? DisplayParamHelper.getDefaultParamForStandardWithExt(standardBaseEntity) : displayParam);
        }
        // 对比栏位；对比数据集合
        if (ArrayUtils.indexOf(entryNames, "contrastps") >= 0 && properties.get("contrastps") != null) {
            instance.buildContrastProp(dynamicObjToContrastPropEntity(
                    salaryStdObj.getDynamicObjectCollection("contrastps")));
        }
        if (ArrayUtils.indexOf(entryNames, "contrastsumdata") >= 0 && properties.get("contrastsumdata") != null) {
            // Depends on buildContrastProp having run first. If "contrastps" was not requested,
            // getContrastPropEntities returns whatever the instance holds by default.
            instance.buildContrastRowData(entryToContrastRowDataEntity(
                    salaryStdObj.getDynamicObjectCollection("contrastsumdata"), instance.getContrastPropEntities()));
        }
        // 视图控制参数，使用默认值
        instance.buildViewControlParam(new ViewControlParam());

        return instance;
    }

    /**
     * Converts every applied-range row, blank rows included.
     */
    public static List<AppliedRangeEntity> dynamicObjToAppliedRangeEntity(
            DynamicObjectCollection dynamicObjectCollection, Long standardId) {
        return dynamicObjToAppliedRangeEntity(dynamicObjectCollection, standardId, false);
    }

    /**
     * With isRemoveEmpty true, a row is skipped only when both rangetype and rangeid are blank. A
     * row with just one of them set is still converted.
     */
    public static List<AppliedRangeEntity> dynamicObjToAppliedRangeEntity(
            DynamicObjectCollection dynamicObjectCollection, Long standardId, boolean isRemoveEmpty) {
        List<AppliedRangeEntity> appliedRangeEntityList = new ArrayList<>(dynamicObjectCollection.size());
        for (DynamicObject dynamicObject : dynamicObjectCollection) {
            String rangetype = dynamicObject.getString("rangetype");
            String rangeid = dynamicObject.getString("rangeid");
            if (isRemoveEmpty && !StringUtils.isNotBlank(rangetype) && !StringUtils.isNotBlank(rangeid)) {
                continue;
            }
            appliedRangeEntityList.add(dynamicObjToAppliedRangeEntity(dynamicObject, standardId));
        }
        return appliedRangeEntityList;
    }

    /**
     * The range name and range id strings are stored delimited. AppliedRangeHelper splits each
     * into a list, and the two lists are passed to the entity as they are.
     */
    public static AppliedRangeEntity dynamicObjToAppliedRangeEntity(DynamicObject dynamicObject, Long standardId) {
        String rangeNameStr = dynamicObject.getString("rangename");
        String rangeIdStr = dynamicObject.getString("rangeid");

        return new AppliedRangeEntity(standardId, dynamicObject.getString("rangetype"),
                AppliedRangeHelper.splitNameStrToList(rangeNameStr), AppliedRangeHelper.splitIdStrToList(rangeIdStr));
    }

    /**
     * Reads the header fields of the standard. The amount precision record, when present,
     * overrides the currency's own precision. If both currency and precision are null, the entity
     * keeps the precision that a new CurrencyEntity starts with.
     */
    public static SalaryStandardBaseEntity dynamicObjToSalaryStdEntity(DynamicObject obj) {
        long id = obj.getLong("id");
        String type = obj.getString("type");

        DynamicObject currency = obj.getDynamicObject("currency");
        DynamicObject amtPrecision = obj.getDynamicObject("amtprecision");

        CurrencyEntity currencyEntity = dynamicObjToCurrencyEntity(currency);

        int scale = amtPrecision == null ? currencyEntity.getAmtPrecision() : amtPrecision.getInt("scale");
        currencyEntity.setAmtPrecision(scale);

        // getCodeFromBooleanField maps true to 1 and false to 0, and the entity stores these flags
        // as integers.
        int isUseSalaryCount = getCodeFromBooleanField(obj.getBoolean("isusesalarycount"));
        BigDecimal salaryCountAmount = obj.getBigDecimal("salarycountamount");
        String monetaryUnit = obj.getString("monetaryunit");
        int isUseSalaryRank = getCodeFromBooleanField(obj.getBoolean("isusesalaryrank"));
        long jobScmId = obj.getLong("jobscm.id");

        // The matching entity comes from the metadata combo list, but its display name always
        // comes from the hard-coded default list. A code that the metadata knows but the defaults
        // lack is therefore named with the "其他" resource string.
        List<StdCalculationMethodEntity> stdCalculationMethods = getStdCalculationMethods();
        List<StdCalculationMethodEntity> defaultStdCalculationMethods = getDefaultStdCalculationMethods();
        Map<String, String> stdCalculationMethodMap = getStdCalculationMethods(defaultStdCalculationMethods);

        String calcMethodStr = obj.getString("calcmethod");

        StdCalculationMethodEntity calcMethodNew = null;

        // Each call builds the metadata list anew, so the matched entity is a private copy and
        // setting its code and name below affects nothing shared.
        for (StdCalculationMethodEntity stdCalculationMethod : stdCalculationMethods) {
            if (calcMethodStr != null && calcMethodStr.equals(stdCalculationMethod.getCode())) {
                calcMethodNew = stdCalculationMethod;
                break;
            }
        }

        if(calcMethodNew == null){
            calcMethodNew = new StdCalculationMethodEntity();
        }

        // A stored code keeps its value. An empty or null code falls back to the GRADE_RANK code
        // with the grade-rank name. For example, code "2" takes its name from the
        // EntityConverter_1 resource.
        if (StringUtils.isNotEmpty(calcMethodStr)) {
            calcMethodNew.setCode(calcMethodStr);
            calcMethodNew.setName(stdCalculationMethodMap.get(calcMethodStr) != null
                    ? stdCalculationMethodMap.get(calcMethodStr)
                    : ResManager.loadKDString("其他", "EntityConverter_4", "swc-hcdm-business"));
        } else {
            calcMethodNew.setCode(String.valueOf(CalculationMethodEnum.GRADE_RANK.getCode()));
            calcMethodNew.setName(ResManager.loadKDString("薪等薪档", "EntityConverter_0", "swc-hcdm-business"));
        }

        long countryId = obj.getLong("country.id");
        long frequencyId = obj.getLong("frequency.id");
        // The raw sequence map string is turned into its entity form by the shared service. The
        // parsed sequence data used for standard data is built separately in
        // fetchEntityFromModelWithEntryName.
        String gradeRankSeqMapStr = obj.getString("graderankseqmap");

        SalaryStandardBaseEntity entity = new SalaryStandardBaseEntity();
        entity.setId(id);
        entity.setType(SalaryStandardTypeEnum.getFromCode(type));
        entity.setCurrencyId(obj.getLong("currency.id"));
        entity.setCurrencyEntity(currencyEntity);
        entity.setIsUseSalaryCount(isUseSalaryCount);
        entity.setSalaryCountAmount(salaryCountAmount);
        entity.setMonetaryUnit(monetaryUnit);
        entity.setIsUseSalaryRank(isUseSalaryRank);
        entity.setJobScmId(jobScmId);
        entity.setCalcMethodEntity(calcMethodNew);
        entity.setCountryId(countryId);
        entity.setFrequencyId(frequencyId);
        entity.setGradeRankSeqMapEntity(service.getGradeRankSeqMapEntity(gradeRankSeqMapStr));
        return entity;
    }

    /**
     * A null Boolean fails with NullPointerException when it is unboxed.
     */
    public static int getCodeFromBooleanField(Boolean value) {
        return value ? 1 : 0;
    }

    /**
     * Only 1 counts as true. Any other integer, 2 or -1 included, gives false.
     */
    public static boolean getBooleanFromIntegerField(int value) {
        return value == 1;
    }

    /**
     * A missing item entity is treated as one that uses salary ranks.
     */
    public static boolean getItemUseRankByEntity(SalaryStdItemEntity itemEntity) {
        if (itemEntity == null) {
            return true;
        }
        return getBooleanFromIntegerField(itemEntity.getItemIsUseSalaryRank());
    }

    /**
     * A null currency gives an empty CurrencyEntity, so callers can read it without null checks.
     */
    public static CurrencyEntity dynamicObjToCurrencyEntity(DynamicObject currency) {
        if (currency == null) {
            return new CurrencyEntity();
        }
        CurrencyEntity entity = new CurrencyEntity(currency.getLong("id"), currency.getString("number"),
                currency.getString("name"), currency.getString("sign"));
        int amtPrecision = currency.getInt("amtprecision");
        entity.setAmtPrecision(amtPrecision);
        return entity;
    }

    /**
     * Reads one salary-item row together with fields of its referenced salary item. A missing
     * salary item gives isFixedItem 0. An empty item type gives STANDARD. A non-empty type outside
     * SalaryItemLabelEnum makes valueOf throw IllegalArgumentException, which is not wrapped here.
     */
    public static SalaryStdItemEntity dynamicObjToSalaryStdItemEntity(DynamicObject obj, Long salaryStandardId) {
        Long salaryItemId = obj.getLong("salaryitem.id");
        int isFixedItem = obj.getDynamicObject("salaryitem") == null ? 0
                : getCodeFromBooleanField(obj.getBoolean("salaryitem.fixeditem"));
        int itemIndex = obj.getInt("itemindex");

        // 项目类型
        String itemLabel = obj.getString("salaryitem.type");
        SalaryItemLabelEnum itemLabelEnum = SWCStringUtils.isEmpty(itemLabel) ? SalaryItemLabelEnum.STANDARD
                : SalaryItemLabelEnum.valueOf(itemLabel);

        // 项目名称
        String itemName = obj.getString("salaryitem.name");

        String itemNumber = obj.getString("salaryitem.number");

        // 档位范围
        String useRankRange = obj.getString("userankrange");
        StdItemUseRankRangeEnum itemUseRankRangeEnum = getItemUseRankRangeEnum(useRankRange);

        // 指定档位
        List<Long> itemUseRankList = new ArrayList<>(10);
        // Specific rank ids are collected only when the range is APPOINT. Under ALL the list stays
        // empty even if rows exist in itemuserank.
        if (StdItemUseRankRangeEnum.APPOINT == itemUseRankRangeEnum) {
            DynamicObjectCollection itemUseRankDyColl = obj.getDynamicObjectCollection("itemuserank");
            if (itemUseRankDyColl != null && itemUseRankDyColl.size() > 0) {
                for (DynamicObject rankDy : itemUseRankDyColl) {
                    itemUseRankList.add(rankDy.getLong("fbasedataid_id"));
                }
            }
        }

        // 是否使用特殊档范围
        boolean isUseSpecialRank = obj.getBoolean("itemisusespecialrank");

        List<Long> itemUseSpecialRankList = new ArrayList<>(10);
        // Special rank ids are read only when the special-rank flag is set. An empty collection
        // leaves the list empty while the flag stays true.
        if (isUseSpecialRank) {
            DynamicObjectCollection itemUseSpcRankDyColl = obj.getDynamicObjectCollection("itemusespecialrank");
            if (itemUseSpcRankDyColl != null && itemUseSpcRankDyColl.size() > 0) {
                for (DynamicObject rankDy : itemUseSpcRankDyColl) {
                    itemUseSpecialRankList.add(rankDy.getLong("fbasedataid_id"));
                }
            }
        }

        // 是否适用薪档
        int itemIsUseSalaryRank = getCodeFromBooleanField(
                itemUseRankRangeEnum == StdItemUseRankRangeEnum.ALL || !itemUseRankList.isEmpty());
        // 是否适用特殊档
        int itemIsUseSpecialRank = getCodeFromBooleanField(isUseSpecialRank);

        // 是否计入薪酬总额
        int itemIsUseSalaryCount = getCodeFromBooleanField(obj.getBoolean("itemisusesalarycount"));

        // itemIsUseSalaryRank is 1 for range ALL, or for APPOINT with at least one rank, so
        // APPOINT with no ranks gives 0. A SPECIAL item counts as predict if it uses ranks, or if
        // it has the special flag and a non-empty special list, because && binds tighter than ||.
        // Otherwise it counts as variable. Items of any other label get a null type.
        VarPredictItemType type = null;
        if (itemLabelEnum == SalaryItemLabelEnum.SPECIAL) {
            if (itemIsUseSalaryRank == 1 || itemIsUseSpecialRank == 1 && !itemUseSpecialRankList.isEmpty()) {
                type = VarPredictItemType.predict;
            } else {
                type = VarPredictItemType.variable;
            }
        }

        // Data type, precision and rounding are copied as ids of the referenced salary item's base
        // data.
        Long dataTypeId = obj.getLong("salaryitem.datatype.id");
        Long dataPrecisionId = obj.getLong("salaryitem.dataprecision.id");
        Long dataRoundId = obj.getLong("salaryitem.dataround.id");

        SalaryStdItemEntity itemEntity = new SalaryStdItemEntity(salaryStandardId, itemIndex, salaryItemId,
                itemIsUseSalaryRank, itemIsUseSalaryCount);
        itemEntity.setIsFixedItem(isFixedItem);
        itemEntity.setItemName(itemName);
        itemEntity.setItemNumber(itemNumber);
        itemEntity.setItemLabel(itemLabelEnum);
        itemEntity.setVarPredictItemType(type);
        itemEntity.setItemUseRankRange(itemUseRankRangeEnum);
        itemEntity.setItemUseStandardRankIds(itemUseRankList);
        itemEntity.setItemIsUseSpecialRank(itemIsUseSpecialRank);
        itemEntity.setItemUseSpecialRankIds(itemUseSpecialRankList);
        itemEntity.setDataType(dataTypeId);
        itemEntity.setDataPrecision(dataPrecisionId);
        itemEntity.setDataRound(dataRoundId);
        return itemEntity;
    }

    /**
     * Converts every row with no permission filter.
     */
    public static List<SalaryStdItemEntity> dynamicObjToSalaryStdItemEntity(DynamicObjectCollection objs,
            Long salaryStandardId) {
        return dynamicObjToSalaryStdItemEntity(objs, salaryStandardId, null);
    }

    /**
     * A null permission result, or one that grants all ids, keeps every row. Otherwise a row is
     * kept only if its salary item id is in the permitted set, and the order of the kept rows is
     * preserved.
     */
    public static List<SalaryStdItemEntity> dynamicObjToSalaryStdItemEntity(DynamicObjectCollection objs,
            Long salaryStandardId, HasPermIdResult stdItemF7PermIds) {
        List<SalaryStdItemEntity> entityList = new ArrayList(objs.getRowCount());
        for (DynamicObject obj : objs) {
            // 判断F7控制的Id是否有数据权限
            if (stdItemF7PermIds != null && !stdItemF7PermIds.hasAllIdPerm()) {
                Long salaryItemId = obj.getLong("salaryitem.id");
                if (!stdItemF7PermIds.getHasPermIds().contains(salaryItemId)) {
                    continue;
                }
            }
            // 生成薪酬项目实体类
            SalaryStdItemEntity salaryStdItemEntity = dynamicObjToSalaryStdItemEntity(obj, salaryStandardId);
            entityList.add(salaryStdItemEntity);
        }
        return entityList;
    }

    /**
     * The entity stores both the entry row id and the referenced grade's id, name and number.
     */
    public static SalaryGradeEntity dynamicObjToSalaryGradeEntity(DynamicObject obj, Long salaryStandardId) {
        Long gradeIdentity = obj.getLong("grade.id");
        Long id = obj.getLong("id");
        int gradeIndex = obj.getInt("gradeentryindex");
        String gradeName = obj.getString("grade.name");
        String gradeNumber = obj.getString("grade.number");
        SalaryGradeEntity gradeEntity =
                new SalaryGradeEntity(salaryStandardId, gradeIdentity, gradeIndex, gradeName);
        gradeEntity.setGradeNumber(gradeNumber);
        gradeEntity.setId(id);
        return gradeEntity;
    }

    public static List<SalaryGradeEntity> dynamicObjToSalaryGradeEntity(DynamicObjectCollection objs,
            Long salaryStandardId) {
        return dynamicObjToSalaryGradeEntity(objs, salaryStandardId, null);
    }

    /**
     * Filtering works like the salary-item converter but checks the referenced grade id.
     */
    public static List<SalaryGradeEntity> dynamicObjToSalaryGradeEntity(DynamicObjectCollection objs,
            Long salaryStandardId, HasPermIdResult stdGradeF7PermIds) {
        List<SalaryGradeEntity> entityList = new ArrayList(objs.getRowCount());
        for (DynamicObject obj : objs) {
            if (stdGradeF7PermIds != null && !stdGradeF7PermIds.hasAllIdPerm()) {
                Long gradeIdentity = obj.getLong("grade.id");
                if (!stdGradeF7PermIds.getHasPermIds().contains(gradeIdentity)) {
                    continue;
                }
            }
            entityList.add(dynamicObjToSalaryGradeEntity(obj, salaryStandardId));
        }
        return entityList;
    }

    public static List<SalaryRankEntity> dynamicObjToSalaryRankEntity(DynamicObjectCollection objs, Long tabId,
            SalaryStandardTypeEnum typeEnum) {
        return dynamicObjToSalaryRankEntity(objs, tabId, typeEnum, false);
    }

    /**
     * With onlyStandard true, ranks whose label is not STANDARD are dropped, and so are ranks
     * whose label resolves to null.
     */
    public static List<SalaryRankEntity> dynamicObjToSalaryRankEntity(DynamicObjectCollection objs, Long tabId,
            SalaryStandardTypeEnum typeEnum, boolean onlyStandard) {
        return dynamicObjToSalaryRankEntity(objs, tabId, typeEnum, onlyStandard, null);
    }

    /**
     * Returns an immutable list. Rows that fail the rank permission check are skipped, and so are
     * rows for which the instance converter returns null.
     */
    public static List<SalaryRankEntity> dynamicObjToSalaryRankEntity(DynamicObjectCollection objs, Long tabId,
            SalaryStandardTypeEnum typeEnum, boolean onlyStandard, HasPermIdResult stdRankF7PermIds) {
        ImmutableList.Builder<SalaryRankEntity> builder = ImmutableList.builder();
        EntityConverter instance = EntityConverter.getInstance();
        for (DynamicObject obj : objs) {
            if (stdRankF7PermIds != null && !stdRankF7PermIds.hasAllIdPerm()) {
                Long rankIdentity = obj.getLong("rank.id");
                if (!stdRankF7PermIds.getHasPermIds().contains(rankIdentity)) {
                    continue;
                }
            }
            SalaryRankEntity salaryRankEntity = instance.dynamicObjToSalaryRankEntity(obj, tabId, typeEnum, onlyStandard);
            if (salaryRankEntity != null) {
                builder.add(salaryRankEntity);
            }
        }
        return builder.build();
    }

    /**
     * Resolves the rank label before building the entity. An unrecognised non-empty rank.type
     * throws KDBizException from getRankLabelEnum, even when onlyStandard would have discarded the
     * row.
     */
    public SalaryRankEntity dynamicObjToSalaryRankEntity(DynamicObject obj, Long tabId, SalaryStandardTypeEnum type,
            boolean onlyStandard) {
        Long id = obj.getLong("id");
        Long rankIdentity = obj.getLong("rank.id");
        int rankIndex = obj.getInt("rankentryindex");
        String rankName = obj.getString("rank.name");
        String rankNumber = obj.getString("rank.number");
        SalaryRankLabelEnum rankLabelEnum = getRankLabelEnum(obj);
        if (onlyStandard && (rankLabelEnum != SalaryRankLabelEnum.STANDARD)) {
            return null;
        }
        SalaryRankEntity rankEntity =
                new SalaryRankEntity(tabId, rankIdentity, rankIndex, rankName, rankLabelEnum);
        rankEntity.setId(id);
        rankEntity.setRankNumber(rankNumber);
        return rankEntity;
    }

    /**
     * A missing or empty value gives null. A non-numeric string throws NumberFormatException from
     * the BigDecimal constructor. For example, "12.50" gives 12.50 with scale 2.
     */
    public static BigDecimal getValueFromMap(Map<String, String> valueMap, String key) {
        String valueStr = valueMap.get(key);
        if (StringUtils.isNotEmpty(valueStr)) {
            return new BigDecimal(valueStr);
        }
        return null;
    }

    /**
     * Parses every row's standard data with no permission filter on items, grades or ranks.
     */
    public static List<SalaryStdDataEntity> dynamicObjToSalaryStdDataEntity(DynamicObjectCollection objs, Long salaryStandardId,
            Map<String, Map<Integer, Long>> gradeRankSeqMap) {
        return dynamicObjToSalaryStdDataEntity(objs, salaryStandardId, gradeRankSeqMap, null, null, null);
    }

    /**
     * Each row holds one salary item's serialized standard data, and the service may expand it
     * into several entities. Rows are dropped here only by the item filter. The grade and rank
     * sets are passed on to the service.
     */
    public static List<SalaryStdDataEntity> dynamicObjToSalaryStdDataEntity(DynamicObjectCollection objs, Long salaryStandardId,
            Map<String, Map<Integer, Long>> gradeRankSeqMap, HasPermIdResult stdItemF7PermIds,
            HasPermIdResult stdGradeF7PermIds, HasPermIdResult stdRankF7PermIds) {
        List<SalaryStdDataEntity> entityList = new ArrayList(objs.getRowCount());
        for (DynamicObject obj : objs) {
            Long itemIdentity = obj.getLong("salarystditemid_a");

            // 判断F7控制的Id是否有数据权限
            if (stdItemF7PermIds != null && !stdItemF7PermIds.hasAllIdPerm()) {
                if (!stdItemF7PermIds.getHasPermIds().contains(itemIdentity)) {
                    continue;
                }
            }

            String stdData = obj.getString("stddata");
            entityList.addAll(service.parseStdDataToEntity(salaryStandardId, itemIdentity, stdData, gradeRankSeqMap,
                    stdGradeF7PermIds, stdRankF7PermIds));
        }
        return entityList;

    }

    public static LinkedHashMap<Long, String> dynamicObjToSalaryStdDataStr(DynamicObjectCollection objs) {
        return dynamicObjToSalaryStdDataStr(objs, null);
    }

    /**
     * The map keeps row order. If two rows share an item id, the later row's stddata replaces the
     * earlier one while the key keeps its first position.
     */
    public static LinkedHashMap<Long, String> dynamicObjToSalaryStdDataStr(DynamicObjectCollection objs,
            HasPermIdResult stdItemF7PermIds) {
        LinkedHashMap<Long, String> resultMap = Maps.newLinkedHashMapWithExpectedSize(objs.size());
        for (DynamicObject obj : objs) {
            // 判断F7控制的Id是否有数据权限
            if (stdItemF7PermIds != null && !stdItemF7PermIds.hasAllIdPerm()) {
                Long salaryItemId = obj.getLong("salarystditemid_a");
                if (!stdItemF7PermIds.getHasPermIds().contains(salaryItemId)) {
                    continue;
                }
            }

            Long itemIdentity = obj.getLong("salarystditemid_a");
            String stdData = obj.getString("stddata");
            resultMap.put(itemIdentity, stdData);

        }
        return resultMap;
    }

    /**
     * Same parsing as the collection-based converter, but it starts from the item-id-to-string map
     * built by dynamicObjToSalaryStdDataStr, so stored strings can be parsed again without the
     * DynamicObjects.
     */
    public static List<SalaryStdDataEntity> stdStrToSalaryStdDataEntity(Map<Long, String> objs,
                                                                                Long salaryStandardId,
                                                                                Map<String, Map<Integer, Long>> gradeRankSeqMap) {
        return stdStrToSalaryStdDataEntity(objs, salaryStandardId, gradeRankSeqMap, null, null, null);
    }

    public static List<SalaryStdDataEntity> stdStrToSalaryStdDataEntity(Map<Long, String> objs,
                                                                                Long salaryStandardId,
                                                                                Map<String, Map<Integer, Long>> gradeRankSeqMap,
                                                                                HasPermIdResult stdItemF7PermIds,
                                                                                HasPermIdResult stdGradeF7PermIds, HasPermIdResult stdRankF7PermIds) {
        // Entries are visited in the map's own iteration order, so a LinkedHashMap argument keeps
        // the original row order in the result.
        List<SalaryStdDataEntity> entityList = new ArrayList<>(objs.size());
        for (Map.Entry<Long, String> entry : objs.entrySet()) {
            Long itemIdentity = entry.getKey();

            // 判断F7控制的Id是否有数据权限
            if (stdItemF7PermIds != null && !stdItemF7PermIds.hasAllIdPerm()) {
                if (!stdItemF7PermIds.getHasPermIds().contains(itemIdentity)) {
                    continue;
                }
            }

            String stdData = entry.getValue();
            entityList.addAll(service.parseStdDataToEntity(salaryStandardId, itemIdentity, stdData, gradeRankSeqMap,
                    stdGradeF7PermIds, stdRankF7PermIds));
        }
        return entityList;
    }

    /**
     * 薪资标准-自定义字段声明-区间调整栏位
     */
    public static IntervalPropEntity dynamicObjToIntervalPropEntity(DynamicObject obj, Long salaryStandardId) {
        // Copies the interval column's name, display name and position as they are, without
        // validation.
        final String intervalPropName = obj.getString("intervalpsname");
        final String intervalPropDisplayName = obj.getString("intervalpsdisplayname");
        final int intervalPropIndex = obj.getInt("intervalpsindex");
        return new IntervalPropEntity(salaryStandardId, intervalPropName, intervalPropDisplayName, intervalPropIndex);
    }

    /**
     * A null collection gives an empty mutable list rather than null.
     */
    public static List<IntervalPropEntity> dynamicObjToIntervalPropEntity(DynamicObjectCollection objs, Long salaryStandardId) {
        if (objs == null) {
            return new ArrayList<>();
        }
        List<IntervalPropEntity> entityList = new ArrayList<>(objs.getRowCount());
        for (DynamicObject obj : objs) {
            entityList.add(dynamicObjToIntervalPropEntity(obj, salaryStandardId));
        }
        return entityList;
    }

    /**
     * 薪资标准-展示设置-参数
     */
    public static DisplayParamEntity dynamicObjToDisplayParam(List<DisplayParamPropEntity> displayParamPropEntities) {
        // Null or empty input gives null, which the caller takes as the signal to use default
        // display parameters.
        if (CollectionUtils.isEmpty(displayParamPropEntities)) {
            return null;
        }
        DisplayParamEntity entity = new DisplayParamEntity();
        for (DisplayParamPropEntity displayParamPropEntity : displayParamPropEntities) {
            final String propertyName = displayParamPropEntity.getPropertyName();
            final int value = displayParamPropEntity.getPropertyValue();
            // Each known property name sets its field. Unknown names and blank names are ignored.
            // A repeated name takes the value of its last occurrence. Fields never named keep the
            // DisplayParamEntity defaults.
            if (!SWCStringUtils.isEmpty(propertyName)) {
                if ("displaySalaryRankSort".equals(propertyName)) {
                    entity.setDisplaySalaryRankSort(value);
                    continue;
                }
                if ("displaySalaryGradeSort".equals(propertyName)) {
                    entity.setDisplaySalaryGradeSort(value);
                    continue;
                }
                if ("displayGradeStyle".equals(propertyName)) {
                    entity.setDisplayGradeStyle(value);
                    continue;
                }
                if ("displayOnlySalaryCount".equals(propertyName)) {
                    entity.setDisplayOnlySalaryCount(value);
                }
            }
        }
        return entity;
    }


    /**
     * 薪资标准-对比设置
     */
    public static ContrastPropEntity dynamicObjToContrastPropEntity(DynamicObject obj) {
        // The prop's config id is taken from the converted config entity, so the id and the config
        // always agree. A null pscontrastpropconf would fail here, which is why the list converter
        // filters such rows out.
        ContrastPropConfigEntity propConfigEntity = dynamicObjToContrastPropConfigEntity(obj.getDynamicObject("pscontrastpropconf"));
        int propIndex = obj.getInt("pspropindex");
        return new ContrastPropEntity(propConfigEntity.getId(), propConfigEntity, propIndex);
    }

    public static List<ContrastPropEntity> dynamicObjToContrastPropEntity(DynamicObjectCollection objs) {
        if (objs == null) {
            return new ArrayList<>();
        }
        List<ContrastPropEntity> entityList = new ArrayList<>(objs.getRowCount());
        for (DynamicObject obj : objs) {
            // Null rows, and rows without a contrast property config, are skipped, so the result
            // can be shorter than the collection.
            if (obj != null && obj.getDynamicObject("pscontrastpropconf") != null) {
                entityList.add(dynamicObjToContrastPropEntity(obj));
            }
        }
        return entityList;
    }

    /**
     * Builds the config from its header fields, then adds one apply scope per row of entryentity,
     * pairing the applied entity id with the field name. A null entryentity leaves the scopes
     * empty.
     */
    public static ContrastPropConfigEntity dynamicObjToContrastPropConfigEntity(DynamicObject obj) {
        long configId = obj.getLong("id");
        String objectTypeIId = obj.getString("entityobject.number");
        String name = obj.getString("name");
        String number = obj.getString("number");
        String queryFields = obj.getString("queryfields");
        String width = obj.getString("width");
        ContrastPropConfigEntity configEntity = new ContrastPropConfigEntity(configId, name, objectTypeIId, queryFields, width);
        configEntity.setNumber(number);

        DynamicObjectCollection dyColl = obj.getDynamicObjectCollection("entryentity");
        if (dyColl != null) {
            for (DynamicObject entry : dyColl) {
                ContrastPropConfigApplyEntity applyEntity = new ContrastPropConfigApplyEntity();
                applyEntity.setApplyEntity(entry.getString("applyentity.id"));
                applyEntity.setApplyField(entry.getString("applyfield"));
                configEntity.addApplyScope(applyEntity);
            }
        }
        return configEntity;
    }

    /**
     * Copies the grade/rank range and the standard property values as the raw strings stored in
     * the database, along with the summary row index. The props argument is not read.
     */
    private static ContrastRowDataEntity entryToContrastRowDataEntity(DynamicObject obj,
                                                                            List<ContrastPropEntity> props) {
        ContrastRowDataEntity rowDataEntity =
                new ContrastRowDataEntity();
        rowDataEntity.setGradeRankRangeDBVal(obj.getString("graderankrange"));
        rowDataEntity.setStdPropValueDBVal(obj.getString("standardpropvalue"));
        rowDataEntity.setRowIndex(obj.getInt("sumrowindex"));
        return rowDataEntity;
    }

    /**
     * Expects a JSON object whose keys are config ids and whose values are arrays of id strings.
     * It returns one id list per contrast prop, in prop order. For example, {"10":["1","2"]} with
     * props for configs 10 and 20 gives [[1,2],[]]. Blank input gives an immutable empty list.
     */
    private static List<List<Long>> parseToStdPropValue(String standardPropValue,
            List<ContrastPropEntity> contrastPropEntities) {
        if (StringUtils.isNotBlank(standardPropValue)) {
            Map map = JSON.parseObject(standardPropValue, Map.class);
            Map<Long, List<Long>> propValue = Maps.newHashMapWithExpectedSize(map.size());
            for (Object o : map.entrySet()) {
                Map.Entry<String, List> entry = (Map.Entry) o;
                String configIdStr = entry.getKey();
                List<String> propValueIdStrList = entry.getValue();
                propValue.put(Long.valueOf(configIdStr),
                        propValueIdStrList.stream().map(Long::parseLong).collect(Collectors.toList()));
            }
            // A prop with no entry in the JSON gets a new empty list, so the result always has
            // exactly one list per prop.
            return contrastPropEntities.stream()
                    .map(propEntity -> propValue.getOrDefault(propEntity.getPropConfigId(), Lists.newArrayList()))
                    .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    public static DisplayParamPropEntity dynamicObjToDisplayParamPropEntity(DynamicObject obj) {
        String displayProperty = obj.getString("displayproperty");
        int displayPropertyValue = obj.getInt("displaypropertyval");
        return new DisplayParamPropEntity(displayProperty, displayPropertyValue, "temp");
    }

    /**
     * A null collection gives an empty list. Otherwise there is one entity per row, in row order.
     */
    public static List<DisplayParamPropEntity> dynamicObjToDisplayParamPropEntity(DynamicObjectCollection objs) {
        if (objs == null) {
            return new ArrayList<>();
        }
        List<DisplayParamPropEntity> entityList = new ArrayList<>(objs.getRowCount());
        for (DynamicObject obj : objs) {
            entityList.add(dynamicObjToDisplayParamPropEntity(obj));
        }
        return entityList;
    }

    /**
     * Reads the fbasedataid_id column of a multi-select base-data collection, keeping row order
     * and duplicates.
     */
    public static List<Long> getPkIdFromMulBaseData(DynamicObjectCollection objs) {
        return objs.stream()
                .map((dynamicObject) -> dynamicObject.getLong("fbasedataid_id"))
                .collect(Collectors.toList());
    }

    @Deprecated
    public static List<ContrastDataEntity> dynamicObjToContrastDataEntity(DynamicObjectCollection objs) {
        return new ArrayList<>();
    }

    /**
     * A null collection gives an empty list. Every row is converted, in row order.
     */
    public static List<ContrastRowDataEntity> entryToContrastRowDataEntity(DynamicObjectCollection objs, List<ContrastPropEntity> props) {
        if (objs == null) {
            return new ArrayList<>();
        }
        List<ContrastRowDataEntity> entityList = new ArrayList<>(objs.getRowCount());
        for (DynamicObject obj : objs) {
            entityList.add(entryToContrastRowDataEntity(obj, props));
        }
        return entityList;
    }


    /**
     * The unit text is the localized name of the monetary unit enum looked up from the standard's
     * stored code.
     */
    public static String generateMoneyaryUnitStr(SalaryStandardBaseEntity stdEntity) {
        // 货币 + （币别）+（金额单位）
        CurrencyEntity currencyEntity = stdEntity.getCurrencyEntity();
        return getMoneyaryUnitStr(currencyEntity.getName(), currencyEntity.getNumber(),
                SalaryStandardMonetaryUnitEnum.getFromCode(stdEntity.getMonetaryUnit()).getI18NParam().loadKDString());
    }

    /**
     * Name and number are joined with no separator, and the unit always sits in parentheses. For
     * example, "Dollar", "USD" and "Thousand" give "DollarUSD(Thousand)". An empty unit still
     * gives "()".
     */
    private static String getMoneyaryUnitStr(String curName, String curNum, String monetaryUnit) {
        StringBuilder displayString = new StringBuilder();
        if (SWCStringUtils.isNotEmpty(curName)) {
            displayString.append(curName);
        }
        if (SWCStringUtils.isNotEmpty(curNum)) {
            displayString.append(curNum);
        }
        displayString.append('(');
        if (SWCStringUtils.isNotEmpty(monetaryUnit)) {
            displayString.append(monetaryUnit);
        }
        displayString.append(')');
        return displayString.toString();
    }

    /**
     * A carry of 0 becomes 1, so grade and rank are simply added. The normalized carry is what
     * gets stored on the outbound object.
     */
    public static GradeRankValueOutbound dynamicObjToGradeRankValueOutbound(DynamicObjectCollection entryEntity, int rowIndex, int carryBit) {
        if(carryBit == 0){
            carryBit = 1;
        }
        GradeRankValueOutbound bound = new GradeRankValueOutbound();
        bound.setCarryBit(carryBit);
        bound.setRowIndex(rowIndex);
        bound.setValueList(getGradeRankValueFromEnt(entryEntity, carryBit));
        return  bound;
    }

    /**
     * Folds grade and rank into one integer, grade * carryBit + rank. With carryBit 100, grade 2
     * and rank 3 give 203, and grade 4 and rank 1 give 401. Each row gives one begin/end pair.
     */
    private static List<GradeRankValue> getGradeRankValueFromEnt(DynamicObjectCollection entryEntity, int carryBit) {
        if(carryBit == 0){
            carryBit = 1;
        }
        List<GradeRankValue> dataList = new ArrayList<>(entryEntity.size());
        for (DynamicObject dynamicObject : entryEntity) {
            int gradeBegin = dynamicObject.getInt("gradebegin");
            int rankBegin = dynamicObject.getInt("rankbegin");
            int gradeEnd = dynamicObject.getInt("gradeend");
            int rankEnd = dynamicObject.getInt("rankend");
            // 计算出开始，结束值
            int beginValue = gradeBegin * carryBit + rankBegin;
            int endValue = gradeEnd * carryBit + rankEnd;

            dataList.add(new GradeRankValue(beginValue, endValue));
        }
        return dataList;
    }

    /**
     * 获取计算方法列表
     */
    public static List<StdCalculationMethodEntity> getStdCalculationMethods(){
        // Reads the combo items of the calcmethod field from the hcdm_salarystandard metadata and
        // pairs each value with its localized name. An item without a name gets an empty string.
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType("hcdm_salarystandard");
        DynamicProperty dnyProp = dataEntityType.getProperty("calcmethod");
        List<StdCalculationMethodEntity> caclmethodCombos = new ArrayList<>(10);
        if (dnyProp instanceof ComboProp) {
            ComboProp calcMethod = (ComboProp)dnyProp;
            List<ValueMapItem> comboItems = calcMethod.getComboItems();
            for (ValueMapItem comboItem : comboItems) {
                String name = comboItem.getName() == null ? "" : comboItem.getName().getLocaleValue();
                StdCalculationMethodEntity entity = new StdCalculationMethodEntity(comboItem.getValue(), name);
                caclmethodCombos.add(entity);
            }
            // Fewer than three combo items, or a property that is not a combo, makes the method
            // return the three built-in defaults instead.
            if(caclmethodCombos.isEmpty() || caclmethodCombos.size() < 3){
                return getDefaultStdCalculationMethods();
            }
            return caclmethodCombos;
        }
        return getDefaultStdCalculationMethods();
    }

    /**
     * 当获取不到计算方法列表时,给定一个默认的参考值
     */
    private static List<StdCalculationMethodEntity> getDefaultStdCalculationMethods() {
        // The fixed list of codes "1", "2" and "3" with localized names. The name lookup in
        // dynamicObjToSalaryStdEntity always draws on this list.
        Logger.info("getDefaultStdCalculationMethods...");
        // 默认值
        List<StdCalculationMethodEntity> caclmethodCombos = new ArrayList<>(10);
        caclmethodCombos.add(new StdCalculationMethodEntity("1", ResManager.loadKDString("薪等薪档", "EntityConverter_0", "swc-hcdm-business")));
        caclmethodCombos.add(new StdCalculationMethodEntity("2", ResManager.loadKDString("中位值、幅宽", "EntityConverter_1", "swc-hcdm-business")));
        caclmethodCombos.add(new StdCalculationMethodEntity("3", ResManager.loadKDString("中位值、档差", "EntityConverter_2", "swc-hcdm-business")));
        return caclmethodCombos;
    }

    /**
     * 获取计算方法Code和名称映射关系
     */
    private static Map<String, String> getStdCalculationMethods(List<StdCalculationMethodEntity> methodEntities) {
        // Maps each code to its name. If a code repeats, the later entry's name wins.
        Map<String, String> result = methodEntities.stream().collect(Collectors.toMap(
                StdCalculationMethodEntity::getCode,
                StdCalculationMethodEntity::getName,
                (oldValue, newValue) -> newValue,
                () -> new HashMap<>(16)));
        return result;
    }

    /**
     * 获取薪档类型
     */
    public static SalaryRankLabelEnum getRankLabelEnum(DynamicObject rankEntDy) {
        // A null rank.type counts as STANDARD. An empty string is passed through, resolves to null
        // and is logged as an error, together with the rank id when one can be found.
        String rankLabel = rankEntDy.getString("rank.type") == null ? SalaryRankLabelEnum.STANDARD.name() : rankEntDy.getString("rank.type");
        SalaryRankLabelEnum rankLabelEnum = getRankLabelEnum(rankLabel);
        if (rankLabelEnum == null) {
            Logger.error("get SalaryRankLabelEnum error, rankLabel = {}, rankId = {} ", rankLabel, SalaryStandardPageInteractionHelper.tryGetId(rankEntDy, "rank"));
        }
        return rankLabelEnum;
    }

    /**
     * 获取薪档类型
     */
    public static SalaryRankLabelEnum getRankLabelEnum(String type) {
        try {
            // Empty input gives null rather than an exception. Callers must treat null as "unknown
            // label".
            if (SWCStringUtils.isEmpty(type)) {
                return null;
            }
            SalaryRankLabelEnum label = SalaryRankLabelEnum.valueOf(type);
            return label;
        } catch (Exception exc) {
            // A name that is not a SalaryRankLabelEnum constant makes valueOf throw, and the
            // failure is rethrown as KDBizException with the original as its cause.
            throw new KDBizException(exc, new ErrorCode("", "getRankLabelEnum error"));
        }

    }

    /**
     * 获取薪酬项目档位范围
     */
    public static StdItemUseRankRangeEnum getItemUseRankRangeEnum(String useRankRange) {
        try {
            // An empty range means ALL, so items saved without a range use every rank. A name that
            // is not a constant is rethrown as KDBizException.
            if (SWCStringUtils.isEmpty(useRankRange)) {
                return StdItemUseRankRangeEnum.ALL;
            }
            return StdItemUseRankRangeEnum.valueOf(useRankRange);
        } catch (Exception exc) {
            throw new KDBizException(exc, new ErrorCode("", "getItemUseRankRangeEnum error"));
        }
    }

}
