/*
 * Maps OpenAppHost entities to the two-column "open_host" table for the cndao AbstractDao base
 * class. Both fields are nullable: bindValues leaves a null id or host unbound, and readEntity
 * checks each column for NULL. The generated row id is written back after insert, and attachEntity
 * gives the entity its session.
 */
package com.syrenor.dao.gen

import android.database.Cursor
import android.database.sqlite.SQLiteStatement
import com.sysatro.cndao.AbstractDao
import com.sysatro.cndao.Property
import com.sysatro.cndao.database.Database
import com.sysatro.cndao.database.DatabaseStatement
import com.sysatro.cndao.internal.DaoConfig

class OpenAppHostDao(config: DaoConfig, private val daoSession: BrowserDaoSession) : AbstractDao<OpenAppHost, Long>(config, daoSession) {

    /**
     * Ordinals 0 and 1 correspond to bind slots 1 and 2 and to cursor columns offset+0 and
     * offset+1.
     */
    object Properties {
        val Id: Property = Property(0, Long::class.java, "id", true, "_id")
        val Host: Property = Property(1, String::class.java, "host", false, "host")
        /** All properties of the entity. */
        val all: Array<Property> = arrayOf(Id, Host)
    }

    override fun getKey(entity: OpenAppHost): Long? {
        return entity.id
    }

    override fun hasKey(entity: OpenAppHost): Boolean {
        return entity.id != null
    }

    override fun isEntityUpdateable(): Boolean {
        return true
    }

    /**
     * Clearing first makes a null host store NULL rather than a leftover value, and a null id lets
     * AUTOINCREMENT pick the key.
     */
    override fun bindValues(stmt: DatabaseStatement, entity: OpenAppHost) {
        entity.beforeBindValues()
        stmt.clearBindings()
 
        entity.id?.let { stmt.bindLong(1, it) }
        entity.host?.let { stmt.bindString(2, it) }
    }

    override fun bindValues(stmt: SQLiteStatement, entity: OpenAppHost) {
        entity.beforeBindValues()
        stmt.clearBindings()
 
        entity.id?.let { stmt.bindLong(1, it) }
        entity.host?.let { stmt.bindString(2, it) }
    }

    override fun attachEntity(entity: OpenAppHost) {
        super.attachEntity(entity)
        entity.__setDaoSession(daoSession)
    }

    override fun readKey(cursor: Cursor, offset: Int): Long? {
        return if (cursor.isNull(offset + 0)) null else cursor.getLong(offset + 0)
    }

    /**
     * offset is the index of this entity's first column in the cursor row.
     */
    override fun readEntity(cursor: Cursor, offset: Int): OpenAppHost {
        val entity: OpenAppHost = OpenAppHost( //
                id = if (cursor.isNull(offset + 0)) null else cursor.getLong(offset + 0),
                host = if (cursor.isNull(offset + 1)) null else cursor.getString(offset + 1))
        return entity
    }

    override fun readEntity(cursor: Cursor, entity: OpenAppHost, offset: Int) {
        entity.id = if (cursor.isNull(offset + 0)) null else cursor.getLong(offset + 0)
        entity.host = if (cursor.isNull(offset + 1)) null else cursor.getString(offset + 1)
    }

    override fun updateKeyAfterInsert(entity: OpenAppHost, rowId: Long): Long? {
        entity.id = rowId
        return rowId
    }

    companion object {
        /**
         * With ifNotExists false, calling this when the table already exists makes execSQL fail.
         */
        fun createTable(db: Database, ifNotExists: Boolean) {
            val constraint = if (ifNotExists) "IF NOT EXISTS " else ""
            db.execSQL("CREATE TABLE $constraint\"open_host\" (" +
            "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
            "\"host\" TEXT);");
        }

        /**
         * With only an else branch, every property yields null, matching a schema with no DEFAULT
         * clauses.
         */
        fun getPropertyDefValue(property: Property): String? {
            val propertyName = property.name
            return when (propertyName) {
                else -> null
            }
        }

        /**
         * Every property, id included, reports false here.
         */
        fun isPropertyNotNull(property: Property): Boolean {
            val propertyName = property.name
            return when (propertyName) {
                else -> false
            }
        }

    }
}
