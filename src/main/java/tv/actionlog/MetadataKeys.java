package tv.actionlog;

/**
 * Metadata key Class
 *
 */
public final class MetadataKeys {

    /**
     * Airing ID
     */
    public static final String AIRING_ID = "AiringId";

    /**
     * Channel ID
     */
    public static final String CHANNEL_ID = "ChannelId";

    /**
     * Program ID
     */
    public static final String PROGRAM_ID = "ProgramId";

    /**
     * Channel number
     */
    public static final String CHANNEL_NUMBER = "ChannelNumber";

    /**
     * Service name
     */
    public static final String SERVICE_NAME = "ServiceName";

    /**
     * Event ID
     */
    public static final String EVENT_ID = "EventId";

    /**
     * Program name
     */
    public static final String PROGRAM_NAME = "ProgramName";

    /**
     * Start time
     */
    public static final String START_TIME = "StartTime";

    /**
     * End time
     */
    public static final String END_TIME = "EndTime";

    /**
     * Length
     */
    public static final String LENGTH = "Length";

    /**
     * Genre
     */
    public static final String GENRE = "Genre";

    /**
     * External input
     */
    public static final String EXTERNAL_INPUT = "ExternalInput";

    /**
     * Metadata genres
     */
    public static final String META_GENRES = "meta_genres";
}
