/*
 * Matches salary-standard tables against requests and converts between grade-rank positions, IDs,
 * display text and a JSON range string. A grade-rank cell is numbered gradeIndex * carryBit +
 * rankIndex, where carryBit is the count of standard ranks (at least 1). Sets of cells are kept as
 * begin-end ranges inside a GradeRankRangeRunTimeBean serialized with fastjson. Table data comes
 * from the StdMatchContext thread cache or from direct SQL through HCDMDbHelper. Range matching
 * feeds accurate matching by strategy (maximum, minimum or a custom IStdTableService plugin), and
 * over-standard checks compare a value with the cells in a range. Batch methods return one result
 * per input, in input order, and report problems as code, level and message instead of exceptions.
 */
package kd.swc.hcdm.business.domain.salarystandard.match;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.swc.hcdm.common.Pair;
import kd.sdk.swc.hcdm.common.api.IStdTableService;
import kd.sdk.swc.hcdm.common.dto.stdtab.ContrastPropConfigApplyEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.ContrastPropConfigEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.ContrastPropEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.ContrastRowDataEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.CurrencyEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.GradeRankKey;
import kd.sdk.swc.hcdm.common.dto.stdtab.GradeRankValue;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStdDataEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStdItemEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.AccurateMatchParam;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.AccurateMatchResult;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.GradeRankRangeDBBean;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.GradeRankRangeRunTimeBean;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.OverStandardParam;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.OverStandardResult;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.StdItemIsUseRankParam;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.StdItemIsUseRankResult;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.StdItemUseRankParam;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.StdItemUseRankResult;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.StdTableContrastPropEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.StdTableContrastPropResult;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.StdTableDataMatchParam;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.StdTableDataMatchResult;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.StdTableGradeRankRangeMatchParam;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.StdTableGradeRankRangeMatchResult;
import kd.sdk.swc.hcdm.common.enums.HCDMMsgLevelEnum;
import kd.sdk.swc.hcdm.common.enums.OverStandardEnum;
import kd.sdk.swc.hcdm.common.enums.SalaryItemLabelEnum;
import kd.sdk.swc.hcdm.common.enums.SalaryRankLabelEnum;
import kd.sdk.swc.hcdm.common.enums.StdItemUseRankRangeEnum;
import kd.sdk.swc.hcdm.common.enums.StdMatchStrategyEnum;
import kd.sdk.swc.hcdm.common.enums.StdMonetaryUnitEnum;
import kd.sdk.swc.hcdm.common.enums.StdScmMatchTypeEnum;
import kd.swc.hcdm.business.application.helper.HCDMDbHelper;
import kd.swc.hcdm.business.domain.salarystandard.ContrastConfigHelper;
import kd.swc.hcdm.business.domain.salarystandard.EntityConverter;
import kd.swc.hcdm.business.domain.salarystandard.helper.GradeRankHelper;
import kd.swc.hcdm.business.domain.salarystandard.helper.SalaryStandardPageInteractionHelper;
import kd.swc.hcdm.business.domain.salarystandard.helper.SalaryStdDataHelper;
import kd.swc.hcdm.business.domain.salarystandard.helper.SalaryStdItemHelper;
import kd.swc.hcdm.common.constants.HCDMConstants;
import kd.swc.hsbp.business.exchangerate.ExchangeRateKey;
import kd.swc.hsbp.business.exchangerate.ExchangeRateManager;
import kd.swc.hsbp.business.exchangerate.helper.ExchangeRateHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.collections.CollectionUtils;

/**
 * <p>
 * 薪酬标准信息引擎
 * </P>
 *
 */
public class StdMatchHelper {

    private static final Log logger = LogFactory.getLog(StdMatchHelper.class);

    /**
     * Map key shared by queryItemEntities and getRankIdsFromParam for the salary-item-id to
     * SalaryStdItemEntity map. Both sides must use this same constant if the map layout changes.
     */
    private static final String TEMP_PARAM_ITEM_ENTITY_KEY = "itemEntities";

    /**
     * Key for the rank-id to SalaryRankEntity map. Only ranks labelled STANDARD are stored under
     * it, which the ALL and APPOINT branches of getRankIdsFromParam rely on.
     */
    private static final String TEMP_PARAM_RANK_ENTITY_KEY = "rankEntities";

    private static final String SWC_HCDM_BUSINESS = "swc-hcdm-business";

    /**
     * Fully qualified plugin interface name. It is used only as text in the
     * STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_014 message when a configured plugin class does not
     * implement IStdTableService.
     */
    private static final String CUSTOMIZATION_MATCH_INTERFACE = "kd.sdk.swc.hcdm.common.api.IStdTableService";

    /**
     * 标准项
     */
    public static final String ITEM_TYPE_STD = "stdItem";
    /**
     * 补充项
     */
    public static final String ITEM_TYPE_SP = "spItem";
    /**
     * 全部项
     */
    public static final String ITEM_TYPE_ALL = "allItem";

    /**
     * Checks, for each request, whether an amount or headcount falls inside the table cells named
     * by its range string. Tables, coefficients and currency precisions are fetched once for the
     * whole batch, then each request is validated and evaluated in turn. The returned list has
     * exactly one result per request in the same order. A request that fails validation keeps a
     * result carrying the error code, level and message instead of breaking the batch.
     */
    public static List<OverStandardResult> calculateIsOverStandard(List<OverStandardParam> params, StdMatchContext matchContext) {
        List<OverStandardResult> resultList = Lists.newArrayListWithExpectedSize(params.size());
        // 查询薪酬标准表数据
        Set<Long> stdTableIds = params.stream().map(OverStandardParam::getStdTableId).collect(Collectors.toSet());
        // Distinct table ids are loaded in one call. A table the cache cannot supply is absent
        // from the map and is reported later as CALCULATE_OVER_STANDARD_002 for each request that
        // names it.
        Map<Long, SalaryStandardEntryData> stdEntityMap = matchContext.getStdStep2EntityMapFromThreadCache(stdTableIds);
        // 查询系数
        Set<Long> coefficientIds = params.stream().flatMap(item -> (Optional.ofNullable(item.getCoefficientIds())
                .orElseGet(Collections::emptyList)).stream()).collect(Collectors.toSet());
        // Coefficients for every request are resolved together. An id missing from the returned
        // map counts as 1 when the total coefficient is multiplied out, so an unknown coefficient
        // leaves amounts unchanged.
        Map<Long, BigDecimal> coefficientMap = matchContext.getCoefficientValueByIds(coefficientIds);
        // The comparison may end up in the table currency or in the request currency, and
        // precision is needed for whichever one is used. Both kinds are gathered here so one
        // precision lookup covers them.
        Set<Long> currencyIds = new HashSet<>(16);
        // 收集所有可能要转换的币种并获取对应的金额精度
        for (Map.Entry<Long, SalaryStandardEntryData> entry : stdEntityMap.entrySet()) {
            SalaryStandardEntryData value = entry.getValue();
            if (value != null && value.getStdBaseEntity() != null) {
                currencyIds.add(value.getStdBaseEntity().getCurrencyId());
            }
        }
        currencyIds.addAll(params.stream().map(OverStandardParam::getCurrency).collect(Collectors.toSet()));
        Map<Long, Integer> currencyAmtPrecision = matchContext.getCurrencyAmtPrecision(currencyIds);
        for (OverStandardParam param : params) {
            OverStandardResult result = new OverStandardResult();
            // The result is appended before validation, so a failing request still occupies its
            // slot and positions stay aligned with params.
            resultList.add(result);
            CheckForOverStandardResult checkForOverStandardResult = checkForCalculateOverStandard(stdEntityMap,
                    param, result, param.getStdTableId());
            // A null check result means an error has already been written into result, so the
            // request is skipped without further work.
            if (checkForOverStandardResult == null) {
                continue;
            }
            // This overload takes the ranges parsed during the check, so the range string is
            // parsed only once per request.
            calculateIsOverStandard(param, checkForOverStandardResult.standardEntryData, coefficientMap,
                    checkForOverStandardResult.rangeCodeArr, result, currencyAmtPrecision);
        }
        return resultList;
    }

    /**
     * Runs the request checks in a fixed order and stops at the first failure, writing it into
     * result and returning null. The order is: table id present, table loaded, salary item in the
     * table, range string parseable and non-empty, amount or headcount given. Last, when the
     * request currency differs from the table currency, a rate date and a rate table are required.
     * On success it returns the loaded table with the parsed ranges.
     */
    private static CheckForOverStandardResult checkForCalculateOverStandard(Map<Long, SalaryStandardEntryData> stdEntityMap, OverStandardParam param,
                                                                            OverStandardResult result, Long stdTableId) {
        // 值非空判断
        if (stdTableId == null || stdTableId == 0L) {
            result.setSuccess(false);
            result.setMsgLevel(HCDMMsgLevelEnum.ERROR);
            result.setCode(StdTableMsgEnum.CALCULATE_OVER_STANDARD_001.getCode());
            result.setMessage(StdTableMsgEnum.CALCULATE_OVER_STANDARD_001.getMsg());
            return null;
        }
        // 存在性判断
        SalaryStandardEntryData standardEntryData = stdEntityMap.get(stdTableId);
        if (standardEntryData == null) {
            result.setSuccess(false);
            result.setMsgLevel(HCDMMsgLevelEnum.ERROR);
            result.setCode(StdTableMsgEnum.CALCULATE_OVER_STANDARD_002.getCode());
            result.setMessage(MessageFormat.format(StdTableMsgEnum.CALCULATE_OVER_STANDARD_002.getMsg(), param.getStdTableId()));
            return null;
        }
        List<SalaryStdItemEntity> itemEntities = standardEntryData.getItemEntities();
        // When groupBySalaryItemId returns null, the item-membership check below is skipped and
        // processing continues.
        Map<Long, SalaryStdItemEntity> stdItemEntityMap = SalaryStdItemHelper.groupBySalaryItemId(itemEntities);
        if (stdItemEntityMap != null && !stdItemEntityMap.containsKey(param.getStdItemId())) {
            result.setSuccess(false);
            result.setMsgLevel(HCDMMsgLevelEnum.ERROR);
            result.setCode(StdTableMsgEnum.CALCULATE_OVER_STANDARD_003.getCode());
            result.setMessage(MessageFormat.format(StdTableMsgEnum.CALCULATE_OVER_STANDARD_003.getMsg(), param.getStdTableId(), param.getStdItemId()));
            return null;
        }
        // binaryString判断
        String binaryString = param.getBinaryString();
        // The range string is the JSON form produced by convertIdMapToBinaryString. Blank or
        // unparseable input yields null here.
        GradeRankRangeRunTimeBean bean = convertBinaryStringToBean(binaryString);
        if (bean == null) {
            result.setSuccess(false);
            result.setMsgLevel(HCDMMsgLevelEnum.ERROR);
            result.setCode(StdTableMsgEnum.CALCULATE_OVER_STANDARD_004.getCode());
            result.setMessage(MessageFormat.format(StdTableMsgEnum.CALCULATE_OVER_STANDARD_004.getMsg(), param.getStdTableId(), param.getBinaryString()));
            return null;
        }
        // Each GradeRankValue is an inclusive begin-end span of slot numbers, and at least one
        // span is needed to compare against.
        List<GradeRankValue> rangeCodeArr = bean.getRangeCodeArr();
        if (rangeCodeArr == null || rangeCodeArr.isEmpty()) {
            result.setSuccess(false);
            result.setMsgLevel(HCDMMsgLevelEnum.ERROR);
            result.setCode(StdTableMsgEnum.CALCULATE_OVER_STANDARD_005.getCode());
            result.setMessage(MessageFormat.format(StdTableMsgEnum.CALCULATE_OVER_STANDARD_005.getMsg(), param.getStdTableId(), param.getBinaryString()));
            return null;
        }
        // 判断入参的薪酬金额或薪档人数是否存在
        if (param.getAmount() == null && param.getSalaryCount() == null) {
            result.setSuccess(false);
            result.setMsgLevel(HCDMMsgLevelEnum.ERROR);
            result.setCode(StdTableMsgEnum.CALCULATE_OVER_STANDARD_006.getCode());
            result.setMessage(StdTableMsgEnum.CALCULATE_OVER_STANDARD_006.getMsg());
            return null;
        }
        // 入参币种与薪酬标准币种不一致时：
        if (isStdTableCurrencyIdNotEqual(param, standardEntryData.getStdBaseEntity().getCurrencyId())) {
            // 1、入参币种日期不允许为空
            if (param.getExchangeRateDate() == null) {
                result.setSuccess(false);
                result.setMsgLevel(HCDMMsgLevelEnum.ERROR);
                result.setCode(StdTableMsgEnum.CALCULATE_OVER_STANDARD_007.getCode());
                result.setMessage(MessageFormat.format(StdTableMsgEnum.CALCULATE_OVER_STANDARD_007.getMsg(),
                        standardEntryData.getStdBaseEntity().getCurrencyId(), param.getCurrency()));
                return null;
            }
            // 2、入参币种汇率表不允许为空
            if (param.getExchangeTableId() == null || param.getExchangeTableId() == 0L) {
                result.setSuccess(false);
                result.setMsgLevel(HCDMMsgLevelEnum.ERROR);
                result.setCode(StdTableMsgEnum.CALCULATE_OVER_STANDARD_008.getCode());
                result.setMessage(MessageFormat.format(StdTableMsgEnum.CALCULATE_OVER_STANDARD_008.getMsg(),
                        standardEntryData.getStdBaseEntity().getCurrencyId(), param.getCurrency()));
                return null;
            }
        }
        return new CheckForOverStandardResult(standardEntryData, rangeCodeArr);
    }

    /**
     * Carries the two outputs of a successful checkForCalculateOverStandard call. A null instance
     * stands for failure, so the caller never null-checks the fields.
     */
    private static class CheckForOverStandardResult {
        public final SalaryStandardEntryData standardEntryData;

        public final List<GradeRankValue> rangeCodeArr;

        public CheckForOverStandardResult(SalaryStandardEntryData standardEntryData, List<GradeRankValue> rangeCodeArr) {
            this.standardEntryData = standardEntryData;
            this.rangeCodeArr = rangeCodeArr;
        }
    }

    /**
     * Evaluates one validated request. It multiplies all listed coefficients into one factor and
     * picks the currency with its amount precision. It then builds the slot-to-cell map for the
     * requested item, with that factor, the monetary unit and the exchange rate applied. Finally
     * it classifies the request value as below, within or above the cells in its ranges. Only the
     * missing-currency case marks the result unsuccessful; the other outcomes set an
     * OverStandardEnum and possibly a warning.
     */
    private static void calculateIsOverStandard(OverStandardParam param, SalaryStandardEntryData standardEntryData,
                                                Map<Long, BigDecimal> coefficientMap, List<GradeRankValue> rangeCodeArr,
                                                OverStandardResult result, Map<Long, Integer> currencyAmtPrecision) {
        // 获取总系数
        List<Long> coefficientIds = param.getCoefficientIds();
        BigDecimal coefficientValue = BigDecimal.ONE;
        if (!CollectionUtils.isEmpty(coefficientIds)) {
            // 获取总系数
            for (Long coefficientId : coefficientIds) {
                // Coefficients multiply together: ids [a, b] with values 1.2 and 0.5 give a factor
                // of 0.60. An id without a stored value contributes 1.
                coefficientValue = coefficientValue.multiply(coefficientMap.getOrDefault(coefficientId, BigDecimal.ONE));
            }
        }
        SalaryStandardBaseEntity stdBaseEntity = standardEntryData.getStdBaseEntity();
        CurrencyEntity currencyEntity = stdBaseEntity.getCurrencyEntity();
        if (currencyEntity == null) {
            result.setSuccess(false);
            result.setMsgLevel(HCDMMsgLevelEnum.ERROR);
            result.setCode(StdTableMsgEnum.CALCULATE_OVER_STANDARD_009.getCode());
            result.setMessage(MessageFormat.format(StdTableMsgEnum.CALCULATE_OVER_STANDARD_009.getMsg(), param.getStdTableId()));
            return;
        }
        // An empty request currency means the comparison is done in the table's own currency.
        Long currencyId = param.getCurrency();
        if (currencyId == null || currencyId == 0L) {
            currencyId = stdBaseEntity.getCurrencyId();
        }
        // Precision comes from the batch lookup when it has an entry for the chosen currency.
        // Otherwise the precision of the table's currency entity is used.
        int amtPrecision = currencyAmtPrecision.get(currencyId) != null ? currencyAmtPrecision.get(currencyId) : currencyEntity.getAmtPrecision();
        Map<Integer, SalaryStdDataEntity> binaryNumberDataMap = doGroupByBinaryNumber(standardEntryData, param, coefficientValue,
                amtPrecision);
        // The amount is compared with each cell's amount (getMin), the headcount with each cell's
        // salary count. The choice is made once here and passed down.
        boolean isUseAmount = param.getAmount() != null;
        BigDecimal paramValue = isUseAmount ? param.getAmount() : param.getSalaryCount();
        MidOverStandResult midOverStandResult = compareAllRangeOverStand(rangeCodeArr, binaryNumberDataMap, isUseAmount, paramValue);
        logger.debug("midOverStandResult：{}", JSON.toJSONString(midOverStandResult));
        // These branches run when no single range contains the value. A value lower than the
        // overall minimum gives BELOW_LIMIT, and one higher than the overall maximum gives
        // UPPER_LIMIT. Otherwise the value lies in a gap between ranges, or no cell had a value,
        // and the inner branches tell these two apart.
        if (!midOverStandResult.belongInterval) {
            if (midOverStandResult.minAllValue != null && paramValue.compareTo(midOverStandResult.minAllValue) < 0) {
                result.setOverStandardEnum(OverStandardEnum.BELOW_LIMIT);
            } else if (midOverStandResult.maxAllValue != null && paramValue.compareTo(midOverStandResult.maxAllValue) > 0) {
                result.setOverStandardEnum(OverStandardEnum.UPPER_LIMIT);
            } else {
                // 因为业务异常导致的不属于任何区间，最小值为空，最大值为空或者最小值、最大值均不为空
                if (midOverStandResult.minAllValue != null && midOverStandResult.maxAllValue != null) {
                    result.setMsgLevel(HCDMMsgLevelEnum.WARN);
                    result.setCode(StdTableMsgEnum.CALCULATE_OVER_STANDARD_011.getCode());
                    result.setMessage(MessageFormat.format(StdTableMsgEnum.CALCULATE_OVER_STANDARD_011.getMsg(),
                            midOverStandResult.maxAllValue, midOverStandResult.minAllValue));
                    result.setOverStandardEnum(OverStandardEnum.WITHIN_LIMIT);
                } else {
                    result.setMsgLevel(HCDMMsgLevelEnum.WARN);
                    result.setCode(StdTableMsgEnum.CALCULATE_OVER_STANDARD_010.getCode());
                    result.setMessage(MessageFormat.format(StdTableMsgEnum.CALCULATE_OVER_STANDARD_010.getMsg(),
                            midOverStandResult.maxAllValue, midOverStandResult.minAllValue));
                    result.setOverStandardEnum(null);
                }
            }
        } else {
            result.setOverStandardEnum(OverStandardEnum.WITHIN_LIMIT);
        }
    }

    /**
     * Walks each range slot by slot, taking the smallest and largest cell value per range and
     * widening the overall minimum and maximum across ranges. It stops at the first range whose
     * inclusive bounds contain paramValue. Example comparing amounts: ranges [0,2] and [5,5], with
     * slots 0..2 holding 100, 120, 110 and slot 5 holding 150. A value of 115 lies within 100..120
     * and returns belongInterval true; 130 misses both and returns false with overall bounds 100
     * and 150. Because of the early exit, the overall bounds cover only the ranges visited.
     */
    private static MidOverStandResult compareAllRangeOverStand(List<GradeRankValue> rangeCodeArr,
                                                               Map<Integer, SalaryStdDataEntity> binaryNumberDataMap, boolean isUseAmount,
                                                               BigDecimal paramValue) {
        boolean belongInterval = false;
        BigDecimal minAllValue = null;
        BigDecimal maxAllValue = null;
        for (GradeRankValue gradeRankValue : rangeCodeArr) {
            int beginValue = gradeRankValue.getBeginValue();
            int endValue = gradeRankValue.getEndValue();
            BigDecimal minValue = null;
            BigDecimal maxValue = null;
            for (int iVal = beginValue; iVal <= endValue; iVal++) {
                // Slots without a cell are skipped, as are cells whose chosen value is null, so a
                // range may end with no bounds at all.
                SalaryStdDataEntity data = binaryNumberDataMap.get(iVal);
                if (data != null) {
                    BigDecimal value = isUseAmount ? data.getMin() : data.getSalaryCount();
                    if (value != null) {
                        if (minValue == null) {
                            minValue = value;
                            maxValue = value;
                        } else {
                            if (value.compareTo(minValue) < 0) {
                                minValue = value;
                            }
                            if (value.compareTo(maxValue) > 0) {
                                maxValue = value;
                            }
                        }
                    }
                }
            }
            // The overall bounds start from the first range that produced values. minAllValue and
            // maxAllValue are always set together, so a non-null minimum implies a non-null
            // maximum.
            if (minAllValue == null) {
                minAllValue = minValue;
                maxAllValue = maxValue;
            } else {
                if (minValue != null && minValue.compareTo(minAllValue) < 0) {
                    minAllValue = minValue;
                }
                if (maxValue != null && maxValue.compareTo(maxAllValue) > 0) {
                    maxAllValue = maxValue;
                }
            }

            // A range with no values cannot contain the request value. It has already taken part
            // in the overall bounds above, which it cannot change.
            if (minValue == null || maxValue == null) {
                continue;
            }
            if (paramValue.compareTo(minValue) >= 0 && paramValue.compareTo(maxValue) <= 0) {
                // 属于区间则退出循环
                belongInterval = true;
                break;
            }
        }
        return new MidOverStandResult(belongInterval, minAllValue, maxAllValue);
    }

