/*
 * Shows the localized coin rules in a padded text view inside a scroll view, so long rules can be
 * scrolled.
 */
package org.telegram.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vellalix.hilamg.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.ui.ActionBar.BaseFragment;

/** How coins are earned: the rules text. */
public class GoldCoinRuleActivity extends BaseFragment {

    @Override
    public View createView(Context context) {
        createBackActionBar(LocaleController.getString("CoinHelp", R.string.CoinHelp));
        TextView textView = new TextView(context);
        // The size is in dp rather than sp, so it does not follow the user's font-scale setting.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        textView.setTextColor(0xff131313);
        // 16dp converted to pixels, applied on all four sides.
        int pad = AndroidUtilities.dp(16);
        textView.setPadding(pad, pad, pad, pad);
        textView.setText(LocaleController.getString("CoinRules", R.string.CoinRules));
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(textView);
        fragmentView = scrollView;
        return fragmentView;
    }
}
