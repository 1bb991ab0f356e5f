/*
 * Filter entry with a name, an id and a lut string; the two-argument constructor leaves lut null.
 */
package com.aldatro.video.model;

public class LutFilterBean {
    public String name;
    public String id;
    public String lut;

    public LutFilterBean(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public LutFilterBean(String name, String id, String lut) {
        this.name = name;
        this.id = id;
        this.lut = lut;
    }
}
