package com.download.ytb.home.saver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.download.ytb.home.saver.adapter.SaverDetailPagerAdapter;
import com.download.ytb.start.BaseActivity;

/**
 * The saved statuses one per page, opened at the one tapped in the status list.
 */
public class StatusSaverDetailActivity extends BaseActivity {

    private static final String EXTRA_POSITION = "position";

    public static void actionStart(Context context, int position) {
        Intent intent = new Intent(context, StatusSaverDetailActivity.class);
        intent.putExtra(EXTRA_POSITION, position);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewPager viewPager = new ViewPager(this);
        viewPager.setId(View.generateViewId());
        setContentView(viewPager);
        viewPager.setAdapter(new SaverDetailPagerAdapter(this, getSupportFragmentManager(),
                getIntent().getIntExtra(EXTRA_POSITION, 0)));
    }
}