    /**
     * Output of compareAllRangeOverStand: whether some range contained the value, plus the overall
     * lowest and highest cell values seen. Either bound is null when no visited cell had a value.
     */
    private static class MidOverStandResult {
        public final boolean belongInterval;

        public final BigDecimal minAllValue;

        public final BigDecimal maxAllValue;

        public MidOverStandResult(boolean belongInterval, BigDecimal minAllValue, BigDecimal maxAllValue) {
            this.belongInterval = belongInterval;
            this.minAllValue = minAllValue;
            this.maxAllValue = maxAllValue;
        }
    }

    /**
     * 查询薪酬标准表指定主数据、指定薪酬项目、指定薪档下不同职级对应的薪酬区间
     *
     * @param param 参数集
     */
    private static void matchStdTableData(StdTableDataMatchParam param, SalaryStandardEntryData standardEntryData,
                                          StdTableDataMatchResult result) {
        // Fills one result for one item, grade and optional rank of a loaded table. Currency,
        // frequency, country and the unit-converted headcount amount are set before validation, so
        // they reach the caller even when checks fail. Cells of non-standard ranks are dropped.
        // The item's cells for the grade are padded to every rank the item uses and sorted by rank
        // order. The lowest, highest and middle amounts and headcounts come from that list, and a
        // requested rank then selects one cell.
        if (standardEntryData == null) {
            result.setSuccess(false);
            result.setMsgLevel(HCDMMsgLevelEnum.ERROR);
            result.setCode(StdTableMsgEnum.STD_TABLE_DATA_MATCH_002.getCode());
            result.setMessage(MessageFormat.format(StdTableMsgEnum.STD_TABLE_DATA_MATCH_002.getMsg(), param.getStdTableId()));
            return;
        }
        SalaryStandardBaseEntity stdBaseEntity = standardEntryData.getStdBaseEntity();
        // 结果值赋值
        result.setCurrency(stdBaseEntity.getCurrencyId());
        // 薪酬标准表金额单位
        String monetaryUnit = stdBaseEntity.getMonetaryUnit();
        result.setFrequency(stdBaseEntity.getFrequencyId());
        result.setCountry(stdBaseEntity.getCountryId());
        result.setSalaryCountAmount(covertAmountWhitMonetaryUnit(stdBaseEntity.getSalaryCountAmount(), monetaryUnit));
        // Validation comes after the header fields, so a failing request still reports the table's
        // currency and related values.
        if (!checkParamForMatchStdTableData(param, standardEntryData, result)) {
            return;
        }
        List<SalaryRankEntity> standardRanks = GradeRankHelper.fetchStandardRank(standardEntryData.getRankEntities());
        Map<Long, SalaryRankEntity> rankIdMap = GradeRankHelper.groupByRankIdentity(standardRanks);
        Set<Long> standardRankIds = rankIdMap.keySet();
        // 过滤不关联标准薪等的数据，按薪酬项目、薪等分组
        List<SalaryStdDataEntity> stdRankDataList = standardEntryData.getStdDataEntities().stream()
                .filter(data -> data.getRankId() == null || data.getRankId() == 0L || standardRankIds.contains(data.getRankId()))
                .collect(Collectors.toList());
        Map<Long, Map<Long, List<SalaryStdDataEntity>>> itemGradeDataMap = SalaryStdDataHelper.groupByItemGrade(stdRankDataList);
        Map<Long, List<SalaryStdDataEntity>> gradeDataMap = itemGradeDataMap.get(param.getStdItemId());
        // Missing data for the item or the grade is a warning, not a failure: success is left
        // untouched and the amount fields stay unset.
        if (gradeDataMap == null || gradeDataMap.isEmpty()) {
            result.setMsgLevel(HCDMMsgLevelEnum.WARN);
            result.setCode(StdTableMsgEnum.STD_TABLE_DATA_MATCH_007.getCode());
            result.setMessage(MessageFormat.format(StdTableMsgEnum.STD_TABLE_DATA_MATCH_007.getMsg(), param.getStdTableId(), param.getStdItemId()));
            return;
        }
        List<SalaryStdDataEntity> stdDataEntities = gradeDataMap.get(param.getGradeId());
        if (stdDataEntities == null || stdDataEntities.isEmpty()) {
            result.setMsgLevel(HCDMMsgLevelEnum.WARN);
            result.setCode(StdTableMsgEnum.STD_TABLE_DATA_MATCH_008.getCode());
            result.setMessage(MessageFormat.format(StdTableMsgEnum.STD_TABLE_DATA_MATCH_008.getMsg(), param.getStdTableId(),
                    param.getStdItemId(), param.getGradeId()));
            return;
        }
        // Null entries are removed from the grouped list itself. If nothing remains, the same
        // warning as for an absent grade is returned.
        stdDataEntities.removeIf(Objects::isNull);
        if (stdDataEntities.isEmpty()) {
            result.setMsgLevel(HCDMMsgLevelEnum.WARN);
            result.setCode(StdTableMsgEnum.STD_TABLE_DATA_MATCH_008.getCode());
            result.setMessage(MessageFormat.format(StdTableMsgEnum.STD_TABLE_DATA_MATCH_008.getMsg(), param.getStdTableId(),
                    param.getStdItemId(), param.getGradeId()));
            return;
        }
        Map<Long, Set<Long>> itemUseStdRankMap = SalaryStandardPageInteractionHelper.getItemUseStdRankMap(standardEntryData.getItemEntities(),
                standardEntryData.getRankEntities());
        Set<Long> itemUseRankIds = itemUseStdRankMap.get(param.getStdItemId());
        // 填充空数据
        List<SalaryStdDataEntity> fullRankDataList = SalaryStdDataHelper.fillEmptyStdData(stdDataEntities, param.getStdItemId(),
                param.getGradeId(), itemUseRankIds);
        // 排序
        SalaryStdDataHelper.sortByRankIndex(fullRankDataList, rankIdMap);
        // 获取最低值、最高值、中值
        SalaryStdDataEntity minData = fullRankDataList.get(0);
        // After sorting by rank index, the first cell stands for the lowest rank and the last for
        // the highest. The grade minimum and maximum are the amounts of these two cells, not the
        // result of a numeric scan. Each amount passes through the table's monetary unit.
        SalaryStdDataEntity maxData = fullRankDataList.get(fullRankDataList.size() - 1);
        result.setGradeMinAmount(covertAmountWhitMonetaryUnit(minData.getMin(), monetaryUnit));
        result.setGradeMaxAmount(covertAmountWhitMonetaryUnit(maxData.getMin(), monetaryUnit));
        BigDecimal middleAmountVal = SalaryStdDataHelper.getMiddleValueByStandardRankData(fullRankDataList, true);
        result.setGradeMiddleAmount(covertAmountWhitMonetaryUnit(middleAmountVal, monetaryUnit));
        result.setGradeMinCount(minData.getSalaryCount());
        result.setGradeMaxCount(maxData.getSalaryCount());
        BigDecimal middleSalaryCountVal = SalaryStdDataHelper.getMiddleValueByStandardRankData(fullRankDataList, false);
        result.setGradeMiddleCount(middleSalaryCountVal);
        Long rankId = param.getRankId();
        // A request without a rank reaches this point only when the item uses no ranks or
        // skipUseRankCheck is set, because checkParamForMatchStdTableData rejects an empty rank
        // otherwise. With the skip flag only success is set; without it, the lowest cell's
        // headcount and amount are returned.
        if (rankId == null || rankId == 0L) {
            if (param.isSkipUseRankCheck()) {
                result.setSuccess(true);
            } else {
                // 最小值
                result.setSalaryCount(minData.getSalaryCount());
                result.setAmount(covertAmountWhitMonetaryUnit(minData.getMin(), monetaryUnit));
            }
        } else {
            // The rank must be one the item uses and must appear in the padded list. The first
            // cell with that rank id supplies the values and the method returns; anything else
            // falls through to error 009, with the ids logged.
            if (itemUseRankIds != null && itemUseRankIds.contains(rankId)) {
                for (SalaryStdDataEntity stdDataEntity : fullRankDataList) {
                    if (stdDataEntity.getRankId() != null && param.getRankId() != null && stdDataEntity.getRankId().equals(param.getRankId())) {
                        result.setSalaryCount(stdDataEntity.getSalaryCount());
                        result.setAmount(covertAmountWhitMonetaryUnit(stdDataEntity.getMin(), monetaryUnit));
                        return;
                    }
                }
            }
            logger.error("matchStdTableData fail: stdTableId = {}, itemId = {}, gradeId = {}, rankId = {}",
                    param.getStdTableId(), param.getStdItemId(), param.getGradeId(), param.getRankId());
            result.setSuccess(false);
            result.setMsgLevel(HCDMMsgLevelEnum.ERROR);
            result.setCode(StdTableMsgEnum.STD_TABLE_DATA_MATCH_009.getCode());
            result.setMessage(
                    MessageFormat.format(StdTableMsgEnum.STD_TABLE_DATA_MATCH_009.getMsg(),
                            param.getStdTableId(), param.getStdItemId(), param.getGradeId(), param.getRankId()));
        }
    }

    /**
     * Validates a request against the table: the item must belong to the table and the grade to
     * its grades. If the item uses no ranks, the rank id must be absent. If it uses ranks, the
     * rank id must be one of them, unless skipUseRankCheck is set and no rank id was given. On
     * failure it writes the matching error into result and returns false.
     */
    private static boolean checkParamForMatchStdTableData(StdTableDataMatchParam param,
                                                          SalaryStandardEntryData standardEntryData, StdTableDataMatchResult result) {


        Set<Long> stdTableItemIds = standardEntryData.getItemEntities().stream()
                .map(SalaryStdItemEntity::getSalaryItemId).collect(Collectors.toSet());
        if (!stdTableItemIds.contains(param.getStdItemId())) {
            result.setSuccess(false);
            result.setMsgLevel(HCDMMsgLevelEnum.ERROR);
            result.setCode(StdTableMsgEnum.STD_TABLE_DATA_MATCH_003.getCode());
            result.setMessage(MessageFormat.format(StdTableMsgEnum.STD_TABLE_DATA_MATCH_003.getMsg(), param.getStdTableId(), param.getStdItemId()));
            return false;
        }
        Set<Long> stdTableGradeIds = standardEntryData.getGradeEntities().stream()
                .map(SalaryGradeEntity::getGradeId).collect(Collectors.toSet());
        if (!stdTableGradeIds.contains(param.getGradeId())) {
            result.setSuccess(false);
            result.setMsgLevel(HCDMMsgLevelEnum.ERROR);
            result.setCode(StdTableMsgEnum.STD_TABLE_DATA_MATCH_004.getCode());
            result.setMessage(MessageFormat.format(StdTableMsgEnum.STD_TABLE_DATA_MATCH_004.getMsg(), param.getStdTableId(), param.getGradeId()));
            return false;
        }
        Map<Long, Set<Long>> itemUseStdRankMap = SalaryStandardPageInteractionHelper.getItemUseStdRankMap(standardEntryData.getItemEntities(),
                standardEntryData.getRankEntities());
        Set<Long> itemUseRankIds = itemUseStdRankMap.get(param.getStdItemId());
        // Items that use no ranks accept only requests without a rank; any rank id gives error
        // 005.
        if (itemUseRankIds == null || itemUseRankIds.isEmpty()) {
            if (param.getRankId() == null || param.getRankId() == 0L) {
                return true;
            }
            result.setSuccess(false);
            result.setMsgLevel(HCDMMsgLevelEnum.ERROR);
            result.setCode(StdTableMsgEnum.STD_TABLE_DATA_MATCH_005.getCode());
            result.setMessage(MessageFormat.format(StdTableMsgEnum.STD_TABLE_DATA_MATCH_005.getMsg(), param.getStdTableId(), param.getStdItemId(), param.getRankId()));
            return false;
        } else {
            if (param.isSkipUseRankCheck() && (param.getRankId() == null || param.getRankId() == 0L)) {
                return true;
            }
            // An empty rank id without the skip flag also fails here, because it is not in the
            // item's rank set.
            if (!itemUseRankIds.contains(param.getRankId())) {
                result.setSuccess(false);
                result.setMsgLevel(HCDMMsgLevelEnum.ERROR);
                result.setCode(StdTableMsgEnum.STD_TABLE_DATA_MATCH_006.getCode());
                result.setMessage(
                        MessageFormat.format(StdTableMsgEnum.STD_TABLE_DATA_MATCH_006.getMsg(), param.getStdTableId(), param.getStdItemId(), param.getRankId()));
                return false;
            }
        }
        return true;
    }

    /**
     * 批量匹配薪酬标准表数据
     */
    public static List<StdTableDataMatchResult> matchStdTableData(List<StdTableDataMatchParam> params, StdMatchContext matchContext) {
        // Batch entry point for single-cell lookups. All distinct tables are loaded once, and each
        // request gets its own result in input order. A request with a null or 0 table id is
        // answered with STD_TABLE_DATA_MATCH_001 without a lookup. A table id absent from the
        // loaded map reaches matchStdTableData as null and is reported there as 002.
        List<StdTableDataMatchResult> resultList = Lists.newArrayListWithExpectedSize(params.size());
        Set<Long> stdTableIds = params.stream().map(StdTableDataMatchParam::getStdTableId).collect(Collectors.toSet());
        Map<Long, SalaryStandardEntryData> stdEntityMap = matchContext.getStdStep2EntityMapFromThreadCache(stdTableIds);
        for (StdTableDataMatchParam param : params) {
            StdTableDataMatchResult result = new StdTableDataMatchResult();
            resultList.add(result);
            Long stdTableId = param.getStdTableId();
            if (stdTableId != null && stdTableId != 0L) {
                SalaryStandardEntryData salaryStandardEntryData = stdEntityMap.get(stdTableId);
                matchStdTableData(param, salaryStandardEntryData, result);
            } else {
                result.setSuccess(false);
                result.setMsgLevel(HCDMMsgLevelEnum.ERROR);
                result.setCode(StdTableMsgEnum.STD_TABLE_DATA_MATCH_001.getCode());
                result.setMessage(StdTableMsgEnum.STD_TABLE_DATA_MATCH_001.getMsg());
            }
        }
        return resultList;
    }

    /**
     * 查询不下对比维度下主数据的信息
     *
     * @param stdTableIds 薪酬标准表主数据ID集合
     * @return 结果值
     */
    public static List<StdTableContrastPropResult> getStdTableContrastProp(List<Long> stdTableIds, String entity) {
        // Lists, for each table id, the contrast properties configured on it, together with the
        // field that applies to the given entity name. Every configured property is added to the
        // result even when it has a problem. Problems are collected per table and joined with
        // newlines into one error with code STD_TABLE_CONTRAST_PROP_002. A table with no
        // configured properties gets STD_TABLE_CONTRAST_PROP_001. Results follow the order of
        // stdTableIds.
        if (CollectionUtils.isEmpty(stdTableIds)) {
            return Collections.emptyList();
        }
        Map<Long, List<ContrastPropConfigEntity>> contrastProp = getContrastProp(stdTableIds);
        List<StdTableContrastPropResult> resultList = Lists.newArrayListWithExpectedSize(stdTableIds.size());
        for (Long stdTableId : stdTableIds) {
            StdTableContrastPropResult result = new StdTableContrastPropResult();
            resultList.add(result);
            result.setStdTableId(stdTableId);
            result.setSuccess(true);
            List<ContrastPropConfigEntity> contrastPropConfigEntities = contrastProp.get(stdTableId);
            if (CollectionUtils.isEmpty(contrastPropConfigEntities)) {
                result.setSuccess(false);
                result.setMsgLevel(HCDMMsgLevelEnum.ERROR);
                result.setCode(StdTableMsgEnum.STD_TABLE_CONTRAST_PROP_001.getCode());
                result.setMessage(MessageFormat.format(StdTableMsgEnum.STD_TABLE_CONTRAST_PROP_001.getMsg(), stdTableId));
                continue;
            }
            List<String> errorMsg = Lists.newArrayListWithExpectedSize(contrastPropConfigEntities.size());
            for (ContrastPropConfigEntity contrastPropConfigEntity : contrastPropConfigEntities) {
                StdTableContrastPropEntity propEntity = new StdTableContrastPropEntity();
                propEntity.setId(contrastPropConfigEntity.getId());
                propEntity.setName(contrastPropConfigEntity.getName());
                propEntity.setNumber(contrastPropConfigEntity.getNumber());
                propEntity.setObjectTypeIId(contrastPropConfigEntity.getObjectTypeIId());
                propEntity.setApplyEntity(entity);
                result.addStdTableContrastPropEntity(propEntity);
                // A property without any apply scope cannot be used for the entity, so it is
                // recorded as an error and the scope search is skipped.
                List<ContrastPropConfigApplyEntity> applyScope = contrastPropConfigEntity.getApplyScope();
                if (CollectionUtils.isEmpty(applyScope)) {
                    errorMsg.add(MessageFormat.format(StdTableMsgEnum.STD_TABLE_CONTRAST_PROP_002.getMsg(),
                            contrastPropConfigEntity.getNumber(), contrastPropConfigEntity.getName()));
                    continue;
                }
                boolean isApplyCurEntity = false;
                // Only the first scope whose apply entity equals the requested entity supplies the
                // apply field; later matching scopes are ignored.
                for (ContrastPropConfigApplyEntity applyEntity : applyScope) {
                    if (StringUtils.equals(applyEntity.getApplyEntity(), entity)) {
                        propEntity.setApplyField(applyEntity.getApplyField());
                        isApplyCurEntity = true;
                        break;
                    }
                }
                if (!isApplyCurEntity) {
                    errorMsg.add(MessageFormat.format(StdTableMsgEnum.STD_TABLE_CONTRAST_PROP_003.getMsg(),
                            contrastPropConfigEntity.getNumber(), contrastPropConfigEntity.getName(), entity));
                }
            }

            if (!errorMsg.isEmpty()) {
                result.setSuccess(false);
                result.setMsgLevel(HCDMMsgLevelEnum.ERROR);
                result.setCode(StdTableMsgEnum.STD_TABLE_CONTRAST_PROP_002.getCode());
                result.setMessage(String.join("\n", errorMsg));
            }
        }
        return resultList;
    }

    /**
     * 根据薪酬标准表查询所有薪档-职级区间二进制数
     */
    public static List<StdTableGradeRankRangeMatchResult> matchStdTableGradeRankRange(List<StdTableGradeRankRangeMatchParam> params,
                                                                                      StdMatchContext matchContext) {
        // Finds, for each request, the grade-rank ranges a table offers for a salary item. Where
        // the range does not already identify a single cell and a strategy is given, it then
        // narrows the range to one grade and rank. Tables are loaded once from the step-3 cache.
        // Only the requests that need narrowing go through doAccurateMatchByStrategy, and their
        // answers are merged back by position.
        if (CollectionUtils.isEmpty(params)) {
            return Collections.emptyList();
        }
        Set<Long> stdTableIds = params.stream().map(StdTableGradeRankRangeMatchParam::getStdTableId).collect(Collectors.toSet());
        Map<Long, SalaryStandardEntryData> stdEntryDataMap = matchContext.getStdStep3EntityMapFromThreadCache(stdTableIds);
        // 入参校验并匹配薪档-职级区间
        List<StdCfgMatchMidResult> midResultList = doCheckParamAndMatchRange(params, stdEntryDataMap);
        // Strategy ids are gathered from every intermediate result, failed ones included, so one
        // lookup covers them all. Null and 0 do not count as a strategy.
        Set<Long> matchStrategyIds = midResultList.stream().filter(param -> param.getMatchStrategy() != null && param.getMatchStrategy() != 0L)
                .map(StdCfgMatchMidResult::getMatchStrategy).collect(Collectors.toSet());
        // Without any strategy no entry can be narrowed, so the range results are converted and
        // returned immediately.
        if (matchStrategyIds.isEmpty()) {
            // 组装最终结果，其中，中间结果缓存了二进制数，需要将其转换为精确匹配的薪等职级id和展示
            return transferMidResultMap(midResultList);
        }
        List<StdCfgMatchMidResult> needAccurateMatchMidResult = new ArrayList<>(10);
        List<Integer> needAccurateMatchIndexList = new ArrayList<>(10);
        // 需要做精确匹配的，收集起来，并记住这部分与原始数据的下标
        for (int index = 0; index < midResultList.size(); index++) {
            StdCfgMatchMidResult midResult = midResultList.get(index);
            // A request needs narrowing when it succeeded, names a strategy, and its cell is not
            // yet fixed. For an item that uses ranks, that means the grade or the rank is still
            // empty. For an item without ranks, it means the grade is still empty. For example, a
            // no-rank item whose range covers exactly one grade already has gradeId set and is
            // skipped. A rank-based item with one grade but three ranks still needs narrowing.
            if (midResult.isSuccess() && midResult.getMatchStrategy() != null && midResult.getMatchStrategy() != 0L &&
                    (midResult.getUseRank() || midResult.getGradeId() == null || midResult.getGradeId() == 0L) &&
                    (!midResult.getUseRank() || midResult.getGradeId() == null ||
                            midResult.getGradeId() == 0L || midResult.getRankId() == null || midResult.getRankId() == 0L)) {
                // needAccurateMatchIndexList.get(i) is the position in midResultList of the i-th
                // entry sent for narrowing. assembleStdCfgMatchResult relies on this pairing to
                // write answers back.
                needAccurateMatchIndexList.add(index);
                needAccurateMatchMidResult.add(midResult);
            }
        }
        Map<Long, DynamicObject> stdMatchStrategyMap = matchContext.getStdMatchStrategyMap(matchStrategyIds);
        // Only the selected entries are narrowed, and the returned list matches
        // needAccurateMatchMidResult position by position.
        List<AccurateMatchResult> stdMatchStrategyResultMap = doAccurateMatchByStrategy(needAccurateMatchMidResult,
                stdEntryDataMap, stdMatchStrategyMap);
        // 组装最终结果，其中，中间结果缓存了二进制数，需要将其转换为精确匹配的薪等职级id和展示
        return assembleStdCfgMatchResult(stdMatchStrategyResultMap, midResultList, needAccurateMatchIndexList);
    }

