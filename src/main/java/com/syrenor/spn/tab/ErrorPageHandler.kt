/*
 * Watches console messages from an error page and turns command strings into actions. The actions
 * are opening the clear-trace activity, opening one app's store listing, or running a store search
 * for "vpn". The browser's console handling is not told to stop.
 */
package com.syrenor.spn.tab

import android.content.Context
import android.content.Intent
import com.syrenor.spn.activity.SpnClearTraceActivity
import com.syrenor.spn.tab.console.IConsoleLogInterceptor
import us.zaltemex.common.utils.AppUtils

open class ErrorPageHandler(
        private val tab: WebViewTab,
        private val context: Context
) : IConsoleLogInterceptor {

    companion object

    private fun clearCache() {
        val intent = Intent(context, SpnClearTraceActivity::class.java)
        context.startActivity(intent)
    }

    private fun download() {
        AppUtils.launchAppMarket(context, "free.vpn.unblock.proxy.turbovpn", "https://play.google.com/store/apps/details?id=free.vpn.unblock.proxy.turbovpn")
    }

    private fun searchVpn() {
        AppUtils.launchAppMarketSearch(context, "vpn", "http://play.google.com/store/search?q=vpn")

    }

    override fun onConsoleMessage(level: Int, message: String?, lineNumber: Int, sourceId: String?): Boolean {
        message?.let {
            // Only messages starting with the literal "$error_page_command" count. Keywords are
            // checked in order, so a message containing both "clear_cache" and "download" only
            // clears the cache.
            if (message.startsWith("\$error_page_command")) {
                when {
                    message.contains("clear_cache") -> {
                        clearCache()
                    }
                    message.contains("download") -> {
                        download()
                    }
                    message.contains("search_vpn") -> {
                        searchVpn()
                    }
                    else -> {
                    }
                }
            }
        }
        // Returns false even after running a command.
        return false
    }
}
