/*
 * Robolectric tests for the transaction history screen. Rows are shown newest first, five to a
 * page, with per-row profit or loss, plus revenue and profit totals. Each row also has an edit
 * button that opens a dialog, and saving the dialog updates the database and the figures. setUp
 * writes five plain additions and two priced removals, giving seven rows and therefore two pages.
 */
package ankit.inventory.ankitarora.inventorymanagementsimple;

import static ankit.inventory.ankitarora.inventorymanagementsimple.Screens.column;
import static ankit.inventory.ankitarora.inventorymanagementsimple.Screens.dialog;
import static ankit.inventory.ankitarora.inventorymanagementsimple.Screens.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import ankit.inventory.ankitarora.inventorymanagementsimple.database.MySqliteHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TransactionHistoryTest {

    private MySqliteHelper db;
    private TransactionHistory screen;

    @Before
    public void setUp() {
        db = new MySqliteHelper(MyApp.getContext());
        // Day 1 to 5 is pasted after "0", which gives valid timestamps only for single-digit days.
        for (int day = 1; day <= 5; day++) {
            db.createTransaction("add", "Soap", day, "2024-01-0" + day + " 10:00:00", null,
                    null, null, null, null, null, null, null, null, null);
        }
        // 4 sold at 12.5 against a cost of 10: revenue 50, profit +10.
        db.createTransaction("remove", "Soap", 4, "2024-01-06 10:00:00", "Sale", "12.5", "", "", "", "", "", "", "", "10");
        // 3 sold at 5 against a cost of 10: revenue 15, profit −15.
        db.createTransaction("remove", "Soap", 3, "2024-01-07 10:00:00", "Clearance", "5", "", "", "", "", "", "", "", "10");
        screen = Robolectric.buildActivity(TransactionHistory.class).setup().get();
    }

    private TableLayout table() {
        return screen.findViewById(R.id.tableTransactionsList);
    }

    private String text(int id) {
        // Trimmed, because the screen's texts can carry trailing whitespace.
        return ((TextView) screen.findViewById(id)).getText().toString().trim();
    }

    /** Job 7: newest first in pages of five, per-row profit and loss, and the totals. */
    @Test
    public void historyPagesProfitAndTotals() {
        assertEquals(Arrays.asList("2024-01-07 10:00:00", "2024-01-06 10:00:00", "2024-01-05 10:00:00",
                "2024-01-04 10:00:00", "2024-01-03 10:00:00"), column(table(), 3));
        // Per row, (selling − cost) × quantity gives −15.0 and +10.0. Additions have no prices and
        // show "-".
        assertEquals(Arrays.asList("-15.0", "+10.0", "-", "-", "-"), column(table(), 4));
        // 50 + 15 = 65.0.
        assertEquals("Total revenue (Sales): 65.0", text(R.id.revenue));
        // −15 + 10 = −5.0.
        assertEquals("Total Profit/Loss: -5.0", text(R.id.profit));
        assertEquals(screen.getString(R.string.page) + " 1 " + screen.getString(R.string.of) + " 2", text(R.id.pageNumber));
        // On page 1 of 2, previous is disabled.
        assertFalse(screen.findViewById(R.id.previousPage).isEnabled());

        screen.findViewById(R.id.nextPage).performClick();
        // The second page holds the two oldest rows.
        assertEquals(Arrays.asList("2024-01-02 10:00:00", "2024-01-01 10:00:00"), column(table(), 3));
        assertFalse(screen.findViewById(R.id.nextPage).isEnabled());
        screen.findViewById(R.id.previousPage).performClick();
        // Going back shows a full page of five rows again.
        assertEquals(5, table().getChildCount());
        assertTrue(screen.findViewById(R.id.nextPage).isEnabled());
    }

    private void edit(int row) {
        ((ViewGroup) table().getChildAt(row)).getChildAt(5).performClick();
    }

    private EditText field(int id) {
        // Throws when no dialog is showing, because dialog() then returns null.
        return dialog().findViewById(id);
    }

    /** The edit dialog saves a removal's description and pricing; an addition shows only its description. */
    @Test
    public void editTransactionDetails() {
        // Row 0 is the newest removal: 3 sold at 5 against a cost of 10.
        edit(0);
        assertEquals("5", field(R.id.transaction_selling_price).getText().toString());
        assertEquals("10", field(R.id.transaction_cost_price).getText().toString());
        field(R.id.transaction_description).setText("Clearance sale");
        field(R.id.transaction_selling_price).setText("20");
        field(R.id.transaction_customer_name).setText("Ann");
        press(DialogInterface.BUTTON_POSITIVE);
        // getRangeTransactions(0, 1) returns the same newest-first row that the screen shows at
        // index 0.
        long id = db.getRangeTransactions(0, 1).get(0).getId();
        assertEquals("Clearance sale", db.getTransactionDescription(id));
        assertEquals("20", db.getTransactionPrice(id).getTransaction_selling_price());
        assertEquals("Ann", db.getTransactionPrice(id).getTransaction_customer_name());
        // (20 − 10) × 3 = +30.0.
        assertEquals("+30.0", column(table(), 4).get(0));
        // +10 + 30 = +40.0.
        assertEquals("Total Profit/Loss: +40.0", text(R.id.profit));

        // Row 2 is the newest addition.
        edit(2);
        // An addition's dialog hides its pricing fields.
        assertFalse(field(R.id.transaction_selling_price).isShown());
        field(R.id.transaction_description).setText("Restock");
        press(DialogInterface.BUTTON_POSITIVE);
        long added = db.getRangeTransactions(2, 1).get(0).getId();
        assertEquals("Restock", db.getTransactionDescription(added));
        // The addition's price row reads back with an empty selling price.
        assertEquals("", db.getTransactionPrice(added).getTransaction_selling_price());
    }
}
