package org.telegram.ui.Components.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A drop-down menu: the subclass names its layout (getContentResId) and binds its views
 * (onInitView), both in the constructor. A touch outside closes it.
 */
public abstract class BaseMenu extends PopupWindow implements View.OnClickListener {

    public BaseMenu(Context context) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(getContentResId(), null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        setOutsideTouchable(true);
        onInitView(contentView);
    }

    protected abstract int getContentResId();

    protected abstract void onInitView(View contentView);
}
