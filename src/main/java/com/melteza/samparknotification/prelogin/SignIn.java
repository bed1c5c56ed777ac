/*
 * Logs in with the email and password passed in the launching intent as soon as the activity is
 * created, posting them form-encoded to the server's login endpoint on an AsyncTask while the UI
 * thread waits for the result. Before any request it checks the foreground-service permission; if
 * that is missing it asks for it and returns without logging in, and the permission callback only
 * re-asks, explains or points to app settings. On HTTP 200 the task parses is_superuser and
 * user_type into fields that signIn then reads. Non-superusers get their credentials and empty
 * list defaults committed to preferences and move on to WelcomeClient, while superusers and failed
 * logins see an alert.
 */
package com.melteza.samparknotification.prelogin;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.prelogin.dialog.CloseDialogListener;
import app.prelogin.dialog.OpenSettingsListener;

import com.google.gson.Gson;
import com.melteza.samparknotication.R;
import com.melteza.samparknotification.postlogin.WelcomeClient;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignIn extends AppCompatActivity {
    /**
     * email and password are copies of the intent extras; LoginTask reads them on its background
     * thread when it builds the request body.
     */
    public String email,password,userName,passwordInput;
    /**
     * responseBody, isSuperUser and userType are written by LoginTask.doInBackground only when the
     * server answers 200, and signIn reads them after get() returns.
     */
    public StringBuilder responseBody;
    public String responseCode=null;
    public String isSuperUser;
    public int userType;
    @SuppressLint("WrongConstant")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window's contents out of screenshots and non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_sign_in);
        userName=getIntent().getStringExtra("UserName");
        passwordInput=getIntent().getStringExtra("Password");

        email=userName;
        password=passwordInput;
        // The View argument is never used, so passing null is enough to start the login straight
        // from onCreate.
        signIn(null);
    }

    /**
     * Nothing is sent until the permission check passes; when it fails, the request dialog has
     * already been shown and this call simply ends.
     */
    public void signIn(View view) {
        if (!requestServicePermissions(this)) {
            return;
        }
        LoginTask loginTask=new LoginTask();
        // Blocks until the login request has finished
        try {
            // If get() throws, responseCode keeps whatever value it held before this call.
            responseCode=loginTask.execute().get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("Sam Taylor G hun",""+responseCode);
        // The task returns the status as a decimal string, so any other code falls through to the
        // failure alert, for example "401", or "0" when the connection fails before a status
        // arrives.
        if(responseCode.trim().equals("200"))
        {
            SharedPreferences samparknotificationappref = getSharedPreferences("samparkNotificationappref", Context.MODE_PRIVATE);
            SharedPreferences.Editor samparknotificationappreffEdit = samparknotificationappref.edit();
            samparknotificationappreffEdit.putString("useremail", email);
            samparknotificationappreffEdit.putString("userpassword", password);
            // Seeds the grid counters as "0" and the three list keys with Gson's form of an empty
            // list, "[]", so later screens start from empty data.
            samparknotificationappreffEdit.putString("rowsLength", "0");
            samparknotificationappreffEdit.putString("columnsLength", "0");

            Gson jsonConverter = new Gson();
            List list=new ArrayList();
            samparknotificationappreffEdit.putString("RowWaliArrayList", ""+jsonConverter.toJson(list));
            samparknotificationappreffEdit.putString("savedSheetInDtatbase", jsonConverter.toJson(list));
            samparknotificationappreffEdit.putString("savedCollectionsOfRowsWithColumn", jsonConverter.toJson(list));
            // Superusers are refused here; the preferences are not committed for them
            if (isSuperUser.trim().equals("true"))
            {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The dialog is created first and then configured through AlertDialog setters; the
                // OK listener is empty, so pressing it only dismisses the dialog.
                final AlertDialog dialog = builder.create();
                dialog.setTitle("Sign In Alert");
                dialog.setMessage("OOP'S! You are not Partner Or Staff.\n Thank you");
                dialog.setIcon(R.drawable.adduser);
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dia, int which) {
                            }
                        });
                dialog.show();
            }
            else
            {
                // userRole is stored as the decimal string of user_type, e.g. 2 becomes "2";
                // commit() writes synchronously before WelcomeClient starts, and finish() removes
                // this screen from the back stack.
                samparknotificationappreffEdit.putString("userRole", ""+userType);
                samparknotificationappreffEdit.commit();
                Intent intent=new Intent(SignIn.this, WelcomeClient.class);
                startActivity(intent);
                finish();
            }
        }
        else
        {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final AlertDialog dialog = builder.create();
            dialog.setTitle("Sign In Alert");
            dialog.setMessage("Login failed: Invalid Email Address or Password..\n Thank you");
            dialog.setIcon(R.drawable.adduser);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dia, int which) {
                        }
                    });
            dialog.show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Returns true only when FOREGROUND_SERVICE is already granted; otherwise it asks with request
     * code 1 and returns false, and the answer arrives in onRequestPermissionsResult. A null
     * argument makes `throw null` raise a NullPointerException.
     */
    public static boolean requestServicePermissions(SignIn initialActivity) {
        if (initialActivity == null) {
            throw null;
        }
        int foregroundServicePermission = ContextCompat.checkSelfPermission(initialActivity, Manifest.permission.FOREGROUND_SERVICE);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (foregroundServicePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.FOREGROUND_SERVICE);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(initialActivity, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("TAG", "Permission callback called-------");
        switch (requestCode) {
            case 1: {
                // The map starts with the permission marked as granted, so a callback that does
                // not list FOREGROUND_SERVICE counts as granted; entries from the callback
                // overwrite that default.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.FOREGROUND_SERVICE, PackageManager.PERMISSION_GRANTED);

                // An empty grantResults array, as when the request is interrupted, skips every
                // branch and shows nothing.
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        perms.put(permissions[i], grantResults[i]);
                    }

                    if (perms.get(Manifest.permission.FOREGROUND_SERVICE) == PackageManager.PERMISSION_GRANTED ) {
                        Log.d("TAG", "sms & location services permission granted");
                    } else {
                        Log.d("TAG", "Some permissions are not granted ask again ");
                        // A rationale is offered when the user has denied before but may still be
                        // asked; OK asks again through requestServicePermissions and Cancel closes
                        // the activity. In the other case the user is offered the app settings
                        // screen instead.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.FOREGROUND_SERVICE)) {
                            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            requestServicePermissions(SignIn.this);
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            finish();
                                            break;
                                    }
                                }
                            };

                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setMessage("Service Permissions are required for this app");
                            builder.setPositiveButton("OK", onClickListener);
                            builder.setNegativeButton("Cancel", onClickListener);
                            builder.create().show();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setMessage("You need to give some mandatory permissions to continue. Do you want to go to app settings?");
                            OpenSettingsListener openSettingsListener = new OpenSettingsListener(this);
                            builder.setPositiveButton("Yes", openSettingsListener);
                            CloseDialogListener closeDialogListener = new CloseDialogListener(this);
                            builder.setNegativeButton("Cancel", closeDialogListener);
                            builder.create().show();
                        }
                    }
                }
            }
        }
    }
    public String encodeParams(JSONObject params) throws UnsupportedEncodingException, JSONException {
        StringBuilder result = new StringBuilder();
        boolean isFirst = true;
        Iterator<String> itr = params.keys();

        while (itr.hasNext()) {
            String key = itr.next();
            Object value = params.get(key);

            if (isFirst)
                isFirst = false;
            else
                result.append("&");
            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(value.toString(), "UTF-8"));
        }
        return result.toString();
    }
    /**
     * The task ignores its varargs and takes the credentials from the enclosing activity's fields.
     */
    public class LoginTask extends AsyncTask<String,String ,String> {

        @Override
        public String doInBackground(String... strings) {
            int responseCode=0;
            try {
                // The endpoint is the server_link string resource with "LoginView" appended
                // directly, with no separator added.
                URL obj = new URL(getString(R.string.server_link) + "LoginView");

                JSONObject paramsData = new JSONObject();
                // username is sent empty, so the server is sent only the email and password to
                // identify the user.
                paramsData.put("username","");
                paramsData.put("email",email);
                paramsData.put("password", password);

                HttpURLConnection conn = (HttpURLConnection) obj.openConnection();

                // Both the connect and the read wait are limited to 15 seconds; a timeout throws
                // and is handled by the catch below.
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "utf-8"));
                // The body must be written and the writer closed before getResponseCode, which is
                // what sends the request and waits for the reply.
                writer.write(encodeParams(paramsData));

                writer.flush();
                writer.close();
                os.close();

                // The status is stored before the body is read, so the catch below still returns
                // it if reading or parsing fails.
                responseCode=conn.getResponseCode();

                if(responseCode==HttpURLConnection.HTTP_OK){
                    InputStream is = conn.getInputStream();
                    BufferedReader in=new BufferedReader(new InputStreamReader(is));
                    responseBody=new StringBuilder();
                    String line;
                    // Each line is re-joined with '\n', so the whole reply is kept for JSON
                    // parsing.
                    while((line=in.readLine()) != null) {
                        responseBody.append(line).append('\n');
                    }

                    Log.i("Sam Taylor ",""+responseBody);
                    System.out.println("Response Code :: " + responseCode);
                    Log.i(" Sir Java ", "" + responseCode);

                    // The reply must be a JSON object with a boolean is_superuser and an int
                    // user_type; a missing field throws JSONException, which lands in the catch
                    // with responseCode already set.
                    JSONObject scheduleData = new JSONObject(responseBody.toString());

                    // Stored as the string "true" or "false", which signIn compares after
                    // trimming.
                    isSuperUser=scheduleData.getBoolean("is_superuser")+"";
                    userType=scheduleData.getInt("user_type");
                    Log.e("ERROR USERLIST",isSuperUser + "  ---->>  "+userType);
                }

                // The status is returned as a string, e.g. 401 becomes "401".
                return ""+responseCode;
            } catch (Exception e) {
                // Falls back to the last known response code (0 if none was received)
                return ""+responseCode;
            }
        }

        @Override
        public void onPostExecute(String results)
        {
            // Nothing happens here beyond the superclass call, because signIn takes the result
            // directly from get().
            super.onPostExecute(results);
        }
    }
}
