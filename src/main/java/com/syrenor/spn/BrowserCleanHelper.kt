/*
 * Clears stored browsing data on request. It covers history and search-input rows through the DAO
 * session, web storage, the current tab's cache, saved passwords and form data, and cookies. The
 * methods work independently, and none needs another to run first.
 */
package com.syrenor.spn

import android.content.Context
import com.syrenor.dao.DaoUtils
import com.syrenor.spn.Global.appContext
import com.syrenor.spn.autofill.AutofillManager
import com.syrenor.spn.tab.TabController
import com.sysatro.call.lifecycle
import com.sysatro.call.mainThread
import com.sysatro.chain.Chain
import com.sysatro.chain.Flow
import com.sysatro.lifecycle.Lifecycle
import com.tx.webkit.CookieManager
import com.tx.webkit.CookieSyncManager
import com.tx.webkit.WebStorage
import com.tx.webkit.WebViewDatabase

object BrowserCleanHelper {

    //清除历史记录
    fun clearHistoryRecord(context: Context) {
        // After the delete runs, an empty step tied to the context's lifecycle and the main thread
        // follows it, so nothing is done with the result.
        DaoUtils.getSpnSession().historyModelDao.cnDeleteAll().next(
                Chain { _: Flow<Unit>, _: Unit ->
                }
                        .lifecycle(Lifecycle().with(context))
                        .mainThread()).param(null)
    }

    //清除缓存文件
    fun clearCacheFile() {
        try {
            WebStorage.getInstance().deleteAllData()
            // Only the current tab's web view cache is cleared, and this step is skipped when
            // there is no current tab.
            TabController.getCurrentTab()?.let { it.curNodeWebView?.clearCache(true) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //清除表单中存储的密码
    fun clearAccountPwd(context: Context) {
        // Any exception is swallowed without logging, and every step after the one that failed is
        // skipped.
        try {
            val store = WebViewDatabase.getInstance(context)
            store.clearUsernamePassword()
            AutofillManager.clearAllAccount()
            store.clearHttpAuthUsernamePassword()
            //清除表单里填写信息
            store.clearFormData()
        } catch (e: Exception) {
        }
    }

    //清除cookies
    fun clearCookies() {
        // The sync manager instance is created before the cookie manager is used.
        CookieSyncManager.createInstance(appContext)
        try {
            CookieManager.getInstance().removeExpiredCookie()
            CookieManager.getInstance().removeSessionCookie()
            CookieManager.getInstance().removeAllCookie()
        } catch (e: Exception) {
            e.printStackTrace();
        }
    }

    //清除输入框记录
    fun clearInputRecord() {
        // Unlike clearHistoryRecord, this delete has no lifecycle or thread step chained after it.
        DaoUtils.getSpnSession().searchWordModelDao.cnDeleteAll().param(null)
    }

}
