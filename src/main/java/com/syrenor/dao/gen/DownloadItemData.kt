/*
 * Holds one download record as a mutable entity: request data (url, method, header, post body),
 * file location, byte counts and progress, status, access-flag bits and grouping fields. The three
 * sealed classes give typed values for status, after-effect and access-flag ids, and their create
 * functions map stored ids back to singletons. Once __setDaoSession supplies a DAO, cnRefresh,
 * cnUpdate and cnDelete hand the entity to it; before that they throw DaoException. Changing
 * status through either the property setter or setStatus stamps lastResumeTime, and progress is
 * capped at 1000 on both paths. Video-type checks and task building go to the helper from
 * DownloadItemDataHelper when it returns one.
 */
package com.syrenor.dao.gen

import android.text.TextUtils
import com.sysatro.cndao.DaoException
import com.liulishuo.okdownload.DownloadTask
import java.io.File

/**
 * The columns are internal vars, so the app's Kotlin code uses them as properties while Java and
 * the getX/setX functions below reach the same fields.
 */
open class DownloadItemData {
    internal var addPlaylistTime = 0L
    internal var addPrivateTime = 0L

    internal var afterEffects: AfterEffect = DownloadDataAfterEffectsConvert().convertToEntityProperty(AfterEffect.Null.id)

    /**
     * Nullable, and not a parameter of the full constructor, so copies made by clone_2 drop it and
     * start at false.
     */
    private var btFromMagnet: Boolean? = false

    internal var caller = "webpage"

    internal var supportReDownload = true

    /**
     * Bit set held as a Long: bit value 8 marks playlist and 16 marks private; setPlayListStatus
     * and setPrivateStatus flip them, and privateStatus and playListStatus test them.
     */
    internal var accessFlag = AccessFlag.Default.id
    /**
     * 封面地址
     */
    internal var cover: String? = null

    internal var currentBytes = 0L

    private var daoSession: DownloadDaoSession? = null

    internal var duration = 0

    internal var id: Long? = null

    internal var isM3u8 = false



    internal var lastDownloadTime: Long = 0

    internal var lastResumeTime = 0L
    internal var lastmod = 0L

    internal var m3u8Folder: String? = null
    internal var md5: String? = null
    /**
     * Null until __setDaoSession runs; __throwIfDetached checks it before each cn* call, so the !!
     * in those calls is reached only with a DAO set.
     */
    private var myDao: DownloadItemDataDao? = null
    internal var header: String? = null
    internal var method: String? = null
    internal var mimeType: String? = null

    internal var parentFolder: String? = null

    internal var postBody: String? = null
    /**
     * The setter caps values above 1000 but lets negatives through: 1500 stores 1000, -5 stores
     * -5. A zero value makes getDownloadPercent and getDownloadProgress fall back to byte counts.
     */
    internal var progress = 0
        set(progress) {
            field = Math.min(1000, progress)
        }




    internal var resolution = ""

    internal var source = ""

    internal var sourceFlag = -1

    internal var srcId = ""

    internal var srcUrl = ""
    internal var startDownloadTime = 0L

    /**
     * The setter stamps lastResumeTime with the current time in ms only when the new id differs:
     * Paused to Running stamps it, Running to Running leaves it.
     */
    internal var status: Status = DownloadDataStatusConvert().convertToEntityProperty(Status.Pending.id)
        set(status) {
            if (field.id != status.id) {
                lastResumeTime = System.currentTimeMillis()
            }
            field = status
        }

    internal var title: String? = null

    internal var totalBytes = 0L
    internal var url: String? = null
    internal var isGroupTask = false
    internal var groupId: String? = null

    internal var groupType = 0

    internal var groupStatus = 0

    internal var audioPath: String? = null



    /**
     * Keeps every field initializer default, so status and afterEffects start from their converter
     * results.
     */
    constructor() {}

    constructor(id: Long?) {
        this.id = id
    }

    /**
     * Each status is a singleton with a distinct power-of-two id; toString returns the tag, which
     * is what the entity's own toString prints.
     */
    sealed class Status(val id: Int, private var tag: String) {

        object Unknow : Status(64, "Unknow")
        object Pending : Status(1, "Pending")
        object Running : Status(2, "Running")
        object Paused : Status(4, "Paused")
        object Succeeded : Status(8, "Succeeded")
        object Failed : Status(16, "Failed")
        object Process : Status(4096, "Process")

