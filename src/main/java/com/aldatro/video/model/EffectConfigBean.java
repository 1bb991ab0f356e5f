/*
 * Holds two flags, loop and stayLatestFrame, and a double duration.
 */
package com.aldatro.video.model;

public class EffectConfigBean {
    public boolean loop;
    public boolean stayLatestFrame;
    public double duration;
}
