/*
 * Shows one sticker category as a four-column grid and lets the user pick a sticker. The first
 * time the fragment becomes visible, it requests the category's stickers and retries once a second
 * later if the grid is still empty; onSuccess fills the adapter. Tapping a cell marks it selected.
 * If the sticker is already unpacked, the tap reports its directory to the
 * OnStickerSelectedListener. Otherwise the tap downloads and unpacks the sticker zip, shows
 * progress in the cell, cuts the sprite sheet into frame images and then reports it. The listener
 * can only be set through newInstance.
 */
package com.aldatro.video.ui.same;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import base.media.app.download.DownloadManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.aldatro.video.R;

import com.android.volley.VolleyError;
import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basemodule.model.BaseResponse;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.f.RequestOptions;
import com.base.networkmodule.request.ImageLoader;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.luck.picture.lib.tools.ScreenUtils;
import com.maning.mndialoglibrary.MProgressBarDialog;
import com.aldatro.video.base.JFTBaseFragment;
import com.aldatro.video.model.ImgFrameBean;
import com.aldatro.video.model.StickerCategoryInfo;
import com.aldatro.video.model.StickerInfo;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.utils.HashUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.StatusBarUtils;
import com.widget.CirclePercentView;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class StickerFragment extends JFTBaseFragment {
    @BindView(2131298119)
    RecyclerView rvSames;
    @BindView(2131297397)
    View llBottomTime;

    /**
     * Request key for listStickersByFolder; while it is null, requestData sends nothing.
     */
    public StickerCategoryInfo.Item category;
    private Unbinder unbinder;
    private boolean loading = false;
    private RecyclerAdapter<StickerInfo.Item> adapter;
    private MediaFileHelper editorHelper;
    /**
     * Cleared the first time the fragment becomes visible, so the initial load runs only once per
     * instance.
     */
    private boolean needsLoad = true;
    private boolean downloading = false;
    private MProgressBarDialog progressDialog;
    /**
     * Adapter position of the tapped cell, or -1 for none; bindItem shows the check mark only on
     * this position.
     */
    private int selectedPosition = -1;
    private OnStickerSelectedListener listener;

    /**
     * Shows the cell's progress circle and downloads the zip into the movie unzip directory, named
     * by md5Lower16 of the url. The tap handler checks that same directory and name, so a later
     * tap on that sticker can skip the download. An empty url does nothing.
     */
    private void downloadSticker(CirclePercentView circlePercentView, StickerInfo.Item item) {
        if (TextUtils.isEmpty(item.url)) {
            return;
        }
        circlePercentView.setVisibility(View.VISIBLE);
        downloading = true;
        DownloadManager.downloadZip(item.url, FileUtils.getMovieUnzipDownloadDir(), HashUtils.md5Lower16(item.url), new DownloadManager.DownloadCallback() {

            @Override
            public void onFailure() {
                updateProgress(circlePercentView, false);
                downloading = false;
            }

            @Override
            public void onSuccess(String savePath) {
                updateProgress(circlePercentView, false);
                downloading = false;
                // Without a listener the frames are not exported either, so the downloaded sheet
                // stays uncut.
                if (listener != null) {
                    exportFrames(item, savePath);
                    listener.onStickerSelected(item, savePath);
                }
            }

            @Override
            public void onProgress(float progress) {
                circlePercentView.setPercentage(progress);
                // The circle shows once any progress above zero is reported; a value above 100
                // hides it again and redraws the grid.
                if (progress > 0.f) {
                    updateProgress(circlePercentView, true);
                    if (progress > 100) {
                        updateProgress(circlePercentView, false);
                    }
                }
            }
        });
    }

    public static StickerFragment newInstance(StickerCategoryInfo.Item category, OnStickerSelectedListener listener) {
        StickerFragment fragment = new StickerFragment();
        fragment.category = category;
        fragment.listener = listener;
        return fragment;
    }

    private void loadData() {
        requestData(true);
    }

    /**
     * Asks again only when the adapter has not been created yet, or when it exists with an empty,
     * non-null list. A null list does nothing, and while a request is in flight requestData
     * ignores the call.
     */
    private void refreshIfEmpty() {
        if (adapter != null) {
            if (adapter.getData() != null && adapter.getData().size() == 0) {
                requestData(true);
            }
        } else {
            requestData(true);
        }
    }

    private void requestData(boolean isRefreash) {
        // Only one request at a time; loading is cleared when a StickerInfo response or an error arrives.
        if (!loading && category != null) {
            loading = true;
            presenter.listStickersByFolder(category.id, new RequestOptions(false, isRefreash, category.id, this));
        }
    }

    /**
     * Hiding also refreshes every cell, so the check mark follows selectedPosition once a download
     * ends. The adapter must already exist.
     */
    private void updateProgress(CirclePercentView circlePercentView, boolean visible) {
        if (!visible) {
            adapter.notifyDataSetChanged();
        }
        circlePercentView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initData() {
        super.initData();
        editorHelper = new MediaFileHelper();
        progressDialog = new MProgressBarDialog.Builder(getActivity())
                .isWindowFullscreen(false)
                .setStyle(MProgressBarDialog.MProgressBarDialog_Style_Circle)
                .setBackgroundWindowColor(getResources().getColor(com.aldatro.video.R.color.colorPrimary))
                .setBackgroundViewColor(getResources().getColor(com.aldatro.video.R.color.colorAccent))
                .setTextColor(getResources().getColor(R.color.white))
                .setStrokeColor(getResources().getColor(com.aldatro.video.R.color.colorPrimary))
                .setProgressbarBackgroundColor(getResources().getColor(R.color.white))
                .setProgressColor(getResources().getColor(com.aldatro.video.R.color.bg_card_view))
                .setStrokeWidth(2.0F)
                .setCircleProgressBarBackgroundWidth(200)
                .setCornerRadius(6.0F)
                .setCircleProgressBarWidth(3)
                .setCircleProgressBarBackgroundWidth(3)
                .setAnimationID(R.string.app_com_exporting)
                .build();
        // Uses rvSames, so the views must already be bound when initData runs.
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
        return getLayoutInflater().inflate(R.layout.fragment_template, null);
    }

    @Override
    public void onSuccess(BaseResponse response) {
        super.onSuccess(response);
        // Other response types do not clear loading.
        if (response instanceof StickerInfo) {
            loading = false;
            List<StickerInfo.Item> items = ((StickerInfo) response).data;
            // An empty or missing list leaves the grid as it was, so refreshIfEmpty can still try
            // again.
            if (items != null && items.size() > 0) {
                adapter.replaceData(items);
            }
        }
    }

    private void initRecyclerView() {
        selectedPosition = -1;
        rvSames.addItemDecoration(new GridSpacingItemDecoration(4, ScreenUtils.dip2px(getContext(), 10.0F), false));
        rvSames.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        rvSames.setItemViewCacheSize(100);
        // The cell side is the screen width minus five 10 dp gaps, split over four columns. On a
        // 1080 px screen at 3x density that is (1080 - 5*30) / 4 = 232 px, and the thumbnail gets
        // 232 - 6 = 226 px.
        int selectedSize = (DensityUtils.getScreenWidth(getActivity()) - DensityUtils.dip2px(getActivity(), 10.0F) * 5) / 4;
        int selectedCheckSize = selectedSize - DensityUtils.dip2px(getActivity(), 2.0F);
        adapter = new RecyclerAdapter<StickerInfo.Item>(getContext(), new int[]{R.layout.adapter_sticker}) {

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
                // Bound holders are never recycled, so a cell whose progress circle is tracking a
                // download is not reused for another sticker while scrolling.
                holder.setIsRecyclable(false);
                super.onBindViewHolder(holder, position, payloads);
            }

            @Override
            protected void bindItem(RecyclerViewHelper helper, StickerInfo.Item item) {
                LinearLayout linearLayout = (LinearLayout) helper.getView(R.id.llv);
                linearLayout.setPadding(0, 0, 0, 0);
                GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) linearLayout.getLayoutParams();
                layoutParams.height = selectedSize;
                layoutParams.width = selectedSize;
                linearLayout.setLayoutParams(layoutParams);
                ImageView imageView = (ImageView) helper.getView(R.id.img);
                RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                imgParams.height = imgParams.width = selectedCheckSize;
                imageView.setLayoutParams(imgParams);
                ImageView checkImageView = (ImageView) helper.getView(R.id.ivv);
                RelativeLayout.LayoutParams checkParams = (RelativeLayout.LayoutParams) checkImageView.getLayoutParams();
                checkParams.height = checkParams.width = selectedSize;
                checkImageView.setLayoutParams(checkParams);
                String fileExt = FilenameUtils.getExtension(item.thumbnail);
                // The extension test ignores case, so "GIF" also uses loadImage; every other
                // extension goes through loadImageWithSize.
                if ("gif".equalsIgnoreCase(fileExt)) {
                    ImageLoader.loadImage(StickerFragment.this.getContext(), (ImageView) helper.getView(R.id.img), item.thumbnail, R.drawable.im_placeholder);
                } else {
                    ImageLoader.loadImageWithSize(StickerFragment.this.getContext(), (ImageView) helper.getView(R.id.img), item.thumbnail, R.drawable.im_placeholder, R.drawable.im_placeholder);
                }
                CirclePercentView progress = (CirclePercentView) helper.getView(R.id.progress_circular);
                helper.setVisible(R.id.ivv, helper.getItemPosition() == selectedPosition);
                helper.setVisible(R.id.tv_Result, false);
                helper.getRootView().setOnClickListener(v -> {
                    try {
                        // Recorded before the file check, so the cell is marked on the next redraw
                        // even if the download later fails.
                        selectedPosition = helper.getItemPosition();
                        // Built from the same directory and md5Lower16 name that downloadSticker
                        // passes to downloadZip; when it exists, the download is skipped.
                        File file = new File(FileUtils.getMovieUnzipDownloadDir() + HashUtils.md5Lower16(item.url));
                        if (file.exists()) {
                            if (listener != null) {
                                listener.onStickerSelected(item, file.getAbsolutePath());
                            }
                            notifyDataSetChanged();
                        } else {
                            downloadSticker(progress, item);
                        }
                    } catch (Exception e) {
                        LogUtils.exception(tag, e);
                    }

                });
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                holder.setIsRecyclable(false);
                super.onBindViewHolder(holder, position);
            }

        };
        rvSames.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the bound views; rvSames and llBottomTime stay null until the view is created
        // again.
        unbinder.unbind();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        // Lets the next requestData go out after a failed request.
        loading = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && needsLoad) {
            needsLoad = false;
            // The immediate load and the one-second follow-up both run on the main thread. The
            // follow-up sends another request only if the grid is still empty and no request is
            // pending.
            MainThreadHelper.getInstance().runOnMain(() -> loadData());
            MainThreadHelper.getInstance().runOnMainDelayed(() -> refreshIfEmpty(), 1000L);
        }
    }

    @Override
    public void initListeners() {
        super.initListeners();
    }

    /**
     * Clears the check mark from every cell; the adapter must already exist.
     */
    public void resetSelection() {
        selectedPosition = -1;
        adapter.notifyDataSetChanged();
    }

    // Cuts the downloaded sprite sheet into separate images as listed in its JSON frame file.
    private void exportFrames(StickerInfo.Item item, String savePath) {
        try {
            File unzipRoot = new File(savePath);
            if (!unzipRoot.exists()) {
                return;
            }
            File[] files = unzipRoot.listFiles();
            File jsonFile = null, imageFile = null;
            if (files != null && files.length > 0) {
                // If several JSON or image files are present, the last one listed wins for each.
                for (File file : files) {
                    if (file.getName().toLowerCase().endsWith("json")) {
                        jsonFile = file;
                    } else if (FileUtils.isImageFile(file.getAbsolutePath())) {
                        imageFile = file;
                    }
                }
            }
            if (jsonFile == null || imageFile == null) {
                return;
            }
            Gson gson = new Gson();
            ImgFrameBean imgFrameBean = gson.fromJson(FileUtils.readTextFile(jsonFile.getAbsolutePath()), ImgFrameBean.class);
            // Nothing is cut when the frame list is null or empty; malformed JSON throws and is
            // caught below.
            if (imgFrameBean == null || imgFrameBean.frames == null || imgFrameBean.frames.size() <= 0) {
                return;
            }
            Bitmap srcImage = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
            if (srcImage == null) {
                return;
            }
            for (ImgFrameBean.FrameItem frameItem : imgFrameBean.frames) {
                if (frameItem.frame == null) {
                    continue;
                }
                // Each frame is written as a PNG under the unzip root, using the filename from the
                // JSON. Names that resolve outside that root, such as "../x.png", are skipped.
                String framePath = savePath + "/" + frameItem.filename;
                if (!isInsideDir(unzipRoot, new File(framePath))) {
                    continue;
                }
                // Frame coordinates are truncated to int, so x 12.9 becomes 12. A rectangle that
                // does not fit the source image makes createBitmap throw, which ends the loop and
                // leaves the sprite sheet in place.
                Bitmap bitmap = Bitmap.createBitmap(srcImage, (int) frameItem.frame.x, (int) frameItem.frame.y, (int) frameItem.frame.w, (int) frameItem.frame.h);
                FileUtils.saveBitmapAsPng(bitmap, framePath);
            }
            // Reached only after the loop finishes, leaving the cut images and the JSON in the
            // directory.
            FileUtils.deleteFileOrDirectory(imageFile.getAbsolutePath());
        } catch (Exception e) {
            LogUtils.exception(tag, e);
        }
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first. It adds a trailing
     * separator so that a sibling such as "/stickers/ab" does not count as inside "/stickers/a".
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator);
    }

    /**
     * Receives the chosen sticker and the local path that holds its files.
     */
    public interface OnStickerSelectedListener {
        void onStickerSelected(StickerInfo.Item item, String filePath);
    }
}
