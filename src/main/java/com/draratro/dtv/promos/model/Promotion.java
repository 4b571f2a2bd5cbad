/*
 * Holds one promotional offer's card, preview, detail, notification and validity fields, and
 * supplies static helpers that load such offers from the app's content provider. GetPromoItems
 * queries rows of the bonus promo item type, drops items whose shouldShow check fails and builds
 * each remaining promotion's notification item from its config map. GetActivePromoItems then
 * passes that list through filterOutOfDatePromos, which removes promotions outside their campaign
 * or device-qualification windows, or marked hidden or redeemed in PromoPrefsStore. The nested
 * Builder wraps the sample-filled constructor so callers can override single text fields, and
 * instances order themselves by redeemed date.
 */
package com.draratro.dtv.promos.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import app.core.PromoPrefsStore;

import com.draratro.dtv.promos.R;
import com.draratro.dtv.promos.model.notifications.NotificationTargetConfig;
import com.draratro.dtv.promos.util.notifications.NotificationUtil;
import com.draratro.dtv.sonyselect.api.content.DatabaseConnection;

import androidx.annotation.NonNull;

import org.joda.time.DateTimeZone;
import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.joda.time.ReadableInstant;

/**
 * Data model class for a promotion item
 */
public class Promotion extends ErabuItem implements Comparable<Promotion>  {
    /**
     * Each of these key constants has a value equal to the name of one of this class's fields.
     */
    public static final String CARD = "cardImageUrl";
    public static final String DETAIL = "detailMediaUrl";
    public static final String DETAIL_SPONSOR = "detailSponsorImageUrl";
    public static final String PREVIEW = "previewMediaUrl";
    public static final String PREVIEW_SPONSOR = "previewSponsorImageUrl";
    public static final String SONYTAB_IMAGE = "sonyTabImageUrl";
    public static final String SONYTAB_IMAGE_WIDTH = "sonyTabImageWidth";
    public static final String SONYTAB_IMAGE_HEIGHT = "sonyTabImageHeight";
    public static final String THUMBNAIL = "notifImageUrl";
    public static final String termsAndConditions = "termsAndConditionsUrl";
    private static final String TAG = Promotion.class.getSimpleName();
    private String displayUrl;
    private String intent;
    private String intentPackageName;
    private boolean qrCodeIncludeLogo;
    private String actionButton;

    /**
     * Key used to look up hidden and redeemed state in PromoPrefsStore, and passed as the
     * notification item's id.
     */
    private String promoId;

    private String cardTitle;
    private String cardSubHeader;
    private String cardImageUrl;

    private String previewTitle;
    private String previewSubHeader;
    private String previewDescription;
    private String previewMediaUrl;
    private String previewSponsorImageUrl;

    private String detailTitle;
    private String detailSubHeader;
    private String detailDescription;
    private String detailMediaUrl;
    private String detailSponsorImageUrl;

    /**
     * Public as well as reachable through its getter and setter, so direct writes skip
     * setTermsAndConditionsUrl.
     */
    public String termsAndConditionsUrl;

    private String notifImageUrl;
    private String notificationTitle;
    private String notificationDescription;
    /**
     * Notification settings read by updateNotification under the keys notification_enable,
     * notification_category and notification_popup. It is null after the no-argument constructor
     * and an empty map after the convenience constructor.
     */
    private Map<String, String> config;
    /**
     * Built by updateNotification only when config carries notification_enable; otherwise it stays
     * null or keeps its earlier value.
     */
    private NotificationsItem notificationsItem;
    private String sonyTabImageUrl;
    private int sonyTabImageWidth;
    private int sonyTabImageHeight;
    private Map<String, String> sonyTabConfig;
    private String qrCodeUrl;
    /**
     * Picks the detail screen style. Both constructors start at right, and only fullscreen makes
     * shouldUseFullScreenPromotionScreen return true.
     */
    private DetailLayout detailLayout;

