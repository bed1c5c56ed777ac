package app.prelogin.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.melteza.samparknotification.prelogin.SignIn;

/** "Yes" of SignIn's "go to app settings?" dialog: opens this app's page in the system settings. */
public class OpenSettingsListener implements DialogInterface.OnClickListener {
    public SignIn signIn;

    public OpenSettingsListener(SignIn signIn) {
        this.signIn = signIn;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        signIn.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", signIn.getPackageName(), null)));
    }
}
