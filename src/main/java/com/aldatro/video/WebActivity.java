/*
 * Shows the page named by loadUrl in a WebView, using the shared base activity. The title, its
 * visibility and the background color come from public fields. initWebView configures the settings
 * and installs the page and chrome clients. It also exposes a MobileBridge to scripts as "Mobile",
 * loads the URL, and starts a keyboard observer that shrinks the WebView by the keyboard height. A
 * page's file-picker request goes to the system content chooser and is answered in
 * onActivityResult under request code 100. Full-screen content swaps the WebView for targetView.
 * onDestroy answers any pending file request, then disposes the bridge and destroys the WebView.
 */
package com.aldatro.video;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.databinding.ActivityWebBinding;

import keyboard.KeyboardObserver;

import com.aldatro.video.utils.StatusBarUtils;

import jsbridge.MobileBridge;

@Route(path = "/ui/other/WebActivity")
public class WebActivity extends JFTBaseActivity<ActivityWebBinding> {


    /**
     * Public so the injector can write them from Intent extras. initWebView and initViews read
     * them.
     */
    public String loadUrl;
    public String backgroundColor;
    public String title;

    public boolean hideTitle;

    /**
     * Kept from onShowCustomView so onHideCustomView can tell the WebView the full-screen view has
     * closed.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;

    private View customView;

    private MobileBridge mobileBridge;

    private KeyboardObserver keyboardObserver;

    /**
     * WebView height before any keyboard shrink. It is measured once, on the first keyboard show,
     * and 0 means not yet measured.
     */
    private int fullHeight;

    WebView mWebView;
    FrameLayout mTargetView;
    ProgressBar mProgressBar;

    /**
     * For example, a fullHeight of 2000 with a keyboard height of 800 gives 1200, and a margin of
     * 0 gives back 2000.
     */
    private void adjustWebViewHeight(int bottomMargin) {
        ViewGroup.LayoutParams layoutParams = binding.webView.getLayoutParams();
        layoutParams.height = fullHeight - bottomMargin;
        binding.webView.setLayoutParams(layoutParams);
    }


    /**
     * Every step reads binding.webView, so the binding must already exist. Settings, clients and
     * the bridge are installed before loadUrl, so the first page load already uses them.
     */
    @Override
    public void initWebView() {
        super.initWebView();

        WebSettings webSettings = binding.webView.getSettings();
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Lets an HTTPS page load some HTTP subresources, as the platform's compatibility rules
        // decide.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSettings.setLoadsImagesAutomatically(true);

        binding.webView.setWebViewClient(new CustomWebViewClient());
        binding.webView.setWebChromeClient(new CustomWebChromeClient());
        // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
        // IllegalArgumentException on any other text. A null or empty value keeps the default
        // background.
        if (!TextUtils.isEmpty(backgroundColor)) {
            binding.webView.setBackgroundColor(Color.parseColor(backgroundColor));
        }
        binding.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);

        webSettings.setAllowContentAccess(true);



        // Page scripts reach the bridge's annotated methods as window.Mobile. The bridge is
        // disposed in onDestroy.
        mobileBridge = new MobileBridge(binding.webView, this);
        binding.webView.addJavascriptInterface(mobileBridge, "Mobile");

