/*
 * Target apps that share calls report in their listener callbacks.
 */
package com.download.ytb.share.overseashare;

public enum OverSeaShareTypeEnum {
    TYPE_YOUTUBE,
    TYPE_FACEBOOK,
    TYPE_WHATSAPP,
    TYPE_INSTAGRAM,
    TYPE_MESSENGER,
    TYPE_LINE
}
