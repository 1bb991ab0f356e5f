/*
 * Manages music tracks attached to the timeline. Music is added from pickers, recordings, video
 * extraction or vocal separation, and each track is kept in three places: the composition's
 * attached-music list, a timeline item view whose tag is the AttachedMusic, and the editor's
 * track. Menu actions arrive as integer codes in statisticsFunc, which calls the split, duplicate
 * and delete routines here or opens child handlers. showEditMenu builds those child handlers
 * through initHandlers, so it must run before the menu codes that use them. Vocal separation runs
 * in the background, and its result comes back through a callback that calls addMusic on the main
 * thread.
 */
package com.aldatro.video.ui.edit.handler;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.core.content.ContextCompat;

import com.google.gson.JsonObject;

import com.alibaba.android.arouter.launcher.ARouter;
import com.huawei.hms.audioeditor.sdk.AudioSeparationCallBack;
import com.huawei.hms.audioeditor.sdk.HAELocalAudioSeparationFile;
import com.aldatro.video.R;
import com.luck.picture.lib.entity.LocalMedia;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.FuncItemType;
import com.aldatro.video.model.ResetCompositionEvent;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.handler.lyrics.LyricsHandler;
import com.aldatro.video.ui.edit.imagefix.ConvertFileManager;
import com.aldatro.video.ui.edit.imagefix.EditItemType;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.edit.menu.MenuManager;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.edit.view.ItemView;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.model.MediaAssetsComposition;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.UserSession;
import com.aldatro.video.widget.CardMessageDialog;
import com.aldatro.video.widget.WaveformView;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.meicam.sdk.NvsAVFileInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MusicEditHandler<T extends TimelineHost> extends TimelineItemHandler<T> {
    private final ScrollView scrollView;
    private MusicEffectHandler<MusicEffectHandler.EffectSelectListener> addHandler;
    private AudioRecordHandler<AudioRecordHandler.RecordHost> copyHandler;
    private VolumeHandler<VolumeHandler.VolumeListener> volumeHandler;
    private TextReadHandler<TextReadHandler.ReadHost> voiceHandler;
    private MusicFadeHandler<?> fadeHandler;
    private DenoiseMusicHandler<?> effectHandler;
    private MusicSpeedHandler<MusicSpeedHandler.PlaybackControl> pickerHandler;
    private AudioTempoHandler<AudioTempoHandler.TempoCallback> scrollHandler;
    private VoiceChangeHandler<?> tagHandler;
    private LyricsHandler<LyricsHandler.LyricsHost> sourceHandler;
    private HAELocalAudioSeparationFile audioSeparationFile;

    public MusicEditHandler(EditState state, RelativeLayout container, ScrollView sv, TimelineHandler<T> host) {
        super(state, container, host);
        scrollView = sv;
    }

    @Override
    protected int getLayoutRes() {
        return com.aldatro.video.R.layout.edit_menu_music;
    }

    /**
     * Builds the timeline item for a music entry. The item has snapping turned off and is
     * selected, a SelectedAsset is posted and the waveform starts loading. It also pushes the
     * per-item menu, whose actions come back to statisticsFunc. The timeline argument uses the
     * same unit as getCurrentTime() and microsPerSecond.
     */
    private ItemView.ItemConfig createMusicItem(MediaAssetsComposition.AttachedMusic music, long timeline) {
        ItemView.ItemConfig config = addMusicItem(music.music.name, music.music.getUrl(),
                timeline, music.musicTrimRange.getDurationL(), music, true, EditItemType.MUSIC, createMusicListener(music));
        config.noSnap = true;
        toggleSelection(config.owner);
        getEventBus().post(new SelectedAsset(music));

        loadWaveform(music, config);

        MenuManager.getInstance().push(FuncItemType.MusicItem, new SelectedAsset(music), this::statisticsFunc);
        return config;
    }

    /**
     * Used by SeparationResultTask to add a separated track. timeline is in seconds and is
     * converted with microsPerSecond for the item. The trim range length is read from the file.
     */
    final void addMusic(String name, String url, double timeline) {
        recordEdit("添加音乐");
        NvsAVFileInfo info = KeyframeEditor.getAvFileInfo(url);
        MediaAssetsComposition.AttachedMusic music = new MediaAssetsComposition.AttachedMusic();
        music.startTime = timeline;
        music.musicTrimRange = new TimeRange(0.0, 0.0);
        // If the file info cannot be read, the range stays at 0.0/0.0 and the track is added with
        // zero length.
        if (info != null) {
            music.musicTrimRange.setDuration(info.getDuration());
        }
        music.music.setUrl(url, getComposition2().editorDirectory);
        music.music.name = name;
        music.music.duration = (int)music.musicTrimRange.getDuration();
        getComposition2().getAttachedMusic().add(music);

        createMusicItem(music, (long) (timeline * microsPerSecond));
        getEditor().addAttachedMusic(music);

        postExportVipCheck();
    }

    /**
     * Copies the selected music through its JSON form and places the copy right after the original
     * by adding the trim duration to its start. Does nothing when no music item is selected.
     */
    private void duplicateMusic() {
        MediaAssetsComposition.AttachedMusic music = getSelectedMusic();
        if (music == null) {
            return;
        }
        MediaAssetsComposition.AttachedMusic copy = new MediaAssetsComposition.AttachedMusic((JsonObject) music.toJson());
        copy.startTime += copy.musicTrimRange.duration;
        getEditor().addAttachedMusic(copy);

        ItemView.ItemConfig config = createMusicItem(copy, (long) (copy.startTime * microsPerSecond));
        if (config.owner != null) {
            config.owner.refreshItemConfig();
        }
    }

    /**
     * Trims the selected music at the playhead. With left true it drops the part before the
     * cursor; with false it drops the part after. Variable startTime holds the old trim duration,
     * not a start. Example with µs values: music at 2s, trim start 1,000,000, duration 5,000,000,
     * cursor 4,000,000. Left gives duration 3,000,000, timeline start 4s and source start
     * 1,000,000 + 2,000,000 = 3,000,000. Right gives duration 2,000,000.
     */
    private void splitMusicAtEdge(boolean left) {
        MediaAssetsComposition.AttachedMusic music = getSelectedMusic();
        if (music == null) {
            return;
        }
        long startTime = music.musicTrimRange.getDurationL();
        long musicIn = getCurrentTime(); // 当前的入点
        long musicStart = (long) (music.startTime * 1000000); // 时间线入点
        long musicEnd = music.musicTrimRange.getDurationL() + musicStart; // 时间线出点
        NvsAVFileInfo info = KeyframeEditor.getAvFileInfo(editState.getTemplateComposition().getUrl(music));
        if (left) {
            long duration = musicEnd - musicIn;
            // Cursor at or past the track's end leaves nothing on the right side, so nothing
            // changes.
            if (duration <= 0) {
                return;
            }
            recordEdit("分割左边");
            // Music texts are removed before the range changes; they are then rebuilt from the new
            // range by refreshMusicText.
            getEditor().removeMusicTexts(music);
            music.startTime = (double)musicIn / microsPerSecond; //变化时间线入点
            long source = music.musicTrimRange.getStartTimeL() + (startTime - duration); //变化原视频入点
            // 修复超出边界
            if (source < 0) {
                music.musicTrimRange.setStartTime(0);
                duration += source;
                if (info != null) { //修复出点超出边界
                    duration = Math.min(duration, info.getDuration());
                }
                music.musicTrimRange.setDuration(duration);
            } else {
                music.musicTrimRange.setStartTime(source);
                music.musicTrimRange.setDuration(duration);
            }
            music.musicText.refreshMusicText(new TimeRange(music.startTime, music.musicTrimRange.getDuration()));

            ItemView.ItemConfig config = selectedItem.getItemConfig();
            config.duration = music.musicTrimRange.getDurationL();
            // The item's trim-in moves by the same amount as the source in-point.
            config.trimInTime += (startTime - duration);
            config.startTime = (long) (music.startTime * microsPerSecond);
            loadWaveform(music, config);
        } else {
            long duration = musicIn - musicStart;
            // Cursor at or before the track start leaves nothing on the left side.
            if (duration <= 0) {
                return;
            }
            recordEdit("分割右边");
            getEditor().removeMusicTexts(music);
            if (info != null) { //修复出点超出边界
                // Keeps the out-point inside the file: duration cannot exceed the file length
                // minus the current trim start.
                duration = Math.min(duration, info.getDuration() - music.musicTrimRange.getStartTimeL());
            }
            music.musicTrimRange.setDuration(duration);
            music.musicText.refreshMusicText(new TimeRange(music.startTime, music.musicTrimRange.getDuration()));

            ItemView.ItemConfig config = selectedItem.getItemConfig();
            config.duration = music.musicTrimRange.getDurationL();
            config.trimOutTime = config.trimInTime + duration;
            loadWaveform(music, config);
        }
        // The editor track is updated only after the model and the item config agree.
        getEditor().updateAttachedMusic(music);
        refreshSelected();
    }

    /**
     * Splits the selected music at the playhead into two tracks. Example: music at 2s, trim start
     * 1s, length 5s, cursor at 4s. The original becomes trim 1–3s at timeline 2s. The new part
     * starts at timeline 4s with trim start 3s and length 3s.
     */
    private void splitMusicAtCursor() {
        MediaAssetsComposition.AttachedMusic music = getSelectedMusic();
        if (music == null) {
            return;
        }
        long startTime = music.musicTrimRange.getDurationL();
        long musicIn = getCurrentTime(); // 当前的入点
        long musicStart = (long) (music.startTime * 1000000); // 时间线入点
        long musicEnd = music.musicTrimRange.getDurationL() + musicStart;
        // The cursor must lie within the track, ends included, or nothing happens.
        if (musicStart > musicIn || musicEnd < musicIn) {
            return;
        }

        long duration = musicIn - musicStart;
        // Rejects a first part shorter than tickMillis, with the toast giving the minimum as 0.1s.
        if (duration < tickMillis) {
            getActivity2().showToast("分割最短时间为0.1s");
            return;
        }
        recordEdit("分割音乐");
        music.musicTrimRange.setDuration(duration);
        ItemView.ItemConfig config = selectedItem.getItemConfig();
        // The old trim-out is saved before the change because it becomes the second part's
        // trim-out.
        long oldTrimOutTime = config.trimOutTime;
        config.duration = music.musicTrimRange.getDurationL();
        config.trimOutTime = config.trimInTime + duration;
        refreshSelected();
        loadWaveform(music, config);
        //创建新的后半部分Music
        MediaAssetsComposition.AttachedMusic lastMusic = new MediaAssetsComposition.AttachedMusic((JsonObject) music.toJson());
        lastMusic.startTime = (double)getCurrentTime() / microsPerSecond;
        // The second part's source in-point is the first part's new out-point, and its length is
        // whatever the first part gave up.
        lastMusic.musicTrimRange.setStartTime(music.musicTrimRange.getEndTimeL());
        lastMusic.musicTrimRange.setDuration(startTime - duration);
        lastMusic.music.setUrl(music.music.getUrl(), getComposition2().editorDirectory);
        lastMusic.volume = music.volume;
        lastMusic.music.name = music.music.name;
        getComposition2().getAttachedMusic().add(lastMusic);

        // createMusicItem selects the new second part and posts it as the selected asset.
        ItemView.ItemConfig lastConfig = createMusicItem(lastMusic, getCurrentTime());
        lastConfig.trimInTime = config.trimOutTime;
        lastConfig.trimOutTime = oldTrimOutTime;
        // The item config's index carries the volume, the same as in setMusicVolume.
        lastConfig.index = lastMusic.volume;
        if (lastConfig.owner != null) {
            lastConfig.owner.refreshItemConfig();
        }
        music.musicText.refreshMusicText(new TimeRange(music.startTime, music.musicTrimRange.getDuration()));
        getEditor().updateAttachedMusic(music);

        //处理字幕
        lastMusic.musicText.refreshMusicText(new TimeRange(lastMusic.startTime, lastMusic.musicTrimRange.getDuration()));
        // The second part is added to the editor only after its music texts are rebuilt for its
        // own range.
        getEditor().addAttachedMusic(lastMusic);
    }

    /**
     * Returns null when nothing is selected or the selected item's tag is not an AttachedMusic.
     */
    private MediaAssetsComposition.AttachedMusic getSelectedMusic() {
        if (selectedItem != null) {
            Object tag = selectedItem.getTag();
            if (tag instanceof MediaAssetsComposition.AttachedMusic) {
                return (MediaAssetsComposition.AttachedMusic) tag;
            }
        }
        return null;
    }

    /**
     * Creates each child handler once, guarded by its null check, and registers it in
     * childHandlers. Each callback leads back into this class: picked files go to
     * addMusicFromPicker, recordings to addMusicFromAsset, volume changes to setMusicVolume, text
     * reading to createMusicItem and tempo changes to refreshSelected.
     */
    private void initHandlers() {
        if (addHandler == null) {
            childHandlers.add(addHandler = new MusicEffectHandler<>(editState, createEditCallback((MusicEffectHandler.EffectSelectListener) this::addMusicFromPicker)));
        }
        if (copyHandler == null) {
            childHandlers.add(copyHandler = new AudioRecordHandler<>(editState, container, createEditCallback(new AudioRecordHandler.RecordHost() {
                @Override
                public void onRecordSaved(MediaFileHelper.FileInfo info, long timelineMs, MediaAssetsComposition.SourceType type) {
                    // A recording is added with empty lyrics and then tagged with the source type
                    // reported by the recorder.
                    MediaAssetsComposition.AttachedMusic music = addMusicFromAsset(info, "", timelineMs);
                    music.sourceType = type;
                    getEventBus().post(new SelectedAsset(music));
                }

                @Override
                public ScrollView getScrollView() {
                    return scrollView;
                }
            }, editCallback.getContainer())));
        }
        if (volumeHandler == null) {
            childHandlers.add(volumeHandler = new VolumeHandler<>(editState, container, createEditCallback((VolumeHandler.VolumeListener) this::setMusicVolume)));
        }
        if (voiceHandler == null) {
            childHandlers.add(voiceHandler = new TextReadHandler<>(editState, container, 1, createEditCallback((TextReadHandler.ReadHost) this::createMusicItem)));
        }
        if (fadeHandler == null) {
            childHandlers.add(fadeHandler = new MusicFadeHandler<>(editState, container, createEditCallback(new TimelineHost() {
            })));
        }
        if (effectHandler == null) {
            childHandlers.add(effectHandler = new DenoiseMusicHandler<>(editState, container, createEditCallback(new TimelineHost() {
            })));
        }

        if (pickerHandler == null) {
            childHandlers.add(pickerHandler = new MusicSpeedHandler<>(editState, container, createEditCallback((MusicSpeedHandler.PlaybackControl) () -> {

            })));
        }
        if (scrollHandler == null) {
            childHandlers.add(scrollHandler = new AudioTempoHandler<>(editState, container, createEditCallback((AudioTempoHandler.TempoCallback) this::refreshSelected)));
        }
        if (sourceHandler == null) {
            childHandlers.add(sourceHandler = new LyricsHandler<>(editState, container, createEditCallback(new LyricsHandler.LyricsHost() {
                @Override
                public void onMenuChanged(int type) {
                    statisticsFunc(type);
                }

                @Override
                public void enterWordEditMode() {
                    // Word-edit mode reloads the items under the lyrics-aware music tag; resetMenu
                    // goes back to the plain music tag.
                    refreshItems(ViewTag.TAG_VIEW_MUSIC_WITH_WORD, false);
                }

                @Override
                public void resetMenu() {
                    refreshItems(ViewTag.TAG_VIEW_MUSIC, false);
                }
            })));
        }
    }

    /**
     * Handed to removeSelected. Items that are not AttachedMusic are ignored. Otherwise the entry
     * is dropped from both the composition list and the editor, and the export VIP state is
     * checked again.
     */
    private void deleteMusic(Object item) {
        if (item instanceof MediaAssetsComposition.AttachedMusic) {
            recordEdit("删除音乐");
            getComposition2().getAttachedMusic().remove(item);
            getEditor().removeAttachedMusic((MediaAssetsComposition.AttachedMusic) item);
            postExportVipCheck();
        }
    }

    /**
     * Adds the picked file at the current playhead with no lyrics.
     */
    private void addMusicFromPicker(MediaFileHelper.FileInfo info) {
        addMusicFromAsset(info, "", getCurrentTime());
    }

    /**
     * Stores the volume on the model and the editor track, and copies it into the selected item's
     * config index so the item view can refresh. Does nothing without selected music.
     */
    private void setMusicVolume(int volume, boolean dragging) {
        MediaAssetsComposition.AttachedMusic music = getSelectedMusic();
        if (music != null) {
            music.volume = volume;
            getEditor().updateMusicVolume(music);

            if (selectedItem != null) {
                selectedItem.getItemConfig().index = volume;
                selectedItem.refreshItemConfig();
            }
        }
    }

    /**
     * Reuses one loading dialog. A click on its card cancels every running separation task and
     * clears the reference before the dialog is dismissed.
     */
    private void showSeparationProgress(LoadingType type) {
        if (loadingDialog == null) {
            loadingDialog = new CardMessageDialog(getActivity2());
        }
        CardMessageDialog dialog = loadingDialog;
        dialog.setMessageWithVisibility(type.message, true);
        dialog.setCardClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audioSeparationFile != null) {
                    audioSeparationFile.cancelAllTasks();
                    audioSeparationFile = null;
                }
                dismissLoadingDialogAsync();
            }
        });
    }

    /**
     * Separates only the "vocals" stem of the selected music's file. Output goes into the editor
     * directory's "musics" folder under a name from generateVocalName. The callback keeps the
     * source music so the result can be placed at the same start time.
     */
    private void startVocalSeparation() {
        MediaAssetsComposition.AttachedMusic music = getSelectedMusic();
        if (music == null) {
            return;
        }
        showLoading(LoadingType.Vocal_Separation);
        List<String> listString = new ArrayList<>();
        listString.add("vocals");
        String localFile = music.music.getUrl();
        String path = FileUtils.joinPaths(getComposition2().editorDirectory, "musics");
        String name = generateVocalName(music.music.name);
        audioSeparationFile = HAELocalAudioSeparationFile.getInstance();
        audioSeparationFile.setInstruments(listString);
        AudioSeparationCallBack callBack = new VocalSeparationCallback(this, name, music);
        audioSeparationFile.startSeparationTask(localFile, path, name, callBack);
    }

    /**
     * Waveform loading finishes asynchronously. The owner check skips items whose view is not
     * attached by then.
     */
    private void loadWaveform(MediaAssetsComposition.AttachedMusic music, ItemView.ItemConfig config) {
        WaveformView.loadWaveform(editState.getActivity(), getComposition2(), music, waveform -> {
            if (config.owner != null) {
                config.owner.showWaveform(music, waveform);
            }
        });
    }

    /**
     * Handles menu action codes after the base class. Codes map to child menus, split, duplicate
     * and delete routines, or activity launches; codes 27/36869, 70/36865 and 26/36867 share
     * cases. An unknown code does nothing here.
     */
    @Override
    public void statisticsFunc(int action) {
        super.statisticsFunc(action);
        MediaAssetsComposition.AttachedMusic music;
        switch (action) {
            case 7: {
                if (pickerHandler != null) {
                    pickerHandler.bindMusic(getSelection(), getSelectedMusic());
                }
                break;
            }
            case 51: {
                // Opens the audio selection activity with selectedType 1, with the result returned
                // under request code 10081. Code 22 opens the same activity with selectedType 0.
                ARouter.getInstance().build("/ui/editor/AudioSelectActivity")
                        .withInt("selectedType", 1).withInt("selectFrom", 1)
                        .withTransition(R.anim.picture_anim_up_in, 0)
                        .navigation(getActivity2(), 10081);
                break;
            }
            case 55: {
                if (voiceHandler != null) {
                    voiceHandler.showEditMenu(getSelection());
                }
                break;
            }
            case 79: {
                if (fadeHandler != null) {
                    fadeHandler.bindMusic(getSelection(), getSelectedMusic());
                }
                break;
            }
            case 81: {
                if (effectHandler != null) {
                    effectHandler.bindAttachedMusic(getSelection(), getSelectedMusic());
                }
                break;
            }
            case 84: {
                // 音频提取
                String directoryPath = FileUtils.joinPaths(getComposition2().editorDirectory, "musics");
                if (!new File(directoryPath).exists()) {
                    new File(directoryPath).mkdirs();
                }
                int random = (int) (Math.random() * 10000);
                String outPath = FileUtils.joinPaths(directoryPath, "提取音乐-" + random + ".wav");

                ConvertFileManager.pickAndConvertVideo(getActivity2(), outPath, new ConvertFileManager.ResultCallback() {
                    @Override
                    @SuppressLint("IntentReset")
                    public void onSuccess(LocalMedia result, String outPath) {
                        getActivity2().dismissLoadingLater();
                        MediaFileHelper.FileInfo info = new MediaFileHelper().getFileInfo(outPath);
                        if (info != null) {
                            addMusicFromAsset(info, "", getCurrentTime());
                        }
                    }

                    @Override
                    public void onError(LocalMedia result, String message) {
                        getActivity2().showToast(getActivity2().getResources().getString(com.aldatro.video.R.string.convert_fail));
                        getActivity2().dismissLoadingLater();
                    }
                });
                break;
            }
            case 95: {
                // The voice change handler is built here when first used, not in initHandlers.
                if (tagHandler == null) {
                    childHandlers.add(tagHandler = new VoiceChangeHandler<>(getEditState(), container, createEditCallback(new TimelineHost() {
                    })));
                }
                tagHandler.showEditMenu(getSelection());
                break;
            }
            case 97: {
                if (scrollHandler != null) {
                    scrollHandler.showEditMenu(getSelection());
                }
                break;
            }
            case 106: {
                // 人声分离
                boolean vip = UserSession.getInstance().isReady();
                if (vip) {
                    startVocalSeparation();
                } else {
                    getActivity2().showVipPage("人声分离");
                }
                break;
            }
            case 113: {
                if (sourceHandler != null) {
                    sourceHandler.showEditMenu(getSelection());
                }
                break;
            }
            case 22: {
                ARouter.getInstance().build("/ui/editor/AudioSelectActivity")
                        .withInt("selectedType", 0).withInt("selectFrom", 1)
                        .withTransition(R.anim.picture_anim_up_in, 0)
                        .navigation(getActivity2(), 10081);
                break;
            }
            case 23: {
                // Recording needs RECORD_AUDIO. If it is not granted yet, the record menu opens
                // only from the permission callback.
                if (ContextCompat.checkSelfPermission(getActivity2(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    getActivity2().checkPermissions("音频录制需要打开录音权限，永久拒绝需要手动开启！", () -> copyHandler.showEditMenu(getSelection()), Manifest.permission.RECORD_AUDIO);
                } else {
                    copyHandler.showEditMenu(getSelection());
                }
                break;
            }
            case 24:
                addHandler.showEditMenu(getSelection());
                break;
            case 25: {
                music = getSelectedMusic();
                if (music != null && volumeHandler != null) {
                    // Builds the volume range from the start time in seconds and the trim
                    // duration.
                    TimeRange range = new TimeRange();
                    range.setStartTime(music.startTime.doubleValue());
                    range.setDuration(music.musicTrimRange.getDurationL());
                    volumeHandler.bindVolume(getSelection(), music.music.getUrl(), music.volume, range);
                }
                break;
            }
            case 27:
            case 36869: {
                removeSelected(this::deleteMusic);
                break;
            }
            // Code 70 falls through to 36865, so both duplicate the selected music.
            case 70: // 复制

            case 36865:
                duplicateMusic();
                break;
            case 36866: { // 分割左边
                splitMusicAtEdge(true);
                break;
            }
            case 36868: { // 分割右边
                splitMusicAtEdge(false);
                break;
            }
            case 26: // 分割
            case 36867: {
                splitMusicAtCursor();
                break;
            }
        }
    }

    public MediaAssetsComposition.AttachedMusic addMusicFromAsset(MediaFileHelper.FileInfo info, String lrc, long timelineMs) {
        recordEdit("添加音乐");
        MediaAssetsComposition.AttachedMusic music = new MediaAssetsComposition.AttachedMusic();
        music.startTime = (double)timelineMs / microsPerSecond;
        music.musicTrimRange.setStartTime(0);
        if (info.duration <= 0) {
            NvsAVFileInfo avInfo = KeyframeEditor.getAvFileInfo(info.path);
            if (avInfo != null) {
                info.duration = avInfo.getDuration() / 1000;
            }
        }
        music.musicTrimRange.setDuration(info.duration * 1000);
        music.music.setUrl(info.path, getComposition2().editorDirectory);
        music.music.name = info.name;
        music.music.hifiMusicId = info.label;
        music.music.duration = (int) Math.ceil((double) info.duration / 1000);
        if (!TextUtils.isEmpty(lrc)) {
            music.musicText.formatLrcText(timelineMs, timelineMs + music.musicTrimRange.getDurationL(), lrc);
        }
        getComposition2().getAttachedMusic().add(music);

        createMusicItem(music, timelineMs);
        getEditor().addAttachedMusic(music);

        postExportVipCheck();
        return music;
    }

    /**
     * Names a vocal track after its source. An empty name becomes the current "MM-dd HH:mm"
     * followed by "(2)". Any text from "-人声" onward is removed, and a trailing "(n)" with exactly
     * one "(" is raised to n+1. "song" gives "song-人声(2)" and "song-人声(2)" gives "song-人声(3)".
     * "song(1)" gives "song(1)-人声(2)" because the base is kept whole there.
     */
    String generateVocalName(String old) {
        if (old.isEmpty()) {
            String name = new SimpleDateFormat("MM-dd HH:mm").format(new Date());
            name += "(2)";
            return name;
        }
        String source = old;
        if (old.contains("-人声")) {
            String[] res = old.split("-人声");
            if (res.length > 0) {
                source = res[0];
            }
        }
        if (old.contains("(") && old.endsWith(")")) {
            String[] res = old.split("\\(");
            if (res.length == 2) {
                String num = res[1].substring(0, res[1].length() - 1);
                if (num.length() > 0) {
                    try {
                        int number = Integer.parseInt(num);
                        source += ("-人声" + String.format(Locale.getDefault(), "(%d)", number + 1));

                        return source;
                    } catch (Exception e) {
                        LogUtils.error(className, "copy name error: " + old);
                    }
                }
            }
        }
        source += ("-人声" + "(2)");
        return source;
    }

    public AudioRecordHandler<?> getRecordHandler() {
        return copyHandler;
    }

    public TextReadHandler<TextReadHandler.ReadHost> getVoiceHandler() {
        return voiceHandler;
    }

    /**
     * Inset changes are also passed to the record handler, once it exists.
     */
    @Override
    public void onInsetChanged(int max) {
        super.onInsetChanged(max);
        if (copyHandler != null) {
            copyHandler.onInsetChanged(max);
        }
    }

    @Override
    public void handleEvent(BaseEvent event) {
        super.handleEvent(event);
        // A reset composition rebuilds the music items from the composition.
        if (event instanceof ResetCompositionEvent) {
            refreshItems(ViewTag.TAG_VIEW_MUSIC, false);
        }
    }

    /**
     * Order matters: the main music menu is pushed, then the child handlers are created, then the
     * items are drawn under the music tag.
     */
    @Override
    public void showEditMenu(SelectedAsset asset) {
        super.showEditMenu(asset);
        MenuManager.getInstance().push(FuncItemType.MusicMain, asset, this::statisticsFunc);
        initHandlers();
        setDefaultDismissListener();
        refreshItems(ViewTag.TAG_VIEW_MUSIC, true);
    }

    /**
     * Dialog work is moved onto the main thread so this can be called from any thread.
     */
    @Override
    public void showLoading(LoadingType type) {
        MainThreadHelper.getInstance().runOnMain(() -> showSeparationProgress(type));
    }
}
