package tv.actionlog;

import android.content.Context;

import java.util.HashMap;

import guide.metadata.CastContributor;
import guide.metadata.Genre;
import guide.metadata.Keyword;
import guide.metadata.ProgramRecord;
import guide.metadata.ServiceContent;

/**
 * Log output Class
 *
 */
public final class ActionLogUtil {
    public static final String TAG = "ActionLogUtil : ";

    public static final String LIVE_TWEET = "Live Tweet";
    public static final String EPG = "EPG";
    public static final String RECORDED_CONTENT = "Recorded Content";
    public static final String RELATED_SEARCH = "RelatedSearch";
    public static final String CSS = "CSS";
    public static final String DUX_OTHER = "DUX Other";
    public static final String OTHER = "Other";

    /**
     * Flag off.
     */
    public static final int FLAG_OFF = 0;
    /**
     * Flag on.
     */
    public static final int FLAG_ON = 1;

    public final ActionLogServiceProxy logger;

    /**
     * Constructor
     *
     * @param context Context
     */
    public ActionLogUtil(Context context) {
        // Called only for its side effect; the returned instance is not kept.
        AnalyticsManager.getInstance(context);
        logger = new ActionLogServiceProxy(context);
    }

    /**
     * For logging program information.
     *
     * @param param  Set the program information.
     */
    public void logProgramInfo(EventData param) {
      final HashMap<String, Object> logMap = new HashMap<String, Object>();

      //If the log is empty, do not create a log.
      if (param == null) { return; }

      logMap.put(MetadataKeys.AIRING_ID, param.getAction());
      logMap.put(MetadataKeys.CHANNEL_ID, param.getLabel());
      logMap.put(MetadataKeys.PROGRAM_ID, param.getSection());
      logMap.put(MetadataKeys.CHANNEL_NUMBER, param.getPageName());
      logMap.put(MetadataKeys.SERVICE_NAME, param.getReferrer());
      logMap.put(MetadataKeys.EVENT_ID, param.getSessionId());
      logMap.put(MetadataKeys.PROGRAM_NAME, param.getVersion());
      logMap.put(MetadataKeys.START_TIME, String.valueOf(param.getStartTime()));
      logMap.put(MetadataKeys.END_TIME, String.valueOf(param.getDuration()));
      logMap.put(MetadataKeys.LENGTH, String.valueOf(param.getTimestamp()));
      logMap.put(MetadataKeys.GENRE, param.getDeviceId());
      logMap.put(MetadataKeys.EXTERNAL_INPUT, param.getUserId());
      // This value is whatever Genre.toMaps returns, not a string like the other entries.
      logMap.put(MetadataKeys.META_GENRES, Genre.toMaps(param.getContentsList()));

      // Program info goes through sendLog, which calls logActionMap. The other log methods use
      // sendRecommendLog, which calls reportActionMap.
      logger.sendLog(logMap);
    }

    /**
     * For logging information about programs turned on.
     *
     * @param externAppId An ID for your app.
     * @param program Define the program information. May be null.
     */
    public void logTuneTvProgram(String externAppId, ProgramRecord program) {
        // A null program still sends a log with only log_id and app_name.
        final HashMap<String, Object> logMap = LogMapFactory.newLogParams(LogParamKeys.LOG_ID, "tuneTvProgram", LogParamKeys.APP_NAME, externAppId);

        if (program != null) {
            program.addToMap(logMap);
        }

        logger.sendRecommendLog(logMap);
    }

    /**
     * The log used to turn on recorded programs.
     *
     * @param externAppId An ID for your app.
     * @param program program: Define the program information.
     * @param viewFlag Indicates the reason why the program is turned on.
     * @param playTime The number of seconds over which you have watched the program.
     */
    public void logPlayRecordedProgram(String externAppId, ProgramRecord program, boolean viewFlag, long playTime) {
        //If the log is empty, do not create a log.
        if (program == null) { return; }

        // The map is built only after the null check, so a null program allocates nothing.
        final HashMap<String, Object> logMap = LogMapFactory.newLogParams(LogParamKeys.LOG_ID, "playRecordedTvProgram", LogParamKeys.APP_NAME, externAppId);
        // viewFlag and playTime are stored boxed as Boolean and Long, not as strings.
        logMap.put(LogParamKeys.VIEW_FLAG, viewFlag);
        logMap.put(LogParamKeys.PLAY_TIME, playTime);

        // Added after the fixed keys, so any matching key written by addToMap replaces them.
        program.addToMap(logMap);

        logger.sendRecommendLog(logMap);
    }

    /**
     * The log used to view programs.
     *
     * @param externAppId An ID for your app.
     * @param program Define the program information.
     * @param viewFlag Indicates the reason why the program is turned on.
     * @param playTime The number of seconds over which you have watched the program.
     */
    public void logViewTvProgram(String externAppId, ProgramRecord program, boolean viewFlag, long playTime) {
        // A null program sends nothing, even though the map is already built.
        final HashMap<String, Object> logMap = LogMapFactory.newLogParams(LogParamKeys.LOG_ID, "viewTvProgram", LogParamKeys.APP_NAME, externAppId);

        //If the log is empty, do not create a log.
        if (program == null) { return; }

        logMap.put(LogParamKeys.VIEW_FLAG, viewFlag);
        logMap.put(LogParamKeys.PLAY_TIME, playTime);

        program.addToMap(logMap);

        logger.sendRecommendLog(logMap);
    }

