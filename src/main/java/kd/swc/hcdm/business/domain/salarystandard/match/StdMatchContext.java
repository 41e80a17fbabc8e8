/*
 * Caches salary standard entities for one matching run and loads the ones it lacks in a single
 * batch. Both step getters check the shared cache `stdEntityMapData` first. They query
 * `hcdm_salarystandard` only for the ids that are missing, convert each loaded object through
 * `EntityConverter` with a fixed list of entry names, and store the result in the cache and the
 * returned map. The other methods run fresh lookups every time, with no caching: match strategy
 * rows, coefficient values through the shared `CoefficientService`, and currency amount precision.
 * The request id is taken from the current `RequestContext` when the context is built.
 */
package kd.swc.hcdm.business.domain.salarystandard.match;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.DomainFactory;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardEntryData;
import kd.swc.hcdm.business.domain.salarystandard.EntityConverter;
import kd.swc.hcdm.business.domain.stdapplication.domain.stdscm.entityservice.CoefficientService;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 缓存工资表数据
 */
public class StdMatchContext {

    /**
     * Obtained once when the class loads and shared by every instance.
     */
    private static CoefficientService coefficientService;
    /**
     * Entries are only ever added in this class and never removed, so cached entities last as long
     * as this context object.
     */
    private Map<Long, SalaryStandardEntryData> stdEntityMapData;
    private String requestId;

    static {
        coefficientService = DomainFactory.getInstance(CoefficientService.class);
    }

    public StdMatchContext() {
        this.stdEntityMapData = new NullableConcurrentHashMap<>(true);
        // Requires a current `RequestContext` at construction time; `setRequestId` can replace the
        // captured value later.
        this.requestId = RequestContext.get().getRequestId();
    }

    /**
     * 获取工资表的ThreadCache信息,不做移除
     */
    public Map<Long, SalaryStandardEntryData> getStdStep3EntityMapFromThreadCache(Set<Long> stdTabId) {
        Map<Long, SalaryStandardEntryData> resultMap = Maps.newHashMapWithExpectedSize(stdTabId.size());
        // 先从缓存中获取，没有的ID加入集合中，然后从库中查出来
        Set<Long> notInCacheIdSet = Sets.newHashSetWithExpectedSize(stdTabId.size());
        // When the cache is empty the per-id lookup is skipped and every requested id goes to the
        // database query.
        if (!stdEntityMapData.isEmpty()) {
            for (Long id : stdTabId) {
                SalaryStandardEntryData standardEntryData = stdEntityMapData.get(id);
                if (standardEntryData != null) {
                    resultMap.put(id, standardEntryData);
                } else {
                    notInCacheIdSet.add(id);
                }
            }
        } else {
            // This reuses the caller's set as the set of ids to query, rather than copying it.
            notInCacheIdSet = stdTabId;
        }

        // Ids that the database does not return get no entry in either map. For example, a request
        // for {1, 2} with 1 cached and 2 absent from the table returns only {1}, and the next call
        // queries 2 again.
        if (notInCacheIdSet.size() > 0) {
            Map<Long, DynamicObject> tabObjMap = querySalaryStdMap(notInCacheIdSet);
            // 获取工资表数据集合
            for (Map.Entry<Long, DynamicObject> entry : tabObjMap.entrySet()) {
                // The entry names choose which child entries of the loaded object are converted
                // into the entity.
                SalaryStandardEntryData tabEntity = EntityConverter
                    .fetchEntityFromModelWithEntryName(entry.getValue(),
                        new String[] {"salarystditem", "gradeentry", "rankentry", "contrastps", "contrastsumdata",
                            "salarystddata_a"});
                // The entity goes into the cache as well as the result, so later calls from either
                // step reuse it without querying.
                stdEntityMapData.put(entry.getKey(), tabEntity);
                resultMap.put(entry.getKey(), tabEntity);
            }
        }
        return resultMap;
    }

