/*
 * Holds integer variable identifiers; viewState, value 1, is the one that
 * FragmentImageCropBindingImpl.setVariable matches.
 */
package com.elvalia.croppylib;

public class BR {
  public static final int _all = 0;

  public static final int viewState = 1;
}
