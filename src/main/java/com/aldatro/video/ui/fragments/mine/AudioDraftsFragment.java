/*
 * Lists the audio editor's saved drafts vertically, with an empty-state layout when there are
 * none, and offers actions on each draft through a popup menu. initViews builds the menu and then
 * the list, and onResume and each menu action read the draft list again from HAEUIManager and give
 * it to the adapter. Tapping a row's more button stores that row's draft in selectedDraft, which
 * the delete, rename and copy actions then use. A button opens an audio picker for a result, and
 * onActivityResult opens the file it returns in the editor.
 */
package com.aldatro.video.ui.fragments.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.alibaba.android.arouter.launcher.ARouter;
import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basetoolutilsmodule.density.DateFormatter;
import com.huawei.hms.audioeditor.sdk.FailContent;
import com.aldatro.video.R;
import com.huawei.hms.audioeditor.ui.api.DraftInfo;
import com.huawei.hms.audioeditor.ui.api.HAEUIManager;
import com.aldatro.video.base.JFTBaseFragment;
import com.aldatro.video.ui.audiofx.AudioEditorManager;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.utils.TimeFormatUtils;
import com.aldatro.video.widget.InputDialog;
import com.aldatro.video.widget.popwindow.ActionPopWindow;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("NonConstantResourceId")
public class AudioDraftsFragment extends JFTBaseFragment {
    @BindView(R.id.rv_sames)
    RecyclerView rvSames;
    @BindView(R.id.rl_empty)
    RelativeLayout rlEmpty;
    @BindView(R.id.btn_cz)
    Button btnCz;

    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView.
     */
    private Unbinder unbinder;
    private RecyclerAdapter<DraftInfo> draftAdapter;
    private ActionPopWindow moreMenu;
    /**
     * Set when a row's more button is tapped and read by the menu actions; it keeps the last
     * choice and is not cleared after an action.
     */
    private DraftInfo selectedDraft;

    /**
     * Scans the current draft list with an exact, case-sensitive equals; for example, with drafts
     * "A" and "B", the name "B" returns false and "b" returns true, and an empty list always
     * returns true.
     */
    private boolean isDraftNameAvailable(String name) {
        List<DraftInfo> list = HAEUIManager.getInstance().getDraftList();
        for (DraftInfo info : list) {
            String draftName = info.getDraftName();
            if (draftName.equals(name)) {
                return false;
            }
        }
        return true;
    }

    private void setupDraftList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        rvSames.setLayoutManager(layoutManager);

