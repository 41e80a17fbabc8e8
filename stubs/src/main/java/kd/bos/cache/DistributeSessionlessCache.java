/* Stand-in for the host platform: a shared key-value cache of one region, kept in a map. */
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DistributeSessionlessCache {
    private final Map<String, String> values = new ConcurrentHashMap<>();

    DistributeSessionlessCache() {
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    public String get(String key) {
        return values.get(key);
    }
}
