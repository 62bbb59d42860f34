/*
 * Takes requests through a Messenger and handles each on one worker thread. The merge step reads a
 * MergeParamItem from a nested bundle, muxes its video and audio files, records START and then OK
 * or FAILED, and sends the item back. A loop thread keeps rewriting a timestamp, and the process
 * id is stored at creation, so another process can tell whether this service is alive.
 */
package com.syrenor.spn.download.merge

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.Process
import com.syrenor.spn.utils.MediaUtils
import us.zaltemex.common.utils.MMKVUtils

/**
 * The merge side of MergeFacade, bound by name in its own process: it answers the handshake
 * (what=4), muxes the video and audio of a MergeParamItem into its outPath (what=2) and stops
 * (what=1). While it lives it keeps "remote_connect_heart_beat" fresh and its pid under
 * "key_merge_remote_pid".
 */
class MediaMergeService : Service() {

    private val heartBeat = AutoLoopThread("merge_heart_beat")
    private val workThread = HandlerThread("merge_remote_working")
    private lateinit var messenger: Messenger

    override fun onCreate() {
        super.onCreate()
        MMKVUtils.putInt("key_merge_remote_pid", Process.myPid())
        // Writes the first timestamp right away instead of waiting for the loop thread's first
        // run.
        beat()
        heartBeat.setTask { beat() }
        heartBeat.start()
        heartBeat.setInterval(1000L)
        workThread.start()
        // The handler runs on the worker looper, so requests are handled one at a time off the
        // main thread, and a long merge delays any handshake or stop sent after it.
        messenger = Messenger(RequestHandler(workThread.looper))
    }

    override fun onBind(intent: Intent?): IBinder = messenger.binder

    override fun onDestroy() {
        heartBeat.quit()
        workThread.quitSafely()
        super.onDestroy()
    }

    private fun beat() {
        MMKVUtils.putLong("remote_connect_heart_beat", System.currentTimeMillis())
    }

    private fun merge(msg: Message) {
        // Both bundles need the app's class loader before getParcelable, because the outer one is
        // unparcelled first and the inner one separately; without it MergeParamItem can't be read
        // when it comes from another process.
        msg.data.classLoader = MergeParamItem::class.java.classLoader
        val request = msg.data.getParcelable<Bundle>("data") ?: return
        request.classLoader = MergeParamItem::class.java.classLoader
        val item = request.getParcelable<MergeParamItem>("merge") ?: return
        MMKVUtils.putString("remote_merge_request_", "START")
        // An exception from muxing becomes a false result, so the sender still gets a FAILED
        // reply. A missing bundle or item returns above with no status and no reply.
        item.result = try {
            MediaUtils.muxWitMp4Parser(item.videoPath, item.audioPath, item.outPath)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
        val mergeMsg = if (item.result) "OK" else "FAILED"
        MMKVUtils.putString("remote_merge_request_", mergeMsg)
        val data = Bundle()
        data.putParcelable("merge", item)
        data.putString("merge_msg", mergeMsg)
        reply(msg, 2, Bundle().apply { putParcelable("data", data) })
    }

    private fun reply(request: Message, what: Int, data: Bundle) {
        val answer = Message.obtain(null, what)
        answer.data = data
        try {
            // A null replyTo means no reply is sent; a failed send, such as to a process that has
            // gone, is printed and ignored.
            request.replyTo?.send(answer)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private inner class RequestHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                4 -> {
                    MMKVUtils.putString("remote_connect", "OK")
                    reply(msg, 4, Bundle().apply { putString("binding_msg", "OK") })
                }
                2 -> merge(msg)
                1 -> {
                    // The heartbeat stops at once, so the timestamp starts to age; the worker
                    // thread is quit in onDestroy.
                    heartBeat.quit()
                    stopSelf()
                }
            }
        }
    }
}
