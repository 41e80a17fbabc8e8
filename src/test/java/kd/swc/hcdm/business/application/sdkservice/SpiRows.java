package kd.swc.hcdm.business.application.sdkservice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.property.BasedataProp;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/** Rows and API requests of the SPI jobs, shared by their tests. */
final class SpiRows {
    private SpiRows() {
    }

    /** Saves a row of the entity with the given field values (a long value of a reference field is its id). */
    static long put(String entity, Object... fieldValues) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject row = helper.generateEmptyDynamicObject();
        for (int i = 0; i < fieldValues.length; i += 2) {
            String field = (String) fieldValues[i];
            row.set(row.getDynamicObjectType().getProperty(field) instanceof BasedataProp ? field + "_id" : field,
                    fieldValues[i + 1]);
        }
        return (Long) helper.saveOne(row);
    }

    /** Saves the row through the data helper of its entity and returns its id. */
    static long save(DynamicObject row) {
        new SWCDataServiceHelper(row.getDataEntityType().getName()).saveOne(row);
        return row.getLong("id");
    }

    /** One row of an API request: its _uniquecode and the given key/value pairs. */
    static Map<String, Object> row(String uniqueCode, Object... keyValues) {
        Map<String, Object> row = new HashMap<>();
        row.put("_uniquecode", uniqueCode);
        for (int i = 0; i < keyValues.length; i += 2) {
            row.put((String) keyValues[i], keyValues[i + 1]);
        }
        return row;
    }

    /** An API request whose data are the rows. */
    @SafeVarargs
    static Map<String, Object> request(Map<String, Object>... rows) {
        Map<String, Object> request = new HashMap<>();
        request.put("data", new ArrayList<>(List.of(rows)));
        return request;
    }

    /** The per-row results of an API call that succeeded as a whole. */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> data(Map<String, Object> result) {
        assertEquals(Boolean.TRUE, result.get("success"), String.valueOf(result.get("message")));
        return (List<Map<String, Object>>) result.get("data");
    }
}
