// Stand-in for the SmartRefreshLayout library in this project, written from its callers: the text
// line that ClassicsHeader and ClassicsFooter share, showing the text of the RefreshPart state.
package com.scwang.smartrefresh.layout.internal;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshPart;

public class StateTextView extends TextView implements RefreshPart {

    // Indexed by the RefreshPart states.
    private final String[] texts;

    public StateTextView(Context context, String[] texts) {
        super(context);
        this.texts = texts;
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFFF0F0F0);
        setTextColor(0xFF666666);
        setText(texts[STATE_PULL]);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onStateChanged(int state) {
        setText(texts[state]);
    }
}
