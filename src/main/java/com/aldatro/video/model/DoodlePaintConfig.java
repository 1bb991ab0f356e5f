/*
 * Doodle settings: a float offset, an int order and an array of material strings.
 */
package com.aldatro.video.model;

public class DoodlePaintConfig {

    public float offset;
    public int order;
    public String[] materials;
}
