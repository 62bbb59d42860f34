/*
 * BoxRequest holds the settings of one request, copied once from a Builder when it is constructed.
 * Its init takes each builder field, builds the BusyTask from the builder's busyBuilder and, if
 * the builder has a parent, adds itself to that parent's childRequest list. A Builder can be
 * seeded from an existing request, and childBuilder reaches that seeding constructor by reflection
 * so that the new request links back as a child. Scheme sorts URI strings by their lowercase
 * prefix, and the extension functions at the end forward queue settings to the busy builder while
 * keeping the builder's own type for chaining.
 */
package com.sysatro.box

import android.graphics.Bitmap
import com.sysatro.busy.BusyTask
import com.sysatro.call.Call
import com.sysatro.call.FailedCall
import com.sysatro.call.ProgressCall
import com.sysatro.lifecycle.Lifecycle
import java.io.File
import java.net.Proxy
import java.util.Locale
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager
import okhttp3.Dns
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * The builder-backed properties are fixed in init; the later properties with protected setters
 * keep their defaults unless a subclass assigns them.
 */
open class BoxRequest(builder: Builder) {

    val method: HttpMethod
    val url: String
    val headerParams: Headers
    val netFailCache: Boolean
    val forceRule: ForceRule
    val readTimeout: Int
    val writeTimeout: Int
    val connectTimeout: Int
    val proxy: Proxy?
    val sslSocketFactory: SSLSocketFactory?
    val trustManager: X509TrustManager?
    val hostnameVerifier: HostnameVerifier?
    val cookieCache: Boolean
    val dns: Dns?
    val busyTask: BusyTask
    val failedCall: FailedCall?
    val progressCall: ProgressCall?
    val successCall: Call?
    val preRequest: ((BoxRequest) -> BoxRequest)?
    val resultInfo: ((String, ResultFrom, Headers) -> Unit)?
    internal var call: okhttp3.Call? = null
    /**
     * Requests whose builder names this request as parent append themselves here from their own
     * init.
     */
    internal val childRequest: MutableList<BoxRequest> = ArrayList()
    /**
     * Starts at 0, and nothing in this class changes it.
     */
    internal var taskId = 0

    init {
        method = builder.method
        // The builder must have a url set before a request is built, or this throws a
        // NullPointerException.
        url = builder.url!!
        headerParams = builder.headerParams
        netFailCache = builder.netFailCache
        forceRule = builder.forceRule
        readTimeout = builder.readTimeout
        writeTimeout = builder.writeTimeout
        connectTimeout = builder.connectTimeout
        proxy = builder.proxy
        sslSocketFactory = builder.sslSocketFactory
        trustManager = builder.trustManager
        hostnameVerifier = builder.hostnameVerifier
        cookieCache = builder.cookieCache
        dns = builder.dns
        // The BusyTask is built here from the builder's busyBuilder, after any queueHead,
        // lifecycle or taskType calls made on it.
        busyTask = builder.busyBuilder.build()
        failedCall = builder.failedCall
        progressCall = builder.progressCall
        successCall = builder.successCall
        preRequest = builder.preRequest
        resultInfo = builder.resultInfo
        // Only a builder made by the copying constructor with hasParent true has a parent, so
        // ordinary builders attach nothing.
        builder.parent?.childRequest?.add(this)
    }

    /**
     * The private constructor leaves the nested objects as the only rules, so they can be compared
     * by identity.
     */
    abstract class ForceRule private constructor() {
        //默认
        object Default : ForceRule()

        //只来源
        object Source : ForceRule()

        //来源缓存
        object SourcePriority : ForceRule()

        //只缓存
        object Cache : ForceRule()

        //缓存来源
        object CachePriority : ForceRule()
    }

    var maker: ((Any?) -> Any?)? = null
        protected set

    var makerParam: Any? = null
        protected set

    var acceptSequence = false
        protected set

    var postFormData: Map<String, String>? = null
        private set

    var postFileList: List<File>? = null
        private set

    var postMultipartData: Map<String, Any>? = null
        private set

    var postContentData: List<RequestBody>? = null
        private set

    var urls: List<String>? = null
        private set

    var maxAgeSeconds = -1
        protected set

    var cacheFreshSeconds = -1
        protected set

    var maxStaleSeconds = -1
        protected set

    // Cache-based rules always store; otherwise the configured value applies
    var storeCache = false
        get() = forceRule.run {
            // With forceRule Cache or CachePriority this yields true even when the stored field is
            // false; with Default it returns the field.
            this == ForceRule.Cache || this == ForceRule.CachePriority
        } || field
        protected set

    var memCache = false
        protected set

    var maxWidth = 0
        protected set

    var maxHeight = 0
        protected set

    var centerClip = false
        protected set

    var autoRotate = true
        protected set

    var imageCacheFreshSeconds = -1
        protected set

    var cacheL: String? = null
        protected set

    var bitmapConfig: Bitmap.Config? = null
        protected set

