/*
 * Bottom dialog that pages through face-magic templates and keeps a strip of up to 20 recently
 * used photos. A make request passes several gates in order: login, optional phone binding, a
 * one-time consent prompt, then a reward-ad or isReady check. It then reuses the selected photo or
 * opens the picker, finds a face with the HMS ML face analyzer, crops around it, uploads the crop
 * through OssUploader, and hands the URL to the current page's MagicPreviewFragment. The methods
 * share cachedMedia (persisted in app settings), selectedMedia (an entry of cachedMedia.items or
 * null) and the fragments list, which the pager adapter reads directly. makeButton and clearButton
 * are disabled while work runs and re-enabled by callbacks posted to the main thread.
 */
package com.aldatro.video.widget.popwindow;

import android.animation.ObjectAnimator;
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
import com.aldatro.video.ui.baidu.MagicPreviewFragment;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.same.SamePreviewFragment;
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
 * Views exist only between onCreateView and onDestroyView; methods that touch makeButton,
 * guideView or selectedContainer run inside that window.
 */
public class MagicPreviewDialog extends DialogFragment implements View.OnClickListener {
    private static final String TAG = MagicPreviewDialog.class.getSimpleName();
    private ImageView ivBack;
    private ImageView ivAddMedia;
    private ImageView closeButton;
    private ViewPager2 viewPager;
    private com.aldatro.video.widget.popwindow.MagicPreviewDialog.SectionPagerAdapter pagerAdapter;
    private List<MagicListBean.FaceMagic> faceMagicList;
    /**
     * Holds one MagicPreviewFragment per FaceMagic, in faceMagicList order, so a pager position is
     * also an index into faceMagicList; applyMagicEffect and onPageSelected both rely on this.
     */
    private List<JFTBaseFragment> fragments = new ArrayList<>();
    /**
     * Field initializers run before either constructor body, so loadSelectedMedia already sees
     * this value; it is null when nothing has been saved yet.
     */
    private CacheSelectedLocalMedia cachedMedia = JFTBaseApplication.instance.getSettings().getObject(CacheSelectedLocalMedia.class);
    private MagicListBean.FaceMagic selectedFaceMagic;
    private Button makeButton;
    private View guideView;
    private ImageView guideArrowDown;
    private ImageView guideArrowUp;
    private RecyclerView recyclerView;
    private MagicPicItemAdapter picAdapter;
    /**
     * Either null or an element of cachedMedia.items whose selected flag is true; a make tap
     * reuses its file instead of opening the picker.
     */
    private CacheSelectedLocalMedia.ItemMedia selectedMedia;
    private View selectedContainer;
    private ConfirmDialog loadingDialog;
    private View selectedTip;
    private View clearButton;
    /**
     * Kept so the infinitely repeating guide animations can be cancelled from onGuideClick and
     * onDestroyView.
     */
    private ObjectAnimator guideUpAnimator;
    private ObjectAnimator guideDownAnimator;

    /**
     * With this constructor faceMagicList stays null, so setupViewPager only handles the guide and
     * creates no pages.
     */
    public MagicPreviewDialog() {
        loadSelectedMedia();
    }

    /**
     * The list reference is kept as passed; findCurrentMagicIndex later locates selectFaceMagic in
     * it by id.
     */
    public MagicPreviewDialog(ArrayList<MagicListBean.FaceMagic> faceMagicList, MagicListBean.FaceMagic selectFaceMagic) {
        loadSelectedMedia();
        this.faceMagicList = faceMagicList;
        this.selectedFaceMagic = selectFaceMagic;
    }

