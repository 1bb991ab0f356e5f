/*
 * Handles a tap on a row's state icon. In normal mode it hides the bean through the activity. In
 * edit mode it marks the bean shown, places it after the currently selected tools, removes it from
 * the hidden list, and leaves edit mode once no hidden tools remain.
 */
package com.aldatro.video.ui.other;

import android.view.View;

import com.aldatro.video.model.VevEditorBean;

class ToggleClickListener implements View.OnClickListener {
    final SelectEditorFuncAdapter adapter;
    final VevEditorBean bean;

    ToggleClickListener(SelectEditorFuncAdapter adapter, VevEditorBean bean) {
        this.adapter = adapter;
        this.bean = bean;
    }

    @Override
    public void onClick(View v) {
        // Passes the tap to the activity's general click handling first.
        adapter.activity.onViewClick(v);
        if (!adapter.activity.editMode) { // 是否处于编辑模式
            // 更改状态
            adapter.activity.hideFunc(bean);
        } else {
            // 显示
            bean.setShow(true);
            // For example, with 4 selected tools the restored one gets position 5, which puts it
            // after them when exitEditMode sorts.
            bean.setPosition(adapter.activity.countSelected() + 1);
            adapter.activity.visibleFuncs.remove(bean);
            adapter.replaceData(adapter.activity.visibleFuncs);

            if (adapter.activity.visibleFuncs.size() == 0) {
                // onBackPressed runs handleBack, which in edit mode only leaves edit mode and does
                // not close the screen.
                adapter.activity.onBackPressed();
            }
        }
    }
}
