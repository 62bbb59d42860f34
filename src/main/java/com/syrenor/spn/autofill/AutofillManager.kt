/*
 * Stores login credentials per sign-on realm in a database and uses them to fill web password
 * forms. A rendered form gets the stored entry for its realm or is cancelled, while a submitted
 * form with a new or changed entry opens a save-or-replace dialog whose confirm button writes it.
 * init must run first.
 */
package com.syrenor.spn.autofill

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.syrenor.base.util.DensityUtil
import com.syrenor.spn.ui.CustomDialog
import com.syrenor.videoplayer.R
import com.sysatro.busy.Busy
import com.tx.webkit.extension.WebViewExtensionClient

object AutofillManager {
    private const val LOGIN_AUTH_DATABASE_FILE = "vpn_login_auth.db"

    /**
     * Stays null until init runs, and every use is a safe call, so before then nothing is stored
     * and every rendered form is cancelled.
     */
    private var mDatabase: LoginAuthDatabase? = null

    fun init(context: Context) {
        mDatabase = LoginAuthDatabase.newInstance(context, LOGIN_AUTH_DATABASE_FILE)
    }

    fun onPasswordFormRendered(signon_realm: String, handler: WebViewExtensionClient.PasswordFormHandler) {
        val item = mDatabase?.getLoginAuthItem(signon_realm)
        if (item != null)
            handler.proceed(item.mUsernameValue, item.mPasswordValue, null)
        else
            handler.cancel()
    }

    fun onPasswordFormSubmitted(context: Context, signonRealm: String?,
                                usernameElement: String?, usernameValue: String?,
                                passwordElement: String?, passwordValue: String?) {
        if (!TextUtils.isEmpty(signonRealm) && !TextUtils.isEmpty(passwordElement)
            && !TextUtils.isEmpty(passwordValue)) {
            // A context that is not an Activity skips the prompt, so nothing is saved.
            if (context is Activity) {
                val newItem = LoginAuthItem(signonRealm, usernameElement, passwordElement,
                    usernameValue, passwordValue)
                if (!newItem.isValid())
                    return

                var hasOldItemExisted = false
                val oldItem = mDatabase?.getLoginAuthItem(signonRealm)
                if (oldItem != null) {
                    // An identical stored entry means there is nothing to save, so no prompt
                    // appears; a different one switches the title to the replace text.
                    if (oldItem.isSame(newItem))
                        return
                    else
                        hasOldItemExisted = true
                }

                val dialog = CustomDialog(context).apply {
                    setCustomMargin(topMargin = DensityUtil.dip2px(context, 20f))
                    setTitle(context.getString(if (hasOldItemExisted) R.string.replace_account_info else R.string.save_account_info))
                    setNegativeButton(R.string.dialog_cancel) { dismiss() }

                    setPositiveButton(R.string.dialog_save) {
                        // If the write throws, the trace is printed and dismiss is never reached,
                        // so the dialog stays open.
                        try {
                            mDatabase?.setLoginUsernamePassword(newItem)
                            dismiss()
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    }
                }
                Busy.postUi(500, context) {
                    dialog?.showOnce("path_select_alert")
                }
            }
        }
    }

    fun clearAllAccount() {
        mDatabase?.clearLoginUsernamePassword()
    }
}