    /**
     * Validates each request and computes its range, producing one intermediate result per request
     * in order. Checks run in this order: match type is contrast-property or standard-data, table
     * id present, table loaded, item in the table, and person property values present for contrast
     * matching. Only after all checks pass are the ids copied into the intermediate result, so
     * failed entries carry no table or item id. The range computation itself may still mark the
     * entry failed.
     */
    private static List<StdCfgMatchMidResult> doCheckParamAndMatchRange(List<StdTableGradeRankRangeMatchParam> params,
                                                                        Map<Long, SalaryStandardEntryData> stdEntryDataMap) {
        List<StdCfgMatchMidResult> midResultList = Lists.newArrayListWithExpectedSize(params.size());
        for (StdTableGradeRankRangeMatchParam param : params) {
            StdCfgMatchMidResult midResult = new StdCfgMatchMidResult();
            midResultList.add(midResult);
            String matchType = param.getMatchType();
            if (StringUtils.isEmpty(matchType) || !(StdScmMatchTypeEnum.CONTRAST_PROP_MATCH.getCode().equals(matchType)
                    || StdScmMatchTypeEnum.STANDARD_DATA_MATCH.getCode().equals(matchType))) {
                midResult.setSuccess(false);
                midResult.setMsgLevel(HCDMMsgLevelEnum.ERROR);
                midResult.setCode(StdTableMsgEnum.STD_TABLE_RANGE_MATCH_001.getCode());
                midResult.setMessage(MessageFormat.format(StdTableMsgEnum.STD_TABLE_RANGE_MATCH_001.getMsg(), matchType));
                continue;
            }
            Long stdTableId = param.getStdTableId();
            if (stdTableId == null || stdTableId == 0L) {
                midResult.setSuccess(false);
                midResult.setMsgLevel(HCDMMsgLevelEnum.ERROR);
                midResult.setCode(StdTableMsgEnum.STD_TABLE_RANGE_MATCH_002.getCode());
                midResult.setMessage(StdTableMsgEnum.STD_TABLE_RANGE_MATCH_002.getMsg());
                continue;
            }
            SalaryStandardEntryData stdEntryData = stdEntryDataMap.get(stdTableId);
            if (stdEntryData == null) {
                midResult.setSuccess(false);
                midResult.setMsgLevel(HCDMMsgLevelEnum.ERROR);
                midResult.setCode(StdTableMsgEnum.STD_TABLE_RANGE_MATCH_003.getCode());
                midResult.setMessage(MessageFormat.format(StdTableMsgEnum.STD_TABLE_RANGE_MATCH_003.getMsg(), stdTableId));
                continue;
            }
            Set<Long> stdTableItemIds = stdEntryData.getItemEntities().stream()
                    .map(SalaryStdItemEntity::getSalaryItemId).collect(Collectors.toSet());
            if (!stdTableItemIds.contains(param.getStdItemId())) {
                midResult.setSuccess(false);
                midResult.setMsgLevel(HCDMMsgLevelEnum.ERROR);
                midResult.setCode(StdTableMsgEnum.STD_TABLE_RANGE_MATCH_004.getCode());
                midResult.setMessage(
                        MessageFormat.format(StdTableMsgEnum.STD_TABLE_RANGE_MATCH_004.getMsg(), stdTableId, param.getStdItemId()));
                continue;
            }
            Map<Long, List<Object>> personPropValue = param.getPersonPropValue();
            if (StdScmMatchTypeEnum.CONTRAST_PROP_MATCH.getCode().equals(matchType) && (personPropValue == null || personPropValue.isEmpty())) {
                midResult.setSuccess(false);
                midResult.setMsgLevel(HCDMMsgLevelEnum.ERROR);
                midResult.setCode(StdTableMsgEnum.STD_TABLE_RANGE_MATCH_005.getCode());
                midResult.setMessage(MessageFormat.format(StdTableMsgEnum.STD_TABLE_RANGE_MATCH_005.getMsg(), stdTableId));
                continue;
            }
            midResult.setStdTableId(param.getStdTableId());
            midResult.setStdItemId(param.getStdItemId());
            midResult.setMatchStrategy(param.getMatchStrategy());
            midResult.setAdjFileId(param.getAdjFileId());
            midResult.setEmployeeId(param.getEmployeeId());
            midResult.setPersonPropValue(param.getPersonPropValue());
            // 范围的二进制数，区间值id列表，展示数
            GradeRankRangeRunTimeBean bean = matchContrastRowForBinaryString(stdEntryData, personPropValue, midResult, matchType);
            // A null bean, or one without ranges, means nothing in the table matched. The bean is
            // still stored below, so later code sees the same empty outcome.
            if (bean == null || CollectionUtils.isEmpty(bean.getRangeCodeArr())) {
                midResult.setSuccess(false);
                midResult.setMsgLevel(HCDMMsgLevelEnum.ERROR);
                midResult.setCode(StdTableMsgEnum.STD_TABLE_RANGE_MATCH_006.getCode());
                midResult.setMessage(MessageFormat.format(StdTableMsgEnum.STD_TABLE_RANGE_MATCH_006.getMsg(), stdTableId));
            }
            midResult.setGradeRankRangeRunTimeBean(bean);
        }
        return midResultList;
    }

    /**
     * 根据缓存的二进制数和匹配策略进入精确匹配并返回精确匹配的薪等id和职级id
     *
     * @param params 参数
     * @return 结果
     */
    public static List<AccurateMatchResult> accurateMatchByStrategy(List<AccurateMatchParam> params, StdMatchContext matchContext) {
        // Public entry point that narrows previously produced range strings to one grade and rank,
        // using each request's strategy. Every request is copied into an intermediate result. Only
        // complete ones (table, item, strategy and a non-empty range string) add their ids to the
        // batch lookups. Incomplete ones are reported as errors by the checks inside
        // doAccurateMatchByStrategy. Results keep request order.
        if (CollectionUtils.isEmpty(params)) {
            return Collections.emptyList();
        }
        // 检查参数，并且收集薪酬标准信息
        List<StdCfgMatchMidResult> midResultList = Lists.newArrayListWithExpectedSize(params.size());
        Set<Long> stdTableIds = new HashSet<>(params.size());
        Set<Long> matchStrategyIds = new HashSet<>(params.size());
        for (AccurateMatchParam param : params) {
            StdCfgMatchMidResult midParam = new StdCfgMatchMidResult();
            midParam.setStdTableId(param.getStdTableId());
            midParam.setStdItemId(param.getStdItemId());
            midParam.setBinaryString(param.getBinaryString());
            midParam.setPersonPropValue(param.getPersonPropValue());
            midParam.setMatchStrategy(param.getMatchStrategy());
            midParam.setAdjFileId(param.getAdjFileId());
            midParam.setEmployeeId(param.getEmployeeId());
            midResultList.add(midParam);
            if (!isLongValueEmpty(param.getStdTableId()) && !isLongValueEmpty(param.getStdItemId())
                    && !isLongValueEmpty(param.getMatchStrategy()) && SWCStringUtils.isNotEmpty(param.getBinaryString())) {
                stdTableIds.add(param.getStdTableId());
                matchStrategyIds.add(param.getMatchStrategy());
            }
        }
        // Strategy records are loaded once for all distinct strategy ids of complete requests.
        Map<Long, SalaryStandardEntryData> stdEntryDataMap = matchContext.getStdStep3EntityMapFromThreadCache(stdTableIds);
        Map<Long, DynamicObject> stdMatchStrategyMap = matchContext.getStdMatchStrategyMap(matchStrategyIds);
        return doAccurateMatchByStrategy(midResultList, stdEntryDataMap, stdMatchStrategyMap);
    }

    /**
     * Builds per-table lookup maps once, then checks and applies a strategy for each entry.
     * Maximum and minimum strategies fill their result immediately. Custom-strategy entries are
     * collected with a reference to their result object and run together through
     * tryDoCustomizeAccurateMatch after the loop, which updates those same objects. The returned
     * list has one result per input in order, and custom results are complete only once this
     * method returns.
     */
    private static List<AccurateMatchResult> doAccurateMatchByStrategy(List<StdCfgMatchMidResult> params,
                                                                        Map<Long, SalaryStandardEntryData> stdEntryDataMap,
                                                                        Map<Long, DynamicObject> stdMatchStrategyMap) {
        Map<Long, Map<Long, SalaryStdItemEntity>> stdItemEntityMap = new HashMap<>(16);
        Map<Long, Map<Integer, SalaryGradeEntity>> gradeByIndexAscMap = new HashMap<>(16);
        Map<Long, Map<Integer, SalaryRankEntity>> rankByIndexAscMap = new HashMap<>(16);
        Map<Long, Integer> stdIdCarryBitMap = new HashMap<>(16);
        Map<Long, Map<Long, Boolean>> stdIdUseRankMap = new HashMap<>(16);
        // The five maps are filled per table id: items by salary item id, grades by 1-based sort
        // position, standard ranks by 1-based sort position, the carry (standard rank count, at
        // least 1) and each item's use-rank flag.
        collectStdParamForAccurateMatch(stdEntryDataMap, stdItemEntityMap, gradeByIndexAscMap,
                rankByIndexAscMap, stdIdCarryBitMap, stdIdUseRankMap);
        List<MidAccurateMatchParam> customizeParams = new ArrayList<>(10);
        List<AccurateMatchResult> resultList = new ArrayList<>(params.size());
        for (StdCfgMatchMidResult param : params) {
            AccurateMatchResult result = new AccurateMatchResult();
            resultList.add(result);
            CheckAccurateMatchParamResult checkParamResult = checkAccuRateMatchParamResult(stdEntryDataMap,
                    stdMatchStrategyMap, stdItemEntityMap, gradeByIndexAscMap, rankByIndexAscMap,
                    stdIdCarryBitMap, stdIdUseRankMap, param, result, param.getStdTableId());
            if (checkParamResult == null) {
                continue;
            }
            MidAccurateMatchParam midAccurateMatchParam = doStandardAccurateMatch(param, checkParamResult.rangeCodeArr,
                    checkParamResult.gradeMapByIndexAsc, checkParamResult.rankMapByIndexAsc, checkParamResult.carryBit,
                    checkParamResult.isItemUseRank, checkParamResult.stdMatchStrategyDy,
                    result, checkParamResult.itemEntity);
            if (midAccurateMatchParam != null) {
                customizeParams.add(midAccurateMatchParam);
            }
        }
        // Runs after the loop, so each plugin is called once with all its entries instead of once
        // per entry.
        tryDoCustomizeAccurateMatch(customizeParams);
        return resultList;
    }

    /* 调用匹配策略中配置的自定义插件进行精确匹配，失败时设置错误信息 */
    private static void tryDoCustomizeAccurateMatch(List<MidAccurateMatchParam> customizeParams) {
        // Groups custom-strategy entries by plugin class name, instantiates each plugin through
        // TypesContainer, and calls customAccurateMatch once per plugin with its entries in
        // collection order. The plugin's answers are copied back onto the original result objects
        // by position, so a plugin must return a list of the same size and order. Entries are
        // marked failed before any plugin runs when the plugin name is missing, the class is not
        // an IStdTableService, or it cannot be instantiated.
        Map<String, List<AccurateMatchParam>> customizePluginParamMap = new LinkedHashMap<>(16);
        Map<String, IStdTableService> customizePluginMap = new LinkedHashMap<>(16);
        if (CollectionUtils.isEmpty(customizeParams)) {
            return;
        }
        Map<AccurateMatchParam, AccurateMatchResult> tempMap = new HashMap<>(customizeParams.size());
        for (MidAccurateMatchParam customizeParam : customizeParams) {
            String customizePlugin = customizeParam.getCustomizePlugin();
            AccurateMatchResult result = customizeParam.getResult();
            if (StringUtils.isEmpty(customizePlugin)) {
                result.setSuccess(false);
                result.setMsgLevel(HCDMMsgLevelEnum.ERROR);
                result.setCode(StdTableMsgEnum.STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_013.getCode());
                result.setMessage(MessageFormat.format(StdTableMsgEnum.STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_013.getMsg(), customizeParam.getMatchStrategy()));
                continue;
            }
            try {
                // An instance is created for every entry, but the map keeps one per class name,
                // and that instance serves all entries of the class.
                Object taskInstance = TypesContainer.createInstance(customizePlugin);
                if (taskInstance instanceof IStdTableService) {
                    customizePluginMap.put(customizePlugin, (IStdTableService) taskInstance);
                    List<AccurateMatchParam> params = customizePluginParamMap.computeIfAbsent(customizePlugin, val -> new ArrayList<>(10));
                    // 转型为父类
                    AccurateMatchParam param = MidAccurateMatchParam.transferToParent(customizeParam);
                    params.add(param);
                    tempMap.put(param, customizeParam.getResult());
                } else {
                    result.setSuccess(false);
                    result.setMsgLevel(HCDMMsgLevelEnum.ERROR);
                    result.setCode(StdTableMsgEnum.STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_014.getCode());
                    result.setMessage(MessageFormat.format(StdTableMsgEnum.STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_014.getMsg(),
                            CUSTOMIZATION_MATCH_INTERFACE, customizeParam.getMatchStrategy()));
                }
            } catch (Exception exc) {
                result.setSuccess(false);
                result.setMsgLevel(HCDMMsgLevelEnum.ERROR);
                result.setCode(StdTableMsgEnum.STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_015.getCode());
                result.setMessage(MessageFormat.format(StdTableMsgEnum.STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_015.getMsg(), customizeParam.getMatchStrategy()));
            }
        }
        for (Map.Entry<String, List<AccurateMatchParam>> mapEntry : customizePluginParamMap.entrySet()) {
            String customizePlugin = mapEntry.getKey();
            List<AccurateMatchParam> params = mapEntry.getValue();
            // beforeResults lines up with params by index, and each position is paired with the
            // plugin's answer at the same index.
            List<AccurateMatchResult> beforeResults = new ArrayList<>(params.size());
            for (AccurateMatchParam param : params) {
                beforeResults.add(tempMap.get(param));
            }
            logger.info("doCustomizeAccurateMatch start, customizePlugin = {}", customizePlugin);
            IStdTableService strategyService = customizePluginMap.get(customizePlugin);
            try {
                List<AccurateMatchResult> afterResults = strategyService.customAccurateMatch(params);
                // A null, empty or differently sized answer cannot be paired. Every result of this
                // plugin fails with code 017, and the next plugin is tried.
                if (afterResults == null || afterResults.isEmpty() || beforeResults.size() != afterResults.size()) {
                    logger.error("doCustomizeAccurateMatch error {}", MessageFormat.format(
                            StdTableMsgEnum.STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_017.getMsg(), customizePlugin));
                    for (AccurateMatchResult result : beforeResults) {
                        result.setSuccess(false);
                        result.setMsgLevel(HCDMMsgLevelEnum.ERROR);
                        result.setCode(StdTableMsgEnum.STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_017.getCode());
                        result.setMessage(MessageFormat.format(StdTableMsgEnum.STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_017.getMsg(), customizePlugin));
                    }
                    continue;
                }
                for (int propIndex = 0; propIndex < afterResults.size(); propIndex++) {
                    AccurateMatchResult beforeResult = beforeResults.get(propIndex);
                    AccurateMatchResult afterResult = afterResults.get(propIndex);
                    // BeanUtils.copyProperties takes the destination first, so the plugin's values
                    // overwrite the fields of the result object already held in the caller's list.
                    BeanUtils.copyProperties(beforeResult, afterResult);
                }
            } catch (Exception exc) {
                // Any exception from the plugin or from the copy is logged, and the results of
                // this plugin are marked failed with code 016, naming this plugin.
                logger.error("doCustomizeAccurateMatch error", exc);
                for (AccurateMatchResult failedResult : beforeResults) {
                    failedResult.setSuccess(false);
                    failedResult.setMsgLevel(HCDMMsgLevelEnum.ERROR);
                    failedResult.setCode(StdTableMsgEnum.STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_016.getCode());
                    failedResult.setMessage(MessageFormat.format(StdTableMsgEnum.STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_016.getMsg(), customizePlugin));
                }
            }
        }
    }

    /**
     * Validates one entry against the preloaded maps and returns the pieces the strategy needs, or
     * writes an error and returns null. Checks, in order: table id, item id, strategy id,
     * non-blank range string, parseable non-empty ranges, strategy record found, table loaded, and
     * item in the table. Then come grade map present, use-rank flag known, rank map present for
     * rank-using items, and carry known. Grade, rank and carry maps are missing for a table whose
     * grade or rank list was null.
     */
    private static CheckAccurateMatchParamResult checkAccuRateMatchParamResult(Map<Long, SalaryStandardEntryData> stdEntryDataMap,
                                                                               Map<Long, DynamicObject> stdMatchStrategyMap,
                                                                               Map<Long, Map<Long, SalaryStdItemEntity>> stdItemEntityMap,
                                                                               Map<Long, Map<Integer, SalaryGradeEntity>> gradeByIndexAscMap,
                                                                               Map<Long, Map<Integer, SalaryRankEntity>> rankByIndexAscMap,
                                                                               Map<Long, Integer> stdIdCarryBitMap,
                                                                               Map<Long, Map<Long, Boolean>> stdIdUseRankMap,
                                                                               StdCfgMatchMidResult param,
                                                                               AccurateMatchResult result, Long stdTableId) {
        // 值判断
        if (isLongValueEmpty(stdTableId)) {
            result.setSuccess(false);
            result.setMsgLevel(HCDMMsgLevelEnum.ERROR);
            result.setCode(StdTableMsgEnum.STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_001.getCode());
            result.setMessage(StdTableMsgEnum.STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_001.getMsg());
            return null;
        }
        if (isLongValueEmpty(param.getStdItemId())) {
            result.setSuccess(false);
            result.setMsgLevel(HCDMMsgLevelEnum.ERROR);
            result.setCode(StdTableMsgEnum.STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_002.getCode());
            result.setMessage(StdTableMsgEnum.STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_002.getMsg());
            return null;
        }
        if (isLongValueEmpty(param.getMatchStrategy())) {
            result.setSuccess(false);
            result.setMsgLevel(HCDMMsgLevelEnum.ERROR);
            result.setCode(StdTableMsgEnum.STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_003.getCode());
            result.setMessage(StdTableMsgEnum.STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_003.getMsg());
            return null;
        }
        if (StringUtils.isEmpty(param.getBinaryString())) {
            result.setSuccess(false);
            result.setMsgLevel(HCDMMsgLevelEnum.ERROR);
            result.setCode(StdTableMsgEnum.STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_004.getCode());
            result.setMessage(
                    MessageFormat.format(StdTableMsgEnum.STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_004.getMsg(), stdTableId, param.getBinaryString()));
            return null;
        }
        GradeRankRangeRunTimeBean gradeRankRangeRunTimeBean = convertBinaryStringToBean(param.getBinaryString());
        if (gradeRankRangeRunTimeBean == null) {
            result.setSuccess(false);
            result.setMsgLevel(HCDMMsgLevelEnum.ERROR);
            result.setCode(StdTableMsgEnum.STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_005.getCode());
            result.setMessage(
                    MessageFormat.format(StdTableMsgEnum.STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_005.getMsg(), stdTableId, param.getBinaryString()));
            return null;
        }
        List<GradeRankValue> rangeCodeArr = gradeRankRangeRunTimeBean.getRangeCodeArr();
        if (rangeCodeArr == null || rangeCodeArr.isEmpty()) {
            result.setSuccess(false);
            result.setMsgLevel(HCDMMsgLevelEnum.ERROR);
            result.setCode(StdTableMsgEnum.STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_005.getCode());
            result.setMessage(
                    MessageFormat.format(StdTableMsgEnum.STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_005.getMsg(), stdTableId, param.getBinaryString()));
            return null;
        }
        // Strategy records are keyed by strategy id; a record missing from the preloaded map fails
        // with 006.
        DynamicObject stdMatchStrategyDy = stdMatchStrategyMap.get(param.getMatchStrategy());
        if (stdMatchStrategyDy == null) {
            result.setSuccess(false);
            result.setMsgLevel(HCDMMsgLevelEnum.ERROR);
            result.setCode(StdTableMsgEnum.STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_006.getCode());
            result.setMessage(
                    MessageFormat.format(StdTableMsgEnum.STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_006.getMsg(), param.getMatchStrategy()));
            return null;
        }
        // 信息判断
        SalaryStandardEntryData salaryStandardEntryData = stdEntryDataMap.get(stdTableId);
        if (salaryStandardEntryData == null) {
            result.setSuccess(false);
            result.setMsgLevel(HCDMMsgLevelEnum.ERROR);
            result.setCode(StdTableMsgEnum.STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_007.getCode());
            result.setMessage(MessageFormat.format(StdTableMsgEnum.STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_007.getMsg(), stdTableId));
            return null;
        }
        Map<Long, SalaryStdItemEntity> itemEntityMap = stdItemEntityMap.get(stdTableId);
        if (itemEntityMap == null || !itemEntityMap.containsKey(param.getStdItemId())) {
            result.setSuccess(false);
            result.setMsgLevel(HCDMMsgLevelEnum.ERROR);
            result.setCode(StdTableMsgEnum.STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_008.getCode());
            result.setMessage(
                    MessageFormat.format(StdTableMsgEnum.STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_008.getMsg(), stdTableId, param.getStdItemId()));
            return null;
        }
        Map<Integer, SalaryGradeEntity> gradeMapByIndexAsc = gradeByIndexAscMap.get(stdTableId);
        if (gradeMapByIndexAsc == null) {
            result.setSuccess(false);
            result.setMsgLevel(HCDMMsgLevelEnum.ERROR);
            result.setCode(StdTableMsgEnum.STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_009.getCode());
            result.setMessage(MessageFormat.format(StdTableMsgEnum.STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_009.getMsg(), stdTableId));
            return null;
        }
        Map<Long, Boolean> itemUseRankMap = stdIdUseRankMap.get(stdTableId);
        if (itemUseRankMap == null || itemUseRankMap.get(param.getStdItemId()) == null) {
            result.setSuccess(false);
            result.setMsgLevel(HCDMMsgLevelEnum.ERROR);
            result.setCode(StdTableMsgEnum.STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_010.getCode());
            result.setMessage(MessageFormat.format(StdTableMsgEnum.STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_010.getMsg(), stdTableId));
            return null;
        }
        // Unboxing below cannot meet null, because the previous check rejected a missing flag.
        Boolean isItemUseRank = itemUseRankMap.get(param.getStdItemId());
        Map<Integer, SalaryRankEntity> rankMapByIndexAsc = rankByIndexAscMap.get(stdTableId);
        // Items without ranks may proceed with no rank map. convertRangeValueToPair then returns a
        // pair holding only a grade.
        if (isItemUseRank && rankMapByIndexAsc == null) {
            result.setSuccess(false);
            result.setMsgLevel(HCDMMsgLevelEnum.ERROR);
            result.setCode(StdTableMsgEnum.STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_011.getCode());
            result.setMessage(MessageFormat.format(StdTableMsgEnum.STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_011.getMsg(), stdTableId));
            return null;
        }
        // The carry is stored together with the position maps, so it is missing in exactly the
        // same cases as the grade map.
        Integer carryBit = stdIdCarryBitMap.get(stdTableId);
        if (carryBit == null) {
            result.setSuccess(false);
            result.setMsgLevel(HCDMMsgLevelEnum.ERROR);
            result.setCode(StdTableMsgEnum.STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_011.getCode());
            result.setMessage(MessageFormat.format(StdTableMsgEnum.STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_011.getMsg(), stdTableId));
            return null;
        }
        return new CheckAccurateMatchParamResult(rangeCodeArr, stdMatchStrategyDy, gradeMapByIndexAsc,
                isItemUseRank, rankMapByIndexAsc, carryBit, itemEntityMap.get(param.getStdItemId()));
    }

