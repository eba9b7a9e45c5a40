/*
 * Scans external storage for CSV files and shows them in a picker dialog, either to import a
 * chosen file's rows into the database as transactions or items, or to open it in another app for
 * preview. Each of the three buttons bound in onResume starts its own AsyncTask. The task's
 * background step replaces the shared list field with a fresh scan, and its onPostExecute on the
 * main thread reads that list. It then asks again for storage permission, reports that no files
 * were found, or shows a dialog whose adapter wraps the list. Picking a file in an import dialog
 * checks the header row first, then writes each data row through the helper built with the
 * activity, which onDestroy closes.
 */
package ankit.inventory.ankitarora.inventorymanagementsimple;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import ankit.inventory.ankitarora.inventorymanagementsimple.database.MySqliteHelper;
import ankit.inventory.ankitarora.inventorymanagementsimple.utils.AppUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.opencsv.CSVReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class ImportData extends AppCompatActivity {

    private AdView mAdView;
    private ProgressBar spinner;
    /**
     * Built when the activity object is constructed and used by both import dialogs. It is closed
     * in onDestroy.
     */
    MySqliteHelper dbHelper  = new MySqliteHelper(MyApp.getContext());

    /**
     * Rebuilt by each task's onPostExecute over the current list, so only the most recent dialog's
     * adapter is kept here.
     */
    ArrayAdapter<File> filesAdapter = null ;
    /**
     * Replaced, not appended to, by each task's doInBackground. AsyncTask runs the same task's
     * onPostExecute after that step, on the main thread, where the list is read.
     */
    ArrayList<File> list = new ArrayList<File>();
    /**
     * Tested in every onPostExecute. The code asks for it again only when it is missing and the
     * scan found nothing.
     */
    String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_data);

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar. The resulting
        // exception is caught and reported with a toast instead of ending onCreate.
        try {
            // Set the action bar back button to look like an up button
            actionBar.setDisplayHomeAsUpEnabled(true);
        } catch(Exception e) {
            Toast.makeText(MyApp.getContext(), "Not Supported", Toast.LENGTH_SHORT).show();
        }

        // A fresh ad request is built and loaded once per creation, not on each resume.
        mAdView = (AdView) findViewById(R.id.adView_import_data);
        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);

        spinner=(ProgressBar)findViewById(R.id.progressBar_import);
        // Get User Storage Permissions
        AppUtils.checkAndRequestPermissions(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are set again on every resume, and each replaces the previous one, so one tap
        // still starts one task. Hiding the spinner here also hides it for a scan still running
        // when the user returns.
        spinner.setVisibility(View.GONE);

        Button buttonImportTransaction = (Button) findViewById(R.id.button_import_transaction);
        buttonImportTransaction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                importTransactionFile();
            }
        });

        Button buttonImportItem = (Button) findViewById(R.id.button_import_item);
        buttonImportItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                importItemFile();
            }
        });

        Button buttonPreviewItem = (Button) findViewById(R.id.button_preview_item_file);
        buttonPreviewItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewFile();
            }
        });
    }

    /**
     * Returns a new list on each call. When storage is mounted, read-write or read-only, the whole
     * external storage root is walked by getfile. Any other state yields an empty list, which
     * onPostExecute reports as no CSV files or as a missing permission.
     */
    public ArrayList<File> getAllCSVFilesOnSDCard() {

        ArrayList<File> list = new ArrayList<File>();
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return getfile(Environment.getExternalStorageDirectory(),list);
        }

        return list;
    }

    public void importTransactionFile(){
        // Each tap creates a new task, because an AsyncTask instance can be executed only once.
        new ImportTransactionTask().execute();
    }

    public void importItemFile(){
        new ImportItemTask().execute();
    }

    public void previewFile(){
        new PreviewTask().execute();
    }

    /**
     * Depth-first walk that adds each file whose name ends in lower-case .csv to the list it is
     * given, and returns that same list. The suffix check is case-sensitive, so data.CSV is
     * skipped. listFiles returns null for an unreadable directory, and such entries are passed
     * over without error.
     */
    public ArrayList<File> getfile(File file, ArrayList<File> list) {
        File listFile[] = file.listFiles();
        if (listFile != null && listFile.length > 0) {
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isDirectory()) {
                    // The recursive result is ignored because the same list object is filled in
                    // place.
                    getfile(listFile[i],list);
                }
                else if (listFile[i].getName().endsWith(".csv")) {
                    list.add(listFile[i]);
                }
            }
        }
        return list;
    }

    // Lists the CSV files and imports the chosen transaction file
    class ImportTransactionTask extends AsyncTask<String, Integer, Boolean> {
        /**
         * Runs on the main thread before the scan. The spinner shown here is hidden again in
         * onPostExecute.
         */
        @Override
        protected void onPreExecute() {
            spinner.setVisibility(View.VISIBLE);
            Toast.makeText(MyApp.getContext(), getString(R.string.wait_for_csv_files), Toast.LENGTH_SHORT).show();
            super.onPreExecute();
        }
        @Override
        protected void onPostExecute(Boolean result) {
            spinner.setVisibility(View.GONE);

            // Three outcomes. If permission is missing and nothing was found, permission is
            // requested again. If the list is otherwise empty, a no-files toast appears. Otherwise
            // the picker is shown, which includes a missing permission with a non-empty list.
            if (checkCallingOrSelfPermission(permission)
                    != PackageManager.PERMISSION_GRANTED && list.isEmpty()) {
                Toast.makeText(MyApp.getContext(), getString(R.string.provide_storage_permissions), Toast.LENGTH_SHORT).show();
                AppUtils.checkAndRequestPermissions(ImportData.this);
            }
            else if(list.isEmpty()){
                Toast.makeText(MyApp.getContext(), getString(R.string.no_csv_files), Toast.LENGTH_SHORT).show();
            }
            else {

                AlertDialog.Builder builder = new AlertDialog.Builder(ImportData.this);
                // Get the layout inflater
                LayoutInflater inflater = getLayoutInflater();
                // Pass null as the parent view because its going in the dialog layout
                final View view = inflater.inflate(R.layout.dialog_layout, null);
                ListView files = (ListView)view.findViewById(R.id.dialoglist);

                // ArrayAdapter renders each File through toString, so each row shows the file's
                // full path.
                filesAdapter = new ArrayAdapter<File>(ImportData.this,android.R.layout.simple_list_item_1, list);
                try {
                    files.setAdapter(filesAdapter);
                } catch (Exception e) {
                }

                // Set the layout for the dialog
                builder.setView(view);

                // On click listener for each list item
                files.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int which, long arg3) {

                        // The item comes from the adapter, so it is the File held in list at that
                        // position.
                        File f = (File)arg0.getItemAtPosition(which);

                    // Comma separator, double-quote quote character and no skipped lines, so the
                    // first readNext returns the header row. The reader and its FileReader are
                    // closed when the block ends, including on failure.
                    try (CSVReader reader = new CSVReader(new FileReader(f), ',', '"', 0)) {
                        String[] line;
                        //Check type of the transaction csv file
                        line = reader.readNext();
                        // The header must be exactly one of three forms. The first is item_name,
                        // timestamp, transaction_type, item_spent. The second adds Description.
                        // The third adds the ten columns Description through Cost Price in the
                        // listed order. Names are compared case-sensitively, so a 13- or 15-column
                        // header, or Item_Name, leads to the not-correct toast with nothing
                        // imported.
                        if(line != null && (line.length == 4 || line.length == 5 || line.length == 14) && line[0].equals("item_name") &&  line[1].equals("timestamp") && line[2].equals("transaction_type") && line[3].equals("item_spent") && (line.length == 4 || (line.length == 5 && line[4].equals("Description")) || (line.length == 14 && line[4].equals("Description") && line[5].equals("Selling Price") && line[6].equals("Discount") && line[7].equals("Tax") && line[8].equals("Invoice Number") && line[9].equals("Customer Name") && line[10].equals("Customer Description") && line[11].equals("Customer Address") && line[12].equals("Customer Contact") && line[13].equals("Cost Price")))){
                            // All remaining rows after the header are read into memory at once.
                            List<String[]> content = reader.readAll();
                            // Insert the rows as transactions
                            Toast.makeText(MyApp.getContext(), getString(R.string.importing_data), Toast.LENGTH_SHORT).show();

                                // Rows are not held to the header's width. Each row is dispatched
                                // on its own length, so rows of 6 to 13 fields are accepted even
                                // under a 4-column header.
                                for (String[] row : content) {
                                    // A row with fewer than four fields throws
                                    // ArrayIndexOutOfBoundsException here. The outer catch then
                                    // shows the error toast and ends the loop, while rows already
                                    // written stay in the database.
                                    if( row[0] != null && row[1] != null && row[2] != null && row[3] != null ){
                                        if(row.length == 4) {

                                            System.out.println(row[0] + " " + row[1] + " " + row[2] + " " + row[3] );
                                            // The argument order differs from the column order:
                                            // transaction_type first, then item_name, then
                                            // item_spent as an int, then timestamp. The quantity
                                            // is parsed as a double and truncated toward zero, so
                                            // 3.9 becomes 3 and -2.5 becomes -2. Text that is not
                                            // a number throws NumberFormatException, caught below.
                                            // Example: Pen,T1,OUT,3.9 gives createTransaction(OUT,
                                            // Pen, 3, T1) plus ten nulls.
                                            dbHelper.createTransaction(row[2], row[0], (int)Double.parseDouble(row[3]), row[1], null,null,null,null,null,null,null,null,null,null);
                                        }
                                        else if(row.length == 5) {

                                            System.out.println(row[0] + " " + row[1] + " " + row[2] + " " + row[3] + " "+row[4]);
                                            // The fifth field fills the Description position, and
                                            // the nine later arguments are null.
                                            dbHelper.createTransaction(row[2], row[0], (int)Double.parseDouble(row[3]), row[1], row[4],null,null,null,null,null,null,null,null,null);
                                        }
                                        else if(row.length == 6) {

                                            System.out.println(row[0] + " " + row[1] + " " + row[2] + " " + row[3] + " "+row[4] + " "+row[5]);
                                            // Optional fields fill the trailing arguments in
                                            // header order: Description, Selling Price, Discount,
                                            // Tax, Invoice Number, Customer Name, Customer
                                            // Description, Customer Address, Customer Contact,
                                            // Cost Price. Positions the row lacks are passed as
                                            // null.
                                            dbHelper.createTransaction(row[2], row[0], (int)Double.parseDouble(row[3]), row[1], row[4], row[5], null,null,null,null,null,null,null,null);
                                        }
                                        else if(row.length == 7) {

                                            System.out.println(row[0] + " " + row[1] + " " + row[2] + " " + row[3] + " "+row[4] + " "+row[5] + " "+row[6]);
                                            dbHelper.createTransaction(row[2], row[0], (int)Double.parseDouble(row[3]), row[1], row[4], row[5], row[6],null,null,null,null,null,null,null);
                                        }
                                        else if(row.length == 8) {
                                            dbHelper.createTransaction(row[2], row[0], (int)Double.parseDouble(row[3]), row[1], row[4], row[5], row[6], row[7],null,null,null,null,null,null);
                                        }
                                        else if(row.length == 9) {
                                            dbHelper.createTransaction(row[2], row[0], (int)Double.parseDouble(row[3]), row[1], row[4], row[5], row[6], row[7], row[8],null,null,null,null,null);
                                        }
                                        else if(row.length == 10) {
                                            dbHelper.createTransaction(row[2], row[0], (int)Double.parseDouble(row[3]), row[1], row[4], row[5], row[6], row[7], row[8], row[9],null,null,null,null);
                                        }
                                        else if(row.length == 11) {
                                            dbHelper.createTransaction(row[2], row[0], (int)Double.parseDouble(row[3]), row[1], row[4], row[5], row[6], row[7], row[8], row[9], row[10],null,null,null);
                                        }
                                        else if(row.length == 12) {
                                            dbHelper.createTransaction(row[2], row[0], (int)Double.parseDouble(row[3]), row[1], row[4], row[5], row[6], row[7], row[8], row[9], row[10], row[11],null,null);
                                        }
                                        else if(row.length == 13) {
                                            dbHelper.createTransaction(row[2], row[0], (int)Double.parseDouble(row[3]), row[1], row[4], row[5], row[6], row[7], row[8], row[9], row[10], row[11], row[12],null);
                                        }
                                        else {
                                            System.out.println(row[0] + " " + row[1] + " " + row[2] + " " + row[3] + " "+row[4] + " "+row[5] + " "+row[6] + " "+row[7] + " "+row[8] + " "+row[9] + " "+row[10] + " "+row[11] + " "+row[12] + " "+row[13]);
                                            // Reached for 14 fields and also for more. Only the
                                            // first 14 are used, and extra fields are dropped.
                                            dbHelper.createTransaction(row[2], row[0], (int)Double.parseDouble(row[3]), row[1], row[4], row[5], row[6], row[7], row[8], row[9], row[10], row[11], row[12], row[13]);
                                        }

                                    }
                                }
                            // Shown only when the loop finishes without an exception.
                            Toast.makeText(MyApp.getContext(), getString(R.string.import_complete), Toast.LENGTH_SHORT).show();
                        }

                        else{
                            Toast.makeText(MyApp.getContext(), getString(R.string.transaction_not_correct), Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch (Exception e){
                        // One handler covers an unreadable file, a short row and a bad number, so
                        // the message names both possibilities.
                        Toast.makeText(MyApp.getContext(), getString(R.string.file_not_found) + " or "+ getString(R.string.item_details_not_correct), Toast.LENGTH_SHORT).show();
                    }
                }
                });

                // Set action buttons
                builder.setNegativeButton(getString(R.string.done), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Done only dismisses the dialog. Imports already run stay in the
                        // database.
                        dialog.cancel();
                    }
                });

                AlertDialog dialog = builder.create();
                // The scan can outlive the screen. Skipping show while the activity is finishing
                // keeps a window from being attached to a closing activity.
                if(!ImportData.this.isFinishing())
                {
                    //show dialog
                    dialog.show();
                }
            }
            super.onPostExecute(result);
        }
        @Override
        protected Boolean doInBackground(String... params) {

            // Runs off the main thread, so the full storage walk happens here. onPostExecute sees
            // the assigned list once this method returns.
            list = getAllCSVFilesOnSDCard();
            try {
                // Holds the result back two seconds after the scan, so the spinner stays visible
                // at least that long.
                Thread.sleep(2000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // onPostExecute never reads the result, so null is returned.
            return null;
        }
    }

    /**
     * Same scan and dialog flow as the transaction task, but a chosen file is read as item rows
     * and each row is passed to mergeItems.
     */
    class ImportItemTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            spinner.setVisibility(View.VISIBLE);
            Toast.makeText(MyApp.getContext(), getString(R.string.wait_for_csv_files), Toast.LENGTH_SHORT).show();
            super.onPreExecute();
        }
        @Override
        protected void onPostExecute(Boolean result) {
            spinner.setVisibility(View.GONE);

            // Same three-way outcome as in the transaction task: ask for permission again, report
            // no files, or show the picker.
            if (checkCallingOrSelfPermission(permission)
                    != PackageManager.PERMISSION_GRANTED && list.isEmpty()) {
                Toast.makeText(MyApp.getContext(), getString(R.string.provide_storage_permissions), Toast.LENGTH_SHORT).show();
                AppUtils.checkAndRequestPermissions(ImportData.this);
            }
            else if(list.isEmpty()){
                Toast.makeText(MyApp.getContext(), getString(R.string.no_csv_files), Toast.LENGTH_SHORT).show();
            }
            else {

                AlertDialog.Builder builder = new AlertDialog.Builder(ImportData.this);
                // Get the layout inflater
                LayoutInflater inflater = getLayoutInflater();
                // Pass null as the parent view because its going in the dialog layout
                final View view = inflater.inflate(R.layout.dialog_layout_items, null);
                ListView files = (ListView)view.findViewById(R.id.dialoglistItems);

                filesAdapter = new ArrayAdapter<File>(ImportData.this,android.R.layout.simple_list_item_1, list);
                try {
                    files.setAdapter(filesAdapter);
                } catch (Exception e) {
                }

                // Set the layout for the dialog
                builder.setView(view);

                // On click listener for each list item
                files.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int which, long arg3) {

                        File f = (File)arg0.getItemAtPosition(which);

                    // Same reader settings as the transaction import, so the first row read is the
                    // header.
                    try (CSVReader reader = new CSVReader(new FileReader(f), ',', '"', 0)) {
                        String[] line;
                        //Check type of the item csv file
                        line = reader.readNext();
                        // Accepted headers are item_name,item_count; those plus
                        // barcode_id,threshold_item_count; or those four plus cost_price. The
                        // match is exact and case-sensitive, and anything else shows the
                        // item-details-not-correct toast.
                        if(line != null && ((line.length == 2 && line[0].equals("item_name") &&  line[1].equals("item_count")) || (line.length == 4 && line[0].equals("item_name") && line[1].equals("item_count") && line[2].equals("barcode_id") && line[3].equals("threshold_item_count")) || (line.length == 5 && line[0].equals("item_name") && line[1].equals("item_count") && line[2].equals("barcode_id") && line[3].equals("threshold_item_count") && line[4].equals("cost_price")))){
                            List<String[]> content = reader.readAll();
                            // Merge the rows into the items
                            Toast.makeText(MyApp.getContext(), getString(R.string.importing_data), Toast.LENGTH_SHORT).show();

                                for (String[] row : content) {
                                    // The null guard covers only 2- and 4-field rows. Rows of 3
                                    // fields, or more than 5, fall through every branch below and
                                    // are skipped silently, whatever the header's width.
                                    if( ( row.length == 2 && ( row[0] == null || row[1] == null ) ) || ( row.length == 4 && ( row[0] == null || row[1] == null || row[2] == null || row[3] == null ) )){
                                        continue;
                                    }
                                    else {
                                        if(row.length == 2) {
                                            // Two-field rows get an empty barcode, a fixed
                                            // threshold of 2 and a null cost price. Counts are
                                            // truncated as for transactions: Pen,12.7 gives
                                            // mergeItems(Pen, 12, empty string, 2, null).
                                            dbHelper.mergeItems(row[0], (int)Double.parseDouble(row[1]),"",2,null);
                                        }
                                        else if(row.length == 4) {
                                            // The threshold is parsed the same way: Pen,5.0,B1,3
                                            // gives mergeItems(Pen, 5, B1, 3, null).
                                            dbHelper.mergeItems(row[0], (int)Double.parseDouble(row[1]),row[2],(int)Double.parseDouble(row[3]),null);
                                        }
                                        else if(row.length == 5) {
                                            // The cost price is passed as the raw string, without
                                            // parsing.
                                            dbHelper.mergeItems(row[0], (int)Double.parseDouble(row[1]),row[2],(int)Double.parseDouble(row[3]),row[4]);
                                        }
                                    }
                                }
                            Toast.makeText(MyApp.getContext(), getString(R.string.import_complete), Toast.LENGTH_SHORT).show();
                        }
                        else{
                            Toast.makeText(MyApp.getContext(), getString(R.string.item_details_not_correct), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // A bad number or unreadable file lands here. The loop stops, and items
                        // merged before the failure are kept.
                        Toast.makeText(MyApp.getContext(), getString(R.string.file_not_found) + " or "+ getString(R.string.item_details_not_correct), Toast.LENGTH_SHORT).show();
                    }
                }
                });

                // Set action buttons
                builder.setNegativeButton(getString(R.string.done), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                AlertDialog dialog = builder.create();
                if(!ImportData.this.isFinishing())
                {
                    //show dialog
                    dialog.show();
                }
            }
            super.onPostExecute(result);
        }
        @Override
        protected Boolean doInBackground(String... params) {

            // Replaces the shared list with a fresh scan, exactly as the transaction task does.
            list = getAllCSVFilesOnSDCard();
            try {
                Thread.sleep(2000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Same scan and dialog flow, but a chosen file is handed to another app through a view intent
     * instead of being imported.
     */
    class PreviewTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            spinner.setVisibility(View.VISIBLE);
            Toast.makeText(MyApp.getContext(), getString(R.string.wait_for_csv_files), Toast.LENGTH_SHORT).show();
            super.onPreExecute();
        }
        @Override
        protected void onPostExecute(Boolean result) {
            spinner.setVisibility(View.GONE);

            // Same three-way outcome as the import tasks.
            if (checkCallingOrSelfPermission(permission)
                    != PackageManager.PERMISSION_GRANTED && list.isEmpty()) {
                Toast.makeText(MyApp.getContext(), getString(R.string.provide_storage_permissions), Toast.LENGTH_SHORT).show();
                AppUtils.checkAndRequestPermissions(ImportData.this);
            }
            else if(list.isEmpty()){
                Toast.makeText(MyApp.getContext(), getString(R.string.no_csv_files), Toast.LENGTH_SHORT).show();
            }
            else {

                AlertDialog.Builder builder = new AlertDialog.Builder(ImportData.this);
                // Get the layout inflater
                LayoutInflater inflater = getLayoutInflater();
                // Pass null as the parent view because its going in the dialog layout
                final View view = inflater.inflate(R.layout.dialog_preview, null);
                ListView files = (ListView)view.findViewById(R.id.dialoglistPreview);

                filesAdapter = new ArrayAdapter<File>(ImportData.this,android.R.layout.simple_list_item_1, list);
                try {
                    files.setAdapter(filesAdapter);
                } catch (Exception e) {
                }

                // Set the layout for the dialog
                builder.setView(view);

                // On click listener for each list item
                files.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int which, long arg3) {

                        File f = (File)arg0.getItemAtPosition(which);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        String typeStr = null;
                        // The stream guess is tried first. If reading fails or the guess is null,
                        // the type falls back to one guessed from the file name.
                        try (FileInputStream sniffed = new FileInputStream(f)) {
                            typeStr = URLConnection.guessContentTypeFromStream(sniffed);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if(typeStr == null) {
                            typeStr = URLConnection.guessContentTypeFromName(f.getName());
                        }
                        // The authority must match a FileProvider declared in the app manifest,
                        // and the file must lie under one of its configured paths, or
                        // getUriForFile throws.
                        Uri contentUri = FileProvider.getUriForFile(ImportData.this, "ankit.inventory.ankitarora.inventorymanagementsimple.provider", f);

                        // typeStr can still be null here, in which case the intent carries the URI
                        // without a MIME type.
                        intent.setDataAndType(contentUri, typeStr);
                        // setFlags replaces any existing flags. The grants let the receiving app
                        // read and write the content URI without its own storage permission.
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        try{
                            // When no installed app handles the intent, ActivityNotFoundException
                            // lands in the catch and a toast is shown instead.
                            startActivity(intent);
                        } catch(Exception e){
                            Toast.makeText(MyApp.getContext(), getString(R.string.no_application_found) + " .csv " + getString(R.string.file) + "!", Toast.LENGTH_LONG).show();
                        }
                    }
                });

                // Set action buttons
                builder.setNegativeButton(getString(R.string.done), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                AlertDialog dialog = builder.create();
                if(!ImportData.this.isFinishing())
                {
                    //show dialog
                    dialog.show();
                }
            }
            super.onPostExecute(result);
        }
        @Override
        protected Boolean doInBackground(String... params) {

            // As in the other tasks, the shared list is replaced with a fresh scan on every run.
            list = getAllCSVFilesOnSDCard();
            try {
                Thread.sleep(2000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both import dialogs write through this helper, so it is closed only here, after the
        // activity's own teardown.
        dbHelper.closeDB();
    }
}
