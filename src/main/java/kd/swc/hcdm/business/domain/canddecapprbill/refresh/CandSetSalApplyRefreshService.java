/*
 * Runs chains of refreshers over candidate salary-setting applications and merges their per-bill
 * results into one map keyed by id. validateAndRefreshPersonByApplies first screens bills through
 * CandSetSalApplyRefreshHelper, then runs the person chain (PersonOnbrdRefresher, then
 * PersonAdminOrgRefresher) on the bills that pass. refreshPersonAndItemByApplies runs the person
 * chain. For bills that chain changed, it runs ItemEntrySetSalRefresher, then
 * ItemEntryClearRefresher on the entry rows whose results show a change. doRefresh is the shared
 * engine: refreshers run in list order, and one flagged isOnlyRefreshLastChangedData sees only the
 * targets the previous refresher reported changed.
 */
package kd.swc.hcdm.business.domain.canddecapprbill.refresh;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hcdm.business.domain.canddecapprbill.refresh.entity.RefreshResult;
import kd.swc.hcdm.business.domain.canddecapprbill.refresh.refresher.ItemEntryClearRefresher;
import kd.swc.hcdm.business.domain.canddecapprbill.refresh.refresher.ItemEntrySetSalRefresher;
import kd.swc.hcdm.business.domain.canddecapprbill.refresh.refresher.PersonAdminOrgRefresher;
import kd.swc.hcdm.business.domain.canddecapprbill.refresh.refresher.PersonOnbrdRefresher;
import kd.swc.hcdm.business.domain.canddecapprbill.refresh.refresher.api.ICandSetSalApplyRefresher;

public class CandSetSalApplyRefreshService {

    private static final Log LOGGER = LogFactory.getLog(CandSetSalApplyRefreshService.class);
    /**
     * 更新
     * @param applyDyn
     * @return
     */
    public static RefreshResult validateAndRefreshPersonByApply(DynamicObject applyDyn) {
        if (applyDyn == null) {
            return null;
        }
        // 批量
        Map<Long, RefreshResult> resultMap = validateAndRefreshPersonByApplies(Lists.newArrayList(applyDyn));
        if (resultMap == null || resultMap.size() == 0) {
            return null;
        }
        return resultMap.get(applyDyn.getLong("id"));
    }

    /**
     * 更新
      * @param applyDyns
     * @return
     */
    public static Map<Long, RefreshResult> validateAndRefreshPersonByApplies(List<DynamicObject> applyDyns) {

        // Returns null for null or empty input, unlike the empty or rejection-only map returned
        // when no bill passes screening.
        if (CollectionUtils.isEmpty(applyDyns)) {
            return null;
        }
        // The linked map keeps rejection results first, in input order, followed by refresh
        // results; putAll overwrites any key present in both.
        Map<Long, RefreshResult> resultMap = Maps.newLinkedHashMapWithExpectedSize(applyDyns.size());
        List<DynamicObject> canRefreshApplys = CandSetSalApplyRefreshHelper.filterCanRefreshApplies(applyDyns,
                resultMap);
        if (CollectionUtils.isEmpty(canRefreshApplys)) {
            return resultMap;
        }
        Map<Long, RefreshResult> refreshResultMap = refreshPersonByPersons(canRefreshApplys);
        if (!CollectionUtils.isEmpty(refreshResultMap)) {
            resultMap.putAll(refreshResultMap);
        }
        return resultMap;
    }

    /**
     * 刷新
     * @param applyDyns
     * @return
     */
    public static Map<Long, RefreshResult> refreshPersonAndItemByApplies(List<DynamicObject> applyDyns) {
        // Unlike validateAndRefreshPersonByApplies, this path does no bill status check.
        Map<Long, RefreshResult> resultMap = refreshPersonByPersons(applyDyns);
        if (resultMap == null || resultMap.size() == 0) {
            return null;
        }
        // Only bills whose person result reports isChange go on to item refresh. The item results
        // are not returned, so the map holds person results only.
        refreshItemByPersons(getChangedDyns(applyDyns, resultMap));
        return resultMap;
    }

    /**
     * 刷新Person
     * @param applyDyns
     * @return
     */
    public static Map<Long, RefreshResult> refreshPersonByPersons(List<DynamicObject> applyDyns) {
        List<ICandSetSalApplyRefresher> refresherList = getPersonInfoRefresherList();
        Map<Long, RefreshResult> resultMap = doRefresh(applyDyns, refresherList);
        return resultMap;
    }

    private static Map<Long, RefreshResult> refreshItemByPersons(List<DynamicObject> applyDyns) {
        if (CollectionUtils.isEmpty(applyDyns)) {
            // Returns an empty map rather than null when there is no input.
            return new HashMap<>(0);
        }
        Map<Long, RefreshResult> refreshResultMap = refreshItemByItems(applyDyns);
        if (refreshResultMap == null || refreshResultMap.size() == 0) {
            return new HashMap<>(0);
        }

        // Item results are keyed by entry row id, not bill id, so getChangedItems walks each
        // bill's entryentity rows to pick the changed ones for clearing.
        clearItemByItems(getChangedItems(applyDyns, refreshResultMap));
        return refreshResultMap;
    }

