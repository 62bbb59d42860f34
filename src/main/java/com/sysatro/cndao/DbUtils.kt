/*
 * Schema migration and version bookkeeping over a Database, done with hand-built SQL strings.
 * migrate rebuilds each configured table in five steps: make sure the table exists, fill NULLs in
 * not-null columns, rename it to NAME_TEMP, recreate it with the current definition, then copy
 * matching columns back and drop the temp table. Each step runs over all configs before the next
 * step starts, so the step order matters. getTablesVersion and updateTablesVersion read and write
 * a single row whose column names are keys and whose values are integers.
 */
package com.sysatro.cndao

import android.database.Cursor
import android.text.TextUtils
import com.sysatro.cndao.database.Database
import com.sysatro.cndao.internal.DaoConfig
import java.util.ArrayList
import java.util.Hashtable

object DbUtils {
    /**
     * 通用的数据库升级方案
     *
     * @param db      database
     * @param configs Table config
     */
    fun migrate(db: Database, vararg configs: DaoConfig) {
        // The first pass uses ifNotExists so tables that are new in this schema exist before the
        // column checks and the rename; without it, renaming a missing table would fail.
        createAllTables(db, true, *configs)
        modifyNotNullValue(db, *configs)
        generateTempTables(db, *configs)
        // After the rename the original name is free, so this pass builds every table with its
        // current columns.
        createAllTables(db, true, *configs)
        restoreData(db, *configs)
    }

    private fun createAllTables(db: Database, ifNotExists: Boolean, vararg configs: DaoConfig) {
        if (configs.isNullOrEmpty()) return
        for (config in configs) {
            // A config without createTable aborts the migration with IllegalArgumentException,
            // even if earlier configs have already been handled.
            val createTable = config.createTable ?: throw IllegalArgumentException("createTable can not been null!!")
            createTable(db, ifNotExists)
        }
    }

    private fun modifyNotNullValue(db: Database, vararg configs: DaoConfig) {
        for (config in configs) {
            val tableName = config.tableName
            val columns = getColumns(db, tableName)
            for (i in config.properties.indices) {
                val columnName = config.properties[i].columnName
                // Only columns that already exist in the old table are updated; an UPDATE on a
                // missing column would fail.
                if (columns.contains(columnName)) {
                    if (isNotNull(config, config.properties[i])) {
                        // The default is embedded as a quoted literal: for column AGE with no
                        // default this gives UPDATE "T" SET "AGE" = '0' WHERE "AGE" IS NULL. It
                        // runs before the copy, so the rows then meet the new table's NOT NULL
                        // rules.
                        val updateSQL = "UPDATE \"$tableName\" SET \"$columnName\" = '" + getPropertyDefValueNotNull(config, config.properties[i]) + "' WHERE \"$columnName\" IS NULL;"
                        db.execSQL(updateSQL)
                    }
                }
            }
        }
    }

    private fun generateTempTables(db: Database, vararg configs: DaoConfig) {
        for (config in configs) {
            val tableName = config.tableName
            val tempTableName = config.tableName + "_TEMP"
            val dropSQL = "ALTER TABLE \"$tableName\" RENAME TO \"$tempTableName\";"
            db.execSQL(dropSQL)
        }
    }

    private fun getPropertyDefValueNotNull(config: DaoConfig, property: Property): String {
        val propertyDefValue = getPropertyDefValue(config, property)
        return if (propertyDefValue != null && !propertyDefValue.isEmpty()) {
            propertyDefValue
        } else "0"
    }

    private fun getPropertyDefValue(config: DaoConfig, property: Property): String? {
        val getPropertyDefValue = config.getPropertyDefValue
        return if (getPropertyDefValue != null) {
            getPropertyDefValue(property)
        } else {
            throw IllegalArgumentException("getPropertyDefValue can not been null!!")
        }
    }

