package guide.metadata;

import java.util.Map;

import actionlog.ActionLogRecord;

/**
 * Modelo que describe un contenido de servicio.
 */
public final class ServiceContent extends ActionLogRecord {

    public ServiceContent() {

    }

    public ServiceContent(Map<String, Object> map) {
        super(map);
    }

    /**
     * Obtiene el ID del contenido.
     */
    public String getSrvcontContentId() {
        // An absent key reads as an empty string, as with the other getters.
        return getString("srvcont_content_id", "");
    }

    /**
     * Obtiene el tipo de contenido.
     */
    public String getSrvcontContentType() {
        return getString("srvcont_content_type", "");
    }

    /**
     * Obtiene el identificador del servicio.
     */
    public String getSrvcontServiceId() {
        return getString("srvcont_service_id", "");
    }

    /**
     * Establece el ID del contenido.
     */
    public void setSrvcontContentId(String value) {
        // Keys carry the srvcont_ prefix, and getters and setters must use the same spelling.
        put("srvcont_content_id", value);
    }

    /**
     * Establece el tipo de contenido.
     */
    public void setSrvcontContentType(String value) {
        put("srvcont_content_type", value);
    }

    /**
     * Establece el identificador del servicio.
     */
    public void setSrvcontServiceId(String value) {
        put("srvcont_service_id", value);
    }

}
