package com.download.ytb.details;

import com.common.unit.ALog;
import com.common.unit.AbandonHandler;

import java.lang.ref.WeakReference;

/**
 * Analysis worker that holds its helper and handler only weakly, so a pending analysis does not
 * keep them alive.
 */
public class AnalysisThread extends Thread {
    public String type = null;
    public boolean toPlay = true;
    private final WeakReference<AbandonHandler> hMHandler_Weak;
    private final WeakReference<PlayAnalysisHelper> hVideoDetailsActiv_Weak;
    private String hVideoPlayPage;
    private PlayAnalysisHelper.PreparePlayParameter mPreparePlayParameter;

    public AnalysisThread(final ThreadGroup group, final Runnable target, final String name, final long stackSize, final PlayAnalysisHelper hVideoDetailsActiv, AbandonHandler hMHandler,String hVideoPlayPage) {
        super(group, target, name, stackSize);
        // Sets the calling thread's OS priority, not this new thread's, because it runs in the
        // constructor before start().
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
        this.setPriority(Thread.MAX_PRIORITY);//设置最高级别

        hMHandler_Weak = new WeakReference<>(hMHandler);
        hVideoDetailsActiv_Weak = new WeakReference<>(hVideoDetailsActiv);
        this.hVideoPlayPage = hVideoPlayPage;
        ALog.i("200713p-AnalysisThread-init-hVideoDetailsActiv->"+hVideoDetailsActiv+"-hMHandler->"+hMHandler);
    }

    public AnalysisThread(PlayAnalysisHelper hVideoDetailsActiv, AbandonHandler hMHandler,String hVideoPlayPage) {
        // The name is made unique by the creation time in milliseconds; a stack size of 0 leaves
        // the platform default.
        this(null, null,"AnalysisThread-" + System.currentTimeMillis(), 0,  hVideoDetailsActiv, hMHandler,hVideoPlayPage);
    }

    @Override
    public void run() {
    }
    /**
     * Dropping both weak references means later lookups yield null, so callers must check for null
     * after clear().
     */
    public void clear(){
        ALog.i("200713p-AnalysisThread-clear");
        if (hMHandler_Weak!=null)
            hMHandler_Weak.clear();
        if (hVideoDetailsActiv_Weak!=null)
            hVideoDetailsActiv_Weak.clear();
    }
    public PlayAnalysisHelper.PreparePlayParameter getPreparePlayParameter() {
        return mPreparePlayParameter;
    }

}
