/*
 * Manages the browser's tabs as a single process-wide object that keeps two parallel sets of
 * state, one for normal mode and one for private mode. Which set a call touches is chosen by
 * querying PrivateModeManager when it runs, so toggling the mode changes which list, current tab,
 * visit queue and save-key map are used. bindActivity ties the controller to one MainActivity's
 * lifecycle, and the tab-creating paths return null until an activity is bound. Tab creation goes
 * through createTab, which enforces the 12-tab limit, assigns a preference key, saves the key
 * order and notifies ITabObserver instances. Switching, pausing and closing store tab state under
 * those keys so that restoreTabs can rebuild normal-mode tabs, and URL loads and searches end in
 * loadUrl.
 */
package com.syrenor.spn.tab

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Message
import android.text.TextUtils
import android.view.View
import com.syrenor.dao.DaoUtils
import com.syrenor.dao.gen.SearchWordModel
import com.syrenor.dao.gen.SearchWordModelDao
import com.syrenor.spn.BrowserUtil
import com.syrenor.spn.Global
import com.syrenor.spn.MainActivity
import com.syrenor.spn.UrlUtils
import com.syrenor.spn.locationbar.SearchEngineManager
import com.syrenor.spn.private_.PrivateModeManager
import com.syrenor.spn.settings.CustomPreference
import com.syrenor.spn.settings.MainPreference
import com.syrenor.spn.ui.ToastUtil
import com.syrenor.videoplayer.R
import com.common.unit.ALog
import com.common.unit.FlurryUtil
import com.sysatro.cndao.query.QueryBuilder
import com.sysatro.lifecycle.Lifecycle
import com.sysatro.lifecycle.LifecycleRegistry
import com.sysatro.observer.Observable
import com.tx.webkit.WebChromeClient
import com.tx.webkit.WebView
import com.tx.webkit.WebViewClient
import com.tx.webkit.extension.WebViewExtensionClient
import java.util.Hashtable
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import org.schabi.newpipe.manager.UrlParseUtil
import org.schabi.newpipe.manager.YtbPageUrlUtil
import us.zaltemex.common.utils.MMKVUtils

object TabController {
    val webImmerseColorObserver = Observable<Int>()
    /**
     * Listener lists that other code reads through the cur* getters. CopyOnWriteArrayList lets
     * entries be added or removed while another caller is iterating, and the add methods below
     * skip duplicates.
     */
    private val mCurWebViewClient: MutableList<WebViewClient> = CopyOnWriteArrayList()
    private val mCurWebChromeClient: MutableList<WebChromeClient> = CopyOnWriteArrayList()
    private val mCurWebViewExtensionClient: MutableList<WebViewExtensionClient> = CopyOnWriteArrayList()
    private val mTabObservers: MutableList<ITabObserver> = CopyOnWriteArrayList()
    /**
     * Tab lists for normal and private mode. The capacity of 12 matches the per-list limit that
     * createTab enforces.
     */
    private val tabs = ArrayList<WebViewTab>(12)
    private val privateTabs = ArrayList<WebViewTab>(12)
    private var mCurrentTab: WebViewTab? = null
    /**
     * Current tab of the mode that is active now. Each mode keeps its own current tab, so toggling
     * private mode changes what this returns without any switch.
     */
    val currentTab: WebViewTab?
        get() = if (PrivateModeManager.instanse.isPrivateMode()) {
            mPrivateCurrentTab
        } else {
            mCurrentTab
        }
    private var mPrivateCurrentTab: WebViewTab? = null
    val curTabUrl: String
        get() {
            val tab: WebViewTab? = if (PrivateModeManager.instanse.isPrivateMode()) {
                mPrivateCurrentTab
            } else {
                mCurrentTab
            }
            // Falls back to BrowserUtil.defaultHomeUrl when the mode has no current tab or that
            // tab's curUrl is null.
            return tab?.curUrl ?: BrowserUtil.defaultHomeUrl
        }
    val currentIndex: Int
        get() {
            val tab: MutableList<WebViewTab> = if (PrivateModeManager.instanse.isPrivateMode()) {
                privateTabs
            } else {
                tabs
            }
            // Yields -1 when the active mode has no current tab.
            return tab.indexOf(if (PrivateModeManager.instanse.isPrivateMode()) mPrivateCurrentTab else currentTab)
        }
    val tabCount: Int
        get() = if (PrivateModeManager.instanse.isPrivateMode()) {
            privateTabs.size
        } else {
            tabs.size
        }
    /**
     * Counts private tabs whatever the active mode is, unlike tabCount.
     */
    val privateTabCount: Int
        get() = privateTabs.size
    val curWebViewClient: List<WebViewClient>
        get() = mCurWebViewClient
    val curWebChromeClient: List<WebChromeClient>
        get() = mCurWebChromeClient
    val curWebViewExtensionClient: List<WebViewExtensionClient>
        get() = mCurWebViewExtensionClient
    val curTabObservers: List<ITabObserver>
        get() = mTabObservers
    val curNodeWebView: WebView?
        get() {
            val tab = currentTab
            // Null when there is no current tab; otherwise the tab's curNodeWebView is cast to
            // WebView.
            return if (tab != null) tab.curNodeWebView as WebView? else null
        }

