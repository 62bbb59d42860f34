/*
 * Calls `setPlayerData` on a new VideoCutHelper with a position and duration in milliseconds. It
 * then reads five private fields by reflection into one string, "bgBegin-bgEnd dragLeft-dragRight
 * totalSeconds", so each case fits one assert.
 */
package com.download.ytb.helper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The cut window: up to 15 s either side of the position (30 s), a default 10 s selection around it, both clamped to the video. */
@RunWith(RobolectricTestRunner.class)
public class VideoCutHelperRulesTest {

    private static String window(long position, long duration) {
        VideoCutHelper helper = new VideoCutHelper();
        helper.setPlayerData(null, null, null, "/v.mp4", null, position, duration, 1280, 720, 1280, 720);
        return ReflectionHelpers.getField(helper, "bgBeginT") + "-" + ReflectionHelpers.getField(helper, "bgEndT") + " "
                + ReflectionHelpers.getField(helper, "dragLeftT") + "-" + ReflectionHelpers.getField(helper, "dragRightT") + " "
                + ReflectionHelpers.getField(helper, "TotalTimeSec");
    }

    @Test
    public void windowAndSelectionAroundThePosition() {
        // 40000 ± 15000 gives the window 25000-55000, and ± 5000 gives the selection 35000-45000.
        // The total is 30.0 s.
        assertEquals("25000-55000 35000-45000 30.0", window(40000, 60000));
        // 3000 - 15000 is below 0, so the window starts at 0 and still spans 30000. The selection
        // becomes 0-10000.
        assertEquals("0-30000 0-10000 30.0", window(3000, 60000));
        // 58000 + 15000 passes the 60000 end, so the window is cut to 43000-60000 (17.0 s). The
        // selection 53000-63000 is cut to 53000-60000.
        assertEquals("43000-60000 53000-60000 17.0", window(58000, 60000));
        // An 8 s video is shorter than both spans, so window and selection are the whole video.
        assertEquals("0-8000 0-8000 8.0", window(2000, 8000));
    }
}
