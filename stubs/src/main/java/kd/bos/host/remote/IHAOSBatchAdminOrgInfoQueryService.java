/*
 * Stand-in for the org service (haos): the structure data of administrative orgs, read from the
 * haos_adminorghrf7 rows of the store. An org's struct number is its number; its long number joins the
 * struct numbers from the top org down to it with "!", following parentorg. The store keeps one version
 * of each org, so the date and the flag of a call choose nothing here. The detail info of an org is its
 * row, found by boid.
 */
package kd.bos.host.remote;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.host.Queries;
import kd.bos.orm.query.QFilter;

public final class IHAOSBatchAdminOrgInfoQueryService {
    private IHAOSBatchAdminOrgInfoQueryService() {
    }

    /** Org id as a string -> its id, structnumber and longnumber; ids without an org row are left out. */
    public static Map<String, Map<String, Object>> queryOrgStructToMap(List<Long> orgIds, Date date, Boolean flag) {
        Map<String, Map<String, Object>> result = new HashMap<>(16);
        for (Long orgId : orgIds) {
            DynamicObject org = DataStore.find("haos_adminorghrf7", orgId);
            if (org == null) {
                continue;
            }
            StringBuilder longNumber = new StringBuilder(org.getString("number"));
            DynamicObject parent = org.getDynamicObject("parentorg");
            while (parent != null) {
                longNumber.insert(0, parent.getString("number") + "!");
                parent = parent.getDynamicObject("parentorg");
            }
            Map<String, Object> struct = new HashMap<>(4);
            struct.put("id", orgId);
            struct.put("structnumber", org.getString("number"));
            struct.put("longnumber", longNumber.toString());
            result.put(String.valueOf(orgId), struct);
        }
        return result;
    }

    /** Org boid -> the org row with that boid (all its fields); boids without a row are left out. */
    public static Map<Long, DynamicObject> queryAdminOrgDetailInfoByBoidToMap(List<Long> boids, Date date, String fields) {
        Map<Long, DynamicObject> result = new HashMap<>(16);
        for (DynamicObject org : Queries.find("haos_adminorghrf7", new QFilter("boid", "in", boids).toArray(), null)) {
            result.put(org.getLong("boid"), org);
        }
        return result;
    }
}
