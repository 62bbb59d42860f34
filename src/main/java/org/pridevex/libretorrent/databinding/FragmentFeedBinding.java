/*
 * Holds references to five views that a subclass resolves from the layout: a floating action
 * button, the coordinator layout, a text view, an EmptyRecyclerView and a
 * ThemedSwipeRefreshLayout. No bound variable or view model field is declared, so callers reach
 * the views directly through these final fields. The constructor sets up the base ViewDataBinding
 * first and then stores each view.
 */
package org.pridevex.libretorrent.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.pridevex.libretorrent.ui.customviews.EmptyRecyclerView;
import org.pridevex.libretorrent.ui.customviews.ThemedSwipeRefreshLayout;

public abstract class FragmentFeedBinding extends ViewDataBinding {
    public final FloatingActionButton addChannel;
    public final CoordinatorLayout coordinatorLayout;
    public final TextView emptyViewFeeds;
    public final EmptyRecyclerView feedList;
    public final ThemedSwipeRefreshLayout swipeContainer;

    protected FragmentFeedBinding(Object _bindingComponent, View _root, int _localFieldCount
        , FloatingActionButton addChannel
        , CoordinatorLayout coordinatorLayout
        , TextView emptyViewFeeds
        , EmptyRecyclerView feedList
        , ThemedSwipeRefreshLayout swipeContainer
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.addChannel = addChannel;
        this.coordinatorLayout = coordinatorLayout;
        this.emptyViewFeeds = emptyViewFeeds;
        this.feedList = feedList;
        this.swipeContainer = swipeContainer;
    }
}
