package com.syrenor.dao.gen

import android.database.sqlite.SQLiteDatabase
import com.sysatro.cndao.query.WhereCondition
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DownloadDaoTest {

    private fun running(title: String, sourceFlag: Int) = DownloadItemData().apply {
        setTitle(title)
        setUrl("http://127.0.0.1/$title")
        setParentFolder("/sdcard/Download")
        setStatus(DownloadItemData.Status.Running)
        setSourceFlag(sourceFlag)
        setSupportReDownload(false)
    }

    @Test
    fun downloadRowIsWrittenFoundUpdatedAndDeletedAndObserversAreTold() {
        val dao = DownloadDaoMaster.newDevSession(RuntimeEnvironment.getApplication()).downloadItemDataDao
        val told = ArrayList<String>()
        dao.addObserver(object : DownloadItemDataDao.DaoObserver() {
            override fun insert(entities: List<DownloadItemData>) { told.add("insert " + entities[0].getTitle()) }
            override fun update(entities: List<DownloadItemData>) { told.add("update " + entities[0].getTitle()) }
            override fun delete(keys: List<Long>) { told.add("delete " + keys[0]) }
        })
        val item = running("a.mp4", -1)
        dao.cnInsert().param(item)
        dao.cnInsert().param(running("b.mp4", 0))
        val id = item.getId()!!

        val found = dao.queryBuilder()
            .where(DownloadItemDataDao.Properties.status.eq(DownloadItemData.Status.Running.id)
                .and(WhereCondition.PropertyCondition(DownloadItemDataDao.Properties.sourceFlag, " < 0 ")))
            .list()
        assertEquals(listOf(id), found.map { it.getId() })
        assertSame(item, found[0])
        assertEquals(false, found[0].getSupportReDownload())

        item.setStatus(DownloadItemData.Status.Succeeded)
        item.setTitle("a (2).mp4")
        dao.cnUpdate().param(item)
        // A new session reads the row from the file, not from the identity scope.
        val stored = DownloadDaoMaster.newDevSession(RuntimeEnvironment.getApplication()).downloadItemDataDao
            .queryBuilder().where(DownloadItemDataDao.Properties.id.eq(id)).unique()!!
        assertEquals("a (2).mp4", stored.getTitle())
        assertEquals(DownloadItemData.Status.Succeeded, stored.getStatus())
        assertEquals("http://127.0.0.1/a.mp4", stored.getUrl())

        dao.cnDelete().param(item)
        assertNull(dao.queryBuilder().where(DownloadItemDataDao.Properties.id.eq(id)).unique())
        assertEquals(1, dao.queryBuilder().count())
        assertEquals(listOf("insert a.mp4", "insert b.mp4", "update a (2).mp4", "delete $id"), told)
    }

    @Test
    fun anOlderDownloadTableIsMigratedKeepingItsRows() {
        val app = RuntimeEnvironment.getApplication()
        val file = app.getDatabasePath("download_v12.db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).apply {
            execSQL("CREATE TABLE \"download_data\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"title\" TEXT,\"uri\" TEXT,\"status\" INTEGER DEFAULT 1 ,\"parentFolder\" TEXT)")
            execSQL("INSERT INTO \"download_data\" (\"title\",\"uri\",\"status\",\"parentFolder\") VALUES ('old.mp4','http://127.0.0.1/old.mp4',8,'/sdcard/Download')")
            execSQL("CREATE TABLE \"tables_version\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"download_data\" INTEGER NOT NULL DEFAULT 0 )")
            execSQL("INSERT INTO \"tables_version\" (\"download_data\") VALUES (10)")
            version = 10
            close()
        }
        val rows = DownloadDaoMaster.newDevSession(app).downloadItemDataDao.queryBuilder().list()
        assertEquals(1, rows.size)
        assertEquals("old.mp4", rows[0].getTitle())
        assertEquals(DownloadItemData.Status.Succeeded, rows[0].getStatus())
        assertEquals("http://127.0.0.1/old.mp4", rows[0].getUrl())
        assertEquals(0, rows[0].getOkTaskId())
        assertEquals("webpage", rows[0].getCaller())
    }
}
