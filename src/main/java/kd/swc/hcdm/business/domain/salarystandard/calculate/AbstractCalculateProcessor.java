/*
 * Template for salary-standard calculations: doCalc runs a shared preparation step, then the
 * subclass's calculate, then shared post-processing. All three steps change the
 * SalaryStandardEntryData held by the context. Preparation deduplicates the standard data entries,
 * appends the entries returned by SalaryStdDataHelper.completeStdData and rebuilds the data from
 * the combined list. Post-processing recomputes the subtotals, the grand total and, unless a
 * parameter turns it off, the fixed ratio.
 */
package kd.swc.hcdm.business.domain.salarystandard.calculate;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStdDataEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStdItemEntity;
import kd.swc.hcdm.business.domain.salarystandard.helper.SalaryStdDataHelper;
import kd.swc.hcdm.common.constants.SalaryStandardConstants;

/**
 * description: 生成岗位薪酬标准表
 */
public abstract class AbstractCalculateProcessor implements CalculateProcessor {

    /**
     * 计算前置处理
     *
     * @param calcContext
     */
    protected void prevCalculate(SalaryStdCalcContext calcContext) {
        SalaryStandardEntryData allData = calcContext.getCurrentData();
        List<SalaryStdItemEntity> itemEntities = allData.getItemEntities();

        // distinct relies on SalaryStdDataEntity.equals, so entries that are equal collapse to one
        // before completion works on the list.
        List<SalaryStdDataEntity> entryData = allData.getStdDataEntities().stream().distinct().collect(Collectors.toList());
        List<SalaryRankEntity> usedRanks = allData.getRankEntities();
        List<SalaryStdDataEntity> stdDataOfStandardItem = SalaryStdDataHelper.completeStdData(itemEntities, allData.getGradeEntities(),
                usedRanks, entryData);
        // The whole combined list, not just the new entries, replaces the current data through
        // buildStdData.
        entryData.addAll(stdDataOfStandardItem);
        allData.buildStdData(entryData);
    }

    /**
     * 计算后处理
     *
     * @param calcContext
     */
    protected void afterCalculate(SalaryStdCalcContext calcContext) {

        // 重新计算固定/不固定合计
        SalaryStdCalculateHelper.calcSalaryItemTotal(calcContext.getCurrentData(), SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL);
        SalaryStdCalculateHelper.calcSalaryItemTotal(calcContext.getCurrentData(), SalaryStandardConstants.S_ITEM_UNFIXEDSALARYTOTAL);

        // 重新计算合计
        SalaryStdCalculateHelper.calcSalaryItemTotal(calcContext.getCurrentData(), SalaryStandardConstants.S_ITEM_TOTAL);

        Map<String, Object> params = calcContext.getParams();
        Object isNeedCalcFixedRationObj = params.get("isNeedCalcFixedRation");
        // Fixed-ratio recalculation is on by default. Only a Boolean false under
        // isNeedCalcFixedRation turns it off, so a missing key, a null value or the String "false"
        // leaves it on. The params map itself must not be null.
        boolean isNeedCalcFixedRation = true;
        if (isNeedCalcFixedRationObj instanceof Boolean) {
            isNeedCalcFixedRation = (boolean) isNeedCalcFixedRationObj;
        }
        if (isNeedCalcFixedRation) {
            // 重新计算固定占比
            SalaryStdCalculateHelper.calcFixRatio(calcContext.getCurrentData());
        }

    }

    /**
     * 执行计算
     *
     * @param calcContext
     */
    public final void doCalc(SalaryStdCalcContext calcContext) {
        // Because doCalc is final, every subclass runs in this order.
        prevCalculate(calcContext);
        calculate(calcContext);
        afterCalculate(calcContext);
    }


}
