/*
 * Runs the app's network tasks against PromoBackend, which records the requests it receives and
 * keeps registered customers, and checks both what each task sends and what its listener is given.
 * Each listener stores its arguments in done, and answer waits on the test thread for that value.
 * setUp resets the backend and stores its URL as the service base URL, which is where the tasks
 * send their requests.
 */
package tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import app.core.PromoPrefsStore;
import com.draratro.dtv.promos.model.ProductPrice;
import com.draratro.dtv.promos.model.RedeemedPromoItems;
import com.google.gson.JsonObject;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import org.joda.time.format.ISODateTimeFormat;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.PromoBackend;

/** The tasks run PromoClient's calls against the promotion back end that provisioning names. */
@RunWith(RobolectricTestRunner.class)
public class PromoTasksTest {
    private Application app;
    /**
     * Holds the arguments of the last listener call; the listener may run on another thread, so an
     * atomic reference hands them over.
     */
    private final AtomicReference<Object[]> done = new AtomicReference<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PromoBackend.reset();
        PromoPrefsStore.getInstance(app).setServiceBaseUrl(PromoBackend.URL);
    }

    /** Runs the main looper until the task's listener has answered. */
    private Object[] answer() throws InterruptedException {
        // Waits at most 10000 ms, idling the main looper between short sleeps so callbacks posted
        // to it run; getAndSet clears the slot for the next task, and on timeout null is returned.
        long end = System.currentTimeMillis() + 10000;
        while (done.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return done.getAndSet(null);
    }

    private Object[] registerCustomer(String email, String baToken, boolean isPut) throws InterruptedException {
        // LinkedHashMap keeps the opt-ins in insertion order.
        Map<String, Boolean> optIns = new LinkedHashMap<>();
        optIns.put("newsletter", true);
        optIns.put("app_usage_pref", false);
        // The listener receives the customer info map, a code and a field, stored as a
        // three-element array.
        new EmailRegistrationTask(app, (info, code, field) -> done.set(new Object[] {info, code, field}),
                "SER1", email, "+1 555 0100", baToken, "http://127.0.0.1:18080/provision", optIns, isPut).execute();
        return answer();
    }

    @Test
    public void deviceRegistrationSendsTheDeviceAndReportsTheServerError() throws Exception {
        new DeviceRegistrationTask(app, (success, code) -> done.set(new Object[] {success, code}))
                .execute("SER1", "US", "en", "KD-55X");
        // Index 0 holds the success flag and index 1 the error code.
        assertEquals(true, answer()[0]);
        PromoBackend.Request sent = PromoBackend.received("POST", "/register/device").get(0);
        JsonObject body = sent.json();
        assertEquals("SER1", body.get("duid").getAsString());
        assertEquals("US", body.get("country").getAsString());
        assertEquals("en", body.get("lang").getAsString());
        assertEquals("KD-55X", body.get("model").getAsString());
        // For these arguments the test expects this app version in the body and en-US as the
        // accept-language header.
        assertEquals("4.5.2", body.get("appVersion").getAsString());
        assertEquals("en-US", sent.headers.get("accept-language"));

        new DeviceRegistrationTask(app, (success, code) -> done.set(new Object[] {success, code}))
                .execute(null, "US", "en", "KD-55X");
        Object[] failed = answer();
        assertEquals(false, failed[0]);
        assertEquals("SERVER_ERROR_400_1", failed[1]);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void customerRegistrationReturnsTokenAndDateAndPutKeepsThem() throws Exception {
        // The email is given with surrounding spaces, and the body sent carries it trimmed.
        HashMap<String, String> info = (HashMap<String, String>) registerCustomer(" user@example.com ", "ba1", false)[0];
        JsonObject kept = PromoBackend.customer("SER1");
        // The returned device token must match the one the backend stored for SER1, and the
        // registration date must parse as an ISO date-time.
        assertEquals(kept.get("deviceToken").getAsString(), info.get("deviceToken"));
        ISODateTimeFormat.dateTimeParser().parseDateTime(info.get("deviceRegistrationDate"));
        JsonObject body = PromoBackend.received("POST", "/register/customer").get(0).json();
        assertEquals("user@example.com", body.get("email").getAsString());
        assertEquals("ba1", body.get("baToken").getAsString());
        assertEquals("http://127.0.0.1:18080/provision", body.get("registerMeta").getAsString());
        assertTrue(body.get("newsletter").getAsBoolean());
        assertFalse(body.get("app_usage_pref").getAsBoolean());

        // A PUT with a new baToken returns the same info map, so the earlier token and date stay
        // unchanged.
        Object[] again = registerCustomer("user@example.com", "ba2", true);
        assertEquals(info, again[0]);
        assertEquals("ba2", PromoBackend.received("PUT", "/register/customer").get(0).json().get("baToken").getAsString());
    }

    @Test
    public void redeemedPromotionIsListedForTheDeviceToken() throws Exception {
        @SuppressWarnings("unchecked")
        String token = ((Map<String, String>) registerCustomer("user@example.com", "ba1", false)[0]).get("deviceToken");
        new SubmissionTask(app, (success, code) -> done.set(new Object[] {success, code}),
                "SER1", "US", "en", "KD-55X", "user@example.com", null, true, "http://127.0.0.1:18080/items/promo1").execute();
        assertEquals(true, answer()[0]);
        // The mobile argument is null, and the redeem body then leaves out the mobile field.
        assertFalse(PromoBackend.received("POST", "/redeem").get(0).json().has("mobile"));

        // The token from customer registration lists the promotion submitted above.
        new PromoRedeemTask(app, (promos, code) -> done.set(new Object[] {promos, code}), "SER1", token).execute();
        RedeemedPromoItems redeemed = (RedeemedPromoItems) answer()[0];
        assertEquals(1, redeemed.promos.size());
        assertEquals("promo1", redeemed.promos.get(0).promoId);
        assertTrue(redeemed.promos.get(0).isRedeemedByUser);
        ISODateTimeFormat.dateTimeParser().parseDateTime(redeemed.promos.get(0).redeemDate);

        // An error answer gives the listener an empty list and the error.
        new PromoRedeemTask(app, (promos, code) -> done.set(new Object[] {promos, code}), "SER1", "other").execute();
        Object[] refused = answer();
        assertTrue(((RedeemedPromoItems) refused[0]).promos.isEmpty());
        assertEquals("SERVER_ERROR_403", refused[1]);
    }

    @Test
    public void priceAndPagesAreFetchedWithTheirHeadersAndMissingOnesGiveNull() throws Exception {
        // The backend keys received headers in lower case, hence the x-model lookup below.
        Map<String, String> headers = Collections.singletonMap("X-Model", "KD-55X");
        new PriceFetchTask(app, (price, json) -> done.set(new Object[] {price, json}),
                PromoBackend.URL + "/price/product1.json?locale=en_US", headers).execute();
        ProductPrice price = (ProductPrice) answer()[0];
        // The price value is a float, compared with a tolerance of 0.001.
        assertEquals(249.99f, price.product.currentPrice.value, 0.001f);
        assertEquals("KD-55X", PromoBackend.received("GET", "/price/product1.json").get(0).headers.get("x-model"));

        // A price file the backend does not have gives a null price.
        new PriceFetchTask(app, (p, json) -> done.set(new Object[] {p, json}), PromoBackend.URL + "/price/none.json", headers).execute();
        assertNull(answer()[0]);

        // HtmlLoadTask takes its URL in the constructor and is executed with an empty string; its
        // listener receives the page text and the URL it came from.
        new HtmlLoadTask(PromoBackend.URL + "/pages/privacy_policy.html", app, (text, url) -> done.set(new Object[] {text, url})).execute("");
        Object[] page = answer();
        assertTrue(((String) page[0]).contains("Privacy policy"));
        assertEquals(PromoBackend.URL + "/pages/privacy_policy.html", page[1]);

        new HtmlLoadTask(PromoBackend.URL + "/pages/none.html", app, (text, url) -> done.set(new Object[] {text, url})).execute("");
        Object[] missing = answer();
        // A missing page yields null text.
        assertNull(missing[0]);
    }
}
