/*
 * A row that inflates a layout holding one radio button and passes the text and checked state to
 * it; the two-argument setText sets both in one call.
 */
package org.telegram.ui.Components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.vellalix.hilamg.R;

public class CustomRadioItem extends RelativeLayout {
    private android.widget.RadioButton mRadioButton;
    private boolean needDivider;

    public CustomRadioItem(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.custom_raidobutton_item, this);
        mRadioButton = findViewById(R.id.radio);
    }

    public void setChecked(boolean select) {
        mRadioButton.setChecked(select);
    }

    public void setText(String text, boolean select) {
        mRadioButton.setText(text);
        mRadioButton.setChecked(select);
    }

    public void setText(String text) {
        mRadioButton.setText(text);
    }
}
