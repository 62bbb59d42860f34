/*
 * Caches the storage root list from SDCardUtils.getSDCardStats and hands it to listeners,
 * computing it on a background task run through Busy. While the cache is empty, a request queues
 * its listener, cancels any task still running and starts a fresh one. When a task delivers, every
 * queued listener gets the list and the queue is emptied. Once the cache is filled, later requests
 * are answered at once from it.
 */
package com.syrenor.spn.download;

import com.syrenor.base.BLog;
import com.sysatro.busy.Busy;
import com.sysatro.busy.BusyAsync;

import java.util.ArrayList;
import java.util.HashSet;

public class SdCardStatManager {

    private static SdCardStatManager sInstace;
    public ArrayList<SDCardUtils.SDCardStat> sdCardStatList = null;
    /**
     * Being a set, it calls a listener queued twice only once.
     */
    private HashSet<SdCardStatListener> mPendingListener = new HashSet<SdCardStatListener>();
    private SDCardStatTask mTask;

    public static SdCardStatManager getInstance() {
        if (sInstace == null) {
            synchronized (SdCardStatManager.class) {
                if (sInstace == null) {
                    sInstace = new SdCardStatManager();
                }
            }
        }
        return sInstace;
    }


    private void notifyOnSuccess(ArrayList<SDCardUtils.SDCardStat> list) {
        // If the task returned null, the cache stays null, so the next request starts another
        // task.
        this.sdCardStatList = list;
        for (SdCardStatListener listener : mPendingListener) {
            listener.onSuccess(this.sdCardStatList);
        }
        mPendingListener.clear();
    }

    public void asynGetSDdCardStat(SdCardStatListener listener) {
        if (sdCardStatList != null) {
            listener.onSuccess(sdCardStatList);
        } else {
            mPendingListener.add(listener);
            // Queued listeners are kept when a task is replaced, so the new task's result reaches
            // all of them.
            if (mTask != null && !mTask.isCancelled()) {
                mTask.cancel(true);
            }
            mTask = new SDCardStatTask(new SdCardStatListener() {
                @Override
                public void onSuccess(ArrayList<SDCardUtils.SDCardStat> list) {
                    notifyOnSuccess(list);
                }
            });
            Busy.INSTANCE.execute(mTask);
        }
    }


    private static class SDCardStatTask extends BusyAsync<Void, Void, ArrayList<SDCardUtils.SDCardStat>> {
        SdCardStatListener listener;

        SDCardStatTask(SdCardStatListener listener) {
            super(new Void[0]);
            this.listener = listener;
        }

        @Override
        protected ArrayList<SDCardUtils.SDCardStat> doInBackground(Void... params) {
            ArrayList<SDCardUtils.SDCardStat> sdcardStatList = null;
            try {
                // An exception is logged and yields null, which is passed to the listeners as is.
                sdcardStatList = SDCardUtils.getSDCardStats();
            } catch (Exception e) {
                BLog.d("GetSDMemoryTask", e.getMessage());
            }
            return sdcardStatList;
        }

        @Override
        protected void onPostExecute(ArrayList<SDCardUtils.SDCardStat> list) {
            if (this.listener != null) {
                this.listener.onSuccess(list);
            }

        }
    }

    public interface SdCardStatListener {
        void onSuccess(ArrayList<SDCardUtils.SDCardStat> list);
    }
}
