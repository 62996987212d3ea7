// Stand-in for SmartRefreshLayout 1.x's OnLoadmoreListener (not served here): called when a pull
// up is released past the threshold.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadmoreListener {

    void onLoadmore(RefreshLayout refreshlayout);
}
