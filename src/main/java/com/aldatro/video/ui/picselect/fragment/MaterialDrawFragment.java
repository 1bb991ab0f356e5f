/*
 * Builds a text-to-image screen. The user picks one reference template from a horizontal strip,
 * types a description and chooses an aspect ratio. generateAiImage then checks the input, the
 * login and the usage limit, and sends the request through presenter with this fragment as the
 * response listener. A successful response is downloaded to a temp file, wrapped as a LocalMedia,
 * stored through MaterialFavoriteManager and shown in the two-column grid below, whose content
 * comes from getAiDrawFavorites. Grid clicks, selection changes and long-press deletes are relayed
 * to picSelectCallback. initView fills the view fields during onCreateView, and initData then
 * wires them, so it must run after view creation.
 */
package com.aldatro.video.ui.picselect.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import base.media.app.download.DownloadManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import org.greenrobot.eventbus.EventBus;

import com.android.volley.VolleyError;
import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basemodule.model.BaseResponse;
import com.base.networkmodule.f.RequestOptions;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.entity.MediaExtraInfo;
import com.luck.picture.lib.listener.OnPhotoSelectChangedListener;
import com.luck.picture.lib.tools.MediaUtils;
import com.luck.picture.lib.tools.ScreenUtils;
import com.luck.picture.lib.widget.RecyclerPreloadView;
import com.aldatro.video.R;
import com.aldatro.video.aitask.ApiRequests;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.base.JFTBaseFragment;
import com.aldatro.video.model.FormatTextToImageBean;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.picselect.MyCustomPic2SelectActivity;
import com.aldatro.video.ui.picselect.adapter.MyCustomPictureImageGridAdapter;
import com.aldatro.video.ui.picselect.listener.PickerCallback;
import com.aldatro.video.ui.picselect.listener.ProgressCallback;
import com.aldatro.video.ui.picselect.listener.SelectionCallback;
import com.aldatro.video.ui.picselect.widget.CompletedView;
import com.aldatro.video.ui.vip.LoginManager;
import com.aldatro.video.utils.HashUtils;
import com.aldatro.video.utils.MediaUtils2;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.utils.UserSession;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.aldatro.video.widget.InputDialog;
import com.aldatro.video.widget.popwindow.RatioPopupWindow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Material AI生图页。
 * 该UI界面实现请求、展示以及收藏功能。
 */
public class MaterialDrawFragment extends JFTBaseFragment implements OnPhotoSelectChangedListener<LocalMedia>, ProgressCallback {
    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView.
     */
    private Unbinder unbinder;
    /**
     * Outer picker that receives the grid adapter, the preload view, clicks and media-list
     * changes; every use is null-checked, so without one the screen still works but forwards
     * nothing.
     */
    public PickerCallback picSelectCallback;
    /**
     * Taken from the "config" argument or, when that is absent, from getInstance with preview on
     * and selection off; the grid adapter is built from it and onLongClick reads its isTemplate
     * flag.
     */
    protected PictureSelectionConfig selectionConfig;
    private RecyclerView templateRecycler;
    private EditText descriptionInput;
    private TextView ratioText;
    private TextView generateView;
    private RecyclerPreloadView mediaRecycler;
    
    private MyCustomPictureImageGridAdapter gridAdapter;
    private SelectionCallback fragmentListener;
    /**
     * Reference image addresses built in initData; generateAiImage indexes them with
     * selectedTemplate.
     */
    private List<String> templateUrls ;
    
    
    /**
     * Index into templateUrls, or -1 after the user taps the selected template again to clear it;
     * generateAiImage refuses to run while it is negative.
     */
    private int selectedTemplate = 0; // 默认选中第一个模板
    private RatioPopupWindow ratioPopup;
    private int ratioMode = 1; // 1:3:4 2:4:3 3:1:1

    /**
     * Stores the raw mode and updates the label; any value other than 1 or 2 is labelled 1:1, so
     * mode 3 shows "比例 1:1" while ratioMode keeps the number 3 that textToImage receives.
     */
    private void setRatioMode(int mode) {
        ratioMode = mode;
        String ratioDesc = mode == 1 ? "3:4" : (mode == 2 ? "4:3" : "1:1");
        ratioText.setText("比例 " + ratioDesc);
    }

