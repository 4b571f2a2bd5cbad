/*
 * Decides which system notifications to post for promotions, targeted general notifications,
 * legal-document updates and a registration prompt, and keeps a state for each id in
 * PromoPrefsStore so each is shown or popped up only as far as that state allows. updateOffers is
 * the entry point. It refreshes settings and runs the prechecks, then posts general notifications.
 * Next it sorts promos from promo sections into four lists: new or expiring, each split into low
 * or high priority. A device with no registration date gets only the registration prompt; any
 * other device gets the legal-document notice and then the four lists. High-priority posts go
 * through schedulePopup, which uses the shared timerDelay field to space them 30 seconds apart for
 * the life of this instance.
 */
package com.draratro.dtv.promos.util.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import app.core.PromoPrefsStore;

import com.draratro.dtv.promos.R;
import com.draratro.dtv.promos.model.Category;
import com.draratro.dtv.promos.model.ContentType;
import com.draratro.dtv.promos.model.GeneralNotification;
import com.draratro.dtv.promos.model.LegalDocs;
import com.draratro.dtv.promos.model.LegalItem;
import com.draratro.dtv.promos.model.NotificationsItem;
import com.draratro.dtv.promos.model.Promotion;
import com.draratro.dtv.promos.model.ProvisionV2;
import com.draratro.dtv.promos.model.SectionItem;
import com.draratro.dtv.promos.model.Sections;
import com.draratro.dtv.promos.model.Settings;
import com.draratro.dtv.promos.model.notifications.NotificationTargetConfig;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.ReadableInstant;

import text.PromoIdFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;


/**
 * New Notification Manager insider the promos app
 */

public class PromosNotification {
    private static final String TAG = "PromosNotification";
    private final long MILLIS_IN_ONE_DAY = 1000 * 60 * 60 * 24;
    /**
     * Width in days of the window before a promo's validity end in which it counts as expiring;
     * updateForABTest resets it on every precheck.
     */
    private int DAYS_BEFORE_EXPRIRE = 5;
    /**
     * Days that must pass after first boot before an unregistered device gets notifications;
     * shouldContinueAfterPrechecks calls updateForABTest first, so 5 rather than 3 is the value
     * the check uses.
     */
    private int DAYS_AFTER_BOOT = 3;

    private Context context;
    private Settings settings;
    /**
     * Delay in milliseconds for the next scheduled popup; each schedulePopup call adds 30000 and
     * nothing in this class lowers it, so the first popup waits 0 s, the second 30 s, the third 60
     * s.
     */
    private int timerDelay = 0;

    public PromosNotification(Context context) {
        this.context = context;
        // The Settings instance is fetched once here; updateOffers reloads its data through
        // UpdateSettingsData before reading any value.
        settings = Settings.getInstance(context);
    }

