/*
 * Robolectric tests of TabClient.saveDataRefresh. They check that a card list with a bad card, or
 * a device without the launcher, is reported in the returned Result and that nothing reaches
 * PartnerProvider. The helper cards builds one row with one card whose thumbnail end comes from
 * its argument.
 */
package app.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.draratro.dtv.sonytab.PartnerProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TabClientTest {

    private static CardProto.CardList cards(int imageHeight) {
        CardProto.Entry2 card = CardProto.Entry2.newBuilder().setPackageName("card").setTitle("t").setContentDescription("d")
                .setPrimarySection(CardProto.Entry.newBuilder().setKey("intent:#Intent;end").setPackageName("com.example"))
                .setThumbnail(CardProto.Extra.newBuilder().setText("android.resource://x/drawable/y").setStart(534).setEnd(imageHeight))
                .build();
        return CardProto.CardList.newBuilder().addCards(CardProto.Card2.newBuilder().setPackageName("row").setTitle("Row")
                .setContentDescription("ROW").setBasicLayout(CardProto.Card2.Header.getDefaultInstance()).addActions(card)).build();
    }

    @Test
    public void incompleteCardIsRefusedBeforeTheProvider() {
        // An end of 0 makes the card incomplete, so the call gives ERROR with
        // REQUIRED_FIELD_MISSING. PartnerProvider.data staying null shows that the provider was
        // never written.
        Result result = TabClient.saveDataRefresh(RuntimeEnvironment.getApplication(), cards(0), true);
        assertEquals(StatusCodes.ERROR, result.getCode());
        assertEquals("REQUIRED_FIELD_MISSING", result.getMessage());
        assertNull(PartnerProvider.data);
    }

    @Test
    public void missingLauncherIsReported() {
        // The provider's package is removed while cards(300) keeps the card valid, so the missing
        // launcher is the only cause of the failure.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(PartnerProvider.PACKAGE);
        Result result = TabClient.saveDataRefresh(RuntimeEnvironment.getApplication(), cards(300), true);
        assertEquals("TAB_NOT_INSTALLED", result.getMessage());
        assertNull(PartnerProvider.data);
    }
}
