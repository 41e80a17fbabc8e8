package kd.swc.hcdm.business.domain.salarystandard.calculate;

/**
 * description: 计算模型处理器
 */
public interface CalculateProcessor {
    /**
     * 执行计算
     * @param calcContext
     */
    void calculate(SalaryStdCalcContext calcContext);
}
