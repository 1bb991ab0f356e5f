// Stand-in for the HMS Image Render kit's remote interfaces (the same-package types the vendored
// com.huawei.hms.image.render classes call; the kit itself is a dynamic module of HMS Core, which is
// not here, so no remote side ever answers). Each adapter passes remote callbacks on to the app's.
package com.huawei.hms.image.render;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.huawei.hms.feature.dynamic.ObjectWrapper;

public interface RemoteCreator extends IInterface {
    RemoteApi createRemoteApi(ObjectWrapper context) throws RemoteException;

    abstract class Stub extends Binder implements RemoteCreator {
        private static final String DESCRIPTOR = "com.huawei.hms.image.render.RemoteCreator";

        /** The creator living behind the binder; only one in this process can be reached. */
        public static RemoteCreator asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof RemoteCreator ? (RemoteCreator) local : null;
        }
    }
}
