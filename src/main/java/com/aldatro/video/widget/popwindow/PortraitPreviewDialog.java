/*
 * Shows a full-width bottom dialog that pages through portrait styles and turns a chosen photo
 * into a portrait on the current page. A tap on start or upload runs startProcessing, then
 * prepareSelection, then checkVipAndChoose, then chooseMedia. These steps check login, first-use
 * consent, phone binding, and VIP status or a reward ad. loadAndProcessFace then crops the face
 * with cropFaceBase64 and uploads the crop. The upload callback hands the returned URL to the
 * visible page's fragment and shows progress on the start button. cachedMedia, the persisted list
 * of recent photos, and selectedItem, the entry within it, are shared by the picker, the thumbnail
 * strip and the start button. onCreateView must run before onViewCreated calls setupPager, since
 * the pager and strip need the views.
 */
package com.aldatro.video.widget.popwindow;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.base.basemodule.cache.DataCache;
import com.base.basetoolutilsmodule.text.StringUtils2;
import com.base.basetoolutilsmodule.oss.OssUploader;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.huawei.hms.mlsdk.MLAnalyzerFactory;
import com.huawei.hms.mlsdk.common.MLFrame;
import com.huawei.hms.mlsdk.face.MLFace;
import com.huawei.hms.mlsdk.face.MLFaceAnalyzer;
import com.huawei.hms.mlsdk.face.MLFaceAnalyzerSetting;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.aldatro.video.R;
import com.aldatro.video.adapter.MagicPicItemAdapter;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.base.JFTBaseFragment;
import com.aldatro.video.login.OneClickLoginManager;
import com.aldatro.video.model.CacheSelectedLocalMedia;
import com.aldatro.video.model.MagicListBean;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.xiezhen.PortraitPreviewFragment;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.utils.UserSession;
import com.aldatro.video.widget.ConfirmDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 写真预览弹窗
 */
public class PortraitPreviewDialog extends DialogFragment implements View.OnClickListener {

    private static final String TAG = PortraitPreviewDialog.class.getSimpleName();
    private ImageView helpIcon;
    private ImageView tipIcon;
    private ImageView closeButton;
    private ViewPager2 viewPager;
    private Button startButton;
    private View guideView;
    private ImageView guideArrowTop;
    private ImageView guideArrowBottom;
    private MagicListBean.FaceMagic selectedMagic;
    private List<MagicListBean.FaceMagic> magicList;
    /**
     * Holds the same list instance that SectionPagerAdapter reads, so an index in it matches a
     * pager position; sendToPreviewFragment relies on that.
     */
    private List<JFTBaseFragment> fragments = new ArrayList<>();
    private ConfirmDialog tipDialog;
    private SectionPagerAdapter pagerAdapter;
    private MagicPicItemAdapter picAdapter;
    /**
     * Loaded from and saved back to the application settings; its items run newest first and drive
     * the thumbnail strip.
     */
    private CacheSelectedLocalMedia cachedMedia;
    /**
     * Points at an element of cachedMedia.items, or is null when nothing is selected; the start
     * button reuses its file instead of opening the picker.
     */
    private CacheSelectedLocalMedia.ItemMedia selectedItem;
    private RecyclerView recyclerView;
    private View selectedStrip; //显示所有已选图片
    private View uploadButton;  //选择图片
    private View selectedMarker;//标记选择的图片
    /**
     * Kept so dismissGuide and onDestroyView can cancel the infinitely repeating arrow animations.
     */
    private ObjectAnimator guideTopAnimator;
    private ObjectAnimator guideBottomAnimator;

    /**
     * The framework uses this constructor when it recreates the fragment; magicList then stays
     * null, so setupPager builds no pages.
     */
    public PortraitPreviewDialog() {
        cachedMedia = JFTBaseApplication.instance.getSettings().getObject(CacheSelectedLocalMedia.class);
        // Pruning here already sets selectedItem to the newest surviving photo before any view
        // exists.
        pruneMissingMedia();
    }

    public PortraitPreviewDialog(ArrayList<MagicListBean.FaceMagic> magics, MagicListBean.FaceMagic app) {
        cachedMedia = JFTBaseApplication.instance.getSettings().getObject(CacheSelectedLocalMedia.class);
        pruneMissingMedia();
        magicList = magics;
        selectedMagic = app;
    }

