/*
 * Stand-in for com.tx.webkit.WebSettings, the settings object of the browser-engine SDK the app was
 * written for (that SDK cannot be had). It hands every setting to the settings of the system WebView
 * underneath and adds the SDK's own nested RenderPriority.
 */
package com.tx.webkit;

public class WebSettings extends android.webkit.WebSettings {

    public enum RenderPriority {
        NORMAL,
        HIGH,
        LOW
    }

    private final android.webkit.WebSettings mDelegate;

    WebSettings(android.webkit.WebSettings delegate) {
        mDelegate = delegate;
    }

    public void setRenderPriority(RenderPriority priority) {
        mDelegate.setRenderPriority(android.webkit.WebSettings.RenderPriority.valueOf(priority.name()));
    }

    @Override
    public void setNavDump(boolean value) {
        mDelegate.setNavDump(value);
    }

    @Override
    public boolean getNavDump() {
        return mDelegate.getNavDump();
    }

    @Override
    public void setSupportZoom(boolean value) {
        mDelegate.setSupportZoom(value);
    }

    @Override
    public boolean supportZoom() {
        return mDelegate.supportZoom();
    }

    @Override
    public void setMediaPlaybackRequiresUserGesture(boolean value) {
        mDelegate.setMediaPlaybackRequiresUserGesture(value);
    }

    @Override
    public boolean getMediaPlaybackRequiresUserGesture() {
        return mDelegate.getMediaPlaybackRequiresUserGesture();
    }

    @Override
    public void setBuiltInZoomControls(boolean value) {
        mDelegate.setBuiltInZoomControls(value);
    }

    @Override
    public boolean getBuiltInZoomControls() {
        return mDelegate.getBuiltInZoomControls();
    }

    @Override
    public void setDisplayZoomControls(boolean value) {
        mDelegate.setDisplayZoomControls(value);
    }

    @Override
    public boolean getDisplayZoomControls() {
        return mDelegate.getDisplayZoomControls();
    }

    @Override
    public void setAllowFileAccess(boolean value) {
        mDelegate.setAllowFileAccess(value);
    }

    @Override
    public boolean getAllowFileAccess() {
        return mDelegate.getAllowFileAccess();
    }

    @Override
    public void setAllowContentAccess(boolean value) {
        mDelegate.setAllowContentAccess(value);
    }

    @Override
    public boolean getAllowContentAccess() {
        return mDelegate.getAllowContentAccess();
    }

    @Override
    public void setLoadWithOverviewMode(boolean value) {
        mDelegate.setLoadWithOverviewMode(value);
    }

    @Override
    public boolean getLoadWithOverviewMode() {
        return mDelegate.getLoadWithOverviewMode();
    }

    @Override
    public void setEnableSmoothTransition(boolean value) {
        mDelegate.setEnableSmoothTransition(value);
    }

    @Override
    public boolean enableSmoothTransition() {
        return mDelegate.enableSmoothTransition();
    }

    @Override
    public void setUseWebViewBackgroundForOverscrollBackground(boolean value) {
        mDelegate.setUseWebViewBackgroundForOverscrollBackground(value);
    }

    @Override
    public boolean getUseWebViewBackgroundForOverscrollBackground() {
        return mDelegate.getUseWebViewBackgroundForOverscrollBackground();
    }

    @Override
    public void setSaveFormData(boolean value) {
        mDelegate.setSaveFormData(value);
    }

    @Override
    public boolean getSaveFormData() {
        return mDelegate.getSaveFormData();
    }

    @Override
    public void setSavePassword(boolean value) {
        mDelegate.setSavePassword(value);
    }

    @Override
    public boolean getSavePassword() {
        return mDelegate.getSavePassword();
    }

    @Override
    public void setTextZoom(int value) {
        mDelegate.setTextZoom(value);
    }

    @Override
    public int getTextZoom() {
        return mDelegate.getTextZoom();
    }

