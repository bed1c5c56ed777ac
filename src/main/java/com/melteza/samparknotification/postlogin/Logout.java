package com.melteza.samparknotification.postlogin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.melteza.samparknotification.MyService;

/** Signs the user out ("nul" is the signed-out value), stops the sheet watch and closes the app's screens. */
public class Logout extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences.Editor editor = getSharedPreferences("samparkNotificationappref", Context.MODE_PRIVATE).edit();
        editor.putString("useremail", "nul");
        editor.putString("userpassword", "nul");
        editor.commit();
        stopService(new Intent(this, MyService.class));
        finishAffinity();
    }
}
