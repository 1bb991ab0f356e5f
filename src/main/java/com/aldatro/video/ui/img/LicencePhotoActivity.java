/*
 * Edits an ID photo: a person cut out by ImageSegmenter is shown in ivPhoto over the plain
 * ivPhotoBg, whose size and colour come from an intent spec or from two popups. bindListeners
 * first shows the segmenter's last cut-out, then applySpecExtras may start segmenting the photo
 * path from the intent, and that result replaces the image when it arrives. The cleanMode flag
 * switches between drawing on ivPhoto and moving mlImg. Export asks for a file name and may put a
 * reward ad first. It then blends rlSrc and rlDst on a background thread, crops the ivPhotoBg area
 * and saves it as a PNG.
 */
package com.aldatro.video.ui.img;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.base.basemodule.cache.DataCache;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentation;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.aldatro.video.ui.audiofx.ImageSegmenter;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.img.idphoto.PhotoSpec;
import com.aldatro.video.ui.img.signbg.BitmapCapture;
import com.aldatro.video.utils.HashUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.utils.MediaSaveHelper;
import com.aldatro.video.utils.MediaUtils2;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.utils.UserSession;
import com.aldatro.video.widget.DecorateImageView;
import com.aldatro.video.widget.InputDialog;
import com.aldatro.video.widget.RoundAngleImageView;
import com.aldatro.video.widget.popwindow.ColorPopWindow;
import com.aldatro.video.widget.popwindow.PaperSizePopWindow;
import com.aldatro.video.widget.sign.MoveLayout;

import java.util.List;

/**
 * 证件修改
 */
