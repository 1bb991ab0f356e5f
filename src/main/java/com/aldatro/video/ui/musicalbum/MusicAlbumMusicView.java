/*
 * Shows the title of the album's music selection and offers three actions on it: picking new
 * audio, clearing it, and opening the music editor. Each action first stops any recording on the
 * shared timeline layout. Picking audio hands off to another screen with a request code. Clearing
 * resets the selection in place and asks the owner to reload through ReloadCallback, which the
 * music editor also triggers when its music is released. refresh() only rebinds the title from the
 * selection.
 */
package com.aldatro.video.ui.musicalbum;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.edit.view.TimelineEditorLayout;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.timeline.TemplateTimelineLayout;

public class MusicAlbumMusicView extends LinearLayout {
    /**
     * Shared selection object; reset() changes it in place, and bindTitle reads the title from it.
     */
    private MusicAlbumActivity.MusicSelection musicItem;
    protected final String logTag = getClass().getSimpleName();
    private TemplateMediaAssetsComposition composition;
    private TemplateTimelineLayout editorListener;
    private TextView selectAudioButton;
    private TextView clearButton;
    private TextView titleText;
    private AlbumMusicHandler timelineEditor;
    private ReloadCallback reloadCallback;

    public interface ReloadCallback {
        void onReload();
    }

    MusicAlbumMusicView(JFTBaseActivity jFTBaseActivity, MusicAlbumActivity.MusicSelection musicSelection, TemplateMediaAssetsComposition templateMediaAssetsComposition, TemplateTimelineLayout templateTimelineLayout) {
        super(jFTBaseActivity);
        this.musicItem = musicSelection;
        this.composition = templateMediaAssetsComposition;
        this.editorListener = templateTimelineLayout;
        // Views must be inflated before bindTitle and setupClickListeners use them.
        inflateViews(jFTBaseActivity);
        bindTitle();
        setupClickListeners();
    }

    private JFTBaseActivity getActivity() {
        return (JFTBaseActivity) getContext();
    }

    private void setupClickListeners() {
        this.selectAudioButton.setOnClickListener(view -> onSelectAudioClick(view));
        this.clearButton.setOnClickListener(view -> onClearClick(view));
        this.titleText.setOnClickListener(view -> onTitleClick(view));
    }

    private void bindTitle() {
        this.titleText.setText(this.musicItem.title);
    }

    private void inflateViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_album_action_view, this, true);
        // The field names differ from the layout ids: the title uses sequenceText and the clear
        // button uses tailAudioBtn.
        this.titleText = (TextView) findViewById(R.id.sequenceText);
        this.selectAudioButton = (TextView) findViewById(R.id.selectAudioBtn);
        this.clearButton = (TextView) findViewById(R.id.tailAudioBtn);
    }

    private void onSelectAudioClick(View view) {
        this.editorListener.stopIfRecording();
        // Opens the audio selection route with its type and source extras and request code 10081,
        // so the result arrives in the activity's result handling, not in this view.
        ARouter.getInstance().build("/ui/editor/AudioSelectActivity").withInt("selectedType", 0).withInt("selectFrom", 1).withTransition(com.luck.picture.lib.R.anim.picture_anim_up_in, 0).navigation(getActivity(), 10081);
    }

    private void onClearClick(View view) {
        this.editorListener.stopIfRecording();
        // The selection is reset first, then the title is redrawn and the owner reloads, so the
        // reload sees the cleared selection.
        this.musicItem.reset();
        refresh();
        ReloadCallback reloadCallback2 = this.reloadCallback;
        if (reloadCallback2 != null) {
            reloadCallback2.onReload();
        }
    }

    private void onTitleClick(View view) {
        this.editorListener.stopIfRecording();
        JFTBaseActivity activity = getActivity();
        EditState editState = new EditState(activity);
        // An empty SelectedAsset is passed; the music reaches the editor through musicItem
        // instead.
        SelectedAsset selectedAsset = new SelectedAsset();
        editState.setSelectedAsset(selectedAsset);
        editState.setTemplateSession(this.editorListener);
        showTimelineEditor(editState, activity, selectedAsset);
    }

    private void showTimelineEditor(EditState editState, JFTBaseActivity jFTBaseActivity, SelectedAsset selectedAsset) {
        // A new handler is built on every title tap and replaces the previous one; it receives the
        // shared musicItem and reports release through onMusicReleased.
        this.timelineEditor = new AlbumMusicHandler<>(editState, (RelativeLayout) jFTBaseActivity.findViewById(R.id.controlContainer), this.musicItem, createEditorHandler(new AlbumMusicHandler.AudioCallback() {
            @Override
            public void onMusicReleased() {
                // Releasing the music triggers the same owner reload as the clear button.
                if (MusicAlbumMusicView.this.reloadCallback != null) {
                    MusicAlbumMusicView.this.reloadCallback.onReload();
                }
            }
        }));
        this.timelineEditor.showEditMenu(selectedAsset);
    }

    /**
     * Wraps a host in a TimelineHandler that returns that host, returns null for its container and
     * timeline layout, and does nothing on refresh or seekTo.
     */
    public <T extends TimelineHost> TimelineHandler<T> createEditorHandler(final T host, ViewGroup... viewGroupArr) {
        return new TimelineHandler<T>() {
            @Override
            public T getHost() {
                return host;
            }

            @Override
            public ViewGroup getContainer() {
                return null;
            }

            @Override
            public TimelineEditorLayout getTimelineLayout() {
                return null;
            }

            @Override
            public void refresh() {
            }

            @Override
            public void seekTo(long time, boolean exact) {
            }
        };
    }

    /**
     * Only the title is rebound from musicItem.
     */
    public void refresh() {
        bindTitle();
    }

    public void setEditorListener(TemplateTimelineLayout templateTimelineLayout) {
        this.editorListener = templateTimelineLayout;
    }

    public void setOnReloadCallback(ReloadCallback reloadCallback2) {
        this.reloadCallback = reloadCallback2;
    }
}
