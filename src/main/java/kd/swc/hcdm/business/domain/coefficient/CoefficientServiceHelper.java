/*
 * Matches people to salary coefficient values. For each request it checks every listed coefficient
 * table, reads the person attribute that table compares against, and returns the record whose
 * dimension value equals the person's value. Current-version records for all requested tables come
 * from one query, and the attribute configs for the applying entity come from a second. Org
 * structure data comes from one remote haos call. These are reshaped into per-table lookup maps
 * before the per-request loop runs. For administrative-org tables with no exact hit, the search
 * climbs the person's org path to an ancestor org that has records.
 */
package kd.swc.hcdm.business.domain.coefficient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.sdk.swc.hcdm.common.dto.scm.StdCoefficientMatchParam;
import kd.sdk.swc.hcdm.common.dto.scm.StdCoefficientMatchResult;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCMServiceUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections4.MapUtils;

public class CoefficientServiceHelper {

    private static final Log LOGGER = LogFactory.getLog(CoefficientServiceHelper.class);


    /**
     * Returns one inner list per param, in input order, so callers can pair results by index; a
     * param with no tables still gets an empty list. A table is skipped when it has no loaded
     * records, no attribute configured for applyEntity, or no person value for that attribute.
     * Otherwise it adds exactly one result, possibly empty, tagged with the param's unionId. Null
     * or empty params return an immutable empty list.
     */
    public static List<List<StdCoefficientMatchResult>> matchCoefficientVersion(List<StdCoefficientMatchParam> params, String applyEntity) {
        if (CollectionUtils.isEmpty(params)) {
            return Collections.emptyList();
        }
        // 获取参数里的所有薪酬系数表id
        List<Long> tabIdList = params.stream().flatMap(item -> Optional.ofNullable(item.getCoefficientTableList()).orElseGet(Collections::emptyList).stream()).collect(Collectors.toList());
        // 加载所有相关的薪酬系数数据
        DynamicObject[] coeObjects = queryCoefficientList(tabIdList);
        // 获取这些系数使用的人员属性id配置id
        List<Long> confIdList = Arrays.stream(coeObjects).map(item -> item.getLong("coefficienttab.coefficientdim.contrastpropconf.id")).collect(Collectors.toList());
        // 查找对应的人员属性
        DynamicObject[] confObjects = queryPersonConf(applyEntity, confIdList);
        // 新建confId和人员属性id的映射
        Map<Long, String> propConfMap = Arrays.stream(confObjects).collect(Collectors.toMap(item -> item.getLong("id"), item -> item.getString("entryentity.applyfield")));
        // 键为矩阵表id，值为匹配需要的数据结构
        Map<Long, Map<String, Object>> matchDataMap = createMatchDataMap(coeObjects, propConfMap);
        // 组织信息，key为组织id，值为组织信息map
        Map<String, Map<String, Object>> orgDataMap = createOrgMatchData(coeObjects, params, propConfMap);
        // 每一组matchParam结果都与之对应
        List<List<StdCoefficientMatchResult>> result = new ArrayList<>(10);
        for (StdCoefficientMatchParam param : params) {
            List<StdCoefficientMatchResult> singleResultList = new ArrayList<>(10);
            result.add(singleResultList);
            List<Long> tableList = param.getCoefficientTableList();
            if (CollectionUtils.isEmpty(tableList)) {
                continue;
            }
            // The person map is read without a null check, so every param that lists tables must
            // supply one.
            Map<String, Object> psersonDataMap = param.getPsersonDataMap();
            Date matchDate = param.getMatchDate();
            for (Long tableId : tableList) {
                Map<String, Object> dataMap = matchDataMap.get(tableId);
                if (CollectionUtils.isEmpty(dataMap)) {
                    continue;
                }
                String personProp = MapUtils.getString(dataMap, "personProp");
                if (SWCStringUtils.isEmpty(personProp)) {
                    continue;
                }
                Object personPropValue = psersonDataMap.get(personProp);
                if (personPropValue == null) {
                    continue;
                }
                List<StdCoefficientMatchResult> matchResults = matchSingleVersion(dataMap, matchDate, personPropValue, orgDataMap);
                matchResults.forEach(item -> item.setUnionId(param.getUnionId()));
                singleResultList.addAll(matchResults);
            }
        }
        return result;
    }

