/*
 * Shows the main menu and wires each of its buttons to open one other screen. The BUTTONS and
 * SCREENS arrays are paired by index, so a button's position in one array picks its screen in the
 * other.
 */
package ankit.inventory.ankitarora.inventorymanagementsimple;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Main screen: one button for each screen of the app.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * BUTTONS[i] opens SCREENS[i], so both arrays must keep the same length and order. For
     * example, index 2 pairs button_transaction_history with TransactionHistory. If SCREENS were
     * shorter than BUTTONS, the loop would throw ArrayIndexOutOfBoundsException.
     */
    private static final int[] BUTTONS = {R.id.button_manage_items, R.id.button_manage_transactions,
            R.id.button_transaction_history, R.id.button_out_of_stock_items, R.id.button_import_data,
            R.id.button_export_data, R.id.button_settings, R.id.button_help};
    private static final Class<?>[] SCREENS = {ManageItems.class, ManageTransactions.class,
            TransactionHistory.class, OutOfStockItems.class, ImportData.class,
            ExportData.class, Settings.class, Help.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, or every lookup returns null and
        // setOnClickListener throws.
        setContentView(R.layout.activity_main);
        for (int i = 0; i < BUTTONS.length; i++) {
            // This final local gives each anonymous listener its own screen class to capture,
            // since the loop index itself cannot be captured.
            final Class<?> screen = SCREENS[i];
            findViewById(BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MainActivity.this, screen));
                }
            });
        }
    }
}
