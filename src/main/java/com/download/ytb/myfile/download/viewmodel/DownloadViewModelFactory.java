/*
 * Builds a MyFileViewModel around the given repository for ViewModelProvider; it ignores the
 * requested class, so it serves only MyFileViewModel requests.
 */
package com.download.ytb.myfile.download.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class DownloadViewModelFactory implements ViewModelProvider.Factory {

    private final DownloadRepository repository;

    public DownloadViewModelFactory(DownloadRepository repository) {
        this.repository = repository;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new MyFileViewModel(repository);
    }
}
