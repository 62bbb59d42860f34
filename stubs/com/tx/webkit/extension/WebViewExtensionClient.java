/*
 * Stand-in for com.tx.webkit.extension.WebViewExtensionClient of the browser-engine SDK the app was written for (that SDK
 * cannot be had): the engine's extra callbacks to the app (touch, controls, media,
 * selection, passwords). Every callback does nothing unless overridden.
 */
package com.tx.webkit.extension;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.tx.webkit.WebView;

public class WebViewExtensionClient {

    /** Fills or skips a login form the page shows. */
    public interface PasswordFormHandler {
        void proceed(String username, String password, String action);

        void cancel();
    }

    public void onAckedTouchEvent(WebView view, int action, float x, float y, int flags) {
    }

    public void onSingleTap(WebView view, boolean consumed) {
    }

    public void onSingleTapImageNodeUnConsumed(WebView view, String imageUrl) {
    }

    public void onAsyncQueryImages(WebView view, String[] images) {
    }

    public void onAsyncGetImageDataForUrl(WebView view, String url, byte[] data) {
    }

    public void onTopControlsChanged(WebView view, float topControlsOffset, float bottomControlsOffset) {
    }

    public void onBottomBarChanaged(WebView view, float topControlsOffset, float bottomControlsOffset) {
    }

    public boolean onMediaPlayerShouldOverrideStart(WebView view, int playerId) {
        return false;
    }

    public void onMediaPlayerStartPlay(WebView view, int playerId, String url, boolean showPlayerSelector) {
    }

    public void onMediaPlayerRelease(WebView view, int playerId) {
    }

    public void onMediaPlayerSetBrightness(WebView view, int playerId, double percentage) {
    }

    public void onMediaPlayerSetVolume(WebView view, int playerId, double percentage) {
    }

    public void onMediaPlayerEnterFullscreen(WebView view, int playerId) {
    }

    public void onMediaPlayerExitFullscreen(WebView view, int playerId) {
    }

    public boolean shouldOverrideMediaControls(WebView view, String frameUrl, boolean fullscreen) {
        return false;
    }

    public void onShowAddToHomescreenDialog(WebView view, String url, String appTitle) {
    }

    public void onAddHomescreenIcon(WebView view, Bitmap icon) {
    }

    public void onPageDistillable(WebView view, boolean isDistillable, boolean isMobileOptimized) {
    }

    public void onContentsPaint(WebView view, boolean primaryColor, boolean secondaryColor, boolean textColor) {
    }

    public void onUpdateMeta(WebView view, String name, String content) {
    }

    public boolean showSelectionMenu(WebView view, Rect rect, String content) {
        return false;
    }

    public void hideSelectionMenu(WebView view) {
    }

    public void onSelectionChanged(WebView view, String selectedText) {
    }

    public void clearSelection(WebView view) {
    }

    public boolean onShowPasteMenu(WebView view, Rect rect, boolean canPaste, boolean canSelectAll) {
        return false;
    }

    public void onHidePasteMenu(WebView view) {
    }

    public boolean onPasswordFormRendered(WebView view, String signonRealm, String usernameElement,
                                          String passwordElement, PasswordFormHandler handler) {
        return false;
    }

    public boolean onPasswordFormSubmitted(WebView view, String signonRealm, String usernameElement,
                                           String usernameValue, String passwordElement, String passwordValue) {
        return false;
    }

    public boolean onSaveLoginPassword(WebView view, WebviewResultHandler handler, String message, boolean isUpdate) {
        return false;
    }

    public void onShareVideo(WebView view, Bitmap frame) {
    }
}
