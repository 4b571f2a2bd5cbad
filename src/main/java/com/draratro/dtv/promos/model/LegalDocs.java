package com.draratro.dtv.promos.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.core.PromoPrefsStore;

import com.draratro.dtv.promos.model.notifications.NotificationTargetConfig;
import com.draratro.dtv.sonyselect.api.content.DatabaseConnection;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.joda.time.ReadableInstant;

import util.StringUtil;

import session.SessionProvider;

/**
 * Loads the legal items from the promos content provider once, at construction; every lookup below
 * works on that snapshot.
 */
public class LegalDocs
{

	static private final String TAG = LegalDocs.class.getSimpleName();
	public List<LegalItem> legalItems;

	public Context mContext = null;

	/**
	 * Constructor of a LegalDocs instance
	 */
	public LegalDocs(Context context)
	{
		this.mContext = context;

		// Loading happens eagerly here, so an instance reflects the provider contents at the time
		// it was built.
		this.GetLegalDocs();
	}

	/**
	 * Populates the list of LegalItem(s) satisfying the query filter and filtering out all LegalItem(s) that should not be shown
	 */
	private void GetLegalDocs()
	{
		ContentResolver resolver = mContext.getContentResolver();

		ArrayList<String> allowedItemTypes = new ArrayList<String>();
		allowedItemTypes.add( "legal" );

		// The selection limits rows to itemType 'legal', and allowedItemTypes passes the same type
		// to the parser.
		Cursor cursor = resolver.query(Uri.parse( "content://com.draratro.dtv.promos.provider/item" ), null, "itemType = 'legal'" , null, null);

		List<LegalItem> dataList = (List<LegalItem>) DatabaseConnection.parseAllItems(cursor, allowedItemTypes, mContext);

		// The cursor is closed only after parseAllItems has been given it, since the parser reads
		// from it.
		if( cursor != null ) {
			cursor.close();
		}

		// A null or empty parse result becomes an empty mutable list, so removeIf and the loop
		// below need no null check.
		if (dataList == null || dataList.size() == 0) {
			this.legalItems =  new ArrayList<LegalItem>();
		} else {
			this.legalItems = dataList;
		}

		// Hidden items are dropped before the received times are written, so only items that will
		// be shown get a received action.
		legalItems.removeIf(legalItem-> !legalItem.shouldShow(this.mContext));

		// Records a received time for each kept item, keyed by the legal segment and the item
		// name.
		for ( ErabuItem legalItem : legalItems )
		{
			SessionProvider provider = SessionProvider.getInstance(this.mContext);
			Long recTimestamp = DateTime.now().getMillis();

			provider.setActionTime(NotificationTargetConfig.TargetSegments.legal.toString(), legalItem.getName(), NotificationTargetConfig.TargetActions.received.getValue(), recTimestamp);
		}
	}

	/**
	 * Retrieves list of LegalItem(s)
	 * 
	 * @return List of LegalItem(s)
	 */
	public List<LegalItem> getDocList()
	{
		return this.legalItems;
	}

	/**
	 * This method takes the notification location, searches and returns all the LegalItems which are newly received or updated.
	 * 
	 * @param key
	 *            notification location
	 * @return List of LegalItems
	 */
	public List<LegalItem> getDocsForNotify(String key)
	{
		SessionProvider provider = SessionProvider.getInstance(mContext);
		ArrayList<LegalItem> notifydocs = new ArrayList<LegalItem>();

		if (legalItems == null)
		{
			return notifydocs;
		}

		PromoPrefsStore store = PromoPrefsStore.getInstance(mContext);

		ReadableInstant campaignActiveTime = null;
		if (store.getDeviceRegDate() != null)
		{
			campaignActiveTime = new DateTime(store.getDeviceRegDate());
		}

		// Without a stored campaign active time there is no baseline, so nothing is notified.
		if (campaignActiveTime == null)
		{
			return notifydocs;
		}

		for ( LegalItem legalItem : legalItems )
		{
			if (legalItem.notification != null && legalItem.notification.contains(key))
			{

				Long notSentTime = provider.getActionTime(NotificationTargetConfig.TargetSegments.legal.toString(), legalItem.getName(),
						NotificationTargetConfig.TargetActions.displayed.toString());

				if (null == notSentTime)
				{
					notSentTime = campaignActiveTime.getMillis();
				}

				if (!StringUtil.isEmpty( legalItem.modifiedDate ))
				{
					Long modfiedTimeEpoc = DateTime.parse( legalItem.modifiedDate).getMillis();
					if ( modfiedTimeEpoc > notSentTime )
					{
						notifydocs.add(legalItem);

					}
				}

			}
		}

		return notifydocs;
	}

	/**
	 * Searches and retrieves list of LegalItem(s) for a particular campaign placement.
	 * 
	 * @param strPlacement
	 *            Campaign placement string
	 * @return List of LegalItem(s)
	 */
	public List<LegalItem> getDocsForPlacement(String strPlacement)
	{
		// Returns null rather than an empty list when legalItems is null.
		if (legalItems == null)
		{
			return null;
		}

		return legalItems.stream().filter(i1 -> i1.placement.contains(strPlacement)).collect(Collectors.toList());
	}

	/**
	 * Searches and retrieves a particular instance of LegalItem for a specified LegalDocType.
	 * 
	 * @param type
	 *            Legal doc type
	 * @return Instance of LegalItem
	 */
	public LegalItem getDocumentType(String type)
	{
		if (legalItems == null) {
			return null;
		}

		// First item whose type matches, ignoring case; null when none matches.
		return legalItems.stream().filter(i1 -> i1.type.equalsIgnoreCase(type)).findFirst().orElse(null);
	}

	/**
	 * Searches and retrieves LegalItem matching a specified optin Id
	 * 
	 * @param optinId
	 *            String Optin Id
	 * @return Instance of LegalItem
	 */
	public LegalItem getMatchingOptinFor(String optinId)
	{
		if (legalItems == null) {
			return null;
		}

		return legalItems.stream().filter(i1->i1.optinName!=null&&i1.optinName.equalsIgnoreCase(optinId)).findFirst().orElse(null);
	}

	/**
	 * Searches and retrieves Privacy LegalItem.
	 * 
	 * @return Privacy LegalItem
	 */
	public LegalItem getPrivacyDoc()
	{
		if (legalItems == null) {
			return null;
		}

		// Exact, case-sensitive match on "privacyPolicy", unlike getDocumentType.
		return legalItems.stream().filter(i1->i1.type.equals("privacyPolicy")).findFirst().orElse(null);
	}
}
