/*
 * Collects the parameters of one download through chained setters, each returning the same
 * instance, and turns them into a DownloadItemData with build(). It is Parcelable so it can be
 * passed between Android components, and the parcel constructor reads fields in the same order
 * that writeToParcel writes them. build() copies most fields across unchanged, serializes the
 * header lists into a JSON string and, when a text duration is present, converts it to
 * milliseconds.
 */
package com.syrenor.spn.download.ui

import android.os.Parcel
import android.os.Parcelable

import com.syrenor.dao.gen.DownloadItemData

import org.json.JSONObject

class DownloadParam() : Parcelable {
    private var url: String = ""
    private var cover: String = ""
    private var mimeType: String = ""
    private var method: String = "Get"
    private var postData: String = ""

    /**
     * -1 means unknown. build() passes a size on only when it is above zero, so 0 and -1 both
     * leave the DownloadItemData total untouched.
     */
    private var fileSize: Long = -1
    private var fileName: String = ""
    private var caller: String = "webpage"

    private var parentFolder: String = ""
    /**
     * Each header name maps to every value added for it, in call order, so adding a name twice
     * keeps both values rather than overwriting the first.
     */
    private val headerMap = hashMapOf<String, MutableList<String>>()

    private var m3u8HideFolder: String = ""// m3u8分段的隐藏存储文件夹
    private var codecs: String = ""

    private var srcUrl: String = ""
    private var source: String = ""
    private var resolution: String = ""
    private var userAgent: String = ""
    private var contentDisposition: String = ""
    private var referer: String = ""
    private var cookieString: String = ""
    private var durationStr: String = ""
    /**
     * -1 means unset. build() forwards it only when it is positive, and a non-empty durationStr
     * then replaces it.
     */
    private var durationValue: Long = -1

    private var showConfirmDialog: Boolean = false
    private var m3u8: Boolean = false
    fun getUrl(): String {
        return this.url
    }

    fun getMimeType(): String {
        return mimeType
    }

    fun getFileSize(): Long {
        return fileSize
    }

    fun getFileName(): String {
        return fileName
    }

    fun getCaller(): String {
        return caller
    }

    fun getParentFolder(): String {
        return this.parentFolder
    }

    fun getSrcUrl(): String {
        return this.srcUrl
    }

    fun getUserAgent(): String {
        return this.userAgent
    }

    fun getContentDisposition(): String {
        return this.contentDisposition
    }

    fun getReferer(): String {
        return referer
    }

    fun getCookieString(): String {
        return this.cookieString
    }

    fun addHeader(key: String, value: String): DownloadParam {
        // The first time a name appears, an empty list is created and stored, then the value is
        // appended. For example, adding Accept with a and then with b yields [a, b].
        val list = this.headerMap[key] ?: arrayListOf<String>().apply { this@DownloadParam.headerMap[key] = this }
        list.add(value)
        return this
    }

    fun setCodecs(code: String): DownloadParam {
        this.codecs = code
        return this
    }

    fun setReferer(refer: String): DownloadParam {
        this.referer = refer
        return this
    }

    fun setFileSize(fileSize: Long): DownloadParam {
        this.fileSize = fileSize
        return this
    }

    fun setCaller(call: String): DownloadParam {
        this.caller = call
        return this
    }

    fun setShowConfirmDialog(showConfirmDialog: Boolean): DownloadParam {
        this.showConfirmDialog = showConfirmDialog
        return this
    }

    fun setM3u8(m3u8: Boolean): DownloadParam {
        this.m3u8 = m3u8
        return this
    }

    fun setHideFileFolder(string: String): DownloadParam {
        this.m3u8HideFolder = string
        return this
    }

    fun setParentFileFolder(dir: String): DownloadParam {
        this.parentFolder = dir
        return this
    }

    fun setSource(source: String?): DownloadParam {
        this.source = source ?: ""
        return this
    }
    fun setUrl(url: String): DownloadParam {
        this.url = url
        return this
    }

    fun setCover(cover: String?): DownloadParam {
        this.cover = cover ?: ""
        return this
    }

    fun setSrcUrl(srcUrl: String): DownloadParam {
        this.srcUrl = srcUrl
        return this
    }
    fun setMimeType(type: String): DownloadParam {
        this.mimeType = type
        return this
    }

    fun setFileName(filename: String): DownloadParam {
        this.fileName = filename
        return this
    }

    fun setUserAgent(agent: String): DownloadParam {
        this.userAgent = agent
        return this
    }

    fun setResolution(resolution: String?): DownloadParam {
        this.resolution = resolution ?: ""
        return this
    }

    fun setDurationStr(ds: String): DownloadParam {
        this.durationStr = ds
        return this
    }
    fun setDurationValue(durationValue: Long): DownloadParam {
        this.durationValue = durationValue
        return this
    }

    fun setContentDisposition(disposition: String): DownloadParam {
        contentDisposition = disposition
        return this
    }

