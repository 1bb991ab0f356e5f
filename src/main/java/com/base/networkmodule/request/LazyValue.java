/*
 * Builds its value through create() on the first getValue() call and caches it, locking on the
 * instance only while the value is still null.
 */
package com.base.networkmodule.request;

/**
 * 懒加载数据
 *
 */
public abstract class LazyValue<T> {

    private T value;

    public final T getValue() {
        if (value == null) {
            synchronized (this) {
                if (value == null) {
                    value = create();
                }
            }
        }
        return value;
    }

    protected abstract T create();
}
