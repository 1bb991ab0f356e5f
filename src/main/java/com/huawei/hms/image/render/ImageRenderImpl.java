/*
 * Loads the image render dynamic module, creates its Creator binder through reflection and gets a
 * remote API from it. Rendering, animation, key-value and recording calls are then forwarded to
 * that API, and its results are translated into the SDK's integer result codes. getRemoteInstance
 * runs initRemote, which reports success or a failure code through the RenderCallBack. After that,
 * mRemoteApi is the state every forwarding method relies on, and most of them return 33 while it
 * is null. The animation calls read the remote version to choose between boolean methods and
 * methods that return a code.
 */
package com.huawei.hms.image.render;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.Keep;

import com.huawei.hms.feature.dynamic.DynamicModule;
import com.huawei.hms.feature.dynamic.ObjectWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Image Render SDK入口类
 *
 */
@Keep
public class ImageRenderImpl implements ImageRenderInterface {

    private static final String LOG_TAG = "ImageRenderImpl";

    /**
     * Codes from the remote loadRenderView: 0 is success, while -1 and -2 are translated to 42 and
     * 41 before they reach callers.
     */
    private static final int SUCCEED = 0;

    private static final int ERROR_XSD_CHECK_FAILURE = -1;

    private static final int ERROR_VIEW_PARSE_FAILURE = -2;

    /**
     * The application context when one is available, otherwise the context given to initRemote. It
     * is passed to the remote creator and used to start the update intent.
     */
    private Context mContext;

    /**
     * Context of the loaded dynamic module; its class loader supplies the remote Creator class.
     */
    private Context mRemoteContext = null;

    private RemoteCreator mRemoteCreator = null;

    /**
     * Null until initRemote obtains it from the creator. The forwarding methods check it before
     * calling out.
     */
    private RemoteApi mRemoteApi = null;

    /**
     * Version threshold. A remote version of 0, or any version up to this value, selects the
     * boolean animation methods; a higher version selects the WithResult methods. For example,
     * 102303 takes the boolean path and 102304 the result-code path.
     */
    private int mOldVersion = 102303;

    /**
     * Receives the initialization outcome; removeRenderView sets it to null.
     */
    private ImageRender.RenderCallBack mCallBack;

    /**
     * 构造方法
     *
     * @param callBack 回调对象
     */
    public ImageRenderImpl(ImageRender.RenderCallBack callBack) {
        this.mCallBack = callBack;
    }

    /**
     * 创建实例
     *
     * @param context  上下文
     * @param callBack 回调
     * @return ImageRenderImpl 实例，初始化失败时为null
     */
    static ImageRenderImpl getRemoteInstance(Context context, ImageRender.RenderCallBack callBack) {
        // The callback is invoked inside initRemote, before this method returns. On any nonzero
        // result the new instance is discarded and null is returned.
        ImageRenderImpl imageRender = new ImageRenderImpl(callBack);
        int result = imageRender.initRemote(context);
        if (result != 0) {
            return null;
        }
        return imageRender;
    }

    /**
     * 处理拉包错误码
     *
     * @param context 用户上下文
     * @param bundle  错误码参数
     */
    private void handleResultBundle(Context context, Bundle bundle) {
        // Maps the loader's errcode to callback codes: 1 gives 44, 3 gives 46, 4 gives 47 and 5
        // gives 48. For 2, the resolution intent is tried and 45 is reported. Any other errcode
        // returns without calling the callback.
        if (bundle.getInt("errcode") != 1) {
            if (bundle.getInt("errcode") != 2) {
                if (bundle.getInt("errcode") == 3) {
                    Log.e(LOG_TAG, "Dynamic module init error, please check it.");
                    this.mCallBack.onFailure(46);
                    return;
                } else if (bundle.getInt("errcode") == 4) {
                    Log.e(LOG_TAG, "Dynamic module not ready, please wait for a second.");
                    this.mCallBack.onFailure(47);
                    return;
                } else if (bundle.getInt("errcode") != 5) {
                    return;
                } else {
                    Log.e(LOG_TAG, "Dynamic module not preset hsf, please check it.");
                    this.mCallBack.onFailure(48);
                    return;
                }
            } else {
                // The intent is started in a new task because the context may be the application
                // context rather than an activity.
                Intent intent = bundle.getParcelable("resolution");
                Log.i(LOG_TAG, "kit need update, please update.");
                if (intent == null) {
                    Log.e(LOG_TAG, "Null intent,please check it.");
                } else {
                    Log.i(LOG_TAG, "Get intent successfully.");
                    try {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        Log.e(LOG_TAG, e.getClass().getSimpleName() + ": " + e.getMessage());
                    }
                }
                // Reported as 45 whether or not the intent could be started.
                this.mCallBack.onFailure(45);
                return;
            }
        }
        Log.e(LOG_TAG, "Dynamic module not exist, please check it.");
        this.mCallBack.onFailure(44);
    }

