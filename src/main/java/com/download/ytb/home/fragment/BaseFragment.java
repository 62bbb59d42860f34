/*
 * Empty Fragment subclass used as a common base; HomeBaseFragment builds on it.
 */
package com.download.ytb.home.fragment;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {

}
