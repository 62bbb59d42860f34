/*
 * Runs one VPN connection at a time through the strongSwan VpnAgent, using a server list fetched
 * through the SlaveBridge VPN agency, and passes every agent lifecycle callback on to the
 * registered VpnConnectListener observers. setInfo parses the JSON reply into vpnLists, getVpnInfo
 * picks the entry at index, and startVpn copies that entry into a VpnServer and connects, fetching
 * and parsing the list first when it is empty. When the agent calls tryNextPort, the manager
 * restarts startVpn on the next entry until retrytime has gone through the list. configClass is
 * set only by startVpn, so startVpn must run before any tryNextPort retry.
 */
package com.syrenor.spn.vpn;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import co.mellevel.lib.strongswan.VpnAgent;
import co.mellevel.lib.strongswan.VpnListener;
import co.mellevel.lib.strongswan.VpnServer;

import com.syrenor.videoplayer.R;
import com.common.unit.ALog;
import com.common.unit.FlurryUtil;
import com.common.unit.SlaveBridge;
import com.common.unit.VPNAgencyInf;
import com.common.unit.net.SelfDefaultRequestCallback;
import com.common.unit.thread.LibTaskController;
import com.common.unit.util.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import us.zaltemex.common.app.BaseApp;
import us.zaltemex.common.utils.MMKVUtils;
import us.zaltemex.common.utils.StatUtils;

public class VpnManager implements VpnListener {

    /**
     * volatile makes the double-checked locking in getInstance work, so no thread sees a
     * half-built instance.
     */
    private static volatile VpnManager sInstance;
    /**
     * Listeners are the keys, so adding one twice only replaces its tag and it is still told once
     * per event; the concurrent map lets listeners be added or removed while a callback is
     * iterating, and it rejects null keys.
     */
    private final Map<VpnConnectListener,String> mObservers = new ConcurrentHashMap<>();

    /**
     * Set by disconnect and cleared again at the start of every startVpn.
     */
    public boolean isDisconnect = false;//是否手动断开了vpn

    public boolean isOnCreatTask = false;//是否执行onCreateTask

    public boolean isOnResumeMain = false;//是否执行onResumeMain

    /**
     * Set by onConnecting and cleared by the pre-connected, connected, disconnected and error
     * callbacks.
     */
    public boolean isConnecting = false;//是否正在链接中

    public final String KEY_USERED_VPN = "key_usered_vpn";//使用了vpn,就存储下

    /**
     * Replaced only by setInfo, and only when a reply has a non-empty serlist, so a bad reply
     * keeps the previous servers.
     */
    private List<VpnInfo> vpnLists = new ArrayList<>();
    /**
     * Cursor into vpnLists; startVpn moves it forward and getVpnInfo wraps it, e.g. 3 servers with
     * index 2, startVpn(..., false) makes it 3 and getVpnInfo resets it to 0.
     */
    public  int index ;//轮询列表

    /**
     * Counts the hops tryNextPort has made since the last success; onConnected and an exhausted
     * list reset it to 0.
     */
    private int retrytime = 0;

    /**
     * The activity of the VPN's configure intent, kept for the retries of tryNextPort.
     */
    private Class<?> configClass;

