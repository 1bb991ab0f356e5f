/*
 * Lets the user pick an object detected in the current preview frame and turns its motion into
 * follow keyframes for the selected picture-in-picture asset. showEditMenu places a
 * FollowItemViewGroup over the preview and runs detectObjects. The start button runs
 * startTracking, which builds a sampling timeline on the main thread and hands it to
 * buildKeyframes on a background thread. buildKeyframes posts progress and finally finishTracking
 * back to the main thread. The shared tracking flag is set by the start and detect actions and by
 * showEditMenu, and cleared when the progress dialog is dismissed; buildKeyframes and
 * finishTracking read it to stop early and to drop results.
 */
package com.aldatro.video.ui.edit.handler.follow;

import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Size;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.hms.mlsdk.objects.MLObject;
import com.maning.mndialoglibrary.MProgressBarDialog;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.RebuildAllKeyframeView;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.model.StartEvent;
import com.aldatro.video.ui.audiofx.ImageSegmenter;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.template.model.Keyframe;
import com.aldatro.video.ui.template.model.LayerAssetComposition;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.Point;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaUtils2;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class FollowHandler<T extends TimelineHost> extends BaseEditHandler<T> {
    /**
     * Written on the main thread and read by the background sampling loop, so it is atomic.
     */
    private AtomicBoolean tracking = new AtomicBoolean(false);

    private final RelativeLayout previewLayout;
    /**
     * Holds the object-marker overlay, which is centered in it.
     */
    private final RelativeLayout container2;
    private FollowItemViewGroup followView;
    private MProgressBarDialog progressDialog;
    private TextView startButton;
    private TextView detectButton;

    public FollowHandler(EditState state, RelativeLayout workpanelContainer, TimelineHandler<T> timelineHandler) {
        super(state, workpanelContainer, timelineHandler);
        container2 = getActivity2().findViewById(R.id.fl_preview);
        previewLayout = getActivity2().findViewById(R.id.preview_view_parent);
    }

    private void startTracking() {
        // Stops with a toast until the user has tapped a marker in the overlay.
        MLObject currentObject = followView.getSelectedMLObject();
        if (currentObject == null) {
            getActivity2().showToast("请选择需要跟踪的对象");
            return;
        }

        SelectedAsset currentSelection = getSelection();
        if (currentSelection == null || currentSelection.selectedMediaAsset == null) {
            return;
        }

        progressDialog = MediaUtils2.buildLoadingDialog(getActivity2());
        progressDialog.showProgress(0, 100, "跟踪处理中：" + "0/100");
        progressDialog.setOnDismissListener(di -> onProgressDismiss(di));
        // Paired with finishEdit in finishTracking, which runs even when sampling is cancelled.
        recordEdit("画中画跟踪");
        // The sampling timeline is built here on the main thread, passed into the background job,
        // and removed in finishTracking.
        NvsTimeline timeline = getEditor().buildPreviewTimeline(getEditor().findLayerOfAsset(currentSelection.selectedMediaAsset));
        MainThreadHelper.getInstance().runOnBackground(() -> {
            buildKeyframes(currentSelection, timeline, currentObject);
        });
    }

    private void detectObjects() {
        NvsTimeline backup = getEditor().buildPreviewTimeline(getEditor().findLayerOfAsset(getSelectedMediaAsset()));
        // Grabs the frame at the playhead from a timeline built for the selected asset's layer, so
        // detection sees what that layer shows there.
        Bitmap bitmap = NvsStreamingContext.getInstance().grabImageFromTimeline(backup, getCurrentTime(), new NvsRational(1, 1));
        List<MLObject> newObjects = ImageSegmenter.getInstance().detectObjects(bitmap);
        if (newObjects == null) {
            getActivity2().showToast("未检测到可跟踪对象，请换个时间点");
            return;
        }

        // Object borders are divided by the preview layout's pixel size, so positions become
        // fractions of the preview, comparable to the asset's center.
        Size renderSize = new Size(previewLayout.getLayoutParams().width, previewLayout.getLayoutParams().height);
        // 将画中画中心附近的第一个物体去掉
        MediaAsset asset = getSelectedMediaAsset();
        if (asset != null) {
            Point assetPosition = asset.metadata.center;
            for (MLObject object : newObjects) {
                Rect rect = object.getBorder();
                int centerX = rect.left + rect.width() / 2;
                int centerY = rect.top + rect.height() / 2;
                // Example: a 1000x800 preview, asset center (0.5, 0.5), and a border at left 480,
                // top 390, 60 wide, 40 high give center (510, 410), so an offset of (0.01,
                // 0.0125). Both are within 0.03, so the object is dropped.
                Point objectPosition = new Point((double) centerX / renderSize.getWidth() - assetPosition.x, (double) centerY / renderSize.getHeight() - assetPosition.y);
                if (Math.abs(objectPosition.x) <= 0.03 && Math.abs(objectPosition.y) <= 0.03) {
                    // Removing while iterating is followed at once by break, so at most one object
                    // is dropped and the loop never advances after the removal.
                    newObjects.remove(object);
                    break;
                }
            }
        }
        // The list given here is reversed in place by setObjects.
        followView.setObjects(newObjects);
        if (newObjects.isEmpty()) {
            getActivity2().showToast("未检测到可跟踪对象，请换个时间点");
        } else {
            getActivity2().showToast("请选择需要跟踪的对象");
        }
    }

    /**
     * Returns null when the list is null or has no object of the given type. With no previous
     * position it returns the first object of that type. Otherwise it returns the object whose
     * border center is nearest, in preview pixels, to the previous normalized position scaled by
     * renderSize.
     */
    private MLObject findClosestObject(List<MLObject> objects,int type, Point preObjectPosition, Size renderSize) {
        if (objects == null) {
            return null;
        }

        double minDistance = Double.MAX_VALUE;
        MLObject closestObject = null;
        for (MLObject object : objects) {
            if (object.getTypeIdentity() != type) {
                continue;
            }
            if (preObjectPosition == null) {
                return object;
            }
            Rect rect = object.getBorder();
            int centerX = rect.left + rect.width() / 2;
            int centerY = rect.top + rect.height() / 2;

            // Example: previous (0.5, 0.5) in a 1000x800 preview is (500, 400); a center at (530,
            // 440) is 50 pixels away.
            double distance = Math.sqrt(
                    (preObjectPosition.x * renderSize.getWidth() - centerX) * (preObjectPosition.x * renderSize.getWidth() - centerX)
                            + (preObjectPosition.y * renderSize.getHeight() - centerY) * (preObjectPosition.y * renderSize.getHeight() - centerY)
            );
            if (closestObject == null) {
                closestObject = object;
            }
            if (distance < minDistance) {
                minDistance = distance;
                closestObject = object;
            }
        }
        return closestObject;
    }

    private void onProgressDismiss(DialogInterface dialog) {
        // Cancels sampling: buildKeyframes breaks on its next check, and finishTracking then
        // discards the sampled keyframes.
        tracking.set(false);
    }

    private void updateProgress(int progress) {
        progressDialog.showProgress(progress, 100, "跟踪处理中：" + progress + "/100");
    }

    /**
     * Keyframes are added only while tracking is still set. After a cancel the asset keeps the
     * list that was cleared before sampling. Saving, refreshing and releasing the sampling timeline
     * happen in both cases.
     */
    private void finishTracking(MediaAsset mediaAsset, List<Keyframe> keyframes, NvsTimeline backup) {
        // Checked before the dialog is dismissed below, because the dialog's dismiss listener
        // clears the flag.
        if (tracking.get()) {
            mediaAsset.keyframes.addAll(keyframes);
        }
        progressDialog.dismiss();
        finishEdit();
        // Refreshes the asset after its keyframe list changed, then posts the selection and a
        // rebuild event so that the views that show keyframes redraw.
        getEditor().reloadAsset(mediaAsset);
        getEditor().reloadAsset(mediaAsset);
        getEditor().removeTimeline(backup);
        getEventBus().post(getSelection());
        getEventBus().post(new RebuildAllKeyframeView());
    }

    /**
     * Runs on a background thread. It samples the layer's showing span in steps of 22222, clipped
     * to the timeline's duration. For each sampled frame it follows the object of the chosen type
     * nearest to its last position, and stores the asset center shifted by that object's movement
     * since its first sighting.
     */
    private void buildKeyframes(SelectedAsset currentSelection, NvsTimeline backup, MLObject currentObject) {
        MediaAsset mediaAsset = currentSelection.selectedMediaAsset;
        LayerAssetComposition tail = getEditor().findLayerOfAsset(mediaAsset);
        if (tail == null) {
            return;
        }

        long startTime = tail.getShowingTimeL();
        long endTime = Math.min(tail.getShowingTimeL() + mediaAsset.range.getDurationL(), getTimeline().getDuration());
        // The old keyframes are cleared before sampling, so a cancelled run leaves the asset with
        // none.
        mediaAsset.keyframes.clear();

        Size renderSize = new Size(previewLayout.getLayoutParams().width, previewLayout.getLayoutParams().height);
        Point assetPosition = mediaAsset.metadata.getCenter();
        // Runs before any sampled keyframe is built.
        KeyframeEditor.prepareKeyframes(mediaAsset, getEditor().composition);
        Point preObjectPosition = null;
        Point startObjectPosition = null;
        List<Keyframe> keyframes = new ArrayList<>();
        for (long time = startTime; time < endTime; time += 22222L) {
            Bitmap bitmap = NvsStreamingContext.getInstance().grabImageFromTimeline(backup, Math.min(time, getTimeline().getDuration()), new NvsRational(1, 1));
            List<MLObject> newObjects = ImageSegmenter.getInstance().detectObjects(bitmap);
            // The type is taken from the object the user picked. Later frames are matched only by
            // type and by distance, not by identity.
            MLObject closestObject = findClosestObject(newObjects, currentObject.getTypeIdentity(), preObjectPosition, renderSize);
            // 未找到目标物体时跳过此帧
            if (closestObject == null) {
                continue;
            }
            Keyframe keyframe = new Keyframe();
            // Keyframe times are relative to the layer's showing time, so the first sample is at
            // 0.
            keyframe.setTimeL(time - startTime);
            keyframe.isFollow = true;
            // 使用视频的原始scale
            keyframe.scale = mediaAsset.metadata.scale;
            keyframe.scaleX = mediaAsset.metadata.scaleX;
            keyframe.scaleY = mediaAsset.metadata.scaleY;
            keyframe.rotation = mediaAsset.metadata.rotation;
            keyframe.opacity = (float) mediaAsset.videoAdjust.getOpacity();

            Rect rect = closestObject.getBorder();
            int centerX = rect.left + rect.width() / 2;
            int centerY = rect.top + rect.height() / 2;
            Point objectPosition = new Point((double) centerX / renderSize.getWidth(),  (double)centerY / renderSize.getHeight());
            preObjectPosition = new Point(objectPosition.x, objectPosition.y);
            // 第一帧的位置要记录下来
            if (startObjectPosition == null) {
                // The first frame in which the object is found anchors the motion. Its keyframe
                // keeps the asset's own center, and later keyframes add the object's offset from
                // this anchor.
                keyframe.center = new Point(assetPosition.x, assetPosition.y);
                startObjectPosition = objectPosition;
            } else {
                // Example: asset center (0.3, 0.4), anchor (0.5, 0.5), object now at (0.55, 0.45)
                // gives a center of (0.35, 0.35).
                keyframe.center = new Point(objectPosition.x - startObjectPosition.x + assetPosition.x, objectPosition.y - startObjectPosition.y + assetPosition.y);
            }
            keyframes.add(keyframe);
            // The cancel check comes after the current frame's keyframe was added. finishTracking
            // discards the whole list anyway, because the flag is still false.
            if (tracking.get() == false) {
                break;
            }
            try {
                Thread.sleep(1);
                // 更新进度
                int progress = (int) ((float) (time - startTime) / (endTime - startTime) * 100);
                MainThreadHelper.getInstance().runOnMain(() -> {
                            updateProgress(progress);
                        }
                );
            } catch (InterruptedException e) {
                LogUtils.exception(logTag, e);
            }
        }
        // Runs whether the loop finished or broke, so the dialog, the edit entry and the sampling
        // timeline are always closed out.
        MainThreadHelper.getInstance().runOnMain(() -> {
            finishTracking(mediaAsset, keyframes, backup);
        });
    }

    private void onStartClick(View v) {
        // Set before startTracking, because a previous dismiss may have left it false.
        tracking.set(true);
        startTracking();
    }

    private void onDetectClick(View v) {
        MediaAsset asset = getSelectedMediaAsset();
        if (asset == null) {
            return;
        }
        tracking.set(true);
        // Detection runs synchronously on the main thread. Any earlier markers are replaced only
        // when it finds objects.
        detectObjects();
        getEditor().reloadAsset(asset);
        getEditor().reloadAsset(asset);
        getEventBus().post(new RebuildAllKeyframeView());
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.item_follow_item;
    }

    @Override
    public void resetView() {
        super.resetView();
        if (container2 != null && followView != null) {
            // Removes only the overlay. followView keeps its reference until showEditMenu replaces
            // it.
            container2.removeView(followView);
        }
    }

    @Override
    public void handleEvent(BaseEvent te) {
        super.handleEvent(te);
        if (te instanceof SelectedAsset) {
            // A cleared selection or a StartEvent removes the overlay, because it belongs to one
            // selected asset.
            if (((SelectedAsset) te).selectedMediaAsset == null) {
                resetView();
            }
        } else if (te instanceof StartEvent) {
            resetView();
        }
    }

    @Override
    public void showEditMenu(SelectedAsset currentSelection) {
        super.showEditMenu(currentSelection);
        // Any earlier overlay is removed so that only one sits over the preview.
        if (followView != null) {
            container2.removeView(followView);
        }
        followView = new FollowItemViewGroup(getActivity2());
        // Sized to the preview layout, so marker pixel positions line up with the sizes used to
        // normalize positions in detectObjects and buildKeyframes.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(previewLayout.getLayoutParams().width, previewLayout.getLayoutParams().height);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        container2.addView(followView, rlp);
        // Detection runs as soon as the menu opens, so markers appear without pressing the detect
        // button.
        detectObjects();
        startButton = contentView.findViewById(R.id.tv_start);
        detectButton = contentView.findViewById(R.id.tv_detect);
        startButton.setOnClickListener(v -> {
            onStartClick(v);
        });
        tracking.set(true);
        detectButton.setOnClickListener(v -> {
            onDetectClick(v);
        });
    }
}
