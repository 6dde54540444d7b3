/*
 * Builds a titleless dialog in the constructor with a close link, a title line, a large amount
 * line and a numeric password field limited to six characters. A text watcher reports the password
 * each time the field holds exactly six characters; after a wrong password the caller can call
 * clear() so the user can type again. Only the close link runs the close listener; closing the
 * dialog in any other way does not call it.
 */
package org.telegram.ui.Components.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellalix.hilamg.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.util.BigDecimalUtil;

/**
 * Asks for the 6-digit wallet pay password for a purchase: shows what is bought and its amount
 * (cents); the sixth digit hands the password to the input-finish listener.
 */
public class PayDialog extends Dialog {

    public interface OnInputFinishListener {
        void onInputFinish(String password);
    }

    public interface OnCloseListener {
        void onClose();
    }

    /**
     * Used both as the input limit and as the length that counts as complete.
     */
    private static final int PASSWORD_LENGTH = 6;

    private final TextView tvTitle;
    private final TextView tvAmount;
    private final EditText etPassword;
    private OnInputFinishListener onInputFinishListener;
    private OnCloseListener onCloseListener;

    public PayDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundResource(R.drawable.bg_dialog);
        int pad = AndroidUtilities.dp(20);
        layout.setPadding(pad, pad, pad, pad);

        TextView tvClose = new TextView(activity);
        tvClose.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tvClose.setTextColor(0xff666666);
        tvClose.setText(LocaleController.getString("Close", R.string.Close));
        tvClose.setOnClickListener(v -> {
            dismiss();
            if (onCloseListener != null) {
                onCloseListener.onClose();
            }
        });
        layout.addView(tvClose, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));

        tvTitle = new TextView(activity);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tvTitle.setTextColor(0xff131313);
        tvTitle.setGravity(Gravity.CENTER);
        layout.addView(tvTitle, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 8, 0, 0));

        tvAmount = new TextView(activity);
        tvAmount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26);
        tvAmount.setTextColor(0xff131313);
        tvAmount.setGravity(Gravity.CENTER);
        layout.addView(tvAmount, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 8, 0, 0));

        etPassword = new EditText(activity);
        etPassword.setHint(LocaleController.getString("PayPasswordHint", R.string.PayPasswordHint));
        etPassword.setGravity(Gravity.CENTER);
        // Numeric keypad; the password variation hides the digits until isHide(false) is called.
        etPassword.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // Input past six characters is dropped, so the text can reach six but never go beyond it.
        etPassword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires each time the length becomes six, after typing the sixth digit or after
                // pasting; deleting a digit and typing another fires again with the new text.
                if (s.length() == PASSWORD_LENGTH && onInputFinishListener != null) {
                    onInputFinishListener.onInputFinish(s.toString());
                }
            }
        });
        layout.addView(etPassword, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 16, 0, 0));
        setContentView(layout);
    }

    /** Hides the typed digits (true) or shows them. */
    public void isHide(boolean hide) {
        // null removes the transformation, so the digits show as typed.
        etPassword.setTransformationMethod(hide ? PasswordTransformationMethod.getInstance() : null);
    }

    public void setOnInputFinishListener(OnInputFinishListener listener) {
        onInputFinishListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        onCloseListener = listener;
    }

    public void clear() {
        // Empty text has length 0, so the watcher reports nothing.
        etPassword.setText("");
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    /** The amount in cents, shown as "¥30.00". */
    public void setAmount(long cents) {
        // 3000 cents is divided by 100 through BigDecimalUtil.div, and the result is shown after
        // the currency sign.
        tvAmount.setText("¥" + BigDecimalUtil.div(cents, 100d));
    }
}