    private boolean isRedeemed;
    /**
     * Ordering key for compareTo; markedAsRedeemed and setRedeemed do not set it.
     */
    private Date redeemedDate;
    /**
     * Starts true in the no-argument constructor and false in the convenience constructor, because
     * that one never assigns it.
     */
    private boolean hasValidDates;
    /**
     * The four window dates are kept as strings and parsed with DateTime.parse only inside
     * filterOutOfDatePromos, so a value that does not parse makes that call throw rather than the
     * setter.
     */
    private String qualificationStartDate;
    private String qualificationEndDate;
    private String validityStartDate;
    private String validityEndDate;
    private String itemHash;
    private String itemLink;

    public enum DetailLayout {
        fullscreen,
        right,
        inset
    }

    /**
     * Wraps the six-argument constructor, so a built promotion keeps that constructor's sample
     * titles, sub-headers and descriptions except where a setter below replaces them. Every setter
     * changes the one wrapped instance, and build returns that same instance rather than a copy,
     * so calls made after build still change the returned object.
     */
    public static class Builder{
        private Promotion promotion;

        public Builder(String promoId, String cardImageUrl, String previewMediaUrl, String previewSponsorImageUrl, String detailMediaUrl,String detailSponsorImageUrl ){
            promotion = new Promotion(promoId,cardImageUrl,previewMediaUrl,previewSponsorImageUrl,detailMediaUrl,detailSponsorImageUrl);
        }

        public Promotion build () {
            return promotion;
        }

        /**
         * Sets only the redeemed flag; redeemedDate stays null, and compareTo needs it filled in.
         */
        public Builder markedAsRedeemed(){
            promotion.setRedeemed(true);
            return this;
        }

        public Builder setCardSubHeader(String cardSubHeader) {
            promotion.setCardSubHeader(cardSubHeader);
            return this;
        }

        public Builder setCardTitle(String cardTitle){
            promotion.setCardTitle(cardTitle);
            return this;
        }

        public Builder setDetailDescription(String detailDescription){
            promotion.setDetailDescription(detailDescription);
            return this;
        }

        public Builder setDetailLayout(DetailLayout detailLayout){
            promotion.setDetailLayout(detailLayout);
            return this;
        }

        public Builder setDetailSubHeader(String detailSubHeader){
            promotion.setDetailSubHeader(detailSubHeader);
            return this;
        }

        public Builder setDetailTitle(String detailTitle){
            promotion.setDetailTitle(detailTitle);
            return this;
        }

        public Builder setPreviewDescription(String previewDescription){
            promotion.setPreviewDescription(previewDescription);
            return this;
        }

        public Builder setPreviewMediaUrl(String previewMediaUrl){
            promotion.setPreviewMediaUrl(previewMediaUrl);
            return this;
        }

        public Builder setPreviewSubHeader(String previewSubHeader){
            promotion.setPreviewSubHeader(previewSubHeader);
            return this;
        }

        public Builder setPreviewTitle(String previewTitle){
            promotion.setPreviewTitle(previewTitle);
            return this;
        }
    }


    /**
     * Defaults for a promotion filled in field by field: right-hand detail layout, valid dates
     * assumed, and notifications aimed at the offers segment. config stays null here, which
     * updateNotification tolerates.
     */
    public Promotion() {
        detailLayout = DetailLayout.right;
        hasValidDates = true;
        setTargetSegments(NotificationTargetConfig.TargetSegments.offers);
    }

    /**
     * Convenience constructor for constructing a promotion item.
     */
    public Promotion(String promoId, String cardImageUrl, String previewMediaUrl, String previewSponsorImageUrl, String detailMediaUrl, String detailSponsorImageUrl) {
        // Unlike the no-argument constructor, this one sets no target segment and leaves
        // hasValidDates false. It fills the text fields with fixed sample copy and gives config an
        // empty map.
        detailLayout = detailLayout.right;

        this.promoId = promoId;
        this.cardTitle = "Sample Card Title";
        this.cardSubHeader = "This is a card sub-header";
        this.cardImageUrl = cardImageUrl;
        this.previewTitle = "Preview Title Area";
        this.previewSubHeader = "2018 | 105 min";
        this.previewDescription = "Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua. Ut enim ad minim veniam, quis nostrud exercitation ullamco laboris nisi ut aliquip ex ea commodo consequat.";
        this.previewMediaUrl = previewMediaUrl;
        this.previewSponsorImageUrl = previewSponsorImageUrl;
        this.detailTitle = "Promotion Details Title Area";
        this.detailSubHeader = "2018 | 105 min";
        this.detailDescription = "Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua. Ut enim ad minim veniam, quis nostrud exercitation ullamco laboris nisi ut aliquip ex ea commodo consequat.";
        this.detailMediaUrl = detailMediaUrl;
        this.detailSponsorImageUrl = detailSponsorImageUrl;
        this.termsAndConditionsUrl = "https://promo-assets.example/promos/tests/tcs/tc_play_en_US.txt";
        // With an empty map, updateNotification finds no notification_enable key and builds no
        // notification item.
        this.config = new HashMap<>();
    }

