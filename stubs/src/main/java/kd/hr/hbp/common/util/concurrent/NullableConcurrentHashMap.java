/*
 * Stand-in for the HR platform: a concurrent hash map that, when asked to, also takes null keys and
 * values (kept as a marker inside a ConcurrentHashMap).
 */
package kd.hr.hbp.common.util.concurrent;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Wraps a ConcurrentHashMap, storing a private marker object in place of each null key or value
 * and turning the marker back into null on every read, so callers see null while the inner map
 * never holds it. With acceptNull false, a null key or value throws NullPointerException instead.
 * Views such as keySet and values come from AbstractMap over entrySet, whose entries are unwrapped
 * while iterating and write setValue through to the inner map.
 */
public class NullableConcurrentHashMap<K, V> extends AbstractMap<K, V> implements ConcurrentMap<K, V> {
    private static final Object NULL = new Object();

    private final ConcurrentHashMap<Object, Object> map;
    private final boolean acceptNull;

    public NullableConcurrentHashMap(boolean acceptNull) {
        this(16, acceptNull);
    }

    public NullableConcurrentHashMap(int initialCapacity, boolean acceptNull) {
        this.map = new ConcurrentHashMap<>(initialCapacity);
        this.acceptNull = acceptNull;
    }

    private Object wrap(Object value) {
        if (value == null) {
            if (!acceptNull) {
                throw new NullPointerException();
            }
            return NULL;
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    private static <T> T unwrap(Object value) {
        return value == NULL ? null : (T) value;
    }

    @Override
    public int size() {
        return map.size();
    }

    @Override
    public boolean containsKey(Object key) {
        return map.containsKey(wrap(key));
    }

    @Override
    public boolean containsValue(Object value) {
        return map.containsValue(wrap(value));
    }

    @Override
    public V get(Object key) {
        return unwrap(map.get(wrap(key)));
    }

    @Override
    public V put(K key, V value) {
        return unwrap(map.put(wrap(key), wrap(value)));
    }

    @Override
    public V remove(Object key) {
        return unwrap(map.remove(wrap(key)));
    }

    @Override
    public void clear() {
        map.clear();
    }

    @Override
    public V putIfAbsent(K key, V value) {
        return unwrap(map.putIfAbsent(wrap(key), wrap(value)));
    }

    @Override
    public boolean remove(Object key, Object value) {
        return map.remove(wrap(key), wrap(value));
    }

    @Override
    public boolean replace(K key, V oldValue, V newValue) {
        return map.replace(wrap(key), wrap(oldValue), wrap(newValue));
    }

    @Override
    public V replace(K key, V value) {
        return unwrap(map.replace(wrap(key), wrap(value)));
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        return new AbstractSet<Map.Entry<K, V>>() {
            @Override
            public Iterator<Map.Entry<K, V>> iterator() {
                Iterator<Map.Entry<Object, Object>> inner = map.entrySet().iterator();
                return new Iterator<Map.Entry<K, V>>() {
                    @Override
                    public boolean hasNext() {
                        return inner.hasNext();
                    }

                    @Override
                    public Map.Entry<K, V> next() {
                        Map.Entry<Object, Object> entry = inner.next();
                        return new SimpleEntry<K, V>(unwrap(entry.getKey()), unwrap(entry.getValue())) {
                            private static final long serialVersionUID = 1L;

                            @Override
                            public V setValue(V value) {
                                super.setValue(value);
                                return unwrap(entry.setValue(wrap(value)));
                            }
                        };
                    }

                    @Override
                    public void remove() {
                        inner.remove();
                    }
                };
            }

            @Override
            public int size() {
                return map.size();
            }

            @Override
            public boolean contains(Object o) {
                if (!(o instanceof Map.Entry)) {
                    return false;
                }
                Map.Entry<?, ?> entry = (Map.Entry<?, ?>) o;
                Object key = wrap(entry.getKey());
                return map.containsKey(key) && Objects.equals(unwrap(map.get(key)), entry.getValue());
            }
        };
    }
}
