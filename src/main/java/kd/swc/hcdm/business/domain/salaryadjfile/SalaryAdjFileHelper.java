/*
 * Maps salary structure ids to their standard table ids and compares validity periods. The three
 * getStdscmAll methods run the same steps: they query every standard table for each structure and
 * collect each row's boid under its structure. The two getStdscmIds methods go through
 * matchStdscmIdsByStructureId, which runs a different query, flattens the row ids and lets
 * getResult regroup them by structure. changeSalaryStructure picks the single table id of one
 * structure, and isCover tests whether two records' date ranges overlap.
 */
package kd.swc.hcdm.business.domain.salaryadjfile;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hcdm.business.domain.salarystandardscm.SalaryStandardScmHelper;
import kd.swc.hsbp.common.util.SWCBaseUtils;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

public class SalaryAdjFileHelper {

    /**
     * 查询薪酬结构下所有标准表boid
     *
     * @param salaryStructureIds 薪酬结构类别Ids
     * @return key：薪酬结构类别，value ：该结构对应的标准表boid
     */
    public static Map<Long, Set<Long>> getStdscmAllIdsBySalaryStructureIdsNoPerm(Set<Long> salaryStructureIds) {

        Map<Long, List<DynamicObject>> stdScmtMap = SalaryStandardScmHelper.queryAllStdScmByStructureIds(salaryStructureIds);

        // An empty query result returns a new empty map instead of null.
        if (CollectionUtils.isEmpty(stdScmtMap)) {
            return Maps.newHashMapWithExpectedSize(0);
        }

        //key 薪酬结构类别ID，value 该结构对应的standardScm标准表boid
        Map<Long, Set<Long>> result = Maps.newHashMapWithExpectedSize(16);

        stdScmtMap.forEach((key, value) -> {
            // The set is created on the first sight of a structure, so a structure whose list is
            // empty still maps to an empty set.
            Set<Long> stdScmBoIds = result.computeIfAbsent(key, val -> new HashSet<>(16));

            for (DynamicObject dy : value) {
                // Because boid is collected, rows that share a boid collapse into one entry.
                stdScmBoIds.add(dy.getLong("boid"));
            }
        });

        return result;
    }

    /**
     * 查询薪酬结构下所有标准表boid
     *
     * @param salaryStructureIds 薪酬结构类别Ids
     * @return key：薪酬结构ID，value ：该结构对应的标准表boid
     */
    public static Map<Long, Set<Long>> getStdscmAllIdsBySalaryStructureIdsHasPerm(Set<Long> salaryStructureIds) {

        Map<Long, List<DynamicObject>> stdScmtMap = SalaryStandardScmHelper.queryAllStdScmByStructureIds(salaryStructureIds);

        if (CollectionUtils.isEmpty(stdScmtMap)) {
            // Same steps as the method above: an empty query result returns an empty map.
            return Maps.newHashMapWithExpectedSize(0);
        }

        //key 薪酬结构类别ID，value 该结构对应的standardScm标准表boid
        Map<Long, Set<Long>> result = Maps.newHashMapWithExpectedSize(16);

        stdScmtMap.forEach((key, value) -> {
            Set<Long> stdScmBoIds = result.computeIfAbsent(key, val -> new HashSet<>(16));
            for (DynamicObject dy : value) {
                // getLong returns a primitive that is boxed into the set; rows with boids 5, 5 and
                // 7 give {5, 7}.
                long stdScmBoId = dy.getLong("boid");
                stdScmBoIds.add(stdScmBoId);
            }
        });

        return result;
    }

    /**
     * 查询薪酬结构下所有标准表boid
     *
     * @param salaryStructureIds 薪酬结构类别Ids
     * @return key：薪酬结构ID，value ：该结构对应的标准表boid
     */
    public static Map<Long, Set<Long>> getStdscmAllIdsBySalaryStructureIds(Set<Long> salaryStructureIds) {

        Map<Long, List<DynamicObject>> stdScmtMap = SalaryStandardScmHelper.queryAllStdScmByStructureIds(salaryStructureIds);

        if (CollectionUtils.isEmpty(stdScmtMap)) {
            return Maps.newHashMapWithExpectedSize(0);
        }

        //key 薪酬结构类别ID，value 该结构对应的standardScm标准表boid
        Map<Long, Set<Long>> result = Maps.newHashMapWithExpectedSize(16);

        stdScmtMap.forEach((key, value) -> {
            // Same grouping by structure as above, keyed by the structure ids the query returned.
            Set<Long> stdScmBoIds = result.computeIfAbsent(key, val -> new HashSet<>(16));

            for (DynamicObject dy : value) {
                long stdScmBoId = dy.getLong("boid");
                stdScmBoIds.add(stdScmBoId);
            }
        });

        return result;
    }

    /**
     * 根据薪酬结构ID集合查询标准表ID
     *
     * @param salaryStructureIds 薪酬结构类别Ids
     * @return key：薪酬结构ID，value ：该结构对应的标准表Id
     */
    public static Map<Long, Set<Long>> getStdscmIdsBySalaryStructureIds(Set<Long> salaryStructureIds) {
        // Delegates to matchStdscmIdsByStructureId, so it returns row ids, not boids.
        return matchStdscmIdsByStructureId(salaryStructureIds);
    }

