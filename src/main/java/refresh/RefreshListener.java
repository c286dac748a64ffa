package refresh;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh callback of the list screens: a SwipeRefreshLayout listener whose onRefresh the
 * screen supplies.
 */
public abstract class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    @Override
    public abstract void onRefresh();
}
