/*
 * Shows one music category as a paged vertical list where each track can be downloaded, previewed
 * once downloaded, marked as favorite or handed to the editor. initData asks for page 0, the
 * scroll listener raises the shared page field and asks for more, and onResponseSuccess merges
 * plain and hifi entries, replacing the list on page 0 and appending otherwise. Each row's state
 * (button label, background, favorite tint) is recomputed on every bind from the download cache
 * and FavoriteMusicManager, so a finished download or a favorite change only needs
 * notifyDataSetChanged. Picking a downloaded track posts an AudioSelectEvent and closes the
 * activity.
 */
package com.aldatro.video.ui.editor.music;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.media.app.download.DownloadManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basemodule.model.BaseResponse;
import com.base.basetoolutilsmodule.text.StringUtils2;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.f.RequestOptions;
import com.aldatro.video.R;
import com.aldatro.video.adapter.ActivityResponseListener;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.AudioSelectEvent;
import com.aldatro.video.model.CacheListMusic;
import com.aldatro.video.model.HifiMusicUrlBean;
import com.aldatro.video.model.MusicFavoriteEvent;
import com.aldatro.video.model.MusicInfoBean;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.utils.FavoriteMusicManager;
import com.aldatro.video.utils.DurationFormatUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.widget.WaveformView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/ui/img/views/MoreMusicActivity")
public class MoreMusicActivity extends JFTBaseActivity {

    /**
     * The three extra keys must match the ones read back in initViews; iHifi becomes hifiOnly,
     * which every category request carries.
     */
    public static Intent createIntent(Context context, String title, String channelId, boolean iHifi) {
        Intent intent = new Intent(context, MoreMusicActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("channelId", channelId);
        intent.putExtra("iHifi", iHifi);
        return intent;
    }

    private RecyclerView recyclerView;
    private RecyclerAdapter<MusicInfoBean.Item> adapter;

    private String title;
    private String channelId;
    private boolean hifiOnly;

    /**
     * Zero-based page index shared by initData, the scroll listener and onResponseSuccess: 0 means
     * the response replaces the list, any other value means it is appended.
     */
    private int page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the view lookups, since initViews finds rvAudios with findViewById in
        // this layout.
        setContentView(R.layout.act_more_music);
        onDataReady();
    }


    @Override
    public void initData() {
        super.initData();
        // page is still 0 here, so this is the first-page request; the activity is passed as the
        // callback target whose onResponseSuccess receives the result.
        activityHelper.listMusicByCategory(page, channelId, hifiOnly, new RequestOptions(false, false, this));
    }

