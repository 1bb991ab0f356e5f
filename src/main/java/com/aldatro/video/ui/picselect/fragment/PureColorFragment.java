/*
 * Lets the user build a solid-color image: swatches parsed from the color.json asset set the
 * preview's background, a ratio list resizes the preview, and the add button renders a bitmap of
 * the preview's current pixel size filled with the chosen color. The saved PNG is wrapped in a
 * LocalMedia, appended to MyCustomPic2SelectActivity.selectedMedia and handed to picSelectListener
 * as a one-item list. selectedColor, ratio and ratioPosition are the shared state read by the
 * preview, the adapter and the save step. initViews needs the views bound in onCreateView, since
 * each of its init steps touches one of them.
 */
package com.aldatro.video.ui.picselect.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnPhotoSelectChangedListener;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.base.JFTBaseFragment;
import com.aldatro.video.model.ColorBean;
import com.aldatro.video.ui.edit.imagefix.AspectRatio;
import com.aldatro.video.ui.edit.handler.style.StylePanel;
import com.aldatro.video.ui.editor.bitmap.BitmapUtil;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.picselect.MyCustomPic2SelectActivity;
import com.aldatro.video.ui.picselect.listener.PickerCallback;
import com.aldatro.video.utils.StatusBarUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

@SuppressLint("NonConstantResourceId")
public class PureColorFragment extends JFTBaseFragment implements OnPhotoSelectChangedListener<LocalMedia> {

    private static final String TAG = PureColorFragment.class.getSimpleName();
    @BindView(R.id.preview)
    ImageView preview;
    @BindView(R.id.color_list_view)
    RecyclerView colorListView;
    @BindView(R.id.ratio_list_view)
    RecyclerView ratioListView;
    @BindView(R.id.add_iv)
    ImageView addImageView;
    private Unbinder binder;
    protected PictureSelectionConfig config;
    //调用相册的接口
    public PickerCallback picSelectListener;
    private List<ColorBean> colors;
    /**
     * Parsed with Color.parseColor wherever it is used, so it must always hold a valid color
     * string; starts as black.
     */
    private String selectedColor = "#000000";
    private RecyclerAdapter colorAdapter;
    private StylePanel ratioController; //裁剪比例控制面板
    /**
     * Passed to StylePanel as its initial selection together with ratio's id; setRatio keeps the
     * two in step.
     */
    private int ratioPosition = 1;
    private AspectRatio ratio = AspectRatio.RADIO_1_1;

    /**
     * Called from the ratio panel's callback; resizes the preview at once and leaves its color
     * untouched.
     */
    private void setRatio(AspectRatio item, int position) {
        this.ratioPosition = position;
        this.ratio = item;
        updatePreviewSize();
    }

