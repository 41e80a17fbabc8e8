/*
 * Stand-in for the host platform's code rules: a row whose number (billno, or else number) is empty gets
 * one made of the entity number and a counter, skipping numbers that stored rows already have.
 */
package kd.bos.servicehelper.coderule;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Queries;
import kd.bos.orm.query.QFilter;

public class CodeRuleServiceHelper {
    private static final Map<String, AtomicLong> COUNTERS = new ConcurrentHashMap<>();

    private CodeRuleServiceHelper() {
    }

    public static void injectNumbers(String entityNumber, List<DynamicObject> dataEntities) {
        for (DynamicObject row : dataEntities) {
            String field = row.containsProperty("billno") ? "billno" : "number";
            if (row.containsProperty(field) && (row.getString(field) == null || row.getString(field).isEmpty())) {
                row.set(field, nextNumber(entityNumber, field));
            }
        }
    }

    private static String nextNumber(String entityNumber, String field) {
        AtomicLong counter = COUNTERS.computeIfAbsent(entityNumber, key -> new AtomicLong());
        String number;
        do {
            number = String.format("%s-%06d", entityNumber, counter.incrementAndGet());
        } while (!Queries.find(entityNumber, new QFilter(field, "=", number).toArray(), null).isEmpty());
        return number;
    }
}
