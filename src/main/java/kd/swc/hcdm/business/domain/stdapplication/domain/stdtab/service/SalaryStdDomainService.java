/*
 * Matches amounts or salary point counts against salary standard tables to find the grade and rank
 * cells they fall between, and serves related lookups and edits on those tables. Matching starts
 * in matchTableRangeBySalaryCountOrAmount or matchGradeRankByAmount. These load table models
 * through salaryStdTabService, ask the standard-table SPI whether each item uses ranks, and group
 * parameters by table and item. They then prune cell data to the allowed grades and ranks and pass
 * each request down through doSingleMatch, matchByAmountOrSCount and getMatchData. A second group
 * of methods serializes each item's cells into a JSON string keyed by grade and rank sequence
 * numbers and parses it back; revisionStdTableData uses it to rewrite both linked versions of a
 * table after checkStdDataParam validates the input. The injected services must be set before
 * these methods run, and several methods prune or fill the lists and maps they are given.
 */
package kd.swc.hcdm.business.domain.stdapplication.domain.stdtab.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HrDomainEntity;
import kd.sdk.swc.common.perm.HasPermIdResult;
import kd.sdk.swc.hcdm.business.internal.spi.IStdTableSpiService;
import kd.sdk.swc.hcdm.common.Pair;
import kd.sdk.swc.hcdm.common.dto.stdtab.ContrastPropEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.ContrastPropResult;
import kd.sdk.swc.hcdm.common.dto.stdtab.ContrastRowDataEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.GradeRankKey;
import kd.sdk.swc.hcdm.common.dto.stdtab.GradeRankSeqMapEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.GradeRankValue;
import kd.sdk.swc.hcdm.common.dto.stdtab.MatchBaseParam;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStdDataEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStdItemEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SimpleMatchParam;
import kd.sdk.swc.hcdm.common.dto.stdtab.StdRangeNameFormatParam;
import kd.sdk.swc.hcdm.common.dto.stdtab.StdSimpleMatchResult;
import kd.sdk.swc.hcdm.common.dto.stdtab.StdTableDataQueryParam;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.SalaryCountAmountMatchParam;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.SalaryCountAmountMatchResult;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.StdItemIsUseRankParam;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.StdItemIsUseRankResult;
import kd.sdk.swc.hcdm.common.enums.SalaryStandardTypeEnum;
import kd.swc.hcdm.business.domain.salarystandard.EntityConverter;
import kd.swc.hcdm.business.domain.salarystandard.calculate.SalaryStdCalculateHelper;
import kd.swc.hcdm.business.domain.salarystandard.helper.GradeRankHelper;
import kd.swc.hcdm.business.domain.salarystandard.helper.SalaryStdDataHelper;
import kd.swc.hcdm.business.domain.salarystandard.helper.SalaryStdItemHelper;
import kd.swc.hcdm.business.domain.salarystandard.match.StdMatchHelper;
import kd.swc.hcdm.business.domain.stdapplication.domain.stdscm.entityservice.CoefficientService;
import kd.swc.hcdm.business.domain.stdapplication.domain.stdscm.entityservice.SalaryStdScmService;
import kd.swc.hcdm.business.domain.stdapplication.domain.stdtab.entityservice.SalaryStdTabService;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCListUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * Domain service whose only fields are its logs and three injected collaborators; each public
 * method works on the data passed in and what it loads, so nothing from one call is kept for the
 * next.
 */
@HrDomainEntity
public class SalaryStdDomainService {

    private final Log log = LogFactory.getLog(SalaryStdDomainService.class);
    /**
     * Resource project name passed with each message key to ResManager.loadKDString in
     * checkStdDataParam.
     */
    private static final String SWC_HCDM_BUSINESS = "swc-hcdm-business";

    /**
     * Loads standard-table models by id through queryStdObj, queryStdObjWithIgnore and queryById;
     * nearly every public method here reads through it, so it must be set first.
     */
    private SalaryStdTabService salaryStdTabService;

    /**
     * Supplies coefficient values by version id; only matchTableRangeBySalaryCountOrAmount calls
     * it, and the values scale cell data before matching.
     */
    private CoefficientService coefficientService;

    private SalaryStdScmService salaryStdScmService;

    private static final Log logger = LogFactory.getLog(SalaryStdDomainService.class);

    public SalaryStdTabService getSalaryStdTabService() {
        return salaryStdTabService;
    }

    /**
     * Setter-based injection with no null check, so a method called before its service is set
     * fails at its first call on that service.
     */
    public void setSalaryStdTabService( SalaryStdTabService salaryStdTabService ) {
        this.salaryStdTabService = salaryStdTabService;
    }

    public CoefficientService getCoefficientService() {
        return coefficientService;
    }

    public void setCoefficientService( CoefficientService coefficientService ) {
        this.coefficientService = coefficientService;
    }

    public SalaryStdScmService getSalaryStdScmService() {
        return salaryStdScmService;
    }

    public void setSalaryStdScmService( SalaryStdScmService salaryStdScmService ) {
        this.salaryStdScmService = salaryStdScmService;
    }

    /**
     * 判断薪酬项目是否使用了职级
     * 
     * @param stdItemMap 需要判断的标准表薪酬项目id Map
     * @return
     */
    public Map<Long, Map<Long, Boolean>> getItemIsUseRank(Map<Long, List<Long>> stdItemMap) {
        // Flattens the table-to-items map into one parameter list so the SPI is called once, then
        // rebuilds a table -> item -> flag map from the answers. Example: {10:[1,2]} becomes
        // params (10,1),(10,2), and answers [true,false] give {10:{1:true,2:false}}. An item
        // listed twice under one table yields one entry, keeping the later answer.
        Map<Long, Map<Long, Boolean>> resultMap = Maps.newHashMapWithExpectedSize(stdItemMap.size());

        List<StdItemIsUseRankParam> params = new ArrayList<StdItemIsUseRankParam>(10);
        for (Entry<Long, List<Long>> entry : stdItemMap.entrySet()) {
            Long stdTableId = entry.getKey();
            for (Long stdItemId : entry.getValue()) {
                StdItemIsUseRankParam param = new StdItemIsUseRankParam();
                param.setStdTableId(stdTableId);
                param.setStdItemId(stdItemId);
                params.add(param);
            }
        }

        // Results are paired with params by position, so the SPI must return exactly one result
        // per parameter in the same order; a shorter list makes the get below throw.
        List<StdItemIsUseRankResult> itemIsUseRanks = IStdTableSpiService.get().getItemIsUseRank(params);
        for (int index = 0; index < params.size(); index++) {
            StdItemIsUseRankParam param = params.get(index);
            StdItemIsUseRankResult result = itemIsUseRanks.get(index);
            Map<Long, Boolean> itemUseRankMap =
                    resultMap.computeIfAbsent(param.getStdTableId(), value -> new HashMap<Long, Boolean>(16));
            itemUseRankMap.put(param.getStdItemId(), result.getUseRank());
        }

        return resultMap;
    }

    /**
     * 根据输入的薪点数或者金额匹配套档返回套档序列
     *
     * @param params 查询条件
     * @return 不存在返回empty
     */
    public List<SalaryCountAmountMatchResult> matchTableRangeBySalaryCountOrAmount(List<SalaryCountAmountMatchParam> params) {
        // Returns one result per parameter that reached a match. Parameters are dropped rather
        // than reported when their table is not usable, their item is not on the table, or they
        // carry neither amount nor count.
        List<SalaryCountAmountMatchResult> resultList = Lists.newArrayListWithExpectedSize(params.size());

        // Only ids that BaseDataHisHelper returns as usable are later loaded as models; if none
        // are usable the method returns an empty list before touching params.
        Set<Long> stdIds = params.stream().map(MatchBaseParam::getStdTableId).collect(Collectors.toSet());
        Set<Long> usableStdIds = BaseDataHisHelper.getUsableId("hcdm_salarystandard", stdIds);
        if (usableStdIds == null || usableStdIds.size() == 0) {
            return resultList;
        }

        // 删除掉非法的项目数据
        removeIllegalItemId((List<? extends MatchBaseParam>)params);
        if (SWCListUtils.isEmpty(params)) {
            return resultList;
        }

        long st = System.currentTimeMillis();
        // Grade and rank entities are loaded for every requested table id, keyed first by table id
        // and then by entity id; doMatchTableBySalaryCountOrAmount reads them per table from these
        // maps.
        Map<Long, Map<Long, SalaryGradeEntity>> gradeMap = GradeRankHelper.queryGradeEntityMap(stdIds);
        Map<Long, Map<Long, SalaryRankEntity>> rankMap = GradeRankHelper.queryRankEntityMap(stdIds, true);
        log.info(" query grade and rank info cost:{} ms", (System.currentTimeMillis() - st));

        // One batched query resolves all coefficient versions; doSingleMatch later looks up each
        // parameter's version in this map, and a version missing from it yields a null
        // coefficient.
        Set<Long> coeficientVidSet =
                params.stream().map(SalaryCountAmountMatchParam::getCoeficientVid).collect(Collectors.toSet());
        Map<Long, BigDecimal> coeficientMap;
        if (coeficientVidSet != null && coeficientVidSet.size() > 0) {
            coeficientMap = coefficientService.queryCoefficientValueByIds(new ArrayList<Long>(coeficientVidSet));
        } else {
            coeficientMap = Maps.newHashMapWithExpectedSize(0);
        }

        st = System.currentTimeMillis();
        // Results are appended in table, item and parameter grouping order rather than input
        // order; each result carries the union id of its parameter so callers can pair them.
        doMatchTableBySalaryCountOrAmount(params, resultList, gradeMap, rankMap, usableStdIds, coeficientMap);
        log.info("doMatchTableBySalaryCountOrAmount cost:{} ms", (System.currentTimeMillis() - st));

        return resultList;
    }

