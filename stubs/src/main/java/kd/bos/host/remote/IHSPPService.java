/*
 * Stand-in for the payslip service (hspp): checks a password against the employee's payslip
 * password row (hspp_payslippwd, stored salted as PasswordEncryptUtil keeps it).
 */
package kd.bos.host.remote;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Queries;
import kd.bos.orm.query.QFilter;
import kd.bos.util.PasswordEncryptUtil;

public final class IHSPPService {
    private IHSPPService() {
    }

    /** isExist: whether the employee has a payslip password; authenticate: whether the password matches it. */
    public static Map<String, Object> authenticatePwdByEmployeeId(Long employeeId, String password) {
        List<DynamicObject> rows = Queries.find("hspp_payslippwd",
                new QFilter[] {new QFilter("employee", "=", employeeId)}, null);
        Map<String, Object> result = new HashMap<>(4);
        result.put("isExist", !rows.isEmpty());
        result.put("authenticate", !rows.isEmpty() && PasswordEncryptUtil.authenticate(rows.get(0).getString("password"), password));
        return result;
    }
}
