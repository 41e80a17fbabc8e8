/*
 * Stand-in for the salary platform's salary parameters: parameter sets kept in memory by key (an
 * entity number or a configuration id) and emptied with the store; a set nobody has put reads as empty.
 */
package kd.swc.hsbp.business.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.host.DataStore;

public class SWCSalaryParameterServiceHelper {
    private static final Map<String, Map<String, Object>> PARAMS = new HashMap<>();

    static {
        DataStore.onClear(() -> {
            synchronized (SWCSalaryParameterServiceHelper.class) {
                PARAMS.clear();
            }
        });
    }

    private SWCSalaryParameterServiceHelper() {
    }

    public static synchronized Map<String, Object> getSalaryParam(Object paramKey) {
        return new HashMap<>(PARAMS.getOrDefault(String.valueOf(paramKey), new HashMap<>()));
    }

    /** Sets one value of a parameter set. */
    public static synchronized void put(Object paramKey, String name, Object value) {
        PARAMS.computeIfAbsent(String.valueOf(paramKey), key -> new HashMap<>()).put(name, value);
    }
}
