/*
 * Stand-in for com.lansosdk.box.LSOAexModule of the LanSong video SDK (vendor jar with native code, served
 * by no registry): an Aex template with what it is filled with: its images, layer sources, background
 * video, MV and music.
 */
package com.lansosdk.box;

import java.util.ArrayList;
import java.util.List;

import aex.template.model.AexImageInfo;
import aex.template.model.layer.AexLayerSource;

public class LSOAexModule {
    /** The template: its config and length. */
    public static class Template {
        public final Config config = new Config();
        public long durationUs;

        public long getDurationUs() {
            return durationUs;
        }
    }

    /** The template's layer sources and frame rate. */
    public static class Config {
        public final ArrayList<AexLayerSource> layerSources = new ArrayList<>();
        public float frameRate = 25f;

        public ArrayList<AexLayerSource> getLayerSources() {
            return layerSources;
        }

        public int getFps() {
            return Math.round(frameRate);
        }

        public float getFrameRate() {
            return frameRate;
        }
    }

    public final Template template = new Template();
    public final List<AexImageInfo> images = new ArrayList<>();
    public LSOVideoAsset videoAsset;
    public LSOMVAsset mvAsset;
    public String audioPath;

    public List<AexImageInfo> getAexImageList() {
        return images;
    }
}
