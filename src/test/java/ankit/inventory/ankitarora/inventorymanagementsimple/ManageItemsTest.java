/*
 * Drives ManageItems through Robolectric with a real database helper. The tests cover adding,
 * searching, paging, the per-cell edit dialogs, deleting and barcode scanning. Results are read
 * from both the item table and the database. Rows are kept in name order, and a row's cells 0 to 4
 * open, in turn, the rename, barcode, threshold, cost and delete dialogs. Because the screen loads
 * its rows during setup, each test seeds the database before calling open.
 */
package ankit.inventory.ankitarora.inventorymanagementsimple;

import static ankit.inventory.ankitarora.inventorymanagementsimple.Screens.answer;
import static ankit.inventory.ankitarora.inventorymanagementsimple.Screens.column;
import static ankit.inventory.ankitarora.inventorymanagementsimple.Screens.dialog;
import static ankit.inventory.ankitarora.inventorymanagementsimple.Screens.find;
import static ankit.inventory.ankitarora.inventorymanagementsimple.Screens.press;
import static ankit.inventory.ankitarora.inventorymanagementsimple.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import ankit.inventory.ankitarora.inventorymanagementsimple.database.MySqliteHelper;
import ankit.inventory.ankitarora.inventorymanagementsimple.database.Transaction;

