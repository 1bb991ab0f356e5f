// Stand-in for the HMS dynamic module loader (com.huawei.hms.feature.dynamic, part of HMS Core,
// served only by Huawei's own repository). There is no HMS Core here, so no module can be loaded:
// each load fails as it does on a device without the module.
package com.huawei.hms.feature.dynamic;

/** Carries an object across the module boundary. */
public final class ObjectWrapper {
    private final Object object;

    private ObjectWrapper(Object object) {
        this.object = object;
    }

    public static ObjectWrapper wrap(Object object) {
        return new ObjectWrapper(object);
    }

    public static Object unwrap(ObjectWrapper wrapper) {
        return wrapper == null ? null : wrapper.object;
    }
}
