package app.prelogin.dialog;

import android.content.DialogInterface;

import com.melteza.samparknotification.prelogin.SignIn;

/** "Cancel" of SignIn's "go to app settings?" dialog: closes it and SignIn. */
public class CloseDialogListener implements DialogInterface.OnClickListener {
    public SignIn signIn;

    public CloseDialogListener(SignIn signIn) {
        this.signIn = signIn;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        signIn.finish();
    }
}