    /**
     * Collects the org ids the upward search may need: the dimension values of admin-org records,
     * plus each person's nonzero value for every attribute those records compare against. It
     * returns org id as a string mapped to that org's structure fields, as given by
     * queryOrgStructToMap.
     */
    private static Map<String, Map<String, Object>> createOrgMatchData(DynamicObject[] coeObjects, List<StdCoefficientMatchParam> params, Map<Long, String> propConfMap) {
        List<Long> orgIdList = new ArrayList<>(10);
        List<String> adminOrgPropList = new ArrayList<>(10);
        for (DynamicObject coe : coeObjects) {
            String dimClass = coe.getString("dimclass");
            // Only records whose dimension class is the admin-org type contribute, compared
            // without regard to case.
            if ("haos_adminorghrf7".equalsIgnoreCase(dimClass)) {
                long confId = coe.getLong("coefficienttab.coefficientdim.contrastpropconf.id");
                long dimValue = coe.getLong("dimvalue");
                String prop = MapUtils.getString(propConfMap, confId);
                adminOrgPropList.add(prop);
                orgIdList.add(dimValue);
            }
        }
        for (StdCoefficientMatchParam param : params) {
            Map<String, Object> psersonDataMap = param.getPsersonDataMap();
            for (String prop : adminOrgPropList) {
                Long tempId = MapUtils.getLong(psersonDataMap, prop);
                if (tempId != null && tempId != 0L) {
                    orgIdList.add(tempId);
                }
            }
        }
        // With no ids the remote call is skipped, and the later org lookups then yield empty
        // Optionals.
        if (CollectionUtils.isEmpty(orgIdList)) {
            return Collections.emptyMap();
        }
        // Passes the ids, the current date and TRUE. The returned keys are later read as
        // String.valueOf(orgId), and their structnumber and longnumber values are used.
        return (Map<String, Map<String, Object>>) SWCMServiceUtils.invokeHRMPService("haos",
                "IHAOSBatchAdminOrgInfoQueryService", "queryOrgStructToMap", new Object[]{orgIdList, new Date(), Boolean.TRUE});
    }

