/*
 * Shows one month of a cycle calendar with a colour legend and month navigation. onCreate looks up
 * views, opens the private "SharedData" file and the default preferences, and styles the legend.
 * It then gives calendarView a date range: the start comes from calendarData, and the end comes
 * from calendarData.getDate, with stored year, month and day as fallbacks. The previous and next
 * buttons move calendarView's month helper one step and rebuild its cells. onResume re-reads the
 * week start and holiday settings into calendarView before rebuilding. The static shadesEnabled
 * and defaultPreferences are set in onCreate and must be in place before styleBackground or
 * updateWeekdayVisibility run.
 */
package com.jalvevex.calendar;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.MonthDisplayHelper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amazon.device.ads.AdLayout;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.c_2;

import java.util.Calendar;
import java.util.Locale;

public class ActivityCalendar extends BaseActivity implements View.OnClickListener, CalendarView.CellTouchListener, OptionsMenuCallbacks
{
  /**
   * Read from the "shades_3d" default preference, true when absent, in onCreate only. When false,
   * styleBackground paints flat colours.
   */
  static boolean shadesEnabled;
  /**
   * Darkens a colour by dividing its HSV value by factor, keeping hue and saturation. For example,
   * a value of 0.78 with factor 1.3 becomes 0.6. Factors below 1 brighten instead, and HSVToColor
   * returns an opaque colour, so any alpha in the input is dropped.
   */
  private static int darken(int color, float factor)
  {
    float[] hsv = new float[3];
    
    Color.colorToHSV(color, hsv);
    
    hsv[2] /= factor;
    
    return Color.HSVToColor(hsv);
  }
  
  /**
   * Shared helper from CalendarHelper.getInstance. It supplies the range start, the end date for
   * each month and the localised weekday names.
   */
  CalendarHelper calendarData;
  
  /**
   * Start of the range given to calendarView, copied from calendarData.startYear and startMonth in
   * onCreate and never changed by navigation.
   */
  int rangeStartYear;
  int rangeStartMonth;
  int ads;
  boolean ads_ready = false;
  CalendarView calendarView = null;
  TextView monthLabel;
  ImageButton prevMonthButton;
  ImageButton nextMonthButton;
  TextView sundayLabel;
  TextView mondayLabel;
  TextView tuesdayLabel;
  TextView wednesdayLabel;
  TextView thursdayLabel;
  TextView fridayLabel;
  TextView saturdayLabel;
  TextView sundayLabelAlt;
  TextView bloodLabel;
  TextView notFertileLabel;
  TextView fertileLabel;
  TextView firstBloodLabel;
  TextView ovulationLabel;

  c_2 adSettings; 
  MenuActionHandler menuNavigator;
  
  String[] keywords = { "contraception", "pregnancy", "fertility", "love",
      "relationship", "weight loss", "fashion", "diet" };
  
  a_2 adListener = new a_2()
  {
    @Override
    public final void a(int code)
    {
    }
    
    @Override
    public final void b()
    {
    }
  };
  
  /**
   * Recomputes the range end for the month being moved to and passes it, with the fixed range
   * start, to calendarView. Any negative field from calendarData.getDate falls back to the
   * matching "year", "month" or "day" entry in prefs. That entry is itself -1 when absent, so
   * calendarView can receive -1.
   */
  private void setDisplayedDate(int year, int month)
  {
    Calendar date = calendarData.getDate(year, month);
    
    int y = date.get(Calendar.YEAR);
    int m = date.get(Calendar.MONTH);
    int d = date.get(Calendar.DAY_OF_MONTH);
    
    if (y < 0) y = prefs.getInt("year", -1);
    if (m < 0) m = prefs.getInt("month", -1);
    if (d < 0) d = prefs.getInt("day", -1);
    
    calendarView.setDateRange(rangeStartYear, rangeStartMonth, y, m, d);
  }
  
