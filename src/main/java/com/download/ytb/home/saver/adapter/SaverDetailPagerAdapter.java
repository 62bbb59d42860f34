/*
 * Supplies a pager with exactly one page. getItem builds a StatusSaverDetailFragment for the
 * position given at construction on its first call and returns that same instance afterwards.
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the current fragment reach the resumed state.
 */
package com.download.ytb.home.saver.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.download.ytb.home.saver.StatusSaverDetailFragment;

public class SaverDetailPagerAdapter extends FragmentPagerAdapter {

    private StatusSaverDetailFragment statusSaverDetailFragment;
    private final Context mContext;
    /**
     * The media index handed to the fragment; it is fixed at construction.
     */
    private int videoPosition;

    public SaverDetailPagerAdapter(Context mContext, FragmentManager fragmentManager, int position) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.mContext = mContext;
        this.videoPosition = position;
    }

    @Override
    public Fragment getItem(int position) {
        // Created lazily and cached, so every page index gets the same fragment.
        if (statusSaverDetailFragment == null) {
            statusSaverDetailFragment = StatusSaverDetailFragment.newInstance(videoPosition);
        }
        return statusSaverDetailFragment;
    }

    @Override
    public int getCount() {
        return 1;
    }
}
