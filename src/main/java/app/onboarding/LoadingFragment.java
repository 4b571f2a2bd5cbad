/*
 * Runs the registration chain behind a waiting screen: device registration, then email
 * registration, then promotion redemption, then the next screen or an error step. onStart starts
 * registerDevice, and each request is stored in pendingTask; the two registration requests also
 * arm a Timer, which their listeners stop before deciding. When device registration succeeds,
 * registerEmail runs. A returned info map stores tokens, the registration date and opt-in data,
 * sends analytics, and calls redeemPromos, whose listener records each promotion and picks the
 * following screen. No network, a failed request or a timer expiry builds a Bundle of error
 * strings and moves to ErrorFragment, and onStop stops the timer and cancels the pending task.
 */
package app.onboarding;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.GuidanceStylist;

import com.draratro.dtv.promos.R;
import com.draratro.dtv.promos.activities.InitialSetupActivity;
import com.draratro.dtv.promos.application.MainApplication;
import com.draratro.dtv.promos.model.ProvisionV2;
import com.draratro.dtv.promos.model.RedeemedPromoItems;
import com.draratro.dtv.promos.model.notifications.NotificationTargetConfig;
import com.draratro.dtv.sonyselect.api.content.ItemBase;

import java.util.HashMap;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

import tracking.HitBuilder;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import app.core.PageNavigator;
import app.core.PromoPrefsStore;
import app.core.StartScreenChooser;
import app.core.TokenProvider;

import tasks.DeviceRegistrationTask;
import tasks.EmailRegistrationTask;
import tasks.PromoRedeemTask;

import analytics.AnalyticsTracker;

import session.SessionProvider;

public class LoadingFragment extends BaseGuidedStepFragment {

    public final static String TAG = LoadingFragment.class.getSimpleName();
    /**
     * Null while no timeout is armed; stopTimer cancels it and clears the field.
     */
    public Timer timer;

    /**
     * Rebuilt by every startTimer call, because a TimerTask cannot be scheduled a second time.
     */
    public TimerTask timeoutTask;
    /**
     * The request in flight, cancelled when it times out or the step stops, so that its late
     * answer goes nowhere.
     */
    public AsyncTask<?, ?, ?> pendingTask;

    /**
     * startTimer sets startTime and stopTimer sets endTime; their difference is the time sent with
     * the submit event, e.g. 1000 and 3500 give "2500".
     */
    public long startTime;
    public long endTime;

    /**
     * Static, so the email given to newInstance is shared by every instance; it is sent with the
     * email registration and passed on to the thanks step.
     */
    public static String savedEmail = null;


    /**
     * Filled from the stored phone number in registerEmail and passed as the device id argument of
     * the email registration task.
     */
    public static String deviceId;


    public static BaseGuidedStepFragment newInstance(String email) {
        savedEmail = email;
        return  new LoadingFragment();
    }


