/*
 * Shows the music lists from one plate in a three-column grid, taking the plate as the "ListBean"
 * extra and an optional "from" label. Tapping a cell opens MusicDetailActivity for that list, as
 * long as ClickHelper allows the click and the network is connected. The tap then logs an
 * analytics event. Pull-to-refresh and load-more are both turned off, so the SmartRefreshLayout
 * only wraps the grid.
 */
package com.download.ytb.home.music;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import browser.privatebrowser.webbrowser.videodownloader.R;

import com.syrenor.spn.ui.ToastUtil;
import com.syrenor.videoplayer.utils.NetworkUtils;
import com.common.unit.ClickHelper;
import com.common.unit.FlurryUtil;
import com.common.unit.util.ActivityUtil;
import com.common.unit.util.ScreenUtils;
import com.download.ytb.home.adapter.MusicMoreItemAdapter;
import com.download.ytb.home.bean.MusicPlateInfoBean;
import com.download.ytb.home.view.ModifyMaterialHeader;
import com.download.ytb.music.bean.MusicListBean;
import com.download.ytb.music.detail.MusicDetailActivity;
import com.download.ytb.start.YtbApplication;
import com.download.ytb.utils.ResourceUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;

import java.util.ArrayList;
import java.util.List;

public class MusicMoreActivity extends FragmentActivity {
    private ImageView ivBack;
    private TextView tvTitle;
    private RecyclerView rv;
    private SmartRefreshLayout smartRefreshLayout;
    private MusicPlateInfoBean.ListBean bean;
    private List<MusicListBean> dataList = new ArrayList<>();
    private MusicMoreItemAdapter adapter;
    private String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ActivityUtil.setStatusBarColor(this, Color.parseColor("#ffffff"),false);
        setContentView(R.layout.activity_music_new_more);
        Intent intent = getIntent();
        if (intent != null) {
            // Both extras may be absent; bean then stays null and init returns before touching the
            // title or the data.
            bean = intent.getParcelableExtra("ListBean");
            from = intent.getStringExtra("from");
        }
        ivBack = (ImageView) findViewById(R.id.ivBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        rv = (RecyclerView) findViewById(R.id.rv);
        // init must run before initAdapter, because init replaces dataList with the bean's list
        // and initAdapter hands whatever dataList holds at that moment to the adapter.
        initSmartRefreshLayout();
        init();
        initAdapter();

    }

    private void init() {
        ivBack.setOnClickListener(v -> {
            setResultData();
            finish();
        });

        if (bean == null) {
            return;
        }
        // From here the adapter and the click handler share this same list object, so a tapped
        // position indexes the list that is on screen.
        dataList = bean.list;
        tvTitle.setText(bean.title);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResultData();
    }

    private void setResultData() {

    }

    private void initSmartRefreshLayout() {
        smartRefreshLayout = findViewById(R.id.smartRefreshLayout);
        smartRefreshLayout.setRefreshHeader(new ModifyMaterialHeader(this));
        smartRefreshLayout.setRefreshFooter(new BallPulseFooter(this));
        smartRefreshLayout.setEnableRefresh(false);
        smartRefreshLayout.setEnableLoadMore(false);

    }

    private void initAdapter() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,3);
        rv.setLayoutManager(gridLayoutManager);
        // 8dp converted to pixels for the current density, e.g. 16px when the density factor is 2.
        int dis = ScreenUtils.dipConvertPx(YtbApplication.getContext(), 8);
        rv.addItemDecoration(new SpaceItemDecoration(dis));
        adapter = new MusicMoreItemAdapter(this,dataList);
        rv.setAdapter(adapter);
        adapter.setOnItemClickListerInf(new MusicMoreItemAdapter.OnItemClickListerInf() {
            @Override
            public void onItemClickListener(int postion, View view) {
                // Returns without doing anything while ClickHelper reports the view as not
                // clickable.
                if (!ClickHelper.getInstance().clickable()) {
                    return;
                }

                if (!NetworkUtils.isNetworkConnected(YtbApplication.getContext())) {
                    ToastUtil.show(MusicMoreActivity.this, ResourceUtils.readStrResToStr(com.syrenor.videoplayer.R.string.net_error));
                    return;
                }
                MusicListBean musicListBean = dataList.get(postion);
                try {
                    // With no "from" extra, the first tapped list's title becomes the label and
                    // stays in the field, so a first tap on "Pop" and a later tap on "Rock" both
                    // pass "Pop".
                    if(TextUtils.isEmpty(from)){
                        MusicMoreActivity.this.from = musicListBean.title;
                    }
                    // Any exception while starting the detail screen, including a null bean, is
                    // printed and swallowed, and the analytics event below is still logged.
                    MusicDetailActivity.startMe(MusicMoreActivity.this,musicListBean,bean.ratio,from);
                }catch (Exception e){
                    e.printStackTrace();
                }
                FlurryUtil.logEvent("more_music_pic_click","type",""+musicListBean.id);
            }
        });
    }


    /**
     * Adds the gap only on the left and bottom of each cell, so every cell is offset right and has
     * space below, but nothing is added above or to the right.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {

            outRect.bottom = space;
            outRect.left = space;
        }
    }
}
