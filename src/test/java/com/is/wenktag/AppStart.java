/*
 * Runs the app as a user starting it would. The stub server is started with this phone's id and
 * the launcher activity is built with both permissions granted. Each activity it asks to start is
 * then built in turn and its name printed.
 */
package com.is.wenktag;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * The start command (mvn -B test -Dtest=AppStart): the stand-in with this phone registered, the
 * launcher activity with its permissions granted, and each screen the app opens printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost.stub(AppHost.PHONE);
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication host = shadowOf(app);
        host.grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        Activity screen = Robolectric.buildActivity(SplashScreen.class).setup().get();
        System.out.println("[app] screen: " + screen.getClass().getSimpleName());
        Intent next;
        // The loop ends once 20 seconds pass with no further activity started, so a screen that
        // starts nothing ends the run.
        while (AppHost.idleUntil(() -> host.peekNextStartedActivity() != null)) {
            next = host.getNextStartedActivity();
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            System.out.println("[app] screen: " + screen.getClass().getSimpleName());
        }
    }
}
