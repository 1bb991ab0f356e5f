/*
 * Panel for translating the composition's captions: a wheel lists target languages, a toggle sets
 * whether original timing is kept, and confirm sends the caption texts off for translation.
 * showEditMenu binds the views, fills the language list once, sets up the wheel with its first
 * entry selected and wires the buttons. Confirm goes through onAfterApply to requestTranslation,
 * which collects the texts, shows a loading indicator and calls the activity helper. A
 * TranslationCaptionsBean result is handed, with the timing flag, to the edit target as a
 * TranslationListener. Cancel only resets the view.
 */
package com.aldatro.video.ui.edit.handler;

import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.g.ResponseCallback;
import com.base.networkmodule.f.RequestOptions;
import com.aldatro.video.R;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.model.TranslationCaptionsBean;
import com.aldatro.video.model.VEditorLangTextModel;
import com.aldatro.video.model.VideoPreviewModeEvent;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.weigan.loopview.LoopView;
import com.weigan.loopview.OnItemScrollListener;
import com.weigan.loopview.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.List;

public class TranslationHandler<T extends TranslationHandler.TranslationListener> extends BaseEditHandler<T> {

    /**
     * languages and languageNames are filled together in one pass, so a wheel index points to the
     * same entry in both.
     */
    private final List<VEditorLangTextModel> languages = new ArrayList<>();
    private final List<String> languageNames = new ArrayList<>();
    private VEditorLangTextModel selectedLang;
    /**
     * Not reset when the menu reopens; only resetOriginalFlag clears it.
     */
    private boolean keepOriginalTiming = false;
    private LoopView langPicker;
    private LinearLayout toggleRow;
    private ImageView toggleIcon;
    private TextView cancelButton;
    private TextView confirmButton;

    public TranslationHandler(EditState operationState, RelativeLayout parentLayout, TimelineHandler<T> observer) {
        super(operationState, parentLayout, observer);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.edit_menu_translate;
    }

