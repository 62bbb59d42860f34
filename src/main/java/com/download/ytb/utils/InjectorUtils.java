/*
 * Builds a DownloadViewModelFactory around the repository returned by
 * DownloadRepository.getInstance; each call to provideDownloadViewModelFactory creates a new
 * factory.
 */
package com.download.ytb.utils;

import android.content.Context;

import com.download.ytb.myfile.download.viewmodel.DownloadRepository;
import com.download.ytb.myfile.download.viewmodel.DownloadViewModelFactory;

/**
 * Static methods used to inject classes needed for various Activities and Fragments.
 */
public class InjectorUtils {

    private static DownloadRepository getDownloadRepository(Context context) {
        return DownloadRepository.getInstance();
    }

    public static DownloadViewModelFactory provideDownloadViewModelFactory(
            Context context) {
        DownloadRepository repository = getDownloadRepository(context);
        return new DownloadViewModelFactory(repository);
    }


}
