package com.syrenor.spn;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.syrenor.base.permissions.PermissionsManager;
import com.syrenor.spn.home.BottomBarManager;
import com.syrenor.spn.home.HomeRoot;
import com.syrenor.spn.private_.PrivateModeManager;
import com.syrenor.spn.tab.ITabObserver;
import com.syrenor.spn.tab.TabController;
import com.syrenor.spn.tab.TabSwitcherRoot;
import com.syrenor.spn.tab.WebViewTab;

/**
 * The browser's main screen: the home page or the current tab's page with the bottom bar (HomeRoot),
 * the search page laid over it, and the tab switcher over everything while it shows. It opens the
 * address of an "open_url" intent (BrowserUtil.openPageInBrowser), when created and when started again.
 */
public class MainActivity extends TxActivity {

    public static final String KEY_ACTION = "key_action";
    public static final String ACTION_OPEN_URL = "open_url";

    private static boolean sMainActivityInit = false;

    private HomeRoot homeRoot;
    private FrameLayout contentRoot;
    private TabSwitcherRoot tabSwitcherRoot;

    /** Whether the browser's main screen has been created in this process. */
    public static boolean getMainActivity_init() {
        return sMainActivityInit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Global.INSTANCE.setBrowserActivity(this);
        sMainActivityInit = true;
        // The tab controller must know the activity before HomeRoot restores or creates tabs.
        TabController.INSTANCE.bindActivity(this);
        homeRoot = new HomeRoot(this);
        contentRoot = new FrameLayout(this);
        contentRoot.addView(homeRoot.getRootView(), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(contentRoot);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent == null || !ACTION_OPEN_URL.equals(intent.getStringExtra(KEY_ACTION))) {
            return;
        }
        String url = intent.getDataString();
        if (!TextUtils.isEmpty(url)) {
            if (isTabSwitcherShowing()) {
                hideTabSwitcherView(TabController.INSTANCE.getTabCount(), false, false, false);
            }
            TabController.INSTANCE.loadUrl(url, true);
        }
    }

    public HomeRoot getHomeRoot() {
        return homeRoot;
    }

    public BottomBarManager getBottomBarManager() {
        return homeRoot == null ? null : homeRoot.getBottomBarManager();
    }

    /** The area a tab's page takes on the screen: the content above the bottom bar. A new Rect each call. */
    public Rect getTabViewport(WebViewTab tab) {
        int barHeight = getResources().getDimensionPixelSize(
                browser.privatebrowser.webbrowser.videodownloader.R.dimen.bottom_menu_bar_height);
        return new Rect(0, 0, contentRoot.getWidth(), Math.max(0, contentRoot.getHeight() - barHeight));
    }

    public boolean isTabSwitcherShowing() {
        return tabSwitcherRoot != null && tabSwitcherRoot.getParent() != null;
    }

    public void showTabSwitcherView() {
        if (isTabSwitcherShowing()) {
            return;
        }
        tabSwitcherRoot = new TabSwitcherRoot(this, null, 0);
        contentRoot.addView(tabSwitcherRoot, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tabSwitcherRoot.startEnterAnim(homeRoot.getRootView());
    }

    public void hideTabSwitcherView(int index, boolean isNewTab, boolean isCloseAll, boolean withAnim) {
        hideTabSwitcherView(index, isNewTab, isCloseAll, withAnim, false);
    }

    /**
     * Leaves the tab switcher: first the tab change it was left with (switch to the tab at index, a
     * new tab, close all, or the other mode), then the exit animation, which reads the current tab.
     * Close all has no card left to animate back to, so the switcher goes without it.
     */
    public void hideTabSwitcherView(int index, boolean isNewTab, boolean isCloseAll, boolean withAnim,
                                    boolean isChangeMode) {
        final TabSwitcherRoot switcher = tabSwitcherRoot;
        if (switcher == null) {
            return;
        }
        TabController tabs = TabController.INSTANCE;
        if (isChangeMode) {
            PrivateModeManager.getInstanse().setPrivateMode();
            WebViewTab tab = tabs.getCurrentTab(true);
            if (tab != null) {
                for (ITabObserver observer : tabs.getCurTabObservers()) {
                    observer.tabSwitched(tab);
                }
            }
            tabs.updateTabCount();
        } else if (isCloseAll) {
            tabs.closeAllTab(true, false);
        } else if (isNewTab) {
            tabs.createNewTab(index, true, true);
        } else if (index >= 0 && index < tabs.getTabCount()) {
            tabs.switchToTab(tabs.getTabByIndex(index));
        }
        if (withAnim && !isCloseAll) {
            switcher.addAnimListener(new TabSwitcherRoot.TabAnimListener() {
                @Override
                public void onAnimationEnd() {
                    switcher.removeAnimListener(this);
                    removeTabSwitcher(switcher);
                }
            });
            switcher.startExitAnim(isNewTab, homeRoot.getRootView());
        } else {
            removeTabSwitcher(switcher);
        }
    }

    private void removeTabSwitcher(TabSwitcherRoot switcher) {
        contentRoot.removeView(switcher);
        if (tabSwitcherRoot == switcher) {
            tabSwitcherRoot = null;
        }
    }

    @Override
    public void onBackPressed() {
        if (isTabSwitcherShowing()) {
            hideTabSwitcherView(TabController.INSTANCE.getTabCount(), false, false, false);
            return;
        }
        if (!homeRoot.goBack()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        if (homeRoot != null) {
            homeRoot.destroy();
        }
        if (Global.INSTANCE.getBrowserActivity() == this) {
            Global.INSTANCE.setBrowserActivity(null);
        }
        super.onDestroy();
    }
}
