// Stand-in for SmartRefreshLayout 1.x's SpinnerStyle (not served here): how a footer shows while
// pulled. Scale: it grows with the pull.
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Scale
}
