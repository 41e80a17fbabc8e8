/*
 * Computes the derived cells of a salary standard table, grade by grade and item by item.
 * prevCalculate stores the base entity and the item and rank lookups that getScale later uses to
 * find each cell's decimal precision. calculate then groups the standard-item rows by grade and
 * item and sorts each group by rank index. It pairs each group with the same item's group in the
 * grade one index lower and hands both to the routine chosen by the table's calculation-method
 * code. Each routine writes median, gear-difference, width or standard-rank values into the min
 * field, or into salaryCount when the item uses salary counts. Each routine also fills the lower
 * grade's coefficient, overlap and isometric cells from the current grade.
 */
package kd.swc.hcdm.business.domain.salarystandard.calculate;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStdDataEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStdItemEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.StdCalculationMethodEntity;
import kd.sdk.swc.hcdm.common.enums.CalculationMethodEnum;
import kd.sdk.swc.hcdm.common.enums.SalaryStandardTypeEnum;
import kd.swc.hcdm.business.domain.salarystandard.constraint.EntryFieldConstraintMapping;
import kd.swc.hcdm.business.domain.salarystandard.converter.DecimalConverter;
import kd.swc.hcdm.business.domain.salarystandard.helper.GradeRankHelper;
import kd.swc.hcdm.business.domain.salarystandard.helper.SalaryStandardPageInteractionHelper;
import kd.swc.hcdm.business.domain.salarystandard.helper.SalaryStdDataHelper;
import kd.swc.hcdm.business.domain.salarystandard.helper.SalaryStdItemHelper;
import kd.swc.hcdm.common.constants.HCDMConstants;
import kd.swc.hcdm.common.constants.SalaryStandardConstants;

import org.apache.commons.collections.CollectionUtils;

/**
 * 宽带型计算处理
 */
public class BroadBandCalcProcessor extends AbstractCalculateProcessor {


    /**
     * Percentage factor: coefficients, overlaps, widths and isometric values are fractions
     * multiplied by it, and a stored width is divided by it before use.
     */
    private static final BigDecimal hundred = SalaryStdCalculateHelper.HUNDRED;

    /**
     * Stands where the formula comments write 2: the code divides the width and the spread by it
     * and multiplies the median by it.
     */
    private static final BigDecimal half = SalaryStdCalculateHelper.HALF;

    private static final BigDecimal onePercent = SalaryStdCalculateHelper.ONE_PERCENT;

    public static final RoundingMode ROUNDING_MODE = HCDMConstants.ROUNDING_MODE;

    /**
     * Intermediate divisions run at ten decimal places; only the final result is rounded to the
     * cell's own scale with ROUNDING_MODE.
     */
    private static final int CALCSCALE = 10;

    private static final int SAVESCALE = 2;

    /**
     * Resolves the decimal constraint for an item and rank pair; getScale reads only the scale
     * from it.
     */
    private EntryFieldConstraintMapping entryFieldConstraintMapping = new EntryFieldConstraintMapping();

    /**
     * Null until prevCalculate runs; every constraint lookup in getScale passes it.
     */
    private SalaryStandardBaseEntity baseEntity;

    /**
     * Read only by getScale; starts empty and is replaced in prevCalculate. calculate builds a
     * local map of the same name, used only for the salary-count flag.
     */
    private Map<Long, SalaryStdItemEntity> itemEntityMap = new NullableConcurrentHashMap<>(16, true);

    /**
     * Rank lookup by rank identity, read only by getScale; it is replaced in prevCalculate, so
     * scale lookups depend on that step having run first.
     */
    private Map<Long, SalaryRankEntity> rankEntityMap = new NullableConcurrentHashMap<>(16, true);

    @Override
    protected void prevCalculate(SalaryStdCalcContext calcContext) {
        // Stores the base entity and the item and rank lookups before delegating to the base
        // class, so getScale can resolve precisions later without the context.
        SalaryStandardEntryData allData = calcContext.getCurrentData();
        this.baseEntity = allData.getStdBaseEntity();
        this.itemEntityMap = SalaryStdItemHelper.groupById(allData.getItemEntities());
        this.rankEntityMap = GradeRankHelper.groupByRankIdentity(allData.getRankEntities());
        super.prevCalculate(calcContext);
    }

