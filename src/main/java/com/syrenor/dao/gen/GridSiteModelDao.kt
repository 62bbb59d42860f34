/*
 * Maps GridSiteModel entities to the "frequent_visit" table with eleven columns. Writing goes
 * through the two bindValues overloads, which pass defaultLogoColor, operation and randomId
 * through converter instances. readEntity sends those columns back through the same converters.
 * QueryObserver instances are registered through typed wrappers over the base methods.
 * attachEntity gives each entity the shared BrowserDaoSession so its cnUpdate can reach this DAO.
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

 class GridSiteModelDao(config: DaoConfig, private val daoSession: BrowserDaoSession) :
    AbstractDao<GridSiteModel, Long>(config, daoSession) {


    /**
     * Ordinal n is the cursor offset read by readEntity and parameter n + 1 in bindValues; several
     * column names differ from property names, e.g. logoUrl is stored in "logo" and position in
     * "pos".
     */
    object Properties {
        val Id = Property(0, Long::class.java, "id", true, "_id")
        val Title = Property(1, String::class.java, "title", false, "title")
        val LogoUrl = Property(2, String::class.java, "logoUrl", false, "logo")
        val DefaultLogoColor = Property(3, Int::class.java, "defaultLogoColor", false, "defLogoColor")
        val url = Property(4, String::class.java, "url", false, "url")
        val createdDate = Property(5, Long::class.java, "createdDate", false, "created")
        val UpdateDate = Property(6, Long::class.java, "updateDate", false, "updDate")
        val position = Property(7, Int::class.java, "position", false, "pos")
        val operation = Property(8, Int::class.java, "operation", false, "operation")
        val RandomId = Property(9, Long::class.java, "randomId", false, "randomId")
        val isSq = Property(10, Int::class.java, "isSq", false, "isSq")

        val all: Array<Property>
            get() =
                arrayOf(
                    Id,
                    Title,
                    LogoUrl,
                    DefaultLogoColor,
                    url,
                    createdDate,
                    UpdateDate,
                    position,
                    operation,
                    RandomId,
                    isSq
                )
    }

    /**
     * Typed subclass so addObserver and removeObserver accept only observers of GridSiteModel
     * queries.
     */
    abstract class QueryObserver : _QueryObserver<GridSiteModel>()


    fun addObserver(observer: QueryObserver) {
        super.addObserver(observer)
    }

    fun removeObserver(observer: QueryObserver) {
        super.removeObserver(observer)
    }


    /**
     * Parameter indices are 1-based and follow property order, e.g. url with ordinal 4 goes to
     * index 5; clearing first leaves the id parameter NULL for a new entity, so SQLite assigns the
     * _id.
     */
    override fun bindValues(stmt: DatabaseStatement, entity: GridSiteModel) {

        entity.beforeBindValues()

        stmt.clearBindings()

        entity.id?.let {
            stmt.bindLong(1, it)

        }
        stmt.bindString(2, entity.title)
        stmt.bindString(3, entity.logoUrl)
        stmt.bindLong(4, defaultLogoColorConverter.convertToDatabaseValue(entity.defaultLogoColor).toLong())
        stmt.bindString(5, entity.url)
        stmt.bindLong(6, entity.createdDate)
        stmt.bindLong(7, entity.updateDate)
        stmt.bindLong(8, entity.position.toLong())
        stmt.bindLong(9, operationConverter.convertToDatabaseValue(entity.operation).toLong())
        // The randomId converter's result is bound without toLong, so it is already a Long.
        stmt.bindLong(10, randomIdConverter.convertToDatabaseValue(entity.randomId))
        stmt.bindLong(11, entity.isSq.toLong())
    }

    /**
     * Created once per DAO and shared by both bindValues overloads and both readEntity overloads.
     */
    private val defaultLogoColorConverter = GridSiteModelDefaultColorConvert()
    private val operationConverter = OperationConvert()
    private val randomIdConverter = RandomIdConvert()

    /**
     * Binds exactly as the DatabaseStatement overload; a column change must be made in both.
     */
    override fun bindValues(stmt: SQLiteStatement, entity: GridSiteModel) {

        entity.beforeBindValues()

        stmt.clearBindings()

        entity.id?.let {
            stmt.bindLong(1, it)

        }
        stmt.bindString(2, entity.title)
        stmt.bindString(3, entity.logoUrl)
        stmt.bindLong(4, defaultLogoColorConverter.convertToDatabaseValue(entity.defaultLogoColor).toLong())
        stmt.bindString(5, entity.url)
        stmt.bindLong(6, entity.createdDate)
        stmt.bindLong(7, entity.updateDate)
        stmt.bindLong(8, entity.position.toLong())
        stmt.bindLong(9, operationConverter.convertToDatabaseValue(entity.operation).toLong())
        stmt.bindLong(10, randomIdConverter.convertToDatabaseValue(entity.randomId))
        stmt.bindLong(11, entity.isSq.toLong())
    }

    /**
     * Giving the entity the session lets GridSiteModel.cnUpdate pass its detached check.
     */
    override fun attachEntity(entity: GridSiteModel) {
        super.attachEntity(entity)

        entity.__setDaoSession(daoSession)
    }

    override fun readKey(cursor: Cursor, offset: Int): Long? =
        if (cursor.isNull(offset + 0)) null else cursor.getLong(offset + 0)


    /**
     * Reads offsets 0 to 10 in constructor order; only _id is checked for NULL, every other column
     * is read directly, in line with the NOT NULL constraints.
     */
    override fun readEntity(cursor: Cursor, offset: Int): GridSiteModel =
        GridSiteModel(
            if (cursor.isNull(offset + 0)) null else cursor.getLong(offset + 0),
            cursor.getString(offset + 1),
            cursor.getString(offset + 2),
            defaultLogoColorConverter.convertToEntityProperty(cursor.getInt(offset + 3)),
            cursor.getString(offset + 4),
            cursor.getLong(offset + 5),
            cursor.getLong(offset + 6),
            cursor.getInt(offset + 7),
            operationConverter.convertToEntityProperty(cursor.getInt(offset + 8)),
            randomIdConverter.convertToEntityProperty(cursor.getLong(offset + 9)),
            cursor.getInt(offset + 10)
        )


    /**
     * Overwrites every bound field of an existing instance; display fields such as isSeparator and
     * showDefaultIcon keep their values.
     */
    override fun readEntity(cursor: Cursor, entity: GridSiteModel, offset: Int) {
        entity.id =
                if (cursor.isNull(offset + 0)) null else cursor.getLong(offset + 0)
        entity.title = cursor.getString(offset + 1)
        entity.logoUrl = cursor.getString(offset + 2)
        entity.defaultLogoColor =
                defaultLogoColorConverter.convertToEntityProperty(cursor.getInt(offset + 3))
        entity.url = cursor.getString(offset + 4)
        entity.createdDate = cursor.getLong(offset + 5)
        entity.updateDate = cursor.getLong(offset + 6)
        entity.position = cursor.getInt(offset + 7)
        entity.operation =
                operationConverter.convertToEntityProperty(cursor.getInt(offset + 8))
        entity.randomId =
                randomIdConverter.convertToEntityProperty(cursor.getLong(offset + 9))
        entity.isSq = cursor.getInt(offset + 10)
    }

    /**
     * The row id becomes the entity's id, e.g. rowId 12 sets id to 12, and hasKey then returns
     * true.
     */
    override fun updateKeyAfterInsert(entity: GridSiteModel, rowId: Long): Long? {
        entity.id = rowId
        return rowId
    }


    override fun getKey(entity: GridSiteModel): Long? =
        entity.id


    override fun hasKey(entity: GridSiteModel): Boolean =
        entity.id != null


    override fun isEntityUpdateable(): Boolean = true

    companion object {
        /**
         * The seven properties given "0" here are the ones declared DEFAULT 0 in createTable; url,
         * title and logoUrl are NOT NULL without a default, so inserts must supply them.
         */
        fun getPropertyDefValue(property: Property): String? {
            return when (property.name) {
                "createdDate" -> "0"
                "updateDate" -> "0"
                "isSq" -> "0"
                "defaultLogoColor" -> "0"
                "randomId" -> "0"
                "position" -> "0"
                "operation" -> "0"
                else -> null
            }
        }

        /**
         * True for every property except id, matching the NOT NULL columns of the DDL.
         */
        fun isPropertyNotNull(property: Property): Boolean {
            return when (property.name) {
                "createdDate" -> true
                "updateDate" -> true
                "url" -> true
                "isSq" -> true
                "title" -> true
                "defaultLogoColor" -> true
                "randomId" -> true
                "logoUrl" -> true
                "position" -> true
                "operation" -> true
                else -> false
            }
        }

        /**
         * With ifNotExists true an existing table is left as is instead of raising an SQLite
         * error; AUTOINCREMENT keeps SQLite from reusing the _id of a deleted row.
         */
        fun createTable(db: Database, ifNotExists: Boolean) {
            db.execSQL(
                "CREATE TABLE " + (if (ifNotExists) "IF NOT EXISTS " else "") + "\"frequent_visit\" (" +
                        "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                        "\"title\" TEXT NOT NULL ," + // 1: title
                        "\"logo\" TEXT NOT NULL ," + // 2: logoUrl
                        "\"defLogoColor\" INTEGER NOT NULL DEFAULT 0 ," + // 3: defaultLogoColor
                        "\"url\" TEXT NOT NULL ," + // 4: url
                        "\"created\" INTEGER NOT NULL DEFAULT 0 ," + // 5: createdDate
                        "\"updDate\" INTEGER NOT NULL DEFAULT 0 ," + // 6: updateDate
                        "\"pos\" INTEGER NOT NULL DEFAULT 0 ," + // 7: position
                        "\"operation\" INTEGER NOT NULL DEFAULT 0 ," + // 8: operation
                        "\"isSq\" INTEGER NOT NULL DEFAULT 0 ," + // 10: isSq
                        "\"randomId\" INTEGER NOT NULL DEFAULT 0 );"
            ) // 9: randomId
        }
    }


}
