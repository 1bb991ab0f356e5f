/*
 * Shows one fixed hot channel of downloadable audio tracks in a vertical list, with a horizontal
 * row of other audio categories above it that each open MoreAudioActivity. initData sends both
 * network requests, and onSuccess tells the replies apart by response type: it fills the track
 * adapter or builds the category adapter. Each track row binds one of two ways, depending on
 * whether FileUtils finds a local copy. With a file the row offers use, favorite and preview;
 * without one, a tap runs downloadMusic. downloadingUrls is shared between binding and
 * downloading, so a track in progress stays disabled across rebinds, and a finished download
 * refreshes the whole adapter so the row switches to its downloaded state.
 */
package com.aldatro.video.ui.editor.music;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import base.media.app.download.DownloadManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basemodule.model.BaseResponse;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.f.RequestOptions;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseFragment;
import com.aldatro.video.model.AudioEffectCategoryBean;
import com.aldatro.video.model.AudioInfoBean;
import com.aldatro.video.model.AudioSelectEvent;
import com.aldatro.video.model.CacheListMusic;
import com.aldatro.video.model.MusicFavoriteEvent;
import com.aldatro.video.model.MusicInfoBean;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.utils.FavoriteMusicManager;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.utils.DurationFormatUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.widget.WaveformView;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AudioHotFragment extends JFTBaseFragment {

    @BindView(R.id.rv_audios)
    RecyclerView rvAudios;

    @BindView(R.id.more_music)
    RecyclerView moreMusic;

    /**
     * Set in onCreateView and released in onDestroyView; the two calls must pair, because the
     * binding's unbind throws if it is called a second time.
     */
    private Unbinder unbinder;
    /**
     * Null until the first category reply, when bindMoreMusic creates it.
     */
    private RecyclerAdapter<AudioEffectCategoryBean.Item> categoryAdapter;
    /**
     * Created empty in initListeners; onSuccess later fills it with replaceData.
     */
    private RecyclerAdapter<MusicInfoBean.Item> musicAdapter;

    /**
     * Page number sent with the hot-channel request in initData.
     */
    private int page = 0;

    /**
     * Remote addresses whose download is in progress. An address is added at the start of
     * downloadMusic and removed on success, failure or exception; bindItem reads the set to keep a
     * row's button disabled when its view is rebound mid-download.
     */
    private final Set<String> downloadingUrls = new HashSet<>();

    /**
     * Fetches toneUrl into the cache download directory under the name FileUtils derives from the
     * address, and moves the given button through its disabled, progress and restored states.
     */
    private void downloadMusic(TextView tvDownload, String toneUrl) {
        try {
            // Set.add returns false when the address is already present, so a second call for the
            // same track does nothing.
            if (!downloadingUrls.add(toneUrl)) {
                return;
            }
            String cacheDir = FileUtils.getCacheDownloadDir();
            String localFileName = FileUtils.getFileName(toneUrl);
            MainThreadHelper.getInstance().runOnMain(() -> {
                // downloadingUrls keeps a second tap (button or row) from starting a parallel
                // download of the same file while this one runs.
                tvDownload.setEnabled(false);
                tvDownload.setText("开始下载");
                tvDownload.setBackgroundResource(R.mipmap.ic_category_download_bg);
            });

            DownloadManager.download(toneUrl, cacheDir, localFileName, new DownloadManager.DownloadCallback() {
                @Override
                public void onFailure() {
                    // Clearing the address allows a retry, and the adapter refresh rebinds the
                    // rows so the download label comes back.
                    downloadingUrls.remove(toneUrl);
                    tvDownload.setEnabled(true);
                    showToast2("下载失败");
                    tvDownload.setBackgroundResource(R.mipmap.ic_category_download);
                    musicAdapter.notifyDataSetChanged();
                }

                @Override
                public void onSuccess(String path) {
                    // Removed before the waveform load, so the rebind in refreshAfterDownload no
                    // longer sees the track as downloading.
                    downloadingUrls.remove(toneUrl);
                    if (musicAdapter != null) {
                        // The waveform for the saved file is loaded before the list refreshes;
                        // getContext is cast to JFTBaseActivity, so the fragment must be hosted by
                        // one.
                        WaveformView.loadWaveformSync(((JFTBaseActivity) getContext()), path, samples -> {
                            refreshAfterDownload(tvDownload, samples);
                        });
                    }
                }

                @Override
                public void onProgress(float percent) {
                    // Rows are recycled, so the tag set in bindItem is compared to keep this
                    // download's progress off a view that now shows another track; for example,
                    // percent 42.7 prints as "42/100".
                    if (toneUrl.equals(tvDownload.getTag())) {
                        tvDownload.setText((int) percent + "/100");
                    }
                }
            });
        } catch (Exception e) {
            // Releases the address if setup throws, so the track can be tapped again; the error is
            // only logged.
            downloadingUrls.remove(toneUrl);
            LogUtils.exception(tag, e);
        }
    }

    /**
     * Re-enables the button and rebinds every row; bindItem now finds the downloaded file and
     * shows the use state.
     */
    private void refreshAfterDownload(TextView tvDownload, int[] samples) {
        tvDownload.setEnabled(true);
        musicAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = super.onCreateView(inflater, container, savedInstanceState);
        // Fills rvAudios and moreMusic from the inflated layout; the returned Unbinder is kept for
        // onDestroyView.
        unbinder = ButterKnife.bind(this, layout);
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls both bound list fields, then any preview audio playing through
        // MediaFileUtils is stopped.
        unbinder.unbind();
        MediaFileUtils.stopAudio();
    }

    @Override
    public void initListeners() {
        super.initListeners();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        rvAudios.setLayoutManager(layoutManager);
        rvAudios.setAdapter(musicAdapter = new RecyclerAdapter<MusicInfoBean.Item>(getContext(), new int[]{R.layout.item_audio}) {
            @Override
            protected void bindItem(RecyclerViewHelper holder, MusicInfoBean.Item music) {
                holder.setText2(R.id.tv_name, music.title + "");
                // The duration is multiplied by 1000 and passed as text, so 30 becomes "30000";
                // the same scaled value goes into FileInfo.duration when the track is used.
                holder.setText2(R.id.tv_time, DurationFormatUtils.formatDurationText(music.duration * 1000 + ""));
                loadImage(((ImageView) holder.getView(R.id.iv_img)), "", R.mipmap.audio_icon);
                // A non-null result means the track is already saved locally, and the rest of the
                // row binding branches on it.
                File downloadFile = FileUtils.getDownloadFile(music.url);
                TextView tvDownload = ((TextView) holder.getView(R.id.tv_download));
                // The tag ties this recycled button to the current track, for the progress check
                // in downloadMusic.
                tvDownload.setTag(music.url);
                // Keeps the button disabled when a row is rebound while its track is still
                // downloading.
                tvDownload.setEnabled(!downloadingUrls.contains(music.url));
                ImageView imgLike = ((ImageView) holder.getView(R.id.img_like));
                // Favoriting stores a local path, so the heart is shown only for downloaded
                // tracks; INVISIBLE keeps its space in the layout.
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
                        // Hands the local file to subscribers of AudioSelectEvent; unlike
                        // MoreAudioActivity, the fragment stays open afterwards.
                        EventBus.getDefault().post(new AudioSelectEvent(musicInfo));
                    });
                    imgLike.setOnClickListener((v) -> {
                        CacheListMusic.MusicItem musicItem = CacheListMusic.covertFromInfoBean(music);
                        musicItem.cachePath = downloadFile.getAbsolutePath();
                        // Toggles the favorite: removal is keyed by url, and addition stores the
                        // converted item with its cache path. The posted event lets other favorite
                        // views refresh, and this list rebinds to recolor the heart.
                        if (FavoriteMusicManager.getInstance().isFavorite(music.url)) {
                            FavoriteMusicManager.getInstance().removeFavorite(musicItem.url);
                        } else {
                            FavoriteMusicManager.getInstance().addFavorite(musicItem);
                        }
                        EventBus.getDefault().post(new MusicFavoriteEvent());
                        musicAdapter.notifyDataSetChanged();
                    });
                } else {
                    //下载
                    tvDownload.setText("下载");
                    holder.setBackgroundRes(R.id.tv_download, R.mipmap.ic_category_download);
                    tvDownload.setOnClickListener((v) -> {
                        downloadMusic(((TextView) holder.getView(R.id.tv_download)), music.url);
                    });
                }
                // Tapping the row previews a downloaded track and otherwise acts like the download
                // button.
                holder.getRootView().setOnClickListener((v) -> {
                    if (downloadFile != null) {
                        // The position is read at click time, because the row may have moved since
                        // it was bound.
                        previewAudio(holder.getAdapterPosition());
                    } else {
                        downloadMusic(((TextView) holder.getView(R.id.tv_download)), music.url);
                    }
                });
            }
        });
    }

    @Override
    public View createContentView() {
        return getLayoutInflater().inflate(R.layout.activity_select_music, null);
    }

    @Override
    public void initViews(View... view) {
        super.initViews(view);
        setTitleVisible(false);
    }

    @Override
    public void initData() {
        super.initData();
        // Requests the channel whose id onSuccess also drops from the category row; both replies
        // come back through onSuccess.
        presenter.listAudioEffects("606e68031fdfd21da3a53f6e", page, new RequestOptions(false, false, this));
        presenter.listAudioEffectCategories(new RequestOptions(false, false, this));
    }

    private void bindMoreMusic(List<AudioEffectCategoryBean.Item> data) {
        // The first reply builds the horizontal list and its adapter with the data; later replies
        // only swap the items.
        if (categoryAdapter == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(OrientationHelper.HORIZONTAL);
            moreMusic.setLayoutManager(layoutManager);
            moreMusic.setAdapter(categoryAdapter = new RecyclerAdapter<AudioEffectCategoryBean.Item>(getContext(), data, new int[]{R.layout.item_more_music}) {
                @Override
                protected void bindItem(RecyclerViewHelper holder, AudioEffectCategoryBean.Item music) {
                    loadDefaultImage(((ImageView) holder.getView(R.id.img)), music.imageUrl);
                    holder.setText2(R.id.tv_title, music.title);
                    holder.getRootView().setOnClickListener((v) -> {
                        // Passes the category title and id as the extras that
                        // MoreAudioActivity.initViews reads.
                        startActivity(MoreAudioActivity.createIntent(getContext(), music.title, music.id));
                    });
                }
            });
        } else {
            categoryAdapter.replaceData(data);
        }

    }

    @Override
    public void onSuccess(BaseResponse response) {
        super.onSuccess(response);
        if (response instanceof AudioInfoBean) {
            List<MusicInfoBean.Item> data = ((AudioInfoBean) response).data;
            // A null list leaves the current items in place.
            if (data == null) {
                return;
            }
            musicAdapter.replaceData(data);
        } else if (response instanceof AudioEffectCategoryBean) {
            AudioEffectCategoryBean bean = (AudioEffectCategoryBean) response;
            List<AudioEffectCategoryBean.Item> data = bean.data;
            if (data == null) {
                return;
            }
            // Leave the hot channel itself out of the category row
            for (AudioEffectCategoryBean.Item item : data) {
                if (item.id.equals("606e68031fdfd21da3a53f6e")) {
                    // The break right after the removal ends the loop before its iterator moves
                    // over the changed list, which avoids a ConcurrentModificationException on
                    // lists that check for changes; only the first match is dropped.
                    bean.data.remove(item);
                    break;
                }
            }
            // bean.data is the same list as data, now without the hot channel.
            bindMoreMusic(bean.data);
        }
    }

    private void previewAudio(int index) {
        try {
            // The index comes from getAdapterPosition; an out-of-range value such as NO_POSITION
            // throws here, and the exception is caught and logged.
            MusicInfoBean.Item music = musicAdapter.getData().get(index);
            File downloadFile = FileUtils.getDownloadFile(music.url);
            // Checked again because the file may have been removed since the row was bound.
            if (downloadFile == null) {
                showToast2("音乐已被删除");
                return;
            }
            MediaFileUtils.showPopup(getContext(), R.layout.activity_select_music, downloadFile.getAbsolutePath(), music.title, false);
        } catch (Exception e) {
            LogUtils.exception(tag, e);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFavoriteEvent(MusicFavoriteEvent event) {
        // Rebinds all rows so the heart colors match FavoriteMusicManager after a change made
        // elsewhere.
        musicAdapter.notifyDataSetChanged();
    }
}
