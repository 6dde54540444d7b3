/*
 * Stacks the launcher icon, the app name and the version text, each centred, in a vertical column
 * under a back action bar. The version is read from the package manager for this app's own
 * package. If that lookup throws, the error is logged and the version text is formatted with an
 * empty string.
 */
package org.telegram.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellalix.hilamg.R;

import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.ui.ActionBar.BackDrawable;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

/** The app's icon, name and version. */
public class HilamgAboutActivity extends BaseFragment {

    @Override
    public View createView(Context context) {
        createBackActionBar(new BackDrawable(false), LocaleController.getString("About", R.string.About));
        LinearLayout linearLayout = createVerticalLayout(context);
        linearLayout.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));

        ImageView icon = new ImageView(context);
        icon.setImageResource(R.mipmap.ic_launcher);
        // 72 by 72 dp, centred horizontally, with a 60dp top margin.
        linearLayout.addView(icon, LayoutHelper.createLinear(72, 72, Gravity.CENTER_HORIZONTAL, 0, 60, 0, 0));

        TextView name = new TextView(context);
        name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        name.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        name.setText(LocaleController.getString("AppName", R.string.AppName));
        linearLayout.addView(name, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 16, 0, 0));

        // Starts empty so the formatted text can still be built when the lookup below throws.
        String version = "";
        try {
            // Flags 0 asks only for basic package info, which includes versionName.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            FileLog.e(e);
        }
        TextView versionText = new TextView(context);
        versionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        versionText.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
        // The version is inserted into the localized AppVersion pattern as its argument.
        versionText.setText(LocaleController.formatString("AppVersion", R.string.AppVersion, version));
        linearLayout.addView(versionText, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 8, 0, 0));
        return fragmentView;
    }
}
