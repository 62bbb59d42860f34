/*
 * Merges a downloaded video with its separately downloaded audio. It prefers a bound remote
 * service process and falls back to an in-process mux. startMerge binds the service and pings it
 * until a connect reply arrives or about 25 one-second retries pass, then hands off to
 * createMergeFile. That method sends one merge request per audio slice, waits for the reply, shuts
 * the remote down and writes the outcome to the database records. Replies arrive through
 * ResponseHandler on the ipc thread, which releases the latches and resets mergeState, and that
 * thread's repeating task frees a stuck merge once the heartbeat has stayed stale long enough.
 */
package com.syrenor.spn.download.merge

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.Process
import android.os.RemoteException
import com.syrenor.dao.DaoUtils
import com.syrenor.dao.gen.DownloadItemData
import com.syrenor.dao.gen.DownloadItemDataDao
import com.syrenor.spn.download.DownloadManager
import com.syrenor.spn.download.utils.FileUtils
import com.syrenor.spn.utils.MediaUtils
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import us.zaltemex.common.app.BaseApp
import us.zaltemex.common.utils.MD5Utils
import us.zaltemex.common.utils.MMKVUtils

/**
 * @Description APP端做连接处理
 */
object MergeFacade {

    /**
     * True once bindService has accepted the bind; killRemote, unBindingRemote and
     * clearRemoteState reset it, and both send methods refuse to run while it is false.
     */
    private var hasBindRemote = false

    @Volatile
    private var sendToRemoteMessenger: Messenger? = null

    /**
     * Created in sendMsgToRemote just before each ping; ResponseHandler counts it down on an "OK"
     * connect reply, and startMerge waits on it for at most 1000 ms.
     */
    @Volatile
    private var countDownLatch: CountDownLatch? = null

    // 用来处理心跳异常的下线
    @Volatile
    private var hasConnectRemote = false

    // 0:idle 2:working
    @Volatile
    private var mergeState = AtomicInteger(0)

    /**
     * Counts ticks of the ipc task while the heartbeat is stale; on the tick where the old value
     * exceeds 30 and a merge is in state 2, the merge is released as if it had finished.
     */
    @Volatile
    var deathCountDown = 0

    /**
     * Created in mergeRequest for each attempt; ResponseHandler counts it down on any non-empty
     * merge_msg, and createMergeFile waits on it for up to 60 seconds.
     */
    @Volatile
    private var mergeCountDownLatch: CountDownLatch? = null

    /**
     * Holds the parameter item the remote sent back, keyed by its videoPath, so the reply can be
     * looked up by the video being merged.
     */
    val mergeParam = mutableMapOf<String, MergeParamItem>()

    private val ipcThread = AutoLoopThread("bg_merge_ipc").apply {
        setTask {
            // readRemoteHeartBeat returns true when the heartbeat is stale, so counting only
            // happens while the remote has gone quiet after a connect.
            if (readRemoteHeartBeat() && hasConnectRemote) {
                // deathCountDown is reset when the heartbeat is fresh and when a merge is claimed.
                if (deathCountDown++ > 30) {
                    // The compare-and-set lets only one side move the state from 2 back to 0,
                    // either this watchdog or the reply handler, so the latch is released once per
                    // claim.
                    if (mergeState.compareAndSet(2, 0)) {
                        mergeCountDownLatch?.countDown()
                    }
                }

            } else {
                deathCountDown = 0
            }
        }
        start()
    }
    private val ipcHandler = ipcThread.handler

    /**
     * The task is empty; this thread exists so its handler can run the blocking startMerge flow
     * with its sleeps and latch waits.
     */
    private val workThread = AutoLoopThread("bg_merge_working").apply {
        setTask {

        }
        start()
    }
    private val workHandler = workThread.handler

    lateinit var receiveRemoteMessenger: Messenger

    init {
        try {
            // Built on the ipc thread's looper, so every reply from the remote is handled there
            // and not on the waiting work thread; exceptions here are only printed.
            receiveRemoteMessenger = Messenger(ResponseHandler(ipcThread.looper))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private val mConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // APP端通过拿到的service 在初始化一个Messenger发送数据到remote process中
            sendToRemoteMessenger = Messenger(service)
            hasConnectRemote = true
        }

        override fun onServiceDisconnected(className: ComponentName) {
            sendToRemoteMessenger = null
            hasConnectRemote = true
        }
    }

