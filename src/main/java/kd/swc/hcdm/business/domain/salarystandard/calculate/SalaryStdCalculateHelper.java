/*
 * Computes derived values in a salary standard table held in a SalaryStandardEntryData. It
 * converts between salary points and amounts, fills total items from the rows of the items they
 * depend on, and derives the fixed-salary ratio as fixed total over total in percent. It also
 * rounds stored values to per-field precision. Totals flow from calcSalaryItemTotal through
 * calcItemSum, which groups rows by grade, into calcItemSumStandardRankOrNoRank, which picks
 * per-rank or whole-grade summing and writes results with calcOneDataSum. calcFixRatio reads
 * stored total rows and, when none match the ranks it needs, sums them afresh through
 * tempCalcItemSum; most methods mutate the passed SalaryStdDataEntity objects in place.
 */
package kd.swc.hcdm.business.domain.salarystandard.calculate;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.form.IFormView;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTableCalculateExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.StdTableCalculateEventArgs;
import kd.sdk.swc.hcdm.common.dto.stdtab.DisplayParamEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.IntervalPropEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStdDataEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStdItemEntity;
import kd.sdk.swc.hcdm.common.enums.VarPredictItemType;
import kd.swc.hcdm.business.domain.salarystandard.IntervalPropOperationFunction;
import kd.swc.hcdm.business.domain.salarystandard.constraint.EntryFieldConstraintMapping;
import kd.swc.hcdm.business.domain.salarystandard.converter.DecimalConverter;
import kd.swc.hcdm.business.domain.salarystandard.helper.GradeRankHelper;
import kd.swc.hcdm.business.domain.salarystandard.helper.SalaryStandardPageInteractionHelper;
import kd.swc.hcdm.business.domain.salarystandard.helper.SalaryStdDataHelper;
import kd.swc.hcdm.business.domain.salarystandard.helper.SalaryStdItemHelper;
import kd.swc.hcdm.common.constants.HCDMConstants;
import kd.swc.hcdm.common.constants.SalaryStandardConstants;
import kd.swc.hcdm.common.enums.SalaryStdGridFieldSeqEnum;

import org.apache.commons.collections.CollectionUtils;

/**
 * 薪酬标准表计算服务的帮助类
 */
public class SalaryStdCalculateHelper {
    public static final BigDecimal HUNDRED = BigDecimal.valueOf(100L);
    public static final BigDecimal HALF = BigDecimal.valueOf(2L);
    /**
     * Shared by every division and setScale in this class, so changing it changes the rounding of
     * points, amounts, totals and ratios alike.
     */
    public static final RoundingMode ROUNDING_MODE = HCDMConstants.ROUNDING_MODE;
    /**
     * Built with BigDecimal.valueOf(double), which goes through Double.toString, so the value is
     * exactly 0.01 rather than the binary approximation that new BigDecimal(0.01) would give.
     */
    public static final BigDecimal ONE_PERCENT = BigDecimal.valueOf(0.01D);

    /**
     * Scale of intermediate quotients before they are rounded again to a stored scale; keeping it
     * above SAVE_SCALE_1 and the field scales keeps the final rounding from being limited by it.
     */
    public static final int CALC_SCALE = 10; // 计算精度

    public static final int SAVE_SCALE = 2; // 存储精度
    /**
     * Applied by calcSalaryRatioNew to its quotient, so ratios come out with four decimals, e.g.
     * 1.0000.
     */
    public static final int SAVE_SCALE_1 = 4; // 薪点工资占标准工资的比例存储精度

    /**
     * 根据金额计算薪点值
     *
     * @param amount
     * @param salaryCountUnitAmount
     * @return
     */
    public static BigDecimal doCalcSalaryCountByAmount(BigDecimal amount, BigDecimal salaryCountUnitAmount) {
        // A zero unit amount returns null instead of letting divide throw ArithmeticException, so
        // callers must read null as "not computable" here.
        if (null == amount || null == salaryCountUnitAmount || salaryCountUnitAmount.compareTo(BigDecimal.ZERO) == 0) {
            return null;
        }

        // Example: amount 5000 with unit amount 2.5 gives 2000 at scale 10; rounding the point
        // value to a stored scale is left to the caller, e.g. resetPrecision.
        return amount.divide(salaryCountUnitAmount, CALC_SCALE, ROUNDING_MODE);
    }

    /**
     * 根据薪点值计算金额
     *
     * @param salaryCount
     * @param salaryCountUnitAmount
     * @param amountScale
     * @return
     */
    public static BigDecimal doCalcValueBySalaryCount(BigDecimal salaryCount, BigDecimal salaryCountUnitAmount,
                                               int amountScale) {
        // Only nulls are rejected; a zero unit amount needs no check here because multiplication
        // cannot fail and simply yields zero.
        if (null == salaryCount || null == salaryCountUnitAmount) {
            return null;
        }
        // Example: 2000 points times 2.5 per point with amountScale 2 gives 5000.00; amountScale
        // alone decides how many decimals the amount keeps.
        BigDecimal value = salaryCount.multiply(salaryCountUnitAmount).setScale(amountScale, ROUNDING_MODE);

        return value;
    }

    /**
     * 根据薪点值计算金额值
     *
     * @param stdDataEntities
     * @param salaryCountUnitAmount
     * @param amountScale
     * @param useSalaryCount
     */
    public static void calcValueBySalaryCount(List<SalaryStdDataEntity> stdDataEntities,
                                              BigDecimal salaryCountUnitAmount, int amountScale,
                                              boolean useSalaryCount) {
        // With useSalaryCount false nothing is touched and the min amounts stay as entered; when
        // true, every row's min is overwritten from its point value.
        if (useSalaryCount) {
            for (SalaryStdDataEntity stdDataEntity : stdDataEntities) {
                BigDecimal salaryCount = stdDataEntity.getSalaryCount();
                // A row without points has its min cleared rather than keeping an amount that no
                // longer matches any point value.
                if (salaryCount == null) {
                    stdDataEntity.setMin(null);
                    continue;
                }

                stdDataEntity.setMin(doCalcValueBySalaryCount(salaryCount, salaryCountUnitAmount, amountScale));
            }
        }
    }