    /**
     * Posts one low-priority notice for legal documents marked for the notifications screen. Its
     * id is built from the newest modification time, so a newer document yields a fresh id that
     * has no stored state and is shown and tracked again.
     */
    private void  LegalDocNotification() {

        long latestModifiedDate = -1;
        final String DOC_LEGAL = "Notification_Legal_Docs_Id";
        PromoPrefsStore promoPrefsStore = PromoPrefsStore.getInstance(context);

        LegalDocs legalDocs = new LegalDocs(context);

        List<LegalItem> legalItems = legalDocs.getDocsForNotify(LegalItem.AVAILABLE_SCREEN_TO_NOTIFY.notifications.toString());

        if (legalItems != null && legalItems.size() > 0) {
            ReadableInstant newestDate;
            // Keeps the largest getMillis() value among the items; -1 means no item has been seen yet.
            for (LegalItem item : legalItems) {
                newestDate = DateTime.parse(item.modifiedDate);
                if (latestModifiedDate == -1 ||
                        newestDate.getMillis() > latestModifiedDate) {
                    latestModifiedDate = newestDate.getMillis();
                }
            }

        }

        // Stays -1 when the list is null or empty, in which case nothing is posted.
        if (latestModifiedDate != -1) {

            // The same newest date produces the same id on every run, so the state stored by
            // earlier runs still applies to it.
            String promoId = PromoIdFormat.format(
                    DOC_LEGAL, latestModifiedDate);

            Promotion promo = new Promotion();
            promo.setPromoId(promoId);
            if (promoPrefsStore.getNotificationState(promoId) != null
                    && promoPrefsStore.getNotificationState(promoId).getValue() > NotificationUtil.NotificationState.INSERTED.getValue()) {
                // we already deleted this notification
                return;
            }

            // Only a never-seen id or one still at INSERTED is posted; re-posting an INSERTED one
            // refreshes the notice without tracking it again.
            if (promoPrefsStore.getNotificationState(promoId) == null ||
                    promoPrefsStore.getNotificationState(promoId) == NotificationUtil.NotificationState.INSERTED) {
                NotificationUtil.NotificationPriority priority = NotificationUtil.NotificationPriority.LOW;
                NotificationsItem item = new NotificationsItem(promoId,
                        context.getResources().getString(R.string.notification_legal_doc_title),
                        context.getResources().getString(R.string.notification_legal_doc_desc),
                        R.mipmap.icon_adaptive,
                        NotificationUtil.NotificationCategory.PROMO,
                        priority,
                        NotificationUtil.NotificationPopupTime.LONG, true);

                promo.setNotificationsItem(item);
                String actionTitle = context.getResources().getString(R.string.notification_button_launch);
                Notification.Action action = NotificationUtil.createNotificationAction(
                        context, Arrays.asList(promo), actionTitle, "NOTIFICATION_LEGAL_DOCS");

                PendingIntent deletePendingIntent
                        = NotificationUtil.createDeletePendingIntent(context, Arrays.asList(promo));
                NotificationUtil.createNotification(context, "bonus_offers_notification_promos", item, action, deletePendingIntent);
                // Must be read before markOneNotificationItem stores INSERTED, or the
                // first-display tracking below could never fire.
                boolean firstTime = promoPrefsStore.getNotificationState(promoId) == null ? true : false;
                NotificationUtil.markOneNotificationItem(context, promoId, NotificationUtil.NotificationState.INSERTED, false);
                if (firstTime) {
                    NotificationUtil.trackEvent(context, promoId, "push", "reg", "single", false);
                    tracking.NotificationLogger.track(session.SessionProvider.get(context),
                            NotificationTargetConfig.TargetSegments.notification.toString(),
                            promoId,
                            NotificationTargetConfig.TargetActions.displayed.toString());
                }
            }
        }

    }

