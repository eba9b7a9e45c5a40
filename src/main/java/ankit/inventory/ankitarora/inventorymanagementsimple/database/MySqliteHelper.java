package ankit.inventory.ankitarora.inventorymanagementsimple.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MySqliteHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "inventory.db";
    /**
     * Raising this number makes onUpgrade run with the installed number as oldVersion. Every
     * increase needs a matching case there.
     */
    private static final int DATABASE_VERSION = 5;

    /**
     * Create table to add information about a new item to the
     * inventory. Contains various columns used to store the details: - id : id
     * of the entry - name: name of the item to be added - item_count: Number of
     * items added
     */

    public static final String TABLE_ITEMS = "items";
    public static final String COLUMN_ITEM_NAME = "item_name";
    public static final String COLUMN_ITEM_COUNT = "item_count";

    /**
     * Android's CursorAdapter expects a column named _id. Every table here uses that name as its
     * autoincrement key.
     */
    public static final String COLUMN_ID = "_id";

    /**
     * item_name is not declared unique. Names stay distinct only through the getItem checks in
     * createItem and updateItemName.
     */
    private static final String ITEMS_TABLE_CREATE = "create table "
            + TABLE_ITEMS + " ( " + COLUMN_ID
            + " integer primary key autoincrement, " + COLUMN_ITEM_NAME
            + " text not null, " + COLUMN_ITEM_COUNT + " integer);";

    /**
     * Create table to record transactions related to the addition
     * and deletion of an item to the invnetory. Contains columns as follows: -
     * id: id of the entry - item_name: name of the item to be used in the
     * transaction - timestamp: timestamp of the transaction -
     * transaction_type: type of transaction (whether adding or removing items)
     * - item_spent: count of items spent in the transaction
     *
     * a foreign key (COLUMN_ITEM_NAME) refers to the main items table
     */

    public static final String TABLE_TRANSACTIONS = "transactions";
    public static final String COLUMN_TIMESTAMP = "timestamp";
    public static final String COLUMN_TRANSACTION_TYPE = "transaction_type";
    public static final String COLUMN_ITEM_SPENT = "item_spent";

    private static final String TRANSACTIONS_TABLE_CREATE = "create table "
            + TABLE_TRANSACTIONS + " ( " + COLUMN_ID
            + " integer primary key autoincrement, " + COLUMN_ITEM_NAME
            + " text, " + COLUMN_TIMESTAMP + " text not null, "
            + COLUMN_TRANSACTION_TYPE + " text not null, " + COLUMN_ITEM_SPENT
            + " integer, " + " FOREIGN KEY ( " + COLUMN_ITEM_NAME
            + " ) REFERENCES " + TABLE_ITEMS + " ( " + COLUMN_ITEM_NAME
            + " ));";

    /**
     * key-value table to store various settings.
     */
    public static final String TABLE_KEY_VALUE = "table_key_value";
    public static final String COLUMN_KEY = "col_key";
    public static final String COLUMN_VALUE = "col_value";

    /**
     * Keys are not declared unique. Booleans are kept as 0 and 1 in the integer value column.
     */
    private static final String KEY_VALUE_TABLE_CREATE = "create table "
            + TABLE_KEY_VALUE + " ( " + COLUMN_ID + " integer primary key "
            + "autoincrement, " + COLUMN_KEY + " text not null, "
            + COLUMN_VALUE + " integer not null);";

    public static final String KEY_ENABLE_LOW_INVENTORY_NOTIFICATIONS = "enable_low_inventory_notifications";
    public static final String KEY_THRESHOLD_ITEM_COUNT = "threshold_item_count";
    public static final String KEY_ENABLE_OUT_OF_STOCK_NOTIFICATIONS = "enable_out_of_stock_notifications";
    public static final String KEY_NOTIFICATION_TIME_HOURS = "low_inventory_notification_time_hours";
    public static final String KEY_NOTIFICATION_TIME_MINUTES = "low_inventory_notification_time_minutes";
    public static final String KEY_NOTIFICATION_SUNDAY = "notification_sunday";
    public static final String KEY_NOTIFICATION_MONDAY = "notification_monday";
    public static final String KEY_NOTIFICATION_TUESDAY = "notification_tuesday";
    public static final String KEY_NOTIFICATION_WEDNESDAY = "notification_wednesday";
    public static final String KEY_NOTIFICATION_THURSDAY = "notification_thursday";
    public static final String KEY_NOTIFICATION_FRIDAY = "notification_friday";
    public static final String KEY_NOTIFICATION_SATURDAY = "notification_saturday";

    /**
     * Key value string table to store strings
     * (price_unit,shop_name,shop_address,shop_contact)
     */

    public static final String TABLE_KEY_STRING_VALUE = "table_key_string_value";

    public static final String COLUMN_KEY_STRING = "col_key_string";
    public static final String COLUMN_VALUE_STRING = "col_value_string";

    private static final String TABLE_KEY_STRING_VALUE_CREATE = "create table "
            + TABLE_KEY_STRING_VALUE + " ( " + COLUMN_ID + " integer primary "
            + "key autoincrement, " + COLUMN_KEY_STRING + " text not null, "
            + COLUMN_VALUE_STRING + " text not null);";

    public static final String KEY_PRICE_UNIT = "price_unit";

    public static final String KEY_SHOP_NAME = "shop_name";

    public static final String KEY_SHOP_ADDRESS = "shop_address";

    public static final String KEY_SHOP_CONTACT = "shop_contact";

    public static final String KEY_MARGIN_PERCENTAGE = "margin_percentage";

    public static final String KEY_ENABLE_TRANSACTION_PRICING = "enable_transaction_pricing";

    /**
     * Table to support transaction-specific description
     * columns: - col_transaction_id: id of the transaction the description is
     * related to - col_description: text of the description
     */
    public static final String TABLE_TRANSACTION_DESCRIPTION = "table_transaction_description";
    public static final String COLUMN_TRANSACTION_ID = "col_transaction_id";
    public static final String COLUMN_DESCRIPTION = "col_description";

    private static final String TRANSACTION_DESCRIPTION_TABLE_CREATE = "create table "
            + TABLE_TRANSACTION_DESCRIPTION
            + " ( "
            + COLUMN_ID
            + " integer primary key autoincrement, "
            + COLUMN_TRANSACTION_ID
            + " integer not null, "
            + COLUMN_DESCRIPTION
            + " text, "
            + " FOREIGN KEY ( "
            + COLUMN_TRANSACTION_ID
            + " ) REFERENCES "
            + TABLE_TRANSACTIONS + " ( " + COLUMN_ID + " ));";
    public static final String KEY_ENABLE_NEGATIVE_STOCK = "enable_negative_stock";
    public static final String KEY_ENABLE_DESCRIPTION = "enable_description";
    public static final String KEY_ENABLE_TRANSACTION_DATE = "enable_transaction_date";

    /**
     * Additional Items details for features Low Inventory
     * Features : 1.Threshold -> for low inventory indication 2.barcode ->
     * barcode functions 2.1 items price -> as concept of cost comes in 2.2
     * items category -> redundant for now (not in use)
     */
    public static final String TABLE_ADDITIONAL_ITEM_DETAILS = "table_additional_item_details";
    public static final String COLUMN_THRESHOLD_ITEM_COUNT = "col_threshold_item_count";
    public static final String COLUMN_ITEM_ID = "col_item_id";
    public static final String COLUMN_ITEM_BARCODE = "col_item_barcode";
    /**
     * Prices are stored as text and are only parsed with Double.parseDouble when revenue or profit
     * is computed.
     */
    public static final String COLUMN_ITEM_PRICE = "col_item_price";
    /**
     * The stored column name differs from the constant's name, so raw SQL must go through the
     * constant.
     */
    public static final String COLUMN_ITEM_CATEGORY = "col_redundant_item";

    private static final String ADDITIONAL_ITEM_DETAILS_CREATE = "create table "
            + TABLE_ADDITIONAL_ITEM_DETAILS
            + " ( "
            + COLUMN_ID
            + " integer primary key autoincrement, "
            + COLUMN_ITEM_ID
            + " integer not null, "
            + COLUMN_THRESHOLD_ITEM_COUNT
            + " integer, "
            + COLUMN_ITEM_BARCODE
            + " text, "
            + COLUMN_ITEM_PRICE
            + " text, "
            + COLUMN_ITEM_CATEGORY
            + " text, "
            + " FOREIGN KEY ( "
            + COLUMN_ITEM_ID
            + " ) REFERENCES "
            + TABLE_ITEMS + " ( " + COLUMN_ID + " ));";

    /**
     * Gives every existing item a details row with a threshold of 2. getItemThresholdCount falls
     * back to the same 2 for items that have no row. When run from onCreate, the items table is
     * still empty, so nothing is inserted.
     */
    private static final String PUT_ITEM_IDS_ADDITIONAL_TABLE = "insert into "
            + TABLE_ADDITIONAL_ITEM_DETAILS + " ( " + COLUMN_ITEM_ID + " , "
            + COLUMN_THRESHOLD_ITEM_COUNT + " ) "
            + " select _id , 2  from items;";

    public static final String TABLE_TRANSACTION_PRICE = "table_transaction_price";
    public static final String COLUMN_PRICE_TRANSACTION_ID = "col_price_transaction_id";
    public static final String COLUMN_TRANSACTION_SELLING_PRICE = "col_transaction_selling_price";
    public static final String COLUMN_TRANSACTION_DISCOUNT = "col_transaction_discount";
    public static final String COLUMN_TRANSACTION_TAX = "col_transaction_tax";
    public static final String COLUMN_TRANSACTION_INVOICE_NUMBER = "col_transaction_invoice_number";
    public static final String COLUMN_TRANSACTION_CUSTOMER_NAME = "col_transaction_customer_name";
    public static final String COLUMN_TRANSACTION_CUSTOMER_DESCRIPTION = "col_transaction_customer_description";
    public static final String COLUMN_TRANSACTION_CUSTOMER_ADDRESS = "col_transaction_customer_address";
    public static final String COLUMN_TRANSACTION_CUSTOMER_CONTACT = "col_transaction_customer_contact";
    public static final String COLUMN_TRANSACTION_COST_PRICE = "col_transaction_cost_price";


    private static final String TABLE_TRANSACTION_PRICE_CREATE = "create table "
            + TABLE_TRANSACTION_PRICE
            + " ( "
            + COLUMN_ID
            + " integer primary key autoincrement, "
            + COLUMN_PRICE_TRANSACTION_ID
            + " integer not null, "
            + COLUMN_TRANSACTION_SELLING_PRICE
            + " text, "
            + COLUMN_TRANSACTION_DISCOUNT
            + " text, "
            + COLUMN_TRANSACTION_TAX
            + " text, "
            + COLUMN_TRANSACTION_INVOICE_NUMBER
            + " text, "
            + COLUMN_TRANSACTION_CUSTOMER_NAME
            + " text, "
            + COLUMN_TRANSACTION_CUSTOMER_DESCRIPTION
            + " text, "
            + COLUMN_TRANSACTION_CUSTOMER_ADDRESS
            + " text, "
            + COLUMN_TRANSACTION_CUSTOMER_CONTACT
            + " text, "
            + COLUMN_TRANSACTION_COST_PRICE
            + " text, "
            + " FOREIGN KEY ( "
            + COLUMN_PRICE_TRANSACTION_ID
            + " ) REFERENCES "
            + TABLE_TRANSACTIONS + " ( " + COLUMN_ID + " ));";

    public MySqliteHelper(Context context) {
        // Passing null uses the default cursor factory.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * pmode 1 opens the writable database, and any other value opens the readable one. The method
     * is synchronized, so concurrent callers open the handle one at a time.
     */
    private synchronized SQLiteDatabase getDB(int pmode) {
        if (pmode == 1)
            return getWritableDatabase();
        return getReadableDatabase();
    }

    /**
     * Creates the database with tables and columns declared as above. It is
     * called when the required database doesn't exist.
     *
     * In case an upgrade needs to be performed, schemas can be altered in the
     * appropriate case label within onUpgrade().
     */

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Tables are created before the seeds that write into them. PUT_ITEM_IDS_ADDITIONAL_TABLE
        // must run after the details table exists.
        database.execSQL(ITEMS_TABLE_CREATE);
        database.execSQL(TRANSACTIONS_TABLE_CREATE);
        database.execSQL(KEY_VALUE_TABLE_CREATE);
        // These defaults must match the ones in onUpgrade, so fresh and upgraded installs start
        // with the same settings. Notifications are off, the threshold is 1, the time is 8:00, and
        // all seven days are on.
        createKeyValue(database, KEY_ENABLE_TRANSACTION_DATE, 0);
        createKeyValue(database, KEY_ENABLE_NEGATIVE_STOCK, 0);
        createKeyValue(database, KEY_ENABLE_DESCRIPTION, 0);
        database.execSQL(TRANSACTION_DESCRIPTION_TABLE_CREATE);
        createKeyValue(database, KEY_ENABLE_LOW_INVENTORY_NOTIFICATIONS, 0);
        createKeyValue(database, KEY_ENABLE_OUT_OF_STOCK_NOTIFICATIONS, 0);
        createKeyValue(database, KEY_THRESHOLD_ITEM_COUNT, 1);
        createKeyValue(database, KEY_NOTIFICATION_TIME_HOURS, 8);
        createKeyValue(database, KEY_NOTIFICATION_TIME_MINUTES, 0);
        createKeyValue(database, KEY_NOTIFICATION_SUNDAY, 1);
        createKeyValue(database, KEY_NOTIFICATION_MONDAY, 1);
        createKeyValue(database, KEY_NOTIFICATION_TUESDAY, 1);
        createKeyValue(database, KEY_NOTIFICATION_WEDNESDAY, 1);
        createKeyValue(database, KEY_NOTIFICATION_THURSDAY, 1);
        createKeyValue(database, KEY_NOTIFICATION_FRIDAY, 1);
        createKeyValue(database, KEY_NOTIFICATION_SATURDAY, 1);
        database.execSQL(ADDITIONAL_ITEM_DETAILS_CREATE);
        database.execSQL(PUT_ITEM_IDS_ADDITIONAL_TABLE);

        database.execSQL(TABLE_KEY_STRING_VALUE_CREATE);
        database.execSQL(TABLE_TRANSACTION_PRICE_CREATE);
        createStringKeyValue(database, KEY_PRICE_UNIT, "unit price");
        createStringKeyValue(database, KEY_SHOP_NAME, "My shop");
        createStringKeyValue(database, KEY_SHOP_ADDRESS, "My shop address");
        createStringKeyValue(database, KEY_SHOP_CONTACT, "My shop contact");
        createStringKeyValue(database, KEY_MARGIN_PERCENTAGE, "0");
        createKeyValue(database, KEY_ENABLE_TRANSACTION_PRICING, 0);
    }

    /**
     * Can be used to alter schemas or add tables if some database schema change
     * from one version to another has to be addressed. Here the case labels
     * fall through, so all the later additions are performed as well.
     *
     * Always onCreate() must be checked along with onUpgrade for all the tables
     * to be in sync.
     */

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        System.out.println("Created table key_value");
        // Each case falls into the next, so an install at version 1 runs every step up to version
        // 4. A later schema version needs its own case after 4, with the return moved below it,
        // and the same steps added to onCreate.
        switch (oldVersion) {
            case 1:
            case 2:
                // Versions 1 and 2 share a label. Version 1 still lacks the key_value table and
                // its first two keys. From version 2, only the description key and the description
                // table are added, and the key_value table with the other two keys is taken as
                // present.
                if (oldVersion == 1) {
                    db.execSQL(KEY_VALUE_TABLE_CREATE);
                    createKeyValue(db, KEY_ENABLE_TRANSACTION_DATE, 0);
                    createKeyValue(db, KEY_ENABLE_NEGATIVE_STOCK, 0);
                    createKeyValue(db, KEY_ENABLE_DESCRIPTION, 0);
                    db.execSQL(TRANSACTION_DESCRIPTION_TABLE_CREATE);
                } else {
                    createKeyValue(db, KEY_ENABLE_DESCRIPTION, 0);
                    db.execSQL(TRANSACTION_DESCRIPTION_TABLE_CREATE);
                }
            case 3:
                createKeyValue(db, KEY_ENABLE_OUT_OF_STOCK_NOTIFICATIONS, 0);
                createKeyValue(db, KEY_ENABLE_LOW_INVENTORY_NOTIFICATIONS, 0);
                createKeyValue(db, KEY_THRESHOLD_ITEM_COUNT, 1);
                createKeyValue(db, KEY_NOTIFICATION_TIME_HOURS, 8);
                createKeyValue(db, KEY_NOTIFICATION_TIME_MINUTES, 0);
                createKeyValue(db, KEY_NOTIFICATION_SUNDAY, 1);
                createKeyValue(db, KEY_NOTIFICATION_MONDAY, 1);
                createKeyValue(db, KEY_NOTIFICATION_TUESDAY, 1);
                createKeyValue(db, KEY_NOTIFICATION_WEDNESDAY, 1);
                createKeyValue(db, KEY_NOTIFICATION_THURSDAY, 1);
                createKeyValue(db, KEY_NOTIFICATION_FRIDAY, 1);
                createKeyValue(db, KEY_NOTIFICATION_SATURDAY, 1);
                db.execSQL(ADDITIONAL_ITEM_DETAILS_CREATE);
                db.execSQL(PUT_ITEM_IDS_ADDITIONAL_TABLE);

            case 4:
                /**
                 * Key value string table to store strings
                 * (price_unit, shop_name, shop_address, shop_contact)
                 */
                db.execSQL(TABLE_KEY_STRING_VALUE_CREATE);
                db.execSQL(TABLE_TRANSACTION_PRICE_CREATE);
                createStringKeyValue(db, KEY_PRICE_UNIT, "unit price");
                createStringKeyValue(db, KEY_SHOP_NAME, "My shop");
                createStringKeyValue(db, KEY_SHOP_ADDRESS, "My shop address");
                createStringKeyValue(db, KEY_SHOP_CONTACT, "My shop contact");
                createStringKeyValue(db, KEY_MARGIN_PERCENTAGE, "0");
                createKeyValue(db, KEY_ENABLE_TRANSACTION_PRICING, 0);
                // Ends the fall-through before default. Default covers an oldVersion of 5 or more,
                // which needs no change.
                return;
            default:
                return;
        }
    }

    /**
     * Creates key value instances in key_value table after creating it.
     *
     * @param database database for the current connection
     * @param lKey     string key parameter for the key_value table
     * @param lValue   integer value for the key_value table
     * @see {@link MySqliteHelper#KEY_ENABLE_TRANSACTION_DATE}
     * @see {@link MySqliteHelper#KEY_ENABLE_NEGATIVE_STOCK}
     */

    private void createKeyValue(SQLiteDatabase database, String lKey,
                                int lValue) {
        ContentValues lContentValues = new ContentValues();
        lContentValues.put(COLUMN_KEY, lKey);
        lContentValues.put(COLUMN_VALUE, lValue);

        // This is a plain insert with no check for an existing key. Calling it twice for one key
        // leaves two rows. getKeyValue then reads the first one, and updateKeyValue rewrites both.
        database.insert(TABLE_KEY_VALUE, null, lContentValues);
    }

    /**
     * create key value pair in string table
     *
     * @param database
     * @param lKey
     * @param lValue
     */
    private void createStringKeyValue(SQLiteDatabase database, String lKey,
                                      String lValue) {
        ContentValues lContentValues = new ContentValues();
        lContentValues.put(COLUMN_KEY_STRING, lKey);
        lContentValues.put(COLUMN_VALUE_STRING, lValue);
        database.insert(TABLE_KEY_STRING_VALUE, null, lContentValues);
    }

    /**
     * Returns the KeyValue object related to a particular key using a cursor
     *
     * @param lKey key value of the requested object
     * @return {@link KeyValue} object related to the key
     */

    public KeyValue getKeyValue(String lKey) {

        // When no row matches, moveToFirst fails and getLong throws. The catch then returns null,
        // so null means the key is missing.
        SQLiteDatabase database = getDB(0);
        String query = "SELECT  * FROM " + TABLE_KEY_VALUE + " WHERE "
                + COLUMN_KEY + " = ?";
        Log.i(getClass().getName(), query);
        Cursor cursor = database.rawQuery(query, new String[]{lKey});
        if (cursor != null)
            cursor.moveToFirst();

        KeyValue lKeyValueEntry = new KeyValue();
        try {
            lKeyValueEntry.setId(cursor.getLong(0));
            lKeyValueEntry.setKey(cursor.getString(1));
            lKeyValueEntry.setValue(cursor.getInt(2));
        } catch (Exception e) {
            cursor.close();
            return null;
        }
        cursor.close();
        return lKeyValueEntry;
    }

    /**
     * Returns the KeyValueString object related to a particular key using
     * a cursor
     *
     * @param lKey
     * @return
     */
    public KeyValueString getKeyValueString(String lKey) {

        SQLiteDatabase database = getDB(0);
        String query = "SELECT  * FROM " + TABLE_KEY_STRING_VALUE + " WHERE "
                + COLUMN_KEY_STRING + " = ?";
        Log.i(getClass().getName(), query);
        Cursor cursor = database.rawQuery(query, new String[]{lKey});
        if (cursor != null)
            cursor.moveToFirst();

        KeyValueString lKeyValueEntry = new KeyValueString();
        try {
            lKeyValueEntry.setId(cursor.getLong(0));
            lKeyValueEntry.setKey(cursor.getString(1));
            lKeyValueEntry.setValue(cursor.getString(2));
        } catch (Exception e) {
            cursor.close();
            return null;
        }
        cursor.close();
        return lKeyValueEntry;
    }

    /**
     * Allows us to assign a particular value to a key after storing it into a
     * contentvalues object.
     *
     * @param key   value of the key in string form
     * @param value integer value to be associated with the key
     */

    public void updateKeyValue(String key, int value) {

        SQLiteDatabase database = getDB(1);
        ContentValues values = new ContentValues();
        values.put(COLUMN_KEY, key);
        values.put(COLUMN_VALUE, value);
        // This only changes rows that already exist. A key that was never created stays absent,
        // and nothing is inserted. The key column is rewritten with its own value.
        database.update(TABLE_KEY_VALUE, values, COLUMN_KEY + " = ?",
                new String[]{key});
    }

    /**
     * Allows us to assign a particular value to a string key after
     * storing it into a contentvalues object.
     *
     * @param key   value of the key in string form
     * @param value string value to be associated with the key
     */
    public void updateKeyValueString(String key, String value) {
        SQLiteDatabase database = getDB(1);
        ContentValues lValues = new ContentValues();

        lValues.put(COLUMN_KEY_STRING, key);
        lValues.put(COLUMN_VALUE_STRING, value);

        // Same rule as updateKeyValue: a string key that was never created is not inserted.
        database.update(TABLE_KEY_STRING_VALUE, lValues, COLUMN_KEY_STRING
                        + " = ?",
                new String[]{key});

    }

    /**
     * Creates an Item object when a string is passed to it by storing the
     * values into a ContentValues object, after checking whether the item is
     * already present in the items table or not.
     *
     * @param lName name of the Item object to be stored
     * @return {@link Item} object related to the string
     */

    public Item createItem(String lName, int lCount, String lBarcode,
                           int lLowInventoryCount, String lPrice) {

        // The name match is exact and case-sensitive, because SQLite's = uses BINARY collation by
        // default. If the name is already taken, the method returns null and writes nothing.
        if (getItem(lName) == null) {
            SQLiteDatabase database = getDB(1);
            ContentValues lContentValues = new ContentValues();
            String[] columns = {COLUMN_ID, COLUMN_ITEM_NAME,
                    COLUMN_ITEM_COUNT};

            lContentValues.put(COLUMN_ITEM_NAME, lName);
            lContentValues.put(COLUMN_ITEM_COUNT, lCount);
            // The new row is read back by the id SQLite assigned, so the returned Item and the
            // details row both carry that id.
            long insertId = database.insert(TABLE_ITEMS, null,
                    lContentValues);
            Cursor cursor = database.query(TABLE_ITEMS, columns, COLUMN_ID
                            + " = " + insertId,
                    null, null, null, null);
            // The cursor must sit on the new row before the details insert, because that insert
            // reads column 0 as the item id.
            cursor.moveToFirst();
            insertToAdditionalItemsThresholdCount(cursor, lBarcode,
                    lLowInventoryCount, lPrice);
            Item lItem = cursorToItem(cursor);
            cursor.close();

            return lItem;
        }
        return null;

    }

    public void insertToAdditionalItemsThresholdCount(Cursor cursor,
                                                      String arg_barcode, int arg_low_inventory_count,
                                                      String arg_price_item) {
        SQLiteDatabase database = getDB(1);

        ContentValues lContentValues = new ContentValues();
        lContentValues.put(COLUMN_THRESHOLD_ITEM_COUNT, arg_low_inventory_count);
        lContentValues.put(COLUMN_ITEM_ID, cursor.getLong(0));

        // arg_barcode must not be null, and "" means no barcode. A barcode already held by another
        // item is dropped without notice: the item is still created and gets a details row without
        // a barcode. On this path, no two items share a barcode.
        if (!arg_barcode.equals("") && getAdditionalDetailItemFromBarcode(arg_barcode) == null) {
            lContentValues.put(COLUMN_ITEM_BARCODE, arg_barcode);
        }

        // A null or empty price leaves the column NULL, which getItemCostPrice then returns as
        // null.
        if (arg_price_item != null && !arg_price_item.equals("")) {
            lContentValues.put(COLUMN_ITEM_PRICE, arg_price_item);
        }
        database.insert(TABLE_ADDITIONAL_ITEM_DETAILS, null, lContentValues);
    }

    public void updateAdditionalItemsThresholdCount(long arg_item_id,
                                                    int arg_threshold_item_count) {

        SQLiteDatabase database = getDB(1);


        ContentValues lContentValues = new ContentValues();
        lContentValues
                .put(COLUMN_THRESHOLD_ITEM_COUNT, arg_threshold_item_count);
        // Matches by item id. An item without a details row stays without one, and no row is
        // inserted.
        database.update(TABLE_ADDITIONAL_ITEM_DETAILS, lContentValues,
                COLUMN_ITEM_ID + " = ?", new String[]{arg_item_id + ""});
    }

    public void updateAdditionalItemsCost(long arg_item_id, String arg_item_cost) {

        SQLiteDatabase database = getDB(1);
        ContentValues lContentValues = new ContentValues();
        lContentValues.put(COLUMN_ITEM_PRICE, arg_item_cost);
        database.update(TABLE_ADDITIONAL_ITEM_DETAILS, lContentValues,
                COLUMN_ITEM_ID + " = ?", new String[]{arg_item_id + ""});
    }

    public String updateItemName(String oldName, String newName) {
        // Returns null when newName belongs to any item. That includes renaming an item to its own
        // current name.
        if (getItem(newName) == null) {
            SQLiteDatabase database = getDB(1);
            String[] columns = {COLUMN_ID, COLUMN_ITEM_NAME,
                    COLUMN_ITEM_COUNT};
            Cursor cursor = database.query(TABLE_ITEMS, columns,
                    COLUMN_ITEM_NAME + " = ?", new String[]{oldName}, null,
                    null, null);
            // oldName must exist. Otherwise the cursor is empty and cursorToItem throws.
            cursor.moveToFirst();

            Item lItem = cursorToItem(cursor);

            ContentValues lContentValues = new ContentValues();


            lContentValues.put(COLUMN_ITEM_NAME, newName);
            lContentValues.put(COLUMN_ITEM_COUNT, lItem.getItem_count());

            database.update(TABLE_ITEMS, lContentValues, COLUMN_ITEM_NAME
                    + " = ?", new String[]{oldName});

            cursor.close();

            return newName;
        }
        return null;

    }

    /**
     * Returns the Item object related to a particular string using a cursor.
     *
     * @param lName name of the {@link Item} object to be found
     * @return {@link Item} object related to the string
     */

    public Item getItem(String lName) {
        SQLiteDatabase database = getDB(0);

        // Exact match. If names repeat, the first row wins. Returns null when nothing matches.
        String query = "SELECT  * FROM " + TABLE_ITEMS + " WHERE "
                + COLUMN_ITEM_NAME + " = ?";
        Log.e(getClass().getName(), query);

        Cursor cursor = database.rawQuery(query, new String[]{lName});
        if (cursor != null)
            cursor.moveToFirst();

        Item lItem = new Item();
        try {
            lItem.setId(cursor.getLong(0));
            lItem.setItem_name(cursor.getString(1));
            lItem.setItem_count(cursor.getInt(2));

        } catch (Exception e) {
            cursor.close();
            return null;
        }

        cursor.close();
        return lItem;
    }

    /**
     * Returns all the Item objects with names similar to the search query
     *
     * @return {@link ArrayList<Item>} arraylist of objects containing items
     * with names similar to the search query
     */

    public ArrayList<Item> getAllSimilarItems(String arg_query) {
        ArrayList<Item> lItems = new ArrayList<Item>();
        SQLiteDatabase database = getDB(0);
        String query;
        String[] args = null;
        // arg_query must not be null. An empty query lists every item in table order. Otherwise
        // LIKE matches case-insensitively for ASCII letters, and a % or _ typed into the query
        // acts as a wildcard.
        if (!arg_query.equals("")) {
            query = "SELECT  * FROM " + TABLE_ITEMS + " WHERE "
                    + COLUMN_ITEM_NAME + " like ?";
            args = new String[]{"%" + arg_query + "%"};
        } else
            query = "SELECT  * FROM " + TABLE_ITEMS;

        Log.e(getClass().getName(), query);

        Cursor cursor = database.rawQuery(query, args);

        if (cursor.moveToFirst()) {
            do {
                Item item = new Item();
                item.setId(cursor.getLong(0));
                item.setItem_name(cursor.getString(1));
                item.setItem_count(cursor.getInt(2));
                lItems.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return lItems;
    }

    /**
     * Returns all the Item objects related to the table "items".
     *
     * @return {@link ArrayList<Item>} object containing a list of all the items
     */

    public ArrayList<Item> getAllItems() {
        ArrayList<Item> rItem = new ArrayList<Item>();
        SQLiteDatabase database = getDB(0);
        String query = "SELECT  * FROM " + TABLE_ITEMS + " order by "
                + COLUMN_ITEM_NAME;

        Log.e(getClass().getName(), query);

        Cursor cursor = database.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                Item lItem = new Item();
                lItem.setId(cursor.getLong(0));
                lItem.setItem_name(cursor.getString(1));
                lItem.setItem_count(cursor.getInt(2));
                rItem.add(lItem);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return rItem;
    }

    /**
     * Returns a limited number of Item objects from the table "items" starting
     * from offset to offset + limit to enable scrolling pagination.
     *
     * @param offset    the initial point of the items to be returned
     * @param limit     the number of items returned after items[offset]
     * @return {@link ArrayList<Item>} object containing a list of all the items
     */

    public ArrayList<Item> getLimitedItems(long offset, long limit) {

        ArrayList<Item> lItem = new ArrayList<Item>();
        SQLiteDatabase database = getDB(0);

        // In SQLite, "LIMIT a,b" means skip a rows and return b. For example, offset 20 and limit
        // 10 give the 21st to 30th items in name order.
        String query = "SELECT  * FROM " + TABLE_ITEMS + " order by "
                + COLUMN_ITEM_NAME + " LIMIT " + offset + "," + limit;

        Log.e(getClass().getName(), query);

        Cursor cursor = database.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                Item item = new Item();
                item.setId(cursor.getLong(0));
                item.setItem_name(cursor.getString(1));
                item.setItem_count(cursor.getInt(2));
                lItem.add(item);
            } while (cursor.moveToNext());

        }

        cursor.close();
        return lItem;
    }

    /**
     * Returns the additional details from the table
     * "table_additional_item_details" for each of the given items.
     *
     * @param arg_values {@link ArrayList<Item>} arraylist containing all the items
     *                   from which additional information is required
     * @return {@link ArrayList<AdditionalItem>} object containing the additional
     * information of the items
     */

    public ArrayList<AdditionalItem> getLimitedAdditionalDetailItems(
            ArrayList<Item> arg_values) {
        ArrayList<AdditionalItem> lLowInventoryItem = new ArrayList<AdditionalItem>();

        // The result has one entry per input item, in the same order. An item without a details
        // row contributes a null entry.
        for (Item item : arg_values) {
            lLowInventoryItem.add(getAdditionalDetailItem(item));
        }

        return lLowInventoryItem;
    }

    /**
     * Returns a the Additional details of items object from the table
     * "table_additional_item_details" using barcode of items
     *
     * @param arg_barcode unique id associated with that item
     * @return {@link AdditionalItem} object containing detail information of the item
     */
    public AdditionalItem getAdditionalDetailItemFromBarcode(String arg_barcode) {

        SQLiteDatabase database = getDB(0);

        String query = "SELECT " + COLUMN_ID + "," + COLUMN_ITEM_ID + ","
                + COLUMN_THRESHOLD_ITEM_COUNT + "," + COLUMN_ITEM_BARCODE + ","
                + COLUMN_ITEM_PRICE + "," + COLUMN_ITEM_CATEGORY + " FROM "
                + TABLE_ADDITIONAL_ITEM_DETAILS + " where "
                + COLUMN_ITEM_BARCODE + " = ?";

        Log.e(getClass().getName(), query);

        // A null or empty barcode returns null without querying. Otherwise the result is the first
        // matching row, or null when no row holds the barcode.
        if (arg_barcode != null && !arg_barcode.equals("")) {

            Cursor cursor = database.rawQuery(query, new String[]{arg_barcode});
            if (cursor != null) {
                cursor.moveToFirst();
            }

            AdditionalItem additionalItem = new AdditionalItem();
            try {
                additionalItem.setId(cursor.getLong(0));
                additionalItem.setItem_id(cursor.getLong(1));
                additionalItem.setThreshold_item_count(cursor.getInt(2));
                additionalItem.setBarcode_item(cursor.getString(3));
                additionalItem.setPrice_item(cursor.getString(4));
                additionalItem.setItem_category(cursor.getString(5));

            } catch (Exception e) {
                cursor.close();
                return null;

            }

            cursor.close();

            return additionalItem;
        } else
            return null;

    }

    public void updateBarcode(long arg_item_id, String arg_barcode) {
        SQLiteDatabase database = getDB(1);

        ContentValues lContentValues = new ContentValues();
        // Writes the item id back unchanged. The barcode is stored as given, with no check against
        // other items, and an item without a details row gets nothing.
        lContentValues.put(COLUMN_ITEM_ID, arg_item_id);
        lContentValues.put(COLUMN_ITEM_BARCODE, arg_barcode);
        database.update(TABLE_ADDITIONAL_ITEM_DETAILS, lContentValues,
                COLUMN_ITEM_ID + " = ?", new String[]{arg_item_id + ""});

    }

    public int getAdditionalDetailItemFromBarcodeRows(String arg_barcode) {

        SQLiteDatabase database = getDB(0);

        String query = "SELECT " + COLUMN_ID + "," + COLUMN_ITEM_ID + ","
                + COLUMN_THRESHOLD_ITEM_COUNT + "," + COLUMN_ITEM_BARCODE + ","
                + COLUMN_ITEM_PRICE + "," + COLUMN_ITEM_CATEGORY + " FROM "
                + TABLE_ADDITIONAL_ITEM_DETAILS + " where "
                + COLUMN_ITEM_BARCODE + " = ?";

        Log.e(getClass().getName(), query);

        int rValue = 0;

        // Returns 0 for a null or empty barcode. Otherwise it counts the details rows holding this
        // barcode, which shows whether the barcode is taken.
        if (arg_barcode != null && !arg_barcode.equals("")) {

            Cursor cursor = database.rawQuery(query, new String[]{arg_barcode});

            rValue = cursor.getCount();
            cursor.close();

        }

        return rValue;
    }

    /**
     * Returns a the Additional details of items object from the table
     * "table_additional_item_details"
     *
     * @param item Value of item object to be queried from the
     *             "table_additional_item_details" table
     * @return {@link AdditionalItem} object containing detail information of the item
     */
    public AdditionalItem getAdditionalDetailItem(Item item) {

        SQLiteDatabase database = getDB(0);

        // item must not be null. Its id is appended as a number.
        String query = "SELECT " + COLUMN_ID + "," + COLUMN_ITEM_ID + ","
                + COLUMN_THRESHOLD_ITEM_COUNT + "," + COLUMN_ITEM_BARCODE + ","
                + COLUMN_ITEM_PRICE + "," + COLUMN_ITEM_CATEGORY + " FROM "
                + TABLE_ADDITIONAL_ITEM_DETAILS + " where " + COLUMN_ITEM_ID
                + " = " + item.getId();

        Log.e(getClass().getName(), query);
        Cursor cursor = database.rawQuery(query, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }

        AdditionalItem additionalItem = new AdditionalItem();
        try {
            additionalItem.setId(cursor.getLong(0));
            additionalItem.setItem_id(cursor.getLong(1));
            additionalItem.setThreshold_item_count(cursor.getInt(2));
            additionalItem.setBarcode_item(cursor.getString(3));
            additionalItem.setPrice_item(cursor.getString(4));
            additionalItem.setItem_category(cursor.getString(5));

        } catch (Exception e) {
            cursor.close();
            return null;

        }

        cursor.close();

        return additionalItem;

    }

    /**
     * Allows us to update a particular item's properties in SQLiteDatabase.
     *
     * @param pName  name of the item to be updated
     * @param pCount number of items to be associated with the item
     */

    public void updateItem(String pName, int pCount) {

        SQLiteDatabase database = getDB(1);
        ContentValues lContentValues = new ContentValues();

        // The count is replaced, not added to; mergeItems does the adding. A name that is not in
        // the table changes no row.
        lContentValues.put(COLUMN_ITEM_NAME, pName);
        lContentValues.put(COLUMN_ITEM_COUNT, pCount);
        database.update(TABLE_ITEMS, lContentValues, COLUMN_ITEM_NAME
                + " = ?", new String[]{pName});

    }

    /**
     * Deletes a particular item from the table "items"
     *
     * @param pName name of the {@link Item} object to be deleted
     */

    public void deleteItem(String pName) {

        // The id is read before the delete, because getItem no longer finds the name afterwards. A
        // name that does not exist throws a NullPointerException here, before anything is deleted.
        long id_item = getItem(pName).getId();

        SQLiteDatabase database = getDB(1);
        database.delete(TABLE_ITEMS,
                COLUMN_ITEM_NAME + " = ?", new String[]{pName});
        database.delete(TABLE_ADDITIONAL_ITEM_DETAILS,
                COLUMN_ITEM_ID + " = ?", new String[]{id_item + ""});

        System.out.println("Item deleted with name: " + pName);
    }

    /**
     * Deletes all the entries from the table "items" and their details, barcodes included
     */

    public void deleteAllItems() {

        SQLiteDatabase database = getDB(1);
        String query = "delete from " + TABLE_ITEMS;
        database.execSQL(query);
        database.execSQL("delete from " + TABLE_ADDITIONAL_ITEM_DETAILS);

    }

    /**
     * Creates a Transaction object using the given values and stores its
     * description and pricing details as well.
     *
     * @return {@link Transaction} object for the particular transaction
     */

    public Transaction createTransaction(String pType, String pName,
                                         int pCount, String pTimestamp, String desc,
                                         String sellingPrice, String discount, String tax,
                                         String invoice, String customerName,
                                         String customerDescription, String customerAddress,
                                         String customerContact, String costPrice) {
        String dateTime;

        // A null timestamp means now. Timestamps passed in should use the same "yyyy-MM-dd
        // HH:mm:ss" text, because every ORDER BY on this column compares text, not time.
        if (pTimestamp == null) {
            dateTime = getDateTime();
        } else {
            dateTime = pTimestamp;
        }

        SQLiteDatabase database = getDB(1);
        ContentValues lContentValues = new ContentValues();

        String[] columns = {COLUMN_ID, COLUMN_ITEM_NAME,
                COLUMN_TRANSACTION_TYPE, COLUMN_ITEM_SPENT, COLUMN_TIMESTAMP};
        lContentValues.put(COLUMN_ITEM_NAME, pName);
        lContentValues.put(COLUMN_TRANSACTION_TYPE, pType);
        lContentValues.put(COLUMN_ITEM_SPENT, pCount);
        lContentValues.put(COLUMN_TIMESTAMP, dateTime);

        long insertId = database.insert(TABLE_TRANSACTIONS, null,
                lContentValues);
        // The row is read back with this method's own column order, which is the order
        // cursorToTransaction expects.
        Cursor cursor = database.query(TABLE_TRANSACTIONS, columns,
                COLUMN_ID + " = " + insertId, null, null, null, null);
        cursor.moveToFirst();
        Transaction transaction = cursorToTransaction(cursor);
        cursor.close();

        // A description row and a price row are written for every transaction, even when all their
        // fields are empty. Both use the same handle.
        updateTransactionDescription(database, insertId, desc);
        updateTransactionPrice(database, insertId, sellingPrice, discount, tax, invoice, customerName, customerDescription, customerAddress, customerContact, costPrice);
        return transaction;
    }

    public void updateTransactionPrice(SQLiteDatabase database, long insertId,
                                       String sellingPrice, String discount, String tax,
                                       String invoice, String customerName,
                                       String customerDescription, String customerAddress,
                                       String customerContact, String costPrice) {
        // A null database opens a writable one, so callers outside createTransaction may pass
        // null.
        if (database == null)
            database = getDB(1);

        // Nulls are stored as empty strings, not NULL. getRevenue and getProfit therefore filter
        // out '' as well as NULL.
        if (sellingPrice == null)
            sellingPrice = "";
        if (discount == null)
            discount = "";
        if (tax == null)
            tax = "";
        if (invoice == null)
            invoice = "";
        if (customerName == null)
            customerName = "";
        if (customerDescription == null)
            customerDescription = "";
        if (customerAddress == null)
            customerAddress = "";
        if (customerContact == null)
            customerContact = "";
        if (costPrice == null)
            costPrice = "";

        ContentValues lContentValues = new ContentValues();

        lContentValues.put(COLUMN_PRICE_TRANSACTION_ID, insertId);

        lContentValues.put(COLUMN_TRANSACTION_SELLING_PRICE,
                sellingPrice);

        lContentValues.put(COLUMN_TRANSACTION_DISCOUNT, discount);

        lContentValues.put(COLUMN_TRANSACTION_TAX, tax);

        lContentValues.put(COLUMN_TRANSACTION_INVOICE_NUMBER, invoice);

        lContentValues.put(COLUMN_TRANSACTION_CUSTOMER_NAME, customerName);

        lContentValues.put(COLUMN_TRANSACTION_CUSTOMER_DESCRIPTION,
                customerDescription);

        lContentValues.put(COLUMN_TRANSACTION_CUSTOMER_ADDRESS,
                customerAddress);

        lContentValues.put(COLUMN_TRANSACTION_CUSTOMER_CONTACT,
                customerContact);

        lContentValues.put(COLUMN_TRANSACTION_COST_PRICE,
                costPrice);

        // Updates first and inserts only when this transaction has no row yet. CONFLICT_REPLACE
        // has only the _id key to act on, and _id is never set here, so the fallback always adds a
        // fresh row.
        int lUpdateValue = database.update(TABLE_TRANSACTION_PRICE, lContentValues,
                COLUMN_PRICE_TRANSACTION_ID + " = " + insertId, null);

        if (lUpdateValue == 0)
            database.insertWithOnConflict(TABLE_TRANSACTION_PRICE, null, lContentValues,
                    SQLiteDatabase.CONFLICT_REPLACE);

    }

    /**
     * Deletes all the entries in the tables "transactions",
     * "table_transaction_description" and "table_transaction_price"
     */

    public void deleteAllTransactions() {

        SQLiteDatabase database = getDB(1);
        // Clears all three transaction tables. Items and their details are left as they are.
        String query = "delete from " + TABLE_TRANSACTIONS;
        database.execSQL(query);
        String queryDesc = "delete from " + TABLE_TRANSACTION_DESCRIPTION;
        database.execSQL(queryDesc);

        String queryPrice = "delete from " + TABLE_TRANSACTION_PRICE;
        database.execSQL(queryPrice);
    }

    /**
     * Returns an array containing all the transactions that have ever occurred
     * using this inventory.
     *
     * @param database SQLiteDatabase to be queried
     * @return {@link ArrayList<Transaction>} object containing a list of all the
     * transactions
     */

    public ArrayList<Transaction> getAllTransactions(SQLiteDatabase database) {
        ArrayList<Transaction> rTransaction = new ArrayList<Transaction>();

        String query = "SELECT  * FROM " + TABLE_TRANSACTIONS;
        Log.e(getClass().getName(), query);

        // The caller supplies the database. Indexes follow the table's column order: id, name,
        // timestamp, type, spent.
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                Transaction transaction = new Transaction();
                transaction.setId(cursor.getLong(0));
                transaction.setItem_name(cursor.getString(1));
                transaction.setTimestamp(cursor.getString(2));
                transaction.setTransaction_type(cursor.getString(3));
                transaction.setItem_spent(cursor.getInt(4));

                rTransaction.add(transaction);
            } while (cursor.moveToNext());
        }
        Log.d(getClass().getName(), rTransaction.isEmpty() + "");
        cursor.close();
        return rTransaction;
    }

    /**
     * Returns an array containing all the limited number of transactions that
     * have ever occurred using this inventory.
     *
     * @param offset the initial point of the transaction to be returned
     * @param limit  the number of transaction returned after
     *               transactions[offset]
     * @return {@link ArrayList<Transaction>} object containing a list of all the
     * transactions
     */

    public ArrayList<Transaction> getRangeTransactions(long offset, long limit) {

        ArrayList<Transaction> rTransaction = new ArrayList<Transaction>();
        SQLiteDatabase database = getDB(0);
        // Newest first by timestamp text, using the same offset-first LIMIT form as
        // getLimitedItems.
        String query = "SELECT  * FROM " + TABLE_TRANSACTIONS
                + " ORDER BY " + COLUMN_TIMESTAMP + " DESC " + "LIMIT "
                + offset + "," + limit;

        Log.e(getClass().getName(), query);

        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                Transaction transaction = new Transaction();
                transaction.setId(cursor.getLong(0));
                transaction.setItem_name(cursor.getString(1));
                transaction.setTimestamp(cursor.getString(2));
                transaction.setTransaction_type(cursor.getString(3));
                transaction.setItem_spent(cursor.getInt(4));
                rTransaction.add(transaction);
            } while (cursor.moveToNext());

        }

        Log.d(getClass().getName(), rTransaction.isEmpty() + "");

        cursor.close();

        return rTransaction;
    }

    /**
     * Updates the description of a transaction in the table
     * "table_transaction_description", inserting a new row if there is none.
     *
     * @param database      database to be used, or null to open a writable one
     * @param pTransactionId id value of the transaction "description" to be
     *                      inserted
     * @param description   the string description to be inserted
     */

    public void updateTransactionDescription(SQLiteDatabase database,
                                             long pTransactionId, String description) {
        if (database == null)
            database = getDB(1);

        if (description == null)
            description = "";

        ContentValues lContentValues = new ContentValues();
        lContentValues.put(COLUMN_DESCRIPTION, description);
        lContentValues.put(COLUMN_TRANSACTION_ID, pTransactionId);

        int lUpdateValue = database.update(TABLE_TRANSACTION_DESCRIPTION,
                lContentValues, COLUMN_TRANSACTION_ID + " = "
                        + pTransactionId, null);

        if (lUpdateValue == 0)
            database.insertWithOnConflict(TABLE_TRANSACTION_DESCRIPTION, null,
                    lContentValues, SQLiteDatabase.CONFLICT_REPLACE);

    }

    /**
     * Checks for transactions in the TABLE_TRANSACTIONS that have an item name
     * equivalent or similar to query.
     *
     * @param query the search query queried against the names of the items
     * @return {@link ArrayList<Transaction>} object containing a list of all the
     * transactions related to the similar item..
     */

    public ArrayList<Transaction> getAllSimilarTransactions(String query) {
        ArrayList<Transaction> rTransactions = new ArrayList<Transaction>();
        SQLiteDatabase database = getDB(0);
        String selectQuery;
        String[] args = null;

        if (!query.equals("")) {
            selectQuery = "SELECT  * FROM " + TABLE_TRANSACTIONS + " WHERE "
                    + COLUMN_ITEM_NAME + " like ?";
            args = new String[]{"%" + query + "%"};
        } else
            selectQuery = "SELECT  * FROM " + TABLE_TRANSACTIONS;
        Log.e(getClass().getName(), selectQuery);

        Cursor cursor = database.rawQuery(selectQuery, args);

        if (cursor.moveToFirst()) {
            do {
                Transaction transaction = new Transaction();
                transaction.setId(cursor.getLong(0));
                transaction.setItem_name(cursor.getString(1));
                transaction.setTimestamp(cursor.getString(2));
                transaction.setTransaction_type(cursor.getString(3));
                transaction.setItem_spent(cursor.getInt(4));
                rTransactions.add(transaction);
            } while (cursor.moveToNext());
        }
        Log.d(getClass().getName(), rTransactions.isEmpty() + "");

        cursor.close();
        return rTransactions;


    }

    /**
     * Deletes the last entry from the TABLE_TRANSACTIONS
     */

    public void deleteLastTransaction() {

        SQLiteDatabase database = getDB(1);
        // Picks the newest row by timestamp text, not by id. A transaction entered later with an
        // earlier timestamp is not the one removed. Its description and price rows go with it.
        String newest = " in (select " + COLUMN_ID + " from " + TABLE_TRANSACTIONS
                + " order by " + COLUMN_TIMESTAMP + " desc limit 1)";
        database.execSQL("delete from " + TABLE_TRANSACTION_DESCRIPTION + " where " + COLUMN_TRANSACTION_ID + newest);
        database.execSQL("delete from " + TABLE_TRANSACTION_PRICE + " where " + COLUMN_PRICE_TRANSACTION_ID + newest);
        String query = "delete from " + TABLE_TRANSACTIONS + " where " + COLUMN_ID + newest;
        database.execSQL(query);

    }

    /**
     * Returns all the transactions that have occurred for lName.
     *
     * @param lName name of the item (foreign key reference to the complete
     *              details in TABLE_ITEMS)
     * @return {@link ArrayList<Transaction>}
     */

    public ArrayList<Transaction> getTransactionsForItem(String lName) {

        ArrayList<Transaction> rTransactions = new ArrayList<Transaction>();
        SQLiteDatabase database = getDB(0);
        // Exact match. String.valueOf turns a null lName into the text "null".
        String selectQuery = "SELECT  * FROM " + TABLE_TRANSACTIONS
                + " WHERE " + COLUMN_ITEM_NAME + " = ?";

        Log.e(getClass().getName(), selectQuery);

        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(lName)});

        if (cursor.moveToFirst()) {
            do {
                Transaction t = new Transaction();
                t.setId(cursor.getLong(0));
                t.setItem_name(cursor.getString(1));
                t.setTimestamp(cursor.getString(2));
                t.setTransaction_type(cursor.getString(3));
                t.setItem_spent(cursor.getInt(4));

                rTransactions.add(t);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return rTransactions;

    }

    /**
     * Provides a returnable Item object from the items table.
     *
     * @param cursor cursor pointing to an entry which is to be converted into a
     *               valid entry
     * @return a valid {@link Item} object according to the entry pointed to by the
     * cursor
     */

    private Item cursorToItem(Cursor cursor) {
        // The cursor must already be on a row with id, name and count at indexes 0, 1 and 2.
        Item item = new Item();
        item.setId(cursor.getLong(0));
        item.setItem_name(cursor.getString(1));
        item.setItem_count(cursor.getInt(2));
        return item;
    }

    /**
     * Provides a returnable Transaction object from the transactions table.
     *
     * @param cursor cursor pointing to an entry which is to be converted into a
     *               valid entry
     * @return a valid {@link Transaction} object according to the entry pointed to
     * by cursor
     */

    private Transaction cursorToTransaction(Cursor cursor) {
        Transaction transaction = new Transaction();
        transaction.setId(cursor.getLong(0));
        transaction.setItem_name(cursor.getString(1));
        // Indexes follow the projection built in createTransaction (id, name, type, spent,
        // timestamp), not the table's column order. On a SELECT * cursor, index 2 would be the
        // timestamp and index 4 the count, so this method only fits cursors built with that
        // projection.
        transaction.setTransaction_type(cursor.getString(2));
        transaction.setItem_spent(cursor.getInt(3));
        transaction.setTimestamp(cursor.getString(4));
        return transaction;
    }

    /**
     * Returns the transaction description for the given transaction ID.
     *
     * @param transactionId id of the transaction whose description is asked
     * @return the description, or an empty string if there is none
     */
    public String getTransactionDescription(long transactionId) {
        SQLiteDatabase database = getDB(0);
        String selectQuery = "SELECT " + COLUMN_DESCRIPTION + " FROM " + TABLE_TRANSACTION_DESCRIPTION + " WHERE "
                + COLUMN_TRANSACTION_ID + " = " + transactionId;

        Cursor cursor = database.rawQuery(selectQuery, null);

        // Stays "" when the transaction has no description row. Rows written by
        // updateTransactionDescription never hold NULL, since a null description is stored as "".
        String rDescription = "";

        if (cursor != null)
            cursor.moveToFirst();

        try {
            rDescription = cursor.getString(0);
        } catch (Exception e) {
            cursor.close();
            return "";
        }

        cursor.close();

        return rDescription;
    }

    /**
     * Returns null when the transaction has no price row. Otherwise any NULL column comes back as
     * "".
     */
    public TransactionPrice getTransactionPrice(long transactionId) {
        TransactionPrice rTransactionPrice = new TransactionPrice();
        SQLiteDatabase database = getDB(0);
        String selectQuery = "SELECT " + COLUMN_TRANSACTION_SELLING_PRICE
                + ", " + COLUMN_TRANSACTION_DISCOUNT + ", "
                + COLUMN_TRANSACTION_TAX + ", "
                + COLUMN_TRANSACTION_INVOICE_NUMBER + ", "
                + COLUMN_TRANSACTION_CUSTOMER_NAME + ", "
                + COLUMN_TRANSACTION_CUSTOMER_DESCRIPTION + ", "
                + COLUMN_TRANSACTION_CUSTOMER_ADDRESS + ", "
                + COLUMN_TRANSACTION_CUSTOMER_CONTACT + ", "
                + COLUMN_TRANSACTION_COST_PRICE +

                " FROM " + TABLE_TRANSACTION_PRICE + " WHERE "
                + COLUMN_PRICE_TRANSACTION_ID + " = " + transactionId;
        Cursor cursor = database.rawQuery(selectQuery, null);

        if (cursor != null)
            cursor.moveToFirst();

        try {
            if (cursor.getString(0) != null)
                rTransactionPrice.setTransaction_selling_price(cursor
                        .getString(0));
            else
                rTransactionPrice.setTransaction_selling_price("");

            if (cursor.getString(1) != null)
                rTransactionPrice.setTransaction_discount(cursor.getString(1));
            else
                rTransactionPrice.setTransaction_discount("");

            if (cursor.getString(2) != null)
                rTransactionPrice.setTransaction_tax(cursor.getString(2));
            else
                rTransactionPrice.setTransaction_tax("");

            if (cursor.getString(3) != null)
                rTransactionPrice.setTransaction_invoice_number(cursor
                        .getString(3));
            else
                rTransactionPrice.setTransaction_invoice_number("");

            if (cursor.getString(4) != null)
                rTransactionPrice.setTransaction_customer_name(cursor
                        .getString(4));
            else
                rTransactionPrice.setTransaction_customer_name("");

            if (cursor.getString(5) != null)
                rTransactionPrice.setTransaction_customer_description(cursor
                        .getString(5));
            else
                rTransactionPrice.setTransaction_customer_description("");

            if (cursor.getString(6) != null)
                rTransactionPrice.setTransaction_customer_address(cursor
                        .getString(6));
            else
                rTransactionPrice.setTransaction_customer_address("");

            if (cursor.getString(7) != null)
                rTransactionPrice.setTransaction_customer_contact(cursor
                        .getString(7));
            else
                rTransactionPrice.setTransaction_customer_contact("");

            if (cursor.getString(8) != null)
                rTransactionPrice.setTransaction_cost_price(cursor
                        .getString(8));
            else
                rTransactionPrice.setTransaction_cost_price("");

            // The id is taken from the argument, since the query does not select it.
            rTransactionPrice.setTransaction_id(transactionId);

        } catch (Exception e) {
            cursor.close();
            return null;
        }
        cursor.close();

        return rTransactionPrice;
    }

    /**
     * Exports all the transactions with their descriptions and prices as a
     * CSV file
     *
     * @param dbhelper database helper
     * @param csvfile  file into which the transactions are to be exported
     * @return file into which the transactions have been exported
     */
    public File exportDB(MySqliteHelper dbhelper, File csvfile) {

        try {

            // createNewFile returns false for an existing file, and FileWriter then truncates it.
            // Each export therefore replaces the file's previous contents.
            csvfile.createNewFile();
            CSVWriter csvWrite = new CSVWriter(new FileWriter(csvfile));
            // Rows are read through dbhelper. The description and price lookups go through this
            // helper's own handles.
            SQLiteDatabase db = dbhelper.getReadableDatabase();

            // Oldest first, the reverse of getRangeTransactions.
            String query = "SELECT * FROM "
                    + MySqliteHelper.TABLE_TRANSACTIONS + " ORDER BY "
                    + MySqliteHelper.COLUMN_TIMESTAMP;

            Cursor curCSV = db.rawQuery(query, null);

            // With SELECT *, names 1 to 4 are item_name, timestamp, transaction_type and
            // item_spent. The _id at index 0 is used only for lookups, not exported.
            String arrStr[] = curCSV.getColumnNames();
            csvWrite.writeNext(new String[]{
                    arrStr[1],
                    arrStr[2],
                    arrStr[3],
                    arrStr[4],
                    "Description",
                    "Selling Price",
                    "Discount",
                    "Tax",
                    "Invoice Number",
                    "Customer Name",
                    "Customer Description",
                    "Customer Address",
                    "Customer Contact",
                    "Cost Price"
            });

            while (curCSV.moveToNext()) {

                String description = getTransactionDescription(curCSV.getLong(0));

                TransactionPrice transactionPrice = getTransactionPrice(
                        curCSV.getLong(0));

                String arrStr1[];

                // A transaction without a price row gets only these five fields, fewer than the
                // fourteen in the header.
                arrStr1 = new String[]{curCSV.getString(1),
                        curCSV.getString(2), curCSV.getString(3),
                        curCSV.getInt(4) + "", description};

                if (transactionPrice != null) {

                    arrStr1 = new String[]{curCSV.getString(1),
                            curCSV.getString(2), curCSV.getString(3),
                            curCSV.getInt(4) + "", description,
                            transactionPrice.getTransaction_selling_price(),
                            transactionPrice.getTransaction_discount(),
                            transactionPrice.getTransaction_tax(),
                            transactionPrice.getTransaction_invoice_number(),
                            transactionPrice.getTransaction_customer_name(),
                            transactionPrice.getTransaction_customer_description(),
                            transactionPrice.getTransaction_customer_address(),
                            transactionPrice.getTransaction_customer_contact(),
                            transactionPrice.getTransaction_cost_price()};

                }


                csvWrite.writeNext(arrStr1);
            }

            csvWrite.close();
            curCSV.close();
        } catch (Exception sqlEx) {
            Log.e(this.getClass().getName(), sqlEx.getMessage(), sqlEx);
            throw new RuntimeException(sqlEx);
        }
        return csvfile;
    }

    /**
     * Exports items as a CSV file
     *
     * @param dbhelper database helper
     * @param csvfile  file into which the items are to be exported
     * @return file into which the items have been exported
     */
    public File exportItems(MySqliteHelper dbhelper, File csvfile) {

        try {

            csvfile.createNewFile();
            CSVWriter csvWrite = new CSVWriter(new FileWriter(csvfile));
            SQLiteDatabase db = dbhelper.getReadableDatabase();

            String query = "SELECT * FROM " + MySqliteHelper.TABLE_ITEMS
                    + " ORDER BY " + MySqliteHelper.COLUMN_ITEM_NAME;

            Cursor curCSV = db.rawQuery(query, null);

            String arrStr[] = curCSV.getColumnNames();
            // The first two header cells come from the table's column names (item_name,
            // item_count). The rest are fixed labels for the values looked up per item.
            csvWrite.writeNext(new String[]{arrStr[1],
                    arrStr[2], "barcode_id", "threshold_item_count", "cost_price"});
            while (curCSV.moveToNext()) {

                // The barcode is "" when the item has no details row and null when the row exists
                // without a barcode. The cost price is null in both cases, and the threshold is 2
                // without a row.
                String barcode = getBarcodeId(curCSV.getLong(0));

                int thresholdCount = getItemThresholdCount(curCSV.getLong(0));
                String costPrice = getItemCostPrice(curCSV.getLong(0));

                String arrStr1[] = new String[]{curCSV.getString(1),
                        curCSV.getInt(2) + "", barcode, thresholdCount + "", costPrice};
                csvWrite.writeNext(arrStr1);
            }

            csvWrite.close();
            curCSV.close();
        } catch (Exception sqlEx) {
            Log.e(this.getClass().getName(), sqlEx.getMessage(), sqlEx);
            throw new RuntimeException(sqlEx);
        }
        return csvfile;
    }

    /**
     * Exports out of stock items as a CSV file
     *
     * @param dbhelper database helper
     * @param csvfile  file into which the items are to be exported
     * @return file into which the items have been exported
     */
    public File exportOutOfStockItems(MySqliteHelper dbhelper, File csvfile) {
        try {
            csvfile.createNewFile();
            CSVWriter csvWrite = new CSVWriter(new FileWriter(csvfile));
            SQLiteDatabase db = dbhelper.getReadableDatabase();

            // <=0 includes negative counts. A NULL count matches neither this filter nor the
            // low-inventory one.
            String query = "SELECT  * FROM " + TABLE_ITEMS + " where "
                    + COLUMN_ITEM_COUNT + " <=0 order by " + COLUMN_ITEM_NAME;

            Cursor cursor = db.rawQuery(query, null);
            String arrStr[] = cursor.getColumnNames();
            csvWrite.writeNext(new String[]{arrStr[1],
                    arrStr[2], "barcode_id", "threshold_item_count", "cost_price"});
            while (cursor.moveToNext()) {

                String barcode = getBarcodeId(cursor.getLong(0));

                int thresholdCount = getItemThresholdCount(cursor.getLong(0));
                String itemCostPrice = getItemCostPrice(cursor.getLong(0));

                String arrStr1[] = new String[]{cursor.getString(1),
                        cursor.getInt(2) + "", barcode, thresholdCount + "", itemCostPrice};
                csvWrite.writeNext(arrStr1);
            }

            csvWrite.close();
            cursor.close();
        } catch (Exception sqlEx) {
            Log.e(this.getClass().getName(), sqlEx.getMessage(), sqlEx);
            throw new RuntimeException(sqlEx);
        }
        return csvfile;
    }

    /**
     * Exports low inventory items as a CSV file
     *
     * @param dbhelper database helper
     * @param csvfile  file into which the items are to be exported
     * @return file into which the items have been exported
     */
    public File exportLowInventoryItems(MySqliteHelper dbhelper, File csvfile) {
        try {
            csvfile.createNewFile();
            CSVWriter csvWrite = new CSVWriter(new FileWriter(csvfile));
            SQLiteDatabase db = dbhelper.getReadableDatabase();

            // The join drops items without a details row. It keeps counts above 0 and no higher
            // than the threshold. With a threshold of 2, counts 1 and 2 are listed, 0 belongs to
            // out of stock, and 3 is not listed.
            String query = "SELECT "
                    + "items."
                    + MySqliteHelper.COLUMN_ID
                    + ","
                    + "items."
                    + MySqliteHelper.COLUMN_ITEM_NAME
                    + ","
                    + "items."
                    + MySqliteHelper.COLUMN_ITEM_COUNT
                    + ","
                    + MySqliteHelper.TABLE_ADDITIONAL_ITEM_DETAILS
                    + "."
                    + MySqliteHelper.COLUMN_ITEM_ID + ","
                    + MySqliteHelper.TABLE_ADDITIONAL_ITEM_DETAILS + "."
                    + MySqliteHelper.COLUMN_THRESHOLD_ITEM_COUNT
                    + " FROM "
                    + MySqliteHelper.TABLE_ITEMS + ","
                    + MySqliteHelper.TABLE_ADDITIONAL_ITEM_DETAILS
                    + " where "
                    + "items."
                    + MySqliteHelper.COLUMN_ID
                    + "="
                    + MySqliteHelper.TABLE_ADDITIONAL_ITEM_DETAILS
                    + "."
                    + MySqliteHelper.COLUMN_ITEM_ID
                    + " and items." + MySqliteHelper.COLUMN_ITEM_COUNT + " > 0 " +
                    " and items." + MySqliteHelper.COLUMN_ITEM_COUNT +
                    " <= table_additional_item_details." + MySqliteHelper.COLUMN_THRESHOLD_ITEM_COUNT +
                    " order by items." + MySqliteHelper.COLUMN_ITEM_NAME;

            Cursor cursor = db.rawQuery(query, null);
            // In this join, column 0 is items._id, and names 1 and 2 are item_name and item_count.
            String arrStr[] = cursor.getColumnNames();
            csvWrite.writeNext(new String[]{arrStr[1],
                    arrStr[2], "barcode_id", "threshold_item_count", "cost_price"});
            while (cursor.moveToNext()) {

                String barcode = getBarcodeId(cursor.getLong(0));

                int thresholdCount = getItemThresholdCount(cursor.getLong(0));
                String itemCostPrice = getItemCostPrice(cursor.getLong(0));

                String arrStr1[] = new String[]{cursor.getString(1),
                        cursor.getInt(2) + "", barcode, thresholdCount + "", itemCostPrice};
                csvWrite.writeNext(arrStr1);
            }

            csvWrite.close();
            cursor.close();
        } catch (Exception sqlEx) {
            Log.e(this.getClass().getName(), sqlEx.getMessage(), sqlEx);
            throw new RuntimeException(sqlEx);
        }
        return csvfile;
    }

    /**
     * Function to pick the barcode id attached with item
     *
     * @param arg_item_id
     * @return
     */
    public String getBarcodeId(long arg_item_id) {

        SQLiteDatabase database = getDB(0);

        String query = "SELECT " + COLUMN_ITEM_BARCODE + " FROM "
                + TABLE_ADDITIONAL_ITEM_DETAILS + " WHERE " + COLUMN_ITEM_ID
                + " = ?";
        Log.i(getClass().getName(), query);

        Cursor cursor = database.rawQuery(query, new String[]{arg_item_id + ""});

        if (cursor != null)
            cursor.moveToFirst();

        String rValue = "";
        try {
            // Returns "" when the item has no details row, and null when the row exists but holds
            // no barcode.
            rValue = cursor.getString(0);
        } catch (Exception e) {
            cursor.close();
            return rValue;
        }

        cursor.close();

        return rValue;
    }

    /**
     * Returns the cost price stored for the item, or null if there is none.
     *
     * @param arg_item_id
     * @return
     */
    public String getItemCostPrice(long arg_item_id) {

        SQLiteDatabase database = getDB(0);

        String query = "SELECT " + COLUMN_ITEM_PRICE + " FROM "
                + TABLE_ADDITIONAL_ITEM_DETAILS + " WHERE " + COLUMN_ITEM_ID
                + " = ?";
        Log.i(getClass().getName(), query);

        Cursor cursor = database.rawQuery(query, new String[]{arg_item_id + ""});

        if (cursor != null)
            cursor.moveToFirst();

        String rValue;
        try {
            // Returns null both when the item has no details row and when no price is stored.
            rValue = cursor.getString(0);
        } catch (Exception e) {
            cursor.close();
            return null;
        }

        cursor.close();

        return rValue;
    }

    /**
     * Returns the low inventory threshold of the item, or 2 if none is stored.
     *
     * @param arg_item_id
     * @return
     */

    public int getItemThresholdCount(long arg_item_id) {

        SQLiteDatabase database = getDB(0);

        String query = "SELECT " + COLUMN_THRESHOLD_ITEM_COUNT + " FROM "
                + TABLE_ADDITIONAL_ITEM_DETAILS + " WHERE " + COLUMN_ITEM_ID
                + " = ?";
        Log.i(getClass().getName(), query);

        Cursor cursor = database.rawQuery(query, new String[]{arg_item_id + ""});

        if (cursor != null)
            cursor.moveToFirst();

        int rValue;
        try {
            // Falls back to 2 when the item has no details row, the same value
            // PUT_ITEM_IDS_ADDITIONAL_TABLE assigns.
            rValue = cursor.getInt(0);
        } catch (Exception e) {
            cursor.close();
            return 2;
        }

        cursor.close();

        return rValue;
    }

    /**
     * Returns a limited number of out of stock items (count <= 0) from the
     * table "items".
     *
     * @return {@link ArrayList<Item>} object containing a list of the out of stock items
     */

    public ArrayList<Item> getAllOutOfStockItems(long offset, long limit) {
        ArrayList<Item> rItem = new ArrayList<Item>();
        SQLiteDatabase database = getDB(0);
        // Same out-of-stock rule as exportOutOfStockItems, paged the same way as getLimitedItems.
        String query = "SELECT  * FROM " + TABLE_ITEMS + " where "
                + COLUMN_ITEM_COUNT + " <=0 order by " + COLUMN_ITEM_NAME
                + " LIMIT " + offset + "," + limit;

        Log.e(getClass().getName(), query);

        Cursor cursor = database.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                Item lItem = new Item();
                lItem.setId(cursor.getLong(0));
                lItem.setItem_name(cursor.getString(1));
                lItem.setItem_count(cursor.getInt(2));
                rItem.add(lItem);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return rItem;
    }

    /**
     * Returns a limited number of items in stock whose count is not above
     * their threshold in "table_additional_item_details".
     *
     * @return {@link ArrayList<Item>} object containing a list of the low inventory items
     */

    public ArrayList<Item> getAllLowInventoryItems(long offset, long limit) {
        ArrayList<Item> rItem = new ArrayList<Item>();
        SQLiteDatabase database = getDB(0);

        // Same condition as exportLowInventoryItems. Items without a details row are never counted
        // as low.
        String query = "SELECT " + "items." + MySqliteHelper.COLUMN_ID + ","
                + "items." + MySqliteHelper.COLUMN_ITEM_NAME + "," + "items."
                + MySqliteHelper.COLUMN_ITEM_COUNT + ","
                + MySqliteHelper.TABLE_ADDITIONAL_ITEM_DETAILS + "."
                + MySqliteHelper.COLUMN_ITEM_ID + ","
                + MySqliteHelper.TABLE_ADDITIONAL_ITEM_DETAILS + "."
                + MySqliteHelper.COLUMN_THRESHOLD_ITEM_COUNT + " FROM "
                + MySqliteHelper.TABLE_ITEMS + ","
                + MySqliteHelper.TABLE_ADDITIONAL_ITEM_DETAILS + " where "
                + "items." + MySqliteHelper.COLUMN_ID + "="
                + MySqliteHelper.TABLE_ADDITIONAL_ITEM_DETAILS + "."
                + MySqliteHelper.COLUMN_ITEM_ID +
                " and items." + MySqliteHelper.COLUMN_ITEM_COUNT + " > 0 "
                + " and items." + MySqliteHelper.COLUMN_ITEM_COUNT
                + " <= table_additional_item_details."
                + MySqliteHelper.COLUMN_THRESHOLD_ITEM_COUNT
                + " order by items." + MySqliteHelper.COLUMN_ITEM_NAME + " LIMIT "
                + offset + "," + limit;

        Log.e(getClass().getName(), query);

        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                Item lItem = new Item();
                lItem.setId(cursor.getLong(0));
                lItem.setItem_name(cursor.getString(1));
                lItem.setItem_count(cursor.getInt(2));
                rItem.add(lItem);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return rItem;
    }

    /**
     * Returns all the items in stock whose count is not above their threshold
     * in "table_additional_item_details".
     *
     * @return {@link ArrayList<Item>} object containing a list of the low inventory items
     */

    public ArrayList<Item> getAllLowInventoryItemsWithoutLimit() {
        ArrayList<Item> rItem = new ArrayList<Item>();
        SQLiteDatabase database = getDB(0);

        String query = "SELECT " + "items." + MySqliteHelper.COLUMN_ID + ","
                + "items." + MySqliteHelper.COLUMN_ITEM_NAME + "," + "items."
                + MySqliteHelper.COLUMN_ITEM_COUNT + ","
                + MySqliteHelper.TABLE_ADDITIONAL_ITEM_DETAILS + "."
                + MySqliteHelper.COLUMN_ITEM_ID + ","
                + MySqliteHelper.TABLE_ADDITIONAL_ITEM_DETAILS + "."
                + MySqliteHelper.COLUMN_THRESHOLD_ITEM_COUNT + " FROM "
                + MySqliteHelper.TABLE_ITEMS + ","
                + MySqliteHelper.TABLE_ADDITIONAL_ITEM_DETAILS + " where "
                + "items." + MySqliteHelper.COLUMN_ID + "="
                + MySqliteHelper.TABLE_ADDITIONAL_ITEM_DETAILS + "."
                + MySqliteHelper.COLUMN_ITEM_ID +
                " and items." + MySqliteHelper.COLUMN_ITEM_COUNT + " > 0 "
                + " and items." + MySqliteHelper.COLUMN_ITEM_COUNT
                + " <= table_additional_item_details."
                + MySqliteHelper.COLUMN_THRESHOLD_ITEM_COUNT
                + " order by items." + MySqliteHelper.COLUMN_ITEM_NAME;

        Log.e(getClass().getName(), query);

        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                Item lItem = new Item();
                lItem.setId(cursor.getLong(0));
                lItem.setItem_name(cursor.getString(1));
                lItem.setItem_count(cursor.getInt(2));
                rItem.add(lItem);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return rItem;
    }

    /**
     * Returns total Number of transactions from the table "transactions"
     *
     * @return number of total transactions
     */
    public long getNumberOfTransactions() {

        SQLiteDatabase database = getDB(0);
        long rCount = DatabaseUtils.queryNumEntries(database,
                MySqliteHelper.TABLE_TRANSACTIONS);
        return rCount;
    }

    /**
     * Returns total Number of items from the table "items"
     *
     * @return number of total items
     */

    public long getNumberOfItems() {

        SQLiteDatabase database = getDB(0);
        long rCount = DatabaseUtils.queryNumEntries(database,
                MySqliteHelper.TABLE_ITEMS);
        return rCount;
    }

    /**
     * Returns total Number of Out Of Stock items from the table "items"
     *
     * @return number of total out of stock items
     */

    public long getNumberOfOutOfStockItems() {
        SQLiteDatabase database = getDB(0);

        // The selection is passed as a raw WHERE clause, so its rule matches
        // getAllOutOfStockItems.
        long rCount = DatabaseUtils.queryNumEntries(database,
                MySqliteHelper.TABLE_ITEMS, MySqliteHelper.COLUMN_ITEM_COUNT + " <=0");

        return rCount;
    }

    /**
     * Returns total Number of Low Inventory items
     *
     * @return number of total low inventory items
     */

    public long getNumberOfLowInventoryItems() {

        // Loads the whole list only to count it, so its rule always matches
        // getAllLowInventoryItemsWithoutLimit.
        ArrayList<Item> lItems = getAllLowInventoryItemsWithoutLimit();

        return lItems.size();

    }

    /**
     * Gets the current date and time.
     *
     * @return A string stating the current date and time
     */

    private String getDateTime() {
        // Fixed-width, zero-padded and 24-hour, so sorting these strings as text gives time order.
        // For example, 09:05 sorts before 13:40.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

    public void mergeItems(String name, int count, String barcode,
                           int thresholdCount, String price) {

        if (getAllItems().isEmpty())
            createItem(name, count, barcode, thresholdCount, price);

        else {
            Item lItem = getItem(name);

            if (lItem == null) {
                createItem(name, count, barcode, thresholdCount, price);
            }

            else {
                // For an existing item, the count is added to the stock: 5 in stock and a merge of
                // 3 give 8, and a negative count lowers it. Barcode, threshold and price are
                // ignored for items that already exist.
                updateItem(name, lItem.getItem_count() + count);
            }

        }

    }

    public int getItemCount() {
        SQLiteDatabase database = getDB(0);
        // The total of units across all items, not the number of items; getNumberOfItems gives
        // that.
        String selectQuery = "SELECT SUM(" + COLUMN_ITEM_COUNT + ") FROM " + TABLE_ITEMS;
        Cursor cursor = database.rawQuery(selectQuery, null);
        int sum;
        if (cursor.moveToFirst()) {
            sum = cursor.getInt(0);
        } else {
            sum = 0;
        }
        cursor.close();
        return sum;
    }

    public String getItemNameById(long itemId) {
        SQLiteDatabase database = getDB(0);
        String query = "SELECT " + MySqliteHelper.COLUMN_ITEM_NAME
                + " FROM "
                + MySqliteHelper.TABLE_ITEMS
                + " WHERE " + MySqliteHelper.COLUMN_ID + " = ?";
        Log.i(getClass().getName(), query);
        Cursor cursor = database.rawQuery(query, new String[]{itemId + ""});

        if (cursor != null)
            cursor.moveToFirst();

        String rValue;
        try {
            rValue = cursor.getString(0);
        } catch (Exception e) {
            cursor.close();
            return null;
        }

        cursor.close();
        return rValue;
    }

    public String searchItemWithBarcodeInDb(String query) {
        SQLiteDatabase database = getDB(0);
        String selectQuery = "SELECT " + MySqliteHelper.COLUMN_ITEM_ID
                + " FROM "
                + MySqliteHelper.TABLE_ADDITIONAL_ITEM_DETAILS
                + " WHERE " + MySqliteHelper.COLUMN_ITEM_BARCODE + " = ?";
        Log.i(getClass().getName(), selectQuery);
        // The first item whose barcode equals the query. Returns null when no barcode matches, or
        // when the matching item row is gone.
        Cursor cursor = database.rawQuery(selectQuery, new String[]{query});

        if (cursor != null)
            cursor.moveToFirst();

        long rValue;
        try {
            rValue = cursor.getLong(0);
        } catch (Exception e) {
            cursor.close();
            return null;
        }

        cursor.close();

        return getItemNameById(rValue);
    }

    public String[] getAllBarcodeIds() {
        SQLiteDatabase database = getDB(0);
        ArrayList<String> ids = new ArrayList<>();
        // Rows with a NULL barcode are skipped. Duplicates are kept, and the result is sorted as
        // text.
        String query = "SELECT " + COLUMN_ITEM_BARCODE + " FROM " + TABLE_ADDITIONAL_ITEM_DETAILS + " WHERE "
                + COLUMN_ITEM_BARCODE + " IS NOT NULL "
                + " ORDER BY " + COLUMN_ITEM_BARCODE;
        Log.i(getClass().getName(), query);
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                ids.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return ids.toArray(new String[ids.size()]);
    }

    /**
     * Calculate revenue figure according to data in the database
     *
     * @return String representing current revenue (gross sales)
     */
    public String getRevenue() {

        Double revenue = 0.0;

        SQLiteDatabase database = getDB(0);

        // Revenue is the sum, over all price rows, of selling price times item_spent, whatever the
        // transaction type. For example, "12.5" with 4 spent adds 50.0. The total comes back
        // through Double.toString, as in "50.0".
        String query = "SELECT " + COLUMN_TRANSACTION_SELLING_PRICE + ", "
                + COLUMN_PRICE_TRANSACTION_ID + " FROM " + TABLE_TRANSACTION_PRICE
                + " WHERE " + COLUMN_TRANSACTION_SELLING_PRICE
                + " IS NOT NULL AND " + COLUMN_TRANSACTION_SELLING_PRICE + " !='' ";
        Cursor cursor = database.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                String unitPrice_st = cursor.getString(0);
                long transactionId = cursor.getLong(1);
                // 0 when the transaction row is missing, so that row adds nothing.
                long quantity = getItemSpent(transactionId, database);

                if (unitPrice_st != null && !unitPrice_st.equals("")) {

                    try {
                        double unitPrice = Double.parseDouble(unitPrice_st
                                .trim());
                        revenue += unitPrice * quantity;
                    } catch (Exception e) {
                        revenue += 0.0;
                    }

                }

            }

            while (cursor.moveToNext());
        }

        cursor.close();

        return Double.toString(revenue);
    }

    public long getItemSpent(long transactionId, SQLiteDatabase database) {

        // Uses the caller's handle. Returns 0 when no transaction has this id.
        String selectQuery = "SELECT " + COLUMN_ITEM_SPENT + " FROM " + TABLE_TRANSACTIONS
                + " WHERE " + COLUMN_ID + " = " + transactionId;

        Cursor cursor = database.rawQuery(selectQuery, null);

        if (cursor != null)
            cursor.moveToFirst();

        long rItemSpent;
        try {
            rItemSpent = cursor.getLong(0);
        } catch (Exception e) {
            cursor.close();
            return 0;
        }

        cursor.close();

        return rItemSpent;
    }

    public String getProfit() {

        Double profit = 0.0;

        SQLiteDatabase database = getDB(0);

        // Rows missing either price are left out. For each remaining row, profit is (selling −
        // cost) × item_spent: selling 12.5, cost 10 and 4 spent give 50 − 40 = 10.0.
        String query = "SELECT " + COLUMN_TRANSACTION_SELLING_PRICE + ", "
                + COLUMN_PRICE_TRANSACTION_ID + ", "
                + COLUMN_TRANSACTION_COST_PRICE
                + " FROM " + TABLE_TRANSACTION_PRICE
                + " WHERE " + COLUMN_TRANSACTION_SELLING_PRICE
                + " IS NOT NULL AND " + COLUMN_TRANSACTION_SELLING_PRICE + " !='' "
                + " AND " + COLUMN_TRANSACTION_COST_PRICE
                + " IS NOT NULL AND " + COLUMN_TRANSACTION_COST_PRICE  + " !='' ";
        Cursor cursor = database.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                String unitPrice_st = cursor.getString(0);
                long transactionId = cursor.getLong(1);
                String costPrice_st = cursor.getString(2);
                long quantity = getItemSpent(transactionId, database);

                if (unitPrice_st != null && !unitPrice_st.equals("")
                        && costPrice_st != null && !costPrice_st.equals("")) {

                    try {
                        double unitPrice = Double.parseDouble(unitPrice_st
                                .trim());
                        unitPrice *= quantity;

                        double costPrice = Double.parseDouble(costPrice_st
                                .trim());
                        costPrice *= quantity;

                        profit += unitPrice - costPrice;

                    } catch (Exception e) {
                        profit += 0.0;
                    }

                }

            }

            while (cursor.moveToNext());
        }

        cursor.close();
        return Double.toString(profit);
    }

    @Override
    protected void finalize() throws Throwable {
        // Closes the helper's open handles when the object is collected.
        close();
        super.finalize();
    }

    public void closeDB() {

        // Opens a readable handle first, so a database that was already closed is reopened and
        // then closed again.
        SQLiteDatabase database = getDB(0);
        if (database != null) {
            if (database.isOpen())
                database.close();
        }
    }

}
