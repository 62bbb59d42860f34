/*
 * A single-field form whose mode comes from an int extra. In folder mode it checks a name and
 * hands it back as the activity result. In site mode it also needs an address, picks a database
 * session and inserts a GridSiteModel into it. The name is checked first in both modes, and the
 * address field is hidden in folder mode.
 */
package com.syrenor.spn.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import browser.privatebrowser.webbrowser.videodownloader.R
import com.syrenor.dao.DaoUtils
import com.syrenor.dao.gen.GridSiteModel
import com.syrenor.spn.TxActivity
import com.syrenor.spn.home.gridsite.GridSiteUtils
import com.syrenor.spn.ui.TitleLayout
import com.syrenor.spn.ui.ToastUtil

/**
 * A one-field edit screen chosen by the extra "key_edit_type": 32 names a new folder under
 * "key_download_folder_parent_name" and returns it as "folderName"; 128 adds a site (title and
 * url) to the home grid of the session whose hash is "option_session_hash_code".
 */
class SpnEditActivity : TxActivity() {
    /**
     * Stays 0 when the extra is missing; any value other than 32 takes the add-site path.
     */
    private var editType = 0
    private lateinit var nameEdit: EditText
    private lateinit var urlEdit: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_spn_edit)
        editType = intent.getIntExtra("key_edit_type", 0)
        nameEdit = findViewById(R.id.edit_name)
        urlEdit = findViewById(R.id.edit_url)
        val titleLayout = findViewById<TitleLayout>(R.id.title_bar)
        val tip = findViewById<TextView>(R.id.edit_tip)
        if (editType == 32) {
            titleLayout.setTitle(getString(R.string.edit_new_folder))
            tip.text = intent.getStringExtra("key_download_folder_parent_name") ?: ""
            urlEdit.visibility = View.GONE
        } else {
            titleLayout.setTitle(getString(R.string.edit_add_site))
            tip.visibility = View.GONE
        }
        titleLayout.setTitleConfirm(R.drawable.abc_common_finish_d)
        titleLayout.setBackClickListener { finish() }
        titleLayout.setConfirmClickListener { confirm() }
    }

    private fun confirm() {
        val name = nameEdit.text.toString().trim()
        // The input is trimmed first, so a name of only spaces counts as empty and keeps the
        // screen open.
        if (name.isEmpty()) {
            ToastUtil.show(this, getString(R.string.edit_name_empty))
            return
        }
        if (editType == 32) {
            // No folder is made here; the caller gets only the trimmed name.
            setResult(RESULT_OK, Intent().putExtra("folderName", name))
            finish()
            return
        }
        val url = urlEdit.text.toString().trim()
        if (url.isEmpty()) {
            ToastUtil.show(this, getString(R.string.edit_url_empty))
            return
        }
        val defSession = DaoUtils.getSpnSession()
        // A missing hash defaults to the default session's own hash, so it selects that session;
        // any other value selects the current user's session instead.
        val session = if (intent.getIntExtra("option_session_hash_code", defSession.hashCode()) == defSession.hashCode()) {
            defSession
        } else {
            DaoUtils.getCurUserSpnSession()
        }
        val model = GridSiteModel()
        model.title = name
        model.url = url
        GridSiteUtils.cnInsert(session)
            .map { finish() }
            .onMain()
            .param(model)
    }
}
