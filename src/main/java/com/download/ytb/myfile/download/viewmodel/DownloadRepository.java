/*
 * Hands out one shared DownloadRepository, whose only job is returning the DownloadFileFacade
 * instance on each call.
 */
package com.download.ytb.myfile.download.viewmodel;

import com.syrenor.spn.download.DownloadFileFacade;

/**
 * Where my files get their rows: the download database behind DownloadFileFacade.
 */
public class DownloadRepository {

    /**
     * Volatile so the double-checked lock in getInstance sees a fully built instance.
     */
    private static volatile DownloadRepository instance;

    public static DownloadRepository getInstance() {
        if (instance == null) {
            synchronized (DownloadRepository.class) {
                if (instance == null) {
                    instance = new DownloadRepository();
                }
            }
        }
        return instance;
    }

    public DownloadFileFacade getFacade() {
        return DownloadFileFacade.Companion.instance();
    }
}
