/*
 * Stand-in for the host platform's data mutex: the locks held on data rows, keyed by entity and row id,
 * shared by every DataMutex of this JVM. require takes the lock when it is free; release frees it when
 * it was taken for the same operation; getLockInfo tells who holds it (empty when free). Locks outlive
 * the handle that took them.
 */
package kd.bos.mutex;

import java.util.HashMap;
import java.util.Map;

public class DataMutex implements AutoCloseable {
    private static final Map<String, Map<String, String>> HELD = new HashMap<>();

    private DataMutex() {
    }

    public static DataMutex create() {
        return new DataMutex();
    }

    private static String key(String entityKey, String dataId) {
        return entityKey + "/" + dataId;
    }

    public Map<String, String> getLockInfo(String dataId, String groupId, String entityKey) {
        synchronized (HELD) {
            Map<String, String> info = HELD.get(key(entityKey, dataId));
            return info == null ? new HashMap<>() : new HashMap<>(info);
        }
    }

    public boolean require(String dataId, String groupId, String entityKey, String operationKey) {
        synchronized (HELD) {
            String key = key(entityKey, dataId);
            if (HELD.containsKey(key)) {
                return false;
            }
            Map<String, String> info = new HashMap<>();
            info.put("dataid", dataId);
            info.put("groupid", groupId);
            info.put("entitykey", entityKey);
            info.put("operationkey", operationKey);
            HELD.put(key, info);
            return true;
        }
    }

    public boolean release(String dataId, String entityKey, String operationKey) {
        synchronized (HELD) {
            String key = key(entityKey, dataId);
            Map<String, String> info = HELD.get(key);
            if (info == null || !info.get("operationkey").equals(operationKey)) {
                return false;
            }
            HELD.remove(key);
            return true;
        }
    }

    @Override
    public void close() {
        // nothing to do: the locks outlive the handle and are freed by release
    }
}
