// Stand-in for the SmartRefreshLayout library in this project, written from its callers: the
// calls that BillActivity makes on its refresh layout.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {

    void setRefreshHeader(RefreshHeader header);

    void setRefreshFooter(RefreshFooter footer);

    void setOnRefreshListener(OnRefreshListener listener);

    void setOnLoadMoreListener(OnLoadMoreListener listener);

    /**
     * Ends a running refresh; does nothing when no refresh runs.
     */
    void finishRefresh(boolean success);

    /**
     * Ends a running load-more; does nothing when none runs.
     */
    void finishLoadMore(boolean success);
}
