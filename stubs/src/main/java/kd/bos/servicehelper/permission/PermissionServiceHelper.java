/*
 * Stand-in for the host platform's permissions: a user is a super user when the system property
 * kd.perm.superusers (comma-separated user ids; the default current user when unset) lists it. A super
 * user holds every permission item; another user holds those that a perm_grant row in the store gives
 * him (user, appid, entitynumber, permitem).
 */
package kd.bos.servicehelper.permission;

import java.util.Arrays;

import kd.bos.host.Queries;
import kd.bos.orm.query.QFilter;

public class PermissionServiceHelper {
    private PermissionServiceHelper() {
    }

    public static boolean isSuperUser(long userId) {
        String superUsers = System.getProperty("kd.perm.superusers", String.valueOf(Long.getLong("kd.user.id", 1L)));
        return Arrays.stream(superUsers.split(",")).map(String::trim).anyMatch(id -> id.equals(String.valueOf(userId)));
    }

    public static boolean hasSpecificPerm(long userId, String appId, String entityNumber, String permItemId) {
        if (isSuperUser(userId)) {
            return true;
        }
        QFilter grant = new QFilter("user", "=", userId);
        grant.and("appid", "=", appId).and("entitynumber", "=", entityNumber).and("permitem", "=", permItemId);
        return !Queries.find("perm_grant", new QFilter[] {grant}, null).isEmpty();
    }
}
