/*
 * Drives the lyrics menu for a music track attached to the composition. Menu codes arrive in
 * statisticsFunc, which opens a paste dialog, a file chooser, a style panel or an animation panel,
 * or clears the lyrics. Pasted text goes straight to applyLrcText. A chosen .lrc file is read and
 * sent to a formatting request first, and the reply is then applied. Applying lyrics rebuilds the
 * music's text entities, pushes the word menu and adds a MusicWordControlView overlay to
 * container3, which follows the playhead and lets the user drag or scale all lines at once.
 */
package com.aldatro.video.ui.edit.handler.lyrics;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Size;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.f.RequestOptions;
import com.aldatro.video.R;
import com.aldatro.video.base.CacheableResponseListener;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.FormatLrcBean;
import com.aldatro.video.model.FuncItemType;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.model.VEditorStyleSetHeaderModel;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.edit.handler.TextStyleHandler2;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.handler.musicword.view.MusicWordControlView;
import com.aldatro.video.ui.edit.menu.MenuInfoListener;
import com.aldatro.video.ui.edit.menu.MenuManager;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.template.model.MediaAssetsComposition;
import com.aldatro.video.ui.template.model.MusicText;
import com.aldatro.video.ui.template.model.Point;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.utils.FileUtils;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.widget.InputDialog;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.List;

/**
 * Each host callback casts editTarget to LyricsHost and checks it for null first.
 */
public class LyricsHandler<T extends LyricsHandler.LyricsHost> extends BaseEditHandler<T> {

    /**
     * Callbacks into the host screen: entering word edit mode, being told which menu code was
     * handled, and resetting the menu.
     */
    public interface LyricsHost extends TimelineHost {
        void enterWordEditMode();

        void onMenuChanged(int funcItemType);

        void resetMenu();
    }

    /**
     * Created on the first use of case 118 and reused after that; it is also registered as a child
     * handler.
     */
    private AnimTypeHandler<AnimTypeHandler.AnimRefreshable> effectHandler;
    private final InputDialog inputDialog;
    /**
     * The overlay can stay non-null after removeWordView has detached it, so showMusicWord checks
     * getParent before reusing it.
     */
    private MusicWordControlView wordView;
    /**
     * Looked up once from the host activity; the word overlay is added to it and removed from it.
     */
    private final RelativeLayout container3;
    /**
     * A new instance is created each time the style settings are opened.
     */
    private TextStyleHandler2<TextStyleHandler2.TextStyleListener> styleHandler;

    /**
     * Registered whenever the word menu is pushed. It unregisters itself on the first change to
     * MusicItem, so each registration handles at most one such change, which resets the host menu
     * and removes the overlay.
     */
    private final MenuInfoListener menuListener = new MenuInfoListener() {
        @Override
        public void onInfoChanged(MenuManager.MenuInfo info) {
            if (info.getType() == FuncItemType.MusicItem) {
                MenuManager.getInstance().removeListener(LyricsHandler.this.menuListener);
                if (editTarget != null) {
                    ((LyricsHost) editTarget).resetMenu();
                    removeWordView();
                }
            }
        }
    };

