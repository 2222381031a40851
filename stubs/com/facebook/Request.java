/*
 * Stand-in for the Facebook SDK's Request: the me request answers, on the main thread, the
 * signed-in user. There is none unless a test's own call sets one.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {
    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    static GraphUser signedInUser;

    public static void setSignedInUser(GraphUser user) {
        signedInUser = user;
    }

    /**
     * Unlike the SDK, sends no Graph request and ignores the session.
     */
    public static void executeMeRequestAsync(Session session, final GraphUserCallback callback) {
        final GraphUser user = signedInUser;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(user, new Response());
            }
        });
    }
}
