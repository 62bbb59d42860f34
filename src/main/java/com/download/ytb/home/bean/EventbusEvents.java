/*
 * Groups small event classes as static nested types; most are empty markers whose type alone
 * carries the meaning, and the rest hold public fields filled in by whoever creates them.
 */
package com.download.ytb.home.bean;

import java.util.ArrayList;

// 事件总线事件
public class EventbusEvents {
    //主页打开侧边栏
    public static class OpenDrawerEvent {

    }
    //通知播放或者停止播放
    public static class ShortsVideoEvent {
        /**
         * This is the only constructor, so the -1 field initializer is always replaced by the
         * position passed in.
         */
        public ShortsVideoEvent(int currentPosition) {
            this.currentPosition = currentPosition;
        }

        public int currentPosition=-1;
    }
    //网络变化事件
    public static class NetConnEvent {
        public boolean isConn;
    }

    public static class ForyouEvent {
        /**
         * Carries parsed items together with the raw response and the continuation string;
         * isUpdate defaults to false.
         */
        public ArrayList<YtWebBaseBean.ItemBean> dataList;
        public String nextContinuationData;
        public String response;
        public boolean isUpdate;
    }

    public static class GoogleMainYtbShow{}

    public static class LoginEvent {
        public String from;
    }

    public static class LogoutEvent {

    }

    //添加全部网站到列表事件
    public static class WebsiteAddFullEvent {

    }
    //所有网站引导面板显示事件
    public static class AllSitesGuideShowEvent{

    }
    //所有网站浮窗引导面板事件
    public static class AllSitesGuideEvent {

    }
    //app重新启动事件
    public static class RelaunchAppEvent {
        /**
         * Expected values for from; the constructor does not check them, so any string is
         * accepted.
         */
        public static final String FROM_SETTING="setting";
        public static final String FROM_MAIN="main";
        public String from;

        public RelaunchAppEvent(String from) {
            this.from = from;
        }
    }
}
