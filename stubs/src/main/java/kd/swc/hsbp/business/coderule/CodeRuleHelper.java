/* Stand-in for the payroll platform: a new number for a row of an entity, from CodeRuleServiceHelper. */
package kd.swc.hsbp.business.coderule;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;

public class CodeRuleHelper {
    private CodeRuleHelper() {
    }

    /** A new number (billno, or else number) for a row of the entity of the given row; the org does not change it. */
    public static String getNumber(DynamicObject row, String orgId) {
        DynamicObject fresh = new DynamicObject(row.getDataEntityType());
        String entityNumber = row.getDataEntityType().getName();
        CodeRuleServiceHelper.injectNumbers(entityNumber, List.of(fresh));
        return fresh.getString(fresh.containsProperty("billno") ? "billno" : "number");
    }
}
