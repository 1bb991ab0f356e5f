/*
 * Shows a three-column font grid split into three tabs and sets the chosen font on the text being
 * edited. Remote fonts come from a list request started in the constructor and are kept in
 * remoteFonts. showEditMenu rebuilds allFonts from them, and showTab splits allFonts into
 * chineseFonts and otherFonts using MediaUtils2.containsLetter on each title, while localFonts is
 * read from the app's fonts directory with an add entry at the front. Each tab keeps its own
 * selected position, which is copied into selectedIndex when the tab is shown and read by
 * bindItem. A remote tap downloads the font and then applies it, a local tap applies the file
 * directly, and both copy the font into the project's fonts folder before naming it on the entity.
 */
package com.aldatro.video.ui.edit.handler.textstyle;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.g.ResponseCallback;
import com.base.networkmodule.f.RequestOptions;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.luck.picture.lib.tools.ScreenUtils;
import com.aldatro.video.R;
import com.aldatro.video.base.CacheableResponseListener;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.FontInfoBean;
import com.aldatro.video.model.RefreshLocalFontEvent;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.template.model.MediaAssetsComposition;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.utils.MediaUtils2;
import com.aldatro.video.widget.InputDialog;
import com.wang.avi.AVLoadingIndicatorView;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.aldatro.video.utils.FileNameUtils;
import base.media.app.download.DownloadManager;

public class FontHandler extends BaseEditHandler<TimelineHost> {
    private final String TAG = FontHandler.class.getSimpleName();
    private RecyclerView fontRecyclerView;
    private TextView tabOther, tabChinese, tabLocal;
    private RecyclerAdapter<FontInfoBean.Item> fontAdapter;
    /**
     * allFonts holds every remote font, and remoteFonts keeps the last response so showEditMenu
     * can rebuild allFonts. otherFonts, chineseFonts and localFonts are the per-tab lists handed
     * to the adapter.
     */
    private final List<FontInfoBean.Item> allFonts = new ArrayList<>(),
            remoteFonts = new ArrayList<>(),
            otherFonts = new ArrayList<>(),
            chineseFonts = new ArrayList<>(),
            localFonts = new ArrayList<>();
    /**
     * -1 means nothing is selected. A tap sets the current tab's index and resets the other two to
     * -1, so at most one tab shows a selection; selectedIndex holds the value of whichever tab is
     * showing.
     */
    private int otherSelectedIndex = -1, chineseSelectedIndex = -1, localSelectedIndex = -1, selectedIndex = -1;
    private final int itemWidth;

    public FontHandler(EditState editState, RelativeLayout rootView, TimelineHandler<TimelineHost> editTarget) {
        super(editState, rootView, editTarget);
        this.showLoadingAnimation = false;
        // Three cells plus four 10dp gaps fill the screen. With a 1080px screen and 10dp as 30px,
        // itemWidth is (1080 - 120) / 3 = 320, and bindItem makes each cell 320 x 128.
        this.itemWidth = (DensityUtils.getScreenWidth(getActivity2()) - DensityUtils.dpToPx(getActivity2(), 10) * 4) / 3;

        // The request may finish before showEditMenu; its results then wait in remoteFonts.
        loadFontList();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.menu_edit_text_font;
    }

    @Override
    public void showEditMenu(SelectedAsset selectedAsset) {
        super.showEditMenu(selectedAsset);
        tabOther = contentView.findViewById(R.id.text_tab_other);
        tabChinese = contentView.findViewById(R.id.text_tab_chinese);
        tabLocal = contentView.findViewById(R.id.text_tab_local);
        fontRecyclerView = contentView.findViewById(R.id.rv_font_list);
        // allFonts, chineseFonts and otherFonts are emptied so that showTab redoes the split from
        // remoteFonts; localFonts is rebuilt by loadLocalFonts.
        allFonts.clear();
        chineseFonts.clear();
        otherFonts.clear();
        loadLocalFonts();
        if (remoteFonts != null) {
            allFonts.addAll(remoteFonts);
        }
        tabOther.setOnClickListener(this::showOtherTab);
        tabChinese.setOnClickListener(this::showChineseTab);
        tabLocal.setOnClickListener(this::showLocalTab);
        // The adapter must exist before showTab hands it a tab's list.
        setupFontGrid();
        showTab(0);
    }

