/*
 * Wraps an ImageReceiver that is bound to this view, so callers can hand it an image from a file
 * location, an ImageLocation, a drawable or a bitmap, and every draw paints whatever the receiver
 * holds. Each setImage overload ignores its filter and parent arguments and passes the receiver
 * only a location plus, at most, one thumb drawable or bitmap.
 */
package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import org.telegram.messenger.ImageLocation;
import org.telegram.messenger.ImageReceiver;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

/** A view that shows one image through its ImageReceiver. */
public class BackupImageView extends View {

    private final ImageReceiver imageReceiver;

    public BackupImageView(Context context) {
        this(context, null);
    }

    public BackupImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageReceiver = new ImageReceiver(this);
    }

    public void setImage(TLObject path, String filter, Drawable thumb) {
        // Only a TLRPC.FileLocation becomes a local ImageLocation; any other TLObject, or null,
        // reaches the receiver as a null location next to the thumb.
        imageReceiver.setImage(path instanceof TLRPC.FileLocation ? ImageLocation.getForLocal((TLRPC.FileLocation) path) : null, thumb, null);
    }

    public void setImage(TLObject path, String filter, Bitmap bitmap) {
        imageReceiver.setImage(path instanceof TLRPC.FileLocation ? ImageLocation.getForLocal((TLRPC.FileLocation) path) : null, null, bitmap);
    }

    public void setImage(ImageLocation imageLocation, String filter, Drawable thumb, Object parentObject) {
        imageReceiver.setImage(imageLocation, thumb, null);
    }

    public void setImage(ImageLocation imageLocation, String filter, ImageLocation thumbLocation, String thumbFilter, Object parentObject) {
        // The thumb location and thumb filter are dropped, so the receiver gets this location with
        // neither a thumb drawable nor a bitmap.
        imageReceiver.setImage(imageLocation, null, null);
    }

    public void setRoundRadius(int value) {
        imageReceiver.setRoundRadius(value);
        // The radius only affects drawing, so invalidate makes the next onDraw use it.
        invalidate();
    }

    public ImageReceiver getImageReceiver() {
        return imageReceiver;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The receiver is drawn at the view's full current size each time.
        imageReceiver.draw(canvas, getWidth(), getHeight());
    }
}
