package guide.metadata;

import java.util.Map;

import actionlog.ActionLogRecord;

/**
 * Modelo que describe una palabra clave.
 */
public final class Keyword extends ActionLogRecord {

    public Keyword() {

    }

    public Keyword(Map<String, Object> map) {
        super(map);
    }

    /**
     * Keyword
     */
    public String getKeyword() {
        // An absent key reads as an empty string, and the other getters share this default.
        return getString("keyword", "");
    }

    /**
     * Fuente de keyword
     */
    public String getKeywordSrc() {
        return getString("keyword_src", "");
    }

    /**
     * Detalle de keyword
     */
    public String getKeywordDetail() {
        return getString("keyword_detail", "");
    }

    /**
     * Palabra clave.
     */
    public void setKeyword(String value) {
        // The setter writes the same key the getter reads, so both must change together.
        put("keyword", value);
    }

    /**
     * Fuente de keyword.
     */
    public void setKeywordSrc(String value) {
        put("keyword_src", value);
    }

    /**
     * Detalle de keyword.
     */
    public void setKeywordDetail(String value) {
        put("keyword_detail", value);
    }

}
