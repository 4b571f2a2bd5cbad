package tv.actionlog;

/**
 * Parameter Key Class
 * Available to acquire internal constants
 *
 */
public final class LogParamKeys {

    /**
     * Recommend reason version key
     *
     */
    public static final String RECOMMEND_REASON_VERSION = "recommend_reason_v";

    /**
     * Key for search keyword
     *
     */
    public static final String KEYWORD = "keyword";

    /**
     * Key for search keyword source
     *
     */
    public static final String KEYWORD_SOURCE = "keyword_src";

    /**
     * Key for search keyword details
     *
     */
    public static final String KEYWORD_DETAIL = "keyword_detail";

    /**
     * Cast key
     *
     */
    public static final String CAST_CONTRIBUTOR = "cast_contributor";

    /**
     * Key for service ID of service contents
     *
     */
    public static final String SERVICE_CONTENT_SERVICE_ID = "srvcont_service_id";

    /**
     * Key for the type of service content
     *
     */
    public static final String SERVICE_CONTENT_TYPE = "srvcont_content_type";

    /**
     * Key for the ID of service content
     *
     */
    public static final String SERVICE_CONTENT_ID = "srvcont_content_id";

    /**
     * Key for SI genre
     *
     */
    public static final String SI_GENRES = "si_genres";

    /**
     * Meta data genre key
     *
     */
    public static final String META_GENRES = "meta_genres";

    /**
     * Standard genre key
     *
     */
    public static final String CANONICAL_GENRES = "canonical_genres";

    /**
     * Major Genres key
     *
     */
    public static final String GENRE_MAJOR = "genre_major";

    /**
     * Sub genre Key
     *
     */
    public static final String GENRE_MINOR = "genre_minor";

    /**
     * Log type key
     *
     */
    public static final String LOG_ID = "log_id";

    /**
     * External application ID
     *
     */
    public static final String APP_NAME = "app_name";

    /**
     * View flag key
     *
     */
    public static final String VIEW_FLAG = "view_flag";

    /**
     * Viewing time key
     *
     */
    public static final String PLAY_TIME = "play_time";

    /**
     * Reservation flag key
     *
     */
    public static final String RESERVATION_FLAG = "reservation_flg";

    /**
     * Key for Airing URI
     *
     */
    public static final String AIRING_URI = "AiringUri";

    /**
     * Key for Airing ID
     *
     */
    public static final String AIRING_ID = "AiringId";

    /**
     * Key for Program ID
     *
     */
    public static final String PROGRAM_ID = "ProgramId";

    /**
     * Key for Channel ID
     *
     */
    public static final String CHANNEL_ID = "ChannelId";

    /**
     * Signal type key
     *
     */
    public static final String SIGNAL_SOURCE = "signal_source";

    /**
     * Key for Input type
     *
     */
    public static final String INPUT_TYPE = "input_type";

    /**
     * Key for Event ID
     *
     */
    public static final String EVENT_ID = "event_id";

    /**
     * Program name key
     *
     */
    public static final String PROGRAM_NAME = "program_name";

    /**
     * Service name key
     *
     */
    public static final String SERVICE_NAME = "service_name";

    /**
     * Channel number key
     *
     */
    public static final String CHANNEL_NUMBER = "channel_number";

    /**
     * Service ID key
     *
     */
    public static final String SERVICE_ID = "serviceid";

    /**
     * Trip key
     *
     */
    public static final String TRIP = "trip";

    /**
     * Channel URI key
     *
     */
    public static final String CHANNEL_URI = "channel_uri";

    /**
     * Program Number Key
     *
     */
    public static final String PROGRAM_NUMBER = "program_number";

    /**
     * Start time of program key
     *
     */
    public static final String EVENT_START_TIME = "event_start_time";

    /**
     * Key for End time of program
     *
     */
    public static final String EVENT_END_TIME = "event_end_time";

    /**
     * Key for Types of reservation
     *
     */
    public static final String RESERVATION_TYPE = "reservation_type";

    /**
     * Reservation period key
     *
     */
    public static final String RESERVATION_PERIOD = "reservation_period";

    /**
     * Reservation rate key
     *
     */
    public static final String RESERVATION_RATE = "reservation_rate";

    /**
     * Recommendation category key
     *
     */
    public static final String RECOMMEND_CATEGORY = "recommend_category";

    /**
     * Recommend Reason key
     *
     */
    public static final String RECOMMEND_REASON = "recommend_reason";
}
