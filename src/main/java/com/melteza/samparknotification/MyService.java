/*
 * Runs a foreground Android service that polls a server for the user's sheets and compares each
 * sheet with the state it stored in shared preferences on the previous poll, then posts a
 * notification when first-column values changed or when rows were added or deleted. onCreate
 * enters the foreground and loads the stored login, and the first onStartCommand builds the
 * working lists and posts PollTask on a private HandlerThread. PollTask blocks on
 * SheetListFetcher, which fills eight parallel per-sheet lists. It then blocks on RowCountFetcher
 * once per sheet, which reads the shared field sheetUrlPath and appends that sheet's values to
 * collectedRowLists. All steps pass data only through the service's public fields, and the
 * blocking get() calls are what keep each field set before it is read. After comparing, PollTask
 * saves the new state and reposts itself ten minutes later.
 */
package com.melteza.samparknotification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melteza.samparknotication.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fields are public and shared by PollTask and both fetchers; these run on different threads but
 * one after another, because PollTask waits on each fetch before reading the fields it filled.
 */
public class MyService extends Service {

    /**
     * Number of cells in element 0 of the data array of the sheet most recently read by
     * RowCountFetcher.
     */
    public int headerCount;
    /**
     * This list and the seven declared after it are parallel lists filled by SheetListFetcher:
     * index i in each refers to the same entry of the server's data array, and PollTask relies on
     * that alignment.
     */
    public ArrayList<String> spreadSheetNames;
    public ArrayList<String> spreadSheetIds;
    public ArrayList<String> sheetNames;
    public ArrayList<String> sheetIds;
    /**
     * Column range for each sheet, put unencoded after the '!' in sheetUrlPath.
     */
    public ArrayList<String> smartViewColumns;
    /**
     * Row count for each sheet as text; PollTask parses it into previousRowCount before that
     * sheet's row fetch.
     */
    public ArrayList<String> smartViewRows;
    public ArrayList fullViewColumns;
    public ArrayList fullViewRows;
    /**
     * Header cells added by every RowCountFetcher run, across all sheets.
     */
    public ArrayList headers;
    /**
     * Replaced by a new list on each RowCountFetcher run, holding that sheet's first-column values
     * newest row first; its size is what gets stored under rowsLength.
     */
    public ArrayList rowValues;
    /**
     * Set by PollTask just before each RowCountFetcher starts and read by that fetcher, so the
     * order of setting and starting must stay as it is.
     */
    public String sheetUrlPath;
    public String user_email;
    public String user_password;
    /**
     * Built once in onStartCommand as email:password and Base64-encoded by each fetcher for the
     * Basic Authorization header.
     */
    public String credentials;
    public String firstColumnValue;
    /**
     * previousRowCount comes from smart_view_rows and currentRowCount is the size of the fetched
     * data array; RowCountFetcher derives rowDelta from the two.
     */
    public int previousRowCount;
    public int currentRowCount;
    /**
     * Size of the fetched data array including its header row; PollTask copies it into rowCounts
     * after each fetch, and it keeps the earlier sheet's value if a fetch fails before setting it.
     */
    public int sheetRowCount;


    /**
     * prefs and sharedPrefs open the same preferences file, so what prefs_editor commits is what
     * prefs reads on the next poll.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefs_editor = null;

    /**
     * Raw JSON text read from preferences at the start of each comparison, before Gson parses it.
     */
    public String savedSheetsJson;
    public String savedRowsJson;
    public String rowCountsJson;
    /**  Json Converter **/
    public Gson gson;

    /**
     * Both lists get one entry per sheet, but each entry is the same sheetIds or collectedRowLists
     * object, so the saved JSON repeats that whole list once per sheet.
     */
    public ArrayList sheetIdLists;
    public ArrayList rowLists;
    /**
     * One rowValues list per RowCountFetcher call that parsed fully, in call order.
     */
    public ArrayList collectedRowLists;
    /**
     * sheetRowCount of each sheet, in the order of sheetIds.
     */
    public ArrayList rowCounts;

    /**
     * Per-sheet row counts from the last save, parsed by Gson, so its numbers are Doubles.
     */
    public ArrayList rowsFromPrefs;
    /**
     * Stored rowsLength text; a value of exactly "0" after trimming selects the save-only branch.
     */
    public String rowsLengthPref;


    /**
     * Message builders made during the current poll.
     */
    public ArrayList amendMessages;


    /**
     * savedSheets, savedRows and savedColumns are assigned the same list objects as
     * savedSheetsList, rowsFromPrefs and savedColumnsList, not copies.
     */
    public ArrayList savedSheets, savedRows, savedColumns;

    public ArrayList savedSheetsList, savedColumnsList;

    public SharedPreferences sharedPrefs;
    /** handler for service  **/
    public Handler handler;

    /**
     * Lowest row index that is read from a sheet
     * **/

