/*
 * Controls the status bar and navigation bar of an Activity's Window: translucency, dark or light
 * status icons, hiding and showing, and bar heights. setStatusBarDarkMode picks one path per
 * device: MIUI and Meizu go through reflection helpers, and other devices set window flags and
 * decor systemUiVisibility directly, split on API level M. Status bar height is read from the
 * framework dimension resource once and cached in a shared field, while navigation bar height is
 * read on every call. The show and hide methods for each bar set and clear the same flags in
 * opposite directions, each undoing the other.
 */
package com.syrenor.base.util

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

/**
 * 状态栏的工具类
 */
object StatusBarUtil {

    /**
     * Cached status bar height in pixels; -1 means not yet resolved, and once a non-negative value
     * is stored it is never read again from resources.
     */
    private var sStatusBarHeight = -1

    /**
     * 是否支持状态栏透明
     */
    fun supportStatusBarTranslucent(): Boolean {
        // True on API 23 (M) and above.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
    }

    /**
     * 是否启用状态栏透明
     */
    fun setStatusBarTranslucent(activity: Activity?, translucent: Boolean) {
        if (activity == null) {
            return
        }

        val win = activity.window
        if (win != null) {
            // Adding FLAG_TRANSLUCENT_STATUS lets content draw under a see-through status bar;
            // passing false clears the flag.
            if (translucent) {
                win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            } else {
                win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            }
        }
    }

    /**
     * 获取系统状态栏高度
     * 未获取到时返回-1
     */
    fun getStatusBarHeight(context: Context?): Int {
        @Suppress("LocalVariableName")
        var _context = context
        // Looks up only while the cache is unset and a context is given; with a null context it
        // returns whatever is cached, which is -1 if nothing was ever resolved.
        if (sStatusBarHeight < 0 && _context != null) {
            val resources = _context.resources
            val identifier = resources.getIdentifier("status_bar_height", "dimen", "android")
            // getIdentifier returns 0 when the resource is absent, which leaves the cache at -1 so
            // a later call tries again.
            if (identifier > 0) {
                sStatusBarHeight = resources.getDimensionPixelSize(identifier)
            }
        }

        return sStatusBarHeight
    }

    /**
     * 设置状态栏颜色
     * 在不同版本的系统中处理不同
     */
    fun setStatusBarDarkMode(activity: Activity?, isDark: Boolean): Boolean {
        // Returns false without touching anything when the activity or its window is null;
        // otherwise it returns the Window overload's result.
        return if (null != activity && null != activity.window) {
            setStatusBarDarkMode(activity.window, isDark)
        } else false
    }

    /**
     * 设置状态栏颜色
     * 在不同版本的系统中处理不同
     */
    private fun setStatusBarDarkMode(window: Window?, isDark: Boolean): Boolean {
        if (null == window) {
            return false
        }
        val newVis: Int
        // Vendor checks run before the API check, so on MIUI or Meizu the generic flag code never
        // runs, and the method returns true whatever the helper did, because the MIUI helper's
        // result is not used.
        if (CompatibilityUtil.isMIUI()) {
            MIUISetStatusBarLightMode(window, isDark)
        } else if (CompatibilityUtil.isMeizu()) {
            setStatusBarDarkIconForMeizu(window, isDark)
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

            val decor = window.decorView
            decor.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.statusBarColor = Color.parseColor("#A3A3A3")
            return false
        } else {
            // API M and above: the existing visibility bits are read first so the new value can
            // keep them.
            val decor = window.decorView
            val oldFlag = decor.systemUiVisibility
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // Dark icons: opaque white background, layout extended under the status bar, and
            // LIGHT_STATUS_BAR, which draws the icons dark; for example an oldFlag of 0 becomes
            // LAYOUT_STABLE | LAYOUT_FULLSCREEN | LIGHT_STATUS_BAR.
            if (isDark) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                window.statusBarColor = Color.parseColor("#ffffff")
                newVis = oldFlag or
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                // Light icons: only the LIGHT_STATUS_BAR bit is cleared, so layout flags from an
                // earlier dark call stay set and the background colour is not changed.
                newVis = oldFlag and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
            if (supportStatusBarTranslucent()) {
                decor.systemUiVisibility = newVis
            }
        }
        return true
    }

