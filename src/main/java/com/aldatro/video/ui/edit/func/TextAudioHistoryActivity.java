/*
 * Lists saved audio records kept in sharedConfig under "textAudioAllItem". bindListeners loads
 * that list, creating and storing an empty one if none exists, drops entries whose file is gone,
 * and hands the same list object to the RecyclerView adapter. Tapping a row plays its file in a
 * popup, and the row's more button opens a menu to copy the name, delete, share, rename or play.
 * Delete and rename change listBean.items in place, write the whole list back to sharedConfig, and
 * call replaceData with that list to redraw.
 */
package com.aldatro.video.ui.edit.func;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.TextAudioListBean;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.utils.MediaUtils2;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.utils.TimeFormatUtils;
import com.aldatro.video.widget.InputDialog;
import com.aldatro.video.widget.popwindow.AudioPlayPopWindow;
import com.aldatro.video.widget.popwindow.SixActionPopWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@Route(path = "/ui/edit/func/TextAudioSelectHistoryActivity")
public class TextAudioHistoryActivity extends JFTBaseActivity {
    @BindView(2131298131)
    RecyclerView rvTtsResult;
    /**
     * In-memory copy of the stored list; adapter, deleteItem and addItem all work on this one
     * object.
     */
    private TextAudioListBean listBean;
    private RecyclerAdapter<TextAudioListBean.TextItem> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492959);
        ButterKnife.bind(this);
    }

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        setTitleColor(R.color.white);
        StatusBarUtils.setLightStatusBar(false, this);
        setTitleText2("历史记录");
    }

    @Override
    public void bindListeners() {
        super.bindListeners();

        // getObject returns null when nothing is stored yet, so an empty list is created and saved
        // at once.
        listBean = sharedConfig.getObject("textAudioAllItem", TextAudioListBean.class);
        if (listBean == null) {
            listBean = new TextAudioListBean();
            listBean.items = new ArrayList<>();
            sharedConfig.putObject("textAudioAllItem", listBean);
        }
        // Must run before initRecyclerView so rows for missing files are never bound.
        removeMissingFiles();
        initRecyclerView();
    }

    /**
     * Only the in-memory list changes here; sharedConfig keeps the old entries until deleteItem or
     * addItem stores the list again.
     */
    public void removeMissingFiles() {
        if (listBean != null && listBean.items != null) {
            Iterator<TextAudioListBean.TextItem> iterator = listBean.items.iterator();
            while (iterator.hasNext()) {
                TextAudioListBean.TextItem item = iterator.next();
                // Each item needs a non-null filePath, since new File(null) throws
                // NullPointerException.
                File file = new File(item.filePath);
                if (!file.exists()) {
                    // Removing through the iterator avoids the ConcurrentModificationException
                    // that list.remove would cause inside this loop.
                    iterator.remove();
                }
            }
        }
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        rvTtsResult.setLayoutManager(layoutManager);
        // The adapter receives listBean.items itself, so later replaceData calls pass the same
        // list it already holds.
        adapter = new RecyclerAdapter<TextAudioListBean.TextItem>(this, listBean.items, new int[]{2131493290}) {
            @Override
            protected void bindItem(RecyclerViewHelper helper, TextAudioListBean.TextItem item) {
                // Only a trailing ".mp3" is removed. "song.mp3" shows as "song", and "xmp3a.mp3"
                // as "xmp3a".
                helper.setText2(2131298567, item.name.replaceAll("\\.mp3$", ""));
                helper.setText2(R.id.tv_time, TimeFormatUtils.formatRelativeTime(item.time));
                // Duration is divided by 1000 before formatting, so 65000 becomes 65; integer
                // division drops the rest, so 65999 also gives 65.
                helper.setText2(2131298498, TimeFormatUtils.formatClock(item.duration / 1000L));
                helper.setOnClickListener2(2131297227, (v) -> onMoreClick(item, v));
                helper.getRootView().setOnClickListener(v -> onItemClick(item, v));
            }

            private void onMoreClick(TextAudioListBean.TextItem item, View v) {
                showItemMenu(item);
            }

            private void onItemClick(TextAudioListBean.TextItem item, View v) {
                showPlayPopup(item);
            }
        };
        rvTtsResult.setAdapter(adapter);
    }

    private void showPlayPopup(TextAudioListBean.TextItem item) {
        AudioPlayPopWindow playPopWindow = new AudioPlayPopWindow(this);
        playPopWindow.showAtBottom(2131492958);
        // The title drops a trailing ".mp3" the same way the row does.
        playPopWindow.play(item.filePath, item.name.replaceAll("\\.mp3$", ""));
    }


    private void showItemMenu(final TextAudioListBean.TextItem item) {
        new SixActionPopWindow(this, new SixActionPopWindow.SixActionListener() {
            @Override
            public void onFirstAction() {
                // Copies the item's display name, not its path, to the clipboard.
                MediaUtils2.copyUrlToClipboard(TextAudioHistoryActivity.this, item.name);
                showToast("请至文件管理根目录的JYMusic文件夹下查看");
            }

            @Override
            public void onSecondAction() {
                // deleteItem catches its own exceptions, so the adapter refresh below runs even if
                // deletion fails.
                deleteItem(item);
                if (adapter != null) {
                    adapter.replaceData(listBean.items);
                }
            }

            @Override
            public void onThirdAction() {
                // Strips a trailing ".mp3" and adds one back, so "voice" and "voice.mp3" are both
                // shared as "voice.mp3".
                String newFileName = item.name.replaceAll("\\.mp3$", "") + ".mp3";
                MediaUtils2.shareFileToWeChat(item.filePath, newFileName);
            }

            @Override
            public void onFifthAction() {
                showRenameDialog(item);
            }

            @Override
            public void onPlay() {
                showPlayPopup(item);
            }
        }).showAtBottom(2131492958);
    }

    /**
     * Pressing cancel does nothing; only sure changes the item.
     */
    private void showRenameDialog(TextAudioListBean.TextItem item) {
        new InputDialog(this, new InputDialog.InputCallback() {
            @Override
            public void sure(String name) {
                try {
                    // renameFile returns the new path; if it throws, the item keeps its old path
                    // and name and the error is only logged.
                    item.filePath = FileUtils.renameFile(item.filePath, name);
                    // After a rename, localPath and filePath point to the same file.
                    item.localPath = item.filePath;
                    // The name is stored as typed, so "memo.mp3" shows as "memo" while "memo" is
                    // shared as "memo.mp3".
                    item.name = name;
                    if (adapter != null) {
                        adapter.replaceData(listBean.items);
                    }
                    // The same object is already in the list, so contains finds it and addItem
                    // only stores the updated list.
                    addItem(item);
                } catch (Exception e) {
                    LogUtils.exception(logTag, e);
                }
            }

            @Override
            public void cancel() {
            }
        }, InputDialog.DialogType.INPUT, false).setCancelText("确认").setHeadingText("修改名称").setInputHint("请输入修改名称").show();
    }

    /**
     * A null item is ignored; otherwise the item leaves the list before its files are deleted.
     */
    public void deleteItem(TextAudioListBean.TextItem item) {
        if (item == null) {
            return;
        }
        try {
            if (listBean == null) {
                listBean = new TextAudioListBean();
                listBean.items = new ArrayList<>();
            }
            listBean.items.remove(item);
            // Both paths are deleted because they can differ; after a rename they are the same
            // file.
            FileUtils.deleteFileOrDirectory(item.localPath);
            FileUtils.deleteFileOrDirectory(item.filePath);
            // If a delete throws, this save is skipped and the stored list still has the item
            // until the next save.
            sharedConfig.putObject("textAudioAllItem", listBean);
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
    }

    /**
     * New entries go to index 0 so the newest shows first; the list is stored again on every call,
     * even when the item was already present.
     */
    public void addItem(TextAudioListBean.TextItem item) {
        if (listBean == null) {
            listBean = new TextAudioListBean();
            listBean.items = new ArrayList<>();
        }
        if (!listBean.items.contains(item)) {
            listBean.items.add(0, item);
        }
        sharedConfig.putObject("textAudioAllItem", listBean);
    }
}
