/*
 * Edit-menu panel for drawing a shape on top of the canvas and handing the result back as an
 * image. showEditMenu looks up its views in contentView, then wires the listeners, the shape grid
 * and colour lists, and the seek bars. Picking a grid cell creates an ImageShapeParentView over
 * canvasLayout, if there is none yet, and applies the shape using the current stroke and fill
 * colours. selectedShapeIndex, strokeColor and fillColor are shared by the colour lists, the
 * picker, the clear buttons and the item-picked callback; that callback copies a tapped shape's
 * settings back into the controls. On apply, a drawn shape is saved to a temporary jpg and
 * reported through editTarget.onPaintSaved. Apply and close both remove the drawing view.
 */
package com.aldatro.video.ui.edit.handler.shape;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.aldatro.video.adapter.SeekBarAdapter;
import com.aldatro.video.model.ColorBean;
import com.aldatro.video.model.ImageShapeModule;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.edit.view.ImageShapeItemView;
import com.aldatro.video.ui.edit.view.ImageShapeParentView;
import com.aldatro.video.ui.edit.view.ImageShapePreviewView;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.model.ImageShapeType;
import com.aldatro.video.utils.ColorUtils2;
import com.aldatro.video.utils.HashUtils;
import com.aldatro.video.widget.JYVideoRelativeLayout;
import com.aldatro.video.widget.color.ColorPickerRingView;
import com.aldatro.video.widget.color.CustomColorPickerView;
import com.warkiz.widget.IndicatorSeekBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ShapePaintPanel<T extends ShapePaintPanel.PaintCallback> extends BaseEditHandler<T> {
    /**
     * Parsed once from the color.json asset. The stroke and fill adapters both read this same
     * list.
     */
    private List<ColorBean> colorList;
    /**
     * Found on the activity rather than in contentView, so it can be looked up in the constructor
     * before the menu is shown.
     */
    private JYVideoRelativeLayout canvasLayout;
    private RecyclerView shapeRecycler;
    private RadioGroup typeGroup;
    private ImageShapeParentView paintView;
    private ViewGroup strokePanel;
    private ViewGroup fillPanel;
    private RecyclerView strokeColorRecycler;
    private RecyclerView fillColorRecycler;
    private ColorPickerRingView strokeColorRing;
    private ColorPickerRingView fillColorRing;
    private CustomColorPickerView colorPicker;
    private ImageView clearStrokeButton;
    private ImageView clearFillButton;
    private IndicatorSeekBar alphaSeekBar;
    private IndicatorSeekBar strokeGapSeekBar;
    private IndicatorSeekBar strokeWidthSeekBar;
    /**
     * Adapter position of the highlighted grid cell, or -1 when none is highlighted. It is a list
     * position, not a shape mode.
     */
    private int selectedShapeIndex = -1;
    /**
     * Colours are kept as hex strings. A row is highlighted when its first colour string equals
     * this value exactly (TextUtils.equals), so a colour set by the picker or a clear button may
     * highlight no row. "#00000000" is fully transparent and is what the clear actions store.
     */
    private String strokeColor = "#ffffff";
    private String fillColor = "#ffffff";
    private RecyclerAdapter<ImageShapeModule> shapeAdapter;
    private RecyclerAdapter<ColorBean> strokeColorAdapter;
    private RecyclerAdapter<ColorBean> fillColorAdapter;

    public ShapePaintPanel(EditState editState, RelativeLayout menuView, TimelineHandler<T> timelineHandler) {
        super(editState, menuView, timelineHandler);
        this.canvasLayout = getActivity2().findViewById(R.id.canvas_layout);
        String jsonString = CustomColorPickerView.readAssetFile(getActivity2(), "color.json");
        // The anonymous TypeToken subclass keeps the generic List<ColorBean> type, so Gson builds
        // ColorBean elements instead of generic maps.
        this.colorList = new Gson().fromJson(jsonString, new TypeToken<List<ColorBean>>() {
        }.getType());
    }

    /**
     * Builds the 14 grid entries: mode 13 first, then modes 0 to 12. The list order is the grid
     * order, so positions and modes differ, for example mode 5 sits at position 6. selectShapeMode
     * converts between the two by scanning.
     */
    private List<ImageShapeModule> createShapeModules() {
        List<ImageShapeModule> modules = new ArrayList<>();
        ImageShapeModule shapeModule = new ImageShapeModule();
        shapeModule.mode = 13;
        modules.add(shapeModule);

        shapeModule = new ImageShapeModule();
        shapeModule.mode = 0;
        modules.add(shapeModule);

        shapeModule = new ImageShapeModule();
        shapeModule.mode = 1;
        modules.add(shapeModule);

        shapeModule = new ImageShapeModule();
        shapeModule.mode = 2;
        modules.add(shapeModule);

        shapeModule = new ImageShapeModule();
        shapeModule.mode = 3;
        modules.add(shapeModule);

        shapeModule = new ImageShapeModule();
        shapeModule.mode = 4;
        modules.add(shapeModule);

        shapeModule = new ImageShapeModule();
        shapeModule.mode = 5;
        modules.add(shapeModule);

        shapeModule = new ImageShapeModule();
        shapeModule.mode = 6;
        modules.add(shapeModule);

        shapeModule = new ImageShapeModule();
        shapeModule.mode = 7;
        modules.add(shapeModule);

        shapeModule = new ImageShapeModule();
        shapeModule.mode = 8;
        modules.add(shapeModule);

        shapeModule = new ImageShapeModule();
        shapeModule.mode = 9;
        modules.add(shapeModule);

        shapeModule = new ImageShapeModule();
        shapeModule.mode = 10;
        modules.add(shapeModule);

        shapeModule = new ImageShapeModule();
        shapeModule.mode = 11;
        modules.add(shapeModule);

        shapeModule = new ImageShapeModule();
        shapeModule.mode = 12;
        modules.add(shapeModule);

        return modules;
    }

    @SuppressLint("NotifyDataSetChanged")
    private void showPaintView(ImageShapeModule shapeModule) {
        if (paintView == null) {
            paintView = new ImageShapeParentView(getActivity2());
            paintView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            canvasLayout.addView(paintView);
            paintView.setCallback(this::onShapeItemPicked);
        }
        shapeModule.strokeColor = strokeColor;
        shapeModule.fillColor = fillColor;
        paintView.applyShape(shapeModule);
    }

    private void bindSeekBars() {
        // Only user drags reach the paint view, and nothing happens until a paintView exists.
        // Opacity progress is divided by 100, so 50 becomes 0.5 alpha. Width and gap progress are
        // passed through unscaled.
        alphaSeekBar.setOnSeekChangeListener(new SeekBarAdapter() {
            @Override
            public void onSeeking(com.warkiz.widget.SeekParams seekParams) {
                // Events whose fromUser flag is false are ignored.
                if (!seekParams.fromUser)
                    return;

                if (paintView != null)
                    paintView.setGesturePaintAlpha(seekParams.progressFloat / 100f);
            }
        });
        strokeWidthSeekBar.setOnSeekChangeListener(new SeekBarAdapter() {
            @Override
            public void onSeeking(com.warkiz.widget.SeekParams seekParams) {
                if (!seekParams.fromUser)
                    return;

                if (paintView != null)
                    paintView.setGesturePaintSize(seekParams.progressFloat);
            }
        });
        strokeGapSeekBar.setOnSeekChangeListener(new SeekBarAdapter() {
            @Override
            public void onSeeking(com.warkiz.widget.SeekParams seekParams) {
                if (!seekParams.fromUser)
                    return;

                if (paintView != null)
                    paintView.setGesturePaintLine(seekParams.progressFloat);
            }
        });
    }

    private void bindListeners() {
        // The stroke ring and the fill ring both just open the same picker. Which colour a picked
        // value changes is decided later by the checked radio button, not by which ring was
        // tapped.
        typeGroup.setOnCheckedChangeListener(this::onTypeChecked);
        strokeColorRing.setOnClickListener(this::onStrokeColorClicked);
        fillColorRing.setOnClickListener(this::onFillColorClicked);
        colorPicker.setTakeMode(true);
        colorPicker.setColorBackClickListener(this::hideColorPicker);
        colorPicker.setIColorChangedCallbackListener(new CustomColorPickerView.ColorChangedCallback() {
            @Override
            public void onColorChanged(int color) {
                iColorChangedCallback(color);
            }

            @Override
            public void onClear() {
                iColorClear();
            }
        });
        KeyframeEditor.setPressFeedback(clearStrokeButton);
        clearStrokeButton.setOnClickListener(this::onClearStrokeClicked);
        clearFillButton.setOnClickListener(this::onClearFillClicked);
    }

    private void setupRecyclers() {
        // Five columns, so the 14 shapes form rows of 5, 5 and 4.
        GridLayoutManager shapeLayoutManager = new GridLayoutManager(getActivity2(), 5);
        shapeRecycler.setLayoutManager(shapeLayoutManager);
        List<ImageShapeModule> shapeModules = createShapeModules();
        shapeAdapter = new RecyclerAdapter<ImageShapeModule>(getActivity2(), shapeModules, new int[]{R.layout.item_action_shape}) {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            protected void bindItem(final RecyclerViewHelper holder, final ImageShapeModule item) {
                ImageShapePreviewView previewView = holder.getView(R.id.preview);
                previewView.setShapeModule(item);
                holder.setVisible(R.id.selected_view, holder.getAdapterPosition() == selectedShapeIndex);
                // The position is read when the click happens, not when the cell is bound, so it
                // stays right after rebinding. Tapping the cell that is already selected does
                // nothing, so the shape is not applied twice. Any other tap moves the highlight,
                // applies the shape and rebinds every cell.
                holder.getRootView().setOnClickListener(v -> {
                    if (selectedShapeIndex == holder.getAdapterPosition())
                        return;

                    selectedShapeIndex = holder.getAdapterPosition();
                    showPaintView(item);
                    notifyDataSetChanged();
                });
            }
        };
        shapeRecycler.setAdapter(shapeAdapter);

        LinearLayoutManager strokeColorLayoutManager = new LinearLayoutManager(getActivity2());
        strokeColorLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        strokeColorRecycler.setLayoutManager(strokeColorLayoutManager);

        LinearLayoutManager fillColorLayoutManager = new LinearLayoutManager(getActivity2());
        fillColorLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        fillColorRecycler.setLayoutManager(fillColorLayoutManager);

        // Any exception while binding a row is logged and the row is left as far as it got.
        // Examples are a colour string that Color.parseColor rejects, or a bean with no colours.
        // Tapping a row takes its first colour as the stroke colour, pushes it to the paint view
        // and rebinds all rows so the highlight moves.
        strokeColorAdapter = new RecyclerAdapter<ColorBean>(getActivity2(), colorList, new int[]{R.layout.item_rect_color}) {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            protected void bindItem(final RecyclerViewHelper holder, final ColorBean item) {
                try {
                    holder.setBackgroundColor2(R.id.color_preview, Color.parseColor(item.colors.get(0)));
                    holder.setVisible(R.id.select_view, TextUtils.equals(strokeColor, item.colors.get(0)));
                    holder.getRootView().setOnClickListener(v -> {
                        if (item.colors != null && !item.colors.isEmpty())
                            strokeColor = item.colors.get(0);

                        if (paintView != null)
                            paintView.setGesturePaintColor(strokeColor);

                        notifyDataSetChanged();
                    });
                } catch (Exception e) {
                    LogUtils.error(logTag, e.getMessage());
                }
            }
        };
        strokeColorRecycler.setAdapter(strokeColorAdapter);

        // Same as the stroke list, but a tap sets the fill colour and sends it to the paint view
        // as the fill.
        fillColorAdapter = new RecyclerAdapter<ColorBean>(getActivity2(), colorList, new int[]{R.layout.item_rect_color}) {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            protected void bindItem(final RecyclerViewHelper holder, final ColorBean item) {
                try {
                    holder.setBackgroundColor2(R.id.color_preview, Color.parseColor(item.colors.get(0)));
                    holder.setVisible(R.id.select_view, TextUtils.equals(fillColor, item.colors.get(0)));
                    holder.getRootView().setOnClickListener(v -> {
                        if (item.colors != null && !item.colors.isEmpty())
                            fillColor = item.colors.get(0);

                        if (paintView != null)
                            paintView.setGesturePaintFillColor(fillColor);

                        notifyDataSetChanged();
                    });
                } catch (Exception e) {
                    LogUtils.error(logTag, e.getMessage());
                }
            }
        };
        fillColorRecycler.setAdapter(fillColorAdapter);
    }

    /**
     * Called by the drawing view when a shape is tapped. A null view means nothing is selected, so
     * the grid highlight is cleared. Otherwise the grid, the three seek bars and both colour
     * fields are synced from that shape's module. Both colour lists are then refreshed so their
     * highlights follow.
     */
    private void onShapeItemPicked(ImageShapeItemView itemView) {
        if (itemView == null) {
            selectShapeMode(-1);
            return;
        }

        ImageShapeModule shapeModule = itemView.getShapeModule();
        if (shapeModule != null) {
            selectShapeMode(shapeModule.mode);
            alphaSeekBar.setProgress(shapeModule.alpha);
            strokeWidthSeekBar.setProgress(shapeModule.strokeWidth);
            strokeGapSeekBar.setProgress(shapeModule.strokeGapWidth);
            fillColor = shapeModule.fillColor;
            strokeColor = shapeModule.strokeColor;
            fillColorAdapter.notifyDataSetChanged();
            strokeColorAdapter.notifyDataSetChanged();
        }
    }

    private void onTypeChecked(RadioGroup group, int checkedId) {
        // Each checked id shows exactly one of the three sections and hides the other two. An id
        // that matches none of them hides all three.
        strokePanel.setVisibility(checkedId == R.id.stroke ? View.VISIBLE : View.GONE);
        shapeRecycler.setVisibility(checkedId == R.id.shape ? View.VISIBLE : View.GONE);
        fillPanel.setVisibility(checkedId == R.id.fill ? View.VISIBLE : View.GONE);
    }

    private void onStrokeColorClicked(View view) {
        colorPicker.setVisibility(View.VISIBLE);
    }

    private void onFillColorClicked(View view) {
        colorPicker.setVisibility(View.VISIBLE);
    }

    private void hideColorPicker() {
        colorPicker.setVisibility(View.GONE);
    }

    private void onClearStrokeClicked(View view) {
        // Clearing stores a fully transparent colour rather than removing it, so the stroke still
        // exists but draws nothing.
        strokeColor = "#00000000";
        if (paintView != null)
            paintView.setGesturePaintColor(strokeColor);
    }

    private void onClearFillClicked(View view) {
        fillColor = "#00000000";
        if (paintView != null)
            paintView.setGesturePaintFillColor(fillColor);
    }

    private void iColorChangedCallback(int color) {
        // Whenever the stroke tab is not checked, including while the shape tab is showing, a
        // picked colour goes to the fill.
        if (typeGroup.getCheckedRadioButtonId() == R.id.stroke) {
            strokeColor = ColorUtils2.toHexColor(color);
            if (paintView != null)
                paintView.setGesturePaintColor(strokeColor);
        } else {
            fillColor = ColorUtils2.toHexColor(color);
            if (paintView != null)
                paintView.setGesturePaintFillColor(fillColor);
        }
    }

    private void iColorClear() {
        // Chooses the target the same way as iColorChangedCallback: the stroke tab clears the
        // stroke, and any other tab clears the fill.
        if (typeGroup.getCheckedRadioButtonId() == R.id.stroke) {
            strokeColor = "#00000000";
            if (paintView != null)
                paintView.setGesturePaintColor(strokeColor);
        } else {
            fillColor = "#00000000";
            if (paintView != null)
                paintView.setGesturePaintFillColor(fillColor);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.menu_shape_paint;
    }

    @SuppressLint("NotifyDataSetChanged")
    private void selectShapeMode(@ImageShapeType int shapeMode) {
        selectedShapeIndex = -1;
        for (int i = 0; i < shapeAdapter.getData().size(); i++) {
            if (shapeAdapter.getData().get(i).mode == shapeMode) {
                selectedShapeIndex = i;
                break;
            }
        }

        shapeAdapter.notifyDataSetChanged();
    }

    @Override
    public void showEditMenu(SelectedAsset asset) {
        super.showEditMenu(asset);
        // All views are looked up before bindListeners, setupRecyclers and bindSeekBars run,
        // because those three methods use these fields directly. Each call builds new adapters
        // from fresh shape modules.
        shapeRecycler = contentView.findViewById(R.id.shape_recycler);
        strokePanel = contentView.findViewById(R.id.stroke_panel);
        typeGroup = contentView.findViewById(R.id.type_group);
        strokeColorRecycler = contentView.findViewById(R.id.stroke_color_recycler);
        fillColorRecycler = contentView.findViewById(R.id.fill_color_recycler);
        strokeColorRing = contentView.findViewById(R.id.stroke_color_ring);
        fillColorRing = contentView.findViewById(R.id.fill_color_ring);
        clearStrokeButton = contentView.findViewById(R.id.clear_stroke_button);
        clearFillButton = contentView.findViewById(R.id.clear_fill_button);
        fillPanel = contentView.findViewById(R.id.fill_panel);
        alphaSeekBar = contentView.findViewById(R.id.opacity_seek);
        strokeGapSeekBar = contentView.findViewById(R.id.distance_seek);
        strokeWidthSeekBar = contentView.findViewById(R.id.size_seek);
        colorPicker = contentView.findViewById(R.id.color_picker);
        bindListeners();
        setupRecyclers();
        bindSeekBars();
        setDismissListener(new PanelCallback() {
            @Override
            public void onApply() {
                if (paintView != null && paintView.hasShape()) {
                    // Save the drawing to a temporary image and hand it to the callback
                    String savePath = FileUtils.getTmpDownloadDir() + File.separator + HashUtils.md5Upper16(String.valueOf(System.currentTimeMillis())) + ".jpg";
                    try {
                        RectF rect = paintView.saveBitmap(savePath);
                        // The callback fires only if the file exists after saving. If an
                        // IOException is thrown, it is printed and nothing is reported, but the
                        // drawing view is still removed below.
                        if (editTarget != null && new File(savePath).exists())
                            editTarget.onPaintSaved(savePath, rect);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    canvasLayout.removeView(paintView);
                    paintView = null;
                    // This path and close clear the grid selection. An apply with no shape
                    // leaves it as is.
                    selectedShapeIndex = -1;
                } else {
                    canvasLayout.removeView(paintView);
                    paintView = null;
                }
            }

            @Override
            public void close() {
                canvasLayout.removeView(paintView);
                paintView = null;
                selectedShapeIndex = -1;
            }
        });
    }

    /**
     * Implemented by the host that receives the saved image path and the rectangle returned by
     * saveBitmap.
     */
    public interface PaintCallback extends TimelineHost {
        void onPaintSaved(String path, RectF rect);
    }
}
