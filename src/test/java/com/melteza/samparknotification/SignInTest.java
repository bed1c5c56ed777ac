/*
 * Drives SignIn against TestBackend. A staff account's details are saved to the app's preferences
 * and WelcomeClient opens, while a wrong password or a superuser account gets an alert and saves
 * nothing. It also covers the foreground-service permission: SignIn asks for it at start and signs
 * in from its button once it is granted. On refusal it either asks again or offers the app's
 * system settings page, depending on whether Android wants a rationale shown.
 */
package com.melteza.samparknotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;

import com.melteza.samparknotification.postlogin.WelcomeClient;
import com.melteza.samparknotification.prelogin.SignIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Rule
    public TestBackend backend = new TestBackend();

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("samparkNotificationappref", 0);
    }

    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void staffSignsInAndWelcomeOpens() {
        SignIn signIn = TestBackend.signIn("staff@example.com", "staff123");

        assertEquals("staff@example.com", prefs().getString("useremail", null));
        assertEquals("staff123", prefs().getString("userpassword", null));
        // Besides the credentials, sign-in starts the sheet-watch state empty, with a row count of
        // "0" and empty JSON lists. It also stores the role the backend returned, which is "2" for
        // this staff account.
        assertEquals("0", prefs().getString("rowsLength", null));
        assertEquals("[]", prefs().getString("RowWaliArrayList", null));
        assertEquals("[]", prefs().getString("savedSheetInDtatbase", null));
        assertEquals("2", prefs().getString("userRole", null));
        assertEquals(WelcomeClient.class.getName(), nextStarted().getComponent().getClassName());
        // SignIn finishes after opening WelcomeClient, so it is not left on the back stack.
        assertTrue(signIn.isFinishing());
    }

    @Test
    public void wrongPasswordAndSuperuserAreRefused() {
        TestBackend.signIn("staff@example.com", "wrong");
        assertEquals("Login failed: Invalid Email Address or Password..\n Thank you",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        TestBackend.signIn("admin@example.com", "admin123");
        assertEquals("OOP'S! You are not Partner Or Staff.\n Thank you",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Neither refusal writes the email or starts another screen.
        assertFalse(prefs().contains("useremail"));
        assertNull(nextStarted());
    }

    @Test
    public void signInButtonSignsInOnceThePermissionIsGranted() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignIn.class)
                .putExtra("UserName", "staff@example.com").putExtra("Password", "staff123");
        // With the permission not yet granted, setup asks for FOREGROUND_SERVICE, which
        // Robolectric records as a started permission-request intent. Nothing else starts before
        // the request is answered.
        SignIn signIn = Robolectric.buildActivity(SignIn.class, intent).setup().get();
        assertEquals(Manifest.permission.FOREGROUND_SERVICE,
                shadowOf(signIn).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted().getAction());
        assertNull(nextStarted());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.FOREGROUND_SERVICE);
        // The first child of the layout's root is the sign-in button. Clicking it after the grant
        // signs in with the launch extras.
        ViewGroup content = signIn.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(0).performClick();

        assertEquals(WelcomeClient.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void refusedPermissionIsAskedAgainOrOffersTheAppSettings() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignIn.class);
        SignIn signIn = Robolectric.buildActivity(SignIn.class, intent).setup().get();
        String[] permissions = {Manifest.permission.FOREGROUND_SERVICE};
        int[] denied = {PackageManager.PERMISSION_DENIED};

        // When a rationale is wanted, the denial shows an explanation whose positive button
        // requests the permission again, seen here as a new request object.
        shadowOf(signIn.getPackageManager()).setShouldShowRequestPermissionRationale(permissions[0], true);
        signIn.onRequestPermissionsResult(1, permissions, denied);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Service Permissions are required for this app", shadowOf(dialog).getMessage().toString());
        ShadowActivity.PermissionsRequest firstRequest = shadowOf(signIn).getLastRequestedPermission();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(firstRequest, shadowOf(signIn).getLastRequestedPermission());

        // Once Android stops wanting a rationale, as after a permanent refusal, the denial offers
        // the app settings instead. Its positive button opens this package's details page.
        shadowOf(signIn.getPackageManager()).setShouldShowRequestPermissionRationale(permissions[0], false);
        signIn.onRequestPermissionsResult(1, permissions, denied);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You need to give some mandatory permissions to continue. Do you want to go to app settings?",
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the click's posted message reach the listener before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + signIn.getPackageName(), settings.getDataString());
    }
}
