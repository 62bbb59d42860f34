/*
 * Drives a horizontal row of four share actions, Save, WhatsApp, Instagram and More, for one
 * picture or video file. init stores the host activity, fragment, type and path, fills the fixed
 * item list and binds it to the RecyclerView inside the given view. setVisible later shows the row
 * and supplies the file path and any saved copy. Each tap is throttled and then dispatched by list
 * position. Save copies a video into the system video folder, the two app entries build an
 * OverSeaShareBean for OverSeaShareUtil, and More hands the file to ShareUtils. The caller's
 * callback hears only Save taps.
 */
package com.download.ytb.home.helper;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.syrenor.dao.gen.DownloadItemData;
import com.syrenor.spn.ui.ToastUtil;
import com.common.unit.ClickHelper;
import com.common.unit.FileUtil;
import com.common.unit.FlurryUtil;
import com.common.unit.RecyclerViewNoBugLinearLayoutManager;
import com.download.ytb.home.adapter.VideoPhotoShareAdapter;
import com.download.ytb.home.bean.ResourceBean;
import com.download.ytb.share.ShareUtils;
import com.download.ytb.share.overseashare.OverSeaShareBean;
import com.download.ytb.share.overseashare.OverSeaShareEnum;
import com.download.ytb.share.overseashare.OverSeaShareListener;
import com.download.ytb.share.overseashare.OverSeaShareTypeEnum;
import com.download.ytb.share.overseashare.OverSeaShareUtil;
import com.download.ytb.start.R;
import com.download.ytb.utils.ResourceUtils;
import com.google.android.exoplayer3.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ShareViewHelper {
    /**
     * Selects the picture or the video branch inside each share action.
     */
    public enum TypeEnum {
        PIC(1, "图片"),
        VIDEO(2, "视频");

        private int id;
        private String name;

        TypeEnum(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private VideoPhotoShareAdapter adapter;
    private ArrayList<ResourceBean> dataList = new ArrayList<>();
    /**
     * Passed on by the More action so the shared item keeps its horizontal display flag.
     */
    private boolean isHoriShow =true;

    private Activity context;
    private Fragment fragment;
    private RecyclerView recyclerView;
    private TypeEnum typeEnum;
    /**
     * The file to share; while it is empty, every tap ends early.
     */
    private String path;
    /**
     * Location of the video copy made by Save. Once it is set, later Save taps only show a message
     * and do not copy again.
     */
    private String savedPath;
    private OverSeaShareUtil overSeaShareUtil;

    /**
     * A null or empty path keeps the previously stored one. createData runs before initAdapter so
     * the list is already filled when it is handed to the adapter. A null view skips building the
     * list, and setVisible then does nothing.
     */
    public void init(Activity context,Fragment fragment,View view,String path,boolean isHoriShow,TypeEnum typeEnum,OnClickCallbackInf onClickCallbackInf){
        this.context =context;
        this.fragment=fragment;
        this.isHoriShow =isHoriShow;
        this.typeEnum =typeEnum;
        if(!TextUtils.isEmpty(path)){
            this.path =path;
        }
        overSeaShareUtil=new OverSeaShareUtil();
        createData();
        initAdapter(view,onClickCallbackInf);

    }

    /**
     * Acts only after initAdapter has found the list. Unlike init, it stores path and savedPath as
     * given, empty or not, so a non-empty savedPath here makes Save skip the copy.
     */
    public void setVisible(String path,String savedPath){
        if(null==recyclerView){
            return ;
        }
        recyclerView.setVisibility(View.VISIBLE);
        this.path =path;
        this.savedPath=savedPath;

    }

    private void initAdapter(View view,OnClickCallbackInf onClickCallbackInf) {
        if(null==view){
            return ;
        }
        recyclerView = view.findViewById(R.id.rv);
        RecyclerViewNoBugLinearLayoutManager layoutManager = new RecyclerViewNoBugLinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter=new VideoPhotoShareAdapter(context);
        adapter.setDataList(fragment,dataList);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListerInf(new VideoPhotoShareAdapter.OnItemClickListerInf() {
            @Override
            public void onItemClickListener(int position, View view) {
                // Taps rejected by ClickHelper.clickable(2000) are dropped, which stops a double
                // tap from starting two saves or shares.
                if(!ClickHelper.getInstance().clickable(2000)){
                    return ;
                }

                // Without a path, a video tap shows the wait message and a picture tap is ignored
                // without any message.
                if(TextUtils.isEmpty(path)){
                    if(TypeEnum.VIDEO==ShareViewHelper.this.typeEnum){
                        ToastUtil.show(context, ResourceUtils.readStrResToStr(com.syrenor.videoplayer.R.string.share_wait_video));
                    }
                    return ;
                }

                // Positions follow the order in createData: 0 is Save, 1 WhatsApp, 2 Instagram and
                // 3 More. Reordering that list changes which action a tap runs.
                if(0==position){
                    FlurryUtil.logEvent("dl_video_player_screenshot_share","type","save");
                    if(TypeEnum.VIDEO==ShareViewHelper.this.typeEnum){
                        // Example: the first Save on a video with no savedPath copies the file and
                        // stores the returned path, and the second Save finds that path and only
                        // shows the saved message. An empty result from the copy shows the failure
                        // message and leaves savedPath empty, so the next tap tries again.
                        if(!TextUtils.isEmpty(savedPath)){
                            ToastUtil.show(context, ResourceUtils.readStrResToStr(com.syrenor.videoplayer.R.string.saved_in_camera));
                        }else{
                            savedPath = FileUtil.saveVideoToSystemVideoDir(context,path);
                            if(!TextUtils.isEmpty(savedPath)){
                                ToastUtil.show(context, ResourceUtils.readStrResToStr(com.syrenor.videoplayer.R.string.saved_in_camera));
                            }else {
                                ToastUtil.show(context, ResourceUtils.readStrResToStr(com.syrenor.videoplayer.R.string.saved_fail));
                            }
                        }
                    }else if(TypeEnum.PIC==ShareViewHelper.this.typeEnum){
                        // For pictures this class copies nothing and only shows the
                        // saved-in-photos message.
                        ToastUtil.show(context, ResourceUtils.readStrResToStr(com.syrenor.videoplayer.R.string.saved_in_photos));
                    }

                    // Only the Save action reaches the caller's callback, and it does so after the
                    // message.
                    if(null!=onClickCallbackInf){
                        onClickCallbackInf.onClick(position);
                    }
                }else if(1==position){//whatsapp
                    // WhatsApp gets a single imagePath, whereas the Instagram branch passes a
                    // one-element imagePathList.
                    OverSeaShareBean bean=new OverSeaShareBean();
                    if(TypeEnum.VIDEO==ShareViewHelper.this.typeEnum){
                        bean.shareEnum=OverSeaShareEnum.OVERSEA_SHARE_VIDEO;
                        bean.videoPath=path;
                    }else if(TypeEnum.PIC==ShareViewHelper.this.typeEnum){
                        bean.shareEnum=OverSeaShareEnum.OVERSEA_SHARE_IMAGE;
                        bean.imagePath=path;
                    }

                    FlurryUtil.logEvent("dl_video_player_screenshot_share","type","whatsapp");
                    overSeaShareUtil.shareToWhatsApp(fragment, bean, new OverSeaShareListener() {
                        @Override
                        public void onSuccess(OverSeaShareTypeEnum overSeaShareTypeEnum, Object... objects) {
                        }

                        @Override
                        public void onFail(OverSeaShareTypeEnum overSeaShareTypeEnum, int code, Object... objects) {
                            // Codes 18, 32 and 33 each map to a string resource. Code 16 shows the
                            // first extra argument as text, and any other code shows nothing.
                            if(code== 18){
                                ToastUtil.show(context,ResourceUtils.readStrResToStr(com.syrenor.videoplayer.R.string.share_uninstall_app));
                            }else if(code== 32){
                                ToastUtil.show(context,ResourceUtils.readStrResToStr(com.syrenor.videoplayer.R.string.file_path_error));
                            }else if(code== 33){
                                ToastUtil.show(context,ResourceUtils.readStrResToStr(com.syrenor.videoplayer.R.string.file_not_exist2 ));
                            }else if(code== 16){
                                ToastUtil.show(context,objects[0].toString());
                            }
                        }
                    });

                }else if(2==position){//Instagram
                    OverSeaShareBean bean=new OverSeaShareBean();
                    if(TypeEnum.VIDEO==ShareViewHelper.this.typeEnum){
                        bean.shareEnum=OverSeaShareEnum.OVERSEA_SHARE_VIDEO;
                        bean.videoPath=path;
                    }else if(TypeEnum.PIC==ShareViewHelper.this.typeEnum){
                        bean.shareEnum=OverSeaShareEnum.OVERSEA_SHARE_IMAGE;

                        List<String> list= new ArrayList<>();
                        list.add(path);
                        bean.imagePathList=list;
                    }

                    FlurryUtil.logEvent("dl_video_player_screenshot_share","type","ins");
                    overSeaShareUtil.shareToInstagram(fragment, bean, new OverSeaShareListener() {
                        @Override
                        public void onSuccess(OverSeaShareTypeEnum overSeaShareTypeEnum, Object... objects) {
                            Log.d("mtest","share suc");
                        }

                        @Override
                        public void onFail(OverSeaShareTypeEnum overSeaShareTypeEnum, int code, Object... objects) {
                            if(code== 18){
                                ToastUtil.show(context,ResourceUtils.readStrResToStr(com.syrenor.videoplayer.R.string.share_uninstall_app));
                            }else if(code== 32){
                                ToastUtil.show(context,ResourceUtils.readStrResToStr(com.syrenor.videoplayer.R.string.file_path_error));
                            }else if(code== 33){
                                ToastUtil.show(context,ResourceUtils.readStrResToStr(com.syrenor.videoplayer.R.string.file_not_exist2 ));
                            }else if(code== 16){
                                ToastUtil.show(context,objects[0].toString());
                            }
                            Log.d("mtest","share fail");

                        }
                    });

                }else if(3==position){//more
                    FlurryUtil.logEvent("dl_video_player_screenshot_share","type","more");
                    // A bare DownloadItemData carries only the path, as its url, and the
                    // horizontal flag into ShareUtils.
                    DownloadItemData itemData =new DownloadItemData();
                    itemData.setUrl(path);
                    itemData.setHoriShow(isHoriShow);
                    ShareUtils.getInstance().shareFile(context,fragment,itemData);
                }

            }
        });
    }

    /**
     * The order of items here sets the click positions. Only Save and More set a background
     * colour, and Save also sets a white icon colour.
     */
    private void createData() {
        ResourceBean item;

        item = new ResourceBean();
        item.resId = browser.privatebrowser.webbrowser.videodownloader.R.drawable.ic_icon_get_app2;
        item.title = "Save";
        item.srcColor = "#ffffff";
        item.bgColor = "#ff9800";
        dataList.add(item);

        item = new ResourceBean();
        item.resId = browser.privatebrowser.webbrowser.videodownloader.R.drawable.ic_regular_web_icon_whatsapp;
        item.title = "WhatsApp";
        dataList.add(item);

        item = new ResourceBean();
        item.resId = browser.privatebrowser.webbrowser.videodownloader.R.drawable.ic_regular_web_icon_instagram;
        item.title = "Instagram";
        dataList.add(item);

        item = new ResourceBean();
        item.resId = browser.privatebrowser.webbrowser.videodownloader.R.drawable.ic_icon_more_horiz;
        item.title = "More";
        item.bgColor = "#ffffff";
        dataList.add(item);
    }

    /**
     * Receives the clicked position; in the code shown, only the Save action at position 0 calls
     * it.
     */
    public interface OnClickCallbackInf{
        void onClick(int position);
    }


}