    /**
     * Only one activity is bound at a time, and the createNewTab variants return null while this
     * is null.
     */
    private var boundActivity: MainActivity? = null
    private var mBoundLifecycle: Lifecycle? = null
    var nativeViewRestore: NativeViewRestore? = null
        private set
    /**
     * Tabs most recently switched to, oldest first. switchToTab moves a tab to the end and evicts
     * the head once there are more than four entries.
     */
    private val visitQueue = ArrayList<WebViewTab?>(4)
    private val privateVisitQueue = ArrayList<WebViewTab?>(4)
    /**
     * Counter for allocNativeUrl; incrementAndGet gives each caller a distinct value.
     */
    private var nativeIndex: AtomicInteger = AtomicInteger(0)

    /**
     * 绑定Activity,并跟随其生命周期暂停/恢复/销毁页签
     *
     * @param activity
     */
    fun bindActivity(activity: MainActivity) {
        // Binding the same activity again does nothing and keeps the existing tabs.
        if (activity == boundActivity) {
            return
        }
        // A different activity replaces the old binding. The old lifecycle is unregistered and
        // onDestroy closes every tab and clears the listeners, then the recursive call binds the
        // new activity through the else branch.
        if (boundActivity != null) {
            if (mBoundLifecycle != null) {
                LifecycleRegistry.unRegister(mBoundLifecycle!!)
            }
            onDestroy()
            boundActivity = null
            mBoundLifecycle = null
            bindActivity(activity)
        } else {
            boundActivity = activity
            val lifecycle: Lifecycle = Lifecycle().with(activity)
            mBoundLifecycle = lifecycle
            // Pause stores tab state and resume resumes the current tab. Destroy tears down the
            // same way as rebinding and leaves the controller unbound.
            lifecycle.eventChanged = fun(it: Lifecycle.Event) {
                if (it == Lifecycle.ActivityEvent.Paused) {
                    onPause()
                } else if (it == Lifecycle.ActivityEvent.Resumed) {
                    onResume()
                } else if (it == Lifecycle.ActivityEvent.Destroyed) {
                    if (mBoundLifecycle != null) {
                        LifecycleRegistry.unRegister(mBoundLifecycle!!)
                    }
                    onDestroy()
                    boundActivity = null
                    mBoundLifecycle = null
                }
            }
            LifecycleRegistry.register(lifecycle)
            // Applies the activity's status, as the registry knows it, right away. This makes the
            // tabs match the activity's state at binding time instead of waiting for the next
            // event.
            val event = LifecycleRegistry.getActivityStatus(lifecycle.getActivityHashCode())
            if (event == Lifecycle.ActivityEvent.Paused) {
                onPause()
            } else if (event == Lifecycle.ActivityEvent.Resumed) {
                onResume()
            }
        }
    }


    /**
     * 创建一个[WebViewTab]实例
     *
     * @param index
     * @param context
     * @param tabSaveKey
     * @return
     */
    private fun createTab(index: Int, context: Context, tabSaveKey: String?, node: Node?): WebViewTab? {
        // The limit counts only the active mode's list, so 12 normal and 12 private tabs can exist
        // together. At the limit a toast is shown and null is returned.
        if (tabCount >= 12) {
            ToastUtil.show(Global.appContext, R.string.max_tab_count)
            return null
        }
        // When no node is given, a fresh WebNode is used, so every created tab has a node.
        val tab: WebViewTab = WebViewTab(context, node ?: WebNode(context))
        tab.isPrivate = PrivateModeManager.instanse.isPrivateMode()
        // The key must be assigned before saveTabKeyOrder runs below, because tabs with an empty
        // key are left out of the saved order.
        tab.tabSaveKey = allocTabSaveKey(tab.id, tabSaveKey)
        val tabs: MutableList<WebViewTab> = if (PrivateModeManager.instanse.isPrivateMode()) {
            privateTabs
        } else {
            tabs
        }
        val curTab: WebViewTab? = if (PrivateModeManager.instanse.isPrivateMode()) {
            mPrivateCurrentTab
        } else {
            mCurrentTab
        }
        // A negative index inserts the tab right after the current tab, or appends it when there
        // is none. For example, tabs [A, B, C] with B current put the new tab at index 2. A
        // non-negative index goes straight to add and must lie within 0..size.
        if (index < 0) {
            //如有当前激活页则添加到当前激活页之后
            val index = if (curTab != null) (tabs.indexOf(curTab) + 1) else tabs.size
            tabs.add(index, tab)
        } else {
            tabs.add(index, tab)
        }
        saveTabKeyOrder() //保存
        //通知所有注册过tab数据变动的界面
        val observers = curTabObservers
        for (i in observers.indices) {
            val observer: ITabObserver = observers[i]
            observer.tabCreated(tab)
        }
        return tab
    }

