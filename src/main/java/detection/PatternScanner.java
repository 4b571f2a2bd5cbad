/*
 * Finds start and stop guard patterns in a black-and-white grid and returns their corner points.
 * detect gets the grid and calls findRowPatterns, and if nothing is found it retries on a copy
 * turned 180 degrees. findRowPatterns calls findRowCandidates repeatedly, which runs
 * findSidePattern once with the start widths and once with the stop widths, starting the second
 * search at the first one's top-right corner. findSidePattern steps down the rows calling
 * findGuardPattern, which slides along one pixel row and scores black/white run lengths with
 * computeVariance. All methods are static, and the only data they share is the constants.
 */
package detection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;

public final class PatternScanner {

    /**
     * Highest computeVariance score (total deviation per pixel) at which a window of runs still
     * counts as a match.
     */
    public static final float MAX_AVG_VARIANCE = 0.42f;
    /**
     * Fraction of one scaled unit by which a single run may differ from its reference width before
     * the whole window is rejected.
     */
    public static final float MAX_INDIVIDUAL_VARIANCE = 0.8f;
    /**
     * Most pixels findGuardPattern steps left while its start pixel is black, so the scan can
     * begin at the left end of a black run that starts a little before the given x.
     */
    public static final int MIN_SKIP = 3;
    public static final int MAX_DRIFT = 5;
    public static final int MAX_MISSES = 25;
    public static final int ROW_STEP = 5;
    public static final int MIN_PATTERN_WIDTH = 10;
    /**
     * Slots the start pattern's top-left, top-right, bottom-left and bottom-right points take in
     * the eight-slot row array: the outer edge goes to 0 and 1, the inner edge to 4 and 5.
     */
    public static final int[] LEFT_ROW_INDICES = {0, 4, 1, 5};
    /**
     * Stop pattern slots: its right edge goes to 2 and 3 and its left edge to 6 and 7, so slots 0
     * to 3 hold the outer box of the row.
     */
    public static final int[] RIGHT_ROW_INDICES = {6, 2, 7, 3};
    /**
     * Reference run widths, black run first and then alternating, which computeVariance scales to
     * the observed pixel total.
     */
    public static final int[] START_PATTERN_WIDTHS = {8, 1, 1, 1, 1, 1, 1, 3};
    public static final int[] STOP_PATTERN_WIDTHS = {7, 1, 1, 3, 1, 1, 1, 2, 1};

    /**
     * Writes source[i] to target[indices[i]]; source needs at least indices.length entries, and a
     * null entry overwrites its slot with null.
     */
    public static void placeColumns(ResultPoint[] target, ResultPoint[] source, int[] indices) {

        for (int i = 0; i < indices.length; i++) {
            target[indices[i]] = source[i];
        }
    }

    /**
     * Returns every row found when advance is true, else at most one. After a hit, the next search
     * starts at that row's stop-pattern top-right corner, looking further right. A miss right
     * after a hit restarts at x 0 below the lowest bottom corner seen so far, and any other miss
     * ends the scan.
     */
    public static List<ResultPoint[]> findRowPatterns(boolean advance, BitMatrix grid) {

        ArrayList list = new ArrayList();
        int y = 0;
        int x = 0;
        boolean found = false;

        while (true) {
            if (y < grid.getHeight()) {
                ResultPoint[] row = findRowCandidates(grid, y, x);
                // A row counts if the start pattern's top-left or the stop pattern's bottom-right
                // point is set; findSidePattern sets or clears all four points of a pattern
                // together.
                if (row[0] != null || row[3] != null) {
                    list.add(row);
                    if (!advance) {
                        return list;
                    }

                    // If there is no stop pattern the start pattern must have been found, so its
                    // top-right point in slot 4 is set.
                    if (row[2] != null) {
                        x = (int) row[2].getX();
                        y = (int) row[2].getY();
                    } else {
                        x = (int) row[4].getX();
                        y = (int) row[4].getY();
                    }

                    found = true;
                    continue;
                }

                if (found) {
                    // continue searching below the lowest point found so far
                    Iterator iter = list.iterator();

                    while (iter.hasNext()) {
                        ResultPoint[] match = (ResultPoint[]) iter.next();

                        if (match[1] != null) {
                            y = (int) Math.max(y, match[1].getY());
                        }

                        if (match[3] != null) {
                            y = Math.max(y, (int) match[3].getY());
                        }
                    }

                    // Example: if the lowest bottom corner is at y 120 and the failed search began
                    // above it, the next search starts at row 125, x 0.
                    y += 5;
                    x = 0;
                    found = false;
                    continue;
                }
            }

            // Reached when y is past the grid or a search fails without a hit just before it; an
            // image with no match gives an empty list.
            return list;
        }
    }

