package kd.swc.hcdm.business.domain.salarystandard.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/** Base data of the standard-table design jobs, shared by their tests. */
final class StandardRows {
    private StandardRows() {
    }

    /** Saves a row of the entity whose number and name are the number, with the given field/value pairs. */
    static DynamicObject named(String entity, String number, Object... fieldValues) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper(entity);
        DynamicObject row = helper.generateEmptyDynamicObject();
        row.set("number", number);
        row.set("name", number);
        for (int i = 0; i < fieldValues.length; i += 2) {
            row.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        helper.saveOne(row);
        return row;
    }
}
