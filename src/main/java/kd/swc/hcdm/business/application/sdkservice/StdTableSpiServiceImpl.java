/*
 * Serves the standard-table operations of IStdTableSpiService by passing each call unchanged to
 * the static method of the same name on StdTableApiHelper. These include grade and rank lookups,
 * range matching, over-standard checks, and reading and revising table data. Many operations come
 * in overloads that differ in what the caller supplies: one id, a list of ids, or grade and rank
 * entities already loaded. Each overload reaches the helper overload of the same shape. No fields
 * are held, so calls are independent of one another.
 */
package kd.swc.hcdm.business.application.sdkservice;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.sdk.swc.hcdm.business.internal.spi.IStdTableSpiService;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStdDataEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.StdRangeNameFormatParam;
import kd.sdk.swc.hcdm.common.dto.stdtab.StdTableDataQueryParam;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.AccurateMatchParam;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.AccurateMatchResult;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.OverStandardParam;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.OverStandardResult;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.SalaryCountAmountMatchParam;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.SalaryCountAmountMatchResult;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.StdItemIsUseRankParam;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.StdItemIsUseRankResult;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.StdItemUseRankParam;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.StdItemUseRankResult;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.StdTableContrastPropResult;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.StdTableDataMatchParam;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.StdTableDataMatchResult;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.StdTableGradeRankRangeMatchParam;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.StdTableGradeRankRangeMatchResult;
import kd.swc.hcdm.business.application.helper.StdTableApiHelper;

public class StdTableSpiServiceImpl implements IStdTableSpiService {

    @Override
    public List<StdTableContrastPropResult> getStdTableContrastProp(List<Long> stdTableIds, String entity) {
        return StdTableApiHelper.getStdTableContrastProp(stdTableIds, entity);
    }

    @Override
    public List<StdTableGradeRankRangeMatchResult> matchStdTableGradeRankRange(List<StdTableGradeRankRangeMatchParam> params) {
        return StdTableApiHelper.matchStdTableGradeRankRange(params);
    }

    /**
     * matchStdTableData and calculateIsOverStandard each turn a list of params into a list of
     * results through the helper. Nothing is filtered or reordered here.
     */
    @Override
    public List<StdTableDataMatchResult> matchStdTableData(List<StdTableDataMatchParam> params) {
        return StdTableApiHelper.matchStdTableData(params);
    }

    @Override
    public List<OverStandardResult> calculateIsOverStandard(List<OverStandardParam> params) {
        return StdTableApiHelper.calculateIsOverStandard(params);
    }

    /**
     * Three overloads of convertBinaryStringToIdMap take the same gradeRankRangeStr: this one
     * alone, the next with a stdTableVid, and the third with gradeEntities and stdRankEntities.
     * The overload chosen decides which extra context the helper receives.
     */
    @Override
    public Map<Long, List<Long>> convertBinaryStringToIdMap(String gradeRankRangeStr) {
        return StdTableApiHelper.convertBinaryStringToIdMap(gradeRankRangeStr);
    }

    public Map<Long, List<Long>> convertBinaryStringToIdMap(String gradeRankRangeStr, Long stdTableVid) {
        return StdTableApiHelper.convertBinaryStringToIdMap(gradeRankRangeStr, stdTableVid);
    }

    @Override
    public Map<Long, List<Long>> convertBinaryStringToIdMap(String gradeRankRangeStr, List<SalaryGradeEntity> gradeEntities, List<SalaryRankEntity> stdRankEntities) {
        return StdTableApiHelper.convertBinaryStringToIdMap(gradeRankRangeStr, gradeEntities, stdRankEntities);
    }

    public List<AccurateMatchResult> accurateMatchByStrategy(List<AccurateMatchParam> params) {
        return StdTableApiHelper.accurateMatchByStrategy(params);
    }

    /**
     * getSalaryItemIds, getSalarySpecialItemIds and getSalaryStdAndSpItemIds take the same
     * stdTableIds and return Long-keyed maps of id lists. They differ only in the helper method
     * they reach.
     */
    @Override
    public Map<Long, List<Long>> getSalaryItemIds(List<Long> stdTableIds) {
        return StdTableApiHelper.getSalaryItemIds(stdTableIds);
    }

    public Map<Long, List<Long>> getSalarySpecialItemIds(List<Long> stdTableIds) {
        return StdTableApiHelper.getSalarySpecialItemIds(stdTableIds);
    }

    public Map<Long, List<Long>> getSalaryStdAndSpItemIds(List<Long> stdTableIds) {
        return StdTableApiHelper.getSalaryStdAndSpItemIds(stdTableIds);
    }

