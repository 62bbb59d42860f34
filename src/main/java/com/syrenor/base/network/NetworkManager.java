/*
 * Tracks connectivity as a type code (-1 for none, 0 for mobile, 1 for Wi-Fi) and passes each
 * change on to registered listeners. init registers a connectivity broadcast receiver on the
 * application context. The receiver reads the Wi-Fi and mobile states, picks a code, and calls
 * onNetworkChanged only when that code differs from the last one it reported. onNetworkChanged
 * shifts the current type into the previous type, stores the new one, and then notifies listeners
 * in order. Nothing is reported until init has been called on the singleton.
 */
package com.syrenor.base.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

public class NetworkManager {
    private static final String TAG =NetworkManager.class.getSimpleName();
    private int mPreNetworkType;
    /**
     * -2 means no type has been reported yet, so isNoNetwork returns false until the first
     * broadcast arrives.
     */
    private int mCurrNetworkType=-2;
    /**
     * The first notification sets the previous and current types to the same value and leaves
     * isNetConnected untouched.
     */
    private boolean isFirstRegister = true;
    private boolean isNetConnected=false;
    private Context mContext;
    private boolean is2G;
    private BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver() {

        private State wifiState = null;
        private State mobileState = null;
        // Starts at -2 so the first broadcast always reports. Later broadcasts that lead to the
        // same code are ignored.
        private int lastType=-2;
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            try {
                wifiState = connectManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) == null ? null
                        : connectManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
                mobileState = connectManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null ? null
                        : connectManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
            }catch (Exception e){
                e.printStackTrace();
                return;
            }

            // Mobile is checked before Wi-Fi, so when both report CONNECTED the code is 0.
            if (mobileState != null && State.CONNECTED == mobileState && lastType!=0) {
                onNetworkChanged(0);
                lastType=0;
                int subtype=connectManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getSubtype();
                if((subtype== TelephonyManager.NETWORK_TYPE_GPRS)||(subtype== TelephonyManager.NETWORK_TYPE_CDMA)||
                        subtype== TelephonyManager.NETWORK_TYPE_EDGE){//2G网络

                    is2G=true;
                }

            } else if (wifiState != null && State.CONNECTED == wifiState&& lastType!=1) {
                onNetworkChanged(1);
                lastType=1;
            } else if (((wifiState == null || State.CONNECTED != wifiState)
                    && (mobileState == null || State.CONNECTED != mobileState))&& lastType!=-1) {
                onNetworkChanged(-1);
                lastType=-1;
            }
        }
    };
    private ArrayList<INetworkChangeListener> listeners = new ArrayList<INetworkChangeListener>();

    public void addNetworkChangeListener(INetworkChangeListener listener) {
        listeners.add(listener);
    }

    private void notifyNetworkChanged(int preNetType){
        if (listeners == null) {
            return ;
        }
        // A listener that throws is dropped from the list instead of stopping delivery to the
        // others.
        for (int i = 0; i < listeners.size(); i++) {
            try{
                INetworkChangeListener listener = listeners.get(i);
                listener.onNetworkChanged(preNetType);
            }catch(Exception e){
                listeners.remove(i);
            }
        }
    }

    private NetworkManager() {

    }

    public void init(Context context){
        mContext=context.getApplicationContext();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        isFirstRegister=true;
        mContext.registerReceiver(mNetworkStateReceiver, filter);
    }

    /**
     * volatile, together with the double null check in getInstance, lets only one instance be
     * created and published across threads.
     */
    private static volatile NetworkManager sInstance = null;

    public final static NetworkManager getInstance() {
        if (sInstance == null) {
            synchronized (NetworkManager.class) {
                if (sInstance == null) {
                    sInstance = new NetworkManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * changeNetWorkType must run before mCurrNetworkType is overwritten so the previous type keeps
     * the old value. Example: the current type is 1 and a -1 arrives; the previous type becomes 1,
     * the current type becomes -1, and isNetConnected becomes false.
     */
    private void onNetworkChanged(int type){
        changeNetWorkType(type);
        mCurrNetworkType = type;
        if(isFirstRegister){
            isFirstRegister=false;
        }else{
            isNetConnected=!isNoNetwork();
        }
        // Listeners receive the new type code, not the previous one.
        switch (type){
            case -1:
                notifyNetworkChanged(-1);
                break;
            case 0:
                notifyNetworkChanged(0);
                break;
            case 1:
                notifyNetworkChanged(1);
                break;
        }

    }

    private void changeNetWorkType(int netType){
        if(isFirstRegister){
            mCurrNetworkType=mPreNetworkType=netType;
        }else{
            mPreNetworkType=mCurrNetworkType;
        }
    }

    public boolean isNoNetwork() {
        return mCurrNetworkType==-1;
    }
}
