/*
 * Holds the update server's reply, nested as data then android, with field names matching the JSON
 * keys that Gson fills in AboutActivity. Being Serializable lets the whole tree travel as an
 * intent extra. Getters cover only the data path, download link, new version and the notice and
 * force flags, which AboutActivity treats as set when equal to 1.
 */
package com.download.ytb.my;

import java.io.Serializable;

public class UploadBean implements Serializable {
    private int code;
    private DataBean data;
    private String msg;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private AndroidBean android;

        public AndroidBean getAndroid() {
            return android;
        }

        public static class AndroidBean  implements Serializable{
            private String force_lte_version;
            private String h5_url;
            private int isforce;
            private int isnotice;
            private String new_version;
            private String notice_lte_version;
            private String dl_url;//下载地址
            private String desc;

            public String getDl_url() {
                return dl_url;
            }

            public int getIsforce() {
                return isforce;
            }

            public int getIsnotice() {
                return isnotice;
            }

            public String getNew_version() {
                return new_version;
            }
        }
    }
}
