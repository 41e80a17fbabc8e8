/*
 * Stand-in for the salary platform's permission helpers. A super user (see PermissionServiceHelper)
 * has every permission and no restriction (a null filter, all organisations). Any other user sees what
 * the store grants him: a rule is "id in" the data ids of his perm_datarule rows for the entity (and
 * the base-data property, none for the entity's own rows; the base-data filter of organisations takes
 * rows of those organisations or of none), so without rows it matches nothing; his organisations are
 * those of his perm_grant rows for the permission item (all of them when a row names none), and so are
 * his payroll organisations (only the id 0 when he has none). His employee groups are the hsbs_empgroup
 * ids of his perm_datarule rows (only the id 0, which no group has, when he has none).
 */
package kd.swc.hsbp.business.servicehelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.host.Queries;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class SWCPermissionServiceHelper {
    private SWCPermissionServiceHelper() {
    }

    public static boolean hasPerm(String appId, String entityNumber, String permItemId) {
        return PermissionServiceHelper.hasSpecificPerm(currentUser(), appId, entityNumber, permItemId);
    }

    public static QFilter getBaseDataFilter(String entityNumber, Long orgId) {
        List<Long> orgIds = new ArrayList<>(1);
        orgIds.add(orgId);
        return rule(currentUser(), entityNumber, "", orgIds);
    }

    public static QFilter getBaseDataFilter(String entityNumber, List<Long> orgIds, boolean includeSelf) {
        return rule(currentUser(), entityNumber, "", orgIds == null ? new ArrayList<>() : orgIds);
    }

    public static List<QFilter> getAuthorizedDataRuleQFilter(String appId, String entityNumber, String permItemId) {
        QFilter rule = rule(currentUser(), entityNumber, "", null);
        if (rule == null) {
            return null;
        }
        List<QFilter> filters = new ArrayList<>(1);
        filters.add(rule);
        return filters;
    }

    public static QFilter getDataRuleForBdProp(String appId, String entityNumber, String propKey) {
        return rule(currentUser(), entityNumber, propKey, null);
    }

    public static QFilter getDataRuleForBdProp(long userId, String appId, String entityNumber, String propKey,
            String permItemId) {
        return rule(userId, entityNumber, propKey, null);
    }

    public static HasPermOrgResult getPermOrgs(String appId, String entityNumber, String permItemId) {
        if (PermissionServiceHelper.isSuperUser(currentUser())) {
            return new HasPermOrgResult(true, new ArrayList<>());
        }
        QFilter grant = new QFilter("user", "=", currentUser());
        grant.and("appid", "=", appId).and("entitynumber", "=", entityNumber).and("permitem", "=", permItemId);
        List<Long> orgIds = Queries.find("perm_grant", new QFilter[] {grant}, "org").stream()
                .map(row -> row.getLong("org")).collect(Collectors.toList());
        return new HasPermOrgResult(orgIds.contains(0L), orgIds.stream().filter(id -> id != 0L).collect(Collectors.toList()));
    }

    /** Null (all) with permission over all organisations, else the permitted ones, or only the id 0 when none. */
    public static Set<Long> getPayrollCdmSetByPermItem(String appId, String entityNumber, String permItemId) {
        HasPermOrgResult permOrgs = getPermOrgs(appId, entityNumber, permItemId);
        if (permOrgs.hasAllOrgPerm()) {
            return null;
        }
        Set<Long> orgIds = new HashSet<>(permOrgs.getHasPermOrgs());
        return orgIds.isEmpty() ? new HashSet<>(List.of(0L)) : orgIds;
    }

    /** Null (all) for a super user, else the employee groups granted to him, or only the id 0 when none. */
    public static List<Long> getEmpgroupByAppNumber(String appNumber) {
        long userId = currentUser();
        if (PermissionServiceHelper.isSuperUser(userId)) {
            return null;
        }
        List<Long> groups = new ArrayList<>(grantedIds(userId, "hsbs_empgroup", "", null));
        if (groups.isEmpty()) {
            groups.add(0L);
        }
        return groups;
    }

    /** Null for a super user, else "id in" the data ids granted to the user (of the organisations, when given). */
    private static QFilter rule(long userId, String entityNumber, String propKey, List<Long> orgIds) {
        if (PermissionServiceHelper.isSuperUser(userId)) {
            return null;
        }
        return new QFilter("id", "in", grantedIds(userId, entityNumber, propKey, orgIds));
    }

    /** The data ids of the user's perm_datarule rows for the entity and property (of the organisations, when given). */
    private static Set<Long> grantedIds(long userId, String entityNumber, String propKey, List<Long> orgIds) {
        QFilter granted = new QFilter("user", "=", userId);
        granted.and("entitynumber", "=", entityNumber);
        String prop = propKey == null ? "" : propKey;
        return Queries.find("perm_datarule", new QFilter[] {granted}, null).stream()
                .filter(row -> prop.equals(row.getString("propkey") == null ? "" : row.getString("propkey")))
                .filter(row -> orgIds == null || row.getLong("org") == 0L || orgIds.contains(row.getLong("org")))
                .map(row -> row.getLong("dataid")).collect(Collectors.toCollection(TreeSet::new));
    }

    private static long currentUser() {
        return RequestContext.get().getCurrUserId();
    }
}
