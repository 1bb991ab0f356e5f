/*
 * Keeps undo and redo history for an edited template composition and saves that composition to
 * disk and to the cached draft list. Edits enter through pushComposition, which stacks a snapshot,
 * clears redo and posts the two availability flags on the main thread. Undo and redo push a
 * snapshot of the live composition onto the opposite stack and copy the popped snapshot back into
 * it in place. latestComposition holds a baseline copy that the sync methods compare against to
 * mark changes. Successful pushes, undos and redos end in saveComposition, which, unless
 * compositionType is 3 or 5, writes composition.json and updates the draft list on a background
 * thread.
 */
package com.aldatro.video.ui.edit.imagefix

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.text.TextUtils
import com.base.basetoolutilsmodule.log.LogUtils as Debug
import com.base.basemodule.cache.DataCache
import com.base.basetoolutilsmodule.log.LogUtils
import com.aldatro.video.model.AllTemplateBean
import com.aldatro.video.model.RefreshDrafts
import com.aldatro.video.model.ResetViewRefreshEvent
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper
import com.aldatro.video.ui.editor.file.FileUtils
import com.aldatro.video.ui.template.model.MediaAssetsComposition
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition
import com.aldatro.video.ui.template.model.VideoEffects
import com.aldatro.video.utils.FileSizeUtils
import com.aldatro.video.utils.MainThreadHelper
import org.greenrobot.eventbus.EventBus
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Stack

/**
 * Only created through the lazy instance in the companion, so all callers share one pair of stacks
 * and one baseline.
 */
class CompositionHistoryManager private constructor() {

    /**
     * Snapshots to return to on undo, newest on top; filled by pushComposition and redo.
     */
    private val undoStack = Stack<TemplateMediaAssetsComposition>()
    /**
     * Snapshots to return to on redo; filled only by undo and emptied by any new pushComposition
     * or by clear.
     */
    private val redoStack = Stack<TemplateMediaAssetsComposition>()
    /**
     * Baseline copy used by syncChangeFlags, syncMusicChanges and syncEffectChanges; null until
     * the first push or setLatestComposition, and again after clear.
     */
    private var latestComposition: TemplateMediaAssetsComposition? = null

    private  fun pushRedo(composition: TemplateMediaAssetsComposition) {
        redoStack.add(composition)
    }

    private fun pushUndo(composition: TemplateMediaAssetsComposition) {
        undoStack.add(composition)
    }

    /**
     * Posts whether each stack is non-empty, undo first and redo second; an empty stack gives
     * false.
     */
    private fun postHistoryState() {
        EventBus.getDefault().post(
            ResetViewRefreshEvent(
                !undoStack.isEmpty(),
                !redoStack.isEmpty()

            )
        )
    }

    /**
     * Sums range.durationL over all assets, e.g. assets of 2000 and 3500 give 5500; an empty asset
     * list gives 0.
     */
    private fun computeDuration(composition: TemplateMediaAssetsComposition): Long {
        var duration = 0L
        composition.assets.forEach {
            duration += it.range.durationL
        }
        return duration
    }

    private fun postRefreshDrafts() {
        EventBus.getDefault().post(RefreshDrafts())
    }

    fun pushComposition(composition: TemplateMediaAssetsComposition, tag: String) {
        // Cover compositions are never recorded or saved here.
        if (composition.isCover) {
            return
        }
        // Sorted before copying so the snapshot holds the sorted order.
        composition.sort()
        val snapshot = TemplateMediaAssetsComposition()
        composition.copyProperty(snapshot)
        // The tag is kept on the snapshot so undo and redo can carry it over to the entry they
        // push on the opposite stack.
        snapshot.tipsTagKey = tag
        // Both branches stack the same snapshot; the first push reuses it as the baseline, while
        // later pushes give the baseline its own copy of the current state.
        if (latestComposition == null) {
            latestComposition = snapshot
            pushUndo(snapshot)
        } else {
            latestComposition = TemplateMediaAssetsComposition()
            composition.copyProperty(latestComposition!!)
            pushUndo(snapshot)
        }
        // A new edit discards every redo step.
        redoStack.clear()
        // The flags are posted on the main thread; the save that follows runs in the background.
        MainThreadHelper.getInstance().runOnMain {
            postHistoryState()
        }
        saveComposition(composition)

    }

