package com.a.a.i.a;

/**
 * Told by the pools in {@link a} when its poolable is acquired (false) and released (true).
 */
public abstract class b {

    public abstract void a(boolean isReleased);
}
