/*
 * Writes CSV exports through dbHelper into the external storage directory, opens them in another
 * app, and lists existing CSV files for viewing. Each of the four export buttons, wired in
 * onResume, opens a dialog that asks for a file name, calls one export method on the shared
 * dbHelper, turns the returned file into a FileProvider URI and fires an ACTION_VIEW intent for
 * it. The preview button runs PreviewTask, which scans external storage for .csv files on a worker
 * thread, stores them in list, then shows them in a dialog where tapping one opens it the same
 * way. The helper is closed in onDestroy.
 */
package ankit.inventory.ankitarora.inventorymanagementsimple;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import ankit.inventory.ankitarora.inventorymanagementsimple.database.MySqliteHelper;
import ankit.inventory.ankitarora.inventorymanagementsimple.utils.AppUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * Activity behind the export screen; dbHelper, list and permission are shared between the button
 * listeners, the dialog callbacks and PreviewTask.
 */
public class ExportData extends AppCompatActivity {
    /**
     * Built from the application context when the activity is constructed and used by every export
     * dialog; closeDB in onDestroy ends its use for this activity.
     */
    MySqliteHelper dbHelper = new MySqliteHelper(MyApp.getContext());

    private ProgressBar spinner;
    /**
     * Rebuilt over list each time the preview dialog is shown; it holds File objects, so each row
     * shows the file's path via File.toString().
     */
    ArrayAdapter<File> filesAdapter = null;
    /**
     * Written by PreviewTask.doInBackground on a worker thread and read in onPostExecute on the
     * main thread, where AsyncTask makes the write visible. Each preview run replaces it with a
     * fresh scan result.
     */
    ArrayList<File> list = new ArrayList<>();
    /**
     * The only permission checked on this screen; export buttons require it granted, while the
     * preview consults it only when the scan finds nothing.
     */
    String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export_data);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar; the resulting
        // NullPointerException is caught and reported by toast instead of crashing.
        try {
            actionBar.setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            Toast.makeText(MyApp.getContext(), "Not Supported", Toast.LENGTH_SHORT).show();
        }

        mAdView = (AdView) findViewById(R.id.adView_export_data);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        spinner = (ProgressBar) findViewById(R.id.progressBar_export);

        // Asks for storage access as soon as the screen opens; the export buttons repeat this
        // request whenever their check finds it not granted.
        AppUtils.checkAndRequestPermissions(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the progress bar, which only PreviewTask shows, whenever the screen comes back to
        // the foreground.
        spinner.setVisibility(View.GONE);
        // Sampled once per onResume and captured by the listeners below, which are re-registered
        // on every resume; a grant made while the screen stays resumed is seen only after the next
        // onResume.
        final int res = checkCallingOrSelfPermission(permission);

        Button button_transaction = (Button) findViewById(R.id.button_export_transaction);
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the permission granted this opens the file-name dialog; otherwise it toasts
                // and asks again, and no export runs on this click.
                if (res == PackageManager.PERMISSION_GRANTED){
                    askForTransactionFile();
                }
                else {
                    Toast.makeText(MyApp.getContext(), getString(R.string.provide_storage_permissions), Toast.LENGTH_SHORT).show();
                    AppUtils.checkAndRequestPermissions(ExportData.this);
                }
            }
        };
        button_transaction.setOnClickListener(listener);

        Button button_item = (Button) findViewById(R.id.button_export_item);
        OnClickListener listener_item = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same permission gate as the transaction button, leading to the item export
                // dialog.
                if (res == PackageManager.PERMISSION_GRANTED) {
                    askForItemFile();
                }
                else {
                    Toast.makeText(MyApp.getContext(), getString(R.string.provide_storage_permissions), Toast.LENGTH_SHORT).show();
                    AppUtils.checkAndRequestPermissions(ExportData.this);
                }
            }
        };
        button_item.setOnClickListener(listener_item);

        Button button_preview_file = (Button) findViewById(R.id.button_preview_transaction_file);
        OnClickListener listener_preview_file = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // No permission check here; PreviewTask.onPostExecute decides what to show from
                // the scan result and the permission state.
                previewFile();
            }
        };
        button_preview_file.setOnClickListener(listener_preview_file);

        Button button_stock = (Button) findViewById(R.id.button_export_out_of_stock);
        OnClickListener listener_stock = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same permission gate, leading to the out-of-stock export dialog.
                if (res == PackageManager.PERMISSION_GRANTED) {
                    askForOutOfStock();
                }
                else {
                    Toast.makeText(MyApp.getContext(), getString(R.string.provide_storage_permissions), Toast.LENGTH_SHORT).show();
                    AppUtils.checkAndRequestPermissions(ExportData.this);
                }
            }
        };
        button_stock.setOnClickListener(listener_stock);

        Button button_inventory = (Button) findViewById(R.id.button_export_low_inventory);
        OnClickListener listener_inventory = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same permission gate, leading to the low-inventory export dialog.
                if (res == PackageManager.PERMISSION_GRANTED) {
                    askForLowInventory();
                }
                else {
                    Toast.makeText(MyApp.getContext(), getString(R.string.provide_storage_permissions), Toast.LENGTH_SHORT).show();
                    AppUtils.checkAndRequestPermissions(ExportData.this);
                }
            }
        };
        button_inventory.setOnClickListener(listener_inventory);
    }

    /**
     * Every menu item, including the up arrow enabled in onCreate, closes this screen.
     */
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
    protected void onDestroy() {
        super.onDestroy();
        // Closes the helper created in the field initializer; the dialogs and PreviewTask must not
        // reach dbHelper after this.
        dbHelper.closeDB();
    }

    /**
     * Asks for a name for the transactions export and, on OK, writes it via dbHelper.exportDB and
     * opens it in a viewer. Any failure before the viewer is started shows a toast and a fresh
     * dialog, so the user is prompted again until a name works or they cancel.
     */
    private void askForTransactionFile() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        //custom title
        TextView title = new TextView(this);
        title.setTextColor(ContextCompat.getColor(this, android.R.color.black));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margin and padding are raw pixels, not dp.
        lp.setMargins(0, 20, 0, 0);
        title.setPadding(0, 30, 0, 0);
        title.setLayoutParams(lp);
        title.setText(getString(R.string.enter_file));
        title.setGravity(Gravity.CENTER);
        builder.setCustomTitle(title);
        builder.setMessage(getString(R.string.alert_message));

        final EditText EditFileName = new EditText(this);
        EditFileName.setGravity(Gravity.CENTER);
        // The hint only suggests a name; an untouched field reads as empty and is rejected below.
        EditFileName.setHint(getString(R.string.inventory_transactions));
        builder.setView(EditFileName);

        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton) {
                String fileName = EditFileName.getText().toString();
                // Trimmed before both the empty test and the suffix, so "  stock  " becomes
                // "stock.csv" and "   " counts as empty.
                fileName = fileName.trim();

                if (fileName.trim().equals("")){
                    Toast.makeText(MyApp.getContext(), getString(R.string.enter_valid_file), Toast.LENGTH_SHORT).show();
                    // AlertDialog buttons dismiss the dialog on click, so asking again builds and
                    // shows a new one.
                    askForTransactionFile();
                }
                else {
                    // The suffix is always appended, so typing "report.csv" yields
                    // "report.csv.csv".
                    fileName += ".csv";

                    File sd = new File(Environment.getExternalStorageDirectory(),"");
                    // Creates the storage directory if it is absent so the export target below has
                    // an existing parent.
                    if (!sd.exists()){
                        sd.mkdirs();
                    }

                    // err stays true if either step fails. When the export throws, exportedFile
                    // stays null, new FileInputStream(null) throws NullPointerException, and the
                    // outer catch below shows the toast and prompts again.
                    boolean err = false;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String type = null;
                    File exportedFile = null;
                    try {
                        File file = new File(sd, fileName);
                        // The helper is passed itself plus the target file; the File it returns,
                        // not file, is what gets sniffed and opened below.
                        exportedFile = dbHelper.exportDB(dbHelper, file);
                    }
                    catch (Exception e) {
                        err = true;
                    }
                    try {
                        // Reads the content type from the file's leading bytes; try-with-resources
                        // closes the stream, and a read failure only logs and leaves type null.
                        try (FileInputStream sniffed = new FileInputStream(exportedFile)) {
                            type = URLConnection.guessContentTypeFromStream(sniffed);
                        } catch (IOException ioex) {
                            ioex.printStackTrace();
                        }
                        if (type == null) {
                            // Falls back to a lookup by the name's extension, e.g. the ".csv" of
                            // "report.csv"; if that also gives null, the intent carries the URI
                            // with a null type.
                            type = URLConnection.guessContentTypeFromName(exportedFile.getName());
                        }
                        // The authority must match a FileProvider the app declares, and the file
                        // must lie under one of its configured paths; otherwise getUriForFile
                        // throws IllegalArgumentException, which lands in the catch below.
                        Uri uri = FileProvider.getUriForFile(ExportData.this, "ankit.inventory.ankitarora" +
                                ".inventorymanagementsimple.provider", exportedFile);
                        intent.setDataAndType(uri, type);
                        // Lets the receiving viewer app read and write this content URI for as
                        // long as it handles the intent; without the read grant it could not open
                        // the file.
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                    catch (Exception e) {
                        // err keeps the intent below from being started; the toast and a new
                        // dialog take its place.
                        err = true;
                        Toast.makeText(MyApp.getContext(), getString(R.string.enter_valid_file) + " Avoid using special " +
                                "characters like #.", Toast.LENGTH_SHORT).show();
                        askForTransactionFile();
                    }

                    // Reached only when the intent has its URI; the success toast is shown before
                    // the viewer starts.
                    if (!err) {
                        try {
                            Toast.makeText(MyApp.getContext(), fileName + " " + getString(R.string.export_data),
                                    Toast.LENGTH_LONG).show();
                            // Throws ActivityNotFoundException when no installed app handles the
                            // URI and type, which the catch reports; the file stays written either
                            // way.
                            startActivity(intent);
                            dialog.cancel();
                        }
                        catch (Exception e) {
                            Toast.makeText(MyApp.getContext(), getString(R.string.no_application_found) + " .csv " +
                                    getString(R.string.file) + "!", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });

        builder.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        // Skipped when the activity is finishing, since a dialog cannot be attached to a window
        // that is being torn down.
        if (!isFinishing()){
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Same steps as askForTransactionFile, but exports through dbHelper.exportOutOfStockItems with
     * its own suggested name; every retry reopens this dialog.
     */
    private void askForOutOfStock() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        //custom title
        TextView title = new TextView(this);
        title.setTextColor(ContextCompat.getColor(this, android.R.color.black));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 20, 0, 0);
        title.setPadding(0, 30, 0, 0);
        title.setLayoutParams(lp);
        title.setText(getString(R.string.enter_file));
        title.setGravity(Gravity.CENTER);
        builder.setCustomTitle(title);
        builder.setMessage(getString(R.string.alert_message));

        final EditText EditFileName = new EditText(this);
        EditFileName.setGravity(Gravity.CENTER);
        EditFileName.setHint("Out_of_Stock");
        builder.setView(EditFileName);

        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton) {
                String fileName = EditFileName.getText().toString();
                fileName = fileName.trim();

                if (fileName.trim().equals("")){
                    Toast.makeText(MyApp.getContext(), getString(R.string.enter_valid_file), Toast.LENGTH_SHORT).show();
                    askForOutOfStock();
                }
                else {
                    fileName += ".csv";

                    File sd = new File(Environment.getExternalStorageDirectory(),"");
                    if (!sd.exists()){
                        sd.mkdirs();
                    }

                    // err and exportedFile play the same roles as in askForTransactionFile.
                    boolean err = false;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String type = null;
                    File exportedFile = null;
                    try {
                        File file = new File(sd, fileName);
                        exportedFile = dbHelper.exportOutOfStockItems(dbHelper, file);
                    }
                    catch (Exception e) {
                        err = true;
                    }
                    try {
                        try (FileInputStream sniffed = new FileInputStream(exportedFile)) {
                            type = URLConnection.guessContentTypeFromStream(sniffed);
                        } catch (IOException ioex) {
                            ioex.printStackTrace();
                        }
                        if (type == null) {
                            type = URLConnection.guessContentTypeFromName(exportedFile.getName());
                        }
                        Uri uri = FileProvider.getUriForFile(ExportData.this, "ankit.inventory.ankitarora" +
                                ".inventorymanagementsimple.provider", exportedFile);
                        intent.setDataAndType(uri, type);
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                    catch (Exception e) {
                        err = true;
                        // This message is built from string resources, followed by the "#."
                        // example.
                        Toast.makeText(MyApp.getContext(), getString(R.string.enter_valid_file) + " " +
                                getString(R.string.avoid_special_char) + " #.", Toast.LENGTH_SHORT).show();
                        askForOutOfStock();
                    }

                    if (!err) {
                        try {
                            Toast.makeText(MyApp.getContext(), fileName + " " + getString(R.string.export_data),
                                    Toast.LENGTH_LONG).show();
                            startActivity(intent);
                            dialog.cancel();
                        }
                        catch (Exception e) {
                            Toast.makeText(MyApp.getContext(), getString(R.string.no_application_found) + " .csv " +
                                    getString(R.string.file) + "!", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });

        builder.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        if (!isFinishing()){
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Same steps for the low-inventory export through dbHelper.exportLowInventoryItems; an empty
     * name or a failed open reopens this dialog.
     */
    private void askForLowInventory() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        //custom title
        TextView title = new TextView(this);
        title.setTextColor(ContextCompat.getColor(this, android.R.color.black));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 20, 0, 0);
        title.setPadding(0, 30, 0, 0);
        title.setLayoutParams(lp);
        title.setText(getString(R.string.enter_file));
        title.setGravity(Gravity.CENTER);
        builder.setCustomTitle(title);
        builder.setMessage(getString(R.string.alert_message));

        final EditText EditFileName = new EditText(this);
        EditFileName.setGravity(Gravity.CENTER);
        EditFileName.setHint("Low_Inventory_Items");
        builder.setView(EditFileName);

        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton) {
                String fileName = EditFileName.getText().toString();
                fileName = fileName.trim();

                if (fileName.trim().equals("")){
                    Toast.makeText(MyApp.getContext(), getString(R.string.enter_valid_file), Toast.LENGTH_SHORT).show();
                    askForLowInventory();
                }
                else {
                    fileName += ".csv";

                    File sd = new File(Environment.getExternalStorageDirectory(),"");
                    if (!sd.exists()){
                        sd.mkdirs();
                    }

                    boolean err = false;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String type = null;
                    File exportedFile = null;
                    try {
                        File file = new File(sd, fileName);
                        // Which rows go into the file is decided inside exportLowInventoryItems;
                        // this dialog only supplies the target file.
                        exportedFile = dbHelper.exportLowInventoryItems(dbHelper, file);
                    }
                    catch (Exception e) {
                        err = true;
                    }
                    try {
                        try (FileInputStream sniffed = new FileInputStream(exportedFile)) {
                            type = URLConnection.guessContentTypeFromStream(sniffed);
                        } catch (IOException ioex) {
                            ioex.printStackTrace();
                        }
                        if (type == null) {
                            type = URLConnection.guessContentTypeFromName(exportedFile.getName());
                        }
                        Uri uri = FileProvider.getUriForFile(ExportData.this, "ankit.inventory.ankitarora" +
                                ".inventorymanagementsimple.provider", exportedFile);
                        intent.setDataAndType(uri, type);
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                    catch (Exception e) {
                        err = true;
                        Toast.makeText(MyApp.getContext(), getString(R.string.enter_valid_file) + " " +
                                getString(R.string.avoid_special_char) + " #.", Toast.LENGTH_SHORT).show();
                        askForLowInventory();
                    }

                    if (!err) {
                        try {
                            Toast.makeText(MyApp.getContext(), fileName + " " + getString(R.string.export_data), Toast.LENGTH_LONG).show();
                            startActivity(intent);
                            dialog.cancel();
                        }
                        catch (Exception e) {
                            Toast.makeText(MyApp.getContext(), getString(R.string.no_application_found) + " .csv " +
                                    getString(R.string.file) + "!", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });

        builder.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        if (!isFinishing()){
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Same steps for the item export through dbHelper.exportItems, with the items hint as the
     * suggested name.
     */
    private void askForItemFile() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        //custom title
        TextView title = new TextView(this);
        title.setTextColor(ContextCompat.getColor(this, android.R.color.black));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 20, 0, 0);
        title.setPadding(0, 30, 0, 0);
        title.setLayoutParams(lp);
        title.setText(getString(R.string.enter_file));
        title.setGravity(Gravity.CENTER);
        builder.setCustomTitle(title);
        builder.setMessage(getString(R.string.alert_message));

        final EditText EditFileName = new EditText(this);
        EditFileName.setGravity(Gravity.CENTER);
        EditFileName.setHint(getString(R.string.inventory_items));
        builder.setView(EditFileName);

        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton) {
                String fileName = EditFileName.getText().toString();
                fileName = fileName.trim();

                if (fileName.trim().equals("")){
                    Toast.makeText(MyApp.getContext(), getString(R.string.enter_valid_file), Toast.LENGTH_SHORT).show();
                    askForItemFile();
                }
                else {
                    fileName += ".csv";

                    File sd = new File(Environment.getExternalStorageDirectory(), "");
                    if (!sd.exists()){
                        sd.mkdirs();
                    }

                    boolean err = false;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String type = null;
                    File exportedFile = null;
                    try {
                        File file = new File(sd, fileName);
                        exportedFile = dbHelper.exportItems(dbHelper,file);
                    }
                    catch (Exception e) {
                        err = true;
                    }
                    try {
                        try (FileInputStream sniffed = new FileInputStream(exportedFile)) {
                            type = URLConnection.guessContentTypeFromStream(sniffed);
                        } catch (IOException ioex) {
                            ioex.printStackTrace();
                        }
                        if (type == null) {
                            type = URLConnection.guessContentTypeFromName(exportedFile.getName());
                        }
                        Uri uri = FileProvider.getUriForFile(ExportData.this, "ankit.inventory.ankitarora" +
                                ".inventorymanagementsimple.provider", exportedFile);
                        intent.setDataAndType(uri, type);
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                    catch (Exception e) {
                        err = true;
                        Toast.makeText(MyApp.getContext(), getString(R.string.enter_valid_file) + " " +
                                getString(R.string.avoid_special_char) + " #.", Toast.LENGTH_SHORT).show();
                        askForItemFile();
                    }

                    if (!err) {
                        try {
                            Toast.makeText(MyApp.getContext(), fileName + " " + getString(R.string.export_data), Toast.LENGTH_LONG).show();
                            startActivity(intent);
                            dialog.cancel();
                        }
                        catch (Exception e) {
                            Toast.makeText(MyApp.getContext(), getString(R.string.no_application_found) + " .csv " +
                                    getString(R.string.file) + "!", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });

        builder.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        if (!isFinishing()){
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }

    }

    /**
     * Creates a new PreviewTask on each click, since an AsyncTask instance can be executed only
     * once and a second execute throws IllegalStateException.
     */
    public void previewFile() {
        PreviewTask previewTask = new PreviewTask();
        previewTask.execute();
    }

    /**
     * Inner class so it can use the activity's spinner, list and permission; onPreExecute and
     * onPostExecute run on the main thread, doInBackground on a worker thread.
     */
    class PreviewTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            // Shown before the scan starts; onPostExecute hides it again, as does onResume.
            spinner.setVisibility(View.VISIBLE);
            Toast.makeText(MyApp.getContext(), getString(R.string.wait_for_csv_files), Toast.LENGTH_SHORT).show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            spinner.setVisibility(View.GONE);

            // The order of the cases matters. An empty scan without the permission asks for it, an
            // empty scan with it shows the no-CSV toast, and a non-empty result is listed whatever
            // the permission state. E.g. denied with 0 files gives a request, granted with 0 files
            // the no-CSV toast, and 3 files a list of 3.
            if (checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED && list.isEmpty()){
                // if user has not approved explicitly any permission before or he has declined it.
                Toast.makeText(MyApp.getContext(), getString(R.string.provide_storage_permissions), Toast.LENGTH_SHORT).show();
                AppUtils.checkAndRequestPermissions(ExportData.this);
            }
            else if (list.isEmpty()){
                Toast.makeText(MyApp.getContext(), getString(R.string.no_csv_files), Toast.LENGTH_SHORT).show();
            }
            else {
                AlertDialog.Builder dialog = new AlertDialog.Builder(ExportData.this);
                View v = getLayoutInflater().inflate(R.layout.dialog_preview, null);
                final ListView dialogList = (ListView) v.findViewById(R.id.dialoglistPreview);

                // The adapter wraps list directly, so rows follow the order in which getfile
                // collected the files.
                filesAdapter = new ArrayAdapter<File>(ExportData.this, android.R.layout.simple_list_item_1, list);
                try {
                    dialogList.setAdapter(filesAdapter);
                }
                catch (Exception e) {}

                dialog.setView(v);

                dialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                        // One of the scanned File objects; it is opened with the same
                        // sniff-then-extension type lookup and FileProvider URI as an export.
                        final File file = (File) parent.getItemAtPosition(position);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        String type = null;
                        try (FileInputStream sniffed = new FileInputStream(file)) {
                            type = URLConnection.guessContentTypeFromStream(sniffed);
                        } catch (IOException ioex) {
                            ioex.printStackTrace();
                        }
                        if (type == null) {
                            type = URLConnection.guessContentTypeFromName(file.getName());
                        }
                        Uri uri = FileProvider.getUriForFile(ExportData.this, "ankit.inventory.ankitarora" +
                                ".inventorymanagementsimple.provider", file);
                        intent.setDataAndType(uri, type);
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        try {
                            // A missing viewer app is reported by toast, and the preview dialog
                            // stays open for another pick.
                            startActivity(intent);
                        }
                        catch (Exception ee) {
                            Toast.makeText(MyApp.getContext(), getString(R.string.no_application_found) + " .csv " +
                                    getString(R.string.file) + "!", Toast.LENGTH_LONG).show();
                        }
                    }
                });

                dialog.setNegativeButton(getString(R.string.done), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });

                AlertDialog alertD = dialog.create();
                // Guarded as in the export dialogs, because the scan and pause can finish after
                // the user has left the screen.
                if (!isFinishing()) {
                    alertD.show();
                }
            }
            super.onPostExecute(aBoolean);
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            list = getAllCSVFilesOnSDCard();
            try {
                // Keeps the spinner up for two more seconds after the scan, so the result appears
                // no sooner than that.
                Thread.sleep(2000);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Scans all of external storage when it is mounted, even read-only; in any other state it
     * returns an empty list, which onPostExecute treats as no files.
     */
    public ArrayList<File> getAllCSVFilesOnSDCard() {
        ArrayList<File> fileList = new ArrayList<>();
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return getfile(Environment.getExternalStorageDirectory(), fileList);
        } else {
            // The scan runs on PreviewTask's background thread, which cannot show a toast itself.
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(MyApp.getContext(), getString(R.string.provide_storage_permissions), Toast.LENGTH_SHORT).show();
                }
            });
        }
        return fileList;
    }

    /**
     * Depth-first walk that adds every regular file whose name ends in ".csv" to fileList and
     * returns that same list. listFiles gives null for an unreadable directory, so that branch is
     * skipped. The suffix test is case-sensitive: for root/a.csv, root/sub/b.csv and root/c.CSV
     * the result holds a.csv and sub/b.csv, in the order listFiles returns them, and c.CSV is left
     * out.
     */
    public ArrayList<File> getfile(File dir, ArrayList<File> fileList) {
        File listFile[] = dir.listFiles();
        if (listFile != null && listFile.length > 0) {
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isDirectory()) {
                    // The recursive call appends into the same list, so its return value is not
                    // needed here.
                    getfile(listFile[i], fileList);
                } else {
                    if (listFile[i].getName().endsWith(".csv")) {
                        fileList.add(listFile[i]);
                    }
                }
            }
        }
        return fileList;
    }

}
