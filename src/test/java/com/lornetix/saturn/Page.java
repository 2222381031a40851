/*
 * Records, in order, every URL loaded and every script evaluated on the activity's web view, and
 * lets tests invoke the page-facing bridge methods by name. Tests reach it through of(), read told
 * or last() after an action, and use call() to act as the page.
 */
package com.lornetix.saturn;

import android.app.Activity;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import org.xwalk.core.JavascriptInterface;

/**
 * The page's side of the web view: records every URL and script the app sends it, in order, and
 * calls the registered bridges as a page can, through @JavascriptInterface methods only.
 */
@Implements(WebView.class)
public class Page extends ShadowWebView {
    /**
     * The record only grows, so tests compare its size before and after an action.
     */
    public final List<String> told = new ArrayList<String>();

    /**
     * Shadow.extract returns the shadow in use for the view; the result is a Page only when this
     * class is the active WebView shadow.
     */
    static Page of(Activity activity) {
        return Shadow.extract(activity.findViewById(R.id.webview));
    }

    @Implementation
    protected void loadUrl(String url) {
        // Calling super keeps ShadowWebView's own record of the last loaded URL.
        super.loadUrl(url);
        told.add(url);
    }

    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        told.add(script);
    }

    /**
     * Throws IndexOutOfBoundsException if nothing has been recorded yet.
     */
    String last() {
        return told.get(told.size() - 1);
    }

    void call(String bridge, String name, Object... args) throws Exception {
        Object target = getJavascriptInterface(bridge);
        // Matches by name only. With overloads, the first annotated method that getMethods returns
        // is called, and args must fit its parameters or invoke throws.
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(JavascriptInterface.class)) {
                // The bridge class may not be public; without this, invoking even a public method
                // from this package can throw IllegalAccessException.
                method.setAccessible(true);
                method.invoke(target, args);
                return;
            }
        }
        // Reached when no public method of that name carries @JavascriptInterface, so a real page
        // could not call it either.
        throw new AssertionError(bridge + "." + name + " cannot be called from the page");
    }
}
