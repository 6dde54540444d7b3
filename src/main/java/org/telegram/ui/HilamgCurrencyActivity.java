/*
 * Builds a fixed settings menu as a scrolling vertical column of six TextCell rows, each of which
 * opens another screen when tapped. Every row gets the same themed white background, icon and text
 * color keys and tag, and is added to the column in display order. A 14dp top margin on the
 * Language and Faq rows splits the six rows into three pairs, and the back button closes the
 * screen. No state is kept in fields, so all views are built fresh on each createView call.
 */
package org.telegram.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.vellalix.hilamg.R;

import org.telegram.messenger.LocaleController;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BackDrawable;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.TextCell;
import org.telegram.ui.Components.LayoutHelper;

public class HilamgCurrencyActivity extends BaseFragment {

    @Override
    public View createView(Context context) {

        actionBar.setTitle(LocaleController.getString("CurrencySetting", R.string.CurrencySetting));
        actionBar.setBackButtonDrawable(new BackDrawable(false));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Only id -1 closes the screen; other ids do nothing.
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        ScrollView scrollView = new ScrollView(context);
        scrollView.setBackgroundColor(Color.parseColor("#fff1f1f1"));
        // The later call wins, so the visible background follows the theme's windowBackgroundGray
        // color.
        scrollView.setBackgroundColor(Theme.getColor("windowBackgroundGray"));
        fragmentView = scrollView;

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // A ScrollView holds a single child, so the rows go into this LinearLayout instead.
        scrollView.addView(linearLayout);

        TextCell textCell = new TextCell(context);
        textCell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        textCell.setColors("windowBackgroundWhiteGrayIcon", "windowBackgroundWhiteBlackText");
        textCell.setTag("windowBackgroundWhiteBlackText");
        linearLayout.addView(textCell);
        textCell.setText(LocaleController.getString("NotificationsAndSounds", R.string.NotificationsAndSounds),
                true);
        textCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presentFragment(new NotificationsSettingsActivity());
            }
        });

        // The same local variable is reassigned for each new row. No listener references it, so
        // each row keeps its own target screen.
        textCell = new TextCell(context);
        textCell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        textCell.setColors("windowBackgroundWhiteGrayIcon", "windowBackgroundWhiteBlackText");
        textCell.setTag("windowBackgroundWhiteBlackText");
        linearLayout.addView(textCell);
        textCell.setText(LocaleController.getString("PrivacySettings", R.string.PrivacySettings), false);
        textCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presentFragment(new PrivacySettingsActivity());
            }
        });

        textCell = new TextCell(context);
        textCell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        textCell.setColors("windowBackgroundWhiteGrayIcon", "windowBackgroundWhiteBlackText");
        textCell.setTag("windowBackgroundWhiteBlackText");
        // The 14dp top margin starts a new pair. The setText flag is
        // true for the first cell of each pair and false for the second.
        linearLayout.addView(textCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.START, 0, 14, 0, 0));
        // Shows the LanguageName string as the value next to the Language label. The true flag
        // marks it as the first row of the second pair.
        textCell.setTextAndValue(LocaleController.getString("Language", R.string.Language),
                LocaleController.getString("LanguageName", R.string.LanguageName), true);
        textCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presentFragment(new LanguageSelectActivity());
            }
        });

        textCell = new TextCell(context);
        textCell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        textCell.setColors("windowBackgroundWhiteGrayIcon", "windowBackgroundWhiteBlackText");
        textCell.setTag("windowBackgroundWhiteBlackText");
        linearLayout.addView(textCell);
        // ClearCache closes the second pair, so its flag is false.
        textCell.setText(LocaleController.getString("ClearCache", R.string.ClearCache), false);
        textCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presentFragment(new CacheControlActivity());
            }
        });

        textCell = new TextCell(context);
        textCell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        textCell.setColors("windowBackgroundWhiteGrayIcon", "windowBackgroundWhiteBlackText");
        textCell.setTag("windowBackgroundWhiteBlackText");
        // This second 14dp gap starts the last pair, Faq and About.
        linearLayout.addView(textCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 14, 0, 0));
        textCell.setText(LocaleController.getString("Faq", R.string.Faq), true);
        textCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a WebviewActivity titled with the Faq string, pointing at a fixed
                // help-page address.
                presentFragment(new WebviewActivity(LocaleController.getString("Faq", R.string.Faq), "http://www.help-center" +
                        ".example/question.html"));
            }
        });

        textCell = new TextCell(context);
        textCell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        textCell.setColors("windowBackgroundWhiteGrayIcon", "windowBackgroundWhiteBlackText");
        textCell.setTag("windowBackgroundWhiteBlackText");
        linearLayout.addView(textCell);
        // About is the second row of the last pair, so its setText flag is false.
        textCell.setText(LocaleController.getString("About", R.string.About), false);
        textCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presentFragment(new HilamgAboutActivity());
            }
        });

        return fragmentView;
    }
}
