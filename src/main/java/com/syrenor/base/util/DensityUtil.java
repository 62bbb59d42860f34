/*
 * Converts layout units to pixels and reports screen size, caching display values in static fields
 * after the first successful lookup. Density is cached for dp conversion, raw width and height for
 * orientation-aware sizes and the design scale, and the status bar height on its own. Width and
 * height are read once, so later calls choose the longer or shorter side by the current
 * orientation instead of querying again. designDp2px scales against a 720-pixel design width,
 * where one design unit is two pixels.
 */
package com.syrenor.base.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DensityUtil {

	/**
	 * According to the resolution of the machine distribution from dip to px  
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = getScreenDensity(context);
		// Adding 0.5 before the int cast rounds to the nearest pixel: 10dp at density 2.75 is 27.5
		// + 0.5, giving 28.
		return (int)(dpValue * scale + 0.5f);
	}

	public static int designDp2px(Context context, float dpValue) {
		final float scale = getDesignScale(context);
		// Example: a 1080-pixel short side gives scale 1.5, so 10 design units become 30 px.
		return Math.round(dpValue * scale * 2);
	}

	/**
	 * -1 means not yet read. The 2.0 fallback on failure is returned but not cached, so the next
	 * call tries again.
	 */
	private static float density = -1;
	public static float getScreenDensity(Context context) {
		if (density >= 0) {
			return density;
		}
		try
		{
			DisplayMetrics dm = new DisplayMetrics();  
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);  
			wm.getDefaultDisplay().getMetrics(dm);
			density = dm.density;
			return density;
		} catch (Exception e) {
			return 2.0f;
		}
	}

	/**
	 * Zero means not yet read; whichever of getScreenHeight or getScreenWidth runs first fills
	 * both.
	 */
	private static int widthPixels;
	private static int heightPixels;
	// Get the height of the machine
	public static int getScreenHeight(Context context) {
		if (widthPixels == 0 || heightPixels == 0) {
			try {
				DisplayMetrics dm = new DisplayMetrics();  
				WindowManager wm = (WindowManager) context
						.getSystemService(Context.WINDOW_SERVICE);  
				wm.getDefaultDisplay().getMetrics(dm);

				widthPixels = dm.widthPixels;
				heightPixels = dm.heightPixels;
			} catch (Exception e) {
			}
		}

		// Portrait reports the longer side as the height and landscape the shorter, whatever the
		// orientation was when the values were cached.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// portrait
			int maxHeight = widthPixels > heightPixels ? widthPixels : heightPixels;
			return maxHeight;

		} else {
			// landscape
			int maxHeight = widthPixels < heightPixels ? widthPixels : heightPixels;
			return maxHeight;
		}  
	}

	// Gets the width of the machine
	public static int getScreenWidth(Context context) {
		if (widthPixels == 0 || heightPixels == 0) {
			try {
				DisplayMetrics dm = new DisplayMetrics();  
				WindowManager wm = (WindowManager) context
						.getSystemService(Context.WINDOW_SERVICE);  
				wm.getDefaultDisplay().getMetrics(dm);

				widthPixels = dm.widthPixels;
				heightPixels = dm.heightPixels;
			} catch (Exception e) {
			}
		}
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// portrait
			int maxWidth = widthPixels > heightPixels ? heightPixels : widthPixels;
			return maxWidth;

		} else {
			// landscape
			int maxWidth = widthPixels < heightPixels ?  heightPixels : widthPixels;
			return maxWidth;
		}  

	}

	private static float scale = -1;

	/**
	 * Ratio of the shorter screen side to a design width of 720 px.
	 */
	public static float getDesignScale(Context context) {
		if (scale < 0) {
			getScreenWidth(context);
			// If the metrics lookup failed, both sides are 0 and the scale becomes 0. That value
			// stays cached, because only a negative value triggers recomputation.
			scale = Math.min(widthPixels, heightPixels)/720.0f;
		}
		return scale;
	}
	
	private static int sStatusBarHeight = -1;
	public static int getStatusBarHeight(Context context) {
		// Looks up the platform "status_bar_height" dimen. If the context is null or the resource
		// is missing, -1 is kept and returned, and later calls try again.
		if (sStatusBarHeight < 0 && context != null) {
			int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId > 0) {
				sStatusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
			}
		}
		return sStatusBarHeight;
	}
}
