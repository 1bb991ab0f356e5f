/*
 * Builds the text-animation panel with three tabs, in, out and loop, each backed by its own item
 * list: a blank reset entry, then built-in animation types, then server items sorted by title
 * suffix. showEditMenu binds the views, restores each tab's checked item and duration from the
 * selected text entity, and requests the list; each arrival of the list rebuilds all three lists
 * and the adapter and opens the in tab. Tapping an item resets the current tab, applies a built-in
 * type directly, or downloads a zip and applies its config.json. The currentType string and the
 * durations and selectedIndexes maps are shared by every step, so every write goes to the slot of
 * the tab on screen. Each apply ends in applyAnimDuration, which pushes the entity to the editor
 * and posts a timeline preview.
 */
package com.aldatro.video.ui.edit.handler.textstyle;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import com.aldatro.video.R;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basetoolutilsmodule.text.StringUtils2;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.f.RequestOptions;
import com.base.networkmodule.g.ResponseCallback;
import com.base.networkmodule.request.ImageLoader;
import com.aldatro.video.adapter.SeekBarAdapter;
import com.aldatro.video.base.CacheableResponseListener;
import com.aldatro.video.model.PagTextAnimBean;
import com.aldatro.video.model.PreviewTimelineEvent;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.data.AnimHelper;
import com.aldatro.video.ui.edit.data.AnimType;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.imagefix.AnimFileReader;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.editor.file.FileUtils;
import org.apache.commons.io.FilenameUtils;
import com.aldatro.video.ui.template.model.Size;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.utils.MainThreadHelper;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.SeekParams;
import com.widget.CirclePercentView;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TextAnimPanel extends BaseEditHandler<TimelineHost> {
    private final String TAG = TextAnimPanel.class.getSimpleName();
    private RecyclerView recyclerView;
    private RecyclerAdapter<PagTextAnimBean.AnimItem> adapter;
    /**
     * One list per tab; after setAnimItems, index 0 of each is a blank AnimItem that stands for no
     * animation, so real items start at position 1.
     */
    private final List<PagTextAnimBean.AnimItem> inAnimItems = new ArrayList<>();
    private final List<PagTextAnimBean.AnimItem> outAnimItems = new ArrayList<>();
    private final List<PagTextAnimBean.AnimItem> loopAnimItems = new ArrayList<>();
    /**
     * Last item the user tapped; a second tap on the same object only re-applies the duration, and
     * applyAnimDuration uses its list membership to pick the preview window.
     */
    private PagTextAnimBean.AnimItem selectedItem;
    /**
     * Duration per tab key ("in", "out", "loop"); a missing key means the tab has no animation,
     * which hides the reset row and makes the seek bar ignore drags. For loop the value is shown
     * as a speed from 0.5 to 5.
     */
    private final Map<String, Float> durations = new HashMap<>();
    /**
     * Adapter position of the checked item per tab key; 0 is the blank entry, and -1 means the
     * entity's id was not found, which leaves every item unmarked.
     */
    private final Map<String, Integer> selectedIndexes = new HashMap<>();

    /**
     * Tab key that every switch in this class dispatches on; only switchAnimTab changes it.
     */
    private String currentType = "in";
    private LinearSmoothScroller smoothScroller;

    private IndicatorSeekBar durationSeekBar;
    private TextView durationLabel;
    private LinearLayout resetLayout;

    public TextAnimPanel(EditState editor, RelativeLayout parentView, TimelineHandler<TimelineHost> callback) {
        super(editor, parentView, callback);
        showLoadingAnimation = false;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.panel_edit_pag_anim;
    }

    //下载新的动画包
    @SuppressLint("NotifyDataSetChanged")
    private void downloadAnimItem(PagTextAnimBean.AnimItem item) {
        // bindItem draws this flag and the progress value as the circular progress view, so each
        // change is followed by a full rebind.
        item.showLoading = true;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // The zip name without its extension names both the download folder and, below, the
        // project-local folder; a URL ending in wave.zip gives "wave".
        base.media.app.download.DownloadManager.downloadZip(item.zipUrl, FileUtils.getMovieDownloadDir(), FilenameUtils.removeExtension(FileUtils.getFileName(item.zipUrl)), new base.media.app.download.DownloadManager.DownloadCallback() {
            @Override
            public void onSuccess(String path) {
                item.showLoading = false;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                // Copies into the project's own animation folder so the entity can refer to it by
                // the relative path animation/<name>; an existing folder is reused without
                // copying, and a non-zero copy result stops here without applying.
                String target = FileUtils.joinPaths(getEditor().composition.editorDirectory, "animation", FilenameUtils.removeExtension(FileUtils.getFileName(item.zipUrl)));
                if (!new File(target).exists() &&
                        FileUtils.copyFile(path, target) != 0) {
                    return;
                }
                if (AnimFileReader.read(target).size() > 0 || new File(target).exists()) {
                    // Applying runs on the main thread, where it updates the selected entity, the
                    // editor and the reset row.
                    MainThreadHelper.getInstance().runOnMain(() -> applyDownloaded(item, target));
                }
            }


            // Reads the config from the absolute folder but stores paths relative to the project
            // directory; folder .../animation/wave gives subPath animation/wave.
            private void applyDownloaded(PagTextAnimBean.AnimItem item, String folder) {
                applyAnimConfig(item, folder, FileUtils.joinPaths("animation", FilenameUtils.getName(folder)));
            }

            @Override
            public void onFailure() {
                // A failed download only clears the spinner; the entity is not changed.
                item.showLoading = false;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onProgress(float percent) {
                // percent is stored as given and passed to CirclePercentView.setPercentage on the
                // next bind.
                item.progress = percent;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Rebuilds all three tab lists from scratch on every call, so repeated calls leave no
     * duplicates; a null list leaves the current lists and adapter untouched.
     */
    private void setAnimItems(List<PagTextAnimBean.AnimItem> list) {
        if (list == null) return;
        inAnimItems.clear();
        outAnimItems.clear();
        loopAnimItems.clear();
        // These blank items are the position-0 entries that bindItem draws with the empty icon and
        // the click handler treats as reset.
        loopAnimItems.add(new PagTextAnimBean.AnimItem());
        outAnimItems.add(new PagTextAnimBean.AnimItem());
        inAnimItems.add(new PagTextAnimBean.AnimItem());
        //加入本地定义的动画
        for (AnimType animType : AnimHelper.Companion.getAnimTypes(1)) {
            // AnimType.none is skipped; the blank entry at index 0 already covers the no-animation
            // case.
            if (animType == AnimType.none) continue;
            PagTextAnimBean.AnimItem animItem = new PagTextAnimBean.AnimItem();
            animItem.previewUrl = animType.getRealGifUrl();
            animItem.title = animType.getRealName();
            animItem.id = "local_anim_id" + animType.getId();
            animItem.animTypeIndex = animType.getId();
            inAnimItems.add(animItem);
        }
        for (AnimType animType : AnimHelper.Companion.getAnimTypes(3)) {
            if (animType == AnimType.none) continue;
            PagTextAnimBean.AnimItem animItem = new PagTextAnimBean.AnimItem();
            animItem.previewUrl = animType.getRealGifUrl();
            animItem.title = animType.getRealName();
            animItem.id = "local_anim_id" + animType.getId();
            animItem.animTypeIndex = animType.getId();
            outAnimItems.add(animItem);
        }
        for (AnimType animType : AnimHelper.Companion.getAnimTypes(2)) {
            if (animType == AnimType.none) continue;
            PagTextAnimBean.AnimItem animItem = new PagTextAnimBean.AnimItem();
            animItem.previewUrl = animType.getRealGifUrl();
            animItem.title = animType.getRealName();
            animItem.id = "local_anim_id" + animType.getId();
            animItem.animTypeIndex = animType.getId();
            loopAnimItems.add(animItem);
        }
        // Server items are copied into new objects and sorted by title suffix: "fade_in" goes to
        // the in tab as "fade", "fade_out" to the out tab as "fade", and any other title goes to
        // the loop tab unchanged.
        for (PagTextAnimBean.AnimItem top : list) {
            PagTextAnimBean.AnimItem item = new PagTextAnimBean.AnimItem();
            item.zipUrl = top.zipUrl;
            item.id = top.id;
            item.progress = top.progress;
            item.showLoading = top.showLoading;
            item.previewUrl = top.previewUrl;
            item.shaderUrl = top.shaderUrl;
            if (top.title.endsWith("_in")) {
                item.title = top.title.replaceAll("_in", "");
                inAnimItems.add(item);

            } else if (top.title.endsWith("_out")) {
                item.title = top.title.replaceAll("_out", "");
                outAnimItems.add(item);

            } else {
                item.title = top.title;
                loopAnimItems.add(item);
            }
        }
        // The adapter is recreated over the new lists and the in tab is opened, which also
        // restores the check mark from the entity's remote ids.
        initRecyclerView();
        switchAnimTab(getSelectedTextEntity(), R.id.rb_anim_in);
    }

    private void initRecyclerView() {
        if (contentView == null) return;
        recyclerView = contentView.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity2());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // Starts on inAnimItems; switchAnimTab swaps the data with replaceData when the tab
        // changes.
        adapter = new RecyclerAdapter<PagTextAnimBean.AnimItem>(getActivity2(), inAnimItems, new int[]{R.layout.item_play_style_change}) {

            @SuppressLint("NotifyDataSetChanged")
            @Override
            protected void bindItem(RecyclerViewHelper helper, PagTextAnimBean.AnimItem item) {
                helper.setText2(R.id.tv_name, item.title);
                // Position 0 is the blank reset entry, shown with a fixed centered icon instead of
                // a preview image.
                if (helper.getAdapterPosition() == 0) {
                    ((ImageView) helper.getView(R.id.iv_head)).setScaleType(ImageView.ScaleType.CENTER);
                    helper.setImageResource2(R.id.iv_head, R.mipmap.reverse_video_null);
                } else {
                    ImageLoader.loadImage(getActivity2(), (ImageView) helper.getView(R.id.iv_head), item.previewUrl, R.mipmap.default_image);
                }

                //进度条
                CirclePercentView progressBar = (CirclePercentView) helper.getView(R.id.progress_circular);
                progressBar.setVisibility(item.showLoading ? View.VISIBLE : View.GONE);
                progressBar.setPercentage(item.progress);

                // The mark shows only where the stored index for the current tab equals this
                // position; position 0, a missing key and -1 never get a mark.
                Integer index = selectedIndexes.get(currentType);
                View selectIv = helper.getView(R.id.tv_selected);
                if (index == null || helper.getAdapterPosition() == 0) {
                    selectIv.setVisibility(View.INVISIBLE);
                } else if (helper.getAdapterPosition() == index) {
                    selectIv.setVisibility(View.VISIBLE);
                } else {
                    selectIv.setVisibility(View.INVISIBLE);
                }

                // The click handler reads the position from this tag, set at bind time, rather
                // than from the holder.
                helper.getRootView().setTag(helper.getAdapterPosition());
                helper.getRootView().setOnClickListener(v -> {
                    try {
                        int position = (int) (v.getTag());
                        Integer index1 = selectedIndexes.get(currentType);
                        // No stored index counts as the reset entry, so tapping position 0 in that
                        // state causes no rebind.
                        if (index1 == null) {
                            index1 = 0;
                        }
                        if (index1 != position) {
                            selectedIndexes.put(currentType, position);
                            notifyDataSetChanged();
                        }
                        // Position 0 resets only the current tab's part of the animation and drops
                        // its duration, which hides the reset row; the entity is pushed to the
                        // editor twice, first with force true and then with force false.
                        if (position <= 0) {
                            //reset
                            VideoTextEntity entity = getSelectedTextEntity();
                            durations.remove(currentType);
                            resetAnimation(entity);
                            getEditor().updateTextEntity(entity, true);
                            getEditor().updateTextEntity(entity, false);
                            updateResetVisibility();

                        } else if (item != selectedItem) {
                            selectedItem = item;
                            if (!TextUtils.isEmpty(item.id) && item.id.contains("local_anim_id")) {
                                applyRemoteAnim(item);

                            } else {
                                //download new anim
                                downloadAnimItem(item);
                            }
                        } else {
                            // Tapping the already selected item again re-applies its duration and
                            // replays the preview.
                            applyAnimDuration(getSelectedTextEntity(), selectedItem, true);
                        }
                    } catch (Exception e) {
                        // Exceptions from the tap are logged and not rethrown.
                        LogUtils.exception(TAG, e);
                    }
                });
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
                // setIsRecyclable(false) keeps bound holders out of the recycled pool; the view
                // cache of 20 set below keeps off-screen rows.
                holder.setIsRecyclable(false);
                super.onBindViewHolder(holder, position, payloads);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                holder.setIsRecyclable(false);
                super.onBindViewHolder(holder, position);
            }
        };
        recyclerView.setAdapter(adapter);
        recyclerView.setItemViewCacheSize(20);
    }

    //下载了新的动画包
    private void applyAnimConfig(PagTextAnimBean.AnimItem item, String dir, String subPath) {
        try {
            String configPath = dir + File.separator + "config.json";
            JsonObject configJson;
            // config.json is read before the entity is touched, so a missing or malformed file is
            // logged by the outer catch and leaves the entity as it was.
            try (JsonReader reader = new JsonReader(new FileReader(configPath))) {
                configJson = new JsonParser().parse(reader).getAsJsonObject();
            }
            VideoTextEntity.VideoTextAnimation mAnim = new VideoTextEntity.VideoTextAnimation(configJson);
            VideoTextEntity entity = getSelectedTextEntity();
            if (entity != null) {
                // Clears the current tab's slot (for loop, all three) and zeroes the edge scale
                // before the new values are copied in.
                resetAnimation(entity);
                if (mAnim.incomingShaderUris != null && mAnim.incomingShaderUris.size() > 0) {
                    // Each shader name becomes a relative .glsl path; subPath animation/wave and
                    // name wave_in give animation/wave/wave_in.glsl.
                    for (int i = 0; i < mAnim.incomingShaderUris.size(); i++) {
                        String incomingShaderUri = mAnim.incomingShaderUris.get(i);
                        String shaderPath = subPath + File.separator + incomingShaderUri + ".glsl";
                        mAnim.incomingShaderUris.set(i, shaderPath);
                    }
                }
                if (mAnim.outgoingShaderUris != null && mAnim.outgoingShaderUris.size() > 0) {
                    for (int i = 0; i < mAnim.outgoingShaderUris.size(); i++) {
                        String incomingShaderUri = mAnim.outgoingShaderUris.get(i);
                        String shaderPath = subPath + File.separator + incomingShaderUri + ".glsl";
                        mAnim.outgoingShaderUris.set(i, shaderPath);
                    }
                }
                if (mAnim.loopShaderUris != null && mAnim.loopShaderUris.size() > 0) {
                    for (int i = 0; i < mAnim.loopShaderUris.size(); i++) {
                        String incomingShaderUri = mAnim.loopShaderUris.get(i);
                        String shaderPath = subPath + File.separator + incomingShaderUri + ".glsl";
                        mAnim.loopShaderUris.set(i, shaderPath);
                    }
                }
                // A pag file for a phase clears that phase's shader list on the entity and is
                // stored with the subPath prefix.
                if (!TextUtils.isEmpty(mAnim.incomingPagUri)) {
                    entity.animation.incomingShaderUris = Collections.emptyList();
                    mAnim.incomingPagUri = subPath + File.separator + mAnim.incomingPagUri;
                    entity.animation.incomingPagUri = mAnim.incomingPagUri;
                }
                if (!TextUtils.isEmpty(mAnim.outgoingPagUri)) {
                    entity.animation.outgoingShaderUris = Collections.emptyList();
                    mAnim.outgoingPagUri = subPath + File.separator + mAnim.outgoingPagUri;
                    entity.animation.outgoingPagUri = mAnim.outgoingPagUri;
                }
                // The loop pag path is only prefixed here; it is written to the entity further
                // down, after the loop shader list.
                if (!TextUtils.isEmpty(mAnim.loopPagUri)) {
                    entity.animation.loopShaderUris = Collections.emptyList();
                    mAnim.loopPagUri = subPath + File.separator + mAnim.loopPagUri;
                }
                // A non-null shader list from the config replaces the entity's list and clears the
                // pag path for that phase, so when the config has both, the shaders win for in and
                // out.
                if (mAnim.incomingShaderUris != null) {
                    entity.animation.incomingShaderUris = mAnim.incomingShaderUris;
                    entity.animation.incomingPagUri = "";
                }
                if (mAnim.outgoingShaderUris != null) {
                    entity.animation.outgoingShaderUris = mAnim.outgoingShaderUris;
                    entity.animation.outgoingPagUri = "";
                }
                if (mAnim.loopShaderUris != null) {
                    entity.animation.loopShaderUris = mAnim.loopShaderUris;
                }
                if (StringUtils2.isNotEmpty(mAnim.loopPagUri)) {
                    entity.animation.loopPagUri = mAnim.loopPagUri;
                }
                // Loop and in/out exclude each other: a package with any loop content clears both
                // in and out, otherwise the entity's loop shaders are cleared.
                if ((mAnim.loopShaderUris != null && !mAnim.loopShaderUris.isEmpty()) ||
                        StringUtils2.isNotEmpty(mAnim.loopPagUri)) {
                    entity.animation.incomingPagUri = "";
                    entity.animation.incomingShaderUris = Collections.emptyList();
                    entity.animation.outgoingPagUri = "";
                    entity.animation.outgoingShaderUris = Collections.emptyList();
                } else {
                    entity.animation.loopShaderUris = Collections.emptyList();
                }
                // resetAnimation set the edge scale to 0x0, so this yields the config's width and
                // height, floored at zero.
                entity.animation.animationEdgeScale = new Size(
                        Math.max(entity.animation.animationEdgeScale.w, mAnim.animationEdgeScale.w),
                        Math.max(entity.animation.animationEdgeScale.h, mAnim.animationEdgeScale.h));
                // Only the current tab's id is recorded; in or out clears the loop id, and loop
                // clears both the in and out ids, matching the exclusivity above.
                switch (currentType) {
                    case "in":
                        entity.animation.remoteInId = item.id;
                        entity.animation.remoteLoopId = "";
                        break;
                    case "out":
                        entity.animation.remoteOutId = item.id;
                        entity.animation.remoteLoopId = "";
                        break;
                    case "loop":
                        entity.animation.remoteLoopId = item.id;
                        entity.animation.remoteInId = "";
                        entity.animation.remoteOutId = "";
                        break;
                }
                // The entity is marked not valid before the forced update in applyAnimDuration.
                entity.isValid = false;
                applyAnimDuration(entity, selectedItem, true);
            }
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    /**
     * Maps each stored remote id to its position in the matching list; ids not found, null ids or
     * lists not yet loaded give -1.
     */
    private void restoreSelectedIndexes() {
        if (getSelectedTextEntity() == null) return;
        VideoTextEntity.VideoTextAnimation animation = getSelectedTextEntity().animation;
        if (animation == null) return;
        selectedIndexes.put("loop", indexOfAnimId(loopAnimItems, animation.remoteLoopId));
        selectedIndexes.put("in", indexOfAnimId(inAnimItems, animation.remoteInId));
        selectedIndexes.put("out", indexOfAnimId(outAnimItems, animation.remoteOutId));
    }

    private void onAnimTabChecked(VideoTextEntity entity, RadioGroup group, int checkedId) {
        // Before the first list arrives there is no adapter, so tab changes are ignored.
        if (adapter == null) return;
        switchAnimTab(entity, checkedId);
    }

    private void updateResetVisibility() {
        // The reset row is visible exactly when the current tab has a duration, that is, after an
        // animation was applied or restored.
        Float duration = durations.get(currentType);
        if (resetLayout != null) {
            resetLayout.setVisibility(duration == null ? View.INVISIBLE : View.VISIBLE);
        }
    }

    private void loadAnimList() {
        // The listener may deliver the bean through both onResponse and onResult; setAnimItems
        // rebuilds from scratch, so each delivery just replaces the lists.
        getActivity2().activityHelper.listPagTextAnimations(new RequestOptions(false, true, new CacheableResponseListener<PagTextAnimBean>() {
                    @Override
                    public void onResponse(PagTextAnimBean pagAnimBean) {
                        super.onResponse(pagAnimBean);
                        if (pagAnimBean != null) {
                            setAnimItems(pagAnimBean.data);
                        }
                    }

                    @Override
                    public void onResult(PagTextAnimBean bean, String errorCode, ResponseCallback<PagTextAnimBean> callback) {
                        super.onResult(bean, errorCode, callback);
                        // A cached result can deliver the bean too; if it does, its items are shown.
                        if (bean != null) {
                            setAnimItems(bean.data);
                        }
                    }
                })
        );
    }

    /**
     * Returns the first position whose id equals the given id, or -1; scrollToPosition skips -1
     * and bindItem never marks it.
     */
    private int indexOfAnimId(List<PagTextAnimBean.AnimItem> items, String id) {
        if (items == null || items.isEmpty() || id == null) return -1;
        for (int i = 0; i < items.size(); i++) {
            if (id.equals(items.get(i).id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Applies a built-in type by writing its type index and id into the current tab's fields; no
     * file is read. For loop the type goes into the incoming type and duration fields, and the in
     * and out ids are cleared.
     */
    private void applyRemoteAnim(PagTextAnimBean.AnimItem item) {
        VideoTextEntity entity = getSelectedTextEntity();
        if (entity == null) return;
        resetAnimation(entity);
        Float duration = durations.get(currentType);
        switch (currentType) {
            case "in":
                // Stored duration, or 1.0 when the tab has none yet.
                entity.animation.animationDuration = duration != null ? duration : 1.0;
                entity.animation.animationType = item.animTypeIndex;
                entity.animation.remoteInId = item.id;
                entity.animation.remoteLoopId = "";
                break;
            case "out":
                entity.animation.outAnimationDuration = duration != null ? duration : 1.0;
                entity.animation.outAnimationType = item.animTypeIndex;
                entity.animation.remoteOutId = item.id;
                entity.animation.remoteLoopId = "";
                break;
            case "loop":
                entity.animation.animationDuration = duration != null ? duration : 1.0;
                entity.animation.animationType = item.animTypeIndex;
                entity.animation.remoteLoopId = item.id;
                entity.animation.remoteOutId = "";
                entity.animation.remoteInId = "";
                break;
        }
        applyAnimDuration(entity, selectedItem, true);
    }

    /**
     * Writes the current tab's stored duration (default 1.0) into the entity, records it, pushes
     * the entity to the editor and posts a preview of the affected span.
     */
    private void applyAnimDuration(VideoTextEntity entity, PagTextAnimBean.AnimItem item, boolean force) {
        Float duration = durations.get(currentType);
        switch (currentType) {
            case "in":
                entity.animation.animationDuration = duration != null ? duration : 1.0;
                break;
            case "out":
                entity.animation.outAnimationDuration = duration != null ? duration : 1.0;
                break;
            case "loop":
                entity.animation.loopDuration = duration != null ? duration : 1.0;
                break;
        }
        // Storing the default here turns on the reset row and lets later seek-bar drags take
        // effect.
        durations.put(currentType, duration == null ? 1.0f : duration);
        getEditor().updateTextEntity(entity, force);
        // The preview window depends on which list holds the item: an in item previews from the
        // start for animationDuration, so 1.5 becomes a length of 1,500,000; an out item previews
        // the last outAnimationDuration before the end; a loop item or a null item previews the
        // whole time range.
        if (inAnimItems.contains(item)) {
            getEventBus().post(new PreviewTimelineEvent(entity.getTimeRange().getStartTimeL(), (long) (1000000 * entity.animation.animationDuration)));
        } else if (outAnimItems.contains(item)) {
            getEventBus().post(new PreviewTimelineEvent(entity.getTimeRange().getEndTimeL() - (long) (1000000 * entity.animation.outAnimationDuration), (long) (1000000 * entity.animation.outAnimationDuration)));
        } else {
            getEventBus().post(new PreviewTimelineEvent(entity.getTimeRange().getStartTimeL(), entity.getTimeRange().getEndTimeL() - entity.getTimeRange().getStartTimeL()));
        }
        updateResetVisibility();
    }

    /**
     * Creates the animation object if missing, zeroes the edge scale and resets only the current
     * tab's phase; loop resets in, out and loop together, as loop excludes the other two.
     */
    private void resetAnimation(VideoTextEntity entity) {
        if (entity.animation == null) {
            entity.animation = new VideoTextEntity.VideoTextAnimation();
        }
        entity.animation.animationEdgeScale = new Size(0.0, 0.0);
        switch (currentType) {
            case "in":
                entity.animation.resetIncoming();
                break;
            case "out":
                entity.animation.resetOutgoing();
                break;
            case "loop":
                entity.animation.resetIncoming();
                entity.animation.resetOutgoing();
                entity.animation.resetLooping();
                break;
        }
    }

    /**
     * Creates one smooth scroller lazily; 40 / densityDpi milliseconds per pixel scrolls slower
     * than the library default of 25 milliseconds per inch.
     */
    private void scrollToPosition(int position) {
        if (smoothScroller == null) {
            smoothScroller = new LinearSmoothScroller(getActivity2()) {
                @Override
                protected int getVerticalSnapPreference() {
                    return LinearSmoothScroller.SNAP_TO_START;
                }

                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    return 40f / displayMetrics.densityDpi;
                }
            };
        }
        // Negative positions, such as -1 for an id not found, do not scroll.
        if (position >= 0) {
            smoothScroller.setTargetPosition(position);
            if (recyclerView != null && recyclerView.getLayoutManager() != null) {
                recyclerView.getLayoutManager().startSmoothScroll(smoothScroller);
            }
        }
    }

    @SuppressLint("NonConstantResourceId")
    private void switchAnimTab(VideoTextEntity entity, int checkedId) {
        if (entity == null) {
            return;
        }
        String id = null;
        VideoTextEntity entity1 = getSelectedTextEntity();
        if (entity1 != null) {
            try {
                if (entity1.animation != null) {
                    switch (checkedId) {
                        case R.id.rb_anim_in:
                            id = entity1.animation.remoteInId;
                            break;
                        case R.id.rb_anim_loop:
                            id = entity1.animation.remoteLoopId;
                            break;
                        case R.id.rb_anim_out:
                            id = entity1.animation.remoteOutId;
                            break;
                    }
                }
            } catch (Exception e) {
                LogUtils.exception(TAG, e);
            }
        }
        // An unrecognized checkedId keeps currentType and the adapter data and scrolls to position
        // 0.
        int index = 0;
        switch (checkedId) {
            case R.id.rb_anim_in:
                currentType = "in";
                index = indexOfAnimId(inAnimItems, id);
                selectedIndexes.put("in", index);
                adapter.replaceData(inAnimItems);
                if (durationLabel != null) {
                    // In and out take a duration in seconds from 0.1 up to the text's whole time
                    // range.
                    durationLabel.setText("动画时长(s)");
                }
                if (this.durationSeekBar != null) {
                    this.durationSeekBar.setMin(0.1f);
                    this.durationSeekBar.setMax((float) entity.getTimeRange().duration);
                }
                break;
            case R.id.rb_anim_out:
                currentType = "out";
                index = indexOfAnimId(outAnimItems, id);
                selectedIndexes.put("out", index);
                adapter.replaceData(outAnimItems);
                if (durationLabel != null) {
                    durationLabel.setText("动画时长(s)");
                }
                if (this.durationSeekBar != null) {
                    this.durationSeekBar.setMin(0.1f);
                    this.durationSeekBar.setMax((float) entity.getTimeRange().duration);
                }
                break;
            case R.id.rb_anim_loop:
                currentType = "loop";
                index = indexOfAnimId(loopAnimItems, id);
                selectedIndexes.put("loop", index);
                adapter.replaceData(loopAnimItems);
                if (durationLabel != null) {
                    // For loop the same seek bar is labelled as speed and ranges from 0.5 to 5.
                    durationLabel.setText("速度");
                }
                if (this.durationSeekBar != null) {
                    this.durationSeekBar.setMin(0.5f);
                    this.durationSeekBar.setMax(5.0f);
                }
                break;
        }
        // The bar shows the tab's stored value, or 1.0 when none is stored, the same default
        // applyAnimDuration uses.
        Float duration = durations.get(currentType);
        if (this.durationSeekBar != null) {
            this.durationSeekBar.setProgress(duration == null ? 1.0f : duration);
        }
        updateResetVisibility();
        scrollToPosition(index);
    }

    @Override
    public void showEditMenu(SelectedAsset asset) {
        super.showEditMenu(asset);
        if (contentView == null) return;
        loadAnimList();
        durationSeekBar = contentView.findViewById(R.id.durationSeekBar);
        durationLabel = contentView.findViewById(R.id.durationLabel);
        resetLayout = contentView.findViewById(R.id.ll_reset);
        VideoTextEntity entity = getSelectedTextEntity();
        if (entity == null) {
            return;
        }
        try {
            // With no animation, only the current tab's index is set, to 0, the reset entry.
            selectedIndexes.clear();
            if (entity.animation == null) {
                selectedIndexes.put(currentType, 0);
            } else {
                //restore
                restoreSelectedIndexes();
            }
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
        if ((entity.animation != null)) {
            // Only positive durations are restored, so a zero field leaves that tab without a
            // duration and its reset row hidden.
            if (entity.animation.animationDuration > 0) {
                durations.put("in", (float) entity.animation.animationDuration);
            }
            if (entity.animation.outAnimationDuration > 0) {
                durations.put("out", (float) entity.animation.outAnimationDuration);
            }
            if (entity.animation.loopDuration > 0) {
                durations.put("loop", (float) entity.animation.loopDuration);
            }
        }
        ((RadioGroup) contentView.findViewById(R.id.rg_anim)).setOnCheckedChangeListener((group, checkedId) -> onAnimTabChecked(entity, group, checkedId));
        durationSeekBar.setOnSeekChangeListener(new SeekBarAdapter() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Drags are ignored until the tab has a duration, and also when the value has not
                // changed.
                Float duration = durations.get(currentType);
                if (duration == null) {
                    return;
                }
                if (duration == seekParams.progressFloat) {
                    return;
                }
                durations.put(currentType, seekParams.progressFloat);
                if (entity != null && entity.animation != null) {
                    // Drags pass force false, while taps pass true.
                    applyAnimDuration(entity, selectedItem, false);
                }
            }
        });
        initRecyclerView();
        // If the lists were filled by an earlier load, the in tab opens at once; otherwise it
        // opens when setAnimItems runs on the list's arrival.
        if (loopAnimItems.size() <= 0) {
            loadAnimList();
        } else {
            switchAnimTab(entity, R.id.rb_anim_in);
        }
    }
}
