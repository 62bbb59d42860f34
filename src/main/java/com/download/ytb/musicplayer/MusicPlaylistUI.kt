/*
 * Shows the playing queue in a bottom-sheet dialog backed by a caller-owned mutable list of
 * AudioBean. The constructor builds the dialog, the RecyclerView and its adapter, and registers an
 * update listener with MusicCtrlHelper. Taps on a row go to MusicCtrlHelper.chooseAudio. Track
 * changes come back through the registered update listener, which redraws the old and new rows,
 * scrolls to the new one and forwards the change to the two optional outer listeners.
 */
package com.download.ytb.musicplayer

import android.app.Activity
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.syrenor.spn.music.AudioBean
import com.syrenor.spn.music.MusicCtrlHelper
import com.download.ytb.start.R
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * musics is not copied; the adapter reads it by index on every bind and type lookup, so any change
 * to the list needs a matching adapter notification.
 */
class MusicPlaylistUI(val context: Activity, val musics: MutableList<AudioBean>) :
    View.OnClickListener {

    lateinit var playListDialog: BottomSheetDialog
    lateinit var titleTV: TextView
    lateinit var playListRecyclerView: RecyclerView
    lateinit var musicAdapter: MusicAdapter
    /**
     * musicClickedListener is called only for updates flagged updateUI; musicSelectedListener is
     * called for every update.
     */
    var musicClickedListener: AudioSelectListener? = null
    var musicSelectedListener: AudioSelectListener? = null

    /**
     * createDialog runs here, so every lateinit field is set before show, destory or onClick can
     * be reached.
     */
    init {
        createDialog()
    }

    /**
     * Returns early if the dialog is already visible; any exception is printed and swallowed.
     */
    fun show() {
        try {
            if (playListDialog.isShowing) return
            playListDialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Dismisses only while visible, and swallows failures in the same way as show.
     */
    fun destory() {
        try {
            if (playListDialog.isShowing) playListDialog.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onClick(v: View) {
        if (v.id == R.id.btn_close_playlist) {
            playListDialog.dismiss()
        }
    }

    private fun createDialog() {
        playListDialog = BottomSheetDialog(context)
        playListDialog.setContentView(browser.privatebrowser.webbrowser.videodownloader.R.layout.dialog_playlist)
        // The !! makes construction fail if the layout lacks the close button.
        playListDialog.findViewById<View>(R.id.btn_close_playlist)!!.setOnClickListener(this)
        // Clearing the Material bottom-sheet container's background lets the dialog layout's own
        // background and shape show through.
        val design_bottom_sheet: View? = playListDialog.delegate.findViewById(R.id.design_bottom_sheet)
        design_bottom_sheet!!.setBackgroundColor(context.resources.getColor(android.R.color.transparent))
        playListRecyclerView = playListDialog.findViewById(R.id.recyclerview_playlist)!!
        titleTV = playListDialog.findViewById(R.id.tv_title_playlist)!!
        val recyclerViewLayoutManager = LinearLayoutManager(context)
        playListRecyclerView.setLayoutManager(recyclerViewLayoutManager)
        recyclerViewLayoutManager.setOrientation(RecyclerView.VERTICAL)
        playListRecyclerView.addItemDecoration(
            DividerItemDecoration(
                context,
                DividerItemDecoration.VERTICAL
            )
        )
        musicAdapter = MusicAdapter()
        playListRecyclerView.setAdapter(musicAdapter)
        // The tapped row is not redrawn here; highlighting changes arrive only through the update
        // listener registered below.
        musicAdapter.musicSelectListener = object : AudioSelectListener {
            override fun select(index: Int, audio: AudioBean) {
                MusicCtrlHelper.chooseAudio(index, audio, true)
            }

        }
        // For example, oldIndex 2 and newIndex 5: the notification is updated first, rows 2 and 5
        // are rebound so their view types re-read state, and the list scrolls to 5.
        MusicCtrlHelper.setMusicUpdateListener(object :
            MusicCtrlHelper.AudioUpdateListener {
            override fun update(
                oldIndex: Int,
                oldAudio: AudioBean,
                newIndex: Int,
                newAudio: AudioBean,
                updateUI: Boolean
            ) {
                MusicNotificationUtils.getInstance().updateCurrentAudio(newAudio)
                if (musicAdapter == null || playListRecyclerView == null) return
                musicAdapter.notifyItemChanged(oldIndex)
                musicAdapter.notifyItemChanged(newIndex)
                playListRecyclerView!!.scrollToPosition(newIndex)
                // Both outer listeners receive the new index and audio, not the old ones.
                if (updateUI && musicClickedListener != null) musicClickedListener!!.select(
                    newIndex,
                    newAudio
                )
                if (musicSelectedListener != null) musicSelectedListener!!.select(
                    newIndex,
                    newAudio
                )
            }

        })
    }

    inner class MusicAdapter : RecyclerView.Adapter<BaseMusicHolder>() {
        var musicSelectListener: AudioSelectListener? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseMusicHolder {
            // viewType is the AudioBean state: 1 inflates the playing-row layout, and 0 or any
            // other value falls back to the plain row.
            return when (viewType) {
                0 -> {
                    val itemview =
                        View.inflate(context, browser.privatebrowser.webbrowser.videodownloader.R.layout.item_music_playlist, null)
                    MusicItemHolder(itemview)
                }
                1 -> {
                    val itemview =
                        View.inflate(
                            context,
                            browser.privatebrowser.webbrowser.videodownloader.R.layout.item_music_playing_playlist,
                            null
                        )
                    MusicPlayingItemHolder(itemview)
                }
                else -> {
                    val itemview =
                        View.inflate(context, browser.privatebrowser.webbrowser.videodownloader.R.layout.item_music_playlist, null)
                    MusicItemHolder(itemview)
                }
            }
        }

        override fun onBindViewHolder(holder: BaseMusicHolder, position: Int) {
            val bean: AudioBean = musics[position]
            // position and bean are captured at bind time, so a click reports the index the row
            // had when it was last bound.
            holder.binding(bean, position)
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    musicSelectListener?.select(position, bean)
                }

            })
        }

        override fun getItemCount(): Int {
            return musics.size
        }

        /**
         * Because the type comes straight from state, a changed state shows only after
         * notifyItemChanged for that row.
         */
        override fun getItemViewType(position: Int): Int {
            val audioBean: AudioBean = musics[position]
            return audioBean.state
        }
    }

    /**
     * Every row layout must contain tv_title_music_playlist; the title is parsed as HTML and a
     * null title shows as empty text.
     */
    abstract class BaseMusicHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val mTitleTv: TextView = itemView.findViewById(R.id.tv_title_music_playlist)!!
        open fun binding(audio: AudioBean, position: Int) {
            mTitleTv.text = Html.fromHtml(audio.title ?: "")
        }
    }

    inner class MusicItemHolder(itemView: View) : BaseMusicHolder(itemView) {
        private val mIndexTextView: TextView = itemView.findViewById(R.id.tv_index_music_playlist)!!
        override fun binding(audio: AudioBean, position: Int) {
            super.binding(audio, position)
            // Positions are zero-based, so the first row shows "1".
            mIndexTextView.text = "${position + 1}"
        }
    }

    inner class MusicPlayingItemHolder(itemView: View) : BaseMusicHolder(itemView) {
        private val mIconImageView: ImageView =
            itemView.findViewById(R.id.iv_icon_status_playlist)!!

        override fun binding(audio: AudioBean, position: Int) {
            super.binding(audio, position)
        }
    }

    /**
     * Receives the adapter position and the bean; the adapter and both outer listeners use this
     * same shape.
     */
    interface AudioSelectListener {
        fun select(index: Int, audio: AudioBean)
    }
}
