/*
 * The constructor builds two parallel lists, mInfos for display and mLaunchIntents for launching,
 * so index i of one always belongs with index i of the other. getView shows the icon and label of
 * each ResolveInfo and binds a click that starts the intent at the same position, through the
 * fragment if one was given, then hides the popup.
 */
package com.syrenor.spn.share;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import browser.privatebrowser.webbrowser.videodownloader.R;

import com.syrenor.spn.ui.BasePopupMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps that take the share intent (the initial intents first, then the resolved activities);
 * a tap starts the chosen one and hides the popup.
 */
public class ResolveListAdapter extends BaseAdapter {
    private final Context mContext;
    private final Intent mIntent;
    private final BasePopupMenu mPopup;
    private final Fragment mFragment;
    private final List<Intent> mLaunchIntents = new ArrayList<>();
    private final List<ResolveInfo> mInfos = new ArrayList<>();

    public ResolveListAdapter(Context context, Intent intent, Intent[] initialIntents, List<ResolveInfo> rList,
                              BasePopupMenu popup, Fragment fragment) {
        mContext = context;
        mIntent = intent;
        mPopup = popup;
        mFragment = fragment;
        PackageManager pm = context.getPackageManager();
        if (initialIntents != null) {
            for (Intent initial : initialIntents) {
                // An initial intent that is null or resolves to no activity is skipped along with
                // its ResolveInfo, which keeps the two lists the same length.
                ResolveInfo info = initial == null ? null : pm.resolveActivity(initial, 0);
                if (info != null) {
                    mInfos.add(info);
                    mLaunchIntents.add(initial);
                }
            }
        }
        // Without a given list, the activities that can take the share intent are queried from
        // PackageManager.
        if (rList == null && intent != null) {
            rList = pm.queryIntentActivities(intent, 0);
        }
        if (rList != null) {
            for (ResolveInfo info : rList) {
                // Each target gets its own copy of the share intent made explicit with that
                // activity's package and class, so a tap opens that one app rather than a chooser.
                Intent launch = new Intent(intent);
                launch.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                mInfos.add(info);
                mLaunchIntents.add(launch);
            }
        }
    }

    @Override
    public int getCount() {
        return mInfos.size();
    }

    @Override
    public ResolveInfo getItem(int position) {
        return mInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.resolve_list_item, null);
        }
        ResolveInfo info = getItem(position);
        PackageManager pm = mContext.getPackageManager();
        ((ImageView) convertView.findViewById(R.id.resolve_item_icon)).setImageDrawable(info.loadIcon(pm));
        ((TextView) convertView.findViewById(R.id.resolve_item_label)).setText(info.loadLabel(pm));
        // A new listener is set on every bind because recycled rows would otherwise keep the
        // position of the row they showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent launch = mLaunchIntents.get(position);
                try {
                    if (mFragment != null) {
                        mFragment.startActivity(launch);
                    } else {
                        // Starting an activity from a non-Activity context requires
                        // FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
                        if (!(mContext instanceof android.app.Activity)) {
                            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        mContext.startActivity(launch);
                    }
                } catch (Exception e) {
                    // A failed start, e.g. a target that is gone, is only logged; the popup is
                    // hidden below either way.
                    e.printStackTrace();
                }
                mPopup.hide(true);
            }
        });
        return convertView;
    }
}
