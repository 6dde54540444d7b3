package org.telegram.messenger;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.io.File;

/** Holds and draws one image: a bitmap once it is loaded, the placeholder until then. */
public class ImageReceiver {

    public static class BitmapHolder {
        public Bitmap bitmap;

        public BitmapHolder(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }

    public boolean hasRoundStroke;
    private final View parentView;
    private Bitmap bitmap;
    private Drawable placeholder;
    private int roundRadius;
    private float alpha = 1f;
    private boolean visible = true;
    private ImageLocation currentLocation;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ImageReceiver(View view) {
        parentView = view;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(AndroidUtilities.dp(2));
        strokePaint.setColor(0xffe7bb94);
    }

    public void setImage(ImageLocation location, Drawable thumb, Bitmap loaded) {
        currentLocation = location;
        placeholder = thumb;
        bitmap = loaded;
        parentView.invalidate();
        if (location == null || location.location == null) {
            return;
        }
        File cached = FileLoader.getPathToAttach(location.location);
        if (cached.exists()) {
            bitmap = BitmapFactory.decodeFile(cached.getPath());
            return;
        }
        new Thread(() -> {
            File file = FileLoader.loadFile(location.location);
            Bitmap result = file == null ? null : BitmapFactory.decodeFile(file.getPath());
            AndroidUtilities.runOnUIThread(() -> {
                if (currentLocation == location && result != null) {
                    bitmap = result;
                    parentView.invalidate();
                }
            });
        }).start();
    }

    public void setVisible(boolean value, boolean invalidate) {
        visible = value;
        if (invalidate) {
            parentView.invalidate();
        }
    }

    public BitmapHolder getBitmapSafe() {
        return bitmap == null ? null : new BitmapHolder(bitmap);
    }

    public void setRoundRadius(int value) {
        roundRadius = value;
    }

    public int getRoundRadius() {
        return roundRadius;
    }

    public void setAlpha(float value) {
        alpha = value;
    }

    public void draw(Canvas canvas, int width, int height) {
        if (!visible) {
            return;
        }
        RectF rect = new RectF(0, 0, width, height);
        canvas.save();
        if (roundRadius > 0) {
            Path path = new Path();
            path.addRoundRect(rect, roundRadius, roundRadius, Path.Direction.CW);
            canvas.clipPath(path);
        }
        if (bitmap != null) {
            paint.setAlpha((int) (255 * alpha));
            canvas.drawBitmap(bitmap, null, rect, paint);
        } else if (placeholder != null) {
            placeholder.setBounds(0, 0, width, height);
            placeholder.setAlpha((int) (255 * alpha));
            placeholder.draw(canvas);
        }
        canvas.restore();
        if (hasRoundStroke) {
            canvas.drawRoundRect(rect, roundRadius, roundRadius, strokePaint);
        }
    }
}
