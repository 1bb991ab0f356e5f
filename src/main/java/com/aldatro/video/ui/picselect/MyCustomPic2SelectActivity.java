/*
 * Runs a media picker screen whose tab row switches among five fragments. Picks from any of them
 * land in the static selectedMedia list, and changeImageNumber pushes each change back to every
 * fragment, the selected strip and the complete button. The grid adapter and preload view arrive
 * from a fragment through setImageGridAdapter and setPreloadView. Permission checks then lead to
 * readLocalMedia, which fills the grid through initAllModel or initPageModel, and loadMoreData
 * adds pages. Completing runs an optional face check and minimum-count checks, then crop, compress
 * or the result. Camera, crop, preview and player screens report back through onActivityResult.
 */
package com.aldatro.video.ui.picselect;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.luck.picture.lib.PictureContentResolver;
import com.luck.picture.lib.PictureMediaScannerConnection;
import com.luck.picture.lib.PicturePreviewActivity;
import com.luck.picture.lib.animators.AlphaInAnimationAdapter;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.dialog.PhotoItemSelectedDialog;
import com.luck.picture.lib.dialog.PictureCustomDialog;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.entity.LocalMediaFolder;
import com.luck.picture.lib.entity.MediaExtraInfo;
import com.luck.picture.lib.listener.OnAlbumItemClickListener;
import com.luck.picture.lib.listener.OnItemClickListener;
import com.luck.picture.lib.listener.OnPermissionDialogOptionCallback;
import com.luck.picture.lib.listener.OnPhotoSelectChangedListener;
import com.luck.picture.lib.listener.OnQueryDataResultListener;
import com.luck.picture.lib.listener.OnRecyclerViewPreloadMoreListener;
import com.luck.picture.lib.manager.UCropManager;
import com.luck.picture.lib.observable.ImagesObservable;
import com.luck.picture.lib.permissions.PermissionChecker;
import com.luck.picture.lib.tools.AlbumUtils;
import com.luck.picture.lib.tools.BitmapUtils;
import com.luck.picture.lib.tools.CameraFileUtils;
import com.luck.picture.lib.tools.DateUtils;
import com.luck.picture.lib.tools.DoubleUtils;
import com.luck.picture.lib.tools.JumpUtils;
import com.luck.picture.lib.tools.MediaUtils;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.luck.picture.lib.tools.SdkVersionUtils;
import com.luck.picture.lib.tools.SortUtils;
import com.luck.picture.lib.tools.StringUtils;
import com.luck.picture.lib.tools.ToastUtils;
import com.luck.picture.lib.tools.ValueOf;
import com.luck.picture.lib.widget.RecyclerPreloadView;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseFragment;
import com.aldatro.video.ui.picselect.adapter.MyCustomPictureImageGridAdapter;
import com.aldatro.video.ui.picselect.adapter.MyCustomPictureItemTouchHelper;
import com.aldatro.video.ui.picselect.adapter.MyPictureSelectedAdapter;
import com.aldatro.video.ui.picselect.fragment.MaterialDrawFragment;
import com.aldatro.video.ui.picselect.fragment.MaterialFavoriteManager;
import com.aldatro.video.ui.picselect.fragment.MaterialImageTabFragment;
import com.aldatro.video.ui.picselect.fragment.MaterialLibFragment;
import com.aldatro.video.ui.picselect.fragment.MaterialLibSearchFragment;
import com.aldatro.video.ui.picselect.fragment.PicSelectFragment;
import com.aldatro.video.ui.picselect.listener.PickerCallback;
import com.aldatro.video.ui.picselect.listener.SelectionCallback;
import com.aldatro.video.utils.MediaUtils2;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.utils.UserSession;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @desc: 自定义图片选择页面
 */