    /**
     * APP 端发送消息到remote处理方法
     */
    fun sendMsgToRemote(): Boolean {
        if (!hasBindRemote) {
            return false
        }

        // What 4 is a connect ping; replyTo lets the remote answer on receiveRemoteMessenger.
        val msg3 = Message.obtain(null, 4)
        msg3.replyTo = receiveRemoteMessenger
        try {
            // The latch is replaced before send, so a reply can only release the latch of the
            // latest ping; send throws and returns false if the messenger is null.
            countDownLatch = CountDownLatch(1)
            sendToRemoteMessenger!!.send(msg3)
            return true
        } catch (e: RemoteException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * APP 端发送数据到remote进程中
     * 进行Messenger的双向通信
     * REMOTE_MSG_KILL=1
     */
    fun sendKillMsgToRemote(): Boolean {
        if (!hasBindRemote) {
            return false
        }

        // What 1 asks the remote to shut itself down; nothing here waits for a reply.
        val msg3 = Message.obtain(null, 1)
        msg3.replyTo = receiveRemoteMessenger
        try {
            sendToRemoteMessenger!!.send(msg3)
            return true
        } catch (e: RemoteException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * 直接杀死remote进程
     */
    fun killRemote() {
        // The remote's pid is read from a shared MMKV key; -1 or missing means nothing is killed,
        // and the key is reset after a kill.
        val pid = MMKVUtils.getInt("key_merge_remote_pid", -1)
        if (pid > 0) {
            Process.killProcess(pid)
            MMKVUtils.putInt("key_merge_remote_pid", -1)
        }
        hasBindRemote = false
    }

    /**
     * 发送merge请求到Remote进程中
     * REMOTE_MSG_MERGE=2
     */
    fun mergeRequest(mergeParam: MergeParamItem): Boolean {
        // What 2 is a merge request carrying the parameter item inside a nested Bundle.
        val msg3 = Message.obtain(null, 2)
        msg3.replyTo = receiveRemoteMessenger
        val data = Bundle()
        data.putParcelable("merge", mergeParam)
        // Setting the class loader lets the nested Bundle unparcel MergeParamItem on the receiving
        // side.
        data.classLoader = MergeParamItem::class.java.classLoader
        msg3.data.putParcelable("data", data)
        try {
            mergeCountDownLatch = CountDownLatch(1)
            // Only one merge may be in flight: moving from 0 to 2 claims it, and a second call
            // fails here while the first is running.
            if (!mergeState.compareAndSet(0, 2)) {
                return false
            }
            // Restarting the watchdog count gives the new merge a full timeout window.
            deathCountDown = 0
            sendToRemoteMessenger!!.send(msg3)
            return true
        } catch (e: RemoteException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Any send failure returns the state to idle so a later retry can claim it again.
        mergeState.set(0)
        return false
    }

    /**
     * 检测Remote进程的心跳
     */
    fun readRemoteHeartBeat(): Boolean {
        // A missing key defaults to 0, so with no heartbeat ever written this always reports
        // stale.
        val beat = MMKVUtils.getLong("remote_connect_heart_beat", 0L)
        // True means stale, for example a beat written 5000 ms ago; a beat 3000 ms old returns
        // false.
        return System.currentTimeMillis() - beat > 4000L
    }

    /**
     * APP端发起解除链接
     */
    fun unBindingRemote() {
        try {
            if (hasBindRemote) {
                // Unbinding is skipped when no bind succeeded, so unbindService is not called on a
                // connection that was never registered.
                BaseApp.getContext().unbindService(mConnection)
                hasBindRemote = false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 发起链接MediaMergeService进程
     */
    fun bindingRemote(): Boolean {
        try {
            if (!hasBindRemote) {
                hasConnectRemote = false
                // An explicit component targets the merge service in this app's own package.
                val name = ComponentName(
                    BaseApp.getContext().packageName,
                    "com.syrenor.spn.download.merge.MediaMergeService"
                )
                val intent = Intent("com.syrenor.spn.download.merge.assa").apply {
                    component = name
                }
                // BIND_AUTO_CREATE starts the service if it is not running; BIND_ABOVE_CLIENT
                // marks it as more important than this app. The result is true when a bind is
                // requested or one already exists.
                hasBindRemote = BaseApp.getContext().bindService(
                    intent, mConnection,
                    Context.BIND_AUTO_CREATE or Context.BIND_ABOVE_CLIENT
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return hasBindRemote
    }

    /**
     * 重置远程进程状态
     */
    fun clearRemoteState() {
        // Resets only the local flags; it does not unbind, so bindingRemote will issue a fresh
        // bind.
        hasBindRemote = false
        hasConnectRemote = false
    }

    /**
     * 开始做合并前的一些处理
     * 1、检测MediaMergeService是否ok
     * 1.1、发起链接remote进程
     * 1.2、并进行等待状态的返回
     * 2、如果返回状态为OK，进行merge请求到remote
     * 2.1、如果都没成功，做兜底处理
     */
    fun startMerge(masterTask: DownloadItemData) {
        workHandler.post {
            // Clears the connect flag and marks the remote state as 1 before binding; the flag is
            // only read here, and "OK" is the value that counts as connected.
            MMKVUtils.putString("remote_connect", "")
            MMKVUtils.putInt("key_merge_remote_state", 1)
            clearRemoteState()
            bindingRemote()
            var needLocalMerge = false
            var i = 0
            // Retries once per second until a ping is sent or the flag reads OK. On i = 8, 16 and
            // 24 it rebinds if the heartbeat is stale, and on i = 25, about 25 seconds in, it
            // gives up and merges locally.
            while (!sendMsgToRemote()) {
                try {
                    Thread.sleep(1000)
                } catch (_: Exception) {
                }
                if (MMKVUtils.getString("remote_connect", "") != "OK") {
                    i++
                    if (i % 8 == 0 && readRemoteHeartBeat()) {
                        clearRemoteState()
                        bindingRemote()
                    }
                    if (i > 24) {
                        needLocalMerge = true
                        break
                    }
                } else {
                    break
                }
            }
            if (needLocalMerge) {
                createMergeFile(masterTask, true)
            } else {
                try {
                    // A ping may have been sent without a reply yet, so waiting up to 1000 ms
                    // gives the remote time to set the flag before it is checked.
                    val latch = countDownLatch
                    if (latch != null) {
                        latch.await(1000, TimeUnit.MILLISECONDS)
                        if (MMKVUtils.getString("remote_connect") == "OK") {
                            createMergeFile(masterTask, false)
                        } else {
                            createMergeFile(masterTask, true)
                        }
                    } else {
                        createMergeFile(masterTask, true)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Dropping the flags after the work leaves the next startMerge to bind from scratch.
            clearRemoteState()
        }
    }

    fun createMergeFile(masterTask: DownloadItemData, needLocalMerge: Boolean) {
        var statusMergeOk = false
        var noError = true
        var localMerge = needLocalMerge
        try {
            val videoPath = masterTask.fileAbsName
            // The audio slices are the rows whose groupId is the master's url and whose groupType
            // is 1; the master's file is the video input.
            val list = DaoUtils.getDownloadSession().downloadItemDataDao.queryBuilder()
                .where(DownloadItemDataDao.Properties.groupId.eq(masterTask.url!!))
                .where(DownloadItemDataDao.Properties.groupType.eq(1))
                .build().list()
            if (!list.isNullOrEmpty()) {
                for (slice in list) {
                    val audioPath = slice!!.fileAbsName
                    // The merged output goes beside the video with an underscore prefix, e.g.
                    // parentFolder /d and title a.mp4 give /d/_a.mp4.
                    val outPath = masterTask.parentFolder + File.separator + "_" + masterTask.title!!
                    val mergeParamItem = MergeParamItem().apply {
                        this.videoPath = videoPath
                        this.audioPath = audioPath
                        this.outPath = outPath
                    }
                    var mergeReq = false
                    MMKVUtils.putString("remote_merge_request_", "")
                    if (!localMerge) {
                        var i = 0
                        // Up to 11 one-second retries when the request is refused; a
                        // remote-written "START" stops retrying and proceeds to wait, while
                        // running out of retries switches to local merging.
                        while (!mergeRequest(mergeParamItem)) {
                            try {
                                Thread.sleep(1000)
                            } catch (_: Exception) {
                            }
                            i++
                            if (MMKVUtils.getString("remote_merge_request_") == "START") {
                                break
                            }
                            if (i > 10) {
                                localMerge = true
                                break
                            }
                        }
                        if (!localMerge) {
                            val latch = mergeCountDownLatch
                            if (latch != null) {
                                if (latch.await(60, TimeUnit.SECONDS)) {
                                    val item = mergeParam[videoPath]
                                    if (item != null) {
                                        val result = item.result
                                    }
                                }
                                // The result is taken from the shared MMKV flag and not from the
                                // reply item, and is read even when the 60-second wait timed out.
                                mergeReq = MMKVUtils.getString("remote_merge_request_") == "OK"
                            }
                            MMKVUtils.putInt("key_merge_remote_state", 0)

                            // remote仍有心跳时，最多尝试三次结束remote进程
                            var i2 = 0
                            // Loops while the heartbeat is still fresh, at most 3 times. Each pass
                            // asks the remote to stop, unbinds, waits 4 seconds and then kills the
                            // stored pid.
                            while (!readRemoteHeartBeat() && i2 <= 2) {
                                sendKillMsgToRemote()
                                unBindingRemote()
                                try {
                                    Thread.sleep(4000)
                                } catch (_: Exception) {
                                }
                                killRemote()
                                i2++
                            }
                        }
                        statusMergeOk = mergeReq
                    }
                    if (localMerge) {
                        // The local mux runs when remote merging was never tried or was abandoned;
                        // its return value decides success.
                        statusMergeOk = MediaUtils.muxWitMp4Parser(videoPath, audioPath, outPath)
                    }

                    // On success both inputs are deleted and the output takes the video's name, so
                    // fileAbsName now points at the merged file before its MD5 is taken; break
                    // leaves any other slices unprocessed.
                    if (statusMergeOk) {
                        slice.cnDelete()
                        FileUtils.deleteFile(audioPath, false)
                        FileUtils.deleteFile(videoPath, false)
                        FileUtils.renameFile(outPath, videoPath)
                        masterTask.groupStatus = DownloadItemData.Status.Running_Merge_DONE.id
                        masterTask.progress = 1000
                        masterTask.status = DownloadItemData.Status.Succeeded
                        masterTask.progress = 1000
                        masterTask.md5 = MD5Utils.getFileMD5String(masterTask.fileAbsName)
                        masterTask.lastmod = System.currentTimeMillis()
                        masterTask.cnUpdate()
                        break
                    } else {
                        // On failure the audio file is moved into a .private folder beside it and
                        // its new path is saved on the master. The master still ends as Succeeded,
                        // with the video alone and a merge-failed group status.
                        val file = File(audioPath)
                        val dir = file.parent
                        val name = file.name
                        val dir2 = dir + File.separator + ".private"
                        val newFile = File(dir2, name)
                        FileUtils.renameFile(audioPath, newFile.absolutePath)
                        masterTask.audioPath = newFile.absolutePath
                        slice.cnDelete()
                        masterTask.groupStatus = DownloadItemData.Status.Running_Merge_FAILED.id
                        masterTask.progress = 1000
                        masterTask.status = DownloadItemData.Status.Succeeded
                        masterTask.md5 = MD5Utils.getFileMD5String(masterTask.fileAbsName)
                        masterTask.lastmod = System.currentTimeMillis()
                        masterTask.cnUpdate()
                    }
                }
            }
            // Reached only if no exception was thrown, so the next queued download starts after
            // the merge work finishes.
            DownloadManager.checkStartNewTask()
        } catch (e: Exception) {
            e.printStackTrace()
            noError = false
        }

        // Any exception, such as a missing url or title, marks the whole task Failed; otherwise
        // the result is handed to the media scan.
        if (!noError) {
            masterTask.status = DownloadItemData.Status.Failed
            masterTask.lastmod = System.currentTimeMillis()
            masterTask.cnUpdate()
        } else {
            DownloadManager.scanFile(masterTask)
        }
    }

    /**
     * Message
     * REMOTE_MSG_KILL=1
     * REMOTE_MSG_MERGE=2
     * REMOTE_MSG_RET_CONNECT_OK=4
     */
    class ResponseHandler(loop: Looper) : Handler(loop) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                2 -> {
                    try {
                        // The reply mirrors the request layout: a nested Bundle holding the item,
                        // plus merge_msg with the outcome.
                        val data = msg.data.getParcelable<Bundle>("data")!!
                        data.classLoader = MergeParamItem::class.java.classLoader
                        val mergeItem = data.getParcelable<MergeParamItem>("merge")!!
                        mergeParam[mergeItem.videoPath] = mergeItem
                        val merge = data.getString("merge_msg")
                        // Both branches release the waiter for any non-empty merge_msg, so
                        // createMergeFile stops waiting on a failure too and reads the MMKV flag
                        // for the outcome.
                        if (!merge.isNullOrEmpty() && merge == "OK") {
                            mergeCountDownLatch?.countDown()
                        } else if (!merge.isNullOrEmpty()) {
                            mergeCountDownLatch?.countDown()
                        }
                        // The reply always returns the state to idle, even when merge_msg is empty
                        // and the latch is not released.
                        mergeState.set(0)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                4 -> {
                    val bindingMsg = msg.data.getString("binding_msg")
                    // Only an exact "OK" connect reply releases startMerge's wait; any other reply
                    // leaves it to time out after 1000 ms.
                    if (!bindingMsg.isNullOrEmpty() && bindingMsg == "OK") {
                        countDownLatch?.countDown()
                    }
                }

                else -> {
                    super.handleMessage(msg)
                }
            }
            super.handleMessage(msg)
        }
    }
}