    private void doMatchTableBySalaryCountOrAmount(List<SalaryCountAmountMatchParam> params,
        List<SalaryCountAmountMatchResult> resultList, Map<Long, Map<Long, SalaryGradeEntity>> gradeMap,
        Map<Long, Map<Long, SalaryRankEntity>> rankMap, Set<Long> usableStdIds, Map<Long, BigDecimal> coeficientMap) {
        // Runs the match for every table and item group. Only usable tables are loaded as models,
        // and params are regrouped as table -> item -> params so each model is converted once and
        // each item's cells are prepared once for all its parameters. Per table it builds sorted
        // grade and rank lists and the item cells. Per parameter it narrows grades and cells,
        // matches, then fills interval info, middle values, all ids and a strategy-chosen grade
        // and rank before adding the result.
        long st = System.currentTimeMillis();
        // 标准表id与下标准表模型的映射关系
        Map<Long, DynamicObject> stdMap = this.salaryStdTabService.queryStdObj(usableStdIds);
        log.info("queryStdObj cost:{} ms", (System.currentTimeMillis() - st));
        // The flag fetched next is true when cells are matched rank by rank inside each grade, and
        // false when all cells of the item are matched together at grade level.
        st = System.currentTimeMillis();
        // 根据标准表薪酬项目判断该项目是否使用职级（true使用，否则使用职等）
        Map<Long, Map<Long, Boolean>> salaryItemUseRankFlag = this.getItemUseRankMap(params);
        log.info("getItemUseRankMap cost:{} ms", (System.currentTimeMillis() - st));

        // 拆分数据结构，将标准表id、薪酬项目id相同的放在一起处理
        Map<Long, Map<Long, List<SalaryCountAmountMatchParam>>> paramMap = this.groupParamsByStdIdAndItemId(params);

        // 获取标准表薪酬维度数据，按标准表、薪酬项目维度处理
        for (Entry<Long, Map<Long, List<SalaryCountAmountMatchParam>>> stdItemParam : paramMap.entrySet()) {
            Long stdTableId = stdItemParam.getKey();
            Map<Long, List<SalaryCountAmountMatchParam>> itemParamMap = stdItemParam.getValue();
            if (stdMap.get(stdTableId) == null) {
                continue;
            }

            // gradeSet holds every grade entity of the table and is reused, unpruned, for all
            // params of the table; per-parameter narrowing works on a fresh sorted copy.
            Set<SalaryGradeEntity> gradeSet = gradeMap.get(stdTableId).values().stream().collect(Collectors.toSet());
            // Keyed by grade entity id, which is how matched grades are reported;
            // addMiddleValueToResult uses it to get back the grade identity that keys the cell
            // data.
            Map<Long, SalaryGradeEntity> gradeIdToEntityMap = gradeSet.stream()
                .collect(Collectors.toMap(SalaryGradeEntity::getId, Function.identity(), (o1, o2) -> o2));
            // The table must have been loaded by GradeRankHelper, since this map is read without a
            // null check.
            Map<Long, SalaryRankEntity> rankMapOfTab = rankMap.get(stdTableId);
            Set<SalaryRankEntity> rankSet = rankMapOfTab.values().stream().collect(Collectors.toSet());

            // Rank entities sorted ascending; rankIdSet keeps their rank identities, which is how
            // cells refer to ranks.
            List<SalaryRankEntity> rankList = GradeRankHelper.sortRankList(new ArrayList<SalaryRankEntity>(rankSet), 1);
            Set<Long> rankIdSet = rankList.stream().map(SalaryRankEntity::getRankId).collect(Collectors.toSet());

            // The model is converted once per table inside this loop, and the converted data
            // supplies items, currency precision and cells for all of the table's params.
            st = System.currentTimeMillis();
            // 映射成实体
            SalaryStandardEntryData salaryStandardEntryData =
                    EntityConverter.fetchEntityFromModel(stdMap.get(stdTableId), false);
            log.info("EntityConverter.fetchEntityFromModel cost:{} ms", (System.currentTimeMillis() - st));
            st = System.currentTimeMillis();

            // The currency amount precision read just below is passed down through doSingleMatch
            // to StdMatchHelper.transferByCoefficient with every cell list of this table.
            List<SalaryStdItemEntity> itemEntities = salaryStandardEntryData.getItemEntities();
            // 与币别的金额精度保持一致
            final int amtPrecision = salaryStandardEntryData.getStdBaseEntity().getCurrencyEntity().getAmtPrecision();

            Set<Long> itemIdSet =
                itemEntities.stream().map(SalaryStdItemEntity::getSalaryItemId).collect(Collectors.toSet());
            List<SalaryStdDataEntity> stdDataEntities = salaryStandardEntryData.getStdDataEntities();

            // 获取对应的职级数据
            List<SalaryStdDataEntity> stdDataList = SalaryStdDataHelper.getByRankIds(rankIdSet, stdDataEntities);
            // Cells were first limited to the table's rank identities; sorting them by rank index
            // makes each grade's list run from the lowest rank upward, which getMatchData relies
            // on when it scans neighbouring cells.
            SalaryStdDataHelper.sortByRankIndex(stdDataList, rankMapOfTab);
            // Grouped as item -> grade identity -> cells; this map is pruned by the rank filter in
            // matchByAmountOrSCount, while range limits prune a per-parameter copy.
            Map<Long, Map<Long, List<SalaryStdDataEntity>>> itemDataMap =
                SalaryStdDataHelper.groupByItemGrade(stdDataList);

            // A second grouping built from the same cells and read only by addMiddleValueToResult,
            // so middle values come from a map that range limits and rank filtering do not prune.
            Map<Long, Map<Long, List<SalaryStdDataEntity>>> itemDataMapOfReadable =
                SalaryStdDataHelper.groupByItemGrade(stdDataList);

            // 遍历薪酬项目处理
            for (Entry<Long, List<SalaryCountAmountMatchParam>> itemParam : itemParamMap.entrySet()) {
                Long itemId = itemParam.getKey();
                // Items the table does not define produce no result for any of their parameters.
                if (!itemIdSet.contains(itemId)) {
                    continue;
                }

                List<SalaryCountAmountMatchParam> paramList = itemParam.getValue();
                Map<Long, List<SalaryStdDataEntity>> stdDataOfItem = itemDataMap.get(itemId);
                Map<Long, List<SalaryStdDataEntity>> stdDataOfItemOfReadable = itemDataMapOfReadable.get(itemId);

                // 项目没有标准数据不考虑
                if (stdDataOfItem == null || stdDataOfItem.size() == 0) {
                    continue;
                }

                // Each parameter gets its own result object keyed by its union id, but it is added
                // to resultList only after a match is found.
                for (SalaryCountAmountMatchParam param : paramList) {
                    SalaryCountAmountMatchResult result = new SalaryCountAmountMatchResult(param.getUnionId());
                    // 有范围限制的标准表
                    Map<Long, List<Long>> gradeRankInfoLimit = param.getGradeRankInfo();
                    // 系数版本Id
                    Long coeficientVid = param.getCoeficientVid();
                    // 指定的职等，使用职级时按此过滤职等
                    Long gradeId = param.getGradeId();

                    // The flag is looked up by table and item; getItemUseRankMap asked for every
                    // pair present in params, so the lookup finds an entry.
                    Boolean useRankFlag = salaryItemUseRankFlag.get(stdTableId).get(itemId);
                    Set<SalaryGradeEntity> tempGradeSet;
                    // 是否使用职级
                    if (useRankFlag && gradeId != null) {
                        // A given grade narrows matching to that one grade only for items that use
                        // ranks; for grade-level items the grade id is ignored and all grades are
                        // searched.
                        tempGradeSet = gradeSet.stream().filter(single -> single.getId().compareTo(gradeId) == 0)
                            .collect(Collectors.toSet());
                    } else {
                        tempGradeSet = gradeSet;
                    }
                    // A fresh ascending copy per parameter, because removeNotInLimitData removes
                    // grades from this list.
                    List<SalaryGradeEntity> gradeList =
                        GradeRankHelper.sortGradeList(new ArrayList<SalaryGradeEntity>(tempGradeSet), 1);

                    // A range limit maps grade entity ids to allowed rank entity ids; cells
                    // outside it are removed from stdDataOfItem before matching.
                    if (gradeRankInfoLimit != null && gradeRankInfoLimit.size() > 0) {
                        stdDataOfItem = copyStdDataOfItem(itemDataMap.get(itemId));
                        removeNotInLimitData(rankList, gradeList, stdDataOfItem, gradeRankInfoLimit);
                    } else {
                        stdDataOfItem = itemDataMap.get(itemId);
                    }

                    if (stdDataOfItem.size() == 0) {
                        continue;
                    }

                    BigDecimal amount = param.getAmount();
                    BigDecimal salaryCount = param.getSalaryCount();

                    // With neither value there is nothing to match. Amount wins when both are
                    // given: amount gives type 1, which compares against each cell's min value;
                    // otherwise type 2 compares against salary count. doSingleMatch makes the same
                    // choice again internally.
                    if (amount == null && salaryCount == null) {
                        continue;
                    }

                    // 优先使用金额
                    String matchType = amount != null ? "1" : "2";

                    // The linked map keeps grades in gradeList's ascending order. With ranks each
                    // grade maps to its rank pairs; without ranks matchData stays empty and
                    // norankMatchData receives grade pairs.
                    Map<Long, List<Pair<Long, Long>>> matchData = Maps.newLinkedHashMapWithExpectedSize(gradeSet.size());
                    List<Pair<Long, Long>> norankMatchData = Lists.newArrayListWithCapacity(gradeSet.size());
                    // Passing an empty match type below makes doSingleMatch choose the type itself
                    // and apply the parameter's coefficient; doSingleMatch returns true on every
                    // path.
                    long start = System.currentTimeMillis();
                    // 执行匹配操作
                    boolean match = this.doSingleMatch(useRankFlag, gradeList, rankList, coeficientMap, coeficientVid,
                        amount, salaryCount, "", (LinkedHashMap<Long, List<Pair<Long, Long>>>)matchData, stdDataOfItem,
                        norankMatchData, amtPrecision);
                    log.info("doSingleMatch cost:{} ms", (System.currentTimeMillis() - start));

                    if (!match) {
                        continue;
                    }

                    result.setItemUseRank(useRankFlag);
                    Map<Long, Map<String, BigDecimal>> gradeIntervalInfo =
                        Maps.newHashMapWithExpectedSize(matchData.size());
                    Map<String, BigDecimal> itemIntervalInfo = Maps.newHashMapWithExpectedSize(2);
                    Set<Long> matchGradeSet = new HashSet<>(16);
                    // Collects the grade entity ids that appear in the match. With ranks these are
                    // matchData's keys; without ranks they are the non-zero sides of each grade
                    // pair, because 0 marks an open side. Example: pair (0,55) for an amount below
                    // every cell adds only grade 55.
                    if (useRankFlag) {
                        matchGradeSet = matchData.keySet();
                    } else {
                        for (Pair<Long, Long> pair : norankMatchData) {
                            Long key = pair.getKey();
                            Long value = pair.getValue();
                            if (key > 0) {
                                matchGradeSet.add(key);
                            }
                            if (value > 0) {
                                matchGradeSet.add(value);
                            }
                        }
                    }

                    // Fills gradeMin and gradeMax for each matched grade, and itemMin and itemMax
                    // across the whole table; the full gradeSet is passed so the item range
                    // ignores the grade filter and the range limit.
                    this.assembleGradeAndItemIntervalInfo(salaryStandardEntryData, itemId, gradeIntervalInfo,
                        itemIntervalInfo, matchGradeSet, new ArrayList<SalaryGradeEntity>(gradeSet), matchType, rankSet);

                    result.setPositionInfo(matchData);
                    result.setGradeIntervalInfo(gradeIntervalInfo);
                    // Grade-level pairs are reported only for items that do not use ranks;
                    // positionInfo is always set and is empty in that case.
                    if (!useRankFlag) {
                        result.setPositionInfoOfNotUseRank(norankMatchData);
                    }
                    result.setItemIntervalInfo(itemIntervalInfo);
                    // 所有职等、职级
                    result.setAllRankIds(this.assembleAllRankIds(rankSet));
                    // All ids are the table's full grade and rank lists in ascending order,
                    // regardless of limits. Next, gradeMiddle is added beside gradeMin and
                    // gradeMax for each interval grade, reading the amount columns when the match
                    // type is 1.
                    result.setAllGradeIds(this.assembleAllGradeIds(gradeSet));

                    // 添加职等中间值
                    this.addMiddleValueToResult(result.getGradeIntervalInfo(), stdDataOfItemOfReadable,
                        gradeIdToEntityMap, SWCStringUtils.equals("1", matchType));

                    // Builds the candidates for the match strategy. A position with a 0 side means
                    // the amount fell outside that grade's cells, so such grades are dropped; only
                    // grades where the amount equals a cell or lies between two cells remain.
                    Map<Long, List<Pair<Long, Long>>> matchStrategyDataMap =
                            Maps.newLinkedHashMapWithExpectedSize(gradeSet.size());
                    List<Pair<Long, Long>> norankMatchStrategyDataList = Lists.newArrayListWithCapacity(gradeSet.size());
                    String matchStrategy = param.getMatchStrategy();
                    List<Long> onGradeIdList = new ArrayList<>(10);
                    List<Long> gradeIdList = new ArrayList<>(10);
                    List<Long> rankIdList = new ArrayList<>(10);
                    // matchStrategyDataMap is a copy, so removing grades from it leaves matchData
                    // and the reported positionInfo intact. Example: grade 7 with pairs [(3,4)]
                    // stays, while grade 8 with [(0,5)] is removed.
                    if (MapUtils.isNotEmpty(matchData)) {
                        matchStrategyDataMap.putAll(matchData);
                        matchStrategyDataMap.forEach((key, value) -> {
                            List<Pair<Long, Long>> positionInfo = matchStrategyDataMap.get(key);
                            positionInfo.forEach(item -> {
                                Long minRankId = item.getValue();
                                Long maxRankId = item.getKey();
                                if (minRankId == 0 || maxRankId == 0) {
                                    gradeIdList.add(key);
                                }
                                rankIdList.add(minRankId);
                                rankIdList.add(maxRankId);
                            });
                        });
                        matchStrategyDataMap.keySet().removeIf(item -> gradeIdList.contains(item));
                    } else {
                        // Without ranks, a pair with a 0 side puts both of its ids, including the
                        // 0, on the removal list, and every pair sharing one of those ids is
                        // removed too. The grade ids of the surviving pairs, keys first and then
                        // values, form onGradeIdList. Example: [(0,55)] leaves nothing, while
                        // [(54,55)] leaves [54,55].
                        if (!CollectionUtils.isEmpty(norankMatchData)) {
                            norankMatchStrategyDataList.addAll(norankMatchData);
                            for (Pair<Long, Long> positionInfoOfNotUseRank : norankMatchStrategyDataList) {
                                Long minGradeId = positionInfoOfNotUseRank.getKey();
                                Long maxGradeId = positionInfoOfNotUseRank.getValue();
                                if (minGradeId == 0 || maxGradeId == 0) {
                                    gradeIdList.add(minGradeId);
                                    gradeIdList.add(maxGradeId);
                                }
                            }
                            norankMatchStrategyDataList.removeIf(item -> gradeIdList.contains(item.getKey())
                                    || gradeIdList.contains(item.getValue()));
                            onGradeIdList = norankMatchStrategyDataList.stream()
                                    .map(map -> map.getKey())
                                    .collect(Collectors.toList());

                            List<Long> onGradeValueList = norankMatchStrategyDataList.stream()
                                    .map(map -> map.getValue())
                                    .collect(Collectors.toList());
                            if (!SWCListUtils.isEmpty(onGradeValueList)) {
                                onGradeIdList.addAll(onGradeValueList);
                            }
                        }
                    }
                    // Strategy 1 picks the candidate grade with the highest gradeIndex and, with
                    // ranks, the highest rankIndex among that grade's pair ids. Strategy 2 picks
                    // the lowest of each. Strategy 3 or any other value picks nothing, leaving
                    // setDefaultGradeRank to decide.
                    if (StringUtils.isNotEmpty(matchStrategy)) {
                        switch (matchStrategy) {
                            case "1":
                                // 有等级，有职级
                                if (MapUtils.isNotEmpty(matchStrategyDataMap)) {
                                    SalaryGradeEntity maxSalaryGradeEntity = gradeSet.stream().filter(
                                            entity -> matchStrategyDataMap.containsKey(entity.getId()))
                                            .max(Comparator.comparingInt(SalaryGradeEntity::getGradeIndex)).orElse(null);
                                    if (null != maxSalaryGradeEntity) {
                                        List<Pair<Long, Long>> rankPairList = matchStrategyDataMap
                                                .get(maxSalaryGradeEntity.getId());
                                        // Flattens the chosen grade's pairs into one id list so
                                        // both ends of every pair compete; rank entity ids are
                                        // compared because the pair ids are entity ids.
                                        List<Long> rankPairKeyList = rankPairList.stream().flatMap(pair -> Stream.of(pair.getKey(), pair.getValue())).collect(Collectors.toList());
                                        SalaryRankEntity maxSalaryRankEntity =
                                                rankSet.stream().filter(rankEntity -> rankPairKeyList.contains(rankEntity.getId()))
                                                        .max(Comparator.comparingInt(SalaryRankEntity::getRankIndex)).orElse(null);
                                        result.setGradeId(maxSalaryGradeEntity.getId());
                                        if (null != maxSalaryRankEntity) {
                                            result.setRankId(maxSalaryRankEntity.getId());
                                        }
                                    }

                                } else if (!CollectionUtils.isEmpty(norankMatchStrategyDataList)) {
                                    // 有等级，没有职级
                                    List<Long> finalOnGradeIdList = onGradeIdList;
                                    // Grade-level case: among the surviving grade ids, the one
                                    // with the highest gradeIndex becomes the result grade, and no
                                    // rank is set.
                                    SalaryGradeEntity maxSalaryGradeEntity =
                                        gradeSet.stream().filter(entity -> finalOnGradeIdList.contains(entity.getId()))
                                            .max(Comparator.comparingInt(SalaryGradeEntity::getGradeIndex)).orElse(null);
                                    if (null != maxSalaryGradeEntity) {
                                        result.setGradeId(maxSalaryGradeEntity.getId());
                                    }
                                }
                                break;
                            case "2":
                                // 有等级，有职级
                                if (MapUtils.isNotEmpty(matchStrategyDataMap)) {
                                    SalaryGradeEntity minSalaryGradeEntity = gradeSet.stream().filter(
                                            entity -> matchStrategyDataMap.containsKey(entity.getId()))
                                            .min(Comparator.comparingInt(SalaryGradeEntity::getGradeIndex)).orElse(null);
                                    if (null != minSalaryGradeEntity) {
                                        List<Pair<Long, Long>> rankPairList = matchStrategyDataMap
                                                .get(minSalaryGradeEntity.getId());
                                        List<Long> rankPairKeyList = rankPairList.stream().flatMap(pair -> Stream.of(pair.getKey(), pair.getValue())).collect(Collectors.toList());
                                        SalaryRankEntity minSalaryRankEntity =
                                                rankSet.stream().filter(entity -> rankPairKeyList.contains(entity.getId()))
                                                        .min(Comparator.comparingInt(SalaryRankEntity::getRankIndex)).orElse(null);
                                        result.setGradeId(minSalaryGradeEntity.getId());
                                        if (null != minSalaryRankEntity) {
                                            result.setRankId(minSalaryRankEntity.getId());
                                        }
                                    }
                                } else if (!CollectionUtils.isEmpty(onGradeIdList)) {
                                    // 有等级，没有职级
                                    List<Long> finalOnGradeIdList = onGradeIdList;
                                    SalaryGradeEntity minSalaryGradeEntity =
                                            gradeSet.stream().filter(entity -> finalOnGradeIdList.contains(entity.getId()))
                                                    .min(Comparator.comparingInt(SalaryGradeEntity::getGradeIndex)).orElse(null);
                                    if (null != minSalaryGradeEntity) {
                                        result.setGradeId(minSalaryGradeEntity.getId());
                                    }
                                }
                                break;
                            case "3":
                            default:
                        }
                    }
                    // Runs after every strategy, so a parameter without a chosen grade can still
                    // get one from an exact single hit.
                    setDefaultGradeRank(result);
                    resultList.add(result);
                }
            }
        }
    }

    /**
     * Leaves an already chosen grade alone. Otherwise a rank match with exactly one grade holding
     * one pair whose two ends are equal sets that grade and rank; for example, {7:[(3,3)]} gives
     * grade 7 and rank 3. A grade-level match with one equal pair, such as [(55,55)], gives grade
     * 55. Intervals like (3,4), or several candidates, leave both unset.
     */
    private void setDefaultGradeRank(SalaryCountAmountMatchResult result) {
        if (ObjectUtils.isNotEmpty(result.getGradeId())) {
            return;
        }
        if (MapUtils.isNotEmpty(result.getPositionInfo())) {
            Map<Long, List<Pair<Long, Long>>> positionInfo = result.getPositionInfo();
            if (positionInfo.size() == 1) {
                Map.Entry<Long, List<Pair<Long, Long>>> first = positionInfo.entrySet().stream().iterator().next();
                List<Pair<Long, Long>> pairsList = first.getValue();
                if (CollectionUtils.isNotEmpty(pairsList) && pairsList.size() == 1) {
                    Pair<Long, Long> ranks = pairsList.get(0);
                    if (ranks.getKey().compareTo(ranks.getValue()) == 0) {
                        result.setGradeId(first.getKey());
                        result.setRankId(ranks.getKey());
                    }
                }
            }
        }
        if (CollectionUtils.isNotEmpty(result.getPositionInfoOfNotUseRank())) {
            if (result.getPositionInfoOfNotUseRank().size() == 1) {
                Pair<Long, Long> grades = result.getPositionInfoOfNotUseRank().get(0);
                if (grades.getKey().compareTo(grades.getValue()) == 0) {
                    result.setGradeId(grades.getKey());
                }
            }
        }

    }

    /**
     * 添加职等中间值
     * 
     * @param gradeIntervalInfo
     * @param stdDataOfItem
     * @param gradeIdToEntityMap
     */
    private void addMiddleValueToResult(Map<Long, Map<String, BigDecimal>> gradeIntervalInfo,
        Map<Long, List<SalaryStdDataEntity>> stdDataOfItem, Map<Long, SalaryGradeEntity> gradeIdToEntityMap,
        boolean withAmount) {
        // For each grade id in the interval info, the grade entity id is mapped to its identity,
        // that grade's cells for the item are taken, and SalaryStdDataHelper computes the middle
        // value from them. Every key must exist in gradeIdToEntityMap; it does here because the
        // keys come from the table's own grades.
        for (Map.Entry<Long, Map<String, BigDecimal>> entry : gradeIntervalInfo.entrySet()) {
            Long gradeId = entry.getKey();
            Map<String, BigDecimal> intervalMap = entry.getValue();
            BigDecimal middleValue = SalaryStdDataHelper.getMiddleValueByStandardRankData(
                stdDataOfItem.get(gradeIdToEntityMap.get(gradeId).getGradeId()), withAmount);
            intervalMap.put("gradeMiddle", middleValue);
        }
    }

    /**
     * 拆分数据结构，将标准表id、薪酬项目id相同的放在一起处理
     * 
     * @param params
     * @return
     */
    private Map<Long, Map<Long, List<SalaryCountAmountMatchParam>>>
        groupParamsByStdIdAndItemId(List<SalaryCountAmountMatchParam> params) {
        // Groups params as table id -> item id -> params, keeping input order inside each list; a
        // null table or item id becomes its own HashMap key.
        Map<Long, Map<Long, List<SalaryCountAmountMatchParam>>> paramMap = new HashMap<Long, Map<Long, List<SalaryCountAmountMatchParam>>>(16);
        for (SalaryCountAmountMatchParam param : params) {
            Long stdTableId = param.getStdTableId();
            Long itemId = param.getItemId();
            Map<Long, List<SalaryCountAmountMatchParam>> stdParamMap =
                paramMap.computeIfAbsent(stdTableId, single -> new HashMap<Long, List<SalaryCountAmountMatchParam>>(16));
            List<SalaryCountAmountMatchParam> itemParamList =
                stdParamMap.computeIfAbsent(itemId, single -> new ArrayList<SalaryCountAmountMatchParam>(10));
            itemParamList.add(param);
        }

        return paramMap;
    }

