package ankit.inventory.ankitarora.inventorymanagementsimple;

import android.app.Application;
import android.content.Context;

/**
 * The application; it keeps its own context so screens, receivers and utilities can build their
 * database helper without one of their own.
 */
public class MyApp extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
