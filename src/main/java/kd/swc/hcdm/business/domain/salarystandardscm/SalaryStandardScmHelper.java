/*
 * Reads salary standard mapping records (hcdm_stdscm) through SWCDataServiceHelper and groups them
 * in memory, by header id or by salary structure id. Each method builds a QFilter, fetches the
 * records, then groups them. The methods differ in which status filters apply and in where
 * structure membership is read from: the entry rows, or the header's salaystructure multi-basedata
 * field. On null input each returns an empty mutable map rather than null.
 */
package kd.swc.hcdm.business.domain.salarystandardscm;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

import org.apache.commons.collections.CollectionUtils;

public class SalaryStandardScmHelper {

    private static Log logger = LogFactory.getLog(SalaryStandardScmHelper.class);

    /**
     * 根据id查询薪酬标准映射
     *
     * @param idStcIds ids
     * @return Map key薪酬标准映射id
     */
    public static Map<Long, List<DynamicObject>> queryStdScmByIds(Map<Long, Set<Long>> idStcIds) {
        // Only null is short-circuited; an empty map still runs the query, with an empty id list.
        if(idStcIds == null){
            return Maps.newHashMapWithExpectedSize(16);
        }
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_stdscm");
        QFilter qFilter = new QFilter("id", "in", idStcIds.keySet());
        // Only headers with enable 1 and status C come back. Requested ids that fail either filter
        // are absent from the result keys.
        qFilter.and("enable", "=", "1");
        qFilter.and("status", "=", "C");

        DynamicObject[] resultDynamicObjects = helper.query("id,entryentity,entryentity.appscope,entryentity.salstructurent,"
                + "entryentity.salstructurent,entryentity.standarditem,entryentity.standarditem.enable,entryentity.standarditem.status,"
                + "entryentity.salarystandard,entryentity.stdscmcoetab,entryentity.excesscontrol,sourcevid,"
            + "entryentity.ismatchgraderank,entryentity.matchstrategyid", new QFilter[] { qFilter });
        // Keys are header ids, and each value keeps only the entries whose structure lies in the
        // set supplied for that header. A header with no matching entry still appears, mapped to
        // an empty list. Collectors.toMap would throw IllegalStateException if two returned
        // objects shared an id.
        Map<Long, List<DynamicObject>> result = Arrays.stream(resultDynamicObjects).collect(Collectors.toMap(
                // key对象id
                object -> object.getLong("id"),
                // 获取对象行列表 且在传入的薪酬结构id范围内的分录
                object -> object.getDynamicObjectCollection("entryentity").stream().filter(entryItem -> {
                    // The allowed set is looked up again for each entry, from that entry's parent
                    // header id.
                    Set<Long> stcScmIdSet = idStcIds.get(object.getLong("id"));
                    // Example: for {5: {10, 20}}, entries on structures 10, 30 and 0 keep only 10.
                    // A set that is empty or contains 0 keeps nothing, so 0 never acts as a
                    // wildcard.
                    return CollectionUtils.isNotEmpty(stcScmIdSet)
                            && !stcScmIdSet.contains(0L)
                            && entryItem.getLong("salstructurent.id") != 0
                            && stcScmIdSet.contains(entryItem.getLong("salstructurent.id"));
                }).collect(Collectors.toList())
        ));
        return result;
    }

