/*
 * Runs the provisioning check behind a loading step. In mode 0, each resume verifies the network
 * and the model name, starts a timeout timer, then either uses a cached provision item or
 * registers SyncWrapper listeners that deliver one. processProvision enables or disables the app
 * by region availability and may divert to an update screen or finish setup on minimum versions.
 * Otherwise it stores settings and the service URL, downloads the privacy policy and picks the
 * next setup screen. Outside initial setup a Lottie intro, loop and outro sequence plays, and
 * navigation waits until the policy has loaded and the outro has ended. The timeout and the error
 * screens first go through releaseResources, which cancels the timer and unregisters both
 * listeners.
 */
package app.onboarding;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.GuidanceStylist;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieTask;
import com.draratro.dtv.promos.R;
import com.draratro.dtv.promos.activities.InitialSetupActivity;
import com.draratro.dtv.promos.application.MainApplication;
import com.draratro.dtv.promos.model.LegalDocs;
import com.draratro.dtv.promos.model.LegalItem;
import com.draratro.dtv.promos.model.ProvisionV2;
import com.draratro.dtv.promos.model.Settings;
import com.draratro.dtv.promos.util.erabu.SyncWrapper;
import com.draratro.dtv.sonyselect.api.synchronization.SyncError;

import tasks.HtmlLoadTask;

import app.core.MainActivityToggle;
import app.core.PageNavigator;
import app.core.PromoPrefsStore;
import app.core.StartScreenChooser;

import analytics2.Hit;

import java.util.Timer;
import java.util.TimerTask;

import analytics.AnalyticsTracker;

import format.DateFormats;

/**
 * Loads the provisioning data and shows a loading animation while waiting.
 */
public class LoadingFragment2 extends BaseGuidedStepFragment {
    private static final String TAG = LoadingFragment2.class.getSimpleName();
    /**
     * Static, so the value from the latest newInstance call applies to every instance, including
     * one the system recreates. 0 runs provisioning on resume; 1 only changes the prompt text.
     */
    private static int mode;

    /**
     * The task runs on the Timer's background thread. stopTimeout nulls timeoutTimer, which is how
     * the code tells whether a timeout is pending.
     */
    private TimerTask timeoutTask;
    private Timer timeoutTimer;
    /**
     * startTime is set by startTimeout and endTime by the first stopTimeout after it; their
     * difference is the time value sent with the launch analytics hits.
     */
    private long startTime;
    private long endTime;

    /**
     * Non-null only while registered with the application's SyncWrapper. The unregister helpers
     * null them, so releasing twice does nothing the second time.
     */
    private SyncWrapper.OnSyncErrorListner syncErrorListener;
    private SyncWrapper.OnProvisionItemChangeListener provisionListener;
    private LottieAnimationView animationView;

    /**
     * responseReceived is set only after a successful privacy policy load outside initial setup.
     * outroStarted is set once the outro composition is requested, and onAnimationEnd needs both
     * to navigate.
     */
    private boolean responseReceived = false;
    private boolean outroStarted = false;