    /**
     * The returned grid is the one the points were found in, so after the retry the points are in
     * rotated coordinates; getBlackMatrix can throw NotFoundException.
     */
    public static DetectionResult detect(BinaryBitmap source, Map<DecodeHintType, ?> hints, boolean advance) throws NotFoundException {

        BitMatrix grid = source.getBlackMatrix();
        List rows = findRowPatterns(advance, grid);

        if (rows.isEmpty()) {
            // retry on the grid turned upside down
            grid = grid.clone();
            grid.rotate180();
            rows = findRowPatterns(advance, grid);
        }

        return new DetectionResult(grid, rows);
    }

    /**
     * Scans row y from index up to limitX for consecutive runs whose widths fit pattern and
     * returns {startX, endX}, or null; counts is scratch space of pattern.length entries supplied
     * by the caller and reset here.
     */
    public static int[] findGuardPattern(BitMatrix grid, int index, int y, int limitX, int[] pattern, int[] counts) {

        Arrays.fill(counts, 0, counts.length, 0);
        int checked = 0;

        while (grid.get(index, y) && index > 0 && checked++ < MIN_SKIP) {
            index--;
        }

        int matchCount = 0;
        int total = pattern.length;
        int start = index;
        boolean pixel = false;

        // counts[matchCount] holds the length of the current run, and pixel flips at each colour
        // change, so even slots count black runs and odd slots white runs.
        for (index = start; index < limitX; index++) {
            if (grid.get(index, y) != pixel) {
                counts[matchCount]++;
            } else {
                // The window is full when the run that just ended fills the last slot the pattern
                // has.
                if (matchCount == total - 1) {
                    float matchScore = computeVariance(counts, pattern);
                    if (matchScore < MAX_AVG_VARIANCE) {
                        return new int[]{start, index};
                    }

                    // On no match, drop the first black and white runs and move start past them,
                    // keeping black first. Example with eight runs: slots 2..7 move to 0..5, slots
                    // 6 and 7 are zeroed, and counting goes on in slot 6.
                    start += counts[0] + counts[1];
                    int copyCount = matchCount - 1;
                    System.arraycopy(counts, 2, counts, 0, copyCount);
                    counts[matchCount - 1] = 0;
                    counts[matchCount] = 0;
                    matchCount--;
                } else {
                    matchCount++;
                }

                counts[matchCount] = 1;
                pixel = !pixel;
            }
        }

        // A window still open at limitX is scored too, and its end is the last pixel scanned.
        if (matchCount == total - 1 && computeVariance(counts, pattern) < MAX_AVG_VARIANCE) {
            return new int[]{start, index - 1};
        } else {
            return null;
        }
    }

