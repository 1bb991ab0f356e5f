/*
 * Keeps the list of saved drafts for one screen and runs the actions on a single draft.
 * removeByType or removeByTypes loads every draft from the "templateAllItem" setting into
 * allTemplates on a background thread, builds the filtered templateItems, and hands it to the
 * callback on the main thread. allTemplates and templateItems share the same item objects. Delete,
 * copy and rename change them, save allTemplates back and post RefreshDrafts. Popup actions act on
 * selectedItem, so showMenu must run first, and most actions read the lists, so a filter call must
 * run before them.
 */
package com.aldatro.video.ui.editor.view;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;

import base.toast.ToastUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.volley.VolleyError;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.basetoolutilsmodule.oss.OssUploader;
import com.base.basetoolutilsmodule.ziputils.zip.IZip4jCallback;
import com.base.basetoolutilsmodule.ziputils.zip.ZipManager;
import com.base.networkmodule.f.RequestOptions;
import com.base.networkmodule.g.ResponseCallback;
import com.maning.mndialoglibrary.MProgressBarDialog;
import com.aldatro.video.base.CacheableResponseListener;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.model.AllTemplateBean;
import com.aldatro.video.model.RefreshDrafts;
import com.aldatro.video.model.UserReportBean;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.model.CompositionType;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaScanUtils;
import com.aldatro.video.utils.MediaUtils2;
import com.aldatro.video.widget.InputDialog;
import com.aldatro.video.widget.popwindow.ActionPopWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * 草稿箱处理。
 */
public class DraftsManager {
    /**
     * Context for dialogs, loading indicators, toasts, the upload and the report request.
     */
    private final JFTBaseActivity activity;
    /**
     * Passed to showAtBottom each time the menu opens.
     */
    private final int templateType;

    /**
     * Set by showMenu and confirmCreateVideoFromDraft, and read by every popup action.
     */
    private AllTemplateBean.TemplateItem selectedItem;

    /**
     * Shows the upload percentage, and is dismissed once the report request answers.
     */
    private final MProgressBarDialog progressDialog;
    /**
     * Kept in a field so the report callback can read the second input from the dialog that was
     * shown last.
     */
    private InputDialog inputDialog;

    /**
     * Called on the main thread with the newly filtered list after each removeByType or
     * removeByTypes.
     */
    public interface TemplateListCallback {
        void onItemsChanged(List<AllTemplateBean.TemplateItem> items);
    }

    /**
     * Filtered view of allTemplates.items, with the same objects in a separate list. It is null
     * until a filter has run.
     */
    private List<AllTemplateBean.TemplateItem> templateItems;
    /**
     * Every persisted draft. It is reloaded from settings on each filter and written back after
     * each edit.
     */
    private AllTemplateBean allTemplates;

    private final ActionPopWindow popupMenu;
    private final TemplateListCallback listener;


    /**
     * Builds the loading dialog and the popup menu once. Action A deletes, B reports a problem, C
     * renames, D copies, and the extra action exports.
     */
    public DraftsManager(JFTBaseActivity activity, int templateType, TemplateListCallback listener) {
        this.activity = activity;
        this.templateType = templateType;
        this.listener = listener;
        progressDialog = MediaUtils2.buildLoadingDialog(activity);

        popupMenu = new ActionPopWindow(activity, new ActionPopWindow.ActionListener() {
            @Override
            public void onActionA() {
                // The delete of one draft goes through the same confirm dialog as a delete of
                // several.
                confirmDelete(Collections.singletonList(selectedItem));
            }

            @Override
            public void onActionB() {
                showExceptionReportDialog();
            }

            @Override
            public void onActionC() {
                showRenameDialog();
            }

            @Override
            public void onActionD() { // 复制
                copyDrafts();
            }
        });

        popupMenu.showExtraAction(this::onPopupExportClick);
    }

    private void notifyListenerAfterFilter() {
        listener.onItemsChanged(templateItems);
    }

