/*
 * Lists book templates in a two-column grid and, when one is tapped, downloads its zip, copies the
 * unpacked folder to an output path, parses its editor.json and downloads the assets it needs
 * before opening the book editor with that path. refreshTemplates asks activityHelper for the list
 * at start and on pull-to-refresh; onResponseSuccess replaces the adapter data and onErrorResponse
 * only stops the refresh spinner. A tap flows through onTemplateSelected, startDownload and
 * downloadTemplate, whose success callback runs loadTemplateComposition on a background thread.
 * The list is filled only once setupRecyclerView, called from bindListeners, has created adapter,
 * since onResponseSuccess skips a null adapter.
 */
package com.aldatro.video.ui.book;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import base.media.app.download.DownloadManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.volley.VolleyError;
import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basemodule.model.BaseResponse;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.f.RequestOptions;
import com.bumptech.glide.Glide;
import com.aldatro.video.R;
import com.maning.mndialoglibrary.MProgressBarDialog;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.model.BookTemplateBean;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.utils.ClickGuard;
import com.aldatro.video.utils.HashUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaUtils2;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.utils.UserSession;
import com.aldatro.video.widget.RoundedCornerTransformation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

@Route(path = "/ui/book/BookTemplateActivity")
public class BookVideoActivity extends JFTBaseActivity {
    //横幅广告容器
    @BindView(R.id.banner_container)
    FrameLayout bannerContainer;
    /**
     * Close control for the banner, passed with bannerContainer to bindCloseView or hidden
     * together with it.
     */
    @BindView(R.id.fly_ad_breakdown)
    View ivAdClose;
    //刷新控件
    @BindView(R.id.srl_refresh)
    SwipeRefreshLayout mSwipeRefreshLayout;
    //列表
    @BindView(R.id.rv_sames)
    RecyclerView rvSames;

    /**
     * Created anew for each download and dismissed on success or failure; the callbacks check it
     * for null before use.
     */
    private MProgressBarDialog downloadDialog;
    private RecyclerAdapter<BookTemplateBean.BookTemplate> adapter;