    /**
     * The same grouping as groupParamsByStdIdAndItemId, applied to the simple-match parameters
     * used by matchGradeRankByAmount.
     */
    private Map<Long, Map<Long, List<SimpleMatchParam>>> groupSimpleParamsByStdIdAndItemId(List<SimpleMatchParam> params) {
        Map<Long, Map<Long, List<SimpleMatchParam>>> paramMap = new HashMap<Long, Map<Long, List<SimpleMatchParam>>>(16);
        for (SimpleMatchParam param : params) {
            Long stdTableId = param.getStdTableId();
            Long itemId = param.getItemId();
            Map<Long, List<SimpleMatchParam>> stdParamMap =
                    paramMap.computeIfAbsent(stdTableId, single -> new HashMap<Long, List<SimpleMatchParam>>(16));
            List<SimpleMatchParam> itemParamList =
                    stdParamMap.computeIfAbsent(itemId, single -> new ArrayList<SimpleMatchParam>(10));
            itemParamList.add(param);
        }
        return paramMap;
    }

    /**
     * Grade entity ids in ascending sorted order; used for allGradeIds and to pick the min and max
     * grades in assemblePositionNotUseRank.
     */
    private List<Long> assembleAllGradeIds(Set<SalaryGradeEntity> gradeSet) {
        List<SalaryGradeEntity> gradeList = GradeRankHelper.sortGradeList(new ArrayList<SalaryGradeEntity>(gradeSet), 1);
        return gradeList.stream().map(SalaryGradeEntity::getId).collect(Collectors.toList());
    }

    /**
     * Rank entity ids in ascending sorted order, reported as allRankIds.
     */
    private List<Long> assembleAllRankIds(Set<SalaryRankEntity> rankSet) {
        List<SalaryRankEntity> rankList = GradeRankHelper.sortRankList(new ArrayList<SalaryRankEntity>(rankSet), 1);
        return rankList.stream().map(SalaryRankEntity::getId).collect(Collectors.toList());
    }

    private void assembleGradeAndItemIntervalInfo(SalaryStandardEntryData salaryStandardEntryData, Long itemId,
        Map<Long, Map<String, BigDecimal>> gradeIntervalInfo, Map<String, BigDecimal> itemIntervalInfo,
        Set<Long> gradeSet, List<SalaryGradeEntity> gradeList, String matchType, Set<SalaryRankEntity> rankSet) {
        // Groups all cells of the table by grade identity, across every item and rank, and keys
        // grades by entity id; the two assemble methods then pick the item's cells out of each
        // grade.
        Map<Long, List<SalaryStdDataEntity>> groupDataMap =
            SalaryStdDataHelper.groupByGrade(salaryStandardEntryData.getStdDataEntities());
        Map<Long, SalaryGradeEntity> gradeEntityMap = GradeRankHelper.groupByGradeId(gradeList);
        assembleGradeIntervalInfo(itemId, gradeIntervalInfo, gradeSet, matchType, rankSet, groupDataMap, gradeEntityMap);
        assembleItemIntervalInfo(itemId, itemIntervalInfo, gradeList, matchType, rankSet, groupDataMap);
    }

    private void assembleItemIntervalInfo(Long itemId, Map<String, BigDecimal> itemIntervalInfo,
        List<SalaryGradeEntity> gradeList, String matchType, Set<SalaryRankEntity> rankSet,
        Map<Long, List<SalaryStdDataEntity>> groupDataMap) {
        // itemMin is the cell at the lowest grade and lowest rank, and itemMax the cell at the
        // highest grade and highest rank; for type 1 both read the cell's min column, otherwise
        // its salary count. Example: grades A<B and ranks r1<r3 take itemMin from cell (A,r1) and
        // itemMax from cell (B,r3), and a missing corner cell yields null. Both corner grades must
        // have cells for the item, and a rank that appears twice in one grade's cells makes
        // Collectors.toMap throw.
        List<SalaryGradeEntity> sortedGradeList = GradeRankHelper.sortGradeList(gradeList, 1);
        SalaryGradeEntity minGrade = sortedGradeList.get(0);
        SalaryGradeEntity maxGrade = sortedGradeList.get(sortedGradeList.size() - 1);

        List<SalaryRankEntity> rankList = GradeRankHelper.sortRankList(new ArrayList<SalaryRankEntity>(rankSet), 1);
        SalaryRankEntity minRank = rankList.get(0);
        SalaryRankEntity maxRank = rankList.get(rankList.size() - 1);

        List<SalaryStdDataEntity> minGradeDatas = groupDataMap.get(minGrade.getGradeId());
        List<SalaryStdDataEntity> maxGradeDatas = groupDataMap.get(maxGrade.getGradeId());
        Map<Long, List<SalaryStdDataEntity>> minDataByItemMap = SalaryStdDataHelper.groupByItem(minGradeDatas);
        Map<Long, List<SalaryStdDataEntity>> maxDataByItemMap = SalaryStdDataHelper.groupByItem(maxGradeDatas);
        List<SalaryStdDataEntity> minItemDataList = minDataByItemMap.get(itemId);
        List<SalaryStdDataEntity> maxItemDataList = maxDataByItemMap.get(itemId);

        Map<Long, SalaryStdDataEntity> minRankDataMap = minItemDataList.stream()
            .collect(Collectors.toMap(SalaryStdDataEntity::getRankId, Function.identity()));
        Map<Long, SalaryStdDataEntity> maxRankDataMap = maxItemDataList.stream()
            .collect(Collectors.toMap(SalaryStdDataEntity::getRankId, Function.identity()));

        SalaryStdDataEntity minEntity = minRankDataMap.get(minRank.getRankId());
        SalaryStdDataEntity maxEntity = maxRankDataMap.get(maxRank.getRankId());

        BigDecimal minValue;
        BigDecimal maxValue;
        if (SWCStringUtils.equals("1", matchType)) {
            minValue = minEntity == null ? null : minEntity.getMin();
            maxValue = maxEntity == null ? null : maxEntity.getMin();
        } else {
            minValue = minEntity == null ? null : minEntity.getSalaryCount();
            maxValue = maxEntity == null ? null : maxEntity.getSalaryCount();
        }
        itemIntervalInfo.put("itemMin", minValue);
        itemIntervalInfo.put("itemMax", maxValue);
    }

    private void assembleGradeIntervalInfo(Long itemId, Map<Long, Map<String, BigDecimal>> gradeIntervalInfo,
        Set<Long> gradeSet, String matchType, Set<SalaryRankEntity> rankSet,
        Map<Long, List<SalaryStdDataEntity>> groupDataMap, Map<Long, SalaryGradeEntity> gradeEntityMap) {
        // For each matched grade id, reads the item's cells at the table's lowest and highest
        // ranks into gradeMin and gradeMax, using min for type 1 and salary count otherwise.
        // Grades not in the table, or with no cells, are skipped. A grade that has cells but none
        // for this item leaves itemDataList null, so every matched grade is expected to hold cells
        // for the item.
        List<SalaryRankEntity> rankList = GradeRankHelper.sortRankList(new ArrayList<SalaryRankEntity>(rankSet), 1);
        SalaryRankEntity minRankData = rankList.get(0);
        SalaryRankEntity maxRankData = rankList.get(rankList.size() - 1);
        for (Long gradeId : gradeSet) {
            SalaryGradeEntity salaryGradeEntity = gradeEntityMap.get(gradeId);
            if (salaryGradeEntity == null) {
                continue;
            }

            List<SalaryStdDataEntity> salaryStdDataEntities = groupDataMap.get(salaryGradeEntity.getGradeId());
            if (SWCListUtils.isEmpty(salaryStdDataEntities)) {
                continue;
            }
            Map<Long, List<SalaryStdDataEntity>> dataByItemMap = SalaryStdDataHelper.groupByItem(salaryStdDataEntities);

            List<SalaryStdDataEntity> itemDataList = dataByItemMap.get(itemId);
            Map<Long, SalaryStdDataEntity> rankDataMap = itemDataList.stream()
                .collect(Collectors.toMap(SalaryStdDataEntity::getRankId, Function.identity()));

            // A linked map keeps gradeMin before gradeMax, and addMiddleValueToResult later
            // appends gradeMiddle to this same map.
            Map<String, BigDecimal> gradeIntervalMap =
                gradeIntervalInfo.computeIfAbsent(gradeId, single -> Maps.newLinkedHashMapWithExpectedSize(2));

            SalaryStdDataEntity minEntity = rankDataMap.get(minRankData.getRankId());
            SalaryStdDataEntity maxEntity = rankDataMap.get(maxRankData.getRankId());

            BigDecimal minValue;
            BigDecimal maxValue;
            if (SWCStringUtils.equals("1", matchType)) {
                minValue = minEntity == null ? null : minEntity.getMin();
                maxValue = maxEntity == null ? null : maxEntity.getMin();
            } else {
                minValue = minEntity == null ? null : minEntity.getSalaryCount();
                maxValue = maxEntity == null ? null : maxEntity.getSalaryCount();
            }

            gradeIntervalMap.put("gradeMin", minValue);
            gradeIntervalMap.put("gradeMax", maxValue);
        }
    }

    /**
     * Returns minGradeId and maxGradeId as the first and last grade entity ids, in sorted order,
     * among the keys of onlyGradeMatchData; an empty input gives an empty map. Every key must be
     * in gradeList, because a missing one adds null to the set that gets sorted.
     */
    private Map<String, Long> assemblePositionNotUseRank(List<SalaryGradeEntity> gradeList,
        Map<Long, List<Pair<Long, Long>>> onlyGradeMatchData) {
        Map<String, Long> dataMap = Maps.newHashMapWithExpectedSize(2);
        if (onlyGradeMatchData.size() > 0) {
            Set<Long> gradeIdSet = onlyGradeMatchData.keySet();
            Map<Long, SalaryGradeEntity> gradeMap = gradeList.stream()
                .collect(Collectors.toMap(SalaryGradeEntity::getId, Function.identity(), (v1, v2) -> v1));
            Set<SalaryGradeEntity> tempGradeSet = new HashSet<>(onlyGradeMatchData.size());
            for (Long gradeId : gradeIdSet) {
                tempGradeSet.add(gradeMap.get(gradeId));
            }

            List<Long> gradeIdList = this.assembleAllGradeIds(tempGradeSet);
            dataMap.put("minGradeId", gradeIdList.get(0));
            dataMap.put("maxGradeId", gradeIdList.get(gradeIdList.size() - 1));
        }
        return dataMap;
    }

    /**
     * Turns grade -> {lowRank: highRank} into grade -> {minRankId, maxRankId} using only the first
     * entry of each inner map, so the pair used depends on that map's iteration order. Empty inner
     * maps produce no grade entry.
     */
    private Map<Long, Map<String, Long>> assemblePositionInfo(Map<Long, Map<Long, Long>> matchData) {
        Map<Long, Map<String, Long>> data = Maps.newHashMapWithExpectedSize(matchData.size());
        if (matchData.size() == 0) {
            return data;
        }
        for (Entry<Long, Map<Long, Long>> entry : matchData.entrySet()) {
            Map<Long, Long> value = entry.getValue();
            if (value.size() == 0) {
                continue;
            }
            Map<String, Long> dataMap = data.computeIfAbsent(entry.getKey(), single -> Maps.newHashMapWithExpectedSize(2));
            dataMap.put("minRankId", new ArrayList<Long>(value.keySet()).get(0));
            dataMap.put("maxRankId", new ArrayList<Long>(value.values()).get(0));
        }
        return data;
    }

    /**
     * Builds identity-keyed rank and grade maps from the given lists, then matches. An empty match
     * type means a full match: the type follows from which value is present, the coefficient is
     * looked up by version, and salary count is the matched value when amount is null. Any
     * non-empty type means an amount-only match: type 1, no coefficient, and amount compared with
     * the min column.
     */
    private boolean doSingleMatch(Boolean useRankFlag, List<SalaryGradeEntity> gradeList, List<SalaryRankEntity> rankList,
        Map<Long, BigDecimal> coeficientMap, Long coeficientVid, BigDecimal amount, BigDecimal salaryCount,
        String matchType, LinkedHashMap<Long, List<Pair<Long, Long>>> matchData,
        Map<Long, List<SalaryStdDataEntity>> stdDataOfItem, List<Pair<Long, Long>> norankMatchData, int amtPrecision) {
        // 按标识分组职级、职等
        Map<Long, SalaryRankEntity> rankEntityMap = GradeRankHelper.groupByRankIdentity(rankList);
        Map<Long, SalaryGradeEntity> gradeEntityMap = GradeRankHelper.groupByGradeIdentity(gradeList);

        if (SWCStringUtils.isEmpty(matchType)) {
            // 如果类型为空，计算金额优先
            matchType = amount != null ? "1" : "2";
            BigDecimal coeficientValue = coeficientMap.get(coeficientVid);
            BigDecimal matchAmount = amount != null ? amount : salaryCount;
            this.matchByAmountOrSCount(useRankFlag, norankMatchData, coeficientValue, gradeList, rankEntityMap,
                gradeEntityMap, matchAmount, stdDataOfItem, matchData, matchType, amtPrecision);
        } else {
            // 类型不为空，使用金额类型
            this.matchByAmountOrSCount(useRankFlag, norankMatchData, null, gradeList, rankEntityMap, gradeEntityMap,
                amount, stdDataOfItem, matchData, "1", amtPrecision);
        }
        return true;
    }

    /**
     * Collects item ids per table, keeping duplicates, and asks getItemIsUseRank for the flags, so
     * every table and item pair present in params gets a flag the match loops can look up.
     */
    private Map<Long, Map<Long, Boolean>> getItemUseRankMap(List<? extends MatchBaseParam> params) {
        Map<Long, List<Long>> stdItemMap = Maps.newHashMapWithExpectedSize(params.size());
        for (MatchBaseParam param : params) {
            Long stdId = param.getStdTableId();
            Long itemId = param.getItemId();

            List<Long> itemIdList = stdItemMap.computeIfAbsent(stdId, single -> Lists.newArrayListWithExpectedSize(10));
            itemIdList.add(itemId);
        }
        return this.getItemIsUseRank(stdItemMap);
    }

    /**
     * 移除掉不在范围内的数据
     * 
     * @param rankList
     * @param gradeList
     * @param stdDataOfItem
     * @param gradeRankInfoLimit
     */
    private void removeNotInLimitData(List<SalaryRankEntity> rankList, List<SalaryGradeEntity> gradeList,
        Map<Long, List<SalaryStdDataEntity>> stdDataOfItem, Map<Long, List<Long>> gradeRankInfoLimit) {
        // The limit maps grade entity id to allowed rank entity ids, and an empty rank list allows
        // the whole grade. The identity-to-id maps are built before pruning so cells can still be
        // translated. Grades not in the limit leave gradeList. Grade groups whose identity is not
        // in gradeList or not in the limit leave stdDataOfItem. In kept grades with a non-empty
        // list, cells of other ranks are removed. Example: limit {G1:[R2]} keeps only G1 and its
        // R2 cells. Identities must be unique in both lists, or toMap throws.
        Map<Long, Long> gradeMap = gradeList.stream()
            .collect(Collectors.toMap(SalaryGradeEntity::getGradeId, SalaryGradeEntity::getId));
        Map<Long, Long> rankMap =
            rankList.stream().collect(Collectors.toMap(SalaryRankEntity::getRankId, SalaryRankEntity::getId));
        Iterator<SalaryGradeEntity> gradeIterator = gradeList.iterator();
        while (gradeIterator.hasNext()) {
            SalaryGradeEntity next = gradeIterator.next();
            Long tmpGradeId = next.getId();
            if (!gradeRankInfoLimit.containsKey(tmpGradeId)) {
                gradeIterator.remove();
            }
        }

        Iterator<Entry<Long, List<SalaryStdDataEntity>>> stdDataIterator = stdDataOfItem.entrySet().iterator();
        while (stdDataIterator.hasNext()) {
            Entry<Long, List<SalaryStdDataEntity>> entry = stdDataIterator.next();
            Long tempGradeIdentity = entry.getKey();
            Long tempGradeId = gradeMap.get(tempGradeIdentity);
            List<Long> tempRankList = gradeRankInfoLimit.get(tempGradeId);
            // 对于不能使用到的职等，把它清除掉
            if (SWCListUtils.isEmpty(tempRankList) && !gradeRankInfoLimit.containsKey(tempGradeId)) {
                stdDataIterator.remove();
                continue;
            }
            List<SalaryStdDataEntity> stdDataEntityList = entry.getValue();
            Iterator<SalaryStdDataEntity> iterator = stdDataEntityList.iterator();
            while (iterator.hasNext()) {
                SalaryStdDataEntity next = iterator.next();
                Long rankIdentity = next.getRankId();
                Long tempRankId = rankMap.get(rankIdentity);
                // 对于不在指定范围内的数据位，把它清除掉
                if (CollectionUtils.isNotEmpty(tempRankList) && !tempRankList.contains(tempRankId)) {
                    iterator.remove();
                }
            }
        }
    }

