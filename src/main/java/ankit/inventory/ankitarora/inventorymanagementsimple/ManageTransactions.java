/*
 * Screen for recording stock additions and removals against items kept in the SQLite helper. On
 * creation it fills a table with the first page of item rows. Each row has an amount field and
 * add/remove buttons whose handlers compute the new count, then either write it at once or open a
 * dialog that collects a description, a date and pricing before writing. Which path runs depends
 * on setting flags reloaded from the key-value store on every resume, which also refreshes the
 * totals, the autocomplete lists and the search, scan and load-more handlers. A search by name,
 * typed barcode or scanned barcode replaces the table with a single row wired the same way.
 */
package ankit.inventory.ankitarora.inventorymanagementsimple;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import ankit.inventory.ankitarora.inventorymanagementsimple.database.AdditionalItem;
import ankit.inventory.ankitarora.inventorymanagementsimple.database.Item;
import ankit.inventory.ankitarora.inventorymanagementsimple.database.KeyValue;
import ankit.inventory.ankitarora.inventorymanagementsimple.database.MySqliteHelper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;

/**
 * The activity keeps one database helper for its whole lifetime and closes it in onDestroy. The
 * add and remove handlers, the two dialogs and the paging code all share that helper, the setting
 * flags and the paging counters declared below.
 */
public class ManageTransactions extends AppCompatActivity {

    /**
     * Search inputs for item name and barcode. They are looked up in onResume, not onCreate, and
     * onActivityResult writes a scanned code into searchBarcode.
     */
    AutoCompleteTextView searchText;
    AutoCompleteTextView searchBarcode;
    /**
     * Created during field initialisation with the application context rather than the activity,
     * and closed in onDestroy.
     */
    MySqliteHelper dbHelper = new MySqliteHelper(MyApp.getContext());
    /**
     * Setting flags mirrored from the key-value store in onResume. Together, the date, description
     * and pricing flags decide whether add/remove writes directly, asks only for a description, or
     * opens the full details dialog, and which inputs that dialog shows.
     */
    private boolean transaction_date=false;
    /**
     * When false, a removal that would take the count below zero is refused. It has no effect on
     * additions.
     */
    private boolean negative_stock =false;
    private boolean transaction_description=false;
    private boolean transaction_pricing=false;
    /**
     * Shown only while more pages remain. init and the search result switch its visibility.
     */
    Button loadMoreButton=null;
    /**
     * Paging state. MAX_ITEMS is the page size and pagePosition is the zero-based page last
     * loaded. totalPages is the page count rounded up, and totalNumberOfItems is the total read in
     * init, which also caps how many rows loadSetOfItems adds.
     */
    long pagePosition=0, totalPages=0, totalNumberOfItems=0, MAX_ITEMS=30;
    /**
     * Counts the rows added by loadSetOfItems since the last init. It serves both as the insertion
     * index for the next row and as the stop condition against totalNumberOfItems.
     */
    int startPos=0;

