package com.syrenor.spn.history

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.syrenor.dao.DaoUtils
import com.syrenor.dao.gen.HistoryModel
import com.syrenor.dao.gen.HistoryModelDao
import com.syrenor.spn.private_.PrivateModeManager
import com.syrenor.spn.settings.MainPreference
import java.io.ByteArrayOutputStream

/**
 * The browsing history: one row per visited address, with its title and site icon. Nothing is kept
 * in private mode or while tracing is off.
 */
object HistoryManager {

    /** Records a visit, or refreshes the row of the address: a newer title or icon replaces the old one. */
    fun updateVisitedHistory(url: String?, title: String?, icon: Bitmap?) {
        // Nothing is written for an empty address, in private mode, or while tracing is off.
        if (url.isNullOrEmpty()) return
        if (!MainPreference.tracing || PrivateModeManager.instanse.isPrivateMode()) return
        val dao = DaoUtils.getSpnSession().historyModelDao
        dao.queryBuilder().where(HistoryModelDao.Properties.url.eq(url)).limit(1).cnList().map { cur: List<HistoryModel> ->
            val now = System.currentTimeMillis()
            // A new row gets createdDate once. updateDate is set on every visit.
            val model = if (cur.isNotEmpty()) cur[0] else HistoryModel().also {
                it.url = url
                it.createdDate = now
            }
            // An empty title or a null icon keeps the stored one.
            if (!title.isNullOrEmpty()) model.title = title
            if (icon != null) {
                val out = ByteArrayOutputStream()
                // PNG is lossless, so the quality of 100 has no effect.
                icon.compress(Bitmap.CompressFormat.PNG, 100, out)
                model.logoByte = out.toByteArray()
            }
            model.updateDate = now
            model
        }.map(dao.cnSave()).param(null)
    }

    /**
     * The icon kept with the address; with anyPageOfHost, the icon of the latest visited page of the
     * same host will do when the address itself has none. Runs the query on the calling thread.
     */
    fun getHistoryBitmap(url: String, anyPageOfHost: Boolean): Bitmap? {
        val dao = DaoUtils.getSpnSession().historyModelDao
        val exact = dao.queryBuilder().where(HistoryModelDao.Properties.url.eq(url)).limit(1).list()
        var logo = exact.firstOrNull()?.logoByte
        if (logo == null && anyPageOfHost) {
            val host = Uri.parse(url).host ?: return null
            logo = dao.queryBuilder().where(HistoryModelDao.Properties.url.like("%://$host/%"))
                .orderDesc(HistoryModelDao.Properties.updateDate).list()
                .firstOrNull { it.logoByte != null }?.logoByte
        }
        return logo?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
    }
}
