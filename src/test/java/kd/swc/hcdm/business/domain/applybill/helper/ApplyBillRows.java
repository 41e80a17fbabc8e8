package kd.swc.hcdm.business.domain.applybill.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/** Rows of the apply-bill helper jobs, shared by their tests. */
final class ApplyBillRows {
    private ApplyBillRows() {
    }

    /** Saves a row of the entity with the given field/value pairs and returns its id. */
    static long save(String entity, Object... fieldValues) {
        DynamicObject row = new SWCDataServiceHelper(entity).generateEmptyDynamicObject();
        for (int i = 0; i < fieldValues.length; i += 2) {
            row.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return (Long) DataStore.save(row);
    }

    /** Adds an apply-bill entry with the given field/value pairs to the bill. */
    static DynamicObject entry(DynamicObject bill, Object... fieldValues) {
        DynamicObject entry = bill.getDynamicObjectCollection("applybillent").addNew();
        for (int i = 0; i < fieldValues.length; i += 2) {
            entry.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return entry;
    }
}
