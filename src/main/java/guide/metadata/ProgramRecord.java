/*
 * Collects one program's identifiers plus optional recommendation, detail and airing parts into a
 * single action-log record. Each part setter keeps the part object in a public field and also
 * copies its entries into this record's own map, so the part's keys sit flat beside AiringId,
 * ChannelId and ProgramId. The part getters ignore those flattened keys and rebuild a new object
 * from the field.
 */
package guide.metadata;

import java.util.HashMap;
import java.util.Map;

import actionlog.ActionLogRecord;

/**
 * Datos de clave y valor por programa.
 */
public final class ProgramRecord extends ActionLogRecord {

    public Recommend recommend;
    public Detail detail;
    public Airing airing;

    public ProgramRecord() {

    }

    public ProgramRecord(Map<String, Object> map) {
        super(map);
    }

    /**
     * Obtiene AiringId
     */
    public String getAiringId() {
        return getString("AiringId", "");
    }

    /**
     * Obtiene ChannelId
     */
    public String getChannelId() {
        return getString("ChannelId", "");
    }

    /**
     * Obtiene ProgramId
     */
    public String getProgramId() {
        return getString("ProgramId", "");
    }


    /**
     * Returns a fresh Recommend built from the field's current entries, or null when the field is
     * unset, as it is for any record created from a map.
     */
    public Recommend getRecommend() {
        if (recommend == null) {
            return null;
        }
        HashMap<String, Object> map = new HashMap<>();
        recommend.copyTo(map);
        return new Recommend(map);
    }

    public Detail getDetail() {
        if (detail == null) {
            return null;
        }
        HashMap<String, Object> map = new HashMap<>();
        detail.copyTo(map);
        return new Detail(map);
    }

    public Airing getAiring() {
        if (airing == null) {
            return null;
        }
        HashMap<String, Object> map = new HashMap<>();
        airing.copyTo(map);
        return new Airing(map);
    }

    /**
     * Establece AiringId
     */
    public void setAiringId(String value) {
        put("AiringId", value);
    }

    /**
     * Establece ChannelId
     */
    public void setChannelId(String value) {
        put("ChannelId", value);
    }

    /**
     * Establece ProgramId
     */
    public void setProgramId(String value) {
        put("ProgramId", value);
    }

    /**
     * The value must be non-null because copyTo is called on it; its entries are copied once, so
     * later changes to it reach getRecommend but not the flattened keys.
     */
    public void setRecommend(Recommend value) {
        recommend = value;
        HashMap<String, Object> map = new HashMap<>();
        recommend.copyTo(map);
        putAll(map);
    }

    public void setDetail(Detail value) {
        detail = value;
        HashMap<String, Object> map = new HashMap<>();
        detail.copyTo(map);
        putAll(map);
    }

    public void setAiring(Airing value) {
        airing = value;
        HashMap<String, Object> map = new HashMap<>();
        airing.copyTo(map);
        putAll(map);
    }

}
