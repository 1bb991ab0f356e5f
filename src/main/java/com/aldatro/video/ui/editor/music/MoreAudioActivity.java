/*
 * Lists the audio tracks of one channel, whose title and id come in the launch intent built by
 * createIntent. initViews reads the extras and finds the list view, bindListeners attaches the
 * track adapter, and initData requests the channel's tracks, which onResponseSuccess puts into the
 * adapter. Rows work like the hot list in AudioHotFragment: a downloaded track can be used,
 * favorited or previewed, and a track without a local copy is fetched by downloadMusic.
 * downloadingUrls blocks duplicate downloads and keeps a busy row disabled. Choosing a track posts
 * AudioSelectEvent and closes this screen.
 */
package com.aldatro.video.ui.editor.music;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import base.media.app.download.DownloadManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basemodule.model.BaseResponse;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.f.RequestOptions;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.AudioInfoBean;
import com.aldatro.video.model.AudioSelectEvent;
import com.aldatro.video.model.CacheListMusic;
import com.aldatro.video.model.MusicFavoriteEvent;
import com.aldatro.video.model.MusicInfoBean;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.utils.FavoriteMusicManager;
import com.aldatro.video.utils.StatusBarUtils;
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

@Route( path = "/ui/img/views/MoreMusicActivity")
public class MoreAudioActivity extends JFTBaseActivity {

    /**
     * Read from the intent in initViews and shown as the bar title.
     */
    private String title;
    private String channelId;
    private RecyclerView recyclerView;
    private RecyclerAdapter<MusicInfoBean.Item> adapter;
    /**
     * Addresses of downloads in progress, shared by bindItem and downloadMusic; an address stays
     * in the set from the first tap until the download succeeds or fails.
     */
    private final Set<String> downloadingUrls = new HashSet<>();

    /**
     * These extra keys must match the ones read in initViews.
     */
    public static Intent createIntent(Context context, String title, String channelId) {
        Intent intent = new Intent(context, MoreAudioActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("channelId", channelId);
        return intent;
    }

    @Override
    public void initData() {
        super.initData();
        // channelId is assigned only from the intent extra in initViews, so a missing extra sends
        // null here.
        this.activityHelper.listAudioEffects(channelId, 0, new RequestOptions(false, false, this));
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter = new RecyclerAdapter<MusicInfoBean.Item>(this, new int[]{R.layout.item_audio}) {
            @Override
            protected void bindItem(RecyclerViewHelper holder, MusicInfoBean.Item music) {
                holder.setText2(R.id.tv_name, music.title + "");
                // The duration is multiplied by 1000 and passed as text, so 30 becomes "30000";
                // FileInfo.duration gets the same scaled value.
                holder.setText2(R.id.tv_time, DurationFormatUtils.formatDurationText(music.duration * 1000 + ""));
                loadImage(((ImageView) holder.getView(R.id.iv_img)), "", R.mipmap.audio_icon);
                File downloadFile = FileUtils.getDownloadFile(music.url);
                TextView tvDownload = ((TextView) holder.getView(R.id.tv_download));
                // The tag lets downloadMusic's progress callback check that this recycled button
                // still shows the track being fetched.
                tvDownload.setTag(music.url);
                // A row rebound during its own download keeps its button disabled.
                tvDownload.setEnabled(!downloadingUrls.contains(music.url));
                ImageView imgLike = ((ImageView) holder.getView(R.id.img_like));
                // Favorites store a local cache path, so the heart appears only once the file
                // exists.
                imgLike.setVisibility(downloadFile != null ? View.VISIBLE : View.INVISIBLE);
                if (FavoriteMusicManager.getInstance().isFavorite(music.url)) {
                    imgLike.setColorFilter(getResources().getColor(R.color._e15b30));
                } else {
                    imgLike.setColorFilter(null);
                }
                if (downloadFile != null) {
                    //使用
                    tvDownload.setText("使用");
                    holder.setBackgroundRes(R.id.tv_download, R.drawable.bg_r10_box);
                    tvDownload.setOnClickListener((v) -> {
                        MediaFileHelper.FileInfo musicInfo = new MediaFileHelper.FileInfo();
                        musicInfo.name = music.title;
                        musicInfo.size = downloadFile.length();
                        musicInfo.path = downloadFile.getAbsolutePath();
                        musicInfo.duration = music.duration * 1000;
                        EventBus.getDefault().post(new AudioSelectEvent(musicInfo));
                        // Closes the list right after the selection event, unlike the fragment,
                        // which stays open.
                        MoreAudioActivity.this.finish();
                    });
                    imgLike.setOnClickListener((v) -> {
                        CacheListMusic.MusicItem musicItem = CacheListMusic.covertFromInfoBean(music);
                        musicItem.cachePath = downloadFile.getAbsolutePath();
                        // Toggles the favorite: removal by url, or addition with the local cache
                        // path. The event notifies other lists, and the local rebind recolors the
                        // heart.
                        if (FavoriteMusicManager.getInstance().isFavorite(music.url)) {
                            FavoriteMusicManager.getInstance().removeFavorite(musicItem.url);
                        } else {
                            FavoriteMusicManager.getInstance().addFavorite(musicItem);
                        }
                        EventBus.getDefault().post(new MusicFavoriteEvent());
                        adapter.notifyDataSetChanged();
                    });
                } else {
                    //下载
                    tvDownload.setText("下载");
                    holder.setBackgroundRes(R.id.tv_download, R.mipmap.ic_category_download);
                    tvDownload.setOnClickListener((v) -> {
                        downloadMusic(((TextView) holder.getView(R.id.tv_download)), music.url);
                    });
                }
                // A row tap previews a saved track and otherwise starts the same download as the
                // button.
                holder.getRootView().setOnClickListener((v) -> {
                    if (downloadFile != null) {
                        // The popup title prefers the track's name and falls back to its title
                        // through getDisplayName.
                        MediaFileUtils.showPopup(MoreAudioActivity.this, R.layout.activity_more_music, downloadFile.getAbsolutePath(), getDisplayName(music));
                    } else {
                        downloadMusic(((TextView) holder.getView(R.id.tv_download)), music.url);
                    }
                });
            }
        });
    }

