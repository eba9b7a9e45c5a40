package ankit.inventory.ankitarora.inventorymanagementsimple;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * zxing's scanner screen, locked to portrait by its manifest entry.
 */
public class CaptureActivityPortrait extends CaptureActivity {
}