    /**
     * The config travels in the argument bundle, so it survives fragment recreation; initData
     * reads it back under the same "config" key.
     */
    public static PureColorFragment newInstance(PictureSelectionConfig config) {
        Bundle args = new Bundle();
        args.putSerializable("config", config);
        PureColorFragment fragment = new PureColorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each color the picker reports replaces selectedColor, redraws the swatches so the check
     * marks follow the new value, and repaints the preview.
     */
    private void showColorDialog() {
        ColorPickerPopup helper = new ColorPickerPopup(getContext());
        helper.setColorChangeListener(color -> {
            selectedColor = color;
            colorAdapter.notifyDataSetChanged();
            applyPreviewColor();
        });
        helper.showAtBottom(2131493152);
    }


    /**
     * Size first, then color; both read the current ratio and selectedColor fields.
     */
    private void refreshPreview() {
        updatePreviewSize();
        applyPreviewColor();
    }


    private void applyPreviewColor() {
        preview.setBackgroundColor(Color.parseColor(selectedColor));
    }

    /**
     * saveColorImage later reads these same layout params as the bitmap size, so the saved image
     * matches what the preview shows.
     */
    private void updatePreviewSize() {
        Point point = getPreviewSize(ratio.getId());
        ViewGroup.LayoutParams lp = preview.getLayoutParams();
        lp.width = point.x;
        lp.height = point.y;
        preview.setLayoutParams(lp);
    }

    /**
     * Parses the swatch list from the asset, then inserts a first entry whose only color is
     * "take"; the adapter draws it as the camera icon, and tapping it opens the color picker
     * instead of picking a swatch.
     */
    private void initColorList(Context context) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        colorListView.setLayoutManager(layoutManager);
        String text = readAssetText(context, "color.json");
        Gson gsonHelper = new Gson();
        // The asset must parse to a list, since colors.add below relies on a non-null result.
        colors = gsonHelper.fromJson(text, new TypeToken<List<ColorBean>>() {
        }.getType());
        ColorBean def = new ColorBean();
        def.colors = new ArrayList<>();
        def.colors.add("take");
        colors.add(0, def);

        colorListView.setAdapter(colorAdapter = new RecyclerAdapter<ColorBean>(getContext(), colors, new int[]{R.layout.item_page_collor}) {
            @Override
            protected void bindItem(RecyclerViewHelper helper, ColorBean item) {
                // Only each entry's first color is shown: "#" values draw the swatch, "clear"
                // draws the transparent pattern, and any other value swaps the swatch for the
                // camera icon.
                String color = item.colors.get(0);
                helper.setVisible(R.id.id_color_iv, true);
                helper.setVisible(R.id.camera_iv, false);
                if (!color.startsWith("#")) {
                    if (color.equals("clear")) {
                        helper.setBackgroundRes(R.id.id_color_iv, R.drawable.icon_transparent_bg);
                    } else {
                        helper.setVisible(R.id.id_color_iv, false);
                        helper.setVisible(R.id.camera_iv, true);
                    }
                    helper.setVisible(R.id.check_iv, false);
                } else {
                    helper.setBackgroundColor2(R.id.id_color_iv, Color.parseColor(color));
                    // Only hex entries can show the check mark, set when the entry's first color
                    // ends with selectedColor.
                    helper.setVisible(R.id.check_iv, color.endsWith(selectedColor));
                }
                // A tap on the item view with this id selects the entry's first color; an entry
                // whose choosePosition is already 0 ignores it.
                helper.getView(2131297976).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.choosePosition == 0) return;
                        selectEntry(item, 0);
                    }
                });
            }

            // Resets choosePosition on every entry so at most one stays marked. A hex color
            // becomes selectedColor and marks this entry; any other value, such as "clear", leaves
            // the entry unmarked and selectedColor as it was. After the redraw, "take" opens the
            // picker and returns, leaving the repaint to the picker's callback; otherwise the
            // preview is repainted.
            private void selectEntry(ColorBean result, int position) {
                for (ColorBean o : getData()) {
                    o.choosePosition = -1;
                }
                String color = result.colors.get(position);
                if (color.startsWith("#")) {
                    selectedColor = color;
                    result.choosePosition = position;
                } else {
                    result.choosePosition = -1;
                }
                notifyDataSetChanged();
                if (color.endsWith("take")) {
                    showColorDialog();
                    return;
                }
                applyPreviewColor();
            }
        });
    }

    /**
     * Saving happens only on this button's tap.
     */
    private void initAddButton() {
        addImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveColorImage();
            }
        });
    }

    /**
     * The panel starts on the current position and ratio id, and its callback routes each choice
     * through setRatio. It offers every AspectRatio value except RADIO_NONE, in enum order.
     */
    private void initRatioList() {
        ratioController = new StylePanel((JFTBaseActivity) getActivity(), null, ratioListView, ratioPosition, ratio.getId(), (item, position) -> {
            setRatio(item, position);
        });
        List<AspectRatio> items = new ArrayList<>();
        List<AspectRatio> aspectRatios = Arrays.asList(AspectRatio.values());
        for (AspectRatio ratio : aspectRatios) {
            if (ratio == AspectRatio.RADIO_NONE) continue;
            items.add(ratio);
        }
        ratioController.initViews();
        ratioController.setItems(items);
    }

    /**
     * The bitmap takes the preview's layout-param size in pixels, so it is the density-scaled,
     * screen-clamped size from getPreviewSize; for example, ratio id 2 at density 2.0 gives
     * 360x360 if that fits the width limit.
     */
    private void saveColorImage() {
        ViewGroup.LayoutParams lp = preview.getLayoutParams();
        int width = lp.width;
        int height = lp.height;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.parseColor(selectedColor));
        String dir = FileUtils.getMaterialDownloadDir();
        // A random UUID name keeps repeated saves from overwriting earlier files.
        String fileName = UUID.randomUUID().toString() + ".png";
        File temp = new File(dir);
        if (!temp.exists()) {
            temp.mkdirs();
        }
        String path = FileUtils.joinPaths(dir, fileName);
        // On a failed write nothing is added to the selection and the listener is not called.
        if (!BitmapUtil.saveBitmapAsPng(path, bitmap)) {
            return;
        }
        // Marks the PNG as a material item whose path, preview URL and real path all point at the
        // same file, with the current time as its id.
        LocalMedia localMedia = new LocalMedia();
        localMedia.setId(System.currentTimeMillis());
        localMedia.setPath(path);
        localMedia.setWidth(width);
        localMedia.setMaterial(true);
        localMedia.setHeight(height);
        localMedia.setPreViewUrl(path);
        localMedia.setRealPath(path);
        localMedia.setMimeType(PictureMimeType.ofPNG());
        // The item goes both into the activity's static selection list and, on its own, to the
        // listener.
        MyCustomPic2SelectActivity.selectedMedia.add(localMedia);
        List<LocalMedia> resultList = new ArrayList<>();
        resultList.add(localMedia);
        if (picSelectListener != null) {
            picSelectListener.onMediaListLoaded(resultList);
        }
    }

    /**
     * Joins the lines with no separator, so line breaks are dropped, which JSON tolerates. On an
     * IOException the error is logged and whatever was read so far is returned, possibly an empty
     * string.
     */
    public static String readAssetText(Context context, String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        BufferedReader bf;
        try {
            bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName), "utf-8"));
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
            bf.close();
        } catch (IOException e) {
            LogUtils.exception(TAG, e);
        }
        return stringBuilder.toString();
    }

    @Override
    public void initData() {
        super.initData();
        // Requires the arguments bundle set by newInstance.
        config = (PictureSelectionConfig) getArguments().getSerializable("config");
    }


    @Override
    public void initViews(View... views) {
        setTitleVisible(false);
        StatusBarUtils.setLightStatusBar(false, getActivity());
        initColorList(getContext());
        initRatioList();
        // Before any user choice, the preview is sized and colored from the field defaults,
        // RADIO_1_1 and black.
        refreshPreview();
        initAddButton();
    }

    @Override
    public View createContentView() {
        // The view is built in onCreateView instead.
        return null;
    }


    /**
     * Picker events are forwarded to picSelectListener and dropped while none is set.
     */
    @Override
    public void onPictureClick(LocalMedia media, int position) {
        if (picSelectListener != null) {
            picSelectListener.onMediaClick(media, position);
        }
    }

    @Override
    public void onChange(List selectList) {
        if (picSelectListener != null) {
            picSelectListener.onMediaListLoaded(selectList);
        }
    }


    /**
     * This page has no camera action.
     */
    @Override
    public void onTakePhoto() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // ButterKnife.bind fills the four @BindView fields and returns the Unbinder that
        // onDestroyView releases.
        View v = getLayoutInflater().inflate(R.layout.page_pure_color, null);
        binder = ButterKnife.bind(this, v);
        this.userManager = JFTBaseApplication.instance.getUserConfig();
        getViewDelegate().applySettings(JFTBaseApplication.instance.getSettings());
        // The check avoids registering twice when the view is created again, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound view fields so the fragment stops holding the destroyed views until
        // onCreateView runs again.
        binder.unbind();
    }

    /**
     * The host must set this for saved images and picker events to reach it.
     */
    public void setOnHandlePicSelectFragmentEvent(PickerCallback listener) {
        this.picSelectListener = listener;
    }

    /**
     * Maps a ratio id to a base size in dp: most ids keep height 180 with a width set by the
     * ratio, A4 is 210x297, and unknown ids fall back to 1280x720. The size is then scaled by
     * screen density and, if wider than the screen minus 40dp, shrunk to that width while keeping
     * its proportion.
     */
    public Point getPreviewSize(int radioId) {
        Point point = new Point();
        if (radioId == 1) {
            point.set(320, 180);
        } else if (radioId == 2) {
            point.set(180, 180);
        } else if (radioId == 4) {
            point.set(101, 180);
        } else if (radioId == 16) {
            point.set(135, 180);
        } else if (radioId == 8) {
            point.set(240, 180);
        } else if (radioId == 64) {
            point.set(90, 180);
        } else if (radioId == 32) {
            point.set(360, 180);
        } else if (radioId == 128) {
            //2.39
            int w = (int) (180 * 2.39) + 1;
            // 180*2.39 is 430.2, truncated to 430, plus 1 gives 431, and w/2*2 rounds it down to
            // the even width 430.
            point.set(w / 2 * 2, 180);

        } else if (radioId == 256) {
            //2.55
            int w = (int) (180 * 2.55) + 1;
            // Same rounding down to an even width as the case above.
            point.set(w / 2 * 2, 180);

        } else if (radioId == AspectRatio.A4.getId()) {
            //A4
            point.set(210, 297);
        } else if (radioId == 34) {
            point.set(202, 180);
        } else {
            point.set(1280, 720);
        }
        float scale = 1.0f;
        // Without resources, the dp values are used as pixels unscaled.
        if (requireContext().getResources() != null) {
            scale = requireContext().getResources().getDisplayMetrics().density;
            point = new Point((int) (point.x * scale), (int) (point.y * scale));
        }

        int width = DensityUtils.getScreenWidth(requireContext()) - DensityUtils.dp2px(requireContext(), 40f);
        // For example, with a 960px limit, id 32 at density 3 gives 1080x540, ratio 2.0, clamped
        // to 960x480.
        if (point.x > width) {
            float ratio = point.x * 1.0f / point.y;
            point.x = width;
            point.y = (int) (point.x / ratio);
        }

        return point;
    }

}
