/*
 * Popup that lets the user search for audio by keyword, list the results and download or pick one.
 * A search from the button or from the keyboard's search action calls one of two ApiRequests
 * endpoints, chosen by isAlternateSource, and showResults merges the normal and hifi entries into
 * the adapter. Each row checks the download cache when it is bound: a cached file can be
 * previewed, or posted as an AudioSelectEvent that also finishes the host activity, while an
 * uncached one is downloaded, resolving a hifi id to a url first when needed. After a download the
 * adapter is refreshed so the row rebinds against the new cache file.
 */
package com.aldatro.video.widget.popwindow;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basetoolutilsmodule.text.StringUtils2;
import com.base.networkmodule.f.RequestOptions;
import com.aldatro.video.R;
import com.luck.picture.lib.PictureVideoPlayActivity;
import com.aldatro.video.adapter.ActivityResponseListener;
import com.aldatro.video.aitask.ApiRequests;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.AudioSelectEvent;
import com.aldatro.video.model.HifiMusicUrlBean;
import com.aldatro.video.model.MusicInfoBean;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.utils.DurationFormatUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.utils.MediaUtils2;
import com.aldatro.video.widget.WaveformView;

import base.media.app.download.DownloadManager;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 音频搜索弹窗，支持搜索、下载网络音频
 */
public class MusicSearchPopWindow extends BasePopWindow {

    private RecyclerView resultList;
    private TextView searchButton;
    private TextView emptyView;
    private EditText keywordInput;
    private RecyclerAdapter<MusicInfoBean.Item> adapter;

    /**
     * Host activity, used for toasts, loading indicators, image loading, starting the preview and
     * finishing once audio is chosen.
     */
    private final JFTBaseActivity activity;
    private final ApiRequests musicRepository;
    /**
     * Selects the search endpoint, which response list is read, and the flag passed to the
     * cached-file preview popup.
     */
    private final boolean isAlternateSource;

    public MusicSearchPopWindow(JFTBaseActivity activity, ApiRequests apiService, boolean useAltEndpoint) {
        super(activity);
        this.activity = activity;
        this.musicRepository = apiService;
        this.isAlternateSource = useAltEndpoint;
    }

    @Override
    protected int getContentLayoutRes() {
        return 2131493435;
    }

    @Override
    protected void initContent() {
        // A vertical list. The adapter is kept in a field so showResults and finishDownload can
        // replace or refresh its data.
        LinearLayoutManager layout = new LinearLayoutManager(context);
        layout.setOrientation(RecyclerView.VERTICAL);
        resultList.setLayoutManager(layout);
        resultList.setAdapter(adapter = new RecyclerAdapter<MusicInfoBean.Item>(context, new int[]{2131492998}) {
            @Override
            protected void bindItem(RecyclerViewHelper holder, MusicInfoBean.Item item) {
                // The title is shown, falling back to name when the title is empty.
                holder.setText2(2131298567, StringUtils2.firstNotEmpty(item.title, item.name));
                // Duration is multiplied by 1000 and passed as a string, e.g. 95 becomes "95000".
                holder.setText2(R.id.tv_time, DurationFormatUtils.formatDurationText("" + item.duration * 1000));
                activity.loadImage((ImageView) holder.getView(2131297198), item.avatarUrl, 2131231539);

                // A non-null file means the audio has already been downloaded
                File cache = FileUtils.getDownloadFile(item.url);
                TextView downloadBtn = (TextView) holder.getView(2131296652);
                // The cache lookup runs on every bind, so a row switches from 下载 to 使用 as soon as
                // the file exists and the adapter is refreshed.
                if (cache != null) {
                    downloadBtn.setText("使用");
                    holder.setBackgroundRes(2131296652, 2131232022);
                    downloadBtn.setOnClickListener(v -> {
                        // Builds the file record from the cached file: the name with the same
                        // title fallback, its byte length, its absolute path and the duration
                        // times 1000.
                        MediaFileHelper.FileInfo fi = new MediaFileHelper.FileInfo();
                        fi.name = StringUtils2.firstNotEmpty(item.title, item.name);
                        fi.size = cache.length();
                        fi.path = cache.getAbsolutePath();
                        fi.duration = item.duration * 1000L;
                        // The keyboard is hidden before the event is posted and the activity is
                        // finished, so choosing audio ends the whole screen, not just this popup.
                        MediaUtils2.hideKeyboard(keywordInput);
                        EventBus.getDefault().post(new AudioSelectEvent(fi));
                        activity.finish();
                    });
                } else {
                    downloadBtn.setText("下载");
                    holder.setBackgroundRes(2131296652, 2131230841);
                    downloadBtn.setOnClickListener(v -> resolveAndDownload(downloadBtn, item));
                }
                // Tapping the row previews a cached file in a popup. When nothing is cached, it
                // starts the same download as the button.
                holder.getRootView().setOnClickListener(v -> {
                    if (cache != null) {
                        MediaFileUtils.showPopup(activity, 2131493435, cache.getAbsolutePath(),
                                StringUtils2.firstNotEmpty(item.title, item.name), !isAlternateSource);
                    } else {
                        resolveAndDownload(downloadBtn, item);
                    }
                });
            }
        });
    }

