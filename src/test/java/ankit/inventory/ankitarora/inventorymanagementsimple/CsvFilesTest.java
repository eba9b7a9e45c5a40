/*
 * Drives ExportData and ImportData through Robolectric with a real database helper and
 * Robolectric's external storage. The tests check the CSV text that is written, the rows an import
 * puts back, and the dialogs, toasts and viewer intents shown. Screen interaction goes through the
 * Screens helpers: answer fills and confirms a dialog, press clicks a dialog button, and dialog
 * and toast read what is showing. The background file scans are awaited by idling the main looper
 * in a bounded loop.
 */
package ankit.inventory.ankitarora.inventorymanagementsimple;

import static ankit.inventory.ankitarora.inventorymanagementsimple.Screens.answer;
import static ankit.inventory.ankitarora.inventorymanagementsimple.Screens.dialog;
import static ankit.inventory.ankitarora.inventorymanagementsimple.Screens.press;
import static ankit.inventory.ankitarora.inventorymanagementsimple.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import ankit.inventory.ankitarora.inventorymanagementsimple.database.Item;
import ankit.inventory.ankitarora.inventorymanagementsimple.database.MySqliteHelper;
import ankit.inventory.ankitarora.inventorymanagementsimple.database.Transaction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CsvFilesTest {

    /**
     * This must equal the authority of the FileProvider declared in the manifest, because
     * viewerOpened compares every viewer Uri against it.
     */
    private static final String AUTHORITY = "ankit.inventory.ankitarora.inventorymanagementsimple.provider";

    private Application app;
    private MySqliteHelper db;

    @Before
    public void setUp() throws Exception {
        // This is the Application instance Robolectric created for the test, so permissions
        // granted through shadowOf(app) apply to the screens under test.
        app = (Application) MyApp.getContext();
        db = new MySqliteHelper(app);
        // Marks storage as mounted so the screens accept it; previewFiles later switches it to
        // removed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FileProvider keeps the storage root it first saw for the life of the process; each test
        // has a storage folder of its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field of FileProvider. Clearing it forces the provider to
        // read this test's storage root again.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Argument order, per the export header, is name, count, barcode, threshold and cost. Soap
     * (count 0) is out of stock, Salt (1, below its threshold of 3) is low, and Rice (9, threshold
     * 2) is neither. The first transaction leaves every optional field null and the second sets
     * them all.
     */
    private void seed() {
        db.createItem("Soap", 0, "111", 2, "10");
        db.createItem("Salt", 1, "", 3, "");
        db.createItem("Rice", 9, "333", 2, "4.5");
        db.createTransaction("add", "Rice", 10, "2024-01-01 10:00:00", "Restock", null, null, null, null, null, null, null, null, null);
        db.createTransaction("remove", "Rice", 1, "2024-01-02 11:00:00", "Sale", "6", "0", "1", "INV-1", "Ann", "Regular", "High St", "555", "4.5");
    }

    /**
     * Files sit directly in the storage root, which is where the exports are written.
     */
    private static File storage(String name) {
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    private static List<String> lines(String name) throws Exception {
        return Files.readAllLines(storage(name).toPath(), StandardCharsets.UTF_8);
    }

    private static void write(String name, String... lines) throws Exception {
        // Files.write ends every line, the last one included, with the platform line separator.
        Files.write(storage(name).toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
    }

    /** Checks that the screen opened the file in a viewer through the app's FileProvider. */
    private static void viewerOpened(Activity screen, String name) {
        // getNextStartedActivity consumes the recorded launch, so each call checks the next viewer
        // in order.
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(AUTHORITY, view.getData().getAuthority());
        // The leading "/" makes the whole file name match, so "out.csv" cannot match a path ending
        // in "about.csv".
        assertTrue(view.getData().getPath().endsWith("/" + name));
        // Without the read grant, an outside viewer could not open the content Uri.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /**
     * Builds a fresh screen, clicks the export button to open the name dialog, and answers with
     * the name without extension; the screen adds ".csv", so "items" is written as items.csv.
     */
    private ExportData export(int button, String name) {
        ExportData screen = Robolectric.buildActivity(ExportData.class).setup().get();
        screen.findViewById(button).performClick();
        answer(name);
        return screen;
    }

    /** Job 11: each export writes the named .csv at the storage root and opens it in a viewer. */
    @Test
    public void exportFourFiles() throws Exception {
        // The permission must be granted before clicking, or the screen asks for it instead of
        // showing the name dialog.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        seed();
        viewerOpened(export(R.id.button_export_transaction, "transactions"), "transactions.csv");
        // Every transaction field is quoted, and the null optional fields of the first row come
        // out as "".
        assertEquals(Arrays.asList(
                "\"item_name\",\"timestamp\",\"transaction_type\",\"item_spent\",\"Description\",\"Selling Price\",\"Discount\",\"Tax\",\"Invoice Number\",\"Customer Name\",\"Customer Description\",\"Customer Address\",\"Customer Contact\",\"Cost Price\"",
                "\"Rice\",\"2024-01-01 10:00:00\",\"add\",\"10\",\"Restock\",\"\",\"\",\"\",\"\",\"\",\"\",\"\",\"\",\"\"",
                "\"Rice\",\"2024-01-02 11:00:00\",\"remove\",\"1\",\"Sale\",\"6\",\"0\",\"1\",\"INV-1\",\"Ann\",\"Regular\",\"High St\",\"555\",\"4.5\""),
                lines("transactions.csv"));

        viewerOpened(export(R.id.button_export_item, "items"), "items.csv");
        // Rows are in name order (Rice, Salt, Soap) rather than seed order. Salt's empty barcode
        // and cost are written with nothing between the commas, unlike the "" in the transactions
        // file.
        assertEquals(Arrays.asList("\"item_name\",\"item_count\",\"barcode_id\",\"threshold_item_count\",\"cost_price\"",
                "\"Rice\",\"9\",\"333\",\"2\",\"4.5\"", "\"Salt\",\"1\",,\"3\",", "\"Soap\",\"0\",\"111\",\"2\",\"10\""), lines("items.csv"));

        viewerOpened(export(R.id.button_export_out_of_stock, "out"), "out.csv");
        // subList(1, 2) skips the header. Only Soap, with count 0, is listed, and a size of 2
        // means the header plus exactly one row.
        assertEquals(Arrays.asList("\"Soap\",\"0\",\"111\",\"2\",\"10\""), lines("out.csv").subList(1, 2));
        assertEquals(2, lines("out.csv").size());

        viewerOpened(export(R.id.button_export_low_inventory, "low"), "low.csv");
        // Only Salt is listed: its count of 1 is below its threshold of 3, Soap at 0 is left out,
        // and Rice at 9 is above its threshold of 2.
        assertEquals(Arrays.asList("\"Salt\",\"1\",,\"3\","), lines("low.csv").subList(1, 2));
        assertEquals(2, lines("low.csv").size());
    }

    /** A blank name or one that cannot be written asks again; without the storage permission the screen asks for it instead. */
    @Test
    public void exportNeedsNameAndPermission() {
        ExportData screen = Robolectric.buildActivity(ExportData.class).setup().get();
        screen.findViewById(R.id.button_export_item).performClick();
        // With no permission, the click opens no name dialog.
        assertNull(dialog());
        // Discards any launches recorded so far, so later getNextStartedActivity checks start from
        // nothing.
        shadowOf(screen).clearNextStartedActivities();
        assertEquals(app.getString(R.string.provide_storage_permissions), toast());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A name of only spaces is refused like a blank one: the dialog opens again and no viewer
        // starts.
        screen = export(R.id.button_export_item, "  ");
        assertEquals(app.getString(R.string.enter_valid_file), toast());
        assertNotNull(dialog());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // A file that cannot be written is refused, not opened as if exported.
        screen = export(R.id.button_export_transaction, "no folder/transactions");
        assertEquals(app.getString(R.string.enter_valid_file) + " Avoid using special characters like #.", toast());
        assertNotNull(dialog());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** Presses a button that looks for .csv files in the background, and waits for its list, if it shows one. */
    private ListView list(Activity screen, int button, int list) throws Exception {
        // The click starts a background scan. While no dialog is shown and the toast still says to
        // wait, each round sleeps 100 ms and idles the main looper so posted results can run. The
        // loop stops after 100 rounds, about 10 seconds.
        screen.findViewById(button).performClick();
        for (int i = 0; i < 100 && dialog() == null && toast().equals(app.getString(R.string.wait_for_csv_files)); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The method returns null when no list dialog appeared, for example when no .csv file was
        // found. Each button has its own list id.
        return dialog() == null ? null : (ListView) dialog().findViewById(list);
    }

    /**
     * Matches on the file name only, so a file in a subfolder such as shop/stock.csv is found by
     * "stock.csv". A name that is not listed fails with AssertionError.
     */
    private static void pick(ListView files, String name) {
        for (int i = 0; i < files.getCount(); i++) {
            if (((File) files.getItemAtPosition(i)).getName().equals(name)) {
                files.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    private void importFile(ImportData screen, int button, int list, String name) throws Exception {
        pick(list(screen, button, list), name);
        // After the pick, the dialog still showing is closed with its negative button before the
        // next step.
        press(DialogInterface.BUTTON_NEGATIVE);
    }

    /** Job 12: an export imported into an empty database gives back the same items and transactions. */
    @Test
    public void importRoundTrip() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        seed();
        ActivityController<ExportData> exporter = Robolectric.buildActivity(ExportData.class).setup();
        exporter.get().findViewById(R.id.button_export_transaction).performClick();
        answer("transactions");
        exporter.get().findViewById(R.id.button_export_item).performClick();
        answer("items");
        // The export screen is destroyed and the helper closed before the file is deleted.
        // deleteDatabase returns true only if inventory.db existed and was removed, which also
        // confirms the seed wrote to that file.
        exporter.pause().stop().destroy();
        db.close();
        assertTrue(app.deleteDatabase("inventory.db"));

        ImportData screen = Robolectric.buildActivity(ImportData.class).setup().get();
        // Items are imported before transactions, and each import button uses its own list id.
        importFile(screen, R.id.button_import_item, R.id.dialoglistItems, "items.csv");
        importFile(screen, R.id.button_import_transaction, R.id.dialoglist, "transactions.csv");
        assertEquals(app.getString(R.string.import_complete), toast());

        db = new MySqliteHelper(app);
        // Items come back in name order, so index 0 is Rice and index 1 is Salt, whose threshold
        // is 3.
        List<Item> items = db.getAllItems();
        assertEquals(3, items.size());
        assertEquals("Rice", items.get(0).getItem_name());
        assertEquals(9, items.get(0).getItem_count());
        assertEquals("333", db.getBarcodeId(items.get(0).getId()));
        assertEquals("4.5", db.getItemCostPrice(items.get(0).getId()));
        assertEquals(3, db.getItemThresholdCount(items.get(1).getId()));
        // The later transaction comes first, so index 0 is the 2024-01-02 remove.
        List<Transaction> transactions = db.getRangeTransactions(0, 5);
        assertEquals(2, transactions.size());
        assertEquals("remove", transactions.get(0).getTransaction_type());
        assertEquals("2024-01-02 11:00:00", transactions.get(0).getTimestamp());
        assertEquals("Sale", db.getTransactionDescription(transactions.get(0).getId()));
        assertEquals("INV-1", db.getTransactionPrice(transactions.get(0).getId()).getTransaction_invoice_number());
        // Revenue 6.0 matches the selling price of 6 on the one sale of 1 unit. Profit 1.5 matches
        // 6 minus the 4.5 cost price.
        assertEquals("6.0", db.getRevenue());
        assertEquals("1.5", db.getProfit());
    }

    /** Item files of 2 and 4 columns merge, adding counts; transaction files of 4 and 5 columns add rows; other headers are refused. */
    @Test
    public void importWidthsMergesAndHeaders() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Soap starts with count 5 and barcode 111, so the imports below merge into an existing
        // row.
        db.createItem("Soap", 5, "111", 2, "");
        // Counts are added: two.csv brings Soap to 5+3=8, then four.csv brings it to 8−1=7. Rice's
        // 4.9 is read as 4, and four.csv's barcode 999 leaves Soap's 111 unchanged.
        write("two.csv", "item_name,item_count", "Soap,3", "Salt,2");
        write("four.csv", "item_name,item_count,barcode_id,threshold_item_count", "Soap,-1,999,7", "Rice,4.9,333,6");
        write("plain.csv", "item_name,timestamp,transaction_type,item_spent", "Soap,2024-02-01 08:00:00,add,3");
        write("described.csv", "item_name,timestamp,transaction_type,item_spent,Description", "Salt,2024-02-02 08:00:00,remove,1,Used");
        // The header name,count matches neither the item nor the transaction format.
        write("other.csv", "name,count", "Soap,1");

        ImportData screen = Robolectric.buildActivity(ImportData.class).setup().get();
        importFile(screen, R.id.button_import_item, R.id.dialoglistItems, "two.csv");
        importFile(screen, R.id.button_import_item, R.id.dialoglistItems, "four.csv");
        assertEquals(7, db.getItem("Soap").getItem_count());
        assertEquals("111", db.getBarcodeId(db.getItem("Soap").getId()));
        assertEquals(2, db.getItem("Salt").getItem_count());
        assertEquals(4, db.getItem("Rice").getItem_count());
        assertEquals(6, db.getItemThresholdCount(db.getItem("Rice").getId()));

        // Each refused file only shows its toast. two.csv has a valid item header but is refused
        // as transactions, so no transactions exist afterwards.
        importFile(screen, R.id.button_import_item, R.id.dialoglistItems, "other.csv");
        assertEquals(app.getString(R.string.item_details_not_correct), toast());
        importFile(screen, R.id.button_import_transaction, R.id.dialoglist, "other.csv");
        assertEquals(app.getString(R.string.transaction_not_correct), toast());
        importFile(screen, R.id.button_import_transaction, R.id.dialoglist, "two.csv");
        assertEquals(app.getString(R.string.transaction_not_correct), toast());
        assertEquals(0, db.getNumberOfTransactions());

        // Imports a 4-column and a 5-column transaction file. The later Salt row (with the "Used"
        // description) comes back first, and the plain row keeps its item_spent of 3.
        importFile(screen, R.id.button_import_transaction, R.id.dialoglist, "plain.csv");
        importFile(screen, R.id.button_import_transaction, R.id.dialoglist, "described.csv");
        List<Transaction> transactions = db.getRangeTransactions(0, 5);
        assertEquals(2, transactions.size());
        assertEquals("Used", db.getTransactionDescription(transactions.get(0).getId()));
        assertEquals(3, transactions.get(1).getItem_spent());
    }

    /** Job 13: both screens list the .csv files and open the picked one in a viewer; with none, they say so. */
    @Test
    public void previewFiles() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ImportData importer = Robolectric.buildActivity(ImportData.class).setup().get();
        // With storage empty, no list appears and the toast says there are no .csv files.
        assertNull(list(importer, R.id.button_preview_item_file, R.id.dialoglistPreview));
        assertEquals(app.getString(R.string.no_csv_files), toast());

        // The scan enters subfolders and lists only .csv files: stock.csv is found and notes.txt
        // is skipped, giving a count of 1.
        new File(Environment.getExternalStorageDirectory(), "shop").mkdirs();
        write("shop/stock.csv", "item_name,item_count");
        write("notes.txt", "not listed");
        ListView files = list(importer, R.id.button_preview_item_file, R.id.dialoglistPreview);
        assertEquals(1, files.getCount());
        pick(files, "stock.csv");
        viewerOpened(importer, "stock.csv");
        press(DialogInterface.BUTTON_NEGATIVE);

        ExportData exporter = Robolectric.buildActivity(ExportData.class).setup().get();
        // The export screen's preview lists the same files and opens the picked one in the same
        // way.
        pick(list(exporter, R.id.button_preview_transaction_file, R.id.dialoglistPreview), "stock.csv");
        viewerOpened(exporter, "stock.csv");
        press(DialogInterface.BUTTON_NEGATIVE);

        // Without mounted storage the scan finds nothing and asks for storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertNull(list(exporter, R.id.button_preview_transaction_file, R.id.dialoglistPreview));
        assertEquals(app.getString(R.string.provide_storage_permissions), toast());
        for (int i = 0; i < 100 && toast().equals(app.getString(R.string.provide_storage_permissions)); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(app.getString(R.string.no_csv_files), toast());
    }
}