    /**
     * Finds the coefficient for one table and one person value. It first looks up the exact value
     * among the table's dimension values. Only for admin-org tables where some record includes
     * subordinates does it then walk up the person's org path. It always returns one element: the
     * found record's source version id and value, or an empty result.
     */
    private static List<StdCoefficientMatchResult> matchSingleVersion(Map<String, Object> dataMap, Date matchDate, Object personPropValue, Map<String, Map<String, Object>> orgDataMap) {
        // 层级是否包含下级
        Map<Long, Boolean> isIncludeSubMap = (Map<Long, Boolean>) MapUtils.getMap(dataMap, "isIncludeSubMap", Collections.emptyMap());
        // 本层级匹配
        Map<Long, List<DynamicObject>> table = (Map<Long, List<DynamicObject>>) MapUtils.getMap(dataMap, "dimValueCoeObjectMap", Collections.emptyMap());
        // 维值类型
        String dimClass = MapUtils.getString(dataMap, "dimClass");
        // 从本层级获取
        List<DynamicObject> dynamicObjects = table.get(personPropValue);
        // 本层级找不到，需要向上层级查找,需要存在包含下级的维值，并且维值类型为行政组织
        if (CollectionUtils.isEmpty(dynamicObjects) && isIncludeSubMap.containsValue(Boolean.TRUE) && "haos_adminorghrf7".equalsIgnoreCase(dimClass)) {
            // An org without a long number gives an empty string, which splits into one element,
            // so the upward search is skipped.
            String userOrgLongNumber = getOrgLongNumber(orgDataMap, (Long) personPropValue).orElse("");
            String[] split = userOrgLongNumber.split("!");
            // For a long number A!B!C the loop below starts at index length-2, so C is skipped and
            // B and then A are tried, nearest first.
            if (split.length > 1) {
                // Maps the struct number of every dimension value that includes its subordinates
                // back to that value; values without org data are left out.
                Map<String, Long> orgMap = new HashMap<>(isIncludeSubMap.size());
                isIncludeSubMap.forEach((dimValue, includeSub) -> {
                    Optional<String> orgStructNumberOp = getOrgStructNumber(orgDataMap, dimValue);
                    if (!Boolean.TRUE.equals(includeSub) || !orgStructNumberOp.isPresent()) {
                        return;
                    }
                    String orgStructNumber = orgStructNumberOp.get();
                    orgMap.put(orgStructNumber, dimValue);
                });
                // Stops at the first segment that matches a struct number and has records; if none
                // does, dynamicObjects keeps what the exact lookup returned.
                for (int i = split.length -2; i >= 0; i--) {
                    String orgStructNumber = split[i];
                    Long dimValue = orgMap.get(orgStructNumber);
                    if (dimValue != null) {
                        dynamicObjects = table.get(dimValue);
                        if (!CollectionUtils.isEmpty(dynamicObjects)) {
                            break;
                        }
                    }
                }
            }
        }
        List<StdCoefficientMatchResult> singleResultList = new ArrayList<>(10);
        // With no match it still adds one default result, so every table that is looked up
        // contributes exactly one entry.
        if (CollectionUtils.isEmpty(dynamicObjects)) {
            singleResultList.add(new StdCoefficientMatchResult());
            return singleResultList;
        }
        // When several records share the matched dimension value, findAny picks one of them.
        dynamicObjects.stream().findAny().ifPresent(coe -> singleResultList.add(new StdCoefficientMatchResult(coe.getLong("sourcevid"), coe.getBigDecimal("coefficientvalue"))));
        // The match date feeds only this log line, which falls back to the current time when the
        // date is null.
        LOGGER.info("matchSingleVersion ,matchDate = {}, result = {}", SWCDateTimeUtils.format(Optional.ofNullable(matchDate).orElseGet(TimeServiceHelper::now)), singleResultList.size());
        return singleResultList;
    }

    /**
     * Looks up the org by its id as a string; an empty map, unknown id or blank struct number
     * gives an empty Optional.
     */
    private static Optional<String> getOrgStructNumber(Map<String, Map<String, Object>> orgDataMap, Long orgId) {
        if (CollectionUtils.isEmpty(orgDataMap)) {
            return Optional.empty();
        }
        Map<String, Object> orgData = orgDataMap.getOrDefault(String.valueOf(orgId), Collections.emptyMap());
        String structNumber = MapUtils.getString(orgData, "structnumber");
        if (SWCStringUtils.isEmpty(structNumber)) {
            return Optional.empty();
        }
        return Optional.of(structNumber);
    }



    /**
     * Same lookup for the long number, whose !-separated segments are compared against struct
     * numbers in the upward search.
     */
    private static Optional<String> getOrgLongNumber(Map<String, Map<String, Object>> orgDataMap, Long orgId) {
        if (CollectionUtils.isEmpty(orgDataMap)) {
            return Optional.empty();
        }
        Map<String, Object> orgData = orgDataMap.getOrDefault(String.valueOf(orgId), Collections.emptyMap());
        String longNumber = MapUtils.getString(orgData, "longnumber");
        if (SWCStringUtils.isEmpty(longNumber)) {
            return Optional.empty();
        }
        return Optional.of(longNumber);
    }