    /**
     * Sets endTime even when no timer runs, so a second call moves endTime forward.
     */
    public void stopTimer() {
        endTime = System.currentTimeMillis();
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private  void redeemPromos(final String token)  {

        PromoPrefsStore ppStore = PromoPrefsStore.getInstance(getActivity());
        ProvisionV2.GetProvisionItem(getContext());
        String key = ppStore.getDeviceSerial();

        // Sent with the device serial as key and the token passed in, which registerEmail supplies
        // as the device token the server returned.
        PromoRedeemTask promosTask = new PromoRedeemTask(getContext(),new PromoRedeemTask.PromoRedeemListener() {
            @Override
            public void onPromosRedeemed(RedeemedPromoItems promos, String errorCode) {
                SessionProvider sessionProvider = SessionProvider.getInstance(getContext());

                for (RedeemedPromoItems.PromoItem pi : promos.promos) {
                    // Every item's redeem date is parsed as ISO-8601 in UTC, even for items that
                    // are only hidden.
                    DateTimeFormatter fmt = ISODateTimeFormat.dateTimeParser().withZone(DateTimeZone.UTC);
                    DateTime date = DateTime.parse(pi.redeemDate, fmt);
                    if(pi.isRedeemedByUser) {
                        ppStore.addRedeemedPromotion(pi.promoId, date.toDate());
                        // Reads the stored date back as epoch milliseconds for the sent-offer
                        // record.
                        DateTime etimstamp = new DateTime( ppStore.getPromotionRedeemedDate(pi.promoId));
                        long rd = etimstamp.getMillis();

                        sessionProvider.recordTargetAction(
                                NotificationTargetConfig.TargetSegments.offers.toString(),
                                pi.promoId,
                                NotificationTargetConfig.TargetActions.sent.toString(),rd);

                    } else {
                        ppStore.hidePromotion(pi.promoId);
                    }
                }

                PromoPrefsStore.getInstance(getActivity().getApplicationContext()).setPpAccepted(true);
                // In setup mode the setup flow chooses the next screen for "PGC_ISW_POST", with no
                // default and the chosen start screen as fallback; a null result closes the
                // activity. Otherwise the thanks step shows the saved email.
                if(checkSetupFlag()) {
                    BaseGuidedStepFragment startFragment = StartScreenChooser.chooseStartScreen(getActivity());

                    PageNavigator setupFlow = ((InitialSetupActivity) getActivity()).getSetupFlow();
                    setupFlow.setDefaultScreen(null);
                    setupFlow.setFallbackScreen(startFragment);
                    startFragment = setupFlow.nextScreenForIntent("PGC_ISW_POST");

                    if (startFragment != null){
                        addStepFragment(startFragment);
                    } else {
                        closeActivity();
                    }
                } else {
                    addStepFragment(RegistrationThanksFragment.newInstance(savedEmail));
                }
            }
        },key,token);

        // execute returns the task itself, kept so that onStop or a timeout can cancel it; no
        // timer is armed for this request.
        pendingTask = promosTask.execute();
    }


    @Override
    public GuidanceStylist onCreateGuidanceStylist() {
        return new GuidanceStylist() {
            @Override
            public int onProvideLayoutId() {
                return R.layout.loading_fragment;
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Only the waiting prompt shows; the guided action list is hidden.
        hideActionRoot(v);
        ((TextView)v.findViewById(R.id.prompt)).setText(R.string.submit_waiting);
        return v;
    }

    @Override
    public boolean handleBackKey(int keyCode, KeyEvent event) {
        // Consumes the back key so the user cannot leave while requests run; other keys fall
        // through.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        registerDevice();
    }

    /**
     * The request and its timer end with the step; onStart runs the chain again.
     */
    @Override
    public void onStop() {
        stopTimer();
        if (pendingTask != null) {
            pendingTask.cancel(true);
        }
        super.onStop();
    }


    public void hideActionRoot(View rootView) {
        if (rootView != null) {
            View hideActions = rootView.findViewById(R.id.action_fragment_root);

            if (hideActions != null ) {
                hideActions.setVisibility(View.GONE);
            }
        }
    }
    public void createTimeoutTask() {
        // Scheduled with equal delay and period, but its first run calls stopTimer, which cancels
        // the timer, so it fires at most once per arming.
        timeoutTask = new TimerTask() {

            @Override
            public void run() {
                // The timer's thread hands the error to the main thread, which owns the steps.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        stopTimer();
                        pendingTask.cancel(true);

                        Bundle error = new Bundle();
                        error.putString("error_type", "error_type_exit");
                        error.putString("error_title", getString(R.string.submission_error_message));
                        error.putString("error_description", getString(R.string.communication_error_des));
                        // A timeout always ends in exit error 3001, formatted through the
                        // error_code string.
                        error.putString("error_code", getString(R.string.error_code, Integer.toString(3001)));
                        addStepFragment(ErrorFragment.newInstance(error));
                    }
                });
            }
        };
    }

