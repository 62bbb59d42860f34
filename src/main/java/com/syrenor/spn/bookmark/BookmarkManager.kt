/*
 * Stores and queries browser bookmarks and folders through the generated bookmark DAO, treating
 * any row whose operation is Delete as gone, so every read filters those rows out and every
 * removal just marks rows Delete. Folders form a tree: a child's parentId holds its folder's
 * randomId, and 0 means the top level. New or moved items get the largest position among their
 * live siblings plus Global.POSITION_INTERVAL, or 0 when the folder is empty. Callers pass in the
 * session; only addBookmark reports its result through a listener, and the other methods return it
 * directly.
 */
package com.syrenor.spn.bookmark

import android.content.Context
import com.syrenor.dao.gen.BookmarkModel
import com.syrenor.dao.gen.BookmarkModelDao
import com.syrenor.dao.gen.BrowserDaoSession
import com.syrenor.dao.gen.OperationType
import com.syrenor.spn.Global
import com.sysatro.busy.Busy
import com.sysatro.call.lifecycle
import com.sysatro.lifecycle.Lifecycle

object BookmarkManager {

    /**
     * Reports whether any live bookmark has exactly this url; limit(1) is enough because only
     * presence matters, and a null or empty result counts as not collected.
     */
    fun checkCollectState(session: BrowserDaoSession, context: Context, url: String, listener: CheckCollectStateListener) {
        val bookmarks = session.bookmarkModelDao.queryBuilder().where(
                BookmarkModelDao.Properties.url.eq(url),
                BookmarkModelDao.Properties.operation.notEq(OperationType.Delete.id)
        ).limit(1).list()
        listener.setState(context, url, bookmarks != null && bookmarks.isNotEmpty())
    }

    /**
     * Adds a top-level bookmark: the highest-positioned live top-level row is read first, and the
     * insert and the listener call are placed inside the map step of the chain built from
     * cnList().
     */
    fun addBookmark(session: BrowserDaoSession, context: Context, url: String, title: String, listener: CheckCollectStateListener) {
        session.bookmarkModelDao.queryBuilder()
                .where(BookmarkModelDao.Properties.parentId.eq(0),
                        BookmarkModelDao.Properties.operation.notEq(OperationType.Delete.id))
                .orderDesc(BookmarkModelDao.Properties.position).limit(1)
                .cnList().map { data: MutableList<BookmarkModel> ->
                    val model = BookmarkModel().apply {
                        this.title = title
                        this.isFolder = false
                        this.parentId = 0
                        this.url = url
                        this.createdDate = System.currentTimeMillis()
                        this.updateDate = System.currentTimeMillis()
                        // Places the new bookmark above its siblings; for example, if the top live
                        // row has position P, the new one gets P + Global.POSITION_INTERVAL, and
                        // an empty top level gives 0.
                        this.position = when (data.isEmpty()) {
                            true -> 0
                            false -> data.first().position + Global.POSITION_INTERVAL
                        }
                        this.operation = OperationType.Modify
                    }
                    // insert yields the new row id; an id of 0 is treated as failure.
                    val success = 0 != session.bookmarkModelDao.insert(model).toInt()
                    // The listener is handed to Busy.postUi rather than called directly, so the
                    // UI-side state update is posted from inside the map block.
                    Busy.postUi {
                        listener.setState(context, url, success)
                    }
                }.onAsync().lifecycle(Lifecycle().with(context)).param(null)
    }


    /**
     * Marks every live bookmark with this url as Delete in one transaction and returns how many
     * rows were marked, or 0 when none match; rows are kept, not removed.
     */
    fun deleteBookmarkByUrl(session: BrowserDaoSession, url: String): Int {
        val list = session.bookmarkModelDao.queryBuilder().where(
                BookmarkModelDao.Properties.url.eq(url),
                BookmarkModelDao.Properties.operation.notEq(OperationType.Delete.id)
        ).list()
        if (list != null && list.isNotEmpty()) {
            list.forEach {
                it.operation = OperationType.Delete
            }
            session.bookmarkModelDao.updateInTx(list)
            return list.size
        }
        return 0
    }


    /**
     * Soft-deletes each given item together with everything under it; the whole flattened set is
     * handed to cnUpdateInTx in a single call.
     */
    fun deleteAllIncludeChildren(session: BrowserDaoSession, infos: ArrayList<BookmarkModel>) {
        val same = ArrayList<BookmarkModel>()
        infos.forEach {
            same.addAll(getFolderAndChildrenModel(session, it))
        }
        same.forEach {
            it.operation = OperationType.Delete
        }

        session.bookmarkModelDao.cnUpdateInTx().param(same)
    }

    /**
     * Lists the live direct children of the folder whose randomId is id, highest position first.
     */
    private fun getBookmarks(session: BrowserDaoSession, id: Long): MutableList<BookmarkModel> {
        return session.bookmarkModelDao.queryBuilder().where(
                BookmarkModelDao.Properties.parentId.eq(id),
                BookmarkModelDao.Properties.operation.notEq(OperationType.Delete.id)
        ).orderDesc(BookmarkModelDao.Properties.position).list()
    }

