/*
 * Opens a popup of music effects, first making sure the bundled effects archive has been unpacked.
 * showEditMenu calls loadMusicEffects, which runs on a background thread and checks the
 * "hasLoadEffects" flag in shared config. If the flag is unset it unzips the archive into the
 * app's external files folder with a progress dialog, then sets the flag and shows the popup;
 * otherwise it shows the popup straight away. Dialog, popup and toast work is posted back to the
 * main thread. A picked effect is passed to the edit target as an EffectSelectListener.
 */
package com.aldatro.video.ui.edit.handler;

import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.maning.mndialoglibrary.MProgressBarDialog;
import com.aldatro.video.R;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaUtils2;
import com.aldatro.video.widget.popwindow.MusicPopWindow;

import java.io.IOException;

public class MusicEffectHandler<T extends MusicEffectHandler.EffectSelectListener> extends BaseEditHandler<T> {

    private final MediaFileHelper musicLoader;
    private final MProgressBarDialog progressDialog;
    private MusicPopWindow effectPopup;

    /**
     * Uses the constructor without a parent layout; the progress dialog is built once here from
     * the activity and reused by every load.
     */
    public MusicEffectHandler(EditState operationState, TimelineHandler<T> observer) {
        super(operationState, observer);
        musicLoader = new MediaFileHelper();
        progressDialog = MediaUtils2.buildLoadingDialog(getActivity2());
    }

    @Override
    protected int getLayoutRes() {
        return super.getLayoutRes();
    }

    private void loadMusicEffects() {
        MainThreadHelper.getInstance().runOnBackground(new Runnable() {
            @Override
            public void run() {
                if (musicLoader == null) return;
                try {
                    // The flag lets the unzip run only until it first completes; later opens go
                    // straight to the popup.
                    if (!getActivity2().getSharedConfig().getBoolean("hasLoadEffects")) {
                        musicLoader.unzipFromAssets(getActivity2(), "jy_music.zip", MediaFileHelper.getExternalFilesDirPath(getActivity2()) + "/jy_music", true, new MediaFileHelper.UnzipListener() {
                            @Override
                            public void onFinish() {
                                // Set only in onFinish, so an unzip that does not finish leaves
                                // the flag unset and is tried again on the next open.
                                getActivity2().getSharedConfig().putBoolean("hasLoadEffects", true);
                                MainThreadHelper.getInstance().runOnMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (progressDialog != null)
                                            progressDialog.dismiss();
                                        showEffectPopup();
                                    }
                                });
                            }

                            @Override
                            public void onProgress(float progress) {
                                MainThreadHelper.getInstance().runOnMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (progressDialog != null)
                                            progressDialog.showProgress((int) progress, 100, (int) progress + "/100");
                                    }
                                });
                            }
                        });
                    } else {
                        MainThreadHelper.getInstance().runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                showEffectPopup();
                            }
                        });
                    }
                } catch (IOException e) {
                    LogUtils.exception(logTag, e);
                    // Clears the flag so the next open unzips again, then closes the dialog and
                    // shows an error toast from a string resource.
                    getActivity2().getSharedConfig().putBoolean("hasLoadEffects", false);
                    MainThreadHelper.getInstance().runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            getActivity2().showToast(getActivity2().getResources().getString(2131886675));
                        }
                    });
                }
            }
        });
    }

    private void showEffectPopup() {
        // The popup is created once and reused; its listener reads editTarget when an item is
        // picked, so the selection reaches whichever target is current then.
        if (effectPopup == null) {
            effectPopup = new MusicPopWindow(getActivity2(), new MusicPopWindow.MusicSelectListener() {
                @Override
                public void onMusicSelected(MediaFileHelper.FileInfo info) {
                    if (editTarget != null) {
                        ((EffectSelectListener) editTarget).onEffectSelected(info);
                    }
                }
            });
        }
        effectPopup.showAtBottom(R.layout.edit_menu_music_effect);
    }

    @Override
    public void showEditMenu(SelectedAsset selectedAsset) {
        super.showEditMenu(selectedAsset);
        // Runs after the base class has shown the menu; the popup appears once effects are ready.
        loadMusicEffects();
    }

    public interface EffectSelectListener extends TimelineHost {
        void onEffectSelected(MediaFileHelper.FileInfo effect);
    }
}
