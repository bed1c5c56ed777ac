/*
 * Opens SheetViewTable the way a tapped MyService notification does, with the sheet's extras, and
 * checks the result against TestBackend's January sheet. It covers the alert shown when the server
 * is unreachable or the sheet is empty, and the smart view's columns and newest rows. It also
 * covers the menu that switches to the full view, logs out or goes back to WelcomeClient.
 */
package com.melteza.samparknotification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.melteza.samparknotication.R;
import com.melteza.samparknotification.postlogin.SheetViewTable;
import com.melteza.samparknotification.postlogin.WelcomeClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SheetViewTableTest {
    @Rule
    public TestBackend backend = new TestBackend();

    /** The extras MyService puts on a notification for the January sheet. */
    private static Intent januaryIntent() {
        // The smart view asks for columns A to C and 3 rows, and the full view for A to D and 10
        // rows. The tests below see 3 and 4 columns, with rows newest first.
        return new Intent("com.melteza.samparkclient.postlogin.SHEETVIEWTABLE")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("spreadSheetName", "Orders").putExtra("spreadSheetId", "orders2026")
                .putExtra("sheetName", "January").putExtra("sheetId", "101")
                .putExtra("smartViewColumn", "A:C").putExtra("smartViewRows", "3")
                .putExtra("fullViewColumn", "A:D").putExtra("fullViewRows", "10");
    }

    private static SheetViewTable open(Intent intent) {
        // Resolving the action first checks that the manifest routes it to SheetViewTable, which
        // is what a notification tap relies on.
        String activity = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name;
        assertEquals(SheetViewTable.class.getName(), activity);
        return Robolectric.buildActivity(SheetViewTable.class, intent).setup().get();
    }

    private static List<String> rows(SheetViewTable table) {
        TableFixHeaders grid = table.findViewById(R.id.tablefixheaders);
        List<String> rows = new ArrayList<>();
        for (int r = 0; r < grid.getChildCount(); r++) {
            TableRow row = (TableRow) grid.getChildAt(r);
            StringBuilder cells = new StringBuilder();
            for (int c = 0; c < row.getChildCount(); c++) {
                // Joins a row's cells with "|", with none before the first, giving lines such as
                // "Order|Customer|Item".
                cells.append(c == 0 ? "" : "|").append(((TextView) row.getChildAt(c)).getText());
            }
            rows.add(cells.toString());
        }
        return rows;
    }

    private static String nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void serverErrorShowsTheSheetViewAlert() {
        // The server is stopped before the activity opens, so loading the sheet fails and the
        // alert appears.
        backend.after();
        Robolectric.buildActivity(SheetViewTable.class, januaryIntent()).setup().get();

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sheet View Alert", shadowOf(alert).getTitle());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button's listener runs from a message posted to the main looper, so that looper is
        // idled before the start is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WelcomeClient.class.getName(), nextStarted());
    }

    @Test
    public void notificationTapShowsTheSmartViewNewestFirst() {
        TestBackend.signIn("staff@example.com", "staff123");
        SheetViewTable table = open(januaryIntent());

        assertEquals("Sheet:January", table.toolbar.getTitle());
        // Shows the header row, then 3 rows, as smartViewRows says, taken from the end of the
        // sheet and listed newest first.
        assertEquals(Arrays.asList("Order|Customer|Item", "1005|Lata|Files", "1004|John|Ink", "1003|Meena|-NA-"),
                rows(table));
    }

    @Test
    public void oneColumnSheetShowsItsRowsAndAnEmptySheetAlerts() throws Exception {
        TestBackend.signIn("staff@example.com", "staff123");
        // A one-column range still gives the header and three rows, each a single cell.
        SheetViewTable table = open(januaryIntent().putExtra("smartViewColumn", "A:A"));
        assertEquals(Arrays.asList("Order", "1005", "1004", "1003"), rows(table));

        // Empties January's cells entirely, header included, so the reopened table has nothing to
        // show and alerts instead.
        backend.edit(data -> {
            JsonArray cells = TestBackend.cells(data, 0);
            while (cells.size() > 0) {
                cells.remove(0);
            }
        });
        open(januaryIntent());
        assertEquals("Sheet View Alert", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void menuTogglesFullAndSmartViewAndGoesBack() {
        TestBackend.signIn("staff@example.com", "staff123");
        // Drains the WelcomeClient start that sign-in left, so nextStarted below sees only this
        // activity's starts.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SheetViewTable table = open(januaryIntent());
        MenuItem view = table.toolbar.getMenu().findItem(R.id.view_button);

        // The first press switches to the full view. The item now offers "Smart View", the toolbar
        // turns magenta, and all four columns and five rows show, newest first.
        table.onOptionsItemSelected(view);
        assertEquals("Smart View", view.getTitle());
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.colorMagenta),
                ((ColorDrawable) table.toolbar.getBackground()).getColor());
        assertEquals(Arrays.asList("Order|Customer|Item|Amount", "1005|Lata|Files|90", "1004|John|Ink|210",
                "1003|Meena|-NA-|75", "1002|Ravi|Paper|300", "1001|Asha|Pens|120"), rows(table));

        table.onOptionsItemSelected(view);
        assertEquals("Full View", view.getTitle());
        // A second press returns to the smart view: the header and three rows.
        assertEquals(4, rows(table).size());

        table.onOptionsItemSelected(table.toolbar.getMenu().findItem(R.id.nav_logout));
        assertEquals("com.melteza.samparknotification.postlogin.Logout", nextStarted());
        shadowOf(table).clickMenuItem(android.R.id.home);
        assertEquals(WelcomeClient.class.getName(), nextStarted());
    }
}