    /**
     * Keeps only items whose type equals the given one. For example, types [1, 2, 1] filtered with
     * 1 leave two items.
     */
    private void filterByType(@CompositionType int type) {
        allTemplates = loadAllTemplates();

        // Works on a copy, so removing entries here leaves allTemplates.items whole.
        templateItems = new ArrayList<>(allTemplates.items);
        Iterator<AllTemplateBean.TemplateItem> iterator = templateItems.iterator();
        while (iterator.hasNext()) {
            AllTemplateBean.TemplateItem item = iterator.next();
            if (item.type != type) {
                iterator.remove();
            }
        }
        // The filter runs on a background thread, so the callback is posted to the main thread.
        MainThreadHelper.getInstance().runOnMain(this::notifyListenerAfterFilter);
    }

    private void onPopupExportClick(View view) {
        exportImage();
    }

    /**
     * Runs on a background thread. Each file in the app's files/logger folder is copied into the
     * draft's own logger subfolder, so the archive carries the logs. A failed log copy is only
     * logged, and zipping still goes ahead.
     */
    private void zipAndUploadDrafts(String title, String content) {
        File cacheDir = new File(FileUtils.getTmpDownloadDir());
        try {
            if (activity.getFilesDir() != null) {
                String fn = activity.getFilesDir().getAbsolutePath() + File.separatorChar + "logger";
                File lfn = new File(fn);
                if (lfn.isDirectory()) {
                    File[] files = lfn.listFiles();
                    if (files != null) {
                        for (File log : files) {
                            String dest = FileUtils.joinPaths(selectedItem.templateFolder, "logger", log.getName());
                            FileUtils.copyFile(log.getAbsolutePath(), dest);
                        }
                    }
                }
            }
        } catch (Exception x) {
            LogUtils.exception("DraftsListHelper", x);
        }

        // The timestamp name gives each report its own archive in the temp download folder.
        String zipPath = FileUtils.joinPaths(cacheDir.getPath(), System.currentTimeMillis() + ".zip");
        ZipManager.zip(selectedItem.templateFolder, zipPath, new IZip4jCallback() {
            @Override
            public void onFinish(boolean success) {
                // When zipping fails, the loading indicator is hidden and no upload starts.
                if (!success) {
                    MainThreadHelper.getInstance().runOnMain(activity::dismissLoadingLater);
                    ToastUtils.show("压缩失败，可能存储空间不足。");
                    return;
                }
                DraftsManager.this.uploadDraftZip(zipPath, title, content);
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int percent) {
            }
        });
    }

    /**
     * Never returns null or a bean with null items, so callers can use items directly.
     */
    private AllTemplateBean loadAllTemplates() {
        AllTemplateBean templateBean = JFTBaseApplication.instance
                .getSettings()
                .getObject("templateAllItem",
                        AllTemplateBean.class);
        if (templateBean == null) {
            templateBean = new AllTemplateBean();
        }
        if (templateBean.items == null) {
            templateBean.items = new ArrayList<>();
        }
        return templateBean;
    }

    /**
     * Returns at once, with no dialog, for a null or empty list. Confirming deletes each draft's
     * folder, removes it from both lists, saves allTemplates and posts RefreshDrafts. Cancel does
     * nothing.
     */
    private void confirmDelete(List<AllTemplateBean.TemplateItem> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        final InputDialog cmpDialog = new InputDialog(activity, new InputDialog.InputCallback() {
            @Override
            public void sure(String content) {
                // With no filter run yet there is nothing to delete from, so confirming does
                // nothing.
                if (templateItems == null) {
                    return;
                }
                for (AllTemplateBean.TemplateItem item : items) {
                    FileUtils.deleteRecursively(item.templateFolder);
                    allTemplates.items.remove(item);
                    templateItems.remove(item);
                }

                JFTBaseApplication.instance
                        .getSettings()
                        .putObject("templateAllItem", allTemplates);
                EventBus.getDefault().post(new RefreshDrafts());
            }

            @Override
            public void cancel() {

            }
        }, InputDialog.DialogType.EXIT, false);
        // One draft shows its name. Several show a count, for example 3 drafts give "3份".
        if (items.size() == 1) {
            cmpDialog.setTitleText(String.format(Locale.getDefault(), "草稿「%s」", items.get(0).name));
        } else {
            cmpDialog.setTitleText(String.format(Locale.getDefault(), "草稿「%s」", items.size() + "份"));
        }
        cmpDialog.setMessageText("确定要删除草稿吗? 删除后不可恢复!");
        cmpDialog.show();
    }

