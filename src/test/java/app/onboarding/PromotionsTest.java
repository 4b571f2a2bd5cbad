/*
 * End-to-end Robolectric tests of the promotions screens, on a simulated landscape TV
 * configuration backed by the stub PromoBackend. Each test starts from a registered user, with the
 * privacy steps accepted, an email, a country and a registration date saved, and the backend's
 * request record reset. The tests drive real activities, find offer cards by title with card,
 * click through to PromotionDetailsActivity, and check the requests the backend received, the
 * redeemed state in PromoPrefsStore and the views shown. details and clickAndLeave are shared
 * steps: one opens an offer's details, the other leaves a screen while an answer is still pending.
 */
package app.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.media3.common.Player;

import app.core.PromoPrefsStore;

import com.draratro.dtv.promos.MainActivity;
import com.draratro.dtv.promos.R;
import com.draratro.dtv.promos.activities.ProductShowcaseActivity;
import com.draratro.dtv.promos.activities.PromotionDetailsActivity;
import com.draratro.dtv.promos.activities.WebViewActivity;
import com.draratro.dtv.promos.model.Promotion;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import app.promos.fragments.ErrorFragment;
import stubs.Host;
import stubs.PromoBackend;
import ui.cards.CardView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class PromotionsTest {

    PromoPrefsStore prefs;

    @Before
    public void registered() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        prefs = PromoPrefsStore.getInstance(app);
        prefs.setServiceBaseUrl(PromoBackend.URL);
        prefs.setPpAccepted(true);
        prefs.setPrivacyNoticeShown(true);
        prefs.setEmail("viewer@example.com");
        prefs.setCountryCode("US");
        prefs.setDeviceRegDate(new Date());
        // Clears the requests PromoBackend recorded, so counts such as one POST to /redeem cover
        // only the current test.
        PromoBackend.reset();
    }

    /**
     * Depth-first search of the view tree for the first CardView whose title equals the given text
     * exactly. Returns null when none matches. The loop condition stops the descent at views that
     * are not ViewGroups.
     */
    static View card(View view, String title) {
        if (view instanceof CardView && ((CardView) view).titleView.getText().toString().equals(title)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View card = card(((ViewGroup) view).getChildAt(i), title);
            if (card != null) {
                return card;
            }
        }
        return null;
    }

    @Test
    public void aPromotionOpensItsDetailsIsRedeemedAndThenShownAsRedeemed() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle(5000);
        main.get().showHomeScreen();
        Host.settle(3000);
        PromotionsFragment list = (PromotionsFragment) main.get().homeFragment.content;
        // The header title follows the focused offer: first the first offer in the list, later the
        // music card once it takes focus.
        assertEquals("3 months of movies", list.titleView.getText().toString());
        // The preview plays the first offer's video from the back end.
        assertEquals(PromoBackend.URL + "/video/preview.mp4",
                list.player.getCurrentMediaItem().localConfiguration.uri.toString());
        // The player loads on its own thread, which can take longer than the screen's settling.
        for (int i = 0; i < 50 && list.player.getPlaybackState() != Player.STATE_READY; i++) {
            Host.settle(100);
        }
        // The loop stops after 50 rounds, so a player that never became ready is reported here.
        assertEquals(Player.STATE_READY, list.player.getPlaybackState());

        // Clears earlier start requests, so getNextStartedActivity below returns the one the card
        // click starts.
        shadowOf(main.get()).clearNextStartedActivities();
        View music = card(list.rowsFragment.getView(), "Music for 6 months");
        music.requestFocus();
        Host.settle(1000);
        // Focus alone, before any click, is enough to move the header title to the focused offer.
        assertEquals("Music for 6 months", list.titleView.getText().toString());
        music.performClick();
        // Robolectric only records started activities, so the details screen is built below by
        // hand from this recorded intent.
        Intent details = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(PromotionDetailsActivity.class.getName(), details.getComponent().getClassName());

        FragmentActivity detailsActivity = Robolectric.buildActivity(PromotionDetailsActivity.class, details).setup().get();
        Host.settle(2000);
        assertEquals("Music for 6 months", ((TextView) detailsActivity.findViewById(R.id.title_text)).getText().toString());
        // The click sends the redeem; the settle gives the request and the backend's answer time
        // to complete.
        detailsActivity.findViewById(R.id.action_button).performClick();
        Host.settle(5000);

        // Exactly one POST to /redeem is expected, carrying the saved email and country and the
        // device's duid.
        List<PromoBackend.Request> redeems = PromoBackend.received("POST", "/redeem");
        assertEquals(1, redeems.size());
        JsonObject sent = redeems.get(0).json();
        assertEquals("viewer@example.com", sent.get("email").getAsString());
        assertEquals("4K1234567", sent.get("duid").getAsString());
        assertEquals("US", sent.get("country").getAsString());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.submission_successful_text),
                ((TextView) detailsActivity.findViewById(R.id.submission_title)).getText().toString());
        // A successful redeem is also remembered in PromoPrefsStore under the promotion's id.
        assertTrue(prefs.isPromotionRedeemed("promo_music"));

        main.pause().resume();
        Host.settle(1000);
        // After the home screen is paused and resumed, the list shows the redeemed panel with the
        // user's email.
        assertEquals(View.VISIBLE, list.getRedeemedPanel().getVisibility());
        assertTrue(list.getRedeemedText().getText().toString().contains("viewer@example.com"));
    }

    /** The details screen of the offer with this title, as a click on its card in the home list starts it. */
    static Intent details(String title) {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle(5000);
        main.get().showHomeScreen();
        Host.settle(3000);
        shadowOf(main.get()).clearNextStartedActivities();
        // card returns null when no card has this title, so the click then throws and the test
        // fails.
        card(((PromotionsFragment) main.get().homeFragment.content).rowsFragment.getView(), title).performClick();
        return shadowOf(main.get()).getNextStartedActivity();
    }

    /** Opens the details screen, clicks the view and leaves the screen before the back end, held meanwhile, answers. */
    static void clickAndLeave(Intent details, int viewId) {
        ActivityController<PromotionDetailsActivity> screen = Robolectric.buildActivity(PromotionDetailsActivity.class, details).setup();
        Host.settle(2000);
        // The backend is held through the PromoBackend class lock, as the method's comment says.
        // The click's request cannot be answered until the screen is destroyed and the lock is
        // released.
        synchronized (PromoBackend.class) {
            screen.get().findViewById(viewId).performClick();
            // Idling the main looper runs the work the click queued, so the request is under way
            // before the screen is torn down.
            shadowOf(Looper.getMainLooper()).idle();
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void answersThatComeAfterTheUserLeftAreKeptWithoutACrash() throws Exception {
        List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions from any thread are collected instead of ending the run, so a late
        // answer that touches the destroyed screen shows up in crashes. The previous handler is
        // restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            Intent details = details("Music for 6 months");
            // The offer is taken from the intent so that its terms URL can be changed for each
            // round.
            Promotion promotion = (Promotion) details.getSerializableExtra(PromotionDetailsActivity.PROMOTION_KEY);
            // The terms, readable or not, arrive after the user has closed the screen.
            for (String terms : Arrays.asList("/pages/terms.txt", "/pages/missing.txt")) {
                // One readable page and one missing page, so both the success path and the error
                // path of the terms request finish after the screen is gone.
                promotion.setTermsAndConditionsUrl(PromoBackend.URL + terms);
                clickAndLeave(new Intent(details).putExtra(PromotionDetailsActivity.PROMOTION_KEY, promotion),
                        R.id.terms_and_conditions_button);
                Host.settle(2000);
            }

            // So does the back end's answer to the redeem.
            clickAndLeave(details, R.id.action_button);
            Host.settle(3000);
            // The redeem still reached the backend once and was recorded as redeemed, although no
            // screen was left to show it.
            assertEquals(1, PromoBackend.received("POST", "/redeem").size());
            assertTrue(prefs.isPromotionRedeemed("promo_music"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // Fails the test with the collected exceptions if any thread threw while answers arrived
        // late.
        assertEquals(Collections.emptyList(), crashes);
    }

    @Test
    public void aListWithNoOffersShowsTheErrorPage() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Promotion expired = new Promotion();
        expired.setPromoId("promo_expired");
        expired.setValidityStartDate("2024-01-01T00:00:00.000Z");
        // The only offer gets a validity window that has already ended, leaving the list nothing
        // current to show.
        expired.setValidityEndDate("2025-01-01T00:00:00.000Z");
        PromotionsFragment list = PromotionsFragment.newInstance(false);
        list.setPromotions(new ArrayList<>(Arrays.asList(expired)));
        // The list is put straight into the container under its tag, without going through
        // showHomeScreen.
        main.get().replaceFragment(R.id.fragment_container, list, false, PromotionsFragment.TAG);
        Host.settle(3000);

        // The error page is found as the fragment tagged ContentErrorFragment, with the no_offers
        // text as its title.
        ErrorFragment error = (ErrorFragment) main.get().getSupportFragmentManager().findFragmentByTag("ContentErrorFragment");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_offers), error.titleView.getText().toString());
    }

    @Test
    public void theProductShowcaseShowsThePriceFromTheBackEnd() {
        // The start-up sync has filled the catalogue that the showcase reads its product from.
        Host.settle(5000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductShowcaseActivity.class)
                .putExtra("itemID", "product_tv55");
        // The showcase is opened by itemID alone: the title comes from the synced catalogue and
        // the prices come from the backend.
        ActivityController<ProductShowcaseActivity> showcase = Robolectric.buildActivity(ProductShowcaseActivity.class, intent).setup();
        FragmentActivity activity = showcase.get();
        Host.settle(3000);

        assertEquals("55 inch 4K TV", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        TextView original = activity.findViewById(R.id.orginalprice);
        TextView sale = activity.findViewById(R.id.saleprice);
        assertEquals("$999.99", original.getText().toString());
        // The original price is drawn struck through, beside the sale price.
        assertTrue((original.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("$849.99", sale.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.priceSection).getVisibility());

        // The system rebuilds the screen after a configuration change or the death of its process.
        activity = Host.rebuild(showcase);
        // The rebuilt screen must show the same product again.
        assertEquals("55 inch 4K TV", ((TextView) activity.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void theWebPageLoadsFromTheLocalServer() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("urlString", PromoBackend.URL + "/pages/web.html");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        // The shadow WebView records the last URL passed to loadUrl, so this checks the URL the
        // activity asked for, not a page that was actually fetched.
        assertEquals(PromoBackend.URL + "/pages/web.html", shadowOf(webView).getLastLoadedUrl());
    }
}
