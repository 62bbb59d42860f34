/*
 * Works on the browser database through the DaoUtils session. It covers history rows updated by
 * URL and then cleared, and bookmarks added and deleted with a collect-state listener. It also
 * covers grid sites inserted twice and loaded back, and a search-word query observer. A second
 * test writes an old-schema database file and checks that opening it through BrowserDaoMaster
 * keeps its history row.
 */
package com.syrenor.dao

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import com.syrenor.dao.gen.*
import com.syrenor.spn.BrowserCleanHelper
import com.syrenor.spn.bookmark.BookmarkManager
import com.syrenor.spn.history.HistoryManager
import com.syrenor.spn.home.gridsite.GridSiteUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BrowserDbJobTest {

    /**
     * Polls for at most 5 s, idling the main looper and sleeping 10 ms each round. On timeout it
     * returns quietly and leaves the failure to the next assertion.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
    }

    @Test
    fun historyBookmarksGridSitesAndSearchWords() {
        val app = RuntimeEnvironment.getApplication()
        val session = DaoUtils.getSpnSession()
        val u = "http://127.0.0.1/"
        HistoryManager.updateVisitedHistory("${u}a", "A", null)
        // A second visit to the same URL leaves one row carrying the newer title "A2".
        HistoryManager.updateVisitedHistory("${u}a", "A2", null)
        assertEquals(listOf("A2"), session.historyModelDao.queryBuilder()
            .where(HistoryModelDao.Properties.url.eq("${u}a")).list().map { it.title })
        BrowserCleanHelper.clearHistoryRecord(app)
        assertEquals(0L, session.historyModelDao.queryBuilder().count())

        val states = ArrayList<Boolean>()
        val listener = object : BookmarkManager.CheckCollectStateListener {
            override fun setState(context: Context, url: String, collected: Boolean) { states.add(collected) }
        }
        BookmarkManager.addBookmark(session, app, "${u}b", "B", listener)
        // addBookmark reports asynchronously, so the test waits for the first state before
        // deleting.
        waitFor { states.isNotEmpty() }
        // The delete returns the number of rows removed: one.
        assertEquals(1, BookmarkManager.deleteBookmarkByUrl(session, "${u}b"))
        BookmarkManager.checkCollectState(session, app, "${u}b", listener)
        // true from adding, then false from the check after deletion.
        assertEquals(listOf(true, false), states)

        val added = ArrayList<Any>()
        val site = GridSiteModel().apply { title = "G"; url = "${u}g" }
        // The same site goes through cnInsert twice. The results are in the list before the next
        // line runs, first Success and then Existed.
        repeat(2) { GridSiteUtils.cnInsert(session).map { added.add(it) }.param(site) }
        assertEquals(listOf(GridSiteUtils.AddResult.Success, GridSiteUtils.AddResult.Existed), added)
        var sites: List<GridSiteModel>? = null
        // Loading delivers its list later, hence the wait on sites.
        GridSiteUtils.loadAllModels(session).map { sites = it }.param(Unit)
        waitFor { sites != null }
        // Two inserts of the same URL leave exactly one row.
        assertEquals(1, sites!!.count { it.url == "${u}g" })

        // A change reaches an observer registered on the DaoUtils session (emptied first: an earlier test in this JVM may have left words).
        session.searchWordModelDao.cnDeleteAll().param(null)
        // The delete chain may finish asynchronously, so the test waits until the table reads
        // empty.
        waitFor { session.searchWordModelDao.queryBuilder().count() == 0L }
        val shown = ArrayList<String>()
        // initQuery supplies the query the observer watches. changed receives added, updated and
        // removed rows, and only the added and removed titles are recorded here.
        session.searchWordModelDao.addObserver(object : SearchWordModelDao.QueryObserver() {
            override fun initQuery() = DaoUtils.getSpnSession().searchWordModelDao.queryBuilder().cnList()
            override fun changed(added: List<SearchWordModel>, updated: List<SearchWordModel>, removed: List<SearchWordModel>) {
                shown.add("${added.map { it.title }} ${removed.map { it.title }}")
            }
        })
        session.searchWordModelDao.cnSave().param(SearchWordModel().apply { title = "w"; url = ""; type = SearchWordModel.Type.Word })
        BrowserCleanHelper.clearInputRecord()
        waitFor { shown.size >= 3 }
        // The first entry is the initial result on the empty table. The save then adds "w" and
        // clearInputRecord removes it.
        assertEquals(listOf("[] []", "[w] []", "[] [w]"), shown)
    }

    @Test
    fun anOlderBrowserDbIsMigratedKeepingItsRows() {
        val app = RuntimeEnvironment.getApplication()
        val file = app.getDatabasePath("browser_v1.db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).apply {
            execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT NOT NULL, date INTEGER NOT NULL DEFAULT 0)")
            execSQL("INSERT INTO history (url, date) VALUES ('http://127.0.0.1/old', 5)")
            execSQL("CREATE TABLE tables_version (_id INTEGER PRIMARY KEY AUTOINCREMENT, history INTEGER NOT NULL DEFAULT 0)")
            execSQL("INSERT INTO tables_version (history) VALUES (0)")
            // Sets the file's SQLite user_version to 201, the schema version the opening helper
            // upgrades from.
            version = 201
            close()
        }
        val session = BrowserDaoMaster.newDevSession(app)
        val rows = session.historyModelDao.queryBuilder().list()
        assertEquals(listOf("http://127.0.0.1/old"), rows.map { it.url })
        // The old date column's value comes back as updateDate.
        assertEquals(5L, rows[0].updateDate)
        // Counting bookmarks works only if the table exists after the upgrade; it is empty.
        assertEquals(0L, session.bookmarkModelDao.queryBuilder().count())
    }
}
