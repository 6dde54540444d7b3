// Stand-in for the SmartRefreshLayout library in this project, written from its callers: a text
// line that says what the pull-up load-more is doing.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.internal.StateTextView;

public class ClassicsFooter extends StateTextView implements RefreshFooter {

    public ClassicsFooter(Context context) {
        super(context, new String[]{"Pull up to load more", "Release to load more", "Loading...", "Load complete", "Load failed"});
    }
}
