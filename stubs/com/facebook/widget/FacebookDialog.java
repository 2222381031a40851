/*
 * Stand-in for the Facebook SDK's share dialog: presenting it starts the share for a result,
 * the intent carrying what was built.
 */
package com.facebook.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FacebookDialog {
    public static final String ACTION_SHARE = "com.facebook.widget.SHARE";
    public static final int REQUEST_CODE = 0xface;

    public interface Callback {
        void onComplete(PendingCall pendingCall, Bundle data);

        void onError(PendingCall pendingCall, Exception error, Bundle data);
    }

    public static class PendingCall {
        private final int requestCode;

        PendingCall(int requestCode) {
            this.requestCode = requestCode;
        }

        public int getRequestCode() {
            return requestCode;
        }
    }

    private final Activity activity;
    private final Intent intent;

    private FacebookDialog(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    /**
     * Always starts the share intent here; the SDK hands the share to the installed Facebook app.
     */
    public PendingCall present() {
        activity.startActivityForResult(intent, REQUEST_CODE);
        return new PendingCall(REQUEST_CODE);
    }

    public static class ShareDialogBuilder {
        private final Activity activity;
        private final Intent intent = new Intent(ACTION_SHARE);

        public ShareDialogBuilder(Activity activity) {
            this.activity = activity;
        }

        public ShareDialogBuilder setName(String name) {
            intent.putExtra("name", name);
            return this;
        }

        public ShareDialogBuilder setCaption(String caption) {
            intent.putExtra("caption", caption);
            return this;
        }

        public ShareDialogBuilder setLink(String link) {
            intent.putExtra("link", link);
            return this;
        }

        public ShareDialogBuilder setPicture(String picture) {
            intent.putExtra("picture", picture);
            return this;
        }

        public FacebookDialog build() {
            return new FacebookDialog(activity, intent);
        }
    }
}
