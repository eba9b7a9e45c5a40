/*
 * Launches the app under Robolectric without naming a class, by resolving whichever activity the
 * manifest marks MAIN/LAUNCHER. It drives that activity through setup, walks its decor view to
 * print the visible texts, and draws the same view into a bitmap saved as PNG. NATIVE graphics
 * mode is what lets the draw produce real pixels rather than an empty bitmap.
 */
package ankit.inventory.ankitarora.inventorymanagementsimple;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: launches the activity the manifest declares MAIN/LAUNCHER in
 * Robolectric, prints the texts its screen shows and saves a screenshot of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // setPackage limits the lookup to this app. If nothing matches, resolveActivity returns
        // null and the next line throws NullPointerException.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
        // asSubclass throws ClassCastException if the resolved class is not an Activity. setup()
        // runs create, start, postCreate, resume and visible, so the views are laid out and sized
        // before they are drawn.
        Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch)
                .setup().get();
        View root = activity.getWindow().getDecorView();
        System.out.println("Started " + info.activityInfo.name + "; the screen shows:");
        printTexts(root);

        // The bitmap's size comes from the laid-out decor view; a width or height of zero would
        // make createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path can be overridden with the screenshot system property. The default is relative
        // to the working directory, and FileOutputStream does not create a missing parent folder.
        File png = new File(System.getProperty("screenshot", "target/main-screen.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality argument of 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot saved to " + png);
    }

    /**
     * Walks the tree depth first and prints each non-empty TextView in layout order with a
     * two-space indent. Buttons are TextViews, so their labels are printed too. Only the view's
     * own visibility is checked, so a visible TextView inside a hidden parent is still printed.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
