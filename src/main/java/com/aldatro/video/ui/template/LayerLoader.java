/*
 * Builds a template's PAG layers off the main thread into the activity's build bean, then posts a
 * CompositionBuilder to assemble them. run turns filters and overlays into layers, pads the
 * pictures to cover the longest effect, and copies the first transition once per pair of
 * neighbouring pictures. addLayersToComposition later reads the same bean. Template times are
 * milliseconds and are multiplied by 1000 into the microseconds PAG uses.
 */
package com.aldatro.video.ui.template;

import android.graphics.BitmapFactory;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.aldatro.video.model.Effects;
import com.aldatro.video.model.Filters;
import com.aldatro.video.model.OverLay;
import com.aldatro.video.model.RhythmEffectsGroup;
import com.aldatro.video.model.Transitions;
import com.aldatro.video.utils.MainThreadHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.libpag.PAGComposition;
import org.libpag.PAGFile;
import org.libpag.PAGImage;
import org.libpag.PAGImageLayer;
import org.libpag.PAGLayer;

class LayerLoader implements Runnable {
    final PagTemplateActivity activity;
    /**
     * Raw list of PagTemplateActivity.ImageItem. It must not be empty, since index 0 is read. run
     * may append repeats to it, and the caller sees them too.
     */
    final List list;
    final boolean autoPlay;

    LayerLoader(PagTemplateActivity activity, List list, boolean autoPlay) {
        this.activity = activity;
        this.list = list;
        this.autoPlay = autoPlay;
    }

    /**
     * Adds effect layers in map order, then overlays, then inserts each transition at index 0.
     * Repeated insertion at 0 reverses the transitions, so A, B, C end up as C, B, A ahead of
     * every effect and overlay layer. Does nothing until run has created imgPagFiles.
     */
    final void addLayersToComposition(PAGComposition composition) {
        if (activity.buildBean.imgPagFiles == null) {
            return;
        }
        //素材层结束时间
        long maxDuration = activity.buildBean.addLayerStartTime + activity.buildBean.imgLayersTotalDuration;
        for (Map.Entry<Filters, PAGLayer> mapLayer : activity.buildBean.pagLayerLinkedHashMap.entrySet()) {
            PAGLayer layer = mapLayer.getValue();
            Filters filter = mapLayer.getKey();
            // LUT entries stay null when no Pag filter had a positive duration, so they are
            // skipped here.
            if (layer != null && filter != null) {//过滤出空层
                //未限定时长的层延长到素材层结束
                if (filter.duration <= 0 && filter.endOffset == 0 && filter.isOpeningCredits != 1) {
                    if (layer instanceof PAGFile) {
                        long remainDuration = maxDuration - layer.startTime();
                        long oldDuration = layer.duration();
                        if (remainDuration > oldDuration) {
                            ((PAGFile) layer).setDuration(remainDuration);
                        }
                    }
                }
                composition.addLayer(layer);
            }
        }
        //覆盖前景
        for (Map.Entry<OverLay, PAGLayer> mapLayer : activity.buildBean.overLayPAGLayerLinkedHashMap.entrySet()) {
            PAGLayer layer = mapLayer.getValue();
            OverLay filter = mapLayer.getKey();
            if (layer != null && filter != null) {//过滤出空层
                composition.addLayer(layer);
            }
        }
        //拼图层处理
        for (int i = 0; i < activity.buildBean.imgPagFiles.size(); i++) {
            composition.addLayerAt(activity.buildBean.imgPagFiles.get(i), 0);
        }
    }

