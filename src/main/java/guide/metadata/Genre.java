package guide.metadata;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import actionlog.ActionLogRecord;

public final class Genre extends ActionLogRecord {

    public Genre() {

    }

    public Genre(Map<String, Object> map) {
        super(map);
    }

    /**
     * Convierte una lista de mapas a una lista de Genres.
     */
    @NonNull
    public static List<Genre> fromMaps(@NonNull List<Map<String, Object>> maps) {
        // A null list throws NullPointerException, and an empty list gives an empty result.
        List<Genre> list = new ArrayList<>();
        for (Map<String, Object> each : maps) {
            list.add(new Genre(each));
        }
        return list;
    }

    /**
     * Convierte una lista de Genres a un lista de mapas.
     */
    @NonNull
    public static List<Map<String, Object>> toMaps(@Nullable List<Genre> genres) {
        // Unlike fromMaps, this accepts a null list and returns an empty list for it.
        List<Map<String, Object>> list = new ArrayList<>();
        if (genres != null) {
            for (Genre genre : genres) {
                // Each genre goes into its own new map, so the result holds plain maps, not Genre
                // objects.
                HashMap<String, Object> map = new HashMap<>();
                genre.copyTo(map);
                list.add(map);
            }
        }
        return list;
    }

    /**
     * Nivel 1 del género.
     */
    public String getGenreMajor() {
        return getString("genre_major", "");
    }

    /**
     * Nivel 2 del género.
     */
    public String getGenreMinor() {
        return getString("genre_minor", "");
    }

    /**
     * Nivel 1 del género.
     */
    public void setGenreMajor(String value) {
        put("genre_major", value);
    }

    /**
     * Nivel 2 del género.
     */
    public void setGenreMinor(String value) {
        put("genre_minor", value);
    }

}
