/*
 * Loads a template's effects into the activity's pagBuild, then posts PagCompositionTask to the
 * main thread. run() reads the template's filters, overlays and first rhythm transition, and
 * stores the loaded PAGFiles and timing values in pagBuild. It then pads materials and makes one
 * transition copy for each neighbouring pair of materials. buildComposition, called from
 * PagCompositionTask, reads those pagBuild fields back into a PAGComposition, so it depends on run
 * having completed. Any exception in run hides the loading view, and nothing is posted.
 */
package com.aldatro.video.ui.same;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.aldatro.video.model.Effects;
import com.aldatro.video.model.Filters;
import com.aldatro.video.model.OverLay;
import com.aldatro.video.model.Transitions;
import com.aldatro.video.utils.MainThreadHelper;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;

import org.libpag.PAGComposition;
import org.libpag.PAGFile;
import org.libpag.PAGImage;
import org.libpag.PAGImageLayer;
import org.libpag.PAGLayer;

class EffectsLoader implements Runnable {
    /**
     * PagCompositionTask reads this: playback starts on its own only when this is true and the
     * activity is paused.
     */
    final boolean autoPlay;
    /**
     * Holds SameEditorActivity.MaterialItem objects. The reference is kept as passed, so padding
     * in run() grows the caller's list too. If the list is empty, reading index 0 throws and
     * control ends in the catch block.
     */
    final List materials;
    final SameEditorActivity activity;

    EffectsLoader(SameEditorActivity activity, List materials, boolean autoPlay) {
        this.activity = activity;
        this.materials = materials;
        this.autoPlay = autoPlay;
    }

