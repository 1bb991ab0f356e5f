/*
 * Shows a horizontal strip of album templates fetched through the activity helper and downloads
 * the one the user picks, then passes it to a TemplateDownloadCallback together with the media
 * assets. The constructor inflates the layout, builds the adapter over the templates list and
 * starts the request. When the response arrives the list is replaced and, if autoPlay is set, the
 * first template is selected once, a second later. Two download paths share the downloading flag:
 * a tap downloads with a progress ring in its row, and the automatic pick downloads behind the
 * loading dialog. On each rebind, selectedItem decides which row shows the in-use indicator.
 */
package com.aldatro.video.ui.musicalbum;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.media.app.download.DownloadManager;

import com.aldatro.video.R;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.f.RequestOptions;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.base.CacheableResponseListener;
import com.aldatro.video.model.DynamicTemplateBean;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.utils.HashUtils;
import com.aldatro.video.widget.CardMessageDialog;
import com.widget.CirclePercentView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MusicAlbumTemplateView extends LinearLayout{

    protected final String TAG = getClass().getSimpleName();
    private boolean autoPlay;
    /**
     * Starts empty and is replaced, not mutated, when templates arrive; the adapter receives the
     * new list through replaceData.
     */
    private List<AlbumTemplateItem> templates = new ArrayList<>();
    private RecyclerAdapter<AlbumTemplateItem> adapter;
    private List<MediaAsset> mediaAssets;
    private TemplateDownloadCallback callback;
    protected CardMessageDialog loadingDialog;
    /**
     * Set as soon as the pick is scheduled, so the automatic selection is scheduled at most once
     * per view, even if the list response arrives more than once.
     */
    private boolean autoPlayed = false;
    private RecyclerView recyclerView;
    private AlbumTemplateItem selectedItem;
    /**
     * Shared by both download paths: while it is true, taps only show a toast and the delayed
     * automatic pick does nothing. Every success and failure callback clears it.
     */
    private boolean downloading = false;

    MusicAlbumTemplateView(JFTBaseActivity activity, boolean autoPlay, List<MediaAsset> assets){
        super(activity);
        this.autoPlay = autoPlay;
        this.mediaAssets = assets;
        initView(activity);
        setupRecycler();
        loadTemplates();
    }

    /**
     * Relies on the view having been built with a JFTBaseActivity as its context, which the
     * constructor requires.
     */
    private JFTBaseActivity getActivity() {
        return (JFTBaseActivity) getContext();
    }

    /**
     * Goes on only when autoPlay is on, no pick has been scheduled yet and templates exist; the
     * task is posted to the main thread with a one-second delay.
     */
    private void scheduleAutoSelect() {
        if(!autoPlay || autoPlayed || templates.isEmpty()){
            return;
        }
        autoPlayed = true;
        AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                // Reads the templates field when the task runs, one second later, so it picks the
                // first item of whatever list is current then. Nothing happens if that list is
                // empty or a download is already running.
                if(templates.isEmpty() || downloading){
                    return;
                }
                selectTemplate(templates.get(0));
            }
        }, 1, TimeUnit.SECONDS);
    }

    private void setupRecycler() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(mLayoutManager);
        // Keeps up to 100 off-screen rows bound, so rows scrolled back into view need no
        // rebinding.
        recyclerView.setItemViewCacheSize(100);
        adapter = new RecyclerAdapter<AlbumTemplateItem>(getContext(), templates, new int[]{R.layout.grid_item_template}) {
            // Runs on every notifyDataSetChanged, so the row is redrawn from the item's current
            // fields and the click listener is reattached with this item and its ring.
            @Override
            protected void bindItem(RecyclerViewHelper holder, AlbumTemplateItem obj) {
                ImageView imageView = (ImageView) holder.getView(R.id.template_thumbnail);
                getActivity().loadImage(imageView, obj.getThumbnail(), R.mipmap.icon_empty);
                holder.setText2(R.id.template_title, obj.getTitle());
                // The indicator shows only when both ids are non-null and equal; with no selection
                // every indicator is hidden.
                if(obj.getId() != null && selectedItem != null){
                    holder.setVisible(R.id.indicator_use, obj.getId().equals(selectedItem.getId()));
                } else {
                    holder.setVisible(R.id.indicator_use, false);
                }
                CirclePercentView progressView = (CirclePercentView) holder.getView(R.id.progress_circular);
                // Here selected means a tap-started download is running for this item. The ring is
                // redrawn from the stored progress on each rebind, which is how onProgress updates
                // reach the visible row.
                progressView.setVisibility(obj.selected ? VISIBLE : GONE);
                progressView.setPercentage(obj.progress);
                holder.getRootView().setOnClickListener(v ->onItemClick(obj,progressView, v));
            }

            private void onItemClick(AlbumTemplateItem obj, CirclePercentView progressView, View v) {
                try {
                    // The selection is taken and redrawn before the download check, so a tap moves
                    // the in-use mark even while another download is running.
                    selectedItem = obj;
                    notifyDataSetChanged();
                    // The settings store is checked for HashUtils.md5Lower16 of the zip URL; when
                    // that key is present, the tap only moves the mark and no callback runs.
                    String tempName = HashUtils.md5Lower16(obj.getZip());
                    if(!JFTBaseApplication.instance.getSettings().contains(tempName)){//下载
                        if(downloading) {
                            getActivity().showToast("正在下载");
                        } else {
                            downloadItem(progressView, obj);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.exception(TAG, e);
                }
            }
        };
        recyclerView.setAdapter(adapter);
    }

    /**
     * Downloads the item's zip into its base path under md5Lower16 of the file name. An empty zip
     * URL returns before any state changes. Each callback clears selected and downloading so the
     * ring hides on the next rebind, and only success passes the item on to the callback.
     */
    private void downloadItem(CirclePercentView view, AlbumTemplateItem item) {
        if(TextUtils.isEmpty(item.getZip())){
            return;
        }
        view.setVisibility(VISIBLE);
        downloading = true;
        item.selected = true;
        DownloadManager.download(item.getZip(), item.getBasePath(), HashUtils.md5Lower16(FileUtils.getFileName(item.getZip())), new DownloadManager.DownloadCallback() {
            @Override
            public void onFailure() {
                view.setVisibility(GONE);
                item.selected = false;
                downloading = false;
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onSuccess(String message) {
                view.setVisibility(GONE);
                downloading = false;
                item.selected = false;
                if(callback != null){
                    callback.onDownloaded(item, mediaAssets);
                }
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onProgress(float percent) {
                // The percentage goes both to the ring and to the item, because the
                // notifyDataSetChanged below rebinds rows from item.progress.
                view.setPercentage(percent);
                item.progress = percent;
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.music_template_content, this, true);
        this.recyclerView = findViewById(R.id.recycler_view);
    }

    private void dismissDialog() {
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }
    }

    private void applyLoadingState(BaseEditHandler.LoadingType type){
        loadingDialog.setMessage(type.message);
    }

    private void loadTemplates () {
        getActivity().activityHelper.listDynamicTemplates(new RequestOptions(false, true, "MusicAlbumTemplateView", new CacheableResponseListener<DynamicTemplateBean>(){
            @Override
            public void onResponse(DynamicTemplateBean data) {
                super.onResponse(data);
                try {
                    // A response with null data leaves the current list in place; any exception
                    // while building items is logged rather than thrown.
                    if(data.data == null){
                        return;
                    }
                    List<AlbumTemplateItem> tempList = new ArrayList<>();
                    for(DynamicTemplateBean.DynamicTemplate item : data.data){
                        tempList.add(new AlbumTemplateItem(item));
                    }
                    // The field is replaced before scheduleAutoSelect, so the delayed task reads
                    // the new list.
                    templates = tempList;
                    adapter.replaceData(templates);
                    scheduleAutoSelect();
                } catch (Exception e) {
                    LogUtils.exception(TAG, e);
                }
            }
        }));
    }

    /**
     * Automatic path: marks the template as selected and downloading, shows the loading dialog and
     * downloads without a progress ring. Success or failure hides the dialog, and only success
     * passes the template and assets to the callback.
     */
    private void selectTemplate(AlbumTemplateItem template) {
        this.selectedItem = template;
        downloading = true;
        showLoading(BaseEditHandler.LoadingType.NONE);
        adapter.notifyDataSetChanged();
        DownloadManager.download(template.getZip(), template.getBasePath(), HashUtils.md5Lower16(FileUtils.getFileName(template.getZip())), new DownloadManager.DownloadCallback() {
            @Override
            public void onFailure() {
                hideLoading();
                downloading = false;
            }

            @Override
            public void onSuccess(String message) {
                hideLoading();
                downloading = false;
                if(callback != null){
                    callback.onDownloaded(template, mediaAssets);
                }
            }

            @Override
            public void onProgress(float percent) {
                if(percent > 0 && percent > 100){
                    hideLoading();
                }
            }
        });
    }

    /**
     * Posts the dismissal to the main thread instead of dismissing directly; dismissDialog ignores
     * a dialog that was never created.
     */
    public void hideLoading() {
        AndroidSchedulers.mainThread().scheduleDirect(()-> MusicAlbumTemplateView.this.dismissDialog());
    }

    public void setCallback(TemplateDownloadCallback callback) {
        this.callback = callback;
    }

    /**
     * Creates the dialog on first use, on the calling thread, then sets its message from the
     * loading type on the main thread.
     */
    public void showLoading(BaseEditHandler.LoadingType type){
        if(loadingDialog == null){
            loadingDialog = new CardMessageDialog(getContext());
        }
        AndroidSchedulers.mainThread().scheduleDirect(()-> MusicAlbumTemplateView.this.applyLoadingState(type));
    }


    /**
     * Receives a template whose zip has finished downloading, together with the assets given to
     * the constructor.
     */
    public interface TemplateDownloadCallback {
        void onDownloaded(AlbumTemplateItem template, List<MediaAsset> mediaAssets);
    }

}