    /**
     * The new photo goes to the front as the only selected entry. With 21 entries, subList(20,
     * 21).clear() drops the oldest one and leaves 20. The list is saved at once, then either
     * refreshed in the existing adapter or used to build the strip.
     */
    private void addSelectedMedia(String imagePath) {
        if (cachedMedia == null) {
            cachedMedia = new CacheSelectedLocalMedia();
        }
        if (cachedMedia.items == null) {
            cachedMedia.items = new ArrayList<>();
        }
        // Clears the other flags first so only the new entry stays marked as selected.
        clearSelectionFlags();
        CacheSelectedLocalMedia.ItemMedia media = new CacheSelectedLocalMedia.ItemMedia();
        media.selected = true;
        media.filePath = imagePath;
        cachedMedia.items.add(0, media);
        if (cachedMedia.items.size() > 20) {
            cachedMedia.items.subList(20, cachedMedia.items.size()).clear();
        }
        JFTBaseApplication.instance.getSettings().saveObject(cachedMedia);
        if (picAdapter != null) {
            picAdapter.setItems(cachedMedia.items);
            // Setting the adapter again makes the RecyclerView rebind every row, so the changed
            // selection flags are drawn.
            recyclerView.setAdapter(picAdapter);
        } else {
            setupPicList(cachedMedia.items);
        }
        // selectedItem is assigned only after the list is rebuilt; setupPicList does not read it.
        selectedItem = media;
    }

    /**
     * 移除原文件已不存在的媒体记录
     */
    private void pruneMissingMedia() {
        // Drops entries whose path is empty or whose file no longer exists. If any remain, the
        // first one becomes the only selected entry. The pruned list is not saved here; it is
        // stored on the next add, long click or upload.
        if (cachedMedia == null) {
            return;
        }
        // A missing or empty list needs no pruning and leaves selectedItem unset.
        if (cachedMedia.items == null || cachedMedia.items.size() <= 0) {
            return;
        }
        Iterator<CacheSelectedLocalMedia.ItemMedia> iterator = cachedMedia.items.iterator();
        while (iterator.hasNext()) {
            CacheSelectedLocalMedia.ItemMedia media = iterator.next();
            File file = TextUtils.isEmpty(media.filePath) ? null : new File(media.filePath);
            if (file == null || !file.exists()) {
                iterator.remove();
            }
        }
        if (cachedMedia.items.size() > 0) {
            clearSelectionFlags();
            selectedItem = cachedMedia.items.get(0);
            selectedItem.selected = true;
        }
    }

    /**
     * Returns the path of a saved crop around the detected face, or an empty string when the
     * analyzer finds no face. Any exception while cropping falls back to saving the whole image.
     * The analyzer is stopped on every path.
     */
    private String  cropFaceBase64(Bitmap oriBitmap) {
        int feaType = 2;
        int keyPoint = 0;
        int speedType = 2;
        int shape = 3;
        //裁剪
        MLFaceAnalyzerSetting setting = new MLFaceAnalyzerSetting.Factory()
                .setFeatureType(feaType)
                .setPerformanceType(speedType)
                .setKeyPointType(keyPoint)
                .setShapeType(shape)
                .setPoseDisabled(true)
                .create();
        MLFaceAnalyzer analyzer = MLAnalyzerFactory.getInstance().getFaceAnalyzer(setting);
        SparseArray<MLFace> result = analyzer.analyseFrame(MLFrame.fromBitmap(oriBitmap));
        // An empty result returns "" at once; loadAndProcessFace treats that as "no usable face".
        if (result.size() == 0) {
            stopAnalyzer(analyzer);
            return "";
        }
        Rect boundingBox = result.get(0).getBorder();
        Bitmap bitmap = null;
        try {
            // Pads the face box by 10% of the image size on the left and top and widens it by 20%
            // in total. For a 1000x800 image with a box at left 300, top 200, size 400x300, the
            // crop is x 200, y 120, 600x460. The size is clamped to what is left of the image past
            // the crop origin, so a face near the right or bottom edge is still cropped.
            int x = Math.max(0, boundingBox.left - (int) (oriBitmap.getWidth() * 0.1));
            int y = Math.max(0, boundingBox.top - (int) (oriBitmap.getHeight() * 0.1));
            bitmap = Bitmap.createBitmap(oriBitmap, x, y,
                    Math.min(oriBitmap.getWidth() - x, boundingBox.width() + (int) (oriBitmap.getWidth() * 0.2)), Math.min(oriBitmap.getHeight() - y, boundingBox.height() + (int) (oriBitmap.getHeight() * 0.2)));
            if (bitmap == null) {
                bitmap = oriBitmap;
            }
            // Stopped before saving; the catch block stops it through stopAnalyzer instead, which
            // also swallows errors from stop.
            analyzer.stop();
            String path = FileUtils.saveCompressedBitmap(bitmap, 50);
            return path;
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
            stopAnalyzer(analyzer);
            String path = FileUtils.saveCompressedBitmap(oriBitmap, 50);
            return path;
        }
    }

