/*
 * Declares an empty public class with no members.
 */
package com.aldatro.video.ui.same;

public class SamePlaceholder {
}
