/*
 * Lists audio files saved on the device and adds new ones either from a pasted share link or by
 * extracting audio from a picked file. A pasted link is sent through presenter.analyzeMusicLinks.
 * The MusicAnalyze response gives a url and title, which downloadAudio saves into
 * MediaFileHelper.audioDir and checks with NvsStreamingContext. Every path that adds or removes a
 * file posts RefreshLocalAudioEvent, and handEvent answers it by listing the directory again into
 * localAudios and the adapter. The first listing runs on the application executor and is posted
 * back to the main thread.
 */
package com.aldatro.video.ui.editor.music;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.media.app.download.DownloadManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.volley.VolleyError;
import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basemodule.model.BaseResponse;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.f.RequestOptions;
import com.aldatro.video.R;
import com.luck.picture.lib.entity.LocalMedia;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.base.JFTBaseFragment;
import com.aldatro.video.model.AudioSelectEvent;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.MusicAnalyze;
import com.aldatro.video.model.RefreshLocalAudioEvent;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.edit.imagefix.ConvertFileManager;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.utils.DurationFormatUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.utils.MediaUtils2;
import com.aldatro.video.widget.InputDialog;
import com.aldatro.video.widget.WaveformView;
import com.aldatro.video.widget.popwindow.PlayActionPopWindow;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsStreamingContext;

import com.aldatro.video.utils.FileNameUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

@SuppressLint("NonConstantResourceId")
public class MusicListFragment extends JFTBaseFragment {
    @BindView(2131298068)
    RecyclerView rvAudios;
    @BindView(2131297449)
    View llCutRight;
    @BindView(2131296931)
    EditText etUrl;
    @BindView(2131298496)
    TextView tvDownload;
    /**
     * This is a raw RecyclerAdapter over MediaFileHelper.FileInfo items, so getData results are
     * cast back to FileInfo at each use.
     */
    private RecyclerAdapter adapter;
    private String url;
    private Unbinder unbinder;
    private MediaFileHelper audioRepository;
    /**
     * Written by loadLocalAudios on the executor and by handEvent, then read by refreshAdapter on
     * the main thread.
     */
    private List<MediaFileHelper.FileInfo> localAudios;

    /**
     * Requires initAdapter to have created the adapter first, which initListeners does before
     * scheduling loadLocalAudios.
     */
    private void refreshAdapter() {
        adapter.replaceData(localAudios);
    }

