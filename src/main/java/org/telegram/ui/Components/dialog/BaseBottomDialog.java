/*
 * Each time show() runs, it sets the content from initView(), pins the window to the bottom at
 * full width over a transparent background, and then shows it. A subclass that returns the same
 * view each time keeps that view's state between shows.
 */
package org.telegram.ui.Components.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/** A dialog at the bottom of the screen, full width; its view comes from initView() on each show. */
public abstract class BaseBottomDialog extends Dialog {

    public BaseBottomDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    protected abstract View initView();

    @Override
    public void show() {
        // Called on every show; a subclass that builds a new view each time loses whatever the old
        // one held.
        setContentView(initView());
        Window window = getWindow();
        if (window != null) {
            // Transparent, so only the content view's own background shows instead of the default
            // window background.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        super.show();
    }
}
