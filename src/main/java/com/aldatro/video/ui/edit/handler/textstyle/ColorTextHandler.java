/*
 * Shows a four-column, non-scrolling grid of color-text styles fetched from the network and
 * applies the tapped style to text in the edit session. The constructor starts the list request,
 * and showEditMenu later builds the grid over the same colorTextList instance, so the data may
 * arrive before or after the adapter exists. Position 0 is an entry inserted locally that clears
 * the style. Tapping any other entry uses an existing cached path for the item's URL, or downloads
 * and unzips it first. applyColorText then writes the style either to every text of the attached
 * music or to the selected text entity.
 */
package com.aldatro.video.ui.edit.handler.textstyle;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basemodule.cache.DataCache;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.g.ResponseCallback;
import com.base.networkmodule.f.RequestOptions;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.luck.picture.lib.tools.ScreenUtils;
import com.aldatro.video.R;
import com.aldatro.video.base.CacheableResponseListener;
import com.aldatro.video.model.ColorTextListBean;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.imagefix.TextEntityHelper;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.model.MediaAssetsComposition;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.utils.MainThreadHelper;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.aldatro.video.utils.FileNameUtils;
import base.media.app.download.DownloadManager;

/**
 * editTarget is typed by T and receives onApplied after single-entity changes, so a subclass can
 * require a host with more than ColorTextCallback.
 */
public class ColorTextHandler<T extends ColorTextHandler.ColorTextCallback> extends BaseEditHandler<T> {
    private final String TAG = ColorTextHandler.class.getSimpleName();
    private RecyclerView colorRecyclerView;
    private RecyclerAdapter<ColorTextListBean.Data> colorAdapter;
    /**
     * Shared between the network callback and the adapter; once a response has been processed,
     * entry 0 is the synthetic clear entry.
     */
    private List<ColorTextListBean.Data> colorTextList;
    /**
     * Adapter position of the last tapped entry, where 0 means the clear entry; bindItem never
     * marks position 0 as selected, so the clear entry never shows the selected state.
     */
    private int selectedIndex;
    private final int itemSize, previewSize;

    public ColorTextHandler(EditState editState, RelativeLayout rootView, TimelineHandler<T> editTarget) {
        super(editState, rootView, editTarget);
        this.showLoadingAnimation = false;
        // Four cells plus five 10dp gaps fill the screen width. With a 1080px screen and 10dp
        // mapping to 30px, itemSize is (1080 - 150) / 4 = 232 and previewSize is 232 - 45 = 187.
        this.itemSize = (DensityUtils.getScreenWidth(getActivity2()) - DensityUtils.dpToPx(getActivity2(), 10) * 5) / 4;
        this.previewSize = itemSize - DensityUtils.dpToPx(getActivity2(), 15);
        // The request starts before any menu exists; updateList skips the adapter refresh while
        // colorAdapter is still null.
        loadColorTextList();
    }

    /**
     * Marks the clear entry as current; colorAdapter is created in showEditMenu, so this must only
     * run after that.
     */
    public void resetSelection() {
        this.selectedIndex = 0;
        this.colorAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.menu_edit_text_color_text;
    }

