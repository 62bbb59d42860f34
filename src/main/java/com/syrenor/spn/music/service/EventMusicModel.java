package com.syrenor.spn.music.service;

import com.syrenor.spn.music.AudioBean;

/**
 * Posted on the event bus by the music player service whenever its state or track changes.
 */
public class EventMusicModel {

    public enum Status {
        NOT_INIT, PLAYING, PAUSED, STOP
    }

    private final Status status;
    /**
     * Null when the service's index is outside its queue, e.g. before any queue arrives.
     */
    private final AudioBean musicBean;

    public EventMusicModel(Status status, AudioBean musicBean) {
        this.status = status;
        this.musicBean = musicBean;
    }

    public Status getStatus() {
        return status;
    }

    public AudioBean getMusicBean() {
        return musicBean;
    }
}
