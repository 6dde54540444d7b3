/*
 * Shows the user's recovery email in masked form with a button that replaces this screen with
 * HilamgBindEmailActivity. createView builds the layout in code: icon, title, masked email, tips
 * and the button. onResume fills the email each time the screen becomes visible, so coming back
 * after a change shows the current value.
 */
package org.telegram.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellalix.hilamg.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BackDrawable;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

public class HilamgChangeEmailActivity extends BaseFragment {

    /**
     * Left empty by createView; onResume sets its text from the current user's email.
     */
    private TextView emailText;

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonDrawable(new BackDrawable(false));
        actionBar.setAllowOverlayTitle(false);
        actionBar.setCastShadows(false);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the item id this handler treats as the back button; any other id is
                // ignored.
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        fragmentView = linearLayout;

        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.ic_email);
        linearLayout.addView(imageView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 65, 0, 0));

        TextView textView = new TextView(context);
        // The text is aligned right in RTL locales and left otherwise, always to the top.
        textView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP);
        textView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        textView.setText(LocaleController.getString("ChangeRecoveryEmail", R.string.ChangeRecoveryEmail));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView.setLineSpacing(AndroidUtilities.dp(2), 1.0f);
        linearLayout.addView(textView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 40, 0, 0));

        emailText = new TextView(context);
        emailText.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP);
        emailText.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        emailText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        emailText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        emailText.setLineSpacing(AndroidUtilities.dp(2), 1.0f);
        linearLayout.addView(emailText, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 12, 0, 0));

        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText6));
        textView.setText(LocaleController.getString("BindEmailTips", R.string.BindEmailTips));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setLineSpacing(AndroidUtilities.dp(2), 1.0f);
        linearLayout.addView(textView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 30, 30, 30, 0));

        TextView changeText = new TextView(context);
        changeText.setText(LocaleController.getString("ChangeRecoveryEmail", R.string.ChangeRecoveryEmail));
        changeText.setGravity(Gravity.CENTER);
        changeText.setTextColor(Color.WHITE);
        changeText.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        changeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // A rounded selector background with a normal color and a pressed color, 4dp corner
        // radius.
        changeText.setBackgroundDrawable(Theme.createSimpleSelectorRoundRectDrawable(AndroidUtilities.dp(4), 0xff1da2f1, 0xff0d88d2));
        changeText.setPadding(AndroidUtilities.dp(34), 0, AndroidUtilities.dp(34), 0);
        // The button is 42dp high and fills the width minus 10dp on each side.
        linearLayout.addView(changeText, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 42, Gravity.CENTER_HORIZONTAL, 10, 48, 10, 0));
        changeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmChangeEmail();
            }
        });

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on every resume instead of once in createView, so an email changed on the
        // bind screen shows up on return.
        String email = UserConfig.getInstance(currentAccount).getCurrentUser().email;
        if (!TextUtils.isEmpty(email)) {
            StringBuilder sb = new StringBuilder();
            sb.append(email.substring(0, Math.min(2, email.indexOf("@"))));
            final int index = email.indexOf("@");
            for (int i = 0; i < index - 2; i++) {
                sb.append("*");
            }
            sb.append(email.substring(index));
            emailText.setText(sb);
        }
    }

    private void confirmChangeEmail() {
        // Replaces this fragment, so back from the bind screen skips this one.
        presentFragment(new HilamgBindEmailActivity(), true);
    }

}
