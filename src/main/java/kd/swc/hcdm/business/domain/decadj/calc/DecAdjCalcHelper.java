/*
 * Decides, for each salary adjustment detail line, whether its pre-calculation checks pass, and
 * returns one result per unionId with three flags: over-standard handling type, salary percent and
 * salary seeprate. checkIsCalculate first reads the percent and seeprate switches from the
 * hsbs_salpercentparam salary parameter. It then calls getCalcOverStandardAmountEmpty, which
 * groups lines by standard table, loads each table once through StdTableApiHelper, and uses
 * checkRangeDataEmpty to mark lines whose grade/rank range holds no standard value. That
 * unionId-to-empty map is read by isDependParamEmptyForOverStandard while results are built, so it
 * must be complete before the per-line loop starts.
 */
package kd.swc.hcdm.business.domain.decadj.calc;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.utils.StringUtils;
import kd.sdk.swc.hcdm.common.dto.decadj.calc.DecAdjCalcCheckParam;
import kd.sdk.swc.hcdm.common.dto.decadj.calc.DecAdjCalcCheckResult;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStdDataEntity;
import kd.sdk.swc.hcdm.common.enums.StdScmMatchTypeEnum;
import kd.swc.hcdm.business.application.helper.StdTableApiHelper;
import kd.swc.hcdm.business.domain.salarystandard.helper.SalaryStandardPageInteractionHelper;
import kd.swc.hcdm.business.domain.salarystandard.helper.SalaryStdDataHelper;
import kd.swc.hcdm.business.domain.salarystandard.match.StdMatchHelper;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections.MapUtils;

/**
 * @Description 调薪明细算薪帮助类
 */
public class DecAdjCalcHelper {

    /**
     * 调薪明细算薪前置检查
     */
    public static Map<String, DecAdjCalcCheckResult> checkIsCalculate(List<DecAdjCalcCheckParam> dataList) {
        // Null or empty input returns an empty map at once, skipping the parameter lookup and the
        // table loading.
        if (dataList == null || dataList.size() == 0) {
            return Collections.emptyMap();
        }
        // Both switches default to off, so a missing or empty parameter map means only the
        // over-standard check can fail.
        boolean needCheckSalaryPercent = false;
        boolean needCheckSalarySeeprate = false;
        //查找对应的参数配置
        Map<String, Object> salaryParamMap = SWCSalaryParameterServiceHelper.getSalaryParam("hsbs_salpercentparam");
        if (salaryParamMap != null && salaryParamMap.size() > 0) {
            //获取参数中的检查开关
            needCheckSalaryPercent = MapUtils.getBoolean(salaryParamMap, "salarypercent", Boolean.FALSE);
            needCheckSalarySeeprate = MapUtils.getBoolean(salaryParamMap, "salaryseeprate", Boolean.FALSE);
        }

        //计算超标范围依赖字段是否为空
        Map<String, Boolean> unionIdMap = getCalcOverStandardAmountEmpty(dataList);

        //处理数据返回Result
        Map<String, DecAdjCalcCheckResult> checkResult = new HashMap<>(16);
        DecAdjCalcCheckResult decAdjDetailCheckResult;
        for (DecAdjCalcCheckParam checkParam : dataList) {
            // Every flag starts as passing and only a failed rule switches it to false, so a line
            // that meets no rule passes all three.
            decAdjDetailCheckResult = new DecAdjCalcCheckResult();
            decAdjDetailCheckResult.setOverStandardTypePass(true);
            decAdjDetailCheckResult.setSalaryPercentPass(true);
            decAdjDetailCheckResult.setSalarySeepratePass(true);
            String unionId = checkParam.getUnionId();
            //超标范围配置情况
            String excessControl = checkParam.getExcessControl();
            //超标处理方式字段填写情况
            String overStandardType = checkParam.getOverStandardType();

            //配置了超标范围，但没填写超标处理方式且依赖数据不为空，则检查不通过
            if (SWCStringUtils.isNotEmpty(excessControl)
                    && SWCStringUtils.isEmpty(overStandardType)
                    && !isDependParamEmptyForOverStandard(checkParam, unionIdMap)) {
                decAdjDetailCheckResult.setOverStandardTypePass(false);
            }

            // The percent and seeprate checks apply only to the CONTRAST_PROP_MATCH and
            // STANDARD_DATA_MATCH match types; any other match type, including null, leaves both
            // flags passing.
            String matchType = checkParam.getMatchType();
            if (SWCStringUtils.equals(matchType, StdScmMatchTypeEnum.CONTRAST_PROP_MATCH.getCode())
                    || SWCStringUtils.equals(matchType, StdScmMatchTypeEnum.STANDARD_DATA_MATCH.getCode())) {
                if (needCheckSalaryPercent) {
                    BigDecimal salaryPercent = checkParam.getSalaryPercent();
                    // A missing percent fails either when middle amount and amount are both
                    // present, so the value could have been computed, or when the grade/rank range
                    // is empty. With salaryPercent null, middle 5000 and amount 5500, the check
                    // fails; with middle amount null and a non-empty range, it passes.
                    if (salaryPercent == null &&
                            (!isDependParamEmptyForSalaryPercent(checkParam) || SWCStringUtils.isEmpty(checkParam.getGradeRankRange()))) {
                        decAdjDetailCheckResult.setSalaryPercentPass(false);
                    }
                }

                if (needCheckSalarySeeprate) {
                    BigDecimal salarySeeprate = checkParam.getSalarySeeprate();
                    // Same rule as the percent check, except that min, max and amount must all be
                    // present for the missing value to count against the line.
                    if (salarySeeprate == null &&
                            (!isDependParamEmptyForSalarySeeprate(checkParam) || SWCStringUtils.isEmpty(checkParam.getGradeRankRange()))) {
                        decAdjDetailCheckResult.setSalarySeepratePass(false);
                    }
                }
            }
            // Results are keyed by unionId, so a repeated unionId keeps only the result of its
            // last line.
            checkResult.put(unionId, decAdjDetailCheckResult);
        }
        return checkResult;

    }