    @Override
    public void calculate(SalaryStdCalcContext calcContext) {
        SalaryStandardEntryData stdData = calcContext.getCurrentData();
        SalaryStandardTypeEnum type = stdData.getStdBaseEntity().getType();
        // This local map hides the field of the same name and only decides whether an item uses
        // salary counts.
        Map<Long, SalaryStdItemEntity> itemEntityMap = SalaryStdItemHelper.groupById(stdData.getItemEntities());
        List<SalaryStdDataEntity> stdDataEntities = stdData.getStdDataEntities();
        List<SalaryRankEntity> rankList = stdData.getRankEntities();
        List<SalaryGradeEntity> gradeList = stdData.getGradeEntities();
        // Only standard items are calculated; their salary item ids select the data rows below.
        List<SalaryStdItemEntity> stdItems = SalaryStdItemHelper.fetchStandardItem(stdData.getItemEntities());
        Map<Long, SalaryRankEntity> rankMap = GradeRankHelper.groupByRankIdentity(rankList);
        Map<Long, SalaryGradeEntity> gradeMap = GradeRankHelper.groupByGradeIdentity(gradeList);
        List<SalaryRankEntity> sRanks = GradeRankHelper.fetchStandardRank(rankList);
        List<SalaryStdDataEntity> stdItemData = SalaryStdDataHelper.getByItemIds(
            stdItems.stream().map(SalaryStdItemEntity::getSalaryItemId).collect(Collectors.toSet()), stdDataEntities);
        // Rows are ordered by grade index before grouping. A grade's coefficient, overlap and
        // isometric cells are written while the grade above it is processed, but the grade itself
        // clears them when it is visited. So grades must be visited from the lowest index upward
        // for those values to remain.
        SalaryStdDataHelper.sortByGradeIndex(stdItemData, gradeMap);
        Map<Long, Set<Long>> itemUseStdRankMap = SalaryStandardPageInteractionHelper.getItemUseStdRankMap(stdItems, rankList);
        // Number of standard ranks each item uses; an item linked to six standard rank ids maps to
        // 6. Keys come from one map, so the merge function is never applied.
        Map<Long, Integer> itemUseStdRankNumMap =
            itemUseStdRankMap.entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey,
                    entry1 -> entry1.getValue().size(),
                    (a, b) -> b,
                    () -> new HashMap<>(itemUseStdRankMap.size())));
        // Identities of the standard ranks. The median-width and median-gear methods recompute
        // rows whose rank id is in this set, null or zero.
        Set<Long> standardRankIds = sRanks.stream().map(SalaryRankEntity::getRankId).collect(Collectors.toCollection(() -> new HashSet<>(16)));
        // Nested by grade id, then item id, then that item's rows within the grade.
        Map<Long, Map<Long, List<SalaryStdDataEntity>>> dataMap = SalaryStdDataHelper.groupByGradeItem(stdItemData);

        for (Map.Entry<Long, Map<Long, List<SalaryStdDataEntity>>> outEntry : dataMap.entrySet()) {
            Long gradeId = outEntry.getKey();
            // 当前薪等，需要做高低薪等值的相关计算
            SalaryGradeEntity salaryGradeEntity = gradeMap.get(gradeId);
            // Rows whose grade id has no grade entity are skipped entirely.
            if (salaryGradeEntity == null) {
                continue;
            }
            // The lower grade is the one with index minus one. When none is found,
            // downGradeItemData stays null and no lower-grade cells are written.
            int gradeIndex = salaryGradeEntity.getGradeIndex();
            // 下一等（低一等）的薪等
            SalaryGradeEntity downGrade = GradeRankHelper.getGradeByIndex(gradeIndex - 1, gradeList);
            for (Map.Entry<Long, List<SalaryStdDataEntity>> entry : outEntry.getValue().entrySet()) {
                // 薪酬项目id
                Long itemId = entry.getKey();
                // Items without a standard-rank count are skipped. A count of zero is treated as
                // one, so position rankNum - 1 stays at 0 and the gear-difference divisor path
                // returns zero.
                Integer rankNum = itemUseStdRankNumMap.get(itemId);
                if (rankNum == null || rankNum < 0) {
                    continue;
                } else if (rankNum == 0) {
                    rankNum = 1;
                }
                List<SalaryStdDataEntity> dataList = entry.getValue();
                // The calculation methods read positions 0 and rankNum - 1 and use list positions
                // as rank sequence numbers, so they depend on this ascending order.
                SalaryStdDataHelper.sortByRankIndex(dataList, rankMap);

                List<SalaryStdDataEntity> downGradeItemData = null;
                if (downGrade != null) {
                    Long downGradeId = downGrade.getGradeId();
                    // The lower grade's rows are the same objects held in dataMap, so the writes
                    // made here persist when that grade's own turn comes.
                    downGradeItemData = dataMap.get(downGradeId).get(itemId);
                }
                SalaryStdDataHelper.sortByRankIndex(downGradeItemData, rankMap);
                SalaryStdItemEntity itemEntity = itemEntityMap.get(itemId);
                // Salary counts are used when the item's flag is positive, but a BROADBAND table
                // always computes on min, overriding the flag.
                boolean isUseSalaryCount = itemEntity != null && itemEntity.getItemIsUseSalaryCount() > 0; // 是否使用人数
                if (SalaryStandardTypeEnum.BROADBAND.equals(type)) {
                    isUseSalaryCount = false;
                }
                // The method comes from the table's base entity, so every grade and item of one
                // table uses the same calculation.
                dispatchCalcByMethod(itemId, standardRankIds, stdData.getStdBaseEntity().getCalcMethodEntity(), rankNum, dataList, downGradeItemData, isUseSalaryCount);

            }

        }

    }

    /**
     * 根据不同的计算方式，进行不同的计算
     * @param standardRankIds 宽带型薪酬标准表-标准档的定义的identity的集合
     * @param calcMethod 宽带型薪酬的相关计算方式值
     * @param rankNum 当前薪酬项目使用的标准档的数量
     * @param dataList 当前项目的宽带型的档位数据(升序)
     * @param downGradeItemData 当前计算项目的下一等的档位的数据(升序)
     */
    private void dispatchCalcByMethod(Long itemId, Set<Long> standardRankIds, StdCalculationMethodEntity calcMethod, int rankNum, List<SalaryStdDataEntity> dataList, List<SalaryStdDataEntity> downGradeItemData, boolean isUseSalaryCount) {

        // Codes are compared as strings against the enum codes. A code matching none of the three
        // leaves all rows unchanged, including the lower grade's cells.
        if (String.valueOf(CalculationMethodEnum.GRADE_RANK.getCode()).equals(calcMethod.getCode())) { // 等档计算法
            calcWithMethod_1(itemId, rankNum, dataList, downGradeItemData, isUseSalaryCount);
        } else if (String.valueOf(CalculationMethodEnum.MEDIAN_WIDTH.getCode()).equals(calcMethod.getCode())) { // 中值宽度计算法
            calcWithMethod_2(itemId, standardRankIds, rankNum, dataList, downGradeItemData, isUseSalaryCount);
        } else if (String.valueOf(CalculationMethodEnum.MEDIAN_GEAR.getCode()).equals(calcMethod.getCode())) { // 中值档差计算法
            calcWithMethod_3(itemId, standardRankIds, rankNum, dataList, downGradeItemData, isUseSalaryCount);
        }


    }

    /**
     * 计算方法:  等档计算法
     * @param rankNum 当前项目使用的标准档的数量
     * @param dataList 当前项目的宽带型的档位数据(升序)
     * @param downGradeItemData 当前项目的下一等的档位的数据(升序)
     */
    private void calcWithMethod_1(Long itemId, int rankNum, List<SalaryStdDataEntity> dataList, List<SalaryStdDataEntity> downGradeItemData, boolean isUseSalaryCount) {
        // With no rows nothing is computed, and the lower grade's cells are not touched.
        if (dataList.isEmpty()) {
            return;
        }

        SalaryStdDataEntity midEntity = null; // 中值
        SalaryStdDataEntity gearDiffEntity = null; // 档差
        SalaryStdDataEntity widthEnt = null;

        // 1、 获取当前档位中值
        BigDecimal midVal = SalaryStdDataHelper.getMiddleValueByStandardRankData(dataList.subList(0, rankNum), !isUseSalaryCount);
        // The median is derived from the first rankNum rows, which must exist or subList throws.
        // It is stored in the median-value row, which the grade above later reads for its
        // isometric calculation.
        List<SalaryStdDataEntity> medianValueRankDatas = SalaryStdDataHelper.getByRankIds(Collections.singleton(SalaryStandardConstants.S_RANK_MEDIANVALUE), dataList);
        if (!medianValueRankDatas.isEmpty()) {
            midEntity = medianValueRankDatas.get(0);
            if (!isUseSalaryCount) {
                midEntity.setMin(midVal);
            } else {
                midEntity.setSalaryCount(midVal);
            }
        }

        // 2、 获取当前档位档差
        List<SalaryStdDataEntity> gearDifferenceRankDatas = SalaryStdDataHelper.getByRankIds(Collections.singleton(SalaryStandardConstants.S_RANK_GEARDIFFERENCE), dataList);
        if (!gearDifferenceRankDatas.isEmpty()) {
            gearDiffEntity = gearDifferenceRankDatas.get(0);
        }
        // The lowest standard rank is at position 0 and the highest at rankNum - 1. For example,
        // 1000 and 1500 over six ranks give a gear difference of 500 / 5 = 100.
        SalaryStdDataEntity minEntity = dataList.get(0);
        SalaryStdDataEntity maxEntity = dataList.get(rankNum - 1);
        BigDecimal gearDiffVal = null;
        if (!isUseSalaryCount) {
            if (null != minEntity.getMin() && null != maxEntity.getMin()) {
                if (gearDiffEntity != null) {
                    gearDiffVal = calcGearDiffWithMaxAndMin(maxEntity.getMin(), minEntity.getMin(), rankNum, getScale(gearDiffEntity, 1));
                    gearDiffEntity.setMin(gearDiffVal);
                } else {
                    // Without a gear-difference row the value is still computed, using the scale
                    // registered for the item and the gear-difference rank, because the width
                    // below needs it.
                    gearDiffVal = calcGearDiffWithMaxAndMin(maxEntity.getMin(), minEntity.getMin(), rankNum, getScale(itemId, SalaryStandardConstants.S_RANK_GEARDIFFERENCE, 1));
                }
            } else {
                // A missing endpoint clears the gear-difference row and leaves gearDiffVal null,
                // which makes the width null too.
                if (gearDiffEntity != null) {
                    gearDiffEntity.setMin(null);
                }
            }
        } else {
            if (null != minEntity.getSalaryCount() && null != maxEntity.getSalaryCount()) {
                if (gearDiffEntity != null) {
                    gearDiffVal = calcGearDiffWithMaxAndMin(maxEntity.getSalaryCount(), minEntity.getSalaryCount(), rankNum, getScale(gearDiffEntity, 1));
                    gearDiffEntity.setSalaryCount(gearDiffVal);
                } else {
                    gearDiffVal = calcGearDiffWithMaxAndMin(maxEntity.getSalaryCount(), minEntity.getSalaryCount(), rankNum, getScale(itemId, SalaryStandardConstants.S_RANK_GEARDIFFERENCE, 1));
                }
            } else {
                if (gearDiffEntity != null) {
                    gearDiffEntity.setSalaryCount(null);
                }
            }
        }


        // 3、当前档位的档宽
        List<SalaryStdDataEntity> widthRankDatas = SalaryStdDataHelper.getByRankIds(Collections.singleton(SalaryStandardConstants.S_RANK_WIDTH), dataList);
        if (!widthRankDatas.isEmpty()) {
            widthEnt = widthRankDatas.get(0);
            if (!isUseSalaryCount) {
                // The width is derived from the median computed above and the gear difference. A
                // single rank gives a gear difference of zero and therefore a width of zero.
                widthEnt.setMin(calcWidthWithMidAndGearDiff(midVal, gearDiffVal, rankNum, getScale(widthEnt, 1)));
            } else {
                widthEnt.setSalaryCount(calcWidthWithMidAndGearDiff(midVal, gearDiffVal, rankNum, getScale(widthEnt, 1)));
            }

        }


        // 计算下一等该薪酬项目的值
        calcDownGrade3Rank(rankNum, dataList, downGradeItemData, midVal, minEntity, isUseSalaryCount);

    }

    /**
     * 计算方法:  中值宽度计算法
     * @param standardRankIds 标准档的salaryRank的ids
     * @param rankNum 当前项目使用的标准档的数量
     * @param dataList 当前项目的宽带型的档位数据(升序)
     * @param downGradeItemData 当前项目的下一等的档位的数据(升序)
     */
    private void calcWithMethod_2(Long itemId, Set<Long> standardRankIds, int rankNum, List<SalaryStdDataEntity> dataList, List<SalaryStdDataEntity> downGradeItemData, boolean isUseSalaryCount) {
        // 1、取当前档位的中值
        List<SalaryStdDataEntity> middleEntDatas = SalaryStdDataHelper.getByRankIds(Collections.singleton(SalaryStandardConstants.S_RANK_MEDIANVALUE), dataList);
        // The median and width are inputs in this method. A missing row leaves its value null,
        // which turns the gear difference and every standard rank null.
        BigDecimal middleVal = null;
        if (!middleEntDatas.isEmpty()) {
            if (!isUseSalaryCount) {
                middleVal = middleEntDatas.get(0).getMin();
            } else {
                middleVal = middleEntDatas.get(0).getSalaryCount();
            }
        }

        // 2、 取当前档位的档宽
        List<SalaryStdDataEntity> widthEntDatas = SalaryStdDataHelper.getByRankIds(Collections.singleton(SalaryStandardConstants.S_RANK_WIDTH), dataList);
        BigDecimal widthVal = null;
        if (!widthEntDatas.isEmpty()) {
            if (!isUseSalaryCount) {
                widthVal = widthEntDatas.get(0).getMin();
            } else {
                widthVal = widthEntDatas.get(0).getSalaryCount();
            }
        }
        // 3、计算档差
        List<SalaryStdDataEntity> gearDiffEntDatas = SalaryStdDataHelper.getByRankIds(Collections.singleton(SalaryStandardConstants.S_RANK_GEARDIFFERENCE), dataList);
        BigDecimal gearDiffVal = null;
        if (!gearDiffEntDatas.isEmpty()) {
            SalaryStdDataEntity gearDiffEnt = gearDiffEntDatas.get(0);
            // The gear difference is derived from median and width, then stored in its row when
            // that row exists.
            gearDiffVal = calcGearDiffWithMidAndWidth(middleVal, widthVal, rankNum, getScale(gearDiffEnt, 1));
            if (!isUseSalaryCount) {
                gearDiffEnt.setMin(gearDiffVal);
            } else {
                gearDiffEnt.setSalaryCount(gearDiffVal);
            }
        } else {
                // Without a gear-difference row, the scale is looked up by item id and the
                // gear-difference rank so the rank values below can still be computed.
                gearDiffVal = calcGearDiffWithMidAndWidth(middleVal, widthVal, rankNum, getScale(itemId, SalaryStandardConstants.S_RANK_GEARDIFFERENCE, 1));
        }

        // 4、计算标准档位的值
        for (int i = 0; i < dataList.size(); i++) {
            SalaryStdDataEntity tempData = dataList.get(i);
            // Only rows whose rank id is a standard rank, null or zero are recomputed; other rows
            // keep their values. The position i counts from the first row of the sorted list.
            if (!standardRankIds.contains(tempData.getRankId()) && tempData.getRankId() != null && tempData.getRankId() != 0) {
                continue;
            }

            if (!isUseSalaryCount) {
                // With rankNum 1 and index 0 the result equals the median. Otherwise the first
                // position lies (rankNum - 1) * gearDiff / half below the median, and each later
                // position adds one gear difference.
                tempData.setMin(calcStdRankWithMidAndGearDiff(i, middleVal, gearDiffVal, rankNum, getScale(tempData, 1)));
            } else {
                tempData.setSalaryCount(calcStdRankWithMidAndGearDiff(i, middleVal, gearDiffVal, rankNum, getScale(tempData, 1)));
            }
        }
        // 计算下一等该薪酬项目的值
        SalaryStdDataEntity minEntity = dataList.get(0);
        // minEntity is taken after the loop, so the lower grade's coefficient and overlap use the
        // recomputed lowest rank.
        calcDownGrade3Rank(rankNum, dataList, downGradeItemData, middleVal, minEntity, isUseSalaryCount);

    }

    /**
     * 计算方法:  中值档差计算法
     * @param standardRankIds 标准档的salaryRank的ids
     * @param rankNum 当前项目使用的标准档的数量
     * @param dataList 当前项目的宽带型的档位数据(升序)
     * @param downGradeItemData 当前项目的下一等的档位的数据(升序)
     */
    private void calcWithMethod_3(Long itemId, Set<Long> standardRankIds, int rankNum, List<SalaryStdDataEntity> dataList, List<SalaryStdDataEntity> downGradeItemData, boolean isUseSalaryCount) {
        // 1、取当前档位的中值
        List<SalaryStdDataEntity> middleEntDatas = SalaryStdDataHelper.getByRankIds(Collections.singleton(SalaryStandardConstants.S_RANK_MEDIANVALUE), dataList);
        // Here the median and the gear difference are both inputs; the standard ranks and the
        // width are derived from them.
        BigDecimal middleVal = null;
        if (!middleEntDatas.isEmpty()) {
            if (!isUseSalaryCount) {
                middleVal = middleEntDatas.get(0).getMin();
            } else {
                middleVal = middleEntDatas.get(0).getSalaryCount();
            }
        }
        // 2、 取当前档位的档差
        BigDecimal gearDiffVal = null;
        List<SalaryStdDataEntity> gearDifferenceRankDatas = SalaryStdDataHelper.getByRankIds(Collections.singleton(SalaryStandardConstants.S_RANK_GEARDIFFERENCE), dataList);
        if (!gearDifferenceRankDatas.isEmpty()) {
            if (!isUseSalaryCount) {
                gearDiffVal = gearDifferenceRankDatas.get(0).getMin();
            } else {
                gearDiffVal = gearDifferenceRankDatas.get(0).getSalaryCount();
            }
        }
        // 3、 计算标准档位的值
        for (int i = 0; i < dataList.size(); i++) {
            SalaryStdDataEntity tempData = dataList.get(i);
            // The same filter and positional indexing as in the median-width method apply.
            if (!standardRankIds.contains(tempData.getRankId()) && tempData.getRankId() != null && tempData.getRankId() != 0) {
                continue;
            }
            if (!isUseSalaryCount) {
                tempData.setMin(calcStdRankWithMidAndGearDiff(i, middleVal, gearDiffVal, rankNum, getScale(tempData, 1)));
            } else {
                tempData.setSalaryCount(calcStdRankWithMidAndGearDiff(i, middleVal, gearDiffVal, rankNum, getScale(tempData, 1)));
            }
        }

        // 4、计算档宽值
        List<SalaryStdDataEntity> gradeWidthDatas = SalaryStdDataHelper.getByRankIds(Collections.singleton(SalaryStandardConstants.S_RANK_WIDTH), dataList);
        // The width is computed after the ranks from the same median and gear difference. A null
        // input makes it null, and a zero input makes it zero.
        if (!gradeWidthDatas.isEmpty()) {
            SalaryStdDataEntity gradeWidth = gradeWidthDatas.get(0);
            if (!isUseSalaryCount) {
                gradeWidth.setMin(calcWidthWithMidAndGearDiff(middleVal, gearDiffVal, rankNum, getScale(gradeWidth, 1)));
            } else {
                gradeWidth.setSalaryCount(calcWidthWithMidAndGearDiff(middleVal, gearDiffVal, rankNum, getScale(gradeWidth, 1)));
            }
        }

        // 5、计算下一等的参与调差覆盖和同幅度的值
        SalaryStdDataEntity minEntity = dataList.get(0);
        // The lowest rank just recomputed serves as the current minimum for the lower grade's
        // cells.
        calcDownGrade3Rank(rankNum, dataList, downGradeItemData, middleVal, minEntity, isUseSalaryCount);


    }

    /**
     * 计算下一等的参与调差覆盖和同幅度的值
     * @param rankNum 当前项目使用的标准档的数量
     * @param dataList 当前项目的宽带型的档位数据
     * @param downGradeItemData 下一等薪等的相同项目的数据
     * @param midVal 当前档位的中值
     * @param minEntity 当前档位的最低档
     */
    private void calcDownGrade3Rank(int rankNum, List<SalaryStdDataEntity> dataList, List<SalaryStdDataEntity> downGradeItemData, BigDecimal midVal, SalaryStdDataEntity minEntity, boolean isUseSalaryCount) {
        // 2、 获取当前档位的 【参与调差】
        List<SalaryStdDataEntity> incrEntDatas = SalaryStdDataHelper.getByRankIds(Collections.singleton(SalaryStandardConstants.S_RANK_INCREASINGCOEFFICIENT), dataList);
        // The current grade's coefficient, overlap and isometric cells are always cleared here.
        // They describe this grade relative to the grade above and are filled again only when that
        // grade is processed.
        if (!incrEntDatas.isEmpty()) {
            SalaryStdDataEntity incrEnt = incrEntDatas.get(0);
            if (!isUseSalaryCount) {
                incrEnt.setMin(null);
            } else {
                incrEnt.setSalaryCount(null);
            }

        }
        // 3、 获取当前档位的 【档位覆盖】
        List<SalaryStdDataEntity> overlapEntDatas = SalaryStdDataHelper.getByRankIds(Collections.singleton(SalaryStandardConstants.S_RANK_OVERLAP), dataList);
        if (!overlapEntDatas.isEmpty()) {
            SalaryStdDataEntity overlapEnt = overlapEntDatas.get(0);
            if (!isUseSalaryCount) {
                overlapEnt.setMin(null);
            } else {
                overlapEnt.setSalaryCount(null);
            }
        }

        // 4、取当前档位的 【同幅度】
        List<SalaryStdDataEntity> isometricEntDatas = SalaryStdDataHelper.getByRankIds(Collections.singleton(SalaryStandardConstants.S_RANK_ISOMETRIC), dataList);
        if (!isometricEntDatas.isEmpty()) {
            SalaryStdDataEntity isometricEnt = isometricEntDatas.get(0);
            if (!isUseSalaryCount) {
                isometricEnt.setMin(null);
            } else {
                isometricEnt.setSalaryCount(null);
            }
        }

        //******************* 以下处理  下一等  的【参与调差】和【档位覆盖】和【同幅度】
        if (CollectionUtils.isEmpty(downGradeItemData)) {
            return;
        }
        // 下一等的最低档的数据
        SalaryStdDataEntity downGradeMin = downGradeItemData.get(0);
        // 下一等的最高档的数据
        SalaryStdDataEntity downGradeMax = downGradeItemData.get(rankNum - 1);
        // 下一等该项目的中值
        BigDecimal downGradeMiddleVal = null;
        // The lower grade's median is read as stored, so it reflects whatever that grade's own
        // calculation wrote earlier.
        List<SalaryStdDataEntity> downGradeMiddleDatas = SalaryStdDataHelper.getByRankIds(Collections.singleton(SalaryStandardConstants.S_RANK_MEDIANVALUE), downGradeItemData);
        if (!downGradeMiddleDatas.isEmpty()) {
            if (!isUseSalaryCount) {
                downGradeMiddleVal = downGradeMiddleDatas.get(0).getMin();
            } else {
                downGradeMiddleVal = downGradeMiddleDatas.get(0).getSalaryCount();
            }
        }

        // 计算下一等的参与调差的值
        List<SalaryStdDataEntity> downGradeIncrEntDatas = SalaryStdDataHelper.getByRankIds(Collections.singleton(SalaryStandardConstants.S_RANK_INCREASINGCOEFFICIENT), downGradeItemData);
        if (!downGradeIncrEntDatas.isEmpty()) {
            SalaryStdDataEntity downGradeIncrEnt = downGradeIncrEntDatas.get(0);
            if (!isUseSalaryCount) {
                // For example, a current minimum of 1200 and a lower minimum of 1000 give (1200 -
                // 1000) / 1000 * 100 = 20.
                downGradeIncrEnt.setMin(calcIncrCoef(minEntity.getMin(), downGradeMin.getMin(), getScale(downGradeIncrEnt, 1)));
            } else {
                downGradeIncrEnt.setSalaryCount(calcIncrCoef(minEntity.getSalaryCount(), downGradeMin.getSalaryCount(), getScale(downGradeIncrEnt, 1)));
            }
        }
        // 计算下一等的档位覆盖
        List<SalaryStdDataEntity> downGradeOverlapEntDatas = SalaryStdDataHelper.getByRankIds(Collections.singleton(SalaryStandardConstants.S_RANK_OVERLAP), downGradeItemData);
        if (!downGradeOverlapEntDatas.isEmpty()) {
            SalaryStdDataEntity downGradeOverlapEnt = downGradeOverlapEntDatas.get(0);
            if (!isUseSalaryCount) {
                // For example, a lower grade spanning 1000 to 1500 with a current minimum of 1200
                // gives (1500 - 1200) / 500 * 100 = 60.
                downGradeOverlapEnt.setMin(calcOverlap(minEntity.getMin(), downGradeMin.getMin(), downGradeMax.getMin(), getScale(downGradeOverlapEnt, 1)));
            } else {
                downGradeOverlapEnt.setSalaryCount(calcOverlap(minEntity.getSalaryCount(), downGradeMin.getSalaryCount(), downGradeMax.getSalaryCount(), getScale(downGradeOverlapEnt, 1)));
            }
        }
        // 计算下一等的同幅度
        List<SalaryStdDataEntity> downGradeIsometricEntDatas = SalaryStdDataHelper.getByRankIds(Collections.singleton(SalaryStandardConstants.S_RANK_ISOMETRIC), downGradeItemData);
        if (!downGradeIsometricEntDatas.isEmpty()) {
            SalaryStdDataEntity downGradeIsometricEnt = downGradeIsometricEntDatas.get(0);
            if (!isUseSalaryCount) {
                // midVal is this grade's median as computed or read by the calling method. For
                // example, 1320 against a lower median of 1100 gives 120 - 100 = 20.
                downGradeIsometricEnt.setMin(calcIsometric(midVal, downGradeMiddleVal, getScale(downGradeIsometricEnt, 1)));
            } else {
                downGradeIsometricEnt.setSalaryCount(calcIsometric(midVal, downGradeMiddleVal, getScale(downGradeIsometricEnt, 1)));
            }
        }

    }

    /**
     * 获取精度，无约束时为0
     */
    private int getScale(SalaryStdDataEntity entity, int seq) {
        // Precision comes from the constraint for the row's item and rank at sequence 1. Without a
        // constraint the scale is 0, so results round to whole numbers.
        DecimalConverter constraint =
            entryFieldConstraintMapping.getConstraintWithCache(baseEntity, itemEntityMap.get(entity.getItemId()),
                rankEntityMap.get(entity.getRankId()), seq);
        return constraint == null ? 0 : constraint.getScale();
    }

    /**
     * Resolves the item and rank by id, so a scale can be found even when no row exists for that
     * rank.
     */
    private int getScale(Long itemId, Long rankId, int seq) {
        DecimalConverter constraint =
            entryFieldConstraintMapping.getConstraintWithCache(baseEntity, itemEntityMap.get(itemId),
                rankEntityMap.get(rankId), seq);
        return constraint == null ? 0 : constraint.getScale();
    }

    // 档差=（档高-档低）/（档数-1）
    private BigDecimal calcGearDiffWithMaxAndMin(BigDecimal max, BigDecimal min, int rankNum, int scale) {
        // Fewer than two ranks have no spread, so zero is returned instead of dividing by zero.
        // Callers check max and min for null before calling.
        if (rankNum <= 1) {
            return BigDecimal.ZERO;
        }

        return max.subtract(min).
            divide(BigDecimal.valueOf(rankNum - 1), CALCSCALE, ROUNDING_MODE).setScale(scale, ROUNDING_MODE);
    }

    // 档差=中值*档宽/（档数-1)*(1+档宽/2)
    private BigDecimal calcGearDiffWithMidAndWidth(BigDecimal midVal, BigDecimal widthVal, int rankNum, int scale) {
        // A missing median or width propagates as null. The rank-count check comes after it, so
        // null wins over zero.
        if (null == midVal || null == widthVal) {
            return null;
        }

        if (rankNum <= 1) {
            return BigDecimal.ZERO;
        }

        // The width is stored as a percentage and converted to a fraction first, e.g. 50 becomes
        // 0.5 at ten decimal places.
        widthVal = widthVal.divide(hundred, CALCSCALE, ROUNDING_MODE);
        return midVal.multiply(widthVal).
            divide(BigDecimal.valueOf(rankNum - 1).multiply(BigDecimal.ONE.add(widthVal.divide(half, CALCSCALE, ROUNDING_MODE))),
                    CALCSCALE, ROUNDING_MODE).setScale(scale, ROUNDING_MODE);
    }

    /**
     * 档宽 = (档数-1)*档差*2 / (2中值-(档数-1)*档差) * 100
     * @param midVal 当前档位的中值
     * @param gearDiffVal 当期档位的档差
     * @param rankNum 当前项目使用的标准档的档数
     */
    private static BigDecimal calcWidthWithMidAndGearDiff(BigDecimal midVal, BigDecimal gearDiffVal, int rankNum, int scale) {
        // Null inputs give null. A zero median or gear difference gives zero without evaluating
        // the formula.
        if (null == midVal || null == gearDiffVal) {
            return null;
        }
        if (midVal.compareTo(BigDecimal.ZERO) == 0 || gearDiffVal.compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ZERO;
        }
        BigDecimal rNum = BigDecimal.valueOf(rankNum);
        // Denominator of the formula: the median times half, minus the full spread (rankNum - 1) *
        // gearDiff.
        BigDecimal subtract = midVal.multiply(half).subtract(rNum.subtract(BigDecimal.ONE).multiply(gearDiffVal));
        // When the spread equals median times half, the denominator is zero and the result is zero
        // instead of a division error.
        if (subtract.compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ZERO;
        }
        return rNum.subtract(BigDecimal.ONE).multiply(gearDiffVal).multiply(half).
                divide(subtract, CALCSCALE, ROUNDING_MODE).multiply(hundred).setScale(scale, ROUNDING_MODE);
    }

    /**
     * 区间档 = 中值 -(档数-1)* 档差/2 + 档位序号 * 档差
     * @param index 档位序号 当前为增序，序号，从零开始
     * @param midVal 当前档位的中值
     * @param gearDiffVal 当期档位的档差
     * @param rankNum 当前项目使用的标准档的档数
     */
    private static BigDecimal calcStdRankWithMidAndGearDiff(int index, BigDecimal midVal, BigDecimal gearDiffVal, int rankNum, int scale) {
        // Null inputs give null. A zero median makes every rank zero, even when the gear
        // difference is not zero.
        if (null == midVal || null == gearDiffVal) {
            return null;
        }
        if (midVal.compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ZERO;
        }
        BigDecimal rNum = BigDecimal.valueOf(rankNum);
        // Only the division by half runs at ten places; the subtraction and the index term are
        // exact until the final setScale.
        return midVal.subtract(rNum.subtract(BigDecimal.ONE).multiply(gearDiffVal).divide(half, CALCSCALE, ROUNDING_MODE))
                .add(BigDecimal.valueOf(index).multiply(gearDiffVal)).setScale(scale, ROUNDING_MODE);
    }

    /**
     * 参与调差 = (当前等档低值 - 下一等档低值) / 下一等档低值 * 100
     */
    private static BigDecimal calcIncrCoef(BigDecimal uGradeMinVal, BigDecimal minVal, int scale) {
        if (null == uGradeMinVal || null == minVal) {
            return null;
        }
        // A zero lower minimum returns zero rather than dividing by zero.
        if (minVal.compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ZERO;
        }
        // The relative rise of this grade's minimum over the lower grade's minimum, expressed as a
        // percentage.
        return uGradeMinVal.subtract(minVal).divide(minVal, CALCSCALE, ROUNDING_MODE).multiply(hundred).setScale(scale, ROUNDING_MODE);
    }

    /**
     * 当前档位下一等的档位覆盖 = (当前档位的下一等的最大值 - 当前档位的最小值) / (当前档位的下一等的最大值 - 当前档位的下一等的最小值) * 100
     * @param uGradeMinVal 当前档位的最小值
     * @param minVal  当前档位的下一等的最小值
     * @param maxVal  当前档位的下一等的最大值
     */
    private BigDecimal calcOverlap(BigDecimal uGradeMinVal, BigDecimal minVal, BigDecimal maxVal, int scale) {
        if (null == uGradeMinVal || null == minVal || null == maxVal) {
            return null;
        }

        // A lower grade whose minimum equals its maximum has no range, so zero is returned.
        if (maxVal.subtract(minVal).compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ZERO;
        }

        // The share of the lower grade's range that lies above this grade's minimum, expressed as
        // a percentage. A current minimum above the lower maximum gives a negative value.
        return maxVal.subtract(uGradeMinVal).divide(maxVal.subtract(minVal), CALCSCALE, ROUNDING_MODE).multiply(hundred)
                .setScale(scale, ROUNDING_MODE);
    }

    /**
     * 当前档位  下一等的同幅度 = (当前档位的中值 / 当前档位的下一等的中值) * 100 - 100
     * @param midVal  当前档位的中值
     * @param downGradeMiddleVal 当前档位的下一等的中值 (不同薪等相同薪酬项目的中值)
     */
    private BigDecimal calcIsometric(BigDecimal midVal, BigDecimal downGradeMiddleVal, int scale) {
        if (null == midVal || null == downGradeMiddleVal) {
            return null;
        }
        // A zero lower median returns zero rather than dividing by zero.
        if (downGradeMiddleVal.compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ZERO;
        }
        // Multiplying by hundred before the division keeps ten decimal places of the percentage
        // itself.
        return midVal.multiply(hundred).divide(downGradeMiddleVal, CALCSCALE, ROUNDING_MODE).subtract(hundred).setScale(scale, ROUNDING_MODE);
    }

}
