/*
 * Follows download progress for a fragment. onCreate subscribes to the download item list with the
 * fragment as lifecycle owner. Each change is split into one delayed call per item to
 * deal_observeDownState, and onDestroy removes the fragment's observers. That hook is empty here,
 * so subclasses override it to react. Visibility and first-load flags are kept alongside for their
 * use.
 */
package com.download.ytb.home.fragment;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.syrenor.dao.gen.DownloadItemData;
import com.syrenor.spn.download.DownloadFileFacade;
import com.common.unit.AbandonHandler;

import java.util.List;

public class HomeBaseFragment extends BaseFragment {
    /**
     * hasInited and scrollDot are not changed in this class. isFirstLoad returns to true whenever
     * the view is destroyed, so the next view starts as a first load, and isVisibleToUser follows
     * resume and pause.
     */
    protected boolean hasInited = false;
    protected boolean isFirstLoad = true;
    protected boolean scrollDot = false;
    protected boolean isVisibleToUser = false;
    private AbandonHandler uiHandler = new AbandonHandler();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A failure while subscribing is logged and the fragment still finishes creating.
        try {
            observeDownState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisibleToUser = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisibleToUser = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isFirstLoad = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeObserveDownState();
    }

    public void observeDownState() {
        DownloadFileFacade
                .Companion
                .instance()
                .getDownloadItems()
                .observe(this, new Observer<List<? extends DownloadItemData>>() {
                    @Override
                    public void onChanged(List<? extends DownloadItemData> downloadItemDataList) {
                        // Each item's fields are copied into locals first, so every delayed call
                        // carries the values of this change. Example: a list of three items posts
                        // three calls, each running 200 ms later. An item that throws while being
                        // read, such as one with a null status, is logged and the remaining items
                        // still post.
                        for (DownloadItemData itemData : downloadItemDataList) {
                            try {
                                int status = itemData.getStatus().getId();
                                final String url = itemData.getUrl();
                                final int groupStatus = itemData.getGroupStatus();
                                final int progress = itemData.getProgress();

                                uiHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        deal_observeDownState(url, progress, status, groupStatus);
                                    }
                                }, 200);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Receives one download item's url, progress, status id and group status on uiHandler; it does
     * nothing by default.
     */
    public void deal_observeDownState(String url,int progress,int status,int groupStatus){

    }

    /**
     * Clears this fragment's observers on both the item list and the newly downloaded item
     * LiveData, including any observers a subclass added to the latter.
     */
    private void removeObserveDownState() {
        DownloadFileFacade
                .Companion
                .instance()
                .getDownloadItems()
                .removeObservers(this);

        DownloadFileFacade
                .Companion
                .instance()
                .getNewDownloadedItem()
                .removeObservers(this);
    }
}
