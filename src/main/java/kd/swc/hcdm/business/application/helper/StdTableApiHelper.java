/*
 * Offers static entry points for salary standard table lookups, matching and display formatting.
 * Most methods forward to StdMatchHelper. Those that match or read version data pass a
 * StdMatchContext from getMatchContext, which is kept in GlobalParam under one key so that calls
 * in the same scope share one context. Methods that take id lists copy them into a HashSet first,
 * so each duplicate id is queried once. Service-backed methods fetch SalaryStdApplicationService
 * from DomainFactory on every call and return its result unchanged, while getGradeInfo and
 * getRankInfo turn entity lists into plain maps with fixed keys.
 */
package kd.swc.hcdm.business.application.helper;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.hr.hbp.common.util.DomainFactory;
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
import kd.swc.hcdm.business.domain.salarystandard.match.StdMatchContext;
import kd.swc.hcdm.business.domain.salarystandard.match.StdMatchHelper;
import kd.swc.hcdm.business.domain.stdapplication.service.SalaryStdApplicationService;
import kd.swc.hcdm.common.utils.GlobalParam;

/**
 * @Description 定调薪标准表API帮助类
 */
public class StdTableApiHelper {

    /**
     * 查询/结构化标准表对照属性
     *
     * @param stdTableIds 标准表ID
     * @param entity 实体标识
     * @return 对照属性
     */
    public static List<StdTableContrastPropResult> getStdTableContrastProp(List<Long> stdTableIds, String entity) {
        // Passes stdTableIds and entity through as given, without the HashSet deduplication used
        // by the item, grade and rank lookups below.
        return StdMatchHelper.getStdTableContrastProp(stdTableIds, entity);
    }

    /**
     * 气泡点中标准表匹配
     *
     * @param params 匹配参数
     * @return 匹配结果
     */
    public static List<StdTableGradeRankRangeMatchResult> matchStdTableGradeRankRange(List<StdTableGradeRankRangeMatchParam> params) {
        // Hands along the context from getMatchContext, so this match and the other context-based
        // calls in the same scope use the same StdMatchContext object.
        return StdMatchHelper.matchStdTableGradeRankRange(params, getMatchContext());
    }

    /**
     * 标准表点中标准表匹配
     *
     * @param params 匹配参数
     * @return 匹配结果
     */
    public static List<StdTableDataMatchResult> matchStdTableData(List<StdTableDataMatchParam> params) {
        // Uses the same shared context as the range match above, with a list of data match
        // parameters.
        return StdMatchHelper.matchStdTableData(params, getMatchContext());
    }

    /**
     * 判断是否超标
     *
     * @param params 匹配参数
     * @return 匹配结果
     */
    public static List<OverStandardResult> calculateIsOverStandard(List<OverStandardParam> params) {
        // The over-standard check also receives the shared context, like the two match methods
        // above.
        return StdMatchHelper.calculateIsOverStandard(params, getMatchContext());
    }

    /**
     * 结构化标准表匹配结果解析工具
     *
     * @param gradeRankRangeStr 范围的二进制结果
     * @return 系列和经系后映射
     */
    public static Map<Long, List<Long>> convertBinaryStringToIdMap(String gradeRankRangeStr, List<SalaryGradeEntity> gradeEntities, List<SalaryRankEntity> stdRankEntities) {
        // Of the three overloads, this one takes the grade and rank lists from the caller. The
        // others take only the string, or the string plus a version id.
        return StdMatchHelper.convertBinaryStringToIdMap(gradeRankRangeStr, gradeEntities, stdRankEntities);
    }

    /**
     * 结构化标准表匹配结果解析工具
     *
     * @param gradeRankRangeStr 范围的二进制结果
     * @return 系列和经系后映射
     */
    public static Map<Long, List<Long>> convertBinaryStringToIdMap(String gradeRankRangeStr) {
        // Only the range string is given here, so any grade and rank data needed to resolve ids is
        // left to StdMatchHelper.
        return StdMatchHelper.convertBinaryStringToIdMap(gradeRankRangeStr);
    }

    /**
     * 结构化标准表匹配结果解析工具
     *
     * @param gradeRankRangeStr 范围的二进制结果
     * @param stdTableVid       标准表版本ID
     * @return 系列和经系后映射
     */
    public static Map<Long, List<Long>> convertBinaryStringToIdMap(String gradeRankRangeStr, Long stdTableVid) {
        // Adds stdTableVid to the string, so StdMatchHelper resolves the range against that
        // version.
        return StdMatchHelper.convertBinaryStringToIdMap(gradeRankRangeStr, stdTableVid);
    }

