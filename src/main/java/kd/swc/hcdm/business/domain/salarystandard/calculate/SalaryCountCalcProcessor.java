/*
 * Salary-count calculation: the standard data is grouped by item, and each item's values are
 * recalculated from the standard's salary-count amount. The currency's amount precision is passed
 * in as the scale. The inherited prevCalculate and afterCalculate handle completion and totals.
 */
package kd.swc.hcdm.business.domain.salarystandard.calculate;

import java.util.List;
import java.util.Map;

import kd.bos.orm.util.CollectionUtils;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStdDataEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStdItemEntity;
import kd.swc.hcdm.business.domain.salarystandard.helper.SalaryStdDataHelper;
import kd.swc.hcdm.business.domain.salarystandard.helper.SalaryStdItemHelper;

/**
 * description: 生成岗位薪酬标准表
 */
public class SalaryCountCalcProcessor extends AbstractCalculateProcessor {

    @Override
    protected void prevCalculate(SalaryStdCalcContext calcContext) {
        super.prevCalculate(calcContext);
    }

    @Override
    public void calculate(SalaryStdCalcContext calcContext) {
        SalaryStandardEntryData stdData = calcContext.getCurrentData();
        // Without a currency the scale defaults to 2. The scale is read before the empty check
        // below.
        int amountScale = stdData.getStdBaseEntity().getCurrencyEntity() == null ? 2 :
                stdData.getStdBaseEntity().getCurrencyEntity().getAmtPrecision();

        if (CollectionUtils.isEmpty(stdData.getStdDataEntities()) || CollectionUtils.isEmpty(stdData.getItemEntities())) {
            return;
        }
        Map<Long, List<SalaryStdDataEntity>> itemDataMap = SalaryStdDataHelper.groupByItem(stdData.getStdDataEntities());
        List<SalaryStdItemEntity> salaryStdItemEntities = SalaryStdItemHelper.fetchStandardItem(stdData.getItemEntities());
        Map<Long, SalaryStdItemEntity> itemEntityMap = SalaryStdItemHelper.groupById(salaryStdItemEntities);
        for (Map.Entry<Long, List<SalaryStdDataEntity>> entry : itemDataMap.entrySet()) {
            Long itemIdentity = entry.getKey();
            List<SalaryStdDataEntity> itemDatas = entry.getValue();
            SalaryStdItemEntity salaryStdItemEntity = itemEntityMap.get(itemIdentity);
            // An item counts as salary-count only if it is found among the standard items and its
            // flag is positive. A flag of 1 gives true and 0 gives false. Data whose item id has
            // no standard item entry is still passed on, with false.
            boolean isUseSalaryCount = salaryStdItemEntity != null && salaryStdItemEntity.getItemIsUseSalaryCount() > 0;
            SalaryStdCalculateHelper.calcValueBySalaryCount(itemDatas, stdData.getStdBaseEntity().getSalaryCountAmount(), amountScale,
                    isUseSalaryCount);
        }

    }
}
