/*
 * Starts material downloads from the picker grid, with a gate for users whose session is not
 * ready. A selection stamps progress 3 on the item and bumps the "isMaterialLibLookTime" counter
 * in DataCache. It then downloads the file unless FileUtils already has a local copy. Once the
 * counter reaches 2 without a ready session, the selection is parked in fields and a popup offers
 * the VIP page or a reward ad, and the ad callbacks resume it. Download callbacks write progress,
 * failure or the local path into the LocalMedia and refresh its grid row.
 */
package com.aldatro.video.ui.picselect.helper;

import base.media.app.download.DownloadManager;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.basemodule.cache.DataCache;
import com.luck.picture.lib.entity.LocalMedia;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseFragment;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.picselect.adapter.MyCustomPictureImageGridAdapter;
import com.aldatro.video.ui.picselect.widget.CompletedView;
import com.aldatro.video.utils.UserSession;
import com.aldatro.video.widget.popwindow.SimpleActionPopup;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class MaterialDownloadPresenter {
    private static final String TAG = "a";
    private JFTBaseFragment fragment;
    private SimpleActionPopup popup;
    private MyCustomPictureImageGridAdapter adapter;
    /**
     * These fields hold the pending selection while the popup is shown; the reward callbacks read
     * them, so a newer gated selection replaces an older one.
     */
    private int position;
    private LocalMedia media;
    private CompletedView completedView;

    public MaterialDownloadPresenter(JFTBaseFragment fragment) {
        this.fragment = fragment;
        popup = new SimpleActionPopup(fragment.getContext(), new SimpleActionPopup.PopupListener() {
            @Override
            public void onPrimary() {
                try {
                    ((JFTBaseActivity) fragment.getActivity()).showVipPage("素材库");
                } catch (Exception e) {
                    LogUtils.exception(TAG, e);
                }
            }

            @Override
            public void onSecondary() {
                try {
                    if (fragment != null) {
                        ((JFTBaseActivity) fragment.getActivity()).showRewardAd(new JFTBaseActivity.RewardCallback() {
                            @Override
                            public void onRewardClosed() {
                                // Both reward outcomes resume the parked download and then set the
                                // counter to 2. This overwrites the increment made by
                                // markAndDownload, so later selections stay gated.
                                markAndDownload(adapter, position, media, completedView);
                                DataCache.getInstance().put("isMaterialLibLookTime", 2L);
                            }

                            @Override
                            public void onRewardVerified(Object o) {
                                markAndDownload(adapter, position, media, completedView);
                                DataCache.getInstance().put("isMaterialLibLookTime", 2L);
                            }
                        }, UserSession.getInstance().getAdText(7));
                    }
                } catch (Exception e) {
                    LogUtils.exception(TAG, e);
                }

            }
        });
    }

    /**
     * Delegates to DownloadManager.cancelAll; the listener's onCancel does nothing, so item
     * progress is left as it was.
     */
    public void cancelDownloads() {
        DownloadManager.cancelAll();
    }

    public void onMaterialSelected(MyCustomPictureImageGridAdapter adapter,
                                   int position, LocalMedia media, CompletedView view) {
        if (media == null) {
            return;
        }
        // A positive progress means the item is already marked or downloading; a failed item
        // carries -1 and can be tapped again.
        if (media.getProgress() > 0) {
            return;
        }
        // The counter counts selections. After two ungated selections it is 2, so the third
        // selection by a user without a ready session shows the popup instead.
        if (!UserSession.getInstance().isReady() && DataCache.getInstance().getInt("isMaterialLibLookTime") >= 2) {
            this.adapter = adapter;
            this.position = position;
            this.media = media;
            this.completedView = view;
            // layout resource of the popup
            popup.showAtBottom(2131493376);
            return;
        }
        markAndDownload(adapter, position, media, view);
    }

    private void markAndDownload(MyCustomPictureImageGridAdapter adapter, int position,
                                 LocalMedia media, CompletedView view) {
        // 3 is also the floor used in onProgress, so the item never reads as idle once it is
        // marked.
        media.setProgress(3);
        adapter.notifyItemChanged(position);
        int times = DataCache.getInstance().getInt("isMaterialLibLookTime");
        times++;
        DataCache.getInstance().put("isMaterialLibLookTime", times);
        downloadIfAbsent(view, adapter, media, position);
    }

    private void downloadIfAbsent(CompletedView view, MyCustomPictureImageGridAdapter adapter, LocalMedia media, int position) {
        // When a local copy exists, no download starts and the progress keeps its marked value.
        File file = FileUtils.getMaterialFile(media.getPath(), media.getMimeType());
        if (file == null) {
            downloadMaterial(view, adapter, media, position);
        }
    }

    private void downloadMaterial(final CompletedView view, final MyCustomPictureImageGridAdapter adapter,
                                  final LocalMedia media, final int position) {
        if (fragment == null || fragment.getContext() == null) {
            return;
        }
        MobclickAgent.onEvent(fragment.getContext(), "MATERIAL_VIDEO");
        String url = media.getPath();
        String type = media.getMimeType();
        String fileName = FileUtils.buildDownloadFileName(url, type);
        String dir = FileUtils.getMaterialDownloadDir();
        DownloadManager.download(media.getPath(), dir, fileName,
                false, false, new DownloadManager.DownloadListener() {
                    @Override
                    public void onProgress(float progress) {
                        // The item keeps a float progress of at least 3, while the view gets it
                        // truncated to int, so 42.7 shows as 42.
                        media.setProgress(Math.max(3, progress));
                        if (view != null) {
                            view.setProgress((int) progress);
                        }
                        if (adapter != null) {
                            adapter.notifyItemChanged(position);
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (fragment != null) {
                            fragment.showToast2("下载失败");
                        }
                        // -1 drops the item below the busy check in onMaterialSelected, so the
                        // user can retry.
                        media.setProgress(-1);
                        if (adapter != null) {
                            adapter.notifyItemChanged(position);
                        }
                    }

                    @Override
                    public void onSuccess(String path) {
                        if (fragment != null && fragment.getContext() != null) {
                            // Counts successful downloads in PrefsCache under "dayDownloadCount".
                            int count = PrefsCache.getInstance(fragment.getContext()).getInt("dayDownloadCount", 0);
                            count++;
                            PrefsCache.getInstance(fragment.getContext()).putInt2("dayDownloadCount", count);
                        }
                        if (media != null) {
                            // The downloaded file's path becomes the real path, just as
                            // LocalMediaFactory sets it when a copy already exists.
                            media.setRealPath(path);
                        }
                        if (adapter != null) {
                            adapter.notifyItemChanged(position);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }
}