    /**
     * 创建一个新的[WebViewTab]实例,可选以主页作为初始页面
     *
     * @param index
     * @param forwardCurrent
     * @param switchToTab
     * @return
     */
    fun createNewTab(index: Int, forwardCurrent: Boolean, switchToTab: Boolean): WebViewTab? {
        // forwardCurrent true starts the tab on a NativeNode built from the home bundle. false
        // leaves the node null, so createTab supplies a blank WebNode.
        if (boundActivity == null) {
            return null
        }
        val node: NativeNode? =
            if (forwardCurrent) NativeNode(boundActivity as Context, WebViewTab.createHomeBundle()) else null
        return createNewTab(index, switchToTab, null, node)
    }

    fun createNewTab(index: Int, url: String, switchToTab: Boolean, from: Node.From?): WebViewTab? {
        var node: WebNode? = null
        // An empty url creates the tab with createTab's default WebNode and loads nothing.
        // Otherwise the node is built here so the URL can be loaded into its WebView once the tab
        // exists.
        if (!url.isEmpty()) {
            if (boundActivity == null) {
                return null
            }
            node = WebNode(boundActivity as Context)
            if (from != null) {
                node.setFrom(from)
            }
        }
        val tab: WebViewTab? = createNewTab(index, switchToTab, null, node)
        if (tab != null) {
            node?.getWebView()?.loadUrl(url)
            return tab
        }
        return null
    }

    /**
     * 创建一个[WebViewTab]实例
     *
     * @param index
     * @param switchToTab
     * @return
     */
    private fun createNewTab(index: Int, switchToTab: Boolean, tabSaveKey: String?, node: Node?): WebViewTab? {
        val activity = boundActivity
        if (activity == null) {
            return null
        }
        val tab: WebViewTab? = createTab(index, activity, tabSaveKey, node)
        if (tab == null) {
            return null
        }
        // A tab opened in the background has not been laid out by a switch. Its WebView is
        // therefore measured and laid out to the current view's measured size and bounds, but only
        // when the new tab's node is a WebNode.
        if (switchToTab) {
            switchToTab(tab)
        } else if (currentTab != null) { //如果非选中状态,需要设置一下大小
            val curView: View = currentTab!!.curNode.getViewDelegate().getView()
            val curNode: Node? = tab.curNode
            if (curNode is WebNode) { //这点需要主动测量大小
                val webView: WebView = curNode.getWebView()
                webView.measure(curView.measuredWidthAndState, curView.measuredHeightAndState)
                webView.layout(curView.left, curView.top, curView.right, curView.bottom)
            }
        }
        return tab
    }

    /**
     * Resolves the key in three steps. A requested key not yet in the map is taken as it is.
     * Otherwise the key already recorded for this id is kept. Otherwise the first free slot key,
     * the mode's prefix plus 0..11, is taken: with _0 and _1 in use, the tab gets _2. If all
     * twelve are in use, the loop's last candidate is returned without being recorded.
     */
    private fun allocTabSaveKey(id: Int, tabSaveKey: String?): String {
        val tabKeyMap: MutableMap<Int, String?> = if (PrivateModeManager.instanse.isPrivateMode()) {
            mPrivateTabKeyMap
        } else {
            mTabKeyMap
        }
        val tabSaveKeyNullable: String = tabSaveKey ?: ""
        if (tabSaveKeyNullable.isNotEmpty() && !tabKeyMap.containsValue(tabSaveKeyNullable)) {
            tabKeyMap[id] = tabSaveKeyNullable
            return tabSaveKeyNullable
        }
        var key: String = tabKeyMap[id] ?: ""
        if (key.isNotEmpty()) {
            return key
        }
        for (i in 0 until 12) {
            key = (if (PrivateModeManager.instanse.isPrivateMode()) "private_save_web_tab_key_" else "save_web_tab_key_") + i
            if (!tabKeyMap.containsValue(key)) {
                tabKeyMap[id] = key
                return key
            }
        }
        return key
    }

    /**
     * Frees the key so allocTabSaveKey can reuse it. Returns the released key, or null when the id
     * had none.
     */
    private fun releaseTabSaveKey(id: Int): String? {
        val tabKeyMap: MutableMap<Int, String?> = if (PrivateModeManager.instanse.isPrivateMode()) {
            mPrivateTabKeyMap
        } else {
            mTabKeyMap
        }
        return tabKeyMap.remove(id)
    }

    /**
     * Writes the active mode's keys joined by '|' in list order, skipping tabs without a key. For
     * example, keys _0 and _2 give 'save_web_tab_key_0|save_web_tab_key_2'. restoreTabs reads this
     * value back to rebuild the order.
     */
    private fun saveTabKeyOrder() {
        val tabs: MutableList<WebViewTab> = if (PrivateModeManager.instanse.isPrivateMode()) {
            privateTabs
        } else {
            tabs
        }
        val key = StringBuilder()
        for (i in 0 until tabCount) {
            val tab: WebViewTab = tabs[i]
            if (tab.tabSaveKey.isNullOrEmpty()) {
                continue
            }
            if (key.isNotEmpty()) {
                key.append("|")
            }
            key.append(tab.tabSaveKey)
        }
        val prefKey: String =
            if (PrivateModeManager.instanse.isPrivateMode()) "private_save_web_tab_key_order_2" else "save_web_tab_key_order_2"
        CustomPreference.putString(prefKey, key.toString())
    }

