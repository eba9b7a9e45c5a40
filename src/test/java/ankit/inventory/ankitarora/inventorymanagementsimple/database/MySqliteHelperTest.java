/*
 * Tests of MySqliteHelper's schema upgrade and sums. oldDatabase writes an older schema directly
 * with SQLiteDatabase, bypassing the helper, and sets the file's version. Constructing the helper
 * and opening the database then upgrades that file to version 5. Other tests check how revenue and
 * profit are computed and what a delete takes with it.
 */
package ankit.inventory.ankitarora.inventorymanagementsimple.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import ankit.inventory.ankitarora.inventorymanagementsimple.MyApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MySqliteHelperTest {

    private final Context app = MyApp.getContext();

    /**
     * Pairs alternate column name and value, and every value is stored as text. SQLite's integer
     * column affinity turns numeric text back into integers. An odd number of arguments throws.
     */
    private static void insert(SQLiteDatabase db, String table, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        // insertOrThrow makes any mismatch with the hand-written schema fail the test at once.
        db.insertOrThrow(table, null, values);
    }

    private static void keys(SQLiteDatabase db, String... keys) {
        for (String key : keys) {
            // Each key is stored with value 0, as the older schemas would have left it.
            insert(db, "table_key_value", "col_key", key, "col_value", 0);
        }
    }

    /** Leaves a database as schema version 1, 2, 3 or 4 left it, with one item and one transaction. */
    private void oldDatabase(int version) {
        // Removes any file left by the previous loop pass, so each version is built from nothing.
        app.deleteDatabase("inventory.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("inventory.db"), null);
        db.execSQL("create table items ( _id integer primary key autoincrement, item_name text not null, item_count integer)");
        db.execSQL("create table transactions ( _id integer primary key autoincrement, item_name text, timestamp text not null, "
                + "transaction_type text not null, item_spent integer, FOREIGN KEY ( item_name ) REFERENCES items ( item_name ))");
        insert(db, "items", "item_name", "Soap", "item_count", 4);
        insert(db, "transactions", "item_name", "Soap", "timestamp", "2019-05-01 10:00:00", "transaction_type", "add", "item_spent", 4);
        if (version >= 2) {
            db.execSQL("create table table_key_value ( _id integer primary key autoincrement, col_key text not null, col_value integer not null)");
            keys(db, "enable_transaction_date", "enable_negative_stock");
        }
        if (version >= 3) {
            keys(db, "enable_description");
            db.execSQL("create table table_transaction_description ( _id integer primary key autoincrement, col_transaction_id integer not null, col_description text)");
            insert(db, "table_transaction_description", "col_transaction_id", 1, "col_description", "First delivery");
        }
        if (version >= 4) {
            keys(db, "enable_out_of_stock_notifications", "enable_low_inventory_notifications", "threshold_item_count",
                    "low_inventory_notification_time_hours", "low_inventory_notification_time_minutes", "notification_sunday",
                    "notification_monday", "notification_tuesday", "notification_wednesday", "notification_thursday",
                    "notification_friday", "notification_saturday");
            db.execSQL("create table table_additional_item_details ( _id integer primary key autoincrement, col_item_id integer not null, "
                    + "col_threshold_item_count integer, col_item_barcode text, col_item_price text, col_redundant_item text)");
            insert(db, "table_additional_item_details", "col_item_id", 1, "col_threshold_item_count", 3, "col_item_barcode", "111");
        }
        // The stored version tells the helper which upgrade steps to run on open.
        db.setVersion(version);
        // Closed, so the helper can open the file itself.
        db.close();
    }

    /** Job 15: a database of schema 1 to 4 opens at 5 with its data kept and the newer tables and settings in place. */
    @Test
    public void upgradeKeepsData() {
        for (int version = 1; version <= 4; version++) {
            oldDatabase(version);
            MySqliteHelper db = new MySqliteHelper(app);
            // Opening the database runs the upgrade, after which the version reads 5.
            assertEquals(5, db.getReadableDatabase().getVersion());
            Item soap = db.getItem("Soap");
            assertEquals(4, soap.getItem_count());
            assertEquals("2019-05-01 10:00:00", db.getRangeTransactions(0, 5).get(0).getTimestamp());
            // Only a version-4 file has Soap's threshold 3. In the other files the upgrade
            // supplies 2.
            assertEquals(version >= 4 ? 3 : 2, db.getItemThresholdCount(soap.getId()));
            assertEquals(version >= 3 ? "First delivery" : "", db.getTransactionDescription(1));
            // A version-4 file already had this key, stored as 0, and keeps it. For older files
            // the key is added with 8.
            assertEquals(version >= 4 ? 0 : 8, db.getKeyValue(MySqliteHelper.KEY_NOTIFICATION_TIME_HOURS).getValue());
            assertEquals(0, db.getKeyValue(MySqliteHelper.KEY_ENABLE_DESCRIPTION).getValue());
            assertEquals(0, db.getKeyValue(MySqliteHelper.KEY_ENABLE_TRANSACTION_PRICING).getValue());
            assertNotNull(db.getKeyValueString(MySqliteHelper.KEY_SHOP_NAME));

            // 2 sold at 5 against a cost of 3 gives profit (5 − 3) × 2 = 4.0. The old addition has
            // no prices and adds nothing.
            db.createTransaction("remove", "Soap", 2, null, "Sale", "5", "", "", "", "", "", "", "", "3");
            // Count 2 is at or below Soap's threshold (3 or 2) and above 0, so Soap counts as one
            // low item.
            db.updateItem("Soap", 2);
            // The only earlier transaction has id 1, so this new one gets id 2.
            assertEquals("Sale", db.getTransactionDescription(2));
            assertEquals("4.0", db.getProfit());
            assertEquals(1, db.getNumberOfLowInventoryItems());
            db.close();
        }
    }

    /** Revenue counts every priced row; profit needs both prices; a price that is not a number adds nothing. */
    @Test
    public void revenueAndProfitRules() {
        MySqliteHelper db = new MySqliteHelper(app);
        // Revenue 4 × 12.5 = 50; profit (12.5 − 10) × 4 = +10.
        db.createTransaction("remove", "Soap", 4, null, null, "12.5", "", "", "", "", "", "", "", "10");
        // " 3 " still reads as 3, so revenue grows by 6. With no cost there is no profit.
        db.createTransaction("remove", "Soap", 2, null, null, " 3 ", "", "", "", "", "", "", "", "");
        db.createTransaction("add", "Soap", 5, null, null, null, null, null, null, null, null, null, null, null);
        // "lots" is not a number, so it adds nothing to either sum.
        db.createTransaction("remove", "Soap", 1, null, null, "lots", "", "", "", "", "", "", "", "1");
        // Revenue 6; profit (2 − 4) × 3 = −6.
        db.createTransaction("remove", "Soap", 3, null, null, "2", "", "", "", "", "", "", "", "4");
        // 50 + 6 + 6 = 62.0.
        assertEquals("62.0", db.getRevenue());
        // 10 − 6 = 4.0.
        assertEquals("4.0", db.getProfit());
    }

    /** Deleting the newest transaction takes its description and price with it; deleting all items frees their barcodes. */
    @Test
    public void deletesTakeTheirDetails() {
        MySqliteHelper db = new MySqliteHelper(app);
        db.createItem("Soap", 1, "111", 2, "");
        // This row is created first but has the later timestamp.
        Transaction newest = db.createTransaction("add", "Soap", 2, "2024-01-02 10:00:00", "New", "6", "", "", "", "", "", "", "", "4");
        Transaction older = db.createTransaction("add", "Soap", 1, "2024-01-01 10:00:00", "Old", "", "", "", "", "", "", "", "", "");
        // The row removed is the one with the newest timestamp, not the one created last.
        db.deleteLastTransaction();
        assertEquals(1, db.getNumberOfTransactions());
        assertEquals("", db.getTransactionDescription(newest.getId()));
        assertNull(db.getTransactionPrice(newest.getId()));
        assertEquals("Old", db.getTransactionDescription(older.getId()));

        db.deleteAllItems();
        // A new item can take barcode "111" again, and getBarcodeId returns it for the new id.
        assertEquals("111", db.getBarcodeId(db.createItem("Soap", 0, "111", 2, "").getId()));
    }
}
