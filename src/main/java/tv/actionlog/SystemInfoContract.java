package tv.actionlog;

import android.net.Uri;

/**
 * @hide
 */
public final class SystemInfoContract {

    /**
     * @hide
     */
    public static final String PLATFORM_PROVIDER_AUTHORITY = "com.draratro.dtv.interactivetvutil.systeminfo.TPlatformCP";

    /**
     * @hide
     */
    public static final class GeneralTable {
        /**
         * @hide
         */
        public static final String TABLE_NAME = "table_general";

        /**
         * @hide
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + PLATFORM_PROVIDER_AUTHORITY + "/" + TABLE_NAME);

        /**
         * @hide
         */
        public static final String WHERE_ID = "id='1'";

        /**
         * @hide
         */
        public static final String COLUMN_ID = "id";

        /**
         * @hide
         */
        public static final String COLUMN_CID = "cid";

        /**
         * @hide
         */
        public static final String COLUMN_PERSISTENT_CID = "persistent_cid";

        /**
         * @hide
         */
        public static final String COLUMN_PP_URL = "pp_url";

        /**
         * @hide
         */
        public static final String COLUMN_IPL = "ipl";
    }
}
