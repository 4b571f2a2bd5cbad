/*
 * Models one broadcast airing as an action-log record whose values live in the inherited key-value
 * map under fixed string keys. Each setter writes one key and each getter reads it back with a
 * default: an empty string for text, 0 for the two times and -1 for the event id. The three genre
 * lists are stored as lists of plain maps built by Genre.toMaps, and Genre.fromMaps turns them
 * back into Genre objects on every read.
 */
package guide.metadata;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import actionlog.ActionLogRecord;

public final class Airing extends ActionLogRecord {

    public Airing() {

    }

    /**
     * Wraps an existing key-value map; ProgramRecord.getAiring uses this with a freshly filled
     * HashMap.
     */
    public Airing(Map<String, Object> map) {
        super(map);
    }

    /**
     * Establece ChannelUri
     */
    public void setChannelUri(String value) {
        put("channel_uri", value);
    }

    /**
     * Establece EventEndTime
     */
    public void setEventEndTime(long value) {
        put("event_end_time", value);
    }

    /**
     * Establece EventId
     */
    public void setEventId(int value) {
        put("event_id", value);
    }

    /**
     * Establece EventStartTime
     */
    public void setEventStartTime(long value) {
        put("event_start_time", value);
    }

    /**
     * Establece InputType
     */
    public void setInputType(String value) {
        put("input_type", value);
    }

    /**
     * Establece MetaGenres
     */
    public void setMetaGenres(@Nullable List<Genre> value) {
        // A null list returns early, so any meta_genres already stored stays in place; an empty
        // list instead stores an empty list of maps.
        if (value == null) {
            return;
        }

        // Genres are kept as one map per genre, so the record's map holds maps and lists rather
        // than Genre objects.
        put("meta_genres", Genre.toMaps(value));
    }

    /**
     * Establece ProgramName.
     */
    public void setProgramName(String value) {
        put("program_name", value);
    }

    /**
     * Establece ProgramNumber
     */
    public void setProgramNumber(String value) {
        put("program_number", value);
    }

    /**
     * Establece ServiceId
     */
    public void setServiceId(String value) {
        // The key is "serviceid" without an underscore, and getServiceId reads the same spelling,
        // so both must change together.
        put("serviceid", value);
    }

    /**
     * Establece ServiceName
     */
    public void setServiceName(String value) {
        put("service_name", value);
    }

    /**
     * Establece SiGenres
     */
    public void setSiGenres(@Nullable List<Genre> value) {
        if (value == null) {
            return;
        }

        put("si_genres", Genre.toMaps(value));
    }

    /**
     * Establece SignalSource
     */
    public void setSignalSource(String value) {
        put("signal_source", value);
    }

    /**
     * Establece Trip
     */
    public void setTrip(String value) {
        put("trip", value);
    }

    /**
     * Obtiene AiringUri
     */
    public String getAiringUri() {
        // Reads the capitalised "AiringUri" key that setAiringUri writes.
        return getString("AiringUri", "");
    }

    /**
     * Obtiene CanonicalGenres.
     */
    @NonNull
    public List<Genre> getCanonicalGenres() {
        // The unchecked cast relies on this key holding the list of maps that setCanonicalGenres
        // stores; any other value type fails here with a ClassCastException.
        List<Map<String, Object>> maps = (List<Map<String, Object>>) get("canonical_genres");
        if (maps == null) {
            // An absent key gives the immutable empty list, so callers must not add to the result.
            return Collections.emptyList();
        }
        return Genre.fromMaps(maps);
    }

    /**
     * Obtiene ChannelNumber
     */
    public String getChannelNumber() {
        return getString("channel_number", "");
    }

    /**
     * Obtiene ChannelUri
     */
    public String getChannelUri() {
        return getString("channel_uri", "");
    }

    /**
     * Obtiene EventEndTime
     */
    public long getEventEndTime() {
        // Unset yields 0, as getEventStartTime does, so a zero time can mean the key was never
        // written.
        return getLong("event_end_time", 0L);
    }

    /**
     * Obtiene EventId
     */
    public int getEventId() {
        // Unset yields -1, which keeps it apart from a stored event id of 0.
        return getInt("event_id", -1);
    }

    /**
     * Obtiene EventStartTime
     */
    public long getEventStartTime() {
        return getLong("event_start_time", 0L);
    }

    /**
     * Obtiene InputType
     */
    public String getInputType() {
        return getString("input_type", "");
    }

    /**
     * Obtiene MetaGenres
     */
    @NonNull
    public List<Genre> getMetaGenres() {
        List<Map<String, Object>> maps = (List<Map<String, Object>>) get("meta_genres");
        if (maps == null) {
            return Collections.emptyList();
        }
        return Genre.fromMaps(maps);
    }

    /**
     * Obtiene ProgramName
     */
    public String getProgramName() {
        return getString("program_name", "");
    }

    /**
     * Obtiene ProgramNumber
     */
    public String getProgramNumber() {
        return getString("program_number", "");
    }

    /**
     * Obtiene ServiceId
     */
    public String getServiceId() {
        return getString("serviceid", "");
    }

    /**
     * Obtiene ServiceName
     */
    public String getServiceName() {
        return getString("service_name", "");
    }

    /**
     * Obtiene SiGenres
     */
    @NonNull
    public List<Genre> getSiGenres() {
        List<Map<String, Object>> maps = (List<Map<String, Object>>) get("si_genres");
        if (maps == null) {
            return Collections.emptyList();
        }
        return Genre.fromMaps(maps);
    }

    /**
     * Obtiene SignalSource
     */
    public String getSignalSource() {
        return getString("signal_source", "");
    }

    /**
     * Obtiene Trip
     */
    public String getTrip() {
        return getString("trip", "");
    }

    /**
     * Establece AiringUri
     */
    public void setAiringUri(String value) {
        put("AiringUri", value);
    }

    /**
     * Establece CanonicalGenres.
     */
    public void setCanonicalGenres(@Nullable List<Genre> value) {
        if (value == null) {
            return;
        }

        put("canonical_genres", Genre.toMaps(value));
    }

    /**
     * Establece ChannelNumber
     */
    public void setChannelNumber(String value) {
        put("channel_number", value);
    }

}
