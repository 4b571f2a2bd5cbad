/*
 * Checks that catalogue sections show on the home screen and in their own fragments: the title
 * each section type shows, that it comes back after the system rebuilds the screen, which activity
 * a card click starts, and the QR code a poster draws. The static helpers build Card and
 * SectionItem models directly, host a fragment in a bare FragmentActivity, and collect CardViews
 * from a view tree. home() gives a MainActivity whose policy flags are already set. Tests check
 * results through shown views, the intents the application shadow records, and QR decoding.
 */
package app.promos.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.core.PromoPrefsStore;
import app.menu.LeftPanelFragment;

import com.draratro.dtv.promos.MainActivity;
import com.draratro.dtv.promos.R;
import com.draratro.dtv.promos.model.Card;
import com.draratro.dtv.promos.model.Category;
import com.draratro.dtv.promos.model.ContentType;
import com.draratro.dtv.promos.model.ErabuItem;
import com.draratro.dtv.promos.model.Poster;
import com.draratro.dtv.promos.model.SectionItem;
import com.draratro.dtv.promos.model.TextLocation;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.Host;
import stubs.MoviesApp;
import ui.cards.CardView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class HomeContentTest {

    /**
     * Title equals name, and the description and preview description are built from the name and
     * preview title. So in cardRows the first card shows "card_movies" and its preview title
     * "Movies". Every card gets the same two image addresses.
     */
    static Card card(String name, String previewTitle, String intent) {
        Card card = new Card();
        card.setName(name);
        card.setTitle(name);
        card.setDescription(name + " text");
        card.setPreviewTitle(previewTitle);
        card.setPreviewDescription(previewTitle + " description");
        card.setIntent(intent);
        card.setThumnailImageUrl("http://127.0.0.1:18081/images/card.png");
        card.setPreviewMediaUrl("http://127.0.0.1:18081/images/detail.png");
        return card;
    }

    /**
     * Each varargs row becomes one Category, named "row" plus its index, with a matching "list"
     * plus index subcategory in the same order. Rows are copied into a new list of ErabuItem so
     * lists of Card or Poster fit the same child type.
     */
    static SectionItem section(String name, ContentType type, List<? extends ErabuItem>... rows) {
        SectionItem section = new SectionItem();
        section.setName(name);
        section.setType(type);
        List<String> subCategories = new ArrayList<>();
        List<Category> categories = new ArrayList<>();
        for (int i = 0; i < rows.length; i++) {
            Category category = new Category();
            category.setCatName("row" + i);
            category.setChild(new ArrayList<ErabuItem>(rows[i]));
            categories.add(category);
            subCategories.add("list" + i);
        }
        section.setSubCategories(subCategories);
        section.setChild(categories);
        return section;
    }

    static FragmentActivity show(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its view exists before three seconds of
        // settling.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        Host.settle(3000);
        return activity;
    }

    /**
     * Depth-first walk that collects CardViews in child order; it does not look inside a CardView,
     * so nested cards would be missed.
     */
    static List<CardView> cards(View view, List<CardView> found) {
        if (view instanceof CardView) {
            found.add((CardView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                cards(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /** The home screen of a user who has accepted the policy, with the catalogue synced. */
    static MainActivity home() {
        PromoPrefsStore prefs = PromoPrefsStore.getInstance(RuntimeEnvironment.getApplication());
        // Both flags are set before MainActivity is built, so the test expects it to reach the
        // home screen instead of the notice.
        prefs.setPpAccepted(true);
        prefs.setPrivacyNoticeShown(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Five seconds let startup work settle before showHomeScreen, and three more let the home
        // screen fill.
        Host.settle(5000);
        main.showHomeScreen();
        Host.settle(3000);
        return main;
    }

    @Test
    public void theHomeScreenShowsEachSectionTypesContentFromTheCatalogue() {
        MainActivity main = home();

        Map<ContentType, String> titles = new HashMap<>();
        // Iterates over a copy, so showSection cannot change the list being walked.
        for (LeftPanelFragment.MenuItem item : new ArrayList<>(main.homeFragment.leftPanel.menuItems)) {
            main.homeFragment.showSection(item.getSection());
            Host.settle(3000);
            TextView title = main.homeFragment.content.getView().findViewById(R.id.title_text);
            // A section whose content has no title_text view is recorded as null, not skipped.
            titles.put(item.getSection().getType(), title == null ? null : title.getText().toString());
        }
        assertEquals("3 months of movies", titles.get(ContentType.promo));
        assertEquals("Movies", titles.get(ContentType.typeA));
        assertEquals("Your TV", titles.get(ContentType.product));
        assertEquals("Movie night", titles.get(ContentType.poster));
    }

    @Test
    public void sectionContentComesBackWhenTheSystemRebuildsTheScreen() {
        MainActivity main = home();

        Map<ContentType, String> titles = new HashMap<>();
        for (LeftPanelFragment.MenuItem item : new ArrayList<>(main.homeFragment.leftPanel.menuItems)) {
            ContentType type = item.getSection().getType();
            // Only these three types are rebuilt and checked, so other sections are skipped.
            if (type != ContentType.typeA && type != ContentType.product && type != ContentType.poster) {
                continue;
            }
            ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
            // createContent builds a new fragment for the section, hosted in its own screen so
            // Host.rebuild tests that fragment's restore alone.
            screen.get().getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, main.homeFragment.createContent(item.getSection())).commitNow();
            Host.settle(3000);
            FragmentActivity rebuilt = Host.rebuild(screen);
            titles.put(type, ((TextView) rebuilt.findViewById(R.id.title_text)).getText().toString());
        }
        assertEquals("Movies", titles.get(ContentType.typeA));
        assertEquals("Your TV", titles.get(ContentType.product));
        assertEquals("Movie night", titles.get(ContentType.poster));
    }

    @Test
    public void cardRowsShowTheSectionAndOpenEachCardsTarget() {
        Application app = RuntimeEnvironment.getApplication();
        SectionItem apps = section("section_apps", ContentType.typeA,
                Arrays.asList(card("card_movies", "Movies", "intent:#Intent;package=com.example.movies;end"),
                        card("card_games", "Games", "intent:#Intent;package=com.example.games;end")));
        FragmentActivity activity = show(SectionFragment.newInstance(apps, SectionFragment.CardSize.LARGE));

        // The title shows the first card's preview title ("Movies"), not the section name
        // "section_apps".
        assertEquals("Movies", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
        List<CardView> cards = cards(activity.getWindow().getDecorView(), new ArrayList<>());
        assertEquals(2, cards.size());
        assertEquals("card_movies", cards.get(0).titleView.getText().toString());

        // An installed app (the device's movies app) is started by its launcher activity.
        cards.get(0).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        // The movies package counts as installed, so the click starts its launcher component.
        assertEquals(MoviesApp.LAUNCHER, started.getComponent());

        // A target that is not installed opens its store page.
        cards.get(1).performClick();
        started = shadowOf(app).getNextStartedActivity();
        // The games package is not installed, so the click opens the store page built from the
        // intent's package, details?id=com.example.games.
        assertEquals("market://details?id=com.example.games", started.getDataString());
    }

    @Test
    public void productPreviewShowsTheCardAndOpensTheShowcase() {
        SectionItem product = section("section_product", ContentType.product,
                Arrays.asList(card("card_product_tv", "Your TV",
                        "intent:#Intent;component=com.draratro.dtv.promos/.activities.ProductShowcaseActivity;S.itemID=product_tv55;end")));
        FragmentActivity activity = show(PreviewFragment.create(product));

        assertEquals("Your TV", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
        cards(activity.getWindow().getDecorView(), new ArrayList<>()).get(0).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.draratro.dtv.promos.activities.ProductShowcaseActivity", started.getComponent().getClassName());
        assertEquals("product_tv55", started.getStringExtra("itemID"));
    }

    @Test
    public void posterShowsAQrCodeOfItsUrl() throws Exception {
        Poster poster = new Poster();
        poster.setName("poster_movie_night");
        poster.setTitle("Movie night");
        poster.setDescription("Scan the code");
        poster.setActionButton("Open");
        poster.setLayout(TextLocation.bottom_left);
        poster.setDetailMediaUrl("http://127.0.0.1:18081/images/poster.png");
        poster.setQrCodeUrl("http://127.0.0.1:18081/pages/web.html");
        // The QR position and size are given as strings under left, top, width and height.
        Map<String, String> location = new HashMap<>();
        location.put("left", "40");
        location.put("top", "40");
        location.put("width", "160");
        location.put("height", "160");
        poster.setQrCodeLocation(location);
        FragmentActivity activity = show(PosterFragment.newInstance(section("section_poster", ContentType.poster, Arrays.asList(poster))));

        assertEquals("Movie night", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
        ImageView qr = activity.findViewById(R.id.imgQrCode);
        // The QR view must be visible, and the bitmap it shows must decode back to the poster's QR
        // URL.
        assertEquals(View.VISIBLE, qr.getVisibility());
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertEquals("http://127.0.0.1:18081/pages/web.html", text);
    }
}
