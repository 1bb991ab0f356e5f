/*
 * Binds the fragment_image_crop layout to a CropFragmentViewState; only the width and height
 * button texts depend on that state. A static table maps nine view ids to array slots 3 through
 * 11. The public constructor fills a twelve-slot array from the root, and the private constructor
 * casts each slot into the base-class fields. A locked dirty mask marks 0x1 for a new state and
 * 0x2 for invalidation. executeBindings consumes that mask, reads two Spannables from the state
 * and sets them on the size buttons.
 */
package com.elvalia.croppylib.databinding;

import android.text.Spannable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.google.android.material.appbar.AppBarLayout;
import com.elvalia.aspectratiorecyclerviewlib.aspectratio.AspectRatioRecyclerView;
import com.elvalia.croppylib.BR;
import com.elvalia.croppylib.R;
import com.elvalia.croppylib.cropview.CropView;
import com.elvalia.croppylib.state.CropFragmentViewState;

public class FragmentImageCropBindingImpl extends FragmentImageCropBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Slots 0 to 2 are absent from this table; they are the three views whose tags the
        // constructor clears, while the views listed here are mapped by resource id.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.appBarLayout, 3);
        sViewsWithIds.put(R.id.imageViewCancel, 4);
        sViewsWithIds.put(R.id.imageViewApply, 5);
        sViewsWithIds.put(R.id.cropView, 6);
        sViewsWithIds.put(R.id.recyclerViewAspectRatios, 7);
        sViewsWithIds.put(R.id.ll_function, 8);
        sViewsWithIds.put(R.id.iv_rotation, 9);
        sViewsWithIds.put(R.id.iv_flip_v, 10);
        sViewsWithIds.put(R.id.iv_flip_h, 11);
    }

    private long mDirtyFlags = -1L;

    public FragmentImageCropBindingImpl(
        @Nullable DataBindingComponent bindingComponent,
        @NonNull
            View root
    ) {
        // 12 is the array size, slots 0 to 11, which matches the highest index, 11, used in the
        // table and below.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    private FragmentImageCropBindingImpl(
        DataBindingComponent bindingComponent,
        View root,
        Object[] bindings
    ) {
        // Slot order differs from parameter order: buttonSizeHeight comes from slot 2 and
        // buttonSizeWidth from slot 1, imageViewApply from 5 and imageViewCancel from 4. A change
        // to the id table must be mirrored here.
        super(bindingComponent, root, 0
                , (AppBarLayout) bindings[3]
                , (AppCompatTextView) bindings[2]
                , (AppCompatTextView) bindings[1]
                , (CoordinatorLayout) bindings[0]
                , (CropView) bindings[6]
                , (AppCompatImageView) bindings[5]
                , (AppCompatImageView) bindings[4]
                , (ImageView) bindings[11]
                , (ImageView) bindings[10]
                , (ImageView) bindings[9]
                , (LinearLayout) bindings[8]
                , (AspectRatioRecyclerView) bindings[7]
        );
        // Only slots 0 to 2 have their tags cleared; the id-mapped views keep theirs.
        this.buttonSizeHeight.setTag(null);
        this.buttonSizeWidth.setTag(null);
        this.coordinatorLayout.setTag(null);
        setRootTag(root);
        // Forces a first pass so both buttons receive text, which is null if no state has been set
        // yet.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The mask is assigned rather than ORed, because executeBindings handles 0x1 and
                // 0x2 the same way.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit means a pass is pending; the lock matches the writers in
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
            // Only BR.viewState is accepted, and the object is cast, so a non-null value of
            // another type throws ClassCastException. Other ids return false.
            if (BR.viewState == variableId) {
                setViewState((CropFragmentViewState) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewState(@Nullable CropFragmentViewState ViewState) {
        // The field is written before the bit is set, so the scheduled pass reads the new state.
        this.mViewState = ViewState;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewState);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No state fields are observed, so text changes inside the same state object appear only
        // after setViewState or invalidateAll.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the mask under the lock means a setViewState during this pass sets a
        // new bit and triggers another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Spannable viewStateHeightButtonText = null;
        Spannable viewStateWidthButtonText = null;
        CropFragmentViewState viewState = mViewState;

        // Either bit triggers binding: after setViewState the mask holds 0x1, and 0x1 & 0x3 = 1.
        // With a null state both texts stay null and the buttons are given null text.
        if ((dirtyFlags & 0x3L) != 0) {



                // Both texts are built by the state, using the root view's Context.
                if (viewState != null) {
                    // read viewState.getWidthButtonText(getRoot().getContext())
                    viewStateWidthButtonText = viewState.getWidthButtonText(getRoot().getContext());
                    // read viewState.getHeightButtonText(getRoot().getContext())
                    viewStateHeightButtonText = viewState.getHeightButtonText(getRoot().getContext());
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // Both buttons are always updated together, because both depend only on the one state
            // variable.
            TextViewBindingAdapter.setText(this.buttonSizeHeight, viewStateHeightButtonText);
            TextViewBindingAdapter.setText(this.buttonSizeWidth, viewStateWidthButtonText);
        }
    }
    /* flag mapping
        flag 0 (0x1L): viewState
        flag 1 (0x2L): null
    flag mapping end*/
}
