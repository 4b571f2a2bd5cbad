/*
 * Stores promotion, survey, notification, opt-in, consent and device settings in Android
 * SharedPreferences, and adds device probes (displays, installed packages, network, model name,
 * serial, bucket) and URI launching. Each preference method opens the PREFS_NAME file afresh
 * through the held context, except the sync-data pair, which uses a second file. No value is
 * cached in the object, so a read always sees what the last write left in the file. Per-item
 * records are kept as a string set of ids plus per-id entries whose keys are a prefix constant
 * joined to the id. Callers share one instance through getInstance, which keeps the first context
 * it is given.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.hardware.display.DisplayManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;

import com.draratro.dtv.promos.util.notifications.NotificationUtil;

import androidx.annotation.Nullable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import com.google.gson.Gson;

import util.StringUtil;

import androidx.core.content.ContextCompat;

import com.google.gson.reflect.TypeToken;

import format.DateFormats;

import charset.Charsets;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds only a context and key names; all state lives in the preferences files, so several
 * instances built on the same context read and write the same values.
 */
public class PromoPrefsStore {

  /**
   * Key names for entries in PREFS_NAME. Several also act as prefixes: a per-item entry is stored
   * under the key joined directly to an id, with no separator, so notificationKey with id "n1"
   * keeps its state under "notification_keyn1", while "notification_key" itself holds the set of
   * ids.
   */
  public final String ppAcceptedKey = "app_pp_aceppted";
  public final String ppTextKey = "app_pp_text";
  public final String ppVersionKey = "app_pp_version";
  public final String emailOptModeKey = "app_email_opt_mode";
  public final String regServiceBaseUrlKey = "app_reg_service_base_url";
  public final String countryCodeKey = "app_country_code";
  public final String deviceRegDateKey = "device_reg_date";
  public final String promotionHiddenKey = "promotion_hidden";
  public final String promotionRedeemedKey = "promotion_redeemed_key";
  /**
   * Ends with a colon, so the date for promotion "P1" is stored under
   * "promotion_redeemed_date_key:P1".
   */
  public final String promotionRedeemedDateKeyPrefix = "promotion_redeemed_date_key:";
	public final String userOptInKey = "user_opt_in_pref";
  public final String appEnabledKey = "isAppEnabled";
  public final String optInTitleKey = "opt_in_title";
  public final String optInTextKey = "opt_in_text";
  public final String serverEnvKey = "server_env";
  public final String erabuEnvKey = "erabu_env";
  public final String privacyNoticeShownKey = "privacy_notice_shown";
  public final String testGroupKey = "testGroup";
  public final String notificationKey = "notification_key";
  public final String notificationIsPopupKey = "notification_is_popup_key";
  public final String notificationFirstInsertKey = "notification_first_insert_key";
  public final String notificationRepopupKey = "notification_repopup_key";
	public final String firstBootDateKey = "first_boot_date";
	public final String lastLaunchedDateKey = "last_launched_date";
  public final String notificationEnablePrefKey = "notification_enable_pref";
  public final String appNotifyOptModeKey = "app_notify_opt_mode";
  public final String phoneNumberKey = "phone_number_pref";
  public final String phoneNumberModeKey = "phone_number_mode_pref";
  public final String notificationSegmentsKey = "notification_segments_pref";
  public final String adidKey = "adid_pref";
  public final String sonyTokenKey = "sony_token_pref";
  public final String braviaDbVersionKey = "bravia_db_version";
  public final String deviceTokenKey = "device_token_pref";
  public final String surveyTakenKey = "survey_taken_pref";
  /**
   * Used only as a prefix joined to a survey id; no entry is written under the bare name.
   */
  public final String surveyTakenDateKey = "survey_taken_date_pref";
  public final String sonytabPromoKey = "sonytab_promo_pref";
  public final String referralKey = "referral_pref";
  public final String sonytabSyncDataKey = "sonytab_sync_data_pref";

  /**
   * File name passed to the getSharedPreferences calls; mode 0 is Context.MODE_PRIVATE.
   */
  public static final String
      PREFS_NAME = "PromoPrefs";
  public static final String SONY_TAB_PREFS_NAME = "SonyTabPrefs";
  public Context context;
  public static PromoPrefsStore instance;
  public static final String TAG = "TvInfoUtil";
  public static final String LAST_SYNC_SF_BA_PREF = "last_sync_sf_ba_pref";
  public static final String LAST_SYNC_NOTIFICATIONS_PREF = "last_sync_notifications_pref";
  public static final String LAST_SYNC_APP_ENABLEMENT_PREF = "last_sync_app_enablement_pref";
  public static final String LAST_SYNC_APP_SONYTAB_PREF = "last_sync_app_sonytab_pref";
  /**
   * Holds the whole opt-in map as one JSON string, written by setOptInData; saveOptInMap writes
   * its entries elsewhere, as separate top-level boolean keys.
   */
  public static final String OPTIN_DATA_PREF = "optin_data_pref";