    /**
     * Posts one notification for a single promo or one summary notification for several, then
     * stores tag as the state of every promo in the list. A LOW priority posts right away and any
     * other priority goes through schedulePopup.
     */
    private void SingleOrGroupNotification(List<Promotion> promotions, NotificationUtil.NotificationState tag, NotificationUtil.NotificationPriority priority) {
        String.format("promosize = %s, tag = %s, priority= %s", promotions.size(), tag.getValue(), priority.toString());

        PromoPrefsStore promoPrefsStore = PromoPrefsStore.getInstance(context);
        // An empty list posts nothing and marks nothing; updateOffers passes all four lists every
        // time, including empty ones.
        if (promotions.size() == 0) {
            return;
        }
        // One delete intent covers every promo in the list, so dismissing a group notification
        // reaches all of its promos.
        PendingIntent deletePendingIntent = NotificationUtil.createDeletePendingIntent(context, promotions);

        if (promotions.size() == 1) {
           final Promotion currentPromo = promotions.get(0);
           // Replaces the item's own priority with the list's priority, so the high/low split made
           // in updateOffers decides how the item is posted.
           currentPromo.getNotificationsItem().setPriority(priority);

            // A tag whose value is below INSERTED_DONE gets the regular title template and any
            // other tag gets the expiring one; the existing title is inserted into the template.
            if (tag.getValue() < NotificationUtil.NotificationState.INSERTED_DONE.getValue()) {
                currentPromo.getNotificationsItem().setTitle(String.format(context.getString(R.string.notification_title), currentPromo.getNotificationsItem().getTitle()));
            } else {
                currentPromo.getNotificationsItem().setTitle(String.format(context.getString(R.string.notification_title_expire), currentPromo.getNotificationsItem().getTitle()));
            }

            final Notification.Action action = NotificationUtil.createNotificationAction(
                    context, promotions, context.getString(R.string.notification_button_launch),
                    "NOTIFICATION_PROMO_" + currentPromo.getPromoId());

            if (currentPromo.getNotificationsItem().getPriority().equals(NotificationUtil.NotificationPriority.LOW)) {
                NotificationUtil.createNotification(context, "bonus_offers_notification_promos", currentPromo.getNotificationsItem(), action, deletePendingIntent);
            }
            else {
                schedulePopup(new TimerTask() {
                    @Override
                    public void run() {
                        NotificationUtil.createNotification(context, "bonus_offers_notification_promos", currentPromo.getNotificationsItem(), action, deletePendingIntent);
                    }
                } );
            }

            // Read before the state is written below, so only a promo with no stored state is
            // tracked.
            boolean firstTime = promoPrefsStore.getNotificationState(promotions.get(0).getPromoId()) == null ? true : false;

            // The final flag is true only when the promo is posted as HIGH, matching the other
            // callers of markOneNotificationItem.
            NotificationUtil.markOneNotificationItem(context, promotions.get(0).getPromoId(), tag, currentPromo.getNotificationsItem().getPriority().equals(NotificationUtil.NotificationPriority.HIGH));

            if (firstTime) {
                NotificationUtil.trackEvent(context, promotions.get(0).getPromoId(), "push", "promo", "single", false);
                tracking.NotificationLogger.track(session.SessionProvider.get(context),
                        NotificationTargetConfig.TargetSegments.notification.toString(),
                        promotions.get(0).getPromoId(),
                        NotificationTargetConfig.TargetActions.displayed.toString());
            }

        } else if (promotions.size() > 1) {
            // group notification
            String title = (tag == NotificationUtil.NotificationState.INSERTED) ?
                    String.format(context.getString(R.string.notification_group_title), Integer.toString(promotions.size())) :
                    String.format(context.getString(R.string.notification_group_title_expiring), Integer.toString(promotions.size()));

            // The summary uses the fixed id "multi". Its title uses the new-offers template only
            // when tag is exactly INSERTED, and the expiring template otherwise; with three promos
            // the count inserted into the title is "3".
            final NotificationsItem multiplePromos = new NotificationsItem("multi", title,
                    String.format(context.getString(R.string.notification_generic_desc), context.getString(R.string.app_name)),
                    R.mipmap.ic_notify_present,
                    NotificationUtil.NotificationCategory.PROMO,
                    priority,
                    NotificationUtil.NotificationPopupTime.SHORT, true);

            final Notification.Action action = NotificationUtil.createNotificationAction(
                    context, promotions, context.getString(R.string.notification_button_launch),
                    "NOTIFICATION_PROMOS");

            if (priority.equals(NotificationUtil.NotificationPriority.LOW)) {
                NotificationUtil.createNotification(context, "bonus_offers_notification_promos", multiplePromos, action, deletePendingIntent);
            } else {
                schedulePopup(new TimerTask() {
                    @Override
                    public void run() {
                        NotificationUtil.createNotification(context, "bonus_offers_notification_promos", multiplePromos, action, deletePendingIntent);
                    }
                } );
            }
            // Each promo is marked on its own, even though it was shown only inside the summary,
            // so later runs filter it by its own state; first displays are tracked as "grouped".
            for (Promotion promo : promotions) {
                boolean firstTime = promoPrefsStore.getNotificationState(promo.getPromoId()) == null ? true : false;
                NotificationUtil.markOneNotificationItem(context, promo.getPromoId(), tag, priority == NotificationUtil.NotificationPriority.HIGH);

                if (firstTime) {
                    NotificationUtil.trackEvent(context, promo.getPromoId(), "push", "promo", "grouped", false);
                    tracking.NotificationLogger.track(session.SessionProvider.get(context),
                            NotificationTargetConfig.TargetSegments.notification.toString(),
                            promo.getPromoId(),
                            NotificationTargetConfig.TargetActions.displayed.toString());
                }
            }

        }

    }

