/*
 * Builds the card list for a TV home-screen tab and hands it to TabClient. updateSonyTab is the
 * entry point: it needs an available provision item and an installed tab provider, then fills the
 * rows map, keyed by channel id, from general notifications, and then from either the registration
 * banner (no device registration date yet) or the promo banner, active promotions and section
 * cards. The rows are appended to channelGroup, built, and sent only when the bytes differ from
 * the last payload that was saved successfully. PromoPrefsStore keeps insertion states for
 * notifications and promos, and advanceSonyTabPromoStates moves promos from INSERTED to
 * INSERTED_DONE, which drops them from later banner runs.
 */
package com.draratro.dtv.promos.util.notifications;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import app.core.PromoPrefsStore;

import com.draratro.dtv.promos.MainActivity;
import com.draratro.dtv.promos.R;
import com.draratro.dtv.promos.activities.NotificationIntentActivity;
import com.draratro.dtv.promos.model.Card;
import com.draratro.dtv.promos.model.Category;
import com.draratro.dtv.promos.model.ContentType;
import com.draratro.dtv.promos.model.GeneralNotification;
import com.draratro.dtv.promos.model.Promotion;
import com.draratro.dtv.promos.model.ProvisionV2;
import com.draratro.dtv.promos.model.SectionItem;
import com.draratro.dtv.promos.model.Sections;
import com.draratro.dtv.promos.model.notifications.NotificationTargetConfig;

import app.ad.CardProto;
import app.ad.Result;
import app.ad.TabClient;

import org.joda.time.DateTime;
import org.joda.time.ReadableInstant;

import analytics2.Hit;

import analytics.AnalyticsTracker;
import tracking.NotificationLogger;

import util.StringUtil;