    /**
     * Places one filter file on the timeline. startOffset becomes the start time, and a positive
     * duration replaces the file's own length. Every file except the opening credits gets image
     * slot 0 filled with the egg drawable. Files with text are registered for the text editor.
     */
    private PAGFile loadPagFile(String absPath, Filters filter) {
        PAGFile file = PAGFile.Load(absPath);
        file.setStartTime(filter.startOffset * 1000);
        if (filter.duration > 0) {
            file.setDuration(filter.duration * 1000);//毫秒转成微秒
        }
        file.setTimeStretchMode(2);
        if (filter.isOpeningCredits != 1) {
            file.replaceImage(0, PAGImage.FromBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.egg)));
        }
        activity.registerTextLayers(file);
        return file;
    }

    @Override
    public void run() {
        try {
            //效果
            Effects effects = activity.templateBean.getEffects();
            if (effects != null && effects.getFilters() != null) {
                // Largest raw filter duration in milliseconds. It decides below whether LUT layers
                // are made and how long they last.
                long maxDuration = 0;
                for (Filters filter : effects.getFilters()) {
                    String absPath = activity.filePath + File.separator + filter.parameter.getFilePath();
                    switch (filter.effectType) {
                        case "Pag":
                            if (filter.duration > maxDuration) {
                                maxDuration = filter.duration;
                            }
                            PAGFile pagFile = loadPagFile(absPath, filter);
                            // The opening credits' own length becomes addLayerStartTime, where the
                            // pictures begin. Its last image slot shows the first picture.
                            if (filter.isOpeningCredits == 1) {
                                long addStartTime = pagFile.duration();
                                activity.buildBean.startPAGFile = pagFile;//动画层
                                activity.buildBean.addLayerStartTime = addStartTime;//动画层
                                //与开头图片层
                                PAGImage image;
                                if (((PagTemplateActivity.ImageItem) list.get(0)).useBitmap) {
                                    image = PAGImage.FromBitmap(((PagTemplateActivity.ImageItem) list.get(0)).bitmap);
                                } else {
                                    image = PAGImage.FromPath(((PagTemplateActivity.ImageItem) list.get(0)).path);
                                }
                                image.setScaleMode(3);
                                pagFile.replaceImage(pagFile.numImages() - 1, image);
                            }
                            activity.buildBean.pagLayerLinkedHashMap.put(filter, pagFile);
                            // Longest Pag layer in microseconds; it sets how many transitions are
                            // needed.
                            if (activity.buildBean.layerMaxDuration < pagFile.duration()) {
                                activity.buildBean.layerMaxDuration = pagFile.duration();
                            }

                            break;
                        // A null placeholder keeps the LUT filter's place in insertion order until
                        // its layer can be made below.
                        case "LUT"://LUT滤镜
                            activity.buildBean.pagLayerLinkedHashMap.put(filter, null);
                            break;
                    }
                }
                activity.buildBean.duration = maxDuration;

            }
            //覆盖文件
            if (effects != null && effects.getOverlays() != null) {
                for (OverLay overLay : effects.getOverlays()) {
                    String absPath = activity.filePath + File.separator + overLay.parameter.getFilePath();
                    switch (overLay.effectType) {
                        case "Pag":
                            // A null startOffset or duration leaves the file's own timing.
                            // Overlays are stored for the foreground pass of
                            // addLayersToComposition.
                            PAGFile pagFile = PAGFile.Load(absPath);
                            pagFile.setTimeStretchMode(2);
                            if (overLay.startOffset != null) {
                                pagFile.setStartTime(overLay.startOffset * 1000);
                            }
                            if (overLay.duration != null) {
                                pagFile.setDuration(overLay.duration * 1000);//毫秒转成微秒
                            }
                            activity.buildBean.overLayPAGLayerLinkedHashMap.put(overLay, pagFile);
                            break;
                    }
                }
            }
            //转场  取第一个
            if (activity.templateBean.getRhythmEffectsGroup() != null && activity.templateBean.getRhythmEffectsGroup().size() > 0) {
                RhythmEffectsGroup group = activity.templateBean.getRhythmEffectsGroup().get(0);
                List<Transitions> mList = group.getTransitions();
                if (mList != null && mList.size() > 0) {
                    Transitions transitions = mList.get(0);
                    String transUrl = activity.filePath + File.separator + transitions.getParameter().getFilePath();
                    activity.buildBean.transitionFile = PAGFile.Load(transUrl);
                }
            }
            //LUT 层处理
            if (activity.buildBean.duration > 0) {
                // Replacing the value of an existing key is not a structural change. Doing it
                // while iterating entrySet therefore does not throw, and each entry keeps its
                // position.
                for (Map.Entry<Filters, PAGLayer> entry : activity.buildBean.pagLayerLinkedHashMap.entrySet()) {
                    if (entry.getKey().effectType.contains("LUT")) {
                        PAGLayer layer = PAGImageLayer.Make(720, 1280, activity.buildBean.duration * 1000);//毫秒转成微秒
                        activity.buildBean.pagLayerLinkedHashMap.put(entry.getKey(), layer);
                    }
                }
            }
            //处理添加图片层
            long addLayerCurrentTime = activity.buildBean.addLayerStartTime;
            // Reset on each run. With no transition file the list stays empty and no picture
            // layers are added.
            activity.buildBean.imgPagFiles = new ArrayList<>();
            activity.buildBean.imgLayersTotalDuration = 0;
            if (activity.buildBean.transitionFile != null) {
                // The slot per transition, in microseconds, is the 2,000,000 default plus the
                // file's own length when that is at most 1,000,000. So an 800,000 file gives
                // 2,800,000 and a 1,500,000 file gives 2,000,000.
                long currentTransDuration = PagTemplateActivity.defaultTransitionMs;
                if (activity.buildBean.transitionFile.duration() <= 1000000) {
                    currentTransDuration += activity.buildBean.transitionFile.duration();
                }
                // Slots needed to cover the longest layer, rounded up: 10,000,000 over 2,800,000
                // is 3 with 1,600,000 left, so 4.
                int playCount = (int) (activity.buildBean.layerMaxDuration / currentTransDuration) + (activity.buildBean.layerMaxDuration % currentTransDuration > 0 ? 1 : 0);
                //当图片不够次数时，随机补充
                if (list.size() < playCount) {
                    int supplementCount = playCount - list.size();
                    int seekIndex = 0;
                    Random random = new Random();
                    for (int i = 0; i < supplementCount; i++) {
                        if (list.size() > 1) {
                            seekIndex = random.nextInt(list.size() - 1);
                            list.add(list.get(seekIndex));
                        } else {
                            list.add(list.get(0));
                        }
                    }
                }
                //从1开始，整好是转场数量
                if (list.size() > 1) {
                    for (int index = 1; index < list.size(); index++) {
                        PagTemplateActivity.ImageItem imgItem = (PagTemplateActivity.ImageItem) list.get(index);
                        PAGFile transFile = activity.buildBean.transitionFile.copyOriginal();
                        // Transitions run back to back after the opening credits. With a 3,000,000
                        // start and 2,800,000 slots, pair 1 starts at 3,000,000 and pair 2 at
                        // 5,800,000.
                        transFile.setStartTime((index - 1) * currentTransDuration + addLayerCurrentTime);
                        transFile.setDuration(currentTransDuration);
                        transFile.setTimeStretchMode(0);
                        PAGImage currentImage;
                        PAGImage preImage;
                        if (imgItem.useBitmap) {
                            currentImage = PAGImage.FromBitmap(imgItem.bitmap);
                        } else {
                            currentImage = PAGImage.FromPath(imgItem.path);
                        }
                        currentImage.setScaleMode(3);
                        if (((PagTemplateActivity.ImageItem) list.get(index - 1)).useBitmap) {
                            preImage = PAGImage.FromBitmap(((PagTemplateActivity.ImageItem) list.get(index - 1)).bitmap);
                        } else {
                            preImage = PAGImage.FromPath(((PagTemplateActivity.ImageItem) list.get(index - 1)).path);
                        }
                        preImage.setScaleMode(3);
                        transFile.replaceImage(0, preImage);
                        transFile.replaceImage(1, currentImage);
                        // Running total that addLayersToComposition uses to find where the picture
                        // layers end.
                        activity.buildBean.imgLayersTotalDuration += transFile.duration();
                        activity.buildBean.imgPagFiles.add(transFile);
                    }
                }
            }
            MainThreadHelper.getInstance().runOnMain(new CompositionBuilder(this));
        } catch (Exception exception) {
            LogUtils.exception(activity.logTag, exception);
            activity.avLoading.hide();
        }

    }
}
