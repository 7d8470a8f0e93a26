// Stand-in for SmartRefreshLayout 1.x's com.scwang.smartrefresh.layout.api.RefreshHeader: a header the
// layout can be given.
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader {
}
