/*
 * Loads bytes for a request and hands them to its callbacks in the form the callback's type asks
 * for. init must run first, because the two lazy disk caches and the non-http sources read the
 * config it sets. get and loadBitmap both go through submit, which puts the work on the request's
 * Busy task and keeps the request in running while it works, so cancelRequest can reach the OkHttp
 * call that http stores on the request. Both meet in fetch, which picks cache or source order from
 * the request's rule; loadBitmap then turns the bytes into an image through decode, while cnGet
 * runs the same fetch on the caller's thread.
 */
package com.sysatro.box

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.sysatro.busy.Busy
import com.sysatro.call.BitmapCall
import com.sysatro.call.BytesCall
import com.sysatro.call.FailedCall
import com.sysatro.call.JsonCall
import com.sysatro.call.ResponseCall
import com.sysatro.call.StreamCall
import com.sysatro.call.StringCall
import com.sysatro.chain.Chain
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import okhttp3.Headers
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

/**
 * Runs BoxRequests on Busy: the bytes come from the memory or disk cache or from the url's source
 * (http(s), file, content, assets, res, or the request's maker), and the result goes to the
 * request's success call, or its failed call.
 */
object Box {
    var DEBUG = false

    /**
     * 64 × 1024 × 1024 = 67,108,864 bytes, passed as the size of each of the two disk caches
     * below.
     */
    private const val DISK_CACHE_SIZE = 64L * 1024 * 1024
    private const val LOCAL_PREFIX = "local://"

    /**
     * Set only by init; reading it earlier throws UninitializedPropertyAccessException, and both
     * lazy caches and readSource read it.
     */
    private lateinit var config: BoxConfig
    /**
     * One shared client; http derives a per-request client from it with newBuilder, which keeps
     * this client's connection pool and dispatcher.
     */
    private val client: OkHttpClient by lazy { OkHttpClient() }
    /**
     * Built from the config on first use, so init must have run by then; network and image entries
     * sit in separate folders under the same cache path.
     */
    private val netCache by lazy { LocalCache(File(config.cachePath + config.netFolder), DISK_CACHE_SIZE) }
    private val imageCache by lazy { LocalCache(File(config.cachePath + config.imageFolder), DISK_CACHE_SIZE) }
    /**
     * Holds a task id's request only while its load runs; concurrent because pool threads write it
     * while cancelRequest may read it from another thread.
     */
    private val running = ConcurrentHashMap<Int, BoxRequest>()

    /**
     * Bytes read in full, with the status code, the headers (null from the cache or a non-http
     * source) and where they came from.
     */
    private class Fetched(val bytes: ByteArray, val code: Int, val headers: Headers?, val from: BoxRequest.ResultFrom) {
        // Set only after an http read, so toResponse can keep the source's status, headers and
        // request.
        var response: Response? = null

        /**
         * The bytes already read, as the body of the source's response, or of a plain 200 one when
         * they came from the cache.
         */
        fun toResponse(url: String): Response = (response?.newBuilder() ?: Response.Builder()
            .request(Request.Builder().url(url).build()).protocol(Protocol.HTTP_1_1).code(code).message("OK"))
            .body(ResponseBody.create(response?.body()?.contentType(), bytes)).build()
    }

    fun init(config: BoxConfig) {
        this.config = config
    }

    /**
     * Returns the task id, which cancelRequest takes.
     */
    fun get(request: GetRequest): Int = submit(request) {
        // The whole body is in memory before any result is built, so a StreamCall gets a stream
        // over bytes already held.
        val fetched = fetch(request, netCache)
        val url = request.url
        // The result type follows the success call's class; any other call, or none, gets the
        // bytes as a String, which Kotlin decodes as UTF-8.
        when (val call = request.successCall) {
            is JsonCall<*> -> JsonCall.Result(url, fetched.headers, fetched.from, fetched.code, parseJson(call, fetched.bytes))
            is BytesCall -> BytesCall.Result(url, fetched.headers, fetched.from, fetched.code, fetched.bytes)
            is StreamCall -> StreamCall.Result(url, fetched.headers, fetched.from, fetched.code, ByteArrayInputStream(fetched.bytes))
            is ResponseCall -> ResponseCall.Result(url, fetched.headers, fetched.from, fetched.code, fetched.toResponse(url))
            else -> StringCall.Result(url, fetched.headers, fetched.from, fetched.code, String(fetched.bytes))
        }
    }

