/*
 * Lets the user pick a dance animation file for the lyric text from a five-column grid. The file
 * list is read once, in the constructor, so getActivity2 must already be usable at construction
 * time. showEditMenu then binds a fresh grid to that list each time it opens. A tap stores the
 * file path on the attached MusicText together with the editor directory, and sends the music back
 * to the editor.
 */
package com.aldatro.video.ui.edit.handler.lyrics;

import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.aldatro.video.R;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.template.model.MediaAssetsComposition;
import com.aldatro.video.ui.template.model.MusicText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DanceAnimHandler<T extends TimelineHost> extends BaseEditHandler<T> {
    private RecyclerView recyclerView;
    /**
     * Holds absolute paths in the order listFiles returns them, which the File API does not
     * promise to be sorted. An empty list gives an empty grid.
     */
    private List<String> danceFiles = new ArrayList<>();
    /**
     * Adapter position of the tile whose dance was last applied, or -1 if none has been.
     */
    private int selectedIndex = -1;

    public DanceAnimHandler(EditState editState, RelativeLayout container, TimelineHandler<T> timelineCallback) {
        super(editState, container, timelineCallback);
        loadDanceFiles();
    }

    private void setupRecycler() {
        // Five tiles per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity2(), 5);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new RecyclerAdapter<String>(getActivity2(), danceFiles, new int[]{R.layout.item_anim_dance}) {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            protected void bindItem(RecyclerViewHelper holder, String path) {
                ImageView previewView = holder.getView(R.id.preview);
                getActivity2().loadDefaultImage(previewView, path);
                // selectedIndex starts at -1, so no tile is marked before a dance is applied.
                holder.setVisible(R.id.selected, selectedIndex == holder.getAdapterPosition());
                holder.getRootView().setOnClickListener(v -> onItemClick(path, holder, v));
            }

            private void onItemClick(String path, RecyclerViewHelper holder, View v) {
                MediaAssetsComposition.AttachedMusic attachedMusic = getAttachedMusic2();
                if (attachedMusic == null || attachedMusic.musicText == null) {
                    return;
                }
                applyDance(path);
                // The index moves only when there is music and lyric text to apply the dance to.
                // The full rebind is what clears the old mark.
                selectedIndex = holder.getAdapterPosition();
                notifyDataSetChanged();
            }
        });
    }

    // Lists the dance animation files bundled in the app's "anim_dance" folder.
    private void loadDanceFiles() {
        danceFiles.clear();
        // The folder sits under the external files directory. If it is missing or is a plain file,
        // danceFiles stays empty and no error is raised.
        File file = new File(MediaFileHelper.getExternalFilesDirPath(getActivity2()) + File.separator + "anim_dance");
        if (!file.isDirectory()) return;
        File[] files = file.listFiles();
        // listFiles returns null when the folder can't be read. Both that case and an empty folder
        // end with no tiles.
        if (files == null || files.length <= 0) {
            return;
        }
        for (File f : files) {
            danceFiles.add(f.getAbsolutePath());
        }
    }

    private void applyDance(String path) {
        MediaAssetsComposition.AttachedMusic attachedMusic = getAttachedMusic2();
        if (attachedMusic == null) {
            return;
        }
        MusicText musicText = attachedMusic.musicText;
        if (musicText == null) {
            return;
        }
        // setByteDanceFilePath receives the editor directory along with the picked path.
        // updateAttachedMusic then lets the editor pick up the change.
        musicText.setByteDanceFilePath(getEditorDirectory(), path);
        getEditor().updateAttachedMusic(attachedMusic);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_dance_anim_list;
    }

    @Override
    public void showEditMenu(SelectedAsset s) {
        super.showEditMenu(s);
        // The grid is rebuilt from the same danceFiles on every opening, so the file list is not
        // reread. selectedIndex survives between openings.
        recyclerView = contentView.findViewById(R.id.rv_list);
        setupRecycler();
    }
}