    public LyricsHandler(EditState editState, RelativeLayout container2, TimelineHandler<T> timelineHandler) {
        super(editState, container2, timelineHandler);
        container3 = (RelativeLayout) getActivity2().findViewById(R.id.container3);

        // Confirming ignores empty input and applies the rest directly as lyrics, skipping the
        // formatting request used for files; cancel does nothing.
        inputDialog = new InputDialog(getActivity2(), new InputDialog.InputCallback() {
            @Override
            public void sure(String content) {
                if (TextUtils.isEmpty(content)) return;
                applyLrcText(content);
            }

            @Override
            public void cancel() {

            }
        }, InputDialog.DialogType.INPUT, false);
        // Sets up the paste dialog with a title, a message shown above the field and a five-line
        // hint of sample timed lines.
        inputDialog.setTitleText("黏贴");
        inputDialog.setMessageText("请黏贴标准的 .lrc文件格式的文本");
        inputDialog.showMessageText();
        inputDialog.setInputHintWithLines("[00:18.48]你好\n[00:22.51]我在这", 5);

        // On every playhead change the overlay bounds are laid out again for the new time, but
        // only while an overlay exists and music is attached.
        editState.subscribeCurrentTime(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Throwable {
                if (wordView != null) {
                    MediaAssetsComposition.AttachedMusic attachedMusic = getAttachedMusic2();
                    if (attachedMusic != null) {
                        wordView.updateBounds(getComposition2(), attachedMusic, aLong);
                    }
                }
            }
        });
    }

    /**
     * Binds a new style panel to the current selection with the Define tab first and a back button
     * shown; confirming resets that panel's view.
     */
    private void showStyleSettings() {
        styleHandler = new TextStyleHandler2<>(editState, container, createEditCallback(new TextStyleHandler2.TextStyleListener() {

            @Override
            public void onConfirm() {
                styleHandler.resetView();
            }

            @Override
            public EditText getEditText() {
                return null;
            }
        }));
        VEditorStyleSetHeaderModel.TextStyleType styleType = VEditorStyleSetHeaderModel.TextStyleType.Define;
        styleHandler.setStyleTypes(new VEditorStyleSetHeaderModel.TextStyleType[]{styleType, VEditorStyleSetHeaderModel.TextStyleType.Font, VEditorStyleSetHeaderModel.TextStyleType.FontSize, VEditorStyleSetHeaderModel.TextStyleType.ColorText, VEditorStyleSetHeaderModel.TextStyleType.FontColor, VEditorStyleSetHeaderModel.TextStyleType.FontSpace, VEditorStyleSetHeaderModel.TextStyleType.BorderColor, VEditorStyleSetHeaderModel.TextStyleType.Alpha, VEditorStyleSetHeaderModel.TextStyleType.ShadowColor});
        styleHandler.bindAsset(getSelection(), styleType);
        styleHandler.setBackVisible(true);
    }

    /**
     * Shows the tip only the first time its key is seen and records it in shared config. It
     * returns whether the tip had been shown before, a value both callers here ignore.
     */
    private boolean checkTipShown(String name, String msg) {
        boolean shown = getActivity2().getSharedConfig().getBoolean(name);
        if (!shown) {
            getActivity2().showToast(msg);
            getActivity2().getSharedConfig().putBoolean(name, true);
        }
        return shown;
    }

    /**
     * Shows or refreshes the lyric overlay; with no music or no lyric text attached it removes any
     * existing overlay and returns.
     */
    private void showMusicWord() {
        MediaAssetsComposition.AttachedMusic attachedMusic = getAttachedMusic2();
        if (attachedMusic == null || attachedMusic.musicText == null) {
            if (wordView != null) {
                container3.removeView(wordView);
            }
            return;
        }
        // A new overlay is made only when none exists or the old one was detached, so repeated
        // calls don't stack views in container3.
        if ((wordView == null) || (wordView.getParent() == null)) {
            wordView = new MusicWordControlView(getActivity2());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            container3.addView(wordView, params);
        }
        wordView.updateBounds(getComposition2(), attachedMusic, getCurrentTime());
        // Each call installs a new gesture listener in place of the previous one.
        wordView.setTransformTouchEventListener(new MusicWordControlView.TransformTouchEventListener() {
            @Override
            public void onScaleRotate(float scale, float angle) {
                MediaAssetsComposition.AttachedMusic attachedMusic = getAttachedMusic2();
                if (attachedMusic != null) {
                    List<VideoTextEntity> videoTextEntities = attachedMusic.musicText.videoTextEntities;
                    if (videoTextEntities.isEmpty()) {
                        return;
                    }
                    for (VideoTextEntity videoEntity : videoTextEntities) {
                        videoEntity.setFontSizeInPercent(videoEntity.getFontSizeInPercent() * scale);
                    }
                    // Sends the new sizes to the editor before the bounds are redrawn.
                    getEditor().updateAttachedMusic(attachedMusic);
                    if (wordView != null) {
                        wordView.updateBounds(getComposition2(), attachedMusic, getCurrentTime());
                    }
                }
            }

            @Override
            public void onMove(PointF down, PointF move) {
                MusicText musicText = attachedMusic.musicText;
                if (musicText == null) return;
                if (musicText.videoTextEntities.isEmpty()) {
                    return;
                }
                float dx = move.x - down.x;
                float dy = move.y - down.y;
                Size videoSize = getComposition2().getVideoPreviewSize();
                for (VideoTextEntity videoTextEntity2 : musicText.videoTextEntities) {
                    Point center = videoTextEntity2.getPosition();
                    center.x += dx / videoSize.getWidth();
                    center.y += dy / videoSize.getHeight();
                }
                // Positions are changed in place on the entities, so this path only refreshes the
                // timeline rather than calling updateAttachedMusic as scaling does.
                getEditor().refreshTimeline();
                if (wordView != null) {
                    wordView.updateBounds(getComposition2(), attachedMusic, getCurrentTime());
                }

            }
        });
    }

    /**
     * Precondition: a non-null attached music also has a non-null musicText. The old lyric
     * effects are removed before parsing. Lyric timing is passed the current playhead.
     */
    private void applyLrcText(String content) {
        SelectedAsset selection = editState.getSelectedAsset();
        MediaAssetsComposition.AttachedMusic attachedMusic = selection.selectedAttachedMusic;
        if (attachedMusic == null) return;
        getEditor().removeMusicTexts(attachedMusic);

        MusicText musicText = attachedMusic.musicText;
        // The end bound is the start time multiplied by microsPerSecond plus the trimmed duration,
        // e.g. startTime 2.5 with microsPerSecond 1,000,000 gives 2,500,000, and the trim duration
        // is added to that.
        musicText.formatLrcText(getCurrentTime(), (long) (attachedMusic.startTime * microsPerSecond) + attachedMusic.musicTrimRange.getDurationL(), content);
        getEditor().updateAttachedMusic(attachedMusic);
        // Replaces the current menu with the word menu and registers the listener again, so a
        // later return to the music item removes the overlay.
        MenuManager.getInstance().pop();
        MenuManager.getInstance().addListener(menuListener);
        MenuManager.getInstance().push(FuncItemType.MusicItemWord, getSelection(), this::statisticsFunc);
        showMusicWord();
        getActivity2().showToast("点击编辑可调整播放位置");
    }

    /**
     * Removes the lyric effects from the editor and empties the entity list in place. It then pops
     * and pushes the word menu, resets the host and the overlay, and pops again, so the menu stack
     * ends one level shorter than before.
     */
    private void clearLyrics() {
        MediaAssetsComposition.AttachedMusic attachedMusic = editState.getSelectedAttachedMusic();
        getEditor().removeMusicTexts(attachedMusic);
        MusicText musicText = attachedMusic.musicText;
        musicText.videoTextEntities.clear();
        MenuManager.getInstance().pop();
        MenuManager.getInstance().push(FuncItemType.MusicItemWord, getSelection(), this::statisticsFunc);
        if (editTarget != null) {
            ((LyricsHost) editTarget).resetMenu();
            removeWordView();
        }
        MenuManager.getInstance().pop();
    }

    /**
     * File contents go through the host's formatLrc request; a reply with empty text is dropped,
     * and any other reply is applied like pasted text.
     */
    private void requestLrcFormat(String content) {
        if (TextUtils.isEmpty(content)) return;
        getActivity2().activityHelper.formatLrc(content, new RequestOptions(false, false, new CacheableResponseListener<FormatLrcBean>() {
            @Override
            public void onResponse(FormatLrcBean response) {
                super.onResponse(response);
                String text = response.data.text;
                if (TextUtils.isEmpty(text)) return;
                applyLrcText(text);
            }
        }));
    }

    /**
     * Only detaches the view from container3; the field keeps its reference.
     */
    private void removeWordView() {
        if (wordView!=null && container3!=null){
            container3.removeView(wordView);
        }
    }
    /**
     * Serves as the refresh callback of the animation panel.
     */
    private void refreshWordView(){
        if (wordView!=null){
            wordView.updateBounds(getComposition2(), getAttachedMusic2(), getCurrentTime());
        }
    }

    /**
     * Resetting the handler also takes the overlay off screen.
     */
    @Override
    public void resetView() {
        super.resetView();
        removeWordView();
    }

    /**
     * Every code goes to the base class first and is then handled below; the host is told of the
     * code last, for unknown codes too.
     */
    @Override
    public void statisticsFunc(int funcItemType) {
        super.statisticsFunc(funcItemType);
        switch (funcItemType) {
            // Shows a one-time tip, then opens the paste dialog.
            case 114: {
                checkTipShown("music_lic_copy", "请黏贴标准的 .lrc 格式的文本");
                inputDialog.show();
                break;
            }
            // Shows a one-time tip, then opens a file chooser with request code 10001, which
            // onActivityResult matches.
            case 115: {
                checkTipShown("music_lic_export", "请选择标准的 .lrc 格式的文件");
                MediaFileUtils.openFileChooser(getActivity2(), 10001);
                break;
            }
            // Puts the host into word editing and pushes the text item menu with this handler as
            // its callback.
            case 116: {
                if (editTarget!=null) {
                    ((LyricsHost) editTarget).enterWordEditMode();
                }
                MenuManager.getInstance().push(FuncItemType.MusicTextItem, getSelection(), this::statisticsFunc);
                break;
            }
            case 117: {
                showStyleSettings();
                break;
            }
            case 118: {
                if (effectHandler==null){
                    // The refresh callback of the animation handler redraws the overlay bounds.
                    effectHandler = new AnimTypeHandler(editState,container,createEditCallback((AnimTypeHandler.AnimRefreshable) ()->{
                        refreshWordView();
                    }));
                    childHandlers.add(effectHandler);
                }
                effectHandler.showEditMenu(getSelection());
                break;
            }
            case 119: {
                clearLyrics();
                break;
            }
            // This code only resets the host menu.
            case -1000: {
                if (editTarget!=null) {
                    ((LyricsHost) editTarget).resetMenu();
                }
                break;
            }
            default:
                break;
        }
        if (editTarget!=null) {
            ((LyricsHost) editTarget).onMenuChanged(funcItemType);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 10001 that carries a URI is handled; the path must
        // end in .lrc in any case, e.g. song.LRC passes, and any other path gets a toast.
        if (requestCode == 10001 && resultCode == Activity.RESULT_OK && data.getData() != null) {
            try {
                Uri selectedVideoUri = data.getData();
                String videoPath = MediaFileUtils.getPathFromUri(getActivity2(), selectedVideoUri);
                if (!TextUtils.isEmpty(videoPath) && videoPath.toLowerCase().endsWith(".lrc")) {
                    String result = FileUtils.readStringByPath(videoPath);
                    requestLrcFormat(result);
                } else {
                    getActivity2().showToast("请选择合法的lrc歌词文件");
                }
            } catch (Exception e) {
                // Failures in path lookup or file reading are logged, and the user is told the
                // file could not be read.
                LogUtils.exception(logTag, e);
                getActivity2().showToast("歌词文件读取失败");
            }
        }
    }

    @Override
    public void handleEvent(BaseEvent event) {
        super.handleEvent(event);
        // A selection event shows the overlay when attached music is selected and removes it
        // otherwise.
        if (event instanceof SelectedAsset) {
            SelectedAsset selection = (SelectedAsset) event;
            if (selection.selectedAttachedMusic != null) {
                showMusicWord();
            } else {
                removeWordView();
            }
        }
    }

    @Override
    public void showEditMenu(SelectedAsset selection) {
        // Registers the menu listener, pushes the word menu with this handler as callback and
        // shows the overlay.
        super.showEditMenu(selection);
        MenuManager.getInstance().addListener(menuListener);
        MenuManager.getInstance().push(FuncItemType.MusicItemWord, selection, this::statisticsFunc);
        showMusicWord();
    }
}
