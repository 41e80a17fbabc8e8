/*
 * Stand-in for the payroll platform's page cache: values by key, kept per page id for as long as the
 * process runs. What is put is seen at once through the same cache object and by every other one of
 * the page after saveChanges. A value read back as another type than it was stored with is converted
 * through fastjson, as the platform's serialising cache would.
 */
package kd.swc.hsbp.common.cache;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;

import kd.bos.form.IFormView;

public class SWCPageCache {
    private static final Map<String, Map<String, Object>> PAGES = new ConcurrentHashMap<>();

    private static final Object REMOVED = new Object();

    private final Map<String, Object> values;

    private final Map<String, Object> changes = new LinkedHashMap<>();

    public SWCPageCache(String pageId) {
        this.values = PAGES.computeIfAbsent(pageId, key -> new ConcurrentHashMap<>());
    }

    public SWCPageCache(IFormView view) {
        this(view.getPageId());
    }

    public <T> T get(String key, Class<T> type) {
        Object value = changes.containsKey(key) ? changes.get(key) : values.get(key);
        if (value == REMOVED) {
            return null;
        }
        if (value == null || type.isInstance(value)) {
            return type.cast(value);
        }
        return JSON.parseObject(value instanceof String ? (String) value : JSON.toJSONString(value), type);
    }

    public void put(String key, Object value) {
        changes.put(key, value == null ? REMOVED : value);
    }

    /** Makes what was put through this object visible to every cache object of the page. */
    public void saveChanges() {
        for (Map.Entry<String, Object> change : changes.entrySet()) {
            if (change.getValue() == REMOVED) {
                values.remove(change.getKey());
            } else {
                values.put(change.getKey(), change.getValue());
            }
        }
        changes.clear();
    }
}
