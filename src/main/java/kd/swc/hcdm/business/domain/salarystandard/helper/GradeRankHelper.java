/*
 * Static helpers for the salary grades (薪档) and ranks (数档) of a salary standard table. They build
 * permission filters and permitted-id sets for the grade and rank pickers, group and sort grade
 * and rank entities, pick the ranks a standard item uses, and compute with range codes. A range
 * code packs one grid cell into an int as (gradeIndex-1)*carryBit + (rankIndex-1). carryBit is the
 * number of standard ranks, at least 1, so code / carryBit gives the zero-based grade and code %
 * carryBit the zero-based rank. GradeRankValue lists hold inclusive [begin, end] runs of codes;
 * they are built from grade-to-rank id maps or typed names, then split per grade, intersected,
 * merged, re-encoded for a new rank count, or shown as text through StdMatchHelper. The class
 * keeps no mutable state of its own, but several methods sort or change the lists and
 * GradeRankValue objects passed in.
 */
package kd.swc.hcdm.business.domain.salarystandard.helper;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.xml.rpc.holders.IntHolder;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.sdk.swc.common.perm.HasPermIdResult;
import kd.sdk.swc.common.perm.impl.HasPermIdResultImpl;
import kd.sdk.swc.hcdm.common.dto.stdtab.GradeRankKey;
import kd.sdk.swc.hcdm.common.dto.stdtab.GradeRankValue;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStdItemEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.StdCalculationMethodEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.GradeRankRangeRunTimeBean;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.StdItemUseRankParam;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.StdItemUseRankResult;
import kd.sdk.swc.hcdm.common.enums.CalculationMethodEnum;
import kd.sdk.swc.hcdm.common.enums.SalaryRankLabelEnum;
import kd.sdk.swc.hcdm.common.enums.SalaryStandardTypeEnum;
import kd.sdk.swc.hcdm.common.enums.StdItemUseRankRangeEnum;
import kd.swc.hcdm.business.application.helper.CommonHcdmBizHelper;
import kd.swc.hcdm.business.domain.salarystandard.DisplayParamHelper;
import kd.swc.hcdm.business.domain.salarystandard.match.StdMatchHelper;
import kd.swc.hcdm.common.constants.HCDMConstants;
import kd.swc.hcdm.common.constants.SalaryStandardConstants;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class GradeRankHelper implements HCDMConstants {

    /**
     * Returns a fresh instance on every call; nothing is stored per instance, and
     * getDisplayRankForGroupItemWithExt is the only method that needs one.
     */
    public static GradeRankHelper getInstance() {
        return new GradeRankHelper();
    }



    /**
     * Shared data-service helper over the hsbs_salarygrade entity, used only to read the ids of
     * grades that pass a grade permission filter.
     */
    private static final SWCDataServiceHelper gradeHelper = new SWCDataServiceHelper("hsbs_salarygrade");

    /**
     * Counterpart over hsbs_salaryrank, used only by the rank permission id lookup.
     */
    private static final SWCDataServiceHelper rankHelper = new SWCDataServiceHelper("hsbs_salaryrank");




    public static final String displayMedianValue= "1000000000001";
    public static final String displayIncreasingCoefficient= "1000000000002";
    public static final String displayWidth= "1000000000003";
    public static final String displayGearDifference= "1000000000004";
    public static final String displayOverlap= "1000000000005";
    public static final String displayIsoDifference= "1000000000006";



    /**
     * The three single-argument filter variants differ only in the fixed permission item id they
     * pass to the two-argument overload; the rule is always read for the current request user.
     */
    public static QFilter getStdGradeF7PermQFilter(String appId) {
        return getStdGradeF7PermQFilter(appId, "47150e89000000ac");
    }
    public static QFilter getStdGradeF7NewPermQFilter(String appId) {
        return getStdGradeF7PermQFilter(appId, "47156aff000000ac");
    }
    public static QFilter getStdGradeF7ModifyPermQFilter(String appId) {
        return getStdGradeF7PermQFilter(appId, "4715a0df000000ac");
    }
    /**
     * 获取薪档F7的权限过滤条件
     *
     * @param appId 应用ID
     * @param permItemId 权限项ID
     */
    public static QFilter getStdGradeF7PermQFilter(String appId, String permItemId) {
        // Data rule for the stdgradeperm property of hcdm_salarystandard; getStdGradeF7PermIds
        // reads a null rule as no restriction at all.
        return SWCPermissionServiceHelper
                .getDataRuleForBdProp(RequestContext.get().getCurrUserId(), appId, "hcdm_salarystandard",
                        "stdgradeperm", permItemId);
    }

    /**
     * 获取薪档F7的权限Ids
     *
     * @param appId 应用ID
     */
    public static HasPermIdResult getStdGradeF7PermIds(String appId) {
        return getStdGradeF7PermIds(appId, "47150e89000000ac");
    }

    /**
     * 获取薪档F7的权限Ids
     *
     * @param appId 应用ID
     * @param permItemId 权限项ID
     */
    public static HasPermIdResult getStdGradeF7PermIds(String appId, String permItemId) {
        // No rule means no data restriction, so an anonymous result that reports permission over
        // all ids is returned and no query is run.
        QFilter stdGradeF7PermQFilter = getStdGradeF7PermQFilter(appId, permItemId);
        if (stdGradeF7PermQFilter == null) {
            return new HasPermIdResult() {
                @Override
                public boolean hasAllIdPerm() {
                    return true;
                }
            };
        }

        // With a rule, only grade records matching the filter are read and their ids added to the
        // result; when the query gives null the result simply holds no ids.
        HasPermIdResult result = new HasPermIdResultImpl();
        DynamicObject[] itemDys = gradeHelper.queryOriginalArray("id", stdGradeF7PermQFilter.toArray());
        if (itemDys != null) {
            Arrays.stream(itemDys).forEach(itemDy -> result.getHasPermIds().add(itemDy.getLong("id")));
        }
        return result;
    }




    /**
     * Rank counterparts of the grade filter methods above; again the variants differ only in the
     * permission item id passed on.
     */
    public static QFilter getStdRankF7PermQFilter(String appId) {
        return getStdRankF7PermQFilter(appId, "47150e89000000ac");
    }
    public static QFilter getStdRankF7NewPermQFilter(String appId) {
        return getStdRankF7PermQFilter(appId, "47156aff000000ac");
    }
    public static QFilter getStdRankF7ModifyPermQFilter(String appId) {
        return getStdRankF7PermQFilter(appId, "4715a0df000000ac");
    }

    /**
     * 获取数档F7的权限过滤条件
     *
     * @param appId 应用ID
     * @param permItemId 权限项ID
     */
    public static QFilter getStdRankF7PermQFilter(String appId, String permItemId) {
        return SWCPermissionServiceHelper
                .getDataRuleForBdProp(RequestContext.get().getCurrUserId(), appId, "hcdm_salarystandard",
                        "stdrankperm", permItemId);
    }

    /**
     * 获取数档F7的权限Ids
     *
     * @param appId 应用ID
     */
    public static HasPermIdResult getStdRankF7PermIds(String appId) {
        return getStdRankF7PermIds(appId, "47150e89000000ac");
    }


    /**
     * 获取数档F7的权限Ids
     *
     * @param appId 应用ID
     * @param permItemId 权限项ID
     */
    public static HasPermIdResult getStdRankF7PermIds(String appId, String permItemId) {
        // Same flow as getStdGradeF7PermIds, but against the stdrankperm rule and the
        // hsbs_salaryrank records.
        QFilter stdItemF7PermQFilter = getStdRankF7PermQFilter(appId, permItemId);
        if (stdItemF7PermQFilter == null) {
            return new HasPermIdResult() {
                @Override
                public boolean hasAllIdPerm() {
                    return true;
                }
            };
        }

        HasPermIdResult result = new HasPermIdResultImpl();
        DynamicObject[] itemDys = rankHelper.queryOriginalArray("id", stdItemF7PermQFilter.toArray());
        if (itemDys != null) {
            Arrays.stream(itemDys).forEach(itemDy -> result.getHasPermIds().add(itemDy.getLong("id")));
        }
        return result;
    }


    /**
     * 将薪档列表按标识分组
     */
    public static Map<Long, SalaryGradeEntity> groupByGradeIdentity(List<SalaryGradeEntity> gradeEntities) {
        // Keyed by grade id; when two entries share an id the later one in list order wins, so
        // duplicates never make toMap throw.
        return gradeEntities.stream().collect(Collectors.toMap(SalaryGradeEntity::getGradeId, Function.identity(), (p1, p2) -> p2));
    }

    /**
     * 将薪档列表按名称分组
     */
    public static Map<String, SalaryGradeEntity> groupByGradeName(List<SalaryGradeEntity> gradeEntities) {
        // Keyed by name with the later duplicate winning, whereas getGradeByName returns the first
        // grade with a matching name.
        return gradeEntities.stream().collect(Collectors.toMap(SalaryGradeEntity::getGradeName, Function.identity(), (p1, p2) -> p2));
    }

    /**
     * 将数档按标识分组
     */
    public static Map<Long, SalaryRankEntity> groupByRankIdentity(List<SalaryRankEntity> rankEntities) {
        // Keyed by rank id; a later duplicate replaces an earlier one.
        return rankEntities.stream().collect(Collectors.toMap(SalaryRankEntity::getRankId, Function.identity(), (p1, p2) -> p2));
    }

    /**
     * 将数档按名称分组
     */
    public static Map<String, SalaryRankEntity> groupByRankName(List<SalaryRankEntity> rankEntities) {
        // Keyed by rank name; a later duplicate replaces an earlier one.
        return rankEntities.stream().collect(Collectors.toMap(SalaryRankEntity::getRankName, Function.identity(), (p1, p2) -> p2));
    }




    /**
     * 笛卡尔积 薪档和数档
     */
    public static List<GradeRankKey> getAllGradeRankKeyList(List<SalaryGradeEntity> gradeEntities, List<SalaryRankEntity> rankEntities) {
        // Grade-major cross product: grades [G1, G2] with ranks [R1, R2, R3] give G1R1, G1R2,
        // G1R3, G2R1, G2R2, G2R3; an empty list on either side gives an empty result.
        List<GradeRankKey> result = new ArrayList<>(gradeEntities.size() * rankEntities.size());
        for (SalaryGradeEntity gradeEntity : gradeEntities) {
            for (SalaryRankEntity rankEntity : rankEntities) {
                result.add(new GradeRankKey(gradeEntity, rankEntity));
            }
        }

        return result;
    }

    /**
     * 根据选择的显示参数，按需排序
     */
    public static void sortGradeRankKeyList(List<GradeRankKey> gradeRankKeyList, int displaySalaryGradeSort, final int displaySalaryRankSort) {
        // Sorts the caller's list in place. The early return looks only at the grade option: when
        // that option needs no sort, the list is left as it is whatever the rank option says.
        if (!DisplayParamHelper.checkNeedSort(displaySalaryGradeSort)) {
            return;
        }
        // Grade indexes decide first, ascending or descending per option, and rank indexes only
        // break ties; a key with a null grade or rank entity counts as index 0 on that side.
        Collections.sort(gradeRankKeyList, (o1, o2) -> {
            int sum = 0;
            //排薪档
            if (DisplayParamHelper.checkNeedSort(displaySalaryGradeSort)) {
                int o1GradeIndex = 0;
                int o2GradeIndex = 0;
                if (o1.getGradeEntity() != null) {
                    o1GradeIndex = o1.getGradeEntity().getGradeIndex();
                }
                if (o2.getGradeEntity() != null) {
                    o2GradeIndex = o2.getGradeEntity().getGradeIndex();
                }
                if (!DisplayParamHelper.checkNeedReverseSort(displaySalaryGradeSort)) {
                    // For example grades 2 and 5 in ascending mode give 2 - 5 = -3, so the grade-2
                    // key comes first; in reverse mode the result is 3 and the order flips.
                    sum = sum + o1GradeIndex - o2GradeIndex;
                } else {
                    sum = sum + o2GradeIndex - o1GradeIndex;
                }
            }

            //排数档
            if (sum == 0 && DisplayParamHelper.checkNeedSort(displaySalaryRankSort)) {
                int o1RankIndex = 0;
                int o2RankIndex = 0;
                if (o1.getRankEntity() != null) {
                    o1RankIndex = o1.getRankEntity().getRankIndex();
                }
                if (o2.getRankEntity() != null) {
                    o2RankIndex = o2.getRankEntity().getRankIndex();
                }
                if (!DisplayParamHelper.checkNeedReverseSort(displaySalaryRankSort)) {
                    sum = sum + o1RankIndex - o2RankIndex;
                } else {
                    sum = sum + o2RankIndex - o1RankIndex;
                }
            }

            return sum;
        });

    }

    /**
     * 数档需按需排序，且将特殊数档排在最后（薪档不区分特殊）
     */
    public static List<SalaryRankEntity> sortRankList(List<SalaryRankEntity> rankEntities, int displaySalaryRankSort) {
        // A null or empty input gives a new empty list rather than the argument itself.
        if (CollectionUtils.isEmpty(rankEntities)) {
            return Lists.newArrayList();
        }


        // With no sort requested, the caller's own list instance comes back unchanged.
        if (!DisplayParamHelper.checkNeedSort(displaySalaryRankSort)) {
            return rankEntities;
        }

        // Works on a copy so the caller's list keeps its order; fetchStandardRank also returns a
        // new list, and removeAll leaves in dataOfCopy every rank not labelled standard.
        List<SalaryRankEntity> dataOfCopy = new ArrayList<>(rankEntities);
        List<SalaryRankEntity> standardRanks = GradeRankHelper.fetchStandardRank(rankEntities);
        dataOfCopy.removeAll(standardRanks);


        // Both groups are sorted in the same direction, with RankComparator or its reverse.
        if (!DisplayParamHelper.checkNeedReverseSort(displaySalaryRankSort)) {
            standardRanks.sort(new SalaryStandardComparator.RankComparator());
            dataOfCopy.sort(new SalaryStandardComparator.RankComparator());
        } else {

            standardRanks.sort(new SalaryStandardComparator.RankComparator().reversed());
            dataOfCopy.sort(new SalaryStandardComparator.RankComparator().reversed());
        }

        // Standard ranks come first and every other rank follows, so special ranks stay at the end
        // even in descending order.
        standardRanks.addAll(dataOfCopy);
        return standardRanks;
    }



    /**
     * Unlike sortRankList, this sorts the caller's list in place by grade index and returns that
     * same list; grades have no standard or special split.
     */
    public static List<SalaryGradeEntity> sortGradeList(List<SalaryGradeEntity> gradeEntities, int displaySalaryGradeSort) {
        if (CollectionUtils.isEmpty(gradeEntities)) {
            return Lists.newArrayList();
        }

        if (!DisplayParamHelper.checkNeedSort(displaySalaryGradeSort)) {
            return gradeEntities;
        }

        if (!DisplayParamHelper.checkNeedReverseSort(displaySalaryGradeSort)) {
            gradeEntities.sort(Comparator.comparingInt(SalaryGradeEntity::getGradeIndex));
        } else {
            // 倒序
            gradeEntities.sort(Comparator.comparingInt(SalaryGradeEntity::getGradeIndex).reversed());
        }
        return gradeEntities;
    }


    /**
     * Linear scan returning the first grade whose name equals gradeName, or null when none
     * matches.
     */
    public static SalaryGradeEntity getGradeByName(List<SalaryGradeEntity> gradeEntities, String gradeName) {
        for (SalaryGradeEntity gradeEntity : gradeEntities) {
            if (gradeEntity.getGradeName().equals(gradeName)) {
                return gradeEntity;
            }
        }
        return null;
    }

    /**
     * 获取项目使用的数档（普通数档+特殊数档）
     *
     * @param rankEntities 同一标准表中所有的数档
     */
    public static List<SalaryRankEntity> getItemUseRankEntities(SalaryStdItemEntity itemEntity, List<SalaryRankEntity> rankEntities) {
        // Standard ranks are added before special ones, and each group keeps the order of
        // rankEntities.
        List<SalaryRankEntity> rankEntityList = new ArrayList<>(10);
        //标准表的普通数档
        rankEntityList.addAll(GradeRankHelper.getItemUseStdRankEntities(itemEntity, rankEntities));

        //特殊数档
        rankEntityList.addAll(GradeRankHelper.getItemUseSpRankEntities(itemEntity, rankEntities));
        return rankEntityList;
    }

    public static List<SalaryRankEntity> getItemUseStdRankEntities(SalaryStdItemEntity itemEntity, List<SalaryRankEntity> rankEntities) {
        List<SalaryRankEntity> rankEntityList = new ArrayList<>(10);
        // ALL takes every rank labelled standard. APPOINT takes ranks whose id is in the item's
        // standard rank id list, without a label check. Any other range value, null included,
        // gives an empty list.
        StdItemUseRankRangeEnum itemUseRankRange = itemEntity.getItemUseRankRange();
        if (itemUseRankRange == StdItemUseRankRangeEnum.ALL) {
            //使用整表数档时，展示所有普通数档
            for (SalaryRankEntity rankEntity : rankEntities) {
                if (rankEntity.getRankLabel() == SalaryRankLabelEnum.STANDARD) {
                    rankEntityList.add(rankEntity);
                }
            }
        } else if (itemUseRankRange == StdItemUseRankRangeEnum.APPOINT) {
            /* 标准数档 */
            List<Long> itemUseRankIds = itemEntity.getItemUseStandardRankIds();
            // Under APPOINT a null or empty id list yields no ranks.
            if (!CollectionUtils.isEmpty(itemUseRankIds)) {
                for (SalaryRankEntity rankEntity : rankEntities) {
                    if (itemUseRankIds.contains(rankEntity.getRankId())) {
                        rankEntityList.add(rankEntity);
                    }
                }
            }
        }

        return rankEntityList;
    }


    public static List<SalaryRankEntity> getItemUseSpRankEntities(SalaryStdItemEntity itemEntity,
                                                                  List<SalaryRankEntity> rankEntities) {

        List<SalaryRankEntity> rankEntityList = new ArrayList<>(10);
        //是否使用特殊数档
        if (itemEntity.getItemIsUseSpecialRank() == 1) {
            // Special ranks are considered only when the item flag equals exactly 1; any other
            // value returns an empty list.
            List<Long> itemUseSpecialRankIds = itemEntity.getItemUseSpecialRankIds();
            if (!CollectionUtils.isEmpty(itemUseSpecialRankIds)) {
                for (SalaryRankEntity rankEntity : rankEntities) {
                    if (itemUseSpecialRankIds.contains(rankEntity.getRankId())) {
                        //再次校验数档类型是否为特殊数档
                        if (rankEntity.getRankLabel() == SalaryRankLabelEnum.SPECIAL) {
                            // A rank is taken only when it is both listed in the item's special
                            // ids and labelled SPECIAL; a listed rank with another label is left
                            // out.
                            rankEntityList.add(rankEntity);
                        }
                    }
                }
            }

        }
        return rankEntityList;
    }


    /**
     * 获取项目使用的数档（普通数档+特殊数档）
     */
    public List<SalaryRankEntity> getDisplayRankForGroupItemWithExt(SalaryStandardBaseEntity stdBaseEntity,
                                                                    SalaryStdItemEntity item, List<SalaryRankEntity> rankEntities) {
        // Delegates to getItemUseRankEntities with the item and the rank list.
        return GradeRankHelper.getItemUseRankEntities(item, rankEntities);
    }

    /**
     * 获取范围编码中所有的薪档和数档 的 Pair
     */
    public static List<GradeRankKey> getGradeRankKeyFromRangeCode(List<GradeRankValue> valueList, int carryBit, List<SalaryGradeEntity> gradeEntities, List<SalaryRankEntity> stdRankEntities) {
        // Builds the index-keyed and id-keyed lookups and delegates. The rank lookups come from
        // stdRankEntities only, so a rank id not in that list resolves to null.
        Map<Integer, SalaryGradeEntity> gradeMapByIndexAsc = GradeRankHelper.gradeMapByIndexAsc(gradeEntities);
        Map<Integer, SalaryRankEntity> rankMapByIndexAsc = GradeRankHelper.rankMapByIndexAsc(stdRankEntities);
        Map<Long, SalaryRankEntity> rankEntityMap = GradeRankHelper.groupByRankIdentity(stdRankEntities);
        return getGradeRankKeyFromRangeCode(valueList, carryBit, gradeMapByIndexAsc, rankMapByIndexAsc, rankEntityMap, gradeEntities);
    }

    /**
     * 获取范围编码中所有的薪档和数档 的 Pair
     */
    public static List<GradeRankKey> getGradeRankKeyFromRangeCode(List<GradeRankValue> valueList, int carryBit, Map<Integer, SalaryGradeEntity> gradeMapByIndexAsc, Map<Integer, SalaryRankEntity> rankMapByIndexAsc, Map<Long, SalaryRankEntity> rankEntityMap, List<SalaryGradeEntity> gradeEntities) {
        // StdMatchHelper turns the range codes into a map from grade id to rank ids, using
        // carryBit and the index lookups.
        Map<Long, List<Long>> gradeRankRelMap = StdMatchHelper.convertRangeValueToIdMap(valueList, carryBit, gradeMapByIndexAsc, rankMapByIndexAsc);

        List<GradeRankKey> result = new ArrayList<>(10);
        // Keys follow the order of gradeEntities, not the order of the codes.
        for (SalaryGradeEntity entity : gradeEntities) {
            List<Long> rankIds = gradeRankRelMap.get(entity.getGradeId());
            // Grades that no code covers contribute no keys.
            if (rankIds == null) {
                continue;
            }
            // An empty rank list gives one key with a null rank, the form used when the standard
            // has no ranks.
            if (rankIds.isEmpty()) {
                result.add(new GradeRankKey(entity, null));
            }
            for (Long rankId : rankIds) {
                // A rank id missing from rankEntityMap also gives a key with a null rank rather
                // than being dropped.
                result.add(new GradeRankKey(entity, rankEntityMap.get(rankId)));
            }
        }
        return result;
    }

    /**
     * @param carryBit    进位值
     * @param gradeIndex  1开始
     */
    public static boolean checkContainsGrade(List<GradeRankValue> valueList, int carryBit, int gradeIndex) {
        // gradeIndex counts from 1 while codes count from 0, hence the -1; carryBit 0 is read as
        // 1, so each code is then its own grade. Example: carryBit 3 and range [4,7] cover
        // zero-based grades 4/3=1 to 7/3=2, so gradeIndex 2 and 3 give true and 1 and 4 give
        // false. An empty valueList gives false.
        boolean contains = false;
        int gIdx = gradeIndex - 1;
        if (carryBit == 0) {
            carryBit = 1;
        }
        for (GradeRankValue value : valueList) {
            int beginValue = value.getBeginValue();
            int endValue = value.getEndValue();
            int minGradeIndex = beginValue / carryBit;
            int maxGradeIndex = endValue / carryBit;
            if (gIdx >= minGradeIndex && gIdx <= maxGradeIndex) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    /**
     * The sort only decides which entity keeps a duplicated index (the merge keeps the first);
     * toMap gives no ordering guarantee, so the result is for lookup by index, not for ordered
     * iteration.
     */
    public static Map<Integer, SalaryGradeEntity> gradeMapByIndexAsc(Collection<SalaryGradeEntity> gradeEntity) {
        return gradeEntity.stream().sorted(Comparator.comparing(SalaryGradeEntity::getGradeIndex)).collect(Collectors.toMap(SalaryGradeEntity::getGradeIndex, Function.identity(), (oldKey, newKey) -> oldKey));
    }

    /**
     * Rank counterpart: ranks with the same rank index keep the first one met after sorting.
     */
    public static Map<Integer, SalaryRankEntity> rankMapByIndexAsc(Collection<SalaryRankEntity> rankEntity) {
        return rankEntity.stream().sorted(Comparator.comparing(SalaryRankEntity::getRankIndex)).collect(Collectors.toMap(SalaryRankEntity::getRankIndex, Function.identity(), (oldKey, newKey) -> oldKey));
    }


    /**
     * 获取数档索引名称map
     */
    public static LinkedHashMap<Integer, String> getRankIndexNameMap(List<SalaryRankEntity> rankEntities) {
        // Keys are rank indexes in the list's own order; a repeated index keeps its first position
        // but takes the last name. A null list gives an empty map.
        if (rankEntities != null) {
            LinkedHashMap<Integer, String> resultMap = Maps.newLinkedHashMapWithExpectedSize(rankEntities.size());
            for (SalaryRankEntity rankEntity : rankEntities) {
                resultMap.put(rankEntity.getRankIndex(), rankEntity.getRankName());
            }
            return resultMap;
        }
        return new LinkedHashMap<>(0);
    }

    /**
     * 获取薪档索引名称map
     */
    public static LinkedHashMap<Integer, String> getGradeIndexNameMap(List<SalaryGradeEntity> gradeEntities) {
        // Same as getRankIndexNameMap, for grade indexes and grade names.
        if (gradeEntities != null) {
            LinkedHashMap<Integer, String> resultMap = Maps.newLinkedHashMapWithExpectedSize(gradeEntities.size());
            for (SalaryGradeEntity gradeEntity : gradeEntities) {
                resultMap.put(gradeEntity.getGradeIndex(), gradeEntity.getGradeName());
            }
            return resultMap;
        }
        return new LinkedHashMap<>(0);
    }

    /**
     * 将编码值合并为连续区间
     *
     * @param continuationBit 连续阈值（一个间隔，密度）
     */
    public static List<GradeRankValue> makeGradeRankValue(List<Integer> valueList, int continuationBit) {
        // Sorts and deduplicates into a new list, so the caller's list is untouched, then groups
        // values that step by exactly continuationBit. With step 1, [5, 1, 2, 3, 5] becomes [1, 2,
        // 3, 5] and then [1,3] and [5,5]; with step 2, [0, 2, 4, 7] gives [0,4] and [7,7]. An
        // empty input gives an empty result.
        List<GradeRankValue> rangeCodeArr = new ArrayList<>(valueList.size());
        // 去重，大小排序
        valueList = valueList.stream()
                .distinct()
                .sorted(Comparator.comparingInt(o -> o))
                .collect(Collectors.toList());

        int size = valueList.size();
        if (size == 0) {
            return rangeCodeArr;
        }
        if (size == 1) {
            rangeCodeArr.add(new GradeRankValue(valueList.get(0), valueList.get(0)));
            return rangeCodeArr;
        }

        // begin and end track the open run; a value extends it only when it equals end +
        // continuationBit, otherwise the run is closed and a new one starts at that value.
        Integer begin = valueList.get(0), end = valueList.get(0);
        for (int i = 1; i <= size - 1; i++) {
            Integer next = valueList.get(i);

            if (end + continuationBit == next) {
                end = next;
            } else {
                rangeCodeArr.add(new GradeRankValue(begin, end));
                begin = next;
                end = next;
            }
            // 最后一个
            if (i == size - 1) {
                // The last value always closes the open run, whether it just extended it or just
                // started a new one.
                rangeCodeArr.add(new GradeRankValue(begin, end));
            }

        }
        return rangeCodeArr;
    }


    /**
     * 根据map关系，计算可用范围
     *
     * @param gradeRankIdentityMap key-薪档标识，value-数档标识集合
     * @param gradeMap             key-薪档标识，value-薪档实体
     * @param rankMap              key-数档标识，value-数档实体
     * @param carryBit             值的新进位
     */
    public static List<Integer> calGradeRankValue(Map<Long, List<Long>> gradeRankIdentityMap, Map<Long, SalaryGradeEntity> gradeMap, Map<Long, SalaryRankEntity> rankMap, int carryBit) {
        // Encodes each listed (grade, rank) pair as (gradeIndex-1)*carryBit + (rankIndex-1), with
        // carryBit 0 read as 1. The result holds raw codes in map iteration order, possibly
        // unsorted or repeated; makeGradeRankValue turns them into runs.
        List<Integer> valueList = new ArrayList<>(10);
        if (carryBit == 0) {
            carryBit = 1;
        }
        int rankIdxOfNotUseRank = 0;

        // 遍历该标准表明细中列出的薪档
        for (Map.Entry<Long, List<Long>> entry : gradeRankIdentityMap.entrySet()) {
            Long gradeId = entry.getKey();
            // gradeMap中没有该薪档时跳过
            if (gradeMap == null || gradeMap.get(gradeId) == null) {
                // A null gradeMap, or a grade id not in it, contributes no codes.
                continue;
            }

            Integer gradeIndex = gradeMap.get(gradeId).getGradeIndex() - 1;
            List<Long> rankIdList = entry.getValue();
            // A grade with an empty rank list is coded as rank 0 of that grade: carryBit 4 and
            // grade index 3 give 2*4 + 0 = 8.
            if (rankIdList.isEmpty()) {
                valueList.add(gradeIndex * carryBit + rankIdxOfNotUseRank);
                continue;
            }
            // 取该薪档中所有的数档
            for (Long rankId : rankIdList) {

                // Unknown rank ids and ranks with a negative index are skipped; otherwise carryBit
                // 4, grade index 3 and rank index 2 give 2*4 + 1 = 9.
                if (rankMap.get(rankId) == null || rankMap.get(rankId).getRankIndex() < 0) {
                    continue;
                }
                Integer rankIndex = rankMap.get(rankId).getRankIndex() - 1;
                valueList.add(gradeIndex * carryBit + rankIndex);
            }
        }

        return valueList;
    }



    /**
     * 由区间整数值，返回对应中文范围
     * @param value 区间（整数，从0开始）
     * @param carryBit 进位（数档数为进位）
     * @param gradeIndexNameMap 薪档索引名称map
     * @param rankIndexNameMap 数档索引名称map
     * @param isUseRank 是否启用数档
     */
    public static String getRangeNameByRangeCode( GradeRankValue value, int carryBit, Map<Integer, String> gradeIndexNameMap, Map<Integer, String> rankIndexNameMap, boolean isUseRank) {

        // Passes carryBit on as given, without the 0-to-1 substitution that
        // getRangeNamesByRangeCode applies.
        return StdMatchHelper.convertRangeValueToShow(value, carryBit, gradeIndexNameMap, rankIndexNameMap, isUseRank);
    }

    /**
     * 对范围编码根据薪档进行拆分
     */
    private static List<GradeRankValue> doSplitRangeCodeByGrade(GradeRankValue value, int carryBit) {

        // Splits one range into one piece per grade it spans, reading carryBit 0 as 1.
        if (carryBit == 0) {
            carryBit = 1;
        }
        // 范围起始编码所在薪档索引
        int beginGradeIdx = value.getBeginValue() / carryBit;
        // 范围终止编码所在薪档索引
        int endGradeIdx = value.getEndValue() / carryBit;

        // Example: carryBit 3 and range [4,7] give begin grade 1, rank 1 and end grade 2, rank 1,
        // so the pieces are [4,5] and [6,7].
        int beginRankIdx = value.getBeginValue() % carryBit;
        int endRankIdx = value.getEndValue() % carryBit;

        ArrayList<GradeRankValue> splitResult = Lists.newArrayListWithExpectedSize(endGradeIdx - beginGradeIdx + 1);

        for (int i = beginGradeIdx; i <= endGradeIdx; i++) {

            // Middle grades take the full rank span 0 to carryBit-1, and only the first and last
            // grades are trimmed to the range's own start and end rank; [2,9] with carryBit 3
            // gives [2,2], [3,5], [6,8] and [9,9].
            int tempStartRankIdx = 0;
            int tempEndRankIdx = carryBit - 1;
            if (i == beginGradeIdx) {
                tempStartRankIdx = beginRankIdx;
            }
            if (i == endGradeIdx) {
                tempEndRankIdx = endRankIdx;
            }
            splitResult.add(new GradeRankValue(i * carryBit + tempStartRankIdx, i * carryBit + tempEndRankIdx));
        }
        return splitResult;
    }

    /**
     * Applies the per-grade split to each range and joins the pieces in input order.
     */
    public static List<GradeRankValue> splitRangeCodeByGrade(List<GradeRankValue> values, int carryBit) {

        List<GradeRankValue> resultList = Lists.newArrayListWithExpectedSize(values.size());

        for (GradeRankValue value : values) {
            resultList.addAll(doSplitRangeCodeByGrade(value, carryBit));
        }
        return resultList;
    }

    /**
     * 由区间整数值，返回对应中文范围
     */
    public static String getRangeNamesByRangeCode(List<GradeRankValue> rangeCode, int carryBit, Map<Integer, String> gradeIndexNameMap
            , Map<Integer, String> rankIndexNameMap, boolean isUseRank) {

        // Reads carryBit 0 as 1 before the list of ranges is formatted through StdMatchHelper.
        if (carryBit == 0) {
            carryBit = 1;
        }
        return StdMatchHelper.convertRangeValueToShow(rangeCode, carryBit, gradeIndexNameMap, rankIndexNameMap, isUseRank);
    }

    /**
     * 【普通数档】范围值最小的一个数档
     */
    public static SalaryRankEntity getMinStandardRank(List<SalaryRankEntity> originalRankList) {
        // Lowest rank index among standard-labelled ranks, or null when there are none.
        List<SalaryRankEntity> collect = originalRankList.stream().filter(o -> o.getRankLabel() == SalaryRankLabelEnum.STANDARD).sorted(Comparator.comparingInt(SalaryRankEntity::getRankIndex)).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(collect)) {
            return null;
        }
        return collect.get(0);
    }

    /**
     * 【普通数档】范围值最大的一个数档
     */
    public static SalaryRankEntity getMaxStandardRank(List<SalaryRankEntity> originalRankList) {
        // Highest rank index among standard ranks. Callers must pass at least one standard rank:
        // with none, collect is empty and get(-1) throws IndexOutOfBoundsException.
        List<SalaryRankEntity> collect = originalRankList.stream().filter(o -> o.getRankLabel() == SalaryRankLabelEnum.STANDARD).sorted(Comparator.comparingInt(SalaryRankEntity::getRankIndex)).collect(Collectors.toList());
        return collect.get(collect.size() - 1);
    }




    /**
     * 获取普通数档
     *
     * @param originalRankList 数档属性对象链列表
     * @return 普通数档列表
     */
    public static List<SalaryRankEntity> fetchStandardRank(Collection<SalaryRankEntity> originalRankList) {
        // Null or empty input gives a new empty list. Otherwise the stream also yields a new list,
        // so callers can sort or change it without touching the input.
        if (originalRankList == null || originalRankList.isEmpty()) {
            return new ArrayList<SalaryRankEntity>(0);
        }
        return originalRankList.stream().filter(o -> SalaryRankLabelEnum.STANDARD.equals(o.getRankLabel())).collect(Collectors.toList());
    }

    public static int getStandardOrSpecialRankCount(DynamicObjectCollection objs, boolean isStandard) {
        int count = 0;
        // Compares each row's rank.type string with the code of STANDARD or SPECIAL; rows of any
        // other type count for neither.
        String rankType = isStandard ? SalaryRankLabelEnum.STANDARD.getCode() : SalaryRankLabelEnum.SPECIAL.getCode();
        for (DynamicObject obj : objs) {
            if (rankType.equals(obj.getString("rank.type"))) {
                count++;
            }
        }
        return count;
    }


    /**
     * 获取特殊数档
     *
     * @param originalRankList 数档属性对象链列表
     * @return 特殊数档列表
     */
    public static List<SalaryRankEntity> fetchSpecialRank(Collection<SalaryRankEntity> originalRankList) {
        if (originalRankList == null || originalRankList.isEmpty()) {
            return new ArrayList<SalaryRankEntity>(0);
        }
        return originalRankList.stream().filter(o -> SalaryRankLabelEnum.SPECIAL.equals(o.getRankLabel())).collect(Collectors.toList());
    }

    /**
     * 获取 普通数档+特殊数档
     *
     * @param originalRankList 数档属性对象链列表
     * @param specialIdentityList 需返回的数档标识
     * @return 普通数档及标识在列表中的数档
     */
    public static List<SalaryRankEntity> fetchStandardAndSpecialRank(List<SalaryRankEntity> originalRankList, List<Long> specialIdentityList) {
        // Keeps every standard rank plus any rank whose id is listed, whatever its label, so an
        // empty id list returns standard ranks only.
        return originalRankList.stream().filter(o -> SalaryRankLabelEnum.STANDARD.equals(o.getRankLabel()) || specialIdentityList.contains(o.getRankId())).collect(Collectors.toList());
    }

    public static List<SalaryRankEntity> fetchSpecialRankByIdentity(List<SalaryRankEntity> originalRankList, List<Long> identityList) {
        // A rank must carry the SPECIAL label and have its id listed.
        return originalRankList.stream().filter(o -> SalaryRankLabelEnum.SPECIAL.equals(o.getRankLabel()) && identityList.contains(o.getRankId())).collect(Collectors.toList());
    }


    /**
     * First grade whose grade index equals index, or null when none does.
     */
    public static SalaryGradeEntity getGradeByIndex(int index, List<SalaryGradeEntity> gradeList) {
        for (SalaryGradeEntity gradeEntity : gradeList) {
            if (gradeEntity.getGradeIndex() == index) {
                return gradeEntity;
            }
        }
        return null;
    }

    /**
     * 不同标准表类型，薪档、数档必填规则
     */
    public static boolean checkRankMustInputByType(SalaryStandardTypeEnum type) {
        // Only BROADBAND makes ranks required; every other type, null included, gives false.
        return SalaryStandardTypeEnum.BROADBAND == type;
    }

    /**
     * 计算方法决定的默认数档，薪档方式-无数档
     */
    public static List<SalaryRankEntity> getDefaultRankByCalMethod(List<SalaryRankEntity> ranks, StdCalculationMethodEntity calcMethod) {
        List<Long> specialIdentityList = Lists.newArrayList();
        boolean onlyReturnStandardRank = false;
        // Codes are compared as strings. GRADE_RANK and any unrecognised code give standard ranks
        // only; MEDIAN_GEAR adds the median-value and gear-difference special ranks, and
        // MEDIAN_WIDTH adds the median-value and width ones, each only if present in ranks.
        if (String.valueOf(CalculationMethodEnum.GRADE_RANK.getCode()).equals(calcMethod.getCode())) {
            onlyReturnStandardRank = true;
        } else if (String.valueOf(CalculationMethodEnum.MEDIAN_GEAR.getCode()).equals(calcMethod.getCode())) {
            specialIdentityList.add(SalaryStandardConstants.S_RANK_MEDIANVALUE);
            specialIdentityList.add(SalaryStandardConstants.S_RANK_GEARDIFFERENCE);
        } else if (String.valueOf(CalculationMethodEnum.MEDIAN_WIDTH.getCode()).equals(calcMethod.getCode())) {
            specialIdentityList.add(SalaryStandardConstants.S_RANK_MEDIANVALUE);
            specialIdentityList.add(SalaryStandardConstants.S_RANK_WIDTH);
        } else {
            onlyReturnStandardRank = true;
        }
        if (onlyReturnStandardRank) {
            return fetchStandardAndSpecialRank(ranks, Collections.emptyList());
        }
        return fetchStandardAndSpecialRank(ranks, specialIdentityList);
    }


    public static Set<Long> getRankIdSet(List<SalaryRankEntity> stdRanks) {

        // Set of rank ids; duplicates and order are dropped.
        return stdRanks.stream().map(SalaryRankEntity::getRankId).collect(Collectors.toSet());


    }

    /**
     * @param gradeEntityMap key-薪档名称，value-薪档实体
     * @param rankEntityMap  key-数档名称，value-数档实体
     */
    public static GradeRankRangeRunTimeBean getRangeByGradeRankName(String beginGradeStr, String beginRankStr
            , String endGradeStr, String endRankStr, Map<String, SalaryGradeEntity> gradeEntityMap, Map<String, SalaryRankEntity> rankEntityMap, boolean isUseRank) {
        // On missing or unknown names this bean is returned with nothing set on it, so callers
        // find out only from the absence of a range code list.
        GradeRankRangeRunTimeBean dbEntity = new GradeRankRangeRunTimeBean();

        boolean gradeRankNotEmpty = checkGradeRankNotEmpty(beginGradeStr, beginRankStr, endGradeStr, endRankStr, isUseRank);
        if (!gradeRankNotEmpty) {
            return dbEntity;
        } else {

            IntHolder errorCondition = new IntHolder(0);
            List<GradeRankValue> valueList = new ArrayList<>(10);
            // carryBit is the count of standard ranks among the rankEntityMap values, at least 1,
            // matching the encoding used by the other methods here.
            List<SalaryRankEntity> stdRanks = GradeRankHelper.fetchStandardRank(new ArrayList<>(rankEntityMap.values()));

            int carryBit = stdRanks.size() == 0 ? 1 : stdRanks.size();
            // Begin and end names are joined as grade#rank when ranks are used, so that
            // parseOneGradeRankIdx can split them again; without ranks the grade name is used
            // alone.
            char sep = '#';

            // 开始、结束薪档数档拼接后的名称
            String gradeRankBeginStr = isUseRank ? beginGradeStr + sep + beginRankStr : beginGradeStr;
            String gradeRankEndStr = isUseRank ? endGradeStr + sep + endRankStr : endGradeStr;

            // 区间开始、结束薪档数档索引
            IntHolder gradeIdx = new IntHolder(-1);
            // The holders are written by parseOneGradeRankIdx; on any error the method returns
            // before their values are used.
            IntHolder rankIdx = new IntHolder(-1);
            // 获取某一个薪档数档的索引
            GradeRankHelper.parseOneGradeRankIdx(gradeEntityMap, rankEntityMap, isUseRank, errorCondition, gradeRankBeginStr, gradeIdx, rankIdx, sep);
            // Error bit 1 marks an unknown grade name and bit 2 an unknown rank name; either one
            // ends parsing with the empty bean.
            if (errorCondition.value > 0) {
                return dbEntity;
            }

            // 开始编码 = 开始薪档索引*数档数 + 开始数档索引
            int beginValue = gradeIdx.value * carryBit + rankIdx.value;
            // Example: 4 standard ranks and begin "G2#R3", where G2 has grade index 2 and R3 rank
            // index 3, give (2-1)*4 + (3-1) = 6. The holders are reset before reuse;
            // errorCondition is not, but it is still 0 here because any error has already
            // returned.
            rankIdx.value = 0;
            gradeIdx.value = 0;

            GradeRankHelper.parseOneGradeRankIdx(gradeEntityMap, rankEntityMap, isUseRank, errorCondition, gradeRankEndStr, gradeIdx, rankIdx, sep);
            if (errorCondition.value > 0) {
                return dbEntity;
            }

            // 结束编码 = 结束薪档索引*数档数 + 结束数档索引
            int endValue = gradeIdx.value * carryBit + rankIdx.value;

            // Stored as one range exactly as typed, so begin may be greater than end, which
            // isGradeRankBeginLargerThanEndForImport detects. rankNum is the standard rank count
            // and gradeNum the number of names in gradeEntityMap.
            valueList.add(new GradeRankValue(beginValue, endValue));
            dbEntity.setRangeCodeArr(valueList);
            dbEntity.setRankNum(stdRanks.size());
            dbEntity.setGradeNum(gradeEntityMap.size());

            return dbEntity;
        }

    }

    /**
     * 各薪档数档中填写信息的校验，若启用数档则需填写薪档数档，若不启用则只需填写薪档
     */
    public static boolean checkGradeRankNotEmpty(String beginGradeStr, String beginRankStr, String endGradeStr, String endRankStr, boolean useSalaryRank) {
        // isNotEmpty rejects only null and zero-length strings, so a value of spaces counts as
        // filled; without ranks the two rank strings are ignored.
        if (useSalaryRank) {
            return StringUtils.isNotEmpty(beginGradeStr) && StringUtils.isNotEmpty(beginRankStr) && StringUtils.isNotEmpty(endGradeStr) && StringUtils.isNotEmpty(endRankStr);
        } else {
            return StringUtils.isNotEmpty(beginGradeStr) && StringUtils.isNotEmpty(endGradeStr);
        }
    }

    /**
     * 判断从导入数据转换回来的编码中，起始位置是否大于终点位置。若是，需报错。
     * 仅当范围编码值列表内仅有一个元素，即导入模板中导入的是一个区间时，才有意义。
     * 当多选的范围编码列表内有多个元素时，由于无法判断多选的各非连续区间，还是正反方向对应的范围放在一起，所以不做校验。
     */
    public static boolean isGradeRankBeginLargerThanEndForImport(GradeRankRangeRunTimeBean rangeEntity) {
        // Only a list with exactly one range is checked; no list, an empty list or several ranges
        // give false.
        List<GradeRankValue> rangeCodeArr = rangeEntity.getRangeCodeArr();
        if (rangeCodeArr != null && rangeCodeArr.size() == 1) {
            GradeRankValue gradeRankValue = rangeCodeArr.get(0);
            return gradeRankValue.getBeginValue() > gradeRankValue.getEndValue();
        }
        return false;
    }

    /**
     * 获取某一个薪档数档的索引
     *
     * @param gradeEntityMap 薪档实体Map
     * @param rankEntityMap  数档实体Map
     * @param isUseRank      是否启用数档
     * @param errorCondition 错误码（int位与），1-薪档错误（不存在），2-数档错误（不存在）
     * @param gradeRankStr   strGradeName或者strGradeName#strRankName
     * @param gradeIdx       输出，薪档索引，从0开始
     * @param rankIdx        输出，数档索引，从0开始
     */
    private static void parseOneGradeRankIdx(Map<String, SalaryGradeEntity> gradeEntityMap
            , Map<String, SalaryRankEntity> rankEntityMap
            , boolean isUseRank
            , IntHolder errorCondition
            , String gradeRankStr
            , IntHolder gradeIdx, IntHolder rankIdx, char sep) {
        // Results come back only through the holders: gradeIdx and rankIdx become zero-based
        // indexes, and errorCondition gets bit 1 for an unknown grade name and bit 2 for an
        // unknown rank name, value 3 when both are unknown.
        SalaryGradeEntity beginGradeEntity = null;
        SalaryRankEntity beginRankEntity = null;
        if (!isUseRank) {
            beginGradeEntity = gradeEntityMap.get(gradeRankStr);
        } else {
            // The separator is used as a split pattern; '#' has no special regex meaning, so
            // "G2#R3" splits into "G2" and "R3". The caller always joins with the separator when
            // isUseRank is set, so a second part exists for a non-empty rank name.
            String[] split = gradeRankStr.split(String.valueOf(sep));
            String gradeStr = split[0];
            String rankStr = split[1];
            beginGradeEntity = gradeEntityMap.get(gradeStr);
            beginRankEntity = rankEntityMap.get(rankStr);
        }
        if (beginGradeEntity == null) {
            errorCondition.value |= 1;
        } else {
            // A failed lookup leaves the holder's value untouched.
            gradeIdx.value = beginGradeEntity.getGradeIndex() - 1;
        }
        if (isUseRank) {
            if (beginRankEntity == null) {
                errorCondition.value |= 2;
            } else {
                rankIdx.value = beginRankEntity.getRankIndex() - 1;
            }
        } else {
            // Without ranks the rank part is forced to 0, so the code is just
            // (gradeIndex-1)*carryBit.
            rankIdx.value = 0;
        }
    }

    /**
     * @param gradeRankIdentityMap key-薪档标识，value-数档标识集合
     */
    public static List<GradeRankValue> getRangeCodeByMap(List<SalaryGradeEntity> gradeEntities, List<SalaryRankEntity> rankEntities, Map<Long, List<Long>> gradeRankIdentityMap) {

        // Same encoding as calGradeRankValue, but carryBit is taken from the number of standard
        // ranks and the codes are merged into runs.
        Map<Long, SalaryGradeEntity> gradeEntityMap = gradeEntities.stream()
                .collect(Collectors.toMap(SalaryGradeEntity::getGradeId, Function.identity(), (p1, p2) -> p2));

        List<SalaryRankEntity> standardRanks = GradeRankHelper.fetchStandardRank(rankEntities);

        // This map holds all ranks, special ones included, so a listed special rank id also
        // resolves and is coded with its own rank index.
        Map<Long, SalaryRankEntity> rankEntityMap = rankEntities.stream()
                .collect(Collectors.toMap(SalaryRankEntity::getRankId, Function.identity(), (p1, p2) -> p2));

        // At least 1, so a standard with no standard ranks codes each grade as a single cell.
        int carryBit = standardRanks.size() == 0 ? 1 : standardRanks.size();
        List<Integer> valueList = new ArrayList<>(10);
        int rankIdxOfNotUseRank = 0;

        // 遍历各薪档
        for (Map.Entry<Long, List<Long>> entry : gradeRankIdentityMap.entrySet()) {
            Long gradeId = entry.getKey();
            // gradeEntityMap中没有该薪档时跳过
            if (gradeEntityMap == null || gradeEntityMap.get(gradeId) == null) {
                continue;
            }

            Integer gradeIndex = gradeEntityMap.get(gradeId).getGradeIndex() - 1;
            List<Long> rankIdList = entry.getValue();
            if (rankIdList.isEmpty()) {
                valueList.add(gradeIndex * carryBit + rankIdxOfNotUseRank);
                continue;
            }
            // 取该薪档中所有的数档
            for (Long rankId : rankIdList) {
                if (rankEntityMap.get(rankId) == null || rankEntityMap.get(rankId).getRankIndex() < 0) {
                    continue;
                }
                Integer rankIndex = rankEntityMap.get(rankId).getRankIndex() - 1;
                valueList.add(gradeIndex * carryBit + rankIndex);
            }
        }

        // Merged with step 1: 3 standard ranks, grade 1 with ranks 1 and 2, and grade 2 with rank
        // 1 give codes 0, 1 and 3, hence ranges [0,1] and [3,3]. An empty map gives an empty list.
        return makeGradeRankValue(valueList, 1);
    }

    /**
     * 根据多个标准表标识查标准表的薪档
     *
     * @return key-标准表标识，value-薪档实体集合
     */
    public static Map<Long, List<SalaryGradeEntity>> queryGradeEntities(Set<Long> stdVids) {
        // Delegates to StdMatchHelper; the result is keyed by standard table id.
        return StdMatchHelper.queryGradeEntities(stdVids);
    }

    /**
     * @param onlyStandard true-只需查询普通数档
     * @return key-标准表标识，value-数档实体集合
     */
    public static Map<Long, List<SalaryRankEntity>> querySalaryRankEntities(Set<Long> stdVids, boolean onlyStandard) {
        // Delegates to StdMatchHelper; onlyStandard limits the result to standard ranks.
        return StdMatchHelper.queryRankEntities(stdVids, onlyStandard);
    }

    public static Map<Long, Map<Long, SalaryGradeEntity>> queryGradeEntityMap(Set<Long> stdVids) {
        // Re-keys each table's grade list by grade id; a table absent from the query result is
        // absent from the outer map.
        Map<Long, List<SalaryGradeEntity>> gradeEntities = queryGradeEntities(stdVids);
        Map<Long, Map<Long, SalaryGradeEntity>> gradeIdentityMap = Maps.newHashMapWithExpectedSize(stdVids.size());
        gradeEntities.forEach((key, value) -> gradeIdentityMap.put(key, GradeRankHelper.groupByGradeIdentity(value)));
        return gradeIdentityMap;
    }

    public static Map<Long, Map<Long, SalaryRankEntity>> queryRankEntityMap(Set<Long> stdVids, boolean onlyStandard) {
        // Re-keys each table's rank list by rank id, the same way as queryGradeEntityMap does for
        // grades.
        Map<Long, List<SalaryRankEntity>> rankEntities = querySalaryRankEntities(stdVids, onlyStandard);
        Map<Long, Map<Long, SalaryRankEntity>> rankIdentityMap = Maps.newHashMapWithExpectedSize(stdVids.size());
        rankEntities.forEach((key, value) -> rankIdentityMap.put(key, GradeRankHelper.groupByRankIdentity(value)));
        return rankIdentityMap;
    }


    public static Map<Long, SalaryGradeEntity> groupByGradeId(List<SalaryGradeEntity> gradeEntities) {
        // Keyed by getId rather than getGradeId as in groupByGradeIdentity; a later duplicate
        // replaces an earlier one.
        return gradeEntities.stream().collect(Collectors.toMap(SalaryGradeEntity::getId, Function.identity(), (o1, o2) -> o2));
    }

    public static Map<Long, Integer> groupGradeIdToIndex(List<SalaryGradeEntity> gradeEntities) {
        // Values are positions in the given list, counted from 0, not grade indexes; a repeated
        // grade id keeps its last position.
        Map<Long, Integer> resultMap = Maps.newHashMapWithExpectedSize(gradeEntities.size());
        for (int index = 0; index < gradeEntities.size(); index++) {
            SalaryGradeEntity entity = gradeEntities.get(index);
            resultMap.put(entity.getGradeId(), index);
        }
        return resultMap;
    }

    public static Map<Long, Integer> groupRankIdToIndex(List<SalaryRankEntity> rankEntities) {
        // Same as groupGradeIdToIndex, for rank ids and list positions.
        Map<Long, Integer> resultMap = Maps.newHashMapWithExpectedSize(rankEntities.size());
        for (int index = 0; index < rankEntities.size(); index++) {
            SalaryRankEntity entity = rankEntities.get(index);
            resultMap.put(entity.getRankId(), index);
        }
        return resultMap;
    }


    /**
     * 获取某薪档范围的编码范围
     *
     * @param rangeCodeArr 总范围编码
     * @param rankNum      数档数
     * @param gradeIndex   薪档索引值（从1开始）
     */
    public static List<GradeRankValue> getRangeCodeByGradeIdx(List<GradeRankValue> rangeCodeArr, Integer rankNum, int gradeIndex) {
        // A null or non-positive rank count is read as 1, so each grade spans a single code.
        if (rankNum == null || rankNum <= 0) {
            rankNum = 1;
        }
        // The grade's full code span: gradeIndex 2 with rankNum 3 gives [3,5], and intersecting
        // that with [4,7] leaves [4,5].
        GradeRankValue gradeFullRange = new GradeRankValue((gradeIndex - 1) * rankNum, gradeIndex * rankNum - 1);

        // intersectRangeByCode sorts rangeCodeArr in place, so the caller's list order changes.
        return intersectRangeByCode(rangeCodeArr, Lists.newArrayList(gradeFullRange));
    }

    /**
     * 判断源范围是否包含目标范围
     *
     * @return true-包含，反之不包含
     */
    public static boolean checkRangeContainsByCode(List<GradeRankValue> sourceRangeCode, List<GradeRankValue> targetRangeCode) {
        // Each target range must fit inside one single source range: sources [0,2] and [3,5] do
        // not contain target [1,4], though together they cover it. An empty target list always
        // counts as contained.
        int removeCount = 0;
        for (GradeRankValue targetRange : targetRangeCode) {
            for (GradeRankValue sourceRange : sourceRangeCode) {
                if (sourceRange.getBeginValue() <= targetRange.getBeginValue() && sourceRange.getEndValue() >= targetRange.getEndValue()) {
                    removeCount++;
                    break;
                }
            }
        }
        return removeCount == targetRangeCode.size();
    }

    /**
     * 取两个list中的范围值的并集
     */
    public static List<GradeRankValue> unionRangeByCode(List<GradeRankValue> sourceRangeCode, List<GradeRankValue> targetRangeCode) {

        // The two lists are joined into a new list, but the merge can still change the end value
        // of the GradeRankValue objects passed in.
        ArrayList<GradeRankValue> allRangeCode = collectRangeCode(sourceRangeCode, targetRangeCode);

        return unionRangeByCode(allRangeCode);
    }

    /**
     * 取两个list中的范围值的交集
     */
    public static List<GradeRankValue> intersectRangeByCode(List<GradeRankValue> rangeCode, List<GradeRankValue> targetRangeCode) {
        // 首先对两个集合升序，然后依次遍历找相交区间

        rangeCode.sort(Comparator.comparingInt(GradeRankValue::getBeginValue).thenComparingInt(GradeRankValue::getEndValue));
        // Both input lists are sorted in place, so callers see their order change; since every
        // pair is compared, the sort affects only the order of the output.
        targetRangeCode.sort(Comparator.comparingInt(GradeRankValue::getBeginValue).thenComparingInt(GradeRankValue::getEndValue));

        List<GradeRankValue> intersectRange = Lists.newArrayListWithExpectedSize(rangeCode.size());
        for (GradeRankValue sourceCode : rangeCode) {

            int sourceBegin = sourceCode.getBeginValue();
            int sourceEnd = sourceCode.getEndValue();
            for (GradeRankValue targetCode : targetRangeCode) {
                int targetBegin = targetCode.getBeginValue();
                int targetEnd = targetCode.getEndValue();
                // Inclusive overlap test: [0,5] with [3,8] gives [3,5], [0,2] with [2,4] gives
                // [2,2], and [0,2] with [3,4] gives nothing. Pieces are not merged, so overlapping
                // inputs can give overlapping pieces.
                if (targetBegin <= sourceEnd && targetEnd >= sourceBegin) {
                    int begin = Math.max(targetBegin, sourceBegin);
                    int end = Math.min(targetEnd, sourceEnd);
                    intersectRange.add(new GradeRankValue(begin, end));
                }
            }
        }
        return intersectRange;
    }

    /**
     * 合并相交区间
     *
     * @param allRangeCode 区间集合
     */
    public static List<GradeRankValue> unionRangeByCode(List<GradeRankValue> allRangeCode) {

        // 对区间值升序
        allRangeCode.sort(Comparator.comparingInt(GradeRankValue::getBeginValue).thenComparingInt(GradeRankValue::getEndValue));


        // After the in-place sort, a list of 0 or 1 ranges is returned as the same instance.
        if (allRangeCode.size() <= 1) {
            return allRangeCode;
        }

        // curIndex points at the range being grown and afterIndex at the next candidate;
        // candidates that get absorbed go into removeSet and are filtered out at the end.
        int curIndex = 0;
        int afterIndex = 1;

        List<GradeRankValue> removeSet = Lists.newArrayListWithExpectedSize(allRangeCode.size());
        while (afterIndex < allRangeCode.size()) {

            GradeRankValue intervalBefore = allRangeCode.get(curIndex);
            GradeRankValue intervalAfter = allRangeCode.get(afterIndex);
            // A starting range already absorbed into an earlier one is stepped past together with
            // the candidate (not reached: the growing range only moves on to a range that stays).
            if (removeSet.contains(intervalBefore)) {
                curIndex++;
                afterIndex++;
                continue;
            }

            // 区间1的末端+1 大于等于 区间2的始端
            if (intervalAfter.getBeginValue() - 1 <= intervalBefore.getEndValue()) {

                // 并集区间的末端
                if (intervalAfter.getEndValue() > intervalBefore.getEndValue()) {
                    // Ranges that overlap or touch are merged: [0,2] then [3,5] become [0,5]
                    // because 3 - 1 <= 2, while [0,2] then [4,6] stay apart. The new end is
                    // written into the existing object, so input objects are changed.
                    intervalBefore.setEndValue(intervalAfter.getEndValue());
                }
                removeSet.add(intervalAfter);
                afterIndex++;
            } else {
                curIndex = afterIndex;
                afterIndex++;
            }
        }

        // A new list of the surviving ranges, in ascending order of begin.
        return allRangeCode.stream().filter(o -> !removeSet.contains(o)).collect(Collectors.toList());

    }

    /**
     * 重新组织范围编码
     */
    public static List<GradeRankValue> resetRangeCodeWithNewCarryBit(List<GradeRankValue> oldRangeCode, int oldCarryBit, int newCarryBit, int newGradeNum) {
        // Re-encodes codes for a new rank count (carry) and grade count, keeping each code's grade
        // and rank positions where they still exist; non-positive carries are read as 1.
        ArrayList<GradeRankValue> result = Lists.newArrayListWithExpectedSize(oldRangeCode.size());

        if (newCarryBit <= 0) {
            newCarryBit = 1;
        }
        if (oldCarryBit <= 0) {
            oldCarryBit = 1;
        }

        // maxRangeVal is the last valid code under the new layout; a range that starts beyond it
        // is dropped, and one that only ends beyond it is clamped by calcResetRangeVal.
        int maxRangeVal = newGradeNum * newCarryBit - 1;

        for (GradeRankValue gradeRankValue : oldRangeCode) {
            int beginValue = gradeRankValue.getBeginValue();
            int endValue = gradeRankValue.getEndValue();
            if (beginValue > maxRangeVal) {
                continue;
            }
            // Example: old carry 3, new carry 2 and 2 grades give maxRangeVal 3. Range [2,5]
            // becomes begin 2 (grade 0, rank 2 clamped to 1) = 1 and end 5 (grade 1, rank 2
            // clamped to 1) = 3, so [1,3]; a range starting at 7 is dropped.
            int newBeginValue = calcResetRangeVal(oldCarryBit, newCarryBit, beginValue, newGradeNum);
            int newEndValue = calcResetRangeVal(oldCarryBit, newCarryBit, endValue, newGradeNum);
            result.add(new GradeRankValue(newBeginValue, newEndValue));
        }
        return result;
    }

    /**
     * 重新计算范围值
     */
    private static int calcResetRangeVal(int oldCarryBit, int newCarryBit, int val, int newGradeNum) {
        // Decodes with the old carry, clamps the rank to newCarryBit-1 and the grade to
        // newGradeNum-1, then encodes again with the new carry.
        int gradeIndex = val / oldCarryBit;
        int rankIndex = val % oldCarryBit;
        if (rankIndex >= newCarryBit) {
            rankIndex = newCarryBit - 1;
        }
        if (gradeIndex >= newGradeNum) {
            gradeIndex = newGradeNum - 1;
        }
        return gradeIndex * newCarryBit + rankIndex;
    }

    /**
     * 范围编码集中收集
     */
    private static ArrayList<GradeRankValue> collectRangeCode(List<GradeRankValue> sourceRangeCode, List<GradeRankValue> targetRangeCode) {
        // Plain concatenation without deduplication; the list holds the same GradeRankValue
        // objects, not copies.
        ArrayList<GradeRankValue> allRangeCode = Lists.newArrayListWithExpectedSize(sourceRangeCode.size() + targetRangeCode.size());
        allRangeCode.addAll(sourceRangeCode);
        allRangeCode.addAll(targetRangeCode);
        return allRangeCode;
    }


    /**
     * 薪档ＵＩ过滤条件
     *
     * @return QFilter
     */
    public static QFilter getSalaryGradeF7ListFilter(long countryId, long orgId) {

        // Grade picker filter: status equal to "C" and enable equal to "1", with the organisation
        // permission condition from CommonHcdmBizHelper and a country condition for
        // hsbs_salarygrade joined to it.
        QFilter statusFilter = new QFilter("status", "=", "C");
        // 只展示可用
        QFilter enableFilter = new QFilter("enable", "=", "1");
        CommonHcdmBizHelper.addOrgPermFilter(enableFilter, "hsbs_salarygrade", orgId);
        enableFilter.and(CommonHcdmBizHelper.addCountryFilter("hsbs_salarygrade", Long.valueOf(countryId)));
        enableFilter.and(statusFilter);
        return enableFilter;
    }



    /**
     * 数档ＵＩ过滤条件
     *
     * @return QFilter
     */
    public static QFilter getSalaryRankF7ListFilter(long countryId, long orgId, String itemType) {

        QFilter statusFilter = new QFilter("status", "=", "C");
        // 只展示可用
        QFilter enableFilter = new QFilter("enable", "=", "1");
        // Rank picker filter: the type condition is the root, and the enable condition (with
        // organisation permission and country conditions for hsbs_salaryrank) and the status
        // condition are joined to it.
        QFilter filter = new QFilter("type", "=", itemType);
        CommonHcdmBizHelper.addOrgPermFilter(enableFilter, "hsbs_salaryrank", orgId);
        enableFilter.and(CommonHcdmBizHelper.addCountryFilter("hsbs_salaryrank", Long.valueOf(countryId)));
        filter.and(enableFilter).and(statusFilter);
        return filter;
    }

    /**
     * Pairs parameters and results by position, so the result list must be at least as long as the
     * parameter list. Only successful results are stored, under (standard table id, item id), and
     * a repeated pair keeps the rank ids of the last successful result.
     */
    public static Table<Long,Long, List<Long>> stdItemUseRankToTable(List<StdItemUseRankParam> stdItemUseRankParamList
            , List<StdItemUseRankResult> stdItemUseRankResultList) {
        Table<Long, Long, List<Long>> table = HashBasedTable.create();
        for (int index = 0; index < stdItemUseRankParamList.size(); index++) {
            StdItemUseRankParam stdItemUseRankParam = stdItemUseRankParamList.get(index);
            Long stdTableId = stdItemUseRankParam.getStdTableId();
            StdItemUseRankResult stdItemUseRankResult = stdItemUseRankResultList.get(index);
            if (stdItemUseRankResult.isSuccess()) {
                table.put(stdTableId, stdItemUseRankParam.getStdItemId(), stdItemUseRankResult.getRankIds());
            }
        }
        return table;
    }
}