    @Override
    public void setAcceptThirdPartyCookies(boolean value) {
        mDelegate.setAcceptThirdPartyCookies(value);
    }

    @Override
    public boolean getAcceptThirdPartyCookies() {
        return mDelegate.getAcceptThirdPartyCookies();
    }

    @Override
    public void setTextSize(android.webkit.WebSettings.TextSize value) {
        mDelegate.setTextSize(value);
    }

    @Override
    public android.webkit.WebSettings.TextSize getTextSize() {
        return mDelegate.getTextSize();
    }

    @Override
    public void setDefaultZoom(android.webkit.WebSettings.ZoomDensity value) {
        mDelegate.setDefaultZoom(value);
    }

    @Override
    public android.webkit.WebSettings.ZoomDensity getDefaultZoom() {
        return mDelegate.getDefaultZoom();
    }

    @Override
    public void setLightTouchEnabled(boolean value) {
        mDelegate.setLightTouchEnabled(value);
    }

    @Override
    public boolean getLightTouchEnabled() {
        return mDelegate.getLightTouchEnabled();
    }

    @Override
    public void setUseDoubleTree(boolean value) {
        mDelegate.setUseDoubleTree(value);
    }

    @Override
    public boolean getUseDoubleTree() {
        return mDelegate.getUseDoubleTree();
    }

    @Override
    public void setUserAgent(int value) {
        mDelegate.setUserAgent(value);
    }

    @Override
    public int getUserAgent() {
        return mDelegate.getUserAgent();
    }

    @Override
    public void setUseWideViewPort(boolean value) {
        mDelegate.setUseWideViewPort(value);
    }

    @Override
    public boolean getUseWideViewPort() {
        return mDelegate.getUseWideViewPort();
    }

    @Override
    public void setSupportMultipleWindows(boolean value) {
        mDelegate.setSupportMultipleWindows(value);
    }

    @Override
    public boolean supportMultipleWindows() {
        return mDelegate.supportMultipleWindows();
    }