    /**
     * Two-column grid; the item view cache keeps up to 100 off-screen rows bound.
     */
    private void setupRecyclerView() {
        GridLayoutManager layoutManager1 = new GridLayoutManager(this, 2);
        rvSames.setLayoutManager(layoutManager1);
        rvSames.setItemViewCacheSize(100);
        adapter = new RecyclerAdapter<BookTemplateBean.BookTemplate>(this,
                new int[]{R.layout.item_same_templat}) {
            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position,
                                         @NonNull List<Object> payloads) {
                // Both bind overloads mark the holder non-recyclable, so bound rows are not handed
                // back to the recycled pool for reuse.
                holder.setIsRecyclable(false);
                super.onBindViewHolder(holder, position, payloads);
            }

            @Override
            protected void bindItem(RecyclerViewHelper holder,
                                    BookTemplateBean.BookTemplate item) {
                holder.setVisible(R.id.tv_duration, false);
                // The thumbnail is derived from the preview URL when missing and written back to
                // the item, so later binds reuse it.
                if (TextUtils.isEmpty(item.thumbnail)) {
                    item.thumbnail = buildThumbnailUrl(item.preview);
                }

                Glide.with(BookVideoActivity.this)
                        .load(item.thumbnail)
                        .apply(new com.bumptech.glide.request.RequestOptions().transform(new RoundedCornerTransformation(5)))
                        .into((ImageView) holder.getView(R.id.iv_tpl_cover));

                // The VIP mark shows only for items whose free flag is false.
                holder.setVisible(R.id.iv_vip_mark, !item.free);

                holder.getRootView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Taps that ClickGuard reports as too quick are ignored, so one tap does
                        // not start several downloads.
                        if (ClickGuard.isFastClick()) {
                            return;
                        }
                        onTemplateSelected(item);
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

    /**
     * Moves the directory copy and JSON parsing of loadTemplateComposition off the main thread.
     */
    private void prepareTemplateAsync(final String filePath, final BookTemplateBean.BookTemplate item) {
        MainThreadHelper.getInstance().runOnBackground(() -> loadTemplateComposition(filePath, item));
    }

    private void downloadTemplate(final BookTemplateBean.BookTemplate item) {
        downloadDialog = MediaUtils2.buildLoadingDialog(this);
        downloadDialog.showProgress(0, 100, "下载中");
        // Zips are unpacked under the unzip folder of the movie download directory, named by the
        // md5Lower16 of the URL, so the same URL always maps to the same name.
        String downloadPath = FileUtils.getMovieDownloadDir() + "unzip/";
        DownloadManager.downloadZip(item.url, downloadPath, HashUtils.md5Lower16(item.url), new DownloadManager.DownloadCallback() {
            @Override
            public void onFailure() {
                if (downloadDialog != null) {
                    downloadDialog.dismiss();
                }
                showToast("下载失败");
            }

            @Override
            public void onSuccess(String outputDir) {
                if (downloadDialog != null) {
                    downloadDialog.dismiss();
                }
                prepareTemplateAsync(outputDir, item);
            }

            @Override
            public void onProgress(float progress) {
                if (downloadDialog != null) {
                    // Progress is read as a percentage: values of 100 or more show completion,
                    // others are truncated, e.g. 42.7 shows as 42.
                    if (progress >= 100) {
                        downloadDialog.showProgress(100, 100, "下载完成");
                    } else {
                        downloadDialog.showProgress((int) progress, 100, "下载中");
                    }
                }
            }
        });
    }

    /**
     * Appends a fixed query string asking for a JPEG snapshot frame of the preview video.
     */
    private String buildThumbnailUrl(String preview) {
        String params = "?x-oss-process=video/snapshot,t_1000,f_jpg,m_fast";
        return preview + params;
    }

    private void showBookParseError() {
        showToast("书单解析异常, 请重新下载");
    }

    private void showTemplateParseError() {
        showToast("模版解析异常");
    }

    /**
     * Runs on a background thread, so every toast here is posted back with runOnMain. The template
     * is copied to a new output path and only the copy is changed and handed to the editor.
     */
    private void loadTemplateComposition(String templatePath, final BookTemplateBean.BookTemplate item) {
        String targetPath = MediaFileHelper.getOrCreateOutputPath("");
        FileUtils.copyDirectory(templatePath, targetPath);

        final String composition = FileUtils.joinPaths(targetPath, "composition.json");
        // Removes any composition.json that came with the template so only editor.json is used for
        // this copy.
        if (FileUtils.fileExists(composition)) {
            FileUtils.deleteFileOrDirectory(composition);
        }
        final String editorPath = FileUtils.joinPaths(targetPath, "editor.json");
        String editorConfig = FileUtils.readTextFile(editorPath);
        // An empty or unreadable editor.json deletes both the downloaded file for item.url and the
        // copy, so the next tap downloads the template again.
        if (TextUtils.isEmpty(editorConfig)) {
            FileUtils.deleteDownloadedFile(item.url);
            com.base.basetoolutilsmodule.file.FileUtils.deleteDirectory(new File(targetPath));

            MainThreadHelper.getInstance().runOnMain(() -> showBookParseError());
            return;
        }
        try {
            // A missing editor.json at this point is only logged, and no editor is opened.
            com.google.gson.stream.JsonReader reader = new com.google.gson.stream.JsonReader(new FileReader(editorPath));
            JsonObject element = new JsonParser().parse(reader).getAsJsonObject();
            TemplateMediaAssetsComposition mediaAssetComposition = new TemplateMediaAssetsComposition(targetPath, element);
            List<Float> mDurationList = getReplaceableDurations(mediaAssetComposition);
            // Templates with no replaceable assets are rejected, since there is nothing for the
            // user to fill in.
            if (mDurationList.size() <= 0) {
                MainThreadHelper.getInstance().runOnMain(() -> showTemplateParseError());
                return;
            }
            //下载模版所需资源
            JFTBaseApplication.instance.getTemplateManager().downloadComposition(this, mediaAssetComposition, new base.media.app.download.FileDownloader.DownloadCallback() {
                @Override
                public void onDownloadFailed() {
                    showToast("模版资源下载出错了");
                }

                // Opens the editor with the copied folder path under the key type_template_file.
                @Override
                public void onDownloadSuccess() {
                    ARouter.getInstance().build("/ui/edit/BookEditorActivity")
                            .withString("type_template_file", targetPath)
                            .navigation();
                }
            });
        } catch (FileNotFoundException e) {
            LogUtils.exception(logTag, e);
        }
    }

    /**
     * Returns one float duration per replaceable asset, in the order the composition lists them; a
     * null asset list gives an empty list, which loadTemplateComposition treats as a parse error.
     */
    public static List<Float> getReplaceableDurations(TemplateMediaAssetsComposition editorAssetsComposition) {
        List<MediaAsset> replaceableAssets = editorAssetsComposition.getReplaceableAssets();
        editorAssetsComposition.getReplaceableAssets();
        if (replaceableAssets == null) {
            return new ArrayList<>();
        }
        List<Float> results = new ArrayList<>();
        for (MediaAsset asset : replaceableAssets) {
            results.add((float) asset.getRange().getDuration());
        }
        return results;
    }

    private void onTemplateSelected(final BookTemplateBean.BookTemplate item) {
        startDownload(item);
    }

    @Override
    public void initData() {
        super.initData();
        // Loads the template list once when the screen's data is initialised.
        refreshTemplates();
    }

    @Override
    public void bindListeners() {
        super.bindListeners();

        // Started on each bind, independent of the ad and list setup below.
        JFTBaseApplication.instance.getTemplateManager().ensureMaskShapesAsync(this);
        try {
            // When userManager.isReady() is true both ad views are hidden; otherwise the banner
            // loads only if isAdEnabled(). Any exception is logged so the refresh listener and
            // grid are still set up.
            if (userManager.isReady()) {
                ivAdClose.setVisibility(View.GONE);
                bannerContainer.setVisibility(View.GONE);
            } else {
                if (isAdEnabled()) {
                    loadBannerAd(bannerContainer, UserSession.getInstance().getAdText(3), 300, 45);
                    bindCloseView(ivAdClose, bannerContainer);
                } else {
                    ivAdClose.setVisibility(View.GONE);
                    bannerContainer.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshTemplates();
            }
        });
        setupRecyclerView();
    }

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        setTitleColor(R.color.white);
        StatusBarUtils.setLightStatusBar(false, this);
        setTitleText2(getResources().getString(2131886422));
    }

    public void startDownload(final BookTemplateBean.BookTemplate item) {
        this.downloadTemplate(item);
    }

    /**
     * 刷新模版
     */
    public void refreshTemplates() {
        // The list response is handled in onResponseSuccess, which checks for BookTemplateBean.
        RequestOptions options = new RequestOptions(false, true, this);
        activityHelper.listBookTemplates(options);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_template);
        // Binding must follow setContentView so the annotated views exist in the layout.
        ButterKnife.bind(this);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        // Guards against a response arriving before the views are bound.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onResponseSuccess(BaseResponse data) {
        super.onResponseSuccess(data);
        try {
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            // Other response types are ignored, and null template data leaves the current list
            // unchanged.
            if (data instanceof BookTemplateBean) {
                BookTemplateBean templateBean = (BookTemplateBean) data;
                if (templateBean.data != null && adapter != null) {
                    adapter.replaceData(templateBean.data);
                }
            }

        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
    }
}
