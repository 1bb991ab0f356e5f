/*
 * Colour entry with a type, ids and colour strings; choosePosition starts at -1.
 */
package com.aldatro.video.model;

import java.util.List;

public class ColorBean {

    public int type;

    public int choosePosition = -1;

    public int itemID;

    public String paletteId;

    public List<String> colors;
}
