/*
 * Runs the app as a device would for a manual check. It grants the manifest's requested
 * permissions, launches the launcher activity with the UserName and Password system properties as
 * extras, and follows every activity and service the app starts. It then advances Robolectric's
 * clock for the requested number of polls, printing each new dialog and notification. At the end
 * it opens the intent of the last notification, which prints the sheet table when that intent
 * lands on SheetViewTable.
 */
package com.melteza.samparknotification;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.melteza.samparknotication.R;
import com.melteza.samparknotification.postlogin.SheetViewTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app with Robolectric as its host, against the backend stand-in that is already running:
 * mvn -B test -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false -DUserName=EMAIL -DPassword=PASSWORD
 * [-Dpolls=N] [-Dpause=SECONDS]. It prints what a person would see.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds dialogs and notifications together, so each is printed only once across reports.
     */
    private final List<Object> shown = new ArrayList<>();
    /**
     * The newest notification printed; its intent is the one tapped at the end.
     */
    private Notification lastNotification;

    @Test
    public void run() throws Exception {
        // The system grants the manifest's normal permissions at install
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // A missing property becomes an empty string, so both extras are always present.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .putExtra("UserName", System.getProperty("UserName", ""))
                .putExtra("Password", System.getProperty("Password", ""));
        start(launch);

        // Integer.getInteger gives 0 for a missing or non-numeric property, so by default no poll
        // runs.
        int polls = Integer.getInteger("polls", 0);
        for (int poll = 1; poll <= polls; poll++) {
            if (poll > 1) {
                System.out.println("[host] waiting " + Integer.getInteger("pause", 0) + " s before the next poll");
                // The pause is real time, in seconds, unlike the simulated minutes below.
                Thread.sleep(Integer.getInteger("pause", 0) * 1000L);
            }
            System.out.println("[host] poll " + poll);
            // Five simulated minutes bring the first poll, which saves the baseline. Each later
            // poll falls due ten minutes on, the same timing MyServiceTest drives.
            TestBackend.idleMinutes(poll == 1 ? 5 : 10);
            report();
        }
        if (lastNotification != null && lastNotification.contentIntent != null) {
            System.out.println("[host] tapping the last notification");
            start(shadowOf(lastNotification.contentIntent).getSavedIntent());
        }
    }

    /** Opens the intent's screen, then each activity and service the app asks to start, in order. */
    private void start(Intent first) throws Exception {
        // Holds the intents to open in this round, starting with the one given.
        List<Intent> activities = new ArrayList<>(Collections.singletonList(first));
        while (!activities.isEmpty()) {
            for (Intent intent : activities) {
                ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
                // Intents that resolve to nothing or to another package, such as a system settings
                // page, are printed and not opened.
                if (target == null || !target.activityInfo.packageName.equals(app.getPackageName())) {
                    System.out.println("[host] outside the app: " + intent);
                    continue;
                }
                System.out.println("[screen] " + target.activityInfo.name);
                // setup takes the activity through create, start and resume with the intent, so
                // anything it starts or shows lands in the shadows read below.
                Activity activity = Robolectric.buildActivity(
                        Class.forName(target.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
                if (activity instanceof SheetViewTable) {
                    printTable((SheetViewTable) activity);
                }
                report();
            }
            activities.clear();
            // getNextStartedActivity hands back the most recent start first, so adding each at
            // index 0 restores the order the activities were started in. The outer loop ends once
            // a round starts no activity.
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
                activities.add(0, intent);
            }
            List<Intent> services = new ArrayList<>();
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                services.add(0, intent);
            }
            for (Intent intent : services) {
                System.out.println("[service] " + intent.getComponent().getClassName());
                // Every started service intent is run as MyService, with start id 1.
                Robolectric.buildService(MyService.class, intent).create().startCommand(0, 1);
                report();
            }
        }
    }

    /** Prints the dialogs and notifications that appeared since the last report. */
    private void report() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!shown.contains(dialog) && dialog instanceof AlertDialog) {
                shown.add(dialog);
                System.out.println("[dialog] " + shadowOf((AlertDialog) dialog).getTitle() + ": "
                        + shadowOf((AlertDialog) dialog).getMessage());
            }
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (!shown.contains(notification)) {
                shown.add(notification);
                lastNotification = notification;
                System.out.println("[notification] " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
    }

    private static void printTable(SheetViewTable table) {
        System.out.println("[toolbar] " + table.toolbar.getTitle());
        // Each child of the table view is read as a row of text cells and printed joined by " | ".
        TableLayout grid = table.findViewById(R.id.tablefixheaders);
        for (int r = 0; r < grid.getChildCount(); r++) {
            TableRow row = (TableRow) grid.getChildAt(r);
            StringBuilder line = new StringBuilder("[table]");
            for (int c = 0; c < row.getChildCount(); c++) {
                line.append(" | ").append(((TextView) row.getChildAt(c)).getText());
            }
            System.out.println(line);
        }
    }
}
