package kd.swc.hcdm.business.domain.stdapplication.domain.stdscm.entityservice;

/**
 * @Description 系数表实体服务
 */
public class CoefficientTabService {

}
