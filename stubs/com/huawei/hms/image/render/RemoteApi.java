// Stand-in for the HMS Image Render kit's remote interfaces (the same-package types the vendored
// com.huawei.hms.image.render classes call; the kit itself is a dynamic module of HMS Core, which is
// not here, so no remote side ever answers). Each adapter passes remote callbacks on to the app's.
package com.huawei.hms.image.render;

import android.os.RemoteException;

import com.huawei.hms.feature.dynamic.ObjectWrapper;

import java.util.List;
import java.util.Map;

public interface RemoteApi {
    int getVersion() throws RemoteException;

    int initRemoteContext(ObjectWrapper remoteContext) throws RemoteException;

    void notifyEvent(String event, int code) throws RemoteException;

    int doInit(String param) throws RemoteException;

    int loadRenderView(ParseCallback callback) throws RemoteException;

    ObjectWrapper getRenderView() throws RemoteException;

    int unBindRenderView(String param) throws RemoteException;

    boolean setStringValue(String key, String value) throws RemoteException;

    ObjectWrapper setIntValue(String key, int value) throws RemoteException;

    ObjectWrapper setFloatValue(String key, float value) throws RemoteException;

    ObjectWrapper setListValue(String key, List<Object> values) throws RemoteException;

    boolean playAnimation() throws RemoteException;

    int playAnimationWithResult() throws RemoteException;

    boolean pauseAnimation(boolean pause) throws RemoteException;

    int pauseAnimationWithResult(boolean pause) throws RemoteException;

    int resumeAnimation() throws RemoteException;

    boolean stopAnimation() throws RemoteException;

    int stopAnimationWithResult() throws RemoteException;

    boolean removeRenderView() throws RemoteException;

    int removeRenderViewWithResult() throws RemoteException;

    int startRecord(ObjectWrapper config, StreamCallback callback) throws RemoteException;

    int stopRecord() throws RemoteException;

    interface ParseCallback {
        void onParseEnd();
    }

    interface StreamCallback {
        void onProgress(int progress);

        void onRecordSuccess(Map<String, Object> result);

        void onRecordFailure(Map<String, Object> result);
    }
}
