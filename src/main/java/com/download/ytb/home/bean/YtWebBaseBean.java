/*
 * Walks a nested JSON response recursively and looks for keys that name video renderers or
 * continuation holders. A renderer object that passes a key-count check is passed to
 * parseContents, which is empty here. Nothing is parsed into items unless a subclass overrides it,
 * typically building an ItemBean with the protected parse helpers and adding it to dataList. Each
 * helper copies one field from a renderer object into an ItemBean. Most try a "simpleText" string
 * first, fall back to the first entry of a "runs" array, and swallow JSON errors, so a missing
 * field leaves the bean field unchanged. Continuation tokens found during the walk are kept on the
 * instance in nextContinuationData and reloadContinuationData.
 */
package com.download.ytb.home.bean;

import android.text.TextUtils;

import com.download.ytb.details.preAnalysis.ContainPreparePlayParameter;
import com.syravel.down.webdata.bean.WebDownInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the results of one walk (items plus continuation tokens), so a fresh instance is needed
 * per response unless the tokens and list should accumulate.
 */
public class YtWebBaseBean implements Serializable {

    /**
     * The key_* values are mutable instance fields compared with equals in analysisIterationt_o;
     * changing one changes which JSON keys are treated as renderers or continuation holders.
     */
    public String key_richGridRenderer = "richItemRenderer";
    public String key_videoRenderer = "videoRenderer";
    public String key_videoRenderer2 = "videoWithContextRenderer";
    public String key_videoRenderer3 = "gridVideoRenderer";
    /**
     * For this key and key_continuation2, the enclosing object, not the value under the key, is
     * handed to the continuation parsers, because they look the key up themselves.
     */
    public String key_continuation = "continuationItemRenderer";
    public String key_continuation2 = "continuations";
    /**
     * Written by parseContinuations only while still empty, so the first next token wins there,
     * but parseContinuation overwrites it each time, so a later continuation renderer in the walk
     * replaces an earlier token.
     */
    public String nextContinuationData;
    /**
     * Overwritten by every reload entry parseContinuations meets, so the last one in the array is
     * kept.
     */
    public String reloadContinuationData;

    /**
     * Nothing in this class adds to this list; entries appear only through an override of
     * parseContents.
     */
    public ArrayList<ItemBean> dataList = new ArrayList<>();

    /**
     * Flat holder for one video, playlist or channel entry; the parse helpers below fill its
     * fields one by one, and fields whose JSON is absent stay null (or are set to an empty string
     * where optString is used).
     */
    public static class ItemBean extends ContainPreparePlayParameter{
        public String videoId;
        public String playlistId;
        public String usingVThumbnail;
        public String channelId;
        public String thumbnailOverlayStyle;
        public String trackingParams;
        public String title;
        public String titleLabel;
        public String descriptionSnippet;
        public String longBylineText;
        public String owner;
        public String subscriberCountText;
        public String publishedTime;
        public String length;
        public String lengthLabel;
        public String videoCountText;
        public String videoCountShortText;
        public String viewCount;
        public String shortViewCount;
        public String shortBylineText;
        /**
         * Filled by parseThumb in JSON order with URLs kept exactly as given, unlike
         * channelThumbnails, whose protocol-relative URLs get an https: prefix.
         */
        public VThumbnail[] vThumbnail;
        /**
         * Filled by parseTvBannerThumb from the "tvBanner" object, in the same way as vThumbnail.
         */
        public VThumbnail[] tvBannerThumbnail;
        public ChannelThumbnail[] channelThumbnails;
        public String description;
        public String displayName;

        /**
         * Stays false unless the renderer carries "isWatched": true (see parseIsWatched).
         */
        public boolean isWatched;
        public String accessibilityLabel;

        public WebDownInfo mDownInfo;

        /**
         * Equality rests only on videoId as read from the argument: an item whose videoId is null
         * or empty never equals anything, so list lookups such as contains or indexOf match only
         * items that carry a videoId.
         */
        @Override
        public boolean equals(Object o) {
            if(o == null || !(o instanceof ItemBean)){
                return false;
            }
            ItemBean itemBean = (ItemBean)o;
            if(!TextUtils.isEmpty(itemBean.videoId)){
                return itemBean.videoId.equals(videoId);
            }
            return false;
        }

        /**
         * Width and height are 0 when the JSON lacks them, because optInt defaults to 0.
         */
        public static class VThumbnail{
            public int width;
            public int height;
            public String url;
        }

        public static class ChannelThumbnail{
            public int width;
            public int height;
            public String url;
        }
    }

    /**
     * When true, a renderer key is parsed only if its object has more than five keys (see
     * checkContents); when false, every matching key is parsed directly. It is protected, so
     * subclasses may switch it before walking.
     */
    protected boolean needCheckContents = true;
    public YtWebBaseBean(){

    }