  public PromoPrefsStore(Context context) {
    this.context = context;
  }

  /**
   * Lazily creates the shared instance on the first call, and later calls return it whatever
   * context they pass, so the first caller's context is the one kept for the life of the process.
   */
  public static PromoPrefsStore getInstance(Context context) {
    if (instance == null) {
      instance = new PromoPrefsStore(context);
    }
    return instance;
  }

  public void hidePromotion(String promotionQsId) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    // Copies the stored set into a new HashSet before adding, so the set returned by
    // SharedPreferences is not changed in place and the editor sees a distinct object to store.
    // Ids only accumulate; nothing here removes one.
    Set<String> promotions = new HashSet<>(prefs.getStringSet(promotionHiddenKey, new HashSet<>()));
    promotions.add(promotionQsId);
    SharedPreferences.Editor e = prefs.edit();
    e.putStringSet(promotionHiddenKey, promotions);
    e.apply();
  }

  public boolean isPromotionHidden(String promotionQsId) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    Set<String> promotions = prefs.getStringSet(promotionHiddenKey, new HashSet<>());
    return promotions.contains(promotionQsId);
  }

  /**
   * Records the id and its date in one editor, so both land together; the date is stored as epoch
   * milliseconds, and a repeat call for the same id overwrites the earlier date.
   */
  public void addRedeemedPromotion(String promotionQsId, Date number) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    Set<String> promotions = prefs.getStringSet(promotionRedeemedKey, new HashSet<>());
    promotions.add(promotionQsId);
    SharedPreferences.Editor e = prefs.edit();
    e.putStringSet(promotionRedeemedKey, promotions);
    e.putLong(promotionRedeemedDateKeyPrefix + promotionQsId, number.getTime());
    e.apply();
  }

  public List<String> getRedeemedPromotions() {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    Set<String> promotions = prefs.getStringSet(promotionRedeemedKey, new HashSet<>());
    return new ArrayList<>(promotions);
  }

  public boolean isPromotionRedeemed(String promotionQsId) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    Set<String> promotions = prefs.getStringSet(promotionRedeemedKey, new HashSet<>());
    return promotions.contains(promotionQsId);
  }

  @Nullable
  public Date getPromotionRedeemedDate(String promotionQsId) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    // The -1 default signals that no redeem date was stored for this id, which the next line turns
    // into null.
    long time = prefs.getLong(promotionRedeemedDateKeyPrefix + promotionQsId, -1);

    return time == -1 ? null : new Date(time);
  }

  /**
   * Mirrors addRedeemedPromotion for surveys: the id joins the surveyTakenKey set and its date
   * goes under surveyTakenDateKey followed by the id.
   */
  public void addSurveyTaken(String surveyQsId, Date number) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    Set<String> promotions = prefs.getStringSet(surveyTakenKey, new HashSet<>());
    promotions.add(surveyQsId);
    SharedPreferences.Editor e = prefs.edit();
    e.putStringSet(surveyTakenKey, promotions);
    e.putLong(surveyTakenDateKey + surveyQsId, number.getTime());
    e.apply();
  }

  public boolean isSurveyTaken(String surveyQsId) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    Set<String> promotions = prefs.getStringSet(surveyTakenKey, new HashSet<>());
    return promotions.contains(surveyQsId);
  }

  @Nullable
  public Date getSurveyTakenDate(String surveyQsId) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    // Returns null when no date was stored for this survey, detected through the -1 default.
    long time = prefs.getLong(surveyTakenDateKey + surveyQsId, -1);

    return time == -1 ? null : new Date(time);
  }

  /**
   * Stores the registration time as epoch milliseconds; getDeviceRegDate returns null until this
   * has run.
   */
  public void setDeviceRegDate(Date number) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    SharedPreferences.Editor e = prefs.edit();
    e.putLong(deviceRegDateKey, number.getTime());
    e.apply();
    e.commit();
  }

  public Date getDeviceRegDate() {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    // The boxed Long is unboxed for the -1 comparison; -1 means the date was never set.
    Long time = prefs.getLong(deviceRegDateKey, -1);

    return time == -1 ? null : new Date(time);
  }

  /**
   * Reads any long from PREFS_NAME; a key that was never stamped reads as 0, so a timestamp
   * written by setTimestamp is told apart from "never" by being nonzero.
   */
  public Long getLongPreference(String key) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    return prefs.getLong(key, 0);
  }

  /**
   * Writes the current wall-clock time in epoch milliseconds under the given key, overwriting any
   * earlier value.
   */
  public void setTimestamp(String key) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    SharedPreferences.Editor e = prefs.edit();
    e.putLong(key, System.currentTimeMillis());
    e.apply();
  }

  public void setNotificationState(String key, NotificationUtil.NotificationState state) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    // The id set lists every notification that ever had a state saved; the state itself goes under
    // notificationKey followed by the id.
    Set<String> keys = prefs.getStringSet(notificationKey, new HashSet<>());
    if (!keys.contains(key))
      keys.add(key);
    SharedPreferences.Editor e = prefs.edit();
    e.putStringSet(notificationKey, keys);
    // Stores the state by its toString text; getNotificationState parses it back with valueOf, so
    // the text must equal a constant name.
    e.putString(notificationKey + key, state.toString());
    // The check reads the file as it stood before this editor applies, so the first-insert time is
    // written only on the first call for an id and repeat calls keep the original time.
    if(getNotificationFirstInsertTime(key) == -1)
    {
      DateTime now = new DateTime(DateTimeZone.UTC);
      // getMillis gives epoch milliseconds, which do not depend on the UTC zone chosen for the
      // DateTime.
      e.putLong(notificationFirstInsertKey+key,now.getMillis() );
    }
    e.apply();
  }

  /**
   * Removes only the state entry; the id stays in the set from getNotificationKeys, and its popup,
   * first-insert and repopup entries remain, so getNotificationState returns null for that id
   * afterwards.
   */
  public void removeNotificationState(String key) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    SharedPreferences.Editor e = prefs.edit();
    e.remove(notificationKey + key);
    e.apply();
  }

  public Set<String> getNotificationKeys() {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    Set<String> keys = prefs.getStringSet(notificationKey, new HashSet<>());
    return keys;
  }

  public void setSonyTabPromos(List<String> promoQsids, NotificationUtil.NotificationState state) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    Set<String> promoSet = prefs.getStringSet(sonytabPromoKey, new HashSet<>());
    SharedPreferences.Editor e = prefs.edit();
    // A null or empty list writes nothing; otherwise every id in the list gets the same state, and
    // the updated id set is stored once after the loop.
    if(promoQsids != null && promoQsids.size() > 0)
    {
      for(String promoQsid:promoQsids)
      {
        if (!promoSet.contains(promoQsid))
          promoSet.add(promoQsid);
        e.putString(sonytabPromoKey + promoQsid, state.toString());
      }
      e.putStringSet(sonytabPromoKey, promoSet);
      e.apply();
    }
  }

  public Set<String> getSonyTabPromoKeys() {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    Set<String> promoSet = prefs.getStringSet(sonytabPromoKey, new HashSet<>());
    return promoSet;
  }

  public NotificationUtil.NotificationState getSonyTabPromoState(String promoQsid) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    String ret = prefs.getString(sonytabPromoKey + promoQsid, null);
    if (ret == null)
      return null;
    // valueOf throws IllegalArgumentException when the stored text matches no constant name, and
    // returns the matching constant otherwise.
    return NotificationUtil.NotificationState.valueOf(ret);
  }

  public void setNotificationPopup(String key, boolean isPopup) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    SharedPreferences.Editor e = prefs.edit();
    e.putBoolean(notificationIsPopupKey + key, isPopup);
    e.apply();
  }

  public boolean isNotificationPopup(String key) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    // Defaults to false for an id whose popup flag was never set.
    boolean ret = prefs.getBoolean(notificationIsPopupKey + key, false);
    return ret;
  }

  /**
   * Returns -1 until setNotificationState first stores a state for this id; setNotificationState
   * relies on that value to decide whether to stamp the time.
   */
  public long getNotificationFirstInsertTime(String key){
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    long ret = prefs.getLong(notificationFirstInsertKey + key, -1);
    return ret;
  }

  /**
   * Unlike the first-insert time, the repopup time is overwritten on every call, so it always
   * holds the latest repopup.
   */
  public void setNotificationRepopupTime(String key){
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    SharedPreferences.Editor e = prefs.edit();
    DateTime now = new DateTime(DateTimeZone.UTC);
    e.putLong(notificationRepopupKey+key,now.getMillis());
    e.apply();
  }

  /**
   * Returns -1 when no repopup was ever recorded for the id.
   */
  public long getNotificationRepopupTime(String key){
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    long ret = prefs.getLong(notificationRepopupKey + key, -1);
    return ret;
  }

  public NotificationUtil.NotificationState getNotificationState(String key) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    String ret = prefs.getString(notificationKey + key, null);
    if (ret == null)
      return null;
    return NotificationUtil.NotificationState.valueOf(ret);
  }

	public void setFirstBootDate() {
		DateTime now = new DateTime(DateTimeZone.UTC);
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor e = prefs.edit();
		// DateTime.toString gives an ISO-8601 text that DateTime.parse in getFirstBootDate reads
		// back. Each call overwrites the value, so the first boot is kept only if the caller
		// writes it once.
		e.putString(firstBootDateKey, now.toString());
		e.apply();
	}

	public DateTime getFirstBootDate() {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
		String ret = prefs.getString(firstBootDateKey, null);
		// Returns null until setFirstBootDate has run.
		return ret == null ? null : DateTime.parse(ret);
	}

	public void setLastLaunchedDate() {
		DateTime now = new DateTime(DateTimeZone.UTC);
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor e = prefs.edit();
		// Overwritten on every call, so this always holds the latest launch time, in the same
		// ISO-8601 text form as the first boot date.
		e.putString(lastLaunchedDateKey, now.toString());
		e.apply();
	}

	public DateTime getLastLaunchedDate() {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
		String ret = prefs.getString(lastLaunchedDateKey, null);
		return ret == null ? null : DateTime.parse(ret);
	}

  public ArrayList<String> getNotificationSegments() {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    String notificationSegmentsStr = prefs.getString(notificationSegmentsKey, null);
    ArrayList<String> notificationSegments = new ArrayList<String>();
    if (notificationSegmentsStr != null) {
      // Splits the stored comma list: "a,b," gives [a, b] because split drops trailing empty
      // strings, but an empty stored string gives one empty element. No trimming is done, so "a,
      // b" keeps the leading space in " b".
      for (String notificationSegment : notificationSegmentsStr.split(",")) {
        notificationSegments.add(notificationSegment);
      }
    }
    return notificationSegments;
  }

  /**
   * Takes the segments already joined by commas; getNotificationSegments splits them back apart.
   */
  public void setNotificationSegments(String notificationSegments) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    SharedPreferences.Editor e = prefs.edit();
    e.putString(notificationSegmentsKey, notificationSegments);
    e.apply();
    e.commit();
  }

  public boolean isNotificationEnabled() {
    // Below API 28 this always reports false whatever was stored; from API 28 on an unset flag
    // counts as enabled.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
      boolean enabled = prefs.getBoolean(notificationEnablePrefKey, true);
      return enabled;
    }
    return false;
  }

  public void setNotificationEnabled(boolean enabled) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    SharedPreferences.Editor e = prefs.edit();
    e.putBoolean(notificationEnablePrefKey, enabled);
    e.apply();
  }

  public void setPpAccepted(boolean isAccepted) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    SharedPreferences.Editor e = prefs.edit();
    // Defaults to false in isPpAccepted until this is called.
    e.putBoolean(ppAcceptedKey, isAccepted);
    e.apply();
  }

  public boolean isPpAccepted() {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    boolean isAccepted = prefs.getBoolean(ppAcceptedKey, false);
    return isAccepted;
  }

  public void setPrivacyPolicy(String ppText) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    SharedPreferences.Editor e = prefs.edit();
    e.putString(ppTextKey, ppText);
    e.apply();
  }

  public String getPpText() {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    String ppText = prefs.getString(ppTextKey, null);
    return ppText;
  }

  public void setEmail(String email) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    SharedPreferences.Editor e = prefs.edit();
    // Stored under the literal key "email", which is not among the key fields above.
    e.putString("email", email);
    e.apply();
    e.commit();
  }

  public String getEmail() {
    return context.getSharedPreferences(PREFS_NAME, 0).getString("email", null);
  }

  public void setMobileNumber(String phoneNumber) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    SharedPreferences.Editor e = prefs.edit();
    e.putString(phoneNumberKey, phoneNumber);
    e.apply();
    e.commit();
  }

  public String getPhoneNumber() {
    return context.getSharedPreferences(PREFS_NAME, 0).getString(phoneNumberKey, null);
  }

  public void setAppEnabled(boolean appEnabled) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    SharedPreferences.Editor e = prefs.edit();
    e.putBoolean(appEnabledKey, appEnabled);
    e.apply();
  }

  public boolean isAppEnabled() {
    return context.getSharedPreferences(PREFS_NAME, 0).getBoolean(appEnabledKey, false);
  }

  /**
   * The Boolean is unboxed by putBoolean, so a null argument throws NullPointerException.
   */
  public void setUserOptIn(Boolean isUserOptIn) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    SharedPreferences.Editor e = prefs.edit();
    e.putBoolean(userOptInKey, isUserOptIn);
    e.apply();
  }

  public Boolean getUserOptIn() {
    // An unset opt-in reads as false, never null.
    return context.getSharedPreferences(PREFS_NAME, 0).getBoolean(userOptInKey, false);
  }

  public Map<String, Boolean> getOptInData()
  {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    String optinDataStr = prefs.getString(OPTIN_DATA_PREF, null);
    Map<String, Boolean> optinDataMap = new HashMap<String, Boolean>();
    // Returns an empty map when nothing was stored; the anonymous TypeToken subclass carries the
    // Map<String, Boolean> type so Gson can rebuild the map with Boolean values.
    if (optinDataStr != null) {
      optinDataMap = new Gson().fromJson(optinDataStr, new TypeToken<Map<String, Boolean>>(){}.getType());
    }
    return optinDataMap;
  }

  public void setOptInData(Map<String, Boolean> optinDataMap)
  {
    // Serializes the whole map to JSON and replaces any earlier map under OPTIN_DATA_PREF.
    String optinDataStr = new Gson().toJson(optinDataMap);
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    SharedPreferences.Editor e = prefs.edit();
    e.putString(OPTIN_DATA_PREF, optinDataStr);
    e.apply();
    e.commit();
  }

  public void saveOptInMap(Map<String, Boolean> optInMap)
  {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    SharedPreferences.Editor e = prefs.edit();
    // Each map entry becomes its own boolean preference named by the map key, all in one editor so
    // they are applied together; entries in the file that are not in the map are left as they are.
    optInMap.forEach((key, value) -> putBooleanValue(e, key, value));
    e.apply();
    e.commit();
  }

  /**
   * The Boolean is unboxed here, so a null value in the map throws NullPointerException and the
   * editor is never applied.
   */
  public static void putBooleanValue(SharedPreferences.Editor prefsEditor, String key, Boolean value)
  {
    prefsEditor.putBoolean(key, value);
  }

  public String getOptInTitle() {
    return context.getSharedPreferences(PREFS_NAME, 0).getString(optInTitleKey, null);
  }

  public void setOptInTitle(String optInTitle) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    SharedPreferences.Editor e = prefs.edit();
    e.putString(optInTitleKey, optInTitle);
    e.apply();
    e.commit();
  }

  public String getOptInText() {
    return context.getSharedPreferences(PREFS_NAME, 0).getString(optInTextKey, null);
  }

  public void setOptInText(String optInText) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    SharedPreferences.Editor e = prefs.edit();
    e.putString(optInTextKey, optInText);
    e.apply();
    e.commit();
  }

  public void setServerEnv(String env) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    SharedPreferences.Editor e = prefs.edit();
    e.putString(serverEnvKey, env);
    // Uses commit alone, which writes synchronously, so the value is on disk when this returns;
    // the boolean result is ignored.
    e.commit();
  }

  public String getServerEnv() {
    return context.getSharedPreferences(PREFS_NAME, 0).getString(serverEnvKey, null);
  }

  public void setErabuEnv(String env) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    SharedPreferences.Editor e = prefs.edit();
    e.putString(erabuEnvKey, env);
    e.commit();
  }

  public String getErabuEnv() {
    return context.getSharedPreferences(PREFS_NAME, 0).getString(erabuEnvKey, null);
  }

  /**
   * Written with a synchronous commit; isPrivacyNoticeShown reads false until this stores true.
   */
  public void setPrivacyNoticeShown(boolean isShown) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    SharedPreferences.Editor e = prefs.edit();
    e.putBoolean(privacyNoticeShownKey, isShown);
    e.commit();
  }

  public boolean isPrivacyNoticeShown() {
    return context.getSharedPreferences(PREFS_NAME, 0).getBoolean(privacyNoticeShownKey, false);
  }


  public void setDeviceToken(String deviceToken) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    SharedPreferences.Editor e = prefs.edit();
    e.putString(deviceTokenKey, deviceToken);
    e.apply();
    e.commit();
  }

  public String getDeviceToken() {
    return context.getSharedPreferences(PREFS_NAME, 0).getString(deviceTokenKey, null);
  }

  public void setSonyToken(String sonyToken) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    SharedPreferences.Editor e = prefs.edit();
    e.putString(sonyTokenKey, sonyToken);
    e.apply();
  }

  public String getSonyToken() {
    return context.getSharedPreferences(PREFS_NAME, 0).getString(sonyTokenKey, null);
  }

  /**
   * Generic string setter for any key in PREFS_NAME; it can also overwrite one of the named keys
   * above.
   */
  public void setPreferenceString(String key, String value) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    SharedPreferences.Editor e = prefs.edit();
    e.putString(key, value);
    e.apply();
    e.commit();
  }

  // Tries each stored value type in turn until one can be read.
  public String getPreferenceAsString(String key) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    String ret = null;
    // Absent keys give null. Typed getters throw ClassCastException when the stored type differs,
    // so the order string, boolean, int, long, float picks the first that fits: a stored int 5
    // fails as string and boolean and then reads as "5". A stored string set fits none, so null is
    // returned.
    if (prefs.contains(key)) {
      boolean foundType = false;
      try {
        ret = prefs.getString(key, null);
        foundType = true;
      } catch (ClassCastException x) {
      }
      if (!foundType) {
        try {
          ret = String.valueOf(prefs.getBoolean(key, false));
          foundType = true;
        } catch (ClassCastException x) {
        }
      }
      if (!foundType) {
        try {
          ret = String.valueOf(prefs.getInt(key, 0));
          foundType = true;
        } catch (ClassCastException x) {
        }
      }
      if (!foundType) {
        try {
          ret = String.valueOf(prefs.getLong(key, 0));
          foundType = true;
        } catch (ClassCastException x) {
        }
      }
      if (!foundType) {
        try {
          ret = String.valueOf(prefs.getFloat(key, 0));
          foundType = true;
        } catch (ClassCastException x) {
        }
      }
    }
    return ret;
  }

  /**
   * Deletes one entry by its full key; per-id entries need the prefix and id joined by the caller.
   */
  public void removePreference(String key) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    SharedPreferences.Editor e = prefs.edit();
    e.remove(key);
    e.apply();
    e.commit();
  }

  public void setBraviaDbVersion(int braviaDbVersion) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    SharedPreferences.Editor e = prefs.edit();
    e.putInt(braviaDbVersionKey, braviaDbVersion);
    e.apply();
  }

  public int getBraviaDbVersion() {
    // Reads 0 when no version was ever stored.
    return context.getSharedPreferences(PREFS_NAME, 0).getInt(braviaDbVersionKey, 0);
  }

  public void setAdid(String adid) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    SharedPreferences.Editor e = prefs.edit();
    e.putString(adidKey, adid);
    e.apply();
  }

  public String getAdid() {
    return context.getSharedPreferences(PREFS_NAME, 0).getString(adidKey, null);
  }

  public void setReferral(String referral)
  {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    SharedPreferences.Editor e = prefs.edit();
    e.putString(referralKey, referral);
    e.apply();
    e.commit();
  }

  public String getReferral()
  {
    return context.getSharedPreferences(PREFS_NAME, 0).getString(referralKey, null);
  }

  public void setSonyTabSyncData(byte[] data)
  {
    SharedPreferences prefs = context.getSharedPreferences(SONY_TAB_PREFS_NAME, 0);
    SharedPreferences.Editor e = prefs.edit();
    // The bytes are turned into a String with Charsets.DEFAULT and kept in a file apart from
    // PREFS_NAME; getSonyTabSyncData encodes with the same charset to get bytes back.
    String dataString = new String(data, Charsets.DEFAULT);
    e.putString(sonytabSyncDataKey, dataString);
    e.apply();
    e.commit();
  }

  public byte[] getSonyTabSyncData()
  {
    // Returns null when nothing was stored in the separate sync-data file.
    String encodedString = context.getSharedPreferences(SONY_TAB_PREFS_NAME, 0).getString(sonytabSyncDataKey, null);
    if (encodedString != null)
      return encodedString.getBytes(Charsets.DEFAULT);
    return null;
  }

  public void setCountryCode(String countryCode) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    SharedPreferences.Editor e = prefs.edit();
    e.putString(countryCodeKey, countryCode);
    e.apply();
    e.commit();
  }

  public String getCountryCode() {
    return context.getSharedPreferences(PREFS_NAME, 0).getString(countryCodeKey, null);
  }

  public void setServiceBaseUrl(String regServiceBaseUrl) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    SharedPreferences.Editor e = prefs.edit();
    e.putString(regServiceBaseUrlKey, regServiceBaseUrl);
    e.apply();
  }

  /**
   * Stored under the literal key "noCacheHeaderOption" with a synchronous commit; it reads false
   * when unset.
   */
  public void setNoCacheHeaderOption(boolean noCacheHeaderOption)
  {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    SharedPreferences.Editor e = prefs.edit();
    e.putBoolean("noCacheHeaderOption", noCacheHeaderOption);
    e.commit();
  }

  public boolean isNoCacheHeaderOption()
  {
    return context.getSharedPreferences(PREFS_NAME, 0).getBoolean("noCacheHeaderOption", false);
  }



  public void setTestGroup(String testGroup) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    SharedPreferences.Editor e = prefs.edit();
    e.putString(testGroupKey, testGroup);
    e.apply();
  }

  public String getTestGroup() {
    return context.getSharedPreferences(PREFS_NAME, 0).getString(testGroupKey, null);
  }
  public String getRegServiceBaseUrl() {
    return context.getSharedPreferences(PREFS_NAME, 0).getString(regServiceBaseUrlKey, null);
  }

  /**
   * The qa-prefixed getters read literal keys; a null or -1 result means no override, and
   * getModelName and getDeviceBucket then fall back to real device data.
   */
  public String getQaCountryCode() {
    return context.getSharedPreferences(PREFS_NAME, 0).getString("qaCountryCode", null);
  }

  public int getQaTargetGroupNum() {
    return context.getSharedPreferences(PREFS_NAME, 0).getInt("qaTargetGroupNum", -1);
  }

  public String getQaModel() {
    return context.getSharedPreferences(PREFS_NAME, 0).getString("qaModel", null);
  }

  /**
   * Tells an unset key (null) apart from a stored false; a stored value of another type throws
   * ClassCastException from getBoolean.
   */
  public Boolean getBooleanOrNull(String key) {
    Boolean val = null;
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    if (prefs.contains(key))
      val = prefs.getBoolean(key, false);
    return val;
  }

  /**
   * The settings' notification toggle is offered when the synced setting "notification" is true.
   */
  public boolean isNotificationToggleAvailable() {
    return com.draratro.dtv.promos.model.Settings.AVAILABLE_VALUES.TRUE.equalsIgnoreCase(
        com.draratro.dtv.promos.model.Settings.getInstance(context).getASettingValue(
            com.draratro.dtv.promos.model.Settings.AVAILABLE_SETTINGS.SETTING_NOTIFICATION_ENABLED));
  }

  public String getQaData() {
    return context.getSharedPreferences(PREFS_NAME, 0).getString("qaData", null);
  }

  public boolean hasActiveDisplay() {
    DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
    // Any display not in STATE_OFF counts, so dozing or unknown states also count as active; a
    // list with no displays gives false.
    for (Display display : dm.getDisplays()) {
      if (display.getState() != Display.STATE_OFF)
        return true;
    }
    return false;
  }
  public boolean isSimpleRemoteInstalled() {
    try {
      // The lookup throws NameNotFoundException when the package is absent, which becomes false;
      // reaching the return means the package exists.
      context.getPackageManager().getApplicationInfo("com.mediatek.tv.simpleremote", 0);
    } catch ( PackageManager.NameNotFoundException e ) {
      return false;
    }
    return true;
  }

  public boolean hasCustomizationPackageInstalled(){
    PackageManager pm = context.getPackageManager();
    // Lists all installed packages and matches the exact package name through
    // isCustomizationPackage; the GET_PROVIDERS flag also loads each package's provider info.
    List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_PROVIDERS);
    return packages.stream().anyMatch(pkg -> isCustomizationPackage(pkg));
  }

  public static boolean isCustomizationPackage(PackageInfo pkg){
    return pkg.packageName.equals("com.draratro.dtv.provider.appcustomization");
  }

  public boolean hasKnownPackage() {
    // True when either of the two packages is present; the package scan runs only if the first
    // check fails.
    return (isSimpleRemoteInstalled() || hasCustomizationPackageInstalled());
  }

  // QA override if set to 0..100, otherwise derived from the last two hex digits of the Android ID.
  public int getDeviceBucket() {
    int ret;
    String androidId;
    int qaTgn = getQaTargetGroupNum();
    // Only values 0 to 100 count as an override, so the -1 default from an unset QA key falls
    // through to the Android ID.
    if (qaTgn >= 0 && qaTgn <= 100)
      ret = qaTgn;
    else {
      androidId = android.provider.Settings.Secure.getString(context.getContentResolver(),
          android.provider.Settings.Secure.ANDROID_ID);
      // The last two hex digits give 0 to 255: "ff" is 255, and 255 / 2.56 is 99.6, which rounds
      // to 100; "80" is 128, giving 50; "00" gives 0. So the result is always in 0..100. An ID
      // shorter than two characters or ending in non-hex text throws.
      int tgn = Integer.parseInt(androidId.substring(androidId.length()-2), 16);
      ret = Math.round(tgn / 2.56f);
    }
    return ret;
  }
  public boolean isNetworkConnected() {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    // A network still connecting also counts as connected; no active network gives false.
    return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
  }

  public static boolean isAtLeastAndroid10() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
  }

  public String getDeviceSerial() {
    String ret = null;
    // Build.getSerial needs either phone-state permission; when neither is granted the call is
    // skipped and null is returned.
    if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
        || ContextCompat.checkSelfPermission(context, "android.permission.READ_PRIVILEGED_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
      ret = Build.getSerial();
    }
    return ret;
  }

  public String getModelName() {
    // A QA model override wins over every device lookup.
    if(getQaModel() != null)
       return getQaModel();
    // SDK_INT above O means API 27 and up, which query the model provider for key "model_name";
    // older versions read a system property by reflection.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O)
    {
      String ret = null;
      Cursor c = null;
      try {
        c = context.getContentResolver().query(
            Uri.parse("content://com.draratro.dtv.provider.modelvariation/info"),
            new String[] { "value" }, "key = ?", new String[] { "model_name" }, null);
        // Takes the first column of the first row; an empty cursor or a failed query leaves ret
        // null, and the finally block closes the cursor in every case.
        if (c != null && c.moveToFirst()) {
          ret = c.getString(0);
        }
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        if (c != null) {
          c.close();
        }
      }
      // An empty model name is reported as null, so callers only need one check.
      ret = (StringUtil.isEmpty(ret)) ? null : ret;
      return ret;
    }
    else {
      String ret = null;
      try {
        Class<?> c = context.getClassLoader().loadClass("android.os.SystemProperties");
        Method get = c.getMethod("get", String.class);
        // Reflection is used because SystemProperties is not in the public SDK; get is static, so
        // the receiver passed to invoke is ignored.
        ret = (String) get.invoke(c, new String("ro.svp.modelname"));
        ret = (ret.length() <= 0) ? null : ret;
      } catch (Exception e) {
        e.printStackTrace();
      }
      if (StringUtil.isEmpty(ret))
        ret=null;
      return ret;
    }
  }
  /**
   * Reads any system property through the same reflective call; any failure is swallowed and gives
   * null.
   */
  public String getSystemProperty(String key) {
    String ret = null;
    try {
      Class<?> c = context.getClassLoader().loadClass("android.os.SystemProperties");
      Method get = c.getMethod("get", String.class);
      ret = (String) get.invoke(c, new String(key));
    } catch (Exception e) {
    }
    return ret;
  }

  /***
   * Compare two version numbers in the format x.y.z...
   * @param str1 Version string
   * @param str2 Version string
   * @return -1 if str1 is before str2, 0 if they are the same, 1 if str1 is after str2
   */
  public int compareVersions(String str1, String str2) {
    String[] vals1 = str1.split("\\.");
    String[] vals2 = str2.split("\\.");
    int min = Math.min(vals1.length, vals2.length);
    for (int i = 0; i < min; i++) {
      // Each part is parsed as a whole number, so "1.10" beats "1.9"; a non-numeric part throws
      // NumberFormatException.
      int v1 = Integer.valueOf(vals1[i]);
      int v2 = Integer.valueOf(vals2[i]);
      if (v1 < v2)
        return -1;
      if (v1 > v2)
        return 1;
    }
    // When the shared parts are equal, the string with more parts is later: "1.2.0" against "1.2"
    // gives 1, even though the extra part is zero.
    return vals1.length == vals2.length ? 0 : vals1.length > vals2.length ? 1 : -1;
  }

  public boolean isNotificationCenterInstalled() {
    boolean ret = false;
    PackageManager manager = context.getPackageManager();
    try {
      // The package info is not used; only whether the lookup throws matters, and a missing
      // package is logged and gives false.
      PackageInfo info = manager.getPackageInfo("com.draratro.dtv.notificationcenter", 0);
      ret = true;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return ret;
  }

  public static String getAppVersion(DateFormats.Style style) {
    if (style == DateFormats.Style.LONG) {
      return "4.5.2";
    }
    // split(" ") keeps the text before the first space; this literal has no space, so both styles
    // return "4.5.2".
    return "4.5.2".split(" ")[0];
  }

  public String extractNumericId(String serialNumber){
    if(serialNumber == null) return null;
    String numericId = null;
    // Strings of 27 or more characters lose 8 leading and 12 trailing characters: 30 characters
    // leave indexes 8 to 17, ten characters. Lengths 9 to 26 keep everything from index 8 on, and
    // 8 or fewer give null.
    if (serialNumber.length() >= 27)
      numericId = serialNumber.substring(8, serialNumber.length() - 12);
      else if (serialNumber.length() > 8)
      numericId = serialNumber.substring(8);
    if(numericId == null) return null;
    try
    {
      // The slice is kept only if it parses as an int, so a value above 2147483647, such as
      // "9999999999", or any non-digit text returns null; a leading sign such as "+12" still
      // passes.
      Integer.parseInt(numericId);
    }
    catch(NumberFormatException e)
    {
      return null;
    }
    return numericId;
  }


  /**
   * Launches the specified uri.
   * @param context context used to resolve and start the activity
   * @param uri uri to launch
   * @return
   * 0 - if uri is launched correctly
   * -1 - if uri is null or empty
   * -2 - could not find app for launching uri
   * -3 - uri is malformed or not supported to launch
   * 3010 - opened requested app on google play to install
   * 3012 - application is installed and is launched
   */
  public static int launchUri(Context context, String uri) {

    int resultCode = 0;
    // TextUtils.isEmpty already covers null; both cases give -1 before any package lookup.
    if (uri == null || TextUtils.isEmpty(uri)) {
      return -1;
    }

    final PackageManager pm = context.getPackageManager();
    try {
      // URI_ANDROID_APP_SCHEME lets parseUri accept android-app: URIs as well as intent: URIs.
      // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an activity, and starting
      // an activity from a non-activity context requires it.
      Intent launchIntent = Intent.parseUri(uri, Intent.URI_ANDROID_APP_SCHEME);
      launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

      List<ResolveInfo> resolveInfos = pm.queryIntentActivities(launchIntent, 0);
      // No activity matches, so the target package is taken from the intent's package or, failing
      // that, from its component.
      if (resolveInfos.size() == 0) {
        String dataString = "";

        if (launchIntent.getPackage() != null) {
          dataString = launchIntent.getPackage();
        } else if (launchIntent.getComponent() != null) {
          dataString = launchIntent.getComponent().getPackageName();
        }

        if(TextUtils.isEmpty(dataString)) {
          return -2;
        } else {
          try {
             // getApplicationInfo throws NameNotFoundException when the package is not installed,
             // which sends control to the store page; an installed app is opened through its
             // leanback launch intent.
             context.startActivity(pm.getLeanbackLaunchIntentForPackage(pm.getApplicationInfo(dataString, 0).packageName));
             resultCode = 3012;
          } catch (PackageManager.NameNotFoundException e) {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + dataString));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            resultCode = 3010;
          }
        }
      } else {
        // At least one activity handles the intent, so it is started as parsed and resultCode
        // keeps its initial 0.
        context.startActivity(launchIntent);
      }
    }
    catch(Exception e) {
      e.getMessage();
      // Any failure inside the try, including a malformed URI or a failed start of the store page,
      // ends as -3.
      resultCode = -3;
    }

    return resultCode;
  }
}
