/*
 * Builds, groups, filters, completes and orders the rows of a salary standard table, where each
 * SalaryStdDataEntity is one cell keyed by salary item, grade and rank, carrying count, min,
 * middle and max values. Grouping methods nest one another: groupByItemGrade and groupByGradeItem
 * are built from groupByItem and groupByGrade, and groupByGradeRankKey and groupByGradeItemRank
 * sit on top of those to give grid-row views. createInitStdData makes empty cells for a fresh
 * standard, and completeStdData reuses it to return only the cells missing for items, grades or
 * ranks added later. removeErrorData prunes cells in place, and the sort, median and filter
 * methods work on lists that are already grouped. All methods are static and share no state.
 */
package kd.swc.hcdm.business.domain.salarystandard.helper;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.sdk.swc.hcdm.common.dto.stdtab.GradeRankKey;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStdDataEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStdItemEntity;
import kd.sdk.swc.hcdm.common.enums.StdItemUseRankRangeEnum;
import kd.swc.hcdm.business.domain.salarystandard.EntityConverter;
import kd.swc.hcdm.common.constants.HCDMConstants;
import kd.swc.hcdm.common.entity.salarystandard.DynamicFieldIdGenerationParamForGroup;
import kd.swc.hcdm.common.entity.salarystandard.DynamicFieldIdGenerationParamForTabular;
import kd.swc.hcdm.common.entity.salarystandard.SalaryStdDataEntityKey;
import kd.swc.hcdm.common.enums.SalaryStdGridFieldSeqEnum;

import org.apache.commons.collections.CollectionUtils;

/**
 * 标准工资历史版本/标准工资表数据Helper,用来构造/分组/筛选/排序数据
 */
public class SalaryStdDataHelper {

    /**
     * 按照薪级薪档分组，不存在薪档的分在薪级下
     * 若不启用薪档，直接按薪级分组
     *
     * @param datas             标准薪资历史版本/标准工资表数据
     * @param itemEntityList    薪酬项信息集合
     * @param gradeEntityList   薪级信息集合
     * @param rankEntityList    薪档信息集合
     * @return  {@link GradeRankKey}->数据集合
     */
    public static Map<GradeRankKey, List<SalaryStdDataEntity>> groupByGradeRankKey(
            List<SalaryStdDataEntity> datas,
            List<SalaryStdItemEntity> itemEntityList,
            List<SalaryGradeEntity> gradeEntityList,
            List<SalaryRankEntity> rankEntityList) {

        // Only the ranks returned by GradeRankHelper.fetchStandardRank take part in the keys, so a
        // rank left out of that list never gets its own grid row here. A zero-size rank list is
        // counted as 1 so the capacity is still the grade count; for example, 2 grades and 3 ranks
        // give keySize 6, while 2 grades and no ranks give 2.
        List<SalaryRankEntity> salaryRankEntities = GradeRankHelper.fetchStandardRank(rankEntityList);
        int keySize;
        int salaryRankSize = salaryRankEntities.size() == 0 ? 1: salaryRankEntities.size();
        keySize = gradeEntityList.size() * salaryRankSize;

        Map<GradeRankKey, List<SalaryStdDataEntity>> resultMap = new HashMap<>(keySize);
        List<GradeRankKey> gradeRankKeyList = new ArrayList<>(keySize);
        // With no ranks each grade gets a single key whose rank part is null; otherwise the nested
        // loops build every grade × rank pair in grade order, then rank order.
        if (salaryRankEntities.isEmpty()) {
            gradeRankKeyList = gradeEntityList.stream()
                    .map(g -> new GradeRankKey(g, null))
                    .collect(Collectors.toCollection(() -> new ArrayList<>(keySize)));
        } else {
            for (SalaryGradeEntity gradeEntity : gradeEntityList) {
                for (SalaryRankEntity rankEntity : salaryRankEntities) {
                    GradeRankKey gradeRankKey = new GradeRankKey(gradeEntity, rankEntity);
                    gradeRankKeyList.add(gradeRankKey);
                }
            }
        }
        // Data is indexed item first, then grade, so each key below can look up one item's rows
        // for its grade without rescanning the list.
        Map<Long, Map<Long, List<SalaryStdDataEntity>>> itemGradeDataMap = groupByItemGrade(datas);
        // Maps each item id to whether its rank flag equals 1; when two entries share an item id
        // the later one wins, and any other flag value counts as not using ranks.
        Map<Long, Boolean> itemIsUseRankMap = itemEntityList.stream().collect(
                Collectors.toMap(SalaryStdItemEntity::getSalaryItemId,
                    itemEntity -> itemEntity.getItemIsUseSalaryRank() == 1,
                    (aVal, bVal) -> bVal,
                    ()-> new HashMap<>(16)));

        // 遍历 "薪级-薪档"键
        for (GradeRankKey gradeRankKey : gradeRankKeyList) {
            // Every key for the same grade shares this grade id, so each of them looks up the same
            // per-item row lists.
            Long gradeId = gradeRankKey.getGradeEntity().getGradeId();
            // 遍历 "薪酬项-是否启用薪档"对
            for (Map.Entry<Long, Boolean> itemIsUseRankMapEntry : itemIsUseRankMap.entrySet()) {
                Long itemId = itemIsUseRankMapEntry.getKey();
                Boolean isUseRank = itemIsUseRankMapEntry.getValue();
                Map<Long, List<SalaryStdDataEntity>> gradeDataMap = itemGradeDataMap.get(itemId);
                //当薪酬项没有数据时
                if (gradeDataMap == null || gradeDataMap.isEmpty()) {
                    // An item with no rows at all adds nothing to any key.
                    continue;
                }
                List<SalaryStdDataEntity> rankDataList = gradeDataMap.get(gradeId);
                if (rankDataList == null || rankDataList.isEmpty()) {
                    // Without rows for this grade the key gets nothing from this item; if no item
                    // has rows for the grade, the key never enters the result map.
                    continue;
                }

                // 薪酬项没有启用薪档 或 薪档数据不存在, 直接连接该薪酬项的薪级数据
                if (isUseRank == null || !isUseRank || salaryRankEntities.isEmpty()) {
                    // An item that does not use ranks, or a table with no ranks, puts all of its
                    // rows for the grade under the key. With 3 ranks, that same list is therefore
                    // added to all 3 keys of the grade.
                    List<SalaryStdDataEntity> resultDataList = resultMap.computeIfAbsent(gradeRankKey,
                            obj -> new ArrayList<>(10));
                    resultDataList.addAll(rankDataList);
                    continue;
                }

                // 薪酬项启用了薪档，且薪档数据存在,需要匹配薪档
                if (gradeRankKey.getRankEntity() != null
                        && gradeRankKey.getRankEntity().getRankId() != null
                        && gradeRankKey.getRankEntity().getRankId() != 0) {
                    // Rows are regrouped by rank, with a null rank filed under 0, and only the
                    // rows whose rank equals this key's rank are added. The key is entered even
                    // when no row matches, so it can map to an empty list.
                    Map<Long, List<SalaryStdDataEntity>> rankDataMap = groupByRank(rankDataList);
                    Long rankId = gradeRankKey.getRankEntity().getRankId();
                    List<SalaryStdDataEntity> resultDataList = resultMap.computeIfAbsent(gradeRankKey,
                            obj -> new ArrayList<>(10));
                    List<SalaryStdDataEntity> oneRankDataList = rankDataMap.get(rankId);
                    if (oneRankDataList != null) {
                        resultDataList.addAll(oneRankDataList);
                    }
                }
            }
        }
        // Keys are matched by the GradeRankKey type's own equality and hash; iteration order of
        // this HashMap is not defined.
        return resultMap;
    }