  /**
   * Paints a rounded legend swatch as a vertical gradient: a darker top, then baseColor, then the
   * darker shade again. When shadesEnabled is false it uses baseColor throughout. The optional
   * 4-pixel border is top darkened again by 1.5, so its HSV value is baseColor's divided by 1.95
   * in total.
   */
  private static void styleBackground(View button, int baseColor,
      boolean requireStroke)
  {
    int top = darken(baseColor, 1.3f);
    int stroke = darken(top, 1.5f);

    int[] grads = { top, baseColor, top };
    
    if (!shadesEnabled)
    {
      grads[2] = baseColor;
      grads[1] = baseColor;
      grads[0] = baseColor;
    }
    
    GradientDrawable gd = new GradientDrawable(
        GradientDrawable.Orientation.TOP_BOTTOM, grads);
    gd.setShape(GradientDrawable.RECTANGLE);
    gd.setCornerRadius(7);
    // Only the first-blood and ovulation swatches ask for a border.
    if (requireStroke)
    {
      gd.setStroke(4, stroke);
    }
    
    // Replaces the view's current background, so calling this again from onResume restyles the
    // swatch.
    button.setBackgroundDrawable(gd);
  }
  
  /**
   * Static and assigned in onCreate. updateWeekdayVisibility dereferences it, so it may only run
   * after that assignment.
   */
  static SharedPreferences defaultPreferences;
  /**
   * Private "SharedData" file that supplies the fallback year, month and day for the range end.
   */
  SharedPreferences prefs;
  
  String prefsName = "SharedData";
  
  /**
   * Chooses which Sunday heading shows. "1" keeps the leading Sunday label; "2" hides it and shows
   * the trailing one; any other number leaves both as they were. A non-numeric value makes
   * parseInt throw NumberFormatException.
   */
  private void updateWeekdayVisibility()
  {
    int weekday = Integer.parseInt(defaultPreferences.getString(
        "first_weekday", "1"));
    
    switch (weekday)
    {
    case 1:
      sundayLabelAlt.setVisibility(View.GONE);
      sundayLabel.setVisibility(View.VISIBLE);
      break;
    case 2:
      sundayLabel.setVisibility(View.GONE);
      sundayLabelAlt.setVisibility(View.VISIBLE);
      break;
    }
  }
  
  @Override
  public void onBackPressed()
  {   
    super.onBackPressed();
  }
  

  @Override
  public void onClick(View v)
  {
    // Read before the switch so the wrap below starts from the month currently shown.
    int year = calendarView.getYear();
    int month = calendarView.getMonth();
    
    // Counted for every click, including ids the switch ignores.
    Tracker.registerClick();
    
    switch (v.getId())
    {
    case R.id.bPrevMonth:
      // January steps back to December of the previous year; for example, month 0 of 2020 becomes
      // month 11 of 2019.
      if (month > Calendar.JANUARY)
      {
        month -= 1;
      }
      else
      {
        month = Calendar.DECEMBER;
        year -= 1;
      }
      
      // The range end is computed for the target month first, then monthHelper moves one step. The
      // selection is cleared and the cells rebuilt before invalidate requests a redraw.
      setDisplayedDate(year, month);
      calendarView.monthHelper.previousMonth();
      calendarView.selectionActive = false;
      calendarView.rebuildCells();
      calendarView.invalidate();
      break;
    case R.id.bNextMonth:
      // December wraps to January of the next year; for example, month 11 of 2020 becomes month 0
      // of 2021.
      if (month < Calendar.DECEMBER)
      {
        month += 1;
      }
      else
      {
        month = Calendar.JANUARY;
        year += 1;
      }
      
      setDisplayedDate(year, month);
      calendarView.monthHelper.nextMonth();
      calendarView.selectionActive = false;
      calendarView.rebuildCells();
      calendarView.invalidate();
      break;
    }
    
    // The heading is read from calendarView after the switch, so it follows the view's own month
    // and is refreshed even for other ids.
    final String monthName = DateUtils.getMonthString(calendarView.getMonth(), 
        DateUtils.LENGTH_LONG);
    
    monthLabel.setText(monthName + " " + calendarView.getYear());
  }
  
