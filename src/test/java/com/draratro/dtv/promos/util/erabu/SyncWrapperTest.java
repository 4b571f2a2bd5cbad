/*
 * Exercises the start-up sync that MainApplication runs against ContentServer, then reads the
 * synced items back through the model classes and compares them with the catalogue JSON files.
 * Other tests cover a conditional re-sync answered with 304, a reset of the provider followed by a
 * fresh sync, and a server failure reported to the sync error listeners. ContentServer keeps
 * settings such as max age and a forced failure between calls, so tearDown resets it after each
 * test.
 */
package com.draratro.dtv.promos.util.erabu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.draratro.dtv.promos.application.MainApplication;
import com.draratro.dtv.promos.model.Category;
import com.draratro.dtv.promos.model.ContentType;
import com.draratro.dtv.promos.model.PageGroups;
import com.draratro.dtv.promos.model.Page;
import com.draratro.dtv.promos.model.Promotion;
import com.draratro.dtv.promos.model.ProvisionV2;
import com.draratro.dtv.promos.model.SectionItem;
import com.draratro.dtv.promos.model.Sections;
import com.draratro.dtv.promos.model.Settings;
import com.draratro.dtv.promos.model.Survey;
import com.draratro.dtv.sonyselect.api.content.DatabaseConnection;
import com.draratro.dtv.sonyselect.api.synchronization.SyncError;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.ContentServer;
import stubs.Host;

/** Jobs 1 and 21: the start-up sync into the provider, reading it back, re-sync and reset. */
@RunWith(RobolectricTestRunner.class)
public class SyncWrapperTest {
    private static final String AUTHORITY = "com.draratro.dtv.promos.provider";

