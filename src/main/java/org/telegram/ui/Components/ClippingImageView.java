package org.telegram.ui.Components;

import android.content.Context;
import android.widget.ImageView;

/** The image that moves between a grid cell and the photo viewer while a photo opens or closes. */
public class ClippingImageView extends ImageView {

    public ClippingImageView(Context context) {
        super(context);
    }
}
