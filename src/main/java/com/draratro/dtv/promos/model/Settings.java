/*
 * Process-wide cache of the setting items from the promos provider that this device should show.
 * The cache is filled when the instance is first built and again on each call to
 * UpdateSettingsData. Items are keyed by setting name, and the name of every kept item flagged for
 * tracking is recorded as the current test group. Readers return null or an empty collection while
 * nothing is loaded.
 */
package com.draratro.dtv.promos.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.draratro.dtv.sonyselect.api.content.DatabaseConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

//providing the settings from the promos provider that are valid for this device

public class Settings {

	/**
	 * Setting names that may appear as keys of the settings map.
	 */
	public  static final class AVAILABLE_SETTINGS {
		public static final String SETTING_MOBILE_NUMBER = "mobile_number";
		public static final String SETTING_INTERACTIVE_TV_LOG = "interactive_tv_log";
		public static final String SETTING_BA_TOKEN = "ba_token";
		public static final String SETTING_NOTIFICATION_ENABLED = "notification";
		public static final String SETTING_NOTIFICATION_TYPE = "notification_type";
		public static final String SETTING_NOTIFICATION_REGISTRATION_TYPE = "notification_registration_type";
		public static final String SETTING_ISW_VIEW = "isw_view";
	}

	/**
	 * String values these settings may hold; a lookup returns the raw string.
	 */
	public  static final class AVAILABLE_VALUES {
		public static final String TRUE = "true";
		public static final String FALSE = "false";
		public static final String REQUIRED = "required";
		public static final String OPTIONAL = "optional";
		public static final String DISABLED = "disabled";
		public static final String POPUP = "popup";
		public static final String HISTORY = "history";
		public static final String ISW_VIEW_CARDS = "cards";
		public static final String ISW_VIEW_LOW_SKIP = "lowSkip";
		public static final String ISW_VIEW_ORIGINAL = "original";
	}

	private static final String TAG = "Settings";
	/**
	 * Created on the first getInstance call and reused afterwards. Later calls ignore the context
	 * they pass.
	 */
	private static Settings settings;
	private Context mContext;
	private List<String> trackedSettings;
	private HashMap<String, SettingItem> settingsMap;

	private Settings(Context context){
		// Keeps the application context rather than the caller's, since the instance is held in a
		// static field.
		this.mContext = context.getApplicationContext();
		UpdateSettingsData();
	}

	public static Settings getInstance(Context context){
		if (settings == null){
			settings = new Settings(context.getApplicationContext());
		}
		return settings;
	}

	/**
	 * Queries every row with itemType 'setting', keeps those shouldShow accepts and replaces the
	 * map. When the query gives null or nothing, the map becomes empty and trackedSettings keeps
	 * its previous contents.
	 */
	public void UpdateSettingsData() {
		final ContentResolver resolver = mContext.getContentResolver();
		final ArrayList<String> preferedTypes = new ArrayList<>();
		preferedTypes.add("setting");
		final String seletion = "itemType = 'setting'";
		final Uri itemUri = Uri.parse("content://com.draratro.dtv.promos.provider/item");
		final Cursor cursor = resolver.query(itemUri, null, seletion, null, null);
		List<Object> parsedObject = DatabaseConnection.parseAllItems(cursor, preferedTypes, mContext);
		if (cursor != null){
			cursor.close();
		}

		if (parsedObject == null || parsedObject.size() == 0 ){
			settingsMap = new HashMap<>();
		}
		else {
			HashMap<String, SettingItem> tempSettingsMap = new HashMap<>();
			trackedSettings = new ArrayList<>();
			for(Object object: parsedObject) {
				SettingItem settingItem = (SettingItem) object;
				if (settingItem.shouldShow(mContext)) {
					// The first visible item per setting name wins. If two visible "notification"
					// items are parsed, the second is ignored and is not added to the tracked list
					// either.
					if (!tempSettingsMap.containsKey(settingItem.getSettingName())) {
						tempSettingsMap.put(settingItem.getSettingName(), settingItem);
						if (settingItem.isTrackSetting()){
							trackedSettings.add(settingItem.getName());
						}
					}
				}
			}
			// The new map is assigned only after it is complete, so readers see either the old map
			// or the full new one.
			settingsMap = tempSettingsMap;
		}
	}

	/**
	 * Returns null both for an unknown name and for a known setting whose value is null.
	 */
	public String getASettingValue(String settingName)
	{
		if (getSettingItem(settingName) == null)
		{
			return null;
		}
		return getSettingItem(settingName).getSettingValue();
	}

	public Set<String> getAllSettingNames(){
		if (settingsMap == null){
			return new HashSet<>();
		}
		else {
			// Returns the map's live key set rather than a copy. It changes after a later update
			// only until the map is replaced.
			return settingsMap.keySet();
		}
	}

	/**
	 * Empty until an update has found at least one setting row.
	 */
	public List<String> getCurrentTestGroup() {
		if (trackedSettings == null){
			return new ArrayList<>();
		}
		return trackedSettings;
	}

	public SettingItem getSettingItem(String settingName)
	{
		if (settingsMap == null)
		{
			return null;
		}
		return settingsMap.get(settingName);
	}

	public HashMap<String, SettingItem> getSettingsMap(){
		return settingsMap;
	}

}