    /**
     * Stores the mode in the static field and returns a new instance with no arguments.
     */
    public static BaseGuidedStepFragment newInstance(int m) {

        mode = m;

        return new LoadingFragment2();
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result for request code 4 closes the activity; results for other request codes are
        // ignored.
        if (requestCode == 4) {
            closeActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View root = super.onCreateView(layoutInflater, viewGroup, savedInstanceState);

        // The action panel is hidden, so this step shows no buttons.
        hideActionRoot(root);

        // The animation is set up only outside initial setup; in initial setup animationView stays
        // null, and the policy callback never sets responseReceived there.
        if (!isInitialSetup) {
            //Find the linear layout view from the root view
            LinearLayout linearLayout = root.findViewById(R.id.loadingLinearLayout);
            // set the visibility to INVISIBLE
            linearLayout.setVisibility(View.INVISIBLE);
            animationView = root.findViewById(R.id.animationView);
            // repeat forever
            animationView.setRepeatCount(-1);
            animationView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Only the end of the outro gets past this check, because the looping
                    // compositions never end and outroStarted is set only when the outro is
                    // requested.
                    if (responseReceived & outroStarted) {
                        // When the activity was started with the INITIAL_PROVISIONING action, it
                        // returns result 5 and finishes. Otherwise the start screen is added,
                        // unless checkActionButtons returns true.
                        if (getActivity() != null &&
                                getActivity().getIntent() != null &&
                                getActivity().getIntent().getAction() != null &&
                                getActivity().getIntent().getAction().equals("INITIAL_PROVISIONING")) {
                            Intent intent = new Intent();
                            getActivity().setResult(5, intent);
                            getActivity().finish();
                        } else {
                            if (!getInitialSetupActivity().checkActionButtons()) {
                                BaseGuidedStepFragment fragment = StartScreenChooser.chooseStartScreen(getActivity());
                                addStepFragment(fragment);
                            }
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                    // With an infinite repeat count, this runs at the end of each cycle. The
                    // current composition is paused and replaced with the loop until a response
                    // arrives, then with the outro.
                    animationView.pauseAnimation();

                    if (!responseReceived) {
                        loadComposition(LottieCompositionFactory.fromRawRes(getActivity(), R.raw.mybravia_loop));
                    } else if (responseReceived) {
                        // A repeat count of 0 plays the outro once, so its end reaches
                        // onAnimationEnd instead of repeating.
                        animationView.setRepeatCount(0);
                        loadComposition(LottieCompositionFactory.fromRawRes(getActivity(), R.raw.mybravia_outro));
                        outroStarted = true;
                    }
                }
            });

            // The intro plays first; its first cycle end triggers onAnimationRepeat, which
            // switches to the loop.
            loadComposition(LottieCompositionFactory.fromRawRes(getActivity(), R.raw.mybravia_intro));
        }


        TextView prompt = root.findViewById(R.id.prompt);

        // Mode 1 replaces the default prompt with the submit-waiting text.
        if(mode == 1) {
            prompt.setText(R.string.submit_waiting);
        }

        return root;
    }

    private void playAnimation(LottieComposition composition) {

        animationView.setComposition(composition);
        animationView.playAnimation();
    }

    private void loadComposition(LottieTask<LottieComposition> composition) {
        // The LottieTask calls the listener once the raw resource has been parsed, so playback
        // starts asynchronously.
        composition.addListener(composition1 -> playAnimation(composition1));
    }

    @Override
    public boolean handleBackKey(int keyCode, KeyEvent event) {
        // The back key is consumed so the user cannot leave the loading step; every other key
        // falls through with false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        // Listeners and the timer are restarted by checkPrerequisites on the next resume.
        releaseResources();
        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();
        // The check runs on every resume, so after onPause has released the timer and listeners
        // the whole sequence starts again.
        checkPrerequisites();
    }

    private void checkPrerequisites() {

        // Mode 0 runs the initial provisioning, mode 1 waits for a submission
        if (mode == 0) {

            // Without a network, the no-network error is shown (or the flow skips ahead in initial
            // setup) and nothing is fetched.
            boolean bConnected = PromoPrefsStore.getInstance(getActivity()).isNetworkConnected();
            if (!bConnected) {
                Bundle bundle = new Bundle();
                bundle.putString("error_type", "error_type_no_network");
                bundle.putString("error_title", getString(R.string.submission_error_message));
                bundle.putString("error_description", getString(R.string.network_error));
                showErrorAndNavigate(bundle);
            } else {
                String modelName = PromoPrefsStore.getInstance(getActivity()).getModelName();

                // A missing model name is reported as an unsupported device and stops
                // provisioning.
                if (modelName != null) {

                    // The order matters: startTimeout calls releaseResources, so calling it after
                    // fetchProvision would unregister the listeners just registered.
                    startTimeout();

                    fetchProvision();
                } else {
                    Log.e(TAG, "unable to get model name");
                    Bundle bundle = new Bundle();
                    bundle.putString("error_type", "error_type_exit");
                    bundle.putString("error_title", getString(R.string.unsupported_device_title));
                    bundle.putString("error_description", String.format(getString(R.string.unsupported_device_message), getString(R.string.app_name)));
                    showErrorAndNavigate(bundle);
                }

            }
        }
    }