    /**
     * Bundles everything doStandardAccurateMatch needs for one entry and is built only when all
     * checks passed. Every field is non-null except rankMapByIndexAsc, which may be null for an
     * item that does not use ranks.
     */
    private static class CheckAccurateMatchParamResult {

        public final List<GradeRankValue> rangeCodeArr;

        public final DynamicObject stdMatchStrategyDy;

        public final Map<Integer, SalaryGradeEntity> gradeMapByIndexAsc;

        public final Boolean isItemUseRank;

        public final Map<Integer, SalaryRankEntity> rankMapByIndexAsc;

        public final Integer carryBit;

        public final SalaryStdItemEntity itemEntity;

        public CheckAccurateMatchParamResult(List<GradeRankValue> rangeCodeArr, DynamicObject stdMatchStrategyDy,
                                             Map<Integer, SalaryGradeEntity> gradeMapByIndexAsc,
                                             Boolean isItemUseRank, Map<Integer, SalaryRankEntity> rankMapByIndexAsc,
                                             Integer carryBit, SalaryStdItemEntity itemEntity) {
            this.rangeCodeArr = rangeCodeArr;
            this.stdMatchStrategyDy = stdMatchStrategyDy;
            this.gradeMapByIndexAsc = gradeMapByIndexAsc;
            this.isItemUseRank = isItemUseRank;
            this.rankMapByIndexAsc = rankMapByIndexAsc;
            this.carryBit = carryBit;
            this.itemEntity = itemEntity;
        }
    }

    /**
     * Applies the strategy record's matchstrategy code. MAX takes the end of the last range and
     * MIN the beginning of the first, and the slot number is decoded into a grade id and a rank
     * id. CUSTOMIZE copies the entry into a MidAccurateMatchParam, with the plugin name from the
     * record and the result to fill, and returns it for later batch execution. Any other code is
     * an error. Returns null unless the strategy is custom.
     */
    private static MidAccurateMatchParam doStandardAccurateMatch(StdCfgMatchMidResult param,
                                                                 List<GradeRankValue> rangeCodeArr, Map<Integer, SalaryGradeEntity> gradeMapByIndexAsc,
                                                                 Map<Integer, SalaryRankEntity> rankMapByIndexAsc, Integer carryBit, Boolean isItemUseRank,
                                                                 DynamicObject stdMatchStrategy, AccurateMatchResult result, SalaryStdItemEntity itemEntity) {
        Long matchStrategyId = param.getMatchStrategy();
        String matchStrategy = stdMatchStrategy.getString("matchstrategy");
        MidAccurateMatchParam customizeParam = null;
        if (StdMatchStrategyEnum.MAX.getCode().equals(matchStrategy)) {
            // Example with three standard ranks and a last range of [4, 7]: slot 7 decodes to
            // grade position 3 and rank position 2, so the third grade and the second rank are
            // returned.
            GradeRankValue gradeRankValue = rangeCodeArr.get(rangeCodeArr.size() - 1);
            int endValue = gradeRankValue.getEndValue();
            Pair<Long, Long> gradeRankPair = convertRangeValueToPair(endValue, carryBit, gradeMapByIndexAsc, rankMapByIndexAsc);
            result.setGradeId(gradeRankPair.getKey());
            result.setRankId(gradeRankPair.getValue());
        } else if (StdMatchStrategyEnum.MIN.getCode().equals(matchStrategy)) {
            GradeRankValue gradeRankValue = rangeCodeArr.get(0);
            int beginValue = gradeRankValue.getBeginValue();
            Pair<Long, Long> gradeRankPair = convertRangeValueToPair(beginValue, carryBit, gradeMapByIndexAsc, rankMapByIndexAsc);
            result.setGradeId(gradeRankPair.getKey());
            result.setRankId(gradeRankPair.getValue());
        } else if (StdMatchStrategyEnum.CUSTOMIZE.getCode().equals(matchStrategy)) {
            // 自定义策略：收集参数，稍后统一调用插件回填结果
            customizeParam = new MidAccurateMatchParam();
            customizeParam.setStdTableId(param.getStdTableId());
            customizeParam.setStdItemId(param.getStdItemId());
            customizeParam.setPersonPropValue(param.getPersonPropValue());
            customizeParam.setMatchStrategy(matchStrategyId);
            customizeParam.setAdjFileId(param.getAdjFileId());
            customizeParam.setEmployeeId(param.getEmployeeId());
            customizeParam.setBinaryString(param.getBinaryString());
            customizeParam.setCustomizePlugin(stdMatchStrategy.getString("plugin"));
            customizeParam.setResult(result);
        } else {
            // 未知的匹配策略
            result.setSuccess(false);
            result.setMsgLevel(HCDMMsgLevelEnum.ERROR);
            result.setCode(StdTableMsgEnum.STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_012.getCode());
            result.setMessage(MessageFormat.format(StdTableMsgEnum.STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_012.getMsg(), matchStrategyId));
        }
        // The rank id is cleared when the item does not use ranks, or when it uses an appointed
        // rank list that lacks the chosen rank. The grade id is kept in both cases.
        if (!isItemUseRank) {
            result.setRankId(null);
        } else if (StdItemUseRankRangeEnum.APPOINT == itemEntity.getItemUseRankRange() &&
                !itemEntity.getItemUseStandardRankIds().contains(result.getRankId())) {
            result.setRankId(null);
        }
        return customizeParam;
    }


    /**
     * 获取薪酬标准表所有薪档与所有标准职级的映射关系
     *
     * @param standardEntryData step2级别的薪酬标准主数据信息
     * @return 结果集
     */
    private static Map<Long, List<Long>> matchStdTableForAllIdMap(SalaryStandardEntryData standardEntryData) {
        // Builds the grade-to-rank map used by standard-data matching, pairing every grade of the
        // table with every standard rank. With grades g1, g2 and standard ranks r1, r2, the result
        // is {g1: [r1, r2], g2: [r1, r2]}, and each grade holds its own list. With no ranks, each
        // grade maps to an empty list, so the grades are still present.
        Map<Long, List<Long>> gradeRankRangeMap = new HashMap<>(16);
        if (standardEntryData == null || standardEntryData.getGradeEntities() == null) {
            return gradeRankRangeMap;
        }
        List<SalaryRankEntity> rankEntities = standardEntryData.getRankEntities();
        List<Long> stdRankIds = new ArrayList<>(10);
        if (rankEntities != null && !rankEntities.isEmpty()) {
            List<SalaryRankEntity> stdRankEntities = GradeRankHelper.fetchStandardRank(rankEntities);
            stdRankIds = stdRankEntities.stream().map(SalaryRankEntity::getRankId).collect(Collectors.toList());
        }
        for (SalaryGradeEntity gradeEntity : standardEntryData.getGradeEntities()) {
            // 所有薪档，所有职级做一个笛卡尔积
            List<Long> rankIds = gradeRankRangeMap.computeIfAbsent(gradeEntity.getGradeId(), val -> new ArrayList<>(10));
            rankIds.addAll(stdRankIds);
        }
        return gradeRankRangeMap;
    }

    /**
     * 根据人员属性值匹配对比数据行，返回满足的薪档-职级映射关系
     *
     * @param standardEntryData step2级别的薪酬标准主数据信息
     * @return 结果集
     */
    public static Map<Long, List<Long>> matchContrastRowForIdMap(SalaryStandardEntryData standardEntryData,
                                                                 Map<Long, List<Object>> personPropValue) {
        // Returns the grades and ranks whose contrast rows match the person's property values.
        // originalMatchContrastRowForBinaryString matches rows from top to bottom. Each matching
        // row's range string is parsed and decoded into grade ids and rank ids, and the results of
        // all matching rows are merged. Returns an empty map when the table has no contrast rows
        // or no person values were given.
        Map<Long, List<Long>> gradeRankRangeMap = new HashMap<>(16);
        if (standardEntryData == null || standardEntryData.getContrastRowEntities() == null) {
            return gradeRankRangeMap;
        }
        if (personPropValue == null || personPropValue.isEmpty()) {
            return gradeRankRangeMap;
        }
        List<ContrastRowDataEntity> contrastRowEntities = standardEntryData.getContrastRowEntities();
        List<ContrastPropEntity> contrastPropEntities = standardEntryData.getContrastPropEntities();
        List<ContrastPropConfigEntity> contrastConfigList = getContrastConfigList(contrastPropEntities);

        // 获取所有满足条件的薪档区间二进制数
        List<String> gradeRankRangeStrList = originalMatchContrastRowForBinaryString(contrastRowEntities, personPropValue, contrastConfigList);
        if (gradeRankRangeStrList == null || gradeRankRangeStrList.isEmpty()) {
            return gradeRankRangeMap;
        }
        // 将二进制数转换为结构化的存储值
        List<GradeRankRangeRunTimeBean> gradeRankRangeRunTimeBeans = convertBinaryStringToBean(gradeRankRangeStrList);
        // Strings that failed to parse were already dropped, so every bean here has been read
        // successfully.
        for (GradeRankRangeRunTimeBean gradeRankRangeRunTimeBean : gradeRankRangeRunTimeBeans) {
            // 将结构化的存储值转换为可用的映射关系
            Map<Long, List<Long>> rangeMapFromRangeCode = convertRangeValueToIdMap(gradeRankRangeRunTimeBean.getRangeCodeArr(),
                    standardEntryData.getGradeEntities(), standardEntryData.getRankEntities());
            if (rangeMapFromRangeCode == null || rangeMapFromRangeCode.isEmpty()) {
                continue;
            }
            for (Map.Entry<Long, List<Long>> entry : rangeMapFromRangeCode.entrySet()) {
                // 对于全部满足的，直接放入结果值中
                List<Long> rankIds = gradeRankRangeMap.computeIfAbsent(entry.getKey(), val -> new ArrayList<>(16));
                if (entry.getValue() == null || entry.getValue().isEmpty()) {
                    continue;
                }
                // Rank ids already present for this grade, from this row or an earlier one, are
                // skipped while the order is kept.
                entry.getValue().stream().filter(rankId -> !rankIds.contains(rankId)).forEach(rankIds::add);
            }
        }
        return gradeRankRangeMap;
    }

    /**
     * 初级形态的匹配薪酬标准（匹配薪酬标准表中所有满足对比数据的薪档-职级区间二进制数）
     *
     * @param standardEntryData 薪酬标准表主数据
     * @param personPropValue   对比要素
     */
    public static String matchContrastRowForBinaryString(SalaryStandardEntryData standardEntryData, Map<Long, List<Object>> personPropValue) {
        // 获取最所有数据都满足的薪档-职级映射关系
        Map<Long, List<Long>> gradeRankRangeMap = matchContrastRowForIdMap(standardEntryData, personPropValue);
        // Public form of contrast-property range matching. It merges all matching rows into a
        // grade-rank map and re-encodes the map against this table's grades and ranks, stamped
        // with the table version id. Returns null when no row matched, because
        // convertIdMapToBinaryString returns null for an empty map.
        List<SalaryGradeEntity> gradeEntities = standardEntryData.getGradeEntities();
        List<SalaryRankEntity> rankEntities = standardEntryData.getRankEntities();
        Long stdTableVid = standardEntryData.getStdBaseEntity().getId();
        // 最后产生的二进制数
        return convertIdMapToBinaryString(gradeRankRangeMap, gradeEntities, rankEntities, stdTableVid);
    }

    /**
     * 初级形态的匹配薪酬标准（匹配薪酬标准表中所有满足对比数据的薪档-职级区间二进制数）
     *
     * @param standardEntryData 薪酬标准表主数据
     * @param personPropValue   对比要素
     */
    private static GradeRankRangeRunTimeBean matchContrastRowForBinaryString(SalaryStandardEntryData standardEntryData,
                                                                             Map<Long, List<Object>> personPropValue,
                                                                             StdCfgMatchMidResult midResult, String matchType) {
        // 获取最所有数据都满足的薪档-职级映射关系
        Map<Long, List<Long>> gradeRankRangeMap = new HashMap<>(16);
        // Computes the range for one request and records it in midResult. Contrast matching uses
        // the person's property values. Standard-data matching starts from every grade paired with
        // every standard rank, then removes ranks the item does not use. When the map holds
        // exactly one grade, that grade id is stored, and if that grade has exactly one rank, the
        // rank id is stored too. The map is then encoded into the bean, its JSON and its display
        // text.
        List<SalaryStdItemEntity> itemEntities = standardEntryData.getItemEntities();
        Map<Long, SalaryStdItemEntity> stdItemEntityMap = SalaryStdItemHelper.groupBySalaryItemId(itemEntities);
        SalaryStdItemEntity itemEntity = stdItemEntityMap.get(midResult.getStdItemId());
        // A matchType of neither kind leaves the map empty, which ends in error 006 below.
        // doCheckParamAndMatchRange rejects such types before calling, so this path is not reached
        // from there.
        if (StdScmMatchTypeEnum.CONTRAST_PROP_MATCH.getCode().equals(matchType)) {
            gradeRankRangeMap = matchContrastRowForIdMap(standardEntryData, personPropValue);
        } else if (StdScmMatchTypeEnum.STANDARD_DATA_MATCH.getCode().equals(matchType)) {
            gradeRankRangeMap = matchStdTableForAllIdMap(standardEntryData);
            removeRankNotInItem(gradeRankRangeMap, itemEntity);
        }
        // The item's integer use-rank field becomes the Boolean that decides both the display text
        // and the narrowing condition.
        midResult.setUseRank(EntityConverter.getBooleanFromIntegerField(itemEntity.getItemIsUseSalaryRank()));

        // Exactly one grade in the map fixes the grade, and exactly one rank under it fixes the
        // rank as well. With two grades neither id is set, and narrowing has to choose.
        if (gradeRankRangeMap.size() == 1) {
            for (Map.Entry<Long, List<Long>> entry : gradeRankRangeMap.entrySet()) {
                midResult.setGradeId(entry.getKey());
                List<Long> rankIds = entry.getValue();
                if (rankIds != null && rankIds.size() == 1) {
                    midResult.setRankId(rankIds.get(0));
                }
            }
        }
        List<SalaryGradeEntity> gradeEntities = standardEntryData.getGradeEntities();
        List<SalaryRankEntity> rankEntities = standardEntryData.getRankEntities();
        Long stdTableVid = standardEntryData.getStdBaseEntity().getId();
        // 最后产生的二进制数
        GradeRankRangeRunTimeBean gradeRankRangeRunTimeBean = convertIdMapToBean(gradeRankRangeMap, gradeEntities, rankEntities, stdTableVid);
        // A null bean means the map was empty, that is, no contrast row or grade matched. The
        // string and display text are cleared so no earlier value remains.
        if (gradeRankRangeRunTimeBean == null) {
            midResult.setBinaryString(null);
            midResult.setGradeRankRangeShow(null);
            midResult.setSuccess(false);
            midResult.setMsgLevel(HCDMMsgLevelEnum.ERROR);
            midResult.setCode(StdTableMsgEnum.STD_TABLE_RANGE_MATCH_006.getCode());
            midResult.setMessage(MessageFormat.format(StdTableMsgEnum.STD_TABLE_RANGE_MATCH_006.getMsg(), stdTableVid));
        } else {
            // The stored string is the fastjson form of saveChange's output, the same format
            // convertBinaryStringToBean reads back.
            midResult.setBinaryString(JSON.toJSONString(gradeRankRangeRunTimeBean.saveChange()));
            List<GradeRankValue> rangeCodeArr = gradeRankRangeRunTimeBean.getRangeCodeArr();
            String gradeRankRangeShow = convertRangeValueToShow(
                    rangeCodeArr, gradeEntities, rankEntities, midResult.getUseRank());
            midResult.setGradeRankRangeShow(gradeRankRangeShow);
        }
        return gradeRankRangeRunTimeBean;
    }

    /**
     * 根据给定的薪档、职级信息返回满足的档-职级
     *
     * @param gradeRankRangeStr 二进制数
     * @param gradeEntities     薪档信息
     * @param stdRankEntities   职级信息
     * @return 结果值
     */
    public static Map<Long, List<Long>> convertBinaryStringToIdMap(String gradeRankRangeStr, List<SalaryGradeEntity> gradeEntities,
                                                                   List<SalaryRankEntity> stdRankEntities) {
        // Decodes a range string against grades and ranks supplied by the caller; only standard
        // ranks count as positions. An unparseable string gives an empty map rather than null.
        GradeRankRangeRunTimeBean gradeRankRangeRunTimeBean = convertBinaryStringToBean(gradeRankRangeStr);
        if (gradeRankRangeRunTimeBean == null) {
            return new HashMap<>(16);
        }
        List<GradeRankValue> rangeCodeArr = gradeRankRangeRunTimeBean.getRangeCodeArr();
        return convertRangeValueToIdMap(rangeCodeArr, gradeEntities, stdRankEntities);
    }

    /**
     * 根据薪酬标准表id返回满足的档-职级
     *
     * @param gradeRankRangeStr 二进制数
     * @param stdTableVid       薪酬标准表id
     * @return 结果值
     */
    public static Map<Long, List<Long>> convertBinaryStringToIdMap(String gradeRankRangeStr, Long stdTableVid) {
        // Decodes a range string against the grades and standard ranks queried for the given table
        // version; the version id embedded in the string is not used. A missing version id or an
        // unparseable string gives an empty map and an error log.
        if (stdTableVid == null || stdTableVid == 0L) {
            logger.error("convertBinaryStringToIdMap error, stdTableVid is 0");
            return new HashMap<>(16);
        }
        GradeRankRangeRunTimeBean gradeRankRangeRunTimeBean = convertBinaryStringToBean(gradeRankRangeStr);
        if (gradeRankRangeRunTimeBean == null) {
            logger.error("convertBinaryStringToIdMap error, gradeRankRangeStr is null");
            return new HashMap<>(16);
        }
        List<SalaryGradeEntity> salaryGradeEntities = queryGradeEntity(stdTableVid);
        List<SalaryRankEntity> salaryRankEntities = queryRankEntity(stdTableVid, true);
        List<GradeRankValue> rangeCodeArr = gradeRankRangeRunTimeBean.getRangeCodeArr();
        return convertRangeValueToIdMap(rangeCodeArr, salaryGradeEntities, salaryRankEntities);
    }

    /**
     * 根据二进制数中的薪酬标准表id返回满足的档-职级
     *
     * @param gradeRankRangeStr 二进制数
     * @return 结果值
     */
    public static Map<Long, List<Long>> convertBinaryStringToIdMap(String gradeRankRangeStr) {
        // Decodes a range string, using the table version id stored inside it to query grades and
        // standard ranks. An unparseable string, or one with no version id, gives an empty map and
        // an error log.
        GradeRankRangeRunTimeBean gradeRankRangeRunTimeBean = convertBinaryStringToBean(gradeRankRangeStr);
        if (gradeRankRangeRunTimeBean == null) {
            logger.error("convertBinaryStringToIdMap error, gradeRankRangeStr is null");
            return new HashMap<>(16);
        }
        Long stdTableVid = gradeRankRangeRunTimeBean.getStdTableVid();
        if (stdTableVid == null || stdTableVid == 0L) {
            logger.error("convertBinaryStringToIdMap error, stdTableVid is 0");
            return new HashMap<>(16);
        }
        List<SalaryGradeEntity> salaryGradeEntities = queryGradeEntity(stdTableVid);
        List<SalaryRankEntity> salaryRankEntities = queryRankEntity(stdTableVid, true);
        List<GradeRankValue> rangeCodeArr = gradeRankRangeRunTimeBean.getRangeCodeArr();
        return convertRangeValueToIdMap(rangeCodeArr, salaryGradeEntities, salaryRankEntities);
    }

