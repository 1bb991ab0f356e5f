/*
 * Records the page FragmentStatePagerAdapter makes primary: each setPrimaryItem call stores the
 * position and, if the page object is a Fragment, keeps it in primaryFragment.
 */
package com.base.basemodule.baseadapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * 带当前位置的FragmentStatePagerAdapter，并记录当前的primaryFragment
 */
public abstract class FragmentStatePagerAdapterAdvanced extends FragmentStatePagerAdapter {
    protected FragmentStatePagerAdapterAdvanced(FragmentManager fm){
        super(fm);
    }


    protected int currentPosition;

    protected Fragment primaryFragment;

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        this.currentPosition = position;
        // A non-Fragment object leaves the previous primaryFragment in place, so it can lag behind
        // currentPosition.
        if (object instanceof Fragment) {
            primaryFragment = (Fragment) object;
        }
    }


}