    /**
     * 获取工资表的ThreadCache信息,不做移除：第二步
     */
    public Map<Long, SalaryStandardEntryData> getStdStep2EntityMapFromThreadCache(Set<Long> stdTabId) {
        Map<Long, SalaryStandardEntryData> resultMap = Maps.newHashMapWithExpectedSize(stdTabId.size());
        // 先从缓存中获取，没有的ID加入集合中，然后从库中查出来
        Set<Long> notInCacheIdSet = Sets.newHashSetWithExpectedSize(stdTabId.size());
        if (!stdEntityMapData.isEmpty()) {
            for (Long id : stdTabId) {
                SalaryStandardEntryData standardEntryData = stdEntityMapData.get(id);
                if (standardEntryData != null) {
                    resultMap.put(id, standardEntryData);
                } else {
                    notInCacheIdSet.add(id);
                }
            }
        } else {
            notInCacheIdSet = stdTabId;
        }

        if (notInCacheIdSet.size() > 0) {
            Map<Long, DynamicObject> tabObjMap = querySalaryStdMap(notInCacheIdSet);
            // 获取工资表数据集合
            for (Map.Entry<Long, DynamicObject> entry : tabObjMap.entrySet()) {
                // This uses the same entry names as step three, in a different order. Because both
                // steps share one cache, an entity first loaded by either step is handed to the
                // other as it is.
                SalaryStandardEntryData tabEntity = EntityConverter
                    .fetchEntityFromModelWithEntryName(entry.getValue(),
                        new String[] {"gradeentry", "rankentry", "salarystditem", "salarystddata_a", "contrastps",
                            "contrastsumdata"});
                stdEntityMapData.put(entry.getKey(), tabEntity);
                resultMap.put(entry.getKey(), tabEntity);
            }
        }
        return resultMap;
    }

    public Map<Long, DynamicObject> getStdMatchStrategyMap(Set<Long> matchStrategyIds) {
        // Queried fresh on every call; nothing here is cached.
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_stdmatchstrategy");
        DynamicObjectCollection dys = helper
            .queryOriginalCollection("id,number,name,matchstrategy,plugin", new QFilter("id", "in", matchStrategyIds).toArray(), null);
        Map<Long, DynamicObject> resultMap = Maps.newHashMapWithExpectedSize(matchStrategyIds.size());
        // A null or empty query result gives an empty map, never null.
        if (dys == null || dys.isEmpty()) {
            return resultMap;
        }
        for (DynamicObject dy : dys) {
            // Rows are keyed by id, so a repeated id keeps the last row read.
            resultMap.put(dy.getLong("id"), dy);
        }
        return resultMap;
    }

    /**
     * 获取工资表信息ID 和 工资表entity
     */
    private Map<Long, DynamicObject> querySalaryStdMap(Set<Long> salaryStdIds) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_salarystandard");
        // 从库中查询工资表数据
        DynamicObject[] dynamicObjects = helper.loadDynamicObjectArray(new QFilter("id", "in", salaryStdIds).toArray());
        // The merge function keeps the later object when two share an id, so `toMap` does not
        // throw on duplicates.
        return Arrays.stream(dynamicObjects).collect(Collectors.toMap(object -> object.getLong("id"), Function.identity(), (o1, o2) -> o2));
    }

    public Map<Long, BigDecimal> getCoefficientValueByIds(Set<Long> coefficientIds) {
        // Delegates straight to the shared service without caching.
        return coefficientService.queryCoefficientValueByIds(coefficientIds);
    }

    public Map<Long, Integer> getCurrencyAmtPrecision(Set<Long> currencyIds) {
        // Null or empty input returns an empty map before any query is built.
        if (currencyIds == null || currencyIds.isEmpty()) {
            return new HashMap<>();
        }
        SWCDataServiceHelper helper = new SWCDataServiceHelper("bd_currency");
        Map<Long, Integer> currencyAmtPrecisionMap = Maps.newHashMapWithExpectedSize(currencyIds.size());
        DynamicObjectCollection dyObjs = helper.queryOriginalCollection("id, amtprecision", new QFilter("id", "in", currencyIds).toArray());

        // 获取币别金额精度
        for (DynamicObject dyObj : dyObjs) {
            // Currencies missing from `bd_currency` get no entry, so callers must handle an absent
            // precision.
            currencyAmtPrecisionMap.put(dyObj.getLong("id"), dyObj.getInt("amtprecision"));
        }
        return currencyAmtPrecisionMap;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