    /**
     * 按策略精准匹配标准表
     *
     * @param params 匹配参数
     * @return 匹配结果
     */
    public static List<AccurateMatchResult> accurateMatchByStrategy(List<AccurateMatchParam> params) {
        // Strategy-based matching shares the same GlobalParam context as the other matching calls.
        return StdMatchHelper.accurateMatchByStrategy(params, getMatchContext());
    }

    /**
     * 获取标准表关联的标准项目ID
     *
     * @param stdTableIds 标准表 ID
     * @return 标准表与项目ID映射
     */
    public static Map<Long, List<Long>> getSalaryItemIds(List<Long> stdTableIds) {
        // The list is copied into a HashSet, so [1, 1, 2] is queried as {1, 2}. The literal
        // stdItem selects the item kind, while the two methods below pass spItem and allItem.
        return StdMatchHelper.getSalaryItemIds(new HashSet<>(stdTableIds), "stdItem");
    }

    /**
     * 获取标准表关联的特殊项目ID
     *
     * @param stdTableIds 标准表 ID
     * @return 标准表与项目ID映射
     */
    public static Map<Long, List<Long>> getSalarySpecialItemIds(List<Long> stdTableIds) {
        // Same query as getSalaryItemIds, but with the spItem selector.
        return StdMatchHelper.getSalaryItemIds(new HashSet<>(stdTableIds), "spItem");
    }

    /**
     * 获取标准表关联的标准项目和特殊项目ID
     *
     * @param stdTableIds 标准表 ID
     * @return 标准表与项目ID映射
     */
    public static Map<Long, List<Long>> getSalaryStdAndSpItemIds(List<Long> stdTableIds) {
        // Same query with the allItem selector, returning both kinds for each table.
        return StdMatchHelper.getSalaryItemIds(new HashSet<>(stdTableIds), "allItem");
    }

    /**
     * 获取标准表关联骨架信息
     *
     * @param stdTableIds 标准表ID
     * @return 标准表骨架信息
     */
    public static Map<Long, List<SalaryGradeEntity>> getGradeEntity(List<Long> stdTableIds) {
        // Deduplicates the ids and returns the grade entities keyed by table id, which
        // getGradeInfo then reshapes into maps.
        return StdMatchHelper.queryGradeEntities(new HashSet<>(stdTableIds));
    }

    /**
     * 获取标准表关联经系信息
     *
     * @param stdTableIds 标准表ID
     * @return 标准表经系信息
     */
    public static Map<Long, List<SalaryRankEntity>> getRankEntity(List<Long> stdTableIds) {
        // Boolean.FALSE is passed as the second flag, the same value getRankInfo uses, so both see
        // the same rank set.
        return StdMatchHelper.queryRankEntities(new HashSet<>(stdTableIds), Boolean.FALSE);
    }

    /**
     * 获取标准表关联的系列范围
     *
     * @param stdTableId 标准表ID
     * @return 系列范围
     */
    public static List<Long> getStdItemUseGradeIds(Long stdTableId) {
        // Single-table form. The list overload below returns a map keyed by table id instead.
        return StdMatchHelper.getStdItemUseGradeIds(stdTableId);
    }

    /**
     * 获取标准表关联的系列范围
     *
     * @param stdTableIds 标准表ID
     * @return 系列范围
     */
    public static Map<Long, List<Long>> getStdItemUseGradeIds(List<Long> stdTableIds) {
        // Passes the list without deduplication, unlike the entity lookups above.
        return StdMatchHelper.getStdItemUseGradeIds(stdTableIds);
    }

    /**
     * 获取标准表关联的经系范围
     *
     * @param stdTableId 标准表ID
     * @return 经系范围
     */
    public static List<Long> getStdItemUseRankIds(Long stdTableId, Long itemId) {
        // Takes itemId as well as stdTableId. The list form below carries both inside each
        // StdItemUseRankParam.
        return StdMatchHelper.getStdItemUseRankIds(stdTableId, itemId);
    }

    /**
     * 获取标准表关联的经系范围
     *
     * @param getStdItemUseParams 标准表ID、薪酬项目id
     * @return stdTableId、薪酬项目id、经系范围
     */
    public static List<StdItemUseRankResult> getStdItemUseRankIds(List<StdItemUseRankParam> getStdItemUseParams) {
        return StdMatchHelper.getStdItemUseRankIds(getStdItemUseParams);
    }

    /**
     * 获取标准表关联项目是否使用经系
     *
     * @param getItemIsUseRankParams stdTableId、itemId 标准表ID、薪酬项目id
     * @return stdTableId、薪酬项目id、是否使用经系
     */
    public static List<StdItemIsUseRankResult> getItemIsUseRank(List<StdItemIsUseRankParam> getItemIsUseRankParams) {
        // The list form returns result objects. The map overload further down returns nested
        // Boolean maps.
        return StdMatchHelper.getItemIsUseRank(getItemIsUseRankParams);
    }

