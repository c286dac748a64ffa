/*
 * Object pool whose acquire and release run under one shared lock object, so several threads can
 * use it.
 */
package pool;

import androidx.core.util.Pools;

public final class SynchronizedPool extends Pools.SimplePool<Object> {

    // Lock for synchronizing operations.
    public final Object lock;

    public SynchronizedPool(int maxPoolSize) {
        super(maxPoolSize);
        this.lock = new Object();
    }

    @Override
    public final Object acquire() {
        Object object;
        synchronized (this.lock) {
            // Returns null when the pool is empty.
            object = super.acquire();
        }
        return object;
    }

    @Override
    public final boolean release(Object element) {
        synchronized (this.lock) {
            // Returns false when the pool is full, and throws if the element is already pooled.
            return super.release(element);
        }
    }
}
