/*
 * Drives WelcomeClient under Robolectric against the TestBackend rule. After signing in and
 * setting the backend's version to 2, creating the activity must show the update alert and start
 * MyService while the activity stays open. Clicking the alert's positive button must then finish
 * the activity.
 */
package com.melteza.samparknotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.google.gson.JsonPrimitive;
import com.melteza.samparknotification.postlogin.WelcomeClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WelcomeClientTest {
    @Rule
    public TestBackend backend = new TestBackend();

    @Test
    public void newerVersionShowsTheUpdateAlertAndTheWatchStarts() throws Exception {
        TestBackend.signIn("staff@example.com", "staff123");
        // Set before the activity is built, because the alert is expected to be showing already
        // right after setup().
        backend.edit(data -> data.add("version", new JsonPrimitive(2)));

        WelcomeClient welcome = Robolectric.buildActivity(WelcomeClient.class).setup().get();

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Application Update Alert", shadowOf(alert).getTitle());
        assertEquals(MyService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedService().getComponent().getClassName());
        assertFalse(welcome.isFinishing());

        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click's effect is checked only after idling the main looper, so any work posted
        // there has run before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(welcome.isFinishing());
    }
}