    /**
     * 根据薪酬结构id查询薪酬标准映射
     *
     * @param structureIds 薪酬结构id
     * @return key薪酬结构id
     */
    public static Map<Long, List<DynamicObject>> queryStdScmMapByStructureIds(Set<Long> structureIds) {
        // Only null is guarded; an empty set still issues the query.
        if(structureIds == null){
            return Maps.newHashMapWithExpectedSize(16);
        }
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_stdscm");
        QFilter qFilter = new QFilter("entryentity.salstructurent.id", "in", structureIds);
        qFilter.and("enable", "=", "1");
        qFilter.and("status", "=", "C");
        // Adds a current-version condition on top of the enable and status filters.
        qFilter.and("iscurrentversion", "=", Boolean.TRUE);

        String selectProps = "id,name,boid,salaystructure,sourcevid,createorg,"
            + "entryentity,entryentity.salstructurent,entryentity.salstructurent,"
            + "entryentity.standarditem,entryentity.salarystandard,entryentity.stdscmcoetab";

        DynamicObject[] dynamicObjects = helper.load(selectProps, new QFilter[] { qFilter });

        // Only structures that collect at least one record become keys, so callers must treat a
        // missing key as "no mapping".
        Map<Long, List<DynamicObject>> result = Maps.newHashMapWithExpectedSize(structureIds.size());

        for (DynamicObject dynamicObject : dynamicObjects) {
            // Grouping reads the header's salaystructure field, not the entry rows the filter
            // matched on. A header matched through an entry is dropped unless salaystructure also
            // lists a requested id. The cast requires that field to hold a multi-basedata
            // collection.
            MulBasedataDynamicObjectCollection salaryStructures = (MulBasedataDynamicObjectCollection) dynamicObject.get("salaystructure");
            for (DynamicObject salaryStructure : salaryStructures) {
                // A header listing several requested structures is added under each of them, and
                // the same DynamicObject instance is shared across those lists.
                if (structureIds.contains(salaryStructure.getLong("fbasedataid_id"))) {
                    List<DynamicObject> list = result.computeIfAbsent(salaryStructure.getLong("fbasedataid_id"), key -> new ArrayList<>());
                    list.add(dynamicObject);
                }
            }
        }

        return result;
    }

    /**
     * 按分录中的薪酬结构id查询当前版本的薪酬标准映射（数据状态为0、1）
     *
     * @param structureIds 薪酬结构id
     * @return key薪酬结构id
     */
    public static Map<Long, List<DynamicObject>>  queryAllStdScmByStructureIds(Set<Long> structureIds) {
        // Unlike the other two methods, an empty set is also short-circuited, so no query is sent.
        if(structureIds == null || structureIds.isEmpty()){
            return Maps.newHashMapWithExpectedSize(16);
        }
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_stdscm");
        QFilter qFilter = new QFilter("entryentity.salstructurent.id", "in", structureIds);
        qFilter.and(new QFilter("iscurrentversion", "=", Boolean.TRUE));
        // Filters on datastatus 0 or 1 instead of enable and status, so rows are selected on a
        // different field than in the two methods above.
        qFilter.and("datastatus", "in", new String[]{ "0", "1" });

        String selectProps = "id,name,boid,salaystructure,sourcevid,"
            + "entryentity,entryentity.salstructurent,entryentity.salstructurent,"
            + "entryentity.standarditem,entryentity.salarystandard," + "entryentity.stdscmcoetab";

        DynamicObject[] stdScmDys = helper.load(selectProps, new QFilter[] { qFilter });
        Map<Long, List<DynamicObject>> result = Maps.newHashMapWithExpectedSize(structureIds.size());
        // The first pass maps each header id to the set of its entry structure ids, so a structure
        // repeated across entries counts once.
        Map<Long, Set<Long>> stdScmIdAndStructId = new HashMap<>(16);
        for(DynamicObject stdScmDy : stdScmDys){
            DynamicObjectCollection dyColl = stdScmDy.getDynamicObjectCollection("entryentity");
            Set<Long> structIds = stdScmIdAndStructId.computeIfAbsent(stdScmDy.getLong("id"), val -> new HashSet<>(16));
            for(DynamicObject entryDy : dyColl){
                structIds.add(entryDy.getLong("salstructurent.id"));
            }
        }
        // Example: header A with entries on structures 1, 2, 2 and 3, requested {2, 3, 9}, gives
        // {2: [A], 3: [A]}. A is listed once under 2 despite two entries, and 9 gets no key.
        for(DynamicObject stdScmDy : stdScmDys){
            // Never null here, because the first pass created a set for every header id in the
            // same array.
            Set<Long> structIds = stdScmIdAndStructId.get(stdScmDy.getLong("id"));
            for(Long structId : structIds) {
                if(structureIds.contains(structId)) {
                    List<DynamicObject> stdScmDyList = result.computeIfAbsent(structId, key -> new ArrayList<>());
                    stdScmDyList.add(stdScmDy);
                }
            }
        }
        return result;
    }

}