    fun loadBitmap(request: BitmapRequest): Int = submit(request) {
        // The same key fetch uses, so memory cell, disk entry and tags all share it: cacheL when
        // set, else the url.
        val key = request.cacheL ?: request.url
        // A memory hit skips fetch and decode and reports code 200 with no headers.
        val cell = if (request.memCache) imageCache.getCacheCell(key) else null
        val result = if (cell != null) {
            BitmapCall.Result(request.url, null, BoxRequest.ResultFrom.Memory, 200, cell.bitmap, cell.bytes, cell.tag)
        } else {
            decode(request, key)
        }
        // asyncProcess runs on the Busy thread on every load, memory hits included, and its output
        // replaces the bitmap; a GIF kept as bytes has no bitmap, so it is not processed.
        val bitmap = result.bitmap?.let { (request.successCall as? BitmapCall)?.asyncProcess?.invoke(request.url, it) ?: it }
        BitmapCall.Result(result.url, result.headers, result.from, result.code, bitmap, result.data, result.tags)
    }

    fun cancelRequest(taskId: Int) {
        // Busy's cancel comes first; then the request is taken out of running and its OkHttp call,
        // if http has set one, is cancelled, ending a blocked read. A task that is not running at
        // that moment is not in the map, so only the Busy cancel applies.
        Busy.cancelTask(taskId)
        running.remove(taskId)?.call?.cancel()
    }

    /**
     * A chain step that runs the request on the step's own thread and gives its JSON result, or null
     * when it fails.
     */
    fun <T> cnGet(): Chain<GetRequest, JsonCall.Result<T>?> = Chain.create { _, request: GetRequest ->
        try {
            // Any Exception from fetch or parsing becomes a null result; an Error still escapes
            // the step.
            val fetched = fetch(request, netCache)
            // The cast to T is not checked here; a model type that does not match T fails only
            // where the caller reads the value.
            @Suppress("UNCHECKED_CAST")
            JsonCall.Result(request.url, fetched.headers, fetched.from, fetched.code,
                parseJson(request.successCall as? JsonCall<*>, fetched.bytes) as T?)
        } catch (e: Exception) {
            null
        }
    }

    fun storeJpegToCache(url: String, bmp: Bitmap, tags: ByteArray?) {
        // Keyed by the url string as given; loadBitmap finds the entry only when its own key,
        // cacheL or url, equals that string.
        imageCache.saveLocalBitmap(url, bmp, Bitmap.CompressFormat.JPEG, tags)
    }

    /**
     * A url that only the image cache serves.
     */
    fun createLocalUrl(key: String): String = LOCAL_PREFIX + key

    fun isLocalBitmapExist(url: String): Boolean = imageCache.isLocalExist(url)

    /**
     * A failure while loading goes to the failed call, the loaded result to the success call.
     */
    private fun submit(request: BoxRequest, load: () -> Any): Int {
        val task = request.busyTask
        // The runnable is set on the request's own task before Busy.execute, so the load runs
        // wherever Busy runs that task.
        task.runnable = Runnable {
            // Registered only once the runnable starts, so a cancel before then reaches only Busy.
            running[task.taskId] = request
            val result = try {
                load()
            } catch (e: Throwable) {
                // Any failure, whatever stage threw, is reported as from the source with code 0
                // and no headers, and the success call is skipped.
                request.failedCall?.callResult(FailedCall.Result(request.url, null, BoxRequest.ResultFrom.Source, 0, e, e.toString()))
                return@Runnable
            } finally {
                // finally runs before both the early return and the success call, so by the time
                // either callback runs the request is out of running and cancelRequest no longer
                // reaches its OkHttp call.
                running.remove(task.taskId)
            }
            // Called outside the try, so an exception from the success call does not reach the
            // failed call.
            request.successCall?.call(result)
        }
        // The id Busy returns is stored on the request and returned for cancelRequest.
        request.taskId = Busy.execute(task)
        return request.taskId
    }

    /**
     * Null when there is no JsonCall or it has no model type; otherwise the bytes are read as a
     * UTF-8 string and given to the call's Gson with that type.
     */
    private fun parseJson(call: JsonCall<*>?, bytes: ByteArray): Any? =
        call?.modelType?.let { call.gson.fromJson<Any?>(String(bytes), it) }

