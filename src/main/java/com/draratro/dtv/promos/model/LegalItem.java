package com.draratro.dtv.promos.model;

import android.content.Context;

import app.core.PromoPrefsStore;

import java.util.ArrayList;
import java.util.List;

import format.DateFormats;

import util.StringUtil;

/**
 * This class provides access to Legal items used in Promos.
 * It also holds data related to Originating Screens (notification), Placement Screens, and 
 * Legal documents.
 *
 */
public class LegalItem extends ErabuItem {

	/**
	 * ENUM for logical placement parameter in legal items
	 * 
	 */
	public enum AVAILABLE_PLACEMENT {
		firstLaunch, settings
	}

	/**
	 * ENUM of screens on which legal items can be notified
	 *
	 */
	public enum AVAILABLE_SCREEN_TO_NOTIFY {
		launch, notifications
	}

	// Key for legal doc
	public final static String document = "documentUrl";

	/**
	 * Items with a version above this value are hidden by shouldInclude.
	 */
	private final static int MAX_VERSION_SUPPORT = 1;
	public String title;
	public int version;
	public String type;
	public String modifiedDate;
	public List<String> notification;
	public List<String> placement;

	// Reference to optin item containing matching name
	public String optinName;

	public String documentUrl;

	private String maximumAppVersion;
	
	/**
	 * Passes only when the version is within MAX_VERSION_SUPPORT and the app version is inside the
	 * optional window. compareVersions returning 1 for the minimum, or -1 for the maximum,
	 * excludes the item. An empty bound is not checked.
	 */
	private boolean shouldInclude(Context context) {

		boolean versionCheck = true;
		if ((!StringUtil.isEmpty(this.minimumAppVersion))
				&& PromoPrefsStore.getInstance(context).compareVersions(this.minimumAppVersion, PromoPrefsStore.getAppVersion(DateFormats.Style.SHORT)) == 1) {
			versionCheck = false;
		} else if ((!StringUtil.isEmpty(this.maximumAppVersion)) && PromoPrefsStore.getInstance(context)
				.compareVersions(this.maximumAppVersion, PromoPrefsStore.getAppVersion(DateFormats.Style.SHORT)) == -1) {
			versionCheck = false;
		}

		return (this.version <= LegalItem.MAX_VERSION_SUPPORT) && versionCheck;

	}

	@Override
	public boolean shouldShow(Context context){
		// Both the base check and the local version checks must pass.
		return super.shouldShow(context) && shouldInclude(context);
	}

	public LegalItem()
	{

	}

	/**
	 * Constructor using parameters.
	 */
	public LegalItem(String name, String title, int version, String type, String modifiedDate, ArrayList<String> notification, ArrayList<String> placement, String optinName, String documentUrl)
	{
		this.setName(name);
		this.title = title;
		this.version = version;
		this.type = type;
		this.modifiedDate = modifiedDate;
		this.notification = notification;
		this.placement = placement;
		this.optinName = optinName;
		this.documentUrl = documentUrl;

	}

}
