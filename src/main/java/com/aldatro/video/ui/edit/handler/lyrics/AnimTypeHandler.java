/*
 * Shows a horizontal list of lyric animation types for the attached music and writes the chosen
 * type's id into its MusicText. showEditMenu must run before anything else. It finds the
 * RecyclerView, seeds the selection from the lyric, creates a color child handler and a dance
 * child handler, and then builds the list. Tapping a different type stores its id, pushes the
 * updated music to the editor and asks the edit target to refresh shortly after. Tapping the type
 * that is already selected opens one of the two child handlers.
 */
package com.aldatro.video.ui.edit.handler.lyrics;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.networkmodule.request.ExecutorManager;
import com.base.networkmodule.request.ImageLoader;
import com.aldatro.video.R;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.data.AnimHelper;
import com.aldatro.video.ui.edit.data.AnimType;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.template.model.MediaAssetsComposition;
import com.aldatro.video.ui.template.model.MusicText;

/**
 * T must implement AnimRefreshable so the delayed refresh after a type change can be called on the
 * edit target.
 */
public class AnimTypeHandler<T extends AnimTypeHandler.AnimRefreshable> extends BaseEditHandler<T> {

    private RecyclerView recyclerView;
    /**
     * Id of the checked item. It keeps this starting value until showEditMenu finds a lyric with
     * at least one line.
     */
    private int selectedAnimId = 10001;
    private FontColorHandler colorHandler;
    private DanceAnimHandler<?> danceHandler;

    public AnimTypeHandler(EditState editState, RelativeLayout container,
                           TimelineHandler<T> context) {
        super(editState, container, context);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_anim_type;
    }

    /**
     * Does nothing when no music is attached. Otherwise it expects musicText to be non-null, sets
     * its animTypeId and hands the whole AttachedMusic back to the editor.
     */
    private void applyAnimType(AnimType animType) {
        MediaAssetsComposition.AttachedMusic attachedMusic = getAttachedMusic2();
        if (attachedMusic != null) {
            MusicText text = attachedMusic.musicText;
            text.animTypeId = animType.getId();
            getEditor().updateAttachedMusic(attachedMusic);
        }
    }

    @Override
    public void showEditMenu(SelectedAsset selection) {
        super.showEditMenu(selection);
        recyclerView = contentView.findViewById(R.id.rv_anim_type);

        MediaAssetsComposition.AttachedMusic attachedMusic = getAttachedMusic2();
        if (attachedMusic != null) {
            MusicText text = attachedMusic.musicText;
            // The stored type id is used only when the lyric has lines. With no lines, the
            // previous selection or the starting value is kept.
            if (!text.videoTextEntities.isEmpty()) {
                selectedAnimId = text.animTypeId;
            }
        }

        // Both children get an empty TimelineHost, and each call to showEditMenu creates and
        // registers a new pair.
        childHandlers.add(colorHandler = new FontColorHandler(editState, container, createEditCallback(new TimelineHost() {
        })));
        childHandlers.add(danceHandler = new DanceAnimHandler(editState, container, createEditCallback(new TimelineHost() {
        })));

        setupAnimList();
    }

    public void setupAnimList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity2());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // Items come from AnimHelper's music animation list. Each bind sets the name, the check
        // mark, a GIF preview with a default placeholder, and the click listener.
        recyclerView.setAdapter(new RecyclerAdapter<AnimType>(getActivity2(), AnimHelper.Companion.getMusicAnim(), new int[]{R.layout.item_anim_type}) {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            protected void bindItem(RecyclerViewHelper holder, AnimType animType) {
                holder.setText(R.id.anim_name, animType.getRealName());
                holder.setVisible(R.id.selected, animType.getId() == selectedAnimId);
                ImageLoader.loadImage(getActivity2(), holder.getView(R.id.preview),
                        animType.getRealGifUrl(), R.drawable.preview_default);
                holder.getRootView().setOnClickListener(v -> onItemClick(animType, v));
            }

            private void refreshTarget() {
                if (editTarget != null) {
                    editTarget.refresh();
                }
            }

            // Tapping the selected type again opens its detail settings.
            private void onItemClick(AnimType animType, View v) {
                if (selectedAnimId == animType.getId()) {
                    refreshSubHandler(animType);
                    return;
                }
                selectedAnimId = animType.getId();
                applyAnimType(animType);
                // The refresh runs 250 ms later on ExecutorManager, after the editor has the new
                // type. The full rebind moves the check mark at once.
                ExecutorManager.getInstance().postDelayed(() -> refreshTarget(), 250L);
                notifyDataSetChanged();
            }
        });
    }

    private void refreshSubHandler(AnimType animType) {
        // Only musicText2 opens dance settings; every other type opens font color settings. Either
        // child is shown with the current selection.
        if (animType.getId() == AnimType.musicText2.getId()) {
            if (danceHandler != null) {
                danceHandler.showEditMenu(getSelection());
            }
        } else {
            if (colorHandler != null) {
                colorHandler.showEditMenu(getSelection());
            }
        }
    }

    public interface AnimRefreshable extends TimelineHost {
        void refresh();
    }
}