    /**
     * 动态字段标识生成：将标准工资历史版本及标准工资表数据转换成动态字段标识对应的数据
     *
     * @param gradeRankDataMap 薪级薪档对应的标准工资表数据
     * @return 分组后的数据
     */
    public static Map<GradeRankKey, Map<String, BigDecimal>> groupDataForTabularFieldKey(Map<GradeRankKey, List<SalaryStdDataEntity>> gradeRankDataMap) {
        // Turns each grid row's cells into a flat map from generated dynamic field keys to values,
        // which is the shape a grid row can be filled from.
        Map<GradeRankKey, Map<String, BigDecimal>> dataMap = Maps.newHashMapWithExpectedSize(gradeRankDataMap.size());
        for (Map.Entry<GradeRankKey, List<SalaryStdDataEntity>> entry : gradeRankDataMap.entrySet()) {
            GradeRankKey gradeRankKey = entry.getKey();
            Map<String, BigDecimal> tempMap = new HashMap<>();
            List<SalaryStdDataEntity> salaryStdDataEntities = gradeRankDataMap.get(gradeRankKey);
            if (salaryStdDataEntities != null) {
                // All four field keys share this fixed prefix and differ only by item id and the
                // sequence code from SalaryStdGridFieldSeqEnum, so the rank is not part of a
                // tabular key.
                String prefix = "dgdf";
                for (SalaryStdDataEntity stdDataEntity : salaryStdDataEntities) {
                    String salaryCountKey = new DynamicFieldIdGenerationParamForTabular(
                            prefix, stdDataEntity.getItemId(),
                            SalaryStdGridFieldSeqEnum.SALARY_COUNT_SEQ.getCode()).generateDataMatchedKey();
                    String minKey = new DynamicFieldIdGenerationParamForTabular(
                            prefix, stdDataEntity.getItemId(), SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()).generateDataMatchedKey();
                    String middleKey = new DynamicFieldIdGenerationParamForTabular(
                            prefix, stdDataEntity.getItemId(), SalaryStdGridFieldSeqEnum.MIDDLE_SEQ.getCode()).generateDataMatchedKey();
                    String maxKey = new DynamicFieldIdGenerationParamForTabular(
                            prefix, stdDataEntity.getItemId(), SalaryStdGridFieldSeqEnum.MAX_SEQ.getCode()).generateDataMatchedKey();
                    // A null value leaves its key out of the map instead of storing null. If two
                    // rows of the same item sit under one key, the later row's non-null values
                    // overwrite the earlier ones.
                    if (stdDataEntity.getSalaryCount() != null) {
                        tempMap.put(salaryCountKey, stdDataEntity.getSalaryCount());
                    }
                    if (stdDataEntity.getMin() != null) {
                        tempMap.put(minKey, stdDataEntity.getMin());
                    }
                    if (stdDataEntity.getMiddle() != null) {
                        tempMap.put(middleKey, stdDataEntity.getMiddle());
                    }
                    if (stdDataEntity.getMax() != null) {
                        tempMap.put(maxKey, stdDataEntity.getMax());
                    }
                }
            }
            // Every input key appears in the output, with an empty map when its list is null or
            // empty.
            dataMap.put(gradeRankKey, tempMap);
        }
        return dataMap;
    }

