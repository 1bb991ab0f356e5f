package com.aldatro.video.ui.imgeffects;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.maning.mndialoglibrary.MProgressBarDialog;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseFragment;
import com.aldatro.video.model.ImageEffectsListBean;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.utils.MediaUtils2;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.widget.RoundedCornerTransformation;

/**
 * 更多图片特效预览
 */
public class ImageEffectsPreviewFragment extends JFTBaseFragment {
    private static final String TAG = ImageEffectsPreviewFragment.class.getSimpleName();
    private Unbinder unbinder;
    @BindView(R.id.surfaceView)
    ImageView surfaceView;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_desc)
    TextView tvDesc;


    private int position = 0;
    private boolean isLoading = false;
    private boolean autoPlay = true;
    private boolean isPlaying = false;
    private MediaFileHelper helper;
    private MProgressBarDialog loadingDialog;

    /**
     * While this is null, onStart fills no views.
     */
    private ImageEffectsListBean.Item listItem;
    public interface Callback {
        void onError(String info);
        void onResult(boolean oneSecond, String videoPath);
    }

    @Override
    @OnClick
    public void onViewClick(View v) {
        super.onViewClick(v);
        switch (v.getId()) {

        }
    }

    @Override
    public void initData() {
        super.initData();
        helper = new MediaFileHelper();
        loadingDialog = MediaUtils2.buildLoadingDialog(getActivity());
    }

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        setTitleVisible(false);
        StatusBarUtils.setLightStatusBar(false, getActivity());
    }

    @Override
    public View createContentView() {
        return getLayoutInflater().inflate(R.layout.fragment_image_effects_preview, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Binds only after the base class has built the content view. The unbinder is kept for
        // onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind clears the bound view fields and throws IllegalStateException if called twice.
        unbinder.unbind();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // With no item the views keep their layout defaults.
            if (listItem != null) {
                tvDesc.setText(listItem.type);
                tvDesc.setVisibility(View.GONE);
                tvTitle.setText(listItem.title);
                // Any exception from filling the views or starting the image load is caught below,
                // so it does not break onStart.
                Glide.with(getActivity()).load(listItem.snapshot).apply(new RequestOptions().transform(new RoundedCornerTransformation(5))).into(surfaceView);
            }
        }catch (Exception e) {
            LogUtils.exception(TAG, e);
        }

    }

}
