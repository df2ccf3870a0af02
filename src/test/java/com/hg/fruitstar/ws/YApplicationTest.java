/*
 * Checks YApplication start-up under Robolectric, which creates and starts the application before
 * each test. Start-up must create the CHANNEL_ID_ORDER notification channel and the ActionClient,
 * hold off push registration until the protocol flag in preferences is false, and install
 * CrashHandler. pushLogs gathers messages logged under the YApplication tag, and its output shows
 * whether push registration ran.
 */
package com.hg.fruitstar.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.NotificationManager;
import android.preference.PreferenceManager;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class YApplicationTest {

    private final YApplication app = (YApplication) RuntimeEnvironment.getApplication();

    private List<String> pushLogs() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("YApplication"))
            messages.add(item.msg);
        return messages;
    }

    @Test
    public void startCreatesOrderChannelAndClientAndWaitsForProtocolBeforePush() {
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("CHANNEL_ID_ORDER"));
        assertNotNull(app.getActionClient());
        // With fresh preferences, no push registration has been logged.
        assertTrue(pushLogs().isEmpty());
        try {
            // An application made with new never ran onCreate, so asking it for the client throws
            // IllegalStateException.
            new YApplication().getActionClient();
            fail("an application that was not started has no client");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void startRegistersPushOnceProtocolWasShown() {
        // commit writes synchronously, so onCreate reads the new value.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(AppSettings.SP_SHOW_PROTOCOL_KEY, false).commit();
        app.onCreate();
        // The whole log holds exactly one message, from the second start.
        assertEquals("[init cloudchannel success]", pushLogs().toString());
    }

    @Test
    public void uncaughtExceptionIsLoggedAndHandedOn() throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        // Installed before onCreate, so CrashHandler captures this as the handler to pass
        // exceptions on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.add(ex));
        try {
            app.onCreate();
            RuntimeException crash = new RuntimeException("crash");
            // The new thread has no handler of its own, so the exception goes to the default
            // handler.
            Thread thread = new Thread(() -> { throw crash; });
            thread.start();
            // The handler runs on the dying thread, so join waits until it has finished.
            thread.join();
            // Exactly one hand-on shows that a single CrashHandler wraps the recording handler.
            assertEquals(1, handedOn.size());
            assertSame(crash, handedOn.get(0));
            assertEquals(Log.ERROR, ShadowLog.getLogsForTag("CrashHandler").get(0).type);
        } finally {
            // Restored so later tests in the same JVM see the earlier handler.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
