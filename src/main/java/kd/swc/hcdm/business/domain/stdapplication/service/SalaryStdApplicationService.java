/*
 * Application-level facade over salary standard operations: every business method passes its
 * arguments unchanged to the injected SalaryStdDomainService and returns that service's result.
 * Both domain services are supplied through setters. A business method called before
 * setSalaryStdDomainService fails with a NullPointerException. StandardScmDomainService is only
 * stored and exposed; no method here calls it.
 */
package kd.swc.hcdm.business.domain.stdapplication.service;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HrDomainEntity;
import kd.sdk.swc.hcdm.common.Pair;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStdDataEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.StdRangeNameFormatParam;
import kd.sdk.swc.hcdm.common.dto.stdtab.StdTableDataQueryParam;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.SalaryCountAmountMatchParam;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.SalaryCountAmountMatchResult;
import kd.swc.hcdm.business.domain.stdapplication.domain.stdscm.service.StandardScmDomainService;
import kd.swc.hcdm.business.domain.stdapplication.domain.stdtab.service.SalaryStdDomainService;

/**
 * 薪酬标准应用服务
 */
@HrDomainEntity
public class SalaryStdApplicationService {

    /**
     * Target of every delegating method below; it stays null until setSalaryStdDomainService is
     * called.
     */
    private SalaryStdDomainService salaryStdDomainService;

    private StandardScmDomainService standardScmDomainService;

    public SalaryStdDomainService getSalaryStdDomainService() {
        return salaryStdDomainService;
    }

    public void setSalaryStdDomainService(SalaryStdDomainService salaryStdDomainService) {
        this.salaryStdDomainService = salaryStdDomainService;
    }

    public StandardScmDomainService getStandardScmDomainService() {
        return standardScmDomainService;
    }

    public void setStandardScmDomainService(StandardScmDomainService standardScmDomainService) {
        this.standardScmDomainService = standardScmDomainService;
    }

    /**
     * Fetches version information for one standard table version id through the domain service. No
     * null check is done here.
     */
    public SalaryStandardEntryData getStdTableVersionInfo(Long stdTableVId) {
        return salaryStdDomainService.getStdTableVersionInfo(stdTableVId);
    }

    /**
     * 薪酬标准数据批调
     * @param stdTableDataList 批调数据
     * @return 批调结果
     */
    public Map<String,Object> revisionStdTableData(List<SalaryStdDataEntity> stdTableDataList) {
        // Returns the domain service's result map as is; its keys and values are defined by that
        // service.
        return salaryStdDomainService.revisionStdTableData(stdTableDataList);
    }

    /**
     * 获取薪酬标准中，是否使用档数的信息
     * @param stdItemMap  key:标准薪等ID，value:薪酬标准表ID数组
     * @return  是否使用档数的信息（Boolean属性）
     * <pre>
     *   map结构如下：
     *    key：标准薪等ID
     *    value：哈希表/字典，
     *          key:薪酬标准表ID
     *          value:是否使用档数（true/false）
     *
     *     薪等与标准表，是一对多的关系
     * </pre>
     * @see SalaryStdDomainService#getItemIsUseRank(Map)
     * */
    public Map<Long, Map<Long, Boolean>> getItemIsUseRank(Map<Long, List<Long>> stdItemMap){
        // The inner map is keyed by table id, so each standard table appears at most once per
        // grade. For example, grade 10 with tables [1,2] gives {10:{1:true,2:false}} when only
        // table 1 uses ranks.
        return salaryStdDomainService.getItemIsUseRank(stdItemMap);
    }


    /**
     * 通过薪资和工资计数匹配标准表范围
     * @param params 入参
     * @return 执行结果
     */
    public List<SalaryCountAmountMatchResult> matchTableRangeBySalaryCountOrAmount(List<SalaryCountAmountMatchParam> params) {
        // The whole parameter list goes to the domain service in one call, and its result list is
        // returned directly.
        return salaryStdDomainService.matchTableRangeBySalaryCountOrAmount(params);
    }


    /**
     * The ignored entry names are passed through as the same array. When none are given, Java
     * passes an empty array rather than null.
     */
    public Map<Long, DynamicObject> queryStdObj(Set<Long> stdIdSet, String... ignoreEntryName) {
        return salaryStdDomainService.queryStdObj(stdIdSet,ignoreEntryName);
    }

    /**
     * 获取从指定薪酬范围中<br/>
     *     最小职级/档数,ID,<br/>
     *     最大职级/档数,ID,<br/>
     *     最小年资,ID<br/>
     *     最大年资,ID<br/>
     * @param rangeData 范围数据key:薪酬标准薪等信息，value:薪酬标准定级信息rankRelDatas
     * @param stdId   薪酬标准Id
     * @param matchStrategy   匹配策略
     * @return Pair 左边是gradeId，右边是rankId
     */
    public Pair<Long, Long> getMinOrMaxGradeAndRankIdFromRel(Map<Long, List<Long>> rangeData,
                                                             Long stdId, String matchStrategy){
        // The returned Pair holds a grade id on the left and a rank id on the right, both chosen
        // by the domain service according to matchStrategy.
        return salaryStdDomainService.getMinOrMaxGradeAndRankIdFromRel(rangeData,stdId,matchStrategy);
    }

    /**
     * 获取薪酬标准数据, 查询条件：薪酬标准ID，币种、周期，范围设置
     * @param params 查询参数
     * @return Map结构：
     * <pre>
     * {
     *     "SalaryStandardRangeModelEntryEntity"：
     *      {
     *        薪酬标准范围ID1：
     *            [
     *               年资1：SalaryStdDataEntity
     *               年资2：SalaryStdDataEntity
     *               ......
     *            ]
     *        ,
     *        薪酬标准范围ID2：
     *            [
     *               年资1：SalaryStdDataEntity
     *               年资2：SalaryStdDataEntity
     *               .....
     *            ]
     *      }
     *}，
     *{
     *  "GradeRankRelModelEntryEntity":
     *     {
     *       薪酬标准ID：
     *       [
     *          职级/档数
     *          [
     *              上限年资：SalaryStdDataEntity
     *              年资1：SalaryStdDataEntity
     *              年资2：SalaryStdDataEntity
     *              .........
     *              下限年资：SalaryStdDataEntity
     *          ]
     *
     *       ]
     *     }
     * }
     * </pre>
     */
    public Map<String, Map<Long, List<SalaryStdDataEntity>>> getStdTableData(List<StdTableDataQueryParam> params){
        // Outer keys name the model entity type and inner keys are range or standard ids, as laid
        // out above. This method adds no filtering of its own.
        return salaryStdDomainService.getStdTableData(params);
    }

    /**
     * @description 获取标准范围名称
     */
    public Map<String,String> getStdRangeNameByRangeId(List<StdRangeNameFormatParam> rangeNameFormatParams){
        // Formats names for many ranges in one call. The keys of the returned map come from the
        // domain service.
        return salaryStdDomainService.getStdRangeNameByRangeId(rangeNameFormatParams);
    }
}
