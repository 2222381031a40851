/*
 * Checks the first launch of the activity and how it reacts to preference changes across pause and
 * resume. The first test reads everything the launch leaves behind: the page URL, both bridges,
 * the splash, a stored preference and the started token service. The second counts loads in the
 * page's record to show that only a watched preference change triggers a reload, and only one.
 */
package com.lornetix.saturn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * Built from HONDA_URL at call time, so a test that reassigns Constants.HONDA_URL gets the
     * matching URL.
     */
    static String pageUrl() {
        return Constants.HONDA_URL + "/app/mobile?token=YOUR_ACCESS_TOKEN";
    }

    @Test
    public void launchShowsSplashLoadsPageAndStartsTokenService() {
        HondaActivity activity = Robolectric.setupActivity(HondaActivity.class);
        Page page = Page.of(activity);
        // The page's only load so far is this URL, so last() returns it.
        assertEquals(pageUrl(), page.last());
        assertTrue(page.getJavascriptInterface("WebViewInterface") != null);
        assertTrue(page.getJavascriptInterface("LotusConnection") != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splashScreen).getVisibility());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).contains(HondaActivity.PREF_HONDA_URL_KEY));
        assertEquals(GetTokenService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        // A return of true means the options menu would be shown.
        assertTrue(activity.onCreateOptionsMenu(new RoboMenu(activity)));
    }

    @Test
    public void watchedPreferenceChangeReloadsOnceOnResume() {
        ActivityController<HondaActivity> controller = Robolectric.buildActivity(HondaActivity.class).setup();
        Page page = Page.of(controller.get());
        // A baseline count, so the check below does not depend on how many loads the launch made.
        int loads = page.told.size();
        controller.pause();
        // Both keys change in one commit, and the test expects one reload, not one per key.
        PreferenceManager.getDefaultSharedPreferences(controller.get()).edit()
                .putString(HondaActivity.PREF_LOTUS_URL_KEY, "ws://other")
                .putBoolean(HondaActivity.PREF_RECEIVER_ATTACHED, true).commit();
        controller.resume();
        assertEquals(loads + 1, page.told.size());
        assertEquals(pageUrl(), page.last());

        controller.pause();
        // The activity does not watch this key, so resuming must not load the page again.
        PreferenceManager.getDefaultSharedPreferences(controller.get()).edit().putString("other", "x").commit();
        controller.resume();
        assertEquals(loads + 1, page.told.size());
    }
}
