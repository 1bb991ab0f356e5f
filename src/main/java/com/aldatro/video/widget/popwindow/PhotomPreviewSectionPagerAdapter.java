/*
 * Pager adapter that holds its own copy of a fragment list, uses each fragment's hashCode as its
 * item id, and keeps pages attached by not detaching them on destroy.
 */
package com.aldatro.video.widget.popwindow;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.aldatro.video.base.JFTBaseFragment;

import java.util.ArrayList;
import java.util.List;

public class PhotomPreviewSectionPagerAdapter extends FragmentPagerAdapter {
    private List<JFTBaseFragment> fragments = new ArrayList<>();

    /**
     * Copies the caller's list, so later changes to that list do not reach the adapter; it can
     * only be constructed from this package or a subclass.
     */
    protected PhotomPreviewSectionPagerAdapter(FragmentManager fm, List<JFTBaseFragment> fragments) {
        super(fm);
        this.fragments.addAll(fragments);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
    }

    @Override
    public long getItemId(int position) {
        return fragments.get(position).hashCode();
    }
}
