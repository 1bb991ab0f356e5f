/*
 * Binds each VevEditorBean to a row showing its icon, its name and a state icon whose image
 * follows the activity's editMode: subtracting in normal mode and adding in edit mode. Each tap on
 * the state icon goes to a ToggleClickListener for that row's bean.
 */
package com.aldatro.video.ui.other;

import android.content.Context;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.aldatro.video.R;
import com.aldatro.video.model.VevEditorBean;

class SelectEditorFuncAdapter extends RecyclerAdapter<VevEditorBean> {
    /**
     * Kept so that bindItem and ToggleClickListener can read editMode and call back into the
     * activity.
     */
    final SelectEditorFuncActivity activity;

    SelectEditorFuncAdapter(SelectEditorFuncActivity activity, Context context, int... layoutResIds) {
        super(context, layoutResIds);
        this.activity = activity;
    }

    @Override
    protected void bindItem(RecyclerViewHelper helper, VevEditorBean item) {
        helper.setImageResource2(R.id.ivIcon, item.getResId());
        helper.setText2(R.id.cell_name, item.getName());
        helper.setImageResource2(R.id.ivState, !activity.editMode ? R.mipmap.icon_edit_state_subtracting : R.mipmap.icon_edit_state_adding);
        helper.getView(R.id.ivState).setOnClickListener(new ToggleClickListener(SelectEditorFuncAdapter.this, item));
    }
}
