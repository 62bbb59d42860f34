package com.download.ytb.ytbdataunit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What an analysis found besides the streams: the videos related to the one that plays.
 */
public class YtbOutData implements Serializable {

    /**
     * Starts as an empty list rather than null, so readers can iterate without a check.
     */
    public List<VideoDetails> mVideoDetailsList = new ArrayList<>();

}