import session.SessionProvider;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class SonyTabUtil {
    private static final String TAG = SonyTabUtil.class.getSimpleName();

    private static final String CHANNEL_ID = "channelId";
    private static final String INTENT_TARGET = "intentTarget";
    private static final String SONYTAB_DEFAULT_CHANNEL_ID = "MyBRAVIA";
    private static final String SONYTAB_DEFAULT_CHANNEL_TITLE = "My BRAVIA";
    private static final String CID_PROMOS = "CC_BRAVIAAPP_PROMOS";

    /**
     * Channel rows keyed by channel id, each holding that channel's cards in the order they were
     * added; a later put for the same id replaces the row. HashMap iteration order, not insertion
     * order, decides the row order in the output.
     */
    private final Map<String, CardProto.Card2> rows = new HashMap<>();
    /**
     * Collects every row in updateSonyTab before it is built; nothing in this class clears it or
     * rows, so their contents stay in the instance after a call.
     */
    private final CardProto.CardList.Builder channelGroup = CardProto.CardList.newBuilder();

    /**
     * A null card or empty channel id is ignored. Otherwise an existing row is copied via
     * toBuilder and the card appended, or a new row gets the default id and title, the channel id
     * as its package name and an empty header layout. Example: two cards for channel "x" give one
     * row whose actions are those two cards, in call order.
     */
    private void addCardToRow(Context context, CardProto.Entry2 card, String channelId) {
        if (card != null && !StringUtil.isEmpty(channelId)) {
            CardProto.Card2 channel = (rows.containsKey(channelId) ?
                    rows.get(channelId).toBuilder() :
                    createChannel(SONYTAB_DEFAULT_CHANNEL_ID, SONYTAB_DEFAULT_CHANNEL_TITLE, channelId)
                            .setBasicLayout(CardProto.Card2.Header.newBuilder().build()))
                    .addActions(card).build();
            rows.put(channelId, channel);
        }
    }

    /**
     * Unlike addCardToRow, this replaces the whole row, so the registration and promo banners both
     * sit under CID_PROMOS and whichever is written last wins.
     */
    private void addRow(CardProto.Card2 channel, String channelId) {
        rows.put(channelId, channel);
    }

    /**
     * The link goes into the key and the package into the package name; both must be non-empty, or
     * the result is null, which makeCardFromData turns into a dropped card.
     */
    private CardProto.Entry.Builder createAction(String link, String packageName) {
        if (!StringUtil.isEmpty(link) && !StringUtil.isEmpty(packageName)) {
            return CardProto.Entry.newBuilder().setKey(link).setPackageName(packageName);
        } else {
            return null;
        }
    }

    /**
     * Maps name to package name, title to title, headerOnCard to description and description to
     * content description, and puts the action in the primary section and the image in the
     * thumbnail. Returns null without an action, an image or a name. Empty text fields become a
     * single space, so each text field is always set to a non-empty string.
     */
    private CardProto.Entry2.Builder createCard(String name, String title, String headerOnCard, String description, CardProto.Entry action, CardProto.Extra image, String validityStartDate, String validityEndDate) {

        if (action == null || image == null || StringUtil.isEmpty(name)) {
            return null;
        } else {
            if (StringUtil.isEmpty(title)) {
                title = " ";
            }
            if (StringUtil.isEmpty(headerOnCard)) {
                headerOnCard = " ";
            }

            if (StringUtil.isEmpty(description)) {
                description = " ";
            }
        }

        CardProto.Entry2.Builder ret = CardProto.Entry2.newBuilder()
                .setPackageName(name)
                .setTitle(title)
                .setDescription(headerOnCard)
                .setContentDescription(description)
                .setPrimarySection(action)
                .setThumbnail(image);
        // A date that is malformed or parses to null leaves the field unset.
        if (validityStartDate != null) {
            // Joda-Time parses the start date as ISO text, and its epoch milliseconds become the
            // card's timestamp.
            ReadableInstant date;
            try {
                date = DateTime.parse(validityStartDate);
            } catch (IllegalArgumentException e) {
                date = null;
            }
            Long timestamp = date != null ? date.getMillis() : null;
            if (timestamp != null) {
                ret.setTimestamp(timestamp);
            }
        }
        // The end date's absolute epoch milliseconds go into the duration field, not a length
        // computed from the start.
        if (validityEndDate != null) {
            ReadableInstant date;
            try {
                date = DateTime.parse(validityEndDate);
            } catch (IllegalArgumentException e) {
                date = null;
            }
            Long timestamp = date != null ? date.getMillis() : null;
            if (timestamp != null) {
                ret.setDuration(timestamp);
            }
        }
        return ret;
    }

    /**
     * Order of the stored fields: constantId goes to content description, title to title and
     * cardId to package name.
     */
    private CardProto.Card2.Builder createChannel(String constantId, String title, String cardId) {
        return CardProto.Card2.newBuilder().setContentDescription(constantId).setTitle(title).setPackageName(cardId);
    }

    /**
     * The URL goes into text, the width into start and the height into end. An empty URL, or a
     * width or height of zero or less, gives null; for example, width 0 leaves makeCardFromData
     * with no image, so the card is dropped.
     */
    private CardProto.Extra.Builder createImage(String url, int width, int height) {

        if (StringUtil.isEmpty(url) || width <= 0 || height <= 0) {
            return null;
        }
        return CardProto.Extra.newBuilder()
                .setText(url)
                .setStart(width)
                .setEnd(height);
    }

    /**
     * Compares the stored bytes with the new serialized list. When nothing has been saved yet,
     * Arrays.equals is false against the non-null new array, so the first payload is always sent.
     */
    private static boolean isSameAsSavedContent(final Context applicationContext, final CardProto.CardList soneTabData) {
        final byte[] savedData = PromoPrefsStore.getInstance(applicationContext).getSonyTabSyncData();
        final byte[] latestData = soneTabData.toByteArray();
        if (Arrays.equals(savedData, latestData)) {
            return true;
        }
        return false;
    }

    /**
     * Needs a non-null config with a non-empty channel id plus a non-empty intent and package. The
     * intentTarget entry is not checked here.
     */
    private boolean isSonyTabConfigValid(Map<String, String> sonyTabConfig, String intent, String intentPackageName) {
        if (sonyTabConfig == null ||
                StringUtil.isEmpty(sonyTabConfig.get(CHANNEL_ID))
                || StringUtil.isEmpty(intent)
                || StringUtil.isEmpty(intentPackageName)) {
            return false;
        }
        return true;
    }

    /**
     * Composes the three builders and returns null if any step returned null. The arguments map
     * as: title to card name, actionName to both the card title and its content description,
     * contentDescription to the card description, bodyText to the action link, and pkgName to the
     * action package.
     */
    private CardProto.Entry2 makeCardFromData(String title, String actionName, String contentDescription, String bodyText, String pkgName, String imageUrl, int width, int height, String validityStartDate, String validityEndDate) {
        CardProto.Extra.Builder image = createImage(imageUrl, width, height);
        CardProto.Extra imageViewStart = image != null ? image.build() : null;
        CardProto.Entry.Builder action = createAction(bodyText, pkgName);
        CardProto.Entry imageViewEnd = action != null ? action.build() : null;
        CardProto.Entry2.Builder card = createCard(title, actionName, contentDescription, actionName, imageViewEnd, imageViewStart, validityStartDate, validityEndDate);
        CardProto.Entry2 ret = card != null ? card.build() : null;
        return ret;
    }

    /**
     * Does nothing for a null list or one identical to the saved bytes. Only a result code of 0
     * stores the new bytes, so a failed save is tried again on the next update. The analytics
     * event fires only on the first successful sync for each param ("reg" or "promo"), because the
     * session's action time is set right after it.
     */
    private void sendTabData(Context ctx, CardProto.CardList data, String param) {
        if (data != null) {
            final PromoPrefsStore promoPrefsStore = PromoPrefsStore.getInstance(ctx);
            if (isSameAsSavedContent(ctx, data))
                return;

            Result result = TabClient.saveDataRefresh(ctx, data, true);
            result.getCode();
            result.getMessage();

            SessionProvider sp = SessionProvider.getInstance(ctx);
            Long ts = sp.getActionTime("sonytab", param, "sync");
            if (result.getCode() == 0) {
                promoPrefsStore.setSonyTabSyncData(data.toByteArray());
                boolean track = ts == null;
                if (track) {
                    AnalyticsTracker tracker = new AnalyticsTracker(ctx);
                    tracker.setDebug(false).send(new Hit().setHitType("event").setCategory("sonytab").setAction("sync").setLabel(param));
                    sp.setActionTime("sonytab", param, "sync", DateTime.now().getMillis());
                }
            }
        }
    }

    /**
     * A promo with no recorded state, or a state whose value is below INSERTED_DONE (such as
     * INSERTED), still qualifies. This depends on the numeric order of the NotificationState
     * values.
     */
    private static boolean shouldShowInSonyTab(Context ctx, Promotion promo) {
        PromoPrefsStore promoStore = PromoPrefsStore.getInstance(ctx);
        NotificationUtil.NotificationState eventState = promoStore.getSonyTabPromoState(promo.getPromoId());
        if (eventState == null || eventState.getValue() < NotificationUtil.NotificationState.INSERTED_DONE.getValue()) {
            return true;
        }
        return false;
    }

    /**
     * Looks only at sections of typeA, typeAB and typeB. It expects the first child of each such
     * section to be a Category whose children are Cards, since both casts are unchecked.
     */
    private void updateSonyTabCards(Context applicationContext) {
        final List<SectionItem> sections = Sections.GetSectionItems(applicationContext).getSectionItems();

        if (sections != null) {
            for (final SectionItem section : sections) {
                if (section.getType() == ContentType.typeA
                        || section.getType() == ContentType.typeAB
                        || section.getType() == ContentType.typeB) {
                    for (final Card card : (List<Card>) (List) ((Category) section.getChild().get(0)).getChild()) {
                        if (isSonyTabConfigValid(card.getSonyTabConfig(), card.getIntent(), card.getIntentPackageName())) {
                            String channelName = card.getSonyTabConfig().get(CHANNEL_ID);
                            String intent;
                            String intentPackageName;
                            String intentTarget = card.getSonyTabConfig().get(INTENT_TARGET);
                            // With no intentTarget, or with "original", the card keeps its own
                            // intent and package. The second named target launches this app's
                            // MainActivity with String extras naming the card and the section. Any
                            // other value hits continue, which skips to the next card in the inner
                            // loop, because a switch does not capture continue.
                            if (StringUtil.isEmpty(intentTarget)) {
                                intent = card.getIntent();
                                intentPackageName = card.getIntentPackageName();
                            } else {
                                switch (intentTarget) {
                                    case "original":
                                        intent = card.getIntent();
                                        intentPackageName = card.getIntentPackageName();
                                        break;
                                    case "braviaApp":
                                        // Builds an intent URI by hand: "S." marks a String extra,
                                        // and the card and section names are inserted exactly as
                                        // given.
                                        intent = new StringBuilder()
                                                .append("intent:").append("#Intent;")
                                                .append("action=android.intent.action.MAIN;")
                                                .append("component=")
                                                .append("com.draratro.dtv.promos")
                                                .append("/.MainActivity;")
                                                .append("S.general_notification_menu_section_item=").append(card.getName()).append(";")
                                                .append("S.notification_action=general_notification;")
                                                .append("S.general_notification_menu_section=").append(section.getName()).append(";")
                                                .append("end")
                                                .toString();
                                        intentPackageName = "com.draratro.dtv.promos";
                                        break;
                                    default:
                                        continue;
                                }
                            }

                            // Every section card gets a ref extra of "SONYTAB_" plus its name
                            // before it is turned into a card.
                            intent = addHREFToIntent(intent, card.getName());
                            // Section cards pass no validity dates, so they never get a timestamp
                            // or duration.
                            CardProto.Entry2 sonytabData = makeCardFromData(card.getName(), card.getTitle(), card.getDescription(), intent, intentPackageName, card.getSonyTabImageUrl(), card.getSonyTabImageWidth(), card.getSonyTabImageHeight(), null, null);
                            if (sonytabData != null) {
                                addCardToRow(applicationContext, sonytabData, channelName);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Parses the URI, with the android-app scheme accepted as well as intent:, adds the ref extra
     * and writes it back in intent: form. Example: name "N" gives ref "SONYTAB_N". If parsing
     * fails, the string comes back unchanged and carries no ref.
     */
    private String addHREFToIntent(String intent, String name) {
        try {
            Intent i = Intent.parseUri(intent, Intent.URI_ANDROID_APP_SCHEME);
            i.putExtra("ref", "SONYTAB_" + name);
            intent = i.toUri(Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            // unparsable intent: keep the original string
        }
        return intent;
    }

    /**
     * Adds one card per eligible notification to its channel row, and records first display in
     * prefs, analytics and the notification log.
     */
    private void updateSonyTabNotifications(Context ctx) {
        final List<GeneralNotification> notifications = GeneralNotification.GetNotifItems(ctx);

        ArrayList<String> appSegments = PromoPrefsStore.getInstance(ctx).getNotificationSegments();
        PromoPrefsStore ppStore = PromoPrefsStore.getInstance(ctx);
        long time = DateTime.now().getMillis();
        for (final GeneralNotification notif : notifications) {

            // Skips a notification with no target config, no type containing "sonytab", or an
            // empty intent list.
            if (notif.getNotificationTargetConfig() == null || notif.getNotificationTargetConfig().config == null
                    || notif.getNotificationType() == null || !notif.getNotificationType().contains("sonytab")
                    || notif.getIntent() == null || notif.getIntent().size() == 0) {
                continue;
            }
            String name = notif.getName();
            NotificationUtil.NotificationState eventState = ppStore.getNotificationState(name);
            // INSERTED notifications pass this check as well, so their cards are rebuilt on every
            // update until the state reaches INSERTED_DONE.
            if (eventState == null || eventState.getValue() < NotificationUtil.NotificationState.INSERTED_DONE.getValue()) {
                // isTarged returns a time or null; the card appears only when the current time is
                // strictly later than it.
                Long dateTime = notif.getNotificationTargetConfig().isTarged(ctx, appSegments);
                if (dateTime != null && time > dateTime) {
                    // Only the first intent in the list is checked and used.
                    if (isSonyTabConfigValid(notif.getSonyTabConfig(), notif.getIntent().get(0), notif.getIntentPackageName())) {
                        String channelName = notif.getSonyTabConfig().get(CHANNEL_ID);
                        String intent;
                        String intentPackageName;

                        // The card's action launches NotificationIntentActivity instead of the raw
                        // intent. It carries the notification's first intent as an extra, along
                        // with its name, a hash of name + "_id" and the ref.
                        Intent i = new Intent(ctx, NotificationIntentActivity.class);
                        i.putExtra("notification_action", "general_notification");
                        i.putExtra("general_notification_id", name);
                        i.putExtra("general_notification_intent", notif.getIntent().get(0));
                        i.putExtra("general_notification_idhash", (name + "_id").hashCode());
                        i.putExtra("ref", "SONYTAB_" + name);
                        intent = i.toUri(Intent.URI_INTENT_SCHEME);
                        intentPackageName = notif.getIntentPackageName();
                        CardProto.Entry2 sonytabData = makeCardFromData(notif.getName(), notif.getNotificationTitle(), notif.getNotificationDescription(), intent, intentPackageName, notif.getSonyTabImageUrl(), notif.getSonyTabImageWidth(), notif.getSonyTabImageHeight(), notif.getValidityStartDate(), notif.getValidityEndDate());
                        if (sonytabData != null) {
                            addCardToRow(ctx, sonytabData, channelName);
                            // Only the first insertion, when no state exists yet, sets INSERTED
                            // and sends the tracking and displayed log. Later runs re-add the card
                            // without logging it again.
                            if (ppStore.getNotificationState(name) == null) {
                                ppStore.setNotificationState(name, NotificationUtil.NotificationState.INSERTED);
                                NotificationUtil.trackEvent(ctx, name, "push", "general", "single", false);
                                NotificationLogger.logAction(SessionProvider.getInstance(ctx), NotificationTargetConfig.TargetSegments.notification.toString(), name, NotificationTargetConfig.TargetActions.displayed.toString());
                            }

                        }
                    }
                }
            }

        }
    }

    /**
     * Removes promos already at INSERTED_DONE from the list it was given, which changes that list.
     * If any remain, it adds one banner row under CID_PROMOS and marks each remaining promo
     * INSERTED. The count is simply the number of remaining promos.
     */
    private void updateSonyTabPromos(Context ctx, List<Promotion> promotions) {
        promotions.removeIf(p -> SonyTabUtil.shouldShowInSonyTab(ctx, p) == false);
        int totalAppInstalledCount = promotions.size();;

        if (totalAppInstalledCount > 0) {
            final String title = ctx.getString(R.string.sonytab_promo_title);
            // The description resource is a format string filled with the app name.
            String contentdescription = String.format(ctx.getString(R.string.sonytab_promo_desc), ctx.getString(R.string.app_name));

            PackageManager packageManager;
            ApplicationInfo applicationInformation = null;
            packageManager = ctx.getPackageManager();
            try {
                applicationInformation = packageManager.getApplicationInfo(ctx.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // The banner needs the app's own ApplicationInfo with a non-zero icon. The promo
            // states below are still set when it is skipped.
            if (applicationInformation != null &&
                    applicationInformation.icon != 0) {
                int resId = R.drawable.icon_sonytab_promos;
                String resourceName = ctx.getResources().getResourceEntryName(resId);
                String url = new StringBuilder()
                        .append(ContentResolver.SCHEME_ANDROID_RESOURCE)
                        .append("://")
                        .append(ctx.getPackageName())
                        .append("/drawable/")
                        .append(resourceName).toString();
                // The fixed 534x300 size is positive and the URL non-empty, so createImage cannot
                // return null here.
                CardProto.Extra image = createImage(url, 534, 300).build();

                final String intent = new StringBuilder()
                        .append("intent:").append("#Intent;")
                        .append("action=android.intent.action.MAIN;")
                        .append("component=")
                        .append("com.draratro.dtv.promos")
                        .append("/.MainActivity;")
                        .append("S.ref=SONYTAB_PROMOS_BANNER;")
                        .append("end")
                        .toString();

                // The title serves as both card title and content description, the formatted text
                // as the description, and the launch string as the action's button text.
                CardProto.Entry2 new_card = createCard("BAPromoCard", title, contentdescription, title, createAction(intent, ctx.getPackageName()).setText(ctx.getString(R.string.notification_button_launch)).build(), image, null, null).build();
                // The banner row has a footer layout instead of the header used by addCardToRow,
                // and replaces anything stored under CID_PROMOS.
                CardProto.Card2 channel = createChannel("BAPromo", ctx.getString(R.string.register_television_title), CID_PROMOS).setCallToActionLayout(CardProto.Card2.Footer.newBuilder().build()).addActions(new_card).build();
                addRow(channel, CID_PROMOS);
            }

            final PromoPrefsStore ppStore = PromoPrefsStore.getInstance(ctx);

            final List<String> promoIds = promotions.stream().map(p -> p.getPromoId()).collect(Collectors.toList());
            if (promoIds.size() > 0) {
                ppStore.setSonyTabPromos(promoIds, NotificationUtil.NotificationState.INSERTED);
            }
        }
    }

    /**
     * Adds a card per active promo that the session has not yet marked viewed and whose config has
     * a non-empty channel id. Unlike the banner path, it ignores insertion states.
     */
    private void updateSonyTabPromotions(Context ctx) {
        PromoPrefsStore ppStore = PromoPrefsStore.getInstance(ctx);


        List<Promotion> promotions = Promotion.GetActivePromoItems(ctx);

        for (Promotion pr : promotions) {
            SessionProvider sp = SessionProvider.getInstance(ctx);
            Long view_ts = sp.getActionTime(NotificationTargetConfig.TargetSegments.offers.toString(), pr.getPromoId(), NotificationTargetConfig.TargetActions.viewed.toString());
            boolean visualized = view_ts != null;

            if (!visualized) {

                if (pr.getSonyTabConfig() != null) {
                    if (!StringUtil.isEmpty(pr.getSonyTabConfig().get(CHANNEL_ID))) {
                        String channelName = pr.getSonyTabConfig().get(CHANNEL_ID);
                        // The action opens MainActivity with the promo id and a "SONYTAB_" ref,
                        // serialized as an intent: URI and packaged with this app's name.
                        final Intent i = new Intent(ctx, MainActivity.class);
                        i.putExtra("notification_action", "promo_screen_sony_tab");
                        i.putExtra("notification_promo_id", pr.getPromoId());
                        i.putExtra("ref", "SONYTAB_" + pr.getPromoId());
                        String intent = i.toUri(Intent.URI_INTENT_SCHEME);
                        String intentPackageName = ctx.getPackageName();

                        // The promo id is the card name, and the promo's own validity dates become
                        // the timestamp and duration.
                        CardProto.Entry2 sonytabData = makeCardFromData(pr.getPromoId(), pr.getCardTitle(), pr.getCardSubHeader(), intent, intentPackageName, pr.getSonyTabImageUrl(), pr.getSonyTabImageWidth(), pr.getSonyTabImageHeight(), pr.getValidityStartDate(), pr.getValidityEndDate());
                        if (sonytabData != null) {
                            addCardToRow(ctx, sonytabData, channelName);

                        }
                    }
                }
            }
        }
    }

    /**
     * Always builds the registration banner from this app's drawable and strings, and stores it
     * under CID_PROMOS.
     */
    private void updateSonyTabRegistration(Context ctx) {
        CardProto.Extra image;
        CardProto.Card2 channel;
        int resId = R.drawable.icon_sonytab_register;
        String resourceName = ctx.getResources().getResourceEntryName(resId);
        String url = new StringBuilder()
                .append(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .append("://")
                .append(ctx.getPackageName())
                .append("/drawable/")
                .append(resourceName).toString();
        image = createImage(url, 534, 300).build();

        final String intent = new StringBuilder()
                .append("intent:").append("#Intent;")
                .append("action=android.intent.action.MAIN;")
                .append("component=")
                .append("com.draratro.dtv.promos")
                .append("/.MainActivity;")
                .append("S.ref=SONYTAB_REGISTER_BANNER;")
                .append("end")
                .toString();

        // The description string serves as both card description and content description, and the
        // action button shows the register_email text.
        CardProto.Entry2 new_card = createCard("BARegisterCard", ctx.getString(R.string.register_television_title), ctx.getString(R.string.register_television_description), ctx.getString(R.string.register_television_description), createAction(intent, ctx.getPackageName()).setText(ctx.getString(R.string.register_email)).build(), image, null, null).build();
        channel = createChannel("BARegister", ctx.getString(R.string.register_television_title), CID_PROMOS).setCallToActionLayout(CardProto.Card2.Footer.newBuilder().build()).addActions(new_card).build();
        addRow(channel, CID_PROMOS);
    }

    /**
     * Moves every stored promo key that is exactly INSERTED to INSERTED_DONE in one bulk write,
     * and returns whether any moved. Keys in other states are left alone.
     */
    public static boolean advanceSonyTabPromoStates(Context ctx) {
        boolean processedStates = false;
        final PromoPrefsStore ppStore = PromoPrefsStore.getInstance(ctx);
        Set<String> curEvents = ppStore.getSonyTabPromoKeys();
        final List<String> eventKeysChanged = new ArrayList<>();
        for (String curEvent : curEvents) {
            NotificationUtil.NotificationState s = ppStore.getSonyTabPromoState(curEvent);
            if (s != null && s == NotificationUtil.NotificationState.INSERTED) {
                eventKeysChanged.add(curEvent);
                processedStates = true;
            }
        }

        if (eventKeysChanged.size() > 0) {
            ppStore.setSonyTabPromos(eventKeysChanged, NotificationUtil.NotificationState.INSERTED_DONE);
        }
        return processedStates;
    }

    /**
     * Sends nothing when the provision item is null, its available flag is null or false, or no
     * tab provider is installed. Notification rows are added first, so they are included in both
     * branches.
     */
    public void updateSonyTab(Context applicationContext) {
        ProvisionV2 provision = ProvisionV2.GetProvisionItem(applicationContext);

        if (provision == null)
            return;

        Boolean avail = provision.available;
        if (avail != null && avail.booleanValue() && TabClient.isProviderInstalled(applicationContext)) {
            CardProto.CardList data = null;
            String param = "";

            updateSonyTabNotifications(applicationContext);

            PromoPrefsStore ppStore = PromoPrefsStore.getInstance(applicationContext);
            // Without a device registration date, only the registration banner is added on top of
            // the notification rows, and the sync is labelled "reg". Otherwise the promo banner,
            // promotion cards and section cards are added in that order and labelled "promo".
            if (ppStore.getDeviceRegDate() == null) {
                param = "reg";
                updateSonyTabRegistration(applicationContext);
                final ArrayList<CardProto.Card2> new_card = new ArrayList<>(rows.values());
                channelGroup.addAllCards(new_card);
                data = channelGroup.build();
            } else {
                param = "promo";
                // The promo banner gets a freshly fetched list because updateSonyTabPromos removes
                // entries from what it receives.
                updateSonyTabPromos(applicationContext, Promotion.GetActivePromoItems(applicationContext));
                updateSonyTabPromotions(applicationContext);
                updateSonyTabCards(applicationContext);
                final ArrayList<CardProto.Card2> new_card = new ArrayList<>(rows.values());
                channelGroup.addAllCards(new_card);
                data = channelGroup.build();
            }
            // data is built in both branches, so sendTabData always gets a list here; the param
            // only chooses the analytics label.
            sendTabData(applicationContext, data, param);
        }

    }
}
