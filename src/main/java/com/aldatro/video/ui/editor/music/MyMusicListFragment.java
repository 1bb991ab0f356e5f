/*
 * Lists audio files on the device for the music picker and lets the user filter, play, share,
 * delete or add them. Loading runs on the application executor: MediaFacer's media store query,
 * MediaFileUtils.getAudioFiles and getExtraAudioFiles are merged, sorted newest first, stored in
 * the volatile audioList, then shown on the main thread after a delay. Typing in the keyword field
 * reruns a debounced filter over that list, and a RefreshLocalAudioEvent, such as the one
 * MusicShareHelper posts after a download, reloads everything. The add button posts an
 * AudioSelectEvent that SelectAudioActivity.handEvent turns into an activity result.
 */
package com.aldatro.video.ui.editor.music;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.CodeBoy.MediaFacer.AudioGet;
import com.CodeBoy.MediaFacer.MediaFacer;
import com.CodeBoy.MediaFacer.mediaHolders.AudioContent;
import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basetoolutilsmodule.text.StringUtils2;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.base.JFTBaseFragment;
import com.aldatro.video.model.AudioSelectEvent;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.RefreshLocalAudioEvent;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper.FileInfo;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.utils.DurationFormatUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.utils.MediaUtils2;
import com.aldatro.video.widget.InputDialog;
import com.aldatro.video.widget.WaveformView;
import com.aldatro.video.widget.popwindow.PlayActionPopWindow;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists audio from three sources: the MediaFacer query, MediaFileUtils.getAudioFiles and
 * getExtraAudioFiles. It has a keyword filter, a per-row menu and an add button for each row.
 */
@SuppressLint("NonConstantResourceId")
public class MyMusicListFragment extends JFTBaseFragment {
    private Unbinder unbinder;
    @BindView(2131298068)
    RecyclerView rvAudios;
    @BindView(2131297995)
    RelativeLayout rlEmpty;

    @BindView(2131296908)
    EditText etKeyword;

    private RecyclerAdapter audioAdapter;
    /**
     * Replaced as a whole by the worker thread and read on the main thread; volatile makes the new
     * list visible there.
     */
    private volatile List<MediaFileHelper.FileInfo> audioList;

    /**
     * Case-insensitive substring match; an empty keyword keeps every item that has a name, and
     * nameless items are always left out of filtered results.
     */
    private final Runnable filterRunnable = new Runnable() {
        @Override
        public void run() {
            String kw = etKeyword.getText().toString().toLowerCase();
            ArrayList<MediaFileHelper.FileInfo> show = new ArrayList<>();
            if (audioAdapter == null || audioList == null) {
                return;
            }
            for (MediaFileHelper.FileInfo i : audioList) {
                if (StringUtils2.isEmpty(i.name)) {
                    continue;
                }
                if (i.name.toLowerCase().contains(kw)) {
                    show.add(i);
                }
            }
            audioAdapter.replaceData(show);
        }
    };

    /**
     * Runs off the main thread; any failure is logged and leaves the previous list in place.
     */
    private void loadAudioFiles() {
        try {
            ArrayList<AudioContent> audioMedia = MediaFacer.withAudioContent(getContext()).getAllAudioContent(AudioGet.externalContentUri);
            FileInfo fileInfo;
            List<FileInfo> audioList = new ArrayList<>();
            for (AudioContent pictureMedia : audioMedia) {
                fileInfo = new FileInfo(pictureMedia.getName(), pictureMedia.getFilePath(), pictureMedia.getDuration(),
                    pictureMedia.getMusicSize(), pictureMedia.getDateModified());
                audioList.add(fileInfo);
            }
            // Files from the two helper sources are appended after the media store entries, so a
            // file known to more than one source may appear more than once.
            audioList.addAll(MediaFileUtils.getAudioFiles(getContext()));
            audioList.addAll(MediaFileUtils.getExtraAudioFiles(getContext()));

            // The comparator may fill in lastModified on entries that lack it, so sorting can read
            // the file system.
            Collections.sort(audioList, (o1, o2) -> compareByModifiedTime(o1, o2));
            this.audioList = audioList;
            // The adapter is touched only on the main thread, after a 500 ms delay.
            MainThreadHelper.getInstance().runOnMainDelayed(() -> refreshList(), 500L);
        } catch (Exception e) {
            LogUtils.exception(tag, e);
        }
    }

    /**
     * Debounce: each keystroke cancels the pending filter, so typing "abc" quickly runs it once,
     * about 50 ms after the last key.
     */
    private void scheduleFilter() {
        MainThreadHelper.getInstance().cancel(filterRunnable);
        MainThreadHelper.getInstance().runOnMainDelayed(filterRunnable, 50L);
    }

