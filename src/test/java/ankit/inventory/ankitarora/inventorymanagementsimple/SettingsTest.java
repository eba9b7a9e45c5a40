/*
 * Robolectric tests for the settings screen. Each switch and reminder box stores 0 or 1 under its
 * key through MySqliteHelper, the reminder boxes also set or clear AlarmManager alarms, and the
 * reminder dialog stores a time and a set of days. The transactions screen, when opened
 * afterwards, reflects the stored switches. setUp points the reminder helper's static database at
 * this test's helper before the screen is built.
 */
package ankit.inventory.ankitarora.inventorymanagementsimple;

import static ankit.inventory.ankitarora.inventorymanagementsimple.Screens.dialog;
import static ankit.inventory.ankitarora.inventorymanagementsimple.Screens.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import ankit.inventory.ankitarora.inventorymanagementsimple.database.MySqliteHelper;
import ankit.inventory.ankitarora.inventorymanagementsimple.utils.AlarmManagerUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private MySqliteHelper db;
    private Settings screen;

    @Before
    public void setUp() {
        db = new MySqliteHelper(MyApp.getContext());
        // The reminders' helper lives as long as the process; each test has an application of its own.
        AlarmManagerUtils.dbHelper = db;
        // Built after the static helper has been assigned, so the screen's reminder code uses this
        // test's database.
        screen = Robolectric.buildActivity(Settings.class).setup().get();
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
    }

    private ShadowAlarmManager alarms() {
        // The shadow of the application's alarm service lists the alarms that are still scheduled.
        return shadowOf((AlarmManager) MyApp.getContext().getSystemService(Context.ALARM_SERVICE));
    }

    /** Job 9: the switches persist, ManageTransactions reads them, and the reminder boxes start and stop alarms. */
    @Test
    public void switchesAndReminderBoxesPersist() {
        // Each switch starts at 0 in a fresh database, so one click stores 1.
        click(R.id.switch_enable_date);
        click(R.id.switch_enable_negative_stock);
        click(R.id.switch_enable_transaction_description);
        click(R.id.switch_enable_transaction_pricing);
        assertEquals(1, db.getKeyValue(MySqliteHelper.KEY_ENABLE_TRANSACTION_DATE).getValue());
        assertEquals(1, db.getKeyValue(MySqliteHelper.KEY_ENABLE_NEGATIVE_STOCK).getValue());
        assertEquals(1, db.getKeyValue(MySqliteHelper.KEY_ENABLE_DESCRIPTION).getValue());
        assertEquals(1, db.getKeyValue(MySqliteHelper.KEY_ENABLE_TRANSACTION_PRICING).getValue());
        // A second click toggles the value back to 0.
        click(R.id.switch_enable_negative_stock);
        assertEquals(0, db.getKeyValue(MySqliteHelper.KEY_ENABLE_NEGATIVE_STOCK).getValue());

        // Soap starts at 0. Adding 1 works whether or not negative stock is allowed.
        db.createItem("Soap", 0, "", 2, "1");
        ManageTransactions transactions = Robolectric.buildActivity(ManageTransactions.class).setup().get();
        ViewGroup row = (ViewGroup) ((TableLayout) transactions.findViewById(R.id.tableTransactions)).getChildAt(0);
        ((EditText) row.getChildAt(4)).setText("1");
        // Child 3 is the add button. With date and description on, a dialog opens that holds both
        // fields.
        row.getChildAt(3).performClick();
        assertNotNull(dialog().findViewById(R.id.datePicker));
        assertTrue(dialog().findViewById(R.id.transaction_description).isShown());

        click(R.id.checkBox_notifications_low_inventory);
        click(R.id.checkBox_notifications_out_of_stock);
        assertEquals(1, db.getKeyValue(MySqliteHelper.KEY_ENABLE_LOW_INVENTORY_NOTIFICATIONS).getValue());
        // 14 alarms = 2 reminder kinds × 7 days. Every day starts enabled, and each enabled
        // reminder gets one alarm per day.
        assertEquals(14, alarms().getScheduledAlarms().size());
        click(R.id.checkBox_notifications_low_inventory);
        click(R.id.checkBox_notifications_out_of_stock);
        assertEquals(0, db.getKeyValue(MySqliteHelper.KEY_ENABLE_OUT_OF_STOCK_NOTIFICATIONS).getValue());
        // Clearing both boxes removes every alarm.
        assertEquals(0, alarms().getScheduledAlarms().size());

        // A new screen reads the stored values, so the date switch comes up checked.
        Settings reopened = Robolectric.buildActivity(Settings.class).setup().get();
        assertTrue(((CompoundButton) reopened.findViewById(R.id.switch_enable_date)).isChecked());
    }

    /** The reminder dialog stores the time and days, updates the summary and reschedules enabled reminders. */
    @Test
    public void reminderTimeAndDays() {
        // The default reminder time is 8:00, shown zero-padded.
        assertEquals("08:00", ((TextView) screen.findViewById(R.id.reminder_time_notification)).getText().toString());
        // Only the low-inventory reminder is on, so alarms count for one kind.
        click(R.id.checkBox_notifications_low_inventory);
        click(R.id.change_notification_settings);
        TimePicker time = dialog().findViewById(R.id.editNotificationTime);
        assertEquals(8, time.getHour());
        time.setHour(18);
        time.setMinute(5);
        // Saturday and Sunday start checked, so clicking them turns them off.
        dialog().findViewById(R.id.checkBox_saturday).performClick();
        dialog().findViewById(R.id.checkBox_sunday).performClick();
        press(DialogInterface.BUTTON_POSITIVE);

        // The hour and minute are stored as separate keys.
        assertEquals(18, db.getKeyValue(MySqliteHelper.KEY_NOTIFICATION_TIME_HOURS).getValue());
        assertEquals(5, db.getKeyValue(MySqliteHelper.KEY_NOTIFICATION_TIME_MINUTES).getValue());
        assertEquals(0, db.getKeyValue(MySqliteHelper.KEY_NOTIFICATION_SATURDAY).getValue());
        // The minute 5 is shown zero-padded as "05".
        assertEquals("18:05", ((TextView) screen.findViewById(R.id.reminder_time_notification)).getText().toString());
        assertEquals("Monday, Tuesday, Wednesday, Thursday, Friday",
                ((TextView) screen.findViewById(R.id.reminder_days_notification)).getText().toString());
        // 5 alarms: one for each remaining weekday, for the single enabled reminder.
        assertEquals(5, alarms().getScheduledAlarms().size());
    }

    /** A typed reminder time takes whole numbers with at most one leading minus. */
    @Test
    public void typedTimeNumberCheck() {
        // Leading zeros are accepted.
        assertTrue(Settings.isInteger("09"));
        assertTrue(Settings.isInteger("-5"));
        // A minus is allowed only as the first character, and only when at least one digit follows
        // it.
        assertFalse(Settings.isInteger("-"));
        assertFalse(Settings.isInteger(""));
        assertFalse(Settings.isInteger("1a"));
        assertFalse(Settings.isInteger("5-"));
    }
}
