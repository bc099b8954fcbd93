/*
 * Shows the stored records as a table, one row per record id from CalendarHelper (a day number).
 * Each row gives the weekday and date, and the gap in days since the record listed before it.
 * Below the rows come the average duration, an add row and the ad views. The delete button on a
 * row first stores that row's id in selectedId, then shows one shared confirm dialog whose OK
 * button deletes that id and rebuilds the table. The table is rebuilt on every onResume and after
 * every delete.
 */
package com.jalvevex.calendar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.Calendar;
import java.util.List;

public class ActivityRecord extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, OptionsMenuCallbacks {
	AlertDialog dialog;
	AlertDialog.Builder dialogBuilder;
	MenuActionHandler menuHandler;
	Long selectedId;
	CalendarHelper store;
	SharedPreferences preferences;
	private TableLayout tableLayout;
	Button clearButton;
	LinearLayout scrollLayout;
	TextView avgDurationView;

	String prefsName = "SharedData";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		applyTheme();
		setContentView(R.layout.activity_record);
		// The ad fields and adPlacement are assigned before super.onCreate runs, so the base class
		// onCreate already sees them set.
		adView = (AdView) findViewById(R.id.fav_adView);
		facebookBannerContainer = (FrameLayout) findViewById(R.id.fb_banner_ad);
		nativeAdContainer = (FrameLayout) findViewById(R.id.native_ad_container);
		nativeExpressAdView = (NativeExpressAdView) findViewById(R.id.adViewExpress);
		adUnitLayout = R.layout.ad_unit_row;
		adPlacement = 1;

		// setContentView has already run, so findViewById below finds this layout's views.
		super.onCreate(savedInstanceState);

		currentActivity = this;
		screenName = this.getClass().getSimpleName();
		adStatus = getAdStatus(this);
		preferences = getApplicationContext().getSharedPreferences(prefsName, MODE_PRIVATE);
		store = CalendarHelper.getInstance(this);
		tableLayout = (TableLayout) findViewById(R.id.fav_tableLayout);
		scrollLayout = (LinearLayout) findViewById(R.id.fav_layoutScroll);
		avgDurationView = (TextView) findViewById(R.id.tvAvgDuration);
		clearButton = (Button) findViewById(R.id.bClearAllFavs);
		clearButton.setOnClickListener(this);