    public String getActionButton() {
        return actionButton;
    }

    public String getCardImageUrl() {
        return cardImageUrl;
    }

    public String getCardSubHeader() {
        return cardSubHeader;
    }

    public String getCardTitle() {
        return cardTitle;
    }

    public Map<String, String> getConfig() {
        return config;
    }

    public String getDetailDescription() {
        return detailDescription;
    }

    public String getDetailMediaUrl() {
        return detailMediaUrl;
    }

    public String getDetailSponsorImageUrl() {
        return detailSponsorImageUrl;
    }

    public String getDetailSubHeader() {
        return detailSubHeader;
    }

    public String getDetailTitle() {
        return detailTitle;
    }

    public String getDisplayUrl() {
        return displayUrl;
    }

    public boolean getHasValidDates() {
        return hasValidDates;
    }

    public String getIntent() {
        return intent;
    }

    public String getIntentPackageName() {
        return intentPackageName;
    }

    public String getItemHash() {
        return itemHash;
    }

    public String getItemLink() {
        return itemLink;
    }

    public String getNotificationDescription() {
        return notificationDescription;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public NotificationsItem getNotificationsItem() {
        return notificationsItem;
    }

    public String getPreviewDescription() {
        return previewDescription;
    }

    public String getPreviewMediaUrl() {
        return previewMediaUrl;
    }

    public String getPreviewSponsorImageUrl() {
        return previewSponsorImageUrl;
    }

    public String getPreviewSubHeader() {
        return previewSubHeader;
    }

    public String getPreviewTitle() {
        return previewTitle;
    }

    public String getPromoId() {
        return promoId;
    }

    public String getQrCodeUrl() {
        return qrCodeUrl;
    }

    public String getQualificationEndDate() {
        return qualificationEndDate;
    }

    public String getQualificationStartDate() {
        return qualificationStartDate;
    }

    public Date getRedeemedDate() {
        return redeemedDate;
    }

    public Map<String, String> getSonyTabConfig() {
        return sonyTabConfig;
    }

    public int getSonyTabImageHeight() {
        return sonyTabImageHeight;
    }

    public String getSonyTabImageUrl() {
        return sonyTabImageUrl;
    }

    public int getSonyTabImageWidth() {
        return sonyTabImageWidth;
    }

    public String getTermsAndConditionsUrl() {
        return termsAndConditionsUrl;
    }

    /**
     * Tracking uses the inherited item name, not promoId or any title field.
     */
    public String getTrackingName (){
        return getName();
    }

    public String getValidityEndDate() {
        return validityEndDate;
    }

    public String getValidityStartDate() {
        return validityStartDate;
    }

    public boolean isQrCodeIncludeLogo() {
        return qrCodeIncludeLogo;
    }

    public boolean isRedeemed() {
        return isRedeemed;
    }

    public void setActionButton(String actionButton) {
        this.actionButton = actionButton;
    }

    public void setCardImageUrl(String cardImageUrl) {
        this.cardImageUrl = cardImageUrl;
    }

    public void setCardSubHeader(String cardSubHeader) {
        this.cardSubHeader = cardSubHeader;
    }

    public void setCardTitle(String cardTitle) {
        this.cardTitle = cardTitle;
    }

    public void setDetailDescription(String detailDescription) {
        this.detailDescription = detailDescription;
    }

    public void setDetailLayout(DetailLayout detailLayout) {
        this.detailLayout = detailLayout;
    }

    public void setDetailMediaUrl(String detailMediaUrl) {
        this.detailMediaUrl = detailMediaUrl;
    }

    public void setDetailSponsorImageUrl(String detailSponsorImageUrl) {
        this.detailSponsorImageUrl = detailSponsorImageUrl;
    }

    public void setDetailSubHeader(String detailSubHeader) {
        this.detailSubHeader = detailSubHeader;
    }

    public void setDetailTitle(String detailTitle) {
        this.detailTitle = detailTitle;
    }

    public void setDisplayUrl(String displayUrl) {
        this.displayUrl = displayUrl;
    }

    public void setHasValidDates(boolean hasValidDates) {
        this.hasValidDates = hasValidDates;
    }

    public void setIntent(String intent) {
        this.intent = intent;
    }

    public void setIntentPackageName(String intentPackageName) {
        this.intentPackageName = intentPackageName;
    }

    public void setItemHash(String itemHash) {
        this.itemHash = itemHash;
    }

    public void setNotificationDescription(String notificationDescription) {
        this.notificationDescription = notificationDescription;
    }

    public void setNotificationTitle(String notificationTitle) {
        this.notificationTitle = notificationTitle;
    }

    public void setNotificationsItem(NotificationsItem notificationsItem) {
        this.notificationsItem = notificationsItem;
    }

    public void setPreviewDescription(String previewDescription) {
        this.previewDescription = previewDescription;
    }

    public void setPreviewMediaUrl(String previewMediaUrl) {
        this.previewMediaUrl = previewMediaUrl;
    }

    public void setPreviewSponsorImageUrl(String previewSponsorImageUrl) {
        this.previewSponsorImageUrl = previewSponsorImageUrl;
    }

    public void setPreviewSubHeader(String previewSubHeader) {
        this.previewSubHeader = previewSubHeader;
    }

    public void setPreviewTitle(String previewTitle) {
        this.previewTitle = previewTitle;
    }

    public void setPromoId(String promoId) {
        this.promoId = promoId;
    }

    public void setQrCodeIncludeLogo(boolean flag){
        qrCodeIncludeLogo = flag;
    }

    public void setQrCodeUrl(String qrCodeUrl) {
        this.qrCodeUrl = qrCodeUrl;
    }

    public void setQualificationEndDate(String qualificationEndDate) {
        this.qualificationEndDate = qualificationEndDate;
    }

    public void setQualificationStartDate(String qualificationStartDate) {
        this.qualificationStartDate = qualificationStartDate;
    }

    public void setRedeemed(boolean isRedeemed) {
        this.isRedeemed = isRedeemed;
    }

    public void setRedeemedDate(Date redeemedDate) {
        this.redeemedDate = redeemedDate;
    }

    public void setSonyTabConfig(Map<String, String> sonyTabConfig) {
        this.sonyTabConfig = sonyTabConfig;
    }

    public void setSonyTabImageHeight(int sonyTabImageHeight) {
        this.sonyTabImageHeight = sonyTabImageHeight;
    }

    public void setSonyTabImageUrl(String sonyTabImageUrl) {
        this.sonyTabImageUrl = sonyTabImageUrl;
    }

    public void setSonyTabImageWidth(int sonyTabImageWidth) {
        this.sonyTabImageWidth = sonyTabImageWidth;
    }

    public void setTermsAndConditionsUrl(String termsAndConditionsUrl) {
        this.termsAndConditionsUrl = termsAndConditionsUrl;
    }

    public void setValidityEndDate(String validityEndDate) {
        this.validityEndDate = validityEndDate;
    }

    public void setValidityStartDate(String validityStartDate) {
        this.validityStartDate = validityStartDate;
    }

    /**
     * True only for fullscreen; right and inset both give false.
     */
    public boolean shouldUseFullScreenPromotionScreen() {
        return (detailLayout == DetailLayout.fullscreen);
    }

    /**
     * Gets the currently active promo items.
     */
    public static List<Promotion> GetActivePromoItems(Context context) {
        List<Promotion> allPromos = new ArrayList<Promotion>();

        // Loading comes first, so only items that passed shouldShow and already have their
        // notification items are date-filtered. The filter then edits the loaded list in place.
        allPromos = GetPromoItems(context);
        allPromos = filterOutOfDatePromos(context,allPromos);

        return allPromos;
    }

    /**
     * Gets the all promo items.
     */
    public static List<Promotion> GetPromoItems(Context context) {
        ContentResolver resolver = context.getContentResolver();

        // Passed to parseAllItems as the types to build; it repeats the value used in the
        // selection below.
        ArrayList<String> itemTypesToSearchFor = new ArrayList<String>();
        itemTypesToSearchFor.add("bonusAppPromoItem");

        // Builds the selection clause itemType = 'bonusAppPromoItem' with the value written
        // inline, so no selection arguments are passed to query.
        StringBuilder itemTypeSearchStatement = new StringBuilder();
        itemTypeSearchStatement.append("itemType");
        itemTypeSearchStatement.append(" = ");
        itemTypeSearchStatement.append("'");
        itemTypeSearchStatement.append("bonusAppPromoItem");
        itemTypeSearchStatement.append("'");

        String trackingUri = "content://com.draratro.dtv.promos.provider/item";

        // A null projection and a null sort order ask the provider for all columns in its default
        // order.
        Cursor cursor = resolver.query(Uri.parse(trackingUri), null, itemTypeSearchStatement.toString(), null, null);
        List items = DatabaseConnection.parseAllItems(cursor, itemTypesToSearchFor, context);

        // Closed only after parseAllItems returns, because parsing reads from the cursor. A null
        // cursor from query is skipped here.
        if (cursor != null) {
            cursor.close();
        }

        if (items != null) {
            // Removes in place through the iterator, which avoids the
            // ConcurrentModificationException that removing from the list inside a for-each loop
            // would cause.
            for (ListIterator listItr = items.listIterator(); listItr.hasNext();) {
                ErabuItem thisItem = (ErabuItem) listItr.next();
                // A false shouldShow result removes the item before any notification is built for
                // it.
                if (!thisItem.shouldShow(context)) {
                    listItr.remove();
                }
            }
        }

        // Both a null result and a list emptied by the shouldShow pass end here with a fresh empty
        // list, so callers never receive null.
        if (items == null || items.size() == 0) {
            Log.e(TAG, "No provision items found");
            return new ArrayList<>();
        }

        // The unchecked cast assumes parseAllItems returned only Promotion objects for this type.
        // Each one then rebuilds its notification item from its config.
        for(Promotion promotion : (List<Promotion>) items){
            promotion.updateNotification();
        }

        return items;
    }

    /**
     * Filters out promo's that are not valid (i.e. not in device registration date range etc)
     */
    public static List<Promotion> filterOutOfDatePromos(Context context, List<Promotion> promotionAllList) {
        // Grab the device registration date and the current date
        PromoPrefsStore appPrefs = PromoPrefsStore.getInstance(context);
        // When no registration date is stored, the current UTC time is used instead, so the
        // qualification window is checked against now.
        ReadableInstant deviceDate = new DateTime(appPrefs.getDeviceRegDate() != null ? appPrefs.getDeviceRegDate() : new DateTime(DateTimeZone.UTC));
        // The current time is taken once, in UTC, so every promotion in this pass is judged
        // against the same instant.
        ReadableInstant nowDate = new DateTime(DateTimeZone.UTC);

        // Filter the promos based on the given dates (device qualification)
        Iterator<Promotion> it = promotionAllList.iterator();
        while (it.hasNext()) {
            Promotion promotion = it.next();
            // The validity start has no default, unlike the other three dates, so each promotion
            // needs a parseable start string here.
            ReadableInstant startCampaignDate= DateTime.parse(promotion.getValidityStartDate());
            // Missing end dates fall back to a far-future instant and a missing qualification
            // start falls back to the epoch, so an absent bound never excludes a promotion.
            ReadableInstant endCampaignDate = promotion.getValidityEndDate() != null ? DateTime.parse(promotion.getValidityEndDate()) : new DateTime("2100-01-01T00:00:00.000Z");
            ReadableInstant startQualDate = promotion.getQualificationStartDate() != null ? DateTime.parse(promotion.getQualificationStartDate()) : new DateTime("1970-01-01T00:00:00.000Z");
            // Both windows are inclusive at each end. A validity end equal to now keeps the
            // promotion, and so does a registration date equal to the qualification start. One
            // millisecond past either bound removes it, as does a hidden or redeemed flag for its
            // promoId in PromoPrefsStore.
            ReadableInstant endQualDate = promotion.getQualificationEndDate() != null ? DateTime.parse(promotion.getQualificationEndDate()) : new DateTime("2100-01-01T00:00:00.000Z");

            // Determine if campaign date matches within start/end dates
            boolean campaignValid = nowDate.getMillis() >= startCampaignDate.getMillis() && nowDate.getMillis() <= endCampaignDate.getMillis();

            // Determine if the redeem promo should be shown based on valid campaign dates, device qualification date,
            // and if the promotion has already been hidden or redeemed.
            boolean validPromo = campaignValid && !appPrefs.isPromotionHidden(promotion.getPromoId()) &&
                    !appPrefs.isPromotionRedeemed(promotion.getPromoId())
                    && deviceDate.getMillis() >= startQualDate.getMillis() && deviceDate.getMillis() <= endQualDate.getMillis();

            // Remove promotion if not valid
            if (!validPromo) {
                // Removing through the iterator edits the caller's list directly.
                it.remove();
            }
        }

        // Returns the same list object that was passed in, now shortened.
        return promotionAllList;
    }

    @Override
    public int compareTo(@NonNull Promotion otherPromo) {
        // Orders by redeemedDate ascending. Both promotions need a redeemed date, since a null on
        // either side raises a NullPointerException.
        return getRedeemedDate().compareTo(((Promotion)otherPromo).redeemedDate);
    }

    @Override
    public String toString() {
        // Lists the main display, redemption and date fields; the notification, config, QR and tab
        // image fields are left out.
        return "Promotion{" +
                "promoId='" + promoId + '\'' +
                ", cardTitle='" + cardTitle + '\'' +
                ", cardSubHeader='" + cardSubHeader + '\'' +
                ", cardImageUrl='" + cardImageUrl + '\'' +
                ", previewTitle='" + previewTitle + '\'' +
                ", previewSubHeader='" + previewSubHeader + '\'' +
                ", previewDescription='" + previewDescription + '\'' +
                ", previewMediaUrl='" + previewMediaUrl + '\'' +
                ", previewSponsorImageUrl='" + previewSponsorImageUrl + '\'' +
                ", detailTitle='" + detailTitle + '\'' +
                ", detailSubHeader='" + detailSubHeader + '\'' +
                ", detailDescription='" + detailDescription + '\'' +
                ", detailMediaUrl='" + detailMediaUrl + '\'' +
                ", detailSponsorImageUrl='" + detailSponsorImageUrl + '\'' +
                ", termsAndConditionsUrl='" + termsAndConditionsUrl + '\'' +
                ", useFullScreenPromotionScreen=" + shouldUseFullScreenPromotionScreen() +
                ", isRedeemed=" + isRedeemed +
                ", redeemedDate=" + redeemedDate +
                ", qualificationStartDate=" + qualificationStartDate +
                ", qualificationEndDate=" + qualificationEndDate +
                ", validityStartDate='" + validityStartDate + '\'' +
                ", validityEndDate='" + validityEndDate + '\'' +
                '}';
    }

    /**
     * Updates the notification details for the promotion
     */
    public void updateNotification() {

        // Builds a notification only when config exists and holds notification_enable; otherwise
        // any earlier notificationsItem is kept as is.
        if (config != null && config.get("notification_enable") != null) {
            // The icon, PROMO category, LOW priority and SHORT popup time are fixed here. The
            // enabled flag is true only for the exact string On, so on or ON give false.
            notificationsItem = new NotificationsItem(
                    promoId,
                    notificationTitle,
                    notificationDescription,
                    R.mipmap.ic_notify_present,
                    NotificationUtil.NotificationCategory.PROMO,
                    NotificationUtil.NotificationPriority.LOW,
                    NotificationUtil.NotificationPopupTime.SHORT,
                    config.get("notification_enable").equals("On"));
            // Passes the config's category and popup values to the new item after it is built;
            // either value is null when its key is absent.
            notificationsItem.updateNotificationItem(config.get("notification_category"), config.get("notification_popup"));
        }
    }
}
