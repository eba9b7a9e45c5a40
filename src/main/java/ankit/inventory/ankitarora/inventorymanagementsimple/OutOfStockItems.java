package ankit.inventory.ankitarora.inventorymanagementsimple;

import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import ankit.inventory.ankitarora.inventorymanagementsimple.database.Item;
import ankit.inventory.ankitarora.inventorymanagementsimple.database.MySqliteHelper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

/**
 * This class is used to display out of stock or low inventory items in the inventory on its own activity instance.
 */
public class OutOfStockItems extends AppCompatActivity {

	private AdView mAdView;
	MySqliteHelper dbHelper = new MySqliteHelper(MyApp.getContext());
	Button loadMoreButton = null;

	long pagePosition = 0;
	long totalPages = 0;
	long MAX_ITEMS = 30;
	long totalNumberOfItems = 0;
	int startPos = 0;

	boolean outOfStockItems = true;

	/**
	 * This method takes intent with a string extra. This extra value
	 * informs this activity method to load out of stock items if "true" is passed and
	 * otherwise, the method then loads low inventory items only. The layout then
	 * uses a pagination method of loading 30 items at a time .
	 * @param savedInstanceState the saved instance state
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_out_of_stock_items);

		final RadioButton outOfStockRadioButton = findViewById(R.id.radioButton_outOfStock);
		final RadioButton lowInventoryRadioButton = findViewById(R.id.radioButton_lowInventory);

		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			// Any value other than "true" selects low inventory items.
			if(bundle.getString("outOfStockNotification").equals("true")) {
				outOfStockItems = true;
				outOfStockRadioButton.setChecked(true);
			} else {
				outOfStockItems = false;
				lowInventoryRadioButton.setChecked(true);
			}
			getIntent().removeExtra("outOfStockNotification");
		}
		// After a rotation the extra is gone; the list follows the radio button that is restored.
		if(savedInstanceState != null) {
			outOfStockItems = savedInstanceState.getBoolean("outOfStockItems", true);
		}

		ActionBar actionBar = getSupportActionBar();
		try {
			actionBar.setDisplayHomeAsUpEnabled(true);
		} catch (Exception e) {
			Toast.makeText(MyApp.getContext(), "Not Supported", Toast.LENGTH_SHORT).show();
		}

		loadMoreButton = findViewById(R.id.buttonLoadMoreOutItems);

		//Adding google advertisement on the app for monetisation.
		mAdView = findViewById(R.id.adView_out_of_stock_items);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		init();
	}

	/**
	 * This method checks whether the radiobutton was clicked or not. dependeing upon that
	 * the boolean is set to its respective value and that informs the init method to load
	 * speficic instance of list, ie. low inventory items or out of stock items.
	 * @param view the clicked radio button
	 */
	public void onRadioButtonClicked(View view) {
		boolean checked = ((RadioButton) view).isChecked();

		switch(view.getId()) {
			// When unchecked, this case falls through to the next one, which also does nothing
			// because checked is false.
			case R.id.radioButton_outOfStock:
				if (checked) {
					outOfStockItems = true;
					break;
				}
			case R.id.radioButton_lowInventory:
				if (checked) {
					outOfStockItems = false;
				}
				break;
			default:
				break;
		}

		// Every click reloads from the first page, even when the already selected button is
		// clicked again.
		init();
	}