    /**
     * 重做：当前状态压入撤销栈，恢复重做栈顶的快照
     */
    fun redo(composition: TemplateMediaAssetsComposition, callback: (Boolean, Boolean) -> Unit): TemplateMediaAssetsComposition? {
        // With an empty redo stack nothing changes, the callback is not called and null is
        // returned.
        if (redoStack.isEmpty()) {
            return null
        }
        val snapshot = TemplateMediaAssetsComposition()
        composition.copyProperty(snapshot)
        // The current state goes on the undo stack before popping, so the redo can itself be
        // undone.
        pushUndo(snapshot)
        val redoComposition = redoStack.pop()
        // Called after the pop, so the flags show the stacks as they stay; e.g. an empty undo
        // stack and one redo entry before the call give (true, false).
        callback(!undoStack.isEmpty(), !redoStack.isEmpty())
        if (redoComposition == null) {
            return latestComposition
        }
        try {
            val tipsTagKey = redoComposition.tipsTagKey
            Debug.d("撤回：$tipsTagKey")
            // The new undo entry takes the tag of the step being redone, so undoing it later logs
            // the same tag.
            snapshot.tipsTagKey = tipsTagKey
        } catch (e: Exception) {
            LogUtils.exception("CompositionQueueManager", e)
        }
        // The baseline becomes the state being left, copied before the popped snapshot overwrites
        // the caller's composition in place.
        latestComposition = TemplateMediaAssetsComposition()
        composition.copyProperty(latestComposition!!)
        redoComposition.copyProperty(composition)
        saveComposition(composition)
        // Returns the same object that was passed in, now holding the restored state.
        return composition
    }

    /**
     * 撤销：当前状态压入重做栈，恢复撤销栈顶的快照
     */
    fun undo(composition: TemplateMediaAssetsComposition, callback: (Boolean, Boolean) -> Unit): TemplateMediaAssetsComposition? {
        // With an empty undo stack nothing changes, the callback is not called and null is
        // returned.
        if (undoStack.isEmpty()) {
            return null
        }
        val snapshot = TemplateMediaAssetsComposition()
        composition.copyProperty(snapshot)
        pushRedo(snapshot)
        val undoComposition = undoStack.pop()
        // E.g. one undo entry and an empty redo stack before the call give (false, true).
        callback(!undoStack.isEmpty(), !redoStack.isEmpty())
        if (undoComposition == null) {
            return latestComposition
        }
        try {
            val tipsTagKey = undoComposition.tipsTagKey
            Debug.d("撤回：$tipsTagKey")
            snapshot.tipsTagKey = tipsTagKey
        } catch (e: Exception) {
            LogUtils.exception("CompositionQueueManager", e)
        }
        latestComposition = TemplateMediaAssetsComposition()
        composition.copyProperty(latestComposition!!)
        undoComposition.copyProperty(composition)
        saveComposition(composition)
        return composition
    }

    /**
     * Resets history and baseline without posting the flags or saving.
     */
    fun clear() {
        latestComposition = null
        undoStack.clear()
        redoStack.clear()
    }

    /**
     * Returns the path of the written file, or an empty string when there is no editor directory;
     * a failed write is only logged and the path is still returned.
     */
    fun saveCompositionJson(composition: TemplateMediaAssetsComposition): String {
        if (TextUtils.isEmpty(composition.editorDirectory)) {
            return ""
        }
        val jsonObject = composition.toJson()
        //保存改动后的composition
        val jsonPath = FileUtils.joinPaths(composition.editorDirectory, "composition.json")
        if (!FileUtils.writeStringToFile(jsonPath, jsonObject.toString())) {
            LogUtils.error("saveCache", "saveJsonToLocal failed")
        }
        return jsonPath
    }

    @JvmOverloads
    fun saveComposition(mComposition: TemplateMediaAssetsComposition, bitmap: Bitmap? = null, updateDrafts: Boolean = false) {
        // Does not wait for the save; all work is queued by saveCompositionAsync.
        saveCompositionAsync(mComposition, bitmap, updateDrafts, null)
    }

    @SuppressLint("SimpleDateFormat")
    fun saveCompositionAsync(mComposition: TemplateMediaAssetsComposition, bitmap: Bitmap?, updateDrafts: Boolean, runnable: Runnable?) {
        // compositionType 3 or 5 skips saving entirely, so the runnable is then never run.
        if (compositionType == 3 || compositionType == 5) {
            return
        }
        // The caller's object is passed by reference and read later on the background thread.
        MainThreadHelper.getInstance().runOnBackground {
            saveCompositionCache(mComposition, updateDrafts, bitmap, runnable)
        }
    }

