/*
 * Holds the integer identifier that ItemAspectRatioBindingImpl.setVariable compares against, so
 * that it accepts an aspect-ratio view state.
 */
package com.elvalia.aspectratiorecyclerviewlib;

public class AspectRatioBR {
  public static final int aspectRatio = 1;
}
