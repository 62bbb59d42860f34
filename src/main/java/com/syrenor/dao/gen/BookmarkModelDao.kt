/*
 * Maps BookmarkModel objects to rows of the bookmarks table and back, on top of AbstractDao.
 * Writes go through bindValues, which binds the twelve columns in Properties order. Reads go
 * through readEntity, which reads them back from a cursor at the same positions, and the two
 * converters turn operation and randomId into stored integers and back. After an insert,
 * updateKeyAfterInsert copies the row id into the entity, and attachEntity links each attached
 * entity to the session so its own update call works. The companion object creates the table and
 * answers default-value and not-null questions by property name.
 */
package com.syrenor.dao.gen

import android.database.Cursor
import android.database.sqlite.SQLiteStatement

import com.sysatro.cndao.AbstractDao
import com.sysatro.cndao.Property
import com.sysatro.cndao._QueryObserver
import com.sysatro.cndao.database.Database
import com.sysatro.cndao.database.DatabaseStatement
import com.sysatro.cndao.internal.DaoConfig

/**
 * DAO for table "bookmarks".
 */
class BookmarkModelDao(config: DaoConfig, private val daoSession: BrowserDaoSession) : AbstractDao<BookmarkModel, Long>(config, daoSession) {

    /**
     * The same converter instances serve both binding and reading, so operation round-trips
     * between OperationType and a stored Int.
     */
    private val operationConverter = OperationConvert()

    private val randomIdConverter = RandomIdConvert()

    /**
     * Properties of entity BookmarkModel.<br></br>
     * Can be used for QueryBuilder and for referencing column names.
     */
    object Properties {

        // Ordinal 0 is the primary key, stored in column _id. Every ordinal here must equal its
        // bind index minus one and its cursor offset in readEntity.
        val id = Property(0, Long::class.java, "id", true, "_id")

        val title = Property(1, String::class.java, "title", false, "title")

        val url = Property(2, String::class.java, "url", false, "url")

        val createdDate = Property(3, Long::class.javaPrimitiveType, "createdDate", false, "created")

        // Private, so it cannot be used from outside in queries, but it is still listed in all and
        // so is part of the table config.
        private val updateDate = Property(4, Long::class.javaPrimitiveType, "updateDate", false, "last_modify_time")

        private val logoUrl = Property(5, String::class.java, "logoUrl", false, "logoUrl")
        val position = Property(6, Int::class.javaPrimitiveType, "position", false, "pos")
        val parentId = Property(7, Long::class.javaPrimitiveType, "parentId", false, "parent")
        // Makes Java callers see the getter as getIsFolder instead of the default isFolder.
        @get:JvmName("getIsFolder")
        val isFolder = Property(8, Boolean::class.javaPrimitiveType, "isFolder", false, "folder")
        private val logoByte = Property(9, ByteArray::class.java, "logoByte", false, "logoByte")
        // Typed as Int because the stored value is the converter's Int, not OperationType.
        val operation = Property(10, Int::class.java, "operation", false, "operation")
        val randomId = Property(11, Long::class.java, "randomId", false, "randomId")

        // Built anew on each access. The session passes this array to the DaoConfig for the
        // bookmarks table, so its order must follow the ordinals.
        val all: Array<Property>
            get() = arrayOf(id, title, url, createdDate, updateDate, logoUrl, position, parentId, isFolder, logoByte, operation, randomId)
    }