    private Map<Long, List<SalaryStdDataEntity>> copyStdDataOfItem(Map<Long, List<SalaryStdDataEntity>> stdDataOfItem) {
        Map<Long, List<SalaryStdDataEntity>> copy = new LinkedHashMap<>(stdDataOfItem.size());
        for (Entry<Long, List<SalaryStdDataEntity>> entry : stdDataOfItem.entrySet()) {
            copy.put(entry.getKey(), new ArrayList<SalaryStdDataEntity>(entry.getValue()));
        }
        return copy;
    }

    /**
     * Without ranks, the cells of every grade in gradeList are concatenated in gradeList order,
     * converted once and matched together; the resulting pairs hold grade entity ids and go to
     * norankMatchData. With ranks, each grade is matched separately and its rank pairs are stored
     * under the grade entity id in matchData, following gradeList order. Grades without cells get
     * no entry.
     */
    public void matchByAmountOrSCount(Boolean useRankFlag, List<Pair<Long, Long>> norankMatchData,
        BigDecimal coeficientValue, List<SalaryGradeEntity> gradeList, Map<Long, SalaryRankEntity> rankEntityMap,
        Map<Long, SalaryGradeEntity> gradeEntityMap, BigDecimal amount,
        Map<Long, List<SalaryStdDataEntity>> stdDataOfItem,
        LinkedHashMap<Long, List<Pair<Long, Long>>> matchData, String type, int amtPrecision) {
        if (!useRankFlag) {
            // 只考虑职等的情况
            List<SalaryStdDataEntity> gradeDataList = Lists.newArrayListWithCapacity(stdDataOfItem.size());
            for (int i = 0; i < gradeList.size(); i++) {
                SalaryGradeEntity grade = gradeList.get(i);
                Long gradeIdentity = grade.getGradeId();

                List<SalaryStdDataEntity> stdDataOfGrade = stdDataOfItem.get(gradeIdentity);
                if (CollectionUtils.isEmpty(stdDataOfGrade)) {
                    continue;
                }
                gradeDataList.addAll(stdDataOfGrade);
            }
            gradeDataList = transferByCoeficientOrExchageRate(coeficientValue, gradeDataList, amtPrecision);
            List<Pair<Long, Long>> matchList =
                getMatchData(amount, type, gradeDataList, rankEntityMap, gradeEntityMap, useRankFlag);
            norankMatchData.addAll(matchList);
        } else {
            // 对于其他情况，逐个Grade处理
            for (int i = 0; i < gradeList.size(); i++) {
                SalaryGradeEntity grade = gradeList.get(i);
                Long gradeIdentity = grade.getGradeId();
                Long gradeId = gradeEntityMap.get(gradeIdentity).getId();

                List<SalaryStdDataEntity> stdDataOfGrade = stdDataOfItem.get(gradeIdentity);
                if (CollectionUtils.isEmpty(stdDataOfGrade)) {
                    continue;
                }

                // 过滤掉不合法的栏位
                Iterator<SalaryStdDataEntity> iterator = stdDataOfGrade.iterator();
                // The removal goes through the list held in stdDataOfItem, so cells whose rank
                // identity is not in rankEntityMap are gone from that shared map; the remaining
                // cells are then sorted by rank index.
                while (iterator.hasNext()) {
                    SalaryStdDataEntity next = iterator.next();
                    Long rankIdentity = next.getRankId();
                    if (!rankEntityMap.containsKey(rankIdentity)) {
                        iterator.remove();
                    }
                }

                // 根据rankId排序
                SalaryStdDataHelper.sortByRankIndex(stdDataOfGrade, rankEntityMap);

                // 进行转换
                stdDataOfGrade = transferByCoeficientOrExchageRate(coeficientValue, stdDataOfGrade, amtPrecision);

                long st = System.currentTimeMillis();
                // getMatchData works on the list returned by the coefficient conversion and
                // removes cells from whatever list it receives.
                List<Pair<Long, Long>> matchList =
                    getMatchData(amount, type, stdDataOfGrade, rankEntityMap, gradeEntityMap, true);
                log.info(" getMatchData cost:{} ms", (System.currentTimeMillis() - st));
                matchData.put(gradeId, matchList);
            }
        }
    }

    /**
     * 通过系数和金额精度，处理数据
     * 
     * @param coeficientValue
     * @param stdDataOfGrade
     * @param amtPrecision 币别的精度
     * @return
     */
    private List<SalaryStdDataEntity> transferByCoeficientOrExchageRate(BigDecimal coeficientValue,
        List<SalaryStdDataEntity> stdDataOfGrade, int amtPrecision) {
        // Delegates to StdMatchHelper.transferByCoefficient; the coefficient is null on the
        // amount-only path and when the version was not found.
        return StdMatchHelper.transferByCoefficient(coeficientValue, stdDataOfGrade, amtPrecision);
    }

    /**
     * Locates the amount within one list of cells and returns pairs of entity ids that bracket it
     * (rank ids when useRank is true, grade ids otherwise), where 0 on one side marks an open end.
     * Cells lacking the compared value (min for type 1, salary count for type 2) are first removed
     * from the list passed in. Example with r1=100, r2=200, r3=300: 250 gives (r2,r3), 200 gives
     * (r2,r2), 50 gives (0,r1), and 400 gives (r3,0).
     */
    private List<Pair<Long, Long>> getMatchData(BigDecimal amount, String type,
        List<SalaryStdDataEntity> stdDataOfGrade, Map<Long, SalaryRankEntity> rankEntityMap,
        Map<Long, SalaryGradeEntity> gradeEntityMap, boolean useRank) {
        // 剔除掉为空 的栏位
        Iterator<SalaryStdDataEntity> iterator = stdDataOfGrade.iterator();
        while (iterator.hasNext()) {
            SalaryStdDataEntity next = iterator.next();
            BigDecimal min = next.getMin();
            BigDecimal salaryCount = next.getSalaryCount();
            boolean nullCheck = SWCStringUtils.equals("1", type) && min == null
                || SWCStringUtils.equals("2", type) && salaryCount == null;
            if (nullCheck) {
                iterator.remove();
            }
        }
        List<Pair<Long, Long>> matchList = Lists.newArrayListWithCapacity(10);
        // With a single usable cell the answer is (id,id) on equality, (id,0) when the amount is
        // above it, and (0,id) when it is below.
        if (stdDataOfGrade.size() == 1) {
            // 只有一个非空栏位，恰好适配
            SalaryStdDataEntity singleData = stdDataOfGrade.get(0);
            BigDecimal singleAmount = SWCStringUtils.equals("1", type)
                ? singleData.getMin().stripTrailingZeros() : singleData.getSalaryCount().stripTrailingZeros();

            if (amount.compareTo(singleAmount) == 0) {
                Long sameId = useRank ? rankEntityMap.get(singleData.getRankId()).getId()
                    : gradeEntityMap.get(singleData.getGradeId()).getId();
                matchList.add(new Pair(sameId, sameId));
            } else if (amount.compareTo(singleAmount) > 0) {
                // 匹配的金额比非空栏位多
                Long minId = useRank ? rankEntityMap.get(singleData.getRankId()).getId()
                    : gradeEntityMap.get(singleData.getGradeId()).getId();
                matchList.add(new Pair(minId, 0L));
            } else {
                // 匹配的金额比非空栏位少
                Long maxId = useRank ? rankEntityMap.get(singleData.getRankId()).getId()
                    : gradeEntityMap.get(singleData.getGradeId()).getId();
                matchList.add(new Pair(0L, maxId));
            }
            return matchList;
        }

        // Both maps key cells by their value with trailing zeros stripped, so 200.00 and 200 share
        // one key and lookups with a stripped amount find them; all cells that share a value are
        // reported. The min grouping and the sort below read every cell's min, so even for type 2
        // every remaining cell must carry a min.
        Map<BigDecimal, List<SalaryStdDataEntity>> amountMap =
            stdDataOfGrade.stream().collect(Collectors.groupingBy(single -> single.getMin().stripTrailingZeros()));

        Map<BigDecimal, List<SalaryStdDataEntity>> salaryCountMap =
            stdDataOfGrade.stream().filter(single -> single.getSalaryCount() != null).collect(
                Collectors.groupingBy(single -> single.getSalaryCount().stripTrailingZeros()));
        List<SalaryStdDataEntity> tempDataList = Lists.newArrayListWithCapacity(stdDataOfGrade.size());
        tempDataList.addAll(stdDataOfGrade);
        // A sorted copy, ordered by the min column, supplies the overall lowest and highest
        // values, while the original list keeps its rank order for the scan below.
        tempDataList.sort(Comparator.comparing(SalaryStdDataEntity::getMin));

        SalaryStdDataEntity firstDataRank = tempDataList.get(0);
        SalaryStdDataEntity lastDataRank = tempDataList.get(tempDataList.size() - 1);
        BigDecimal tempFirstAmount = SWCStringUtils.equals("1", type)
            ? firstDataRank.getMin().stripTrailingZeros() : firstDataRank.getSalaryCount().stripTrailingZeros();
        BigDecimal tempLastAmount = SWCStringUtils.equals("1", type)
            ? lastDataRank.getMin().stripTrailingZeros() : lastDataRank.getSalaryCount().stripTrailingZeros();

        // Below the lowest value, one (0,id) pair is returned for each cell holding that lowest
        // value; above the highest value, one (id,0) pair is returned for each cell holding the
        // highest value.
        if (amount.compareTo(tempFirstAmount) < 0) {
            Long minId = 0L;
            List<SalaryStdDataEntity> maxList = SWCStringUtils.equals("1", type)
                ? amountMap.get(tempFirstAmount) : salaryCountMap.get(tempFirstAmount);
            for (SalaryStdDataEntity dataEntity : maxList) {
                Long maxId = useRank ? rankEntityMap.get(dataEntity.getRankId()).getId()
                    : gradeEntityMap.get(dataEntity.getGradeId()).getId();
                matchList.add(new Pair(minId, maxId));
            }
            return matchList;
        } else if (amount.compareTo(tempLastAmount) > 0) {
            Long maxId = 0L;
            List<SalaryStdDataEntity> minList = SWCStringUtils.equals("1", type)
                ? amountMap.get(tempLastAmount) : salaryCountMap.get(tempLastAmount);
            for (SalaryStdDataEntity dataEntity : minList) {
                Long minId = useRank ? rankEntityMap.get(dataEntity.getRankId()).getId()
                    : gradeEntityMap.get(dataEntity.getGradeId()).getId();
                matchList.add(new Pair(minId, maxId));
            }
            return matchList;
        }
        // Scans neighbouring cells in list order. An exact hit on either neighbour returns at once
        // with (id,id) for every cell of that value. An amount strictly between them adds (lower
        // cell, upper cell) and the scan continues, so a list whose values are not in order can
        // yield several pairs.
        for (int j = 0; j < stdDataOfGrade.size() - 1; j++) {
            SalaryStdDataEntity tempMinData = stdDataOfGrade.get(j);
            SalaryStdDataEntity tempMaxData = stdDataOfGrade.get(j + 1);

            BigDecimal tempMinAmount = SWCStringUtils.equals("1", type)
                ? tempMinData.getMin().stripTrailingZeros() : tempMinData.getSalaryCount().stripTrailingZeros();
            BigDecimal tempMaxAmount = SWCStringUtils.equals("1", type)
                ? tempMaxData.getMin().stripTrailingZeros() : tempMaxData.getSalaryCount().stripTrailingZeros();

            // Swaps the two values through add and subtract so tempMinAmount is the smaller; for
            // example, 300 and 200 become 200 and 300. The cells themselves are not swapped, so
            // the pair ids still follow list order.
            if (tempMinAmount.compareTo(tempMaxAmount) > 0) {
                tempMinAmount = tempMinAmount.add(tempMaxAmount);
                tempMaxAmount = tempMinAmount.subtract(tempMaxAmount);
                tempMinAmount = tempMinAmount.subtract(tempMaxAmount);
            }

            if (amount.compareTo(tempMinAmount) == 0 || amount.compareTo(tempMaxAmount) == 0) {
                List<SalaryStdDataEntity> dataList = SWCStringUtils.equals("1", type)
                    ? amountMap.get(amount.stripTrailingZeros())
                    : salaryCountMap.get(amount.stripTrailingZeros());
                for (SalaryStdDataEntity dataEntity : dataList) {
                    Long sameId = useRank ? rankEntityMap.get(dataEntity.getRankId()).getId()
                            : gradeEntityMap.get(dataEntity.getGradeId()).getId();
                    matchList.add(new Pair(sameId, sameId));
                }
                return matchList;
            }

            if (amount.compareTo(tempMinAmount) > 0 && amount.compareTo(tempMaxAmount) < 0) {
                Long minId = useRank ? rankEntityMap.get(tempMinData.getRankId()).getId()
                        : gradeEntityMap.get(tempMinData.getGradeId()).getId();
                Long maxId = useRank ? rankEntityMap.get(tempMaxData.getRankId()).getId()
                        : gradeEntityMap.get(tempMaxData.getGradeId()).getId();
                matchList.add(new Pair(minId, maxId));
            }
        }
        return matchList;
    }

    /**
     * Amount-only match against caller-given grade and rank limits. Results are written into the
     * StdSimpleMatchResult objects the caller already placed in result under each unique code, and
     * parameters without one are skipped. Tables without limits in stdGradeRankLimitMap are
     * skipped. Only positions are set: rank pairs for items that use ranks, grade pairs otherwise,
     * with no interval or strategy data.
     */
    public void matchGradeRankByAmount(List<SimpleMatchParam> params, Map<String, StdSimpleMatchResult> result,
        Set<Long> stdIds, Map<Long, List<GradeRankKey>> stdGradeRankLimitMap) {
        // 标准表id与下标准表模型的映射关系
        Map<Long, DynamicObject> stdMap = this.salaryStdTabService.queryStdObj(stdIds);
        // 根据标准表薪酬项目判断该项目是否使用职级（true使用，否则使用职等）
        Map<Long, Map<Long, Boolean>> salaryItemUseRankFlag = this.getItemUseRankMap(params);
        // 拆分数据结构，将标准表id、薪酬项目id相同的放在一起处理
        Map<Long, Map<Long, List<SimpleMatchParam>>> paramMap = this.groupSimpleParamsByStdIdAndItemId(params);
        // 获取标准表薪酬维度数据，按标准表、薪酬项目维度处理
        for (Entry<Long, Map<Long, List<SimpleMatchParam>>> stdItemParam : paramMap.entrySet()) {

            Long stdTableId = stdItemParam.getKey();
            Map<Long, List<SimpleMatchParam>> itemParamMap = stdItemParam.getValue();

            List<GradeRankKey> gradeRankInfo = stdGradeRankLimitMap.get(stdTableId);
            if (SWCListUtils.isEmpty(gradeRankInfo)) {
                continue;
            }

            // Grades and ranks come from the limit keys rather than the table's full lists, so
            // matching only ever sees the limited grades and ranks.
            Set<SalaryGradeEntity> gradeSet =
                gradeRankInfo.stream().map(GradeRankKey::getGradeEntity).collect(Collectors.toSet());
            Set<SalaryRankEntity> rankSet =
                gradeRankInfo.stream().map(GradeRankKey::getRankEntity).collect(Collectors.toSet());

            List<SalaryGradeEntity> gradeList =
                GradeRankHelper.sortGradeList(new ArrayList<SalaryGradeEntity>(gradeSet), 1);
            List<SalaryRankEntity> rankList = GradeRankHelper.sortRankList(new ArrayList<SalaryRankEntity>(rankSet), 1);
            Set<Long> rankIdSet = rankList.stream().map(SalaryRankEntity::getRankId).collect(Collectors.toSet());

            // 映射成实体
            SalaryStandardEntryData salaryStandardEntryData =
                EntityConverter.fetchEntityFromModel(stdMap.get(stdTableId), false);
            List<SalaryStdItemEntity> itemEntities = salaryStandardEntryData.getItemEntities();
            // 与币别的金额精度保持一致
            final int amtPrecision = salaryStandardEntryData.getStdBaseEntity().getCurrencyEntity().getAmtPrecision();
            Set<Long> itemIdSet =
                itemEntities.stream().map(SalaryStdItemEntity::getSalaryItemId).collect(Collectors.toSet());
            // 遍历薪酬项目处理
            for (Entry<Long, List<SimpleMatchParam>> itemParam : itemParamMap.entrySet()) {
                Long itemId = itemParam.getKey();
                if (!itemIdSet.contains(itemId)) {
                    continue;
                }
                List<SimpleMatchParam> paramList = itemParam.getValue();

                // Cells are regrouped for every item, so pruning one item's map leaves the other
                // items' cells untouched.
                List<SalaryStdDataEntity> stdDataList =
                    SalaryStdDataHelper.getByRankIds(rankIdSet, salaryStandardEntryData.getStdDataEntities());
                Map<Long, Map<Long, List<SalaryStdDataEntity>>> itemDataMap =
                    SalaryStdDataHelper.groupByItemGrade(stdDataList);
                Map<Long, List<SalaryStdDataEntity>> stdDataOfItem = itemDataMap.get(itemId);

                // 项目没有标准数据不考虑
                if (stdDataOfItem == null || stdDataOfItem.size() == 0) {
                    continue;
                }

                // The limit is applied once per item before the parameter loop, and all parameters
                // of the item then share the pruned cells.
                Map<Long, List<Long>> gradeRankInfoLimit = this.assembleGradeRankLimitMap(gradeRankInfo);
                this.removeNotInLimitData(rankList, gradeList, stdDataOfItem, gradeRankInfoLimit);

                if (stdDataOfItem.size() == 0) {
                    continue;
                }

                for (SimpleMatchParam param : paramList) {
                    String uniqueCode = param.getUniqueCode();
                    StdSimpleMatchResult stdSimpleMatchResult = result.get(uniqueCode);
                    if (stdSimpleMatchResult == null) {
                        continue;
                    }
                    BigDecimal amount = param.getAmount();
                    Boolean useRankFlag = salaryItemUseRankFlag.get(stdTableId).get(itemId);
                    // Match type 1 is passed below, forcing comparison against the min column with
                    // no coefficient, so a parameter's salary count is never used on this path.
                    Map<Long, List<Pair<Long, Long>>> matchData = Maps.newLinkedHashMapWithExpectedSize(gradeSet.size());
                    List<Pair<Long, Long>> norankMatchData = Lists.newArrayListWithCapacity(gradeSet.size());

                    // 执行匹配操作
                    boolean match = this.doSingleMatch(useRankFlag, gradeList, rankList, null, null, amount, null,
                        "1", (LinkedHashMap<Long, List<Pair<Long, Long>>>)matchData, stdDataOfItem,
                        norankMatchData, amtPrecision);

                    if (!match) {
                        continue;
                    }
                    if (useRankFlag) {
                        stdSimpleMatchResult.setPositionInfo(matchData);
                    } else {
                        stdSimpleMatchResult.setPositionInfoOfNotUseRank(norankMatchData);
                    }
                }
            }
        }
    }