    /**
     * 计算合计
     *
     * @param allData 计算中间结果数据
     * @param calItemId 合计薪酬项目id
     */
    public static void calcSalaryItemTotal(SalaryStandardEntryData allData, Long calItemId) {
        // Entry point for one total item: finds the item and the items it depends on, splits the
        // rows into the total's own rows and the depended rows, then fills the total's rows in
        // place.
        List<SalaryStdItemEntity> itemEntities = allData.getItemEntities();
        if (CollectionUtils.isEmpty(itemEntities) || calItemId == null) {
            return;
        }
        // 用于计算的薪酬项目实体
        SalaryStdItemEntity calcItem = SalaryStdItemHelper.getItemByItemId(itemEntities, calItemId);
        if (calcItem == null) {
            // 没有找到该薪酬项目，直接返回
            return;
        }

        // 获得用于计算的依赖数据
        List<SalaryStdItemEntity> dependItems = SalaryStdItemHelper.getCalcStdItemBySpecialIdentity(itemEntities, calItemId);
        // A total with no depended items is left untouched, neither zeroed nor set to null.
        if (CollectionUtils.isEmpty(dependItems)) {
            return;
        }
        List<SalaryStdDataEntity> stdDataEntities = allData.getStdDataEntities();
        // 需要进行计算的薪酬项目标准数据
        List<SalaryStdDataEntity> calcItemStdData = SalaryStdDataHelper.getByItemIds(Collections.singleton(calItemId), stdDataEntities);

        // 用于计算合计项目的薪酬项目ids
        Set<Long> dependItemIds = dependItems.stream().map(SalaryStdItemEntity::getSalaryItemId).collect(Collectors.toSet());
        // 依赖薪酬项目的标准数据
        List<SalaryStdDataEntity> dependItemStdData = SalaryStdDataHelper.getByItemIds(dependItemIds, stdDataEntities);

        // calcItemSum writes into the rows of calcItemStdData; its return value is that same list,
        // which tempCalcItemSum uses and this method does not need.
        calcItemSum(allData, calcItem, calcItemStdData, dependItemStdData);
    }

    /**
     * Resolves which interval columns the total item has, from the base entity and whether only
     * salary points are displayed, groups both row sets by grade id and delegates; returning
     * calcItemStdData lets a caller that built temporary rows take them back filled.
     */
    private static List<SalaryStdDataEntity> calcItemSum(SalaryStandardEntryData allData,
        SalaryStdItemEntity calcItem, List<SalaryStdDataEntity> calcItemStdData,
        List<SalaryStdDataEntity> dependItemStdData) {
        SalaryStandardBaseEntity baseEntity = allData.getStdBaseEntity();
        DisplayParamEntity displayParam = allData.getDisplayParam();
        List<IntervalPropEntity> intervalPropEntities = allData.getPropEntities();
        List<SalaryRankEntity> rankEntities = allData.getRankEntities();
        List<SalaryGradeEntity> gradeEntities = allData.getGradeEntities();
        // Only the interval indexes in this list are summed later, so a column not listed keeps
        // its previous value on the total rows.
        List<IntervalPropEntity> intervalProps = IntervalPropOperationFunction.getInstance().getIntervalPropWithExtForStdRank(baseEntity, calcItem, displayParam.getDisplayOnlySalaryCount(), intervalPropEntities);

        // 需要进行计算的薪酬项目分组后的数据
        Map<Long, List<SalaryStdDataEntity>> calcItemStdDataMap = SalaryStdDataHelper.groupByGrade(calcItemStdData);
        // 用于计算合计项目的薪酬项目分组数据
        Map<Long, List<SalaryStdDataEntity>> dependItemDataMap = SalaryStdDataHelper.groupByGrade(dependItemStdData);
        calcItemSumStandardRankOrNoRank(calcItem, rankEntities, gradeEntities, intervalProps, calcItemStdDataMap, dependItemDataMap);
        return calcItemStdData;
    }

