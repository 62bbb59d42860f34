/*
 * Maps DownloadItemData objects to and from rows of the SQLite table "download_data". Properties
 * gives each field an ordinal and a column name, and every other method keys on that ordinal. The
 * bindValues methods write an entity into the parameters of a prepared statement at ordinal + 1.
 * The readKey and readEntity methods read a cursor at offset + ordinal and put fixed defaults in
 * place of NULLs. Two converter fields turn status and afterEffects into integers and back,
 * attachEntity links each loaded entity to the session, and the companion object creates the table
 * and reports per-column defaults.
 */
package com.syrenor.dao.gen

import android.database.Cursor
import android.database.sqlite.SQLiteStatement

import com.sysatro.cndao.AbstractDao
import com.sysatro.cndao.Property
import com.sysatro.cndao._DaoObserver
import com.sysatro.cndao._QueryObserver
import com.sysatro.cndao.database.Database
import com.sysatro.cndao.database.DatabaseStatement
import com.sysatro.cndao.internal.DaoConfig

/**
 * DAO for table "download_data".
 */
class DownloadItemDataDao(config: DaoConfig, private val daoSession: DownloadDaoSession) :
    AbstractDao<DownloadItemData, Long>(config, daoSession) {

    /**
     * Query observer type bound to DownloadItemData; it is abstract, so callers must subclass it
     * before passing it to addObserver or removeObserver below.
     */
    abstract class QueryObserver : _QueryObserver<DownloadItemData>()

    /**
     * Entity observer type keyed by the Long id; it is open, so it can be passed as is or extended
     * with overrides.
     */
    open class DaoObserver : _DaoObserver<DownloadItemData, Long>()

    /**
     * Column metadata. The first argument is the ordinal that the binding and reading code depends
     * on, the fourth marks the primary key (only id), and the last is the real SQL column name,
     * which can differ from the field name.
     */
    object Properties {
        /**
         * Maps to the column "_id", which createTable declares INTEGER PRIMARY KEY AUTOINCREMENT,
         * so a row inserted without an id gets one from SQLite.
         */
        val id = Property(0, Long::class.javaPrimitiveType, "id", true, "_id")
        /**
         * Private members like this one can only be reached through the all array, not by name
         * from outside the object.
         */
        private val header = Property(1, String::class.java, "header", false, "headerMapFields")
        private val method = Property(2, String::class.java, "method", false, "method")
        private val mimeType = Property(3, String::class.java, "mimeType", false, "mimeType")
        private val totalBytes = Property(4, Long::class.javaPrimitiveType, "totalBytes", false, "totalBytes")
        private val currentBytes =
            Property(5, Long::class.javaPrimitiveType, "currentBytes", false, "currentBytes")
        val status = Property(6, Int::class.javaPrimitiveType, "status", false, "status")
        val title = Property(7, String::class.java, "title", false, "title")
        /**
         * The field is url, but the SQL column is "uri"; raw SQL has to use the column name.
         */
        val url = Property(8, String::class.java, "url", false, "uri")
        private val postBody = Property(9, String::class.java, "postBody", false, "postBody")
        val parentFolder = Property(10, String::class.java, "parentFolder", false, "parentFolder")
        val lastmod = Property(11, Long::class.javaPrimitiveType, "lastmod", false, "lastmod")
        private val duration = Property(12, Int::class.javaPrimitiveType, "duration", false, "duration")
        private val caller = Property(13, String::class.java, "caller", false, "caller")
        private val supportReDownload =
            Property(14, Boolean::class.javaPrimitiveType, "supportReDownload", false, "supportReDownload")
        private val isM3u8 = Property(15, Boolean::class.javaPrimitiveType, "isM3u8", false, "m3u8")
        /**
         * Stored in the column "hideFileFolder", not in a column named after the field.
         */
        private val m3u8Folder = Property(16, String::class.java, "m3u8Folder", false, "hideFileFolder")
        private val progress = Property(17, Int::class.javaPrimitiveType, "progress", false, "progress")
        private val videoCodec = Property(18, String::class.java, "videoCodec", false, "videoCodec")
        private val srcUrl = Property(19, String::class.java, "srcUrl", false, "srcUrl")
        private val srcId = Property(20, String::class.java, "srcId", false, "srcId")
        private val afterEffects =
            Property(21, Int::class.javaPrimitiveType, "afterEffects", false, "afterEffects")
        val accessFlag = Property(22, Int::class.javaPrimitiveType, "accessFlag", false, "accessFlag")
        private val cover = Property(23, String::class.java, "cover", false, "cover")
        val addPlaylistTime = Property(24, Long::class.javaPrimitiveType, "addPlaylistTime", false, "addPlaylistTime")
        val addPrivateTime = Property(25, Long::class.javaPrimitiveType, "addPrivateTime", false, "addPrivateTime")
        val sourceFlag = Property(26, Int::class.javaPrimitiveType, "sourceFlag", false, "sourceFlag")
        val lastResumeTime = Property(27, Long::class.javaPrimitiveType, "lastResumeTime", false, "lastResumeTime")
        private val lastDownloadTime =
            Property(28, Long::class.javaPrimitiveType, "lastDownloadTime", false, "lastDownloadTime")
        private val md5 = Property(29, String::class.java, "md5", false, "md5")
        private val source = Property(30, String::class.java, "source", false, "source")
        private val resolution = Property(31, String::class.java, "resolution", false, "resolution")
        private val startDownloadTime =
            Property(32, Long::class.javaPrimitiveType, "startDownloadTime", false, "startDownloadTime")
        private val isGroupTask = Property(33, Boolean::class.javaPrimitiveType, "isGroupTask", false, "isGroupTask")
        val groupType = Property(34, Int::class.javaPrimitiveType, "groupType", false, "groupType")
        val groupId = Property(35, String::class.java, "groupId", false, "groupId")
        val groupStatus = Property(36, Int::class.javaPrimitiveType, "groupStatus", false, "groupStatus")
        private val audioPath = Property(37, String::class.java, "audioPath", false, "audioPath")
        /**
         * Ordinal 38 is the last one, so there are 39 properties, numbered 0 to 38, and bindValues
         * uses parameters 1 to 39.
         */
        private val OkTaskId = Property(38, Int::class.javaPrimitiveType, "okTaskId", false, "okTaskId")

        /**
         * Builds a new array on each access, listing all 39 properties in ordinal order, so
         * all[i].ordinal equals i. Any new property must be added here in the same position as its
         * ordinal.
         */
        val all: Array<Property>
            get() = arrayOf(
                id, header, method, mimeType, totalBytes, currentBytes, status, title, url, postBody,
                parentFolder, lastmod, duration, caller, supportReDownload, isM3u8, m3u8Folder, progress,
                videoCodec, srcUrl, srcId, afterEffects, accessFlag, cover, addPlaylistTime, addPrivateTime,
                sourceFlag, lastResumeTime, lastDownloadTime, md5, source, resolution, startDownloadTime,
                isGroupTask, groupType, groupId, groupStatus, audioPath, OkTaskId
            )
    }

    /**
     * Overloads that forward to the base class; only the QueryObserver and DaoObserver types
     * defined here are accepted.
     */
    fun addObserver(observer: QueryObserver) {
        super.addObserver(observer)
    }

    fun addObserver(observer: DaoObserver) {
        super.addObserver(observer)
    }

    /**
     * Removal is offered here only for QueryObserver; it forwards to the base class.
     */
    fun removeObserver(observer: QueryObserver) {
        super.removeObserver(observer)
    }


    /**
     * One converter instance, reused for every row this DAO binds or reads, that maps the entity
     * status to an Int column value and back.
     */
    private val statusConverter = DownloadDataStatusConvert()

    /**
     * Converts afterEffects to and from its Int column value, in the same way as statusConverter.
     */
    private val afterEffectsConverter = DownloadDataAfterEffectsConvert()


    /**
     * Fills a prepared statement from an entity. Each field goes to parameter ordinal + 1 because
     * SQL parameters start at 1; for example, title has ordinal 7 and is bound at 8. Nullable
     * fields that are null are skipped, so their slot stays unbound.
     */
    override fun bindValues(stmt: DatabaseStatement, entity: DownloadItemData) {
        // Runs before any field is read, so whatever the entity prepares in that hook is what gets
        // bound.
        entity.beforeBindValues()
        // The statement can be reused across entities. Without this clear, a skipped null field
        // would keep the previous entity's value: if entity A had header "x" and entity B has a
        // null header, B would be written with "x".
        stmt.clearBindings()
        val id = entity.id
        // A null id is left unbound, so on insert the AUTOINCREMENT key is assigned and later
        // passed to updateKeyAfterInsert.
        if (id != null) {
            stmt.bindLong(1, id)
        }
        val header = entity.header
        if (header != null) {
            stmt.bindString(2, header)
        }
        val method = entity.method
        if (method != null) {
            stmt.bindString(3, method)
        }
        val mimeType = entity.mimeType
        if (mimeType != null) {
            stmt.bindString(4, mimeType)
        }
        // Primitive fields are always bound, so these columns never receive NULL from this method.
        stmt.bindLong(5, entity.totalBytes)
        stmt.bindLong(6, entity.currentBytes)
        // The status is stored as the Int the converter returns, widened to Long because the
        // statement binds integers as Long.
        stmt.bindLong(7, statusConverter.convertToDatabaseValue(entity.status).toLong())
        val title = entity.title
        if (title != null) {
            stmt.bindString(8, title)
        }
        val url = entity.url
        if (url != null) {
            stmt.bindString(9, url)
        }
        val postBody = entity.postBody
        if (postBody != null) {
            stmt.bindString(10, postBody)
        }
        val parentFolder = entity.parentFolder
        if (parentFolder != null) {
            stmt.bindString(11, parentFolder)
        }
        stmt.bindLong(12, entity.lastmod)
        stmt.bindLong(13, entity.duration.toLong())
        stmt.bindString(14, entity.caller)
        // Booleans are stored as 1 or 0; the readEntity methods treat any non-zero value as true.
        stmt.bindLong(15, if (entity.supportReDownload) 1L else 0L)
        stmt.bindLong(16, if (entity.isM3u8) 1L else 0L)
        val m3u8Folder = entity.m3u8Folder
        if (m3u8Folder != null) {
            stmt.bindString(17, m3u8Folder)
        }
        stmt.bindLong(18, entity.progress.toLong())
        stmt.bindString(19, entity.videoCodec)
        stmt.bindString(20, entity.srcUrl)
        stmt.bindString(21, entity.srcId)
        // afterEffects goes through its converter the same way status does at parameter 7.
        stmt.bindLong(22, afterEffectsConverter.convertToDatabaseValue(entity.afterEffects).toLong())
        // accessFlag is bound as is; readEntity reads it back with getLong.
        stmt.bindLong(23, entity.accessFlag)
        val cover = entity.cover
        if (cover != null) {
            stmt.bindString(24, cover)
        }
        stmt.bindLong(25, entity.addPlaylistTime)
        stmt.bindLong(26, entity.addPrivateTime)
        stmt.bindLong(27, entity.sourceFlag.toLong())
        stmt.bindLong(28, entity.lastResumeTime)
        stmt.bindLong(29, entity.lastDownloadTime)
        val md5 = entity.md5
        if (md5 != null) {
            stmt.bindString(30, md5)
        }
        stmt.bindString(31, entity.source)
        stmt.bindString(32, entity.resolution)
        stmt.bindLong(33, entity.startDownloadTime)
        stmt.bindLong(34, if (entity.isGroupTask) 1L else 0L)
        stmt.bindLong(35, entity.groupType.toLong())
        // Parameter 37 is bound before 36; the call order does not matter because each value goes
        // to the explicit index given.
        stmt.bindLong(37, entity.groupStatus.toLong())
        val groupId = entity.groupId
        if (groupId != null) {
            stmt.bindString(36, groupId)
        }
        val audioPath = entity.audioPath
        if (audioPath != null) {
            stmt.bindString(38, audioPath)
        }
        // okTaskId has ordinal 38 and is therefore parameter 39, the last one.
        stmt.bindLong(39, entity.okTaskId.toLong())
    }

    /**
     * Same mapping as the DatabaseStatement overload, but for the platform SQLiteStatement. Both
     * must bind the same values to the same indexes, so a change to one needs the same change in
     * the other.
     */
    override fun bindValues(stmt: SQLiteStatement, entity: DownloadItemData) {
        entity.beforeBindValues()
        stmt.clearBindings()
        val id = entity.id
        if (id != null) {
            stmt.bindLong(1, id)
        }
        val header = entity.header
        if (header != null) {
            stmt.bindString(2, header)
        }
        val method = entity.method
        if (method != null) {
            stmt.bindString(3, method)
        }
        val mimeType = entity.mimeType
        if (mimeType != null) {
            stmt.bindString(4, mimeType)
        }
        stmt.bindLong(5, entity.totalBytes)
        stmt.bindLong(6, entity.currentBytes)
        stmt.bindLong(7, statusConverter.convertToDatabaseValue(entity.status).toLong())
        val title = entity.title
        if (title != null) {
            stmt.bindString(8, title)
        }
        val url = entity.url
        if (url != null) {
            stmt.bindString(9, url)
        }
        val postBody = entity.postBody
        if (postBody != null) {
            stmt.bindString(10, postBody)
        }
        val parentFolder = entity.parentFolder
        if (parentFolder != null) {
            stmt.bindString(11, parentFolder)
        }
        stmt.bindLong(12, entity.lastmod)
        stmt.bindLong(13, entity.duration.toLong())
        stmt.bindString(14, entity.caller)
        stmt.bindLong(15, if (entity.supportReDownload) 1L else 0L)
        stmt.bindLong(16, if (entity.isM3u8) 1L else 0L)
        val m3u8Folder = entity.m3u8Folder
        if (m3u8Folder != null) {
            stmt.bindString(17, m3u8Folder)
        }
        stmt.bindLong(18, entity.progress.toLong())
        stmt.bindString(19, entity.videoCodec)
        stmt.bindString(20, entity.srcUrl)
        stmt.bindString(21, entity.srcId)
        stmt.bindLong(22, afterEffectsConverter.convertToDatabaseValue(entity.afterEffects).toLong())
        stmt.bindLong(23, entity.accessFlag)
        val cover = entity.cover
        if (cover != null) {
            stmt.bindString(24, cover)
        }
        stmt.bindLong(25, entity.addPlaylistTime)
        stmt.bindLong(26, entity.addPrivateTime)
        stmt.bindLong(27, entity.sourceFlag.toLong())
        stmt.bindLong(28, entity.lastResumeTime)
        stmt.bindLong(29, entity.lastDownloadTime)
        val md5 = entity.md5
        if (md5 != null) {
            stmt.bindString(30, md5)
        }
        stmt.bindString(31, entity.source)
        stmt.bindString(32, entity.resolution)
        stmt.bindLong(33, entity.startDownloadTime)
        stmt.bindLong(34, if (entity.isGroupTask) 1L else 0L)
        stmt.bindLong(35, entity.groupType.toLong())
        stmt.bindLong(37, entity.groupStatus.toLong())
        val groupId = entity.groupId
        if (groupId != null) {
            stmt.bindString(36, groupId)
        }
        val audioPath = entity.audioPath
        if (audioPath != null) {
            stmt.bindString(38, audioPath)
        }
        stmt.bindLong(39, entity.okTaskId.toLong())
    }

    /**
     * The base class attaches the entity first; the entity then gets the session so it can reach
     * other DAOs through it.
     */
    override fun attachEntity(entity: DownloadItemData) {
        super.attachEntity(entity)
        // Hands the entity the session that was passed to this DAO's constructor.
        entity.__setDaoSession(daoSession)
    }

    /**
     * The key sits in the first column of the entity's block of columns; an SQL NULL gives a null
     * key rather than 0.
     */
    public override fun readKey(cursor: Cursor, offset: Int): Long? {
        return if (cursor.isNull(offset + 0)) null else cursor.getLong(offset + 0)

    }

    /**
     * Builds a new entity from the row. Each field is read at offset + ordinal, so the cursor must
     * list columns in Properties order starting at offset. With offset 5, id is read at column 5
     * and okTaskId at 43. NULL columns get fixed defaults: caller becomes "webpage", status
     * becomes the converted value of 1, supportReDownload becomes true, and strings such as md5 or
     * groupId become empty strings.
     */
    public override fun readEntity(cursor: Cursor, offset: Int): DownloadItemData {
        val entity = DownloadItemData(
            id = if (cursor.isNull(offset + 0)) null else cursor.getLong(offset + 0),
            header = if (cursor.isNull(offset + 1)) null else cursor.getString(offset + 1),
            method = if (cursor.isNull(offset + 2)) null else cursor.getString(offset + 2),
            mimeType = if (cursor.isNull(offset + 3)) null else cursor.getString(offset + 3),
            totalBytes = if (cursor.isNull(offset + 4)) 0 else cursor.getLong(offset + 4),
            currentBytes = if (cursor.isNull(offset + 5)) 0 else cursor.getLong(offset + 5),

            status = if (cursor.isNull(offset + 6)) DownloadDataStatusConvert().convertToEntityProperty(1) else statusConverter.convertToEntityProperty(
                cursor.getInt(offset + 6)
            ),

            title = if (cursor.isNull(offset + 7)) null else cursor.getString(offset + 7),
            url = if (cursor.isNull(offset + 8)) null else cursor.getString(offset + 8),
            postBody = if (cursor.isNull(offset + 9)) null else cursor.getString(offset + 9),
            parentFolder = if (cursor.isNull(offset + 10)) null else cursor.getString(offset + 10),
            lastmod = if (cursor.isNull(offset + 11)) 0 else cursor.getLong(offset + 11),
            duration = if (cursor.isNull(offset + 12)) 0 else cursor.getInt(offset + 12),
            caller = if (cursor.isNull(offset + 13)) "webpage" else cursor.getString(offset + 13),

            supportReDownload = cursor.isNull(offset + 14) || cursor.getShort(offset + 14)
                .toInt() != 0,
            isM3u8 = !cursor.isNull(offset + 15) && cursor.getShort(offset + 15)
                .toInt() != 0,
            m3u8Folder = if (cursor.isNull(offset + 16)) null else cursor.getString(offset + 16),
            progress = if (cursor.isNull(offset + 17)) 0 else cursor.getInt(offset + 17),
            videoCodec = if (cursor.isNull(offset + 18)) "" else cursor.getString(offset + 18),
            srcUrl = if (cursor.isNull(offset + 19)) "" else cursor.getString(offset + 19),
            srcId = if (cursor.isNull(offset + 20)) "" else cursor.getString(offset + 20),

            afterEffects = if (cursor.isNull(offset + 21)) DownloadDataAfterEffectsConvert().convertToEntityProperty(
                0
            ) else afterEffectsConverter.convertToEntityProperty(cursor.getInt(offset + 21)),

            accessFlag = if (cursor.isNull(offset + 22)) 1 else cursor.getLong(offset + 22),
            cover = if (cursor.isNull(offset + 23)) null else cursor.getString(offset + 23),
            addPlaylistTime = if (cursor.isNull(offset + 24)) 0 else cursor.getLong(offset + 24),
            addPrivateTime = if (cursor.isNull(offset + 25)) 0 else cursor.getLong(offset + 25),

            sourceFlag = if (cursor.isNull(offset + 26)) 0 else cursor.getInt(offset + 26),
            lastResumeTime = if (cursor.isNull(offset + 27)) 0 else cursor.getLong(offset + 27),
            lastDownloadTime = if (cursor.isNull(offset + 28)) 0 else cursor.getLong(offset + 28),
            md5 = if (cursor.isNull(offset + 29)) "" else cursor.getString(offset + 29),
            source = if (cursor.isNull(offset + 30)) "" else cursor.getString(offset + 30),
            resolution = if (cursor.isNull(offset + 31)) "" else cursor.getString(offset + 31),

            startDownloadTime = if (cursor.isNull(offset + 32)) 0 else cursor.getLong(offset + 32),
            isGroupTask = !(cursor.isNull(offset + 33)) && cursor.getShort(offset + 33)
                .toInt() != 0,
            groupType = if (cursor.isNull(offset + 34)) 0 else cursor.getInt(offset + 34),
            groupId = if (cursor.isNull(offset + 35)) "" else cursor.getString(offset + 35),
            groupStatus = if (cursor.isNull(offset + 36)) 0 else cursor.getInt(offset + 36),
            audioPath = if (cursor.isNull(offset + 37)) "" else cursor.getString(offset + 37),
            okTaskId = if (cursor.isNull(offset + 38)) 0 else cursor.getInt(offset + 38)
        )
        return entity
    }

    /**
     * Refreshes an existing instance in place from the row, using the same offset + ordinal
     * positions as the method above. Every field is assigned, so nothing from the entity's earlier
     * state remains.
     */
    override fun readEntity(cursor: Cursor, entity: DownloadItemData, offset: Int) {
        entity.id = if (cursor.isNull(offset + 0)) null else cursor.getLong(offset + 0)
        entity.header = if (cursor.isNull(offset + 1)) null else cursor.getString(offset + 1)
        entity.method = if (cursor.isNull(offset + 2)) null else cursor.getString(offset + 2)
        entity.mimeType = if (cursor.isNull(offset + 3)) null else cursor.getString(offset + 3)
        entity.totalBytes = if (cursor.isNull(offset + 4)) 0 else cursor.getLong(offset + 4)
        entity.currentBytes = if (cursor.isNull(offset + 5)) 0 else cursor.getLong(offset + 5)

        // A NULL status is replaced by the converted value of 1, the same value createTable sets
        // as the column default.
        entity.status = if (cursor.isNull(offset + 6)) DownloadDataStatusConvert().convertToEntityProperty(1) else statusConverter.convertToEntityProperty(
            cursor.getInt(offset + 6)
        )

        entity.title = if (cursor.isNull(offset + 7)) null else cursor.getString(offset + 7)
        entity.url = if (cursor.isNull(offset + 8)) null else cursor.getString(offset + 8)
        entity.postBody = if (cursor.isNull(offset + 9)) null else cursor.getString(offset + 9)
        entity.parentFolder = if (cursor.isNull(offset + 10)) null else cursor.getString(offset + 10)
        entity.lastmod = if (cursor.isNull(offset + 11)) 0 else cursor.getLong(offset + 11)
        entity.duration = if (cursor.isNull(offset + 12)) 0 else cursor.getInt(offset + 12)
        entity.caller = if (cursor.isNull(offset + 13)) "webpage" else cursor.getString(offset + 13)

        // A NULL supportReDownload reads as true, matching the column's DEFAULT 1; otherwise any
        // non-zero value is true, so 2 gives true and 0 gives false.
        entity.supportReDownload = cursor.isNull(offset + 14) || cursor.getShort(offset + 14)
            .toInt() != 0
        // isM3u8 works the other way: a NULL reads as false, so only a stored non-zero value makes
        // it true.
        entity.isM3u8 = !cursor.isNull(offset + 15) && cursor.getShort(offset + 15)
            .toInt() != 0
        entity.m3u8Folder = if (cursor.isNull(offset + 16)) null else cursor.getString(offset + 16)
        entity.progress = if (cursor.isNull(offset + 17)) 0 else cursor.getInt(offset + 17)
        entity.videoCodec = if (cursor.isNull(offset + 18)) "" else cursor.getString(offset + 18)
        entity.srcUrl = if (cursor.isNull(offset + 19)) "" else cursor.getString(offset + 19)
        entity.srcId = if (cursor.isNull(offset + 20)) "" else cursor.getString(offset + 20)

        entity.afterEffects = if (cursor.isNull(offset + 21)) DownloadDataAfterEffectsConvert().convertToEntityProperty(
            0
        ) else afterEffectsConverter.convertToEntityProperty(cursor.getInt(offset + 21))

        // In this overload a NULL accessFlag becomes 0.
        entity.accessFlag = if (cursor.isNull(offset + 22)) 0 else cursor.getLong(offset + 22)
        entity.cover = if (cursor.isNull(offset + 23)) null else cursor.getString(offset + 23)
        entity.addPlaylistTime = if (cursor.isNull(offset + 24)) 0 else cursor.getLong(offset + 24)
        entity.addPrivateTime = if (cursor.isNull(offset + 25)) 0 else cursor.getLong(offset + 25)

        entity.sourceFlag = if (cursor.isNull(offset + 26)) 0 else cursor.getInt(offset + 26)
        entity.lastResumeTime = if (cursor.isNull(offset + 27)) 0 else cursor.getLong(offset + 27)
        entity.lastDownloadTime = if (cursor.isNull(offset + 28)) 0 else cursor.getLong(offset + 28)
        entity.md5 = if (cursor.isNull(offset + 29)) "" else cursor.getString(offset + 29)
        entity.source = if (cursor.isNull(offset + 30)) "" else cursor.getString(offset + 30)
        entity.resolution = if (cursor.isNull(offset + 31)) "" else cursor.getString(offset + 31)

        entity.startDownloadTime = if (cursor.isNull(offset + 32)) 0 else cursor.getLong(offset + 32)
        entity.isGroupTask = !(cursor.isNull(offset + 33)) && cursor.getShort(offset + 33)
            .toInt() != 0
        entity.groupType = if (cursor.isNull(offset + 34)) 0 else cursor.getInt(offset + 34)
        // groupStatus is read before groupId; each read uses its own column position, so the order
        // has no effect.
        entity.groupStatus = if (cursor.isNull(offset + 36)) 0 else cursor.getInt(offset + 36)
        entity.groupId = if (cursor.isNull(offset + 35)) "" else cursor.getString(offset + 35)
        entity.audioPath = if (cursor.isNull(offset + 37)) "" else cursor.getString(offset + 37)
        entity.okTaskId = if (cursor.isNull(offset + 38)) 0 else cursor.getInt(offset + 38)
    }

    /**
     * Stores the row id assigned on insert as the entity's id and returns it.
     */
    override fun updateKeyAfterInsert(entity: DownloadItemData, rowId: Long): Long? {
        entity.id = rowId
        return rowId
    }

    /**
     * Returns null for an entity not yet inserted, until updateKeyAfterInsert stores the row id.
     */
    public override fun getKey(entity: DownloadItemData): Long? {
        return entity.id
    }

    /**
     * Returns true if the primary key is not null, otherwise false.
     */
    override fun hasKey(entity: DownloadItemData): Boolean {
        return entity.id != null
    }

    /**
     * Reports that entities can be changed after creation; the in-place readEntity overload relies
     * on this, since it reassigns every field.
     */
    public override fun isEntityUpdateable(): Boolean {
        return true
    }

    /**
     * Helpers that need no DAO instance, such as creating the schema and looking up column
     * defaults by property.
     */
    companion object {

        /**
         * Looks up a default value, as SQL text, by property name. For example, caller gives
         * "webpage", status gives "1" and supportReDownload gives "1". Names not listed, such as
         * id, header, title or cover, give null.
         */
        fun getPropertyDefValue(property: Property): String? {
            return when (property.name) {
                "isGroupTask" -> "0"
                "caller" -> "webpage"
                "status" -> "1"
                "isM3u8" -> "0"
                "afterEffects" -> "0"
                "currentBytes" -> "0"
                "totalBytes" -> "0"
                "groupStatus" -> "0"
                "groupType" -> "0"
                "groupId" -> ""
                "supportReDownload" -> "1"
                "addPlaylistTime" -> "0"
                "addPrivateTime" -> "0"
                "lastResumeTime" -> "0"
                "lastDownloadTime" -> "0"
                "startDownloadTime" -> "0"
                "accessFlag" -> "1"
                "md5" -> "--"
                "progress" -> "0"
                "resolution" -> ""
                "audioPath" -> ""
                "sourceFlag" -> "0"
                "duration" -> "0"
                "lastmod" -> "0"
                "source" -> ""
                "okTaskId" -> ""
                else -> null
            }
        }

        /**
         * Both branches return false, so this returns false for every property, including id.
         */
        fun isPropertyNotNull(property: Property): Boolean {
            return when (property.name) {
                "id" -> false
                else -> false
            }
        }

        /** Creates the underlying database table.  */
        fun createTable(db: Database, ifNotExists: Boolean) {
            // When ifNotExists is true, the statement begins CREATE TABLE IF NOT EXISTS
            // "download_data", so running it again on an existing table does nothing. When it is
            // false, running it on an existing table fails.
            val constraint = if (ifNotExists) "IF NOT EXISTS " else ""
            // The table's column order here differs from the Properties ordinals. The read methods
            // use positions relative to offset, so queries that feed them must select the columns
            // in Properties order, not in this order. The DEFAULT clauses apply only to columns
            // that an insert leaves out.
            db.execSQL("CREATE TABLE " + constraint + "\"download_data\" (" +

                    "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +  // id
                    "\"headerMapFields\" TEXT," +  // header
                    "\"method\" TEXT," +  // method
                    "\"mimeType\" TEXT," +  // mimeType
                    "\"totalBytes\" INTEGER DEFAULT 0 ," +  // totalBytes
                    "\"currentBytes\" INTEGER DEFAULT 0 ," +  // currentBytes
                    "\"status\" INTEGER DEFAULT 1 ," +  // status
                    "\"title\" TEXT," +  // title
                    "\"uri\" TEXT," +  // url
                    "\"postBody\" TEXT," +  // postBody
                    "\"parentFolder\" TEXT," +  // parentFolder
                    "\"lastmod\" INTEGER DEFAULT 0 ," +  // lastmod
                    "\"duration\" INTEGER DEFAULT 0 ," +  // duration
                    "\"caller\" TEXT DEFAULT webpage ," +  // caller
                    "\"supportReDownload\" INTEGER DEFAULT 1 ," +  // supportReDownload
                    "\"m3u8\" INTEGER DEFAULT 0 ," +  // isM3u8
                    "\"isGroupTask\" INTEGER DEFAULT 0 ," +  // isGroupTask
                    "\"groupType\" INTEGER DEFAULT 0 ," +  // groupType
                    "\"groupStatus\" INTEGER DEFAULT 0 ," +  // groupStatus
                    "\"groupId\" TEXT," +  // groupId
                    "\"audioPath\" TEXT," +  // audioPath

                    "\"hideFileFolder\" TEXT," +  // m3u8Folder


                    "\"okTaskId\" INTEGER DEFAULT 0 ," +  // okTaskId
                    "\"progress\" INTEGER DEFAULT 0 ," +  // progress
                    "\"videoCodec\" TEXT," +  // videoCodec
                    "\"srcUrl\" TEXT," +  // srcUrl
                    "\"srcId\" TEXT," +  // srcId
                    "\"accessFlag\" INTEGER DEFAULT 1 ," +  // accessFlag
                    "\"cover\" TEXT," +  // cover

                    "\"md5\" TEXT," +  // md5
                    "\"source\" TEXT," +  // source
                    "\"resolution\" TEXT," +  // resolution


                    "\"addPlaylistTime\" INTEGER DEFAULT 0 ," +  // addPlaylistTime
                    "\"addPrivateTime\" INTEGER DEFAULT 0 ," +  // addPrivateTime

                    "\"sourceFlag\" INTEGER DEFAULT 0 ," +  // sourceFlag
                    "\"lastResumeTime\" INTEGER DEFAULT 0 ," +
                    "\"lastDownloadTime\" INTEGER DEFAULT 0 ,"+

                    "\"startDownloadTime\" INTEGER DEFAULT 0 ," +
                    "\"afterEffects\" INTEGER DEFAULT 0 " +
                    ");"
            )
        }
    }
}
