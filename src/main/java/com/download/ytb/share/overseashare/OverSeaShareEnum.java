/*
 * Kinds of content a share request carries: link, image, video or media.
 */
package com.download.ytb.share.overseashare;

public enum OverSeaShareEnum {
    OVERSEA_SHARE_LINE,
    OVERSEA_SHARE_IMAGE,
    OVERSEA_SHARE_VIDEO,
    OVERSEA_SHARE_MEDIA
}
