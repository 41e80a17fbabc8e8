/*
 * Stand-in for the host platform's system parameters: custom parameters kept in memory by key (emptied with the store); a
 * read returns the requested keys that have a value.
 */
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.param.CustomParam;
import kd.bos.host.DataStore;

public class SystemParamServiceHelper {
    private static final Map<String, String> CUSTOM_PARAMS = new HashMap<>();

    static {
        DataStore.onClear(() -> {
            synchronized (SystemParamServiceHelper.class) {
                CUSTOM_PARAMS.clear();
            }
        });
    }

    private SystemParamServiceHelper() {
    }

    public static synchronized Map<String, String> loadCustomParameterFromCache(CustomParam customParam) {
        Map<String, String> result = new HashMap<>();
        for (String key : customParam.getSearchKeySet()) {
            if (CUSTOM_PARAMS.containsKey(key)) {
                result.put(key, CUSTOM_PARAMS.get(key));
            }
        }
        return result;
    }

    /** Sets a custom parameter. */
    public static synchronized void putCustomParameter(String key, String value) {
        CUSTOM_PARAMS.put(key, value);
    }
}
