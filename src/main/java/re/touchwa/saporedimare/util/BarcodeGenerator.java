/*
 * One shared instance maps the setup's numeric barcode type to a ZXing format and paints the
 * encoded matrix into a black-on-white bitmap. The type-number overload converts the number, then
 * calls the format overload.
 */
package re.touchwa.saporedimare.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Draws a card or coupon code as a barcode bitmap with ZXing.
 */
public class BarcodeGenerator {
    private static BarcodeGenerator mInstance;

    /**
     * The context is not used; the instance has no state.
     */
    public static synchronized BarcodeGenerator getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new BarcodeGenerator();
        }
        return mInstance;
    }

    /**
     * The setup's barcode type numbers: 0 EAN-13, 1 Code 128, 2 QR code, 3 Code 39, 4 EAN-8.
     */
    public static BarcodeFormat formatOfType(int type) {
        // Type 1 and any number outside 0 to 4 give Code 128.
        switch (type) {
            case 0: return BarcodeFormat.EAN_13;
            case 2: return BarcodeFormat.QR_CODE;
            case 3: return BarcodeFormat.CODE_39;
            case 4: return BarcodeFormat.EAN_8;
            default: return BarcodeFormat.CODE_128;
        }
    }

    public Bitmap encodeAsBitmap(String contents, int type, int width, int height) throws WriterException {
        return encodeAsBitmap(contents, formatOfType(type), width, height);
    }

    public Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        // The matrix may differ from the requested size, so every later step uses its own width
        // and height; contents the format cannot encode, such as letters for EAN-13, make encode
        // throw.
        BitMatrix matrix = new MultiFormatWriter().encode(contents, format, width, height);
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // Row-major index: with width 300, module (5, 2) lands at 2 * 300 + 5 = 605; set
                // modules are black, the rest white.
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, matrix.getWidth(), 0, 0, matrix.getWidth(), matrix.getHeight());
        return bitmap;
    }
}
