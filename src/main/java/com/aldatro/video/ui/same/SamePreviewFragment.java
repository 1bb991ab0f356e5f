/*
 * Plays a template's looping preview video on a SurfaceView and, when asked, downloads the
 * template archive and sends the user to an editor. onStart builds a fresh MediaPlayer and
 * registers the surface callback. surfaceCreated loads the proxied preview URL and prepares it;
 * when prepared, the player seeks to seekPosition and starts only if shouldPlay is set. Lifecycle
 * callbacks, taps and editor launches share the playback state in seekPosition, shouldPlay,
 * wasPlaying and surfaceReady. startDownload stores categoryId and a finish callback, and
 * processDownloadedTemplate then dispatches on item.type to either PAG/template.json handling or
 * composition.json handling, each ending in a media picker or an editor route.
 */
package com.aldatro.video.ui.same;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.media.app.download.DownloadManager;
import base.media.app.download.FileDownloader;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.alibaba.android.arouter.launcher.ARouter;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.f.RequestOptions;
import com.google.gson.Gson;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.base.JFTBaseFragment;
import com.aldatro.video.model.MaterialLimitBean;
import com.aldatro.video.model.PhotoMovieListBean;
import com.aldatro.video.model.TemplateBean;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.model.MagicEffect;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.utils.HashUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.utils.StatusBarUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.libpag.PAGFile;

/**
 * movieItem is assigned directly by newInstance; the playback, text and download paths all read
 * it, and the surface and text setup skip their work when it is null.
 */
public class SamePreviewFragment extends JFTBaseFragment {


    /**
     * Replaced on every onStart, created on demand in surfaceCreated, and released and nulled by
     * releasePlayer, so most uses check it for null first.
     */
    private MediaPlayer         mediaPlayer;
    /**
     * Set by startDownload and run at the end of processDownloadedTemplate whatever the template
     * type turned out to be.
     */
    private Runnable            finishCallback;
    private PhotoMovieListBean.PhotoMovieItem movieItem;
    /**
     * Null until startDownload sets it; only forwarded to TemplateMeiCeActivity.
     */
    private String categoryId;
    private Uri                 previewUri;
    /**
     * Playback position in milliseconds, captured by pauseVideo and applied in seekToSavedPosition
     * once a newly created surface has prepared the video, so playback resumes where it was paused
     * instead of at 0.
     */
    private int                 seekPosition = 0;
    /**
     * Assigned in initSurface; surfaceCreated hands it to setDisplay before any data source is
     * set.
     */
    private SurfaceHolder       surfaceHolder;
    /// Surface是否ready
    private boolean surfaceReady               = false;
    /// 初始化的时候是否需要继续播放视频
    private boolean shouldPlay                 = true;
    /**
     * The bound views are set by SamePreviewFragment_ViewBinding and cleared to null by unbind in
     * onDestroyView.
     */
    @BindView(R.id.surfaceView)
    SurfaceView     surfaceView;
    @BindView(R.id.avLoading)
    LinearLayout    avLoading;
    @BindView(R.id.tvTitle)
    TextView        tvTitle;
    @BindView(R.id.tvDesc)
    TextView        tvDesc;
    /**
     * Shown whenever playback is paused by any path and hidden whenever it is started again.
     */
    @BindView(R.id.ivPause)
    ImageView ivPause;
    /**
     * Obtained from ButterKnife.bind in onCreateView and released in onDestroyView.
     */
    private Unbinder unbinder;

