/*
 * Password gate shown as a plain Activity. The entered password is compared with the
 * "prefPassword" default preference. A match sets the static loggedIn flag and closes the screen
 * after a three-second progress dialog; a mismatch shows a toast and re-enables the button. The
 * back key sends the task to the background instead of closing this screen. The forgot link
 * confirms with a dialog, then builds an EmailSender from the stored email and password to send a
 * recovery message.
 */
package com.jalvevex.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class ActivityLogin extends Activity {
    /**
     * Static and public, so it outlives this activity. It is set true only on a successful
     * password match and is never reset here.
     */
    public static boolean loggedIn = false;

    EditText emailField;
    EditText passwordField;
    Button loginButton;
    TextView forgotLink;
    SharedPreferences prefs;
    String savedPassword;
    String savedEmail;
    final String appKey = "MASTER_PASSWORD_PLACEHOLDER";

    /**
     * An activity started with request code 0 that returns RESULT_OK closes this screen as well.
     * Other codes and results are ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back moves the whole task to the background rather than finishing this screen.
        moveTaskToBack(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        ScreenSetup.prepare(this);
        ScreenSetup.apply(this);

        loginButton = (Button) findViewById(R.id.btn_login);
        forgotLink = (TextView) findViewById(R.id.link_forgot);
        emailField = (EditText) findViewById(R.id.input_email);
        passwordField = (EditText) findViewById(R.id.input_password);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Both are read once at creation, so a later change to these preferences is not seen until
        // the activity is recreated.
        savedPassword = prefs.getString("prefPassword", "");
        savedEmail = prefs.getString("prefEmail", "");

        loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("LoginActivity", "Login");

                final ActivityLogin login = ActivityLogin.this;

                // Disabled at once so repeated taps cannot start a second check. Both outcomes
                // re-enable it.
                loginButton.setEnabled(false);

                // Показывать диалог
                final ProgressDialog progressDialog = new ProgressDialog(
                        login, R.style.ThemeLight);

                progressDialog.setIndeterminate(true);
                progressDialog.setMessage(login.getBaseContext()
                        .getString(R.string.authentic));
                progressDialog.show();

                String password = passwordField.getText().toString();

                // Only the password is compared; the email field's text is not read.
                boolean valid = savedPassword.equals(password);

                if (!valid) {
                    progressDialog.dismiss();

                    String text = getString(R.string.auth_failed);

                    Toast toast = Toast.makeText(getBaseContext(), text,
                            Toast.LENGTH_LONG);
                    toast.show();

                    loginButton.setEnabled(true);
                    return;
                }

                loggedIn = true;

                // The Handler is created on the UI thread, so the runnable runs there after 3000
                // ms. It re-enables the button and finishes the activity before dismissing the
                // dialog.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        loginButton.setEnabled(true);
                        finish();
                        progressDialog.dismiss();
                    }

                }, 3000);
            }
        });

        forgotLink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        ActivityLogin.this);
                builder.setTitle(getString(R.string.pass_forgot_2));
                builder.setMessage(getString(R.string.pass_recovery_send));
                builder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // The recipient is savedEmail as read in onCreate. Subject and
                                // body come from string resources plus the stored password read
                                // back from the sender.
                                EmailSender email = new EmailSender(
                                        ActivityLogin.this, savedEmail,
                                        savedPassword, true);
                                String subject = email.context.getString(R.string.pass_forgot_2);
                                String body = email.context.getString(R.string.app_name2) + "\n"
                                        + email.context.getString(R.string.pass_recovery) + " " + email.password
                                        + "\n\n" + email.context.getString(R.string.regards) + "\nExample Studio";
                                email.send(email.recipient, subject, body);
                            }
                        });
                builder.show();
            }
        });

    }
}
