/*
 * Holds the views with ids from the my-file fragment's layout: the storage text, toolbar, tab
 * strip and view pager. The subclass sets them once.
 */
package com.download.ytb.start.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import com.download.ytb.widget.ScrollableViewPager;
import com.ogaclejapp.smarttablayout.SmartTabLayout;

/**
 * Binding of fragment_my_file.xml: its views with an id, found once when the layout is bound.
 */
public abstract class FragmentMyFileBinding extends ViewDataBinding {

    public final TextView myFileStorage;

    public final Toolbar myFileToolbar;

    public final SmartTabLayout tabs;

    public final ScrollableViewPager viewPager;

    /**
     * The views arrive in the order of the subclass's binding slots 1 to 4, and _localFieldCount
     * is 0 because nothing in the layout is observed.
     */
    protected FragmentMyFileBinding(Object _bindingComponent, View _root, int _localFieldCount,
            TextView myFileStorage,
            Toolbar myFileToolbar,
            SmartTabLayout tabs,
            ScrollableViewPager viewPager) {
        super(_bindingComponent, _root, _localFieldCount);
        this.myFileStorage = myFileStorage;
        this.myFileToolbar = myFileToolbar;
        this.tabs = tabs;
        this.viewPager = viewPager;
    }
}
