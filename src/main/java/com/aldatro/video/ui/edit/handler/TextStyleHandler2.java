/*
 * Hosts the text-style editor: a horizontal strip of style tabs above an area where the sub-panel
 * for the chosen style is shown. bindAsset inflates the panel, finds its views and runs
 * setupViews, which builds one tab model per entry of styleTypes, binds the strip and shows
 * currentStyle. Each tab click marks that tab and calls showStyle. showStyle resets every
 * sub-handler made so far, then creates the one for the chosen type on first use and binds it. All
 * of them live in subHandlers, so resets and unregistering reach them together.
 */
package com.aldatro.video.ui.edit.handler;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.model.VEditorStyleSetHeaderModel;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.handler.textstyle.ColorTextHandler;
import com.aldatro.video.ui.edit.handler.textstyle.FontHandler;
import com.aldatro.video.ui.edit.handler.textstyle.FontSizeHandler;
import com.aldatro.video.ui.edit.handler.textstyle.SortStyleHandler;
import com.aldatro.video.ui.edit.handler.textstyle.SpacingHandler;
import com.aldatro.video.ui.edit.handler.textstyle.StyleHandler;
import com.aldatro.video.ui.edit.handler.textstyle.TextAlphaHandler;
import com.aldatro.video.ui.edit.handler.textstyle.TextAnimPanel;
import com.aldatro.video.ui.edit.handler.textstyle.TextStyleHandler;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaUtils2;

import java.util.ArrayList;
import java.util.List;

public class TextStyleHandler2<T extends TextStyleHandler2.TextStyleListener> extends BaseEditHandler<T> {

    private RelativeLayout contentLayout;
    private RecyclerView styleRecycler;
    private ImageView confirmButton;
    private RecyclerAdapter<VEditorStyleSetHeaderModel> styleAdapter;
    /**
     * Rebuilt from styleTypes in the same order, so a type's index in styleTypes is also its
     * adapter position.
     */
    private final List<VEditorStyleSetHeaderModel> styleModels = new ArrayList<>();
    /**
     * Every sub-handler created by showStyle, in creation order; emptied by unregisterEvents.
     */
    private final List<BaseEditHandler<?>> subHandlers = new ArrayList<>();
    private List<VEditorStyleSetHeaderModel.TextStyleType> styleTypes = new ArrayList<>();
    private FontHandler fontHandler;
    private ColorTextHandler<ColorTextHandler.ColorTextCallback> colorTextHandler;
    private SpacingHandler fontSpaceHandler;
    private TextStyleHandler colorHandler;
    private TextAlphaHandler alphaHandler;
    private StyleHandler<StyleHandler.StyleHost> defineHandler;
    private TextAnimPanel fontAnimHandler;
    private FontSizeHandler fontSizeHandler;
    private SortStyleHandler sortHandler;
    /**
     * Once requestSort has run this stays true, since nothing here sets it back, so every later
     * showing of the Sort panel starts sorting.
     */
    private boolean sortPending = false;
    /**
     * Passed to the sub-handlers that take a mode flag in showStyle.
     */
    public boolean defineMode = false;
    private ViewGroup toolContainer;
    /**
     * Defaults to Define, the first tab of the default list.
     */
    private VEditorStyleSetHeaderModel.TextStyleType currentStyle = VEditorStyleSetHeaderModel.TextStyleType.Define;

    public interface TextStyleListener extends TimelineHost {
        void onConfirm();

        EditText getEditText();
    }

    public TextStyleHandler2(EditState editState, RelativeLayout container, TimelineHandler<T> parentHandler) {
        super(editState, container, parentHandler);
    }

    /**
     * Runs from the ColorText panel's callback. The Define panel's selections are cleared first;
     * then, if a text entity is selected, the editor updates it and a SelectedAsset for it is
     * posted on the event bus.
     */
    private void applyDefineStyle() {
        if (defineHandler != null)
            defineHandler.clearSelections();
        if (getSelectedTextEntity() == null)
            return;
        getEditor().updateTextEntity(getSelectedTextEntity(), false);
        getEventBus().post(new SelectedAsset(getSelectedTextEntity()));
    }

