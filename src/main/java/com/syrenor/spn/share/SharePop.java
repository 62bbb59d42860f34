/*
 * Shows a share sheet with copy-link, more and cancel entries on top of the base popup menu, and
 * logs analytics events when it opens and when a link is copied. show() logs first and then lets
 * the base class build its frame, which calls attachMenuView to fill the container. A click on any
 * of the three entries ends by hiding the popup without the hide animation.
 */
package com.syrenor.spn.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import browser.privatebrowser.webbrowser.videodownloader.R;

import com.syrenor.spn.DottingUtil;
import com.syrenor.spn.ui.BasePopupMenu;
import com.syrenor.spn.ui.ToastUtil;

import java.util.HashMap;

public class SharePop extends BasePopupMenu implements View.OnClickListener {

    private ShareInfo mShareInfo;
    private TextView mCopyLink;
    private TextView mShareMore;
    private TextView mCancelBtn;
    private Context mContext;

    public SharePop(Context context, ShareInfo info) {
        // The context is cast to Activity for the base class, so passing any other kind of context
        // throws ClassCastException.
        super((Activity) context);
        this.mShareInfo = info;
        mContext=context;
    }


    @Override
    public void attachMenuView(ViewGroup container) {
        // Inflating with the container as root attaches the share layout and returns the
        // container, so the lookups below search inside it.
        View sharePop=LayoutInflater.from(mContext).inflate(R.layout.share_dialog,container);
        mCopyLink=(TextView) sharePop.findViewById(com.download.ytb.start.R.id.share_copy_link);
        mShareMore=(TextView) sharePop.findViewById(com.download.ytb.start.R.id.share_more);
        mCancelBtn=(TextView) sharePop.findViewById(com.download.ytb.start.R.id.share_pop_btn);
        mCopyLink.setOnClickListener(this);
        mShareMore.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The toast and the "copylink" event happen even when no clipboard service is returned.
        if (view.getId()==com.download.ytb.start.R.id.share_copy_link){
            HashMap<String,String> map=new HashMap<>();
            ClipboardManager cmb = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cmb!=null) {
                cmb.setPrimaryClip(ClipData.newPlainText(null, mShareInfo.getUrl()));
            }
            ToastUtil.show(mContext,com.syrenor.videoplayer.R.string.copy_link_toast);
            map.put("arrt","copylink");
            DottingUtil.onEvent(mContext,"sdj_shareboard",map);
        }else if (view.getId()==com.download.ytb.start.R.id.share_more){

        }
        // Runs for every entry, cancel included; hide(false) dismisses at once and does nothing if
        // the menu is not cancelable or not showing.
        hide(false);
    }

    @Override
    public boolean show() {
        // Logged before the base show, so the event is recorded even when that call returns false.
        HashMap<String,String> map=new HashMap<>();
        map.put("action","show");
        DottingUtil.onEvent(mContext,"sdj_shareboard",map);
        return super.show();
    }
}
