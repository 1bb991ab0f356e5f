/*
 * Binds one aspect-ratio item layout to an AspectRatioViewState. The public constructor maps the
 * four views under the root into an array, and the private constructor takes them by index, clears
 * their tags and calls invalidateAll. A dirty mask held under the object's lock records pending
 * work: bit 0x1 means a new view state and bit 0x2 means a full invalidation. setViewState and
 * invalidateAll set a bit and request a rebind. executeBindings later takes and clears the mask,
 * reads the icon, text, colors and background from the state, and pushes them onto the views.
 */
package com.elvalia.aspectratiorecyclerviewlib.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.elvalia.aspectratiorecyclerviewlib.AspectRatioBR;
import com.elvalia.aspectratiorecyclerviewlib.aspectratio.AspectRatioViewState;
import com.elvalia.aspectratiorecyclerviewlib.aspectratio.bindingadapter.AspectRatioBindingAdapter;

public class ItemAspectRatioBindingImpl extends ItemAspectRatioBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * All bits are set at first, so hasPendingBindings is true even before the constructor's
     * invalidateAll narrows the mask to 0x2.
     */
    private long mDirtyFlags = -1L;
    /**
     * Kept private because the base class exposes only container and textView as public views.
     */
    @NonNull
    private final LinearLayout linearLayout;
    @NonNull
    private final AppCompatImageView imageView;

    public ItemAspectRatioBindingImpl(
        @Nullable DataBindingComponent bindingComponent,
        @NonNull
            View root
    ) {
        // The count 4 matches the four slots read below: 0 is the linear layout, 1 the container,
        // 2 the image view and 3 the text view. No included layouts or id table are passed.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private ItemAspectRatioBindingImpl(
        DataBindingComponent bindingComponent,
        View root,
        Object[] bindings
    ) {
        super(bindingComponent, root, 0
                , (RelativeLayout) bindings[1]
                , (AppCompatTextView) bindings[3]
        );
        this.container.setTag(null);
        this.linearLayout = (LinearLayout) bindings[0];
        this.linearLayout.setTag(null);
        this.imageView = (AppCompatImageView) bindings[2];
        this.imageView.setTag(null);
        this.textView.setTag(null);
        setRootTag(root);
        // Marks the binding dirty so the first executeBindings runs even if no state is ever set;
        // the views then get null drawables, null text and color 0.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The mask is assigned rather than ORed, because executeBindings treats 0x1 and 0x2 alike
        // and any earlier bit adds nothing.
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit counts as pending, and the lock keeps this read in step with
            // setViewState and invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Only AspectRatioBR.aspectRatio is accepted, and the object is cast, so a non-null
            // value of another type throws ClassCastException. Any other id changes nothing and
            // returns false.
            if (AspectRatioBR.aspectRatio == variableId) {
                setViewState((AspectRatioViewState) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewState(@Nullable AspectRatioViewState ViewState) {
        // The field is written before the dirty bit is set, so the rebind that the bit triggers
        // sees the new state.
        this.mViewState = ViewState;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Observers hear of the property change before the rebind is scheduled; a null state is
        // stored and bound like any other.
        notifyPropertyChanged(AspectRatioBR.aspectRatio);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields of the state are observed, so changes inside a state object show only after
        // setViewState or invalidateAll.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The mask is taken and cleared in one locked step, so a setViewState that arrives during
        // this pass sets a fresh bit and causes another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int viewStateFg = 0;
        AspectRatioViewState viewState = mViewState;
        Drawable viewStateIconDrawable = null;
        String viewStateText = null;
        int colorFilterViewStateFg = 0;
        Drawable viewStateBackground = null;

        // 0x3 covers both bits: after the constructor the mask is 0x2, and 0x2 & 0x3 = 2, so every
        // value is re-read. With a null state all values keep their defaults.
        if ((dirtyFlags & 0x3L) != 0) {



                if (viewState != null) {
                    // read viewState.getTextColor()
                    viewStateFg = viewState.getTextColor();
                    // read viewState.getIconDrawable(getRoot().getContext())
                    viewStateIconDrawable = viewState.getIconDrawable(getRoot().getContext());
                    // read viewState.getText(getRoot().getContext())
                    viewStateText = viewState.getText(getRoot().getContext());
                    // read viewState.getIconTint()
                    colorFilterViewStateFg = viewState.getIconTint();
                    // read viewState.getBackgroundDrawable(getRoot().getContext())
                    viewStateBackground = viewState.getBackgroundDrawable(getRoot().getContext());
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // The background drawable is placed before AspectRatioBindingAdapter.bindViewState
            // receives the container, so that adapter runs with the new background already set.
            ViewBindingAdapter.setBackground(this.container, viewStateBackground);
            AspectRatioBindingAdapter.bindViewState(this.container, viewState);
            ImageViewBindingAdapter.setImageDrawable(this.imageView, viewStateIconDrawable);
            this.textView.setTextColor(viewStateFg);
            TextViewBindingAdapter.setText(this.textView, viewStateText);
            // The icon tint is applied only when the platform level is 8 or higher; with a null
            // state it is 0.
            if (getBuildSdkInt() >= 8) {
                this.imageView.setColorFilter(colorFilterViewStateFg);
            }
        }
    }
    /* flag mapping
        flag 0 (0x1L): viewState
        flag 1 (0x2L): null
    flag mapping end*/
}
