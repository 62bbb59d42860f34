/*
 * Shows a bottom-anchored dialog that lists the downloadable variants (resolutions, formats or
 * gallery items) of one web media item, lets the user tick some, and starts their downloads.
 * onCreate reads the caller's Bundle, then picks one init method by the key string. That method
 * fills dataVideoArray and/or dataMusicArray with DownCheckBean rows, seeds checkedList with the
 * default choice and fills the header views. Two CheckAdapter grids show the rows, and their
 * callbacks keep checkedList in step, either as one choice across both grids or as free
 * multi-choice when isCanSelectAll is set. After a storage permission grant, the download button
 * turns each checked bean into a DownloadParam for DownloadFileFacade, logs an analytics event and
 * dismisses.
 */
package com.syrenor.spn.downwebvideo;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import browser.privatebrowser.webbrowser.videodownloader.R;

import com.syrenor.spn.download.DownloadFileFacade;
import com.syrenor.spn.download.ui.DownloadParam;
import com.syrenor.spn.permission.PermissionUtils;
import com.syrenor.spn.settings.MainPreference;
import com.syrenor.spn.ui.RoundImageView;
import com.syrenor.spn.ui.ToastUtil;
import com.common.unit.ALog;
import com.common.unit.FlurryUtil;
import com.common.unit.util.ResourceUtils;
import com.sysatro.vinci.Vinci;
import com.web.commom.CommenUtil;
import com.syravel.down.webdata.bean.WebDownInfo;
import com.syravel.down.webdata.bean.facebook.UrlFacebookUtil;
import com.syravel.down.webdata.bean.ins.EdgesBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.schabi.newpipe.manager.UrlParseUtil;

/**
 * Selection state lives in the three list fields below. onCreate's chosen init method, both
 * adapter callbacks and the download button each read and replace them in turn, so one instance
 * serves one item.
 */
public class WebDownLoadDialog extends Dialog {
    /**
     * Resolution label used when a URL yields none. It is only passed on as the DownloadParam
     * resolution and never used to choose a stream.
     */
    private final String default_res = "1080P";//默认需要下载的清晰度
    private Context mContext;
    private WebDownInfo webDownInfo;
    /**
     * Rows of mMusicCheckAdapter. Every branch except initMovieDownData puts its items here, video
     * and image ones included; initYoutubeDatas uses it for audio only.
     */
    private List<DownCheckBean> dataMusicArray = new ArrayList<>();//音频数据
    /**
     * Rows of mVideoCheckAdapter. Only initYoutubeDatas and initMovieDownData fill it.
     */
    private List<DownCheckBean> dataVideoArray = new ArrayList<>();//视频数据
    /**
     * Beans the download button processes, in list order. Some branches assign dataMusicArray to
     * this field. In those cases both fields refer to one list, so removing a bean here removes it
     * from dataMusicArray too.
     */
    private List<DownCheckBean> checkedList = new ArrayList<>();//被选中项的数据
    /**
     * When false, a check in either grid clears every other flag in both grids, so at most one
     * bean is selected. When true, checks only add or remove beans. It is set on the initInsDatas,
     * initFacebookDatas, initTwittwerDatas and initMovieDownData paths.
     */
    private boolean isCanSelectAll = false;//是否可以多选
    /**
     * Notified once, after the loop that hands every checked bean to the downloader and before
     * dismiss.
     */
    private DownloadListener downloadListener;
    /**
     * When non-null, receives the download URL of each bean as its download is started.
     */
    private OnStartDownLoadListener mOnStartDownLoadListener;

    /*
    下载接口
     */
    public interface DownloadListener {
        /**
         * Runs only when the selection was non-empty, after all downloads for it have been
         * started.
         */
        void downloadCallBack();
    }

    /**
     * The listener is read only inside the permission-granted callback, so it may be set before or
     * after show.
     */
    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    /*
     *UI
     */
    private LinearLayout title_layout;
    private LinearLayout content_layout;
    private RoundImageView item_image;
    private TextView item_name;
    private TextView item_dec;
    private ImageView item_image_photos;
    private ImageView item_image_vedio;
    private TextView path;
    private Button down_btn;
    private RecyclerView music_rcy;
    private CheckAdapter mMusicCheckAdapter;

    private RecyclerView video_rcy;
    private CheckAdapter mVideoCheckAdapter;

    private LinearLayout video_layout;
    private LinearLayout music_layout;
    private LinearLayout video_title_layout;
    private LinearLayout music_title_layout;
    /**
     * url is the raw media string from the page, and several init methods overwrite it with the
     * media URL they extract. img is the header thumbnail; it is also the cover of a single-item
     * download.
     */
    private String url, key, img;
    /**
     * fileName is a base name without extension; each bean's format is appended at download time.
     * urls is a comma-separated list of "url width" entries read on the Instagram path.
     */
    private String fileName, dur, urls;
    /**
     * Forwarded as the user agent of every DownloadParam, video and audio, when non-empty.
     */
    private String ua;

