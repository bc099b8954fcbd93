/*
 * Home screen that sets up its ad slots, then sends each of four image buttons to its own
 * activity: settings, records, calendar or preferences. It opens the private "SharedData" file,
 * where onResume looks for a pending reminder flag and shows the stored message once. Options menu
 * items are passed to MenuActionHandler.
 */
package com.jalvevex.calendar;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;

public class ActivityInfo extends BaseActivity implements View.OnClickListener, OptionsMenuCallbacks {
	  MenuActionHandler menuNavigator;
	  ImageButton settingsButton;
	  ImageButton calendarButton;
	  ImageButton recordButton;
	  ImageButton preferencesButton;
	  SharedPreferences prefs;
	  /**
	   * The same file name the calendar screen uses, so both read one shared store.
	   */
	  String prefsName = "SharedData";
	  

	  @Override
	  public void onClick(View v)
	  {
		  // Ids other than the four buttons fall through and do nothing.
		  int id = v.getId();
	      switch(id){
	          case R.id.bSettings:
	        	  startActivity(new Intent(ActivityInfo.this, ActivitySettings.class));
	              break;
	          case R.id.bRecord:
	        	  startActivity(new Intent(ActivityInfo.this, ActivityRecord.class));
	        	  break;
	          case R.id.bCalend:
	        	  startActivity(new Intent(ActivityInfo.this, ActivityCalendar.class));
	        	  break;
	          case R.id.bPreferences:
	        	  startActivity(new Intent(ActivityInfo.this, ActivityPreferences.class));
	        	  break;
	      }
	  }  
	  
	  /**
	   * The layout is set and the ad views looked up before super.onCreate. prefs is opened here,
	   * before onResume first reads it.
	   */
	  protected void onCreate(Bundle icicle)
	  {
		  applyTheme();
		   
		    setContentView(R.layout.activity_information);
		  
		    adView = (AdView) findViewById(R.id.info_adView);
		    facebookBannerContainer = (FrameLayout) findViewById(R.id.fb_banner_ad);
		    
		    nativeAdContainer = (FrameLayout) findViewById(R.id.native_ad_container);
		    nativeExpressAdView = (NativeExpressAdView) findViewById(R.id.adViewExpress);
		    
		    // Uses a different ad layout and placement from the calendar screen, which uses
		    // R.layout.ad_unit_row and 1.
		    adUnitLayout = R.layout.ad_unit;
		    adPlacement = 0;
		    super.onCreate(icicle);
		    currentActivity = this;
		    screenName = ActivityInfo.class.getSimpleName();
		    adStatus = getAdStatus(this);
		  
		    menuNavigator = new MenuActionHandler(this);
		  
		    settingsButton = (ImageButton) findViewById(R.id.bSettings);
		    settingsButton.setOnClickListener(this);
		    
		    calendarButton = (ImageButton) findViewById(R.id.bCalend);
		    calendarButton.setOnClickListener(this);
		    
		    recordButton = (ImageButton) findViewById(R.id.bRecord);
		    recordButton.setOnClickListener(this);
		    
		    preferencesButton = (ImageButton) findViewById(R.id.bPreferences);
		    preferencesButton.setOnClickListener(this);
		    
		    prefs =  getSharedPreferences(prefsName, MODE_PRIVATE);
		    
		    facebookNativeId = getResources().getString(R.string.facebook_native_id);
		  }
	  
	  
	  
	  
	  @Override
	  public boolean onCreateOptionsMenu(Menu menu)
	  {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.info, menu);
	    
	    return true;
	  }
	  
	  protected void onDestroy()
	  {
	    super.onDestroy();
	  }
	  
	  @Override
	  public boolean onOptionsItemSelected(final MenuItem item)
	  {
	    // Every item is reported as handled, whatever handleItem does with it.
	    menuNavigator.handleItem(this, item);
	    return true;
	  }
	  
	  protected void onPause()
	  {
	    super.onPause();
	  }
	  
	  public void onRestart()
	  {
	    super.onRestart();
	  }
	  
	  protected void onResume()
	  {
	    super.onResume();
	    // The reminder went off: show its text once.
	    if (prefs.getBoolean("alarm_show", false)) {
	    	// The flag is cleared with a synchronous commit before the dialog is built, so a later
	    	// onResume, such as after rotation, finds it false. A missing "alarmMsg" shows an
	    	// empty message.
	    	prefs.edit().putBoolean("alarm_show", false).commit();
	    	new AlertDialog.Builder(this).setMessage(prefs.getString("alarmMsg", ""))
	    			.setPositiveButton(R.string.ok, null).show();
	    }
	  }
	  
	  public void onStart()
	  {
	    super.onStart();
	  }
	  
	  public void onStop()
	  {
	    super.onStop();
	  }
	}
