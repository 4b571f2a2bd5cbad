/*
 * Models a notification item and builds the list of stored notifications that are currently
 * eligible for this device. GetNotifItems reads rows with itemType 'notification' from the app's
 * content provider and parses them into objects. It then decodes each item's JSON targetConfig and
 * lets filterOutNotifications drop items in place. An item survives if it passes the inherited
 * targeting check and has a validity start. It must also lie within its validity window at the
 * current UTC time and have no stored state at or beyond INSERTED_DONE. Finally, its qualification
 * window must contain the reference instant.
 */
package com.draratro.dtv.promos.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import app.core.PromoPrefsStore;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.draratro.dtv.promos.model.notifications.NotificationTargetConfig;
import com.draratro.dtv.promos.util.notifications.NotificationUtil;
import com.draratro.dtv.sonyselect.api.content.DatabaseConnection;

import org.joda.time.DateTimeZone;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.joda.time.ReadableInstant;

import com.google.gson.JsonSyntaxException;

import org.joda.time.DateTime;

import session.SessionProvider;

public class GeneralNotification extends ErabuItem {
    public static final String ICON = "iconUrl";
    public static final String THUMBNAIL = "thumbnailUrl";
    public static final String SONYTAB_IMAGE = "sonyTabImageUrl";
    public static final String SONYTAB_IMAGE_WIDTH = "sonyTabImageWidth";
    public static final String SONYTAB_IMAGE_HEIGHT = "sonyTabImageHeight";

    private static final String TAG = "GeneralNotification";
    private List<String> actionButton ;
    private String iconUrl ;

    /**
     * Unlike Card, intent is a list of strings here, as are actionButton and notificationType.
     */
    private List<String> intent ;
    private String intentPackageName ;
    private String itemHash;
    private String itemLink;

    private String notificationDescription ;
    private String notificationTitle ;
    private List<String> notificationType ;

    private String qualificationEndDate ;
    private String qualificationStartDate ;

    private String sonyTabImageUrl;
    private int sonyTabImageWidth;
    private int sonyTabImageHeight;
    
    /**
     * Raw JSON text; updateTargetConfig decodes it into notificationTargetConfig, which stays null
     * until that runs or when the text is malformed.
     */
    private String targetConfig ;
    private NotificationTargetConfig notificationTargetConfig ;

    private String thumbnailUrl ;
    private String validityEndDate ;
    private String validityStartDate ;
    private Map<String, String> sonyTabConfig;


    public GeneralNotification() {
        // Like Card, a notification starts in the cards target segment.
        setTargetSegments(NotificationTargetConfig.TargetSegments.cards);
    }


    /**
     * Reads, decodes and filters in that order, so every returned item has already had its
     * targetConfig decoded. When no rows are found, the method returns a new empty list.
     */
    public static List<GeneralNotification> GetNotifItems(Context ctx){
        // make sure the session provider is set up for this context
        SessionProvider.getInstance(ctx);
        ContentResolver resolver = ctx.getContentResolver();
        ArrayList<String> itemType = new ArrayList<>();
        itemType.add("notification");
        // The selection clause filters rows by type on the provider side, and the same type is
        // also passed as a list to parseAllItems.
        Cursor cursor = resolver.query(Uri.parse("content://com.draratro.dtv.promos.provider/item"),
                null,
                "itemType = 'notification'",
                null,
                null);

        List<GeneralNotification> allNotificationItems = DatabaseConnection.parseAllItems(cursor, itemType, ctx);
        // ContentResolver.query may return null, so close is guarded.
        if (cursor != null) {
            cursor.close();
        }

        if (allNotificationItems.size() == 0) {
            Log.e(TAG, "No notification items found");
            return new ArrayList<>();
        }
        for (GeneralNotification item : allNotificationItems) {
            item.updateTargetConfig();
        }
        // The return value is not needed, because filterOutNotifications removes from
        // allNotificationItems itself through its iterator.
        filterOutNotifications(ctx, allNotificationItems);

        return allNotificationItems;
    }