    /**
     * Stores which key is current so restoreTabs can select it again. Nothing is written when the
     * mode has no current tab.
     */
    private fun saveCurTabKey() {
        if (PrivateModeManager.instanse.isPrivateMode()) {
            val tab: WebViewTab? = mPrivateCurrentTab
            if (tab != null) {
                val prefKey: String = "private_save_web_tab_key_current"
                CustomPreference.putString(prefKey, tab.tabSaveKey)
            }
        } else {
            val tab: WebViewTab? = mCurrentTab
            if (tab != null) {
                val prefKey: String = "save_web_tab_key_current"
                CustomPreference.putString(prefKey, tab.tabSaveKey)
            }
        }
    }

    /**
     * 恢复上次未关闭的所有页签(如果是私密模式则不会进行页签恢复操作)
     *
     * @return
     */
    fun restoreTabs(): Boolean {
        // Restoring needs a bound activity, both preferences turned on and normal mode. Private
        // tabs are not restored here, even though their keys and order are saved.
        val activity = boundActivity
        if (activity == null ||
            !MainPreference.restoreLastUnclosedTabs ||
            !MainPreference.tracing ||
            PrivateModeManager.instanse.isPrivateMode()
        ) {
            return false
        }
        val prefKey: String = "save_web_tab_key_current"
        val curKey = CustomPreference.getString(prefKey, "")
        val orderPrefKey: String = "save_web_tab_key_order_2"
        // The split limit caps the result at 12 pieces. An empty order string yields one empty
        // piece, which is skipped below.
        val tabKeys = CustomPreference.getString(orderPrefKey, "").split("\\|".toRegex(), 12)
            .toTypedArray()
        var curTab: WebViewTab? = null
        var anyTab: WebViewTab? = null
        for (tabKey in tabKeys) {
            if (tabKey.isNullOrEmpty() == true) continue
            // Keys with no stored state, such as those blanked by removeTab, are skipped and no
            // tab is created for them.
            val tabState = CustomPreference.getString(tabKey, "")
            if (tabState.isNullOrEmpty()) {
                continue
            }
            val node: Node? = WebViewTab.restoreTabState(activity as Context, tabKey, tabState)
            // Each restored tab is added without switching: after the current tab, or at the end
            // when there is none. The last tab created becomes the fallback when no key matches
            // the saved current key.
            anyTab = createNewTab(-1, false, tabKey, node)
            if (tabKey == curKey) {
                curTab = anyTab
            }
        }
        if (curTab == null) {
            curTab = anyTab
        }
        if (curTab != null) { //刚打开应用时,可能会创建一个空白页签,这时这个空白页签需要删除
            val curTab: WebViewTab? = curTab
            // Captured before switching so that a tab which existed before the restore can be
            // checked afterwards.
            val tmpTab: WebViewTab? = currentTab
            switchToTab(curTab)
            // The close happens after the switch, so tmpTab is no longer current. closeTab then
            // keeps the restored tab active, removes only tmpTab and deletes its stored state.
            if (tmpTab != null && !tmpTab.canGoBack() && !tmpTab.canGoForward()) { //当页面为空白时(判断依据为无后退无前进),则关闭该页面
                closeTab(tmpTab)
            }
            return true
        }
        return false
    }

    /**
     * 获取WebViewTab实例的索引
     *
     * @param tab
     * @return
     */
    fun getTabIndex(tab: WebViewTab): Int {
        val tabList: MutableList<WebViewTab> = if (PrivateModeManager.instanse.isPrivateMode()) {
            privateTabs
        } else {
            tabs
        }
        return tabList.indexOf(tab)
    }

    /**
     * 根据Id获取WebVewiTab实例
     *
     * @param id
     * @return
     */
    fun getTabById(id: Int): WebViewTab? {
        val tabs =
            if (PrivateModeManager.instanse.isPrivateMode()) privateTabs else tabs
        // Matches on hashCode. Returns null when no tab in the active list matches, for example
        // when the parent tab has been closed.
        return tabs.firstOrNull { it.hashCode() == id }
    }

    /**
     * 获取当前激活的WebViewTab实例
     *
     * @param createIfNone
     * @return
     */
    fun getCurrentTab(createIfNone: Boolean = false): WebViewTab? {
        // With no current tab, an empty list and createIfNone set, a home tab is created and
        // switched to. Otherwise the first tab is made current. An empty list without createIfNone
        // leaves the current tab null.
        val tabNullable: WebViewTab? =
            if (PrivateModeManager.instanse.isPrivateMode()) mPrivateCurrentTab else mCurrentTab
        if (tabNullable == null) {
            if (tabCount == 0 && createIfNone) {
                createNewTab(-1, true, true)
            } else {
                switchToTab(getTabByIndex(0))
            }
        }
        return if (PrivateModeManager.instanse.isPrivateMode()) mPrivateCurrentTab else mCurrentTab
    }

