package com.download.ytb.details;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.syrenor.dao.gen.DownloadItemData;
import com.syrenor.spn.ui.ToastUtil;
import com.syrenor.videoplayer.exo.PlayerHelper;
import com.syrenor.videoplayer.exo.PlayerView;
import com.common.unit.ALog;
import com.common.unit.AbandonHandler;
import com.common.unit.FlurryUtil;
import com.common.unit.Tools;
import com.common.unit.net.DefaultRequestCallback;
import com.common.unit.util.MLogUtil;
import com.common.unit.util.ScreenUtils;
import com.download.ytb.details.floating.SettingsCompat;
import com.download.ytb.login.LoginUtils;
import com.download.ytb.swipefinish.SwipeBackActivity;
import com.download.ytb.utils.LanguageUtil;
import com.download.ytb.utils.ResourceUtils;
import com.download.ytb.ytbdataunit.VideoDetails;
import com.download.ytb.ytbdataunit.YtbOutData;
import com.google.android.exoplayer3.SimpleExoPlayer;
import java.util.HashMap;
import java.util.Map;

import us.zaltemex.common.app.BaseApp;
import us.zaltemex.common.utils.MMKVUtils;

public class VideoDetailsActiv extends SwipeBackActivity implements
		View.OnClickListener, PlayerHelper,
		PlayAnalysisHelper {

	public static String from = "";

	private SimpleExoPlayer mPlayer;
	PlayerView mPlayerView;

	private String cur_url_video;
	private String cur_url_audio;
	private String cur_url_subtitle;

	/**
	 * The merge status id is compared with curDowningGroupStatus when choosing the merging state.
	 */
	public static final int groupStatus_Merge = DownloadItemData.Status.Running_Merge.INSTANCE.getId();

	AnimationDrawable down_svg_item_red_merging;
	Drawable down_svg_item_red_ing;
	Drawable down_svg_item_red_finish;
	Drawable down_svg_item_white_init;

	private int dp_1;
	private int dp_4;

	private EvaluateWebView mWebView;
	private boolean allDataMark;

	private AnalysisThread mAnalysisThread;
	private String cur_play_url;

	private CountDownTimer playAllDurationTimer;
	private long millisVideoDuration;

	private VideoDetails curVideoDetails;
	private YtbOutData mYtbOutData;

	private String curDowningUri;
	private int curDowningProgress;
	private boolean curDowning;

	private DefaultRequestCallback requestRelatedVideoList_Callback;
	private VideoListFragment resolutionListFragment;
	private VideoListFragment speedListFragment;
	private VideoListFragment subtitleListFragment;
	private VideoListFragment moreListFragment;

	private FrameLayout rootViewFL;
	private ScreenShotFragment screenShotFragment;
	private AbandonHandler uiHandler;

	private boolean full_mark;
	private String curVideoPlayPage;
	private boolean HopeLandscapeMark;
	private int deal_observeDownState_item_index;
	private boolean SubscribeButtonPause;
	private boolean UserLogonState_notSame_check;
	boolean thisTime_list_first_add;
	boolean title_expand_show;
	private boolean go_LOGIN_mark;
	private Boolean landscape_mark;

	public enum SubscribeTaskType {
		nothing,
		check,
		subscribe,
		unsubscribe,
		cancel,
		reload
	}

	public enum DownLoadState {
		ready,
		finish,
		loading,
		merging,
		init
	}

	/**
	 * This restyles a list row's download button to match the details' progress. It returns early
	 * when the layout or holder is null.
	 */
	private void check_list_down_state(MViewHolder hMViewHolder, VideoDetails hVideoDetails, ViewGroup downLayout, String from, int index) {
		if (downLayout == null || hMViewHolder == null) {
			return;
		}
		ALog.i("201105d-VideoDetailsActiv-check_list_down_state-index->" + index + "-from->" + from + "-hVideoDetails->" + hVideoDetails);
		if (hVideoDetails != null && index == deal_observeDownState_item_index) {
			ALog.i("201105d-VideoDetailsActiv-check_list_down_state-index->" + index + "-hMViewHolder.curDowningState->"
					+ hMViewHolder.curDowningState + "-hVideoDetails.curDowningProgress->" + hVideoDetails.curDowningProgress);
		}
		TextView downText = (TextView) downLayout.findViewById(com.download.ytb.start.R.id.new_download);
		ProgressBar downProgress = (ProgressBar) downLayout.findViewById(com.download.ytb.start.R.id.new_download_progress);

		// Progress runs on a 0..1000 scale: 1000 or more means finished, 0..999 means in progress,
		// and a negative value falls through to the idle state.
		if (hVideoDetails != null && hVideoDetails.curDowningProgress >= 1000) {
			// The view holder's state guard restyles the row only when the state changes, so
			// repeated progress updates don't reset drawables, colours and backgrounds.
			if (hMViewHolder.curDowningState != DownLoadState.finish) {
				hMViewHolder.curDowningState = DownLoadState.finish;
				downText.setTextColor(0xFFFF0000);
				downText.setCompoundDrawables(down_svg_item_red_finish, null, null, null);
				downText.setText(getResources().getText(com.syrenor.videoplayer.R.string.downloaded_head_big));
				downProgress.setProgress(0);
				downProgress.setAlpha(0.0F);
				downLayout.setBackground(Tools.getCornerDrawable(0x3DFF0000, dp_4, dp_1, 0xFFFF0000));
			}
		} else if (hVideoDetails != null && hVideoDetails.curDowningProgress >= 0 && hVideoDetails.curDowningProgress < 1000) {
			// Merging is shown only when progress sits at exactly 999 and the group status is the
			// merge status. A plain 999 without that status still shows as loading.
			if (hVideoDetails.curDowningProgress == 999 && hVideoDetails.curDowningGroupStatus == groupStatus_Merge) {
				if (hMViewHolder.curDowningState != DownLoadState.merging) {
					hMViewHolder.curDowningState = DownLoadState.merging;
					// The shared merging animation is stopped before it is attached and restarted
					// only after the drawable is set. Any other row that was animating with it
					// stops too.
					down_svg_item_red_merging.stop();
					downText.clearAnimation();
					downText.setTextColor(0xFFFF0000);
					downText.setText(getResources().getText(com.syrenor.videoplayer.R.string.merging_head_big));
					downText.setCompoundDrawables(down_svg_item_red_merging, null, null, null);
					downProgress.setAlpha(1.0F);
					downLayout.setBackground(Tools.getCornerDrawable(0x00FF0000, dp_4, dp_1, 0xFFFF0000));
					down_svg_item_red_merging.start();
				}
			} else if (hMViewHolder.curDowningState != DownLoadState.loading) {
				hMViewHolder.curDowningState = DownLoadState.loading;
				down_svg_item_red_merging.stop();
				downText.clearAnimation();
				downText.setTextColor(0xFFFF0000);
				downText.setText(getResources().getText(com.syrenor.videoplayer.R.string.download_head_big));
				downText.setCompoundDrawables(down_svg_item_red_ing, null, null, null);
				downProgress.setAlpha(1.0F);
				downLayout.setBackground(Tools.getCornerDrawable(0x00FF0000, dp_4, dp_1, 0xFFFF0000));
			}
			// The animated setProgress overload needs API 24. Older devices jump straight to the
			// value.
			if (Build.VERSION.SDK_INT >= 24) {
				downProgress.setProgress(hVideoDetails.curDowningProgress, true);
			} else {
				downProgress.setProgress(hVideoDetails.curDowningProgress);
			}
		} else {
			// without details the view is always reset; with details only when leaving another state
			boolean needReset = true;
			if (hVideoDetails != null) {
				if (hMViewHolder.curDowningState != DownLoadState.init) {
					hMViewHolder.curDowningState = DownLoadState.init;
				} else {
					needReset = false;
				}
			}
			if (needReset) {
				downText.setTextColor(0xFFFFFFFF);
				downText.setText(getResources().getText(com.syrenor.videoplayer.R.string.download_head_big));
				downText.setCompoundDrawables(down_svg_item_white_init, null, null, null);
				downProgress.setProgress(0);
				downProgress.setAlpha(0.0F);
				downLayout.setBackground(Tools.getCornerDrawable(0xFFFF0000, dp_4, dp_1, 0xFFFF0000));
			}
		}
	}

	/**
	 * This resets all per-video playback state so another video can load in the same activity. It
	 * releases the player, abandons pending callbacks and clears the option lists.
	 */
	public void clearPlayRelateData() {
		if (null != mPlayer) {
			mPlayer.release();
			mPlayer = null;
		}

		if (null != uiHandler) {
			uiHandler.setAbandon(true);
			uiHandler.removeCallbacksAndMessages(null);
			uiHandler = null;
		}
		// A fresh handler replaces the abandoned one, so messages posted through the old handler
		// are dropped. The web view is handed the new one so its later posts still arrive.
		uiHandler = new AbandonHandler();
		if (mWebView != null) {
			mWebView.setAbandonHandler(uiHandler);
		}

		allDataMark = false;

		if (requestRelatedVideoList_Callback != null) {
			requestRelatedVideoList_Callback.abandon();
			requestRelatedVideoList_Callback = null;
		}
		if (resolutionListFragment != null) {
			resolutionListFragment.clearData();
		}
		if (speedListFragment != null) {
			speedListFragment.clearData();
		}
		if (subtitleListFragment != null) {
			subtitleListFragment.clearData();
		}
		if (moreListFragment != null) {
			moreListFragment.clearData();
		}

		if (mPlayerView != null) {
			mPlayerView.releaseComposer();
			mPlayerView.clearPlayRelateData();
		}

		cur_play_url = "";
		cur_url_video = null;
		cur_url_audio = null;
		cur_url_subtitle = null;

		mYtbOutData = null;

		thisTime_list_first_add = true;
		SubscribeButtonPause = true;

		title_expand_show = false;

		curVideoDetails = null;

		curDowning = false;
		curDowningUri = "";
		// -1 marks "no download in progress", matching the negative branch of the row styling.
		curDowningProgress = -1;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	boolean LocalVideoPlayMark;

	@Override
	public void onDestroy() {
		abandonAudioFocus();

		clear_asyncAnalysisVideoUrl_first();

        ScreenShotFragment.isOpen = false;

		if (mAnalysisThread != null) {
			try {
				mAnalysisThread.interrupt();
				mAnalysisThread = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		removeObserveDownState();

        if (mPlayerView != null) {
			mPlayerView.stop();
			mPlayerView.clearData();

			mPlayerView.recycle();

			mPlayerView.setmDownBtnStateDefult();

			mPlayerView.releaseComposer();
			mPlayerView = null;
		}

        if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
        }

		// A non-null timer means playback time was tracked, so the duration event is logged once
		// here.
		if (playAllDurationTimer != null) {
			playAllDurationTimer.cancel();

			Map<String, String> subParams = new HashMap<>();
			subParams.put("from", from);
			subParams.put("duration", millisVideoDuration + "s");
			FlurryUtil.logEvent("dl_video_play_duration", subParams);
		}

		try {
			if (mWebView != null) {
				mWebView.setVisibility(View.GONE);
				mWebView.destroy();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// This runs after the player view is nulled, so only the player-view cleanup inside it is
		// skipped.
		clearPlayRelateData();

        super.onDestroy();
    }

	private boolean showResume;
	@Override
	protected void onResume() {
		super.onResume();
        showResume = true;

		isResume = true;

		registerSensorlistening();

		resumePlayer();

		boolean isForeground = ScreenUtils.isTopActivity(this, getPackageName());
		Log.d("mtest", "onResume  isForeground: " + isForeground + "  isOpen: " + ScreenShotFragment.isOpen + "  screenShotFragment: " + screenShotFragment);
		// After a screenshot screen closes, playback restarts only if the flag is set, no fragment
		// is attached and the app is on top. The flag is cleared in every case.
		if (ScreenShotFragment.isOpen && screenShotFragment == null && isForeground) {
			startPlayer();
			ScreenShotFragment.isOpen = false;
		}
		ScreenShotFragment.isOpen = false;

		LanguageUtil.setLanguage(this);
	}

	private boolean isResume;
	@Override
	protected void onPause() {
		super.onPause();
		ALog.d("VideoDetailsActiv-onPause-01-time->"+System.currentTimeMillis());
        showResume = false;

		isResume = false;

		cancelSensorlistening();

        pausePlayer();

		ALog.d("VideoDetailsActiv-onPause-99-time->"+System.currentTimeMillis());
	}

	private void pausePlayer() {
		try {
			if (mPlayer != null) {
				mPlayer.setPlayWhenReady(false);
				mPlayer.getPlaybackState();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startPlayer() {
		try {
			if (mPlayer != null) {
				mPlayer.setPlayWhenReady(true);
				mPlayer.getPlaybackState();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ALog.d("VideoDetailsActiv-onConfigurationChanged-newConfig.orientation->"+newConfig.orientation);
		MLogUtil.d("mtest", "onConfigurationChanged");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		ALog.d("200722w-VideoDetailsActiv-onActivityResult-requestCode->"+requestCode);

		// This flag is set for every result, whatever the request code.
		UserLogonState_notSame_check = true;
		// Request code 10 is the recaptcha retry. For 274, result code 1 means login succeeded,
		// while RESULT_OK shows the authorize-failed toast.
		if (requestCode == 10 && resultCode == RESULT_OK) {
			ALog.d("200722w-VideoDetailsActiv-onActivityResult-RECAPTCHA_REQUEST->");
			dealReCaptchaAgainRequest();
		} else if (requestCode == 274) {
			if (resultCode == 1) {
				ALog.d("200722w-VideoDetailsActiv-onActivityResult-LOGIN_REQUEST_CODE->");
				deal_LOGIN_REQUEST_CODE();
			} else if (resultCode == RESULT_OK) {
				ToastUtil.show(BaseApp.getContext(), ResourceUtils.readStrResToStr(com.syrenor.videoplayer.R.string.authorize_fail));
			}
		}
	}

	private void deal_LOGIN_REQUEST_CODE() {
		go_LOGIN_mark = false;

		LoginUtils.getInstance().init();

		SubscribeButtonPause = false;

		if (mWebView != null) {
			mWebView.thisTimeLoginMark = true;
			mWebView.reload();
		}

		// The web view reloads and then loads the current play page. After that, the subscribe
		// state is queried again for that page.
		if (mWebView != null) {
			mWebView.loadUrl(curVideoPlayPage);
		}
		checkSubscribeState(curVideoPlayPage, SubscribeTaskType.check);
	}

	private OrientationEventListener mOrientationListener;// 屏幕方向改变监听器
	private void registerSensorlistening() {
		ALog.i("201202c-VideoDetailsActiv-registerSensorlistening-LocalVideoPlayMark:"+ LocalVideoPlayMark +"-HopeLandscapeMark:"+HopeLandscapeMark);
		// Local playback registers no listener unless landscape is wanted.
		if (LocalVideoPlayMark && !HopeLandscapeMark) {
			return;
		}

		// Only one listener is kept. onResume calls this again after every onPause has cleared it.
		if (mOrientationListener != null) {
			return;
		}
		mOrientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
			@Override
			public void onOrientationChanged(int orientation) {
				ALog.v("201202c-VideoDetailsActiv-dealSensorlistening-Orientation changed to " + orientation);
				if (orientation == ORIENTATION_UNKNOWN) {
					return;
				}
				// cancelSensorlistening nulls the field, so a reading delivered after cancelling
				// is dropped here.
				if (mOrientationListener == null) {
					return;
				}
				int dest = 0;
				// Only readings within 10 degrees of a right angle count. For example, 5 or 355
				// map to 0 and 95 maps to 90, while 45 or 135 are ignored, so the current
				// orientation is kept between the bands.
				if (orientation > 350 || orientation < 10) {
					dest = 0;
				} else if (orientation > 80 && orientation < 100) {
					dest = 90;
				} else if (orientation > 170 && orientation < 190) {
					dest = 180;
				} else if (orientation > 260 && orientation < 280) {
					dest = 270;
				} else {
					return;
				}
				dealSensorRotate(dest);
				ALog.i("201202c-VideoDetailsActiv-dealSensorlistening-onOrientationChanged:"+dest);
			}
		};
		if (mOrientationListener.canDetectOrientation()) {
			ALog.v("201202c-VideoDetailsActiv-dealSensorlistening-Can detect orientation");
			mOrientationListener.enable();
		} else {
			ALog.v("201202c-VideoDetailsActiv-dealSensorlistening-Cannot detect orientation");
			mOrientationListener.disable();
		}
	}

	private void cancelSensorlistening() {
		try {
			// If no listener was registered, the null field throws here. The exception is caught
			// and the field stays null.
			mOrientationListener.disable();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mOrientationListener = null;
	}

	private void dealSensorRotate(int dest) {
		boolean lock = false;
		// -3 is only a placeholder for the log when there is no player view. In that case lock
		// stays false.
		int ar = -3;
		if (mPlayerView != null) {
			lock = mPlayerView.isLock();
			ar = Settings.System.getInt(mPlayerView.getContext().getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION, 0);
			// system auto-rotate off counts as locked
			if (ar == 0) lock = true;
		}
		switch (dest) {
			case 0:
			case 180:
				ALog.i("201202c-VideoDetailsActiv-dealSensorRotate-portrait-LocalVideoPlayMark:"+ LocalVideoPlayMark +"-full_mark:"+full_mark+"-landscape_mark:"+landscape_mark+"-lock:"+lock+"-ar:"+ar);

				if (!lock) {
					if (LocalVideoPlayMark) {
						// landscape_mark starts out null, so the first sensor reading only records
						// the orientation and never rotates.
						if (full_mark && landscape_mark != null && landscape_mark) {
							dealOrientation(false);
							FlurryUtil.logEvent("dl_gravity", "type", "vertical");
						}
					} else {
						if (full_mark && landscape_mark != null && landscape_mark) {
							exitFull();
							FlurryUtil.logEvent("dl_gravity", "type", "vertical");
						}
					}
				}
				// The orientation is recorded even while locked, so unlocking does not trigger a
				// rotation for a turn made earlier.
				landscape_mark = false;
				break;
			case 90:
			case 270:
				ALog.i("201202c-VideoDetailsActiv-dealSensorRotate-landscape-LocalVideoPlayMark:"+ LocalVideoPlayMark +"-full_mark:"+full_mark+"-landscape_mark:"+landscape_mark+"-lock:"+lock);

				if (!lock) {
					if (LocalVideoPlayMark) {
						if (full_mark && landscape_mark != null && !landscape_mark) {
							dealOrientation(true);
							FlurryUtil.logEvent("dl_gravity", "type", "horizontal");
						}
					} else {
						// Streaming playback enters full screen on a landscape turn only if it is
						// not already full. Local playback instead switches the orientation only
						// when it is already full.
						if (!full_mark && landscape_mark != null && !landscape_mark) {
							toFull(false);
							FlurryUtil.logEvent("dl_gravity", "type", "horizontal");
						}
					}
				}
				landscape_mark = true;
				break;
			default:
				ALog.e("201202c-VideoDetailsActiv-dealSensorRotate-error-onOrientationChanged:"+dest);
				break;
		}
	}

	private void dealNotchByExitFull() {
		if (com.download.ytb.start.MainActivity.hasNotchInScreen == null) {
			try {
				com.download.ytb.start.MainActivity.hasNotchInScreen = Tools.hasNotchInScreen(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// On a notched screen with a known status bar height, this drops the padding and restores
		// a white background when leaving full screen.
		if (com.download.ytb.start.MainActivity.hasNotchInScreen != null && com.download.ytb.start.MainActivity.hasNotchInScreen) {
			if (com.download.ytb.start.MainActivity.StatusBarHeight > 0) {
				rootViewFL.setPadding(0, 0, 0, 0);
				rootViewFL.setBackgroundColor(0xFFFFFFFF);
			}
		}
	}

	private void dealBack() {
		// Back first closes an open screenshot fragment. Otherwise it finishes in local or
		// portrait mode, and otherwise leaves full screen unless the player is locked.
		if (screenShotFragment != null && !screenShotFragment.isRemoving()) {
			screenShotFragment.dismiss();
		} else if (LocalVideoPlayMark || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			FlurryUtil.logEvent("DL_FLOW_EXIT", "type", "system");
			finish();
		} else if (mPlayerView != null && !mPlayerView.isLock()) {
			exitFull();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private boolean hasForceShowFloatDialog;

	@Override
	public void finish() {
		ALog.d("200729w-VideoDetailsActiv-finish->");

		// The overlay-permission prompt is forced on the way out only when overlays are not
		// allowed and the user hasn't opted out. It then shows only when the play count is exactly
		// 5, 15 or 25, and only once per activity.
		boolean needForceShowFloatDialog = !SettingsCompat.canDrawOverlays(BaseApp.getContext())
				&& !MMKVUtils.getBoolean("mmkv_key_never_ask_for_float_permission", false) ? true : false;
		if (needForceShowFloatDialog && !hasForceShowFloatDialog) {
			int playAllCount = MMKVUtils.getInt("mmkv_key_video_detail_play_count", 0);
			if (playAllCount == 5 || playAllCount == 15 || playAllCount == 25) {
				showFloatPermissionDialog(true);
				if (mPlayerView != null) {
					mPlayerView.showOrHideIvFloatBadge(false);
				}
				hasForceShowFloatDialog = true;
				// Returning here keeps the activity open behind the dialog. A later finish call
				// skips this because of hasForceShowFloatDialog.
				return;
			}
		}

		super.finish();
	}

	@Override
	public void scrollToFinishActivity() {
		super.scrollToFinishActivity();

		FlurryUtil.logEvent("DL_FLOW_EXIT", "type", "slide");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here, so the system back handling does not run for it.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				return true;
			default:
				break;
		}

		return super.onKeyDown(keyCode, event);
	}

}
