/*
 * Builds a titleless dialog when it is first created, holding the ad text and two full-width
 * buttons. The jump button closes the dialog and then runs the listener set through
 * setOnJumpListener; the close button only closes it. The listener is read at click time, so it
 * can be set at any point before the click.
 */
package org.telegram.ui.Components.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellalix.hilamg.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.ui.Components.LayoutHelper;

/**
 * The mall's ad popup: the ad's content, a button that follows the ad (the caller's jump, such as
 * the service chat) and one that closes it.
 */
public class AdvertDialog extends Dialog {

    public interface OnJumpListener {
        void onJump();
    }

    private final String content;
    private final long adId;
    private OnJumpListener onJumpListener;

    public AdvertDialog(Activity activity, String content, long adId) {
        super(activity);
        this.content = content;
        this.adId = adId;
        // Has to come before the content is set in onCreate, as the platform rejects it
        // afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void setOnJumpListener(OnJumpListener onJumpListener) {
        this.onJumpListener = onJumpListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundResource(R.drawable.bg_dialog);
        int pad = AndroidUtilities.dp(20);
        layout.setPadding(pad, pad, pad, pad);
        TextView tvContent = new TextView(getContext());
        tvContent.setText(content);
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tvContent.setTextColor(0xff131313);
        layout.addView(tvContent, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        TextView tvJump = button(LocaleController.getString("AdvertJump", R.string.AdvertJump), 0xff1da2f1);
        tvJump.setOnClickListener(v -> {
            // Closed before the listener runs, so whatever the jump opens is not covered by this
            // dialog.
            dismiss();
            if (onJumpListener != null) {
                onJumpListener.onJump();
            }
        });
        // 44dp tall with a 20dp gap above it, separating the buttons from the text.
        layout.addView(tvJump, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 44, 0, 20, 0, 0));
        TextView tvClose = button(LocaleController.getString("Close", R.string.Close), 0xff999999);
        tvClose.setOnClickListener(v -> dismiss());
        layout.addView(tvClose, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 44));
        setContentView(layout);
    }

    /**
     * Gives both buttons the same look; only their text and colour differ.
     */
    private TextView button(String text, int color) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        button.setTextColor(color);
        button.setGravity(Gravity.CENTER);
        return button;
    }
}
