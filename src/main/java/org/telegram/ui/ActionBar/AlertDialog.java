/*
 * A dialog that stacks, from top to bottom, an optional title, a message, a list of tappable
 * items, a custom view and a right-aligned row of up to two text buttons. Builder writes straight
 * into the fields of a single dialog instance. onCreate reads those fields to build the views when
 * the dialog is first shown, so values set after that do not change the layout. Each item or
 * button tap calls its listener, if one is set, with this dialog and a code, and then dismisses
 * the dialog.
 */
package org.telegram.ui.ActionBar;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.Components.LayoutHelper;

/** A dialog with a title, a message or a list of items, and up to two buttons. */
public class AlertDialog extends Dialog {

    private CharSequence title;
    private CharSequence message;
    private CharSequence[] items;
    private DialogInterface.OnClickListener onClickListener;
    private CharSequence positiveButtonText;
    private DialogInterface.OnClickListener positiveButtonListener;
    private CharSequence negativeButtonText;
    private DialogInterface.OnClickListener negativeButtonListener;
    private android.view.View customView;

    public AlertDialog(Context context) {
        super(context);
        // The request has to come before the content is set in onCreate; the layout draws its own
        // title text instead.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(AndroidUtilities.dp(24), AndroidUtilities.dp(20), AndroidUtilities.dp(24), AndroidUtilities.dp(8));
        layout.setBackgroundColor(0xffffffff);
        // Each part is added only when it is set, so a dialog with nothing set shows just the
        // padded white box.
        if (title != null) {
            layout.addView(createText(title, 20, 0xff222222), LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 0, 0, 12));
        }
        if (message != null) {
            layout.addView(createText(message, 16, 0xff444444), LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 0, 0, 12));
        }
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                TextView item = createText(items[i], 16, 0xff222222);
                item.setPadding(0, AndroidUtilities.dp(12), 0, AndroidUtilities.dp(12));
                // A per-iteration copy of i for the lambda; the listener gets the item's position,
                // for example 0 for the first entry.
                int which = i;
                item.setOnClickListener(v -> {
                    if (onClickListener != null) {
                        onClickListener.onClick(this, which);
                    }
                    // The dialog is dismissed even when no listener is set, so any item tap closes
                    // it.
                    dismiss();
                });
                layout.addView(item, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
            }
        }
        if (customView != null) {
            layout.addView(customView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 0, 0, 12));
        }
        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setGravity(Gravity.RIGHT);
        // The negative button is added first, so with right gravity it sits to the left of the
        // positive one; a null text skips that button.
        addButton(buttons, negativeButtonText, negativeButtonListener, DialogInterface.BUTTON_NEGATIVE);
        addButton(buttons, positiveButtonText, positiveButtonListener, DialogInterface.BUTTON_POSITIVE);
        layout.addView(buttons, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        setContentView(layout);
    }

    /**
     * The size is in dip.
     */
    private TextView createText(CharSequence text, int size, int color) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        textView.setTextColor(color);
        return textView;
    }

    private void addButton(LinearLayout buttons, CharSequence text, DialogInterface.OnClickListener listener, int which) {
        if (text == null) {
            return;
        }
        TextView button = createText(text, 15, 0xff3a95d5);
        button.setPadding(AndroidUtilities.dp(12), AndroidUtilities.dp(12), AndroidUtilities.dp(12), AndroidUtilities.dp(12));
        button.setOnClickListener(v -> {
            if (listener != null) {
                // which is BUTTON_NEGATIVE or BUTTON_POSITIVE, so one listener can serve both
                // buttons.
                listener.onClick(this, which);
            }
            dismiss();
        });
        buttons.addView(button);
    }

    /**
     * Each Builder owns the single dialog made in its constructor, and create and show both return
     * that same instance.
     */
    public static class Builder {

        private final AlertDialog alertDialog;

        public Builder(Context context) {
            alertDialog = new AlertDialog(context);
        }

        public Builder setTitle(CharSequence title) {
            alertDialog.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            alertDialog.message = message;
            return this;
        }

        public Builder setView(android.view.View view) {
            alertDialog.customView = view;
            return this;
        }

        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener onClickListener) {
            alertDialog.items = items;
            alertDialog.onClickListener = onClickListener;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            alertDialog.positiveButtonText = text;
            alertDialog.positiveButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            alertDialog.negativeButtonText = text;
            alertDialog.negativeButtonListener = listener;
            return this;
        }

        /**
         * Returns the dialog without showing it.
         */
        public AlertDialog create() {
            return alertDialog;
        }

        public AlertDialog show() {
            alertDialog.show();
            return alertDialog;
        }
    }
}
