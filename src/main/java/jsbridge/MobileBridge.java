package jsbridge;

import android.app.Activity;
import android.webkit.WebView;

/**
 * The object a web page reaches as {@code window.Mobile} (WebActivity adds it to its WebView).
 * It ties the page to its screen until the screen is destroyed.
 */
public class MobileBridge {
    private WebView webView;
    private Activity activity;

    public MobileBridge(WebView webView, Activity activity) {
        this.webView = webView;
        this.activity = activity;
    }

    /** Takes the bridge off the page and lets go of the page and its screen. */
    public void dispose() {
        if (webView != null) {
            webView.removeJavascriptInterface("Mobile");
        }
        webView = null;
        activity = null;
    }
}
