/*
 * Exposes a row-major byte array of luminance values, one byte per pixel, to ZXing as a
 * LuminanceSource; the matrix needs at least width times height bytes.
 */
package unnamed;

import com.google.zxing.LuminanceSource;

public final class ByteArrayLuminanceSource extends LuminanceSource {

	private final byte[] matrix;

	public ByteArrayLuminanceSource(byte[] matrix, int width, int height) {
		super(width, height);
		this.matrix = matrix;
	}
	
	@Override
	public byte[] getRow(int y, byte[] row) {

		if (y < 0 || y >= getHeight()) {
			throw new IllegalArgumentException("Requested row is outside the image: " + y);
		}
		
		int width = getWidth();
		
		// A missing or short buffer is replaced; a longer one is reused.
		if (row == null || row.length < width) {
			row = new byte[width];
		}
		// Row y starts at y times width, e.g. width 640 puts row 2 at 1280.
		int offset = y * width;
		System.arraycopy(matrix, offset, row, 0, width);
		return row;
	}

	@Override
	public byte[] getMatrix() {
		return matrix;
	}
}
