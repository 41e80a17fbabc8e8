/*
 * A mutable pair of a key and a value (also read as first and second, e.g. a low and a high bound).
 */
package kd.sdk.swc.hcdm.common;

import java.io.Serializable;

public class Pair<K, V> implements Serializable {

    private static final long serialVersionUID = 1L;

    private K key;
    private V value;

    public Pair() {
    }

    public Pair(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public static <K, V> Pair<K, V> create(K key, V value) {
        return new Pair<>(key, value);
    }

    public K getKey() {
        return key;
    }

    public void setKey(K key) {
        this.key = key;
    }

    public V getValue() {
        return value;
    }

    public void setValue(V value) {
        this.value = value;
    }

    /** Same as {@link #getKey()}. */
    public K getFirst() {
        return key;
    }

    /** Same as {@link #getValue()}. */
    public V getSecond() {
        return value;
    }
}
