/*
 * Backs the four My files tabs with a fragment array and a title array in the same order, so
 * position 0 is the downloads fragment with its title, and so on up to 3.
 */
package com.download.ytb.myfile;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.download.ytb.myfile.audio.AudioFragment;
import com.download.ytb.myfile.download.DownloadFragment;
import com.download.ytb.myfile.playlist.PlaylistFragment;
import com.download.ytb.myfile.video.VideoFragment;

/**
 * My files' four tabs: downloads, videos, audio, playlist. getItem hands out the same fragment
 * each time, so the screen can reach a tab's fragment by its position.
 */
public class MyFilePagerAdapter extends FragmentPagerAdapter {

    private final Context mContext;
    private final Fragment[] mFragments = {
            new DownloadFragment(), new VideoFragment(), new AudioFragment(), new PlaylistFragment()};
    /**
     * Title resources in the same order as mFragments; a position outside 0 to 3 fails on either
     * array.
     */
    private final int[] mTitles = {
            browser.privatebrowser.webbrowser.videodownloader.R.string.my_file_tab_download,
            browser.privatebrowser.webbrowser.videodownloader.R.string.my_file_tab_video,
            browser.privatebrowser.webbrowser.videodownloader.R.string.my_file_tab_audio,
            browser.privatebrowser.webbrowser.videodownloader.R.string.my_file_tab_playlist};

    public MyFilePagerAdapter(Context context, FragmentManager fragmentManager) {
        // With this behavior only the visible tab's fragment is resumed; the other tabs go no
        // further than started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mContext = context;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mFragments[position];
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // After the activity is recreated the fragment manager returns the fragment it restored
        // and does not call getItem. Storing whatever instance comes back keeps getItem's answer
        // the fragment actually on screen.
        mFragments[position] = fragment;
        return fragment;
    }

    @Override
    public int getCount() {
        return mFragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getString(mTitles[position]);
    }
}