		menuHandler = new MenuActionHandler(this);
		// The dialog is built once and reused for every row: OK deletes whatever selectedId holds
		// at the moment it is pressed.
		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ActivityRecord.this.store.deleteRecord(selectedId);
				refreshRecordList();
			}
		});
		// Cancel only closes the dialog and leaves selectedId and the records unchanged.
		dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialogBuilder.setTitle(R.string.del_item);
		dialog = dialogBuilder.create();

		facebookNativeId = getResources().getString(R.string.facebook_native_id);
	}

	/**
	 * Clears the table and rebuilds it from store.getRecordIds(), so it can be called any number
	 * of times without duplicating rows.
	 */
	public final void refreshRecordList() {
		tableLayout.removeAllViews();
		List<Long> recordIds = store.getRecordIds();

		int count = 0;
		for (Long recordId : recordIds) {
			long timespan = 0;
			// The gap is this id minus the previous id in list order; ids 19000 then 19028 give
			// the second row 28, and the first row always keeps 0.
			if (count > 0) {
				timespan = recordIds.get(count) - recordIds.get(count - 1);
			}
			count++;
			String itemId = String.valueOf(recordId);

			// record ids are day numbers since the epoch
			Calendar calendar = Calendar.getInstance();
			// Turns a day number into epoch millis: day 1 gives 86,400,000 ms. The weekday is then
			// read in UTC, where the day number starts.
			calendar.setTimeZone(CalendarHelper.utc);
			calendar.setTimeInMillis(recordId * CalendarHelper.dayMillis);
			String dayOfWeek;
			// Calendar numbers weekdays from SUNDAY = 1 to SATURDAY = 7, which these cases follow.
			switch (calendar.get(Calendar.DAY_OF_WEEK)) {
			case 1:
				dayOfWeek = store.context.getString(R.string.sunday);
				break;
			case 2:
				dayOfWeek = store.context.getString(R.string.monday);
				break;
			case 3:
				dayOfWeek = store.context.getString(R.string.tuesday);
				break;
			case 4:
				dayOfWeek = store.context.getString(R.string.wednesday);
				break;
			case 5:
				dayOfWeek = store.context.getString(R.string.thursday);
				break;
			case 6:
				dayOfWeek = store.context.getString(R.string.friday);
				break;
			case 7:
				dayOfWeek = store.context.getString(R.string.saturday);
				break;
			default:
				dayOfWeek = "Today";
				break;
			}

			// Only a positive gap is shown as a day count; the first row, and any id not larger
			// than the one before it, show the n/a text.
			String timespanStr = getResources().getString(R.string.n_a);
			if (timespan > 0) {
				timespanStr = timespan + " " + getResources().getString(R.string.days);
			}
			String title = dayOfWeek + ", " + CalendarHelper.formatDate(recordId);

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View row = inflater.inflate(R.layout.row_record_list, null);

			TextView tvLabel = (TextView) row.findViewById(R.id.tvLabel);
			TextView tvDetails = (TextView) row.findViewById(R.id.tvDetails);
			// The raw id text is kept in the row so deleteClickListener can read it back from that
			// row alone.
			TextView tvDayNumber = (TextView) row.findViewById(R.id.idDiary);
			ImageButton deleteButton = (ImageButton) row.findViewById(R.id.btDelFavor);
			ImageButton addButton = (ImageButton) row.findViewById(R.id.btAddDiaryItem);
			// Every row shares the same listener objects; only the delete listener tells rows
			// apart, through the row's idDiary text.
			deleteButton.setOnClickListener(deleteClickListener);
			addButton.setOnClickListener(addRecordClickListener);

			tvLabel.setText(title);
			tvDayNumber.setText(itemId);
			tvDetails.setText(timespanStr);
			ImageButton infoButton = (ImageButton) row.findViewById(R.id.foodInfoButton);
			infoButton.setOnClickListener(infoClickListener);

			tableLayout.addView(row);
		}
		// The average comes from the store and is formatted to one decimal with spaces around it,
		// e.g. 27.46 becomes " 27.5 ".
		Double avgDuration = this.store.getAverageDuration();
		String avgDurationStr = String.format(" %.1f ", avgDuration);
		avgDurationView.setText(getString(R.string.avg_duration) + avgDurationStr + getString(R.string.days));
		// With no records, neither the add row nor the ad views are put in the table.
		if (recordIds.size() != 0) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View lastRow = inflater.inflate(R.layout.row_record_add, null);
			ImageButton addButton = (ImageButton) lastRow.findViewById(R.id.btAddDiaryItem);
			addButton.setOnClickListener(addRecordClickListener);
			tableLayout.addView(lastRow);
			// These same view instances are added again on each refresh; the removeAllViews call
			// at the top detaches them from the table first.
			tableLayout.addView(nativeAdContainer);
			tableLayout.addView(nativeExpressAdView);
			tableLayout.addView(adView);
		}
	}

	@Override
	public void onBackPressed() {
		// Finishes and opens the menu (ActivityInfo) explicitly instead of returning to whatever
		// screen came before.
		finish();
		Intent intent = new Intent(this, ActivityInfo.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// The clear-all button: removes every marked day.
		for (Long recordId : store.getRecordIds()) {
			// Each id is deleted one at a time, and the table is rebuilt once after the loop.
			store.deleteRecord(recordId);
		}
		refreshRecordList();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.registry, menu);
		return true;
	}

	public View.OnClickListener deleteClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The button must be a direct child of a LinearLayout that also holds idDiary, or the
			// cast or lookup fails.
			LinearLayout row = (LinearLayout) v.getParent();
			TextView tvDayNumber = (TextView) row.findViewById(R.id.idDiary);
			// The hidden field holds the record id as plain digits, so Long.valueOf parses it.
			// It must stay numeric text or this throws.
			// Read later by the dialog's OK button, so it has to be set before dialog.show().
			selectedId = Long.valueOf(tvDayNumber.getText().toString());
			dialog.show();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
		// The adapter's items must be Strings or this cast throws ClassCastException.
		final String item = (String) parent.getItemAtPosition(position);
		Toast.makeText(this, item, Toast.LENGTH_LONG).show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true whatever the item, so every selection counts as handled here.
		menuHandler.handleItem(this, item);
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding here keeps the table current when this screen comes back into view, including
		// after the screens the row buttons open.
		refreshRecordList();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public View.OnClickListener infoClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// No extras are put in the intent, so the calendar screen opens the same way whichever
			// row's button was pressed.
			Intent intent = new Intent(ActivityRecord.this, ActivityCalendar.class);
			startActivity(intent);
		}
	};

	public View.OnClickListener addRecordClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Both the per-row add buttons and the add row below the list use this listener; the
			// settings screen gets no row data.
			Intent intent = new Intent(ActivityRecord.this, ActivitySettings.class);
			startActivity(intent);
		}
	};

}
