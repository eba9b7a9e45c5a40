/*
 * Robolectric tests of the weekly stock reminders. Each test seeds items in the database,
 * schedules a reminder through AlarmManagerUtils, and calls fire. fire checks the repeating
 * alarm's timing, hands its broadcast to the manifest receiver by hand, runs whatever service the
 * receiver starts, and returns the last notification posted. setUp must run first: it points
 * AlarmManagerUtils at this test's helper and sets the reminder time the alarm checks expect.
 */
package ankit.inventory.ankitarora.inventorymanagementsimple.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import ankit.inventory.ankitarora.inventorymanagementsimple.MyApp;
import ankit.inventory.ankitarora.inventorymanagementsimple.OutOfStockItems;
import ankit.inventory.ankitarora.inventorymanagementsimple.R;
import ankit.inventory.ankitarora.inventorymanagementsimple.database.MySqliteHelper;
import ankit.inventory.ankitarora.inventorymanagementsimple.utils.AlarmManagerUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    private MySqliteHelper db;
    private Application app;

    @Before
    public void setUp() {
        // Cast to Application because shadowOf(app) in fire needs an Application to read the
        // services it started.
        app = (Application) MyApp.getContext();
        db = new MySqliteHelper(app);
        // The reminders' helper lives as long as the process; each test has an application of its own.
        AlarmManagerUtils.dbHelper = db;
        // Monday is left out and fire expects the alarm on a Monday, so only the other six days
        // are switched off.
        for (String day : new String[]{MySqliteHelper.KEY_NOTIFICATION_SUNDAY, MySqliteHelper.KEY_NOTIFICATION_TUESDAY,
                MySqliteHelper.KEY_NOTIFICATION_WEDNESDAY, MySqliteHelper.KEY_NOTIFICATION_THURSDAY,
                MySqliteHelper.KEY_NOTIFICATION_FRIDAY, MySqliteHelper.KEY_NOTIFICATION_SATURDAY}) {
            db.updateKeyValue(day, 0);
        }
        // 9 and 15 are the hour and minute that fire asserts on the trigger time.
        db.updateKeyValue(MySqliteHelper.KEY_NOTIFICATION_TIME_HOURS, 9);
        db.updateKeyValue(MySqliteHelper.KEY_NOTIFICATION_TIME_MINUTES, 15);
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** Fires the one scheduled alarm and runs the service that its receiver starts, if any. */
    private Notification fire(Class<? extends IntentService> service) throws Exception {
        // Exactly one alarm may be pending, so a test must stop one reminder before it starts the
        // other.
        assertEquals(1, alarms().size());
        ScheduledAlarm alarm = alarms().get(0);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(Calendar.MONDAY, at.get(Calendar.DAY_OF_WEEK));
        assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, at.get(Calendar.MINUTE));
        // The first trigger may not lie in the past; combined with the checks above, it is the
        // coming Monday at 9:15.
        assertTrue(alarm.getTriggerAtMs() >= System.currentTimeMillis());
        // A repeat interval of seven days makes the reminder weekly.
        assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.getIntervalMs());

        // Android creates a manifest receiver for each broadcast, once the application has started;
        // Robolectric builds its own before MyApp has a context, so the alarm is delivered as Android does.
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        // The broadcast names its receiver explicitly, so the package manager resolves that
        // component and the class is built through its no-argument constructor.
        ActivityInfo receiver = app.getPackageManager().getReceiverInfo(broadcast.getComponent(), 0);
        ((BroadcastReceiver) Class.forName(receiver.name).getDeclaredConstructor().newInstance()).onReceive(app, broadcast);
        Intent started = shadowOf(app).getNextStartedService();
        // No started service means the receiver found nothing to report; noReminderWithoutItems
        // relies on this null.
        if (started == null) {
            return null;
        }
        assertEquals(service.getName(), started.getComponent().getClassName());
        // onHandleIntent is called directly, so the service's work finishes on the test thread
        // before the notifications are read.
        if (service == LowInventoryService.class) {
            Robolectric.buildService(LowInventoryService.class, started).create().get().onHandleIntent(started);
        } else {
            Robolectric.buildService(OutOfStockService.class, started).create().get().onHandleIntent(started);
        }
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The newest notification is returned; if the service posted none, get(-1) throws and the
        // test fails.
        return posted.get(posted.size() - 1);
    }

    private static String title(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    /** Job 10: the weekly alarm fires, the receiver starts the service, and its notification opens the list. */
    @Test
    public void lowInventoryReminder() throws Exception {
        // With 1 in the second argument against 2 in the fourth, this single item is reported,
        // giving a title ending in ": 1".
        db.createItem("One", 1, "", 2, "");
        AlarmManagerUtils.startLowInventoryReminderService();
        Notification notification = fire(LowInventoryService.class);
        assertEquals(app.getString(R.string.low_inventory_items) + ": 1", title(notification));
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(OutOfStockItems.class.getName(), opens.getComponent().getClassName());
        // The extra is compared as the string "false", not as a boolean.
        assertEquals("false", opens.getStringExtra("outOfStockNotification"));

        AlarmManagerUtils.stopLowInventoryReminderService();
        // Stopping cancels the pending alarm, leaving none scheduled.
        assertEquals(0, alarms().size());
    }

    @Test
    public void outOfStockReminder() throws Exception {
        db.createItem("Empty", 0, "", 2, "");
        // A negative second argument counts as out of stock just as 0 does, so the two items give
        // ": 2".
        db.createItem("Owed", -2, "", 2, "");
        AlarmManagerUtils.startOutOfStockReminderService();
        Notification notification = fire(OutOfStockService.class);
        assertEquals(app.getString(R.string.out_stock_items) + ": 2", title(notification));
        assertEquals("true", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("outOfStockNotification"));

        AlarmManagerUtils.stopOutOfStockReminderService();
        assertEquals(0, alarms().size());
    }

    /** With nothing to report, the receiver starts no service. */
    @Test
    public void noReminderWithoutItems() throws Exception {
        // 9 against 2 is reported by neither reminder, so fire returns null for both services.
        db.createItem("Plenty", 9, "", 2, "");
        AlarmManagerUtils.startLowInventoryReminderService();
        assertNull(fire(LowInventoryService.class));
        // Stopped before the out-of-stock reminder starts, so fire again sees a single alarm.
        AlarmManagerUtils.stopLowInventoryReminderService();
        AlarmManagerUtils.startOutOfStockReminderService();
        assertNull(fire(OutOfStockService.class));
    }
}
