/*
 * Shows a two-column grid of sites grouped by category. Tapping a site either adds it through
 * AddGridSiteHelper (add mode) or opens it in the current tab. onCreate reads the add flag, finds
 * the views and calls init, which sizes the gradient header and then runs initAdapter to wire the
 * grid and click handling. While the static row list is empty, initAdapter also requests data
 * through the helper. The request's callback rebuilds that list as category headers, matching
 * sites and separators, which the adapter, span lookup and spacing decoration all read by
 * position.
 */
package com.syrenor.spn.home.gridsite;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import browser.privatebrowser.webbrowser.videodownloader.R;

import com.syrenor.dao.DaoUtils;
import com.syrenor.dao.gen.BrowserDaoSession;
import com.syrenor.dao.gen.GridSiteModel;
import com.syrenor.spn.home.adapter.AddGridSiteAdapterNew;
import com.syrenor.spn.home.helper.AddGridSiteHelper;
import com.syrenor.spn.tab.TabController;
import com.common.unit.FlurryUtil;
import com.common.unit.util.MLogUtil;
import com.common.unit.util.ScreenUtils;
import com.common.unit.util.ShapeDrawableUtil;
import com.download.ytb.home.bean.NameValue;
import com.download.ytb.start.YtbApplication;
import com.download.ytb.swipefinish.SwipeBackActivity;

import java.util.ArrayList;

public class AddGridSiteActivityNew extends SwipeBackActivity {

    /**
     * Static, so the built rows outlive this activity within the process; initAdapter only
     * requests data while it is empty, so later openings reuse rows built earlier.
     */
    public static ArrayList<GridSiteModel> mModelList = new ArrayList<>();

    private LinearLayout llTop;
    private RelativeLayout rlTop;
    private ImageView ivBack;
    private TextView tvTitle;

    private RelativeLayout rlRv;
    private RecyclerView recyclerView;
    /**
     * Set from the intent extra; true selects add behaviour on tap and is handed to the adapter,
     * false logs the all-sites event and opens tapped sites.
     */
    private boolean isAdd = false;
    private AddGridSiteAdapterNew adapter;
    private AddGridSiteHelper addGridSiteHelper;
    private BrowserDaoSession mSession;

    private ArrayList<NameValue> typeList = new ArrayList<NameValue>();

