/*
 * Holds the hosting activity and a result callback for picker presenters; subclasses narrow the
 * callback type with their own methods.
 */
package com.aldatro.video.ui.img.signbg;

import com.aldatro.video.base.JFTBaseActivity;

public class BasePickerPresenter<T extends BasePickerPresenter.PickerCallback> {

  protected JFTBaseActivity activity;

  protected T callback;

  public BasePickerPresenter(JFTBaseActivity activity, T callback) {
    this.activity = activity;
    this.callback = callback;
  }

  public interface PickerCallback<T> {

  }
}
