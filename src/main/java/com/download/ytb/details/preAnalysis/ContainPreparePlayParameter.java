/*
 * Per-item state that PreThreadPoolExecutor fills with a pre-analysed play parameter, plus
 * download fields that start unset.
 */
package com.download.ytb.details.preAnalysis;

import com.common.unit.preAnalysis.ObjectPreparePlayParameter;
import com.download.ytb.details.PlayAnalysisHelper;

public class ContainPreparePlayParameter extends ObjectPreparePlayParameter {

    // 当前下载中状态
    public int curDowningGroupStatus = -1;
    public int curDowningProgress = -1;
    public String curDowningUri = "";
    public boolean downing = false;

    /**
     * Volatile because a pool thread writes it while other threads read it; transient keeps it out
     * of Java serialization.
     */
    public transient volatile PlayAnalysisHelper.PreparePlayParameter mPreparePlayParameter = null;
    public boolean isSqContent;

}