    /**
     * 结构化标准表匹配结果显示
     *
     * @param rangeBinary 范围的二进制结果
     * @param isUseRank   是否使用经纪体系
     * @return 系列和经纪体系显示
     */
    public static String convertBinaryStringToShow(String rangeBinary, Boolean isUseRank) {
        // Of the two display overloads, this one supplies only the range string and the rank flag.
        return StdMatchHelper.convertBinaryStringToShow(rangeBinary, isUseRank);
    }

    /**
     * 结构化标准表匹配结果显示
     *
     * @param rangeBinary   范围的二进制结果
     * @param gradeEntities 结构化标准表结果维度的系列
     * @param rankEntities  结构化标准表结果维度的经系
     * @param isUseRank     是否使用经纪体系
     * @return 系列和经纪体系显示
     */
    public static String convertBinaryStringToShow(String rangeBinary, List<SalaryGradeEntity> gradeEntities, List<SalaryRankEntity> rankEntities, Boolean isUseRank) {
        // Supplies grade and rank lists explicitly for building the display text.
        return StdMatchHelper.convertBinaryStringToShow(rangeBinary, gradeEntities, rankEntities, isUseRank);
    }

    /**
     * 根据人数或薪酬总额匹配标准表范围
     *
     * @param params 匹配参数
     * @return 匹配结果
     */
    public static List<SalaryCountAmountMatchResult> matchTableRangeBySalaryCountOrAmount(List<SalaryCountAmountMatchParam> params) {
        // The service is looked up from DomainFactory on each call rather than held in a field.
        // The other service-backed methods below work the same way.
        SalaryStdApplicationService salaryStdApplicationService = DomainFactory.getInstance(SalaryStdApplicationService.class);
        return salaryStdApplicationService.matchTableRangeBySalaryCountOrAmount(params);
    }

    /**
     * 获取标准表骨架信息（仅可查询骨架id 名称 编号 索引位置）
     *
     * @param stdTableIds 标准表ID
     * @return key: 标准表ID，value: 系列 gradeId:骨架ID gradeName: 骨架名称 gradeNumber: 骨架编号 gradeIndex: 骨架顺序
     */
    public static Map<Long, List<Map<String, Object>>> getGradeInfo(Collection<Long> stdTableIds) {
        // Ids are deduplicated before the query, and the result keeps exactly the table keys
        // returned by queryGradeEntities.
        Map<Long, List<SalaryGradeEntity>> gradeMap = StdMatchHelper.queryGradeEntities(new HashSet<>(stdTableIds));
        // Sized from the query result, with one key for each standard table.
        Map<Long, List<Map<String, Object>>> resultMap = Maps.newHashMapWithExpectedSize(gradeMap.size());
        for (Map.Entry<Long, List<SalaryGradeEntity>> entry : gradeMap.entrySet()) {
            List<Map<String, Object>> gradeInfo = Lists.newArrayListWithExpectedSize(entry.getValue().size());
            for (SalaryGradeEntity gradeEntity : entry.getValue()) {
                // Each grade becomes a map with five keys: entryId from the entity id, plus
                // gradeId, gradeName, gradeNumber and gradeIndex. For example, an entity with id
                // 10 and gradeId 3 yields entryId 10 and gradeId 3.
                Map<String, Object> oneGrade = Maps.newHashMapWithExpectedSize(16);
                oneGrade.put("entryId", gradeEntity.getId());
                oneGrade.put("gradeId", gradeEntity.getGradeId());
                oneGrade.put("gradeName", gradeEntity.getGradeName());
                oneGrade.put("gradeNumber", gradeEntity.getGradeNumber());
                oneGrade.put("gradeIndex", gradeEntity.getGradeIndex());
                gradeInfo.add(oneGrade);
            }
            // Each table id maps to its grade maps in the order the query returned the entities.
            resultMap.put(entry.getKey(), gradeInfo);
        }
        return resultMap;
    }