        // Replaces the chrome client set above. This subclass keeps the full-screen and progress
        // handling and adds file choosing.
        binding.webView.setWebChromeClient(new CustomWebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Stored on the activity so onActivityResult or onDestroy can answer it. The
                // WebView expects one onReceiveValue per request.
                WebActivity.this.filePathCallback = filePathCallback;
                String[] acceptTypes = fileChooserParams.getAcceptTypes();
                String mimeType = "*/*";
                if (acceptTypes != null && acceptTypes.length > 0) {
                    mimeType = acceptTypes[0];
                }
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType(mimeType);
                try {
                    // Request code 100 must match the check in onActivityResult.
                    startActivityForResult(Intent.createChooser(intent, "选择文件"), 100);
                    return true;
                } catch (ActivityNotFoundException e) {
                    // 如果没有可用应用处理文件选择意图
                    filePathCallback.onReceiveValue(null);
                    // Returns false, meaning no chooser was shown, after the request has already
                    // been answered with null.
                    return false;
                }
            }
        });

        // Shown before loading. It is hidden by onPageFinished or when progress reaches 100,
        // whichever comes first.
        binding.loadingView.setVisibility(View.VISIBLE);

        binding.webView.loadUrl(loadUrl);

        // The full height is measured only on the first show, so later shows subtract from the
        // same base height.
        keyboardObserver = new KeyboardObserver(this, new KeyboardObserver.KeyboardListener() {
            @Override
            public void onKeyboardShown(int height) {
                if (fullHeight == 0) {
                    if (binding != null) {
                        fullHeight = binding.webView.getMeasuredHeight();
                    }
                }
                adjustWebViewHeight(height);
            }

            @Override
            public void onKeyboardHidden() {
                adjustWebViewHeight(0);
            }
        });

        // The observer's listener runs on every global layout pass of the window's decor view
        // tree.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(keyboardObserver.getLayoutListener());

    }

    /**
     * Switches the loading view as pages start and finish. Each callback returns early once
     * binding is null.
     */
    private class CustomWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (binding == null) {
                return;
            }
            binding.loadingView.setVisibility(View.GONE);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (binding == null) {
                return;
            }
            binding.loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any load that hits a certificate error is cancelled, so that page does not display.
            handler.cancel();
        }

    }


    class CustomWebChromeClient extends WebChromeClient {

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {

            // The callback and view are kept so onHideCustomView can remove the view and notify
            // the WebView.
            customViewCallback = callback;
            binding.targetView.addView(view);
            customView = view;

            binding.webView.setVisibility(View.GONE);
            binding.targetView.setVisibility(View.VISIBLE);
            // Puts targetView above its siblings while it holds the full-screen view.
            binding.targetView.bringToFront();
        }

        @Override
        public void onHideCustomView() {
            // A hide without a matching show returns here, so removeView and the callback are
            // never reached with nulls.
            if (customView == null) return;
            customView.setVisibility(View.GONE);
            binding.targetView.removeView(customView);
            customView = null;
            binding.targetView.setVisibility(View.GONE);
            customViewCallback.onCustomViewHidden();
            binding.webView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Hides the loading view at 100 as well as in onPageFinished, whichever comes first.
            if (newProgress == 100) {
                if (binding == null) {
                    return;
                }
                binding.loadingView.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void initViews(View... v) {
        super.initViews(v);
        setStatusBarColor(R.color.white);
        StatusBarUtils.setLightStatusBar(false, this);
        // A null title shows as empty text.
        setTitleText2(title == null ? "" : title);
        // The title is hidden only when hideTitle is true. False leaves the base activity's
        // default.
        if (hideTitle) {
            setTitleVisible(false);
        }
    }

    @Override
    public ActivityWebBinding createBinding() {
        // Inflates the layout that provides binding.webView, loadingView and targetView, which the
        // rest of this class uses.
        return ActivityWebBinding.inflate(getLayoutInflater());
    }

    /**
     * Set by onShowFileChooser and cleared after onActivityResult or onDestroy answers it.
     */
    private ValueCallback<Uri[]> filePathCallback;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for other request codes, or results with no pending callback, are ignored.
        if (requestCode != 100 || filePathCallback == null) {
            return;
        }


        Uri[] results = null;
        // A cancel, a missing Intent, or an Intent with no data Uri all answer null, which the
        // WebView takes as no file chosen.
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            results = new Uri[]{data.getData()};
            // 单选，只取第一个
        }

        filePathCallback.onReceiveValue(results);
        // Cleared so the same callback is not answered twice.
        filePathCallback = null;

    }

    @Override
    public void onDestroy() {
        // A picker still pending when the activity ends gets null, so the page's request
        // completes.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
        super.onDestroy();
        if (mobileBridge != null) {
            mobileBridge.dispose();
        }
        if (binding != null && binding.webView != null) {
            // Paused and then destroyed. The WebView cannot be used after destroy.
            binding.webView.onPause();
            binding.webView.destroy();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (binding != null && binding.webView != null) {
            // Restores the WebView's back/forward history from the bundle that onSaveInstanceState
            // wrote.
            binding.webView.restoreState(savedInstanceState);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (binding != null && binding.webView != null) {
            binding.webView.saveState(outState);
        }

    }

}
