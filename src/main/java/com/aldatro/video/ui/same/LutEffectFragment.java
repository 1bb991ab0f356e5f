/*
 * Shows remote LUT filters in a horizontal list, lets the user toggle a single selection, and
 * reports the chosen filter with a local file path to a FilterSelectListener. Tapping a row either
 * clears the selection or selects the row; a selected filter whose URL hash is already a settings
 * key is reported at once with its cached path, otherwise a download starts. Download callbacks
 * update each item's progress and loading flags and rebind the whole list. selectedId is shared
 * state read by row binding, click handling and the download callback, and newInstance supplies
 * the list, listener and initial selection before any view exists.
 */
package com.aldatro.video.ui.same;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import base.media.app.download.DownloadManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.aldatro.video.R;

import com.android.volley.VolleyError;
import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.basetoolutilsmodule.text.StringUtils2;
import com.maning.mndialoglibrary.MProgressBarDialog;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.base.JFTBaseFragment;
import com.aldatro.video.model.LutRemoteBean;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.model.VideoFilter;
import com.aldatro.video.utils.HashUtils;
import com.aldatro.video.utils.StatusBarUtils;
import com.widget.CirclePercentView;

import java.util.ArrayList;
import java.util.List;

public class LutEffectFragment extends JFTBaseFragment {
    @BindView(R.id.rv_sames)
    RecyclerView rvSames;
    private Unbinder unbinder;
    private boolean firstVisible = true;
    private MProgressBarDialog progressDialog;
    private List<LutRemoteBean.LutRemoteFilter> filters = new ArrayList<>();
    private RecyclerAdapter<LutRemoteBean.LutRemoteFilter> adapter;
    private MediaFileHelper lutManager;
    private FilterSelectListener listener;
    private boolean downloading = false;
    private String selectedId = "";
    private String selectedPath;


