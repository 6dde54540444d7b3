/*
 * Bitmap helpers. round paints a bitmap through a shader into a new ARGB bitmap with rounded
 * corners. scaleBitmap decodes an image file in two passes, first reading its size and then
 * decoding at a power-of-two sample size, and finally scales the result to fit a bounding box.
 */
package org.telegram.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

public class BitmapUtils {

    /** A copy of the bitmap with corners rounded by the given radius in pixels. */
    public static Bitmap round(Bitmap bitmap, int radius) {
        if (bitmap == null) {
            return null;
        }
        // ARGB_8888 keeps the corners outside the rounded rect transparent; the source bitmap is
        // only read.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader maps source pixels one to one, so the rounded rect shows the picture and
        // everything outside it stays empty.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        return output;
    }

    /**
     * The image file decoded and scaled down, keeping its aspect ratio, to fit maxWidth x maxHeight;
     * null when the file is not an image.
     */
    public static Bitmap scaleBitmap(String path, int maxWidth, int maxHeight) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the width and height, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A file that yields no size is treated as not an image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // The sample doubles while halving once more still meets a bound on either side. A
        // 4000x3000 image into 1000x1000 goes from 1 to 2 (4000/2 ≥ 1000), then to 4 (4000/4 ≥
        // 1000), and stops because 4000/8 and 3000/8 are below 1000, decoding at about 1000x750.
        while (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // The decoded size is only roughly fitted by the sample, so an exact scale follows, capped
        // at 1 so the image is never enlarged; the 1000x750 example gives 1 and is returned as is.
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        if (scale >= 1f) {
            return bitmap;
        }
        // Math.max keeps each side at least 1 pixel for extreme aspect ratios.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)), Math.max(1, (int) (bitmap.getHeight() * scale)), true);
    }
}
