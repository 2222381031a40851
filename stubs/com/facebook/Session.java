/*
 * Stand-in for the Facebook SDK's Session (a sign-in service, not rebuilt): opening a session
 * calls its status callback, and it opens only when a signed-in user was set (see Request).
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class Session {
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static Session activeSession;

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /**
     * Ignores activity and allowLoginUI and never shows login UI, unlike the SDK.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI,
            StatusCallback callback) {
        if (activeSession == null) {
            activeSession = new Session();
        }
        activeSession.open(callback);
        return activeSession;
    }

    public void openForRead(OpenRequest request) {
        open(request.callback);
    }

    private void open(StatusCallback callback) {
        SessionState state = Request.signedInUser == null
                ? SessionState.CLOSED_LOGIN_FAILED : SessionState.OPENED;
        if (callback != null) {
            callback.call(this, state, null);
        }
    }

    /** No login is ever pending here, so no result is the session's. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder setTokenCachingStrategy(SharedPreferencesTokenCachingStrategy strategy) {
            return this;
        }

        public Session build() {
            return new Session();
        }
    }

    public static class OpenRequest {
        private StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        /**
         * Permissions are dropped here; the SDK requests them when opening.
         */
        public OpenRequest setPermissions(List<String> permissions) {
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }
}