    /**
     * 如果合计项目使用了标准职级，则根据具体的使用的职级，找到其需要的数据，然后进行计算
     *
     * @param calcItem
     * @param rankEntities
     * @param gradeEntities
     * @param intervalProps
     * @param calcItemStdDataMap
     * @param dependItemDataMap
     */
    private static void calcItemSumStandardRankOrNoRank(SalaryStdItemEntity calcItem,
                                                        List<SalaryRankEntity> rankEntities, List<SalaryGradeEntity> gradeEntities, List<IntervalPropEntity> intervalProps, Map<Long, List<SalaryStdDataEntity>> calcItemStdDataMap, Map<Long, List<SalaryStdDataEntity>> dependItemDataMap) {
        // Yields the standard rank ids the total item is set to use, keyed by its salary item id;
        // rank id 0 is the key for rows not tied to any rank, as the grouping below relies on.
        Map<Long, Set<Long>> itemUseStdRankMap = SalaryStandardPageInteractionHelper.getItemUseStdRankMap(Collections.singletonList(calcItem), rankEntities);
        Set<Long> targetRankIds = itemUseStdRankMap.get(calcItem.getSalaryItemId());
        // Because && binds tighter than ||, this reads: no ranks, or exactly the single rank 0;
        // both mean one total per grade. For example {0} takes this branch while {0, 7} takes the
        // per-rank branch.
        if (targetRankIds == null || targetRankIds.isEmpty() || targetRankIds.size() == 1 && targetRankIds.contains(0L)) {
            // In the per-grade case the depended rows are filtered by the standard rank ids from
            // getDependRankIds, so the grade total adds up the depended items over those ranks.
            List<Long> dependRankIds = getDependRankIds(rankEntities);
            for (SalaryGradeEntity gradeEntity : gradeEntities) {
                // 一个职等的数据，用于计算的薪酬项目
                Long gradeId = gradeEntity.getGradeId();
                List<SalaryStdDataEntity> oneGradeTargetDataEntities = calcItemStdDataMap.get(gradeId);
                // Grades with no row of the total item are skipped, so they receive no value at
                // all, not even null.
                if (CollectionUtils.isEmpty(oneGradeTargetDataEntities)) {
                    continue;
                }
                // Target rows are narrowed to the total's rank ids before grouping by rank; only
                // the group keyed 0 is written below.
                List<SalaryStdDataEntity> oneGradeTargetStdRankDataEntities = SalaryStdDataHelper.getByRankIdWithNull(targetRankIds, oneGradeTargetDataEntities);
                Map<Long, List<SalaryStdDataEntity>> oneGradeTargetDataEntityMap = SalaryStdDataHelper.groupByRank(oneGradeTargetStdRankDataEntities);
                List<SalaryStdDataEntity> oneGradeDependItemData = dependItemDataMap.get(gradeId);
                // A grade with no depended rows is skipped as well, leaving its total rows
                // unchanged, whereas calcOneDataSum writes null when the filtered list is merely
                // empty.
                if (oneGradeDependItemData == null) {
                    continue;
                }
                // 按照职级分组的计算所有薪酬项目的薪酬数据
                List<SalaryStdDataEntity> oneGradeDependDataEntityList = SalaryStdDataHelper.getByRankIdWithNull(dependRankIds, oneGradeDependItemData);
                // Only the rank-0 group is written, and only when it holds exactly one row; a
                // grade whose total has several rank-0 rows keeps its old values.
                List<SalaryStdDataEntity> oneRankTargetDataEntityList = oneGradeTargetDataEntityMap.get(0L);
                // 表格展开的情况，因为计算后的值就一条数据，所以取第一条
                if (oneRankTargetDataEntityList != null && oneRankTargetDataEntityList.size() == 1) {
                    SalaryStdDataEntity salaryStdDataEntity = oneRankTargetDataEntityList.get(0);
                    calcOneDataSum(intervalProps, oneGradeDependDataEntityList, salaryStdDataEntity);
                }
            }
        } else {
            // Here the depended rows are filtered by the total's own ranks, so a rank the total
            // does not use never enters another rank's sum.
            List<Long> dependRankIds = new ArrayList<>(targetRankIds);
            for (SalaryGradeEntity gradeEntity : gradeEntities) {
                // 一个职等的数据，用于计算的薪酬项目
                Long gradeId = gradeEntity.getGradeId();
                List<SalaryStdDataEntity> oneGradeTargetDataEntities = calcItemStdDataMap.get(gradeId);
                if (CollectionUtils.isEmpty(oneGradeTargetDataEntities)) {
                    continue;
                }
                // These target rows are written one by one in the loop below, each from its own
                // rank's depended rows.
                List<SalaryStdDataEntity> oneGradeTargetStdRankDataEntities = SalaryStdDataHelper.getByRankIdWithNull(targetRankIds, oneGradeTargetDataEntities);
                List<SalaryStdDataEntity> oneGradeDependItemData = dependItemDataMap.get(gradeId);
                if (oneGradeDependItemData == null) {
                    continue;
                }
                // 按照职级分组的计算所有薪酬项目的薪酬数据
                List<SalaryStdDataEntity> oneGradeDependDataEntityList = SalaryStdDataHelper.getByRankIdWithNull(dependRankIds, oneGradeDependItemData);
                Map<Long, List<SalaryStdDataEntity>> oneGradeDependDataEntityMap = SalaryStdDataHelper.groupByRank(oneGradeDependDataEntityList);
                // 每个职级的合计由该职级的数据和不区分职级的数据组成
                for (SalaryStdDataEntity salaryStdDataEntity : oneGradeTargetStdRankDataEntities) {
                    Long rankId = salaryStdDataEntity.getRankId();
                    // A fresh list per target row keeps rows from carrying over between
                    // iterations. Example: rank 5 depended rows with min 100 and 200 plus a rank-0
                    // row with min 50 give a rank 5 total min of 350.
                    List<SalaryStdDataEntity> rankDataList = new ArrayList<>(10);
                    List<SalaryStdDataEntity> salaryStdDataEntities = oneGradeDependDataEntityMap.get(rankId);
                    List<SalaryStdDataEntity> noRankDataList = Long.valueOf(0L).equals(rankId) ? null : oneGradeDependDataEntityMap.get(0L);
                    addAllData(rankDataList, salaryStdDataEntities);
                    addAllData(rankDataList, noRankDataList);
                    calcOneDataSum(intervalProps, rankDataList, salaryStdDataEntity);
                }
            }
        }
    }

    /**
     * 设置单行的合计项目
     *
     * @param intervalProps
     * @param oneGradeDependDataEntityList
     * @param salaryStdDataEntity
     */
    private static void calcOneDataSum(List<IntervalPropEntity> intervalProps,
                                              List<SalaryStdDataEntity> oneGradeDependDataEntityList, SalaryStdDataEntity salaryStdDataEntity) {
        // Runs once per interval column index, so each column in intervalProps is summed
        // independently over the same rows.
        for (IntervalPropEntity intervalProp : intervalProps) {
            // A missing or empty depended list writes null to every column, clearing any earlier
            // total.
            if (oneGradeDependDataEntityList == null || oneGradeDependDataEntityList.isEmpty()) {
                salaryStdDataEntity.setValueBySeq(null, intervalProp.getIntervalPropIndex());
            } else {
                // Nulls are skipped, so a column ends up null only when every depended row is null
                // there.
                BigDecimal allSum = sum(oneGradeDependDataEntityList, intervalProp.getIntervalPropIndex(), true);
                salaryStdDataEntity.setValueBySeq(allSum, intervalProp.getIntervalPropIndex());
            }
        }
    }

