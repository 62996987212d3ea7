// Stand-in for SmartRefreshLayout 1.x's RefreshLayout interface (not served here): what screens
// call on a pull-to-refresh / load-more layout.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {

    void setOnRefreshListener(OnRefreshListener listener);

    void setOnLoadmoreListener(OnLoadmoreListener listener);

    void setRefreshFooter(BallPulseFooter footer);

    void setEnableRefresh(boolean enable);

    void setEnableLoadmore(boolean enable);

    /** Ends a running refresh after delayed milliseconds. */
    void finishRefresh(int delayed);

    /** Ends a running load-more after delayed milliseconds. */
    void finishLoadmore(int delayed);

    /** Whether all the data has been loaded, so that load-more has nothing left to ask for (false until marked). */
    boolean isLoadmoreFinished();
}