    @Override
    public void run() {
        try {
            Effects effects = this.activity.template.getEffects();
            if (effects != null) {
                if (effects.getFilters() != null) {
                    // Takes the largest Pag filter duration, ignoring LUT filters. It becomes
                    // pagBuild.duration, which stays 0 when there are no Pag filters.
                    long maxDuration = 0;
                    for (Filters filter : effects.getFilters()) {
                        String filePath = this.activity.templateDir + File.separator + filter.parameter.getFilePath();
                        String effectType = filter.effectType;
                        int type = -1;
                        // The hashCode switch and the equals checks map "LUT" to 1 and "Pag" to 0.
                        // Any other effect type stays -1, so that filter is skipped and never
                        // enters the map.
                        switch (effectType.hashCode()) {
                            case 75755:
                                if (effectType.equals("LUT")) {
                                    type = 1;
                                    break;
                                }
                                break;
                            case 79990:
                                if (effectType.equals("Pag")) {
                                    type = 0;
                                    break;
                                }
                                break;
                        }
                        switch (type) {
                            case 0:
                                if (filter.duration > maxDuration) {
                                    maxDuration = filter.duration;
                                }
                                PAGFile loadPagFile = loadPagFile(filePath, filter);
                                // The opening-credits file becomes startPAGFile, and its duration
                                // becomes addLayerStartTime, the offset where transition segments
                                // begin. Its last replaceable image is set to the first material:
                                // the preview bitmap for a placeholder, otherwise the file at
                                // localPath.
                                if (filter.isOpeningCredits == 1) {
                                    this.activity.pagBuild.startPAGFile = loadPagFile;
                                    this.activity.pagBuild.addLayerStartTime = loadPagFile.duration();
                                    PAGImage bitmapImg;
                                    if (((SameEditorActivity.MaterialItem) this.materials.get(0)).isPlaceholder) {
                                        bitmapImg = PAGImage.FromBitmap(((SameEditorActivity.MaterialItem) this.materials.get(0)).previewBitmap);
                                    } else {
                                        bitmapImg = PAGImage.FromPath(((SameEditorActivity.MaterialItem) this.materials.get(0)).localPath);
                                    }
                                    bitmapImg.setScaleMode(3);
                                    loadPagFile.replaceImage(loadPagFile.numImages() - 1, bitmapImg);
                                }
                                this.activity.pagBuild.pagLayerLinkedHashMap.put(filter, loadPagFile);
                                // layerMaxDuration is the longest loaded Pag file duration,
                                // opening credits included. It later sets how many segments the
                                // materials must fill.
                                if (this.activity.pagBuild.layerMaxDuration < loadPagFile.duration()) {
                                    this.activity.pagBuild.layerMaxDuration = loadPagFile.duration();
                                    break;
                                }
                                break;
                            case 1:
                                Bitmap bitmap;
                                try (FileInputStream lutStream = new FileInputStream(new File(filePath))) {
                                    bitmap = BitmapFactory.decodeStream(lutStream);
                                }
                                new GPUImageLookupFilter().setBitmap(bitmap);
                                // LUT filters get a null entry here. The pass below swaps in an
                                // image layer when pagBuild.duration is positive; otherwise the
                                // entry stays null and buildComposition skips it.
                                this.activity.pagBuild.pagLayerLinkedHashMap.put(filter, null);
                                break;
                        }
                    }
                    this.activity.pagBuild.duration = maxDuration;
                }
                if (effects.getOverlays() != null) {
                    for (OverLay overLay : effects.getOverlays()) {
                        String filePath = this.activity.templateDir + File.separator + overLay.parameter.getFilePath();
                        String effectType = overLay.effectType;
                        // Overlays whose type is not Pag are ignored.
                        if (!effectType.equals("Pag")) {
                            continue;
                        }
                        PAGFile overlayFile = PAGFile.Load(filePath);
                        overlayFile.setTimeStretchMode(2);


                        // startOffset and duration are optional for overlays. Each is applied only
                        // when present, scaled by 1000 like the filter values.
                        if (overLay.startOffset != null) {
                            overlayFile.setStartTime(overLay.startOffset * 1000L);
                        }
                        if (overLay.duration != null) {
                            overlayFile.setDuration(overLay.duration * 1000L);
                        }
                        this.activity.pagBuild.overLayPAGLayerLinkedHashMap.put(overLay, overlayFile);
                    }
                }
            }
            // Only the first transition of the first rhythm group is loaded. Every segment copy
            // below is made from it.
            if (this.activity.template.getRhythmEffectsGroup() != null && this.activity.template.getRhythmEffectsGroup().size() > 0) {
                List<Transitions> transitions = this.activity.template.getRhythmEffectsGroup().get(0).getTransitions();
                if (transitions != null && transitions.size() > 0) {
                    String transitionPath = this.activity.templateDir + File.separator + transitions.get(0).getParameter().getFilePath();
                    this.activity.pagBuild.transitionFile = PAGFile.Load(transitionPath);
                }
            }
            if (this.activity.pagBuild.duration > 0) {
                for (Map.Entry<Filters, PAGLayer> entry : this.activity.pagBuild.pagLayerLinkedHashMap.entrySet()) {
                    if (entry.getKey().effectType.contains("LUT")) {
                        // Each LUT entry becomes a 720x1280 image layer lasting pagBuild.duration
                        // times 1000; for example, 15,000 becomes 15,000,000.
                        this.activity.pagBuild.pagLayerLinkedHashMap.put(entry.getKey(), PAGImageLayer.Make(720, 1280, this.activity.pagBuild.duration * 1000L));
                    }
                }
            }
            long layerStartTime = this.activity.pagBuild.addLayerStartTime;
            this.activity.pagBuild.imgPagFiles = new ArrayList();
            this.activity.pagBuild.imgLayersTotalDuration = 0;
            long segmentDuration;
            // Without a transition file, imgPagFiles stays empty, imgLayersTotalDuration stays 0,
            // and materials is not padded.
            if (this.activity.pagBuild.transitionFile != null) {
                segmentDuration = SameEditorActivity.defaultDurationUs;
                // A transition of at most 1,000,000 is added to defaultDurationUs; for example,
                // 500,000 gives defaultDurationUs plus 500,000. A longer transition leaves the
                // segment at defaultDurationUs.
                if (this.activity.pagBuild.transitionFile.duration() <= 1000000) {
                    segmentDuration = this.activity.pagBuild.transitionFile.duration() + SameEditorActivity.defaultDurationUs;
                }
                // Rounds up: a layerMaxDuration of 10,000,000 with a segmentDuration of 3,000,000
                // gives 3, plus 1 for the remainder, so count is 4.
                int count = (int) (this.activity.pagBuild.layerMaxDuration / segmentDuration)
                        + (this.activity.pagBuild.layerMaxDuration % segmentDuration > 0 ? 1 : 0);
                // Fill up with repeated materials until every segment has one
                if (this.materials.size() < count) {
                    int missing = count - this.materials.size();
                    Random random = new Random();
                    for (int i = 0; i < missing; i++) {
                        // nextInt(size - 1) picks an index from 0 to size - 2, so the item
                        // currently last is never chosen. A single material is simply repeated.
                        // The added entries are the same objects, not copies.
                        if (this.materials.size() > 1) {
                            this.materials.add(this.materials.get(random.nextInt(this.materials.size() - 1)));
                        } else {
                            this.materials.add(this.materials.get(0));
                        }
                    }
                }
                // For each i from 1, a fresh transition copy holds material i-1 in image 0 and
                // material i in image 1. It starts at (i-1)*segmentDuration after layerStartTime.
                // For example, with a segment of 3,000,000 and a start of 2,000,000, i=2 starts at
                // 5,000,000. So n materials give n-1 copies, and a single material gives none.
                if (this.materials.size() > 1) {
                    for (int i = 1; i < this.materials.size(); i++) {
                        SameEditorActivity.MaterialItem materialItem = (SameEditorActivity.MaterialItem) this.materials.get(i);
                        PAGFile copyOriginal = this.activity.pagBuild.transitionFile.copyOriginal();
                        int previous = i - 1;
                        copyOriginal.setStartTime((previous * segmentDuration) + layerStartTime);
                        copyOriginal.setDuration(segmentDuration);
                        copyOriginal.setTimeStretchMode(0);
                        PAGImage pagImage;
                        if (materialItem.isPlaceholder) {
                            pagImage = PAGImage.FromBitmap(materialItem.previewBitmap);
                        } else {
                            pagImage = PAGImage.FromPath(materialItem.localPath);
                        }
                        pagImage.setScaleMode(3);
                        SameEditorActivity.MaterialItem previousItem = (SameEditorActivity.MaterialItem) this.materials.get(previous);
                        PAGImage previousImage;
                        if (previousItem.isPlaceholder) {
                            previousImage = PAGImage.FromBitmap(previousItem.previewBitmap);
                        } else {
                            previousImage = PAGImage.FromPath(previousItem.localPath);
                        }
                        previousImage.setScaleMode(3);
                        copyOriginal.replaceImage(0, previousImage);
                        copyOriginal.replaceImage(1, pagImage);
                        // buildComposition adds this sum to addLayerStartTime to find where the
                        // image layers end.
                        this.activity.pagBuild.imgLayersTotalDuration += copyOriginal.duration();
                        this.activity.pagBuild.imgPagFiles.add(copyOriginal);
                    }
                }
            }
            MainThreadHelper.getInstance().runOnMain(new PagCompositionTask(this));
        } catch (Exception e) {
            e.printStackTrace();
            this.activity.avLoading.hide();
        }
    }

