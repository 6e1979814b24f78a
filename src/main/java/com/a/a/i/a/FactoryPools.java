/*
 * Wraps support-library object pools so that an empty pool builds a new object through a factory
 * instead of returning null. The public builders choose a single-threaded or a synchronized
 * backing pool and pair it with a resetter. On acquire, the returned object is either pooled or
 * new, and a Poolable's verifier is marked not recycled. On release, the verifier is marked
 * recycled, the resetter runs, and only then does the object go back to the backing pool. The list
 * pools reuse ArrayLists and empty them on release.
 */
package com.a.a.i.a;

import android.support.v4.util.Pools;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FactoryPools {
   public interface Poolable {

        StateVerifier getVerifier();
    }

    public interface Factory<T> {

        T create();
    }

    public interface Resetter<T> {

        void reset(T object);
    }

    /**
     * Pools built here use the no-op resetter, so reused objects come back with whatever state
     * they had when released.
     */
    public static <T extends Poolable> Pools.Pool<T> simple(int size, Factory<T> factory) {
        // size is the backing pool's capacity, so at most size released objects wait for reuse at
        // a time.
        return build(new Pools.SimplePool(size), factory);
    }

    public static <T extends Poolable> Pools.Pool<T> threadSafe(int size,
                                         Factory<T> factory) {

        // Same as simple, but the SynchronizedPool guards acquire and release with a lock, so
        // several threads may share the pool.
        return build(new Pools.SynchronizedPool(size), factory);
    }

    /**
     * Same as threadSafeList(int) with a size of 20.
     */
    public static <T> Pools.Pool<List<T>> threadSafeList() {
        return threadSafeList(20);
    }


    /**
     * Lists handed back are cleared before they return to the pool, so a reused list never holds
     * earlier entries.
     */
    public static <T> Pools.Pool<List<T>> threadSafeList(int size) {
        return build(new Pools.SynchronizedPool(size),
                new Factory<List<T>>() {
                    @Override
                    public List<T> create() {
                        return new ArrayList<T>();
                    }
                }, new Resetter<List<T>>() {
                    @Override
                    public void reset(List<T> object) {
                        object.clear();
                    }
                });
    }


    /**
     * Only Poolable types get the no-op resetter; their reuse is tracked through their verifier
     * instead.
     */
    private static <T extends Poolable> Pools.Pool<T> build(Pools.Pool<T> pool,
                                          Factory<T> factory) {
        return build(pool, factory, emptyResetter());
    }

    private static <T> Pools.Pool<T> build(Pools.Pool<T> pool, Factory<T> factory,
                                Resetter<T> resetter) {
        return new FactoryPool<T>(pool, factory, resetter);
    }

    // Shares a single no-op resetter for every type.
    private static <T> Resetter<T> emptyResetter() {
        //noinspection unchecked
        return (Resetter<T>) EMPTY_RESETTER;
    }

    /**
     * One instance serves every type, and the cast in emptyResetter fits any T because reset never
     * touches its argument.
     */
    private static final Resetter<Object> EMPTY_RESETTER = new Resetter<Object>() {
        @Override
        public void reset(Object object) {
            // Do nothing.
        }
    };

    /**
     * When the wrapped pool returns null, the factory builds a new instance. The resetter runs on
     * every hand-back.
     */
    private static final class FactoryPool<T> implements Pools.Pool<T> {
        /**
         * The backing pool keeps released objects; this class adds only creation, the recycled
         * flag and resetting around it.
         */
        private final Pools.Pool<T> pool;
        private final Factory<T> factory;
        private final Resetter<T> resetter;

        FactoryPool(Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            T result = pool.acquire();
            // A null result means nothing was available to reuse. The new object is logged only
            // when the "FactoryPools" tag is VERBOSE-loggable.
            if (result == null) {
                result = factory.create();
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }
            // Acquire passes false and release passes true, so the two calls always come in pairs.
            if (result instanceof Poolable) {
                ((Poolable) result).getVerifier().setRecycled(false /*isRecycled*/);
            }
            return result;
        }

        @Override
        public boolean release(T instance) {
            if (instance instanceof Poolable) {
                ((Poolable) instance).getVerifier().setRecycled(true /*isRecycled*/);
            }
            // The resetter runs before the wrapped pool's release(instance), even when that call returns
            // false.
            resetter.reset(instance);
            // The result is the backing pool's answer; when it is false, the object is not kept
            // for reuse.
            return pool.release(instance);
        }
    }
}
