package com.a.a.i.a;

import android.support.v4.util.Pools;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class a {
   public interface c {

        com.a.a.i.a.b c_();
    }

    public interface a_2<T> {

        T b();
    }

    public interface d<T> {

        void a(T object);
    }

    /**
     * Pools built here use the no-op resetter, so reused objects come back with whatever state
     * they had when released.
     */
    public static <T extends c> Pools.Pool<T> a(int size, a_2<T> factory) {
        return a(new Pools.SimplePool(size), factory);
    }

    public static <T extends c> Pools.Pool<T> b(int size,
                                         a_2<T> factory) {

        return a(new Pools.SynchronizedPool(size), factory);
    }

    /**
     * Same as a(int) with a size of 20.
     */
    public static <T> Pools.Pool<List<T>> a() {
        return a(20);
    }


    /**
     * Lists handed back are cleared before they return to the pool, so a reused list never holds
     * earlier entries.
     */
    public static <T> Pools.Pool<List<T>> a(int size) {
        return a(new Pools.SynchronizedPool(size),
                new a_2<List<T>>() {
                    @Override
                    public List<T> b() {
                        return new ArrayList<T>();
                    }
                }, new d<List<T>>() {
                    @Override
                    public void a(List<T> object) {
                        object.clear();
                    }
                });
    }


    private static <T extends c> Pools.Pool<T> a(Pools.Pool<T> pool,
                                          a_2<T> factory) {
        return a(pool, factory, b());
    }

    private static <T> Pools.Pool<T> a(Pools.Pool<T> pool, a_2<T> factory,
                                d<T> resetter) {
        return new b<T>(pool, factory, resetter);
    }

    // Shares a single no-op resetter for every type.
    private static <T> d<T> b() {
        //noinspection unchecked
        return (d<T>) a;
    }

    private static final d<Object> a = new d<Object>() {
        @Override
        public void a(Object object) {
            // Do nothing.
        }
    };

    /**
     * When the wrapped pool returns null, the factory builds a new instance. The resetter runs on
     * every hand-back.
     */
    private static final class b<T> implements Pools.Pool<T> {
        private final Pools.Pool<T> c;
        private final a_2<T> a;
        private final d<T> b;

        b(Pools.Pool<T> pool, a_2<T> factory, d<T> resetter) {
            this.c = pool;
            this.a = factory;
            this.b = resetter;
        }

        @Override
        public T acquire() {
            T result = c.acquire();
            // A null result means nothing was available to reuse. The new object is logged only
            // when the "FactoryPools" tag is VERBOSE-loggable.
            if (result == null) {
                result = a.b();
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }
            // Acquire passes false and release passes true, so the two calls always come in pairs.
            if (result instanceof c) {
                ((c) result).c_().a(false /*isReleased*/);
            }
            return result;
        }

        @Override
        public boolean release(T instance) {
            if (instance instanceof c) {
                ((c) instance).c_().a(true /*isReleased*/);
            }
            // The resetter runs before the wrapped pool's release(instance), even when that call returns
            // false.
            b.a(instance);
            return c.release(instance);
        }
    }
}
