/*
 * Stand-in for the app configuration service of the person-change flows (hpfs): an org's salary
 * maintenance settings are its hpfs_salarymaintainparam rows (org, paramkey, selected) in the store.
 */
package kd.bos.host.remote;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Queries;
import kd.bos.orm.query.QFilter;

public final class IHPFSAppConfigService {
    private IHPFSAppConfigService() {
    }

    /** Each setting of the org, by its key: whether it is selected. */
    public static Map<String, Boolean> querySalaryMaintainParams(Long orgId) {
        Map<String, Boolean> params = new HashMap<>();
        for (DynamicObject row : Queries.find("hpfs_salarymaintainparam", new QFilter("org", "=", orgId).toArray(), null)) {
            params.put(row.getString("paramkey"), row.getBoolean("selected"));
        }
        return params;
    }
}