    /**
     * Removes failing items from notifItems in place with Iterator.remove and returns that same
     * list, so the list must support removal.
     */
    private static List<GeneralNotification> filterOutNotifications(Context context, List<GeneralNotification> notifItems){
        ReadableInstant now = null;
        PromoPrefsStore pref = PromoPrefsStore.getInstance(context);

        // The qualification "now" is the stored registration date when there is one; only
        // otherwise is it built from DateTimeZone.UTC.
        if(pref.getDeviceRegDate()!= null)
            now = new DateTime(pref.getDeviceRegDate());
        else
            now = new DateTime(DateTimeZone.UTC);

        Iterator<GeneralNotification> iter = notifItems.iterator();
        GeneralNotification notifItem;
        // These four are reassigned on every pass, so no date carries over from the previous item.
        ReadableInstant validityStartDate = null;
        ReadableInstant validityEndDate  = null;
        ReadableInstant qualificationStartDate = null;
        ReadableInstant qualificationEndDate = null;

        // Far-future fallback for a missing validity or qualification end, so a missing end never
        // closes the window.
        ReadableInstant y3k = new DateTime("2100-01-01T00:00:00.000Z");
        // Fallback for a missing qualification start, so the window is open from the epoch.
        ReadableInstant epoch  = new DateTime("1970-01-01T00:00:00.000Z");

        // filter out any of our notification items
        // if they dont meet qualification requirements
        while (iter.hasNext()) {
            // Targeting, meaning the device bucket and minimum app version, is checked before any
            // date is parsed.
            notifItem = iter.next();

            // check if notification targets this device first
            if(!notifItem.shouldShow(context)){
                iter.remove();
                continue;
            }

            // Unlike Card, a missing validity start removes the item instead of meaning no lower
            // bound.
            if(notifItem.getValidityStartDate()==null){
                iter.remove();
                continue;
            }
            // Text that DateTime.parse cannot read throws IllegalArgumentException, which stops
            // the whole filtering call rather than skipping one item.
            validityStartDate = DateTime.parse(notifItem.getValidityStartDate());
            if(notifItem.getValidityEndDate()!=null)
                validityEndDate   = DateTime.parse(notifItem.getValidityEndDate());
            else
                validityEndDate =  new DateTime(y3k);
            
            if(notifItem.getQualificationStartDate()!=null)
                qualificationStartDate = DateTime.parse(notifItem.getQualificationStartDate());
            else
                qualificationStartDate = new DateTime(epoch);
            
            if(notifItem.getQualificationEndDate()!=null)
                qualificationEndDate = DateTime.parse(notifItem.getQualificationEndDate());
            else
                qualificationEndDate = new DateTime(y3k);
            // determine if the notification is within its validity period
            if((new DateTime(DateTimeZone.UTC).getMillis() < validityStartDate.getMillis())
                    || (new DateTime(DateTimeZone.UTC).getMillis() > validityEndDate.getMillis())){
                // Both bounds are inclusive, so an item whose start equals the current millisecond
                // is kept. This check uses the live UTC clock, not the registration-based
                // reference instant.
                iter.remove();
                continue;
            }

            // determine if the notification has already been handled/displayed etc
            if(pref.getNotificationState(notifItem.getName()) != null &&
                    pref.getNotificationState(notifItem.getName()).getValue() >= NotificationUtil.NotificationState.INSERTED_DONE.getValue()){
                // A null state keeps the item; a state whose value is at or above INSERTED_DONE
                // removes it.
                iter.remove();
                continue;
            }

            // determine if notifications qualifications have been met
            if(now.getMillis() < qualificationStartDate.getMillis()
                    || now.getMillis() > qualificationEndDate.getMillis()){
                // Example: with the reference instant at 1000 ms and a qualification start at 2000
                // ms, 1000 < 2000, so the item is removed even though it is currently valid.
                iter.remove();
                continue;
            }
        }
        // The same list object that was passed in, now holding only the eligible items.
        return notifItems;
    }


    /**
     * Returns the log tag
     *
     * @return String
     */
    public static String getTAG() {
        return TAG;
    }

    private void updateTargetConfig() {
        // Lenient Gson accepts loosely formed JSON; a JsonSyntaxException sets the config to null
        // instead of failing the whole load.
        Gson gson = new GsonBuilder().setLenient().create();
        try {
            notificationTargetConfig = gson.fromJson(targetConfig, NotificationTargetConfig.class);
        } catch (JsonSyntaxException e) {
            notificationTargetConfig = null;
        }
    }


    //----------------------------------------------
    //-- Getters and Setters
    //----------------------------------------------
    public List<String> getActionButton() {
        return actionButton;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public List<String> getIntent() {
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

    /**
     * Null until GetNotifItems decodes targetConfig, or when that text is not valid JSON.
     */
    public NotificationTargetConfig getNotificationTargetConfig() {
        return notificationTargetConfig;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public List<String> getNotificationType() {
        return notificationType;
    }

    public String getQualificationEndDate() {
        return qualificationEndDate;
    }

    public String getQualificationStartDate() {
        return qualificationStartDate;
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

    public String getTargetConfig() {
        return targetConfig;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getValidityEndDate() {
        return validityEndDate;
    }

    /**
     * Required for eligibility: filterOutNotifications drops any item whose validity start is
     * null.
     */
    public String getValidityStartDate() {
        return validityStartDate;
    }

    public void setActionButton(List<String> actionButton) {
        this.actionButton = actionButton;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setIntent(List<String> intent) {
        this.intent = intent;
    }

    public void setIntentPackageName(String intentPackageName) {
        this.intentPackageName = intentPackageName;
    }

    public void setItemHash(String itemHash) {
        this.itemHash = itemHash;
    }

    public void setItemLink(String itemLink) {
        this.itemLink = itemLink;
    }

    public void setNotificationDescription(String notificationDescription) {
        this.notificationDescription = notificationDescription;
    }

    public void setNotificationTitle(String notificationTitle) {
        this.notificationTitle = notificationTitle;
    }

    public void setNotificationType(List<String> notificationType) {
        this.notificationType = notificationType;
    }

    public void setQualificationEndDate(String qualificationEndDate) {
        this.qualificationEndDate = qualificationEndDate;
    }

    public void setQualificationStartDate(String qualificationStartDate) {
        this.qualificationStartDate = qualificationStartDate;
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

    /**
     * Setting new JSON here does not refresh notificationTargetConfig; only updateTargetConfig,
     * which runs from GetNotifItems, does that.
     */
    public void setTargetConfig(String targetConfig) {
        this.targetConfig = targetConfig;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setValidityEndDate(String validityEndDate) {
        this.validityEndDate = validityEndDate;
    }

    public void setValidityStartDate(String validityStartDate) {
        this.validityStartDate = validityStartDate;
    }
}
