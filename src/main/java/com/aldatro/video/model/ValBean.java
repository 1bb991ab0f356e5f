/*
 * Pairs a name with an expression string, both public and null by default.
 */
package com.aldatro.video.model;

public class ValBean {
    public String expression;
    public String name;
}
