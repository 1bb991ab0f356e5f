/*
 * Lets the user pick an audio file, sends its extracted audio track to a remote separation task,
 * and keeps a saved history of results in a list. Tapping either entry view opens an audio picker.
 * The returned file is checked for length and session readiness, then its audio is extracted on a
 * background thread and handed to AudioSeparateTask. A reply with at least one result URL becomes
 * a new item at the top of the list. Both result tracks are then downloaded in the background, and
 * the whole list is saved under "audio_accompany_history". audioItems is one shared list: the
 * adapter reads it, background threads and the main thread write it, and it is what gets saved.
 */
package com.aldatro.video.ui.edit.func;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.media.app.download.DownloadManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.basetoolutilsmodule.density.DateFormatter;
import com.google.gson.reflect.TypeToken;
import com.aldatro.video.R;
import com.aldatro.video.aitask.AudioSeparateTask;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.AudioSeparate;
import com.aldatro.video.model.AudioSeparateItem;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.edit.imagefix.ConvertFileManager;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.utils.FloatFormatter;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.utils.MediaScanUtils;
import com.aldatro.video.utils.FileSizeUtils;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.utils.TimeFormatUtils;
import com.aldatro.video.utils.UserSession;
import com.aldatro.video.widget.InputDialog;
import com.aldatro.video.widget.popwindow.EditMenuPopup;

import org.apache.commons.io.FilenameUtils;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * The route path is the key that navigation calls use to open this activity.
 */
@Route(path = "/ui/func/AudioAccompanyActivity")
public class AudioAccompanyActivity extends JFTBaseActivity {


    /**
     * Copy-on-write lets the adapter iterate a snapshot while the background history load appends
     * and the delete path removes, with no ConcurrentModificationException.
     */
    private List<AudioSeparateItem> audioItems = new CopyOnWriteArrayList<>();
    /**
     * Stays null until initRecyclerView runs, which is why the background history load checks it
     * before refreshing.
     */
    private RecyclerAdapter<AudioSeparateItem> adapter;

    @BindView(2131297591)
    ViewGroup llVoice;
    @BindView(2131297374)
    ViewGroup llAccompany;
    @BindView(2131298100)
    RecyclerView rvItems;
    private EditMenuPopup actionPopup;
    /**
     * Holds only the most recent separation subscription, which onDestroy disposes.
     */
    private Disposable disposable;

