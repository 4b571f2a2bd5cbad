package barcode.multi;

import java.util.Map;

import zxing.BinaryBitmap;
import zxing.DecodeHintType;
import zxing.NotFoundException;
import zxing.Result;

/**
 * Decodes every barcode found in one image rather than only the first.
 */
public interface MultipleBarcodeReader {
	Result[] decodeMultiple(BinaryBitmap image) throws NotFoundException;
	Result[] decodeMultiple(BinaryBitmap image, Map<DecodeHintType,?> hints) throws NotFoundException;
}
