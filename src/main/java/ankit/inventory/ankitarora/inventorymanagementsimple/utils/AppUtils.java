/*
 * Checks whether the app holds the write-external-storage permission and, if it does not, asks the
 * user for it from the given activity.
 */
package ankit.inventory.ankitarora.inventorymanagementsimple.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import ankit.inventory.ankitarora.inventorymanagementsimple.MyApp;

import java.util.ArrayList;
import java.util.List;

public class AppUtils {

    /**
     * Request code passed to requestPermissions; the activity's onRequestPermissionsResult
     * receives it to match the answer.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;

    /**
     * Returns true when the permission is already granted; otherwise it starts the system request
     * and returns false at once, since the user's answer arrives later by callback.
     */
    public static boolean checkAndRequestPermissions(Activity activity) {
        int writeStoragePermission = ContextCompat.checkSelfPermission(MyApp.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(activity, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }
}
