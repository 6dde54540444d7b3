/*
 * Builds the whole layout in the constructor with the title, message and choice list hidden; each
 * setter fills and reveals its part, so what appears depends on which setters ran before show().
 * Both buttons go through onButton, which dismisses first and then reports which button was
 * pressed. Tapping a report type calls the item listener with that type and its index, while the
 * radio group's checked state keeps the choice visible. The content has a fixed 300dp width over a
 * transparent window background.
 */
package org.telegram.ui.Components.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.vellalix.hilamg.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.LayoutHelper;

import java.util.List;

/**
 * A centred dialog: optional title, a message or a list of report types to pick one from, and
 * cancel / confirm buttons. Either button closes it and calls the button listener with
 * confirmed false / true. Setters return the dialog so calls can be chained.
 */
public class MessageDialog extends Dialog {

    public interface OnButtonClickListener {
        void onClick(boolean confirmed);
    }

    /**
     * Called on every tap of a choice, including a tap on the one already chosen.
     */
    public interface OnItemClickListener {
        void onItemClick(TLRPC.TL_feedback_types data, int position);
    }

    private final TextView tvTitle;
    private final TextView tvContent;
    private final RadioGroup radioGroup;
    private final TextView tvCancel;
    private final TextView tvConfirm;
    private OnButtonClickListener buttonClickListener;
    /**
     * Both listeners are read only when a choice or button is tapped, so they can be set in any
     * order before show().
     */
    private OnItemClickListener itemClickListener;

    public MessageDialog(Context context) {
        super(context);
        // Before setContentView below, as the platform requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundResource(R.drawable.bg_dialog);
        layout.setPadding(AndroidUtilities.dp(20), AndroidUtilities.dp(20), AndroidUtilities.dp(20), AndroidUtilities.dp(8));

        tvTitle = text(context, 17, 0xff131313);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setVisibility(View.GONE);
        layout.addView(tvTitle, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 0, 0, 12));

        tvContent = text(context, 15, 0xff666666);
        tvContent.setGravity(Gravity.CENTER);
        tvContent.setVisibility(View.GONE);
        layout.addView(tvContent, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 0, 0, 12));

        radioGroup = new RadioGroup(context);
        radioGroup.setVisibility(View.GONE);
        layout.addView(radioGroup, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 0, 0, 8));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        tvCancel = text(context, 16, 0xff666666);
        tvCancel.setText(LocaleController.getString("Cancel", R.string.Cancel));
        tvConfirm = text(context, 16, 0xff2e78f5);
        tvConfirm.setText(LocaleController.getString("OK", R.string.OK));
        // Equal weights split the row in half; if the cancel button is gone, the confirm button
        // takes the whole row.
        for (TextView button : new TextView[]{tvCancel, tvConfirm}) {
            button.setGravity(Gravity.CENTER);
            button.setPadding(0, AndroidUtilities.dp(12), 0, AndroidUtilities.dp(12));
            buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        tvCancel.setOnClickListener(v -> onButton(false));
        tvConfirm.setOnClickListener(v -> onButton(true));
        layout.addView(buttons, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        // 300dp wide on any screen; the height follows the content.
        setContentView(layout, new android.view.ViewGroup.LayoutParams(AndroidUtilities.dp(300), android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        if (getWindow() != null) {
            // Transparent, so only the layout's own background shows around the content.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private static TextView text(Context context, int size, int color) {
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        textView.setTextColor(color);
        return textView;
    }

    private void onButton(boolean confirmed) {
        // Closed before the listener runs, so a listener that opens another dialog does so after
        // this one is gone.
        dismiss();
        if (buttonClickListener != null) {
            buttonClickListener.onClick(confirmed);
        }
    }

    public MessageDialog setMessageTitle(String title) {
        tvTitle.setText(title);
        tvTitle.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Changes only the typeface; the title still needs setMessageTitle to become visible.
     */
    public MessageDialog setTitleBold() {
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        return this;
    }

    public MessageDialog setMessageContent(String content) {
        tvContent.setText(content);
        tvContent.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Replaces the centre gravity set in the constructor, e.g. Gravity.START for long text.
     */
    public MessageDialog setMessageContentGravity(int gravity) {
        tvContent.setGravity(gravity);
        return this;
    }

    /** Shows the types as a list of choices, the first one chosen. */
    public MessageDialog setMessageAdapter(Context context, List<TLRPC.TL_feedback_types> datas) {
        // Earlier choices are removed, so a second call replaces the list instead of adding to it.
        radioGroup.removeAllViews();
        for (int i = 0; i < datas.size(); i++) {
            TLRPC.TL_feedback_types data = datas.get(i);
            RadioButton button = new RadioButton(context);
            // RadioGroup.check works by view id, so each button gets a generated id.
            button.setId(View.generateViewId());
            button.setText(data.type);
            button.setTextColor(0xff131313);
            // Final copy of the loop index for the lambda.
            int position = i;
            button.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(data, position);
                }
            });
            radioGroup.addView(button);
            if (i == 0) {
                // The first entry is marked through the group rather than by a tap, so
                // itemClickListener is not called for it.
                radioGroup.check(button.getId());
            }
        }
        // An empty list leaves the group hidden.
        radioGroup.setVisibility(datas.isEmpty() ? View.GONE : View.VISIBLE);
        return this;
    }

    public MessageDialog setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
        return this;
    }

    public MessageDialog setButtonClickListener(OnButtonClickListener listener) {
        buttonClickListener = listener;
        return this;
    }

    public MessageDialog setConfirmText(String text) {
        tvConfirm.setText(text);
        return this;
    }

    public MessageDialog setCancelText(String text) {
        tvCancel.setText(text);
        return this;
    }

    public MessageDialog setConfirmTextColor(int colorRes) {
        // Takes a colour resource id, not a colour value; getColor looks it up and throws if the
        // id does not exist.
        tvConfirm.setTextColor(getContext().getResources().getColor(colorRes));
        return this;
    }

    public MessageDialog setCancelTextColor(int colorRes) {
        tvCancel.setTextColor(getContext().getResources().getColor(colorRes));
        return this;
    }

    public MessageDialog hideCancelButton() {
        // Gone rather than invisible, so the confirm button widens to fill the row.
        tvCancel.setVisibility(View.GONE);
        return this;
    }
}
