/*
 * Applies "same as me" actions, picked in SameSetPopup, from the currently selected text entity to
 * the other text entities in the composition. onSameSetSelected shows a loading tip and waits 500
 * ms on the main thread; handleSameSetModel then dispatches on the chosen enum. Each branch ends
 * by dismissing the tip, either directly after synchronous work or through a Runnable passed down
 * the async chains. Style copying and auto line wrapping run on a background thread, then move
 * back to the main thread to call finishEdit, refresh or notify, and run the Runnable. The batch
 * loops iterate a copy of videoTextEntities, except AutoLineAll, which passes the composition's
 * own list.
 */
package com.aldatro.video.ui.edit.handler;

import android.util.Size;
import android.widget.RelativeLayout;

import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.model.VEditorSameSetModel;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.imagefix.TextEntityHelper;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.template.model.MediaAssetsComposition;
import com.aldatro.video.ui.template.model.Point;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.widget.popwindow.SameSetPopup;

import java.util.ArrayList;
import java.util.List;

public class SameSetTextHandler<T extends SameSetTextHandler.TextHandlerListener> extends BaseEditHandler<T> {

    /**
     * Built in the constructor with onSameSetSelected as its selection callback.
     */
    private final SameSetPopup sameSetPopup;

    public SameSetTextHandler(EditState editState, RelativeLayout relativeLayout, TimelineHandler<T> timelineHandler) {
        super(editState, relativeLayout, timelineHandler);
        sameSetPopup = new SameSetPopup(getActivity2(),
                model -> this.onSameSetSelected(model));
    }

    /**
     * 动画与选中文字一致
     */
    private void applyAnimationToAll(VideoTextEntity item) {
        if (item == null) {
            return;
        }

        MediaAssetsComposition composition = getComposition2();
        // The loop runs over a copy of the list, and nothing is recorded when the composition has
        // no text.
        List<VideoTextEntity> videoTextEntities = new ArrayList<VideoTextEntity>(composition.videoTextEntities);
        if (videoTextEntities.isEmpty()) return;

        recordEdit("动画一致");
        for (VideoTextEntity entity : videoTextEntities) {
            if (entity == item) continue;

            // A null source animation clears the animation on every other entity. Otherwise each
            // target gets the result of its own copy() call instead of the source's animation
            // object.
            if (item.animation == null) {
                entity.setAnimation(null);
                getEditor().updateTextEntity(entity, true);
            } else {
                VideoTextEntity.VideoTextAnimation animation = item.animation.copy();
                entity.animation = animation;
                getEditor().updateTextEntity(entity, true);
            }
        }
    }

    /**
     * 字体大小对齐
     */
    private void applyFontSizeToAll(VideoTextEntity item) {
        if (item == null) {
            return;
        }

        MediaAssetsComposition composition = getComposition2();
        List<VideoTextEntity> videoTextEntities = new ArrayList<VideoTextEntity>(composition.videoTextEntities);
        if (videoTextEntities.isEmpty()) return;

        recordEdit("文字大小一致");
        for (VideoTextEntity entity : videoTextEntities) {
            if (entity == item) continue;
            // These two checks skip any entity whose isLanguageTrans flag differs from the
            // source's. For example, a source flagged true changes only other entities flagged
            // true.
            if (item.isLanguageTrans && !entity.isLanguageTrans) continue;
            if (!item.isLanguageTrans && entity.isLanguageTrans) continue;
            entity.setFontSizeInPercent(item.getFontSizeInPercent());
            getEditor().updateTextEntity(entity, false);
        }
    }

    /**
     * 上下位置对齐
     */
    private void alignVerticalToAll(VideoTextEntity item) {
        if (item == null) {
            return;
        }

        MediaAssetsComposition composition = getComposition2();
        List<VideoTextEntity> videoTextEntities = new ArrayList<VideoTextEntity>(composition.videoTextEntities);
        if (videoTextEntities.isEmpty()) return;

        recordEdit("上下位置对齐");
        for (VideoTextEntity entity : videoTextEntities) {
            if (entity == item) continue;
            if (item.isLanguageTrans && !entity.isLanguageTrans) continue;
            if (!item.isLanguageTrans && entity.isLanguageTrans) continue;
            // Each target gets a new Point with the source's x and y, so no target shares the
            // source's Point object.
            entity.setPosition(new Point(item.getPosition().x, item.getPosition().y));
            getEditor().updateTextEntity(entity, false);
        }
    }

    /**
     * 水平位置居中
     */
    private void alignHorizontalToParent(VideoTextEntity item) {
        if (item == null) {
            return;
        }

        recordEdit("水平位置对齐");
        // Only the selected entity changes: x becomes 0.5, y is kept, and rotation resets to 0.
        // The event posted afterwards refreshes the selection.
        item.setPosition(new Point(0.5, item.getPosition().y));
        item.setAngle(0);
        getEditor().updateTextEntity(item, false);
        getEventBus().post(new SelectedAsset(getSelectedTextEntity()));
    }

    /**
     * 文本内容自动换行
     */
    private void autoLineWrap(List<VideoTextEntity> videoTextEntities, Runnable runnable) {
        // An empty list runs the callback at once, so the loading tip is still dismissed and no
        // edit is recorded.
        if (videoTextEntities.isEmpty()) {
            runnable.run();
            return;
        }
        recordEdit("自动换行");

        MainThreadHelper.getInstance().runOnBackground(() -> {
            layoutAllTexts(videoTextEntities, runnable);
        });
    }