    private void fetchProvision() {

        // A stored provision item is processed at once, and processProvision stops the timer that
        // was just started.
        ProvisionV2 provisionV2 = ProvisionV2.GetProvisionItem(getContext());
        if (provisionV2 != null) {
            processProvision(provisionV2);
        } else {

            MainApplication app = (MainApplication) (getActivity().getApplication());

            // The listener releases resources first so the timeout cannot fire and neither
            // listener triggers again while the item is processed.
            provisionListener = new SyncWrapper.OnProvisionItemChangeListener() {
                @Override
                public void onChange(ProvisionV2 provisionV2) {
                    releaseResources();
                    // get application instance
                    MainApplication app = (MainApplication) getActivity().getApplication();
                    processProvision(provisionV2);
                }
            };

            app.getSyncWrapper().registerOnProvisionItemChangeListener(provisionListener);

            syncErrorListener = new SyncWrapper.OnSyncErrorListner() {
                @Override
                public void onSyncError(SyncError error) {
                    Log.e(TAG, "sync error: " + error.getErrorMessage());
                    releaseResources();
                    // In initial setup a sync error skips ahead to the next step; otherwise an
                    // error step shows the sync error message as its error code.
                    if (isInitialSetup) {
                        goToNextStep();
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("error_type", "error_type_exit");
                        bundle.putString("error_title", getString(R.string.submission_error_message));
                        bundle.putString("error_description", getString(R.string.communication_error_des));
                        bundle.putString("error_code", getString(R.string.error_code, error.getErrorMessage()));

                        BaseGuidedStepFragment fragment = ErrorFragment.newInstance(bundle);
                        addStepFragment(fragment);
                    }
                }
            };

            app.getSyncWrapper().registerOnSyncErrorListner(syncErrorListener);
        }
    }

    /**
     * Hides the action panel when both the root view and the panel exist.
     */
    public void hideActionRoot(View view) {
        //Hide the action fragment_root View
        if (view != null) {
            View actionRoot = view.findViewById(R.id.action_fragment_root);
            if (actionRoot != null) {
                actionRoot.setVisibility(View.GONE);
            }
        }
    }