    public Map<Long, List<SalaryGradeEntity>> getGradeEntity(List<Long> stdTableIds) {
        return StdTableApiHelper.getGradeEntity(stdTableIds);
    }

    public Map<Long, List<SalaryRankEntity>> getRankEntity(List<Long> stdTableIds) {
        return StdTableApiHelper.getRankEntity(stdTableIds);
    }

    /**
     * The single-id overload returns a flat list, while the list overload below returns a map of
     * lists for all the given stdTableIds in one call.
     */
    public List<Long> getStdItemUseGradeIds(Long stdTableId) {
        return StdTableApiHelper.getStdItemUseGradeIds(stdTableId);
    }

    public Map<Long, List<Long>> getStdItemUseGradeIds(List<Long> stdTableIds) {
        return StdTableApiHelper.getStdItemUseGradeIds(stdTableIds);
    }

    /**
     * Takes a stdTableId and an itemId. The overload below takes a list of StdItemUseRankParam and
     * returns a list of StdItemUseRankResult instead.
     */
    @Override
    public List<Long> getStdItemUseRankIds(Long stdTableId, Long itemId) {
        return StdTableApiHelper.getStdItemUseRankIds(stdTableId, itemId);
    }

    public List<StdItemUseRankResult> getStdItemUseRankIds(List<StdItemUseRankParam> params) {
        return StdTableApiHelper.getStdItemUseRankIds(params);
    }

    @Override
    public List<StdItemIsUseRankResult> getItemIsUseRank(List<StdItemIsUseRankParam> params) {
        return StdTableApiHelper.getItemIsUseRank(params);
    }

    /**
     * The map form of getItemIsUseRank takes Long keys mapped to lists of Long, and its result
     * nests a map of Boolean values under each Long key.
     */
    public Map<Long, Map<Long, Boolean>> getItemIsUseRank(Map<Long, List<Long>> stdTableToItemMap) {
        return StdTableApiHelper.getItemIsUseRank(stdTableToItemMap);
    }

    /**
     * Both convertBinaryStringToShow overloads take isUseRank as a Boolean object. The second one
     * also passes gradeEntities and rankEntities to the helper.
     */
    public String convertBinaryStringToShow(String binaryString, Boolean isUseRank) {
        return StdTableApiHelper.convertBinaryStringToShow(binaryString, isUseRank);
    }

    public String convertBinaryStringToShow(String binaryString,
                                            List<SalaryGradeEntity> gradeEntities, List<SalaryRankEntity> rankEntities,
                                            Boolean isUseRank) {
        return StdTableApiHelper.convertBinaryStringToShow(binaryString, gradeEntities, rankEntities, isUseRank);
    }

    public List<SalaryCountAmountMatchResult> matchTableRangeBySalaryCountOrAmount(List<SalaryCountAmountMatchParam> params) {
        return StdTableApiHelper.matchTableRangeBySalaryCountOrAmount(params);
    }

    /**
     * getGradeInfo and getRankInfo accept any Collection of stdTableIds, not only a List, and
     * return lists of untyped maps under each Long key.
     */
    public Map<Long, List<Map<String, Object>>> getGradeInfo(Collection<Long> stdTableIds) {
        return StdTableApiHelper.getGradeInfo(stdTableIds);
    }

    public Map<Long, List<Map<String, Object>>> getRankInfo(Collection<Long> stdTableIds) {
        return StdTableApiHelper.getRankInfo(stdTableIds);
    }

    /**
     * The result is keyed by String at the top level and by Long inside, with a list of
     * SalaryStdDataEntity at each leaf, all built by the helper from the query params.
     */
    public Map<String, Map<Long, List<SalaryStdDataEntity>>> getStdTableData(List<StdTableDataQueryParam> list) {
        return StdTableApiHelper.getStdTableData(list);
    }

    public Map<String, String> getStdRangeNameByRangeId(List<StdRangeNameFormatParam> list) {
        return StdTableApiHelper.getStdRangeNameByRangeId(list);
    }

    public SalaryStandardEntryData getStdTableVersionInfo(Long stdTableVId) {
        return StdTableApiHelper.getStdTableVersionInfo(stdTableVId);
    }

    /**
     * Hands the SalaryStdDataEntity list to the helper's revisionStdTableData and returns its
     * String-keyed result map as is.
     */
    public Map<String, Object> revisionStdTableData(List<SalaryStdDataEntity> stdTableDataList) {
        return StdTableApiHelper.revisionStdTableData(stdTableDataList);
    }
}
