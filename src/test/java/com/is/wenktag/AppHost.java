package com.is.wenktag;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.is.wenktag.models.StaticThings;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import stubs.StubServer;

/** The host's part in the tests: the phone's device id, the shared stand-in, the main looper. */
final class AppHost {
    static final String PHONE = "356938035643809";
    private static StubServer stub;

    /** Starts the stand-in once (before StaticThings reads its settings) and gives the phone its id. */
    static StubServer stub(String deviceId) throws IOException {
        if (stub == null) stub = StubServer.start(PHONE);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(deviceId);
        return stub;
    }

    /** The app's stored data (name, token, session, settings). */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(StaticThings.MY_PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** A signed-in agent: a name, a token the stand-in issued, and a live session. */
    static SharedPreferences signIn(StubServer stub) {
        SharedPreferences prefs = prefs();
        prefs.edit().putString("uploader", "Agent").putString("token", stub.issueToken("agent")).commit();
        StaticThings.performTokenLogin(prefs);
        return prefs;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Keeps the main looper turning until the condition holds or 20 s pass. */
    static boolean idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        idle();
        return done.getAsBoolean();
    }
}