    /**
     * 1. 将薪档-职级映射关系转换为二进制数
     *
     * @param gradeRankRangeMap 薪档-职级映射关系
     * @param gradeEntities     薪档信息
     * @param rankEntities      职级信息
     * @param stdTableVid       薪酬标准表ID
     * @return 二进制数
     */
    public static String convertIdMapToBinaryString(Map<Long, List<Long>> gradeRankRangeMap, List<SalaryGradeEntity> gradeEntities,
                                                    List<SalaryRankEntity> rankEntities, Long stdTableVid) {
        // 最后产生的二进制数
        GradeRankRangeRunTimeBean bean = convertIdMapToBean(gradeRankRangeMap, gradeEntities, rankEntities, stdTableVid);
        // Serializes the encoded bean with fastjson. Null comes back only when the input map is
        // null or empty.
        if (bean == null) {
            return null;
        }
        GradeRankRangeDBBean gradeRankRangeDBBean = bean.saveChange();
        return JSON.toJSONString(gradeRankRangeDBBean);
    }

    /**
     * 1. 将薪档-职级映射关系转换为结构化存储的二进制数
     *
     * @param gradeRankRangeMap 薪档-职级映射关系
     * @param gradeEntities     薪档信息
     * @param rankEntities      职级信息
     * @param stdTableVid       薪酬标准表ID
     * @return 结构化存储二进制数
     */
    public static GradeRankRangeRunTimeBean convertIdMapToBean(Map<Long, List<Long>> gradeRankRangeMap,
                                                               List<SalaryGradeEntity> gradeEntities,
                                                               List<SalaryRankEntity> rankEntities, Long stdTableVid) {
        // Encodes a grade-to-rank map into ranges. Grades are looked up by id, and ranks are
        // restricted to standard ones, whose count becomes rankNum and thus the carry.
        // GradeRankHelper turns each pair into slot numbers and groups them into GradeRankValue
        // ranges. Returns null for a null or empty map.
        if (gradeRankRangeMap == null || gradeRankRangeMap.isEmpty()) {
            return null;
        }
        // 薪档id->薪档
        Map<Long, SalaryGradeEntity> gradeEntityMap = GradeRankHelper.groupByGradeIdentity(gradeEntities);
        // 标准职级
        List<SalaryRankEntity> standardRanks = GradeRankHelper.fetchStandardRank(rankEntities);
        // 职级id->职级
        Map<Long, SalaryRankEntity> rankEntityMap = GradeRankHelper.groupByRankIdentity(standardRanks);
        int rankNum = standardRanks.size();
        // 最后产生的二进制数
        List<Integer> valueList = GradeRankHelper.calGradeRankValue(gradeRankRangeMap, gradeEntityMap, rankEntityMap, rankNum);
        List<GradeRankValue> gradeRankValues = GradeRankHelper.makeGradeRankValue(valueList, 1);

        GradeRankRangeRunTimeBean gradeRankRangeRunTimeBean = new GradeRankRangeRunTimeBean();
        // gradeNum counts every grade passed in, while rankNum counts only standard ranks.
        // Decoding must use the same standard-only rank positions.
        gradeRankRangeRunTimeBean.setGradeNum(gradeEntities.size());
        gradeRankRangeRunTimeBean.setRankNum(rankNum);
        gradeRankRangeRunTimeBean.setRangeCodeArr(gradeRankValues);
        gradeRankRangeRunTimeBean.setStdTableVid(stdTableVid);

        gradeRankRangeRunTimeBean.saveChange();
        return gradeRankRangeRunTimeBean;
    }

    /**
     * 2. 将结构化的二进制数栈为可用的档-职级映射关系
     *
     * @param rangeData gradeId rankId
     * @return 档-职级映射关系
     */
    public static Map<Long, List<Long>> convertRangeKeyToIdMap(List<GradeRankKey> rangeData) {
        // 获取最后的每个范围的薪档-职级关系集合
        Map<Long, List<Long>> resultMap = Maps.newLinkedHashMap();
        // Groups the keys by getId() of each key's grade entity and adds getId() of its rank
        // entity. A LinkedHashMap keeps grades in first-seen order. A key without a rank entity
        // still creates its grade with an empty list.
        if (rangeData == null) {
            return resultMap;
        }
        for (GradeRankKey datum : rangeData) {
            List<Long> rankIds = resultMap.computeIfAbsent(datum.getGradeEntity().getId(), val -> Lists.newArrayList());
            if (datum.getRankEntity() != null) {
                rankIds.add(datum.getRankEntity().getId());
            }
        }
        return resultMap;
    }

    /**
     * 2. 将结构化的二进制数栈为可用的档-职级映射关系
     *
     * @param valueList            结构化的二进制数
     * @param carryBit             进制（职级个数）
     * @param gradeMapByIndexAsc   薪档排序后的map 下标-->薪档id
     * @param rankMapByIndexAsc    职级排序后的map 下标-->职级id
     * @return 薪档id->职级id档-职级映射关系
     */
    public static Map<Long, List<Long>> convertRangeValueToIdMap(List<GradeRankValue> valueList, int carryBit,
                                                                 Map<Integer, SalaryGradeEntity> gradeMapByIndexAsc,
                                                                 Map<Integer, SalaryRankEntity> rankMapByIndexAsc) {
        // 最后产生的薪档-职级映射关系
        Map<Long, List<Long>> gradeRankRelMap = new HashMap<>(gradeMapByIndexAsc.size());
        // Merges the grade-rank maps of every range into one. A rank id is added to a grade only
        // once, and grades without ranks still get a key with an empty list.
        for (GradeRankValue gradeRankValue : valueList) {
            Map<Long, List<Long>> gradeRankMap = convertRangeValueToIdMap(gradeRankValue, carryBit, gradeMapByIndexAsc, rankMapByIndexAsc);
            for (Map.Entry<Long, List<Long>> entry : gradeRankMap.entrySet()) {
                Long gradeId = entry.getKey();
                List<Long> rankIds = entry.getValue();
                List<Long> allRankIds = gradeRankRelMap.computeIfAbsent(gradeId, val -> new ArrayList<>(10));
                if (rankIds == null || rankIds.isEmpty()) {
                    continue;
                }
                rankIds.stream().filter(rankId -> !allRankIds.contains(rankId)).forEach(allRankIds::add);
            }
        }
        return gradeRankRelMap;
    }

    /**
     * 2. 将结构化的二进制数栈为可用的档-职级映射关系
     *
     * @param gradeRankValue       结构化的二进制数
     * @param carryBit             进制（职级个数）
     * @param gradeMapByIndexAsc   薪档排序后的map 下标-->薪档id
     * @param rankMapByIndexAsc    职级排序后的map 下标-->职级id
     * @return 薪档id->职级id档-职级映射关系
     */
    public static Map<Long, List<Long>> convertRangeValueToIdMap(GradeRankValue gradeRankValue, int carryBit,
                                                                 Map<Integer, SalaryGradeEntity> gradeMapByIndexAsc,
                                                                 Map<Integer, SalaryRankEntity> rankMapByIndexAsc) {
        // 最后产生的薪档-职级映射关系
        Map<Long, List<Long>> gradeRankRelMap = new HashMap<>(gradeMapByIndexAsc.size());
        // Decodes every slot of one inclusive range. With a carry of 3, range [3, 5] covers slots
        // 3, 4 and 5, which gives the second grade with rank positions 1, 2 and 3. Rank ids are
        // added once per grade, and a slot without a rank still registers its grade.
        if (gradeRankValue == null) {
            return gradeRankRelMap;
        }
        int beginValue = gradeRankValue.getBeginValue();
        int endValue = gradeRankValue.getEndValue();
        for (int index = beginValue; index <= endValue; index++) {
            Pair<Long, Long> gradeRankPair = convertRangeValueToPair(index, carryBit, gradeMapByIndexAsc, rankMapByIndexAsc);
            // 保存一对映射的薪档id-职级id对照关系
            Long gradeId = gradeRankPair.getKey();
            Long rankId = gradeRankPair.getValue();
            List<Long> rankIds = gradeRankRelMap.computeIfAbsent(gradeId, val -> Lists.newArrayList());
            if (rankId == null || rankIds.contains(rankId)) {
                continue;
            }
            rankIds.add(rankId);
        }
        return gradeRankRelMap;
    }

    /**
     * 2. 将结构化的二进制数栈为可用的档职级映射关系
     *
     * @param gradeRankValue     二进制数
     * @param carryBit           进制（职级个数）
     * @param gradeMapByIndexAsc 薪档排序后的map 下标-->薪档id
     * @param rankMapByIndexAsc  职级排序后的map 下标-->职级id
     * @return 薪档id，职级id对。如果职级id为null，那么说明范围对应的薪档id是缺一块职级的
     */
    public static Pair<Long, Long> convertRangeValueToPair(int gradeRankValue, int carryBit,
                                                           Map<Integer, SalaryGradeEntity> gradeMapByIndexAsc,
                                                           Map<Integer, SalaryRankEntity> rankMapByIndexAsc) {
        // 进制为0时按1处理
        if (carryBit == 0) {
            carryBit = 1;
        }
        // map中的下标从1开始，因此取值时下标+1
        Pair<Long, Long> gradeRankPair = new Pair<>();
        // A slot number splits into a 0-based grade index (the quotient) and rank index (the
        // remainder). The lookup maps are keyed from 1, hence the +1. Example with carry 3: slot 7
        // gives grade key 3 and rank key 2. A carry of 0 is treated as 1 above to avoid division
        // by zero, so every slot is its own grade and always looks up rank key 1.
        int gradeIndex = gradeRankValue / carryBit;
        int rankIndex = gradeRankValue % carryBit;
        SalaryGradeEntity grade = gradeMapByIndexAsc.get(gradeIndex + 1);
        // A slot past the last grade leaves both parts of the pair null, and a missing rank
        // position leaves only the rank null.
        if (grade == null) {
            return gradeRankPair;
        }
        Long gradeIdentity = grade.getGradeId();
        gradeRankPair.setKey(gradeIdentity);
        SalaryRankEntity salaryRankEntity = rankMapByIndexAsc.get(rankIndex + 1);
        if (salaryRankEntity == null) {
            return gradeRankPair;
        }
        gradeRankPair.setValue(salaryRankEntity.getRankId());
        return gradeRankPair;
    }

    /**
     * 2. 将结构化的二进制数栈为可用的档职级映射关系
     *
     * @param valueList        二进制数
     * @param gradeEntities    全部薪档信息
     * @param stdRankEntities  职级信息，全部
     * @return 薪档id->职级id 档职级映射关系
     */
    public static Map<Long, List<Long>> convertRangeValueToIdMap(List<GradeRankValue> valueList,
                                                                 List<SalaryGradeEntity> gradeEntities,
                                                                 List<SalaryRankEntity> stdRankEntities) {
        // Builds position maps from all grades and from the standard subset of the ranks, then
        // decodes the whole list of ranges. The carry is the standard rank count, or 1 when there
        // are none.
        if (gradeEntities == null) {
            return new HashMap<>(16);
        }
        // 薪档、职级信息
        List<SalaryRankEntity> standardRanks = GradeRankHelper.fetchStandardRank(stdRankEntities);
        //将页面上的档与职级排序后进行处理，将业务上生成的下标解析成对应的id
        Map<Integer, SalaryGradeEntity> gradeMapByIndexAsc = GradeRankHelper.gradeMapByIndexAsc(gradeEntities);
        Map<Integer, SalaryRankEntity> rankMapByIndexAsc = GradeRankHelper.rankMapByIndexAsc(standardRanks);
        // The carry here must equal the standard rank count used when the range was encoded;
        // otherwise slots would decode to the wrong grade and rank.
        int carryBit = standardRanks.size() == 0 ? 1 : standardRanks.size();
        return convertRangeValueToIdMap(valueList, carryBit, gradeMapByIndexAsc, rankMapByIndexAsc);
    }

    /**
     * 2. 将结构化的二进制数栈为可用的档职级映射关系
     *
     * @param gradeRankValue   二进制数
     * @param gradeEntities    全部薪档信息
     * @param stdRankEntities  职级信息，全部
     * @return 薪档id->职级id 档职级映射关系
     */
    public static Map<Long, List<Long>> convertRangeValueToIdMap(GradeRankValue gradeRankValue,
                                                                 List<SalaryGradeEntity> gradeEntities,
                                                                 List<SalaryRankEntity> stdRankEntities) {
        // Same as the list form but for a single range; it also returns an empty map when the rank
        // list is null.
        if (gradeEntities == null || stdRankEntities == null) {
            return new HashMap<>(16);
        }
        // 薪档、职级信息
        List<SalaryRankEntity> standardRanks = GradeRankHelper.fetchStandardRank(stdRankEntities);
        // 将页面上的档与职级排序后进行处理，将业务上生成的下标解析成对应的id
        Map<Integer, SalaryGradeEntity> gradeMapByIndexAsc = GradeRankHelper.gradeMapByIndexAsc(gradeEntities);
        Map<Integer, SalaryRankEntity> rankMapByIndexAsc = GradeRankHelper.rankMapByIndexAsc(standardRanks);
        int carryBit = standardRanks.size() == 0 ? 1 : standardRanks.size();
        return convertRangeValueToIdMap(gradeRankValue, carryBit, gradeMapByIndexAsc, rankMapByIndexAsc);
    }

    /**
     * 3. 将二进制数栈转换为结构化的存储值
     *
     * @param gradeRankRangeStrList 二进制数
     * @return 结构化的存储值
     */
    public static List<GradeRankRangeRunTimeBean> convertBinaryStringToBean(List<String> gradeRankRangeStrList) {
        // Parses each string and silently drops any that is blank or fails to parse, so the result
        // can be shorter than the input.
        List<GradeRankRangeRunTimeBean> gradeRankRangeRunTimeBeanList = Lists.newArrayListWithExpectedSize(10);
        for (String gradeRankRangeStr : gradeRankRangeStrList) {
            GradeRankRangeRunTimeBean gradeRankRangeRunTimeBean = convertBinaryStringToBean(gradeRankRangeStr);
            if (gradeRankRangeRunTimeBean == null) {
                continue;
            }
            gradeRankRangeRunTimeBeanList.add(gradeRankRangeRunTimeBean);
        }
        return gradeRankRangeRunTimeBeanList;
    }

    /**
     * Parses the fastjson text of a GradeRankRangeRunTimeBean. Blank input returns null, and a
     * JSON error is logged and returns null, so callers treat null as an unparseable range.
     */
    private static GradeRankRangeRunTimeBean convertBinaryStringToBean(String binaryString) {
        if (StringUtils.isEmpty(binaryString)) {
            return null;
        }
        try {
            GradeRankRangeRunTimeBean gradeRankRangeRunTimeBean = JSON.parseObject(binaryString, GradeRankRangeRunTimeBean.class);
            gradeRankRangeRunTimeBean.getRangeCodeArr();
            return gradeRankRangeRunTimeBean;
        } catch (JSONException exception) {
            logger.error("convertBinaryStringToBean error", exception);
            return null;
        }
    }

    private static class BinaryStringConvertResult {
        private GradeRankRangeRunTimeBean gradeRankRangeRunTimeBean;

        private StdTableMsgEnum msgEnum;

        public BinaryStringConvertResult(StdTableMsgEnum msgEnum) {
            this.msgEnum = msgEnum;
        }

        public BinaryStringConvertResult(GradeRankRangeRunTimeBean gradeRankRangeRunTimeBean) {
            this.gradeRankRangeRunTimeBean = gradeRankRangeRunTimeBean;
        }

        public GradeRankRangeRunTimeBean getGradeRankRangeRunTimeBean() {
            return gradeRankRangeRunTimeBean;
        }

        public StdTableMsgEnum getMsgEnum() {
            return msgEnum;
        }
    }

    /**
     * 4. 结构化存储的二进制数转展示值
     *
     * @param binaryString 二进制数
     * @param isUseRank    是否使用职级
     * @return 展示值
     */
    public static String convertBinaryStringToShow(String binaryString, Boolean isUseRank) {
        // Builds display text for a stored range string, querying grades and standard ranks for
        // the table version embedded in the string. The carry is the number of rank names, or 1
        // when there are none. Returns null for a blank or unparseable string.
        if (StringUtils.isBlank(binaryString)) {
            return null;
        }
        GradeRankRangeRunTimeBean bean = convertBinaryStringToBean(binaryString);
        if (bean == null) {
            return null;
        }
        Long stdTableVid = bean.getStdTableVid();
        List<SalaryGradeEntity> gradeEntities = queryGradeEntity(stdTableVid);
        // Ranks are queried with onlyStandard set, so positions count only standard ranks, as in
        // the encoding.
        List<SalaryRankEntity> rankEntities = queryRankEntity(stdTableVid, true);
        Map<Integer, String> gradeIndexNameMap = GradeRankHelper.getGradeIndexNameMap(gradeEntities);
        Map<Integer, String> rankIndexNameMap = GradeRankHelper.getRankIndexNameMap(rankEntities);
        int carryBit = rankIndexNameMap.isEmpty() ? 1 : rankIndexNameMap.size();
        return convertRangeValueToShow(bean.getRangeCodeArr(), carryBit, gradeIndexNameMap, rankIndexNameMap, isUseRank);
    }

    /**
     * 4. 结构化存储的二进制数转展示值
     *
     * @param binaryString 二进制数
     * @param isUseRank    是否使用职级
     * @return 展示值
     */
    public static String convertBinaryStringToShow(String binaryString, List<SalaryGradeEntity> gradeEntities,
                                                   List<SalaryRankEntity> rankEntities, Boolean isUseRank) {
        // Same as the single-argument form, but with grades and ranks supplied by the caller.
        // Non-standard ranks are removed before positions and carry are worked out, so positions
        // match how ranges were encoded.
        GradeRankRangeRunTimeBean bean = convertBinaryStringToBean(binaryString);
        if (bean == null) {
            return null;
        }
        // 取标准职级
        List<SalaryRankEntity> salaryRankEntities = GradeRankHelper.fetchStandardRank(rankEntities);
        Map<Integer, String> gradeIndexNameMap = GradeRankHelper.getGradeIndexNameMap(gradeEntities);
        Map<Integer, String> rankIndexNameMap = GradeRankHelper.getRankIndexNameMap(salaryRankEntities);
        int carryBit = rankIndexNameMap.isEmpty() ? 1 : rankIndexNameMap.size();
        return convertRangeValueToShow(bean.getRangeCodeArr(), carryBit, gradeIndexNameMap, rankIndexNameMap, isUseRank);
    }

    /**
     * 4. 结构化存储的二进制数转展示值
     *
     * @param rangeValues 结构化的范围值
     * @param isUseRank   是否使用职级
     * @return 展示值
     */
    public static String convertRangeValueToShow(List<GradeRankValue> rangeValues, List<SalaryGradeEntity> gradeEntities,
                                                 List<SalaryRankEntity> rankEntities, Boolean isUseRank) {
        // Display text for ranges that are already parsed, using grades supplied by the caller and
        // the standard subset of the ranks. Returns null when there are no ranges.
        if (rangeValues == null || rangeValues.isEmpty()) {
            return null;
        }
        // 取标准职级
        List<SalaryRankEntity> salaryRankEntities = GradeRankHelper.fetchStandardRank(rankEntities);
        Map<Integer, String> gradeIndexNameMap = GradeRankHelper.getGradeIndexNameMap(gradeEntities);
        Map<Integer, String> rankIndexNameMap = GradeRankHelper.getRankIndexNameMap(salaryRankEntities);
        int carryBit = rankIndexNameMap.isEmpty() ? 1 : rankIndexNameMap.size();
        return convertRangeValueToShow(rangeValues, carryBit, gradeIndexNameMap, rankIndexNameMap, isUseRank);
    }

    /**
     * 4. 结构化存储的二进制数转展示值
     *
     * @param rangeCode          结构化的范围值
     * @param carryBit           进制（职级个数）
     * @param gradeIndexNameMap  薪档排序后的map 下标-->薪档名称
     * @param rankIndexNameMap   职级排序后的map 下标-->职级名称
     * @return 展示值
     */
    public static String convertRangeValueToShow(List<GradeRankValue> rangeCode, int carryBit,
                                                 Map<Integer, String> gradeIndexNameMap, Map<Integer, String> rankIndexNameMap,
                                                 Boolean isUseRank) {
        // 最后显示的薪档职级区间
        if (rangeCode == null || rangeCode.isEmpty() || gradeIndexNameMap == null || gradeIndexNameMap.isEmpty()) {
            return null;
        }
        // 按起始值排序
        rangeCode = rangeCode.stream().sorted(Comparator.comparingInt(GradeRankValue::getBeginValue)).collect(Collectors.toList());
        // Ranges are sorted by their first slot so the text reads from lowest to highest. They are
        // merged first when ranks are not shown, then rendered one by one and joined with ';'.
        // Example with grades A, B and ranks 1, 2, 3 shown: ranges [0,2] and [3,3] become
        // "A1~A3;B1". Returns null when there are no ranges or no grade names.
        List<GradeRankValue> continuationRangeCode = continuationGradeRankValue(rangeCode, carryBit, isUseRank);
        StringBuilder sb = new StringBuilder();
        for (GradeRankValue gradeRankValue : continuationRangeCode) {
            String gradeRankStr = convertRangeValueToShow(gradeRankValue, carryBit, gradeIndexNameMap, rankIndexNameMap, isUseRank);
            // A ';' separates spans, and none precedes the first.
            if (sb.length() > 0) {
                sb.append(';');
            }
            sb.append(gradeRankStr);
        }
        return sb.toString();
    }

    /**
     * 如果没使用职级，检查单个薪档的范围值是否能合并为连续区间
     *
     * @param rangeCode 范围值
     * @param carryBit      进制（职级个数）
     * @param isUseRank     是否使用职级
     * @return 连续后的范围值
     */
    private static List<GradeRankValue> continuationGradeRankValue(List<GradeRankValue> rangeCode, int carryBit, Boolean isUseRank) {
        // When ranks are shown, the ranges are kept as they are. Without ranks, single-slot ranges
        // are collected and regrouped by GradeRankHelper.makeGradeRankValue with the carry.
        if (isUseRank) {
            return rangeCode;
        }
        // 用以保存没使用职级的薪档下标索引
        List<Integer> gradeIndexList = new ArrayList<>(10);
        for (GradeRankValue gradeRankValue : rangeCode) {
            int beginValue = gradeRankValue.getBeginValue();
            int endValue = gradeRankValue.getEndValue();
            // Any range spanning more than one slot stops the regrouping, and the sorted input is
            // returned as it is.
            if (beginValue != endValue) {
                return rangeCode;
            }
            gradeIndexList.add(beginValue);
        }
        return GradeRankHelper.makeGradeRankValue(gradeIndexList, carryBit);
    }

