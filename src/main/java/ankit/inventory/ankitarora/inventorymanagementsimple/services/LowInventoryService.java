/*
 * Posts a notification that shows how many items are low on stock and opens OutOfStockItems when
 * tapped. LowInventoryReceiver starts it, so onHandleIntent calls startForeground and then also
 * posts the same notification under a second id. The count is read from the database while the
 * notification is built, so it reflects the table when the intent is handled, not when the
 * receiver checked it.
 */
package ankit.inventory.ankitarora.inventorymanagementsimple.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import ankit.inventory.ankitarora.inventorymanagementsimple.MyApp;
import ankit.inventory.ankitarora.inventorymanagementsimple.OutOfStockItems;
import ankit.inventory.ankitarora.inventorymanagementsimple.R;
import ankit.inventory.ankitarora.inventorymanagementsimple.database.MySqliteHelper;

public class LowInventoryService extends IntentService {

    private NotificationManager mManager;
    /**
     * Created from the application context when the service instance is constructed.
     */
    MySqliteHelper dbHelper = new MySqliteHelper(MyApp.getContext());

    public LowInventoryService() {
        super("LowInventoryService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent2 = new Intent(MyApp.getContext(), OutOfStockItems.class);
        // The value is the string "false", not a boolean; OutOfStockService puts "true" under the
        // same key, and that string is the only thing that differs between the two services'
        // intents.
        intent2.putExtra("outOfStockNotification", "false");
        // NEW_TASK is needed because the activity is launched from a service, not from an
        // activity.
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The current time cast to int serves as the request code, so each run usually gets a
        // separate PendingIntent instead of overwriting an earlier one. FLAG_IMMUTABLE satisfies
        // the Android 12 rule that a mutability flag must be given.
        PendingIntent pendingIntentOutOfStockElements = PendingIntent.getActivity(this,(int) System.currentTimeMillis(), intent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is shared with OutOfStockService; creating an existing channel again
            // only updates its name, so whichever service ran last sets the channel label.
            NotificationChannel channel = new NotificationChannel("com.example.inventorymanagementsimple", "LowInventoryService",
                    NotificationManager.IMPORTANCE_DEFAULT);

            mManager.createNotificationChannel(channel);

            // The title joins the label with a fresh count, for example the label followed by ":
            // 3" when three items qualify.
            Notification notification = new NotificationCompat.Builder(this, "com.example.inventorymanagementsimple")
                    .setContentTitle(getString(R.string.low_inventory_items) + ": " + dbHelper.getNumberOfLowInventoryItems())
                    .setContentText(getString(R.string.inventory_management) + "  - "+ getString(R.string.click_to_show))
                    .setSmallIcon(R.drawable.ic_launcher_notification)
                    .setContentIntent(pendingIntentOutOfStockElements)
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                    .setAutoCancel(true)
                    .addAction(R.drawable.show_icon, getString(R.string.show), pendingIntentOutOfStockElements)
                    .build();

            // startForeground uses id 3 and notify uses id 6; OutOfStockService uses 4 and 9, so
            // the two services' notifications never replace each other.
            startForeground(3, notification);
            mManager.notify(6, notification);
        }
        else {
            // Before O there are no channels, so the builder takes no channel id; the content is
            // otherwise the same as in the branch above.
            Notification notification = new NotificationCompat.Builder(this)
                    .setContentTitle(getString(R.string.low_inventory_items) + ": " + dbHelper.getNumberOfLowInventoryItems())
                    .setContentText(getString(R.string.inventory_management) + "  - "+ getString(R.string.click_to_show))
                    .setSmallIcon(R.drawable.ic_launcher_notification)
                    .setContentIntent(pendingIntentOutOfStockElements)
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                    .setAutoCancel(true)
                    .addAction(R.drawable.show_icon, getString(R.string.show), pendingIntentOutOfStockElements)
                    .build();
            startForeground(3, notification);
            mManager.notify(6, notification);
        }
    }
}
