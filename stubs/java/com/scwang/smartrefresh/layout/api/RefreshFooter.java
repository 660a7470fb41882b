// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout, not served by the Maven
// registry): the view shown below the content while pulling up and loading more.
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter extends RefreshInternal
{
    /** Shows (or stops showing) that there is no more data to load. */
    void setNoMoreData(boolean noMoreData);
}
