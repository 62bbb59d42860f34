/*
 * Abstract base that keeps a Database and a private schema version.
 */
package com.sysatro.cndao

import com.sysatro.cndao.database.Database

abstract class AbstractDaoMaster(val database: Database, private val schemaVersion: Int)
