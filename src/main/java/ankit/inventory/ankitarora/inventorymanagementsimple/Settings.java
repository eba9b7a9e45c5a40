/*
 * Shows and edits app settings that are stored as integer flags through MySqliteHelper. onResume
 * copies each flag into a switch or checkbox, refreshes the reminder time and day summary, and
 * then attaches listeners that write every toggle straight back to the database. The notification
 * dialog edits the reminder hour, minute and weekdays, saves them on Done, and restarts the alarm
 * services for whichever notification types are enabled. One dbHelper instance is shared by every
 * method and listener and is closed in onDestroy.
 */
package ankit.inventory.ankitarora.inventorymanagementsimple;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import ankit.inventory.ankitarora.inventorymanagementsimple.database.KeyValue;
import ankit.inventory.ankitarora.inventorymanagementsimple.database.MySqliteHelper;
import ankit.inventory.ankitarora.inventorymanagementsimple.utils.AlarmManagerUtils;

import com.google.android.gms.ads.AdRequest;

public class Settings extends AppCompatActivity {

    private Switch switch_transaction_date;
    private Switch switch_enable_negative_stock;
    private Switch switch_enable_transaction_description;
    private Switch switch_enable_transaction_pricing;
    private CheckBox check_enable_low_inventory_reminders;
    private CheckBox check_enable_out_of_stock_notifications;
    private Button change_notification_settings;
    /**
     * Starts true and is set to false when the time picker layout cannot be inflated; nothing in
     * this class sets it back to true.
     */
    boolean compatible = true;
    /**
     * Only one of this field and editNotificationTime is assigned for a given dialog, chosen by
     * compatible; the other keeps its earlier value.
     */
    EditText editNotificationTimeUncompatible = null;
    TimePicker editNotificationTime = null;
    /**
     * The day checkboxes belong to the most recently built dialog, and the Done handler reads them
     * through these fields rather than through local variables.
     */
    CheckBox check_Sunday = null;
    CheckBox check_Monday = null;
    CheckBox check_Tuesday = null;
    CheckBox check_Wednesday = null;
    CheckBox check_Thursday = null;
    CheckBox check_Friday = null;
    CheckBox check_Saturday = null;
    /**
     * Summary labels on the main layout, filled in by setReminderDaysAndTime from the stored time
     * and day flags.
     */
    TextView reminder_time = null;
    TextView reminder_days = null;
    private com.google.android.gms.ads.AdView mAdView;

    /**
     * Created in the field initializer with the application context from MyApp, so it exists
     * before onCreate; onDestroy closes it.
     */
    MySqliteHelper dbHelper = new MySqliteHelper(MyApp.getContext());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, so the catch turns
        // the resulting exception into a toast instead of a crash.
        try {
            actionBar.setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            Toast.makeText(MyApp.getContext(), "Not Supported", Toast.LENGTH_SHORT).show();
        }
        // Views are only looked up here; their checked state and listeners are set in onResume,
        // which runs after onCreate.
        switch_transaction_date = (Switch) findViewById(R.id.switch_enable_date);
        switch_enable_negative_stock = (Switch) findViewById(R.id.switch_enable_negative_stock);
        switch_enable_transaction_description = (Switch) findViewById(R.id.switch_enable_transaction_description);
        switch_enable_transaction_pricing = (Switch) findViewById(R.id.switch_enable_transaction_pricing);
        check_enable_low_inventory_reminders = (CheckBox) findViewById(R.id.checkBox_notifications_low_inventory);
        check_enable_out_of_stock_notifications = (CheckBox) findViewById(R.id.checkBox_notifications_out_of_stock);
        change_notification_settings = (Button) findViewById(R.id.change_notification_settings);
        reminder_time = (TextView) findViewById(R.id.reminder_time_notification);
        reminder_days = (TextView) findViewById(R.id.reminder_days_notification);
        mAdView = (com.google.android.gms.ads.AdView) findViewById(R.id.adView_settings);
        // The ad is requested once for each creation of the activity, not on every resume.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No item id is checked, so any menu item, including the up arrow enabled in onCreate,
        // closes the screen.
        finish();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each key is read as an int, and the checks below treat 0 as off and any other value as
        // on.
        KeyValue enable_transaction_date = dbHelper.getKeyValue("enable_transaction_date");
        KeyValue enable_negative_stock = dbHelper.getKeyValue("enable_negative_stock");
        KeyValue enable_description = dbHelper.getKeyValue("enable_description");
        KeyValue enable_transaction_pricing = dbHelper.getKeyValue("enable_transaction_pricing");
        KeyValue enable_low_inventory_notifications = dbHelper.getKeyValue("enable_low_inventory_notifications");
        KeyValue enable_out_of_stock_notifications = dbHelper.getKeyValue("enable_out_of_stock_notifications");