    /**
     * 动态字段标识生成：将薪酬项普通列的数据转换成薪级对应的数据
     *
     * @param gradeDataMap 薪级对应薪酬项普通列的数据
     * @param gradeEntities 薪酬项下薪级信息
     * @return 转换后的数据
     */
    public static Map<Long, Map<String, BigDecimal>> groupDataForGroupItemFieldKey(Map<Long, List<SalaryStdDataEntity>> gradeDataMap, List<SalaryGradeEntity> gradeEntities) {
        // Same conversion as the tabular variant, but keyed by grade id and driven by the given
        // grade list, so grades absent from gradeDataMap still get an empty map and grades not in
        // the list are dropped.
        Map<Long, Map<String, BigDecimal>> dataMap = Maps.newHashMapWithExpectedSize(gradeEntities.size());
        for (SalaryGradeEntity gradeEntity : gradeEntities) {
            Map<String, BigDecimal> tempMap = new HashMap<>();
            List<SalaryStdDataEntity> salaryStdDataEntities = gradeDataMap.get(gradeEntity.getGradeId());
            if (salaryStdDataEntities != null) {
                String prefix = "dgdf";
                for (SalaryStdDataEntity stdDataEntity : salaryStdDataEntities) {
                    // The group key generator also takes the rank id, so rows of one item with
                    // different ranks land under distinct field keys and do not overwrite each
                    // other.
                    String salaryCountKey = new DynamicFieldIdGenerationParamForGroup(
                            prefix, stdDataEntity.getItemId(), stdDataEntity.getRankId(),
                            SalaryStdGridFieldSeqEnum.SALARY_COUNT_SEQ.getCode()).generateDataMatchedKey();
                    String minKey = new DynamicFieldIdGenerationParamForGroup(
                            prefix, stdDataEntity.getItemId(), stdDataEntity.getRankId(), SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()).generateDataMatchedKey();
                    String middleKey = new DynamicFieldIdGenerationParamForGroup(
                            prefix, stdDataEntity.getItemId(), stdDataEntity.getRankId(), SalaryStdGridFieldSeqEnum.MIDDLE_SEQ.getCode()).generateDataMatchedKey();
                    String maxKey = new DynamicFieldIdGenerationParamForGroup(
                            prefix, stdDataEntity.getItemId(), stdDataEntity.getRankId(), SalaryStdGridFieldSeqEnum.MAX_SEQ.getCode()).generateDataMatchedKey();
                    if (stdDataEntity.getSalaryCount() != null) {
                        tempMap.put(salaryCountKey, stdDataEntity.getSalaryCount());
                    }
                    if (stdDataEntity.getMin() != null) {
                        tempMap.put(minKey, stdDataEntity.getMin());
                    }
                    if (stdDataEntity.getMiddle() != null) {
                        tempMap.put(middleKey, stdDataEntity.getMiddle());
                    }
                    if (stdDataEntity.getMax() != null) {
                        tempMap.put(maxKey, stdDataEntity.getMax());
                    }
                }
            }
            // Grades are keyed by id, so a later grade entity with the same id replaces the
            // earlier map.
            dataMap.put(gradeEntity.getGradeId(), tempMap);
        }
        return dataMap;
    }

    /**
     * 根据薪级标识分组
     *
     * @param data 标准工资历史版本详情/标准工资表明细
     *
     * @return <薪级标识, 工资数据集合>map
     */
    public static Map<Long, List<SalaryStdDataEntity>> groupByGrade(List<SalaryStdDataEntity> data) {
        // A null list gives an empty mutable map, while an empty list falls through to the
        // collector and also gives an empty map.
        if (data == null) {
            return new HashMap<>(16);
        }
        // A LinkedHashMap keeps grades in order of first appearance in the input, and each list
        // keeps input order. Collectors.groupingBy throws when a row's grade id is null.
        return data.stream().collect(Collectors.groupingBy(SalaryStdDataEntity::getGradeId,
                LinkedHashMap::new,
                Collectors.toList()));
    }

    /**
     * 根据【薪级，薪酬项】标识分组
     *
     * @param stdDataList 标准工资历史版本详情/标准工资表明细
     * @return <薪级ID, <薪酬项ID，薪资数据集合>>map
     */
    public static Map<Long, Map<Long, List<SalaryStdDataEntity>>> groupByGradeItem(List<SalaryStdDataEntity> stdDataList) {
        // 工资标准表对应的数据
        if (CollectionUtils.isEmpty(stdDataList)) {
            // Null or empty input gives an empty map, which is what callers such as
            // groupByGradeItemRank iterate over harmlessly.
            return Maps.newHashMap();
        }
        // 根据薪级分组
        Map<Long, List<SalaryStdDataEntity>> gradeMap = groupByGrade(stdDataList);

        // The outer map keeps grade order from groupByGrade; the inner item maps come from
        // groupByItem and have no guaranteed order.
        Map<Long, Map<Long, List<SalaryStdDataEntity>>> result = new LinkedHashMap<>(gradeMap.size());
        // 薪级->薪酬项
        for (Map.Entry<Long, List<SalaryStdDataEntity>> entry : gradeMap.entrySet()) {
            Long key = entry.getKey();
            List<SalaryStdDataEntity> value = entry.getValue();
            // 根据SalaryItemId分组
            Map<Long, List<SalaryStdDataEntity>> tempMap = groupByItem(value);
            result.put(key, tempMap);
        }
        return result;
    }

    /**
     * 根据【薪酬项，薪级】标识分组
     *
     * @param stdDataList 标准工资历史版本详情/标准工资表明细
     * @return <薪酬项ID, <薪级ID，薪资数据集合>>map
     */
    public static Map<Long, Map<Long, List<SalaryStdDataEntity>>> groupByItemGrade(List<SalaryStdDataEntity> stdDataList) {
        // 工资标准表对应的数据
        if (CollectionUtils.isEmpty(stdDataList)) {
            // Null or empty input gives an empty map; groupByGradeRankKey relies on this to skip
            // every item.
            return Maps.newHashMap();
        }
        // 根据薪酬项分组
        Map<Long, List<SalaryStdDataEntity>> itemMap = groupByItem(stdDataList);

        // The outer item order follows groupByItem; each inner grade map keeps the order of first
        // appearance within that item's rows.
        Map<Long, Map<Long, List<SalaryStdDataEntity>>> result = new LinkedHashMap<>(itemMap.size());
        // 薪酬项->薪级
        for (Map.Entry<Long, List<SalaryStdDataEntity>> entry : itemMap.entrySet()) {
            Long key = entry.getKey();
            List<SalaryStdDataEntity> value = entry.getValue();
            // 根据薪级Id分组
            Map<Long, List<SalaryStdDataEntity>> tempMap = groupByGrade(value);
            result.put(key, tempMap);
        }
        return result;
    }

