/*
 * Loads opt-in items from the promos content provider and exposes each item's fields for the
 * opt-in screens. GetOptInItems queries the provider, hands the cursor to
 * DatabaseConnection.parseAllItems with the allowed type "optin", closes the cursor, then drops
 * items that shouldShow rejects. shouldShow checks only the item's minimum and maximum app version
 * bounds against the short app version through PromoPrefsStore.compareVersions. getEnumType turns
 * the item name into an OPTIN_SUPPORTED value, with fallbacks for unknown names.
 */
package com.draratro.dtv.promos.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.core.PromoPrefsStore;

import com.draratro.dtv.sonyselect.api.content.DatabaseConnection;

import java.util.ArrayList;
import java.util.List;

import format.DateFormats;

import util.StringUtil;

public class OptinItem extends ErabuItem
{
	public enum OPTIN_SUPPORTED
	{
		OPTIN_BTN_REGISTER, OPTIN_CHK_AGREE_ALL, OPTIN_BTN_VIEW_PRIVACY_POLICY, OPTIN_BTN_CHANGE_EMAIL, OPTIN_BTN_CHANGE_MOBILE, OPTIN_BTN_SKIP, OPTIN_BTN_VIEW_LEGAL_DOC, OPTIN_GENERIC_CHECKBOX
	}

	private static final String TAG = OptinItem.class.getSimpleName();

	private boolean defaultChecked;
	private String serverFieldId;
	private String appFieldId;
	private String text;

	/**
	 * Upper version bound checked in shouldShow; the lower bound, minimumAppVersion, is inherited
	 * from ErabuItem.
	 */
	private String maximumAppVersion;

	private boolean updatable = false;

	private String itemHash;
	private String itemLink;

	public static List<OptinItem> GetOptInItems(Context mContext)
	{
		ContentResolver resolver = mContext.getContentResolver();

		ArrayList<String> allowedOptinTypes = new ArrayList<String>();
		allowedOptinTypes.add( "optin" );

		// The selection is null, so every provider row comes back and narrowing to opt-ins rests
		// on the allowed type list passed to parseAllItems.
		Cursor cursor = resolver.query(Uri.parse( "content://com.draratro.dtv.promos.provider/item" ), null, null , null, null);

		List<OptinItem> dataList = (List<OptinItem>) DatabaseConnection.parseAllItems(cursor, allowedOptinTypes, mContext);

		if( cursor != null ) {
			cursor.close();
		}

		// An empty parse result yields a fresh empty list; otherwise the parsed list itself is
		// filtered in place and returned.
		if (dataList.size() == 0) {
			return new ArrayList<OptinItem>();
		} else {
			// Drop the optins that should not be shown
			dataList.removeIf(optinItem -> !optinItem.shouldShow(mContext));

			return dataList;
		}
	}

	public String getAppFieldId()
	{
		return this.appFieldId;
	}

	/*
	 * Returns the OPTIN ENUM which matches the optin name; unknown names
	 * starting with LEGAL_DOC_ are treated as legal doc optins
	 */
	public OPTIN_SUPPORTED getEnumType(Context context)
	{
		// Starts as the generic checkbox, which stays in place whenever valueOf throws for a name
		// that is not a constant.
		OPTIN_SUPPORTED typeEnum = OPTIN_SUPPORTED.OPTIN_GENERIC_CHECKBOX;
		try
		{
			typeEnum = OPTIN_SUPPORTED.valueOf(this.getName());
		}
		catch (Exception e)
		{
			// do nothing, most likely will be a generic optin
		}

		// The prefix test is case-sensitive and must start at index 0: "LEGAL_DOC_TERMS" fails
		// valueOf, stays generic, then becomes OPTIN_BTN_VIEW_LEGAL_DOC, while "OPTIN_BTN_SKIP"
		// matches its constant directly.
		if (typeEnum == OPTIN_SUPPORTED.OPTIN_GENERIC_CHECKBOX && this.getName().indexOf("LEGAL_DOC_") == 0)
		{
			typeEnum = OPTIN_SUPPORTED.OPTIN_BTN_VIEW_LEGAL_DOC;
		}
		return typeEnum;
	}

	public String getItemHash()
	{
		return this.itemHash;
	}

	public String getItemLink()
	{
		return this.itemLink;
	}

	public String getMaximumAppVersion(){
		return this.maximumAppVersion;
	}

	public String getMinimumAppVersion()
	{
		return this.minimumAppVersion;
	}

	public String getServerFieldId()
	{
		return this.serverFieldId;
	}

	public String getText()
	{
		return this.text;
	}

	public boolean isDefaultChecked()
	{
		return this.defaultChecked;
	}

	public boolean isUpdatable()
	{
		return this.updatable;
	}

	public void setAppFieldId(String appFieldId)
	{
		this.appFieldId = appFieldId;
	}

	public void setDefaultChecked(boolean defaultChecked)
	{
		this.defaultChecked = defaultChecked;
	}

	public void setItemHash(String itemHash)
	{
		this.itemHash = itemHash;
	}

	public void setItemLink(String itemLink)
	{
		this.itemLink = itemLink;
	}

	public void setMaximumAppVersion(String maximumAppVersion){
		this.maximumAppVersion = maximumAppVersion;
	}

	public void setMinimumAppVersion(String minimumAppVersion)
	{
		this.minimumAppVersion = minimumAppVersion;
	}

	public void setServerFieldId(String serverFieldId)
	{
		this.serverFieldId = serverFieldId;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public void setUpdatable(boolean updatable)
	{
		this.updatable = updatable;
	}

	@Override
	public boolean shouldShow(Context context)
	{
		boolean versionCheck = true;
		// Hides the item when compareVersions gives 1 for the minimum against the current version,
		// or -1 for the maximum; an empty bound skips that check. Unlike LegalItem,
		// super.shouldShow is not consulted.
		if ((!StringUtil.isEmpty(this.minimumAppVersion))
				&& PromoPrefsStore.getInstance(context).compareVersions(this.minimumAppVersion, PromoPrefsStore.getAppVersion(DateFormats.Style.SHORT)) == 1) {
			versionCheck = false;
		} else if ((!StringUtil.isEmpty(this.maximumAppVersion)) && PromoPrefsStore.getInstance(context)
				.compareVersions(this.maximumAppVersion, PromoPrefsStore.getAppVersion(DateFormats.Style.SHORT)) == -1) {
			versionCheck = false;
		}
		return versionCheck;
	}

	public OptinItem()
	{

	}

	/**
	 * Constructor using parameters.
	 */
	public OptinItem(String optinName, boolean isEula, String serverFieldId, String appFieldId, String text,
	                 String minimumAppVersion, String maximumAppVersion)
	{

		this.setName(optinName);
		// The isEula argument becomes the checkbox's default checked state.
		this.setDefaultChecked(isEula);
		this.setServerFieldId(serverFieldId);
		this.setAppFieldId(appFieldId);
		this.setText(text);
		this.setMinimumAppVersion(minimumAppVersion);
		this.setMaximumAppVersion(maximumAppVersion);

	}

	}