        // The adapter is built over this list, and the empty-state layout is shown only when the
        // list has no entries.
        List<DraftInfo> list = HAEUIManager.getInstance().getDraftList();
        if (list.size() > 0) {
            rlEmpty.setVisibility(View.GONE);
        } else {
            rlEmpty.setVisibility(View.VISIBLE);
        }
        // Row listeners are set in bindItem, so a recycled row always acts on the draft it
        // currently shows.
        draftAdapter = new RecyclerAdapter<DraftInfo>(getActivity(), list, new int[]{2131493250}) {
            @Override
            protected void bindItem(RecyclerViewHelper helper, DraftInfo item) {
                helper.setText(2131298567, item.getDraftName());
                // The update time is read as milliseconds since the epoch by new Date, and the
                // duration is formatted by TimeFormatUtils.formatClock.
                helper.setText(R.id.tv_time, "更新于" + DateFormatter.format(new Date(item.getDraftUpdateTime())));
                String time = TimeFormatUtils.formatClock(item.getDraftDuration());
                helper.setText(2131298498, time);
                helper.setOnClickListener(2131297227, v -> onDraftMoreClick(item, v));

                helper.getRootView().setOnClickListener(v -> {
                    onDraftItemClick(item, v);
                });
            }

            // The click first goes through onViewClick, whose switch only reacts to the create
            // button's id. Then the row's draft is stored before the menu opens, so the chosen
            // action works on this row.
            private void onDraftMoreClick(DraftInfo item, View v) {
                onViewClick(v);
                selectedDraft = item;
                moreMenu.setDividerVisible(true);
                moreMenu.showAtBottom(2131493152);
            }

            private void onDraftItemClick(DraftInfo item, View v) {
                // Opens the editor on this draft, chosen by its id.
                AudioEditorManager.getInstance().openDraft(getActivity(), item.getDraftId());
            }
        };
        rvSames.setAdapter(draftAdapter);
    }

    /**
     * Does nothing until setupDraftList has created the adapter. After that, it reads the whole
     * list again, updates the empty-state layout and replaces the adapter's data.
     */
    private void refreshDraftList() {
        if (draftAdapter != null) {
            List<DraftInfo> list = HAEUIManager.getInstance().getDraftList();
            if (list.size() > 0) {
                rlEmpty.setVisibility(View.GONE);
            } else {
                rlEmpty.setVisibility(View.VISIBLE);
            }
            draftAdapter.replaceData(list);
        }
    }

    private void showRenameDialog() {
        InputDialog inputDialog = new InputDialog(getContext(), new InputDialog.InputCallback() {
            @Override
            public void sure(String text) {
                // The uniqueness check runs first, so a duplicate name is refused with a toast. An
                // empty text passes this check when no draft has an empty name; the update below
                // then skips, and only the refresh runs.
                boolean available = isDraftNameAvailable(text);
                if (!available) {
                    showToast2("草稿名字不能重复");
                    return;
                }
                if (!TextUtils.isEmpty(text) && selectedDraft != null) {
                    // The name is set on the local DraftInfo and also sent to HAEUIManager by id.
                    // The callback receives the failure details.
                    selectedDraft.setDraftName(text);
                    HAEUIManager.getInstance().updateProjectName(selectedDraft.getDraftId(), text, o -> showError(o));
                }
                // This refresh runs whether or not a rename was made.
                refreshDraftList();
            }

            private void showError(Object o) {
                FailContent error = (FailContent) o;
                // Only the first reported error is shown.
                showToast2(error.errList.get(0).getErrMsg());
            }

            @Override
            public void cancel() {
            }
        }, InputDialog.DialogType.INPUT, false);
        inputDialog.setTitleText("修改名称");
        inputDialog.setInputHint("请输入名称");
        inputDialog.show();
    }

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        setTitleVisible(false);
        StatusBarUtils.setLightStatusBar(false, getActivity());

        // Action A deletes, C renames and D copies the selected draft, while B does nothing. Each
        // one that changes drafts reloads the list right after making its request.
        moreMenu = new ActionPopWindow(getActivity(), new ActionPopWindow.ActionListener() {
            @Override
            public void onActionA() {
                List<String> draftIdList = new ArrayList<>();
                // The delete call takes a list of ids; here it holds only the selected draft's id.
                draftIdList.add(selectedDraft.getDraftId());
                HAEUIManager.getInstance().deleteDrafts(draftIdList, o -> showDeleteError(o));
                refreshDraftList();
            }

            @Override
            public void onActionB() {
            }

            @Override
            public void onActionC() {
                // Rename and copy do nothing while no draft has been chosen.
                if (selectedDraft == null) {
                    return;
                }
                showRenameDialog();
            }

            @Override
            public void onActionD() {
                if (selectedDraft == null) {
                    return;
                }
                HAEUIManager.getInstance().copyProjectById(selectedDraft.getDraftId(), "", o -> showCopyError(o));
                refreshDraftList();
            }

            private void showCopyError(Object o) {
                FailContent error = (FailContent) o;
                showToast2(error.errList.get(0).getErrMsg());
            }

            private void showDeleteError(Object o) {
                FailContent error = (FailContent) o;
                // Every delete error is shown, while the copy and rename errors show only the
                // first one.
                for (FailContent.ErrorDetail detail : error.errList) {
                    showToast2(detail.getErrMsg());
                }
            }
        });

        // The secondary action opens the export path screen with currentTab set to 1.
        moreMenu.showSecondaryAction(v -> {
            ARouter.getInstance().build("/ui/other/ExportPathActivity")
                .withInt("currentTab", 1)
                .navigation();
        });
        setupDraftList();
    }

    @Override
    public View createContentView() {
        LayoutInflater mInflater = getLayoutInflater();
        return mInflater.inflate(2131492896, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // an audio file was picked in the selector: open it in the editor
        if (requestCode == 10022 && resultCode == 1008 && data != null) {
            // The picked file comes back as a serialized FileInfo stored under the "audioInfo"
            // extra.
            MediaFileHelper.FileInfo audioInfo = (MediaFileHelper.FileInfo) data.getSerializableExtra("audioInfo");
            AudioEditorManager.getInstance().openEditor(getContext(), audioInfo);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The Unbinder is kept so that onDestroyView can release the bound views.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reading the list on each resume picks up drafts that changed while this fragment was not
        // in front.
        refreshDraftList();
    }

    @Override
    @OnClick(2131296564)
    public void onViewClick(View view) {
        super.onViewClick(view);
        switch (view.getId()) {
            case 2131296564:
                ARouter.getInstance().build("/ui/editor/AudioSelectActivity")
                    .withInt("selectedType", 0)
                    .withInt("selectFrom", 1)
                    .withTransition(com.luck.picture.lib.R.anim.picture_anim_up_in, 0).navigation(getActivity(), 10022);
                break;
        }
    }
}
