/*
 * Groups assorted hcdm checks and matches behind IHcdmCommonSpiService and forwards each one to a
 * different domain helper. The helpers cover standard-scheme entry matching, coefficient versions,
 * calculation checks, adjustment-file version-change checks, standard item checks and line-of-time
 * dates. Every method passes its arguments unchanged and returns what its helper returns. Apart
 * from a static logger the class holds nothing, so calls share no state.
 */
package kd.swc.hcdm.business.application.sdkservice;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.sdk.swc.hcdm.business.internal.spi.IHcdmCommonSpiService;
import kd.sdk.swc.hcdm.common.dto.adjfile.AdjFileMatchParam;
import kd.sdk.swc.hcdm.common.dto.decadj.calc.DecAdjCalcCheckParam;
import kd.sdk.swc.hcdm.common.dto.decadj.calc.DecAdjCalcCheckResult;
import kd.sdk.swc.hcdm.common.dto.lineoftime.LineOfTimeParam;
import kd.sdk.swc.hcdm.common.dto.scm.StdCoefficientMatchParam;
import kd.sdk.swc.hcdm.common.dto.scm.StdCoefficientMatchResult;
import kd.sdk.swc.hcdm.common.dto.standarditem.StandardItemExistParam;
import kd.sdk.swc.hcdm.common.dto.standarditem.StandardItemExistResult;
import kd.sdk.swc.hcdm.common.dto.stdscm.StdScmItemEntity;
import kd.sdk.swc.hcdm.common.dto.stdscm.StdScmItemEntityParam;
import kd.swc.hcdm.business.domain.applybill.helper.ApplyBillValidateHelper;
import kd.swc.hcdm.business.domain.coefficient.CoefficientServiceHelper;
import kd.swc.hcdm.business.domain.decadj.calc.DecAdjCalcHelper;
import kd.swc.hcdm.business.domain.decadj.check.AdjFileVersionChangeCheckHelper;
import kd.swc.hcdm.business.domain.salaryadjfile.DecAdjRecordServiceHelper;
import kd.swc.hcdm.business.domain.stdscm.StdScmEntryMatchHelper;

public class HcdmCommonSpiServiceImpl implements IHcdmCommonSpiService {

    private static final Log logger = LogFactory.getLog(HcdmCommonSpiServiceImpl.class);

    /**
     * This and the next method reach the same helper, one with a list of StdScmItemEntityParam and
     * the other with stdScmIds. Both also take appScope and return a map keyed by String.
     */
    @Override
    public Map<String, StdScmItemEntity> matchStdScmItemEntity(List<StdScmItemEntityParam> dataList, String appScope) {
        return StdScmEntryMatchHelper.matchStdScmItemEntity(dataList, appScope);
    }

    public Map<String, StdScmItemEntity> matchStdScmItemEntityByIds(List<Long> stdScmIds, String appScope) {
        return StdScmEntryMatchHelper.matchStdScmItemEntityByIds(stdScmIds, appScope);
    }

    /**
     * The result is a list of lists of StdCoefficientMatchResult, built entirely by
     * CoefficientServiceHelper from params and applyEntity.
     */
    @Override
    public List<List<StdCoefficientMatchResult>> matchCoefficientVersion(List<StdCoefficientMatchParam> params, String applyEntity) {
        return CoefficientServiceHelper.matchCoefficientVersion(params, applyEntity);
    }

    public Map<String, DecAdjCalcCheckResult> checkIsCalculate(List<DecAdjCalcCheckParam> dataList) {
        return DecAdjCalcHelper.checkIsCalculate(dataList);
    }

    /**
     * Takes and returns maps keyed by Long. The result holds a Boolean per key, as decided by
     * AdjFileVersionChangeCheckHelper.
     */
    public Map<Long, Boolean> checkIsAdjFileVersionChanged(Map<Long, AdjFileMatchParam> adjFileMatch) {
        return AdjFileVersionChangeCheckHelper.checkIsAdjFileVersionChanged(adjFileMatch);
    }

    public List<StandardItemExistResult> standardItemCheck(List<StandardItemExistParam> params, String appScope) {
        return ApplyBillValidateHelper.standardItemCheck(params, appScope);
    }

    /**
     * All five arguments go unchanged to DecAdjRecordServiceHelper, a domain helper rather than
     * one of the API helpers that the other services use. The result maps String keys to Date
     * values.
     */
    public Map<String, Date> getLineOfBusinessDate(String entityNumber, List<QFilter> customQFilters, List<List<LineOfTimeParam>> lineOfTimeParams, Set<String> logicKeys, String queryField) {
        return DecAdjRecordServiceHelper.getLineOfBusinessDate(entityNumber, customQFilters, lineOfTimeParams, logicKeys, queryField);
    }
}