    @Override
    protected void bindListeners() {
        searchButton.setOnClickListener(this);
    }

    @Override
    protected void findViews(View view) {
        resultList = view.findViewById(2131298096);
        searchButton = view.findViewById(2131298620);
        keywordInput = view.findViewById(2131296907);
        emptyView = view.findViewById(2131298571);

        View container = view.findViewById(2131297439);
        // The content container is sized to the full screen height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                MediaFileUtils.getScreenHeight(context));
        container.setLayoutParams(params);

        // The keyboard search action and the search button both pass through the same
        // empty-keyword check before searchMusic.
        keywordInput.setOnEditorActionListener((v, actionId, event) -> onSearchEditorAction(v, actionId, event));
        emptyView.setOnClickListener(this::openPreviewVideo);
        view.findViewById(2131297150).setOnClickListener(this::onCloseClick);

        // Until a search returns items, the empty view is shown and the list is hidden. The empty
        // view itself opens a preview video.
        emptyView.setVisibility(View.VISIBLE);
        resultList.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == 2131298620) {
            String keyword = keywordInput.getText().toString();
            if (TextUtils.isEmpty(keyword)) {
                activity.showToast("请输入搜索关键字");
                return;
            }
            searchMusic(keyword);
        }
    }

    private boolean onSearchEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String keyword = keywordInput.getText().toString();
            if (TextUtils.isEmpty(keyword)) {
                activity.showToast("请输入搜索关键字");
                return false;
            }
            searchMusic(keyword);
        }
        // False is returned in every case, so the editor action is never reported as consumed.
        return false;
    }

    private void openPreviewVideo(View view) {
        Intent intent = new Intent(activity, PictureVideoPlayActivity.class);
        intent.putExtra("videoPath", "http://file.appcourses.example/course/599E55EB-A854-4053-AB85-EFD531FBB68B.mp4");
        intent.putExtra("isExternalPreviewVideo", true);
        activity.startActivity(intent);
    }

    private void searchMusic(String keyword) {
        // The loading indicator is dismissed in both the success and error callbacks of whichever
        // endpoint is used.
        activity.showLoadingDelayed(BaseEditHandler.LoadingType.NONE);
        if (!isAlternateSource) {
            musicRepository.searchMusic(keyword, new RequestOptions(false, false, new ActivityResponseListener<MusicInfoBean>(activity) {
                @Override
                protected void onSuccess(MusicInfoBean response) {
                    activity.dismissLoadingLater();
                    showResults(response);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // The listener's base error handling runs first, then loading is dismissed.
                    super.onErrorResponse(error);
                    activity.dismissLoadingLater();
                }
            }));
        } else {
            musicRepository.searchAudioEffects(keyword, new RequestOptions(false, false, new ActivityResponseListener<MusicInfoBean>(activity) {
                @Override
                protected void onSuccess(MusicInfoBean response) {
                    activity.dismissLoadingLater();
                    showResults(response);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    activity.dismissLoadingLater();
                }
            }));
        }
    }

    private void showResults(MusicInfoBean response) {
        // The alternate endpoint's results are read from items and the default one's from music. A
        // missing list becomes an empty one, so hifi entries can still be appended.
        List<MusicInfoBean.Item> list = isAlternateSource ? response.data.items : response.data.music;
        if (list == null) list = new ArrayList<>();
        List<MusicInfoBean.HifiMusic> hifi = response.data.hifiMusics;
        if (hifi != null) {
            for (MusicInfoBean.HifiMusic m : hifi) {
                // Each hifi entry is appended after the regular results, as an item built from its
                // name, avatar, duration and hifi id.
                list.add(new MusicInfoBean.Item(m.name, m.avatarUrl, m.duration, m.hifiMusicId));
            }
        }
        adapter.replaceData(list);
        // The list replaces the adapter's data before visibility is chosen, and an empty result
        // brings the empty view back.
        if (!list.isEmpty()) {
            emptyView.setVisibility(View.GONE);
            resultList.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            resultList.setVisibility(View.GONE);
        }
    }

    private void downloadMusic(TextView statusView, String fileUrl) {
        String savePath = FileUtils.getCacheDownloadDir();
        // The button is disabled and restyled on the main thread, so it cannot start a second
        // download while this one runs.
        MainThreadHelper.getInstance().runOnMain(() -> {
            statusView.setEnabled(false);
            statusView.setText("开始下载");
            statusView.setBackgroundResource(2131230843);
        });
        DownloadManager.download(fileUrl, savePath, FileUtils.getFileName(fileUrl), new DownloadManager.DownloadCallback() {
            @Override
            public void onProgress(float progress) {
                // Progress is truncated to an int, e.g. 42.7 shows as 42/100.
                statusView.setText((int) progress + "/100");
            }

            @Override
            public void onSuccess(String filePath) {
                // The waveform of the downloaded file is loaded before the row is refreshed, and
                // finishDownload runs from that callback.
                WaveformView.loadWaveformSync(activity, filePath, waveform -> finishDownload(statusView, waveform));
            }

            @Override
            public void onFailure() {
                // On failure the button is re-enabled with its download background, so the user
                // can retry.
                statusView.setEnabled(true);
                activity.showToast("下载失败");
                statusView.setBackgroundResource(2131230841);
            }
        });
    }

    private void resolveAndDownload(TextView statusView, MusicInfoBean.Item music) {
        String downloadUrl = music.url;
        // A direct url is downloaded at once. Otherwise a hifi id is resolved to a url first, and
        // with neither, nothing happens.
        if (!StringUtils2.isEmpty(downloadUrl)) {
            downloadMusic(statusView, downloadUrl);
        } else if (!StringUtils2.isEmpty(music.hifiMusicId)) {
            // Hifi entries carry no direct url; fetch it first
            musicRepository.getHifiMusicUrl(music.hifiMusicId, new RequestOptions(false, false, new ActivityResponseListener<HifiMusicUrlBean>(activity) {
                @Override
                public void onSuccess(HifiMusicUrlBean response) {
                    if (StringUtils2.isNotEmpty(response.data.url)) {
                        // The resolved url is stored on the item, so later binds find its cache
                        // file and later clicks skip the lookup. An empty url starts nothing.
                        music.url = response.data.url;
                        downloadMusic(statusView, music.url);
                    }
                }
            }));
        }
    }

    private void finishDownload(TextView statusView, int[] waveform) {
        statusView.setEnabled(true);
        // Re-enables the button and rebinds every row. The rebind finds the new cache file and
        // turns this row into a 使用 button.
        adapter.notifyDataSetChanged();
    }

    private void onCloseClick(View view) {
        dismiss();
    }
}
