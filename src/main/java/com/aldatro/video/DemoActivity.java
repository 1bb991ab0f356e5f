/*
 * Registers an ARouter route for a screen that runs the base activity's onCreate and then shows
 * the img_all_cell_layout layout.
 */
package com.aldatro.video;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.aldatro.video.base.JFTBaseActivity;

@Route(path = "/ui/img/views/DemoActivity")
public class DemoActivity extends JFTBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.img_all_cell_layout);
    }
}
