/*
 * Extends FragmentPagerAdapter to remember which page the ViewPager last made primary: its
 * position and, when the page object is a Fragment, that Fragment.
 */
package com.base.basemodule.baseadapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public abstract class FragmentPagerAdapterAdvanced extends FragmentPagerAdapter{
    protected FragmentPagerAdapterAdvanced(FragmentManager fm){
        super(fm);
    }


    /**
     * Holds 0, and primaryFragment holds null, until the first setPrimaryItem call.
     */
    protected int currentPosition;

    protected Fragment primaryFragment;

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        this.currentPosition = position;
        if (object instanceof Fragment) {
            primaryFragment = (Fragment) object;
        }
    }

}
