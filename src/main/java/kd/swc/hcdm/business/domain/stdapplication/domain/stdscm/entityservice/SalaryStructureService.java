package kd.swc.hcdm.business.domain.stdapplication.domain.stdscm.entityservice;

import kd.hr.hbp.common.util.HrDomainEntity;

/**
 * @Description 工资结构实体服务
 */
@HrDomainEntity
public class SalaryStructureService {

}