    // process result of flow
    private void processProvision(ProvisionV2 provisionV2) {

        // When onChange already released resources, the timer is null, this call does nothing, and
        // endTime keeps the time recorded at that release.
        stopTimeout();

        long totalTime = endTime - startTime;
        String methodType;

        if (isInitialSetup) {
            methodType = "ISW";
        } else {
            methodType = "reg";
        }

        AnalyticsTracker tracker = new AnalyticsTracker(getActivity().getApplicationContext());
        tracker.getTracker();

        // A null availability counts as unavailable, and the app-enabled flag is stored as false.
        if (provisionV2.available == null || !provisionV2.available) {
            PromoPrefsStore.getInstance(getContext()).setAppEnabled(false);
            // not available in this region
            if (isInitialSetup) {
                // In initial setup an unavailable region disables the main activity and ends this
                // setup step without an error screen.
                MainActivityToggle.disableMainActivity(getContext());
                finishSetupStep();
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("error_type", "error_unsupported_region");
                bundle.putString("error_title", getString(R.string.unsupported_region_title));
                bundle.putString("error_description", String.format(getString(R.string.unsupported_region_desc), getString(R.string.app_name)));
                showErrorAndNavigate(bundle);
            }
        } else {
            // The main activity is re-enabled only when the stored flag was off, and the flag is
            // then set on.
            if (!PromoPrefsStore.getInstance(getActivity()).isAppEnabled()) {
                MainActivityToggle.enableMainActivity(getContext());
            }
            PromoPrefsStore.getInstance(getContext()).setAppEnabled(true);

            // The minimum ISW version gates only initial setup and the minimum app version only
            // the other flow. A compareVersions result of 1 for the minimum against the app's
            // short version takes that branch and returns early.
            if ((provisionV2.minimumISWVersion != null) &&
                    (PromoPrefsStore.getInstance(getContext()).compareVersions(provisionV2.minimumISWVersion, PromoPrefsStore.getAppVersion(DateFormats.Style.SHORT)) == 1) &&
                    (isInitialSetup)) {

                // Initial setup is filtered out here: the hit is labelled "filtered" and the setup
                // step finishes.
                tracker.getTracker().send(new Hit()
                        .setType("event")
                        .setCategory(methodType)
                        .setAction("launch")
                        .setLabel("filtered")
                        .put("time", Long.toString(totalTime)));
                finishSetupStep();
                return;
            } else if ((provisionV2.minimumAppVersion != null) &&
                    (PromoPrefsStore.getInstance(getContext()).compareVersions(provisionV2.minimumAppVersion, PromoPrefsStore.getAppVersion(DateFormats.Style.SHORT)) == 1) &&
                    (!isInitialSetup)) {

                tracker.getTracker().send(new Hit()
                        .setType("event")
                        .setCategory(methodType)
                        .setAction("launch")
                        .setLabel("updateRequired")
                        .put("time", Long.toString(totalTime)));
                // Outside initial setup, an app below the minimum version moves to the update
                // screen.
                BaseGuidedStepFragment fragment = UpdateAppFragment.newInstance();
                addStepFragment(fragment);

                return;
            }

            // Synch the Settings
            Settings settings = Settings.getInstance(getContext());
            // The settings refresh and the stored service base URL both happen before the privacy
            // policy fetch starts.
            settings.UpdateSettingsData();

            // store the service base url
            PromoPrefsStore.getInstance(getActivity()).setServiceBaseUrl(provisionV2.serviceBaseUrl);


            // now go fetch privacy policy
            LegalDocs myDocs = new LegalDocs(getContext());

            LegalItem item = myDocs.getPrivacyDoc();

            // Without a privacy document an error with code 3006 is shown; a failed download below
            // uses the same code.
            if (item == null) {
                Log.e(TAG, "no privacy policy url");
                Bundle bundle = new Bundle();
                bundle.putString("error_type", "error_type_exit");
                bundle.putString("error_title", getString(R.string.submission_error_message));
                bundle.putString("error_description", getString(R.string.communication_error_des));
                bundle.putString("error_code", getString(R.string.error_code, Integer.toString(3006)));
                showErrorAndNavigate(bundle);
            } else {

                HtmlLoadTask task = new HtmlLoadTask(item.documentUrl, getActivity(), new HtmlLoadTask.HtmlLoadCallback() {

                    @Override
                    public void onLoaded(String result, String finalUrl) {
                        if (result == null) {
                            Log.e(TAG, "failed to fetch privacy policy");
                            Bundle bundle = new Bundle();
                            bundle.putString("error_type", "error_type_exit");
                            bundle.putString("error_title", getString(R.string.submission_error_message));
                            bundle.putString("error_description", getString(R.string.communication_error_des));
                            bundle.putString("error_code", getString(R.string.error_code, Integer.toString(3006)));
                            showErrorAndNavigate(bundle);
                        } else {
                            // The downloaded policy text is stored in PromoPrefsStore before any
                            // navigation.
                            PromoPrefsStore.getInstance(getActivity()).setPrivacyPolicy(result);
                            if (isInitialSetup) {
                                if (methodType.equals("ISW")) {
                                    tracker.getTracker().send(new Hit()
                                            .setType("event")
                                            .setCategory(methodType)
                                            .setAction("launch")
                                            .setLabel("reg_screen")
                                            .put("time", Long.toString(totalTime)));
                                }
                                // When checkActionButtons returns true, this callback navigates
                                // nowhere.
                                if (!getInitialSetupActivity().checkActionButtons()) {
                                    BaseGuidedStepFragment fragment = StartScreenChooser.chooseStartScreen(getActivity());
                                    PageNavigator setupFlow = ((InitialSetupActivity) getActivity()).getSetupFlow();
                                    // Page groups are loaded before the setup flow is asked for a
                                    // screen.
                                    setupFlow.loadPageGroups();

                                    BaseGuidedStepFragment screen = null;
                                    if(isInitialSetup) {
                                        // The direction is read from the namespaced extra first,
                                        // then from the plain "setup_direction" extra.
                                        String direction = getActivity().getIntent().getStringExtra("com.draratro.dtv.quicksetup.intent.extra.SETUP_DIRECTION");
                                        if (direction == null) {
                                            direction = getActivity().getIntent().getStringExtra("setup_direction");
                                        }
                                        // Going back ("prev"), the chosen start screen becomes the
                                        // fallback of previousScreenForIntent. Any other value or
                                        // none goes forward with it as the default for
                                        // nextScreenForIntent.
                                        if (direction != null && direction.equals("prev")) {
                                            setupFlow.setDefaultScreen(null);
                                            setupFlow.setFallbackScreen(fragment);
                                            screen = setupFlow.previousScreenForIntent("PGC_ISW_POST");
                                        } else {
                                            setupFlow.setFallbackScreen(null);
                                            setupFlow.setDefaultScreen(fragment);
                                            screen = setupFlow.nextScreenForIntent("PGC_ISW_PRE");
                                        }
                                        // If the flow returns no screen, it is asked again going
                                        // forward, with the start screen as the default.
                                        if (screen != null) {
                                            addStepFragment(screen);
                                        } else {
                                            setupFlow.setFallbackScreen(null);
                                            setupFlow.setDefaultScreen(fragment);
                                            BaseGuidedStepFragment stepFragment = setupFlow.nextScreenForIntent("PGC_ISW_PRE");
                                            addStepFragment(stepFragment);
                                        }
                                    } else {
                                        addStepFragment(fragment);
                                    }
                                }

                            } else {
                                // Outside initial setup no navigation happens here; the flag makes
                                // the next animation repeat play the outro, whose end navigates.
                                responseReceived = true;
                            }
                        }
                    }
                });
                // The download is asynchronous; all remaining navigation happens in onLoaded.
                task.execute("");
            }
        }
    }

