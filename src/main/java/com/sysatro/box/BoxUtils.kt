/*
 * Sniffs image types from names and header bytes, decodes bitmaps to a target size with EXIF
 * rotation and mirroring, renders the first GIF frame, and offers small helpers for header
 * escaping, Range parsing, MD5 and view sizing. Decoding takes three calls that share one
 * BitmapFactory.Options. parseBitmapOptions fills in the bounds and mime type.
 * parseBitmapDesiredSize reads those bounds, picks inSampleSize and returns the target size.
 * parseScaleAndRotateBitmap then does the full decode with the same options and applies crop,
 * scale, flip and rotation in one matrix pass.
 */
package com.sysatro.box

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import com.sysatro.frame.FrameRender
import com.sysatro.frame.FrameSequence
import java.io.Closeable
import java.io.File
import java.io.InputStream
import java.io.UnsupportedEncodingException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale
import java.util.regex.Pattern
import kotlin.math.max
import kotlin.math.min
import okio.ByteString

internal object BoxUtils {

    private val UNICODE_PATTERN = Pattern.compile("(\\\\u(\\p{XDigit}{4}))")

    //User-Agent中的非ascii字符转义后使用，无http.agent时为"sysatro"
    val userAgent: String by lazy {
        // Computed once on first access; the property value is escaped so it can be sent as an
        // HTTP header value.
        System.getProperty("http.agent")?.let {
            compatibilityHeaderValue(it)
        } ?: "sysatro"
    }

    /**
     * 控制字符(\t除外)及大于等于0x7f的字符转义为\uXXXX，其余字符原样保留
     */
    fun compatibilityHeaderValue(value: String) = buildString {
        value.forEachIndexed { _, c ->
            if (c <= '\u001f' && c != '\t' || c >= '\u007f') {
                append(String.format("\\u%04x", c.code))
            } else {
                append(c)
            }
        }
    }


    /**
     * For example, mimeType png with preferred jpeg gives RGB_565, while mimeType jpeg with
     * preferred png still gives RGB_565, because the preferred type only overrides png; any
     * unlisted type returns defaultConfig.
     */
    internal fun getConfigFromMimeType(mimeType: String?, preferredMimeType: String?, defaultConfig: Bitmap.Config): Bitmap.Config {
        //mimeType为png而preferredMimeType不同时，以preferredMimeType为准
        val type = if (preferredMimeType != null
                && mimeType == "image/png" && preferredMimeType != "image/png"
        ) {
            preferredMimeType
        } else {
            null
        }
        return when (type ?: mimeType) {
            "image/png" -> Bitmap.Config.ARGB_8888
            "image/jpeg", "image/jpg" -> Bitmap.Config.RGB_565
            else -> defaultConfig
        }

    }

    fun isGif(mimeType: String?) = "image/gif" == mimeType

    fun isWebp(mimeType: String?) = "image/webp" == mimeType

    fun isGifHeader(bs: ByteArray?): Boolean {
        // Matches the three-byte "GIF" signature at the start of the buffer.
        return bs != null && bs.size >= 3 && (bs[0] == 'G'.code.toByte() && bs[1] == 'I'.code.toByte() && bs[2] == 'F'.code.toByte())
    }

    fun isWebpHeader(bs: ByteArray?): Boolean {
        // Needs at least 14 bytes: "RIFF" at 0–3, the four size bytes at 4–7 skipped, "WEBP" at
        // 8–11 and "VP" at 12–13.
        return bs != null && bs.size >= 14 &&
                (bs[0] == 'R'.code.toByte() && bs[1] == 'I'.code.toByte() && bs[2] == 'F'.code.toByte() && bs[3] == 'F'.code.toByte())
                && (bs[8] == 'W'.code.toByte() && bs[9] == 'E'.code.toByte() && bs[10] == 'B'.code.toByte() && bs[11] == 'P'.code.toByte())
                && (bs[12] == 'V'.code.toByte() && bs[13] == 'P'.code.toByte())
    }

