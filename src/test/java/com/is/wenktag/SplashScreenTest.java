/*
 * Checks that the splash screen shows the manifest version as "v1.0". The stub and both
 * permissions are set up first, so the splash is built as it would be in a normal launch.
 */
package com.is.wenktag;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Test
    public void showsTheManifestVersion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.stub(AppHost.PHONE);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals("v1.0", ((TextView) splash.findViewById(R.id.applicationVersion)).getText().toString());
    }
}