    /**
     * True when the over-standard amount cannot be computed: the range has no standard value in
     * its table, the amount is null, or the range is empty. The map lookup always finds the
     * unionId, because getCalcOverStandardAmountEmpty seeds every input line with false.
     */
    private static boolean isDependParamEmptyForOverStandard(DecAdjCalcCheckParam param, Map<String, Boolean> unionIdMap) {
        return unionIdMap.get(param.getUnionId()) || param.getAmount() == null || SWCStringUtils.isEmpty(param.getGradeRankRange());
    }

    private static boolean isDependParamEmptyForSalaryPercent(DecAdjCalcCheckParam param) {
        return param.getMiddleAmount() == null || param.getAmount() == null;
    }

    private static boolean isDependParamEmptyForSalarySeeprate(DecAdjCalcCheckParam param) {
        return param.getMinAmount() == null || param.getMaxAmount() == null || param.getAmount() == null;
    }

    /**
     * 是否计算超标金额依赖为空
     * @param dataList 调薪明细
     */
    private static Map<String, Boolean> getCalcOverStandardAmountEmpty(List<DecAdjCalcCheckParam> dataList) {
        // Every line is first recorded as not empty; only a line that reaches checkRangeDataEmpty
        // can be switched to true.
        Map<String, Boolean> unionIdMap = new HashMap<>(16);
        Map<Long, List<String>> stdTableId2UnionId = new HashMap<>(16);
        Map<String, Long> unionId2StdItemId = new HashMap<>(16);
        Map<String, String> unionId2Range = new HashMap<>(16);
        Set<Long> stdTableIdSet = new HashSet<>(16);

        for (DecAdjCalcCheckParam checkParam : dataList) {
            unionIdMap.put(checkParam.getUnionId(), false);

            // Only lines that could fail the over-standard rule need a table lookup, meaning the
            // range is configured and no handling type is chosen.
            if (SWCStringUtils.isEmpty(checkParam.getExcessControl())
                    || SWCStringUtils.isNotEmpty(checkParam.getOverStandardType())) {
                continue;
            }

            // Lines with no table id, no item id (null or 0), or no range stay false here;
            // isDependParamEmptyForOverStandard still treats an empty range as missing on its own.
            if (checkParam.getStdTableId() == null || checkParam.getStdTableId() == 0l
                    || checkParam.getStdItemId() == null || checkParam.getStdItemId() == 0l
                    || StringUtils.isEmpty(checkParam.getGradeRankRange())) {
                continue;
            }
            stdTableIdSet.add(checkParam.getStdTableId());
            // Grouping unionIds by table lets each table be loaded and grouped once, then checked
            // for all of its lines.
            List<String> unionIds = stdTableId2UnionId.computeIfAbsent(checkParam.getStdTableId(), val -> new ArrayList<>());
            unionIds.add(checkParam.getUnionId());
            unionId2StdItemId.put(checkParam.getUnionId(), checkParam.getStdItemId());
            unionId2Range.put(checkParam.getUnionId(), checkParam.getGradeRankRange());
        }

        if (stdTableIdSet.isEmpty()) {
            return unionIdMap;
        }

        // One batched load covers all distinct tables. A table missing from the result, or one
        // with no standard data, leaves its lines false, so the over-standard check still applies
        // to them.
        Map<Long, SalaryStandardEntryData> stdTableEntity = StdTableApiHelper.getStdTableEntity(new ArrayList<>(stdTableIdSet));

        for (Map.Entry<Long, List<String>> entry : stdTableId2UnionId.entrySet()) {
            Long stdTableId = entry.getKey();
            SalaryStandardEntryData tableData = stdTableEntity.get(stdTableId);
            if (tableData == null) {
                continue;
            }
            List<SalaryStdDataEntity> stdDataEntities = tableData.getStdDataEntities();
            if (stdDataEntities == null || stdDataEntities.isEmpty()) {
                continue;
            }
            // gradeItemRank is indexed first by item id and then by grade id, which is how
            // checkRangeDataEmpty reads it; itemUseStdRankMap gives the rank ids each item uses.
            Map<Long, Map<Long, List<SalaryStdDataEntity>>> gradeItemRank = SalaryStdDataHelper.groupByItemGrade(stdDataEntities);
            Map<Long, Set<Long>> itemUseStdRankMap = SalaryStandardPageInteractionHelper.getItemUseStdRankMap(tableData.getItemEntities(), tableData.getRankEntities());
            List<String> unionIdList = entry.getValue();
            //核心逻辑 检查数据域内是否有标准值
            checkRangeDataEmpty(unionIdMap, unionId2StdItemId, unionId2Range, tableData, gradeItemRank, itemUseStdRankMap, unionIdList);
        }
        return unionIdMap;
    }

