package com.download.ytb.myfile;

import android.os.Bundle;

import com.download.ytb.start.BaseActivity;

/**
 * My files as a screen of its own (from the browser, a download notification, the music page or
 * the status saver; extra "FROM" names which).
 */
public class MyFileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment, so adding another would give
        // two.
        if (savedInstanceState == null) {
            MyFileFragment fragment = new MyFileFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment)
                    .commit();
        }
    }

    /** The fragment's toolbar exists once its view is made (in onStart). */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // By now the commit from onCreate has been executed, so findFragmentById finds the
        // fragment.
        super.onPostCreate(savedInstanceState);
        ((MyFileFragment) getSupportFragmentManager().findFragmentById(android.R.id.content)).setInActivity(true);
    }
}