    /**
     * 执行初始化操作
     *
     * @param context 上下文管理
     * @return 0成功，非0失败
     */
    private int initRemote(Context context) {
        try {
            // Falls back to the given context when getApplicationContext returns null.
            this.mContext = context.getApplicationContext();
            if (this.mContext == null) {
                this.mContext = context;
            }
            DynamicModule.enableLowEMUI("huawei_module_imagerender", true);
            DynamicModule.enable3rdPhone("huawei_module_imagerender", true);
            // A load failure throws LoadingException, which is handled below together with its
            // result bundle.
            this.mRemoteContext = DynamicModule.load(this.mContext, DynamicModule.PREFER_HIGHEST_OR_REMOTE_VERSION,
                    "huawei_module_imagerender").getModuleContext();
            // The Creator is instantiated by name from the module's class loader. Reflective
            // failures are caught by the multi-catch below.
            Object remoteCreator = this.mRemoteContext.getClassLoader()
                    .loadClass("com.huawei.hms.image.render.dynamic.Creator").newInstance();
            // Only a binder can be converted to a RemoteCreator. Any other object leads to a
            // return of 33 with no callback.
            if ((remoteCreator instanceof IBinder)) {
                mRemoteCreator = RemoteCreator.Stub.asInterface((IBinder) remoteCreator);
                // The API is created with the caller's context, then initialised with the module
                // context. Only an init result of 0 counts as success; a nonzero result reports 34
                // to the callback but returns 33.
                mRemoteApi = mRemoteCreator.createRemoteApi(ObjectWrapper.wrap(this.mContext));
                int initResult = mRemoteApi.initRemoteContext(ObjectWrapper.wrap(this.mRemoteContext));
                Log.i(LOG_TAG, "InitRemote result == " + initResult);
                if (initResult == 0) {
                    this.mCallBack.onSuccess(this);
                    return 0;
                }
                this.mCallBack.onFailure(34);
            }
            return 33;
        } catch (DynamicModule.LoadingException le) {
            // When a bundle is present, handleResultBundle alone reports the failure. Returning 33
            // here skips the generic onFailure(33) below.
            Bundle bundle = le.getBundle();
            if (bundle != null) {
                handleResultBundle(this.mContext, bundle);
                return 33;
            }
            // Without a bundle, control falls through to the final onFailure(33).
            Log.w(LOG_TAG, "Load failed, and no available bundle info."
                    + le.getClass().getSimpleName() + ": " + le.getMessage());
        } catch (IllegalAccessException | InstantiationException | RemoteException | ClassNotFoundException | NoClassDefFoundError e) {
            Log.w(LOG_TAG, e.getClass().getSimpleName() + ": " + e.getMessage());
            // mRemoteApi is non-null only when the failure happened after createRemoteApi, for
            // example a RemoteException from initRemoteContext. The remote side is then notified,
            // and an exception from that notice is only logged.
            if (this.mRemoteApi != null) {
                try {
                    mRemoteApi.notifyEvent("initRemote", 33);
                } catch (Exception e1) {
                    Log.w(LOG_TAG, e1.getClass().getSimpleName() + ": " + e1.getMessage());
                }
            }
        }
        // Reached after a LoadingException without a bundle, or after any caught reflective or
        // remote failure.
        this.mCallBack.onFailure(33);
        return 33;
    }

