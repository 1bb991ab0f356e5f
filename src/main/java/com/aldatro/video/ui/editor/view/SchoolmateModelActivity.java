/*
 * Shows a screen whose layout is set by resource id in onCreate. initViews makes the title white,
 * turns off the light status bar mode and takes the title text from a string resource.
 */
package com.aldatro.video.ui.editor.view;

import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.utils.StatusBarUtils;

@Route(path = "/ui/other/SchoolmateModelActivity")
public class SchoolmateModelActivity extends JFTBaseActivity {

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        setTitleColor(R.color.white);
        StatusBarUtils.setLightStatusBar(false, this);
        setTitleText2(getResources().getString(2131886178));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492942);
    }
}