public class MyCustomPic2SelectActivity extends MyCustomPictureBaseActivity implements View.OnClickListener,
        OnAlbumItemClickListener, OnPhotoSelectChangedListener, OnItemClickListener, OnRecyclerViewPreloadMoreListener, SelectionCallback, PickerCallback {
    /**
     * Log tag passed to every LogUtils call in this class.
     */
    private static final String TAG = MyCustomPic2SelectActivity.class.getSimpleName();

    protected View titleBar;
    private LinearLayout pictureBottomLayout;
    private FrameLayout fragmentContainer;
    private LinearLayout pictureTab;



    /**
     * Not created here: a fragment supplies it through setImageGridAdapter. It stays null until
     * then, which is why loaders and result handlers check it before use.
     */
    private MyCustomPictureImageGridAdapter imageGridAdapter;
    /**
     * Supplied by a fragment through setPreloadView. Paging, album switching and the title
     * double-tap scroll it, so it must be set before media loads start.
     */
    private RecyclerPreloadView recyclerPreloadView;
    /**
     * 根目录名称
     */
    private TextView titleText;
    /**
     * Second picture-tab icon, tinted together with the picture tab's main icon and the album
     * title.
     */
    protected ImageView pictureTabAltIcon;
    /**
     * Loaded only when numComplete is false. onDestroy cancels it and clears the reference.
     */
    protected Animation loadingAnimation = null;
    protected TextView backButton, settingsButton, completeButton;

    /**
     * Set when a preview returns without finishing or when state is restored. changeImageNumber
     * clears it once the complete button becomes enabled and numComplete is false.
     */
    protected boolean completeTextPending = false;
    /**
     * Audio dialog views are null until startPlayAudioDialog binds them. progressUpdater and
     * playAudio write to them.
     */
    private TextView audioPositionText;
    /**
     * At most one player is kept: initPlayer releases the previous one before creating another,
     * and onDestroy releases it and sets it to null.
     */
    protected MediaPlayer mediaPlayer;
    /**
     * Set by the first playAudio call so that call posts progressUpdater only once. Nothing in
     * this class resets it.
     */
    protected boolean playbackTimerStarted = false;

    private TextView audioDurationText;

    /**
     * Empty-state label, supplied through setTitleView. showDataNull and hideDataNull do nothing
     * while it is null.
     */
    private TextView emptyDataText;
    protected PictureCustomDialog audioDialog;
    private TextView videoTabLabel;
    private TextView  materialTabLabel, drawTabLabel;
    protected SeekBar audioSeekBar;
    private TextView audioPlayPauseText, audioStopText, audioCloseText, audioStatusText;
    /**
     * Album popup built in initWidgets. Its folder list also serves as the album cache: index 0 is
     * the folder the grid loads first and the one the counters on the title tag refer to.
     */
    protected AlbumDirectoryPopup folderManager;
    /**
     * Grid size accumulated before each non-first load in initAllModel and initPageModel. It is
     * restored from saved state and reset to 0 by onItemSelected.
     */
    protected int loadedListSize;
    /**
     * Set when the user is sent to the app settings page. onResume checks permissions again once
     * and then clears it.
     */
    protected boolean awaitingPermissionResult;
    private PictureCustomDialog permissionDialog;
    /**
     * Time of the last title-bar tap that did not scroll. A second tap within 500 ms of it scrolls
     * the grid to the top.
     */
    private long lastTitleClickTime = 0;
    /**
     * Static, so it is shared by every instance and by the fragments through findSelectPosition
     * and updateSelectedMedia. List order defines the 1-based select numbers, and onCreate clears
     * it.
     */
    public static List<LocalMedia> selectedMedia = new ArrayList<>();
    /**
     * Image count of folder 0 restored from saved state. isAddSameImp compares it with the current
     * count, and notifyAdapterData sets it back to 0 after the first capture.
     */
    private int allFolderSize;
    /**
     * Number of captured items inserted at the top since the last paged refresh. getPageLimit
     * subtracts it from the next page size once and then zeroes it.
     */
    private int pageOffset;
    private LinearLayout videoTab;
    private ImageView videoTabIcon, drawTabIcon, materialTabIcon, pictureTabIcon;
    private LinearLayout materialTab, drawTab;
    private TextView selectedCountText;
    private RecyclerView selectedRecyclerView;
    private MyPictureSelectedAdapter selectedAdapter;
    /**
     * Set by onMediaListLoaded and consumed by updateSelectedList, so the strip scrolls to its end
     * once per loaded list.
     */
    private boolean scrollToEndPending;
    /**
     * Created together with the selected adapter on the first updateSelectedList call. Later calls
     * hand it the adapter's current list.
     */
    private MyCustomPictureItemTouchHelper itemTouchHelper;
    /**
     * Reads position and duration from the player, sets the seek bar maximum to the duration, then
     * reposts itself every 200 ms while mediaPlayer is set. Once mediaPlayer is null the chain
     * ends by itself; the dismiss and quit paths also remove it from the handler. An exception is
     * caught before the repost, so it ends the chain too.
     */
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                if (mediaPlayer != null) {
                    audioPositionText.setText(DateUtils.formatDurationTime(mediaPlayer.getCurrentPosition()));
                    audioSeekBar.setProgress(mediaPlayer.getCurrentPosition());
                    audioSeekBar.setMax(mediaPlayer.getDuration());
                    audioDurationText.setText(DateUtils.formatDurationTime(mediaPlayer.getDuration()));
                    handler.postDelayed(progressUpdater, 200);
                }
            } catch (Exception e) {
                LogUtils.exception(TAG, e);
            }
        }
    };
    /**
     * When true, initAllModel and initPageModel clear the grid and bind the loaded list. Otherwise
     * they merge the list with what the grid already holds. onItemSelected sets it back to true
     * before a reload.
     */
    private boolean isFirstLoad = true;
    // The list of the chosen tab is on its way. The loader cancels every load still running when one lands.
    private boolean reloading;
    /**
     * Index in fragments of the fragment now shown. switchFragment hides that fragment before
     * showing the target.
     */
    private int currentFragmentIndex = 0;
    /**
     * Filled in a fixed order by createFragments. Tab positions 0 to 3 map to the first four
     * entries, and index 4 is reached only through onSelectionChanged.
     */
    private List<JFTBaseFragment> fragments = new ArrayList<>();

    @Override
    protected void initWidgets() {
        super.initWidgets();
        container = findViewById(R.id.container);
        pictureBottomLayout = findViewById(R.id.picture_bottom_layout);
        fragmentContainer = findViewById(R.id.fragment_container);
        titleBar = findViewById(R.id.title_bar);
        backButton = findViewById(R.id.picture_left_back);
        settingsButton = findViewById(R.id.picture_right);
        completeButton = findViewById(R.id.picture_tv_ok);
        selectedRecyclerView = findViewById(R.id.selected_recycler_view);
        pictureTab = findViewById(R.id.picture_tab);
        pictureTabIcon = findViewById(R.id.picture_tab_icon);
        titleText = findViewById(R.id.picture_title);
        pictureTabAltIcon = findViewById(R.id.picture_tab_alt_icon);
        videoTab = findViewById(R.id.video_tab);
        videoTabIcon = findViewById(R.id.video_tab_icon);
        drawTabIcon = findViewById(R.id.draw_tab_icon);
        videoTabLabel = findViewById(R.id.video_tab_label);
        materialTab = findViewById(R.id.material_tab);
        materialTabIcon = findViewById(R.id.material_tab_icon);
        materialTabLabel = findViewById(R.id.material_tab_label);
        drawTabLabel = findViewById(R.id.draw_tab_label);
        selectedCountText = findViewById(R.id.selected_count_text);
        drawTab = findViewById(R.id.draw_tab);
        createFragments();
        // When numComplete is set, the complete button starts with the count-style text for zero
        // items.
        isNumComplete(numComplete);
        if (!numComplete) {
            // 加载动画
            loadingAnimation = AnimationUtils
                    .loadAnimation(this, R.anim.picture_anim_modal_in);
        }
        // The title bar listens only when config asks for it; onClick checks the same flag again.
        if (config.isAutomaticTitleRecyclerTop) {
            titleBar.setOnClickListener(this);
        }
        backButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        // Passing null shows the default title and sets the view_tag to -1, the bucket value that
        // getPageLimit and loadMoreData treat as the all-media bucket.
        setTitle(null);
        folderManager = new AlbumDirectoryPopup(this, config);
        folderManager.setOnAlbumItemClickListener(this);
        // The first call creates the selected adapter and the drag helper. Later calls only update
        // their data.
        updateSelectedList(new ArrayList<>());
        // Starts on position 0, which tints the picture tab and shows the first fragment.
        updateTabSelection(0);
        pictureTab.setOnClickListener(this);
        videoTab.setOnClickListener(this);
        materialTab.setOnClickListener(this);
        drawTab.setOnClickListener(this);
        // The showMaterial lines that follow overwrite both tabs' visibility, so for these two
        // tabs only showMaterial, isAddBg and showVideoMaterial decide the final state. Example:
        // isTemplate true with showMaterial true leaves the material tab visible.
        if (config.isTemplate) {
            videoTab.setVisibility(View.GONE);
            materialTab.setVisibility(View.GONE);
        } else {
            videoTab.setVisibility(View.VISIBLE);
            materialTab.setVisibility(View.VISIBLE);
        }
        // Only hides the draw tab. Nothing here shows it again, so otherwise it keeps its layout
        // visibility.
        if (!UserSession.getInstance().isMagicAiDraw()){
            drawTab.setVisibility(View.GONE);
        }
        videoTab.setVisibility(config.showMaterial?View.VISIBLE:View.GONE);
        materialTab.setVisibility(config.showMaterial?View.VISIBLE:View.GONE);
        // With material shown, the video tab is hidden again when isAddBg is set or when
        // showVideoMaterial is off.
        if(config.showMaterial){
            if(config.isAddBg){
                videoTab.setVisibility(View.GONE);
            }
            if(!config.showVideoMaterial){
                videoTab.setVisibility(View.GONE);
            }
        }
        // Template mode keeps the selected strip visible even while it is empty;
        // updateSelectedList keeps the same rule.
        if (config.isTemplate) {
            selectedRecyclerView.setVisibility(View.VISIBLE);
        }
        // INVISIBLE rather than GONE keeps the button's space in the title bar.
        settingsButton.setVisibility(!config.enableSettings ? View.INVISIBLE : View.VISIBLE);
        settingsButton.setOnClickListener((view)->{
            // Navigates by ARouter path string, so the path must match the route registered for
            // the target screen.
            ARouter.getInstance().build("/com/aldatro/video/ui/picselect/CustomTranslationActivity").navigation();
        });

    }


    private void updateTabSelection(int position) {
        // Marks exactly one of the four tabs as selected and tints its icon and label with the
        // highlight color resource, and every other tab white. Position 0 also tints the album
        // title because the title belongs to the picture tab. Ends by switching to the fragment at
        // the same index; any exception is logged.
        try {
            pictureTab.setSelected(position == 0);
            pictureTabIcon.setColorFilter(ContextCompat.getColor(getContext(),position==0 ? 2131100252 : R.color.white));
            pictureTabAltIcon.setColorFilter(ContextCompat.getColor(getContext(),position==0 ? 2131100252 : R.color.white));
            titleText.setTextColor(ContextCompat.getColor(getContext(),position==0 ? 2131100252 : R.color.white));
            videoTab.setSelected(position == 1);
            videoTabIcon.setColorFilter(ContextCompat.getColor(getContext(),position==1 ? 2131100252 : R.color.white));
            videoTabLabel.setTextColor(ContextCompat.getColor(getContext(),position==1 ? 2131100252 : R.color.white));
            materialTab.setSelected(position == 2);
            materialTabIcon.setColorFilter(ContextCompat.getColor(getContext(),position==2 ? 2131100252 : R.color.white));
            materialTabLabel.setTextColor(ContextCompat.getColor(getContext(),position==2 ? 2131100252 : R.color.white));
            drawTab.setSelected(position == 3);
            drawTabIcon.setColorFilter(ContextCompat.getColor(getContext(),position==3 ? 2131100252 : R.color.white));
            drawTabLabel.setTextColor(ContextCompat.getColor(getContext(),position==3 ? 2131100252 : R.color.white));
            switchFragment(position);
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }
    /**
     * Shows the wait dialog and runs action only when every true flag in config.needFaces has a
     * detected face in the selectedMedia entry at the same index. needFaces is read by index, and
     * flags past the end of selectedMedia are ignored.
     */
    private void verifyFacesThen(Runnable action) {
        // The wait dialog is dismissed on every exit of this method or its callbacks, apart from a
        // detection that never calls back.
        showPleaseDialog();
        List<Boolean> needFaces = config.needFaces;
        if (needFaces == null || needFaces.isEmpty()) {
            dismissDialog();
            if (action != null) action.run();
            return;
        }
        // Results are keyed by real path. Entries that need no face are put as true right away, so
        // an image callback finds the map full and finishes, or the loop end finishes when no
        // entry in range needs a face.
        ConcurrentHashMap<String, Boolean> results = new ConcurrentHashMap<String, Boolean>();
        boolean anyDetection = false;
        // The loop stops at the shorter of the two lists, so flags without a selected item and
        // items without a flag are skipped.
        for(int i = 0; i < config.needFaces.size() && i < selectedMedia.size(); i++){
            LocalMedia localMedia = selectedMedia.get(i);
            if (config.needFaces.get(i)) {
                anyDetection = true;
                // Each flagged item loads its bitmap asynchronously from its real path, so
                // completion is decided inside the callbacks, not after the loop.
                Glide.with(this)
                        .asBitmap()
                        .load(localMedia.getRealPath())
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                // The detector's boolean is stored as the entry's result; the pass
                                // check below needs every stored value to be true.
                                boolean valid = MediaUtils2.detectFace(bitmap);
                                results.put(localMedia.getRealPath(), valid);
                                // Completion is measured against the entries the loop covers,
                                // the smaller of the two sizes. Example: needFaces [false, true,
                                // false] with three selected items puts two entries at once, and
                                // the single detection result makes it 3 == 3.
                                boolean allDone = (results.size() == Math.min(needFaces.size(), selectedMedia.size()));
                                if (allDone) {
                                    boolean allFacesPass = true;
                                    for (Boolean v : results.values()) {
                                        if (!v) {
                                            allFacesPass = false;
                                            break;
                                        }
                                    }
                                    if (allFacesPass) {
                                        dismissDialog();
                                        if (action != null) {
                                            action.run();
                                        }
                                    } else {
                                        // Any false result blocks the action and shows the prompt
                                        // instead.
                                        dismissDialog();
                                        showPromptDialog("请选择合适的图片，特殊图片需要人脸");
                                    }
                                }
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                // A load failure counts as a missing face. Because its own entry
                                // is false, a full map can only fail, so this callback goes
                                // straight to the prompt.
                                results.put(localMedia.getRealPath(), false);
                                if (results.size() == Math.min(needFaces.size(), selectedMedia.size())) {
                                    dismissDialog();
                                    showPromptDialog("请选择合适的图片，特殊图片需要人脸");
                                }
                            }
                        });
            } else {
                results.put(localMedia.getRealPath(), true);
            }
        }
        // With no flagged item in range, no callback will arrive, so the action runs here.
        // Example: needFaces [true] with nothing selected skips the loop and runs the action at
        // once.
        if (!anyDetection) {
            dismissDialog();
            if (action != null) action.run();
        }
    }
    private void refreshImageGrid() {
        // Used as the completion callback of favorite changes. It tells the adapter's data
        // listener first and then redraws the whole grid.
        if (imageGridAdapter != null) {
            if (imageGridAdapter.dataChangeListener != null) {
                imageGridAdapter.dataChangeListener.onDataChanged();
            }
            imageGridAdapter.notifyDataSetChanged();
        }
    }
    private void checkSelectionAndReturn(List<LocalMedia> result) {
        // The first item's mime type decides the checks and the routing below. An empty result
        // gives an empty type, which counts as neither image nor video.
        int resultSize = result.size();
        LocalMedia media = result.size() > 0 ? result.get(0) : null;
        String pictureType = media != null ? media.getMimeType() : "";
        boolean isHasImage = PictureMimeType.isHasImage(pictureType);
        if (config.isWithVideoImage) {
            int imageNum = 0;
            int videoNum = 0;
            for (int i = 0; i < resultSize; i++) {
                LocalMedia media1 = result.get(i);
                if (PictureMimeType.isHasVideo(media1.getMimeType())) {
                    videoNum++;
                } else {
                    imageNum++;
                }
            }
            // In MULTIPLE mode with mixed media, images and videos are checked against their own
            // minimums. Example: minSelectNum 2 with 1 image and 3 videos is refused.
            if (config.selectionMode == PictureConfig.MULTIPLE) {
                if (config.minSelectNum > 0 && imageNum < config.minSelectNum) {
                    showPromptDialog(getResources().getString(2131886871, config.minSelectNum + ""));
                    return;
                }
                if (config.minVideoSelectNum > 0 && videoNum < config.minVideoSelectNum) {
                    showPromptDialog(getResources().getString(2131886872, config.minVideoSelectNum + ""));
                    return;
                }
            }
        } else {
            if (config.selectionMode == PictureConfig.MULTIPLE) {
                // Without mixing, the first item's type picks which minimum applies to the whole
                // count. Example: minSelectNum 3 with two images gives the prompt; a first video
                // is checked against minVideoSelectNum instead.
                String toast;
                if (PictureMimeType.isHasImage(pictureType) && config.minSelectNum > 0 && resultSize < config.minSelectNum) {
                    toast = getString(2131886871, config.minSelectNum + "");
                    showPromptDialog(toast);
                    return;
                }
                if (PictureMimeType.isHasVideo(pictureType) && config.minVideoSelectNum > 0 && resultSize < config.minVideoSelectNum) {
                    toast = getString(2131886872, config.minVideoSelectNum + "");
                    showPromptDialog(toast);
                    return;
                }
            }
        }
        // With returnEmpty, an empty result goes straight back through the listener or as the
        // activity result, skipping crop and compress. In MULTIPLE mode any positive minimum still
        // refuses it.
        if (config.returnEmpty && resultSize == 0) {
            if (config.selectionMode == PictureConfig.MULTIPLE) {

                if (config.minSelectNum > 0 && resultSize < config.minSelectNum) {
                    String toast = getString(2131886871, config.minSelectNum + "");
                    showPromptDialog(toast);
                    return;
                }
                if (config.minVideoSelectNum > 0 && resultSize < config.minVideoSelectNum) {
                    String toast = getString(2131886872, config.minVideoSelectNum + "");
                    showPromptDialog(toast);
                    return;
                }
            }
            if (PictureSelectionConfig.listener != null) {
                PictureSelectionConfig.listener.onResult(result);
            } else {
                setResult(RESULT_OK, PictureSelectorLauncher.buildResultIntent(result));
            }
            exit();
        } else {
            // Keeping the original image skips crop and compress entirely.
            if (config.isCheckOriginalImage) {
                onResult(result);
            } else {
                // Mixed selection in all-media mode goes through bothMimeTypeWith, which checks
                // every item's type. Otherwise separateMimeTypeWith decides from the first item's
                // type alone.
                if (config.chooseMode == PictureMimeType.ofAll() && config.isWithVideoImage) {
                    bothMimeTypeWith(isHasImage, result);
                } else {
                    separateMimeTypeWith(isHasImage, result);
                }
            }
        }
    }
    public static int findSelectPosition(LocalMedia localMedia) {
        // Matching by real path lets a different LocalMedia object for the same file find the
        // number stored in the shared list. Without a match, the object's own select position is
        // returned.
        for (LocalMedia m : selectedMedia ){
            if(m.getRealPath().equals(localMedia.getRealPath())){
                return m.getSelectPosition();
            }
        }
        return localMedia.getSelectPosition();
    }

    /**
     * 添加或移除已选资源，可选地重新编号
     */
    public static void updateSelectedMedia(LocalMedia media, boolean isAdd, boolean renumber) {
        // Items are identified by real path, so adding a second object for a file already in the
        // list changes nothing.
        LocalMedia existing = null;
        for (LocalMedia m : selectedMedia) {
            if (m.getRealPath().equals(media.getRealPath())) {
                existing = m;
                break;
            }
        }
        if (isAdd) {
            if (existing == null) {
                selectedMedia.add(media);
            }
        } else {
            // Both the stored object and the one passed in are reset, since they can be different
            // objects for the same file.
            if (existing != null) {
                existing.setSelectPosition(-1);
                existing.setChecked(false);
            }
            if (media != null) {
                media.setSelectPosition(-1);
                media.setChecked(false);
            }
            // When no match was found, existing is null and the list is searched for a null
            // element instead.
            selectedMedia.remove(existing);
        }
        // Renumbering follows list order, starting at 1. Example: removing the middle one of three
        // picks leaves the other two numbered 1 and 2.
        if (renumber) {
            for (int i = 0; i < selectedMedia.size(); i++) {
                selectedMedia.get(i).setSelectPosition(i + 1);
            }
        }
    }
    private void updateCollectedMedia(LocalMedia data, boolean isAdd) {
        // Wraps the single item in a list for the favorites manager, which refreshes the grid when
        // it is done.
        List<LocalMedia> mediaList = new ArrayList<>(Collections.singleton(data));
        if (isAdd) {
            MaterialFavoriteManager.addFavorites(mediaList, () -> refreshImageGrid());
        } else {
            MaterialFavoriteManager.removeFavorites(mediaList,  () -> refreshImageGrid());
        }
    }
    private void bothMimeTypeWith(boolean eqImg, List<LocalMedia> result) {
        // An empty result does nothing at all: there is no crop, no compress and no callback.
        LocalMedia media = result.size() > 0 ? result.get(0) : null;
        if (media == null) {
            return;
        }
        if (config.enableCrop && !config.isCheckOriginalImage) {
            // Only a single image in SINGLE mode is cropped on its own; its path is kept in
            // config.originalPath for the crop result.
            if ((config.selectionMode == PictureConfig.SINGLE) && eqImg) {
                config.originalPath = media.getPath();
                UCropManager.ofCrop(this, config.originalPath, media.getMimeType(), media.getWidth(), media.getHeight());
            } else {
                int imgNum = result.size();
                int imageNum = 0;
                // Counts images among the items with a non-empty path. If there are none, the
                // result skips crop; otherwise the whole list goes to multi-crop.
                for (int i = 0; i < imgNum; i++) {
                    LocalMedia media1 = result.get(i);
                    if (media1 == null || TextUtils.isEmpty(media1.getPath())) {
                        continue;
                    }
                    if (PictureMimeType.isHasImage(media1.getMimeType())) {
                        imageNum++;
                    }
                }
                if (imageNum <= 0) {
                    onResult(result);
                } else {
                    UCropManager.ofCrop(this, (ArrayList<LocalMedia>) result);
                }
            }
        } else if (config.isCompress) {
            int size = result.size();
            boolean isHasImage = false;
            for (int i = 0; i < size; i++) {
                LocalMedia media1 = result.get(i);
                if (PictureMimeType.isHasImage(media1.getMimeType())) {
                    isHasImage = true;
                    break;
                }
            }
            if (isHasImage) {
                compressImage(result);
            } else {
                onResult(result);
            }
        } else {
            onResult(result);
        }
    }
    private void applyCollectionChanges(List<PicturePreviewActivity.CollectionItem> data) {
        // Splits the preview's favorite changes into one add batch and one remove batch. Each
        // non-empty batch is a single call to the favorites manager, so the grid refreshes at most
        // twice.
        List<LocalMedia> toAdd = new ArrayList<>();
        List<LocalMedia> toRemove = new ArrayList<>();

        for (PicturePreviewActivity.CollectionItem item : data) {
            if (item.isAdd) {
                toAdd.add(item.localMedia);
            } else {
                toRemove.add(item.localMedia);
            }
        }

        if (!toAdd.isEmpty()) {
            MaterialFavoriteManager.addFavorites(toAdd, () -> refreshImageGrid());
        }

        if (!toRemove.isEmpty()) {
            MaterialFavoriteManager.removeFavorites(toRemove, () -> refreshImageGrid());
        }
    }
    /**
     * 核对选择资源是否合法
     *
     * @return 判断图片视频是否可以选择
     */
    @SuppressLint("StringFormatInvalid")
    private boolean checkVideoLegitimacy(LocalMedia media) {
        // Non-video items always pass. For videos, each bound applies only when it is above zero,
        // and the duration is compared with it directly. The prompt divides the bounds by 1000.
        // Example: bounds 3000 and 15000 with a duration of 20000 returns false and shows a prompt
        // with 3 and 15.
        boolean isValid = true;
        if (PictureMimeType.isHasVideo(media.getMimeType())) {
            if (config.videoMinSecond > 0 && config.videoMaxSecond > 0) {
                if (media.getDuration() >= config.videoMinSecond
                        && media.getDuration() <= config.videoMaxSecond) {
                } else {
                    isValid = false;
                    String toast = getString(2131886848, (config.videoMinSecond / 1000), (config.videoMaxSecond / 1000));
                    showPromptDialog(toast);
                }
            } else if (config.videoMinSecond > 0) {
                if (media.getDuration() >= config.videoMinSecond) {
                } else {
                    isValid = false;
                    String toast = getString(2131886850, (config.videoMinSecond / 1000));
                    showPromptDialog(toast);
                }
            } else if (config.videoMaxSecond > 0) {
                if (media.getDuration() <= config.videoMaxSecond) {
                } else {
                    isValid = false;
                    String toast = getString(2131886849, (config.videoMaxSecond / 1000));
                    showPromptDialog(toast);
                }
            }
        }
        return isValid;
    }
    private void createFragments() {
        // The order of adds fixes the fragment indices used by updateTabSelection and
        // onSelectionChanged. Every fragment reports picks back to this activity, and the second,
        // third, fourth and fifth also get a tab, fragment or request listener pointing here.
        PicSelectFragment fragment1 = PicSelectFragment.newInstance(config);
        fragment1.setOnHandlePicSelectFragmentEvent(this);
        fragments.add(fragment1);
        MaterialLibFragment fragment2 = MaterialLibFragment.newInstance(config);
        fragment2.setOnHandlePicSelectFragmentEvent(this);
        fragment2.setOnTabSelectListener(this);
        fragments.add(fragment2);
        MaterialImageTabFragment fragment3 = MaterialImageTabFragment.newInstance(config);
        fragment3.setOnHandlePicSelectFragmentEvent(this);
        fragment3.setFragmentListener(this);
        fragments.add(fragment3);
        MaterialDrawFragment drawFragment = MaterialDrawFragment.newInstance(config);
        drawFragment.setOnHandlePicSelectFragmentEvent(this);
        drawFragment.setFragmentListener(this);
        fragments.add(drawFragment);
        MaterialLibSearchFragment fragment4 = MaterialLibSearchFragment.newInstance(config);
        fragment4.setOnHandlePicSelectFragmentEvent(this);
        fragment4.setRequestListener(this);
        fragments.add(fragment4);
    }
    /**
     * 处理选择的照片
     */
    private void dispatchHandleCamera(Intent intent) {
        try {
            // A config sent back with the capture replaces the current one, so every later read of
            // config in this method sees it.
            PictureSelectionConfig intentConfig = intent != null ? (PictureSelectionConfig) intent.getParcelableExtra("PictureSelectorConfig") : null;
            if (intentConfig != null) {
                config = intentConfig;
            }
            // For audio, the path comes from the intent. On newer systems the file is copied into
            // a new audio URI, and cameraPath switches to that URI; on a failure the error is
            // logged and the original path stays.
            if (config.chooseMode == PictureMimeType.ofAudio()) {
                config.cameraMimeType = PictureMimeType.ofAudio();
                config.cameraPath = getAudioPath(intent);
                if (TextUtils.isEmpty(config.cameraPath)) {
                    return;
                }
                if (SdkVersionUtils.isR()) {
                    try {
                        Uri audioUri = CameraFileUtils.createAudioUri(getContext(), TextUtils.isEmpty(config.cameraAudioFormatForQ) ? config.suffixType : config.cameraAudioFormatForQ);
                        if (audioUri != null) {
                            PictureFileUtils.writeFileFromIS(PictureContentResolver.getContentResolverOpenInputStream(this, Uri.parse(config.cameraPath)), PictureContentResolver.getContentResolverOpenOutputStream(this, audioUri));
                            config.cameraPath = audioUri.toString();
                        }
                    } catch (Exception e) {
                        LogUtils.exception(TAG, e);
                    }
                }
            }
            // No captured path means nothing was recorded, so no item is built.
            if (TextUtils.isEmpty(config.cameraPath)) {
                return;
            }
            LocalMedia media = new LocalMedia();
            String mimeType;
            // For a content URI, the file path is resolved first so size, name and modified time
            // come from the file. The media id is parsed from the last URI segment.
            if (PictureMimeType.isContent(config.cameraPath)) {
                String path = PictureFileUtils.getPath(getContext(), Uri.parse(config.cameraPath));
                File file = new File(path);
                mimeType = PictureMimeType.getImageMimeType(path, config.cameraMimeType);
                media.setSize(file.length());
                media.setFileName(file.getName());
                if (PictureMimeType.isHasImage(mimeType)) {
                    MediaExtraInfo imageExtraInfo = MediaUtils.getImageSize(getContext(), config.cameraPath);
                    media.setWidth(imageExtraInfo.getWidth());
                    media.setHeight(imageExtraInfo.getHeight());
                } else if (PictureMimeType.isHasVideo(mimeType)) {
                    MediaExtraInfo videoExtraInfo = MediaUtils.getVideoSize(getContext(), config.cameraPath);
                    media.setWidth(videoExtraInfo.getWidth());
                    media.setHeight(videoExtraInfo.getHeight());
                    media.setDuration(videoExtraInfo.getDuration());
                } else if (PictureMimeType.isHasAudio(mimeType)) {
                    MediaExtraInfo audioExtraInfo = MediaUtils.getAudioSize(getContext(), config.cameraPath);
                    media.setDuration(audioExtraInfo.getDuration());
                }
                // Adding 1 gives 0 only when the path has no slash, and the id then becomes -1.
                // Example: a path ending in "/57" gives id 57.
                int lastIndexOf = config.cameraPath.lastIndexOf("/") + 1;
                media.setId(lastIndexOf > 0 ? ValueOf.toLong(config.cameraPath.substring(lastIndexOf)) : -1);
                media.setRealPath(path);
                String outPutCameraPath = intent != null ? intent.getStringExtra("mediaPath") : null;
                // The output path from the intent is stored only when it is not itself a content
                // URI.
                media.setAndroidQToPath(PictureMimeType.isContent(outPutCameraPath) ? null : outPutCameraPath);
                media.setBucketId(AlbumUtils.generateCameraBucketId(getContext(), file, ""));
                media.setDateAddedTime(file.lastModified() / 1000);
            } else {
                File file = new File(config.cameraPath);
                mimeType = PictureMimeType.getImageMimeType(config.cameraPath, config.cameraMimeType);
                media.setSize(file.length());
                media.setFileName(file.getName());
                if (PictureMimeType.isHasImage(mimeType)) {
                    // Rotation runs before the size is read, so the stored width and height
                    // describe the rotated file.
                    BitmapUtils.rotateImage(getContext(), config.isCameraRotateImage, config.cameraPath);
                    MediaExtraInfo imageExtraInfo = MediaUtils.getImageSize(getContext(), config.cameraPath);
                    media.setWidth(imageExtraInfo.getWidth());
                    media.setHeight(imageExtraInfo.getHeight());
                } else if (PictureMimeType.isHasVideo(mimeType)) {
                    MediaExtraInfo videoExtraInfo = MediaUtils.getVideoSize(getContext(), config.cameraPath);
                    media.setWidth(videoExtraInfo.getWidth());
                    media.setHeight(videoExtraInfo.getHeight());
                    media.setDuration(videoExtraInfo.getDuration());
                } else if (PictureMimeType.isHasAudio(mimeType)) {
                    MediaExtraInfo audioExtraInfo = MediaUtils.getAudioSize(getContext(), config.cameraPath);
                    media.setDuration(audioExtraInfo.getDuration());
                }
                media.setId(System.currentTimeMillis());
                media.setRealPath(config.cameraPath);
                String outPutCameraPath = intent != null ? intent.getStringExtra("mediaPath") : null;
                // On Q and later, the intent's output path is preferred when it is a plain file
                // path; otherwise the capture path itself is stored.
                if (SdkVersionUtils.isQ()) {
                    if (!TextUtils.isEmpty(outPutCameraPath) && !PictureMimeType.isContent(outPutCameraPath)) {
                        media.setAndroidQToPath(outPutCameraPath);
                    } else {
                        media.setAndroidQToPath(config.cameraPath);
                    }
                }
                media.setBucketId(AlbumUtils.generateCameraBucketId(getContext(), file, config.outPutCameraPath));
                media.setDateAddedTime(file.lastModified() / 1000);
            }
            media.setPath(config.cameraPath);
            media.setMimeType(mimeType);
            media.setParentFolderName(AlbumUtils.generateCameraFolderName(config.cameraPath, mimeType, config.outPutCameraPath));
            media.setChooseModel(config.chooseMode);
            // Inserts the new item into the grid and selects it when the mode and limits allow.
            notifyAdapterData(media);
            // On Q and later, only videos captured to a content URI are scanned. Older systems
            // scan every capture and, for images, remove the DCIM entry with the latest id when
            // there is one.
            if (SdkVersionUtils.isQ()) {
                if (PictureMimeType.isHasVideo(media.getMimeType()) && PictureMimeType.isContent(config.cameraPath)) {
                    if (config.isFallbackVersion3) {
                        new PictureMediaScannerConnection(getContext(), media.getRealPath());
                    } else {
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(media.getRealPath()))));
                    }
                }
            } else {
                if (config.isFallbackVersion3) {
                    new PictureMediaScannerConnection(getContext(), config.cameraPath);
                } else {
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(config.cameraPath))));
                }
                if (PictureMimeType.isHasImage(media.getMimeType())) {
                    int lastImageId = MediaUtils.getDCIMLastImageId(getContext());
                    if (lastImageId != -1) {
                        MediaUtils.removeMedia(getContext(), lastImageId);
                    }
                }
            }

        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    /**
     * 多选的情况下处理结果
     *
     * @param media
     */
    @SuppressLint("StringFormatInvalid")
    private void dispatchHandleMultiple(LocalMedia media) {
        // Appends to the adapter's selected list only when the limits allow, then rebinds the
        // list. The selected items' types decide which limit applies.
        List<LocalMedia> result = imageGridAdapter.getSelectedData();
        int selectSize = result.size();
        String pictureType = selectSize > 0 ? result.get(0).getMimeType() : "";
        boolean eqVideo = PictureMimeType.isMimeTypeSame(pictureType, media.getMimeType());
        // In mixed mode, videos are counted against maxVideoSelectNum and any limit of zero or
        // less refuses videos. Images are checked against maxSelectNum using the whole selection,
        // videos included. Example: maxSelectNum 5 with three videos and two images refuses a new
        // image.
        if (config.isWithVideoImage) {
            int videoSize = 0;
            for (int i = 0; i < selectSize; i++) {
                LocalMedia media1 = result.get(i);
                if (PictureMimeType.isHasVideo(media1.getMimeType())) {
                    videoSize++;
                }
            }
            if (PictureMimeType.isHasVideo(media.getMimeType())) {
                if (config.maxVideoSelectNum <= 0) {
                    showPromptDialog(getString(2131886891));
                } else {
                    if (videoSize < config.maxVideoSelectNum) {
                        result.add(media);
                        imageGridAdapter.bindSelectData(result);
                    } else {
                        showPromptDialog(getString(2131886869, config.maxVideoSelectNum));
                    }
                }
            } else {
                if (result.size() < config.maxSelectNum) {
                    result.add(media);
                    imageGridAdapter.bindSelectData(result);
                } else {
                    showPromptDialog(StringUtils.getMsg(getContext(), media.getMimeType(), config.maxSelectNum));
                }
            }
        } else {
            // Here the first selected item's type picks the limit. A new item of another type is
            // dropped silently unless the selection is empty, and then it is added under the
            // current type's limit.
            if (PictureMimeType.isHasVideo(pictureType) && config.maxVideoSelectNum > 0) {
                // 如果选中了视频，判断视频最大选择数
                if (selectSize < config.maxVideoSelectNum) {
                    if (eqVideo || selectSize == 0) {
                        if (result.size() < config.maxVideoSelectNum) {
                            result.add(media);
                            imageGridAdapter.bindSelectData(result);
                        }
                    }
                } else {
                    showPromptDialog(StringUtils.getMsg(getContext(), pictureType, config.maxVideoSelectNum));
                }
            } else {
                // 判断图片是否可以选择
                if (selectSize < config.maxSelectNum) {
                    if (eqVideo || selectSize == 0) {
                        result.add(media);
                        imageGridAdapter.bindSelectData(result);
                    }
                } else {
                    showPromptDialog(StringUtils.getMsg(getContext(), pictureType, config.maxSelectNum));
                }
            }
        }
    }

    /**
     * 单选的情况下处理结果
     *
     * @param media
     */
    private void dispatchHandleSingle(LocalMedia media) {
        // With direct return, the item is added and sent to result handling at once. Otherwise it
        // replaces the current pick only when the types match or nothing is picked; a mismatched
        // type is ignored.
        List<LocalMedia> result = imageGridAdapter.getSelectedData();
        if (config.isSingleDirectReturn) {
            result.add(media);
            imageGridAdapter.bindSelectData(result);
            singleDirectReturnCameraHandleResult(media);
        } else {
            // 图片选择模式往往只有一个，存在则替换
            String pictureType = result.size() > 0 ? result.get(0).getMimeType() : "";
            boolean eqType = PictureMimeType.isMimeTypeSame(pictureType, media.getMimeType());
            if (eqType || result.size() == 0) {
                singleRadioMediaImage();
                result.add(media);
                imageGridAdapter.bindSelectData(result);
            }
        }
    }

    /**
     * True only when at least one flag is true. onComplete uses this to decide whether
     * verifyFacesThen runs.
     */
    private boolean needsFaceCheck() {
        List<Boolean> needFaces = config.needFaces;
        if (needFaces == null || needFaces.isEmpty()) return false;
        for (boolean b : config.needFaces) {
            if (b) return true;
        }
        return false;
    }

    private void handlePermissionDialogCancel(boolean isSingleDown, View view) {
        // The dialog is dismissed only while the activity is alive. A denied camera request just
        // closes it; any other denial cancels through the listener and exits the picker.
        if (!isFinishing()) {
            permissionDialog.dismiss();
        }
        if (!isSingleDown) {
            if (PictureSelectionConfig.listener != null) {
                PictureSelectionConfig.listener.onCancel();
            }
            exit();
        }
    }

    private int getPageLimit() {
        // The paging limit is reduced only while the title's view_tag is -1, the all-media bucket.
        // Example: pageSize 60 after two captures gives 58 for this request, and the offset
        // returns to 0.
        boolean isPagingRefresh = ValueOf.toInt(titleText.getTag(R.id.view_tag)) == -1;
        if (isPagingRefresh) {
            int limit = pageOffset > 0 ? config.pageSize - pageOffset : config.pageSize;
            pageOffset = 0;
            return limit;
        }
        // 正常加载更多
        return config.pageSize;
    }

    /**
     * Empty here; onChange calls it after every selection change, and a subclass can override it.
     */
    protected void calculateFileTotalSize(List<LocalMedia> result) {

    }

    /**
     * Hide the data
     */
    private void hideDataNull() {
        // Does nothing until setTitleView has supplied the label.
        if (emptyDataText == null) {
            return;
        }
        if (emptyDataText.getVisibility() == View.VISIBLE) {
            emptyDataText.setVisibility(View.GONE);
        }
    }

    /**
     * Go to setting
     *
     * @param view
     */
    private void openAppSettings(View view) {
        // The flag makes onResume check the permissions again when the user comes back from the
        // settings page.
        if (!isFinishing()) {
            permissionDialog.dismiss();
        }
        PermissionChecker.launchAppDetailsSettings(getContext());
        awaitingPermissionResult = true;
    }

    /**
     * 解析所有模式下数据源
     *
     * @param folders 相册集合
     */
    private void initAllModel(List<LocalMediaFolder> folders) {
        // Clears the reload flag first, so page loads finishing later no longer restart the full
        // load.
        reloading = false;
        if (folders != null) {
            if (folders.size() > 0) {
                folderManager.updateFolders(folders);
                LocalMediaFolder folder = folders.get(0);
                folder.setChecked(true);
                // Stores folder 0's item count on the title, where initPageModel,
                // notifyAdapterData and onItemClick keep it current.
                titleText.setTag(R.id.view_count_tag, folder.getImageNum()); // 相册目录下的图片数
                List<LocalMedia> localImg = folder.getData();
                MyCustomPictureImageGridAdapter adapter = imageGridAdapter;
                if (adapter != null) {
                    if (isFirstLoad) {
                        adapter.clear();
                        adapter.bindData(localImg);
                    } else {
                        // Merge path: loadedListSize first grows by the current grid size.
                        // Example: grid 5 and new list 8 from a start of 0 gives 5, and since 5 is
                        // above 0, below 8 and not 8, the new list is appended and the grid's
                        // first item is counted into folder 0. A shorter new list is not bound.
                        int currentSize = adapter.getSize();
                        int newSize = localImg.size();
                        loadedListSize += currentSize;
                        if (newSize >= currentSize) {
                            if (currentSize > 0 && currentSize < newSize && loadedListSize != newSize) {
                                adapter.getData().addAll(localImg);
                                LocalMedia currentImg = imageGridAdapter.getData().get(0);
                                folder.setFirstImagePath(currentImg.getPath());
                                // 更新图片列表
                                folder.getData().add(0, currentImg);
                                folder.setCheckedNum(1);
                                folder.setImageNum(folder.getImageNum() + 1);
                                // Puts the same item at the head of the album whose name matches
                                // its parent directory.
                                updateMediaFolder(folderManager.getFolders(), currentImg);
                            } else {
                                adapter.bindData(localImg);
                            }
                        }
                    }
                    // The empty message is shown or hidden from the adapter's final state, not
                    // from the size of the loaded list.
                    if (imageGridAdapter.isDataEmpty()) {
                        showDataNull(getString(2131886859), 2131231924);
                    } else {
                        hideDataNull();
                    }
                }
            } else {
                // 妈蛋的，没图片显示个毛线啊
                showDataNull(getString(2131886859), 2131231924);
            }
        } else {
            // A null folder list gets its own message and icon, apart from the empty-list case.
            showDataNull(getString(2131886853), 2131231916);
        }
        // Runs on every path, so the wait dialog never outlives the load.
        dismissDialog();
    }

    private void initPageModel(List<LocalMediaFolder> folders) {
        // Paged loading: the popup gets all folders, and only the first page of folder 0 is
        // queried. A missing folder 0 gives count 0 and bucket id -1.
        folderManager.updateFolders(folders);
        page = 1;
        LocalMediaFolder ofAll = folderManager.getFolder(0);
        titleText.setTag(R.id.view_count_tag, ofAll != null ? ofAll.getImageNum() : 0);
        titleText.setTag(R.id.view_index_tag, 0);
        long bucketId = ofAll != null ? ofAll.getBucketId() : -1;
        recyclerPreloadView.setEnabledLoadMore(true);
        mediaLoader.loadPageMediaData(bucketId, page, new OnQueryDataResultListener<LocalMedia>() {
            @Override
            public void onComplete(List<LocalMedia> result, int currentPage, boolean isHasMore) {
                if (isFinishing()) {
                    return;
                }
                reloading = false;
                dismissDialog();
                if (imageGridAdapter != null) {
                    // Set true before the first page is checked; loadMoreData later replaces it
                    // with the loader's isHasMore.
                    hasMorePages = true;
                    // An empty page that still has more moves on to the next page at once instead
                    // of showing an empty grid.
                    if (isHasMore && result.size() == 0) {
                        onRecyclerViewPreloadMore();
                        return;
                    }
                    if (isFirstLoad) {
                        imageGridAdapter.clear();
                        imageGridAdapter.bindData(result);
                    } else {
                        int currentSize = imageGridAdapter.getSize();
                        int newSize = result.size();
                        loadedListSize += currentSize;
                        if (newSize >= currentSize) {
                            // Same merge as initAllModel, but the page is appended only when its
                            // first item differs from the grid's first item according to
                            // isLocalMediaSame.
                            if (currentSize > 0 && currentSize < newSize && loadedListSize != newSize && !isLocalMediaSame(result.get(0))) {
                                imageGridAdapter.getData().addAll(result);
                            } else {
                                // When merging is refused on page 1, folder 0's cached items go in
                                // front and the list is sorted by added time before binding.
                                if (currentPage == 1 && ofAll != null) {
                                    // 第一页排序
                                    result.addAll(0, ofAll.getData());
                                    SortUtils.sortLocalMediaAddedTime(result);
                                }
                                imageGridAdapter.bindData(result);
                            }
                        }
                    }
                    if (imageGridAdapter.isDataEmpty()) {
                        showDataNull(getString(2131886859), 2131231924);
                    } else {
                        hideDataNull();
                    }
                }
            }
        });
    }

    private void initPlayer(String path) {
        // The old player is released before a new one is made, so only one player holds resources
        // at a time.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        try {
            if (PictureMimeType.isContent(path)) {
                mediaPlayer.setDataSource(getContext(), Uri.parse(path));
            } else {
                mediaPlayer.setDataSource(path);
            }
            // Prepares synchronously and loops. playAudio then flips the labels and starts
            // playback; a failure is logged and leaves an unprepared player in place.
            mediaPlayer.prepare();
            mediaPlayer.setLooping(true);
            playAudio();
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }
    private boolean isAddSameImp(int folderImageNum) {
        // True when the restored allFolderSize is positive and smaller than the folder's count.
        // Callers then skip their own +1 and list insert. Example: restored 100 and current 101
        // gives true, and a count of 0 always gives false.
        if (folderImageNum == 0) {
            return false;
        }
        return allFolderSize > 0 && allFolderSize < folderImageNum;
    }

    /**
     * If there is already data in the current directory, Load the directory data that has been loaded
     *
     * @return
     */
    private boolean isCurrentCacheFolderData(int position) {
        // The index is written to the title tag even when this returns false, so later calls see
        // the new album as current.
        titleText.setTag(R.id.view_index_tag, position);
        LocalMediaFolder mediaFolder = folderManager.getFolder(position);
        // A folder with loaded data restores its list, page number and hasMore flag, and the grid
        // scrolls to the top.
        if (mediaFolder != null && mediaFolder.getData() != null && mediaFolder.getData().size() > 0) {
            imageGridAdapter.bindData(mediaFolder.getData());
            page = mediaFolder.getCurrentDataPage();
            hasMorePages = mediaFolder.isHasMore();
            recyclerPreloadView.smoothScrollToPosition(0);
            return true;
        }
        return false;
    }

    private boolean isLocalMediaSame(LocalMedia media) {
        // Compares with the grid's first item. Equal paths match; otherwise two content URIs match
        // when their last segments are equal, such as two URIs both ending in "/42".
        LocalMedia lastMedia = imageGridAdapter.getItem(0);
        if (lastMedia == null || media == null) {
            return false;
        }
        if (lastMedia.getPath().equals(media.getPath())) {
            return true;
        } else {
            return PictureMimeType.isContent(media.getPath())
                    && PictureMimeType.isContent(lastMedia.getPath())
                    && !TextUtils.isEmpty(media.getPath())
                    && !TextUtils.isEmpty(lastMedia.getPath()) && media.getPath()
                    .substring(media.getPath().lastIndexOf("/") + 1)
                    .equals(lastMedia.getPath().substring(lastMedia.getPath().lastIndexOf("/") + 1));

        }
    }

    private void isNumComplete(boolean isNumComplete) {
        // Only the count-style text mode sets an initial text here.
        if (isNumComplete) {
            initCompleteText(0);
        }
    }

    /**
     * Get permissions
     */
    private void loadAllMediaData() {
        // On API 33 and later, three permissions are checked but only the two media-read
        // permissions are requested. Older versions check and request external-storage read.
        // Either request answers through onRequestPermissionsResult with the storage code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (PermissionChecker.checkSelfPermission(this,
                    new String[]{
                            "android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.READ_MEDIA_IMAGES",
                            "android.permission.READ_MEDIA_VIDEO"
                    })) {
                readLocalMedia();
            } else {
                PermissionChecker.requestPermissions(this,
                        new String[]{
                                "android.permission.READ_MEDIA_IMAGES",
                                "android.permission.READ_MEDIA_VIDEO",
                        }, PictureConfig.APPLY_STORAGE_PERMISSIONS_CODE);
            }
        } else if (PermissionChecker.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE")) {
            readLocalMedia();
        } else {
            PermissionChecker.requestPermissions(this,
                    new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, PictureConfig.APPLY_STORAGE_PERMISSIONS_CODE);
        }
    }

    /**
     * 加载更多数据源
     */
    private void loadMoreData() {
        if (imageGridAdapter != null && hasMorePages) {
            // The page number grows before the request, and the bucket comes from the title's
            // view_tag, where -1 means all media.
            page++;
            long bucketId = ValueOf.toLong(titleText.getTag(R.id.view_tag));
            mediaLoader.loadPageMediaData(bucketId, page, getPageLimit(), new OnQueryDataResultListener<LocalMedia>() {
                @Override
                public void onComplete(List<LocalMedia> data, int currentPage, boolean isHasMore) {
                    if (isFinishing()) {
                        return;
                    }
                    if (reloading) {
                        // This page cancelled the chosen tab's list as it landed: that list is asked for again.
                        readLocalMedia();
                        return;
                    }
                    // The loader's flag decides whether data is appended at all: a page that
                    // reports no more results only updates the empty message.
                    hasMorePages = isHasMore;
                    if (hasMorePages) {
                        hideDataNull();
                        int size = data.size();
                        if (size > 0) {
                            // New items are appended after the current data, and the range
                            // starting at the old size is redrawn.
                            int positionStart = imageGridAdapter.getSize();
                            imageGridAdapter.getData().addAll(data);
                            int itemCount = imageGridAdapter.getItemCount();
                            imageGridAdapter.notifyItemRangeChanged(positionStart, itemCount);
                        } else {
                            // An empty page that still reports more requests the next one straight
                            // away.
                            onRecyclerViewPreloadMore();
                        }
                        // With fewer than 10 new items, the preload view's scroll handling runs
                        // again at the current offset.
                        if (size < 10) {
                            recyclerPreloadView.onScrolled(recyclerPreloadView.getScrollX(), recyclerPreloadView.getScrollY());
                        }
                    } else {
                        if (imageGridAdapter.isDataEmpty()) {
                            // The empty message differs between the all-media bucket (-1) and a
                            // single album.
                            showDataNull(bucketId == -1 ? getString(2131886859) : getString(2131886854), 2131231924);
                        }
                    }

                }
            });
        }
    }

    private void refreshPicSelectFragment() {
        try {
            // Only flags the first fragment for a refresh; the fragment decides when to reload.
            JFTBaseFragment fragment = fragments.get(0);
            if (fragment instanceof PicSelectFragment) {
                PicSelectFragment picSelectFragment = (PicSelectFragment) fragment;
                picSelectFragment.setNeedRefresh(true);
            }
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    /**
     * 手动保存模式
     */
    private void manualSaveFolder(LocalMedia media) {
        // Non-paged mode: folder 0 gets the captured item as its cover, the grid's list as its
        // data and one more in its count, unless isAddSameImp says the item is already counted.
        // The album found by getImageFolder gets the same treatment.
        try {
            boolean isEmptyData = folderManager.isEmpty();
            int allImageNum = folderManager.getFolder(0) != null ? folderManager.getFolder(0).getImageNum() : 0;
            LocalMediaFolder folder = null;
            if (isEmptyData) {
                // An empty popup gets its folders created first; if the list is still empty, a
                // bare folder is put at index 0.
                createNewFolder(folderManager.getFolders());
                folder = folderManager.getFolders().size() > 0 ? folderManager.getFolders().get(0) : null;
                if (folder == null) {
                    folder = new LocalMediaFolder();
                    folderManager.getFolders().add(0, folder);
                }
            } else {
                folder = folderManager.getFolders().get(0);
            }
            folder.setFirstImagePath(media.getPath());
            folder.setFirstMimeType(media.getMimeType());
            folder.setData(imageGridAdapter.getData());

            folder.setBucketId(-1L);
            folder.setImageNum(isAddSameImp(allImageNum) ? folder.getImageNum() : folder.getImageNum() + 1);
            LocalMediaFolder cameraFolder = getImageFolder(media.getPath(), media.getRealPath(), media.getMimeType(), folderManager.getFolders());
            if (cameraFolder != null) {
                cameraFolder.setImageNum(isAddSameImp(allImageNum) ? cameraFolder.getImageNum() : cameraFolder.getImageNum() + 1);
                if (!isAddSameImp(allImageNum)) {
                    cameraFolder.getData().add(0, media);
                }
                cameraFolder.setBucketId(media.getBucketId());
                // The album's cover comes from config.cameraPath rather than from the item's path.
                cameraFolder.setFirstImagePath(config.cameraPath);
                cameraFolder.setFirstMimeType(media.getMimeType());
            }
            folderManager.updateFolders(folderManager.getFolders());
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    /**
     * 手动保存模式(页面加载模式)
     */
    private void manualSaveFolderForPageModel(LocalMedia result) {
        // Paged mode: folder 0 (created if missing) gets the new cover and count. The item's album
        // is then found or created. Every isAddSameImp check here uses folder 0's count from
        // before the change.
        if (result == null) {
            return;
        }
        try {
            int folderSize = folderManager.getFolders().size();
            LocalMediaFolder folder = null;
            boolean isCopy = false;
            if (folderSize > 0) {
                folder = folderManager.getFolders().get(0);
            } else {
                folder = new LocalMediaFolder();
            }
            int allImageNum = folder.getImageNum();
            folder.setFirstImagePath(result.getPath());
            folder.setFirstMimeType(result.getMimeType());
            folder.setImageNum(isAddSameImp(allImageNum) ? folder.getImageNum() : folder.getImageNum() + 1);
            // With no folders yet, an all-media folder and an album for the item's parent are both
            // created. Each starts at count 1, from 0 plus 1, unless isAddSameImp holds.
            if (folderSize == 0) {
                folder.setName(config.chooseMode == PictureMimeType.ofAudio() ? getString(2131886840) : getString(2131886845));
                folder.setOfAllType(config.chooseMode);
                folder.setCameraFolder(true);
                folder.setChecked(true);
                folder.setBucketId(-1L);
                folderManager.getFolders().add(0, folder);
                LocalMediaFolder newFolder = new LocalMediaFolder();
                newFolder.setName(result.getParentFolderName());
                newFolder.setImageNum(isAddSameImp(allImageNum) ? newFolder.getImageNum() : newFolder.getImageNum() + 1);
                newFolder.setFirstImagePath(result.getPath());
                newFolder.setFirstMimeType(result.getMimeType());
                newFolder.setBucketId(result.getBucketId());
                folderManager.getFolders().add(folderManager.getFolders().size(), newFolder);
            } else {
                String parentFolderName = AlbumUtils.generateCameraFolderName(result.getPath(), result.getMimeType(), config.outPutCameraPath);
                // Takes the first album whose name starts with the generated parent name. The item
                // takes that album's bucket id, and it is put at the head of the album's data only
                // when data is already loaded.
                for (int i = 0; i < folderSize; i++) {
                    LocalMediaFolder local2MediaFolder = folderManager.getFolders().get(i);
                    String name = local2MediaFolder.getName();
                    if (TextUtils.isEmpty(name)) {
                        continue;
                    }
                    if (name.startsWith(parentFolderName)) {
                        result.setBucketId(local2MediaFolder.getBucketId());
                        local2MediaFolder.setFirstImagePath(config.cameraPath);
                        local2MediaFolder.setFirstMimeType(result.getMimeType());
                        local2MediaFolder.setImageNum(isAddSameImp(allImageNum) ? local2MediaFolder.getImageNum() : local2MediaFolder.getImageNum() + 1);
                        if (local2MediaFolder.getData() != null && local2MediaFolder.getData().size() > 0) {
                            local2MediaFolder.getData().add(0, result);
                        }
                        isCopy = true;
                        break;
                    }
                }
                // With no matching album, a new one is added and the folder list is sorted again.
                if (!isCopy) {
                    LocalMediaFolder newLocalMediaFolder = new LocalMediaFolder();
                    newLocalMediaFolder.setName(result.getParentFolderName());
                    newLocalMediaFolder.setImageNum(isAddSameImp(allImageNum) ? newLocalMediaFolder.getImageNum() : newLocalMediaFolder.getImageNum() + 1);
                    newLocalMediaFolder.setFirstImagePath(result.getPath());
                    newLocalMediaFolder.setFirstMimeType(result.getMimeType());
                    newLocalMediaFolder.setBucketId(result.getBucketId());
                    folderManager.getFolders().add(newLocalMediaFolder);
                    sortFolder(folderManager.getFolders());
                }
            }
            folderManager.updateFolders(folderManager.getFolders());
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    private void notifyAdapterData(LocalMedia media) {
        // Inserts a captured item, selects it when valid, updates the album bookkeeping and the
        // counters, then clears allFolderSize.
        if (imageGridAdapter == null) {
            return;
        }
        int allCount = folderManager.getFolder(0) != null ? folderManager.getFolder(0).getImageNum() : 0;
        // The item goes to the top of the grid data, and pageOffset grows so the next paged
        // request asks for one item fewer.
        if (!isAddSameImp(allCount)) {
            imageGridAdapter.getData().add(0, media);
            pageOffset++;
        }
        if (checkVideoLegitimacy(media)) {
            if (config.selectionMode == PictureConfig.SINGLE) {
                dispatchHandleSingle(media);
            } else {
                dispatchHandleMultiple(media);
            }
        }
        // A camera tile in the grid shifts the adapter position of the inserted item from 0 to 1.
        imageGridAdapter.notifyItemInserted(config.isCamera ? 1 : 0);
        imageGridAdapter.notifyItemRangeChanged(config.isCamera ? 1 : 0, imageGridAdapter.getSize());
        // Album bookkeeping depends on the mode: sandbox only retitles, paged mode and full mode
        // each update their folders.
        if (config.isOnlySandboxDir) {
            setTitle(media.getParentFolderName());
        } else if (config.isPageStrategy) {
            manualSaveFolderForPageModel(media);
        } else {
            manualSaveFolder(media);
        }
        emptyDataText.setVisibility(imageGridAdapter.getSize() > 0 || config.isSingleDirectReturn ? View.GONE : View.VISIBLE);
        if (folderManager.getFolder(0) != null) {
            titleText.setTag(R.id.view_count_tag, folderManager.getFolder(0).getImageNum());
        }
        // Cleared after the first capture, so isAddSameImp is false for every later capture in
        // this session.
        allFolderSize = 0;
    }

    /**
     * Update current data source
     *
     * @param folder
     * @param image
     */
    private void updateMediaFolder(List<LocalMediaFolder> folder, LocalMedia image) {
        // Matches the album by the name of the real path's parent directory and stops at the first
        // hit. Nothing happens when the path has no parent.
        File imageFile = new File(image.getRealPath());
        File parentFile = imageFile.getParentFile();
        if (parentFile == null) {
            return;
        }
        int size = folder.size();
        for (int i = 0; i < size; i++) {
            LocalMediaFolder mediaFolder = folder.get(i);
            String name = mediaFolder.getName();// 相册名称
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            // 同一个相册下
            if (name.equals(parentFile.getName())) {
                mediaFolder.setFirstImagePath(config.cameraPath);
                mediaFolder.setImageNum(mediaFolder.getImageNum() + 1);
                mediaFolder.setCheckedNum(1);
                mediaFolder.getData().add(0, image);
                break;
            }
        }
    }

    private void updateSelectionCountText() {
        // The count comes from the selected adapter's data. Template mode always adds a suffix,
        // with isPag choosing the "at most" wording over "please choose" a fixed count. Otherwise
        // no suffix appears when maxSelectNum is Integer.MAX_VALUE.
        try {
            String selectString = "";
            if (config.isTemplate) {
                String append = "";
                if (config.isPag) {
                    append = "(最多选择" + config.maxSelectNum + "个资源)";
                } else {
                    append = "(请选择" + config.maxSelectNum + "个资源)";
                }
                selectString = getString(2131886434, String.valueOf(selectedAdapter.getData().size())) + append;
            } else {
                selectString = config.maxSelectNum == Integer.MAX_VALUE ? getString(2131886434, String.valueOf(selectedAdapter.getData().size())) : getString(2131886434, String.valueOf(selectedAdapter.getData().size())) + "(最多选择" + config.maxSelectNum + "个资源)";
            }
            selectedCountText.setText(selectString);
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    @SuppressLint("StringFormatInvalid")
    private void onComplete() {
        // The shared list is the result, except in template mode, which uses the adapter's
        // non-null entries.
        List<LocalMedia> result = selectedMedia;
        if (config.isTemplate) {
            result = selectedAdapter.getSelectedMediaNonNull();
        }
        LocalMedia media = result.size() > 0 ? result.get(0) : null;
        // Template checks: nothing picked gives one toast, and a non-PAG template needs
        // maxSelectNum items. Example: a maximum of 3 with two picks is refused.
        if (config.isTemplate) {
            if (result.size() <= 0) {
                showToast("请选择素材");
                return;
            }
            if (!config.isPag && config.maxSelectNum > result.size()) {
                showToast("请选择完整素材");
                return;
            }
        }
        // The face check runs only when at least one flag is true; otherwise the result goes
        // straight to the checks.
        if (needsFaceCheck()) {
            final List<LocalMedia> checkedResult = result;
            verifyFacesThen(new Runnable() {
                @Override
                public void run() {
                    // The face-check path passes the same result list on to the result checks.
                    checkSelectionAndReturn(checkedResult);
                }
            });
        } else {
            checkSelectionAndReturn(result);
        }


    }
    private void updateSelectedList(List<LocalMedia> list) {
        // Template mode always shows the strip. Otherwise the strip is hidden for a null or empty
        // list.
        try {
            if(config.isTemplate){
                selectedRecyclerView.setVisibility(View.VISIBLE);
            }else{
                if (list != null) {
                    selectedRecyclerView.setVisibility(list.size() == 0 ? View.GONE : View.VISIBLE);
                }else{
                    selectedRecyclerView.setVisibility(View.GONE);
                }
            }
            if (selectedAdapter == null) {
                selectedAdapter = new MyPictureSelectedAdapter(this,config,new MyPictureSelectedAdapter.OnSelectionListener() {
                    @Override
                    public void onSelectionChanged() {
                        // Renumbers the shared list in its current order and then refreshes every
                        // view that shows selections.
                        for (int i = 0; i < selectedMedia.size(); i++) {
                            LocalMedia media = selectedMedia.get(i);
                            media.setSelectPosition(i + 1);
                        }
                        changeImageNumber(MyCustomPic2SelectActivity.this.selectedAdapter.getData());
                    }

                    @Override
                    public void onItemRemoved(List<LocalMedia> updatedData, LocalMedia removedItem) {
                        // A removal redraws the whole grid and passes the updated list, or an
                        // empty one when none is given, to changeImageNumber.
                        if (imageGridAdapter != null) {
                            imageGridAdapter.notifyDataSetChanged();
                        }
                        if (updatedData != null) {
                            changeImageNumber(updatedData);
                        } else {
                            changeImageNumber(new ArrayList<LocalMedia>());
                        }
                    }
                    @Override
                    public void refresh() {
                        if (imageGridAdapter != null) {
                            imageGridAdapter.notifyDataSetChanged();
                        }
                    }
                });
                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                selectedRecyclerView.setLayoutManager(layoutManager);
                AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(selectedAdapter);
                selectedRecyclerView.setAdapter(alphaInAnimationAdapter);
                // The drag helper starts with the list from the first call. A finished drag moves
                // the item inside the adapter in template mode, and otherwise renumbers
                // selectedMedia in its current order.
                itemTouchHelper = new MyCustomPictureItemTouchHelper(selectedAdapter, list, new MyCustomPictureItemTouchHelper.OnDragListener() {
                    @Override
                    public void onDragFinished(int fromPosition, int toPosition) {
                        LogUtils.debug("move---", "fromPosition = " + fromPosition + "   toPosition = " + toPosition);
                        if (config.isTemplate) {
                            selectedAdapter.moveItem(fromPosition, toPosition);
                        } else {
                            for (int i = 0; i < selectedMedia.size(); i++) {
                                LocalMedia media = selectedMedia.get(i);
                                media.setSelectPosition(i + 1);
                            }
                            changeImageNumber(MyCustomPic2SelectActivity.this.selectedAdapter.getData());
                        }
                    }
                });
                ItemTouchHelper helper = new ItemTouchHelper(itemTouchHelper);
                helper.attachToRecyclerView(selectedRecyclerView);
            } else {
                // Later calls only update the adapter's data and hand the drag helper the
                // adapter's current list.
                selectedAdapter.updateData(list);
                // Set by onMediaListLoaded, so the strip scrolls to the newest pick once.
                if (scrollToEndPending) {
                    scrollToEndPending = false;
                    selectedRecyclerView.smoothScrollToPosition(list.size());
                }
                itemTouchHelper.setMediaList(selectedAdapter.getSelectedMedia());
            }
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    /**
     * 播放音频
     */
    private void playAudio() {
        // The seek bar is synced before playback toggles.
        if (mediaPlayer != null) {
            audioSeekBar.setProgress(mediaPlayer.getCurrentPosition());
            audioSeekBar.setMax(mediaPlayer.getDuration());
        }
        String name;
        // The play button's text decides the direction: it is swapped with the other string, and
        // the status label takes the opposite one.
        if (audioPlayPauseText.getText().toString().equals(getString(2131886880))) {
            name = getString(2131886875);
            audioPlayPauseText.setText(name);
            audioStatusText.setText(getString(2131886880));
        } else {
            name = getString(2131886880);
            audioPlayPauseText.setText(name);
            audioStatusText.setText(getString(2131886875));
        }
        playOrPause();
        // The progress loop is posted only by the first call.
        if (!playbackTimerStarted) {
            handler.post(progressUpdater);
            playbackTimerStarted = true;
        }
    }

    /**
     * preview callback
     *
     * @param data
     */
    private void previewCallback(Intent data) {
        // Called with the cancel result that the preview screen returns. It applies the
        // original-image flag when that control is on, then the returned selection.
        if (data == null) {
            return;
        }
        if (config.isOriginalControl) {
            config.isCheckOriginalImage = data.getBooleanExtra("isOriginal", config.isCheckOriginalImage);
        }
        List<LocalMedia> selectedList = data.getParcelableArrayListExtra("selectList");
        if (imageGridAdapter != null && selectedList != null) {
            boolean isFinish = data.getBooleanExtra("isCompleteOrSelected", false);
            // A finished preview sends the selection to result handling. An unfinished one only
            // marks the complete text as pending.
            if (isFinish) {
                onChangeData(selectedList);
                if (config.isWithVideoImage) {
                    // 如果有视频,并且开启了压缩
                    int size = selectedList.size();
                    int imageNum = 0;
                    // The loop stops at the first image, so imageNum is only 0 or 1.
                    for (int i = 0; i < size; i++) {
                        LocalMedia media = selectedList.get(i);
                        if (PictureMimeType.isHasImage(media.getMimeType())) {
                            imageNum++;
                            break;
                        }
                    }
                    // When not PAG and the strip adapter exists, the mixed-mode path updates the
                    // strip instead of returning a result. Otherwise compress or the direct result
                    // apply.
                    if (!config.isPag && selectedAdapter != null) {
                        if (selectedAdapter.getData() == null || selectedAdapter.getData().size() <= 0) {
                            selectedAdapter.updateData(selectedList);
                        }
                        selectedAdapter.updateData(selectedList);
                    } else if (imageNum > 0 && config.isCompress && !config.isCheckOriginalImage) {
                        compressImage(selectedList);
                    } else {
                        onResult(selectedList);
                    }

                } else {
                    String resultMimeType = selectedList.size() > 0 ? selectedList.get(0).getMimeType() : "";
                    boolean isHasImage = PictureMimeType.isHasImage(resultMimeType);
                    if (config.isCompress && isHasImage) {
                        compressImage(selectedList);
                    } else {
                        onResult(selectedList);
                    }
                }
            } else {
                completeTextPending = true;
            }
            // The grid takes the returned selection in every case where a list came back.
            imageGridAdapter.bindSelectData(selectedList);
            // 显示选择的条目
            imageGridAdapter.notifyDataSetChanged();
        }
    }


    private void switchFragment(int index) {
        // Hides the current fragment and shows the target in one transaction. A target not yet
        // added is first removed in a separate transaction and then added into the container.
        // commitAllowingStateLoss avoids the exception a plain commit throws after state is saved,
        // and an index out of range is logged.
        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // 获取要显示的Fragment
            JFTBaseFragment targetFragment = fragments.get(index);
            JFTBaseFragment currentFragment = fragments.get(currentFragmentIndex);
            currentFragmentIndex = index;
            ft.hide(currentFragment);
            if (!targetFragment.isAdded()) {
                getSupportFragmentManager().beginTransaction().remove(targetFragment).commit();
                ft.add(2131297469, targetFragment);
            }
            ft.show(targetFragment).commitAllowingStateLoss();
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }

    }


    /**
     * 分开处理图片和视频的结果
     *
     * @param eqImg
     * @param result
     */
    private void separateMimeTypeWith(boolean eqImg, List<LocalMedia> result) {
        // An empty result does nothing. The first item's type, passed as eqImg, decides crop and
        // compress for the whole list.
        LocalMedia media = result.size() > 0 ? result.get(0) : null;
        if (media == null) {
            return;
        }
        if (config.enableCrop && eqImg && !config.isCheckOriginalImage) {
            if (config.selectionMode == PictureConfig.SINGLE) {
                config.originalPath = media.getPath();
                UCropManager.ofCrop(this, config.originalPath, media.getMimeType(), media.getWidth(), media.getHeight());
            } else {
                UCropManager.ofCrop(this, (ArrayList<LocalMedia>) result);
            }
        } else if (config.isCompress && eqImg) {
            compressImage(result);
        } else {
            onResult(result);
        }
    }

    /**
     * store last folder data
     */
    private void setLastCacheFolderData() {
        // Must run before isCurrentCacheFolderData, which overwrites view_index_tag with the new
        // album index. It saves the grid list, page and hasMore flag into the folder being left.
        int currentIndex = ValueOf.toInt(titleText.getTag(R.id.view_index_tag));
        LocalMediaFolder currentFolder = folderManager.getFolder(currentIndex);
        currentFolder.setData(imageGridAdapter.getData());
        currentFolder.setCurrentDataPage(page);
        currentFolder.setHasMore(hasMorePages);
    }

    /**
     * Control title display directory or default title
     *
     * @param title
     */
    private void setTitle(String title) {
        // An empty title falls back to a string that depends on whether audio is chosen. The
        // view_tag is reset to -1 on every call.
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        } else {
            String topTitle = getString(config.chooseMode == PictureMimeType.ofAudio() ? 2131886840 : 2131886845);
            titleText.setText(topTitle);
        }
        titleText.setTag(R.id.view_tag, -1);
    }

    /**
     * Show data
     */
    private void showDataNull(String tips, int imageDrawable) {
        // Only a hidden label is changed, so a message already on screen is not replaced by a
        // later one.
        if (emptyDataText == null) {
            return;
        }
        if (emptyDataText.getVisibility() == View.GONE
                || emptyDataText.getVisibility() == View.INVISIBLE) {
            emptyDataText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, imageDrawable, 0, 0);
            emptyDataText.setText(tips);
            emptyDataText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * single crop
     *
     * @param data {@link Intent} this is origin data
     */
    private void singleCropHandleResult(Intent data) {
        // Reads the crop output URI. The selection sent back with it is bound to the grid first,
        // and the item to update is the grid's first selected item, or else the first returned
        // one.
        if (data == null) {
            return;
        }
        Uri resultUri = UCrop.getOutput(data);
        if (resultUri == null) {
            return;
        }
        List<LocalMedia> result = new ArrayList<>();
        String cutPath = resultUri.getPath();
        if (imageGridAdapter == null) {
            return;
        }
        List<LocalMedia> selectedData = data.getParcelableArrayListExtra("selectList");
        if (selectedData != null) {
            imageGridAdapter.bindSelectData(selectedData);
            imageGridAdapter.notifyDataSetChanged();
        }
        List<LocalMedia> selectedImages = imageGridAdapter.getSelectedData();
        LocalMedia media = selectedImages != null && selectedImages.size() > 0 ? selectedImages.get(0) : null;
        if (media == null) {
            if (selectedData != null && selectedData.size() > 0) {
                media = selectedData.get(0);
            }
        }
        if (media == null) {
            return;
        }
        config.originalPath = media.getPath();
        media.setCutPath(cutPath);
        media.setChooseModel(config.chooseMode);
        boolean isCutEnabled = !TextUtils.isEmpty(cutPath);
        // For a content-URI source on Q and later, the cropped file path also becomes the item's
        // AndroidQToPath.
        boolean isAndroidQChange = SdkVersionUtils.isQ() && PictureMimeType.isContent(media.getPath());
        if (isAndroidQChange) {
            media.setAndroidQToPath(cutPath);
        }
        // The crop geometry comes from UCrop's result extras; any missing value defaults to 0 or
        // false.
        media.setCropImageWidth(data.getIntExtra("com.yalantis.ucrop.ImageWidth", 0));
        media.setCropImageHeight(data.getIntExtra("com.yalantis.ucrop.ImageHeight", 0));
        media.setCropOffsetX(data.getIntExtra("com.yalantis.ucrop.OffsetX", 0));
        media.setCropOffsetY(data.getIntExtra("com.yalantis.ucrop.OffsetY", 0));
        media.setCropResultAspectRatio(data.getFloatExtra("com.yalantis.ucrop.CropAspectRatio", 0f));
        media.setEditorImage(data.getBooleanExtra("com.yalantis.ucrop.EditorImage", false));
        media.setCut(isCutEnabled);
        result.add(media);
        handlerResult(result);
    }

    /**
     * single image direct return processing camera,dispose of images, video is normal
     *
     * @param media {@link LocalMedia}
     */
    private void singleDirectReturnCameraHandleResult(LocalMedia media) {
        // Only reached from a capture, so the original path for the crop is config.cameraPath.
        // Non-images skip crop, and compression applies only to images.
        String mimeType = media.getMimeType();
        boolean isImageMimeType = PictureMimeType.isHasImage(mimeType);
        if (config.enableCrop && !config.isCheckOriginalImage && isImageMimeType) {
            config.originalPath = config.cameraPath;
            UCropManager.ofCrop(this, config.originalPath, mimeType, media.getWidth(), media.getHeight());
        } else if (config.isCompress && isImageMimeType) {
            compressImage(imageGridAdapter.getSelectedData());
        } else {
            onResult(imageGridAdapter.getSelectedData());
        }
    }

    /**
     * Looking for radio mode,select an image instead of the other
     */
    private void singleRadioMediaImage() {
        // Clears the adapter's selected list and redraws the item that was picked before.
        List<LocalMedia> selectedImages = imageGridAdapter.getSelectedData();
        if (selectedImages != null && selectedImages.size() > 0) {
            int checkPosition = selectedImages.get(0).getPosition();
            selectedImages.clear();
            imageGridAdapter.notifyItemChanged(checkPosition);
        }
    }

    /**
     * Pop-up audio playback dialog
     */
    private void startPlayAudioDialog(final String audioPath) {
        // Builds the audio dialog and binds its views to the fields used by playAudio and
        // progressUpdater. The player starts 30 ms later on the handler.
        if (isFinishing()) {
            return;
        }
        audioDialog = new PictureCustomDialog(getContext(), 2131493406);
        audioDialog.getWindow().setWindowAnimations(2131951906);
        audioStatusText = audioDialog.findViewById(R.id.tv_musicStatus);
        audioPositionText = audioDialog.findViewById(R.id.tv_musicTime);
        audioSeekBar = audioDialog.findViewById(R.id.musicSeekBar);
        audioDurationText = audioDialog.findViewById(R.id.tv_musicTotal);
        audioPlayPauseText = audioDialog.findViewById(R.id.tv_Play);
        audioStopText = audioDialog.findViewById(R.id.tv_Stop);
        audioCloseText = audioDialog.findViewById(R.id.tv_Quit);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initPlayer(audioPath);
            }
        }, 30);
        audioPlayPauseText.setOnClickListener(new AudioClickListener(audioPath));
        audioStopText.setOnClickListener(new AudioClickListener(audioPath));
        audioCloseText.setOnClickListener(new AudioClickListener(audioPath));
        audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek, so the updater's own setProgress calls do not seek.
                if (fromUser) {
                    mediaPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Dismissing stops the progress loop and, 30 ms later, rewinds the player through stop.
        audioDialog.setOnDismissListener(dialog -> {
            handler.removeCallbacks(progressUpdater);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stop(audioPath);
                }
            }, 30);
            try {
                if (audioDialog != null && audioDialog.isShowing()) {
                    audioDialog.dismiss();
                }
            } catch (Exception e) {
                LogUtils.exception(TAG, e);
            }

        });
        // The loop is posted before the player exists; each tick skips while mediaPlayer is null.
        handler.post(progressUpdater);
        audioDialog.show();
    }

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        StatusBarUtils.setLightStatusBar(false, this);
    }

    protected void changeImageNumber(List<LocalMedia> selectedData) {
        // Central refresh after any selection change: each fragment type gets its own refresh
        // call, then the strip and the count text are rebuilt from the shared list rather than
        // from the argument.
        try {
            selectedData.size();
            for (JFTBaseFragment fragment : fragments) {
                if (fragment instanceof PicSelectFragment) {
                    PicSelectFragment mediaSelectFragment = (PicSelectFragment) fragment;
                    mediaSelectFragment.refreshAdapter();
                } else if (fragment instanceof MaterialLibFragment) {
                    MaterialLibFragment materialLibFragment = (MaterialLibFragment) fragment;
                    materialLibFragment.refreshFragments();
                } else if (fragment instanceof MaterialLibSearchFragment) {
                    MaterialLibSearchFragment materialLibSearchFragment = (MaterialLibSearchFragment) fragment;
                    materialLibSearchFragment.notifyDataChanged();
                } else if (fragment instanceof MaterialImageTabFragment) {
                    MaterialImageTabFragment materialImageTabFragment = (MaterialImageTabFragment) fragment;
                    materialImageTabFragment.refreshTabFragments();
                } else if (fragment instanceof MaterialDrawFragment) {
                    MaterialDrawFragment materialDrawFragment = (MaterialDrawFragment) fragment;
                    materialDrawFragment.notifyAdapterChanged();
                }
            }
            updateSelectedList(selectedMedia);
            updateSelectionCountText();
            // 模版只有选中全部素材才可以点击
            boolean enabled = (config.isTemplate ? config.isPag ? selectedMedia.size() != 0 : selectedMedia.size() == config.maxSelectNum : selectedMedia.size() != 0) ? true : false;
            if (enabled) {
                // 完成按钮可点击状态
                completeButton.setEnabled(true);
                completeButton.setSelected(true);
                if (PictureSelectionConfig.style != null) {
                    // 设置主题样式
                    if (PictureSelectionConfig.style.pictureCompleteTextColor != 0) {
                        completeButton.setTextColor(PictureSelectionConfig.style.pictureCompleteTextColor);
                    }
                }

                // Count-style text shows the strip's item count. Otherwise the style's text, or a
                // fallback string, is used.
                if (numComplete) {
                    initCompleteText(selectedAdapter.getData().size());
                } else {
                    if (PictureSelectionConfig.style != null && !TextUtils.isEmpty(PictureSelectionConfig.style.pictureCompleteText)) {
                        completeButton.setText(PictureSelectionConfig.style.pictureCompleteText);
                    } else {
                        completeButton.setText(getString(2131886800));
                        completeButton.setTextColor(ContextCompat.getColor(this, R.color.white));
                    }
                    completeTextPending = false;
                }
            } else {
                // With nothing complete, the button stays clickable only when returnEmpty allows
                // an empty result.
                completeButton.setEnabled(config.returnEmpty);
                completeButton.setSelected(false);
                if (PictureSelectionConfig.style != null) {
                    // 设置主题样式
                    if (PictureSelectionConfig.style.pictureUnCompleteTextColor != 0) {
                        completeButton.setTextColor(PictureSelectionConfig.style.pictureUnCompleteTextColor);
                    }
                }
                if (numComplete) {
                    initCompleteText(selectedAdapter.getData().size());
                } else {
                    if (PictureSelectionConfig.style != null && !TextUtils.isEmpty(PictureSelectionConfig.style.pictureUnCompleteText)) {
                        completeButton.setText(PictureSelectionConfig.style.pictureUnCompleteText);
                    } else {
                        completeButton.setText(getString(2131886800));
                        completeButton.setTextColor(ContextCompat.getColor(this, 2131099915));
                    }
                }
            }

        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    @Override
    public void setPreloadView(RecyclerPreloadView recyclerPreloadView) {
        // Called by the fragment that owns the grid; loadMoreData, onItemClick and the title
        // double-tap rely on it.
        this.recyclerPreloadView = recyclerPreloadView;
    }

    @Override
    public void setImageGridAdapter(MyCustomPictureImageGridAdapter adapter) {
        // The fragment's adapter becomes the one all loaders, selection handlers and previews work
        // on.
        this.imageGridAdapter = adapter;
    }

    @Override
    public void onSelectionChanged(int selectedTabIndex, int lastSelectedTabIndex) {
        try {
            if (selectedTabIndex == 4) {
                MaterialLibSearchFragment fragment4 = (MaterialLibSearchFragment) fragments.get(selectedTabIndex);
                fragment4.searchType = lastSelectedTabIndex;
                pictureBottomLayout.setVisibility(View.GONE);
            } else if (selectedTabIndex == 1 || selectedTabIndex == 2) {
                pictureBottomLayout.setVisibility(View.VISIBLE);
                fragmentContainer.setVisibility(View.VISIBLE);
            }
            switchFragment(selectedTabIndex);
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }

    }

    protected void initCompleteText(int startCount) {
        // uiStyle is checked before style; with neither set, the text stays unchanged. Single mode
        // formats with (count, 1), and multi mode with (count, maxSelectNum). Example: multi mode
        // with 2 picks and a maximum of 9 formats "2" and "9" into the text.
        if (config.selectionMode == PictureConfig.SINGLE) {
            if (startCount <= 0) {
                if (PictureSelectionConfig.uiStyle != null) {
                    if (PictureSelectionConfig.uiStyle.isCompleteReplaceNum) {
                        completeButton.setText(PictureSelectionConfig.uiStyle.picture_bottom_completeDefaultText != 0
                                ? String.format(getString(PictureSelectionConfig.uiStyle.picture_bottom_completeDefaultText), startCount, 1)
                                : getString(2131886882));
                    } else {
                        completeButton.setText(PictureSelectionConfig.uiStyle.picture_bottom_completeDefaultText != 0
                                ? getString(PictureSelectionConfig.uiStyle.picture_bottom_completeDefaultText)
                                : getString(2131886882));
                    }
                } else if (PictureSelectionConfig.style != null) {
                    // 设置主题样式
                    if (PictureSelectionConfig.style.isCompleteReplaceNum && !TextUtils.isEmpty(PictureSelectionConfig.style.pictureUnCompleteText)) {
                        completeButton.setText(String.format(PictureSelectionConfig.style.pictureUnCompleteText, startCount, 1));
                    } else {
                        completeButton.setText(!TextUtils.isEmpty(PictureSelectionConfig.style.pictureUnCompleteText)
                                ? PictureSelectionConfig.style.pictureUnCompleteText
                                : getString(2131886856));
                    }
                }
            } else {
                if (PictureSelectionConfig.uiStyle != null) {
                    if (PictureSelectionConfig.uiStyle.isCompleteReplaceNum) {
                        completeButton.setText(PictureSelectionConfig.uiStyle.picture_bottom_completeNormalText != 0
                                ? String.format(getString(PictureSelectionConfig.uiStyle.picture_bottom_completeNormalText), startCount, 1)
                                : getString(2131886856));
                    } else {
                        completeButton.setText(PictureSelectionConfig.uiStyle.picture_bottom_completeNormalText != 0
                                ? getString(PictureSelectionConfig.uiStyle.picture_bottom_completeNormalText)
                                : getString(2131886856));
                    }
                } else if (PictureSelectionConfig.style != null) {
                    // 设置主题样式
                    if (PictureSelectionConfig.style.isCompleteReplaceNum && !TextUtils.isEmpty(PictureSelectionConfig.style.pictureCompleteText)) {
                        completeButton.setText(String.format(PictureSelectionConfig.style.pictureCompleteText, startCount, 1));
                    } else {
                        completeButton.setText(!TextUtils.isEmpty(PictureSelectionConfig.style.pictureCompleteText)
                                ? PictureSelectionConfig.style.pictureCompleteText
                                : getString(2131886856));
                    }
                }
            }
        } else {
            if (startCount <= 0) {
                if (PictureSelectionConfig.uiStyle != null) {
                    if (PictureSelectionConfig.uiStyle.isCompleteReplaceNum) {
                        completeButton.setText(PictureSelectionConfig.uiStyle.picture_bottom_completeDefaultText != 0
                                ? String.format(getString(PictureSelectionConfig.uiStyle.picture_bottom_completeDefaultText), startCount, config.maxSelectNum)
                                : getString(2131886857, startCount, config.maxSelectNum));
                    } else {
                        completeButton.setText(PictureSelectionConfig.uiStyle.picture_bottom_completeDefaultText != 0
                                ? getString(PictureSelectionConfig.uiStyle.picture_bottom_completeDefaultText)
                                : getString(2131886857, startCount, config.maxSelectNum));
                    }
                } else if (PictureSelectionConfig.style != null) {
                    // 设置主题样式
                    if (PictureSelectionConfig.style.isCompleteReplaceNum) {
                        completeButton.setText(!TextUtils.isEmpty(PictureSelectionConfig.style.pictureUnCompleteText)
                                ? String.format(PictureSelectionConfig.style.pictureUnCompleteText, startCount, config.maxSelectNum)
                                : getString(2131886857, startCount, config.maxSelectNum));
                    } else {
                        completeButton.setText(!TextUtils.isEmpty(PictureSelectionConfig.style.pictureUnCompleteText)
                                ? PictureSelectionConfig.style.pictureUnCompleteText
                                : getString(2131886857, startCount, config.maxSelectNum));
                    }
                }
            } else {
                if (PictureSelectionConfig.uiStyle != null) {
                    if (PictureSelectionConfig.uiStyle.isCompleteReplaceNum) {
                        completeButton.setText(PictureSelectionConfig.uiStyle.picture_bottom_completeNormalText != 0
                                ? String.format(getString(PictureSelectionConfig.uiStyle.picture_bottom_completeNormalText), startCount, config.maxSelectNum)
                                : getString(2131886857, startCount, config.maxSelectNum));
                    } else {
                        completeButton.setText(PictureSelectionConfig.uiStyle.picture_bottom_completeNormalText != 0
                                ? getString(PictureSelectionConfig.uiStyle.picture_bottom_completeNormalText)
                                : getString(2131886857, startCount, config.maxSelectNum));
                    }
                } else if (PictureSelectionConfig.style != null) {
                    // 设置主题样式
                    if (PictureSelectionConfig.style.isCompleteReplaceNum) {
                        completeButton.setText(!TextUtils.isEmpty(PictureSelectionConfig.style.pictureCompleteText)
                                ? String.format(PictureSelectionConfig.style.pictureCompleteText, startCount, config.maxSelectNum)
                                : getString(2131886857, startCount, config.maxSelectNum));
                    } else {
                        completeButton.setText(!TextUtils.isEmpty(PictureSelectionConfig.style.pictureCompleteText)
                                ? PictureSelectionConfig.style.pictureCompleteText
                                : getString(2131886857, startCount, config.maxSelectNum));
                    }
                }
            }
        }
    }

    @Override
    public void initPictureSelectorStyle() {
        // Rebinds the selection kept in the base activity's selectionMedias.
        if (imageGridAdapter != null) {
            imageGridAdapter.bindSelectData(selectionMedias);
        }
    }

    @Override
    public int getResourceId() {
        // Layout resource inflated for this screen.
        return 2131493376;
    }

    protected void multiCropHandleResult(Intent data) {
        // A non-empty multi-crop output replaces the grid's selection and then goes to result
        // handling.
        if (data == null) {
            return;
        }
        List multipleResult = UCrop.getMultipleOutput(data);
        if (multipleResult != null && multipleResult.size() > 0) {
            imageGridAdapter.bindSelectData(multipleResult);
            imageGridAdapter.notifyDataSetChanged();
            handlerResult(multipleResult);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // REQUEST_CROP covers UCrop's single crop and single-mode preview, REQUEST_MULTI_CROP
                // multi crop and multi-mode preview, then the camera and the video player.
                case UCrop.REQUEST_CROP:
                    singleCropHandleResult(data);
                    break;
                case UCrop.REQUEST_MULTI_CROP:
                    multiCropHandleResult(data);
                    break;
                case PictureConfig.REQUEST_CAMERA:
                    dispatchHandleCamera(data);
                    break;
                case PictureConfig.PREVIEW_VIDEO_CODE: {
                    if (data != null) {
                        List<LocalMedia> result = data.getParcelableArrayListExtra("selectList");
                        if (result != null && result.size() > 0) {
                            onResult(result);
                        }
                    }
                    refreshPicSelectFragment();
                    break;
                }
            }
        } else if (resultCode == RESULT_CANCELED) {
            // Previews come back with the cancel result, so the returned selection and favorite
            // changes are applied here. A cancelled capture also deletes its file at
            // config.cameraPath.
            previewCallback(data);
            if (requestCode == PictureConfig.REQUEST_CAMERA) {
                MediaUtils.deleteCamera(this, config.cameraPath);
            }
            if (data != null) {
                List<PicturePreviewActivity.CollectionItem> collectionChanges = data.getParcelableArrayListExtra("collection.state");
                if (collectionChanges != null && !collectionChanges.isEmpty()) {
                    applyCollectionChanges(collectionChanges);
                }
            }
            refreshPicSelectFragment();
        } else if (resultCode == UCrop.RESULT_ERROR) {
            if (data != null) {
                Throwable throwable = (Throwable) data.getSerializableExtra("com.yalantis.ucrop.Error");
                if (throwable != null) {
                    ToastUtils.s(getContext(), throwable.getMessage());
                }
            }
        } else if (resultCode == 201) {
            if (data != null) {
                LocalMedia localMedia = (LocalMedia) data.getParcelableExtra("mediaKey");
                updateCollectedMedia(localMedia, false);
                refreshPicSelectFragment();
            }
        } else if (resultCode == 200) {
            if (data != null) {
                LocalMedia localMedia = (LocalMedia) data.getParcelableExtra("mediaKey");
                updateCollectedMedia(localMedia, true);
                refreshPicSelectFragment();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // On Q and later the activity finishes after its transition. The cancel listener and exit
        // run either way.
        if (SdkVersionUtils.isQ()) {
            finishAfterTransition();
        } else {
            super.onBackPressed();
        }

        if (PictureSelectionConfig.listener != null) {
            PictureSelectionConfig.listener.onCancel();
        }
        exit();
    }

    @Override
    public void onChange(List selectData) {
        // The adapter's selection changes run the shared refresh and then the size hook.
        changeImageNumber(selectData);
        calculateFileTotalSize(selectData);
    }

    @Override
    public void onClick(View view) {
        try {
            int id = view.getId();
            // Back closes an open album popup first and leaves the picker only when none is open.
            if (id == R.id.picture_left_back) {
                if (folderManager != null && folderManager.isShowing()) {
                    folderManager.dismiss();
                } else {
                    onBackPressed();
                }
                return;
            } else if (id == R.id.picture_tab) {
                // A tap on the already selected picture tab toggles the album popup, which opens
                // only once folders are loaded. Folders holding picks are marked unless direct
                // return is on. A first tap just switches to the tab.
                if (pictureTab != null && pictureTab.isSelected()) {
                    if (folderManager.isShowing()) {
                        folderManager.dismiss();
                    } else {
                        if (!folderManager.isEmpty()) {
                            folderManager.showAtLocation(container, Gravity.BOTTOM, 0, 0);
                            if (!config.isSingleDirectReturn) {
                                List<LocalMedia> selectedImages = imageGridAdapter.getSelectedData();
                                folderManager.markCheckedFolders(selectedImages);
                            }
                        }
                    }
                } else {
                    updateTabSelection(0);
                }
            } else if (id == R.id.video_tab) {
                // Tabs that are already selected ignore repeated taps.
                if (!videoTab.isSelected()) {
                    updateTabSelection(1);
                }
            } else if (id == R.id.material_tab) {
                if (!materialTab.isSelected()) {
                    updateTabSelection(2);
                }
            } else if (id == R.id.draw_tab) {
                if (!drawTab.isSelected()) {
                    updateTabSelection(3);
                }
            } else if (id == R.id.picture_tv_ok) {
                onComplete();
            } else if (id == R.id.title_bar) {
                // A second tap within 500 ms of the recorded time scrolls to the top. A scroll
                // does not update the time, so a third quick tap scrolls again.
                if (config.isAutomaticTitleRecyclerTop) {
                    if (SystemClock.uptimeMillis() - lastTitleClickTime < 500) {
                        if (imageGridAdapter.getItemCount() > 0) {
                            recyclerPreloadView.scrollToPosition(0);
                        }
                    } else {
                        lastTitleClickTime = SystemClock.uptimeMillis();
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    protected void onChangeData(List<LocalMedia> selectData) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the counters used by isAddSameImp and the merge paths, and the selection into
        // the base field selectionMedias.
        if (savedInstanceState != null) {
            allFolderSize = savedInstanceState.getInt("all_folder_size");
            loadedListSize = savedInstanceState.getInt("oldCurrentListSize", 0);
            List<LocalMedia> list = PictureSelectorLauncher.getSelectionList(savedInstanceState);
            selectionMedias = list;
            if (imageGridAdapter != null) {
                completeTextPending = true;
                imageGridAdapter.bindSelectData(list);
            }
        }
        // Clearing the static list drops picks left by an earlier picker instance, restored or
        // not.
        selectedMedia.clear();
        MaterialFavoriteManager.preloadFavorites();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the progress loop before releasing the player, so no tick touches a released
        // player.
        if (loadingAnimation != null) {
            loadingAnimation.cancel();
            loadingAnimation = null;
        }
        if (mediaPlayer != null) {
            handler.removeCallbacks(progressUpdater);
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onItemClick(int position, boolean isCameraFolder, long bucketId, String folderName, List<LocalMedia> data) {
        // The camera tile shows only for the camera album and only when the camera is enabled.
        boolean loadCamera = config.isCamera && isCameraFolder;
        imageGridAdapter.setShowCamera(loadCamera);
        titleText.setText(folderName);
        // The previous bucket is read before the tag is overwritten at the end of this method.
        long lastBucketId = ValueOf.toLong(titleText.getTag(R.id.view_tag));

        titleText.setTag(R.id.view_count_tag, folderManager.getFolder(position) != null ? folderManager.getFolder(position).getImageNum() : 0);
        if (config.isPageStrategy) {
            // pageStrategy分页加载
            if (lastBucketId != bucketId) {
                // 记录上一个相册加载的数据信息
                setLastCacheFolderData();
                boolean isCache = isCurrentCacheFolderData(position);
                if (!isCache) {
                    // Paging loading data
                    page = 1;
                    showPleaseDialog();
                    mediaLoader.loadPageMediaData(bucketId, page, new OnQueryDataResultListener<LocalMedia>() {
                        @Override
                        public void onComplete(List<LocalMedia> result, int currentPage, boolean isHasMore) {
                            // hasMorePages is updated even when the activity is finishing.
                            hasMorePages = isHasMore;
                            if (isFinishing()) {
                                return;
                            }
                            if (result.size() == 0) {
                                // 当某个相册下的所有图片删除时，手动刷新相册
                                imageGridAdapter.clear();
                            }
                            imageGridAdapter.bindData(result);
                            // The scroll nudge lets the preload view check again whether more data
                            // is needed for the new album.
                            recyclerPreloadView.onScrolled(0, 0);
                            recyclerPreloadView.smoothScrollToPosition(0);
                            dismissDialog();
                        }
                    });
                }
            }
        } else {
            // Refresh the latest loadedList folder data
            imageGridAdapter.bindData(data);
            recyclerPreloadView.smoothScrollToPosition(0);
        }
        // Writing the bucket id last makes later paging and preview use the new album.
        titleText.setTag(R.id.view_tag, bucketId);
        folderManager.dismiss();
    }

    @Override
    public void onLongClick(Object item, int position) {
        // Keeps the interface's default behavior.
        OnPhotoSelectChangedListener.super.onLongClick(item, position);
    }

    @Override
    public void onPictureClick(Object item, int position) {
        // Casts the item and forwards it to the LocalMedia overload.
        onPictureClick((LocalMedia) item, position);
    }

    @Override
    public void onRecyclerViewPreloadMore() {
        // Preload hits near the grid's end fetch the next page.
        loadMoreData();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each code checks only the first grant result. Storage loads media, camera calls
        // onTakePhoto again, and camera with storage opens the camera; a denial shows the settings
        // dialog.
        switch (requestCode) {
            case PictureConfig.APPLY_STORAGE_PERMISSIONS_CODE:
                // Storage permission
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (permissionDialog != null) {
                        permissionDialog.dismiss();
                    }
                    // Load Media
                    readLocalMedia();
                } else {
                    showPermissionsDialog(false,
                            new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"},
                            getString(2131886865));
                }
                break;
            case PictureConfig.APPLY_CAMERA_PERMISSIONS_CODE:
                // Camera permission
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onTakePhoto();
                } else {
                    showPermissionsDialog(true,
                            new String[]{"android.permission.CAMERA"},
                            getString(2131886844));
                }
                break;
            case PictureConfig.APPLY_CAMERA_STORAGE_PERMISSIONS_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCamera();
                } else {
                    showPermissionsDialog(false,
                            new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"},
                            getString(2131886865));
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the settings page: with permission granted, media loads only when the grid is
        // still empty; otherwise the dialog shows again. The flag is cleared either way.
        if (awaitingPermissionResult) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // has permissions
                boolean isHasReadWritePermission = PermissionChecker
                        .checkSelfPermission(this,
                                new String[]{
                                        "android.permission.WRITE_EXTERNAL_STORAGE",
                                        "android.permission.READ_MEDIA_IMAGES",
                                        "android.permission.READ_MEDIA_VIDEO"
                                });

                if (isHasReadWritePermission) {
                    if (imageGridAdapter != null && imageGridAdapter.isDataEmpty()) {
                        readLocalMedia();
                    }
                } else {
                    showPermissionsDialog(false,
                            new String[]{
                                    "android.permission.WRITE_EXTERNAL_STORAGE",
                                    "android.permission.READ_MEDIA_IMAGES",
                                    "android.permission.READ_MEDIA_VIDEO"
                            }, getString(2131886865));
                }
            } else {
                // has permissions
                boolean isHasReadWritePermission = PermissionChecker
                        .checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
                if (isHasReadWritePermission) {
                    if (imageGridAdapter != null && imageGridAdapter.isDataEmpty()) {
                        readLocalMedia();
                    }
                } else {
                    showPermissionsDialog(false,
                            new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                            getString(2131886865));
                }
            }
            awaitingPermissionResult = false;
        }
        // The count text is rebuilt on every resume, including after returning from other screens.
        updateSelectionCountText();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the grid size, folder 0's count and the selection, which onCreate reads back into
        // loadedListSize, allFolderSize and selectionMedias.
        if (imageGridAdapter != null) {
            outState.putInt("oldCurrentListSize", imageGridAdapter.getSize());
            if (folderManager.getFolders().size() > 0) {
                outState.putInt("all_folder_size", folderManager.getFolder(0).getImageNum());
            }
            if (imageGridAdapter.getSelectedData() != null) {
                PictureSelectorLauncher.putSelectionList(outState, imageGridAdapter.getSelectedData());
            }
        }
    }

    @Override
    public void onTakePhoto() {
        // The base activity's permission check shows the rationale text and opens the camera once
        // every listed permission is granted.
        checkPermissions("申请拍照权限，用于拍摄照片进行视频编辑", () -> {
            startCamera();
        }, "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO");
    }

    public void playOrPause() {
        try {
            // Pauses when playing and starts otherwise; errors are logged.
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                } else {
                    mediaPlayer.start();
                }
            }
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    @Override
    public void onLoadStart() {
        // Fragment-driven loads use the same pagination as preload.
        loadMoreData();
    }

    @Override
    public void onDataRefresh() {

        // On API 33 and later, four permissions are required and requested. Older versions check
        // only CAMERA. A denied check requests with the camera-storage code, whose grant opens the
        // camera.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            boolean isCameraPermission = PermissionChecker
                    .checkSelfPermission(this, new String[]{
                            "android.permission.CAMERA",
                            "android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.READ_MEDIA_IMAGES",
                            "android.permission.READ_MEDIA_VIDEO"
                    });

            if (isCameraPermission) {
                startCamera();
            } else {
                PermissionChecker.requestPermissions(this,
                        new String[]{
                                "android.permission.CAMERA",
                                "android.permission.WRITE_EXTERNAL_STORAGE",
                                "android.permission.READ_MEDIA_IMAGES",
                                "android.permission.READ_MEDIA_VIDEO"
                        }, PictureConfig.APPLY_CAMERA_STORAGE_PERMISSIONS_CODE);
            }

        } else {
            boolean isCameraPermission = PermissionChecker
                    .checkSelfPermission(this, "android.permission.CAMERA");
            if (isCameraPermission) {
                startCamera();
            } else {
                PermissionChecker.requestPermissions(this,
                        new String[]{"android.permission.CAMERA"}, PictureConfig.APPLY_CAMERA_STORAGE_PERMISSIONS_CODE);
            }
        }
    }

    @Override
    public void onItemSelected(int position) {

        // Position 0 chooses all media, 1 videos, and any other value images. The merge counters
        // are reset so the reload replaces the grid.
        if (position == 0) {
            config.chooseMode = PictureMimeType.ofAll();
        } else if (position == 1) {
            config.chooseMode = PictureMimeType.ofVideo();
        } else {
            config.chooseMode = PictureMimeType.ofImage();
        }
        loadedListSize = 0;
        isFirstLoad = true;
        loadAllMediaData();
    }

    @Override
    public void onMediaListLoaded(List<LocalMedia> list) {
        // The flag makes the strip rebuilt by changeImageNumber scroll to its end once.
        scrollToEndPending = true;
        changeImageNumber(list);
    }

    protected void readLocalMedia() {
        // Marks a load in progress and shows the wait dialog. Sandbox mode loads one folder, paged
        // mode loads folders then page 1, and full mode loads every folder with its items.
        reloading = true;
        showPleaseDialog();
        if (config.isOnlySandboxDir) {
            mediaLoader.loadOnlyInAppDirectoryAllMedia(new OnQueryDataResultListener<LocalMediaFolder>() {
                @Override
                public void onComplete(LocalMediaFolder result) {
                    List<LocalMediaFolder> folders = new ArrayList<>();
                    // A missing sandbox folder falls back to the default title and an empty folder
                    // list.
                    if (result != null) {
                        folders.add(result);
                        setTitle(result.getName());
                    } else {
                        setTitle(null);
                    }
                    initAllModel(folders);
                }
            });
        } else if (config.isPageStrategy) {
            mediaLoader.loadAllMedia(new OnQueryDataResultListener<LocalMediaFolder>() {
                @Override
                public void onComplete(List<LocalMediaFolder> result) {
                    if (isFinishing()) {
                        return;
                    }
                    // hasMorePages is set before the paged model runs its first query.
                    hasMorePages = true;
                    initPageModel(result);
                }
            });
        } else {
            mediaLoader.loadAllMedia(new OnQueryDataResultListener<LocalMediaFolder>() {
                @Override
                public void onComplete(List<LocalMediaFolder> result) {
                    initAllModel(result);
                }
            });
        }
    }
    protected void showPermissionsDialog(boolean isCamera, String[] permissionArray, String tips) {
        if (isFinishing()) {
            return;
        }
        // A registered intercept callback replaces the built-in dialog. Its cancel exits the
        // picker, and its settings choice sets the flag checked in onResume.
        if (PictureSelectionConfig.onPermissionsObtainCallback != null) {
            PictureSelectionConfig.onPermissionsObtainCallback.onPermissionsIntercept(getContext(), isCamera, permissionArray, tips, new OnPermissionDialogOptionCallback() {
                @Override
                public void onCancel() {
                    if (PictureSelectionConfig.listener != null) {
                        PictureSelectionConfig.listener.onCancel();
                    }
                    exit();
                }

                @Override
                public void onSetting() {
                    awaitingPermissionResult = true;
                }
            });
        } else {
            // The built-in dialog cannot be dismissed by back or outside taps, so the user must
            // choose cancel or settings.
            permissionDialog = new PictureCustomDialog(getContext(), 2131493425);
            permissionDialog.setCancelable(false);
            permissionDialog.setCanceledOnTouchOutside(false);
            Button btn_cancel = permissionDialog.findViewById(R.id.btnCancel);
            Button btn_commit = permissionDialog.findViewById(R.id.btnCommit);
            btn_commit.setText(getString(2131886864));
            TextView title = permissionDialog.findViewById(R.id.tvTitle);
            TextView content = permissionDialog.findViewById(R.id.tv_content);
            title.setText(getString(2131886886));
            content.setText(tips);
            btn_cancel.setOnClickListener(v -> handlePermissionDialogCancel(isCamera, v));
            btn_commit.setOnClickListener(v -> openAppSettings(v));
            permissionDialog.show();
        }
    }


    public void startCamera() {
        // Fast repeated taps are ignored.
        if (!DoubleUtils.isFastDoubleClick()) {
            if (PictureSelectionConfig.onCustomCameraInterfaceListener != null) {
                // With a custom camera, the ofAll() mode asks photo or video first. Other modes open it
                // directly and record the mode as cameraMimeType.
                if (config.chooseMode == PictureMimeType.ofAll()) {
                    PhotoItemSelectedDialog selectedDialog = PhotoItemSelectedDialog.newInstance();
                    selectedDialog.setOnItemClickListener(this);
                    selectedDialog.show(getSupportFragmentManager(), "PhotoItemSelectedDialog");
                } else {
                    PictureSelectionConfig.onCustomCameraInterfaceListener.onCameraClick(getContext(), config, config.chooseMode);
                    config.cameraMimeType = config.chooseMode;
                }
                return;
            }
            // chooseMode 0 uses ofAllCameraType, or the photo/video dialog when that is neither
            // image nor video. Modes 1, 2 and 3 open image, video and audio capture.
            switch (config.chooseMode) {
                case 0:
                    if (config.ofAllCameraType == PictureMimeType.ofImage()) {
                        startOpenCameraImage();
                    } else if (config.ofAllCameraType == PictureMimeType.ofVideo()) {
                        startOpenCameraVideo();
                    } else {
                        PhotoItemSelectedDialog selectedDialog = PhotoItemSelectedDialog.newInstance();
                        selectedDialog.setOnItemClickListener(this);
                        selectedDialog.show(getSupportFragmentManager(), "PhotoItemSelectedDialog");
                    }
                    break;
                case 1:
                    startOpenCameraImage();
                    break;
                case 2:
                    startOpenCameraVideo();
                    break;
                case 3:
                    startOpenCameraAudio();
                    break;
            }
        }
    }

    public void startPreview(List<LocalMedia> imageList, int position) {

        try {
            // Opens the item at position by type. An index outside imageList raises an exception,
            // which is logged with its message only.
            LocalMedia media = imageList.get(position);
            String pictureType = media.getMimeType();
            Bundle bundle = new Bundle();
            List<LocalMedia> selectedImages = new ArrayList<>();
            if (PictureMimeType.isHasVideo(pictureType)) {
                // In SINGLE mode with video preview off, a video is returned at once. Otherwise
                // the built-in player gets it, marked as collected when a video favorite matches
                // by path or id, or a custom player takes over.
                if (config.selectionMode == PictureConfig.SINGLE && !config.enPreviewVideo) {
                    selectedImages.add(media);
                    onResult(selectedImages);
                } else {
                    if (PictureSelectionConfig.customVideoPlayCallback == null) {
                        List<LocalMedia> collectedImages = MaterialFavoriteManager.getVideoFavorites();
                        media.isCollected = false;
                        for (LocalMedia img : collectedImages) {
                            if (img.getPath().equals(media.getPath()) || img.getId() == media.getId()) {
                                media.isCollected = true;
                                break;
                            }
                        }
                        bundle.putParcelable("mediaKey", media);
                        JumpUtils.startPictureVideoPlayActivity(getContext(), bundle, PictureConfig.PREVIEW_VIDEO_CODE);
                    } else {
                        PictureSelectionConfig.customVideoPlayCallback.startPlayVideo(media);
                    }
                }
            } else if (PictureMimeType.isHasAudio(pictureType)) {
                // In SINGLE mode audio is returned at once; otherwise it plays in the audio
                // dialog.
                if (config.selectionMode == PictureConfig.SINGLE) {
                    selectedImages.add(media);
                    onResult(selectedImages);
                } else {
                    startPlayAudioDialog(media.getPath());
                }
            } else {
                if (PictureSelectionConfig.onCustomImagePreviewCallback != null) {
                    PictureSelectionConfig.onCustomImagePreviewCallback.onCustomPreviewCallback(getContext(), imageList, position);
                } else {
                    // The built-in preview leaves out videos from both the list and the selection,
                    // and marks favorites by path or id. The list goes through ImagesObservable,
                    // the rest goes in the bundle, and the request code follows the selection mode
                    // so onActivityResult routes the answer.
                    List<LocalMedia> previewImages = new ArrayList<>();
                    for (LocalMedia localMedia : imageList) {
                        if (!PictureMimeType.isHasVideo(localMedia.getMimeType())) {
                            previewImages.add(localMedia);
                        }
                    }
                    ArrayList<LocalMedia> selectedImages2 = new ArrayList<>();
                    for (LocalMedia selectedImage : imageGridAdapter.getSelectedData()) {
                        if (!PictureMimeType.isHasVideo(selectedImage.getMimeType())) {
                            selectedImages2.add(selectedImage);
                        }
                    }
                    List<LocalMedia> collectedImages = MaterialFavoriteManager.getImageFavorites();
                    for (LocalMedia img : selectedImages2) {
                        img.isCollected = false;
                        for (LocalMedia img2 : collectedImages) {
                            if (img2.getPath().equals(img.getPath()) || img2.getId() == img.getId()) {
                                img.isCollected = true;
                                break;
                            }
                        }
                    }
                    for (LocalMedia img : previewImages) {
                        img.isCollected = false;
                        for (LocalMedia img2 : collectedImages) {
                            if (img2.getPath().equals(img.getPath()) || img2.getId() == img.getId()) {
                                img.isCollected = true;
                                break;
                            }
                        }
                    }
                    ImagesObservable.getInstance().saveData(new ArrayList<>(previewImages));
                    bundle.putParcelableArrayList("selectList", selectedImages2);
                    bundle.putInt("position", position);
                    bundle.putBoolean("isOriginal", config.isCheckOriginalImage);
                    bundle.putBoolean("isShowCamera", imageGridAdapter.isShowCamera());
                    bundle.putLong("bucket_id", ValueOf.toLong(titleText.getTag(R.id.view_tag)));
                    bundle.putInt("page", page);
                    bundle.putSerializable("PictureSelectorConfig", config);
                    bundle.putInt("count", previewImages.size());
                    bundle.putString("currentDirectory", titleText.getText().toString());
                    JumpUtils.startPicturePreviewActivity(getContext(), config.isWeChatStyle, bundle, config.selectionMode == PictureConfig.SINGLE ? UCrop.REQUEST_CROP : UCrop.REQUEST_MULTI_CROP);
                    overridePendingTransition(PictureSelectionConfig.windowAnimationStyle.activityPreviewEnterAnimation, R.anim.picture_anim_fade_in);
                }
            }

        } catch (Exception e) {

            LogUtils.error("startPreview", e.getMessage());
        }
    }


    public void stop(String path) {
        if (mediaPlayer != null) {
            try {
                // Stops and resets, then sets the same source and prepares again, so the player is
                // left ready at position 0.
                mediaPlayer.stop();
                mediaPlayer.reset();
                if (PictureMimeType.isContent(path)) {
                    mediaPlayer.setDataSource(getContext(), Uri.parse(path));
                } else {
                    mediaPlayer.setDataSource(path);
                }
                mediaPlayer.prepare();
                mediaPlayer.seekTo(0);
            } catch (Exception e) {
                LogUtils.exception(TAG, e);
            }
        }
    }

    @Override
    public void setTitleView(TextView mTitleView) {
        // A null view is ignored and any label already set stays.
        if (mTitleView == null) {
            return;
        }
        emptyDataText = mTitleView;
    }

    @Override
    public void onItemClick(View view, int pos) {
        // Answer from the photo/video dialog: 0 opens photo capture and 1 video capture, through a
        // custom camera when one is registered, which also records cameraMimeType.
        if (pos == 0) {
            if (PictureSelectionConfig.onCustomCameraInterfaceListener != null) {
                PictureSelectionConfig.onCustomCameraInterfaceListener.onCameraClick(getContext(), config, 1);
                config.cameraMimeType = PictureMimeType.ofImage();
            } else {
                startOpenCameraImage();
            }
        } else if (pos == 1) {
            if (PictureSelectionConfig.onCustomCameraInterfaceListener != null) {
                PictureSelectionConfig.onCustomCameraInterfaceListener.onCameraClick(getContext(), config, PictureMimeType.ofVideo());
                config.cameraMimeType = PictureMimeType.ofVideo();
            } else {
                startOpenCameraVideo();
            }
        }
    }

    @Override
    public void onMediaClick(LocalMedia media, int position) {
        // With direct return in SINGLE mode, an image needing crop is bound as the selection
        // before cropping so the crop result finds it. Anything else is returned at once, and
        // other modes open the preview.
        if (config.selectionMode == PictureConfig.SINGLE && config.isSingleDirectReturn) {
            List<LocalMedia> selectedImages = new ArrayList<>();
            selectedImages.add(media);
            if (config.enableCrop && PictureMimeType.isHasImage(media.getMimeType()) && !config.isCheckOriginalImage) {
                imageGridAdapter.bindSelectData(selectedImages);
                UCropManager.ofCrop(this, media.getPath(), media.getMimeType(), media.getWidth(), media.getHeight());
            } else {
                handlerResult(selectedImages);
            }
        } else {
            startPreview(imageGridAdapter.getData(), position);
        }
    }

    public void onPictureClick(LocalMedia media, int position) {
        // Same rules as onMediaClick, reached through the adapter's picture-click callback.
        if (config.selectionMode == PictureConfig.SINGLE && config.isSingleDirectReturn) {
            List<LocalMedia> selectedImages = new ArrayList<>();
            selectedImages.add(media);
            if (config.enableCrop && PictureMimeType.isHasImage(media.getMimeType()) && !config.isCheckOriginalImage) {
                imageGridAdapter.bindSelectData(selectedImages);
                UCropManager.ofCrop(this, media.getPath(), media.getMimeType(), media.getWidth(), media.getHeight());
            } else {
                handlerResult(selectedImages);
            }
        } else {
            startPreview(imageGridAdapter.getData(), position);
        }
    }

    /**
     * One instance per dialog button, all sharing the audio path and dispatched by view id.
     */
    public class AudioClickListener implements View.OnClickListener {

        private String audioPath;

        public AudioClickListener(String audioPath) {
            this.audioPath = audioPath;
        }

        private void stopAudio() {
            stop(audioPath);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Play toggles playback and its labels.
            if (id == R.id.tv_Play) {
                playAudio();
            }
            // Stop resets both labels and rewinds the player to the start.
            if (id == R.id.tv_Stop) {
                audioStatusText.setText(getString(2131886897));
                audioPlayPauseText.setText(getString(2131886880));
                stop(audioPath);
            }
            // Quit rewinds 30 ms later, dismisses the dialog and ends the progress loop.
            if (id == R.id.tv_Quit) {
                handler.postDelayed(() -> stopAudio(), 30);

                try {
                    if (audioDialog != null && audioDialog.isShowing()) {
                        audioDialog.dismiss();
                    }
                } catch (Exception e) {
                    LogUtils.exception(TAG, e);
                }

                handler.removeCallbacks(progressUpdater);
            }
        }
    }

}