    // release resources
    private void releaseResources() {
        // stop timeout timer
        stopTimeout();
        // unregister all listeners
        unregisterSyncErrorListener();
        unregisterProvisionListener();
    }

    /**
     * Unregisters through the application's SyncWrapper, then nulls the field so a second call is
     * skipped.
     */
    private void unregisterSyncErrorListener() {
        if (syncErrorListener != null) {
            // get application instance
            MainApplication app = (MainApplication) getActivity().getApplication();
            app.getSyncWrapper().unregisterOnSyncErrorListner(syncErrorListener);

            syncErrorListener = null;
        }
    }

    private void unregisterProvisionListener() {
        if (provisionListener != null) {

            MainApplication app = (MainApplication) getActivity().getApplication();
            app.getSyncWrapper().unregisterOnProvisionItemChangeListener(provisionListener);

            provisionListener = null;
        }
    }

    protected void createTimeoutTask() {
        timeoutTask = new TimerTask() {
            @Override
            public void run() {
                // The timer's thread hands the error to the main thread, which owns the steps.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The task is scheduled with a period, but this first run cancels the
                        // timer, so the timeout error appears once.
                        stopTimeout();
                        releaseResources();

                        Bundle bundle = new Bundle();
                        bundle.putString("error_type", "error_type_exit");
                        bundle.putString("error_title", getString(R.string.submission_error_message));
                        bundle.putString("error_description", getString(R.string.communication_error_des));
                        // Timeouts carry error code 3001, separate from the 3006 used for privacy
                        // policy failures.
                        bundle.putString("error_code", getString(R.string.error_code, Integer.toString(3001)));

                        showErrorAndNavigate(bundle);
                    }
                });
            }
        };
    }

    protected void startTimeout() {
        // Releasing first cancels any earlier timer and listeners, so calling startTimeout again
        // restarts the wait cleanly.
        releaseResources();
        timeoutTimer = new Timer();
        createTimeoutTask();

        startTime = System.currentTimeMillis();
        if (isInitialSetup) {
            // The first run comes after 15 seconds in initial setup and after 30 seconds
            // otherwise.
            timeoutTimer.schedule(timeoutTask, 15000L, 15000L);
        } else {
            timeoutTimer.schedule(timeoutTask, 30000L, 30000L);
        }
    }

    protected void stopTimeout() {

        // Only a running timer is cancelled, and only then is endTime recorded.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            endTime = System.currentTimeMillis();
            timeoutTimer = null;
        }
    }


    private void showErrorAndNavigate(Bundle bundle) {
        // stop timeoutTimer
        stopTimeout();
        // release all resources
        releaseResources();

        // In initial setup the bundle is not used and the flow moves to the next step instead of
        // showing an error.
        if (isInitialSetup) {
            goToNextStep();
        } else {
            BaseGuidedStepFragment fragment = ErrorFragment.newInstance(bundle);
            addStepFragment(fragment);
        }
    }
}