    fun isCurrentTab(tab: WebViewTab): Boolean {
        return tab === (if (PrivateModeManager.instanse.isPrivateMode()) mPrivateCurrentTab else mCurrentTab)
    }

    /**
     * Only the upper bound is checked, so index must not be negative. An index at or above the
     * size returns null.
     */
    fun getTabByIndex(index: Int): WebViewTab? {
        val tabList: MutableList<WebViewTab> = if (PrivateModeManager.instanse.isPrivateMode()) {
            privateTabs
        } else {
            tabs
        }
        return if (tabList.size > index) tabList[index]
        else null
    }

    /**
     * Every change of current tab also stores its key through saveCurTabKey.
     */
    private fun setCurrentTab(tab: WebViewTab) {
        if (PrivateModeManager.instanse.isPrivateMode()) {
            mPrivateCurrentTab = tab
        } else {
            mCurrentTab = tab
        }
        saveCurTabKey()
    }

    //退后台时
    internal fun onPause() {
        // The current tab is always paused and its state stored. Other tabs are paused and stored
        // only when their key has no saved state yet, so states already stored are not written
        // again on each pause.
        val tab: WebViewTab? = currentTab
        val tabList: MutableList<WebViewTab> = if (PrivateModeManager.instanse.isPrivateMode()) {
            privateTabs
        } else {
            tabs
        }
        if (tab != null) {
            tab.callOnPause()
            WebViewTab.storeTabState(tab)
        }
        for (i in 0 until tabCount) {
            if (tab !== tabList[i] && !tabList[i].tabSaveKey.isNullOrEmpty()) {
                val state = CustomPreference.getString(tabList[i].tabSaveKey, "")
                if (state.isNullOrEmpty()) {
                    tabList[i].callOnPause()
                    WebViewTab.storeTabState(tabList[i])
                }
            }
        }
    }

    //切换到前台时
    internal fun onResume() {
        // Only the current tab is resumed; background tabs stay paused until they are switched to.
        val tab: WebViewTab? = if (PrivateModeManager.instanse.isPrivateMode()) {
            mPrivateCurrentTab
        } else {
            mCurrentTab
        }
        if (tab != null) tab.callOnResume()
    }

    fun goBack(): Boolean {
        return if (currentTab != null) currentTab!!.goBack() else false
    }

    fun goForward(): Boolean {
        return if (currentTab != null) currentTab!!.goForward() else false
    }

    fun loadHome() {
        val tab = currentTab
        if (tab != null) {
            val node: Node? = tab.curNode
            // Skips reloading when the tab already shows the native Home view. With no tab at all,
            // getCurrentTab(true) creates one that starts on home.
            if (node !is NativeNode ||  //非Home页的情况
                (node as NativeNode?)!!.viewType != NativeNode.ViewType.Home
            ) {
                tab.loadHome()
            }
        } else {
            getCurrentTab(true)
        }
    }

    fun loadUrl(url: String, openTab: Boolean, autoSwitch: Boolean = false, from: Node.From? = null): Boolean {
        ALog.i("201104b-TabController-loadUrl-url->$url")
        val tab: WebViewTab? = currentTab
        val tabList: MutableList<WebViewTab> = if (PrivateModeManager.instanse.isPrivateMode()) {
            privateTabs
        } else {
            tabs
        }
        var newTab: WebViewTab? = null
        var handled = false
        var failed = false
        // A new tab is opened only when tabs already exist. It is placed right after the current
        // tab and switched to unless autoSwitch is true. If creation fails, for example at 12
        // tabs, the method returns false without loading into the current tab.
        if (openTab && tabCount > 0) { //新页签情况
            newTab = createNewTab(tabList.indexOf(tab) + 1, url, !autoSwitch, from)
            failed = newTab == null
            handled = !failed
        }
        // Otherwise the URL loads in the current tab. When there is none, a tab is created and
        // switched to, starting on the native home node unless the URL is the default home URL
        // itself. The result is that tab's loadUrl return value.
        if (!failed && newTab == null) { //不需要新开页签的情况
            var curTab: WebViewTab? = getCurrentTab(false)
            if (curTab == null) {
                curTab = createNewTab(-1, !BrowserUtil.isDefaultHomeUrl(url), true)
            }
            handled = if (curTab != null) {
                curTab.loadUrl(url, null, from)
            } else {
                false
            }
        }
        return handled
    }

    fun loadUrl(url: String?, openTab: Boolean): Boolean {
        // url must not be null, or the !! throws.
        return loadUrl(url!!, openTab, false, null)
    }