    private static List<DynamicObject> getChangedItems(List<DynamicObject> targetDyns,
            Map<Long, RefreshResult> resultMap) {
        // Returns null when either input is empty; doRefresh then logs and returns null for
        // clearItemByItems.
        if (CollectionUtils.isEmpty(targetDyns) || CollectionUtils.isEmpty(resultMap)) {
            return null;
        }
        List<DynamicObject> newTargetDyns = Lists.newArrayListWithExpectedSize(targetDyns.size());
        for (DynamicObject targetDyn : targetDyns) {
            DynamicObjectCollection dynamicObjectCollection = targetDyn.getDynamicObjectCollection("entryentity");
            for (DynamicObject dynamicObject : dynamicObjectCollection) {
                // The entry primary key is cast to long. Changed rows from all bills are collected
                // into one flat list.
                long entryId = (long) dynamicObject.getPkValue();
                RefreshResult result = resultMap.get(entryId);
                if (result != null && result.isChange()) {
                    newTargetDyns.add(dynamicObject);
                }
            }
        }
        return newTargetDyns;
    }

    private static Map<Long, RefreshResult> refreshItemByItems(List<DynamicObject> applyDyns) {
        return doRefresh(applyDyns, getItemSetSalRefresherList());
    }

    private static Map<Long, RefreshResult> clearItemByItems(List<DynamicObject> applyDyns) {
        return doRefresh(applyDyns, getItemClearRefresherList());
    }

    private static Map<Long, RefreshResult> doRefresh(List<DynamicObject> targetDyns,
            List<ICandSetSalApplyRefresher> refresherList) {
        // Null inputs are logged and answered with null, which callers treat as no results.
        if (targetDyns == null || refresherList == null) {
            LOGGER.info("CandSetSalApplyRefreshService doRefresh targetDyns or refresherList is null...");
            return null;
        }
        Map<Long, RefreshResult> resultMap = Maps.newHashMapWithExpectedSize(0);
        // resultMap accumulates across refreshers through poolResult, while lastResultMap holds
        // only the previous refresher's output for the change filter.
        Map<Long, RefreshResult> lastResultMap = null;

        for (int i = 0; i < refresherList.size(); i++) {
            ICandSetSalApplyRefresher refresher = refresherList.get(i);
            // The first refresher always sees the full list. Example: with bills 1, 2 and 3, and
            // the first refresher marking only 2 as changed, a later refresher with this flag runs
            // on [2] alone. If nothing changed, the loop returns the results gathered so far and
            // skips every remaining refresher.
            if (i != 0 && refresher.isOnlyRefreshLastChangedData()) {
                List<DynamicObject> newTargetDyns = getChangedDyns(targetDyns, lastResultMap);
                if (newTargetDyns == null || newTargetDyns.size() == 0) {
                    return resultMap;
                }
                targetDyns = newTargetDyns;
            }
            lastResultMap = refresher.refresh(targetDyns);
            // Merges this refresher's results into the running map, so one RefreshResult per key
            // ends up combining every refresher's outcome.
            resultMap = poolResult(resultMap, lastResultMap);
        }
        return resultMap;
    }

    private static List<DynamicObject> getChangedDyns(List<DynamicObject> targetDyns,
            Map<Long, RefreshResult> resultMap) {
        // Targets are matched by their id field; returns null when there is nothing to match
        // against.
        if (CollectionUtils.isEmpty(targetDyns) || CollectionUtils.isEmpty(resultMap)) {
            return null;
        }
        List<DynamicObject> newTargetDyns = Lists.newArrayListWithExpectedSize(targetDyns.size());
        for (DynamicObject targetDyn : targetDyns) {
            long id = targetDyn.getLong("id");
            RefreshResult result = resultMap.get(id);
            if (result != null && result.isChange()) {
                newTargetDyns.add(targetDyn);
            }
        }
        return newTargetDyns;
    }

    private static List<ICandSetSalApplyRefresher> getItemSetSalRefresherList() {
        List<ICandSetSalApplyRefresher> refresherList = Lists.newArrayListWithExpectedSize(10);
        refresherList.add(new ItemEntrySetSalRefresher());
        return refresherList;
    }

    private static List<ICandSetSalApplyRefresher> getItemClearRefresherList() {
        List<ICandSetSalApplyRefresher> refresherList = Lists.newArrayListWithExpectedSize(10);
        refresherList.add(new ItemEntryClearRefresher());
        return refresherList;
    }

    private static List<ICandSetSalApplyRefresher> getPersonInfoRefresherList() {
        // Order matters: PersonAdminOrgRefresher runs second, so if it is flagged to use only
        // changed data, it sees only the bills PersonOnbrdRefresher changed.
        List<ICandSetSalApplyRefresher> refresherList = Lists.newArrayListWithExpectedSize(10);
        refresherList.add(new PersonOnbrdRefresher());
        refresherList.add(new PersonAdminOrgRefresher());
        return refresherList;
    }

    private static Map<Long, RefreshResult> poolResult(Map<Long, RefreshResult> oldResultMap,
            Map<Long, RefreshResult> newResultMap) {
        // If the accumulated map is empty, the new map is adopted as it stands. Otherwise each new
        // result is merged through RefreshResult.add into the result already held under the same
        // key, so every key in the new map is expected to be present already.
        if (CollectionUtils.isEmpty(oldResultMap)) {
            return newResultMap;
        }
        if (CollectionUtils.isEmpty(newResultMap)) {
            return oldResultMap;
        }

        for (Map.Entry<Long, RefreshResult> resultEntry : newResultMap.entrySet()) {
            Long key = resultEntry.getKey();
            RefreshResult newResult = resultEntry.getValue();
            RefreshResult oldResult = oldResultMap.get(key);
            oldResult.add(newResult);
        }
        return oldResultMap;
    }

}
