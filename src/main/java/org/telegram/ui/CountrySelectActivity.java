/*
 * Builds a scrolling list of country rows once, in createView, by reading the assets file line by
 * line and skipping lines with fewer than three fields. With needPhoneCode, each row also shows
 * the dialling code from the first field with a plus sign in front. Each row's click reads the
 * delegate when it fires, so the delegate can be set at any time before a tap. With no delegate
 * set, a tap only closes the screen.
 */
package org.telegram.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.vellalix.hilamg.R;

import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.TextCell;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The countries of the assets list (countries_zh.txt for Chinese, else countries.txt; lines
 * "code;short name;name[;format]"). A tap hands the country to the delegate and closes the list.
 */
public class CountrySelectActivity extends BaseFragment {

    public interface CountrySelectActivityDelegate {
        void didSelectCountry(String name, String shortName);
    }

    private final boolean needPhoneCode;
    private CountrySelectActivityDelegate delegate;

    public CountrySelectActivity(boolean needPhoneCode) {
        this.needPhoneCode = needPhoneCode;
    }

    public void setCountrySelectActivityDelegate(CountrySelectActivityDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public View createView(Context context) {
        createBackActionBar(LocaleController.getString("CountryRegion", R.string.CountryRegion));
        ScrollView scrollView = new ScrollView(context);
        scrollView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(list);
        // The saved language defaults to zh, so when nothing is saved the Chinese file is read.
        String file = "zh".equals(MessagesController.getGlobalMainSettings().getString("language", "zh")) ? "countries_zh.txt" : "countries.txt";
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(file), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // For the line "86;CN;China", args is [86, CN, China]. The row shows China (plus
                // +86 when needPhoneCode is set), and a tap passes China and CN; a fourth field,
                // when present, is not used.
                String[] args = line.split(";");
                if (args.length < 3) {
                    continue;
                }
                TextCell cell = new TextCell(context);
                if (needPhoneCode) {
                    cell.setTextAndValue(args[2], "+" + args[0], true);
                } else {
                    cell.setText(args[2], true);
                }
                cell.setOnClickListener(v -> {
                    if (delegate != null) {
                        delegate.didSelectCountry(args[2], args[1]);
                    }
                    finishFragment();
                });
                list.addView(cell);
            }
        } catch (Exception e) {
            FileLog.e(e);
        }
        fragmentView = scrollView;
        return fragmentView;
    }
}
