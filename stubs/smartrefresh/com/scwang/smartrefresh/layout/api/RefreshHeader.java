// Stand-in for the SmartRefreshLayout library in this project, written from its callers: the part
// shown above the content while pulling down and refreshing.
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader extends RefreshPart {
}
