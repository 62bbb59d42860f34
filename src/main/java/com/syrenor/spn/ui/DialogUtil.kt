/*
 * Builds the app's dialogs and wires their buttons to side effects. The geolocation prompt sends
 * its result to a web-page geolocation callback, and on allow it first requests the OS location
 * permissions. The VPN dialogs log analytics events and start the VPN aimed at MainActivity.
 * External-protocol links from web pages are parsed into a restricted intent, then shown either as
 * a dial prompt or as an open-app prompt. The video check may flip a stored preference before
 * calling back.
 */
package com.syrenor.spn.ui

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.telephony.PhoneNumberUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.syrenor.base.permissions.PermissionsManager
import com.syrenor.base.permissions.PermissionsResultAction
import com.syrenor.base.util.DensityUtil
import com.syrenor.spn.Global
import com.syrenor.spn.MainActivity
import com.syrenor.spn.settings.MainPreference
import com.syrenor.spn.ui.CommonDialogPopupMenu.OptionInfo
import com.syrenor.spn.ui.CommonDialogPopupMenu.OptionSelectChangedListener
import com.syrenor.spn.ui.CommonDialogPopupMenu.PositiveOptionListenr
import com.syrenor.spn.ui.CommonDialogPopupMenu.PositiveType
import com.syrenor.spn.vpn.VpnManager
import com.syrenor.videoplayer.R
import com.common.unit.FlurryUtil
import com.common.unit.util.ResourceUtils
import com.tx.webkit.GeolocationPermissions
import java.net.URISyntaxException
import us.zaltemex.common.utils.MMKVUtils