    /**
     * A null context is ignored; otherwise the flag travels as the "isAdd" extra that onCreate
     * reads back, defaulting to false.
     */
    public static void startMe(Context context, boolean isAdd) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, AddGridSiteActivityNew.class);
        intent.putExtra("isAdd", isAdd);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before super.onCreate and setContentView, since
        // window features cannot be requested once content is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        setContentView(R.layout.activity_add_grid_site_new);
        // Helper and session are created before init, because initAdapter passes both to the
        // adapter.
        addGridSiteHelper = new AddGridSiteHelper();
        mSession = DaoUtils.INSTANCE.getCurUserSpnSession();
        Intent intent = getIntent();
        if (intent != null) {
            isAdd = intent.getBooleanExtra("isAdd", false);
        }

        llTop = (LinearLayout) findViewById(com.download.ytb.start.R.id.llTop);
        rlTop = (RelativeLayout) findViewById(com.download.ytb.start.R.id.rlTop);
        ivBack = (ImageView) findViewById(com.download.ytb.start.R.id.ivBack);
        tvTitle = (TextView) findViewById(com.download.ytb.start.R.id.tvTitle);


        rlRv = (RelativeLayout) findViewById(com.download.ytb.start.R.id.rlRv);
        recyclerView = (RecyclerView) findViewById(com.download.ytb.start.R.id.rv);
        // init reads these views' layout params, so it must run after every findViewById call.
        init();

        if (!isAdd) {
            FlurryUtil.logEvent("allsite_click");
        }
    }


    private void init() {
        int statusBarHeight = ScreenUtils.getStatusHeight(AddGridSiteActivityNew.this);
        // Header height is 68 dp plus the status bar; with, say, 204 px for 68 dp and a 72 px
        // status bar it becomes 276 px, and rlTop below is pushed 72 px down so the title row
        // clears the transparent status bar.
        int mheight = ScreenUtils.dipConvertPx(AddGridSiteActivityNew.this, 68) + statusBarHeight;

        llTop.getLayoutParams().height = mheight;
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) rlTop.getLayoutParams();
        marginLayoutParams.topMargin = statusBarHeight;

        GradientDrawable topBg = ShapeDrawableUtil.getShapeDrawable(AddGridSiteActivityNew.this, 0f, "#ab4ebd", "#471387", GradientDrawable.Orientation.TOP_BOTTOM);
        llTop.setBackground(topBg);

        GradientDrawable rvBg = ShapeDrawableUtil.getShapeDrawable(AddGridSiteActivityNew.this, new float[]{12f, 12f, 12f, 12f, 0f, 0f, 0f, 0f}, "#ffffff", "", 0);
        rlRv.setBackground(rvBg);

        initAdapter();

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 类型标题和分割线占满2列，普通站点占1列
     */
    private int setSpanSize(int positon) {
        if (mModelList.get(positon).isType() || mModelList.get(positon).isSeparator()) {
            return 2;
        } else {
            return 1;
        }
    }

    private void initAdapter() {
        // Two columns; the lookup lets header and separator rows take the full width, as
        // setSpanSize decides per position.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(AddGridSiteActivityNew.this, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return setSpanSize(position);
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        // The spacing is 0 dp, so ordinary rows get no extra gap; only the last two positions get
        // the larger bottom offset.
        int px = ScreenUtils.dipConvertPx(YtbApplication.getContext(), 0);
        recyclerView.addItemDecoration(new SpaceItemDecoration(px));

        adapter = new AddGridSiteAdapterNew(AddGridSiteActivityNew.this, addGridSiteHelper, mSession, mModelList, isAdd);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListerInf(new AddGridSiteAdapterNew.OnItemClickListerInf() {
            @Override
            public void onItemClickListener(GridSiteModel mode, int position, TextView title) {
                if (mode == null) {
                    return;
                }
                // In add mode the screen closes only after the helper reports a successful insert;
                // otherwise it stays open.
                if (isAdd) {
                    addGridSiteHelper.onItemClick(mSession, mode, title, new AddGridSiteHelper.InsertCallback() {
                        @Override
                        public void onInsertSuc(GridSiteModel model) {
                            finish();

                        }
                    });
                } else {
                    // Outside add mode the url is logged as an analytics event, loaded through
                    // TabController, and the screen closes at once.
                    FlurryUtil.logEvent("dl_browser_shortcut_click", "website", mode.getUrl());
                    TabController.INSTANCE.loadUrl(mode.getUrl(), false);
                    finish();
                }

            }
        });

        // Data is requested only while the shared list is empty; the list the callback delivers is
        // what typeList groups.
        if (mModelList.size() <= 0) {
            ArrayList<GridSiteModel> dataList = new ArrayList<>();
            addGridSiteHelper.requestList(adapter, AddGridSiteActivityNew.this, dataList, new AddGridSiteHelper.DataCallback() {
                @Override
                public void onDataSuc(ArrayList<GridSiteModel> model) {
                    typeList(model);
                }
            });
        }
    }


    /**
     * 按照数组中的顺序添加对应的icon
     */
    private void typeList(ArrayList<GridSiteModel> dataList) {
        if (dataList != null && dataList.size() > 0) {
            typeList.add(new NameValue("Download", R.drawable.ic_get_app));
            typeList.add(new NameValue("Social", R.drawable.ic_social));
            typeList.add(new NameValue("Video", R.drawable.ic_local_movies));
            typeList.add(new NameValue("Entertainment", R.drawable.ic_entertainment));
            typeList.add(new NameValue("Music", R.drawable.ic_music));
            typeList.add(new NameValue("News", R.drawable.ic_news));
            typeList.add(new NameValue("Sports", R.drawable.ic_sports));
            typeList.add(new NameValue("Shopping", R.drawable.ic_shopping));
            typeList.add(new NameValue("Tools", R.drawable.ic_tools));
            // Cleared only once non-empty data has arrived; null or empty data leaves mModelList
            // as it was.
            mModelList.clear();
            ArrayList<Integer> indexList = new ArrayList<>();
            // Each category adds a header row, then its sites, then a separator unless it is last.
            // For A (Social) and B (Music): Download header, separator, Social header, A,
            // separator, …, Music header, B, separator, …, Tools header.
            for (int i = 0; i < typeList.size(); i++) {
                GridSiteModel model = new GridSiteModel();
                model.setType(typeList.get(i).name);
                model.setTitle(typeList.get(i).name);
                model.setIcon((Integer) typeList.get(i).value);
                model.setType(true);
                mModelList.add(model);
                addTypeData(typeList.get(i).name, indexList, dataList, i == typeList.size() - 1);

            }

        }

    }

    /**
     * Appends, in dataList order, every site whose type string equals the category; a site with a
     * null type never matches. indexList is shared scratch space, cleared first so indices from
     * the previous category do not carry over.
     */
    private void addTypeData(String type, ArrayList<Integer> indexList, ArrayList<GridSiteModel> dataList, boolean isLast) {
        indexList.clear();
        for (int k = 0; k < dataList.size(); k++) {
            if (type.equals(dataList.get(k).getType())) {
                indexList.add(k);
                mModelList.add(dataList.get(k));

            }
        }

        for (int j = 0; j < indexList.size(); j++) {
            dataList.remove(indexList.get(j));
        }

        if (!isLast) {
            GridSiteModel separatorModel = new GridSiteModel();
            separatorModel.setSeparator(true);
            mModelList.add(separatorModel);
        }

    }


    /**
     * Puts the given space below and left of every item, and a 48 dp bottom offset on the last two
     * positions.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = space;
            outRect.left = space;
            // Positions are compared with mModelList's size, not the adapter count: with 20 rows,
            // positions 18 and 19 get the 48 dp offset, both cells of a full last row.
            if (parent.getChildLayoutPosition(view) == mModelList.size() - 1 || parent.getChildLayoutPosition(view) == mModelList.size() - 2) {
                MLogUtil.d("mtest", " parent.getChildLayoutPosition(view) :" + parent.getChildLayoutPosition(view));
                outRect.bottom = ScreenUtils.dipConvertPx(AddGridSiteActivityNew.this, 48);
            }
        }
    }

}
