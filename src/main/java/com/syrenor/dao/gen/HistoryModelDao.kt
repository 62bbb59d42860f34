/*
 * Maps HistoryModel entities to the "history" SQLite table for the cndao AbstractDao base class,
 * which drives inserts, reads and key handling through these overrides. Properties fixes each
 * field's ordinal and column name. bindValues writes fields into statement slots 1 to 7, and
 * readEntity reads them back from cursor columns offset+0 to offset+6, so both orders must stay in
 * step with Properties and createTable. After an insert the row id is copied into the entity, and
 * attached entities receive the session so HistoryModel.cnDelete can reach this DAO.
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

class HistoryModelDao(config: DaoConfig, private val daoSession: BrowserDaoSession) : AbstractDao<HistoryModel, Long>(config, daoSession) {

    /**
     * Each ordinal is its bind slot minus one and its cursor offset. The last argument is the
     * column name, so logoByte is stored in "logo", createdDate in "created" and updateDate in
     * "date".
     */
    object Properties {
        val Id: Property = Property(0, Long::class.java, "id", true, "_id")
        val title: Property = Property(1, String::class.java, "title", false, "title")
        val url: Property = Property(2, String::class.java, "url", false, "url")
        val LogoUrl: Property = Property(3, String::class.java, "logoUrl", false, "logoUrl")
        val LogoByte: Property = Property(4, ByteArray::class.java, "logoByte", false, "logo")
        val CreatedDate: Property = Property(5, Long::class.java, "createdDate", false, "created")
        val updateDate: Property = Property(6, Long::class.java, "updateDate", false, "date")
        /** All properties of the entity. */
        val all: Array<Property> = arrayOf(Id, title, url, LogoUrl, LogoByte, CreatedDate, updateDate)
    }

    /**
     * This typed subclass makes addObserver and removeObserver accept only observers of
     * HistoryModel queries.
     */
    abstract class QueryObserver : _QueryObserver<HistoryModel>()

    fun addObserver(observer: QueryObserver) {
        super.addObserver(observer)
    }

    fun removeObserver(observer: QueryObserver) {
        super.removeObserver(observer)
    }

    override fun getKey(entity: HistoryModel): Long? {
        return entity.id
    }

    override fun hasKey(entity: HistoryModel): Boolean {
        return entity.id != null
    }

    override fun isEntityUpdateable(): Boolean {
        return true
    }

    /**
     * Slots are 1-based: slot n holds the property with ordinal n-1. clearBindings comes first so
     * that a null id or logoByte leaves its slot unbound, storing SQL NULL instead of the previous
     * entity's value. A null id lets AUTOINCREMENT assign the key.
     */
    override fun bindValues(stmt: DatabaseStatement, entity: HistoryModel) {
        entity.beforeBindValues()
        stmt.clearBindings()
 
        entity.id?.let { stmt.bindLong(1, it) }
        stmt.bindString(2, entity.title)
        stmt.bindString(3, entity.url)
        stmt.bindString(4, entity.logoUrl)
 
        entity.logoByte?.let { stmt.bindBlob(5, it) }
        stmt.bindLong(6, entity.createdDate)
        stmt.bindLong(7, entity.updateDate)
    }

    /**
     * This binds the same way as the DatabaseStatement overload, but for the platform
     * SQLiteStatement; change both together when columns change.
     */
    override fun bindValues(stmt: SQLiteStatement, entity: HistoryModel) {
        entity.beforeBindValues()
        stmt.clearBindings()
 
        entity.id?.let { stmt.bindLong(1, it) }
        stmt.bindString(2, entity.title)
        stmt.bindString(3, entity.url)
        stmt.bindString(4, entity.logoUrl)
 
        entity.logoByte?.let { stmt.bindBlob(5, it) }
        stmt.bindLong(6, entity.createdDate)
        stmt.bindLong(7, entity.updateDate)
    }

    /**
     * The base class attaches the entity first; handing it the session afterwards is what lets
     * cnDelete pass its detached check.
     */
    override fun attachEntity(entity: HistoryModel) {
        super.attachEntity(entity)
        entity.__setDaoSession(daoSession)
    }

    override fun readKey(cursor: Cursor, offset: Int): Long? {
        return if (cursor.isNull(offset + 0)) null else cursor.getLong(offset + 0)
    }

    /**
     * offset is the index where this entity's columns begin in the row. For example, with offset
     * 3, title comes from column 4. title, url and logoUrl are read without a null check, relying
     * on the NOT NULL columns in createTable.
     */
    override fun readEntity(cursor: Cursor, offset: Int): HistoryModel {
        val entity: HistoryModel = HistoryModel( //
                id = if (cursor.isNull(offset + 0)) null else cursor.getLong(offset + 0),
                title = cursor.getString(offset + 1),
                url = cursor.getString(offset + 2),
                logoUrl = cursor.getString(offset + 3),
                logoByte= if (cursor.isNull(offset + 4)) null else cursor.getBlob(offset + 4),
                createdDate = cursor.getLong(offset + 5),
                updateDate = cursor.getLong(offset + 6))
        return entity
    }

    /**
     * Refills an existing entity in place, using the same column layout as the constructing
     * overload.
     */
    override fun readEntity(cursor: Cursor, entity: HistoryModel, offset: Int) {
        entity.id = if (cursor.isNull(offset + 0)) null else cursor.getLong(offset + 0)
        entity.title = cursor.getString(offset + 1)
        entity.url = cursor.getString(offset + 2)
        entity.logoUrl = cursor.getString(offset + 3)
        entity.logoByte = if (cursor.isNull(offset + 4)) null else cursor.getBlob(offset + 4)
        entity.createdDate = cursor.getLong(offset + 5)
        entity.updateDate = cursor.getLong(offset + 6)
    }

    /**
     * Stores the SQLite row id as the entity's key so that later updates and deletes find the row.
     */
    override fun updateKeyAfterInsert(entity: HistoryModel, rowId: Long): Long? {
        entity.id = rowId
        return rowId
    }

    companion object {
        /**
         * When ifNotExists is true, repeated calls leave an existing table alone; when it is
         * false, a second call makes execSQL fail. The DEFAULT 0 on the two date columns matches
         * the entity's initial values.
         */
        fun createTable(db: Database, ifNotExists: Boolean) {
            val constraint = if (ifNotExists) "IF NOT EXISTS " else ""
            db.execSQL("CREATE TABLE $constraint\"history\" (" +
            "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
            "\"title\" TEXT NOT NULL ," +
            "\"url\" TEXT NOT NULL ," +
            "\"logoUrl\" TEXT NOT NULL ," +
            "\"logo\" BLOB," +
            "\"created\" INTEGER NOT NULL DEFAULT 0 ," +
            "\"date\" INTEGER NOT NULL DEFAULT 0 );");
        }

        /**
         * Matches on the entity property name, not the column name. Only the two date fields have
         * a default, "0".
         */
        fun getPropertyDefValue(property: Property): String? {
            val propertyName = property.name
            return when (propertyName) {
                "createdDate" -> "0"
                "updateDate" -> "0"
                else -> null
            }
        }

        /**
         * Returns true for the five fields declared NOT NULL in createTable; id and logoByte give
         * false.
         */
        fun isPropertyNotNull(property: Property): Boolean {
            val propertyName = property.name
            return when (propertyName) {
                "title" -> true
                "url" -> true
                "logoUrl" -> true
                "createdDate" -> true
                "updateDate" -> true
                else -> false
            }
        }

    }
}
