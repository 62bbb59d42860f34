/*
 * Resolves a host activity, preferring the current fragment's activity over mActivity; a set but
 * detached fragment yields null even when mActivity is set.
 */
package com.common.unit.util;

import android.app.Activity;

import androidx.fragment.app.Fragment;

public class MaterialBaseHelper {

    public Activity mActivity;
    public Fragment mCurFragment;//当前的fragment

    public Activity getActivity() {
        if (null != mCurFragment) {
            return mCurFragment.getActivity();
        }
        if (null != mActivity) {
            return mActivity;
        }
        return null;
    }

}
