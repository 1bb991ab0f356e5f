/*
 * Provides an editor for a list of image parameter sets and renders them together as one script.
 * Users add entries through an ImageParamsEditor, edit or delete them on pages of a ViewPager, and
 * attach animations through dialogs. Every preview or save rebuilds the script from the whole list
 * and hands it to the shared ImageRenderManager, whose render view replaces what the main
 * container held. imageParamsList is the shared state that the add listener, the item pages and
 * renderImages all read and change. Views are bound in onCreate, and the render manager is
 * released in onDestroy.
 */
package com.aldatro.video.ui.img.hwrender;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.base.basemodule.baseadapter.PagerItemHelper;
import com.base.basemodule.baseadapter.ViewPagerAdapter;
import com.luck.picture.lib.tools.ScreenUtils;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.HWRenderParamsBean;
import com.aldatro.video.ui.img.render.ImageRenderManager;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.widget.AnimationEditorDialog;
import com.aldatro.video.widget.CircleMenuLayout;
import com.aldatro.video.widget.ImageParamsEditor;
import com.aldatro.video.widget.SourcePickerDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered under this route path so ARouter can open the screen by path.
 */
@Route(path = "/ui/HWImageEditRenderActivity")
public class HWImageEditRenderActivity extends JFTBaseActivity {

    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.btn_output)
    Button btnOutput;
    @BindView(R.id.iv_ad_close)
    ImageView ivAdClose;
    @BindView(R.id.rl_main_video)
    RelativeLayout rlMainVideo;
    @BindView(R.id.btn_add)
    Button btnAdd;
    @BindView(R.id.btn_preview)
    Button btnPreview;
    @BindView(R.id.rl_head)
    RelativeLayout rlHead;
    @BindView(R.id.btn_list)
    Button btnList;
    @BindView(R.id.rv_items)
    ViewPager rvItems;
    @BindView(R.id.menu_layout)
    CircleMenuLayout mCircleMenuLayout;

    /**
     * Holds the last script built; renderImages replaces it with a new builder each time.
     */
    private StringBuilder scriptBuilder = new StringBuilder();
    private ImageParamsEditor imageParamsEditor;
    private SourcePickerDialog sourcePicker;

    /**
     * Every image that renderImages puts into the script, in list order. The item pages and the
     * animation dialogs edit these same objects in place.
     */
    private List<HWRenderParamsBean.ImageParams> imageParamsList = new ArrayList<>();
    private ViewPagerAdapter itemAdapter;

    private void setupCircleMenu(){
        // Six titles are paired by position with six icons; the click handlers below do nothing.
        String[] titles = {"安全中心 ", "特色服务", "投资理财",
                "转账汇款", "我的账户", "信用卡"};
        int[] icons = {R.mipmap.icon_like, R.mipmap.icon_like, R.mipmap.icon_like,
                R.mipmap.icon_like, R.mipmap.icon_like, R.mipmap.icon_like};
        mCircleMenuLayout.setMenuItemIconsAndTexts(icons, titles);
        mCircleMenuLayout.setOnMenuItemClickListener(new CircleMenuLayout.OnMenuItemClickListener() {
            @Override
            public void itemClick(View view, int pos) {

            }

            @Override
            public void itemCenterClick(View v) {

            }
        });
    }

    @OnClick
    @Override
    public void onViewClick(View view) {
        super.onViewClick(view);
        // Every bound clickable view lands here; ids without a case are ignored.
        switch (view.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.btn_output:
                ImageRenderManager.getInstance().export(this);
                break;
            case R.id.btn_list:
                // Guards against a click arriving after the view fields were cleared.
                if (rvItems == null) {
                    return;
                }
                // Toggles the item pages. Each time they are shown, the adapter is given the
                // current list so that newly added entries appear.
                if (rvItems.getVisibility() == View.GONE) {
                    rvItems.setVisibility(View.VISIBLE);
                    if (itemAdapter != null) {
                        itemAdapter.setData(imageParamsList);
                    }
                } else {
                    rvItems.setVisibility(View.GONE);
                }
                break;
            case R.id.btn_preview:
                renderImages();
                break;
            case R.id.btn_add:
                // A new entry with an empty source is only shown in the editor here; it joins
                // imageParamsList when the editor reports a change.
                HWRenderParamsBean.ImageParams params = new HWRenderParamsBean.ImageParams("");
                imageParamsEditor.showParams(params);
                break;
            case R.id.btn_dialog:
                // The picker's selection listener is empty, so picking a source changes nothing in
                // this class.
                sourcePicker.show();
                break;
        }
    }

    private void renderImages() {
        // Hides the item pages and removes the previous render view so the new one is not stacked
        // on it.
        rvItems.setVisibility(View.GONE);
        rlMainVideo.removeAllViews();
        // A fresh builder keeps earlier scripts from piling up; with an empty list the script is
        // only the header plus the footer.
        scriptBuilder = new StringBuilder();
        // The header is built for the current screen width.
        scriptBuilder.append(BindCallbackAdapter.buildHeader(ScreenUtils.getScreenWidth(this)));
        for (HWRenderParamsBean.ImageParams imageParams : imageParamsList) {
            // Each entry adds its own script text, built from its variable params and the entry
            // itself, in list order.
            String def = ParseCallbackAdapter.buildImageScript(this, imageParams.varParams, imageParams);
            scriptBuilder.append(def);
        }
        scriptBuilder.append(BindCallbackAdapter.buildFooter());
        // The completion callback posts to the main thread before creating the render view,
        // because views may only be created and attached there. The new view goes into
        // rlMainVideo.
        ImageRenderManager.getInstance().loadScript(scriptBuilder, new Runnable() {
            @Override
            public void run() {
                MainThreadHelper.getInstance().runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        ImageRenderManager.getInstance().createRenderView(HWImageEditRenderActivity.this, new ImageRenderManager.RenderViewCallback() {
                            @Override
                            public void onViewCreated(View contentView) {
                                rlMainVideo.addView(contentView);
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void initData() {
        super.initData();

        // onViewClick dereferences these for add and dialog clicks, so they must exist before
        // those clicks arrive.
        imageParamsEditor = new ImageParamsEditor(this);
        sourcePicker = new SourcePickerDialog(this);
        setupCircleMenu();

        imageParamsEditor.setOnParamsChangedListener(new ImageParamsEditor.OnParamsChangedListener() {
            @Override
            public void onParamsChanged(HWRenderParamsBean.ImageParams params) {
                // An entry saved more than once is added only once; contains compares with equals.
                if (!imageParamsList.contains(params)) {
                    imageParamsList.add(params);
                }
            }
        });

        sourcePicker.setOnSourcePickedListener(new SourcePickerDialog.OnSourcePickedListener() {
            @Override
            public void onSourcePicked(SourcePickerDialog.PickedSource source) {

            }
        });

        // Each page shows one ImageParams, and its buttons act on that same object, so edits made
        // through a page reach imageParamsList without copying.
        rvItems.setAdapter(itemAdapter = new ViewPagerAdapter<HWRenderParamsBean.ImageParams>(this, R.layout.layout_image_render_item) {
            @SuppressLint("SetTextI18n")
            @Override
            protected void bindItem(PagerItemHelper holder, HWRenderParamsBean.ImageParams data) {
                // Fields are filled once when the page is bound and again on each load click,
                // which discards edits that were not saved.
                loadParams(holder, data);

                holder.setOnClickListener(R.id.btn_load, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadParams(holder, data);
                    }
                });

                holder.setOnClickListener(R.id.btn_save, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveParams(holder, data);
                    }
                });

                holder.setOnClickListener(R.id.btn_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removing the entry drops it from the next render; the adapter is then
                        // told to redraw its pages.
                        imageParamsList.remove(data);
                        itemAdapter.notifyDataSetChanged();
                    }
                });

                // Each of the five animation buttons opens the same dialog with its own type;
                // whatever it adds is appended to this entry.
                holder.setOnClickListener(R.id.btn_alpha, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAnimationEditor(data, AnimationEditorDialog.AnimationType.Alpha);
                    }
                });

                holder.setOnClickListener(R.id.btn_position, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAnimationEditor(data, AnimationEditorDialog.AnimationType.Position);
                    }
                });

                holder.setOnClickListener(R.id.btn_rotation, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAnimationEditor(data, AnimationEditorDialog.AnimationType.Rotation);
                    }
                });

                holder.setOnClickListener(R.id.btn_size, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAnimationEditor(data, AnimationEditorDialog.AnimationType.Size);
                    }
                });

                holder.setOnClickListener(R.id.btn_sources, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAnimationEditor(data, AnimationEditorDialog.AnimationType.Sources);
                    }
                });
            }

            // Name and source are shown but locked, and the image button is hidden, so only the
            // numeric fields and the checkbox can be changed here.
            private void loadParams(PagerItemHelper holder, HWRenderParamsBean.ImageParams data) {
                EditText etName = (EditText) holder.getView(R.id.et_name);
                EditText etSrc = (EditText) holder.getView(R.id.et_src);
                etName.setText(data.name);
                etName.setEnabled(false);
                etSrc.setText(data.src);
                etSrc.setEnabled(false);
                holder.setVisible(R.id.btn_image, false);

                // Numbers are written with string concatenation, so an x of 40 shows as "40",
                // which saveParams can parse back.
                holder.setText(R.id.et_x, "" + data.x);
                holder.setText(R.id.et_y, "" + data.y);
                holder.setText(R.id.et_w, "" + data.w);
                holder.setText(R.id.et_h, "" + data.h);
                holder.setText(R.id.et_pivotX, "" + data.pivotX);
                holder.setText(R.id.et_pivotY, "" + data.pivotY);
                holder.setText(R.id.et_angle, "" + data.angle);
                holder.setText(R.id.et_angleX, "" + data.angleX);
                holder.setText(R.id.et_angleY, "" + data.angleY);
                holder.setChecked(R.id.cb_needChange, data.needChange);
            }

            private void saveParams(PagerItemHelper holder, HWRenderParamsBean.ImageParams data) {
                // Name and source are read back even though loadParams disabled them, so they keep
                // the values it set.
                data.name = ((EditText) holder.getView(R.id.et_name)).getText().toString();
                data.src = ((EditText) holder.getView(R.id.et_src)).getText().toString();

                // An empty field, or text that is not an integer such as "1.5", keeps the old
                // value.
                String x = ((EditText) holder.getView(R.id.et_x)).getText().toString();
                if (isInteger(x)) {
                    data.x = Integer.valueOf(x);
                }
                String y = ((EditText) holder.getView(R.id.et_y)).getText().toString();
                if (isInteger(y)) {
                    data.y = Integer.valueOf(y);
                }
                String w = ((EditText) holder.getView(R.id.et_w)).getText().toString();
                if (isInteger(w)) {
                    data.w = Integer.valueOf(w);
                }
                String h = ((EditText) holder.getView(R.id.et_h)).getText().toString();
                if (isInteger(h)) {
                    data.h = Integer.valueOf(h);
                }
                String pivotX = ((EditText) holder.getView(R.id.et_pivotX)).getText().toString();
                if (isInteger(pivotX)) {
                    data.pivotX = Integer.valueOf(pivotX);
                }
                String pivotY = ((EditText) holder.getView(R.id.et_pivotY)).getText().toString();
                if (isInteger(pivotY)) {
                    data.pivotY = Integer.valueOf(pivotY);
                }
                String angle = ((EditText) holder.getView(R.id.et_angle)).getText().toString();
                if (isInteger(angle)) {
                    data.angle = Integer.valueOf(angle);
                }
                String aY = ((EditText) holder.getView(R.id.et_angleY)).getText().toString();
                if (isInteger(aY)) {
                    data.angleY = Integer.valueOf(aY);
                }
                String aX = ((EditText) holder.getView(R.id.et_angleX)).getText().toString();
                if (isInteger(aX)) {
                    data.angleX = Integer.valueOf(aX);
                }
                data.needChange = ((CheckBox) holder.getView(R.id.cb_needChange)).isChecked();

                // Saving re-renders the whole list straight away, not just this entry.
                renderImages();
            }
        });
    }

    private void showAnimationEditor(HWRenderParamsBean.ImageParams data, AnimationEditorDialog.AnimationType type) {
        AnimationEditorDialog animationEditorDialog = new AnimationEditorDialog(this, type);
        animationEditorDialog.setAnimationListener(new AnimationEditorDialog.AnimationListener() {
            @Override
            public void onAnimationAdded(AnimationEditorDialog.AnimationType type, HWRenderParamsBean.BaseAnimationParams animationParams) {
                // The animation list is created on first use, and each added animation is
                // appended, so repeated adds build up in order.
                if (data.animationParamsList == null) {
                    data.animationParamsList = new ArrayList<>();
                }
                data.animationParamsList.add(animationParams);
            }
        });
        animationEditorDialog.show();
    }

    /**
     * Accepts what Integer.parseInt accepts: "-12" is true, while "1.5" and "99999999999" (which
     * overflows int) are false. Null and empty text return false before any parsing.
     */
    private static boolean isInteger(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        try {
            Integer.parseInt(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public void initViews(View... decorViews) {
        super.initViews(decorViews);

        setImmersive(true);
        StatusBarUtils.setLightStatusBar(false, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_edit_render);
        // Binding must follow setContentView, since it looks up the annotated views in the content
        // just set.
        ButterKnife.bind(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The render manager is a shared instance, so its resources are released when this screen
        // is destroyed.
        ImageRenderManager.getInstance().release();
    }
}
