/*
 * Builds a mailto ACTION_SENDTO intent with the recipient, subject and body and starts it, so the
 * device's mail app composes the message and the user sends it.
 */
package com.jalvevex.calendar;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Hands an e-mail to the device's mail app, which the user then sends. */
public class EmailSender {
	Context context;
	String recipient;
	String password;

	/** The last argument is its caller's and changes nothing here. */
	public EmailSender(Context context, String recipient, String password, boolean unused) {
		this.context = context;
		this.recipient = recipient;
		this.password = password;
	}

	public void send(String recipient, String subject, String body) {
		// The bare mailto URI lets only mail apps handle the intent; the address travels in
		// EXTRA_EMAIL.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { recipient });
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		context.startActivity(intent);
	}
}