    private void registerEmail() {

        InitialSetupActivity self = getInitialSetupActivity();
        AnalyticsTracker analyticsTracker = new AnalyticsTracker(getActivity().getApplicationContext());

        PromoPrefsStore ppStore = PromoPrefsStore.getInstance(getActivity());
        ItemBase data = ProvisionV2.GetProvisionItem(getContext());

        String flowType;
        // Analytics category is "ISW" during initial setup and "reg" otherwise.
        if(isInitialSetup) {
            flowType = "ISW";
        } else {
            flowType = "reg";
        }

        // The request goes to the href of the first link in the provisioning item.
        String endpoint = data._links.get(0).href;
        deviceId = ppStore.getPhoneNumber();
        String key = ppStore.getDeviceSerial();
        // Final so the listener can store the same token after a successful registration.
        final String token = TokenProvider.getToken(getContext());
        EmailRegistrationTask rtask = new EmailRegistrationTask(getContext(), new EmailRegistrationTask.EmailRegistrationListener() {
            @Override
            public void onEmailRegistered(HashMap<String, String> info, String errorCode, String field) {
                // Stopping first fixes endTime, so elapsed covers only this request and the
                // timeout can no longer fire.
                stopTimer();
                long elapsed = endTime - startTime;

                // A non-null info map means success; deviceToken and deviceRegistrationDate are
                // removed, so the map handed to setRegistrationOption holds only the remaining
                // fields.
                if (info != null) {
                    Enum obj;
                    MainApplication app;
                    app = (MainApplication) getActivity().getApplication();
                    InitialSetupActivity self = getInitialSetupActivity();

                    // Saves the opt-in flags chosen in earlier steps, kept in the activity's
                    // manual entry data.
                    ppStore.setOptInData(self.getManualEntryData().serverFlags);
                    ppStore.saveOptInMap(self.getManualEntryData().clientFlags);

                    String deviceToken = info.remove("deviceToken");
                    ppStore.setDeviceToken(deviceToken);

                    String dd = info.remove("deviceRegistrationDate");
                    DateTimeFormatter fmt = ISODateTimeFormat.dateTimeParser().withZone(DateTimeZone.UTC);
                    // The registration date is parsed as ISO-8601 in UTC, stored, then read back
                    // as milliseconds for a "registered" record that uses the app segment as both
                    // segment and target.
                    DateTime date = DateTime.parse(dd, fmt);
                    ppStore.setDeviceRegDate(date.toDate());
                    SessionProvider sessionProvider = SessionProvider.getInstance(getContext());
                    DateTime etimstamp = new DateTime( ppStore.getDeviceRegDate());
                    long rd = etimstamp.getMillis();
                    obj = NotificationTargetConfig.TargetSegments.app;

                    sessionProvider.recordTargetAction(obj.toString(), obj.toString(),
                            NotificationTargetConfig.TargetActions.registered.toString(),rd);


                    ppStore.setSonyToken(token);

                    app.getSyncWrapper().setRegistrationOption(info);


                    analyticsTracker.getTracker().send(new HitBuilder().setType("event")
                            .setCategory(flowType).setAction("submit").setLabel("success")
                            .put("time", Long.toString(elapsed)));

                    // Reports the newsletter choice as "in" or "out" from the stored opt-in flag.
                    if(ppStore.getUserOptIn()) {
                        analyticsTracker.getTracker().send(new HitBuilder().setType("event")
                            .setCategory(flowType).setAction("newsletter").setLabel("in"));
                    } else {
                        analyticsTracker.getTracker().send(new HitBuilder().setType("event")
                            .setCategory(flowType).setAction("newsletter").setLabel("out"));
                    }

                    // Redemption uses the device token just returned, not the token sent with this
                    // request.
                    redeemPromos(deviceToken);
                } else {
                    Log.e(TAG, "email registration error");

                    analyticsTracker.getTracker().send(new HitBuilder().setType("event")
                            .setCategory(flowType).setAction("submit").setLabel("fail")
                            .put("time", Long.toString(elapsed)));

                    Bundle error = new Bundle();

                    // Starts as an email retry error with an empty description. With a server
                    // code, field "mobile" switches to the mobile retry type and invalid-number
                    // text, and "email" adds invalid-email text; e.g. code "E1" with field
                    // "mobile" gives the mobile type and error_code formatted with "E1". Without a
                    // code, 3004 is used.
                    error.putString("error_type", "error_type_email_try_again");
                    error.putString("error_title", getString(R.string.submission_error_message));
                    error.putString("error_description", "");

                    String errString = null;

                    if(errorCode != null) {
                        if(field != null && field.equals("mobile")) {
                            error.putString("error_type","error_type_mobile_try_again");
                            error.putString("error_description", getString(R.string.invalid_mobile_number));
                        } else if(field != null && field.equals("email")) {
                            error.putString("error_description", getString(R.string.invalid_email));
                        }
                        errString = getString(R.string.error_code, errorCode);
                    }  else {
                        errString = getString(R.string.error_code, Integer.toString(3004));
                    }

                    error.putString("error_code", errString);

                    addStepFragment(ErrorFragment.newInstance(error));
                }
            }
        }, key,savedEmail, deviceId, token, endpoint, self.getManualEntryData().serverFlags, false);

        // Arming the timer before execute lets a hung request still reach the timeout step.
        startTimer();
        pendingTask = rtask.execute();
    }