    /**
     * Walks the tree depth-first: the item comes first, then each child's subtree, recursing only
     * into folders, because children point at a folder's randomId rather than its id.
     */
    private fun getFolderAndChildrenModel(session: BrowserDaoSession, model: BookmarkModel): ArrayList<BookmarkModel> {
        val subSet = ArrayList<BookmarkModel>()
        subSet.add(model)
        if (model.isFolder) {
            getBookmarks(session, model.randomId).forEach {
                subSet.addAll(getFolderAndChildrenModel(session, it))
            }
        }
        return subSet
    }

    /**
     * Looks up a live folder by randomId, the key that children store in parentId.
     */
    fun getBookmarkParentFolderById(session: BrowserDaoSession, parentId: Long): BookmarkModel? {
        return session.bookmarkModelDao.queryBuilder()
                .where(BookmarkModelDao.Properties.operation.notEq(OperationType.Delete.id))
                .where(BookmarkModelDao.Properties.randomId.eq(parentId))
                .where(BookmarkModelDao.Properties.isFolder.eq(true)).unique()
    }

    /**
     * Unlike the parent lookups, this matches the primary key id, not randomId.
     */
    fun getBookmarkById(session: BrowserDaoSession, mParentId: Long): BookmarkModel? {
        return session.bookmarkModelDao.queryBuilder()
                .where(BookmarkModelDao.Properties.operation.notEq(OperationType.Delete.id))
                .where(BookmarkModelDao.Properties.id.eq(mParentId))
                .unique()
    }

    /**
     * Ids with no live row are skipped, so the result can be shorter than ids and follows their
     * order.
     */
    fun getBookmarkByIds(session: BrowserDaoSession, ids: ArrayList<Long>): ArrayList<BookmarkModel> {
        val list = ArrayList<BookmarkModel>()
        ids.forEach {
            val model = session.bookmarkModelDao.queryBuilder()
                    .where(BookmarkModelDao.Properties.id.eq(it))
                    .where(BookmarkModelDao.Properties.operation.notEq(OperationType.Delete.id))
                    .unique()
            model?.let {
                list.add(it)
            }
        }
        return list
    }


    /**
     * Finds the live parent folder by randomId and returns that folder's parentTitle field, or
     * null when no such folder exists.
     */
    fun queryParentFolderTitle(session: BrowserDaoSession, info: BookmarkModel): String? {
        val parentModel = session.bookmarkModelDao.queryBuilder()
                .where(BookmarkModelDao.Properties.operation.notEq(OperationType.Delete.id))
                .where(BookmarkModelDao.Properties.randomId.eq(info.parentId))
                .where(BookmarkModelDao.Properties.isFolder.eq(true))
                .unique()
        return parentModel?.parentTitle
    }

    /**
     * Saves new url, title and parent for a bookmark and returns the value of dao update; position
     * is recomputed only when the parent changes, so edits in place keep the current order.
     */
    fun updateBookmark(session: BrowserDaoSession, model: BookmarkModel, url: String, title: String, checkedParentId: Long): Int {
        if (checkedParentId != model.parentId) {
            // Takes the highest-positioned live sibling in the target folder, so a moved item
            // lands on top, or at 0 in an empty folder.
            val bookmarkModel = session.bookmarkModelDao.queryBuilder()
                    .where(BookmarkModelDao.Properties.operation.notEq(OperationType.Delete.id))
                    .where(BookmarkModelDao.Properties.parentId.eq(checkedParentId))
                    .orderDesc(BookmarkModelDao.Properties.position)
                    .limit(1)
                    .unique()
            if (bookmarkModel == null) {
                model.position = 0
            } else {
                model.position = bookmarkModel.position + Global.POSITION_INTERVAL
            }
        }
        model.title = title
        model.url = url
        model.parentId = checkedParentId
        model.updateDate = System.currentTimeMillis()
        model.operation = OperationType.Modify
        val result = session.bookmarkModelDao.update(model)
        return result
    }

    /**
     * Returns 2 when a live folder with modifyTitle already sits under checkedParentId, 1 when the
     * update changed a row and 0 when it did not.
     */
    fun updateFolder(session: BrowserDaoSession, info: BookmarkModel, modifyTitle: String, checkedParentId: Long): Int {
        var result: Int
        val checkRepeatHolder = session.bookmarkModelDao.queryBuilder()
                .where(BookmarkModelDao.Properties.operation.notEq(OperationType.Delete.id))
                .where(BookmarkModelDao.Properties.title.eq(modifyTitle))
                .where(BookmarkModelDao.Properties.parentId.eq(checkedParentId))
                .where(BookmarkModelDao.Properties.isFolder.eq(true))
                .unique()
        if (checkRepeatHolder != null) {
            result = 2
        } else {
            info.title = modifyTitle
            // The parentId is assigned before the sibling query because that query filters on
            // info.parentId.
            if (info.parentId != checkedParentId) {
                info.parentId = checkedParentId
                val bookmarkParentHolder = session.bookmarkModelDao.queryBuilder()
                        .where(BookmarkModelDao.Properties.operation.notEq(OperationType.Delete.id))
                        .where(BookmarkModelDao.Properties.parentId.eq(info.parentId))
                        .orderDesc(BookmarkModelDao.Properties.position)
                        .limit(1)
                        .unique()
                if (bookmarkParentHolder == null) {
                    info.position = 0
                } else {
                    info.position = bookmarkParentHolder.position + Global.POSITION_INTERVAL
                }
            }
            info.updateDate = System.currentTimeMillis()
            info.operation = OperationType.Modify
            val r = session.bookmarkModelDao.update(info)
            result = if (r == 0) 0 else 1
        }
        return result
    }

