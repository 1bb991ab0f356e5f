/*
 * Lets the user pick characters of caption entries and paint them with a predefined style.
 * bindEntries finds the starting entry, wires the buttons and builds both lists; selectEntry then
 * splits the current entry's text into per-character tokens and marks the ones already stored on
 * its entity. Tapping a token adds it to or removes it from that stored list through toggleToken,
 * which restyles and rebuilds the picker. Styling copies the preset's text, background and border
 * colours onto the stored tokens of the current entry or, in all-entries mode, of every entry,
 * then pushes each entity to the editor.
 */
package com.aldatro.video.ui.edit.handler;

import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.luck.picture.lib.tools.ScreenUtils;
import com.aldatro.video.R;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.model.VEditorStyleSetPredefinedModel;
import com.aldatro.video.ui.edit.handler.textstyle.StylePresets;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.utils.ColorUtils2;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.widget.StrokeTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Edit panel for per-token caption styling.
 * 字级样式面板：逐字点选 → 应用预设样式。
 */
public class TextStyleHandler<T extends TextStyleHandler.TextStyleCallback> extends BaseEditHandler<T> {

    /**
     * Host contract: onEntityChanged fires after each entry switch, and onTokensChanged fires
     * after each tap that adds or removes a token.
     */
    public interface TextStyleCallback extends TimelineHost {
        void onEntityChanged(VideoTextEntity entity);

        void onTokensChanged();
    }

    /**
     * Working list shown by the token picker. tokenAdapter is built over this list, and
     * selectEntry clears and refills it for each entry.
     */
    private List<VideoTextEntity.StringToken> tokens = new ArrayList<>();
    /**
     * Caption entries to step through. If the list is null or empty, bindEntries returns before
     * any view is bound.
     */
    private ArrayList<CaptionEditHandler.CaptionItem> entries;
    private RecyclerView tokenList;
    private RecyclerView styleList;

    /**
     * Style presets. Index 2 is the default style and index 0 is the fallback after a deselect, so
     * the list needs at least three items.
     */
    private List<VEditorStyleSetPredefinedModel> presets;
    private VEditorStyleSetPredefinedModel selectedStyle;
    private View prevButton;
    private View nextButton;
    private View modeToggle;
    private ImageView modeIcon;
    /**
     * Position in entries of the entry being edited. It keeps its old value across binds when the
     * selected entity is not found, and selectEntry clamps it.
     */
    private int currentIndex = 0;
    /**
     * When true, every styling pass covers all entries; bindEntries sets it to false on each bind.
     */
    private boolean applyToAll = true;
    private TextView clearButton;
    private RecyclerAdapter<VEditorStyleSetPredefinedModel> styleAdapter;
    private RecyclerAdapter<VideoTextEntity.StringToken> tokenAdapter;
    private final int normalColor;
    private final int selectedColor;

    public TextStyleHandler(EditState state, RelativeLayout container, TimelineHandler<T> callback) {
        super(state, container, callback);
        // Token card colours: normalColor for unpicked tokens and selectedColor for picked ones.
        normalColor = ContextCompat.getColor(state.getActivity(), R.color.white);
        selectedColor = ContextCompat.getColor(state.getActivity(), R.color.colorTheme);
        presets = StylePresets.basicPresets();
    }

