/*
 * Manages one browser tab as a doubly linked chain of history nodes, each a web node or a native
 * node, with one node current at a time. Loading a URL or a native view builds a new node, and
 * loadNewNode links it after the current one through setCurrentNode. setCurrentNode saves the
 * outgoing node's state and moves the view pause and resume calls. Back and forward first let the
 * node's view delegate handle the step, then walk the chain, unlinking empty web nodes and
 * duplicate home nodes on the way. Changes set needSaveTab, which lets the companion encode the
 * chain as Base64-parcelled Bundles under tabSaveKey and rebuild it later.
 */
package com.syrenor.spn.tab

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.os.Bundle
import android.os.Parcel
import android.text.TextUtils
import android.util.Base64

import com.syrenor.base.util.BitmapUtil
import com.syrenor.spn.BrowserUtil
import com.syrenor.spn.download.DownloadHelper
import com.syrenor.spn.download.ui.DownloadParam
import com.syrenor.spn.settings.CustomPreference
import com.syrenor.spn.tab.console.IConsoleLogInterceptor
import com.syrenor.spn.tab.console.YouTuBeConsoleLog
import com.syrenor.spn.workOnLogic
import com.tx.webkit.DownloadListener
import com.tx.webkit.ValueCallback
import com.web.commom.CommenUtil

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Registered as the web view's download listener, so downloads started from pages in this tab
 * arrive at onDownloadStart.
 */