        // 音频下载
        object Running_Audio_Download : Status(32, "Running_Audio_Download")
        object Running_Audio_Download_RUNNING : Status(128, "Running_Audio_Download_RUNNING")
        object Running_Audio_Download_DONE : Status(256, "Running_Audio_Download_DONE")

        //  合并
        object Running_Merge : Status(512, "Running_Merge")
        object Running_Merge_DONE : Status(1024, "Running_Merge_DONE")
        object Running_Merge_FAILED : Status(2048, "Running_Merge_FAILED")

        override fun toString(): String {
            return this.tag
        }

        companion object {
            /**
             * Compares the id against each listed status in turn. Any id not listed, including
             * Unknow's 64 and Running_Merge_FAILED's 2048, comes back as Failed.
             */
            fun create(id: Int): Status {
                return if (id == Pending.id) {
                    Pending
                } else if (id == Running.id) {
                    Running
                } else if (id == Paused.id) {
                    Paused
                } else if (id == Succeeded.id) {
                    Succeeded
                } else if (id == Failed.id) {
                    Failed
                } else if (id == Process.id) {
                    Process
                } else if (id == Running_Audio_Download.id) {
                    Running_Audio_Download
                } else if (id == Running_Audio_Download_RUNNING.id) {
                    Running_Audio_Download_RUNNING
                } else if (id == Running_Audio_Download_DONE.id) {
                    Running_Audio_Download_DONE
                } else if (id == Running_Merge.id) {
                    Running_Merge
                } else if (id == Running_Merge_DONE.id) {
                    Running_Merge_DONE
                } else {
                    Failed
                }
            }
        }

    }

    sealed class AfterEffect(val id: Int) {
        object Null : AfterEffect(0)
        object WaterAndTrailer : AfterEffect(1)

        companion object {
            /**
             * Only 1 gives WaterAndTrailer; 0 and every other id give Null.
             */
            fun create(id: Int): AfterEffect {
                return if (id == WaterAndTrailer.id) {
                    WaterAndTrailer
                } else {
                    Null
                }
            }
        }
    }

    /**
     * PlaylistYes and PrivateYes are single bits; each Test value is one below, a mask of all
     * lower bits (7 is binary 111, 15 is binary 1111).
     */
    sealed class AccessFlag(val id: Long) {
        object Default : AccessFlag(0)
        object PlaylistYes : AccessFlag(8)
        object PlaylistTest : AccessFlag(8 - 1)
        object PrivateYes : AccessFlag(16)
        object PrivateTest : AccessFlag(16 - 1)

        /**
         * Prints the numeric id in decimal.
         */
        override fun toString(): String {
            return id.toString()
        }

    }

    /**
     * Full constructor that clone_2 uses to copy columns. Field initializers run before this body,
     * so status already holds its initial value when setStatus compares against it.
     */
    constructor(
        id: Long?,
        header: String?,
        method: String?,
        mimeType: String?,
        totalBytes: Long,
        currentBytes: Long,
        status: Status,
        title: String?,
        url: String?,
        postBody: String?,
        parentFolder: String?,
        lastmod: Long,
        duration: Int,
        caller: String,
        supportReDownload: Boolean,
        isM3u8: Boolean,
        m3u8Folder: String?,
        progress: Int,
        videoCodec: String,
        srcUrl: String,
        srcId: String,
        afterEffects: AfterEffect,
        accessFlag: Long,
        cover: String?,
        addPlaylistTime: Long,
        addPrivateTime: Long,
        sourceFlag: Int,
        lastResumeTime: Long,
        lastDownloadTime: Long,
        md5: String?,
        source: String,
        resolution: String,
        startDownloadTime: Long,
        isGroupTask: Boolean,
        groupType: Int,
        groupId: String?,
        groupStatus: Int,
        audioPath: String?,
        okTaskId: Int
    ) {
        this.id = id
        this.header = header
        this.method = method
        this.mimeType = mimeType
        this.totalBytes = totalBytes
        this.currentBytes = currentBytes
        // Goes through setStatus, which may stamp lastResumeTime with the current time if the
        // passed status differs from the initial one.
        setStatus(status)
        this.title = title
        this.url = url
        this.postBody = postBody
        this.parentFolder = parentFolder
        this.lastmod = lastmod
        this.duration = duration
        this.caller = caller
        this.supportReDownload = supportReDownload
        this.isM3u8 = isM3u8
        this.m3u8Folder = m3u8Folder
        // Goes through setProgress, so values above 1000 are capped here too.
        setProgress(progress)
        this.videoCodec = videoCodec
        this.srcUrl = srcUrl
        this.srcId = srcId
        this.afterEffects = afterEffects
        this.accessFlag = accessFlag
        this.cover = cover
        this.addPlaylistTime = addPlaylistTime
        this.addPrivateTime = addPrivateTime
        this.sourceFlag = sourceFlag
        // Must stay after setStatus above, so the passed time overwrites any stamp that a status
        // change made.
        this.lastResumeTime = lastResumeTime
        this.lastDownloadTime = lastDownloadTime
        this.md5 = md5
        this.source = source
        this.resolution = resolution
        this.startDownloadTime = startDownloadTime
        this.isGroupTask = isGroupTask
        this.groupId = groupId
        this.groupType = groupType
        this.groupStatus = groupStatus
        this.audioPath = audioPath
        this.okTaskId = okTaskId
    }

