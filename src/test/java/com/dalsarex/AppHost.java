package com.dalsarex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowAudioRecord;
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

	/**
	 * Starts the stub server, or puts its data back as seeded. One started by another Robolectric
	 * sandbox (another class loader) is stopped first.
	 */
	public static StubServer startServer() throws Exception {
		Object running = System.getProperties().get(StubServer.class.getName());
		synchronized (AppHost.class) {
			toSay.clear();
			heard.clear();
		}
		if (running != null && running != server)
			((java.io.Closeable) running).close();
		if (server == null || running != server) {
			server = new StubServer(new File("stubs/server/data"), StubServer.PORT);
			System.getProperties().put(StubServer.class.getName(), server);
		} else {
			server.reset();
		}
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowAudioRecord.setSourceProvider(record -> {
			synchronized (AppHost.class) {
				return heard.computeIfAbsent(record, r -> new Speech(toSay.isEmpty() ? new byte[0] : toSay.poll()));
			}
		});
		return server;
	}

	/** What the microphone hears in one recording: a clip, then silence. */
	private static class Speech implements ShadowAudioRecord.AudioRecordSource {
		final byte[] pcm;
		int spoken;

		Speech(byte[] pcm) {
			this.pcm = pcm;
		}

		@Override
		public int readInByteArray(byte[] buf, int offset, int size, boolean blocking) {
			synchronized (AppHost.class) {
				int n = Math.max(0, Math.min(size, pcm.length - spoken));
				System.arraycopy(pcm, spoken, buf, offset, n);
				java.util.Arrays.fill(buf, offset + n, offset + size, (byte) 0);
				spoken += n;
				return size;
			}
		}
	}

	private static final java.util.Deque<byte[]> toSay = new java.util.ArrayDeque<>();
	private static final java.util.Map<Object, Speech> heard = new java.util.WeakHashMap<>();

	/** The student says one clip (16 kHz 16-bit PCM from test data) in each of the next recordings. */
	public static void say(String... clips) throws Exception {
		for (String clip : clips) {
			try (InputStream in = AppHost.class.getResourceAsStream("/audio/" + clip + ".pcm")) {
				byte[] pcm = in.readAllBytes();
				synchronized (AppHost.class) {
					toSay.add(pcm);
				}
			}
		}
	}

	private static synchronized boolean allSaid() {
		if (!toSay.isEmpty())
			return false;
		for (Speech speech : heard.values())
			if (speech.spoken < speech.pcm.length)
				return false;
		return true;
	}

	/** Says the clips in the next recordings of the exercise and waits until all were heard. */
	public static void answer(Activity exercise, String... clips) throws Exception {
		say(clips);
		idleUntil(AppHost::allSaid);
	}

	/** Starts the manifest's launcher activity as the system does. */
	public static Activity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return start(intent);
	}

	private static final java.util.List<ActivityController<? extends Activity>> started = new java.util.ArrayList<>();

	/** Starts the activity that an intent names. */
	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
		started.add(controller);
		return controller.setup().get();
	}

	/** The activity is made anew from its saved state, as after a configuration change. */
	public static Activity recreate(Activity activity) {
		for (ActivityController<? extends Activity> controller : started)
			if (controller.get() == activity)
				return controller.recreate().get();
		throw new AssertionError("not started here: " + activity);
	}

	/** The user leaves the app: every activity started is finished, newest first, and cleans up. */
	public static void finishAll() throws Exception {
		for (int i = started.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> controller = started.get(i);
			controller.get().finish();
			controller.pause().stop().destroy();
		}
		started.clear();
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(25);
		}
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

	/** Logs the seeded student in from the launcher and returns the student home. */
	public static Activity loginAsStudent() throws Exception {
		Activity login = launch();
		idleUntil(() -> shown(login, R.id.login_login));
		((EditText) login.findViewById(R.id.login_username)).setText("student01");
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.btn_fb_login).performClick();
		idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		return follow(login);
	}

	/** A finger dragged over the view by (dx, dy) pixels, slowly enough not to fling. */
	public static void drag(View view, float dx, float dy) throws InterruptedException {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long t = android.os.SystemClock.uptimeMillis();
		View root = view.getRootView();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		settle(root);
	}

	/** Frames drawn for a second, as the screen would, so that scrolling and animations settle. */
	public static void settle(View root) {
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
			android.graphics.Picture frame = new android.graphics.Picture();
			root.draw(frame.beginRecording(root.getWidth(), root.getHeight()));
			frame.endRecording();
		}
	}

	/** The homework screen of the first homework on the ready list, after logging in. */
	public static Activity openFirstHomework() throws Exception {
		Activity home = loginAsStudent();
		android.widget.ListView list = (android.widget.ListView) home.findViewById(R.id.page_ready_listview);
		idleUntil(() -> list.getAdapter().getCount() > 2);
		list.performItemClick(list, 1, 1);
		Activity homework = follow(home);
		idleUntil(() -> ((ViewGroup) homework.findViewById(R.id.student_homework_exercise_list)).getChildCount() > 0);
		return homework;
	}

	/** Opens the exercise in the given row of the homework screen. */
	public static Activity openExercise(Activity homework, int row) throws Exception {
		((ViewGroup) homework.findViewById(R.id.student_homework_exercise_list)).getChildAt(row).performClick();
		return follow(homework);
	}

	/** The views with the given id below the view, in layout order. */
	public static java.util.List<View> all(View view, int id) {
		java.util.List<View> found = new java.util.ArrayList<>();
		if (view.getId() == id)
			found.add(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				found.addAll(all(((ViewGroup) view).getChildAt(i), id));
		return found;
	}

	/** Starts the activity that the caller started for a result, and hands its result back. */
	public static Activity startForResult(Activity caller) throws Exception {
		Intent intent = shadowOf(caller).peekNextStartedActivityForResult().intent;
		return start(intent);
	}

	public static void returnResult(Activity caller, Activity called) {
		org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
		shadowOf(caller).receiveResult(request.intent, shadowOf(called).getResultCode(), shadowOf(called).getResultIntent());
	}

	/** Draws the activity's window into a bitmap. */
	public static Bitmap screen(Activity activity) {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Draws the activity's window into a PNG file. */
	public static void screenshot(Activity activity, File file) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			screen(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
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