    private static void addAllData(List<SalaryStdDataEntity> rankDataList,
                                   List<SalaryStdDataEntity> salaryStdDataEntities) {
        // Does nothing for a null target or a null or empty source, so callers can pass map
        // lookups that found nothing.
        if (rankDataList == null || salaryStdDataEntities == null || salaryStdDataEntities.isEmpty()) {
            return;
        }
        rankDataList.addAll(salaryStdDataEntities);
    }

    /**
     * 获取依赖职级合计
     *
     * @param rankEntities
     * @return
     */
    private static List<Long> getDependRankIds(List<SalaryRankEntity> rankEntities) {
        // Only ranks returned by GradeRankHelper.fetchStandardRank count as depended ranks for a
        // per-grade total.
        List<SalaryRankEntity> salaryRankEntities = GradeRankHelper.fetchStandardRank(rankEntities);
        // 所有计算的职级ids
        List<Long> dependRankIds = salaryRankEntities.stream().map(SalaryRankEntity::getRankId).collect(Collectors.toList());
        return dependRankIds;
    }

    /**
     * Adds the column at intervalPropSeq over all rows. With isSkipNull true nulls are ignored:
     * [5, null, 3] gives 8 and [null, null] gives null, not 0. With isSkipNull false any null
     * makes the whole sum null. A null or empty list also gives null.
     */
    private static BigDecimal sum(List<SalaryStdDataEntity> tempCalcItemData, int intervalPropSeq, boolean isSkipNull) {
        if (tempCalcItemData == null || tempCalcItemData.isEmpty()) {
            return null;
        }
        BigDecimal sum = BigDecimal.ZERO;
        // 用于判断数据是否有被相加
        // 因为如果数据中有部分为空，如果部分是有数据的，仍然要按照0 + 数据结果进行累加，而不是返回null
        boolean isAdded = false;
        for (SalaryStdDataEntity salaryStdDataEntity : tempCalcItemData) {
            BigDecimal valueBySeq = salaryStdDataEntity.getValueBySeq(intervalPropSeq);
            if (null == valueBySeq) {
                if (isSkipNull) {
                    // 如果是直接跳过，不管下面有没有值，都不需要进行相关结果的设置
                    continue;
                } else {
                    return null;
                }
            }
            isAdded = true;
            sum = sum.add(valueBySeq);
        }
        // Separates "nothing was added" from a genuine sum of zero: [0] returns 0 while [null]
        // returns null.
        if (!isAdded) {
            return null;
        }
        return sum;
    }

    /**
     * 计算固定薪酬占比，根据已封装的计算数据（业务页面封装的计算结果数据）
     *
     * @param allData 计算中间结果数据
     */
    public static void calcFixRatio(SalaryStandardEntryData allData) {
        // Fills the fixed-salary-ratio rows as fixed total divided by total, in percent, using the
        // total rows found in stdDataEntities or summed on the fly.
        List<SalaryStdDataEntity> stdDataEntities = allData.getStdDataEntities();
        List<SalaryStdItemEntity> itemEntities = allData.getItemEntities();
        List<SalaryRankEntity> rankEntities = allData.getRankEntities();
        SalaryStandardBaseEntity stdBaseEntity = allData.getStdBaseEntity();

        boolean existFixScale = false;
        SalaryStdItemEntity fixScaleItem = null;
        // The loop does not stop at the first match, so if the ratio item appears more than once
        // the last one is used.
        for (SalaryStdItemEntity itemEntity : itemEntities) {
            // 如果存在固定薪酬占比项目，则进行计算，否则无需执行该项计算
            if (SalaryStandardConstants.S_ITEM_FIXEDSALARYSCALE.equals(itemEntity.getSalaryItemId())) {
                existFixScale = true;
                fixScaleItem = itemEntity;
            }
        }
        if (!existFixScale) {
            return;
        }

        // Maps every item to the standard ranks it uses; the fixed total, total and ratio items
        // are each looked up in it below.
        Map<Long, Set<Long>> itemUseStdRankMap = SalaryStandardPageInteractionHelper.getItemUseStdRankMap(itemEntities, rankEntities);

        // Ranks at which both totals are read: the fixed total's ranks if it has any, else the
        // total's; a new set is returned, so the addAll below never alters the map's own sets.
        Set<Long> dependStdRankIds = getDependRankIdsForCalcFixRatio(itemUseStdRankMap);
        // 使用标准职级进行计算
        Set<Long> targetStdRankIds = itemUseStdRankMap.get(SalaryStandardConstants.S_ITEM_FIXEDSALARYSCALE);
        // When the two totals use different rank sets no ratio is computed, and the ratio rows
        // keep their previous values.
        boolean isCanCalcStdRank = checkFixRatioCanCalc(itemUseStdRankMap);
        if (isCanCalcStdRank) {
            // The ratio item's own ranks are added so that total rows exist at every rank a ratio
            // row will be computed for.
            if (targetStdRankIds != null) {
                dependStdRankIds.addAll(targetStdRankIds);
            }

            // 有使用标准职级，则进行标准职级的计算，标准职级依赖固定薪酬合计的值，如果固定薪酬合计也有使用标准职级，需要按照标准职级进行计算
            calcStdRankFixRatio(allData, stdDataEntities, stdBaseEntity, fixScaleItem, dependStdRankIds, targetStdRankIds);
        }

    }

