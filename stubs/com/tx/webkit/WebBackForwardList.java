/*
 * Stand-in for com.tx.webkit.WebBackForwardList of the browser-engine SDK the app was written for (that SDK cannot be
 * had): a copy of a WebView's page list and its current index.
 */
package com.tx.webkit;

import java.util.ArrayList;
import java.util.List;

public class WebBackForwardList extends android.webkit.WebBackForwardList {

    private final List<WebHistoryItem> mItems;
    private final int mCurrentIndex;

    WebBackForwardList(List<WebHistoryItem> items, int currentIndex) {
        mItems = items;
        mCurrentIndex = currentIndex;
    }

    @Override
    public WebHistoryItem getCurrentItem() {
        return mCurrentIndex >= 0 ? mItems.get(mCurrentIndex) : null;
    }

    @Override
    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    @Override
    public WebHistoryItem getItemAtIndex(int index) {
        return index >= 0 && index < mItems.size() ? mItems.get(index) : null;
    }

    @Override
    public int getSize() {
        return mItems.size();
    }

    @Override
    protected WebBackForwardList clone() {
        return new WebBackForwardList(new ArrayList<>(mItems), mCurrentIndex);
    }
}
