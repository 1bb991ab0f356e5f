/*
 * Plain public fields for material limits, all zero until assigned.
 */
package com.aldatro.video.model;

public class MaterialLimitBean {
    public int origin_volume;
    public long min_duration_ms;
    public int min_counts;
    public int max_counts;
    public int material_type;

}