    /**
     * Not a constructor parameter, so clone_2 copies start with an empty speed; it still takes
     * part in equals.
     */
    internal var speed: String = ""
    // Codec name of the video
    internal var videoCodec = ""

    private var videoChildPosition = 0

    private var videoGroupPosition = 0

    fun setChecked(isChecked: Boolean) {
        this.isChecked = isChecked
    }

    fun isChecked(): Boolean {
        return this.isChecked
    }

    /**
     * These flags and positions, like the video positions above, are private and reached only
     * through their get/set pairs; none are constructor parameters, so clone_2 resets them to
     * false and 0.
     */
    private var isChecked = false
    private var groupPosition = 0
    private var childPosition = 0

    var btId: String? = null

    internal var autoMerge = false

    var isHoriShow = false

    internal var okTaskId = 0

    /**
     * Refreshes this entity through its DAO.
     * Entity must be attached to a DAO session.
     */
    fun cnRefresh() {
        __throwIfDetached()

        // Hands this entity to the DAO's cnRefresh call; the check above turns a missing DAO into
        // DaoException instead of a NullPointerException.
        myDao!!.cnRefresh().param(this)
    }

    fun beforeBindValues() {
    }

    /**
     * Builds a new instance from the full constructor, so only constructor fields are copied. The
     * DAO session is not copied, so the copy's cn* methods throw DaoException until
     * __setDaoSession is called on it. Status and afterEffects are singletons, so both objects
     * share them.
     */
    fun clone_2(): DownloadItemData =
        DownloadItemData(
            id,
            header,
            method,
            mimeType,
            totalBytes,
            currentBytes,
            status,
            title,
            url,
            postBody,
            parentFolder,
            lastmod,
            duration,
            caller,
            supportReDownload,
            isM3u8,
            m3u8Folder,
            progress,
            videoCodec,
            srcUrl,
            srcId,
            afterEffects,
            accessFlag,
            cover,
            addPlaylistTime,
            addPrivateTime,
            sourceFlag,
            lastResumeTime,
            lastDownloadTime,
            md5,
            source,
            resolution,
            startDownloadTime,
            isGroupTask,
            groupType,
            groupId,
            groupStatus,
            audioPath,
            okTaskId
        )

    /**
     * called by internal mechanisms, do not call yourself.
     */
    fun __setDaoSession(daoSession: DownloadDaoSession) {
        // Keeps the session and takes its downloadItemDataDao; from then on, the cn* methods pass
        // the detached check.
        this.daoSession = daoSession
        myDao = daoSession.downloadItemDataDao
    }

    fun cnDelete() {
        __throwIfDetached()
        // Same detached check as cnRefresh, then passes this entity to the DAO's cnDelete call;
        // cnUpdate below follows the same pattern.
        myDao!!.cnDelete().param(this)
    }

    fun cnUpdate() {
        __throwIfDetached()
        myDao!!.cnUpdate().param(this)
    }

    /**
     * throws DaoException if the entity is not attached to a DAO (does not have a daoSession)
     */
    private fun __throwIfDetached() {
        // Tests myDao rather than daoSession; __setDaoSession sets both together.
        if (myDao == null) {
            throw DaoException("Entity is detached from DAO context")
        }
    }

