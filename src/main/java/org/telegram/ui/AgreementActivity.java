/*
 * Builds a read-only screen: a back action bar titled from the "title" argument, and a padded,
 * scrollable TextView holding the "content" argument. Both reads use the arguments bundle
 * directly, so it must not be null.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.BaseFragment;

/** Shows a text under its title: args "title" and "content". */
public class AgreementActivity extends BaseFragment {

    public AgreementActivity(Bundle args) {
        super(args);
    }

    @Override
    public View createView(Context context) {
        createBackActionBar(arguments.getString("title"));
        ScrollView scrollView = new ScrollView(context);
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        textView.setTextColor(0xff333333);
        textView.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16));
        textView.setText(arguments.getString("content"));
        // A ScrollView takes a single child, so the text view sits in it directly and scrolls when
        // it is taller than the screen.
        scrollView.addView(textView);
        fragmentView = scrollView;
        return fragmentView;
    }
}