    /**
     * Index 0 is the other tab, 1 the Chinese tab and 2 the local tab. The split of allFonts runs
     * only while otherFonts is empty, so the first showTab after showEditMenu fills both lists and
     * later calls keep that split. For example, with ten fonts already split and five more added
     * to allFonts, the two lists still hold only the first ten.
     */
    private void showTab(int index) {
        try {
            if (otherFonts.size() == 0) {
                chineseFonts.clear();
                for (FontInfoBean.Item font : allFonts) {
                    if (MediaUtils2.containsLetter(font.title)) {
                        chineseFonts.add(font);
                    } else {
                        otherFonts.add(font);
                    }
                }
            }
            tabOther.setSelected(index == 0);
            tabChinese.setSelected(index == 1);
            tabLocal.setSelected(index == 2);
            // Any other index clears all three tab highlights and leaves the adapter data
            // unchanged.
            switch (index) {
                case 0:
                    selectedIndex = otherSelectedIndex;
                    fontAdapter.replaceData(otherFonts);
                    break;
                case 1:
                    selectedIndex = chineseSelectedIndex;
                    fontAdapter.replaceData(chineseFonts);
                    break;
                case 2:
                    selectedIndex = localSelectedIndex;
                    fontAdapter.replaceData(localFonts);
                    break;
            }
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    private void setupFontGrid() {
        fontRecyclerView.addItemDecoration(new GridSpacingItemDecoration(3, ScreenUtils.dip2px(getActivity2(), 10), false));
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity2(), 3);
        fontRecyclerView.setLayoutManager(layoutManager);
        // The adapter starts on allFonts, but showTab passes it a tab list right afterwards.
        fontAdapter = new RecyclerAdapter<FontInfoBean.Item>(getActivity2(), allFonts, R.layout.item_font_list) {
            @Override
            @SuppressLint("SetTextI18n")
            protected void bindItem(RecyclerViewHelper helper, FontInfoBean.Item item) {
                try {
                    RelativeLayout colorLayout = (RelativeLayout) helper.getView(R.id.layout_color);
                    GridLayoutManager.LayoutParams colorParams = (GridLayoutManager.LayoutParams) colorLayout.getLayoutParams();
                    colorParams.width = itemWidth;
                    colorParams.height = (int) (itemWidth * .4);
                    colorLayout.setLayoutParams(colorParams);

                    ImageView imageView = (ImageView) helper.getView(R.id.iv_font);
                    TextView tvContent = (TextView) helper.getView(R.id.tv_content);
                    // The selection mark follows selectedIndex, so it appears only in the tab
                    // whose own index was copied into selectedIndex.
                    helper.getRootView().setSelected(helper.getAdapterPosition() == selectedIndex);
                    helper.setVisible(R.id.iv_selected, helper.getAdapterPosition() == selectedIndex);
                    tvContent.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    // The item id picks the cell kind. "-1" is the add entry that opens the file
                    // chooser, "local" is an imported font previewed in its own typeface, and any
                    // other id is a remote font shown by its preview image.
                    if ("-1".equals(item.id)) {
                        imageView.setImageResource(R.drawable.btn_editor_add);
                        imageView.setOnClickListener(this::openFontPicker);
                    } else if ("local".equals(item.id)) {
                        imageView.setVisibility(View.GONE);
                        tvContent.setVisibility(View.VISIBLE);
                        tvContent.setText(item.title);
                        tvContent.setOnClickListener(v -> onLocalItemClick(helper, item, v));
                        tvContent.setOnLongClickListener(v -> onLocalItemLongClick(item, v));
                        // Typeface.createFromFile throws if the file cannot be read as a font. The
                        // outer catch logs it; the listeners are already set.
                        tvContent.setTypeface(Typeface.createFromFile(item.fontPath));
                    } else {
                        getActivity2().loadDefaultImage(imageView, item.fontImageUrl);
                        imageView.setOnClickListener(v -> onRemoteItemClick(helper, item, v));
                    }
                } catch (Exception e) {
                    LogUtils.exception(TAG, e);
                }
            }

            // Records the position under whichever tab is highlighted. Nothing is rebound here, so
            // the selection mark is drawn only once a download succeeds and notifyDataSetChanged
            // runs.
            private void onRemoteItemClick(RecyclerViewHelper helper, FontInfoBean.Item item, View v) {
                if (tabOther.isSelected()) {
                    selectedIndex = otherSelectedIndex = helper.getAdapterPosition();
                    chineseSelectedIndex = localSelectedIndex = -1;
                } else if (tabChinese.isSelected()) {
                    selectedIndex = chineseSelectedIndex = helper.getAdapterPosition();
                    otherSelectedIndex = localSelectedIndex = -1;
                } else {
                    selectedIndex = localSelectedIndex = helper.getAdapterPosition();
                    otherSelectedIndex = chineseSelectedIndex = -1;
                }
                startDownload(helper.getView(R.id.layout_progress), (AVLoadingIndicatorView) helper.getView(R.id.avi), item);
            }

            private boolean onLocalItemLongClick(FontInfoBean.Item item, View v) {
                confirmDelete(item);
                return false;
            }

            // Uses the same index bookkeeping as a remote tap, but applies the font at once and
            // rebinds the grid right away.
            private void onLocalItemClick(RecyclerViewHelper helper, FontInfoBean.Item item, View v) {
                if (tabOther.isSelected()) {
                    selectedIndex = otherSelectedIndex = helper.getAdapterPosition();
                    chineseSelectedIndex = localSelectedIndex = -1;
                } else if (tabChinese.isSelected()) {
                    selectedIndex = chineseSelectedIndex = helper.getAdapterPosition();
                    otherSelectedIndex  = localSelectedIndex = -1;
                } else {
                    selectedIndex = localSelectedIndex = helper.getAdapterPosition();
                    otherSelectedIndex = chineseSelectedIndex = -1;
                }
                applyLocalFont(item);
                this.notifyDataSetChanged();
            }

            private void openFontPicker(View v) {
                MediaFileUtils.openFileChooser(getActivity2(), 10003);
            }

            // Changes only the selected text entity and does nothing if there is none. The font
            // file is copied into the project's fonts folder under its own file name, and that
            // name, not the source path, is stored.
            private void applyLocalFont(FontInfoBean.Item item) {
                String path = item.fontPath;
                VideoTextEntity entity = getSelectedTextEntity();
                if (entity == null) {
                    return;
                }
                recordEdit("设置字体");
                // 拷贝字体到项目目录
                String fontName = com.aldatro.video.ui.editor.file.FileUtils.getFileName(path);
                com.aldatro.video.ui.editor.file.FileUtils.copyFile(path, com.aldatro.video.ui.editor.file.FileUtils.joinPaths(editState.getTemplateComposition().editorDirectory, "fonts", fontName));
                VideoTextEntity.PagTextInfo focusedPagText;
                // When editState has a selected asset, entity.hasPag() is true and
                // textDecorator.focusedPagText is set, only that focused pag text gets the font
                // name; otherwise the name is set on the entity itself.
                if (editState.getSelectedAsset() != null && entity.hasPag()
                        && (focusedPagText = entity.textDecorator.focusedPagText) != null) {
                    focusedPagText.fontName = fontName;
                } else {
                    entity.setFontName(fontName);
                }
                getEditor().updateTextEntity(entity, false);
                EventBus.getDefault().post(new SelectedAsset(entity));
            }

            private void downloadFont(View layoutProgress, AVLoadingIndicatorView avi, FontInfoBean.Item item) {
                // A visible indicator means this cell is already downloading, so a second tap is
                // ignored.
                if (avi.getVisibility() == View.VISIBLE) {
                    return;
                }
                avi.setVisibility(View.VISIBLE);
                layoutProgress.setVisibility(View.VISIBLE);
                // Files go to the fonts download directory under the URL's file name without its
                // extension; the folderPath given to onSuccess is then searched for the font file.
                DownloadManager.download(item.url, com.aldatro.video.ui.editor.file.FileUtils.getFontsDownloadDir(), FileNameUtils.removeExtension(com.aldatro.video.ui.editor.file.FileUtils.getFileName(item.url)), false, true, new DownloadManager.DownloadCallback() {
                    @Override
                    public void onProgress(float progress) {

                    }

                    @Override
                    public void onFailure() {
                        // On failure the overlay is hidden and nothing is applied, but the
                        // selection index set by the tap stays in place.
                        getActivity2().showToast("取消下载");
                        avi.setVisibility(View.GONE);
                        layoutProgress.setVisibility(View.GONE);
                    }

                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onSuccess(String folderPath) {
                        avi.setVisibility(View.GONE);
                        layoutProgress.setVisibility(View.GONE);

                        applyDownloadedFont(item, folderPath);

                        // Rebinding draws the selection mark that the tap recorded.
                        notifyDataSetChanged();
                    }
                });
            }

            // Applies the first file whose extension ends in otf or ttf, compared
            // case-insensitively through toLowerCase. For example, "Title.TTF" matches, while a
            // folder holding only images, or a null listFiles result, returns without changes.
            private void applyDownloadedFont(FontInfoBean.Item item, String folderPath) {
                File folder = new File(folderPath);
                File[] files = folder.listFiles();
                if (files != null) {
                    // 查找字体文件
                    String font = "";
                    for (File file : files) {
                        String suffix = FileNameUtils.getExtension(file.getName()).toLowerCase();
                        if (com.base.basetoolutilsmodule.text.StringUtils2.endsWith(suffix, "otf") || com.base.basetoolutilsmodule.text.StringUtils2.endsWith(suffix, "ttf")) {
                            font = file.getAbsolutePath();
                            break;
                        }
                    }
                    if (font.isEmpty()) {
                        return;
                    }
                    // When music is attached, every one of its text entities gets the font and the
                    // music is pushed to the editor; the selected text entity is not touched in
                    // that case.
                    MediaAssetsComposition.AttachedMusic music = getAttachedMusic2();
                    if (music != null) {
                        List<VideoTextEntity> textEntities = music.musicText.videoTextEntities;
                        if (textEntities.isEmpty()) {
                            return;
                        }
                        recordEdit("设置字体");
                        // 拷贝字体到项目目录
                        String fontName = com.aldatro.video.ui.editor.file.FileUtils.getFileName(font);
                        com.aldatro.video.ui.editor.file.FileUtils.copyFile(font, com.aldatro.video.ui.editor.file.FileUtils.joinPaths(editState.getTemplateComposition().editorDirectory, "fonts", fontName));
                        for (VideoTextEntity textEntity : textEntities) {
                            // For a text with pag data and a focused pag text, only that pag text
                            // is renamed and the loop moves on; otherwise the entity's own font
                            // name is set.
                            if (textEntity.hasPag()) {
                                VideoTextEntity.PagTextInfo focusedPagText = textEntity.textDecorator.focusedPagText;
                                if (focusedPagText != null) {
                                    focusedPagText.fontName = fontName;
                                    continue;
                                }
                            }
                            textEntity.setFontName(fontName);
                        }
                        getEditor().updateAttachedMusic(music);
                        return;
                    }
                    // Without attached music, the selected entity follows the same rule as in
                    // applyLocalFont.
                    VideoTextEntity entity = getSelectedTextEntity();
                    if (entity == null) {
                        return;
                    }
                    recordEdit("设置字体");
                    // 拷贝字体到项目目录
                    String fontName = com.aldatro.video.ui.editor.file.FileUtils.getFileName(font);
                    com.aldatro.video.ui.editor.file.FileUtils.copyFile(font, com.aldatro.video.ui.editor.file.FileUtils.joinPaths(editState.getTemplateComposition().editorDirectory, "fonts", fontName));
                    VideoTextEntity.PagTextInfo focusedPagText;
                    if (editState.getSelectedAsset() != null && entity.hasPag()
                            && (focusedPagText = entity.textDecorator.focusedPagText) != null) {
                        focusedPagText.fontName = fontName;
                    } else {
                        entity.setFontName(fontName);
                    }
                    getEditor().updateTextEntity(entity, false);
                    getEventBus().post(new SelectedAsset(entity));
                }
            }

            /**
             * 开始下载
             */
            private void startDownload(View layoutProgress, AVLoadingIndicatorView avi, FontInfoBean.Item item) {
                // 下载
                downloadFont(layoutProgress, avi, item);
            }

            // Confirming deletes the font file, clears the local and current selections, and
            // reloads localFonts into the adapter; cancelling does nothing.
            private void confirmDelete(FontInfoBean.Item fontInfoBean) {
                InputDialog dialog = new InputDialog(getActivity2(), new InputDialog.InputCallback() {
                    @Override
                    public void sure(String input) {
                        File file = new File(fontInfoBean.fontPath);
                        file.delete();
                        localSelectedIndex = -1;
                        selectedIndex = -1;
                        // 刷新本地字体
                        loadLocalFonts();
                        fontAdapter.replaceData(localFonts);
                    }

                    @Override
                    public void cancel() {

                    }
                }, InputDialog.DialogType.EXIT, false);
                dialog.setTitleText("⚠️");
                dialog.setMessageText("删除导入的字体: " + fontInfoBean.title);
                dialog.show();
            }
        };
        fontRecyclerView.setAdapter(fontAdapter);
    }

    private void reloadLocalTab() {
        showTab(2);
    }

    private void showOtherTab(View t) {
        showTab(0);
    }

    private void showChineseTab(View t) {
        showTab(1);
    }

    private void showLocalTab(View t) {
        showTab(2);
    }

    /**
     * onResult and onResponse both feed updateList. remoteFonts is replaced on each call, and a
     * null data field or an empty items list returns before showTab.
     */
    private void loadFontList() {
        getActivity2().activityHelper.listFonts(new RequestOptions(false, true, new CacheableResponseListener<FontInfoBean>() {
            private void updateList(FontInfoBean data) {
                try {
                    final FontInfoBean.Data fontInfo = data.data;
                    if (fontInfo == null) {
                        return;
                    }

                    final List<FontInfoBean.Item> fontList = fontInfo.items;
                    remoteFonts.clear();
                    // The new fonts reach the tab lists only when showTab re-splits, which happens
                    // only while otherFonts is empty.
                    if (fontList != null && fontList.size() > 0) {
                        remoteFonts.addAll(fontList);
                        allFonts.addAll(fontList);
                    } else {
                        return;
                    }
                    showTab(0);
                } catch (Exception e) {
                    LogUtils.exception(TAG, e);
                }
            }

            @Override
            public void onResult(FontInfoBean data, String code, ResponseCallback<FontInfoBean> rc_callback) {
                super.onResult(data, code, rc_callback);
                updateList(data);
            }

            @Override
            public void onResponse(FontInfoBean data) {
                super.onResponse(data);
                updateList(data);
            }
        }));
    }

    /**
     * The add entry with id "-1" always comes first, so a missing fonts directory leaves a
     * one-item list holding just that entry. Each file under fonts in the app's files directory
     * becomes a "local" item titled by its base name.
     */
    private void loadLocalFonts() {
        try {
            localFonts.clear();
            FontInfoBean.Item cusItem = new FontInfoBean.Item();
            cusItem.id = "-1";
            localFonts.add(cusItem);

            String localFontPath = getActivity2().getFilesDir() + "/fonts/";
            File dir = new File(localFontPath);
            if (!dir.exists()) {
                return;
            }
            File[] fonts = new File(localFontPath).listFiles();
            if (fonts != null) {
                for (File ff : fonts) {
                    FontInfoBean.Item item = new FontInfoBean.Item();
                    item.id = "local";
                    item.title = FileNameUtils.getBaseName(ff.getName());
                    item.fontPath = ff.getAbsolutePath();
                    localFonts.add(item);
                }
            }
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    /**
     * On RefreshLocalFontEvent the local list is rebuilt and given to the adapter. Then, 50ms
     * later, showTab(2) runs on the main thread and moves the highlight and selectedIndex to the
     * local tab.
     */
    @Override
    public void handleEvent(BaseEvent event) {
        super.handleEvent(event);
        try {
            if (event instanceof RefreshLocalFontEvent) {
                loadLocalFonts();
                fontAdapter.replaceData(localFonts);
                MainThreadHelper.getInstance().runOnMainDelayed(() -> reloadLocalTab(), 50L);
            }
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }
}