    /**
     * Shows the registration prompt under a fixed id; updateOffers calls it only while the device
     * has no registration date. A new prompt can pop up, while one already at INSERTED is
     * re-posted quietly.
     */
    private void newUserPopUpNotification() {

        final String notifyId = "register_promo_id";
        PromoPrefsStore promoPrefsStore = PromoPrefsStore.getInstance(context);

        final Promotion promo = new Promotion();
        promo.setPromoId(notifyId);
        if (promoPrefsStore.getNotificationState(notifyId) != null
                && promoPrefsStore.getNotificationState(notifyId).getValue() > NotificationUtil.NotificationState.INSERTED.getValue()) {
            // we already deleted this notification
            return;
        }

        // The one-argument shouldRepopup always returns false, so this reset of the stored state
        // is never reached.
        if (shouldRepopup(notifyId)) {
            promoPrefsStore.setNotificationRepopupTime(notifyId);
            promoPrefsStore.removeNotificationState(notifyId);
        }

        NotificationUtil.NotificationState state = promoPrefsStore.getNotificationState(notifyId);
        NotificationUtil.NotificationPriority priority;
        boolean hasUserRegistered = false;
        // On first display the priority starts at HIGH. A notification_type of "history" lowers
        // it, and notification_registration_type, when set to "history" or "popup", overrides it
        // either way; for example, type "history" with registration type "popup" ends as HIGH.
        if (state == null) {
             priority = NotificationUtil.NotificationPriority.HIGH;
             String notifyType = settings.getASettingValue("notification_type");
             if (notifyType != null && notifyType.equalsIgnoreCase("history"))
             {
                 priority = NotificationUtil.NotificationPriority.LOW;
             }
             String notifyTypeV2 = settings.getASettingValue("notification_registration_type");
             if (notifyTypeV2 != null && notifyTypeV2.equalsIgnoreCase("history"))
             {
                 priority = NotificationUtil.NotificationPriority.LOW;
             } else if (notifyTypeV2 != null && notifyTypeV2.equalsIgnoreCase("popup")){
                 priority = NotificationUtil.NotificationPriority.HIGH;
             }

             // True only on a first display that will pop up; it becomes the final flag passed to
             // markOneNotificationItem.
             hasUserRegistered = priority == NotificationUtil.NotificationPriority.HIGH ? true : false;
        }
        else if (promoPrefsStore.getNotificationState(notifyId) == NotificationUtil.NotificationState.INSERTED) {
            // A prompt already shown once is re-posted as LOW so it stays in the list without
            // popping up again.
            priority = NotificationUtil.NotificationPriority.LOW;
        }
        else {
            // Reached for a stored state other than INSERTED whose value does not exceed INSERTED;
            // such a prompt is not posted.
            return;
        }

        final NotificationsItem item = new NotificationsItem(notifyId,
                context.getResources().getString(R.string.notification_register_title),
                String.format(context.getString(R.string.notification_register_desc), context.getString(R.string.app_name)),
                R.mipmap.ic_notify_tv,
                NotificationUtil.NotificationCategory.TIPS,
                priority,
                NotificationUtil.NotificationPopupTime.LONG, true);

        promo.setNotificationsItem(item);

        String actionTitle = context.getResources().getString(R.string.register_email);
        Notification.Action action = NotificationUtil.createNotificationAction(
                context, Arrays.asList(promo), actionTitle, "NOTIFICATION_REGISTER");
        final PendingIntent deletePendingIntent
                = NotificationUtil.createDeletePendingIntent(context, Arrays.asList(promo));

        // Posted immediately even when HIGH; this path does not use schedulePopup.
        NotificationUtil.createNotification(context, "bonus_offers_notification_promos", item, action, deletePendingIntent);
        // Read before the state is stored as INSERTED, so tracking happens only on the first
        // display.
        boolean firstTime = promoPrefsStore.getNotificationState(notifyId) == null ? true : false;
        NotificationUtil.markOneNotificationItem(context, notifyId,
                NotificationUtil.NotificationState.INSERTED, hasUserRegistered);
        if (firstTime) {
            NotificationUtil.trackEvent(context, notifyId, "push", "reg", "single", false);
            tracking.NotificationLogger.track(session.SessionProvider.get(context),
                    NotificationTargetConfig.TargetSegments.notification.toString(),
                    notifyId,
                    NotificationTargetConfig.TargetActions.displayed.toString());
        }
    }

