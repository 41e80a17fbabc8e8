/*
 * Stand-in for the payroll platform's application cache: one in-memory cache per region, shared by
 * every thread. A value read back as another type than it was stored with is converted through
 * fastjson, as the platform's serialising cache would.
 */
package kd.swc.hsbp.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;

public final class SWCAppCache implements ISWCAppCache {
    private static final Map<String, SWCAppCache> REGIONS = new ConcurrentHashMap<>();

    private final Map<String, Object[]> entries = new ConcurrentHashMap<>();

    private SWCAppCache() {
    }

    public static ISWCAppCache get(String region) {
        return REGIONS.computeIfAbsent(region, key -> new SWCAppCache());
    }

    @Override
    public <T> T get(String key, Class<T> type) {
        Object[] entry = entries.get(key);
        if (entry == null) {
            return null;
        }
        if (entry[1] != null && System.currentTimeMillis() > (Long) entry[1]) {
            entries.remove(key, entry);
            return null;
        }
        Object value = entry[0];
        if (value == null || type.isInstance(value)) {
            return type.cast(value);
        }
        return JSON.parseObject(JSON.toJSONString(value), type);
    }

    @Override
    public void put(String key, Object value) {
        entries.put(key, new Object[] {value, null});
    }

    @Override
    public void put(String key, Object value, int timeoutSeconds) {
        entries.put(key, new Object[] {value, System.currentTimeMillis() + timeoutSeconds * 1000L});
    }

    @Override
    public void remove(String key) {
        entries.remove(key);
    }
}