    //AdView
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_transactions);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar. The resulting
        // exception is caught and shown as a toast instead of ending the screen.
        try {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        catch (Exception e) {
            Toast.makeText(MyApp.getContext(), "Not Supported", Toast.LENGTH_SHORT).show();
        }

        // Looked up before init runs, because init sets its visibility.
        loadMoreButton=(Button) findViewById(R.id.buttonLoadMoreTransactionItems);

        //loading adview
        mAdView = (AdView) findViewById(R.id.adView_manage_transactions);
        // Banner request with default settings, loaded into the layout's AdView.
        AdRequest mAdRequest = new AdRequest.Builder().build();
        mAdView.loadAd(mAdRequest);

        // The table is filled from the first page once per creation. onResume does not rebuild it;
        // it only refreshes the totals, flags, adapters and handlers.
        init();
    }

    //up navigation button
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, not only the up arrow, closes the screen. Returning true marks the event
        // as handled.
        finish();
        return true;
    }

    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    /**
     * Shows the value of dbHelper.getItemCount() in the total-count label. The scrolling movement
     * lets the text scroll when it is longer than the view. This is called after each successful
     * write so the label keeps pace with the database.
     */
    private void setTotalItemCount(){
        TextView textView = (TextView) findViewById(R.id.text_total_count_transactions);
        textView.setMovementMethod(new ScrollingMovementMethod());
        textView.setText(dbHelper.getItemCount()+"\n");
    }

    /**
     * Shows dbHelper.getNumberOfItems(), the same figure init uses as the paging total.
     */
    private void setTotalNumberOfItems(){
        TextView textView= (TextView) findViewById(R.id.text_item_count_transactions);
        textView.setText(dbHelper.getNumberOfItems()+"\n");
    }

    @Override
    protected void onResume() {
        // Runs on first show and on every return to this screen, so settings changed elsewhere
        // take effect at once. It also re-creates every click listener below, and each
        // setOnClickListener call replaces the previous listener.
        super.onResume();

        setTotalItemCount();
        setTotalNumberOfItems();

        // Precondition: all four keys must exist in the store, since getValue is called on each
        // result directly.
        KeyValue keyValueTransactionDate=dbHelper.getKeyValue("enable_transaction_date");
        KeyValue keyValueNegativeStock=dbHelper.getKeyValue("enable_negative_stock");
        KeyValue keyValueTransactionDescription=dbHelper.getKeyValue("enable_description");
        KeyValue keyValueTransactionPricing=dbHelper.getKeyValue("enable_transaction_pricing");
        // Any nonzero stored value enables a feature; only zero disables it. The same rule applies
        // to all four flags.
        if(keyValueTransactionDate.getValue()==0){
            transaction_date=false;
        }
        else {
            transaction_date=true;
        }

        if(keyValueNegativeStock.getValue()==0){
            negative_stock =false;
        }
        else {
            negative_stock =true;
        }

        if(keyValueTransactionDescription.getValue()==0){
            transaction_description=false;
        }
        else {
            transaction_description=true;
        }

        if(keyValueTransactionPricing.getValue()==0){
            transaction_pricing=false;
        }
        else {
            transaction_pricing=true;
        }

        // Show-all resets paging and reloads the first page. This is the way back to the full list
        // after a search has reduced the table to one row.
        Button show_all_items = (Button) findViewById(R.id.button13);
        show_all_items.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(MyApp.getContext(), getString(R.string.showing_all_items), Toast.LENGTH_SHORT).show();

                //refresh items list
                init();
            }
        });

        Button searchButton= (Button) findViewById(R.id.button3);
        searchText=(AutoCompleteTextView) findViewById(R.id.autoCompleteTextView);
        searchBarcode=(AutoCompleteTextView) findViewById(R.id.autoCompleteTextView_barcode);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A barcode takes priority. When the barcode field has text the name field is
                // ignored, and the barcode is first mapped to an item name before that name is
                // displayed.
                String itemName= searchText.getText().toString().trim();
                String barcode= searchBarcode.getText().toString().trim();
                if(!barcode.equals("")){
                    String searchResultItem = dbHelper.searchItemWithBarcodeInDb(barcode);
                    if(searchResultItem != null){
                        displaySearchResultForTransactions(searchResultItem);
                    }
                    else {
                        Toast.makeText(MyApp.getContext(), getString(R.string.barcode_not_assigned), Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    // An empty name still reaches displaySearchResultForTransactions, which
                    // reports that there is no such item.
                    displaySearchResultForTransactions(itemName);
                }

                //clear search fields
                searchText.setText("");
                searchBarcode.setText("");
            }
        });
        // Adapters are rebuilt on each resume so that items and barcodes added on other screens
        // are offered as suggestions.
        autoComplete();
        autoCompleteBarcodeId();

        // Load-more advances one page per click. With 65 items, totalPages is 3: the first click
        // loads rows 30 to 59, the second loads rows 60 to 64, and the third finds pagePosition 3
        // not below 3, hides the button and reports that all items are shown.
        loadMoreButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // pagePosition is incremented before the check, so the final click moves it past
                // the last page. init resets it to zero.
                pagePosition++;
                if(pagePosition<totalPages){
                    loadMoreButton.setVisibility(View.VISIBLE);
                    // The offset is the page index times the page size; for example, page 2 starts
                    // at item 60.
                    loadSetOfItems(pagePosition*MAX_ITEMS,MAX_ITEMS);
                }
                else{
                    loadMoreButton.setVisibility(View.GONE);
                    Toast.makeText(MyApp.getContext(),getString(R.string.all_items_displayed),Toast.LENGTH_SHORT).show();
                }
            }
        });

        ImageButton imageButton = (ImageButton)findViewById(R.id.button_barcode);
        imageButton.setOnClickListener(new View.OnClickListener() {
            //intent to scan barcode
            @Override
            public void onClick(View v) {
                // The scan result returns through onActivityResult. The portrait capture activity
                // and the orientation lock keep the scanner upright.
                IntentIntegrator integrator = new IntentIntegrator(ManageTransactions.this);
                integrator.setCaptureActivity(CaptureActivityPortrait.class);
                integrator.setOrientationLocked(true);
                integrator.initiateScan();
            }
        });
    }

    /**
     * Replaces the whole table with one row for the named item, wired like the rows from
     * loadSetOfItems, and hides load-more. An empty name or an unknown item only shows a toast and
     * leaves the table as it was. Returning to the full list requires the show-all button, which
     * calls init.
     */
    public void displaySearchResultForTransactions(String itemName) {
        TableLayout tableItems = (TableLayout) findViewById(R.id.tableTransactions);
        if(itemName.equals("")){
            Toast.makeText(MyApp.getContext(), getString(R.string.no_such_item), Toast.LENGTH_SHORT).show();
        }
        else{
            // Looks the item up by name through the helper. A null result means no item matched.
            Item searchedItem = dbHelper.getItem(itemName);
            Log.d(getClass().getName(), getString(R.string.searched_item) + " = "+ searchedItem);
            if(searchedItem==null) Toast.makeText(MyApp.getContext(), getString(R.string.no_such_item), Toast.LENGTH_SHORT).show();
            else{
                loadMoreButton.setVisibility(View.GONE);
                Toast.makeText(MyApp.getContext(), getString(R.string.item)+" "+searchedItem.getItem_name() +" "+ getString(R.string.found) + "!", Toast.LENGTH_SHORT).show();
                // Rows are cleared only after the item is confirmed, so a failed search keeps the
                // current list on screen.
                tableItems.removeAllViews();

                final LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Row layout children by index: 0 name, 1 barcode, 2 count, 3 add button, 4 amount
                // input, 5 remove button. The casts here and in both click handlers depend on that
                // order.
                final View myView=inflater.inflate(R.layout.rows_transactions, null, false);
                ViewGroup viewGroup = (ViewGroup) myView;
                TextView textBox_item_name = (TextView) viewGroup.getChildAt(0);
                textBox_item_name.setMovementMethod(new ScrollingMovementMethod());
                TextView textBox_count = (TextView) viewGroup.getChildAt(2);
                textBox_count.setMovementMethod(new ScrollingMovementMethod());
                TextView textBox_bar_id = (TextView) viewGroup.getChildAt(1);
                textBox_bar_id.setMovementMethod(new ScrollingMovementMethod());
                ImageButton add_button = (ImageButton) viewGroup.getChildAt(3);
                ImageButton remove_button = (ImageButton) viewGroup.getChildAt(5);

                add_button.setId((int) searchedItem.getId());
                add_button.setTag(searchedItem.getItem_name());
                remove_button.setTag(searchedItem.getItem_name()+"remove");
                textBox_item_name.setText(searchedItem.getItem_name()+"\n");
                textBox_count.setText(searchedItem.getItem_count() + "\n");

                // The additional details supply the barcode for display. For removals with pricing
                // on, they also supply the cost price that is passed into askTimestamp.
                final AdditionalItem additionalDetailItem = dbHelper.getAdditionalDetailItem(searchedItem);
                final String barcode_Item = additionalDetailItem.getBarcode_item();
                // An item without a barcode shows a blank cell, and clicking that cell does
                // nothing.
                if(barcode_Item!=null){
                    textBox_bar_id.setText(barcode_Item);
                }
                else {
                    textBox_bar_id.setText("");
                }

                //add row to table
                tableItems.addView(myView);

                // Captured in a final local so the listeners can still use it after this method
                // returns.
                final String item_name = searchedItem.getItem_name();

                textBox_item_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showTextView(item_name+"\n");
                    }
                });

                // Shows the count cell's current text, so the dialog reflects updates made by
                // later transactions on this row.
                textBox_count.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showTextView(textBox_count.getText().toString());
                    }
                });

                //showing barcode
                textBox_bar_id.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(barcode_Item != null)
                            showTextView(barcode_Item+"\n");
                    }
                });

                // Add handler. It re-reads the stored count at click time instead of using the
                // displayed one, then adds the typed amount. For example, a stored count of 10 and
                // an input of 5 give 15, which is either written at once or passed to a dialog
                // that writes it when confirmed.
                add_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewGroup myViewGroup = (ViewGroup) myView;
                        EditText editText_item_count = (EditText) myViewGroup.getChildAt(4) ;
                        String items = editText_item_count.getText().toString() ;
                        Item item = dbHelper.getItem(item_name);
                        int count = item.getItem_count();
                        int integerItems=0;
                        boolean error=false;

                        // Blank input is rejected before parsing. Non-blank text is parsed as
                        // typed, so anything Integer.parseInt refuses, such as decimals,
                        // surrounding spaces or values beyond the int range, shows the
                        // invalid-number toast.
                        if (items.trim().equals("")) {
                            Toast.makeText(MyApp.getContext(), getString(R.string.put_item_count), Toast.LENGTH_SHORT).show();
                        }
                        else{
                            try {
                                integerItems = Integer.parseInt(items);
                            } catch (Exception e) {
                                Toast.makeText(MyApp.getContext(), getString(R.string.enter_valid_number), Toast.LENGTH_SHORT).show();
                                error=true;
                            }
                            if(error==false) {
                                count=count+integerItems;
                                // The transaction is written without a dialog only when all three
                                // options are off. Description alone uses the short description
                                // dialog, and every other combination goes to askTimestamp.
                                if(transaction_date==false && transaction_description==false && transaction_pricing==false){
                                    dbHelper.updateItem(item_name,count);
                                    // The trailing nulls leave the timestamp, the description and
                                    // all pricing and customer fields unset.
                                    dbHelper.createTransaction("add",item_name,integerItems,null,null,null,null,null,null,null,null,null,null,null);
                                    Toast.makeText(MyApp.getContext(), getString(R.string.transaction_adding)+" "+ item_name.trim() + " " + getString(R.string.succeeded) + "!", Toast.LENGTH_SHORT).show();
                                    editText_item_count.setText("");
                                    textBox_count.setText(count + "\n");
                                    // Totals are refreshed after the write so the header labels
                                    // match the database.
                                    setTotalItemCount();
                                    setTotalNumberOfItems();
                                }
                                else if (transaction_date==false && transaction_description==true && transaction_pricing==false){
                                    askTransactionDescription(item_name, count, "add", integerItems, editText_item_count, textBox_count);
                                }
                                else{
                                    askTimestamp("add", item_name, integerItems, editText_item_count, count, textBox_count, additionalDetailItem);
                                }
                            }
                        }

                    }
                });

                // Remove handler. Parsing works as in the add handler, but the amount is
                // subtracted, and a result below zero is refused unless negative stock is enabled.
                // For example, a stored count of 3 and an input of 5 give -2, which is blocked
                // when that setting is off.
                remove_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewGroup myViewGroup = (ViewGroup) myView;
                        EditText editText_item_count = (EditText) myViewGroup.getChildAt(4) ;
                        String items = editText_item_count.getText().toString() ;
                        Item item = dbHelper.getItem(item_name);
                        int count = item.getItem_count();
                        int integerItems=0;
                        boolean error=false;

                        if (items.trim().equals("")) {
                            Toast.makeText(MyApp.getContext(), getString(R.string.put_item_count), Toast.LENGTH_SHORT).show();
                        }
                        else{
                            try {
                                integerItems = Integer.parseInt(items);
                            } catch (Exception e) {
                                Toast.makeText(MyApp.getContext(), getString(R.string.enter_valid_number), Toast.LENGTH_SHORT).show();
                                error=true;
                            }
                            if(error==false) {
                                count = count - integerItems;
                                // The check runs before any dialog opens, so a refused removal
                                // never shows one and writes nothing.
                                if (count < 0 && negative_stock == false) {
                                    Toast.makeText(MyApp.getContext(), getString(R.string.transaction_failed)+ " - " + getString(R.string.final_count_negative), Toast.LENGTH_SHORT).show();
                                }
                                else {
                                    if(transaction_date==false && transaction_description==false && transaction_pricing==false){
                                        dbHelper.updateItem(item_name,count);
                                        dbHelper.createTransaction("remove",item_name,integerItems,null,null,null,null,null,null,null,null,null,null,null);
                                        Toast.makeText(MyApp.getContext(), getString(R.string.transaction_removing)+" "+ item_name.trim() + " " + getString(R.string.succeeded) + "!", Toast.LENGTH_SHORT).show();
                                        editText_item_count.setText("");
                                        textBox_count.setText(count + "\n");
                                        setTotalItemCount();
                                        setTotalNumberOfItems();
                                    }
                                    else if (transaction_date==false && transaction_description==true && transaction_pricing==false){
                                        // The already-reduced count is passed on, and the dialog
                                        // writes it only if the user confirms.
                                        askTransactionDescription(item_name, count, "remove", integerItems, editText_item_count, textBox_count);
                                    }
                                    else{
                                        askTimestamp("remove", item_name, integerItems, editText_item_count, count, textBox_count, additionalDetailItem);
                                    }

                                }
                            }
                        }

                    }
                });

            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for results that did not come from the scanner, and
        // those go to the default handling.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if(result != null) {
            // Null contents mean the scan ended without a code.
            if(result.getContents() == null) {
                Toast.makeText(this, getString(R.string.cancelled), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, getString(R.string.scanned) + result.getContents(), Toast.LENGTH_LONG).show();
                String searchInput = result.getContents();
                if(searchInput != null){
                    // The scanned code is placed in the barcode field, then the same barcode
                    // lookup as the search button runs. Unlike a button search, the field is not
                    // cleared afterwards.
                    searchBarcode.setText(searchInput);
                    String searchResultItem = dbHelper.searchItemWithBarcodeInDb(searchInput);
                    if(searchResultItem != null){
                        displaySearchResultForTransactions(searchResultItem);
                    }
                    else {
                        Toast.makeText(this, getString(R.string.barcode_not_assigned), Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(this, getString(R.string.barcode_not_recognized), Toast.LENGTH_LONG).show();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Plain message dialog with one OK button, used to show a cell's full text.
     */
    private void showTextView(String text){
        AlertDialog.Builder builder = new AlertDialog.Builder(ManageTransactions.this);
        builder.setMessage(text);
        String positiveText = getString(R.string.ok);
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // positive button logic
                        dialog.cancel() ;
                    }
                });
        // Skips showing the dialog while the activity is finishing, so no dialog window is
        // attached to an activity that is being torn down.
        if(!ManageTransactions.this.isFinishing()){
            //show dialog
            builder.show();
        }
    }

    //ask for transaction description
    private void askTransactionDescription(final String item_name, final int newItemCount, final String transaction_type, final int integerItems, final EditText item_count, final TextView textBox_count) {
        // Dialog used when only the description option is on. newItemCount was computed when the
        // button was pressed. OK stores that count, records the transaction with the typed text in
        // the description slot, and refreshes the row and the totals. Cancel writes nothing and
        // leaves the amount in its field.
        AlertDialog.Builder builder = new AlertDialog.Builder(ManageTransactions.this);

        // A custom title view gives a bold, centred, black heading in place of the theme's title.
        TextView title = new TextView(this);
        title.setTextColor(ContextCompat.getColor(this, android.R.color.black));
        title.setTextSize(20);
        title.setTypeface(Typeface.DEFAULT_BOLD);

        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutparams.setMargins(0,20,0,0);


        title.setPadding(0, 30, 0, 0);
        title.setLayoutParams(layoutparams);
        title.setText(getString(R.string.enter_transaction_description));
        title.setGravity(Gravity.CENTER);

        builder.setCustomTitle(title);

        String sentence = "\n" + getString(R.string.transaction_description_hint);

        builder.setMessage(sentence);

        // The input is created in code and becomes the dialog body beneath the hint message.
        final EditText EditTransactionDescription = new EditText(this);
        EditTransactionDescription.setGravity(Gravity.CENTER);
        EditTransactionDescription.setHint(getString(R.string.transaction_description));

        builder.setView(EditTransactionDescription) ;

        String positiveText = getString(R.string.ok);
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // positive button logic
                        String transaction_description = EditTransactionDescription.getText().toString().trim();
                        // The count is written first, then the transaction record. An empty
                        // description is passed on as it is.
                        dbHelper.updateItem(item_name,newItemCount);
                        dbHelper.createTransaction(transaction_type,item_name,integerItems,null,transaction_description.trim(),null,null,null,null,null,null,null,null,null);
                        if(transaction_type.equals("add"))
                            Toast.makeText(MyApp.getContext(), getString(R.string.transaction_adding)+" "+ item_name.trim() + " " + getString(R.string.succeeded) + "!", Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(MyApp.getContext(), getString(R.string.transaction_removing)+" "+ item_name.trim() + " " + getString(R.string.succeeded) + "!", Toast.LENGTH_SHORT).show();
                        // The amount is cleared and the new count shown only after a confirmed
                        // write.
                        item_count.setText("");
                        textBox_count.setText(newItemCount + "\n");
                        setTotalItemCount();
                        setTotalNumberOfItems();
                    }
                });

        String negativeText = getString(R.string.cancel);
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // negative button logic
                        dialog.cancel() ;
                    }
                });

        if(!ManageTransactions.this.isFinishing()){
            //show dialog
            builder.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the helper that was opened when the field was created.
        dbHelper.closeDB();
    }

    /**
     * Suggests item names drawn from every stored item. A threshold of 1 shows suggestions after
     * the first typed character.
     */
    private void autoComplete(){
        AutoCompleteTextView editText = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView);
        //fetches all items from database
        ArrayList<Item> items = dbHelper.getAllItems();
        int idx=0;
        // The array is sized to the list, so each name fills one slot in the order the helper
        // returned them.
        String[] allItems = new String[items.size()];
        for(Item item: items){
            allItems[idx++] = item.getItem_name();
        }

        ArrayAdapter adapter = new ArrayAdapter
                (this,android.R.layout.simple_list_item_1,allItems);
        editText.setAdapter(adapter);
        editText.setThreshold(1);
    }

    /**
     * Same suggestion setup for barcodes, using the array from the helper directly.
     */
    private void autoCompleteBarcodeId(){
        AutoCompleteTextView editText = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView_barcode);
        //get all barcodes
        String[] all_barcodes = dbHelper.getAllBarcodeIds();

        ArrayAdapter adapter = new ArrayAdapter
                (this,android.R.layout.simple_list_item_1,all_barcodes);
        editText.setAdapter(adapter);
        editText.setThreshold(1);

    }

    /**
     * Resets paging and rebuilds the table from the first page. Order matters: totalNumberOfItems
     * must be set before loadSetOfItems, whose loop stops when startPos reaches it. totalPages is
     * computed afterwards and is used for the button check and by load-more.
     */
    public void init(){
        TableLayout table_inventory=(TableLayout) findViewById(R.id.tableTransactions);

        //clean child views
        table_inventory.removeAllViews();

        // Both counters return to zero, so rows are again inserted from index 0.
        pagePosition=0;
        startPos=0;

        //init size data
        totalNumberOfItems=dbHelper.getNumberOfItems();
        loadSetOfItems(0, MAX_ITEMS);
        // Ceiling division. For 65 items, 65/30 is 2 and the remainder of 5 adds one partial page,
        // giving 3; for 60 items the result is exactly 2.
        long extra=0;
        if(totalNumberOfItems%MAX_ITEMS!=0){
            extra=1;
        }
        totalPages=totalNumberOfItems/MAX_ITEMS+extra;

        // The button appears only when items exceed one page. With 30 or fewer items, including
        // zero, it stays hidden.
        if(pagePosition<totalPages && totalNumberOfItems>MAX_ITEMS){
            loadMoreButton.setVisibility(View.VISIBLE);
        }
        else{
            loadMoreButton.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches up to numberOfItems items starting at offset from, builds one row per item and
     * inserts each at index startPos, which keeps rows in load order across pages. The loop also
     * stops once startPos reaches totalNumberOfItems, so rows added earlier since the last init
     * count toward that cap.
     */
    private void loadSetOfItems(final long from, long numberOfItems){
        TableLayout table_inventory=(TableLayout) findViewById(R.id.tableTransactions);
        final LayoutInflater inf = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final ArrayList<Item> items = dbHelper.getLimitedItems(from,numberOfItems);
        final int sz=items.size();
        // Both the page index i and the running startPos are checked, so a page never pushes the
        // row total past totalNumberOfItems.
        for(int i=0; startPos<totalNumberOfItems && i<sz; i++){
            final View myView=inf.inflate(R.layout.rows_transactions, null, false);
            ViewGroup viewGroup = (ViewGroup) myView;
            TextView textBox_item_name = (TextView) viewGroup.getChildAt(0);
            textBox_item_name.setMovementMethod(new ScrollingMovementMethod());
            TextView textBox_count = (TextView) viewGroup.getChildAt(2);
            textBox_count.setMovementMethod(new ScrollingMovementMethod());
            TextView textBox_bar_id = (TextView) viewGroup.getChildAt(1);
            textBox_bar_id.setMovementMethod(new ScrollingMovementMethod());
            ImageButton add_button = (ImageButton) viewGroup.getChildAt(3);
            ImageButton remove_button = (ImageButton) viewGroup.getChildAt(5);

            add_button.setId((int)items.get(i).getId());
            add_button.setTag(items.get(i).getItem_name());
            remove_button.setTag(items.get(i).getItem_name()+"remove");
            textBox_item_name.setText(items.get(i).getItem_name()+"\n");
            textBox_count.setText(items.get(i).getItem_count() + "\n");

            // One extra query per row fetches the barcode and price details.
            final AdditionalItem additionalDetailItem = dbHelper.getAdditionalDetailItem(items.get(i));
            final String barcode_Item = additionalDetailItem.getBarcode_item();
            if(barcode_Item!=null){
                textBox_bar_id.setText(barcode_Item);
            }
            else {
                textBox_bar_id.setText("");
            }

            // Inserting at startPos places each row directly after the rows loaded before it.
            table_inventory.addView(myView,startPos);

            // The listeners capture this name and look the item up again on each click, so they
            // act on the latest stored count.
            final String item_name = items.get(i).getItem_name();

            textBox_item_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTextView(item_name+"\n");
                }
            });

            textBox_count.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTextView(textBox_count.getText().toString());
                }
            });

            //showing barcode
            textBox_bar_id.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(barcode_Item != null)
                        showTextView(barcode_Item+"\n");
                }
            });

            // Same add flow as the search row. It reads the stored count, adds the parsed amount,
            // then writes directly or through the description or details dialog according to the
            // flags.
            add_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewGroup myViewGroup = (ViewGroup) myView;
                    EditText editText_item_count = (EditText) myViewGroup.getChildAt(4) ;
                    // This local named items holds the typed amount text and shadows the outer
                    // item list inside the handler.
                    String items = editText_item_count.getText().toString() ;
                    Item item = dbHelper.getItem(item_name);
                    int count = item.getItem_count();
                    int integerItems=0;
                    boolean error=false;

                    if (items.trim().equals("")) {
                        Toast.makeText(MyApp.getContext(), getString(R.string.put_item_count), Toast.LENGTH_SHORT).show();
                    }
                    else{
                        try {
                            integerItems = Integer.parseInt(items);
                        } catch (Exception e) {
                            Toast.makeText(MyApp.getContext(), getString(R.string.enter_valid_number), Toast.LENGTH_SHORT).show();
                            error=true;
                        }
                        if(error==false) {
                            count=count+integerItems;
                            if(transaction_date==false && transaction_description==false && transaction_pricing==false){
                                dbHelper.updateItem(item_name,count);
                                dbHelper.createTransaction("add",item_name,integerItems,null,null,null,null,null,null,null,null,null,null,null);
                                Toast.makeText(MyApp.getContext(), getString(R.string.transaction_adding)+" "+ item_name.trim() + " " + getString(R.string.succeeded) + "!", Toast.LENGTH_SHORT).show();
                                editText_item_count.setText("");
                                textBox_count.setText(count + "\n");
                                setTotalItemCount();
                                setTotalNumberOfItems();
                            }
                            else if (transaction_date==false && transaction_description==true && transaction_pricing==false){
                                askTransactionDescription(item_name, count, "add", integerItems, editText_item_count, textBox_count);
                            }
                            else{
                                askTimestamp("add", item_name, integerItems, editText_item_count, count, textBox_count, additionalDetailItem);
                            }
                        }
                    }

                }
            });

            // Same remove flow as the search row, including the negative-stock refusal before any
            // write or dialog.
            remove_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewGroup myViewGroup = (ViewGroup) myView;
                    EditText editText_item_count = (EditText) myViewGroup.getChildAt(4) ;
                    String items = editText_item_count.getText().toString() ;
                    Item item = dbHelper.getItem(item_name);
                    int count = item.getItem_count();
                    int integerItems=0;
                    boolean error=false;

                    if (items.trim().equals("")) {
                        Toast.makeText(MyApp.getContext(), getString(R.string.put_item_count), Toast.LENGTH_SHORT).show();
                    }
                    else{
                        try {
                            integerItems = Integer.parseInt(items);
                        } catch (Exception e) {
                            Toast.makeText(MyApp.getContext(), getString(R.string.enter_valid_number), Toast.LENGTH_SHORT).show();
                            error=true;
                        }
                        if(error==false) {
                            count = count - integerItems;
                            if (count < 0 && negative_stock == false) {
                                Toast.makeText(MyApp.getContext(), getString(R.string.transaction_failed)+ " - " + getString(R.string.final_count_negative), Toast.LENGTH_SHORT).show();
                            }
                            else {
                                if(transaction_date==false && transaction_description==false && transaction_pricing==false){
                                    dbHelper.updateItem(item_name,count);
                                    dbHelper.createTransaction("remove",item_name,integerItems,null,null,null,null,null,null,null,null,null,null,null);
                                    Toast.makeText(MyApp.getContext(), getString(R.string.transaction_removing)+" "+ item_name.trim() + " " + getString(R.string.succeeded) + "!", Toast.LENGTH_SHORT).show();
                                    editText_item_count.setText("");
                                    textBox_count.setText(count + "\n");
                                    setTotalItemCount();
                                    setTotalNumberOfItems();
                                }
                                else if (transaction_date==false && transaction_description==true && transaction_pricing==false){
                                    askTransactionDescription(item_name, count, "remove", integerItems, editText_item_count, textBox_count);
                                }
                                else{
                                    askTimestamp("remove", item_name, integerItems, editText_item_count, count, textBox_count, additionalDetailItem);
                                }

                            }
                        }
                    }

                }
            });
            // Advanced once per added row, so the next page continues from this index.
            startPos+=1;
        }
    }

    /**
     * Details dialog used for every flag combination except all-off and description-only. It shows
     * the date and time pickers, the description input and the pricing inputs according to the
     * flags. On Done it writes newItemCount and a transaction whose filled fields match the flags.
     * Cancel writes nothing.
     */
    public void askTimestamp(final String transaction_type, final String item_name, final int integerItems, final EditText item_count, final int newItemCount, final TextView textBox_count, final AdditionalItem additionalItem){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Custom heading styled like the one in the description dialog.
        TextView tv = new TextView(this);
        tv.setTextColor(ContextCompat.getColor(this, android.R.color.black));
        tv.setTextSize(20);
        tv.setTypeface(Typeface.DEFAULT_BOLD);
        tv.setPadding(0, 30, 0, 0);

        tv.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        tv.setText(getString(R.string.enter_transaction_details));
        tv.setGravity(Gravity.CENTER);
        builder.setCustomTitle(tv);

        View dateTimePickerView;
        CustomDatePicker datePicker;
        TimePicker timePicker;
        boolean time_allowed=true;
        // The layout with a time picker is tried first. If inflating it throws, the compatible
        // layout without one is used, time_allowed becomes false, and timePicker stays null for
        // the rest of the dialog.
        try {
            dateTimePickerView = getLayoutInflater().inflate(R.layout.dialog_date_time,null);
        }
        catch (Exception e) {
            dateTimePickerView = getLayoutInflater().inflate(R.layout.dialog_date_time_compatible,null);
            Toast.makeText(MyApp.getContext(), getString(R.string.time_not_allowed), Toast.LENGTH_SHORT).show();
            time_allowed = false;
        }
        datePicker = (CustomDatePicker) dateTimePickerView.findViewById(R.id.datePicker);
        if(time_allowed==true){
            timePicker = (TimePicker) dateTimePickerView.findViewById(R.id.timePicker);
        }
        else {
            timePicker = null;
        }

        // Visibility below is switched on the tables holding these inputs, not on the inputs
        // themselves.
        final EditText editTransactionDescription = (EditText) dateTimePickerView.findViewById(R.id.transaction_description);
        final TableLayout tableTransactionDescription = (TableLayout) dateTimePickerView.findViewById(R.id.tableLayout_history_trans_desc);
        final EditText editTransactionCostPrice = (EditText) dateTimePickerView.findViewById(R.id.transaction_cost_price_text);
        final TableLayout tableTransactionCostPrice = (TableLayout) dateTimePickerView.findViewById(R.id.tableLayout_history_trans_cost_price_text);
        // Cost price is shown read-only. The value stored is the one taken from the item's
        // details, not whatever this field displays.
        editTransactionCostPrice.setEnabled(false);
        final EditText editTransactionSellingPrice = (EditText) dateTimePickerView.findViewById(R.id.transaction_selling_price);
        final TableLayout tableTransactionSellingPrice = (TableLayout) dateTimePickerView.findViewById(R.id.tableLayout_history_trans_sell_price);
        final EditText editTransactionDiscount = (EditText) dateTimePickerView.findViewById(R.id.transaction_discount);
        final TableLayout tableTransactionDiscount = (TableLayout) dateTimePickerView.findViewById(R.id.tableLayout_history_trans_discount);
        final EditText editTransactionTax = (EditText) dateTimePickerView.findViewById(R.id.transaction_tax);
        final TableLayout tableTransactionTax = (TableLayout) dateTimePickerView.findViewById(R.id.tableLayout_history_trans_tax);
        final EditText editTransactionInvoiceNumber = (EditText) dateTimePickerView.findViewById(R.id.transaction_invoice_number);
        final TableLayout tableTransactionInvoiceNumber = (TableLayout) dateTimePickerView.findViewById(R.id.tableLayout_history_trans_invoice_number);
        final EditText editTransactionCustomerName = (EditText) dateTimePickerView.findViewById(R.id.transaction_customer_name);
        final TableLayout tableTransactionCustomerName = (TableLayout) dateTimePickerView.findViewById(R.id.tableLayout_history_trans_customer_name);
        final EditText editTransactionCustomerDescription = (EditText) dateTimePickerView.findViewById(R.id.transaction_customer_description);
        final TableLayout tableTransactionCustomerDescription = (TableLayout) dateTimePickerView.findViewById(R.id.tableLayout_history_trans_customer_description);
        final EditText editTransactionCustomerAddress = (EditText) dateTimePickerView.findViewById(R.id.transaction_customer_address);
        final TableLayout tableTransactionCustomerAddress = (TableLayout) dateTimePickerView.findViewById(R.id.tableLayout_history_trans_customer_address);
        final EditText editTransactionCustomerContact = (EditText) dateTimePickerView.findViewById(R.id.transaction_customer_contact);
        final TableLayout tableTransactionCustomerContact = (TableLayout) dateTimePickerView.findViewById(R.id.tableLayout_history_trans_customer_contact);

        String transactionCostPrice_string = "";

        // The description table is hidden when that option is off.
        if(transaction_description==false){
            tableTransactionDescription.setVisibility(View.GONE);
        }

        // Pricing and customer inputs appear only for removals with pricing on; additions never
        // show them.
        if(transaction_pricing==false){
            tableTransactionSellingPrice.setVisibility(View.GONE);
            tableTransactionCostPrice.setVisibility(View.GONE);
            tableTransactionDiscount.setVisibility(View.GONE);
            tableTransactionTax.setVisibility(View.GONE);
            tableTransactionInvoiceNumber.setVisibility(View.GONE);
            tableTransactionCustomerName.setVisibility(View.GONE);
            tableTransactionCustomerDescription.setVisibility(View.GONE);
            tableTransactionCustomerAddress.setVisibility(View.GONE);
            tableTransactionCustomerContact.setVisibility(View.GONE);
        }
        else{
            if(transaction_type.equals("add")) {
                tableTransactionSellingPrice.setVisibility(View.GONE);
                tableTransactionCostPrice.setVisibility(View.GONE);
                tableTransactionDiscount.setVisibility(View.GONE);
                tableTransactionTax.setVisibility(View.GONE);
                tableTransactionInvoiceNumber.setVisibility(View.GONE);
                tableTransactionCustomerName.setVisibility(View.GONE);
                tableTransactionCustomerDescription.setVisibility(View.GONE);
                tableTransactionCustomerAddress.setVisibility(View.GONE);
                tableTransactionCustomerContact.setVisibility(View.GONE);
            }
            else{
                // For removals, the item's stored price becomes the transaction's cost price. A
                // null price is shown as blank but is passed on as null.
                transactionCostPrice_string = additionalItem.getPrice_item();
                if(transactionCostPrice_string!=null){
                    editTransactionCostPrice.setText(transactionCostPrice_string);
                }
                else {
                    editTransactionCostPrice.setText("");
                }
            }
        }

        // Without the date option both pickers are hidden. The time picker is hidden only when it
        // exists.
        if(transaction_date==false){
            datePicker.setVisibility(View.GONE);
            if(time_allowed==true){
                timePicker.setVisibility(View.GONE);
            }
        }

        builder.setView(dateTimePickerView);
        // Copied into final locals so the Done listener can capture them.
        final TimePicker finalTimePicker = timePicker;
        final String finalTransactionCostPrice_string = transactionCostPrice_string;
        builder.setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The timestamp stays null unless the date option is on.
                String timeStamp = null;
                if(transaction_date==true){
                    // Each part is zero-padded to a fixed width. Day 5 becomes 05. Month index 0
                    // becomes 01, because getMonth counts from zero. Year 987 becomes 0987.
                    String day = datePicker.getDayOfMonth()+"";
                    if(day.length()==1){
                        day = "0"+day;
                    }
                    String month = (datePicker.getMonth()+1)+"";
                    if(month.length()==1){
                        month = "0"+month;
                    }
                    String year = datePicker.getYear()+"";
                    if(year.length()==1){
                        year = "000"+year;
                    }
                    else if(year.length()==2){
                        year = "00"+year;
                    }
                    else if(year.length()==3){
                        year = "0"+year;
                    }

                    String hour;
                    String minute;

                    // getHour and getMinute exist from API 23 (M); older versions use
                    // getCurrentHour and getCurrentMinute. Without a time picker the time defaults
                    // to 12:00.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && finalTimePicker !=null){
                        hour = finalTimePicker.getHour()+"";
                        minute = finalTimePicker.getMinute()+"";
                    }
                    else {
                        if(finalTimePicker != null){
                            hour = finalTimePicker.getCurrentHour() + "";
                            minute = finalTimePicker.getCurrentMinute() + "";
                        }
                        else {
                            hour = "12";
                            minute = "00";
                        }

                    }

                    // Hour 9 and minute 5 become 09 and 05. Seconds are always 00, so the result
                    // has the form year-month-day hour:minute:00.
                    if(hour.length()==1){
                        hour = "0"+hour;
                    }

                    if(minute.length()==1){
                        minute = "0"+minute;
                    }
                    timeStamp=year+"-"+month+"-"+day+" "+hour+":"+minute+":00";
                }

                // For every flag combination, the count is written first and the transaction
                // record is created after it.
                dbHelper.updateItem(item_name,newItemCount);
                // Six branches decide which fields are sent, one for each flag combination that
                // can reach this dialog. The createTransaction arguments in order are: type, name,
                // amount, timestamp, description, selling price, discount, tax, invoice number,
                // customer name, customer description, address, contact and cost price.
                if(transaction_description==true && transaction_pricing==false && transaction_date==true){
                    String transactionDescription = editTransactionDescription.getText().toString().trim();
                    dbHelper.createTransaction(transaction_type,item_name,integerItems,timeStamp,transactionDescription,null,null,null,null,null,null,null,null,null);
                }
                else if(transaction_description==false && transaction_pricing==true && transaction_date==true){
                    // For additions the pricing inputs are hidden but still read, and the cost
                    // price passed is the empty initial value.
                    String transactionSellingPrice = editTransactionSellingPrice.getText().toString().trim();
                    String transactionDiscount = editTransactionDiscount.getText().toString().trim();
                    String transactionTax = editTransactionTax.getText().toString().trim();
                    String invoiceNumber = editTransactionInvoiceNumber.getText().toString().trim();
                    String customerName = editTransactionCustomerName.getText().toString().trim();
                    String customerDescription = editTransactionCustomerDescription.getText().toString().trim();
                    String customerAddress = editTransactionCustomerAddress.getText().toString().trim();
                    String customerContact = editTransactionCustomerContact.getText().toString().trim();
                    dbHelper.createTransaction(transaction_type, item_name, integerItems, timeStamp, null, transactionSellingPrice, transactionDiscount, transactionTax, invoiceNumber, customerName, customerDescription, customerAddress, customerContact, finalTransactionCostPrice_string);
                }
                else if(transaction_description == true && transaction_pricing == true && transaction_date == true){
                    String transactionDescription = editTransactionDescription.getText().toString().trim();
                    String transactionSellingPrice = editTransactionSellingPrice.getText().toString().trim();
                    String transactionDiscount = editTransactionDiscount.getText().toString().trim();
                    String transactionTax = editTransactionTax.getText().toString().trim();
                    String invoiceNumber = editTransactionInvoiceNumber.getText().toString().trim();
                    String customerName = editTransactionCustomerName.getText().toString().trim();
                    String customerDescription = editTransactionCustomerDescription.getText().toString().trim();
                    String customerAddress = editTransactionCustomerAddress.getText().toString().trim();
                    String customerContact = editTransactionCustomerContact.getText().toString().trim();
                    dbHelper.createTransaction(transaction_type,item_name,integerItems,timeStamp,transactionDescription, transactionSellingPrice, transactionDiscount, transactionTax, invoiceNumber, customerName, customerDescription, customerAddress, customerContact, finalTransactionCostPrice_string);
                }
                else if(transaction_date==true && transaction_pricing==false && transaction_description==false){
                    // Date only: the timestamp is set and every other detail field is null.
                    dbHelper.createTransaction(transaction_type,item_name,integerItems,timeStamp,null,null ,null ,null , null, null, null, null, null, null);
                }
                else if(transaction_pricing==true && transaction_description==false && transaction_date==false){
                    String transactionSellingPrice = editTransactionSellingPrice.getText().toString().trim();
                    String transactionDiscount = editTransactionDiscount.getText().toString().trim();
                    String transactionTax = editTransactionTax.getText().toString().trim();
                    String invoiceNumber = editTransactionInvoiceNumber.getText().toString().trim();
                    String customerName = editTransactionCustomerName.getText().toString().trim();
                    String customerDescription = editTransactionCustomerDescription.getText().toString().trim();
                    String customerAddress = editTransactionCustomerAddress.getText().toString().trim();
                    String customerContact = editTransactionCustomerContact.getText().toString().trim();
                    dbHelper.createTransaction(transaction_type,item_name,integerItems,null,null, transactionSellingPrice, transactionDiscount, transactionTax, invoiceNumber, customerName, customerDescription, customerAddress, customerContact, finalTransactionCostPrice_string);
                }
                else if(transaction_date == false && transaction_description == true && transaction_pricing == true){
                    String transactionDescription = editTransactionDescription.getText().toString().trim();
                    String transactionSellingPrice = editTransactionSellingPrice.getText().toString().trim();
                    String transactionDiscount = editTransactionDiscount.getText().toString().trim();
                    String transactionTax = editTransactionTax.getText().toString().trim();
                    String invoiceNumber = editTransactionInvoiceNumber.getText().toString().trim();
                    String customerName = editTransactionCustomerName.getText().toString().trim();
                    String customerDescription = editTransactionCustomerDescription.getText().toString().trim();
                    String customerAddress = editTransactionCustomerAddress.getText().toString().trim();
                    String customerContact = editTransactionCustomerContact.getText().toString().trim();
                    dbHelper.createTransaction(transaction_type,item_name,integerItems,null,transactionDescription, transactionSellingPrice, transactionDiscount, transactionTax, invoiceNumber, customerName, customerDescription, customerAddress, customerContact, finalTransactionCostPrice_string);
                }
                // Success is reported for either transaction type once the writes above have run.
                if(transaction_type.equals("add"))
                    Toast.makeText(MyApp.getContext(), getString(R.string.transaction_adding)+" "+ item_name.trim() + " " + getString(R.string.succeeded) + "!", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(MyApp.getContext(), getString(R.string.transaction_removing)+" "+ item_name.trim() + " " + getString(R.string.succeeded) + "!", Toast.LENGTH_SHORT).show();
                // The row and the totals are refreshed the same way as after a direct write.
                item_count.setText("");
                textBox_count.setText(newItemCount + "\n");
                setTotalItemCount();
                setTotalNumberOfItems();
                dialog.cancel();
            }
        });

        // Cancel only closes the dialog; the stored count and the amount field stay as they were.
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Created explicitly so the finishing check can guard the call to show().
        AlertDialog alertdialog = builder.create();
        if(!ManageTransactions.this.isFinishing()){
            //show dialog
            alertdialog.show();
        }


    }
}