    /**
     * The log used when a program is selected.
     *
     * @param externAppId An ID for your app.
     * @param programInfo Define the program information to be selected.
     */
    public void logChooseProgram(String externAppId, ProgramRecord programInfo) {
        // Nothing is sent when programInfo is null.
        final HashMap<String, Object> logMap = LogMapFactory.newLogParams(LogParamKeys.LOG_ID, "chooseProgram", LogParamKeys.APP_NAME, externAppId);

        //If the log is empty, do not create a log.
        if (programInfo == null) { return; }

        programInfo.addToMap(logMap);

        logger.sendRecommendLog(logMap);
    }

    /**
     * The log used when a cast/crew is selected.
     *
     * @param externAppId An ID for your app.
     * @param contributorInfo Defines the actor information.
     */
    public void logChooseCast(String externAppId, CastContributor contributorInfo) {
        // Nothing is sent when contributorInfo is null.
        final HashMap<String, Object> logMap = LogMapFactory.newLogParams(LogParamKeys.LOG_ID, "chooseCast", LogParamKeys.APP_NAME, externAppId);

        //If the log is empty, do not create a log.
        if (contributorInfo == null) { return; }

        contributorInfo.addToMap(logMap);

        logger.sendRecommendLog(logMap);
    }

    /**
     * The log used when the service content is selected.
     *
     * @param externAppId An ID for your app.
     * @param serviceContentInfo Define the service content information.
     */
    public void logChooseServiceContent(String externAppId, ServiceContent serviceContentInfo) {
        // Nothing is sent when serviceContentInfo is null.
        final HashMap<String, Object> logMap = LogMapFactory.newLogParams(LogParamKeys.LOG_ID, "chooseServiceContent", LogParamKeys.APP_NAME, externAppId);

        //If the log is empty, do not create a log.
        if (serviceContentInfo == null) { return; }

        serviceContentInfo.addToMap(logMap);

        logger.sendRecommendLog(logMap);
    }

    /**
     * The record of the search keyword
     *
     * @param externAppId An ID for your app.
     * @param wordInfo Define the search keyword information.
     * @param programInfo Define the information if a program is selected from the search results. If no program is selected, specify null.
     */
    public void logSearchKeyword(String externAppId, Keyword wordInfo, ProgramRecord programInfo) {
        // The keyword is required and the program is optional. Program entries are written after
        // keyword entries, so on a shared key the program value wins.
        final HashMap<String, Object> logMap = LogMapFactory.newLogParams(LogParamKeys.LOG_ID, "searchKeyword", LogParamKeys.APP_NAME, externAppId);

        //If the log is empty, do not create a log.
        if (wordInfo == null) { return; }

        wordInfo.addToMap(logMap);

        if (programInfo != null) {
            programInfo.addToMap(logMap);
        }

        logger.sendRecommendLog(logMap);
    }

    /**
     * The log used to set a program reservation.
     *
     * @param externAppId An ID for your app.
     * @param rsvFlg Reservation flag: FLAG_ON or FLAG_OFF.
     * @param programInfo Define the program information for the program reserved.
     */
    public void logRecordReservation(String externAppId, int rsvFlg, ProgramRecord programInfo) {
        final HashMap<String, Object> logMap = LogMapFactory.newLogParams(LogParamKeys.LOG_ID, "recordReservation", LogParamKeys.APP_NAME, externAppId);
        // rsvFlg is stored as an Integer without checking it against FLAG_ON or FLAG_OFF.
        logMap.put(LogParamKeys.RESERVATION_FLAG, rsvFlg);

        //If the log is empty, do not generate a log.
        if (programInfo == null) { return; }

        programInfo.addToMap(logMap);

        logger.sendRecommendLog(logMap);
    }

    /**
     * The log used to set an alarm for a program.
     *
     * @param externAppId An ID for your app.
     * @param rsvFlg Reservation flag: FLAG_ON or FLAG_OFF.
     * @param programInfo Define the program information for the program reserved.
     */
    public void logAlarmProgram(String externAppId, int rsvFlg, ProgramRecord programInfo) {
        final HashMap<String, Object> logMap = LogMapFactory.newLogParams(LogParamKeys.LOG_ID, "alarmProgram", LogParamKeys.APP_NAME, externAppId);
        // rsvFlg is stored as an Integer without checking it against FLAG_ON or FLAG_OFF.
        logMap.put(LogParamKeys.RESERVATION_FLAG, rsvFlg);

        //If the log is empty, do not generate a log.
        if (programInfo == null) { return; }

        programInfo.addToMap(logMap);

        logger.sendRecommendLog(logMap);
    }

    /**
     * Log output. Sends two key/value string pairs to the log service.
     *
     * @param firstKey The first key
     * @param firstValue The first value
     * @param secondKey The second key
     * @param secondValue The second value
     */
    public void logRaw(String firstKey, String firstValue, String secondKey, String secondValue) {
        // No map is built; the four strings reach logActionDetails in this order, nulls included.
        logger.sendLogStrings(firstKey, firstValue, secondKey, secondValue);
    }

}
