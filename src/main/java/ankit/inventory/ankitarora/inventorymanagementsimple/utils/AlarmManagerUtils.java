/*
 * Schedules and cancels weekly repeating broadcast alarms that fire LowInventoryReceiver or
 * OutOfStockReceiver on the weekdays enabled in the key-value settings read through dbHelper. The
 * setUp methods check each day's flag and call the matching schedule method with a fixed request
 * code. The schedule methods register the alarm and store its AlarmManager and PendingIntent in
 * per-day static fields. The stop methods cancel whatever those fields hold, so a day can only be
 * cancelled after it has been scheduled in the current process.
 */
package ankit.inventory.ankitarora.inventorymanagementsimple.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import ankit.inventory.ankitarora.inventorymanagementsimple.MyApp;
import ankit.inventory.ankitarora.inventorymanagementsimple.database.MySqliteHelper;
import ankit.inventory.ankitarora.inventorymanagementsimple.receivers.LowInventoryReceiver;
import ankit.inventory.ankitarora.inventorymanagementsimple.receivers.OutOfStockReceiver;

import java.util.Calendar;

public class AlarmManagerUtils {
    /**
     * Created when the class is first loaded, so MyApp.getContext() must already return a usable
     * context by then; every schedule and setUp call reads its settings through this helper.
     */
    public static MySqliteHelper dbHelper = new MySqliteHelper(MyApp.getContext());
    /**
     * Per-day references filled in by scheduleAlarmLowInventory; they stay null for days not
     * scheduled since the process started, which the stop methods check for.
     */
    public static AlarmManager alarmManagerLowInventoryMonday, alarmManagerLowInventoryTuesday, alarmManagerLowInventoryWednesday, alarmManagerLowInventoryThursday, alarmManagerLowInventoryFriday,
            alarmManagerLowInventorySaturday, alarmManagerLowInventorySunday;
    public static AlarmManager alarmManagerOutOfStockMonday, alarmManagerOutOfStockTuesday, alarmManagerOutOfStockWednesday, alarmManagerOutOfStockThursday, alarmManagerOutOfStockFriday,
            alarmManagerOutOfStockSaturday, alarmManagerOutOfStockSunday;

    /**
     * PendingIntents paired with the AlarmManager fields above; cancel only removes an alarm when
     * it is given an intent matching the one the alarm was scheduled with.
     */
    public static PendingIntent intentLowInventoryMonday, intentLowInventoryTuesday, intentLowInventoryWednesday, intentLowInventoryThursday, intentLowInventoryFriday,
            intentLowInventorySaturday, intentLowInventorySunday;
    public static PendingIntent intentOutOfStockMonday, intentOutOfStockTuesday, intentOutOfStockWednesday, intentOutOfStockThursday, intentOutOfStockFriday,
            intentOutOfStockSaturday, intentOutOfStockSunday;