    private void setupLangPicker() {
        langPicker.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // The wheel index maps straight into languages, relying on the two lists being
                // parallel.
                selectedLang = languages.get(index);
            }
        });
        langPicker.setOnItemScrollListener(new OnItemScrollListener() {
            @Override
            public void onItemScrollStateChanged(LoopView loopView, int currentPassItem, int oldScrollState, int scrollState, int totalScrollY) {
            }

            @Override
            public void onItemScrolling(LoopView loopView, int currentPassItem, int scrollState, int totalScrollY) {
            }
        });
        langPicker.setItems(languageNames);
        langPicker.setInitPosition(0);
        langPicker.setCenterTextColor(ContextCompat.getColor(getActivity2(), R.color.white));
        langPicker.setOuterTextColor(ContextCompat.getColor(getActivity2(), R.color.loop_view_text_color));
        // Matches the wheel's initial position 0, so confirming without scrolling uses the first
        // language.
        selectedLang = languages.get(0);
    }

    private void requestTranslation() {
        List<String> texts = new ArrayList<>();
        for (VideoTextEntity entity : getComposition2().videoTextEntities) {
            // Entities flagged isLanguageTrans and empty texts are skipped, so the request list
            // can be shorter than videoTextEntities and its positions need not match theirs.
            if (entity.isLanguageTrans) continue;
            if (TextUtils.isEmpty(entity.getText())) continue;
            // Line breaks are removed: "Hello\nworld" is sent as "Helloworld".
            texts.add(entity.getText().replaceAll("\n", ""));
        }
        showLoading(LoadingType.Auto_Reg);
        // Sends the selected entry's language code; the request is asynchronous, and each callback
        // below closes the loading indicator.
        getActivity2().activityHelper.getTranslationCaptions(texts, selectedLang.type.getLanguage(), new RequestOptions(false, false, new ResponseCallback() {
            @Override
            public void onSuccess(Object o, String message, ResponseCallback callback) {
                try {
                    dismissLoadingDialogAsync();
                    // A result of another type, or one arriving with no edit target, is dropped
                    // after the indicator closes; exceptions from the target are logged, not
                    // thrown.
                    if (o instanceof TranslationCaptionsBean) {
                        if (editTarget == null) {
                            return;
                        }
                        ((TranslationListener) editTarget).onTranslationReady((TranslationCaptionsBean) o, keepOriginalTiming);
                    }
                } catch (Exception e) {
                    LogUtils.exception(logTag, e);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed request only closes the loading indicator.
                onTranslateError();
            }

            @Override
            public void onResponse(Object o) {
                dismissLoadingDialogAsync();
            }
        }));
    }

    private void bindClickListeners() {
        toggleRow.setClickable(true);
        toggleRow.setOnClickListener(this::onToggleClicked);
        cancelButton.setOnClickListener(this::onCancelClicked);
        confirmButton.setOnClickListener(this::onConfirmClicked);
    }

    private void onToggleClicked(View v) {
        keepOriginalTiming = !keepOriginalTiming;
        toggleIcon.setSelected(keepOriginalTiming);
    }

    private void onCancelClicked(View v) {
        resetView();
    }

    private void onConfirmClicked(View v) {
        // onAfterApply starts the request before the view is reset and preview mode is turned off;
        // the reply arrives later through the callbacks.
        onAfterApply();
        resetView();
        getEventBus().post(new VideoPreviewModeEvent(false));
    }

    private void onTranslateError() {
        dismissLoadingDialogAsync();
    }

    @Override
    protected void onAfterApply() {
        super.onAfterApply();
        if (editTarget == null) {
            return;
        }
        // No request is made without an edit target or when the chosen language's code is empty.
        if (TextUtils.isEmpty(selectedLang.type.getLanguage())) {
            return;
        }
        try {
            requestTranslation();
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
    }

    @Override
    public void showEditMenu(SelectedAsset selectedAsset) {
        super.showEditMenu(selectedAsset);
        // Cleared on each opening; setupLangPicker sets it again to the first language.
        selectedLang = null;
        langPicker = contentView.findViewById(R.id.loopview);
        toggleRow = contentView.findViewById(R.id.toggle_row);
        toggleIcon = contentView.findViewById(R.id.last_icon);
        cancelButton = contentView.findViewById(R.id.cancel);
        confirmButton = contentView.findViewById(R.id.ok);

        initLanguages();
        setupLangPicker();
        bindClickListeners();
    }

    public void initLanguages() {
        // The size guard stops reopenings from adding the languages twice.
        if (languages.size() > 0) return;
        languages.add(new VEditorLangTextModel(VEditorLangTextModel.LangType.EN, false));
        languages.add(new VEditorLangTextModel(VEditorLangTextModel.LangType.CHT, false));
        languages.add(new VEditorLangTextModel(VEditorLangTextModel.LangType.YUE, false));
        languages.add(new VEditorLangTextModel(VEditorLangTextModel.LangType.Zh, false));
        languages.add(new VEditorLangTextModel(VEditorLangTextModel.LangType.JP, false));
        languages.add(new VEditorLangTextModel(VEditorLangTextModel.LangType.WYW, false));
        languages.add(new VEditorLangTextModel(VEditorLangTextModel.LangType.KOR, false));
        languages.add(new VEditorLangTextModel(VEditorLangTextModel.LangType.ARA, false));
        languages.add(new VEditorLangTextModel(VEditorLangTextModel.LangType.RU, false));
        languages.add(new VEditorLangTextModel(VEditorLangTextModel.LangType.IT, false));
        languages.add(new VEditorLangTextModel(VEditorLangTextModel.LangType.PT, false));
        languages.add(new VEditorLangTextModel(VEditorLangTextModel.LangType.SPA, false));
        for (VEditorLangTextModel item : languages) {
            // Display names come from getCnName, in the same order as languages.
            languageNames.add(item.type.getCnName());
        }
    }

    public void resetOriginalFlag() {
        // Clears the timing flag without changing the toggle icon's selected state.
        keepOriginalTiming = false;
    }

    public interface TranslationListener extends TimelineHost {
        void onTranslationReady(TranslationCaptionsBean translation, boolean keepOriginalTiming);
    }
}
