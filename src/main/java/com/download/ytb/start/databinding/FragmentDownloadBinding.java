/*
 * Holds the views with ids from the download fragment's layout, passed in by the subclass and kept
 * as final fields.
 */
package com.download.ytb.start.databinding;

import android.view.View;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Binding of fragment_download.xml: its views with an id, found once when the layout is bound.
 */
public abstract class FragmentDownloadBinding extends ViewDataBinding {

    public final View downloadHelper;

    public final RecyclerView downloadRc;

    public final View noFileLayout;

    /**
     * _localFieldCount goes straight to ViewDataBinding; the subclass passes 0 because its layout
     * observes no fields.
     */
    protected FragmentDownloadBinding(Object _bindingComponent, View _root, int _localFieldCount,
            View downloadHelper,
            RecyclerView downloadRc,
            View noFileLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.downloadHelper = downloadHelper;
        this.downloadRc = downloadRc;
        this.noFileLayout = noFileLayout;
    }
}
