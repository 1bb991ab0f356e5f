/*
 * Carries three export settings: resolution, frame rate and bitrate. The no-argument constructor
 * keeps the defaults 1920, 30 and 15.
 */
package com.aldatro.video.model;

public class ParamsSettingBean {
    public int compileVideoRes = 1920;
    public int compileFps = 30;
    public int compileBitrate = 15;

    /**
     * Prints the fields in declaration order, e.g. ParamsSettingBean{compileVideoRes=1920,
     * compileFps=30, compileBitrate=15} for defaults.
     */
    @Override
    public String toString() {
        return "ParamsSettingBean{" +
                "compileVideoRes=" + compileVideoRes +
                ", compileFps=" + compileFps +
                ", compileBitrate=" + compileBitrate +
                '}';
    }

    public ParamsSettingBean() {
    }

    /**
     * Sets all three values as given, with no range checks.
     */
    public ParamsSettingBean(int compileVideoRes, int compileFps, int compileBitrate) {
        this.compileVideoRes = compileVideoRes;
        this.compileFps = compileFps;
        this.compileBitrate = compileBitrate;
    }
}
