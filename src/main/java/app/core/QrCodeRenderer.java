/*
 * Renders text as a black-and-white QR bitmap with ZXing, optionally centres a scaled logo on it,
 * and shows the result in an image view. showQrCode always asks for the logo; drawQrCode builds
 * the pixels, and overlayBitmap composites the logo.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.draratro.dtv.promos.R;

import java.util.HashMap;

public class QrCodeRenderer {
    public static void showQrCode(Context context, String url, int width, int height, int overlayWidth, ImageView imageview) {
        drawQrCode(context, url, width, height, true, overlayWidth, imageview);
    }

    public static void drawQrCode(Context context, String url, int width, int height, boolean insertLogo, int logoWidth, ImageView imageview) {
        Bitmap bitmap = null;
        try {
            HashMap<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 1);
            // High error correction lets the code still scan while the logo covers its centre.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H); // H = 30% damage

            QRCodeWriter bitMatrixWriter = new QRCodeWriter();
            BitMatrix bitMatrix = bitMatrixWriter.encode(
                    url, BarcodeFormat.QR_CODE,
                    width, height,
                    hints);

            // The writer can return a matrix larger than requested, so the bitmap follows the
            // matrix size.
            int matrixWidth = bitMatrix.getWidth();
            int matrixHeight = bitMatrix.getHeight();

            bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);

            for (int i = 0; i < matrixHeight; i++) {
                for (int j = 0; j < matrixWidth; j++) {
                    // BitMatrix takes x then y, so j is the column and i the row.
                    boolean shouldColor = bitMatrix.get(j, i);
                    if (shouldColor) {
                        bitmap.setPixel(j, i, 0xFF000000); // black
                    } else {
                        bitmap.setPixel(j, i, 0xFFFFFFFF); // white
                    }
                }
            }
        } catch (WriterException e) {
            //Create an empty bitmap
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        if (null != bitmap) {
            if (insertLogo) {
                //Overlaying QR code with logo
                Bitmap overlayBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_sonyqrcode);

                int overlayBitmapWidth = logoWidth;
                // Height keeps the logo's aspect ratio: a 200x100 logo scaled to width 80 becomes
                // 80 / 2.0 = 40 pixels tall.
                int overlayBitmapHeight = Math.round((float) overlayBitmapWidth / ((float) overlayBitmap.getWidth() / (float) overlayBitmap.getHeight()));
                overlayBitmap = Bitmap.createScaledBitmap(overlayBitmap, overlayBitmapWidth, overlayBitmapHeight, false);

                bitmap = overlayBitmap(bitmap, overlayBitmap);
            }

            // Clips the drawn image to the view's outline.
            imageview.setClipToOutline(true);
            imageview.setImageBitmap(bitmap);
        }
    }

    public static Bitmap overlayBitmap(Bitmap bitmap1, Bitmap bitmap2) {
        int height = bitmap1.getHeight();
        int width = bitmap1.getWidth();
        Bitmap overlappedBitmap = Bitmap.createBitmap(width, height, bitmap1.getConfig()); // same config as the base bitmap
        android.graphics.Canvas canvas = new android.graphics.Canvas(overlappedBitmap);
        canvas.drawBitmap(bitmap1, new Matrix(), null);
        // Integer division centres the overlay: a 300-pixel code with an 80-pixel logo places it
        // at 110, 110.
        canvas.drawBitmap(bitmap2, (width - bitmap2.getWidth()) / 2, (height - bitmap2.getHeight()) / 2, null); //centering overlayed bitmap on base
        return overlappedBitmap;
    }
}