    /**
     * 通过薪级、薪酬项、薪档，查找标准工资表数据
     *
     * @param stdDataList 标准工资历史版本详情/标准工资表明细
     * @return <薪级，<薪酬项，<薪档，标准工资表数据>>> map
     */
    public static Map<Long, Map<Long, Map<Long, SalaryStdDataEntity>>> groupByGradeItemRank(List<SalaryStdDataEntity> stdDataList) {
        // Builds grade → item → rank → single row on top of groupByGradeItem, so an input that is
        // null or empty gives an empty map.
        Map<Long, Map<Long, List<SalaryStdDataEntity>>> gradeItemDataMap = groupByGradeItem(stdDataList);
        Map<Long, Map<Long, Map<Long, SalaryStdDataEntity>>> result = Maps.newLinkedHashMap();
        // key: 薪级id,value: 薪酬项->数据列表
        for (Map.Entry<Long, Map<Long, List<SalaryStdDataEntity>>> entry : gradeItemDataMap.entrySet()) {
            Long gradeId = entry.getKey();
            Map<Long, List<SalaryStdDataEntity>> curGradeItemDataMap = entry.getValue();
            // The grade and item levels are created on demand; the put calls after each inner loop
            // store the same map instances again and have no further effect.
            Map<Long, Map<Long, SalaryStdDataEntity>> resultItemMap = result.computeIfAbsent(gradeId, k1 -> Maps.newHashMap());
            // key: 薪酬项id,value: 数据列表
            for (Map.Entry<Long, List<SalaryStdDataEntity>> subEntry : curGradeItemDataMap.entrySet()) {
                Long itemId = subEntry.getKey();
                List<SalaryStdDataEntity> rankDatas = subEntry.getValue();
                Map<Long, SalaryStdDataEntity> resultRankMap = resultItemMap.computeIfAbsent(itemId, k1 -> Maps.newHashMap());
                // 同一(itemId,gradeId)下每个薪档只保留一条数据
                for (SalaryStdDataEntity rankData : rankDatas) {
                    // When several rows share a rank within one item and grade, the last one in
                    // input order is kept. A null rank id is kept as a null key, not mapped to 0
                    // as groupByRank does.
                    resultRankMap.put(rankData.getRankId(), rankData);
                }
                resultItemMap.put(itemId, resultRankMap);
            }
            result.put(gradeId, resultItemMap);
        }
        return result;
    }

    /**
     * 根据薪酬项标识获取工资项数据
     *
     * @param itemIdentities 薪酬项标识
     * @param stdDataEntities 标准工资历史版本详情/标准工资表明细
     *
     * @return List&lt;SalaryStdDataEntity&gt;
     */
    public static List<SalaryStdDataEntity> getByItemIds(Collection<Long> itemIdentities, List<SalaryStdDataEntity> stdDataEntities) {
        // Keeps the rows whose item id is in the collection, in input order; the cost depends on
        // the collection's contains, which is linear for a list.
        return stdDataEntities.stream().filter(entity -> itemIdentities.contains(entity.getItemId()))
                        .collect(Collectors.toList());
    }

    /**
     * 根据薪档标识获取工资项数据
     *
     * @param rankIdentities 薪档标识
     * @param stdDataEntities 薪等信息
     *
     * @return List&lt;SalaryStdDataEntity&gt;
     */
    public static List<SalaryStdDataEntity> getByRankIds(Collection<Long> rankIdentities, List<SalaryStdDataEntity> stdDataEntities) {
        // A null rank id is kept only if the collection itself can contain null.
        return stdDataEntities.stream()
                .filter(entity -> rankIdentities.contains(entity.getRankId()))
                .collect(Collectors.toList());
    }

    /**
     * 获取rankId在薪档标识集合中的数据，以及所有rankId为空或为0的数据
     *
     * @param rankIdentities  薪档标识
     * @param stdDataEntities 薪等信息
     * @return List&lt;SalaryStdDataEntity&gt;
     */
    public static List<SalaryStdDataEntity> getByRankIdWithNull(Collection<Long> rankIdentities, List<SalaryStdDataEntity> stdDataEntities) {

        // Rows without a rank (null or 0) always pass, and rows whose rank is in the collection
        // pass as well; a null collection is tolerated and then only rankless rows are returned.
        return stdDataEntities.stream()
                .filter(entity -> (rankIdentities != null && rankIdentities.contains(entity.getRankId()))
                        || entity.getRankId() == null
                        || entity.getRankId() == 0L)
                .collect(Collectors.toList());
    }

    /**
     * 过滤rankId在薪档标识集合中的数据，
     * 若薪档标识集合为null或没有元素，则获取rankId为空或为0的数据
     *
     * @param rankIdentities  薪档标识
     * @param stdDataEntities 薪等信息
     * @return List&lt;SalaryStdDataEntity&gt;
     */
    public static List<SalaryStdDataEntity> getByRankIdOrNull(Collection<Long> rankIdentities, List<SalaryStdDataEntity> stdDataEntities) {
        // Unlike getByRankIdWithNull the two cases are exclusive. For example, ranks {5} return
        // only rank-5 rows and drop rank 0, while an empty set returns only rows whose rank is
        // null or 0.
        if (rankIdentities == null || rankIdentities.isEmpty()) {
            return stdDataEntities.stream()
                    .filter(entity -> entity.getRankId() == null
                            || entity.getRankId() == 0L)
                    .collect(Collectors.toList());
        } else {
            return stdDataEntities.stream()
                    .filter(entity -> rankIdentities.contains(entity.getRankId()))
                    .collect(Collectors.toList());
        }
    }
    /**
     * 根据薪酬项标识分组
     *
     * @param stdDataEntities 薪等信息
     * @return Map&lt;Long, List&lt;SalaryStdDataEntity&gt;&gt;
     */
    public static Map<Long, List<SalaryStdDataEntity>> groupByItem(List<SalaryStdDataEntity> stdDataEntities) {
        // Plain Collectors.groupingBy, so the map type and key order are unspecified and a null
        // item id throws.
        return stdDataEntities.stream().collect(Collectors.groupingBy(SalaryStdDataEntity::getItemId));
    }

