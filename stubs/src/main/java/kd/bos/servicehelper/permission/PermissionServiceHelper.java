/*
 * Stand-in for the host platform's permissions: a user is a super user when the system property
 * kd.perm.superusers (comma-separated user ids; the default current user when unset) lists it, and
 * only super users hold permission items.
 */
package kd.bos.servicehelper.permission;

import java.util.Arrays;

public class PermissionServiceHelper {
    private PermissionServiceHelper() {
    }

    public static boolean isSuperUser(long userId) {
        String superUsers = System.getProperty("kd.perm.superusers", String.valueOf(Long.getLong("kd.user.id", 1L)));
        return Arrays.stream(superUsers.split(",")).map(String::trim).anyMatch(id -> id.equals(String.valueOf(userId)));
    }

    public static boolean hasSpecificPerm(long userId, String appId, String entityNumber, String permItemId) {
        return isSuperUser(userId);
    }
}
