package kd.swc.hcdm.business.domain.canddecapprbill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Rows of the candidate salary-setting jobs, shared by their tests. */
public final class CandidateRows {
    private CandidateRows() {
    }

    /** Saves a row of the entity with the given field values and returns its id. */
    public static long put(String entity, Object... fieldValues) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject row = helper.generateEmptyDynamicObject();
        for (int i = 0; i < fieldValues.length; i += 2) {
            row.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return (Long) helper.saveOne(row);
    }

    /** Saves the entity objects (bos_entityobject, keyed by number) of the entity numbers. */
    public static void putEntityObjects(String... numbers) {
        HRBaseServiceHelper entities = new HRBaseServiceHelper("bos_entityobject");
        for (String number : numbers) {
            DynamicObject entity = entities.generateEmptyDynamicObject();
            entity.set("id", number);
            entity.set("number", number);
            entities.saveOne(entity);
        }
    }
}
