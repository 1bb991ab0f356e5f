/*
 * Two lists are shown for choosing a soundtrack: a vertical list of recommended tracks and a
 * horizontal two-row grid of categories, both filled from responses to the two requests made in
 * initData. A track row starts out with a download button. DownloadManager saves the file to the
 * cache directory, and once its waveform has loaded, a list refresh rebinds the row.
 * FileUtils.getDownloadFile then finds the file, so the row offers "use", preview and favorite
 * instead. The downloadingUrls set is shared by the download calls and the row binding, so a track
 * that is still downloading keeps its button disabled even after its view is recycled.
 */
package com.aldatro.video.ui.editor.music;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.media.app.download.DownloadManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basemodule.model.BaseResponse;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.base.networkmodule.f.RequestOptions;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseFragment;
import com.aldatro.video.model.AudioSelectEvent;
import com.aldatro.video.model.CacheListMusic;
import com.aldatro.video.model.MusicCategoryBean;
import com.aldatro.video.model.MusicFavoriteEvent;
import com.aldatro.video.model.MusicListBean;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.utils.FavoriteMusicManager;
import com.aldatro.video.utils.DurationFormatUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.widget.RoundedCornerTransformation;
import com.aldatro.video.widget.WaveformView;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MusicHotFragment extends JFTBaseFragment {
    @BindView(2131298068)
    RecyclerView rvAudios;
    @BindView(2131297678)
    RecyclerView moreMusic;
    private Unbinder unbinder;
    private RecyclerAdapter<MusicListBean.MusicItem> musicAdapter;
    private RecyclerAdapter<MusicCategoryBean.Item> categoryAdapter;
    /**
     * An entry is added when a download starts and removed in both onSuccess and onFailure.
     * bindItem reads it to decide whether a row's button is enabled.
     */
    private final Set<String> downloadingUrls = new HashSet<>();

    /**
     * 加载类别列表
     */
    private void showCategories(List<MusicCategoryBean.Item> item) {
        // The first call builds the layout manager and adapter. Later calls, for example a second
        // MusicCategoryBean response, only swap the data in the existing adapter.
        if (categoryAdapter == null) {
            // With a span count of 2 and horizontal orientation, items fill two rows and scroll
            // sideways.
            GridLayoutManager lm = new GridLayoutManager(getContext(), 2);
            lm.setOrientation(RecyclerView.HORIZONTAL);

            moreMusic.setLayoutManager(lm);
            categoryAdapter = new RecyclerAdapter<MusicCategoryBean.Item>(getContext(), item, new int[]{2131493375}) {
                @Override
                protected void bindItem(RecyclerViewHelper holder, MusicCategoryBean.Item item) {
                    try {
                        Glide.with(getActivity())
                                .load(item.imageUrl)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .apply(new com.bumptech.glide.request.RequestOptions()
                                        .transform(new RoundedCornerTransformation(5)))
                                .into(((ImageView) holder.getView(2131297850)));
                        holder.setText2(2131298671, item.title);
                        holder.getRootView().setOnClickListener(v -> {
                            // Opens the category's own list, passing its title, channelId and
                            // isHifi flag as they arrived in the response.
                            startActivityAfterCheck(MoreMusicActivity.createIntent(getActivity(), item.title, item.channelId, item.isHifi), true);
                        });
                    } catch (Exception e) {
                        LogUtils.exception(tag, e);
                    }
                }
            };
            moreMusic.setAdapter(categoryAdapter);
        } else {
            categoryAdapter.replaceData(item);
        }

    }

    /**
     * 试听音乐
     */
    private void playLocalMusic(int position) {
        try {
            // The position comes from getAdapterPosition at click time. If it is -1 because the
            // row is being removed, get throws and the catch below only logs it.
            MusicListBean.MusicItem fileInfo = musicAdapter.getData().get(position);
            File file = FileUtils.getDownloadFile(fileInfo.url);
            // A null result means the downloaded file is no longer found for this url, so the user
            // is told the music was deleted and nothing plays.
            if (file == null) {
                showToast2("音乐已被删除");
                return;
            }
            MediaFileUtils.showPopup(getContext(), 2131493152, file.getAbsolutePath(), fileInfo.name);
        } catch (Exception e) {
            LogUtils.exception(tag, e);
        }
    }

    private void downloadMusic(TextView button, String url) {
        // downloadingUrls keeps a second tap from starting a duplicate download of the same url
        // while this one runs.
        if (!downloadingUrls.add(url)) {
            return;
        }
        String path = FileUtils.getCacheDownloadDir();
        // Button changes are posted to the main thread so that downloadMusic can be called from
        // any thread. The button stays disabled until onSuccess or onFailure runs.
        MainThreadHelper.getInstance().runOnMain(() -> {
            button.setEnabled(false);
            button.setText("开始下载");
            button.setBackgroundResource(2131230843);
        });
        // The file name is derived from the url, the same value bindItem later looks up through
        // FileUtils.getDownloadFile to decide whether the track is downloaded.
        DownloadManager.download(url, path, FileUtils.getFileName(url), new DownloadManager.DownloadCallback() {
            @Override
            public void onFailure() {
                // Removing the url first lets the rebind triggered below enable the button again
                // for a retry.
                downloadingUrls.remove(url);
                button.setEnabled(true);
                showToast2("下载失败");
                button.setBackgroundResource(2131230841);
                musicAdapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(String filePath) {
                downloadingUrls.remove(url);
                // 波形加载完成后再刷新列表
                if (musicAdapter != null) {
                    WaveformView.loadWaveformSync((JFTBaseActivity) getContext(), filePath, aData -> {
                        onWaveformReady(button, aData);
                    });
                }

            }

            @Override
            public void onProgress(float v) {
                // bindItem tags the button with its row's url. If the view has since been rebound
                // to another track, the tags differ and the progress is dropped rather than shown
                // on the wrong row. For example, 42.7 is shown as "42/100".
                if (url.equals(button.getTag())) {
                    button.setText(((int) v) + "/100");
                }
            }


            // The waveform data is not used here. The refresh makes every row rebind, so this row
            // now finds its file and switches to the "use" state.
            private void onWaveformReady(TextView button, int[] aData) {
                button.setEnabled(true);
                musicAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void initListeners() {
        super.initListeners();
        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        lm.setOrientation(RecyclerView.VERTICAL);
        rvAudios.setLayoutManager(lm);
        // The adapter is created with no data and is filled later by onSuccess when the
        // recommendation list arrives.
        musicAdapter = new RecyclerAdapter<MusicListBean.MusicItem>(getContext(), new int[]{2131492998}) {
            @Override
            protected void bindItem(RecyclerViewHelper holder, MusicListBean.MusicItem item) {
                holder.setText2(2131298567, "" + item.name);
                // Multiplication binds tighter than string concatenation, so a duration of 3 is
                // formatted from the text "3000". The same factor of 1000 is applied when the
                // track is handed on as a FileInfo.
                holder.setText2(R.id.tv_time, DurationFormatUtils.formatDurationText("" + item.duration * 1000L));
                loadImage((ImageView) holder.getView(2131297198), item.avatarUrl, 2131231539);

                File file = FileUtils.getDownloadFile(item.url);
                TextView tvUse = (TextView) holder.getView(2131296652);
                // The url tag is what onProgress compares against to skip recycled views.
                tvUse.setTag(item.url);
                tvUse.setEnabled(!downloadingUrls.contains(item.url));
                ImageView tagFavorite = (ImageView) holder.getView(2131296574);
                // The favorite icon only appears once the track exists on disk, because a favorite
                // needs a cachePath.
                tagFavorite.setVisibility(file != null ? View.VISIBLE : View.INVISIBLE);
                if (FavoriteMusicManager.getInstance().isFavorite(item.url)) {
                    tagFavorite.setColorFilter(getResources().getColor(2131100250));
                } else {
                    tagFavorite.setColorFilter(null);
                }
                // The binding branches on whether the file exists, so a row switches between "use"
                // and "download" only when it is rebound.
                if (file != null) {
                    tvUse.setText("使用");
                    holder.setBackgroundRes(2131296652, 2131232022);
                    tvUse.setOnClickListener(v -> {
                        MediaFileHelper.FileInfo audio = new MediaFileHelper.FileInfo();
                        audio.name = item.name;
                        audio.size = file.length();
                        audio.path = file.getAbsolutePath();
                        // Scaled by 1000 to match the formatting above before the selection is
                        // posted on the EventBus.
                        audio.duration = (item.duration) * 1000L;
                        EventBus.getDefault().post(new AudioSelectEvent(audio));
                    });
                    tagFavorite.setOnClickListener(v->{
                        // Toggles by the same url key used for the isFavorite check when binding.
                        // The cached file path is stored with the entry when it is added.
                        final CacheListMusic.MusicItem musicItem = CacheListMusic.covertFromListBean(item);
                        musicItem.cachePath = file.getAbsolutePath();
                        if (FavoriteMusicManager.getInstance().isFavorite(item.url)) {
                            FavoriteMusicManager.getInstance().removeFavorite(musicItem.url);
                        } else {
                            FavoriteMusicManager.getInstance().addFavorite(musicItem);
                        }
                        // Other subscribers to MusicFavoriteEvent, such as onFavoriteEvent below,
                        // refresh their lists too. The direct notify after it repaints this list
                        // at once.
                        EventBus.getDefault().post(new MusicFavoriteEvent());
                        musicAdapter.notifyDataSetChanged();
                    });
                } else {
                    tvUse.setText("下载");
                    holder.setBackgroundRes(2131296652, 2131230841);
                    tvUse.setOnClickListener(v -> {
                        // The view is fetched from the holder at click time rather than captured,
                        // so it is the button currently bound in this row.
                        TextView textView = (TextView) holder.getView(2131296652);
                        downloadMusic(textView, item.url);
                    });
                }
                // A row click plays a downloaded track but starts a download for a missing one.
                // The download only starts if the button is enabled, which is false while the url
                // is in downloadingUrls.
                holder.getRootView().setOnClickListener(v -> {
                    if (file != null) {
                        playLocalMusic(holder.getAdapterPosition());
                    } else {
                        TextView button = (TextView) holder.getView(2131296652);
                        if (button.isEnabled()) {
                            downloadMusic(button, item.url);
                        }
                    }
                });
            }
        };
        rvAudios.setAdapter(musicAdapter);
    }

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        setTitleVisible(false);
    }

    @Override
    public View createContentView() {
        return getLayoutInflater().inflate(2131493152, null);
    }

    @Override
    public void onSuccess(BaseResponse baseResponse) {
        super.onSuccess(baseResponse);
        // A null data field leaves the current list as it is, whether it is empty or not.
        if (baseResponse instanceof MusicListBean) {
            MusicListBean receive = ((MusicListBean) baseResponse);
            if (receive.data != null)
                musicAdapter.replaceData(receive.data.music);
        } else if (baseResponse instanceof MusicCategoryBean) {
            MusicCategoryBean receive = ((MusicCategoryBean) baseResponse);
            if (receive.data == null)
                return;
            showCategories(receive.data.items);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // ButterKnife binding has to follow super.onCreateView because it needs the root view
        // built there. The unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the bound RecyclerViews. Audio preview is stopped so nothing keeps
        // playing after the view is gone.
        unbinder.unbind();
        MediaFileUtils.stopAudio();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFavoriteEvent(MusicFavoriteEvent musicFavoriteEvent) {
        // Runs on the main thread and only rebinds, so favorite icons pick up changes made
        // elsewhere.
        musicAdapter.notifyDataSetChanged();
    }

    @Override
    public void initData() {
        super.initData();
        // Both requests report back through this fragment's onSuccess in whatever order they
        // complete. The instanceof checks there route each response.
        presenter.listRecommendMusic(new RequestOptions(false, false, this));
        presenter.listHifiMusicCategories(new RequestOptions(false, false, this));

    }


}