        // The summary is refreshed on every resume so it reflects values that were saved while the
        // screen was away.
        setReminderDaysAndTime();

        // On the first resume no listener is attached yet, so restoring state writes nothing. On
        // later resumes the earlier listeners are still attached, and setChecked fires them only
        // when the stored value differs from the shown state.
        if (enable_transaction_date.getValue() == 0) {
            switch_transaction_date.setChecked(false);
        } else {
            switch_transaction_date.setChecked(true);
        }

        if (enable_negative_stock.getValue() == 0) {
            switch_enable_negative_stock.setChecked(false);
        } else {
            switch_enable_negative_stock.setChecked(true);
        }

        if (enable_description.getValue() == 0) {
            switch_enable_transaction_description.setChecked(false);
        } else {
            switch_enable_transaction_description.setChecked(true);
        }

        if (enable_transaction_pricing.getValue() == 0) {
            switch_enable_transaction_pricing.setChecked(false);
        } else {
            switch_enable_transaction_pricing.setChecked(true);
        }

        if (enable_low_inventory_notifications.getValue() == 0) {
            check_enable_low_inventory_reminders.setChecked(false);
        } else {
            check_enable_low_inventory_reminders.setChecked(true);
        }
        if (enable_out_of_stock_notifications.getValue() == 0) {
            check_enable_out_of_stock_notifications.setChecked(false);
        } else {
            check_enable_out_of_stock_notifications.setChecked(true);
        }
        // Each listener stores 1 for checked and 0 for unchecked under the same key that was read
        // above.
        switch_transaction_date.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    dbHelper.updateKeyValue("enable_transaction_date",1);
                }else{
                    dbHelper.updateKeyValue("enable_transaction_date",0);
                }
            }
        });
        switch_enable_negative_stock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    dbHelper.updateKeyValue("enable_negative_stock",1);
                }else{
                    dbHelper.updateKeyValue("enable_negative_stock",0);
                }
            }
        });
        switch_enable_transaction_description.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    dbHelper.updateKeyValue("enable_description",1);
                }else{
                    dbHelper.updateKeyValue("enable_description",0);
                }
            }
        });

        switch_enable_transaction_pricing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    dbHelper.updateKeyValue("enable_transaction_pricing",1);
                }else{
                    dbHelper.updateKeyValue("enable_transaction_pricing",0);
                }
            }
        });

        check_enable_low_inventory_reminders.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    // The flag is written before the service is started or stopped, so the
                    // database and the scheduled reminder change together on each toggle.
                    dbHelper.updateKeyValue("enable_low_inventory_notifications",1);
                    AlarmManagerUtils.startLowInventoryReminderService();
                }
                else{
                    dbHelper.updateKeyValue("enable_low_inventory_notifications",0);
                    AlarmManagerUtils.stopLowInventoryReminderService();
                }
            }
        });

        check_enable_out_of_stock_notifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    dbHelper.updateKeyValue("enable_out_of_stock_notifications",1);
                    AlarmManagerUtils.startOutOfStockReminderService();
                }
                else {
                    dbHelper.updateKeyValue("enable_out_of_stock_notifications", 0);
                    AlarmManagerUtils.stopOutOfStockReminderService();
                }
            }
        });

        // Opens the dialog that edits the reminder time and days shared by both notification
        // types.
        change_notification_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeNotificationSettings();
            }
        });

    }

    /**
     * A new dialog is built on every call, including the call from the Done handler when the typed
     * time is invalid. Its view fields are reassigned each time, so the Done handler always reads
     * the dialog that was shown last.
     */
    private void changeNotificationSettings(){
        AlertDialog.Builder builder = new AlertDialog.Builder(Settings.this);
        TextView title = new TextView(Settings.this);
        title.setText(getString(R.string.change_notification_setting));
        title.setGravity(Gravity.CENTER);
        title.setTextSize(20);
        title.setTypeface(null, Typeface.BOLD);
        title.setTextColor(Color.BLACK);

        builder.setCustomTitle(title);
        View customLayout = null;
        // Any exception while inflating the time picker layout falls back to the layout with a
        // plain text field and switches the class into text-entry mode.
        try {
            customLayout = getLayoutInflater().inflate(R.layout.notification_settings, null);
        } catch (Exception e){
            customLayout = getLayoutInflater().inflate(R.layout.notification_settings_compatible, null);
            compatible = false;
        }
        if (compatible){
            editNotificationTime = (TimePicker) customLayout.findViewById(R.id.editNotificationTime);
        } else{
            editNotificationTimeUncompatible = (EditText) customLayout.findViewById(R.id.editNotificationTime);
        }

        check_Sunday = (CheckBox) customLayout.findViewById(R.id.checkBox_sunday);
        check_Monday = (CheckBox) customLayout.findViewById(R.id.checkBox_monday);
        check_Tuesday = (CheckBox) customLayout.findViewById(R.id.checkBox_tuesday);
        check_Wednesday = (CheckBox) customLayout.findViewById(R.id.checkBox_wednesday);
        check_Thursday = (CheckBox) customLayout.findViewById(R.id.checkBox_thursday);
        check_Friday = (CheckBox) customLayout.findViewById(R.id.checkBox_friday);
        check_Saturday = (CheckBox) customLayout.findViewById(R.id.checkBox_saturday);

        // TimePicker gained setHour and setMinute in API 23; older devices use the deprecated
        // setCurrentHour and setCurrentMinute, which take Integer values.
        if (compatible && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            editNotificationTime.setHour(dbHelper.getKeyValue("low_inventory_notification_time_hours").getValue());
            editNotificationTime.setMinute(dbHelper.getKeyValue("low_inventory_notification_time_minutes").getValue());
        }else if(compatible) {
            editNotificationTime.setCurrentHour(dbHelper.getKeyValue("low_inventory_notification_time_hours").getValue());
            editNotificationTime.setCurrentMinute(dbHelper.getKeyValue("low_inventory_notification_time_minutes").getValue());
        } else{
            // Single digits are padded, so a stored hour of 7 and minute of 5 show as "07:05".
            String hour = "" + dbHelper.getKeyValue("low_inventory_notification_time_hours").getValue();
            String minute = "" + dbHelper.getKeyValue("low_inventory_notification_time_minutes").getValue();
            if(hour.length() == 1) hour = "0" + hour;
            if(minute.length() == 1) minute = "0" + minute;
            editNotificationTimeUncompatible.setText(hour + ":" + minute);
        }
        // Only a stored value of exactly 1 checks a day box; any other value, such as 2, leaves it
        // unchecked.
        if (dbHelper.getKeyValue("notification_sunday").getValue() == 1){
            check_Sunday.setChecked(true);
        } else{
            check_Sunday.setChecked(false);
        }
        if (dbHelper.getKeyValue("notification_monday").getValue() == 1){
            check_Monday.setChecked(true);
        } else{
            check_Monday.setChecked(false);
        }
        if (dbHelper.getKeyValue("notification_tuesday").getValue() == 1){
            check_Tuesday.setChecked(true);
        } else{
            check_Tuesday.setChecked(false);
        }
        if (dbHelper.getKeyValue("notification_wednesday").getValue() == 1){
            check_Wednesday.setChecked(true);
        } else{
            check_Wednesday.setChecked(false);
        }
        if (dbHelper.getKeyValue("notification_thursday").getValue() == 1){
            check_Thursday.setChecked(true);
        } else{
            check_Thursday.setChecked(false);
        }
        if (dbHelper.getKeyValue("notification_friday").getValue() == 1){
            check_Friday.setChecked(true);
        } else{
            check_Friday.setChecked(false);
        }
        if (dbHelper.getKeyValue("notification_saturday").getValue() == 1){
            check_Saturday.setChecked(true);
        } else{
            check_Saturday.setChecked(false);
        }

        builder.setView(customLayout);
        builder.setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Empty strings mean no time was read; the check before saving then skips the time
                // update.
                String notificationHour = "";
                String notificationMinute = "";
                boolean reopen = false;
                // The same API 23 split as when loading, using getHour and getMinute or their
                // deprecated equivalents.
                if (compatible && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    notificationHour = "" + editNotificationTime.getHour();
                    notificationMinute = "" + editNotificationTime.getMinute();
                }else if(compatible) {
                    notificationHour = "" + editNotificationTime.getCurrentHour();
                    notificationMinute = "" + editNotificationTime.getCurrentMinute();
                } else{
                    // In text-entry mode an empty field saves no time at all, but the days are
                    // still saved below.
                    String timeString = editNotificationTimeUncompatible.getText().toString();
                    if(!timeString.equals("")) {
                        // The checks run in order: more than five characters, no colon, more than
                        // two parts, fewer than two parts, a part that is not an integer, then
                        // hour outside 0–23 or minute outside 0–59. The first failing check shows
                        // a toast and sets reopen.
                        int charLen = timeString.length();
                        String[] time = null;
                        // String.split drops trailing empty parts, so "12:" gives one part and is
                        // rejected by the fewer-than-two check. ":30" gives an empty first part
                        // and fails the integer check.
                        if (timeString.contains(":"))
                            time = timeString.split(":");
                        // Five characters is the length of "HH:MM", so inputs like "123:45" are
                        // rejected before splitting is relied on.
                        if (charLen > 5) {
                            Toast.makeText(MyApp.getContext(), getString(R.string.enter_date_time_correct), Toast.LENGTH_SHORT).show();
                            reopen = true;
                        } else if (!timeString.contains(":")) {
                            Toast.makeText(MyApp.getContext(), getString(R.string.enter_date_time_correct), Toast.LENGTH_SHORT).show();
                            reopen = true;
                        } else if (time.length > 2) {
                            Toast.makeText(MyApp.getContext(), getString(R.string.enter_date_time_correct), Toast.LENGTH_SHORT).show();
                            reopen = true;
                        } else if (time.length == 0 || time.length == 1) {
                            Toast.makeText(MyApp.getContext(), getString(R.string.enter_date_time_correct), Toast.LENGTH_SHORT).show();
                            reopen = true;
                        } else if (time.length > 1 && !isInteger(time[0]) || !isInteger(time[1])) {
                            Toast.makeText(MyApp.getContext(), getString(R.string.enter_date_time_correct), Toast.LENGTH_SHORT).show();
                            reopen = true;
                        } else if (time.length > 1 && Integer.parseInt(time[0]) > 23 || Integer.parseInt(time[1]) > 59 || Integer.parseInt(time[0]) < 0 || Integer.parseInt(time[1]) < 0) {
                            Toast.makeText(MyApp.getContext(), getString(R.string.enter_date_time_correct), Toast.LENGTH_SHORT).show();
                            reopen = true;
                        } else {
                            // The parts are kept as typed, and parseInt turns "09" into 9 when
                            // they are saved.
                            notificationHour = time[0];
                            notificationMinute = time[1];
                        }
                    }
                }
                if(!notificationHour.equals("") && !notificationMinute.equals("")) {
                    dbHelper.updateKeyValue("low_inventory_notification_time_hours", Integer.parseInt(notificationHour));
                    dbHelper.updateKeyValue("low_inventory_notification_time_minutes", Integer.parseInt(notificationMinute));
                }
                // Day flags are saved whatever the outcome of the time check, even when the dialog
                // is about to reopen.
                if (check_Sunday.isChecked()){
                    dbHelper.updateKeyValue("notification_sunday", 1);
                }
                else {
                    dbHelper.updateKeyValue("notification_sunday", 0);
                }
                if (check_Monday.isChecked()){
                    dbHelper.updateKeyValue("notification_monday", 1);
                }
                else {
                    dbHelper.updateKeyValue("notification_monday", 0);
                }
                if (check_Tuesday.isChecked()){
                    dbHelper.updateKeyValue("notification_tuesday", 1);
                }
                else {
                    dbHelper.updateKeyValue("notification_tuesday", 0);
                }
                if (check_Wednesday.isChecked()){
                    dbHelper.updateKeyValue("notification_wednesday", 1);
                }
                else {
                    dbHelper.updateKeyValue("notification_wednesday", 0);
                }
                if (check_Thursday.isChecked()){
                    dbHelper.updateKeyValue("notification_thursday", 1);
                }
                else {
                    dbHelper.updateKeyValue("notification_thursday", 0);
                }
                if (check_Friday.isChecked()){
                    dbHelper.updateKeyValue("notification_friday", 1);
                }
                else {
                    dbHelper.updateKeyValue("notification_friday", 0);
                }
                if (check_Saturday.isChecked()){
                    dbHelper.updateKeyValue("notification_saturday", 1);
                }
                else {
                    dbHelper.updateKeyValue("notification_saturday", 0);
                }

                // The reopened dialog is built again from the database, so it shows the previous
                // valid time and the days just saved, not the rejected text.
                if(reopen){
                    changeNotificationSettings();
                }
                // Closes this dialog before the summary is refreshed and the alarms are
                // rescheduled.
                dialog.cancel();
                setReminderDaysAndTime();
                // Each alarm is stopped and then started again only for notification types that
                // are enabled, so the new time and days take effect. Disabled types stay stopped.
                if (dbHelper.getKeyValue("enable_low_inventory_notifications").getValue() == 1){
                    AlarmManagerUtils.stopLowInventoryReminderService();
                    AlarmManagerUtils.startLowInventoryReminderService();
                }
                if (dbHelper.getKeyValue("enable_out_of_stock_notifications").getValue() == 1){
                    AlarmManagerUtils.stopOutOfStockReminderService();
                    AlarmManagerUtils.startOutOfStockReminderService();
                }
            }
        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel discards all edits; nothing is written to the database.
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        // Showing a dialog on a finishing activity can fail with a window token error, so it is
        // only shown while the activity is still active.
        if(!isFinishing()){
            dialog.show();
        }
    }

    /**
     * Builds the main screen summary from the database, not from the dialog's views, so it works
     * whether or not the dialog has been opened.
     */
    public void setReminderDaysAndTime(){
        // Padding works as in the dialog: an hour of 0 and a minute of 0 show as "00:00".
        String hour = "" + dbHelper.getKeyValue("low_inventory_notification_time_hours").getValue();
        String minute = "" + dbHelper.getKeyValue("low_inventory_notification_time_minutes").getValue();
        if (hour.length() == 1){
            hour = "0" + hour;
        }
        if (minute.length() == 1){
            minute = "0" + minute;
        }
        reminder_time.setText(hour + ":" + minute);
        // Day names are joined in Sunday-to-Saturday order, each followed by ", " except Saturday.
        String days = "";
        if (dbHelper.getKeyValue("notification_sunday").getValue() == 1){
            days = days + "Sunday, ";
        }
        if (dbHelper.getKeyValue("notification_monday").getValue() == 1){
            days = days + "Monday, ";
        }
        if (dbHelper.getKeyValue("notification_tuesday").getValue() == 1){
            days = days + "Tuesday, ";
        }
        if (dbHelper.getKeyValue("notification_wednesday").getValue() == 1){
            days = days + "Wednesday, ";
        }
        if (dbHelper.getKeyValue("notification_thursday").getValue() == 1){
            days = days + "Thursday, ";
        }
        if (dbHelper.getKeyValue("notification_friday").getValue() == 1){
            days = days + "Friday, ";
        }
        if (dbHelper.getKeyValue("notification_saturday").getValue() == 1){
            days = days + "Saturday";
        }
        // Removes the trailing separator when Saturday is off. For example, Monday and Friday
        // alone give "Monday, Friday, ", which becomes "Monday, Friday"; with no days selected the
        // label is empty.
        days = days.replaceAll(", $", "");
        reminder_days.setText(days);
    }

    /**
     * Checks decimal digits only; used by the text-entry time validation.
     */
    public static boolean isInteger(String s) {
        return isInteger(s,10);
    }

    /**
     * Returns false for an empty string and for a lone "-". A single leading minus is allowed and
     * every other character must be a digit in the given radix, so "-5" passes and "5-" fails.
     */
    public static boolean isInteger(String s, int radix) {
        if(s.isEmpty()) return false;
        for(int i = 0; i < s.length(); i++) {
            if(i == 0 && s.charAt(i) == '-') {
                if(s.length() == 1) return false;
                else continue;
            }
            // Character.digit returns -1 for any character that is not a digit in the radix, which
            // rejects spaces, signs after the first position and letters in base 10.
            if(Character.digit(s.charAt(i),radix) < 0) return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the helper shared by the listeners and the dialog; none of them may use it after
        // the activity is destroyed.
        dbHelper.closeDB();
    }
}
