/*
 * Robolectric tests that drive the transactions screen the way a user would: they type into a
 * row's quantity field, click its add or remove button, and answer any dialog. They then check the
 * item counts, the transactions and the detail rows that MySqliteHelper stored. Each test first
 * writes any settings it needs into the database and only then calls open(), so the screen is
 * created with those settings in place. The one row the tests use has the name at child 0, the
 * count at 2, add at 3, the quantity field at 4 and remove at 5.
 */
package ankit.inventory.ankitarora.inventorymanagementsimple;

import static ankit.inventory.ankitarora.inventorymanagementsimple.Screens.answer;
import static ankit.inventory.ankitarora.inventorymanagementsimple.Screens.column;
import static ankit.inventory.ankitarora.inventorymanagementsimple.Screens.dialog;
import static ankit.inventory.ankitarora.inventorymanagementsimple.Screens.press;
import static ankit.inventory.ankitarora.inventorymanagementsimple.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import ankit.inventory.ankitarora.inventorymanagementsimple.database.MySqliteHelper;
import ankit.inventory.ankitarora.inventorymanagementsimple.database.Transaction;
import ankit.inventory.ankitarora.inventorymanagementsimple.database.TransactionPrice;

import com.google.zxing.client.android.Intents;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ManageTransactionsTest {

    /**
     * Helper used both to seed data and to read back what the screen wrote; its values are
     * compared with what the screen shows.
     */
    private MySqliteHelper db;
    /**
     * Set only by open(), so the helpers below that touch the screen need open() to have run
     * first.
     */
    private ManageTransactions screen;

    @Before
    public void setUp() {
        // Robolectric gives each test an application of its own, so the database holds only what
        // this method and the test itself add.
        db = new MySqliteHelper(MyApp.getContext());
        // Soap starts at count 3, barcode "111", threshold 2 and cost "10". The arithmetic in the
        // tests rests on these values: 3 + 5 = 8, 8 − 6 = 2, and the cost price field shows "10".
        db.createItem("Soap", 3, "111", 2, "10");
    }

    private void open() {
        // setup() runs the activity through create, start and resume, so the table is already
        // filled when this returns.
        screen = Robolectric.buildActivity(ManageTransactions.class).setup().get();
    }

    /**
     * Looked up again on each call, because some tests reopen the screen and replace it.
     */
    private TableLayout table() {
        return screen.findViewById(R.id.tableTransactions);
    }

    /**
     * Always reads the first row. That is Soap when Soap is the only item; in findAndScanItems it
     * is an "Item" row instead.
     */
    private View cell(int column) {
        return ((ViewGroup) table().getChildAt(0)).getChildAt(column);
    }

    /**
     * The quantity has to be set before the click, because the click handler reads the field at
     * that moment.
     */
    private void enter(int button, String quantity) {
        ((EditText) cell(4)).setText(quantity);
        cell(button).performClick();
    }

    /**
     * Reads from the latest dialog that is still showing; if none is showing, dialog() returns
     * null and this throws.
     */
    private String field(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    private void fill(int id, String text) {
        ((EditText) dialog().findViewById(id)).setText(text);
    }

    /**
     * Treats the last entry of the item's list as the newest. An empty list throws, so it is only
     * called after a transaction has been written.
     */
    private Transaction latest() {
        List<Transaction> all = db.getTransactionsForItem("Soap");
        return all.get(all.size() - 1);
    }

    /** Jobs 3 and 5: search by name and barcode, a scan that finds the item, load more, show all. */
    @Test
    public void findAndScanItems() {
        // Adds thirty items, "Item 00" to "Item 29". The zero padding keeps them in numeric order,
        // and all of them sort before "Soap", so the 31 items overflow one page of 30.
        for (int i = 0; i < 30; i++) {
            db.createItem(String.format("Item %02d", i), i, "", 2, "");
        }
        open();
        // 31 items exist, yet only 30 rows are shown on the first page.
        assertEquals(30, table().getChildCount());
        screen.findViewById(R.id.buttonLoadMoreTransactionItems).performClick();
        // Index 30 is the 31st row, added by load more.
        assertEquals("Soap", column(table(), 0).get(30));

        ((EditText) screen.findViewById(R.id.autoCompleteTextView)).setText("Item 04");
        // The search button filters the table by the typed name, which leaves one row.
        screen.findViewById(R.id.button3).performClick();
        assertEquals(Collections.singletonList("Item 04"), column(table(), 0));

        ((EditText) screen.findViewById(R.id.autoCompleteTextView_barcode)).setText("999");
        screen.findViewById(R.id.button3).performClick();
        // A barcode that no item carries gives this toast instead of a filtered list.
        assertEquals(screen.getString(R.string.barcode_not_assigned), toast());

        screen.findViewById(R.id.button13).performClick();
        screen.findViewById(R.id.button_barcode).performClick();
        // The scanner is started for a result. The shadow returns the intent so the test can
        // answer it, and the component check shows that the portrait capture screen was chosen.
        Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivityPortrait.class.getName(), scan.getComponent().getClassName());
        // Answering with "111", Soap's barcode, makes the screen fill the barcode field and narrow
        // the table to Soap.
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "111"));
        assertEquals(Collections.singletonList("Soap"), column(table(), 0));
        assertEquals("111", ((TextView) screen.findViewById(R.id.autoCompleteTextView_barcode)).getText().toString());

        screen.findViewById(R.id.button_barcode).performClick();
        // A cancelled scan with null data only shows the cancelled toast.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(screen.getString(R.string.cancelled), toast());
    }

    /** Job 6: stock is added and removed, and each change is recorded. */
    @Test
    public void addAndRemoveStock() {
        open();
        enter(3, "5");
        // 3 + 5 = 8 on the row. The text is trimmed because row texts can end with a newline.
        assertEquals("8", ((TextView) cell(2)).getText().toString().trim());
        assertEquals("add", latest().getTransaction_type());
        enter(5, "6");
        // 8 − 6 = 2 is written to the item in the database.
        assertEquals(2, db.getItem("Soap").getItem_count());
        assertEquals("remove", latest().getTransaction_type());
        assertEquals(6, latest().getItem_spent());
        // After one addition and one removal, the total label reads 2.
        assertEquals("2", ((TextView) screen.findViewById(R.id.text_total_count_transactions)).getText().toString().trim());
    }

    /** The quantity must be a whole number, and stock goes below zero only with negative stock on. */
    @Test
    public void quantityAndNegativeStockRules() {
        open();
        enter(3, "");
        // An empty quantity is refused with its own message before any number check.
        assertEquals(screen.getString(R.string.put_item_count), toast());
        enter(3, "2.5");
        // "2.5" is not a whole number, so it is refused.
        assertEquals(screen.getString(R.string.enter_valid_number), toast());
        enter(5, "4");
        // Only the start of the toast is compared, so any text after the message does not matter.
        assertTrue(toast().startsWith(screen.getString(R.string.transaction_failed)));
        // Removing 4 from 3 fails while negative stock is off: the count stays 3 and no
        // transaction is written.
        assertEquals(3, db.getItem("Soap").getItem_count());
        assertEquals(0, db.getNumberOfTransactions());

        db.updateKeyValue(MySqliteHelper.KEY_ENABLE_NEGATIVE_STOCK, 1);
        // The screen is opened again after the setting is turned on.
        open();
        enter(5, "4");
        // 3 − 4 = −1 is now allowed.
        assertEquals(-1, db.getItem("Soap").getItem_count());
    }

    /** With only descriptions on, the description dialog records one; cancelling writes nothing. */
    @Test
    public void descriptionDialog() {
        // Turning on descriptions alone makes the add and remove buttons ask for a description
        // first.
        db.updateKeyValue(MySqliteHelper.KEY_ENABLE_DESCRIPTION, 1);
        open();
        enter(3, "2");
        press(DialogInterface.BUTTON_NEGATIVE);
        // Cancelling writes no transaction.
        assertEquals(0, db.getNumberOfTransactions());
        enter(3, "2");
        // Types into the dialog's first visible text field and confirms.
        answer("From the supplier");
        // 3 + 2 = 5 is written only after the dialog is confirmed.
        assertEquals(5, db.getItem("Soap").getItem_count());
        // The description is stored against the transaction's id.
        assertEquals("From the supplier", db.getTransactionDescription(latest().getId()));
    }

    /** With date, description and pricing on, a removal records all the details and the item's cost. */
    @Test
    public void detailsDialog() {
        db.updateKeyValue(MySqliteHelper.KEY_ENABLE_TRANSACTION_DATE, 1);
        db.updateKeyValue(MySqliteHelper.KEY_ENABLE_DESCRIPTION, 1);
        db.updateKeyValue(MySqliteHelper.KEY_ENABLE_TRANSACTION_PRICING, 1);
        open();
        // With all three settings on, a removal opens one dialog that holds every field.
        enter(5, "2");
        // The cost price is filled from the item's "10" and cannot be edited.
        assertEquals("10", field(R.id.transaction_cost_price_text));
        assertFalse(dialog().findViewById(R.id.transaction_cost_price_text).isEnabled());
        ((CustomDatePicker) dialog().findViewById(R.id.datePicker)).updateDate(2024, 2, 5);
        TimePicker time = dialog().findViewById(R.id.timePicker);
        time.setHour(9);
        time.setMinute(7);
        fill(R.id.transaction_description, "Sold");
        fill(R.id.transaction_selling_price, "12.5");
        fill(R.id.transaction_discount, "1");
        fill(R.id.transaction_tax, "2");
        fill(R.id.transaction_invoice_number, "INV-7");
        fill(R.id.transaction_customer_name, "Ann");
        fill(R.id.transaction_customer_description, "Regular");
        fill(R.id.transaction_customer_address, "High St");
        fill(R.id.transaction_customer_contact, "555-0101");
        press(DialogInterface.BUTTON_POSITIVE);

        Transaction sale = latest();
        // The picked date and time are joined into the stored timestamp, with the seconds set to
        // 00.
        assertEquals("2024-03-05 09:07:00", sale.getTimestamp());
        // 3 − 2 = 1.
        assertEquals(1, db.getItem("Soap").getItem_count());
        assertEquals("Sold", db.getTransactionDescription(sale.getId()));
        TransactionPrice price = db.getTransactionPrice(sale.getId());
        assertEquals("12.5", price.getTransaction_selling_price());
        assertEquals("1", price.getTransaction_discount());
        assertEquals("2", price.getTransaction_tax());
        assertEquals("INV-7", price.getTransaction_invoice_number());
        assertEquals("Ann", price.getTransaction_customer_name());
        assertEquals("Regular", price.getTransaction_customer_description());
        assertEquals("High St", price.getTransaction_customer_address());
        assertEquals("555-0101", price.getTransaction_customer_contact());
        // The item's cost is copied into the transaction's price row when it is saved.
        assertEquals("10", price.getTransaction_cost_price());
    }

    /** With pricing alone on, an addition hides the pricing and date fields and is stamped now. */
    @Test
    public void pricingHiddenForAdditions() {
        // Only pricing is turned on, so the date and description fields stay hidden, and pricing
        // does not apply to an addition.
        db.updateKeyValue(MySqliteHelper.KEY_ENABLE_TRANSACTION_PRICING, 1);
        open();
        // Even so, a dialog appears for an addition and has to be confirmed.
        enter(3, "4");
        assertFalse(dialog().findViewById(R.id.transaction_selling_price).isShown());
        assertFalse(dialog().findViewById(R.id.datePicker).isShown());
        assertFalse(dialog().findViewById(R.id.transaction_description).isShown());
        press(DialogInterface.BUTTON_POSITIVE);
        // 3 + 4 = 7 after confirming.
        assertEquals(7, db.getItem("Soap").getItem_count());
        // A price row exists for the addition, with an empty cost price instead of the item's
        // "10".
        assertEquals("", db.getTransactionPrice(latest().getId()).getTransaction_cost_price());
    }
}
