/*
 * Lets the user browse storage folders and pick one as a download or move target, or pick a single
 * file, then returns the choice to the caller as an activity result. The intent extras read in
 * onCreate pick the mode, the start folder and the title, and mCurrentData holds the folder on
 * show and its entry list, which the list adapter renders. refreshPathView and setSDRootPath are
 * the two ways the view changes: one lists a real folder, the other lists one entry per storage
 * card under the SD_ROOT_PATH marker. Each refresh also rebuilds the paths/fullPaths breadcrumb in
 * the horizontal bar. doConfirm and onBack end the screen with RESULT_OK or RESULT_CANCELED, and
 * the extras passed in are handed back.
 */
package com.syrenor.spn.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Environment
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import com.syrenor.base.util.CommonUtil
import com.syrenor.base.util.DensityUtil
import com.syrenor.spn.TxActivity
import com.syrenor.spn.download.SDCardUtils
import com.syrenor.spn.download.ui.DownloadParam
import com.syrenor.spn.download.ui.PathSelectorAdapter
import com.syrenor.spn.settings.MainPreference
import com.syrenor.spn.ui.CustomDialog
import com.syrenor.spn.ui.HorizontalListView
import com.syrenor.spn.ui.TitleLayout
import com.syrenor.spn.ui.ToastUtil
import com.syrenor.spn.utils.file.FileData
import com.syrenor.spn.utils.file.FileInfo
import com.syrenor.spn.utils.file.FileListAdapter
import com.download.ytb.start.R

import java.io.File

/**
 * Serves as the click listener both for the header row ("new folder") and for the folder list's
 * items.
 */