    /**
     * Tries pattern from startX on every fifth row from startY. On a hit it climbs to the topmost
     * matching row and then follows the pattern down, returning top-left, top-right, bottom-left
     * and bottom-right points, or four nulls if the pattern spans fewer than 10 rows.
     */
    public static ResultPoint[] findSidePattern(BitMatrix grid, int height, int width, int startY, int startX, int[] pattern) {

        ResultPoint[] result = new ResultPoint[4];
        int foundStart = startY;
        boolean matched = false;
        // Scratch buffer for run lengths, reused by every findGuardPattern call in this method.
        int[] pattern_info = new int[pattern.length];

        int[] initResult;
        while (foundStart < height) {
            initResult = findGuardPattern(grid, startX, foundStart, width, pattern, pattern_info);
            if (initResult != null) {
                // move up while the pattern is still found on the rows above
                while (foundStart > 0) {
                    int[] newResult = findGuardPattern(grid, startX, --foundStart, width, pattern, pattern_info);
                    if (newResult == null) {
                        // Go back to the last row that still matched.
                        foundStart++;
                        break;
                    }

                    initResult = newResult;
                }

                result[0] = new ResultPoint((float) initResult[0], (float) foundStart);
                result[1] = new ResultPoint((float) initResult[1], (float) foundStart);
                matched = true;
                break;
            }
            foundStart += 5;
        }

        int endRow = foundStart + 1;

        if (matched) {
            initResult = new int[]{(int) result[0].getX(), (int) result[1].getX()};
            int not_found_count = 0;

            // follow the pattern downwards, allowing a limited number of missed rows
            while (endRow < height) {
                int[] newResult = findGuardPattern(grid, initResult[0], endRow, width, pattern, pattern_info);
                // A row extends the pattern only if both of its edges are within 4 pixels of the
                // last accepted row; the row scan starts at the last accepted left edge.
                if (newResult != null && Math.abs(initResult[0] - newResult[0]) < 5 && Math.abs(initResult[1] - newResult[1]) < 5) {
                    initResult = newResult;
                    not_found_count = 0;
                    endRow++;
                } else {
                    // The count is checked before it is raised, so the 27th miss in a row ends the
                    // walk; any hit resets it.
                    if (not_found_count > 25) {
                        break;
                    }

                    not_found_count++;
                    endRow++;
                }
            }

            // Steps back over the trailing misses to the last accepted row. Example: with the last
            // hit on row 100, 26 misses leave endRow at 127 when the loop breaks, and 127 - 27 =
            // 100.
            endRow -= not_found_count + 1;
            result[2] = new ResultPoint((float) initResult[0], (float) endRow);
            result[3] = new ResultPoint((float) initResult[1], (float) endRow);
        }

        // When nothing matched, endRow is only one past foundStart, so this check also leaves the
        // result all null.
        if (endRow - foundStart < 10) {
            Arrays.fill(result, null);
        }

        return result;
    }

    /**
     * Fills the eight-slot array. The start pattern is searched from (x, y), and the stop pattern
     * from the start pattern's top-right point when one was found, so the stop pattern is sought
     * to its right from its top row.
     */
    public static ResultPoint[] findRowCandidates(BitMatrix grid, int y, int x) {

        int height = grid.getHeight();
        int width = grid.getWidth();
        ResultPoint[] candidates = new ResultPoint[8];
        placeColumns(candidates, findSidePattern(grid, height, width, y, x, START_PATTERN_WIDTHS), LEFT_ROW_INDICES);
        if (candidates[4] != null) {
            x = (int) candidates[4].getX();
            y = (int) candidates[4].getY();
        }

        placeColumns(candidates, findSidePattern(grid, height, width, y, x, STOP_PATTERN_WIDTHS), RIGHT_ROW_INDICES);
        return candidates;
    }

    /**
     * Scales reference to the observed total and returns the sum of absolute differences divided
     * by the observed pixel total. It returns infinity if there are fewer pixels than reference
     * units or any run is off by more than 0.8 units. Example: reference {8,1,1,1,1,1,1,3} (17)
     * and observed {17,2,2,2,2,2,2,5} (34) give unit 2, two deviations of 1, and a score of 2/34 ≈
     * 0.059.
     */
    public static float computeVariance(int[] observed, int[] reference) {

        int total = observed.length;
        int observedTotal = 0;
        int referenceTotal = 0;

        for (int ix = 0; ix < total; ix++) {
            observedTotal += observed[ix];
            referenceTotal += reference[ix];
        }

        if (observedTotal < referenceTotal) {
            return Float.POSITIVE_INFINITY;
        } else {
            float totalFloat = (float) observedTotal;
            float unit = totalFloat / referenceTotal;
            float maxIndividualVariance = MAX_INDIVIDUAL_VARIANCE * unit;
            float totalVariance = 0.0F;

            for (int i = 0; i < total; i++) {
                int match = observed[i];
                float scaledReference = reference[i] * unit;
                float deviation;
                if ((float) match > scaledReference) {
                    deviation = (float) match - scaledReference;
                } else {
                    deviation = scaledReference - (float) match;
                }

                if (deviation > maxIndividualVariance) {
                    return Float.POSITIVE_INFINITY;
                }

                totalVariance += deviation;
            }

            return totalVariance / totalFloat;
        }
    }
}
