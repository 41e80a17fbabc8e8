/*
 * Stand-in for the employee coordination service (hpdi): resolves a verification bill into the
 * parameters of each target entity. A bill field named <field>_r21 gives <field> of hcdm_adjfileinfo,
 * one named <field>_r22 gives <field> of hcdm_extraparam; the values are the bill's own, empty ones are
 * left out.
 */
package kd.bos.host.remote;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.host.Values;

public final class HpdiEmployeeCoordSubService {
    private HpdiEmployeeCoordSubService() {
    }

    public static Map<String, Map<String, Object>> resolveVerifBillToMap(DynamicObject verifBill) {
        Map<String, Map<String, Object>> paramsOfEntity = new HashMap<>();
        Map<String, Object> adjFile = new HashMap<>();
        Map<String, Object> extra = new HashMap<>();
        for (IDataEntityProperty property : verifBill.getDataEntityType().getProperties()) {
            String name = property.getName();
            if (Values.isEmpty(verifBill.get(name))) {
                continue;
            }
            if (name.endsWith("_r21")) {
                adjFile.put(name.substring(0, name.length() - 4), verifBill.get(name));
            } else if (name.endsWith("_r22")) {
                extra.put(name.substring(0, name.length() - 4), verifBill.get(name));
            }
        }
        paramsOfEntity.put("hcdm_adjfileinfo", adjFile);
        paramsOfEntity.put("hcdm_extraparam", extra);
        return paramsOfEntity;
    }
}