    private void initStyleTypes() {
        // Fills the 13 default types only when the list is empty, so a list given through
        // setStyleTypes before bindAsset is kept.
        if (styleTypes.isEmpty()) {
            styleTypes.add(VEditorStyleSetHeaderModel.TextStyleType.Define);
            styleTypes.add(VEditorStyleSetHeaderModel.TextStyleType.Font);
            styleTypes.add(VEditorStyleSetHeaderModel.TextStyleType.FontSize);
            styleTypes.add(VEditorStyleSetHeaderModel.TextStyleType.ColorText);
            styleTypes.add(VEditorStyleSetHeaderModel.TextStyleType.FontSpace);
            styleTypes.add(VEditorStyleSetHeaderModel.TextStyleType.FontColor);
            styleTypes.add(VEditorStyleSetHeaderModel.TextStyleType.BorderColor);
            styleTypes.add(VEditorStyleSetHeaderModel.TextStyleType.Mask);
            styleTypes.add(VEditorStyleSetHeaderModel.TextStyleType.BackgroundColor);
            styleTypes.add(VEditorStyleSetHeaderModel.TextStyleType.FontAnim);
            styleTypes.add(VEditorStyleSetHeaderModel.TextStyleType.Sort);
            styleTypes.add(VEditorStyleSetHeaderModel.TextStyleType.Alpha);
            styleTypes.add(VEditorStyleSetHeaderModel.TextStyleType.ShadowColor);
        }
    }

    private void refreshStyleModels() {
        styleModels.clear();
        for (VEditorStyleSetHeaderModel.TextStyleType type : styleTypes) {
            // Only models whose type equals currentStyle get the selected flag; if a type appears
            // twice, each copy is marked.
            styleModels.add(new VEditorStyleSetHeaderModel(type, currentStyle == type));
        }
    }

    private void setImageVisible(boolean visible) {
        if (confirmButton == null) return;
        if (visible)
            confirmButton.setVisibility(View.VISIBLE);
        else
            confirmButton.setVisibility(View.GONE);
    }

    private void showStyle(VEditorStyleSetHeaderModel.TextStyleType type) {
        // Stamps the selected text entity with the time of this style switch.
        if (getSelectedTextEntity() != null)
            getSelectedTextEntity().lastUpdateTime = System.currentTimeMillis();
        currentStyle = type;
        // Every earlier panel is reset first, so only the panel of the new type is left showing.
        releaseChildren();
        switch (type) {
            case Define:
                if (defineHandler == null) {
                    // Its callback clears the ColorText panel's selection whenever the Define
                    // panel reports a change.
                    subHandlers.add(defineHandler = new StyleHandler<>(editState, contentLayout, createEditCallback((StyleHandler.StyleHost) () -> {
                        refreshColorText();
                    })));
                }
                defineHandler.bindAsset(getSelection(), defineMode);
                break;
            case Font:
                if (fontHandler == null) {
                    subHandlers.add(fontHandler = new FontHandler(editState, contentLayout, createEditCallback(new TimelineHost() {
                    })));
                }
                fontHandler.showEditMenu(getSelection());
                break;
            case FontSize:
                if (fontSizeHandler == null) {
                    subHandlers.add(fontSizeHandler = new FontSizeHandler(editState, contentLayout, createEditCallback(new TimelineHost() {
                    })));
                }
                fontSizeHandler.bindAsset(getSelection(), defineMode);
                break;
            case ColorText:
                if (colorTextHandler == null) {
                    subHandlers.add(colorTextHandler = new ColorTextHandler<ColorTextHandler.ColorTextCallback>(editState, contentLayout, createEditCallback((ColorTextHandler.ColorTextCallback) () -> {
                        applyDefineStyle();
                    })));
                }
                colorTextHandler.showEditMenu(getSelection());
                break;
            case FontSpace:
                if (fontSpaceHandler == null) {
                    subHandlers.add(fontSpaceHandler = new SpacingHandler(editState, contentLayout, createEditCallback(new TimelineHost() {
                    })));
                }
                fontSpaceHandler.showEditMenu(getSelection());
                break;
            // These five types share one TextStyleHandler, and the type passed to bindStyle tells
            // it which property to edit.
            case FontColor:
            case BorderColor:
            case Mask:
            case BackgroundColor:
            case ShadowColor:
                if (colorHandler == null) {
                    subHandlers.add(colorHandler = new TextStyleHandler(editState, contentLayout, createEditCallback(new TimelineHost() {
                    })));
                }
                colorHandler.bindStyle(getSelection(), type, defineMode);
                break;
            case Sort:
                if (sortHandler == null) {
                    subHandlers.add(sortHandler = new SortStyleHandler(editState, contentLayout, createEditCallback(new TimelineHost() {
                    })));
                }
                sortHandler.bindAsset(getSelection(), defineMode);
                // A sort requested before this panel existed starts now that the panel is bound.
                if (sortPending)
                    sortHandler.startSort();
                break;
            case Alpha:
                if (alphaHandler == null) {
                    subHandlers.add(alphaHandler = new TextAlphaHandler(editState, contentLayout, createEditCallback(new TimelineHost() {
                    })));
                }
                alphaHandler.showEditMenu(getSelection());
                break;
            case FontAnim:
                if (fontAnimHandler == null) {
                    subHandlers.add(fontAnimHandler = new TextAnimPanel(editState, contentLayout, createEditCallback(new TimelineHost() {
                    })));
                }
                fontAnimHandler.showEditMenu(getSelection());
                break;
        }
    }

