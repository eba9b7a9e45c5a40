/*
 * Robolectric tests that start the app the way a launcher would. The activity that answers the
 * launcher intent is found through the package manager. Each of its buttons must start an activity
 * whose key view exists and is visible. The help screen is checked on its own: it must have an
 * action bar and must finish when its up action is handled.
 */
package ankit.inventory.ankitarora.inventorymanagementsimple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    /** Job 1: the launcher activity opens, and each of its buttons opens its screen with its views. */
    @Test
    public void launcherOpensMainScreenAndEveryScreen() throws Exception {
        // The intent is limited to the app's own package, so only its manifest's launcher entry
        // can match.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // resolveActivity returns null when no activity matches, and the next line fails in that
        // case.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        assertNotNull(info);
        // The class comes from the resolved entry, so the test follows whichever activity the
        // manifest marks as the launcher.
        Activity main = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup().get();

        // The two arrays are paired by index: button i must open a screen that holds views[i].
        int[] buttons = {R.id.button_manage_items, R.id.button_manage_transactions, R.id.button_transaction_history,
                R.id.button_out_of_stock_items, R.id.button_import_data, R.id.button_export_data,
                R.id.button_settings, R.id.button_help};
        int[] views = {R.id.tableLayoutItems, R.id.tableTransactions, R.id.tableTransactionsList,
                R.id.tableOutOfStockList, R.id.button_import_transaction, R.id.button_export_transaction,
                R.id.switch_enable_date, R.id.adView_help};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // Each click must start exactly one activity. If nothing is started, opened is null
            // and the next line throws.
            Intent opened = shadowOf(main).getNextStartedActivity();
            // The started activity is built with the same intent, so any extras reach it.
            Activity screen = Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName())
                    .asSubclass(Activity.class), opened).setup().get();
            View view = screen.findViewById(views[i]);
            // If the view is missing, the failure message names the screen's class.
            assertNotNull(opened.getComponent().getClassName(), view);
            assertEquals(View.VISIBLE, view.getVisibility());
        }
    }

    /** Job 14: the help screen opens and its up button closes it. */
    @Test
    public void helpOpensAndCloses() {
        Help help = Robolectric.buildActivity(Help.class).setup().get();
        assertNotNull(help.getSupportActionBar());
        // Passed null, so the test relies on the handler finishing without reading the item.
        help.onOptionsItemSelected(null);
        assertTrue(help.isFinishing());
    }
}
