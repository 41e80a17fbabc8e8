/*
 * Stand-in for the strategy service of the HR common services (hrcs): the HR business unit that serves an
 * admin org comes from the hrcs_empmanagestrategy rows (admin org, business type, hrbu) of the store, of
 * the org itself or else of the nearest parent org (parentorg of haos_adminorghrf7) that has one.
 */
package kd.bos.host.remote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.host.Queries;
import kd.bos.orm.query.QFilter;

public final class IHRCSStrategyService {
    private IHRCSStrategyService() {
    }

    /** {"hrbu": business unit} of the nearest org with a strategy of the business type; empty when there is none. */
    public static Map<String, Object> getHrbuFromManageEmpStrategy(Long adminOrgId, Long orgId, Long businessTypeId,
            Long option) {
        Map<String, Object> result = new HashMap<>();
        DynamicObject strategy = nearestStrategy(adminOrgId, new QFilter("businesstype", "=", businessTypeId));
        if (strategy != null) {
            result.put("hrbu", strategy.getDynamicObject("hrbu"));
        }
        return result;
    }

    /**
     * One {adminOrgId, hrBuId} per admin org boid whose org, or a parent of it, has a strategy of one of
     * its business types; the others are left out. The change event of the call chooses nothing here.
     */
    public static List<Map<String, Long>> getHrBuByBusinessType(Map<Long, Set<Long>> orgIdToBusinessTypes, Long chgEventId) {
        List<Map<String, Long>> result = new ArrayList<>();
        for (DynamicObject org : Queries.find("haos_adminorghrf7",
                new QFilter("boid", "in", orgIdToBusinessTypes.keySet()).toArray(), null)) {
            long boid = org.getLong("boid");
            DynamicObject strategy = nearestStrategy(org.getLong("id"),
                    new QFilter("businesstype", "in", orgIdToBusinessTypes.get(boid)));
            if (strategy != null) {
                Map<String, Long> bu = new HashMap<>(4);
                bu.put("adminOrgId", boid);
                bu.put("hrBuId", strategy.getLong("hrbu.id"));
                result.add(bu);
            }
        }
        return result;
    }

    private static DynamicObject nearestStrategy(Long adminOrgId, QFilter businessType) {
        Set<Long> seen = new HashSet<>();
        Long orgId = adminOrgId;
        while (orgId != null && orgId != 0L && seen.add(orgId)) {
            QFilter filter = new QFilter("adminorg", "=", orgId);
            filter.and(businessType);
            List<DynamicObject> strategies = Queries.find("hrcs_empmanagestrategy", new QFilter[] {filter}, "id");
            if (!strategies.isEmpty()) {
                return strategies.get(0);
            }
            DynamicObject org = DataStore.find("haos_adminorghrf7", orgId);
            orgId = org == null ? null : org.getLong("parentorg.id");
        }
        return null;
    }
}