    /**
     * Runs on the executor from initListeners. The disk listing stays off the main thread, and only the
     * adapter update is posted back.
     */
    private void loadLocalAudios() {
        localAudios = audioRepository.listLocalAudios(true);
        MainThreadHelper.getInstance().runOnMain(() -> refreshAdapter());
    }


    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            submitUrl();
            // Both branches return false, so the action is reported as not consumed and the
            // keyboard's default handling still runs after the search key submits the url.
            return false;
        }
        return false;
    }

    private void resetDownloadButton(TextView tvDownload) {
        tvDownload.setText("下载");
        tvDownload.setBackgroundColor(getResources().getColor(2131100252));
        tvDownload.setEnabled(true);

    }

    /**
     * The confirming callback removes the file from disk, drops the row at the given position and
     * then broadcasts the change.
     */
    private void confirmDelete(final int position) {
        InputDialog dialog2 = new InputDialog(getActivity(), new InputDialog.InputCallback() {
            @Override
            public void sure(String s) {
                try {
                    // The position is the one tagged on the row at bind time. If it is out of
                    // range, get throws and the catch only logs it.
                    ArrayList data = adapter.getData();
                    MediaFileHelper.FileInfo fileInfo = (MediaFileHelper.FileInfo) data.get(position);
                    FileUtils.deleteFileOrDirectory(fileInfo.path);
                    FileUtils.deleteRecursively(fileInfo.path);
                    data.remove(position);
                    adapter.replaceData(data);
                    // Other lists of local audio pick up the removal through this event, and
                    // handEvent here lists the directory again.
                    EventBus.getDefault().post(new RefreshLocalAudioEvent());
                } catch (Exception e) {
                    LogUtils.exception(tag, e);
                }
            }

            @Override
            public void cancel() {
            }
        }, InputDialog.DialogType.EXIT, false);
        dialog2.setCancelText("删除").setTitleText("提示").setMessageText("确定删除么");

        dialog2.show();
    }

    private void showItemMenu(final int position) {
        try {
            // The FileInfo is resolved once here, and each menu action uses this captured object.
            MediaFileHelper.FileInfo fileInfo = (MediaFileHelper.FileInfo) adapter.getData().get(position);

            new PlayActionPopWindow(getContext(), new PlayActionPopWindow.PlayActionListener() {
                @Override
                public void onReplace() {
                    // The onReplace callback leads to the delete confirmation.
                    confirmDelete(position);
                }

                @Override
                public void onDelete() {
                    // The onDelete callback hands the file path and its name to the share helper
                    // in MediaUtils2.
                    MediaUtils2.shareFileToWeChat(fileInfo.path, FileNameUtils.getName(fileInfo.path));
                }

                @Override
                public void play() {
                    MediaFileUtils.showPopup(getContext(), 2131493153, fileInfo.path, fileInfo.name);

                }
            }).showAtBottom(2131493153);
        } catch (Exception e) {
            LogUtils.exception(tag, e);
        }
    }

    private void submitUrl() {
        try {
            this.url = etUrl.getText().toString();
            // An empty or null field stops here with a prompt and sends no request.
            if (TextUtils.isEmpty(url)) {
                showToast2("请输入有效链接");
                return;
            }
            showLoading(BaseEditHandler.LoadingType.NONE);
            // The loading state is shown before the request. The MusicAnalyze result continues in
            // onSuccess, which starts downloadAudio.
            presenter.analyzeMusicLinks(url, new RequestOptions(false, false, this));
        } catch (Exception e) {
            LogUtils.exception(tag, e);
        }
    }

    private void downloadAudio(TextView tvDownload, String url, String title) {
        tvDownload.setEnabled(false);
        tvDownload.setText("下载中");
        tvDownload.setBackgroundResource(2131230843);
        // The title is sanitized and given an .mp3 extension, so two links with the same title map
        // to the same file name.
        DownloadManager.download(url, MediaFileHelper.audioDir, toAudioFileName(title) + ".mp3", new DownloadManager.DownloadCallback() {
            private void onInvalidAudio(TextView tvDownload) {
                try {
                    showToast2("不支持此分享链接");
                    resetDownloadButton(tvDownload);
                } catch (Exception e) {
                    LogUtils.exception(tag, e);
                }

            }

            private void onWaveformReady(TextView tvDownload, int[] aData) {
                showToast2("下载完成");
                resetDownloadButton(tvDownload);
            }

            private void loadWaveform(String filePath, TextView tvDownload) {
                try {
                    WaveformView.loadWaveformSync((JFTBaseActivity) getContext(), filePath, aData -> {
                        onWaveformReady(tvDownload, aData);
                    });
                } catch (Exception e) {
                    LogUtils.exception(tag, e);
                }
            }

            @Override
            public void onFailure() {
                // Only the enabled state and background are reset here. The text keeps the last
                // progress value.
                tvDownload.setEnabled(true);
                showToast2("下载失败");
                tvDownload.setBackgroundResource(2131230841);
            }

            @Override
            public void onSuccess(String filePath) {
                try {
                    // A null info or a duration of zero or less is treated as unplayable. The file
                    // is deleted so it never reaches the local list.
                    NvsAVFileInfo avFileInfo = NvsStreamingContext.getInstance().getAVFileInfo(filePath);
                    // 读不到时长说明不是可用的音频，删除下载的文件
                    if (avFileInfo == null || avFileInfo.getDuration() <= 0) {
                        new File(filePath).delete();
                        MainThreadHelper.getInstance().runOnMain(()->{onInvalidAudio(tvDownload);});
                    } else {
                        // The refresh event adds the new file to the list. The button is reset
                        // only after the waveform has been loaded on the main thread.
                        EventBus.getDefault().post(new RefreshLocalAudioEvent());
                        MainThreadHelper.getInstance().runOnMain(()->{loadWaveform(filePath, tvDownload);});

                    }
                } catch (Exception e) {
                    LogUtils.exception(tag, e);
                }
            }

            @Override
            public void onProgress(float v) {
                // The raw float is shown as it is, so 42.5 appears as "42.5%".
                tvDownload.setText(v + "%");

            }
        });

    }

    /**
     * String.valueOf turns a null title into "null". Both kinds of slash become underscores so the
     * title cannot add directory levels, for example "a/b\c" becomes "a_b_c".
     */
    private static String toAudioFileName(String title) {
        return String.valueOf(title).replace('/', '_').replace('\\', '_');
    }

    private void initAdapter() {
        // handEvent can call this before the view is bound, so without the RecyclerView it does
        // nothing and leaves adapter null.
        if (rvAudios == null) {
            return;
        }
        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        lm.setOrientation(RecyclerView.VERTICAL);
        rvAudios.setLayoutManager(lm);
        adapter = new RecyclerAdapter<MediaFileHelper.FileInfo>(getContext(), new int[]{2131492998}) {
            @Override
            protected void bindItem(RecyclerViewHelper holder, MediaFileHelper.FileInfo item) {
                holder.setText2(2131298567, "" + item.name);
                holder.setText2(R.id.tv_time, DurationFormatUtils.formatDurationText("" + item.duration));
                // The position is stored when the row is bound and read back on click. A row that
                // moves without being rebound would therefore report its old position.
                holder.getRootView().setTag(holder.getAdapterPosition());
                holder.getRootView().setOnClickListener(v -> {
                    showItemMenu((int) v.getTag());
                });
                holder.setOnClickListener2(2131296652, v -> {
                    // The selection event is posted from a background thread, so subscribers that
                    // need the UI must switch threads themselves.
                    MainThreadHelper.getInstance().runOnBackground(() -> {
                        EventBus.getDefault().post(new AudioSelectEvent(item));
                    });
                });
            }
        };
        rvAudios.setAdapter(adapter);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        audioRepository = new MediaFileHelper();
        initAdapter();
        // The directory listing runs off the main thread, and loadLocalAudios posts the adapter
        // update back to it.
        JFTBaseApplication.instance.getExecutor().execute(() -> {

            loadLocalAudios();
        });
        etUrl.setOnEditorActionListener(this::onEditorAction);
    }

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        setTitleVisible(false);
    }

    @Override
    public View createContentView() {
        return getLayoutInflater().inflate(2131493153, null);
    }

    @Override
    public void onSuccess(BaseResponse baseResponse) {
        super.onSuccess(baseResponse);
        try {
            if (baseResponse instanceof MusicAnalyze) {
                MusicAnalyze receive = (MusicAnalyze) baseResponse;
                // If data is null, reading its url throws and the catch logs it, so no download
                // starts.
                downloadAudio(tvDownload, receive.data.url, receive.data.title);
            }
        } catch (Exception e) {
            LogUtils.exception(tag, e);
        }
    }

    @Override
    public void handEvent(BaseEvent event) {
        super.handEvent(event);
        if (event instanceof RefreshLocalAudioEvent) {
            // The directory is listed again instead of patching the list, so additions and
            // deletions from any source show up.
            List<MediaFileHelper.FileInfo> fileInfos = audioRepository.listLocalAudios(true);
            localAudios = fileInfos;
            // If the adapter was never created, initAdapter builds it with no data. The fresh list
            // kept in localAudios is not handed to that new adapter here.
            if (adapter == null) {
                initAdapter();
            } else {
                adapter.replaceData(fileInfos);
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        MediaFileUtils.stopAudio();
    }


    @Override
    public void onErrorResponse(VolleyError volleyError) {
        super.onErrorResponse(volleyError);
        // onLoginStateChanged runs after both the error and the success path of each response.
        onLoginStateChanged();
    }

    @Override
    public void onResponse(Object response) {
        super.onResponse(response);
        onLoginStateChanged();
    }

    @OnClick({2131297449, 2131298496})
    @Override
    public void onViewClick(View view) {
        super.onViewClick(view);
        switch (view.getId()) {
            // The download button sends the url typed in the field, just like the keyboard search
            // action.
            case 2131298496:
                submitUrl();
                break;
            case 2131297449:
                // The picker is asked for wav output. On success, the refresh event makes the new
                // file appear in the list.
                ConvertFileManager.pickAndExtractAudio((JFTBaseActivity) getActivity(), "wav", new ConvertFileManager.ResultCallback() {


                    @Override
                    public void onError(final LocalMedia localMedia, String s) {
                        MusicListFragment.this.showToast2(MusicListFragment.this.getResources().getString(2131886658));
                        onLoginStateChanged();
                    }

                    @SuppressLint({"IntentReset"})
                    @Override
                    public void onSuccess(final LocalMedia localMedia, String path) {
                        EventBus.getDefault().post(new RefreshLocalAudioEvent());
                        onLoginStateChanged();
                    }
                });
                break;
        }
    }

}