    /**
     * 获取进行固定薪酬占比计算需要依赖的职级
     *
     * @param itemUseStdRankMap
     * @return
     */
    private static Set<Long> getDependRankIdsForCalcFixRatio(Map<Long, Set<Long>> itemUseStdRankMap) {
        // The fixed total's ranks take precedence over the total's; an empty result means neither
        // total is rank-based.
        Set<Long> fixSumStdRankIds = itemUseStdRankMap.get(SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL);
        Set<Long> sumStdRankIds = itemUseStdRankMap.get(SalaryStandardConstants.S_ITEM_TOTAL);
        if (fixSumStdRankIds != null && !fixSumStdRankIds.isEmpty()) {
            return new HashSet<>(fixSumStdRankIds);
        } else if (sumStdRankIds != null && !sumStdRankIds.isEmpty()) {
            return new HashSet<>(sumStdRankIds);
        }
        return new HashSet<>(0);
    }

    /**
     * 使用标准职级进行固定薪酬占比项目进行计算
     *
     * @param allData               业务页面封装的计算结果，用于获取相关基础数据
     * @param stdDataEntities       所有的薪酬标准数据
     * @param stdBaseEntity         薪酬标准实体
     * @param fixScaleItem          固定薪酬占比项目
     * @param dependStdRankIds      计算所依赖的职级
     * @param targetStdRankIds      需要进行薪酬占比的职级
     */
    private static void calcStdRankFixRatio(SalaryStandardEntryData allData,
        List<SalaryStdDataEntity> stdDataEntities,
        SalaryStandardBaseEntity stdBaseEntity,
        SalaryStdItemEntity fixScaleItem, Set<Long> dependStdRankIds, Set<Long> targetStdRankIds) {
        // Each total is read from the stored rows at the depended ranks; if none are found it is
        // summed afresh through tempCalcItemSum, so the ratio can still be computed when the table
        // has no matching total rows.
        List<SalaryStdDataEntity> fixSumItemStdData = SalaryStdDataHelper.getByItemIds(Collections.singleton(SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL), stdDataEntities);
        List<SalaryStdDataEntity> fixSumItemStdRankData = SalaryStdDataHelper.getByRankIdOrNull(dependStdRankIds, fixSumItemStdData);
        if (fixSumItemStdRankData.isEmpty()) {
            fixSumItemStdRankData = tempCalcItemSum(allData, SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL, dependStdRankIds, null, false);
        }
        Map<Long, List<SalaryStdDataEntity>> fixSumItemDataMap = SalaryStdDataHelper.groupByGrade(fixSumItemStdRankData);
        List<SalaryStdDataEntity> sumItemStdData = SalaryStdDataHelper.getByItemIds(Collections.singleton(SalaryStandardConstants.S_ITEM_TOTAL), stdDataEntities);
        List<SalaryStdDataEntity> sumItemStdRankData = SalaryStdDataHelper.getByRankIdOrNull(dependStdRankIds, sumItemStdData);
        if (sumItemStdRankData.isEmpty()) {
            sumItemStdRankData = tempCalcItemSum(allData, SalaryStandardConstants.S_ITEM_TOTAL, dependStdRankIds, null, false);
        }
        Map<Long, List<SalaryStdDataEntity>> sumItemDataMap = SalaryStdDataHelper.groupByGrade(sumItemStdRankData);
        List<SalaryStdDataEntity> fixRatioItemStdData = SalaryStdDataHelper.getByItemIds(Collections.singleton(SalaryStandardConstants.S_ITEM_FIXEDSALARYSCALE), stdDataEntities);
        // Ratio rows are narrowed to the ratio item's own ranks, so rows at other ranks keep their
        // values.
        List<SalaryStdDataEntity> fixRatioItemStdRankData = SalaryStdDataHelper.getByRankIdWithNull(targetStdRankIds, fixRatioItemStdData);
        Map<Long, List<SalaryStdDataEntity>> fixRatioItemDataMap = SalaryStdDataHelper.groupByGrade(fixRatioItemStdRankData);
        List<SalaryGradeEntity> gradeEntities = allData.getGradeEntities();
        // One constraint mapping is shared by all grades so that getConstraintWithCache can reuse
        // its lookup for the ratio item.
        EntryFieldConstraintMapping constraintMapping = new EntryFieldConstraintMapping();
        for (SalaryGradeEntity gradeEntity : gradeEntities) {
            Long gradeId = gradeEntity.getGradeId();
            List<SalaryStdDataEntity> oneGradeFixRatioItemDataList = fixRatioItemDataMap.get(gradeId);
            // Grades without ratio rows, or lacking either total, are skipped and keep their ratio
            // rows unchanged.
            if (oneGradeFixRatioItemDataList == null || oneGradeFixRatioItemDataList.size() == 0) {
                continue;
            }
            List<SalaryStdDataEntity> oneGradeFixSumItemDataList = fixSumItemDataMap.get(gradeId);
            List<SalaryStdDataEntity> oneGradeSumItemDataList = sumItemDataMap.get(gradeId);
            if (oneGradeFixSumItemDataList == null || oneGradeSumItemDataList == null) {
                continue;
            }
            // 具体计算所有某一职等固定薪酬占比的工作
            calcOneGradeFixRatioStdRankOrNoRank(stdBaseEntity, fixScaleItem, targetStdRankIds, constraintMapping,
                oneGradeFixRatioItemDataList, oneGradeFixSumItemDataList, oneGradeSumItemDataList);
        }
    }

