/*
 * Each setting is a property whose getter reads MMKVUtils under its key with a fixed default and
 * whose setter writes straight back, so nothing is cached and every read sees the last write. The
 * search engine, web font size and bottom-bar collapse setters also notify SettingObservable after
 * writing. Some values are read-only here, and curNetType is not stored at all but asked of
 * NetUtil on each read.
 */
package com.syrenor.spn.settings

import android.os.Environment
import com.syrenor.base.util.NetUtil
import com.syrenor.spn.Global
import com.syrenor.spn.locationbar.SearchEngineManager
import us.zaltemex.common.utils.MMKVUtils

/**
 * The browser's settings, stored in the app's key-value store. A change that others follow is
 * announced through SettingObservable. Callers use both the property and the getter/setter forms of
 * some settings, so those have both (the property's JVM accessors are renamed to make room).
 */
object MainPreference {

    /**
     * These strings are the stored keys; renaming one makes its setting fall back to the default,
     * because the value saved under the old key is no longer read.
     */
    private const val KEY_RESTORE_TABS = "spn_restore_last_unclosed_tabs"
    private const val KEY_TRACING = "spn_tracing"
    private const val KEY_SEARCH_HISTORY = "spn_search_history"
    private const val KEY_SEARCH_ENGINE = "spn_search_engine_type"
    private const val KEY_DOWNLOAD_DIR = "spn_default_download_dir"
    private const val KEY_WEB_FONT_SIZE = "spn_web_font_size"
    private const val KEY_UNREAD_DOWNLOAD = "spn_has_unread_download"
    private const val KEY_UNREAD_SETTING = "spn_has_unread_setting"
    private const val KEY_COLLAPSE_BOTTOM_BAR = "spn_auto_collapse_bottom_bar"
    private const val KEY_GRID_SITE_LOADED = "spn_grid_site_default_loaded"
    private const val KEY_MOBILE_VIDEO = "spn_allow_mobile_net_video_playing"
    private const val KEY_GESTURE = "spn_gesture_switch_on"
    private const val KEY_AD_BLOCK_CLOUD = "spn_user_ad_block_cloud_setting_open"
    private const val KEY_DISCOLOR_WEBPAGE = "spn_auto_discolor_follow_webpage"
    private const val KEY_VIDEO_FULL_SCREEN = "spn_video_full_screen"
    private const val KEY_LAST_CLIPBOARD = "spn_last_clipboard_text"

    /** Default search engine when none was chosen. */
    private const val DEFAULT_ENGINE_ID = 3

    /** Text zoom of web pages in percent. */
    private const val DEFAULT_WEB_FONT_SIZE = 100

    sealed class NetType {
        object None : NetType()
        object Wifi : NetType()
        object Mobile : NetType()
    }

    var restoreLastUnclosedTabs: Boolean
        get() = MMKVUtils.getBoolean(KEY_RESTORE_TABS, true)
        set(value) = MMKVUtils.putBoolean(KEY_RESTORE_TABS, value)

    /** True while browsing is recorded (history, tabs); false in traceless mode. */
    val tracing: Boolean
        get() = MMKVUtils.getBoolean(KEY_TRACING, true)

    /**
     * The JVM names free getSearchHistory for the plain function below, which Java callers use
     * alongside searchHistoryEnabled.
     */
    @get:JvmName("searchHistoryEnabled")
    @set:JvmName("searchHistoryEnabled")
    var searchHistory: Boolean
        get() = MMKVUtils.getBoolean(KEY_SEARCH_HISTORY, true)
        set(value) = MMKVUtils.putBoolean(KEY_SEARCH_HISTORY, value)

    fun getSearchHistory(): Boolean = searchHistory

    @get:JvmName("searchEngine")
    @set:JvmName("searchEngine")
    var searchEngineType: SearchEngineManager.Type
        get() = SearchEngineManager.Type.toType(MMKVUtils.getInt(KEY_SEARCH_ENGINE, DEFAULT_ENGINE_ID))
        set(value) {
            // The id is stored before observers are told, so an observer that reads
            // searchEngineType back gets the new engine. With nothing stored, id 3 is passed to
            // toType.
            MMKVUtils.putInt(KEY_SEARCH_ENGINE, value.id)
            SettingObservable.notifyObservers(SettingObservable.SearchEngineType(value))
        }

    fun getSearchEngineType(): SearchEngineManager.Type = searchEngineType

    fun setSearchEngineType(type: SearchEngineManager.Type) {
        searchEngineType = type
    }

