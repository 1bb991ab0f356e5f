/*
 * Stand-in for com.lansosdk.videoeditor.oldVersion.FilterList of the LanSong video SDK (vendor jar with
 * native code, served by no registry): the filters a picker offers, as names with their filter types.
 */
package com.lansosdk.videoeditor.oldVersion;

import java.util.ArrayList;
import java.util.List;

public class FilterList {
    public final List<String> names = new ArrayList<>();
    public final List<FilterLibrary.FilterType> filters = new ArrayList<>();

    void addFilter(String name, FilterLibrary.FilterType filter) {
        names.add(name);
        filters.add(filter);
    }
}