    /**
     * Handles each notification that has a target config and a type that is null or contains
     * "system". It applies the repopup reset and skips entries already done, not targeted, or not
     * yet started. It then builds the item with its buttons and posts it on the general channel.
     */
    private void processGeneralNotifications(final List<GeneralNotification> generalNotifications) {
        if (generalNotifications == null) return;
        // The device's segment list is read once and used for the targeting check of every entry.
        ArrayList<String> segmentList = PromoPrefsStore.getInstance(context).getNotificationSegments();

        PromoPrefsStore promoPrefsStore = PromoPrefsStore.getInstance(context);
        // One timestamp is shared by every start-time comparison in this pass.
        Long timeNow = DateTime.now().getMillis();
        for (GeneralNotification notif : generalNotifications) {
            if (notif.getNotificationTargetConfig() != null && notif.getNotificationTargetConfig().config != null &&
                    (notif.getNotificationType() == null || notif.getNotificationType().contains("system")))
            {
                final String notifyId = notif.getName();
                Integer repopup = notif.getNotificationTargetConfig().config.repopup;
                // The config gives repopup in seconds, so 3600 becomes 3600000 ms. Once that
                // interval has passed, the repopup time is stamped and the state removed, so the
                // entry is treated as new and tracked again.
                if (repopup != null && repopup > 0 && shouldRepopup(notifyId, repopup * 1000L) ) // repopup is in sec
                {
                    promoPrefsStore.setNotificationRepopupTime(notifyId);
                    promoPrefsStore.removeNotificationState(notifyId);
                }

                // Entries whose state value is at least INSERTED_DONE are not posted again until a
                // repopup clears them.
                if (promoPrefsStore.getNotificationState(notifyId) != null &&
                        promoPrefsStore.getNotificationState(notifyId).getValue() >=  NotificationUtil.NotificationState.INSERTED_DONE.getValue()) {
                    continue;
                }

                // isTarged gives the start time for a matching target or null; the entry is posted
                // only when the current time is strictly after that start.
                Long startTime = notif.getNotificationTargetConfig().isTarged(context, segmentList);
                if (startTime == null || timeNow <= startTime )
                {
                    continue;
                }
                // Derived from the name, so the same name maps to the same system notification id
                // on every run and a re-post replaces the earlier one; the buttons get the same
                // id.
                final int notify_id = (notifyId + "_id").hashCode();
                NotificationsItem item = new NotificationsItem(notifyId,
                        notif.getNotificationTitle(),
                        notif.getNotificationDescription(),
                        R.mipmap.icon_adaptive,
                        NotificationUtil.NotificationCategory.PROMO,
                        NotificationUtil.NotificationPriority.LOW,
                        NotificationUtil.NotificationPopupTime.SHORT,
                        notif.getIconUrl(),
                        notif.getThumbnailUrl(), true);

                // The config's category and popup values override the defaults passed to the
                // constructor.
                item.updateNotificationItem(notif.getNotificationTargetConfig().config.category,
                        notif.getNotificationTargetConfig().config.popup);

                // Here the setting is matched with case-sensitive equals; "history" forces LOW,
                // and "popup" forces HIGH with a SHORT popup time.
                String notifyType = settings.getASettingValue("notification_type");
                if (notifyType != null && notifyType.equals("history"))
                {
                    item.setPriority(NotificationUtil.NotificationPriority.LOW);
                }

                else if (notifyType != null && notifyType.equals("popup"))
                {
                    item.setPriority(NotificationUtil.NotificationPriority.HIGH);
                    item.setPopupTime(NotificationUtil.NotificationPopupTime.SHORT);
                }

                // An entry that already has a stored state is demoted to LOW, so only its first
                // display can pop up.
                if (item.getPriority() == NotificationUtil.NotificationPriority.HIGH && promoPrefsStore.getNotificationState(notifyId) != null) {
                    item.setPriority(NotificationUtil.NotificationPriority.LOW);
                }

                List<Notification.Action> actions = new ArrayList<>();
                // Buttons are built only when label and intent lists are both present and the same
                // length, paired by index; two labels and two intents give actions named with
                // "_button_0" and "_button_1". Lists of different lengths give no buttons.
                if(notif.getActionButton()!=null && notif.getIntent() != null &&  ( notif.getActionButton().size() == notif.getIntent().size())) {

                    for(int i =0 ; i< notif.getActionButton().size(); i++) {
                        String buttonLable = notif.getActionButton().get(i);
                        String intent = notif.getIntent().get(i);
                        actions.add(NotificationUtil.createNotificationAction(
                                context, notifyId, notif.getName() + "_button_" + i, buttonLable, intent , notify_id ));
                    }
                }

                final List<Notification.Action> finalAction = actions;
                final PendingIntent deletePendingIntent = NotificationUtil.createDeletePendingIntent(context, notifyId);
                if (item.getPriority().equals(NotificationUtil.NotificationPriority.LOW)) {
                    NotificationUtil.createNotification(context, "general_notification_channel", item, finalAction, deletePendingIntent, notify_id );
                }
                else {
                    schedulePopup(new TimerTask() {
                        @Override
                        public void run() {
                            NotificationUtil.createNotification(context, "general_notification_channel", item, finalAction, deletePendingIntent, notify_id );
                        }
                    } );
                }


                boolean firstTime = promoPrefsStore.getNotificationState(notifyId) == null ? true : false;
                // Every posted entry is stored as INSERTED, whatever its previous state below
                // INSERTED_DONE.
                NotificationUtil.markOneNotificationItem(context, notifyId, NotificationUtil.NotificationState.INSERTED, item.getPriority() == NotificationUtil.NotificationPriority.HIGH);
                if (firstTime) {
                    NotificationUtil.trackEvent(context, notifyId, "push", "general", "single", false);
                    tracking.NotificationLogger.track(session.SessionProvider.get(context),
                            NotificationTargetConfig.TargetSegments.notification.toString(),
                            notifyId,
                            NotificationTargetConfig.TargetActions.displayed.toString());

                }
            }
        }
    }