    private fun restoreData(db: Database, vararg configs: DaoConfig) {
        for (config in configs) {
            val tableName = config.tableName
            val tempTableName = config.tableName + "_TEMP"
            val columns = getColumns(db, tempTableName)
            val properties = ArrayList<String>(config.properties.size)
            val propertiesSelect = ArrayList<String>(config.properties.size)

            for (i in config.properties.indices) {
                val columnName = config.properties[i].columnName
                // Columns still present in the temp table are copied by name.
                if (columns.contains(columnName)) {
                    properties.add("\"$columnName\"")
                    propertiesSelect.add("\"$columnName\"")
                } else if (isNotNull(config, config.properties[i]) && getPropertyDefValue(config, config.properties[i]) == null) {
                    //表有新字段
                    properties.add("\"$columnName\"")
                    // A new not-null column with no default gets a literal 0 so the INSERT meets
                    // the constraint. Other new columns are left out and get NULL or their
                    // declared default.
                    propertiesSelect.add("0 AS \"$columnName\"")
                }
            }

            // When no column qualifies, the INSERT is skipped but the temp table is still dropped,
            // so its rows are not copied.
            if (properties.size > 0) {
                val insertSQL = ("INSERT INTO \"" + tableName + "\" (" + TextUtils.join(",", properties) + ") SELECT "
                        + TextUtils.join(",", propertiesSelect) + " FROM \"" + tempTableName + "\";")
                db.execSQL(insertSQL)
            }
            val dropTableSQL = "DROP TABLE \"$tempTableName\""
            db.execSQL(dropTableSQL)
        }
    }

    private fun isNotNull(config: DaoConfig, property: Property): Boolean {
        val isNotNull = config.isPropertyNotNull
        return if (isNotNull != null) {
            isNotNull(property)
        } else {
            throw IllegalArgumentException("isPropertyNotNull can not been null!!")
        }
    }

    private fun getColumns(db: Database, tableName: String): List<String> {
        var columns: List<String>? = null
        var cursor: Cursor? = null
        try {
            // LIMIT 0 returns no rows, but the cursor still reports the column names.
            cursor = db.rawQuery("SELECT * FROM \"$tableName\" limit 0", null)
            if (null != cursor && cursor.columnCount > 0) {
                columns = cursor.columnNames.asList()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure, such as a missing table, yields an empty list, so callers treat every
            // column as absent.
            return ArrayList()
        } finally {
            cursor?.close()
        }
        return columns ?: ArrayList<String>()
    }

    /**
     * 获取表版本
     */
    fun getTablesVersion(db: Database, tableName: String): MutableMap<String, Int> {
        val tableVersion = Hashtable<String, Int>()
        var cursor: Cursor? = null
        try {
            cursor = db.rawQuery("SELECT * FROM \"$tableName\" limit 1", null)
            // Only the first row is read; when there are no rows the map stays empty.
            if (null != cursor && cursor.columnCount > 0 && cursor.moveToNext()) {
                val count = cursor.columnCount
                for (i in 0 until count) {
                    val cn = cursor.getColumnName(i)
                    tableVersion[cn] = cursor.getInt(i)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        return tableVersion
    }

    /**
     * 写入表版本信息
     */
    fun updateTablesVersion(db: Database, mapData: Map<String, Int>?, tableName: String) {
        // A null or empty map writes nothing.
        if (mapData != null && ! mapData.isEmpty()) {
            val properties = ArrayList<String>()
            val propertiesSelect = ArrayList<String>()
            for ((key, value) in mapData) {
                properties.add("\"$key\"")
                propertiesSelect.add("'$value'")
            }
            // For example, {"A"=2} gives INSERT OR REPLACE INTO "T" ("A") VALUES ('2'); keys are
            // quoted as identifiers and values as string literals.
            val insertSQL = "INSERT OR REPLACE INTO \"" + tableName + "\" (" + TextUtils.join(",", properties) + ") VALUES (" + TextUtils.join(",", propertiesSelect) + ");"
            db.execSQL(insertSQL)
        }
    }

}
