/*
 * RecyclerView whose measuring pass catches any exception thrown by the standard measurement and
 * prints its stack trace instead of letting it propagate.
 */
package com.download.ytb.home.movie;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class MRecyclerView extends RecyclerView {
    public MRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        try {
            super.onMeasure(widthSpec, heightSpec);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