    /**
     * cachedMedia and its list are created on demand, so the first pick works even when settings
     * held nothing. Flags are cleared before the insert, which leaves only the new entry selected.
     */
    private void addMediaToSelection(String filePath) {
        if (cachedMedia == null) {
            cachedMedia = new CacheSelectedLocalMedia();
        }
        if (cachedMedia.items == null) {
            cachedMedia.items = new ArrayList<>();
        }
        clearSelectedFlags();
        CacheSelectedLocalMedia.ItemMedia item = new CacheSelectedLocalMedia.ItemMedia();
        item.selected = true;
        item.filePath = filePath;
        // Newest first, capped at 20. With 20 stored, adding one makes 21, and clearing
        // subList(20, size) drops the oldest, which was at index 20.
        cachedMedia.items.add(0, item);
        if (cachedMedia.items.size() > 20) {
            cachedMedia.items.subList(20, cachedMedia.items.size()).clear();
        }
        // Persisted before the strip is refreshed, so the new entry is stored even if no view
        // exists yet.
        JFTBaseApplication.instance.getSettings().saveObject(cachedMedia);
        // Setting the adapter again forces the strip to rebind. When no adapter exists yet,
        // setupPicAdapter builds one over cachedMedia.items itself.
        if (picAdapter != null) {
            picAdapter.setItems(cachedMedia.items);
            recyclerView.setAdapter(picAdapter);
        } else {
            setupPicAdapter(cachedMedia.items);
        }
        // Pointing selectedMedia at the new entry makes the next make tap reuse this photo.
        selectedMedia = item;
    }

    /**
     * Called from the constructors before any view exists, so it touches data only.
     */
    private void loadSelectedMedia() {
        if (cachedMedia == null) {
            return;
        }
        // A missing or empty list returns here. Nothing is pruned and nothing is selected.
        if (cachedMedia.items == null || cachedMedia.items.size() <= 0) {
            return;
        }
        // Drops entries with an empty path or a file that no longer exists. For example, three
        // entries whose middle file was deleted leave two, with the newest still first. The
        // pruning stays in memory until a later saveObject call.
        Iterator<CacheSelectedLocalMedia.ItemMedia> iterator = cachedMedia.items.iterator();
        while (iterator.hasNext()) {
            CacheSelectedLocalMedia.ItemMedia media = iterator.next();
            if (TextUtils.isEmpty(media.filePath) || !(new File(media.filePath)).exists()) {
                iterator.remove();
            }
        }
        // The newest surviving entry becomes the selection; if every entry was pruned,
        // selectedMedia stays null.
        if (cachedMedia.items.size() > 0) {
            clearSelectedFlags();
            selectedMedia = cachedMedia.items.get(0);
            selectedMedia.selected = true;
        }
    }

    /**
     * Runs the face analyzer synchronously on the bitmap and crops around the first face found,
     * adding a margin clamped to the bitmap edges. It returns an empty string when no face is
     * found, which startFaceMagic treats as a detection failure. Otherwise it returns what
     * FileUtils.saveCompressedBitmap gives for the crop with argument 50, and that value is then
     * uploaded as a file path.
     */
    private String cropFaceToBase64(Bitmap originalBitmap) {
        MLFaceAnalyzerSetting setting = new MLFaceAnalyzerSetting.Factory().setFeatureType(2).setPerformanceType(2).setKeyPointType(0).setShapeType(3).setPoseDisabled(true).create();
        MLFaceAnalyzer analyzer = MLAnalyzerFactory.getInstance().getFaceAnalyzer(setting);
        MLFrame mlFrame = MLFrame.fromBitmap(originalBitmap);
        SparseArray<MLFace> faces = analyzer.analyseFrame(mlFrame);
        // The analyzer is stopped on this early return as well as on the other exits.
        if (faces.size() == 0) {
            stopAnalyzer(analyzer);
            return "";
        }
        // Only the first entry of the result is used, whatever the number of faces.
        Rect border = faces.get(0).getBorder();
        Bitmap cropedBitmap = null;
        try {
            // Margins are 10% of the image on each side. For a 1000x800 bitmap with a face at left
            // 300, top 200, size 200x250: expandX=100 and expandY=80, so x=200 and y=120,
            // width=min(800, 400)=400 and height=min(680, 410)=410.
            int expandY = (int) (originalBitmap.getHeight() * 0.1);
            int expandX = (int) (originalBitmap.getWidth() * 0.1);
            int x = Math.max(0, border.left - expandX);
            int y = Math.max(0, border.top - expandY);
            // The min keeps the crop inside the right and bottom edges. When x was clamped to 0
            // the box still grows by the full 20%, so the margins become uneven rather than
            // shrinking.
            int width = Math.min(originalBitmap.getWidth() - x, border.width() + (int) (originalBitmap.getWidth() * 0.2));
            int height = Math.min(originalBitmap.getHeight() - y, border.height() + (int) (originalBitmap.getHeight() * 0.2));
            cropedBitmap = Bitmap.createBitmap(originalBitmap, x, y, width, height);
            // Falls back to the whole bitmap if no crop bitmap comes back.
            if (cropedBitmap == null) {
                cropedBitmap = originalBitmap;
            }

            analyzer.stop();
            return FileUtils.saveCompressedBitmap(cropedBitmap, 50);
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
            stopAnalyzer(analyzer);
            return FileUtils.saveCompressedBitmap(originalBitmap, 50);
        }
    }

