/* Stand-in for the HR platform: immutable maps of the given key/value pairs, in order (guava). */
package kd.hr.hbp.common.util.guava;

import java.util.Map;

import com.google.common.collect.ImmutableMap;

/**
 * Builds guava ImmutableMaps from alternating key/value arguments in argument order; buildOrThrow
 * throws on a duplicate key, and guava rejects null keys or values.
 */
public class ImmutableMapUtil {
    private ImmutableMapUtil() {
    }

    public static <K, V> Map<K, V> of() {
        return ImmutableMap.of();
    }

    public static <K, V> Map<K, V> of(K k1, V v1) {
        return build(k1, v1);
    }

    public static <K, V> Map<K, V> of(K k1, V v1, K k2, V v2) {
        return build(k1, v1, k2, v2);
    }

    public static <K, V> Map<K, V> of(K k1, V v1, K k2, V v2, K k3, V v3) {
        return build(k1, v1, k2, v2, k3, v3);
    }

    public static <K, V> Map<K, V> of(K k1, V v1, K k2, V v2, K k3, V v3, K k4, V v4, K k5, V v5) {
        return build(k1, v1, k2, v2, k3, v3, k4, v4, k5, v5);
    }

    public static <K, V> Map<K, V> of(K k1, V v1, K k2, V v2, K k3, V v3, K k4, V v4, K k5, V v5, K k6, V v6) {
        return build(k1, v1, k2, v2, k3, v3, k4, v4, k5, v5, k6, v6);
    }

    public static <K, V> Map<K, V> of(K k1, V v1, K k2, V v2, K k3, V v3, K k4, V v4, K k5, V v5, K k6, V v6, K k7, V v7) {
        return build(k1, v1, k2, v2, k3, v3, k4, v4, k5, v5, k6, v6, k7, v7);
    }

    @SuppressWarnings("unchecked")
    private static <K, V> Map<K, V> build(Object... pairs) {
        ImmutableMap.Builder<K, V> builder = ImmutableMap.builder();
        for (int i = 0; i < pairs.length; i += 2) {
            builder.put((K) pairs[i], (V) pairs[i + 1]);
        }
        return builder.buildOrThrow();
    }
}