    @Override
    public void showEditMenu(SelectedAsset selectedAsset) {
        super.showEditMenu(selectedAsset);
        colorRecyclerView = contentView.findViewById(R.id.rv_color_list);
        // The 10dp spacing matches the gap counted in the itemSize formula.
        colorRecyclerView.addItemDecoration(new GridSpacingItemDecoration(4, ScreenUtils.dip2px(getActivity2(), 10), false));
        // Vertical scrolling is turned off so the grid lays out every row inside the menu instead
        // of scrolling on its own.
        colorRecyclerView.setLayoutManager(new GridLayoutManager(getActivity2(), 4) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        colorAdapter = new RecyclerAdapter<ColorTextListBean.Data>(getActivity2(), R.layout.item_mask_layout) {
            @Override
            protected void bindItem(RecyclerViewHelper helper, ColorTextListBean.Data item) {
                try {
                    ImageView imageView = (ImageView) helper.getView(R.id.imageView);

                    RelativeLayout colorLayout = (RelativeLayout) helper.getView(R.id.layout_color);
                    GridLayoutManager.LayoutParams colorParams = (GridLayoutManager.LayoutParams) colorLayout.getLayoutParams();
                    colorParams.width = itemSize;
                    colorParams.height = itemSize;
                    colorLayout.setLayoutParams(colorParams);

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                    params.width = previewSize;
                    params.height = previewSize;
                    // Position 0 is the clear entry: its preview URL is empty, so its icon comes
                    // from a local drawable and is drawn at half the preview size (93px in the
                    // constructor's example).
                    if (helper.getLayoutPosition() == 0) {
                        params.width = previewSize / 2;
                        params.height = params.width;

                        getActivity2().loadImage(imageView, "", R.drawable.ic_zhiding);
                    } else {
                        getActivity2().loadDefaultImage(imageView, item.getPreview());
                    }
                    imageView.setLayoutParams(params);

                    // The selected state is derived from selectedIndex, which is why
                    // setLoadingState and resetSelection rebind the grid through
                    // notifyDataSetChanged.
                    helper.getRootView().setSelected(helper.getAdapterPosition() == selectedIndex && helper.getAdapterPosition() != 0);

                    // The position is stored at bind time and read back by the click listener;
                    // each rebind refreshes it.
                    helper.getRootView().setTag(helper.getAdapterPosition());
                    helper.getRootView().setOnClickListener(v -> {
                        try {
                            selectedIndex = (int) v.getTag();
                            if (selectedIndex == 0) {
                                applyColorText(null, item);
                            } else {
                                File folder = null;
                                // A non-empty cached path that still exists on disk is used
                                // directly. Otherwise the item is downloaded and the click returns
                                // early, and applyColorText runs from the download callback
                                // instead.
                                String cachedFile = DataCache.getInstance().getCachedPath(item.getUrl());
                                if (!TextUtils.isEmpty(cachedFile)) {
                                    folder = new File(cachedFile);
                                }
                                if (folder == null || !folder.exists()) {
                                    // 下载
                                    View layoutProgress = helper.getView(R.id.layout_progress);
                                    AVLoadingIndicatorView progressBar = (AVLoadingIndicatorView) helper.getView(R.id.avi);
                                    downloadColorText(layoutProgress, progressBar, item);
                                    return;
                                }
                                applyColorText(folder, item);
                            }
                        } catch (Exception e) {
                            LogUtils.error("ColorText", e.getMessage());
                        }
                    });
                } catch (Exception e) {
                    LogUtils.exception(TAG, e);
                }
            }
        };
        colorRecyclerView.setAdapter(colorAdapter);
        // Binds the shared list, which already holds the fetched entries if the response arrived
        // first.
        colorAdapter.replaceData(colorTextList);
        colorRecyclerView.setNestedScrollingEnabled(false);
        colorRecyclerView.setHasFixedSize(true);
        colorRecyclerView.setFocusable(false);
    }

    /**
     * A fresh list is created before the request, so showEditMenu can bind colorTextList even when
     * no response has arrived yet.
     */
    private void loadColorTextList() {
        this.colorTextList = new ArrayList<>();
        getActivity2().activityHelper.listColorTexts(new RequestOptions(false, true, new CacheableResponseListener<ColorTextListBean>() {
            @SuppressLint("NotifyDataSetChanged")
            private void updateList(ColorTextListBean data) {
                try {
                    // Each call rebuilds the list from scratch, so delivery through both onResult
                    // and onResponse does not duplicate entries. With three styles returned, the
                    // list holds four items: the clear entry at 0 and the styles at 1 to 3.
                    colorTextList.clear();
                    ColorTextListBean.Data item = new ColorTextListBean().new Data();
                    item.setPreview("");
                    item.setUrl("");
                    colorTextList.add(item);
                    colorTextList.addAll(data.getData());
                    // Before showEditMenu the adapter does not exist; the data then reaches the
                    // grid through replaceData in showEditMenu.
                    if (colorAdapter != null) {
                        colorAdapter.replaceData(colorTextList);
                        colorAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    LogUtils.exception(TAG, e);
                }
            }

            @Override
            public void onResult(ColorTextListBean data, String code, ResponseCallback<ColorTextListBean> rc_callback) {
                super.onResult(data, code, rc_callback);
                updateList(data);
            }

            @Override
            public void onResponse(ColorTextListBean data) {
                super.onResponse(data);
                updateList(data);
            }
        }));
    }

    /**
     * 下载色调
     */
    private void downloadColorText(View layoutProgress, AVLoadingIndicatorView progressBar, ColorTextListBean.Data item) {
        startDownload(layoutProgress, progressBar, item);
    }

    /**
     * configFile is null for the clear entry and otherwise the cached path or the first file of
     * the downloaded folder; the branch is chosen by selectedIndex, not by configFile. When music
     * is attached, every text entity of that music is changed and the whole music is pushed to the
     * editor with no onApplied call, and an empty text list changes nothing.
     */
    private void applyColorText(File configFile, ColorTextListBean.Data item) {
        try {
            MediaAssetsComposition.AttachedMusic music = getAttachedMusic2();
            if (music != null) {
                List<VideoTextEntity> textEntities = music.musicText.videoTextEntities;

                if (textEntities.isEmpty()) {
                    return;
                }
                for (VideoTextEntity textEntity : textEntities) {
                    if (selectedIndex == 0) {
                        // For music texts, clearing also resets the color to white; the
                        // single-entity branch below only drops the config.
                        textEntity.setColor("#ffffff");
                        textEntity.setColorTextConfig(null);
                    } else {
                        TextEntityHelper.loadFromConfigFile(textEntity, configFile, getEditorDirectory(), item);
                    }
                }
                getEditor().updateAttachedMusic(music);
                return;
            }
            VideoTextEntity entity = getSelectedTextEntity();
            // With no selected entity, onApplied still fires even though nothing was changed.
            if (entity == null) {
                if (editTarget != null) {
                    editTarget.onApplied();
                }
                return;
            }
            if (selectedIndex == 0) {
                entity.setColorTextConfig(null);
            } else {
                TextEntityHelper.loadFromConfigFile(entity, configFile, getEditorDirectory(), item);
            }
            if (editTarget != null) {
                editTarget.onApplied();
            }
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    /**
     * 开始下载
     */
    private void startDownload(View layoutProgress, AVLoadingIndicatorView avi, ColorTextListBean.Data item) {
        // The tapped cell's progress overlay stays visible until the download either succeeds or
        // fails.
        setLoadingState(layoutProgress, avi, true);

        // The archive is unpacked under the unzip folder of the movie download directory, in a
        // subfolder named after the URL's file name without its extension.
        DownloadManager.downloadZip(item.getUrl(), FileUtils.getMovieDownloadDir() + "unzip/", FileNameUtils.removeExtension(FileUtils.getFileName(item.getUrl())), new DownloadManager.DownloadCallback() {
            @Override
            public void onProgress(float progress) {

            }

            @Override
            public void onSuccess(String folderPath) {
                setLoadingState(layoutProgress, avi, false);
                try {
                    File folder = new File(folderPath);
                    // Only the first entry listed is passed on; an empty or unreadable folder
                    // applies nothing.
                    File[] files = folder.listFiles();
                    if (files != null && files.length > 0) {
                        File file = files[0];
                        applyColorText(file, item);
                    }
                } catch (Exception e) {
                    LogUtils.exception(TAG, e);
                } finally {
                    // The indicator is hidden again on the main thread after the apply step,
                    // whether or not that step threw.
                    MainThreadHelper.getInstance().runOnMain(() -> {
                        if (avi != null) {
                            avi.setVisibility(View.GONE);
                        }
                    });
                }
            }

            @Override
            public void onFailure() {
                setLoadingState(layoutProgress, avi, false);
            }
        });
    }

    /**
     * Hiding also rebinds the whole adapter, so the cell's selected state is redrawn from
     * selectedIndex. colorAdapter is non-null here because the only callers are cells created by
     * it.
     */
    private void setLoadingState(View layoutProgress, AVLoadingIndicatorView avi, boolean show) {
        if (layoutProgress != null) {
            layoutProgress.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (avi != null) {
            avi.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (!show) {
            colorAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Host callback, told after a style has been applied to a single text entity or when a tap
     * found no entity to apply it to.
     */
    public interface ColorTextCallback extends TimelineHost {
        void onApplied();
    }
}
