/*
 * Shows one clickable marker per detected object over the preview and keeps the single object the
 * user selected. Each marker is a plain View placed at its object's border by size and top-left
 * margins, with the object stored as its tag. A tap marks that marker alone as selected, a long
 * press removes it, and the owner reads the choice through getSelectedMLObject.
 */
package com.aldatro.video.ui.edit.handler.follow;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.hms.mlsdk.objects.MLObject;
import com.aldatro.video.R;

import java.util.Collections;
import java.util.List;

/**
 * 跟随图标类
 */

public class FollowItemViewGroup extends FrameLayout {
    private MLObject selectedObject;

    public FollowItemViewGroup(@NonNull Context context) {
        super(context);
    }

    public FollowItemViewGroup(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FollowItemViewGroup(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void addObjectView(MLObject object) {
        if (object == null) {
            return;
        }

        View objectView = new View(getContext());
        Rect rect = object.getBorder();
        LayoutParams params = new LayoutParams(rect.width(), rect.height());
        // 放到border对应的位置
        params.setMargins(rect.left, rect.top, 0, 0);

        objectView.setBackgroundResource(R.drawable.ic_follow);
        // Later children draw on top. Because setObjects reverses the list first, the first
        // detected object ends up topmost.
        this.addView(objectView, params);
        objectView.setSelected(false);
        objectView.setTag(object);
        objectView.setOnClickListener(view -> selectObjectView(view));
        objectView.setOnLongClickListener(view -> removeObjectView(view));
    }

    private boolean removeObjectView(View view) {
        // Compares by reference against the tag, so removing the selected marker clears the
        // selection.
        if (view.getTag() == selectedObject) {
            selectedObject = null;
        }
        this.removeView(view);
        this.postInvalidate();
        // Returning true consumes the long press, so no tap follows it.
        return true;
    }

    private void selectObjectView(View view) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Keeps at most one marker in the selected state.
            child.setSelected(child == view);
        }
        selectedObject = (MLObject)view.getTag();
    }

    public void setObjects(List<MLObject> objects) {
        // A null or empty list returns at once, leaving the existing markers and selection
        // untouched.
        if (objects == null || objects.size() <= 0) {
            return;
        }

        this.removeAllViews();
        // Reverses the caller's list in place, not a copy.
        Collections.reverse(objects);
        for (int i = 0; i < objects.size(); i++) {
            addObjectView(objects.get(i));
        }
    }

    public MLObject getSelectedMLObject() {
        return selectedObject;
    }
}
