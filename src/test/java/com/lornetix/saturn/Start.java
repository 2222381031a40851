/*
 * Asserts nothing. It prints the launched class, the page's record and the tokens the server
 * received, then stops both servers.
 */
package com.lornetix.saturn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.HondaServer;
import server.LotusServer;

/**
 * The app's start (README): the stub servers on loopback, then the manifest's launcher activity
 * through create, start and resume, and the token service it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        HondaServer honda = new HondaServer();
        LotusServer lotus = new LotusServer();
        // Assigned before launch, so the activity and the token service use these servers.
        Constants.HONDA_URL = honda.url();
        Constants.LOTUS_URL = lotus.url();

        // Finds the launcher through the package manager from the manifest, so the test needs no
        // edit if the launcher activity changes.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        Intent service = shadowOf(activity).getNextStartedService();
        // Runs the service by hand, because starting it from the activity only records the intent.
        PushAndLocationTest.runTokenService(service);

        System.out.println("started: " + launcher.getSimpleName() + ", then " + service.getComponent().getShortClassName());
        System.out.println("page told: " + Page.of(activity).told);
        System.out.println("push tokens the server got: " + honda.pushTokens);
        honda.stop();
        lotus.stop();
    }
}