    /**
     * Creates the adapter when it is missing, then swaps in the current models.
     */
    private void refreshAdapter() {
        if (styleAdapter == null) {
            setupAdapter();
        }
        styleAdapter.replaceData(styleModels);
    }

    private void setupAdapter() {
        this.styleAdapter = new RecyclerAdapter<VEditorStyleSetHeaderModel>(getActivity2(), new int[]{R.layout.template_effect_ctrl_item}) {
            @Override
            @SuppressLint("NotifyDataSetChanged")
            protected void bindItem(RecyclerViewHelper holder, VEditorStyleSetHeaderModel paramItem) {

                if (paramItem.isSelect) {
                    holder.setBackgroundRes(R.id.tvName, R.drawable.style_txt_choosed_bg);
                } else {
                    holder.setBackgroundRes(R.id.tvName, R.drawable.style_txt_select_bg);
                }
                holder.setText2(R.id.tvName, paramItem.type.getName());
                holder.getRootView().setOnClickListener(view -> onStyleClick(paramItem, view));
            }

            // Hides the keyboard and makes the target's EditText unfocusable, so it stops taking
            // input while a style panel is open. Then only the clicked model is marked, the strip
            // is rebound and its panel is shown. Any exception is logged under the tag Handler.
            private void onStyleClick(VEditorStyleSetHeaderModel vout, View view) {
                try {
                    if (TextStyleHandler2.this.editTarget != null) {
                        EditText temp = ((TextStyleListener) TextStyleHandler2.this.editTarget).getEditText();
                        if (temp != null) {
                            MediaUtils2.hideKeyboardIfNotNull(temp);
                            temp.setFocusable(false);
                            temp.setFocusableInTouchMode(false);
                        }
                    }
                    for (VEditorStyleSetHeaderModel e : styleModels) {
                        e.isSelect = false;
                    }
                    vout.isSelect = true;
                    notifyDataSetChanged();
                    showStyle(vout.type);
                } catch (Exception e) {
                    LogUtils.error("Handler", e.getMessage());
                }
            }
        };
        styleRecycler.setAdapter(styleAdapter);
    }

