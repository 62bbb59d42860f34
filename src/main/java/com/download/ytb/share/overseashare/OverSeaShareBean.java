/*
 * Serializable holder for one share request; shareEnum decides which fields a share routine reads,
 * such as url for a link or the image and video paths for media.
 */
package com.download.ytb.share.overseashare;

import java.io.Serializable;
import java.util.List;

public class OverSeaShareBean implements Serializable {
    public OverSeaShareEnum shareEnum;
    public String quote;
    public String hashTag;
    public String url;
    public String contentTitle;
    public String contentDescription;
    public String imagePath;
    public String videoPath;
    public String previewPhoto;
    public List<String> imagePathList;
    public List<String> videoPathList;
}