  /**
   * Order is significant here. The layout is set before any findViewById. defaultPreferences and
   * shadesEnabled are assigned before updateWeekdayVisibility and styleBackground first run in
   * this instance.
   */
  public void onCreate(Bundle icicle)
  {
    applyTheme();
    
    setContentView(R.layout.activity_calendar);
    
    calendarView = (CalendarView) findViewById(R.id.calendar);


    // These ad fields are looked up and assigned before super.onCreate, so they are already set
    // when BaseActivity's onCreate runs.
    adView = (AdView) findViewById(R.id.adView);
    facebookBannerContainer = (FrameLayout) findViewById(R.id.fb_banner_ad);
    
    nativeAdContainer = (FrameLayout) findViewById(R.id.native_ad_container);
    nativeExpressAdView = (NativeExpressAdView) findViewById(R.id.adViewExpress);
  
    amazonAdView = (AdLayout) findViewById(R.id.amazonAdView);
    
    adUnitLayout = R.layout.ad_unit_row;
    adPlacement = 1;
    showInterstitial = false;
    showNativeAd = false;
    
    super.onCreate(icicle);
    currentActivity = this;
    screenName = this.getClass().getSimpleName();
    adStatus = getAdStatus(this);  
    prefs =  getSharedPreferences(prefsName, MODE_PRIVATE); 
    defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    
    // Read once here. onResume restyles the legend but does not re-read this flag.
    shadesEnabled = defaultPreferences.getBoolean("shades_3d", true);
    
    facebookNativeId = getResources().getString(R.string.facebook_native_id);
    ads = getResources().getInteger(R.integer.ads);
    
    adSettings = AdManager.getInstance().adSettings;
    
    ads_ready = false;
    
    calendarView.setOnCellTouchListener(this);
    
    menuNavigator = new MenuActionHandler(this);
    
    // Must exist before the weekday names and the date range below are taken from it.
    calendarData = CalendarHelper.getInstance(this);
    
      sundayLabel = (TextView) findViewById(R.id.tvSun);
      mondayLabel = (TextView) findViewById(R.id.tvMon);
      tuesdayLabel = (TextView) findViewById(R.id.tvTue);
      wednesdayLabel = (TextView) findViewById(R.id.tvWed);
      thursdayLabel = (TextView) findViewById(R.id.tvThu);
      fridayLabel = (TextView) findViewById(R.id.tvFri);
      saturdayLabel = (TextView) findViewById(R.id.tvSat);

      // Trailing Sunday heading, shown when first_weekday is 2, the value of Calendar.MONDAY.
      sundayLabelAlt = (TextView) findViewById(R.id.tvSun2);
      
      // Needs both Sunday labels and defaultPreferences, so it comes after their assignment.
      updateWeekdayVisibility();
      
      // Weekday names are fetched by the default locale's language code together with a string
      // resource id.
      Locale current = Locale.getDefault();
      String lang = current.getLanguage();
      sundayLabel.setText(calendarData.getLocalizedString(lang, (R.string.sunday)));
      mondayLabel.setText(calendarData.getLocalizedString(lang, (R.string.monday)));
      tuesdayLabel.setText(calendarData.getLocalizedString(lang, (R.string.tuesday)));
      wednesdayLabel.setText(calendarData.getLocalizedString(lang, (R.string.wednesday)));
      thursdayLabel.setText(calendarData.getLocalizedString(lang, (R.string.thursday)));
      fridayLabel.setText(calendarData.getLocalizedString(lang, (R.string.friday)));
      saturdayLabel.setText(calendarData.getLocalizedString(lang, (R.string.saturday)));
      sundayLabelAlt.setText(calendarData.getLocalizedString(lang, (R.string.sunday)));
      
      // The legend swatches take their colours from calendarView's colour fields.
      bloodLabel = (TextView) findViewById(R.id.tvBlood);
      styleBackground(bloodLabel, calendarView.bloodColor,
          false);
      notFertileLabel = (TextView) findViewById(R.id.tvNotFertile);
      styleBackground(notFertileLabel, calendarView.notFertileColor,
          false);
      fertileLabel = (TextView) findViewById(R.id.tvFertile);
      styleBackground(fertileLabel, calendarView.fertileColor,
          false);
      firstBloodLabel = (TextView) findViewById(R.id.tvFirstBlood);
      styleBackground(firstBloodLabel, calendarView.firstBloodColor,
          true);
      ovulationLabel = (TextView) findViewById(R.id.tvOvulation);
      styleBackground(ovulationLabel, calendarView.ovulationColor,
          true);
      
      monthLabel = (TextView) findViewById(R.id.tvMonth);
      prevMonthButton = (ImageButton) findViewById(R.id.bPrevMonth);
      nextMonthButton = (ImageButton) findViewById(R.id.bNextMonth);
      prevMonthButton.setOnClickListener(this);
      nextMonthButton.setOnClickListener(this);
  
      rangeStartYear = calendarData.startYear;
      rangeStartMonth = calendarData.startMonth;
      
      // The same computation as setDisplayedDate, done inline for the month calendarView opens on.
      int year = calendarView.getYear();
      int month = calendarView.getMonth();
      Calendar date = calendarData.getDate(year, month);
	    
	    int y = date.get(Calendar.YEAR);
	    int m = date.get(Calendar.MONTH);
	    int d = date.get(Calendar.DAY_OF_MONTH);
	    
	    if (y < 0) y = prefs.getInt("year", -1);
	    if (m < 0) m = prefs.getInt("month", -1);
	    if (d < 0) d = prefs.getInt("day", -1);
      
      calendarView.setDateRange(rangeStartYear, rangeStartMonth, y, m, d);
      
      
      final String monthName = DateUtils.getMonthString(calendarView.getMonth(), 
          DateUtils.LENGTH_LONG);
      
      monthLabel.setText(monthName + " " + calendarView.getYear());
  }
  
