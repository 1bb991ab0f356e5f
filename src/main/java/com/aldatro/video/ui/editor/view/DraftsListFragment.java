/*
 * Fragment that lists saved drafts, lets the user open, select and batch-delete them, and starts a
 * new video from picked media. A DraftsManager built in initListeners delivers draft lists through
 * its callback to updateDrafts, which toggles the empty view and refills the adapter. The editMode
 * flag and the selectedItems list are shared between row binding, the batch-delete button and
 * setEditMode, and any change to them is shown by a full adapter rebind. Tapping a row routes to
 * an editor chosen by the draft's type, but only if its composition.json still exists.
 */
package com.aldatro.video.ui.editor.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.alibaba.android.arouter.launcher.ARouter;
import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basetoolutilsmodule.file.FileUtils;
import com.base.basetoolutilsmodule.density.DateFormatter;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.aldatro.video.R;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseFragment;
import com.aldatro.video.model.AllTemplateBean;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.RefreshDrafts;
import com.aldatro.video.ui.edit.VEditorActivity;
import com.aldatro.video.ui.edit.imagefix.VideoQualityResolver;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.utils.TimeFormatUtils;
import com.aldatro.video.utils.FileSizeUtils;
import com.aldatro.video.widget.RoundedCornerTransformation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("NonConstantResourceId")
public class DraftsListFragment extends JFTBaseFragment {

    /**
     * Created in initListeners, so it is null before then; handEvent checks for that.
     */
    private DraftsManager draftHelper;

    @BindView(2131298068)
    RecyclerView rvAudios;

    @BindView(2131297995)
    RelativeLayout rlEmpty;

    private RecyclerAdapter<AllTemplateBean.TemplateItem> adapter;

    @BindView(2131298488)
    View tvDeleteAll;  // 批量删除按钮

    @BindView(2131296564)
    Button btnCz;
    /**
     * Read by bindItem on every bind, so a change only shows after the adapter is notified, as
     * setEditMode does.
     */
    private boolean editMode = false;
    /**
     * Drafts ticked while in edit mode. Lookups use contains/remove, so matching relies on the
     * item's equals. It is emptied when edit mode is turned off.
     */
    private List<AllTemplateBean.TemplateItem> selectedItems = new ArrayList<>(); // 选中的草稿项

    private Unbinder unbinder;  // ButterKnife 解绑定

    /**
     * When the adapter does not exist yet, only the empty-state view changes and the items are not
     * shown.
     */
    private void updateDrafts(List list) {
        // 更新草稿列表，显示空状态或草稿列表
        if (list.isEmpty()) {
            rlEmpty.setVisibility(View.VISIBLE);
        } else {
            rlEmpty.setVisibility(View.GONE);
        }

        if (adapter != null) {
            adapter.replaceData(list);
        }
    }

    private void hideDeleteAllButton() {
        tvDeleteAll.setVisibility(View.GONE);  // 隐藏删除按钮
    }

    /**
     * Passes the shared selection list to the manager and hides the batch-delete button once the
     * manager runs its completion callback.
     */
    private void deleteSelectedDrafts(View view) {
        // 删除选中的草稿
        draftHelper.deleteDrafts(selectedItems, () -> {
            hideDeleteAllButton();  // 隐藏"删除草稿"按钮
        });
    }