    /**
     * The config is stored under "config", which initData reads back; a null config is allowed and
     * leads to the getInstance fallback.
     */
    public static MaterialDrawFragment newInstance(PictureSelectionConfig config) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("config", config);
        MaterialDrawFragment fragment = new MaterialDrawFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @SuppressLint("SetTextI18n")
    private void showRatioPopup() {
        // A new popup is built on every tap; its callback goes through setRatioMode so the label
        // and the stored mode stay in step.
        ratioPopup = new RatioPopupWindow(getContext(), mode -> {
            // 处理选择回调
            setRatioMode(mode);
        });
        ratioPopup.showAtBottom(R.layout.fragment_ai_draw);
    }

    /**
     * Builds the fixed template list in display order; the default selectedTemplate of 0 points at
     * the first entry.
     */
    private List<String> createTemplateUrls() {
        String[] fileNames = {
            "401.jpg", "101.jpg", "102.jpg", "103.jpg", 
            "104.jpg", "106.jpg", "107.jpg", "108.jpg",
            "109.jpg", "111.jpg", "112.jpg", "113.jpg",
            "114.jpg", "115.jpg", "116.jpg", "117.jpg",
            "118.jpg", "119.jpg", "201.jpg", "202.jpg",
            "204.jpg", "301.jpg"
        };
        
        List<String> urls = new ArrayList<>();
        // The bound is fixed at 22, equal to the array length; file names added without raising it
        // are left out, and an array shorter than 22 would throw.
        for (int i = 0; i < 22; i++) {
            urls.add("http://cdn.example/normal/aiimage/" + fileNames[i]);
        }
        return urls;
    }

    private void generateAiImage() {
        String description = descriptionInput.getText().toString();
        // Only a null or zero-length string is rejected; text made of spaces passes.
        if (TextUtils.isEmpty(description)) {
            showToast2("请描述您的图像");
            return;
        }
        if (selectedTemplate < 0) {
            showToast2("请选择参考图像");
            return;
        }
        JFTBaseActivity context = (JFTBaseActivity) getActivity();
        // Without a host activity there is nowhere to report, so the click is dropped silently.
        if(context == null){
            return;
        }
        // When the user is not logged in, the login flow starts and this attempt ends; the user
        // has to tap generate again afterward.
        if (!context.isLoggedIn()) {
            LoginManager.getInstance().login(false);
            return;
        }
        // The limit is checked only when the session is not ready, using the key
        // flag_max_draw_count; on refusal the VIP page opens. Past this gate the loading overlay
        // is shown and textToImage is sent with this fragment as listener, so the result arrives
        // in onSuccess or onErrorResponse.
        boolean isReady = UserSession.getInstance().isReady();
        if (!isReady && MediaUtils2.isRateLimited("flag_max_draw_count", 0L)) {
            showToast2("已超出制作次数限制");
            ((JFTBaseActivity)getActivity()).showVipPage("AI绘制");
            return;
        }
        // 显示加载动画
        showLoading(BaseEditHandler.LoadingType.AI_TEXT);
        // 调用AI生成图像的方法
        presenter.textToImage(description, ratioMode, templateUrls.get(selectedTemplate) ,new RequestOptions(false, false, this));
    }
    private void initMediaList() {
        // The spacing decoration uses a column count of 2, matching the span count of the
        // staggered layout below.
        mediaRecycler.addItemDecoration(new GridSpacingItemDecoration(2, ScreenUtils.dip2px(getContext(), 8), true));
        mediaRecycler.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // Change animations are turned off and then the animator is removed entirely, so
        // notifyDataSetChanged rebinds items without any item animation.
        RecyclerView.ItemAnimator itemAnimator = mediaRecycler.getItemAnimator();
        if (itemAnimator != null) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            mediaRecycler.setItemAnimator(null);
        }
        gridAdapter = new MyCustomPictureImageGridAdapter(getContext(), selectionConfig);
        // Material mode with no camera cell, so the grid shows only stored results.
        gridAdapter.setMaterialMode(true);
        gridAdapter.setShowCamera(false);
        // Clicks, long presses and selection changes come back to this fragment; download progress
        // goes to onMediaProgress, which does nothing here.
        gridAdapter.setOnPhotoSelectChangedListener(this);
        gridAdapter.setProgressCallback(this);
        mediaRecycler.setAdapter(gridAdapter);

