/*
 * A WebView that adds nothing; its two-argument constructor is the one layout inflation calls.
 */
package com.syrorex.lib.ui.control.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class SwingWebView extends WebView {

    public SwingWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