    @Override
    public void setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm value) {
        mDelegate.setLayoutAlgorithm(value);
    }

    @Override
    public android.webkit.WebSettings.LayoutAlgorithm getLayoutAlgorithm() {
        return mDelegate.getLayoutAlgorithm();
    }

    @Override
    public void setStandardFontFamily(java.lang.String value) {
        mDelegate.setStandardFontFamily(value);
    }

    @Override
    public java.lang.String getStandardFontFamily() {
        return mDelegate.getStandardFontFamily();
    }

    @Override
    public void setFixedFontFamily(java.lang.String value) {
        mDelegate.setFixedFontFamily(value);
    }

    @Override
    public java.lang.String getFixedFontFamily() {
        return mDelegate.getFixedFontFamily();
    }

    @Override
    public void setSansSerifFontFamily(java.lang.String value) {
        mDelegate.setSansSerifFontFamily(value);
    }

    @Override
    public java.lang.String getSansSerifFontFamily() {
        return mDelegate.getSansSerifFontFamily();
    }

    @Override
    public void setSerifFontFamily(java.lang.String value) {
        mDelegate.setSerifFontFamily(value);
    }

    @Override
    public java.lang.String getSerifFontFamily() {
        return mDelegate.getSerifFontFamily();
    }

    @Override
    public void setCursiveFontFamily(java.lang.String value) {
        mDelegate.setCursiveFontFamily(value);
    }

    @Override
    public java.lang.String getCursiveFontFamily() {
        return mDelegate.getCursiveFontFamily();
    }

    @Override
    public void setFantasyFontFamily(java.lang.String value) {
        mDelegate.setFantasyFontFamily(value);
    }

    @Override
    public java.lang.String getFantasyFontFamily() {
        return mDelegate.getFantasyFontFamily();
    }

    @Override
    public void setMinimumFontSize(int value) {
        mDelegate.setMinimumFontSize(value);
    }

    @Override
    public int getMinimumFontSize() {
        return mDelegate.getMinimumFontSize();
    }

    @Override
    public void setMinimumLogicalFontSize(int value) {
        mDelegate.setMinimumLogicalFontSize(value);
    }

    @Override
    public int getMinimumLogicalFontSize() {
        return mDelegate.getMinimumLogicalFontSize();
    }

    @Override
    public void setDefaultFontSize(int value) {
        mDelegate.setDefaultFontSize(value);
    }

    @Override
    public int getDefaultFontSize() {
        return mDelegate.getDefaultFontSize();
    }

    @Override
    public void setDefaultFixedFontSize(int value) {
        mDelegate.setDefaultFixedFontSize(value);
    }

    @Override
    public int getDefaultFixedFontSize() {
        return mDelegate.getDefaultFixedFontSize();
    }

    @Override
    public void setLoadsImagesAutomatically(boolean value) {
        mDelegate.setLoadsImagesAutomatically(value);
    }

    @Override
    public boolean getLoadsImagesAutomatically() {
        return mDelegate.getLoadsImagesAutomatically();
    }

    @Override
    public void setBlockNetworkImage(boolean value) {
        mDelegate.setBlockNetworkImage(value);
    }

    @Override
    public boolean getBlockNetworkImage() {
        return mDelegate.getBlockNetworkImage();
    }

    @Override
    public void setBlockNetworkLoads(boolean value) {
        mDelegate.setBlockNetworkLoads(value);
    }

    @Override
    public boolean getBlockNetworkLoads() {
        return mDelegate.getBlockNetworkLoads();
    }

    @Override
    public void setJavaScriptEnabled(boolean value) {
        mDelegate.setJavaScriptEnabled(value);
    }

    @Override
    public void setAllowUniversalAccessFromFileURLs(boolean value) {
        mDelegate.setAllowUniversalAccessFromFileURLs(value);
    }

    @Override
    public void setAllowFileAccessFromFileURLs(boolean value) {
        mDelegate.setAllowFileAccessFromFileURLs(value);
    }

    @Override
    public void setPluginsEnabled(boolean value) {
        mDelegate.setPluginsEnabled(value);
    }

    @Override
    public void setPluginState(android.webkit.WebSettings.PluginState value) {
        mDelegate.setPluginState(value);
    }

    @Override
    public void setPluginsPath(java.lang.String value) {
        mDelegate.setPluginsPath(value);
    }

    @Override
    public void setDatabasePath(java.lang.String value) {
        mDelegate.setDatabasePath(value);
    }

    @Override
    public void setGeolocationDatabasePath(java.lang.String value) {
        mDelegate.setGeolocationDatabasePath(value);
    }

    @Override
    public void setAppCacheEnabled(boolean value) {
        mDelegate.setAppCacheEnabled(value);
    }

    @Override
    public void setAppCachePath(java.lang.String value) {
        mDelegate.setAppCachePath(value);
    }

    @Override
    public void setAppCacheMaxSize(long value) {
        mDelegate.setAppCacheMaxSize(value);
    }

    @Override
    public void setDatabaseEnabled(boolean value) {
        mDelegate.setDatabaseEnabled(value);
    }

    @Override
    public void setDomStorageEnabled(boolean value) {
        mDelegate.setDomStorageEnabled(value);
    }

    @Override
    public boolean getDomStorageEnabled() {
        return mDelegate.getDomStorageEnabled();
    }

    @Override
    public java.lang.String getDatabasePath() {
        return mDelegate.getDatabasePath();
    }

    @Override
    public boolean getDatabaseEnabled() {
        return mDelegate.getDatabaseEnabled();
    }

    @Override
    public void setGeolocationEnabled(boolean value) {
        mDelegate.setGeolocationEnabled(value);
    }

    @Override
    public boolean getJavaScriptEnabled() {
        return mDelegate.getJavaScriptEnabled();
    }

    @Override
    public boolean getAllowUniversalAccessFromFileURLs() {
        return mDelegate.getAllowUniversalAccessFromFileURLs();
    }

    @Override
    public boolean getAllowFileAccessFromFileURLs() {
        return mDelegate.getAllowFileAccessFromFileURLs();
    }

    @Override
    public boolean getPluginsEnabled() {
        return mDelegate.getPluginsEnabled();
    }

    @Override
    public android.webkit.WebSettings.PluginState getPluginState() {
        return mDelegate.getPluginState();
    }

    @Override
    public java.lang.String getPluginsPath() {
        return mDelegate.getPluginsPath();
    }

    @Override
    public void setJavaScriptCanOpenWindowsAutomatically(boolean value) {
        mDelegate.setJavaScriptCanOpenWindowsAutomatically(value);
    }

    @Override
    public boolean getJavaScriptCanOpenWindowsAutomatically() {
        return mDelegate.getJavaScriptCanOpenWindowsAutomatically();
    }

    @Override
    public void setDefaultTextEncodingName(java.lang.String value) {
        mDelegate.setDefaultTextEncodingName(value);
    }

    @Override
    public java.lang.String getDefaultTextEncodingName() {
        return mDelegate.getDefaultTextEncodingName();
    }

    @Override
    public void setUserAgentString(java.lang.String value) {
        mDelegate.setUserAgentString(value);
    }

    @Override
    public java.lang.String getUserAgentString() {
        return mDelegate.getUserAgentString();
    }

    @Override
    public void setNeedInitialFocus(boolean value) {
        mDelegate.setNeedInitialFocus(value);
    }

    @Override
    public void setRenderPriority(android.webkit.WebSettings.RenderPriority value) {
        mDelegate.setRenderPriority(value);
    }

    @Override
    public void setCacheMode(int value) {
        mDelegate.setCacheMode(value);
    }

    @Override
    public int getCacheMode() {
        return mDelegate.getCacheMode();
    }

    @Override
    public void setMixedContentMode(int value) {
        mDelegate.setMixedContentMode(value);
    }

    @Override
    public int getMixedContentMode() {
        return mDelegate.getMixedContentMode();
    }

    @Override
    public void setVideoOverlayForEmbeddedEncryptedVideoEnabled(boolean value) {
        mDelegate.setVideoOverlayForEmbeddedEncryptedVideoEnabled(value);
    }

    @Override
    public boolean getVideoOverlayForEmbeddedEncryptedVideoEnabled() {
        return mDelegate.getVideoOverlayForEmbeddedEncryptedVideoEnabled();
    }

    @Override
    public void setOffscreenPreRaster(boolean value) {
        mDelegate.setOffscreenPreRaster(value);
    }

    @Override
    public boolean getOffscreenPreRaster() {
        return mDelegate.getOffscreenPreRaster();
    }

    @Override
    public void setSafeBrowsingEnabled(boolean value) {
        mDelegate.setSafeBrowsingEnabled(value);
    }

    @Override
    public boolean getSafeBrowsingEnabled() {
        return mDelegate.getSafeBrowsingEnabled();
    }

    @Override
    public void setForceDark(int value) {
        mDelegate.setForceDark(value);
    }

    @Override
    public int getForceDark() {
        return mDelegate.getForceDark();
    }

    @Override
    public void setAlgorithmicDarkeningAllowed(boolean value) {
        mDelegate.setAlgorithmicDarkeningAllowed(value);
    }

    @Override
    public boolean isAlgorithmicDarkeningAllowed() {
        return mDelegate.isAlgorithmicDarkeningAllowed();
    }

    @Override
    public void setDisabledActionModeMenuItems(int value) {
        mDelegate.setDisabledActionModeMenuItems(value);
    }

    @Override
    public int getDisabledActionModeMenuItems() {
        return mDelegate.getDisabledActionModeMenuItems();
    }

}