  /**
   * Inflates R.menu.calendar; item clicks go to onOptionsItemSelected.
   */
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.calendar, menu);
    
    return true;
  }
  
  protected void onDestroy()
  {
    super.onDestroy();
  }
  
  @Override
  public boolean onOptionsItemSelected(final MenuItem item)
  {
    // true is returned for every item, whatever handleItem does with it.
    menuNavigator.handleItem(this, item);
    return true;
  }
  
  protected void onPause()
  {
    super.onPause();
  }
  
 
  /**
   * Re-applies settings each time the activity returns to the foreground. Week start and holiday
   * colouring are read as strings from calendarView.preferences and parsed. A new
   * MonthDisplayHelper is then built for the view's current year and month with the new first
   * weekday.
   */
  protected void onResume()
  {
    super.onResume();
    
    updateWeekdayVisibility();
    
    // Reload the week start and holiday settings and rebuild the month grid
    String firstWeekdayString = calendarView.preferences.getString(
        "first_weekday", "1");
    String holidayRedString = calendarView.preferences.getString(
        "holiday_red", "3");
    calendarView.firstWeekday = Integer.parseInt(firstWeekdayString);
    // holiday_red defaults to "3". A non-numeric value in either setting throws
    // NumberFormatException.
    calendarView.holidayRed = Integer.parseInt(holidayRedString);
    calendarView.monthHelper = new MonthDisplayHelper(
        calendarView.calendar.get(Calendar.YEAR),
        calendarView.calendar.get(Calendar.MONTH), calendarView.firstWeekday);
    // Rebuilt only after the new helper has been assigned.
    calendarView.rebuildCells();
    calendarView.invalidate();
    
    
    final String monthName = DateUtils.getMonthString(calendarView.getMonth(), 
        DateUtils.LENGTH_LONG);
    
    monthLabel.setText(monthName + " " + calendarView.getYear());
  
    // Restyled with the current calendarView colours and the shadesEnabled value read in onCreate.
    styleBackground(bloodLabel, calendarView.bloodColor,
        false);
    styleBackground(notFertileLabel, calendarView.notFertileColor,
        false);
    styleBackground(fertileLabel, calendarView.fertileColor,
        false);
    styleBackground(firstBloodLabel, calendarView.firstBloodColor,
        true);
    styleBackground(ovulationLabel, calendarView.ovulationColor,
        true);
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
