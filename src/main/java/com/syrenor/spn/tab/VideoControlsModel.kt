/*
 * Holds host sets for video-frame and main-frame full-screen controls, with and without
 * subdomains. shouldOverrideMediaControls, however, returns false for every argument without
 * consulting them.
 */
package com.syrenor.spn.tab

object VideoControlsModel {
    //视频全屏播放时显示的控制操作区,黑名单
    private var mVideoFramebl: Set<String> = setOf("m.youtube.com",
            "facebook.com","twitter.com")
    //视频全屏播放时显示的控制操作区，黑名单，包含子域名
    private var mVideoFrameblIncSubDomain: Set<String> = setOf("m.youtube.com",
            "facebook.com","twitter.com")
    //网页全屏播放时显示的控制操作区,黑名单
    private var mMainFramebl: Set<String> = setOf("m.youtube.com",
            "facebook.com","twitter.com")
    //网页全屏播放时显示的控制操作区，黑名单，包含子域名
    private var mMainFrameblIncSubDomain: Set<String> = setOf("m.youtube.com",
            "facebook.com","twitter.com")

    //始终不覆盖媒体控制，走系统默认逻辑
    fun shouldOverrideMediaControls(frame_url: String, main_frame_url: String, isVideoFullScreen: Boolean): Boolean {
        // The frame URLs and the full-screen flag do not affect the result.
        return false
    }
}