    /**
     * 判断固定薪酬占比项目是否可以计算
     *
     * @param itemUseStdRankMap
     * @return
     */
    private static boolean checkFixRatioCanCalc(Map<Long, Set<Long>> itemUseStdRankMap) {
        // Returns true when neither total uses standard ranks or both use exactly the same set;
        // false when only one does or the sets differ, as the two totals are then independent per
        // rank.
        Set<Long> fixSumStdRankIds = itemUseStdRankMap.get(SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL);
        Set<Long> sumStdRankIds = itemUseStdRankMap.get(SalaryStandardConstants.S_ITEM_TOTAL);

        boolean isFixSumUseStdRank = fixSumStdRankIds != null && !fixSumStdRankIds.isEmpty();
        boolean isSumUseStdRank = sumStdRankIds != null && !sumStdRankIds.isEmpty();

        if (!isFixSumUseStdRank && !isSumUseStdRank) {
            return true;
        } else if (isFixSumUseStdRank ^ isSumUseStdRank) {
            return false;
        }

        // 即使合计和固定薪酬合计都使用了标准职级，但是使用的标准职级不一样，那其实就是相互独立的
        // 这种情况需要在职级上分别进行计算
        if (fixSumStdRankIds.size() != sumStdRankIds.size()) {
            return false;
        }
        List<Long> tempRankIds = new ArrayList<>(fixSumStdRankIds);
        tempRankIds.retainAll(sumStdRankIds);
        if (tempRankIds.size() != sumStdRankIds.size()) {
            return false;
        }
        return true;
    }

    /**
     * 对于某一特定职等，用于进行计算所有行的固定薪酬占比，其中该职等用于计算的依赖薪酬项目是使用标准职级进行依赖的
     *
     * @param stdBaseEntity             薪酬标准实体
     * @param fixScaleItem              固定薪酬占比项目
     * @param targetStdRankIds          目标计算标准职级的ids
     * @param constraintMapping         小数精度处理映射
     * @param oneGradeFixRatioItemDataList 某一职等的固定薪酬占比薪酬标准数据
     * @param oneGradeFixSumItemDataList   某一职等的固定薪酬合计薪酬标准数据
     * @param oneGradeAllItemDataList      某一职等的所有依赖薪酬项目的薪酬数据
     */
    private static void calcOneGradeFixRatioStdRankOrNoRank(SalaryStandardBaseEntity stdBaseEntity,
        SalaryStdItemEntity fixScaleItem, Set<Long> targetStdRankIds,
        EntryFieldConstraintMapping constraintMapping,
        List<SalaryStdDataEntity> oneGradeFixRatioItemDataList,
        List<SalaryStdDataEntity> oneGradeFixSumItemDataList,
        List<SalaryStdDataEntity> oneGradeAllItemDataList) {
        // The per-rank path applies when the ratio item uses real ranks, i.e. any set other than
        // null, empty or exactly {0}; otherwise one ratio is computed per grade.
        if (targetStdRankIds != null && !targetStdRankIds.isEmpty() && (targetStdRankIds.size() != 1 || !targetStdRankIds
            .contains(0L))) {
            // Grouping by rank lets each ratio row collect its own rank's rows plus the rank-0
            // rows in setItemDependRankDataList.
            Map<Long, List<SalaryStdDataEntity>> oneGradeFixSumItemDataMap = SalaryStdDataHelper.groupByRank(oneGradeFixSumItemDataList);
            Map<Long, List<SalaryStdDataEntity>> oneGradeAllItemDataMap = SalaryStdDataHelper.groupByRank(oneGradeAllItemDataList);

            // 按照职级进行计算
            for (SalaryStdDataEntity salaryStdDataEntity : oneGradeFixRatioItemDataList) {
                Long rankId = salaryStdDataEntity.getRankId();
                List<SalaryStdDataEntity> fixSumItemDataList = new ArrayList<>(10);
                List<SalaryStdDataEntity> allSumItemDataList = new ArrayList<>(10);
                setItemDependRankDataList(oneGradeFixSumItemDataMap, oneGradeAllItemDataMap, rankId, fixSumItemDataList,
                    allSumItemDataList);

                // A rank with no fixed-total rows or no total rows is skipped and keeps its old
                // ratio.
                if (fixSumItemDataList.isEmpty() || allSumItemDataList.isEmpty()) {
                    continue;
                }
                // 进行某一职级的固定薪酬占比计算
                BigDecimal fixedSumData = sum(fixSumItemDataList, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(), true);
                BigDecimal allSumData = sum(allSumItemDataList, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(), true);
                if (fixedSumData == null || allSumData == null) {
                    continue;
                }
                // A zero total yields a ratio of 0 instead of a division error.
                if (allSumData.compareTo(BigDecimal.ZERO) == 0) {
                    salaryStdDataEntity.setMin(BigDecimal.ZERO);
                    continue;
                }
                // Index 1 is the same index resetPrecision pairs with min values, and min is where
                // the ratio is stored.
                DecimalConverter constraint = constraintMapping.getConstraintWithCache(stdBaseEntity, fixScaleItem, null, 1);
                // Example: fixed total 3000 and total 4000 give 3000 / 4000 = 0.75, times 100 is
                // 75, then set to the item's scale, e.g. 75.00 for scale 2.
                salaryStdDataEntity.setMin(fixedSumData.divide(allSumData, CALC_SCALE, ROUNDING_MODE).multiply(BigDecimal.valueOf(100L)).setScale(constraint.getScale(), ROUNDING_MODE));
            }
        } else {
            // 进行某一职等的固定薪酬占比计算
            BigDecimal fixedSumData = sum(oneGradeFixSumItemDataList, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(), true);
            BigDecimal allSumData = sum(oneGradeAllItemDataList, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(), true);
            // 表格展开的情况，因为计算后的值就一条数据，所以取第一条
            if (oneGradeFixRatioItemDataList == null || oneGradeFixRatioItemDataList.size() != 1) {
                return;
            }
            SalaryStdDataEntity salaryStdDataEntity = oneGradeFixRatioItemDataList.get(0);
            if (salaryStdDataEntity == null || fixedSumData == null || allSumData == null) {
                return;
            }
            if (allSumData.compareTo(BigDecimal.ZERO) == 0) {
                salaryStdDataEntity.setMin(BigDecimal.ZERO);
            } else {
                DecimalConverter constraint = constraintMapping.getConstraintWithCache(stdBaseEntity, fixScaleItem, null, 1);
                salaryStdDataEntity.setMin(fixedSumData.divide(allSumData, CALC_SCALE, ROUNDING_MODE).multiply(BigDecimal.valueOf(100L)).setScale(constraint.getScale(), ROUNDING_MODE));
            }
        }
    }