    /**
     * 4. 结构化存储的二进制数转展示值
     *
     * @param gradeRankValue   二进制数
     * @param carryBit             进制（职级个数）
     * @param gradeIndexNameMap    薪档排序后的map 下标-->薪档名称
     * @param rankIndexNameMap     职级排序后的map 下标-->职级名称
     * @return 展示值
     */
    public static String convertRangeValueToShow(GradeRankValue gradeRankValue, int carryBit,
                                                 Map<Integer, String> gradeIndexNameMap, Map<Integer, String> rankIndexNameMap,
                                                 Boolean isUseRank) {
        // 进制为0时按1处理
        if (carryBit == 0) {
            carryBit = 1;
        }
        // 最后显示的薪档职级区间
        String gradeRankStr = "";
        // Splits the begin and end slots into grade and rank positions using the carry, with 0
        // treated as 1. Each end's text is the grade name followed directly by the rank name, and
        // rank names appear only when isUseRank is true. Example with carry 3, grade names A, B
        // and rank names 1, 2, 3: range [1, 4] gives "A2~B2", or "A~B" without ranks.
        int beginValue = gradeRankValue.getBeginValue();
        int endValue = gradeRankValue.getEndValue();
        int gradeBeginIndex = beginValue / carryBit;
        int rankBeginIndex = beginValue % carryBit;
        int gradeEndIndex = endValue / carryBit;
        int rankEndIndex = endValue % carryBit;
        StringBuilder begin = new StringBuilder();
        StringBuilder end = new StringBuilder();
        String beginGradeName = gradeIndexNameMap.get(gradeBeginIndex + 1);
        if (SWCStringUtils.isNotEmpty(beginGradeName)) {
            begin.append(beginGradeName);
        }
        String endGradeName = gradeIndexNameMap.get(gradeEndIndex + 1);
        if (SWCStringUtils.isNotEmpty(endGradeName)) {
            end.append(endGradeName);
        }
        String beginRankName = rankIndexNameMap.get(rankBeginIndex + 1);
        // Rank names are appended only when ranks are in use, so labels hold only the grade
        // otherwise.
        if (SWCStringUtils.isNotEmpty(beginRankName) && isUseRank) {
            begin.append(beginRankName);
        }
        String endRankName = rankIndexNameMap.get(rankEndIndex + 1);
        if (SWCStringUtils.isNotEmpty(endRankName) && isUseRank) {
            end.append(endRankName);
        }
        String beginStr = begin.toString();
        String endStr = end.toString();
        // When both ends render the same, for example "A" for one grade with no ranks shown, no
        // tilde is added.
        if (StringUtils.equals(beginStr, endStr)) {
            gradeRankStr = beginStr;
        } else {
            gradeRankStr = String.format("%s~%s", beginStr, endStr);
        }
        return gradeRankStr;
    }

    /**
     * Checks contrast rows from top to bottom and returns the stored range string of every row
     * whose properties all match the person's values. For each row property, the person's value
     * under the same property id must share at least one element with the row's allowed values.
     * Checking a row stops at its first mismatch. A row with no properties always matches. An
     * empty result is logged as an error.
     */
    public static List<String> originalMatchContrastRowForBinaryString(List<ContrastRowDataEntity> stdContrastRows,
                                                                       Map<Long, List<Object>> personPropValue,
                                                                       List<ContrastPropConfigEntity> contrastConfigList) {
        List<String> gradeRankRangeDBVals = Lists.newArrayListWithExpectedSize(10);
        if (personPropValue == null || personPropValue.isEmpty() || CollectionUtils.isEmpty(stdContrastRows)) {
            return gradeRankRangeDBVals;
        }
        getStdContrastPropMap(contrastConfigList);
        // 从上到下开始匹配
        for (int rowIndex = 0; rowIndex < stdContrastRows.size(); rowIndex++) {
            ContrastRowDataEntity rowDataEntity = stdContrastRows.get(rowIndex);
            Map<Long, List<Object>> contrastDatas = rowDataEntity.getStdPropValueMap();
            // sum counts the row's consecutive matching properties up to the first mismatch.
            int sum = 0;
            for (Map.Entry<Long, List<Object>> listEntry : contrastDatas.entrySet()) {
                List<Object> value = listEntry.getValue();
                Long propId = listEntry.getKey();
                // Person values are looked up by the row's property id. A property the person
                // lacks gives a null value and fails the row.
                Object queryResult = personPropValue.get(propId);
                if (isPropValueMatch(value, queryResult)) {
                    sum++;
                    continue;
                }
                break;
            }
            // sum reaches the number of properties only when every property matched, because the
            // loop breaks at the first mismatch.
            if (sum >= contrastDatas.size()) {
                gradeRankRangeDBVals.add(rowDataEntity.getGradeRankRangeDBVal());
            }
        }

        if (gradeRankRangeDBVals.isEmpty()) {
            logger.error("匹配薪等薪档区间失败，人员属性值不匹配");
        }

        return gradeRankRangeDBVals;
    }

    /**
     * 返回对比要素全部匹配的对比数据行下标
     *
     * @param contrastRowEntities 对比数据
     * @param needMatchPropValue  需要进行匹配的对比要素
     * @return 匹配到的行
     */
    public static List<Integer> matchContrastRowIndex(List<ContrastRowDataEntity> contrastRowEntities,
                                                      Map<Long, List<Long>> needMatchPropValue) {
        // Uses the same matching rule as originalMatchContrastRowForBinaryString, but returns each
        // matching row's own row index instead of its range string, in list order. Returns an
        // empty list when either input is empty.
        List<Integer> matchedRows = Lists.newArrayListWithExpectedSize(10);
        if (needMatchPropValue == null || needMatchPropValue.isEmpty() || CollectionUtils.isEmpty(contrastRowEntities)) {
            return matchedRows;
        }
        for (ContrastRowDataEntity rowDataEntity : contrastRowEntities) {
            Integer row = rowDataEntity.getRowIndex();
            Map<Long, List<Object>> contrastDatas = rowDataEntity.getStdPropValueMap();
            int sum = 0;
            for (Map.Entry<Long, List<Object>> listEntry : contrastDatas.entrySet()) {
                List<Object> value = listEntry.getValue();
                Object queryResult = needMatchPropValue.get(listEntry.getKey());
                if (isPropValueMatch(value, queryResult)) {
                    sum++;
                    continue;
                }
                break;
            }
            if (sum >= contrastDatas.size()) {
                matchedRows.add(row);
            }
        }
        return matchedRows;
    }

    /**
     * Returns the salary item ids attached to each table, filtered by item type. For standard or
     * supplementary items, the query joins the standard item table and binds the type code first,
     * followed by the table ids. For any other itemType only the table ids are bound. Rows without
     * a joined standard item fail the type condition and are dropped, even though the join is a
     * left join. Tables without rows are absent from the result.
     */
    public static Map<Long, List<Long>> getSalaryItemIds(Set<Long> stdTableIds, String itemType) {
        if (CollectionUtils.isEmpty(stdTableIds)) {
            return Collections.emptyMap();
        }
        String stdItemEntSql = "select fid,fsalaryitemid from t_hcdm_salarystditem where fid in "
                + HCDMDbHelper.getFidHolder(stdTableIds.size());
        // Slot 0 is reserved for the type code, so table ids start at index 1; the all-items case
        // replaces the array entirely.
        Object[] params = new Object[stdTableIds.size() + 1];
        int index = 1;
        for (Long stdTableId : stdTableIds) {
            params[index++] = stdTableId;
        }
        // The standard and supplementary filters share the query text and differ only in the bound
        // type code.
        if (ITEM_TYPE_STD.equals(itemType)) {
            stdItemEntSql = "select a.fid,a.fsalaryitemid from t_hcdm_salarystditem a " +
                    "left join t_hsbs_standarditem b on a.fsalaryitemid = b.fid " +
                    "where b.ftype = ? and a.fid in " + HCDMDbHelper.getFidHolder(stdTableIds.size());
            params[0] = SalaryItemLabelEnum.STANDARD.getCode();
        } else if (ITEM_TYPE_SP.equals(itemType)) {
            stdItemEntSql = "select a.fid,a.fsalaryitemid from t_hcdm_salarystditem a " +
                    "left join t_hsbs_standarditem b on a.fsalaryitemid = b.fid " +
                    "where b.ftype = ? and a.fid in " + HCDMDbHelper.getFidHolder(stdTableIds.size());
            params[0] = SalaryItemLabelEnum.SPECIAL.getCode();
        } else {
            params = stdTableIds.toArray();
        }
        HashMap<Long, List<Long>> result = new HashMap<>(16);
        // Try-with-resources closes the data set once all rows are read.
        try (DataSet stdItemEntDataSet = HCDMDbHelper.queryDataSet(stdItemEntSql, params)) {
            while (stdItemEntDataSet.hasNext()) {
                Row next = stdItemEntDataSet.next();
                Long stdVid = next.getLong("fid");
                List<Long> itemIds = result.computeIfAbsent(stdVid, val -> new ArrayList<>());
                Long salaryItemId = next.getLong("fsalaryitemid");
                itemIds.add(salaryItemId);
            }
        }
        return result;
    }

    /**
     * 查询薪酬标准表的薪档信息
     */
    public static List<SalaryGradeEntity> queryGradeEntity(Long stdVid) {
        // Returns null, not an empty list, when the table has no grade rows, because absent tables
        // get no map entry.
        return queryGradeEntities(Sets.newHashSet(stdVid)).get(stdVid);
    }

    /**
     * 查询薪酬标准表的薪档信息
     */
    public static Map<Long, List<SalaryGradeEntity>> queryGradeEntities(Set<Long> stdVids) {
        // Loads grades for many tables in one query, ordered by table and grade index, so each
        // list is in grade order. Each entity carries the entry id as its id, plus the grade
        // master id, index, name and number. Tables without rows are absent from the map.
        if (CollectionUtils.isEmpty(stdVids)) {
            return Collections.emptyMap();
        }
        // 查询数据，按照薪酬标准表、薪档序号升序排序
        String gradeEntSql = "select FEntryID,A.fid,fgradeid,fgradeindex,B.fname as fgradename," +
                " B.fnumber as fgradenumber " +
                " from t_hcdm_stdgradeentry A " +
                " left join t_hsbs_salarygrade B on A.fgradeid = B.fid " +
                " where A.fid in " + HCDMDbHelper.getFidHolder(stdVids.size()) +
                " order by A.fid asc,A.fgradeindex asc";
        // 薪酬标准表id->薪档列表
        HashMap<Long, List<SalaryGradeEntity>> map = Maps.newHashMap();
        // Table ids are bound in set order, one for each placeholder from getFidHolder.
        try (DataSet gradeEntDataSet = HCDMDbHelper.queryDataSet(gradeEntSql, stdVids.toArray())) {
            while (gradeEntDataSet.hasNext()) {
                Row next = gradeEntDataSet.next();
                Long stdVid = next.getLong("fid");
                Long id = next.getLong("fentryid");
                SalaryGradeEntity gradeEntity = new SalaryGradeEntity(stdVid, next.getLong("fgradeid"),
                        next.getInteger("fgradeindex"), next.getString("fgradename"));
                gradeEntity.setId(id);
                gradeEntity.setGradeNumber(next.getString("fgradenumber"));
                List<SalaryGradeEntity> list = map.computeIfAbsent(stdVid, value -> Lists.newArrayList());
                list.add(gradeEntity);
            }
        }
        return map;
    }

    /**
     * 查询薪酬标准表职级信息
     */
    public static List<SalaryRankEntity> queryRankEntity(Long stdVid, boolean onlyStandard) {
        // Returns null when the table has no rank rows. With onlyStandard set, a table whose ranks
        // are all non-standard gives an empty list instead.
        return queryRankEntities(Sets.newHashSet(stdVid), onlyStandard).get(stdVid);
    }

    /**
     * 查询薪酬标准表的职级信息
     */
    public static Map<Long, List<SalaryRankEntity>> queryRankEntities(Set<Long> stdVids, boolean onlyStandard) {
        // 查询数据，按照薪酬标准表、职级序号升序排序
        if (CollectionUtils.isEmpty(stdVids)) {
            return Collections.emptyMap();
        }
        // Loads ranks for many tables, ordered by table and rank index. The list for a table is
        // created on every row read, so with onlyStandard a table with only non-standard ranks
        // still appears with an empty list. In that mode only ranks labelled STANDARD are added.
        String rankEntSql = "select FEntryID,A.fid,frankid,frankindex,B.FNAME as frankname," +
                "B.fnumber as franknumber, B.FTYPE as ftype " +
                "from t_hcdm_stdrankentry A " +
                " left join t_hsbs_salaryrank B on A.frankid = B.fid " +
                " where A.fid in " + HCDMDbHelper.getFidHolder(stdVids.size()) +
                " order by A.fid asc,A.frankindex asc";
        // 薪酬标准表id->职级列表
        HashMap<Long, List<SalaryRankEntity>> map = Maps.newHashMap();
        try (DataSet rankEntDataSet = HCDMDbHelper.queryDataSet(rankEntSql, stdVids.toArray())) {
            while (rankEntDataSet.hasNext()) {
                Row next = rankEntDataSet.next();
                Long stdVid = next.getLong("fid");
                SalaryRankEntity rankEntity = new SalaryRankEntity(stdVid, next.getLong("frankid"),
                        next.getInteger("frankindex"), next.getString("frankname"),
                        EntityConverter.getRankLabelEnum(next.getString("ftype")));
                rankEntity.setId(next.getLong("FEntryID"));
                rankEntity.setRankNumber(next.getString("franknumber"));
                List<SalaryRankEntity> list = map.computeIfAbsent(stdVid, value -> Lists.newArrayList());
                // In standard-only mode, non-standard ranks are skipped after the table's list has
                // been created.
                if (onlyStandard) {
                    if (rankEntity.getRankLabel() == SalaryRankLabelEnum.STANDARD) {
                        list.add(rankEntity);
                    }
                } else {
                    list.add(rankEntity);
                }
            }
        }
        return map;
    }

    /**
     * 查询薪酬标准表的薪酬项目及标准职级信息
     */
    private static Map<Long, Map<String, Object>> queryItemEntities(Set<Long> stdTableIds, Set<Long> itemIds) {
        // Loads item settings and standard ranks for many tables in one joined query. Ranks, items
        // and appointed ranks are joined side by side, so each item appears once per rank row and
        // each rank once per item row; computeIfAbsent deduplicates both by id. Each table maps to
        // two maps, stored under TEMP_PARAM_ITEM_ENTITY_KEY and TEMP_PARAM_RANK_ENTITY_KEY. The
        // item filter applies to all tables, so an item id from one request is also fetched for
        // other tables that have it.
        if (stdTableIds == null || stdTableIds.isEmpty() || itemIds == null || itemIds.isEmpty()) {
            return Collections.emptyMap();
        }
        String querySql = "select A.FID AS FID,B.FRANKID AS FRANKID,B.FRANKINDEX,C.FSALARYITEMID,C.FITEMINDEX," +
                "C.FUSERANKRANGE,C.FITEMISUSESPECIALRANK,C.FITEMISUSESALARYCOUNT, D.FBASEDATAID as FSDRANKID, " +
                "F.FTYPE as FRANKTYPE " +
                " from T_HCDM_SALARYSTD A " +
                " left join t_hcdm_stdrankentry B on A.FID = B.FID " +
                " left join t_hcdm_salarystditem C on A.FID = C.FID " +
                " left join t_hcdm_stditemrank D on C.FEntryID = D.FEntryID " +
                " left join t_hsbs_salaryrank F on B.FRANKID = F.FID " +
                " where A.fid in " + HCDMDbHelper.getFidHolder(stdTableIds.size()) +
                " AND C.fsalaryitemid in " + HCDMDbHelper.getFidHolder(itemIds.size());
        // map.key(stdTableId) map含两个键key，itemId ->itemEntity，rankId ->rankEntity
        Map<Long, Map<String, Object>> resultMap = new HashMap<>(16);
        // Parameters follow placeholder order: all table ids first, then all item ids.
        Object[] params = new Object[stdTableIds.size() + itemIds.size()];
        int index = 0;
        for (Long stdTableId : stdTableIds) {
            params[index++] = stdTableId;
        }
        for (Long itemId : itemIds) {
            params[index++] = itemId;
        }
        try (DataSet resDataSet = HCDMDbHelper.queryDataSet(querySql, params)) {
            while (resDataSet.hasNext()) {
                Row next = resDataSet.next();
                Long rStdTableId = next.getLong("FID");
                Long rItemId = next.getLong("FSALARYITEMID");
                Long rRankId = next.getLong("FRANKID");
                Map<String, Object> stdTableIdMap = resultMap.computeIfAbsent(rStdTableId, value -> new HashMap<>());
                // The casts hold because the values stored under the two keys are always the maps
                // created right here.
                Map<Long, SalaryStdItemEntity> itemEntityMap = (Map<Long, SalaryStdItemEntity>) stdTableIdMap.computeIfAbsent(TEMP_PARAM_ITEM_ENTITY_KEY, value -> new HashMap<>());
                Map<Long, SalaryRankEntity> rankEntityMap = (Map<Long, SalaryRankEntity>) stdTableIdMap.computeIfAbsent(TEMP_PARAM_RANK_ENTITY_KEY, value -> new HashMap<>());
                SalaryStdItemEntity itemEntity = itemEntityMap.computeIfAbsent(rItemId, value -> new SalaryStdItemEntity());
                itemEntity.setSalaryItemId(rItemId);
                itemEntity.setItemIndex(next.getInteger("FITEMINDEX"));
                String useRankRange = next.getString("FUSERANKRANGE");
                StdItemUseRankRangeEnum itemUseRankRangeEnum = EntityConverter.getItemUseRankRangeEnum(useRankRange);
                itemEntity.setItemUseRankRange(itemUseRankRangeEnum);
                Long sdRankId = next.getLong("FSDRANKID");
                List<Long> itemUseStandardRankIds = itemEntity.getItemUseStandardRankIds();
                if (itemUseStandardRankIds == null) {
                    itemUseStandardRankIds = new ArrayList<>(10);
                    itemEntity.setItemUseStandardRankIds(itemUseStandardRankIds);
                }
                // Appointed rank ids accumulate across joined rows without duplicates, and an item
                // with no appointed ranks keeps an empty list.
                if (sdRankId != null && !itemUseStandardRankIds.contains(sdRankId)) {
                    itemUseStandardRankIds.add(sdRankId);
                }
                SalaryRankLabelEnum rankType = EntityConverter.getRankLabelEnum(next.getString("FRANKTYPE"));
                // Only standard ranks are recorded, so the rank map is the set of ranks an ALL
                // item may use.
                if (rankType == SalaryRankLabelEnum.STANDARD) {
                    SalaryRankEntity rankEntity = rankEntityMap.computeIfAbsent(rRankId, value -> new SalaryRankEntity());
                    rankEntity.setRankId(rRankId);
                    rankEntity.setRankIndex(next.getInteger("FRANKINDEX"));
                    rankEntity.setRankLabel(rankType);
                }
            }
        }
        return resultMap;
    }

    /**
     * 查询薪酬标准表指定薪酬项目及标准职级信息
     */
    private static Map<String, Object> queryItemEntities(Long stdTableId, Long itemId) {
        // Single-table form of the joined query. Unlike the batch form, the returned map always
        // holds both keys once the query runs, even with no rows. It is empty only for a null or 0
        // table or item id.
        if (stdTableId == null || stdTableId == 0L || itemId == null || itemId == 0L) {
            return Collections.emptyMap();
        }
        String querySql = "select A.FID AS FID,B.FRANKID AS FRANKID,B.FRANKINDEX,C.FSALARYITEMID,C.FITEMINDEX," +
                "C.FUSERANKRANGE,C.FITEMISUSESPECIALRANK,C.FITEMISUSESALARYCOUNT, D.FBASEDATAID as FSDRANKID, " +
                "F.FTYPE as FRANKTYPE " +
                " from T_HCDM_SALARYSTD A " +
                " left join t_hcdm_stdrankentry B on A.FID = B.FID " +
                " left join t_hcdm_salarystditem C on A.FID = C.FID " +
                " left join t_hcdm_stditemrank D on C.FEntryID = D.FEntryID " +
                " left join t_hsbs_salaryrank F on B.FRANKID = F.FID " +
                " where A.fid = ? AND C.fsalaryitemid = ? ";
        Map<String, Object> resultMap = new HashMap<>(16);
        try (DataSet resDataSet = HCDMDbHelper.queryDataSet(querySql, new Object[]{stdTableId, itemId})) {
            Map<Long, SalaryStdItemEntity> itemEntityMap = new HashMap<>(16);
            Map<Long, SalaryRankEntity> rankEntityMap = new HashMap<>(16);
            while (resDataSet.hasNext()) {
                Row next = resDataSet.next();
                Long rItemId = next.getLong("FSALARYITEMID");
                Long rRankId = next.getLong("FRANKID");
                SalaryStdItemEntity itemEntity = itemEntityMap.computeIfAbsent(rItemId, value -> new SalaryStdItemEntity());
                itemEntity.setSalaryItemId(rItemId);
                itemEntity.setItemIndex(next.getInteger("FITEMINDEX"));
                String useRankRange = next.getString("FUSERANKRANGE");
                StdItemUseRankRangeEnum itemUseRankRangeEnum = EntityConverter.getItemUseRankRangeEnum(useRankRange);
                itemEntity.setItemUseRankRange(itemUseRankRangeEnum);
                Long sdRankId = next.getLong("FSDRANKID");
                List<Long> itemUseStandardRankIds = itemEntity.getItemUseStandardRankIds();
                if (itemUseStandardRankIds == null) {
                    itemUseStandardRankIds = new ArrayList<>(10);
                    itemEntity.setItemUseStandardRankIds(itemUseStandardRankIds);
                }
                if (sdRankId != null && !itemUseStandardRankIds.contains(sdRankId)) {
                    itemUseStandardRankIds.add(sdRankId);
                }
                SalaryRankLabelEnum rankType = EntityConverter.getRankLabelEnum(next.getString("FRANKTYPE"));
                if (rankType == SalaryRankLabelEnum.STANDARD) {
                    SalaryRankEntity rankEntity = rankEntityMap.computeIfAbsent(rRankId, value -> new SalaryRankEntity());
                    rankEntity.setRankId(rRankId);
                    rankEntity.setRankIndex(next.getInteger("FRANKINDEX"));
                    rankEntity.setRankLabel(rankType);
                }
            }
            resultMap.put(TEMP_PARAM_ITEM_ENTITY_KEY, itemEntityMap);
            resultMap.put(TEMP_PARAM_RANK_ENTITY_KEY, rankEntityMap);
        }
        return resultMap;
    }

