/*
 * Maps SearchWordModel to the search_word table. Properties, createTable, the cursor readers and
 * the bind methods all use the same column order: _id, title, url, updDate, type. A column moved
 * in one of them must be moved in all of them. The kind is stored as an integer through
 * SearchWordTypeConvert, 0 for Url and 1 for Word. Entities passed to attachEntity receive this
 * DAO's session, which their cnDelete needs.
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

class SearchWordModelDao(config: DaoConfig, private val daoSession: BrowserDaoSession) : AbstractDao<SearchWordModel, Long>(config, daoSession) {
    private val typeConverter = SearchWordTypeConvert()

    object Properties {
        // This one is private, so the key column is reachable only through getAll. The last
        // argument of each Property is the column name used in createTable; for example,
        // updateDate lives in updDate.
        private val Id = Property(0, Long::class.java, "id", true, "_id")
        val title = Property(1, String::class.java, "title", false, "title")
        val url = Property(2, String::class.java, "url", false, "url")
        val updateDate = Property(3, Long::class.java, "updateDate", false, "updDate")
        val type = Property(4, Int::class.java, "type", false, "type")


        fun getAll(): Array<Property> {
            return arrayOf(Id, title, url, updateDate, type)
        }
    }


    companion object {

        /**
         * Returns "0" for the two columns created with DEFAULT 0, and null for the rest.
         */
        fun getPropertyDefValue(property: Property): String? {
            return when (property.name) {
                "updateDate" ->  "0"
                "type" ->  "0"
                else ->  null
            }
        }

        /**
         * True for every column declared NOT NULL; only the key, id, gives false.
         */
        fun isPropertyNotNull(property: Property): Boolean {
            return when (property.name) {
                "updateDate" -> true
                "title" -> true
                "url" -> true
                "type" -> true
                else -> false
            }
        }


        fun createTable(db: Database, ifNotExists: Boolean) {
            val constraint = if (ifNotExists) "IF NOT EXISTS " else ""
            db.execSQL("CREATE TABLE " + constraint + "\"search_word\" (" +
                    "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                    "\"title\" TEXT NOT NULL ," +
                    "\"url\" TEXT NOT NULL ," +
                    "\"updDate\" INTEGER NOT NULL DEFAULT 0 ," +
                    "\"type\" INTEGER NOT NULL DEFAULT 0 );")

        }
    }

    /**
     * The key is column offset + 0, and a NULL there yields null rather than 0.
     */
    override fun readKey(cursor: Cursor, offset: Int): Long? {
        return if (cursor.isNull(offset + 0)) null else cursor.getLong(offset + 0)
    }

    override fun readEntity(cursor: Cursor, offset: Int): SearchWordModel {
        // Reads columns offset + 0 to offset + 4. A stored type other than 0 or 1 makes
        // convertToEntityProperty throw.
        val entity = SearchWordModel(
                if (cursor.isNull(offset + 0)) null else cursor.getLong(offset + 0), //id
                cursor.getString(offset + 1), //title
                cursor.getString(offset + 2), //url
                cursor.getLong(offset + 3), //updateDate
                typeConverter.convertToEntityProperty(cursor.getInt(offset + 4)) //type
        )
        return entity
    }

    override fun readEntity(cursor: Cursor, entity: SearchWordModel, offset: Int) {
        entity.id = if (cursor.isNull(offset + 0)) null else cursor.getLong(offset + 0)
        entity.title = cursor.getString(offset + 1)
        entity.url = cursor.getString(offset + 2)
        entity.updateDate = cursor.getLong(offset + 3)
        entity.type = typeConverter.convertToEntityProperty(cursor.getInt(offset + 4))
    }


    /**
     * Writes the new row id into the entity, so hasKey becomes true afterwards.
     */
    override fun updateKeyAfterInsert(entity: SearchWordModel, rowId: Long): Long? {
        entity.id = rowId
        return rowId
    }

    override fun getKey(entity: SearchWordModel): Long? {
        return entity.id
    }

    override fun hasKey(entity: SearchWordModel): Boolean {
        return entity.id!= null
    }

    override fun isEntityUpdateable(): Boolean {
        return true
    }
 
    

    override fun bindValues(stmt: SQLiteStatement, entity: SearchWordModel) {
        entity.beforeBindValues()
        // Clearing first leaves index 1 as NULL when id is null, instead of keeping the previous
        // entity's id. On insert, SQLite gives a NULL INTEGER PRIMARY KEY a new row id.
        stmt.clearBindings()
  
        entity.id?.let { id ->
            stmt.bindLong(1, id)
        } 
        stmt.bindString(2, entity.title)
        stmt.bindString(3, entity.url)
        stmt.bindLong(4, entity.updateDate)
        // The kind is stored as its id; for example, Word binds 1.
        stmt.bindLong(5, typeConverter.convertToDatabaseValue(entity.type).toLong())
    }

    /**
     * Makes the same bindings as the SQLiteStatement version, through the library's own statement
     * type.
     */
    override fun bindValues(stmt: DatabaseStatement, entity: SearchWordModel) {
        entity.beforeBindValues()
        stmt.clearBindings()
  
        entity.id?.let { id ->
            stmt.bindLong(1, id)
        } 
        stmt.bindString(2, entity.title)
        stmt.bindString(3, entity.url)
        stmt.bindLong(4, entity.updateDate)
        stmt.bindLong(5, typeConverter.convertToDatabaseValue(entity.type).toLong())
    }
    


    abstract class QueryObserver : _QueryObserver<SearchWordModel>()

    /**
     * Accepts only observers typed to SearchWordModel before passing them to the base class.
     */
    fun addObserver(observer: QueryObserver) {
        super.addObserver(observer)
    }

    
    override protected fun attachEntity(entity: SearchWordModel) {
        super.attachEntity(entity)
        entity.__setDaoSession(daoSession)
    }
}