    @SuppressLint("SimpleDateFormat")
    private fun saveCompositionCache(mComposition: TemplateMediaAssetsComposition, updateDrafts: Boolean, bitmap: Bitmap?, runnable: Runnable?) {
        try {
            // An empty editor directory is replaced by an output path from MediaFileHelper and
            // stored on the composition, so saveCompositionJson has a directory to write into.
            if (TextUtils.isEmpty(mComposition.editorDirectory)) {
                mComposition.editorDirectory = MediaFileHelper.getOrCreateOutputPath("")
            }
            val jsonPath = saveCompositionJson(mComposition)
            // The draft list is read from the DataCache key templateAllItem, or starts as a new
            // bean when absent.
            val allTemplateBean = DataCache.getInstance().getObject("templateAllItem", AllTemplateBean::class.java) ?: AllTemplateBean()
            var removeItem: AllTemplateBean.TemplateItem? = null
            if (allTemplateBean.items != null) {
                // An existing draft with the same composition.json path is updated instead of a
                // new one being added.
                for (item in allTemplateBean.items) {
                    if (jsonPath == item.compositionPath) {
                        removeItem = item
                        break
                    }
                }
            } else {
                allTemplateBean.items = ArrayList()
            }
            val items = removeItem ?: AllTemplateBean.TemplateItem()
            items.type = compositionType
            items.compositionPath = jsonPath
            items.duration = computeDuration(mComposition)
            // createTime is refreshed on every save, while name and thumbnail path are set only
            // when still empty.
            items.createTime = System.currentTimeMillis()
            if (updateDrafts) {
                // The folder size is measured only when updateDrafts is true.
                items.fileSize = FileSizeUtils.getFileSize(mComposition.editorDirectory, 1).toLong()
            }
            if (TextUtils.isEmpty(items.name)) {
                // The default name is month-day hour:minute of the first save.
                val simpleDateFormat = SimpleDateFormat("MM-dd HH:mm")
                items.name = simpleDateFormat.format(Date())
            }
            val audioInfo = mComposition.audioRecorderInfo
            if (audioInfo != null) {
                items.content = audioInfo.content
            }
            if (TextUtils.isEmpty(items.thumbnailImg)) {
                items.thumbnailImg = mComposition.editorDirectory + "/thumbnail.jpg"
            }
            // A given bitmap is written as PNG to thumbnailImg, replacing the previous thumbnail.
            if (bitmap != null) {
                FileUtils.saveBitmapAsPng(bitmap, items.thumbnailImg)
            }
            items.templateFolder = mComposition.editorDirectory
            // Removing and then inserting at index 0 keeps the saved draft first in the list.
            allTemplateBean.items.remove(items)
            allTemplateBean.items.add(0, items)
            DataCache.getInstance().putObject("templateAllItem", allTemplateBean)
            // The runnable and the refresh event run on the main thread only after the cache is
            // written; an exception above skips both and is only logged.
            runnable?.let { MainThreadHelper.getInstance().runOnMain(it) }
            if (updateDrafts) {
                MainThreadHelper.getInstance().runOnMain {
                    postRefreshDrafts()
                }
            }
        } catch (e: Exception) {
            LogUtils.error("saveCache", e.message)
        }
    }

    fun setLatestComposition(composition: TemplateMediaAssetsComposition) {
        latestComposition = composition
    }

    fun syncChangeFlags(composition: TemplateMediaAssetsComposition) {
        // Covers are skipped; otherwise the composition marks its changes against the baseline,
        // when there is one.
        if (composition.isCover) {
            return
        }
        latestComposition?.let {
            composition.signChanged(it)
        }
    }

    fun syncMusicChanges(attachedMusic: MediaAssetsComposition.AttachedMusic): Boolean {
        // Reset with null first, then compared with the baseline music of the same id only when
        // there is undo history; with no match the outcome of the null call stands.
        attachedMusic.signChanged(null)
        if (undoStack.size > 0) {
            latestComposition?.let { composition ->
                for (music in composition.attachedMusic) {
                    if (music.id == attachedMusic.id) {
                        attachedMusic.signChanged(music)
                        break
                    }
                }
            }
        }
        return attachedMusic.hasChanged()
    }

    fun syncEffectChanges(videoEffect: VideoEffects): Boolean {
        // Same flow as syncMusicChanges, matching effects by id against the baseline.
        videoEffect.signChanged(null)
        if (undoStack.size > 0) {
            latestComposition?.let { composition ->
                for (effects in composition.effects) {
                    if (effects.id == videoEffect.id) {
                        videoEffect.signChanged(effects)
                        break
                    }
                }
            }
        }
        return videoEffect.hasChanged()
    }

    companion object {

        /**
         * Shared by every instance through the companion and 0 until set; saveCompositionAsync
         * reads it on each save.
         */
        private var compositionType = 0

        /**
         * Created on first access under a lock, so concurrent first calls get the same manager.
         */
        val instance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            CompositionHistoryManager()
        }

        fun setCompositionType(type: Int) {
            compositionType = type
        }
    }
}