    /**
     * Parameter indexes are 1-based, one more than each ordinal. clearBindings first resets every
     * parameter to NULL. As a result, a null id lets SQLite assign a new key through
     * AUTOINCREMENT, and a null logoByte is stored as NULL.
     */
    override fun bindValues(stmt: DatabaseStatement, entity: BookmarkModel) {
        entity.beforeBindValues()
        stmt.clearBindings()

        val id = entity.id
        if (id != null) {
            stmt.bindLong(1, id)
        }
        stmt.bindString(2, entity.title)
        stmt.bindString(3, entity.url)
        stmt.bindLong(4, entity.createdDate)
        stmt.bindLong(5, entity.updateDate)
        stmt.bindString(6, entity.logoUrl)
        // position is widened to Long because bindLong is the integer binder used here.
        stmt.bindLong(7, entity.position.toLong())
        stmt.bindLong(8, entity.parentId)
        // Booleans are stored as 1 or 0; readEntity treats any nonzero value as true.
        stmt.bindLong(9, if (entity.isFolder) 1L else 0L)
        val logoByte = entity.logoByte
        if (null != logoByte) stmt.bindBlob(10, logoByte)

        stmt.bindLong(11, operationConverter.convertToDatabaseValue(entity.operation).toLong())
        stmt.bindLong(12, randomIdConverter.convertToDatabaseValue(entity.randomId))
    }

    /**
     * Binds the same values as the DatabaseStatement overload, but on an Android SQLiteStatement,
     * so a change to one must be made to both.
     */
    override fun bindValues(stmt: SQLiteStatement, entity: BookmarkModel) {
        entity.beforeBindValues()
        stmt.clearBindings()

        val id = entity.id
        if (id != null) {
            stmt.bindLong(1, id)
        }
        stmt.bindString(2, entity.title)
        stmt.bindString(3, entity.url)
        stmt.bindLong(4, entity.createdDate)
        stmt.bindLong(5, entity.updateDate)
        stmt.bindString(6, entity.logoUrl)
        stmt.bindLong(7, entity.position.toLong())
        stmt.bindLong(8, entity.parentId)
        stmt.bindLong(9, if (entity.isFolder) 1L else 0L)
        val logoByte = entity.logoByte
        if (null != logoByte) stmt.bindBlob(10, logoByte)

        stmt.bindLong(11, operationConverter.convertToDatabaseValue(entity.operation).toLong())
        stmt.bindLong(12, randomIdConverter.convertToDatabaseValue(entity.randomId))
    }

    override fun attachEntity(entity: BookmarkModel) {
        // The base attach runs first; the entity then gets the session, so cnUpdate on it stops
        // throwing.
        super.attachEntity(entity)
        entity.__setDaoSession(daoSession)
    }

    override fun readKey(cursor: Cursor, offset: Int): Long? {
        // The key sits at offset+0; a NULL column yields null rather than 0.
        return if (cursor.isNull(offset + 0)) null else cursor.getLong(offset + 0)
    }

    /** @inheritdoc */
    override fun readEntity(cursor: Cursor, offset: Int): BookmarkModel {
        // Columns are read in Properties order starting at offset, so with offset 3 the url comes
        // from cursor column 5. logoByte stays null for a NULL blob.
        return BookmarkModel(
                if (cursor.isNull(offset + 0)) null else cursor.getLong(offset + 0),
                cursor.getString(offset + 1),
                cursor.getString(offset + 2),
                cursor.getLong(offset + 3),
                cursor.getLong(offset + 4),
                cursor.getString(offset + 5),
                cursor.getInt(offset + 6),
                cursor.getLong(offset + 7),
                cursor.getShort(offset + 8) != 0.toShort(),
                if (cursor.isNull(offset + 9)) null else cursor.getBlob(offset + 9),
                operationConverter.convertToEntityProperty(cursor.getInt(offset + 10)),
                randomIdConverter.convertToEntityProperty(cursor.getLong(offset + 11)))

    }

    /** @inheritdoc */
    override fun readEntity(cursor: Cursor, entity: BookmarkModel, offset: Int) {
        // Overwrites every persisted field of an existing instance in place, using the same
        // offsets as the constructing overload; selectedState and parentTitle are left as they
        // were.
        entity.id = if (cursor.isNull(offset + 0)) null else cursor.getLong(offset + 0)
        entity.title = cursor.getString(offset + 1)
        entity.url = cursor.getString(offset + 2)
        entity.createdDate = cursor.getLong(offset + 3)
        entity.updateDate = cursor.getLong(offset + 4)
        entity.logoUrl = cursor.getString(offset + 5)
        entity.position = cursor.getInt(offset + 6)
        entity.parentId = cursor.getLong(offset + 7)
        entity.isFolder = cursor.getShort(offset + 8) != 0.toShort()
        entity.logoByte = if (cursor.isNull(offset + 9)) null else cursor.getBlob(offset + 9)
        entity.operation = operationConverter.convertToEntityProperty(cursor.getInt(offset + 10))
        entity.randomId = randomIdConverter.convertToEntityProperty(cursor.getLong(offset + 11))

    }

