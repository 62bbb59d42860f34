/*
 * Maps DownloadTablesVersion entities to rows of the "tables_version" table, which holds an
 * autoincrement "_id" and a non-null integer "download_data". The bindValues overloads write an
 * entity into a statement's parameters. The readEntity overloads and readKey rebuild it from
 * cursor columns at a given offset. updateKeyAfterInsert stores the generated row id back into the
 * entity, and attachEntity hands each attached entity the shared DownloadDaoSession.
 */
package com.syrenor.dao.gen

import android.database.Cursor
import android.database.sqlite.SQLiteStatement

import com.sysatro.cndao.AbstractDao
import com.sysatro.cndao.Property
import com.sysatro.cndao.database.Database
import com.sysatro.cndao.database.DatabaseStatement
import com.sysatro.cndao.internal.DaoConfig

class DownloadTablesVersionDao(config: DaoConfig, private val daoSession: DownloadDaoSession) :
    AbstractDao<DownloadTablesVersion, Long>(config, daoSession) {

    /**
     * Property ordinals 0 and 1 are the cursor offsets read in readEntity and, plus one, the
     * parameter indices bound in bindValues; a new column must be added to both and to
     * createTable.
     */
    object Properties {
        val Id = Property(0, Long::class.java, "id", true, "_id")
        val Download_data = Property(1, Integer.TYPE, "download_data", false, "download_data")

        val all: Array<Property>
            get() =
                arrayOf(
                    Id,
                    Download_data
                )
    }


    /**
     * Clearing bindings first leaves parameter 1 as SQL NULL when id is null, so SQLite assigns a
     * new _id on insert.
     */
    override fun bindValues(stmt: DatabaseStatement, entity: DownloadTablesVersion) {

        entity.beforeBindValues()

        stmt.clearBindings()

        entity.id?.let {
            stmt.bindLong(1, it)

        }
        stmt.bindLong(2, entity.download_data.toLong())
    }


    override fun bindValues(stmt: SQLiteStatement, entity: DownloadTablesVersion) {

        entity.beforeBindValues()

        stmt.clearBindings()

        entity.id?.let {
            stmt.bindLong(1, it)

        }
        stmt.bindLong(2, entity.download_data.toLong())
    }

    override fun attachEntity(entity: DownloadTablesVersion) {
        super.attachEntity(entity)
        entity.__setDaoSession(daoSession)
    }


    /**
     * The isNull check turns a NULL _id into a null key instead of relying on what getLong returns
     * for NULL.
     */
    override fun readKey(cursor: Cursor, offset: Int): Long? =
        if (cursor.isNull(offset + 0)) null else cursor.getLong(offset + 0)


    override fun readEntity(cursor: Cursor, offset: Int): DownloadTablesVersion =
        DownloadTablesVersion(
            if (cursor.isNull(offset + 0)) null else cursor.getLong(offset + 0),
            cursor.getInt(offset + 1)
        )


    override fun readEntity(cursor: Cursor, entity: DownloadTablesVersion, offset: Int) {
        entity.id =
                if (cursor.isNull(offset + 0)) null else cursor.getLong(offset + 0)
        entity.download_data = cursor.getInt(offset + 1)
    }

    /**
     * The SQLite row id becomes the entity's id, e.g. rowId 7 sets id to 7, after which hasKey
     * returns true.
     */
    override fun updateKeyAfterInsert(entity: DownloadTablesVersion, rowId: Long): Long? {
        entity.id = rowId
        return rowId
    }


    override fun getKey(entity: DownloadTablesVersion): Long? =
        entity.id


    override fun hasKey(entity: DownloadTablesVersion): Boolean =
        entity.id != null


    override fun isEntityUpdateable(): Boolean = true

    companion object {
        /**
         * Only download_data has a default ("0") and is NOT NULL, which agrees with the DDL in
         * createTable.
         */
        fun getPropertyDefValue(property: Property): String? {
            return when (property.name) {
                "download_data" -> "0"
                else -> null
            }
        }

        fun isPropertyNotNull(property: Property): Boolean {
            return when (property.name) {
                "download_data" -> true
                else -> false
            }
        }

        /**
         * With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
         * an existing table does not fail.
         */
        fun createTable(db: Database, ifNotExists: Boolean) {
            db.execSQL(
                "CREATE TABLE " + (if (ifNotExists) "IF NOT EXISTS " else "") + "\"tables_version\" (" +
                        "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                        "\"download_data\" INTEGER NOT NULL DEFAULT 0 );"
            ) // 1: download_data
        }
    }


}
