package com.huawei.hms.image.render;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Keep;

/**
 * ImageRender公共接口
 *
 */
@Keep
public final class ImageRender {

    public static final String TAG = "ImageRender";

    private static volatile ImageRenderInterface sInstance;

    /**
     * Get ImageRender Instance.
     *
     * @param context context object
     * @param callBack callback object
     */
    @Keep
    public static void getInstance(Context context, RenderCallBack callBack) {
        // getRemoteInstance returns null on failure, so sInstance stays null and the next call
        // retries the load. On a first load the callback is invoked from initRemote, not here.
        if (sInstance == null) {
            synchronized (ImageRender.class) {
                if (sInstance == null) {
                    Log.i(TAG, "create ImageRenderImpl");
                    sInstance = ImageRenderImpl.getRemoteInstance(context, callBack);
                } else {
                    callBack.onSuccess((ImageRenderImpl) sInstance);
                }
            }
        } else {
            // The cast holds because getRemoteInstance is the only source of sInstance.
            callBack.onSuccess((ImageRenderImpl) sInstance);
        }
    }

    /**
     * interface for response plugin load
     *
     */
    @Keep
    public interface RenderCallBack {
        /**
         * Notification when loading is succeed.
         *
         * @param imageRender  ImageRender object
         */
        @Keep
        void onSuccess(ImageRenderImpl imageRender);

        /**
         * Notification when loading is failure.
         *
         * @param errorCode ErrorCode
         */
        @Keep
        void onFailure(int errorCode);
    }

}