    @Override
    @OnClick
    public void onViewClick(View v) {
        super.onViewClick(v);
        switch (v.getId()) {
            // Both entry views open the same picker, and the result comes back through
            // onActivityResult under request code 10081.
            case 2131297374:
            case 2131297591:
                ARouter.getInstance()
                        .build("/ui/editor/AudioSelectActivity")
                        .withInt("selectedType", 3)
                        .withInt("selectFrom", 1)
                        .withTransition(com.luck.picture.lib.R.anim.picture_anim_up_in, 0)
                        .navigation(AudioAccompanyActivity.this, 10081);
                break;
        }
    }

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        setTitleColor(R.color.white);
        StatusBarUtils.setLightStatusBar(false, this);
        String pTitle = getResources().getString(2131886126);
        setTitleText2(pTitle);
        KeyframeEditor.setPressFeedback(llVoice);
        KeyframeEditor.setPressFeedback(llAccompany);
        initRecyclerView();//初始化视图
    }

    private void initRecyclerView() {
        LinearLayoutManager layout = new LinearLayoutManager(this);
        layout.setOrientation(RecyclerView.VERTICAL);
        rvItems.setLayoutManager(layout);
        // The adapter is built over the shared audioItems list with a single row layout, so
        // replaceData(audioItems) just re-renders the same list.
        adapter = new RecyclerAdapter<AudioSeparateItem>(this, audioItems, new int[]{2131493251}) {
            @Override
            protected void bindItem(RecyclerViewHelper helper, AudioSeparateItem item) {
                // Name and extension come from the original local file path, not from the
                // separated tracks.
                helper.setText2(2131298671, FileUtils.getFileName(item.localPath));
                helper.setText2(R.id.tv_time, TimeFormatUtils.formatClock(item.duration));
                helper.setText2(2131298589, FilenameUtils.getExtension(item.localPath));
                helper.setText2(2131298486, item.time);
                // The size is read from disk on every bind, cast to float, shown with two
                // decimals, and then "Mb" is appended; a size of 3.14159 shows as "3.14Mb".
                helper.setText2(2131298641, FloatFormatter.format((float) (FileSizeUtils.getFileSize(item.localPath, 3)), 2) + "Mb");
                // The listener is set again on each bind, so a reused row always acts on the item
                // it currently shows.
                helper.getRootView().setOnClickListener(v -> onItemClick(item, v));
            }

            private void onItemClick(AudioSeparateItem item, View v) {
                showItemMenu(item);
            }
        };
        rvItems.setAdapter(adapter);
    }

    private void confirmDelete(AudioSeparateItem item) {
        InputDialog.InputCallback inputCallback = new InputDialog.InputCallback() {
            @Override
            public void sure(String inputContent) {
                // The item leaves the list before the list is saved, so the stored history no
                // longer contains it. Both downloaded track files are removed from disk.
                audioItems.remove(item);
                FileUtils.deleteFileOrDirectory(item.backAudio);
                FileUtils.deleteFileOrDirectory(item.voidAudio);
                sharedConfig.putObject("audio_accompany_history", audioItems);
                adapter.replaceData(audioItems);
            }

            @Override
            public void cancel() {

            }
        };
        InputDialog dialog = new InputDialog(this, inputCallback, InputDialog.DialogType.EXIT, false);
        dialog.setTitleText("\u63d0\u793a").setTitleText("\u786e\u8ba4\u8981\u5220\u9664\u5417\uff1f").show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent content) {
        super.onActivityResult(requestCode, resultCode, content);
        // Only the picker's request with result code 1008 is handled; any other result is ignored.
        // A null intent ends the flow silently, while a missing "audioInfo" extra shows a toast.
        if (requestCode == 10081 && resultCode == 1008) {
            if (content == null) {
                return;
            }
            MediaFileHelper.FileInfo playerAudio = (MediaFileHelper.FileInfo) content.getSerializableExtra("audioInfo");
            if (playerAudio == null) {
                showToast("\u9009\u62e9\u97f3\u9891\u51fa\u9519");
                return;
            }
            handleSelectedAudio(playerAudio);
        }
    }

    private void startSeparate(MediaFileHelper.FileInfo fileInfo) {
        // The loading indicator is shown on the calling thread first, and then extraction moves
        // off the main thread.
        showLoadingDelayed(BaseEditHandler.LoadingType.Audio_Separate_Waiting);
        MainThreadHelper.getInstance().runOnBackground(() -> startRemoteSeparate(fileInfo));
    }

    private void handleSelectedAudio(MediaFileHelper.FileInfo fileInfo) {
        // Duration is in milliseconds, and the limit is 10*60*1000 = 600000. A 600000 ms file
        // passes, while a 600001 ms file is rejected with a toast.
        if (fileInfo.duration > 10 * 60 * 1000) {
            showToast("\u6682\u4e0d\u652f\u6301\u8d85\u8fc710\u5206\u949f\u7684\u97f3\u9891\u5206\u79bb");
            return;
        }
        // If the session is not ready, the VIP page opens and no separation starts.
        if (!UserSession.getInstance().isReady()) {
            showVipPage("AudioAccompany");
            return;
        }
        startSeparate(fileInfo);
    }

    private void downloadResultsAsync(AudioSeparate result, AudioSeparateItem item) {
        // downloadResults blocks on a latch, so it has to run on a background thread.
        MainThreadHelper.getInstance().runOnBackground(() -> downloadResults(result, item));
    }

    /**
     * The audio track is extracted first, and its output path is what gets sent for separation. On
     * extraction error the loading is dismissed and a toast is shown.
     */
    private void startRemoteSeparate(MediaFileHelper.FileInfo fileInfo) {
        ConvertFileManager.getInstance().extractAudio(this, fileInfo.path, new MediaFileHelper.ConvertListener() {
            @Override
            public void onSuccess(String destPath) {
                // The extracted track is what gets separated, while the original fileInfo is
                // carried along to fill the history item's path, duration and size.
                requestSeparate(fileInfo, destPath);
            }

            @Override
            public void onError(String errMsg) {
                dismissLoadingLater();
                showToast(errMsg);
            }
        });
    }

    private void downloadResults(AudioSeparate result, AudioSeparateItem item) {
        // The latch has one count per track. An empty URL counts down at once, and a download
        // counts down on success or failure, so await returns once both tracks are settled.
        CountDownLatch latch = new CountDownLatch(2);
        if (TextUtils.isEmpty(result.data.backAudio)) {
            latch.countDown();
        } else {
            DownloadManager.download(result.data.backAudio, FileUtils.getTmpDownloadDir(), new DownloadManager.DownloadCallback() {
                @Override
                public void onSuccess(String bgPath) {
                    // A failed download leaves item.backAudio as it was, and showItemMenu then
                    // reports that track as absent.
                    item.backAudio = bgPath;
                    latch.countDown();
                }

                @Override
                public void onFailure() {
                    latch.countDown();
                }

                @Override
                public void onProgress(float progress) {
                }
            });
        }
        if (TextUtils.isEmpty(result.data.voiceAudio)) {
            latch.countDown();
        } else {
            DownloadManager.download(result.data.voiceAudio, FileUtils.getTmpDownloadDir(), new DownloadManager.DownloadCallback() {
                @Override
                public void onSuccess(String voidPath) {
                    item.voidAudio = voidPath;
                    latch.countDown();
                }

                @Override
                public void onFailure() {
                    latch.countDown();
                }

                @Override
                public void onProgress(float progress) {
                }
            });
        }
        try {
            // Saving waits for both tracks, so the stored item holds every local path that was
            // actually obtained.
            latch.await();
            sharedConfig.putObject("audio_accompany_history", audioItems);
            this.dismissLoadingLater();
        } catch (InterruptedException e) {
            // If interrupted, the list is not saved and this method does not dismiss the loading
            // indicator.
            LogUtils.error(logTag, e.getMessage());
        }
    }

    /**
     * History loads off the main thread and is appended to the current list. The list is refreshed
     * on the main thread, and the refresh is skipped while the adapter does not exist yet.
     */
    @Override
    public void bindListeners() {
        super.bindListeners();
        MainThreadHelper.getInstance().runOnBackground(() -> {
            // The anonymous TypeToken subclass captures List<AudioSeparateItem> as a runtime Type,
            // which a plain class literal cannot express, so the stored data decodes into item
            // objects.
            List<AudioSeparateItem> list = (List<AudioSeparateItem>) sharedConfig.getObject("audio_accompany_history", new TypeToken<List<AudioSeparateItem>>() {
            }.getType());
            // A null or empty stored value leaves the current list unchanged.
            if (list != null && !list.isEmpty()) {
                audioItems.addAll(list);
            }
            if (adapter != null) {
                MainThreadHelper.getInstance().runOnMain(() -> adapter.replaceData(audioItems));
            }
        });
    }

    private void onSeparateSuccess(MediaFileHelper.FileInfo info, AudioSeparate audioSeparate) throws Throwable {
        this.dismissLoadingLater();
        // If neither track URL is present, a toast is shown and no history item is created. If one
        // URL is present, that is enough to continue.
        if (TextUtils.isEmpty(audioSeparate.data.backAudio) && TextUtils.isEmpty(audioSeparate.data.voiceAudio)) {
            showToast("\u65e0\u6cd5\u5206\u79bb\u51fa\u4eba\u58f0\u6216\u80cc\u666f\u97f3\u4e50");
            return;
        }
        AudioSeparateItem data = new AudioSeparateItem();
        // The item records the originally picked file, not the extracted audio.
        data.localPath = info.path;
        data.duration = info.duration;
        data.backAudioUrl = audioSeparate.data.backAudio;
        data.voidAudioUrl = audioSeparate.data.voiceAudio;
        data.size = info.size;
        data.time = DateFormatter.format("yyyy-MM-dd");
        // Index 0 keeps the newest result at the top.
        this.audioItems.add(0, data);
        adapter.replaceData(this.audioItems);
        //下载结果
        this.downloadResultsAsync(audioSeparate, data);
    }

    private void onSeparateError(Throwable throwable) throws Throwable {
        dismissLoadingLater();
        LogUtils.error(logTag, throwable.getMessage());
        showToast("\u5206\u79bb\u5931\u8d25");
    }

    private void requestSeparate(MediaFileHelper.FileInfo fileInfo, String audioPath) {
        // A new request replaces the stored Disposable. The handlers may throw Throwable because
        // RxJava 3 consumers declare it.
        disposable = AudioSeparateTask.separate(this, audioPath)
                .subscribe(audioSeparate -> this.onSeparateSuccess(fileInfo, audioSeparate),
                        (throwable) -> this.onSeparateError(throwable));
    }

    private void showItemMenu(AudioSeparateItem item) {
        // Actions 1 and 2 save or share the background track, actions 3 and 4 do the same for the
        // voice track, and delete asks for confirmation first.
        actionPopup = new EditMenuPopup(this, new EditMenuPopup.EditMenuListener() {
            @Override
            public void onAction1() {
                MediaScanUtils.INSTANCE.saveToAlbum(AudioAccompanyActivity.this, item.backAudio);
            }

            @Override
            public void onAction2() {
                MediaScanUtils.INSTANCE.shareAudio(AudioAccompanyActivity.this, item.backAudio);
            }

            @Override
            public void onAction3() {
                MediaScanUtils.INSTANCE.saveToAlbum(AudioAccompanyActivity.this, item.voidAudio);
            }

            @Override
            public void onAction4() {
                MediaScanUtils.INSTANCE.shareAudio(AudioAccompanyActivity.this, item.voidAudio);
            }

            @Override
            public void delete() {
                confirmDelete(item);
            }
        });

        // The two flags tell the popup whether each local track path is non-empty.
        actionPopup.show(2131492895, !TextUtils.isEmpty(item.backAudio), !TextUtils.isEmpty(item.voidAudio));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposable != null) {
            // Disposing drops any pending separation callback once the activity is gone.
            disposable.dispose();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492895);
        // Binding looks views up in the content view, so it must come after setContentView; until
        // then the bound fields are null.
        ButterKnife.bind(this);
    }
}
