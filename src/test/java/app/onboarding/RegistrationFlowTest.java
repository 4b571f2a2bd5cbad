/*
 * Drives the first-launch onboarding in Robolectric on a 960×540 landscape TV configuration with
 * native graphics, from the privacy notice through email, phone and opt-in steps to submission,
 * then checks the errors, settings and support screens. The helpers form a chain (firstLaunch,
 * click, typeEmail, typePhone, toOptins), and each returns the activity that Host.follow reports
 * after acting, so every test passes the returned activity on to the next call. State shared
 * across calls is PromoBackend's record of received requests, PromoPrefsStore's stored values and
 * the "permissions" system property. setUp resets the first and tearDown clears the last.
 */
package app.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidedAction;

import app.core.PageNavigator;
import app.core.PromoPrefsStore;

import com.draratro.dtv.promos.MainActivity;
import com.draratro.dtv.promos.R;
import com.draratro.dtv.promos.activities.CustomerSupportActivity;
import com.draratro.dtv.promos.activities.EmailEntryActivity;
import com.draratro.dtv.promos.activities.RegistrationActivity;
import com.draratro.dtv.promos.model.OptinItem;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import stubs.Host;
import stubs.PromoBackend;

/**
 * The first launch's privacy notice and registration flow against the local back end and the
 * catalogue the app syncs, then the settings and the support screen reached from it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class RegistrationFlowTest {

    /**
     * Expected as the "duid" of the device registration, and used as the key when reading the back
     * end's customer record for the device token.
     */
    private static final String SERIAL = "4K1234567";

    @Before
    public void setUp() {
        // Clears what the back end recorded, so counts such as the single device registration in
        // emptyShortOrMalformedEntriesAreRefused cover one test only.
        PromoBackend.reset();
    }

    @After
    public void tearDown() {
        // deniedPhonePermissionExplainsAndCloses sets this property to "deny"; clearing it keeps
        // that denial from reaching later tests.
        System.clearProperty("permissions");
    }

    private static GuidedStepSupportFragment step(Activity activity) {
        // Finds the guided step currently shown in the activity's support fragment manager; the
        // cast fails for any activity that is not a FragmentActivity.
        return GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(((FragmentActivity) activity).getSupportFragmentManager());
    }

    private static String title(Activity activity) {
        return step(activity).getGuidanceStylist().getTitleView().getText().toString();
    }

    private static String description(Activity activity) {
        return step(activity).getGuidanceStylist().getDescriptionView().getText().toString();
    }

    /** Clicks the action as ENTER on it would, then follows what it leads to. */
    private static Activity click(Activity activity, long actionId) {
        GuidedStepSupportFragment step = step(activity);
        GuidedAction action = step.findActionById(actionId);
        // The message names the step class and the missing id, so a lookup such as a 0 from
        // legalDoc fails with a readable reason.
        assertNotNull(step.getClass().getSimpleName() + " has no action " + actionId, action);
        // Calls the fragment's click handler directly instead of dispatching a key event, so focus
        // and selection play no part.
        step.onGuidedActionClicked(action);
        return Host.follow(20000);
    }

    private static void enter(EditText field, String text) {
        field.setText(text);
        // Both DOWN and UP are sent, so the field's listener sees a whole press whichever half it
        // acts on.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    /** Types an address in the entry screen that the registration step opened. */
    private static Activity typeEmail(Activity entry, String email) {
        assertTrue(entry instanceof EmailEntryActivity);
        enter(entry.findViewById(R.id.emailEntry), email);
        // The entry screen submits 300 ms after ENTER.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return Host.follow(20000);
    }

    private static Activity typePhone(Activity activity, String phone) {
        assertTrue(step(activity) instanceof PhoneEntryFragment);
        // The phone field lives in the step fragment's view, not the activity's layout, so it is
        // found through the fragment.
        enter(step(activity).getView().findViewById(R.id.phoneEntry), phone);
        return Host.follow(20000);
    }

    /** First launch up to the registration step: the notice is read and continued. */
    private static Activity firstLaunch() {
        Activity activity = Host.launch(new Intent(Intent.ACTION_MAIN)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The notice is found by its tag; the cast fails if another fragment holds that tag.
        PrivacyNoticeFragment notice = (PrivacyNoticeFragment) ((FragmentActivity) activity)
                .getSupportFragmentManager().findFragmentByTag(PrivacyNoticeFragment.TAG);
        TextView noticeText = notice.getView().findViewById(R.id.privacy_policy_text);
        // Only the notice's first line is checked, so later text in the notice can change without
        // breaking this test.
        assertTrue(noticeText.getText().toString().startsWith("This app shows offers for your TV.\n"));
        notice.getView().findViewById(R.id.continue_button).performClick();
        activity = Host.follow(20000);
        assertTrue(activity instanceof RegistrationActivity);
        return activity;
    }

    /** From the first launch to the opt-in step with this email and phone. */
    private static Activity toOptins(String email, String phone) {
        // The registration step's enterEmail action opens EmailEntryActivity, which typeEmail
        // asserts before typing.
        Activity activity = typeEmail(click(firstLaunch(), R.id.enterEmail), email);
        activity = typePhone(activity, phone);
        assertTrue(step(activity) instanceof OptinStepFragment);
        return activity;
    }

    private static GuidedAction firstOptin(GuidedStepSupportFragment step) {
        for (GuidedAction action : step.getActions()) {
            // Leanback marks checkbox actions with CHECKBOX_CHECK_SET_ID; the agree-to-all
            // checkbox shares that set, so it is skipped to reach a single opt-in. Null comes back
            // when no other checkbox exists.
            if (action.getCheckSetId() == GuidedAction.CHECKBOX_CHECK_SET_ID && action.getId() != R.id.agreeToAll) {
                return action;
            }
        }
        return null;
    }

    private static OptinItem item(OptinStepFragment optin, GuidedAction action) {
        // Opt-in actions carry their item's hashCode as id, so the item is matched that way; the
        // int hash widens to long, so negative hashes still match.
        return optin.optinItems.stream().filter(o -> o.hashCode() == action.getId()).findFirst().orElse(null);
    }

    private static long legalDoc(OptinStepFragment optin, String title) {
        for (GuidedAction action : optin.getActions()) {
            // legalItems is looked up with the action id narrowed to int, and the title must match
            // too. When nothing matches, 0 comes back and click then fails its assertion unless
            // some action has that id.
            if (optin.legalItems.get((int) action.getId()) != null && title.contentEquals(action.getTitle())) {
                return action.getId();
            }
        }
        return 0;
    }

    @Test
    public void newUserAcceptsTheNoticeAndRegistersWithTheValuesChosen() {
        Activity activity = firstLaunch();
        // The registration pages the catalogue defines.
        assertEquals("Register", title(activity));
        activity = typeEmail(click(activity, R.id.enterEmail), "viewer@example.com");
        activity = typePhone(activity, "5551234567");

        OptinStepFragment optin = (OptinStepFragment) step(activity);
        // The opt-in step describes what was entered as the email, a newline, then the phone
        // number.
        assertEquals("viewer@example.com\n5551234567", description(activity));
        // The privacy policy stored at provisioning, and a legal document loaded from its address.
        activity = click(activity, R.id.viewPrivacyPolicy);
        TextView policy = step(activity).getView().findViewById(R.id.guidance_scroll_text);
        assertTrue(policy.getText().toString().contains("Privacy policy"));
        activity = click(activity, R.id.closePrivacyPolicy);
        // Opening the terms goes through legalDoc, which picks the action by its title among the
        // legal entries.
        activity = click(activity, legalDoc(optin, "Terms of use"));
        assertTrue(step(activity) instanceof DocumentFragment);
        TextView terms = step(activity).getView().findViewById(R.id.guidance_scroll_text);
        assertTrue(terms.getText().toString().contains("Terms of use"));
        activity = click(activity, R.id.close);
        assertTrue(step(activity) instanceof OptinStepFragment);

        // Read again after closing the document, since the step shown may be a new fragment
        // instance.
        optin = (OptinStepFragment) step(activity);
        GuidedAction newsletter = firstOptin(optin);
        // The check state is flipped first, as the checkbox would on a press, and then the handler
        // runs; chosen is read afterwards so it holds whatever the fragment settled on.
        newsletter.setChecked(!newsletter.isChecked());
        optin.onGuidedActionClicked(newsletter);
        boolean chosen = newsletter.isChecked();

        // No serial is readable yet: the app asks for READ_PHONE_STATE and the user allows it.
        activity = click(activity, R.id.agreeAndSubmit);
        // The shadow records the last permission request; its first entry must be
        // READ_PHONE_STATE.
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // get(0) takes the first recorded request; its JSON body carries the serial under "duid".
        JsonObject device = PromoBackend.received("POST", "/register/device").get(0).json();
        assertEquals(SERIAL, device.get("duid").getAsString());
        JsonObject customer = PromoBackend.received("POST", "/register/customer").get(0).json();
        assertEquals("viewer@example.com", customer.get("email").getAsString());
        assertEquals("5551234567", customer.get("mobile").getAsString());
        // The back end gets the opt-in under the item's server field id, while prefs store it
        // under its app field id (checked below). Both must equal the value chosen on screen.
        assertEquals(chosen, customer.get(item(optin, newsletter).getServerFieldId()).getAsBoolean());

        assertTrue(step(activity) instanceof RegistrationThanksFragment);
        PromoPrefsStore prefs = PromoPrefsStore.getInstance(activity);
        // The device token the app keeps must be the one the back end stored for SERIAL.
        assertEquals(PromoBackend.customer(SERIAL).get("deviceToken").getAsString(), prefs.getDeviceToken());
        assertEquals(chosen, prefs.getBooleanOrNull(item(optin, newsletter).getAppFieldId()));
        assertTrue(prefs.isPpAccepted());

        // The thanks step leads to the home screen.
        activity = click(activity, R.id.finishRegistration);
        assertTrue(activity instanceof MainActivity);
        assertNotNull(((MainActivity) activity).homeFragment);
    }

    @Test
    public void aBackEndSlowerThanTheTimeoutEndsInItsErrorAndItsLateAnswerIsDropped() {
        Activity activity = toOptins("viewer@example.com", "5551234567");
        // Holding the PromoBackend class monitor through the submit is how this test makes the
        // back end slower than the timeout; it is released only once the error step shows or the
        // loop runs out.
        synchronized (PromoBackend.class) {
            activity = click(activity, R.id.agreeAndSubmit);
            // The step waits 30 seconds for the back end.
            for (int i = 0; i < 40 && !(step(activity) instanceof ErrorFragment); i++) {
                Host.settle(1000);
            }
            assertTrue(step(activity) instanceof ErrorFragment);
        }
        // After the monitor is released, three more seconds let any late answer arrive; the error
        // step must still be shown.
        Host.settle(3000);
        assertTrue(step(activity) instanceof ErrorFragment);
        // Only the tail of the description is checked against the formatted code, so message text
        // before it may vary.
        assertTrue(description(activity).endsWith(activity.getString(R.string.error_code, "3001")));
        // An empty list shows that no customer registration reached the back end, neither before
        // nor after the timeout.
        assertTrue(PromoBackend.received("POST", "/register/customer").isEmpty());
    }

    @Test
    public void aSetupPageComesBackWhenTheSystemRebuildsItsScreen() {
        // Pending work settles before a bare FragmentActivity hosts a page that PageNavigator
        // picks after loading its page groups.
        Host.settle(5000);
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        PageNavigator flow = new PageNavigator(screen.get());
        flow.loadPageGroups();
        GuidedStepSupportFragment.addAsRoot(screen.get(), flow.nextScreenForIntent("PGC_ISW_PRE"), android.R.id.content);
        Host.settle(2000);
        // Host.rebuild recreates the screen; the title must come back from the fragment's restored
        // state, not from the setup above.
        assertEquals("Welcome", title(Host.rebuild(screen)));
    }

    @Test
    public void emptyShortOrMalformedEntriesAreRefused() {
        Activity activity = firstLaunch();
        // An empty address keeps the registration step.
        activity = typeEmail(click(activity, R.id.enterEmail), "");
        assertTrue(step(activity) instanceof GuidedRegistrationFragment);
        // With the empty address refused, no email is stored.
        assertNull(PromoPrefsStore.getInstance(activity).getEmail());

        // The address has no "@", yet the app passes it on; the back end refuses it at submit,
        // below.
        activity = typeEmail(click(activity, R.id.enterEmail), "viewer.example.com");
        // A number of other than 10 digits is refused; the catalogue makes the number optional.
        activity = typePhone(activity, "555123");
        assertTrue(step(activity) instanceof PhoneEntryFragment);
        activity = typePhone(activity, "");
        assertTrue(step(activity) instanceof OptinStepFragment);

        // The back end refuses the malformed address and the app says so.
        activity = click(activity, R.id.agreeAndSubmit);
        // Exactly one device registration was recorded before the customer registration was
        // refused.
        assertEquals(1, PromoBackend.received("POST", "/register/device").size());
        assertTrue(step(activity) instanceof ErrorFragment);
        assertTrue(description(activity).startsWith(activity.getString(R.string.invalid_email)));
        // A refused registration leaves no device token and no accepted policy in prefs.
        assertNull(PromoPrefsStore.getInstance(activity).getDeviceToken());
        assertFalse(PromoPrefsStore.getInstance(activity).isPpAccepted());
    }

    @Test
    public void deniedPhonePermissionExplainsAndCloses() {
        System.setProperty("permissions", "deny");
        Activity activity = click(toOptins("viewer@example.com", "5551234567"), R.id.agreeAndSubmit);

        assertTrue(step(activity) instanceof ExitDialogFragment);
        // No request path starts with "/register", so neither the device nor the customer was
        // registered once the permission was denied.
        assertTrue(PromoBackend.received().stream().noneMatch(r -> r.path.startsWith("/register")));
        activity = click(activity, R.id.exitApp);
        assertTrue(activity instanceof MainActivity);
        // Leaving through exitApp does not count as accepting the privacy policy.
        assertFalse(PromoPrefsStore.getInstance(activity).isPpAccepted());
    }

    @Test
    public void settingsShowAndChangeWhatIsStored() {
        // Submits with the opt-ins left at their defaults, then finishing leads to the home
        // screen.
        Activity activity = click(toOptins("viewer@example.com", "5551234567"), R.id.agreeAndSubmit);
        activity = click(activity, R.id.finishRegistration);
        PromoPrefsStore prefs = PromoPrefsStore.getInstance(activity);
        // The stored Boolean is unboxed here and compared with the switch below.
        boolean usage = prefs.getBooleanOrNull("app_usage_pref");

        activity.findViewById(R.id.about_us).performClick();
        Host.settle(2000);
        // The about_us click opens the settings dialog, found by its tag once settle has let it
        // show.
        DialogFragment settings = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag(SettingsFragment.TAG);
        View view = settings.getView();
        assertEquals("viewer@example.com", ((TextView) view.findViewById(R.id.email_description)).getText().toString());
        // The version row must show exactly the text getAppVersion gives for the LONG style.
        assertEquals(PromoPrefsStore.getAppVersion(format.DateFormats.Style.LONG),
                ((TextView) view.findViewById(R.id.version_description)).getText().toString());

        Switch notifications = view.findViewById(R.id.notification_switch);
        assertEquals(prefs.isNotificationEnabled(), notifications.isChecked());
        // The switch starts in the stored state; a click flips it, and the stored value must
        // follow.
        notifications.performClick();
        assertEquals(notifications.isChecked(), prefs.isNotificationEnabled());

        Switch appUsage = view.findViewById(R.id.appUsage_switch);
        // The app-usage row is visible, so its switch can be checked against the stored pref.
        assertEquals(View.VISIBLE, view.findViewById(R.id.appUsage_bk).getVisibility());
        assertEquals(usage, appUsage.isChecked());
        appUsage.performClick();
        assertEquals(!usage, prefs.getBooleanOrNull("app_usage_pref"));
    }

    @Test
    public void offlineSubmitOffersSupportWithItsQrCode() throws Exception {
        Activity activity = toOptins("viewer@example.com", "5551234567");
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the connectivity manager reports the device offline before
        // submit.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        activity = click(activity, R.id.agreeAndSubmit);
        assertTrue(step(activity) instanceof ErrorFragment);
        assertTrue(description(activity).startsWith(activity.getString(R.string.network_error)));
        activity = click(activity, R.id.contactSupport);

        assertTrue(activity instanceof CustomerSupportActivity);
        // The QR bitmap's ARGB pixels feed ZXing as a luminance source; HybridBinarizer turns them
        // black and white before QRCodeReader decodes the text.
        Bitmap qr = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.qrcode)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String url = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        String model = PromoPrefsStore.getInstance(activity).getModelName();
        // The support address must carry the model from prefs as its first parameter, followed by
        // "&" and more parameters. It must also end with the source parameter checked next.
        assertTrue(url, url.startsWith("https://www.draratro.com/permalink/support/tvhelp2/product?model=" + model + "&"));
        assertTrue(url, url.endsWith("source=BAQR"));
    }
}
