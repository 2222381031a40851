/*
 * Stand-in for the Facebook SDK's UiLifecycleHelper: keeps an active session and hands a tracked
 * share's result to its callback.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {
    private FacebookDialog.PendingCall pendingCall;

    /**
     * The callback is ignored; the SDK's helper calls it on session changes.
     */
    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
    }

    public void onCreate(Bundle savedInstanceState) {
        if (Session.getActiveSession() == null) {
            Session.setActiveSession(new Session());
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void trackPendingDialogCall(FacebookDialog.PendingCall call) {
        pendingCall = call;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data,
            FacebookDialog.Callback callback) {
        FacebookDialog.PendingCall call = pendingCall;
        if (call == null || call.getRequestCode() != requestCode) {
            return;
        }
        pendingCall = null;
        Bundle result = data == null ? new Bundle() : data.getExtras();
        if (resultCode == Activity.RESULT_OK) {
            callback.onComplete(call, result);
        } else {
            callback.onError(call, new Exception("share not completed: " + resultCode), result);
        }
    }
}
