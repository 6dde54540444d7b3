/*
 * Shows the confirmation screen after an email has been sent: a back-arrow action bar titled with
 * the success string over one horizontally centred tip text.
 */
package org.telegram.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.vellalix.hilamg.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.ui.ActionBar.BaseFragment;

/** Says that the email was sent and to follow its link. */
public class SentEmailActivity extends BaseFragment {

    @Override
    public View createView(Context context) {
        createBackActionBar(LocaleController.getString("SendSuccess", R.string.SendSuccess));
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        // Padding is 24dp at the sides and 48dp on top, which pushes the tip down from the action
        // bar; there is none at the bottom.
        textView.setPadding(AndroidUtilities.dp(24), AndroidUtilities.dp(48), AndroidUtilities.dp(24), 0);
        textView.setText(LocaleController.getString("EmailSentTips", R.string.EmailSentTips));
        // The lone text view is the whole content, kept in fragmentView and returned as the
        // fragment's view.
        fragmentView = textView;
        return fragmentView;
    }
}
