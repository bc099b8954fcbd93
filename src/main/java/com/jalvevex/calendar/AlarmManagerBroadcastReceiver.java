/*
 * Schedules, cancels and handles the repeating reminder alarm. setAlarm counts back from the cycle
 * date given by CalendarHelper by the chosen number of days, moves a time already past one period
 * ahead, and repeats every period length. After a device boot, onReceive reschedules from saved
 * preferences. When the alarm fires, onReceive sets alarm_show in the "SharedData" preferences and
 * opens ActivityInfo.
 */
package com.jalvevex.calendar;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {
 	
	/**
	 * 86,400,000 ms per day. Multiplying int day counts by it gives long results.
	 */
	public final long dayMillis = 24 * 60 * 60 * 1000;
 	
 	String message = "no message";
 	String prefsName = "SharedData";
 	/**
 	 * The toasts below appear only when this exceeds 3; it starts at 0.
 	 */
 	int toastLevel = 0;
 	
 	SharedPreferences dataPrefs, defaultPrefs;
 	
 	public static void cancelAlarm(Context context) {
        // Pending intents are matched by component and request code, ignoring extras, so this
        // cancels the alarm set by setAlarm even though that intent carries an extra.
        Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);

        // And cancel the alarm.
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
    }
 	
 	//schedules a repeating reminder relative to the cycle calendar, repeating every period length
	public void setAlarm(Context context, String alarmMsg, int alarmDays, int isAccordingToPeriod, int hour, int min) {
		
		message = alarmMsg;
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
		intent.putExtra("onetime", Boolean.FALSE);
    	PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
    	
    	CalendarHelper cycleStore = CalendarHelper.getInstance(context);
    	// Period length in days times dayMillis; 28 days is 2,419,200,000 ms. It serves both as
    	// the one-time shift and as the repeat interval.
    	long periodMillis = cycleStore.periodLength * dayMillis;
    	// With no marked date there is no cycle to count from, so there is no reminder.
    	if (cycleStore.markedDates.isEmpty()) {
    		cancelAlarm(context);
    		return;
    	}
    	Calendar calendar = cycleStore.cycleCalendar();
    	
    	calendar.set(Calendar.HOUR_OF_DAY, hour);
    	calendar.set(Calendar.MINUTE, min);
    	
    	// Choice 1 counts back from the cycle date alone. Choice 2 also adds luteal length plus 4,
    	// and choice 3 adds luteal length. With luteal 14 and 3 days set, choice 2 goes back 21
    	// days.
    	switch (isAccordingToPeriod) {
	    	case 1:
	    		break;
	    	case 2:
	    		alarmDays += cycleStore.lutealLength + 4;
	    		break;
	    	case 3:
	    		alarmDays += cycleStore.lutealLength;
	    		break;
    	}
		
    	long alarmDaysMillis = alarmDays * dayMillis; 
		
		long alarmTime = calendar.getTimeInMillis() - alarmDaysMillis;
		
		Calendar currentTime = Calendar.getInstance();
		
		// Only one period is added: a time 2 days in the past with a 28-day period moves to 26
		// days ahead.
		if (alarmTime < currentTime.getTimeInMillis()) {
			alarmTime += periodMillis;
		}
		
		Date validityDate = new Date(alarmTime);
    	String message = context.getString(R.string.alarm) +" "+ context.getString(R.string.was_set)+" ";
    	if(toastLevel>3) {
    		Toast.makeText(context, message + validityDate.toString(), Toast.LENGTH_LONG).show();
    	}
    	
    	alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime, periodMillis, alarmIntent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		dataPrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		//message text
		String msg = dataPrefs.getString("alarmMsg", "Alarm");
		
		//get preferences values from shared prefs
		int alarmDays = defaultPrefs.getInt("alarm_days", 3);
		int alarmHour = defaultPrefs.getInt("alarm_hour", 18);
		int alarmMin = defaultPrefs.getInt("alarm_min", 30);
		
		String isAccordingToPeriodS = defaultPrefs.getString("pref_reminder", "0");

		// A boot broadcast only reschedules; any other broadcast is handled as the alarm firing.
		if (intent!=null && intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			// As the settings screen does, a reminder is scheduled only when one is chosen.
			if (!isAccordingToPeriodS.equals("0"))
				setAlarm(context, msg, alarmDays, Integer.parseInt(isAccordingToPeriodS), alarmHour, alarmMin);
			
			if(toastLevel>3)
				Toast.makeText(context, "Alarm Set", Toast.LENGTH_SHORT).show();
		} else {
			
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			//Acquire the lock
			PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "YOUR TAG");
			// The partial wake lock keeps the CPU running while the activity is started; it is
			// released at the end.
			wl.acquire();

			Bundle extras		= intent.getExtras();
			StringBuilder msgStr= new StringBuilder();

			if(extras!=null && extras.getBoolean("onetime", Boolean.FALSE)) { //Make sure this intent has been sent by the one-time timer button.
				msgStr.append("One time Timer : ");
			}
			
			SimpleDateFormat formatter= new SimpleDateFormat("hh:mm:ss a");
			msgStr.append(formatter.format(new Date()));
			
			if(toastLevel>3)
				Toast.makeText(context, msgStr, Toast.LENGTH_LONG).show();
			
			//flag that the alarm went off
			SharedPreferences.Editor peditor = dataPrefs.edit();
			
			peditor.putBoolean("alarm_show", true);
			peditor.commit();
			
	        //open the menu activity in a new task
	        Intent menuIntent = new Intent(context, ActivityInfo.class);
	        menuIntent.putExtra("alarm", true);
	        String logMessage = "I was awaken at: " + msgStr.toString();
	        menuIntent.putExtra("message", logMessage);
	        // Starting an activity from a receiver's context requires FLAG_ACTIVITY_NEW_TASK.
	        menuIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(menuIntent);
			
			//Release the lock
	        wl.release();
			
		}
		
	}
}
