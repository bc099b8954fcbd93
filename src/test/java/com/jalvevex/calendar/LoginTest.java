/*
 * Robolectric tests of the password lock. Before each test a password and a recovery address are
 * stored and the menu screen is opened, which must start ActivityLogin. The tests then type into
 * that lock or use its recovery link.
 */
package com.jalvevex.calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	ActivityController<ActivityInfo> menu;
	ActivityLogin lock;

	@Before
	public void openTheMenuWithAPassword() {
		// loggedIn is static and outlives a test, so it is reset first.
		ActivityLogin.loggedIn = false;
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("prefPassword", "secret").putString("prefEmail", "me@example.com").commit();
		menu = Robolectric.buildActivity(ActivityInfo.class).setup();
		Intent started = shadowOf(menu.get()).getNextStartedActivity();
		assertEquals(ActivityLogin.class.getName(), started.getComponent().getClassName());
		lock = Robolectric.buildActivity(ActivityLogin.class, started).setup().get();
	}

	private void type(String password) {
		((EditText) lock.findViewById(R.id.input_password)).setText(password);
		lock.findViewById(R.id.btn_login).performClick();
	}

	@Test
	public void onlyTheRightPasswordOpensTheLock() {
		type("wrong");
		assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
		assertFalse(ActivityLogin.loggedIn);
		// Running the main looper past any delayed close shows that a wrong password leaves the
		// lock open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertFalse(lock.isFinishing());

		type("secret");
		assertTrue(ActivityLogin.loggedIn);
		// Three seconds of main-looper time lets the unlocked screen finish itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(lock.isFinishing());
		// Pausing and resuming the menu repeats BaseActivity's check. With loggedIn now true, it
		// must start nothing.
		menu.pause().resume();
		assertNull(shadowOf(menu.get()).getNextStartedActivity());
	}

	@Test
	public void recoverySendsThePasswordToTheSavedEmail() {
		lock.findViewById(R.id.link_forgot).performClick();
		SettingsTest.answer(AlertDialog.BUTTON_POSITIVE);
		Intent mail = shadowOf(lock).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertArrayEquals(new String[] { "me@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The mail body must contain the stored password, and recovery must not unlock the app.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("secret"));
		assertFalse(ActivityLogin.loggedIn);
	}
}