    @Override
    public void bindListeners() {
        super.bindListeners();

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        adapter = new RecyclerAdapter<MusicInfoBean.Item>(this, new int[]{R.layout.item_music_list}) {

            @Override
            protected void bindItem(RecyclerViewHelper helper, MusicInfoBean.Item item) {
                helper.setText(R.id.tv_music, "" + item.name);
                // The item's duration is scaled by 1000 before formatting, e.g. 95 becomes
                // "95000".
                helper.setText(R.id.tv_time, DurationFormatUtils.formatDurationText("" + item.duration * 1000));

                loadImage(helper.getView(R.id.img_icon), item.avatarUrl, R.drawable.ic_music);

                // A non-null cacheFile marks a track whose URL already has a downloaded file; this
                // one check decides the favorite icon, the button label and background, and what
                // both click handlers do.
                File cacheFile = FileUtils.getDownloadFile(item.url);
                TextView tvDownload = helper.getView(R.id.tv_download);
                ImageView ivFavorite = helper.getView(R.id.iv_favorite);
                // Only downloaded tracks offer the favorite toggle, since the saved entry records
                // the cached path; INVISIBLE keeps the icon's space in the row.
                ivFavorite.setVisibility(cacheFile != null ? View.VISIBLE : View.INVISIBLE);
                if (FavoriteMusicManager.getInstance().isFavorite(item.url)) {
                    //favorite
                    ivFavorite.setColorFilter(getResources().getColor(R.color.gold));
                } else {
                    // Clears a gold tint left by an earlier bind of the same view.
                    ivFavorite.setColorFilter(null);
                }
                if (cacheFile != null) {
                    tvDownload.setText("使用");
                    helper.setBackgroundRes(R.id.tv_download, R.drawable.shape_music_use_bg);
                    tvDownload.setOnClickListener(v -> {

                        MediaFileHelper.FileInfo fileInfo = new MediaFileHelper.FileInfo();
                        fileInfo.name = item.name;
                        fileInfo.size = cacheFile.length();
                        fileInfo.path = cacheFile.getAbsolutePath();
                        fileInfo.duration = item.duration * 1000L;
                        // The label carries hifiMusicId so whoever receives the event can tell a
                        // hifi track apart.
                        fileInfo.label = item.hifiMusicId;

                        EventBus.getDefault().post(new AudioSelectEvent(fileInfo));
                        finish();
                    });

                    ivFavorite.setOnClickListener(v -> {
                        // The saved entry records the local cache path, which
                        // MusicFavoriteFragment falls back to when the URL maps to no existing
                        // download file.
                        CacheListMusic.MusicItem musicItem = CacheListMusic.covertFromInfoBean(item);
                        musicItem.cachePath = cacheFile.getAbsolutePath();
                        // The toggle is keyed by URL: an existing favorite is removed, otherwise
                        // the item is added.
                        if (FavoriteMusicManager.getInstance().isFavorite(item.url)) {
                            FavoriteMusicManager.getInstance().removeFavorite(musicItem.url);
                        } else {
                            FavoriteMusicManager.getInstance().addFavorite(musicItem);
                        }

                        // The event lets other screens, such as the favorites fragment, reload;
                        // the local notify redraws this row's tint.
                        EventBus.getDefault().post(new MusicFavoriteEvent());
                        adapter.notifyDataSetChanged();
                    });

                } else {
                    tvDownload.setText("下载");
                    helper.setBackgroundRes(R.id.tv_download, R.drawable.btn_music_download);
                    // fetchAndDownload first resolves a URL for hifi items that have none.
                    tvDownload.setOnClickListener(v -> fetchAndDownload(tvDownload, item));
                }

                // Tapping the row previews a downloaded track, otherwise it starts the same
                // download as the button.
                helper.getRootView().setOnClickListener(v -> {
                    if (cacheFile != null) {
                        MediaFileUtils.showPopup(MoreMusicActivity.this, R.layout.act_more_music, cacheFile.getAbsolutePath(), getDisplayName(item));
                    } else {
                        fetchAndDownload(tvDownload, item);
                    }
                });
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
                // Both bind overloads turn off recycling so every row keeps its own views; a
                // running download's callbacks hold tvDownload, which could belong to another row
                // by the time progress arrives if views were reused.
                holder.setIsRecyclable(false);
                super.onBindViewHolder(holder, position, payloads);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                holder.setIsRecyclable(false);
                super.onBindViewHolder(holder, position);
            }
        };
        recyclerView.setAdapter(adapter);
        // Paging trigger. With 30 items and preloadCount 10, the next page loads when the last
        // fully visible position is 20 or 29. With 10 items or fewer, a scroll event requests
        // a page. A page is requested at most once for each list size.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // the next page is requested when this many items remain below the last visible one
            private int preloadCount = 10;

            // list size at which the last page request was sent
            private int requestedAtCount = 0;

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int totalCount = layoutManager.getItemCount();
                    // Returns -1 when no item is fully visible; with an empty list
                    // lastItemPosition is also -1, so loadNextPage runs and returns at once,
                    // because count 0 equals the initial requestedAtCount.
                    int position = layoutManager.findLastCompletelyVisibleItemPosition();
                    int lastItemPosition = layoutManager.getItemCount() - 1;

                    if (position == lastItemPosition) {
                        loadNextPage();
                    } else {
                        if (totalCount > preloadCount) {
                            if (position == totalCount - preloadCount) {
                                loadNextPage();
                            }
                        } else {
                            loadNextPage();
                        }
                    }
                }
            }

            private void loadNextPage() {
                int count = adapter.getItemCount();
                // Equal sizes mean the last page has not arrived yet or came back empty. Example:
                // requested at 30 items, 30 more arrive, so 60 allows the next request; an empty
                // page leaves the count at 30 and paging stops.
                if (count == requestedAtCount) {
                    return;
                }
                requestedAtCount = count;
                // page is raised before the request, so onResponseSuccess sees a non-zero page and
                // appends.
                page++;
                activityHelper.listMusicByCategory(page, channelId, hifiOnly, new RequestOptions(false, false, MoreMusicActivity.this));
            }
        });
    }

    /**
     * Downloads at once when the item has a URL; otherwise, if it has a hifiMusicId, fetches the
     * hifi URL first and writes it into item.url so later binds look up the cached file under it.
     * With neither, the click does nothing.
     */
    private void fetchAndDownload(TextView tvDownload, MusicInfoBean.Item item) {
        String url = item.url;
        if (!StringUtils2.isEmpty(url)) {
            downloadMusic(tvDownload, url);
        } else if (!StringUtils2.isEmpty(item.hifiMusicId)) {
            activityHelper.getHifiMusicUrl(item.hifiMusicId, new RequestOptions(false, false, new ActivityResponseListener<HifiMusicUrlBean>(this) {

                @Override
                public void onSuccess(HifiMusicUrlBean responseData) {
                    // With an empty URL in the response no download starts and the button keeps
                    // its download state.
                    if (StringUtils2.isNotEmpty(responseData.data.url)) {
                        String hifiUrl = responseData.data.url;
                        item.url = hifiUrl;
                        downloadMusic(tvDownload, hifiUrl);
                    }
                }
            }));
        }
    }

    /**
     * Title for the preview popup: name when non-empty, else title, and an empty string for a null
     * item.
     */
    private String getDisplayName(MusicInfoBean.Item item) {
        if (item == null) {
            return "";
        }
        if (!TextUtils.isEmpty(item.name)) {
            return item.name;
        }
        return item.title;
    }

    /**
     * Puts the button into its in-progress state on the main thread, then saves the file in the
     * cache download directory under a name derived from the URL; after success, the rebind checks
     * FileUtils.getDownloadFile(item.url) again to switch the row to its use state.
     */
    private void downloadMusic(TextView tvDownload, String url) {
        String downloadDir = FileUtils.getCacheDownloadDir();
        MainThreadHelper.getInstance().runOnMain(() -> {
            tvDownload.setEnabled(false);
            tvDownload.setText("开始下载");
            tvDownload.setBackgroundResource(R.drawable.btn_music_download_ing);
        });
        DownloadManager.download(url, downloadDir, FileUtils.getFileName(url), new DownloadManager.DownloadCallback() {
            @Override
            public void onFailure() {
                // Re-enables the button and restores the download background; notifyDataSetChanged
                // rebinds the row, which also resets the label.
                tvDownload.setEnabled(true);
                showToast("下载失败");
                tvDownload.setBackgroundResource(R.drawable.btn_music_download);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(String filePath) {
                if (adapter != null) {
                    // The waveform is loaded before the button is re-enabled and the list rebound.
                    WaveformView.loadWaveformSync(MoreMusicActivity.this, filePath, (waveform) -> {
                        tvDownload.setEnabled(true);
                        adapter.notifyDataSetChanged();
                    });
                }
            }

            @Override
            public void onProgress(float progress) {
                // The fraction is dropped, e.g. 42.7 shows as "42/100".
                tvDownload.setText((((int) progress)) + "/100");
            }
        });
    }

    @Override
    public void initViews(View... v) {
        super.initViews(v);
        recyclerView = findViewById(R.id.rvAudios);
        setTitleColor(R.color.white);
        StatusBarUtils.setLightStatusBar(false, this);

        title = getIntent().getStringExtra("title");
        channelId = getIntent().getStringExtra("channelId");
        // Defaults to false when the caller passed no iHifi extra.
        hifiOnly = getIntent().getBooleanExtra("iHifi", false);

        setTitleText2(title);
    }


    @Override
    public void onResponseSuccess(BaseResponse responseData) {
        super.onResponseSuccess(responseData);
        try {
            if (responseData instanceof MusicInfoBean) {
                MusicInfoBean.Data data = ((MusicInfoBean) responseData).data;
                if (data != null) {
                    List<MusicInfoBean.Item> musicList = data.music;
                    // A null music list becomes an empty one so the hifi entries still have a list
                    // to join.
                    if (musicList == null) {
                        musicList = new ArrayList<>();
                    }

                    List<MusicInfoBean.HifiMusic> hifiMusics = data.hifiMusics;
                    if (hifiMusics != null) {
                        for (MusicInfoBean.HifiMusic hifiMusic : hifiMusics) {
                            // Hifi entries go after the plain ones and carry hifiMusicId but no
                            // URL, which fetchAndDownload resolves when the user downloads.
                            musicList.add(new MusicInfoBean.Item(hifiMusic.name, hifiMusic.avatarUrl, hifiMusic.duration, hifiMusic.hifiMusicId));
                        }
                    }

                    if (adapter != null) {
                        // Page 0 replaces the whole list; later pages are appended to it.
                        if (page == 0) {
                            adapter.replaceData(musicList);

                        } else {
                            adapter.addAll(musicList);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFavoriteEvent(MusicFavoriteEvent event) {
        // Rebinds so favorite tints follow changes made on other screens.
        adapter.notifyDataSetChanged();
    }
}
