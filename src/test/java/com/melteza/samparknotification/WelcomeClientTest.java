package com.melteza.samparknotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        backend.edit(data -> data.add("version", new JsonPrimitive(2)));

        WelcomeClient welcome = Robolectric.buildActivity(WelcomeClient.class).setup().get();

        assertEquals("Application Update Alert", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(MyService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedService().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }
}