    private void registerDevice() {

        // Without a network connection the chain stops before any request, and no timer is
        // started.
        if(PromoPrefsStore.getInstance(getActivity()).isNetworkConnected() == false) {
            Bundle error = new Bundle();
            error.putString("error_type", "error_type_no_network");
            error.putString("error_title", getString(R.string.submission_error_message));
            error.putString("error_description", getString(R.string.network_error));

            addStepFragment(ErrorFragment.newInstance(error));
            return;
        }

        PromoPrefsStore ppStore = PromoPrefsStore.getInstance(getActivity());
        String model =  ppStore.getModelName();
        String key = ppStore.getDeviceSerial();
        String lang = Locale.getDefault().getLanguage();
        String region = ppStore.getCountryCode();
        AsyncTask<String, Void, Boolean> task = new DeviceRegistrationTask(getContext(), new DeviceRegistrationTask.DeviceRegistrationListener() {

            @Override
            public void onDeviceRegistered(Boolean success, String code) {
                stopTimer();

                if (success == true) {
                    // On success the chain moves on to email registration, which arms a new timer.
                    registerEmail();
                } else {

                    Log.e(TAG, "Registration Failed: " + code);
                    Bundle error = new Bundle();
                    error.putString("error_type", "error_type_exit");
                    error.putString("error_title", getString(R.string.submission_error_message));

                    String errString=null;

                    if(code != null) {
                        errString = getString(R.string.error_code, code);
                    } else {
                        // Device registration failures use code 3005 when the server gave none.
                        errString = getString(R.string.error_code, Integer.toString(3005));
                    }
                    error.putString("error_description", getString(R.string.communication_error_des));
                    error.putString("error_code", errString);

                    addStepFragment(ErrorFragment.newInstance(error));

                }
            }
        });

        startTimer();
        // Arguments go in the order key, region, language, model.
        pendingTask = task.execute(key, region, lang, model);
    }


    /**
     * A new Timer is made each call, since a cancelled Timer takes no new tasks; the timeout is 15
     * seconds during initial setup and 30 seconds otherwise.
     */
    public void startTimer() {
        timer = new Timer();
        createTimeoutTask();
        startTime = System.currentTimeMillis();
        if(isInitialSetup) {
            timer.schedule(timeoutTask, 15000, 15000);
        } else {
            timer.schedule(timeoutTask, 30000, 30000);
        }
    }
}
