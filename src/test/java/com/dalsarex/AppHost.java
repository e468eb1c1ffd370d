package com.dalsarex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsarex.stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host around the app for the start and the tests: the stub server on this machine, media
 * that plays, downloads that the host carries out, and the main looper run until the screen shows
 * what is awaited.
 */
public final class AppHost {
	private static StubServer server;

	private AppHost() {
	}

	/** Starts the stub server, or puts its data back as seeded. */
	public static StubServer startServer() throws Exception {
		if (server == null)
			server = new StubServer(new File("stubs/server/data"), StubServer.PORT);
		else
			server.reset();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		return server;
	}

	/** Starts the manifest's launcher activity as the system does. */
	public static Activity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return start(intent);
	}

	/** Starts the activity that an intent names. */
	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
		return controller.setup().get();
	}

	/** Starts the activity that the given one started last. */
	public static Activity follow(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null)
			throw new AssertionError("no activity was started by " + from);
		return start(next);
	}

	/** Runs the main looper, moving the clock on, until the condition holds (ten seconds at most). */
	public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for the screen");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(5);
		}
	}

	public static boolean shown(Activity activity, int id) {
		View v = activity.findViewById(id);
		return v != null && v.isShown();
	}

	/** Carries out the download requests as the system's download service would, or fails them. */
	public static void completeDownloads(Context context, boolean succeed) throws Exception {
		ShadowDownloadManager dm = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
		for (long id = 0; id <= dm.getRequestCount(); id++) {
			if (dm.getRequest(id) == null)
				continue;
			ShadowDownloadManager.ShadowRequest request = shadowOf(dm.getRequest(id));
			if (succeed) {
				long size = 0;
				try (InputStream in = new URL(request.getUri().toString()).openStream();
						OutputStream out = new FileOutputStream(request.getDestination().getPath())) {
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0; size += n)
						out.write(buf, 0, n);
				}
				request.setTotalSize(size);
				request.setBytesSoFar(size);
			}
			request.setStatus(succeed ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_FAILED);
		}
	}

	/** The texts on screen, one a line. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0)
			sb.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
		return sb.toString();
	}
}
