/*
 * Caches admin organization and company objects by id so several constraints can reuse one load.
 */
package kd.swc.hcdm.business.domain.salarystandard.constraint.graph;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;

/**
 * 图缓存管理器
 */
public class GraphCacheManager {



    //由于所属组织和所属公司字段存在多个约束条件使用，因此缓存住，后续使用直接使用该缓存
    //管理单元对象缓存
    private Map<Long, DynamicObject> adminOrgCompanyObjMap = new NullableConcurrentHashMap<>(16, true);

    /**
     * 缓存所属组织和所属公司对象
     */
    public void cacheAdminOrgCompanyObj(DynamicObject[] adminOrgCompanyObjs) {
        cacheObj(adminOrgCompanyObjs, adminOrgCompanyObjMap);
    }

    /**
     * putIfAbsent keeps the first object cached for an id and drops later duplicates. objs must
     * not be null, and each object's "id" is read as a long.
     */
    private void cacheObj(DynamicObject[] objs, Map<Long, DynamicObject> cache) {
        for (DynamicObject obj : objs) {
            cache.putIfAbsent(obj.getLong("id"), obj);
        }
    }

    public Map<Long, DynamicObject> getAdminOrgCompanyObjMap() {
        return adminOrgCompanyObjMap;
    }
}
