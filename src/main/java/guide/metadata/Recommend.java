package guide.metadata;

import java.util.Map;

import actionlog.ActionLogRecord;

/**
 * Datos de recomendación.
 */
public final class Recommend extends ActionLogRecord {

    /**
     * Categories run from 0 to 5, but setRecommendCategory does not check this range.
     */
    public static final int CATEGORY_0 = 0;

    public static final int CATEGORY_1 = 1;

    public static final int CATEGORY_2 = 2;

    public static final int CATEGORY_3 = 3;

    public static final int CATEGORY_4 = 4;

    public static final int CATEGORY_5 = 5;

    /**
     * Tipo de recomendación: Programa.
     */
    public static final String TYPE_PROGRAM = "program";

    /**
     * Tipo de recomendación: Contribuidor.
     */
    public static final String TYPE_CONTRIBUTOR = "contributor";

    public Recommend() {

    }

    public Recommend(Map<String, Object> map) {
        super(map);
    }

    /**
     * Categoría de recomendación.
     */
    public int getRecommendCategory() {
        // This returns -1 when the key is absent, which lies outside every CATEGORY_ value and so
        // marks a missing category.
        return getInt("recommend_category", -1);
    }

    /**
     * Razonamiento de recomendación.
     */
    public String getRecommendReason() {
        return getString("recommend_reason", "");
    }

    /**
     * Visualización de razonamiento de recomendación.
     */
    public String getRecommendReasonV() {
        return getString("recommend_reason_v", "");
    }

    /**
     * Categoría de recomendación.
     */
    public void setRecommendCategory(int value) {
        // The value is stored as an int under the same key getRecommendCategory reads.
        put("recommend_category", value);
    }

    /**
     * Razonamiento de recomendación.
     */
    public void setRecommendReason(String value) {
        put("recommend_reason", value);
    }

    /**
     * Visualización de razonamiento de recomendación.
     */
    public void setRecommendReasonV(String value) {
        put("recommend_reason_v", value);
    }

}
