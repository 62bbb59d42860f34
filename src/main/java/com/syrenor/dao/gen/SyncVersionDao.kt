/*
 * Maps SyncVersion to the sync_version table with the columns _id, gridSiteVer and bookmarkVer.
 * That order is the same across Properties, createTable, both readEntity methods and both
 * bindValues methods. Both versions are plain strings, and nothing here parses or compares them.
 * attachEntity gives each attached entity this DAO's session.
 */
package com.syrenor.dao.gen

import android.database.Cursor
import android.database.sqlite.SQLiteStatement

import com.sysatro.cndao.AbstractDao
import com.sysatro.cndao.Property
import com.sysatro.cndao.database.Database
import com.sysatro.cndao.database.DatabaseStatement
import com.sysatro.cndao.internal.DaoConfig

class SyncVersionDao(config: DaoConfig, private val daoSession: BrowserDaoSession) : AbstractDao<SyncVersion, Long>(config, daoSession) {
    object Properties {
        /**
         * All three are private, so callers reach them only through getAll. The last argument is
         * the column name created in createTable.
         */
        private val Id = Property(0, Long::class.java, "id", true, "_id")
        private val GridSiteVersion = Property(1, String::class.java, "gridSiteVersion", false, "gridSiteVer")
        private val BookmarkVersion = Property(2, String::class.java, "bookmarkVersion", false, "bookmarkVer")


        fun getAll(): Array<Property> {
            return arrayOf(Id, GridSiteVersion, BookmarkVersion)
        }

    }


    companion object {

        /**
         * "0" matches the DEFAULT 0 of both text columns; the key has no default.
         */
        fun getPropertyDefValue(property: Property): String? {
            return when (property.name) {
                "gridSiteVersion" ->  "0"
                "bookmarkVersion" ->  "0"
                else ->  null
            }
        }

        fun isPropertyNotNull(property: Property): Boolean {
            return when (property.name) {
                "gridSiteVersion" -> true
                "bookmarkVersion" -> true
                else -> false
            }
        }

        /**
         * SQLite stores the integer default 0 in these TEXT columns as the text 0, which is the
         * same value the entity starts with.
         */
        fun createTable(db: Database, ifNotExists: Boolean) {
            val constraint = if (ifNotExists) "IF NOT EXISTS " else ""
            db.execSQL("CREATE TABLE " + constraint + "\"sync_version\" (" +
                    "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                    "\"gridSiteVer\" TEXT NOT NULL DEFAULT 0 ," +
                    "\"bookmarkVer\" TEXT NOT NULL DEFAULT 0 );")

        }
    }

    /**
     * The key is column offset + 0, and a NULL there gives null.
     */
    override fun readKey(cursor: Cursor, offset: Int): Long? {
        return if (cursor.isNull(offset + 0)) null else cursor.getLong(offset + 0)
    }

    override fun readEntity(cursor: Cursor, offset: Int): SyncVersion {
        val entity = SyncVersion(
                if (cursor.isNull(offset + 0)) null else cursor.getLong(offset + 0), //id
                cursor.getString(offset + 1), //gridSiteVersion
                cursor.getString(offset + 2) //bookmarkVersion
        )
        return entity
    }

    /**
     * Refills an existing entity in place from the same columns the other readEntity reads.
     */
    override fun readEntity(cursor: Cursor, entity: SyncVersion, offset: Int) {
        entity.id = if (cursor.isNull(offset + 0)) null else cursor.getLong(offset + 0)
        entity.gridSiteVersion = cursor.getString(offset + 1)
        entity.bookmarkVersion = cursor.getString(offset + 2)
    }


    /**
     * Copies the new row id into the entity, so hasKey and getKey see it.
     */
    override fun updateKeyAfterInsert(entity: SyncVersion, rowId: Long): Long? {
        entity.id = rowId
        return rowId
    }

    override fun getKey(entity: SyncVersion): Long? {
        return entity.id
    }

    override fun hasKey(entity: SyncVersion): Boolean {
        return entity.id!= null
    }

    override fun isEntityUpdateable(): Boolean {
        return true
    }
 
    

    override fun bindValues(stmt: SQLiteStatement, entity: SyncVersion) {
        entity.beforeBindValues()
        // Clearing first means index 1 stays NULL for an entity without an id. An insert then lets
        // SQLite assign _id instead of reusing an earlier binding.
        stmt.clearBindings()
  
        entity.id?.let { id ->
            stmt.bindLong(1, id)
        } 
        stmt.bindString(2, entity.gridSiteVersion)
        stmt.bindString(3, entity.bookmarkVersion)
    }

    override fun bindValues(stmt: DatabaseStatement, entity: SyncVersion) {
        entity.beforeBindValues()
        stmt.clearBindings()
  
        entity.id?.let { id ->
            stmt.bindLong(1, id)
        } 
        stmt.bindString(2, entity.gridSiteVersion)
        stmt.bindString(3, entity.bookmarkVersion)
    }
    

    
    /**
     * Calls the base first, then stores the session and its syncVersionDao in the entity.
     */
    override protected fun attachEntity(entity: SyncVersion) {
        super.attachEntity(entity)
        entity.__setDaoSession(daoSession)
    }
}
