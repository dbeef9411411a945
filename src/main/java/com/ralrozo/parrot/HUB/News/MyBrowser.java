/*
 * Declares a single callback for deciding whether a WebView URL load is overridden.
 */
package com.ralrozo.parrot.HUB.News;

import android.webkit.WebView;

public interface MyBrowser {

    public abstract boolean ShouldOverrideUrlLoading(WebView view, String url);
}
