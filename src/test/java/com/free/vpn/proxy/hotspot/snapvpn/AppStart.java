/*
 * Smoke test of app start-up under Robolectric with native graphics. It resolves the launcher
 * activity from the package manager, builds it, waits up to 60 seconds for it to start the next
 * activity, and builds that one as home. It then opens the drawer with the settings button, and at
 * each stage prints the visible texts and where the screenshot was saved. The activity classes
 * come from the intents' component names, so the test follows whatever screen the launcher intent
 * names.
 */
package com.free.vpn.proxy.hotspot.snapvpn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The start: launches the app from the launcher as a device would and shows each screen (mvn -B test -Dtest=AppStart). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostSetup.prepare();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        show(splash, "splash");
        // A one-element array lets the lambda store the intent it sees.
        Intent[] next = new Intent[1];
        assertTrue("the splash hands over to home", HostSetup.runUntil(
                () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 60_000));
        Activity home = Robolectric.buildActivity(
                Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get();
        HostSetup.runUntil(() -> false, 3_000);
        show(home, "home");
        home.findViewById(R.id.btn_setting).performClick();
        HostSetup.runUntil(() -> false, 1_000);
        show(home, "home-drawer");
    }

    private static void show(Activity activity, String name) throws Exception {
        System.out.println("== " + activity.getClass().getSimpleName() + " " + HostSetup.texts(activity));
        System.out.println("   saved " + HostSetup.screenshot(activity, name));
    }
}