    /**
     * When "channelId" is missing, getString throws and the fallback fills videoId (not channelId)
     * from navigationEndpoint.watchEndpoint, so channelId stays unchanged in that case.
     */
    protected void parseChannelId(JSONObject o, ItemBean v){
        try{
            v.channelId = o.getString("channelId");
        }catch(Exception e){
            e.printStackTrace();
            parseVideoId2(o, v);
        }
    }

    /**
     * Reads a top-level "videoId" first; getString throws when it is absent, which sends control
     * to the navigationEndpoint.watchEndpoint lookup.
     */
    protected void parseVideoId(JSONObject o, ItemBean v){
        try{
            v.videoId = o.getString("videoId");
        }catch(Exception e){
            parseVideoId2(o, v);
        }
    }

    /**
     * Each level is read with optJSONObject, so a missing level returns quietly. If watchEndpoint
     * exists but lacks "videoId", optString sets videoId to an empty string rather than leaving it
     * null.
     */
    protected void parseVideoId2(JSONObject o, ItemBean v){
        try{
            JSONObject navigationEndpoint = o.optJSONObject("navigationEndpoint");
            if(navigationEndpoint == null){
                return;
            }
            JSONObject watchEndpoint = navigationEndpoint.optJSONObject("watchEndpoint");
            if(watchEndpoint == null){
                return;
            }
            v.videoId = watchEndpoint.optString("videoId");
        }catch(Exception e){

        }
    }

    /**
     * getJSONObject throws when either endpoint level is missing, so such input goes straight to
     * the catch and reads a top-level "playlistId". If that is absent too, playlistId is left
     * unchanged.
     */
    protected void parsePlaylistId(JSONObject o, ItemBean v){
        try{
            JSONObject navigationEndpoint = o.getJSONObject("navigationEndpoint");
            if(navigationEndpoint == null){
                return;
            }
            JSONObject watchEndpoint = navigationEndpoint.getJSONObject("watchEndpoint");
            if(watchEndpoint == null){
                return;
            }
            v.playlistId = watchEndpoint.getString("playlistId");
        }catch(Exception e){
            try{
                v.playlistId = o.getString("playlistId");
            }catch(Exception e2){

            }
        }
    }

