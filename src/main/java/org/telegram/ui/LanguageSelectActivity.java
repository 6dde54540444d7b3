/*
 * Lists the fixed languages as rows and puts a check mark on the row whose short name equals
 * LocaleController's current short name. A tap builds a built-in LocaleInfo from that row and sets
 * the matching LanguageUtil locale on the activity. It then applies the language in
 * LocaleController, rebuilds every fragment's views so their text follows, and closes the screen.
 */
package org.telegram.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.vellalix.hilamg.R;

import org.telegram.messenger.LocaleController;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.TextCell;
import org.telegram.util.LanguageUtil;

import java.util.Locale;

/** The app's two languages; the chosen one becomes LocaleController's language and is kept. */
public class LanguageSelectActivity extends BaseFragment {

    /**
     * Each entry is short name, the name written in that language, and the English name. Any short
     * name other than "zh" selects LanguageUtil's English locale.
     */
    private static final String[][] LANGUAGES = {{"en", "English", "English"}, {"zh", "简体中文", "Simplified Chinese"}};

    @Override
    public View createView(Context context) {
        createBackActionBar(LocaleController.getString("Language", R.string.Language));
        LinearLayout linearLayout = createVerticalLayout(context);
        linearLayout.setBackgroundColor(Theme.getColor("windowBackgroundGray"));

        String current = LocaleController.getInstance().getCurrentLocaleInfo().shortName;
        for (String[] language : LANGUAGES) {
            TextCell cell = new TextCell(context);
            cell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
            // For example, with current short name "zh", only the second row gets the check mark
            // and the first gets an empty value.
            cell.setTextAndValue(language[1], language[0].equals(current) ? "✓" : "", true);
            cell.setOnClickListener(v -> {
                LocaleController.LocaleInfo localeInfo = new LocaleController.LocaleInfo();
                localeInfo.shortName = language[0];
                localeInfo.name = language[1];
                localeInfo.nameEnglish = language[2];
                localeInfo.builtIn = true;
                LanguageUtil.updateLocale(getParentActivity(), "zh".equals(language[0]) ? LanguageUtil.LOCALE_CHINESE : LanguageUtil.LOCALE_ENGLISH);
                LocaleController.getInstance().applyLanguage(localeInfo, true, false, false, true, currentAccount);
                parentLayout.rebuildAllFragmentViews(false, false);
                finishFragment();
            });
            linearLayout.addView(cell);
        }
        return fragmentView;
    }
}