    /**
     * Reads one catalogue list from the stubs/data/catalogue folder, relative to the working
     * directory; a missing or unreadable file fails the test through an unchecked exception.
     */
    private static JsonArray catalogue(String list) {
        try {
            return JsonParser.parseString(Files.readString(Paths.get("stubs/data/catalogue", list + ".json"))).getAsJsonArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Collects one string field from each item of a list in file order, so comparisons with the
     * synced models also check ordering.
     */
    private static List<String> values(String list, String field) {
        List<String> ret = new ArrayList<>();
        for (JsonElement item : catalogue(list)) {
            ret.add(item.getAsJsonObject().get(field).getAsString());
        }
        return ret;
    }

    private static String serviceBaseUrl() {
        // The first provisioning entry gives the base URL that the synced provision item must
        // carry.
        return catalogue("provisioning").get(0).getAsJsonObject().get("serviceBaseUrl").getAsString();
    }

    @After
    public void tearDown() {
        ContentServer.reset();
    }

    @Test
    public void startUpSyncFillsTheProviderAndTheModelsReadItBack() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // Settling lets the sync started with the application finish before the models are read.
        Host.settle(20000);

        ProvisionV2 provision = ProvisionV2.GetProvisionItem(app);
        assertEquals(serviceBaseUrl(), provision.serviceBaseUrl);
        assertTrue(provision.available);
        // Each setting in the catalogue must be readable by its name with the same value.
        for (JsonElement setting : catalogue("settings")) {
            assertEquals(setting.getAsJsonObject().get("settingValue").getAsString(),
                    Settings.getInstance(app).getASettingValue(setting.getAsJsonObject().get("settingName").getAsString()));
        }

        List<String> sections = new ArrayList<>();
        for (SectionItem section : Sections.GetSectionItems(app).getSectionItems()) {
            sections.add(section.getTitle());
        }
        assertEquals(values("sections", "title"), sections);

        List<String> promoIds = new ArrayList<>();
        for (Promotion promotion : Promotion.GetPromoItems(app)) {
            promoIds.add(promotion.getPromoId());
        }
        assertEquals(values("promo_new_buy", "promoId"), promoIds);
        // images by their type, attachments by theirs, the item's own link
        JsonObject first = catalogue("promo_new_buy").get(0).getAsJsonObject();
        Promotion promotion = Promotion.GetPromoItems(app).get(0);
        for (JsonElement image : first.getAsJsonArray("images")) {
            // Only the image of type CARD supplies the card image URL, taken from its first link.
            if (image.getAsJsonObject().get("type").getAsString().equals("CARD")) {
                assertEquals(image.getAsJsonObject().getAsJsonArray("_links").get(0).getAsJsonObject().get("href").getAsString(),
                        promotion.getCardImageUrl());
            }
        }
        assertEquals(first.getAsJsonArray("attachments").get(0).getAsJsonObject().get("uri").getAsString(),
                promotion.getPreviewMediaUrl());
        // The item link is built from the server root and the promotion id, as ROOT followed by
        // items/ and the id.
        assertEquals(ContentServer.ROOT + "items/" + promotion.getPromoId(), promotion.getItemLink());
        for (SectionItem section : Sections.GetSectionItems(app).getSectionItems()) {
            if (section.getType() == ContentType.survey) {
                // A survey section holds a category whose first child is the survey.
                Survey survey = (Survey) ((Category) section.getChild().get(0)).getChild().get(0);
                assertEquals(catalogue("surveys").get(0).getAsJsonObject().getAsJsonArray("attachments").get(0)
                        .getAsJsonObject().get("uri").getAsString(), survey.getSurveyQuestionsUrl());
            }
        }
        assertEquals("page_isw_reg", PageGroups.getPageGroups(app).getPageWithType(Page.LAYOUTTYPE.ISWReg).getName());
    }

    @Test
    public void reSyncAsksWithTheETagsAndKeepsTheDataOnNotModified() {
        // A max age of 0 makes the synced data stale at once, so the next start asks the server
        // again.
        ContentServer.setMaxAge(0);
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        Host.settle(20000);
        String hash = ProvisionV2.GetProvisionItem(app).itemHash;
        int categories = ContentServer.received("categories").size();

        app.getSyncWrapper().start();
        Host.settle(20000);

        List<ContentServer.Request> asked = ContentServer.received("categories");
        // Exactly one more categories request is expected from the re-sync.
        assertEquals(categories + 1, asked.size());
        ContentServer.Request again = asked.get(asked.size() - 1);
        // The repeated request carries If-None-Match, and the server answers it with 304 Not
        // Modified.
        assertNotNull(again.headers.get("If-None-Match"));
        assertEquals(304, again.status);
        // An unchanged item hash and promotion count show that the 304 answer left the stored data
        // as it was.
        assertEquals(hash, ProvisionV2.GetProvisionItem(app).itemHash);
        assertEquals(values("promo_new_buy", "promoId").size(), Promotion.GetPromoItems(app).size());
    }

    @Test
    public void resetEmptiesTheProviderAndTheNextSyncFillsItAgain() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        Host.settle(20000);

        // Resetting the connection for the provider authority empties it, so the provision lookup
        // returns null and the promotion list is empty.
        DatabaseConnection.reset(app, AUTHORITY);
        assertNull(ProvisionV2.GetProvisionItem(app));
        assertTrue(Promotion.GetPromoItems(app).isEmpty());
        // without synced sections the home screen falls back to one offers section
        List<SectionItem> fallback = Sections.GetSectionItems(app).getSectionItems();
        assertEquals(1, fallback.size());
        assertEquals("Bonus Offers", fallback.get(0).getTitle());

        // Starting the sync wrapper by hand refills the emptied provider.
        app.getSyncWrapper().start();
        Host.settle(20000);
        assertEquals(serviceBaseUrl(), ProvisionV2.GetProvisionItem(app).serviceBaseUrl);
    }

    @Test
    public void aServerErrorEndsInTheErrorListeners() {
        // The server is set to answer with 503 before the sync is allowed to run.
        ContentServer.failWith(503);
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        final List<SyncError> errors = new ArrayList<>();
        // The listener is registered before settling, so it is in place when the start-up sync
        // reports its error.
        app.getSyncWrapper().registerOnSyncErrorListner(errors::add);
        Host.settle(20000);

        assertFalse(errors.isEmpty());
        assertEquals(503, errors.get(0).getStatusCode());
        // After the failed sync no provision item is stored.
        assertNull(ProvisionV2.GetProvisionItem(app));
    }
}
