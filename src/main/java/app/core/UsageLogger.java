package app.core;

import android.content.Context;

import format.DateFormats;
import logging.Logger;

import com.draratro.dtv.promos.model.Settings;

import java.util.HashMap;

import com.google.common.base.Strings;
import tv.actionlog.ActionLogClient;
import tv.actionlog.LogMapFactory;

public class UsageLogger {
    public static final String LOG_TAG = "k";

    // events
    public static final String ACTION_CHOOSE = "Choose";

    // parameters
    public static final String LOG_REQUEST_ID = "LOGREQ-902";

    public static final String APP_NAME = "sb_my_bravia";
    public static final String USAGE_PREF_NAME = "app_usage_pref";

    /**
     * Sends a Choose event only when neither id is null or empty, interactive_tv_log is "true"
     * in any case, and stored consent is true. A missing consent value counts as off, and then
     * nothing is sent.
     */
    public static void sendChooseLog(Context context, String category, String contentId) {
        Logger.log(LOG_TAG, "sendLog begin");
        String isInteractive = Settings.getInstance(context).getASettingValue("interactive_tv_log");
        Boolean isUserLogEnabled = PromoPrefsStore.getInstance(context).getBooleanOrNull(USAGE_PREF_NAME);

        if (!Strings.isNullOrEmpty(category) && !Strings.isNullOrEmpty(contentId)
                && isInteractive != null && isInteractive.equalsIgnoreCase("true")            // interactive setting on
                && isUserLogEnabled != null && isUserLogEnabled) {     // User consent is on
            Logger.log(LOG_TAG, "sendLog sending");

            ActionLogClient usageLog = ActionLogClient.getInstance(context);
            HashMap<String, String> dimensionMap = LogMapFactory.newLogParams("type", ACTION_CHOOSE, "appName", APP_NAME);

            dimensionMap.put("appVersion", PromoPrefsStore.getAppVersion(DateFormats.Style.SHORT));
            dimensionMap.put("logVersion", "1.0");
            dimensionMap.put("logreqId", LOG_REQUEST_ID);
            dimensionMap.put("screenId", "MyBRAVIA_Screen");
            dimensionMap.put("category", category);
            dimensionMap.put("contentId", contentId);

            usageLog.sendLog("CONNECTION_TYPE_INTENT",
                    null, dimensionMap, null);

            Logger.log(LOG_TAG, "sendLog sent");
        }
    }
}
