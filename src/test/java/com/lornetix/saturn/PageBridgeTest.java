/*
 * Exercises the page-facing WebViewInterface methods one at a time on a freshly launched activity
 * and checks the script each one sends back. moveTo feeds the location manager a GPS fix at a
 * chosen point. The shop test uses it to check the distances the app computes from that fix. Tests
 * usually read the last entry in the page's record, and the one before it when a call sends two
 * scripts.
 */
package com.lornetix.saturn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageBridgeTest {
    private HondaActivity activity;
    private Page page;

    @Before
    public void launch() {
        activity = Robolectric.setupActivity(HondaActivity.class);
        page = Page.of(activity);
    }

    /** The device reports a new fix, 5 s (the fastest interval asked for) after the last one. */
    static void moveTo(Context context, double latitude, double longitude) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Stamped with the current clock, so the fix reads as fresh after the 5 s advance.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        // Runs listener work posted to the main looper, so the app has reacted before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tokenLoginSendsStoredTokenOrContinuesWithout() throws Exception {
        page.call("WebViewInterface", "tokenLogin");
        // No token is stored yet, so the page is told to go on without one.
        assertEquals("javascript:pX.webViewComm.continueWithoutToken()", page.last());

        page.call("WebViewInterface", "storeToken", "abc");
        page.call("WebViewInterface", "tokenLogin");
        // After storeToken, tokenLogin wraps the token in a JSON object and sends it quoted as a
        // JavaScript string.
        assertEquals("javascript:pX.webViewComm.setLogin(" + JSONObject.quote("{\"token\":\"abc\"}") + ")", page.last());
    }

    @Test
    public void sendPushTokenSendsTheStoredPushToken() throws Exception {
        // Written to the app's private push_token file, which sendPushToken reads; the script
        // quotes the value with single quotes, not as JSON.
        FileOutputStream out = activity.openFileOutput("push_token", Context.MODE_PRIVATE);
        out.write("push-1".getBytes());
        out.close();
        page.call("WebViewInterface", "sendPushToken");
        assertEquals("javascript:pX.webViewComm.setPushToken('push-1')", page.last());
    }

    @Test
    public void setReceiverAttachedFollowsThePreference() throws Exception {
        page.call("WebViewInterface", "setReceiverAttached");
        // With the preference unset, the page is told false, so the default is false.
        assertEquals("javascript:pX.webViewComm.setReceiverAttached(false)", page.last());
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean(HondaActivity.PREF_RECEIVER_ATTACHED, true).commit();
        page.call("WebViewInterface", "setReceiverAttached");
        assertEquals("javascript:pX.webViewComm.setReceiverAttached(true)", page.last());
    }

    @Test
    public void backKeyGoesToThePageOnly() {
        activity.onBackPressed();
        assertEquals("javascript:pX.webViewComm.backButtonPressed();", page.last());
        // The press goes to the page as a script, and the activity stays open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pageLoadClearsTheCache() {
        assertTrue(page.wasClearCacheCalled());
        assertTrue(page.didClearCacheIncludeDiskFiles());
    }

    @Test
    public void processAppFadesSplashAndSendsShopDistances() throws Exception {
        moveTo(activity, 10, 20);
        // At (10, 20), shop 1 is 0.0009° north, about 100 m away: three-digit feet and a last
        // field of 99.x, as in metres. Shop 2 is 0.018° north, about 1998 m or 1.24 mi away, shown
        // as 1.2 mi with 199x. Shop 3 has no longitude and is left out of the list.
        page.call("WebViewInterface", "processApp", "[{\"id\":1,\"latitude\":10.0009,\"longitude\":20},"
                + "{\"id\":2,\"latitude\":10.018,\"longitude\":20},{\"id\":3,\"latitude\":10}]");
        // updateLocations is sent just before setCurrentLoc, so it is second to last.
        String locations = page.told.get(page.told.size() - 2);
        assertTrue(locations, locations.matches(
                "javascript:pX.webViewComm.updateLocations\\(\"\\[\\\\\"1:\\d{3} ft:99\\.\\d+\\\\\",\\\\\"2:1\\.2 mi:199\\d\\.\\d+\\\\\"]\"\\)"));
        // The current fix, with each coordinate given to six decimal places.
        assertEquals("javascript:pX.webViewComm.setCurrentLoc('10.000000:20.000000')", page.last());

        int sent = page.told.size();
        // Shop data that cannot be parsed sends nothing at all.
        page.call("WebViewInterface", "processApp", "not json");
        assertEquals(sent, page.told.size());

        // 1.6 s of looper time lets the splash fade finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(View.GONE, activity.findViewById(R.id.splashScreen).getVisibility());
    }
}
