/*
 * Keeps undo and redo stacks of ImageFixComposition snapshots, each a new instance filled through
 * copyProperty. save records the caller's state and empties redo. undo and redo push the caller's
 * state onto the opposite stack, pop their own and write the popped state back into the caller's
 * object. After each change the callback is told whether each stack is non-empty.
 */
package com.aldatro.video.ui.edit.imagefix

import com.aldatro.video.model.ImageFixComposition
import java.util.Stack

/**
 * 图片修复合成的撤销/重做历史记录。
 */
class CompositionHistory {

    /**
     * Latest state handled by save, undo or redo; null until the first save and again after clear.
     */
    private var currentComposition: ImageFixComposition? = null
    private val undoStack = Stack<ImageFixComposition>()
    private val redoStack = Stack<ImageFixComposition>()

    fun setCurrentComposition(composition: ImageFixComposition) {
        this.currentComposition = composition
    }

    private fun pushUndo(composition: ImageFixComposition) {
        undoStack.add(composition)
    }

    private fun pushRedo(composition: ImageFixComposition) {
        redoStack.add(composition)
    }

    /**
     * Pushes a copy of the caller's state onto the undo stack; the redo stack is emptied.
     */
    fun save(
        composition: ImageFixComposition,
        callback: (canUndo: Boolean, canRedo: Boolean) -> Unit
    ) {
        val toMark = ImageFixComposition()
        composition.copyProperty(toMark)
        // On the first save the same snapshot serves as currentComposition and as the undo entry;
        // later saves build a separate instance for each.
        if (currentComposition == null) {
            currentComposition = toMark
            pushUndo(toMark)
        } else {
            currentComposition = ImageFixComposition()
            composition.copyProperty(currentComposition!!)
            pushUndo(toMark)
        }
        redoStack.clear()
        callback(undoStack.isNotEmpty(), redoStack.isNotEmpty())
    }

    fun undo(
        composition: ImageFixComposition?,
        callback: (canUndo: Boolean, canRedo: Boolean) -> Unit
    ): ImageFixComposition? {
        // An empty stack returns null and skips the callback, leaving both stacks untouched.
        if (undoStack.isEmpty()) {
            return null
        }
        val toMark = ImageFixComposition()
        if (composition != null) {
            composition.copyProperty(toMark)
        }
        // The caller's state goes to redo before the pop, so the callback already counts it: one
        // undo entry and none to redo gives callback(false, true).
        pushRedo(toMark)
        val get = undoStack.pop()
        callback(undoStack.isNotEmpty(), redoStack.isNotEmpty())
        if (get == null) {
            return currentComposition
        } else {
            currentComposition = ImageFixComposition()
            if (composition != null) {
                composition.copyProperty(currentComposition!!)
            }
            // The popped snapshot is written into the caller's object, which is returned, so the
            // caller keeps the same instance.
            get.copyProperty(composition)
            return composition
        }
    }


    fun redo(
        composition: ImageFixComposition?,
        callback: (canUndo: Boolean, canRedo: Boolean) -> Unit
    ): ImageFixComposition? {
        if (redoStack.isEmpty()) {
            return null
        }
        val toMark = ImageFixComposition()
        if (composition != null) {
            composition.copyProperty(toMark)
        }
        // Mirror of undo: the caller's state moves to the undo stack and the top redo entry is
        // restored.
        pushUndo(toMark)
        val get = redoStack.pop()
        callback(undoStack.isNotEmpty(), redoStack.isNotEmpty())
        if (get == null) {
            return currentComposition
        } else {
            currentComposition = ImageFixComposition()
            if (composition != null) {
                composition.copyProperty(currentComposition!!)
            }
            get.copyProperty(composition)
            return composition
        }
    }


    /**
     * Stacked snapshots are released before the stacks are emptied; the caller's own object is
     * never among them, since every push is a new instance.
     */
    fun clear() {
        currentComposition = null
        undoStack.forEach {
            it.release()
        }
        undoStack.clear()
        redoStack.forEach {
            it.release()
        }
        redoStack.clear()
    }
}