    public void bindEntries(SelectedAsset asset, ArrayList<CaptionEditHandler.CaptionItem> items,boolean isstyle) {
        super.showEditMenu(asset);
        entries = items;
        if (this.entries == null || this.entries.isEmpty()) {
            return;
        }
        // start at the entry for the selected asset (if any)
        if (asset.entity != null) {
            for (int i = 0; i < this.entries.size(); i++) {
                // Entities are matched by reference, not by equality; when no entity matches,
                // currentIndex keeps its prior value.
                if (this.entries.get(i).entity == asset.entity) {
                    currentIndex = i;
                    break;
                }
            }
        } else {
            currentIndex = 0;
        }
        applyToAll = false;
        tokenList = contentView.findViewById(R.id.token_list);
        styleList = contentView.findViewById(R.id.style_list);
        prevButton = contentView.findViewById(R.id.bt_prev);
        nextButton = contentView.findViewById(R.id.bt_next);
        modeToggle = contentView.findViewById(R.id.bt_mode_toggle);
        modeIcon = contentView.findViewById(R.id.iv_mode_toggle);
        clearButton = contentView.findViewById(R.id.tv_clear);

        KeyframeEditor.setPressFeedback(prevButton);
        KeyframeEditor.setPressFeedback(nextButton);
        KeyframeEditor.setPressFeedback(clearButton);

        prevButton.setOnClickListener(this::onPrevClicked);
        nextButton.setOnClickListener(this::onNextClicked);
        clearButton.setOnClickListener(this::onClearClicked);
        // Flips the mode and swaps the icon; in both directions the current preset is then applied
        // to the stored tokens of every entry.
        modeToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (applyToAll) {
                    applyToAll = false;
                    modeIcon.setImageResource(R.mipmap.ic_yp_s);
                } else {
                    modeIcon.setImageResource(R.mipmap.ic_ywdd_s);
                    applyToAll = true;
                }
                applyStyleToAll();
            }
        });
        modeIcon.setImageResource(applyToAll ? R.mipmap.ic_ywdd_s : R.mipmap.ic_yp_s);

        // setupViews runs selectEntry for the starting entry before the default preset is set just
        // below; selectEntry does not read the preset.
        setupViews();
        selectedStyle = presets.get(2);
        // When isstyle is false, the default preset is applied straight away to the stored tokens
        // of every entry.
        if(!isstyle){
            applyStyleToAll();
        }
        updateClearVisibility();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_text_style_edit;
    }

    private void onPrevClicked(View view) {
        previousEntry();
    }

    private void onNextClicked(View view) {
        nextEntry();
    }

    private void onClearClicked(View view) {
        clearAllTokens();
    }

    @SuppressLint("NotifyDataSetChanged")
    private void selectEntry(boolean forward) {
        // The clamp guards against a currentIndex left over from a longer list. The clamped
        // value is stored back into currentIndex.
        currentIndex = Math.max(0, Math.min(currentIndex, entries.size() - 1));
        int targetIndex = currentIndex;
        CaptionEditHandler.CaptionItem target = entries.get(targetIndex);
        String text = target.text;
        // An empty entry is skipped in the travel direction by stepping again, which re-enters
        // this method until an entry with text is reached. If no entry has text, the step is
        // dropped, so wrap-around stepping cannot loop endlessly.
        if (TextUtils.isEmpty(text)) {
            boolean anyText = false;
            for (CaptionEditHandler.CaptionItem item : entries) {
                if (!TextUtils.isEmpty(item.text)) {
                    anyText = true;
                    break;
                }
            }
            if (!anyText) return;
            if (forward) {
                nextEntry();
            } else {
                previousEntry();
            }
            return;
        }
        //已经加了特效的token
        List<VideoTextEntity.StringToken> effectTokens = target.entity.getTokens();
        //逐字生成token
        tokens.clear();
        // One token per code point, as in the token picker; whitespace is dropped but still counts
        // toward the offsets.
        for (VideoTextEntity.StringToken token : TokenPickerHandler.splitIntoTokens(text)) {
            tokens.add(token);
            //判断含有已经加特效的token则将进行选中
            for (VideoTextEntity.StringToken effectToken : effectTokens) {
                // A character counts as already styled when a stored token starts at the same
                // offset; its isSelected flag then colours its card.
                if (effectToken.start == token.start) {
                    token.isSelected = true;
                    break;
                }
            }
        }
        if (tokenAdapter != null) {
            tokenAdapter.replaceData(tokens);
        }
        // The entity is published as the selection in three places: the shared selection, the edit
        // state and the event bus.
        SelectedAsset entityEvent = new SelectedAsset(target.entity);
        getSelection().entity = target.entity;
        editState.setSelectedAsset(entityEvent);
        getEventBus().post(entityEvent);
        // seek 30ms past the entry's start (microseconds)
        seek((long) (target.startTime * 1000.0 * 1000.0) + 30000, 0, true);
        if (editTarget != null) {
            ((TextStyleCallback) editTarget).onEntityChanged(target.entity);
        }
    }

    private void nextEntry() {
        // A single entry has nowhere to move to, so nothing is reselected.
        if (entries.size() == 1) return;
        // Stepping wraps around: with three entries, index 2 goes to 0, and previousEntry takes 0
        // back to 2.
        if (currentIndex == entries.size() - 1) {
            currentIndex = 0;
        } else {
            currentIndex += 1;
        }
        selectEntry(true);
    }

    private void previousEntry() {
        if (entries.size() == 1) return;
        if (currentIndex == 0) {
            currentIndex = entries.size() - 1;
        } else {
            currentIndex -= 1;
        }
        selectEntry(false);
    }

    private void updateClearVisibility() {
        boolean show = false;
        // The clear button shows only while at least one entry holds stored tokens.
        for (int i = 0; i < entries.size(); i++) {
            if (!entries.get(i).entity.getTokens().isEmpty()) {
                show = true;
                break;
            }
        }
        clearButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void toggleToken(VideoTextEntity.StringToken token) {
        // The click handler has already flipped the tapped token's isSelected, so here it holds
        // the wanted state.
        CaptionEditHandler.CaptionItem target = entries.get(currentIndex);
        List<VideoTextEntity.StringToken> selectedTokens = target.entity.getTokens();
        VideoTextEntity.StringToken existingToken = null;
        boolean contains = false;
        for (VideoTextEntity.StringToken selectedToken : selectedTokens) {
            // A stored token whose range covers the tapped token counts as its match. The match is
            // removed only if the tap unpicked the token; the picker token itself is stored only
            // when there is no match and it is now picked.
            if (selectedToken.getRange().contains(token.getRange())) {
                existingToken = selectedToken;
                contains = true;
                break;
            }
        }
        if (contains) {
            if (!token.isSelected) {
                selectedTokens.remove(existingToken);
            }
        } else {
            if (token.isSelected) {
                selectedTokens.add(token);
            }
        }
        // The list, changed in place, is written back through setTokens.
        target.entity.setTokens(selectedTokens);
        if (editTarget != null) {
            ((TextStyleCallback) editTarget).onTokensChanged();
        }
        // After restyling, selectEntry(true) rebuilds the picker from the stored tokens; it also
        // republishes the selection and seeks again.
        applyStyleToCurrent();
        selectEntry(true);
    }

    private void clearAllTokens() {
        if (entries != null && !entries.isEmpty()) {
            for( int i=0;i<entries.size();i++){
                CaptionEditHandler.CaptionItem target = entries.get(i);
                // Each entity gets a fresh empty list and is pushed to the editor; selectEntry
                // then refreshes the picker, and the clear button hides.
                target.entity.setTokens(new ArrayList<>());
                getEditor().updateTextEntity(target.entity, false);
            }
            selectEntry(true);
            updateClearVisibility();
        }
    }

    private void applyStyleToAll() {
        // Falls back to the default preset when no style has been chosen.
        if(selectedStyle == null){
            selectedStyle = presets.get(2);
        }
        for (CaptionEditHandler.CaptionItem entry : entries) {
            List<VideoTextEntity.StringToken> stringTokens = entry.entity.getTokens();
            for(VideoTextEntity.StringToken token:stringTokens){
                // Each token gets its own new Stroke with width 0.1 and full alpha. isValid is
                // cleared only for an entity that has at least one stored token, yet every entity
                // is still pushed to the editor.
                token.color = selectedStyle.getTextColor();
                token.textBackgroundColor = selectedStyle.getTextBackgroundColor();
                VideoTextEntity.StringToken.Stroke strokes = new VideoTextEntity.StringToken.Stroke();
                strokes.strokeColor = (selectedStyle.getTextBorderColor());
                strokes.strokeWidth = (0.1f);
                strokes.alpha = 1f;
                entry.entity.isValid = false;
                token.stroke = strokes;
            }
            getEditor().updateTextEntity(entry.entity, false);
        }
    }

    private void applyStyleToCurrent() {
        // In all-entries mode the whole list is restyled instead.
        if(applyToAll){
            applyStyleToAll();
            return;
        }
        if(selectedStyle == null){
            selectedStyle = presets.get(2);
        }

        // Same styling as applyStyleToAll, but limited to the entry at currentIndex.
        CaptionEditHandler.CaptionItem entry = entries.get(currentIndex);
        List<VideoTextEntity.StringToken> stringTokens = entry.entity.getTokens();
        for(VideoTextEntity.StringToken token:stringTokens){
            token.color = selectedStyle.getTextColor();
            token.textBackgroundColor = selectedStyle.getTextBackgroundColor();
            VideoTextEntity.StringToken.Stroke strokes = new VideoTextEntity.StringToken.Stroke();
            strokes.strokeColor = (selectedStyle.getTextBorderColor());
            strokes.strokeWidth = (0.1f);
            strokes.alpha = 1f;
            entry.entity.isValid = false;
            token.stroke = strokes;
        }
        getEditor().updateTextEntity(entry.entity, false);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void setupViews() {
        int screwidth = MediaFileUtils.getScreenWidth(getActivity2());
        int left_right_margin = MediaFileUtils.dpToPx(getActivity2(), 55);
        int area_width = screwidth - (left_right_margin * 2);
        int spaceH = MediaFileUtils.dpToPx(getActivity2(), 8);
        int token_width = MediaFileUtils.dpToPx(getActivity2(), 30);
        // Columns fit whole token cells plus gaps into the area between the 55 dp margins. At 1080
        // px wide and density 3: area = 1080 − 330 = 750, gap 24, cell 90, so floor(774 / 114) = 6
        // columns.
        int count = (int) Math.floor((float) (area_width + spaceH) / (spaceH + token_width));
        int spaceV = tokenList.getMeasuredHeight();
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity2(), count);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        tokenList.setLayoutManager(layoutManager);
        int tokenNumCols = count;
        // Leftover width is spread over the gaps between columns: (750 − 6 × 90) / 5 = 42 px in
        // that example.
        float i = (float) (area_width - (tokenNumCols * token_width)) / (tokenNumCols - 1);
        int horizontalSpacing = (int) i;
        tokenList.addItemDecoration(new TokenPickerHandler.GridSpacingItemDecoration2(horizontalSpacing, spaceV, area_width, token_width, token_width, count));
        tokenAdapter = new RecyclerAdapter<VideoTextEntity.StringToken>(getActivity2(), tokens, new int[]{R.layout.item_string_token}) {
            @Override
            protected void bindItem(RecyclerViewHelper helper, VideoTextEntity.StringToken item) {
                TextView text = (TextView) helper.getView(R.id.tv_text);
                // The two-character sequence "/n" is removed from the label before display.
                text.setText(item.text.replace("/n",""));
                CardView cardView = helper.getView(R.id.cl_root);
                cardView.setCardBackgroundColor(item.isSelected ? selectedColor : normalColor);
                // The listener is rebound on each bind, so it always acts on the item the card
                // currently shows.
                cardView.setOnClickListener(view -> onTokenClicked(item, view));
            }

            private void onTokenClicked(VideoTextEntity.StringToken item, View view) {
                // The flag is flipped before toggleToken runs, because toggleToken reads it as the
                // wanted state.
                item.isSelected = !item.isSelected;
                toggleToken(item);
                updateClearVisibility();
            }
        };
        tokenList.setAdapter(tokenAdapter);
        // The first selectEntry call comes here, once the adapter exists, so the picker is filled
        // for the starting entry.
        selectEntry(true);

        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getActivity2());
        layoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        styleList.setLayoutManager(layoutManager2);
        styleAdapter = new RecyclerAdapter<VEditorStyleSetPredefinedModel>(getActivity2(), presets, new int[]{R.layout.item_text_style_11}) {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            protected void bindItem(RecyclerViewHelper helper, VEditorStyleSetPredefinedModel item) {
                // Presets without a name keep their slot in the list but stay invisible.
                if (TextUtils.isEmpty(item.getName())) {
                    helper.getRootView().setVisibility(View.INVISIBLE);
                } else {
                    StrokeTextView text = helper.getView(2131297301);
                    text.setTypeface(Typeface.createFromAsset(this.context.getAssets(), "SHRIMP.ttf"));
                    text.setStrokeColor(item.getTextBorderColor());
                    if (!TextUtils.isEmpty(item.getTextColor())) {
                        text.setTextColor(ColorUtils2.parseColor(item.getTextColor()));
                    }
                    if (!TextUtils.isEmpty(item.getTextBackgroundColor())) {
                        helper.setBackgroundColor2(R.id.cl_content, ColorUtils2.parseColor(item.getTextBackgroundColor()));
                    } else {
                        // A preset with no background colour falls back to a fixed dark colour.
                        helper.setBackgroundColor2(R.id.cl_content, ColorUtils2.parseColor("#131313"));
                    }
                    ImageView view = helper.getView(R.id.iv_icon);
                    view.setSelected(item.isSelect());
                    helper.setText2(2131297301, item.getName() + "");
                    ViewGroup.LayoutParams layoutParams = helper.getRootView().getLayoutParams();
                    // Cells are square and sized as if seven fit across the screen with eight gaps
                    // of 10 dp: at 1080 px and density 3, (1080 − 240) / 7 = 120 px.
                    int spanCount = 7;
                    int spaceWidth = ScreenUtils.dip2px(getActivity2(), 10);
                    int width = (MediaFileUtils.getScreenWidth(getActivity2()) - 8 * spaceWidth) / spanCount;
                    layoutParams.height = width;
                    layoutParams.width = width;
                    helper.getRootView().setLayoutParams(layoutParams);
                    helper.getRootView().setOnClickListener(view1 -> onStyleClicked(item, view1));
                }
            }

            @SuppressLint("NotifyDataSetChanged")
            private void onStyleClicked(VEditorStyleSetPredefinedModel item, View view) {
                try {
                    // Every selection flag is cleared first, so at most one preset shows as
                    // selected. Tapping the selected preset again deselects it and styles with
                    // preset 0, which is not marked as selected.
                    boolean isSelect = item.isSelect();
                    for (VEditorStyleSetPredefinedModel preset : presets) {
                        preset.setSelect(false);
                    }
                    if (!isSelect) {
                        item.setSelect(true);
                        selectedStyle = item;
                    } else {
                        selectedStyle = presets.get(0);
                    }
                    // Restyling follows the current mode, then the whole list redraws to update
                    // the selection icons. Any exception is only logged.
                    applyStyleToCurrent();
                    this.notifyDataSetChanged();
                } catch (Exception e) {
                    LogUtils.error(TextStyleHandler.this.logTag, e.getMessage());
                }
            }
        };
        styleList.setAdapter(styleAdapter);

        styleList.setNestedScrollingEnabled(false);
        // setHasFixedSize tells RecyclerView that adapter changes do not alter the list's own
        // size.
        styleList.setHasFixedSize(true);
        styleList.setFocusable(false);  // 避免获取焦点
    }
}
