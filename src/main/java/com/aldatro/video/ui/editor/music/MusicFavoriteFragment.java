/*
 * Lists the favorite tracks kept by FavoriteMusicManager, using the same row layout as the
 * category screen: download, preview, pick for the editor, or remove from favorites. The list is
 * reloaded from the manager on every resume and on each MusicFavoriteEvent, and rlEmpty shows when
 * it is empty. downloadingUrls holds the URLs whose download is under way; it blocks a second
 * download of the same URL and keeps the button disabled across rebinds until that download ends.
 * Rows here are recycled, so progress text is written only while the button's tag still names the
 * downloading URL.
 */
package com.aldatro.video.ui.editor.music;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.media.app.download.DownloadManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basetoolutilsmodule.text.StringUtils2;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseFragment;
import com.aldatro.video.model.AudioSelectEvent;
import com.aldatro.video.model.CacheListMusic;
import com.aldatro.video.model.MusicFavoriteEvent;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.utils.FavoriteMusicManager;
import com.aldatro.video.utils.DurationFormatUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.widget.WaveformView;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MusicFavoriteFragment extends JFTBaseFragment {

    private Unbinder unbinder;

    @BindView(R.id.rvAudios)
    RecyclerView rvAudios;
    @BindView(R.id.rl_empty)
    RelativeLayout rlEmpty;
    @BindView(R.id.empty_title_view)
    TextView emptyTitleView;

    private RecyclerAdapter<CacheListMusic.MusicItem> adapter;
    /**
     * A URL is added before its download starts and removed on failure, success or an error at
     * start.
     */
    private final Set<String> downloadingUrls = new HashSet<>();

    @Override
    public void initListeners() {
        super.initListeners();
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(RecyclerView.VERTICAL);
        rvAudios.setLayoutManager(manager);
        adapter = new RecyclerAdapter<CacheListMusic.MusicItem>(getContext(), new int[]{R.layout.item_music_list}) {

            @Override
            protected void bindItem(RecyclerViewHelper helper, CacheListMusic.MusicItem item) {
                helper.setText(R.id.tv_music, "" + item.name);
                helper.setText(R.id.tv_time, DurationFormatUtils.formatDurationText("" + item.duration * 1000L));

                loadImage(helper.getView(R.id.img_icon), item.avatarUrl, R.drawable.ic_music);

                File cacheFile = FileUtils.getDownloadFile(item.url);
                // If the URL maps to no existing download file, the cachePath saved with the
                // favorite is used when that file exists.
                if ((cacheFile == null || !cacheFile.exists()) && !StringUtils2.isEmpty(item.cachePath) && new File(item.cachePath).exists()) {
                    cacheFile = new File(item.cachePath);
                }

                TextView tvDownload = helper.getView(R.id.tv_download);
                // Keeps the button disabled for a URL still downloading, even when the row is
                // rebound mid-download.
                tvDownload.setEnabled(!downloadingUrls.contains(item.url));
                // Tags the button with its current URL so onProgress can tell whether this view
                // still shows that track.
                tvDownload.setTag(R.id.tv_download, item.url);
                ImageView ivFavorite = helper.getView(R.id.iv_favorite);
                ivFavorite.setVisibility(cacheFile != null?View.VISIBLE:View.INVISIBLE);
                // Every row here is a favorite, so the tint is always gold.
                ivFavorite.setColorFilter(getResources().getColor(R.color.gold));
                if (cacheFile != null) {
                    tvDownload.setText("使用");
                    helper.setBackgroundRes(R.id.tv_download, R.drawable.shape_music_use_bg);
                    // An effectively final copy, as the lambda cannot capture the reassigned
                    // cacheFile.
                    File selectedFile = cacheFile;
                    tvDownload.setOnClickListener(v -> {

                        MediaFileHelper.FileInfo fileInfo = new MediaFileHelper.FileInfo();
                        fileInfo.name = item.name;
                        fileInfo.size = selectedFile.length();
                        fileInfo.path = selectedFile.getAbsolutePath();
                        fileInfo.duration = item.duration * 1000L;

                        // The fragment stays on screen after posting.
                        EventBus.getDefault().post(new AudioSelectEvent(fileInfo));
                    });

                    ivFavorite.setOnClickListener(v -> {
                        // Removes by URL; the event, handled by onFavoriteEvent here, reloads the
                        // list so the row disappears.
                        FavoriteMusicManager.getInstance().removeFavorite(item.url);
                        EventBus.getDefault().post(new MusicFavoriteEvent());
                    });

                } else {
                    tvDownload.setText("下载");
                    helper.setBackgroundRes(R.id.tv_download, R.drawable.btn_music_download);
                    tvDownload.setOnClickListener(v -> onDownloadClick(helper, item, v));
                }

                File finalCacheFile = cacheFile;
                helper.getRootView().setOnClickListener(v -> onItemClick(finalCacheFile, item, v));
            }

            // Only downloaded tracks open a preview; tapping a row that is not downloaded does
            // nothing.
            private void onItemClick(File cacheFile, CacheListMusic.MusicItem item, View v) {
                if (cacheFile != null) {
                    MediaFileUtils.showPopup(getContext(), R.layout.act_more_music, cacheFile.getAbsolutePath(), item.name);
                }
            }

            // Reads the button from the row at click time and passes the item's URL on.
            private void onDownloadClick(RecyclerViewHelper helper, CacheListMusic.MusicItem item, View v) {
                TextView tvDownload = helper.getView(R.id.tv_download);
                startDownload(tvDownload, item.url);
            }

        };
        rvAudios.setAdapter(adapter);
    }

    private void startDownload(TextView tvDownload, String url) {
        // Set.add returns false when the URL is already downloading, so a repeated tap starts
        // nothing.
        if (!downloadingUrls.add(url)) {
            return;
        }
        try {
            String downloadDir = FileUtils.getCacheDownloadDir();
            MainThreadHelper.getInstance().runOnMain(() -> {
                tvDownload.setEnabled(false);
                tvDownload.setText("开始下载");
                tvDownload.setBackgroundResource(R.drawable.btn_music_download_ing);
            });
            DownloadManager.download(url, downloadDir, FileUtils.getFileName(url), new DownloadManager.DownloadCallback() {
                @Override
                public void onFailure() {
                    downloadingUrls.remove(url);
                    tvDownload.setEnabled(true);
                    showToast2("下载失败");
                    tvDownload.setBackgroundResource(R.drawable.btn_music_download);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onSuccess(String filePath) {
                    downloadingUrls.remove(url);
                    if (adapter != null) {
                        // The cast requires the fragment to be hosted by a JFTBaseActivity.
                        WaveformView.loadWaveformSync((JFTBaseActivity)getContext(), filePath, (waveform) -> {
                            tvDownload.setEnabled(true);
                            adapter.notifyDataSetChanged();
                        });
                    }
                }

                @Override
                public void onProgress(float progress) {
                    // Skips the update when the recycled view now shows another track, e.g. the
                    // tag names URL B while URL A reports progress.
                    if (url.equals(tvDownload.getTag(R.id.tv_download))) {
                        tvDownload.setText((((int) progress)) + "/100");
                    }
                }
            });
        } catch (Exception e) {
            // Errors raised while starting the download are logged and the button is restored.
            LogUtils.exception(tag, e);
            downloadingUrls.remove(url);
            MainThreadHelper.getInstance().runOnMain(() -> {
                tvDownload.setEnabled(true);
                tvDownload.setText("下载");
                tvDownload.setBackgroundResource(R.drawable.btn_music_download);
            });
        }
    }

    @Override
    public void initViews(View... v) {
        super.initViews(v);
        setTitleVisible(false);
        // Text for the empty state shown when no favorites exist.
        emptyTitleView.setText("你还没有收藏音乐");
    }


    @Override
    public View createContentView() {
        return getLayoutInflater().inflate(R.layout.view_more_music, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Fills the @BindView fields from the view created by super; the returned unbinder is
        // released in onDestroyView.
        unbinder = ButterKnife.bind(this, v);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the bound views; stopAudio then ends any preview still playing.
        unbinder.unbind();

        MediaFileUtils.stopAudio();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFavoriteEvent(MusicFavoriteEvent event) {
        refreshList();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on every resume picks up favorites added on other screens.
        refreshList();
    }

    private void refreshList() {
        List<CacheListMusic.MusicItem> musicItems = FavoriteMusicManager.getInstance().getAll();
        adapter.replaceData(musicItems);
        // An empty list shows rlEmpty; otherwise it is hidden but keeps its space.
        rlEmpty.setVisibility(musicItems.size() > 0 ? View.INVISIBLE : View.VISIBLE);
    }
}
