/*
 * Drives MyService against TestBackend on Robolectric's clock. After sign-in, the first poll, five
 * minutes in, saves a baseline and posts nothing. Each later poll, ten minutes on, compares the
 * sheets with that baseline and posts one notification for each kind of change. The tests edit the
 * backend's data file between polls and read new notifications through posted. They check titles,
 * texts and the intent a tap opens, and also that a second start and a logout behave.
 */
package com.melteza.samparknotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.melteza.samparknotification.postlogin.Logout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {
    @Rule
    public TestBackend backend = new TestBackend();

    /**
     * Every notification posted has already handed out, so each call returns only the new ones.
     */
    private final List<Notification> seen = new ArrayList<>();

    /** The notifications posted since the last call. */
    private List<Notification> posted() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Removing the ones already seen from the shadow manager's full list leaves the fresh
        // ones, which are then marked seen.
        List<Notification> fresh = new ArrayList<>(shadowOf(manager).getAllNotifications());
        fresh.removeAll(seen);
        seen.addAll(fresh);
        return fresh;
    }

    private static String title(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TITLE);
    }

    /** Signs in, starts the watch and lets its first poll save the baseline. */
    private ServiceController<MyService> watch() {
        TestBackend.signIn("staff@example.com", "staff123");
        ServiceController<MyService> service = Robolectric.buildService(MyService.class).create().startCommand(0, 1);
        // Marks whatever was posted during startup as seen, so the tests count only sheet-change
        // notifications.
        posted();
        // Five minutes bring the first poll due, and it stores the sheets as the baseline.
        TestBackend.idleMinutes(5);
        return service;
    }

    @Test
    public void baselineThenEachKindOfChangeIsNotified() throws Exception {
        ServiceController<MyService> service = watch();
        assertEquals("Sampark is running", title(shadowOf(service.get()).getLastForegroundNotification()));
        // Polls run on the handler's own looper, not the main one, which is why
        // TestBackend.idleMinutes idles every looper.
        assertNotSame(Looper.getMainLooper(), service.get().handler.getLooper());
        assertEquals(0, posted().size());

        // Sets the first cell of January's row at index 4 to 2004, and the text below reports that
        // first cell as the row number.
        backend.edit(data -> TestBackend.cells(data, 0).get(4).getAsJsonArray().set(0, new JsonPrimitive("2004")));
        TestBackend.idleMinutes(10);
        List<Notification> amended = posted();
        assertEquals(1, amended.size());
        assertEquals("Rows are Amended in Sheet : January", title(amended.get(0)));
        assertEquals("Row no. : 2004\n\n", amended.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The tap intent uses the SHEETVIEWTABLE action and carries the spreadsheet id, sheet name
        // and full-view columns that SheetViewTable is opened with.
        Intent tap = shadowOf(amended.get(0).contentIntent).getSavedIntent();
        assertEquals("com.melteza.samparkclient.postlogin.SHEETVIEWTABLE", tap.getAction());
        assertEquals("orders2026", tap.getStringExtra("spreadSheetId"));
        assertEquals("January", tap.getStringExtra("sheetName"));
        assertEquals("A:D", tap.getStringExtra("fullViewColumn"));

        backend.edit(data -> {
            JsonArray row = new JsonArray();
            row.add("Lata");
            row.add("Morning");
            row.add("555-0104");
            TestBackend.cells(data, 1).add(row);
        });
        TestBackend.idleMinutes(10);
        List<Notification> added = posted();
        assertEquals(1, added.size());
        assertEquals("New Row is added in Sheet : Roster", title(added.get(0)));
        assertEquals("Roster", shadowOf(added.get(0).contentIntent).getSavedIntent().getStringExtra("sheetName"));

        // Dropping the row at index 1 of January is reported as a deletion alert, not an
        // amendment.
        backend.edit(data -> TestBackend.cells(data, 0).remove(1));
        TestBackend.idleMinutes(10);
        List<Notification> deleted = posted();
        assertEquals(1, deleted.size());
        assertEquals("Rows Deleted Alert for  : January", title(deleted.get(0)));

        // With nothing changed since the last poll, the next poll posts nothing, so each notifying
        // poll has also moved the baseline on.
        TestBackend.idleMinutes(10);
        assertEquals(0, posted().size());
    }

    @Test
    public void aChangeInReorderedSheetsIsNotifiedForItsOwnSheet() throws Exception {
        watch();
        // Puts a new February copy of January first and moves January to index 2 before removing
        // one of its rows, so list positions no longer match the baseline.
        backend.edit(data -> {
            JsonObject user = data.getAsJsonArray("users").get(0).getAsJsonObject();
            JsonArray sheets = user.getAsJsonArray("sheets");
            JsonObject february = sheets.get(0).getAsJsonObject().deepCopy();
            february.addProperty("sheet_id", "103");
            february.addProperty("sheet_name", "February");
            JsonArray reordered = new JsonArray();
            reordered.add(february);
            reordered.add(sheets.get(1));
            reordered.add(sheets.get(0));
            user.add("sheets", reordered);
            TestBackend.cells(data, 2).remove(1);
        });
        TestBackend.idleMinutes(10);
        List<Notification> deleted = posted();
        // Only one notification appears, and it names January. The alert follows the sheet that
        // lost a row, and the new February sheet holding January's old rows posts nothing.
        assertEquals(1, deleted.size());
        assertEquals("Rows Deleted Alert for  : January", title(deleted.get(0)));
        assertEquals("Rows are deleted in Sheet : January\n",
                deleted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("January", shadowOf(deleted.get(0).contentIntent).getSavedIntent().getStringExtra("sheetName"));
    }

    @Test
    public void aSecondStartKeepsOnePollingLoop() {
        TestBackend.signIn("staff@example.com", "staff123");
        // The second start, with start id 2, reaches a service that is already polling. Two loops
        // would log four times.
        Robolectric.buildService(MyService.class).create().startCommand(0, 1).startCommand(0, 2);
        TestBackend.idleMinutes(5);
        // A poll logs its start twice
        assertEquals(2, ShadowLog.getLogsForTag("Start wale").size());
    }

    @Test
    public void logoutSignsOutAndEndsThePolling() throws Exception {
        ServiceController<MyService> service = watch();

        Robolectric.buildActivity(Logout.class).setup();
        assertEquals("nul", RuntimeEnvironment.getApplication()
                .getSharedPreferences("samparkNotificationappref", Context.MODE_PRIVATE).getString("useremail", null));
        // Robolectric only records Logout's stopService, so the test checks that request and then
        // runs the destroy itself.
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(MyService.class.getName(), stopped.getComponent().getClassName());

        service.destroy();
        backend.edit(data -> TestBackend.cells(data, 0).remove(1));
        // Thirty minutes cover three poll slots. No notification for the deleted row shows that
        // the loop ended with the service.
        TestBackend.idleMinutes(30);
        assertTrue(posted().isEmpty());
    }
}
