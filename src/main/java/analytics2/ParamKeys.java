/*
 * Logical parameter names used as map keys by hits, sessions and stores; KeyEncoder translates
 * them to wire names when a hit is sent.
 */
package analytics2;

/**
 * Names of hit parameters.
 */
public interface ParamKeys {

    static final String KEY_APP_NAME = "appName";
    static final String KEY_APP_VERSION = "appVersion";
    static final String KEY_LANGUAGE = "language";
    static final String KEY_LOCATION = "location";
    static final String KEY_SOFTWARE_VERSION = "softwareVersion";
    static final String KEY_VERSION = "version";
    static final String KEY_MODEL = "model";
    static final String KEY_NETWORK_TYPE = "networkType";
    static final String KEY_NETWORK_SPEED = "networkSpeed";
    /**
     * Same strings as Config.KEY_CLIENT_ID and Config.KEY_TRACKING_ID; the tracker stores the
     * client id under this key in both session and store.
     */
    static final String KEY_CLIENT_ID = "clientId";
    static final String KEY_DEVICE_ID = "deviceId";
    static final String KEY_REQUEST_ID = "requestId";
    static final String KEY_SESSION_ID = "sessionId";
    static final String KEY_TRACKING_ID = "trackingId";
    static final String KEY_ACTION = "action";
    static final String KEY_CATEGORY = "category";
    static final String KEY_ERROR_CODE = "errorCode";
    static final String KEY_HIT_TYPE = "hitType";
    static final String KEY_LABEL = "label";
    static final String KEY_STACK_TRACE = "stackTrace";
    static final String KEY_PAGE = "page";
    static final String KEY_EMPTY = "";
    /**
     * Equal to Hit.TITLE_PARAM, so a title set through Hit.setTitle is found under this key and
     * encoded by KeyEncoder.
     */
    static final String KEY_TITLE = "title";
    static final String KEY_TYPE = "type";
}