    /**
     * An empty androidUrl returns before any flag is set. Otherwise the item is marked loading,
     * and the shared downloading flag blocks other downloads. The file is saved in the movie unzip
     * download folder under a name hashed from the URL's file name.
     */
    private void downloadLut(CirclePercentView progress_circular, final LutRemoteBean.LutRemoteFilter item) {
        if (TextUtils.isEmpty(item.androidUrl)) {
            return;
        }
        item.showLoading = true;
        downloading = true;
        String fileName = FileUtils.getFileName(item.androidUrl);
        fileName = HashUtils.md5Lower16(fileName);
        String folderPath = FileUtils.getMovieUnzipDownloadDir();
        DownloadManager.download(item.androidUrl, folderPath, fileName, new DownloadManager.DownloadCallback() {
            @Override
            public void onFailure() {
                // Clearing both flags lets a later tap retry, and the rebind hides this row's
                // progress circle.
                downloading = false;
                item.showLoading = false;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onSuccess(String folderPath) {
                downloading = false;
                item.showLoading = false;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // selectedPath is updated only when a listener is set and the item is still selected.
                if (null != listener && item.id.equals(selectedId)) {
                    // The stored path is what a later deselection reports to the listener.
                    LutEffectFragment.this.selectedPath = folderPath;
                    listener.onFilterSelected(item, folderPath);
                }

            }

            @Override
            public void onProgress(float progress) {
                // Progress reaches the screen only through the item: the full rebind makes
                // bindItem pass item.progress to setPercentage on every row.
                item.progress = progress;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });

    }


    /**
     * Fields are assigned directly, so the adapter works on the caller's own list instance. A null
     * selectedFilter leaves selectedId empty, which means nothing is selected.
     */
    public static LutEffectFragment newInstance(List<LutRemoteBean.LutRemoteFilter> filters, VideoFilter selectedFilter, FilterSelectListener listener) {
        LutEffectFragment fragment = new LutEffectFragment();
        fragment.filters = filters;
        fragment.listener = listener;
        if (null != selectedFilter) {
            fragment.selectedId = selectedFilter.id;
        }
        return fragment;
    }


    private void initRecyclerView() {
        final LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mLinearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        rvSames.setLayoutManager(mLinearLayoutManager);
        rvSames.setItemViewCacheSize(100);
        rvSames.setHasFixedSize(true);
        // Turning off change animations stops the frequent full-list rebinds from progress
        // callbacks from cross-fading every row.
        final SimpleItemAnimator isa = (SimpleItemAnimator) rvSames.getItemAnimator();
        isa.setSupportsChangeAnimations(false);
        adapter = new RecyclerAdapter<LutRemoteBean.LutRemoteFilter>(getContext(), filters, new int[]{2131493219}) {

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
                // Holders marked non-recyclable are not handed to other positions, so a row keeps
                // its own views while rebinding repeats.
                holder.setIsRecyclable(false);
                super.onBindViewHolder(holder, position, payloads);
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            protected void bindItem(RecyclerViewHelper helper, LutRemoteBean.LutRemoteFilter item) {
                ImageView view_group = helper.getView(R.id.img_filter);
                loadImage(view_group, item.demoImageUrl, 2131231727);
                helper.setText2(R.id.txt_title, item.title);
                View selected_tag = helper.getView(R.id.selected_tag);
                // Only the row whose id equals selectedId shows the marker. INVISIBLE keeps the
                // marker's space so the row layout does not shift.
                if (item.id.equals(selectedId)) {
                    selected_tag.setVisibility(View.VISIBLE);
                } else {
                    selected_tag.setVisibility(View.INVISIBLE);
                }

                CirclePercentView progress_circular = helper.getView(R.id.progress_circular);
                // The circle shows only while the item is loading, and GONE removes its space
                // otherwise.
                progress_circular.setVisibility(item.showLoading ? View.VISIBLE : View.GONE);
                progress_circular.setPercentage(item.progress);
                helper.getRootView().setOnClickListener(v -> {
                    try {
                        // Tapping the selected row clears the selection. The listener then
                        // receives a null filter along with the last stored path, not an empty
                        // path.
                        if (item.id.equals(selectedId)) {
                            //取消
                            selectedId = "";
                            if (null != listener) {
                                listener.onFilterSelected(null, selectedPath);
                            }
                            notifyDataSetChanged();
                        } else {//选择滤镜
                            selectedId = item.id;
                            notifyDataSetChanged();
                            // The settings key is HashUtils.md5Lower16 of the full URL. When that
                            // key is present, the filter counts as cached and its path comes from
                            // MediaFileHelper.getCachedFilePath instead of a download.
                            String key = HashUtils.md5Lower16(item.androidUrl);
                            if (JFTBaseApplication.instance.getSettings().contains(key)) {
                                String cacheFile = MediaFileHelper.getCachedFilePath(item.androidUrl);
                                if (null != listener) {
                                    LutEffectFragment.this.selectedPath = cacheFile;
                                    listener.onFilterSelected(item, cacheFile);
                                }
                            } else {

                                // Only one download runs at a time. If another item is tapped
                                // during a download, it stays selected, the toast is shown, and no
                                // listener call follows for it until it is tapped again.
                                if (downloading) {
                                    showToast2("正在下载");
                                } else {
                                    downloadLut(progress_circular, item);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any exception in the click handler is logged and goes no further.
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
        adapter.setHasStableIds(true);
        rvSames.setAdapter(adapter);
    }

    @Override
    public void initData() {
        super.initData();
        lutManager = new MediaFileHelper();
        progressDialog = new MProgressBarDialog.Builder(getActivity())
                .isWindowFullscreen(false)
                .setStyle(MProgressBarDialog.MProgressBarDialog_Style_Circle)
                .setBackgroundWindowColor(getResources().getColor(2131100352))
                .setBackgroundViewColor(getResources().getColor(2131100351))
                .setTextColor(getResources().getColor(R.color.white))
                .setStrokeColor(getResources().getColor(2131100352))
                .setProgressbarBackgroundColor(getResources().getColor(R.color.white))
                .setProgressColor(getResources().getColor(2131100252))
                .setStrokeWidth(2f)
                .setCircleProgressBarBackgroundWidth(200)
                .setCornerRadius(6.0f)
                .setCircleProgressBarWidth(3)
                .setCircleProgressBarBackgroundWidth(3)
                .setAnimationID(2131952407)
                .build();
        // The list is built only after the helper and the dialog exist, inside initData.
        initRecyclerView();

    }

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        setTitleVisible(false);
        StatusBarUtils.setLightStatusBar(false, getActivity());
    }

    @Override
    public View createContentView() {
        return getLayoutInflater().inflate(2131493145, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The base class inflates the content view, and the ButterKnife binding then fills
        // rvSames. The returned unbinder has to exist before onDestroyView runs.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding after the base teardown nulls rvSames, so no list code may run after this
        // point.
        unbinder.unbind();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (firstVisible) {
                firstVisible = false;
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Nothing happens when the adapter is not yet built or when the id is already selected. It
     * also acts only when a selection already exists. It rebinds the rows to move the marker but
     * neither calls the listener nor starts a download.
     */
    public void selectFilterById(String id) {
        if (adapter != null && !StringUtils2.isEqual(id, selectedId)) {
            if (!StringUtils2.isEmpty(selectedId)) {
                selectedId = id;
                adapter.notifyDataSetChanged();
            }
        }
    }

    public interface FilterSelectListener {

        /**
         * A null filter means the selection was cleared. Otherwise the path is the local file for
         * that filter.
         */
        void onFilterSelected(LutRemoteBean.LutRemoteFilter filter, String path);
    }
}