    /**
     * The first input becomes the report title and the second becomes its content. Both go to
     * exportDraft.
     */
    private void showExceptionReportDialog() {
        inputDialog = new InputDialog(activity, new InputDialog.InputCallback() {
            @Override
            public void sure(String content) {
                exportDraft(content, inputDialog.getSecondaryInputText());
            }

            @Override
            public void cancel() {

            }
        }, InputDialog.DialogType.INPUT, false);
        inputDialog.setHeadingText("草稿异常")
                .setCancelText("提交")
                .showSecondaryInput()
                .setInputHint("请输入错误信息");
        inputDialog.show();
    }

    private void showRenameDialog() {
        InputDialog renameDialog = new InputDialog(activity, new InputDialog.InputCallback() {
            @Override
            public void sure(String content) {
                // Uniqueness is checked against the filtered list before the empty check, so
                // drafts of other types may share the name.
                if (!isNameUnique(content)) {
                    activity.showToast("草稿名字不能重复");
                    return;
                }
                // Empty input leaves the name unchanged, but the list is still saved and the event
                // still posted.
                if (!TextUtils.isEmpty(content)) {
                    if (selectedItem != null) {
                        selectedItem.name = content;
                    }
                }
                // Saves allTemplates, whose items are the same objects the filtered list holds, so
                // a renamed item from that list is written out.
                JFTBaseApplication.instance
                        .getSettings()
                        .putObject("templateAllItem", allTemplates);
                EventBus.getDefault().post(new RefreshDrafts());
            }

            @Override
            public void cancel() {

            }
        }, InputDialog.DialogType.INPUT, false);
        renameDialog.setTitleText("修改名称");
        renameDialog.setInputHint("请输入名称");
        renameDialog.show();
    }

