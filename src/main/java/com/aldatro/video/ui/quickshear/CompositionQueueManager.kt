/*
 * Keeps a process-wide undo/redo history of quick-edit compositions as two stacks of copies, plus
 * a copy of the current state. recordComposition pushes a tagged snapshot and wipes the redo
 * history. Undo and redo each first save the caller's live composition onto the opposite stack,
 * then pop and return a snapshot, showing its tag in a toast. After a record, listeners learn
 * whether undo and redo are available from an EventBus event posted on the main thread. Undo and
 * redo report the same flags through their callback instead.
 */
package com.aldatro.video.ui.quickshear

import base.toast.ToastUtils
import com.base.basetoolutilsmodule.log.LogUtils
import com.aldatro.video.model.ResetViewRefreshEvent
import com.aldatro.video.utils.MainThreadHelper
import org.greenrobot.eventbus.EventBus
import java.util.Stack

class CompositionQueueManager private constructor() {
    companion object {

        /**
         * Created lazily on first access, under a lock, so only one instance is ever built.
         */
        val instance: CompositionQueueManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            CompositionQueueManager()
        }

        /**
         * The event reads both stacks when the main-thread runnable executes, so it reflects the
         * history at that moment rather than at scheduling time.
         */
        private fun CompositionQueueManager.notifyResetViewRefresh() {
            EventBus.getDefault().post(
                ResetViewRefreshEvent(
                    !this.undoStack.isEmpty(),
                    !this.redoStack.isEmpty()
                )
            )
        }
    }

    private val undoStack = Stack<QuickShearComposition>()
    private val redoStack = Stack<QuickShearComposition>()
    private var currentComposition: QuickShearComposition? = null

    private fun pushUndo(composition: QuickShearComposition) {
        undoStack.add(composition)
    }

    private fun pushRedo(composition: QuickShearComposition) {
        redoStack.add(composition)
    }

    fun recordComposition(composition: QuickShearComposition, tag: String) {
        // Cover compositions are never recorded, and the redo history stays intact for them.
        if (composition.isCover) {
            return
        }
        // Sorts the caller's composition in place before it is copied, so both the snapshot and
        // the caller see the sorted order.
        composition.sort()
        val copyCompostion = QuickShearComposition()
        composition.copyProperty(copyCompostion)
        copyCompostion.tipsTagKey = tag
        val current = currentComposition
        if (current == null) {
            currentComposition = copyCompostion
            pushUndo(copyCompostion)
        } else {
            // On later records the current state becomes a separate untagged copy, so the undo
            // snapshot and currentComposition never share one instance.
            currentComposition = QuickShearComposition()
            composition.copyProperty(currentComposition!!)
            pushUndo(copyCompostion)
        }
        // A new edit makes the previously undone states unreachable, so redo history is dropped.
        redoStack.clear()
        MainThreadHelper.getInstance().runOnMain {
            this@CompositionQueueManager.notifyResetViewRefresh()
        }
    }

    fun redo(
        composition: QuickShearComposition,
        callback: ((hasUndo: Boolean, hasRedo: Boolean) -> Unit)
    ): QuickShearComposition? {
        // An empty redo history returns null and changes nothing, without invoking the callback.
        if (redoStack.isEmpty()) return null
        val copyComposition = QuickShearComposition()
        composition.copyProperty(copyComposition)
        pushUndo(copyComposition)
        val redoComposition = redoStack.pop()
        // Flags are computed after both the push and the pop, so hasUndo is always true here.
        callback.invoke(!undoStack.isEmpty(), !redoStack.isEmpty())

        if (redoComposition == null) return currentComposition
        try {
            val tipsInfo = redoComposition.tipsTagKey
            ToastUtils.show("撤回：" + tipsInfo)
            // The saved state takes the popped entry's label, so stepping back to it later shows
            // the same text.
            copyComposition.tipsTagKey = tipsInfo
        } catch (e: java.lang.Exception) {
            LogUtils.exception("CompositionQueueManager", e)
        }
        // currentComposition gets its own copy, while the popped instance itself is returned to
        // the caller.
        currentComposition = QuickShearComposition()
        redoComposition.copyProperty(currentComposition!!)
        return redoComposition
    }

    fun undo(
        composition: QuickShearComposition,
        callback: ((hasUndo: Boolean, hasRedo: Boolean) -> Unit)
    ): QuickShearComposition? {
        // An empty undo history returns null and changes nothing, without invoking the callback.
        if (undoStack.isEmpty()) return null
        val copyComposition = QuickShearComposition()
        composition.copyProperty(copyComposition)
        pushRedo(copyComposition)
        val undoComposition = undoStack.pop()
        // hasRedo is always true here because a state was just pushed onto the redo stack.
        callback.invoke(!undoStack.isEmpty(), !redoStack.isEmpty())

        if (undoComposition == null) return currentComposition
        try {
            val tipsInfo = undoComposition.tipsTagKey
            ToastUtils.show("撤回：" + tipsInfo)
            copyComposition.tipsTagKey = tipsInfo
        } catch (e: java.lang.Exception) {
            LogUtils.exception("CompositionQueueManager", e)
        }
        currentComposition = QuickShearComposition()
        undoComposition.copyProperty(currentComposition!!)
        return undoComposition
    }

    /**
     * Resets all history without posting an event, so listeners keep their last flags.
     */
    fun clear() {
        currentComposition = null
        undoStack.clear()
        redoStack.clear()
    }

    /**
     * Stores the given instance itself, whereas every other path keeps a copy.
     */
    fun setCurrentComposition(composition: QuickShearComposition) {
        currentComposition = composition
    }
}
