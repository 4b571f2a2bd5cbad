/*
 * Builds and posts system notifications for promotions and general notifications, along with the
 * PendingIntents for their buttons and dismissal. It also clears or counts posted notifications by
 * channel and keeps each stored notification's NotificationState in PromoPrefsStore.
 * createNotificationAction and createDeletePendingIntent produce the intents that
 * createNotification attaches. The single-action createNotification overload uses the hash of the
 * payload id as the notification id, which clearNotificationCenterItem then matches. The mark
 * methods move INSERTED to INSERTED_DONE and EXPIRING to EXPIRING_DONE; trackEvent reads that
 * state and the first-insert time for analytics.
 */
package com.draratro.dtv.promos.util.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.service.notification.StatusBarNotification;

import app.core.PromoPrefsStore;

import com.draratro.dtv.promos.MainActivity;
import com.draratro.dtv.promos.R;
import com.draratro.dtv.promos.activities.NotificationIntentActivity;
import com.draratro.dtv.promos.model.NotificationsItem;
import com.draratro.dtv.promos.model.Promotion;
import com.draratro.dtv.promos.model.Settings;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.ReadableInstant;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import pd.NotificationExtender;

import analytics2.Hit;

import analytics.AnalyticsTracker;

import logging.Logger;

public class NotificationUtil {

	public static void createNotification(Context context, String nChannelID, NotificationsItem notificationsPayload, Notification.Action aAction,
										  PendingIntent deleteAction)
	{
		// Create list of 1 item
		ArrayList<Notification.Action> actions = new ArrayList<Notification.Action>();
		actions.add(aAction);

		// The notification id is the String hashCode of the payload id, so reposting the same
		// payload id replaces the earlier notification instead of adding a second one.
		createNotification(context, nChannelID, notificationsPayload, actions, deleteAction, notificationsPayload.getId().hashCode());
	}

	public static void createNotification(Context context, String nChannelID, NotificationsItem notificationsPayload,
			List<Notification.Action> aActions, PendingIntent deleteAction, int notificationIdHash)
	{
		final NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Create channel if needed
		NotificationChannel mChannel = new NotificationChannel(nChannelID, nChannelID, NotificationManager.IMPORTANCE_MIN);
		// Creating a channel whose id already exists with its original values does nothing, so
		// this can run on every post. The channel name is the id itself.
		mNotificationManager.createNotificationChannel(mChannel);

		// Add to system
		final Notification.Builder mBuilder = new Notification.Builder(context, nChannelID)
				.setContentTitle(notificationsPayload.getTitle())
				.setContentText(notificationsPayload.getDescription())
				.setLargeIcon(Icon.createWithResource(context, getNotificationIcon(notificationsPayload.getCategory())))
				.setSmallIcon(getNotificationIcon(notificationsPayload.getCategory()))
				.setDeleteIntent(deleteAction);

		if(aActions != null)
		{
			for (Notification.Action aAction : aActions)
			{
				mBuilder.addAction(aAction);
			}
		}

		NotificationExtender mExtender = new NotificationExtender();
		mExtender.setCategory(convertToExtenderCategory(notificationsPayload.getCategory()));
		// Maps LOW to extender priority 0 and HIGH to 2; the popup time below maps SHORT to 0 and
		// LONG to 1. A null value would throw in the switch.
		switch (notificationsPayload.getPriority())
		{
			case LOW:   mExtender.setPriority(0); break;
			case HIGH:  mExtender.setPriority(2); break;
		}

		switch (notificationsPayload.getPopupTime())
		{
			case SHORT:   mExtender.setPopupDuration(0); break;
			case LONG:  mExtender.setPopupDuration(1); break;
		}

		// Applies the extender's category, priority and popup duration to the builder before it is
		// built.
		mBuilder.extend(mExtender);


		if(notificationsPayload.getThumbnailUrl() != null)
		{
			final String urlString = notificationsPayload.getThumbnailUrl();

			// With a thumbnail, posting is deferred: Glide loads the bitmap from the main
			// executor, and notify runs only inside onResourceReady, after the picture style is
			// set on the captured builder.
			ContextCompat.getMainExecutor(context).execute(new Runnable() {
				@Override
				public void run() {

						Glide.with(context)
								.asBitmap()
								.load(urlString)
								.into(new SimpleTarget<Bitmap>() {
									@Override
									public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {

										mBuilder.setStyle(new Notification.BigPictureStyle().bigPicture(resource));

										// Show the to the system
										mNotificationManager.notify(notificationIdHash, mBuilder.build());
									}
								});
				}
			});
		}
		else
		{
			// Show the to the system
			mNotificationManager.notify(notificationIdHash, mBuilder.build());
		}
	}