        // The picker gets this grid and recycler so it can drive selection on them; it gets a null
        // title view because this screen has none.
        if (picSelectCallback != null){
            picSelectCallback.setImageGridAdapter(gridAdapter);
            picSelectCallback.setTitleView(null);
            picSelectCallback.setPreloadView(mediaRecycler);
        }
        // The grid starts with the stored favorites; onSuccess rebinds from the same source after
        // each new image.
        gridAdapter.bindData(MaterialFavoriteManager.getAiDrawFavorites());
    }

    private void onGenerateClick(View view ){
        generateAiImage();
    }
    private void onRatioClick(View view){
        showRatioPopup();
    }
    @Override
    public void initData() {
        super.initData();
        // A config from the arguments wins; the getInstance fallback is used only when none was
        // passed.
        if(getArguments() != null) {
            Serializable config = getArguments().getSerializable("config");
            if (config != null) {
                selectionConfig = (PictureSelectionConfig) config;
            }
        }
        // The fallback enables preview for images, audio and video and turns selection off.
        if(selectionConfig == null){
            selectionConfig = PictureSelectionConfig.getInstance();
            selectionConfig.enablePreview = true;
            selectionConfig.enablePreviewAudio = true;
            selectionConfig.enPreviewVideo = true;
            selectionConfig.enableSelected = false;
        }
        
        // 设置模板列表
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        templateRecycler.setLayoutManager(layoutManager);
        // templateUrls must be assigned before the adapter below is built, because both the
        // adapter and generateAiImage read it.
        templateUrls = createTemplateUrls();
        templateRecycler.setAdapter(new RecyclerAdapter<String>(getActivity(), templateUrls, new int[]{R.layout.adapter_ai_template}) {

            // Toggles the selection: tapping the selected item clears it to -1, and tapping
            // another item moves it. For example, with 0 selected, tapping 3 gives 3 and tapping 3
            // again gives -1. The full refresh is what moves the border off the old item.
            private void  onItemClick(RecyclerViewHelper holder, View view){
                // 切换选中状态
                if(selectedTemplate == holder.getAdapterPosition()){
                    selectedTemplate = -1;
                }else{
                    selectedTemplate = holder.getAdapterPosition();
                }
                notifyDataSetChanged();
            }
            @SuppressLint("NotifyDataSetChanged")
            @Override
            protected void bindItem(RecyclerViewHelper holder, String item) {
                ImageView imageView = (ImageView) holder.getView(R.id.imageView);
                MaterialDrawFragment.this.loadDefaultImage(imageView, item);
                // 显示选中状态
                holder.setVisible(R.id.selectedBorder, selectedTemplate == holder.getAdapterPosition());
                // The click listener is reattached on each bind, so it always uses the holder that
                // is current.
                holder.getRootView().setOnClickListener((v)->{
                    onItemClick(holder, v);
                });
            }
        });
        // 设置生成按钮点击事件
        generateView.setOnClickListener((v)->{
            onGenerateClick(v);
        });

        ratioText.setOnClickListener((v)->{
            onRatioClick(v);
        });


        // Runs last, after selectionConfig is settled, because the grid adapter is constructed
        // from it.
        initMediaList();
    }

    @Override
    public void initViews(View... views) {
        setTitleVisible(false);
        StatusBarUtils.setLightStatusBar(false, getActivity());
    }

    @Override
    public void onLongClick(LocalMedia media, int position) {
        // 处理长按事件
        if (media == null) {
            return;
        }
        Context context = getContext();
        if (context == null) {
            return;
        }
        InputDialog dialog = new InputDialog(context, new InputDialog.InputCallback() {
            @Override
            public void sure(String text) {
                // The third argument is the inverse of isTemplate in selectionConfig.
                MyCustomPic2SelectActivity.updateSelectedMedia(media, false, !selectionConfig.isTemplate);
                MaterialFavoriteManager.removeAiDrawFavorite(media);
                if (picSelectCallback != null){
                    // An empty list is sent, not the remaining favorites.
                    picSelectCallback.onMediaListLoaded(new ArrayList<>());
                }
                // Only notifies the adapter; the list bound in initMediaList or onSuccess is not
                // rebound here.
                notifyAdapterChanged();
                showToast2("删除成功");
            }

            @Override
            public void cancel() {
            }
        }, InputDialog.DialogType.EXIT , false);
        dialog.setMessageText("确认要删除么？")
                .setTitleText("提示")
                .show();
    }

    @Override
    public void onPictureClick(LocalMedia media, int position) {
        if (picSelectCallback != null){
            picSelectCallback.setImageGridAdapter(gridAdapter);
            picSelectCallback.onMediaClick(media, position);
        }
    }

    @Override
    public void onTakePhoto() {
    }

    @SuppressLint("NotifyDataSetChanged")
    public void notifyAdapterChanged() {
        if(gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();
        }
    }
    public void setFragmentListener(SelectionCallback listener) {
        this.fragmentListener = listener;
    }

    @Override
    public void onMediaProgress(List<LocalMedia> downLoadingList, int totalSize, LocalMedia media, CompletedView view) {
    }

    @Override
    public void onSuccess(BaseResponse response) {
        super.onSuccess(response);
        if (response instanceof FormatTextToImageBean) {
            FormatTextToImageBean aiDrawBean = (FormatTextToImageBean) response;
            // 下载生成的图片
            DownloadManager.download(aiDrawBean.data.url, FileUtils.getTmpDownloadDir(), HashUtils.md5Upper16(aiDrawBean.data.url) + ".png", new DownloadManager.DownloadCallback() {
                @Override
                public void onFailure() {
                    // Called after a download failure, after a download success and from
                    // onErrorResponse, so it runs at the end of every finished request.
                    MaterialDrawFragment.this.onLoginStateChanged();
                }

                @Override
                public void onSuccess(String savePath) {
                    MaterialDrawFragment.this.onLoginStateChanged();

                    // Builds a media entry for the saved file; the id is the current time in
                    // milliseconds, and the width and height are read from the file itself.
                    LocalMedia localMedia = new LocalMedia();
                    localMedia.setId(System.currentTimeMillis());
                    localMedia.setPath(savePath);
                    localMedia.setMaterial(true);
                    localMedia.setPreViewUrl(savePath);
                    localMedia.setRealPath(savePath);
                    MediaExtraInfo info = MediaUtils.getImageSize(getContext(), savePath);
                    localMedia.setWidth(info.getWidth());
                    localMedia.setHeight(info.getHeight());
                    localMedia.setMimeType(PictureMimeType.ofPNG()); // 设置MIME类型为PNG
                    List<LocalMedia> selectedMedia = new ArrayList<>();
                    selectedMedia.add(localMedia);
                    // Saved to the favorites before the rebind below, so the grid, which reads
                    // getAiDrawFavorites, includes the new image.
                    MaterialFavoriteManager.addAiDrawFavorite(localMedia);
                    if (picSelectCallback != null) {
                        // The picker receives a list holding only the new image.
                        picSelectCallback.onMediaListLoaded(selectedMedia);
                    }
                    MaterialDrawFragment.this.gridAdapter.bindData(MaterialFavoriteManager.getAiDrawFavorites());
                    notifyAdapterChanged();
                }


                @Override
                public void onProgress(float percent) {
                }
            });
        }
    }



    @Override
    public void onChange(List<LocalMedia> selectList) {
        if (picSelectCallback != null){
            picSelectCallback.onMediaListLoaded(selectList);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the container argument is not used.
        View view = getLayoutInflater().inflate(R.layout.fragment_ai_draw, null);
        unbinder = ButterKnife.bind(this, view);
        // The presenter is created here, so generateAiImage depends on onCreateView having run.
        presenter = new ApiRequests(this);
        userManager = JFTBaseApplication.instance.getUserConfig();
        getViewDelegate().applySettings(JFTBaseApplication.instance.getSettings());
        
        // The check prevents a second registration when the view is recreated.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        
        // Fills the view fields that initData later wires.
        initView(view);
        return view;
    }

    private void initView(View rootView) {
        templateRecycler = rootView.findViewById(R.id.templateRecycler);
        descriptionInput = rootView.findViewById(R.id.descriptionInput);
        ratioText = rootView.findViewById(R.id.ratioText);
        generateView = rootView.findViewById(R.id.generateView);
        mediaRecycler = rootView.findViewById(R.id.mediaRecycler);
        // Both tappable labels get press feedback.
        KeyframeEditor.setPressFeedback(generateView);
        KeyframeEditor.setPressFeedback(ratioText);
    }
    
    public void releaseResources() {

    }
    

    @Override
    public View createContentView() {
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseResources();
        // Releases the ButterKnife binding created in onCreateView.
        unbinder.unbind();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        onLoginStateChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);
    }

    /**
     * Must be set before initData runs if initMediaList is to hand the grid to the picker.
     */
    public void setOnHandlePicSelectFragmentEvent(PickerCallback picSelectCallback) {
        this.picSelectCallback = picSelectCallback;
    }

    public PictureSelectionConfig getSelectionConfig() {
        return selectionConfig;
    }

    @Override
    public void initListeners() {
        super.initListeners();
    }
}
