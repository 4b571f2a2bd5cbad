/*
 * Runs barcode readers and a pattern scanner on synthetic pages. page draws the given matrices
 * onto a white ARGB pixel array and wraps it in a HybridBinarizer bitmap, which each test hands to
 * a reader or to PatternScanner.detect. Then it checks the decoded texts, the result points, a
 * refusal on an empty page, or the rows that were found.
 */
package barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import barcode.maxicode.MaxiCodeReader;
import barcode.multi.QuadrantReader;
import barcode.multi.RecursiveMultiReader;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.pdf417.PDF417Writer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import detection.DetectionResult;
import detection.PatternScanner;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;

public class BarcodeReadersTest {

    /** Draws the given matrices side by side on a white page, as an image a reader gets. */
    private static BinaryBitmap page(int width, int height, BitMatrix... codes) {
        // Pixels are row-major: the pixel at (x, y) is at index y * width + x.
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, 0xFFFFFFFF);
        int left = 0;
        // The codes sit in a row at the top, each starting where the last one ended. The page must
        // be at least as wide as their total width and as tall as the tallest code; two 200-wide
        // codes need a width of 400.
        for (BitMatrix code : codes) {
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    if (code.get(x, y)) {
                        pixels[y * width + left + x] = 0xFF000000;
                    }
                }
            }
            left += code.getWidth();
        }
        return new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
    }

    @Test
    public void multiReaderFindsEveryCodeOnThePage() throws Exception {
        QRCodeWriter writer = new QRCodeWriter();
        BinaryBitmap image = page(400, 200, writer.encode("first", BarcodeFormat.QR_CODE, 200, 200),
                writer.encode("second", BarcodeFormat.QR_CODE, 200, 200));
        Set<String> found = new HashSet<>();
        // Compares the texts as sets, so the order in which the two codes are found does not
        // matter.
        for (Result result : new RecursiveMultiReader(new QRCodeReader()).decodeMultiple(image)) {
            found.add(result.getText());
        }
        assertEquals(new HashSet<>(Arrays.asList("first", "second")), found);
    }

    @Test
    public void quadrantReaderFindsACodeInOneQuarter() throws Exception {
        // The 200x200 code fills the top-left quarter of the 400x400 page.
        BinaryBitmap image = page(400, 400, new QRCodeWriter().encode("corner", BarcodeFormat.QR_CODE, 200, 200));
        Result result = new QuadrantReader(new QRCodeReader()).decode(image);
        assertEquals("corner", result.getText());
        // points are given in the whole page's coordinates
        assertTrue(result.getResultPoints()[0].getX() < 200);
    }

    @Test(expected = NotFoundException.class)
    public void readersRefuseAPageWithoutACode() throws Exception {
        // With no matrices, the page is all white.
        new MaxiCodeReader().decode(page(100, 100));
    }

    @Test
    public void patternScannerLocatesAPdf417Symbol() throws Exception {
        BitMatrix code = new PDF417Writer().encode("scanner", BarcodeFormat.PDF_417, 300, 100);
        // The code is drawn at the top-left, so the 20-pixel margin lies only to its right and
        // below it.
        DetectionResult result = PatternScanner.detect(page(code.getWidth() + 20, code.getHeight() + 20, code), null, false);
        assertFalse(result.getRows().isEmpty());
        assertEquals(8, result.getRows().get(0).length);
    }
}
