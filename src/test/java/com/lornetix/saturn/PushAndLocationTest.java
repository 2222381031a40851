/*
 * Covers the push token service, the instance ID listener, incoming push messages and shop updates
 * driven by location. The token service is driven by hand: runTokenService replays the service
 * intent the activity started, runs onHandleIntent on the test thread and then idles the main
 * looper. The shop test shows that location fixes reach the page only after processApp has
 * supplied shops, and only while the activity is started. A local server records the push-token
 * uploads so the test can inspect them.
 */
package com.lornetix.saturn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.iid.InstanceID;

import java.io.FileInputStream;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.HondaServer;

@RunWith(RobolectricTestRunner.class)
public class PushAndLocationTest {
    /**
     * Counts REGISTRATION_COMPLETE broadcasts; each test instance starts it at zero.
     */
    private int broadcasts;

    static void runTokenService(Intent start) {
        // onHandleIntent runs on the test thread, so the service's work finishes before this
        // returns; the idle then delivers anything posted to the main thread.
        Robolectric.buildService(GetTokenService.class, start).create().get().onHandleIntent(start);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tokenServiceRegistersTokenAndAlwaysBroadcasts() throws Exception {
        HondaServer server = new HondaServer();
        // Set before the activity launches, so the service it starts sends to this server.
        Constants.HONDA_URL = server.url();
        HondaActivity activity = Robolectric.setupActivity(HondaActivity.class);
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts++;
            }
        }, new IntentFilter(QuickstartPreferences.REGISTRATION_COMPLETE));
        // Every run below replays this same intent.
        Intent start = shadowOf(activity).getNextStartedService();

        runTokenService(start);
        // The first run happens before any login token is stored, so the upload has no login_token
        // field.
        assertFalse(server.pushTokens.get(0).has("login_token"));
        Page.of(activity).call("WebViewInterface", "storeToken", "login-1");
        runTokenService(start);
        // Fetches the token the same way the service does, for comparison.
        String token = InstanceID.getInstance(activity)
                .getToken(activity.getString(R.string.gcm_defaultSenderId), "GCM", null);
        JSONObject sent = server.pushTokens.get(1);
        assertEquals("android", sent.getString("platform"));
        assertEquals(token, sent.getString("token"));
        assertEquals("login-1", sent.getString("login_token"));
        // The service also saves the token to the push_token file.
        assertEquals(token, new Scanner(activity.openFileInput("push_token")).next());
        // One broadcast per run, and two runs so far.
        assertEquals(2, broadcasts);

        // With the server down and the file deleted, a third run still rewrites the file and still
        // broadcasts, so a failed upload stops neither.
        server.stop();
        activity.deleteFile("push_token");
        runTokenService(start);
        assertEquals(token, new Scanner(activity.openFileInput("push_token")).next());
        assertEquals(3, broadcasts);
    }

    @Test
    public void tokenRefreshStartsTokenService() {
        // startCommand(0, 1) passes flags 0 and start id 1 to onStartCommand.
        Robolectric.buildService(SaturnInstanceIDListenerService.class).create().startCommand(0, 1);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GetTokenService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void pushMessagePostsNotificationThatOpensTheApp() {
        // The notification is built from the title and body extras.
        Intent message = new Intent().putExtra("from", "100000000001")
                .putExtra("title", "Order ready").putExtra("body", "Pick it up at the counter");
        Robolectric.buildService(SaturnGCMListenerService.class, message).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the fixed id 1337 that the service posts it under.
        Notification notification = shadowOf(manager).getNotification(1337);
        assertEquals("Order ready", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Pick it up at the counter", notification.extras.getString(Notification.EXTRA_TEXT));
        // The body is used for both the normal and the expanded text.
        assertEquals("Pick it up at the counter", notification.extras.getString(Notification.EXTRA_BIG_TEXT));
        assertEquals(R.drawable.ic_launcher, notification.getSmallIcon().getResId());
        // Tapping the notification opens the activity.
        assertEquals(HondaActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        manager.cancelAll();
        // A message with no extras still posts a notification under the same id.
        Robolectric.buildService(SaturnGCMListenerService.class, new Intent()).create().startCommand(0, 1);
        assertNotNull(shadowOf(manager).getNotification(1337));
    }

    @Test
    public void eachNewLocationUpdatesTheShopsOnceThePageGaveThem() throws Exception {
        ActivityController<HondaActivity> controller = Robolectric.buildActivity(HondaActivity.class).setup();
        HondaActivity activity = controller.get();
        Page page = Page.of(activity);
        int sent = page.told.size();
        PageBridgeTest.moveTo(activity, 10, 20);
        // A fix that arrives before the page gives any shops sends nothing.
        assertEquals(sent, page.told.size());

        // One valid shop list, then bad JSON, which must leave the stored shops in place.
        page.call("WebViewInterface", "processApp", "[{\"id\":7,\"latitude\":10.018,\"longitude\":20}]");
        page.call("WebViewInterface", "processApp", "not json");
        PageBridgeTest.moveTo(activity, 10, 20.001);
        // The processApp call sent two scripts and the next fix sent two more: updateLocations and
        // setCurrentLoc each time.
        assertEquals(sent + 4, page.told.size());
        // Shop 7 is 0.018° north of the fix, about 1.24 mi away, shown as 1.2 mi; a 0.001° step
        // east at latitude 10 does not change that.
        assertTrue(page.told.get(sent + 2).startsWith("javascript:pX.webViewComm.updateLocations(\"[\\\"7:1.2 mi:199"));
        assertEquals("javascript:pX.webViewComm.setCurrentLoc('10.000000:20.001000')", page.last());

        // While the activity is stopped, fixes send no scripts; after restart and resume, each fix
        // again sends two.
        controller.pause().stop();
        PageBridgeTest.moveTo(activity, 10, 20.002);
        assertEquals(sent + 4, page.told.size());
        controller.restart().resume();
        PageBridgeTest.moveTo(activity, 10, 20.003);
        assertEquals(sent + 6, page.told.size());
    }
}