    /**
     * 设置薪酬项目的职级依赖数据
     *
     * @param oneGradeFixSumItemDataMap 一个职等的固定薪酬合计按职级分组的数据
     * @param oneGradeAllItemDataMap    一个职等的所有依赖薪酬项目薪酬数据（组成固定薪酬占比的总数据）
     * @param rankId                    职级id
     * @param fixSumItemDataList        需要设置的固定薪酬合计数据
     * @param allSumItemDataList        需要设置的所有依赖薪酬项目薪酬数据
     */
    private static void setItemDependRankDataList(Map<Long, List<SalaryStdDataEntity>> oneGradeFixSumItemDataMap,
        Map<Long, List<SalaryStdDataEntity>> oneGradeAllItemDataMap,
        Long rankId, List<SalaryStdDataEntity> fixSumItemDataList,
        List<SalaryStdDataEntity> allSumItemDataList) {
        // Each list is built from the rank-0 group and the row's own rank group; groups missing
        // from the maps add nothing.
        List<SalaryStdDataEntity> noRankFixSumDataList = oneGradeFixSumItemDataMap.get(0L);
        List<SalaryStdDataEntity> noRankAllSumDataList = oneGradeAllItemDataMap.get(0L);
        List<SalaryStdDataEntity> fixSumItemDatas = oneGradeFixSumItemDataMap.get(rankId);
        List<SalaryStdDataEntity> allItemDatas = oneGradeAllItemDataMap.get(rankId);
        addAllData(fixSumItemDataList, noRankFixSumDataList);
        addAllData(fixSumItemDataList, fixSumItemDatas);
        addAllData(allSumItemDataList, noRankAllSumDataList);
        addAllData(allSumItemDataList, allItemDatas);
    }

    /**
     * 基于目标的職級和專屬職級信息，对合计项目进行临时合计计算，这里计算不需要判断是否是使用了职级进行合计的
     *
     * @param allData         中间运算的数据
     * @param itemId          薪酬项目id
     * @param targetStdRankIds 目标计算标准职级信息
     * @param targetSpRankIds  专属职级信息
     * @param isHasRankLevelData 是否有计算职级数据
     * @return
     */
    private static List<SalaryStdDataEntity> tempCalcItemSum(SalaryStandardEntryData allData, Long itemId,
        Set<Long> targetStdRankIds, Set<Long> targetSpRankIds, boolean isHasRankLevelData) {
        // Builds a virtual predict item for itemId bound to the given ranks, takes rows for it
        // from createInitStdData over all grades and ranks, and sums the real depended rows into
        // those rows through calcItemSum; the rows returned are those built here.
        List<SalaryStdItemEntity> itemEntities = allData.getItemEntities();
        List<SalaryRankEntity> rankEntities = allData.getRankEntities();
        List<SalaryGradeEntity> gradeEntities = allData.getGradeEntities();
        List<SalaryStdDataEntity> stdDataEntities = allData.getStdDataEntities();
        SalaryStdItemEntity tempFixedItem = SalaryStdItemHelper.generateVirtualItem(allData.getStdBaseEntity().getType(), VarPredictItemType.predict, itemId, targetStdRankIds, targetSpRankIds);
        List<SalaryStdDataEntity> fixedSumItemStdData = SalaryStdDataHelper.createInitStdData(isHasRankLevelData, Collections.singletonList(tempFixedItem), gradeEntities, rankEntities);
        // 获得用于计算的依赖数据
        List<SalaryStdItemEntity> dependItems = SalaryStdItemHelper.getCalcStdItemBySpecialIdentity(itemEntities, itemId);
        // 用于计算合计项目的薪酬项目ids
        Set<Long> dependItemIds = dependItems.stream().map(SalaryStdItemEntity::getSalaryItemId).collect(Collectors.toSet());
        List<SalaryStdDataEntity> dependItemStdData = SalaryStdDataHelper.getByItemIds(dependItemIds, stdDataEntities);
        return calcItemSum(allData, tempFixedItem, fixedSumItemStdData, dependItemStdData);
    }

    /**
     * 基于金额、中位值和系数计算比值
     *
     * @param amount           计算金额
     * @param middleVal        中位值
     * @param coefficientValue 系数
     * @return
     */
    public static BigDecimal calcSalaryRatioNew(BigDecimal amount, BigDecimal middleVal, BigDecimal coefficientValue) {
        // A null amount or middle gives null; a zero middle gives 0 rather than dividing by zero.
        if (amount == null || middleVal == null) {
            return null;
        }
        if (middleVal.compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ZERO;
        }
        // Divides amount by middle times coefficient at CALC_SCALE, then keeps SAVE_SCALE_1
        // decimals. Example: amount 12000, middle 10000 and coefficient 1.2 give 12000 / 12000 =
        // 1.0000.
        return amount.divide(middleVal.multiply(coefficientValue), CALC_SCALE, ROUNDING_MODE).setScale(SAVE_SCALE_1, ROUNDING_MODE);
    }

