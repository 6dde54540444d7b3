/*
 * Opens the given URL in a WebView with JavaScript on, under an action bar whose back item closes
 * the screen and whose title follows each loaded page's title.
 */
package org.telegram.ui;

import android.content.Context;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vellalix.hilamg.R;

import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;

/** A web page of the program (such as the mall), titled by the page itself. */
public class H5Activity extends BaseFragment {

    private final String url;

    public H5Activity(String url) {
        this.url = url;
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps clicked links loading inside this WebView instead of handing
        // them to a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Called for each new page title, so the bar changes as the user follows links; no
                // title is set here before the first one arrives.
                actionBar.setTitle(title);
            }
        });
        webView.loadUrl(url);
        fragmentView = webView;
        return fragmentView;
    }
}
