/*
 * Eagerly created singleton that holds a map from category name to hot-keyword list and starts
 * requests for three fixed categories. loadInterestedAndHotData builds a fresh SearchKeywordHelper
 * with lifecycle checking turned off. It then calls getHotkeyListType once per category with no
 * page layout and with cache handling off, so offline failures go straight to returnError.
 */
package com.download.ytb.search.manager;

import com.download.ytb.search.bean.HotkeyListBean;
import com.download.ytb.search.helper.SearchKeywordHelper;

import java.util.HashMap;

/**
 * 搜索推荐的Key数据管理
 * 用于获取不同类型的推荐关键字。
 */

public class SuggestKeyManager {

    private static final SuggestKeyManager ourInstance = new SuggestKeyManager();
    public HashMap<String, HotkeyListBean> hotkeyListType;

    public static SuggestKeyManager getInstance() {
        return ourInstance;
    }

    private SuggestKeyManager() {
        hotkeyListType = new HashMap<>();
    }

    //请求兴趣分类，电影，音乐，的热搜数据
    public void loadInterestedAndHotData() {
        boolean isCheckLife = false;    //不检查生命周期
        SearchKeywordHelper searchKeywordHelper = new SearchKeywordHelper();
        searchKeywordHelper.setIsCheckLife(isCheckLife);

        searchKeywordHelper.getHotkeyListType("adultcatetag", null, false);
        searchKeywordHelper.getHotkeyListType("moviecatetag", null, false);
        searchKeywordHelper.getHotkeyListType("musiccatetag", null, false);
    }

}
