/*
 * Screen that hosts a TemplateFragment, opened with a category whose id is the tail-template flag.
 * When a screen it launched returns, it passes results 1014 and 1015 on to its own caller. Result
 * 1014 also closes this screen. Result 1015 only sets the result and leaves the screen open.
 */
package com.aldatro.video.ui.edit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.PhotoMovieCategoryBean;
import com.aldatro.video.ui.same.TemplateFragment;
import com.aldatro.video.utils.StatusBarUtils;

@Route(path = "/ui/edit/TailTemplateActivity")
public class TailTemplateActivity extends JFTBaseActivity {

    @BindView(R.id.flContent)
    FrameLayout flContent;

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        // Sets the title text and color, and gives the status bar dark styling.
        setTitleText2("片头片尾");
        setTitleColor(R.color.white);
        StatusBarUtils.setLightStatusBar(false, this);

        PhotoMovieCategoryBean.Category selectedCategory = new PhotoMovieCategoryBean.Category();
        // Only the id is set on the category. Every other field keeps its default, and the
        // fragment gets just this tag.
        selectedCategory.id = "flag_tail_template_tag";
        TemplateFragment templateFragment = TemplateFragment.newInstance(selectedCategory);
        // The fragment is added to flContent without a back-stack entry, so back closes the
        // activity.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.flContent, templateFragment)
                .commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1014 forwards the data and finishes right away. Result 1015 forwards it but keeps
        // the screen open, so it is delivered later when the screen is closed. Any other code is
        // ignored.
        if (resultCode == 1014) {
            setResult(1014, data);
            finish();
        } else if (resultCode == 1015) {
            setResult(1015, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tail_template_layout);
        ButterKnife.bind(this);
    }

}