    /**
     * 组件解析并绑定控件
     *
     * @param xmlFilePath  xml文件路径
     * @param extraConfig 程序代码需要的额外信息
     * @param bindCallBack 回调
     * @return <ul>
     * <li>0：请求已处理，结果通过回调返回</li>
     * <li>33：远端接口未初始化</li>
     * </ul>
     */
    @Override
    public int bindRenderView(String xmlFilePath, JSONObject extraConfig, IBindCallBack bindCallBack) {
        if (this.mRemoteApi == null) {
            Log.e(LOG_TAG, "mRemoteApi is null");
            return 33;
        }
        try {
            // The remote doInit receives the XML path. A nonzero result goes to onBind as the
            // code, together with an empty RenderView.
            int bindResult = mRemoteApi.doInit(xmlFilePath);
            if (bindResult == 0) {
                int loadResult = mRemoteApi.loadRenderView(new BindCallbackAdapter(this, bindCallBack));
                RenderView renderView = new RenderView();
                // The view is fetched whatever the load result, but it is attached to the
                // RenderView only when the load succeeds.
                View view = (View) ObjectWrapper.unwrap(this.mRemoteApi.getRenderView());
                // -1 becomes 42 and -2 becomes 41; any other nonzero code passes through
                // unchanged.
                if (loadResult == ERROR_XSD_CHECK_FAILURE) {
                    loadResult = 42;
                    renderView.setResultCode(loadResult);
                } else if (loadResult == ERROR_VIEW_PARSE_FAILURE) {
                    loadResult = 41;
                    renderView.setResultCode(loadResult);
                } else if (loadResult == SUCCEED) {
                    renderView.setResultCode(SUCCEED);
                    renderView.setView(view);
                } else {
                    renderView.setResultCode(loadResult);
                }
                // onBind gets code 0 once loading has run, and the load outcome is carried in
                // renderView's result code. For example, a load returning -2 gives onBind(a
                // RenderView with code 41, 0).
                bindCallBack.onBind(renderView, SUCCEED);
            } else {
                bindCallBack.onBind(new RenderView(), bindResult);
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, e.getClass().getSimpleName() + ": " + e.getMessage());
            // Any exception during binding reaches the callback as code 34, and the method still
            // returns 0.
            bindCallBack.onBind(new RenderView(), 34);
        }
        return SUCCEED;
    }

    /**
     * 初始化操作
     *
     * @param grantType 鉴权模式
     * @param grantJsonObject      grantJsonObject
     * @return <ul>
     * <li>远端初始化结果</li>
     * <li>33：远端接口未初始化</li>
     * <li>35：初始化异常</li>
     * <li>36：鉴权参数无效</li>
     * </ul>
     */
    @Override
    public int doInit(String grantType, JSONObject grantJsonObject) {
        if (this.mRemoteApi == null) {
            Log.e(LOG_TAG, "mRemoteApi is null");
            return 33;
        }

        try {
            // getString throws JSONException for a missing key. A missing key and an empty value
            // therefore both produce an auth event to the remote side and a return of 36.
            String projectId = grantJsonObject.getString("projectId");
            String appId = grantJsonObject.getString("appId");
            String authApiKey = grantJsonObject.getString("authApiKey");
            String clientSecret = grantJsonObject.getString("clientSecret");
            String clientId = grantJsonObject.getString("clientId");
            if (TextUtils.isEmpty(projectId) || TextUtils.isEmpty(appId)
                    || TextUtils.isEmpty(authApiKey) || TextUtils.isEmpty(clientId)
                    || TextUtils.isEmpty(clientSecret)) {
                Log.w(LOG_TAG, "AuthJson has invalid params");
                try {
                    this.mRemoteApi.notifyEvent("auth", 36);
                } catch (Exception e1) {
                    Log.w(LOG_TAG, "Notify event auth :" + e1.getMessage());
                }
                return 36;
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "DoInit check authJson params" + e.getMessage());
            try {
                this.mRemoteApi.notifyEvent("auth", 36);
            } catch (Exception e1) {
                Log.w(LOG_TAG, "Notify event auth :" + e1.getMessage());
            }
            return 36;
        }

        // The credentials are only checked, not passed on. The remote doInit receives just
        // grantType, after the SDK version string has been set.
        try {
            Log.d(LOG_TAG, " mRemoteApi.doInit");
            this.mRemoteApi.setStringValue("SDKVersion", "1.0.3.303");
            // The remote result is returned unchanged; an exception from either remote call gives
            // 35.
            return this.mRemoteApi.doInit(grantType);
        } catch (Exception e) {
            Log.e(LOG_TAG, "mRemoteApi doInit error:" + e.getMessage());
            return 35;
        }
    }

