/*
 * Shows the inventory as a paged table of item rows and lets the user add, search, rename and
 * delete items and edit each item's cost, low-stock threshold and barcode. init counts the items,
 * works out the pages and fills the first page through loadSetOfItems; the load-more button
 * appends later pages using pagePosition and startPos. Every edit dialog writes through dbHelper
 * and then calls init to rebuild the table from the top. Scans return in onActivityResult, where
 * barcodeWhenAddingItem picks between an item lookup and filling the shared barcode dialog, and
 * onResume builds the name and barcode autocomplete adapters that later handlers keep in step.
 */
package ankit.inventory.ankitarora.inventorymanagementsimple;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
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
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import ankit.inventory.ankitarora.inventorymanagementsimple.database.AdditionalItem;
import ankit.inventory.ankitarora.inventorymanagementsimple.database.Item;
import ankit.inventory.ankitarora.inventorymanagementsimple.database.MySqliteHelper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.Arrays;

public class ManageItems extends AppCompatActivity {

    /**
     * Shown only while more pages remain; init, the search paths and its own click handler switch
     * its visibility.
     */
    Button loadMoreButton=null;
    EditText itemCost=null;
    /**
     * Index of the last page loaded, counted from 0; init resets it and the load-more handler
     * increments it before comparing with totalPages.
     */
    long pagePosition=0;
    /**
     * Number of pages of MAX_ITEMS needed for totalNumberOfItems, rounded up by init.
     */
    long totalPages=0;
    /**
     * Page size for the table; both the row offset for each page and the count of rows to fetch
     * come from this value.
     */
    long MAX_ITEMS = 30;
    /**
     * Item count read from the database in init; loadSetOfItems stops adding rows once startPos
     * reaches it.
     */
    long totalNumberOfItems=0;
    /**
     * Number of rows already placed in the table, which is also the index where the next row is
     * inserted, so pages append in order below earlier ones.
     */
    int startPos=0;
    /**
     * Opened when the activity is constructed, using the application context, and closed in
     * onDestroy; every handler here shares this one helper.
     */
    MySqliteHelper dbHelper = new MySqliteHelper(MyApp.getContext());
    /**
     * Item-name suggestions for the name field; built in autoComplete and updated by the add,
     * rename and delete handlers so the list matches the database without a reload.
     */
    ArrayAdapter adapter=null;
    /**
     * Barcode suggestions, built in autoCompleteBarcodeId and updated when items are added or
     * deleted and when a barcode is edited.
     */
    ArrayAdapter adapterBarcode=null;
    AutoCompleteTextView searchBarcode;
    /**
     * True while a scan started from the add-item barcode button is running; false for scans
     * started inside the barcode dialog, which onActivityResult treats differently.
     */
    boolean barcodeWhenAddingItem=false;
    private AdView mAdView;
    /**
     * The barcode field inside the shared dialog view; editBarcode sets it and onActivityResult
     * writes dialog scans into it.
     */
    EditText editTextBarcode=null;
    /**
     * Barcode dialog layout, inflated once in onCreate and reused by every editBarcode call and by
     * onActivityResult for dialog scans.
     */
    View view=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_items);
        // getSupportActionBar can return null when the theme has no action bar; the call below
        // would then throw, and the catch turns that into a short notice instead of a crash.
        final ActionBar actionBar = getSupportActionBar();
        try {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }catch(Exception e){
            Toast.makeText(MyApp.getContext(), "Not Supported",Toast.LENGTH_SHORT).show();
        }
        // These views must be assigned before init at the end of onCreate, because init and
        // loadSetOfItems change the load-more button's visibility.
        loadMoreButton=(Button)findViewById(R.id.buttonLoadMore);
        itemCost=(EditText)findViewById(R.id.enter_item_cost);
        mAdView=findViewById(R.id.adView_manage_items);
        AdRequest adRequest= new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // If inflation fails, view stays null and only a notice is shown; editBarcode and dialog
        // scans rely on this view.
        try {
            view = getLayoutInflater().inflate(R.layout.dialog_barcode, null);
        }catch(Exception e)
        {
            Toast.makeText(MyApp.getContext(), getString(R.string.barcode_not_supported),Toast.LENGTH_SHORT).show();
        }
        // Fills the first page so the table has content before onResume attaches the button
        // handlers.
        init();
    }

    /**
     * Writes the value from getItemCount into its label with a trailing newline; called after any
     * change that can alter the stored items.
     */
    private void setTotalItemCount() {
        TextView t=((TextView)findViewById(R.id.text_total_count));
        t.setText(dbHelper.getItemCount()+"\n");
    }
    /**
     * Writes getNumberOfItems into its own label; init uses the same count to size the pages.
     */
    private void setTotalNumberOfItems() {
        TextView t=((TextView)findViewById(R.id.text_item_count));
        t.setText(dbHelper.getNumberOfItems()+"\n");
    }

    @Override
    protected void onResume() {
        // Counts are refreshed and every button listener is attached again on each resume, so
        // changes made in other screens show up when the user returns.
        super.onResume();
        setTotalItemCount();
        setTotalNumberOfItems();
        Button searchItem=(Button)findViewById(R.id.button11);
        final AutoCompleteTextView addText=(AutoCompleteTextView)findViewById(R.id.autoCompleteTextView4);
        searchBarcode=(AutoCompleteTextView)findViewById(R.id.autoCompleteTextView_barcode_add);
        searchItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding needs an item name; the barcode and cost fields may be left blank, in
                // which case empty strings are passed to createItem.
                String s = addText.getText().toString();
                if (s.trim().equals(""))
                    Toast.makeText(MyApp.getContext(), getString(R.string.add_item),Toast.LENGTH_SHORT).show();
                else
                {
                    String searchWithBarcode = searchBarcode.getText().toString().trim();
                    // A barcode already assigned to another row only produces a notice here; the
                    // add below still runs.
                    if(!searchWithBarcode.equals("")) {
                        int count = dbHelper.getAdditionalDetailItemFromBarcodeRows(searchWithBarcode);
                        if(count>0) {
                            Toast.makeText(MyApp.getContext(), getString(R.string.item_barcode_exists),Toast.LENGTH_SHORT).show();
                        }
                    }


                    String validCost=itemCost.getText().toString().trim();
                    // createItem returns null when the name is already taken, which selects the
                    // "already exists" branch below.
                    Item item = dbHelper.createItem(s.trim(),0,searchWithBarcode,2,validCost);
                    if (item == null)
                        Toast.makeText(MyApp.getContext(), getString(R.string.item_already_exists),Toast.LENGTH_SHORT).show();
                    else {
                        Toast.makeText(MyApp.getContext(), getString(R.string.added_item)+" " + s.trim() + " " +getString(R.string.successfully)+"!",Toast.LENGTH_SHORT).show();
                        // On success the new name and barcode are pushed into the autocomplete
                        // adapters directly, then init rebuilds the table from page 0 so the new
                        // item appears in the order the database returns.
                        adapter.add(s);
                        if(!searchWithBarcode.equals("")) {
                            adapterBarcode.add(searchWithBarcode);
                        }
                        init();
                        setTotalItemCount();
                        setTotalNumberOfItems();
                    }
                    // The input fields are cleared whether or not the add succeeded.
                    addText.setText("");
                    searchBarcode.setText("");
                    itemCost.setText("");
                }
            }
        });

        // Search checks the barcode field before the name: with name "Pen" and barcode "123" both
        // filled, only "123" is looked up and the name field is left as typed.
        Button searchBar = (Button)findViewById(R.id.button10);
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Item foundItem;
                String s = addText.getText().toString();
                if (s.trim().equals("") && searchBarcode.getText().toString().trim().equals("")) {
                    Toast.makeText(MyApp.getContext(), getString(R.string.no_such_item),Toast.LENGTH_SHORT).show();
                }
                else if(!searchBarcode.getText().toString().trim().equals("")) {
                    String barcodeToSearch = searchBarcode.getText().toString().trim();
                    // Gives the name of the item holding this barcode, or null if none; the item
                    // is then loaded by that name.
                    String itemName = dbHelper.searchItemWithBarcodeInDb(barcodeToSearch);
                    if(itemName!=null) {
                        Log.d(getClass().getName(), getString(R.string.searched_item)+" = " + itemName);
                        Item foundItemWithBarcode = dbHelper.getItem(itemName);
                        // A search shows a single row, so load-more is hidden; the show-all button
                        // calls init to restore the paged view.
                        loadMoreButton.setVisibility(View.GONE);
                        Toast.makeText(MyApp.getContext(), getString(R.string.item)+" " +foundItemWithBarcode.getItem_name()+" "+getString(R.string.found)+"!",Toast.LENGTH_SHORT).show();
                        getSearchedItem(foundItemWithBarcode);
                        searchBarcode.setText("");
                    }
                    else
                    {
                        Toast.makeText(MyApp.getContext(), getString(R.string.barcode_not_assigned),Toast.LENGTH_LONG).show();
                    }
                } else {
                    // The trimmed name is used so leading or trailing spaces still match the
                    // stored name.
                    foundItem = dbHelper.getItem(s.trim());
                    Log.d(getClass().getName(), getString(R.string.searched_item)+" = " + foundItem);
                    if (foundItem == null)
                    {
                        Toast.makeText(MyApp.getContext(), getString(R.string.no_such_item),Toast.LENGTH_SHORT).show();
                    }
                    else {
                        loadMoreButton.setVisibility(View.GONE);
                        Toast.makeText(MyApp.getContext(), getString(R.string.item)+" " +foundItem.getItem_name()+" "+getString(R.string.found)+"!",Toast.LENGTH_SHORT).show();
                        getSearchedItem(foundItem);
                        addText.setText("");
                    }
                }
            }
        });

        Button showAll = (Button)findViewById(R.id.button12);

        // Show all drops any search result and reloads the table from the first page.
        showAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               Toast.makeText(MyApp.getContext(), getString(R.string.showing_all_items),Toast.LENGTH_SHORT).show();
                init();
            }
        });

        // Rebuilding both adapters here means each resume starts from what the database currently
        // holds.
        autoComplete();
        autoCompleteBarcodeId();
        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page index is advanced before the check. With 75 items and MAX_ITEMS 30,
                // totalPages is 3: the first press loads offset 30, the second offset 60, and the
                // third makes pagePosition 3, which hides the button and reports that all items
                // are shown.
                pagePosition++;
                if(pagePosition<totalPages) {
                    loadMoreButton.setVisibility(View.VISIBLE);
                    loadSetOfItems(pagePosition * MAX_ITEMS, MAX_ITEMS);
                }
                else {
                    loadMoreButton.setVisibility(View.GONE);
                    Toast.makeText(MyApp.getContext(), getString(R.string.all_items_displayed),Toast.LENGTH_SHORT).show();
                }
            }
        });
        ImageButton barcodeButton=(ImageButton)findViewById(R.id.button_barcode_add);
        barcodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks this scan as the add/search kind so onActivityResult looks the code up
                // instead of filling the dialog.
                barcodeWhenAddingItem=true;
                IntentIntegrator integrator = new IntentIntegrator(ManageItems.this);
                // CaptureActivityPortrait is the scanner screen, and the orientation lock keeps it
                // in that orientation.
                integrator.setCaptureActivity(CaptureActivityPortrait.class);
                integrator.setOrientationLocked(true);
                integrator.initiateScan();
            }
        });
    }
    /**
     * Fills the barcode field's suggestions from every stored barcode; a threshold of 1 shows the
     * drop-down after the first character typed.
     */
    private void autoCompleteBarcodeId() {
        AutoCompleteTextView searchBar = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView_barcode_add);
        String[] autoCompleteCharSequence = dbHelper.getAllBarcodeIds();
        // The array is copied into an ArrayList because the adapter's add and remove calls later
        // in this class need a resizable backing list; an adapter built straight on the array
        // would throw on those calls.
        ArrayList<String> allBarcodeIds = new ArrayList<String>(Arrays.asList(autoCompleteCharSequence));
        adapterBarcode = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, allBarcodeIds);
        searchBar.setAdapter(adapterBarcode);
        searchBar.setThreshold(1);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu selection, including the up arrow enabled in onCreate, closes this screen.
        finish();
        return true;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the helper opened at construction; nothing in this activity should use dbHelper
        // after this.
        dbHelper.closeDB();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Returns null for results that did not come from the scanner integration, and those
        // results go to the superclass in the else branch.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            // Null contents means the user left the scanner without reading a code.
            if(scanResult.getContents()==null)
                Toast.makeText(this, getString(R.string.cancelled), Toast.LENGTH_LONG).show();
            else {
                Toast.makeText(this, getString(R.string.scanned) + scanResult.getContents(), Toast.LENGTH_LONG).show();
                String searchWithBarcode = scanResult.getContents();
                if(searchWithBarcode!=null && !searchWithBarcode.equals("")){
                    // The flag tells a scan started from the add-item barcode button apart from
                    // one started inside the barcode dialog; each button sets it when it starts
                    // its scan.
                    if (barcodeWhenAddingItem) {
                        // For an add-item scan, a known barcode shows that item's single row, and
                        // an unknown one is put into the barcode field so the user can add a new
                        // item with it.
                        String itemName = dbHelper.searchItemWithBarcodeInDb(searchWithBarcode);
                        if (itemName != null) {
                            Log.d(getClass().getName(), getString(R.string.searched_item) + " = " + itemName);
                            Item foundItemWithBarcode = dbHelper.getItem(itemName);
                            loadMoreButton.setVisibility(View.GONE);
                            Toast.makeText(MyApp.getContext(), getString(R.string.item) + " " + foundItemWithBarcode.getItem_name() + " " + getString(R.string.found) + "!", Toast.LENGTH_SHORT).show();
                            getSearchedItem(foundItemWithBarcode);
                        } else {
                            Toast.makeText(MyApp.getContext(), getString(R.string.barcode_assign_now), Toast.LENGTH_LONG).show();
                            searchBarcode.setText(searchWithBarcode);
                        }
                        // The flag is cleared so the next scan counts as a dialog scan unless the
                        // add button sets it again.
                        barcodeWhenAddingItem = false;
                    } else {
                        // A dialog scan writes the code into the shared dialog view's field; the
                        // user then confirms it with the dialog's done button.
                        editTextBarcode=(EditText) view.findViewById(R.id.editBarcodeDialog);
                        editTextBarcode.setText(searchWithBarcode);
                    }
                }
                else{
                    Toast.makeText(this, getString(R.string.barcode_not_recognized), Toast.LENGTH_LONG).show();
                }
            }

        }
        else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Builds the name suggestions from all items: the names are copied into an array and then into
     * a resizable list, so later add and remove calls on the adapter work.
     */
    private void autoComplete() {
        AutoCompleteTextView searchBar = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView4);
        ArrayList<Item> allItems = dbHelper.getAllItems();
        String[] autoCompleteCharSequence = new String[allItems.size()];
        for (int i = 0; i < allItems.size(); i++) {
            autoCompleteCharSequence[i] = allItems.get(i).getItem_name();
        }
        ArrayList<String> allItemsSequence = new ArrayList<String>(Arrays.asList(autoCompleteCharSequence));
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, allItemsSequence);
        //Set the adapter
        searchBar.setAdapter(adapter);
        //Set the number of characters the user must type before the drop down list is shown
        searchBar.setThreshold(1);
    }

    /**
     * Resets paging and rebuilds the table from the first page; the add, edit, delete and show-all
     * paths all end here.
     */
    private void init()
    {
        TableLayout table=(TableLayout)findViewById(R.id.tableLayoutItems);
        // All rows are removed and startPos is set back to 0 so new rows are inserted from the top
        // rather than after stale ones.
        table.removeAllViews();
        pagePosition=0;
        startPos=0;
        // The count must be read before loadSetOfItems runs, because the row loop stops once
        // startPos reaches it.
        totalNumberOfItems=dbHelper.getNumberOfItems();
        loadSetOfItems(0,MAX_ITEMS);
        long partialPage;
        // Rounds the page count up: 75 items give 75/30 = 2 full pages plus 1 partial, so 3; 60
        // items give exactly 2; 0 items give 0.
        if(totalNumberOfItems%MAX_ITEMS==0)
            partialPage = 0;
        else
            partialPage = 1;
        totalPages=(totalNumberOfItems / MAX_ITEMS) + partialPage;
        // pagePosition is 0 at this point, so the button shows only when there is more than one
        // page. With exactly 30 items it stays hidden, and with 31 it shows.
        if(pagePosition<totalPages && totalNumberOfItems>MAX_ITEMS)
            loadMoreButton.setVisibility(View.VISIBLE);
        else
            loadMoreButton.setVisibility(View.GONE);
    }
    /**
     * The first parameter is a row offset, not a page index: callers pass pagePosition *
     * MAX_ITEMS, such as 30 for the second page. Both parameters hide the fields of the same
     * names.
     */
    private void loadSetOfItems(long pagePosition, long MAX_ITEMS)
    {
        TableLayout table=(TableLayout)findViewById(R.id.tableLayoutItems);
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Fetches up to MAX_ITEMS items starting at the offset, then their extra details in the
        // same order; the threshold shown in each row is read from the second list by the same
        // index i.
        ArrayList<Item> itemList=dbHelper.getLimitedItems(pagePosition,MAX_ITEMS);
        ArrayList<AdditionalItem> itemListAdditional = dbHelper.getLimitedAdditionalDetailItems(itemList);
        int itemListSize=itemList.size();
        // Stops at the end of the fetched page or once as many rows as the stored total have been
        // placed, whichever comes first.
        for(int i=0; startPos<totalNumberOfItems && i<itemListSize;i++)
        {
            // The row layout's children are read by position: 0 name, 1 barcode, 2 threshold, 3
            // cost, 4 delete button. A change to the child order in rows_table has to be matched
            // here and in getSearchedItem.
            View rowView = inflater.inflate(R.layout.rows_table, null);
            final TextView itemName=((TextView)((ViewGroup)rowView).getChildAt(0));

            // A scrolling movement method lets long text inside a fixed-width cell be scrolled
            // instead of cut off.
            itemName.setMovementMethod(new ScrollingMovementMethod());

            final TextView barcode=((TextView)((ViewGroup)rowView).getChildAt(1));
            barcode.setMovementMethod(new ScrollingMovementMethod());

            final TextView thresholdCount=((TextView)((ViewGroup)rowView).getChildAt(2));
            thresholdCount.setMovementMethod(new ScrollingMovementMethod());

            final long item_id=itemList.get(i).getId();
            // Extra details are fetched again for each row; the click handlers capture this
            // object, so a dialog opens with the values from when the row was built.
            final AdditionalItem additionalItem = dbHelper.getAdditionalDetailItem(itemList.get(i));
            thresholdCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editLowItemCount(item_id,additionalItem.getThreshold_item_count());
                }
            });
            barcode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editBarcode(item_id,additionalItem.getBarcode_item());
                }
            });
            final String barcode_Item = additionalItem.getBarcode_item();
            if(barcode_Item != null)
                barcode.setText(barcode_Item);
            else
                barcode.setText("");

            final TextView item_price=((TextView)((ViewGroup)rowView).getChildAt(3));
            item_price.setMovementMethod(new ScrollingMovementMethod());

            ImageButton deleteButton = ((ImageButton)((ViewGroup)rowView).getChildAt(4));
            // The item id is cast to int to serve as the view id, and the name is stored as the
            // tag; the delete handler itself uses the captured item_name and barcode.
            deleteButton.setId((int) itemList.get(i).getId());
            deleteButton.setTag(itemList.get(i).getItem_name());
            itemName.setText(itemList.get(i).getItem_name());
            final String item_cost = additionalItem.getPrice_item();
            if(item_cost != null)
                item_price.setText(item_cost);
            else
                item_price.setText("");

            item_price.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editItemCost(item_id,item_cost);
                }
            });
            thresholdCount.setText(itemListAdditional.get(i).getThreshold_item_count()+"");
            // Inserting at startPos rather than at the end keeps rows in fetch order even across
            // load-more calls.
            table.addView(rowView,startPos);
            final String item_name = itemList.get(i).getItem_name();
            deleteButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    askToDeleteItem(item_name,barcode_Item);
                }
            });

            itemName.setOnClickListener(new View.OnClickListener()
                                                {
                                                    @Override
                                                    public void onClick(View v)
                                                    {
                                                        editItemName(item_name);
                                                    }
                                                });
            // Counts each placed row, which moves the next insert position and moves the loop
            // toward totalNumberOfItems.
            startPos++;
        }
    }
    /**
     * Opens a dialog pre-filled with the current cost. An empty entry leaves the cost unchanged,
     * and a non-numeric one reopens the dialog.
     */
    private void editItemCost(final long item_id, String item_cost) {
        AlertDialog.Builder helpBuilder = new AlertDialog.Builder(this);
        TextView tv=new TextView(this);
        tv.setTextColor(ContextCompat.getColor(this, android.R.color.black));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tv.setTypeface(Typeface.DEFAULT_BOLD);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 20, 0, 0);
        tv.setPadding(0,30,0,0);
        tv.setLayoutParams(layoutParams);
        tv.setText(getString(R.string.edit_cost));
        tv.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        helpBuilder.setCustomTitle(tv);
        helpBuilder.setMessage(getString(R.string.cost_dialog));
        final EditText EditItemCost=new EditText(this);
        EditItemCost.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        EditItemCost.setHint(getString(R.string.enter_item_cost));
        // Numeric keyboard with a decimal point allowed, so values like 12.50 can be typed.
        EditItemCost.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        EditItemCost.setText(item_cost);
        helpBuilder.setView(EditItemCost);
        helpBuilder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String newItemCostInput = EditItemCost.getText().toString().trim();
                        if (newItemCostInput.trim().equals(""))
                            Toast.makeText(MyApp.getContext(), getString(R.string.item_cost_unchanged),Toast.LENGTH_SHORT).show();
                        else
                        {
                            boolean enteredValidNumber=true;
                            Double newItemCost=0d;
                            try
                            {
                                // Parsing only validates the text; the trimmed string itself is
                                // what gets stored, so "12.50" stays "12.50" and is not
                                // reformatted as 12.5.
                                newItemCost = Double.valueOf(newItemCostInput);
                            }
                            catch(Exception e)
                            {
                                enteredValidNumber=false;
                                Toast.makeText(MyApp.getContext(), getString(R.string.item_cost_unchanged)+" "+getString(R.string.enter_valid_number),Toast.LENGTH_SHORT).show();
                                // After a failed parse a new dialog opens with the original cost,
                                // and the flag below keeps this one from writing anything.
                                editItemCost(item_id,item_cost);
                            }
                            if(enteredValidNumber==true){
                                dbHelper.updateAdditionalItemsCost(item_id,newItemCostInput);
                                Toast.makeText(MyApp.getContext(), getString(R.string.item_cost_changed_to)+" "+newItemCostInput+"!", Toast.LENGTH_SHORT).show();
                                // The table is rebuilt so the new cost appears in the row.
                                init();
                            }
                        }
                    }
                });
        helpBuilder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog helpDialog = helpBuilder.create();
        // Skips showing the dialog when the activity is finishing, since a dialog cannot be shown
        // on a closing window.
        if(!isFinishing())
            helpDialog.show();
    }
    /**
     * Opens a dialog pre-filled with the current low-stock threshold. Blank input keeps it, and
     * input that is not a whole number or is zero reopens the dialog with the original value.
     */
    private void editLowItemCount(final long item_id, final int threshold_item_count) {
        AlertDialog.Builder helpBuilder = new AlertDialog.Builder(this);
        TextView tv=new TextView(this);
        tv.setTextColor(ContextCompat.getColor(this, android.R.color.black));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tv.setTypeface(Typeface.DEFAULT_BOLD);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 20, 0, 0);
        tv.setPadding(0,30,0,0);
        tv.setLayoutParams(layoutParams);
        tv.setText(getString(R.string.edit_threshold));
        tv.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        helpBuilder.setCustomTitle(tv);
        helpBuilder.setMessage(getString(R.string.threshold_dialog));
        final EditText EditItemThresholdCount=new EditText(this);
        EditItemThresholdCount.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        EditItemThresholdCount.setHint(getString(R.string.enter_item_count));
        EditItemThresholdCount.setInputType(InputType.TYPE_CLASS_NUMBER);
        EditItemThresholdCount.setText(threshold_item_count+"");
        helpBuilder.setView(EditItemThresholdCount);
        helpBuilder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String newItemCountThresholdInput = EditItemThresholdCount.getText().toString().trim();
                        if (newItemCountThresholdInput.trim().equals(""))
                            Toast.makeText(MyApp.getContext(), getString(R.string.threshold_unchanged),Toast.LENGTH_SHORT).show();
                        else
                        {
                            boolean enteredValidNumber=true;
                            // Starts at 2, so when parsing fails the zero check below does not
                            // also fire; the flag set in the catch alone blocks the update.
                            int newItemCountThreshold=2;
                            try
                            {
                                // Fails for non-numeric text and for values outside int range such
                                // as "99999999999", and either way leads to the reopen in the
                                // catch.
                                newItemCountThreshold = Integer.parseInt(newItemCountThresholdInput);
                            }
                            catch(Exception e)
                            {
                                enteredValidNumber=false;
                                Toast.makeText(MyApp.getContext(), getString(R.string.threshold_unchanged)+" "+getString(R.string.enter_valid_number),Toast.LENGTH_SHORT).show();
                                editLowItemCount(item_id,threshold_item_count);
                            }
                            // Zero is rejected with its own message and the dialog is reopened
                            // with the original threshold.
                            if(newItemCountThreshold==0)
                            {
                                enteredValidNumber=false;
                                Toast.makeText(MyApp.getContext(), getString(R.string.threshold_count_non_zero),Toast.LENGTH_SHORT).show();
                                editLowItemCount(item_id,threshold_item_count);
                            }
                            if(enteredValidNumber==true){
                                dbHelper.updateAdditionalItemsThresholdCount(item_id,newItemCountThreshold);
                                // The message shows old and new values, for example from 2 to 5,
                                // and then init refreshes the table.
                                Toast.makeText(MyApp.getContext(), getString(R.string.threshold_changed_from)+" "+threshold_item_count+" "+getString(R.string.to)+" "+newItemCountThreshold+"!", Toast.LENGTH_SHORT).show();
                                init();
                            }
                        }
                    }
                });
        helpBuilder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog helpDialog = helpBuilder.create();
        if(!isFinishing())
            helpDialog.show();
    }

    /**
     * Replaces the whole table with one row for the given item, wired the same way as the rows
     * built in loadSetOfItems; startPos and paging are left as they were until init runs again.
     */
    private void getSearchedItem(final Item i)
    {
        // The extra details are loaded once here and captured by the threshold and barcode
        // handlers below.
        final AdditionalItem additionalItem = dbHelper.getAdditionalDetailItem(i);
        final TableLayout table=(TableLayout)findViewById(R.id.tableLayoutItems);
        table.removeAllViews();
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.rows_table, null);
        final TextView itemName=((TextView)((ViewGroup)rowView).getChildAt(0));
        itemName.setMovementMethod(new ScrollingMovementMethod());
        final TextView barcode=((TextView)((ViewGroup)rowView).getChildAt(1));
        barcode.setMovementMethod(new ScrollingMovementMethod());

        final TextView thresholdCount=((TextView)((ViewGroup)rowView).getChildAt(2));
        thresholdCount.setMovementMethod(new ScrollingMovementMethod());

        // Every edit dialog opened from this row is keyed by the item id, except rename and
        // delete, which are keyed by the name.
        final long item_id=i.getId();
        thresholdCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editLowItemCount(item_id,additionalItem.getThreshold_item_count());
            }
        });
        barcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editBarcode(item_id,additionalItem.getBarcode_item());
            }
        });

        final String barcode_Item = additionalItem.getBarcode_item();
        if(barcode_Item != null)
            barcode.setText(barcode_Item);
        else
            barcode.setText("");

        final TextView item_price=((TextView)((ViewGroup)rowView).getChildAt(3));
        item_price.setMovementMethod(new ScrollingMovementMethod());

        ImageButton deleteButton = ((ImageButton)((ViewGroup)rowView).getChildAt(4));
        deleteButton.setId((int) i.getId());
        deleteButton.setTag(i.getItem_name());
        itemName.setText(i.getItem_name());
        final String item_cost = additionalItem.getPrice_item();
        if(item_cost != null)
            item_price.setText(item_cost);
        else
            item_price.setText("");

        item_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editItemCost(item_id,item_cost);
            }
        });
        thresholdCount.setText(additionalItem.getThreshold_item_count()+"");
        // Appended without an index because the table was emptied above and holds only this row.
        table.addView(rowView);
        final String item_name = i.getItem_name();
        deleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                askToDeleteItem(item_name,barcode_Item);
            }
        });
        itemName.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                editItemName(item_name);
            }
        });
    }

    /**
     * Asks for confirmation, then deletes by trimmed name, rebuilds the table and removes the name
     * and any barcode from the autocomplete lists before updating the counts.
     */
    private void askToDeleteItem(final String item_name,final String itemBarcode) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.confirm_delete));
        alert.setMessage(getString(R.string.are_you_sure));
        alert.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Deletion is by trimmed item name.
                dbHelper.deleteItem(item_name.trim());
                Toast.makeText(MyApp.getContext(), getString(R.string.item)+" "+ item_name.trim()+" "+getString(R.string.deleted)+"!",Toast.LENGTH_SHORT).show();
                // Rebuilding the table before the adapter updates drops the deleted row from the
                // display.
                init();
                adapter.remove(item_name.trim());
                if(itemBarcode != null && itemBarcode != "")
                    adapterBarcode.remove(itemBarcode.trim());
                setTotalItemCount();
                setTotalNumberOfItems();
                dialog.dismiss();
            }
        });

        alert.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        final AlertDialog alertDialog = alert.create();
        if(!isFinishing())
            alertDialog.show();
    }

    /**
     * Edits an item's barcode in the shared dialog view. The dialog's scan button fills the field
     * through onActivityResult, and the done button saves only if the barcode is unused or already
     * belongs to this same item.
     */
    private void editBarcode(final long item_idd, final String barcode_id)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.edit_barcode));

        // The shared view can still belong to an earlier dialog, and a view with a parent cannot
        // be added to another one, so it is detached first.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        builder.setView(view);
        editTextBarcode=(EditText) view.findViewById(R.id.editBarcodeDialog);
        if(barcode_id != null)
            editTextBarcode.setText(barcode_id);
        else
            editTextBarcode.setText("");
        ImageButton dialogImageButton=(ImageButton) view.findViewById(R.id.button_barcode_dialog);
        dialogImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the scan as a dialog scan so onActivityResult writes the code into
                // editTextBarcode.
                barcodeWhenAddingItem=false;
                IntentIntegrator integrator = new IntentIntegrator(ManageItems.this);
                integrator.setCaptureActivity(CaptureActivityPortrait.class);
                integrator.setOrientationLocked(true);
                integrator.initiateScan();
            }
        });

        builder.setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String barcodeInString = editTextBarcode.getText().toString().trim();
                // The row count and the owning record decide the outcome. If the barcode is on
                // item 7 while item 5 is being edited, the count is 1 and the owner id 7 differs
                // from 5, so the dialog reopens with the original barcode.
                int newBarcodeRowCount = dbHelper.getAdditionalDetailItemFromBarcodeRows(barcodeInString);
                AdditionalItem newBarcodeAdditionalItem = dbHelper.getAdditionalDetailItemFromBarcode(barcodeInString);
                // -1 marks that no record holds this barcode, so the ownership check below cannot
                // match.
                long item_id=-1;
                if(newBarcodeAdditionalItem != null)
                    item_id = newBarcodeAdditionalItem.getItem_id();

                if(newBarcodeRowCount==1) {
                    // A single match belonging to this same item means the barcode is unchanged or
                    // being saved again, so it is accepted.
                    if(newBarcodeAdditionalItem!= null && item_id==item_idd) {
                        Toast.makeText(MyApp.getContext(), getString(R.string.barcode_updated), Toast.LENGTH_SHORT).show();
                        dbHelper.updateBarcode(item_idd, barcodeInString);
                        // The old barcode is swapped for the new one in the suggestions so the
                        // autocomplete list matches the stored value.
                        adapterBarcode.remove(barcode_id);
                        adapterBarcode.add(barcodeInString);
                        init();
                    }
                    else {
                        Toast.makeText(MyApp.getContext(), getString(R.string.barcode_exists), Toast.LENGTH_SHORT).show();
                        editBarcode(item_idd, barcode_id);
                    }
                }
                else if(newBarcodeRowCount==0) {
                    Toast.makeText(MyApp.getContext(), getString(R.string.barcode_updated), Toast.LENGTH_SHORT).show();
                    dbHelper.updateBarcode(item_idd, barcodeInString);
                    adapterBarcode.remove(barcode_id);
                    adapterBarcode.add(barcodeInString);
                    init();
                }
                else{
                    Toast.makeText(MyApp.getContext(), getString(R.string.barcode_exists), Toast.LENGTH_SHORT).show();
                    editBarcode(item_idd, barcode_id);
                }
                dialog.cancel();
            }
        });



        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final AlertDialog alertDialog = builder.create();
        if(!isFinishing())
            alertDialog.show();
    }

    /**
     * Renames an item through a dialog pre-filled with the current name. An empty name reopens the
     * dialog; a name already in use reopens it with the original name.
     */
    private void editItemName(final String previousItemName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView tv=new TextView(this);
        tv.setTextColor(ContextCompat.getColor(this, android.R.color.black));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tv.setTypeface(Typeface.DEFAULT_BOLD);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 20, 0, 0);
        tv.setPadding(0,30,0,0);
        tv.setLayoutParams(layoutParams);
        tv.setText(getString(R.string.edit_item));
        tv.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        builder.setCustomTitle(tv);
        builder.setMessage(getString(R.string.edit_item_message));
        final EditText EditItemName=new EditText(this);
        EditItemName.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        EditItemName.setHint(getString(R.string.edit_item_hint));
        EditItemName.setText(previousItemName);
        builder.setView(EditItemName);
        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String newItemNameInput = EditItemName.getText().toString().trim();
                        if (newItemNameInput.trim().equals(""))
                        {
                            Toast.makeText(MyApp.getContext(), getString(R.string.edit_item_valid_name),Toast.LENGTH_SHORT).show();
                            editItemName(previousItemName);
                        }
                        else
                        {
                            // updateItemName returns null when the new name is already taken,
                            // which selects the reopen branch.
                            String returnItem = dbHelper.updateItemName(previousItemName,newItemNameInput);
                            if (returnItem == null)
                            {
                                Toast.makeText(MyApp.getContext(), getString(R.string.item_already_exists)+" "+getString(R.string.edit_item_valid_name),Toast.LENGTH_SHORT).show();
                                editItemName(previousItemName);
                            }
                            else {
                                Toast.makeText(MyApp.getContext(), getString(R.string.edit_item_success)+" "+getString(R.string.from)+" "+previousItemName + " "+getString(R.string.to)+" " + newItemNameInput+" "+getString(R.string.successfully)+"!", Toast.LENGTH_SHORT).show();
                                // After a rename a transaction is recorded under the previous name
                                // with the text "renamed to" plus the new name.
                                dbHelper.createTransaction("renamed to "+newItemNameInput,previousItemName,0,null,"Changed item name",null,null,null,null,
                                        null,null,null,null,null);
                                // init rebuilds the table, then the old name is swapped for the
                                // new one in the name suggestions and both counts are refreshed.
                                init();
                                adapter.remove(previousItemName);
                                adapter.add(newItemNameInput);
                                setTotalItemCount();
                                setTotalNumberOfItems();
                            }
                        }
                    }
                });
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog helpDialog = builder.create();
        if(!isFinishing())
            helpDialog.show();
    }
}