    public static VpnManager getInstance() {
        if (sInstance == null) {
            synchronized(VpnManager.class) { // 双重检查方式
                if (sInstance == null) {
                    sInstance = new VpnManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Same as the four-argument form with isTwoRetryConnect false.
     */
    public void startVpn(Context context, Class<?> cls,boolean isDefautretry) {
        startVpn(context,cls,isDefautretry,false);
    }

    public void startVpn(Context context, Class<?> cls,boolean isDefautretry,boolean isTwoRetryConnect) {

        isDisconnect = false;
        configClass = cls;
        // Registers this manager so the agent's callbacks reach it and are forwarded to the
        // observers.
        VpnAgent.getInstance(context).addVpnListener(this);

        //如果不是默认重试，index++ 切换到下一条线路
        if(!isDefautretry){
            // The cursor moves before the isConnected check, so a call made while connected still
            // moves it.
            index++;
        }
        if (VpnAgent.getInstance(context).isConnected()) return;

        // NEW_TASK is needed because the context may not be an Activity; tryNextPort passes the
        // application context.
        final Intent configIntent = new Intent(context, cls);
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        VpnServer vpnServer = new VpnServer();
        // With a cached list the connect happens at once; otherwise the list is fetched and the
        // same setup runs in the callback.
        if(vpnLists != null && vpnLists.size() > 0 && getVpnInfo() != null){
            vpnServer.host = getVpnInfo().host_ip;
            vpnServer.eapUser = getVpnInfo().eapuser;
            vpnServer.eapPassword = getVpnInfo().eappasswd;
            vpnServer.account = getVpnInfo().account;
            vpnServer.password = getVpnInfo().passwd;
            vpnServer.country = getVpnInfo().country;
            vpnServer.isTwoRetryConnect = isTwoRetryConnect;//控制只有两次重试失败后再断开
            vpnServer.isDefautretry = isDefautretry;
            try{
            // An empty or non-numeric sort value is swallowed, and port keeps whatever VpnServer
            // holds by default.
            vpnServer.port = Integer.parseInt(getVpnInfo().sort);
            }catch (Exception e){}
            vpnServer.diviceid = StatUtils.getUserId(BaseApp.getApp());
            vpnServer.uid = "uid@vpn.example";

            VpnAgent.getInstance(context).setSelectedServer(vpnServer);
            VpnAgent.getInstance(context).setVpnName(BaseApp.getContext().getPackageName());
            VpnAgent.getInstance(context).setConfigIntent(
                    PendingIntent.getActivity(context, 0, configIntent, PendingIntent.FLAG_IMMUTABLE));
            VpnAgent.getInstance(context).connect(false);
        }else{
        // If the bridge or agency is missing, requestVpnInfo returns without calling back, so
        // nothing connects and no toast appears.
        requestVpnInfo( new SelfDefaultRequestCallback(){
            @Override
            public void onResponse(String s) {
                //解析 ，再去链接
                    setInfo(s);

                // A reply whose serlist is empty or missing leaves the list empty, and then
                // nothing connects and nothing is reported.
                if(vpnLists != null && vpnLists.size() > 0 && getVpnInfo() != null) {

                    vpnServer.host = getVpnInfo().host_ip;
                    vpnServer.eapUser = getVpnInfo().eapuser;
                    vpnServer.eapPassword = getVpnInfo().eappasswd;
                    vpnServer.account = getVpnInfo().account;
                    vpnServer.password = getVpnInfo().passwd;
                    vpnServer.country = getVpnInfo().country;
                    vpnServer.diviceid = StatUtils.getUserId(BaseApp.getApp());
                    vpnServer.uid = "uid@vpn.example";
                    vpnServer.isTwoRetryConnect = isTwoRetryConnect;//控制只有两次重试失败后再断开
                    vpnServer.isDefautretry = isDefautretry;
                    try{
                    vpnServer.port = Integer.parseInt(getVpnInfo().sort);
                    }catch (Exception e){}
                    VpnAgent.getInstance(context).setSelectedServer(vpnServer);
                    VpnAgent.getInstance(context).setVpnName(BaseApp.getContext().getPackageName());
                    VpnAgent.getInstance(context).setConfigIntent(
                            PendingIntent.getActivity(context, 0, configIntent, PendingIntent.FLAG_IMMUTABLE));
                    VpnAgent.getInstance(context).connect(false);
                }
            }

            @Override
            public void onFailure(int error, String erroeMessage) {
                LibTaskController.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToastCenter(BaseApp.getContext(),BaseApp.getContext().getResources().getString(R.string.network_failed));
                    }
                });
            }
        });
        }
    }

    /**
     * The flag is set before the agent call, so any disconnect callback it triggers already sees
     * the manual disconnect.
     */
    public void disconnect(Context context) {
        isDisconnect = true;
        VpnAgent.getInstance(context).disconnect();
    }

    /**
     * With an empty list, the next startVpn fetches the servers again.
     */
    public  void clearVpnLists(){
        if(vpnLists != null ) vpnLists.clear();

    }
    /**
     * Writes index as well as reading it: one server forces index to 0, more than one wraps an
     * index at or past the size to 0 (4 servers, index 4 gives entry 0), and an empty list gives
     * null.
     */
    public  VpnInfo getVpnInfo(){

        VpnInfo  vpnInfo  = null;
        if(vpnLists != null && vpnLists.size() == 1){
            index = 0;
            vpnInfo = vpnLists.get(0);
        }
        if(vpnLists != null && vpnLists.size() > 1){
            if(index>=vpnLists.size()) index = 0;
            vpnInfo = vpnLists.get(index);
        }
        return  vpnInfo;
    }
    /**
     * 请求 vpn信息
     */
    public void requestVpnInfo(SelfDefaultRequestCallback callback) {
        try {
            if (null == SlaveBridge.getInstance().getBridgeManagerImpl()) {
                return;
            }

            VPNAgencyInf vpnAgencyImp = SlaveBridge.getInstance().getBridgeManagerImpl().getVPNAgencyImp();
            if (null == vpnAgencyImp) {
                return;
            }

            vpnAgencyImp.getVpnInfo(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the list and connects only when the stored need-connect flag is true; a failed fetch
     * is ignored.
     */
    public void requestVpnInfo(final Context context,final Class<?> cls) {//请求回来后按配置自动链接vpn

        try {
            if (null == SlaveBridge.getInstance().getBridgeManagerImpl()) {
                return;
            }

            VPNAgencyInf vpnAgencyImp = SlaveBridge.getInstance().getBridgeManagerImpl().getVPNAgencyImp();
            if (null == vpnAgencyImp) {
                return;
            }

            vpnAgencyImp.getVpnInfo( new SelfDefaultRequestCallback(){
                @Override
                public void onResponse(String s) {
                    //解析
                    setInfo(s);
                    if (MMKVUtils.getBoolean(
                            "mmkv_key_need_connect_vpn", false)) {
                        FlurryUtil.logEvent(
                                "dl_vpn_connect_auto");
                        // Passing false moves the cursor first, so with a fresh index of 0 and
                        // three servers this connects to the second entry.
                        VpnManager.getInstance().startVpn(context,cls,false);
                    }
                }

                @Override
                public void onFailure(int error, String erroeMessage) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty reply is ignored; index is not reset here, so getVpnInfo wraps it if the new
     * list is shorter.
     */
    public void setInfo(String vpn){
        if (!TextUtils.isEmpty(vpn)) {

            try {
                ALog.d("vpn","setvpninforesponse length="+vpn.length());
                JSONObject rootJson = new JSONObject(vpn);
                // Without a map object the credentials stay empty strings; the one set read here
                // is copied into every server entry.
                JSONObject jsonObjectMap = rootJson.optJSONObject("map");
                String account = "";
                String eappasswd= "";
                String eapuser= "";
                String passwd= "";
                if (jsonObjectMap != null) {
                    account = jsonObjectMap.optString("account");
                    eappasswd =jsonObjectMap.optString("eappasswd");
                    eapuser =  jsonObjectMap.optString("eapuser");
                    passwd = jsonObjectMap.optString("passwd");
                }

                JSONArray  jsons = rootJson.optJSONArray("serlist");
                if(jsons != null && jsons.length() > 0){
                   vpnLists.clear();
                    for(int i =0;i<jsons.length();i++){
                        VpnInfo vpnInfo = new VpnInfo();
                        vpnInfo.account = account;
                        vpnInfo.eappasswd = eappasswd;
                        vpnInfo.eapuser = eapuser;
                        vpnInfo.passwd = passwd;
                        // An entry that is not a JSON object throws, which is caught below and
                        // keeps the entries added so far.
                        vpnInfo.city = ((JSONObject)jsons.get(i)).optString("city");
                        vpnInfo.host_ip = ((JSONObject)jsons.get(i)).optString("host_ip");
                        vpnInfo.server_load = ((JSONObject)jsons.get(i)).optString("server_load");
                        vpnInfo.sort = ((JSONObject)jsons.get(i)).optString("sort");
                        vpnInfo.country = ((JSONObject)jsons.get(i)).optString("country");
                        vpnInfo.service_type = ((JSONObject)jsons.get(i)).optString("service_type");
                        vpnInfo.ico = ((JSONObject)jsons.get(i)).optString("ico");
                        vpnLists.add(vpnInfo);
                    }

                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Putting an existing listener again only replaces its tag.
     */
    public void addVpnConnectMonitorListener(VpnConnectListener mVpnConnectMonitorListener,String obj) {
        mObservers.put(mVpnConnectMonitorListener,obj);
    }
    public void removeVpnConnectMonitorListener(VpnConnectListener mVpnConnectMonitorListener) {
        // The guard is needed because the concurrent map throws on a null key.
        if (null == mVpnConnectMonitorListener) {
            return;
        }
        mObservers.remove(mVpnConnectMonitorListener);
    }
    /**
     * Each forwarding callback notifies every registered listener in the map's iteration order,
     * which is not the order they were added.
     */
    public void onPrepared() {
        Iterator<VpnConnectListener> iterator = mObservers.keySet().iterator();
        while (iterator.hasNext()) {
            iterator.next().onPrepared();
        }
    }

    public void onAuth(Intent intent) {
        Iterator<VpnConnectListener> iterator =  mObservers.keySet().iterator();
        while (iterator.hasNext()) {
            iterator.next().onAuth(intent);
        }
    }

    public void onConnecting(VpnServer server) {
        isConnecting = true;
        Iterator<VpnConnectListener> iterator =  mObservers.keySet().iterator();
        while (iterator.hasNext()) {
            iterator.next().onConnecting(server);
        }
    }

    /**
     * Returns 1 to the agent whatever the listeners do.
     */
    public long onPreConnected(VpnServer server) {
        isConnecting = false;
        Iterator<VpnConnectListener> iterator =  mObservers.keySet().iterator();
        while (iterator.hasNext()) {
            iterator.next().onPreConnected(server);
        }
        return 1;
    }

    public void onConnected(VpnServer server) {
        isConnecting = false;
        // Resetting here gives the next run of failures the whole list of hops again.
        retrytime = 0;
        Iterator<VpnConnectListener> iterator =  mObservers.keySet().iterator();
        while (iterator.hasNext()) {
            VpnConnectListener listener = iterator.next();
            ALog.d("vpn","observer"+listener);
            listener.onConnected(server);
        }
    }

    public void onDisconnected(VpnServer server) {
        isConnecting = false;
        Iterator<VpnConnectListener> iterator =  mObservers.keySet().iterator();
        while (iterator.hasNext()) {
            iterator.next().onDisconnected(server);
        }
    }

    public void onError(int errorId, String errorMessage,
                        VpnServer server) {
        isConnecting = false;
        Iterator<VpnConnectListener> iterator =  mObservers.keySet().iterator();
        while (iterator.hasNext()) {
            iterator.next().onError(errorId,errorMessage,server);
        }
    }

    public void onReconnect() {
        Iterator<VpnConnectListener> iterator =  mObservers.keySet().iterator();
        while (iterator.hasNext()) {
             iterator.next().onReconnect();

        }
    }

    /**
     * After a failed connect, moves on to the next server of the list and returns true; once each
     * server has failed in turn it returns false, so the error is reported.
     */
    public boolean tryNextPort(int retry, String lastHost) {
        // Listeners are told about the failure before the decision to retry or give up.
        Iterator<VpnConnectListener> iterator =  mObservers.keySet().iterator();
        while (iterator.hasNext()) {
            iterator.next().tryNextPort(retry,lastHost);
        }
        // With 3 servers the counter allows hops at 0 and 1 and stops at 2, so three servers are
        // tried in all; with 0 or 1 servers it gives up at once.
        if (retrytime >= vpnLists.size() - 1) {
            retrytime = 0;
            return false;
        }
        retrytime++;
        // false moves the cursor to the next server, and configClass comes from the last startVpn.
        startVpn(BaseApp.getContext(), configClass, false);
        return true;
    }

    /**
     * Only forwards to the listeners and always asks the agent to go on.
     */
    public boolean tryNextServer(VpnServer server) {
        Iterator<VpnConnectListener> iterator =  mObservers.keySet().iterator();
        while (iterator.hasNext()) {
            iterator.next().tryNextServer(server);
        }
        return true;
    }


    /**
     * Both stored flags must be true; the download-button flag defaults to false and the VPN flag
     * to true.
     */
    public boolean isVpnCloudOpen(Context context) {
        if(!MMKVUtils.getBoolean(
                "mmkv_key_need_show_download_button", false)) return false;
        if(!MMKVUtils.getBoolean(
                "mmkv_key_need_show_vpn",
                true))  return false;


        return true;
    }


}