    /**
     * 获取创建好的View
     *
     * @return RenderView 创建好的view以及解析的结果码
     */
    @Override
    public RenderView getRenderView() {
        Log.d(LOG_TAG, "getRenderView");
        // Same as passing no parse callback, in which case the remote loadRenderView receives
        // null.
        return getRenderView(null);
    }

    /**
     * 获取创建好的View
     *
     * @param iParseCallBack 回调
     * @return RenderView 创建好的view以及解析的结果码
     */
    @Override
    public RenderView getRenderView(IParseCallBack iParseCallBack) {
        if (this.mRemoteApi == null) {
            Log.e(LOG_TAG, "mRemoteApi is null");
            return new RenderView(null, 33);
        }
        RenderView renderView = new RenderView();
        try {
            int result;
            // A non-null callback is wrapped in an adapter that holds this instance before it
            // crosses to the remote side.
            if (iParseCallBack != null) {
                result = this.mRemoteApi.loadRenderView(new ParseCallbackAdapter(this, iParseCallBack));
            } else {
                result = this.mRemoteApi.loadRenderView(null);
            }
            Log.i(LOG_TAG, "LoadRenderViewResult == " + result);
            // Unlike bindRenderView, the view is attached whatever the result code. -1 and -2
            // become 42 and 41; other codes pass through.
            View view = (View) ObjectWrapper.unwrap(this.mRemoteApi.getRenderView());
            if (result == ERROR_XSD_CHECK_FAILURE) {
                result = 42;
            } else if (result == ERROR_VIEW_PARSE_FAILURE) {
                result = 41;
            } else if (result == SUCCEED) {
                result = SUCCEED;
            }
            renderView.setResultCode(result);
            renderView.setView(view);
        } catch (Exception e) {
            Log.w(LOG_TAG, e.getClass().getSimpleName() + ": " + e.getMessage());
            // Any exception gives a RenderView with no view and code 43.
            return new RenderView(null, 43);
        }
        return renderView;
    }

    /**
     * 动画暂停
     *
     * @param isPause 是否暂停动画
     * @return <ul>
     * <li> 0 : 成功</li>
     * <li> 49 : 失败</li>
     * <li> 新版本远端返回其结果码</li>
     * </ul>
     */
    @Override
    public int pauseAnimation(boolean isPause) {
        if (this.mRemoteApi == null) {
            Log.e(LOG_TAG, "mRemoteApi is null");
            return 33;
        }
        boolean isSuccess;
        try {
            // Version gate: a version of 0 or one up to mOldVersion uses pauseAnimation and maps
            // false to 49. A higher version returns the code from pauseAnimationWithResult
            // directly. Only RemoteException is caught, and it also gives 49.
            int remoteVersion = this.mRemoteApi.getVersion();
            if (remoteVersion == 0 || remoteVersion <= this.mOldVersion) {
                isSuccess = this.mRemoteApi.pauseAnimation(isPause);
            } else {
                return this.mRemoteApi.pauseAnimationWithResult(isPause);
            }
        } catch (RemoteException e) {
            Log.w(LOG_TAG, e.getClass().getSimpleName() + ": " + e.getMessage());
            return 49;
        }
        if (isSuccess) {
            return SUCCEED;
        } else {
            return 49;
        }
    }

    /**
     * 执行播放动画操作
     *
     * @return <ul>
     * <li> 0 : 播放动画成功</li>
     * <li> 38 : 播放动画失败</li>
     * <li> 新版本远端返回其结果码</li>
     * </ul>
     */
    @Override
    public int playAnimation() {
        if (this.mRemoteApi == null) {
            Log.e(LOG_TAG, "mRemoteApi is null");
            return 33;
        }

        boolean isSuccess;
        try {
            // Same version gate as pauseAnimation, but here any exception gives 38, as does a
            // false result from the boolean method.
            int remoteVersion = this.mRemoteApi.getVersion();
            Log.d(LOG_TAG, "imagerender apk version" + remoteVersion);
            if (remoteVersion == 0 || remoteVersion <= this.mOldVersion) {
                isSuccess = this.mRemoteApi.playAnimation();
            } else {
                return this.mRemoteApi.playAnimationWithResult();
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, e.getClass().getSimpleName() + ": " + e.getMessage());
            return 38;
        }
        if (isSuccess) {
            return SUCCEED;
        } else {
            return 38;
        }
    }

