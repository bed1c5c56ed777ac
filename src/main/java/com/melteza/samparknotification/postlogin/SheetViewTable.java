/*
 * Shows one sheet of a spreadsheet as a table with fixed headers, fetching its cells over HTTP
 * with the stored email and password sent as Basic credentials. onCreate first runs
 * VersionCheckTask and blocks on its result, offering an update dialog when the server reports a
 * newer version code. It then reads the sheet id, sheet name, the two column ranges and the two
 * row counts from the intent extras. sheetPath and visibleRowCount are read by SheetDataTask,
 * which fills the shared headers and rows lists; buildAdapter then turns those lists into the
 * table's adapter. The view_button menu item switches between the smart and full ranges, clearing
 * both lists and repeating the fetch and the adapter build.
 */
package com.melteza.samparknotification.postlogin;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.view.cell.ListCellAdapter;
import app.res.adapter.BaseDataAdapter;

import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.melteza.samparknotication.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

public class SheetViewTable extends AppCompatActivity  {

    public String userEmail;
    public String userPassword;
    /**
     * Email and password joined by a colon, both trimmed; passed to each task as its only argument
     * and Base64-encoded there for the Authorization header.
     */
    public String credentials;
    /**
     * Relative path appended to the server link string, in the form Single_Sheets/<spreadsheet
     * id>/<encoded sheet name>!<column range>.
     */
    public String sheetPath;
    public String spreadSheetId;
    public String sheetName;
    /**
     * Cells of the first array in the response's data array. SheetDataTask only appends, so this
     * must be cleared before every refetch.
     */
    public ArrayList headers;
    /**
     * One list of strings per kept row, in reverse of the server order, so the last data row comes
     * first.
     */
    public ArrayList rows;
    public TableFixHeaders tableView;
    public String cellValue;
    public PackageInfo packageInfo;
    public String  smartViewColumn;
    public String  smartViewRows;
    public String  fullViewColumn;
    public String  fullViewRows;

    /**
     * Length of the data array from the last fetch, header row included.
     */
    public int totalRows;
    /**
     * Maximum number of trailing data rows to show, parsed from the smart or full row-count extra.
     */
    public int visibleRowCount;
    /**
     * Cell count of the header row; only rows with exactly this many cells are kept.
     */
    public int columnCount;

    /**
     * Set by VersionCheckTask on its background thread; stays 0 when the request fails or the
     * response lacks a numeric version field.
     */
    public int latestVersion;
    /**
     * Lowest index of the data array that SheetDataTask copies into rows.
     */
    public int startRow=0;

    public Menu optionsMenu;
    public Toolbar toolbar;

    @Override
    public void onBackPressed() {

        // Back always returns to WelcomeClient and closes this screen instead of popping the back
        // stack.
        startActivity(new Intent(this, WelcomeClient.class));
        finish();
        BackNavigation.onBackNavigated();
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sheet_view_table);
        // FLAG_SECURE keeps the sheet out of screenshots and recent-apps previews.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        SharedPreferences prefs = getSharedPreferences("samparkNotificationappref",  Context.MODE_PRIVATE);

        prefs.edit();
        tableView = findViewById(R.id.tablefixheaders);
        headers=new ArrayList();
        rows=new ArrayList();

        userEmail=prefs.getString("useremail","");
        userPassword=prefs.getString("userpassword","");
        prefs.getString("userRole","");
        // Only the literal value "nul" starts Logout, and the rest of onCreate still runs after
        // that.
        if(userEmail.equals("nul")){
            startActivity(new Intent(this, Logout.class));
        }

        credentials =userEmail.trim()+":"+userPassword.trim();

        PackageManager pm = getPackageManager();
        try {
            // If this lookup fails, packageInfo stays null.
            packageInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
            Log.d( "Bhai mere pass"  , "kuxh hai "+packageInfo.versionCode   );
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {
            // get() blocks the UI thread until the request finishes, so latestVersion is already
            // set when the comparison below reads it.
            String errorCode= new  VersionCheckTask().execute(credentials).get();
            Log.d( "Bhai mere pass"  , "kuxh hai "+errorCode   );

            if(errorCode.trim().equals("200")){
                // For example, installed version 12 and server version 13 show the dialog; an
                // equal or lower server version shows nothing.
                if (packageInfo.versionCode < latestVersion) {
                    final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setTitle("Application Update Alert");

                    alertDialog.setMessage("Sampark new version available. Please update.");
                    alertDialog.setIcon(R.mipmap.ic_launcher_foreground);
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            final Intent viewIntent =
                                    new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("https://play.google.com/store/apps/details?id=com.example.client"));
                            viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(viewIntent);
                            SheetViewTable.this.finish();
                        }
                    });