    /**
     * Returns 2 when info already has an id or a live folder with that title exists under
     * checkedParentId, 1 when the insert yields a nonzero row id and 0 otherwise.
     */
    fun createNewFolder(session: BrowserDaoSession, info: BookmarkModel, modifyTitle: String, checkedParentId: Long): Int {
        var result: Int
        if (info.id != null) {
            result = 2
        } else {
            val checkRepeatHolder = session.bookmarkModelDao.queryBuilder()
                    .where(BookmarkModelDao.Properties.title.eq(modifyTitle))
                    .where(BookmarkModelDao.Properties.parentId.eq(checkedParentId))
                    .where(BookmarkModelDao.Properties.isFolder.eq(true))
                    .where(BookmarkModelDao.Properties.operation.notEq(OperationType.Delete.id))
                    .unique()
            if (checkRepeatHolder == null) {
                info.parentId = checkedParentId
                // Uses the same top-of-folder position rule as addBookmark, but within
                // checkedParentId instead of the top level.
                val bookmarkHolder = session.bookmarkModelDao.queryBuilder()
                        .where(BookmarkModelDao.Properties.parentId.eq(info.parentId),
                                BookmarkModelDao.Properties.operation.notEq(OperationType.Delete.id))
                        .orderDesc(BookmarkModelDao.Properties.position)
                        .limit(1)
                        .unique()
                if (bookmarkHolder == null) {
                    info.position = 0
                } else {
                    info.position = bookmarkHolder.position + Global.POSITION_INTERVAL
                }
                info.title = modifyTitle
                info.isFolder = true
                info.parentId = info.parentId
                info.createdDate = System.currentTimeMillis()
                info.updateDate = System.currentTimeMillis()
                info.operation = OperationType.Modify
                val r = session.bookmarkModelDao.insert(info).toInt()
                result = if (r == 0) 0 else 1
            } else {
                result = 2
            }
        }
        return result
    }

    /**
     * Counts how many live folders sit on the chain from the folder whose randomId is id up to the
     * top level; for example, folder A inside folder B, where B's parentId is 0, gives 2, and an
     * id that matches no live folder gives 0.
     */
    fun queryInfoParentLevel(session: BrowserDaoSession, id: Long): Int {
        var result = 0
        val parentModel = session.bookmarkModelDao.queryBuilder()
                .where(BookmarkModelDao.Properties.operation.notEq(OperationType.Delete.id))
                .where(BookmarkModelDao.Properties.randomId.eq(id))
                .where(BookmarkModelDao.Properties.isFolder.eq(true))
                .unique()
        if (parentModel != null) {
            // Recursion stops at a parentId of 0; a parent randomId that matches no live folder
            // also ends the chain by contributing 0.
            if (parentModel.parentId != 0L) {
                val parentDeep = queryInfoParentLevel(session, parentModel.parentId)
                result = 1 + parentDeep
            } else {
                result = 1
            }
        }
        return result
    }

    /**
     * True when a live folder with this randomId exists; the createdDate ordering does not affect
     * the result.
     */
    fun queryFolderDesc(session: BrowserDaoSession, parentId: Long): Boolean {
        val query = session.bookmarkModelDao.queryBuilder()
                .where(BookmarkModelDao.Properties.operation.notEq(OperationType.Delete.id))
                .where(BookmarkModelDao.Properties.isFolder.eq(true))
                .where(BookmarkModelDao.Properties.randomId.eq(parentId))
                .orderDesc(BookmarkModelDao.Properties.createdDate)
                .list()
        return !query.isEmpty()
    }

    /**
     * Returns the highest position among live children of checkedParentId, or 0 when the folder
     * has none, which is also the position the other methods give an item placed in an empty
     * folder.
     */
    fun findMaxPositionInFolder(session: BrowserDaoSession, checkedParentId: Long): Int {
        val model = session.bookmarkModelDao.queryBuilder()
                .where(BookmarkModelDao.Properties.parentId.eq(checkedParentId),
                        BookmarkModelDao.Properties.operation.notEq(OperationType.Delete.id))
                .orderDesc(BookmarkModelDao.Properties.position)
                .limit(1)
                .unique()
        return model?.position ?: 0
    }

    /**
     * Receives the collected state for a url: from checkCollectState it reports whether the url is
     * bookmarked, and from addBookmark whether the insert succeeded.
     */
    interface CheckCollectStateListener {
        fun setState(context: Context, url: String, collected: Boolean)
    }
}
