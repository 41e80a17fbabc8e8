/*
 * Stand-in for the host platform's distributed lock: a named lock in this JVM (one ReentrantLock per
 * name). unlock releases the lock only if this handle holds it, so a caller may unlock after a failed
 * tryLock.
 */
package kd.bos.dlock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class DLock implements AutoCloseable {
    private static final Map<String, ReentrantLock> LOCKS = new ConcurrentHashMap<>();
    private final ReentrantLock lock;
    private int held;

    private DLock(String name) {
        this.lock = LOCKS.computeIfAbsent(name, key -> new ReentrantLock());
    }

    public static DLock create(String name) {
        return new DLock(name);
    }

    public boolean tryLock(long timeoutMillis) {
        try {
            if (lock.tryLock(timeoutMillis, TimeUnit.MILLISECONDS)) {
                held++;
                return true;
            }
            return false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    public void unlock() {
        if (held > 0 && lock.isHeldByCurrentThread()) {
            held--;
            lock.unlock();
        }
    }

    @Override
    public void close() {
        while (held > 0 && lock.isHeldByCurrentThread()) {
            unlock();
        }
    }
}
