package com.dalsarex;

import android.app.Activity;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test: runs the stub server and the app under Robolectric, waits for the login
 * form, prints the texts on screen and writes target/screen.png. Run it with
 * mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppHost.startServer();
		Activity activity = AppHost.launch();
		AppHost.idleUntil(() -> AppHost.shown(activity, R.id.login_login));
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getSimpleName() + " ==\n" + AppHost.texts(root));
		AppHost.screenshot(activity, new File("target", "screen.png"));
		System.out.println("screenshot: target/screen.png");
	}
}
