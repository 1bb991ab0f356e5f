// Stand-in for the HMS dynamic module loader (com.huawei.hms.feature.dynamic, part of HMS Core,
// served only by Huawei's own repository). There is no HMS Core here, so no module can be loaded:
// each load fails as it does on a device without the module.
package com.huawei.hms.feature.dynamic;

import android.content.Context;
import android.os.Bundle;

public final class DynamicModule {
    public static final VersionPolicy PREFER_HIGHEST_OR_REMOTE_VERSION = new VersionPolicy();

    /** The loader's error code for a module that is not installed. */
    private static final int ERROR_MODULE_NOT_EXIST = 1;

    private final Context moduleContext;

    private DynamicModule(Context moduleContext) {
        this.moduleContext = moduleContext;
    }

    public static void enableLowEMUI(String moduleName, boolean enable) {
    }

    public static void enable3rdPhone(String moduleName, boolean enable) {
    }

    public static DynamicModule load(Context context, VersionPolicy policy, String moduleName) throws LoadingException {
        Bundle bundle = new Bundle();
        bundle.putInt("errcode", ERROR_MODULE_NOT_EXIST);
        throw new LoadingException("module " + moduleName + " not found: no HMS Core", bundle);
    }

    public Context getModuleContext() {
        return moduleContext;
    }

    public static final class VersionPolicy {
        private VersionPolicy() {
        }
    }

    public static class LoadingException extends Exception {
        private final Bundle bundle;

        public LoadingException(String message, Bundle bundle) {
            super(message);
            this.bundle = bundle;
        }

        public Bundle getBundle() {
            return bundle;
        }
    }
}