                    // Any key event, back included, closes the screen and consumes the event, so
                    // the dialog cannot be dismissed to keep using an outdated build.
                    alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            SheetViewTable.this.finish();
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

        Bundle extras = getIntent().getExtras();
        // getExtras() returns null when the intent carries no extras, so this screen needs to be
        // started with the sheet extras.
        this.spreadSheetId=extras.getString("spreadSheetId");
        extras.getString("spreadSheetName");
        extras.getString("sheetId");

        this.sheetName=extras.getString("sheetName");
        this.smartViewColumn =extras.getString("smartViewColumn");
        this.smartViewRows =extras.getString("smartViewRows");

        this.fullViewColumn =extras.getString("fullViewColumn");
        this.fullViewRows =extras.getString("fullViewRows");

        toolbar = findViewById(R.id.toolbar1);
        toolbar.setTitle("Sheet:"+sheetName);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // For example, id "abc", name "Sales Q1" and range "A1:D" give
        // Single_Sheets/abc/Sales%20Q1!A1:D; the "!" is added after encoding, so it is not
        // escaped.
        sheetPath="Single_Sheets"+"/"+this.spreadSheetId.trim()+"/"+
                Uri.encode(this.sheetName.trim())+"!"+ this.smartViewColumn.trim();
        // parseInt throws NumberFormatException when the extra is null or not a plain integer.
        visibleRowCount = Integer.parseInt(this.smartViewRows);