object DialogUtil {
    fun createGeolocationPermissionsDialog(
        context: Activity,
        origin: String,
        callback: GeolocationPermissions.Callback
    ): CustomDialog {
        val originUri: Uri = Uri.parse(origin)
        var shortOrigin: String?
        shortOrigin = if ("http" == originUri.scheme) origin.substring(7) else origin

        val dialog: CustomDialog = CustomDialog(context)
        dialog.setTitle(context.getResources().getString(R.string.geolocation_permissions_prompt_title))
        dialog.addContentView(R.layout.custom_dialog_geolocation_promote)
        dialog.setCustomMargin(topMargin = DensityUtil.dip2px(context, 20f))
        val tip: TextView = dialog.findViewById(R.id.tip)
        tip.setText(
            context.getResources()
                .getString(R.string.geolocation_permissions_prompt_message1, shortOrigin)
        )

        val cbx: CheckBox = dialog.findViewById(R.id.checkbox)
        // Starts checked, so by default the answer is passed to the callback with its remember
        // argument set to true.
        cbx.setChecked(true)
        // Tapping anywhere in the remember row toggles the checkbox, not just the box itself.
        dialog.findViewById<View>(R.id.remember_area).setOnClickListener(View.OnClickListener {
            cbx.setChecked(
                !cbx.isChecked()
            )
        })

        dialog.setPositiveButton(
            R.string.geolocation_permissions_prompt_allow,
            {
                // The dialog closes before the OS permission request, so the callback runs later
                // from the permission result rather than from this click.
                dismiss()
                PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(
                    context, arrayOf(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ),
                    object : PermissionsResultAction() {
                        override fun onGranted() {
                            // The checkbox is read when the result arrives, not when allow was
                            // tapped.
                            callback.invoke(origin, true, cbx.isChecked)
                        }

                        // Any denied location permission reports a refusal for the origin.
                        override fun onDenied(permission: String) {
                            callback.invoke(origin, false, cbx.isChecked)
                        }
                    })
            })

        dialog
            .setNegativeButton(R.string.geolocation_permissions_prompt_dont_allow,
                {
                    callback.invoke(origin, false, cbx.isChecked())
                    dismiss()
                })

        // Back reports a refusal, then returns false so the default key handling still runs and
        // can cancel the dialog.
        dialog.setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
            if (KeyEvent.KEYCODE_BACK == keyCode) {
                callback.invoke(origin, false, cbx.isChecked())
            }
            false
        })

        return dialog
    }

    fun createVpnGuideDialog(context: Activity): AlertDialog {
        // Logs the display event before the dialog exists, so it counts creation, not actual
        // showing.
        FlurryUtil.logEvent("dl_vpn_404_diaplay")
        val builder: AlertDialog.Builder = AlertDialog.Builder(context, R.style.dialog)
        val inflater = LayoutInflater.from(context)
        // Inflated with no parent; the builder attaches the view through setView.
        val view = inflater.inflate(R.layout.dialog_vpn_guide, null)
        builder.setView(view)
        val dialog = builder.create()
        // Safe calls mean a layout without this view just gets no listener instead of crashing.
        view.findViewById<View>(R.id.iv_close)?.setOnClickListener {
            FlurryUtil.logEvent("dl_vpn_404_cancel")
            dialog.dismiss()
        }
        view.findViewById<View>(R.id.tv_connect)?.setOnClickListener {
            // Connect starts the VPN and then stores in MMKV that the user has used the VPN,
            // before closing the dialog.
            FlurryUtil.logEvent("dl_vpn_404_connect")
            VpnManager.getInstance()
                .startVpn(context, MainActivity::class.java, true)
            MMKVUtils.putBoolean(VpnManager.getInstance().KEY_USERED_VPN, true)
            dialog.dismiss()
        }
        return dialog
    }

    fun createVpnErrorDialog(context: Activity): AlertDialog {
        // Uses the same event names and layout as createVpnGuideDialog; only the body text
        // differs.
        FlurryUtil.logEvent("dl_vpn_404_diaplay")
        val builder: AlertDialog.Builder = AlertDialog.Builder(context, R.style.dialog)
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.dialog_vpn_guide, null)
        builder.setView(view)
        // Unlike the button lookups, this one has no null check, so the layout must contain
        // R.id.text.
        val text = view.findViewById<TextView>(R.id.text)
        text.text = ResourceUtils.readStrResToStr(
            context,
            R.string.vpn_guide
        )
        val dialog = builder.create()
        view.findViewById<View>(R.id.iv_close)?.setOnClickListener {
            FlurryUtil.logEvent("dl_vpn_404_cancel")
            dialog.dismiss()
        }
        view.findViewById<View>(R.id.tv_connect)?.setOnClickListener {
            FlurryUtil.logEvent("dl_vpn_404_connect")
            VpnManager.getInstance()
                .startVpn(context, MainActivity::class.java, true)
            MMKVUtils.putBoolean(VpnManager.getInstance().KEY_USERED_VPN, true)
            dialog.dismiss()
        }
        return dialog
    }

    fun starVpnErrorDialog(context: Activity, host: String): AlertDialog {
        // The host is attached to every event of this dialog under the "service" parameter.
        FlurryUtil.logEvent("dl_vpn_connect_manual_fail", "service", host)
        val builder: AlertDialog.Builder = AlertDialog.Builder(context, R.style.dialog)
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.dialog_vpn_starterror, null)
        builder.setView(view)
        val dialog = builder.create()
        view.findViewById<View>(R.id.cancel_tv)?.setOnClickListener {
            FlurryUtil.logEvent(
                "dl_vpn_connect_manual_fail_cancel",
                "service",
                host
            )
            dialog.dismiss()
        }
        view.findViewById<View>(R.id.retry_tv)?.setOnClickListener {
            FlurryUtil.logEvent(
                "dl_vpn_connect_manual_fail_retry",
                "service",
                host
            )
            // Retry starts the VPN again but, unlike the guide dialogs, does not write the
            // used-VPN flag.
            VpnManager
                .getInstance()
                .startVpn(context, MainActivity::class.java, false, true)
            dialog.dismiss()
        }
        return dialog
    }

    fun showOpenExternalProtocolAppDialog(context: Context, url: String) {
        val intent: Intent = try {
            if (url.startsWith("intent:")) {
                // "intent:" URLs are parsed as serialized intents; any other scheme becomes a
                // plain view-style intent. A malformed URL returns silently with no dialog.
                Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
            } else {
                Intent.parseUri(url, 0)
            }
        } catch (e: URISyntaxException) {
            return
        }
        // Requiring BROWSABLE and clearing the component forces resolution through intent filters,
        // so a page cannot name a specific component. The selector gets the same treatment because
        // it takes part in resolution.
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.component = null
        intent.selector?.let { selector ->
            selector.addCategory(Intent.CATEGORY_BROWSABLE)
            selector.component = null
        }
        // URI permission grant flags from the page are dropped.
        intent.flags = intent.flags and (Intent.FLAG_GRANT_READ_URI_PERMISSION or
            Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
            Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or
            Intent.FLAG_GRANT_PREFIX_URI_PERMISSION).inv()
        // A null result leaves the name empty, and the message is still shown with a blank app
        // name.
        val resolveInfo =
            context.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
        var name = ""
        if (resolveInfo != null) {
            if (resolveInfo.match != 0) {
                val applicationInfo = resolveInfo.activityInfo.applicationInfo
                name = context.packageManager.getApplicationLabel(applicationInfo).toString()
            } else {
                // There are multiple apps defined to load this scheme,
                // hence the match result will be zero.
                name = context.resources.getString(R.string.open_app_dialog_multisel)
            }
        }
        // Fills the resolved app label, or the multiple-apps text, into the prompt template.
        val message = String.format(
            context.resources.getString(R.string.open_app_dialog_info),
            name
        )
        var number = ""
        // Pulls a phone number out of dial-type intents. Any throw, including from a null result
        // assigned to the String, leaves number empty and sends the flow to the open-app branch.
        try {
            number = PhoneNumberUtils.getNumberFromIntent(intent, context)
        } catch (e: Exception) {
        }

        if (number.length > 0) {
            val finalIntent = intent

            // The dialog is attached to the current top activity, while its strings come from the
            // passed context.
            CommonDialogPopupMenu.Builder(Global.getTopActivity())
                .setContentType(CommonDialogPopupMenu.ContentType.MESSAGE)
                .setTitle(context.getString(R.string.dial_from_webpage_title))
                .setMessge(number)
                .setOutSide(true)
                .setPositiveBtn(
                    context.getString(R.string.dial_from_webpage_btn), View.OnClickListener {
                    try {
                        context.startActivity(finalIntent)
                    } catch (ex: Throwable) {
                        ToastUtil.show(context, "应用拒绝打开")
                    }
                }).create().show()
        } else {

            // Starts unselected. Ticking it relabels the positive button to the OK text; unticking
            // restores the open label.
            val option = OptionInfo(
                context.getString(R.string.open_app_exit_no_mind),
                false, object : OptionSelectChangedListener {
                    override fun onChanged(menu: CommonDialogPopupMenu, selected: Boolean) {
                        if (selected) {
                            menu.updatePositive(
                                context.getString(R.string.ok),
                                PositiveType.UNDESIRED
                            )
                        } else {
                            menu.updatePositive(
                                context.getString(R.string.open_app_dialog_button_open),
                                PositiveType.UNDESIRED
                            )
                        }
                    }
                }
            )
            CommonDialogPopupMenu.Builder(Global.getTopActivity())
                .setContentType(CommonDialogPopupMenu.ContentType.MESSAGE_OPTION)
                .setTitle(message)
                .setOutSide(true)
                .setMessageOption(option)
                .setPositiveBtn(
                    context.getString(R.string.open_app_dialog_button_open),
                    object : PositiveOptionListenr {
                        override fun onPositive(selected: BooleanArray): Boolean {
                            try {
                                // Index 0 is the single option above. When it is ticked, the
                                // positive button only closes the prompt without launching
                                // anything.
                                if (!selected.get(0)) {
                                    // Launch flags are added only when the page supplied none.
                                    // NEW_TASK lets the start work from a non-activity context;
                                    // flags the page did set are kept as they are.
                                    if (intent.flags == 0) {
                                        intent.addFlags(
                                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        )
                                    }
                                    context.startActivity(intent)
                                }
                            } catch (ex: Exception) {
                                // Only a SecurityException gets a toast; any other launch failure,
                                // such as no matching activity, is swallowed.
                                if (ex is SecurityException) {
                                    //不允许打开外部应用
                                    ToastUtil.show(context, "应用拒绝打开")
                                }
                            }
                            return false
                        }
                    }
                ).create().show()
        }
    }

    fun checkVideoPlayDialog(context: Context, call: (play: Boolean) -> Unit) {
        // Runs only on a mobile network while the preference is off. It turns the preference on,
        // so later calls take the else branch, then plays and shows the wifi-disconnected toast
        // once.
        if (!MainPreference.allowMobileNetVideoPlaying && MainPreference.curNetType == MainPreference.NetType.Mobile) {
            MainPreference.allowMobileNetVideoPlaying = true
            call.invoke(true)
            ToastUtil.show(context, R.string.video_play_dlg_wifi_disconnected)
        } else {
            // Every other case plays immediately without any message.
            call.invoke(true)
        }
    }

}
