/*
 * Lets the user edit narration text that is arranged as groups of text items, and returns the
 * edited text as JSON. Each group is shown as a TextVideoGroupView in a scrolling column. The
 * starting groups are deep-copied from the static initialGroups. The edit actions then keep the
 * list groups, the list groupViews and the children of contentView aligned by index.
 * selectedPosition records the chosen item: each action updates it, and updateButtonsForState
 * enables only the buttons that fit it. A KeyboardHeightWatcher raises the toolbar and pads the
 * list while the keyboard shows, and scrollForKeyboard scrolls so the last captured view stays
 * above the keyboard.
 */
package com.aldatro.video.ui.TextVideo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonArray;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.ui.edit.imagefix.KeyboardHeightWatcher;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.luck.picture.lib.tools.ScreenUtils;
import com.aldatro.video.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

@SuppressLint("NonConstantResourceId")
@Route(path = "/ui/textVideo/TextVideoTEXTEditActivity")
public class TextVideoTextEditActivity extends JFTBaseActivity {
    /**
     * Static inputs read by copyInitialGroups and insertEntityAfterSelected. onDestroy sets
     * initialGroups, mediaAssets and currentEntity to null, so they must be assigned again before
     * another instance reads them.
     */
    public static List<List<VideoTextEntity>> initialGroups = new ArrayList<>();
    public static List<MediaAsset> mediaAssets = new ArrayList<>();
    public static VideoTextEntity currentEntity;
    /**
     * Passed to setResult when the OK button returns the JSON text under textGroupExtraKey.
     */
    public static int resultCode = 1008;
    public static String textGroupExtraKey = "textGroup";
    /**
     * Working copy that holds the live text; its entities are written by the text callbacks and
     * serialized on OK.
     */
    private List<List<VideoTextEntity>> groups = new ArrayList<>();
    // 用于跟踪所有TextVideoGroupView实例
    private List<TextVideoGroupView> groupViews = new ArrayList<>();
    @BindView(2131297150)
    ImageView closeImageView;
    @BindView(2131297237)
    ImageView okImageView;
    @BindView(2131298435)
    TextView addPage;
    @BindView(2131298489)
    TextView deletePage;
    @BindView(2131298490)
    TextView deletePage02;
    @BindView(2131298647)
    TextView splitView;
    @BindView(2131298556)
    TextView mergeUpView;
    @BindView(2131298555)
    TextView mergeDownView;
    @BindView(2131298292)
    ScrollView listView;
    @BindView(2131297543)
    LinearLayout contentView;
    @BindView(2131297511)
    LinearLayout pageView;
    @BindView(2131298020)
    RelativeLayout rlNormal;
    @BindView(2131297963)
    RelativeLayout rl_auto;
    @BindView(2131297207)
    ImageView keyboardView;
    @BindView(2131298436)
    TextView addPage02;
    @BindView(2131297208)
    ImageView keyboardView02;
    @Autowired
    public boolean isFromDraft = false;
    @Autowired
    public boolean isAutoResource;
    // 检测键盘高度变化
    private KeyboardHeightWatcher keyboardHelper;
    @Autowired
    public String templateFolder; // 模板目录
    /**
     * Null while nothing is selected. itemIndex is the item's index inside groups.get(groupIndex).
     */
    private Position selectedPosition = null;
    /**
     * Last window location and height captured by captureViewHeight; scrollForKeyboard reads them.
     */
    private int[] viewLocation = new int[2];
    private int viewHeight = 0;
    private boolean keyboardVisible = false;
    /**
     * Pixel gap kept below the list and the toolbar. It is set from 44 dp in auto mode or 88 dp
     * otherwise.
     */
    private int bottomPadding = 0;
    private int toolbarMargin = 0;
    /**
     * Top margin in raw pixels for group views inserted after the first build; a view inserted at
     * index 0 gets no margin.
     */
    private int groupSpacing = 20;

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        setTitleVisible(false);
        StatusBarUtils.setLightStatusBar(false, this);
        // The auto-resource layout shows a shorter toolbar, so it reserves half the space.
        bottomPadding = isAutoResource ? 44 : 88;
        bottomPadding = DensityUtils.dp2px(this, bottomPadding);
        toolbarMargin = DensityUtils.dp2px(this, 12.0F);
        // Order matters here: groups must be filled before buildGroupViews, and keyboardHelper
        // must exist before any selection or text callback calls getKeyboardHeight.
        copyInitialGroups();
        updateModeVisibility();
        setupKeyboardHelper();
        updateButtonStates();
        bindClickListeners();
        buildGroupViews();
        // All action buttons start disabled because the keyboard is hidden. The add buttons are
        // then re-enabled unless editing a draft.
        updateButtonsForState(false);
        if (!isFromDraft) {
            setViewsEnabled(new TextView[]{addPage, addPage02}, true);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_ac_narrator_text_edit);
        ButterKnife.bind(this);
    }

    /**
     * Each entity is copied into a new VideoTextEntity, so edits change these copies rather than
     * the objects in initialGroups.
     */
    private void copyInitialGroups() {
        for (List<VideoTextEntity> group : initialGroups) {
            List<VideoTextEntity> entities = new ArrayList<>();
            for (VideoTextEntity entity : group) {
                VideoTextEntity videoTextEntity = new VideoTextEntity();
                entity.copyProperty(videoTextEntity);
                entities.add(videoTextEntity);
            }
            groups.add(entities);
        }
        // With at least one group, the first item of the first group starts selected.
        if (!groups.isEmpty()) {
            selectedPosition = new Position(0, 0);
        }
    }

    /**
     * Auto-resource mode shows only rl_auto. Normal mode shows the normal toolbar plus pageView.
     */
    private void updateModeVisibility() {
        if (isAutoResource) {
            rlNormal.setVisibility(View.GONE);
            pageView.setVisibility(View.GONE);
            rl_auto.setVisibility(View.VISIBLE);
        } else {
            rlNormal.setVisibility(View.VISIBLE);
            pageView.setVisibility(View.VISIBLE);
            rl_auto.setVisibility(View.GONE);
        }
    }

    private void bindClickListeners() {
        for (View view : new View[]{closeImageView, okImageView, addPage, deletePage, splitView,
                mergeUpView, mergeDownView, keyboardView, addPage02, deletePage02, keyboardView02}) {
            view.setOnClickListener(this::onViewClick);
        }
    }

    /**
     * Builds one view per group in order, so groupViews.get(i) and contentView's child i both
     * match groups.get(i). Passing null shows no item as selected.
     */
    private void buildGroupViews() {
        for (int index = 0; index < groups.size(); index++) {
            List<VideoTextEntity> entities = groups.get(index);
            TextVideoGroupView groupView = new TextVideoGroupView(this, entities, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A raw 20 px top margin, not converted from dp.
            params.setMargins(0, 20, 0, 0);
            groupViews.add(groupView);
            contentView.addView(groupView, params);
            bindTextCallback(groupView);
        }
    }

    // 绑定文本回调方法
    private void bindTextCallback(TextVideoGroupView groupView) {
        groupView.setOnTextChangeCallBack(new TextVideoGroupView.TextChangeCallback() {
            @Override
            public void afterTextChanged2(VideoTextEntity item, EditText editText, int textIndex) {
                // 文本变化后的处理（可留空）
            }

            @Override
            public void onItemClick(VideoTextEntity item, EditText editText, int i) {
                // 点击文本条目时的逻辑（选中当前项）
                selectEntity(item, editText, groupView);
            }

            @Override
            public void onTextChanged2(VideoTextEntity item, EditText editText, int text) {
                // 文本变化时的核心逻辑
                item.setText(editText.getText().toString()); // 更新数据模型
                captureViewHeight(editText); // 记录编辑框的位置和高度
                scrollForKeyboard(keyboardHelper.getKeyboardHeight()); // 调整滚动位置（避免键盘遮挡）
            }

            @Override
            public void beforeTextChanged2(VideoTextEntity item, EditText editText, int textIndex) {
                // 文本变化前的处理（可留空）
            }

        });
    }

    /**
     * The watcher is fed by a global layout listener on the decor view and reports keyboard height
     * changes through the two callbacks below.
     */
    private void setupKeyboardHelper() {
        keyboardHelper = new KeyboardHeightWatcher(this, new KeyboardHeightWatcher.KeyboardListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {
                keyboardVisible = true;
                // Padding the ScrollView by the keyboard height plus bottomPadding lets the lowest
                // group be scrolled above both the keyboard and the toolbar.
                listView.setPadding(0, 0, 0, TextVideoTextEditActivity.this.bottomPadding + keyboardHeight);
                scrollForKeyboard(keyboardHeight);
                if (!isAutoResource) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlNormal.getLayoutParams();
                    // A bottom margin equal to the keyboard height lifts the active toolbar to sit
                    // on top of the keyboard.
                    params.setMargins(0, 0, 0, keyboardHeight);
                    rlNormal.setLayoutParams(params);
                } else {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_auto.getLayoutParams();
                    params.setMargins(0, 0, 0, keyboardHeight);
                    rl_auto.setLayoutParams(params);
                }
                updateButtonsForState(true);
            }

            @Override
            public void onKeyboardHidden() {
                keyboardVisible = false;
                if (!isAutoResource) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlNormal.getLayoutParams();
                    params.setMargins(0, 0, 0, 0);
                    rlNormal.setLayoutParams(params);
                } else {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_auto.getLayoutParams();
                    params.setMargins(0, 0, 0, 0);
                    rl_auto.setLayoutParams(params);
                }
                updateButtonsForState(false);
                // With no groups left there is nothing to select, so the add buttons are
                // re-enabled to let the user create the first group.
                if (groups.isEmpty()) {
                    setViewsEnabled(new TextView[]{addPage, addPage02}, true);
                }
            }
        });

        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(keyboardHelper.getLayoutListener());
    }

    /**
     * Records where the view sits in the window for scrollForKeyboard. A view that is not laid out
     * yet reports height 0, so 90 px is used instead.
     */
    private void captureViewHeight(View view) {
        if (view != null) {
            view.getLocationInWindow(viewLocation);
            viewHeight = view.getHeight();
            if (viewHeight <= 0) {
                viewHeight = 90;
            }
        }
    }

    /**
     * Scrolls the list just enough for the bottom of the captured view to clear the keyboard plus
     * bottomPadding. Example: with screen height 2000, top 1200, view height 90, bottomPadding 264
     * and keyboard 800, viewBottom is 710 and overlap is 264 + 800 − 710 = 354, so the list
     * scrolls down 354 px. It does nothing while the keyboard height is 0 or less.
     */
    private void scrollForKeyboard(int keyboardHeight) {
        if (keyboardHeight <= 0) {
            return;
        }
        int scrollY = bottomPadding;
        int screenHeight = ScreenUtils.getScreenHeight(this);
        if (viewLocation.length > 1) {
            int absoluteTop = Math.max(viewLocation[1], 0);
            int viewBottom = screenHeight - absoluteTop - viewHeight;
            int overlap = scrollY + keyboardHeight - viewBottom;
            if (overlap > 0) {
                listView.scrollBy(0, overlap);
            }
        }
    }

    /**
     * Actions are enabled only while the keyboard is shown and an item is selected; otherwise
     * every button is disabled.
     */
    private void updateButtonsForState(boolean keyboardVisible) {
        if (!keyboardVisible) {
            updateButtonStates();
            return;
        }
        if (selectedPosition == null) {
            updateButtonStates();
            return;
        }
        if (isAutoResource) {
            setViewsEnabled(new TextView[]{addPage02, deletePage02}, true);
        } else {
            setViewsEnabled(new TextView[]{addPage, deletePage}, true);
            // Splitting needs items after the selected one. In a group of 3, selecting index 2
            // disables split, while index 0 or 1 enables it.
            setViewsEnabled(new TextView[]{splitView}, selectedPosition.itemIndex < groups.get(selectedPosition.groupIndex).size() - 1);
            // Merge up needs a previous group, and merge down needs a following one.
            setViewsEnabled(new TextView[]{mergeUpView}, selectedPosition.groupIndex > 0);
            setViewsEnabled(new TextView[]{mergeDownView}, selectedPosition.groupIndex < groups.size() - 1);
        }
    }

    private void updateButtonStates() {
        if (isAutoResource) {
            setViewsEnabled(new TextView[]{addPage02, deletePage02}, false);
        } else {
            setViewsEnabled(new TextView[]{splitView, mergeUpView, mergeDownView, addPage, deletePage}, false);
        }
    }

    /**
     * Disabled views are dimmed to 75% opacity, and enabled views are restored to full opacity.
     */
    private void setViewsEnabled(View[] views, boolean isEnabled) {
        for (View view : views) {
            view.setEnabled(isEnabled);
            float alpha = 0.75f;// 禁用状态透明度
            if (isEnabled) alpha = 1.0f; // 启用状态透明度
            view.setAlpha(alpha);
        }
    }

    /**
     * Passes the entity to every group view, so the one that holds it can show it as selected and
     * the others can clear theirs.
     */
    private void refreshEntity(VideoTextEntity entity) {
        for (TextVideoGroupView view : groupViews) {
            view.setSelectedEntity(entity);
        }
    }

    private void selectEntity(VideoTextEntity entity, View view, TextVideoGroupView groupView) {
        selectedPosition = findPosition(entity);
        captureViewHeight(view);
        updateButtonsForState(true);
        refreshEntity(entity);
        scrollForKeyboard(keyboardHelper.getKeyboardHeight());
    }

    /**
     * Matches by identity (==), not equals, and returns the first hit or null. Position takes the
     * item index first, then the group index.
     */
    private Position findPosition(VideoTextEntity entity) {
        for (int groupIndex = 0; groupIndex < groups.size(); groupIndex++) {
            List<VideoTextEntity> group = groups.get(groupIndex);
            for (int itemIndex = 0; itemIndex < group.size(); itemIndex++) {
                VideoTextEntity current = group.get(itemIndex);
                if (entity != null && entity == current) {
                    return new Position(itemIndex, groupIndex);
                }
            }
        }
        return null;
    }

    @Override
    @OnClick
    public void onViewClick(View view) {
        try {
            int id = view.getId();
            // When the keyboard is already visible, this only resets the colors of the selected
            // item. Otherwise it records the selected edit box's position and selects that item
            // again in its group view.
            if (id == R.id.iv_keyboard || id == R.id.iv_keyboard_auto) {
                if (keyboardVisible) {
                    if (selectedPosition != null && selectedPosition.groupIndex < groupViews.size()) {
                        groupViews.get(selectedPosition.groupIndex).resetItemColors(selectedPosition.itemIndex);
                    }
                    return;
                }
                if (selectedPosition != null && selectedPosition.groupIndex < groupViews.size()) {
                    TextVideoGroupView groupView = groupViews.get(selectedPosition.groupIndex);
                    EditText editText = groupView.getEditText(selectedPosition.itemIndex);
                    captureViewHeight(editText);
                    groupView.selectItem(selectedPosition.itemIndex);
                }
            } else if (id == R.id.iv_ok) {
                // Builds a JSON array of arrays, one inner array per group. Entities with empty
                // text are dropped, and groups left with no entities are dropped too.
                JsonArray groupResult = new JsonArray();
                for (List<VideoTextEntity> entities : groups) {
                    JsonArray entityGroup = new JsonArray();
                    for (VideoTextEntity entity : entities) {
                        // 过滤文本为空的实体
                        if (!entity.getText().isEmpty()) {
                            entityGroup.add(entity.toJson());
                        }
                    }
                    // 仅添加非空组
                    if (!entityGroup.isEmpty()) {
                        groupResult.add(entityGroup);
                    }
                }
                Intent intent = new Intent();
                intent.putExtra(textGroupExtraKey, groupResult.toString());
                setResult(resultCode, intent);
                finish();
            } else if (id == R.id.iv_close) {
                finish();
            } else if (id == R.id.tv_add_page_auto || id == R.id.tv_add_page) {
                insertEntityAfterSelected();
            } else if (id == R.id.tv_delete_page_auto || id == R.id.tv_delete_page) {
                deleteSelectedEntity();
            } else if (id == R.id.tv_split) {
                splitGroupAtSelected();
            } else if (id == R.id.tv_merge_up) {
                mergeWithPreviousGroup();
            } else if (id == R.id.tv_merge_down) {
                mergeWithNextGroup();
            }
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
    }

    /**
     * Creates an empty entity as a new single-item group after the selected group. It copies its
     * properties from the selected entity, or from currentEntity when nothing is selected. Its id
     * is the base id plus "_" and a random UUID. currentEntity must be non-null, because its id is
     * read before the selection is checked.
     */
    private void insertEntityAfterSelected() {
        Position currentPos = selectedPosition;
        VideoTextEntity newEntity = new VideoTextEntity();
        VideoTextEntity referenceEntity = currentEntity;
        String baseId = TextVideoEditActivity.baseId(referenceEntity.id);
        if (selectedPosition != null) {
            referenceEntity = groups.get(selectedPosition.groupIndex).get(selectedPosition.itemIndex);
            baseId = TextVideoEditActivity.baseId(referenceEntity.id);
        } else if (!mediaAssets.isEmpty()) {
            baseId = TextVideoEditActivity.baseId(mediaAssets.get(0).getId());
        }
        referenceEntity.copyProperty(newEntity);
        if (baseId != null) {
            newEntity.id = baseId + "_" + UUID.randomUUID().toString();
        }
        newEntity.setText("");
        if (selectedPosition != null && selectedPosition.groupIndex < groups.size()) {
            if (selectedPosition.groupIndex < groupViews.size()) {
                captureViewHeight(groupViews.get(selectedPosition.groupIndex));
                // Adds 54 dp to the captured group height to account for the new group that is
                // about to appear below it.
                viewHeight += DensityUtils.dp2px(this, 54.0F);
            }
        }
        Position targetPosition;
        // 新组需可修改，合并时会向其追加条目
        if (currentPos != null && currentPos.groupIndex < groups.size() - 1) {
            targetPosition = new Position(0, currentPos.groupIndex + 1);
            groups.add(selectedPosition.groupIndex + 1, new ArrayList<>(Collections.singletonList(newEntity)));
        } else {
            if (currentPos != null) {
                targetPosition = new Position(0, currentPos.groupIndex + 1);
            } else {
                // With no selection the target is index 0, which matches the appended group when
                // the list was empty.
                targetPosition = new Position(0, 0);
            }
            groups.add(new ArrayList<>(Collections.singletonList(newEntity)));
        }
        int groupIndex = targetPosition.groupIndex;
        if (groupIndex < groups.size()) {
            List<VideoTextEntity> group = groups.get(groupIndex);
            VideoTextEntity entity2 = group.get(targetPosition.itemIndex);
            TextVideoGroupView groupView = new TextVideoGroupView(this, group, entity2);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, groupIndex == 0 ? 0 : groupSpacing, 0, 0);
            groupViews.add(groupIndex, groupView);
            // The view is inserted at the same index as its group, keeping groups, groupViews and
            // contentView aligned.
            contentView.addView(groupView, groupIndex, params);
            bindTextCallback(groupView);
            refreshEntity(entity2);
            scrollForKeyboard(keyboardHelper.getKeyboardHeight());
            // Selection moves to the new entity, so the following actions apply to it.
            selectedPosition = findPosition(entity2);
            updateButtonsForState(!groups.isEmpty());
        }
    }

    /**
     * Removes the whole group that holds the selected item, not just that item. Selection then
     * moves to the last item of the previous group. If the first group was removed, it moves
     * instead to the first item of the new first group.
     */
    private void deleteSelectedEntity() {
        if (selectedPosition == null) {
            return;
        }
        if (selectedPosition.groupIndex > (groups.size() - 1)) {
            return;
        }
        int removeIndex = selectedPosition.groupIndex;
        int targetIndex = removeIndex - 1;
        boolean isLastGroup = false;
        // The group, its view and its child view are removed at the same index to keep the three
        // aligned.
        groups.remove(selectedPosition.groupIndex);
        groupViews.remove(selectedPosition.groupIndex);
        contentView.removeViewAt(selectedPosition.groupIndex);
        // Example: deleting group 0 of 3 gives targetIndex −1, so it becomes 0 with isLastGroup
        // true, and groups[0][0] is selected. Deleting group 2 selects the last item of group 1.
        if (targetIndex < 0 && !groupViews.isEmpty()) {
            targetIndex = 0;
            isLastGroup = true;
        }
        if (targetIndex >= 0 && targetIndex < groupViews.size()) {
            TextVideoGroupView targetGroup = groupViews.get(targetIndex);
            List<VideoTextEntity> targetEntities = groups.get(targetIndex);
            VideoTextEntity entity3 = targetEntities.get(isLastGroup ? 0 : targetEntities.size() - 1);
            refreshEntity(entity3);
            selectedPosition = findPosition(entity3);
        }
        if (groups.isEmpty()) {
            selectedPosition = null;
        }
        updateButtonsForState(!groups.isEmpty());
        setViewsEnabled(new TextView[]{addPage, addPage02}, true);
    }

    /**
     * Keeps the items up to and including the selected one in the current group and moves the rest
     * into a new group right after it. Example: [a,b,c,d] with index 1 selected becomes [a,b] and
     * [c,d], and c becomes selected.
     */
    private void splitGroupAtSelected() {
        if (selectedPosition == null) {
            return;
        }
        if (selectedPosition.groupIndex > (groups.size() - 1)) {
            return;
        }
        List<VideoTextEntity> sourceGroup = groups.get(selectedPosition.groupIndex);
        List<VideoTextEntity> leftGroup = new ArrayList<>();
        List<VideoTextEntity> rightGroup = new ArrayList<>();
        for (int i = 0; i < sourceGroup.size(); i++) {
            VideoTextEntity entity = sourceGroup.get(i);
            if (i <= selectedPosition.itemIndex) {
                leftGroup.add(entity);
            } else {
                rightGroup.add(entity);
            }
        }
        // When the selected item is already last, there is nothing to move, so nothing changes.
        if (rightGroup.isEmpty()) {
            return;
        }
        if (selectedPosition.groupIndex < groups.size()) {
            captureViewHeight(groupViews.get(selectedPosition.groupIndex));
        }
        VideoTextEntity activeEntity = rightGroup.get(0);
        if (selectedPosition.groupIndex < groupViews.size()) {
            TextVideoGroupView currentGroupView = groupViews.get(selectedPosition.groupIndex);
            // The existing view is reused for the left part, so only the right part needs a new
            // view.
            currentGroupView.setItems(leftGroup, activeEntity);
        }
        groups.set(selectedPosition.groupIndex, leftGroup);
        Position insertPosition;
        // Both branches place the right group at selected group + 1, either by appending or by
        // inserting.
        if (selectedPosition.groupIndex == groups.size() - 1) {
            groups.add(rightGroup);
            insertPosition = new Position(0, selectedPosition.groupIndex + 1);
        } else {
            insertPosition = new Position(0, selectedPosition.groupIndex + 1);
            groups.add(insertPosition.groupIndex, rightGroup);
        }
        TextVideoGroupView newGroupView = new TextVideoGroupView(this, rightGroup, activeEntity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, insertPosition.groupIndex == 0 ? 0 : groupSpacing, 0, 0);
        groupViews.add(insertPosition.groupIndex, newGroupView);
        contentView.addView(newGroupView, insertPosition.groupIndex, params);
        refreshEntity(activeEntity);
        bindTextCallback(newGroupView);
        scrollForKeyboard(keyboardHelper.getKeyboardHeight());
        selectedPosition = findPosition(activeEntity);
        updateButtonsForState(!groups.isEmpty());
    }

    /**
     * Appends the selected group's items to the previous group, then removes the selected group
     * and its view. The previous view is reused, and the first moved item becomes selected.
     * Example: [a,b] and [c] become [a,b,c], with c at index 2 selected. A previous group must
     * exist, which is why merge up is enabled only when groupIndex > 0.
     */
    private void mergeWithPreviousGroup() {
        if (selectedPosition == null) {
            return;
        }
        if (selectedPosition.groupIndex > (groups.size() - 1)) {
            return;
        }
        int previousIndex = selectedPosition.groupIndex - 1;
        List<VideoTextEntity> previousGroup = groups.get(previousIndex);
        List<VideoTextEntity> currentGroup = groups.get(selectedPosition.groupIndex);
        int originalSize = previousGroup.size();
        previousGroup.addAll(currentGroup);
        groups.set(previousIndex, previousGroup);
        groups.remove(selectedPosition.groupIndex);
        groupViews.remove(selectedPosition.groupIndex);
        contentView.removeViewAt(selectedPosition.groupIndex);
        if (previousIndex < groupViews.size()) {
            TextVideoGroupView previousView = groupViews.get(previousIndex);
            VideoTextEntity entityToSelect = previousGroup.get(originalSize);
            previousView.setItems(previousGroup, entityToSelect);
            captureViewHeight(previousView);
            refreshEntity(entityToSelect);
            // The reused view is given a callback again after its items change.
            bindTextCallback(previousView);
            scrollForKeyboard(keyboardHelper.getKeyboardHeight());
            selectedPosition = findPosition(entityToSelect);
        }
        updateButtonsForState(!groups.isEmpty());
        setViewsEnabled(new TextView[]{addPage, addPage02}, true);
    }

    /**
     * Appends the next group's items to the selected group, stores the combined list at the next
     * index, then removes the selected index. The combined list and the former next group's view
     * therefore shift into the selected index, and the same item stays selected. Example: group 1
     * [a,b] with b selected and group 2 [c] becomes group 1 [a,b,c] with b still selected. A
     * following group must exist, which merge down's enabled state requires.
     */
    private void mergeWithNextGroup() {
        if (selectedPosition == null) {
            return;
        }
        if (selectedPosition.groupIndex > (groups.size() - 1)) {
            return;
        }
        int nextIndex = selectedPosition.groupIndex + 1;
        List<VideoTextEntity> nextGroup = groups.get(nextIndex);
        List<VideoTextEntity> currentGroup = groups.get(selectedPosition.groupIndex);
        int currentIndex = selectedPosition.itemIndex;
        currentGroup.addAll(nextGroup);
        groups.set(nextIndex, currentGroup);
        groups.remove(selectedPosition.groupIndex);
        groupViews.remove(selectedPosition.groupIndex);
        contentView.removeViewAt(selectedPosition.groupIndex);
        if (selectedPosition.groupIndex < groupViews.size()) {
            TextVideoGroupView currentView = groupViews.get(selectedPosition.groupIndex);
            VideoTextEntity entityToSelect = currentGroup.get(currentIndex);
            currentView.setItems(currentGroup, entityToSelect);
            refreshEntity(entityToSelect);
            captureViewHeight(currentView);
            bindTextCallback(currentView);
            scrollForKeyboard(keyboardHelper.getKeyboardHeight());
            selectedPosition = findPosition(entityToSelect);
        }
        updateButtonsForState(!groups.isEmpty());
        setViewsEnabled(new TextView[]{addPage, addPage02}, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static inputs so a finished editor does not keep their entities referenced.
        groupViews = new ArrayList<>();
        initialGroups = null;
        currentEntity = null;
        mediaAssets = null;
    }

    @Override
    public boolean isTouchOutsideEditText(View view, MotionEvent ev) {
        return false;
    }

    /**
     * Location of the selected item. Note the constructor order: item index first, then group
     * index.
     */
    private static class Position {
        int itemIndex;
        int groupIndex;

        Position(int itemIndex, int groupIndex) {
            this.itemIndex = itemIndex;
            this.groupIndex = groupIndex;
        }

    }

}
