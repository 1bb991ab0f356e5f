/*
 * Watches the clipboard of an activity on Android 10 and later, and when copied text holds a link
 * to one of the listed music hosts, sends the whole text to analyzeMusicLinks. A successful
 * analysis opens a confirm dialog, and confirming downloads the track as an .mp3 into
 * MediaFileHelper.audioDir. The finished file is accepted only if NvsStreamingContext reports a
 * positive duration, and then RefreshLocalAudioEvent and AddMusicEvent are posted on the EventBus.
 * All state is static, so it is shared by every activity that registers the watcher.
 */
package com.aldatro.video.ui.editor.music;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import base.media.app.download.DownloadManager;
import com.hjq.toast.ToastUtils;

import com.base.basetoolutilsmodule.text.StringUtils2;
import com.base.networkmodule.f.RequestOptions;
import com.maning.mndialoglibrary.MProgressBarDialog;
import com.aldatro.video.adapter.ActivityResponseListener;
import com.aldatro.video.aitask.ApiRequests;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.AddMusicEvent;
import com.aldatro.video.model.MusicAnalyze;
import com.aldatro.video.model.RefreshLocalAudioEvent;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaUtils2;
import com.aldatro.video.widget.InputDialog;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsStreamingContext;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the clipboard when an activity starts and sends a copied link from a listed music host to
 * analyzeMusicLinks. It offers the result in a dialog, then passes the url to DownloadManager.download with a target
 * file in MediaFileHelper.audioDir.
 */
public class MusicShareHelper {
    /**
     * Successful analyses keyed by the full clipboard text, so the same copied text is never
     * analyzed twice while the process lives; failed or empty results are not stored and may be
     * retried.
     */
    private static final Map<String, MusicAnalyze.Data> analyzedResults = new HashMap<>();
    /**
     * Guards against stacking a second dialog; it is cleared by each dialog button and by the
     * watched activity's pause and destroy callbacks.
     */
    private static boolean dialogShowing = false;
    /**
     * Matched as plain substrings of the first extracted url, not as parsed hosts.
     */
    private static final String[] MUSIC_HOSTS = {"qq.com", "163.com", "kugou.com", "kuwo.cn", "qishui.douyin.com"};

    /**
     * Runs on the main thread, posted there by parseShareLink; it returns quietly if the activity
     * is closing or another dialog from this class is still open.
     */
    private static void showAddMusicDialog(MusicAnalyze.Data data, JFTBaseActivity activity) {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        if (dialogShowing) {
            return;
        }
        dialogShowing = true;
        InputDialog dialog = new InputDialog(activity, new InputDialog.InputCallback() {
            @Override
            public void cancel() {
                dialogShowing = false;
            }

            @Override
            public void sure(String inputData) {
                dialogShowing = false;
                // The confirm button drops the lyrics, so its AddMusicEvent carries an empty
                // lyrics string; only the option button below passes them on.
                data.lyrics = "";
                downloadMusic(data, activity);
            }
        }, InputDialog.DialogType.EXIT, false);
        dialog.setTitleText("检测到音乐");
        dialog.setMessageText(data.title);
        dialog.setCancelText("添加音乐");

        // Extra option that keeps the lyrics, offered only when some were found
        if (StringUtils2.isNotEmpty(data.lyrics)) {
            // This path bypasses the dialog callback, so it must dismiss the dialog and clear the
            // flag itself.
            dialog.setOptionButtonListener(v -> {
                dialogShowing = false;
                dialog.dismiss();
                downloadMusic(data, activity);
            });
        }
        dialog.show();
    }