	public static Notification.Action createNotificationAction(Context context, String nId, String nSeed,
			String nButtonText, String iActionType, int iIntentHash)
	{
		// Build action
		Intent mainIntt = new Intent(context, NotificationIntentActivity.class);
		mainIntt.putExtra("notification_action", "general_notification");
		mainIntt.putExtra("general_notification_id", nId);
		mainIntt.putExtra("general_notification_intent", iActionType);
		mainIntt.putExtra("general_notification_idhash", iIntentHash);
		// A PendingIntent's identity is its request code plus the intent without extras. Two
		// actions with the same nSeed therefore share one PendingIntent, and FLAG_UPDATE_CURRENT
		// makes the later call's extras replace the earlier ones.
		PendingIntent mainpendingIntt = PendingIntent.getActivity(context, nSeed.hashCode(), mainIntt, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		return new Notification.Action.Builder(Icon.createWithResource(context, R.mipmap.icon_adaptive),
						nButtonText, mainpendingIntt).build();
	}

	public static Notification.Action createNotificationAction(Context context, List<Promotion> aPromoItems,
			String nButtonText, String ref)
	{
		// Promo ids are collected in list order. The list's hashCode becomes the request code, so
		// the same promos in a different order give a different PendingIntent, and an empty list
		// gives code 1.
		List<String> promosIdsList = new ArrayList<String>();

		for (Promotion cItem : aPromoItems)
			promosIdsList.add(cItem.getPromoId());

		// Build action
		Intent mainIntt = new Intent(context, MainActivity.class);
		// Unlike the general action, this opens MainActivity directly with the promo id list and
		// the caller's ref.
		mainIntt.putExtra("notification_action", "promo_screen");
		mainIntt.putStringArrayListExtra("notification_promos_list", new ArrayList<>(promosIdsList));
        mainIntt.putExtra("ref", ref);
		PendingIntent mainpendingIntt = PendingIntent.getActivity(context, promosIdsList.hashCode(), mainIntt, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		return new Notification.Action.Builder(Icon.createWithResource(context, R.mipmap.icon_adaptive),
						nButtonText, mainpendingIntt).build();
	}

	public static PendingIntent createDeletePendingIntent(Context context, List<Promotion> aPromoItems)
	{
		List<String> promosIdsList = new ArrayList<String>();

		for (Promotion cItem : aPromoItems)
			promosIdsList.add(cItem.getPromoId());

		Intent deleteINtt = new Intent(context, NotificationIntentActivity.class);
		deleteINtt.putExtra("notification_action", "promo_delete");
		deleteINtt.putStringArrayListExtra("notification_promos_list", new ArrayList<>(promosIdsList));
		// This shares the request code with the matching promo action but targets a different
		// activity, so the two PendingIntents stay distinct.
		PendingIntent deletependingIntt = PendingIntent.getActivity(context, promosIdsList.hashCode(), deleteINtt, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		return deletependingIntt;
	}

	public static PendingIntent createDeletePendingIntent(Context context, String nId)
	{
		Intent deleteINtt = new Intent(context, NotificationIntentActivity.class);
		deleteINtt.putExtra("notification_action", "general_notification_delete");
		deleteINtt.putExtra("general_notification_id", nId);
		// The request code is nId.hashCode(), the same number createNotification uses as the
		// notification id for a payload with this id.
		PendingIntent deletependingIntt = PendingIntent.getActivity(context, nId.hashCode(), deleteINtt, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		return deletependingIntt;
	}

	public static void trackEvent(Context context, String notificationId, String aAction, String aLabel,
								  String isAppEnabled, boolean elapsedTime)
	{
		AnalyticsTracker nAnalyticsTracker = new AnalyticsTracker(context);
		PromoPrefsStore prefs = PromoPrefsStore.getInstance(context);

		// The hit carries the id as pid, the caller's app-enabled flag as ng, popup or history as
		// nl, the state bucket as ns and optionally the elapsed time. getSender(false) then sends
		// it.
		Hit nEvent = new Hit()
				.setType("event")
				.setCategory("notifications")
				.setAction(aAction)
				.setLabel(aLabel)
				.put("pid", notificationId);

		nEvent.put("ng", isAppEnabled);
		// The popup flag read here is the one markOneNotificationItem stores as badgeShown.
		nEvent.put("nl", prefs.isNotificationPopup(notificationId) ? "popup" : "history");


		// notificationId must be non-null. The registration id is reported as "reg" without
		// reading any stored state.
		if(notificationId.equals("register_promo_id"))
		{
			nEvent.put("ns", "reg");
		}
		else {
			NotificationUtil.NotificationState localState = prefs.getNotificationState(notificationId);
			// Because state values rise by 10, ">= EXPIRING" selects EXPIRING(20) and
			// EXPIRING_DONE(30). INSERTED, INSERTED_DONE or no state count as "new".
			boolean bAlreadyInactive = localState != null && localState.getValue() >= NotificationUtil.NotificationState.EXPIRING.getValue();
			nEvent.put("ns", bAlreadyInactive ? "expiring" : "new");
		}

		if(elapsedTime)
		{
			// ELAPSED TIME
			ReadableInstant todayDate = new DateTime(DateTimeZone.UTC);
			long firstInsert = prefs.getNotificationFirstInsertTime(notificationId);
			// Elapsed milliseconds since the first insert. Example: first insert 1000 and now
			// 61000 send "60000".
			nEvent.put("time", Long.toString(todayDate.getMillis() - firstInsert));
		}

		nAnalyticsTracker.getSender(false).send(nEvent);
	}

	public static int getNotificationIcon(NotificationCategory nCat)
	{
		switch (nCat)
		{
			// The default label shares the PROMO branch, so an unlisted value gets the present
			// icon. A null category throws before any case is reached.
			default:
			case PROMO:         return R.drawable.icon_present;
			case IMPORTANT:     return R.drawable.icon_important;
			case IOT:           return R.drawable.icon_iot;
			case TIPS:          return R.drawable.icon_tips;
			case CAMPAIGN:      return R.drawable.icon_campaign;
			case INTRODUCE:     return R.drawable.icon_introduce;
			case USE:     		return R.drawable.icon_info;
			case APPLICATION:   return R.drawable.icon_app;
			case SUPPORT:       return R.drawable.icon_support;
			case TERMINATE:     return R.drawable.icon_terminate;
		}
	}

	public static String convertToExtenderCategory(NotificationCategory nCat)
	{
		// This null check is needed because a switch on a null enum throws; null here leaves the
		// extender category as null.
		if(nCat == null)
			return null;

		switch (nCat)
		{
			default:
			case PROMO:         return "category_content_appeal";
			case IMPORTANT:     return "category_important_system";
			case IOT:           return "category_iot_camera";
			case TIPS:          return "category_context_tips";
			case CAMPAIGN:      return "category_campaign_appeal";
			case INTRODUCE:     return "category_feature_introduction";
			case USE:     		return "category_how_to_use";
			case APPLICATION:   return "category_application_appeal";
			case SUPPORT:       return "category_supports";
			case TERMINATE:     return "category_important_service_termination";
		}
	}

	public static void clearNotifications(Context context) {
		// Cancels every notification this app currently shows, on every channel. It cancels by id
		// only and does not touch delete intents.
		NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		StatusBarNotification[] activeN = nManager.getActiveNotifications();
		if (activeN != null) {
			for (StatusBarNotification n : activeN) {
				nManager.cancel(n.getId());
			}
		}
	}

	public static void clearNotificationCenter(Context context, String nChannelID) {
		clearNotificationCenter(context, nChannelID, false);
	}

	public static void clearNotificationCenter(Context context, String nChannelID, boolean cancelDeletePending) {
        NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    StatusBarNotification[] activeN = nManager.getActiveNotifications();
	    if (activeN != null) {
	        for (StatusBarNotification n : activeN) {

	        	if (!n.getNotification().getChannelId().equals(nChannelID)) {
	        		// Different channel id, keep notification visible
	        		continue;
				}

                // PendingIntent.cancel invalidates the intent itself, so any other notification
                // holding an equal PendingIntent also loses it.
                if(cancelDeletePending) {
                    PendingIntent deletePending = n.getNotification().deleteIntent;
                    if (deletePending != null) {
                        deletePending.cancel();
                    }
                }

	            nManager.cancel(n.getId());
            }
	    }
	}

	public static void clearNotificationCenterItem(Context context, String nChannelID, int notHashID) {
		clearNotificationCenterItem(context, nChannelID, notHashID, false);
	}

	public static void clearNotificationCenterItem(Context context, String nChannelID, int notHashID, boolean cancelDeletePending) {
		NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		StatusBarNotification[] activeN = nManager.getActiveNotifications();
		if (activeN != null) {
			for (StatusBarNotification n : activeN) {

				if (!n.getNotification().getChannelId().equals(nChannelID)) {
					// Different channel id, skip
					continue;
				}

				// Both channel and id must match; a notification with the same id on another
				// channel stays visible.
				if (n.getId() != notHashID) {
					// Not the specific one, skip
					continue;
				}

				if(cancelDeletePending) {
					PendingIntent deletePending = n.getNotification().deleteIntent;
					if (deletePending != null)
						deletePending.cancel();
				}

				nManager.cancel(n.getId());
			}
		}
	}

	public static int numOfActiveNotifications(Context context, String nChannelID) {
		NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		StatusBarNotification[] activeN = nManager.getActiveNotifications();
		int result = 0;

		if (activeN != null) {
			for (StatusBarNotification n : activeN) {

				// Counts only this channel, while the overload without a channel counts every
				// active notification of the app.
				if (n.getNotification().getChannelId().equals(nChannelID)) {
					result++;
				}
			}
		}

		return result;
	}

	public static int numOfActiveNotifications(Context context) {
		NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		StatusBarNotification[] activeN = nManager.getActiveNotifications();

		if (activeN != null)
			return activeN.length;

		return 0;
	}

    // Apply NotificationsIds flag
	public static void clearAllNotificationToDone(Context context) {

		// DONE states and keys with no state are left unchanged; each state is read again for the
		// second test.
		PromoPrefsStore prefs = PromoPrefsStore.getInstance(context);

		for (String cID : prefs.getNotificationKeys()) {
			if (prefs.getNotificationState(cID) == NotificationState.INSERTED) {
                prefs.setNotificationState(cID, NotificationState.INSERTED_DONE);
			}
			else if (prefs.getNotificationState(cID) == NotificationState.EXPIRING) {
                prefs.setNotificationState(cID, NotificationState.EXPIRING_DONE);
			}
        }
	}

	// Apply NotificationsIds flag
	public static void markAllNotificationFromTo(Context context, NotificationState sState, NotificationState eState) {

		// Generic form of the step above. For example, passing INSERTED and INSERTED_DONE performs
		// only its first half; keys that are not in sState are left unchanged.
		PromoPrefsStore prefs = PromoPrefsStore.getInstance(context);

		for (String cID : prefs.getNotificationKeys()) {
			if (prefs.getNotificationState(cID) == sState) {
				prefs.setNotificationState(cID, eState);
			}
		}
	}

	// Apply NotificationsIds flag
	public static void markOneNotificationItem(Context context, String cID, NotificationState nState, boolean badgeShown) {

		// Stores the state and the popup flag separately; trackEvent later reports that flag as
		// popup or history.
		PromoPrefsStore.getInstance(context).setNotificationState(cID, nState);
		PromoPrefsStore.getInstance(context).setNotificationPopup(cID, badgeShown);
	}

	// Apply NotificationsIds flag
	public static void markOneNotificationItemNotActive(Context context, String cID) {

		PromoPrefsStore prefs = PromoPrefsStore.getInstance(context);
		// Only the two active states advance to their DONE partner; any other state, or none, is
		// left as is.
		if (prefs.getNotificationState(cID) == NotificationState.INSERTED) {
			prefs.setNotificationState(cID, NotificationState.INSERTED_DONE);
		}
		else if (prefs.getNotificationState(cID) == NotificationState.EXPIRING) {
			prefs.setNotificationState(cID, NotificationState.EXPIRING_DONE);
		}
	}

    // Display IDs and Status
    public static void getNotificationStatus(Context context, String nTag) {

        PromoPrefsStore prefs = PromoPrefsStore.getInstance(context);
        for (String keyName : prefs.getNotificationKeys()) {
            // Each stored key is logged with its state; a key with no state is shown as "null".
            Logger.log(nTag, String.format("Notification %s = %s", keyName, prefs.getNotificationState(keyName)));
        }
    }

	// Stored notification ids that are still inserted or expiring
	public static List<String> getActiveNotificationsItems(Context context) {

		PromoPrefsStore prefs = PromoPrefsStore.getInstance(context);

		Set<String> cIds = prefs.getNotificationKeys();

		List<String> active = new ArrayList<>();

		for (String cID : cIds) {

			// Active means INSERTED or EXPIRING; the order follows the iteration of the stored key
			// set.
			if (prefs.getNotificationState(cID) == NotificationState.INSERTED || prefs.getNotificationState(cID) == NotificationState.EXPIRING)
				active.add(cID);
		}

		return active;
	}

	public static boolean isAppNotificationEnabled(Context context) {

		NotificationManagerCompat manager = NotificationManagerCompat.from(context);
		// Reflects whether the user allows this app's notifications in system settings.
		return manager.areNotificationsEnabled();

	}

	public static boolean isNotificationReadyForSystem(Context context) {

		// The setting must be exactly the string "true". All five conditions must hold, and &&
		// stops reading preferences at the first false one.
		String popupSetting = Settings.getInstance(context).getASettingValue("notification");

		return PromoPrefsStore.getInstance(context).isNotificationCenterInstalled() &&
				PromoPrefsStore.getInstance(context).isNotificationEnabled() &&
				isAppNotificationEnabled(context) &&
				popupSetting != null && popupSetting.equals("true") &&
				PromoPrefsStore.getInstance(context).isAppEnabled();
	}

	/**
	 * Values are spaced by 10 and ordered so that numeric comparisons, as in trackEvent, can group
	 * states. Each active state has its DONE partner 10 above it.
	 */
	public enum NotificationState {

		INSERTED(0),
		INSERTED_DONE(10),
		EXPIRING(20),
		EXPIRING_DONE(30);

		private final int value;

		private NotificationState(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * Each category selects both an icon in getNotificationIcon and a category string for the
	 * extender.
	 */
	public enum NotificationCategory {
		IMPORTANT,
		INTRODUCE,
		TIPS,
		PROMO,
		USE,
		SUPPORT,
		CAMPAIGN,
		APPLICATION,
		TERMINATE,
		IOT
	}


	/**
	 * createNotification maps HIGH to extender priority 2 and LOW to 0.
	 */
	public enum NotificationPriority {
		HIGH,
		LOW
	}

	/**
	 * createNotification maps LONG to popup duration 1 and SHORT to 0.
	 */
	public enum NotificationPopupTime {
		LONG,
		SHORT
	}
}
