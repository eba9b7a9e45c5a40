/*
 * Reacts to any broadcast it receives by asking the database how many items are low on stock. Only
 * when that count is above zero does it start LowInventoryService to show a notification. The
 * intent's action and extras are never inspected.
 */
package ankit.inventory.ankitarora.inventorymanagementsimple.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import ankit.inventory.ankitarora.inventorymanagementsimple.MyApp;
import ankit.inventory.ankitarora.inventorymanagementsimple.database.MySqliteHelper;
import ankit.inventory.ankitarora.inventorymanagementsimple.services.LowInventoryService;

public class LowInventoryReceiver extends BroadcastReceiver {

    /**
     * Built once per receiver instance from the application context, not from the context that
     * onReceive receives.
     */
    MySqliteHelper dbHelper  = new MySqliteHelper(MyApp.getContext());


    @Override
    public void onReceive(Context context, Intent intent) {
        long numberOfLowInventoryItems = dbHelper.getNumberOfLowInventoryItems();
        if(numberOfLowInventoryItems > 0) {
            Intent serviceIntent = new Intent(context, LowInventoryService.class);
            Log.d(this.getClass().getName(), "Low inventory receiver activated! Cheers");
            // From Android O, starting a service from the background requires
            // startForegroundService, and the service must then call startForeground promptly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent);
            } else {
                context.startService(serviceIntent);

            }
        }
    }
}
