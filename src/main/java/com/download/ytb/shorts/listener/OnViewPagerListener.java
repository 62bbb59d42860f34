package com.download.ytb.shorts.listener;

/**
 * Callbacks for a paged list: setup finished, a page released, a page selected, and scroll state
 * changes.
 */
public interface OnViewPagerListener {

    /**
     * 布局初始化完成
     */
    void onInitComplete();

    /**
     * 释放页面
     *
     * @param isNext   是否是下一页
     * @param position 位置
     */
    void onPageRelease(boolean isNext, int position);

    /**
     * 选中页面
     *
     * @param position
     * @param isBottom
     */
    void onPageSelected(int position, boolean isBottom);

    /**
     * 滑动监听
     *
     * @param state
     */
    void onScrollStateChanged(int state);
}
