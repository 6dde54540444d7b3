// Stand-in for the SmartRefreshLayout library in this project, written from its callers: what the
// layout needs from its header and footer, a view that shows the state of the pull.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshPart {

    int STATE_PULL = 0;
    int STATE_RELEASE = 1;
    int STATE_WORKING = 2;
    int STATE_DONE = 3;
    int STATE_FAILED = 4;

    View getView();

    void onStateChanged(int state);
}