    /**
     * An unset directory is not stored: each read recomputes the public Downloads path, so the
     * fallback follows whatever that path is on the device.
     */
    @get:JvmName("downloadDir")
    @set:JvmName("downloadDir")
    var defaultDownloadDir: String
        get() = MMKVUtils.getString(KEY_DOWNLOAD_DIR, null)
            ?: Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath
        set(value) = MMKVUtils.putString(KEY_DOWNLOAD_DIR, value)

    fun getDefaultDownloadDir(): String = defaultDownloadDir

    @get:JvmName("webFontSizeValue")
    @set:JvmName("webFontSizeValue")
    var webFontSize: Int
        get() = MMKVUtils.getInt(KEY_WEB_FONT_SIZE, DEFAULT_WEB_FONT_SIZE)
        set(value) {
            // Written before notifying, like the search engine; the value is not range-checked
            // here, so observers get whatever percent was set, e.g. 150.
            MMKVUtils.putInt(KEY_WEB_FONT_SIZE, value)
            SettingObservable.notifyObservers(SettingObservable.WebFontSizeChanged(value))
        }

    fun getWebFontSize(): Int = webFontSize

    fun setWebFontSize(size: Int) {
        webFontSize = size
    }

    var hasUnreadDownload: Boolean
        get() = MMKVUtils.getBoolean(KEY_UNREAD_DOWNLOAD, false)
        set(value) = MMKVUtils.putBoolean(KEY_UNREAD_DOWNLOAD, value)

    /**
     * Has no setter, so from this object it can only be read; it is false until something is
     * stored under its key.
     */
    val hasUnreadSetting: Boolean
        get() = MMKVUtils.getBoolean(KEY_UNREAD_SETTING, false)

    var autoCollapseBottomBar: Boolean
        get() = MMKVUtils.getBoolean(KEY_COLLAPSE_BOTTOM_BAR, false)
        set(value) {
            MMKVUtils.putBoolean(KEY_COLLAPSE_BOTTOM_BAR, value)
            SettingObservable.notifyObservers(SettingObservable.AutoCollapseBottomBar(value))
        }

    /**
     * Not a stored setting: each read asks NetUtil about the current connection through the app
     * context, so two reads can differ.
     */
    val curNetType: NetType
        get() = NetUtil.getSimpleNetType(Global.appContext)

    var gridSiteDefaultLoaded: Boolean
        get() = MMKVUtils.getBoolean(KEY_GRID_SITE_LOADED, false)
        set(value) = MMKVUtils.putBoolean(KEY_GRID_SITE_LOADED, value)

    var allowMobileNetVideoPlaying: Boolean
        get() = MMKVUtils.getBoolean(KEY_MOBILE_VIDEO, false)
        set(value) = MMKVUtils.putBoolean(KEY_MOBILE_VIDEO, value)

    /**
     * Java sees gestureSwitchOn(); without the rename the property's default getter would clash on
     * the JVM with the isGestureSwitchOn() function below.
     */
    @get:JvmName("gestureSwitchOn")
    @set:JvmName("gestureSwitchOn")
    var isGestureSwitchOn: Boolean
        get() = MMKVUtils.getBoolean(KEY_GESTURE, true)
        set(value) = MMKVUtils.putBoolean(KEY_GESTURE, value)

    fun isGestureSwitchOn(): Boolean = isGestureSwitchOn

    var isUserAdBlockCloudSettingOpen: Boolean
        get() = MMKVUtils.getBoolean(KEY_AD_BLOCK_CLOUD, true)
        set(value) = MMKVUtils.putBoolean(KEY_AD_BLOCK_CLOUD, value)

    var autoDiscolorFollowWebpage: Boolean
        get() = MMKVUtils.getBoolean(KEY_DISCOLOR_WEBPAGE, false)
        set(value) = MMKVUtils.putBoolean(KEY_DISCOLOR_WEBPAGE, value)

    /**
     * Only read here, with no setter in this object; false while nothing is stored.
     */
    fun isVideoFullScreen(): Boolean = MMKVUtils.getBoolean(KEY_VIDEO_FULL_SCREEN, false)

    /**
     * Null until setLastClipboardText has stored a value, since no default is given.
     */
    fun getLastClipboardText(): String? = MMKVUtils.getString(KEY_LAST_CLIPBOARD, null)

    fun setLastClipboardText(text: String) = MMKVUtils.putString(KEY_LAST_CLIPBOARD, text)
}