class SpnPathSelectActivity : TxActivity(), View.OnClickListener,
    AdapterView.OnItemClickListener {

    companion object {
        private val TAG = "DownloadPathSelectorAct"
        /**
         * Intent key for the list of files to move; doConfirm copies it from the starting intent
         * into the result unchanged.
         */
        private val FILE_MOVE_EXTRA = "files"
        val REQUEST_CODE_SELECT_PATH = 0
        /**
         * Marker path for the storage-card overview; when mCurrentData.path equals it, the list
         * shows cards, not a real folder.
         */
        private var SD_ROOT_PATH = "/sdcard/"

    }

    private var mFileListAdapter: FileListAdapter? = null

    /**
     * Card list from SDCardUtils; null when none were found, and then breadcrumbs and back-to-card
     * logic are skipped.
     */
    private var mSdCardStatList: ArrayList<SDCardUtils.SDCardStat>? = null
    /**
     * Each non-null card root with its last character dropped, e.g. "/storage/emulated/0/" becomes
     * "/storage/emulated/0".
     */
    private val mSdCardStatTextList = ArrayList<String>()

    private var mIsPathSelect = false
    private var mDefaultDirSetting = false
    /**
     * Shared by the adapter and every refresh method; its path field is the folder on show and its
     * fileInfos the rows shown.
     */
    private var mCurrentData: FileData? = null
    private var mIsShowFile = false
    private var mChangeDir = false
    private var mDownloadParam: DownloadParam? = null


    /* 图片索引*/
    private var mImageIndex = -1
    /**
     * Starts at -1, meaning "not passed"; it is echoed back in results only when it differs from
     * -1.
     */
    private var mImageName // 图片名称
            : String? = null
    private var mImageDownloadDir: String? = null // 图片文件下载路径

    private var mHeaderView: RelativeLayout? = null

    private var mListFile = false
    /**
     * True only when SDCardUtils reports a card parent path and more than one card exists; passed
     * on to CommonUtil.findFileInfo.
     */
    private var bJustShowSdCardFolderInRoot = false
    private var mSelectFixPathDialog: CustomDialog? = null
    private var mPathSelectAlertDialog: CustomDialog? = null

    private var mTitle: String? = null
    private var isMoveFile = false
    private var isSelectFile = false

    /**
     * Breadcrumb labels; index 0 is always the phone-storage label, which has no entry in
     * fullPaths.
     */
    private var paths: MutableList<String>? = ArrayList()
    /**
     * Folder paths for the breadcrumb, shifted by one from paths, so label i maps to fullPaths[i -
     * 1].
     */
    internal var fullPaths: MutableList<String>? = ArrayList()
    private var pathSelectorAdapter: PathSelectorAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(browser.privatebrowser.webbrowser.videodownloader.R.layout.download_file_path_selector)

        var curPath: String? = null
        // The saved default download folder is the start point unless the intent carries a
        // non-empty "path".
        curPath = MainPreference.defaultDownloadDir

        val intent = intent

        if (intent != null) {
            mIsShowFile = intent.getBooleanExtra("showFile", false)
            mChangeDir = intent.getBooleanExtra("changeDir", false)
            mDownloadParam = intent.getParcelableExtra("downloadParam")
            mIsPathSelect = intent.getBooleanExtra("pathSelect", false)
            mListFile = intent.getBooleanExtra("listFile", false)
            mDefaultDirSetting = intent.getBooleanExtra("defaultDirSetting", false)
            mImageIndex = intent.getIntExtra("imageIndex", -1)
            mImageName = intent.getStringExtra("imageName")
            mImageDownloadDir = intent.getStringExtra("imageDownloadDir")
            val path = intent.getStringExtra("path")
            isMoveFile = intent.getBooleanExtra("move", false)
            isSelectFile = intent.getBooleanExtra("selectFile", false)
            mTitle = intent.getStringExtra("title")

            if (!TextUtils.isEmpty(path)) {
                curPath = path
            }
        }

        // The start folder is created first so the later File(path).exists() check in
        // refreshPathView can pass.
        CommonUtil.createCurrentDirIfNotExist(curPath)
        // 查找SD卡
        val sdStats = SDCardUtils.getSDCardStats()
        mSdCardStatList = sdStats
        if (sdStats != null) {
            for (stat in sdStats) {
                if (stat.rootPath != null) {
                    // Assumes rootPath ends with a separator, so dropping its last character gives
                    // the bare root form used by doConfirm and setSDRootPath.
                    mSdCardStatTextList.add(stat.rootPath.substring(0, stat.rootPath.length - 1))
                }
            }
            // Needs both a non-empty card parent path and at least two cards.
            if (!TextUtils.isEmpty(SDCardUtils.getSdCardParentPath()) && sdStats.size > 1) {
                bJustShowSdCardFolderInRoot = true
            }
        }
        // 构造数据
        mCurrentData = FileData(ArrayList<FileInfo>(), null, curPath)

        findViewById<TitleLayout>(R.id.path_selector_title_bar)
            .setTitleConfirm(browser.privatebrowser.webbrowser.videodownloader.R.drawable.abc_fav_save_d)
        findViewById<TitleLayout>(R.id.path_selector_title_bar).setBackClickListener {
            finish()
        }

        findViewById<TitleLayout>(R.id.path_selector_title_bar).setConfirmClickListener { doConfirm() }

        // The adapter reads mCurrentData directly, so changes to its list take effect on
        // notifyDataSetChanged.
        mFileListAdapter = FileListAdapter(this, mCurrentData, 1)

        val listView = findViewById<ListView>(R.id.download_list)
        listView.itemsCanFocus = true
        val headerView = LayoutInflater.from(this).inflate(
            browser.privatebrowser.webbrowser.videodownloader.R.layout.setting_download_file_item_header,
            findViewById<View>(R.id.download_list) as ListView, false) as RelativeLayout
        // This header becomes list position 0, so onItemClick subtracts one before indexing
        // fileInfos.
        mHeaderView = headerView

        val headerItemImageView = headerView
            .findViewById<View>(R.id.header_item_file_icon) as ImageView
        headerItemImageView
            .setImageDrawable(mFileListAdapter?.getLayerDrawable(
                resources.getColor(browser.privatebrowser.webbrowser.videodownloader.R.color.setting_ee), resources
                .getDrawable(browser.privatebrowser.webbrowser.videodownloader.R.drawable.abc_doc_add_d)))

        // A header click goes to onClick, which opens the folder-name editor.
        mHeaderView?.setOnClickListener(this)

        (findViewById<View>(R.id.download_list) as ListView)
            .addHeaderView(mHeaderView)
        (findViewById<View>(R.id.download_list) as ListView)
            .setAdapter(mFileListAdapter)
        mFileListAdapter?.setListView(findViewById<ListView>(R.id.download_list))
        (findViewById<View>(R.id.download_list) as ListView)
            .setHeaderDividersEnabled(true)

        (findViewById<View>(R.id.download_list) as ListView)
            .setOnItemClickListener(this)

        (findViewById<View>(R.id.download_list) as ListView)
            .selector = ColorDrawable(Color.TRANSPARENT)

        (findViewById<View>(R.id.download_list) as ListView).setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {

            }

            // The top shadow stays hidden while the header's top is at 0 (list not scrolled) and
            // shows once it moves; a null header counts as 0.
            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                if (Math.abs(mHeaderView?.top ?: 0) == 0) {
                    findViewById<View>(R.id.download_top_shadow_view).visibility = View.INVISIBLE
                } else {
                    findViewById<View>(R.id.download_top_shadow_view).visibility = View.VISIBLE
                }

            }
        })
        if (mCurrentData != null) {
            // No refresh is requested here; onResume, which runs after onCreate, loads the first
            // listing.
            setCurrentData(mCurrentData!!, false)
        }

    }

    override fun onResume() {
        super.onResume()
        // Reloads the view on every resume, so a folder created via onActivityResult (delivered
        // before onResume) is listed as well.
        if (mCurrentData?.path == SD_ROOT_PATH) {
            setSDRootPath()
        } else {
            refreshPathView(mCurrentData?.path)
        }
    }

    /**
     * Every back press goes through onBack, which may climb one folder instead of leaving the
     * screen.
     */
    override fun onKeyDown(keyCode: Int, event: android.view.KeyEvent?): Boolean {
        if (android.view.KeyEvent.KEYCODE_BACK == keyCode) {
            onBack()
        }
        return true
    }


    /**
     * Climbs one folder, jumps to the card overview, or cancels, based on how the current path
     * relates to the card roots.
     */
    private fun onBack() {
        //如果当前是sdcard,再按返回就是退出当前界面
        var backType = false
        if (mSdCardStatList != null) {
            if (mSdCardStatList!!.size == 1) {
                val statPath = mSdCardStatList!![0].rootPath
                // With one card, back ends the screen once the root path contains the current
                // path, e.g. root "/storage/emulated/0/" and current "/storage/emulated/0".
                if (statPath.contains(if (mCurrentData?.path == null) "" else mCurrentData!!.path)) {
                    backType = true
                }
            } else {
                // With several cards, the card overview is the top level, so back from there
                // cancels.
                if (mCurrentData?.path == SD_ROOT_PATH) {
                    backType = true
                } else {
                    for (stat in mSdCardStatList!!) {
                        // Reaching any card root with several cards switches to the card overview
                        // instead of its parent folder.
                        if (stat.rootPath.contains(if (mCurrentData?.path == null) "" else mCurrentData!!.path)) {
                            setSDRootPath()
                            return
                        }
                    }

                }
            }
        }
        // On cancel, the download and image extras from the start intent are returned so the
        // caller can restore its state.
        if (backType) {
            val paramIntent = Intent()
            if (mDownloadParam != null) {
                paramIntent.putExtra("downloadParam", mDownloadParam as Parcelable)
            }
            if (mImageIndex != -1) {
                paramIntent.putExtra("imageIndex", mImageIndex)
            }
            if (mImageName != null) {
                paramIntent.putExtra("imageName", mImageName)
            }
            if (mImageDownloadDir != null) {
                paramIntent.putExtra("imageDownloadDir", mImageDownloadDir)
            }
            setResult(Activity.RESULT_CANCELED, paramIntent)
            finish()
        } else {
            // Otherwise the view moves to the parent folder as computed by
            // CommonUtil.getParentPath.
            refreshPathView(CommonUtil.getParentPath(mCurrentData?.path))
        }

    }

    /**
     * Shows a folder: path must not be null. The breadcrumb is rebuilt before the existence check,
     * so it changes even when the folder is missing and the list keeps its old rows.
     */
    fun refreshPathView(path: String?) {
        setDirectoryButtonsLayout(path)
        if (!File(path!!).exists()) {
            return
        }
        // While the data is flagged as searching, the list and its path stay as they are.
        if (mCurrentData == null || mCurrentData!!.searchingTag) {
            return
        }
        mCurrentData!!.path = path
        mFileListAdapter?.setCurrenPath(path)

        val nowData = mCurrentData ?: return

        // This list object is the one the adapter shows, so it is handed to findFileInfo together
        // with the card data, then displayed after notifyDataSetChanged.
        val dirList = nowData.fileInfos
        CommonUtil.findFileInfo(mSdCardStatList, mSdCardStatTextList,
            mIsShowFile, bJustShowSdCardFolderInRoot, path, dirList, path)

        findViewById<ListView>(R.id.download_list).visibility = View.VISIBLE

        mFileListAdapter?.notifyDataSetChanged()
        (findViewById<View>(R.id.download_list) as ListView).setSelection(0)

        // Titles follow a fixed precedence: path-select, list-file, default-dir setting,
        // select-file; a non-null mTitle from the intent overrides all of them.
        if (mIsPathSelect) {
            findViewById<TitleLayout>(R.id.path_selector_title_bar)
                .setTitle(com.syrenor.videoplayer.R.string.please_select_storage_directory)
        } else if (mListFile) {
            findViewById<TitleLayout>(R.id.path_selector_title_bar).setTitle(
                CommonUtil.getCurrentDirectoryName(path))
        } else if (mDefaultDirSetting) {
            findViewById<TitleLayout>(R.id.path_selector_title_bar).setTitle(
                resources.getString(com.syrenor.videoplayer.R.string.setting_download))
        } else if (isSelectFile) {
            findViewById<TitleLayout>(R.id.path_selector_title_bar)
                .setTitle(com.syrenor.videoplayer.R.string.select_file)
        }
        if (mTitle != null) {
            findViewById<TitleLayout>(R.id.path_selector_title_bar).setTitle(mTitle!!)
        }
    }

    /**
     * Only swaps the data reference; the adapter is notified only when needRefresh is true.
     */
    private fun setCurrentData(data: FileData, needRefresh: Boolean) {
        mCurrentData = data
        if (needRefresh)
            mFileListAdapter?.notifyDataSetChanged()
    }

    /**
     * The dialog and its content view are built once and reused; a later call finds the existing
     * view through R.id.holder.
     */
    private fun showSelectFixPathDialog(string: String?) {

        val view: View?
        if (mSelectFixPathDialog == null) {
            mSelectFixPathDialog = CustomDialog(this)

            val inflater = mSelectFixPathDialog?.getLayoutInflater()
            view = inflater?.inflate(browser.privatebrowser.webbrowser.videodownloader.R.layout.path_select_alert, null)
            mSelectFixPathDialog?.addContentView(view!!)

        } else {
            view = mSelectFixPathDialog?.findViewById<View>(R.id.holder)
        }

        mSelectFixPathDialog?.setCustomMargin(0, DensityUtil.dip2px(this, 20.0f), 0, 0)
        val textView = view?.findViewById<View>(R.id.txt) as TextView

        if (isMoveFile) {
            textView.setText(com.syrenor.videoplayer.R.string.path_select_move_file_tips)
            mSelectFixPathDialog?.setTitle(com.syrenor.videoplayer.R.string.path_select_move_file_path)
        } else {
            textView.setText(com.syrenor.videoplayer.R.string.path_select_download_file_tips)
            mSelectFixPathDialog?.setTitle(com.syrenor.videoplayer.R.string.path_select_download_file_path)
        }

        mSelectFixPathDialog?.setPositiveButton(com.syrenor.videoplayer.R.string.know_it) { dismiss() }


        // No separator is added, so the root passed in must end with one; the folder is not
        // created here, so refreshPathView may only rebuild the breadcrumb.
        val dirName = string + "Android/data/" + packageName + "/files"
        refreshPathView(dirName)
        // Shown through showOnce with a fixed key, unlike the show() call used by the alert
        // dialog.
        mSelectFixPathDialog?.showOnce("select_fix_path")
    }

    /**
     * Asks before entering a folder on the second card; cancelling leaves the current view as it
     * is.
     */
    private fun showPathSelectAlertDialog(string: String) {

        val view: View?
        if (mPathSelectAlertDialog == null) {
            mPathSelectAlertDialog = CustomDialog(this)
            val inflater = mPathSelectAlertDialog?.layoutInflater
            view = inflater?.inflate(browser.privatebrowser.webbrowser.videodownloader.R.layout.path_select_alert, null)
            mPathSelectAlertDialog?.addContentView(view!!)
        } else {
            view = mPathSelectAlertDialog?.findViewById<View>(R.id.holder)
        }

        mPathSelectAlertDialog?.setCustomMargin(0, DensityUtil.dip2px(this, 20.0f), 0, 0)
        val textView = view?.findViewById<View>(R.id.txt) as TextView

        if (isMoveFile) {
            textView.setText(com.syrenor.videoplayer.R.string.path_select_move_file_ok_tips)
            mPathSelectAlertDialog?.setTitle(com.syrenor.videoplayer.R.string.path_select_move_file_path)
        } else {
            textView.setText(com.syrenor.videoplayer.R.string.path_select_download_file_path_ok_tips)
            mPathSelectAlertDialog?.setTitle(com.syrenor.videoplayer.R.string.path_select_download_file_path)
        }

        mPathSelectAlertDialog?.setNegativeButton(com.syrenor.videoplayer.R.string.dialog_cancel) {
            dismiss()
        }

        mPathSelectAlertDialog?.setPositiveButton(com.syrenor.videoplayer.R.string.ok) {

            // Adds "/" itself, so string is a path without a trailing separator, e.g.
            // "/storage/ab12" gives "/storage/ab12/Android/data/<package>/files".
            val dirName = string + "/Android/data/" + packageName + "/files"
            // Creating the folder first lets the exists() check in refreshPathView pass.
            CommonUtil.createCurrentDirIfNotExist(dirName)
            refreshPathView(dirName)

            dismiss()
        }

        mPathSelectAlertDialog?.show()
    }

    /**
     * Rebuilds paths and fullPaths from a path; does nothing when the path is null or the activity
     * is finishing.
     */
    private fun setDirectoryButtonsLayout(element: String?) {

        if (element != null) {
            if (isFinishing)
                return
        } else {
            return
        }

        var element: String = element
        paths?.clear()
        fullPaths?.clear()

        paths?.add(getString(com.syrenor.videoplayer.R.string.phone_storage))

        // Leading empty segment comes from the leading "/": "/storage/emulated/0/Download" splits
        // into "", "storage", "emulated", "0", "Download"; trailing empty parts are dropped.
        val patharry =
            File(element).absolutePath.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        var tempPath = ""

        // A trailing separator lets contains() match card roots that end with one.
        if (!element.endsWith(File.separator)) {
            element += File.separator
        }

        if (mSdCardStatList != null) {
            if (mSdCardStatList!!.size > 1) {
                // With several cards, a storage label and its card root are added for whichever
                // card holds the path, so the crumb after phone storage leads to that card's root.
                if (SDCardUtils.isInSecondSdCard(element)) {
                    for (i in mSdCardStatList!!.indices) {
                        if (element.contains(mSdCardStatList!![i].rootPath)) {
                            paths?.add(getString(com.syrenor.videoplayer.R.string.external_storage))
                            fullPaths?.add(mSdCardStatList!![i].rootPath)
                            break
                        }
                    }
                } else {
                    for (i in mSdCardStatList!!.indices) {
                        if (element.contains(mSdCardStatList!![i].rootPath)) {
                            paths?.add(getString(com.syrenor.videoplayer.R.string.internal_storage))
                            fullPaths?.add(mSdCardStatList!![i].rootPath)
                            break
                        }
                    }
                }
            }

            // 跳过属于存储卡根路径的层级
            for (i in 1 until patharry.size) {
                // Builds cumulative prefixes from index 1, skipping the empty first segment; with
                // root "/storage/emulated/0/" the prefixes "/storage", "/storage/emulated" and
                // "/storage/emulated/0" are contained and hidden, leaving only "Download".
                tempPath = tempPath + "/" + patharry[i]
                var hasContains = false
                for (rootPathTemp: SDCardUtils.SDCardStat in mSdCardStatList!!)
                    if (rootPathTemp.rootPath.contains(tempPath))
                        hasContains = true
                if (!hasContains) {
                    paths?.add(patharry[i])
                    fullPaths?.add(tempPath)
                }
            }

            // The adapter holds the paths list itself, so after the first build a notify is enough
            // to show the new crumbs.
            if (pathSelectorAdapter == null) {
                pathSelectorAdapter = PathSelectorAdapter(this, paths)
                (findViewById<View>(R.id.path_horizon_listview) as HorizontalListView)
                    .setAdapter(pathSelectorAdapter)
                (findViewById<View>(R.id.path_horizon_listview) as HorizontalListView)
                    .setOnItemClickListener(object : AdapterView.OnItemClickListener {
                        override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                            // Position 0 is the phone-storage crumb; later positions map to
                            // fullPaths[position - 1].
                            if (position > 0) {
                                fullPaths?.let { refreshPathView(it.get(position - 1)) }
                            } else if (position == 0) {
                                // Crumb 0 opens the external storage directory with one card, or
                                // the card overview with several.
                                if (mSdCardStatList?.size == 1) {
                                    refreshPathView(Environment.getExternalStorageDirectory().absolutePath)
                                } else if (mSdCardStatList?.size ?: 0 > 1) {
                                    setSDRootPath()
                                }
                            }
                        }
                    })
            } else {
                pathSelectorAdapter!!.notifyDataSetChanged()
            }
        }

        (findViewById<View>(R.id.path_horizon_listview) as HorizontalListView).postDelayed({
            // Runs 100 ms later to select the last crumb so the newest folder is in view; paths
            // may be null by then if onDestroy has run.
            if (paths != null) {
                (findViewById<View>(R.id.path_horizon_listview) as HorizontalListView)
                    .setSelection(paths!!.size - 1)
            }
        }, 100)
    }


    override fun onDestroy() {
        mFileListAdapter?.onDestroy()
        mFileListAdapter = null
        // The breadcrumb lists are released here, which is why every later use goes through ?.
        // calls.
        fullPaths = null
        paths = null
        super.onDestroy()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.header_item_view -> {
                // The folder name typed in the editor comes back to onActivityResult under request
                // code 64.
                val editIntent = Intent(this@SpnPathSelectActivity, SpnEditActivity::class.java)
                editIntent.putExtra("key_edit_type", 32)
                // The editor receives the last breadcrumb label, i.e. the current folder's
                // displayed name.
                editIntent.putExtra("key_download_folder_parent_name", paths?.lastOrNull())
                startActivityForResult(editIntent, 64)
            }
            browser.privatebrowser.webbrowser.videodownloader.R.id.title_layout_back_bg -> {
                val paramIntent = Intent()
                if (mDownloadParam != null) {
                    paramIntent.putExtra("downloadParam", mDownloadParam as Parcelable)
                }
                if (mImageIndex != -1) {
                    paramIntent.putExtra("imageIndex", mImageIndex)
                }
                if (mImageName != null) {
                    paramIntent.putExtra("imageName", mImageName)
                }
                if (mImageDownloadDir != null) {
                    paramIntent.putExtra("imageDownloadDir", mImageDownloadDir)
                }
                setResult(Activity.RESULT_CANCELED, paramIntent)
                finish()
                onBack()
            }
        }

    }

    /**
     * Replaces the list with one row per card, each labelled internal or external and pointing at
     * the card root, and sets the path to the SD_ROOT_PATH marker.
     */
    internal fun setSDRootPath() {
        if (isFinishing) {
            return
        }
        mFileListAdapter?.setCurrenPath(SD_ROOT_PATH)
        val nowData = mCurrentData
        if (nowData != null) {
            nowData.path = SD_ROOT_PATH
            var dirList = nowData.fileInfos
            // fileInfos may be null here, so a new list is attached to the data before it is
            // filled.
            if (dirList == null) {
                dirList = ArrayList<FileInfo>()
                nowData.fileInfos = dirList
            }
            dirList.clear()
            if (mSdCardStatList != null) {
                for (i in mSdCardStatList!!.indices) {
                    val fileInfo = FileInfo(
                        if (SDCardUtils.isInSecondSdCard(mSdCardStatTextList[i]))
                            getString(com.syrenor.videoplayer.R.string.external_storage)
                        else getString(com.syrenor.videoplayer.R.string.internal_storage),
                        mSdCardStatList!![i].rootPath, 1, null, true)
                    dirList.add(fileInfo)
                }

            }

            findViewById<ListView>(R.id.download_list).visibility = View.VISIBLE

            mFileListAdapter?.notifyDataSetChanged()
            (findViewById<View>(R.id.download_list) as ListView).setSelection(0)

            if (mIsPathSelect) {
                findViewById<TitleLayout>(R.id.path_selector_title_bar)
                    .setTitle(getString(com.syrenor.videoplayer.R.string.please_select_storage_directory))
            } else if (mListFile) {
                findViewById<TitleLayout>(R.id.path_selector_title_bar)
                    .setTitle(resources.getString(com.syrenor.videoplayer.R.string.phone_storage))
            } else if (isSelectFile) {
                findViewById<TitleLayout>(R.id.path_selector_title_bar)
                    .setTitle(com.syrenor.videoplayer.R.string.select_file)
            }
            if (mTitle != null) {
                findViewById<TitleLayout>(R.id.path_selector_title_bar).setTitle(mTitle!!)
            }

            // The overview has no breadcrumb beyond the fixed phone-storage label, so both lists
            // are emptied.
            paths?.clear()
            fullPaths?.clear()
            pathSelectorAdapter?.notifyDataSetChanged()
        }

    }

    /**
     * Writes the result for the folder on show; second-card folders outside the fixed select path
     * get the fixed-path dialog first.
     */
    private fun doConfirm() {
        if (SDCardUtils.isInSecondSdCard(mCurrentData?.path)) {
            if (!CommonUtil.isInFixSelectPath(mSdCardStatTextList, mCurrentData?.path)) {
                showSelectFixPathDialog(SDCardUtils.getRootPath(mCurrentData?.path))
                return
            }
        }

        // Unwritable folders get a toast and the screen stays open; the path must not be null
        // here.
        if (!File(mCurrentData?.path!!).canWrite()) {
            ToastUtil.show(this, com.syrenor.videoplayer.R.string.download_select_path_toast_invalid_path_selected)
        } else {
            val intent = Intent()
            // In change-dir mode the choice is saved as the new default download folder and the
            // caller's download and image extras are echoed back.
            if (mChangeDir) {
                val path = mCurrentData?.path ?: ""
                MainPreference.defaultDownloadDir = path

                if (mDownloadParam != null) {
                    intent.putExtra("downloadParam", mDownloadParam as Parcelable)
                }
                if (mImageIndex != -1) {
                    intent.putExtra("imageIndex", mImageIndex)
                }
                if (mImageName != null) {
                    intent.putExtra("imageName", mImageName)
                }
                if (mImageDownloadDir != null) {
                    intent.putExtra("imageDownloadDir", mImageDownloadDir)
                }
            } else {
                if (mIsPathSelect) {
                    val b = getIntent().extras
                    // In path-select mode the files to move are passed through unchanged, next to
                    // the chosen "dir".
                    if (b != null && b.containsKey(FILE_MOVE_EXTRA)) {
                        val files = getIntent().getSerializableExtra(
                            FILE_MOVE_EXTRA)
                        intent.putExtra(FILE_MOVE_EXTRA, files)
                    }
                    intent.putExtra("dir", mCurrentData?.path)
                } else {
                    intent.putExtra("dir", mCurrentData?.path)
                }
            }
            // This extra is set in every mode, carrying the full chosen path.
            intent.putExtra("key_download_folder_parent_name", mCurrentData?.path)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    /**
     * Shifts position down by one for the header row; the header itself (-1) is ignored here
     * because it has its own click listener.
     */
    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        var position = position
        position--
        if (position == -1) {
            return
        }

        val nowData = mCurrentData
        if (nowData != null) {
            val fileInfoList = nowData.fileInfos
            val fileInfo = fileInfoList[position]

            // In file-select mode tapping a file ends the screen with that file's path under
            // "dir"; other files are ignored outside that mode.
            if (isSelectFile && !fileInfo.directory()) {
                val intent = Intent()
                intent.putExtra("dir", fileInfo.path())
                setResult(Activity.RESULT_OK, intent)
                finish()
            } else {

                if (!fileInfo.directory()) {
                    return
                }

                // 外置SD卡中的目录先弹出提示
                if (SDCardUtils.isInSecondSdCard(fileInfo.path())) {
                    showPathSelectAlertDialog(fileInfo.path())
                    return
                }

                refreshPathView(fileInfo.path())
            }
        }


    }

    /**
     * Request code 64 matches the editor started from the header click.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        var folderName: String?
        if (requestCode == 64) {
            if (resultCode == RESULT_OK) {
                folderName = data?.getStringExtra("folderName")
                CommonUtil.createCurrentDirIfNotExist(mCurrentData?.path)
                // The name is filtered before the duplicate check and creation, so both use the
                // same name.
                folderName = CommonUtil.fileNameFilter(folderName)


                val files = File(mCurrentData?.path!!).listFiles()
                // A null listing means the folder can't be read, reported as a permission problem.
                if (files == null) {
                    ToastUtil.show(this,
                        getString(com.syrenor.videoplayer.R.string.cannot_create_in_directory_permission_denied))
                    return
                }
                for (f in files) {
                    // Names are compared ignoring case, so "Music" is refused when "music" already
                    // exists.
                    if (f.isDirectory && f.name.equals(folderName, ignoreCase = true)) {
                        ToastUtil.show(this,
                            getString(com.syrenor.videoplayer.R.string.already_exists_name_in_directory))
                        return
                    }
                }
                if (CommonUtil.createDir(mCurrentData?.path + "/",
                        folderName)) {
                    // On success the view moves into the new folder.
                    refreshPathView(mCurrentData?.path + "/" + folderName)
                } else {
                    ToastUtil.show(this, getString(com.syrenor.videoplayer.R.string.cannot_create_in_directory))
                }

            }
        }
    }

}