    private void setupViews() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity2());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        styleRecycler.setLayoutManager(layoutManager);
        initStyleTypes();
        refreshStyleModels();
        // setupAdapter makes a fresh adapter on each bindAsset, so refreshAdapter then only swaps
        // in the models.
        setupAdapter();
        refreshAdapter();
        showStyle(currentStyle);

        // Delayed 240 ms so the strip has laid out its children, whose positions scrollToStyle
        // reads.
        MainThreadHelper.getInstance().runOnMainDelayed(() -> {
            scrollToCurrent();
        }, 240);

    }

    private void scrollToCurrent() {
        // Uses the current style's index in styleTypes as the list position.
        int position = styleTypes.indexOf(currentStyle);
        // A style absent from styleTypes leaves the strip where it is.
        if (position < 0) return;
        scrollToStyle(styleRecycler, position);
    }

    private void onConfirmClick(View view) {
        if (editTarget != null)
            ((TextStyleListener) editTarget).onConfirm();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.carousel_text_style_handler2;
    }

    private void refreshColorText() {
        if (colorTextHandler != null)
            colorTextHandler.resetSelection();
    }

    public void scrollToStyle(RecyclerView style, int type) {
        // When the target is on screen, its child is found by its offset from the first visible
        // position and scrolled by its left edge, which brings it to the strip's start. For
        // example, with first visible 3 and target 5, child 2 is used. Otherwise the list scrolls
        // the target into view.
        int firstPosition = style.getChildLayoutPosition(style.getChildAt(0));
        int lastPosition = style.getChildLayoutPosition(style.getChildAt(style.getChildCount() - 1));
        if (type >= firstPosition && type <= lastPosition)
            style.smoothScrollBy(style.getChildAt(type - firstPosition).getLeft(), 0);
        else
            style.smoothScrollToPosition(type);
    }

    public void setHeight(int height) {
        // Does nothing before the content view exists; the cast requires the view's layout params
        // to be RelativeLayout params.
        if (contentView != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentView
                    .getLayoutParams();
            layoutParams.height = height;
            contentView.setLayoutParams(layoutParams);
        }
    }

    public void setCurrentStyle(VEditorStyleSetHeaderModel.TextStyleType currentStyle) {
        this.currentStyle = currentStyle;
    }

    public void setDefineMode(boolean defineMode) {
        this.defineMode = defineMode;
    }

    public void setParentLayout(RelativeLayout setParent) {
        // Replaces the container given to the constructor.
        this.container = setParent;
    }

    public void setBackVisible(boolean visi) {
        setImageVisible(visi);
    }

    public void setStyleTypes(VEditorStyleSetHeaderModel.TextStyleType... types) {
        // A null or empty argument is ignored and the current list is kept; the new types take
        // effect at the next setupViews.
        if (types == null || types.length <= 0) return;
        styleTypes.clear();
        for (VEditorStyleSetHeaderModel.TextStyleType t : types)
            styleTypes.add(t);
    }


    public void updateStyleTypes(List<VEditorStyleSetHeaderModel.TextStyleType> types) {
        // Unlike setStyleTypes, this adopts the caller's list itself and rebuilds the strip at
        // once. It therefore needs styleAdapter, which only exists after bindAsset.
        this.styleTypes = types;
        refreshStyleModels();
        styleAdapter.replaceData(styleModels);
    }

    @Override
    public void unregisterEvents() {
        super.unregisterEvents();
        // Unregisters every sub-handler, then empties subHandlers.
        for (BaseEditHandler<?> handler : subHandlers)
            if (handler != null) handler.unregisterEvents();
        subHandlers.clear();
    }

    public void releaseChildren() {
        // Resets each sub-handler but keeps it, so showStyle can bind it again.
        for (BaseEditHandler<?> handler : subHandlers)
            if (handler != null) handler.resetView();
    }

    public VEditorStyleSetHeaderModel.TextStyleType getCurrentStyle() {
        return currentStyle;
    }

    public void requestSort() {
        // If the Sort panel already exists, sorting starts now; otherwise showStyle starts it when
        // the Sort tab is shown.
        sortPending = true;
        if (sortHandler != null)
            sortHandler.startSort();
    }

    public void bindAsset(SelectedAsset selectedAsset, VEditorStyleSetHeaderModel.TextStyleType currentStyle) {
        // This must run before the lookups below, which read from contentView. currentStyle is set
        // before setupViews, so that tab is marked and its panel shown.
        super.showEditMenu(selectedAsset);
        this.currentStyle = currentStyle;
        contentLayout = contentView.findViewById(R.id.carousel);
        styleRecycler = contentView.findViewById(R.id.styleRecycler);
        confirmButton = contentView.findViewById(R.id.done);
        toolContainer = contentView.findViewById(R.id.toolcontainer);
        confirmButton.setOnClickListener(this::onConfirmClick);
        // The empty listener makes the area clickable, so taps on it are consumed instead of
        // reaching views behind it.
        contentLayout.setOnClickListener(v -> {
        });
        setupViews();
    }
}