    fun switchToTab(tab: WebViewTab?) {
        // Null, already-current and destroyed tabs are ignored, with no observer calls.
        if (tab == null || currentTab === tab) {
            return
        }
        if (tab.isDestroyed) {
            return
        }
        val curTab = currentTab
        // The previous tab is paused and its state stored before the change. When there was no
        // previous current tab, the new one is not resumed here.
        if (curTab == null) {
            setCurrentTab(tab)
        } else {
            curTab.callOnPause()
            WebViewTab.storeTabState(curTab)
            setCurrentTab(tab)
            tab.callOnResume()
        }
        //通知所有注册过tab数据变动的界面
        val observers = curTabObservers
        for (i in observers.indices) {
            val observer: ITabObserver = observers[i]
            observer.tabSwitched(tab)
        }
        // The tab moves to the end of the queue. For example, switching to A, B, C, D and then E
        // leaves five entries, so A is evicted.
        val curQueue =
            if (PrivateModeManager.instanse.isPrivateMode()) privateVisitQueue else visitQueue
        curQueue.remove(tab)
        curQueue.add(tab)
        val activity = boundActivity
        if (activity != null && curQueue.size > 4) {
            // An evicted tab with saved state is destroyed and rebuilt from that state at the same
            // index, without switching. removeTab with deleteCache false keeps the state and frees
            // the key, so allocTabSaveKey hands the same key back. Evicted tabs with no saved
            // state are only dropped from the queue.
            val oldle: WebViewTab = curQueue.removeAt(0)!!
            val prefKey = oldle.tabSaveKey
            val cache = CustomPreference.getString(prefKey, "")
            if (cache.isNotEmpty()) {
                val saveKey: String = oldle.tabSaveKey
                val index = getTabIndex(oldle)
                removeTab(oldle, false)
                createNewTab(
                    index,
                    false,
                    saveKey,
                    WebViewTab.restoreTabState(activity as Context, saveKey, cache)
                )
            }
        }
    }

    /**
     * The tab is destroyed and its key released even when it is not in the active list.
     * deleteCache also blanks its stored state and rewrites the key order. This clears the
     * current-tab pointer without choosing another tab, which closeTab does beforehand. Returns
     * the tab if it was removed from the list, otherwise null.
     */
    private fun removeTab(tab: WebViewTab?, deleteCache: Boolean): WebViewTab? {
        if (tab != null) {
            tab.destroy()
            val key = releaseTabSaveKey(tab.id)
            if (!key.isNullOrEmpty() && deleteCache) {
                CustomPreference.putString(key, "")
            }
        }
        val visitQueue = if (PrivateModeManager.instanse.isPrivateMode()) {
            privateVisitQueue
        } else {
            visitQueue
        }
        val tabs = if (PrivateModeManager.instanse.isPrivateMode()) {
            privateTabs
        } else {
            tabs
        }
        visitQueue.remove(tab)
        val handled = tabs.remove(tab)
        if (handled) {
            if (deleteCache) { //删除无用的引用key
                saveTabKeyOrder()
            }
            val curTab: WebViewTab? = if (PrivateModeManager.instanse.isPrivateMode()) {
                mPrivateCurrentTab
            } else {
                mCurrentTab
            }
            if (curTab === tab) {
                if (PrivateModeManager.instanse.isPrivateMode()) {
                    mPrivateCurrentTab = null
                } else {
                    mCurrentTab = null
                }
            }
        }
        return if (!handled) null else tab
    }

    private fun removeAllTab(deleteCache: Boolean) {
        val tabList = if (PrivateModeManager.instanse.isPrivateMode()) {
            privateTabs
        } else {
            tabs
        }
        // Each removeTab call takes the head out of the list, so the loop drains it and leaves the
        // current tab null.
        while (tabList.size > 0) {
            removeTab(tabList[0], deleteCache)
        }
    }

    /**
     * isExit decides whether stored states are wiped. Observers get allTabClosed after the
     * optional replacement home tab has been created.
     */
    fun closeAllTab(autoCreate: Boolean, isExit: Boolean) {
        removeAllTab(isExit)
        if (autoCreate) {
            createNewTab(-1, true, true)
        }
        val observers = curTabObservers
        for (i in observers.indices) {
            val tabObserver: ITabObserver = observers[i]
            tabObserver.allTabClosed()
        }
    }

    fun closeTab(tab: WebViewTab?) {
        if (tab == null) return
        // The next tab is chosen and switched to before the removal, so a replacement is current
        // before this tab goes away. If it was the only tab, a fresh home tab takes its place. The
        // closed tab's stored state is deleted afterwards.
        var nextTab: WebViewTab? = nextActiveTab(tab)
        if (nextTab == null) {
            nextTab = createNewTab(-1, true, true)
        }
        switchToTab(nextTab)
        removeTab(tab, true)
        val tabObservers = curTabObservers
        for (i in tabObservers.indices) {
            val tabObserver: ITabObserver = tabObservers[i]
            tabObserver.tabClosed(tab)
        }
    }

    fun updateTabCount() {
        val observers = curTabObservers
        for (i in observers.indices) {
            val observer: ITabObserver = observers[i]
            observer.tabCountUpdate()
        }
    }

