/*
 * Holds one filter choice: an ImageFilter, a float array, a selection flag and a name, all set
 * together by the single constructor.
 */
package com.aldatro.video.model;

import media.gl.filter.ImageFilter;

public class FilterBean {
    public ImageFilter filter;
    public float[] matrixArray;
    public boolean isSelected = false;
    public String name;

    public FilterBean(float[] matrixArray, ImageFilter filter, boolean isSelected, String name) {
        this.matrixArray = matrixArray;
        this.filter = filter;
        this.isSelected = isSelected;
        this.name = name;
    }
}
