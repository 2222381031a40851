/*
 * Stand-in for Crosswalk's XWalkView (a web runtime, not served by any registry): only the
 * members that HondaActivity calls. The work is handed on to Android's own WebView.
 */
package org.xwalk.core;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class XWalkView extends WebView {
    private XWalkUIClient uiClient;

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUIClient(XWalkUIClient client) {
        uiClient = client;
    }

    /** Loads a URL, or the given content when there is some; a page load tells the UI client. */
    public void load(String url, String content) {
        boolean page = !url.startsWith("javascript:");
        if (page && uiClient != null) {
            uiClient.onPageLoadStarted(this, url);
        }
        if (content == null) {
            loadUrl(url);
        } else {
            loadDataWithBaseURL(url, content, "text/html", "UTF-8", null);
        }
        // Told at once with FINISHED, before the WebView has loaded anything; Crosswalk reports
        // the real end and status.
        if (page && uiClient != null) {
            uiClient.onPageLoadStopped(this, url, XWalkUIClient.LoadStatus.FINISHED);
        }
    }
}
