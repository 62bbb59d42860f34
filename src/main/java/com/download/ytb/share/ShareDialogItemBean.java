/*
 * Holds one share-grid entry: an icon resource, a label and the action run when the entry is
 * tapped. There are no setters, and a resId of 0 means no icon is set.
 */
package com.download.ytb.share;

public class ShareDialogItemBean {


    public ShareDialogItemBean(int resId, String title, Runnable runnable) {
        this.resId = resId;
        this.title = title;
        this.runnable = runnable;
    }

    private int resId; //图片
    private String title; //标题
    private Runnable runnable; //执行方法

    public int getResId() {
        return resId;
    }

    public String getTitle() {
        return title;
    }

    public Runnable getRunnable() {
        return runnable;
    }
}