    internal fun parseBitmapOptions(
        stream: InputStream? = null,
        bs: ByteArray? = null,
        options: BitmapFactory.Options
    ) {
        // If both sources are given, the stream wins.
        if (stream == null && bs == null) throw IllegalArgumentException("inputStream and bytes can not empty at the same time")
        // Bounds-only decode: no pixels are allocated; only outWidth, outHeight and outMimeType
        // are filled in.
        options.inJustDecodeBounds = true
        when {
            stream != null -> {
                BitmapFactory.decodeStream(stream, null, options)
            }
            bs != null -> {
                BitmapFactory.decodeByteArray(bs, 0, bs.size, options)
                // Header sniffing is a fallback for byte arrays only, used when the decoder left
                // the mime type empty.
                if (options.outMimeType.isNullOrEmpty()) {
                    getBytesMimeType(bs)?.let { options.outMimeType = it }
                }
            }
            else -> throw NullPointerException()
        }
        // Reset so that the same options object can be passed straight to the full decode.
        options.inJustDecodeBounds = false
    }

    /**
     * 计算bitmap最终size
     */
    internal fun parseBitmapDesiredSize(
        options: BitmapFactory.Options,
        info: ExifInfo? = null,
        desiredWidth: Int,
        desiredHeight: Int,
        request: BoxRequest
    ): IntArray {
        //方向会影响宽高，进而影响inSampleSize计算
        val revert = info?.let { it.rotation % 180 != 0 } ?: false
        // Width and height are swapped for 90/270 rotations so that sizing works on the image as
        // it will be displayed.
        val width = if (revert) options.outHeight else options.outWidth
        val height = if (revert) options.outWidth else options.outHeight
        options.inJustDecodeBounds = false
        //desiredWidth可能为0，计算需要根据原图尺寸
        val dw = if (!request.centerClip || desiredWidth <= 0) {
            // With centerClip and both sides positive, the exact requested box is kept because the
            // crop fills it; otherwise the size is fitted to the source aspect ratio.
            getResizedDimension(desiredWidth, desiredHeight, width, height)
        } else {
            desiredWidth
        }
        val dh = if (!request.centerClip || desiredHeight <= 0) {
            getResizedDimension(desiredHeight, desiredWidth, height, width)
        } else {
            desiredHeight
        }
        //按目标尺寸计算inSampleSize
        options.inSampleSize = findBestSampleSize(width, height, dw, dh)
        // Example: raw 4000x3000, rotation 90, desired 1000x0, no clip. Oriented size is
        // 3000x4000, so dw=1000 and dh=4000*(1000/3000)=1333, and the sample size is 2. The result
        // is swapped back to [1333,1000] so it matches the unrotated decoded bitmap.
        return if (revert) intArrayOf(dh, dw) else intArrayOf(dw, dh)
    }

    internal fun parseScaleAndRotateBitmap(
        stream: InputStream? = null,
        bs: ByteArray? = null,
        desiredSize: IntArray,
        request: BoxRequest,
        options: BitmapFactory.Options,
        preferredMimeType: String? = null,
        info: ExifInfo? = null
    ): Bitmap? {
        if (stream == null && bs == null) throw IllegalArgumentException("inputStream and bytes can not empty at the same time")
        // An explicit request config wins; otherwise the config is chosen from the mime type, with
        // the current inPreferredConfig as the default.
        options.inPreferredConfig = request.bitmapConfig ?: getConfigFromMimeType(
                options.outMimeType,
                preferredMimeType,
                options.inPreferredConfig
        )
        options.inJustDecodeBounds = false
        // This decode honours the inSampleSize set by parseBitmapDesiredSize, so the bitmap may
        // already be smaller than the raw image.
        val origin: Bitmap? = when {
            stream != null -> {
                BitmapFactory.decodeStream(stream, null, options)
            }
            bs != null -> {
                BitmapFactory.decodeByteArray(bs, 0, bs.size, options)
            }
            else -> null
        }
        return origin?.let {
            var transX = 0f
            var transY = 0f
            val transform = Matrix()
            val originalWidth = it.width
            val originalHeight = it.height
            val desiredWidth = desiredSize[0]
            val desiredHeight = desiredSize[1]
            if (originalWidth != desiredWidth || originalHeight != desiredHeight) {
                val ratioX = desiredWidth.toFloat() / originalWidth
                val ratioY = desiredHeight.toFloat() / originalHeight
                //允许中间裁减
                if (request.centerClip) {
                    // The larger ratio makes the shorter side fill the box. Example: decoded
                    // 2000x1000, desired 500x500 gives scale 0.5, transX=2000-1000=1000 and
                    // transY=0, so a centred 1000x1000 region is cropped and scaled to 500x500.
                    // min(1, scale) means the bitmap is never enlarged.
                    val scale = max(ratioX, ratioY)
                    transX = originalWidth - (desiredWidth / scale)
                    transY = originalHeight - (desiredHeight / scale)
                    transform.setScale(
                            Math.min(1.0f, scale),
                            Math.min(1.0f, scale)
                    )
                } else {
                    // Without clipping, each axis is scaled on its own, and neither is enlarged.
                    transform.setScale(
                            Math.min(1.0f, ratioX),
                            Math.min(1.0f, ratioY)
                    )
                }
            }
            //exif rotate
            info?.let { exifInfo ->
                if (exifInfo.flipHorizontal) {
                    // Post-operations run after the scale, so the image is mirrored first and then
                    // rotated, matching how findRotateInfo encodes orientations.
                    transform.postScale(-1f, 1f)
                }
                if (exifInfo.rotation != 0) {
                    transform.postRotate(exifInfo.rotation.toFloat())
                }
            }
            // The crop starts at half the trimmed amount on each axis so that the kept region is
            // centred.
            val out = Bitmap.createBitmap(
                    it,
                    (transX / 2).toInt(),
                    (transY / 2).toInt(),
                    Math.round(originalWidth - transX),
                    Math.round(originalHeight - transY),
                    transform,
                    true
            )
            // createBitmap can return the source itself when nothing changes, so the source is
            // recycled only when a new bitmap was made.
            if (it != out) {
                it.recycle()
            }
            out
        }
    }

