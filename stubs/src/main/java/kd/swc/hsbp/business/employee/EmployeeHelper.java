/*
 * Stand-in for the payroll platform: employee lookups over the store. The user of an employee is the
 * "user" field of its hsbs_employee row; a valid employee position record (hsbs_empposorgrel) is one
 * not deleted.
 */
package kd.swc.hsbp.business.employee;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Queries;
import kd.bos.orm.query.QFilter;

public class EmployeeHelper {
    private EmployeeHelper() {
    }

    public static QFilter getEmpposValidateFilter() {
        return new QFilter("isdeleted", "=", "0");
    }

    /** Employee id -> user id, for the given employees that have a user. */
    public static Map<Long, Long> getUserIdMapByEmployeeIds(List<Long> employeeIds) {
        Map<Long, Long> userIds = new HashMap<>(16);
        QFilter filter = new QFilter("id", "in", employeeIds);
        for (DynamicObject employee : Queries.find("hsbs_employee", new QFilter[]{filter}, null)) {
            long userId = employee.getLong("user.id");
            if (userId != 0L) {
                userIds.putIfAbsent(employee.getLong("id"), userId);
            }
        }
        return userIds;
    }
}
