/*
 * Default calculation hook: it chooses processors by the standard's type and runs them against one
 * shared context built from the event's data and parameters.
 */
package kd.swc.hcdm.business.domain.salarystandard.calculate;

import kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTableCalculateExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.StdTableCalculateEventArgs;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.enums.SalaryStandardTypeEnum;

/**
 * description: 系统默认插件实现,生成岗位薪酬标准表
 */
public class DefaultStdTableCalculateExtPlugin implements IStdTableCalculateExtPlugin {
    @Override
    public void onDoCalculate(StdTableCalculateEventArgs evt) {
        SalaryStdCalcContext calcContext = new SalaryStdCalcContext(evt.getCurrentData(), evt.getParams());
        SalaryStandardEntryData stdTable = evt.getCurrentData();
        SalaryStandardTypeEnum type = stdTable.getStdBaseEntity().getType();
        if (SalaryStandardTypeEnum.BROADBAND.equals(type)) {//宽带
            new BroadBandCalcProcessor().doCalc(calcContext);
        } else if (SalaryStandardTypeEnum.SALARYCOUNT.equals(type)) {//薪时
            // Salary-count standards run the broadband calculation first and then the salary-count
            // one on the same context, so the second sees the first's results. Each doCalc repeats
            // the shared pre- and post-processing. Standards of any other type get no calculation.
            new BroadBandCalcProcessor().doCalc(calcContext);
            new SalaryCountCalcProcessor().doCalc(calcContext);
        }
    }

    @Override
    public void afterCalculate(StdTableCalculateEventArgs evt) {

    }

}
