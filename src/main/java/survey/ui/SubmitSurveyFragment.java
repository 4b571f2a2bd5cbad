/*
 * Final survey page that sends the collected answers, plus the device and user details named in
 * fieldNames, through SurveySubmitTask. Without a privacy key it builds its own submit button in
 * onActivityCreated; with one, onViewCreated takes the agree button from the inflated layout and
 * loads the privacy HTML into a text view. submitSurvey gathers the fields, disables the button
 * and starts the task. On success the callback records the survey as taken, logs analytics and
 * usage and sends the next-page broadcast; on failure it logs the status and re-enables the
 * button.
 */
package survey.ui;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import analytics2.Hit;

import app.core.BulletTextFormatter;
import app.core.DensityUtils;
import app.core.PromoPrefsStore;
import app.core.TokenProvider;
import app.core.UsageLogger;

import tasks.HtmlLoadTask;
import tasks.SurveySubmitTask;

import com.draratro.dtv.promos.R;
import com.draratro.dtv.promos.model.SurveyParams;
import com.draratro.dtv.promos.model.SurveyResponses;
import com.draratro.dtv.promos.model.notifications.NotificationTargetConfig;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import analytics.AnalyticsTracker;
import tracking.NotificationLogger;
import session.SessionProvider;

public class SubmitSurveyFragment extends SurveyQuestionFragment {

    public static final String TAG = SubmitSurveyFragment.class.getSimpleName();

    /**
     * Set either by buildSubmitButton or by onViewCreated; submitSurvey and its callback
     * dereference it directly, so one of them must have run first.
     */
    public Button submitButton = null;
    public TextView privacyText;
    /**
     * Wall-clock milliseconds at the start of the survey, used for the completion time.
     */
    public long startTime;

    public SubmitSurveyFragment(SurveyParams surveyParams, List<String> fieldNames, String privacyKey, long startTime) {
        // A privacy key switches to the SUBMITTC layout, whose inflated view supplies the agree
        // button and privacy text.
        super(surveyParams, privacyKey == null ? LayoutStyle.VERTICAL : LayoutStyle.SUBMITTC);
        this.privacyKey = privacyKey;
        this.fieldNames = fieldNames;
        this.startTime = startTime;
    }

    /**
     * Each stays null unless its name appears in fieldNames, and is passed to the task as it is.
     */
    public String duid = null;
    public String email = null;
    public String mobile = null;
    public String batoken = null;
    public String serial = null;
    public String cid = null;

    public String privacyKey;

    /**
     * Names of the user fields to send; names that match no case in collectUserInfo are ignored.
     */
    public List<String> fieldNames;

    public final void collectUserInfo() {
        PromoPrefsStore prefs = PromoPrefsStore.getInstance(getContext());
        if (null != fieldNames) {
            for (String value : fieldNames) {
                switch (value) {
                    case "mobile":
                        mobile = prefs.getPhoneNumber();
                        break;
                    case "serial":
                        // serial holds only the numeric part extracted from the stored device
                        // serial, while duid below holds the raw serial.
                        serial = prefs.extractNumericId(prefs.getDeviceSerial());
                        break;
                    case "batoken":
                        // The token is fetched only while the fragment has a context, otherwise
                        // batoken stays null.
                        if (null != getContext()) {
                            batoken = TokenProvider.getToken(getContext());
                        }
                        break;
                    case "cid":
                        cid = prefs.getDeviceToken();
                        // A missing token is replaced by a random UUID and stored, so later
                        // submissions reuse the same value.
                        if (null == cid) {
                            cid = UUID.randomUUID().toString();
                            prefs.setDeviceToken(cid);
                        }
                        break;
                    case "duid":
                        duid = prefs.getDeviceSerial();
                        break;
                    case "email":
                        email = prefs.getEmail();
                        break;
                }
            }
        }
    }

