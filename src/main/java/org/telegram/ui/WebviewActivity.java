/*
 * Shows one web page in a full-screen WebView under a back action bar that carries the given
 * title.
 */
package org.telegram.ui;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.telegram.ui.ActionBar.BaseFragment;

/** A web page under a title. */
public class WebviewActivity extends BaseFragment {

    private final String title;
    private final String url;

    public WebviewActivity(String title, String url) {
        this.title = title;
        this.url = url;
    }

    @Override
    public View createView(Context context) {
        createBackActionBar(title);
        WebView webView = new WebView(context);
        // Setting a plain WebViewClient keeps link clicks inside this WebView instead of handing
        // them to an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        fragmentView = webView;
        return fragmentView;
    }
}