    /**
     * Parcel has no field names, so the reads must keep the same sequence and types as
     * writeToParcel. Adding or reordering a field on only one side shifts every later value. Null
     * strings fall back to an empty string.
     */
    constructor(parcel: Parcel) : this() {
        this.url = parcel.readString() ?: ""
        this.cover = parcel.readString() ?: ""
        this.mimeType = parcel.readString() ?: ""
        this.method = parcel.readString() ?: ""
        this.postData = parcel.readString() ?: ""
        this.fileSize = parcel.readLong()
        this.fileName = parcel.readString() ?: ""
        this.caller = parcel.readString() ?: ""
        this.parentFolder = parcel.readString() ?: ""
        this.userAgent = parcel.readString() ?: ""
        this.durationStr = parcel.readString() ?: ""
        this.durationValue = parcel.readLong()

        this.contentDisposition = parcel.readString() ?: ""
        this.referer = parcel.readString() ?: ""
        // Booleans travel as ints: 1 reads as true and any other value reads as false.
        this.showConfirmDialog = parcel.readInt() == 1
        this.cookieString = parcel.readString() ?: ""
        this.m3u8 = parcel.readInt() == 1
        this.m3u8HideFolder = parcel.readString() ?: ""
        this.srcUrl = parcel.readString() ?: ""
        this.source = parcel.readString() ?: ""
        this.resolution = parcel.readString() ?: ""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeString(this.cover)
        parcel.writeString(mimeType)
        parcel.writeString(method)
        parcel.writeString(postData)
        parcel.writeLong(fileSize)
        parcel.writeString(fileName)
        parcel.writeString(caller)
        parcel.writeString(parentFolder)
        parcel.writeString(userAgent)
        parcel.writeString(durationStr)
        parcel.writeLong(durationValue)

        parcel.writeString(contentDisposition)
        parcel.writeString(referer)
        parcel.writeInt(if (showConfirmDialog) 1 else 0)
        parcel.writeString(cookieString)
        parcel.writeInt(if (m3u8) 1 else 0)
        parcel.writeString(m3u8HideFolder)
        parcel.writeString(srcUrl)
        parcel.writeString(source)
        parcel.writeString(resolution)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * It must be named CREATOR so the Android framework finds it when unparcelling. It delegates
     * to the parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<DownloadParam> {
        override fun createFromParcel(parcel: Parcel): DownloadParam {
            return DownloadParam(parcel)
        }

        override fun newArray(size: Int): Array<DownloadParam?> {
            return arrayOfNulls(size)
        }
    }

    fun build(): DownloadItemData {
        val itemData = DownloadItemData()
        itemData.setUrl(this.url)
        itemData.setCover(cover)
        itemData.setSrcUrl(this.srcUrl)
        // JSONObject wraps each value list as a JSON array, e.g. {"Accept":["a","b"]}. With no
        // headers the result is {}.
        val headerJsonStr = JSONObject(this.headerMap).toString()
        itemData.setHeader(headerJsonStr)

        itemData.setTitle(this.fileName)
        itemData.setParentFolder(parentFolder)
        itemData.setMethod(method)

        itemData.setMimeType(mimeType)
        if (fileSize > 0)
            itemData.setTotalBytes(fileSize)

        itemData.setM3u8(this.m3u8)
        itemData.setM3u8Folder(this.m3u8HideFolder)
        itemData.setPostBody(this.postData)
        itemData.setCaller(caller)

        itemData.setVideoCodec(this.codecs)
        itemData.setSource(this.source)
        itemData.setResolution(this.resolution)
        if (durationValue > 0) itemData.setDuration(durationValue.toInt())
        // times stays 0 when the text has more than three parts or when any part fails toInt. The
        // assignment runs only after the whole expression has parsed, the exception is swallowed,
        // and the duration is then set to 0.
        var times = 0
        if (durationStr.isNotEmpty()) {
            // Splits on colons and reads the parts as seconds, minutes:seconds or
            // hours:minutes:seconds. For example, "1:02:03" gives 3600 + 120 + 3 = 3723, which is
            // stored as 3723000. Leading zeros parse without trouble.
            val split = "[:]".toRegex().split(durationStr, 0).toTypedArray()
            try {
                when (split.size) {
                    1 -> times = split[0].toInt()
                    2 -> times = split[0].toInt() * 60 + split[1].toInt()
                    3 -> times = split[0].toInt() * 3600 + split[1].toInt() * 60 + split[2].toInt()
                }
            } catch (e: Exception) {
            }
            // This runs after the durationValue branch, so any non-empty durationStr wins over
            // durationValue, even when it parses to 0.
            itemData.setDuration(times * 1000)
        }
        return itemData
    }

    override fun toString(): String {
        return "DownloadParam(url='$url', cover='$cover', fileName='$fileName', caller='$caller', srcUrl='$srcUrl', referer='$referer')"
    }
}
