/*
 * Builds a popup that lists local music tracks under string group keys, with a list of group names
 * and a list of the tracks in the selected group. The constructor calls init, which loads the
 * groups from a subfolder of the app's external files directory, fills the group adapter and seeds
 * the track adapter with the first group's tracks. Both adapters share selectedGroup,
 * selectedMusicPos and selectedMusic. Tapping a group swaps the track list and clears the track
 * selection. Tapping a track highlights it, records it and calls MediaFileUtils.showPopup for it.
 * The close button reports the last tapped track to the listener, and dismiss stops audio.
 */
package com.aldatro.video.widget.popwindow;

import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.aldatro.video.R;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper.FileInfo;
import com.aldatro.video.utils.MediaFileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MusicPopWindow extends BasePopWindow {

    /**
     * Maps each group key to its tracks. Because this is a TreeMap, keys iterate in ascending
     * string order, which fixes the order of the group list and so what selectedGroup points at.
     * It is null when listFilesGrouped returns null.
     */
    private TreeMap<String, List<MediaFileHelper.FileInfo>> musicGroups;
    private ImageView closeButton;
    private RecyclerView groupList;
    private RecyclerView musicList;
    private RecyclerAdapter<String> groupAdapter;
    private FragmentActivity activity;
    private MediaFileHelper musicLibrary;
    private RecyclerAdapter<MediaFileHelper.FileInfo> musicAdapter;
    private MusicSelectListener listener;
    /**
     * Last track tapped in the current group. It is reset to null when another group is chosen,
     * and only a non-null value is reported on close.
     */
    private FileInfo selectedMusic;
    /**
     * Adapter position of the highlighted group. It starts at 0, so the first group is highlighted
     * and its tracks are loaded before any tap.
     */
    private int selectedGroup = 0;
    /**
     * Adapter position of the highlighted track within the current group; -1 means none.
     */
    private int selectedMusicPos = -1;

    public MusicPopWindow(FragmentActivity activity, MusicSelectListener listener) {
        super(activity);
        this.activity = activity;
        this.musicLibrary = new MediaFileHelper();
        this.listener = listener;
        // init dereferences groupList and musicList, so findViews must have assigned them by the
        // time super(activity) returns.
        init();
    }

    private void init() {

        String externalFilesDirPath = MediaFileHelper.getExternalFilesDirPath(context);
        String path = externalFilesDirPath + "/jy_music";
        // The group names and the initial track list below both come from this map.
        musicGroups = musicLibrary.listFilesGrouped(path);
        musicLibrary = new MediaFileHelper();
        List<String> groups = new ArrayList<>();
        // A null map leaves groups empty, which in turn leaves the initial track list empty.
        if (musicGroups != null) {
            for (Map.Entry<String, List<FileInfo>> entry : musicGroups.entrySet()) {
                groups.add(entry.getKey());
            }
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        groupList.setLayoutManager(layoutManager);
        groupAdapter = new RecyclerAdapter<String>(context, groups, new int[]{R.layout.item_group}) {
            // The selected group's row gets the theme colour and a visible tick icon. Every other
            // row is white, with the icon INVISIBLE so it still takes up space.
            @Override
            protected void bindItem(RecyclerViewHelper holder, final String itemData) {
                if (selectedGroup == holder.getAdapterPosition()) {
                    holder.setTextColor2(R.id.name, context.getResources().getColor(R.color.themeColor));
                    holder.getView(R.id.selectIcon).setVisibility(View.VISIBLE);
                } else {
                    holder.setTextColor2(R.id.name, context.getResources().getColor(R.color.white));
                    holder.getView(R.id.selectIcon).setVisibility(View.INVISIBLE);
                }

                holder.setText2(R.id.name, itemData);
                holder.getRootView().setOnClickListener(view -> onGroupClick(holder, itemData, view));
            }

            // Tapping the already-selected group does nothing. Otherwise the track position and
            // selection are cleared first, because they index the old group's list. The group list
            // is redrawn to move the highlight, then the track adapter gets the new group's list.
            // Example: with groups [A, B] and track 2 of A selected, tapping B sets selectedGroup
            // to 1 and selectedMusicPos to -1, and shows B's tracks with none highlighted.
            private void onGroupClick(RecyclerViewHelper holder, String itemData, View view) {
                if (selectedGroup != holder.getAdapterPosition()) {
                    selectedMusicPos = -1;//清空索引
                    selectedMusic = null;//清空选中音乐
                    selectedGroup = holder.getAdapterPosition();
                    groupAdapter.notifyDataSetChanged();
                    //更新音乐列表
                    musicAdapter.replaceData(musicGroups.get(itemData));
                }
            }
        };
        groupList.setAdapter(groupAdapter);

        // 设置第一项被选中
        String groupName = "";//默认无
        // Starts empty so the track adapter gets a non-null list when there are no groups. With at
        // least one group it becomes the list of the group at selectedGroup, which is 0 here.
        List<FileInfo> selectVideos = new ArrayList<>();
        if (groups.size() > 0) {
            groupName = groups.get(selectedGroup);
            selectVideos = musicGroups.get(groupName);
        }
        LinearLayoutManager musicLayoutManager = new LinearLayoutManager(context);
        musicLayoutManager.setOrientation(RecyclerView.VERTICAL);
        musicList.setLayoutManager(musicLayoutManager);
        musicAdapter = new RecyclerAdapter<FileInfo>(context, selectVideos, new int[]{R.layout.item_music}) {

            // Every row gets its name. The highlighted track shows the theme colour and one icon;
            // every other track is white with the other icon.
            @Override
            protected void bindItem(RecyclerViewHelper holder, final FileInfo itemData) {
                holder.setText2(R.id.name, itemData.name);
                if (selectedMusicPos == holder.getAdapterPosition()) {
                    holder.setTextColor2(R.id.name, context.getResources().getColor(R.color.themeColor));
                    holder.setImageResource2(R.id.selectIcon, R.mipmap.icon_music_zantine);
                } else {
                    holder.setTextColor2(R.id.name, context.getResources().getColor(R.color.white));
                    holder.setImageResource2(R.id.selectIcon, R.mipmap.icon_music_bofang);
                }

                holder.getRootView().setOnClickListener(view -> onMusicClick(holder, itemData, view));
            }

            // A tap on a new position moves the highlight and redraws all rows. A repeat tap on
            // the same row skips the redraw but still records the track and calls showPopup again
            // with its path and name.
            private void onMusicClick(RecyclerViewHelper holder, FileInfo itemData, View view) {
                if (selectedMusicPos != holder.getAdapterPosition()) {
                    selectedMusicPos = holder.getAdapterPosition();
                    musicAdapter.notifyDataSetChanged();
                }

                selectedMusic = itemData;
                MediaFileUtils.showPopup(activity, R.layout.popwindow_music_choose, itemData.path, itemData.name);
            }

        };
        musicList.setAdapter(musicAdapter);
    }

    @Override
    protected void findViews(View contentView) {
        closeButton = contentView.findViewById(R.id.closeButton);
        groupList = contentView.findViewById(R.id.groupList);
        musicList = contentView.findViewById(R.id.musicList);
    }

    @Override
    protected int getContentLayoutRes() {
        // This is the same layout resource that onMusicClick passes to showPopup.
        return R.layout.popwindow_music_choose;
    }

    @Override
    protected void initContent() {

    }

    @Override
    protected void bindListeners() {
        // Only the close button is wired here; its clicks go to onClick below.
        closeButton.setOnClickListener(this);
    }

    @Override
    public void dismiss() {
        // MediaFileUtils is released after the window closes, on every dismiss path.
        super.dismiss();
        MediaFileUtils.stopAudio();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // The listener is told about a track only when one was tapped in the current group. The
        // window is dismissed either way, which also stops audio.
        if (id == R.id.closeButton) {
            if (listener != null && selectedMusic != null) {
                listener.onMusicSelected(selectedMusic);
            }
            dismiss();
        }
    }

    /**
     * Receives the FileInfo tapped last before the close button was pressed, at most once per
     * close.
     */
    public interface MusicSelectListener {
        void onMusicSelected(FileInfo file);
    }
}
