/*
 * Common service of the salary decision module: standard-scheme item matching, coefficient version
 * matching, pre-calculation checks, adjustment-file version-change checks, standard-item checks and
 * line-of-business dates.
 * The host finds the implementation registered for this interface in META-INF/services.
 */
package kd.sdk.swc.hcdm.business.internal.spi;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;

import kd.bos.orm.query.QFilter;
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

/**
 * Each operation takes a collection of inputs in one call, or several filters and parameter lists,
 * rather than a single record.
 */
public interface IHcdmCommonSpiService {
    /** The implementation registered for this interface (META-INF/services). */
    static IHcdmCommonSpiService get() {
        // ServiceLoader.load builds a fresh loader on every get() call, and findFirst creates the
        // first registered provider. Nothing is cached, so callers that use it often should keep
        // the returned instance. With no provider registered, an IllegalStateException naming the
        // interface is thrown.
        return ServiceLoader.load(IHcdmCommonSpiService.class).findFirst()
            .orElseThrow(() -> new IllegalStateException("No implementation registered for " + IHcdmCommonSpiService.class.getName()));
    }

    Map<String, StdScmItemEntity> matchStdScmItemEntity(List<StdScmItemEntityParam> dataList, String appScope);

    /**
     * The nested list result lets the signature return several match results per group. It does
     * not state how the groups line up with params.
     */
    List<List<StdCoefficientMatchResult>> matchCoefficientVersion(List<StdCoefficientMatchParam> params, String applyEntity);

    Map<String, DecAdjCalcCheckResult> checkIsCalculate(List<DecAdjCalcCheckParam> dataList);

    Map<Long, Boolean> checkIsAdjFileVersionChanged(Map<Long, AdjFileMatchParam> adjFileMatch);

    List<StandardItemExistResult> standardItemCheck(List<StandardItemExistParam> params, String appScope);

    /**
     * This is the only method here that names an entity and a query field directly.
     * lineOfTimeParams is a list of lists, and results come back as dates keyed by String.
     */
    Map<String, Date> getLineOfBusinessDate(String entityNumber, List<QFilter> customQFilters,
        List<List<LineOfTimeParam>> lineOfTimeParams, Set<String> logicKeys, String queryField);
}