    /**
     * 获取标准表经系信息（仅可查询经系id 名称 编号 索引位置）
     *
     * @param stdTableIds 标准表ID
     * @return key: 标准表ID，value: 经系 rankId:经系ID rankName: 经系名称 rankNumber: 经系编号 rankIndex: 经系顺序
     */
    public static Map<Long, List<Map<String, Object>>> getRankInfo(Collection<Long> stdTableIds) {
        // Uses the same Boolean.FALSE flag as getRankEntity, so both methods read the same ranks.
        Map<Long, List<SalaryRankEntity>> rankMap = StdMatchHelper.queryRankEntities(new HashSet<>(stdTableIds), Boolean.FALSE);
        Map<Long, List<Map<String, Object>>> resultMap = Maps.newHashMapWithExpectedSize(rankMap.size());
        for (Map.Entry<Long, List<SalaryRankEntity>> entry : rankMap.entrySet()) {
            List<Map<String, Object>> rankInfo = Lists.newArrayListWithExpectedSize(entry.getValue().size());
            for (SalaryRankEntity rankEntity : entry.getValue()) {
                Map<String, Object> oneRank = Maps.newHashMapWithExpectedSize(16);
                // Rank maps mirror the grade maps, with entryId plus rankId, rankName, rankNumber
                // and rankIndex.
                oneRank.put("entryId", rankEntity.getId());
                oneRank.put("rankId", rankEntity.getRankId());
                oneRank.put("rankName", rankEntity.getRankName());
                oneRank.put("rankNumber", rankEntity.getRankNumber());
                oneRank.put("rankIndex", rankEntity.getRankIndex());
                rankInfo.add(oneRank);
            }
            resultMap.put(entry.getKey(), rankInfo);
        }
        return resultMap;
    }

    public static Map<String, Map<Long, List<SalaryStdDataEntity>>> getStdTableData(List<StdTableDataQueryParam> list) {
        SalaryStdApplicationService salaryStdApplicationService = DomainFactory.getInstance(SalaryStdApplicationService.class);
        // Returns the service's nested map, keyed first by String and then by Long, as built by
        // the service.
        return salaryStdApplicationService.getStdTableData(list);
    }

    /**
     * This overload takes a map from table id to item ids and returns, for each table, a map from
     * item id to a Boolean flag.
     */
    public static Map<Long, Map<Long, Boolean>> getItemIsUseRank(Map<Long, List<Long>> stdTableToItemMap) {
        SalaryStdApplicationService salaryStdApplicationService = DomainFactory.getInstance(SalaryStdApplicationService.class);
        return salaryStdApplicationService.getItemIsUseRank(stdTableToItemMap);
    }

    public static Map<String, String> getStdRangeNameByRangeId(List<StdRangeNameFormatParam> list) {
        SalaryStdApplicationService salaryStdApplicationService = DomainFactory.getInstance(SalaryStdApplicationService.class);
        // Each StdRangeNameFormatParam is resolved by the service into a String-to-String name
        // map.
        return salaryStdApplicationService.getStdRangeNameByRangeId(list);
    }

    public static SalaryStandardEntryData getStdTableVersionInfo(Long stdTableVId) {
        SalaryStdApplicationService salaryStdApplicationService = DomainFactory.getInstance(SalaryStdApplicationService.class);
        // Reads one version by its id through the service, without the shared match context used
        // by getStdTableEntity.
        return salaryStdApplicationService.getStdTableVersionInfo(stdTableVId);
    }

    public static Map<String, Object> revisionStdTableData(List<SalaryStdDataEntity> stdTableDataList) {
        SalaryStdApplicationService salaryStdApplicationService = DomainFactory.getInstance(SalaryStdApplicationService.class);
        // The revised data list goes to the service unchanged, and its result map is returned as
        // is.
        return salaryStdApplicationService.revisionStdTableData(stdTableDataList);
    }

    /**
     * 使用批量匹配上下文获取标准表版本数据
     *
     * @param stdTableIds 标准表ID
     * @return Map<Long, SalaryStandardEntryData>标准表版本数据
     */
    public static Map<Long, SalaryStandardEntryData> getStdTableEntity(List<Long> stdTableIds) {
        // Unlike getStdTableVersionInfo, this passes the shared context, the same one the match
        // methods use.
        return StdMatchHelper.getStdTableEntity(stdTableIds, getMatchContext());
    }

    // 从全局参数获取批量匹配上下文，不存在时新建并放回
    private static StdMatchContext getMatchContext() {
        // The context is stored in GlobalParam under swc_hcdm_batchMatchStdTable, so repeated
        // calls of the same request return the same object while it remains stored.
        StdMatchContext matchContext = (StdMatchContext) GlobalParam.get("swc_hcdm_batchMatchStdTable");
        if (matchContext == null || !StringUtils.equals(matchContext.getRequestId(), RequestContext.get().getRequestId())) {
            // The key is cleared before a new context is stored, so at most one context is ever
            // held under it.
            GlobalParam.remove("swc_hcdm_batchMatchStdTable");
            matchContext = new StdMatchContext();
            GlobalParam.set("swc_hcdm_batchMatchStdTable", matchContext);
        }
        return matchContext;
    }
}