    /**
     * Wraps stop so that a failure there is only logged and does not replace the caller's return
     * value.
     */
    private void stopAnalyzer(MLFaceAnalyzer analyzer) {
        try {
            analyzer.stop();
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    /**
     * 应用魔术效果
     */
    private void applyMagicEffect(String url) {
        // Asks the current page's fragment to generate with the uploaded URL. Callbacks hop to the
        // main thread through MainThreadHelper before touching buttons. If the current page is not
        // a MagicPreviewFragment, nothing is called, and the buttons keep the state the upload
        // success left them in. Exceptions such as a bad index are logged.
        try {
            if (viewPager != null) {
                int position = viewPager.getCurrentItem();
                JFTBaseFragment fragment = fragments.get(position);
                if (fragment instanceof MagicPreviewFragment) {
                    ((MagicPreviewFragment) fragment).generateFace(url, new MagicPreviewFragment.ProcessCallback() {
                        // Success sets hasDoMagic, which lets checkVipAndMagic skip its reward-ad
                        // branch later. Both buttons are re-enabled on success and on failure.
                        private void restoreMakeButton(boolean isSuccess) {
                            if (isSuccess) {
                                UserSession.getInstance().setHasDoMagic(true);
                            }
                            makeButton.setEnabled(true);
                            makeButton.setText("开始制作");
                            makeButton.setBackgroundResource(R.drawable.icon_used_ai_four);
                            if (clearButton != null) {
                                clearButton.setEnabled(true);
                            }
                        }

                        // Shows progress text on the button and leaves makeButton's enabled state
                        // unchanged, so only onFinished re-enables it.
                        private void setStatusText(String statusText) {
                            makeButton.setText(statusText);
                            makeButton.setBackgroundResource(R.drawable.icon_used_ai_four);
                            if (clearButton != null) {
                                clearButton.setEnabled(true);
                            }
                        }

                        @Override
                        public void onFinished(boolean isSuccess, String path) {
                            MainThreadHelper.getInstance().runOnMain(() -> restoreMakeButton(isSuccess));
                        }

                        @Override
                        public void onStatus(String statusText) {
                            MainThreadHelper.getInstance().runOnMain(() -> setStatusText(statusText));
                        }
                    });
                }
            }
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    /**
     * Assumes the host context is a JFTBaseActivity. With useCache and an existing selection, the
     * picker is skipped and the selected file goes straight to startFaceMagic.
     */
    private void chooseMedia(final boolean useCache) {
        if (this.getContext() == null) {
            return;
        }
        final JFTBaseActivity activity = (JFTBaseActivity) this.getContext();
        if (useCache && selectedMedia != null) {
            startFaceMagic(activity, selectedMedia.filePath);
            return;
        }
        MediaFileUtils.pickImage(activity, 1, new OnResultCallbackListener<LocalMedia>() {
            // The path falls back from the compressed path to the cut path to the real path. The
            // photo is added to the strip before face work begins, so it stays listed even if
            // detection fails. Any exception here, including an empty result list, logs the error
            // and shows a toast.
            @Override
            public void onResult(List<LocalMedia> result) {
                try {
                    LocalMedia localMedia = result.get(0);
                    String path = localMedia.getCompressPath();
                    if (TextUtils.isEmpty(path)) {
                        path = localMedia.getCutPath();
                        if (TextUtils.isEmpty(path)) {
                            path = localMedia.getRealPath();
                        }
                    }
                    String finalPath = path;
                    addMediaToSelection(path);
                    updateSelectionViews();
                    startFaceMagic(activity, finalPath);
                } catch (Exception e) {
                    LogUtils.exception(MagicPreviewDialog.TAG, e);
                    ((JFTBaseActivity) getContext()).showToast("图片检测异常或不支持，请重新选择");
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Glide decodes the path into a bitmap and delivers it on the main thread, where face
     * detection runs inside the callback. An empty crop result shows a toast and re-enables the
     * clear button. Otherwise the crop is uploaded, and the returned URL goes to applyMagicEffect.
     */
    private void startFaceMagic(JFTBaseActivity activity, String path) {
        // The clear button stays disabled until a detection failure, an upload failure or a magic
        // callback re-enables it.
        View view = clearButton;
        if (view != null) {
            view.setEnabled(false);
        }
        Glide.with(MagicPreviewDialog.this.getContext()).asBitmap().load(path).into(new SimpleTarget<Bitmap>() {

            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                try {
                    String outPath = cropFaceToBase64(resource);
                    if (TextUtils.isEmpty(outPath)) {
                        activity.showToast("未检测到人脸或人脸超过1个，请重新选择");
                        if (clearButton != null) {
                            clearButton.setEnabled(true);
                        }
                    } else {
                        OssUploader.getInstance().uploadWithRandomName(activity, OssUploader.StorageDir.once, outPath, new OssUploader.UploadCallback() {
                            // Progress is shown as a whole percentage, for example 512 of 2048
                            // bytes gives 0.25 * 100 = "25%". Disabling makeButton here blocks a
                            // second make tap while the upload runs.
                            @SuppressLint("SetTextI18n")
                            @Override
                            public void onProgress(long currentSize, long totalSize) {
                                MainThreadHelper.getInstance().runOnMain(() -> {
                                    makeButton.setEnabled(false);
                                    makeButton.setText(((int) ((currentSize * 1.0f / totalSize) * 100)) + "%");
                                    makeButton.setBackgroundResource(R.drawable.icon_used_ai_three);
                                });
                            }

                            // Saves cachedMedia again only when a selection exists, after starting
                            // the magic with the URL.
                            @Override
                            public void onSuccess(String objectName, String url) {
                                MainThreadHelper.getInstance().runOnMain(() -> {
                                    makeButton.setText("制作中...");
                                    makeButton.setBackgroundResource(R.drawable.icon_used_ai_four);
                                    applyMagicEffect(url);
                                    if (selectedMedia != null) {
                                        JFTBaseApplication.instance.getSettings().saveObject(cachedMedia);
                                    }
                                });
                            }

                            // Restores both buttons so the user can retry.
                            @Override
                            public void onFailure() {
                                MainThreadHelper.getInstance().runOnMain(() -> {
                                    makeButton.setEnabled(true);
                                    activity.showToast("制作失败");
                                    makeButton.setText("开始制作");
                                    makeButton.setBackgroundResource(R.drawable.icon_used_ai_four);
                                    if (clearButton != null) {
                                        clearButton.setEnabled(true);
                                    }
                                });
                            }
                        });
                    }
                } catch (Exception e) {
                    // Covers exceptions from cropping and from starting the upload. Both buttons
                    // are not restored here, only the clear button.
                    LogUtils.exception(MagicPreviewDialog.TAG, e);
                    activity.showToast("人脸检测异常，请选择人脸居中图像");
                    if (clearButton != null) {
                        clearButton.setEnabled(true);
                    }
                }
            }
        });
    }


    /**
     * Called when a drag starts; it acts only on fragments that are SamePreviewFragment instances.
     */
    private void pauseSamePreviews() {
        if (fragments == null || fragments.size() <= 0) {
            return;
        }
        for (JFTBaseFragment fragment : fragments) {
            if (fragment instanceof SamePreviewFragment) {
                ((SamePreviewFragment) fragment).pauseAndRemember();
            }
        }
    }

    /**
     * Matches by id rather than by reference, so a FaceMagic from another list instance still
     * matches. The first match's index is returned, for example 2 for the third entry; the result
     * is 0 when either value is null or nothing matches.
     */
    private int findCurrentMagicIndex() {
        if (selectedFaceMagic != null && faceMagicList != null) {
            for (MagicListBean.FaceMagic item : faceMagicList) {
                if (item.id.equals(selectedFaceMagic.id)) {
                    return faceMagicList.indexOf(item);
                }
            }
        }
        return 0;
    }

    /**
     * Called when scrolling settles, so MagicPreviewFragment pages can resume playback they had
     * pending.
     */
    private void resumeMagicPreviews() {
        if (fragments == null || fragments.size() <= 0) {
            return;
        }
        for (JFTBaseFragment fragment : fragments) {
            if (fragment instanceof MagicPreviewFragment) {
                ((MagicPreviewFragment) fragment).resumeIfPendingPlayback();
            }
        }
    }

    /**
     * items is expected to be cachedMedia.items itself. The long-click handler removes from items
     * and then saves cachedMedia, which stores the removal only because both refer to the same
     * list. The view cache of 20 matches the 20-entry cap in addMediaToSelection.
     */
    private void setupPicAdapter(final List<CacheSelectedLocalMedia.ItemMedia> items) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setItemViewCacheSize(20);
        picAdapter = new MagicPicItemAdapter(this.getContext(), items, new MagicPicItemAdapter.ItemActionListener() {
            // Tapping the selected entry deselects it; tapping another entry selects that one.
            // Flags are cleared first, so at most one entry stays selected.
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onItemClick(CacheSelectedLocalMedia.ItemMedia cacheItem) {
                clearSelectedFlags();
                if (cacheItem == selectedMedia) {
                    cacheItem.selected = false;
                    selectedMedia = null;
                } else {
                    cacheItem.selected = true;
                    selectedMedia = cacheItem;
                }
                updateSelectionViews();
                picAdapter.setItems(items);
                recyclerView.setAdapter(picAdapter);
            }

            // Removes and persists the entry and drops the selection if the removed entry was
            // selected.
            @Override
            public void onItemLongClick(CacheSelectedLocalMedia.ItemMedia cacheItem) {
                items.remove(cacheItem);
                JFTBaseApplication.instance.getSettings().saveObject(cachedMedia);
                if (cacheItem == selectedMedia) {
                    selectedMedia = null;
                }
                picAdapter.setItems(items);
                recyclerView.setAdapter(picAdapter);
                updateSelectionViews();
            }
        });
        this.recyclerView.setAdapter(picAdapter);

    }

    /**
     * Every id looked up here must exist in fragment_magic_preview, since listeners are set on the
     * results without null checks.
     */
    private void initViews(View rootView) {
        ivBack = rootView.findViewById(R.id.iv_back);
        ivAddMedia = rootView.findViewById(R.id.iv_add_video);
        closeButton = rootView.findViewById(R.id.iv_close);
        viewPager = rootView.findViewById(R.id.view_pager);
        makeButton = rootView.findViewById(R.id.make_button);
        guideView = rootView.findViewById(R.id.guild_view);
        guideArrowUp = rootView.findViewById(R.id.guild_arrow_up);
        guideArrowDown = rootView.findViewById(R.id.guild_arrow_down);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        selectedContainer = rootView.findViewById(R.id.selected_container);
        selectedTip = rootView.findViewById(R.id.selected_tip);
        clearButton = rootView.findViewById(R.id.clear_button);

        ivBack.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        ivAddMedia.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        makeButton.setOnClickListener(this);

        ivBack.setVisibility(View.GONE);
        ivAddMedia.setVisibility(View.GONE);
        // Created here because it needs the context, which exists only once the fragment is
        // attached.
        loadingDialog = new ConfirmDialog(getContext());
    }

    /**
     * Goes straight to checkVipAndMagic, skipping the login, phone and consent steps of
     * startMagicFlow.
     */
    private void proceedWithMagic(final boolean useCache) {
        checkVipAndMagic(useCache);
    }

    /**
     * Runs when the consent prompt is accepted. The stored flag makes startMagicFlow skip the
     * prompt next time.
     */
    private void markFirstMagicAndProceed(boolean useCache) {
        JFTBaseApplication.instance.getSettings().putBoolean("isNotFirstDoMagic", true);
        checkVipAndMagic(useCache);
    }

    /**
     * The flag goes to DataCache, the same store startGuideAnimation reads, so the guide does not
     * show again.
     */
    private void onGuideClick(View view) {
        DataCache.getInstance().putBoolean("hasShowSamePreviewGuild", true);
        guideView.setVisibility(View.GONE);
        cancelGuideAnimation();
    }

    /**
     * Either animator is null if the guide was never started.
     */
    private void cancelGuideAnimation() {
        if (guideUpAnimator != null) {
            guideUpAnimator.cancel();
        }
        if (guideDownAnimator != null) {
            guideDownAnimator.cancel();
        }
    }

    /**
     * Clears any pending login callback so an earlier phone-binding request cannot restart the
     * flow later.
     */
    private void checkVipAndMagic(boolean useCache) {
        OneClickLoginManager.getInstance().setCallback(null);
        final JFTBaseActivity activity = (JFTBaseActivity) this.getContext();
        if (activity == null) {
            return;
        }
        // The local is named isNotFirstDoMagic but reads the hasShowMagicAd key, the same key set
        // when the ad closes.
        boolean isNotFirstDoMagic = JFTBaseApplication.instance.getSettings().getBoolean("hasShowMagicAd");
        // A user who has never made magic, is not isReady and has not seen the ad gets one reward
        // ad, and closing it opens the picker. On the next tap the key is set, so the same user
        // reaches the VIP branch below.
        if (!UserSession.getInstance().isHasDoMagic() && !UserSession.getInstance().isReady() && !isNotFirstDoMagic) {
            activity.showRewardAd(new JFTBaseActivity.RewardCallback() {
                @Override
                public void onRewardVerified(Object result) {
                }

                @Override
                public void onRewardClosed() {
                    JFTBaseApplication.instance.getSettings().putBoolean("hasShowMagicAd", true);
                    chooseMedia(useCache);
                }
            }, UserSession.getInstance().getAdText(7));
            return;
        }
        if (!UserSession.getInstance().isReady()) {
            activity.showToast("您需要购买VIP才能使用此功能");
            activity.showVipPage("视频换装");
            return;
        }
        chooseMedia(useCache);
    }

    /**
     * The clear button and tip show only with a selection; the strip container shows whenever any
     * cached entry exists, selected or not.
     */
    private void updateSelectionViews() {
        if (clearButton != null) {
            clearButton.setVisibility(selectedMedia == null ? View.GONE : View.VISIBLE);
        }
        if (selectedTip != null) {
            selectedTip.setVisibility(selectedMedia == null ? View.GONE : View.VISIBLE);
        }
        if (cachedMedia != null &&
                cachedMedia.items != null &&
                cachedMedia.items.size() > 0) {
            selectedContainer.setVisibility(View.VISIBLE);
        } else {
            selectedContainer.setVisibility(View.GONE);
        }

    }

    /**
     * The gates run in order: login, phone binding when required, one-time consent, then
     * checkVipAndMagic. Each gate that stops the flow returns before the later steps.
     */
    private void startMagicFlow(final boolean useCache) {
        if (this.getContext() == null) {
            return;
        }
        final JFTBaseActivity activity = (JFTBaseActivity) this.getContext();
        if (!activity.isLoggedIn()) {
            activity.showToast("请先登录");
            activity.requestLogin(false);
            return;
        }
        if (UserSession.getInstance().isMagicFaceBindPhone() &&
                StringUtils2.isEmpty(UserSession.getInstance().getUserPhone())) {


            // After the phone-binding login, the flow starts again from the top, so the consent
            // flag is checked before checkVipAndMagic.
            OneClickLoginManager.getInstance().setCallback(() -> startMagicFlow(useCache));
            OneClickLoginManager.getInstance().startOneClickLogin(activity);
            return;
        }
        // Until consent is given, the confirm dialog is shown; its callback sets the flag and
        // continues.
        if (!JFTBaseApplication.instance.getSettings().getBoolean("isNotFirstDoMagic")) {
            loadingDialog.show();
            loadingDialog.setContent("温馨提示");
            loadingDialog.setTitleText("此功能需要您上传图片或视频至服务器处理，如果上传的素材包含您的人像，需要您知晓并同意使用，我们会严格对上传的素材保密并即使销毁。如果你上传的素材包含他人的人像，请你上传前取得人同意后操作，否则，造成的一切后果由您承担");
            loadingDialog.showCancelButton();
            loadingDialog.setCallback(() -> markFirstMagicAndProceed(useCache));
            return;
        }
        checkVipAndMagic(useCache);
    }


    /**
     * The guide shows until it has been tapped once, as recorded in DataCache.
     */
    private void startGuideAnimation() {
        if (DataCache.getInstance().getBoolean("hasShowSamePreviewGuild")) {
            guideView.setVisibility(View.GONE);
        } else {
            guideView.setVisibility(View.VISIBLE);
            guideView.setOnClickListener(v -> {
                onGuideClick(v);
            });
            // The two arrows move 100 px up and 100 px down and back over 2000 ms, restarting
            // forever until cancelled.
            ObjectAnimator translationUpAnimator = ObjectAnimator.ofFloat(guideArrowUp, "translationY", 0, -100, 0);
            translationUpAnimator.setDuration(2000);
            translationUpAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            translationUpAnimator.setRepeatMode(ObjectAnimator.RESTART);
            translationUpAnimator.start();
            ObjectAnimator translationDownAnimator = ObjectAnimator.ofFloat(guideArrowDown, "translationY", 0, 100, 0);
            translationDownAnimator.setDuration(2000);
            translationDownAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            translationDownAnimator.setRepeatMode(ObjectAnimator.RESTART);
            translationDownAnimator.start();
            guideUpAnimator = translationUpAnimator;
            guideDownAnimator = translationDownAnimator;
        }
    }

    /**
     * The guide starts even when there are no templates, because it runs before the empty check.
     */
    private void setupViewPager() {
        try {
            startGuideAnimation();
            if (faceMagicList == null || faceMagicList.size() <= 0) {
                return;
            }
            // Players of the old pages are released before the list they live in is cleared.
            stopMagicPreviews();
            fragments.clear();
            for (MagicListBean.FaceMagic item : faceMagicList) {
                fragments.add(MagicPreviewFragment.newInstance(item));
            }
            // The adapter receives the same list instance, so later reads of fragments match what
            // the pager shows.
            pagerAdapter = new com.aldatro.video.widget.popwindow.MagicPreviewDialog.SectionPagerAdapter(this, fragments);
            viewPager.setAdapter(pagerAdapter);
            viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageScrollStateChanged(int state) {
                    super.onPageScrollStateChanged(state);
                    // Dragging pauses previews and settling resumes them, so only the page the
                    // user stops on continues playing.
                    if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                        pauseSamePreviews();
                    } else if (state == ViewPager2.SCROLL_STATE_IDLE) {
                        resumeMagicPreviews();
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    try {
                        // Keeps selectedFaceMagic in step with the visible page; a bad index is
                        // only logged.
                        selectedFaceMagic = faceMagicList.get(position);
                    } catch (Exception e) {
                        LogUtils.exception(MagicPreviewDialog.TAG, e);
                    }

                }
            });
            // Jumps to the template chosen by the caller without a smooth scroll.
            viewPager.setCurrentItem(findCurrentMagicIndex(), false);
            updateSelectionViews();
            // The strip is built only when cached entries exist as a list; addMediaToSelection
            // builds it otherwise.
            if (cachedMedia != null && cachedMedia.items != null) {
                setupPicAdapter(cachedMedia.items);
            }
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    /**
     * Also creates missing containers, so callers may use cachedMedia.items right after this
     * returns.
     */
    public void clearSelectedFlags() {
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
     * Called before the pages are rebuilt and when the dialog is closed, so no page keeps a player
     * alive.
     */
    public void stopMagicPreviews() {
        if (fragments == null || fragments.size() <= 0) {
            return;
        }
        for (JFTBaseFragment fragment : fragments) {
            if (fragment instanceof MagicPreviewFragment) {
                ((MagicPreviewFragment) fragment).releasePlayer();
            }
        }
    }

    /**
     * Adds the dialog with commitAllowingStateLoss, so it can be shown after the host saved its
     * state without throwing. A failure in reflection or the commit is only logged.
     */
    public void showDialog(FragmentManager fragmentManager, String tag) {
        try {
            // Returns early if already added, so repeated calls do not add the fragment twice.
            if (isAdded()) {
                return;
            }
            // Set DialogFragment's internal state as "shown" so it can be committed allowing state loss
            Field mDismiss = DialogFragment.class.getDeclaredField("mDismissed");
            mDismiss.setAccessible(true);
            mDismiss.set(this, false);
            Field mShownByMe = DialogFragment.class.getDeclaredField("mShownByMe");
            mShownByMe.setAccessible(true);
            mShownByMe.set(this, true);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    /**
     * Also clears the login callback, whose lambda calls back into this dialog, so a finished
     * login cannot restart the flow after dismissal.
     */
    @Override
    public void dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss();
        OneClickLoginManager.getInstance().setCallback(null);

    }

    /**
     * Back and add buttons have listeners but no case here, so they fall to default.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                stopMagicPreviews();
                dismissAllowingStateLoss();
                break;
            case R.id.make_button:
                // The make button reuses the selected photo when there is one; the clear button
                // always opens the picker.
                startMagicFlow(selectedMedia != null);
                break;
            case R.id.clear_button:
                startMagicFlow(false);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a titleless dialog pinned to the bottom at full width that ignores outside touches.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.EditAlertDialog);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LayoutInflater.from(getContext()).inflate(R.layout.fragment_magic_preview, null));
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.DialogAnimation);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);

        return dialog;
    }

    /**
     * Inflates without a parent; DialogFragment later uses this returned view as the dialog's
     * content. initViews must run here so that setupViewPager in onViewCreated finds the views.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(this.getContext()).inflate(R.layout.fragment_magic_preview, null);
        this.initViews(view);
        return view;
    }

    /**
     * Pages and the strip are built only once the views exist.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.setupViewPager();
    }

    /**
     * Cancels the infinite guide animations with the views, so they do not keep running on
     * detached views.
     */
    @Override
    public void onDestroyView() {
        cancelGuideAnimation();
        super.onDestroyView();
    }

    /**
     * Serves the dialog's pre-built fragments rather than creating new ones, so the dialog keeps
     * the references that applyMagicEffect and the pause and resume helpers use.
     */
    public static class SectionPagerAdapter extends FragmentStateAdapter {
        private List<JFTBaseFragment> fragments;

        public SectionPagerAdapter(@NonNull Fragment fragment, List<JFTBaseFragment> fragments) {
            super(fragment);
            this.fragments = fragments;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return this.fragments.size();
        }

        /**
         * Item ids are the fragments' hash codes. containsItem scans the same list, so the two
         * answers stay consistent when the list is rebuilt with new instances.
         */
        @Override
        public long getItemId(int position) {
            Fragment fragment = fragments.get(position);
            return fragment.hashCode();

        }

        /**
         * Returns true only for an id that matches a fragment currently in the list.
         */
        @Override
        public boolean containsItem(long itemId) {
            for (JFTBaseFragment fragment : fragments) {
                if (fragment.hashCode() == itemId) {
                    return true;
                }
            }
            return false;
        }
    }
}
