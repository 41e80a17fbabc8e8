/*
 * Reads salary adjustment data through SWCDataServiceHelper: one method lists apply bills for a
 * scheme that are still in progress, the other loads full scheme records and indexes them.
 */
package kd.swc.hcdm.business.domain.adjapprscm;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCEntityServiceHelper;

/**
 * 定调薪数据工具类
 */
public class AdjApprscmHelper {

    /**
     * Returns only id and billno of hcdm_applybill rows whose salaryadjscm matches and whose
     * status is neither excluded value.
     */
    public static DynamicObjectCollection queryOnWayAdjBillByAdjScmId(Long adjScmId) {
        // 组织查询条件
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_applybill");
        QFilter scmIdFilter = new QFilter("salaryadjscm", "=", adjScmId);

        // Bills in status C or E are left out, so the result holds only the bills still on their
        // way.
        QFilter passFilter = new QFilter("billstatus", "!=", "C");
        passFilter.and(new QFilter("billstatus", "!=", "E"));

        QFilter[] qFilters = {scmIdFilter, passFilter};

        return helper.queryOriginalCollection("id,billno", qFilters);
    }

    /**
     * The ids in sourceVids are matched against id, yet the returned map is keyed by each record's
     * boid, and every property of the entity is loaded.
     */
    public static Map<Long, DynamicObject> queryAdjApprScmByIds(Set<Long> sourceVids) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_adjapprovescm");
        QFilter idFilter = new QFilter("id", "in", sourceVids);
        QFilter[] qFilters = {idFilter};

        String selectProperties = SWCEntityServiceHelper.getSelectProperties("hcdm_adjapprovescm");
        DynamicObject[] adjApprScmObjs = helper.load(selectProperties, qFilters);

        // When two loaded records share a boid, the merge function keeps the first one and drops
        // the later one.
        return Arrays.stream(adjApprScmObjs).collect(Collectors.toMap(object -> object.getLong("boid"), object -> object, (x, y) -> x));
    }
}
