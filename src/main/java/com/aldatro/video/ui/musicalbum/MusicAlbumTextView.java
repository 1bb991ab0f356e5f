/*
 * Shows the template's text entities in a vertical list and opens a text editor over the
 * activity's preview when one is tapped. A tap stops playback through the timeline layout, then
 * builds an EditState that holds the tapped entity and uses that layout as its template session.
 * It then opens a TextEditHandler2 editing menu. When the editor closes, the list is redrawn and
 * the optional RefreshCallback is told; this is the only way edits reach this view.
 */
package com.aldatro.video.ui.musicalbum;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.model.VEditorStyleSetHeaderModel;
import com.aldatro.video.ui.edit.handler.TextEditHandler2;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.edit.view.TimelineEditorLayout;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.ui.template.timeline.TemplateTimelineLayout;

import java.util.List;

public class MusicAlbumTextView extends LinearLayout{

    private List<VideoTextEntity> texts;
    /**
     * Holds the editor from the latest tap; each tap builds a new one.
     */
    private TextEditHandler2<TextEditHandler2.TextEditCallback> handler;
    private RecyclerAdapter<VideoTextEntity> adapter;
    private TemplateMediaAssetsComposition composition;
    private TemplateTimelineLayout editorCallback;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private RefreshCallback refreshCallback;
    protected final String TAG = getClass().getSimpleName();

    MusicAlbumTextView(JFTBaseActivity activity, List<VideoTextEntity> texts, TemplateMediaAssetsComposition composition, TemplateTimelineLayout editorCallback){
        super(activity);
        this.texts = texts;
        this.composition = composition;
        this.editorCallback = editorCallback;
        initView(activity);
        setupRecycler();
    }

    private void setupRecycler() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new RecyclerAdapter<VideoTextEntity>(getActivity(), texts, new int[]{R.layout.item_text_layout}) {
            @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
            @Override
            protected void bindItem(RecyclerViewHelper holder, VideoTextEntity obj) {
                TextView textView = (TextView) holder.getView(R.id.text_item);
                // Removes the literal two-character sequence slash-n, not a newline character,
                // from the displayed text.
                textView.setText(obj.getText().replace("/n",""));
                LinearLayout linearLayout= (LinearLayout) holder.getView(R.id.docLayout);
                linearLayout.setOnClickListener(v->onItemClick(obj, v));
            }

            private void onItemClick(VideoTextEntity obj, View v) {
                editorCallback.stopStreaming();
                openTextEditor(obj);
            }
        };
        recyclerView.setAdapter(adapter);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.music_album_text_panel, this, true);
        this.recyclerView = findViewById(R.id.recycler_view);
        this.emptyView = findViewById(R.id.empty_view);
        // Set once from the list at construction; refreshList does not change it.
        this.emptyView.setVisibility(texts.isEmpty() ? VISIBLE : INVISIBLE);
    }

    private JFTBaseActivity getActivity() {
        return (JFTBaseActivity) getContext();
    }


    /**
     * The editor is attached to the activity's preview_container, not to this view. Its entity
     * callbacks are empty, so changes are picked up only when onCloseCallback runs.
     */
    private void openTextEditor(VideoTextEntity entity) {
        EditState state = new EditState(getActivity());
        SelectedAsset selectedAsset = new SelectedAsset(entity);
        state.setSelectedAsset(selectedAsset);
        state.setTemplateSession(editorCallback);
        RelativeLayout view = getActivity().findViewById(R.id.preview_container);
        handler = new TextEditHandler2<>(state, view, wrapEditor(new TextEditHandler2.TextEditCallback() {
            @Override
            public void updateEntity(VideoTextEntity file) {

            }

            @Override
            public void addEntity(VideoTextEntity file) {

            }

            @Override
            public void removeEntity(VideoTextEntity file) {

            }
        }));
        // On close, the rows are rebound first and the listener is told afterwards, so it sees the
        // redrawn list.
        this.handler.onCloseCallback = new Runnable() {
            @Override
            public void run() {
                refreshList();
                if(refreshCallback != null){
                    refreshCallback.onRefresh();
                }
            }
        };
        this.handler.setEditMode(1);
        this.handler.setTextStyleType(VEditorStyleSetHeaderModel.TextStyleType.Define);
        this.handler.showEditMenu(selectedAsset);
    }


    /**
     * Turns any TimelineHost into a TimelineHandler that exposes only the host. The container and
     * timeline layout are null and refresh and seekTo do nothing, so the editor gets no timeline
     * through it.
     */
    public <T extends TimelineHost> TimelineHandler<T> wrapEditor(T editorCallback, ViewGroup... layouts) {
        return new TimelineHandler<T>() {
            @Override
            public T getHost() {
                return editorCallback;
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
            public void seekTo(long timeMs, boolean scroll) {

            }
        };
    }


    /**
     * Rebinds every row so that changed entity text is shown.
     */
    public void refreshList(){
        adapter.notifyDataSetChanged();
    }

    /**
     * Replaces the timeline used by later taps; an editor that is already open keeps the session
     * it was given.
     */
    public void setEditorCallback(TemplateTimelineLayout editorCallback) {
        this.editorCallback = editorCallback;
    }

    public void setRefreshCallback(RefreshCallback refreshCallback) {
        this.refreshCallback = refreshCallback;
    }

    /**
     * Told after each text editor closes, once the list has been redrawn.
     */
    public interface RefreshCallback {
        void onRefresh();
    }
}
