/*
 * Sorts a URL into web page, image, script or stylesheet. The first two checks delegate to
 * DownloadUtil, and the last two look only at the string's ending. A single instance is created
 * lazily through the holder class.
 */
package com.syrenor.spn.utils.file;

import com.syrenor.spn.download.ui.utils.DownloadUtil;

public class FileConnectProcesser {
    private static class InstanceHolder{
        public static final FileConnectProcesser mInstance = new FileConnectProcesser();
    }
    public static FileConnectProcesser getInstance(){
        return InstanceHolder.mInstance;
    }

    private FileConnectProcesser(){
    }

    public boolean isWebPage(String url){
        return DownloadUtil.INSTANCE.isWebPage(url);
    }

    public boolean isImage(String url){
        return DownloadUtil.INSTANCE.isImage(url);
    }

    public boolean isJavaScript(String url){
        // Only the suffix is checked, so both "app.js" and "/assets/js" match; a null url throws.
        return url.endsWith("js");
    }

    public boolean isStyleSheet(String url){
        return url.endsWith("css");
    }
}
