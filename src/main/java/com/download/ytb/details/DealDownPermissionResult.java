/*
 * Permission callback for a download: once granted it calls the holder's deal_down_do, and a
 * denial is ignored.
 */
package com.download.ytb.details;

import com.syrenor.spn.permission.PermissionUtils;

class DealDownPermissionResult implements PermissionUtils.PermissionResult {
    final VideoDetailsActiv.MViewHolder holder;

    DealDownPermissionResult(VideoDetailsActiv.MViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onGranted() {
        holder.deal_down_do();
    }

    @Override
    public void onDenied() {

    }
}
