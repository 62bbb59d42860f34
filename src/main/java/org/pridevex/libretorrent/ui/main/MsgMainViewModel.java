package org.pridevex.libretorrent.ui.main;

import androidx.lifecycle.ViewModel;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Messages between the download lists and the torrent pages: which torrent's details were opened.
 */
public class MsgMainViewModel extends ViewModel {
    /**
     * PublishSubject replays nothing: only subscribers present when torrentDetailsOpened runs
     * receive the id.
     */
    private final PublishSubject<String> torrentDetailsOpenedEvent = PublishSubject.create();

    public void torrentDetailsOpened(String torrentId) {
        torrentDetailsOpenedEvent.onNext(torrentId);
    }

    public Observable<String> observeTorrentDetailsOpened() {
        return torrentDetailsOpenedEvent;
    }
}