    /**
     * Picks the tab to show when the given one closes. If the given tab is null or not current,
     * the current tab is returned, created or selected as getCurrentTab(true) does. For the
     * current tab, the parent wins, then the previous index, then the next: [A, B, C] with B
     * current and no parent gives A, with A current gives B. A lone tab gives null.
     */
    fun nextActiveTab(tab: WebViewTab?): WebViewTab? {
        if (tab == null) {
            return getCurrentTab(true)
        }
        if (tab !== getCurrentTab(true)) {
            return getCurrentTab(true)
        }
        var nextTab: WebViewTab? = getTabById(tab.parentTabId)
        val order = currentIndex
        if (null == nextTab) {
            if (order - 1 >= 0) nextTab =
                getTabByIndex(order - 1) //没有父页签时优先取前一个页签,否则取后一个页签
            else if (order + 1 < tabCount) nextTab = getTabByIndex(order + 1)
        }
        return nextTab
    }

    /**
     * Stored tab state is wiped on destroy only when restoring unclosed tabs is turned off.
     */
    private fun canClearTabInfo(): Boolean {
        return !MainPreference.restoreLastUnclosedTabs
    }

    //事件回调
    fun createWindow(tab: WebViewTab?, msg: Message?): Boolean {
        // Acts only for the current tab and a message carrying a transport object. The new WebNode
        // tab goes right after the current tab, becomes current and stores the opener's id as
        // parentTabId, which nextActiveTab looks up. Its WebView is handed back through
        // WebView.WebViewTransport and the message is sent. Returns false when any condition fails
        // or the tab cannot be created.
        if (currentTab === tab && msg != null && msg.obj != null) {
            if (tab == null) {
                return false
            }
            val currentIndex: Int = currentIndex
            val newNode = WebNode(tab.mContext)
            val newTab = createNewTab(currentIndex + 1, true, null, newNode)
            if (newTab != null) {
                newTab.parentTabId = tab.id
                (msg.obj as WebView.WebViewTransport).setWebView(newNode.getWebView())
                msg.sendToTarget()
                return true
            }
        }
        return false
    }

    /**
     * Closes the tabs without creating a replacement, then drops all listeners and the restore
     * factory. A later bindActivity starts from empty lists.
     */
    internal fun onDestroy() {
        closeAllTab(false, canClearTabInfo())
        mCurWebChromeClient.clear()
        mCurWebViewClient.clear()
        mCurWebViewExtensionClient.clear()
        mTabObservers.clear()
        nativeViewRestore = null
    }

    internal fun allocNativeUrl(): String {
        // Each call yields a distinct URL: the default home URL with the counter's next value
        // appended, starting at 1.
        return BrowserUtil.defaultHomeUrl + nativeIndex.incrementAndGet()
    }

    //搜索
    fun goSearch(input: String) {
        // Trimmed input that UrlUtils treats as a URL is normalized and opened as a URL entry.
        // Anything else is sent to the search engine as a word.
        var keyword: String = input
        keyword = keyword.trim()
        //加载url逻辑
        if (UrlUtils.isNetUrl(keyword)) {
            keyword = UrlUtils.fixUrlIfNeeded(keyword)
            //加载搜索结果
            goSearchUrl(keyword, "")
        } else {
            goSearchWord(keyword)
        }
    }

    //打开搜索结果
    fun goSearchUrl(url: String, domain: String?) {
        if (!TextUtils.isEmpty(url)) {
            if (!TextUtils.isEmpty(YtbPageUrlUtil.isYoutuCanDownUrl(url)) || !TextUtils.isEmpty(url)) {
                if (TextUtils.isEmpty(UrlParseUtil.urlSplit(url, "v"))) {
                    YtbPageUrlUtil.isYoutuIdUrl(url)
                }
            }
        }
        // The raw url is kept as originUrl for the history record, and domain is stored as the
        // word.
        var keyword: String = url
        keyword = UrlUtils.fixUrlIfNeeded(keyword)
        doSearchUrl(keyword, url, domain ?: "", SearchWordModel.Type.Url)
    }

    fun goSearchWord(words: String) {
        if (!TextUtils.isEmpty(words)) {
            if (!TextUtils.isEmpty(YtbPageUrlUtil.isYoutuCanDownUrl(words)) || !TextUtils.isEmpty(words)) {
                if (TextUtils.isEmpty(UrlParseUtil.urlSplit(words, "v"))) {
                    YtbPageUrlUtil.isYoutuIdUrl(words)
                }
            }
        }
        // Builds the search URL for the words from SearchEngineManager.
        val url = SearchEngineManager.getSearchUrlFromWord(words)
        ALog.i("201209s-TabController-url_will->$url")
        goSearchWord(words, url)
    }

    /**
     * 搜索输入的关键词
     *
     * @param words
     * @param searchUrl
     * @param from
     */
    fun goSearchWord(words: String, searchUrl: String, from: Node.From = Node.From.Search) {
        // Word searches pass an empty originUrl, so the history entry keeps the title and an empty
        // url.
        doSearchUrl(searchUrl, "", words, SearchWordModel.Type.Word, from)
    }