    private void downloadMusic(TextView tvDownload, String toneUrl) {
        if (!downloadingUrls.add(toneUrl)) {
            return;
        }
        String cacheDir = FileUtils.getCacheDownloadDir();
        String localFileName = FileUtils.getFileName(toneUrl);
        // downloadingUrls holds the address from the first tap until success or failure, so repeated
        // taps (button or row) don't start duplicate downloads.
        MainThreadHelper.getInstance().runOnMain(() -> {
            tvDownload.setEnabled(false);
            tvDownload.setText("开始下载");
            tvDownload.setBackgroundResource(R.mipmap.ic_category_download_bg);
        });

        DownloadManager.download(toneUrl, cacheDir, localFileName, new DownloadManager.DownloadCallback() {
            @Override
            public void onFailure() {
                // Releasing the address allows a retry, and the rebind restores the download label
                // for every row.
                downloadingUrls.remove(toneUrl);
                tvDownload.setEnabled(true);
                showToast("下载失败");
                tvDownload.setBackgroundResource(R.mipmap.ic_category_download);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(String path) {
                // Removed first, so the rebind after the waveform load treats the track as done
                // and bindItem finds the file.
                downloadingUrls.remove(toneUrl);
                if (adapter != null) {
                    WaveformView.loadWaveformSync(MoreAudioActivity.this, path, samples -> {
                        refreshAfterDownload(tvDownload, samples);
                    });
                }
            }

            @Override
            public void onProgress(float percent) {
                // The progress is written only if the recycled button still carries this address;
                // for example, 42.7 shows as "42/100".
                if (toneUrl.equals(tvDownload.getTag())) {
                    tvDownload.setText((int) percent + "/100");
                }
            }
        });
    }

    /**
     * A null item gives an empty string, and an empty or null name falls back to title; for
     * example, name "" with title "Rain" returns "Rain".
     */
    private String getDisplayName(MusicInfoBean.Item music) {
        if (music == null) {
            return "";
        }
        if (!TextUtils.isEmpty(music.name)) {
            return music.name;
        }
        return music.title;
    }

    /**
     * Re-enables the button and rebinds all rows, so the finished track switches to its use state.
     */
    private void refreshAfterDownload(TextView tvDownload, int[] samples) {
        tvDownload.setEnabled(true);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void initViews(View... view) {
        super.initViews(view);
        // recyclerView is assigned only here, and bindListeners depends on it.
        recyclerView = findViewById(R.id.rv_audios);
        setAppBarColor(R.color.white);
        StatusBarUtils.setLightStatusBar(false, this);
        title = getIntent().getStringExtra("title");
        channelId = getIntent().getStringExtra("channelId");
        setTitleText2(title);

    }

    @Override
    public void onResponseSuccess(BaseResponse response) {
        super.onResponseSuccess(response);
        try {
            if (response instanceof AudioInfoBean) {
                List<MusicInfoBean.Item> data = ((AudioInfoBean) response).data;
                if (data == null) {
                    return;
                }
                // Skips a response that arrives before bindListeners has created the adapter.
                if (adapter != null) {
                    adapter.replaceData(data);
                }
            }
        } catch (Exception e) {
            // Failures while applying the reply are only logged, and the list keeps its previous
            // items.
            LogUtils.exception(logTag, e);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_music);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFavoriteEvent(MusicFavoriteEvent event) {
        // Rebinds every row so heart colors follow FavoriteMusicManager after a change made on
        // another screen.
        adapter.notifyDataSetChanged();
    }
}