    /**
     * 根据薪酬结构ID集合查询标准表ID
     *
     * @param salaryStructureIds 薪酬结构类别Ids
     * @return key：薪酬结构ID，value ：该结构对应的标准表Id
     */
    public static Map<Long, Set<Long>> getStdscmIdsBySalaryStructureIdsOfCand(Set<Long> salaryStructureIds) {
        // Same lookup as getStdscmIdsBySalaryStructureIds.
        return matchStdscmIdsByStructureId(salaryStructureIds);
    }

    /**
     * 查询薪酬结构对应的标准表id
     */
    private static Map<Long, Set<Long>> matchStdscmIdsByStructureId(Set<Long> salaryStructureIds) {

        // Uses queryStdScmMapByStructureIds, not the all-tables query that the boid methods use.
        Map<Long, List<DynamicObject>> stdScmtMap = SalaryStandardScmHelper.queryStdScmMapByStructureIds(salaryStructureIds);

        if (CollectionUtils.isEmpty(stdScmtMap)) {
            return Maps.newHashMapWithExpectedSize(0);
        }

        //所有标准表ID
        Set<Long> ids = Sets.newHashSetWithExpectedSize(stdScmtMap.size());

        // Flattens every structure's rows into one id set, with the structure count as its
        // starting capacity; getResult then sorts the ids back into buckets by structure.
        stdScmtMap.forEach((key, value) -> {
            for (DynamicObject dy : value) {
                ids.add(dy.getLong("id"));
            }
        });

        // Since ids holds every row id, all rows are kept: {S1:[10,11], S2:[12]} comes back as
        // {S1:{10,11}, S2:{12}}.
        return getResult(ids, stdScmtMap);
    }

    /**
     * @param intersectionIds 标准表id
     * @param stdScmtMap      key：薪酬结构ID，value ：该结构对应的标准表对象
     * @return key：薪酬结构ID，value ：该结构对应的标准表Id
     */
    private static Map<Long, Set<Long>> getResult(Set<Long> intersectionIds, Map<Long, List<DynamicObject>> stdScmtMap) {
        // An empty id set returns an empty map at once.
        if (CollectionUtils.isEmpty(intersectionIds)) {
            return Maps.newHashMapWithExpectedSize(0);
        }
        //结果值
        HashMap<Long, Set<Long>> result = Maps.newHashMapWithExpectedSize(intersectionIds.size());
        //key:薪酬结构类别 value:标准表DynamicList
        for (Map.Entry<Long, List<DynamicObject>> entry : stdScmtMap.entrySet()) {
            //标准表对象
            List<DynamicObject> value = entry.getValue();
            for (DynamicObject dynamicObject : value) {
                //标准表ID在给定集合中
                if (intersectionIds.contains(dynamicObject.getLong("id"))) {
                    // A key is created only when one of that structure's rows passes the contains
                    // check, so a structure with no rows is absent rather than mapped to an empty
                    // set.
                    Set<Long> ids = result.computeIfAbsent(entry.getKey(), key -> new HashSet<>(16));
                    ids.add(dynamicObject.getLong("id"));
                }
            }
        }
        return result;
    }

    /**
     * 请传入"薪酬结构ID"
     * 根据传进来的薪酬结构ID，仅当该薪酬结构下只有一个标准表时返回其ID
     *
     * @param salaryStructureId 薪酬结构类别Id
     * @return 薪酬结构类别下对应的标准表Id，数量不为1时返回null
     */
    public static Long changeSalaryStructure(long salaryStructureId) {
        // An id of 0 is treated as no structure and returns null.
        if (0 != salaryStructureId) {
            //key为薪酬结构ID ： value 该结构下对应的standardScm标准表id
            Map<Long, Set<Long>> map = getStdscmIdsBySalaryStructureIds(Sets.newHashSet(salaryStructureId));
            // An id is returned only when exactly one table matches: {S:{10}} gives 10, while
            // {S:{10,11}} or a missing S gives null.
            if (map == null || map.get(salaryStructureId) == null || map.get(salaryStructureId).size() != 1) {
                return null;
            } else {
                return map.get(salaryStructureId).iterator().next();
            }
        }
        return null;
    }


    /**
     * dynamicObject supplies the old range and dy the new one. True when [bsed, bsled] of dy
     * overlaps the old range, as decided by SWCDateTimeUtils.isDateRangeOverlap.
     */
    public static boolean isCover(DynamicObject dy, DynamicObject dynamicObject) {
        Date oldBsed = dynamicObject.getDate("bsed");
        Date maxLoseEffectDate = SWCBaseUtils.getMaxLoseEffectDate();
        // A missing old end date is replaced with SWCBaseUtils.getMaxLoseEffectDate so the old
        // range is open-ended; the new dates are passed as read.
        Date oldBsled = dynamicObject.getDate("bsled") == null ? maxLoseEffectDate : dynamicObject.getDate("bsled");
        Date newBsed = dy.getDate("bsed");
        Date newBsled = dy.getDate("bsled");
        return SWCDateTimeUtils.isDateRangeOverlap(newBsed, newBsled, oldBsed, oldBsled);
    }
}
