/*
 * Provides a color picker made of a horizontal list of preset swatches read from the color.json
 * asset, plus two slider handles and a draggable thumb on hueBar that build a custom color.
 * Presets flow from readAssetFile through Gson into colorList, which loadColors groups into rows
 * of three in itemList for the adapter. Slider drags call applyHue or applyAlpha, which store the
 * base hue and alpha in fields. These fields and the thumb's margins are combined in
 * updatePreview, which paints the preview views and reports the color to the callback. An action
 * entry ending in take can switch to a take mode that hides the list, and the hint image switches
 * back.
 */
package com.aldatro.video.widget.color;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.aldatro.video.model.ColorBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CustomColorPickerView extends LinearLayout {
    private static final String TAG = CustomColorPickerView.class.getSimpleName();

    /**
     * Receives colors from swatch taps and from updatePreview, plus clear actions; when it is
     * null, swatch taps only move the selection mark.
     */
    private ColorChangedCallback colorCallback;
    private RecyclerAdapter adapter;
    /**
     * When null, the hint image's click leaves take mode itself.
     */
    private ColorBackListener backListener;

    /**
     * Flat list parsed from color.json; only the first string of each entry is used when rows are
     * built.
     */
    private List<ColorBean> colorList;

    private RecyclerView recyclerView;
    private ImageView hintImage;
    private LinearLayout takeLayout;

    private View hueBar, sliderTrack, selectedPreview, hueSlider, alphaSlider;
    private View hueThumb;
    private ColorPreviewView preview;
    private ImageView gradientView;

    /* Base hue as RGB components */
    private int red = 255;
    private int green = 0;
    private int blue = 0;
    /**
     * Values 0 to 5 come from the six sectors in applyHue; 6 occurs only at progress 100.
     */
    private int hueSegment = 0; // Hue sector index

    /**
     * Ranges 0 to 255, set by applyAlpha and used for every color updatePreview produces.
     */
    private int alpha = 255;

    /**
     * Rows of up to three color strings, rebuilt in place by loadColors and shown by the adapter.
     */
    private List<ColorBean> itemList = new ArrayList<>();
    /**
     * The thumb's leftMargin and topMargin hold its position on hueBar, which updatePreview reads
     * back.
     */
    private RelativeLayout.LayoutParams thumbParams;

    public CustomColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View v = LayoutInflater.from(context).inflate(R.layout.layout_color_picker, this);

        recyclerView = (RecyclerView) v.findViewById(R.id.color_recycler_view);
        hintImage = (ImageView) v.findViewById(R.id.take_hint_img);
        takeLayout = (LinearLayout) v.findViewById(R.id.take_layout);

        hueBar = v.findViewById(R.id.color_picker_view_hue_bar);
        hueThumb = v.findViewById(R.id.color_picker_view_hue_thumb);
        selectedPreview = v.findViewById(R.id.selected_preview);

        thumbParams = (RelativeLayout.LayoutParams) hueThumb.getLayoutParams();

        sliderTrack = findViewById(R.id.slider_track);
        preview = (ColorPreviewView) v.findViewById(R.id.color_picker_view_preview);
        hueSlider = v.findViewById(R.id.hue_slider);
        hiddenView = v.findViewById(R.id.hidden_view);
        alphaSlider = v.findViewById(R.id.alpha_slider);
        gradientView = v.findViewById(R.id.gradient_view);
        hiddenView.setVisibility(View.GONE);
        // Starts with the preset list showing.
        setTakeMode(false);

        initRecycler(context);//构建颜色列表

        hueSlider.setOnTouchListener(new View.OnTouchListener() {
            // Raw screen x of the previous event; raw coordinates are needed because event.getX is
            // relative to the slider, which moves under the finger.
            private float lastX;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Keeps a scrolling parent from taking over the drag.
                        getParent().requestDisallowInterceptTouchEvent(true);
                        lastX = event.getRawX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        getParent().requestDisallowInterceptTouchEvent(true);
                        // The slider moves by the finger's change in x since the last event, not
                        // to the finger's absolute position.
                        float dx = event.getRawX() - lastX;
                        float newX = hueSlider.getX() + dx;
                        float progress;

                        // Keep slider within track bounds
                        if (newX < 0) {
                            newX = 0;
                            progress = 0.0f;
                        } else if (newX > (sliderTrack.getWidth() - hueSlider.getWidth())) {
                            // At the right end progress is fixed at exactly 100, which applyHue
                            // turns into sector 6.
                            newX = sliderTrack.getWidth() - hueSlider.getWidth();
                            progress = 100.0f;
                        } else {
                            // Progress runs 0 to 100 over the slider's travel: x 290 on a 600 px
                            // track with a 20 px slider gives 50.
                            progress = (newX / (float) (sliderTrack.getWidth() - hueSlider.getWidth())) * 100f;
                        }

                        hueSlider.setX(newX);
                        lastX = event.getRawX();
                        // Truncated to an int, so the hue steps by whole percents.
                        applyHue((int) progress);
                        break;
                    case MotionEvent.ACTION_UP:
                        getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                }
                return true;
            }
        });

        /* Set the listener for the alpha slider */
        alphaSlider.setOnTouchListener(new View.OnTouchListener() {
            // Uses the same relative drag as the hue slider, on the same sliderTrack.
            private float lastX;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        getParent().requestDisallowInterceptTouchEvent(true);
                        lastX = event.getRawX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        getParent().requestDisallowInterceptTouchEvent(true);
                        float dx = event.getRawX() - lastX;
                        float newX = alphaSlider.getX() + dx;
                        float progress;

                        // Keep slider within track bounds
                        if (newX < 0) {
                            newX = 0;
                            progress = 0.0f;
                        } else if (newX > (sliderTrack.getWidth() - alphaSlider.getWidth())) {
                            newX = sliderTrack.getWidth() - alphaSlider.getWidth();
                            progress = 100.0f;
                        } else {
                            // Example: x 145 on a 600 px track with a 20 px slider gives 25, which
                            // applyAlpha turns into alpha 63.
                            progress = (newX / (float) (sliderTrack.getWidth() - alphaSlider.getWidth())) * 100f;
                        }

                        alphaSlider.setX(newX);
                        lastX = event.getRawX();
                        applyAlpha((int) progress);
                        break;
                    case MotionEvent.ACTION_UP:
                        getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                }
                return true;
            }
        });


        hueBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int width = hueBar.getWidth();
                final int height = hueBar.getHeight();

                // Only ACTION_MOVE repositions the thumb, so a tap without movement leaves it
                // where it is.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Centers the thumb under the finger, clamped to the bar: on a 300 px bar with
                    // a 20 px thumb, x 5 gives 0, x 150 gives 140 and x 295 gives 280.
                    final int left = event.getX() > width - hueThumb.getWidth() / 2f ? width - hueThumb.getWidth() : event.getX() < hueThumb.getWidth() / 2f ? 0 : (int) (event.getX() - hueThumb.getWidth() / 2f);
                    // Applies the same clamp on the vertical axis, using the bar's and thumb's
                    // heights.
                    final int top = event.getY() > height - hueThumb.getHeight() / 2f ? height - hueThumb.getHeight() : event.getY() <= hueThumb.getHeight() / 2f ? 0 : (int) (event.getY() - hueThumb.getHeight() / 2f);

                    thumbParams.leftMargin = left;
                    thumbParams.topMargin = top;

                    // setLayoutParams moves the thumb on screen; updatePreview reads the margins
                    // straight from thumbParams.
                    hueThumb.setLayoutParams(thumbParams);
                    updatePreview();
                }

                return true;
            }
        });

        // Leaves take mode, or defers to backListener when one is set.
        hintImage.setOnClickListener(view -> {
            onBackClicked(view);
        });
    }


    /**
     * 添加颜色数据，构建视图
     */
    private void initRecycler(Context context) {

        // Swatch rows scroll horizontally.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        String json = readAssetFile(context, "color.json");

        // Gson builds a list of ColorBean from the JSON text.
        colorList = new Gson().fromJson(json, new TypeToken<List<ColorBean>>() {
        }.getType());

        // Runs before the adapter exists, so loadColors skips its adapter refresh here and the
        // adapter is built on the already filled itemList.
        loadColors(true);//构建颜色选择列表

        adapter = new RecyclerAdapter<ColorBean>(getContext(), itemList, new int[]{R.layout.layout_color_item_adapter}) { //声明adapter

            @Override
            protected void bindItem(RecyclerViewHelper recyclerViewHelper, ColorBean item) {

                // Each row holds up to three strings. A string starting with "#" is parsed by
                // Color.parseColor, which throws on an invalid color; any other string is an
                // action. In slots 0 and 1, "clear" shows the clear icon and any other action
                // shows clear_color_flag; slot 2 shows the clear icon for every action. The last
                // row may hold fewer than three strings, and its empty slots are hidden.
                recyclerViewHelper.setVisible(R.id.color_layout1, item.colors.size() > 1);
                recyclerViewHelper.setVisible(R.id.color_layout2, item.colors.size() > 2);
                for (int i = 0; i < item.colors.size(); i++) {
                    if (i == 0) {//第一项
                        // Both views are reset because the RecyclerView reuses row views, which
                        // may still carry the state set for an action.
                        recyclerViewHelper.setVisible(R.id.color_default_select_img, true);
                        recyclerViewHelper.setVisible(R.id.clear_color_flag, false);
                        if (!item.colors.get(0).startsWith("#")) {//非颜色，功能选择
                            if (item.colors.get(0).equals("clear"))
                                recyclerViewHelper.setBackgroundRes(R.id.color_default_select_img, R.drawable.icon_color_clear);
                            else {
                                recyclerViewHelper.setVisible(R.id.color_default_select_img, false);
                                recyclerViewHelper.setVisible(R.id.clear_color_flag, true);
                            }
                            recyclerViewHelper.setVisible(R.id.color_select_img, false);
                        } else {
                            recyclerViewHelper.setBackgroundColor2(R.id.color_default_select_img, Color.parseColor(item.colors.get(0)));
                            // The check mark shows only on the slot matching choosePosition; -1
                            // clears all three.
                            recyclerViewHelper.setVisible(R.id.color_select_img, item.choosePosition == 0);
                        }
                    }
                    if (i == 1) {//第二项
                        recyclerViewHelper.setVisible(R.id.color_default_select_img1, true);
                        recyclerViewHelper.setVisible(R.id.clear_color_flag1, false);
                        if (!item.colors.get(1).startsWith("#")) {//非颜色，功能选择
                            if (item.colors.get(1).equals("clear"))
                                recyclerViewHelper.setBackgroundRes(R.id.color_default_select_img1, R.drawable.icon_color_clear);
                            else {
                                recyclerViewHelper.setVisible(R.id.color_default_select_img1, false);
                                recyclerViewHelper.setVisible(R.id.clear_color_flag1, true);
                            }
                            recyclerViewHelper.setVisible(R.id.color_select_img1, false);
                        } else {
                            recyclerViewHelper.setBackgroundColor2(R.id.color_default_select_img1, Color.parseColor(item.colors.get(1)));
                            recyclerViewHelper.setVisible(R.id.color_select_img1, item.choosePosition == 1);
                        }
                    }
                    if (i == 2) {//第三项
                        if (!item.colors.get(2).startsWith("#")) {//非颜色，功能选择
                            recyclerViewHelper.setBackgroundRes(R.id.color_default_select_img2, R.drawable.icon_color_clear);
                            recyclerViewHelper.setVisible(R.id.color_select_img2, false);
                        } else {
                            recyclerViewHelper.setBackgroundColor2(R.id.color_default_select_img2, Color.parseColor(item.colors.get(2)));
                            recyclerViewHelper.setVisible(R.id.color_select_img2, item.choosePosition == 2);
                        }
                    }
                }

                // Tapping an already chosen swatch does nothing; action slots never keep
                // choosePosition, so tapping them always runs selectColor again.
                recyclerViewHelper.getView(R.id.color_layout).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.choosePosition == 0)
                            return;
                        selectColor(item, 0);
                    }
                });

                recyclerViewHelper.getView(R.id.color_layout1).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.choosePosition == 1)
                            return;
                        selectColor(item, 1);
                    }
                });

                recyclerViewHelper.getView(R.id.color_layout2).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.choosePosition == 2)
                            return;
                        selectColor(item, 2);
                    }
                });
            }

            // Moves the single selection to this slot, or clears it entirely for an action, then
            // rebinds every row.
            private void selectColor(ColorBean item, int position) {

                // Clears the mark on every row first, so at most one slot in the whole list is
                // marked.
                for (ColorBean data : getData()) {
                    data.choosePosition = -1;
                }

                if (item.colors.get(position).startsWith("#")) {
                    item.choosePosition = position;
                } else {
                    item.choosePosition = -1;
                }

                // The rest runs only with a callback set: a color string reports the parsed color,
                // a string ending in "take" shows take mode, and any other action, such as
                // "clear", reports onClear.
                if (colorCallback != null) {
                    if (item.colors.get(position).startsWith("#"))
                        colorCallback.onColorChanged(Color.parseColor(item.colors.get(position)));
                    else if (item.colors.get(position).endsWith("take")) {

                        setTakeMode(true);
                    }else {
                        colorCallback.onClear();
                    }
                }

                // Rebinds all rows so both the old and the new marks update.
                notifyDataSetChanged();
            }


        };

        recyclerView.setAdapter(adapter);
    }

    /**
     * Hides only the hint image; the list and takeLayout keep their visibility.
     */
    public void hideHintImage() {
        hintImage.setVisibility(GONE);
    }

    /**
     * true hides the swatch list and shows the hint image and takeLayout; false does the reverse.
     */
    public void setTakeMode(boolean take) {
        if (take) {
            recyclerView.setVisibility(GONE);
            hintImage.setVisibility(VISIBLE);
            takeLayout.setVisibility(VISIBLE);
        } else {
            recyclerView.setVisibility(VISIBLE);
            hintImage.setVisibility(GONE);
            takeLayout.setVisibility(GONE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event of every gesture asks ancestors not to intercept, so a scrolling parent
        // cannot take a drag away from the sliders or hueBar.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    // Lightens the hue toward white by the thumb's x position and darkens it by its y position
    private void updatePreview() {
        // Works on local copies so the base hue fields stay unchanged and repeated calls do not
        // compound.
        int red = this.red;
        int green = this.green;
        int blue = this.blue;

        // progress is the thumb's horizontal fraction, 0 at the left edge and 1 at the right, so x
        // is 1 at the left (fully white) and 0 at the right (pure hue).
        final float progress = (thumbParams.leftMargin / (float) (hueBar.getWidth() - hueThumb.getWidth()));
        final float x = 1.0f - progress;
        // y is 0 with the thumb at the top and 1 at the bottom, where the color turns black.
        final float y = thumbParams.topMargin / (float) (hueBar.getHeight() - hueThumb.getHeight());

        // Each case lightens the two channels that are not fixed at 255 in that sector; in sector
        // 0 with green 100, blue 0 and x 0.75, green becomes 216 and blue 191.
        switch (hueSegment) {
            case 0:
                green = (int) (green + (255 - green) * x);
                blue = (int) (blue + (255 - blue) * x);
                break;
            case 1:
                red = (int) (red + (255 - red) * x);
                blue = (int) (blue + (255 - blue) * x);
                break;
            case 2:
                red = (int) (red + (255 - red) * x);
                blue = (int) (blue + (255 - blue) * x);
                break;
            case 3:
                red = (int) (red + (255 - red) * x);
                green = (int) (green + (255 - green) * x);
                break;
            case 4:
                red = (int) (red + (255 - red) * x);
                green = (int) (green + (255 - green) * x);
                break;
            case 5:
            // Sector 6 is pure red and shares sector 5's fixed red channel.
            case 6:
                green = (int) (green + (255 - green) * x);
                blue = (int) (blue + (255 - blue) * x);
                break;
        }

        // Darkening scales all three channels by 1 minus y; with y 0.5 the example above gives
        // 127, 108 and 95.
        red = (int) (red - red * y);
        green = (int) (green - green * y);
        blue = (int) (blue - blue * y);

        int currentColor = Color.argb(alpha, red, green, blue);
        preview.setColor(currentColor);

        // Reported on every hue, alpha or thumb change.
        if (colorCallback != null) {
            colorCallback.onColorChanged(currentColor);
        }


        // The gradient runs from fully transparent to the opaque shaded color, without the current
        // alpha.
        int[] colors = {Color.argb(0, 0, 0, 0), Color.rgb(red, green, blue)};
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        gradientView.setBackground(drawable);

        selectedPreview.setBackgroundColor(currentColor);
    }

    /**
     * Turns a 0 to 100 slider value into a base hue in one of six sectors, each holding one
     * channel at 255, one at 0 and one ramping.
     */
    private void applyHue(int progress) {
        red = 0;
        green = 0;
        blue = 0;

        // Each sector spans 100/6, about 16.67 points; progress 25 gives sector 1 with x 0.5, so
        // red 127, green 255, blue 0, while progress 100 gives sector 6, handled by the default
        // branch.
        hueSegment = (int) (progress / (100f / 6f));
        final float x = ((progress % (100f / 6f)) / (100f / 6f));

        switch (hueSegment) {
            case 0:
                red = 255;
                green = (int) (255 * x);
                blue = 0;
                break;
            case 1:
                red = (int) (255 * (1.0f - x));
                green = 255;
                blue = 0;
                break;
            case 2:
                red = 0;
                green = 255;
                blue = (int) (255 * x);
                break;
            case 3:
                red = 0;
                green = (int) (255 * (1.0f - x));
                blue = 255;
                break;
            case 4:
                red = (int) (255 * x);
                green = 0;
                blue = 255;
                break;
            case 5:
                red = 255;
                green = 0;
                blue = (int) (255 * (1.0f - x));
                break;
            default:
                red = 255;
                green = 0;
                blue = 0;
                break;
        }

        // The cast requires hueBar's background to be a GradientDrawable, which setColor fills
        // with the base hue.
        GradientDrawable gd = (GradientDrawable) hueBar.getBackground();
        gd.setColor(Color.rgb(red, green, blue));

        // Re-derives the shaded color at the thumb's current position.
        updatePreview();
    }

    private void applyAlpha(int progress) {
        // Example: progress 50 gives alpha 127.
        alpha = (int) (255 * (progress / 100.0f));

        int currentColor = Color.argb(alpha, red, green, blue);
        preview.setColor(currentColor);

        updatePreview();
    }

    /**
     * Reads an asset as UTF-8 text; readLine drops line breaks, so lines are joined directly, and
     * on an IOException it logs and returns whatever was read before it.
     */
    public static String readAssetFile(Context context, String file) {
        AssetManager assetManager = context.getAssets();
        BufferedReader bf = null;
        StringBuilder sb = new StringBuilder();
        try {
            bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(file), "utf-8"));
            String line;
            while ((line = bf.readLine()) != null) {
                sb.append(line);
            }
            bf.close();

        } catch (IOException e) {
            LogUtils.exception(TAG, e);
        }
        return sb.toString();

    }

    /**
     * Returns the field itself, not a copy.
     */
    public List<ColorBean> getItemList() {
        return itemList;
    }

    /**
     * By default this leaves take mode; with backListener set, switching back is left to the
     * listener.
     */
    private void onBackClicked(View v) {

        if (backListener == null) {
            setTakeMode(false);
        } else {
            backListener.onBackClick();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    public void setIColorChangedCallbackListener(ColorChangedCallback callback) {
        this.colorCallback = callback;
    }

    public void setColorBackClickListener(ColorBackListener listener) {
        this.backListener = listener;
    }

    private View hiddenView;

    /**
     * With insertDefault true, puts a "clear" entry at index 0 and a "take" entry at index 1 of
     * colorList, and each such call inserts them again; with false, removes only the entry at
     * index 0.
     */
    public void loadColors(boolean insertDefault) {

        if (insertDefault) {
            ColorBean clearEntry = new ColorBean();
            clearEntry.colors = new ArrayList<>();
            clearEntry.colors.add("clear");
            colorList.add(0, clearEntry);

            ColorBean takeEntry = new ColorBean();
            takeEntry.colors = new ArrayList<>();
            takeEntry.colors.add("take");
            colorList.add(1, takeEntry);
        } else {
            colorList.remove(0);
        }
        // The row count rounds up: 8 entries give 2 full rows plus 1, so 3 rows of 3, 3 and 2.
        int size = colorList.size() / 3;
        if (colorList.size() % 3 > 0) {
            size++;
        }

        // Group the flat color list into rows of three
        itemList.clear();
        for (int i = 0; i < size; i++) {
            ColorBean item = new ColorBean();
            item.colors = new ArrayList<>();
            int keep = i * 3;
            // Copies entries keep to keep+2 and stops after the third or at the last entry, so the
            // last row can be shorter.
            for (int k = keep; k < colorList.size(); k++) {
                if (k % 3 <= 2) {
                    item.colors.add(colorList.get(k).colors.get(0));
                }
                if (k - keep >= 2 || k == colorList.size() - 1) {
                    itemList.add(item);
                    break;
                }
            }
        }

        // The adapter is null during the first call from initRecycler.
        if (adapter != null) {
            adapter.replaceData(itemList);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * The list passed in becomes the one that later loadColors calls clear and refill in place.
     */
    public void setItemList(List<ColorBean> colorBeans) {
        this.itemList = colorBeans;
        adapter.replaceData(itemList);
    }

    /**
     * onColorChanged gets an ARGB color from a swatch or from updatePreview; onClear is called for
     * list actions other than take.
     */
    public interface ColorChangedCallback {

        void onColorChanged(int color);

        void onClear();

    }

    /**
     * Lets the host take over the hint image's back action.
     */
    public interface ColorBackListener {
        void onBackClick();
    }

}