        try {

            // SheetDataTask fills headers and rows before get() returns, so buildAdapter sees
            // complete lists.
            String errorCode= new  SheetDataTask().execute(credentials).get();
            // Only a status of exactly 200 builds the table; any other value, including "0" for a
            // failed request or parse, shows the alert that leads back to WelcomeClient.
            if(errorCode.trim().equals("200")){
                final BaseDataAdapter adapter = buildAdapter();
                tableView.setAdapter(adapter);
            }
            else{
                final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle("Sheet View Alert");

                alertDialog.setMessage("Something Goes Wromg, Please try another excel..\n Thank you");
                alertDialog.setIcon(R.drawable.adduser);
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(SheetViewTable.this, WelcomeClient.class);
                        startActivity(i);
                        SheetViewTable.this.finish();
                    }
                });
                alertDialog.show();
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies the first headers.size() cells of each row into fresh lists. It gives header 0 to
     * firstHeader and the remaining headers to headers, and shares the same row collection as
     * bodies, firstBodies and sectionItems. It needs a non-empty header list and rows at least as
     * long as it; SheetDataTask keeps only rows whose length equals the header count. For a
     * four-column sheet, firstHeader gets column 0, headers gets three titles, and each body row
     * keeps all four cells.
     */
    public BaseDataAdapter buildAdapter() {
        ListCellAdapter datasetSampleAdapter = new ListCellAdapter(SheetViewTable.this,headers);

        ArrayList<ArrayList> rowsCollection=new ArrayList<>();
        ArrayList<String> horizontalHeaders=new ArrayList<>();
        ArrayList<String> cellRow;
        for (int i = 0; i < rows.size(); i++) {

            cellRow =new ArrayList<>();
            int j = 0;
            while (j < headers.size()) {
                cellRow.add((String) ((ArrayList) rows.get(i)).get(j));
                j++;
            }
            rowsCollection.add(cellRow);


        }
        // Concatenating with "" turns any header cell, such as a number, into its string form.
        datasetSampleAdapter.firstHeader = headers.get(0)+"";
        datasetSampleAdapter.dataSetObservable.notifyChanged();
        for (int i = 1; i < headers.size(); i++) {
            horizontalHeaders.add(""+headers.get(i));
        }
        datasetSampleAdapter.headers = horizontalHeaders;
        datasetSampleAdapter.dataSetObservable.notifyChanged();
        datasetSampleAdapter.bodies = rowsCollection;
        datasetSampleAdapter.dataSetObservable.notifyChanged();
        datasetSampleAdapter.firstBodies = rowsCollection;
        datasetSampleAdapter.dataSetObservable.notifyChanged();
        datasetSampleAdapter.sectionItems = rowsCollection;
        datasetSampleAdapter.dataSetObservable.notifyChanged();
        return datasetSampleAdapter;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.admin_welcome, menu);
        optionsMenu=menu;
        // The view toggle is shown only while this screen owns the menu.
        optionsMenu.findItem(R.id.view_button).setVisible(true);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restores the smart-view toolbar colour and hides the toggle on the way out.
        toolbar.setBackgroundResource(R.color.colorPrimary);
        optionsMenu.findItem(R.id.view_button).setVisible(false);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.nav_logout:
                startActivity(new Intent(this, Logout.class));
                break;
            case R.id.view_button:
                // The item's current title names the view that a tap switches to. "Full View"
                // loads the full range and row count, tints the toolbar magenta and retitles the
                // item "Smart View"; "Smart View" does the reverse.
                String viewName = (String) optionsMenu.findItem(R.id.view_button).getTitle();
                if (viewName.equals("Full View")) {
                    toolbar.setBackgroundResource(R.color.colorMagenta);
                    optionsMenu.findItem(R.id.view_button).setTitle("Smart View");

                    sheetPath = "Single_Sheets" + "/" + this.spreadSheetId.trim() + "/" +
                            Uri.encode(this.sheetName.trim()) + "!" + this.fullViewColumn.trim();
                    visibleRowCount = Integer.parseInt(this.fullViewRows);

                    try {
                        // Both lists are cleared first because SheetDataTask appends to them;
                        // without this, the old and new ranges would be mixed.
                        rows.clear();
                        headers.clear();
                        String errorCode = new SheetDataTask().execute(credentials).get();
                        if (errorCode.trim().equals("200")) {
                            final BaseDataAdapter adapter = buildAdapter();
                            tableView.setAdapter(adapter);
                        } else {
                            final AlertDialog alertDialog = new AlertDialog.Builder(SheetViewTable.this).create();
                            alertDialog.setTitle("Sheet View Alert");

                            alertDialog.setMessage("Something Goes Wromg, Please try another excel..\n Thank you");
                            alertDialog.setIcon(R.drawable.adduser);
                            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent i = new Intent(SheetViewTable.this, WelcomeClient.class);
                                    startActivity(i);
                                    SheetViewTable.this.finish();
                                }
                            });
                            alertDialog.show();
                        }
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    //get full view data
                } else if (viewName.equals("Smart View")) {
                    //get Smart view data
                    toolbar.setBackgroundResource(R.color.colorPrimary);
                    optionsMenu.findItem(R.id.view_button).setTitle("Full View");

                    sheetPath = "Single_Sheets" + "/" + this.spreadSheetId.trim() + "/" +
                            Uri.encode(this.sheetName.trim()) + "!" + this.smartViewColumn.trim();
                    visibleRowCount = Integer.parseInt(this.smartViewRows);

                    try {
                        rows.clear();
                        headers.clear();
                        String errorCode = new SheetDataTask().execute(credentials).get();
                        if (errorCode.trim().equals("200")) {
                            final BaseDataAdapter adapter = buildAdapter();
                            tableView.setAdapter(adapter);
                        } else {
                            final AlertDialog alertDialog = new AlertDialog.Builder(SheetViewTable.this).create();
                            alertDialog.setTitle("Sheet View Alert");

                            alertDialog.setMessage("Something Goes Wromg, Please try another excel..\n Thank you");
                            alertDialog.setIcon(R.drawable.adduser);
                            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent i = new Intent(SheetViewTable.this, WelcomeClient.class);
                                    startActivity(i);
                                    SheetViewTable.this.finish();
                                }
                            });
                            alertDialog.show();
                        }
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                break;

        }
        // Every case falls through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on a background thread, reading sheetPath and visibleRowCount and writing totalRows,
     * startRow, columnCount, headers and rows of the enclosing activity. Callers wait on get(), so
     * those fields are complete before buildAdapter runs. The result is the HTTP status as text,
     * or "0" on any failure.
     */
    public class SheetDataTask extends AsyncTask<String, Integer, String> {

        @Override
        public String doInBackground(String... arg0)
        {
            int statCode=0;
            URL url = null;
            String authStringEnc=null;

            try {
                // NO_WRAP keeps the encoded credentials on one line, as the header value needs.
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

                Log.e("Getting Sheet", "" + sheetPath);
                url = new URL(getString(R.string.server_link) + sheetPath);

                // Create connection
                HttpURLConnection myConnection =  (HttpURLConnection) url.openConnection();

                myConnection.setRequestMethod("GET");

                // Both the read timeout and the connect timeout are 20 seconds.
                myConnection.setReadTimeout(20000);

                myConnection.setConnectTimeout(20000);

                myConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                myConnection.setRequestProperty("Expect", "100-continue");


                myConnection.addRequestProperty("Authorization",  "Basic " + authStringEnc);


                // Reading the status first also sends the request; a later exception still
                // replaces this status with 0 in the catch below.
                statCode = myConnection.getResponseCode();

                System.out.println("Response Code :: " + statCode);
                // For statuses of 400 and up, getInputStream throws, so such responses end as "0".
                InputStream in = myConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                StringBuilder total = new StringBuilder();

                while ((line = reader.readLine()) != null) {
                    total.append(line).append('\n');
                }

                // The body must be a JSON object whose "data" field is an array of arrays, with
                // the header row first.
                JSONObject jsonObject = new JSONObject(total.toString());
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                totalRows= jsonArray.length();
                Log.e("TOTAL ROWS "," "+  totalRows);
                // For example, 50 arrays and a limit of 10 give startRow 40, so indices 49 down to
                // 40 are copied (10 rows). For 8 arrays and a limit of 10, startRow is 1, so all 7
                // data rows are copied and the header at index 0 is skipped.
                if(totalRows >visibleRowCount){
                    startRow=totalRows-visibleRowCount;
                    Log.e("TOTAL ROWS if badi "," "+  startRow);

                }else if(totalRows<=visibleRowCount){
                    startRow=1;
                    Log.e("TOTAL ROWS spreadsh"," "+  totalRows);
                    Log.e("TOTAL ROWS if chotti "," "+  startRow);
                }
                // An empty data array makes get(0) throw, which ends the task with "0".
                JSONArray colHeaderArray = (JSONArray) jsonArray.get(0);
                columnCount=colHeaderArray.length();
                Log.e("Header if chotti "," "+  columnCount);
                for(int whichHeader=0 ; whichHeader < colHeaderArray.length(); whichHeader++ ) {
                    headers.add(colHeaderArray.get(whichHeader));
                }
                // Walking from the last index down puts the last rows of the sheet first in the
                // table.
                for(int i=jsonArray.length()-1; i>=startRow; i-- )   //traverse the outer json array
                {

                    JSONArray singleRowArray = (JSONArray) jsonArray.get(i);
                    int totalArrayCells=singleRowArray.length();
                    ArrayList<Object>  tempArray=new ArrayList();
                    Log.e("Excel Column "," "+  totalArrayCells);
                    // Rows with more or fewer cells than the header are dropped whole, so the
                    // table can show fewer than visibleRowCount rows.
                    if(totalArrayCells==columnCount){ //apnai sheet ka column count se equal count hi append kare jo  jo kam column wali secet ho aur row of data tor code na aaybehe
                        for(int j =0; j<totalArrayCells; j++)
                        {
                            // Non-string cells are stored through toString, so the number 5
                            // becomes "5" and a JSON null becomes "null".
                            cellValue = singleRowArray.get(j).toString();
                            if (cellValue.equals(""))
                            {
                                tempArray.add("-NA-");
                            } else
                            {
                                tempArray.add(cellValue + "");
                            }
                        }

                        rows.add(tempArray);
                        Log.e("Collection of rows","" + rows.size());
                        //Converting JSONArray to ArrayList

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including a parse error after a 200 status, reports 0; headers and
                // rows may already hold part of the data.
                statCode = 0;
            }

            return statCode + "";
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Fetches the server's version resource with the same credentials and stores its integer
     * version field in latestVersion. It returns the HTTP status as text; a parse failure after
     * the status is read keeps that status.
     */
    public class VersionCheckTask extends AsyncTask<String, Integer, String> {

        @Override
        public String doInBackground(String... arg0)
        {
            int statCode=0;
            URL url = null;
            String authStringEnc=null;

            try {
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

                // Same base URL as the sheet requests, with the fixed resource "version".
                url = new URL(getString(R.string.server_link)+"version");

                // Create connection
                HttpURLConnection myConnection =  (HttpURLConnection) url.openConnection();

                myConnection.setRequestMethod("GET");

                myConnection.setReadTimeout(20000);

                myConnection.setConnectTimeout(20000);

                myConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                myConnection.setRequestProperty("Expect", "100-continue");


                myConnection.addRequestProperty("Authorization",  "Basic " + authStringEnc);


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
                // optInt gives 0 when the field is missing or not numeric, and 0 never triggers
                // the update dialog.
                latestVersion=jsonObject.optInt("version");
                Log.d("GETTING Registration ID", "" + latestVersion);

            } catch (Exception e) {
                // statCode is not reset here, so a 200 status with an unreadable body still
                // returns "200" while latestVersion keeps its previous value.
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
