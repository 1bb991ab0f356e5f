/*
 * Looks up a WebActivity's web view, root frame and progress bar in a given view tree, stores them
 * in the activity's fields, and clears those fields on unbind. The constructor must run first, and
 * unbind works only once.
 */
package com.aldatro.video;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class WebActivity_ViewBinding implements Unbinder {
    private WebActivity target;

    @UiThread
    public WebActivity_ViewBinding(WebActivity webActivity, View view) {
        this.target = webActivity;
        // Each lookup is required, so a missing id or a view of another type fails here instead of
        // leaving the field null.
        webActivity.mWebView = Utils.findRequiredViewAsType(view, R.id.webview, "field 'mWebView'", WebView.class);
        webActivity.mTargetView = Utils.findRequiredViewAsType(view, R.id.root, "field 'mTargetView'", FrameLayout.class);
        webActivity.mProgressBar = Utils.findRequiredViewAsType(view, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    }

    @Override // butterknife.Unbinder
    @CallSuper
    public void unbind() {
        WebActivity webActivity = this.target;
        if (webActivity != null) {
            // Clearing target first means a second unbind call reaches the exception below.
            this.target = null;
            webActivity.mWebView = null;
            webActivity.mTargetView = null;
            webActivity.mProgressBar = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
