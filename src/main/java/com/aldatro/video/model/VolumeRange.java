package com.aldatro.video.model;

/**
 * Volume range of one background-music volume effect in a template.
 */
public class VolumeRange {
}
