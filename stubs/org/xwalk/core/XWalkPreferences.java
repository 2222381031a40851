/*
 * Stand-in for Crosswalk's XWalkPreferences: remote debugging is handed on to Android's WebView.
 */
package org.xwalk.core;

import android.webkit.WebView;

public class XWalkPreferences {
    public static final String REMOTE_DEBUGGING = "remote-debugging";

    public static void setValue(String key, boolean value) {
        // Any other key does nothing here, unlike Crosswalk.
        if (REMOTE_DEBUGGING.equals(key)) {
            WebView.setWebContentsDebuggingEnabled(value);
        }
    }
}