    /** @inheritdoc */
    override fun updateKeyAfterInsert(entity: BookmarkModel, rowId: Long): Long? {
        // Copies the new row id into the entity, so getKey and hasKey report it from then on.
        entity.id = rowId
        return rowId
    }

    /** @inheritdoc */
    override fun getKey(entity: BookmarkModel): Long? {
        return entity.id
    }

    /** @inheritdoc */
    override fun hasKey(entity: BookmarkModel): Boolean {
        return entity.id != null
    }

    /** @inheritdoc */
    override fun isEntityUpdateable(): Boolean {
        return true
    }

    /**
     * Narrows the base observer methods so they only accept observers typed for BookmarkModel.
     */
    fun addObserver(observer: BookmarkModelDao.QueryObserver){
        super.addObserver(observer)
    }

    fun removeObserver(observer: BookmarkModelDao.QueryObserver){
        super.removeObserver(observer)
    }

    /**
     * Subclass this to observe queries on BookmarkModel, and register it with addObserver.
     */
    abstract class QueryObserver: _QueryObserver<BookmarkModel>(){}

    companion object {

        fun createTable(db: Database, ifNotExists: Boolean) {
            // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS and does
            // nothing on an existing table; with false, SQLite reports an error if the table
            // exists.
            val constraint = if (ifNotExists) "IF NOT EXISTS " else ""
            db.execSQL("CREATE TABLE " + constraint + "\"bookmarks\" (" +
                    "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                    "\"title\" TEXT NOT NULL ," + // 1: title
                    "\"url\" TEXT NOT NULL ," + // 2: url
                    "\"created\" INTEGER NOT NULL DEFAULT 0 ," + // 3: createdDate
                    "\"last_modify_time\" INTEGER NOT NULL DEFAULT 0 ," + // 4: updateDate
                    "\"logoUrl\" TEXT NOT NULL ," + // 5: logoUrl
                    "\"pos\" INTEGER NOT NULL DEFAULT 0 ," + // 6: position
                    "\"parent\" INTEGER NOT NULL DEFAULT 0 ," + // 7: parentId
                    "\"folder\" INTEGER NOT NULL DEFAULT 0 ," + // 8: isFolder
                    "\"logoByte\" BLOB," + // 9: logoByte
                    "\"operation\" INTEGER NOT NULL DEFAULT 0 ," + // 10: operation
                    "\"randomId\" INTEGER NOT NULL DEFAULT 0 );") // 11: randomId
        }

        /**
         * Returns the SQL default as text for properties whose column has DEFAULT 0, and null for
         * id, title, url, logoUrl and logoByte. Matching uses the Kotlin property name, not the
         * column name, so createdDate matches but created does not.
         */
        fun getPropertyDefValue(property: Property): String? {
            when (property.name) {
                "isFolder" -> return "0"
                "createdDate" -> return "0"
                "updateDate" -> return "0"
                "position" -> return "0"
                "parentId" -> return "0"
                "operation" -> return "0"
                "randomId" -> return "0"
            }
            return null
        }

        /**
         * Returns true for the ten columns declared NOT NULL; id and logoByte fall through to
         * false.
         */
        fun isPropertyNotNull(property: Property): Boolean {
            when (property.name) {
                "title" -> return true
                "url" -> return true
                "createdDate" -> return true
                "updateDate" -> return true
                "logoUrl" -> return true
                "position" -> return true
                "parentId" -> return true
                "isFolder" -> return true
                "operation" -> return true
                "randomId" -> return true
            }
            return false
        }
    }

}