    @SuppressLint("CheckResult")
    private fun doSearchUrl(
        url: String,
        originUrl: String,
        word: String = "",
        type: SearchWordModel.Type,
        from: Node.From = Node.From.Search
    ) {
        // An empty word in a word search does nothing: no analytics event, no load and no history.
        if (type == SearchWordModel.Type.Word && word.isEmpty()) {
            return
        }
        // Exceptions while logging the analytics event are caught and ignored, so the load below
        // still runs.
        try {
            val map: MutableMap<String, String> = HashMap()
            if (MMKVUtils.getBoolean("mmkv_key_need_show_ses_content", true)) {
                map["sq_switch"] = "visible"
            } else {
                map["sq_switch"] = "invisible"
            }
            map["type"] = "browser"
            map["word"] = word
            map["url"] = url
            map["source"] = "browser_manual input"
            map["state"] = "normal"
            FlurryUtil.logEvent("browser_search_result", map)
        } catch (e: Exception) {
        }
        // The result always loads into the current tab, never into a new one.
        loadUrl(url, false, false, from)
        // History is skipped when it is disabled or in private mode.
        if (!MainPreference.searchHistory) return
        if (PrivateModeManager.instanse.isPrivateMode()) return
        val queryBuilder: QueryBuilder<SearchWordModel> = DaoUtils.getSpnSession().searchWordModelDao.queryBuilder()
        // Looks for at most one existing entry of the same type: by url for URL searches and by
        // title for word searches. Other types match any entry.
        val searchBuilder: QueryBuilder<SearchWordModel> = when (type) {
            SearchWordModel.Type.Url -> {
                queryBuilder.where(SearchWordModelDao.Properties.type.eq(type.id))
                    .where(SearchWordModelDao.Properties.url.eq(originUrl))
            }
            SearchWordModel.Type.Word -> {
                queryBuilder.where(SearchWordModelDao.Properties.type.eq(type.id))
                    .where(SearchWordModelDao.Properties.title.eq(word))
            }
            else -> queryBuilder
        }
        searchBuilder.limit(1).cnList().map { cur: List<SearchWordModel> ->
            val curModel: SearchWordModel
            // An existing entry is refreshed with the current time and its other field. Otherwise
            // a new entry is built. Either result is passed to cnSave.
            if (cur.isNotEmpty()) {
                cur[0].updateDate = System.currentTimeMillis()
                if (type == SearchWordModel.Type.Url) {
                    cur[0].title = word
                } else if (type == SearchWordModel.Type.Word) {
                    cur[0].url = originUrl
                }
                curModel = cur[0]
            } else {
                curModel = SearchWordModel()
                curModel.title = word
                curModel.url = originUrl
                curModel.updateDate = System.currentTimeMillis()
                curModel.type = type
            }
            curModel
        }.map(DaoUtils.getSpnSession().searchWordModelDao.cnSave()).param(null)
    }

    /**
     * Maps tab id to save key for each mode; allocTabSaveKey fills the map and releaseTabSaveKey
     * empties it. Hashtable rejects null keys and values, and only non-null keys are put.
     */
    private val mTabKeyMap: MutableMap<Int, String?> = Hashtable<Int, String?>()
    private val mPrivateTabKeyMap: MutableMap<Int, String?> = Hashtable<Int, String?>()

    /**
     * The add methods ignore null and duplicates, and the remove methods ignore null.
     */
    fun addCurWebViewClient(client: WebViewClient?) {
        if (client != null) {
            if (!mCurWebViewClient.contains(client)) {
                mCurWebViewClient.add(client)
            }
        }
    }

    fun addCurWebChromeClient(client: WebChromeClient?) {
        if (client != null) {
            if (!mCurWebChromeClient.contains(client)) {
                mCurWebChromeClient.add(client)
            }
        }
    }

    fun addCurrWebViewExtensionClient(client: WebViewExtensionClient?) {
        if (client != null) {
            if (!mCurWebViewExtensionClient.contains(client)) {
                mCurWebViewExtensionClient.add(client)
            }
        }
    }

    fun addTabObserver(observer: ITabObserver?) {
        if (observer != null) {
            if (!mTabObservers.contains(observer)) {
                mTabObservers.add(observer)
            }
        }
    }

    fun removeCurWebViewClient(client: WebViewClient?) {
        if (client != null) {
            mCurWebViewClient.remove(client)
        }
    }

    fun removeCurWebChromeClient(client: WebChromeClient?) {
        if (client != null) {
            mCurWebChromeClient.remove(client)
        }
    }

    fun removeCurWebViewExtensionClient(client: WebViewExtensionClient?) {
        if (client != null) {
            mCurWebViewExtensionClient.remove(client)
        }
    }

    fun removeTabObserver(observer: ITabObserver?) {
        if (observer != null) {
            mTabObservers.remove(observer)
        }
    }

    fun setNativeViewRestoreFactory(activity: Activity, nativeViewRestore: NativeViewRestore) {
        // The factory is ignored unless activity is the one currently bound.
        if (activity == boundActivity) {
            this.nativeViewRestore = nativeViewRestore
        }
    }
}