    /**
     * Uploads the archive under a random name in the drafts folder, then reports its URL with the
     * title and content.
     */
    private void uploadDraftZip(String zipPath, String title, String content) {
        // The page loading indicator is hidden here, and progressDialog shows progress from then
        // on.
        activity.dismissLoadingLater();
        OssUploader.getInstance().uploadWithRandomName(activity, OssUploader.StorageDir.draftsDir, zipPath, new OssUploader.UploadCallback() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onProgress(final long currentSize, final long totalSize) {
                // Percent is currentSize over totalSize times 100. For example, 512 of 2048 bytes
                // shows 25.
                MainThreadHelper.getInstance().runOnMain(() -> progressDialog.showProgress((int) (currentSize / (float) totalSize * 100), 100, "草稿上传中"));
            }

            @Override
            public void onSuccess(String ossKey, String url) {
                // The local archive is deleted as soon as the upload finishes, whether the upload
                // succeeded or failed.
                FileUtils.deleteFileOrDirectory(zipPath);
                // Either answer to the report request closes both the loading indicator and the
                // progress dialog.
                activity.activityHelper.reportUser(url, title, content, new RequestOptions(false, false, new CacheableResponseListener<UserReportBean>() {
                    @Override
                    public void onResult(UserReportBean response, String from, ResponseCallback<UserReportBean> callback) {
                        super.onResult(response, from, callback);
                        activity.dismissLoadingLater();
                        progressDialog.dismiss();
                        showMessage("上报成功");
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        activity.dismissLoadingLater();
                        progressDialog.dismiss();
                        activity.showToast("提交异常，请稍后重拾");
                    }
                }));
            }

            @Override
            public void onFailure2() {
                // On a failed upload, only the loading indicator is hidden.
                FileUtils.deleteFileOrDirectory(zipPath);
                MainThreadHelper.getInstance().runOnMain(() -> {
                    activity.dismissLoadingLater();
                    activity.showToast("提交异常，请稍后重拾");
                });
            }
        });
    }

    /**
     * Shows loading on the calling thread, then zips and uploads on a background thread.
     */
    private void exportDraft(String title, String content) {
        activity.showLoadingDelayed(BaseEditHandler.LoadingType.NONE);
        MainThreadHelper.getInstance().runOnBackground(() -> zipAndUploadDrafts(title, content));
    }

    /**
     * Shows the export loading type, then zips and shares on a background thread.
     */
    private void exportImage() {
        activity.showLoadingDelayed(BaseEditHandler.LoadingType.EXPORT_IMG);
        MainThreadHelper.getInstance().runOnBackground(this::zipAndShareDraft);
    }

    /**
     * Compares names exactly, case included, and only against the filtered list.
     */
    private boolean isNameUnique(String name) {
        for (AllTemplateBean.TemplateItem item : templateItems) {
            if (item.name.equals(name)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The copy runs on the application executor, and saveAllTemplates finishes it on the main
     * thread.
     */
    private void copyDrafts() {
        activity.showLoadingDelayed(BaseEditHandler.LoadingType.Copy_Drafts);
        JFTBaseApplication.instance.getExecutor().execute(this::copyTemplate);
    }

    /**
     * The archive is named after the draft, with a ".jy.zip" suffix, in the temp download folder.
     */
    private void zipAndShareDraft() {
        File cacheDir = new File(FileUtils.getTmpDownloadDir());
        final String zipPath = FileUtils.joinPaths(cacheDir.getPath(), selectedItem.name + ".jy.zip");

        // Removes any earlier archive at the same path before zipping again.
        FileUtils.deleteFileOrDirectory(zipPath);
        ZipManager.zip(selectedItem.templateFolder, zipPath, "~jianyingdrafts!", new IZip4jCallback() {

            private void dismissLoading() {
                activity.dismissLoadingLater();
            }

            private void shareFile(String path) {
                MediaScanUtils.INSTANCE.shareFile(activity, path);
            }

            @Override
            public void onFinish(boolean success) {
                // The loading indicator is hidden whether or not zipping succeeded.
                MainThreadHelper.getInstance().runOnMain(this::dismissLoading);
                if (!success) {
                    ToastUtils.show("压缩失败，可能存储空间不足。");
                    return;
                }
                // Only a successful archive is passed to the share sheet.
                MainThreadHelper.getInstance().runOnMain(() -> shareFile(zipPath));
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int percent) {
            }
        });
    }

    /**
     * Runs on the main thread after copyTemplate has added the copy.
     */
    private void saveAllTemplates() {
        activity.dismissLoadingLater();
        JFTBaseApplication.instance
                .getSettings()
                .putObject("templateAllItem", allTemplates);
        EventBus.getDefault().post(new RefreshDrafts());
    }

    /**
     * Runs on the executor from getExecutor(). The copy goes to index 0 of both lists so it appears
     * first. A null copy means copying failed and nothing is saved.
     */
    private void copyTemplate() {
        // With no filter run yet, nothing is copied.
        if (templateItems == null) {
            return;
        }
        AllTemplateBean.TemplateItem item = selectedItem.copy();
        if (item == null) {
            MainThreadHelper.getInstance().runOnMain(() -> {
                activity.dismissLoadingLater();
                activity.showToast("复制出错了，您查看手机存储空间是否足够");
            });
            return;
        }
        // Adding to both lists keeps the filtered view and the saved list in step.
        templateItems.add(0, item);
        allTemplates.items.add(0, item);
        MainThreadHelper.getInstance().runOnMain(this::saveAllTemplates);
    }

    private void notifyListenerAfterRemove() {
        listener.onItemsChanged(templateItems);
    }

    /**
     * The reverse of filterByType: drops items whose type appears in types. For example, types {2,
     * 3} over [1, 2, 3, 1] leave the two type-1 items. An empty array keeps everything.
     */
    private void filterByTypes(@CompositionType int[] types) {

        allTemplates = loadAllTemplates();

        templateItems = new ArrayList<>(allTemplates.items);
        Iterator<AllTemplateBean.TemplateItem> iterator = templateItems.iterator();
        while (iterator.hasNext()) {
            AllTemplateBean.TemplateItem item = iterator.next();
            for (@CompositionType int type : types) {
                if (item.type == type) {
                    iterator.remove();
                    break;
                }
            }
        }
        MainThreadHelper.getInstance().runOnMain(this::notifyListenerAfterRemove);
    }

    /**
     * Filters on a background thread, and the callback runs later on the main thread.
     */
    public void removeByTypes(@CompositionType int... types) {
        MainThreadHelper.getInstance().runOnBackground(() -> filterByTypes(types));
    }

    /**
     * Keeps only drafts of the given type, as filterByType does.
     */
    public void removeByType(@CompositionType int type) {
        MainThreadHelper.getInstance().runOnBackground(() -> filterByType(type));
    }

    /**
     * Works like confirmDelete, but confirming also empties the caller's list and runs onDone. The
     * list must be mutable, and onDone non-null.
     */
    public void deleteDrafts(List<AllTemplateBean.TemplateItem> items, Runnable onDone) {
        if (items == null || items.isEmpty()) {
            return;
        }
        final InputDialog cmpDialog = new InputDialog(activity, new InputDialog.InputCallback() {
            @Override
            public void sure(String content) {
                if (templateItems == null) {
                    return;
                }
                for (AllTemplateBean.TemplateItem item : items) {
                    FileUtils.deleteRecursively(item.templateFolder);
                    allTemplates.items.remove(item);
                    templateItems.remove(item);
                }

                JFTBaseApplication.instance
                        .getSettings()
                        .putObject("templateAllItem", allTemplates);
                // The caller's list is cleared only after the drafts have been removed and saved.
                // onDone then runs before the event is posted.
                items.clear();
                onDone.run();
                EventBus.getDefault().post(new RefreshDrafts());
            }

            @Override
            public void cancel() {

            }
        }, InputDialog.DialogType.EXIT, false);
        if (items.size() == 1) {
            cmpDialog.setTitleText(String.format(Locale.getDefault(), "草稿「%s」", items.get(0).name));
        } else {
            cmpDialog.setTitleText(String.format(Locale.getDefault(), "草稿「%s」", items.size() + "份"));
        }
        cmpDialog.setMessageText("确定要删除草稿吗? 删除后不可恢复!");
        cmpDialog.show();
    }

    /**
     * Records the draft that the menu actions will use, then shows the menu. visible sets the
     * divider.
     */
    public void showMenu(AllTemplateBean.TemplateItem item, boolean visible) {
        selectedItem = item;
        popupMenu.setDividerVisible(visible);
        popupMenu.showAtBottom(templateType);
    }

    /**
     * Opens the editor on a copy of the draft, so the original folder is not the one passed on.
     * The copy runs on the getExecutor() executor and the editor starts on the main thread.
     */
    public void confirmCreateVideoFromDraft(AllTemplateBean.TemplateItem template) {
        this.selectedItem = template;
        InputDialog cmpDialog = new InputDialog(activity, new InputDialog.InputCallback() {
            // Closes this screen and opens the editor on the copy's folder.
            private void startEditor(AllTemplateBean.TemplateItem item) {
                activity.dismissLoadingLater();
                activity.finish();
                ARouter.getInstance().build("/ui/edit/ActivityVEditor")
                        .withString("type_template_file", item.templateFolder)
                        .navigation();
            }

            private void copyAndOpen(AllTemplateBean.TemplateItem item) {
                // A null item is ignored.
                if (item != null) {
                    AllTemplateBean.TemplateItem tmpItem = item.copy();
                    if (tmpItem == null) {
                        MainThreadHelper.getInstance().runOnMain(() -> {
                            activity.dismissLoadingLater();
                            activity.showToast("复制出错了，您查看手机存储空间是否足够");
                        });
                        return;
                    }
                    MainThreadHelper.getInstance().runOnMain(() -> startEditor(tmpItem));
                }
            }

            @Override
            public void sure(String content) {
                activity.showLoadingDelayed(BaseEditHandler.LoadingType.NONE);
                // The copy runs off the main thread, and only the editor start returns to it.
                JFTBaseApplication.instance.getExecutor().execute(() -> copyAndOpen(template));
            }

            @Override
            public void cancel() {

            }
        }, InputDialog.DialogType.EXIT, false);
        // The dialog can be dismissed without choosing.
        cmpDialog.setCancelable(true);
        cmpDialog.setTitleText("温馨提示").setMessageText("是否用此录音草稿创建视频？");
        cmpDialog.show();
    }
}
