package us.zaltemex.common.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.syrenor.base.util.PackageUtils;

public class AppUtils {

    public static boolean checkAppInstalled(Context context, String pkgName) {
        return PackageUtils.isPackageInstalled(context, pkgName);
    }

    /**
     * 打开应用市场详情页, 没有市场时打开网页
     */
    public static void launchAppMarket(Context context, String pkgName, String webUrl) {
        launch(context, "market://details?id=" + pkgName, webUrl);
    }

    public static void launchAppMarketSearch(Context context, String query, String webUrl) {
        // Uri.encode escapes the query, so a space or an & in it can't break the q parameter.
        launch(context, "market://search?q=" + Uri.encode(query), webUrl);
    }

    private static void launch(Context context, String marketUri, String webUrl) {
        try {
            // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the activity. If the web
            // URL has no handler either, the second ActivityNotFoundException reaches the caller.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
