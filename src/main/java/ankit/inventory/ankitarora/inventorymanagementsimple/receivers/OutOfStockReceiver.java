/*
 * On each broadcast it asks the database helper how many items are out of stock. It starts
 * OutOfStockService only when that count is above zero. The receiver keeps no other state.
 */
package ankit.inventory.ankitarora.inventorymanagementsimple.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import ankit.inventory.ankitarora.inventorymanagementsimple.MyApp;
import ankit.inventory.ankitarora.inventorymanagementsimple.database.MySqliteHelper;
import ankit.inventory.ankitarora.inventorymanagementsimple.services.OutOfStockService;

/**
 * Starts the out-of-stock notification service only when at least one item is out of stock.
 */
public class OutOfStockReceiver extends BroadcastReceiver {

    /**
     * The helper is built when the receiver is created, from MyApp's stored application context
     * rather than the context passed to onReceive. MyApp.onCreate must therefore have run first,
     * or getContext returns null.
     */
    MySqliteHelper dbHelper = new MySqliteHelper(MyApp.getContext());

    @Override
    public void onReceive(Context context, Intent intent) {
        long numberOfOutOfStockItems = dbHelper.getNumberOfOutOfStockItems();
        if (numberOfOutOfStockItems > 0) {
            Intent serviceIntent = new Intent(context, OutOfStockService.class);
            Log.d(this.getClass().getName(), "Out of stock receiver activated!");
            // From API 26 on, a service started from the background must use
            // startForegroundService and then call startForeground soon after. Older versions use
            // startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent);
            } else {
                context.startService(serviceIntent);
            }
        }
    }
}
