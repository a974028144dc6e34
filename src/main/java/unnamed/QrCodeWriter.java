/*
 * Turns a text into a square barcode bitmap. zxing's MultiFormatWriter encodes the contents into a
 * BitMatrix of the requested size. generate then copies the matrix row by row into an ARGB pixel
 * array, black for set modules and white for the rest, and builds the bitmap from it.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Draws a text as a square barcode bitmap (black modules on white) with zxing's writer.
 */
public class QrCodeWriter {

    private final String contents;
    private final String format;
    private final int dimension;

    /**
     * @param extras and type: unused, the contents are written as plain text ("TEXT_TYPE")
     * @param format the name of a zxing BarcodeFormat
     * @param dimension the width and height of the bitmap in pixels
     */
    public QrCodeWriter(String contents, Bundle extras, String type, String format, int dimension) {
        this.contents = contents;
        this.format = format;
        this.dimension = dimension;
    }

    public Bitmap generate() throws WriterException {
        // BarcodeFormat.valueOf throws IllegalArgumentException for a name that is not a zxing
        // format; the writer throws WriterException when it cannot encode the contents.
        BitMatrix matrix = new MultiFormatWriter().encode(contents, BarcodeFormat.valueOf(format), dimension, dimension);
        // The bitmap takes its size from the matrix, not from dimension, so it matches what the
        // writer returned.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major indexing matches setPixels' stride of width. With width 512, the
                // module at x 3, y 2 lands at index 2 * 512 + 3 = 1027.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
