/*
 * Mutable holder of three public strings, key, title and reddot, with no behavior.
 */
package com.download.ytb.home.bean;

public class ChannleBean {
        public String key;
        public String title;
        public String reddot;
    }