    /**
     * 判断两个数字是否不相等，空值按0处理
     *
     * @param source 数字 1
     * @param target 数字 2
     * @return true 不相等 false 相等
     */
    public static boolean checkDifferOverCertainValue(BigDecimal source, BigDecimal target) {
        // Nulls count as zero, so null against 0 is equal; compareTo ignores scale, so 5.0 and
        // 5.00 are equal too.
        source = source == null ? BigDecimal.ZERO : source;
        target = target == null ? BigDecimal.ZERO : target;
        return source.compareTo(target) != 0;
    }

    public static void calculate(IFormView form, SalaryStandardEntryData current, Map<String, Object> params) {
        // One event object carries the form, current data and params to both plugin calls, so
        // whatever onDoCalculate writes into it or into current is what afterCalculate sees.
        StdTableCalculateEventArgs evt = new StdTableCalculateEventArgs(form);
        evt.setCurrentData(current);
        evt.setParams(params);

        DefaultStdTableCalculateExtPlugin defaultPlugin = new DefaultStdTableCalculateExtPlugin();
        // The proxy is built with the default plugin and the extension point's interface name;
        // onDoCalculate is invoked through callReplaceIfPresent.
        HRPluginProxy<IStdTableCalculateExtPlugin> proxy = HRPlugInProxyFactory.create(defaultPlugin,
                IStdTableCalculateExtPlugin.class, "kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTableCalculateExtPlugin",
                null);
        proxy.callReplaceIfPresent(pluginObj -> {
            IStdTableCalculateExtPlugin plugin = (IStdTableCalculateExtPlugin) pluginObj;
            plugin.onDoCalculate(evt);
            return null;
        });

        // A second proxy invokes afterCalculate through callAfter, and only once the calculation
        // step above has returned.
        HRPluginProxy<IStdTableCalculateExtPlugin> proxyAfter = HRPlugInProxyFactory.create(defaultPlugin,
                IStdTableCalculateExtPlugin.class, "kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTableCalculateExtPlugin",
                null);
        proxyAfter.callAfter(pluginObj -> {
            IStdTableCalculateExtPlugin plugin = (IStdTableCalculateExtPlugin) pluginObj;
            plugin.afterCalculate(evt);
            return null;
        });
    }

    /**
     * 薪资标准表-基准表数据小数精度修复
     *
     * @param entryData 薪酬标准数据
     */
    public static void resetPrecision(SalaryStandardEntryData entryData) {
        // The mapping caches constraints across rows, so it is created once per call rather than
        // per row.
        EntryFieldConstraintMapping mapping = new EntryFieldConstraintMapping();
        // Rounding happens only when data, items and ranks are all non-empty; otherwise every
        // value is left as it is.
        if (CollectionUtils.isNotEmpty(entryData.getStdDataEntities())
                && CollectionUtils.isNotEmpty(entryData.getItemEntities())
                && CollectionUtils.isNotEmpty(entryData.getRankEntities())) {

            SalaryStandardBaseEntity baseEntity = entryData.getStdBaseEntity();
            // 以<id, entity>的形式进行分组
            Map<Long, SalaryStdItemEntity> itemMap = SalaryStdItemHelper.groupById(entryData.getItemEntities());
            // Rows look up their rank here by rank id; a rank id with no entry passes null as the
            // rank to the constraint lookup.
            Map<Long, SalaryRankEntity> rankMap = GradeRankHelper.groupByRankIdentity(entryData.getRankEntities());

            for (SalaryStdDataEntity data : entryData.getStdDataEntities()) {
                // Null and zero values are skipped, so zeros keep whatever scale they had. Indexes
                // 0 to 3 are paired with salary count, min, middle and max in the four blocks that
                // follow.
                if (data.getSalaryCount() != null && data.getSalaryCount().compareTo(BigDecimal.ZERO) != 0) {
                    DecimalConverter constraint = mapping.getConstraintWithCache(baseEntity,
                            itemMap.get(data.getItemId()), rankMap.get(data.getRankId()), 0);
                    if (constraint != null) {
                        // A missing constraint leaves the value unrounded. Example: a constraint
                        // of scale 2 turns 1234.5 into 1234.50.
                        data.setSalaryCount(data.getSalaryCount().setScale(constraint.getScale(), ROUNDING_MODE));
                    }
                }

                if (data.getMin() != null && data.getMin().compareTo(BigDecimal.ZERO) != 0) {
                    DecimalConverter constraint = mapping.getConstraintWithCache(baseEntity,
                            itemMap.get(data.getItemId()), rankMap.get(data.getRankId()), 1);
                    if (constraint != null) {
                        data.setMin(data.getMin().setScale(constraint.getScale(), ROUNDING_MODE));
                    }
                }

                if (data.getMiddle() != null && data.getMiddle().compareTo(BigDecimal.ZERO) != 0) {
                    DecimalConverter constraint = mapping.getConstraintWithCache(baseEntity,
                            itemMap.get(data.getItemId()), rankMap.get(data.getRankId()), 2);
                    if (constraint != null) {
                        data.setMiddle(data.getMiddle().setScale(constraint.getScale(), ROUNDING_MODE));
                    }
                }

                if (data.getMax() != null && data.getMax().compareTo(BigDecimal.ZERO) != 0) {
                    DecimalConverter constraint = mapping.getConstraintWithCache(baseEntity,
                            itemMap.get(data.getItemId()), rankMap.get(data.getRankId()), 3);
                    if (constraint != null) {
                        data.setMax(data.getMax().setScale(constraint.getScale(), ROUNDING_MODE));
                    }
                }

            }
        }
    }

}
