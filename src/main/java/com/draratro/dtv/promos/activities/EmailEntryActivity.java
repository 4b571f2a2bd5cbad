/*
 * Lets the user type an email address and returns it to the calling activity as the "emailAddress"
 * extra with RESULT_OK, or returns RESULT_CANCELED on back. The field can be pre-filled from a
 * "defaultEmail" extra. A shared flag lets an up key press cancel the next Enter submit.
 */
package com.draratro.dtv.promos.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.draratro.dtv.promos.R;

public class EmailEntryActivity extends Activity {
    public static final String TAG = EmailEntryActivity.class.getSimpleName();

    /**
     * Cleared by an up key release and read by the delayed submit runnable, which always sets it
     * back to true after running, so it blocks at most one submit.
     */
    public boolean submitEnabled = true;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_email_entry );

        final EditText emailEntry = findViewById( R.id.emailEntry );

        if ( getIntent() != null && getIntent().getStringExtra("defaultEmail") != null ) {
            emailEntry.setText( getIntent().getStringExtra("defaultEmail"));
        }

        emailEntry.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        emailEntry.setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key releases are acted on, so each press is handled once.
                if ( event.getAction() == KeyEvent.ACTION_UP ) {
                    switch ( keyCode ) {
                        case KeyEvent.KEYCODE_DPAD_UP:
                            submitEnabled = false;
                            break;
                        case KeyEvent.KEYCODE_ENTER:
                            // Submit after a short delay; a preceding up key press skips one submit
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Sequence example: up, then Enter. The flag is false when the
                                    // 300 ms runnable runs, so nothing is returned, and the flag
                                    // is reset so that the next Enter submits.
                                    if (submitEnabled) {
                                        String email = emailEntry.getText().toString();
                                        Intent result = new Intent();
                                        result.putExtra("emailAddress", email);
                                        setResult(RESULT_OK, result);
                                        finish();
                                    }
                                    submitEnabled = true;
                                }
                            }, 300);
                            break;
                        case KeyEvent.KEYCODE_BACK:
                            setResult(RESULT_CANCELED);
                            finish();
                    }
                }

                // Returning false leaves the key to the EditText's default handling as well.
                return false;
            }
        } );
    }
}
