package com.melteza.samparknotification.postlogin;

import android.util.Log;

/** Called once SheetViewTable has gone back to WelcomeClient. */
public class BackNavigation {
    public static void onBackNavigated() {
        Log.d("BackNavigation", "Back from the sheet table to WelcomeClient");
    }
}
