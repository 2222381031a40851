/*
 * Drives the page's Facebook bridge calls, fbLogin and tellFriends, on a launched activity and
 * checks what the app sends back to the page. Login answers come through a callback posted to the
 * main looper, so each call is followed by idling it. The share starts an activity for a result.
 * The test answers it with RESULT_OK and then RESULT_CANCELED, and reads each outcome from the
 * last log entry under the Honda tag. The signed-in user is static state shared by every test, so
 * it is reset after each one.
 */
package com.lornetix.saturn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.facebook.Request;
import com.facebook.model.GraphUser;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    @After
    public void signOut() {
        // Clears the static user so that a test run later never starts signed in.
        Request.setSignedInUser(null);
    }

    /**
     * Throws IndexOutOfBoundsException when nothing was logged under the tag, which fails the test
     * instead of letting it pass silently.
     */
    private static ShadowLog.LogItem lastHondaLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Honda");
        return logs.get(logs.size() - 1);
    }

    @Test
    public void fbLoginFailsWithoutUserAndSendsTheSignedInUser() throws Exception {
        Page page = Page.of(Robolectric.setupActivity(HondaActivity.class));
        page.call("WebViewInterface", "fbLogin");
        // The me request posts its answer to the main looper; without idling it, page.last() would
        // still be the earlier script.
        shadowOf(Looper.getMainLooper()).idle();
        // With no user set, the session fails to open, so the page is told that the login failed.
        assertEquals("javascript:pX.webViewComm.fbLoginFailed()", page.last());

        Request.setSignedInUser(new GraphUser() {
            public String getFirstName() {
                return "Ada";
            }

            public String getLastName() {
                return "Lovelace";
            }

            public String getId() {
                return "42";
            }

            public Object getProperty(String name) {
                return "email".equals(name) ? "ada@example.com" : null;
            }
        });
        page.call("WebViewInterface", "fbLogin");
        shadowOf(Looper.getMainLooper()).idle();
        // The whole JSON text is compared as a string, so the app must produce these keys in this
        // order.
        String user = "{\"first_name\":\"Ada\",\"last_name\":\"Lovelace\",\"fb_id\":\"42\",\"email\":\"ada@example.com\"}";
        // quote() turns the JSON into a quoted JavaScript string literal and escapes its inner
        // quotes.
        assertEquals("javascript:pX.webViewComm.setLogin(" + JSONObject.quote(user) + ")", page.last());
    }

    @Test
    public void tellFriendsSharesAndReportsTheResult() throws Exception {
        HondaActivity activity = Robolectric.setupActivity(HondaActivity.class);
        Page.of(activity).call("WebViewInterface", "tellFriends");
        ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("Get your food faster with Quickbite!", share.intent.getStringExtra("name"));
        assertEquals("I just ordered and paid for my food using Quickbite.", share.intent.getStringExtra("caption"));
        assertEquals("http://www.quickbite.example", share.intent.getStringExtra("link"));
        assertEquals("https://images.quickbite.example/share.png", share.intent.getStringExtra("picture"));

        // RESULT_OK takes the share callback's success path, which logs under the Honda tag.
        shadowOf(activity).receiveResult(share.intent, Activity.RESULT_OK, new Intent());
        assertEquals("Facebook Share Success!", lastHondaLog().msg);

        Page.of(activity).call("WebViewInterface", "tellFriends");
        share = shadowOf(activity).getNextStartedActivityForResult();
        // Any other result code counts as a failed share and is logged as an error.
        shadowOf(activity).receiveResult(share.intent, Activity.RESULT_CANCELED, new Intent());
        assertEquals(Log.ERROR, lastHondaLog().type);
    }
}
