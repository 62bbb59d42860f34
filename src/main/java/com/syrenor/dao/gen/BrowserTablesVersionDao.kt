/*
 * Maps BrowserTablesVersion objects to rows of the "tables_version" table, which has a nullable
 * long key and six int columns that are NOT NULL DEFAULT 0. bindValues fills statement parameters
 * 1 to 7, and readEntity reads cursor columns offset+0 to offset+6. Both follow the same column
 * order as the Properties array and createTable, so all four must stay aligned. The companion
 * functions give the default-value, not-null and table-creation hooks that a DaoConfig can hold
 * for migration, as DownloadDaoMaster.updateDb does for the download tables.
 */
package com.syrenor.dao.gen

import android.database.Cursor
import android.database.sqlite.SQLiteStatement

import com.sysatro.cndao.AbstractDao
import com.sysatro.cndao.Property
import com.sysatro.cndao.database.Database
import com.sysatro.cndao.database.DatabaseStatement
import com.sysatro.cndao.internal.DaoConfig

/**
 * The session is kept so attachEntity can hand it to every entity this DAO attaches.
 */
class BrowserTablesVersionDao(config: DaoConfig, private val daoSession: BrowserDaoSession) :
    AbstractDao<BrowserTablesVersion, Long>(config, daoSession) {

    /**
     * Each property's index is its cursor offset and one less than its bind parameter, so Id at 0
     * binds at 1 and Sync_version at 6 binds at 7.
     */
    object Properties {
        /**
         * The fourth argument marks Id as the primary key; it maps to the "_id" column.
         */
        private val Id = Property(0, Long::class.java, "id", true, "_id")
        private val History = Property(1, Int::class.java, "history", false, "history")
        private val Bookmarks = Property(2, Int::class.java, "bookmarks", false, "bookmarks")
        private val Frequent_visit =
            Property(3, Int::class.java, "frequent_visit", false, "frequent_visit")
        private val Search_word = Property(4, Int::class.java, "search_word", false, "search_word")
        private val Open_host = Property(5, Int::class.java, "open_host", false, "open_host")
        private val Sync_version = Property(6, Int::class.java, "sync_version", false, "sync_version")

        fun getAll(): Array<Property> {
            return arrayOf(
                Id, History, Bookmarks, Frequent_visit,
                Search_word, Open_host, Sync_version
            )
        }
    }

    /**
     * Bindings are cleared first so that a null id leaves parameter 1 unbound instead of holding
     * the previous entity's id. For example, an id of null with history 3 binds parameter 1 as
     * nothing and parameter 2 as 3, and the AUTOINCREMENT key then comes from the database.
     */
    override fun bindValues(stmt: DatabaseStatement, entity: BrowserTablesVersion) {
        // The entity's pre-bind hook runs before any of its fields are read.
        entity.beforeBindValues()

        stmt.clearBindings()

        val id = entity.id
        if (id != null) {
            stmt.bindLong(1, id)
        }
        stmt.bindLong(2, entity.history.toLong())
        stmt.bindLong(3, entity.bookmarks.toLong())
        stmt.bindLong(4, entity.frequent_visit.toLong())
        stmt.bindLong(5, entity.search_word.toLong())
        stmt.bindLong(6, entity.open_host.toLong())
        stmt.bindLong(7, entity.sync_version.toLong())
    }

    /**
     * Does the same binding as the DatabaseStatement overload, so a column change must be made in
     * both.
     */
    override fun bindValues(stmt: SQLiteStatement, entity: BrowserTablesVersion) {
        entity.beforeBindValues()

        stmt.clearBindings()

        val id = entity.id
        if (id != null) {
            stmt.bindLong(1, id)
        }
        stmt.bindLong(2, entity.history.toLong())
        stmt.bindLong(3, entity.bookmarks.toLong())
        stmt.bindLong(4, entity.frequent_visit.toLong())
        stmt.bindLong(5, entity.search_word.toLong())
        stmt.bindLong(6, entity.open_host.toLong())
        stmt.bindLong(7, entity.sync_version.toLong())
    }

    override fun attachEntity(entity: BrowserTablesVersion) {
        // The base class attaches the entity first, then the entity is linked back to this DAO's
        // session.
        super.attachEntity(entity)
        entity.__setDaoSession(daoSession)
    }

    /**
     * The key column sits at offset itself, and the isNull check makes a NULL key come back as
     * null.
     */
    override fun readKey(cursor: Cursor, offset: Int): Long?
            = if (cursor.isNull(offset + 0)) null else cursor.getLong(offset + 0)

    /**
     * Builds a new entity from seven consecutive columns starting at offset. The int columns are
     * read without null checks because the table declares them NOT NULL.
     */
    override fun readEntity(cursor: Cursor, offset: Int): BrowserTablesVersion = BrowserTablesVersion(
        if (cursor.isNull(offset + 0)) null else cursor.getLong(offset + 0),
        cursor.getInt(offset + 1),
        cursor.getInt(offset + 2),
        cursor.getInt(offset + 3),
        cursor.getInt(offset + 4),
        cursor.getInt(offset + 5),
        cursor.getInt(offset + 6)
    )

    /**
     * Refills an existing entity in place, in the same column order as the constructor-based
     * overload.
     */
    override fun readEntity(cursor: Cursor, entity: BrowserTablesVersion, offset: Int) {
        entity.id = if (cursor.isNull(offset + 0)) null else cursor.getLong(offset + 0)
        entity.history = cursor.getInt(offset + 1)
        entity.bookmarks = cursor.getInt(offset + 2)
        entity.frequent_visit = cursor.getInt(offset + 3)
        entity.search_word = cursor.getInt(offset + 4)
        entity.open_host = cursor.getInt(offset + 5)
        entity.sync_version = cursor.getInt(offset + 6)
    }

    /**
     * Stores the row id from the insert as the entity's key and returns it as the key.
     */
    override fun updateKeyAfterInsert(entity: BrowserTablesVersion, rowId: Long): Long? {
        entity.id = rowId
        return rowId
    }

    override fun getKey(entity: BrowserTablesVersion): Long? = entity.id

    /**
     * An entity that has not been inserted yet has a null id, so it reports no key.
     */
    override fun hasKey(entity: BrowserTablesVersion): Boolean = entity.id != null

    override fun isEntityUpdateable(): Boolean = true

    companion object {
        /**
         * Looks up by property name and returns "0" for the six int columns, matching their
         * DEFAULT 0. The id column and any unknown name get null.
         */
        fun getPropertyDefValue(property: Property): String? {
            when (property.name) {
                "history" -> return "0"
                "bookmarks" -> return "0"
                "frequent_visit" -> return "0"
                "search_word" -> return "0"
                "open_host" -> return "0"
                "sync_version" -> return "0"
                else -> return null
            }
        }

        /**
         * Returns true for the six int columns and false for the id, matching the NOT NULL clauses
         * in createTable.
         */
        fun isPropertyNotNull(property: Property): Boolean {
            when (property.name) {
                "history" -> return true
                "bookmarks" -> return true
                "frequent_visit" -> return true
                "search_word" -> return true
                "open_host" -> return true
                "sync_version" -> return true
                else -> return false
            }
        }

        fun createTable(db: Database, ifNotExists: Boolean) {
            // With ifNotExists true, the statement is skipped when the table already exists; with
            // false, creating an existing table fails in SQLite.
            val constraint = if (ifNotExists) "IF NOT EXISTS " else ""
            db.execSQL(
                ("CREATE TABLE " + constraint + "\"tables_version\" (" +
                        "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                        "\"history\" INTEGER NOT NULL DEFAULT 0 ," +
                        "\"bookmarks\" INTEGER NOT NULL DEFAULT 0 ," +
                        "\"frequent_visit\" INTEGER NOT NULL DEFAULT 0 ," +
                        "\"search_word\" INTEGER NOT NULL DEFAULT 0 ," +
                        "\"open_host\" INTEGER NOT NULL DEFAULT 0 ," +
                        "\"sync_version\" INTEGER NOT NULL DEFAULT 0 );")
            )
        }
    }
}