	/**
	 * This method adds an onclicklistener to button. when the button is clicked, this method
	 * will ask the database to load addditional 30 items to the table.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The listener is replaced on each resume; init has already run in onCreate, so totalPages
		// is set by the time it fires.
		loadMoreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The page advances before the check, so the offset is the new page times 30, e.g.
				// page 1 starts at item 30.
				pagePosition = pagePosition + 1;
				if (pagePosition < totalPages) {
					loadMoreButton.setVisibility(View.VISIBLE);
					loadSetOfItems((pagePosition * MAX_ITEMS), MAX_ITEMS);
				} else {
					loadMoreButton.setVisibility(View.GONE);
					Toast.makeText(MyApp.getContext(),
							getString(R.string.all_items_displayed), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	//logic to hadndle the back button click functionality
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		finish();
		return true;
	}

	//Finishes the activity when the back button is pressed.
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * This method is called the the activity is destroyed and the database conecctio is closed.
	 * It is imoortant to close the database connection as else will lead to memory leaks.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		dbHelper.closeDB();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("outOfStockItems", outOfStockItems);
	}

	/**
	 * This method loads additional items to the table layout. This is a data restricted layout
	 * as only 30 items are loaded in each pass of database command. It reads in the item name and
	 * items count and populates the table layout. The load is done using for loop which loops till startpos
	 * reaches the total number of entries in the items count.
	 * @param startPosition offset of the first item to load
	 * @param MAX_ITEMS_LOAD_LIMIT maximum number of items to load
	 */
	private void loadSetOfItems(long startPosition, long MAX_ITEMS_LOAD_LIMIT) {
		TableLayout table = findViewById(R.id.tableOutOfStockList);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final ArrayList<Item> data;
		if (outOfStockItems) {
			data = dbHelper.getAllOutOfStockItems(startPosition, MAX_ITEMS_LOAD_LIMIT);
		} else {
			data = dbHelper.getAllLowInventoryItems(startPosition, MAX_ITEMS_LOAD_LIMIT);
		}
		int lengthOfData = data.size();
		//Rows are added only while the start pos is below the total number of items
		//and there are still rows left in the loaded data.
		for (int i=0;startPos<totalNumberOfItems&&i<lengthOfData;i++) {
			View rowView = inflater.inflate(R.layout.rows_out_of_stock_items, null);

			ViewGroup row = (ViewGroup) rowView;

			TextView itemName = (TextView) row.getChildAt(0);
			itemName.setMovementMethod(new ScrollingMovementMethod());

			TextView itemCount = (TextView) row.getChildAt(1);
			itemCount.setMovementMethod(new ScrollingMovementMethod());

			String itemNameString = data.get(i).getItem_name();
			itemName.setText(itemNameString + "\n");
			itemCount.setText(data.get(i).getItem_count() + "\n");

			// Rows go in at startPos, which counts rows added since the last clear, so each new
			// page lands after the rows already shown.
			table.addView(rowView, startPos);

			startPos += 1;
		}
	}

	//Clears the table, reloads the first page and sets up the pagination.
	private void init() {
		TableLayout table = findViewById(R.id.tableOutOfStockList);
		//Important to remove all view all time.
		table.removeAllViews();
		// Reset together with the cleared table so insert positions and paging start again from
		// zero.
		startPos = 0;
		pagePosition = 0;

		if (outOfStockItems) {
			// The total must be set before the first load, because the row loop stops once
			// startPos reaches it.
			totalNumberOfItems = dbHelper.getNumberOfOutOfStockItems();
		} else {
			totalNumberOfItems = dbHelper.getNumberOfLowInventoryItems();
		}

		loadSetOfItems(0, MAX_ITEMS);


		// Ceiling division so a partial last page still counts, e.g. 65 items with 30 per page
		// gives 2 full pages plus 1, so 3 pages; 60 gives exactly 2, and 0 items gives 0.
		totalPages = (totalNumberOfItems
				% MAX_ITEMS == 0) ? totalNumberOfItems / MAX_ITEMS
				: totalNumberOfItems / MAX_ITEMS + 1;

		// The button shows only when there is more than one page, so exactly 30 items gives 1 page
		// and keeps it hidden.
		if ((pagePosition < totalPages) && (totalNumberOfItems > MAX_ITEMS)) {
			loadMoreButton.setVisibility(View.VISIBLE);
		} else {
			loadMoreButton.setVisibility(View.GONE);
		}
	}
}
