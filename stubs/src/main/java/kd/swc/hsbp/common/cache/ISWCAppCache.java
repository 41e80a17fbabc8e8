/*
 * Stand-in for the payroll platform's application cache of one region: values by key, each kept
 * until removed or until its timeout (seconds) has passed.
 */
package kd.swc.hsbp.common.cache;

public interface ISWCAppCache {
    /** The value under the key, as the given type; null when absent or expired. */
    <T> T get(String key, Class<T> type);

    void put(String key, Object value);

    void put(String key, Object value, int timeoutSeconds);

    void remove(String key);
}
