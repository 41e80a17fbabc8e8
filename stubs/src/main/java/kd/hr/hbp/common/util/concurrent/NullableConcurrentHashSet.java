/* Stand-in for the HR platform: a concurrent hash set that also takes null (backed by a NullableConcurrentHashMap). */
package kd.hr.hbp.common.util.concurrent;

import java.util.AbstractSet;
import java.util.Iterator;

/**
 * Elements are keys of a null-accepting NullableConcurrentHashMap, each mapped to TRUE; add
 * returns true only when the element was newly inserted.
 */
public class NullableConcurrentHashSet<E> extends AbstractSet<E> {
    private final NullableConcurrentHashMap<E, Boolean> map;

    public NullableConcurrentHashSet(int initialCapacity) {
        this.map = new NullableConcurrentHashMap<>(initialCapacity, true);
    }

    @Override
    public boolean add(E element) {
        return map.putIfAbsent(element, Boolean.TRUE) == null;
    }

    @Override
    public boolean contains(Object element) {
        return map.containsKey(element);
    }

    @Override
    public boolean remove(Object element) {
        return map.remove(element) != null;
    }

    @Override
    public void clear() {
        map.clear();
    }

    @Override
    public Iterator<E> iterator() {
        return map.keySet().iterator();
    }

    @Override
    public int size() {
        return map.size();
    }
}