    // Creates a builder of the given type that copies this request and registers the result as its child
    fun <B : Builder> childBuilder(bClass: Class<B>): B? {
        return try {
            // Only a (BoxRequest, boolean) constructor declared by bClass itself is found; if it
            // is missing, the NoSuchMethodException is caught and null is returned.
            val constructor = bClass.getDeclaredConstructor(BoxRequest::class.java, Boolean::class.javaPrimitiveType)
            constructor.isAccessible = true
            // Passing true makes the copied builder's parent this request, so whatever it builds
            // joins childRequest.
            constructor.newInstance(this, true) as B
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * name holds the upper-case HTTP verb text for each object.
     */
    abstract class HttpMethod private constructor(val name: String) {
        object GET : HttpMethod("GET")
        object HEAD : HttpMethod("HEAD")
        object PUT : HttpMethod("PUT")
        object DELETE : HttpMethod("DELETE")
        object POST : HttpMethod("POST")
        object PATCH : HttpMethod("PATCH")
    }

    abstract class ResultFrom private constructor() {
        object Source : ResultFrom()
        object Memory : ResultFrom()
        object Disk : ResultFrom()
    }

    abstract class Scheme private constructor(private val scheme: String) {
        protected val uriPrefix = "$scheme://"

        open class BaseScheme(scheme: String) : Scheme(scheme) {
            fun wrap(path: String): String {
                return uriPrefix + path
            }
        }

        object HTTP : BaseScheme("http")
        object HTTPS : BaseScheme("https")
        object FILE : BaseScheme("file")
        object CONTENT : BaseScheme("content")
        object ASSETS : BaseScheme("assets")
        object MAKE : BaseScheme("make")
        /**
         * RES and UNKNOWN extend Scheme directly, so they have no wrap; UNKNOWN's prefix is just
         * "://".
         */
        object RES : Scheme("res")
        object UNKNOWN : Scheme("")


        fun belongsTo(uri: String): Boolean {
            return uri.toLowerCase(Locale.US).startsWith(uriPrefix)
        }

        fun crop(uri: String): String {
            if (!belongsTo(uri)) {
                throw IllegalArgumentException(
                    String.format(
                        "URI [%1\$s] doesn't have expected scheme [%2\$s]",
                        uri, scheme
                    )
                )
            }
            return uri.substring(uriPrefix.length)
        }


        companion object {
            fun ofUri(uri: String?): Scheme {
                return uri?.let {
                    when {
                        HTTP.belongsTo(uri) -> HTTP
                        HTTPS.belongsTo(uri) -> HTTPS
                        FILE.belongsTo(uri) -> FILE
                        CONTENT.belongsTo(uri) -> CONTENT
                        ASSETS.belongsTo(uri) -> ASSETS
                        RES.belongsTo(uri) -> RES
                        else -> UNKNOWN
                    }
                } ?: UNKNOWN
            }
        }
    }

    abstract class Builder {
        abstract var method: HttpMethod
        var url: String? = null
        /**
         * Every builder starts with a User-Agent header taken from BoxUtils.userAgent.
         */
        internal var headerParams = Headers.Builder().set("User-Agent", BoxUtils.userAgent)
            .build()
            private set
        var forceRule: ForceRule = ForceRule.Default
            private set
        var netFailCache = false
            private set
        abstract val successCall: Call?
        var busyBuilder = BusyTask.Builder()
            private set
        var failedCall: FailedCall? = null
        var progressCall: ProgressCall? = null
            private set
        var preRequest: ((BoxRequest) -> BoxRequest)? = null
            private set
        var resultInfo: ((String, ResultFrom, Headers) -> Unit)? = null
        internal var readTimeout = 0
            private set
        internal var writeTimeout = 0
            private set
        internal var connectTimeout = 0
            private set
        var proxy: Proxy? = null
            private set
        internal var sslSocketFactory: SSLSocketFactory? = null
            private set
        internal var trustManager: X509TrustManager? = null
            private set
        internal var hostnameVerifier: HostnameVerifier? = null
            private set
        var cookieCache = false
            private set
        var dns: Dns? = null
            private set
        var parent: BoxRequest? = null
            private set

        constructor()

        /**
         * Connection, cache, header and queue settings are copied, but failedCall, progressCall,
         * preRequest and resultInfo are not, so they start as null in the copy.
         */
        constructor(request: BoxRequest, hasParent: Boolean) {
            url = request.url
            method = request.method
            // newBuilder().build() gives this builder its own Headers object rather than the
            // source request's instance.
            headerParams = request.headerParams.newBuilder()
                .build()
            netFailCache = request.netFailCache
            forceRule = request.forceRule
            readTimeout = request.readTimeout
            writeTimeout = request.writeTimeout
            connectTimeout = request.connectTimeout
            proxy = request.proxy
            sslSocketFactory = request.sslSocketFactory
            trustManager = request.trustManager
            hostnameVerifier = request.hostnameVerifier
            cookieCache = request.cookieCache
            dns = request.dns
            // The queue settings are continued from the source request's BusyTask through its
            // newBuilder.
            busyBuilder = request.busyTask.newBuilder()
            if (hasParent) {
                parent = request
            }
        }
    }

    companion object {
        private val CONTENT_TYPE = MediaType.parse("application/x-www-form-urlencoded")
        private val JSON = MediaType.parse("application/json; charset=utf-8")
        private val MEDIA_TYPE_MARKDOWN = MediaType.parse("text/x-markdown; charset=utf-8")

        var CONTENT_CONTACTS_URI_PREFIX = "content://com.android.contacts/"
            private set
    }
}

/**
 * apply returns the receiver typed as T, so a subclass builder keeps its own type through the
 * chain.
 */
fun <T : BoxRequest.Builder> T.queueHead(): T = apply { busyBuilder.head() }

/**
 * Forwards the lifecycle to the busy builder, which the BusyTask is later built from.
 */
fun <T : BoxRequest.Builder> T.lifecycle(lifecycle: Lifecycle): T {
    return apply { busyBuilder.lifecycle(lifecycle) }
}

/**
 * Sets the task type on the busy builder the same way and returns the same builder.
 */
fun <T : BoxRequest.Builder> T.taskType(taskType: BusyTask.TaskType): T {
    return apply { busyBuilder.taskType(taskType) }
}