    /**
     * Builds grade entity id -> rank entity ids. A key with no rank entity still creates its grade
     * with an empty list, which removeNotInLimitData reads as the whole grade allowed. Example:
     * keys (G1,R1), (G1,R2), (G2,null) give {G1:[R1,R2], G2:[]}.
     */
    private Map<Long, List<Long>> assembleGradeRankLimitMap(List<GradeRankKey> gradeRankInfo) {
        Map<Long, List<Long>> limitMap = Maps.newHashMapWithExpectedSize(gradeRankInfo.size());
        for (GradeRankKey gradeRankKey : gradeRankInfo) {
            Long gradeId = gradeRankKey.getGradeEntity().getId();
            List<Long> rankIdList = limitMap.computeIfAbsent(gradeId, single -> new ArrayList<Long>(10));
            if (gradeRankKey.getRankEntity() != null) {
                Long rankId = gradeRankKey.getRankEntity().getId();
                rankIdList.add(rankId);
            }
        }
        return limitMap;
    }

    /**
     * 根据标准表ID获取对应的对比属性及配置
     *
     * @param stdTableIdList
     *            标准表ID列表
     * @return
     */
    public Map<Long, List<ContrastPropResult>> getContrastProp(List<Long> stdTableIdList) {
        // 返回数据结构
        Map<Long, List<ContrastPropResult>> dataMap = Maps.newHashMapWithExpectedSize(stdTableIdList.size());
        // 获取可用的标准表Id
        Set<Long> usableStdIds = BaseDataHisHelper.getUsableId("hcdm_salarystandard", stdTableIdList);
        if (usableStdIds == null || usableStdIds.size() == 0) {
            return dataMap;
        }
        // Loads the usable tables without their salarystddata_a entry and converts only contrastps
        // and contrastsumdata. Tables that are not usable or do not load get no key, and a loaded
        // table with no properties maps to an empty list.
        Map<Long, DynamicObject> stdObjMap = this.queryStdObj(usableStdIds, "salarystddata_a");
        for (Entry<Long, DynamicObject> entry : stdObjMap.entrySet()) {
            Long tabId = entry.getKey();
            DynamicObject tabObj = entry.getValue();
            SalaryStandardEntryData standardEntryData = EntityConverter.fetchEntityFromModelWithEntryName(tabObj,
                new String[] {"contrastps", "contrastsumdata"});
            List<ContrastRowDataEntity> contrastRowEntities = standardEntryData.getContrastRowEntities();
            List<ContrastPropEntity> contrastPropEntities = standardEntryData.getContrastPropEntities();
            ArrayList<ContrastPropResult> propResultList =
                Lists.newArrayListWithExpectedSize(contrastPropEntities.size());
            dataMap.put(tabId, propResultList);
            for (ContrastPropEntity propEntity : contrastPropEntities) {
                ContrastPropResult contrastPropResult = new ContrastPropResult(propEntity.getPropConfigEntity());

                // Each property's values are the union of that property's values over all contrast
                // rows, with duplicates removed by the HashSet, so the list order is not defined.
                // Example: rows holding [A,B] and [B,C] give three values.
                HashSet<Object> valueSet = Sets.newHashSetWithExpectedSize(contrastRowEntities.size());
                for (ContrastRowDataEntity contrastRowEntity : contrastRowEntities) {
                    Map<Long, List<Object>> stdPropValueMap = contrastRowEntity.getStdPropValueMap();

                    List<Object> propValues = stdPropValueMap.get(propEntity.getPropConfigId());
                    if (CollectionUtils.isNotEmpty(propValues)) {
                        valueSet.addAll(propValues);
                    }
                }
                contrastPropResult.setPropValueList(Lists.newArrayList(valueSet));
                propResultList.add(contrastPropResult);
            }
        }
        // The JSON string is built as the log argument, so serialization runs even when debug
        // output is off.
        log.debug("contrastProps:{}", JSON.toJSONString(dataMap));
        return dataMap;
    }

    /**
     * 判断项目是否在标准表薪酬项目列表中
     * 
     * @param params
     */
    public void removeIllegalItemId(List<? extends MatchBaseParam> params) {
        // Loads and converts every referenced table once, then removes params whose table has no
        // items or whose item id is not among that table's salary item ids. The list is changed
        // through its iterator, so it must support remove. If no table loads, nothing is removed
        // and the list is left as given.
        Set<Long> stdIds = params.stream().map(MatchBaseParam::getStdTableId).collect(Collectors.toSet());
        Map<Long, DynamicObject> stdMap = this.salaryStdTabService.queryStdObj(stdIds);
        if (stdMap == null || stdMap.size() == 0) {
            log.info("stdMap is empty,stdIds:{}", stdIds);
            return;
        }
        Map<Long, SalaryStandardEntryData> stdEntryDataMap = Maps.newHashMapWithExpectedSize(stdMap.size());
        for (Entry<Long, DynamicObject> entry : stdMap.entrySet()) {
            Long stdTableId = entry.getKey();
            DynamicObject tabObj = entry.getValue();
            SalaryStandardEntryData salaryStandardEntryData = EntityConverter.fetchEntityFromModel(tabObj, false);
            stdEntryDataMap.put(stdTableId, salaryStandardEntryData);
        }
        Iterator<? extends MatchBaseParam> iterator = params.iterator();
        while (iterator.hasNext()) {
            MatchBaseParam param = iterator.next();
            Long stdTableId = param.getStdTableId();
            Long itemId = param.getItemId();
            SalaryStandardEntryData salaryStandardEntryData = stdEntryDataMap.get(stdTableId);
            List<SalaryStdItemEntity> itemEntities =
                salaryStandardEntryData == null ? null : salaryStandardEntryData.getItemEntities();
            if (SWCListUtils.isEmpty(itemEntities)) {
                iterator.remove();
                continue;
            }
            Set<Long> itemSet =
                itemEntities.stream().map(SalaryStdItemEntity::getSalaryItemId).collect(Collectors.toSet());
            if (!itemSet.contains(itemId)) {
                iterator.remove();
            }
        }
    }

    /**
     * 将薪酬等级标识与顺序的json类型，解析为map
     * {1:2}
     * @param rankMap
     * @param rankSeqMap
     */
    public void parseJsonToMap(JSONObject rankMap, Map<Long, Integer> rankSeqMap) {
        // Copies identity -> sequence pairs out of a JSON object, for example {"5":2} gives 5 ->
        // 2. Keys are parsed as long and values as int through their string form, so non-numeric
        // text throws NumberFormatException; null keys or values are skipped, and a null object
        // adds nothing.
        if (rankMap == null) {
            return;
        }
        for (Entry<String, Object> entry : rankMap.entrySet()) {
            String identity = entry.getKey();
            Object index = entry.getValue();
            if (identity == null || index == null) {
                continue;
            }
            rankSeqMap.put(Long.parseLong(identity), Integer.parseInt(index.toString()));
        }
    }

    /**
     * 将value放入map，key作为key
     *
     * @param valueMap
     * @param key
     * @param value
     */
    public void putValueToMap(Map<String, String> valueMap, String key, BigDecimal value) {
        // toPlainString keeps numbers out of exponent form, so a value stripped to 2E+2 is stored
        // as "200". A null value adds no key, so readers treat a missing key as no value.
        if (value == null) {
            return;
        }
        valueMap.put(key, value.toPlainString());
    }

    /**
     * 解析薪酬等级标识与顺序的json
     * grade->{7362154721569149119:1,7417592536387344640:2},rank->{7481374751400526848:1,7506026905508649984:2}
     * @param gradeRankSeqMapStr
     * @return
     */
    public Map<String, Map<Long, Integer>> parseGradeRankSeqMap(String gradeRankSeqMapStr) {
        // Turns the stored sequence JSON into grade and rank maps of identity -> sequence number.
        // An empty string, or one that parses to null, yields an empty map with neither key;
        // otherwise both grade and rank are present, each empty when the JSON lacks that part.
        Map<String, Map<Long, Integer>> gradeRankSeqMap = new HashMap<>(2);
        JSONObject jsonObject = JSON.parseObject(gradeRankSeqMapStr);
        if (StringUtils.isEmpty(gradeRankSeqMapStr) || jsonObject == null) {
            return gradeRankSeqMap;
        }
        JSONObject gradeMap = jsonObject.getJSONObject("grade");
        JSONObject rankMap = jsonObject.getJSONObject("rank");

        Map<Long, Integer> gradeSeqMap = new HashMap<>(16);
        Map<Long, Integer> rankSeqMap = new HashMap<>(16);

        parseJsonToMap(gradeMap, gradeSeqMap);
        parseJsonToMap(rankMap, rankSeqMap);

        gradeRankSeqMap.put("grade", gradeSeqMap);
        gradeRankSeqMap.put("rank", rankSeqMap);
        return gradeRankSeqMap;
    }

    /**
     * 倒换薪酬等级与排序序号，方便根据顺序获取标识
     *
     * @param gradeRankSeqMap
     * @return
     */
    public Map<String, Map<Integer, Long>>
        reverseGradeRankSeqMap(Map<String, Map<Long, Integer>> gradeRankSeqMap) {
        // Inverts identity -> sequence into sequence -> identity so keys in the data string can be
        // turned back into identities; for example, grade {11:1,12:2} becomes {1:11,2:12}. When
        // two identities share a sequence, the first one seen is kept. If either part is missing
        // the result is empty, which getGradeAndRankIdFromCombineKey cannot decode.
        Map<String, Map<Integer, Long>> result = new HashMap<>(2);
        Map<Long, Integer> gradeSeqMap = gradeRankSeqMap.get("grade");

        Map<Long, Integer> rankSeqMap = gradeRankSeqMap.get("rank");

        if (gradeSeqMap == null || rankSeqMap == null) {
            return result;
        }
        Map<Integer, Long> gradeSeqMapNew =
            gradeSeqMap.entrySet().stream()
                .collect(
                    Collectors.toMap(Entry::getValue, Entry::getKey, (v1, v2) -> v1, () -> new HashMap<>(16)));
        Map<Integer, Long> rankSeqMapNew =
            rankSeqMap.entrySet().stream()
                .collect(
                    Collectors.toMap(Entry::getValue, Entry::getKey, (v1, v2) -> v1, () -> new HashMap<>(16)));

        result.put("grade", gradeSeqMapNew);
        result.put("rank", rankSeqMapNew);
        return result;
    }

    /**
     * 按薪酬项目生成标准值数据字符串
     * 
     * @param dataList
     * @param gradeRankSeqMap
     * @return
     */
    public LinkedHashMap<Long, String> getItemLevelStdDataStr(List<SalaryStdDataEntity> dataList,
        Map<String, Map<Long, Integer>> gradeRankSeqMap) {
        // Groups cells by item identity in first-seen order, then serializes each item with
        // getOneItemStdDataStr. With no grade sequences, or no rank map, the result is empty and
        // no item string is produced, so revisionStdTableData then writes nothing.
        LinkedHashMap<Long, String> result = new LinkedHashMap<>(16);

        Map<Long, List<SalaryStdDataEntity>> groupData = Maps.newLinkedHashMapWithExpectedSize(50);
        for (SalaryStdDataEntity data : dataList) {
            List<SalaryStdDataEntity> stdDataEntities =
                groupData.computeIfAbsent(data.getItemId(), codeMap -> new ArrayList<>(16));
            stdDataEntities.add(data);
        }

        Map<Long, Integer> gradeIdAndSeq = gradeRankSeqMap.get("grade");
        Map<Long, Integer> rankIdAndSeq = gradeRankSeqMap.get("rank");

        if (gradeIdAndSeq == null || gradeIdAndSeq.isEmpty() || rankIdAndSeq == null) {
            return result;
        }

        for (Entry<Long, List<SalaryStdDataEntity>> entry : groupData.entrySet()) {
            Long itemIdentityId = entry.getKey();

            result.put(itemIdentityId,
                this.getOneItemStdDataStr(entry.getValue(), gradeIdAndSeq, rankIdAndSeq));
        }
        return result;
    }

    /**
     * 获取薪酬项目对应的标准表数据
     * 
     * @param stdDataEntities
     * @param gradeIdAndSeq
     * @param rankIdAndSeq
     * @return
     */
    public String getOneItemStdDataStr(List<SalaryStdDataEntity> stdDataEntities,
        Map<Long, Integer> gradeIdAndSeq,
        Map<Long, Integer> rankIdAndSeq) {
        // The key is the grade sequence, followed by & and the rank sequence when the rank is
        // known; grade seq 2 with rank seq 3 gives "2&3". Values go under s (salary count), n
        // (min), d (middle) and m (max) as plain strings, e.g. {"2&3":{"s":"5","n":"100"}}. Cells
        // with an unknown grade or all four values null are left out, and a later cell with the
        // same key replaces an earlier one.
        Map<String, Map<String, String>> stdDataMap = new HashMap<>();
        for (SalaryStdDataEntity entity : stdDataEntities) {
            Integer rankSeq = rankIdAndSeq.get(entity.getRankId());
            Integer gradeSeq = gradeIdAndSeq.get(entity.getGradeId());
            if (gradeSeq == null) {
                continue;
            }
            String key = String.valueOf(gradeSeq);
            if (rankSeq != null) {
                key = key + '&' + rankSeq;
            }

            Map<String, String> valueMap = new HashMap<>(4);
            this.putValueToMap(valueMap, "s", entity.getSalaryCount());
            this.putValueToMap(valueMap, "n", entity.getMin());
            this.putValueToMap(valueMap, "d", entity.getMiddle());
            this.putValueToMap(valueMap, "m", entity.getMax());
            if (!valueMap.isEmpty()) {
                stdDataMap.put(key, valueMap);
            }
        }

        return JSON.toJSONString(stdDataMap);
    }

