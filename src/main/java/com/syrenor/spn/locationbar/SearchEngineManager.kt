/*
 * Maps search engines to their search URLs in both directions and lets the user pick the current
 * engine. The chosen engine is stored in MainPreference.searchEngineType, which curType and the
 * default of getSearchUrlFromWord read, and which the popup's select listener writes. Type holds
 * each engine's id, logging name, icon, label and UrlType. UrlType holds the format template,
 * exact host and query key that parseTypeFromUrl matches against.
 */
package com.syrenor.spn.locationbar

import android.content.Context
import android.net.Uri
import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import browser.privatebrowser.webbrowser.videodownloader.R
import com.syrenor.base.util.DensityUtil
import com.syrenor.spn.DottingUtil
import com.syrenor.spn.Global
import com.syrenor.spn.settings.MainPreference
import com.syrenor.spn.ui.CustomPopupDialog
import com.sysatro.lifecycle.Lifecycle
import com.sysatro.lifecycle.LifecycleRegistry
import java.net.URLEncoder

object SearchEngineManager {
    /**
     * Read from the preference on every access, so it reflects a popup selection made at any time.
     */
    val curType: Type
        get() = MainPreference.searchEngineType

    fun getSearchUrlFromWord(word: String, type: Type = MainPreference.searchEngineType): String {
        var confirmWord = word
        // Strip the "- 国内版 Bing" suffix from the word, if present
        if (confirmWord.contains("- 国内版 Bing")) {
            val index = confirmWord.lastIndexOf("- 国内版 Bing")
            // The suffix is cut only when it is not at the very start: for "cats - 国内版 Bing" the
            // index is 5 and the word becomes "cats ", but a word that begins with the suffix is
            // kept whole.
            confirmWord = if (index > 0) {
                confirmWord.substring(0, index)
            } else {
                confirmWord
            }
        }
        val encodeWord = URLEncoder.encode(confirmWord)
        val urlTypeHead = type.urlType.baseUrl
        // Only the So template has a second placeholder (srcg), so it alone gets the extra
        // argument. Every other template uses just %1$s.
        return if (type == Type.So) {
            String.format(urlTypeHead, encodeWord, "Sgreen_1")
        } else String.format(urlTypeHead, encodeWord)
    }

    fun parseTypeFromUrl(url: String): TypeAndWold? {
        try {
            val uri = Uri.parse(url)
            val host = uri.host
            // Ids 1..9 are resolved through toType, where 6 and 8 fall back to DuckDuckGo. The
            // hosts tried are therefore So, BaiDu, Google, Bing, ShenMa, Yahoo, Wiki and
            // DuckDuckGo, while YouTube (10) and Twitter (11) are not reached by this loop.
            for (i in 1..9) {
                val type = Type.toType(i)
                if (type.urlType.host == host) {
                    val q = type.urlType.queryKey
                    val word = uri.getQueryParameter(q)
                    return if (word.isNullOrEmpty()) {
                        null
                    } else TypeAndWold(type, word)
                }
            }
        } catch (ignored: Exception) {
        }
        return null
    }

    fun showEngineSelectPop(context: Context, relativeView: View) {
        // The popup is 200dp wide. Its items use each Type's id, which the select listener turns
        // back into a Type through toType.
        val menu =
            CustomPopupDialog(
                context,
                DensityUtil.dip2px(context, 200f)
            )
        // Only these seven engines are offered. ShenMa, BaiDu and So can still be stored, but they
        // are not selectable here.
        menu.addPopItem(Type.DuckDuckGo.nameResId, Type.DuckDuckGo.id, Type.DuckDuckGo.iconResId)
        menu.addPopItem(Type.Google.nameResId, Type.Google.id, Type.Google.iconResId)
        menu.addPopItem(Type.Yahoo.nameResId, Type.Yahoo.id, Type.Yahoo.iconResId)
        menu.addPopItem(Type.Bing.nameResId, Type.Bing.id, Type.Bing.iconResId)
        menu.addPopItem(Type.Wiki.nameResId, Type.Wiki.id, Type.Wiki.iconResId)
        menu.addPopItem(Type.YouTube.nameResId, Type.YouTube.id, Type.YouTube.iconResId)
        menu.addPopItem(Type.Twitter.nameResId, Type.Twitter.id, Type.Twitter.iconResId)
        menu.setOnItemSelectListener { id, _ ->
            MainPreference.searchEngineType = Type.toType(id)
            DottingUtil.onEvent(
                Global.getTopActivity(),
                "sdj_browser",
                "click",
                "homepage",
                MainPreference.searchEngineType.name
            )
        }
        // Anchors the popup at the view's window position, shifted 5dp left and 4dp down.
        val location = IntArray(2)
        relativeView.getLocationInWindow(location)
        // Ties the popup to the anchor view, so that detaching the view counts as Destroy and
        // closes the menu.
        val lifecycle: Lifecycle = Lifecycle().with(relativeView.context).with(relativeView)
            .addDestroy(Lifecycle.ViewEvent.Detached)
        lifecycle.stateChanged = { _, _, state ->
            if (state == Lifecycle.State.Destroy) {
                menu.dismiss()
            }
        }
        // The lifecycle is registered before showing and unregistered on dismiss, so the registry
        // does not keep it after the popup closes, whether the user dismissed it or the view
        // detached.
        LifecycleRegistry.register(lifecycle)
        menu.setOnDismissListener { LifecycleRegistry.unRegister(lifecycle) }
        menu.showPopupWindowAtLocation(
            location[0] - DensityUtil.dip2px(context, 5f),
            location[1] + DensityUtil.dip2px(context, 4f)
        )
    }