    /**
     * Must be called before the dialog is first shown, because onCreate reads from mBundle with no
     * null check.
     */
    public void setBundleParm(Bundle bundle) {
        this.mBundle = bundle;
    }

    private Bundle mBundle;
    /**
     * Set only by getInsDatasFormUrl, from the width token of the last urls entry.
     */
    private String resolution;//分辨率类型
    /**
     * Passed to each DownloadParam as its source.
     */
    private String from;
    /**
     * Page URL. It becomes the src URL and Referer of each download and is the input for the
     * analytics website_name.
     */
    private String srcUrl;
    /**
     * Set only on the Instagram path, when the bundle holds a serializable value; that value must
     * be an EdgesBean or the cast throws.
     */
    private EdgesBean insEdgesBean;

    /**
     * Only stores the context. Views are bound in onCreate, so no init method can run before the
     * dialog is shown.
     */
    public WebDownLoadDialog(Context context) {
        super(context, R.style.dialog);
        mContext = context;

    }

    /**
     * Sizes the window full width and wrap-content at the bottom, binds views, then runs at most
     * one init branch chosen by key. An unknown key runs none, which leaves checkedList empty, so
     * the final check toasts and dismisses.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_webdown);
        setCanceledOnTouchOutside(true);
        Window dialogWindow = this.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;

        // Removing the decor padding lets the MATCH_PARENT width reach the screen edges. The
        // attribute changes on lp take effect with setAttributes two lines down.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        dialogWindow.setWindowAnimations(com.syrenor.videoplayer.R.style.AnimaDialogAdd);
        dialogWindow.setAttributes(lp);
        // Must come before the init branches below, because they write into the views and adapters
        // created here.
        initViews();
        url = mBundle.getString("web_down_url");
        key = mBundle.getString("web_down_key");
        ua = mBundle.getString("web_down_UserAgent");
        from = mBundle.getString("down_from_key");
        srcUrl = mBundle.getString("down_src_url");
        img = mBundle.getString("web_down_icon");
        fileName = mBundle.getString("web_down_title");

        // Fallback base name: for example, key "TikTok" gives "TikTok_" followed by the current
        // epoch milliseconds.
        if (TextUtils.isEmpty(fileName)) {
            fileName = key + "_" + System.currentTimeMillis();
        }
        dur = mBundle.getString("web_down_dur");
        // Interpreted per key: a WebDownInfo for Youtube, an optional EdgesBean for Instagram, and
        // ignored for other keys.
        Serializable serializable = mBundle.getSerializable("web_down_bean");
        /*
         * youtube
         */
        if ("Youtube".equals(key)) {
            if (serializable != null) {
                webDownInfo = (WebDownInfo) serializable;
                initYoutubeDatas();
            } else {
                ToastUtil.show(mContext, ResourceUtils.readStrResToStr(mContext, com.syrenor.videoplayer.R.string.down_select_tip));
                dismiss();
            }
        } else if ("Instagram".equals(key)) {
            urls = mBundle.getString("web_down_ins_urls");
            isCanSelectAll = true;
            if (serializable != null) {
                insEdgesBean = (EdgesBean) serializable;
            }
            initInsDatas();
        } else if ("Pornhub".equals(key)) {
            initPDatas();
        } else if ("Facebook".equals(key)) {
            isCanSelectAll = true;
            initFacebookDatas();
        } else if ("Twitter".equals(key)) {
            isCanSelectAll = true;
            initTwittwerDatas();
        } else if ("SQ_SITE".equals(key)) {
            initSqData();
        } else if ("TikTok".equals(key)) {
            initTikTokData();
        } else if ("web_down_key_movie".equals(key)) {
            //影视下载逻辑
            initMovieDownData();
        }

