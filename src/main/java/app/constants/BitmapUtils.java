/*
 * Converts drawables to bitmaps, and bitmaps to and from Base64 PNG text. The several differently
 * named decoders all delegate to decode.
 */
package app.constants;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/** Icons and avatars are stored as Base64 PNG text; the decoders give null on null or bad text. */
public class BitmapUtils {

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A bitmap-backed drawable hands back its own bitmap rather than a copy, so changing the
        // result changes the drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null)
            return ((BitmapDrawable) drawable).getBitmap();
        // Drawables with no intrinsic size report -1, and createBitmap rejects sizes below 1,
        // hence the floor of 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // NO_WRAP keeps the text on one line; decode reads it with the same flag.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static String bitmapToString(Bitmap bitmap) {
        return bitmapToBase64(bitmap);
    }

    public static Bitmap decode(String base64) {
        try {
            byte[] bytes = Base64.decode(base64, Base64.NO_WRAP);
            // decodeByteArray gives null for bytes that are not an image. Base64 errors and a null
            // argument throw and are caught below.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            return null;
        }
    }

    public static Bitmap stringToBitmap(String base64) {
        return decode(base64);
    }

    public static Bitmap decodeBitmap(String base64) {
        return decode(base64);
    }

    public static Bitmap toBitmap(String base64) {
        return decode(base64);
    }

    public static Bitmap loadAvatar(String base64) {
        return decode(base64);
    }
}