    /**
     * id is the key used by toType and the popup items. name is the label sent with the click
     * event.
     */
    sealed class Type(
        val id: Int, val name: String, @DrawableRes val iconResId: Int, @StringRes val nameResId: Int,
        val urlType: UrlType
    ) {
        object Google : Type(
            3,
            "google",
            R.drawable.abc_search_google,
            com.syrenor.videoplayer.R.string.select_google_txt,
            UrlType.UrlGoogle
        )

        object ShenMa : Type(
            5,
            "shenma",
            R.drawable.abc_search_sm,
            com.syrenor.videoplayer.R.string.select_shenma_txt,
            UrlType.UrlShenMa
        )

        object Bing :
            Type(4, "bing", R.drawable.abc_search_bing, com.syrenor.videoplayer.R.string.select_bing_txt, UrlType.UrlBing)

        object BaiDu :
            Type(2, "baidu", R.drawable.abc_search_baidu, com.syrenor.videoplayer.R.string.select_baidu_txt, UrlType.UrlBaiDu)

        object So :
            Type(1, "360", R.drawable.abc_search_so, com.syrenor.videoplayer.R.string.select_360so_txt, UrlType.UrlSo)

        object YouTube : Type(
            10,
            "youtube",
            R.drawable.abc_search_youtube,
            com.syrenor.videoplayer.R.string.select_youtube_txt,
            UrlType.UrlYouTube
        )

        object Yahoo :
            Type(7, "yahoo", R.drawable.abc_search_yahoo, com.syrenor.videoplayer.R.string.select_yahoo_txt, UrlType.UrlYahoo)

        object Wiki : Type(9, "wiki", R.drawable.abc_search_wiki, com.syrenor.videoplayer.R.string.select_wiki_txt, UrlType.UrlWiki)

        object DuckDuckGo : Type(
            12,
            "duckduckgo",
            R.drawable.abc_search_switch_duckduckgo,
            com.syrenor.videoplayer.R.string.select_duckduckgo_txt,
            UrlType.UrlDuckDuckGo
        )

        object Twitter : Type(
            11,
            "twitter",
            R.drawable.abc_search_twitter,
            com.syrenor.videoplayer.R.string.select_twitter_txt,
            UrlType.UrlTwitter
        )

        companion object {
            // Any id outside the ten defined engines, such as 6 or 8, resolves to DuckDuckGo.
            fun toType(id: Int): Type {
                return when (id) {
                    So.id -> {
                        So
                    }
                    BaiDu.id -> {
                        BaiDu
                    }
                    Google.id -> {
                        Google
                    }
                    Bing.id -> {
                        Bing
                    }
                    ShenMa.id -> {
                        ShenMa
                    }
                    Yahoo.id -> {
                        Yahoo
                    }
                    Wiki.id -> {
                        Wiki
                    }
                    YouTube.id -> {
                        YouTube
                    }
                    Twitter.id -> {
                        Twitter
                    }
                    DuckDuckGo.id -> {
                        DuckDuckGo
                    }
                    else -> {
                        DuckDuckGo
                    }
                }
            }
        }
    }

    /**
     * baseUrl is a positional format template for String.format. host and queryKey let
     * parseTypeFromUrl recognise a results page of this engine and pull out the searched word.
     */
    sealed class UrlType(val baseUrl: String, val host: String, val queryKey: String) {
        object UrlGoogle : UrlType("https://www.google.com/search?q=%1\$s", "www.google.com", "q")
        object UrlBaiDu : UrlType("https://m.baidu.com/s?word=%1\$s", "m.baidu.com", "word")
        object UrlSo : UrlType("https://m.so.com/s?q=%1\$s&srcg=%2\$s", "m.so.com", "q")
        object UrlYouTube : UrlType(
            "https://www.youtube.com/results?search_query=%1\$s",
            "www.youtube.com",
            "search_query"
        )

        object UrlBing :
            UrlType("https://cn.bing.com/search?q=%1\$s", "cn.bing.com", "q")

        object UrlDuckDuckGo : UrlType(
            "https://duckduckgo.com/?q=%1\$s",
            "duckduckgo.com",
            "q"
        )

        object UrlShenMa : UrlType("https://m.sm.cn/s?q=%1\$s", "m.sm.cn", "q")
        object UrlYahoo : UrlType("https://search.yahoo.com/search?p=%1\$s", "search.yahoo.com", "p")
        object UrlTwitter : UrlType(
            "https://mobile.twitter.com/search?q=%1\$s",
            "mobile.twitter.com",
            "q"
        )

        object UrlWiki : UrlType(
            "https://zh.wikipedia.org/w/index.php?search=%1\$s",
            "zh.wikipedia.org",
            "search"
        )

    }

    /**
     * Result of parseTypeFromUrl: the matched engine and the decoded, non-empty query value.
     */
    data class TypeAndWold(val type: Type, val word: String)
}
