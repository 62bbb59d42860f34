/*
 * Requests search hot-keyword lists and reports results or failures to a single listener on the UI
 * thread. getHotkeyListType checks connectivity first. When offline, it shows any given page
 * layout's content and routes a network error either through returnErrorDataToView, which can fall
 * back to a cached music-plate JSON file, or straight to returnError. Both returnError and
 * returnDataToView post onto the activity from MaterialBaseHelper and do nothing when that
 * activity is null. The two private request codes tell outcomes apart, and only the hot-keyword
 * code reaches the listener on failure.
 */
package com.download.ytb.search.helper;

import android.text.TextUtils;

import com.syrenor.videoplayer.utils.NetworkUtils;
import com.common.unit.FileUtil;
import com.common.unit.net.ErrorEnum;
import com.common.unit.util.MaterialBaseHelper;
import com.download.ytb.home.MaterialConstant;
import com.download.ytb.home.bean.MusicPlateInfoBean;
import com.download.ytb.search.bean.HotkeyListBean;
import com.download.ytb.start.YtbApplication;
import com.download.ytb.view.PageStateLayout;
import com.google.gson.Gson;

import java.io.File;

/**
 * 搜索关键字相关接口的请求
 */

public class SearchKeywordHelper extends MaterialBaseHelper {
    private String TAG = "SearchKeywordHelper";

    /**
     * Request codes that select the branch in returnErrorDataToView and returnError; they are
     * compared by value, so they must stay distinct.
     */
    private final int requestCodeHotKeyListType = 0;
    private final int requestCodeMusicPlate = 1;
    private boolean isCheckLife = true; //是否检查Activity或Fragment的生命周期

    /**
     * Called before any request is issued; SuggestKeyManager passes false here.
     */
    public void setIsCheckLife(boolean isCheckLife) {
        this.isCheckLife = isCheckLife;
    }

    /**
     * 无网络时显示内容并回调网络错误
     *
     * @param getType            分类类型
     * @param categoryInf        页面状态布局，可为null
     * @param isUpdateLocalCache true：走本地缓存的错误处理 false：直接回调错误
     */

    public void getHotkeyListType(final String getType, final PageStateLayout categoryInf, boolean isUpdateLocalCache) {
        final boolean isUpdateLocal = isUpdateLocalCache;
        // Only the offline case has a branch here: it reports ErrorEnum.NET under the hot-keyword
        // request code.
        if (!NetworkUtils.isNetworkConnected(YtbApplication.getContext())) {
            // The layout is optional; callers such as SuggestKeyManager pass null.
            if (categoryInf != null) {
                categoryInf.showContent();
            }
            //网络错误
            if (isUpdateLocal) {
                // With the hot-keyword request code, returnErrorDataToView forwards straight to
                // returnError, so both branches end in the same failure callback.
                returnErrorDataToView("", requestCodeHotKeyListType, ErrorEnum.NET.getId(), "网络异常");
            } else {
                returnError(requestCodeHotKeyListType, ErrorEnum.NET.getId(), "网络异常");
            }
            return;
        }
    }

    /**
     * 读取本地缓存的服务器json数据，解析后回调给界面 或者回调错误类型
     *
     * @param getType     分类类型（未使用）
     * @param requestCode 请求编码
     * @param error       错误类型
     * @param msg         错误描述
     */
    private void returnErrorDataToView(String getType, int requestCode, final int error, final String msg) {
        // Hot-keyword failures have no cache fallback and are forwarded unchanged.
        if (requestCodeHotKeyListType == requestCode) {
            returnError(requestCode, error, msg);
        } else if (requestCodeMusicPlate == requestCode) {
            //解析本地数据，然后返回错误event
            File file = new File(MaterialConstant.MUSIC_NEW_NAME_DIR, "file_music_plate.txt");
            // A missing cache file or empty content yields the caller's original error and
            // message; only content that fails to parse becomes ErrorEnum.PARSE.
            if (file.exists()) {//存在本地缓存文件
                String fileString = FileUtil.readSDFile(file);
                if (TextUtils.isEmpty(fileString)) {
                    returnError(requestCode, error, msg);
                    return;
                }
                MusicPlateInfoBean musicPlateInfoBean = null;
                try {
                    // Gson throws on malformed JSON, which is caught and reported as a parse
                    // error; a null result is also reported as a parse error just below.
                    musicPlateInfoBean = new Gson().fromJson(fileString, MusicPlateInfoBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    returnError(requestCode, ErrorEnum.PARSE.getId(), "PARSE异常");
                    return;
                }
                if (musicPlateInfoBean != null) {
                    // Cached data is delivered as a success rather than an error, and no request
                    // code is passed along.
                    returnDataToView(musicPlateInfoBean, null);
                } else {
                    returnError(requestCode, ErrorEnum.PARSE.getId(), "PARSE异常");
                }
            } else { //没存在本地缓存文件
                returnError(requestCode, error, msg);
            }
        }
    }

    /**
     * 调出接口并显示错误的信息
     *
     * @param requestCode 请求编码
     * @param code        错误编码
     * @param msg         错误信息描述
     */
    private void returnError(final int requestCode, final int code, final String msg) {
        // Results are dropped, not queued, when no activity is available; listener calls always
        // run on the UI thread.
        if (getActivity() == null)
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the hot-keyword request code reaches the listener; other codes end here
                // with no callback.
                if (requestCodeHotKeyListType == requestCode) {
                    if (hotkeyListTypeInf != null) {
                        hotkeyListTypeInf.onFailure(code, msg);
                    }
                }
            }
        });
    }

    /**
     * 把返回的数据放到view中
     *
     * @param object      返回的数据
     * @param requestCode 未使用
     */
    private void returnDataToView(final Object object, final Object requestCode) {
        if (getActivity() == null)
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Dispatch is by the runtime type of the result, which is why the requestCode
                // argument goes unused.
                if (object instanceof HotkeyListBean) {
                    if (hotkeyListTypeInf != null) {
                        hotkeyListTypeInf.onSuccess((HotkeyListBean) object);
                    }
                } else if (object instanceof MusicPlateInfoBean) {
                    //音乐板块数据不做处理
                }
            }
        });
    }

    /**
     * One listener serves both success and failure of hot-keyword requests; while it is null,
     * results are discarded.
     */
    private HotkeyListTypeInf hotkeyListTypeInf;
    public interface HotkeyListTypeInf {
        void onSuccess(HotkeyListBean response);

        void onFailure(int statusCode, String msg);
    }
}