    private boolean shouldRepopup(final String notifyId) {
        // Always returns false, so the callers that pass only an id never reset a stored state.
        return false;
    }

    /**
     * Returns false for a non-positive interval or for an entry never inserted. Otherwise the
     * interval is counted from the last repopup time when one is stored (> -1), or else from the
     * first insert time. For example, with the stored time at T and an interval of 3600000, this
     * is true only once the current time's getMillis() exceeds T + 3600000.
     */
    private boolean shouldRepopup(final String notifyId, long repopupTime) {
        PromoPrefsStore promoPrefsStore = PromoPrefsStore.getInstance(context);
        // getMillis is independent of the zone, so the UTC zone here does not change the
        // comparisons below.
        ReadableInstant dateTimeNow = new DateTime(DateTimeZone.UTC);

        if (repopupTime <= 0) {
            return false;
        }

        // was not inserted yet
        if (promoPrefsStore.getNotificationState(notifyId) == null) {
            return false;
        }

        long repopupNextTime = promoPrefsStore.getNotificationRepopupTime(notifyId);
        long firstInsertedTime = promoPrefsStore.getNotificationFirstInsertTime(notifyId);
        if (repopupNextTime > -1) {
            return repopupNextTime + repopupTime < dateTimeNow.getMillis() ? true : false;

        } else {
            return firstInsertedTime + repopupTime < dateTimeNow.getMillis() ? true : false;
        }
    }

    /**
     * True only inside the expiring window, with an enabled item and a state that is null or in
     * the range from INSERTED_DONE up to but excluding EXPIRING_DONE. For an end at day D and
     * DAYS_BEFORE_EXPRIRE of 5, the window runs from D minus 5 days inclusive up to D exclusive.
     */
    private boolean shouldShowExpiringNotifications(final Promotion promo) {
        PromoPrefsStore promoPrefs = PromoPrefsStore.getInstance(context);

        DateTime dateTimeEnd = null;
        // A promo with no validity end date is never treated as expiring.
        if (promo.getValidityEndDate() != null) {
            dateTimeEnd = DateTime.parse(promo.getValidityEndDate());
        }

        ReadableInstant dateTimeNow = new DateTime(DateTimeZone.UTC);
        return dateTimeEnd != null && dateTimeNow.getMillis() < dateTimeEnd.getMillis() &&
                dateTimeNow.getMillis()  >= dateTimeEnd.minusDays(DAYS_BEFORE_EXPRIRE).getMillis()
                && promo.getNotificationsItem() != null && promo.getNotificationsItem().isEnabled()
                && (promoPrefs.getNotificationState(promo.getPromoId()) == null ||
                (promoPrefs.getNotificationState(promo.getPromoId()) != null &&
                promoPrefs.getNotificationState(promo.getPromoId()).getValue() >= NotificationUtil.NotificationState.INSERTED_DONE.getValue() &&
                promoPrefs.getNotificationState(promo.getPromoId()).getValue() < NotificationUtil.NotificationState.EXPIRING_DONE.getValue()));
    }

