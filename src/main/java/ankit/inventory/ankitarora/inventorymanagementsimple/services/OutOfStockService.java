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

/**
 * Posts a notification that shows how many items are out of stock and opens OutOfStockItems when
 * tapped. On each intent it gets the notification manager, builds a PendingIntent tagged with
 * "true", and on O and later registers the shared channel. It then promotes itself with
 * startForeground and posts the same notification again with notify. The count comes straight from
 * the database while the title is built.
 */
public class OutOfStockService extends IntentService {

    private NotificationManager mManager;
    /**
     * One helper per service instance, created from the application context at construction.
     */
    MySqliteHelper dbHelper = new MySqliteHelper(MyApp.getContext());

    public OutOfStockService() {
        super("OutOfStockService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent2 = new Intent(this, OutOfStockItems.class);
        // "true" is sent as a string and marks this intent as coming from the out-of-stock path;
        // LowInventoryService sends "false" under the same key.
        intent2.putExtra("outOfStockNotification", "true");
        // A service has no task of its own, so launching an activity from it requires NEW_TASK.
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Using the time as the request code keeps successive PendingIntents from colliding,
        // although the int cast can wrap to a negative value, which Android still accepts.
        // FLAG_IMMUTABLE is mandatory on Android 12 and later.
        PendingIntent pendingIntentOutOfStockElements = PendingIntent.getActivity(this,(int) System.currentTimeMillis(), intent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This reuses the channel id from LowInventoryService with a different name, so the
            // channel label depends on which service last created it.
            NotificationChannel channel = new NotificationChannel("com.example.inventorymanagementsimple", "OutOfStockService",
                    NotificationManager.IMPORTANCE_DEFAULT);

            mManager.createNotificationChannel(channel);

            // The title shows the label plus the current out-of-stock count, such as the label
            // followed by ": 0" if no rows match at this moment.
            Notification notification = new NotificationCompat.Builder(this, "com.example.inventorymanagementsimple")
                    .setContentTitle(getString(R.string.out_stock_items) + ": " + dbHelper.getNumberOfOutOfStockItems())
                    .setContentText(getString(R.string.inventory_management) + "  - "+ getString(R.string.click_to_show))
                    .setSmallIcon(R.drawable.ic_launcher_notification)
                    .setContentIntent(pendingIntentOutOfStockElements)
                    .setAutoCancel(true)
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                    .addAction(R.drawable.show_icon, getString(R.string.show), pendingIntentOutOfStockElements)
                    .build();
            // Foreground id 4 and notification id 9 are distinct from LowInventoryService's 3 and
            // 6, so both kinds of alert can be shown at once.
            startForeground(4, notification);
            mManager.notify(9, notification);

        }
        else {
            // The builder without a channel is used on versions before O, where channels do not
            // exist; the title, text, action and tap target match the branch above.
            Notification notification = new NotificationCompat.Builder(this)
                    .setContentTitle(getString(R.string.out_stock_items) + ": " + dbHelper.getNumberOfOutOfStockItems())
                    .setContentText(getString(R.string.inventory_management) + "  - "+ getString(R.string.click_to_show))
                    .setSmallIcon(R.drawable.ic_launcher_notification)
                    .setContentIntent(pendingIntentOutOfStockElements)
                    .setAutoCancel(true)
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                    .addAction(R.drawable.show_icon, getString(R.string.show), pendingIntentOutOfStockElements)
                    .build();

            startForeground(4, notification);
            mManager.notify(9, notification);
        }
    }
}
