package kd.swc.hcdm.business.domain.stdapplication.domain.stdscm.entityservice;

import kd.hr.hbp.common.util.HrDomainEntity;

/**
 * @Description 薪酬标准应用域实体服务，封装所有关于薪酬标准应用实体的 数据获取与操作 逻辑
 */
@HrDomainEntity
public class SalaryStdScmService {

}
