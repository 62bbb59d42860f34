package com.sysatro.cndao

import com.sysatro.busy.BusyTask
import com.sysatro.cndao.database.Database

/**
 * Holds the DAOs registered for the entities of the schema (one DAO per entity class).
 */
open class AbstractDaoSession(val database: Database) {
    /**
     * 当前SESSION的订阅Key
     */
    val msgCode = BusyTask.produceMsgCode()
    private val entityToDao: HashMap<Class<*>, AbstractDao<*, *>>

    /**
     * 登记实体类对应的DAO，完成关联
     */
    protected fun <T> registerDao(entityClass: Class<T>, dao: AbstractDao<T, *>) {
        entityToDao[entityClass] = dao
    }

    init {
        entityToDao = HashMap()
    }
}
