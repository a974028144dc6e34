/*
 * Static Android image helpers that load, center-crop, scale and EXIF-rotate bitmaps, and convert
 * between bitmaps, base64 JPEG text and app-private files. They also name those files and render
 * QR codes carrying an encrypted ID. saveBase64Image chains decodeBase64Image into
 * saveBitmapToInternal, and the EXIF methods resolve content URIs through getRealPathFromUri when
 * hasPermission is true. decodeBase64Image keeps its last bytes and bitmap in static fields and
 * recycles the old bitmap on each call. generateQrCode needs AppConfig.getInstance to have run so
 * that its keys are set.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    /**
     * Used only by decodeBase64Image. cachedBitmap is the very object it last returned, so a
     * caller's bitmap is recycled by the next decode.
     */
    private static byte[] cachedBytes;
    private static Bitmap cachedBitmap;

    /**
     * Used only by encodeJpegBase64; saveBitmapToInternal writes at a fixed quality of 90.
     */
    private static int jpegQuality = 75; // Quality from 0 to 100


    /**
     * Returns base64 jpeg encoded bitmap
     * bitmap.compress function can be processor intensive operation - beware
     */
    public static String encodeJpegBase64(Bitmap bitmap) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, baos);
        byte[] byteArray = baos.toByteArray();
        // Base64.DEFAULT breaks the text into 76-character lines, so any result longer than that
        // contains newlines.
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }


    /**
     * 画像読み込み
     */
    public static Bitmap loadSquareBitmap(String photoPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Starts at 0 because the loop increments before decoding, so tries run from sample size 1
        // (full size) up to 10. The decoder rounds other values down to a power of two, so 3 acts
        // as 2.
        options.inSampleSize = 0;
        boolean loaded = false;
        Bitmap output = null;

        // Stops once a square is cut, after the try at sample size 10, or at the first failure
        // that is not out of memory. output stays null if no size fits.
        while (!loaded && options.inSampleSize < 10) {
            options.inSampleSize++;
            options.inJustDecodeBounds = false;

            try {
                Bitmap bitmap = BitmapFactory.decodeFile(photoPath, options);
                // decodeFile returns null for a missing or undecodable file. The getHeight call
                // then throws into the Exception branch, which ends the loop with null.
                int orientedHeight = bitmap.getHeight();
                int orientedWidth = bitmap.getWidth();

                // too large images are retried with a bigger sample size
                if (orientedHeight < 2048 && orientedWidth < 2048) {
                    // Both sides must be under 2048: a 4000x3000 photo fails at sample size 1 and
                    // fits at sample size 2 as 2000x1500.
                    if (orientedHeight >= orientedWidth) {
                        // Center crop: a 1000x1500 portrait gives delim 250, so rows 250 to 1249
                        // form the 1000x1000 square. The landscape branch does the same across
                        // columns.
                        int delim = (orientedHeight - orientedWidth) / 2;
                        output = Bitmap.createBitmap(bitmap, 0, delim, orientedWidth, orientedWidth, null, true);
                    } else {
                        int delim = (orientedWidth - orientedHeight) / 2;
                        output = Bitmap.createBitmap(bitmap, delim, 0, orientedHeight, orientedHeight, null, true);
                    }
                    loaded = true;
                }
            } catch (Exception e) {
                output = null;
                e.printStackTrace();
                // Failures other than out of memory end the loop at once instead of trying a
                // larger sample size.
                break;
            } catch (OutOfMemoryError e) {
                // Retried with the next sample size.
                output = null;
                e.printStackTrace();
            }
        }

        return output;
    }


    /**
     * 画像の縮小
     */
    public static Bitmap scaleBitmap(Bitmap input, int maxSize) {
        Bitmap resizeBitmap = null;

        try {
            int width = 0;
            int height = 0;
            // The longer side becomes maxSize and the other follows the ratio: 800x600 with maxSize
            // 400 gives 400x300.
            float rate = (float) input.getWidth() / (float) input.getHeight();

            // A rate above 1 means landscape. Squares and portraits take the else branch, so
            // 600x800 with maxSize 400 (rate 0.75) gives 300x400.
            if (rate > 1) {
                width = maxSize;
                height = (int) (maxSize / rate);
            } else {
                height = maxSize;
                width = (int) (maxSize * rate);
            }

            // The int casts truncate, and a very thin input can make one side 0. For example,
            // 1000x1 at maxSize 400 gives height 0, which createScaledBitmap rejects, and the
            // catch returns null.
            resizeBitmap = Bitmap.createScaledBitmap(input, width, height, true);
        } catch (Exception e) {
            resizeBitmap = null;
            e.printStackTrace();
        }

        return resizeBitmap;
    }


    /**
     * exifを回転させるか
     */
    public static boolean hasExifOrientation(Context context, Uri imageUri, boolean hasPermission) {
        // With hasPermission, the content URI is resolved to a file path through MediaStore;
        // otherwise the URI's own path is used as the file path.
        String photoPath = hasPermission ? getRealPathFromUri(context.getApplicationContext(), imageUri) : imageUri.getPath();
        ExifInterface exif = null;
        boolean has = false;

        try {
            exif = new ExifInterface(photoPath);
        } catch (IOException e) {
            e.printStackTrace();
            // A file that ExifInterface can't read counts as having no orientation.
            return has;
        }

        // True whenever the tag exists, even when it holds the normal orientation, so true does
        // not mean a rotation is needed.
        if (exif.getAttribute(ExifInterface.TAG_ORIENTATION) != null) {
            has = true;
        }

        return has;
    }


    /**
     * exifを修正する
     */
    public static Bitmap applyExifRotation(Context context, Uri imageUri, boolean hasPermission, Bitmap input) {
        String photoPath = hasPermission ? getRealPathFromUri(context.getApplicationContext(), imageUri) : imageUri.getPath();

        ExifInterface exif = null;
        Bitmap rotated = input;

        try {
            exif = new ExifInterface(photoPath);
        } catch (IOException e) {
            e.printStackTrace();
            // An unreadable file returns null, while a missing tag returns the input unchanged.
            return null;
        }

        int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (rotation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotated = rotateBitmap(input, 90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotated = rotateBitmap(input, 180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotated = rotateBitmap(input, 270);
                break;
            // Normal, missing and mirrored orientation values all land here and return the input
            // bitmap object itself.
            default:
                break;
        }

        return rotated;
    }


    private static Bitmap rotateBitmap(Bitmap bitmap, int angle) {

        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // For 90 and 270 degrees the new bitmap has its width and height swapped relative to the
        // input.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }


    /**
     * URIをFilePathに変換する
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        String photoPath = null;
        // Reads the "_data" column; with no row or no such column the path is null.
        String[] filePaths = {MediaStore.MediaColumns.DATA};
        Cursor cursor = context.getContentResolver().query(uri, filePaths, null, null, null);
        int colIndex = cursor.getColumnIndex(filePaths[0]);
        if (cursor.moveToFirst() && colIndex >= 0) {
            photoPath = cursor.getString(colIndex);
        }
        cursor.close();
        return photoPath;
    }


    /**
     * Admin and non-admin kinds share a file prefix, except message photos, which get separate
     * prefixes.
     */
    public enum ImageKind {
        TRANSMITTER_GROUP_LOGO,
        TRANSMITTER_LOGO,
        TRANSMITTER_PHOTO,

        MESSAGE_PHOTO,

        ADMIN_TRANSMITTER_GROUP_LOGO,
        ADMIN_TRANSMITTER_LOGO,
        ADMIN_TRANSMITTER_PHOTO,
        ADMIN_MESSAGE_PHOTO
    }


    public static String buildImageFileName(ImageKind imageKind, long time) {
        String fileName = null;

        switch (imageKind) {

            case TRANSMITTER_GROUP_LOGO:
            case ADMIN_TRANSMITTER_GROUP_LOGO:
                fileName = "transmitter_group_logo_";
                break;

            case TRANSMITTER_LOGO:
            case ADMIN_TRANSMITTER_LOGO:
                fileName = "transmitter_logo_";
                break;

            case TRANSMITTER_PHOTO:
            case ADMIN_TRANSMITTER_PHOTO:
                fileName = "transmitter_photo_";
                break;


            case MESSAGE_PHOTO:
                fileName = "message_photo_";
                break;

            case ADMIN_MESSAGE_PHOTO:
                fileName = "admin_message_photo_";
                break;

            default:
                return null;
        }

        // For TRANSMITTER_LOGO and time 12345 the name is transmitter_logo_12345.jpg. A null
        // imageKind throws in the switch rather than returning null.
        return fileName + time + ".jpg";
    }


    public static String saveBase64Image(Context context, final String imageData64, final String fileName) {
        // Stays empty when imageData64 is null or empty. Otherwise it becomes what
        // saveBitmapToInternal returns, which is the name given, not a full path.
        String savedFilePath = "";

        if (imageData64 != null && !imageData64.equals(null) && !imageData64.equals("")) {

            // decode bitmap
            Bitmap imageBitmap = decodeBase64Image(imageData64, context);

            // save bitmap to internal storage
            savedFilePath = saveBitmapToInternal(context, imageBitmap, fileName);
        }
        Log.i("FileUtils", "save file : " + fileName);
        Log.i("FileUtils", "saved file path : " + savedFilePath);

        return savedFilePath;
    }


    public static Bitmap decodeBase64Image(final String imageData64, Context context) {
        // Release byteArray and Bitmap to free up resources
        if (cachedBitmap != null) cachedBitmap.recycle();
        // Base64.decode is outside the try, so malformed text throws IllegalArgumentException to
        // the caller.
        cachedBytes = Base64.decode(imageData64, Base64.DEFAULT);

        // Decode options
        BitmapFactory.Options options = new BitmapFactory.Options();

        try {
            // PurgeableがtrueはBitmapをメモリ上にキャッシュするが、足りない場合に破棄して再利用が可能
            options.inPurgeable = true;
            // decodeByteArray returns null for bytes that are not an image, and that null is both
            // stored and returned.
            cachedBitmap = BitmapFactory.decodeByteArray(cachedBytes, 0, cachedBytes.length, options);
        } catch (Exception e) {
            Log.d("FileUtils", e.getMessage());
            return null;
        } catch (OutOfMemoryError e) {
            // Out of memory gets one retry after Utils.runGarbageCollection; a second failure
            // returns null.
            Log.e("EWN", "Out of memory error catched, freeing memory");

            Utils.runGarbageCollection();

            try {
                cachedBitmap = BitmapFactory.decodeByteArray(cachedBytes, 0, cachedBytes.length, options);
            } catch (OutOfMemoryError e2) {
                e2.printStackTrace();
                return null;
            }
        }

        return cachedBitmap;
    }


    /**
     * Bitmapを保存する
     */
    public static String saveBitmapToInternal(Context context, Bitmap imageBitmap, String imageFileName) {
        //Write file; the stream is closed even when compress throws
        try (FileOutputStream stream = context.openFileOutput(imageFileName, Context.MODE_PRIVATE)) {
            // MODE_PRIVATE replaces any existing file of this name in the app's files directory. A
            // null bitmap or a failed write is caught and only logged.
            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);

            //Cleanup
            stream.flush();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The same name is returned on success and on failure.
        return imageFileName;
    }


    public static Bitmap loadBitmapFromInternal(Context context, String fileName) {
        Bitmap bitmap = null;
        try {
            // Reads from the app's private files directory. A missing file is logged and gives
            // null, and so does content the decoder can't read.
            FileInputStream fis = context.openFileInput(fileName);
            bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e("FileUtils", "loadBitmapFromInternalStorage FileNotFoundException - fileName: " + fileName);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("FileUtils", "loadBitmapFromInternalStorage IOException - fileName: " + fileName);
        }

        return bitmap;
    }


    public static Bitmap generateQrCode(Context context, String qr) {
        // The plaintext uses the same %%-delimited form that AuthResponse parses, with an empty
        // instance token and the ID label around qr. The encrypted text follows the download-link
        // prefix that AuthResponse strips when shouldValidateId is false.
        String text = "http://www.app.example/download/" +
                new CbcAesCipher(AppConfig.getSecondKey(), AppConfig.getThirdKey())
                        .encrypt("%%OB-DO-2-0-0%%%%ID%%" + qr + "%%OB-DO-2-0-0%%");

        QrCodeWriter qrCodeWriter = new QrCodeWriter(text, null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), 480);

        Bitmap qrCodeBitmap = null;
        try {
            qrCodeBitmap = qrCodeWriter.generate();
        } catch (WriterException e) {
            e.printStackTrace();
        }

        return qrCodeBitmap;
    }

    public static void deleteFileQuietly(Context context, String fileName) {
        Log.i("FileUtils", "delete file : " + fileName);
        try {
            // deleteFile reports false, rather than throwing, when no such file exists. Any
            // exception is logged and not rethrown.
            boolean result = context.deleteFile(fileName);
            Log.i("FileUtils", "delete file result: " + result);
        }
        catch (Exception ex) {
            Log.e("FileUtils", "delete file named '" + fileName + "' failed with error: " + ex.getMessage());
        }
    }

}
