/*
 * Shows AllTemplateBean.TemplateItem entries supplied by a DraftsManager in a RecyclerView and
 * routes taps on them. Tapping a row, or one of its child views, opens the recorder route with
 * that item's template folder and name. Another button hands the item to the drafts manager, and a
 * further one opens its menu on click or long press. The manager is created in bindListeners, and
 * its callback feeds each list into the adapter through refreshTemplates. onResume and a
 * RefreshDrafts event both call removeByType(6) on that manager.
 */
package com.aldatro.video.ui.edit.videorecorder;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.AllTemplateBean;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.RefreshDrafts;
import com.aldatro.video.ui.editor.view.DraftsManager;
import com.aldatro.video.utils.StatusBarUtils;

import java.util.List;

@Route(path = "/ui/func/VideoRecorderHistoryActivity")
public class AudioRecorderHistoryActivity extends JFTBaseActivity {
    /**
     * Null until bindListeners runs, which is why onResume and handEvent check it before use.
     */
    private DraftsManager draftController;
    @BindView(R.id.rv_items)
    RecyclerView rvItems;
    /**
     * Built in setupRecyclerView; refreshTemplates drops any list that arrives while this is still
     * null.
     */
    private RecyclerAdapter<AllTemplateBean.TemplateItem> templateAdapter;

    private void setupRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        this.rvItems.setLayoutManager(linearLayoutManager);
        // Every item uses one row layout, which bindItem below fills for each recycled row.
        this.templateAdapter = new RecyclerAdapter<AllTemplateBean.TemplateItem>(this, new int[]{2131493294}) {
            private void useDraft(final AllTemplateBean.TemplateItem templateItem, View view) {
                AudioRecorderHistoryActivity.this.draftController.confirmCreateVideoFromDraft(templateItem);
            }

            // Runs the activity's own click handling for the tapped view first, then shows the
            // item menu with true; the long-press path passes false instead.
            private void openMenu(final AllTemplateBean.TemplateItem templateItem, View view) {
                AudioRecorderHistoryActivity.this.onViewClick(view);
                AudioRecorderHistoryActivity.this.draftController.showMenu(templateItem, true);
            }

            // Returning true consumes the long press, so Android delivers no click to the same
            // view afterwards.
            private boolean openMenuOnLongClick(final AllTemplateBean.TemplateItem templateItem, View view) {
                AudioRecorderHistoryActivity.this.draftController.showMenu(templateItem, false);
                return true;
            }

            @Override
            protected void bindItem(RecyclerViewHelper recyclerViewHelper, final AllTemplateBean.TemplateItem templateItem) {
                recyclerViewHelper.setText2(2131298671, templateItem.name);
                // Text is set only when content is non-empty, and the next line hides the view
                // otherwise. A recycled row that showed another item's content therefore never
                // displays stale text for an empty one.
                if (!TextUtils.isEmpty(templateItem.content)) {
                    recyclerViewHelper.setText2(R.id.tv_content, templateItem.content);
                }
                recyclerViewHelper.setVisible(R.id.tv_content, !TextUtils.isEmpty(templateItem.content));
                // The row and one child view open the same route with the same two extras, so both
                // taps behave identically.
                recyclerViewHelper.getRootView().setOnClickListener(view -> ARouter.getInstance().build("/ui/func/VideoRecorderActivity").withString("type_template_file", templateItem.templateFolder).withString("recode_name", templateItem.name).navigation());
                recyclerViewHelper.setOnClickListener2(2131297178, view -> ARouter.getInstance().build("/ui/func/VideoRecorderActivity").withString("type_template_file", templateItem.templateFolder).withString("recode_name", templateItem.name).navigation());
                recyclerViewHelper.setOnClickListener2(2131297460, view -> useDraft(templateItem, view));
                recyclerViewHelper.setOnClickListener2(2131297227, view -> openMenu(templateItem, view));
                recyclerViewHelper.setOnLongClickListener2(2131297227, view -> openMenuOnLongClick(templateItem, view));
            }
        };
        this.rvItems.setAdapter(this.templateAdapter);
    }

    private void refreshTemplates(List<AllTemplateBean.TemplateItem> list) {
        RecyclerAdapter<AllTemplateBean.TemplateItem> recyclerAdapter = this.templateAdapter;
        if (recyclerAdapter != null) {
            recyclerAdapter.replaceData(list);
        }
    }

    @Override
    public void bindListeners() {
        // The adapter exists before the drafts manager is created, so a list delivered through its
        // callback is not discarded by refreshTemplates. The manager is given the same layout id
        // that onCreate passes to setContentView.
        super.bindListeners();
        setupRecyclerView();
        this.draftController = new DraftsManager(this, 2131492969, list -> refreshTemplates(list));
    }

    @Override
    public void initViews(View... viewArr) {
        super.initViews(viewArr);
        setTitleColor(R.color.white);
        StatusBarUtils.setLightStatusBar(false, this);
        setTitleText2("录音库");
    }

    @Override
    public void handEvent(BaseEvent baseEvent) {
        super.handEvent(baseEvent);
        if (baseEvent instanceof RefreshDrafts) {
            DraftsManager draftsManager = this.draftController;
            if (draftsManager != null) {
                draftsManager.removeByType(6);
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(2131492969);
        // Bound after setContentView, since the binding looks up its views in the content that
        // call sets.
        ButterKnife.bind(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DraftsManager draftsManager = this.draftController;
        if (draftsManager != null) {
            draftsManager.removeByType(6);
        }
    }

    @Override
    @OnClick
    @SuppressLint({"NonConstantResourceId"})
    public void onViewClick(View view) {
        // Base handling runs for every view. Only the id of the newRecordingView button then opens
        // the recorder, and it passes no extras.
        super.onViewClick(view);
        if (view.getId() == 2131296541) {
            ARouter.getInstance().build("/ui/func/VideoRecorderActivity").navigation();
        }
    }
}