    /**
     * Uses the same centred crop-and-scale math as parseScaleAndRotateBitmap but without EXIF
     * handling; the source is never recycled here, so the caller owns both bitmaps.
     */
    fun createCenterClipScaledBitmap(src: Bitmap, desiredWidth: Int, desiredHeight: Int, filter: Boolean): Bitmap {
        val transform = Matrix()
        var transX = 0f
        var transY = 0f
        val originalWidth = src.width
        val originalHeight = src.height
        if (originalWidth != desiredWidth || originalHeight != desiredHeight) {
            val ratioX = desiredWidth.toFloat() / originalWidth
            val ratioY = desiredHeight.toFloat() / originalHeight
            //允许中间裁减
            val scale = max(ratioX, ratioY)
            transX = originalWidth - (desiredWidth / scale)
            transY = originalHeight - (desiredHeight / scale)
            transform.setScale(
                    Math.min(1.0f, scale),
                    Math.min(1.0f, scale)
            )
        }
        return Bitmap.createBitmap(
                src,
                (transX / 2).toInt(),
                (transY / 2).toInt(),
                Math.round(originalWidth - transX),
                Math.round(originalHeight - transY),
                transform,
                filter
        )
    }


    internal fun parseScaleBitmap(tempBitmap: Bitmap, desiredWidth: Int, desiredHeight: Int, request: BoxRequest): Bitmap {
        val dw = if (!request.centerClip || desiredWidth <= 0) {
            getResizedDimension(desiredWidth, desiredHeight, tempBitmap.width, tempBitmap.height)
        } else {
            desiredWidth
        }
        val dh = if (!request.centerClip || desiredHeight <= 0) {
            getResizedDimension(desiredHeight, desiredWidth, tempBitmap.height, tempBitmap.width)
        } else {
            desiredHeight
        }
        var scaleBitmap: Bitmap? = null
        // Clipping always builds a new bitmap; without clipping, the bitmap is only scaled down
        // when it is larger than the target on either side, to exactly dw x dh.
        if (request.centerClip) {
            scaleBitmap = createCenterClipScaledBitmap(tempBitmap, dw, dh, true)
        } else {
            if (tempBitmap.width > dw || tempBitmap.height > dh) {
                scaleBitmap = Bitmap.createScaledBitmap(tempBitmap, dw, dh, true)
            }
        }
        // May return tempBitmap itself; callers compare identity before recycling it.
        return scaleBitmap ?: tempBitmap
    }