    /**
     * Requires an enabled item and a state that is null or below INSERTED_DONE in value;
     * updateOffers checks this only when the expiring check has failed.
     */
    private boolean shouldShowNotifications(final Promotion promo) {
        PromoPrefsStore promoPrefs = PromoPrefsStore.getInstance(context);

        return promo.getNotificationsItem() != null
                && promo.getNotificationsItem().isEnabled()
                && (promoPrefs.getNotificationState(promo.getPromoId()) == null ||
                promoPrefs.getNotificationState(promo.getPromoId()).getValue() < NotificationUtil.NotificationState.INSERTED_DONE.getValue());
    }

    /**
     * Passes when provisioning data exists and is marked available and the system is ready for
     * notifications. The device must also be registered, or have first booted at least
     * DAYS_AFTER_BOOT days ago; with a first boot at day 0, an unregistered device passes from day
     * 5 on.
     */
    private boolean shouldContinueAfterPrechecks() {

        ProvisionV2 provisionV2 = ProvisionV2.GetProvisionItem(context);
        if (provisionV2 == null) {
            return false;
        }

        // available is a Boolean, and a null value is treated like false.
        if (provisionV2.available == null || provisionV2.available == false) {
            // device is not provisioned
            return false;
        }

        if (!NotificationUtil.isNotificationReadyForSystem(context)) {
            // notifications are not ready for the system
            return false;
        }

        PromoPrefsStore promoPrefs = PromoPrefsStore.getInstance(context);
        ReadableInstant now = new DateTime(DateTimeZone.UTC);
        DateTime firstBootDate = promoPrefs.getFirstBootDate();

        // Must run before the boot check because it sets the DAYS_AFTER_BOOT value used there.
        updateForABTest();

        // A registration date passes regardless of boot date; with neither a registration date nor
        // a first boot date the check fails.
        if (promoPrefs.getDeviceRegDate() != null || (firstBootDate != null &&
            firstBootDate.plusDays(DAYS_AFTER_BOOT).getMillis() <= now.getMillis()))
        {
            return true;
        }
        return false;
    }

    private void updateForABTest() {
        // Both windows are fixed at 5 days each time the prechecks run.
        DAYS_AFTER_BOOT = 5;
        DAYS_BEFORE_EXPRIRE = 5;
    }

