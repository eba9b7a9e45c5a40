/*
 * Shows the activity_help layout with a banner ad and an up arrow in the action bar; any menu item
 * or the back key closes it.
 */
package ankit.inventory.ankitarora.inventorymanagementsimple;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class Help extends AppCompatActivity {

    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        ActionBar actionBar = getSupportActionBar();
        try {
            // A theme without an action bar makes getSupportActionBar return null; the exception
            // is caught and a toast shown.
            actionBar.setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            Toast.makeText(MyApp.getContext(), "Not Supported", Toast.LENGTH_SHORT).show();
        }

        mAdView = (AdView) findViewById(R.id.adView_help);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Finishes for every item, including the up arrow.
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
