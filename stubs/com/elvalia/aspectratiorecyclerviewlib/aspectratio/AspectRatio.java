// Stand-in for the aspect-ratio list library's ratios (com.elvalia.aspectratiorecyclerviewlib,
// not served): free, then the common width:height ratios.
package com.elvalia.aspectratiorecyclerviewlib.aspectratio;

public enum AspectRatio {
    FREE("自由", 0, 0),
    RATIO_1_1("1:1", 1, 1),
    RATIO_3_4("3:4", 3, 4),
    RATIO_4_3("4:3", 4, 3),
    RATIO_9_16("9:16", 9, 16),
    RATIO_16_9("16:9", 16, 9);

    private final String label;
    private final int width;
    private final int height;

    AspectRatio(String label, int width, int height) {
        this.label = label;
        this.width = width;
        this.height = height;
    }

    public String getLabel() {
        return label;
    }

    /** width / height, or 0 for free. */
    public float getRatio() {
        return height == 0 ? 0 : width / (float) height;
    }
}