    fun getSpeed() = this.speed

    fun setSpeed(speed: String) {
        this.speed = speed
    }

    fun getCurrentBytes() = this.currentBytes

    fun setCurrentBytes(currentBytes: Long) {
        this.currentBytes = currentBytes
    }

    fun getMd5() = this.md5

    fun setMd5(md5: String?) {
        this.md5 = md5
    }

    /**
     * Uses progress when it is non-zero. Otherwise it derives a whole percent from bytes with
     * integer division: 512 of 2048 bytes gives "25%". With totalBytes 0, the division throws
     * ArithmeticException, which is caught, and an empty string is returned.
     */
    fun getDownloadPercent(): String {
        return if (this.progress != 0) {
            this.progress.toString() + "%"
        } else try {
            (this.currentBytes * 100 / this.totalBytes).toString() + "%"
        } catch (e: Exception) {
            ""
        }
    }

    companion object {
        const val TABLE_VERSION = 11
        const val SourceLocal = 1
    }

    /**
     * Same rule as getDownloadPercent, but as an Int: the Long quotient is truncated by toInt, and
     * a zero totalBytes gives 0.
     */
    fun getDownloadProgress() = if (this.progress != 0) {
        this.progress
    } else try {
        (this.currentBytes * 100 / this.totalBytes).toInt()
    } catch (e: Exception) {
        0
    }

    /**
     * Joins parentFolder and title with the platform separator: "dl" and "a.mp4" give "dl/a.mp4"
     * on Android. A null part becomes the text "null" through Kotlin's nullable string
     * concatenation.
     */
    fun getFileAbsName(): String = this.parentFolder + File.separator + this.title

    /**
     * Property form of getFileAbsName, recomputed on every read.
     */
    internal val fileAbsName get() = getFileAbsName()


    fun getId() = this.id

    fun setId(id: Long?) {
        this.id = id
    }

    fun getHeader() = this.header

    fun setHeader(header: String?) {
        this.header = header
    }

    fun getMethod() = this.method

    fun setMethod(method: String?) {
        this.method = method
    }

    fun getMimeType() = this.mimeType

    fun setMimeType(mimeType: String?) {
        this.mimeType = mimeType
    }

    fun getTotalBytes() = this.totalBytes

    fun setTotalBytes(totalBytes: Long) {
        this.totalBytes = totalBytes
    }

    fun getStatus() = this.status

    fun setStatus(status: Status) {
        // Stamps lastResumeTime when the id changes, then assigns through the property setter,
        // which runs the same comparison against the still-old value. A change therefore stamps
        // twice, and the second time is kept.
        if(this.status.id != status.id){
            lastResumeTime = System.currentTimeMillis()
        }
        this.status = status
    }

    fun getTitle() = this.title

    fun setTitle(title: String?) {
        this.title = title
    }

    fun getUrl() = this.url

    fun setUrl(url: String?) {
        this.url = url
    }

    fun getPostBody() = this.postBody

    fun setPostBody(postBody: String?) {
        this.postBody = postBody
    }

    fun getParentFolder() = this.parentFolder

    fun setParentFolder(parentFolder: String?) {
        this.parentFolder = parentFolder
    }

    fun getLastmod() = this.lastmod

    fun setLastmod(lastmod: Long) {
        this.lastmod = lastmod
    }

    fun getDuration() = this.duration

    fun setDuration(duration: Int) {
        this.duration = duration
    }

    fun getCaller() = this.caller

    fun setCaller(caller: String) {
        this.caller = caller
    }

    fun getSupportReDownload() = this.supportReDownload

    fun setSupportReDownload(supportReDownload: Boolean) {
        this.supportReDownload = supportReDownload
    }

    fun isM3u8() = this.isM3u8

    fun setM3u8(isM3u8: Boolean) {
        this.isM3u8 = isM3u8
    }

    fun getM3u8Folder() = this.m3u8Folder

    fun setM3u8Folder(m3u8Folder: String?) {
        this.m3u8Folder = m3u8Folder
    }

    /**
     * Same join as getFileAbsName but with m3u8Folder; null parts likewise become "null".
     */
    fun getM3u8HideFile(): String = this.m3u8Folder + File.separator + this.title

