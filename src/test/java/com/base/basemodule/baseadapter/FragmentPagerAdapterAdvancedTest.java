package com.base.basemodule.baseadapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.function.Function;

/** A pager given a subclass of either base adapter shows the adapter's first page. */
@RunWith(RobolectricTestRunner.class)
public class FragmentPagerAdapterAdvancedTest {

    public static class Page extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            TextView text = new TextView(inflater.getContext());
            text.setText("first");
            return text;
        }
    }

    @Test
    public void aPagerShowsTheFirstPage() {
        assertEquals("first", firstPageShownBy(fm -> new FragmentPagerAdapterAdvanced(fm) {
            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public Fragment getItem(int position) {
                return new Page();
            }
        }));
    }

    @Test
    public void aPagerShowsTheStateAdaptersFirstPage() {
        assertEquals("first", firstPageShownBy(fm -> new FragmentStatePagerAdapterAdvanced(fm) {
            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public Fragment getItem(int position) {
                return new Page();
            }
        }));
    }

    /** The words of the first page that a shown pager takes from the adapter made for the screen's fragment manager. */
    private static String firstPageShownBy(Function<FragmentManager, PagerAdapter> adapter) {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        ViewPager pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        pager.setAdapter(adapter.apply(activity.getSupportFragmentManager()));
        controller.visible();
        shadowOf(Looper.getMainLooper()).idle();

        return ((TextView) pager.getChildAt(0)).getText().toString();
    }
}