    /**
     * 获取薪酬项目是否使用职级信息
     */
    public static List<StdItemIsUseRankResult> getItemIsUseRank(List<StdItemIsUseRankParam> params) {
        // Tells whether each requested item uses ranks. Only requests with both ids set feed the
        // single query, and each request then gets a result in order. Errors: missing table id
        // (001), missing item id (002), a table without matching rows (003), and an item without a
        // decided flag (004).
        if (CollectionUtils.isEmpty(params)) {
            return Collections.emptyList();
        }
        // Requests missing either id are left out of the query and rejected individually below.
        Set<Long> stdTableIds = params.stream().filter(param ->
                        param.getStdTableId() != null && param.getStdTableId() != 0L && param.getStdItemId() != null && param.getStdItemId() != 0L)
                .map(StdItemIsUseRankParam::getStdTableId).collect(Collectors.toSet());
        Set<Long> itemIds = params.stream().filter(param ->
                        param.getStdTableId() != null && param.getStdTableId() != 0L && param.getStdItemId() != null && param.getStdItemId() != 0L)
                .map(StdItemIsUseRankParam::getStdItemId).collect(Collectors.toSet());
        // 查询薪酬项目是否使用职级
        Map<Long, Map<Long, Boolean>> stdItemUseRankMap = queryItemIsUseRank(stdTableIds, itemIds);
        List<StdItemIsUseRankResult> resultList = Lists.newArrayListWithExpectedSize(params.size());
        for (StdItemIsUseRankParam param : params) {
            StdItemIsUseRankResult result = new StdItemIsUseRankResult();
            resultList.add(result);
            Long stdTableId = param.getStdTableId();
            Long stdItemId = param.getStdItemId();
            // 值非空判断
            if (stdTableId == null || stdTableId == 0L) {
                result.setSuccess(false);
                result.setMsgLevel(HCDMMsgLevelEnum.ERROR);
                result.setCode(StdTableMsgEnum.STD_ITEM_IS_USE_RANK_001.getCode());
                result.setMessage(StdTableMsgEnum.STD_ITEM_IS_USE_RANK_001.getMsg());
                continue;
            }
            if (stdItemId == null || stdItemId == 0L) {
                result.setSuccess(false);
                result.setMsgLevel(HCDMMsgLevelEnum.ERROR);
                result.setCode(StdTableMsgEnum.STD_ITEM_IS_USE_RANK_002.getCode());
                result.setMessage(StdTableMsgEnum.STD_ITEM_IS_USE_RANK_002.getMsg());
                continue;
            }
            // 存在性判断
            Map<Long, Boolean> itemUseRankMap = stdItemUseRankMap.get(stdTableId);
            if (itemUseRankMap == null) {
                result.setSuccess(false);
                result.setMsgLevel(HCDMMsgLevelEnum.ERROR);
                result.setCode(StdTableMsgEnum.STD_ITEM_IS_USE_RANK_003.getCode());
                result.setMessage(MessageFormat.format(StdTableMsgEnum.STD_ITEM_IS_USE_RANK_003.getMsg(), stdTableId));
                continue;
            }
            Boolean isUseRank = itemUseRankMap.get(stdItemId);
            if (isUseRank == null) {
                result.setSuccess(false);
                result.setMsgLevel(HCDMMsgLevelEnum.ERROR);
                result.setCode(StdTableMsgEnum.STD_ITEM_IS_USE_RANK_004.getCode());
                result.setMessage(MessageFormat.format(StdTableMsgEnum.STD_ITEM_IS_USE_RANK_004.getMsg(), stdTableId, stdItemId));
                continue;
            }
            result.setUseRank(isUseRank);
        }
        return resultList;
    }

    /**
     * Derives a flag per table and item from the use-rank setting: ALL gives true, NO gives false,
     * and APPOINT gives true only when some row carries an appointed rank. An APPOINT item with no
     * appointed rank, or an item with an unknown setting, gets no entry, and getItemIsUseRank
     * reports that as error 004. Parameters follow placeholder order: table ids, then item ids.
     */
    private static Map<Long, Map<Long, Boolean>> queryItemIsUseRank(Set<Long> stdTableIds, Set<Long> itemIds) {
        if (CollectionUtils.isEmpty(stdTableIds) || CollectionUtils.isEmpty(itemIds)) {
            return Collections.emptyMap();
        }
        String querySql = "select A.FID AS FID,B.FSALARYITEMID,B.FUSERANKRANGE,C.FBASEDATAID as FSDRANKID " +
                "from T_HCDM_SALARYSTD A " +
                " left join t_hcdm_salarystditem B on A.FID = B.FID " +
                " left join t_hcdm_stditemrank C on B.FEntryID = C.FEntryID " +
                " where A.fid in " + HCDMDbHelper.getFidHolder(stdTableIds.size()) +
                " AND B.fsalaryitemid in " + HCDMDbHelper.getFidHolder(itemIds.size());
        // map.key(stdTableId) ->itemId ->boolean
        Map<Long, Map<Long, Boolean>> resultMap = new HashMap<>(16);
        List<Long> paramList = new ArrayList<>(stdTableIds);
        paramList.addAll(itemIds);
        try (DataSet resDataSet = HCDMDbHelper.queryDataSet(querySql, paramList.toArray())) {
            while (resDataSet.hasNext()) {
                Row next = resDataSet.next();
                Long stdId = next.getLong("FID");
                Long rItemId = next.getLong("FSALARYITEMID");
                Map<Long, Boolean> itemUseRankMap = resultMap.computeIfAbsent(stdId, val -> new HashMap<>(16));
                String useRankRange = next.getString("FUSERANKRANGE");
                StdItemUseRankRangeEnum itemUseRankRangeEnum = EntityConverter.getItemUseRankRangeEnum(useRankRange);
                // Each joined row of an APPOINT item that carries a rank sets true, and rows
                // without a rank add nothing, so one appointed rank is enough.
                if (itemUseRankRangeEnum == StdItemUseRankRangeEnum.APPOINT) {
                    Long sdRankId = next.getLong("FSDRANKID");
                    if (sdRankId != null) {
                        itemUseRankMap.put(rItemId, true);
                    }
                } else if (itemUseRankRangeEnum == StdItemUseRankRangeEnum.ALL) {
                    itemUseRankMap.put(rItemId, true);
                } else if (itemUseRankRangeEnum == StdItemUseRankRangeEnum.NO) {
                    itemUseRankMap.put(rItemId, false);
                }
            }
        }
        return resultMap;
    }

    /**
     * 查询薪酬标准表所使用的薪档ID
     */
    public static Map<Long, List<Long>> getStdItemUseGradeIds(List<Long> stdTableIds) {
        // Returns each table's grade master ids in grade order. When the query finds nothing at
        // all, every requested table gets an empty list; otherwise only the tables the query
        // returned are present.
        if (CollectionUtils.isEmpty(stdTableIds)) {
            return Collections.emptyMap();
        }
        Map<Long, List<Long>> stdTableIdAndGradeIdsMap = new HashMap<>(10);
        Map<Long, List<SalaryGradeEntity>> salaryGradeEntityMap = queryGradeEntities(new HashSet<>(stdTableIds));
        // A null or empty query result still yields an entry for each requested table, each with
        // an empty grade list.
        if (salaryGradeEntityMap == null || salaryGradeEntityMap.isEmpty()) {
            for (Long stdTableId : stdTableIds) {
                stdTableIdAndGradeIdsMap.computeIfAbsent(stdTableId, val -> new ArrayList<>(10));
            }
            return stdTableIdAndGradeIdsMap;
        }
        for (Map.Entry<Long, List<SalaryGradeEntity>> entry : salaryGradeEntityMap.entrySet()) {
            List<Long> gradeIds = stdTableIdAndGradeIdsMap.computeIfAbsent(entry.getKey(), val -> new ArrayList<>(10));
            List<SalaryGradeEntity> gradeEntityList = entry.getValue();
            if (gradeEntityList == null || gradeEntityList.isEmpty()) {
                continue;
            }
            gradeIds.addAll(gradeEntityList.stream().map(SalaryGradeEntity::getGradeId).collect(Collectors.toCollection(() -> new ArrayList<>(10))));
        }
        return stdTableIdAndGradeIdsMap;
    }

    /**
     * 查询薪酬标准表所使用的薪档ID
     */
    public static List<Long> getStdItemUseGradeIds(Long stdTableId) {
        // Returns the grade master ids for one table in grade order, or an empty list when the
        // table has no grades.
        List<Long> gradeIds = new ArrayList<>(10);
        List<SalaryGradeEntity> salaryGradeEntities = queryGradeEntity(stdTableId);
        if (salaryGradeEntities == null || salaryGradeEntities.isEmpty()) {
            return gradeIds;
        }
        return salaryGradeEntities.stream().map(SalaryGradeEntity::getGradeId).collect(Collectors.toCollection(() -> new ArrayList<>(10)));
    }

    /**
     * 获取薪酬项目所适用的职级信息，需要兼容“是否使用职级”功能
     */
    public static List<StdItemUseRankResult> getStdItemUseRankIds(List<StdItemUseRankParam> params) {
        // Returns the standard ranks each requested item may use. Table ids and item ids are
        // collected separately for one joined query, and each request then gets a result in order.
        // Missing ids give errors 001 and 002, a table absent from the query gives 003, and
        // getRankIdsFromParam handles the item itself.
        if (CollectionUtils.isEmpty(params)) {
            return Collections.emptyList();
        }
        List<StdItemUseRankResult> resultList = new ArrayList<>(params.size());
        Set<Long> stdTableIds = new HashSet<>(16);
        Set<Long> itemIds = new HashSet<>(16);
        for (StdItemUseRankParam param : params) {
            if (param.getStdTableId() != null && param.getStdTableId() != 0L) {
                stdTableIds.add(param.getStdTableId());
            }
            if (param.getStdItemId() != null && param.getStdItemId() != 0L) {
                itemIds.add(param.getStdItemId());
            }
        }
        // 查询薪酬项目实体和职级实体
        Map<Long, Map<String, Object>> stdTableIdMap = queryItemEntities(stdTableIds, itemIds);
        for (StdItemUseRankParam param : params) {
            StdItemUseRankResult result = new StdItemUseRankResult();
            resultList.add(result);
            // 值非空判断
            if (param.getStdTableId() == null || param.getStdTableId() == 0L) {
                result.setSuccess(false);
                result.setMsgLevel(HCDMMsgLevelEnum.ERROR);
                result.setCode(StdTableMsgEnum.STD_ITEM_USE_RANK_001.getCode());
                result.setMessage(StdTableMsgEnum.STD_ITEM_USE_RANK_001.getMsg());
                continue;
            }
            if (param.getStdItemId() == null || param.getStdItemId() == 0L) {
                result.setSuccess(false);
                result.setMsgLevel(HCDMMsgLevelEnum.ERROR);
                result.setCode(StdTableMsgEnum.STD_ITEM_USE_RANK_002.getCode());
                result.setMessage(StdTableMsgEnum.STD_ITEM_USE_RANK_002.getMsg());
                continue;
            }
            // 存在性判断
            Map<String, Object> itemInfoMap = stdTableIdMap.get(param.getStdTableId());
            if (itemInfoMap == null) {
                result.setSuccess(false);
                result.setMsgLevel(HCDMMsgLevelEnum.ERROR);
                result.setCode(StdTableMsgEnum.STD_ITEM_USE_RANK_003.getCode());
                result.setMessage(MessageFormat.format(StdTableMsgEnum.STD_ITEM_USE_RANK_003.getMsg(), param.getStdTableId()));
                continue;
            }
            // getRankIdsFromParam writes item-level errors into result. The returned list is still
            // stored, and it is empty in those cases.
            List<Long> rankIdsFromParam = getRankIdsFromParam(
                    param.getStdTableId(), param.getStdItemId(), itemInfoMap, result);
            result.setRankIds(rankIdsFromParam);
        }
        return resultList;
    }

    /**
     * 获取薪酬项目所适用的职级信息，需要兼容“是否使用职级”功能
     */
    public static List<Long> getStdItemUseRankIds(Long stdTableId, Long itemId) {
        // 查询薪酬项目实体和职级实体
        Map<String, Object> itemInfoMap = queryItemEntities(stdTableId, itemId);
        // Single-request form. An empty map means a null or 0 id, and the unused result object
        // receives any error, so the caller sees only an empty list.
        if (itemInfoMap.isEmpty()) {
            return new ArrayList<>(10);
        }
        return getRankIdsFromParam(stdTableId, itemId, itemInfoMap, new StdItemUseRankResult());
    }

    /**
     * Resolves an item's usable ranks from the maps built by queryItemEntities. NO gives an empty
     * list, and ALL gives every standard rank of the table. APPOINT gives the appointed ids that
     * are also standard ranks. A missing map or item writes error 003 or 004 into result and
     * returns an empty list.
     */
    private static List<Long> getRankIdsFromParam(Long stdTableId, Long itemId,
                                                  Map<String, Object> itemInfoMap, StdItemUseRankResult result) {
        Map<Long, SalaryStdItemEntity> itemEntityMap = (Map<Long, SalaryStdItemEntity>) itemInfoMap.get(TEMP_PARAM_ITEM_ENTITY_KEY);
        Map<Long, SalaryRankEntity> rankEntityMap = (Map<Long, SalaryRankEntity>) itemInfoMap.get(TEMP_PARAM_RANK_ENTITY_KEY);
        // 存在性判断
        if (itemEntityMap == null || rankEntityMap == null) {
            result.setSuccess(false);
            result.setMsgLevel(HCDMMsgLevelEnum.ERROR);
            result.setCode(StdTableMsgEnum.STD_ITEM_USE_RANK_003.getCode());
            result.setMessage(MessageFormat.format(StdTableMsgEnum.STD_ITEM_USE_RANK_003.getMsg(), stdTableId));
            return new ArrayList<>(10);
        }
        SalaryStdItemEntity itemEntity = itemEntityMap.get(itemId);
        if (itemEntity == null) {
            result.setSuccess(false);
            result.setMsgLevel(HCDMMsgLevelEnum.ERROR);
            result.setCode(StdTableMsgEnum.STD_ITEM_USE_RANK_004.getCode());
            result.setMessage(MessageFormat.format(StdTableMsgEnum.STD_ITEM_USE_RANK_004.getMsg(), stdTableId, itemId));
            return new ArrayList<>(10);
        }
        StdItemUseRankRangeEnum itemUseRankRange = itemEntity.getItemUseRankRange();
        // NO is checked before ALL and APPOINT, so an item that uses no ranks never returns the
        // table's ranks.
        if (StdItemUseRankRangeEnum.NO == itemUseRankRange) {
            return new ArrayList<>(10);
        }
        // ALL returns a new list of the table's standard rank ids, in the rank map's iteration
        // order.
        if (StdItemUseRankRangeEnum.ALL == itemUseRankRange) {
            return new ArrayList<>(rankEntityMap.keySet());
        }
        // 返回指定的职级
        List<Long> itemUseStandardRankIds = itemEntity.getItemUseStandardRankIds();
        if (StdItemUseRankRangeEnum.APPOINT == itemUseRankRange) {
            if (itemUseStandardRankIds == null) {
                return new ArrayList<>(10);
            }
            // The appointed list is filtered in place, so the item entity held in itemInfoMap is
            // changed as well as returned.
            itemUseStandardRankIds.removeIf(next -> !rankEntityMap.containsKey(next));
        }
        return itemUseStandardRankIds;
    }

    /**
     * Writes narrowed answers back into the intermediate results: answer i goes to the position
     * stored at index i of needAccurateMatchIndexList. For example, indexes [1, 4] send answer 0
     * to entry 1 and answer 1 to entry 4. Those entries get grade, rank, success flag, level, code
     * and message replaced; other entries keep their range-only results. The two lists must have
     * the same length and order.
     */
    private static List<StdTableGradeRankRangeMatchResult> assembleStdCfgMatchResult(List<AccurateMatchResult> stdMatchStrategyResultMap,
                                                                                     List<StdCfgMatchMidResult> midResultMap, List<Integer> needAccurateMatchIndexList) {
        if (stdMatchStrategyResultMap == null || stdMatchStrategyResultMap.isEmpty()
                || midResultMap == null || midResultMap.isEmpty()) {
            return transferMidResultMap(midResultMap);
        }
        // The loop runs over the narrowed answers, so entries not in the index list are left
        // untouched.
        for (int index = 0; index < stdMatchStrategyResultMap.size(); index++) {
            AccurateMatchResult accurateMatchResult = stdMatchStrategyResultMap.get(index);
            Integer needAccurateMatchIndex = needAccurateMatchIndexList.get(index);
            StdCfgMatchMidResult midResult = midResultMap.get(needAccurateMatchIndex);
            midResult.setGradeId(accurateMatchResult.getGradeId());
            midResult.setRankId(accurateMatchResult.getRankId());
            midResult.setSuccess(accurateMatchResult.isSuccess());
            midResult.setMsgLevel(accurateMatchResult.getMsgLevel());
            midResult.setCode(accurateMatchResult.getCode());
            midResult.setMessage(accurateMatchResult.getMessage());
        }
        return transferMidResultMap(midResultMap);
    }

    /**
     * 根据系数获取薪酬标准表各薪档等级对应金额和薪档人数
     */
    public static List<SalaryStdDataEntity> transferByCoefficient(BigDecimal coefficientValue,
                                                                  List<SalaryStdDataEntity> stdDataEntities, int amtPrecision) {
        // Multiplies each cell's amount and headcount by the coefficient, setting the results on
        // cloneBy instances. Amounts are rounded half-up to amtPrecision; headcounts are not
        // rounded. Example: 333.333 times 1.5 with precision 2 gives 500.00. With a null
        // coefficient, values are set back unchanged and not rounded.
        if (CollectionUtils.isEmpty(stdDataEntities)) {
            return Collections.emptyList();
        }
        ArrayList<SalaryStdDataEntity> resultList = Lists.newArrayListWithExpectedSize(stdDataEntities.size());
        for (SalaryStdDataEntity salaryStdDataEntity : stdDataEntities) {
            SalaryStdDataEntity tempMinData = salaryStdDataEntity.cloneBy();
            resultList.add(tempMinData);
            BigDecimal minAmount = tempMinData.getMin();
            BigDecimal salaryCount = tempMinData.getSalaryCount();
            if (coefficientValue != null) {
                // Rounding is applied only to amounts, so headcounts keep full precision after the
                // coefficient.
                if (minAmount != null) {
                    minAmount = minAmount.multiply(coefficientValue).setScale(amtPrecision, RoundingMode.HALF_UP);
                }
                if (salaryCount != null) {
                    salaryCount = salaryCount.multiply(coefficientValue);
                }
            }
            tempMinData.setMin(minAmount);
            tempMinData.setSalaryCount(salaryCount);
        }
        return resultList;
    }

    /**
     * 根据系数和金额单位数值获取薪酬标准表各薪档等级对应金额和薪档人数
     */
    public static List<SalaryStdDataEntity> transferByMonetaryUnitAndCoefficient(BigDecimal coefficientValue,
                                                                                 List<SalaryStdDataEntity> stdDataEntities, int amtPrecision,
                                                                                 String monetaryUnit, Long stdTableCurrencyId, OverStandardParam param) {
        // Converts cells into the request's terms in three steps, setting results on cloneBy
        // instances. First, amount and headcount are multiplied by the coefficient. Second, both
        // are scaled by the table's monetary unit. Third, when the request currency differs from
        // the table currency, both are converted with the exchange rate at scale 4 using
        // HCDMConstants.ROUNDING_MODE. Example: amount 10 with coefficient 1.5 and a unit
        // coefficient of 1000 becomes 15000 before conversion.
        if (CollectionUtils.isEmpty(stdDataEntities)) {
            return Collections.emptyList();
        }
        ArrayList<SalaryStdDataEntity> resultList = Lists.newArrayListWithExpectedSize(stdDataEntities.size());
        ExchangeRateManager rateManager = new ExchangeRateManager();
        ExchangeRateKey exRateKey = new ExchangeRateKey();
        // The key is built once for the whole list from the request currency, the table currency,
        // the rate date as milliseconds and the rate table. checkForCalculateOverStandard has
        // already required the date and the table in this case.
        if (isStdTableCurrencyIdNotEqual(param, stdTableCurrencyId)) {
            exRateKey = new ExchangeRateKey(param.getCurrency(), stdTableCurrencyId,
                    param.getExchangeRateDate().getTime(), param.getExchangeTableId());
        }
        for (SalaryStdDataEntity salaryStdDataEntity : stdDataEntities) {
            SalaryStdDataEntity tempMinData = salaryStdDataEntity.cloneBy();
            resultList.add(tempMinData);
            BigDecimal minAmount = tempMinData.getMin();
            BigDecimal salaryCount = tempMinData.getSalaryCount();
            if (coefficientValue != null) {
                if (minAmount != null) {
                    minAmount = minAmount.multiply(coefficientValue);
                }
                if (salaryCount != null) {
                    salaryCount = salaryCount.multiply(coefficientValue);
                }
            }
            // The unit scaling is applied to headcounts as well as amounts.
            if (SWCStringUtils.isNotEmpty(monetaryUnit)) {
                if (minAmount != null) {
                    minAmount = covertAmountWhitMonetaryUnit(minAmount, monetaryUnit);
                }
                if (salaryCount != null) {
                    salaryCount = covertAmountWhitMonetaryUnit(salaryCount, monetaryUnit);
                }
            }
            // Conversion runs after coefficient and unit scaling, so the exchange rate applies to
            // the fully scaled value.
            if (isStdTableCurrencyIdNotEqual(param, stdTableCurrencyId)) {
                if (minAmount != null) {
                    minAmount = ExchangeRateHelper.exchangeRateAmount(rateManager, exRateKey, minAmount, 4,
                            HCDMConstants.ROUNDING_MODE);
                }
                if (salaryCount != null) {
                    salaryCount = ExchangeRateHelper.exchangeRateAmount(rateManager, exRateKey, salaryCount, 4,
                            HCDMConstants.ROUNDING_MODE);
                }
            }
            tempMinData.setMin(minAmount);
            tempMinData.setSalaryCount(salaryCount);
        }
        return resultList;
    }