    /**
     * Source and SourcePriority go to the source first, the other rules to the cache first; the
     * Cache rule never reaches the source.
     */
    private fun fetch(request: BoxRequest, cache: LocalCache): Fetched {
        val key = request.cacheL ?: request.url
        val rule = request.forceRule
        // Any other rule, a null one included, looks in the cache first. Example: Cache with a
        // fresh entry returns it here; Cache with no entry throws on the next line, so the source
        // is never tried.
        val cacheFirst = rule != BoxRequest.ForceRule.Source && rule != BoxRequest.ForceRule.SourcePriority
        if (cacheFirst) readCache(cache, key, request.cacheFreshSeconds)?.let { return it }
        if (rule == BoxRequest.ForceRule.Cache) throw IOException("not cached: ${request.url}")
        // An editor exists only when the request stores to the cache; readSource either fills it
        // through the http body or aborts it.
        val editor = if (request.storeCache) cache.getEditor(key, request.maxAgeSeconds) else null
        return try {
            readSource(request, editor)
        } catch (e: IOException) {
            // An editor left open by a failed read would keep the key locked.
            editor?.abort()
            // Example: SourcePriority with the network down reads the cache after the failure, and
            // if nothing fresh is cached the original IOException is thrown. netFailCache gives
            // the same fallback to any rule. Only IOException is caught here.
            if (rule == BoxRequest.ForceRule.SourcePriority || request.netFailCache) {
                readCache(cache, key, request.cacheFreshSeconds) ?: throw e
            } else throw e
        } finally {
            // Runs on success, fallback and failure alike.
            cache.diskCacheFlush()
        }
    }

    /**
     * The freshness limit goes to the cache as given; a hit is reported as code 200 from Disk with
     * no headers, and the cache stream is closed after reading.
     */
    private fun readCache(cache: LocalCache, key: String, freshSeconds: Int): Fetched? =
        cache.getLocalCache(key, freshSeconds)?.use { Fetched(it.readBytes(), 200, null, BoxRequest.ResultFrom.Disk) }

    /**
     * An http body goes into the disk cache through editor while it is read.
     */
    private fun readSource(request: BoxRequest, editor: DiskLruCache.Editor?): Fetched {
        val url = request.url
        val app = config.app
        val stream: InputStream = when (val scheme = BoxRequest.Scheme.ofUri(url)) {
            BoxRequest.Scheme.HTTP, BoxRequest.Scheme.HTTPS -> {
                val response = http(request)
                // A non-2xx status closes the response and aborts the editor so nothing partial is
                // cached, then throws an IOException so fetch may fall back to the cache.
                if (!response.isSuccessful) {
                    response.close()
                    editor?.abort()
                    throw IOException("HTTP ${response.code()} for $url")
                }
                var body = response.body()!!
                // The progress wrapper sits inside BitmapResponseBody, so progress counts the same
                // bytes that are copied to the editor.
                request.progressCall?.let { body = ProgressResponseBody(body, it, 0) }
                val bytes = BitmapResponseBody(body, editor).source().use { it.readByteArray() }
                // The response is kept though its body is consumed; toResponse gives it a new body
                // from these bytes.
                return Fetched(bytes, response.code(), response.headers(), BoxRequest.ResultFrom.Source).also { it.response = response }
            }
            BoxRequest.Scheme.FILE -> FileInputStream(BoxRequest.Scheme.FILE.crop(url))
            // A null stream from the resolver becomes an IOException, so fetch may fall back.
            BoxRequest.Scheme.CONTENT -> app.contentResolver.openInputStream(Uri.parse(url)) ?: throw IOException("no content: $url")
            BoxRequest.Scheme.ASSETS -> app.assets.open(BoxRequest.Scheme.ASSETS.crop(url))
            // The cropped url must parse as an Int resource id; otherwise toInt throws
            // NumberFormatException, which fetch's IOException handler does not catch.
            BoxRequest.Scheme.RES -> app.resources.openRawResource(scheme.crop(url).toInt())
            else -> throw IOException("no source for $url")
        }
        // File, content, assets and res bytes are not written through the editor, so it is
        // released before the read.
        editor?.abort()
        // Non-http sources report code 200 and no headers; use closes the stream.
        return Fetched(stream.use { it.readBytes() }, 200, null, BoxRequest.ResultFrom.Source)
    }