    internal val m3u8HideFile get() = getM3u8HideFile()

    fun getProgress(): Int = this.progress

    // Progress is capped at 1000
    fun setProgress(progress: Int) {
        // Assigns through the property setter, which applies the same cap again.
        this.progress = Math.min(1000, progress)
    }

    fun getBtFromMagnet() = this.btFromMagnet

    fun setBtFromMagnet(btFromMagnetSource: Boolean?) {
        this.btFromMagnet = btFromMagnetSource
    }

    fun getVideoCodec() = this.videoCodec

    fun setVideoCodec(videoCodec: String) {
        this.videoCodec = videoCodec
    }

    fun getSrcUrl() = this.srcUrl

    fun setSrcUrl(srcUrl: String) {
        this.srcUrl = srcUrl
    }

    fun getSrcId() = this.srcId

    fun setSrcId(srcId: String) {
        this.srcId = srcId
    }

    fun getAfterEffects() = this.afterEffects

    fun setAfterEffects(afterEffects: AfterEffect) {
        this.afterEffects = afterEffects
    }

    /**
     * The infix and binds tighter than the > comparison, so this tests (accessFlag and 16) > 0: 24
     * gives true, 8 gives false.
     */
    fun privateStatus() = accessFlag and AccessFlag.PrivateYes.id > 0

    /**
     * Same test on bit 8: 24 and 8 give true, 16 gives false.
     */
    fun playListStatus(): Boolean = accessFlag and AccessFlag.PlaylistYes.id > 0

    fun getAccessFlag() = this.accessFlag

    fun setAccessFlag(accessFlag: Long) {
        this.accessFlag = accessFlag
    }

    fun setPlayListStatus(listStatus: Boolean) {
        if (listStatus) {
            // Sets bit 8 and leaves the other bits: 16 becomes 24.
            accessFlag = accessFlag or (AccessFlag.PlaylistYes.id)
        } else {
            // Clears only bit 8 through the inverted mask: 24 becomes 16.
            accessFlag = accessFlag and (AccessFlag.PlaylistYes.id.inv())
        }
    }

    fun setPrivateStatus(privateStatus: Boolean) {
        if (privateStatus) {
            // Sets bit 16: 8 becomes 24.
            accessFlag = accessFlag or (AccessFlag.PrivateYes.id)
        } else {
            // Masks with PrivateTest (15), which keeps only the bits worth 1, 2, 4 and 8. Bit 16
            // and every higher bit are cleared: 24 becomes 8, and 40 also becomes 8.
            accessFlag = accessFlag and (AccessFlag.PrivateTest.id)
        }
    }

    fun getCover() = this.cover
    fun setCover(cover: String?) {
        this.cover = cover
    }

    fun getAddPlaylistTime() = this.addPlaylistTime

    fun getAddPrivateTime() = this.addPrivateTime

    fun getSourceFlag() = this.sourceFlag
    fun setSourceFlag(sourceFlag: Int) {
        this.sourceFlag = sourceFlag
    }

    fun getLastResumeTime() = this.lastResumeTime
    fun setLastResumeTime(lastResumeTime: Long) {
        this.lastResumeTime = lastResumeTime
    }

    fun getLastDownloadTime() = this.lastDownloadTime
    fun setLastDownloadTime(lastDownloadTime: Long) {
        this.lastDownloadTime = lastDownloadTime
    }

    fun isVideoType(): Boolean {
        // Delegates to the helper only when the getter returns non-null; otherwise the answer is
        // false.
        return if (DownloadItemDataHelper.getDownloadItemDataMethodHelper() != null) {
            DownloadItemDataHelper.getDownloadItemDataMethodHelper().isVideoType(this)
        } else false
    }

    fun getSource() = this.source

    fun setSource(source: String) {
        this.source = source
    }

    fun getResolution() = this.resolution

    fun setResolution(resolution: String) {
        this.resolution = resolution
    }

    fun getStartDownloadTime(): Long = this.startDownloadTime

    fun setStartDownloadTime(startDownloadTime: Long) {
        this.startDownloadTime = startDownloadTime
    }