    /**
     * 解析标准表数据字符串，并将标准表ID和项目ID添加到每个标准表对象上
     * 
     * @param stdId
     * @param itemIdentity
     * @param stdData
     * @param gradeRankSeqMapStr
     * @return
     */
    public List<SalaryStdDataEntity> parseStdDataToEntity(Long stdId, Long itemIdentity, String stdData,
        String gradeRankSeqMapStr) {
        // Parses with the stored sequence JSON and no permission filtering, then stamps the given
        // table id and item identity on each entity, since the parser sets neither.
        List<SalaryStdDataEntity> stdDataEntities = this.parseStdDataToEntity(stdData, gradeRankSeqMapStr, null, null);
        stdDataEntities.forEach(stdDataEntity -> {
            stdDataEntity.setStdId(stdId);
            stdDataEntity.setItemId(itemIdentity);
        });
        return stdDataEntities;
    }

    public List<SalaryStdDataEntity> parseStdDataToEntity(Long stdId, Long itemIdentity, String stdData,
                                                          Map<String, Map<Integer, Long>> reverseGradeRankSeqMap) {
        // Overload for callers that already hold the reversed sequence map; it passes no
        // permission results, so every cell is kept.
        return parseStdDataToEntity(stdId, itemIdentity, stdData, reverseGradeRankSeqMap, null, null);
    }

    public List<SalaryStdDataEntity> parseStdDataToEntity(Long stdId, Long itemIdentity, String stdData,
        Map<String, Map<Integer, Long>> reverseGradeRankSeqMap, HasPermIdResult stdGradeF7PermIds,
        HasPermIdResult stdRankF7PermIds) {
        // Same as the other overloads, except that cells whose grade or rank lies outside the
        // permitted ids are dropped before the ids are stamped.
        List<SalaryStdDataEntity> stdDataEntities = this.parseStdDataToEntity(stdData, reverseGradeRankSeqMap, stdGradeF7PermIds, stdRankF7PermIds);
        stdDataEntities.forEach(stdDataEntity -> {
            stdDataEntity.setStdId(stdId);
            stdDataEntity.setItemId(itemIdentity);
        });
        return stdDataEntities;
    }

    /**
     * 将标准表数据字符串转换为标准表实体
     * 
     * @param stdData
     * @param reverseGradeRankSeqMap
     * @return
     */
    private List<SalaryStdDataEntity> parseStdDataToEntity(String stdData,
        Map<String, Map<Integer, Long>> reverseGradeRankSeqMap, HasPermIdResult stdGradeF7PermIds,
        HasPermIdResult stdRankF7PermIds) {
        // Parses the data JSON into key -> values and builds entities from an already reversed
        // sequence map, which lets callers reverse once for many strings.
        Map<String, Map<String, String>> gradeRankValueMap = this.parseJsonToMap(stdData);
        return this.getSalaryStdDataEntities(reverseGradeRankSeqMap, gradeRankValueMap, stdGradeF7PermIds, stdRankF7PermIds);
    }

    /**
     * 将标准表数据字符串转换为标准表实体
     * 
     * @param stdData
     * @param gradeRankSeqMapStr
     * @return
     */
    public List<SalaryStdDataEntity> parseStdDataToEntity(String stdData, String gradeRankSeqMapStr, HasPermIdResult stdGradeF7PermIds, HasPermIdResult stdRankF7PermIds) {
        // Parses and reverses the sequence JSON on every call, then builds the entities; table and
        // item ids are left to the overloads that take them.
        Map<String, Map<Long, Integer>> gradeRankSeqMap = this.parseGradeRankSeqMap(gradeRankSeqMapStr);

        Map<String, Map<Integer, Long>> reverseGradeRankSeqMap = this.reverseGradeRankSeqMap(gradeRankSeqMap);

        Map<String, Map<String, String>> gradeRankValueMap = this.parseJsonToMap(stdData);
        return this.getSalaryStdDataEntities(reverseGradeRankSeqMap, gradeRankValueMap, stdGradeF7PermIds, stdRankF7PermIds);
    }

    public Map<String, Long>
        getGradeAndRankIdFromCombineKey(String gradeRankKey, Map<String, Map<Integer, Long>> gradeRankSeqMap) {
        Map<String, Long> result = new HashMap<>(2);

        // Splits a key made by getOneItemStdDataStr at its first &: "2&3" gives grade seq 2 and
        // rank seq 3, while "2" gives grade seq 2 with rankId 0. Sequences map back to identities
        // through the reversed map, and an unknown sequence gives null. Non-numeric text throws
        // NumberFormatException. The map must contain grade, and rank too when the key has a rank
        // part.
        int index = gradeRankKey.indexOf('&');
        String gradeSeqStr;
        String rankSeqStr = null;
        if (index < 0) {
            gradeSeqStr = gradeRankKey;
        } else {
            gradeSeqStr = gradeRankKey.substring(0, index);
            rankSeqStr = gradeRankKey.substring(index + 1);
        }
        Map<Integer, Long> gradeIdAndSeq = gradeRankSeqMap.get("grade");
        Map<Integer, Long> rankIdAndSeq = gradeRankSeqMap.get("rank");

        Long gradeIdentity = gradeIdAndSeq.get(Integer.parseInt(gradeSeqStr));

        if (rankSeqStr != null) {
            Long rankIdentity = rankIdAndSeq.get(Integer.parseInt(rankSeqStr));
            result.put("rankId", rankIdentity);
        } else {
            result.put("rankId", 0L);
        }
        result.put("gradeId", gradeIdentity);
        return result;
    }

    public Map<String, Map<String, String>> parseJsonToMap(String stdDataJsonStr) {
        Map<String, Map<String, String>> result = new HashMap<>(16);
        // Keeps only entries whose value is a JSON object, which are the per-cell value maps; a
        // string that parses to null gives an empty map.
        JSONObject jsonObject = JSON.parseObject(stdDataJsonStr);
        if (jsonObject == null) {
            return result;
        }
        Set<Entry<String, Object>> entries = jsonObject.entrySet();
        Map<String, String> valueA;
        for (Entry<String, Object> entry : entries) {
            Object value = entry.getValue();
            if (value instanceof Map) {
                valueA = (Map<String, String>)value;
                result.put(entry.getKey(), valueA);
            }
        }
        return result;
    }

    /**
     * 解析字符串，转为BigDecimal
     *
     * @param valueMap
     * @param key
     * @return
     */
    private BigDecimal getValueFromMap(Map<String, String> valueMap, String key) {
        // Empty or missing text gives null, matching putValueToMap, which never writes nulls;
        // malformed text throws NumberFormatException from BigDecimal.
        String valueStr = valueMap.get(key);
        if (StringUtils.isNotEmpty(valueStr)) {
            return new BigDecimal(valueStr);
        }
        return null;
    }

    private List<SalaryStdDataEntity> getSalaryStdDataEntities(Map<String, Map<Integer, Long>> reverseGradeRankSeqMap,
        Map<String, Map<String, String>> gradeRankValueMap, HasPermIdResult stdGradeF7PermIds, HasPermIdResult stdRankF7PermIds) {
        List<SalaryStdDataEntity> entities = new ArrayList<>(10);

        // One entity is built per key of the parsed data, with identities decoded through the
        // reversed sequence map.
        for (Entry<String, Map<String, String>> entry : gradeRankValueMap.entrySet()) {
            String gradeRankKey = entry.getKey();
            Map<String, Long> gradeAndRankIdFromCombineKey =
                this.getGradeAndRankIdFromCombineKey(gradeRankKey, reverseGradeRankSeqMap);

            Long gradeIdentity = gradeAndRankIdFromCombineKey.get("gradeId");
            Long rankIdentity = gradeAndRankIdFromCombineKey.get("rankId");

            // A cell is dropped when a grade permission result limits ids and the grade is not
            // among them, or when the rank is a real rank (not null and not 0) and a rank
            // permission result limits ids without including it. A null permission result, or one
            // granting all ids, filters nothing.
            if (((stdGradeF7PermIds != null && !stdGradeF7PermIds.hasAllIdPerm() && !stdGradeF7PermIds.getHasPermIds().contains(gradeIdentity))) ||
                    ((rankIdentity != null && rankIdentity != 0L && stdRankF7PermIds != null && !stdRankF7PermIds.hasAllIdPerm() && !stdRankF7PermIds.getHasPermIds().contains(rankIdentity)))) {
                continue;
            }

            Map<String, String> valueMap = entry.getValue();

            BigDecimal max = this.getValueFromMap(valueMap, "m");
            BigDecimal min = this.getValueFromMap(valueMap, "n");
            BigDecimal middle = this.getValueFromMap(valueMap, "d");
            BigDecimal salaryCount = this.getValueFromMap(valueMap, "s");

            // The first two constructor arguments are passed as 0L; the public overloads set stdId
            // and itemId afterwards.
            entities.add(new SalaryStdDataEntity(0L, 0L, gradeIdentity, rankIdentity, salaryCount, min, middle, max));
        }

        return entities;
    }

    /**
     * 从薪酬等级标识与顺序的JSON，获取等级标识与排序号对应关系
     *
     * @param gradeRankSeqMapStr
     * @return
     */
    public GradeRankSeqMapEntity getGradeRankSeqMapEntity(String gradeRankSeqMapStr) {
        // Keeps the raw JSON as dbValue and parses it with parseGradeRankSeqMap; an empty string
        // yields a map without grade or rank, so the setters receive null.
        GradeRankSeqMapEntity gradeRankSeqMapEntity = new GradeRankSeqMapEntity();
        gradeRankSeqMapEntity.setDbValue(gradeRankSeqMapStr);

        Map<String, Map<Long, Integer>> gradeRankSeqMap = this.parseGradeRankSeqMap(gradeRankSeqMapStr);
        gradeRankSeqMapEntity.setGradeSeqMap(gradeRankSeqMap.get("grade"));
        gradeRankSeqMapEntity.setRankSeqMap(gradeRankSeqMap.get("rank"));
        return gradeRankSeqMapEntity;
    }

    /**
     * 根据标准表ID列表批量查询标准表视图数据
     * 
     * @param stdIdSet 标准表ID列表
     * @param ignoreEntryName 忽略的关联实体标识
     * @return
     */
    public Map<Long, DynamicObject> queryStdObj(Set<Long> stdIdSet, String... ignoreEntryName) {
        // The names are entries of the table model that queryStdObjWithIgnore leaves out of the
        // load, so callers load only the entries they read.
        return this.salaryStdTabService.queryStdObjWithIgnore(stdIdSet, ignoreEntryName);
    }

    /**
     * 获取薪酬职等范围
     * 
     * @param rangeData
     * @param stdId
     * @param matchStrategy
     * @return
     */
    public Pair<Long, Long> getMinOrMaxGradeAndRankIdFromRel(Map<Long, List<Long>> rangeData, Long stdId, String matchStrategy) {
        // rangeData maps grade entity ids to rank entity ids. Strategy 1 takes the grade with the
        // highest gradeIndex and then the highest rankIndex among its ranks; strategy 3 takes the
        // lowest of both; 2 or any other value sets nothing and returns an empty pair. Example:
        // {G1:[R1,R2], G2:[R3]} with G2 higher and strategy 1 gives (G2,R3). Every grade and rank
        // id in rangeData must belong to the table, since a missing one becomes null inside the
        // sort.
        if (stdId == null || stdId == 0 || MapUtils.isEmpty(rangeData)) {
            logger.info("getMinOrMaxGradeAndRankIdFromRel stdId[{}] or rangeData[{}] is null", stdId, rangeData);
            return new Pair<>(null, null);
        }

        Map<Long, List<SalaryGradeEntity>> stdGradeMap = GradeRankHelper.queryGradeEntities(Sets.newHashSet(stdId));
        if (MapUtils.isEmpty(stdGradeMap)) {
            logger.info("getMinOrMaxGradeAndRankIdFromRel stdGradeMap is null");
            return new Pair<>(null, null);
        }
        Pair<Long, Long> result = new Pair<>();
        Map<Long, SalaryGradeEntity> gradeMap = stdGradeMap.get(stdId).stream()
                .collect(Collectors.toMap(SalaryGradeEntity::getId, grade -> grade, (o1, o2) -> o2));
        List<SalaryGradeEntity> sortedGradeList = rangeData.keySet().stream().map(gradeMap::get).sorted(Comparator.comparing(SalaryGradeEntity::getGradeIndex)).collect(Collectors.toList());

        if (StringUtils.isNotEmpty(matchStrategy)) {
            switch (matchStrategy) {
                case "1":
                    result.setKey(sortedGradeList.get(sortedGradeList.size() - 1).getId());
                    break;
                case "3":
                    result.setKey(sortedGradeList.get(0).getId());
                    break;
                case "2":
                default:
            }
        }

        // No chosen grade means no rank lookup, so the second query runs only for strategies 1 and
        // 3.
        if (result.getKey() == null || result.getKey() == 0) {
            return result;
        }

        Map<Long, List<SalaryRankEntity>> stdRankMap = GradeRankHelper.querySalaryRankEntities(Sets.newHashSet(stdId), true);
        Map<Long, SalaryRankEntity> rankMap = stdRankMap.get(stdId).stream().collect(Collectors.toMap(SalaryRankEntity::getId, grade -> grade, (o1, o2) -> o2));
        List<SalaryRankEntity> sortedRankList = rangeData.get(result.getKey()).stream().map(rankMap::get).sorted(Comparator.comparing(SalaryRankEntity::getRankIndex)).collect(Collectors.toList());
        // A chosen grade with an empty rank list returns with only the grade set.
        if (CollectionUtils.isEmpty(sortedRankList)) {
            return result;
        }

        if (StringUtils.isNotEmpty(matchStrategy)) {
            switch (matchStrategy) {
                case "1":
                    result.setValue(sortedRankList.get(sortedRankList.size() - 1).getId());
                    break;
                case "3":
                    result.setValue(sortedRankList.get(0).getId());
                    break;
                case "2":
                default:
            }
        }

        logger.info("getMinOrMaxGradeAndRankIdFromRel result is [{}]", result);
        return result;
    }

