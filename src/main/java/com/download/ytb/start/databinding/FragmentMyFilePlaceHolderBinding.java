/*
 * Holds the id views of the my-file screen's placeholder layout: its list, loading view and
 * no-file view, assigned once by the subclass.
 */
package com.download.ytb.start.databinding;

import android.view.View;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Binding of fragment_my_file_place_holder.xml: its views with an id, found once when the layout is bound.
 */
public abstract class FragmentMyFilePlaceHolderBinding extends ViewDataBinding {

    public final RecyclerView laceholderRcy;

    public final View loadingLocalFile;

    public final View noFileLayout;

    /**
     * The parameter order follows binding slots 1 to 3 of the subclass.
     */
    protected FragmentMyFilePlaceHolderBinding(Object _bindingComponent, View _root, int _localFieldCount,
            RecyclerView laceholderRcy,
            View loadingLocalFile,
            View noFileLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.laceholderRcy = laceholderRcy;
        this.loadingLocalFile = loadingLocalFile;
        this.noFileLayout = noFileLayout;
    }
}