    /**
     * Integer.MAX_VALUE leaves the pick count unlimited.
     */
    private void openMediaPicker() {
        // 打开媒体选择器
        MediaFileUtils.openAllMediaPickerWithPreview(getActivity(), Integer.MAX_VALUE, true, false, new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(List<LocalMedia> list) {
                try {
                    // Each picked item becomes a DeliveryModel holding its local and real paths.
                    ArrayList<LocalMedia.DeliveryModel> temp = new ArrayList<>();
                    for (LocalMedia media : list) {
                        temp.add(new LocalMedia.DeliveryModel(media.getLocalPath(), media.getRealPath()));
                    }
                    // Stored in a static field on the editor activity so the routed screen can
                    // read the picks after navigation.
                    VEditorActivity.pendingMedia = temp;
                    // Quality is resolved from the first pick only. An empty result makes get(0)
                    // throw, which is caught and logged, so no navigation happens.
                    String object = VideoQualityResolver.Companion.resolveQuality(temp.get(0).localPath);
                    ARouter.getInstance().build("/ui/edit/ActivityVEditor")
                            .withString("type_radio", object)
                            .navigation();
                } catch (Exception e) {
                    LogUtils.exception(tag, e);
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }


    @Override
    public void initListeners() {
        super.initListeners();

        // Uses the same layout id as createContentView. Every list the manager reports goes to
        // updateDrafts.
        draftHelper = new DraftsManager((JFTBaseActivity) getActivity(), 2131493088, list -> {
            // 草稿列表更新
            updateDrafts(list);
        });
        draftHelper.removeByTypes(6);
        // 初始化RecyclerView
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rvAudios.setLayoutManager(linearLayoutManager);

        adapter = new RecyclerAdapter<AllTemplateBean.TemplateItem>(getActivity(),
                new int[]{2131493258}) {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            protected void bindItem(RecyclerViewHelper helper, AllTemplateBean.TemplateItem item) {
                // Type 0 drafts get no type label.
                helper.setVisible(2131297139, item.type != 0);
                helper.setText(2131297139, getTemplateTypeName(item.type));

                EditText etContent = (EditText) helper.getView(2131298567);
                // 设置项目封面
                RequestOptions requestOptions = new RequestOptions()
                        .placeholder(2131231727)
                        .error(2131231727)
                        .dontAnimate()
                        .apply(new RequestOptions().transform(new RoundedCornerTransformation(5)))
                        .diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(DraftsListFragment.this.getContext()).load(item.thumbnailImg).apply(requestOptions)
                        .into((ImageView) helper.getView(2131297949));
                etContent.setText(item.name);
                // createTime is read as epoch milliseconds.
                helper.setText(R.id.tv_time, "更新于" + DateFormatter.format(new Date(item.createTime)));
                // Edit mode swaps these two controls, so exactly one of them shows per row.
                helper.setVisible(2131297227, !editMode);
                helper.setVisible(2131297452, editMode);

                // 展示草稿时长+大小
                String timeText = TimeFormatUtils.formatClock(item.duration / 1000);
                // The size is appended only when positive, so a zero size leaves the duration
                // alone.
                if (item.fileSize > 0) {
                    timeText += " (" + FileSizeUtils.formatSize(item.fileSize) + ")";
                }

                // The icon reflects whether this item is in selectedItems.
                helper.setImageResource(2131297170, selectedItems.contains(item)
                        ? 2131231456 : 2131231455);

                helper.setOnClickListener(2131297452, v -> {
                    // Each tap toggles membership, so tapping twice returns the item to
                    // unselected.
                    if (!selectedItems.contains(item)) selectedItems.add(item);
                    else selectedItems.remove(item);

                    // The delete button shows only while at least one draft is selected. The full
                    // rebind then refreshes every row's selection icon.
                    tvDeleteAll.setVisibility(selectedItems.isEmpty() ? View.GONE : View.VISIBLE);
                    this.notifyDataSetChanged();
                });

                helper.setText(2131298498, timeText); // 展示时长+大小

                helper.getRootView().setOnClickListener(v -> {
                    // The base click handling runs first. This fragment's switch acts only on the
                    // create button id, so row clicks fall through it.
                    DraftsListFragment.this.onViewClick(v);
                    // 打开草稿逻辑
                    String fullPath = com.aldatro.video.ui.editor.file.FileUtils.joinPaths(item.templateFolder, "composition.json");
                    // A draft whose composition.json is gone is reported as damaged instead of
                    // opened. Types other than 0 to 5 do nothing.
                    if (FileUtils.exists(fullPath)) {
                        switch (item.type) {
                            case 1: {
                                // 书单编辑
                                ARouter.getInstance().build("/ui/edit/BookEditorActivity")
                                        .withString("type_template_file", item.templateFolder)
                                        .navigation();
                                break;
                            }
                            case 0: {
                                // 打开视频编辑工具
                                ARouter.getInstance().build("/ui/edit/ActivityVEditor")
                                        .withString("type_template_file", item.templateFolder)
                                        .navigation();
                                break;
                            }
                            case 2: {
                                // 视频拼图
                                ARouter.getInstance().build("/ui/edit/ActivityPuzzle")
                                        .withString("type_template_file", item.templateFolder)
                                        .navigation();
                                break;
                            }
                            case 3: {
                                ARouter.getInstance().build("/ui/musicalbum/MusicAlbumActivity")
                                        .withString("templateFolder", item.templateFolder)
                                        .navigation();
                                break;
                            }
                            case 4: {
                                JFTBaseActivity activity = (JFTBaseActivity) DraftsListFragment.this.getActivity();
                                // The check short-circuits, so when the activity is null the
                                // editor still opens without a VIP check.
                                if (activity == null || activity.userManager.isVip()) {
                                    ARouter.getInstance().build("/ui/textVideo/TextVideoEditActivity")
                                            .withBoolean("isFromDraft", true)
                                            .withString("templateFolder", item.templateFolder).navigation();
                                } else {
                                    activity.showVipPage(null);
                                }
                                break;
                            }
                            case 5: {
                                ARouter.getInstance().build("/ui/edit/ActivityPuzzleImg")
                                        .withString("type_template_file", item.templateFolder)
                                        .navigation();
                                break;
                            }
                        }
                    } else DraftsListFragment.this.showToast2("草稿文件被损坏");
                });

                // 绑定删除点击事件
                helper.setOnClickListener(2131297227, v -> {
                    // A tap passes true to showMenu and a long press passes false. Both show the
                    // menu for this item.
                    DraftsListFragment.this.onViewClick(v);
                    draftHelper.showMenu(item, true);
                });
                helper.setOnLongClickListener(2131297227, v -> {
                    draftHelper.showMenu(item, false);
                    return true;
                });
            }

            // Types 2 to 5 get their own names, and every other value, including 1, falls to the
            // book-list name. Type 0 is never shown because its label is hidden.
            private String getTemplateTypeName(int type) {
                switch (type) {
                    case 2:
                        return "视频拼图";
                    case 3:
                        return "音乐相册";
                    case 4:
                        return "文字成片";
                    case 5:
                        return "图片拼图";
                    default:
                        return "书单视频";
                }
            }

        };
        rvAudios.setAdapter(adapter);

        // Adds press feedback to the batch-delete button.
        KeyframeEditor.setPressFeedback(tvDeleteAll);

        // 点击"删除草稿"按钮，批量删除
        tvDeleteAll.setOnClickListener(v -> {
            deleteSelectedDrafts(v);
        });
    }

    /**
     * Leaving edit mode clears the selection and hides the delete button. If the adapter is null,
     * only the flag changes.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (adapter != null) {
            if (!editMode) {
                selectedItems.clear();
                tvDeleteAll.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initViews(View... arg) {
        super.initViews(arg);
        setTitleVisible(false);
    }

    @Override
    public View createContentView() {
        return getLayoutInflater().inflate(2131493088, null);
    }

    @Override
    public void handEvent(BaseEvent event) {
        super.handEvent(event);
        // A RefreshDrafts event repeats the removeByTypes(6) call made in initListeners. The null
        // check drops events that arrive before initListeners.
        if (event instanceof RefreshDrafts && draftHelper != null) {
            draftHelper.removeByTypes(6);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Kept so onDestroyView can release the bound views.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();

        // Stops any audio that MediaFileUtils is playing when the view is torn down.
        MediaFileUtils.stopAudio();
    }

    @Override
    @OnClick(2131296564)
    public void onViewClick(View view) {
        super.onViewClick(view);

        switch (view.getId()) {
            case 2131296564:   // createVideo
                // Asks for both the legacy storage permission and the per-media read permissions.
                // The picker opens only from the granted callback.
                checkPermissions("视频创作需要存储权限，用于存储导出后的创作结果",
                        () -> {
                            // 权限获取成功后的处理
                            openMediaPicker(); // 打开媒体选择器
                        },
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_MEDIA_IMAGES",
                        "android.permission.READ_MEDIA_VIDEO",
                        "android.permission.READ_MEDIA_AUDIO");
                break;
        }
    }
}
