// Stand-in for the ImageWatcher library in this project, written from its callers: a full-screen
// black view, hidden until show(), that shows one of the given images through the caller's
// Loader. A sideways swipe shows the next or previous image; a tap or Back closes it.
package byc.imagewatcher;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class ImageWatcher extends FrameLayout {

    public interface Loader {
        void load(Context context, Uri uri, LoadCallback loadCallback);
    }

    public interface LoadCallback {
        void onResourceReady(Drawable resource);

        void onLoadStarted(Drawable placeholder);

        void onLoadFailed(Drawable errorDrawable);
    }

    private final ImageView imageView;
    private final int touchSlop;
    private final List<Uri> uris = new ArrayList<>();
    private Loader loader;
    private int position;
    private float downX;

    public ImageWatcher(Context context) {
        this(context, null);
    }

    public ImageWatcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setBackgroundColor(Color.BLACK);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setVisibility(GONE);
    }

    public void setLoader(Loader loader) {
        this.loader = loader;
    }

    public void show(List<Uri> uris, int position) {
        this.uris.clear();
        this.uris.addAll(uris);
        setVisibility(VISIBLE);
        bringToFront();
        showImage(position);
    }

    /**
     * Closes the viewer if it is open. Returns whether it was open, so the caller knows the Back
     * press is used up.
     */
    public boolean handleBackPressed() {
        if (getVisibility() != VISIBLE) {
            return false;
        }
        setVisibility(GONE);
        imageView.setImageDrawable(null);
        return true;
    }

    private void showImage(final int index) {
        position = index;
        imageView.setImageDrawable(null);
        if (loader == null || index < 0 || index >= uris.size()) {
            return;
        }
        loader.load(getContext(), uris.get(index), new LoadCallback() {
            @Override
            public void onResourceReady(Drawable resource) {
                setImage(index, resource);
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
                setImage(index, placeholder);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                setImage(index, errorDrawable);
            }
        });
    }

    /**
     * A late answer for an image that is no longer shown is dropped.
     */
    private void setImage(int index, Drawable drawable) {
        if (index == position && getVisibility() == VISIBLE) {
            imageView.setImageDrawable(drawable);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                if (Math.abs(dx) > getWidth() / 5f) {
                    int next = position + (dx < 0 ? 1 : -1);
                    if (next >= 0 && next < uris.size()) {
                        showImage(next);
                    }
                } else if (Math.abs(dx) < touchSlop) {
                    handleBackPressed();
                }
                break;
        }
        return true;
    }
}
