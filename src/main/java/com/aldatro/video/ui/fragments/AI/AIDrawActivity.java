/*
 * Hosts a MaterialDrawFragment placed in the fl_ai_draw container of the activity_ai_draw layout.
 * It styles the title bar and status bar, and it turns a media click in that fragment into a jump
 * to the picture library's preview screen. The preview shows the saved AI draw favorites, starting
 * at the clicked position. The fragment has to exist by the time bindListeners runs, because the
 * listener is attached only then.
 */
package com.aldatro.video.ui.fragments.AI;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.JumpUtils;
import com.luck.picture.lib.widget.RecyclerPreloadView;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.ui.picselect.adapter.MyCustomPictureImageGridAdapter;
import com.aldatro.video.ui.picselect.fragment.MaterialDrawFragment;
import com.aldatro.video.ui.picselect.fragment.MaterialFavoriteManager;
import com.aldatro.video.ui.picselect.listener.PickerCallback;
import com.aldatro.video.utils.StatusBarUtils;

import java.util.List;

/**
 * Registers the activity with ARouter under this path, so other screens can open it by route
 * rather than by class.
 */
@Route(path = "/ui/func/AIDrawActivity")
public class AIDrawActivity extends JFTBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_draw);
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        setTitleColor(R.color.white);
        StatusBarUtils.setLightStatusBar(false, this);
        setTitleText2("AI 绘图");
        // The fragment is looked up by container id, so it must already be attached from the
        // layout set in onCreate. If it is missing or of another type, no listener is set, and
        // clicks in it open nothing.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_ai_draw);
        if (fragment instanceof MaterialDrawFragment) {
            MaterialDrawFragment drawFragment = (MaterialDrawFragment) fragment;
            // Only onMediaClick does anything here. Every other callback of the picker interface
            // is left empty.
            drawFragment.setOnHandlePicSelectFragmentEvent(new PickerCallback() {
                @Override
                public void onMediaListLoaded(List<LocalMedia> localMedia) {

                }



                @Override
                public void setImageGridAdapter(MyCustomPictureImageGridAdapter galleryAdapter) {

                }

                @Override
                public void setPreloadView(RecyclerPreloadView recyclerView) {

                }

                @Override
                public void setTitleView(TextView titleView) {

                }

                @Override
                public void onItemSelected(int position) {


                }

                @Override
                public void onLoadStart() {

                }

                @Override
                public void onDataRefresh() {

                }

                @Override
                public void onMediaClick(LocalMedia localMedia, int pos) {
                    Bundle bundle = new Bundle();
                    // The preview list is the AI draw favorites, not the clicked LocalMedia. pos
                    // is the index in that list where the preview opens.
                    bundle.putParcelableArrayList("previewSelectList", MaterialFavoriteManager.getAiDrawFavorites());
                    bundle.putInt("position", pos);
                    bundle.putBoolean("isOriginal", false);
                    bundle.putBoolean("isShowCamera", false);
                    bundle.putBoolean("bottom_preview", true);
                    // Passes the fragment's own selection config, so the preview runs with the
                    // same picker settings as the grid.
                    bundle.putSerializable("PictureSelectorConfig", drawFragment.getSelectionConfig());
                    bundle.putInt("count", 1);
                    JumpUtils.startPicturePreviewActivity(AIDrawActivity.this, false, bundle, 69);
                    // The enter animation comes from the library's global windowAnimationStyle.
                    overridePendingTransition(PictureSelectionConfig.windowAnimationStyle.activityPreviewEnterAnimation, 2130772054);
                }
            });
        }
    }
}