    /**
     * 创建匹配数据结构
     */
    private static Map<Long, Map<String, Object>> createMatchDataMap(DynamicObject[] coeObjects, Map<Long, String> propConfMap) {
        // Groups the records by table id. Each table holds dimClass, personProp,
        // dimValueCoeObjectMap (dimension value to its records) and isIncludeSubMap (dimension
        // value to whether any of its records includes subordinates).
        Map<Long, Map<String, Object>> matchDataMap = new HashMap<>(16);
        for (DynamicObject coe : coeObjects) {
            long dimId = coe.getLong("coefficienttab.coefficientdim.id");
            long coeTabId = coe.getLong("coefficienttab.id");
            long confId = coe.getLong("coefficienttab.coefficientdim.contrastpropconf.id");
            long dimValue = coe.getLong("dimvalue");
            String dimClass = coe.getString("dimclass");
            // coeTabId -> dataValueMap
            Map<String, Object> dataValueMap = matchDataMap.computeIfAbsent(coeTabId, item -> new HashMap<>(16));
            // 存回去 dimClass ，personProp
            dataValueMap.put("dimClass", dimClass);
            // Each record overwrites dimClass, so the last one wins. putIfAbsent on a HashMap also
            // replaces a stored null, so the first non-null attribute name is kept.
            dataValueMap.putIfAbsent("personProp", MapUtils.getString(propConfMap, confId));
            // 获取的是帮助我们在本层级读取数据的map
            // dimValue -> [coe]
            Map<Long, List<DynamicObject>> table = (Map<Long, List<DynamicObject>>) dataValueMap.computeIfAbsent("dimValueCoeObjectMap", item -> new HashMap<>(16));
            List<DynamicObject> coeObjectList = table.computeIfAbsent(dimValue, item -> new ArrayList<>(10));
            // 本层级存这些数据
            coeObjectList.add(coe);
            // dimValue -> isIncludeSub
            Map<Long, Boolean> isIncludeSubMap = (Map<Long, Boolean>) dataValueMap.computeIfAbsent("isIncludeSubMap", item -> new HashMap<>(16));
            boolean isIncludeSub = coe.getBoolean("isincludesub");
            // The flags are ORed per dimension value: false and then true for value 5 leaves 5
            // mapped to true, and a later false does not reset it.
            isIncludeSubMap.compute(dimValue, (key, oldValue) -> Optional.ofNullable(oldValue).orElse(Boolean.FALSE) || isIncludeSub);
        }
        return matchDataMap;
    }

    /**
     * Loads configs among the given ids whose entry targets applyEntity. The caller maps each id
     * to the entry's applyfield, which is the key read from the person data map.
     */
    private static DynamicObject[] queryPersonConf(String applyEntity, List<Long> confIdList) {
        SWCDataServiceHelper personPropHelper = new SWCDataServiceHelper("hcdm_contrastpropconf");
        DynamicObject[] confObjects = personPropHelper.queryOriginalArray("id,entryentity.applyfield,entryentity.applyentity",
                new QFilter[]{
                        new QFilter("id", "in", confIdList),
                        new QFilter("entryentity.applyentity", "=", applyEntity)
                });
        return confObjects;
    }

    /**
     * 查找这些表下维值是适用人员的当前版本系数记录
     */
    private static DynamicObject[] queryCoefficientList(List<Long> tabIdList) {
        // Keeps only enabled, current-version records with data status 1 in enabled tables, for
        // all requested tables in one query.
        SWCDataServiceHelper coeHelper = new SWCDataServiceHelper("hcdm_coefficient");
        DynamicObject[] coeObjects = coeHelper.queryOriginalArray("id,"
                        + "coefficienttab.id,"
                        + "coefficienttab.coefficientdim.id,"
                        + "coefficienttab.coefficientdim.contrastpropconf.id,"
                        + "bsed,"
                        + "bsled,"
                        + "dimclass,"
                        + "dimvalue,"
                        + "coefficientvalue,"
                        + "isincludesub,"
                        + "iscurrentversion,"
                        + "boid,"
                        + "sourcevid",
                new QFilter[]{
                        new QFilter("coefficienttab.id", "in", tabIdList),
                        new QFilter("enable", "=", "1"),
                        new QFilter("iscurrentversion", "=", "1"),
                        new QFilter("coefficienttab.enable", "=", "1"),
                        new QFilter("datastatus", "=", "1")
                });
        return coeObjects;
    }


}
