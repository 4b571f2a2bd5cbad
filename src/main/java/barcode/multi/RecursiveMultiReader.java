/*
 * Finds several barcodes by decoding the image, then recursively decoding the strips left of,
 * above, right of and below the found barcode's bounding box. scanRecursive fills one shared list,
 * skips results whose text is already present, and carries each strip's offset so offsetResult can
 * store points in full-image coordinates. decodeMultiple starts at depth 0 with no offset and
 * throws NotFoundException when nothing decoded.
 */
package barcode.multi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

public final class RecursiveMultiReader implements MultipleBarcodeReader {

	/**
	 * A strip is searched only when it is more than this many pixels wide or tall.
	 */
	public static final int MIN_SIZE_TO_SPLIT = 100;

	/**
	 * Depths 0 through 4 are decoded, so there are at most five nested levels.
	 */
	public static final int MAX_DEPTH = 4;

	public static final Result[] EMPTY_RESULTS = new Result[0];

	public final Reader delegate;

	public RecursiveMultiReader(Reader delegate) {
		this.delegate = delegate;
	}

	@Override
	public Result[] decodeMultiple(BinaryBitmap image) throws NotFoundException {
		return decodeMultiple(image, null);
	}

	@Override
	public Result[] decodeMultiple(BinaryBitmap image, Map<DecodeHintType, ?> hints) throws NotFoundException {
		List<Result> results = new ArrayList<>();
		scanRecursive(image, hints, results, 0, 0, 0);
		if (results.isEmpty()) {
			throw NotFoundException.getNotFoundInstance();
		}
		return results.toArray(EMPTY_RESULTS);
	}


	public final void scanRecursive(BinaryBitmap image,
			Map<DecodeHintType, ?> hints,
			List<Result> results,
			int xOff,
			int yOff,
			int currentDepth) {

		//限制最大递归深度
		if (currentDepth > MAX_DEPTH) {
			return;
		}

		Result result;
		try {
			// Any ReaderException, including checksum and format failures, ends this branch
			// without recursing.
			result = delegate.decode(image, hints);
		} catch (ReaderException re) {
			//当前区域未能解码条码，直接返回
			return;
		}

		//检查当前区域中的图像，以及其相对于原始图像的偏移. 
		//检查是否结果已经包含此条码(避免重复条码出现，因为图像重叠).
		boolean alreadyFound = false;
		for (Result existingResult : results) {
			if (existingResult.getText().equals(result.getText())) {
				alreadyFound = true;
				break;
			}
		}
		
		// A duplicate is not added, yet its points still drive the recursion below.
		if (!alreadyFound) {
			results.add(offsetResult(result, xOff, yOff));
		}

		//获取条码的边界框
		ResultPoint[] points = result.getResultPoints();
		if (points == null || points.length == 0) {
			return;
		}

		// The box starts inverted, with min at the full size and max at 0, so the first non-null
		// point sets it.
		int width = image.getWidth();
		int height = image.getHeight();
		float minX = width;
		float minY = height;
		float maxX = 0.0f;
		float maxY = 0.0f;
		for (ResultPoint point : points) {
			if (point == null) {
				continue;
			}
			float x = point.getX();
			float y = point.getY();
			if (x < minX) {
				minX = x;
			}
			if (y < minY) {
				minY = y;
			}
			if (x > maxX) {
				maxX = x;
			}
			if (y > maxY) {
				maxY = y;
			}
		}

		//递归搜索左侧和上方区域
		if (minX > MIN_SIZE_TO_SPLIT) {
			// Left and top strips start at 0, so they keep the current offset.
			scanRecursive(image.crop(0, 0, (int) minX, height), hints, results, xOff, yOff,
					currentDepth + 1);
		}
		if (minY > MIN_SIZE_TO_SPLIT) {
			scanRecursive(image.crop(0, 0, width, (int) minY), hints, results, xOff, yOff,
					currentDepth + 1);
		}

		//递归搜索右侧和下方区域
		if (maxX < width - MIN_SIZE_TO_SPLIT) {
			// Example: width 500 and a box spanning x 150 to 300 give a left strip 150 wide and a
			// right strip 200 wide starting at 300, whose points get xOff + 300.
			int newXOff = xOff + (int) maxX;
			scanRecursive(image.crop((int) maxX, 0, width - (int) maxX, height), hints, results,
					newXOff, yOff, currentDepth + 1);
		}
		if (maxY < height - MIN_SIZE_TO_SPLIT) {
			int newYOff = yOff + (int) maxY;
			scanRecursive(image.crop(0, (int) maxY, width, height - (int) maxY), hints, results,
					xOff, newYOff, currentDepth + 1);
		}
	}


	/**
	 * Returns the same result when it has no points; otherwise returns a copy with every non-null
	 * point shifted and the metadata copied over.
	 */
	public static Result offsetResult(Result result, int xOff, int yOff) {
		ResultPoint[] oldPoints = result.getResultPoints();
		if (oldPoints == null) {
			return result;
		}
		ResultPoint[] newPoints = new ResultPoint[oldPoints.length];
		for (int i = 0; i < oldPoints.length; i++) {
			ResultPoint oldPoint = oldPoints[i];
			if (oldPoint != null) {
				newPoints[i] = new ResultPoint(oldPoint.getX() + xOff, oldPoint.getY() + yOff);
			}
		}

		Result newResult = new Result(result.getText(),
				result.getRawBytes(),
				result.getNumBits(),
				newPoints,
				result.getBarcodeFormat(),
				result.getTimestamp());
		newResult.putAllMetadata(result.getResultMetadata());
		return newResult;
	}

}
