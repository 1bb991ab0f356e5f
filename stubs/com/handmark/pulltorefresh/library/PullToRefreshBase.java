/*
 * Stand-in for com.handmark.pulltorefresh.library.PullToRefreshBase (Android-PullToRefresh, not
 * served): only its refresh listener, which BaseAbstractActivity and BaseFragment implement.
 */
package com.handmark.pulltorefresh.library;

public abstract class PullToRefreshBase<T> {

    /** Told when the list is pulled down or pulled up to refresh. */
    public interface OnRefreshListener2<V> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }
}
