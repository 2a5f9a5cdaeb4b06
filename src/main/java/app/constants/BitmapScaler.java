/*
 * Stretches a bitmap to exactly the width and height given, with filtering and no regard to aspect
 * ratio.
 */
package app.constants;

import android.graphics.Bitmap;

public class BitmapScaler {
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
