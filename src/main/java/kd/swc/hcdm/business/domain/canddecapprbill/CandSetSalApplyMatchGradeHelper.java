/*
 * Fills a salary application's salary structure and salary standard from each other, after
 * clearing values that are disabled or that belong to another country. queryAndTransToStdScmMap is
 * run first: it loads enabled, status C, current-version standards and builds a map from structure
 * id to standards, plus a map from boid to standard. fillSalStructAndScm then reads the first of
 * these maps. A value is filled in only when the match is unique, so an ambiguous structure or
 * standard stays empty. buildDynWithId builds an id-only reference object used to set a base-data
 * field.
 */
package kd.swc.hcdm.business.domain.canddecapprbill;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 调薪申请单-匹配档案信息帮助类
 */
public class CandSetSalApplyMatchGradeHelper {
    private static final Log LOGGER = LogFactory.getLog(CandSetSalApplyMatchGradeHelper.class);

    /**
     * Built with an empty entity code; buildDynWithId always passes an explicit entity code to
     * generateEmptyDynamicObject.
     */
    private final static HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("");

    /**
     * 创建某个id对应的动态对象
     *
     * @param entityCode       实体编码
     * @param id               id标识
     * @return                 id对应的动态对象
     */
    public static DynamicObject buildDynWithId(String entityCode, Long id) {
        // A null or zero id gives null, so the result can be set straight onto a field to clear
        // it.
        if (id == null || id == 0L) {
            return null;
        }
        DynamicObject dynamicObject =
                serviceHelper.generateEmptyDynamicObject(entityCode);
        dynamicObject.set("id", id);
        return dynamicObject;
    }

    /**
     * 填充薪酬结构和薪酬标准
     *
     * @param applyDyn             调薪申请单dy
     * @param structAndBoScmMap    薪酬结构和薪酬标准的对应关系
     */
    public static void fillSalStructAndScm(DynamicObject applyDyn, Map<Long, List<DynamicObject>> structAndBoScmMap) {
        // Order matters: disabled values are cleared first, then country mismatches. A true result
        // from either check stops matching for this call, even if the other field is still set.
        if (validateForbid(applyDyn)) {
            LOGGER.info("[candbotp] validateForbid = true...");
            return;
        }
        // 国家为空或与薪酬结构、薪酬标准的国家不一致时不再匹配
        if (validateForCountry(applyDyn)) {
            LOGGER.info("[candbotp] validateForbid = true...");
            return;
        }
        DynamicObject salStructureDyn = applyDyn.getDynamicObject("salarystructure");
        DynamicObject stdScmBoidDyn = applyDyn.getDynamicObject("stdscm");

        if (salStructureDyn == null && stdScmBoidDyn == null) {
            // 薪酬结构和标准值都为空时 无需拉取
            LOGGER.info("[candbotp] salStructureDyn == null && stdScmVidDyn == null...");
            return;
        }
        // 标准值已经匹配，需要通过标准值拉取薪酬结构
        if (stdScmBoidDyn != null && salStructureDyn == null) {
            DynamicObjectCollection salaryStructDyns = stdScmBoidDyn.getDynamicObjectCollection("salaystructure");
            // 当且仅当只有一个薪酬结构的时候，才赋值这个薪酬结构
            if (salaryStructDyns.size() == 1) {
                long salaryStructureId = salaryStructDyns.get(0).getLong("fbasedataid_id");
                applyDyn.set("salarystructure", buildDynWithId("hcdm_salaystructure", salaryStructureId));
            }
            return;
        }
        // 薪酬结构已经匹配，需要通过薪酬结构拉取标准值
        if (salStructureDyn != null && stdScmBoidDyn == null) {
            long structId = salStructureDyn.getLong("id");
            // The map is keyed by structure id, as built in queryAndTransToStdScmMap. A null map,
            // a missing key or more than one standard leaves stdscm empty.
            if (structAndBoScmMap != null) {
                LOGGER.info("[candbotp] structAndBoidScmMap {}", structAndBoScmMap);
                List<DynamicObject> list = structAndBoScmMap.get(structId);
                if (!CollectionUtils.isEmpty(list)) {
                    // 当且仅当只有一个标准值的时候，才赋值这个标准值
                    if (list.size() == 1) {
                        stdScmBoidDyn = list.get(0);
                        applyDyn.set("stdscm", stdScmBoidDyn);
                    }
                }
            }
        }
    }