    private static void checkRangeDataEmpty(Map<String, Boolean> unionIdMap, Map<String, Long> unionId2StdItemId, Map<String, String> unionId2Range, SalaryStandardEntryData tableData, Map<Long, Map<Long, List<SalaryStdDataEntity>>> gradeItemRank, Map<Long, Set<Long>> itemUseStdRankMap, List<String> unionIdList) {
        // For each line, isAllEmpty starts true and turns false once any grade in the line's range
        // has a relevant rank entry whose first record has a non-null min.
        for (String unionId : unionIdList) {
            Long itemId = unionId2StdItemId.get(unionId);
            Map<Long, List<SalaryStdDataEntity>> oneItemDataMap = gradeItemRank.get(itemId);
            Set<Long> itemUseRankIds = itemUseStdRankMap.get(itemId);
            // An item with no standard data in this table counts as empty, which later lets the
            // line pass the over-standard check.
            if (oneItemDataMap == null || oneItemDataMap.isEmpty()) {
                unionIdMap.put(unionId, true);
                continue;
            }
            String gradeRankRange = unionId2Range.get(unionId);
            // The range string becomes grade ids mapped to their rank ids, resolved against the
            // table's grades and ranks. If this map is null or empty, the line keeps its initial
            // false.
            Map<Long, List<Long>> gardeRankMap = StdMatchHelper.convertBinaryStringToIdMap(gradeRankRange,
                    tableData.getGradeEntities(), tableData.getRankEntities());
            if (gardeRankMap == null || gardeRankMap.isEmpty()) {
                continue;
            }

            boolean isAllEmpty = true;
            for (Map.Entry<Long, List<Long>> gradeRankEntry : gardeRankMap.entrySet()) {
                Long gradeId = gradeRankEntry.getKey();
                List<SalaryStdDataEntity> oneGradeDataMap = oneItemDataMap.get(gradeId);
                if (oneGradeDataMap == null || oneGradeDataMap.isEmpty()) {
                    continue;
                }
                Map<Long, List<SalaryStdDataEntity>> rankDataMap = SalaryStdDataHelper.groupByRank(oneGradeDataMap);

                // When the item uses no ranks, its values sit under rank id 0, so only that entry
                // is checked.
                if (itemUseRankIds == null || itemUseRankIds.isEmpty()) {
                    List<SalaryStdDataEntity> oneRankData = rankDataMap.get(0l);
                    if (oneRankData != null && !oneRankData.isEmpty() && oneRankData.get(0).getMin() != null) {
                        isAllEmpty = false;
                        break;
                    }
                } else {
                    // 使用排档的情况才需要检查排档，没有使用排档数据使用明细0
                    List<Long> rankIds = gradeRankEntry.getValue();
                    if (rankIds == null || rankIds.isEmpty()) {
                        continue;
                    }
                    // Only ranks that the item uses and that also lie inside the line's range are
                    // checked. For example, item ranks {1,2,3} and range ranks {2,4} leave just
                    // rank 2. The break exits only this inner loop, so later grades are still
                    // visited but cannot set isAllEmpty back to true.
                    ArrayList<Long> retainAllItemIds = new ArrayList<>(itemUseRankIds);
                    retainAllItemIds.retainAll(rankIds);
                    for (Long retainAllItemId : retainAllItemIds) {
                        List<SalaryStdDataEntity> oneRankData = rankDataMap.get(retainAllItemId);
                        if (oneRankData != null && !oneRankData.isEmpty() && oneRankData.get(0).getMin() != null) {
                            isAllEmpty = false;
                            break;
                        }
                    }
                }
            }
            unionIdMap.put(unionId, isAllEmpty);
        }
    }
}
