/*
 * Static helpers that classify URL strings by plain substring or regex hits, with no parsing of
 * host, path or extension. They guess a media type, pull a file name out of a URL, format a
 * seconds count as a clock string, and run per-site keyword checks grouped into nested classes.
 * AdBlockScript holds "javascript:" snippets that are loaded into a page. In those snippets,
 * REMOVE_ELEMENT_CHECK_JS, once formatted with a URL, pushes onto a window-level array that
 * REMOVE_ELEMENT_JS later reads to hide matching elements. Apart from these public static fields,
 * nothing keeps state between calls.
 */
package com.web.commom;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommenUtil {

    public static boolean isVideoUrl(String url){
        if(TextUtils.isEmpty(url)){
            return false;
        }

        // The pattern is compiled again on every call and holds no state between calls.
        Pattern p = Pattern.compile("(mp4|flv|avi|rm|rmvb|wmv|audio)");
        Matcher m = p.matcher(url);

        // 字符串是否与正则表达式相匹配？
        boolean rs = m.find();
        return rs;
    }

    /**
     * Same substring rule as isVideoUrl, so short keys such as "ai" also hit ordinary words
     * ("mail" returns true). "WMF" is matched only in upper case, and every other key only in
     * lower case.
     */
    public static boolean isImageUrl(String url){
        if(TextUtils.isEmpty(url)){
            return false;
        }

        // find() stops at the first hit anywhere, so one match in a query string is enough to
        // return true.
        Pattern p = Pattern.compile("(bmp|jpg|png|tif|gif|pcx|tga|exif|fpx|svg|psd|cdr|pcd|dxf|ufo|eps|ai|raw|WMF|webp)");
        Matcher m = p.matcher(url);

        // 字符串是否与正则表达式相匹配？
        boolean rs = m.find();
        return rs;
    }

    /**
     * Case-sensitive, so a URL spelled with "Instagram" returns false here, even though
     * isSuportDownload lowercases before it checks.
     */
    public static boolean isIns(String url){
        if(TextUtils.isEmpty(url)){
            return false;
        }

        if (url.contains("instagram")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Case-sensitive substring test. A matching word in any part of the URL, including the query,
     * counts.
     */
    public static boolean isYoutube(String url){
        if(TextUtils.isEmpty(url)){
            return false;
        }

        if (url.contains("youtube")) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Same rule as isYoutube, keyed on its own literal.
     */
    public static boolean is9movies(String url){
        if(TextUtils.isEmpty(url)){
            return false;
        }

        if (url.contains("9movies")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Script strings and a URL check used together to suppress page elements. The fields are
     * public static and not final, so any caller can reassign them for every later user.
     */
    public static class AdBlockScript {
        /**
         * Reads window.__A3AdFilter_blocked_url__. For each URL in it, scans all img and input
         * tags and hides, then detaches, the first one whose src equals that URL exactly. The
         * return inside forEach only ends the callback for that URL, so later URLs are still
         * processed. Because the DOM's src is the resolved absolute URL, pushed URLs must be
         * absolute to match. It runs at once if parsing is done, otherwise on DOMContentLoaded,
         * and in both cases again on window load.
         */
        public static String REMOVE_ELEMENT_JS = "javascript: !function(ns){\n" +
                "   function __A3AdFilter_RemoveBlockedElement(evt) {\n" +
                "       if (ns.__A3AdFilter_blocked_url__ instanceof Array) {\n" +
                "           ns.__A3AdFilter_blocked_url__.forEach(src => {\n" +
                "               var candinateTags = [\"img\", \"input\"];\n"+
                "               for(var i=0; i<candinateTags.length; i++) {\n"+
                "                   var tag = candinateTags[i];\n"+
                "                   var arr = ns.document.getElementsByTagName(tag);\n"+
                "                   for(var j=0; j<arr.length; j++) {\n" +
                "                       var e = arr[j];\n" +
                "                       if(e.src == src) {\n" +
                "                           e.style.display = \"none\";\n" +
                "                           var parent = e.parentElement;\n" +
                "                           if (parent) {\n" +
                "                               parent.removeChild(e);\n" +
                "                           }\n" +
                "                           return;\n" +
                "                       }\n" +
                "                   }\n" +
                "               }\n" +
                "           });\n" +
                "       }\n" +
                "       ns.__A3AdFilter_blocked_url = null;\n" +
                "   }\n" +
                "\n" +
                "   function onReady() {\n" +
                "       if (document.readyState == \"loading\") {\n"+
                "document.addEventListener(\"DOMContentLoaded\", __A3AdFilter_RemoveBlockedElement, false)\n" +
                "       } else {\n" +
                "           __A3AdFilter_RemoveBlockedElement(new Event(\"loadend\"));\n" +
                "       }\n" +
                "       ns.addEventListener(\"load\", __A3AdFilter_RemoveBlockedElement, false)\n" +
                "   }\n" +
                "   onReady();\n" +
                "}(window);";

        /**
         * Replaces window.open with an empty function, so pop-up calls made by the page open
         * nothing and return undefined.
         */
        public static String SET_WINDOW_OPEN_EMPTY = "javascript:(function () {"
                + "window.open=function(){}"
                + "})();";
        /**
         * Runs once after a 500 ms delay and hides every element that has the given class at that
         * moment. Elements added later stay visible unless the script is injected again.
         */
        public static String REMOVE_ELEMENT_JS_MGBOX = "javascript:(function () { setTimeout(function() {" +
                "var aa = document.getElementsByClassName(\"content-kuss-ads\");" +
                "for(var i = 0; i < aa.length; i++)" +
                "    {" +
                "       aa[i].style.display = \"none\";" +
                "       console.log(\"test\");" +
                "   }}, 500)})()";

        /**
         * A template for String.format, where %s is the URL and goes inside a double-quoted JS
         * string. The array is created only if it is missing and then appended to, so repeated
         * injections push duplicates. These entries must exist before REMOVE_ELEMENT_JS runs its
         * load-time pass to have effect.
         */
        public static String REMOVE_ELEMENT_CHECK_JS = "javascript: if (!window.__A3AdFilter_blocked_url__) {\n" +
                "window.__A3AdFilter_blocked_url__ = new Array()\n" +
                "}\n" +
                "\n" +
                "window.__A3AdFilter_blocked_url__.push(\"%s\");";

        /**
         * Finds or creates a single style element with a fixed id and sets its textContent to the
         * formatted %s. Each injection therefore replaces the previous CSS rather than adding to
         * it, so the last call wins.
         */
        public static String HIDE_ELEMENT_CSS =
                "javascript: !function(ns){\n" +
                        "function __A3AdFilter_InsertCss() {\n" +
                        "   var element = ns.document.getElementById(\"__A3AdFilter_hide_element__\");\n" +
                        "   if(!element) {\n" +
                        "      element = ns.document.createElement(\"style\");\n" +
                        "      element.setAttribute(\"id\", \"__A3AdFilter_hide_element__\");\n" +
                        "      ns.document.documentElement.appendChild(element);\n" +
                        "\n" +
                        "   }\n" +
                        "   element.textContent = \"%s\";\n" +
                        "}\n" +
                        "__A3AdFilter_InsertCss();\n" +
                        "}(window);";
        public static int TAB_ID = 1000;

        /**
         * True when the URL starts with one exact https prefix, or contains "adskeeper" anywhere.
         * An http or www form of that host does not match the prefix test.
         */
        public static boolean isPrMoviesSite(String url) {

            if (TextUtils.isEmpty(url)) {
                return false;
            }

            if (url.startsWith("https://prmovies.to")  || url.contains("adskeeper")) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Checks keywords one at a time and returns the first that occurs anywhere in the URL, so
     * order decides the result. Video keys come before image keys, so "a.mp4?t=x.jpg" gives "mp4".
     * Because "rm" is tested before "rmvb", "clip.rmvb" gives "rm". Null or empty input gives "".
     */
    public static String isFormat(String url){
        if(url == null || url.equals("")){
            return "";
        }

        // Each pattern is a plain literal, so the test is the same as a case-sensitive contains()
        // on the whole URL.
        Pattern pMp4 = Pattern.compile("mp4");
        Matcher mMp4 = pMp4.matcher(url);
        if(mMp4.find()){
            return "mp4";
        }

        Pattern pFlv = Pattern.compile("flv");
        Matcher mFlv = pFlv.matcher(url);
        if(mFlv.find()){
            return "flv";
        }

        Pattern pAvi = Pattern.compile("avi");
        Matcher mAvi = pAvi.matcher(url);
        if(mAvi.find()){
            return "avi";
        }
        Pattern pRm = Pattern.compile("rm");
        Matcher mRm = pRm.matcher(url);
        if(mRm.find()){
            return "rm";
        }
        Pattern pRmvb = Pattern.compile("rmvb");
        Matcher mRmvb = pRmvb.matcher(url);
        if(mRmvb.find()){
            return "rmvb";
        }
        Pattern pWmv = Pattern.compile("wmv");
        Matcher mWmv = pWmv.matcher(url);
        if(mWmv.find()){
            return "wmv";
        }


        // The literal word "audio" anywhere in the URL counts as a format, checked before any
        // image key.
        Pattern pM4A = Pattern.compile("audio");
        Matcher mM4A = pM4A.matcher(url);
        if(mM4A.find()){
            return "audio";
        }



        // Image keys are reached only when no video key matched earlier.
        Pattern pBmp = Pattern.compile("bmp");
        Matcher mBmp = pBmp.matcher(url);
        if(mBmp.find()){
            return "bmp";
        }

        Pattern pJpg = Pattern.compile("jpg");
        Matcher mJpg = pJpg.matcher(url);
        if(mJpg.find()){
            return "jpg";
        }

        Pattern pPng = Pattern.compile("png");
        Matcher mPng = pPng.matcher(url);
        if(mPng.find()){
            return "png";
        }

        Pattern pTif = Pattern.compile("tif");
        Matcher mTif = pTif.matcher(url);
        if(mTif.find()){
            return "tif";
        }

        Pattern pGif = Pattern.compile("gif");
        Matcher mGif = pGif.matcher(url);
        if(mGif.find()){
            return "gif";
        }

        Pattern pTga = Pattern.compile("tga");
        Matcher mTga = pTga.matcher(url);
        if(mTga.find()){
            return "tga";
        }

        Pattern pPcx = Pattern.compile("pcx");
        Matcher mPcx = pPcx.matcher(url);
        if(mPcx.find()){
            return "pcx";
        }

        Pattern pExif = Pattern.compile("exif");
        Matcher mExif = pExif.matcher(url);
        if(mExif.find()){
            return "exif";
        }

        Pattern pFpx = Pattern.compile("fpx");
        Matcher mFpx = pFpx.matcher(url);
        if(mFpx.find()){
            return "fpx";
        }

        Pattern pCdr = Pattern.compile("cdr");
        Matcher mCdr = pCdr.matcher(url);
        if(mCdr.find()){
            return "cdr";
        }

        Pattern pPsd = Pattern.compile("psd");
        Matcher mPsd = pPsd.matcher(url);
        if(mPsd.find()){
            return "psd";
        }

        Pattern pSvg = Pattern.compile("svg");
        Matcher mSvg = pSvg.matcher(url);
        if(mSvg.find()){
            return "svg";
        }

        // This block checks "pcx" again, so it can only match in cases the earlier pcx check
        // already caught.
        Pattern pPcd = Pattern.compile("pcx");
        Matcher mPcd = pPcd.matcher(url);
        if(mPcd.find()){
            return "pcx";
        }

        Pattern pCdr1 = Pattern.compile("cdr");
        Matcher mCdr1 = pCdr1.matcher(url);
        if(mCdr1.find()){
            return "cdr";
        }

        Pattern pPcd1 = Pattern.compile("pcd");
        Matcher mPcd1 = pPcd1.matcher(url);
        if(mPcd1.find()){
            return "pcd";
        }

        Pattern pDxf = Pattern.compile("dxf");
        Matcher mDxf = pDxf.matcher(url);
        if(mDxf.find()){
            return "dxf";
        }

        Pattern pUfo = Pattern.compile("ufo");
        Matcher mUfo = pUfo.matcher(url);
        if(mUfo.find()){
            return "ufo";
        }

        Pattern pEps = Pattern.compile("eps");
        Matcher mEps = pEps.matcher(url);
        if(mEps.find()){
            return "eps";
        }

        Pattern pRaw = Pattern.compile("raw");
        Matcher mRaw = pRaw.matcher(url);
        if(mRaw.find()){
            return "raw";
        }

        // Upper case only, matching the list in isImageUrl.
        Pattern pW = Pattern.compile("WMF");
        Matcher mW = pW.matcher(url);
        if(mW.find()){
            return "WMF";
        }

        Pattern pW2 = Pattern.compile("webp");
        Matcher mW2 = pW2.matcher(url);
        if(mW2.find()){
            return "webp";
        }


        // These audio extensions are tested last, so an earlier substring wins. For example,
        // "/form/x.mp3" gives "rm".
        Pattern pM4A2 = Pattern.compile("m4a");
        Matcher mM4A2 = pM4A2.matcher(url);
        if(mM4A2.find()){
            return "m4a";
        }

        Pattern pMp3 = Pattern.compile("mp3");
        Matcher mMp3 = pMp3.matcher(url);
        if(mMp3.find()){
            return "mp3";
        }


        // The no-match sentinel is the exact string "unkwon", so any comparison against it must
        // use this spelling.
        return "unkwon";
    }

    /**
     * 从URL中截取下载的文件名称
     */
    public static String getUrlFileName(String url) {
        // Empty or null input returns "" without running the regex.
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        Pattern p = Pattern.compile("[\\w]+[\\.](" + "jpeg|png|bmp|jpg|png|tif|gif|pcx|tga|exif|fpx|svg|psd|cdr|pcd|dxf|ufo|eps|ai|raw|WMF|webp|mp4|flv|avi|rm|rmvb|wmv|audio"+")");
        Matcher m = p.matcher(url);
        // Returns inside the first iteration, so only the first match is ever used.
        while (m.find()) {
            String name = m.group();
            return name;
        }
        return "";
    }

    /**
     * 将秒数转换为时分秒格式
     */
    public static String secToTime(long time) {
        // Zero or negative input gives "". Under one hour the result is "mm:ss"; otherwise it is
        // "hh:mm:ss".
        String timeStr = "";
        long hour;
        long minute;
        long second;
        if (time <= 0) {
            return timeStr;
        }

        // For example, 3725 s gives minute 62, which is 60 or more, so hour is 1, minute is 2 and
        // second is 3725 − 3600 − 120 = 5, giving "01:02:05". For 59 s, minute is 0, giving
        // "00:59".
        minute = time / 60;
        if (minute < 60) {
            second = time % 60;
            timeStr = unitFormat(minute) + ":" + unitFormat(second);
        } else {
            hour = minute / 60;

            // Hours are capped at two digits, so any input of 360000 s or more returns a fixed
            // "99:59:59".
            if (hour > 99) {
                return "99:59:59";
            }

            minute = minute % 60;
            // Derived by subtraction rather than modulo. For positive input this equals time % 60.
            second = time - hour * 3600 - minute * 60;
            timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
        }
        return timeStr;
    }

    /**
     * Pads only 0–9 to two digits. Negative values and values of 10 or more are printed as they
     * are, so 100 stays "100".
     */
    public static String unitFormat(long i) {
        String retStr = null;
        if (i >= 0 && i < 10) {
            retStr = "0" + Long.toString(i);
        } else {
            retStr = "" + i;
        }
        return retStr;
    }

    /**
     * 判断是否为数字
     */
    public static boolean isNumeric(String str) {
        // matches() requires the whole string to be digits, and the * also accepts the empty
        // string, so "" counts as numeric.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);

        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    public static String getResolutionFromUrl(String url) {

        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String resolout;
        // Drops the final segment, which is usually the file name, so the next line reads its
        // parent directory.
        url = url.substring(0, url.lastIndexOf("/"));
        resolout =  url.substring(url.lastIndexOf("/") + 1, url.length());

        // Keeps only the text after the last 's', so "s720" becomes "720".
        if (resolout.contains("s")) {
            resolout = resolout.substring(resolout.lastIndexOf("s") + 1, resolout.length());
        }

        // Keeps only the text after the last 'p'.
        if (resolout.contains("p")) {
            resolout = resolout.substring(resolout.lastIndexOf("p") + 1, resolout.length());
        }

        // Keeps the width before the last 'x', so "1280x720" becomes "1280".
        if (resolout.contains("x")) {
            resolout = resolout.substring(0, resolout.lastIndexOf("x"));
        }

        if (resolout.contains("p")) {
            resolout = resolout.replace("p", "");
        }

        if (resolout.contains("s")) {
            resolout = resolout.replace("s", "");
        }

        if (resolout.contains("x")) {
            resolout = resolout.replace("s", "");
        }

        // An empty leftover also passes isNumeric and becomes "p".
        if (isNumeric(resolout)) {
            resolout += "p";
        } else {
           resolout = "1080p";
        }
        return resolout;
    }

    /**
     * Case-sensitive substring test, so the keyword anywhere in the string returns true.
     */
    public static boolean isFacebookDown(String str) {

        if (TextUtils.isEmpty(str)) {
            return false;
        }

        if (str.contains("facebook")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same case-sensitive substring rule as isFacebookDown.
     */
    public static boolean isTwitterDown(String str) {

        if (TextUtils.isEmpty(str)) {
            return false;
        }

        if (str.contains("twitter")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Either of two keywords returns true, so a media host URL matches as well as the main site.
     */
    public static boolean isPornHubDown(String str) {

        if (TextUtils.isEmpty(str)) {
            return false;
        }

        if (str.contains("pornhub") || str.contains("phncdn")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True when any keyword in a fixed list appears. Only the Instagram check is case-insensitive,
     * because both sides are lowercased. Its list differs from CommonSniffer.isSqDown: it adds the
     * social-site keywords and omits one movie-site keyword.
     */
    public static boolean isSuportDownload(String url) {

        if (TextUtils.isEmpty(url)) {
            return false;
        }

        if (url.contains("xnxx") || url.contains("xvideos") || url.contains("pornhub") || url.contains("iporntv") || url.contains("softcore69")
                || url.contains("anybunny") || url.contains("youporn") || url.contains("eporner") || url.contains("pornhd")
                || url.contains("91porn") || url.contains("porntube") || url.contains("xhamster") || url.contains("redtube")
                || url.contains("iplt") || url.contains("tiktok") || url.contains("twitter") || url.toLowerCase().contains("Instagram".toLowerCase()) || url.contains("facebook")) {
            return true;
        } else {
            return  false;
        }

    }

    /**
     * isSqDown combines the keywords of the single-site sniffers that follow into one test, plus
     * one more keyword in the list.
     */
    public static class CommonSniffer {
        public static boolean isSqDown(String url) {

            if (TextUtils.isEmpty(url)) {
                return false;
            }

            if (url.contains("xnxx") || url.contains("xvideos") || url.contains("iporntv") || url.contains("softcore69")
                    || url.contains("anybunny") || url.contains("youporn") || url.contains("eporner") || url.contains("pornhd")
                    || url.contains("91porn") || url.contains("porntube") || url.contains("xhamster") || url.contains("redtube")
                    || url.contains("gomovies-online") || url.contains("iplt")) {
                return true;
            } else {
                return  false;
            }

        }
    }

    /**
     * Each single-site sniffer below is a case-sensitive contains() on one keyword. A search URL
     * that only mentions the keyword also returns true.
     */
    public static class IpltSniffer {
        public static boolean isIpltDown(String url) {

            if (TextUtils.isEmpty(url)) {
                return false;
            }

            if (url.contains("iplt")) {
                return true;
            } else {
                return  false;
            }

        }
    }

    /**
     * The hyphen is part of the keyword, so a host written without it does not match.
     */
    public static class GoMovieSniffer {
        public static boolean isGoMovieDown(String url) {

            if (TextUtils.isEmpty(url)) {
                return false;
            }

            if (url.contains("gomovies-online")) {
                return true;
            } else {
                return  false;
            }

        }
    }

    /**
     * Null and empty input return false before the contains() test, as in every sniffer here.
     */
    public static class XnxxSniffer {
        public static boolean isXnxxDown(String url) {

            if (TextUtils.isEmpty(url)) {
                return false;
            }

            if (url.contains("xnxx")) {
                return true;
            } else {
                return  false;
            }

        }
    }

    public static class XVideosSniffer {
        public static boolean isXVideosDown(String url) {

            if (TextUtils.isEmpty(url)) {
                return false;
            }

            if (url.contains("xvideos")) {
                return true;
            } else {
                return  false;
            }

        }
    }

    public static class IPornTvSniffer {
        public static boolean isIPornTvDown(String url) {

            if (TextUtils.isEmpty(url)) {
                return false;
            }

            if (url.contains("iporntv")) {
                return true;
            } else {
                return  false;
            }

        }
    }

    public static class Softcore69Sniffer {
        public static boolean isSoftcore69Down(String url) {

            if (TextUtils.isEmpty(url)) {
                return false;
            }

            if (url.contains("softcore69")) {
                return true;
            } else {
                return  false;
            }

        }
    }

    public static class AnyBunnySniffer {
        public static boolean isAnyBunnyDown(String url) {

            if (TextUtils.isEmpty(url)) {
                return false;
            }

            if (url.contains("anybunny")) {
                return true;
            } else {
                return  false;
            }

        }
    }
    /**
     * The keyword can match inside a longer host or path name.
     */
    public static class YouPornSniffer {
        public static boolean isYouPornDown(String url) {

            if (TextUtils.isEmpty(url)) {
                return false;
            }

            if (url.contains("youporn")) {
                return true;
            } else {
                return  false;
            }

        }
    }

    public static class EPornerSniffer {
        public static boolean isEPornerDown(String url) {

            if (TextUtils.isEmpty(url)) {
                return false;
            }

            if (url.contains("eporner")) {
                return true;
            } else {
                return  false;
            }

        }
    }

    public static class PornHdSniffer {
        public static boolean isPornHdDown(String url) {

            if (TextUtils.isEmpty(url)) {
                return false;
            }

            if (url.contains("pornhd")) {
                return true;
            } else {
                return  false;
            }

        }
    }

    /**
     * Matches a keyword that begins with digits anywhere in the URL.
     */
    public static class Porn91Sniffer {
        public static boolean is91PornDown(String url) {

            if (TextUtils.isEmpty(url)) {
                return false;
            }

            if (url.contains("91porn")) {
                return true;
            } else {
                return  false;
            }

        }
    }

    public static class PornTubeSniffer {
        public static boolean isPornTubeDown(String url) {

            if (TextUtils.isEmpty(url)) {
                return false;
            }

            if (url.contains("porntube")) {
                return true;
            } else {
                return  false;
            }

        }
    }

    public static class XhamsterSniffer {
        public static boolean isXhamsterDown(String url) {

            if (TextUtils.isEmpty(url)) {
                return false;
            }

            if (url.contains("xhamster")) {
                return true;
            } else {
                return  false;
            }

        }
    }

    /**
     * Case-sensitive, so an upper-case spelling returns false.
     */
    public static class RedTubeSniffer {
        public static boolean isRedTubeDown(String url) {

            if (TextUtils.isEmpty(url)) {
                return false;
            }

            if (url.contains("redtube")) {
                return true;
            } else {
                return  false;
            }

        }
    }

    public static class TikTokSniffer {
        public static boolean isTikTokForYou(String url) {
            if(TextUtils.isEmpty(url)){
                return false;
            }

            if (url.contains("www.tiktok.com/foryou") || url.contains("www.tiktok.com/trending")) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * The two substrings are checked separately, so "notfound" in a query string of any page
         * on that host also returns true.
         */
        public static boolean isTikTokNotFoundUrl(String url) {
            if(TextUtils.isEmpty(url)){
                return false;
            }

            if (url.contains("www.tiktok.com") && url.contains("notfound")) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Any '@' in the URL counts, including one in a query string, as does the word "following"
         * anywhere.
         */
        public static boolean isTikTokOtherPage(String url) {
            if(TextUtils.isEmpty(url)){
                return false;
            }

            if (url.contains("www.tiktok.com") && (url.contains("following") || url.contains("@"))) {
                return true;
            } else {
                return false;
            }
        }
    }
}
