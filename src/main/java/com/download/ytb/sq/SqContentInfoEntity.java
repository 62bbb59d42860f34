/*
 * Serializable data holder for one "sq" content item: video id, title, duration, view count,
 * uploader details, thumbnail, description and a link, plus a cached WebDownInfo. SqContentManager
 * reads a list of these back from JSON and hands each one to VideoDetails for conversion.
 */
package com.download.ytb.sq;

import com.download.ytb.details.preAnalysis.ContainPreparePlayParameter;
import com.syravel.down.webdata.bean.WebDownInfo;

import java.io.Serializable;

/**
 * sq 推荐的内容
 */
public class SqContentInfoEntity extends ContainPreparePlayParameter implements Serializable {

    /**
     * Fixed version id, so serialized instances stay readable across compatible class changes; an
     * incompatible change to the fields calls for a new value.
     */
    private static final long serialVersionUID = -671958543348052007L;
    public WebDownInfo mDownInfo; // 缓存的webInfo
    public String thumbnailUrl; // 缩略图片url
    public String id; // 视频id
    public long dur; // 视频时长
    public String title; // 标题
    public String uploaderName; // 作者名
    public String uploaderIconUrl; // 作者图标
    public long viewCount; // 观看人数
    public String textualUploadDate; // 上传日期
    public String des; // 描述
    public String channelCount; // 频道 用户量
    public String downurl; // 下载的链接

    @Override
    public String toString() {
        // Lists every field in declaration order, plus the downing flag inherited from
        // ContainPreparePlayParameter.
        return "SqContentInfoEntity{" +
                "mDownInfo=" + mDownInfo +
                ", thumbnailUrl='" + thumbnailUrl + '\'' +
                ", id='" + id + '\'' +
                ", dur=" + dur +
                ", title='" + title + '\'' +
                ", uploaderName='" + uploaderName + '\'' +
                ", uploaderIconUrl='" + uploaderIconUrl + '\'' +
                ", viewCount=" + viewCount +
                ", textualUploadDate='" + textualUploadDate + '\'' +
                ", des='" + des + '\'' +
                ", channelCount='" + channelCount + '\'' +
                ", downurl='" + downurl + '\'' +
                ", downing=" + downing +
                '}';
    }
}
