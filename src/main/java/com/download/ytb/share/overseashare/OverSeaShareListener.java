/*
 * Receives share outcomes; a failure carries a numeric code plus optional extras such as an
 * exception message.
 */
package com.download.ytb.share.overseashare;

public interface OverSeaShareListener {
    void onFail(OverSeaShareTypeEnum shareTypeEnum, int code, Object ...objects);
    void onSuccess(OverSeaShareTypeEnum shareTypeEnum, Object ...objects);
}
