/*
 * Reports changes in the media-stream volume to one listener. registerReceiver drops any earlier
 * receiver and registers a new one for the system volume-change broadcast. That receiver holds the
 * observer only weakly. For the music stream it reads currentMusicVolume and passes it on only
 * when the value is not negative. unregisterReceiver unregisters it and clears the listener, so
 * the listener has to be set again after each new registration.
 */
package com.syrenor.videoplayer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.util.Log

import java.lang.ref.WeakReference

class VolumeChangeObserver {
    private var mRegistered = false
    private var mVolumeBroadcastReceiver: VolumeBroadcastReceiver? = null
    private val mAudioManager: AudioManager?
    private val mContext: Context

    companion object {
        interface VolumeChangeListener {
            fun onVolumeChanged(volume: Int)
        }
        class VolumeBroadcastReceiver : BroadcastReceiver {
            /**
             * The reference is weak so that a registered receiver does not keep the observer
             * alive; once the observer is collected, broadcasts are ignored.
             */
            private val mObserverWeakReference: WeakReference<VolumeChangeObserver?>

            constructor(observer: VolumeChangeObserver) {
                mObserverWeakReference = WeakReference(observer)
            }

            override fun onReceive(context: Context?, intent: Intent?) {
                try {
                    if ("android.media.VOLUME_CHANGED_ACTION" == intent!!.action) {
                        val streamType = intent!!.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1)
                        // The value 3 is AudioManager.STREAM_MUSIC, the same stream that
                        // currentMusicVolume reads.
                        if (streamType == 3) { // 音量变化回调.只管音量，其他的不管
                            val observer = mObserverWeakReference.get()
                            observer?.volumeChangeListener?.also {
                                val volume: Int = observer?.currentMusicVolume ?: -1
                                // A value of -1 means there is no AudioManager or the observer is
                                // gone, so the listener is not called.
                                if(volume >=0) it.onVolumeChanged(volume)
                            }
                        }
                    }
                }catch (e:Exception){

                }
            }

    }
    }


    constructor(mContext: Context){
        this.mContext = mContext
        val serviceName: String = Context.AUDIO_SERVICE
        // If the service is not an AudioManager, the safe cast gives null and currentMusicVolume
        // then returns -1.
        mAudioManager = this.mContext.applicationContext.getSystemService(serviceName) as? AudioManager // 需要通过context获取AudioManager
    }

    var volumeChangeListener: VolumeChangeListener? = null

    /**
     * 当前媒体音量
     */
    val currentMusicVolume: Int
        get() = mAudioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: -1

    /**
     * 注册监听者
     */
    fun registerReceiver() {
        try{
            // Calling this twice unregisters the earlier receiver first, so two receivers are
            // never registered at once.
            mVolumeBroadcastReceiver?.also {
                mContext.unregisterReceiver(mVolumeBroadcastReceiver)
                mVolumeBroadcastReceiver = null
                Log.d("wjw","200714p-VolumeChangeObserver-registerReceiver-un-01")
            }
        }catch(e :Exception){
            e.printStackTrace()
            Log.d("wjw","200714p-VolumeChangeObserver-registerReceiver-un-printStackTrace" + Unit)
        }
        mVolumeBroadcastReceiver = VolumeBroadcastReceiver(this)
        val filter = IntentFilter()
        filter.addAction("android.media.VOLUME_CHANGED_ACTION")
        mContext.registerReceiver(mVolumeBroadcastReceiver, filter)
        // unregisterReceiver checks this flag before it touches the context.
        mRegistered = true
        Log.d("wjw","200714p-VolumeChangeObserver-registerReceiver-")
    }

    /**
     * 解除监听者
     */
    fun unregisterReceiver() {
        if (mRegistered){
            try {
                mContext.unregisterReceiver(mVolumeBroadcastReceiver)
                // The listener is cleared along with the receiver, so it must be set again before
                // the next registerReceiver.
                volumeChangeListener = null
                mRegistered = false
                Log.d("wjw","200714p-VolumeChangeObserver-unregisterReceiver-")
            }catch(e: Exception){
                e.printStackTrace()
            }
        }
    }
}
