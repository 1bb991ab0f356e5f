/*
 * Feeds a pager from two parallel lists. getItem returns the prebuilt fragment at an index and
 * getPageTitle the title at the same index, while getCount counts only the fragments.
 */
package com.aldatro.video.ui.editor.view.text;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class GifFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<GifFragment> fragments;
    private List<String> titles;

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // A titles list shorter than fragments throws IndexOutOfBoundsException here for the
        // trailing positions.
        return titles.get(position);
    }

    protected GifFragmentPagerAdapter(FragmentManager fm, List<GifFragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }
}
