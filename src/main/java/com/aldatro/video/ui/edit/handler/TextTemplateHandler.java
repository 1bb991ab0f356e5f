/*
 * Drives a panel of text templates that are grouped into tabs. The group list is requested from
 * the server as soon as the handler is built. Each group becomes one fragment page in a ViewPager,
 * and a horizontal tab list is kept in step with the pager through selectedIndex. When a page
 * reports that a template is ready, any template loaded earlier is discarded. The new template
 * folder is copied into the editor directory, and its config.json is parsed into a
 * VideoTextEntity; fonts and a time range starting at the panel's opening time are added before
 * the entity goes to the editor. On apply, the template is kept and announced on the event bus; on
 * close, it is removed and its folder is deleted.
 */
package com.aldatro.video.ui.edit.handler;

import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basetoolutilsmodule.text.StringUtils2;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.f.RequestOptions;
import com.base.networkmodule.g.ResponseCallback;
import com.aldatro.video.R;
import com.aldatro.video.base.CacheableResponseListener;
import com.aldatro.video.base.JFTBaseFragment;
import com.aldatro.video.model.PreviewTimelineEvent;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.model.TextTemplateBean;
import com.aldatro.video.model.TextTemplateGroupBean;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.fragments.mine.MineHelper;
import com.aldatro.video.ui.same.TextTemplateFragment;
import com.aldatro.video.ui.template.model.ModelUtils;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.model.VideoTextEntity;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class TextTemplateHandler<T extends TextTemplateHandler.TextTemplateCallback>
        extends BaseEditHandler<T>
        implements TextTemplateFragment.OnTemplateReadyListener {

    /**
     * The text entity from the most recent template, kept until the panel is applied or closed;
     * restoreTemplate sets it to null so that a later cleanup leaves an applied template alone.
     */
    private VideoTextEntity entity;
    /**
     * Playhead time captured when the menu opens; every template loaded in this panel session
     * starts its time range here.
     */
    private long startTime;

    private RecyclerAdapter<TextTemplateGroupBean.GroupItem> groupAdapter;
    /**
     * Group data from the server; it stays null until a response arrives, and it is shared by the
     * tab adapter and the page list.
     */
    private List<TextTemplateGroupBean.GroupItem> groups;
    /**
     * Index of the current group, written both by tab clicks and by pager swipes so the two views
     * stay in step.
     */
    private int selectedIndex = 0;

    /**
     * Folder inside the editor directory that holds the copy of the current template; saveTemplate
     * deletes it.
     */
    private String templateDir;

    /**
     * These two lists run in parallel, one fragment and one title per group, in the same order as
     * groups.
     */
    private List<JFTBaseFragment> pages = new ArrayList<>();
    private List<String> pageTitles = new ArrayList<>();

    private RecyclerView groupRecycler;
    private ViewPager pager;

    /**
     * editTarget is cast to this interface, so the target passed in must implement it for the load
     * and release notifications to work.
     */
    public interface TextTemplateCallback extends TimelineHost {
        void onEntityLoaded(VideoTextEntity entity);

        void onEntityReleased(VideoTextEntity entity);
    }

    public TextTemplateHandler(EditState editState,
                               RelativeLayout editLayout,
                               TimelineHandler<T> target) {
        super(editState, editLayout, target);

        // The request starts at construction, so the groups may already be present by the time the
        // menu is first shown.
        loadTemplateGroups();
    }

    /**
     * 确认使用模板：把模板文件拷贝到编辑目录
     */
    private void restoreTemplate() {
        // Clearing entity before copying marks the template as applied, so a later saveTemplate
        // call returns at its null check and neither removes the text nor deletes anything.
        if (entity == null) {
            return;
        }

        entity = null;
        FileUtils.copyDirectory(templateDir, getComposition2().editorDirectory);
    }

    /**
     * 删除模板目录并移除已添加的文字
     */
    private void saveTemplate() {
        if (entity == null) {
            return;
        }

        // Cleanup runs only while a template is loaded. The folder's contents are deleted first,
        // then the folder itself; entity is not cleared here.
        FileUtils.deleteDirectoryContents(new File(templateDir));
        FileUtils.deleteFileOrDirectory(templateDir);

        if (editTarget != null) {
            ((TextTemplateCallback) editTarget).onEntityReleased(entity);
        }
        getEditor().removeTextEntities(this.entity);
    }

    /**
     * 在目录中查找字体文件(otf/ttf)，复制到编辑目录的fonts下，然后返回字体文件名
     *
     * @param dirPath 模板目录
     * @return 字体文件名，目录不存在时为null
     */
    private String extractFontFile(String dirPath) {
        // Takes the first file in the folder whose extension is otf or ttf; the extension is
        // lowercased first, so TTF also matches.
        File[] files = new File(dirPath).listFiles();
        if (files != null) {
            String fontFilePath = "";
            for (File file : files) {
                String fileName = FilenameUtils.getExtension(file.getName()).toLowerCase();
                if (StringUtils2.isEqual(fileName, "otf")
                        || StringUtils2.isEqual(fileName, "ttf")) {
                    fontFilePath = file.getAbsolutePath();
                    break;
                }
            }

            String fontFileName = FileUtils.getFileName(fontFilePath);
            FileUtils.copyFile(fontFilePath, FileUtils.joinPaths(getComposition2().editorDirectory, "fonts", fontFileName));
            return fontFileName;
        }

        return null;
    }

    /**
     * May run from the network callback before the menu exists, which is why the adapter and pager
     * are each updated only when they are already set.
     */
    private void applyGroups() {
        if (groups == null) {
            return;
        }

        pages.clear();
        pageTitles.clear();
        for (TextTemplateGroupBean.GroupItem item: groups) {
            pageTitles.add(item.title);

            // Each page gets this handler as its listener, so a template chosen on any page
            // arrives in onTemplateReady.
            TextTemplateFragment fragment = TextTemplateFragment.newInstance(item, this);
            pages.add(fragment);
        }

        if (groupAdapter != null) {
            groupAdapter.setData(groups);
        }
        if (pager != null) {
            setupPager(pager, pages, pageTitles);
        }
    }

    /**
     * 复制字体文件到编辑目录的fonts下
     *
     * @param fontFilePath : 字体文件路径
     */
    private String resolveFont(String fontFilePath) {
        // Takes a folder, not a font file. Any result that isEmpty reports as empty becomes "", so
        // callers only test with isNotEmpty and keep their own font name otherwise.
        String fontFileName = extractFontFile(fontFilePath);
        if (StringUtils2.isEmpty(fontFileName)) {
            return "";
        }

        return fontFileName;
    }

    private void setupGroupList(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity2());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts with whatever groups holds at this moment; applyGroups hands it the
        // data later if the response comes after the menu is built.
        groupAdapter = new RecyclerAdapter<TextTemplateGroupBean.GroupItem>(getActivity2(), groups, new int[]{R.layout.layer_content_view_text_template_group_item}) {
            @Override
            protected void bindItem(RecyclerViewHelper holder, TextTemplateGroupBean.GroupItem item) {
                try {
                    holder.setText2(R.id.title_view, item.title);
                    // The tab at selectedIndex is drawn in the theme color and marked selected;
                    // all other tabs are white.
                    holder.setTextColor2(R.id.title_view,
                            (holder.getAdapterPosition() == selectedIndex)
                                    ? ContextCompat.getColor(getActivity2(), R.color.appThemeColor)
                                    : ContextCompat.getColor(getActivity2(), R.color.white));
                    holder.getRootView().setSelected(holder.getAdapterPosition() == selectedIndex);
                    holder.getRootView().setOnClickListener(view -> selectItem(holder, view));
                } catch (Exception e) {
                    LogUtils.logException(TextTemplateHandler.this.logTag, e);
                }
            }

            private void selectItem(RecyclerViewHelper holder, View view) {
                selectedIndex = holder.getAdapterPosition();
                notifyDataSetChanged();
                // A tab click moves the pager with animation, and the pager's onPageSelected then
                // sets the same index again.
                pager.setCurrentItem(selectedIndex, true);
            }
        };
        recyclerView.setAdapter(groupAdapter);

        // Builds the pager from the current page lists, which are empty if no groups have arrived
        // yet; applyGroups rebuilds it once they do.
        setupPager(pager, pages, pageTitles);
    }

    private void setupPager(ViewPager pager, List<JFTBaseFragment> pages, List<String> pageTitles) {
        pager.setAdapter(new MineHelper.SectionPagerAdapter(getActivity2().getSupportFragmentManager(), pages, pageTitles));
        // One page on each side of the visible one is kept alive; the pager then opens at the
        // remembered group.
        pager.setOffscreenPageLimit(1);

        pager.setCurrentItem(selectedIndex);
        // setOnPageChangeListener replaces any earlier listener, so calling setupPager repeatedly
        // does not stack listeners.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectedIndex = position;
                if (groupAdapter != null) {
                    groupAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void loadTemplateGroups() {
        getActivity2().activityHelper.listTextTemplateGroups(new RequestOptions(false, false,
                new CacheableResponseListener<TextTemplateGroupBean>() {
                    @Override
                    public void onSuccess(TextTemplateGroupBean response,
                                          String originalResponse,
                                          ResponseCallback<TextTemplateGroupBean> callback) {
                        try {
                            // If response.data is null, groups stays null and applyGroups returns
                            // without changing the pages.
                            groups = response.data;
                            applyGroups();
                        } catch (Exception e) {
                            LogUtils.logException(TextTemplateHandler.this.logTag, e);
                        }
                    }
                }));
    }

    @Override
    public void showEditMenu(SelectedAsset asset) {
        super.showEditMenu(asset);

        groupRecycler = (RecyclerView) contentView.findViewById(R.id.view_pager_tab);
        pager = contentView.findViewById(R.id.view_pager);

        setupGroupList(groupRecycler);
        // If no response has filled groups yet, another request is made; otherwise the existing
        // groups are bound to the new views at once.
        if (groups == null) {
            loadTemplateGroups();
        } else {
            applyGroups();
        }

        setDismissListener(new PanelCallback() {
            @Override
            public void onApply() {
                // The entity is captured before restoreTemplate clears the field, so the applied
                // text can still be posted as the new selection.
                VideoTextEntity appliedEntity = entity;
                restoreTemplate();
                if (appliedEntity != null) {
                    SelectedAsset selectedAsset = new SelectedAsset(appliedEntity);
                    getEventBus().post(selectedAsset);
                }
            }

            @Override
            public void close() {
                saveTemplate();
            }
        });

        // Taken last, so each template loaded while the panel is open starts at the playhead
        // position from when the menu appeared.
        startTime = getCurrentTime();
    }

    @Override
    public void onTemplateReady(TextTemplateBean.TemplateItem item, String templateZipPath) {
        File file = new File(templateZipPath);
        // Runs before templateDir is reassigned. If a template was already loaded, its entity is
        // released and removed, and its directory is emptied and deleted.
        saveTemplate();
        // The template is copied under its folder's own name; for example, a path ending in /heart
        // is copied to editorDirectory/heart.
        templateDir = getComposition2().editorDirectory + File.separator + file.getName();
        FileUtils.copyDirectory(templateZipPath, templateDir);
        try {
            JsonObject config;
            // The try-with-resources block closes the reader even when parsing fails; a failure
            // here or later is caught below and only logged.
            try (com.google.gson.stream.JsonReader reader = new com.google.gson.stream.JsonReader(new FileReader(templateDir + File.separator + "config.json"))) {
                config = new JsonParser().parse(reader).getAsJsonObject();
            }

            // From this point the new entity counts as loaded, so closing the panel will remove it
            // even if a later step throws.
            this.entity = new VideoTextEntity(config, true);
            this.entity.setFontSizeInPercent(VideoTextEntity.DEFAULT_FONT_SIZE_IN_PERCENT);

            // colorText names a file relative to the template folder; without it, an empty path is
            // passed and only the folder is used.
            if (config.has("colorText")) {
                String textTemplateFileUri = templateDir + File.separator + config.get("colorText").getAsString();
                this.entity.parseTextTemplate(textTemplateFileUri, templateDir);
            } else {
                this.entity.parseTextTemplate("", templateDir);
            }

            // By default the font comes from the template's own font entry, and its file name is
            // what the entity will use.
            String fontFilePath = templateDir + File.separator + this.entity.getFont();
            String fontFileName = FileUtils.getFileName(fontFilePath);
            // With fontUrl, the font is looked for in a downloads folder named after the url's
            // file name without its extension (…/Foo.zip → fonts download dir/Foo). If nothing is
            // found there, the name from config is kept, and this branch copies no file.
            if (config.has("fontUrl")) {
                String url = ModelUtils.getString(config.get("fontUrl"), "");
                String resolvedFontName = resolveFont(FileUtils.joinPaths(FileUtils.getFontsDownloadDir(), FilenameUtils.removeExtension(FileUtils.getFileName(url))));
                if (StringUtils2.isNotEmpty(resolvedFontName)) {
                    fontFileName = resolvedFontName;
                }
            } else {
                FileUtils.copyFile(fontFilePath, FileUtils.joinPaths(getComposition2().editorDirectory, "fonts", fontFileName));
            }
            this.entity.setFontName(fontFileName);

            boolean hasSubText = false;
            // Sub-text handling applies only when the entity has a pag and the pag file exists
            // under the editor directory, not under the template folder.
            if (this.entity.hasPag() && new File(getComposition2().editorDirectory + File.separator + this.entity.textDecorator.pagUri).exists()) {
                hasSubText = true;
            }

            if (hasSubText && this.entity.textDecorator.pagCustomTexts != null) {
                for (VideoTextEntity.PagTextInfo pagTextInfo: this.entity.textDecorator.pagCustomTexts) {
                    if (!StringUtils2.isNotEmpty(pagTextInfo.fontUrl)) {
                        continue;
                    }

                    // fontFileName is reused here only after setFontName has already been called,
                    // so overwriting it does not change the entity's main font.
                    fontFileName = FilenameUtils.removeExtension(FileUtils.getFileName(pagTextInfo.fontUrl));
                    fontFilePath = FileUtils.joinPaths(FileUtils.getFontsDownloadDir(), fontFileName);
                    fontFileName = resolveFont(fontFilePath);
                    if (StringUtils2.isNotEmpty(fontFileName)) {
                        pagTextInfo.fontName = fontFileName;
                    }
                }
            }

            // 设置时长
            TimeRange range = TimeRange.fromMicrosecond(startTime, 3 * 1000000);
            // The range starts as three seconds (3 × 1,000,000 microseconds) from startTime. A
            // duration in the config replaces range.duration, with 3.0f as the fallback argument
            // to getFloat.
            if (config.has("duration")) {
                range.duration = ModelUtils.getFloat(config.get("duration"), 3.0f);
            }
            this.entity.setTimeRange(range);

            // The entity goes to the editor before the target is told, so onEntityLoaded sees it
            // already added.
            this.getEditor().addVideoTextEntity(this.entity);

            if (editTarget != null) {
                ((TextTemplateCallback) editTarget).onEntityLoaded(this.entity);
            }

            finishEdit();

            // A preview event is posted only for templates with sub-text; it covers the range from
            // startTime for the entity's full duration.
            if (hasSubText) {
                //跳至播放头所在处，播放片段预览
                getEventBus().post(new PreviewTimelineEvent(startTime, this.entity.getTimeRange().getDurationL()));
            }
        } catch (Exception e) {
            // Any failure during parsing, font copying or adding is only logged; the template
            // folder and any entity already assigned stay in place until the next cleanup.
            LogUtils.logException(logTag, e);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layer_content_view_text_template;
    }

}