    /**
     * Returns the largest power of two not above the smaller of the two shrink ratios. For
     * example, 3000x4000 to 1000x1333 gives ratios 3.0 and about 3.0, so n goes 1 → 2 and stops
     * because 4 > 3.
     */
    internal fun findBestSampleSize(actualWidth: Int, actualHeight: Int, desiredWidth: Int, desiredHeight: Int): Int {
        val wr = actualWidth.toDouble() / desiredWidth
        val hr = actualHeight.toDouble() / desiredHeight
        val ratio = min(wr, hr)
        var n = 1.0f
        while (n * 2 <= ratio) {
            n *= 2f
        }
        return n.toInt()
    }


    fun tryToGetExif(path: String): ExifInterface? {
        return try {
            ExifInterface(path)
        } catch (ignored: Throwable) {
            null
        }
    }

    fun tryToGetExif(inputStream: InputStream): ExifInterface? {
        // ExifInterface only accepts an InputStream from API 24 (N) on; on older devices no EXIF
        // is read from streams.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                ExifInterface(inputStream)
            } catch (ignored: Throwable) {
                null
            }
        } else {
            null
        }
    }

    fun findRotateInfo(exif: ExifInterface): ExifInfo {
        val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        var rotation = 0
        var flip = false
        // Each orientation is expressed as an optional horizontal mirror followed by a clockwise
        // rotation; for example, FLIP_VERTICAL is a mirror plus 180. Normal and unknown values
        // give 0 with no flip.
        when (orientation) {
            ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> flip = true
            ExifInterface.ORIENTATION_FLIP_VERTICAL -> {
                rotation = 180
                flip = true
            }
            ExifInterface.ORIENTATION_ROTATE_90 -> rotation = 90
            ExifInterface.ORIENTATION_TRANSPOSE -> {
                rotation = 270
                flip = true
            }
            ExifInterface.ORIENTATION_ROTATE_180 -> rotation = 180
            ExifInterface.ORIENTATION_ROTATE_270 -> rotation = 270
            ExifInterface.ORIENTATION_TRANSVERSE -> {
                rotation = 90
                flip = true
            }
        }
        return ExifInfo(rotation, flip)
    }

    fun getSuffix(path: String?): String? {
        var suffix: String? = null
        // "photo.JPG" gives "jpg"; a path ending in "." or with no dot gives null.
        if (!path.isNullOrEmpty() && !path.endsWith(".")) {
            val start = path.lastIndexOf(".")
            if (start != -1) {
                suffix = path.substring(start + 1).lowercase(Locale.US)
            }
        }
        return suffix
    }

    fun getMimeType(filename: String?): String {
        val suffix = getSuffix(filename)
        return if (suffix != null) {
            // Falls back to a built-in webp entry when the platform map has no match.
            val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix) ?: when (suffix.lowercase()) {
                "webp" -> "image/webp"
                else -> null
            }
            if (!mimeType.isNullOrEmpty()) mimeType else "file/*"
        } else {
            "file/*"
        }
    }

    fun getMimeType(file: File) = getMimeType(if (file.exists() && !file.isDirectory) file.name else null)

    fun getMimeTypeFromStream(stream: InputStream?): String? {
        if (stream != null) {
            val bs = ByteArray(30)
            // This read advances the stream by up to 30 bytes; if fewer are read, the rest of the
            // buffer stays zero.
            stream.read(bs)
            return getBytesMimeType(bs)
        }
        return null
    }

    fun getBytesMimeType(bs: ByteArray?) = if (isGifHeader(bs)) "image/gif" else if (isWebpHeader(bs)) "image/webp" else null

    /**
     * 流媒体Range setting parse
     */
    fun getRange(headerField: String?): Long {
        val rangeValue = if (TextUtils.isEmpty(headerField)) null else headerField
        rangeValue?.let {
            if (it.startsWith("bytes=")) {
                // "bytes=500-999" gives 500 and "bytes=500-" gives 500 after the trailing empty
                // part is dropped. "bytes=-500" has an empty first part that fails to parse, so it
                // falls through to 0, as does any missing or non-"bytes=" value.
                val range = it.substring(6).split("-").dropLastWhile { it.isEmpty() }
                if (range.isNotEmpty()) {
                    try {
                        return range[0].toLong()
                    } catch (ignored: Exception) {
                    }
                }
            }
        }
        return 0
    }

    fun md5Hex(s: String): String {
        try {
            val md5 = MessageDigest.getInstance("MD5")
            val bytes = s.toByteArray(charset("UTF-8"))
            val outArray = md5.digest(bytes)
            // okio renders the 16-byte digest as 32 lowercase hex characters.
            return ByteString.of(*outArray).hex()
        } catch (e: NoSuchAlgorithmException) {
            // Both checked exceptions are turned into AssertionError, treating a missing MD5 or
            // UTF-8 as impossible.
            throw AssertionError(e)
        } catch (e: UnsupportedEncodingException) {
            throw AssertionError(e)
        }
    }

    //GIF-----
    internal fun createFirstFrameBitmapFromBytes(bytes: ByteArray, width: Int, height: Int, boxRequest: BoxRequest): Bitmap {
        val sequence = FrameSequence.decodeByteArray(bytes)
        val origin = createFirstFrameBitmapFromSequence(sequence)
        // The first frame is rendered at full size and then scaled with the same rules as other
        // bitmaps; the full-size copy is recycled only if scaling produced a new bitmap.
        val bitmap = parseScaleBitmap(origin, width, height, boxRequest)
        if (origin != bitmap) {
            origin.recycle()
        }
        return bitmap
    }

    /**
     * Same flow as the byte-array variant, but the frame sequence is read from a stream.
     */
    internal fun createFirstFrameBitmapFromStream(inputStream: InputStream, width: Int, height: Int, boxRequest: BoxRequest): Bitmap {
        val frameSequence = FrameSequence.decodeStream(inputStream)
        val origin = createFirstFrameBitmapFromSequence(frameSequence)
        val bitmap = parseScaleBitmap(origin, width, height, boxRequest)
        if (origin != bitmap) {
            origin.recycle()
        }
        return bitmap
    }

    internal fun createFirstFrameBitmapFromSequence(sequence: FrameSequence): Bitmap {
        // The canvas is always ARGB_8888 at the sequence's full size, whatever the request config.
        val fullSize = Bitmap.createBitmap(sequence.width, sequence.height, Bitmap.Config.ARGB_8888)
        FrameRender.renderFirstFrame(sequence, fullSize)
        return fullSize
    }


    /**
     * 获取view尺寸，非wrap_content时取view宽高，未得到正值时取LayoutParams的值
     */
    fun getViewSize(view: View): IntArray {
        val size = intArrayOf(0, 0)
        val viewParams: ViewGroup.LayoutParams? = view.layoutParams
        if (viewParams != null) {
            // For explicit or match_parent sizes, the laid-out size is used; wrap_content leaves
            // 0.
            if (viewParams.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
                size[0] = view.width
            }
            if (viewParams.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                size[1] = view.height
            }
        }
        // Before layout, view.width is 0, so the LayoutParams value is used; that can be negative
        // (the MATCH_PARENT or WRAP_CONTENT constants) when no positive value exists.
        if (size[0] <= 0 && viewParams != null) {
            size[0] = viewParams.width
        }
        if (size[1] <= 0 && viewParams != null) {
            size[1] = viewParams.height
        }
        return size
    }

    fun closeSafety(closeable: Closeable?) {
        try {
            // A null closeable is ignored, and any throwable from close is swallowed.
            closeable?.close()
        } catch (ignored: Throwable) {
        }
    }


    /**
     * 0 means "unspecified" for a side. Example: desired 800, otherDesired 600 on a 1000x1000
     * source gives ratio 1; since 800 > 600, the result is 600/1 = 600, so the size fits inside
     * the requested box at the source aspect ratio.
     */
    internal fun getResizedDimension(desired: Int, otherDesired: Int, source: Int, otherSource: Int): Int {
        //原图尺寸
        if (desired == 0 && otherDesired == 0) return source
        //按比例估算单边宽度
        if (desired == 0) {
            // Only the other side is given, so this side is derived in proportion; for example,
            // otherDesired 1000 with source 4000x3000 gives 4000*1000/3000 = 1333.
            return (source * (otherDesired.toDouble() / otherSource)).toInt()
        }
        //另一边未指定时直接使用desired
        if (otherDesired == 0) return desired
        val ratio = otherSource.toDouble() / source
        return if (desired * ratio > otherDesired) {
            (otherDesired / ratio).toInt()
        } else {
            desired
        }
    }

}