    /**
     * 通过标准数据服务，查询对应的标准数据
     *
     * @param params 调用参数 {@link StdTableDataQueryParam}
     * @return 标准表对应的薪等和项目下的标准值 {@link SalaryStdDataEntity} 。 key：union，value：薪等Id为key，标准表数据为value的map
     */
    public Map<String, Map<Long, List<SalaryStdDataEntity>>> getStdTableData(List<StdTableDataQueryParam> params) {
        // Returns, per union id, a map of grade entity id -> the item's cells for each grade in
        // the requested offset window, limited to the requested rank type. An empty input returns
        // an immutable empty map.
        if (CollectionUtils.isEmpty(params)) {
            return Collections.emptyMap();
        }

        Set<String> unionIdSet = params.stream().map(StdTableDataQueryParam::getUnionId).collect(Collectors.toSet());
        // Duplicate union ids are rejected before filtering, so results keyed by union id never
        // overwrite each other.
        if (params.size() > unionIdSet.size()) {
            throw new KDBizException("unionid is duplicated");
        }

        // 按照标准表Id分组
        Map<Long, List<StdTableDataQueryParam>> tableGroupParam = params.stream()
                .filter(param -> StringUtils.isNotBlank(param.getUnionId()) && param.getStdTabId() != null && param.getGradeId() != null)
                .collect(Collectors.groupingBy(StdTableDataQueryParam::getStdTabId));

        // Params with a blank union id, a null table or a null grade are excluded by the grouping
        // and get no entry; tables load without their contrast entries.
        Map<Long, DynamicObject> objectMap = queryStdObj(tableGroupParam.keySet(), "contrastps", "contrastsumdata");

        Map<String, Map<Long, List<SalaryStdDataEntity>>> resultMap = Maps.newHashMapWithExpectedSize(params.size());

        GradeRankHelper gradeRankHelper = GradeRankHelper.getInstance();
        for (Entry<Long, List<StdTableDataQueryParam>> tableParamEntry : tableGroupParam.entrySet()) {
            Long tableId = tableParamEntry.getKey();
            DynamicObject tableObj = objectMap.get(tableId);
            if (tableObj == null) {
                // A grouped table that does not load fails the whole call instead of being
                // skipped.
                throw new KDBizException("tableId not exist in system");
            }
            //查询需要的分录信息
            SalaryStandardEntryData standardEntryData = EntityConverter.fetchEntityFromModelWithEntryName(tableObj,
                    new String[] {"salarystditem", "gradeentry", "rankentry", "salarystddata_a"});

            //拿到所有的标准值数据
            List<SalaryStdDataEntity> stdDataEntities = standardEntryData.getStdDataEntities();

            List<SalaryStdItemEntity> standardItemList = SalaryStdItemHelper.fetchStandardItem(standardEntryData.getItemEntities());
            //拿到所有的项目标识
            List<Long> itemIdentityList = SalaryStdItemHelper.getAllItemIdentities(standardEntryData.getItemEntities());

            SalaryStdItemHelper.groupBySalaryItemId(standardItemList);

            Map<Long, SalaryStdItemEntity> itemIdToEntityMap = SalaryStdItemHelper.groupById(standardEntryData.getItemEntities());

            Map<Long, SalaryRankEntity> rankIdentityMap = GradeRankHelper.groupByRankIdentity(standardEntryData.getRankEntities());

            GradeRankHelper.groupByGradeId(standardEntryData.getGradeEntities());

            // Grades are looked up both by identity and by gradeIndex;
            // getGradeIdentityRangeByOffSet turns the requested grade into an index window and
            // back into identities through these maps.
            Map<Integer, SalaryGradeEntity> gradeIndexToEntityMap = GradeRankHelper.gradeMapByIndexAsc(standardEntryData.getGradeEntities());

            Map<Long, SalaryGradeEntity> gradeIdentityToEntityMap = GradeRankHelper.groupByGradeIdentity(standardEntryData.getGradeEntities());

            List<SalaryRankEntity> rankEntities = GradeRankHelper.sortRankList(standardEntryData.getRankEntities(), 1);

            // Only cells with a positive rank identity known to the table and a positive item
            // identity listed among the table's items take part; everything after reads the item
            // -> grade identity grouping built from them.
            Set<Long> rankIdentitySet = rankIdentityMap.keySet();

            //过滤数据
            List<SalaryStdDataEntity> standardData = stdDataEntities.stream()
                    .filter(dataEntity -> dataEntity.getRankId() != null && dataEntity.getRankId() > 0 && rankIdentitySet.contains(dataEntity.getRankId()))
                    .filter(dataEntity -> dataEntity.getItemId() != null && dataEntity.getItemId() > 0 && itemIdentityList.contains(dataEntity.getItemId()))
                    .collect(Collectors.toList());

            // 根据薪酬项目和职等分组
            Map<Long, Map<Long, List<SalaryStdDataEntity>>> itemGradeMapData = SalaryStdDataHelper.groupByItemGrade(standardData);

            // Params with a zero table or grade, or with neither item id set, are skipped; the
            // item id wins over the variable predict item id when both are set.
            for (StdTableDataQueryParam param : tableParamEntry.getValue()) {
                boolean itemIdNotEmpty = param.getItemId() != null && param.getItemId() > 0;
                boolean predictItemNotEmpty = param.getVarPredictItemId() != null && param.getVarPredictItemId() > 0;
                if (param.getStdTabId() == 0 || (!itemIdNotEmpty && !predictItemNotEmpty) || param.getGradeId() == 0) {
                    continue;
                }

                // itemId和varPredictItemId取其中之一即可，itemId优先
                boolean withSpecialItem = predictItemNotEmpty && !itemIdNotEmpty;
                Long itemId = withSpecialItem ? param.getVarPredictItemId() : param.getItemId();

                // A blank rank type defaults to STANDARD. Any other text must match a NeedRankType
                // name exactly, because EnumUtils.getEnum returns null otherwise, and an unknown
                // name fails the call.
                NeedRankType needRankType = EnumUtils.getEnum(NeedRankType.class, StringUtils.isEmpty(param.getNeedRankType()) ? "STANDARD" : param.getNeedRankType());
                if (needRankType == null) {
                    throw new KDBizException("needRankType Illegal");
                }
                SalaryStdItemEntity salaryStdItemEntity = itemIdToEntityMap.get(itemId);
                // An item the table does not define fails the call, while an item with no cells
                // only skips the param.
                if (salaryStdItemEntity == null) {
                    // 标准表没有这个项目，抛出异常
                    throw new KDBizException("itemId or varPredictItemId not exist");
                }

                // 当前项目维度对应的数据
                Map<Long, List<SalaryStdDataEntity>> gradeMapData = itemGradeMapData.get(itemId);
                if (MapUtils.isEmpty(gradeMapData)) {
                    // 如果当前项目下标准表中没有具体的数据，返回下一个
                    continue;
                }

                // 根据当前的职等，得到需要获取到的职等Id范围
                List<Long> gradeIdentityRange = getGradeIdentityRangeByOffSet(gradeIdentityToEntityMap, gradeIndexToEntityMap, param);
                if (gradeIdentityRange.isEmpty()) {
                    // 没有可用的职等范围，处理下一个
                    continue;
                }

                // 此处取的是项目内的展示职级，考虑了特殊关联项目的情况
                List<SalaryRankEntity> displayRankWithExt = gradeRankHelper.getDisplayRankForGroupItemWithExt(standardEntryData.getStdBaseEntity(), salaryStdItemEntity, rankEntities);

                // Rank identities come from the item's display ranks, including extended ones,
                // filtered by the requested type; when none of that type exist the call fails.
                List<Long> rankIdentitys = getRankIdentityByRankType(displayRankWithExt, needRankType);
                if (CollectionUtils.isEmpty(rankIdentitys)) {
                    // 项目没有对应类型的职级
                    throw new KDBizException("itemId has no relation with rank ");
                }

                Map<Long, List<SalaryStdDataEntity>> gradeDataMap = Maps.newHashMapWithExpectedSize(gradeIdentityRange.size());
                // For each grade in the window, only cells whose rank is among the chosen
                // identities are kept, and the grade is added under its entity id only when cells
                // remain. A window with no such cells still stores an empty map for the union id.
                for (Long gradeIdentity : gradeIdentityRange) {
                    // 拿到薪等对应的所有的分录数据
                    List<SalaryStdDataEntity> stdDataOfOneGrade = gradeMapData.get(gradeIdentity);
                    // 获取对应种类的职级标准值
                    stdDataOfOneGrade = SalaryStdDataHelper.fetchDataWithRankId(stdDataOfOneGrade, rankIdentitys);
                    SalaryGradeEntity gradeEntity = gradeIdentityToEntityMap.get(gradeIdentity);
                    if (CollectionUtils.isNotEmpty(stdDataOfOneGrade) && gradeEntity != null) {
                        // 以职等Id为key
                        gradeDataMap.put(gradeEntity.getId(), stdDataOfOneGrade);
                    }
                }

                resultMap.put(param.getUnionId(), gradeDataMap);
            }
        }

        return resultMap;
    }

    private List<Long> getRankIdentityByRankType(List<SalaryRankEntity> rankEntityList, NeedRankType needRankType) {
        // Maps the type to rank identities: ALL keeps every given rank, while STANDARD and SPECIAL
        // go through the GradeRankHelper filters of those names; order follows the input list.
        switch (needRankType) {
            case ALL:
                return rankEntityList.stream().map(SalaryRankEntity::getRankId).collect(Collectors.toList());

            case STANDARD:
                return GradeRankHelper.fetchStandardRank(rankEntityList).stream().map(SalaryRankEntity::getRankId).collect(Collectors.toList());

            case SPECIAL:
                return GradeRankHelper.fetchSpecialRank(rankEntityList).stream().map(SalaryRankEntity::getRankId).collect(Collectors.toList());

            default:
                return Collections.emptyList();
        }
    }

    /**
     * getStdTableData matches the param's needRankType text against these names, so renaming a
     * constant changes the input it accepts.
     */
    enum NeedRankType {
        STANDARD,
        SPECIAL,
        ALL
    }

    /**
     * 根据偏移量，获取需要处理的职等（顺序为小值在前，大值在后）
     *
     * @param gradeIdToEntityMap 职等Id与实体的map关系
     * @param gradeIndexToEntityMap 职等顺序与实体的map关系
     * @param stdTableDataQueryParam 偏移量
     * @return 处理结果
     */
    private List<Long> getGradeIdentityRangeByOffSet(Map<Long, SalaryGradeEntity> gradeIdToEntityMap, Map<Integer, SalaryGradeEntity> gradeIndexToEntityMap,
            StdTableDataQueryParam stdTableDataQueryParam) {
        // Builds an inclusive gradeIndex window around the requested grade. An offset of -1
        // extends to the first or last grade; a positive offset moves that far but not past 1 or
        // the grade count; 0 or other negative values keep the current index. Example: index 5 of
        // 8 grades with pre 2 and next 10 gives indexes 3..8. The grade count serves as the last
        // index, so indexes are expected to run 1..n, and a missing index is skipped.
        SalaryGradeEntity currentGradeEntity = gradeIdToEntityMap.get(stdTableDataQueryParam.getGradeId());
        if (currentGradeEntity == null) {
            throw new KDBizException("gradeId not exist in system");
        }

        int gradePreOffset = stdTableDataQueryParam.getGradePreOffset();
        int gradeNextOffset = stdTableDataQueryParam.getGradeNextOffset();

        // 开始索引 >= 1
        int startIndex = currentGradeEntity.getGradeIndex();
        // 结束索引 <= 最大的等级数
        int endIndex = currentGradeEntity.getGradeIndex();
        int maxGradeIndex = gradeIdToEntityMap.size();

        if (gradePreOffset == -1) {
            // 向前取-1，标识全部标准
            startIndex = 1;
        }
        if (gradePreOffset > 0) {
            // 注意边界值的问题
            startIndex = Math.max(1, currentGradeEntity.getGradeIndex() - gradePreOffset);
        }

        if (gradeNextOffset == -1) {
            // 向后取-1，标识全部标准
            endIndex = maxGradeIndex;
        }
        if (gradeNextOffset > 0) {
            endIndex = Math.min(maxGradeIndex, currentGradeEntity.getGradeIndex() + gradeNextOffset);
        }

        // Reached only when the current index exceeds the grade count; the window then collapses
        // to the current index.
        if (startIndex > endIndex) {
            endIndex = startIndex;
        }

        // 生成最终的职等数据
        ArrayList<Long> result = Lists.newArrayListWithExpectedSize(endIndex - startIndex + 1);
        for (int i = startIndex; i <= endIndex; i++) {
            SalaryGradeEntity salaryGradeEntity = gradeIndexToEntityMap.get(i);
            if (salaryGradeEntity != null) {
                result.add(salaryGradeEntity.getGradeId());
            }
        }
        return result;
    }

    /**
     * 根据rangeData中的id，获取对应的编码+名称
     *
     * @param rangeNameFormatParams 调用参数 {@link StdRangeNameFormatParam}
     * @return 能够查询到的结果，不能查询到的将不在返回结果里。。 key:union，value：薪等、职级编码和名称
     */
    public Map<String, String> getStdRangeNameByRangeId(List<StdRangeNameFormatParam> rangeNameFormatParams) {
        // Params with a blank union id, empty range data or a non-positive table id are dropped
        // first, and the rest must have unique union ids. Tables load without their item, cell and
        // contrast entries, only rank and grade entries are converted, and only standard ranks
        // count. A table that does not load, or a param whose range yields no code, gets no entry.
        rangeNameFormatParams =
            rangeNameFormatParams.stream()
                .filter(param -> StringUtils.isNotBlank(param.getUnionId()) && MapUtils.isNotEmpty(param.getRangeData())
                    && param.getStdTableId() != null && param.getStdTableId() > 0)
                .collect(Collectors.toList());

        if (CollectionUtils.isEmpty(rangeNameFormatParams)) {
            return Collections.emptyMap();
        }

        Set<String> unionIds = rangeNameFormatParams.stream().map(StdRangeNameFormatParam::getUnionId).collect(Collectors.toSet());
        if (unionIds.size() < rangeNameFormatParams.size()) {
            throw new KDBizException("unionid is duplicated");
        }

        // 按照标准表Id分组
        Map<Long, List<StdRangeNameFormatParam>> paramMap =
            rangeNameFormatParams.stream().collect(Collectors.groupingBy(StdRangeNameFormatParam::getStdTableId));

        Map<Long, DynamicObject> objectMap = queryStdObj(paramMap.keySet(), "salarystditem",
                "salarystddata_a", "contrastps", "contrastsumdata");

        Map<String, String> resultMap = Maps.newHashMapWithExpectedSize(rangeNameFormatParams.size());

        for (Entry<Long, List<StdRangeNameFormatParam>> entry : paramMap.entrySet()) {
            DynamicObject stdObj = objectMap.get(entry.getKey());
            if (stdObj == null) {
                continue;
            }

            SalaryStandardEntryData entryData = EntityConverter.fetchEntityFromModelWithEntryName(stdObj,new String[]{"rankentry", "gradeentry"});
            List<SalaryGradeEntity> gradeList = GradeRankHelper.sortGradeList(entryData.getGradeEntities(), 1);

            // 只获取标准职级
            List<SalaryRankEntity> rankList = GradeRankHelper.fetchStandardRank(entryData.getRankEntities());

            for (StdRangeNameFormatParam param : entry.getValue()) {
                List<GradeRankValue> gradeRankValueList = GradeRankHelper.getRangeCodeByMap(gradeList,  rankList, param.getRangeData());
                if (CollectionUtils.isEmpty(gradeRankValueList)) {
                    continue;
                }

                // With splitting enabled, the range codes are broken up per grade before names are
                // built, so each grade gets its own name segment.
                if (param.isSplitWithGradeName()) {
                    // 将生成的结果，按照等级拆分成多个。。
                    gradeRankValueList = GradeRankHelper.splitRangeCodeByGrade(gradeRankValueList, rankList.size());
                }

                Map<Integer, String> gradeIndexNameMap = GradeRankHelper.getGradeIndexNameMap(gradeList);
                Map<Integer, String> rankIndexNameMap = GradeRankHelper.getRankIndexNameMap(rankList);

                // Names are built from the range codes using index-to-name maps of grades and
                // standard ranks; the param's useRank decides whether rank names take part.
                String rangeName = GradeRankHelper.getRangeNamesByRangeCode(gradeRankValueList, rankList.size(), gradeIndexNameMap, rankIndexNameMap, param.isUseRank());
                resultMap.put(param.getUnionId(), rangeName);
            }
        }

        return resultMap;
    }

    public SalaryStandardEntryData getStdTableVersionInfo(Long stdTableVId) {
        // Loads and converts one table version with its cells. A null or zero id, or an id that
        // does not load, logs an error and returns null instead of throwing; buildStdDataStrs is
        // run with an empty map before return.
        if (stdTableVId == null || stdTableVId == 0) {
            logger.error("stdTableVId is null or 0 , please input correct stdTableVId.");
            return null;
        }

        Set<Long> stdTableVIds = new HashSet<>(1);
        stdTableVIds.add(stdTableVId);
        Map<Long, DynamicObject> stdTableDyMap = salaryStdTabService.queryStdObj(stdTableVIds);
        if (stdTableDyMap == null || stdTableDyMap.get(stdTableVId) == null) {
            logger.error("stdTableVId of data is not exist, please input correct stdTableVId.");
            return null;
        }

        DynamicObject stdTableDy = stdTableDyMap.get(stdTableVId);
        SalaryStandardEntryData salaryStandardEntryData = EntityConverter.fetchEntityFromModel(stdTableDy, false);
        salaryStandardEntryData.buildStdDataStrs(new HashMap<>(16));

        return salaryStandardEntryData;
    }

