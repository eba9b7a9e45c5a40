/*
 * Shows the stored inventory transactions in a table, five rows per page, with each row's profit
 * and overall revenue and profit totals below. onCreate reads the transaction count once, and
 * onResume turns it into a page count, renders the first page through init and wires the next and
 * previous buttons. Those buttons move pagePosition, re-render that page and let checkEnable set
 * which buttons work. Each row's edit button opens editDescription, which writes the edited fields
 * back through dbHelper and re-renders the current page. The shared dbHelper is closed in
 * onDestroy.
 */
package ankit.inventory.ankitarora.inventorymanagementsimple;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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

import ankit.inventory.ankitarora.inventorymanagementsimple.database.MySqliteHelper;
import ankit.inventory.ankitarora.inventorymanagementsimple.database.Transaction;
import ankit.inventory.ankitarora.inventorymanagementsimple.database.TransactionPrice;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class TransactionHistory extends AppCompatActivity {

    /**
     * Created when the activity object is built, using the application context. Every method here
     * uses this one helper, so no database call may run after onDestroy closes it.
     */
    MySqliteHelper dbHelper = new MySqliteHelper(MyApp.getContext());
    /**
     * Read only in onCreate. onResume derives totalPages from it.
     */
    long numberOfTransactions = 0;
    /**
     * Zero-based index of the shown page. Labels show pagePosition + 1, and the row offset is
     * pagePosition * MAX_TRANSACTIONS, so index 2 starts at row 10.
     */
    long pagePosition = 0;
    /**
     * Rows per page. It is both the page size passed to init and the divisor for totalPages.
     */
    long MAX_TRANSACTIONS = 5;
    /**
     * Ceiling of numberOfTransactions / MAX_TRANSACTIONS, set in onResume and read by checkEnable
     * and the button handlers.
     */
    long totalPages = 0;
    TextView pageNumberHeading = null;
    Button previousPageButton = null;
    Button nextPageButton = null;
    TextView salesRevenue = null;
    TextView profitLoss = null;

    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The count must be loaded here, before onResume runs, because onResume divides it into
        // pages.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_history);
        ActionBar actionBar = this.getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar. The resulting
        // exception is caught and shown as a toast instead of ending the activity.
        try {
            actionBar.setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            Toast.makeText(MyApp.getContext(), "Not Supported", Toast.LENGTH_SHORT).show();
        }
        numberOfTransactions= dbHelper.getNumberOfTransactions();

        // Instantiate an AdView view
        mAdView = findViewById(R.id.adView_transaction_history);

        // Request a banner ad.
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        // Start loading the ad.
        mAdView.loadAd(adRequest);
    }

    /**
     * Every menu item, including the up arrow, closes the screen; the item is never inspected.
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
    protected void onResume() {
        // Each return to the foreground starts again at the first page.
        pagePosition = 0;
        super.onResume();
        // These lookups must come before init, because init calls editOverallRevenueProfit, which
        // writes to salesRevenue and profitLoss.
        pageNumberHeading = (TextView) findViewById(R.id.pageNumber);
        previousPageButton = (Button) findViewById(R.id.previousPage);
        nextPageButton = (Button) findViewById(R.id.nextPage);
        salesRevenue = (TextView)findViewById(R.id.revenue);
        profitLoss = (TextView)findViewById(R.id.profit);
        previousPageButton.setEnabled(false);

        // Ceiling division. With 12 transactions, 12 / 5 = 2 and 12 % 5 = 2, so addition is 1 and
        // there are 3 pages. With 10 there are exactly 2 pages. With 0 there are 0 pages and the
        // label reads "1 of 0".
        long addition = (numberOfTransactions % MAX_TRANSACTIONS == 0) ? 0 : 1;
        totalPages = (numberOfTransactions / MAX_TRANSACTIONS) + addition;
        pageNumberHeading.setText(getString(R.string.page) + " 1 " + getString(R.string.of) + " " + totalPages);

        // Renders rows 0 to 4 for page index 0.
        init(0, MAX_TRANSACTIONS);
        checkEnable();

        // A fresh listener is set on every resume, replacing the previous one, so handlers do not
        // pile up.
        nextPageButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pagePosition++;
                init(pagePosition*MAX_TRANSACTIONS, MAX_TRANSACTIONS);
                pageNumberHeading.setText(getString(R.string.page) + " " + (pagePosition+1) + " " + getString(R.string.of) + " " + totalPages);
                checkEnable();
                // With exactly two pages, moving to index 1 makes checkEnable take its first
                // branch, which only disables next. Previous must therefore be enabled here. With
                // more pages, the middle page's else branch has already enabled it.
                if(pagePosition==1 && totalPages==2){
                    previousPageButton.setEnabled(true);
                }
            }
        });

        previousPageButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pagePosition--;
                init(pagePosition*MAX_TRANSACTIONS, MAX_TRANSACTIONS);
                pageNumberHeading.setText(getString(R.string.page) + " " + (pagePosition+1) + " " + getString(R.string.of) + " " + totalPages);
                checkEnable();
                // Mirror case. Returning to index 0 of two pages takes checkEnable's second
                // branch, which only disables previous. Next, disabled on the last page, is turned
                // back on here.
                if(pagePosition==0 && totalPages==2){
                    nextPageButton.setEnabled(true);
                }
            }
        });
        // Fills the totals even when init drew no rows that would call it.
        editOverallRevenueProfit();
    }

    /**
     * Trace with 3 pages: index 0 disables previous, index 1 enables both, and index 2 disables
     * next while leaving previous as it was. Each branch touches only some buttons, so the
     * handlers above cover the two-page case.
     */
    private void checkEnable() {
        // no further page once the last one is reached (or when there are no pages at all)
        if((pagePosition+1)>=totalPages){
            nextPageButton.setEnabled(false);
        } else if(pagePosition==0){
            previousPageButton.setEnabled(false);
        } else{
            previousPageButton.setEnabled(true);
            nextPageButton.setEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        // The helper is closed only after the platform teardown, and nothing here queries it
        // later.
        super.onDestroy();
        dbHelper.closeDB();
    }

    /**
     * Clears the table and rebuilds it from up to totalTransactions records starting at
     * startPosition. Row children are read by position 0 to 5, so the row layout must keep the
     * order: name, type, stock, timestamp, profit, edit button.
     */
    private void init(long startPosition, long totalTransactions) {
        TableLayout transactionsTable = (TableLayout) findViewById(R.id.tableTransactionsList);
        // remove all rows within the table
        transactionsTable.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ArrayList<Transaction> listTransactions = dbHelper.getRangeTransactions(startPosition, totalTransactions);
        int length = listTransactions.size();

        for(int i=0; i<length; i++) {
            // Inflated without a parent; the row is attached to the table further down.
            View rowTransactionsList = inflater.inflate(R.layout.rows_transactions_history, null);
            //get ref for the row
            ViewGroup rowTableTransactions = (ViewGroup) rowTransactionsList;

            //get ref for the textView
            final TextView transaction_name = (TextView) rowTableTransactions.getChildAt(0);

            final TextView transaction_type = (TextView) rowTableTransactions.getChildAt(1);

            final TextView transaction_stock = (TextView) rowTableTransactions.getChildAt(2);

            TextView transaction_timestamp = (TextView) rowTableTransactions.getChildAt(3);

            final TextView transaction_profit = (TextView) rowTableTransactions.getChildAt(4);

            ImageButton editTransactionDescription = (ImageButton) rowTableTransactions.getChildAt(5);

            transaction_name.setText(listTransactions.get(i).getItem_name() + "\n");
            // Text longer than 15 characters gets scrolling so it can be read inside the narrow
            // cell.
            if(listTransactions.get(i).getItem_name().length()>15){
                transaction_name.setMovementMethod(new ScrollingMovementMethod());
            }

            transaction_type.setText(listTransactions.get(i).getTransaction_type() + "\n");
            // Types containing "renamed" carry longer text, so they scroll too.
            if(listTransactions.get(i).getTransaction_type().contains("renamed")){
                transaction_type.setMovementMethod(new ScrollingMovementMethod());
            }
            transaction_stock.setText(String.valueOf(listTransactions.get(i).getItem_spent()) + "\n");
            transaction_timestamp.setText(String.valueOf(listTransactions.get(i).getTimestamp()) + "\n");
            final int item_spent_count = listTransactions.get(i).getItem_spent();
            final long id_history_transaction = listTransactions.get(i).getId();
            final String type_history_transaction = listTransactions.get(i).getTransaction_type();

            // One price lookup per row, keyed by the transaction id.
            TransactionPrice transactionPrice = dbHelper.getTransactionPrice(id_history_transaction);

            // Any exception here shows "-" in the cell. That covers a null price record, a null
            // price string, and the "-" returned by getTransactionProfit, because parseDouble("-")
            // throws NumberFormatException.
            try {
                // All whitespace is stripped from both prices before parsing, so "1 000" becomes
                // "1000".
                String transaction_profit_value = getTransactionProfit(item_spent_count,transactionPrice.getTransaction_cost_price().replaceAll("\\s+",""),transactionPrice.getTransaction_selling_price().replaceAll("\\s+",""));
                Double profit = Double.parseDouble(transaction_profit_value);
                // Zero counts as profit: it is shown green with a leading plus sign.
                if (profit >= 0) {
                    transaction_profit.setTextColor(Color.rgb(0, 150, 0));
                    transaction_profit.setText("+" + transaction_profit_value + "\n");
                } else {
                    transaction_profit.setTextColor(Color.rgb(200, 0, 0));
                    transaction_profit.setText(transaction_profit_value + "\n");
                }
                if(transaction_profit_value.length()>15){
                    transaction_profit.setMovementMethod(new ScrollingMovementMethod());
                }

                // Totals come straight from the database and do not depend on this row. They are
                // refreshed once per row that has a numeric profit.
                editOverallRevenueProfit();

            } catch(Exception e){
                transaction_profit.setText("-");
            }

            //add row in the table
            transactionsTable.addView(rowTableTransactions, i);

            // The final locals captured here let the dialog update this row's profit cell and act
            // on this row's transaction id and type.
            editTransactionDescription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    editDescription(transaction_profit, id_history_transaction, item_spent_count, type_history_transaction);
                }
            });
        }

    }

    /**
     * Computes selling * count - cost * count as a double and returns it as text. For a count of
     * 3, cost "2.5" and selling "4", that is 12.0 - 7.5, giving "4.5". Any parse failure,
     * including a null string, returns "-" instead.
     */
    public String getTransactionProfit(int transaction_stock, String transaction_cost_price, String transaction_selling_price){
        try {
            Double selling_price = Double.parseDouble(transaction_selling_price);
            Double cost_price = Double.parseDouble(transaction_cost_price);
            double profit = (selling_price * transaction_stock) - (cost_price * transaction_stock);
            return String.valueOf(profit);
        } catch (Exception e){
            return "-";
        }
    }

    /**
     * Builds a dialog with a centered bold title and the form from dialog_transaction_history. The
     * description can be edited for every transaction, while price and customer fields appear only
     * for type "remove". Done saves to the database, recolors the row's profit cell, refreshes the
     * totals and rebuilds the current page.
     */
    public void editDescription(final TextView transaction_profit, final long transaction_id, final int item_spent_count, final String transaction_type){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Set dialog title
        TextView title = new TextView(this);
        title.setTextColor(ContextCompat.getColor(this, android.R.color.black));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        // Padding is in pixels, not sp or dp.
        title.setPadding(0, 30, 0, 0);
        title.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        title.setText(getString(R.string.edit_transaction_details));
        title.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER);
        builder.setCustomTitle(title);
        LayoutInflater li = getLayoutInflater();
        View view = li.inflate(R.layout.dialog_transaction_history, null);

        TransactionPrice transactionPrice = null;
        // A failed lookup is swallowed and leaves transactionPrice null. The field fill below then
        // lands in its catch and blanks the fields.
        try{
            transactionPrice = dbHelper.getTransactionPrice(transaction_id);
        } catch (Exception e){
        }

        // Copied into a final local so the anonymous Done listener can read it.
        final TransactionPrice finalTransactionPrice = transactionPrice;

        final String transaction_description = dbHelper.getTransactionDescription(transaction_id);
        final EditText editTransactionDescription = (EditText) view
                .findViewById(R.id.transaction_description);

        final EditText editTransactionSellingPrice = (EditText) view
                .findViewById(R.id.transaction_selling_price);

        final EditText editTransactionDiscount = (EditText) view
                .findViewById(R.id.transaction_discount);

        final EditText editTransactionTax = (EditText) view
                .findViewById(R.id.transaction_tax);

        final EditText editTransactionInvoiceNumber = (EditText) view
                .findViewById(R.id.transaction_invoice_number);

        final EditText editTransactionCustomerName = (EditText) view
                .findViewById(R.id.transaction_customer_name);

        final EditText editTransactionCustomerDescription = (EditText) view
                .findViewById(R.id.transaction_customer_description);

        final EditText editTransactionCustomerAddress = (EditText) view
                .findViewById(R.id.transaction_customer_address);

        final EditText editTransactionCustomerContact = (EditText) view
                .findViewById(R.id.transaction_customer_contact);

        final EditText editTransactionCostPrice = (EditText) view
                .findViewById(R.id.transaction_cost_price);

        final TableLayout costTransSellingPrice = (TableLayout) view
                .findViewById(R.id.tableLayout_history_trans_sell_price);

        final TableLayout costTransDiscount = (TableLayout) view
                .findViewById(R.id.tableLayout_history_trans_discount);

        final TableLayout costTransTax = (TableLayout) view
                .findViewById(R.id.tableLayout_history_trans_tax);

        final TableLayout costTransInvoiceNumber = (TableLayout) view
                .findViewById(R.id.tableLayout_history_trans_invoice_number);

        final TableLayout costTransCustomerName = (TableLayout) view
                .findViewById(R.id.tableLayout_history_trans_customer_name);

        final TableLayout costTransCustomerDescription = (TableLayout) view
                .findViewById(R.id.tableLayout_history_trans_customer_description);

        final TableLayout costTransCustomerAddress = (TableLayout) view
                .findViewById(R.id.tableLayout_history_trans_customer_address);

        final TableLayout costTransCustomerContact = (TableLayout) view
                .findViewById(R.id.tableLayout_history_trans_customer_contact);

        final TableLayout costTransCostPrice = (TableLayout) view
                .findViewById(R.id.tableLayout_history_trans_cost_price);

        // The comparison is exact and case-sensitive. For any other type, both the inputs and
        // their surrounding table layouts are hidden, so only the description stays visible.
        if(!transaction_type.equals("remove")){
            editTransactionSellingPrice.setVisibility(View.GONE);
            editTransactionDiscount.setVisibility(View.GONE);
            editTransactionTax.setVisibility(View.GONE);
            editTransactionInvoiceNumber.setVisibility(View.GONE);
            editTransactionCustomerName.setVisibility(View.GONE);
            editTransactionCustomerDescription.setVisibility(View.GONE);
            editTransactionCustomerAddress.setVisibility(View.GONE);
            editTransactionCustomerContact.setVisibility(View.GONE);
            editTransactionCostPrice.setVisibility(View.GONE);
            costTransSellingPrice.setVisibility(View.GONE);
            costTransDiscount.setVisibility(View.GONE);
            costTransTax.setVisibility(View.GONE);
            costTransInvoiceNumber.setVisibility(View.GONE);
            costTransCustomerName.setVisibility(View.GONE);
            costTransCustomerDescription.setVisibility(View.GONE);
            costTransCustomerAddress.setVisibility(View.GONE);
            costTransCustomerContact.setVisibility(View.GONE);
            costTransCostPrice.setVisibility(View.GONE);
        } else {
            // If anything here throws, for example a null record, all nine fields are blanked
            // together. The form never shows a partial fill.
            try{
                editTransactionSellingPrice.setText(finalTransactionPrice.getTransaction_selling_price());
                editTransactionDiscount.setText(finalTransactionPrice.getTransaction_discount());
                editTransactionTax.setText(finalTransactionPrice.getTransaction_tax());
                editTransactionInvoiceNumber.setText(finalTransactionPrice.getTransaction_invoice_number());
                editTransactionCustomerName.setText(finalTransactionPrice.getTransaction_customer_name());
                editTransactionCustomerDescription.setText(finalTransactionPrice.getTransaction_customer_description());
                editTransactionCustomerAddress.setText(finalTransactionPrice.getTransaction_customer_address());
                editTransactionCustomerContact.setText(finalTransactionPrice.getTransaction_customer_contact());
                editTransactionCostPrice.setText(finalTransactionPrice.getTransaction_cost_price());
            } catch(Exception e){
                editTransactionSellingPrice.setText("");
                editTransactionDiscount.setText("");
                editTransactionTax.setText("");
                editTransactionInvoiceNumber.setText("");
                editTransactionCustomerName.setText("");
                editTransactionCustomerDescription.setText("");
                editTransactionCustomerAddress.setText("");
                editTransactionCustomerContact.setText("");
                editTransactionCostPrice.setText("");
            }
        }

        // A trailing newline is added for display. The save path trims it, so it does not build up
        // over repeated edits.
        editTransactionDescription.setText(transaction_description + "\n");
        builder.setView(view);
        builder.setPositiveButton(getString(R.string.done),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        String newTransactionDescription = editTransactionDescription.getText().toString().trim();
                        // These stay empty unless the type is "remove", and they are only written
                        // to the database in that branch.
                        String transaction_selling_price = "", transaction_discount = "", transaction_tax = "", transaction_invoice_number = "", transaction_customer_name = "", transaction_customer_description = "", transaction_customer_address = "", transaction_customer_contact = "", transaction_cost_price = "";
                        if(transaction_type.equals("remove")){
                            transaction_selling_price = editTransactionSellingPrice.getText().toString().trim();
                            transaction_discount = editTransactionDiscount.getText().toString().trim();
                            transaction_tax = editTransactionTax.getText().toString().trim();
                            transaction_invoice_number = editTransactionInvoiceNumber.getText().toString().trim();
                            transaction_customer_name = editTransactionCustomerName.getText().toString().trim();
                            transaction_customer_description = editTransactionCustomerDescription.getText().toString().trim();
                            transaction_customer_address = editTransactionCustomerAddress.getText().toString().trim();
                            transaction_customer_contact = editTransactionCustomerContact.getText().toString().trim();
                            transaction_cost_price = editTransactionCostPrice.getText().toString().trim();

                            // Prices and customer details are stored exactly as typed after
                            // trimming; nothing here checks that they are numeric.
                            dbHelper.updateTransactionPrice(null, transaction_id, transaction_selling_price, transaction_discount, transaction_tax, transaction_invoice_number, transaction_customer_name, transaction_customer_description, transaction_customer_address,transaction_customer_contact,transaction_cost_price);
                        }

                        // The description is saved for every type, after any price update.
                        dbHelper.updateTransactionDescription(null, transaction_id, newTransactionDescription);

                        try {
                            // Profit here uses the record read when the dialog opened, not the
                            // values just typed. The init call below re-reads the saved data and
                            // redraws the row anyway.
                            String transaction_profit_value = getTransactionProfit(item_spent_count,finalTransactionPrice.getTransaction_cost_price().replaceAll("\\s+",""),finalTransactionPrice.getTransaction_selling_price().replaceAll("\\s+",""));
                            Double profit = Double.parseDouble(transaction_profit_value);
                            if (profit >= 0) {
                                transaction_profit.setTextColor(Color.rgb(0, 150, 0));
                                transaction_profit.setText("+" + transaction_profit_value + "\n");
                            } else {
                                transaction_profit.setTextColor(Color.rgb(200, 0, 0));
                                transaction_profit.setText(transaction_profit_value + "\n");
                            }
                            if(transaction_profit_value.length()>15){
                                transaction_profit.setMovementMethod(new ScrollingMovementMethod());
                            }
                            editOverallRevenueProfit();

                        } catch(Exception e){
                            // On failure this cell goes blank, unlike init, which writes "-". The
                            // rebuild below then replaces the row.
                            transaction_profit.setText("");
                        }

                        Toast.makeText(MyApp.getContext(), getString(R.string.edited_transaction_details) + " " + getString(R.string.successfully) + "!", Toast.LENGTH_SHORT).show();
                        // Re-renders the current page at offset pagePosition * MAX_TRANSACTIONS so
                        // the edited row shows the stored values.
                        init(pagePosition*MAX_TRANSACTIONS, MAX_TRANSACTIONS);
                        dialog.cancel();
                    }
                });

        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog dialog = builder.create();
        // Avoids showing a dialog window on an activity that is already finishing.
        if(!this.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Writes the revenue and profit totals from dbHelper, calling each getter again for every use.
     * getProfit must return a numeric string: parseDouble throws otherwise, and nothing in this
     * method catches it. Called from init's try block, such a throw makes that row show "-".
     */
    public void editOverallRevenueProfit(){
        salesRevenue.setText("Total revenue (Sales): " + dbHelper.getRevenue());
        // Values longer than 15 characters get scrolling, the same threshold used for row cells.
        if(dbHelper.getRevenue().length()>15){
            salesRevenue.setMovementMethod(new ScrollingMovementMethod());
        }

        Double profitLoss_value = Double.parseDouble(dbHelper.getProfit());
        // Zero is shown as "+0.0"-style text in green, matching the row cells.
        if (profitLoss_value >= 0) {
            profitLoss.setTextColor(Color.rgb(0, 150, 0));
            profitLoss.setText("Total Profit/Loss: +" + dbHelper.getProfit());
        } else {
            profitLoss.setTextColor(Color.rgb(200, 0, 0));
            profitLoss.setText("Total Profit/Loss: " + dbHelper.getProfit());
        }
        if(dbHelper.getProfit().length()>15){
            profitLoss.setMovementMethod(new ScrollingMovementMethod());
        }
    }
}