    private fun http(request: BoxRequest): Response {
        val builder = client.newBuilder()
        // Each timeout is in milliseconds and overrides the client's default only when positive;
        // zero or below keeps the default.
        if (request.connectTimeout > 0) builder.connectTimeout(request.connectTimeout.toLong(), TimeUnit.MILLISECONDS)
        if (request.readTimeout > 0) builder.readTimeout(request.readTimeout.toLong(), TimeUnit.MILLISECONDS)
        if (request.writeTimeout > 0) builder.writeTimeout(request.writeTimeout.toLong(), TimeUnit.MILLISECONDS)
        request.proxy?.let { builder.proxy(it) }
        request.dns?.let { builder.dns(it) }
        request.hostnameVerifier?.let { builder.hostnameVerifier(it) }
        val ssl = request.sslSocketFactory
        val trust = request.trustManager
        // A custom socket factory is applied only together with its trust manager; either one
        // alone is ignored.
        if (ssl != null && trust != null) builder.sslSocketFactory(ssl, trust)
        // The request is built with the request's headers and method and no body.
        val call = builder.build().newCall(
            Request.Builder().url(request.url).headers(request.headerParams).method(request.method.name, null).build()
        )
        // Stored before execute so cancelRequest can cancel the call while execute blocks.
        request.call = call
        return call.execute()
    }

    /**
     * A GIF stays bytes when the request accepts sequences, else its first frame is drawn; other
     * images are decoded to the request's size, turned by their exif, and kept in memory when asked.
     */
    private fun decode(request: BitmapRequest, key: String): BitmapCall.Result {
        val maker = request.maker
        // A maker replaces fetching: its result must be a Bitmap, saved as PNG when storeCache is
        // set, kept in memory when memCache is set, and reported from Source with no bytes.
        if (maker != null) {
            val made = maker(request.makerParam) as? Bitmap ?: throw IOException("nothing made for ${request.url}")
            if (request.storeCache) imageCache.saveLocalPng(key, made)
            if (request.memCache) imageCache.putCacheCell(key, 0, CacheCell.createCell(made))
            return BitmapCall.Result(request.url, null, BoxRequest.ResultFrom.Source, 200, made, null, null)
        }
        val fetched = fetch(request, imageCache)
        // Tags are looked up only for bytes that came from the disk cache; source bytes carry
        // none.
        val tags = if (fetched.from == BoxRequest.ResultFrom.Disk) imageCache.getLocalCacheTag(key, -1) else null
        val bytes = fetched.bytes
        if (BoxUtils.isGifHeader(bytes)) {
            if (request.acceptSequence) {
                // Only the raw bytes go to memory, so a later memory hit returns bytes and no
                // bitmap.
                if (request.memCache) imageCache.putCacheCell(key, 0, CacheCell.createCell(bytes, tags))
                return BitmapCall.Result(request.url, fetched.headers, fetched.from, fetched.code, null, bytes, tags)
            }
            // The drawn first frame is not put in the memory cache, so each later load of this GIF
            // draws it again.
            val frame = BoxUtils.createFirstFrameBitmapFromBytes(bytes, request.maxWidth, request.maxHeight, request)
            return BitmapCall.Result(request.url, fetched.headers, fetched.from, fetched.code, frame, null, tags)
        }
        // Exif is read only when autoRotate is set; a null exif gives null info and no turn.
        val info = if (request.autoRotate) BoxUtils.tryToGetExif(ByteArrayInputStream(bytes))?.let { BoxUtils.findRotateInfo(it) } else null
        val options = BitmapFactory.Options()
        // The options are filled from the bytes first; the desired size is then worked out from
        // them, the rotation and the request's limits, before the real decode.
        BoxUtils.parseBitmapOptions(bs = bytes, options = options)
        val size = BoxUtils.parseBitmapDesiredSize(options, info, request.maxWidth, request.maxHeight, request)
        val bitmap = BoxUtils.parseScaleAndRotateBitmap(bs = bytes, desiredSize = size, request = request, options = options, info = info)
            ?: throw IOException("cannot decode ${request.url}")
        if (request.memCache) imageCache.putCacheCell(key, 0, CacheCell.createCell(bitmap, tags))
        return BitmapCall.Result(request.url, fetched.headers, fetched.from, fetched.code, bitmap, null, tags)
    }
}
