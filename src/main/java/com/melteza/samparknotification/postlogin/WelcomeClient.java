/*
 * Checks the installed version against the server and starts MyService, using the credentials
 * stored in shared preferences. onCreate blocks on WelcomeVersionTask, which sets latestVersion
 * from the server's version resource. If the installed version code is lower, a non-cancelable
 * dialog sends the user to the store listing and closes the screen. Otherwise the activity
 * finishes as soon as the service has been started. latestVersion is the only state shared between
 * the task and onCreate.
 */
package com.melteza.samparknotification.postlogin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.melteza.samparknotication.R;
import com.melteza.samparknotification.MyService;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

public class WelcomeClient extends AppCompatActivity {
    public String userEmail;
    public String userPassword;
    public String credentials;
    public PackageInfo packageInfo;
    /**
     * Written by WelcomeVersionTask on its background thread and read in onCreate after get()
     * returns; it stays 0 when the check fails.
     */
    public int latestVersion;

    @SuppressLint("LongLogTag")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this screen out of screenshots and recent-apps previews.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        SharedPreferences prefs = getSharedPreferences("samparkNotificationappref", Context.MODE_PRIVATE);

        prefs.edit();

        userEmail = prefs.getString("useremail", "");
        userPassword = prefs.getString("userpassword", "");
        prefs.getString("userRole", "");

        String userName=userEmail.split("@")[0];

        // Email and password joined by a colon, both trimmed, which the task then Base64-encodes
        // for Basic authentication.
        credentials = userEmail.trim() + ":" + userPassword.trim();

        PackageManager pm = getPackageManager();
        try {
            packageInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
            Log.d("Bhai mere pass", "kuxh hai " + packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        RecyclerView spreadSheetList = findViewById(R.id.spreadsheetrecyclerid);
        RecyclerView googleFormList = findViewById(R.id.googleformrecyclerid);
        LinearLayout formSection = findViewById(R.id.formSection);


        try {
            // get() blocks the UI thread until the version request completes.
            String errorCode = new WelcomeVersionTask().execute(credentials).get();
            Log.d("Bhai mere pass", "kuxh hai " + errorCode);

            if (errorCode.trim().equals("200")) {
                // For example, installed version 7 and server version 8 show the dialog; otherwise
                // the screen closes below.
                if (packageInfo.versionCode < latestVersion) {
                    final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setTitle("Application Update Alert");
                    // Non-cancelable, so neither back nor an outside tap dismisses it; keys reach
                    // the listener below, which closes the screen.
                    alertDialog.setCancelable(false);

                    alertDialog.setMessage("Northwind Sampark new version available. Please update.");
                    alertDialog.setIcon(R.mipmap.ic_launcher_foreground);
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            final Intent viewIntent =
                                    new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("https://play.google.com/store/apps/details?id=com.example.client"));
                            // NEW_TASK with CLEAR_TASK starts the store viewer in a fresh task.
                            viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(viewIntent);
                            alertDialog.dismiss();

                            WelcomeClient.this.finish();
                        }
                    });

                    alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            WelcomeClient.this.finish();
                            return true;
                        }
                    });
                    alertDialog.show();
                }
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // From Android 8.0, background limits require startForegroundService, and the started
        // service must call startForeground soon afterwards.
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.O ) {
            Intent serviceIntent = new Intent(this, MyService.class);
            startForegroundService(serviceIntent);
        }else{
            startService(new Intent(this, MyService.class));
        }

        // With the update alert shown, its OK button or a key finishes the screen
        if (packageInfo.versionCode >= latestVersion) {
            finish();
        }
    }


    /**
     * Requests the server's version resource with Basic authentication and stores its integer
     * version field in latestVersion. It returns the HTTP status as text, or "0" when the request
     * fails before a status arrives.
     */
    public class WelcomeVersionTask extends AsyncTask<String, Integer, String> {

        @Override
        public String doInBackground(String... arg0) {
            int statCode = 0;
            URL url = null;
            String authStringEnc = null;

            try {
                // NO_WRAP keeps the encoded credentials on one line for the header value.
                authStringEnc = android.util.Base64.encodeToString(arg0[0].getBytes("UTF-8"), android.util.Base64.NO_WRAP);
            } catch (Exception exception) {
                try {
                    exception.printStackTrace();
                } catch (Exception exception2) {
                    exception2.printStackTrace();
                    return statCode + "";
                }
            }

            // AUTHENTICATION ENDS..............................

            try {

                url = new URL(getString(R.string.server_link) + "version");

                // Create connection
                HttpURLConnection myConnection = (HttpURLConnection) url.openConnection();

                myConnection.setRequestMethod("GET");

                myConnection.setReadTimeout(20000);

                myConnection.setConnectTimeout(20000);

                myConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                myConnection.setRequestProperty("Expect", "100-continue");


                myConnection.addRequestProperty("Authorization", "Basic " + authStringEnc);


                // The status is kept even if reading or parsing the body fails afterwards, because
                // the catch below does not reset it.
                statCode = myConnection.getResponseCode();

                System.out.println("Response Code :: " + statCode);
                InputStream in = myConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                StringBuilder total = new StringBuilder();

                while ((line = reader.readLine()) != null) {
                    total.append(line).append('\n');
                }

                Log.d("GETTING SUB USER DATA", "" + total);

                JSONObject jsonObject = new JSONObject(total.toString());
                // optInt yields 0 when the field is missing or not numeric, which never triggers
                // the update dialog.
                latestVersion = jsonObject.optInt("version");
                Log.d("GETTING Registration ID", "" + latestVersion);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return statCode + "";
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }
}
