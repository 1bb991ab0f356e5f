/*
 * Plain data for one filter entry: an id, a type string, a Parameter, a duration and start and end
 * offsets.
 */
package com.aldatro.video.model;

public class Filters {
    public long duration;

    public String effectId;

    public String effectType;

    public Parameter parameter;

    public long startOffset;
    public long endOffset;
    public long isOpeningCredits;
}
