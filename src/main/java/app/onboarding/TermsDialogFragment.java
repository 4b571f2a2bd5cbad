/*
 * Shows text downloaded from a URL in a dialog that fills the window. newInstance stores the URL
 * in the arguments, and onCreateView keeps the TextView. onActivityCreated reads the URL back and
 * runs fetchText on a new thread, then posts the result to that TextView. onStart stretches the
 * window over a translucent black background. fetchText needs textView to be set, because its
 * error path reads a string through it.
 */
package app.onboarding;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.draratro.dtv.promos.R;

import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

public class TermsDialogFragment extends DialogFragment {
    public static final String TAG = TermsDialogFragment.class.getSimpleName();
    public TextView textView;

    public static final String TEXT_URL_KEY = "text_url_key";


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        String url = args.getString(TEXT_URL_KEY);
        // Load the text off the main thread, then show it on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String s = fetchText(url);
                // Through the view, which outlives a dismissed dialog, rather than the activity.
                textView.post(new Runnable() {
                    @Override
                    public void run() {
                        textView.setText(s);
                    }
                });
            }
        }).start();
    }

    /**
     * The URL is carried in the arguments bundle under TEXT_URL_KEY and read back by that key in
     * onActivityCreated.
     */
    public static TermsDialogFragment newInstance(String url) {
        TermsDialogFragment termsDialogFragment = new TermsDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TEXT_URL_KEY, url);
        termsDialogFragment.setArguments(bundle);
        return termsDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, which is why it happens in onCreate
        // and not later.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog_theme);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.terms_and_condition_fragment, container, false);
        textView = view.findViewById(R.id.terms_and_condition_text);
        return view;
    }

    /**
     * Reads the whole response as UTF-8, line by line, ending every line with a newline: lines a
     * and b give a, newline, b, newline, and an empty body gives an empty string. It runs on the
     * background thread started in onActivityCreated.
     */
    public String fetchText(String URL) {
        String response = "";
        InputStream inputStream = null;
        BufferedReader in = null;
        try {
            URL url = new URL(URL);
            inputStream = url.openConnection().getInputStream();
            in = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String line = "";
            StringBuilder stringBuilder = new StringBuilder();
            while((line = in.readLine()) != null) {
                stringBuilder.append(line);
                stringBuilder.append("\n");
            }
            inputStream.close();
            response = stringBuilder.toString();
        } catch (IOException e) {
            Log.e(TAG, "Failed to get Terms and Condition Text! Error: " + e);
            // Any IOException, including a malformed URL, ends here, and the dialog shows the
            // submission_error_message string instead, read through the view as the dialog may
            // be gone.
            response = textView.getContext().getString(R.string.submission_error_message);
        }

        return response;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // FILL_PARENT is the older name of MATCH_PARENT, so the window spans the screen in
                // both directions.
                int width = ViewGroup.LayoutParams.FILL_PARENT;
                int height = ViewGroup.LayoutParams.FILL_PARENT;
                window.setLayout(width, height);

                Drawable d = new ColorDrawable(Color.BLACK);
                // Alpha runs from 0 to 255, so 130 leaves the black about half opaque and lets the
                // screen behind show through.
                d.setAlpha(130);
                window.setBackgroundDrawable(d);
            }
        }
    }
}