    /**
     * Confirming removes the row from the adapter's data and deletes the file at its path; the row
     * position is the one captured when the menu opened.
     */
    private void showDeleteConfirm(final int position) {
        InputDialog dialog = new InputDialog(getActivity(), new InputDialog.InputCallback() {
            private void refreshAdapter() {
                if (audioAdapter != null) {
                    audioAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void sure(String inputData) {
                try {
                    ArrayList<FileInfo> files = audioAdapter.getData();
                    FileInfo projectPreview = files.get(position);
                    // The item is taken before removal because its path is still needed for the
                    // delete.
                    files.remove(position);
                    FileUtils.deleteFileOrDirectory(projectPreview.path);
                    // The redraw waits 500 ms, after the delete has been started.
                    MainThreadHelper.getInstance().runOnMainDelayed(() -> refreshAdapter(), 500L);
                } catch (Exception e) {
                    LogUtils.exception(tag, e);
                }
            }

            @Override
            public void cancel() {}
        }, InputDialog.DialogType.EXIT, false);
        dialog.setCancelText("删除").setTitleText("提示").setMessageText("确定删除么");
        dialog.show();
    }

    /**
     * Menu callbacks as wired here: onReplace asks to delete, onDelete shares the file with its
     * bare name, play opens the preview popup.
     */
    private void showItemMenu(final int position) {
        try {
            FileInfo projectPreview = (FileInfo) audioAdapter.getData().get(position);
            new PlayActionPopWindow(getContext(), new PlayActionPopWindow.PlayActionListener() {
                @Override
                public void onReplace() {
                    showDeleteConfirm(position);
                }

                @Override
                public void onDelete() {
                    // The share gets the file path and the name part of that path as its title.
                    MediaUtils2.shareFileToWeChat(projectPreview.path, org.apache.commons.io.FilenameUtils.getName(projectPreview.path));
                }

                @Override
                public void play() {
                    // Playback started here is stopped by MediaFileUtils.stopAudio in
                    // onDestroyView.
                    MediaFileUtils.showPopup(getContext(), R.layout.activity_select_music, projectPreview.path,
                        projectPreview.name);
                }
            }).showAtBottom(R.layout.activity_select_music);
        } catch (Exception e) {
            LogUtils.exception(tag, e);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void loadLocalAudioAsync() {
        // Each call starts a new load; overlapping loads simply write audioList in turn, and the
        // last one to finish wins.
        JFTBaseApplication.instance.getExecutor().execute(() -> loadAudioFiles());
    }

    private void setupRecyclerView() {
        if (rvAudios == null) {
            return;
        }
        final LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rvAudios.setLayoutManager(manager);
        audioAdapter = new RecyclerAdapter<FileInfo>(getContext(), R.layout.item_select_audio_list) {
            private void onItemClick(RecyclerViewHelper helper, View v) {
                // The position is read at click time, so it stays correct after rows are removed.
                showItemMenu(helper.getAdapterPosition());
            }

            private void onAddClick(FileInfo fileInfo, View v) {
                WaveformView.preloadWaveform((JFTBaseActivity) getContext(), fileInfo.path);
                // Preloads the waveform before the event so the editor can draw it sooner.
                EventBus.getDefault().post(new AudioSelectEvent(fileInfo));
            }

            @Override
            protected void bindItem(RecyclerViewHelper helper, FileInfo item) {
                helper.setText2(R.id.tv_title, "" + item.name);
                // The duration is passed as text to DurationFormatUtils.formatDurationText.
                helper.setText2(R.id.tv_time, DurationFormatUtils.formatDurationText("" + item.duration));
                helper.getRootView().setOnClickListener(v -> onItemClick(helper, v));
                helper.setOnClickListener2(R.id.iv_add, v -> onAddClick(item, v));
            }
        };
        rvAudios.setAdapter(audioAdapter);

    }

    // Newest files first; a missing modification time is read from the file once.
    private int compareByModifiedTime(FileInfo o1, FileInfo o2) {
        try {
            if (o1.lastModified == 0) {
                o1.lastModified = new File(o1.path).lastModified();
            }
            if (o2.lastModified == 0) {
                o2.lastModified = new File(o2.path).lastModified();
            }
            long time1 = o1.lastModified;
            long time2 = o2.lastModified;

            // Sorts newest first: with times 100 and 200 the result is 1, so the entry with 100
            // goes after the one with 200. A file that does not exist keeps 0 and sorts last.
            return (time1 < time2) ? 1 : (time1 == time2) ? 0 : -1;
        } catch (Exception e) {
            LogUtils.exception(tag, e);
        }
        // Reached only after an exception; the pair is then treated as equal.
        return 0;
    }

    /**
     * Shows the full merged list, not the keyword-filtered one, and hides the empty view whenever
     * the adapter exists.
     */
    private void refreshList() {
        try {
            if (audioAdapter != null) {
                audioAdapter.notifyDataSetChanged();
                audioAdapter.replaceData(audioList);
                rlEmpty.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            LogUtils.exception(tag, e);
        }
    }

    /**
     * The adapter must exist before loading starts, since the delayed refresh does nothing while
     * audioAdapter is null.
     */
    @Override
    public void initListeners() {
        super.initListeners();
        setupRecyclerView();
        loadLocalAudioAsync();
        etKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                scheduleFilter();
            }
        });
    }

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        setTitleVisible(false);
    }

    @Override
    public View createContentView() {
        return getLayoutInflater().inflate(R.layout.activity_select_music, null);
    }

    @Override
    public void handEvent(BaseEvent baseEvent) {
        super.handEvent(baseEvent);
        // Sent after a successful download, so the new file shows up in the list.
        if (baseEvent instanceof RefreshLocalAudioEvent) {
            loadLocalAudioAsync();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Binding happens after the base class builds the view; the Unbinder is kept for
        // onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The pending filter is cancelled before unbinding because it reads etKeyword, which
        // unbind sets to null.
        MainThreadHelper.getInstance().cancel(filterRunnable);
        unbinder.unbind();
        MediaFileUtils.stopAudio();
    }
}
