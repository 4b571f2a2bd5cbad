/*
 * Wraps another Reader to find one barcode in part of an image. decode tries the top-left,
 * top-right, bottom-left and bottom-right quarters in that order, then a same-size window centred
 * on the image, and returns the first success. Each result's points are moved by its crop origin
 * through shiftPoints, which gives full-image coordinates.
 */
package barcode.multi;

import java.util.Map;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

public final class QuadrantReader implements Reader {
	public final Reader delegate;
	
	public QuadrantReader(Reader delegate) {
		this.delegate = delegate;
	}

	@Override
	public Result decode(BinaryBitmap image) throws NotFoundException, ChecksumException, FormatException {
		return decode(image, null);
	}

	@Override
	public Result decode(BinaryBitmap image, Map<DecodeHintType,?> hints)
			throws NotFoundException, ChecksumException, FormatException {
		int width = image.getWidth();
		int height = image.getHeight();
		// Halves round down: a 641-pixel width gives 320, so the last column falls in no quadrant.
		int halfWidth = width / 2;
		int halfHeight = height / 2;

		//获取图像的四个象限
		try {
			// Only NotFoundException moves on to the next area; checksum or format errors
			// propagate at once.
			return delegate.decode(image.crop(0, 0, halfWidth, halfHeight), hints);
		} catch (NotFoundException re) {
		}
		try {
			Result result = delegate.decode(image.crop(halfWidth, 0, halfWidth, halfHeight), hints);
			shiftPoints(result.getResultPoints(), halfWidth, 0);
			return result;
		} catch (NotFoundException re) {
		}
		try {
			Result result = delegate.decode(image.crop(0, halfHeight, halfWidth, halfHeight), hints);
			shiftPoints(result.getResultPoints(), 0, halfHeight);
			return result;
		} catch (NotFoundException re) {
		}
		try {
			Result result = delegate.decode(image.crop(halfWidth, halfHeight, halfWidth, halfHeight), hints);
			shiftPoints(result.getResultPoints(), halfWidth, halfHeight);
			return result;
		} catch (NotFoundException re) {
		}

		//从中间(半宽,半高)提取一个象限大小的图像
		int quarterWidth = halfWidth / 2;
		int quarterHeight = halfHeight / 2;
		// For a 640x480 image this is the 320x240 region at (160,120); a failure here reaches the
		// caller.
		BinaryBitmap center = image.crop(quarterWidth, quarterHeight, halfWidth, halfHeight);
		Result result = delegate.decode(center, hints);
		shiftPoints(result.getResultPoints(), quarterWidth, quarterHeight);
		return result;
	}

	
	@Override
	public void reset() {
		delegate.reset();
	}


	/**
	 * Overwrites non-null entries of the passed array in place; a null array and null entries are
	 * left alone.
	 */
	public static void shiftPoints(ResultPoint[] points, int dx, int dy) {
		if (points != null) {
			for (int i = 0; i < points.length; i++) {
				ResultPoint point = points[i];
				if (point != null) {
					points[i] = new ResultPoint(point.getX() + dx, point.getY() + dy);
				}
			}
		}
	}

}
