// Stand-in for the SmartRefreshLayout library in this project, written from its callers: a text
// line that says what the pull-down refresh is doing.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.internal.StateTextView;

public class ClassicsHeader extends StateTextView implements RefreshHeader {

    public ClassicsHeader(Context context) {
        super(context, new String[]{"Pull down to refresh", "Release to refresh", "Refreshing...", "Refresh complete", "Refresh failed"});
    }
}
