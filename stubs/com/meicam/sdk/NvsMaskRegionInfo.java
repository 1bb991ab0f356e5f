/*
 * Stand-in for com.meicam.sdk.NvsMaskRegionInfo of the Meishe video SDK (vendor jar with native code):
 * the regions a "Mask Generator" fx masks with, kept as the app gives them.
 */
package com.meicam.sdk;

import java.util.ArrayList;
import java.util.List;

public class NvsMaskRegionInfo {
    final List<RegionInfo> regions = new ArrayList<>();

    public void addRegionInfo(RegionInfo regionInfo) {
        regions.add(regionInfo);
    }

    public static class RegionInfo {
        final int type;
        List<NvsPosition2D> points = new ArrayList<>();

        public RegionInfo(int type) {
            this.type = type;
        }

        public void setPoints(List<NvsPosition2D> points) {
            this.points = points;
        }
    }
}
