/*
 * Builds the preferences screen from its XML resource and appends three number fields for the
 * reminder's days before, hour and minute. Each field is an EditTextPreference that reads and
 * writes an int under its key, so the stored type matches what the reminder reads with getInt.
 */
package com.jalvevex.calendar;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.text.InputType;

/**
 * The app's preferences in the default SharedPreferences: week start, weekend colour, 3D shades,
 * password, recovery e-mail and the reminder.
 */
public class ActivityPreferences extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		// The defaults are those that the settings screen reads when it schedules the reminder.
		addIntPreference("alarm_days", "Days before", 0);
		addIntPreference("alarm_hour", "Hour of the reminder", 18);
		addIntPreference("alarm_min", "Minute of the reminder", 30);
	}

	/** A number field whose value is stored as an int, as the reminder reads it with getInt. */
	private void addIntPreference(String key, String title, final int defaultValue) {
		EditTextPreference preference = new EditTextPreference(this) {
			@Override
			protected String getPersistedString(String defaultReturnValue) {
				// The dialog shows the stored int as text. With nothing stored it falls back to
				// this field's own default, not to the string argument.
				return String.valueOf(getPersistedInt(defaultValue));
			}

			@Override
			protected boolean persistString(String value) {
				try {
					// Text that does not parse, such as an empty field or a number beyond the int
					// range, stores nothing and keeps the old value.
					return persistInt(Integer.parseInt(value));
				} catch (NumberFormatException e) {
					return false;
				}
			}
		};
		preference.setKey(key);
		preference.setTitle(title);
		// The default must be a String, because EditTextPreference casts it. On first attach it
		// passes through persistString and so is stored as an int.
		preference.setDefaultValue(String.valueOf(defaultValue));
		preference.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
		getPreferenceScreen().addPreference(preference);
	}
}
