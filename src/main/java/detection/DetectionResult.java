/*
 * Carries the black-and-white grid a scan ran on together with the eight-slot corner arrays found
 * in it, so the points are read against that grid.
 */
package detection;

import java.util.List;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.ResultPoint;

public final class DetectionResult {

    public final BitMatrix bitMatrix;

    public final List<ResultPoint[]> rows;

    public DetectionResult(BitMatrix bitMatrix, List<ResultPoint[]> rows) {
        this.bitMatrix = bitMatrix;
        this.rows = rows;
    }

    public BitMatrix getBitMatrix() {

        return this.bitMatrix;
    }

    public List<ResultPoint[]> getRows() {

        return this.rows;
    }
}
