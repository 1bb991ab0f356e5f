/*
 * Shows a fixed, locally built grid of 38 GIF stickers in five columns and reports the chosen one
 * to an OnStickerSelectListener with a local file path. initData builds the list without any
 * request. A tap highlights the item and either reports an already downloaded GIF at once, or
 * downloads it with a progress ring and reports it after the download succeeds. selectedPosition
 * is a fragment field, so the host can reset the highlight through clearSelection.
 */
package com.aldatro.video.ui.same;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.media.app.download.DownloadManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.aldatro.video.R;

import com.android.volley.VolleyError;
import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.request.ImageLoader;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.luck.picture.lib.tools.ScreenUtils;
import com.maning.mndialoglibrary.MProgressBarDialog;
import com.aldatro.video.base.JFTBaseFragment;
import com.aldatro.video.model.StickerInfo;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.StatusBarUtils;
import com.widget.CirclePercentView;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalStickerFragment extends JFTBaseFragment {
    private Unbinder unbinder;
    private RecyclerAdapter<StickerInfo.Item> adapter;

    @BindView(R.id.rv_sames)
    RecyclerView rvSames;

    @BindView(R.id.ll_bottom_time)
    View llBottomTime;

    private OnStickerSelectListener listener;

    private boolean isLoading = false;
    private boolean firstLoad = true;
    private boolean isBusy = false;

    /**
     * Adapter position of the highlighted sticker, or -1 for none; it is kept on the fragment
     * rather than in the adapter so clearSelection can reset it.
     */
    private int selectedPosition = -1;

    private MProgressBarDialog progressDialog;

    private MediaFileHelper materialHelper;

    /**
     * imgPath is a local file path: either the cached GIF found by onItemClick or the path
     * returned by the download.
     */
    public interface OnStickerSelectListener {
        void onStickerSelected(StickerInfo.Item sticker, String imgPath);
    }

    private void initRecyclerView() {
        selectedPosition = -1;
        // Five columns with 10dp spacing; the item size below uses the same 10dp gap six times.
        rvSames.addItemDecoration(new GridSpacingItemDecoration(5, ScreenUtils.dip2px(getContext(), 10), false));
        rvSames.setLayoutManager(new GridLayoutManager(getActivity(), 5));
        rvSames.setItemViewCacheSize(100);

        // Cells are square. For example, a 1080px screen at density 3 gives (1080 - 30 * 6) / 5 =
        // 180px per cell and 180 - 6 = 174px for the image.
        int itemWH = (DensityUtils.getScreenWidth(getActivity()) - DensityUtils.dp2px(getActivity(), 10) * (6)) / 5;
        int imgWH = itemWH - DensityUtils.dp2px(getActivity(), 2);

        adapter = new RecyclerAdapter<StickerInfo.Item>(getContext(), new int[]{2131493237}) {

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
                // Non-recyclable holders keep the progress ring captured by a download callback
                // tied to the same sticker.
                holder.setIsRecyclable(false);
                super.onBindViewHolder(holder, position, payloads);
            }

            private void onItemClick(RecyclerViewHelper helper, StickerInfo.Item item, CirclePercentView progressView, View v) {
                try {
                    // The highlight is recorded before the file check. On the download path it
                    // becomes visible only when a callback calls notifyDataSetChanged, and unlike
                    // EffectFragment a second tap does not deselect.
                    selectedPosition = helper.getAdapterPosition();
                    // The cache name is built from item.thumbnail with a gif extension, the same
                    // name downloadThumbnail saves under, so a sticker downloaded once is reported
                    // from disk on later taps.
                    File dest = new File(FileUtils.getMovieUnzipDownloadDir() + "/" + FileUtils.buildFileNameWithExt(item.thumbnail, "gif"));
                    if (dest.exists()) {
                        if (listener != null)
                            listener.onStickerSelected(item, dest.getAbsolutePath());
                        adapter.notifyDataSetChanged();
                    }
                    else {
                        downloadThumbnail(progressView, item);
                    }
                }
                catch (Exception ex) {
                    // Exceptions are logged, and the tap has no further effect.
                    LogUtils.exception(tag, ex);
                }
            }

            private void downloadThumbnail(CirclePercentView progressView, StickerInfo.Item item) {
                try {
                    String url = item.thumbnail;
                    // The ring is shown as soon as the download starts, and setPercentage then
                    // follows each onProgress call.
                    progressView.setVisibility(View.VISIBLE);

                    DownloadManager.download(url, FileUtils.getMovieUnzipDownloadDir(), FileUtils.buildFileNameWithExt(url, "gif"), new DownloadManager.DownloadCallback() {
                        @Override
                        public void onProgress(float progress) {
                            progressView.setPercentage(progress);
                        }

                        @Override
                        public void onFailure() {
                            // onFailure() updates views on whatever thread calls it. onSuccess() posts its updates
                            // through MainThreadHelper.
                            if (progressView != null) {
                                // After a failure the redraw shows the highlight on this sticker
                                // even though the listener is never called.
                                progressView.setVisibility(View.GONE);
                                adapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onSuccess(String path) {
                            try {
                                // The view changes and the listener call are posted to the main
                                // thread, so the listener receives the path there.
                                MainThreadHelper.getInstance().runOnMain(() -> {
                                    progressView.setVisibility(View.GONE);
                                    adapter.notifyDataSetChanged();

                                    if (listener != null)
                                        listener.onStickerSelected(item, path);
                                });
                            }
                            catch (Exception ex) {
                                LogUtils.exception(tag, ex);
                            }
                        }
                    });
                }
                catch (Exception ex) {
                    LogUtils.exception(tag, ex);
                }
            }

            @Override
            protected void bindItem(RecyclerViewHelper helper, StickerInfo.Item item) {
                LinearLayout linearLayout = helper.getView(R.id.ll_img_bg);
                // Padding is cleared so the square cell size set just below is used fully by the
                // background and image.
                linearLayout.setPadding(0, 0, 0, 0);
                GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) linearLayout.getLayoutParams();
                params.height = params.width = itemWH;
                linearLayout.setLayoutParams(params);

                ImageView imgView = helper.getView(R.id.img_view);
                RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) imgView.getLayoutParams();
                imgParams.height = imgParams.width = imgWH;
                imgView.setLayoutParams(imgParams);

                ImageView selectBg = helper.getView(R.id.img_select_bg);
                RelativeLayout.LayoutParams bgParams = (RelativeLayout.LayoutParams) selectBg.getLayoutParams();
                bgParams.height = bgParams.width = itemWH;
                selectBg.setLayoutParams(bgParams);

                // GIF thumbnails go through loadImage; other extensions use loadImageWithSize with
                // the same resource id passed twice. Every item from buildStickerList ends in
                // .gif, so those items take the first branch.
                if ("gif".equalsIgnoreCase(FilenameUtils.getExtension(item.thumbnail))) {
                    ImageLoader.loadImage(getContext(), (ImageView) helper.getView(R.id.img_view), item.thumbnail , 2131231727);
                }
                else {
                    ImageLoader.loadImageWithSize(getContext(), (ImageView) helper.getView(R.id.img_view), item.thumbnail, 2131231727, 2131231727);
                }

                CirclePercentView progressView = helper.getView(R.id.progress_circular);

                // The highlight follows selectedPosition, and titles are never shown in this grid.
                helper.setVisible(R.id.img_select_bg,helper.getAdapterPosition() == selectedPosition);
                helper.setVisible(R.id.tv_title, false);

                // The listener is replaced on each bind and captures this row's helper, item and
                // progress ring.
                helper.getRootView().setOnClickListener(v -> onItemClick(helper, item, progressView, v));
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                holder.setIsRecyclable(false);
                super.onBindViewHolder(holder, position);
            }
        };

        rvSames.setAdapter(adapter);

        // 添加数据
        List<StickerInfo.Item> list = buildStickerList();
        // The grid is filled at once from the built list; no request is made for it.
        adapter.replaceData(list);
    }

    // 构建贴纸列表
    private List<StickerInfo.Item> buildStickerList() {
        List<StickerInfo.Item> list = new ArrayList<>();
        // The loop runs i = 1 to 38, so 39 yields 38 stickers, each at 15 fps with url equal to
        // its numbered GIF thumbnail.
        int len = 39;


        for (int i = 1; i < len; i++) {
            StickerInfo.Item item = new StickerInfo.Item();
            item.fps = 15;
            item.thumbnail = "http://files.cdn.example/animoji/" + i + ".gif";
            item.url = item.thumbnail;
            list.add(item);
        }

        return list;
    }

    /**
     * The listener is a plain field, set only on instances created here.
     */
    public static LocalStickerFragment newInstance(OnStickerSelectListener listener) {
        LocalStickerFragment fragment = new LocalStickerFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void initData() {
        super.initData();

        materialHelper = new MediaFileHelper();

        // 定义加载中对话框
        progressDialog =
                new MProgressBarDialog.Builder(getActivity())
                        .isWindowFullscreen(false)
                        .setStyle(MProgressBarDialog.MProgressBarDialog_Style_Circle)
                        .setBackgroundWindowColor(getResources().getColor(2131100352))
                        .setBackgroundViewColor(getResources().getColor(2131100351))
                        .setTextColor(getResources().getColor(R.color.white))
                        .setStrokeColor(getResources().getColor(2131100352))
                        .setProgressbarBackgroundColor(getResources().getColor(R.color.white))
                        .setProgressColor(getResources().getColor(2131100252))
                        .setStrokeWidth(2)
                        .setCircleProgressBarBackgroundWidth(200)
                        .setCornerRadius(6)
                        .setCircleProgressBarWidth(3)
                        .setCircleProgressBarBackgroundWidth(3)
                        .setAnimationID(2131952407).build();

        // The adapter exists only after this call, so clearSelection needs initData to have run
        // first.
        initRecyclerView();
    }

    @Override
    public void initViews(View... views) {
        super.initViews(views);

        setTitleVisible(false);

        StatusBarUtils.setLightStatusBar(false, getActivity());

        llBottomTime.setVisibility(View.GONE);
    }

    @Override
    public View createContentView() {
        return getLayoutInflater().inflate(2131493138, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Binding after super.onCreateView means the views that rvSames and llBottomTime are
        // looked up in already exist.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A second unbind throws, so this must run once for each onCreateView.
        unbinder.unbind();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
    }

    public void clearSelection() {
        // Resets the highlight and redraws every row; the listener is not notified.
        selectedPosition = -1;
        adapter.notifyDataSetChanged();
    }
}