    /**
     * Shows a loading dialog for the whole download and hides it in both the success and failure
     * callbacks.
     */
    private static void downloadMusic(MusicAnalyze.Data data, JFTBaseActivity activity) {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        final MProgressBarDialog dialog = MediaUtils2.buildLoadingDialog(activity);
        // The title becomes the file name, for example "A/B" is saved as "A_B.mp3" in
        // MediaFileHelper.audioDir.
        DownloadManager.download(data.url, MediaFileHelper.audioDir, toFileName(data.title) + ".mp3", new DownloadManager.DownloadCallback() {
            @Override
            public void onFailure() {
                dialog.dismiss();
                activity.showToast("下载失败");
            }

            @Override
            public void onSuccess(String localUrl) {
                dialog.dismiss();
                NvsAVFileInfo avInfo = NvsStreamingContext.getInstance().getAVFileInfo(localUrl);
                // A file the editor cannot read (no info or a zero duration) is deleted so it does
                // not appear in the local audio list.
                if (avInfo == null || avInfo.getDuration() <= 0) {
                    new File(localUrl).delete();
                    activity.showToast("音频解析出错，可联系客服咨询");
                } else {
                    // Posted first so MyMusicListFragment reloads its list to include the new
                    // file.
                    EventBus.getDefault().post(new RefreshLocalAudioEvent());
                    File audioFile = new File(localUrl);
                    MediaFileHelper.FileInfo fileInfo = new MediaFileHelper.FileInfo(data.title, localUrl,
                        avInfo.getDuration(), audioFile.length(), audioFile.lastModified());
                    // AddMusicEvent is forced onto the main thread because subscribers may touch
                    // views, while the download callback's thread is not given.
                    MainThreadHelper.getInstance()
                        .runOnMain(() -> EventBus.getDefault().post(new AddMusicEvent(fileInfo, data.lyrics)));
                }
            }

            @Override
            public void onProgress(float progress) {
                // Progress is read as a 0 to 100 value; 42.5 shows bar 42 of 100 with the label
                // "42.5/100".
                dialog.showProgress((int) progress, 100, progress + "/100");
            }
        });
    }

    /**
     * String.valueOf turns a null title into "null"; slashes are replaced so a title cannot create
     * subfolders.
     */
    private static String toFileName(String title) {
        return String.valueOf(title).replace('/', '_').replace('\\', '_');
    }

    /**
     * Collects every Patterns.WEB_URL match in order; an empty array means the text holds no link.
     */
    private static String[] extractUrls(String text) {
        List<String> result = new ArrayList<>();
        Pattern pattern = Patterns.WEB_URL;
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            result.add(matcher.group());
        }
        return result.toArray(new String[result.size()]);
    }

    private static void parseShareLink(final String text, final JFTBaseActivity activity) {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        if (StringUtils2.isEmpty(text)) {
            return;
        }
        // Skips text already analyzed successfully, which also stops the dialog from reopening
        // each time the activity starts.
        if (analyzedResults.containsKey(text)) {
            return;
        }
        String[] urls = extractUrls(text);
        if (urls.length == 0) {
            return;
        }
        // Only the first link is checked against the supported music hosts
        boolean valid = false;
        for (String host : MUSIC_HOSTS) {
            if (urls[0].contains(host)) {
                valid = true;
                break;
            }
        }
        if (!valid) {
            return;
        }

        activity.showToast("检测到您复制的分享音乐链接，正在解析");
        // The clipboard is cleared before the request so the next start of the activity does not
        // pick up the same link again.
        MediaUtils2.clearClipboard();
        // The whole clipboard text is sent, not only the extracted url.
        new ApiRequests(activity).analyzeMusicLinks(text,
            new RequestOptions(false, false, new ActivityResponseListener<MusicAnalyze>(activity) {
                @Override
                protected void onSuccess(MusicAnalyze data) {
                    // Hides the "parsing" toast shown just before the request.
                    ToastUtils.cancel();
                    if (data.data != null) {
                        analyzedResults.put(text, data.data);
                        MainThreadHelper.getInstance().runOnMain(() -> {
                            showAddMusicDialog(data.data, activity);
                        });
                    }
                }
            }));
    }

    /**
     * Only does something on Android 10 and later; the callbacks are tied to this one activity and
     * removed when it is destroyed.
     */
    public static void registerClipboardWatcher(final JFTBaseActivity activity) {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            activity.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {}

                @Override
                public void onActivityStarted(@NonNull Activity mActivity) {
                    // Posting to the decor view defers the clipboard read until after the start
                    // callback has returned.
                    mActivity.getWindow().getDecorView().post(() -> {
                        String clipText = MediaUtils2.getClipboardText();
                        // The cast holds only because the callbacks are registered on a
                        // JFTBaseActivity and receive that same activity.
                        parseShareLink(clipText, (JFTBaseActivity) mActivity);
                    });
                }

                @Override
                public void onActivityResumed(@NonNull Activity activity) {}

                @Override
                public void onActivityPaused(@NonNull Activity activity) {
                    // Resets the flag so the dialog can be offered again after the activity comes
                    // back.
                    dialogShowing = false;
                }

                @Override
                public void onActivityStopped(@NonNull Activity activity) {}

                @Override
                public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {}

                @Override
                public void onActivityDestroyed(@NonNull Activity activity) {
                    // Removes the callbacks so the destroyed activity is not held and no later
                    // events reach it.
                    activity.unregisterActivityLifecycleCallbacks(this);
                    dialogShowing = false;
                }
            });
        }
    }
}