    /**
     * Create a submit button
     */
    public final void buildSubmitButton() {
        // With a privacy key the button comes from the inflated layout in onViewCreated instead.
        if (privacyKey == null) {
            LinearLayout buttons = new LinearLayout(getContext());
            buttons.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            buttons.setOrientation(LinearLayout.HORIZONTAL);

            submitButton = new Button(getContext());
            submitButton.setId(View.generateViewId());
            styleButton(submitButton, getString(R.string.survey_submit_text));
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitSurvey();
                }
            });

            buttons.addView(submitButton);
            // The self-built button becomes the page's default focus target.
            setDefaultFocusView(submitButton);

            getAnswerContainer().addView(buttons);
        }
    }

    public final void styleButton(Button but, String val) {
        // The button gets a 10dp end margin, zero minimum sizes and 10dp padding on every side, so
        // it wraps its text.
        LinearLayout.LayoutParams butLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        butLayout.setMarginEnd((int) DensityUtils.dpToPx(10, getContext()));
        but.setLayoutParams(butLayout);

        but.setText(val);

        but.setMinWidth(0);
        but.setMinimumWidth(0);
        but.setMinHeight(0);
        but.setMinimumHeight(0);

        but.setPadding((int) DensityUtils.dpToPx(10, getContext()), (int) DensityUtils.dpToPx(10, getContext()),
                (int) DensityUtils.dpToPx(10, getContext()), (int) DensityUtils.dpToPx(10, getContext()));
        but.setBackgroundResource(R.drawable.bttn_bkgd_white_selector);
        but.setTextColor(getResources().getColorStateList(R.color.bttn_textcolor_white_selector, null));
    }

    public void submitSurvey() {
        PromoPrefsStore prefs = PromoPrefsStore.getInstance(getActivity());
        collectUserInfo();
        // Stays empty when no registration date is stored.
        String reg_date = "";
        if (prefs.getDeviceRegDate() != null) {
            Date theDate = prefs.getDeviceRegDate();
            TimeZone tz = TimeZone.getTimeZone("UTC");
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'"); // Quoted "Z" to indicate UTC, no timezone offset
            // Formatting in UTC regardless of the device zone keeps the literal Z suffix correct.
            df.setTimeZone(tz);
            reg_date = df.format(theDate);
        }
        String country = prefs.getCountryCode();
        String language = Locale.getDefault().getLanguage();
        String model_name = prefs.getModelName();
        // A new random session id is made on every submit attempt, so a retry after failure sends
        // a different one.
        String session = UUID.randomUUID().toString();

        final long elapsedTime = System.currentTimeMillis() - startTime;
        // Analytics gets the elapsed milliseconds while the task gets whole seconds; 95,400 ms
        // gives 95.
        final int completionTime = (int) elapsedTime / 1000;

        // Gathers the answers collected across the survey's pages; only its surveyResponse value
        // is sent.
        SurveyResponses surveyResponses = getSurveyResponses();

        SurveySubmitTask task = new SurveySubmitTask(getContext(), new SurveySubmitTask.Callback() {
            @Override
            public void onComplete(final Boolean result, final String status) {

                // The callback can arrive after the fragment has detached; with no context nothing
                // is logged or shown.
                if (getContext() == null) {
                    return;
                }
                AnalyticsTracker tracker = new AnalyticsTracker(getContext().getApplicationContext());

                if (result) {
                    Calendar calendar = Calendar.getInstance();

                    // Marks this survey id as taken at the current time.
                    prefs.addSurveyTaken(getSurveyId(), calendar.getTime());
                    // A success event carries "0" as its ec value and the elapsed milliseconds as
                    // time, whereas the failure event below carries the task's status as ec.
                    tracker.getTracker().send(new Hit()
                            .setType("event")
                            .setCategory("survey")
                            .setAction("submit")
                            .setLabel(getSurveyId())
                            .put("ec", "0")
                            .put("time", Long.toString(elapsedTime))
                    );
                    NotificationLogger.logAction(SessionProvider.getInstance(getContext()), NotificationTargetConfig.TargetSegments.survey.toString(),
                            getSurveyId(), NotificationTargetConfig.TargetActions.completed.toString());
                    UsageLogger.sendChooseLog(getContext(), getSectionName(), getSurveyId());

                    Toast.makeText(getContext(), getString(R.string.survey_submit_completed), Toast.LENGTH_SHORT).show();

                    // Runs only after the result has been recorded and logged.
                    sendNextBroadcast();
                } else {
                    tracker.getTracker().send(new Hit()
                            .setType("event")
                            .setCategory("survey")
                            .setAction("submit")
                            .setLabel(getSurveyId())
                            .put("ec", status)
                    );
                    // Re-enabled so the user can press submit again after a failure.
                    submitButton.setEnabled(true);
                    Toast.makeText(getContext(), getString(R.string.survey_submit_error), Toast.LENGTH_LONG).show();
                }
            }
        }, duid, country, language, model_name, email, mobile, cid, session, getSurveyId(), completionTime, surveyResponses.surveyResponse, reg_date, batoken, serial);

        Toast.makeText(getContext(), getString(R.string.survey_submit_inprogress), Toast.LENGTH_SHORT).show();
        // Disabled before the task starts so a second press cannot send a duplicate while the
        // first is in flight.
        submitButton.setEnabled(false);
        task.execute();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        buildSubmitButton();
    }

    @Override
    public void requestInitialFocus() {
        super.requestInitialFocus();

        // Only the self-built button is linked to the left arrow here; the agree-button layout
        // gets no link from this method.
        if (privacyKey == null) {
            if (submitButton != null) {
                setLeftArrowNextFocusRight(submitButton.getId());
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (privacyKey != null) {
            // With a privacy key the agree button in the inflated layout acts as the submit
            // button.
            submitButton = (Button) view.findViewById(R.id.agreeButton);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitSurvey();
                }
            });
            privacyText = (TextView) view.findViewById(R.id.privacytext);

            HtmlLoadTask htmlTask = new HtmlLoadTask(privacyKey, getContext(), new HtmlLoadTask.HtmlLoadCallback() {
                @Override
                public void onLoaded(String html, String message) {
                    // A null result leaves the text view as inflated; the message argument is not
                    // used.
                    if (html != null) {
                        privacyText.setText(BulletTextFormatter.replaceBulletsWithText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)));
                    }
                }
            });

            htmlTask.execute("");

            // The agree button becomes the page's default focus target.
            setDefaultFocusView(submitButton);
        }
    }
}
