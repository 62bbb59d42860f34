/*
 * Holds VPN reward-time data as strings (total, invitation and today's time, and a friends count),
 * plus a list of task entries and a share link.
 */
package com.syrenor.spn.vpn.bean;

import java.util.List;

public class VPNTaskTimeBean {
    private String time_total;
    private String time_invite;
    private String time_today;
    private String friends;
    private List<TaskBean> task;
    /**
     * Public field, unlike the others, which are reached through getters and setters.
     */
    public String share_url;

    public String getTime_total() {
        return time_total;
    }

    public void setTime_total(String time_total) {
        this.time_total = time_total;
    }

    public String getTime_invite() {
        return time_invite;
    }

    public void setTime_invite(String time_invite) {
        this.time_invite = time_invite;
    }

    public String getTime_today() {
        return time_today;
    }

    public void setTime_today(String time_today) {
        this.time_today = time_today;
    }

    public String getFriends() {
        return friends;
    }

    public void setFriends(String friends) {
        this.friends = friends;
    }

    public List<TaskBean> getTask() {
        return task;
    }

    public void setTask(List<TaskBean> task) {
        this.task = task;
    }

    /**
     * One task row; the icon is an int resource id, and the other fields, status included, are
     * plain strings.
     */
    public static class TaskBean {
        public String tasktype;
        public String title;
        public String sub_title;
        public String btnText;
        public int iconResId;
        public String status;


    }
}
