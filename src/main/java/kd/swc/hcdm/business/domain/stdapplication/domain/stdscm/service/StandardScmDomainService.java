/*
 * Holds references to the four entity services of the salary-standard application domain and
 * exposes them through plain getters and setters, so a caller or container must wire them in
 * before use. Nothing is created here: every getter returns null until its setter has been called,
 * and no method checks or combines the services.
 */
package kd.swc.hcdm.business.domain.stdapplication.domain.stdscm.service;

import kd.hr.hbp.common.util.HrDomainEntity;
import kd.swc.hcdm.business.domain.stdapplication.domain.stdscm.entityservice.CoefficientService;
import kd.swc.hcdm.business.domain.stdapplication.domain.stdscm.entityservice.CoefficientTabService;
import kd.swc.hcdm.business.domain.stdapplication.domain.stdscm.entityservice.SalaryStdScmService;
import kd.swc.hcdm.business.domain.stdapplication.domain.stdscm.entityservice.SalaryStructureService;

/**
 * @Description 薪酬标准应用服务，应用上下文
 */
@HrDomainEntity
public class StandardScmDomainService {

    /**
     * Of the four services held here, only CoefficientService declares methods; the other three
     * classes are empty.
     */
    private CoefficientService coefficientService;
    private CoefficientTabService coefficientTabService;
    private SalaryStdScmService salaryStdScmService;
    private SalaryStructureService salaryStructureService;

    /**
     * Returns the instance given to setCoefficientService, or null if it was never set.
     */
    public CoefficientService getCoefficientService() {
        return coefficientService;
    }

    public void setCoefficientService(CoefficientService coefficientService) {
        this.coefficientService = coefficientService;
    }

    public CoefficientTabService getCoefficientTabService() {
        return coefficientTabService;
    }

    public void setCoefficientTabService(CoefficientTabService coefficientTabService) {
        this.coefficientTabService = coefficientTabService;
    }

    public SalaryStdScmService getSalaryStdScmService() {
        return salaryStdScmService;
    }

    public void setSalaryStdScmService(SalaryStdScmService salaryStdScmService) {
        this.salaryStdScmService = salaryStdScmService;
    }

    public SalaryStructureService getSalaryStructureService() {
        return salaryStructureService;
    }

    public void setSalaryStructureService(SalaryStructureService salaryStructureService) {
        this.salaryStructureService = salaryStructureService;
    }
}
