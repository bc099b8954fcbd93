/*
 * Lets the user set cycle length, bleeding length and luteal length, and mark or unmark a picked
 * date in the shared CalendarHelper store. The plus and minus buttons only move a seek bar.
 * onProgressChanged then recomputes the day count from the bar and commits it to the "SharedData"
 * preferences. Both paths clamp bleeding to period minus luteal. onCreate loads the counts from
 * the store, onStart pushes them into the bars, and onResume points the picker at today. onPause
 * saves the cycle, copies the values to other storage, and rebuilds or cancels the reminder alarm.
 */
package com.jalvevex.calendar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.device.ads.AdLayout;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Iterator;

public class ActivitySettings extends BaseActivity implements View.OnClickListener, DatePicker.OnDateChangedListener, SeekBar.OnSeekBarChangeListener, OptionsMenuCallbacks {
	
	SeekBar periodSeekBar, bleedingSeekBar, lutealSeekBar;
	TextView periodText, bleedingText, lutealText, dayOfWeekText;
	ImageButton helpButton, openPanelButton, closePanelButton, periodMinusButton, 
	                            periodPlusButton, bleedingMinusButton, bleedingPlusButton, 
	                              lutealMinusButton, lutealPlusButton;
	Button showCalendarButton, removeButton, addButton;
	
	//confirmation dialog for removing the selected date
	AlertDialog.Builder alertBuilder;
	AlertDialog removeDialog;
	
	/**
	 * The same preferences file holds the alarmMsg text and the alarm_show flag that
	 * AlarmManagerBroadcastReceiver reads and writes.
	 */
	String prefsName = "SharedData";
	SharedPreferences prefs;
	
	MenuActionHandler menuHandler;
	
	DatePicker datePicker;
	CalendarHelper cycleStore;

	/**
	 * The day counts being edited; they are loaded from cycleStore in onCreate and kept inside the
	 * min/max ranges below by the button checks and the seek-bar offsets.
	 */
	int periodDays, bleedingDays, lutealDays;
	LinearLayout advancedLayout, lutealPanel;
	
	/**
	 * Each seek bar's progress is its day count minus its minimum, so progress 0 means minPeriod
	 * (20) days and a count of 28 sits at progress 8.
	 */
	final int minPeriod = 20, maxPeriod = 45, minBleeding = 2, maxBleeding = 7, minLuteal = 10, maxLuteal = 16,
			  startYear = 2015, startMonth = Calendar.DECEMBER, startDay = 1;
	/**
	 * These are used until onResume picks today's date. Calendar months are zero-based.
	 */
	int selectedYear = startYear, selectedMonth = startMonth, selectedDay = startDay;
	
