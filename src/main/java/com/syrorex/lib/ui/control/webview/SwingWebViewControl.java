/*
 * Configures a SwingWebView once, in the constructor, and afterwards only hands it back.
 * WebActivity builds one in onCreate and reaches the view through getMainWebView for every load
 * and action.
 */
package com.syrorex.lib.ui.control.webview;

import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.syrorex.webapp.javascript.SwingJavaScriptModule;
import com.syrorex.webapp.system.resource.SwingVariable;

/**
 * Sets up the app's web view: JavaScript and DOM storage on, links kept in the view, the app's
 * user agent, and the JavaScript bridge under the name JAVASCRIPT_INTERFACE_NAME.
 */
public class SwingWebViewControl {
    public static final String JAVASCRIPT_INTERFACE_NAME = "SwingJavaScriptModule";

    private final SwingWebView mainWebView;

    public SwingWebViewControl(Activity activity, SwingWebView mainWebView) {
        this.mainWebView = mainWebView;
        WebSettings settings = mainWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Appends SwingVariable's agent text to the view's default agent, with no separator added
        // here, so servers see the stock WebView agent followed by the app's part.
        settings.setUserAgentString(settings.getUserAgentString() + SwingVariable.getUserAgent());
        mainWebView.setWebViewClient(new WebViewClient());
        mainWebView.addJavascriptInterface(new SwingJavaScriptModule(activity), JAVASCRIPT_INTERFACE_NAME);
    }

    public SwingWebView getMainWebView() {
        return mainWebView;
    }
}