    /**
     * Kept as one final instance so initSurface can remove it before adding it, which prevents
     * duplicate registrations on the same holder.
     */
    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surfaceReady = true;
            // Normally onStart has already built the player; this covers the case where
            // releasePlayer has nulled it.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            mediaPlayer.setDisplay(surfaceHolder);
            // With no item there is nothing to load, but the display is still attached to the new
            // surface.
            if (movieItem == null) {
                return;
            }
            try {
                // reset returns the player to the idle state, which setDataSource requires, even
                // after surfaceDestroyed has stopped it or an earlier item was prepared.
                mediaPlayer.reset();
                // The preview address is passed through the application's proxy, and the player
                // opens the URL the proxy returns rather than movieItem.preview itself.
                String proxyUrl = JFTBaseApplication.getProxy(getActivity()).getProxyUrl(
                        movieItem.preview);
                mediaPlayer.setDataSource(getActivity(), Uri.parse(proxyUrl));
                mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                mediaPlayer.setDisplay(surfaceView.getHolder());
                mediaPlayer.setLooping(true);
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(mp -> seekToSavedPosition(mp));
                // Returning false leaves the error unhandled; the loading overlay is hidden only
                // after a seek completes, so it remains visible after an error.
                mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                    return false;
                });
            } catch (IOException e) {
                // Clearing the flag makes resumeVideo do nothing and lets the next onStart run
                // initSurface again.
                surfaceReady = false;
                LogUtils.exception(tag, e);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Once the surface is gone, resumeVideo stops starting the player; stop leaves it in
            // the stopped state, which is why surfaceCreated resets it before reuse.
            surfaceReady = false;
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
        }

        // Second step of the chain prepared, then seek, then seek complete, then start. On the
        // first showing seekPosition is 0; after a pause at 12000 ms the rebuilt surface resumes
        // at 12000.
        private void seekToSavedPosition(MediaPlayer mp) {
            if (mediaPlayer == null) {
                return;
            }
            mediaPlayer.seekTo(seekPosition);
            mediaPlayer.setOnSeekCompleteListener(mp2 -> startPlaybackAfterSeek(mp2));
        }

        // When shouldPlay is false, because of a tap or an editor launch, the video stays prepared
        // and paused, but the loading overlay is still hidden.
        private void startPlaybackAfterSeek(MediaPlayer mp) {
            if (shouldPlay) {
                mediaPlayer.start();
            }
            // The 500 ms delay keeps the loading view up briefly after playback begins.
            MainThreadHelper.getInstance().runOnMainDelayed(() -> hideLoading(), 500);
        }

        // avLoading can already be null here because the delayed task may run after unbind.
        private void hideLoading() {
            if (avLoading != null) {
                avLoading.setVisibility(View.GONE);
            }
        }
    };



    /**
     * Runs from onStart only while surfaceReady is false; it sets the flag at once so later starts
     * do not register again, and it shows the loading view until the first seek completes.
     */
    private void initSurface() {
        surfaceReady = true;
        avLoading.setVisibility(View.VISIBLE);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Removing before adding keeps exactly one registration of surfaceCallback on the holder.
        surfaceHolder.removeCallback(surfaceCallback);
        surfaceHolder.addCallback(surfaceCallback);
    }

    /**
     * The button is disabled while downloading and re-enabled on both success and failure.
     * Progress is shown as a whole percentage, and on success the saved path is handed on for type
     * dispatch.
     */
    private void downloadTemplate(TextView view, PhotoMovieListBean.PhotoMovieItem item) {
        view.setEnabled(false);
        view.setText("开始下载");
        view.setBackgroundResource(R.drawable.template_progress_down);

        DownloadManager.DownloadCallback listener = new DownloadManager.DownloadCallback() {
            @Override
            public void onFailure() {
                view.setEnabled(true);
                showToast2("下载失败");
                view.setBackgroundResource(R.drawable.template_download_normal);
            }

            @Override
            public void onSuccess(String filePath) {
                view.setEnabled(true);
                view.setText("开始制作");
                view.setBackgroundResource(R.drawable.template_button);

                File file = new File(filePath);
                // The saved path is split into its parent directory (with a trailing slash) and
                // its name; later steps look for template.json, main.pag, music.mp3 or
                // composition.json under unzipDir + unzipName.
                String unzipDir = file.getParent() + "/";
                String unzipName = file.getName();
                processDownloadedTemplate(unzipDir, unzipName, item);
            }

            @Override
            public void onProgress(float progress) {
                // The cast truncates toward zero, so a progress of 42.7 is shown as "42%".
                view.setText((int)progress + "%");
            }
        };
        String zipUrl = item.zip;
        // The file name is md5Lower16 of the zip URL, so a given URL always maps to the same name
        // inside the template download directory.
        DownloadManager.download(zipUrl, FileUtils.getTemplateUnzipDownloadDir(), HashUtils.md5Lower16(zipUrl), listener);
    }

    /**
     * The item is stored as a plain field and is not placed in the fragment's arguments.
     */
    public static SamePreviewFragment newInstance(PhotoMovieListBean.PhotoMovieItem item) {
        SamePreviewFragment fragment = new SamePreviewFragment();
        fragment.movieItem = item;
        return fragment;
    }

    /**
     * Registered in onStart; once the video dimensions are known, the surface is resized to fit.
     */
    private void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        adjustSurfaceSize();
    }

    private void showParseError() {
        showToast2("模版解析异常, 请重新下载");
    }

    /**
     * Used when the composition has no replaceable assets: the editor opens with an empty media
     * list under request code 1, usage is reported, and the preview is paused.
     */
    private void openTemplateEditor(String editorPath, PhotoMovieListBean.PhotoMovieItem item) {
        ARouter.getInstance().build("/ui/same/TemplateMeiCeActivity")
                .withString("filePath", editorPath)
                .withInt("isFree", item.free)
                .withString("categoryId", categoryId)
                .withString("templateName", item.title)
                .withParcelableArrayList("medias", new ArrayList<>())
                .navigation(getActivity(), 1);
        reportTemplateUsed(item.id);
        postPause();
    }

    /**
     * Records whether the video was playing before pausing, so restoreIfWasPlaying resumes only a
     * video the user had left running.
     */
    public void pauseAndRemember() {
        if (mediaPlayer != null) {
            wasPlaying = mediaPlayer.isPlaying();
        }
        pauseVideo();
    }

    private boolean wasPlaying = false;


    /**
     * Opens a picker with one slot per replaceable asset. Each slot name is five random characters
     * followed by the asset's duration (for a duration of 3.0, five characters then "3.0"), and
     * faceFlags is passed alongside in the same order.
     */
    private void pickMediaAndOpenEditor(
            List<Float>         durations,
            List<Boolean>       faceFlags,
            PhotoMovieListBean.PhotoMovieItem          item,
            String              templateDir
    ) {
        try {
            int n = durations.size();
            String[] names = new String[n];
            for (int i = 0; i < durations.size(); i++) {
                names[i] =
                        HashUtils.generateRandomString(5) +
                        durations.get(i);
            }

            // The cast requires the hosting activity to be a JFTBaseActivity; otherwise the outer
            // catch logs the failure and no picker opens.
            MediaFileUtils.openMediaPickerWithFlags((JFTBaseActivity) getActivity(), n, true, false, names, faceFlags,
                    new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult(List<LocalMedia> medias) {
                            try {
                                // The cast requires the picker to return an ArrayList; a
                                // ClassCastException is caught and logged below, and no editor
                                // opens.
                                ArrayList<LocalMedia> selectedMedias = (ArrayList<LocalMedia>) medias;
                                ARouter.getInstance().build("/ui/same/TemplateMeiCeActivity")
                                        .withInt("isFree", item.free)
                                        .withString("filePath", templateDir)
                                        .withString("categoryId", categoryId)
                                        .withString("templateName", item.title)
                                        .withParcelableArrayList("medias", selectedMedias)
                                        .navigation(getActivity(), 1);
                                reportTemplateUsed(item.id);
                                // Pausing after navigation also clears shouldPlay, so returning
                                // from the editor does not restart the preview.
                                postPause();
                            } catch (Exception e) {
                                LogUtils.exception(tag, e);
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        } catch (Exception e) {
            LogUtils.exception(tag, e);
        }
    }

    /**
     * Runs on a background thread from openEditor. It reads template.json by concatenating its
     * lines, parses it with Gson, and sizes the picker from material_limit. Any failure, including
     * a missing file, is only logged.
     */
    private void parseTemplateAndPick(
            String          templatePath,
            String          moduleName,
            String          musicPath,
            boolean         isMainPag
    ) {
        try {
            String line;
            StringBuilder sb = new StringBuilder();
            String          jsonFileName = templatePath + File.separator + "template.json";
            File            jsonFile = new File(jsonFileName);
            InputStreamReader isr = new InputStreamReader(new FileInputStream(jsonFile));
            BufferedReader  br = new BufferedReader(isr);
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
            isr.close();

            Gson        gson = new Gson();
            TemplateBean data = gson.fromJson(sb.toString(), TemplateBean.class);
            MaterialLimitBean limit = data.getMaterial_limit();

            // max_counts is used only when it lies in 1..15: a value of 8 gives 8 slots, while 0,
            // a negative value, 20 or a missing limit give 15.
            int  maxCount = 15;
            if (limit != null && limit.max_counts > 0 && limit.max_counts <= 15) {
                maxCount = limit.max_counts;
            }
            // Every slot name is five random characters followed by "0".
            String[] names = new String[maxCount];
            for (int i = 0; i < maxCount; i++) {
                names[i] =
                        HashUtils.generateRandomString(5) +
                        0;
            }
            MediaFileUtils.openMediaPickerWithFlags(getActivity(), maxCount, true, true, names,
                    new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult(List<LocalMedia> medias) {
                            try {
                                ArrayList<LocalMedia> selectedMedias = (ArrayList<LocalMedia>) medias;
                                // SameEditorActivity is opened without a request code, unlike the
                                // TemplateMeiCeActivity routes.
                                ARouter.getInstance().build("/ui/same/SameEditorActivity")
                                        .withString("moduleName", moduleName)
                                        .withString("filePath", templatePath)
                                        .withString("musicPath", musicPath)
                                        .withBoolean("isMainPag", isMainPag)
                                        .withParcelableArrayList("medias", selectedMedias)
                                        .navigation();
                                postPause();
                            } catch (Exception e) {
                                LogUtils.exception(tag, e);
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        } catch (Exception e) {
            LogUtils.exception(tag, e);
        }
    }

    @Override
    public View createContentView() {
        // The layout is inflated with no parent, so root layout params from the XML are not
        // applied.
        return getLayoutInflater().inflate(R.layout.fragment_same_preview, null);
    }

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        setTitleVisible(false);
        StatusBarUtils.setLightStatusBar(false, getActivity());
    }

    /**
     * Posts the pause to the main thread because it touches ivPause and is called from picker and
     * editor launch paths.
     */
    private void postPause() {
        MainThreadHelper.getInstance().runOnMain(() -> {
            pausePlayback();
        });
    }

    /**
     * Unlike pauseVideo, this clears shouldPlay and does not save seekPosition, so onResume and
     * surface-ready playback both stay paused.
     */
    private void pausePlayback() {
        try {
            shouldPlay = false;
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
            ivPause.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            LogUtils.exception(tag, e);
        }
    }

    public void restoreIfWasPlaying() {
        if (mediaPlayer != null && wasPlaying) {
            resumeVideo();
        }
    }

    /**
     * Returns one duration per replaceable asset, in the composition's order, each cast to float;
     * a null asset list gives an empty list.
     */
    public static List<Float> getReplaceableDurations(TemplateMediaAssetsComposition composition) {
        List<MediaAsset> imageAssets = composition.getReplaceableAssets();
        composition.getReplaceableAssets();
        if (imageAssets == null) {
            return new ArrayList<>();
        }
        List<Float> out = new ArrayList<>();
        for (MediaAsset asset : imageAssets) {
            float duration = (float) asset.getRange().getDuration();
            out.add(duration);
        }
        return out;
    }

    /**
     * One picker slot name per source path, in order: the file's name (empty for a missing path).
     */
    public static List<String> getPreviewPaths(List<String> sourcePaths) {
        List<String> out = new ArrayList<>();
        for (String path : sourcePaths) {
            out.add(path == null ? "" : new File(path).getName());
        }
        return out;
    }

    /**
     * Builds a list parallel to getReplaceableDurations: an entry is true only when the asset has
     * a magic effect that sets requireFace or has type "face". Assets without an effect yield
     * false, and a null list yields an empty one.
     */
    private List<Boolean> getReplaceableFaceFlags(TemplateMediaAssetsComposition composition) {
        List<Boolean>    out = new ArrayList<>();
        List<MediaAsset> imageAssets;
        imageAssets = composition.getReplaceableAssets();
        composition.getReplaceableAssets();
        if (imageAssets == null) {
            return new ArrayList<>();
        }
        for (MediaAsset asset : imageAssets) {
            if (!asset.hasMagicEffect()) {
                out.add(false);
                continue;
            }
            MagicEffect effect = asset.magicEffect;
            out.add(effect.requireFace ||
                    "face".equals(effect.type));
        }
        return out;
    }

    /**
     * Moves composition parsing off the calling thread; the results come back to the main thread
     * inside processComposition.
     */
    public void processTemplateAsync(String templatePath, PhotoMovieListBean.PhotoMovieItem item) {
        MainThreadHelper.getInstance().runOnBackground(
                () -> processComposition(templatePath, item)
        );
    }

    /**
     * PAG mode loads the file on the calling thread and offers one picker slot per image in it.
     * Any other mode parses template.json on a background thread. Both paths lead to
     * SameEditorActivity with the same extras.
     */
    public void openEditor(
            String          moduleName,
            String          templatePath,
            String          musicPath,
            boolean         isMainPag
    ) {
        if (isMainPag) {
            PAGFile pagFile = PAGFile.Load(templatePath);
            int maxCount = pagFile.numImages();
            String[] names = new String[maxCount];
            for (int i = 0; i < maxCount; i++) {
                names[i] =
                        HashUtils.generateRandomString(5) +
                        0;

            }
            MediaFileUtils.openMediaPickerWithFlags(getActivity(), maxCount, true, true, names,
                    new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult(List<LocalMedia> medias) {
                            try {
                                ArrayList<LocalMedia> selectedMedias = (ArrayList<LocalMedia>) medias;
                                ARouter.getInstance().build("/ui/same/SameEditorActivity")
                                        .withString("moduleName", moduleName)
                                        .withString("filePath", templatePath)
                                        .withString("musicPath", musicPath)
                                        .withBoolean("isMainPag", isMainPag)
                                        .withParcelableArrayList("medias", selectedMedias)
                                        .navigation();
                                postPause();
                            } catch (Exception e) {
                                LogUtils.exception(tag, e);
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        } else {
            MainThreadHelper.getInstance().runOnBackground(
                    () -> parseTemplateAndPick(templatePath, moduleName, musicPath, isMainPag)
            );
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Binding happens after the base class creates the view; the returned unbinder is released
        // in onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player and then deletes the downloaded archive for movieItem.
        releasePlayer();
        deleteZipFile();
    }

    /**
     * stop then release frees the decoder; nulling the field makes the null checks elsewhere skip
     * work, and surfaceCreated builds a new player if needed.
     */
    public void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the bound views are null, which is why hideLoading checks avLoading.
        unbinder.unbind();
    }

    @Override
    public void onPause() {
        super.onPause();
        // pauseVideo also stores the position, so the next prepared surface seeks back to it.
        pauseVideo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A video paused by a tap or an editor launch stays paused when the fragment comes back.
        if (shouldPlay) {
            resumeVideo();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Any previous player is released before a new one replaces it on each start.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> onVideoSizeChanged(mp, width, height));

            if (movieItem != null) {
                previewUri = Uri.parse(movieItem.preview);
                tvDesc.setText(movieItem.desc);
                tvTitle.setText(movieItem.title);
            }
            surfaceView.setBackgroundColor(Color.parseColor("#00000000"));
            // The callback is registered only on the first start or after a data source error
            // cleared surfaceReady.
            if (!surfaceReady) {
                initSurface();
            }
        } catch (Exception e) {
            LogUtils.exception(tag, e);
        }
    }

    /**
     * Stores the current position before pausing; with no player, nothing happens and ivPause
     * keeps its state.
     */
    public void pauseVideo() {
        try {
            if (mediaPlayer != null) {
                seekPosition = mediaPlayer.getCurrentPosition();
                mediaPlayer.pause();
                ivPause.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            LogUtils.exception(tag, e);
        }
    }

    public void resumeVideo() {
        // Nothing starts while the surface is missing; surfaceCreated starts playback itself once
        // preparation completes.
        if (surfaceReady) {
            resumePlayback(seekPosition, previewUri);
        }
    }

    /**
     * Starts the current player and hides ivPause; failures are only logged.
     */
    private void resumePlayback(int seekPosition, Uri videoUri) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
            ivPause.setVisibility(View.GONE);
        } catch (Exception e) {
            LogUtils.exception(tag, e);
        }
    }

    /**
     * Removes the downloaded file for this item's zip URL; called from onDestroy.
     */
    public void deleteZipFile() {
        if (movieItem != null) {
            FileUtils.deleteDownloadedFile(movieItem.zip);
        }
    }

    /**
     * Scales the video to fit inside the SurfaceView's current size while keeping its aspect
     * ratio, then centres the view. For a 1920x1080 video in a 720x1280 view, the ratios are 2.667
     * and 0.844, so scale is 2.667 and the view becomes 720x405. A 1080x1920 video in the same
     * view gives 720x1280. Failures, such as a null player, are only logged.
     */
    public void adjustSurfaceSize() {
        int surfaceWidth;
        int surfaceHeight;
        int videoWidth;
        int videoHeight;
        float       scale;

        try {
            videoWidth = mediaPlayer.getVideoWidth();
            videoHeight = mediaPlayer.getVideoHeight();
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                scale = Math.max((float)videoWidth / (float)surfaceView.getWidth(), (float)videoHeight / (float)surfaceView.getHeight());
            } else {
                scale = Math.max((float)videoWidth / (float)surfaceView.getWidth(), (float)videoHeight / (float)surfaceView.getHeight());
            }
            surfaceWidth = (int)Math.ceil((double)((float)videoWidth / scale));
            surfaceHeight = (int)Math.ceil((double)((float)videoHeight / scale));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(surfaceWidth, surfaceHeight);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            surfaceView.setLayoutParams(params);
        } catch (Exception e) {
            LogUtils.exception(tag, e);
        }
    }

    /**
     * The only entry point to the download flow; categoryId and finishCallback must be stored
     * before the download starts because its callbacks read them.
     */
    public void startDownload(TextView textView, String categoryId, Runnable finishCallback) {
        this.finishCallback = finishCallback;
        this.categoryId = categoryId;
        downloadTemplate(textView, movieItem);
    }

    /**
     * Each tap flips shouldPlay. If the video is playing, or the flip just cleared the flag, the
     * player pauses; otherwise it starts. For example, a tap on a running video pauses it, and a
     * second tap sets shouldPlay to true on a stopped player and starts it.
     */
    @Override
    @OnClick({R.id.surfaceView})
    public void onViewClick(View view) {
        super.onViewClick(view);
        switch (view.getId()) {
            case R.id.surfaceView:
                if (mediaPlayer != null) {
                    shouldPlay = !shouldPlay;
                    if (mediaPlayer.isPlaying() || !shouldPlay) {
                        mediaPlayer.pause();
                        ivPause.setVisibility(View.VISIBLE);
                    } else {
                        mediaPlayer.start();
                        ivPause.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    /**
     * Runs on a background thread. An empty or missing composition.json deletes the archive and
     * the extracted folder and shows a parse error on the main thread. Otherwise it requests the
     * composition's resources, builds per-asset durations and face flags, and opens either the
     * editor directly or the picker on the main thread.
     */
    private void processComposition(String templatePath, PhotoMovieListBean.PhotoMovieItem item) {
        String jsonFileName = FileUtils.joinPaths(templatePath, "composition.json");
        String jsonContent = FileUtils.readTextFile(jsonFileName);
        if (TextUtils.isEmpty(jsonContent)) {
            FileUtils.deleteDownloadedFile(item.zip);
            com.base.basetoolutilsmodule.file.FileUtils.deleteDirectory(new File(templatePath));
            MainThreadHelper.getInstance().runOnMain(() -> showParseError());
            return;
        }
        TemplateMediaAssetsComposition composition =
                new TemplateMediaAssetsComposition(templatePath);
        JFTBaseApplication.instance.getTemplateManager().downloadComposition((JFTBaseActivity) getActivity(),
                composition, new FileDownloader.DownloadCallback());

        List<Float>     durations = getReplaceableDurations(composition);
        List<Boolean>   faceFlags = getReplaceableFaceFlags(composition);

        // With no replaceable assets there is nothing to pick, so the editor opens with an empty
        // media list.
        if (durations.size() <= 0) {
            MainThreadHelper.getInstance().runOnMain(
                    () -> openTemplateEditor(templatePath, item)
            );
            return;
        }
        MainThreadHelper.getInstance().runOnMain(
                () -> pickMediaAndOpenEditor(durations, faceFlags, item, templatePath)
        );
    }

    /**
     * Reports usage of the template id through the presenter; errors are only logged, so
     * navigation is never blocked.
     */
    private void reportTemplateUsed(String templateId) {
        try {
            presenter.tryPhotoMovie(templateId, new RequestOptions(false, false, this));
        } catch (Exception e) {
            LogUtils.exception(tag, e);
        }
    }

    /**
     * Dispatches on item.type. For "10", it uses template.json if present, else main.pag, else it
     * records false under the download's name in the settings, shows an error and deletes the
     * archive. Types "11" and "3" both go to composition processing. Any other type does nothing
     * except run finishCallback.
     */
    private void processDownloadedTemplate(
            String unzipDir, String unzipName,
            PhotoMovieListBean.PhotoMovieItem item) {
        if (TextUtils.equals(item.type, "10")) {
            StringBuilder jsonFileName =
                    new StringBuilder(unzipDir + unzipName + File.separator + "template.json");
            File jsonFile = new File(jsonFileName.toString());

            StringBuilder musicFileName =
                    new StringBuilder(unzipDir + unzipName + File.separator + "music.mp3");

            if (jsonFile.exists()) {
                // This mode receives the extracted directory and reads template.json from it on a
                // background thread.
                openEditor(item.title, unzipDir + File.separator + unzipName, musicFileName.toString(), false);
                reportTemplateUsed(item.id);
            } else {
                StringBuilder pagFileName =
                        new StringBuilder(unzipDir + unzipName + File.separator + "main.pag");

                File pagFile = new File(pagFileName.toString());
                if (pagFile.exists()) {
                    // PAG mode receives the path of main.pag itself, not the directory.
                    openEditor(item.title, pagFileName.toString(), musicFileName.toString(), true);
                    reportTemplateUsed(item.id);
                } else {
                    JFTBaseApplication.instance.getSettings().putBoolean(unzipName, false);

                    showToast2("很抱歉，该模版无法识别，请重新下载尝试");
                    FileUtils.deleteDownloadedFile(item.zip);
                }
            }
        }
        else    if (TextUtils.equals(item.type, "11")) {
            String templatePath = unzipDir + unzipName;
            processTemplateAsync(templatePath, item);
        }
        else    if (TextUtils.equals(item.type, "3")) {
            String templatePath = unzipDir + unzipName;
            processTemplateAsync(templatePath, item);
        }

        // Runs once the editor or picker has been started or queued, and also when the template
        // was rejected or its type matched nothing.
        if (finishCallback != null) {
            finishCallback.run();
        }
    }

}
