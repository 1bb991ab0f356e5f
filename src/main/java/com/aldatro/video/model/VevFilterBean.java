/*
 * Maps string keys to float arrays in a LinkedHashMap, which iterates in insertion order.
 */
package com.aldatro.video.model;

import java.util.LinkedHashMap;

public class VevFilterBean {
    public LinkedHashMap<String, float[]> filters;
}
