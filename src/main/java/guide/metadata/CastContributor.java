/*
 * Holds one cast entry as an action-log record, storing the name under "cast_contributor"; the
 * getter yields an empty string when that key is unset.
 */
package guide.metadata;

import actionlog.ActionLogRecord;

import java.util.Map;

public final class CastContributor extends ActionLogRecord {
    
    

    public CastContributor() {

    }

    public CastContributor(Map<String, Object> map) {
        super(map);
    }

    /**
     * Nombre del cast.
     */
    public String getCastContributor() {
        return getString("cast_contributor", "");
    }

    /**
     * Nombre del cast.
     */
    public void setCastContributor(String value) {
        put("cast_contributor", value);
    }
}
