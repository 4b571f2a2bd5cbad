package detection;

import java.util.List;

import fc.b_2;
import yb.t_2;

/**
 * Holds the grid that was searched and the 8-slot hits, whose coordinates refer to that grid.
 */
public final class DetectionResult {

    public final b_2 bitMatrix;

    public final List<t_2[]> rows;

    public DetectionResult(b_2 bitMatrix, List<t_2[]> rows) {
        this.bitMatrix = bitMatrix;
        this.rows = rows;
    }

    public b_2 getBitMatrix() {

        return this.bitMatrix;
    }

    public List<t_2[]> getRows() {

        return this.rows;
    }
}