    /**
     * Wraps stop so a failure there is only logged and cannot escape from cropFaceBase64's early
     * return or catch.
     */
    private void stopAnalyzer(MLFaceAnalyzer analyzer) {
        try {
            analyzer.stop();
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    /**
     * Finds the fragment of the visible page and asks it to generate from the uploaded path. The
     * callback restores the start and upload buttons on the main thread, whatever the outcome. A
     * page that is not a PortraitPreviewFragment gets nothing, and the buttons keep their
     * in-progress state.
     */
    private void sendToPreviewFragment(String path) {
        try {
            if (viewPager != null) {
                int currentItem = viewPager.getCurrentItem();
                // The current pager position indexes fragments directly, because the adapter was
                // built from this same list.
                JFTBaseFragment fragment = fragments.get(currentItem);
                if (fragment instanceof PortraitPreviewFragment) {
                    PortraitPreviewFragment previewFragment = (PortraitPreviewFragment) fragment;
                    previewFragment.generate(path, new PortraitPreviewFragment.ResultCallback() {

                        private void resetStartButton(boolean success) {
                            if (success) {
                                // Only a successful result records on the session that the user
                                // has done a portrait.
                                UserSession.getInstance().setHasDoMagic(true);
                            }
                            startButton.setEnabled(true);
                            startButton.setText("开始制作");
                            startButton.setBackgroundResource(R.drawable.sel_pd_btn_start);
                            if (uploadButton != null) {
                                uploadButton.setEnabled(true);
                            }
                        }

                        @Override
                        public void onResult(boolean success, String resultPath) {
                            // The result may arrive off the main thread, so the button updates are
                            // posted there.
                            MainThreadHelper.getInstance().runOnMain(() -> {
                                resetStartButton(success);
                            });
                        }
                    });
                }
            }
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    private void prepareSelection(JFTBaseActivity activity, boolean flag) {
        // The one-click login runs only when phone binding is required and the stored phone is not
        // a valid number; its callback resumes the same flow through proceedAfterLogin.
        if (UserSession.getInstance().isMagicFaceBindPhone() && !StringUtils2.isPhoneNumber(UserSession.getInstance().getUserPhone())) {
            OneClickLoginManager.getInstance().setCallback(() -> {
                proceedAfterLogin(flag);
            });
            OneClickLoginManager.getInstance().startOneClickLogin(activity);
        } else {
            checkVipAndChoose(flag);
        }
    }

    /**
     * With hadSelected and an existing selection, the cached file is processed directly. Otherwise
     * the image picker opens. The context must be a JFTBaseActivity, because it is cast without a
     * check.
     */
    private void chooseMedia(boolean hadSelected) {
        if (getContext() == null) {
            return;
        }
        final JFTBaseActivity activity = (JFTBaseActivity) getContext();
        if (hadSelected && selectedItem != null) { //已选媒体
            loadAndProcessFace(activity, selectedItem.filePath);
            return;
        }
        MediaFileUtils.pickImage(activity, 1, new OnResultCallbackListener<LocalMedia>() {

            @Override
            public void onResult(List<LocalMedia> result) {
                try {
                    // Prefers the compressed file, then the cropped one, then the original path.
                    // An empty result list throws here, and the catch shows the error toast.
                    LocalMedia localMedia = result.get(0);
                    String imagePath = localMedia.getCompressPath(); //压缩图片
                    if (TextUtils.isEmpty(imagePath)) { //剪切
                        imagePath = localMedia.getCutPath();
                        if (TextUtils.isEmpty(imagePath)) { //原始图片
                            imagePath = localMedia.getRealPath();
                        }
                    }
                    // Adds and selects the photo before updateViewVisibility runs, so the upload
                    // button and marker appear for it.
                    addSelectedMedia(imagePath);
                    updateViewVisibility();
                    loadAndProcessFace(activity, imagePath);
                } catch (Exception e) {
                    LogUtils.exception(TAG, e);
                    ((JFTBaseActivity) getContext()).showToast("图片检测异常或不支持，请重新选择");
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void loadAndProcessFace(final JFTBaseActivity activity, String imagePath) {
        // The upload button stays disabled until no face is found, face processing fails, the
        // upload fails or the preview fragment reports a result.
        if (uploadButton != null) {
            uploadButton.setEnabled(false);
        }
        // Glide delivers the decoded bitmap to onResourceReady. Face detection, the crop and the
        // start of the upload all run inside that callback.
        Glide.with(getContext()).asBitmap().load(imagePath).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                try {
                    String saveFaceToPath = cropFaceBase64(resource);
                    // An empty path from cropFaceBase64 means no face was found, so the upload
                    // button is enabled again for another try.
                    if (TextUtils.isEmpty(saveFaceToPath)) {
                        activity.showToast("未检测到人脸或人脸超过1个，请重新选择");
                        if (uploadButton != null) {
                            uploadButton.setEnabled(true);
                        }
                    } else {
                        //上传文件
                        OssUploader.getInstance().uploadWithRandomName(activity, OssUploader.StorageDir.once, saveFaceToPath, new OssUploader.UploadCallback() {

                            private void updateProgress(long currentSize, long totalSize) {
                                startButton.setEnabled(false);
                                // Uses float division, so 512 of 2048 bytes gives 0.25 * 100 = 25
                                // and shows "25%"; a zero total does not throw.
                                int progress = (int) ((float) currentSize / totalSize * 100);
                                startButton.setText(progress + "%");
                                startButton.setBackgroundResource(R.drawable.bg_fc3);
                            }

                            private void onUploaded(String path) {
                                startButton.setText("制作中...");
                                startButton.setBackgroundResource(R.drawable.sel_pd_btn_start);
                                // Passes the uploaded URL on to the current preview page; the
                                // start button stays disabled until that page reports back.
                                sendToPreviewFragment(path); //发送至预览界面
                                if (selectedItem != null) {
                                    // Saves the media list again so the selection made for this
                                    // upload is kept.
                                    JFTBaseApplication.instance.getSettings().saveObject(cachedMedia);
                                }
                            }

                            @SuppressLint("SetTextI18n")
                            @Override
                            public void onProgress(long currentSize, long totalSize) {
                                MainThreadHelper.getInstance().runOnMain(() -> updateProgress(currentSize, totalSize));
                            }

                            @Override
                            public void onFailure2() {
                                MainThreadHelper.getInstance().runOnMain(() -> showFailure(activity));
                            }

                            private void showFailure(JFTBaseActivity activity) {
                                startButton.setEnabled(true);
                                activity.showToast("制作失败");
                                startButton.setText("开始制作");
                                startButton.setBackgroundResource(R.drawable.sel_pd_btn_start);
                                if (uploadButton != null) {
                                    uploadButton.setEnabled(true);
                                }
                            }

                            @Override
                            public void onSuccess(String path, String originalUrl) {
                                // Only originalUrl from the upload result reaches the preview
                                // fragment; the first argument is ignored.
                                MainThreadHelper.getInstance().runOnMain(() -> onUploaded(originalUrl));
                            }
                        });
                    }
                } catch (Exception e) {
                    LogUtils.exception(TAG, e);
                    activity.showToast("人脸检测异常，请选择人脸居中图像");
                    if (uploadButton != null) {
                        uploadButton.setEnabled(true);
                    }
                }
            }
        });
    }



    /**
     * Returns the pager position of the style whose id equals selectedMagic's id, found through
     * indexOf. Returns 0 when either is null or no id matches.
     */
    private int findSelectedMagicIndex() {
        if (selectedMagic != null && magicList != null) {
            for (MagicListBean.FaceMagic app : magicList) {
                if (app.id.equals(this.selectedMagic.id)) {
                    return magicList.indexOf(app);
                }
            }
        }
        return 0;
    }


    /**
     * Builds the horizontal thumbnail strip over items, which is cachedMedia.items when called
     * from this class. Taps and long taps change that list and selectedItem directly.
     */
    private void setupPicList(final List<CacheSelectedLocalMedia.ItemMedia> items) {
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        // Keeps up to 20 rows cached, the same number addSelectedMedia keeps in the list.
        recyclerView.setItemViewCacheSize(20);
        picAdapter = new MagicPicItemAdapter(getContext(), items, new MagicPicItemAdapter.ItemActionListener() {

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onItemClick(CacheSelectedLocalMedia.ItemMedia item) {
                clearSelectionFlags();
                // Tapping the selected thumbnail again clears the selection; tapping another one
                // moves the selection to it.
                if (item == selectedItem) {
                    item.selected = false;
                    selectedItem = null;
                } else {
                    item.selected = true;
                    selectedItem = item;
                }
                updateViewVisibility();
                picAdapter.setItems(items);
                recyclerView.setAdapter(picAdapter);
            }

            @Override
            public void onItemLongClick(CacheSelectedLocalMedia.ItemMedia item) {
                // A long tap deletes the entry and saves the list at once. If it was the selected
                // one, selectedItem is cleared so the start button opens the picker again.
                items.remove(item);
                JFTBaseApplication.instance.getSettings().saveObject(cachedMedia);
                if (item == selectedItem) {
                    selectedItem = null;
                }
                picAdapter.setItems(items);
                recyclerView.setAdapter(picAdapter);
                updateViewVisibility();
            }
        });
        recyclerView.setAdapter(picAdapter);
    }


    /**
     * Looks up every view and wires the click listener; the help and tip icons are hidden from the
     * start.
     */
    private void initViews(View view) {
        helpIcon = view.findViewById(R.id.iv_help_icon);
        tipIcon = view.findViewById(R.id.iv_tips);
        closeButton = view.findViewById(R.id.iv_close);
        viewPager = view.findViewById(R.id.vp_list);
        startButton = view.findViewById(R.id.btn_start);
        guideView = view.findViewById(R.id.v_inguide);
        guideArrowTop = view.findViewById(R.id.iv_up);
        guideArrowBottom = view.findViewById(R.id.iv_down);
        recyclerView = view.findViewById(R.id.list_selected);
        selectedStrip = view.findViewById(R.id.iv_shiliang);
        selectedMarker = view.findViewById(R.id.iv_bg);
        uploadButton = view.findViewById(R.id.btn_upload);
        helpIcon.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        tipIcon.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        helpIcon.setVisibility(View.GONE);
        tipIcon.setVisibility(View.GONE);
        // Created once per view so startProcessing can reuse it for the consent prompt.
        tipDialog = new ConfirmDialog(getContext());

    }

    /**
     * Runs as the one-click login callback set in prepareSelection, and resumes the flow with the
     * same flag.
     */
    private void proceedAfterLogin(boolean useSelected) {
        checkVipAndChoose(useSelected);
    }

    private void markFirstUseAndProceed(JFTBaseActivity activity, boolean flag) {
        // Stores the consent flag so startProcessing skips the notice next time, then continues as
        // if consent had been given before.
        JFTBaseApplication.instance.getSettings().putBoolean("isNotFirstDoPortrait", true);
        prepareSelection(activity, flag);
    }

    private void dismissGuide(View view) {
        // Stores that the guide was seen, so showGuideAnimation keeps it hidden from then on.
        DataCache.getInstance().putBoolean("hasShowSamePreviewGuild", true);
        guideView.setVisibility(View.GONE);
        cancelGuideAnimation();
    }

    private void cancelGuideAnimation() {
        if (guideTopAnimator != null) {
            guideTopAnimator.cancel();
        }
        if (guideBottomAnimator != null) {
            guideBottomAnimator.cancel();
        }
    }

    /**
     * Clears the login callback first, so a later login elsewhere no longer calls back into this
     * dialog.
     */
    private void checkVipAndChoose(boolean hasSelected) {
        OneClickLoginManager.getInstance().setCallback(null);
        JFTBaseActivity activity = (JFTBaseActivity) getContext();
        if (activity == null) {
            return;
        }
        boolean hasWatchAd = JFTBaseApplication.instance.getSettings().getBoolean("hasShowPortraitAd");
        //判断是否是vip
        if (UserSession.getInstance().isMagicAiDraw() || UserSession.getInstance().isReady() || hasWatchAd) {
            if (UserSession.getInstance().isReady()) {
                chooseMedia(hasSelected);
            } else {
                activity.showToast("您需要购买VIP才能使用此功能");
                activity.showVipPage("视频换装");
            }
        } else {
            //调用看广告免费使用
            activity.showRewardAd(new JFTBaseActivity.RewardCallback() {
                @Override
                public void onRewardClosed() {
                    JFTBaseApplication.instance.getSettings().putBoolean("hasShowPortraitAd", true);
                    chooseMedia(hasSelected);
                }

                @Override
                public void onRewardVerified(Object s) {

                }
            }, UserSession.getInstance().getAdText(7));
        }
    }

    /**
     * The upload button and the selection marker show only while there is a selection; the strip
     * shows while any cached photo exists.
     */
    private void updateViewVisibility() {
        if (uploadButton != null) {
            uploadButton.setVisibility(selectedItem == null ? View.GONE : View.VISIBLE);
        }
        if (selectedMarker != null) {
            selectedMarker.setVisibility(selectedItem == null ? View.GONE : View.VISIBLE);
        }
        if (cachedMedia != null && cachedMedia.items != null && cachedMedia.items.size() > 0) {
            selectedStrip.setVisibility(View.VISIBLE);
        } else {
            selectedStrip.setVisibility(View.GONE);
        }
    }

    /**
     * Checks in this order: login, then the one-time consent notice, then prepareSelection. Each
     * failed check stops the flow here. flag says whether the current selection may be reused
     * instead of opening the picker.
     */
    private void startProcessing(boolean flag) {
        if (getContext() == null) {
            return;
        }
        final JFTBaseActivity activity = (JFTBaseActivity) getContext();
        if (!activity.isLoggedIn()) {
            activity.showToast("请先登录");
            activity.requestLogin(false);
        } else if (!JFTBaseApplication.instance.getSettings().getBoolean("isNotFirstDoPortrait")) {
            // The dialog is shown before its texts and callback are set; the flow continues only
            // from that callback.
            tipDialog.show();
            tipDialog.setContent("温馨提示");
            tipDialog.setTitleText("此功能需要您上传图片或视频至服务器处理，如果上传的素材包含您的人像，需要您知晓并同意使用，我们会严格对上传的素材保密并即使销毁。如果你上传的素材包含他人的人像，请你上传前取得人同意后操作，否则，造成的一切后果由您承担");
            tipDialog.showCancelButton();
            tipDialog.setCallback(() -> {
                markFirstUseAndProceed(activity, flag);
            });
        } else {
            prepareSelection(activity, flag);
        }
    }

    private void showGuideAnimation() {
        // A true value means the guide was already dismissed once, so it stays hidden.
        boolean isFirstUse = DataCache.getInstance().getBoolean("hasShowSamePreviewGuild");
        if (isFirstUse) {
            guideView.setVisibility(View.GONE);
            return;
        }
        guideView.setVisibility(View.VISIBLE);
        guideView.setOnClickListener(view -> {
            dismissGuide(view);
        });
        //上下移动动画
        ObjectAnimator animator = ObjectAnimator.ofFloat(guideArrowTop, "translationY", new float[]{0f, -100f, 0f});
        animator.setDuration(2000L);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.start();
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(guideArrowBottom, "translationY", new float[]{0f, 100f, 0f});
        animator2.setDuration(2000L);
        animator2.setRepeatCount(ValueAnimator.INFINITE);
        animator2.setRepeatMode(ValueAnimator.RESTART);
        animator2.start();
        guideTopAnimator = animator;
        guideBottomAnimator = animator2;
    }

    private void setupPager() {
        try {
            // The guide runs before the magicList checks, so it shows even when there are no
            // pages.
            showGuideAnimation();
            if (magicList == null) {
                return;
            }
            if (magicList.size() <= 0) {
                return;
            }
            // Clearing first keeps the list the adapter reads from holding one fragment per style.
            fragments.clear();
            for (MagicListBean.FaceMagic app : magicList) {
                fragments.add(PortraitPreviewFragment.newInstance(app));
            }
            pagerAdapter = new SectionPagerAdapter(getActivity(), fragments);
            viewPager.setAdapter(pagerAdapter);
            // Keeps selectedMagic in step with the visible page, so the page index stays right
            // after the user swipes.
            viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageScrollStateChanged(int state) {
                    super.onPageScrollStateChanged(state);
                }

                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);

                    try {
                        selectedMagic = magicList.get(position);
                    } catch (Exception e) {
                        LogUtils.exception(TAG, e);
                    }
                }
            });
            // Jumps without scrolling to the page of the style passed in, or to page 0.
            viewPager.setCurrentItem(findSelectedMagicIndex(), false);
            updateViewVisibility();
            // The strip is built only once the views exist, with the list pruned in the
            // constructor.
            if (cachedMedia != null && cachedMedia.items != null) {
                setupPicList(cachedMedia.items);
            }
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    //清除全部标记
    public void clearSelectionFlags() {
        if (cachedMedia == null) {
            cachedMedia = new CacheSelectedLocalMedia();
        }
        if (cachedMedia.items == null) {
            cachedMedia.items = new ArrayList<>();
        } else {
            for (CacheSelectedLocalMedia.ItemMedia item : cachedMedia.items) {
                item.selected = false;
            }
        }
    }

    /**
     * 安全的显示弹窗
     */
    public void showDialogSafely(FragmentManager fragmentManager, String tag) {
        // Does what show() does but commits with commitAllowingStateLoss. An already added dialog
        // is left alone. The two private DialogFragment fields are set by reflection; if either
        // lookup fails, the exception is logged and nothing is added.
        try {
            if (isAdded()) {
                return;
            }
            Field dismissField = DialogFragment.class.getDeclaredField("mDismissed");
            dismissField.setAccessible(true);
            dismissField.set(this, false);

            Field shownByMeField = DialogFragment.class.getDeclaredField("mShownByMe");
            shownByMeField.setAccessible(true);
            shownByMeField.set(this, true);
            // 使用 commitAllowingStateLoss 避免状态丢失异常
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }


    @Override
    public void dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss();
        // Drops the pending login callback, so a later login does not resume this dialog's flow.
        OneClickLoginManager.getInstance().setCallback(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismissAllowingStateLoss();
                break;
            case R.id.btn_upload:
                // Always opens the picker, even though this button is shown only while a photo is
                // selected.
                startProcessing(false);
                break;
            case R.id.btn_start:
                // Reuses the selected photo when there is one; otherwise the picker opens.
                startProcessing(selectedItem != null);
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the full-screen style without a title, anchored to the bottom at full width; taps
        // outside do not close it.
        final Dialog dialog = new Dialog(getActivity(), R.style.full_screen_dialog_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Gives the dialog a content view of its own; the view from onCreateView is the one the
        // fragment manages.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_portrait_preview, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.RechargePageStyle);
        //编辑WindowManager
        WindowManager.LayoutParams params = window.getAttributes();
        //设置对齐方式
        params.gravity = Gravity.BOTTOM;
        //宽度为全屏
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        //重新设置
        window.setAttributes(params);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.dialog_portrait_preview, null);
        initViews(root);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupPager();
    }

    @Override
    public void onDestroyView() {
        // Cancels the infinite arrow animators before the views go away.
        cancelGuideAnimation();
        super.onDestroyView();
    }

    /**
     * Serves the prebuilt fragments in list order instead of creating new ones.
     */
    public static class SectionPagerAdapter extends FragmentStateAdapter {
        private List<JFTBaseFragment> fragments;

        public SectionPagerAdapter(@NonNull FragmentActivity fragmentActivity, List<JFTBaseFragment> fragments) {
            super(fragmentActivity);
            this.fragments = fragments;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }

        @Override
        public long getItemId(int position) {
            // Each fragment instance's hash is its item id, so ids stay with instances rather than
            // positions.
            return fragments.get(position).hashCode();
        }

        @Override
        public boolean containsItem(long itemId) {
            // Reports an id as present only while its fragment is still in the list; this is how
            // FragmentStateAdapter finds pages that have been removed.
            for (JFTBaseFragment fragment : fragments) {
                if (fragment.hashCode() == itemId) {
                    return true;
                }
            }
            return false;
        }
    }


}
