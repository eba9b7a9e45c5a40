/*
 * Robolectric tests for the out-of-stock screen. One list holds items whose count is 0 or below;
 * the other holds items above 0 whose count is at or below their own threshold. The list is chosen
 * by radio buttons or by a string extra in the starting intent, and each list is shown in pages of
 * 30 rows.
 */
package ankit.inventory.ankitarora.inventorymanagementsimple;

import static ankit.inventory.ankitarora.inventorymanagementsimple.Screens.column;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TableLayout;

import ankit.inventory.ankitarora.inventorymanagementsimple.database.MySqliteHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OutOfStockItemsTest {

    private MySqliteHelper db;

    @Before
    public void setUp() {
        db = new MySqliteHelper(MyApp.getContext());
        // Counts 0 and −1 are out of stock. One (1 ≤ 2) and Two (2 ≤ 2) are low, Three (3 > 2) is
        // not, and Four is low only because its threshold is 5.
        db.createItem("Empty", 0, "", 2, "");
        db.createItem("Owed", -1, "", 2, "");
        db.createItem("One", 1, "", 2, "");
        db.createItem("Two", 2, "", 2, "");
        db.createItem("Three", 3, "", 2, "");
        db.createItem("Four", 4, "", 5, "");
    }

    private OutOfStockItems open(Intent intent) {
        // Builds and runs the activity through resume with the given intent, which may be null.
        return Robolectric.buildActivity(OutOfStockItems.class, intent).setup().get();
    }

    private TableLayout table(OutOfStockItems screen) {
        return screen.findViewById(R.id.tableOutOfStockList);
    }

    /** Job 8: the radio buttons switch between items at 0 or below and items at or below their threshold. */
    @Test
    public void radioButtonsSwitchLists() {
        OutOfStockItems screen = open(null);
        // With no extra, the out-of-stock list is shown. The rows are ordered by name, with the
        // count in column 1.
        assertEquals(Arrays.asList("Empty", "Owed"), column(table(screen), 0));
        assertEquals(Arrays.asList("0", "-1"), column(table(screen), 1));
        screen.findViewById(R.id.radioButton_lowInventory).performClick();
        // Empty and Owed are left out of the low list, even though 0 and −1 are below the
        // threshold.
        assertEquals(Arrays.asList("Four", "One", "Two"), column(table(screen), 0));
        screen.findViewById(R.id.radioButton_outOfStock).performClick();
        assertEquals(Arrays.asList("Empty", "Owed"), column(table(screen), 0));
    }

    /** A reminder's extra selects its list, also once the screen turns; a long list comes in pages of 30. */
    @Test
    public void notificationExtraAndPaging() {
        // The extra is the string "false", not a boolean, and it selects the low-inventory list.
        ActivityController<OutOfStockItems> lowScreen = Robolectric.buildActivity(OutOfStockItems.class,
                new Intent().putExtra("outOfStockNotification", "false")).setup();
        OutOfStockItems low = lowScreen.get();
        assertTrue(((RadioButton) low.findViewById(R.id.radioButton_lowInventory)).isChecked());
        assertEquals(Arrays.asList("Four", "One", "Two"), column(table(low), 0));
        // Turned, the screen keeps the list that its button shows.
        low = lowScreen.recreate().get();
        assertTrue(((RadioButton) low.findViewById(R.id.radioButton_lowInventory)).isChecked());
        assertEquals(Arrays.asList("Four", "One", "Two"), column(table(low), 0));

        // 29 more items at count 0 make 31 out of stock. "Gone" sorts between "Empty" and "Owed",
        // which pushes Owed past the first page.
        for (int i = 0; i < 29; i++) {
            db.createItem(String.format("Gone %02d", i), 0, "", 2, "");
        }
        OutOfStockItems out = open(new Intent().putExtra("outOfStockNotification", "true"));
        assertTrue(((RadioButton) out.findViewById(R.id.radioButton_outOfStock)).isChecked());
        // The first page stops at 30 rows.
        assertEquals(30, table(out).getChildCount());
        out.findViewById(R.id.buttonLoadMoreOutItems).performClick();
        // Owed comes in with load more, at index 30.
        assertEquals("Owed", column(table(out), 0).get(30));
    }
}
