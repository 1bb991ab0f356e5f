/*
 * An empty class with no members or behaviour.
 */
package com.aldatro.video.ui.edit.imagefix;

public class Placeholder {
}