    /**
     * 根据薪档标识分组，空薪档分到0号分组
     *
     * @param stdDataEntities 薪等信息
     * @return Map&lt;Long, List&lt;SalaryStdDataEntity&gt;&gt;
     */
    public static Map<Long, List<SalaryStdDataEntity>> groupByRank(List<SalaryStdDataEntity> stdDataEntities) {
        // A LinkedHashMap keeps ranks in order of first appearance.
        Map<Long, List<SalaryStdDataEntity>> result = new LinkedHashMap<>(16);
        for (SalaryStdDataEntity stdDataEntity : stdDataEntities) {
            // Null ranks are folded into key 0, so rows with null and rows with 0 fall into one
            // group, and callers can look up rankless rows with 0L.
            Long rankId = stdDataEntity.getRankId() == null ? Long.valueOf("0") : stdDataEntity.getRankId();
            List<SalaryStdDataEntity> rankData = result.computeIfAbsent(rankId, val -> new ArrayList<>(1));
            rankData.add(stdDataEntity);
        }
        return result;
    }

    /**
     * 标准创建初始化标准工资表明细数据
     *
     * @param isHasRankLevelData true:有到档（标准/特殊）；false:无到档；
     * @param itemEntities 薪酬项信息列表
     * @param gradeEntities 薪级信息列表
     * @param rankEntities 薪档信息列表
     * @return List&lt;SalaryStdDataEntity&gt;
     */
    public static List<SalaryStdDataEntity> createInitStdData(boolean isHasRankLevelData,
                                                              List<SalaryStdItemEntity> itemEntities,
                                                              List<SalaryGradeEntity> gradeEntities,
                                                              List<SalaryRankEntity> rankEntities) {
        // Builds one empty cell per item × grade × rank the item uses. Items are the outer loop
        // and grades the inner, which sets the order of the result.
        List<SalaryStdDataEntity> result = new ArrayList<>(10);
        List<SalaryRankEntity> standardRanks = GradeRankHelper.fetchStandardRank(rankEntities);
        List<SalaryRankEntity> specialRanks = GradeRankHelper.fetchSpecialRank(rankEntities);
        boolean initHasRankLevelData = isHasRankLevelData;
        for (SalaryStdItemEntity item : itemEntities) {
            for (SalaryGradeEntity grade : gradeEntities) {
                isHasRankLevelData = initHasRankLevelData;
                // Without any ranks each item/grade pair gets one rank-0 cell, but only when the
                // caller passed false; with true nothing is produced for that pair.
                if (rankEntities == null || rankEntities.isEmpty()) {
                    if (!isHasRankLevelData) {
                        result.add(createEmptyStdDataEntity(item.getSalaryItemId(), grade.getGradeId(), 0L));
                    }
                    continue;
                }
                // ALL gives a cell for every standard rank and APPOINT only for standard ranks
                // listed on the item; any other range value adds no standard-rank cells.
                StdItemUseRankRangeEnum itemUseRankRange = item.getItemUseRankRange();
                if (StdItemUseRankRangeEnum.ALL.equals(itemUseRankRange)) {
                    for (SalaryRankEntity rank : standardRanks) {
                        result.add(createEmptyStdDataEntity(item.getSalaryItemId(), grade.getGradeId(), rank.getRankId()));
                        // The parameter is reused as a running flag and is reset for each item and
                        // grade. Once a cell with a rank has been created for the pair, it no
                        // longer gets the rank-0 fallback at the end of the loop.
                        isHasRankLevelData = true;
                    }
                } else if (StdItemUseRankRangeEnum.APPOINT.equals(itemUseRankRange)) {
                    List<Long> itemUseStandardRankIds = item.getItemUseStandardRankIds();
                    if (!itemUseStandardRankIds.isEmpty()) {
                        for (SalaryRankEntity rank : standardRanks) {
                            if (itemUseStandardRankIds.contains(rank.getRankId())) {
                                result.add(createEmptyStdDataEntity(item.getSalaryItemId(), grade.getGradeId(), rank.getRankId()));
                                isHasRankLevelData = true;
                            }
                        }
                    }
                }
                // Special-rank cells are added on top of the standard ones when the item's integer
                // flag converts to true, and only for special ranks listed on the item.
                boolean isUseSpRank = EntityConverter.getBooleanFromIntegerField(item.getItemIsUseSpecialRank());
                if (isUseSpRank) {
                    List<Long> itemUseSpecialRankIds = item.getItemUseSpecialRankIds();
                    if (!itemUseSpecialRankIds.isEmpty()) {
                        for (SalaryRankEntity rank : specialRanks) {
                            if (itemUseSpecialRankIds.contains(rank.getRankId())) {
                                result.add(createEmptyStdDataEntity(item.getSalaryItemId(), grade.getGradeId(), rank.getRankId()));
                                isHasRankLevelData = true;
                            }
                        }
                    }
                }
                // Reached when ranks exist but no cell with a rank has been made for this item and
                // grade, for example when an APPOINT item has an empty id list.
                if (!isHasRankLevelData) {
                    // 没有到档（标准/特殊）数据，装载薪档0
                    result.add(createEmptyStdDataEntity(item.getSalaryItemId(), grade.getGradeId(), 0L));
                }
            }
        }
        // Every returned cell has null count, min, middle and max.
        return result;
    }

