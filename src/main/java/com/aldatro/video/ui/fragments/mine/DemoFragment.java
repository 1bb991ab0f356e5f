/*
 * Hosts a tab strip and a view pager, handing both views and the fragment itself to MineHelper's
 * shared instance, which sets up the pages. The views are bound with ButterKnife in onCreateView
 * and released in onDestroyView.
 */
package com.aldatro.video.ui.fragments.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseFragment;
import com.aldatro.video.utils.StatusBarUtils;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class DemoFragment extends JFTBaseFragment {
    @BindView(R.id.viewpagertab)
    SmartTabLayout viewpagertab;
    @BindView(R.id.viewpager)
    ViewPager viewpager;

    private Unbinder unbinder;

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        // MineHelper receives both bound views and this fragment, and the page content is decided
        // there.
        MineHelper.getInstance().setup(this, viewpagertab, viewpager);
        setTitleVisible(false);
        StatusBarUtils.setLightStatusBar(false, getActivity());
    }

    @Override
    public View createContentView() {
        LayoutInflater mInflater = getLayoutInflater();
        return mInflater.inflate(2131493137, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The Unbinder is kept so that onDestroyView can null the two bound fields.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
