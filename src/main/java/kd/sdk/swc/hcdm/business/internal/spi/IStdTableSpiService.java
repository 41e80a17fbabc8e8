/*
 * Service of the salary standard tables for other modules: contrast properties, grade/rank range
 * and table-data matching, over-standard checks, range-code conversion and item/rank lookups.
 * The host finds the implementation registered for this interface in META-INF/services.
 */
package kd.sdk.swc.hcdm.business.internal.spi;

import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.OverStandardParam;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.OverStandardResult;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.StdItemIsUseRankParam;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.StdItemIsUseRankResult;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.StdTableContrastPropResult;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.StdTableDataMatchParam;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.StdTableDataMatchResult;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.StdTableGradeRankRangeMatchParam;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.StdTableGradeRankRangeMatchResult;

/**
 * Most methods take lists of parameters. The exceptions are convertBinaryStringToIdMap, which
 * takes a single string, and getStdItemUseRankIds, which takes one table id and one item id.
 */
public interface IStdTableSpiService {
    /** The implementation registered for this interface (META-INF/services). */
    static IStdTableSpiService get() {
        // This uses the same lookup as the other services: a new ServiceLoader and a new provider
        // instance on each call. It throws IllegalStateException when no provider is registered.
        return ServiceLoader.load(IStdTableSpiService.class).findFirst()
            .orElseThrow(() -> new IllegalStateException("No implementation registered for " + IStdTableSpiService.class.getName()));
    }

    List<StdTableContrastPropResult> getStdTableContrastProp(List<Long> stdTableIds, String entity);

    List<StdTableGradeRankRangeMatchResult> matchStdTableGradeRankRange(List<StdTableGradeRankRangeMatchParam> params);

    List<StdTableDataMatchResult> matchStdTableData(List<StdTableDataMatchParam> params);

    List<OverStandardResult> calculateIsOverStandard(List<OverStandardParam> params);

    /**
     * There are two overloads. This one takes only the range string, and the next one also takes
     * the grade and rank entity lists. Both return the same Map<Long, List<Long>> shape, so a
     * caller reads the result the same way with either.
     */
    Map<Long, List<Long>> convertBinaryStringToIdMap(String gradeRankRangeStr);

    Map<Long, List<Long>> convertBinaryStringToIdMap(String gradeRankRangeStr, List<SalaryGradeEntity> gradeEntities,
            List<SalaryRankEntity> stdRankEntities);

    Map<Long, List<Long>> getSalaryItemIds(List<Long> stdTableIds);

    /**
     * This is the one lookup here for a single table and item. Its ids are boxed Longs rather than
     * primitives.
     */
    List<Long> getStdItemUseRankIds(Long stdTableId, Long itemId);

    List<StdItemIsUseRankResult> getItemIsUseRank(List<StdItemIsUseRankParam> params);
}