    /**
     * 按薪酬项使用的薪档补全空的标准工资表明细数据。
     *
     * @param stdDataEntities 标准工资历史版本/标准工资表明细
     * @param itemId 薪酬项标识
     * @param gradeId 薪级标识
     * @param itemUseRankIds 薪酬项使用的薪档标识
     * @return List&lt;SalaryStdDataEntity&gt;
     */
    public static List<SalaryStdDataEntity> fillEmptyStdData(List<SalaryStdDataEntity> stdDataEntities,
                                                             Long itemId,
                                                             Long gradeId,
                                                             Set<Long> itemUseRankIds) {

        //rankId总数与传入的薪档数相同
        if (itemUseRankIds != null && stdDataEntities.size() == itemUseRankIds.size()) {
            // The shortcut compares counts only. Three rows for three ranks are returned as the
            // same list even if their rank ids differ from the set, and in that case the caller
            // gets its own instance back rather than a copy.
            return stdDataEntities;
        }
        // Otherwise a copy is built and extended, so the input list is never modified.
        List<SalaryStdDataEntity> fullRankDataList = new ArrayList<>(stdDataEntities);

        if (itemUseRankIds != null && !itemUseRankIds.isEmpty()) {
            // Grouping is done once before appending, and null ranks count as 0, so a rank 0 in
            // the set is satisfied by a null-rank row.
            Map<Long, List<SalaryStdDataEntity>> rankIdDataMap = groupByRank(fullRankDataList);
            for (Long itemUseRankId : itemUseRankIds) {
                List<SalaryStdDataEntity> rankDataList = rankIdDataMap.get(itemUseRankId);
                if (rankDataList == null || rankDataList.isEmpty()) {
                    // Each rank in the set with no row gets one empty cell, added after the
                    // existing rows. For example, rows for ranks {1,3} and a set {1,2,3} return
                    // the two rows plus an empty rank-2 cell.
                    fullRankDataList.add(createEmptyStdDataEntity(itemId, gradeId, itemUseRankId));
                }
            }
        }
        return fullRankDataList;
    }

    /**
     * 创建空的标准工资表明细。
     *
     * @param itemId 薪酬项标识
     * @param gradeId 薪级标识
     * @param rankId 薪档标识
     * @return SalaryStdDataEntity
     */
    private static SalaryStdDataEntity createEmptyStdDataEntity(Long itemId, Long gradeId, Long rankId) {
        // The four values are set to null explicitly, so an empty cell never shows a value
        // whatever the constructor's defaults are.
        SalaryStdDataEntity stdData = new SalaryStdDataEntity(itemId, gradeId, rankId);
        stdData.setSalaryCount(null);
        stdData.setMin(null);
        stdData.setMiddle(null);
        stdData.setMax(null);
        return stdData;
    }

    /**
     * 标准工资表数据补全
     *
     * 当第一次标准初始化或新增了薪酬项、薪级、薪档时，使用此部分逻辑进行补充
     *
     * @param itemEntities 薪酬项
     * @param gradeEntities 薪级
     * @param rankEntities 薪档
     * @param stdDataEntities 标准工资历史版本/表明细
     * @return  List&lt;SalaryStdDataEntity&gt;
     */
    public static List<SalaryStdDataEntity> completeStdData(List<SalaryStdItemEntity> itemEntities,
                                                            List<SalaryGradeEntity> gradeEntities,
                                                            List<SalaryRankEntity> rankEntities,
                                                            List<SalaryStdDataEntity> stdDataEntities) {

        // This standard-rank list is used only at the end to decide whether a grade still needs a
        // rank-0 cell.
        List<SalaryRankEntity> stdRankEntities = GradeRankHelper.fetchStandardRank(rankEntities);

        // 如果当前没有数据
        if (CollectionUtils.isEmpty(stdDataEntities)) {
            // With no existing data the whole table is initialised and that full list is returned.
            return createInitStdData(false, itemEntities, gradeEntities, rankEntities);
        }

        // Step1. 根据SalaryItemId分组
        Map<Long, List<SalaryStdDataEntity>> itemDataMap = groupByItem(stdDataEntities);

        // From here on the result holds only new cells to add; existing rows are never copied in.
        List<SalaryStdDataEntity> result = new ArrayList<>();

        for (SalaryStdItemEntity itemEntity : itemEntities) {
            Long salaryItemId = itemEntity.getSalaryItemId();
            List<SalaryStdDataEntity> curItemData = itemDataMap.get(salaryItemId);

            // 新增薪酬项，补充新增的薪酬项
            if (CollectionUtils.isEmpty(curItemData)) {
                // An item with no rows is initialised across all grades and ranks exactly as on
                // first creation.
                curItemData = createInitStdData(false, Collections.singletonList(itemEntity), gradeEntities, rankEntities);
                result.addAll(curItemData);
                continue;
            }

            // 根据薪级Id分组
            Map<Long, List<SalaryStdDataEntity>> gradeDataMap = groupByGrade(curItemData);

            // 检测是否新增了薪级
            for (SalaryGradeEntity gradeEntity : gradeEntities) {
                List<SalaryStdDataEntity> curGradeData = gradeDataMap.get(gradeEntity.getGradeId());
                // 新增薪级，补充新增的薪级
                if (CollectionUtils.isEmpty(curGradeData)) {
                    // A grade missing for an existing item gets its full set of cells for that
                    // item alone.
                    curGradeData = createInitStdData(false, Collections.singletonList(itemEntity), Collections.singletonList(gradeEntity), rankEntities);
                    result.addAll(curGradeData);
                    continue;
                }

                // =============（薪级已存在）检测是否新增了薪档或特殊薪档===============
                if (rankEntities != null && !rankEntities.isEmpty()) {
                    // step.1 如果拥有薪档
                    Map<Long, List<SalaryStdDataEntity>> curRankDataMap = groupByRank(curGradeData);
                    // 遍历真实薪档
                    for (SalaryRankEntity rankEntity : rankEntities) {
                        // 新增了薪档，补充新增的薪档
                        if (!curRankDataMap.containsKey(rankEntity.getRankId())) {
                            // Each missing rank, standard or special, is passed alone with the
                            // flag true. createInitStdData then creates a cell only if the item's
                            // range or special id list covers that rank, and never a rank-0
                            // fallback, so ranks the item does not use add nothing.
                            result.addAll(createInitStdData(true, Collections.singletonList(itemEntity), Collections.singletonList(gradeEntity), Collections.singletonList(rankEntity)));
                        }
                    }
                    // When there are ranks but none of them is standard, the grade also needs a
                    // rank-0 cell; passing null ranks makes createInitStdData produce exactly one
                    // such cell.
                    if (stdRankEntities == null || stdRankEntities.isEmpty()) {
                        if (!curRankDataMap.containsKey(0L)) {
                            result.addAll(createInitStdData(false, Collections.singletonList(itemEntity), Collections.singletonList(gradeEntity), null));
                        }
                    }
                }
            }
        }
        // Grades that already have rows, when there are no ranks at all, are left as they are, so
        // only new items and grades add cells in that case.
        return result;
    }

