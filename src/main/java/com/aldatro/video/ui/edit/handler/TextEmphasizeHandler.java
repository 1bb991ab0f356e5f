/*
 * Lets the user give parts of a text entity their own emphasis style. showEditMenu builds the
 * token list from the entity's text and stored tokens, then binds the buttons and the list; every
 * other method relies on the fields it sets. Tapping a row opens a style editor on a temporary
 * entity, and the chosen style comes back as an EmphasizeTextEvent handled in handEvent. Long
 * press deletes a row after confirmation, and the add button opens TokenPickerHandler to pick a
 * span that goes to the head of the list. After each change, applyTokens stores only changed,
 * non-empty tokens on the entity, updates the editor and posts a debounced change event.
 */
package com.aldatro.video.ui.edit.handler;

import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import android.annotation.SuppressLint;
import android.util.Range;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.aldatro.video.R;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.EmphasizeTextChangedEvent;
import com.aldatro.video.model.EmphasizeTextEvent;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.model.VEditorStyleSetHeaderModel;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.utils.ColorUtils2;
import com.aldatro.video.widget.popwindow.ConfirmPopWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TextEmphasizeHandler<T extends TimelineHost> extends TimelineItemHandler<T> {
    @Override
    protected int getLayoutRes() {
        return R.layout.cl_text_emphasize_view;
    }

    private VideoTextEntity textEntity;
    /**
     * Working list shown in the list view; it is replaced by new lists rather than edited in
     * place, so each replacement is passed to the adapter with replaceData.
     */
    private List<VideoTextEntity.StringToken> tokens = new ArrayList<>();
    private SelectedAsset selectedAsset;
    /**
     * A separate EditState built for the style editor, holding the same template session.
     */
    private EditState editContext;
    private TextView addButton;
    private TextView resetButton;
    private RecyclerView tokenList;
    private RecyclerAdapter<VideoTextEntity.StringToken> tokenAdapter;
    private TokenPickerHandler<TokenPickerHandler.TokenPickListener> tokenPicker;
    private TextEditHandler2<TextEditHandler2.TextEditCallback> styleEditor;
    private ConfirmPopWindow deletePopup;
    //缓存属性
    private VideoTextEntity tempEntity;
    /**
     * Token whose style is being edited; handEvent writes the returned style into it.
     */
    private VideoTextEntity.StringToken selectedToken;
    private VideoTextEntity.StringToken deleteToken;
    /**
     * Entity font size when the style edit started; a token's fontScale is relative to this value.
     */
    private float fontSizeBase = 1f;

    public TextEmphasizeHandler(EditState editContext, RelativeLayout container, TimelineHandler<T> hostView) {
        super(editContext, container, hostView);
    }

    private void findViews() {
        tokenList = contentView.findViewById(R.id.items_list);
        addButton = contentView.findViewById(R.id.btn_add);
        resetButton = contentView.findViewById(R.id.btn_reset);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void bindListeners() {
        // Each token is reset, then applyTokens keeps only those still reporting a change, so the
        // stored token list is rebuilt from the reset state.
        resetButton.setOnClickListener(v -> {
            for (VideoTextEntity.StringToken token : tokens) {
                token.reset();
            }
            applyTokens(true);
            tokenAdapter.notifyDataSetChanged();
        });
        addButton.setOnClickListener(v -> {
            // A new picker is created on every tap; a null pick, from confirming with nothing
            // selected, is ignored.
            tokenPicker = new TokenPickerHandler<>(editState, container, createEditCallback(new TokenPickerHandler.TokenPickListener() {
                @Override
                public void onTokenPicked(VideoTextEntity.StringToken token) {
                    //从头部添加一项
                    if(null != token) {
                        tokens.add(0, token);
                        tokenAdapter.replaceData(tokens);
                    }
                }
            }));
            tokenPicker.showEditMenu(getSelection());
        });
    }

    private void setupTokenList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity2());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        tokenList.setLayoutManager(layoutManager);
        // The adapter starts with the list current at this call; later replacements of tokens
        // reach it only through replaceData.
        tokenAdapter = new RecyclerAdapter<VideoTextEntity.StringToken>(getActivity2(), tokens, new int[]{R.layout.style_token_item}) {

            private void onItemClick(VideoTextEntity.StringToken item, View view) {
                startStyleEdit(item);
            }

            private boolean onItemLongClick(VideoTextEntity.StringToken item, View view) {
                //删除
                deleteToken = item;
                showDeletePopup();
                return true;
            }

            @Override
            @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
            protected void bindItem(RecyclerViewHelper holder, VideoTextEntity.StringToken item) {
                TextView itemView = (TextView) holder.getView(R.id.title);
                // Removes the literal two-character sequence "/n", not a newline.
                itemView.setText(item.text.replace("/n", ""));
                String fontColor = item.color;
                // A null or empty color shows as white text.
                if(fontColor==null){
                    fontColor = "#ffffff";
                }
                String textBorderColor = item.textBackgroundColor;
                if(!fontColor.isEmpty()){
                    itemView.setTextColor(ColorUtils2.parseColor(fontColor));
                }else{
                    itemView.setTextColor(ColorUtils2.parseColor("#ffffff"));
                }
                // A null or empty background shows as fully transparent.
                if ( (null!=textBorderColor&&!textBorderColor.isEmpty())){
                    itemView.setBackgroundColor(ColorUtils2.parseColor(textBorderColor));
                }else{
                    itemView.setBackgroundColor(ColorUtils2.parseColor("#00000000"));
                }
                LinearLayout itemLayout = (LinearLayout) holder.getView(R.id.item_layout);
                // Listeners are set on every bind because rows are reused for other items.
                itemLayout.setOnClickListener(v -> onItemClick(item, v));
                itemLayout.setOnLongClickListener(v -> onItemLongClick(item, v));
            }
        };
        tokenList.setAdapter(tokenAdapter);
    }

    /**
     * Builds a new list with the selected token first and the rest in their old order: selecting B
     * in [A, B, C] gives [B, A, C]. The caller must hand the new list to the adapter.
     */
    private void moveSelectedToFront() {
        if(null == selectedToken ){
            return;
        }
        List<VideoTextEntity.StringToken> orderedTokens = new ArrayList<>();
        orderedTokens.add(this.selectedToken);
        for (VideoTextEntity.StringToken token : tokens) {
            if(!Objects.equals(token, selectedToken)){
                orderedTokens.add(token);
            }
        }
        tokens = orderedTokens;
    }

    /**
     * Each character token of the current text is replaced by an equal stored token if one exists,
     * so its saved style is kept. Stored tokens not matched this way, such as multi-character
     * spans, are put at the front only while the text at their range still reads the same. For
     * example, "ell" at [1,4) survives in "hello" but is dropped once the text becomes "help".
     */
    private void loadTokens() {
        List<VideoTextEntity.StringToken> newTokens = new ArrayList<>();
        for (VideoTextEntity.StringToken token : TokenPickerHandler.splitIntoTokens(textEntity.getText())) {
            VideoTextEntity.StringToken same = null;
            for (VideoTextEntity.StringToken existing : textEntity.getTokens()) {
                if (VideoTextEntity.StringToken.isEqual(token, existing)) {
                    same = existing;
                    break;
                }
            }
            if (same != null) {
                newTokens.add(same);
            } else {
                newTokens.add(token);
            }
        }
        for (VideoTextEntity.StringToken token : textEntity.getTokens()) {
            Range<Integer> range = token.getRange();
            if (!newTokens.contains(token) && range.getUpper() <= textEntity.getText().length()
                    && textEntity.getText().substring(range.getLower(), range.getUpper()).equals(token.text)) {
                newTokens.add(0, token);
            }
        }
        this.tokens = newTokens;
    }

    /**
     * Empty ranges and unchanged tokens are dropped, so the entity only carries tokens with a
     * style to apply. With cache true, an undo step is recorded first.
     */
    private void applyTokens(boolean cache) {
        List<VideoTextEntity.StringToken> changedTokens = new ArrayList<>();
        for (VideoTextEntity.StringToken token : tokens) {
            Range<Integer> range = token.getRange();
            if (token.isChanged() && range.getUpper() - range.getLower() > 0) {
                changedTokens.add(token);
            }
        }
        if(cache){
            recordEdit("标重点");
        }
        textEntity.setTokens(changedTokens);
        // Must follow setTokens because the button state is read from the entity's tokens.
        updateResetButton();
        // Removing the pending task before posting merges calls within 20 ms into one change
        // event.
        getActivity2().handler.removeCallbacks(notifyChangeTask);
        getActivity2().handler.postDelayed(notifyChangeTask, 20);
        getEditor().updateTextEntity(textEntity, false);
    }

    private void showDeletePopup() {
        deletePopup = new ConfirmPopWindow(getActivity2(), new ConfirmPopWindow.ConfirmListener() {
            @Override
            public void onConfirm() {
                if(null != deleteToken) {
                    // Rebuilds the list without the long-pressed token, then shows and stores the
                    // result.
                    List<VideoTextEntity.StringToken> orderedTokens = new ArrayList<>();
                    for (VideoTextEntity.StringToken token : tokens) {
                        if(!Objects.equals(token, deleteToken)){
                            orderedTokens.add(token);
                        }
                    }
                    tokens = orderedTokens;
                    tokenAdapter.replaceData(tokens);
                    applyTokens(true);
                }
            }
        });
        deletePopup.showAtBottom(R.layout.layout_delete_text_emphasize_popup);
    }

    /**
     * Kept in a final field so the same instance can be removed from the handler before it is
     * reposted.
     */
    private final Runnable notifyChangeTask = () ->
            //通知文字改变
            getEventBus().post(new EmphasizeTextChangedEvent(getSelection()));

    /**
     * Copies the token's style onto a temporary entity, falling back to the main entity for each
     * property the token lacks. The font size is the base times the token scale, so a base of 40
     * and a scale of 1.5 give 60.
     */
    private void startStyleEdit(VideoTextEntity.StringToken token) {
        selectedToken = token;
        // 构造临时属性
        tempEntity = new VideoTextEntity();
        tempEntity.setTimeRange(TimeRange.fromMicrosecond(0, 0));
        tempEntity.setText(token.text);
        fontSizeBase = textEntity.getFontSizeInPercent();
        float fontScale = token.fontScale;
        tempEntity.setFontSizeInPercent( fontSizeBase * fontScale);
        if(null != token.color) {
            tempEntity.setColor( token.color );
        }else{
            tempEntity.setColor(textEntity.getColor());
        }
        if(null != token.textBackgroundColor) {
            tempEntity.setBackgroundColor(token.textBackgroundColor);
        }else{
            tempEntity.setBackgroundColor(textEntity.getBackgroundColor());
        }
        // Stroke width, color and alpha all come from the token's stroke when it has one,
        // otherwise all three come from the entity.
        if(null != token.stroke){
            tempEntity.setStrokeWidth(token.stroke.strokeWidth);
        }else
        {
            tempEntity.setStrokeWidth(textEntity.getStrokeWidth());
        }
        if (null != token.stroke) {
            tempEntity.setStrokeColor( token.stroke.strokeColor);
        }else{
            tempEntity.setStrokeColor(textEntity.getStrokeColor());
        }
        if (null != token.stroke) {
            tempEntity.setStrokeAlpha( token.stroke.alpha);
        }else {
            tempEntity.setStrokeAlpha(textEntity.getStrokeAlpha());
        }
        tempEntity.setItalic(token.isItalic);
        // The style editor gets a separate EditState that shares the template session.
        editContext = new EditState(editState.getActivity());
        editContext.setTemplateSession(editState.getTemplateSession());
        // The callback methods do nothing; style results reach this handler only through
        // handEvent.
        styleEditor = new TextEditHandler2<>(editContext, container, createEditCallback(new TextEditHandler2.TextEditCallback() {
            @Override
            public void updateEntity(VideoTextEntity entity) {
            }

            @Override
            public void removeEntity(VideoTextEntity entity) {
            }

            @Override
            public void addEntity(VideoTextEntity entity) {
            }
        }));
        selectedAsset = new SelectedAsset();
        selectedAsset.entity = tempEntity;
        styleEditor.setEditMode(2);
        styleEditor.setInitialFocus(true);
        styleEditor.setTextStyleType(VEditorStyleSetHeaderModel.TextStyleType.Define);
        styleEditor.showEditMenu(selectedAsset);
        // Limits the style panel to these five style types.
        List<VEditorStyleSetHeaderModel.TextStyleType> styles = new ArrayList<>();
        styles.add(VEditorStyleSetHeaderModel.TextStyleType.Define);
        styles.add(VEditorStyleSetHeaderModel.TextStyleType.FontSize);
        styles.add(VEditorStyleSetHeaderModel.TextStyleType.FontColor);
        styles.add(VEditorStyleSetHeaderModel.TextStyleType.BorderColor);
        styles.add(VEditorStyleSetHeaderModel.TextStyleType.BackgroundColor);
        styleEditor.setAvailableStyles(styles);
        styleEditor.refreshStylePanel();
    }

    private void updateResetButton() {
        // Reset is enabled only while the entity has stored tokens, and is dimmed to half opacity
        // otherwise.
        resetButton.setEnabled(!textEntity.getTokens().isEmpty());
        resetButton.setAlpha(resetButton.isEnabled() ? 1.0f : 0.5f);
    }

    @Override
    public void showEditMenu(SelectedAsset asset) {
        super.showEditMenu(asset);
        findViews();
        this.textEntity = asset.entity;
        // Without an entity nothing is loaded or bound.
        if(null == textEntity){
            return;
        }
        loadTokens();
        bindListeners();
        setupTokenList();
        updateResetButton();
    }

    /**
     * Runs on the main thread and acts only on an EmphasizeTextEvent that carries an entity while
     * a token is selected.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handEvent(BaseEvent event) {

        if (event instanceof EmphasizeTextEvent) {
            EmphasizeTextEvent emphasizeEvent = (EmphasizeTextEvent) event;
            VideoTextEntity entity = emphasizeEvent.textEntity;
            if(null !=entity && null != selectedToken) {
                // The scale is recovered against the base captured in startStyleEdit: a size of 60
                // over a base of 40 stores 1.5.
                selectedToken.fontScale = entity.getFontSizeInPercent() / fontSizeBase;
                selectedToken.color = entity.getColor();
                selectedToken.textBackgroundColor = entity.getBackgroundColor();
                // A new stroke object is built on each event, so the token never shares one with
                // the editor entity.
                VideoTextEntity.StringToken.Stroke stroke = new VideoTextEntity.StringToken.Stroke();
                String strokeColor = entity.getStrokeColor();
                if(strokeColor.isEmpty()){
                    strokeColor = "";
                }
                stroke.strokeColor = strokeColor;
                stroke.strokeWidth = entity.getStrokeWidth();
                stroke.alpha = entity.getStrokeAlpha();
                selectedToken.stroke = stroke;
                selectedToken.isItalic = entity.isItalic();
                // The edited token moves to the top of the list, which is then refreshed and
                // scrolled there, and the event's cache flag decides whether an undo step is
                // recorded.
                moveSelectedToFront();
                tokenAdapter.replaceData(tokens);
                tokenList.smoothScrollToPosition(0);
                applyTokens(emphasizeEvent.cache);
            }
        }
    }
}