    /**
     * 如果国家为空或与薪酬结构、薪酬标准的国家不一致，相应置空
     *
     * @param applyDyn 待校验单据
     * @return 是否有置空
     */
    private static boolean validateForCountry(DynamicObject applyDyn) {
        // A missing country clears both fields and reports a change, so fillSalStructAndScm stops.
        DynamicObject country = applyDyn.getDynamicObject("country");
        if (null == country) {
            applyDyn.set("salarystructure", null);
            applyDyn.set("stdscm", null);
            return true;
        }

        DynamicObject salStructureDyn = applyDyn.getDynamicObject("salarystructure");
        DynamicObject stdScmDyn = applyDyn.getDynamicObject("stdscm");
        boolean result = false;

        // 通过薪酬标准查询该薪酬标准是否属于该国家
        if (null != stdScmDyn) {
            // 查询薪酬标准对应的国家id
            SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_stdscm");
            // One query per field that is set. The result is read directly, so the referenced
            // standard must exist.
            DynamicObject dynamicObject = helper.queryOriginalOne("id,country.id", new QFilter[]{
                new QFilter("id", "=", stdScmDyn.getLong("id"))
            });
            long stdScmCountryId = dynamicObject.getLong("country.id");
            // Compares primitive longs. A mismatch clears only that field, and both checks always
            // run, so both fields can be cleared in one call.
            if (country.getLong("id") != stdScmCountryId) {
                applyDyn.set("stdscm", null);
                result = true;
            }
        }
        if (null != salStructureDyn) {
            // 查询薪酬结构对应的国家id
            SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_salaystructure");
            DynamicObject structDy = helper.queryOriginalOne("id,country.id", new QFilter[]{
                new QFilter("id", "=", salStructureDyn.getLong("id"))
            });
            long structCountryId = structDy.getLong("country.id");
            if (country.getLong("id") != structCountryId) {
                applyDyn.set("salarystructure", null);
                result = true;
            }
        }

        return result;
    }

    // 校验薪酬结构和薪酬标准是否停用，停用则置空
    public static boolean validateForbid(DynamicObject applyDyn) {
        DynamicObject salStructureDyn = applyDyn.getDynamicObject("salarystructure");
        DynamicObject stdScmVidDyn = applyDyn.getDynamicObject("stdscm");

        boolean isForbid = false;
        // Reads the enable flag from the referenced object already on the bill; no query is made.
        if (salStructureDyn != null && !salStructureDyn.getBoolean("enable")) {
            applyDyn.set("salarystructure", null);
            isForbid = true;
        }
        if (stdScmVidDyn != null && !stdScmVidDyn.getBoolean("enable")) {
            applyDyn.set("stdscm", null);
            isForbid = true;
        }

        return isForbid;
    }

    /**
     * 查询薪酬标准单据，转为结构id和boid的组合，同时保存boid和dy的关系
     *
     * @param salStructIdSet     薪酬结构id集合
     * @param stdScmIdSet        薪酬标准id和boid集合
     * @param structAndBoidScmMap     薪酬结构id同薪酬标准BOID的返回值
     * @param scmBoDynMap              薪酬标准的BO ID和dy的返回值
     */
    public static void queryAndTransToStdScmMap(Set<Long> salStructIdSet, Set<Long> stdScmIdSet,
                                                Map<Long, List<DynamicObject>> structAndBoidScmMap,
                                                Map<Long, DynamicObject> scmBoDynMap) {
        DynamicObject[] stdScmDyns = queryStdScmBoDyns(salStructIdSet, stdScmIdSet);

        if (stdScmDyns == null) {
            return;
        }

        for (DynamicObject stdScmDyn : stdScmDyns) {
            long boid = stdScmDyn.getLong("boid");
            // 非当前版本的薪酬标准不计算
            if (!stdScmDyn.getBoolean("iscurrentversion")) {
                continue;
            }
            DynamicObjectCollection structDyns = stdScmDyn.getDynamicObjectCollection("salaystructure");
            for (DynamicObject structDyn : structDyns) {
                long structId = structDyn.getLong("fbasedataid_id");
                // A standard linked to several structures is added under each one. For example,
                // standard S with structures 1 and 2 gives {1:[S], 2:[S]}, and S's boid maps to S.
                List<DynamicObject> list = structAndBoidScmMap.computeIfAbsent(structId, key -> new ArrayList<>());
                list.add(stdScmDyn);
            }
            // A later standard with the same boid replaces the earlier entry.
            scmBoDynMap.put(boid, stdScmDyn);
        }
    }

    private static DynamicObject[] queryStdScmBoDyns(Set<Long> salStructIdSet, Set<Long> stdScmIdSet) {
        QFilter idFilter = null;
        // Ids are matched against either id or boid, so the set may hold version ids, business ids
        // or both.
        if (!CollectionUtils.isEmpty(stdScmIdSet)) {
            idFilter = new QFilter("id", "in", stdScmIdSet);
            idFilter.or("boid", "in", stdScmIdSet);
        }

        if (!CollectionUtils.isEmpty(salStructIdSet)) {
            // Structure ids are ORed with the id condition, so a standard matching any of the
            // rules is returned.
            QFilter structFilter = new QFilter("entryentity.salstructurent.id", "in", salStructIdSet);
            if (idFilter == null) {
                idFilter = structFilter;
            } else {
                idFilter.or(structFilter);
            }
        }
        // With both sets empty there is no query; the caller treats the null result as no
        // standards.
        if (idFilter == null) {
            return null;
        }

        // These fixed conditions are ANDed with the combined id filter: enabled, status C, current
        // version and datastatus 1.
        QFilter defaultFilter = new QFilter("enable", "=", "1");
        defaultFilter.and("status", "=", "C");
        defaultFilter.and("iscurrentversion", "=", "1");
        defaultFilter.and("datastatus", "=", "1");
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hcdm_stdscm");
        return hrBaseServiceHelper.loadDynamicObjectArray(new QFilter[]{defaultFilter, idFilter});
    }
}
