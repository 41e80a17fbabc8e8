/*
 * Stand-in for the payroll platform: filters of the history model. The current version of a record has
 * iscurrentversion "1". A version is usable when it is enabled (enable "1"), audited (status "C") and
 * of a valid data status, as far as the entity has these fields.
 */
package kd.swc.hsbp.business.historynew;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.host.Queries;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.common.history.model.SWCHisBaseConstants;

public class BaseDataHisHelper {
    private BaseDataHisHelper() {
    }

    public static QFilter getHisCurrFilter() {
        return new QFilter("iscurrentversion", "=", "1");
    }

    public static void addHisCurrFilter(QFilter filter) {
        filter.and(getHisCurrFilter());
    }

    /** The ids among the given ones whose rows are usable. */
    public static Set<Long> getUsableId(String entityName, Collection<Long> ids) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityName);
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("id", "in", ids));
        if (type.getProperty("enable") != null) {
            filters.add(new QFilter("enable", "=", "1"));
        }
        if (type.getProperty("status") != null) {
            filters.add(new QFilter("status", "=", "C"));
        }
        if (type.getProperty("datastatus") != null) {
            filters.add(new QFilter("datastatus", "in", SWCHisBaseConstants.getValidStatus()));
        }
        Set<Long> usable = new LinkedHashSet<>();
        for (DynamicObject row : Queries.find(entityName, filters.toArray(new QFilter[0]), null)) {
            usable.add(row.getLong("id"));
        }
        return usable;
    }
}