    /**
     * 按薪档、职级下标组成的二进制数对薪酬标准数据分组
     */
    public static Map<Integer, SalaryStdDataEntity> groupByBinaryNumber(
            List<SalaryStdDataEntity> oneItemStdDataEntities,
            Map<Long, Integer> gradeIdIndexMap, Map<Long, Integer> rankIdIndexMap) {
        // Maps each cell to its slot number gradeIndex * carryBit + rankIndex, using the given
        // index maps. A cell without a rank fills every rank slot of its grade: with carry 3 and
        // grade index 2 it occupies slots 6, 7 and 8. A cell whose grade is unknown is skipped.
        // When two cells land on the same slot, the later one wins.
        Map<Integer, SalaryStdDataEntity> resultMap = Maps.newHashMapWithExpectedSize(oneItemStdDataEntities.size());
        // The carry is the number of standard ranks, at least 1, the same rule used when ranges
        // are encoded.
        int carryBit = rankIdIndexMap.size() == 0 ? 1 : rankIdIndexMap.size();
        for (SalaryStdDataEntity stdDataEntity : oneItemStdDataEntities) {
            Long gradeId = stdDataEntity.getGradeId();
            Long rankId = stdDataEntity.getRankId();
            Integer gradeIndex = gradeIdIndexMap.get(gradeId);
            if (gradeIndex == null) {
                continue;
            }
            Integer rankIndex = rankIdIndexMap.get(rankId);
            // A rank id that is not in the index map and is null or 0 means the cell belongs to
            // the whole grade.
            if (rankIndex == null && (rankId == null || rankId == 0L)) {
                for (rankIndex = 0; rankIndex < carryBit; rankIndex++) {
                    int binaryNumber = gradeIndex * carryBit + rankIndex;
                    resultMap.put(binaryNumber, stdDataEntity);
                }
            } else {
                // A rank id not found in the index map is logged and treated as rank position 0,
                // so its cell still lands in the grade's first rank slot.
                if (rankIndex == null) {
                    rankIndex = 0;
                    logger.error("It's dirty data in stdTable step 2: rank Id = {}", rankId);
                }
                int binaryNumber = gradeIndex * carryBit + rankIndex;
                resultMap.put(binaryNumber, stdDataEntity);
            }
        }
        return resultMap;
    }

    /**
     * 从薪档职级组成的二进制数获取薪酬标准表各薪档等级对应金额和薪档人数
     */
    private static Map<Integer, SalaryStdDataEntity> doGroupByBinaryNumber(
            SalaryStandardEntryData standardEntryData, OverStandardParam param,
            BigDecimal coefficientValue, int amtPrecision) {
        // Prepares the slot map for over-standard checks. It picks the requested item's cells and
        // applies coefficient, unit and exchange rate. It keeps cells with a standard rank or no
        // rank via getByRankIdWithNull, then groups them by slot using grade and standard-rank
        // index maps. An item without cells yields an empty map, which compareAllRangeOverStand
        // treats as having no values.
        List<SalaryStdDataEntity> stdDataEntities = standardEntryData.getStdDataEntities();
        Map<Long, List<SalaryStdDataEntity>> itemIdDataMap = SalaryStdDataHelper.groupByItem(stdDataEntities);
        List<SalaryStdDataEntity> oneItemDataList = itemIdDataMap.get(param.getStdItemId());
        String monetaryUnit = standardEntryData.getStdBaseEntity().getMonetaryUnit();
        Long stdTableCurrencyId = standardEntryData.getStdBaseEntity().getCurrencyId();
        List<SalaryStdDataEntity> oneItemDataWithCffUnit =
                transferByMonetaryUnitAndCoefficient(coefficientValue, oneItemDataList, amtPrecision, monetaryUnit, stdTableCurrencyId, param);
        List<SalaryRankEntity> standardRanks =
                GradeRankHelper.fetchStandardRank(standardEntryData.getRankEntities());
        Map<Long, Integer> gradeIdIndexMap =
                GradeRankHelper.groupGradeIdToIndex(standardEntryData.getGradeEntities());
        Map<Long, Integer> rankIdIndexMap =
                GradeRankHelper.groupRankIdToIndex(standardRanks);
        // Cells of non-standard ranks are dropped here, so only encodable ranks and grade-wide
        // cells take part.
        List<SalaryStdDataEntity> salaryStdDataEntities =
                SalaryStdDataHelper.getByRankIdWithNull(rankIdIndexMap.keySet(), oneItemDataWithCffUnit);
        return groupByBinaryNumber(salaryStdDataEntities, gradeIdIndexMap, rankIdIndexMap);
    }

    /**
     * 从线程缓存中获取薪酬标准表数据
     *
     * @param stdTableIds 薪酬标准表ID集合
     */
    public static Map<Long, SalaryStandardEntryData> getStdTableEntity(List<Long> stdTableIds, StdMatchContext matchContext) {
        // Thin wrapper that removes duplicate ids and reads step-2 table data through the
        // context's thread cache.
        return matchContext.getStdStep2EntityMapFromThreadCache(new HashSet<>(stdTableIds));
    }

    /**
     * 如果薪酬项目不适用于该职级，则把职级剔除
     *
     * @param gradeRankRangeMap 职级-薪档映射
     * @param itemEntity        薪酬项目
     */
    public static void removeRankNotInItem(Map<Long, List<Long>> gradeRankRangeMap, SalaryStdItemEntity itemEntity) {
        // Restricts the ranks in a grade-to-rank map to those the item may use, replacing the
        // lists in place while keeping every grade key. NO, or APPOINT with an empty list, empties
        // every grade's ranks; otherwise only appointed ranks remain. Example: {g1: [r1, r2, r3]}
        // with appointed [r2] becomes {g1: [r2]}. Grades whose list was already empty are left
        // alone.
        if (itemEntity == null || gradeRankRangeMap == null || gradeRankRangeMap.isEmpty()) {
            return;
        }
        StdItemUseRankRangeEnum itemUseRankRange = itemEntity.getItemUseRankRange();
        // ALL leaves every rank in place, because the item may use any of them.
        if (StdItemUseRankRangeEnum.ALL.equals(itemUseRankRange)) {
            // 不作用
            return;
        }
        List<Long> itemUseStandardRankIds = itemEntity.getItemUseStandardRankIds();
        if (StdItemUseRankRangeEnum.NO.equals(itemUseRankRange) || (StdItemUseRankRangeEnum.APPOINT.equals(itemUseRankRange)
                && (itemUseStandardRankIds == null || itemUseStandardRankIds.isEmpty()))) {
            for (Map.Entry<Long, List<Long>> entry : gradeRankRangeMap.entrySet()) {
                entry.setValue(new ArrayList<>(0));
            }
            return;
        }
        // Lists are replaced with new filtered lists rather than edited, so the original list
        // objects are not modified.
        for (Map.Entry<Long, List<Long>> entry : gradeRankRangeMap.entrySet()) {
            List<Long> rankIds = entry.getValue();
            if (rankIds != null && !rankIds.isEmpty()) {
                List<Long> newRankIds = new ArrayList<>(rankIds.size());
                for (Long rankId : rankIds) {
                    if (itemUseStandardRankIds.contains(rankId)) {
                        newRankIds.add(rankId);
                    }
                }
                entry.setValue(newRankIds);
            }
        }
    }

    /**
     * Carries a custom-strategy entry from doStandardAccurateMatch to tryDoCustomizeAccurateMatch.
     * It holds the plugin class name from the strategy record and the result object to fill once
     * the plugin answers.
     */
    private static class MidAccurateMatchParam extends AccurateMatchParam {

        private static final long serialVersionUID = 4738088925340194878L;

        private String customizePlugin;

        private AccurateMatchResult result;

        public String getCustomizePlugin() {
            return customizePlugin;
        }

        public void setCustomizePlugin(String customizePlugin) {
            this.customizePlugin = customizePlugin;
        }

        public AccurateMatchResult getResult() {
            return result;
        }

        public void setResult(AccurateMatchResult result) {
            this.result = result;
        }

        /**
         * Copies the bean properties that AccurateMatchParam defines into a new instance, so the
         * plugin receives only the public parameter type. Reflection failures are rethrown
         * unchecked.
         */
        public static AccurateMatchParam transferToParent(MidAccurateMatchParam midAccurateMatchParam) {
            AccurateMatchParam result = new AccurateMatchParam();
            try {
                BeanUtils.copyProperties(result, midAccurateMatchParam);
            } catch (IllegalAccessException | InvocationTargetException ex) {
                throw new RuntimeException(ex);
            }
            return result;
        }
    }

    /**
     * Working record for range matching and narrowing. It extends the public result with the
     * request ids, strategy, person values and parsed range. The same object is validated,
     * narrowed, and finally copied into a plain result by transferMidResultMap.
     */
    private static class StdCfgMatchMidResult extends StdTableGradeRankRangeMatchResult {

        private static final long serialVersionUID = 2365334461515168368L;

        private GradeRankRangeRunTimeBean gradeRankRangeRunTimeBean;

        private Long stdTableId;

        private Long stdItemId;

        private Long matchStrategy;

        private Map<Long, List<Object>> personPropValue;

        private Long adjFileId;

        private Long employeeId;

        public GradeRankRangeRunTimeBean getGradeRankRangeRunTimeBean() {
            return gradeRankRangeRunTimeBean;
        }

        public void setGradeRankRangeRunTimeBean(GradeRankRangeRunTimeBean gradeRankRangeRunTimeBean) {
            this.gradeRankRangeRunTimeBean = gradeRankRangeRunTimeBean;
        }

        public Long getStdItemId() {
            return stdItemId;
        }

        public void setStdItemId(Long stdItemId) {
            this.stdItemId = stdItemId;
        }

        public Long getStdTableId() {
            return stdTableId;
        }

        public void setStdTableId(Long stdTableId) {
            this.stdTableId = stdTableId;
        }

        public Map<Long, List<Object>> getPersonPropValue() {
            return personPropValue;
        }

        public void setPersonPropValue(Map<Long, List<Object>> personPropValue) {
            this.personPropValue = personPropValue;
        }

        public Long getMatchStrategy() {
            return matchStrategy;
        }

        public void setMatchStrategy(Long matchStrategy) {
            this.matchStrategy = matchStrategy;
        }

        public Long getAdjFileId() {
            return adjFileId;
        }

        public void setAdjFileId(Long adjFileId) {
            this.adjFileId = adjFileId;
        }

        public Long getEmployeeId() {
            return employeeId;
        }

        public void setEmployeeId(Long employeeId) {
            this.employeeId = employeeId;
        }
    }


    /**
     * 匹配人员属性对应的对比要素值
     */
    private static boolean isPropValueMatch(List<Object> contrastValues, Object needMatchProp) {
        // Returns true when any allowed value of the row equals one of the person's values. A
        // single Long or String is treated as a one-element list, a List is used directly, and any
        // other type matches nothing. Comparison uses equals, so a Long 5 does not match an
        // Integer 5. Example: allowed [10, 20] and person values [20, 30] match. A null person
        // value never matches.
        if (needMatchProp == null) {
            return false;
        }
        List<Object> pkIds = Collections.emptyList();
        // A Long or String is never a List, so at most one of these two branches applies.
        if (needMatchProp instanceof Long || needMatchProp instanceof String) {
            pkIds = Collections.singletonList(needMatchProp);
        }
        if (needMatchProp instanceof List) {
            pkIds = ((List<Object>) needMatchProp);
        }
        for (Object val : contrastValues) {
            if (pkIds.contains(val)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies each working record into a plain StdTableGradeRankRangeMatchResult through BeanUtils,
     * keeping order, so callers receive the public type. Copy failures are rethrown as
     * RuntimeException. Returns an empty list for null or empty input.
     */
    private static List<StdTableGradeRankRangeMatchResult> transferMidResultMap(List<StdCfgMatchMidResult> midResultList) {
        if (midResultList == null || midResultList.isEmpty()) {
            return Collections.emptyList();
        }
        List<StdTableGradeRankRangeMatchResult> resultList = Lists.newArrayListWithExpectedSize(midResultList.size());
        try {
            for (StdCfgMatchMidResult midResult : midResultList) {
                StdTableGradeRankRangeMatchResult result = new StdTableGradeRankRangeMatchResult();
                // BeanUtils.copyProperties takes the destination first, so the new plain result
                // receives the working record's values.
                BeanUtils.copyProperties(result, midResult);
                resultList.add(result);
            }
        } catch (IllegalAccessException | InvocationTargetException ex) {
            throw new RuntimeException(ex);
        }
        return resultList;
    }

    /**
     * Precomputes per-table lookups for accurate matching. Item maps and each item's use-rank flag
     * are stored whenever the item list exists. Grade and rank position maps and the carry are
     * stored only when both the grade list and the rank list exist; otherwise later checks report
     * error 009 or 011. Positions are built from standard ranks only, and the carry is their
     * count, at least 1, matching how ranges are encoded.
     */
    private static void collectStdParamForAccurateMatch(Map<Long, SalaryStandardEntryData> stdEntryDataMap,
                                                        Map<Long, Map<Long, SalaryStdItemEntity>> stdItemEntityMap,
                                                        Map<Long, Map<Integer, SalaryGradeEntity>> gradeByIndexAscMap,
                                                        Map<Long, Map<Integer, SalaryRankEntity>> rankByIndexAscMap,
                                                        Map<Long, Integer> stdIdCarryBitMap,
                                                        Map<Long, Map<Long, Boolean>> stdIdUseRankMap) {
        if (stdEntryDataMap == null) {
            return;
        }
        for (Map.Entry<Long, SalaryStandardEntryData> entry : stdEntryDataMap.entrySet()) {
            Long stdTableId = entry.getKey();
            SalaryStandardEntryData salaryStandardEntryData = entry.getValue();
            // Tables with a null entry are skipped entirely, so they fail the later lookups.
            if (salaryStandardEntryData == null) {
                continue;
            }
            List<SalaryStdItemEntity> itemEntities = salaryStandardEntryData.getItemEntities();
            if (itemEntities != null) {
                Map<Long, SalaryStdItemEntity> itemEntityMap = SalaryStdItemHelper.groupBySalaryItemId(itemEntities);
                stdItemEntityMap.put(stdTableId, itemEntityMap);
                for (SalaryStdItemEntity itemEntity : itemEntities) {
                    Map<Long, Boolean> itemUseRankMap = stdIdUseRankMap.computeIfAbsent(stdTableId, val -> new HashMap<>());
                    itemUseRankMap.put(itemEntity.getSalaryItemId(), EntityConverter.getItemUseRankByEntity(itemEntity));
                }
            }
            List<SalaryGradeEntity> gradeEntities = salaryStandardEntryData.getGradeEntities();
            List<SalaryRankEntity> rankEntities = salaryStandardEntryData.getRankEntities();
            // Without both lists no positions can be built, so the table keeps only its item
            // entries.
            if (gradeEntities == null || rankEntities == null) {
                continue;
            }
            List<SalaryRankEntity> standardRanks = GradeRankHelper.fetchStandardRank(rankEntities);
            Map<Integer, SalaryGradeEntity> gradeMapByIndexAsc = GradeRankHelper.gradeMapByIndexAsc(gradeEntities);
            Map<Integer, SalaryRankEntity> rankMapByIndexAsc = GradeRankHelper.rankMapByIndexAsc(standardRanks);
            gradeByIndexAscMap.put(stdTableId, gradeMapByIndexAsc);
            rankByIndexAscMap.put(stdTableId, rankMapByIndexAsc);
            // A table with no standard ranks gets carry 1, which matches how
            // convertRangeValueToPair treats 0.
            int carryBit = standardRanks.size() == 0 ? 1 : standardRanks.size();
            stdIdCarryBitMap.put(stdTableId, carryBit);
        }
    }

    /**
     * Scales an amount by the coefficient of the table's monetary unit. A null amount or an
     * unknown unit code returns the amount unchanged. Example: 12.5 with a unit coefficient of
     * 1000 becomes 12500.
     */
    public static BigDecimal covertAmountWhitMonetaryUnit(BigDecimal amount, String monetaryUnit) {
        StdMonetaryUnitEnum stdMonetaryUnitEnum = StdMonetaryUnitEnum.getByCode(monetaryUnit);
        if (amount == null || stdMonetaryUnitEnum == null) {
            return amount;
        }
        // The coefficient is turned into a BigDecimal and multiplied without rounding.
        BigDecimal bigDecimal = new BigDecimal(stdMonetaryUnitEnum.getCoefficient());
        return amount.multiply(bigDecimal);
    }

    /**
     * Returns each table's contrast property configurations in property order. Config ids from all
     * tables are gathered for one lookup, and ids without a configuration are dropped. Tables with
     * no contrast rows are absent, which getStdTableContrastProp reports as error 001.
     */
    public static Map<Long, List<ContrastPropConfigEntity>> getContrastProp(List<Long> stdTableIds) {
        if (CollectionUtils.isEmpty(stdTableIds)) {
            return Collections.emptyMap();
        }
        Map<Long, List<Long>> stdPropMap = getContrastPropIds(stdTableIds);
        Set<Long> propIds = stdPropMap.values().stream().flatMap(Collection::stream).collect(Collectors.toSet());
        Map<Long, ContrastPropConfigEntity> contrastConfigMap = ContrastConfigHelper.getContrastConfigMap(propIds);
        Map<Long, List<ContrastPropConfigEntity>> resultMap = Maps.newLinkedHashMapWithExpectedSize(stdTableIds.size());
        for (Map.Entry<Long, List<Long>> entry : stdPropMap.entrySet()) {
            List<Long> scmIds = entry.getValue();
            // Configuration ids that have no configuration entity are filtered out rather than
            // producing nulls.
            List<ContrastPropConfigEntity> cfgList = scmIds.stream().map(contrastConfigMap::get).filter(Objects::nonNull).collect(Collectors.toList());
            resultMap.computeIfAbsent(entry.getKey(), o -> cfgList);
        }
        return resultMap;
    }

    /**
     * Reads configuration ids per table, ordered by table and property index, and keeps that order
     * in a linked map. Columns are read by position, so fid must stay first and the configuration
     * id second in the select list.
     */
    public static Map<Long, List<Long>> getContrastPropIds(List<Long> stdTableIds) {
        if (CollectionUtils.isEmpty(stdTableIds)) {
            return Collections.emptyMap();
        }
        String sql = "select fid,fpscontrastpropconfid from t_hcdm_contrastps"
                + " where fid in  "
                + HCDMDbHelper.getFidHolder(stdTableIds.size())
                + " order by fid asc,fpspropindex asc ";
        Map<Long, List<Long>> stdPropMap = Maps.newLinkedHashMapWithExpectedSize(stdTableIds.size());
        try (DataSet dataSet = HCDMDbHelper.queryDataSet(sql, stdTableIds.toArray())) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                Long stdId = row.getLong(0);
                Long configId = row.getLong(1);
                List<Long> cfgIds = stdPropMap.computeIfAbsent(stdId, value -> Lists.newArrayListWithCapacity(10));
                cfgIds.add(configId);
            }
        }
        return stdPropMap;
    }

    /**
     * Takes the configuration entity from each contrast property, keeping order. Returns an empty
     * list when there are no properties.
     */
    private static List<ContrastPropConfigEntity> getContrastConfigList(List<ContrastPropEntity> contrastPropEntities) {
        if (contrastPropEntities == null || contrastPropEntities.isEmpty()) {
            return new ArrayList<>(0);
        }
        return contrastPropEntities.stream().map(ContrastPropEntity::getPropConfigEntity)
                .collect(Collectors.toCollection(() -> new ArrayList<>(contrastPropEntities.size())));
    }

    private static Map<Long, String> getStdContrastPropMap(List<ContrastPropConfigEntity> contrastConfigList) {
        if (contrastConfigList == null || contrastConfigList.isEmpty()) {
            return new HashMap<>(0);
        }
        return contrastConfigList.stream().collect(Collectors.toMap(
                ContrastPropConfigEntity::getId, ContrastPropConfigEntity::getName));
    }

    /**
     * True only when the request names a non-zero currency that differs from the table currency;
     * an empty request currency means the table currency is used.
     */
    private static boolean isStdTableCurrencyIdNotEqual(OverStandardParam param, Long stdTableCurrencyId) {
        if (param.getCurrency() != null && param.getCurrency() != 0L && !stdTableCurrencyId.equals(param.getCurrency())) {
            return true;
        }
        return false;
    }

    /**
     * Treats null and 0 alike as an absent id, the convention used by the id checks throughout
     * this class.
     */
    private static boolean isLongValueEmpty(Long objId) {
        return objId == null || objId == 0L;
    }

}
