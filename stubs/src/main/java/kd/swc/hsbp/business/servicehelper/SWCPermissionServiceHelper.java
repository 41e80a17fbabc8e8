/*
 * Stand-in for the salary platform's permission helpers. A super user (see PermissionServiceHelper)
 * has every permission and no restriction (a null filter, all organisations); any other user holds no
 * grants, so each rule is a filter matching nothing ("id = 0") and no organisation or group is granted.
 */
package kd.swc.hsbp.business.servicehelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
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
        return rule(currentUser());
    }

    public static QFilter getBaseDataFilter(String entityNumber, List<Long> orgIds, boolean includeSelf) {
        return rule(currentUser());
    }

    public static List<QFilter> getAuthorizedDataRuleQFilter(String appId, String entityNumber, String permItemId) {
        QFilter rule = rule(currentUser());
        if (rule == null) {
            return null;
        }
        List<QFilter> filters = new ArrayList<>(1);
        filters.add(rule);
        return filters;
    }

    public static QFilter getDataRuleForBdProp(String appId, String entityNumber, String propKey) {
        return rule(currentUser());
    }

    public static QFilter getDataRuleForBdProp(long userId, String appId, String entityNumber, String propKey,
            String permItemId) {
        return rule(userId);
    }

    public static HasPermOrgResult getPermOrgs(String appId, String entityNumber, String permItemId) {
        return new HasPermOrgResult(PermissionServiceHelper.isSuperUser(currentUser()), new ArrayList<>());
    }

    /** Null (all) for a super user, else only the id 0, which no payroll group has. */
    public static Set<Long> getPayrollCdmSetByPermItem(String appId, String entityNumber, String permItemId) {
        return PermissionServiceHelper.isSuperUser(currentUser()) ? null : new HashSet<>(List.of(0L));
    }

    /** Null (all) for a super user, else only the id 0, which no group has. */
    public static List<Long> getEmpgroupByAppNumber(String appNumber) {
        if (PermissionServiceHelper.isSuperUser(currentUser())) {
            return null;
        }
        List<Long> groups = new ArrayList<>(1);
        groups.add(0L);
        return groups;
    }

    private static QFilter rule(long userId) {
        return PermissionServiceHelper.isSuperUser(userId) ? null : new QFilter("id", "=", 0L);
    }

    private static long currentUser() {
        return RequestContext.get().getCurrUserId();
    }
}