	/**
	 * Writes all three counts to their labels and seek bars. Setting a bar to a new value fires
	 * onProgressChanged, which recomputes the count from that bar and commits it to prefs, so this
	 * call also persists the values.
	 */
	private void updateLabels () {
		periodText.setText(String.valueOf(periodDays) + " " + getString(R.string.days));
		bleedingText.setText(String.valueOf(bleedingDays) + " " + getString(R.string.days));
		lutealText.setText(String.valueOf(lutealDays) + " " + getString(R.string.days));
		periodSeekBar.setProgress(periodDays - minPeriod);
		bleedingSeekBar.setProgress(bleedingDays - minBleeding);
		lutealSeekBar.setProgress(lutealDays - minLuteal);
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
		//Add remove current date
		case R.id.bAdd:
			// Each action button first saves the current lengths to the store. Add and Remove then
			// swap places, so only the action that applies to the selected date is shown.
			cycleStore.saveCycle(periodDays, bleedingDays, lutealDays);
			cycleStore.addDate(selectedYear, selectedMonth, selectedDay);
			addButton.setVisibility(View.GONE);
			removeButton.setVisibility(View.VISIBLE);
			Toast.makeText(this, getResources().getString(R.string.date_added), Toast.LENGTH_LONG).show();
			break;
		case R.id.bRemove:
			cycleStore.saveCycle(periodDays, bleedingDays, lutealDays);
			// Nothing is removed here; removal happens only when OK is pressed in the dialog built
			// in onCreate.
			removeDialog.show();			
			break;
		case R.id.bShowCalendar:
			cycleStore.saveCycle(periodDays, bleedingDays, lutealDays);
			startActivity(new Intent(this, ActivityCalendar.class));
			
			break;
		
		//settings up and down
		case R.id.btPeriodMin:
			// The bound check keeps the count in range. The setProgress call fires
			// onProgressChanged, which recomputes periodDays from the bar and commits it; the
			// other plus and minus cases work the same way.
			if (periodDays > minPeriod) {
				periodDays--;
				periodSeekBar.setProgress(periodDays - minPeriod);
			}
			
			break;
			
		case R.id.btPeriodPlus:
			if (periodDays < maxPeriod) {
				periodDays++;
				periodSeekBar.setProgress(periodDays - minPeriod);
			}
			
			break;
		case R.id.btBloodMin:
			if (bleedingDays > minBleeding) {
				bleedingDays--;
				bleedingSeekBar.setProgress(bleedingDays - minBleeding);
			}
			
			break;
			
		case R.id.btBloodPlus:
			if (bleedingDays < maxBleeding) {
				bleedingDays++;
				bleedingSeekBar.setProgress(bleedingDays - minBleeding);
			}
			
			break;
		// Open and close swap the advanced options with the luteal panel, so only one of them is
		// visible at a time.
		case R.id.btOpenPanel:
			advancedLayout.setVisibility(View.GONE);
			lutealPanel.setVisibility(View.VISIBLE);
			break;
		case R.id.btClosePanel:
			advancedLayout.setVisibility(View.VISIBLE);
			lutealPanel.setVisibility(View.GONE);
			break;
		
		case R.id.btLutealMin:
			if (lutealDays > minLuteal) {
				lutealDays--;
				lutealSeekBar.setProgress(lutealDays - minLuteal);
			}
			
			break;
			
		case R.id.btLutealPlus:
			if (lutealDays < maxLuteal) {
				lutealDays++;
				lutealSeekBar.setProgress(lutealDays - minLuteal);
			}
			
			break;
		
		case R.id.btLutealHelp:
			// Opens the link from the string resource in whichever app handles ACTION_VIEW for it.
			String url = getString(R.string.luteal_link);
			
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
			
			break;
		}
		//bleedingDays can't exceed period minus luteal days
		if (bleedingDays > periodDays - lutealDays) {
			bleedingDays = periodDays - lutealDays;
			updateLabels();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// applyTheme runs before the layout is inflated, and the inherited ad view fields are
		// assigned before super.onCreate runs.
		applyTheme();
		
		setContentView(R.layout.activity_settings);

		amazonAdView = (AdLayout) findViewById(R.id.amazonAdView);
		nativeAdContainer = (FrameLayout) findViewById(R.id.native_ad_container);
		nativeExpressAdView = (NativeExpressAdView) findViewById(R.id.adViewExpress);
		facebookBannerContainer = (FrameLayout) findViewById(R.id.fb_banner_ad);
		adView = (AdView) findViewById(R.id.adView2);
		
		super.onCreate(savedInstanceState);

		// These BaseActivity fields describe this screen and its ad setup.
		currentActivity  = this;
		screenName = this.getClass().getSimpleName();
		adStatus = getAdStatus(this);
		adUnitLayout=R.layout.ad_unit_row;
		
		menuHandler = new MenuActionHandler(this);
		
		periodSeekBar = (SeekBar) findViewById(R.id.seekBarPeriod);
		periodSeekBar.setOnSeekBarChangeListener(this);
				
		bleedingSeekBar = (SeekBar) findViewById(R.id.seekBarBlood);
		bleedingSeekBar.setOnSeekBarChangeListener(this);
		
		lutealSeekBar = (SeekBar) findViewById(R.id.seekBarLuteal);
		lutealSeekBar.setOnSeekBarChangeListener(this);
		
		showCalendarButton = (Button) findViewById(R.id.bShowCalendar);
		showCalendarButton.setOnClickListener(this);
		
		removeButton = (Button) findViewById(R.id.bRemove);
		removeButton.setOnClickListener(this);
		
		addButton = (Button) findViewById(R.id.bAdd);
		addButton.setOnClickListener(this);
		
		helpButton = (ImageButton) findViewById(R.id.btLutealHelp);
		helpButton.setOnClickListener(this);
		
		openPanelButton = (ImageButton) findViewById(R.id.btOpenPanel);
		openPanelButton.setOnClickListener(this);
		
		closePanelButton = (ImageButton) findViewById(R.id.btClosePanel);
		closePanelButton.setOnClickListener(this);
		
		advancedLayout = (LinearLayout) findViewById(R.id.advancedOptions);
		lutealPanel = (LinearLayout) findViewById(R.id.lutealPanel);
		
		periodMinusButton = (ImageButton) findViewById(R.id.btPeriodMin);
		periodMinusButton.setOnClickListener(this);
		
		periodPlusButton = (ImageButton) findViewById(R.id.btPeriodPlus);
		periodPlusButton.setOnClickListener(this);
		
		bleedingMinusButton = (ImageButton) findViewById(R.id.btBloodMin);
		bleedingMinusButton.setOnClickListener(this);
		
		bleedingPlusButton = (ImageButton) findViewById(R.id.btBloodPlus);
		bleedingPlusButton.setOnClickListener(this);
		
		lutealMinusButton = (ImageButton) findViewById(R.id.btLutealMin);
		lutealMinusButton.setOnClickListener(this);
		
		lutealPlusButton = (ImageButton) findViewById(R.id.btLutealPlus);
		lutealPlusButton.setOnClickListener(this);
		
		datePicker = (DatePicker) findViewById(R.id.datePicker1);
		
		periodText = (TextView) findViewById(R.id.tvPeriod);
		bleedingText = (TextView) findViewById(R.id.tvBleeding);
		lutealText = (TextView) findViewById(R.id.tvLuteal);
		dayOfWeekText = (TextView) findViewById(R.id.tvDayOfWeek);
		
		prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
		
    	// The counts come from the shared store, not from the seek bars; onStart later pushes them
    	// into the bars through updateLabels.
    	cycleStore = CalendarHelper.getInstance(this);
    	
        periodDays 		= cycleStore.periodLength;
        bleedingDays 	= cycleStore.bleedingLength;
        lutealDays 		= cycleStore.lutealLength;
		
    	alertBuilder=new AlertDialog.Builder(this);
    	// OK rebuilds the selected date and removes it using the same day-number conversion that
    	// onDateChanged uses for its lookup, then shows Add again.
    	alertBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				Calendar selected = Calendar.getInstance();
				selected.set(selectedYear, selectedMonth, selectedDay);
				cycleStore.removeDate(CalendarHelper.toDayNumber(selected));
				removeButton.setVisibility(View.GONE);
				addButton.setVisibility(View.VISIBLE);
			}                                                

			
    	});
    	// Cancel only closes the dialog, so the date stays marked.
    	alertBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {													
			public void onClick(DialogInterface dialog, int which) {
			}    
    	});
    	alertBuilder.setTitle(R.string.remove_ask);
    	removeDialog = alertBuilder.create();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.settings, menu);
		return true;
	}
	
	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		
		//get calendar
		Calendar cal = Calendar.getInstance();
        // Only year, month and day are changed, so DAY_OF_WEEK reflects the picked date. The
        // default branch shows the today text if DAY_OF_WEEK returns any other value.
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, monthOfYear);
        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        
        String dayOfWeek = "";
        
		switch (cal.get(Calendar.DAY_OF_WEEK)) {
			case Calendar.SUNDAY:
				dayOfWeek = getString(R.string.sunday);
				break;
			case Calendar.MONDAY:
				dayOfWeek = getString(R.string.monday);
				break;
			case Calendar.TUESDAY:
				dayOfWeek = getString(R.string.tuesday);
				break;
			case Calendar.WEDNESDAY:
				dayOfWeek = getString(R.string.wednesday);
				break;
			case Calendar.THURSDAY:
				dayOfWeek = getString(R.string.thursday);
				break;
			case Calendar.FRIDAY:
				dayOfWeek = getString(R.string.friday);
				break;
			case Calendar.SATURDAY:
				dayOfWeek = getString(R.string.saturday);
				break;
			default:
				dayOfWeek = getString(R.string.today);
				break;
		}
		
		dayOfWeekText.setText(dayOfWeek);
        
		// Add, Remove and onPause all read these fields, so they must follow every change in the
		// picker.
		selectedYear = year;
		selectedMonth = monthOfYear;
		selectedDay = dayOfMonth;
		
		//look the selected day up among the marked dates
		Calendar selected = Calendar.getInstance();
		selected.set(year, monthOfYear, dayOfMonth);
		// A linear scan of the stored day numbers. An empty set skips the loop and leaves the date
		// unmarked.
		long dayNumber = CalendarHelper.toDayNumber(selected);
		boolean marked = false;
		if (cycleStore.markedDates.size() > 0) {
			Iterator<Long> iterator = cycleStore.markedDates.iterator();
			while (iterator.hasNext()) {
				if (dayNumber == iterator.next().longValue()) {
					marked = true;
					break;
				}
			}
		}
		
		//if date is marked already show remove button
		if (marked) {
			removeButton.setVisibility(View.VISIBLE);
			addButton.setVisibility(View.GONE);
		} else {
			removeButton.setVisibility(View.GONE);
			addButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item is passed to MenuActionHandler and reported as handled by returning true.
		menuHandler.handleItem(this, item);		
		return true;
	}
	
	@Override
	protected void onPause() {
		
		// Saving here keeps the lengths in the store even when no button was pressed before
		// leaving the screen.
		cycleStore.saveCycle(periodDays, bleedingDays, lutealDays);
		
		String stringData ="";
		// Semicolon-separated text for the private file. Period 28 and bleeding 5 on 1 December
		// 2015 give "28;5;2015;11;1;", because months are zero-based.
		stringData += String.valueOf(periodDays)+";"+String.valueOf(bleedingDays)+";"+String.valueOf(selectedYear)+";"+String.valueOf(selectedMonth)+";"+String.valueOf(selectedDay)+";";
		SharedPreferences preferences =  getApplicationContext().getSharedPreferences("Settings",Context.MODE_PRIVATE);
			
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("period", periodDays);
		editor.putInt("bleeding", bleedingDays);
		editor.putInt("year", selectedYear);
		editor.putInt("month", selectedMonth);
		editor.putInt("day", selectedDay);
		// commit writes before it returns. A failed file write only prints its stack trace, so
		// onPause still goes on to the alarm setup.
		editor.commit();
		
		try {
			FileOutputStream fos = openFileOutput("myfile.txt", Context.MODE_PRIVATE);
			fos.write(stringData.getBytes());
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		AlarmManagerBroadcastReceiver alarm = new AlarmManagerBroadcastReceiver();
		
		if (prefs == null) {
			prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
		}
		
		SharedPreferences.Editor peditor = prefs.edit();
				
		// Reminder settings come from the default preferences. A missing alarm_days counts as 0,
		// and hour and minute default to 18:30.
		int alarmDays = settings.getInt("alarm_days", 0);
		int alarmHour = settings.getInt("alarm_hour", 18);
		int alarmMin = settings.getInt("alarm_min", 30);
		
		//create custom message
		int isAccordingToPeriod = Integer.parseInt(settings.getString("pref_reminder", "0"));
		String [] items = getResources().getStringArray(R.array.reminders);
		Context context = getApplicationContext();
		
		String itIs = context.getString(R.string.it_is) + " ";
		String days = context.getString(R.string.days) + " ";
		String before = context.getString(R.string.before) + " ";
		String repeated =  items[isAccordingToPeriod];
		String alarmDaysMsg = String.valueOf(alarmDays) + " ";
		String setDate = context.getString(R.string.set_date);
		String begins = context.getString(R.string.begins) + " ";
		String today = context.getString(R.string.today);
		
		// With 3 days the message joins the it-is text, "3 ", the lower-cased days and before
		// texts, the lower-cased reminder item and a full stop. With 0 days it becomes the item
		// followed by the begins and today texts.
		String alarmMsg = itIs + alarmDaysMsg + days.toLowerCase() + before + repeated.toLowerCase() + ".";
		
		
		if (alarmDays == 0) {
			alarmMsg = repeated + begins.toLowerCase() + today.toLowerCase() + ".";
		}
		
		if (isAccordingToPeriod == 1) {
			alarmMsg += " " + setDate;
		}	
		
		//save alarm text to shared prefs
		peditor.putString("alarmMsg", alarmMsg);
		
		//schedule the reminder only when one is chosen, otherwise cancel it
		if (isAccordingToPeriod > 0) {
			// The same message is also left in prefs, where the receiver reads it back when it
			// reschedules after a reboot.
			alarm.setAlarm(context, alarmMsg, alarmDays, isAccordingToPeriod, alarmHour, alarmMin);
		} else {
			AlarmManagerBroadcastReceiver.cancelAlarm(context);
		}
		
		// The message is committed after the alarm is scheduled, and super.onPause runs last.
		peditor.commit();
		
		super.onPause();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
		switch (seekBar.getId()) {
		 case R.id.seekBarPeriod: 
			 // Progress is an offset from the minimum, so progress 8 on the period bar means 28
			 // days. Each change, whether from the user or from setProgress, is committed to prefs
			 // right away.
			 periodDays = progress + minPeriod;
			 periodText.setText(String.valueOf(periodDays) + " " + getString(R.string.days));
			 
			//update preferences
			prefs.edit().putInt("period", periodDays).commit();
			
			 break;
		 case R.id.seekBarBlood:
			 bleedingDays = progress + minBleeding;
			 bleedingText.setText(String.valueOf(bleedingDays) + " " + getString(R.string.days));
			 //update preferences
			prefs.edit().putInt("bleeding", bleedingDays).commit();
			 
			 break;
		 case R.id.seekBarLuteal:
			 lutealDays = progress + minLuteal;
			 lutealText.setText(String.valueOf(lutealDays) + " " + getString(R.string.days));
			 //update preferences
			 prefs.edit().putInt("luteal", lutealDays).commit();
			 
			 break;
		}
		
		//bleedingDays can't exceed period minus luteal days
		if (bleedingDays > periodDays - lutealDays) {
			bleedingDays = periodDays - lutealDays;
			updateLabels();
		}
	}

	/**
	 * Only progress changes matter, so touch start and touch stop need no handling.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	
	@Override 
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		//get calendar
		super.onResume();
		Calendar calendar = Calendar.getInstance();
		// The picker is reset to today on every resume, so a date chosen before leaving the screen
		// is not kept; init also registers this activity as the date listener.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), this);
		
		selectedYear = calendar.get(Calendar.YEAR);
		selectedMonth = calendar.get(Calendar.MONTH);
		selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
		// A clock year before 2000 is replaced by startYear in the fields only; the picker keeps
		// the clock's date.
		if (selectedYear < 2000) {
			selectedYear = startYear;
		}
		
		// Called directly so the weekday label and the Add/Remove buttons match the starting date.
		onDateChanged(datePicker, selectedYear, selectedMonth, selectedDay);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// onStart runs after onCreate and before onResume, so the bars show the loaded counts
		// before any date is picked.
		updateLabels();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
}
