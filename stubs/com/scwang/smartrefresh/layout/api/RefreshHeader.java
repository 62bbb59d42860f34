// Stand-in for the pull-to-refresh library SmartRefreshLayout (not served by any registry):
// what a header shown above the content gives the layout.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshHeader {
    View getView();
}
