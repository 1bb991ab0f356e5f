/*
 * Plays the album's selected music inside a bottom edit panel and lets the user trim its start.
 * showEditMenu inflates the panel, rebuilds the MediaPlayer from the selection's path, and adds a
 * MusicTrimView; each trim change seeks to the new trim start and resumes playback. The playing
 * flag holds what the player should be doing, and syncPlayback applies it. resetView tears the
 * player down, resets the base view on the main thread and tells the callback that music was
 * released.
 */
package com.aldatro.video.ui.musicalbum;

import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.utils.MainThreadHelper;

import java.io.File;

public class AlbumMusicHandler <T extends AlbumMusicHandler.AudioCallback> extends BaseEditHandler<T> {
    private FrameLayout trackContainer;

    private MediaPlayer mediaPlayer;

    private boolean playing;

    /**
     * Passed to MusicTrimView; its trim start is read again on each change callback.
     */
    public MusicAlbumActivity.MusicSelection musicItem;

    /**
     * 回调接口
     */
    public interface AudioCallback extends TimelineHost {
        void onMusicReleased();
    }

    /**
     * 初始化
     *
     * @param state  状态
     * @param root   控制器的容器
     * @param target 回调
     */
    public AlbumMusicHandler(EditState state, RelativeLayout root, MusicAlbumActivity.MusicSelection musicItem, TimelineHandler<T> target) {
        super(state, root, target);
        mediaPlayer = new MediaPlayer();
        playing = false;
        this.musicItem = musicItem;
    }

    private void prepareMediaPlayer() {
        try {
            // An existing local file is opened by its path; any other string goes straight to
            // setDataSource as a remote source. Failures during setup are logged and swallowed,
            // leaving the handler with a player that may not be prepared.
            String mediaPath = musicItem.compositionUri;
            File file = new File(mediaPath);
            if (mediaPlayer != null) mediaPlayer.release();
            mediaPlayer = new MediaPlayer();
            if (file.exists()) {
                // 本地文件
                mediaPlayer.setDataSource(file.getPath());
            } else {
                // 网络
                mediaPlayer.setDataSource(mediaPath);
            }
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    long startTime = musicItem.getTrimStartTime();
                    // seekTo takes milliseconds, so the trim start is divided by 1000 before the
                    // cast: a trim start of 2,500,000 seeks to 2500.
                    seekAndPlay((int) (startTime / 1000));
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                }
            });
        }catch (Exception e) {
            LogUtils.exception(logTag,e);
        }
    }

    private void releaseBase() {
        super.resetView();
    }

    private void pausePlayback() {
        // A no-op when already paused, so pausing twice does not call the player again.
        if (!playing) return;
        playing = false;
        mediaPlayer.pause();
    }

    private void syncPlayback() {
        if (mediaPlayer != null) {
            if (playing) {
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }
        }
    }

    /**
     * Pause, seek, then set playing and let syncPlayback start the player, so the seek is applied
     * before playback resumes.
     */
    private void seekAndPlay(int targetTime) {
        pausePlayback();
        mediaPlayer.seekTo(targetTime);
        playing = true;
        syncPlayback();
    }

    @Override
    public void resetView() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Only the base view reset is posted to the main thread; the player release and
        // onMusicReleased run on the calling thread, so the callback can fire before the view is
        // reset.
        MainThreadHelper.getInstance().runOnMain(() -> {
            releaseBase();
        });
        if(editTarget != null) editTarget.onMusicReleased();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_bottom_edit_music;
    }

    @Override
    public void showEditMenu(SelectedAsset newAsset) {
        super.showEditMenu(newAsset);
        trackContainer = contentView.findViewById(R.id.media_tracks);
        prepareMediaPlayer();

        MusicTrimView musicTrimView = new MusicTrimView(getActivity2());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        trackContainer.addView(musicTrimView, params);
        musicTrimView.setMusicContext(musicItem);
        musicTrimView.setChangedCallback(new MusicTrimView.ChangedCallback() {
            @Override
            public void onChanged() {
                long startTime = musicItem.getTrimStartTime();
                seekAndPlay((int) (startTime / 1000));
            }
        });
    }
}
