// Stand-in for the SmartRefreshLayout library in this project, written from its callers: the part
// shown below the content while pulling up and loading more.
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter extends RefreshPart {
}