    /**
     * 标准工资历史版本按照&lt;薪档顺序&gt;排列
     *
     * @param datalist   标准工资历史版本详情集合
     * @param rankMap    薪档信息
     */
    public static void sortByRankIndex(List<SalaryStdDataEntity> datalist, Map<Long, SalaryRankEntity> rankMap) {
        // Null or empty lists are left untouched; otherwise the list is sorted in place, so it
        // must be mutable.
        if (CollectionUtils.isEmpty(datalist)) {
            return;
        }
        // The ordering itself comes from the comparator built with the rank map.
        datalist.sort(new SalaryStandardComparator.StdDataComparatorWithRankIdx(rankMap));
    }

    /**
     * 标准工资历史版本详情按照&lt;薪级顺序&gt;排列
     *
     * @param datalist  标准工资历史版本详情集合
     * @param gradeMap  薪级信息
     */
    public static void sortByGradeIndex(List<SalaryStdDataEntity> datalist, Map<Long, SalaryGradeEntity> gradeMap) {
        // Null or empty lists are left untouched; otherwise the list is sorted in place, so it
        // must be mutable.
        if (CollectionUtils.isEmpty(datalist)) {
            return;
        }
        // The ordering itself comes from the comparator built with the grade map.
        datalist.sort(new SalaryStandardComparator.StdDataComparatorWithGradeIdx(gradeMap));
    }

    /**
     * 根据SalaryStdDataEntityKey 对SalaryStdDataEntity数据进行分组，空薪档按0处理
     *
     * @param stdDatas 标准工资历史版本/标准工资表数据
     * @return SalaryStdDataEntityKey->数据
     */
    public static Map<SalaryStdDataEntityKey, SalaryStdDataEntity> groupBySalaryStdDataEntityKey(
            List<SalaryStdDataEntity> stdDatas) {
        // The map is sized from the list, so a null list throws here.
        Map<SalaryStdDataEntityKey, SalaryStdDataEntity> dataValueMap = new HashMap<>(stdDatas.size());
        for (SalaryStdDataEntity data : stdDatas) {
            // A null rank becomes 0, so a lookup with rank 0 finds rows stored with either null or
            // 0.
            Long rankId = data.getRankId() == null ? Long.valueOf("0") : data.getRankId();
            // Rows with the same item, grade and normalised rank collapse to the last one in input
            // order.
            dataValueMap.put(new SalaryStdDataEntityKey(data.getItemId(), data.getGradeId(), rankId), data);
        }
        return dataValueMap;
    }

    /**
     * 根据标准薪酬项信息筛选标准工资历史详情数据
     *
     * @param stdDataEntities   标准工资历史版本详情集合
     * @param stdItemEntities   标准薪酬项集合
     * @return List&lt;SalaryStdDataEntity&gt;
     */
    public static List<SalaryStdDataEntity> filterByItem(List<SalaryStdDataEntity> stdDataEntities, List<SalaryStdItemEntity> stdItemEntities) {
        // The id list comes from SalaryStdItemHelper, and the check uses List.contains, so it is
        // linear per row.
        List<Long> allSalaryItemIds = SalaryStdItemHelper.getAllItemIdentities(stdItemEntities);
        // Returns a new list in input order; the input is not changed.
        return stdDataEntities.stream().filter(entity -> allSalaryItemIds.contains(entity.getItemId())).collect(Collectors.toList());
    }