    /**
     * 移除
     *
     * @return <ul>
     * <li> 0 : 移除成功</li>
     * <li> 40 : 移除失败</li>
     * <li> 新版本远端返回其结果码</li>
     * </ul>
     */
    @Override
    public int removeRenderView() {
        if (this.mRemoteApi == null) {
            Log.e(LOG_TAG, "removeRenderView mRemoteApi is null");
            return 33;
        }
        // The init callback is dropped before the remote removal runs, whatever the removal's
        // result.
        if (this.mCallBack != null) {
            Log.d(LOG_TAG, " removeRenderView mCallBack== null");
            this.mCallBack = null;
        }
        boolean isSuccess;
        try {
            // Same version gate; false from the boolean method, or a RemoteException, gives 40.
            int remoteVersion = this.mRemoteApi.getVersion();
            if (remoteVersion == 0 || remoteVersion <= this.mOldVersion) {
                isSuccess = this.mRemoteApi.removeRenderView();
            } else {
                return this.mRemoteApi.removeRenderViewWithResult();
            }
        } catch (RemoteException e) {
            Log.w(LOG_TAG, e.getClass().getSimpleName() + ": " + e.getMessage());
            return 40;
        }
        if (isSuccess) {
            return SUCCEED;
        } else {
            return 40;
        }
    }

    /**
     * 继续播放动画
     *
     * @return int
     * <ul>
     * <li>0，执行继续播放动画成功</li>
     * <li>非0，远端返回的错误码；38为调用异常</li>
     * </ul>
     */
    @Override
    public int resumeAnimation() {
        if (this.mRemoteApi == null) {
            Log.e(LOG_TAG, "mRemoteApi is null");
            return 33;
        }

        int resumeResult;
        try {
            // No version gate here: the remote code is returned as it is, with 0 meaning success,
            // and any exception gives 38.
            resumeResult = this.mRemoteApi.resumeAnimation();
        } catch (Exception e) {
            Log.w(LOG_TAG, e.getClass().getSimpleName() + ": " + e.getMessage());
            return 38;
        }
        if (resumeResult == 0) {
            Log.d(LOG_TAG, "mRemoteApi resumeAnimation success code==" + resumeResult);
            return SUCCEED;
        } else {
            Log.d(LOG_TAG, "mRemoteApi resumeAnimation failed code==" + resumeResult);

            return resumeResult;
        }
    }


    /**
     * 设置自定义动态更新字段
     *
     * @param params String
     * @param value Object[]
     * @return RenderObject
     */
    @Override
    public RenderObject setKeyValueInfo(String params, Object... value) {
        RenderObject object = new RenderObject();
        // With no remote API, every branch below ends with result code 33 and no object.
        if (this.mRemoteApi == null) {
            Log.e(LOG_TAG, "mRemoteApi is null");
            object.setResultCode(33);
        }
        List<Object> objects = new ArrayList<>();
        // A single value is dispatched by its runtime type. A String returns the remote Boolean,
        // while an Integer or Float returns the unwrapped remote object. A value of any other type
        // leaves the object empty, with code 0 when the remote API exists.
        if (value.length == 1) {
            //文本数据更新，返回的为是否更新成功
            if (value[0] instanceof String) {
                try {
                    Boolean result = this.mRemoteApi.setStringValue(params, (String) value[0]);
                    object.setResultCode(SUCCEED);
                    object.setObject(result);
                } catch (Exception e) {
                    object.setResultCode(33);
                    Log.w(LOG_TAG, e.getClass().getSimpleName() + ": " + e.getMessage());
                }
            }
            //整型数据更新，返回远端对象
            if (value[0] instanceof Integer) {
                try {
                    Object remoteObject = ObjectWrapper.unwrap(this.mRemoteApi.setIntValue(params, (Integer) value[0]));
                    object.setResultCode(SUCCEED);
                    object.setObject(remoteObject);
                } catch (Exception e) {
                    object.setResultCode(33);
                    Log.w(LOG_TAG, e.getClass().getSimpleName() + ": " + e.getMessage());
                }
            }
            //浮点数据更新，返回远端对象
            if (value[0] instanceof Float) {
                try {
                    if (this.mRemoteApi != null) {
                        Object remoteObject = ObjectWrapper.unwrap(this.mRemoteApi.setFloatValue(params, (Float) value[0]));
                        object.setResultCode(SUCCEED);
                        object.setObject(remoteObject);
                    }
                } catch (Exception e) {
                    object.setResultCode(33);
                    Log.w(LOG_TAG, e.getClass().getSimpleName() + ": " + e.getMessage());
                }
            }
            return object;
        }
        // Zero values, or two or more, are packed into a list in call order. For example,
        // setKeyValueInfo("k", 1, 2.5f) sends [1, 2.5] through setListValue.
        Collections.addAll(objects, value);
        try {
            if (this.mRemoteApi != null) {
                Object remoteObject = ObjectWrapper.unwrap(this.mRemoteApi.setListValue(params, objects));
                object.setResultCode(SUCCEED);
                object.setObject(remoteObject);
            }
        } catch (Exception e) {
            // A failing remote call sets code 33, the same code used for a missing remote API.
            object.setResultCode(33);
            Log.w(LOG_TAG, e.getClass().getSimpleName() + ": " + e.getMessage());
        }
        return object;
    }