    // 选中同步方式后显示加载，并延迟处理
    private void onSameSetSelected(VEditorSameSetModel model) {
        // Returns before showing the tip when either value is null, so no tip is left open.
        VideoTextEntity item = getSelectedTextEntity();
        if (model == null || item == null) return;

        showTip(BaseEditHandler.LoadingType.Style_Text);
        MainThreadHelper.getInstance().runOnMainDelayed(
                () -> handleSameSetModel(model, item),
                500
        );
    }

    // 根据枚举类型分发
    private void handleSameSetModel(VEditorSameSetModel model, VideoTextEntity item) {
        // AllSameWithMe and the two auto-wrap cases finish on another thread, so they receive the
        // dismiss call as a callback. The other cases are synchronous and dismiss right away.
        switch (model.model) {
            case AllSameWithMe:
                applyStyleToAll(item, this::dismissTipDialogAsync);
                break;
            case AlignWithMe:
                alignVerticalToAll(item);
                dismissTipDialogAsync();
                break;
            case AlignHParent:
                alignHorizontalToParent(item);
                dismissTipDialogAsync();
                break;
            case AnimWithMe:
                applyAnimationToAll(item);
                dismissTipDialogAsync();
                break;
            case FontSizeWithMe:
                applyFontSizeToAll(item);
                dismissTipDialogAsync();
                break;
            case AutoLineAll:
                List<VideoTextEntity> videoTextEntities = getComposition2().videoTextEntities;
                autoLineWrap(videoTextEntities, this::dismissTipDialogAsync);
                break;
            // Wraps only the selected entity by placing it in a one-element list.
            case AutoLine: {
                List<VideoTextEntity> items = new ArrayList<>();
                items.add(item);
                autoLineWrap(items, this::dismissTipDialogAsync);
                break;
            }
            default:
                dismissTipDialogAsync();
                break;
        }
    }

    /**
     * 样式同步完成后通知并回调
     */
    private void notifyTextUpdated(VideoTextEntity item, Runnable runnable) {
        // Runs on the main thread. finishEdit closes the edit opened by applyStyleToAll, then the
        // listener gets the source entity, and the callback dismisses the tip.
        finishEdit();
        if (editTarget != null) {
            editTarget.onEntityUpdated(item);
        }
        runnable.run();
    }

    /**
     * 批量修改 + 通知
     */
    private void applyStyleToEntities(List<VideoTextEntity> entities,
                                      VideoTextEntity item,
                                      Runnable runnable) {
        // Skips the source itself, entities with a non-empty pagCustomTexts list, and entities
        // whose isLanguageTrans differs from the source.
        for (VideoTextEntity entity : entities) {
            if (entity == item) continue;
            if (entity.textDecorator != null
                    && entity.textDecorator.pagCustomTexts != null
                    && entity.textDecorator.pagCustomTexts.size() > 0) continue;
            if (item.isLanguageTrans && !entity.isLanguageTrans) continue;
            if (!item.isLanguageTrans && entity.isLanguageTrans) continue;
            TextEntityHelper.copyStyle(entity, item);
        }

        // UI 刷新：切换到主线程调用 notifyTextUpdated
        MainThreadHelper.getInstance().runOnMain(
                () -> notifyTextUpdated(item, runnable)
        );
    }

    /**
     * 刷新选中状态并回调
     */
    private void refreshSelection(Runnable runnable) {
        // Runs on the main thread after wrapping. It closes the edit opened by autoLineWrap and
        // re-posts the selected entity so the view reflects the new line breaks.
        finishEdit();
        getEventBus().post(new SelectedAsset(getSelectedTextEntity()));
        runnable.run();
    }

    /**
     * 自动换行逻辑
     */
    private void layoutAllTexts(List<VideoTextEntity> entities, Runnable runnable) {
        // Runs on the background thread. The video size is read once and used by wrapTextToWidth
        // for every entity.
        Size videoSize = getEditor().getSize();
        for (VideoTextEntity entity : entities) {
            TextEntityHelper.wrapTextToWidth(getEditorDirectory(), entity, getActivity2(), videoSize);
        }
        MainThreadHelper.getInstance().runOnMain(
                () -> refreshSelection(runnable)
        );
    }

    /**
     * 入口：只管准备数据、记录操作、安排后台任务
     */
    private void applyStyleToAll(VideoTextEntity item, Runnable runnable) {
        // A null source or an empty composition runs the callback at once, so the tip is dismissed
        // without recording an edit.
        if (item == null) {
            runnable.run();
            return;
        }

        // 准备数据
        List<VideoTextEntity> entities = new ArrayList<>(getComposition2().videoTextEntities);
        if (entities.isEmpty()) {
            runnable.run();
            return;
        }

        recordEdit("统一所有的样式");

        // 后台线程去做批量操作
        MainThreadHelper.getInstance().runOnBackground(() -> {
            applyStyleToEntities(entities, item, runnable);
        });
    }

    /**
     * Host callback that receives the source entity after its style has been copied to the others.
     */
    public interface TextHandlerListener extends TimelineHost {

        void onEntityUpdated(VideoTextEntity selectedEntity);

    }

    /**
     * Shows the popup at the bottom using a numeric layout id, then loads its models.
     */
    public void showSameSetPopup() {
        if (sameSetPopup != null) {
            sameSetPopup.showAtBottom(2131492967);
        }
        sameSetPopup.loadModels();
    }

}
