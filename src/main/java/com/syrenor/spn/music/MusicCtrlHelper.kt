package com.syrenor.spn.music

import android.net.Uri
import com.syrenor.dao.gen.DownloadItemData

/**
 * The music queue and its cursor, shared by the music player, its playlist sheet, the notification
 * and the lists that start playback. Moving the cursor marks the new track as playing (state 1),
 * the old one as not (state 0), and tells the listener.
 */
object MusicCtrlHelper {

    interface AudioUpdateListener {
        fun update(oldIndex: Int, oldAudio: AudioBean, newIndex: Int, newAudio: AudioBean, updateUI: Boolean)
    }

    @JvmField
    var curAudio: AudioBean? = null

    var playAudios: MutableList<AudioBean> = ArrayList()

    private var musicUpdateListener: AudioUpdateListener? = null
    /**
     * AudioBean has no equals of its own, so this set and every indexOf here match tracks by
     * identity: an equal copy is a different track.
     */
    private val errorAudios = HashSet<AudioBean>()

    private var myFileVideoAudios: List<AudioBean> = ArrayList()
    private var myFileMusicAudios: List<AudioBean> = ArrayList()
    private var myFilePlayListAudios: List<AudioBean> = ArrayList()
    private var myFileDownloadAudios: List<AudioBean> = ArrayList()

    fun setMusicUpdateListener(listener: AudioUpdateListener?) {
        musicUpdateListener = listener
    }

    /** Replaces the queue; each track keeps its position as its window index. */
    fun updateMusic(audios: List<AudioBean>) {
        // The list is a copy, but the beans are the same ones: their index and state are rewritten
        // in place.
        playAudios = ArrayList(audios)
        playAudios.forEachIndexed { index, audio ->
            audio.index = index
            // Only the very object held in curAudio stays marked as playing.
            audio.state = if (audio === curAudio) 1 else 0
        }
        errorAudios.clear()
    }

    fun resetMusic() {
        playAudios = ArrayList()
        // The listener is not told.
        curAudio = null
        errorAudios.clear()
    }

    /** Tells the listener about the current track again (after a new playlist sheet was made). */
    fun updateSelectAudio(updateUI: Boolean) {
        val audio = curAudio ?: return
        val index = playAudios.indexOf(audio)
        if (index < 0) return
        musicUpdateListener?.update(index, audio, index, audio, updateUI)
    }

    /**
     * Gives -1 when there is no current track or it is not in the queue.
     */
    private fun currentIndex(): Int = curAudio?.let { playAudios.indexOf(it) } ?: -1

    private fun moveTo(newIndex: Int, updateUI: Boolean): Boolean {
        if (newIndex < 0 || newIndex >= playAudios.size) return false
        val oldIndex = currentIndex()
        // For the same track or an index outside the queue, nothing changes and the listener is
        // not called.
        if (oldIndex == newIndex) return false
        val newAudio = playAudios[newIndex]
        // With no current track the old one is the new one, so the listener gets (n, track, n,
        // track). The order of the next two lines leaves that track at state 1.
        val oldAudio = if (oldIndex >= 0) playAudios[oldIndex] else newAudio
        oldAudio.state = 0
        newAudio.state = 1
        curAudio = newAudio
        musicUpdateListener?.update(if (oldIndex >= 0) oldIndex else newIndex, oldAudio, newIndex, newAudio, updateUI)
        return true
    }

    /** The next track, wrapping to the first unless noWrap; true when the track changed. */
    fun chooseNextAudio(noWrap: Boolean): Boolean {
        if (playAudios.isEmpty()) return false
        // With no current track, -1 + 1 starts at the first.
        val next = currentIndex() + 1
        if (next >= playAudios.size) {
            // E.g. with 3 tracks at index 2, next is 3, so it goes back to 0, or returns false
            // with noWrap.
            return if (noWrap) false else moveTo(0, true)
        }
        return moveTo(next, true)
    }

    /** The previous track, wrapping to the last; true when the track changed. */
    fun choosePreviousAudio(): Boolean {
        if (playAudios.isEmpty()) return false
        // From index 0 this goes to the last; with no current track, -2 also picks the last. A
        // single track never changes.
        val previous = currentIndex() - 1
        return moveTo(if (previous < 0) playAudios.size - 1 else previous, true)
    }

    /** Follows the player to its window index; true when the track changed. */
    fun chooseAudio(windowIndex: Int, updateUI: Boolean): Boolean = moveTo(windowIndex, updateUI)

    /** A track picked in the list. */
    fun chooseAudio(index: Int, audio: AudioBean, updateUI: Boolean): Boolean {
        val found = playAudios.indexOf(audio)
        // The bean is found by identity; when it isn't in the queue, the index given is used.
        return moveTo(if (found >= 0) found else index, updateUI)
    }

    /**
     * False for an empty queue or when there is no current track.
     */
    fun isEnd(): Boolean = playAudios.isNotEmpty() && currentIndex() == playAudios.size - 1

    /** The current track failed to play. */
    fun markCurrentError() {
        curAudio?.let { errorAudios.add(it) }
    }

    /** The current track is tried again: its failure is forgotten. */
    fun currentError() {
        curAudio?.let { errorAudios.remove(it) }
    }

    /** Whether any track of the queue has not failed. */
    fun hasValidateFormat(): Boolean = playAudios.any { it !in errorAudios }

    fun updateMyFileVideosAudios(videos: List<VideoBean>) {
        myFileVideoAudios = videos.map { video ->
            AudioBean().apply {
                title = video.displayName
                parentFolder = video.parentFolder
                contentUri = video.contentUri
                duration = video.duration
                size = video.size
                // The file path becomes the url, so the track plays by path.
                url = video.fileAbsName
            }
        }
    }

    fun updateMyFileMusicAudios(audios: List<AudioBean>) {
        // This fills in the url of the given beans themselves, and only where it is null.
        audios.forEach { if (it.url == null) it.url = it.fileAbsName }
        myFileMusicAudios = ArrayList(audios)
    }

    fun updateMyFilePlayListData(items: List<DownloadItemData>) {
        myFilePlayListAudios = items.map { toAudio(it) }
    }

    fun updateMyFileDownloadAudios(items: List<DownloadItemData>) {
        myFileDownloadAudios = items.map { toAudio(it) }
    }

    fun getMyfileVideoAudios(): List<AudioBean> = myFileVideoAudios

    fun getMyFileMusicAudios(): List<AudioBean> = myFileMusicAudios

    fun getMyFilePlayListAudios(): List<AudioBean> = myFilePlayListAudios

    fun getMyFileDownloadAudios(): List<AudioBean> = myFileDownloadAudios

    private fun toAudio(item: DownloadItemData): AudioBean = AudioBean().apply {
        title = item.getTitle()
        parentFolder = item.getParentFolder()
        mimeType = item.getMimeType()
        duration = item.getDuration()
        size = item.getTotalBytes()
        cover = item.getCover()
        url = item.getFileAbsName()
        contentUri = Uri.parse(item.getCaller())
    }
}