    /**
     * 开始录制
     *
     * @param config   JsonObject
     * @param callBack IStreamCallBack
     * @return int
     */
    @Override
    public int startRecord(JSONObject config, IStreamCallBack callBack) {
        if (this.mRemoteApi == null) {
            Log.e(LOG_TAG, "mRemoteApi is null");
            return 33;
        }

        try {
            // The config is wrapped for the remote side, and the callback goes through an adapter
            // that holds this instance. The remote code is returned unchanged; a RemoteException
            // gives 10060005.
            return this.mRemoteApi.startRecord(ObjectWrapper.wrap(config), new StreamCallbackAdapter(this,
                    callBack));
        } catch (RemoteException e) {
            Log.w(LOG_TAG, e.getClass().getSimpleName() + ": " + e.getMessage());
            return 10060005;
        }
    }

    /**
     * 停止录制
     *
     * @return int
     */
    @Override
    public int stopRecord() {
        if (this.mRemoteApi == null) {
            Log.e(LOG_TAG, "mRemoteApi is null");
            return 33;
        }

        // The remote code is returned unchanged; any exception gives 10060006.
        try {
            return this.mRemoteApi.stopRecord();
        } catch (Exception e) {
            Log.w(LOG_TAG, e.getMessage());
            return 10060006;
        }
    }

    /**
     * 终止动画
     *
     * @return <ul>
     * <li> 0 : 终止动画成功</li>
     * <li> 39 : 终止动画失败</li>
     * <li> 新版本远端返回其结果码</li>
     * </ul>
     */
    @Override
    public int stopAnimation() {
        if (this.mRemoteApi == null) {
            Log.e(LOG_TAG, "mRemoteApi is null");
            return 33;
        }
        boolean isSuccess;
        try {
            // Same version gate; false from the boolean method, or a RemoteException, gives 39.
            int remoteVersion = this.mRemoteApi.getVersion();
            if (remoteVersion == 0 || remoteVersion <= this.mOldVersion) {
                isSuccess = this.mRemoteApi.stopAnimation();
            } else {
                return this.mRemoteApi.stopAnimationWithResult();
            }
        } catch (RemoteException e) {
            Log.w(LOG_TAG, e.getClass().getSimpleName() + ": " + e.getMessage());
            return 39;
        }
        if (isSuccess) {
            return SUCCEED;
        } else {
            return 39;
        }
    }

    /**
     * There is no 33 result here: any exception from the call, including one caused by a null
     * remote API, gives 10040001.
     */
    @Override
    public int unBindRenderView(String xmlPath) {
        try {
            return this.mRemoteApi.unBindRenderView(xmlPath);
        } catch (Exception e) {
            Log.w(LOG_TAG, e.getClass().getSimpleName() + ": " + e.getMessage());
            return 10040001;
        }
    }
}