@Route(path = "/ui/img/LicencePhotoActivity")
public class LicencePhotoActivity extends JFTBaseActivity {
    @BindView(R.id.banner_container)
    FrameLayout bannerContainer;
    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.btn_output)
    Button btnOutput;
    @BindView(R.id.iv_ad_close)
    ImageView ivAdClose;
    @BindView(R.id.rl_view)
    RelativeLayout videoView;
    @BindView(R.id.iv_photo)
    DecorateImageView ivPhoto;
    @BindView(R.id.rl_main_video)
    RelativeLayout rlMainVideo;
    @BindView(R.id.btn_size)
    Button btnSize;
    @BindView(R.id.rivColor)
    RoundAngleImageView rivColor;
    @BindView(R.id.btn_num)
    Button btnNum;
    @BindView(R.id.btn_select_img)
    Button btnSelectImg;
    @BindView(R.id.iv_photo_bg)
    ImageView ivPhotoBg;
    @BindView(R.id.mlImg)
    MoveLayout mlImg;
    @BindView(R.id.iv_clean)
    ImageView ivClean;
    @BindView(R.id.ll_clean)
    LinearLayout llClean;
    @BindView(R.id.rlDst)
    RelativeLayout rlDst;
    @BindView(R.id.rlSrc)
    RelativeLayout rlSrc;
    @BindView(R.id.rl_recall)
    RelativeLayout rlRecall;
    @BindView(R.id.rl_main)
    RelativeLayout rlMain;

    /**
     * Both popups are built in bindListeners, and onViewClick checks them for null before showing
     * them.
     */
    private PaperSizePopWindow sizePopup;
    private ColorPopWindow colorPopup;
    /**
     * Held in a field so its own sure callback can read the typed name and dismiss it; each export
     * click replaces it with a new dialog.
     */
    private InputDialog inputDialog;
    /**
     * Set in bindListeners; exportPhoto calls the static BitmapCapture.blendViews rather than this
     * instance.
     */
    private BitmapCapture compositor;

    /**
     * Opens the editor for an ID-photo spec: with a photo file, whose person is cut out, or with
     * none and useSegmentedPhoto, on the last cut-out (which the screen shows anyway).
     */
    public static void start(Activity activity, PhotoSpec spec, String photoPath, boolean useSegmentedPhoto) {
        // The three keys must match those read in applySpecExtras; only spec.key travels, and
        // PhotoSpec.fromKey turns it back into a spec.
        Intent intent = new Intent(activity, LicencePhotoActivity.class);
        intent.putExtra("id_photo_spec", spec.key);
        intent.putExtra("id_photo_path", photoPath);
        intent.putExtra("use_segmented_photo", useSegmentedPhoto);
        activity.startActivity(intent);
    }

    /**
     * The spec's size as the paper sizes give it (5 dp a millimetre; a spec with only pixels keeps
     * 125 dp width at its aspect), its first colour, and the person cut out of the photo file.
     */
    private void applySpecExtras() {
        PhotoSpec spec = PhotoSpec.fromKey(getIntent().getStringExtra("id_photo_spec"));
        // Without a known spec the screen keeps its layout size and colour, and the photo path is
        // not segmented either.
        if (spec == null) {
            return;
        }
        btnSize.setText(spec.displayName(this));
        // A 25 × 35 mm spec gives 125 × 175 dp; a pixel-only spec with aspect 0.75 gives 125 dp
        // wide and Math.round(166.67) = 167 dp high.
        int width = spec.hasPrintSize() ? spec.widthMm * 5 : 125;
        int height = spec.hasPrintSize() ? spec.heightMm * 5 : Math.round(125 / spec.aspect());
        ViewGroup.LayoutParams params = ivPhotoBg.getLayoutParams();
        params.width = DensityUtils.dpToPx(this, width);
        params.height = DensityUtils.dpToPx(this, height);
        ivPhotoBg.setLayoutParams(params);
        // Background and swatch take the same colour, so the swatch matches what will be exported.
        ivPhotoBg.setBackgroundColor(spec.colors[0].top);
        rivColor.setBackgroundColor(spec.colors[0].top);
        String photoPath = getIntent().getStringExtra("id_photo_path");
        if (!TextUtils.isEmpty(photoPath)) {
            // Segmentation reports back through the callback; a result without a foreground leaves
            // the current image, and reset follows every new bitmap, as in the picker path.
            ImageSegmenter.getInstance().segmentFromUrl(this, photoPath, segmentation -> {
                if (segmentation.foreground != null) {
                    ivPhoto.setImageBitmap(segmentation.foreground);
                    ivPhoto.reset();
                }
            });
        }
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        compositor = new BitmapCapture();

        // Shows whatever cut-out the segmenter singleton still holds, if any; applySpecExtras runs
        // last so a photo from the intent can replace it.
        MLImageSegmentation segment = ImageSegmenter.getInstance().getSegmentation();
        if(segment != null){
            if(segment.foreground != null){
                ivPhoto.setImageBitmap(segment.foreground);
            }
        }

        // A chosen colour paints background and swatch together, as applySpecExtras does.
        colorPopup = new ColorPopWindow(this, color -> {
            ivPhotoBg.setBackgroundColor(color);
            rivColor.setBackgroundColor(color);
        });

        // Width and height arrive in dp and are converted to pixels; only the label and the size
        // change, and the colour stays.
        sizePopup = new PaperSizePopWindow(this, (size, width, height) -> {
            btnSize.setText(size);
            ViewGroup.LayoutParams layoutParams1 = ivPhotoBg.getLayoutParams();
            layoutParams1.width = DensityUtils.dpToPx(LicencePhotoActivity.this, width);
            layoutParams1.height = DensityUtils.dpToPx(LicencePhotoActivity.this, height);
            ivPhotoBg.setLayoutParams(layoutParams1);
        });

        // True from ivPhoto hides the undo button, false shows it.
        ivPhoto.setiReCallback(b -> {
            rlRecall.setVisibility(b?View.INVISIBLE:View.VISIBLE);
        });

        // The scale reported by mlImg's gesture is passed straight to ivPhoto.
        mlImg.setOnScaleCallback(zoom -> {
            ivPhoto.setScale(zoom);
        });
        applySpecExtras();
    }

    @Override
    public void initViews(View... view) {
        super.initViews(view);
        setTitleVisible(false);
        StatusBarUtils.setLightStatusBar(false, this);
        ivClose.setOnClickListener(v -> {
            showExitDialog();
        });
        // The banner uses ad text 3 at 300 × 45 and is then hidden through hideAd.
        loadBannerAd(bannerContainer,UserSession.getInstance().getAdText(3),300,45);
        hideAd(bannerContainer);

        // cleanMode is still false here, so moving starts enabled.
        mlImg.setCanMove(!cleanMode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.img_activity_licence_photo);
        // Binding has to follow setContentView, because the generated binding looks up each
        // required view in this layout and fails if one is absent.
        ButterKnife.bind(this);
    }

    /**
     * True while ivPhoto takes drawn strokes; the ll_clean handler lets mlImg move only while it
     * is false.
     */
    private boolean cleanMode = false;
    @OnClick({
            R.id.btn_output,
            R.id.btn_size,
            R.id.rivColor,
            R.id.btn_num,
            R.id.btn_select_img,
            R.id.ll_clean,
            R.id.rl_recall,
    })
    @Override
    public void onViewClick(View view) {
        super.onViewClick(view);
        switch (view.getId()) {
            case R.id.btn_select_img:
                // Only the first picked image is used; a null or empty result does nothing.
                MediaFileUtils.pickImage(this, 1, new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        if (null != result && result.size() > 0) {
                            ImageSegmenter.getInstance().segmentFromUrl(LicencePhotoActivity.this,result.get(0).getLocalPath(),segmentation -> {
                                if (segmentation.foreground != null) {
                                    if(cleanMode){
                                        // Leaves clean mode through the same toggle, so drawing
                                        // turns off and moving comes back before the new image
                                        // shows.
                                        llClean.performClick();
                                    }
                                    ivPhoto.setImageBitmap(segmentation.foreground);
                                    ivPhoto.reset();
                                }
                            });
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                break;
            case R.id.btn_size:
                if(null != sizePopup){
                    // Both popups are shown at the bottom, anchored by the screen's layout id.
                    sizePopup.showAtBottom(R.layout.img_activity_licence_photo);
                }
                break;
            case R.id.rivColor:

                if(null != colorPopup){
                    colorPopup.showAtBottom(R.layout.img_activity_licence_photo);
                }
                break;

            case R.id.btn_output: {
                // Ad text 1 is the position used if a reward ad is shown.
                showExportDialog(UserSession.getInstance().getAdText(1));
                break;
            }
            case R.id.ll_clean:{
                // The three views follow the flag, so drawing and moving are never on at the same
                // time after a toggle.
                cleanMode = !cleanMode;
                llClean.setSelected(cleanMode);
                ivPhoto.setCanDrawLine(cleanMode);
                mlImg.setCanMove(!cleanMode);
                break;
            }
            case R.id.rl_recall:{
                ivPhoto.undo();
                break;
            }
            default:
                break;
        }
    }

    private void exportPhoto(String fileName){
        // Stored before saving, so every later export dialog treats the user as a returning
        // exporter.
        DataCache.getInstance().putBoolean("isNotFirstExport",true);
        // Blending, cropping and saving run off the main thread, and the views' positions and
        // sizes are read from there.
        MainThreadHelper.getInstance().runOnBackground(new Runnable() {
            @Override
            public void run() {
                Bitmap blended = BitmapCapture.blendViews(rlSrc,rlDst);

                // crop the area covered by the photo background out of the blended bitmap
                int leftMargin = (int)ivPhotoBg.getX();
                int topMargin = (int)ivPhotoBg.getY();
                int width = ivPhotoBg.getWidth();
                int height = ivPhotoBg.getHeight();
                // Example: a background at (40, 60) sized 300 × 420 fills 126000 ints from columns
                // 40–339 and rows 60–479 of the blended bitmap; that area must lie inside the
                // bitmap.
                int[] pixels = new int[width * height];
                blended.getPixels(pixels, 0, width, leftMargin, topMargin, width, height);

                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

                String fileDir = FileUtils.getTmpDownloadDir();
                // The default name is extract_img_ plus a 16-character hash of the current time; a
                // typed name replaces it, so the same name twice gives the same file name.
                String finalFileName = "extract_img_"+ HashUtils.md5Lower16("" + System.currentTimeMillis())+".png";
                if(!TextUtils.isEmpty(fileName)){
                    finalFileName = fileName + ".png";
                }

                MediaFileUtils.saveBitmap(getBaseContext(),bitmap,fileDir,finalFileName);
                // After the bitmap is written to the temp download directory, the file at the
                // joined path is handed to MediaSaveHelper with type png.
                MediaSaveHelper.saveMediaFile(FileUtils.joinPaths(fileDir, finalFileName), LicencePhotoActivity.this,"png");
            }
        });
    }

    private void showExitDialog(){
        // Confirming closes the screen; cancelling leaves it as it was.
        InputDialog dialog = new InputDialog(this, new InputDialog.InputCallback() {
            @Override
            public void sure(String content) {
                finish();
            }

            @Override
            public void cancel() {

            }
        }, InputDialog.DialogType.EXIT,false);
        dialog.show();
    }

    private void showExportDialog(String adPosition){
        boolean isNotFirstExport = DataCache.getInstance().getBoolean("isNotFirstExport");
        // Whether the throttle kept under this key has run out, as MediaUtils2 reports it.
        boolean isOutOfExportTime = MediaUtils2.isThrottleExpired("isOutOfExportTime");

        boolean hasRewardAD = false;
        // hasRewardAD also needs ads enabled, and it only sets the dialog's flag and cancel label;
        // the ad path in sure checks the first two conditions alone.
        if(isNotFirstExport && isOutOfExportTime && isAdEnabled()){
            hasRewardAD = true;
        }

        inputDialog = new InputDialog(this, new InputDialog.InputCallback() {
            @Override
            public void sure(String content) {
                // An empty name shows a toast and leaves the dialog open.
                if(TextUtils.isEmpty(inputDialog.getInputText())){
                    showToast("请输入导出文件名称");
                    return;
                }

                // From the second export on, once the throttle has run out, the export waits for
                // the reward ad to close; closing and verifying both store the current time under
                // the throttle key, which restarts it.
                if(isNotFirstExport && isOutOfExportTime){
                    inputDialog.dismiss();

                    showRewardAd(new JFTBaseActivity.RewardCallback() {
                        @Override
                        public void onRewardClosed() {
                            exportPhoto(inputDialog.getInputText());
                            DataCache.getInstance().putLong("isOutOfExportTime",System.currentTimeMillis());
                        }

                        @Override
                        public void onRewardVerified(Object data) {
                            DataCache.getInstance().putLong("isOutOfExportTime",System.currentTimeMillis());
                        }
                    },TextUtils.isEmpty(adPosition) ? UserSession.getInstance().getAdText(1) : adPosition);
                }else{
                    // The first export, or one inside the throttle window, saves straight away.
                    inputDialog.dismiss();
                    exportPhoto(inputDialog.getInputText());
                }
            }

            @Override
            public void cancel() {

            }
        }, InputDialog.DialogType.INPUT,hasRewardAD);
        // The extra button asks for login first; a logged-in user whose session is not ready is
        // sent to the VIP page tagged LicencePhoto.
        inputDialog.setExtraButtonListener(view -> {
            if (!isLoggedIn()) {
                requestLogin(true);
            }else{
                if (!UserSession.getInstance().isReady()) {
                    showVipPage("LicencePhoto");
                }
            }
        });
        inputDialog
                .setCancelText(getResources().getString(hasRewardAD ? R.string.jmi_audio_close:R.string.dev_cancel))
                .setInputHint(getResources().getString(R.string.str_input_rename))
                .setHeadingText(getResources().getString(R.string.str_output_file_name));
        inputDialog.show();
    }

}