    /**
     * Computes the next occurrence of the given Calendar day at the stored low-inventory hour and
     * minute, then registers a weekly RTC_WAKEUP alarm for it. The references are saved only when
     * day is one of Calendar.SUNDAY to Calendar.SATURDAY.
     */
    public static void scheduleAlarmLowInventory(int day, int requestCode)
    {
        Calendar calendar = Calendar.getInstance();
        // Moves to that weekday within the current calendar week and keeps the current seconds and
        // milliseconds, so the result can lie in the past.
        calendar.set(Calendar.DAY_OF_WEEK, day);
        calendar.set(Calendar.HOUR_OF_DAY, dbHelper.getKeyValue("low_inventory_notification_time_hours").getValue());
        calendar.set(Calendar.MINUTE, dbHelper.getKeyValue("low_inventory_notification_time_minutes").getValue());
        // Pushes a past time one week ahead so the first trigger is in the future; e.g. on
        // Wednesday with day MONDAY at 09:00, this week's Monday is already gone, so the alarm
        // starts next Monday. A time later today is kept as is.
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, 7);
        }

        Intent myIntent = new Intent(MyApp.getContext(), LowInventoryReceiver.class);
        // The request code is part of the PendingIntent's identity, so each weekday gets its own
        // alarm instead of overwriting another day's; FLAG_UPDATE_CURRENT reuses a matching
        // PendingIntent for the same code.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(MyApp.getContext(), requestCode, myIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) MyApp.getContext().getSystemService(Context.ALARM_SERVICE);
        // Scheduling again with an equal PendingIntent replaces the earlier alarm, so a repeat
        // call for a day reschedules rather than adding a second one; the alarm then repeats every
        // 7 days from the computed start.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY*7, pendingIntent);
        // Stores the references for the stop methods; a day outside the seven cases leaves the
        // alarm scheduled but unrecorded, so stopLowInventoryReminder cannot cancel it.
        switch (day)
        {
            case Calendar.SUNDAY:
                alarmManagerLowInventorySunday = alarmManager;
                intentLowInventorySunday = pendingIntent;
                break;
            case Calendar.MONDAY:
                alarmManagerLowInventoryMonday = alarmManager;
                intentLowInventoryMonday = pendingIntent;
                break;
            case Calendar.TUESDAY:
                alarmManagerLowInventoryTuesday = alarmManager;
                intentLowInventoryTuesday = pendingIntent;
                break;
            case Calendar.WEDNESDAY:
                alarmManagerLowInventoryWednesday = alarmManager;
                intentLowInventoryWednesday = pendingIntent;
                break;
            case Calendar.THURSDAY:
                alarmManagerLowInventoryThursday = alarmManager;
                intentLowInventoryThursday = pendingIntent;
                break;
            case Calendar.FRIDAY:
                alarmManagerLowInventoryFriday = alarmManager;
                intentLowInventoryFriday = pendingIntent;
                break;
            case Calendar.SATURDAY:
                alarmManagerLowInventorySaturday = alarmManager;
                intentLowInventorySaturday = pendingIntent;
                break;
        }
    }

    /**
     * Same steps as scheduleAlarmLowInventory but targets OutOfStockReceiver and the OutOfStock
     * fields; it reads its hour and minute from the same low-inventory time keys, so both
     * reminders fire at the same time of day.
     */
    public static void scheduleAlarmOutOfStock(int day, int requestCode)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_WEEK, day);
        calendar.set(Calendar.HOUR_OF_DAY, dbHelper.getKeyValue("low_inventory_notification_time_hours").getValue());
        calendar.set(Calendar.MINUTE, dbHelper.getKeyValue("low_inventory_notification_time_minutes").getValue());
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, 7);
        }

        Intent myIntent = new Intent(MyApp.getContext(), OutOfStockReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(MyApp.getContext(), requestCode, myIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) MyApp.getContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY*7, pendingIntent);
        // Records the references for stopOutOfStockReminder, with the same effect for an unmatched
        // day as in scheduleAlarmLowInventory.
        switch (day)
        {
            case Calendar.SUNDAY:
                alarmManagerOutOfStockSunday = alarmManager;
                intentOutOfStockSunday = pendingIntent;
                break;
            case Calendar.MONDAY:
                alarmManagerOutOfStockMonday = alarmManager;
                intentOutOfStockMonday = pendingIntent;
                break;
            case Calendar.TUESDAY:
                alarmManagerOutOfStockTuesday = alarmManager;
                intentOutOfStockTuesday = pendingIntent;
                break;
            case Calendar.WEDNESDAY:
                alarmManagerOutOfStockWednesday = alarmManager;
                intentOutOfStockWednesday = pendingIntent;
                break;
            case Calendar.THURSDAY:
                alarmManagerOutOfStockThursday = alarmManager;
                intentOutOfStockThursday = pendingIntent;
                break;
            case Calendar.FRIDAY:
                alarmManagerOutOfStockFriday = alarmManager;
                intentOutOfStockFriday = pendingIntent;
                break;
            case Calendar.SATURDAY:
                alarmManagerOutOfStockSaturday = alarmManager;
                intentOutOfStockSaturday = pendingIntent;
                break;
        }
    }

    /**
     * Schedules a low-inventory alarm for each weekday whose flag equals 1, using request codes
     * 100 (Sunday) to 106 (Saturday); any other flag value skips that day and does not cancel an
     * alarm scheduled for it earlier.
     */
    public static void setUpAlarmsLowInventoryReminder()
    {
        if (dbHelper.getKeyValue("notification_sunday").getValue()==1)
            scheduleAlarmLowInventory(Calendar.SUNDAY, 100);
        if (dbHelper.getKeyValue("notification_monday").getValue()==1)
            scheduleAlarmLowInventory(Calendar.MONDAY, 101);
        if (dbHelper.getKeyValue("notification_tuesday").getValue()==1)
            scheduleAlarmLowInventory(Calendar.TUESDAY, 102);
        if (dbHelper.getKeyValue("notification_wednesday").getValue()==1)
            scheduleAlarmLowInventory(Calendar.WEDNESDAY, 103);
        if (dbHelper.getKeyValue("notification_thursday").getValue()==1)
            scheduleAlarmLowInventory(Calendar.THURSDAY, 104);
        if (dbHelper.getKeyValue("notification_friday").getValue()==1)
            scheduleAlarmLowInventory(Calendar.FRIDAY, 105);
        if (dbHelper.getKeyValue("notification_saturday").getValue()==1)
            scheduleAlarmLowInventory(Calendar.SATURDAY, 106);
    }

    /**
     * Uses the same notification_ day flags as setUpAlarmsLowInventoryReminder but schedules
     * out-of-stock alarms with request codes 200 (Sunday) to 206 (Saturday).
     */
    public static void setUpAlarmsOutOfStockItems()
    {
        if (dbHelper.getKeyValue("notification_sunday").getValue()==1)
            scheduleAlarmOutOfStock(Calendar.SUNDAY, 200);
        if (dbHelper.getKeyValue("notification_monday").getValue()==1)
            scheduleAlarmOutOfStock(Calendar.MONDAY, 201);
        if (dbHelper.getKeyValue("notification_tuesday").getValue()==1)
            scheduleAlarmOutOfStock(Calendar.TUESDAY, 202);
        if (dbHelper.getKeyValue("notification_wednesday").getValue()==1)
            scheduleAlarmOutOfStock(Calendar.WEDNESDAY, 203);
        if (dbHelper.getKeyValue("notification_thursday").getValue()==1)
            scheduleAlarmOutOfStock(Calendar.THURSDAY, 204);
        if (dbHelper.getKeyValue("notification_friday").getValue()==1)
            scheduleAlarmOutOfStock(Calendar.FRIDAY, 205);
        if (dbHelper.getKeyValue("notification_saturday").getValue()==1)
            scheduleAlarmOutOfStock(Calendar.SATURDAY, 206);
    }

    /**
     * Cancels each low-inventory alarm whose references were stored; the null checks skip days
     * never scheduled in this process, so it does nothing before a setUp call.
     */
    public static void stopLowInventoryReminder()
    {
        if (alarmManagerLowInventorySunday!=null && intentLowInventorySunday!=null)
            alarmManagerLowInventorySunday.cancel(intentLowInventorySunday);
        if (alarmManagerLowInventoryMonday!=null && intentLowInventoryMonday!=null)
            alarmManagerLowInventoryMonday.cancel(intentLowInventoryMonday);
        if (alarmManagerLowInventoryTuesday!=null && intentLowInventoryTuesday!=null)
            alarmManagerLowInventoryTuesday.cancel(intentLowInventoryTuesday);
        if (alarmManagerLowInventoryWednesday!=null && intentLowInventoryWednesday!=null)
            alarmManagerLowInventoryWednesday.cancel(intentLowInventoryWednesday);
        if (alarmManagerLowInventoryThursday!=null && intentLowInventoryThursday!=null)
            alarmManagerLowInventoryThursday.cancel(intentLowInventoryThursday);
        if (alarmManagerLowInventoryFriday!=null && intentLowInventoryFriday!=null)
            alarmManagerLowInventoryFriday.cancel(intentLowInventoryFriday);
        if (alarmManagerLowInventorySaturday!=null && intentLowInventorySaturday!=null)
            alarmManagerLowInventorySaturday.cancel(intentLowInventorySaturday);
    }
    /**
     * Out-of-stock counterpart of stopLowInventoryReminder, guarded by the same null checks.
     */
    public static void stopOutOfStockReminder()
    {
        if (alarmManagerOutOfStockSunday!=null && intentOutOfStockSunday!=null)
            alarmManagerOutOfStockSunday.cancel(intentOutOfStockSunday);
        if (alarmManagerOutOfStockMonday!=null && intentOutOfStockMonday!=null)
            alarmManagerOutOfStockMonday.cancel(intentOutOfStockMonday);
        if (alarmManagerOutOfStockTuesday!=null && intentOutOfStockTuesday!=null)
            alarmManagerOutOfStockTuesday.cancel(intentOutOfStockTuesday);
        if (alarmManagerOutOfStockWednesday!=null && intentOutOfStockWednesday!=null)
            alarmManagerOutOfStockWednesday.cancel(intentOutOfStockWednesday);
        if (alarmManagerOutOfStockThursday!=null && intentOutOfStockThursday!=null)
            alarmManagerOutOfStockThursday.cancel(intentOutOfStockThursday);
        if (alarmManagerOutOfStockFriday!=null && intentOutOfStockFriday!=null)
            alarmManagerOutOfStockFriday.cancel(intentOutOfStockFriday);
        if (alarmManagerOutOfStockSaturday!=null && intentOutOfStockSaturday!=null)
            alarmManagerOutOfStockSaturday.cancel(intentOutOfStockSaturday);
    }

    /**
     * Only schedules; it does not cancel days whose flag has been turned off since the last call.
     */
    public static void startLowInventoryReminderService(){
        setUpAlarmsLowInventoryReminder();
    }

    // Schedules first so the alarm and intent references are set, then cancels them
    public static void stopLowInventoryReminderService(){
        // Only days whose flag is 1 now get fresh references, so an alarm for a day switched off
        // earlier is cancelled only if its references survive from an earlier call in this
        // process.
        setUpAlarmsLowInventoryReminder();
        stopLowInventoryReminder();
    }

    public static void startOutOfStockReminderService(){
        setUpAlarmsOutOfStockItems();
    }

    /**
     * Follows the same schedule-then-cancel order as stopLowInventoryReminderService, so only days
     * enabled now, or still referenced from earlier calls, are cancelled.
     */
    public static void stopOutOfStockReminderService() {
        setUpAlarmsOutOfStockItems();
        stopOutOfStockReminder();
    }
}
