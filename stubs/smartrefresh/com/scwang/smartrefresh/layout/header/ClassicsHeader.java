// Stand-in for the SmartRefreshLayout library in this project, written from its callers: a text
// line that says what the pull-down refresh is doing.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

public class ClassicsHeader extends TextView implements RefreshHeader {

    // Indexed by the RefreshPart states.
    private static final String[] TEXTS = {"Pull down to refresh", "Release to refresh", "Refreshing...", "Refresh complete", "Refresh failed"};

    public ClassicsHeader(Context context) {
        super(context);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFFF0F0F0);
        setTextColor(0xFF666666);
        setText(TEXTS[STATE_PULL]);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onStateChanged(int state) {
        setText(TEXTS[state]);
    }
}
