/*
 * Tests of the launcher from start to login. setUp gives each test a seeded stub server and
 * tearDown closes every activity the test started. Each test launches the app through AppHost and
 * runs the main looper with idleUntil until a view is shown, a toast appears or an activity is
 * started, and only then asserts. startWithLatestVersion rewrites the server's version XML before
 * launch, so the app's check sees the chosen latest version. The login test stops the server
 * partway and starts it again, which depends on how startServer decides between resetting a server
 * and making a new one.
 */
package com.dalsarex;

import static com.dalsarex.AppHost.idleUntil;
import static com.dalsarex.AppHost.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dalsarex.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1-4: start, version check, apk update and login, from the launcher against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * Not final: the login test replaces it after restarting the server.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		// Either resets the running server to its seeded data or starts a new one, and clears
		// queued audio, so no test sees another's changes.
		server = AppHost.startServer();
	}

	@After
	public void tearDown() throws Exception {
		// Finishes activities newest first, then runs the looper for a while so pending work ends
		// before the next test.
		AppHost.finishAll();
	}

	private Activity startWithLatestVersion(String version) throws Exception {
		// replace only changes the text if the seeded XML holds exactly that tag; otherwise the
		// app sees the seeded version. The edit comes before launch, so the version request made
		// after start reads it.
		server.versionXml = server.versionXml.replace("<version>1.0.0</version>", "<version>" + version + "</version>");
		Activity activity = AppHost.launch();
		// The label shows the installed versionName, which stays 1.0.0 whatever the server
		// reports; it is read right after setup, before any idling.
		assertEquals("version 1.0.0", ((TextView) activity.findViewById(R.id.version)).getText().toString());
		return activity;
	}

	/**
	 * Throws ClassCastException if the id is not a TextView.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void sameVersionGoesOnToTheLoginForm() throws Exception {
		Activity activity = startWithLatestVersion("1.0.0");
		idleUntil(() -> shown(activity, R.id.login_login));
		// Equal versions mean no update panel at all.
		assertFalse(shown(activity, R.id.login_update));
	}

	@Test
	public void newerPatchOffersAnOptionalUpdateThatCanBeDeclined() throws Exception {
		// Only the patch number is higher, which gives an optional update.
		Activity activity = startWithLatestVersion("1.0.1");
		idleUntil(() -> shown(activity, R.id.login_update));
		assertTrue(text(activity, R.id.login_update_version).endsWith("1.0.1"));
		// The feature list stays hidden until the expand button is tapped.
		assertFalse(shown(activity, R.id.login_update_features));
		activity.findViewById(R.id.btn_fb_expand_info).performClick();
		assertEquals("修正录音上传\n新增听力排序", text(activity, R.id.login_update_features));
		assertTrue(shown(activity, R.id.login_update_features));

		// Cancel is enabled for an optional update, and declining goes on to the login form.
		activity.findViewById(R.id.btn_fb_cancel).performClick();
		idleUntil(() -> shown(activity, R.id.login_login));
	}

	@Test
	public void newerMinorForcesTheUpdate() throws Exception {
		Activity activity = startWithLatestVersion("1.1.0");
		idleUntil(() -> shown(activity, R.id.login_update));
		// A higher minor number forces the update: cancel is disabled, so the update panel cannot
		// be passed.
		assertFalse(activity.findViewById(R.id.btn_fb_cancel).isEnabled());
	}

	@Test
	public void updateDownloadsTheApkThenOpensItsInstaller() throws Exception {
		Activity activity = startWithLatestVersion("1.0.1");
		idleUntil(() -> shown(activity, R.id.login_update));
		activity.findViewById(R.id.btn_fb_ok).performClick();
		// The id is spelled login_downlaod in the resources.
		idleUntil(() -> shown(activity, R.id.login_downlaod));
		// Copies each queued request's URL, served by the stub server, into its destination file
		// and marks it successful.
		AppHost.completeDownloads(activity, true);
		idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer intent must point at the downloaded apk file.
		assertTrue(install.getData().getPath().endsWith("com.dalsarex.apk"));
	}

	@Test
	public void failedDownloadShowsTheErrorDialogAndAllowsTheOldVersion() throws Exception {
		Activity activity = startWithLatestVersion("1.0.1");
		idleUntil(() -> shown(activity, R.id.login_update));
		activity.findViewById(R.id.btn_fb_ok).performClick();
		idleUntil(() -> shown(activity, R.id.login_downlaod));
		// false marks every request failed without fetching anything.
		AppHost.completeDownloads(activity, false);
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("\u4e0b\u8f7d\u6587\u4ef6\u5931\u8d25", shadowOf(dialog).getMessage().toString());
		// The negative button closes the error and falls back to the login form, keeping the
		// installed version.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idleUntil(() -> shown(activity, R.id.login_login));
	}

	/**
	 * Does not wait; callers idle afterwards for the outcome.
	 */
	private static void login(Activity activity, String user, String password) {
		((EditText) activity.findViewById(R.id.login_username)).setText(user);
		((EditText) activity.findViewById(R.id.login_password)).setText(password);
		activity.findViewById(R.id.btn_fb_login).performClick();
	}

	/**
	 * Compares with the latest toast only, so each expected text must differ from the toast before
	 * it, as every step below does.
	 */
	private static void awaitToast(String text) throws InterruptedException {
		idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void loginChecksInputPasswordAndRoleThenOpensTheStudentHomeAndRemembersIt() throws Exception {
		Activity activity = AppHost.launch();
		idleUntil(() -> shown(activity, R.id.login_login));
		login(activity, "", "123456");
		awaitToast("\u7528\u6237\u540d\u4e0d\u80fd\u4e3a\u7a7a");
		login(activity, "student01", "");
		awaitToast("\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
		// A wrong password must leave the login button enabled for another try.
		login(activity, "student01", "654321");
		awaitToast("密码错误");
		assertTrue(activity.findViewById(R.id.btn_fb_login).isEnabled());
		server.close();
		// Removing the property makes the next startServer see no running server and build a new
		// one. If it stayed, running would equal server and reset() would be called on the closed
		// server.
		System.getProperties().remove(StubServer.class.getName());
		login(activity, "student01", "123456");
		// With no server, the login request fails and a different toast is shown.
		awaitToast("\u767b\u5f55\u5931\u8d25");
		assertTrue(activity.findViewById(R.id.btn_fb_login).isEnabled());
		// The field is reassigned so later steps use the new server's data.
		server = AppHost.startServer();
		// The teacher account exists, but its role is refused with a toast and no screen is
		// opened.
		login(activity, "teacher01", "123456");
		awaitToast("\u76ee\u524d\u8fd8\u4e0d\u652f\u6301\u6559\u5e08\u7528\u6237\uff0c\u8bf7\u4f7f\u7528\u7f51\u9875\u7248");

		login(activity, "student01", "123456");
		// A successful login starts the student home; getNextStartedActivity below consumes that
		// intent.
		idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(StudentActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// A second launch must fill in the saved username and move on to the student home by
		// itself, without a tap on login.
		Activity again = AppHost.launch();
		idleUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
		assertEquals("student01", ((EditText) again.findViewById(R.id.login_username)).getText().toString());
		assertEquals(StudentActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}
