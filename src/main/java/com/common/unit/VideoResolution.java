/*
 * Data holder for one playable stream: url, label, numeric resolution and two flags. Neither
 * constructor sets priority or language, so they stay false and null unless assigned directly.
 */
package com.common.unit;

public class VideoResolution {
    public boolean priority = false;//优选
    public String resolution;//分辨率
    public String language;//语言类型
    public String url;//地址
    public int resolution_int;//分辨率 //p
    public boolean all = false;//全部都能播

    public VideoResolution(String _url, String _resolution, int _resolution_int) {
        this(_url, _resolution, _resolution_int, false);
    }

    public VideoResolution(String _url, String _resolution, int _resolution_int, boolean _all) {
        url = _url;
        resolution = _resolution;
        all = _all;
        resolution_int = _resolution_int;
    }
}