    /**
     * Entry point that rebuilds and posts all notifications from stored sections, settings and
     * notification states. Repeated calls on one instance keep adding to timerDelay, so later
     * popups wait longer.
     */
    public void updateOffers() {

        if (ProvisionV2.GetProvisionItem(context) == null) {
            return;
        }

        // Settings are reloaded before any setting value is read in this pass.
        settings.UpdateSettingsData();

        Sections sections = Sections.GetSectionItems(context);
        if (sections == null)
            return;

        if (!shouldContinueAfterPrechecks()) return;

        List<GeneralNotification> notifs = GeneralNotification.GetNotifItems(context);

        if (notifs != null) {
            // General notifications are handled before the registration check below, so they are
            // posted on unregistered devices as well.
            processGeneralNotifications(notifs);
        }

        List<Promotion> allPromos = new ArrayList<>();
        // Only the first child category of each promo section is read, and its children are cast
        // to Promotion without a check.
        for (SectionItem section : sections.getSectionItems()) {
            if (section.getType() == ContentType.promo) {
                Category cat = section.getChild().get(0);
                allPromos.addAll((List<Promotion>) (List) cat.getChild());
            }
        }

        List<Promotion> promosList = Promotion.filterOutOfDatePromos(context, allPromos);

        // prepare all lists for single or group notification
        PromoPrefsStore promoPrefsStore = PromoPrefsStore.getInstance(context);
        List<Promotion> listForNotification = new ArrayList<>();
        List<Promotion> listForHighNotification = new ArrayList<>();

        List<Promotion> listForHighExpiringNotifications = new ArrayList<>();
        List<Promotion> listForExpiringNotifications = new ArrayList<>();

        for (Promotion promo : promosList) {

            if (promo.getNotificationsItem() == null) {
                // there is nothing to show
                continue;
            }

            // check what the settings value say
            String notifyType = settings.getASettingValue("notification_type");
            if (notifyType != null && notifyType.equalsIgnoreCase("history"))
            {
                promo.getNotificationsItem().setPriority(NotificationUtil.NotificationPriority.LOW);
            }
            else if (notifyType != null && notifyType.equalsIgnoreCase("popup"))
            {
                promo.getNotificationsItem().setPriority(NotificationUtil.NotificationPriority.HIGH);
                promo.getNotificationsItem().setPopupTime(NotificationUtil.NotificationPopupTime.SHORT);
            }

            // The expiring check comes first, so a promo goes into at most one of the four lists.
            if (shouldShowExpiringNotifications(promo)) {
                // An expiring promo pops up only while its state is null or below EXPIRING in
                // value; after that it goes to the low list and is posted without a popup.
                if (promo.getNotificationsItem().getPriority() == NotificationUtil.NotificationPriority.HIGH &&
                        (promoPrefsStore.getNotificationState(promo.getPromoId()) == null ||
                         promoPrefsStore.getNotificationState(promo.getPromoId()).getValue() < NotificationUtil.NotificationState.EXPIRING.getValue())) {
                    listForHighExpiringNotifications.add(promo);
                } else {
                    listForExpiringNotifications.add(promo);
                }
            }
            else if (shouldShowNotifications(promo)) {
                // This one-argument overload always returns false, so this reset does not happen.
                if (shouldRepopup(promo.getPromoId())) {
                    promoPrefsStore.setNotificationRepopupTime(promo.getPromoId());
                    promoPrefsStore.removeNotificationState(promo.getPromoId());
                }

                // A new promo pops up only when it has no stored state; once marked, later runs
                // post it as low.
                if (promo.getNotificationsItem().getPriority() == NotificationUtil.NotificationPriority.HIGH &&
                        promoPrefsStore.getNotificationState(promo.getPromoId()) == null) {
                    listForHighNotification.add(promo);
                } else {
                    listForNotification.add(promo);
                }
            }
        }

        // if dont have register date we might need to show a popup notification to register the user first
        if (promoPrefsStore.getDeviceRegDate() == null) {
            // Unregistered devices get only the registration prompt; the promo lists built above
            // are not posted in this pass.
            newUserPopUpNotification();
            return;
        }
        // Low lists are posted at once. The high lists follow and are scheduled one after another,
        // so their popups arrive 30 seconds apart.
        LegalDocNotification();
        final NotificationUtil.NotificationPriority DEFAULT = NotificationUtil.NotificationPriority.LOW;
        SingleOrGroupNotification(listForNotification, NotificationUtil.NotificationState.INSERTED, DEFAULT);
        SingleOrGroupNotification(listForExpiringNotifications, NotificationUtil.NotificationState.EXPIRING, DEFAULT);

        final NotificationUtil.NotificationPriority HIGH = NotificationUtil.NotificationPriority.HIGH;
        SingleOrGroupNotification(listForHighNotification, NotificationUtil.NotificationState.INSERTED, HIGH);
        SingleOrGroupNotification(listForHighExpiringNotifications, NotificationUtil.NotificationState.EXPIRING, HIGH);

    }

    /**
     * Runs the task once after the current timerDelay on a new Timer, then cancels that Timer in
     * finally so its thread ends even when the task throws.
     */
    private void schedulePopup(final TimerTask timerTask) {
        final Timer timer =  new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        timerTask.run();
                    } finally {
                        timer.cancel();
                    }
                }
            }, timerDelay);

        // timerDelay grows after scheduling, so this call used the old value and the next one
        // waits 30 seconds longer.
        int timeToDelay = 30 * 1000; // 30 sec
        timerDelay += timeToDelay;
    }
}
