/*
 * LoginActivity runs the startup flow. Once the first layout pass gives the window size, it scales
 * a logo and slides in a check panel. If a network is up, it downloads version info, and the
 * parsed update type leads to an update prompt (forced or optional) or straight to the login
 * panel. An update enqueues the APK with the system DownloadManager and keeps the task ID in
 * shared preferences. It polls the task every second and posts messages to DownloadApkHandler,
 * which moves a progress bar and then launches the installer. Login fills saved credentials, may
 * submit them automatically, and opens an activity picked by role. The state field records the
 * current step so a connectivity receiver can retry a failed step.
 */
package com.dalsarex;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsarex.Utils.AppAssets;
import com.dalsarex.Utils.DensityUtil;
import com.dalsarex.data.LoginArchives;
import com.dalsarex.data.LoginStaus;
import com.dalsarex.httpclient.DownloadClient;
import com.dalsarex.httpclient.DownloadConst;
import com.dalsarex.update.Dialogs;
import com.dalsarex.update.Download;
import com.dalsarex.update.VersionParser;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends Activity {

	/**
	 * Values for the state field, which tryRecoveryNetworkProblem switches on when the network
	 * returns; it acts on the version-failed and login-failed values only.
	 */
	private static final int STATE_DOWNLOAD_VERSION = 1; // 下载版本信息中
	private static final int STATE_DOWNLOAD_VERSION_FAILED = 2; // 版本信息下载失败
	private static final int STATE_DOWNLOAD_APK = 3; // 下载APK中
	private static final int STATE_DOWNLOAD_APK_FAILED = 4; // 下载APK失败
	private static final int STATE_LOGIN = 5; // 登录界面
	private static final int STATE_LOGIN_FAILED = 6; // 登录失败

	/**
	 * Codes 1 and 2 go to DownloadVersionHandler and codes 3 to 6 go to DownloadApkHandler; each
	 * code is only read by its own handler.
	 */
	private static final int MSG_VERSION_FINISH = 1;
	private static final int MSG_VERSION_ERROR = 2;
	private static final int MSG_APK_PROGRESS = 3;
	private static final int MSG_APK_FINISH = 4;
	private static final int MSG_APK_NETWORK_ERROR = 5;
	private static final int MSG_APK_FILE_ERROR = 6;

	/**
	 * Starts at 0, which matches none of the state constants, so a connectivity change before the
	 * first step set it does nothing.
	 */
	private int state;
	/**
	 * Set to true only when the version info reports FORCE_UPDATE. initUpdatePrompt reads it to
	 * lock the cancel button, and both download error paths read it to choose a dialog that offers
	 * only exit.
	 */
	private boolean forceUpdate = false;
	/**
	 * Holds only the bare file name after prepareApkFile. onDownloadApkFinish replaces it with the
	 * downloaded file's path, and installApkRunnable reads it when it runs.
	 */
	private String apkDownloadPath;

	private static final String TAG = LoginActivity.class.getSimpleName();
	/**
	 * Static so that the static sendBroadcast can reach a context; it is only set in onCreate.
	 */
	private static Context appContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		appContext = getApplicationContext();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		Log.v(TAG, "onCreate");

		// The API server address must be set before any DownloadClient call, including the later
		// login request.
		DownloadClient
				.setApiServerUrl(getResources().getString(R.string.api_server_url));
		clearTempFiles();
		// Must run before showLocalVersion, which asks AppAssets for a typeface.
		AppAssets.init(getAssets());
		showLocalVersion();
		// Logo sizing and the first slide need the root view's size, which is unknown until
		// layout.
		initLateInitAfterGlobalLayout();

		// Paired with the unregister call in cleanup.
		registerConnectivityChangeReceiver();
	}

	/**
	 * A finishing activity unregisters the receiver here and stops the one-second download poll so
	 * no further DownloadManager queries run. One destroyed without finishing is handled in
	 * onDestroy instead.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (isFinishing()) {
			cleanup();

			if (timerHandler != null) {
				timerHandler.removeCallbacks(timerRunnable);
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (!isFinishing()) {
			cleanup();
		}
		super.onDestroy();
	}

	private void cleanup() {
		unregisterConnectivityChangeReceiver();
	}

	/**
	 * A null local version is shown as "unknown" instead of failing.
	 */
	private void showLocalVersion() {
		TextView tv = (TextView) findViewById(R.id.version);
		tv.setTypeface(AppAssets.getInstance().getTypeface("Arial"));

		String version = VersionParser.getLocalVersion(this);
		if (version == null) {
			version = "unknown";
		}
		tv.setText("version " + version);
	}

	/**
	 * Deletes every cache-directory file whose name ends in "temp"; delete results are ignored,
	 * and a null listing (unreadable directory) is skipped.
	 */
	private void clearTempFiles() {
		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String filename) {
				return filename.endsWith("temp");
			}
		};

		File[] files = getCacheDir().listFiles(filter);
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	private void initLateInitAfterGlobalLayout() {
		final View root = findViewById(android.R.id.content);
		// The listener removes itself on its first call, so the late initialisation runs only once
		// even though layout passes repeat.
		root.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						root.getViewTreeObserver().removeGlobalOnLayoutListener(
								this);
						// 此时才可能获取根视图宽高，在此进行延迟初始化。
						int width = root.getWidth();
						int height = root.getHeight();
						lateInitAfterGlobalLayout(width, height);
					}
				});
	}

	/**
	 * The check panel slides in only after the logo is set, and the network check waits until that
	 * slide finishes.
	 */
	private void lateInitAfterGlobalLayout(int windowWidth, int windowHeight) {
		Log.v(TAG, "lateInitAfterGlobalLayout");

		lateInitLogo(windowWidth, windowHeight);
		slideIn(R.id.login_check, new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				lateInitAfterCheckSlideIn();
			}
		});
	}

	/**
	 * With no network, the state is set to version-failed so the connectivity receiver can restart
	 * initCheckNewVersion once a network appears.
	 */
	private void lateInitAfterCheckSlideIn() {
		if (isNetworkConnected(this)) {
			Log.v(TAG, "有网络连接");
			initCheckNewVersion();
		} else {
			Log.v(TAG, "无网络连接");
			state = STATE_DOWNLOAD_VERSION_FAILED;
			toast("\u65e0\u7f51\u7edc\u8fde\u63a5");
		}
	}

	/**
	 * Durations are in milliseconds; an id not listed gets 0, which makes the slide instant.
	 */
	private long getSlideDurationByViewId(int viewId) {
		long duration = 0;
		switch (viewId) {
		case R.id.login_check:
			duration = 100;
			break;
		case R.id.login_update:
			duration = 300;
			break;
		case R.id.login_downlaod:
			duration = 200;
			break;
		case R.id.login_login:
			duration = 400;
			break;
		}
		return duration;
	}

	/**
	 * Moves the view from one of its own heights below its place up to rest, so the panel rises
	 * from the bottom. It is made visible first, and clearAnimation cancels any slide still
	 * running on it.
	 */
	private void slideIn(int viewId, Animation.AnimationListener listener) {
		TranslateAnimation animation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);

		animation.setDuration(getSlideDurationByViewId(viewId));
		animation.setAnimationListener(listener);

		View view = findViewById(viewId);
		view.setVisibility(View.VISIBLE);
		view.clearAnimation();
		view.startAnimation(animation);
	}

	/**
	 * Moves the view down by its own height but does not hide it. Without fill-after the view
	 * jumps back when the animation ends, so callers set it to GONE in the end callback.
	 */
	private void slideOut(int viewId, Animation.AnimationListener listener) {
		TranslateAnimation animation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f);

		animation.setDuration(getSlideDurationByViewId(viewId));
		animation.setAnimationListener(listener);

		View view = findViewById(viewId);
		view.clearAnimation();
		view.startAnimation(animation);
	}

	/**
	 * Chains two panel slides. The old panel is hidden when its slide-out ends, and the slide-in
	 * of the new panel is posted to the main looper rather than started inside the animation
	 * callback.
	 */
	private void slideOutThenSlideIn(final int oldViewId, final int newViewId) {
		slideOut(oldViewId, new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				findViewById(oldViewId).setVisibility(View.GONE);
				new Handler().post(new Runnable() {

					@Override
					public void run() {
						slideIn(newViewId, null);
					}

				});
			}
		});
	}

	/**
	 * A null active network is treated as disconnected.
	 */
	private static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni == null ? false : ni.isConnected();
	}

	/**
	 * Candidate logo drawables scanned by lateInitLogo from the last entry to the first.
	 */
	private static final int[] logos = { R.drawable.first_image_s01,
			R.drawable.first_image_s02, R.drawable.first_image_s03,
			R.drawable.first_image_s04, R.drawable.first_image_s05 };

	/**
	 * Picks the last logo, scanning backward, whose decoded width is at least the window width; if
	 * none is wide enough, the loop ends on index 0. Height is cut to the window's aspect ratio.
	 * For example, a 720x1500 logo in a 480x800 window gives h = 720*800/480 = 1200, so only the
	 * top 1200 rows are kept. When h is not below the logo height, the full bitmap is used.
	 */
	private void lateInitLogo(int windowWidth, int windowHeight) {
		Resources res = getResources();
		BitmapFactory.Options options = null;
		int id = 0;
		for (int i = logos.length - 1; i >= 0; --i) {
			id = logos[i];
			options = getDrawableResourceWidthAndHeight(res, id);
			if (options.outWidth >= windowWidth) {
				break;
			}
		}

		Bitmap bitmap = BitmapFactory.decodeResource(res, id);
		int logoWidth = options.outWidth;
		int logoHeight = options.outHeight;
		int h = logoWidth * windowHeight / windowWidth;
		if (h < logoHeight) {
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, logoWidth, h);
		}
		BitmapDrawable d = new BitmapDrawable(res, bitmap);

		ImageView logo = (ImageView) findViewById(R.id.login_logo);
		logo.setBackgroundDrawable(d);
	}

	/**
	 * With inJustDecodeBounds set, decodeResource fills only outWidth and outHeight and allocates
	 * no pixels, so every candidate can be measured cheaply.
	 */
	private BitmapFactory.Options getDrawableResourceWidthAndHeight(
			Resources res, int id) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, id, options);
		return options;
	}

	/**
	 * Also the retry entry point used by tryRecoveryNetworkProblem.
	 */
	private void initCheckNewVersion() {
		Log.v(TAG, "initCheckNewVersion");

		state = STATE_DOWNLOAD_VERSION;
		initBottomBackgroundHead(R.id.login_check);
		startDownloadLatestVersionInfo();
	}

	/**
	 * The download callbacks are turned into messages so their results are handled by
	 * DownloadVersionHandler on the thread that created it.
	 */
	private void startDownloadLatestVersionInfo() {

		Log.v(TAG, "startDownloadLatestVersionInfo");
		String urlStr = getResources().getString(R.string.latest_version_url);

		final Handler handler = new DownloadVersionHandler();
		Download.startDownloadLatestVersionInfo(urlStr,
				new Download.BufferDownloadCallbacks() {

					@Override
					public void onFinish(byte[] buf) {
						Message.obtain(handler, MSG_VERSION_FINISH, buf)
								.sendToTarget();
					}

					@Override
					public void onError() {
						Message.obtain(handler, MSG_VERSION_ERROR)
								.sendToTarget();
					}
				});
	}

	/**
	 * Unknown message codes are only logged.
	 */
	private class DownloadVersionHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_VERSION_FINISH:
				onDownloadVersionFinish((byte[]) msg.obj);
				break;
			case MSG_VERSION_ERROR:
				onDownloadVersionError();
				break;
			default:
				Log.e(TAG, "DownloadVersionHandler " + msg.what);
				break;
			}
		}
	}

	/**
	 * forceUpdate is set before switchFromCheckToUpdate because initUpdatePrompt reads it. Any
	 * update type other than forced or optional goes straight to login.
	 */
	private void onDownloadVersionFinish(byte[] buf) {
		Log.v(TAG, "onDownloadVersionFinish");

		VersionParser versionParser = new VersionParser(this);
		versionParser.parse(buf);

		int updateType = versionParser.getUpdateType();
		if (updateType == VersionParser.FORCE_UPDATE) {
			forceUpdate = true;
			switchFromCheckToUpdate(versionParser);
		} else if (updateType == VersionParser.OPTIONAL_UPDATE) {
			switchFromCheckToUpdate(versionParser);
		} else {
			switchFromCheckToLogin();
		}
	}

	/**
	 * A failed version download goes to login and does not set a failed state, so no retry happens
	 * on reconnect.
	 */
	private void onDownloadVersionError() {
		Log.v(TAG, "onDownloadVersionError");
		switchFromCheckToLogin();
	}

	private void switchFromCheckToLogin() {
		Log.v(TAG, "switchFromCheckToLogin");
		initLogin();
		slideOutThenSlideIn(R.id.login_check, R.id.login_login);
	}

	/**
	 * The update panel is filled before the slide so it is complete when it appears.
	 */
	private void switchFromCheckToUpdate(VersionParser versionParser) {
		Log.v(TAG, "switchFromCheckToUpdate");
		initUpdatePrompt(versionParser);
		slideOutThenSlideIn(R.id.login_check, R.id.login_update);
	}

	/**
	 * Fills the update panel. Both the title and hint depend on forceUpdate. A forced update
	 * disables the cancel button instead of giving it a listener, so the only way forward is the
	 * download.
	 */
	private void initUpdatePrompt(VersionParser versionParser) {
		initBottomBackgroundHead(R.id.login_update);

		String version = versionParser.getLatestVersionInfo().getVersion();
		((TextView) findViewById(R.id.login_update_version))
				.setText((forceUpdate ? "\u5f3a\u5236\u66f4\u65b0\u7248\u672c"
						: "\u53d1\u73b0\u53ef\u9009\u66f4\u65b0\u7248\u672c") + version);
		((TextView) findViewById(R.id.login_update_hint))
				.setText(forceUpdate ? "\u67e5\u770b\u8be6\u60c5\uff0c\u8bf7\u70b9\u51fb\u53f3\u4fa7\u6309\u94ae"
						: "\u662f\u5426\u66f4\u65b0到此版本?");

		// Copied to a final local so the click listener can use it after this method returns.
		final String apkUrl = versionParser.getLatestVersionInfo().getFilePath();
		// 更新
		findViewById(R.id.btn_fb_ok).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						switchFromUpdateToDownload(apkUrl);
					}
				});

		// 放弃or登录
		if (forceUpdate) {
			findViewById(R.id.btn_fb_cancel).setEnabled(false);
		} else {
			findViewById(R.id.btn_fb_cancel).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							switchFromUpdateToLogin();
						}
					});
		}

		// 版本更新详细信息
		String features = versionParser.getLatestVersionInfo().getDescription()
				.replaceAll("\\|", "\n");
		((TextView) findViewById(R.id.login_update_features))
				.setText(features);
		// Each '|' in the description became a line break above, so "a|b" shows as two lines. An
		// empty result hides the expand button.
		if (isEmptyString(features)) {
			findViewById(R.id.btn_fb_expand_info).setVisibility(View.GONE);
		} else {
			findViewById(R.id.btn_fb_expand_info).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							expandInfo();
						}
					});
		}

		// Passes true because the panel is not visible yet and must be shown briefly to be
		// measured.
		initBottomBgHeight(true);
	}

	/**
	 * Sets the background height to the panel height minus its head height; for example, a 400px
	 * panel with a 60px head gives 340px. On the first call the panel is made VISIBLE so it gets
	 * laid out, then hidden again in onPreDraw before anything is drawn. The listener removes
	 * itself so it runs once, and returning false cancels that draw pass.
	 */
	private void initBottomBgHeight(final boolean first) {
		final View v = findViewById(R.id.login_update);
		if (first) v.setVisibility(View.VISIBLE);
		v.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						if (first) v.setVisibility(View.GONE);

						v.getViewTreeObserver()
								.removeOnPreDrawListener(this);
						int h = v.getHeight()
								- v.findViewById(R.id.login_bottom_bg_head)
								.getHeight();

						// 覆背景高度
						View bg = v.findViewById(R.id.login_bottom_bg);
						ViewGroup.LayoutParams lp = bg.getLayoutParams();
						lp.height = h;
						bg.setLayoutParams(lp);
						bg.requestLayout();
						return false;
					}
				});
	}

	/**
	 * Shows the full description and remeasures with false, since the panel is already visible and
	 * must stay so.
	 */
	private void expandInfo() {
		findViewById(R.id.btn_fb_expand_info).setVisibility(View.GONE);
		findViewById(R.id.login_update_features).setVisibility(View.VISIBLE);
		initBottomBgHeight(false);
	}

	private void switchFromUpdateToDownload(String apkUrl) {
		initDownload(apkUrl);
		slideOutThenSlideIn(R.id.login_update, R.id.login_downlaod);
	}

	private void switchFromUpdateToLogin() {
		initLogin();
		slideOutThenSlideIn(R.id.login_update, R.id.login_login);
	}

	/**
	 * The state, panel head and progress bar are set before the download starts, so the first
	 * progress message finds the bar ready.
	 */
	private void initDownload(String apkUrl) {
		state = STATE_DOWNLOAD_APK;

		initBottomBackgroundHead(R.id.login_downlaod);
		initProgressBar();
		startDownloadApk(apkUrl);
	}

	private ProgressBar getProgressBar() {
		return (ProgressBar) findViewById(R.id.login_download_progress);
	}

	private static final int PROGRESSBAR_GAP = 38;

	/**
	 * The bar's maximum is the content width in dp, and progress starts at PROGRESSBAR_GAP.
	 * updateProgressBar keeps the value between the gap and max minus the gap. For example, 1080px
	 * at density 3 gives max 360 and a start of 38.
	 */
	private void initProgressBar() {
		ProgressBar pbar = getProgressBar();

		int pxWidth = findViewById(android.R.id.content).getWidth();
		int dpWidth = DensityUtil.px2dip(this, pxWidth);

		pbar.setMax(dpWidth);
		pbar.setProgress(PROGRESSBAR_GAP);
	}

	/**
	 * Maps current/total onto the bar between the two gaps. With max 360, current 512 and total
	 * 1024: (360-76)*512/1024+38 = 180. At current equal to total the bar reaches 322, which is
	 * max minus 38. A total of 0 or less means the size is unknown, so nothing changes.
	 */
	private void updateProgressBar(long total, long current) {
		// 总大小未知时不更新进度
		if (total <= 0) {
			return;
		}
		ProgressBar pbar = getProgressBar();
		long progress = (pbar.getMax() - 2 * PROGRESSBAR_GAP) * current / total
				+ PROGRESSBAR_GAP;
		pbar.setProgress((int) progress);
	}

	private static final String DOWNLOAD_INFO = "download_info"; // 配置文件
	private static final String DOWNLOAD_ID = "download_id"; // 下载任务ID
	private static final int TIME_INTERVAL = 1000; // 每一秒重新获取一次下载进度

	/**
	 * These fields are set in startDownloadApk, and timerRunnable and the APK handlers use them,
	 * so the poll must not run before that method.
	 */
	private DownloadManager downloadManager;
	private long downloadId = 0; // 下载任务ID
	private Handler handlerDownload = null;

	private SharedPreferences preferenceDownload = null;
	private Handler timerHandler = null;

	/**
	 * A stored ID of 0 means no task is pending, so a new request is enqueued and its ID saved
	 * right away. A nonzero stored ID is reused and urlStr is ignored, so reopening the activity
	 * resumes polling the same task. The first poll runs one interval later.
	 */
	private void startDownloadApk(String urlStr) {
		downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		handlerDownload = new DownloadApkHandler();
		preferenceDownload = getSharedPreferences(DOWNLOAD_INFO, MODE_PRIVATE);
		downloadId = preferenceDownload.getLong(DOWNLOAD_ID, 0);
		timerHandler = new Handler();

		if (downloadId == 0) {
			Uri uri = Uri.parse(urlStr);
			DownloadManager.Request request = new DownloadManager.Request(uri);

			File file = prepareApkFile(this);
			request.setDestinationUri(Uri.fromFile(file));
			downloadId = downloadManager.enqueue(request);

			SharedPreferences.Editor editor = preferenceDownload.edit();
			editor.putLong(DOWNLOAD_ID, downloadId);
			editor.commit();
		}

		timerHandler.postDelayed(timerRunnable, TIME_INTERVAL);
	}

	/**
	 * Targets <external storage>/Download/<package name>.apk. Any existing file there is deleted
	 * so the download writes a new one. The mkdir and delete results are not checked.
	 */
	private File prepareApkFile(Context context) {

		String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
		String dirpath = sdcard + "/Download";
		File dir = new File(dirpath);
		if (!dir.exists()) {
			dir.mkdir();
		}

		apkDownloadPath = context.getPackageName() + ".apk";
		File file = new File(dirpath, apkDownloadPath);
		if (file.exists()) {
			file.delete();
		}

		return file;
	}

	// 安装apk
	private void installApk(Context context, String filePath) {
		// Parses the stored path string as a Uri and asks the system to open it as an Android
		// package archive. The new-task flag is set on the intent.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse(filePath),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * Ends the process at once; no further lifecycle callbacks run.
	 */
	private static void killThisProcess() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * For progress messages, arg1 and arg2 carry the kilobyte counts computed in timerRunnable.
	 */
	private class DownloadApkHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_APK_PROGRESS:
				onDownloadApkProgress(msg.arg1, msg.arg2);
				break;
			case MSG_APK_FINISH:
				onDownloadApkFinish((File) msg.obj);
				break;
			case MSG_APK_NETWORK_ERROR:
				onDownloadApkNetworkError();
				break;
			case MSG_APK_FILE_ERROR:
				onDownloadApkFileError();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The arguments are swapped on purpose, because updateProgressBar takes the total first.
	 */
	private void onDownloadApkProgress(int current, int total) {
		updateProgressBar(total, current);
	}

	/**
	 * Installation is delayed 3000 ms through timerHandler. The stored task ID is removed so a
	 * later update enqueues a new download instead of reusing this finished one.
	 */
	private void onDownloadApkFinish(File f) {

		apkDownloadPath = f.getPath();
		timerHandler.postDelayed(installApkRunnable, 3000);

		SharedPreferences.Editor editor = preferenceDownload.edit();
		editor.remove(DOWNLOAD_ID);
		editor.commit();
	}

	/**
	 * Reads apkDownloadPath when it runs, not when it is created, so it gets the path set in
	 * onDownloadApkFinish.
	 */
	private Runnable installApkRunnable = new Runnable() {

		@Override
		public void run() {
			installApk(LoginActivity.this, apkDownloadPath);
		}
	};

	/**
	 * Used by both error dialogs; exiting ends the process rather than finishing the activity.
	 */
	private final DialogInterface.OnClickListener onExitButton = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			killThisProcess();
		}
	};

	/**
	 * Only the optional-update error dialog offers this button.
	 */
	private final DialogInterface.OnClickListener onContinueButton = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switchFromDownloadToLogin();
		}
	};

	/**
	 * Clears the stored ID so any later attempt enqueues a fresh task. The forced path shows a
	 * dialog whose only action exits; the optional path can continue to login or exit.
	 */
	private void onDownloadApkNetworkError() {
		state = STATE_DOWNLOAD_APK_FAILED;

		SharedPreferences.Editor editor = preferenceDownload.edit();
		editor.remove(DOWNLOAD_ID);
		editor.commit();

		String msg = "\u4e0b\u8f7d\u6587\u4ef6\u5931\u8d25";
		if (forceUpdate) {
			Dialogs.showFatalErrorDialog(this, msg, onExitButton);
		} else {
			Dialogs.showOptionalUpdateErrorDialog(this, msg, onContinueButton,
					onExitButton);
		}
	}

	/**
	 * Unlike the network error, this keeps the stored task ID and leaves state unchanged.
	 */
	private void onDownloadApkFileError() {
		String msg = "\u5199\u6587\u4ef6\u5931\u8d25";
		if (forceUpdate) {
			Dialogs.showFatalErrorDialog(this, msg, onExitButton);
		} else {
			Dialogs.showOptionalUpdateErrorDialog(this, msg, onContinueButton,
					onExitButton);
		}
	}

	private void switchFromDownloadToLogin() {
		initLogin();
		slideOutThenSlideIn(R.id.login_downlaod, R.id.login_login);
	}

	/**
	 * An empty string is the failure signal from LoginHandler when no bundle arrived. The local
	 * state in the else branch holds the server's login state and shadows the field, so a
	 * server-reported failure leaves the activity state as it was.
	 */
	private void onLoginResult(String jsonString) {
		if (jsonString.equals("")) {// 登陆失败
			state = STATE_LOGIN_FAILED;
			toast("\u767b\u5f55\u5931\u8d25");
			enableOrDisableLoginInputs(true);
		} else {

			LoginStaus loginStatus = new LoginStaus();
			loginStatus.ParseJson(jsonString);

			int state = loginStatus.getstate();
			if (state == LoginStaus.LOGIN_SUCCEED) {
				onLoginSucceed(loginStatus.getRole());

			} else {
				onLoginFailed(state, loginStatus.getMessage());
			}
		}
	}

	/**
	 * Only the student role maps to an activity; teacher, parent and unknown roles return null,
	 * which onLoginSucceed treats as an unsupported role.
	 */
	private Class<?> getHomeActivityClassByRole(int role) {
		Class<?> cls = null;
		switch (role) {
		case LoginStaus.LOGIN_ROLE_TEACHER:
			break;
		case LoginStaus.LOGIN_ROLE_PARENT:
			break;
		case LoginStaus.LOGIN_ROLE_STUDENT:
			cls = StudentActivity.class;
			break;
		}
		return cls;
	}

	/**
	 * Any role not listed gets the default name.
	 */
	private String getRoleName(int role) {

		String name = null;
		switch (role) {
		case LoginStaus.LOGIN_ROLE_TEACHER:
			name = "\u6559\u5e08";
			break;
		case LoginStaus.LOGIN_ROLE_PARENT:
			name = "\u5bb6\u957f";
			break;
		case LoginStaus.LOGIN_ROLE_STUDENT:
			name = "\u5b66\u751f";
			break;
		default:
			name = "\u672a\u77e5";
			break;
		}
		return name;
	}

	/**
	 * Credentials are saved before the slide. The next activity starts only when the login panel's
	 * slide-out ends, after the panel is hidden.
	 */
	private void onLoginSucceed(int role) {
		Log.v(TAG, "onLoginSucceed");

		final Class<?> cls = getHomeActivityClassByRole(role);
		if (cls == null) {
			onLoginWrongRole(role);
		} else {
			saveLoginArchives();
			slideOut(R.id.login_login, new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					findViewById(R.id.login_login).setVisibility(View.GONE);
					startNextActivity(cls);
				}
			});
		}
	}

	/**
	 * finish() removes this activity from the back stack, and the finishing onPause then
	 * unregisters the receiver and stops the poll.
	 */
	private void startNextActivity(Class<?> cls) {
		Log.v(TAG, "startNextActivity");

		Intent intent = new Intent();
		intent.setClass(this, cls);
		startActivity(intent);
		finish();
	}

	private void toast(String s) {
		Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Falls back to a generic message when the server message is null or empty, and re-enables the
	 * inputs so the user can try again.
	 */
	private void onLoginFailed(int state, String msg) {
		Log.v(TAG, "onLoginFailed");

		toast(msg == null || msg.length() == 0 ? "\u767b\u5f55\u5931\u8d25"
				: msg);
		enableOrDisableLoginInputs(true);
	}

	/**
	 * The shown text is built around the role name from getRoleName; the inputs are re-enabled
	 * afterwards.
	 */
	private void onLoginWrongRole(int role) {
		toast("\u76ee\u524d\u8fd8\u4e0d\u652f\u6301"
				+ getRoleName(role)
				+ "\u7528\u6237\uff0c\u8bf7\u4f7f\u7528\u7f51\u9875\u7248");
		enableOrDisableLoginInputs(true);
	}

	private static boolean isEmptyString(String str) {
		return str == null || str.length() <= 0;
	}

	/**
	 * Repeats the bitmap horizontally, so a narrow image fills the whole width of the head view.
	 */
	private Drawable createBitmapDrawableRepeatX(int resourceId) {
		Resources res = getResources();
		Bitmap bitmap = BitmapFactory.decodeResource(res, resourceId);
		BitmapDrawable d = new BitmapDrawable(res, bitmap);
		d.setTileModeX(Shader.TileMode.REPEAT);
		return d;
	}

	/**
	 * The lookup is scoped to the given panel because each panel has its own view with the
	 * login_bottom_bg_head id.
	 */
	private void initBottomBackgroundHead(int parentViewId) {
		ImageView head = (ImageView) findViewById(parentViewId)
				.findViewById(R.id.login_bottom_bg_head);
		head.setBackgroundDrawable(createBitmapDrawableRepeatX(R.drawable.bottom_bg_head_part));
	}

	/**
	 * Also runs on every switch to login and on retry after a failed login. setOnClickListener
	 * replaces any earlier listener, so repeated calls do not stack handlers. When both a saved
	 * username and password exist, the inputs are locked and a login is submitted after 750 ms.
	 */
	private void initLogin() {
		state = STATE_LOGIN;
		initBottomBackgroundHead(R.id.login_login);

		LoginArchives archives = new LoginArchives(this);
		Map<String, String> map = archives.getArchives();
		String username = map.get(LoginArchives.M_USERNAME);
		String password = map.get(LoginArchives.M_USERPASSWORD);

		setUsernameEdit(username);
		setPasswordEdit(password);

		final Button btnLogin = (Button) findViewById(R.id.btn_fb_login);
		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickLoginButton(v);
			}
		});

		if (!isEmptyString(username) && !isEmptyString(password)) {
			enableOrDisableLoginInputs(false);
			// 已保存账号时延迟自动登录
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					onClickLoginButton(btnLogin);
				}
			}, 750);
		}
	}
	
	private void setUsernameEdit(String username) {
		((EditText) findViewById(R.id.login_username)).setText(username);
	}
	
	private void setPasswordEdit(String password) {
		((EditText) findViewById(R.id.login_password)).setText(password);
	}
	
	private String getUsernameFromEdit() {
		return ((EditText) findViewById(R.id.login_username))
				.getText().toString();
	}
	
	private String getPasswordFromEdit() {
		return ((EditText) findViewById(R.id.login_password))
				.getText().toString();
	}

	/**
	 * Set only by saveLoginArchives after a successful login, so getLoginInfo returns null until
	 * one has happened in this process.
	 */
	private static Map<String, String> LoginInfo;

	/**
	 * Saves the text in the fields at the moment of success, which is what the next initLogin will
	 * prefill.
	 */
	private void saveLoginArchives() {
		Map<String, String> map = new HashMap<String, String>();
		map.put(LoginArchives.M_USERNAME, getUsernameFromEdit());
		map.put(LoginArchives.M_USERPASSWORD, getPasswordFromEdit());

		LoginInfo = map;
		LoginArchives archives = new LoginArchives(this);
		archives.SetArchives(map);
	}

	/**
	 * Disabled while a request is in flight; each failure path turns them back on.
	 */
	private void enableOrDisableLoginInputs(boolean enabled) {
		((EditText) findViewById(R.id.login_username)).setEnabled(enabled);
		((EditText) findViewById(R.id.login_password)).setEnabled(enabled);
		((Button) findViewById(R.id.btn_fb_login)).setEnabled(enabled);
	}

	/**
	 * Checks the username first, then the password. An empty field only shows a toast and leaves
	 * the inputs enabled. Only when both are present is the request sent and the form locked.
	 */
	private void onClickLoginButton(View btn) {
		Log.v(TAG, "onClickLoginButton");

		String username = getUsernameFromEdit();
		String password = getPasswordFromEdit();

		// 用户名
		if (isEmptyString(username)) {
			toast("\u7528\u6237\u540d\u4e0d\u80fd\u4e3a\u7a7a");
		}
		// 密码
		else if (isEmptyString(password)) {
			toast("\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
		}
		// 请求服务器登录
		else {
			DownloadClient.getloginstatus(username, password,
					new LoginHandler());
			enableOrDisableLoginInputs(false);
		}
	}

	/**
	 * The response JSON is read from the bundle under the decimal string of msg.what; a missing
	 * bundle is passed on as the empty-string failure.
	 */
	private class LoginHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DownloadConst.MESSAGE_GET_LOGIN:
				Bundle bundle = msg.getData();
				if (bundle != null) {
					onLoginResult(bundle.getString(Integer.toString(msg.what)));
				} else {
					onLoginResult("");
				}
				break;
			default:
				break;
			}
		}
	}
	
	public static Map<String, String> getLoginInfo() {
		return LoginInfo;
	}

	// 登陆过程中遇到异常，发送错误广播
	public static void sendBroadcast(int nErrorcode) {
		// Uses the static application context because this method is static, so onCreate must have
		// run at least once. The error code is sent as a decimal string under "msg".
		Intent intent = new Intent();
		intent.setAction(BROADCAST_LOGIN_FALSE);
		intent.putExtra("msg", Integer.toString(nErrorcode));
		appContext.sendBroadcast(intent);
	}

	/**
	 * 网络重新连接时尝试恢复错误状态。
	 */
	private void tryRecoveryNetworkProblem() {
		// Called by connectivityChangeReceiver once a network is back. It restarts the version
		// check or the login step; an APK failure is only logged.
		Log.v(TAG, "网络重新连接, state = " + state);
		switch (state) {
		case STATE_DOWNLOAD_VERSION_FAILED:
			Log.v(TAG, "重试下载版本信息");
			initCheckNewVersion();
			break;
		case STATE_DOWNLOAD_APK_FAILED:
			Log.v(TAG, "重试下载APK");
			break;
		case STATE_LOGIN_FAILED:
			Log.v(TAG, "重试登录");
			initLogin();
			break;
		default:
			break;
		}
	}

	private static final String BROADCAST_LOGIN_FALSE = "com.dalsarex.httpclient.broadcast_login_false";

	/**
	 * Acts only when the change leaves a network connected; disconnections are ignored.
	 */
	private BroadcastReceiver connectivityChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (isNetworkConnected(context)) {
				tryRecoveryNetworkProblem();
			}
		}
	};

	private void registerConnectivityChangeReceiver() {
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectivityChangeReceiver, filter);
	}

	private void unregisterConnectivityChangeReceiver() {
		unregisterReceiver(connectivityChangeReceiver);
	}

	// 定时查询下载进度
	private Runnable timerRunnable = new Runnable() {

		// Reads status, byte counts and local URI for downloadId. If the cursor is empty, status
		// stays 0, no case matches and polling stops. Sizes are sent in kilobytes: 2,097,152 bytes
		// becomes 2048. An unknown total of -1 becomes 0, which updateProgressBar skips.
		@Override
		public void run() {

			DownloadManager.Query query = new DownloadManager.Query();

			query.setFilterById(downloadId);
			Cursor cursor = downloadManager.query(query);

			int status = 0;
			long loadedSize = 0;
			long totalSize = 0;
			String fileUri = "";

			if (cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
				status = cursor.getInt(index);

				index = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
				loadedSize = cursor.getLong(index);

				index = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
				totalSize = cursor.getLong(index);

				index = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
				fileUri = cursor.getString(index);
				
				Log.d(TAG, "status:" + status + ", loadedSize:" + loadedSize + ", totalSize:" + totalSize);

			}
			cursor.close();

			// Running, paused and pending all count as in progress; a success sends one last
			// progress message so the bar reaches its end before the finish message.
			switch (status) {
			case DownloadManager.STATUS_RUNNING:
			case DownloadManager.STATUS_PAUSED:
			case DownloadManager.STATUS_PENDING:
				// 更新进度
				
				Message.obtain(handlerDownload, MSG_APK_PROGRESS, (int)loadedSize / 1024, (int)totalSize / 1024).sendToTarget();

				// 下载中.
				if (!isFinishing()) {
					// Rescheduling stops once the activity is finishing, so the poll does not
					// outlive the screen.
					timerHandler.postDelayed(this, TIME_INTERVAL);
				}
				break;
			case DownloadManager.STATUS_SUCCESSFUL:
				// 更新进度（为了 100%）
				Message.obtain(handlerDownload, MSG_APK_PROGRESS, (int)loadedSize / 1024, (int)totalSize / 1024).sendToTarget();

				// 下载完成
				File file = new File(fileUri);
				// The local URI string from the query is wrapped in a File and passed to
				// onDownloadApkFinish.
				Message.obtain(handlerDownload, MSG_APK_FINISH, file).sendToTarget();
				break;
			case DownloadManager.STATUS_FAILED:
				// A failed download is reported as a network error whatever its underlying reason.
				Message.obtain(handlerDownload, MSG_APK_NETWORK_ERROR).sendToTarget();
				break;
			}
		}
	};
}
