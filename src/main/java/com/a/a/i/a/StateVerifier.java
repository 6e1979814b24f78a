/*
 * Receives the recycled flag that FactoryPools sets on every acquire and release.
 */
package com.a.a.i.a;

/**
 * Told by the pools in {@link FactoryPools} when its poolable is acquired (false) and released (true).
 */
public abstract class StateVerifier {

    public abstract void setRecycled(boolean isRecycled);
}
