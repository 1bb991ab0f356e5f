/*
 * Saves the open audio editing screen's project every 10 seconds. start registers a lifecycle
 * listener and a 10-second interval. On each tick, on the main thread, it checks whether the top
 * activity is an AudioClipsActivity; if so, it pauses it and saves the editor object found among
 * its fields by reflection. stop disposes the interval and removes the listener. The listener
 * itself calls stop when an AudioClipsActivity is destroyed.
 */
package com.aldatro.video.ui.audiofx;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.basetoolutilsmodule.text.StringUtils2;
import com.huawei.hms.audioeditor.sdk.HuaweiAudioEditor;
import com.huawei.hms.audioeditor.ui.editor.clip.AudioClipsActivity;
import com.aldatro.video.base.JFTBaseApplication;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

public class ProjectAutoSaver {

    /**
     * Handle to the running interval; null until start runs.
     */
    private Disposable subscription;
    /**
     * Only destruction is acted on; every other lifecycle event is ignored.
     */
    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {

        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {

        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {

        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
            // Destroying any AudioClipsActivity stops the timer and unregisters this listener.
            if(activity instanceof AudioClipsActivity) {
                stop();
            }
        }
    };

    /**
     * A null subscription, as before start, is skipped.
     */
    public void stop() {
        if(subscription != null) {
            subscription.dispose();
        }
        JFTBaseApplication.instance.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);

    }
    public void start() {
        JFTBaseApplication.instance.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        // 每10秒保存一次音频剪辑工程
        subscription = io.reactivex.rxjava3.core.Observable.interval(10L, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> {
            // Runs on the main thread because of observeOn; the first tick comes 10 seconds after
            // start.
            Activity activity = JFTBaseApplication.instance.getTopActivity();
            // Only the editor screen is touched: it gets a direct onPause call before its project
            // is saved.
            if(activity instanceof AudioClipsActivity) {
                ((AudioClipsActivity) activity).onPause();
                // Only fields declared on the activity's own class are scanned, matching the field
                // type's name against the SDK editor class name; inherited fields are not seen.
                Class<?> activityClazz = activity.getClass();
                Field[] fields = activityClazz.getDeclaredFields();
                for (Field field :
                        fields) {
                    Class<?> fieldClazz = field.getType();
                    if(StringUtils2.isEqual(fieldClazz.getName(),HuaweiAudioEditor.class.getName())) {
                        field.setAccessible(true);
                        HuaweiAudioEditor audioEditor = (HuaweiAudioEditor) field.get(activity);
                        if(audioEditor != null) {
                            // The save callback's message is logged at error level whenever the
                            // callback runs.
                            audioEditor.saveProject((i, s) -> {
                                LogUtils.error("HWAudioObserverTimer", s);
                            });
                            // The scan stops at the first non-null editor field; a null one lets
                            // it go on.
                            break;
                        }
                    }
                }
            }
        });

    }
}