    /**
     * Applies the filter's startOffset, scaled by 1000, and its duration, but only when the
     * duration is positive. A duration of 0 or less keeps the file's own length, and
     * buildComposition may stretch such a layer later.
     */
    private PAGFile loadPagFile(String path, Filters filter) {
        PAGFile load = PAGFile.Load(path);
        load.setStartTime(filter.startOffset * 1000L);
        long duration = filter.duration;
        if (duration > 0) {
            load.setDuration(duration * 1000L);
        }
        load.setTimeStretchMode(2);
        // Layers other than the opening credits get a default image
        if (filter.isOpeningCredits != 1) {
            load.replaceImage(0, PAGImage.FromBitmap(BitmapFactory.decodeResource(this.activity.getResources(), 2131230850)));
        }
        return load;
    }

    /**
     * Does nothing until run() has set imgPagFiles. Filter layers are added first, in map order,
     * then overlays, skipping entries with a null key or layer. Transition copies are then each
     * inserted at index 0, so they come before every other layer, in reverse list order.
     */
    final void buildComposition(PAGComposition pagComposition) {
        if (this.activity.pagBuild.imgPagFiles != null) {
            long endTime = this.activity.pagBuild.addLayerStartTime + this.activity.pagBuild.imgLayersTotalDuration;
            for (Map.Entry<Filters, PAGLayer> entry : this.activity.pagBuild.pagLayerLinkedHashMap.entrySet()) {
                PAGLayer pagLayer = entry.getValue();
                Filters filter = entry.getKey();
                if (!(pagLayer == null || filter == null)) {
                    // Stretch open-ended layers up to the end of the image layers
                    if (filter.duration <= 0 && filter.endOffset == 0 && filter.isOpeningCredits != 1 && (pagLayer instanceof PAGFile)) {
                        // For example, with endTime 20,000,000 and a layer starting at 2,000,000
                        // lasting 5,000,000, remaining is 18,000,000, so the layer grows to that.
                        // A layer already that long or longer is left unchanged.
                        long remaining = endTime - pagLayer.startTime();
                        if (remaining > pagLayer.duration()) {
                            ((PAGFile) pagLayer).setDuration(remaining);
                        }
                    }
                    pagComposition.addLayer(pagLayer);
                }
            }
            for (Map.Entry<OverLay, PAGLayer> entry2 : this.activity.pagBuild.overLayPAGLayerLinkedHashMap.entrySet()) {
                PAGLayer pagLayer2 = entry2.getValue();
                OverLay overLay = entry2.getKey();
                if (!(pagLayer2 == null || overLay == null)) {
                    pagComposition.addLayer(pagLayer2);
                }
            }
            for (int i = 0; i < this.activity.pagBuild.imgPagFiles.size(); i++) {
                pagComposition.addLayerAt(this.activity.pagBuild.imgPagFiles.get(i), 0);
            }
        }
    }
}
