/*
 * Uses a recording Poolable to check three things: the factory pools reuse released objects, they
 * report each acquire and release to the verifier, and pooled lists come back empty.
 */
package com.a.a.i.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.util.Pools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The factory pools. */
@RunWith(RobolectricTestRunner.class)
public class PoolsTest {

    /** A poolable whose verifier writes down what it is told. */
    static class Thing implements FactoryPools.Poolable {
        final List<Boolean> told = new ArrayList<>();

        @Override
        public StateVerifier getVerifier() {
            // A new verifier is made on every call, but all of them write into the same list, so
            // told keeps the whole sequence.
            return new StateVerifier() {
                @Override
                public void setRecycled(boolean isRecycled) {
                    told.add(isRecycled);
                }
            };
        }
    }

    @Test
    public void simpleAndThreadSafePoolsReuseReleasedObjects() {
        for (Pools.Pool<Thing> pool : List.of(FactoryPools.simple(2, Thing::new), FactoryPools.threadSafe(2, Thing::new))) {
            Thing first = pool.acquire();
            // The second acquire finds the pool empty, so the factory makes a different object.
            assertNotSame(first, pool.acquire());
            assertTrue(pool.release(first));
            assertSame(first, pool.acquire());
            // first was acquired, released, then acquired again, which gives false, true, false.
            assertEquals(List.of(false, true, false), first.told);
        }
    }

    @Test
    public void listPoolsHandListsBackCleared() {
        Pools.Pool<List<String>> pool = FactoryPools.threadSafeList();
        List<String> list = pool.acquire();
        list.add("x");
        pool.release(list);
        assertSame(list, pool.acquire());
        assertTrue(list.isEmpty());
    }
}
