/*
 * Contract for readers that return several barcodes from one image, throwing NotFoundException
 * when none are found; hints may be omitted.
 */
package barcode.multi;

import java.util.Map;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;

public interface MultipleBarcodeReader {
	Result[] decodeMultiple(BinaryBitmap image) throws NotFoundException;
	Result[] decodeMultiple(BinaryBitmap image, Map<DecodeHintType,?> hints) throws NotFoundException;
}