    /**
     * 设置状态栏颜色
     * 在MIUI 上修改状态栏模式
     */
    private fun MIUISetStatusBarLightMode(window: Window?, darkmode: Boolean): Boolean {
        if (null == window) {
            return false
        }
        val clazz = window.javaClass
        try {
            var darkModeFlag = 0
            // The flag constant comes by reflection from a class present only on MIUI; if the
            // class, field or setExtraFlags method is missing, the exception returns false before
            // any visibility flags change.
            val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
            val field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
            // The field is read as a static, so the object passed to getInt is ignored.
            darkModeFlag = field.getInt(layoutParams)
            val extraFlagField = clazz.getMethod(
                    "setExtraFlags",
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType)
            if (darkmode) {
                extraFlagField.invoke(window, darkModeFlag, darkModeFlag)//状态栏亮色且黑色字体
            } else {
                extraFlagField.invoke(window, 0, darkModeFlag)//清除黑色字体
            }
        } catch (e: Exception) {
            return false
        }

        // This second stage runs only on API M and above and mirrors the generic branch, but with
        // a transparent background; an exception here still returns true because the vendor flag
        // was already applied.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val decor = window.decorView
                val oldFlag = decor.systemUiVisibility
                val newVis: Int
                if (darkmode) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    window.statusBarColor = Color.TRANSPARENT
                    newVis = oldFlag or
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                } else {
                    newVis = oldFlag and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                }
                decor.systemUiVisibility = newVis
            }
        } catch (e: Exception) {
            return true
        }

        return true
    }

    /**
     * 设置状态栏颜色
     * 在Meizu 上修改状态栏模式
     */
    private fun setStatusBarDarkIconForMeizu(window: Window?, dark: Boolean) {
        if (null == window) {
            return
        }
        try {
            val lp = window.attributes
            // Both the bit constant and the flags field are private members of
            // WindowManager.LayoutParams reached by reflection; when they are missing,
            // getDeclaredField throws, the trace is printed and the window is left as it was.
            val darkFlag = WindowManager.LayoutParams::class.java
                    .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
            val meizuFlags = WindowManager.LayoutParams::class.java
                    .getDeclaredField("meizuFlags")
            darkFlag.isAccessible = true
            meizuFlags.isAccessible = true
            val bit = darkFlag.getInt(null)
            var value = meizuFlags.getInt(lp)
            // Example: with value 0b0100 and bit 0b0001, dark gives 0b0101 and light gives 0b0100.
            value = if (dark) {
                value or bit
            } else {
                value and bit.inv()
            }
            meizuFlags.setInt(lp, value)
            // Assigning the attributes back is what applies the changed LayoutParams to the
            // window; editing lp alone has no effect.
            window.attributes = lp
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 隐藏状态栏
     */
    fun hideStatusBar(activity: Activity) {
        hideStatusBar(activity.window)
    }

    /**
     * 隐藏状态栏
     */
    fun hideStatusBar(window: Window?) {
        if (window == null) {
            return
        }
        try {
            // FLAG_FULLSCREEN is added and FORCE_NOT_FULLSCREEN cleared, the reverse of
            // showStatusBar; any throwable is swallowed.
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
        } catch (e: Throwable) {
        }
    }

    /**
     * 显示状态栏
     */
    fun showStatusBar(activity: Activity) {
        showStatusBar(activity.window)
    }

    /**
     * 显示状态栏
     */
    fun showStatusBar(window: Window?) {
        if (window == null) {
            return
        }

        try {
            // Adding FORCE_NOT_FULLSCREEN and clearing FULLSCREEN undoes hideStatusBar.
            window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } catch (e: Throwable) {
        }
    }

    /**
     * 获取系统导航栏的高度
     */
    fun getNavigationBarHeight(context: Context): Int {
        // Unlike the status bar height, this value is not cached, and a missing resource gives 0
        // rather than -1.
        val resources = context.resources
        val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else 0
    }

    /**
     * 隐藏底部一键操作
     */
    @Suppress("DEPRECATION")
    fun hideNavigationBar(activity: Activity?) {
        if (activity == null || activity.window == null) {
            return
        }

        val window = activity.window
        if (window.decorView != null) {
            if (Build.VERSION.SDK_INT < 19) {
                val v = window.decorView
                v.systemUiVisibility = View.GONE
            } else if (Build.VERSION.SDK_INT >= 19) {
                //for new api versions.
                val decorView = window.decorView
                // The two bits are ORed into the existing flags so other bits survive; with
                // IMMERSIVE_STICKY a swipe shows the bar only for a moment before it hides again.
                val uiOptions = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                decorView.systemUiVisibility = uiOptions
            }
        }
    }

    /**
     * 显示底部一键操作
     */
    @Suppress("DEPRECATION")
    fun showNavigationBar(activity: Activity?) {
        if (activity == null || activity.window == null) {
            return
        }

        val window = activity.window
        if (window.decorView != null) {
            if (Build.VERSION.SDK_INT < 19) {
                val v = window.decorView
                v.systemUiVisibility = View.VISIBLE
            } else if (Build.VERSION.SDK_INT >= 19) {
                val decorView = window.decorView
                // Clears exactly the two bits hideNavigationBar sets; for example HIDE_NAVIGATION
                // | IMMERSIVE_STICKY | LIGHT_STATUS_BAR becomes LIGHT_STATUS_BAR.
                val uiOptions = decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION.inv() and View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY.inv()
                decorView.systemUiVisibility = uiOptions
            }
        }
    }

    /**
     * 判断当前虚拟按键是否显示
     *
     */
    fun isNavBarVisible(window: Window, context: Context): Boolean {
        var isVisible = false

        // Only the decor view's direct children are scanned, looking for a visible view whose
        // resource entry name is navigationBarBackground.
        val decor = window.decorView as ViewGroup
        for (i in 0 until decor.childCount) {
            val child = decor.getChildAt(i)
            val id = child.id
            // Children without an id are skipped, since getResourceEntryName cannot resolve
            // View.NO_ID.
            if (id == View.NO_ID)
                continue

            if ("navigationBarBackground" == context.resources.getResourceEntryName(id) && child.visibility == View.VISIBLE) {
                isVisible = true
                break
            }
        }
        // A visible background still counts as hidden if HIDE_NAVIGATION is set; for example,
        // background visible with that bit set gives false.
        if (isVisible) {
            // 这种情况下，一键操作的展开/折叠状态为展开且当前可见
            isVisible = (decor.systemUiVisibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0
        }

        return isVisible
    }
}