        // Every branch must leave at least one bean in checkedList, or the dialog closes with an
        // error toast. This includes initMovieDownData's early return on empty data.
        if (checkedList.size() == 0) {
            ToastUtil.show(mContext, ResourceUtils.readStrResToStr(mContext, com.syrenor.videoplayer.R.string.youtube_analy_other_error));
            dismiss();
        }

    }

    /**
     * Accepts either '|'-joined URLs, giving one bean per non-empty part with every bean
     * preselected, or a single URL, giving one bean that dataMusicArray and checkedList then share
     * as one list. In both cases the resolution label is default_res, and the header image is the
     * first part or the URL itself.
     */
    private void initTwittwerDatas() {
        if (!TextUtils.isEmpty(url) && url.contains("|")) {
            // Java's split drops trailing empty parts. For example, "a|b|" gives [a, b] and two
            // beans, while "|a" gives ["", a], so img becomes empty and one bean is made.
            String[] urlArray = url.split("[|]");
            if (urlArray != null && urlArray.length > 0) {
                img = urlArray[0];
                for (int i = 0; i < urlArray.length; i++) {
                    if (!TextUtils.isEmpty(urlArray[i])) {
                        DownCheckBean bean = new DownCheckBean();
                        bean.downloadurl = urlArray[i];
                        bean.resolution = default_res;
                        bean.format = UrlParseUtil.urlSplit(urlArray[i], "format");
                        bean.checked = true;
                        checkedList.add(bean);
                        if (dataMusicArray == null) {
                            dataMusicArray = new ArrayList<>();
                        }
                        dataMusicArray.add(bean);
                    }
                }
                //多张是图片
                if (dataMusicArray != null && dataMusicArray.size() > 1) {
                    item_image_photos.setVisibility(View.VISIBLE);
                }
            }
        } else if (!TextUtils.isEmpty(url)) {
            DownCheckBean bean = new DownCheckBean();
            bean.checked = true;
            bean.downloadurl = url;
            bean.format = UrlParseUtil.urlSplit(url, "format");
            bean.resolution = default_res;
            dataMusicArray = new ArrayList<>();
            dataMusicArray.add(bean);
            checkedList = dataMusicArray;
            img = url;
        }
        // setmMutType(true) is called only when more than one bean starts checked; a single item
        // leaves the adapter as constructed.
        if (checkedList.size() > 1) {
            mMusicCheckAdapter.setmMutType(true);
        }
        content_layout.setVisibility(View.VISIBLE);
        mMusicCheckAdapter.addData(dataMusicArray);
        music_layout.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(dur)) {
            item_dec.setText(dur);
        }
        Vinci.INSTANCE.load(img).preResourceId(R.color.webdia_img_defaut).store().into(item_image);
        item_name.setText(fileName);
    }

    /**
     * Picks one of four input shapes by substring test, in this order: JSON with imgsrc, JSON with
     * videoID whose src is the media, a CSS background-image string, or '|'-joined URLs. A string
     * matching several markers takes the first branch that matches. Each resolution comes from
     * CommenUtil.getResolutionFromUrl, falling back to default_res. A url matching none of these
     * leaves the lists empty, so onCreate dismisses.
     */
    private void initFacebookDatas() {
        if (!TextUtils.isEmpty(url) && url.contains("imgsrc")) {
            try {
                // If parsing fails, url keeps the raw JSON text and that text still becomes the
                // bean's download URL.
                url = new JSONObject(url).optString("imgsrc");
                img = url;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            DownCheckBean bean = new DownCheckBean();
            bean.checked = true;
            bean.downloadurl = url;
            bean.format = CommenUtil.isFormat(url);
            if (!TextUtils.isEmpty(CommenUtil.getResolutionFromUrl(bean.downloadurl))) {
                bean.resolution = CommenUtil.getResolutionFromUrl(bean.downloadurl);
            } else {
                bean.resolution = default_res;
            }
            dataMusicArray = new ArrayList<>();
            dataMusicArray.add(bean);
            checkedList = dataMusicArray;
        } else if (!TextUtils.isEmpty(url) && url.contains("videoID")) {
            // The thumbnail comes from the bundle icon, which may be a CSS style string rather
            // than a plain URL.
            img = mBundle.getString("web_down_icon");
            // Takes the text between "(" and the next ")" with any quotes removed. For example,
            // background: url('x.jpg') gives x.jpg.
            if (!TextUtils.isEmpty(img) && img.contains("background: url")) {
                img = img.substring(img.indexOf("(") + 1, img.indexOf(")", img.indexOf("("))).replace("'", "").replace("\"", "");
                img = UrlFacebookUtil.facebookImgURL(img);
            }
            try {
                // As above, a parse failure leaves the raw string as the download URL.
                url = new JSONObject(url).optString("src");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            DownCheckBean bean = new DownCheckBean();
            bean.checked = true;
            bean.downloadurl = url;
            bean.format = CommenUtil.isFormat(url);
            if (!TextUtils.isEmpty(CommenUtil.getResolutionFromUrl(bean.downloadurl))) {
                bean.resolution = CommenUtil.getResolutionFromUrl(bean.downloadurl);
            } else {
                bean.resolution = default_res;
            }
            dataMusicArray = new ArrayList<>();
            dataMusicArray.add(bean);
            checkedList = dataMusicArray;
        } else if (!TextUtils.isEmpty(url) && url.contains("background-image")) {
            // Keeps everything between the first "(" and the first ")". Quotes inside the
            // parentheses are stripped.
            url = url.substring(url.indexOf("(") + 1, url.indexOf(")")).replace("'", "").replace("\"", "");
            img = url;
            DownCheckBean bean = new DownCheckBean();
            bean.checked = true;
            bean.downloadurl = url;
            bean.format = CommenUtil.isFormat(url);
            if (!TextUtils.isEmpty(CommenUtil.getResolutionFromUrl(bean.downloadurl))) {
                bean.resolution = CommenUtil.getResolutionFromUrl(bean.downloadurl);
            } else {
                bean.resolution = default_res;
            }
            dataMusicArray = new ArrayList<>();
            dataMusicArray.add(bean);
            checkedList = dataMusicArray;
        } else if (!TextUtils.isEmpty(url) && url.contains("|")) {
            // Same splitting as in initTwittwerDatas. For example, "a|b" gives two preselected
            // beans and the photos badge.
            String[] urlArray = url.split("[|]");
            if (urlArray != null && urlArray.length > 0) {
                img = urlArray[0];
                for (int i = 0; i < urlArray.length; i++) {
                    if (!TextUtils.isEmpty(urlArray[i])) {
                        DownCheckBean bean = new DownCheckBean();
                        bean.downloadurl = urlArray[i];
                        if (!TextUtils.isEmpty(CommenUtil.getResolutionFromUrl(bean.downloadurl))) {
                            bean.resolution = CommenUtil.getResolutionFromUrl(bean.downloadurl);
                        } else {
                            bean.resolution = default_res;
                        }
                        bean.format = CommenUtil.isFormat(urlArray[i]);
                        bean.checked = true;
                        checkedList.add(bean);
                        if (dataMusicArray == null) {
                            dataMusicArray = new ArrayList<>();
                        }
                        dataMusicArray.add(bean);
                    }
                }
                //多张是图片
                if (dataMusicArray != null && dataMusicArray.size() > 1) {
                    item_image_photos.setVisibility(View.VISIBLE);
                }
            }
        }
        content_layout.setVisibility(View.VISIBLE);
        if (checkedList.size() > 1) {
            mMusicCheckAdapter.setmMutType(true);
        }
        mMusicCheckAdapter.addData(dataMusicArray);
        music_layout.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(dur)) {
            item_dec.setText(dur);
        }
        Vinci.INSTANCE.load(img).preResourceId(R.color.webdia_img_defaut).store().into(item_image);
        item_name.setText(fileName);
    }

    /**
     * Rows come from DownCheckBean.parsePornJSON on the bundle's JSON string, and
     * setDefaultSelectItem picks one default. Unlike most branches, dur is written to the header
     * without an empty check, and the video badge is shown.
     */
    private void initPDatas() {
        String json = mBundle.getString("web_down_porn");
        dataMusicArray = DownCheckBean.parsePornJSON(json);
        if (dataMusicArray != null && dataMusicArray.size() > 0) {
            setDefaultSelectItem(dataMusicArray);
        }
        content_layout.setVisibility(View.VISIBLE);
        mMusicCheckAdapter.addData(dataMusicArray);
        music_layout.setVisibility(View.VISIBLE);
        Vinci.INSTANCE.load(img).preResourceId(R.color.webdia_img_defaut).store().into(item_image);
        item_name.setText(fileName);
        item_dec.setText(dur);
        item_image_vedio.setVisibility(View.VISIBLE);
    }

    /**
     * Rows come from parseSqJSON, and setDefaultSelectItem picks one default. The same JSON is
     * then parsed again, after a fixed marker substring is removed, to read duration and thumb for
     * the header. A parse failure leaves the header without duration and image but keeps the rows.
     */
    private void initSqData() {
        String json = mBundle.getString("web_down_sq_site");
        dataMusicArray = DownCheckBean.parseSqJSON(json);
        if (dataMusicArray != null && dataMusicArray.size() > 0) {
            setDefaultSelectItem(dataMusicArray);
        }
        content_layout.setVisibility(View.VISIBLE);
        mMusicCheckAdapter.addData(dataMusicArray);
        music_layout.setVisibility(View.VISIBLE);
        item_name.setText(fileName);
        item_image_vedio.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(json)) {
            try {
                json= json.replace("v2mate","");
                JSONObject jsonObject = new JSONObject(json);
                dur = jsonObject.optString("duration");
                img = jsonObject.optString("thumb");
                item_dec.setText(dur);
                Vinci.INSTANCE.load(img).preResourceId(R.color.webdia_img_defaut).store().into(item_image);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as initSqData, but the rows come from parseTikTokJSON on the bundle's TikTok JSON.
     */
    private void initTikTokData() {
        String json = mBundle.getString("web_down_tiktok");
        dataMusicArray = DownCheckBean.parseTikTokJSON(json);
        if (dataMusicArray != null && dataMusicArray.size() > 0) {
            setDefaultSelectItem(dataMusicArray);
        }
        content_layout.setVisibility(View.VISIBLE);
        mMusicCheckAdapter.addData(dataMusicArray);
        music_layout.setVisibility(View.VISIBLE);
        item_name.setText(fileName);
        item_image_vedio.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(json)) {
            try {
                json= json.replace("v2mate","");
                JSONObject jsonObject = new JSONObject(json);
                dur = jsonObject.optString("duration");
                img = jsonObject.optString("thumb");
                item_dec.setText(dur);
                Vinci.INSTANCE.load(img).preResourceId(R.color.webdia_img_defaut).store().into(item_image);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /*
     * 影视资源处理
     */
    private void initMovieDownData() {
        // An empty "data" string returns before any view is shown, and onCreate's empty check then
        // dismisses.
        String json = mBundle.getString("data");

        if (TextUtils.isEmpty(json)) {
            return;
        }

        dataVideoArray = DownCheckBean.parseMovieDownJSON(json);
        if (dataVideoArray != null && dataVideoArray.size() > 0) {
            // The first parsed row is added to checkedList as the default without its checked flag
            // being set here, unlike in setDefaultSelectItem.
            checkedList.add(dataVideoArray.get(0));
            mVideoCheckAdapter.setmMutType(true);
        }
        content_layout.setVisibility(View.VISIBLE);
        mVideoCheckAdapter.addData(dataVideoArray);
        video_layout.setVisibility(View.VISIBLE);
        item_name.setText(fileName);
        item_image_vedio.setVisibility(View.VISIBLE);
        Vinci.INSTANCE.load(img).preResourceId(R.color.webdia_img_defaut).store().into(item_image);
        // Set after the adapter is filled. The callbacks read this field at check time, so the
        // later assignment still takes effect.
        isCanSelectAll = true;
    }

    /*
     * 展示ins数据
     */
    private void getInsDatasFormUrl() {
        // Builds one preselected bean. When urls is set and has a comma, or url is empty, the last
        // urls entry replaces url and img. When urls is set without a comma and url is non-empty,
        // both url and the bundle icon are kept. When urls is empty, url may be "media|thumb". Its
        // resolution label prefers the width token, then the URL's own, then default_res.
        if (!TextUtils.isEmpty(urls) || !TextUtils.isEmpty(url)) {
            if (!TextUtils.isEmpty(urls)) {
                if (urls.contains(",") || TextUtils.isEmpty(url)) {
                    // Takes the last comma entry and splits it on a space into url and width. For
                    // example, "a.jpg 320w,b.jpg 640w" gives url b.jpg and resolution 640w, which
                    // later becomes "640p".
                    String[] urlArray = urls.split("[,]");
                    if (urlArray.length > 0) {
                        url = urlArray[urlArray.length - 1];
                        if (url.contains(" ")) {
                            String[] finalurlArray = url.split("[ ]");
                            url = finalurlArray[0];
                            if (finalurlArray.length > 1) resolution = finalurlArray[1];
                        }
                        img = url;
                    }
                }
            } else {
                img = url;
                // For example, "v.mp4|t.jpg" gives url v.mp4 and thumbnail t.jpg. "v.mp4|" splits
                // to one element, so the thumbnail equals the media URL.
                if (img.contains("|")) {
                    String[] urlArray = url.split("[|]");
                    url = urlArray[0];
                    img = urlArray.length > 1 ? urlArray[1] : urlArray[0];
                }
            }
            content_layout.setVisibility(View.VISIBLE);
            dataMusicArray = new ArrayList<>();
            DownCheckBean bean = new DownCheckBean();
            bean.name = "Instagram_";
            bean.downloadurl = url;
            if (!TextUtils.isEmpty(resolution)) {
                bean.resolution = resolution.replace("w", "p");
            } else if (!TextUtils.isEmpty(CommenUtil.getResolutionFromUrl(bean.downloadurl))) {
                bean.resolution = CommenUtil.getResolutionFromUrl(bean.downloadurl);
            } else {
                bean.resolution = default_res;
            }
            bean.checked = true;
            bean.format = CommenUtil.isFormat(url);
            checkedList.add(bean);
            dataMusicArray.add(bean);
            mMusicCheckAdapter.addData(dataMusicArray);
            music_layout.setVisibility(View.VISIBLE);
            item_name.setText(fileName);
            Vinci.INSTANCE.load(img).preResourceId(R.color.webdia_img_defaut).store().into(item_image);
            if (!TextUtils.isEmpty(dur)) {
                item_dec.setText(dur);
            }
        }

    }

    /**
     * Prefers the structured bean: every item from DownCheckBean.getInsCheckBean is checked and
     * added to checkedList for a multi-download. Falls back to getInsDatasFormUrl when no bean was
     * passed or the bean yields no items. In the fallback case checkedList is still empty, so the
     * URL bean becomes the only selection.
     */
    private void initInsDatas() {
        if (insEdgesBean == null) {
            getInsDatasFormUrl();
        } else {
            content_layout.setVisibility(View.VISIBLE);
            dataMusicArray = new ArrayList<>();
            dataMusicArray = DownCheckBean.getInsCheckBean(insEdgesBean);
            if (dataMusicArray != null && dataMusicArray.size() > 0) {
                for (int i = 0; i < dataMusicArray.size(); i++) {
                    dataMusicArray.get(i).checked = true;
                    checkedList.add(dataMusicArray.get(i));
                }
                music_layout.setVisibility(View.VISIBLE);
                if (checkedList.size() > 1) {
                    mMusicCheckAdapter.setmMutType(true);
                }
                mMusicCheckAdapter.addData(dataMusicArray);
                if (dataMusicArray.size() > 1) {
                    item_image_photos.setVisibility(View.VISIBLE);
                }
                if (!TextUtils.isEmpty(dur)) {
                    item_dec.setText(dur);
                }
                // The node's display_url and video_duration override the bundle's img and dur. A
                // video_duration of 0 counts as no duration and keeps the bundle value.
                if (insEdgesBean.node != null) {
                    img = insEdgesBean.node.display_url;
                    if (insEdgesBean.node.video_duration != 0) {
                        // The duration in seconds is turned into display text by
                        // CommenUtil.secToTime, and that text is also stored in dur for the
                        // download params.
                        dur = CommenUtil.secToTime((long) insEdgesBean.node.video_duration);
                        item_dec.setText(dur);
                    }
                    Vinci.INSTANCE.load(img).preResourceId(R.color.webdia_img_defaut).store().into(item_image);
                    item_name.setText(fileName);
                }

            } else {
                getInsDatasFormUrl();
            }
        }

    }

    /*
    初始化数据
     */
    private void initYoutubeDatas() {

        // Fills both grids. setDefaultSelectItem picks the default video variant, and audio
        // variants are listed below it. The last audio row is preselected only when there are no
        // video rows.
        if (webDownInfo == null) return;
        content_layout.setVisibility(View.VISIBLE);
        /*
         * 视频
         */
        dataVideoArray = new ArrayList<>();
        dataVideoArray = DownCheckBean.getYoutubeVideoResCheckBean(webDownInfo);
        if (dataVideoArray != null && dataVideoArray.size() > 0) {

            setDefaultSelectItem(dataVideoArray);

            mVideoCheckAdapter.addData(dataVideoArray);
            video_layout.setVisibility(View.VISIBLE);
            video_title_layout.setVisibility(View.VISIBLE);
        }

         /*
         * audio
         */
        dataMusicArray = new ArrayList<>();
        dataMusicArray = DownCheckBean.getYoutubeAudioResCheckBean(webDownInfo.audios);
        if (dataMusicArray != null && dataMusicArray.size() > 0) {
            if (dataVideoArray == null || dataVideoArray.size() == 0) {
                //没有视频时默认选中最后一个音频
                dataMusicArray.get(dataMusicArray.size() - 1).checked = true;
                checkedList.add(dataMusicArray.get(dataMusicArray.size() - 1));
            }
            mMusicCheckAdapter.addData(dataMusicArray);
            music_title_layout.setVisibility(View.VISIBLE);
            music_layout.setVisibility(View.VISIBLE);
        }

        img = webDownInfo.coverUrl;
        Vinci.INSTANCE.load(img).preResourceId(R.color.webdia_img_defaut).store().into(item_image);
        // Replaces the name read from the bundle, including onCreate's timestamp fallback. An
        // empty title falls back to key alone.
        fileName = webDownInfo.title;
        if (TextUtils.isEmpty(fileName)) {
            fileName = key;
        }
        item_name.setText(fileName);
        // Stored so the download button can attach it to each DownloadParam.
        dur = webDownInfo.durationStr;
        item_dec.setText(webDownInfo.durationStr);
        item_image_vedio.setVisibility(View.VISIBLE);
    }

    /*
     * 选择媒体数据
     */
    private void setDefaultSelectItem(List<DownCheckBean> array) {
        if (array == null || array.size() <= 0) return;
        // This placeholder never reaches checkedList, because the fallback below assigns
        // array.get(0) whenever no label matched.
        DownCheckBean bean = new DownCheckBean();
        boolean select = false;
        for (int i = 0; i < array.size(); i++) {
            if ("360p".equalsIgnoreCase(array.get(i).resolution)) {
                array.get(i).checked = true;
                bean = array.get(i);
                select = true;
                break;
            }
        }
        if (!select) {
            for (int i = 0; i < array.size(); i++) {
                if ("480p".equalsIgnoreCase(array.get(i).resolution)) {
                    array.get(i).checked = true;
                    bean = array.get(i);
                    select = true;
                    break;
                }
            }
        }
        if (!select) {
            for (int i = 0; i < array.size(); i++) {
                if ("240p".equalsIgnoreCase(array.get(i).resolution)) {
                    array.get(i).checked = true;
                    bean = array.get(i);
                    select = true;
                    break;
                }
            }
        }
        if (!select) {
            for (int i = 0; i < array.size(); i++) {
                if ("720p".equalsIgnoreCase(array.get(i).resolution)) {
                    array.get(i).checked = true;
                    bean = array.get(i);
                    select = true;
                    break;
                }
            }
        }
        // Runs only when none of the four preferred labels is present, for example with [1080p,
        // 144p].
        if (!select) {
            array.get(0).checked = true;
            bean = array.get(0);
        }
        checkedList.add(bean);
    }

    /**
     * Binds views and builds both adapters, and must run before any init method. Taps on the outer
     * rootview dismiss the dialog. The inner root's empty click listener makes it clickable, so
     * taps on the content are consumed there and do not dismiss.
     */
    private void initViews() {
        findViewById(com.download.ytb.start.R.id.rootview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Top padding is a fifth of the screen height plus 10 px; for example, a 2000 px tall
        // screen gives 410 px.
        findViewById(com.download.ytb.start.R.id.rootview).setPadding(0, UiUtil.getScreenHeight(mContext) / 5 + 10, 0, 0);
        findViewById(com.download.ytb.start.R.id.inner_rootview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        title_layout = findViewById(com.download.ytb.start.R.id.content_layout);
        content_layout = findViewById(com.download.ytb.start.R.id.content_layout);
        video_title_layout = findViewById(com.download.ytb.start.R.id.video_title_layout);
        music_title_layout = findViewById(com.download.ytb.start.R.id.music_title_layout);

        item_image = findViewById(com.download.ytb.start.R.id.item_image);
        item_name = findViewById(com.download.ytb.start.R.id.item_name);
        item_dec = findViewById(com.download.ytb.start.R.id.item_dec);
        down_btn = findViewById(com.download.ytb.start.R.id.down_btn);
        item_image_photos = findViewById(com.download.ytb.start.R.id.item_image_photos);
        item_image_vedio = findViewById(com.download.ytb.start.R.id.item_image_vedio);
        path = findViewById(com.download.ytb.start.R.id.path);
        // Shows the folder that MainPreference reports as the default download directory.
        path.setText(MainPreference.INSTANCE.getDefaultDownloadDir());

        music_rcy = findViewById(com.download.ytb.start.R.id.music_rcy);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        // Both grids use three columns.
        music_rcy.setLayoutManager(new GridLayoutManager(mContext, 3));
        music_rcy.setFocusable(false);
        music_rcy.setHasFixedSize(true);

        // In single mode, a check makes checkedList hold only this bean and allows the flag only
        // at position pos in this grid. It clears every flag in the video grid and hands both
        // updated lists back through addData. An uncheck just removes the bean. In multi mode the
        // bean is only added to or removed from checkedList.
        mMusicCheckAdapter = new CheckAdapter(mContext, dataMusicArray, new CheckAdapter.CheckItemListener() {
            @Override
            public void itemChecked(DownCheckBean bean, boolean isChecked, int pos) {
                if (checkedList == null) {
                    checkedList = new ArrayList<>();
                }
                if (!isCanSelectAll) {
                    if (isChecked) {
                        checkedList.clear();
                        checkedList.add(bean);
                    } else {
                        checkedList.remove(bean);
                    }

                    if (dataMusicArray != null && dataMusicArray.size() > 0) {
                        for (int i = 0; i < dataMusicArray.size(); i++) {
                            if (i == pos) {
                                dataMusicArray.get(i).checked = isChecked;
                            } else {
                                dataMusicArray.get(i).checked = false;
                            }
                        }
                        mMusicCheckAdapter.addData(dataMusicArray);
                    }

                    if (dataVideoArray != null && dataVideoArray.size() > 0) {
                        for (int i = 0; i < dataVideoArray.size(); i++) {
                            dataVideoArray.get(i).checked = false;
                        }
                        mVideoCheckAdapter.addData(dataVideoArray);
                    }
                } else {
                    if (isChecked) {
                        checkedList.add(bean);
                    } else {
                        checkedList.remove(bean);
                    }
                }

            }
        }, 0);
        music_rcy.setAdapter(mMusicCheckAdapter);

        video_rcy = findViewById(com.download.ytb.start.R.id.video_rcy);
        layoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        video_rcy.setLayoutManager(new GridLayoutManager(mContext, 3));
        video_rcy.setFocusable(false);
        video_rcy.setHasFixedSize(true);

        // Mirror of the music callback with the grids swapped. In single mode, checking a video
        // row clears every audio row, so both grids together never hold two selections.
        mVideoCheckAdapter = new CheckAdapter(mContext, dataVideoArray, new CheckAdapter.CheckItemListener() {
            @Override
            public void itemChecked(DownCheckBean bean, boolean isChecked, int pos) {

                if (checkedList == null) {
                    checkedList = new ArrayList<>();
                }
                if (!isCanSelectAll) {
                    if (isChecked) {
                        checkedList.clear();
                        checkedList.add(bean);
                    } else {
                        checkedList.remove(bean);
                    }
                    if (dataVideoArray != null && dataVideoArray.size() > 0) {
                        for (int i = 0; i < dataVideoArray.size(); i++) {
                            if (i == pos) {
                                dataVideoArray.get(i).checked = isChecked;
                            } else {
                                dataVideoArray.get(i).checked = false;
                            }
                        }
                        mVideoCheckAdapter.addData(dataVideoArray);
                    }

                    if (dataMusicArray != null && dataMusicArray.size() > 0) {
                        for (int i = 0; i < dataMusicArray.size(); i++) {
                            dataMusicArray.get(i).checked = false;
                        }
                        mMusicCheckAdapter.addData(dataMusicArray);
                    }
                } else {
                    if (isChecked) {
                        checkedList.add(bean);
                    } else {
                        checkedList.remove(bean);
                    }
                }

            }
        }, 0);
        video_rcy.setAdapter(mVideoCheckAdapter);
        video_layout = findViewById(com.download.ytb.start.R.id.video_layout);
        music_layout = findViewById(com.download.ytb.start.R.id.music_layout);

        // All work happens only after the storage permission is granted. A denial does nothing and
        // leaves the dialog open.
        down_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionUtils.getInstance().checkExternalStoragePermission(down_btn.getContext(), new PermissionUtils.PermissionResult() {
                    @Override
                    public void onGranted() {
                        // An empty selection shows the tip toast and keeps the dialog open; only
                        // the non-empty path dismisses.
                        if (checkedList != null && checkedList.size() > 0) {
                            int index = 0;
                            for (int i = 0; i < checkedList.size(); i++) {
                                DownCheckBean bean = checkedList.get(i);
                                // Every bean shares the base name: for example, fileName "clip"
                                // with format "mp4" gives "clip.mp4".
                                String fileName2 = String.format("%s.%s", fileName, bean.format);
                                String cover_parm = null;
                                // With several items, each uses its own download URL as cover. A
                                // single item prefers the header img and falls back to its URL.
                                if(checkedList.size() > 1){
                                    cover_parm = bean.downloadurl;
                                }else{
                                    if (!TextUtils.isEmpty(img)) {
                                        cover_parm = img;
                                    } else {
                                        cover_parm = bean.downloadurl;
                                    }
                                }
                                DownloadParam param = new DownloadParam().setUrl(bean.downloadurl).setCover(cover_parm).setFileName(fileName2).setShowConfirmDialog(true).setSource(from).setResolution(bean.resolution).setFileSize(bean.size).setMimeType(bean.format + "/*");
                                // srcUrl is sent both as the source URL and as the Referer header
                                // value.
                                if (!TextUtils.isEmpty(srcUrl)) {
                                    param.setSrcUrl(srcUrl);
                                    param.setReferer(srcUrl);
                                }
                                if (!TextUtils.isEmpty(dur)) {
                                    param.setDurationStr(dur);
                                }
                                if (!TextUtils.isEmpty(ua)) {
                                    param.setUserAgent(ua);
                                }
                                // A bean that has a separate audio URL starts a group download of
                                // two params, video then audio, with the same name and cover. The
                                // audio param sets no file size or duration. Group downloads do
                                // not advance index.
                                if (!TextUtils.isEmpty(bean.downloadaudiourl)) {
                                    DownloadParam param2 = new DownloadParam().setUrl(bean.downloadaudiourl).setCover(cover_parm).setFileName(fileName2).setShowConfirmDialog(true).setSource(from).setResolution(bean.resolution).setMimeType(bean.audioformat + "/*");
                                    if (!TextUtils.isEmpty(srcUrl)) {
                                        param2.setSrcUrl(srcUrl);
                                        param2.setReferer(srcUrl);
                                    }
                                    if (!TextUtils.isEmpty(ua)) {
                                        param2.setUserAgent(ua);
                                    }
                                    List<DownloadParam> downloadParams = new ArrayList<>();
                                    downloadParams.add(param);
                                    downloadParams.add(param2);
                                    DownloadFileFacade.Companion.instance().startGroupDownload(downloadParams);
                                } else {
                                    // index starts at 0 and is pre-incremented, so single
                                    // downloads get 1, 2, 3 in checkedList order, with group
                                    // downloads skipped in the count.
                                    DownloadFileFacade.Companion.instance().startDownload(param, ++index);
                                }

                                ALog.e("201125s-WebDownLoadDialog-down_btn.setOnClickListener-ua->" + ua);

                                Map<String, String> map = new HashMap<>();
                                map.put("website", srcUrl);
                                map.put("type", bean.format);
                                String away;
                                // Keeps the text between the first and second dot; for example,
                                // "a.b.c/v" gives "b". With only one dot the rest of the string is
                                // kept: "a.b/v" gives "b/v". With no dot, or an empty srcUrl, the
                                // raw srcUrl is used.
                                if (!TextUtils.isEmpty(srcUrl) && srcUrl.contains(".")) {
                                    away = srcUrl.substring(srcUrl.indexOf(".") + 1);
                                    if (away.contains(".")) {
                                        away = away.substring(0, away.indexOf("."));
                                    }
                                } else {
                                    away = srcUrl;
                                }
                                map.put("website_name", away);
                                FlurryUtil.logEvent(" dl_download_start", map); // 下载该资源的请求

                                // Called once per bean, after that bean's download has been
                                // started.
                                if (mOnStartDownLoadListener != null) {
                                    mOnStartDownLoadListener.start(bean.downloadurl);
                                }
                            }
                            // Runs once after every checked bean has been started.
                            if (downloadListener != null) {
                                downloadListener.downloadCallBack();
                            }
                            dismiss();
                        } else {
                            ToastUtil.show(mContext, ResourceUtils.readStrResToStr(mContext, com.syrenor.videoplayer.R.string.down_select_tip));
                        }
                    }

                    @Override
                    public void onDenied() {

                    }
                }, "download files");
            }
        });
    }

    /**
     * Implemented by callers that want the download URL of each bean the dialog starts, in
     * checkedList order.
     */
    public interface OnStartDownLoadListener {
        void start(String url);
    }

}