    public int rowDelta = 0;
    /**
     * Runs before onCreate, so the handler exists before any start command posts to it.
     */
    public MyService() {
        // The polls wait on the network, so they run on their own thread, not the main one
        HandlerThread pollThread = new HandlerThread("MyService");
        // The thread is started first because getLooper waits for a started thread's looper and
        // returns null for a thread that was never started.
        pollThread.start();
        handler  = new Handler(pollThread.getLooper());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        String channelid_id = "dccchp_92";

        NotificationCompat.Builder notification_builder =
                new NotificationCompat.Builder(this,channelid_id)
                        .setContentTitle("Sampark is running")
                        .setContentText("")
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setStyle(new NotificationCompat.BigTextStyle())
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE)
                        .setColor(ContextCompat.getColor(this,R.color.colorAccent))
                        .setAutoCancel(true);


        NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);


        long id = new Date().getTime(); // random id for each notification
        Random r = new Random();
        // The logged sum uses its own draw from r, separate from the two draws that build the
        // notification id below.
        Log.e("Dek bhai dekh","Date : "+id+" : "+(r.nextInt(99)+id));
        // Channels exist only from Android O; on older versions the builder ignores the channel
        // id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelid_id,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setShowBadge(true);
            manager.createNotificationChannel(notificationChannel);

        }

        // Casting the millisecond time to int keeps only its low 32 bits; adding nextInt(99), 0 to
        // 98, and then nextInt(999), 0 to 998, gives an id from 0 to 1996 above that truncated
        // value.
        int k=(int) id+r.nextInt(99);
        int i = k+r.nextInt(999);
        // Shows the built notification as the service's ongoing foreground notification.
        startForeground(i,notification_builder.build());

        prefs = getSharedPreferences("samparkNotificationappref", Context.MODE_PRIVATE);
        sharedPrefs = getSharedPreferences("samparkNotificationappref", Context.MODE_PRIVATE);

        gson      = new Gson();   // Code Line for saving data into prefs


        // One editor serves the whole service lifetime; PollTask puts four keys through it and
        // commits synchronously on the poll thread.
        prefs_editor = sharedPrefs.edit();

        // The defaults apply when no login has been stored; onStartCommand trims and joins the two
        // values into credentials.
        user_email = prefs.getString("useremail", "");
        Log.e("UserName","___"+user_email);
        user_password = prefs.getString("userpassword", "");


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        handler.getLooper().quitSafely();
    }

    /**
     * Builds every working list once and schedules the first poll; later polls reuse and clear
     * these same lists rather than making new ones.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A later start finds the polling already running and adds no second loop
        if (pollTask != null) {
            // With START_REDELIVER_INTENT the system recreates a killed service and delivers the
            // last intent again; the new instance has no pollTask, so it schedules polling afresh,
            // and the intent's contents are never read.
            return START_REDELIVER_INTENT;
        }
        rowsFromPrefs = new ArrayList<String>();

        savedColumnsList = new ArrayList<>();

        savedSheetsList = new ArrayList<>();
        sheetIdLists = new ArrayList();
        rowLists = new ArrayList();


        amendMessages = new ArrayList();
        collectedRowLists = new ArrayList();

        // Example: email " user " and password "pw" give "user:pw"; the fetchers encode this
        // string for Basic auth.
        credentials = user_email.trim() + ":" + user_password.trim();

        spreadSheetNames = new ArrayList<>();
        spreadSheetIds = new ArrayList<>();
        rowCounts = new ArrayList();
        sheetNames = new ArrayList<>();
        sheetIds = new ArrayList<>();
        smartViewColumns = new ArrayList<>();
        smartViewRows = new ArrayList<>();
        fullViewColumns = new ArrayList();
        fullViewRows = new ArrayList();
        headers = new ArrayList();
        // The first start command creates and posts the PollTask, which keeps rescheduling itself.
        pollTask = new PollTask();
        // 5 * 60 * 1000 = 300000 ms before the first poll runs.
        handler.postDelayed(pollTask, 5 * 60 * 1000);


        // This service's job is done now, as the polling task has been started.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Returning null means no client can bind; the service is driven only by start commands.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Null until the first onStartCommand; its non-null value keeps later start commands from
     * scheduling a second loop, and PollTask reposts this same object.
     */
    public Runnable pollTask;

    /** Polls the server for the user's sheets, compares them with the state saved
     *  in the preferences and posts a notification for every change found. **/
    private class PollTask implements Runnable {

        /**
         * One poll clears the lists and fetches the sheet list, then fetches rows for each sheet.
         * It loads the last saved state, compares and notifies per sheet, then saves the new
         * state. Any exception ends the rest of the poll, but the repost after the catch still
         * schedules the next one.
         */
        @Override
        public void run() {
            Log.e("Start wale","AAHHOO");

            // The fetchers only append, so the lists are emptied first; otherwise this poll's
            // sheets would sit after the last poll's entries and index i would no longer line up
            // across the lists.
            if (!spreadSheetNames.isEmpty()) {
                spreadSheetNames.clear();
            }

            if (!spreadSheetIds.isEmpty()) {
                spreadSheetIds.clear();
            }

            if (!sheetNames.isEmpty()) {
                sheetNames.clear();
            }

            if (!sheetIds.isEmpty()) {
                sheetIds.clear();
            }



            if (!smartViewColumns.isEmpty()) {
                smartViewColumns.clear();
            }

            if (!smartViewRows.isEmpty()) {
                smartViewRows.clear();
            }
            if (!fullViewColumns.isEmpty()) {
                fullViewColumns.clear();
            }
            if (!fullViewRows.isEmpty()) {
                fullViewRows.clear();
            }


            if (!collectedRowLists.isEmpty()) {
                collectedRowLists.clear();
            }

            if (!amendMessages.isEmpty()) {
                amendMessages.clear();
            }
            if (!rowCounts.isEmpty()) {
                rowCounts.clear();
            }

            if (!sheetIdLists.isEmpty()) {
                sheetIdLists.clear();
            }

            if (!rowLists.isEmpty()) {
                rowLists.clear();
            }

            try {


                Log.e("Start wale","AAHHOO");

                // execute().get() blocks this thread until the fetch ends. The handler was created
                // in the constructor on the poll thread, so this wait runs there. The fetcher
                // appends to the lists cleared above, so they hold only this poll's sheets when it
                // returns.
                String dataSheetListStatus = new SheetListFetcher().execute(credentials).get();
                // i walks the parallel lists from SheetListFetcher; each pass sets the shared
                // fields RowCountFetcher reads, then waits for it.
                for (int i = 0; i < sheetIds.size(); i++) {

                   // Example: spreadsheet id "abc", sheet name "Sheet1" and column range "A:C"
                   // give "Single_Sheets/abc/Sheet1!A:C". Both ids and names are trimmed and the name
                   // is URL-encoded, but the range is not.
                   sheetUrlPath = "Single_Sheets/" + spreadSheetIds.get(i).trim()
                            + "/" + Uri.encode(sheetNames.get(i).trim()) + "!" +
                            smartViewColumns.get(i);



                    // smart_view_rows is parsed as an int; text that is not an integer throws
                    // NumberFormatException, which ends this poll in the catch below.
                    previousRowCount = new Integer(smartViewRows.get(i));
                    // Blocks until the row fetch ends, so sheetRowCount and collectedRowLists hold
                    // this sheet's values when the next lines read them.
                    String dataRowsStatus = new RowCountFetcher().execute(credentials).get();
                    rowCounts.add(sheetRowCount);

                    // Adds a reference to sheetIds itself rather than the id at i, so each entry
                    // is the full id list. Example: sheets x and y make sheetIdLists [[x,y],[x,y]]
                    // once saved. rowLists likewise holds collectedRowLists once per sheet.
                    sheetIdLists.add(sheetIds);
                    rowLists.add(collectedRowLists);



                    Log.e("Collection Khali", " yes" + collectedRowLists.get(i));
                    Log.e("PROPER LENGTH", " yes" + rowCounts.get(i));



                }


                   // These keys must match those written by both save blocks below:
                   // RowWaliArrayList holds per-sheet counts, savedSheetInDtatbase the id lists
                   // and savedCollectionsOfRowsWithColumn the first-column value lists.
                   savedRowsJson = prefs.getString("RowWaliArrayList","");

                   savedSheetsJson = prefs.getString("savedSheetInDtatbase","");
                   rowCountsJson = prefs.getString("savedCollectionsOfRowsWithColumn","");

                   rowsLengthPref = prefs.getString("rowsLength","");

                   // A raw ArrayList type makes Gson build nested ArrayLists and read JSON numbers
                   // as Double, which is why saved counts are rounded back to int below.
                   Type type=new TypeToken<ArrayList>(){}.getType();
                   rowsFromPrefs =gson.fromJson(savedRowsJson,type);

                   savedSheetsList = gson.fromJson(savedSheetsJson,type);

                   savedColumnsList = gson.fromJson(rowCountsJson,type);

                   // Aliases, not copies: clearing either name later clears the one shared list.
                   savedSheets = savedSheetsList;
                   savedRows=rowsFromPrefs;
                   savedColumns=savedColumnsList;


                // Second pass over the same sheets, comparing each with the state read above.
                for (int i = 0; i < sheetIds.size(); i++) {


                    Log.e("COMING IN LOOP", "COMING IN LOOP");

                    // Only a stored rowsLength of exactly "0" takes this save-only branch; every
                    // other stored value goes to the comparison.
                    if(rowsLengthPref.trim().equals("0")){

                        Log.e("COMING IN LOOP 0", "COMING IN LOOP 0");

                        // This local Gson shadows the field; both are default instances, so they
                        // serialize alike.
                        Gson gson = new Gson();

                        /** saving  **/
                        prefs_editor.putString("rowsLength", ""+ rowValues.size());


                        // Like rowsLength just above, which takes the size of the last fetched
                        // sheet's rowValues, these values come from lists filled in the first
                        // loop, so each pass of this loop writes the same JSON.
                        String savedRowsWali = gson.toJson(rowCounts);
                        prefs_editor.putString("RowWaliArrayList", "" + savedRowsWali);
                        String savedCollectionsOfSheets = gson.toJson(sheetIdLists);
                        prefs_editor.putString("savedSheetInDtatbase", "" + savedCollectionsOfSheets);
                        String savedCollectionsOfRowsWithColumn = gson.toJson(rowLists);
                        prefs_editor.putString("savedCollectionsOfRowsWithColumn", "" + savedCollectionsOfRowsWithColumn);
                        // commit writes synchronously, so the values are on disk before the next
                        // sheet is handled.
                        prefs_editor.commit();

                    }else {


                        Log.e("COMING IN Secoond TIME", "COMING IN ELSE");

                        // savedSheets holds one copy of the last poll's id list per saved sheet,
                        // so element 0 is that full list; k below indexes it together with
                        // savedRows and savedColumns.
                        ArrayList appropriateSheet = (ArrayList) savedSheets.get(0);


                        String currentSheet = sheetIds.get(i);
                        // Each entry of rowLists is collectedRowLists, so taking element i of it
                        // gives the rowValues list fetched for sheet i when every fetch succeeded.
                        ArrayList currentColumn = (ArrayList) rowLists.get(i);


                         // Example: sheets x and y fetched as [A,B] and [C] give collectedRowLists
                         // [[A,B],[C]]; for i = 1 this reads [C].
                         ArrayList currentRowValues =(ArrayList)currentColumn.get(i);
                        // Parsed from the int stored in rowCounts via toString; it is
                        // sheetRowCount, so it counts the header row too.
                        int collectionLength = new Integer(rowCounts.get(i).toString());

                        // k is a sheet's index in the last poll's lists; only the k whose saved id
                        // equals the current sheet id leads to a comparison.
                        for (int k = 0; k < appropriateSheet.size(); k++) {

                           // Both reads run for every k before the id test, so the saved count and
                           // value lists need at least as many entries as the saved id list.
                           // Example: a stored 12 comes back from Gson as 12.0 and rounds to 12.
                           Double cellRaw =new Double(savedRows.get(k).toString());
                            // savedColumns holds one copy of the last poll's collectedRowLists per
                            // sheet, so element k of copy k is the saved first-column list of
                            // saved sheet k.
                            ArrayList savedRowValues = (ArrayList) ((ArrayList) savedColumns.get(k)).get(k);

                        int savedRowCount = (int) Math.round(cellRaw);

                            if (appropriateSheet.get(k).toString().equals(currentSheet)) {

                                StringBuilder sb = new StringBuilder();


                                // Equal counts compare first-column values position by position, a
                                // higher count means rows were added and a lower one means rows
                                // were deleted; the three cases post to channels ch_3, ch_2 and
                                // ch_1.
                                if (savedRowCount == collectionLength) {

                                 /*  comparing eldest column to latest column  */

                                    Log.e("Succesful Matched", "HE HE " + appropriateSheet.get(k));
                                    Log.e("ROW are equal", "INCREASED ROWS" + currentSheet);

                                    // j runs over the current list and reads the saved list at the
                                    // same position, so the saved one needs at least as many
                                    // entries. Example: saved [A,B] and current [A,C] append "Row
                                    // no. : C" and a blank line, naming the current cell value
                                    // rather than a row index.
                                    for (int j = 0; j<currentRowValues.size(); j++) {

                                        String savedCell = savedRowValues.get(j).toString();
                                        String currentCell = currentRowValues.get(j).toString();


                                        if (!savedCell.equals(currentCell)) {


                                            Log.e("getting" + savedCell, "Has actaual" + currentCell);
                                            Log.e("Succesful Matched", " not EQUAL ROWS");
                                            sb.append("Row no. : "+currentCell+"\n");
                                            sb.append("\n");
                                        }


                                    }

                                    Log.e("Succesful Matched", "EQUAL ROWS" + sb.toString());
                                    // amendMessages keeps this builder until the next poll clears
                                    // it.
                                    amendMessages.add(sb);

                                    // The message is this sheet's own builder.
                                    if(!sb.toString().isEmpty()) {

                                        // Extras carry all eight fields of sheet i so the opened
                                        // screen can load that sheet; the fullView lists are raw,
                                        // so their entries go through toString.
                                        Bundle sendingData = new Bundle();
                                        // Index i is used here, so the extras describe the sheet
                                        // at position i in this poll's lists.
                                        sendingData.putString("spreadSheetName", spreadSheetNames.get(i));
                                        sendingData.putString("spreadSheetId", spreadSheetIds.get(i));
                                        sendingData.putString("sheetName", sheetNames.get(i));
                                        sendingData.putString("sheetId", sheetIds.get(i));
                                        sendingData.putString("smartViewColumn", smartViewColumns.get(i));
                                        sendingData.putString("smartViewRows", smartViewRows.get(i));
                                        sendingData.putString("fullViewColumn", fullViewColumns.get(i).toString());
                                        sendingData.putString("fullViewRows", fullViewRows.get(i).toString());

                                        // The activity is found by its action alone, and NEW_TASK
                                        // is needed because the start comes from outside any
                                        // activity.
                                        Intent sheetInt = new Intent();
                                        sheetInt.putExtras(sendingData);
                                        sheetInt.setAction("com.melteza.samparkclient.postlogin.SHEETVIEWTABLE");

                                        sheetInt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);


                                        // A request code from the truncated current time keeps
                                        // PendingIntents apart; with the same request code and an
                                        // equal intent they would share one entry, and
                                        // FLAG_UPDATE_CURRENT would replace the earlier extras.
                                        PendingIntent contentIntent = PendingIntent.getActivity(MyService.this,
                                                (int) System.currentTimeMillis(),
                                                sheetInt, PendingIntent.FLAG_UPDATE_CURRENT);


                                        String channelid_id = "ch_3";

                                        NotificationCompat.Builder notification_builder =
                                                new NotificationCompat.Builder(MyService.this, channelid_id)
                                                        .setContentTitle("Rows are Amended in Sheet : " + sheetNames.get(i))
                                                        .setContentText(sb + "")
                                                        .setPriority(NotificationCompat.PRIORITY_MAX)
                                                        .setStyle(new NotificationCompat.BigTextStyle())
                                                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                                                        .setSmallIcon(R.mipmap.ic_launcher)
                                                        .setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE)
                                                        .setColor(ContextCompat.getColor(MyService.this, R.color.colorAccent))
                                                        .setContentIntent(contentIntent)
                                                        .setAutoCancel(true);


                                /* random id  */

                                        int id = (int) (new Date().getTime()); // random id for each notification
                                        Random r = new Random();
                                        // Truncated time plus two draws of 0 to 4454 each, so the
                                        // id lands 0 to 8908 above it; a new id keeps earlier
                                        // notifications from being replaced.
                                        int notificationId = id + r.nextInt(4455) + r.nextInt(4455);

                                        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                                        // Creating a channel whose id already exists does not add
                                        // a second channel, so this can run on every notification.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            NotificationChannel notificationChannel = new NotificationChannel(channelid_id,
                                                    "Channel human readable title",
                                                    NotificationManager.IMPORTANCE_HIGH);
                                            notificationChannel.setLightColor(Color.BLUE);
                                            notificationChannel.setShowBadge(true);
                                            manager.createNotificationChannel(notificationChannel);

                                        }

                                        manager.notify(notificationId, // id of the notification
                                                notification_builder.build());      // the builder we created above

                                    }


                                } else if(collectionLength>savedRowCount){

                                    /*Rows added >>>>>>>>>>>>>>>>*/

                                    sb.append("New Row is added in Sheet : "+ sheetNames.get(i)+"\n");
                                    // Added rows: the title names the sheet, the body text is left
                                    // empty, and sb holds only one line for amendMessages.
                                    Log.e("Succesful Matched", "HE HE " + appropriateSheet.get(k));
                                    Log.e("ROW are ADDED", "INCREASED ROWS" + currentSheet);

                                    amendMessages.add(sb);

                                    // The builder was just given text, so this test passes.
                                    if(!sb.toString().isEmpty()) {

                                        Bundle sendingData = new Bundle();
                                        sendingData.putString("spreadSheetName", spreadSheetNames.get(i));
                                        sendingData.putString("spreadSheetId", spreadSheetIds.get(i));
                                        sendingData.putString("sheetName", sheetNames.get(i));
                                        sendingData.putString("sheetId", sheetIds.get(i));
                                        sendingData.putString("smartViewColumn", smartViewColumns.get(i));
                                        sendingData.putString("smartViewRows", smartViewRows.get(i));
                                        sendingData.putString("fullViewColumn", fullViewColumns.get(i).toString());
                                        sendingData.putString("fullViewRows", fullViewRows.get(i).toString());

                                        Intent sheetInt = new Intent();
                                        sheetInt.putExtras(sendingData);
                                        sheetInt.setAction("com.melteza.samparkclient.postlogin.SHEETVIEWTABLE");

                                        sheetInt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);


                                        PendingIntent contentIntent = PendingIntent.getActivity(MyService.this,
                                                (int) System.currentTimeMillis(),
                                                sheetInt, PendingIntent.FLAG_UPDATE_CURRENT);


                                        String channelid_id = "ch_2";

                                        NotificationCompat.Builder notification_builder =
                                                new NotificationCompat.Builder(MyService.this, channelid_id)
                                                        .setContentTitle("New Row is added in Sheet : " + sheetNames.get(i))
                                                        .setContentText( "")
                                                        .setPriority(NotificationCompat.PRIORITY_MAX)
                                                        .setStyle(new NotificationCompat.BigTextStyle())
                                                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                                                        .setSmallIcon(R.mipmap.ic_launcher_foreground)
                                                        .setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE)
                                                        .setColor(ContextCompat.getColor(MyService.this, R.color.colorAccent))
                                                        .setContentIntent(contentIntent)
                                                        .setAutoCancel(true);


                                /* random id  */

                                        int id = (int) (new Date().getTime()); // random id for each notification
                                        Random r = new Random();
                                        // Draws of 0 to 11875 and 0 to 691584 put the id 0 to
                                        // 703459 above the truncated time.
                                        int notificationId = id + r.nextInt(11876) + r.nextInt(691585);

                                        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            NotificationChannel notificationChannel = new NotificationChannel(channelid_id,
                                                    "Channel human readable title",
                                                    NotificationManager.IMPORTANCE_HIGH);
                                            notificationChannel.setLightColor(Color.BLUE);
                                            notificationChannel.setShowBadge(true);
                                            manager.createNotificationChannel(notificationChannel);

                                        }

                                        manager.notify(notificationId, // id of the notification
                                                notification_builder.build());      // the builder we created above

                                    }



                                }


                               else if(collectionLength<savedRowCount){

                                    // Deleted rows: only a line naming the sheet is built, with no
                                    // per-row detail.
                                    Log.e("Succesful Matched", "HE HE " + appropriateSheet.get(k));
                                    Log.e("ROW are deleted", "INCREASED ROWS" + currentSheet);

                                    /** Rows deletion >>>>>>>>>>>>>>>**/

                                   sb.append("Rows are deleted in Sheet : " + sheetNames.get(i)+"\n");


                                    Log.e("Succesful Matched", "Decreased  ROWS" );

                                    amendMessages.add(sb);


                                 if(!sb.toString().isEmpty()) {
                                     /* sending data through intent to the sheet view table activity  */

                                     Bundle sendingData = new Bundle();
                                     sendingData.putString("spreadSheetName", spreadSheetNames.get(i));
                                     sendingData.putString("spreadSheetId", spreadSheetIds.get(i));
                                     sendingData.putString("sheetName", sheetNames.get(i));
                                     sendingData.putString("sheetId", sheetIds.get(i));
                                     sendingData.putString("smartViewColumn", smartViewColumns.get(i));
                                     sendingData.putString("smartViewRows", smartViewRows.get(i));
                                     sendingData.putString("fullViewColumn", fullViewColumns.get(i).toString());
                                     sendingData.putString("fullViewRows", fullViewRows.get(i).toString());

                                     Intent sheetInt = new Intent();
                                     sheetInt.putExtras(sendingData);
                                     sheetInt.setAction("com.melteza.samparkclient.postlogin.SHEETVIEWTABLE");

                                     sheetInt.putExtras(sendingData);
                                     sheetInt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                                     PendingIntent contentIntent = PendingIntent.getActivity(MyService.this,
                                             (int) System.currentTimeMillis(),
                                             sheetInt, PendingIntent.FLAG_UPDATE_CURRENT);


                                     String channelid_id = "ch_1";

                                     NotificationCompat.Builder notification_builder =
                                             new NotificationCompat.Builder(MyService.this, channelid_id)
                                                     .setContentTitle("Rows Deleted Alert for  : " + sheetNames.get(i))
                                                     .setContentText("" + sb)
                                                     .setPriority(NotificationCompat.PRIORITY_MAX)
                                                     .setStyle(new NotificationCompat.BigTextStyle())
                                                     .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                                                     .setSmallIcon(R.mipmap.ic_launcher_foreground)
                                                     .setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE)
                                                     .setColor(ContextCompat.getColor(MyService.this, R.color.colorAccent))
                                                     .setContentIntent(contentIntent)
                                                     .setAutoCancel(true);


                                /* random id  */
                                     int id = (int) (new Date().getTime()); // random id for each notification
                                     Random r = new Random();
                                     // Same id range as the added-rows case.
                                     int notificationId = id + r.nextInt(11876) + r.nextInt(691585);

                                     NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                                     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                         NotificationChannel notificationChannel = new NotificationChannel(channelid_id,
                                                 "Channel human readable title",
                                                 NotificationManager.IMPORTANCE_HIGH);
                                         notificationChannel.setLightColor(Color.BLUE);
                                         notificationChannel.setShowBadge(true);
                                         manager.createNotificationChannel(notificationChannel);

                                     }

                                     manager.notify(notificationId, // id of the notification
                                             notification_builder.build());      // the builder we created above

                                 }

                                }


                            }
                        }

                        /** saving  **/

                        Gson gson = new Gson();

                        // After the comparison the same four keys as in the save-only branch are
                        // written, so the next poll compares against this poll's values.
                        prefs_editor.putString("rowsLength", ""+rowValues.size());

                        String savedRowsWali = gson.toJson(rowCounts);
                        prefs_editor.putString("RowWaliArrayList", "" + savedRowsWali);
                        String savedCollectionsOfSheets = gson.toJson(sheetIdLists);
                        prefs_editor.putString("savedSheetInDtatbase", "" + savedCollectionsOfSheets);
                        String savedCollectionsOfRowsWithColumn = gson.toJson(rowLists);
                        prefs_editor.putString("savedCollectionsOfRowsWithColumn", "" + savedCollectionsOfRowsWithColumn);


                        // Synchronous write, on the poll thread.
                        prefs_editor.commit();


                    }

                     }


                    // Runs once after both loops; savedSheets, savedRows and savedColumns point to
                    // the lists cleared first, so their checks find them already empty.
                    if(!rowsFromPrefs.isEmpty()){
                        rowsFromPrefs.clear();
                    }

                    if(!savedSheetsList.isEmpty()){
                        savedSheetsList.clear();
                    }

                    if(!savedColumnsList.isEmpty()){
                        savedColumnsList.clear();
                    }

                    if (!savedSheets.isEmpty()) {
                        savedSheets.clear();
                    }

                    if (!savedRows.isEmpty()) {
                        savedRows.clear();
                    }

                    if (!savedColumns.isEmpty()) {
                        savedColumns.clear();
                    }

                } catch (Exception e) {
                    // Any failure in the poll, a fetch, parse or index error, lands here and skips
                    // the remaining sheets and the save.
                    e.printStackTrace();


                }

                // Run the same check again in ten minutes
                handler.postDelayed(pollTask, 10*60*1000);
            }
        }




    /** Method to fetch all the sheets of the user **/
    public class SheetListFetcher extends AsyncTask<String, Integer, String> {
        /**
         * Fetches the user's sheet list with Basic auth and appends one entry per sheet to the
         * eight parallel lists. Returns the HTTP status as text, or "0" if no response code was
         * read.
         */
        @Override
        public String doInBackground(String... params) {

            HttpURLConnection con2 = null;

            int responseCode1 = 0;
            String base64 = null;
            try {
                // NO_WRAP: a trailing newline would make the Authorization header invalid.
                base64 = Base64.encodeToString(params[0].getBytes("UTF-8"), Base64.NO_WRAP);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                URL url = null;

                // GET on the server_link resource string followed by this fixed path.
                url = new URL(getString(R.string.server_link)+"User_shet_list");

                con2 = (HttpURLConnection) url.openConnection();
                con2.setRequestMethod("GET");


                //add header
                con2.setReadTimeout(20000);
                // 20000 ms each for connecting and for reading.
                con2.setConnectTimeout(20000);
                con2.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                con2.setRequestProperty("Expect", "100-continue");
                // Basic scheme: Base64 of the credentials string. Example: user:pw becomes
                // dXNlcjpwdw==.
                con2.addRequestProperty("Authorization", "Basic " + base64);
                // getResponseCode sends the request; getInputStream below throws for status 400
                // and above, so such replies end in the catch and only the code is returned.
                responseCode1 = con2.getResponseCode();


                System.out.println("Response Code :: " + responseCode1);
                InputStream inputStream;
                inputStream = con2.getInputStream();


                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                StringBuilder result = new StringBuilder();
                // Lines are joined with newlines, which the JSON parser treats as whitespace.
                while ((line = br.readLine()) != null) {
                    result.append(line).append('\n');
                }


                Log.d("GETTING SUB USER DATA", "" + result);
                // The body must be a JSON object with a data array; anything else throws, leaving
                // the lists as far as they were filled.
                JSONObject json = new JSONObject(result.toString());

                JSONArray jsonArray = json.getJSONArray("data");

                // Each object must carry all eight keys; getString throws on a missing one, and
                // fields already appended for that object stay, so the lists can end up with
                // different lengths.
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject obj = jsonArray.getJSONObject(i);

                    String spreadSheetName = obj.getString("spreadsheet_name");
                    spreadSheetNames.add(spreadSheetName);

                    String spreadSheetId = obj.getString("spreadsheet_id");
                    spreadSheetIds.add(spreadSheetId);

                    String sheet_id = obj.getString("sheet_id");
                    sheetIds.add(sheet_id);

                    String sheetnamesofspreadsheet = obj.getString("sheet_name");
                    sheetNames.add(sheetnamesofspreadsheet);

                    String sVColumns = obj.getString("smart_view_column_range");
                    smartViewColumns.add(sVColumns);
                    String sVRows = obj.getString("smart_view_rows");
                    smartViewRows.add(sVRows);


                    // These locals shadow the fields of the same name, so the fields are reached
                    // through MyService.this.
                    String fullViewColumns = obj.getString("full_view_column_range");
                    MyService.this.fullViewColumns.add(fullViewColumns);
                    String fullViewRows = obj.getString("full_view_rows");
                    MyService.this.fullViewRows.add(fullViewRows);



                }






            } catch (Exception e) {
                e.printStackTrace();

            }


            return responseCode1 + "";
        }

        /**
         * Does nothing beyond the superclass; PollTask takes the result from get() instead.
         */
        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /** Method to fetch all the information of the selected sheet **/
    public class RowCountFetcher extends AsyncTask<String, Integer, String> {
        /**
         * Fetches the rows of the sheet at sheetUrlPath, records the row count in currentRowCount
         * and sheetRowCount, and appends the first-column values of rows from rowDelta upward to
         * collectedRowLists.
         */
        @Override
        public String doInBackground(String... params) {

            HttpURLConnection con5 = null;

            int responseCode1 = 0;
            String base64 = null;
            try {
                base64 = Base64.encodeToString(params[0].getBytes("UTF-8"), Base64.NO_WRAP);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                URL url = null;

                Log.e("Getting Sheet", sheetUrlPath + "");
                // sheetUrlPath is read from the field here, so it must already hold this sheet's
                // path.
                url = new URL(getString(R.string.server_link) + sheetUrlPath);

                con5 = (HttpURLConnection) url.openConnection();
                con5.setRequestMethod("GET");


                //add header
                con5.setReadTimeout(20000);
                con5.setConnectTimeout(20000);

                con5.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                con5.setRequestProperty("Expect", "100-continue");
                con5.addRequestProperty("Authorization", "Basic " + base64);
                responseCode1 = con5.getResponseCode();


                System.out.println("Response Code :: " + responseCode1);
                InputStream inputStream = null;

                inputStream = con5.getInputStream();

                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                StringBuilder result = new StringBuilder();
                while ((line = br.readLine()) != null) {
                    result.append(line).append('\n');
                }

                Log.d("GETTING SUB USER DATA", "" + result);
                JSONObject json = new JSONObject(result.toString());

                JSONArray jsonArray = json.getJSONArray("data");
                // The count includes row 0, the header row.
                currentRowCount = jsonArray.length();
                Log.e("TOTAL ROWS ", " " + currentRowCount);

                // Example: previousRowCount 5 and 8 rows fetched give rowDelta 3; 5 previous with
                // 4 or 5 fetched gives 1, which skips only the header row.
                if(currentRowCount > previousRowCount){
                    rowDelta = currentRowCount-previousRowCount;
                    Log.e("TOTAL ROWS if badi ", " " + rowDelta);
                }
                else if(currentRowCount <= previousRowCount){
                    rowDelta = 1;
                    Log.e("TOTAL ROWS spreadsh", " " + currentRowCount);
                    Log.e("TOTAL ROWS if chotti ", " " + rowDelta);

                }

                // Element 0 is taken as the header; an empty data array throws here, so no
                // rowValues is added for this sheet.
                JSONArray headerRow = (JSONArray) jsonArray.get(0);
                headerCount = headerRow.length();
                Log.e("Header if chotti ", " " + headerCount);

                for (int i = 0; i < headerRow.length(); i++) {

                    headers.add(headerRow.get(i));

                }
                ArrayList columnValues = new ArrayList();
                // A fresh list each call, since the previous one is already held in
                // collectedRowLists.
                rowValues = new ArrayList();


                sheetRowCount = jsonArray.length();

                // Walks from the last row down to rowDelta, so the list runs newest first.
                // Example: 8 rows and rowDelta 3 read rows 7, 6, 5, 4 and 3.
                for (int j = jsonArray.length() - 1; j >= rowDelta; j--) {

                      JSONArray row = (JSONArray) jsonArray.get(j);

                    // Only column 0 is kept; a row with no cells throws.
                    firstColumnValue = row.get(0).toString();



                    rowValues.add(firstColumnValue);


                    Log.e("column0","" +firstColumnValue);



                }

                // Reached only when the whole response parsed; a failed call adds no entry for its
                // sheet.
                collectedRowLists.add(rowValues);

                Log.e("Collection of rows", "" + rowValues.size());

            } catch (Exception e) {
                e.printStackTrace();

            }


            // "0" when the connection failed before a response code was read.
            return responseCode1 + "";
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }



}