import com.google.zxing.client.android.Intents;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ManageItemsTest {

    private MySqliteHelper db;
    private ManageItems screen;

    @Before
    public void setUp() {
        // The helper is built on MyApp's context and uses the same database as the screen, so rows
        // created here appear once open() builds the screen.
        db = new MySqliteHelper(MyApp.getContext());
    }

    private void open() {
        screen = Robolectric.buildActivity(ManageItems.class).setup().get();
    }

    /**
     * The table has one row per item and no header row, so row i is the i-th item in name order.
     */
    private TableLayout table() {
        return screen.findViewById(R.id.tableLayoutItems);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString().trim();
    }

    /**
     * Fills the name, barcode and cost fields and clicks the add button. No threshold is entered,
     * so a new item shows 2 in the threshold column.
     */
    private void add(String name, String barcode, String cost) {
        ((EditText) screen.findViewById(R.id.autoCompleteTextView4)).setText(name);
        ((EditText) screen.findViewById(R.id.autoCompleteTextView_barcode_add)).setText(barcode);
        ((EditText) screen.findViewById(R.id.enter_item_cost)).setText(cost);
        screen.findViewById(R.id.button11).performClick();
    }

    private View cell(int row, int column) {
        return ((ViewGroup) table().getChildAt(row)).getChildAt(column);
    }

    /** Job 2: an item with a barcode and a cost appears in the table and both counts update. */
    @Test
    public void addItem() {
        open();
        add("Soap", "111", "2.5");
        assertEquals(Arrays.asList("Soap"), column(table(), 0));
        assertEquals(Arrays.asList("111"), column(table(), 1));
        // The threshold column shows 2 because add never sets a threshold.
        assertEquals(Arrays.asList("2"), column(table(), 2));
        assertEquals(Arrays.asList("2.5"), column(table(), 3));
        // One item now exists. The second counter stays at 0 because the new item starts with
        // count 0.
        assertEquals("1", text(R.id.text_item_count));
        assertEquals("0", text(R.id.text_total_count));
    }

    /** A blank name, a taken name and a taken barcode are refused with their toasts. */
    @Test
    public void addItemRules() {
        open();
        // The first add succeeds and the blank one is refused. "Soap" is then refused as a
        // duplicate name. Salt is added with the taken barcode 111, but the barcode is not given
        // to it: 111 still has one row and Salt's barcode is null.
        add("Soap", "111", "");
        add("  ", "", "");
        assertEquals(screen.getString(R.string.add_item), toast());
        add("Soap", "", "");
        assertEquals(screen.getString(R.string.item_already_exists), toast());
        add("Salt", "111", "");
        assertEquals("1", String.valueOf(db.getAdditionalDetailItemFromBarcodeRows("111")));
        assertNull(db.getBarcodeId(db.getItem("Salt").getId()));
        assertEquals(Arrays.asList("Salt", "Soap"), column(table(), 0));
    }

    /** Job 3: search by name and by barcode, show all, and load more past 30 items. */
    @Test
    public void findItems() {
        // Zero-padded names keep name order equal to creation order, from "Item 00" to "Item 30".
        for (int i = 0; i < 31; i++) {
            db.createItem(String.format("Item %02d", i), i, "code" + i, 2, "");
        }
        open();
        View loadMore = screen.findViewById(R.id.buttonLoadMore);
        // The first page shows 30 rows. Load more adds the 31st, and a second press with nothing
        // left hides the button and shows the all-items toast.
        assertEquals(30, table().getChildCount());
        assertEquals(View.VISIBLE, loadMore.getVisibility());
        loadMore.performClick();
        assertEquals(31, table().getChildCount());
        assertEquals("Item 30", column(table(), 0).get(30));
        loadMore.performClick();
        assertEquals(View.GONE, loadMore.getVisibility());
        assertEquals(screen.getString(R.string.all_items_displayed), toast());

        ((EditText) screen.findViewById(R.id.autoCompleteTextView4)).setText("Item 07");
        screen.findViewById(R.id.button10).performClick();
        assertEquals(Collections.singletonList("Item 07"), column(table(), 0));

        ((EditText) screen.findViewById(R.id.autoCompleteTextView_barcode_add)).setText("code12");
        screen.findViewById(R.id.button10).performClick();
        assertEquals(Collections.singletonList("Item 12"), column(table(), 0));

        ((EditText) screen.findViewById(R.id.autoCompleteTextView_barcode_add)).setText("nothing");
        screen.findViewById(R.id.button10).performClick();
        assertEquals(screen.getString(R.string.barcode_not_assigned), toast());

        // button12 shows all items again, which resets to the first page of 30 rows.
        screen.findViewById(R.id.button12).performClick();
        assertEquals(30, table().getChildCount());
    }

    /** Job 4: rename (recorded as a transaction), barcode, threshold, cost and delete. */
    @Test
    public void editItem() {
        // Salt sorts first, so row 1 is Soap in this test.
        db.createItem("Soap", 3, "111", 2, "1");
        db.createItem("Salt", 0, "222", 2, "");
        open();

        // Renaming records a transaction whose type names the new name and whose item name is the
        // old one. The table then re-sorts to Salt, Shampoo, which leaves Shampoo in row 1.
        cell(1, 0).performClick();
        answer("Shampoo");
        assertNull(db.getItem("Soap"));
        Transaction renamed = db.getRangeTransactions(0, 5).get(0);
        assertEquals("renamed to Shampoo", renamed.getTransaction_type());
        assertEquals("Soap", renamed.getItem_name());
        assertEquals(Arrays.asList("Salt", "Shampoo"), column(table(), 0));

        cell(1, 1).performClick();
        answer("333");
        assertEquals("333", db.getBarcodeId(db.getItem("Shampoo").getId()));

        cell(1, 2).performClick();
        answer("5");
        assertEquals(5, db.getItemThresholdCount(db.getItem("Shampoo").getId()));

        // The cost dialog's field accepts decimal numbers. find returns the dialog's EditTexts,
        // and the first one is checked.
        cell(1, 3).performClick();
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
                find(dialog().getWindow().getDecorView(), EditText.class).get(0).getInputType());
        answer("3.75");
        assertEquals("3.75", db.getItemCostPrice(db.getItem("Shampoo").getId()));

        // Deleting needs the positive button of the confirmation, after which the item counter
        // drops from 2 to 1.
        cell(1, 4).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(db.getItem("Shampoo"));
        assertEquals(Collections.singletonList("Salt"), column(table(), 0));
        assertEquals("1", text(R.id.text_item_count));
    }

    /** Each edit dialog refuses bad input and opens again, leaving the item as it was. */
    @Test
    public void editItemRules() {
        db.createItem("Soap", 3, "111", 2, "1");
        db.createItem("Salt", 0, "222", 2, "");
        open();
        long soap = db.getItem("Soap").getId();

        // A taken name shows both messages and reopens the dialog, so the next answer goes to the
        // new dialog. A blank name shows only the valid-name message.
        cell(1, 0).performClick();
        answer("Salt");
        assertEquals(screen.getString(R.string.item_already_exists) + " " + screen.getString(R.string.edit_item_valid_name), toast());
        answer(" ");
        assertEquals(screen.getString(R.string.edit_item_valid_name), toast());
        press(DialogInterface.BUTTON_NEGATIVE);

        cell(1, 1).performClick();
        // 222 belongs to Salt, so it is refused and Soap keeps 111.
        answer("222");
        assertEquals(screen.getString(R.string.barcode_exists), toast());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("111", db.getBarcodeId(soap));

        cell(1, 2).performClick();
        // Non-numeric text is refused; the toast is checked only at its end, for the valid-number
        // message. Zero is refused with its own message, and the threshold stays 2.
        answer("many");
        assertTrue(toast().endsWith(screen.getString(R.string.enter_valid_number)));
        answer("0");
        assertEquals(screen.getString(R.string.threshold_count_non_zero), toast());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, db.getItemThresholdCount(soap));

        cell(1, 3).performClick();
        answer("cheap");
        assertTrue(toast().endsWith(screen.getString(R.string.enter_valid_number)));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("1", db.getItemCostPrice(soap));

        // Cancelling the delete confirmation keeps both items.
        cell(1, 4).performClick();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, db.getNumberOfItems());
    }

    /**
     * Checks that the last launch for a result was the portrait scanner, then returns RESULT_OK
     * with the scanned text, or RESULT_CANCELED with no data when contents is null.
     * getNextStartedActivityForResult consumes the record, so each scan click needs exactly one
     * call here.
     */
    private void scanned(String contents) {
        ShadowActivity shadow = shadowOf(screen);
        Intent scan = shadow.getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivityPortrait.class.getName(), scan.getComponent().getClassName());
        Intent result = contents == null ? null : new Intent(Intents.Scan.ACTION).putExtra(Intents.Scan.RESULT, contents);
        shadow.receiveResult(scan, contents == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
    }

    /** Job 5: a scan fills the add field, finds the item, or fills the barcode dialog; a cancel says so. */
    @Test
    public void scanBarcode() {
        db.createItem("Soap", 3, "111", 2, "");
        db.createItem("Salt", 0, "", 2, "");
        open();

        // Scanning an unknown barcode (999) only fills the add field. Scanning a known one (111)
        // filters the table down to Soap.
        screen.findViewById(R.id.button_barcode_add).performClick();
        scanned("999");
        assertEquals("999", text(R.id.autoCompleteTextView_barcode_add));

        screen.findViewById(R.id.button_barcode_add).performClick();
        scanned("111");
        assertEquals(Collections.singletonList("Soap"), column(table(), 0));

        // After showing all items, row 0 is Salt. Its barcode dialog's scan button fills the
        // dialog field, and the positive button saves 555.
        screen.findViewById(R.id.button12).performClick();
        cell(0, 1).performClick();
        dialog().findViewById(R.id.button_barcode_dialog).performClick();
        scanned("555");
        assertEquals("555", ((TextView) dialog().findViewById(R.id.editBarcodeDialog)).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("555", db.getBarcodeId(db.getItem("Salt").getId()));

        // A cancelled scan shows the cancelled toast.
        screen.findViewById(R.id.button_barcode_add).performClick();
        scanned(null);
        assertEquals(screen.getString(R.string.cancelled), toast());

        // After a cancelled add-field scan, a scan from the dialog still fills the dialog.
        cell(0, 1).performClick();
        dialog().findViewById(R.id.button_barcode_dialog).performClick();
        scanned("777");
        assertEquals("777", ((TextView) dialog().findViewById(R.id.editBarcodeDialog)).getText().toString());
    }
}