class WebViewTab(
    val mContext: Context,
    curNode: Node) : DownloadListener {

    // 是否是匿名tab
    var isPrivate = false

    /**
     * Fixed once at construction from hashCode(), which this class does not override.
     */
    val id: Int = hashCode()
    val isDestroyed: Boolean
        get() = mIsDestroyed

    // 用于history浏览的链表数据
    // 包含Native和Web两种可能的node
    var curNode: Node = curNode
        private set

    var isLoading = false
    var isSingleTab = false
        private set

    private var isResumed = false

    /**
     * The getter gives the stored URL only while isLoading is true and an empty string otherwise.
     * The setter writes the backing field without changing isLoading.
     */
    internal var loadingUrl: String
        get() = if (isLoading) mLoadingUrl else ""
        set(str) {
            mLoadingUrl = str
        }


    /**
     * 父页面的 id，`-1` 代表不存在父页面
     */
    var parentTabId: Int = -1

    /**
     * Prefers the URL being loaded over the node's own URI. For example, while "a" loads from a
     * node whose nodeUri is "b", this returns "a". After stop() clears isLoading, it returns "b".
     */
    val curUrl: String
        get() {
            val curUrl = curNode.nodeUri
            return if (!TextUtils.isEmpty(loadingUrl)) loadingUrl else curUrl
        }

    /**
     * Falls back to curUrl when the node has no title or its title is the default home URL.
     */
    val curTitle: String
        get() {
            val curTitle = curNode.nodeTitle
            return if (TextUtils.isEmpty(curTitle) || BrowserUtil.isDefaultHomeUrl(curTitle)) curUrl else curTitle
        }

    /**
     * Native nodes give null, and any exception while reading the web view's favicon is swallowed
     * and also gives null.
     */
    val favIcon: Bitmap?
        get() {
            try {
                if (curNode is WebNode) {
                    return (curNode as WebNode).getWebView().favicon
                }
            } catch (e: Exception) {
            }
            return null
        }

    /**
     * Set by updateCurNodeStoreData and cleared by storeTabState, so a tab is encoded again only
     * after some node state was captured.
     */
    private var needSaveTab: Boolean = false
    private var mIsDestroyed: Boolean = false

    private var mLoadingUrl: String = ""
    var errorCode = 0
    var errorMsg: String? = null

    // 独立的tabsavekey
    var tabSaveKey: String = ""

    /**
     * addConsoleLogInterceptor keeps this list free of equal entries. The copy-on-write list lets
     * callers iterate it while entries are added.
     */
    private var mLogInterceptorList: MutableList<IConsoleLogInterceptor> = CopyOnWriteArrayList<IConsoleLogInterceptor>()

    val curNodeWebView: CustomWebView?
        get() = if (curNode is WebNode) {
            (curNode as WebNode).getWebView()
        } else {
            null
        }

    /**
     * Returns the same list object, typed as a read-only List.
     */
    val logInterceptorList: List<IConsoleLogInterceptor>
        get() =  mLogInterceptorList

    //当前Tab下载的视频
    private var responseDownloadVideoUrl = "" //视频地址
    /**
     * Only this class can write it, and in the shown code only setCurDownloadUrl does, resetting
     * it to empty.
     */
    var responseCodec = ""
        private set

    // 发起下载时的页面url
    private var requestDownloadVideoUrl = ""

    private var mTwitterVideoDownloadIntercept = TwitterVideoDownloadIntercept()

    /**
     * curNode already equals the constructor node, so force is needed for setCurrentNode to run.
     * That call binds a web node to this tab and captures its state. isResumed is still false
     * here, so no pause or resume happens.
     */
    init {
        setCurrentNode(this.curNode, true)
        initLog()
    }

    /**
     * The 10 by 20 size is used only where the web view reports a non-positive width or height.
     */
    fun getWebCacheBitmap(): Bitmap? {
        return getWebCacheBitmap(10, 20)
    }

    fun addConsoleLogInterceptor(interceptor: IConsoleLogInterceptor) {
        if (!mLogInterceptorList.contains(interceptor)) {
            mLogInterceptorList.add(interceptor)
        }
    }

    /**
     * Registered in this order, so ErrorPageHandler comes before the YouTube handler in the list.
     */
    private fun initLog() {
        addConsoleLogInterceptor(ErrorPageHandler(this,mContext))

        addConsoleLogInterceptor(YouTuBeConsoleLog(this,mContext))

    }

    /**
     * A web node is bound to this tab each time it becomes current. Native nodes need no binding.
     */
    private fun updateCurNode(curNode: Node) {
        if (curNode is WebNode) {
            curNode.initWebNode(this)
        }
    }

    /**
     * The old node is read before setCurrentNode replaces curNode. Linking happens only when the
     * switch was accepted. Observers get true here for a new load; back and forward pass false.
     */
    private fun loadNewNode(newNode: Node) {
        val oldNode = curNode
        if (setCurrentNode(newNode)) {
            newNode.prev = oldNode
            oldNode.clearNext()
            oldNode.next = newNode
            //tab为单例时，不调用observer tab相关回调，如switchNode，forward back等等
            if (isSingleTab) {
                return
            }
            for (observer in TabController.curTabObservers) {
                observer.tabSwitchNode(this, curNode, true)
            }
        }
    }

    /**
     * Returns false with no side effects when the node is already current and force is off. The
     * outgoing node's state is saved before the swap. Views are paused and resumed only while the
     * tab is resumed, so a background tab never resumes a view.
     */
    private fun setCurrentNode(newNode: Node, force: Boolean = false): Boolean {
        if (curNode == newNode && !force) {
            return false
        }
        updateCurNodeStoreData()
        if (isResumed) {
            curNode.getViewDelegate().viewPause()
        }
        curNode = newNode
        updateCurNode(curNode)

        if (isResumed) {
            curNode.getViewDelegate().viewResume()
        }
        return true
    }

    /**
     * Clears isLoading even when the current node is native, so curUrl falls back to the node URI.
     */
    fun stop() {
        if (curNode is WebNode) {
            (curNode as WebNode).getWebView()?.stopLoading()
        }
        isLoading = false
        //tab为单例时，不调用observer tab相关回调，如tabStop
        if (isSingleTab) {
            return
        }
        for (observer in TabController.curTabObservers) {
            observer.tabStop(this)
        }
    }

    @JvmOverloads
    fun loadUrl(url: String, headers: Map<String, String>? = null, from: Node.From? = null): Boolean {
        if (TextUtils.isEmpty(url)) {
            return false
        }
        if (url.startsWith("intent:") || url.startsWith("content:") || url.startsWith("smdm://")) {
            return false
        }

        if (BrowserUtil.isDefaultHomeUrl(url)) {
            loadHome()
            return true
        }

        // The loading URL and flag are set before loadNewNode, so observers told of the switch
        // already see the new URL as curUrl.
        mLoadingUrl = url
        isLoading = true
        val newNode = WebNode(mContext)
        newNode.nodeUri = url
        if (from != null) {
            newNode.setFrom(from)
        }
        // The node is linked and bound to this tab before its web view starts loading.
        loadNewNode(newNode)
        if (headers != null) {
            newNode.getWebView().loadUrl(url, headers)
        } else {
            newNode.getWebView().loadUrl(url)
        }
        return true
    }

    fun loadHome() {
        loadNativeView(createHomeBundle())
    }

    /**
     * Fills a missing URL key with TabController.allocNativeUrl() and a missing title key with
     * "native_view". These writes go into the caller's own Bundle.
     */
    @JvmOverloads
    fun loadNativeView(data: Bundle, delegate: NodeViewDelegate? = null, from: Node.From? = null) {
        if (data.get("node_store_url_key") == null) {
            data.putString("node_store_url_key", TabController.allocNativeUrl())
        }
        if (data.get("node_store_title_key") == null) {
            data.putString("node_store_title_key", "native_view")
        }
        val newNode = NativeNode(mContext, data, delegate)
        newNode.storeData = data
        if (from != null) {
            newNode.setFrom(from)
        }
        // Clears the loading state so curUrl and curTitle report the native node's values at once.
        mLoadingUrl = ""
        isLoading = false
        loadNewNode(newNode)
    }

    /**
     * isResumed is cleared first, so node switches while paused do not resume views. The current
     * node's state is captured before its view pauses.
     */
    fun callOnPause() {
        isResumed = false
        if (curNode is WebNode) {
            (curNode as WebNode).getWebView().webViewExtension?.cancelFling()
        }
        updateCurNodeStoreData()
        curNode.getViewDelegate().viewPause()
    }

    fun callOnResume() {
        isResumed = true
        curNode.getViewDelegate().viewResume()
    }

    /**
     * YouTube URLs return at once, which also skips the close-or-back step at the end.
     */
    override fun onDownloadStart(url: String, userAgent: String, contentDisposition: String, mimetype: String, contentLength: Long) {

        //检测是否是youtobe下载
        if (CommenUtil.isYoutube(url)) {
            return
        }

        // twitter video 需要特殊拦截处理
        if (mTwitterVideoDownloadIntercept.checkIntercept(curNodeWebView, curUrl, url, userAgent, contentDisposition, mimetype, contentLength)) {
            // 什么事都不用做
        } else {
            // Source and referer come from TabController.curTabUrl, the controller's current tab,
            // not this tab's curUrl. Activity contexts go through the permission check first.
            val param = DownloadParam()
                    .setSrcUrl(TabController.curTabUrl)
                    .setUrl(url)
                    .setUserAgent(userAgent)
                    .setContentDisposition(contentDisposition)
                    .setMimeType(mimetype)
                    .setReferer(TabController.curTabUrl)
                    .setFileSize(contentLength)
                    .setShowConfirmDialog(true) // 开启确认弹窗
                    .setCaller("webpage")
            if (mContext is Activity) {
                DownloadHelper.startDownloadCheckPermission(mContext, param)
            } else {
                DownloadHelper.startDownload(param)
            }
        }

        // 下载的链接直接被打开时，主动调用back 关闭该页面
        // 判断webview的高度，为0，则说明没有正常打开过网页
        val node = this.curNode
        // A download from a page that has content leaves the page in place. When the download URL
        // is the page URL, or the web view has zero content height, the page was only opened to
        // download. For example, loading "f.zip" makes curUrl equal the url, so the tab closes if
        // it has no history.
        if (!TextUtils.equals(curUrl, url)) {
            val contentHeight = if (node is WebNode) {
                node.getWebView().contentHeight
            } else {
                // Native nodes count as having content, so they are never treated as blank.
                1
            }
            if (contentHeight > 0) {
                return
            }
        }

        if (!canGoBack()) {
            TabController.closeTab(this)
        } else if (!node.getViewDelegate().canViewBack()) {
            //退回上一个webview，netivewview的back交给他们处理的时候自己去处理
            goBack()
        }
    }

    fun refresh() {
        if (curNode is WebNode) {
            (curNode as WebNode).reload()
        }
    }

    /**
     * Any load is stopped first. A back step handled inside the node's own view counts as success
     * without changing nodes. Otherwise the walk skips and unlinks filtered nodes and returns
     * false when none remain or the switch is refused.
     */
    fun goBack(): Boolean {
        val preAction: () -> Unit = {
            clearIfNextVideoDetail()
            //tab为单例时，不调用observer tab相关回调，如tabBack
            if (!isSingleTab) {
                for (observer in TabController.curTabObservers) {
                    observer.tabBack(this)
                    (mContext as Activity).sendBroadcast(Intent("com.web.back"))
                }
            }
        }
        if (isLoading) {
            stop()
        }
        if (curNode.getViewDelegate().viewBack()) {
            preAction()
            return true
        }
        var preNode: Node? = curNode.prev
        while (preNode != null && filterNodeFromHistoryChain(preNode)) {
            preNode = preNode.prev
        }
        var isPrevNodeValid = preNode != null
        if (isPrevNodeValid) {
            isPrevNodeValid = setCurrentNode(preNode!!)

            // Checks the node just left, which is now preNode.next because filtered nodes were
            // unlinked. A web node with no history or a duplicate home node is then removed.
            preNode.next?.let {
                filterNodeFromHistoryChain(it)
            }

            //tab为单例时，不调用observer tab相关回调，如tabSwitchNode
            if (!isSingleTab) {
                if (isPrevNodeValid) {
                    for (observer in TabController.curTabObservers) {
                        observer.tabSwitchNode(this, curNode, false)
                    }
                }
            }
            preAction()
        }
        return isPrevNodeValid
    }

    /**
     * Mirrors goBack toward next, but does not stop a running load first.
     */
    fun goForward(): Boolean {
        val preAction: () -> Unit = {
            //tab为单例时，不调用observer tab相关回调，如tabForward
            if (!isSingleTab) {
                for (observer in TabController.curTabObservers) {
                    observer.tabForward(this)
                }
            }
        }
        if (curNode.getViewDelegate().viewForward()) {
            preAction()
            return true
        }
        var nextNode: Node? = curNode.next
        while (nextNode != null && filterNodeFromHistoryChain(nextNode)) {
            nextNode = nextNode.next
        }
        var isNextNodeValid = nextNode != null
        if (isNextNodeValid) {
            isNextNodeValid = setCurrentNode(nextNode!!)

            nextNode.prev?.let {
                filterNodeFromHistoryChain(it)
            }

            //tab为单例时，不调用observer tab相关回调，如tabSwitchNode
            if (!isSingleTab) {
                if (isNextNodeValid) {
                    for (observer in TabController.curTabObservers) {
                        observer.tabSwitchNode(this, curNode, false)
                    }
                }
            }
            preAction()
        }
        return isNextNodeValid
    }

    private fun clearIfNextVideoDetail() {}

    /**
     * 要么是不需要保存的节点，要么是应该跳过的节点
     * @return true 表示需要过滤掉
     */
    private fun filterNodeFromHistoryChain(node: Node): Boolean {
        if (node is WebNode) {
            if (!node.isRestorePending()) {
                val webViewHistoryList = node.getWebView().copyBackForwardList()

                // 没有任何浏览历史的web节点从链表中移除
                if (webViewHistoryList.size == 0) {
                    node.prev?.next = node.next
                    node.next?.prev = node.prev
                    node.onDestroy()
                    return true
                }
            }
        } else if (node is NativeNode) {
            // 与相邻首页节点重复的首页节点从链表中移除
            if (NativeNode.ViewType.Home == node.viewType) {
                val next = node.next
                if (next is NativeNode && NativeNode.ViewType.Home == next.viewType) {
                    node.prev?.next = node.next
                    node.next?.prev = node.prev
                    node.onDestroy()
                    return true
                }
                val prev = node.prev
                if (prev is NativeNode && NativeNode.ViewType.Home == prev.viewType) {
                    node.prev?.next = node.next
                    node.next?.prev = node.prev
                    node.onDestroy()
                    return true
                }
            }
        }
        return false
    }

    /**
     * Pruning nodes has side effects: it destroys them. The pruning rewires curNode.prev, so the
     * check after the loop sees the first surviving node or null.
     */
    fun canGoBack(): Boolean {
        var node: Node? = curNode.prev
        while (node != null && filterNodeFromHistoryChain(node)) {
            node = node.prev
        }
        return curNode.prev != null || curNode.getViewDelegate().canViewBack()
    }


    /**
     * The same pruning applies in the forward direction, with the same destroy side effect.
     */
    fun canGoForward(): Boolean {
        var node: Node? = curNode.next
        while (node != null && filterNodeFromHistoryChain(node)) {
            node = node.next
        }
        return curNode.next != null || curNode.getViewDelegate().canViewForward()
    }

    /**
     * Stops and pauses first so the current node's state is captured. Then every node is
     * destroyed, forward from curNode and backward from its prev. stop() still notifies observers
     * unless this is a single tab.
     */
    fun destroy() {
        stop()
        callOnPause()
        var tail: Node? = curNode
        while (tail != null) {
            tail.onDestroy()
            tail = tail.next
        }
        tail = curNode.prev
        while (tail != null) {
            tail.onDestroy()
            tail = tail.prev
        }
        mLogInterceptorList.clear()
        mIsDestroyed = true
    }

    /**
     * An empty saveState result sets storeData to null, so storeTabState leaves that node out of
     * the saved chain.
     */
    private fun updateCurNodeStoreData() {
        needSaveTab = true
        if (curNode is WebNode) {
            val webviewBundle = Bundle()
            (curNode as WebNode).getWebView().saveState(webviewBundle)
            if (!webviewBundle.isEmpty) {
                // The node's own title and URL: while a new URL loads, curTitle and curUrl already
                // give the loading one.
                webviewBundle.putString("node_store_title_key", curNode.nodeTitle)
                webviewBundle.putString("node_store_url_key", curNode.nodeUri)
                (curNode as WebNode).storeData = webviewBundle
            } else {
                (curNode as WebNode).storeData = null
            }
        }
    }

    /**
     * Does nothing for native nodes, and in that case the callback is not invoked here.
     */
    fun saveWebArchive(path: String, callback: ValueCallback<String>) {
        if (curNode is WebNode) {
            (curNode as WebNode).getWebView().saveWebArchive(path, false, callback)
        }
    }

    /**
     * Returns null on OutOfMemoryError; other exceptions are not caught.
     */
    @JvmOverloads
    fun getWebCacheBitmap(maxWidth: Int, maxHeight: Int, zoomScale: Float = 1f): Bitmap? {
        try {
            if (curNode is WebNode) {
                val webView = (curNode as WebNode).getWebView()
                val cacheWidth = if (maxWidth == 0) 10 else maxWidth
                val cacheHeight = if (maxHeight == 0) 10 else maxHeight

                val controlsOverlayPx = webView.webViewExtension.topContentOffsetY
                val topControlsH = webView.webViewExtension.topControlsOffsetY
                val topControlsHeight = webView.webViewExtension.topControlsHeight
                val bottomBarHeight = webView.webViewExtension.bottomBarHeight
                // Visible height without bars. For example, height 2000, controls height 100,
                // controls offset 50 and bottom bar 120 give 120*0.5=60 and
                // 2000-100-50-120-60=1670.
                val realWebViewHeight = webView.height - topControlsHeight - topControlsH - bottomBarHeight - (bottomBarHeight * (topControlsH.toFloat() / topControlsHeight)).toInt()
                val contentWidth = webView.width

                var bitmap: Bitmap = Bitmap.createBitmap(if (contentWidth > 0) contentWidth else cacheWidth,
                        if (realWebViewHeight > 0) realWebViewHeight else cacheHeight,
                        Bitmap.Config.ARGB_8888)

                val canvas = Canvas(bitmap)

                //根据WebView内容的滚动和缩放来纠正bitmap的显示（translate即位移）
                canvas.translate(-webView.scrollX.toFloat(), (-webView.scrollY - controlsOverlayPx).toFloat())
                webView.draw(canvas)

                // Scales only for values strictly between 0 and 1. The original is recycled only
                // when createBitmap returned a different instance.
                if (zoomScale > 0 && zoomScale < 1) {
                    val matrix = Matrix()
                    matrix.setScale(zoomScale, zoomScale)
                    val newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height,
                            matrix, true)
                    if (newBitmap !== bitmap) {
                        bitmap.recycle()
                        bitmap = newBitmap
                    }
                }
                return bitmap
            } else if (curNode is NativeNode) {
                return BitmapUtil.convertViewToBitmap(curNode.getViewDelegate().getView())
            }

        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Records the page URL at request time with the response URL, and clears any earlier codec.
     */
    fun setCurDownloadUrl(responseUrl: String) {
        requestDownloadVideoUrl = curUrl
        responseDownloadVideoUrl = responseUrl
        responseCodec = ""
    }

    companion object {

        /**
         * A single tab does not send observer callbacks for load, stop, back, forward or node
         * switches.
         */
        fun newSingleTab(context: Context): WebViewTab {
            val tab = WebViewTab(context, WebNode(context))
            tab.isSingleTab = true
            return tab
        }

        /**
         * An unknown type id gives null, so restore skips that entry. A native node with no stored
         * Bundle gets an empty one.
         */
        private fun createNode(context: Context, id: Int, bundle: Bundle?): Node? {
            val type = Node.Type.idToType(id)
            return if (type != null) {
                when (type) {
                    is Node.Type.Native -> NativeNode(context, bundle ?: Bundle())
                    is Node.Type.Web -> WebNode(context, bundle)
                }
            } else {
                null
            }
        }

        /**
         * 数据为空或只有首页时，返回 true
         */
        private fun filterBundleList(list: MutableList<Bundle>): Boolean {
            // A list of one Bundle whose store_native_view_type maps to Home returns true, so a
            // tab holding only the home page clears its saved string.
            if (list.isNullOrEmpty()) {
                return true
            }
            if (list.size == 1) {
                val data = list[0]
                val nativeType = data.getInt("store_native_view_type")
                // 是否native 且 home页
                if (NativeNode.ViewType.idToType(nativeType) == NativeNode.ViewType.Home) {
                    return true
                }
            }
            return false
        }

        /**
         * @return true 过滤
         */
        private fun filterNode(node: Node): Boolean {
            // Returns false in every case, so each node with storeData is kept.
            return false
        }

        /**
         * These are the nodes' own storeData Bundles, tagged in place with the type id. The list
         * ends up in head-to-tail order. curBundle is the first stored Bundle found from curNode
         * forward, then backward. For example, in A, B, C with B current and no data, C is marked
         * current.
         */
        fun storeTabState(tab: WebViewTab) {
            if (!tab.needSaveTab) {
                return
            }
            tab.needSaveTab = false

            // bundle 作为 node 的历史数据
            // 再作一层序列化做为最终存储容器
            var curBundle: Bundle? = null
            val list = ArrayList<Bundle>()

            // curNode到tailEnd
            var tailEnd: Node? = tab.curNode
            while (tailEnd != null) {
                if (!filterNode(tailEnd)) {
                    tailEnd.storeData?.let { bundle ->
                        bundle.putInt("tab_node_data_type_key", tailEnd!!.type.id)
                        list.add(bundle)
                        if (curBundle == null) {
                            curBundle = bundle
                        }
                    }
                }
                tailEnd = tailEnd.next
            }

            // curNode - 1到headEnd
            var headEnd = tab.curNode.prev
            while (headEnd != null) {
                if (!filterNode(headEnd)) {
                    headEnd.storeData?.let { bundle ->
                        bundle.putInt("tab_node_data_type_key", headEnd!!.type.id)
                        list.add(0, bundle)// 链头数据放到顶部
                        if (curBundle == null) {
                            curBundle = bundle
                        }
                    }
                }
                headEnd = headEnd.prev
            }

            // bundle无效数据时，清空保存的数据
            if (filterBundleList(list)) {
                CustomPreference.putString(tab.tabSaveKey, "")
                return
            }

            // The encoding and the preference write are handed to workOnLogic.
            workOnLogic {
                // 由于list data 为中间数据，需要再次处理，进行存储
                var tempCur = -1
                val cache = ArrayList<String>()
                list.forEach { data ->
                    encodeBundle(data)?.let {
                        cache.add(it)
                    }
                    if (data == curBundle) {
                        tempCur = cache.size - 1
                    }
                }
                if (tempCur < 0) {
                    tempCur = cache.size - 1
                }

                val tbl = Bundle()
                tbl.putStringArrayList("tab_node_data_key", cache)
                tbl.putInt("tab_node_data_cur_key", tempCur)
                encodeBundle(tbl)?.let {
                    CustomPreference.putString(tab.tabSaveKey, it)
                }
            }
        }

        /**
         * An empty content string falls back to the preference under tabSaveKey. Nodes are linked
         * in stored order. The current index counts stored positions, including entries that fail
         * to decode. The result is the marked node, or the last built node, or null when nothing
         * was built.
         */
        fun restoreTabState(context: Context, tabSaveKey: String, content: String?): Node? {
            // 数据存储结构为 tables = Bundle{cur, List<序列化后的Bundle>}
            // 如下的逻辑用于还原该结构
            var contentTemp = content
            if (contentTemp.isNullOrEmpty()) {
                contentTemp = CustomPreference.getString(tabSaveKey, "")
            }
            if (contentTemp.isNullOrEmpty()) {
                return null
            }
            return decodeBundle(contentTemp)?.let { tables ->
                val curBundle = tables.getInt("tab_node_data_cur_key")
                var lastNode: Node? = null
                var curNode: Node? = null
                tables.getStringArrayList("tab_node_data_key")?.forEachIndexed { i, enc ->
                    decodeBundle(enc)?.let { data ->
                        createNode(context, data.getInt("tab_node_data_type_key", 0), data)?.let { node ->
                            if (lastNode != null) {
                                lastNode?.next = node
                                node.prev = lastNode
                            }
                            if (i == curBundle) {
                                curNode = node
                                lastNode = curNode
                            } else {
                                lastNode = node
                            }
                        }
                    }
                }

                if (curNode == null) {
                    curNode = lastNode
                }

                curNode
            }
        }

        /**
         * Parcels the Bundle, marshals it to bytes and Base64-encodes them. Any Throwable gives
         * null, and the parcel is recycled either way.
         */
        private fun encodeBundle(data: Bundle): String? {
            var denc: String? = null
            var parcel: Parcel? = null
            try {
                parcel = Parcel.obtain()
                parcel.setDataPosition(0)
                data.writeToParcel(parcel, 0)
                denc = Base64.encodeToString(parcel.marshall(), Base64.DEFAULT)
            } catch (t: Throwable) {
                // avoid encode exception
            }
            parcel?.recycle()
            return denc
        }

        /**
         * Unparcels with TabController's class loader so that Parcelable values inside the Bundle
         * can be read. Any failure gives null.
         */
        private fun decodeBundle(denc: String): Bundle? {
            var data: Bundle? = null
            try {
                val bytes = Base64.decode(denc, Base64.DEFAULT)
                val parcel = Parcel.obtain()
                parcel.unmarshall(bytes, 0, bytes.size)
                parcel.setDataPosition(0)

                data = Bundle(TabController::class.java.classLoader)
                data.readFromParcel(parcel)

                parcel.recycle()
            } catch (t: Throwable) {
                // avoid decode exception
                data = null
            }

            return data
        }

        /**
         * Builds the Bundle for a native home node. Its URL is the default home URL and its view
         * type is Home, which filterBundleList and filterNodeFromHistoryChain check for.
         */
        fun createHomeBundle(): Bundle {
            val data = Bundle()
            data.putString("node_store_title_key", "home")
            data.putString("node_store_url_key", BrowserUtil.defaultHomeUrl)
            data.putInt("store_native_view_type", NativeNode.ViewType.Home.id)
            return data
        }
    }
}
