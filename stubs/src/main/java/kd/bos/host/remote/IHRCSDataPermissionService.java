/*
 * Stand-in for the HR data permission service (hrcs): the data rule of a user on an entity is "id in"
 * the data ids of his perm_datarule rows for the entity's own rows; a user without such rows has no
 * data rule (null).
 */
package kd.bos.host.remote;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.host.Queries;
import kd.bos.host.Values;
import kd.bos.orm.query.QFilter;

public final class IHRCSDataPermissionService {
    private IHRCSDataPermissionService() {
    }

    public static QFilter getDataRule(long userId, String appId, String entityNumber, String permItemId,
            Map<String, Object> params) {
        QFilter granted = new QFilter("user", "=", userId);
        granted.and("entitynumber", "=", entityNumber);
        Set<Long> ids = Queries.find("perm_datarule", new QFilter[] {granted}, null).stream()
                .filter(row -> Values.isEmpty(row.get("propkey")))
                .map(row -> row.getLong("dataid")).collect(Collectors.toSet());
        return ids.isEmpty() ? null : new QFilter("id", "in", ids);
    }
}
