/*
 * Shows the text templates of one group as a four-column grid and hands a chosen template, once it
 * is on disk, to an OnTemplateReadyListener. The list is requested once, the first time the
 * fragment becomes visible, with a follow-up request one second later if the grid is still empty;
 * the loading flag blocks overlapping requests. Tapping an item marks it selected and either uses
 * its already unzipped folder or downloads and unzips it into a folder named by a hash of its URL.
 * parseConfig then reads config.json, downloads every font URL the template names, and calls the
 * listener with the item and folder path whether or not the fonts or the parsing succeeded.
 */
package com.aldatro.video.ui.same;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import base.media.app.download.DownloadManager;
import base.media.app.download.FileDownloader;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.VolleyError;
import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basemodule.model.BaseResponse;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.basetoolutilsmodule.text.StringUtils2;
import com.base.networkmodule.f.RequestOptions;
import com.base.networkmodule.request.ImageLoader;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.luck.picture.lib.tools.ScreenUtils;
import com.maning.mndialoglibrary.MProgressBarDialog;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseFragment;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.DeleteMediaAsset;
import com.aldatro.video.model.TextTemplateBean;
import com.aldatro.video.model.TextTemplateGroupBean;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.utils.HashUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.StatusBarUtils;
import com.widget.CirclePercentView;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TextTemplateFragment extends JFTBaseFragment {
    @BindView(R.id.rv_sames)
    RecyclerView rvSames;
    private Unbinder unbinder;
    /**
     * Grid adapter whose holders are never recycled, so each bound row keeps its own views.
     */
    private RecyclerAdapter<TextTemplateBean.TemplateItem> adapter;
    /**
     * Set by newInstance; requestTemplates sends nothing while it is null.
     */
    public TextTemplateGroupBean.GroupItem groupItem;
    /**
     * Set when a list request is sent and cleared by onSuccess with a TextTemplateBean or by
     * onErrorResponse.
     */
    private boolean loading = false;
    /**
     * Receives each template after parseConfig finishes, successfully or not.
     */
    private OnTemplateReadyListener listener;

    public static TextTemplateFragment newInstance(TextTemplateGroupBean.GroupItem recommendTextBean, OnTemplateReadyListener listener) {
        TextTemplateFragment fragment = new TextTemplateFragment();
        fragment.groupItem = recommendTextBean;
        fragment.listener = listener;
        return fragment;
    }

    /**
     * Posted to the main thread on first visibility; shows the loading dialog.
     */
    private void loadFirstPage() {
        requestTemplates(true);
    }

    private void setupRecyclerView() {
        // Four cells with five 10dp gaps across the screen: at width 1080px and density 3, (1080 -
        // 5 * 30) / 4 = 232px per cell, and contentSize is 232 - 30 = 202px.
        itemSize = (DensityUtils.getScreenWidth(getContext()) - DensityUtils.dp2px(getContext(), 10.0F) * 5) / 4;
        contentSize = itemSize - DensityUtils.dp2px(getContext(), 10.0F);
        rvSames.addItemDecoration(new GridSpacingItemDecoration(4, ScreenUtils.dip2px(getContext(), 10f), false));

        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        rvSames.setLayoutManager(layoutManager);
        rvSames.setItemViewCacheSize(100);
        adapter = new RecyclerAdapter<TextTemplateBean.TemplateItem>(getContext(), new int[]{R.layout.view_text_template_item}) {
            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
                // Both bind overloads mark the holder unrecyclable, so the progress view captured
                // by its click handler stays with this item while a download reports progress.
                holder.setIsRecyclable(false);
                super.onBindViewHolder(holder, position, payloads);
            }

            @Override
            protected void bindItem(RecyclerViewHelper holder, TextTemplateBean.TemplateItem item) {
                try {
                    ImageView imgView = (ImageView) holder.getView(R.id.templateThumbImg);
                    FrameLayout frameLayout = (FrameLayout) holder.getView(R.id.fl_content);
                    // Frame and thumbnail are forced to the square itemSize; the casts expect a
                    // LinearLayout parent for the frame and a FrameLayout parent for the image,
                    // and a mismatch ends in the outer catch.
                    LinearLayout.LayoutParams frameParams = (LinearLayout.LayoutParams) frameLayout.getLayoutParams();
                    frameParams.width = itemSize;
                    frameParams.height = itemSize;
                    frameLayout.setLayoutParams(frameParams);

                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imgView.getLayoutParams();
                    layoutParams.width = itemSize;
                    layoutParams.height = itemSize;
                    imgView.setLayoutParams(layoutParams);

                    // GIF previews load without a target size, other images through
                    // loadImageWithSize; the extension check ignores case.
                    if ("gif".equals(FilenameUtils.getExtension(item.preview).toLowerCase())) {
                        ImageLoader.loadImage(TextTemplateFragment.this.getContext(), (ImageView) holder.getView(R.id.templateThumbImg), item.preview, R.drawable.ic_default_bg);
                    } else {
                        ImageLoader.loadImageWithSize(TextTemplateFragment.this.getContext(), (ImageView) holder.getView(R.id.templateThumbImg), item.preview, R.drawable.ic_default_bg, R.drawable.ic_default_bg);
                    }
                    CirclePercentView progressView = (CirclePercentView) holder.getView(com.aldatro.video.R.id.progress_circular);
                    // The background view is highlighted only for the selected position.
                    holder.getView(R.id.templateThumbImg_bg).setSelected(holder.getItemPosition() == selectedPosition);
                    holder.getRootView().setOnClickListener(v -> {
                        try {
                            // Tapping the already selected item just redraws the grid and neither
                            // downloads again nor notifies the listener.
                            if (selectedPosition == holder.getItemPosition()) {
                                notifyDataSetChanged();
                                return;
                            }
                            // Selection changes before the work starts; the highlight shows at the
                            // next redraw, which parseConfig or a failed download triggers.
                            selectedPosition = holder.getItemPosition();

                            // Folder name is the hashed URL appended to the unzip directory, the
                            // same name downloadTemplate passes for unzipping, so a template
                            // downloaded once is parsed from disk on later taps.
                            File destinationDir = new File(FileUtils.getMovieUnzipDownloadDir() + HashUtils.md5Lower16(item.url));
                            if (destinationDir.exists()) {
                                parseConfig(item, destinationDir.getAbsolutePath());
                            } else {
                                downloadTemplate(progressView, item);
                            }
                        } catch (Exception e) {
                            // Any failure while starting the work drops the selection.
                            selectedPosition = -1;
                            LogUtils.exception(tag, e);
                        }
                    });
                } catch (Exception e) {
                    // Binding errors are logged and leave the row only partly set up.
                    LogUtils.error("TextTemplate", e.getMessage());
                }

            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                holder.setIsRecyclable(false);
                super.onBindViewHolder(holder, position);
            }
        };
        rvSames.setAdapter(adapter);
    }

    // Not assigned anywhere in this class.
    private DownloadManager downloadManager;
    /**
     * Adapter position of the tapped template, or -1 when none; the click handler, a failed
     * download and DeleteMediaAsset events change it.
     */
    private int selectedPosition = -1;

    /**
     * An empty URL returns at once with no download and no redraw, and the item stays selected.
     */
    private void downloadTemplate(CirclePercentView progressView, TextTemplateBean.TemplateItem item) {
        if (TextUtils.isEmpty(item.url)) {
            return;
        }
        progressView.setVisibility(View.VISIBLE);
        downloadManager.downloadZip(item.url, FileUtils.getMovieUnzipDownloadDir(), HashUtils.md5Lower16(item.url), new DownloadManager.DownloadCallback() {

            @Override
            public void onFailure() {
                // Failure drops the selection and redraws so the highlight goes away; the listener
                // is not called.
                selectedPosition = -1;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onProgress(float progress) {
                progressView.setPercentage(progress);
                // The ring stays visible for any positive value up to 100 and hides only above
                // 100, e.g. 50 and 100 show it, 100.5 hides it; zero leaves the visibility as it
                // was.
                if (progress > 0) {
                    progressView.setVisibility(View.VISIBLE);
                    if (progress > 100) {
                        progressView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onSuccess(String filePath) {
                // The path reported by the download callback is parsed the same way as an existing
                // folder.
                parseConfig(item, filePath);
            }
        });
    }

    /**
     * Every branch, including a read or parse exception, ends in the same grid redraw and listener
     * call with the unchanged item and path.
     */
    private void parseConfig(TextTemplateBean.TemplateItem item, String filePath) {
        File destinationDir = new File(filePath);
        try {
            com.google.gson.stream.JsonReader reader;
            reader = new com.google.gson.stream.JsonReader(new FileReader(destinationDir + File.separator + "config.json"));
            JsonObject rootJson;
            // The reader is closed even when parsing fails; a root that is not a JSON object
            // throws here and lands in the outer catch.
            try {
                rootJson = new JsonParser().parse(reader).getAsJsonObject();
            } finally {
                reader.close();
            }
            // A set, so a font named by both the root and several custom texts is downloaded once.
            Set<String> needDownloadFonts = new HashSet<>();
            if (rootJson.has("fontUrl")) {
                String fontName = rootJson.get("fontUrl").getAsString();
                if (StringUtils2.isNotEmpty(fontName)) {
                    needDownloadFonts.add(fontName);
                }
            }
            if (rootJson.has("textDecorator")) {
                // Each custom text entry of the decorator can name its own font; empty ones are
                // skipped.
                VideoTextEntity.TextDecorator textDecorator = new VideoTextEntity.TextDecorator(rootJson.get("textDecorator").getAsJsonObject());
                if (textDecorator.pagCustomTexts != null) {
                    for (VideoTextEntity.PagTextInfo pagCustomText : textDecorator.pagCustomTexts) {
                        if (StringUtils2.isNotEmpty(pagCustomText.fontUrl)) {
                            needDownloadFonts.add(pagCustomText.fontUrl);
                        }
                    }
                }
            }
            if (!needDownloadFonts.isEmpty()) {
                List<FileDownloader.DownloadItem> fontItems = new ArrayList<>();
                for (String fontUrl : needDownloadFonts) {
                    // Fonts go to the shared fonts directory, each named after the URL's file name
                    // without its extension.
                    fontItems.add(new FileDownloader.DownloadItem(fontUrl, FileUtils.getFontsDownloadDir(), FilenameUtils.removeExtension(FileUtils.getFileName(fontUrl)), false, true));
                }
                // Both outcomes continue the same way, so a failed font download still delivers
                // the template.
                FileDownloader.downloadAll(fontItems, new FileDownloader.DownloadCallback() {
                    @Override
                    public void onDownloadFailed() {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        if (listener != null) {
                            listener.onTemplateReady(item, filePath);
                        }
                    }

                    @Override
                    public void onDownloadSuccess() {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        if (listener != null) {
                            listener.onTemplateReady(item, filePath);
                        }
                    }
                });
            } else {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (listener != null) {
                    listener.onTemplateReady(item, filePath);
                }
            }
        } catch (Exception exception) {
            // A missing or malformed config, or any other error here, is logged and the template
            // is still delivered to the listener.
            LogUtils.exception(tag, exception);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (listener != null) {
                listener.onTemplateReady(item, filePath);
            }
        }
    }


    @Override
    public void initViews(View... views) {
        super.initViews(views);
        new MediaFileHelper();

        new MProgressBarDialog.Builder(getActivity())
                .isWindowFullscreen(false).setStyle(MProgressBarDialog.MProgressBarDialog_Style_Circle)
                .setBackgroundWindowColor(getResources().getColor(R.color.dialog_btn_bg))
                .setBackgroundViewColor(getResources().getColor(R.color.dialog_white_bg))
                .setTextColor(getResources().getColor(R.color.white))
                .setStrokeColor(getResources().getColor(R.color.dialog_btn_bg))
                .setProgressbarBackgroundColor(getResources().getColor(R.color.white))
                .setProgressColor(getResources().getColor(R.color.colorBlue4)).setStrokeWidth(2.0F)
                .setCircleProgressBarBackgroundWidth(200)
                .setCornerRadius(6.0F).setCircleProgressBarWidth(3)
                .setCircleProgressBarBackgroundWidth(3).setAnimationID(R.style.dialog_def)
                .build();

        setupRecyclerView();
    }

    @Override
    public void initData() {
        // No request here; the list is loaded from setUserVisibleHint when the tab first becomes
        // visible.
        super.initData();
        setTitleVisible(false);
        StatusBarUtils.setLightStatusBar(false, getActivity());
    }

    @Override
    public View createContentView() {
        return getLayoutInflater().inflate(R.layout.fragment_text_template, null);
    }

    @Override
    public void onSuccess(BaseResponse response) {
        super.onSuccess(response);
        if (response instanceof TextTemplateBean) {
            loading = false;
            final List<TextTemplateBean.TemplateItem> list = ((TextTemplateBean) response).data;
            // An empty or null list leaves the grid unchanged, so an empty grid stays empty and
            // checkEmptyAndLoad may request again.
            if (list != null && list.size() > 0) {
                adapter.setData(list);
            }

        }
    }

    /**
     * Side of each square cell in pixels, computed in setupRecyclerView before any binding.
     */
    private int itemSize;
    private int contentSize;

    @Override
    public void handEvent(BaseEvent event) {
        super.handEvent(event);
        if (event instanceof DeleteMediaAsset) {
            // A delete event carrying an entity clears the selection and redraws, removing the
            // highlight.
            if (((DeleteMediaAsset) event).entity != null) {
                selectedPosition = -1;
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, layout);
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sets rvSames back to null.
        unbinder.unbind();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        // Clearing the flag lets the delayed check send a new request.
        loading = false;
    }


    /**
     * Lets the first-visibility load run only once per fragment instance.
     */
    private boolean needsLoad = true;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && needsLoad) {
            needsLoad = false;
            // Both loads are posted to the main thread: the first page now, and an emptiness check
            // one second later that repeats the request if nothing arrived.
            MainThreadHelper.getInstance().runOnMain(this::loadFirstPage);
            MainThreadHelper.getInstance().runOnMainDelayed(this::checkEmptyAndLoad, 1000L);
        }
    }

    /**
     * Requests again when the adapter is missing or its data list is empty; a null data list sends
     * nothing, and if the first request is still running, requestTemplates ignores the call.
     */
    private void checkEmptyAndLoad() {
        if (adapter != null) {
            if (adapter.getData() != null && adapter.getData().size() == 0) {
                requestTemplates(true);
            }
        } else {
            requestTemplates(true);
        }
    }

    private void requestTemplates(boolean showDialog) {
        // Skips while a request runs or no group is set; loading is set before the call so
        // repeated triggers are ignored.
        if (loading || groupItem == null) {
            return;
        }
        loading = true;
        presenter.listTextTemplatesByGroup(groupItem.id, new RequestOptions(false, showDialog, this));
    }

    /**
     * Receives a selected template with the folder holding its unzipped files.
     */
    public interface OnTemplateReadyListener {
        void onTemplateReady(TextTemplateBean.TemplateItem item, String filePath);
    }
}