    /**
     * Uses "title", or "headline" when there is no title object. Example:
     * {"title":{"simpleText":"A"}} sets title to "A" and returns before titleLabel is read.
     * {"title":{"runs":[{"text":"A"},{"text":"B"}]}} sets title to "A" only.
     */
    protected void parseTitle(JSONObject o, ItemBean v){
        JSONObject title = o.optJSONObject("title");
        if(title == null){
            title = o.optJSONObject("headline");
        }
        if(title != null){
            // A missing runs array selects the simpleText branch, which returns early; an empty
            // runs array skips both branches and leaves title unchanged.
            JSONArray runs = title.optJSONArray("runs");
            if(runs == null){
                try{
                    v.title = title.optString("simpleText");
                    return;
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            if(runs != null && runs.length() > 0){
                try{
                    v.title = runs.optJSONObject(0).optString("text");
                }catch(Exception e){
                    e.printStackTrace();
                }
            }

            // Reached only for the runs form or an empty runs array; the label is read from
            // accessibility.accessibilityData.label.
            JSONObject accessibility = title.optJSONObject("accessibility");
            if(accessibility != null){
                JSONObject accessibilityData = accessibility.optJSONObject("accessibilityData");
                if(accessibilityData != null){
                    v.titleLabel = accessibilityData.optString("label");
                }
            }
        }
    }

    /**
     * Only the first run's text is kept, so a snippet split into several runs is truncated to its
     * first piece.
     */
    protected void parseDescriptionSnippet(JSONObject o, ItemBean v){
        JSONObject descriptionSnippet = o.optJSONObject("descriptionSnippet");
        if(descriptionSnippet != null){
            JSONArray runs = descriptionSnippet.optJSONArray("runs");
            if(runs != null && runs.length() > 0){
                try{
                    v.descriptionSnippet = runs.optJSONObject(0).optString("text");
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same first-run pattern as parseDescriptionSnippet; failures are ignored silently.
     */
    protected void parseLongBylineText(JSONObject o, ItemBean v){
        JSONObject longBylineText = o.optJSONObject("longBylineText");
        if(longBylineText != null){
            JSONArray runs = longBylineText.optJSONArray("runs");
            if(runs != null && runs.length() > 0){
                try{
                    v.longBylineText = runs.optJSONObject(0).optString("text");
                }catch(Exception e){

                }
            }
        }
    }

    /**
     * First run of "displayName" only; no simpleText form is tried.
     */
    protected void parseDisplayName(JSONObject o, ItemBean v){
        JSONObject displayName = o.optJSONObject("displayName");
        if(displayName != null){
            JSONArray runs = displayName.optJSONArray("runs");
            if(runs != null && runs.length() > 0){
                try{
                    v.displayName = runs.optJSONObject(0).optString("text");
                }catch(Exception e){

                }
            }
        }
    }

    /**
     * First run of "subscriberCountText" only; a simpleText-only value leaves the field unchanged.
     */
    protected void parseSubscriberCountText(JSONObject o, ItemBean v){
        JSONObject subscriberCountText = o.optJSONObject("subscriberCountText");
        if(subscriberCountText != null){
            JSONArray runs = subscriberCountText.optJSONArray("runs");
            if(runs != null && runs.length() > 0){
                try{
                    v.subscriberCountText = runs.optJSONObject(0).optString("text");
                }catch(Exception e){

                }
            }
        }
    }

    /**
     * getString throws when "simpleText" is absent, which routes to the runs variant. Neither
     * variant runs when "publishedTimeText" itself is missing.
     */
    protected void parsePublishedTimeText(JSONObject o, ItemBean v){
        JSONObject publishedTimeText = o.optJSONObject("publishedTimeText");
        if(publishedTimeText != null){
            try{
                v.publishedTime = publishedTimeText.getString("simpleText");
            }catch(Exception e){
                parsePublishedTimeText2(o, v);
            }
        }
    }

    /**
     * Re-reads publishedTimeText from o and keeps the first run's text.
     */
    protected void parsePublishedTimeText2(JSONObject o, ItemBean v){
        JSONObject publishedTimeText = o.optJSONObject("publishedTimeText");
        if(publishedTimeText != null){
            JSONArray runs = publishedTimeText.optJSONArray("runs");
            if(runs != null && runs.length() > 0){
                try{
                    v.publishedTime = runs.optJSONObject(0).optString("text");
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fills lengthLabel from the accessibility label, then length only if it is still empty. This
     * way a value already set by parseTimeLength (from the thumbnail overlay) is kept, so call
     * order decides which source wins.
     */
    protected void parseLengthText(JSONObject o, ItemBean v){
        JSONObject lengthText = o.optJSONObject("lengthText");
        if(lengthText != null){
            try{
                JSONObject accessibility = lengthText.optJSONObject("accessibility");
                if(accessibility != null){
                    JSONObject accessibilityData = accessibility.optJSONObject("accessibilityData");
                    if(accessibilityData != null){
                        v.lengthLabel = accessibilityData.optString("label");
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }

            try{
                if(TextUtils.isEmpty(v.length)){
                    // getString throws when "simpleText" is missing, which moves to the runs
                    // fallback below.
                    v.length = lengthText.getString("simpleText");
                }
            }catch(Exception e){
                if(lengthText != null){
                    JSONArray runs = lengthText.optJSONArray("runs");
                    if(runs != null && runs.length() > 0){
                        try{
                            if(TextUtils.isEmpty(v.length)) {
                                v.length = runs.optJSONObject(0).optString("text");
                            }
                        }catch(Exception e2){
                            e2.printStackTrace();
                        }
                    }
                }
            }

            // Turns dot-separated durations into colon form: "12.34" becomes "12:34" and "1.02.03"
            // becomes "1:02:03". Values without a dot are left as they are.
            if(!TextUtils.isEmpty(v.length) && v.length.contains(".")){
                v.length = v.length.replace(".", ":");
            }
        }
    }

    /**
     * getString throws when "simpleText" is absent, so the runs variant is tried; nothing happens
     * when "viewCountText" is missing.
     */
    protected void parseViewCountText(JSONObject o, ItemBean v){
        JSONObject viewCountText = o.optJSONObject("viewCountText");
        if(viewCountText != null){
            try{
                v.viewCount = viewCountText.getString("simpleText");
            }catch(Exception e){
                parseViewCountText2(o, v);
            }
        }
    }

    /**
     * Keeps the first run's text only, so a count split across runs (number and unit) keeps just
     * its first part.
     */
    protected void parseViewCountText2(JSONObject o, ItemBean v){
        JSONObject viewCountText = o.optJSONObject("viewCountText");
        if(viewCountText != null){
            JSONArray runs = viewCountText.optJSONArray("runs");
            if(runs != null && runs.length() > 0){
                try{
                    v.viewCount = runs.optJSONObject(0).optString("text");
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * First run of "ownerText" only.
     */
    protected void parseOwnerText(JSONObject o, ItemBean v){
        JSONObject ownerText = o.optJSONObject("ownerText");
        if(ownerText != null){
            JSONArray runs = ownerText.optJSONArray("runs");
            if(runs != null && runs.length() > 0){
                try{
                    v.owner = runs.optJSONObject(0).optString("text");
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * First run of "shortBylineText" only.
     */
    protected void parseShortBylineText(JSONObject o, ItemBean v){
        JSONObject shortBylineText = o.optJSONObject("shortBylineText");
        if(shortBylineText != null){
            JSONArray runs = shortBylineText.optJSONArray("runs");
            if(runs != null && runs.length() > 0){
                try{
                    v.shortBylineText = runs.optJSONObject(0).optString("text");
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same simpleText-then-runs pattern as parseViewCountText, for the abbreviated count.
     */
    protected void parseShortViewCountText(JSONObject o, ItemBean v){
        JSONObject shortViewCountText = o.optJSONObject("shortViewCountText");
        if(shortViewCountText != null){
            try{
                v.shortViewCount = shortViewCountText.getString("simpleText");
            }catch(Exception e){
                parseShortViewCountText2(o, v);
            }
        }
    }

    /**
     * Runs fallback for shortViewCount; keeps the first run only.
     */
    protected void parseShortViewCountText2(JSONObject o, ItemBean v){
        JSONObject shortViewCountText = o.optJSONObject("shortViewCountText");
        if(shortViewCountText != null){
            JSONArray runs = shortViewCountText.optJSONArray("runs");
            if(runs != null && runs.length() > 0){
                try{
                    v.shortViewCount = runs.optJSONObject(0).optString("text");
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * First of three channel-thumbnail layouts, tried in order:
     * channelThumbnailSupportedRenderers.channelThumbnailWithLinkRenderer.thumbnail. A missing
     * level makes getJSONObject throw, which falls through to parseChannelThumb2. If "thumbnails"
     * is absent or neither object nor array, opt gives no usable value and nothing is set, with no
     * fallback.
     */
    protected void parseChannelThumb(JSONObject o, ItemBean v){
        try{
            JSONObject channelThumbnailSupportedRenderers = o.getJSONObject("channelThumbnailSupportedRenderers");
            if(channelThumbnailSupportedRenderers == null){
                return;
            }
            JSONObject channelThumbnailWithLinkRenderer = channelThumbnailSupportedRenderers.getJSONObject("channelThumbnailWithLinkRenderer");
            if(channelThumbnailWithLinkRenderer == null){
                return;
            }
            JSONObject thumbnail = channelThumbnailWithLinkRenderer.getJSONObject("thumbnail");
            if(thumbnail == null){
                return;
            }
            //thumbnail可能是个数组，也可能是个对象
            Object thumbnails = thumbnail.opt("thumbnails");
            if(thumbnails instanceof JSONObject){
                JSONObject tob = (JSONObject)thumbnails;

                ItemBean.ChannelThumbnail vt = new ItemBean.ChannelThumbnail();
                vt.width = tob.optInt("width");
                vt.height = tob.optInt("height");
                vt.url = tob.optString("url");
                if(!TextUtils.isEmpty(vt.url) && !vt.url.startsWith("http")){
                    vt.url = "https:" + vt.url;
                }
                v.channelThumbnails = new ItemBean.ChannelThumbnail[]{
                    vt
                };
            }else if(thumbnails instanceof JSONArray){
                JSONArray arr = (JSONArray)thumbnails;
                // One entry per array element, in JSON order; an empty array yields a zero-length
                // array, not null.
                ItemBean.ChannelThumbnail[] channelThumbnails = new ItemBean.ChannelThumbnail[arr.length()];
                for(int i = 0; i < arr.length(); i++){
                    JSONObject tob = arr.optJSONObject(i);

                    ItemBean.ChannelThumbnail vt = new ItemBean.ChannelThumbnail();
                    vt.width = tob.optInt("width");
                    vt.height = tob.optInt("height");
                    vt.url = tob.optString("url");
                    if(!TextUtils.isEmpty(vt.url) && !vt.url.startsWith("http")){
                        vt.url = "https:" + vt.url;
                    }
                    channelThumbnails[i] = vt;
                }
                v.channelThumbnails = channelThumbnails;
            }
        }catch(Exception e){
            parseChannelThumb2(o, v);
        }
    }

    /**
     * Second layout: channelThumbnail.thumbnails. get throws when "thumbnails" is missing (unlike
     * opt in the other two), so that case moves on to parseChannelThumb3.
     */
    protected void parseChannelThumb2(JSONObject o, ItemBean v){
        try{
            JSONObject channelThumbnail = o.getJSONObject("channelThumbnail");
            if(channelThumbnail == null){
                return;
            }
            //thumbnail可能是个数组，也可能是个对象
            Object thumbnails = channelThumbnail.get("thumbnails");
            if(thumbnails instanceof JSONObject){
                JSONObject tob = (JSONObject)thumbnails;

                ItemBean.ChannelThumbnail vt = new ItemBean.ChannelThumbnail();
                vt.width = tob.optInt("width");
                vt.height = tob.optInt("height");
                vt.url = tob.optString("url");
                if(!TextUtils.isEmpty(vt.url) && !vt.url.startsWith("http")){
                    vt.url = "https:" + vt.url;
                }
                v.channelThumbnails = new ItemBean.ChannelThumbnail[]{
                    vt
                };
            }else if(thumbnails instanceof JSONArray){
                JSONArray arr = (JSONArray)thumbnails;
                ItemBean.ChannelThumbnail[] channelThumbnails = new ItemBean.ChannelThumbnail[arr.length()];
                for(int i = 0; i < arr.length(); i++){
                    JSONObject tob = arr.optJSONObject(i);

                    ItemBean.ChannelThumbnail vt = new ItemBean.ChannelThumbnail();
                    vt.width = tob.optInt("width");
                    vt.height = tob.optInt("height");
                    vt.url = tob.optString("url");
                    if(!TextUtils.isEmpty(vt.url) && !vt.url.startsWith("http")){
                        vt.url = "https:" + vt.url;
                    }
                    channelThumbnails[i] = vt;
                }
                v.channelThumbnails = channelThumbnails;
            }
        }catch(Exception e){
            parseChannelThumb3(o, v);
        }
    }

    /**
     * Third layout: channelThumbnail.channelThumbnailWithLinkRenderer.thumbnail.thumbnails. This
     * is the last fallback, so any failure here leaves channelThumbnails unchanged.
     */
    protected void parseChannelThumb3(JSONObject o, ItemBean v){
        try{
            JSONObject channelThumbnail = o.getJSONObject("channelThumbnail");
            if(channelThumbnail == null){
                return;
            }
            JSONObject channelThumbnailWithLinkRenderer = channelThumbnail.getJSONObject("channelThumbnailWithLinkRenderer");
            if(channelThumbnailWithLinkRenderer == null){
                return;
            }
            JSONObject thumbnail = channelThumbnailWithLinkRenderer.getJSONObject("thumbnail");
            if(thumbnail == null){
                return;
            }
            //thumbnail可能是个数组，也可能是个对象
            Object thumbnails = thumbnail.opt("thumbnails");
            if(thumbnails instanceof JSONObject){
                JSONObject tob = (JSONObject)thumbnails;

                ItemBean.ChannelThumbnail vt = new ItemBean.ChannelThumbnail();
                vt.width = tob.optInt("width");
                vt.height = tob.optInt("height");
                vt.url = tob.optString("url");
                if(!TextUtils.isEmpty(vt.url) && !vt.url.startsWith("http")){
                    vt.url = "https:" + vt.url;
                }
                v.channelThumbnails = new ItemBean.ChannelThumbnail[]{
                    vt
                };
            }else if(thumbnails instanceof JSONArray){
                JSONArray arr = (JSONArray)thumbnails;
                ItemBean.ChannelThumbnail[] channelThumbnails = new ItemBean.ChannelThumbnail[arr.length()];
                for(int i = 0; i < arr.length(); i++){
                    JSONObject tob = arr.optJSONObject(i);

                    ItemBean.ChannelThumbnail vt = new ItemBean.ChannelThumbnail();
                    vt.width = tob.optInt("width");
                    vt.height = tob.optInt("height");
                    vt.url = tob.optString("url");
                    if(!TextUtils.isEmpty(vt.url) && !vt.url.startsWith("http")){
                        vt.url = "https:" + vt.url;
                    }
                    channelThumbnails[i] = vt;
                }
                v.channelThumbnails = channelThumbnails;
            }
        }catch(Exception e){

        }
    }

    /**
     * optString stores an empty string when "trackingParams" is absent, overwriting any earlier
     * value.
     */
    protected void parseTrackingParams(JSONObject o, ItemBean v){
        try{
            v.trackingParams = o.optString("trackingParams");
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Scans the overlays for the first one holding thumbnailOverlayTimeStatusRenderer, takes its
     * "style", fills the length from it and stops. getString throws when "style" is absent, which
     * sends control to parseThumbnailOverlayStyle2.
     */
    protected void parseThumbnailOverlayStyle(JSONObject o, ItemBean v){
        JSONArray thumbnailOverlays = o.optJSONArray("thumbnailOverlays");
        if(thumbnailOverlays != null && thumbnailOverlays.length() > 0){
            try{
                for(int i = 0; i < thumbnailOverlays.length(); i++){
                    JSONObject tos = thumbnailOverlays.optJSONObject(i);
                    JSONObject obj = tos.optJSONObject("thumbnailOverlayTimeStatusRenderer");
                    if(obj != null) {
                        v.thumbnailOverlayStyle = obj.getString("style");

                        // Passes the renderer object itself, so parseTimeLength finds the duration
                        // under its "text" key.
                        parseTimeLength(obj, v);

                        return;
                    }
                }
            }catch(Exception e){
                parseThumbnailOverlayStyle2(o, v);
            }
        }
    }

    /**
     * Reads style from the renderer's "text" object instead of the renderer, and hands that text
     * object to parseTimeLength, which then looks for a further "text" object inside it. Failures
     * are only logged.
     */
    protected void parseThumbnailOverlayStyle2(JSONObject o, ItemBean v){
        JSONArray thumbnailOverlays = o.optJSONArray("thumbnailOverlays");
        if(thumbnailOverlays != null && thumbnailOverlays.length() > 0){
            try{
                for(int i = 0; i < thumbnailOverlays.length(); i++) {
                    JSONObject text = thumbnailOverlays.optJSONObject(0).optJSONObject("thumbnailOverlayTimeStatusRenderer")
                            .optJSONObject("text");
                    if(text != null) {
                        v.thumbnailOverlayStyle = text.optString("style");

                        parseTimeLength(text, v);
                        return;
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Acts only while length is still empty, so whichever of this and parseLengthText runs first
     * decides the value. lengthLabel is also set only inside that branch, and only if it too is
     * empty.
     */
    private void parseTimeLength(JSONObject text, ItemBean v){
        JSONObject textObj = text.optJSONObject("text");
        if(textObj != null && TextUtils.isEmpty(v.length)) {
            try {
                //"{"simpleText":"25:12","accessibility":{"accessibilityData":{
                // "label":"25 \u5206\u949f23 \u79d2"}}}"
                v.length = textObj.getString("simpleText");
            }catch(Exception e){
                e.printStackTrace();
            }
            try{
                JSONObject accessibilityObj = textObj.optJSONObject("accessibility");
                if(accessibilityObj != null){
                    JSONObject accessibilityData = accessibilityObj.optJSONObject("accessibilityData");
                    if(accessibilityData != null && TextUtils.isEmpty(v.lengthLabel)){
                        v.lengthLabel = accessibilityData.optString("label");
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses "thumbnail" or, when absent,
     * thumbnailRenderer.playlistVideoThumbnailRenderer.thumbnail. Returns early when the
     * alternative path is incomplete, and leaves vThumbnail unchanged when "thumbnails" is neither
     * an object nor an array.
     */
    protected void parseThumb(JSONObject o, ItemBean v){
        //有的视频页没有thumbnail，它的数组在thumbnailRenderer > playlistVideoThumbnailRenderer > thumbnail里
        try{
            JSONObject thumb = o.optJSONObject("thumbnail");
            if(thumb == null){
                thumb = o.optJSONObject("thumbnailRenderer");
                if(thumb == null){
                    return;
                }
                JSONObject playlistVideoThumbnailRenderer = thumb.optJSONObject("playlistVideoThumbnailRenderer");
                if(playlistVideoThumbnailRenderer == null){
                    return;
                }
                thumb = playlistVideoThumbnailRenderer.optJSONObject("thumbnail");
            }
            if(thumb != null){
                //thumbnail可能是个数组，也可能是个对象
                Object thumbs = thumb.opt("thumbnails");
                if(thumbs instanceof JSONObject){
                    //只有一个原图
                    JSONObject tob = (JSONObject)thumbs;

                    ItemBean.VThumbnail vt = new ItemBean.VThumbnail();
                    vt.width = tob.optInt("width");
                    vt.height = tob.optInt("height");
                    vt.url = tob.optString("url");

                    // A single object becomes a one-element array so readers can always index
                    // vThumbnail the same way.
                    v.vThumbnail = new ItemBean.VThumbnail[]{
                        vt
                    };
                }else if(thumbs instanceof JSONArray){
                    JSONArray arr = (JSONArray)thumbs;
                    // Array sized to the JSON array, filled in order; URLs are not prefixed here,
                    // unlike the channel thumbnails.
                    ItemBean.VThumbnail[] vThumbnail = new ItemBean.VThumbnail[arr.length()];
                    for(int i = 0; i < arr.length(); i++){
                        JSONObject tob = arr.optJSONObject(i);

                        ItemBean.VThumbnail vt = new ItemBean.VThumbnail();
                        vt.width = tob.optInt("width");
                        vt.height = tob.optInt("height");
                        vt.url = tob.optString("url");
                        vThumbnail[i] = vt;
                    }
                    v.vThumbnail = vThumbnail;
                }
            }
        }catch(Exception e){

        }
    }

    /**
     * Reads "tvBanner".thumbnails into tvBannerThumbnail, accepting either a single object or an
     * array. Any failure is ignored and leaves the field unchanged.
     */
    protected void parseTvBannerThumb(JSONObject o, ItemBean v){
        try{
            //"tvBanner":{"thumbnails":[{"height":585,"width":1040,"url":"..."}]}
            JSONObject thumb = o.optJSONObject("tvBanner");
            if(thumb == null){
                return;
            }
            if(thumb != null){
                Object thumbs = thumb.opt("thumbnails");
                if(thumbs instanceof JSONObject){

                    JSONObject tob = (JSONObject)thumbs;

                    ItemBean.VThumbnail vt = new ItemBean.VThumbnail();
                    vt.width = tob.optInt("width");
                    vt.height = tob.optInt("height");
                    vt.url = tob.optString("url");

                    v.tvBannerThumbnail = new ItemBean.VThumbnail[]{
                        vt
                    };
                }else if(thumbs instanceof JSONArray){
                    JSONArray arr = (JSONArray)thumbs;
                    ItemBean.VThumbnail[] tvBannerThumbnail = new ItemBean.VThumbnail[arr.length()];
                    for(int i = 0; i < arr.length(); i++){
                        JSONObject tob = arr.optJSONObject(i);

                        ItemBean.VThumbnail vt = new ItemBean.VThumbnail();
                        vt.width = tob.optInt("width");
                        vt.height = tob.optInt("height");
                        vt.url = tob.optString("url");
                        tvBannerThumbnail[i] = vt;
                    }
                    v.tvBannerThumbnail = tvBannerThumbnail;
                }
            }
        }catch(Exception e){

        }
    }

    /**
     * Same shape rule as parseTitle: simpleText when there is no runs array (then return),
     * otherwise the first run's text. An empty runs array leaves description unchanged.
     */
    protected void parseDescription(JSONObject o, ItemBean v){
        JSONObject description = o.optJSONObject("description");
        if(description != null){
            JSONArray runs = description.optJSONArray("runs");
            if (runs == null) {
                try {
                    v.description = description.optString("simpleText");
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (runs != null && runs.length() > 0) {
                try {
                    v.description = runs.optJSONObject(0).optString("text");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * First run of "videoCountText" only.
     */
    protected void parseVideoCountText(JSONObject o, ItemBean v){
        JSONObject videoCountText = o.optJSONObject("videoCountText");
        if(videoCountText != null){
            JSONArray runs = videoCountText.optJSONArray("runs");
            if(runs != null && runs.length() > 0){
                try{
                    v.videoCountText = runs.optJSONObject(0).optString("text");
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * First run of "videoCountShortText" only; failures are ignored silently.
     */
    protected void parseVideoCountShortText(JSONObject o, ItemBean v){
        JSONObject videoCountShortText = o.optJSONObject("videoCountShortText");
        if(videoCountShortText != null){
            JSONArray runs = videoCountShortText.optJSONArray("runs");
            if(runs != null && runs.length() > 0){
                try{
                    v.videoCountShortText = runs.optJSONObject(0).optString("text");
                }catch(Exception e){

                }
            }
        }
    }

    /**
     * Reads accessibility.accessibilityData.label from the renderer root. getString throws when
     * "label" is absent, and the exception is logged with the field left unchanged.
     */
    protected void parseAccessibilityLabel(JSONObject o, ItemBean v){
        try{
            JSONObject accessibility = o.optJSONObject("accessibility");
            if(accessibility == null){
                return;
            }
            JSONObject accessibilityData = accessibility.optJSONObject("accessibilityData");
            if(accessibilityData == null){
                return;
            }
            v.accessibilityLabel = accessibilityData.getString("label");
        }catch(Exception e){
            e.printStackTrace();
        }
    }



    /**
     * 获取文字
     * @param o
     * @param key
     * @return
     */
    private String parseText(JSONObject o, String key) {
        // Returns the first run's text of the given key, or an empty string when the key, the runs
        // array or its first entry is missing, so callers never get null.
        JSONObject obj = o.optJSONObject(key);
        if(obj != null){
            JSONArray arr = obj.optJSONArray("runs");
            if(arr != null && arr.length() > 0){
                try{
                    return arr.optJSONObject(0).optString("text");
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }

        return "";
    }

    /**
     * Receives the object that contains "continuations" and visits every entry. Each reload token
     * overwrites the previous one, while a next token is stored only while none is held. Only
     * JSONException is handled here; other exceptions propagate to the caller's catch.
     */
    protected void parseContinuations(JSONObject continuationItemRenderer){
        //出错时用最后取到的那一项去解析continuationItemRenderer
        JSONObject c = continuationItemRenderer;
        try{
            JSONArray continuations = continuationItemRenderer.getJSONArray("continuations");
            if(continuations == null || continuations.length() <= 0){
                return;
            }
            for(int i = 0; i < continuations.length(); i++){
                c = (JSONObject)continuations.get(i);
                if(c == null){
                    continue;
                }
                //可能有多个
                JSONObject reloadContinuationData = (JSONObject)c.opt("reloadContinuationData");
                if(reloadContinuationData != null){
                    // getString throws when a reload entry lacks "continuation", which abandons
                    // the remaining entries and runs the fallback on this entry.
                    this.reloadContinuationData = reloadContinuationData.getString("continuation");
                }
                JSONObject nextContinuationData = (JSONObject)c.opt("nextContinuationData");
                if(nextContinuationData != null && TextUtils.isEmpty(this.nextContinuationData)){
                    this.nextContinuationData = nextContinuationData.getString("continuation");
                }
            }
        }catch(JSONException e){
            e.printStackTrace();
            // Falls back to the newer layout, where the token sits under
            // continuationItemRenderer.continuationEndpoint.continuationCommand.token of the
            // object in c.
            parseContinuation(c);
        }
    }

    /**
     * Expects the parent of continuationItemRenderer, matching how analysisIterationt_o calls it
     * with the enclosing object. Each successful call replaces nextContinuationData, and a missing
     * "token" leaves it unchanged.
     */
    protected void parseContinuation(JSONObject o){
        if(o == null){
            return;
        }
        try{
            JSONObject continuationItemRenderer = o.optJSONObject("continuationItemRenderer");
            if(continuationItemRenderer == null){
                return;
            }
            JSONObject continuationEndpoint = continuationItemRenderer.optJSONObject("continuationEndpoint");
            if(continuationEndpoint == null){
                return;
            }
            JSONObject continuationCommand = continuationEndpoint.optJSONObject("continuationCommand");
            if(continuationCommand == null){
                return;
            }
            nextContinuationData = continuationCommand.getString("token");
        }catch(JSONException e){

        }
    }

    /**
     * optBoolean yields false when the key is missing or not a boolean, so an earlier true can be
     * reset to false.
     */
    protected void parseIsWatched(JSONObject o, ItemBean v){
        try{
            //"isWatched": true
            v.isWatched = o.optBoolean("isWatched");
        }catch(Exception e){

        }
    }

    /**
     * Visits array elements in order, recursing into nested objects and arrays and skipping
     * scalars. Nesting depth maps directly to call depth.
     */
    protected void analysisIterationt_a(JSONArray data){
        if(data == null){
            return;
        }
        try{
            for(int i = 0; i < data.length(); i++){
                Object arr = data.opt(i);
                if(arr instanceof JSONObject){
                    JSONObject obj = (JSONObject)arr;
                    analysisIterationt_o(obj);
                }else if(arr instanceof JSONArray){
                    analysisIterationt_a((JSONArray)arr);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * For every key, renderer keys are parsed or searched, continuation keys update the tokens,
     * and any other object or array value is walked recursively. A parsed renderer is not searched
     * further, so renderers nested inside it are not visited.
     */
    protected void analysisIterationt_o(JSONObject data){
        if(data == null){
            return;
        }
        try{
            Iterator<String> iterator = data.keys();
            while(iterator.hasNext()){
                String key = iterator.next();
                // Example with needCheckContents true: a richItemRenderer holding only
                // {"content":{...}} has one key, so it is searched instead of parsed. A
                // videoRenderer found inside it with, say, 20 keys is then passed to
                // parseContents.
                if(key_richGridRenderer.equals(key)){
                    boolean needFind = true;
                    if(needCheckContents) {
                        needFind = checkContents(data, key);
                    }
                    if(needFind){
                        parseContents(data.optJSONObject(key));
                    }else{
                        gotoFind(data, key);
                    }
                }else if(key_videoRenderer.equals(key)){
                    boolean needFind = true;
                    if(needCheckContents) {
                        needFind = checkContents(data, key);
                    }
                    if(needFind){
                        parseContents(data.optJSONObject(key));
                    }else{
                        gotoFind(data, key);
                    }
                }else if(key_videoRenderer2.equals(key)){
                    boolean needFind = true;
                    if(needCheckContents){
                        needFind = checkContents(data, key);
                    }
                    if(needFind) {
                        parseContents(data.optJSONObject(key));
                    }else{
                        gotoFind(data, key);
                    }
                }else if(key_videoRenderer3.equals(key)){
                    boolean needFind = true;
                    if(needCheckContents) {
                        needFind = checkContents(data, key);
                    }
                    if(needFind) {
                        parseContents(data.optJSONObject(key));
                    }else{
                        gotoFind(data, key);
                    }
                }else if(key_continuation.equals(key)){
                    // Passes data (the parent), because parseContinuation looks up
                    // continuationItemRenderer itself.
                    parseContinuation(data);
                }else if(key_continuation2.equals(key)){
                    // Passes data (the parent), because parseContinuations reads the
                    // "continuations" array from it.
                    parseContinuations(data);
                }else{
                    //遍历JSON
                    Object obj = data.opt(key);
                    if(obj instanceof JSONObject){
                        analysisIterationt_o((JSONObject)obj);
                    }else if(obj instanceof JSONArray){
                        analysisIterationt_a((JSONArray)obj);
                    }
                }
            }
        }catch(Exception e){
            // An exception here ends the scan of this object's remaining keys only; nested calls
            // catch their own, so sibling subtrees already handled keep their results.
            e.printStackTrace();
        }
    }

    /**
     * Searches below a renderer key that failed checkContents, so wrapper objects with few keys
     * are explored for the real renderer deeper down.
     */
    private void gotoFind(JSONObject data, String key) {
        try {
            //遍历JSON
            Object obj = data.opt(key);
            if (obj instanceof JSONObject) {
                analysisIterationt_o((JSONObject) obj);
            } else if (obj instanceof JSONArray) {
                analysisIterationt_a((JSONArray) obj);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the value under key is an object with more than five keys: 6 keys
     * gives true, 5 gives false. A missing or non-object value makes contents null; the
     * NullPointerException is caught and false is returned, so gotoFind then walks the value if it
     * is an array.
     */
    private boolean checkContents(JSONObject data, String key){
        //键数大于这个值的对象才当作内容解析
        final int contentLength = 5;
        try {
            JSONObject contents = data.optJSONObject(key);
            int length = contents.length();
            if(length > contentLength) {
                return true;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Hook called once for each renderer object that passes the check; it is empty here, so
     * dataList stays empty and only continuation tokens are collected unless a subclass overrides
     * it.
     */
    protected void parseContents(JSONObject o){

    }
}