    /**
     * 修订标准表数据
     *
     * @param stdTableDataList 修订的标准表数据
     * @return 修订结果
     */
    public Map<String, Object> revisionStdTableData(List<SalaryStdDataEntity> stdTableDataList) {
        // 校验参数
        StdTableDataRevisionCheckResult checkResult = this.checkStdDataParam(stdTableDataList);
        // checkStdDataParam always puts a boolean under success, so this cast holds; on failure
        // its map is returned unchanged, with the message and the ids gathered so far.
        boolean isCheckSuccess = (boolean)checkResult.result.get("success");
        if (!isCheckSuccess) {
            // 返回状态是false则校验失败
            return checkResult.result;
        }

        // 按照 薪等ID - 项目ID - 薪档ID 分组
        Map<Long, Map<Long, Map<Long, SalaryStdDataEntity>>> gradeItemRankMap =
            SalaryStdDataHelper.groupByGradeItemRank(stdTableDataList);

        // 用修订数据更新标准值
        List<SalaryStdDataEntity> stdDataEntities = checkResult.stdTableEntryData.getStdDataEntities();
        // Cells of the table are overwritten with the revised min, max, middle and salary count
        // when grade, item and rank identities all match; a revised null value overwrites the
        // stored one. Cells appended by fillStdTableData are the revised objects themselves.
        for (SalaryStdDataEntity stdDataEntity : stdDataEntities) {
            Long itemIdentity = stdDataEntity.getItemId();
            Long gradeIdentity = stdDataEntity.getGradeId();
            Long rankIdentity = stdDataEntity.getRankId();
            Map<Long, Map<Long, SalaryStdDataEntity>> itemRankMap = gradeItemRankMap.get(gradeIdentity);
            if (itemRankMap == null) {
                continue;
            }
            Map<Long, SalaryStdDataEntity> rankMap = itemRankMap.get(itemIdentity);
            if (rankMap == null) {
                continue;
            }
            SalaryStdDataEntity updateData = rankMap.get(rankIdentity);
            if (updateData == null) {
                continue;
            }
            stdDataEntity.setMin(updateData.getMin());
            stdDataEntity.setMax(updateData.getMax());
            stdDataEntity.setMiddle(updateData.getMiddle());
            stdDataEntity.setSalaryCount(updateData.getSalaryCount());
        }

        // 薪等薪档标识与顺序的json
        String gradeRankSeqMapStr = checkResult.stdTableDy.getString("graderankseqmap");
        // 解析薪等薪档顺序与对应的标识
        Map<String, Map<Long, Integer>> gradeRankSeqMap = this.parseGradeRankSeqMap(gradeRankSeqMapStr);
        // 按项目生成标准值数据字符串
        Map<Long, String> itemLevelStdDataStr = this.getItemLevelStdDataStr(stdDataEntities, gradeRankSeqMap);

        // Every item's string is rebuilt from the whole cell list and written into each
        // salarystddata_a row whose salarystditemid_a has a string; rows without one keep their
        // old stddata.
        DynamicObjectCollection stdTableDataColl = checkResult.stdTableDy.getDynamicObjectCollection("salarystddata_a");
        for (DynamicObject stdTableDataEntry : stdTableDataColl) {
            long itemIdentity = stdTableDataEntry.getLong("salarystditemid_a");
            if (itemLevelStdDataStr.containsKey(itemIdentity)) {
                stdTableDataEntry.set("stddata", itemLevelStdDataStr.get(itemIdentity));
            }
        }
        List<DynamicObject> toSaveStdTableDyList = new ArrayList<>(2);
        toSaveStdTableDyList.add(checkResult.stdTableDy);

        // 同步更新另一个版本的数据
        DynamicObject stdTableOtherDy = checkResult.stdTableDyMap.get(checkResult.stdTableOtherId);
        // The linked version found by checkStdDataParam receives the same strings, so both
        // versions hold identical cell data after save; if it did not load, only the requested
        // version is saved.
        if (stdTableOtherDy != null) {
            DynamicObjectCollection stdTableDataColl2 = stdTableOtherDy.getDynamicObjectCollection("salarystddata_a");
            for (DynamicObject stdTableDataEntry : stdTableDataColl2) {
                long itemIdentity = stdTableDataEntry.getLong("salarystditemid_a");
                if (itemLevelStdDataStr.containsKey(itemIdentity)) {
                    stdTableDataEntry.set("stddata", itemLevelStdDataStr.get(itemIdentity));
                }
            }
            toSaveStdTableDyList.add(stdTableOtherDy);
        }

        // 持久化
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_salarystandard");
        // Both models go to SWCDataServiceHelper in a single save call.
        helper.save(toSaveStdTableDyList.toArray(new DynamicObject[0]));

        // On success the result lists the ids of both versions, as collected in checkStdDataParam.
        return assembleResult(new ArrayList<>(checkResult.stdTableIds), true, null);
    }

    /**
     * Result of checkStdDataParam. On failure only result is reliable, and the other fields may be
     * null or 0 depending on where the check stopped; on success every field is filled, and
     * stdTableDyMap holds both versions when they load.
     */
    private static class StdTableDataRevisionCheckResult {
        public final Set<Long> stdTableIds;
        public final long stdTableOtherId;
        public final Map<Long, DynamicObject> stdTableDyMap;
        public final DynamicObject stdTableDy;
        public final SalaryStandardEntryData stdTableEntryData;
        public final Map<String, Object> result;

        public StdTableDataRevisionCheckResult(Set<Long> stdTableIds, long stdTableOtherId, Map<Long, DynamicObject> stdTableDyMap, DynamicObject stdTableDy, SalaryStandardEntryData stdTableEntryData, Map<String, Object> result) {
            this.stdTableIds = stdTableIds;
            this.stdTableOtherId = stdTableOtherId;
            this.stdTableDyMap = stdTableDyMap;
            this.stdTableDy = stdTableDy;
            this.stdTableEntryData = stdTableEntryData;
            this.result = result;
        }
    }

    /**
     * Checks in order that the list is not empty, that every cell has a table id, that all cells
     * share one table, that the table exists, that both it and its linked version load, and that
     * every cell's item, grade and rank identity belongs to the table. It then reconciles amount
     * and salary count for salary-count tables and appends new cells to the entry data. The first
     * failing check returns at once with success false.
     */
    private StdTableDataRevisionCheckResult checkStdDataParam(List<SalaryStdDataEntity> stdTableDataList) {
        if (stdTableDataList == null || stdTableDataList.isEmpty()) {
            Map<String, Object> result = assembleResult(null, false, ResManager.loadKDString("参数不能为空，请传入标准表数据。", "SalaryStdDomainService_0", SWC_HCDM_BUSINESS));
            return new StdTableDataRevisionCheckResult(null,0, new HashMap<>(0),null, null, result);
        }

        Set<Long> stdTableIds = new HashSet<>(16);
        for (SalaryStdDataEntity salaryStdDataEntity : stdTableDataList) {
            Long stdTableId = salaryStdDataEntity.getStdId();
            if (stdTableId == null || stdTableId == 0L) {
                Map<String, Object> result = assembleResult(null, false, ResManager.loadKDString("标准表ID不能为空，请检查传入的标准表数据。", "SalaryStdDomainService_1", SWC_HCDM_BUSINESS));
                return new StdTableDataRevisionCheckResult(stdTableIds,0, new HashMap<>(0),null, null, result);
            }
            stdTableIds.add(stdTableId);
        }

        if (stdTableIds.size() > 1) {
            Map<String, Object> result = assembleResult(null, false, ResManager.loadKDString("不支持跨标准表修订数据，请检查标准表数据中的标准表ID，当前标准表数据中的所有标准表ID要保持一致。", "SalaryStdDomainService_2", SWC_HCDM_BUSINESS));
            return new StdTableDataRevisionCheckResult(stdTableIds,0, new HashMap<>(0), null,null, result);
        }

        Long stdTableId = new ArrayList<>(stdTableIds).get(0);

        // Only id, boid and sourcevid are read here, to link the versions; the full models load
        // afterwards through queryStdObj.
        DynamicObject[] stdTableDys = salaryStdTabService.queryById(stdTableId, "id, boid, sourcevid");

        if (stdTableDys == null || stdTableDys.length == 0) {
            Map<String, Object> result = assembleResult(new ArrayList<>(stdTableIds), false, ResManager.loadKDString("标准表ID对应的数据不存在，请检查标准表数据中的标准表ID。", "SalaryStdDomainService_3", SWC_HCDM_BUSINESS));
            return new StdTableDataRevisionCheckResult(stdTableIds,0, new HashMap<>(0), null,null, result);
        }

        // 获取另一个版本的标准表Id
        long stdTableOtherId;
        // Links the two versions: when the given id equals the row's boid, the other is its
        // sourcevid; otherwise the other is the boid. Example: id 100 with boid 100 and sourcevid
        // 101 links 101, while id 101 with boid 100 links 100.
        long stdTableBoId = stdTableDys[0].getLong("boid");
        if (stdTableId.equals(stdTableBoId)) {
            stdTableOtherId = stdTableDys[0].getLong("sourcevid");
            stdTableIds.add(stdTableOtherId);
        } else {
            stdTableOtherId = stdTableBoId;
            stdTableIds.add(stdTableOtherId);
        }

        Map<Long, DynamicObject> stdTableDyMap = salaryStdTabService.queryStdObj(stdTableIds);
        if (stdTableDyMap == null || stdTableDyMap.isEmpty()) {
            Map<String, Object> result = assembleResult(new ArrayList<>(stdTableIds), false, ResManager.loadKDString("标准表ID对应的数据不存在，请检查标准表数据中的标准表ID。", "SalaryStdDomainService_3", SWC_HCDM_BUSINESS));
            return new StdTableDataRevisionCheckResult(stdTableIds,stdTableOtherId, stdTableDyMap, null,null, result);
        }

        // The requested version itself must load; the linked one may be missing, which
        // revisionStdTableData tolerates.
        DynamicObject stdTableDy = stdTableDyMap.get(stdTableId);
        if (stdTableDy == null) {
            Map<String, Object> result = assembleResult(new ArrayList<>(stdTableIds), false, ResManager.loadKDString("标准表ID对应的数据不存在，请检查标准表数据中的标准表ID。", "SalaryStdDomainService_3", SWC_HCDM_BUSINESS));
            return new StdTableDataRevisionCheckResult(stdTableIds,stdTableOtherId, stdTableDyMap, null,null, result);
        }

        Set<Long> itemIdentitySet = new HashSet<>(16);
        Set<Long> gradeIdentitySet = new HashSet<>(16);
        Set<Long> rankIdentitySet = new HashSet<>(16);

        // This entry data, converted with the single-argument fetchEntityFromModel, is what
        // revisionStdTableData later updates and serializes.
        SalaryStandardEntryData stdTableEntryData = EntityConverter.fetchEntityFromModel(stdTableDy);
        List<SalaryStdItemEntity> itemEntities = stdTableEntryData.getItemEntities();
        List<SalaryGradeEntity> gradeEntities = stdTableEntryData.getGradeEntities();
        List<SalaryRankEntity> rankEntities = stdTableEntryData.getRankEntities();

        if (itemEntities != null) {
            List<Long> itemIdentityList = SalaryStdItemHelper.getAllItemIdentities(itemEntities);
            itemIdentitySet.addAll(itemIdentityList);
        }
        if (gradeEntities != null) {
            List<Long> gradeIdentityList = gradeEntities.stream().map(SalaryGradeEntity::getGradeId).collect(Collectors.toList());
            gradeIdentitySet.addAll(gradeIdentityList);
        }
        if (rankEntities != null) {
            List<Long> rankIdentityList = rankEntities.stream().map(SalaryRankEntity::getRankId).collect(Collectors.toList());
            rankIdentitySet.addAll(rankIdentityList);
        }

        // Validation stops at the first cell whose item, grade or rank identity the table lacks,
        // and the message names which kind failed.
        for (SalaryStdDataEntity stdTableDataEntity : stdTableDataList) {
            // 校验标准表数据中的项目ID、薪等ID、薪档ID的合法性
            if (!itemIdentitySet.contains(stdTableDataEntity.getItemId())) {
                Map<String, Object> result = assembleResult(new ArrayList<>(stdTableIds), false, ResManager.loadKDString("标准表数据中的项目ID不存在于标准表中，请检查标准表数据中的项目ID。", "SalaryStdDomainService_4", SWC_HCDM_BUSINESS));
                return new StdTableDataRevisionCheckResult(stdTableIds,stdTableOtherId, stdTableDyMap, stdTableDy,stdTableEntryData, result);
            }
            if (!gradeIdentitySet.contains(stdTableDataEntity.getGradeId())) {
                Map<String, Object> result = assembleResult(new ArrayList<>(stdTableIds), false, ResManager.loadKDString("标准表数据中的薪等ID不存在于标准表中，请检查标准表数据中的薪等ID。", "SalaryStdDomainService_5", SWC_HCDM_BUSINESS));
                return new StdTableDataRevisionCheckResult(stdTableIds,stdTableOtherId, stdTableDyMap, stdTableDy,stdTableEntryData, result);
            }
            if (!rankIdentitySet.contains(stdTableDataEntity.getRankId())) {
                Map<String, Object> result = assembleResult(new ArrayList<>(stdTableIds), false, ResManager.loadKDString("标准表数据中的薪档ID不存在于标准表中，请检查标准表数据中的薪档ID。", "SalaryStdDomainService_6", SWC_HCDM_BUSINESS));
                return new StdTableDataRevisionCheckResult(stdTableIds,stdTableOtherId, stdTableDyMap, stdTableDy,stdTableEntryData, result);
            }
        }

        // 如果修订薪点数，则需要校验金额值，如果修订金额值，则需要校验薪点数，必须对应才能保存。
        SalaryStandardBaseEntity stdBaseEntity = stdTableEntryData.getStdBaseEntity();
        SalaryStandardTypeEnum stdType = stdBaseEntity.getType();
        // Applies only to salary-count tables that use salary counts. A cell with both values must
        // have a min equal to the value computed from its count and the point amount at the
        // currency precision (2 without a currency), compared with compareTo so scale differences
        // do not count. A cell with only min gets a derived count, and one with only a count gets
        // a derived min; these derived values are written into the caller's cells.
        if (SalaryStandardTypeEnum.SALARYCOUNT.equals(stdType) && stdBaseEntity.getIsUseSalaryCount() == 1) {
            BigDecimal salaryCountAmount = stdBaseEntity.getSalaryCountAmount();
            int amountScale = stdBaseEntity.getCurrencyEntity() == null ? 2 : stdBaseEntity.getCurrencyEntity().getAmtPrecision();
            for (SalaryStdDataEntity stdTableDataEntity : stdTableDataList) {
                BigDecimal salaryCount = stdTableDataEntity.getSalaryCount();
                BigDecimal min = stdTableDataEntity.getMin();
                if (salaryCountAmount != null && salaryCount != null && min != null) {
                    BigDecimal tmpMin = SalaryStdCalculateHelper.doCalcValueBySalaryCount(salaryCount, salaryCountAmount, amountScale);
                    // 使用compareTo判断数值是否相等
                    if (tmpMin.compareTo(min) != 0) {
                        Map<String, Object> result = assembleResult(new ArrayList<>(stdTableIds), false, ResManager.loadKDString("标准表数据中的薪点数和金额值不对应，金额值=薪点数*薪点，请检查标准表数据。", "SalaryStdDomainService_7", SWC_HCDM_BUSINESS));
                        return new StdTableDataRevisionCheckResult(stdTableIds,stdTableOtherId, stdTableDyMap, stdTableDy,stdTableEntryData, result);
                    }
                }
                if (salaryCountAmount != null && min != null && salaryCount == null) {
                    // 根据金额值，计算薪点数
                    salaryCount = SalaryStdCalculateHelper.doCalcSalaryCountByAmount(min, salaryCountAmount);
                    stdTableDataEntity.setSalaryCount(salaryCount);
                }
                if (salaryCountAmount != null && salaryCount != null && min == null) {
                    // 根据薪点数，计算金额值
                    BigDecimal tmpMin = SalaryStdCalculateHelper.doCalcValueBySalaryCount(salaryCount, salaryCountAmount, amountScale);
                    stdTableDataEntity.setMin(tmpMin);
                }
            }
        }

        // Runs only after every check has passed, so a failed validation never changes the entry
        // data.
        this.fillStdTableData(stdTableDataList, stdTableEntryData);

        Map<String, Object> result = assembleResult(new ArrayList<>(stdTableIds), true, null);
        return new StdTableDataRevisionCheckResult(stdTableIds, stdTableOtherId, stdTableDyMap, stdTableDy, stdTableEntryData, result);
    }

    /**
     * 补充标准值数据
     *
     * @param stdTableDataList 标准表数据
     * @param stdTableEntryData 标准表数据
     */
    private void fillStdTableData(List<SalaryStdDataEntity> stdTableDataList, SalaryStandardEntryData stdTableEntryData) {
        // If the table holds no cells, the revised cells are handed to buildStdData. Otherwise
        // each revised cell whose grade, item and rank identity is not yet in the table is
        // appended to the table's cell list, and existing cells are left for revisionStdTableData
        // to overwrite.
        List<SalaryStdDataEntity> stdDataEntities = stdTableEntryData.getStdDataEntities();
        if (stdDataEntities == null || stdDataEntities.isEmpty()) {
            stdTableEntryData.buildStdData(stdTableDataList);
            return;
        }
        Map<Long, Map<Long, Map<Long, SalaryStdDataEntity>>> gradeItemRankMap = SalaryStdDataHelper.groupByGradeItemRank(stdDataEntities);
        for (SalaryStdDataEntity stdTableData : stdTableDataList) {
            Long itemIdentity = stdTableData.getItemId();
            Long gradeIdentity = stdTableData.getGradeId();
            Long rankIdentity = stdTableData.getRankId();
            Map<Long, Map<Long, SalaryStdDataEntity>> itemRankMap = gradeItemRankMap.get(gradeIdentity);
            if (itemRankMap == null) {
                stdDataEntities.add(stdTableData);
                continue;
            }
            Map<Long, SalaryStdDataEntity> rankMap = itemRankMap.get(itemIdentity);
            if (rankMap == null) {
                stdDataEntities.add(stdTableData);
                continue;
            }
            SalaryStdDataEntity updateData = rankMap.get(rankIdentity);
            if (updateData == null) {
                stdDataEntities.add(stdTableData);
            }
        }
    }

    /**
     * 组装返回数据
     *
     * @param stdTableIds 标准表Id列表
     * @param isSuccess 是否成功的标志
     * @param message 提示数据
     * @return 最终的响应结果
     */
    private Map<String, Object> assembleResult(List<Long> stdTableIds, boolean isSuccess, String message) {
        // Always holds success, message and stdTableIds; message is null on success, and
        // stdTableIds is null for failures found before any table id was collected.
        Map<String, Object> resultMap = new HashMap<>(16);
        resultMap.put("success", isSuccess);
        resultMap.put("message", message);
        resultMap.put("stdTableIds", stdTableIds);

        return resultMap;
    }

}
