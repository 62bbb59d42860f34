/*
 * Keeps a list of sq content items cached in MMKV as a JSON string and serves it three items at a
 * time. requestSqContent schedules requestSqContentInternal on ThreadPool, but only when the
 * stored last-update time is at least seven days old or the cache is empty. getSqContents reads
 * the same key and walks a rotating window from the end of the list, using an offset persisted
 * between calls. It converts each item to VideoDetails and returns null when display is switched
 * off or nothing is cached. increaseClickCount keeps a separate click counter and a one-time user
 * tag.
 */
package com.download.ytb.sq;

import android.text.TextUtils;

import com.download.ytb.ytbdataunit.VideoDetails;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import us.zaltemex.common.utils.MMKVUtils;
import us.zaltemex.common.utils.ThreadPool;

public class SqContentManager {

    private final StringBuilder formatBuilder = new StringBuilder();
    private final Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());

    private SqContentManager() {
    }

    private static class Inner {
        /**
         * Holder class: the instance is created when getInstance first touches Inner, and class
         * initialization guarantees that happens once even across threads.
         */
        private static final SqContentManager INSTANCE = new SqContentManager();
    }

    public static SqContentManager getInstance() {
        return SqContentManager.Inner.INSTANCE;
    }

    public void requestSqContent() {
        if (!isNeedUpdate())
            return;
        // Both arguments are passed as null.
        ThreadPool.execute(() -> requestSqContentInternal(null, null));
    }

    private boolean isNeedUpdate() {
        // Milliseconds since the stored last update; a missing key reads as 0, so the gap is the
        // whole current epoch time and always passes the limit.
        long totally = System.currentTimeMillis() - MMKVUtils.getLong("key_last_update_time", 0);
        // 超过7天需要更新
        if (totally >= 604800000L) {
            return true;
        }
        return isSqContentEmpty();
    }

    private boolean isSqContentEmpty() {
        String sqContentData = MMKVUtils.getString("key_sq_content_data", "");
        if (TextUtils.isEmpty(sqContentData)) {
            return true;
        }
        // Gson turns the cached JSON into a list; a JSON null gives null, and malformed text
        // throws out of this method.
        List<SqContentInfoEntity> sqContentInfoList = new Gson().fromJson(sqContentData, new TypeToken<List<SqContentInfoEntity>>() {
        }.getType());
        return sqContentInfoList == null || sqContentInfoList.isEmpty();
    }

    public List<VideoDetails> getSqContents() {
        if (!isShowAdult()) { // 不显示sq内容时直接返回
            return null;
        }
        String sqContentData = MMKVUtils.getString("key_sq_content_data", "");
        if (TextUtils.isEmpty(sqContentData)) {
            return null;
        }
        // Parsing happens before the try below, so a parse exception reaches the caller instead of
        // being caught.
        List<SqContentInfoEntity> sqContentInfoList = new Gson().fromJson(sqContentData, new TypeToken<List<SqContentInfoEntity>>() {
        }.getType());
        if (sqContentInfoList == null || sqContentInfoList.isEmpty()) {
            return null;
        }

        List<VideoDetails> resultList = null;
        // An exception inside this block is swallowed, and the method then returns the items added
        // before it, which may be an empty list rather than null.
        try {
            resultList = new ArrayList<>();
            int pageCount = 3;
            int sqContentOffset = MMKVUtils.getInt("key_sq_content_offset", 0);
            // Resets when fewer than three items remain before the offset. With 10 items, offsets
            // 0, 3, 6 and 9 give windows [7,10), [4,7) and [1,4); then 10 − 9 = 1 < 3, so the
            // offset resets to 0 and [7,10) comes again.
            if (sqContentInfoList.size() - sqContentOffset < pageCount) {
                sqContentOffset = 0;
            }
            List<SqContentInfoEntity> subSqContentInfoList = sqContentInfoList;
            // Lists of three items or fewer are used whole, and the stored offset then returns to
            // 0 because 0 + 3 is not below the size.
            if (sqContentInfoList.size() > pageCount) {
                subSqContentInfoList = sqContentInfoList.subList(sqContentInfoList.size() - sqContentOffset - pageCount, sqContentInfoList.size() - sqContentOffset);
            }
            // The next offset is stored only while it still lies inside the list; otherwise 0 is
            // stored, so the following call starts again from the end of the list.
            sqContentOffset += pageCount;
            if (sqContentOffset < sqContentInfoList.size()) {
                MMKVUtils.putInt("key_sq_content_offset", sqContentOffset);
            } else {
                MMKVUtils.putInt("key_sq_content_offset", 0);
            }
            for (SqContentInfoEntity sqContentInfoEntity : subSqContentInfoList) {
                VideoDetails vd = VideoDetails.analysisDetailsBySqContentInfoEntity(sqContentInfoEntity);
                // Items VideoDetails cannot convert come back null and are skipped, so the result
                // may hold fewer than three.
                if (vd != null) {
                    resultList.add(vd);
                }
            }
        } catch (Exception e) {
        }
        return resultList;
    }

    /**
     * sq内容是否显示
     *
     * @return ==true 表示显示sq内容
     */
    private boolean isShowAdult() {
        // 父类开关 如果开关选中状态是true，那么sq内容不显示
        boolean parentSwitch = MMKVUtils.getBoolean("mmkv_key_need_show_ses_content_switch", false);
        // 云控配置
        boolean cloudSwitch = MMKVUtils.getBoolean("mmkv_key_need_show_ses_content_cloud", true);
        // True only when the parent switch is off and the cloud switch is on; with neither key
        // stored, the defaults false and true give true.
        return !parentSwitch && cloudSwitch;
    }

    // 用户点击视频后就置为标识符
    public void increaseClickCount() {
        String tag = "key_user_tag";
        // Acts only while the tag is 0. Starting from a stored count of 0, the first call stores 1
        // and sets the tag to 1, so later calls change nothing.
        if (MMKVUtils.getInt(tag, 0) == 0) {
            String key = "key_sq_content_click_count";
            int adClickCount = MMKVUtils.getInt(key, 0) + 1;
            MMKVUtils.putInt(key, adClickCount);
            if (adClickCount >= 1) {
                MMKVUtils.putInt(tag, 1);
            }
        }
    }

    private void requestSqContentInternal(List<SqContentInfoEntity> sqContentInfoList, Object preAnalysisUrl) {

    }
}
