/*
 * Sits between the code that reports analysis results and a PlayAnalysisHelper that may not exist
 * yet. Until changeData supplies a target, each callback is recorded in fields instead of
 * delivered, and only the latest call of each kind is kept. changeData then replays at most one
 * recorded call, preferring dealReCaptcha over onPlayerError over preparePlay. Only when nothing
 * was recorded does it keep the target for direct forwarding. Forwarded error and reCaptcha calls
 * are posted through mHandler, preparePlay is called on the caller's thread, and clear() drops
 * both the handler and the target.
 */
package com.download.ytb.details;

import com.common.unit.ALog;
import com.common.unit.AbandonHandler;
import com.google.android.exoplayer3.ExoPlaybackException;

public class PlayAnalysisHelperToChangeData implements PlayAnalysisHelper {
    private AbandonHandler mHandler = new AbandonHandler();
    /**
     * Null until changeData runs with nothing recorded, and null again after clear(); while it is
     * null, every callback is buffered.
     */
    private PlayAnalysisHelper PlayAnalysisHelper_taget;


    /**
     * Each *_back flag marks that a call of that kind arrived with no target, and its arguments
     * are held in the fields next to it.
     */
    private boolean onPlayerError_back = false;
    private ExoPlaybackException onPlayerError_error;
    private int onPlayerError_new_type;
    private String onPlayerError_new_text;

    private boolean dealReCaptcha_back = false;
    private Exception dealReCaptcha_Exception;

    private boolean preparePlay_back = false;

    private PreparePlayParameter hPreparePlayParameter;
    private boolean fromOut;


    public PlayAnalysisHelperToChangeData() {
    }


    /**
     * Starts with a preparePlay already recorded, so the first changeData replays it, unless a
     * reCaptcha or error call is recorded first; those take priority.
     */
    public PlayAnalysisHelperToChangeData(PreparePlayParameter hPreparePlayParameter, boolean fromOut) {
        this.hPreparePlayParameter = hPreparePlayParameter;
        this.fromOut = fromOut;
        preparePlay_back = true;
    }

    @Override
    public void onPlayerError(ExoPlaybackException error, int new_type, String new_text) {
        ALog.e("200713p-PlayAnalysisHelperToChangeData-onPlayerError-PlayAnalysisHelper_taget->" + PlayAnalysisHelper_taget);
        if (PlayAnalysisHelper_taget != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    PlayAnalysisHelper_taget.onPlayerError(error, new_type, new_text);
                }
            });
        } else {
            // A later error overwrites an earlier one, so only the last is replayed.
            onPlayerError_back = true;
            onPlayerError_error = error;
            onPlayerError_new_type = new_type;
            onPlayerError_new_text = new_text;
        }
    }

    @Override
    public void dealReCaptcha(Exception e) {
        ALog.e("200713p-PlayAnalysisHelperToChangeData-dealReCaptcha-PlayAnalysisHelper_taget->" + PlayAnalysisHelper_taget);
        if (PlayAnalysisHelper_taget != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    PlayAnalysisHelper_taget.dealReCaptcha(e);
                }
            });
        } else {
            dealReCaptcha_back = true;
            dealReCaptcha_Exception = e;
        }
    }

    @Override
    public void preparePlay(PreparePlayParameter hPreparePlayParameter, boolean fromOut) {
        ALog.e("200713p-PlayAnalysisHelperToChangeData-preparePlay-PlayAnalysisHelper_taget->" + PlayAnalysisHelper_taget);
        if (PlayAnalysisHelper_taget != null) {
            // Unlike the other two callbacks, this one runs synchronously and is not posted.
            PlayAnalysisHelper_taget.preparePlay(hPreparePlayParameter, fromOut);
        } else {
            preparePlay_back = true;
            this.hPreparePlayParameter = hPreparePlayParameter;
            this.fromOut = fromOut;
        }
    }


    /**
     * Recorded flags are not reset here, so a second changeData replays the same call again. When
     * a recorded call is replayed, the target is not stored, and later callbacks keep being
     * buffered.
     */
    public void changeData(PlayAnalysisHelper target) {
        if (dealReCaptcha_back) {
            ALog.e("200713p-PlayAnalysisHelperToChangeData-changeData-dealReCaptcha_back->");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    target.dealReCaptcha(dealReCaptcha_Exception);
                }
            });

        } else if (onPlayerError_back) {
            ALog.e("200713p-PlayAnalysisHelperToChangeData-changeData-onPlayerError_back->");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    target.onPlayerError(onPlayerError_error, onPlayerError_new_type, onPlayerError_new_text);
                }
            });
        } else if (preparePlay_back) {
            ALog.e("200713p-PlayAnalysisHelperToChangeData-changeData-preparePlay_back->");
            ALog.e("200901t-PlayAnalysisHelperToChangeData-changeData-preparePlay_back->");
            // Marks mHandler as abandoned before calling the target directly.
            mHandler.setAbandon(true);
            target.preparePlay(hPreparePlayParameter, fromOut);
        } else {
            ALog.e("200713p-PlayAnalysisHelperToChangeData-changeData-set->");
            this.PlayAnalysisHelper_taget = target;
        }
    }


    /**
     * Marks the handler abandoned, removes all of its pending posts, and drops it along with the
     * target; calls that arrive afterwards go back into the buffer fields.
     */
    public void clear() {
        if (mHandler != null) {
            mHandler.setAbandon(true);
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        PlayAnalysisHelper_taget = null;
    }

}