    /**
     * 只保留当前薪档薪级内有关联的数据
     *
     * @param stdDataEntities       标准工资历史版本/标准工资表数据
     * @param salaryStdItemEntities 标准工资历史版本薪酬项信息
     * @param gradeEntities         标准工资历史版本薪级信息
     * @param rankEntities          标准工资历史版本薪档信息
     */
    public static void removeErrorData(List<SalaryStdDataEntity> stdDataEntities,
                                       List<SalaryStdItemEntity> salaryStdItemEntities,
                                       List<SalaryGradeEntity> gradeEntities,
                                       List<SalaryRankEntity> rankEntities) {
        // Works in place on the given list, which must therefore support removal; null or empty
        // input returns at once.
        if (CollectionUtils.isEmpty(stdDataEntities)) {
            return;
        }
        // First pass: drop every row whose item or grade is not among the given entities.
        Set<Long> itemIds = salaryStdItemEntities.stream().map(SalaryStdItemEntity::getSalaryItemId).collect(Collectors.toSet());
        Set<Long> gradeIds = gradeEntities.stream().map(SalaryGradeEntity::getGradeId).collect(Collectors.toSet());
        stdDataEntities.removeIf(next -> !itemIds.contains(next.getItemId()) || !gradeIds.contains(next.getGradeId()));
        // Both maps come from SalaryStandardPageInteractionHelper and hold, per item id, the
        // standard and special rank ids that the item uses.
        Map<Long, Set<Long>> itemUseStdRankMap = SalaryStandardPageInteractionHelper.getItemUseStdRankMap(salaryStdItemEntities, rankEntities);
        Map<Long, Set<Long>> itemUseSpRankMap =  SalaryStandardPageInteractionHelper.getItemUseSpRankMap(salaryStdItemEntities, rankEntities);
        Iterator<SalaryStdDataEntity> iterator = stdDataEntities.iterator();
        while (iterator.hasNext()) {
            SalaryStdDataEntity dataEntity = iterator.next();
            Long itemId = dataEntity.getItemId();
            Long rankId = dataEntity.getRankId();
            // A rankless row, null or 0, is removed only when its item has a non-empty set of
            // standard ranks.
            if (rankId == null || rankId == 0L) {
                // 无薪档数据：薪酬项已使用标准薪档时移除
                Set<Long> rankIds = itemUseStdRankMap.get(itemId);
                if (rankIds != null && !rankIds.isEmpty()) {
                    iterator.remove();
                }
            } else {
                // 薪档不在薪酬项使用的标准及特殊薪档内时移除
                Set<Long> stdRankIds = itemUseStdRankMap.get(itemId);
                Set<Long> spRankIds = itemUseSpRankMap.get(itemId);
                // A ranked row is removed only when both sets exist for its item and neither holds
                // the rank. If either set is missing, the row is kept.
                if (stdRankIds != null && !stdRankIds.contains(rankId) && spRankIds != null && !spRankIds.contains(rankId)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * 根据按薪档顺序排列的标准层级数据计算中位值
     *
     * @param standardRankDataWithOrder 参考标准层级内标准工资表数据 按薪档顺序排列
     * @param withAmount                true:金额中位；false:人数中位；
     * @return 标准层级中位值
     */
    public static BigDecimal getMiddleValueByStandardRankData(List<SalaryStdDataEntity> standardRankDataWithOrder, boolean withAmount) {
        // Null or empty input gives null, as does a middle entry whose needed value is null.
        if (CollectionUtils.isEmpty(standardRankDataWithOrder)) {
            return null;
        }
        // The list is expected to be in rank order already. With 4 entries indices 1 and 2 are
        // averaged; with 5 the entry at index 2 is used twice, so the result equals its own value.
        int rankNum = standardRankDataWithOrder.size();
        SalaryStdDataEntity minEntity = null;
        SalaryStdDataEntity maxEntity = null;
        if (rankNum % 2 == 0) {
            minEntity = standardRankDataWithOrder.get(rankNum / 2 - 1);
            maxEntity = standardRankDataWithOrder.get(rankNum / 2);
        } else {
            SalaryStdDataEntity mid = standardRankDataWithOrder.get(rankNum / 2);
            minEntity = mid;
            maxEntity = mid;
        }

        if (withAmount) {
            // 金额中位
            if (minEntity.getMin() != null && maxEntity.getMin() != null) {
                // The result keeps the larger scale of the two values. For example, min values
                // 100.5 and 201 give 301.5 / 2 at scale 1, with the last digit rounded by
                // HCDMConstants.ROUNDING_MODE.
                int scale = Math.max(minEntity.getMin().scale(), maxEntity.getMin().scale());
                // The amount median averages the min values of the two middle entries; the middle
                // and max fields are not read.
                return minEntity.getMin().add(maxEntity.getMin())
                        .divide(BigDecimal.valueOf(2L), scale, HCDMConstants.ROUNDING_MODE);
            }
        } else {
            // 人数中位
            if (minEntity.getSalaryCount() != null && maxEntity.getSalaryCount() != null) {
                // Same averaging rule applied to salary counts, with the scale taken from the two
                // counts.
                int scale = Math.max(minEntity.getSalaryCount().scale(), maxEntity.getSalaryCount().scale());
                return minEntity.getSalaryCount().add(maxEntity.getSalaryCount())
                        .divide(BigDecimal.valueOf(2L), scale, HCDMConstants.ROUNDING_MODE);
            }
        }

        // Reached when either of the two values needed for the chosen mode is null.
        return null;
    }

    /**
     * 根据薪等信息集合获取rankIds包含的薪等,同时会按rankId顺序(薪档顺序)进行排列
     *
     * @param stdDataOfOneGrade 同一个薪级的薪等信息
     * @param rankIdentitys 标准薪档id
     * @return List&lt;SalaryStdDataEntity&gt;
     */
    public static List<SalaryStdDataEntity> fetchDataWithRankId(List<SalaryStdDataEntity> stdDataOfOneGrade, List<Long> rankIdentitys) {
        // Null or empty ids give an immutable empty list, so callers must not add to it.
        if (CollectionUtils.isEmpty(rankIdentitys)) {
            return Collections.emptyList();
        }
         // Keeps rows whose rank is listed and orders them by the rank's position in the list, not
         // by rank value. For example, ids [30, 10] put rank-30 rows before rank-10 rows, and rows
         // of the same rank keep their input order because the sort is stable.
         return stdDataOfOneGrade.stream()
                 .filter(o -> rankIdentitys.contains(o.getRankId()))
                 .sorted(Comparator.comparingInt(o -> rankIdentitys.indexOf(o.getRankId())))
                 .collect(Collectors.toList());
    }

}