    fun buildTask(): DownloadTask? {
        // Same pattern: the helper builds the okdownload DownloadTask, and null is returned when
        // the getter returns no helper.
        return if (DownloadItemDataHelper.getDownloadItemDataMethodHelper() != null) {
            DownloadItemDataHelper.getDownloadItemDataMethodHelper().buildTask(this)
        } else null
    }

    fun getAudioPath(): String? = this.audioPath

    fun setAudioPath(audioPath: String?) {
        this.audioPath = audioPath
    }


    fun getChildPosition(): Int {
        return this.childPosition
    }

    fun setChildPosition(childPosition: Int) {
        this.childPosition = childPosition
    }

    fun getGroupPosition(): Int {
        return this.groupPosition
    }

    fun setGroupPosition(groupPosition: Int) {
        this.groupPosition = groupPosition
    }

    fun getVideoGroupPosition(): Int {
        return this.videoGroupPosition
    }

    fun setVideoGroupPosition(videoGroupPosition: Int) {
        this.videoGroupPosition = videoGroupPosition
    }

    fun getVideoChildPosition(): Int {
        return this.videoChildPosition
    }

    fun setVideoChildPosition(videoChildPosition: Int) {
        this.videoChildPosition = videoChildPosition
    }

    fun getOkTaskId(): Int {
        return this.okTaskId
    }

    fun setOkTaskId(okTaskId: Int) {
        this.okTaskId = okTaskId
    }

    fun getGroupId(): String? = groupId

    fun setGroupId(groupId: String?) {
        this.groupId = groupId
    }

    fun isGroupTask() = this.isGroupTask

    fun setGroupTask(groupTask: Boolean) {
        isGroupTask = groupTask
    }

    fun getAutoMerge() = this.autoMerge

    fun setAutoMerge(autoMerge: Boolean) {
        this.autoMerge = autoMerge
    }

    fun getGroupType() = this.groupType

    fun setGroupType(groupType: Int) {
        this.groupType = groupType
    }

    fun getGroupStatus(): Int = this.groupStatus

    fun setGroupStatus(groupStatus: Int) {
        this.groupStatus = groupStatus
    }

    var hintCounter = 0

    override fun toString(): String {
        // Status prints its tag, and accessFlag prints as at least five binary digits through
        // toBinary.
        return ("di(" + id + " grp=" + isGroupTask + " gt=" + groupType + " gs =" + groupStatus + " '" + speed + "'"
                + ", per=" + progress + " ,"
                + status + ", "
                + title + ",  f=" + toBinary(accessFlag, 5) + " -md5=" + md5
                + " -hash=" + this.hashCode()
                + " s=" + sourceFlag + ")")
    }

    fun isMpeg(): Boolean {
        // An empty videoCodec gives false; otherwise the result is true only when it contains
        // "mp4v".
        return if (TextUtils.isEmpty(this.videoCodec)) {
            false
        } else this.videoCodec.contains("mp4v") // MPEG

    }

    // Binary form of n, left-padded with zeros to numOfBits
    fun toBinary(n: Long, numOfBits: Int): String {
        // Pads the base-2 string with spaces through "%Ns", then turns every space into 0: n=8
        // with numOfBits=5 gives " 1000", then "01000". Longer strings are not cut, so 40 gives
        // "101000".
        val fmt = "%" + numOfBits + "s"
        return String.format(fmt, java.lang.Long.toString(n, 2)).replace(" ".toRegex(), "0")
    }

    override fun equals(other: Any?): Boolean {
        // Objects of different runtime classes are never equal, so a subclass instance never
        // equals a base instance.
        if (javaClass != other?.javaClass) return false
        other as DownloadItemData
        // Only id, mimeType, currentBytes, status, progress, srcId, speed and title are compared;
        // other columns such as url, totalBytes or accessFlag don't affect the result. Status
        // values are singletons, so != on them is a check of the same object.
        if (this.id != other.id) return false
        if (this.mimeType != other.mimeType) return false
        if (this.currentBytes != other.currentBytes) return false
        if (this.status != other.status) return false
        if (this.progress != other.progress) return false
        if (this.srcId != other.srcId) return false
        if (this.speed != other.speed) return false
        return this.title == other.title
    }

    fun setAddPlaylistTime(addPlaylistTime: Long) {
        this.addPlaylistTime = addPlaylistTime
    }

    fun setAddPrivateTime(addPrivateTime: Long) {
        this.addPrivateTime = addPrivateTime
    }
}
